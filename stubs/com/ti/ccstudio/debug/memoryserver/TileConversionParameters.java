// Stand-in for the memory server's TileConversionParameters (the debugger server's memory side, which talks to the device; no registry serves it): the device's tiler is not
// rebuilt, so it carries nothing.
package com.ti.ccstudio.debug.memoryserver;

public class TileConversionParameters {
}
