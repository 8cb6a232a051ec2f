/*
 * Passes text through untransformed: the one shared instance returns the whole markup as a single
 * fragment and ignores the URL, ID and redirect arguments.
 */
package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openkernel.http.IOKRedirectSpace;

public class PlainTextParser
  implements ITransformer
{
  private PlainTextParser() {}

  public static final PlainTextParser m_parser = new PlainTextParser();

  /**
   * 5 matches TransformerMap.TRANSFORM_TEXT.
   */
  public int GetType() {
    return 5;
  }

  public XPArrayList Transform(String sMarkup, String sSourceURL, String sUniqueID, String sStartFunction, IOKRedirectSpace spRedirectSpace, IOKRedirectSpace spRefreshSpace) {
    XPArrayList arChunks = new XPArrayList(1);

    arChunks.Add(new MarkupFragment(sMarkup));

    return arChunks;
  }
}
