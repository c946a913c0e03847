// Stand-in for CDT DSF-GDB's IGDBMemory2 (org.eclipse.cdt.dsf.gdb, served by no registry): the
// target properties of a memory context.
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.debug.service.IMemory;

public interface IGDBMemory2 extends IMemory {
    int getAddressSize(IMemoryDMContext context);

    boolean isBigEndian(IMemoryDMContext context);

    int getAddressableSize(IMemoryDMContext context);
}
