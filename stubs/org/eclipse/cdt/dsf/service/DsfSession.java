// Stand-in for CDT DSF's DsfSession (org.eclipse.cdt.dsf, served by no registry): an id, one
// single-thread executor that all services of the session run on, and its model adapters.
package org.eclipse.cdt.dsf.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DsfSession {
    private static final AtomicInteger fgSessionIdCounter = new AtomicInteger();
    private final String fId = Integer.toString(fgSessionIdCounter.getAndIncrement());
    private final ExecutorService fExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DSF session " + fId); //$NON-NLS-1$
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Class<?>, Object> fAdapters = new ConcurrentHashMap<>();

    /**
     * Unlike CDT's, sessions are kept in no registry and end without notifying listeners.
     */
    public static DsfSession startSession() {
        return new DsfSession();
    }

    public static void endSession(DsfSession session) {
        session.fExecutor.shutdown();
    }

    public String getId() {
        return fId;
    }

    public ExecutorService getExecutor() {
        return fExecutor;
    }

    public void registerModelAdapter(Class<?> adapterType, Object adapter) {
        fAdapters.put(adapterType, adapter);
    }

    public Object getModelAdapter(Class<?> adapterType) {
        return fAdapters.get(adapterType);
    }
}
