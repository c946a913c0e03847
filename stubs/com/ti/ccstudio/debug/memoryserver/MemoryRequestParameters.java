// Stand-in for the memory server's MemoryRequestParameters (the debugger server's memory side, which talks to the device; no registry serves it): the page a request is for.
package com.ti.ccstudio.debug.memoryserver;

public class MemoryRequestParameters {
    private final short fPage;

    public MemoryRequestParameters(short page) {
        fPage = page;
    }

    public short getPage() {
        return fPage;
    }
}
