/*
 * Singleton transformer that passes every call to the shared TurboParser with the same arguments
 * plus a final true flag, and reports type code 4.
 */
package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openkernel.http.IOKRedirectSpace;

public class JSTurboParser
  implements ITransformer
{
  private JSTurboParser()
  {
  }

  public static final JSTurboParser m_parser = new JSTurboParser();

  public XPArrayList Transform(String sMarkup, String sSourceURL, String sUniqueID, String sStartFunction, IOKRedirectSpace spRedirectSpace, IOKRedirectSpace spRefreshSpace)
  {
    return TurboParser.m_parser.Transform(sMarkup, sSourceURL, sUniqueID, sStartFunction, spRedirectSpace, spRefreshSpace, true);
  }

  public int GetType()
  {
    return 4;
  }
}
