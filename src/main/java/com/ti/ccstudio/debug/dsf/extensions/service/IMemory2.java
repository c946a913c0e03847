package com.ti.ccstudio.debug.dsf.extensions.service;

import org.eclipse.cdt.dsf.debug.service.IMemory;

/**
 * The plug-in's memory service interface.
 */
public interface IMemory2 extends IMemory
{
}
