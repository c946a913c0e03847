// Stand-in for the memory server's IMemoryRequestClient (the debugger server's memory side, which talks to the device; no registry serves it): the client a request comes from.
package com.ti.ccstudio.debug.memoryserver.interfaces;

public interface IMemoryRequestClient {
}
