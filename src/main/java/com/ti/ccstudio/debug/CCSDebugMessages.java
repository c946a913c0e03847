/*
 * Holds the plug-in's translatable messages: NLS fills each static string field from the matching
 * key of the messages bundle when the class loads.
 */
package com.ti.ccstudio.debug;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's messages, read from messages.properties.
 */
public class CCSDebugMessages extends NLS
{
  private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.messages"; //$NON-NLS-1$

  public static String Context_invalid_thread;

  public static String Context_invalid_memory;

  static
  {
    NLS.initializeMessages(BUNDLE_NAME, CCSDebugMessages.class);
  }
}
