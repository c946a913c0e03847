/*
 * Wraps one memory server as a parentless DSF context, the memory channel that a ThreadDMContext
 * holds. The data reads, the tiled read and the string-form write call the server at once on the
 * caller's thread and complete their monitor through one helper. The page-form write only sets a
 * failing status and leaves completing the monitor to its caller. Nothing is cached, so each call
 * reaches the server.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.TileConversionParameters;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITiledMemoryRequestClient;
import com.ti.xpcom.XPCOMException;

import java.util.function.Supplier;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * A thread's channel to the memory server: each request is handed to the server, and a request
 * the server fails gets an error status with code 10003 and the server's message.
 */
public class MemoryDMContext extends AbstractDMContext
{
  private final IMemoryServer memoryServer;

  public MemoryDMContext(String sessionId_, IMemoryServer memoryServer_)
  {
    // It has no parents, so looking for a ThreadDMContext ancestor from here finds none.
    super(sessionId_, new IDMContext[0]);
    memoryServer = memoryServer_;
  }

  public IMemoryServer getMemoryServer()
  {
    return memoryServer;
  }

  public ClientConfigOptions getMemoryServerClientConfigOptions()
  {
    return memoryServer.getClientConfigOptions();
  }

  public void getMemory(IAddress address_, short page_, long offset_, int wordSize_, int count_,
      DataRequestMonitor<MemoryByte[]> rm_)
  {
    // This is the page-form read; in the session tests, a read running past the last DATA address
    // fails here with the 10003 status.
    complete(rm_, () -> memoryServer.getMemory(address_, page_, offset_, wordSize_, count_));
  }

  public void getMemory(IAddress address_, int count_, MemoryRequestParameters dataReqParams_,
      IMemoryRequestClient clientRequesthandler_, DataRequestMonitor<Object> rm_)
  {
    complete(rm_, () -> memoryServer.getMemory(address_, count_, dataReqParams_, clientRequesthandler_));
  }

  public void getTiledMemory(IAddress address_, int count_, MemoryRequestParameters dataReqParams_,
      TileConversionParameters tileConversionParams_, ITiledMemoryRequestClient clientRequesthandler_,
      DataRequestMonitor<Object> rm_)
  {
    complete(rm_, () -> memoryServer.getTiledMemory(address_, count_, dataReqParams_, tileConversionParams_,
        clientRequesthandler_));
  }

  public void setMemory(IAddress address_, String data_, MemoryRequestParameters dataReqParams_,
      IMemoryRequestClient clientRequestHandler_, DataRequestMonitor<Object> rm_)
  {
    // The write has no result, so the supplier returns null and the helper sets null data before
    // completing.
    complete(rm_, () -> {
      memoryServer.setMemory(address_, data_, dataReqParams_, clientRequestHandler_);
      return null;
    });
  }

  /**
   * Hands the write to the server; a failure sets the status of rm, which the caller completes.
   */
  public void setMemory(IAddress address_, short page_, long offset_, int wordSize_, int count_, byte[] buffer_,
      RequestMonitor rm_)
  {
    try
    {
      memoryServer.setMemory(address_, page_, offset_, wordSize_, count_, buffer_);
    }
    catch (XPCOMException e)
    {
      // Unlike the helper, this keeps the exception as the status cause, and rm is not completed
      // here.
      rm_.setStatus(new Status(IStatus.ERROR, CCSDebugPlugin.PLUGIN_ID, 10003, e.getMessage(), e));
    }
  }

  /**
   * Runs the request and sets its data before done, or on XPCOMException fails and completes rm,
   * so rm ends once either way; other exceptions are not caught here.
   */
  private <V> void complete(DataRequestMonitor<V> rm_, Supplier<V> request_)
  {
    try
    {
      rm_.setData(request_.get());
      rm_.done();
    }
    catch (XPCOMException e)
    {
      CCSDebugPlugin.failRequest(rm_, 10003, e.getMessage());
    }
  }
}
