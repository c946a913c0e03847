package com.ti.ccstudio.debug;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The debug plug-in's bundle activator.
 */
public class CCSDebugPlugin implements BundleActivator
{

  /** The plug-in id that the plug-in's statuses carry. */
  public static final String PLUGIN_ID = "com.ti.ccstudio.debug"; //$NON-NLS-1$

  /**
   * Static, so services that have no reference to the activator can reach the context. It is null
   * before start and after stop.
   */
  private static BundleContext fgBundleContext;

  public void start(BundleContext context_)
  {
    fgBundleContext = context_;
  }

  public void stop(BundleContext context_)
  {
    fgBundleContext = null;
  }

  /**
   * @return the bundle context while the plug-in is started, else null
   */
  public static BundleContext getBundleContext()
  {
    return fgBundleContext;
  }

  /**
   * Fails the request with an error status of the given code and message, and completes it.
   */
  public static void failRequest(RequestMonitor rm_, int code_, String message_)
  {
    // The status must be set before done(), because done() reports whatever status is set at that
    // moment.
    rm_.setStatus(new Status(IStatus.ERROR, PLUGIN_ID, code_, message_, null));
    rm_.done();
  }
}
