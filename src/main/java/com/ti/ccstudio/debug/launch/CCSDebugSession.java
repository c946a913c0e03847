package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.service.ExpressionService;
import com.ti.ccstudio.debug.service.MemoryService;
import com.ti.ccstudio.debug.service.contexts.MemoryDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IDspUser;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The DSF session of one target CPU: its expression and memory services, and the thread and memory
 * contexts through which the services reach the engine task and the memory server.
 */
public class CCSDebugSession
{
  /**
   * Started in the field initializer, so the expression service below already has the session when
   * it is built.
   */
  private final DsfSession session = DsfSession.startSession();

  private final ExpressionService expressionService = new ExpressionService(session);

  private final MemoryService memoryService;

  private final ThreadDMContext threadContext;

  /**
   * Starts the session; the plug-in must be started.
   */
  public CCSDebugSession(ILaunchConfiguration launchConfig_, IDspUser task_, IMemoryServer memoryServer_)
      throws InterruptedException, ExecutionException
  {
    memoryService = new MemoryService(session, launchConfig_);
    threadContext = new ThreadDMContext(session.getId(), task_, new MemoryDMContext(session.getId(), memoryServer_));
    // The expression service starts first because the memory service resolves block expressions
    // through it. Shutdown runs in the reverse order.
    runOnExecutor(expressionService::initialize);
    runOnExecutor(memoryService::initialize);
  }

  /**
   * Shuts the services down, the memory service saving its memory blocks, and ends the session.
   */
  public void shutdown() throws InterruptedException, ExecutionException
  {
    // The memory service stops while the expression service is still up, and saves its blocks into
    // the launch configuration.
    runOnExecutor(memoryService::shutdown);
    runOnExecutor(expressionService::shutdown);
    DsfSession.endSession(session);
  }

  public DsfSession getSession()
  {
    return session;
  }

  public MemoryService getMemoryService()
  {
    return memoryService;
  }

  public ThreadDMContext getThreadContext()
  {
    return threadContext;
  }

  /**
   * Runs the request on the session's executor, as DSF services require, and blocks until the
   * monitor completes. An error status comes back as ExecutionException from get(). Calling this
   * from the executor thread itself would wait forever.
   */
  private void runOnExecutor(Consumer<RequestMonitor> request_) throws InterruptedException, ExecutionException
  {
    Query<Object> query = new Query<Object>()
    {
      @Override
      protected void execute(DataRequestMonitor<Object> rm_)
      {
        request_.accept(rm_);
      }
    };
    session.getExecutor().execute(query);
    query.get();
  }
}
