// Stand-in for CDT DSF's AbstractDsfService (org.eclipse.cdt.dsf, served by no registry): a service
// of one session, registered in OSGi with the session id as a property.
package org.eclipse.cdt.dsf.service;

import java.util.Dictionary;
import java.util.concurrent.ExecutorService;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public abstract class AbstractDsfService {
    private final DsfSession fSession;
    private ServiceRegistration<?> fRegistration;

    public AbstractDsfService(DsfSession session) {
        fSession = session;
    }

    public DsfSession getSession() {
        return fSession;
    }

    public ExecutorService getExecutor() {
        return fSession.getExecutor();
    }

    protected abstract BundleContext getBundleContext();

    /**
     * Unlike CDT's, this only completes the monitor and sets up no services tracker.
     */
    public void initialize(RequestMonitor rm) {
        rm.done();
    }

    public void shutdown(RequestMonitor rm) {
        rm.done();
    }

    protected void register(String[] classes, Dictionary<String, Object> properties) {
        properties.put("org.eclipse.cdt.dsf.service.IService.session_id", fSession.getId()); //$NON-NLS-1$
        fRegistration = getBundleContext().registerService(classes, this, properties);
    }

    protected void unregister() {
        fRegistration.unregister();
    }
}
