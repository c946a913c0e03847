package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.dsf.extensions.service.IMemory2;
import com.ti.ccstudio.debug.internal.memory.CCSMemoryBlockRetrieval;
import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.TileConversionParameters;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MmuBypassOptionList;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITiledMemoryRequestClient;
import com.ti.ccstudio.debug.service.contexts.MemoryDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.MemoryPagesDMData;

import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.debug.service.IMemory;
import org.eclipse.cdt.dsf.debug.service.IMemorySpaces;
import org.eclipse.cdt.dsf.gdb.internal.memory.GdbMemoryBlock;
import org.eclipse.cdt.dsf.gdb.service.IGDBMemory2;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.MemoryByte;
import org.osgi.framework.BundleContext;

/**
 * DSF memory service that passes memory requests on to the debugger server.
 */
@SuppressWarnings("restriction")
public class MemoryService extends AbstractDsfService implements IMemory2, IMemorySpaces, IGDBMemory2
{

  private final ILaunchConfiguration fLaunchConfig;

  private static final String SEPARATOR = ":"; //$NON-NLS-1$

  private DsfMemoryBlockRetrieval fMemRetrieval;

  /**
   * Result of splitting an encoded address into memory space and expression.
   */
  class MemoryServiceAddressDecodeResult implements IMemorySpaces.DecodeResult
  {

    /** space */
    String memorySpaceId = null;

    /** expr */
    String expression = null;

