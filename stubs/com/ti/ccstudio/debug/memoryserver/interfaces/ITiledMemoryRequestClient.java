// Stand-in for the memory server's ITiledMemoryRequestClient (the debugger server's memory side, which talks to the device; no registry serves it): the client a tiled request comes
// from.
package com.ti.ccstudio.debug.memoryserver.interfaces;

public interface ITiledMemoryRequestClient {
}
