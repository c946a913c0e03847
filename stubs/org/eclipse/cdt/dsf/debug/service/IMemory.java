// Stand-in for CDT DSF's IMemory service interface (org.eclipse.cdt.dsf, served by no registry).
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * Unlike CDT's IMemory, this interface extends no service interface and declares no memory-changed
 * events.
 */
public interface IMemory {
    interface IMemoryDMContext extends IDMContext {
    }

    void getMemory(IMemoryDMContext context, IAddress address, long offset, int wordSize, int count,
            DataRequestMonitor<MemoryByte[]> rm);

    void setMemory(IMemoryDMContext context, IAddress address, long offset, int wordSize, int count,
            byte[] buffer, RequestMonitor rm);

    void fillMemory(IMemoryDMContext context, IAddress address, long offset, int wordSize, int count,
            byte[] pattern, RequestMonitor rm);
}
