// Stand-in for the memory server's IConfigOption (the debugger server's memory side, which talks to the device; no registry serves it): one client configuration option.
package com.ti.ccstudio.debug.memoryserver.configoptions;

public interface IConfigOption {
}
