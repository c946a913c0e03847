// Stand-in for the memory server's ClientConfigOptions (the debugger server's memory side, which talks to the device; no registry serves it): a client's configuration options.
package com.ti.ccstudio.debug.memoryserver.configoptions;

import java.util.ArrayList;

public class ClientConfigOptions extends ArrayList<IConfigOption> {
}
