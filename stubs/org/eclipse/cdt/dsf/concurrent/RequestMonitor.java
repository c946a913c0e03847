// Stand-in for CDT DSF's RequestMonitor (org.eclipse.cdt.dsf, served by no registry): completion
// runs on the given executor; a failed monitor hands its status to its parent and completes it.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RequestMonitor {
    private final Executor fExecutor;
    private final RequestMonitor fParentRequestMonitor;
    private IStatus fStatus = Status.OK_STATUS;
    private boolean fDone;

    public RequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
        fExecutor = executor;
        fParentRequestMonitor = parentRequestMonitor;
    }

    public synchronized void setStatus(IStatus status) {
        fStatus = status;
    }

    public synchronized IStatus getStatus() {
        return fStatus;
    }

    public boolean isSuccess() {
        return getStatus().isOK();
    }

    public void done() {
        synchronized (this) {
            if (fDone) {
                throw new IllegalStateException("RequestMonitor: " + this + ", done() method called more than once"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            fDone = true;
        }
        fExecutor.execute(this::handleCompleted);
    }

    /**
     * Failure goes straight to the parent here, while CDT's RequestMonitor routes it through
     * handleFailure and handleError hooks, which this stub lacks.
     */
    protected void handleCompleted() {
        if (isSuccess()) {
            handleSuccess();
        } else if (fParentRequestMonitor != null) {
            fParentRequestMonitor.setStatus(getStatus());
            fParentRequestMonitor.done();
        }
    }

    protected void handleSuccess() {
        if (fParentRequestMonitor != null) {
            fParentRequestMonitor.done();
        }
    }
}
