// Stand-in for the debug engine's IDspUser (a native debugger server reached over XPCOM, which no
// registry serves): the task of one target CPU.
package com.ti.debug.engine;

public interface IDspUser {
    short numberOfMemoryPages();

    String nameOfMemoryPage(short page);

    int addrSizeInBits(short page);

    int addressableDataSizeInBits(short page);

    int wordSizeInBits(short page);

    boolean shouldHidePage(short page);

    boolean isBigEndian(short page);

    /** The value of an expression as text; an address in hex, followed by " @0xN" outside page 0. */
    String evaluateExpression(String expression);
}
