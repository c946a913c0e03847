// Stand-in for the debug engine's IFileInfo (a native debugger server reached over XPCOM, which no
// registry serves): one source file.
package com.ti.debug.engine;

public interface IFileInfo {
    ISourceFileName getFileFullName();
}
