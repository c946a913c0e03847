// Stand-in for the memory server's EnumMemoryViews (the debugger server's memory side, which talks to the device; no registry serves it): memory as the CPU sees it through its MMU,
// or the physical memory an MMU bypass shows.
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumMemoryViews {
    CPU_MEMORY_VIEW, PHYSICAL_MEMORY_VIEW
}
