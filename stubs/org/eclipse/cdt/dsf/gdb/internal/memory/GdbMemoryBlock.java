// Stand-in for CDT DSF-GDB's GdbMemoryBlock (org.eclipse.cdt.dsf.gdb, served by no registry): a
// block at a resolved address in one memory space, read, written and filled through the session's
// IMemory service on the executor (addresses in the page's addressable units, lengths in bytes).
package org.eclipse.cdt.dsf.gdb.internal.memory;

import java.math.BigInteger;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.debug.service.IMemory;
import org.eclipse.cdt.utils.Addr64;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * Unlike CDT's block, this stub is no DsfMemoryBlock: it keeps no cached bytes and fires no change
 * events, so each call queries IMemory directly.
 */
public class GdbMemoryBlock {
    public static class MemorySpaceDMContext extends AbstractDMContext implements IMemory.IMemoryDMContext {
        private final String fMemorySpaceId;

        public MemorySpaceDMContext(String sessionId, String memorySpaceId, IDMContext parent) {
            super(sessionId, new IDMContext[] { parent });
            fMemorySpaceId = memorySpaceId;
        }

        public String getMemorySpaceId() {
            return fMemorySpaceId;
        }
    }

    private final DsfMemoryBlockRetrieval fRetrieval;
    private final IMemory.IMemoryDMContext fContext;
    private final BigInteger fBaseAddress;

    public GdbMemoryBlock(DsfMemoryBlockRetrieval retrieval, IMemory.IMemoryDMContext context, BigInteger baseAddress) {
        fRetrieval = retrieval;
        fContext = context;
        fBaseAddress = baseAddress;
    }

    public IMemory.IMemoryDMContext getContext() {
        return fContext;
    }

    public BigInteger getBigBaseAddress() {
        return fBaseAddress;
    }

    public MemoryByte[] getBytesFromAddress(BigInteger address, long units) throws DebugException {
        IMemory memory = fRetrieval.getService(IMemory.class);
        // Word size is fixed at 1 here, where CDT passes the context's addressable size.
        return fRetrieval.query(rm -> memory.getMemory(fContext, new Addr64(address), 0, 1, (int) units, rm));
    }

    public void setValue(BigInteger offset, byte[] bytes) throws DebugException {
        IMemory memory = fRetrieval.getService(IMemory.class);
        fRetrieval.query(rm -> memory.setMemory(fContext, new Addr64(fBaseAddress), offset.longValue(), 1,
                bytes.length, bytes, rm));
    }

    public void fill(BigInteger offset, byte[] pattern, int count) throws DebugException {
        IMemory memory = fRetrieval.getService(IMemory.class);
        fRetrieval.query(rm -> memory.fillMemory(fContext, new Addr64(fBaseAddress), offset.longValue(), 1,
                count, pattern, rm));
    }
}
