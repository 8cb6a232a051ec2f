/*
 * Two negative SOAP connection result codes, adjacent in value.
 */
package com.lansadex.server.xui;

public final class PT_SOAP_CONNECTION_RESULTCODES
{
  public static final int PT_E_SOAP_CONNECTION_FAIL = -2147201112;
  public static final int PT_E_SOAP_MANUALIMPORTNOTSUPPORTED = -2147201111;
}
