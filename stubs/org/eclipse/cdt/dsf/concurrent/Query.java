// Stand-in for CDT DSF's Query (org.eclipse.cdt.dsf, served by no registry): run on the session
// executor, execute() completes a monitor; get() blocks the caller until then and throws
// ExecutionException (cause: a CoreException with the status) when the monitor failed.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;

public abstract class Query<V> implements Runnable {
    private final CompletableFuture<V> fResult = new CompletableFuture<>();

    protected abstract void execute(DataRequestMonitor<V> rm);

    @Override
    public void run() {
        execute(new DataRequestMonitor<V>(Runnable::run, null) {
            @Override
            protected void handleCompleted() {
                if (isSuccess()) {
                    fResult.complete(getData());
                } else {
                    fResult.completeExceptionally(new CoreException(getStatus()));
                }
            }
        });
    }

    public V get() throws InterruptedException, ExecutionException {
        return fResult.get();
    }
}
