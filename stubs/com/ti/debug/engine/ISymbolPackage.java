// Stand-in for the debug engine's ISymbolPackage (a native debugger server reached over XPCOM, which no
// registry serves): the symbols of one program.
package com.ti.debug.engine;

public interface ISymbolPackage {
    IFileInfo getFileInfo(int index);
}
