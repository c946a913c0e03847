// Stand-in for CDT DSF's bundle activator (org.eclipse.cdt.dsf, served by no registry): holds the
// bundle context DSF itself uses to find a session's services.
package org.eclipse.cdt.dsf.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class DsfPlugin implements BundleActivator {
    private static BundleContext fgBundleContext;

    @Override
    public void start(BundleContext context) {
        fgBundleContext = context;
    }

    @Override
    public void stop(BundleContext context) {
        fgBundleContext = null;
    }

    public static BundleContext getBundleContext() {
        return fgBundleContext;
    }
}
