// Stand-in for CDT DSF's IDMContext (org.eclipse.cdt.dsf, served by no registry).
package org.eclipse.cdt.dsf.datamodel;

public interface IDMContext {
    String getSessionId();

    IDMContext[] getParents();
}
