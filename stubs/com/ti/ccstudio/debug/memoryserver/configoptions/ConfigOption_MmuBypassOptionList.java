// Stand-in for the memory server's ConfigOption_MmuBypassOptionList (the debugger server's memory side, which talks to the device; no registry serves it): the memory view an MMU
// bypass selects.
package com.ti.ccstudio.debug.memoryserver.configoptions;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;

public class ConfigOption_MmuBypassOptionList implements IConfigOption {
    private final EnumMemoryViews fCurrentMemoryView;

    public ConfigOption_MmuBypassOptionList(EnumMemoryViews currentMemoryView) {
        fCurrentMemoryView = currentMemoryView;
    }

    public EnumMemoryViews getCurrentMemoryView() {
        return fCurrentMemoryView;
    }
}
