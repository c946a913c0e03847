package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.service.data.MemoryPagesDMData;
import com.ti.debug.engine.IDspUser;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IMemory;

/**
 * A debug thread, that is one target CPU: its engine task and its channel to the memory server.
 */
public class ThreadDMContext extends AbstractDMContext implements IMemory.IMemoryDMContext
{
  private final IDspUser task;

  private final MemoryDMContext memoryDMContext;

  /**
   * Built lazily; the method is synchronized so the engine is queried only once even when callers
   * are on several threads.
   */
  private MemoryPagesDMData memoryPagesDMData;

  public ThreadDMContext(String sessionId_, IDspUser task_, MemoryDMContext memoryDMContext_)
  {
    // No parents: the memory context is held as a field, not found as an ancestor.
    super(sessionId_, new IDMContext[0]);
    task = task_;
    memoryDMContext = memoryDMContext_;
  }

  public IDspUser getTask()
  {
    return task;
  }

  public MemoryDMContext getMemoryDMContext()
  {
    return memoryDMContext;
  }

  /**
   * @return the task's memory pages, queried from the engine once
   */
  public synchronized MemoryPagesDMData getMemoryPagesDMData()
  {
    if (memoryPagesDMData == null)
    {
      memoryPagesDMData = new MemoryPagesDMData(task);
    }
    return memoryPagesDMData;
  }

  /**
   * @return the engine index of the named page, or -1
   */
  public int getMemoryPageIndex(String memorySpaceId_)
  {
    // The name must match exactly: "DATA" does not find a page named "Data".
    return getMemoryPagesDMData().getMemoryPageIndex(memorySpaceId_);
  }

  /**
   * @return the visible page names in display order
   */
  public String[] getMemorySpaces()
  {
    // Hidden pages are left out, and the data page comes first.
    return getMemoryPagesDMData().getMemoryPageNames();
  }
}
