/*
 * Holds one chunk of transformed output, either a markup string or a PTXMLTag, with an integer
 * type and an estimated memory size. The size is 16 bytes plus 2 per character, or plus the tag's
 * own size. GetArrayTotalSize sums these sizes over a list of fragments. ConvertListToObjectArray
 * flattens a list into a two-row array of type codes and contents.
 */
package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPStringUtility;

public class MarkupFragment
{
  private static final int c_iObjectSizeBytes = 16;
  private static final int c_iCharBytes = 2;
  private Object m_objFragment;
  private int m_iType;
  private int m_iSize;

  public MarkupFragment(int iType)
  {
    m_objFragment = null;
    m_iType = iType;
    m_iSize = 16;
  }

  public MarkupFragment(String sMainBuffer, int iStartPos, int iEndPos) {
    m_objFragment = XPStringUtility.Substring(sMainBuffer, iStartPos, iEndPos);
    m_iType = 1;
    // A 10-character slice, for example, is sized 16 + 10 * 2 = 36.
    m_iSize = (16 + (iEndPos - iStartPos) * 2);
  }

  public MarkupFragment(String sMarkup) {
    m_objFragment = sMarkup;
    m_iType = 1;
    m_iSize = (16 + sMarkup.length() * 2);
  }

  public MarkupFragment(String sMarkup, int iType) {
    m_objFragment = sMarkup;
    m_iType = iType;
    m_iSize = (16 + sMarkup.length() * 2);
  }

  public MarkupFragment(PTXMLTag tag) {
    m_objFragment = tag;
    m_iType = 2;
    m_iSize = (16 + tag.GetSize());
  }

  public int GetType() {
    return m_iType;
  }

  public Object GetFragment() {
    return m_objFragment;
  }

  public int GetSize() {
    return m_iSize; } 
  /**
   * Fills column iRow: row 0 gets the type as an Integer and row 1 gets the content, with a tag
   * first converted by ToObject. The array needs two rows of at least iRow+1 entries.
   */
  public void AddToMarkupArray(int iRow, Object[][] objArrMarkup) {
    if (2 == m_iType) {
      PTXMLTag tag = (PTXMLTag)m_objFragment;
      objArrMarkup[1][iRow] = tag.ToObject();
    }
    else
    {
      objArrMarkup[1][iRow] = m_objFragment;
    }
    objArrMarkup[0][iRow] = new Integer(m_iType);
  }

  /**
   * An empty list gives an Object[2][0]. Every element must be a MarkupFragment, or the cast
   * fails.
   */
  public static Object[][] ConvertListToObjectArray(XPArrayList arChunks)
  {
    int iNumRows = arChunks.GetSize();
    Object[][] arrObjMarkup = new Object[2][iNumRows];
    for (int iRow = 0; iRow < iNumRows; iRow++) {
      MarkupFragment frag = (MarkupFragment)arChunks.GetElement(iRow);
      frag.AddToMarkupArray(iRow, arrObjMarkup);
    }
    return arrObjMarkup;
  }

  public static int GetArrayTotalSize(XPArrayList arChunks) {
    int iTotalSize = 0;
    int iNumRows = arChunks.GetSize();
    for (int iRow = 0; iRow < iNumRows; iRow++) {
      MarkupFragment frag = (MarkupFragment)arChunks.GetElement(iRow);
      iTotalSize += frag.GetSize();
    }
    return iTotalSize;
  }
}
