// Stand-in for CDT DSF-GDB's IGDBMemory2 (org.eclipse.cdt.dsf.gdb, served by no registry): the
// target properties of a memory context, read in before a block of it is opened.
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IMemory;

public interface IGDBMemory2 extends IMemory {
    void initializeMemoryData(IMemoryDMContext context, RequestMonitor rm);

    int getAddressSize(IMemoryDMContext context);

    boolean isBigEndian(IMemoryDMContext context);

    int getAddressableSize(IMemoryDMContext context);
}
