/*
 * Pairs a list of links with a robots value, storing both as given and returning them unchanged
 * from the getters.
 */
package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.XPArrayList;

public class HtmlFilterLinks
{
  XPArrayList m_arrLinks;
  String m_sRobots;

  public HtmlFilterLinks(XPArrayList arrLinks, String sRobotsValue)
  {
    m_arrLinks = arrLinks;
    m_sRobots = sRobotsValue;
  }

  public XPArrayList GetLinks() {
    return m_arrLinks;
  }
  public String GetRobotsValue() {
    return m_sRobots;
  }
}
