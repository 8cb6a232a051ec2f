/*
 * Int codes 0 to 2 name accessor capabilities, and PT_AC_INVALID is 3.
 */
package com.lansadex.server;

public final class PT_ACCESSOR_CAPABILITIES
{
  public static final int PT_AC_DOCUMENT_SUMMARY = 0;
  public static final int PT_AC_WRITE_INDEX_FILE = 1;
  public static final int PT_AC_SUGGESTED_CARD_NAME = 2;
  public static final int PT_AC_INVALID = 3;
}
