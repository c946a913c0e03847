package com.ti.ccstudio.debug.sourcelookup;

/**
 * Where a symbol's source is looked up: the file, and the module and thread it is seen from.
 */
public interface ISymbolLookupContext
{
  String getModuleName();

  String getThreadId();

  String getDirName();

  String getFileName();

  String getCombinedFileName();
}
