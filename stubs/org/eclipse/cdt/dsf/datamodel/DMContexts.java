// Stand-in for CDT DSF's DMContexts (org.eclipse.cdt.dsf, served by no registry).
package org.eclipse.cdt.dsf.datamodel;

public class DMContexts {
    /** The context itself when of the type, else the first such ancestor, else null. */
    public static <V extends IDMContext> V getAncestorOfType(IDMContext ctx, Class<V> ancestorType) {
        if (ctx == null || ancestorType.isInstance(ctx)) {
            return ancestorType.cast(ctx);
        }
        for (IDMContext parent : ctx.getParents()) {
            V ancestor = getAncestorOfType(parent, ancestorType);
            if (ancestor != null) {
                return ancestor;
            }
        }
        return null;
    }
}
