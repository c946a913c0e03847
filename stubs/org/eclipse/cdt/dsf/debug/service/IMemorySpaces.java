// Stand-in for CDT DSF's IMemorySpaces service interface (org.eclipse.cdt.dsf, served by no registry).
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.CoreException;

/**
 * Unlike CDT's IMemorySpaces, this interface does not extend IDsfService.
 */
public interface IMemorySpaces {
    interface DecodeResult {
        String getMemorySpaceId();

        String getExpression();
    }

    void getMemorySpaces(IDMContext context, DataRequestMonitor<String[]> rm);

    String encodeAddress(String expression, String memorySpaceID);

    DecodeResult decodeAddress(String str) throws CoreException;

    boolean creatingBlockRequiresMemorySpaceID();
}