    /**
     * Constructor
     * 
     * @param expr_
     * @param space_
     */
    MemoryServiceAddressDecodeResult(String expr_, String space_)
    {
      memorySpaceId = space_;
      expression = expr_;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.dsf.debug.service.IMemorySpaces.DecodeResult#getMemorySpaceId()
     */
    public String getMemorySpaceId()
    {
      return memorySpaceId;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.dsf.debug.service.IMemorySpaces.DecodeResult#getExpression()
     */
    public String getExpression()
    {
      return expression;
    }
  }


  /**
   * The service constructor.
   * 
   * @param session_ session
   * @param launchConfig_ configuration
   */
  public MemoryService(DsfSession session_, ILaunchConfiguration launchConfig_)
  {
    super(session_);
    fLaunchConfig = launchConfig_;
  }


  /*
   * (non-Javadoc)
   * @see org.eclipse.cdt.dsf.service.AbstractDsfService#getBundleContext()
   */
  @Override
  protected BundleContext getBundleContext()
  {
    return CCSDebugPlugin.getBundleContext();
  }


  /*
   * (non-Javadoc)
   * @see org.eclipse.cdt.dsf.service.AbstractDsfService#initialize(org.eclipse.cdt.dsf.concurrent.RequestMonitor)
   */
  @Override
  public void initialize(final RequestMonitor rm)
  {
    // Service-specific registration runs only after the base class initialization succeeds; on
    // failure the wrapped monitor passes the error to rm and doInitialize is never reached.
    super.initialize(new RequestMonitor(getExecutor(), rm)
    {
      @Override
      protected void handleSuccess()
      {
        doInitialize(rm);
      }
    });
  }


  /**
   * Complete service initialization
   * 
   * @param rm request monitor
   */
  private void doInitialize(RequestMonitor rm)
  {
    // Perform MemoryService specific registration
    register(new String[] { IMemory.class.getName(), IMemorySpaces.class.getName(), MemoryService.class.getName() },
        new Hashtable<>());

    try
    {
      fMemRetrieval = new CCSMemoryBlockRetrieval(CCSDebugPlugin.PLUGIN_ID, fLaunchConfig, getSession());
      getSession().registerModelAdapter(IMemoryBlockRetrieval.class, fMemRetrieval);
    }
    catch (DebugException e)
    {
      rm.setStatus(e.getStatus());
    }

    rm.done();
  }


  /*
   * (non-Javadoc)
   * @see org.eclipse.cdt.dsf.service.AbstractDsfService#shutdown(org.eclipse.cdt.dsf.concurrent.RequestMonitor)
   */
  @Override
  public void shutdown(RequestMonitor rm)
  {
    // when shutting down, save off all the persistent memory blocks
    if (fMemRetrieval != null)
    {
      fMemRetrieval.saveMemoryBlocks();
    }

    // Memory blocks are saved before unregistering and before the base shutdown, while the
    // retrieval object and the service are still usable.
    unregister();
    super.shutdown(rm);
  }


  /*
   * (non-Javadoc)
   * @see org.eclipse.cdt.dsf.debug.service.IMemory#fillMemory(org.eclipse.cdt.dsf.debug.service.IMemory.
   * IMemoryDMContext, org.eclipse.cdt.core.IAddress, long, int, int, byte[], org.eclipse.cdt.dsf.concurrent.RequestMonitor)
   */
  public void fillMemory(IMemory.IMemoryDMContext ctx_, IAddress address_, long offset_, int wordSize_, int count_,
      byte[] pattern_, RequestMonitor rm_)
  {
    byte[] buffer = new byte[count_ * pattern_.length];
    for (int i = 0; i < buffer.length; i++)
    {
      buffer[i] = pattern_[i % pattern_.length];
    }
    setMemory(ctx_, address_, offset_, wordSize_, buffer.length / wordSize_, buffer, rm_);
  }


  /*
   * (non-Javadoc)
   * @see org.eclipse.cdt.dsf.debug.service.IMemory#getMemory(org.eclipse.cdt.dsf.debug.service.IMemory.IMemoryDMContext,
   * org.eclipse.cdt.core.IAddress, long, int, int, org.eclipse.cdt.dsf.concurrent.DataRequestMonitor)
   */
  public void getMemory(IMemory.IMemoryDMContext ctx_, IAddress address_, long offset_, int wordSize_, int count_,
      DataRequestMonitor<MemoryByte[]> rm_)
  {
    IMemory.IMemoryDMContext dmContext = ctx_;
    String memorySpaceId = null;

    if (ctx_ instanceof GdbMemoryBlock.MemorySpaceDMContext)
    {
      memorySpaceId = ((GdbMemoryBlock.MemorySpaceDMContext) ctx_).getMemorySpaceId();

      // The first parent of a memory space context is taken as the underlying memory context; if
      // it is not one, the original context is kept for the thread lookup.
      IDMContext context = ((GdbMemoryBlock.MemorySpaceDMContext) ctx_).getParents()[0];

      if (context instanceof IMemory.IMemoryDMContext)
      {
        dmContext = (IMemory.IMemoryDMContext) context;
      }
    }

    // Get the Thread ancestor of this memory DMC
    ThreadDMContext threadCtx = DMContexts.getAncestorOfType(dmContext, ThreadDMContext.class);
    if (threadCtx == null)
    {
        // The request fails with code 10002 and does not reach the server when the context has no
        // thread ancestor.
        CCSDebugPlugin.failRequest(rm_, 10002, CCSDebugMessages.Context_invalid_thread);
      return;
    }

    // get the memory DMC specific to memory read/write support in the debugger server
    MemoryDMContext memoryCtx = threadCtx.getMemoryDMContext();
    if (memoryCtx == null)
    {
        // Without a memory context on the thread there is no server channel, so the request fails
        // with the same code 10002.
        CCSDebugPlugin.failRequest(rm_, 10002, CCSDebugMessages.Context_invalid_memory);
      return;
    }

    // set the memory page index to 0 by default
    short memoryPage = 0;

    // Page 0 is kept for a null or empty space ID; otherwise the thread maps the ID to a page
    // index, narrowed to short for the server call.
    if (memorySpaceId != null && memorySpaceId.length() > 0)
    {
      // set the memory page index to the one associated with the task context request
      memoryPage = (short) threadCtx.getMemoryPageIndex(memorySpaceId);
    }

    // pass the request to the Memory Server
    memoryCtx.getMemory(address_, memoryPage, offset_, wordSize_, count_, rm_);
  }


  /**
   * Reads memory through the memory server using the given request parameters.
   * 
   * @param ctx_
   * @param address_
   * @param count_
   * @param dataReqParams_
   * @param clientRequestHandler_
   * @param rm_
   */
  public void getMemory(final IMemory.IMemoryDMContext ctx_, final IAddress address_, final int count_,
      final MemoryRequestParameters dataReqParams_, final IMemoryRequestClient clientRequestHandler_,
      final DataRequestMonitor<Object> rm_)
  {
    // Get the Thread ancestor of this memory DMC
    ThreadDMContext threadCtx = DMContexts.getAncestorOfType(ctx_, ThreadDMContext.class);
    if (threadCtx == null)
    {
        CCSDebugPlugin.failRequest(rm_, 10002, CCSDebugMessages.Context_invalid_thread);
      return;
    }

    // get the memory DMC specific to memory read/write support in the debugger server
    MemoryDMContext memoryCtx = threadCtx.getMemoryDMContext();
    if (memoryCtx == null)
    {
        CCSDebugPlugin.failRequest(rm_, 10002, CCSDebugMessages.Context_invalid_memory);
      return;
    }

    // note: we currently do not use the memory page value on the memory read API in the debugger server
    memoryCtx.getMemory(address_, count_, dataReqParams_, clientRequestHandler_, rm_);
  }


  /**
   * Reads tiled memory through the memory server using the given request and tile conversion parameters.
   * 
   * @param ctx_
   * @param address_
   * @param count_
   * @param dataReqParams_
   * @param tileConversionParams_
   * @param clientRequestHandler_
   * @param rm_
   */
  public void getTiledMemory(final IMemory.IMemoryDMContext ctx_, final IAddress address_, final int count_,
      final MemoryRequestParameters dataReqParams_, final TileConversionParameters tileConversionParams_,
      final ITiledMemoryRequestClient clientRequestHandler_, final DataRequestMonitor<Object> rm_)
  {
    // Get the Thread ancestor of this memory DMC
    ThreadDMContext threadCtx = DMContexts.getAncestorOfType(ctx_, ThreadDMContext.class);
    if (threadCtx == null)
    {
        CCSDebugPlugin.failRequest(rm_, 10002, CCSDebugMessages.Context_invalid_thread);
      return;
    }

    // get the memory DMC specific to memory read/write support in the debugger server
    MemoryDMContext memoryCtx = threadCtx.getMemoryDMContext();
    if (memoryCtx == null)
    {
        CCSDebugPlugin.failRequest(rm_, 10002, CCSDebugMessages.Context_invalid_memory);
      return;
    }

    // note: we currently do not use the memory page value on the memory read API in the debugger server
    memoryCtx.getTiledMemory(address_, count_, dataReqParams_, tileConversionParams_, clientRequestHandler_, rm_);
  }


  /*
   * (non-Javadoc)
   * @see org.eclipse.cdt.dsf.debug.service.IMemory#setMemory(org.eclipse.cdt.dsf.debug.service.IMemory.IMemoryDMContext,
   * org.eclipse.cdt.core.IAddress, long, int, int, byte[], org.eclipse.cdt.dsf.concurrent.RequestMonitor)
   */
  public void setMemory(IMemory.IMemoryDMContext ctx_, IAddress address_, long offset_, int wordSize_, int count_,
      byte[] buffer_, RequestMonitor rm_)
  {
    String memorySpaceId = null;

    if (ctx_ instanceof GdbMemoryBlock.MemorySpaceDMContext)
    {
      // Only the memory space ID is taken here; the thread lookup below uses the original context,
      // relying on the thread being an ancestor of the memory space context as well.
      memorySpaceId = ((GdbMemoryBlock.MemorySpaceDMContext) ctx_).getMemorySpaceId();
    }

    // given the IMemoryDMContext, find the associated thread DMC
    ThreadDMContext threadCtx = DMContexts.getAncestorOfType(ctx_, ThreadDMContext.class);
    if (threadCtx == null)
    {
        CCSDebugPlugin.failRequest(rm_, 10002, CCSDebugMessages.Context_invalid_thread);

      return;
    }

    // get the memory DMC specific to memory read/write support in the debugger server
    MemoryDMContext memoryCtx = threadCtx.getMemoryDMContext();
    if (memoryCtx == null)
    {
        CCSDebugPlugin.failRequest(rm_, 10002, CCSDebugMessages.Context_invalid_memory);

      return;
    }

    // set the memory page index to 0 by default
    short memoryPage = 0;

    if (memorySpaceId != null && memorySpaceId.length() > 0)
    {
      // set the memory page index to the one associated with the task context request
      memoryPage = (short) threadCtx.getMemoryPageIndex(memorySpaceId);
    }

    // pass the request to the Memory Server
    memoryCtx.setMemory(address_, memoryPage, offset_, wordSize_, count_, buffer_, rm_);

    // The request monitor is completed here right after the call to the server hands off the
    // write.
    rm_.done();
  }


  /**
   * Writes memory through the memory server using the given request parameters.
   * 
   * @param ctx_
   * @param address_
   * @param data_
   * @param dataReqParams_
   * @param clientRequestHandler_
   * @param rm_
   */
  public void setMemory(final IMemory.IMemoryDMContext ctx_, final IAddress address_, final String data_,
      final MemoryRequestParameters dataReqParams_, final IMemoryRequestClient clientRequestHandler_,
      final DataRequestMonitor<Object> rm_)
  {
    // Get the Thread ancestor of this memory DMC
    ThreadDMContext threadCtx = DMContexts.getAncestorOfType(ctx_, ThreadDMContext.class);
    if (threadCtx == null)
    {
        CCSDebugPlugin.failRequest(rm_, 10002, CCSDebugMessages.Context_invalid_thread);
      return;
    }

    // get the memory DMC specific to memory read/write support in the debugger server
    MemoryDMContext memoryCtx = threadCtx.getMemoryDMContext();
    if (memoryCtx == null)
    {
        CCSDebugPlugin.failRequest(rm_, 10002, CCSDebugMessages.Context_invalid_memory);
      return;
    }

    // note: we currently do not use the memory page value on the memory write API in the debugger server
    memoryCtx.setMemory(address_, data_, dataReqParams_, clientRequestHandler_, rm_);
  }


  /**
   * Encode address
   * 
   * @see org.eclipse.cdt.dsf.debug.service.IMemorySpaces#encodeAddress(java.lang.String, java.lang.String)
   * @param expr_ expression
   * @param space_ space
   * @return encoded string
   */
  public String encodeAddress(String expr_, String space_)
  {
    String retValue = ""; //$NON-NLS-1$

    // A null or empty space yields the bare expression, so encoding "x" with space "" gives "x"
    // and decoding it gives back an empty space.
    if (space_ != null && space_.length() > 0)
    {
      retValue = space_ + SEPARATOR;
    }

    // A null expression is appended as the text "null" by string concatenation.
    retValue += expr_;

    return retValue;
  }


  /**
   * Decode address
   * 
   * @param encoded_ encoded address
   * @return result
   */
  public DecodeResult decodeAddress(String encoded_) throws CoreException
  {
    // The last separator is used, so only the final segment becomes the expression: "a:b:c"
    // decodes to space "a:b" and expression "c". An expression containing the separator therefore
    // does not round-trip through encodeAddress.
    int index = encoded_.lastIndexOf(SEPARATOR);
    String memorySpaceID = ""; //$NON-NLS-1$
    String expression = null;

    // Without a separator the space ID is the empty string rather than null, which callers treat
    // as the default page.
    if (index == -1)
    {
      expression = encoded_;
    }
    else
    {
      memorySpaceID = encoded_.substring(0, index);
      expression = encoded_.substring(index + SEPARATOR.length());
    }

    return new MemoryServiceAddressDecodeResult(expression, memorySpaceID);
  }


  /**
   * 
   * @see org.eclipse.cdt.dsf.debug.service.IMemorySpaces#getMemorySpaces(org.eclipse.cdt.dsf.datamodel.IDMContext,
   * org.eclipse.cdt.dsf.concurrent.DataRequestMonitor)
   */
  public void getMemorySpaces(IDMContext dmc_, DataRequestMonitor<String[]> rm_)
  {
    // This method returns the list of memory pages supported by the debugger server software

    // if the current context is a process context, get the thread id for it
    ThreadDMContext threadCtx = DMContexts.getAncestorOfType(dmc_, ThreadDMContext.class);

    // A context with no thread ancestor gets an empty array instead of null, so callers can
    // iterate over the result without a null check.
    if (threadCtx != null)
    {
      // Get the memory spaces associated with this thread.
      rm_.setData(threadCtx.getMemorySpaces());
    }
    else
    {
      // empty the return array
      rm_.setData(new String[0]);
    }

    rm_.done();
  }


  /**
   * Does creating a block require a memory space?
   * 
   * @return true
   */
  public boolean creatingBlockRequiresMemorySpaceID()
  {
    // Blocks are always created with a memory space ID, so addresses are expected in encoded
    // space:expression form.
    return true;
  }


  /**
   * @see org.eclipse.cdt.dsf.debug.service.IGDBMemory2#getAddressSize(org.eclipse.cdt.dsf.debug.service.IMemory. IMemoryDMContext)
   * @param context_ context
   * @return size
   */
  public int getAddressSize(IMemory.IMemoryDMContext context_)
  {
    String memSpaceId = ""; //$NON-NLS-1$
    ThreadDMContext tdm = null;

    // get the memory space ID from the IMemoryDMContext object, if it is provided
    if (context_ instanceof GdbMemoryBlock.MemorySpaceDMContext)
    {
      // For a memory space context the thread is found through its ancestors; a thread context is
      // used as it is, and any other context falls back to the defaults below.
      memSpaceId = ((GdbMemoryBlock.MemorySpaceDMContext) context_).getMemorySpaceId();
      // the parent (a thread DMC) is set on the MemorySpace DMC
      tdm = DMContexts.getAncestorOfType(context_, ThreadDMContext.class);
    }
    else if (context_ instanceof ThreadDMContext)
    {
      tdm = (ThreadDMContext) context_;
    }

    if (tdm != null)
    {
      // the server will return NULL if the memory map data packet is not received by the client

      tdm.getMemoryPagesDMData();

      // The server is reached through the thread's memory context; a thread without one keeps the
      // default size.
      IMemoryServer server = tdm.getMemoryDMContext() != null ? tdm.getMemoryDMContext().getMemoryServer() : null;

      if (server != null)
      {
        // The CPU view is used when no client config options exist or none of them is an MMU
        // bypass option list.
        EnumMemoryViews memoryView = EnumMemoryViews.CPU_MEMORY_VIEW;
        ClientConfigOptions clientCfgOptions = tdm.getMemoryDMContext().getMemoryServerClientConfigOptions();

        if (clientCfgOptions != null)
        {
          // loop through the list of configuration options
          Iterator<?> iterator = clientCfgOptions.iterator();
          while (iterator.hasNext())
          {
            IConfigOption cfgOption = (IConfigOption) iterator.next();
            // The first MMU bypass option found decides the view; any later options of the same
            // type are ignored because of the break below.
            if (cfgOption instanceof ConfigOption_MmuBypassOptionList)
            {
              // use the selected MMU view to access the default memory page
              ConfigOption_MmuBypassOptionList mmuByPassOptionList = (ConfigOption_MmuBypassOptionList) cfgOption;
              memoryView = mmuByPassOptionList.getCurrentMemoryView();
              break;
            }
          }
        }

        // return the address bus width to java as bytes
        return (int) Math.ceil(server.getMaxAddressBusWidth((short) tdm.getMemoryPageIndex(memSpaceId), memoryView) / 8.0);
      }
    }

    // return the address size as 4 bytes by default
    return 4;
  }


  /**
   * @see org.eclipse.cdt.dsf.debug.service.IGDBMemory2#isBigEndian(org.eclipse.cdt.dsf.debug.service.IMemory.IMemoryDMContext)
   */
  public boolean isBigEndian(IMemory.IMemoryDMContext context_)
  {
    String memSpaceId = ""; //$NON-NLS-1$
    ThreadDMContext tdm = null;

    // get the memory space ID from the IMemoryDMContext object, if it is provided
    if (context_ instanceof GdbMemoryBlock.MemorySpaceDMContext)
    {
      memSpaceId = ((GdbMemoryBlock.MemorySpaceDMContext) context_).getMemorySpaceId();
      // the parent (a thread DMC) is set on the MemorySpace DMC
      tdm = DMContexts.getAncestorOfType(context_, ThreadDMContext.class);
    }
    else if (context_ instanceof ThreadDMContext)
    {
      tdm = (ThreadDMContext) context_;
    }

    if (tdm != null)
    {
      // return the endianess for the active memory page as reported by the Task DM Data packet
      return tdm.getTask().isBigEndian((short) tdm.getMemoryPageIndex(memSpaceId));
    }

    // Little-endian is reported when no thread can be found.
    return false;
  }


  /**
   * @see org.eclipse.cdt.dsf.debug.service.IGDBMemory2#initializeMemoryData(org.eclipse.cdt.dsf.debug.service.IMemory.IMemoryDMContext,
   *      org.eclipse.cdt.dsf.concurrent.RequestMonitor)
   */
  public void initializeMemoryData(IMemory.IMemoryDMContext ctx_, RequestMonitor requestMonitor_)
  {
    requestMonitor_.done();
  }


  /**
   * @see org.eclipse.cdt.dsf.debug.service.IMemory#getAddressableSize(org.eclipse.cdt.dsf.debug.service.IMemory.IMemoryDMContext)
   */
  public int getAddressableSize(IMemory.IMemoryDMContext context_)
  {
    String memSpaceId = ""; //$NON-NLS-1$
    ThreadDMContext tdm = null;

    // get the memory space ID from the IMemoryDMContext object, if it is provided
    if (context_ instanceof GdbMemoryBlock.MemorySpaceDMContext)
    {
      memSpaceId = ((GdbMemoryBlock.MemorySpaceDMContext) context_).getMemorySpaceId();
      // the parent (a thread DMC) is set on the MemorySpace DMC
      tdm = DMContexts.getAncestorOfType(context_, ThreadDMContext.class);
    }
    else if (context_ instanceof ThreadDMContext)
    {
      tdm = (ThreadDMContext) context_;
    }

    if (tdm != null)
    {
      // the server will return NULL if the memory map data packet is not received by the client

      MemoryPagesDMData memoryData = tdm.getMemoryPagesDMData();
      // Page data may be absent until the memory map packet has arrived; the size then falls back
      // to 1.
      if (memoryData != null)
      {
        // return the addressable unit size for the active memory page as reported by the memory map DM Data
        // packet
        return memoryData.getAddressableSize(tdm.getMemoryPageIndex(memSpaceId));
      }
    }

    // One byte per addressable unit is the fallback when no thread or page data is available.
    return 1;
  }

}
