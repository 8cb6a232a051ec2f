/*
 * Chooses the shared transformer instance for a response, either from its MIME type and request
 * URI or from a TRANSFORM_ code.
 */
package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.XPStringUtility;

public class TransformerMap
{
  public static final String c_strMimeType_HTML = "text/html";
  public static final String c_strMimeType_JS = "application/x-javascript";
  public static final String c_strMimeType_JS_TEXT = "text/javascript";
  public static final String c_strMimeType_WML = "text/vnd.wap.wml";
  public static final String c_strMimeType_WMLScript = "text/vnd.wap.wmlscript";
  public static final String c_strMimeType_CSS = "text/css";
  public static final String c_strMimeType_Text = "text/";
  public static final String c_strFileExt_JS = ".js";
  public static final int TRANSFORM_HTML = 1;
  public static final int TRANSFORM_WML = 2;
  public static final int TRANSFORM_WML_SCRIPT = 3;
  public static final int TRANSFORM_JS = 4;
  public static final int TRANSFORM_TEXT = 5;
  public static final int TRANSFORM_CSS = 6;

  /**
   * A request URI ending in '.js', in any case, selects the script parser before the MIME type is
   * looked at. A null or empty MIME type is treated as HTML; the named types are compared ignoring
   * case, any other type beginning with 'text/' gets the plain-text passthrough, and everything
   * else returns null, so callers must handle having no transformer. For example 'TEXT/CSS' yields
   * CSSTurboParser, 'text/plain' yields PlainTextParser and 'image/png' yields null.
   */
  public static ITransformer GetTransformer(String sMimeType, String sRequestURI)
  {
    if ((sRequestURI != null) && (XPStringUtility.ToLowerCase(sRequestURI).endsWith(".js")))
    {
      return JSTurboParser.m_parser;
    }

    if ((null == sMimeType) || (0 == XPStringUtility.Compare("", sMimeType)))
    {
      return TurboParser.m_parser;
    }

    if (0 == XPStringUtility.CompareIgnoreCase(sMimeType, "text/html"))
    {
      return TurboParser.m_parser;
    }

    if ((0 == XPStringUtility.CompareIgnoreCase(sMimeType, "application/x-javascript")) || (0 == XPStringUtility.CompareIgnoreCase(sMimeType, "text/javascript")))
    {
      return JSTurboParser.m_parser;
    }

    if (0 == XPStringUtility.CompareIgnoreCase(sMimeType, "text/css"))
    {
      return CSSTurboParser.m_parser;
    }

    if (0 == XPStringUtility.CompareIgnoreCase(sMimeType, "text/vnd.wap.wml"))
    {
      return WMLTurboParser.m_parser;
    }

    if (0 == XPStringUtility.CompareIgnoreCase(sMimeType, "text/vnd.wap.wmlscript"))
    {
      return WMLScriptTurboParser.m_parser;
    }

    if (XPStringUtility.StartsWith(sMimeType, "text/"))
    {
      return PlainTextParser.m_parser;
    }

    return null;
  }

  /**
   * Maps the TRANSFORM_ codes above to the same instances; a code outside 1 to 6 returns null.
   */
  public static ITransformer GetTransformer(int iType)
  {
    switch (iType) {
    case 1:
      return TurboParser.m_parser;
    case 2:
      return WMLTurboParser.m_parser;
    case 3:
      return WMLScriptTurboParser.m_parser;
    case 4:
      return JSTurboParser.m_parser;
    case 5:
      return PlainTextParser.m_parser;
    case 6:
      return CSSTurboParser.m_parser;
    }

    return null;
  }
}
