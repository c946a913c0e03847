/*
 * Evaluates expressions for DSF by asking the engine task of the thread above a context.
 * Expression contexts are made as children of the caller's context, and a formatted value request
 * climbs its ancestors to find both the thread and the expression text, then returns the engine's
 * string as the value. The service can be found by lookups between initialize and shutdown. Errors
 * come back as failed statuses: 10002 when no thread is found, 10003 when the engine throws.
 */
package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.xpcom.XPCOMException;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.osgi.framework.BundleContext;

/**
 * DSF expression service that has the engine task of the context's thread evaluate expressions.
 */
public class ExpressionService extends AbstractDsfService implements IExpressions
{

  /**
   * An expression, evaluated in the thread of its parent context.
   */
  class ExpressionDMContext extends AbstractDMContext implements IExpressions.IExpressionDMContext
  {
    private final String expression;

    ExpressionDMContext(IDMContext parent_, String expression_)
    {
      // Making the given context the only parent is what lets getAncestorOfType, called from a
      // value context, reach both this expression and the thread above it.
      super(parent_.getSessionId(), new IDMContext[] { parent_ });
      expression = expression_;
    }

    public String getExpression()
    {
      return expression;
    }
  }

  public ExpressionService(DsfSession session_)
  {
    super(session_);
  }

  @Override
  protected BundleContext getBundleContext()
  {
    return CCSDebugPlugin.getBundleContext();
  }

  @Override
  public void initialize(RequestMonitor rm)
  {
    // Registering under IExpressions as well lets lookups by that interface find this service;
    // register needs the plug-in's bundle context, so the plug-in must be started.
    register(new String[] { IExpressions.class.getName(), ExpressionService.class.getName() }, new Hashtable<>());
    super.initialize(rm);
  }

  @Override
  public void shutdown(RequestMonitor rm)
  {
    unregister();
    super.shutdown(rm);
  }

  public IExpressionDMContext createExpression(IDMContext ctx_, String expression_)
  {
    return new ExpressionDMContext(ctx_, expression_);
  }

  /**
   * The engine answers in one form, hex for an address, so the context does not keep the format.
   */
  public FormattedValueDMContext getFormattedValueContext(IFormattedDataDMContext ctx_, String formatId_)
  {
    return new FormattedValueDMContext(ctx_);
  }

  public void getFormattedExpressionValue(FormattedValueDMContext ctx_, DataRequestMonitor<FormattedValueDMData> rm_)
  {
    ThreadDMContext threadCtx = DMContexts.getAncestorOfType(ctx_, ThreadDMContext.class);
    if (threadCtx == null)
    {
      CCSDebugPlugin.failRequest(rm_, 10002, CCSDebugMessages.Context_invalid_thread);
      return;
    }

    String expression = DMContexts.getAncestorOfType(ctx_, IExpressionDMContext.class).getExpression();
    try
    {
      // The engine's string is passed on unchecked, so a struct value such as {x=1, y=2} is
      // returned as it is.
      rm_.setData(new FormattedValueDMData(threadCtx.getTask().evaluateExpression(expression)));
      rm_.done();
    }
    catch (XPCOMException e)
    {
      CCSDebugPlugin.failRequest(rm_, 10003, e.getMessage());
    }
  }
}
