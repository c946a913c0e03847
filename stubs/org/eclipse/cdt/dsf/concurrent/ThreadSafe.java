// Stand-in for CDT DSF's @ThreadSafe marker (org.eclipse.cdt.dsf, served by no registry).
package org.eclipse.cdt.dsf.concurrent;

public @interface ThreadSafe {
}
