// Stand-in for CDT DSF's AbstractDMContext (org.eclipse.cdt.dsf, served by no registry).
package org.eclipse.cdt.dsf.datamodel;

/**
 * Lacks CDT's baseEquals and baseHashCode helpers, so subclasses compare by identity unless they
 * override equals and hashCode.
 */
public abstract class AbstractDMContext implements IDMContext {
    private final String fSessionId;
    private final IDMContext[] fParents;

    public AbstractDMContext(String sessionId, IDMContext[] parents) {
        fSessionId = sessionId;
        fParents = parents;
    }

    @Override
    public String getSessionId() {
        return fSessionId;
    }

    @Override
    public IDMContext[] getParents() {
        return fParents;
    }
}
