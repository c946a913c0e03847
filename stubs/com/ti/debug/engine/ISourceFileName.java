// Stand-in for the debug engine's ISourceFileName (a native debugger server reached over XPCOM, which no
// registry serves): a source file's name.
package com.ti.debug.engine;

public interface ISourceFileName {
    String getDirName();

    String getFileName();
}
