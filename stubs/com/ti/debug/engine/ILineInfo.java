// Stand-in for the debug engine's ILineInfo (a native debugger server reached over XPCOM, which no
// registry serves): the line table of one function.
package com.ti.debug.engine;

public interface ILineInfo {
    boolean lookupLineByAddress(long address, int[] entryIndex);

    ISourceFileName getFileFullName(int entryIndex);

    int getLineNum(int entryIndex);
}
