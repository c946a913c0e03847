// Stand-in for CDT DSF-GDB's GdbMemoryBlockRetrieval (org.eclipse.cdt.dsf.gdb, served by no
// registry): the memory view's entry points in plain form. A block's expression is decoded
// through IMemorySpaces and its address resolved by the subclass, from the caller's thread; the
// memory data of its context are initialized before the block is opened.
package org.eclipse.cdt.dsf.gdb.internal.memory;

import java.math.BigInteger;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.debug.service.IMemory;
import org.eclipse.cdt.dsf.debug.service.IMemorySpaces;
import org.eclipse.cdt.dsf.gdb.service.IGDBMemory2;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;

public abstract class GdbMemoryBlockRetrieval extends DsfMemoryBlockRetrieval {

    public GdbMemoryBlockRetrieval(String modelId, ILaunchConfiguration config, DsfSession session)
            throws DebugException {
        super(modelId, config, session);
    }

    public String[] getMemorySpaces(IDMContext context) throws DebugException {
        IMemorySpaces memorySpaces = getService(IMemorySpaces.class);
        return query(rm -> memorySpaces.getMemorySpaces(context, rm));
    }

    public String encodeAddress(String expression, String memorySpaceID) throws DebugException {
        return getService(IMemorySpaces.class).encodeAddress(expression, memorySpaceID);
    }

    public GdbMemoryBlock getExtendedMemoryBlock(String expression, Object context) throws DebugException {
        IDMContext dmc = (IDMContext) context;
        IMemorySpaces.DecodeResult decoded;
        try {
            decoded = getService(IMemorySpaces.class).decodeAddress(expression);
        } catch (CoreException e) {
            throw new DebugException(e.getStatus());
        }
        GdbMemoryBlock.MemorySpaceDMContext memoryDmc = new GdbMemoryBlock.MemorySpaceDMContext(
                dmc.getSessionId(), decoded.getMemorySpaceId(), dmc);
        BigInteger address = resolveMemoryAddress(memoryDmc, decoded.getExpression());
        IMemory memory = getService(IMemory.class);
        if (memory instanceof IGDBMemory2) {
            this.<Object>query(rm -> ((IGDBMemory2) memory).initializeMemoryData(memoryDmc, rm));
        }
        fMemoryBlockExpressions.add(expression);
        return new GdbMemoryBlock(this, memoryDmc, address);
    }

    /**
     * CDT's retrieval evaluates the expression through its expressions service; here each subclass
     * must resolve it.
     */
    protected abstract BigInteger resolveMemoryAddress(IDMContext dmc, String expression) throws DebugException;
}
