// Stand-in for CDT DSF's DsfMemoryBlockRetrieval (org.eclipse.cdt.dsf, served by no registry): the
// host's memory-block retrieval of one session. It finds the session's services through OSGi,
// runs requests on the session executor, and saves the blocks made to the launch configuration.
package org.eclipse.cdt.dsf.debug.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.internal.DsfPlugin;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class DsfMemoryBlockRetrieval {
    /** Launch attribute holding the encoded expressions of the saved memory blocks. */
    public static final String ATTR_MEMORY_BLOCKS = "org.eclipse.cdt.dsf.debug.model.MEMORY_BLOCKS"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "org.eclipse.cdt.dsf"; //$NON-NLS-1$
    private final ILaunchConfiguration fLaunchConfig;
    private final DsfSession fSession;
    protected final List<String> fMemoryBlockExpressions = new CopyOnWriteArrayList<>();

    public DsfMemoryBlockRetrieval(String modelId, ILaunchConfiguration config, DsfSession session)
            throws DebugException {
        // modelId is ignored in this stub, while the public DSF class keeps it as the model
        // identifier of the memory blocks it makes.
        fLaunchConfig = config;
        fSession = session;
    }

    public ExecutorService getExecutor() {
        return fSession.getExecutor();
    }

    public void saveMemoryBlocks() {
        try {
            ILaunchConfigurationWorkingCopy workingCopy = fLaunchConfig.getWorkingCopy();
            workingCopy.setAttribute(ATTR_MEMORY_BLOCKS, new ArrayList<>(fMemoryBlockExpressions));
            workingCopy.doSave();
        } catch (CoreException e) {
            // the blocks stay unsaved; shutdown goes on
        }
    }

    /** The service of this session registered under the type. */
    public <T> T getService(Class<T> type) throws DebugException {
        BundleContext context = DsfPlugin.getBundleContext();
        try {
            for (ServiceReference<T> reference : context.getServiceReferences(type,
                    "(org.eclipse.cdt.dsf.service.IService.session_id=" + fSession.getId() + ")")) { //$NON-NLS-1$ //$NON-NLS-2$
                return context.getService(reference);
            }
        } catch (InvalidSyntaxException e) {
            throw new DebugException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
        }
        throw new DebugException(new Status(IStatus.ERROR, PLUGIN_ID, "No service " + type.getName())); //$NON-NLS-1$
    }

    /** Runs the request on the session executor and waits for its monitor. */
    public <V> V query(Consumer<DataRequestMonitor<V>> request) throws DebugException {
        Query<V> query = new Query<V>() {
            @Override
            protected void execute(DataRequestMonitor<V> rm) {
                request.accept(rm);
            }
        };
        getExecutor().execute(query);
        try {
            return query.get();
        } catch (ExecutionException e) {
            throw new DebugException(((CoreException) e.getCause()).getStatus());
        } catch (InterruptedException e) {
            throw new DebugException(new Status(IStatus.ERROR, PLUGIN_ID, e.toString(), e));
        }
    }
}
