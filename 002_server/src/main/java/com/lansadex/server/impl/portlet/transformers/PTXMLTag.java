/*
 * Packs the entries collected by MarkupTagIdentifier into three parallel rows: kinds in row 0,
 * names in row 1, values in row 2.
 */
package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.XPArrayList;

public class PTXMLTag
{
  private static final int c_iAttributeSizeBytes = 32;
  private Object[][] m_arrXML;
  private int m_iSize;

  public PTXMLTag(XPArrayList arAttributes)
  {
    int iNumAtts = arAttributes.GetSize();

    // A fixed 32 per entry, so 3 entries report 96.
    this.m_iSize = (iNumAtts * 32);
    this.m_arrXML = new Object[3][iNumAtts];

    for (int iAtt = 0; iAtt < iNumAtts; iAtt++) {
      Object[] att = (Object[])arAttributes.GetElement(iAtt);
      this.m_arrXML[1][iAtt] = att[1];
      this.m_arrXML[2][iAtt] = att[2];
      this.m_arrXML[0][iAtt] = att[0];
    }
  }

  public Object ToObject()
  {
    return this.m_arrXML;
  }

  public int GetSize()
  {
    return this.m_iSize;
  }
}
