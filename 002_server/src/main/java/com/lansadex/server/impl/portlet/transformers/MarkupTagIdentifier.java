/*
 * Classifies the tags and attributes of one markup buffer as a scanner reports positions in it,
 * and records the parts of tags in the pt namespace. The scanner calls InTagName, InCloseTagName
 * or InAttributeName where a name starts, Close or CloseSingleton where it ends, and BeginValue
 * and EndValue around each attribute value; every position is an offset into the buffer given to
 * the constructor. Tag and attribute types come from the static g_arrTags table. For pt tags the
 * name, attributes and values collect in a list that GetPTXML packs into a PTXMLTag. Whether an
 * opening pt tag had a matching xmlns:pt declaration is checked when the next tag begins, and a
 * missing one ends in ThrowException.
 */
package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

public class MarkupTagIdentifier extends PTBase
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Transformers, MarkupTagIdentifier.class);
  private static final String c_lpctstrXMLNS = "xmlns";
  private static final String c_lpctstrPTPrefix = "pt";
  private static final String c_lpctstrPTUINamespace = "http://www.lansadex.com/xmlschemas/ptui/";
  /**
   * Buffer offset where the name or value now being read begins; set by the In* methods and
   * BeginValue, read by FoundIt and EndValue.
   */
  private int m_iStart;
  /**
   * Which name is in progress, as a NAME_TYPE value; while it is nonzero the In* methods ignore
   * further calls, and Close or CloseSingleton set it back to 0.
   */
  private int m_typeName;
  /**
   * ATTRIBUTE value of the current attribute; 0 means not yet looked up, so BeginValue consults
   * the table, and 11 marks a namespace declaration.
   */
  private int m_typeAttrib;
  /**
   * TAG value of the current tag; only the value 4 makes FoundAttribute record attributes.
   */
  private int m_typeTag;
  private boolean m_bIsClose;
  private String m_sTagName;
  private String m_sLastAttribute;
  /**
   * Entries of three slots each: the kind as an Integer, the name, and the value; filled for pt
   * tags and for singleton ends, and cleared by every Reset.
   */
  private XPArrayList m_arAttributes;
  /**
   * These two flags are not cleared by Reset, so they carry from tag to tag: once xmlns:pt with
   * the expected URI has been seen, later pt tags pass the check too.
   */
  private boolean m_bNeedsXMLNS;
  private boolean m_bFoundPTNamespace;
  /**
   * Last name cut out by FoundIt, with any prefix and its colon removed.
   */
  private String m_sIt;
  private String m_sMainBuffer;

  /**
   * Both flags start false, so the Reset call here returns before the namespace check.
   */
  public MarkupTagIdentifier(String sMainBuffer)
  {
    this.m_sMainBuffer = sMainBuffer;
    this.m_arAttributes = new XPArrayList();
    this.m_bNeedsXMLNS = false;
    this.m_bFoundPTNamespace = false;
    Reset();
  }

  private void Reset()
  {
    Reset(null, -1);
  }

  /**
   * Clears the per-tag state, then checks the tag just finished: if it was an opening pt tag and
   * no xmlns:pt with the expected URI has been seen, ThrowException is called. With a buffer, the
   * message quotes up to 30 characters from _nBeginContext, a negative start taken as 0 and the
   * end clamped to the buffer length; a start of 100 in a 120-character buffer quotes 100 to 120.
   */
  private void Reset(String _strContext, int _nBeginContext)
  {
    this.m_iStart = 0;
    this.m_typeName = 0;
    this.m_typeAttrib = 0;
    this.m_typeTag = 0;
    this.m_bIsClose = false;
    this.m_sTagName = "";

    this.m_arAttributes.Clear();

    // a pt: tag was opened without a matching xmlns:pt declaration
    if ((!this.m_bNeedsXMLNS) || (this.m_bFoundPTNamespace)) {
      return;
    }

    if (_strContext != null)
    {
      if (_nBeginContext < 0)
      {
        _nBeginContext = 0;
      }

      int nEndContext = _nBeginContext + 30;
      if (nEndContext > _strContext.length())
      {
        nEndContext = _strContext.length();
      }
      String strTagContext = XPStringUtility.Substring(_strContext, _nBeginContext, nEndContext);

      ThrowException("Error in MarkupTagIdentifier.Reset, undefined namespace prefix 'pt'.  Add xmlns:pt='http://www.lansadex.com/xmlschemas/ptui/' to the XML tag near here [" + strTagContext + "]", -2147467259);
    }
    else
    {
      ThrowException("Error in MarkupTagIdentifier.Reset, undefined namespace prefix 'pt'.  Add xmlns:pt='http://www.lansadex.com/xmlschemas/ptui/' to this XML tag.", -2147467259);
    }
  }

  /**
   * Starts an opening tag name at iPos; the preceding tag is checked here, with the error context
   * beginning one character before the name.
   */
  public void InTagName(int iPos)
  {
    if (0 == this.m_typeName) {
      Reset(this.m_sMainBuffer, iPos - 1);
      this.m_iStart = iPos;
      this.m_typeName = 1;
    }
  }

  /**
   * Starts a close tag name one past iPos; the preceding tag is checked without a context snippet,
   * so any error message carries no quote.
   */
  public void InCloseTagName(int iPos) {
    if (0 == this.m_typeName) {
      Reset();
      this.m_iStart = (iPos + 1);
      this.m_typeName = 2;
      this.m_bIsClose = true;
    }
  }

  /**
   * Starts an attribute name without a Reset, so attributes accumulate on the current tag;
   * clearing m_typeAttrib makes BeginValue look the new attribute up.
   */
  public void InAttributeName(int iPos) {
    if (0 == this.m_typeName) {
      this.m_iStart = iPos;
      this.m_typeName = 3;
      this.m_typeAttrib = 0;
    }
  }

  /**
   * Marks where the value starts and returns the attribute type, looked up once per attribute. An
   * entry applies when its first element is null, empty or the current tag name; its other
   * elements are attribute names, and the first entry in table order listing m_sLastAttribute
   * gives the type. For tag 'img' and attribute 'src' the entry beginning 'img' matches. A
   * namespace declaration already holds 11 and skips the search.
   */
  public int BeginValue(int iPos) {
    this.m_iStart = iPos;

    if (0 == this.m_typeAttrib) {
      for (int i = 0; i < g_arrTags.length; i++) {
        String sName = g_arrTags[i].pAttributes[0];

        if ((null == sName) || (0 == sName.length()) || (0 == XPStringUtility.Compare(this.m_sTagName, sName))) {
          for (int lAttribute = 1; lAttribute < g_arrTags[i].pAttributes.length; lAttribute++) {
            if (0 == XPStringUtility.Compare(this.m_sLastAttribute, g_arrTags[i].pAttributes[lAttribute])) {
              this.m_typeAttrib = g_arrTags[i].lType;
              return this.m_typeAttrib;
            }
          }
        }
      }

      // No entry names this attribute for this tag, so it becomes OTHER.
      this.m_typeAttrib = 1;
    }
    return this.m_typeAttrib;
  }

  /**
   * Ends the value that began at m_iStart. For a namespace declaration the value is the URI: only
   * prefix 'pt' with the ptui URI sets m_bFoundPTNamespace, while either half alone only logs a
   * warning. Any other value goes into the value slot of the newest entry in m_arAttributes, and
   * is dropped when that list is empty, as it is for ordinary tags.
   */
  public int EndValue(int iPos) {
    String sNamespace;
    boolean bIsPTPrefix;
    if (11 == this.m_typeAttrib) {
      sNamespace = XPStringUtility.Substring(this.m_sMainBuffer, this.m_iStart, iPos);
      logger.Debug("found namespace declaration {0}={1}", this.m_sLastAttribute, sNamespace);

      // m_sLastAttribute is not lower-cased for declarations, so this compare sees the prefix as
      // written.
      bIsPTPrefix = 0 == XPStringUtility.Compare(this.m_sLastAttribute, "pt");
      if (0 == XPStringUtility.Compare(sNamespace, "http://www.lansadex.com/xmlschemas/ptui/")) {
        if (bIsPTPrefix)
        {
          this.m_bFoundPTNamespace = true;
        }
        else logger.Warn("you are required to use the namespace prefix '{0}' for the namespace '{1}'", "pt", "http://www.lansadex.com/xmlschemas/ptui/");
      }
      else if (bIsPTPrefix) {
        logger.Warn("expected '{0}' instead of '{1}', namespace prefix '{2}' will be ignored", "http://www.lansadex.com/xmlschemas/ptui/", sNamespace, "pt");
      }
    }
    else {
      int lSize = this.m_arAttributes.GetSize();
      if (lSize > 0) {
        Object[] att = (Object[])this.m_arAttributes.GetElement(lSize - 1);

        att[2] = XPStringUtility.Substring(this.m_sMainBuffer, this.m_iStart, iPos);
      }
    }
    return this.m_typeAttrib;
  }

  public int GetTagType() {
    return this.m_typeTag;
  }

  public boolean IsClose() {
    return this.m_bIsClose;
  }

  /**
   * PTXMLTag copies the entries into its own arrays, so the result keeps them after the next Reset
   * clears the list.
   */
  public PTXMLTag GetPTXML() {
    return new PTXMLTag(this.m_arAttributes);
  }

  /**
   * Finishes the name in progress with iPos as its end and sets m_typeName back to 0 so the next
   * In* call is accepted; with no name in progress only that reset happens.
   */
  public void Close(int iPos)
  {
    switch (this.m_typeName) {
    case 1:
      FoundName("tag", iPos);
      break;
    case 2:
      FoundName("close tag", iPos);
      break;
    case 3:
      FoundAttribute(iPos);
      break;
    }

    this.m_typeName = 0;
  }

  /**
   * Handles a self-closing end: finishes a pending tag name, then appends an entry of kind 2 with
   * no name or value, the kind also used for a close tag name, so the recorded tag reads as opened
   * and closed. The entry is appended even for ordinary tags. A close tag name reaching here is
   * still processed, only logged as 'invalid tag'.
   */
  public void CloseSingleton(int iPos) {
    switch (this.m_typeName) {
    case 1:
      FoundName("singleton tag", iPos);
      break;
    case 2:
      FoundName("invalid tag", iPos);
    }

    Object[] att = new Object[3];
    att[0] = new Integer(2);

    this.m_arAttributes.Add(att);

    logger.Debug("tag: this tag is a singleton");

    this.m_typeName = 0;
    this.m_typeAttrib = 0;
  }

  /**
   * Stores the finished tag name and decides m_typeTag. A pt name such as 'pt:url' adds an entry
   * holding 'url' with kind 2 for a close tag or 1 otherwise, gets type 4, and sets m_bNeedsXMLNS
   * for opening tags only, so a pt close tag clears it. Any other name gets 1 unless a table entry
   * with a tag type other than 0 or 1 names it.
   */
  private void FoundName(String sType, int iEnd) {
    int type = FoundIt(sType, iEnd);

    this.m_sTagName = this.m_sIt;

    if (3 == type) {
      Object[] att = new Object[3];
      att[1] = this.m_sTagName;
      att[0] = new Integer(this.m_typeName == 2 ? 2 : 1);

      this.m_arAttributes.Add(att);
    }

    // Lower-cased after the entry is added, so the recorded name keeps its case while table
    // lookups use lower case.
    this.m_sTagName = XPStringUtility.ToLowerCase(this.m_sTagName);

    if (3 == type) {
      this.m_typeTag = 4;
      this.m_bNeedsXMLNS = this.m_typeName == 1;
      // A pt tag whose name matches an entry with tag type 0 gets type 0 instead of 4, so
      // FoundAttribute does not record its attributes.
      for (int i = 0; i < g_arrTags.length; i++) {
        int lTagType = g_arrTags[i].lTagType;
        if (0 == lTagType) {
          String sName = g_arrTags[i].pAttributes[0];

          if (0 == XPStringUtility.Compare(this.m_sTagName, sName)) {
            this.m_typeTag = lTagType;
            return;
          }
        }
      }
    }
    else {
      this.m_typeTag = 1;

      for (int i = 0; i < g_arrTags.length; i++) {
        int lTagType = g_arrTags[i].lTagType;
        if ((0 == lTagType) || (1 == lTagType)) {
          continue;
        }

        String sName = g_arrTags[i].pAttributes[0];

        if (0 == XPStringUtility.Compare(this.m_sTagName, sName)) {
          this.m_typeTag = lTagType;
          return;
        }
      }
    }
  }

  /**
   * Finishes an attribute name. A prefixed name other than pt, including any xmlns:x, is marked 11
   * so EndValue treats its value as a namespace URI; 'xlink:href' thus becomes a declaration of
   * 'href'. Other attributes on a pt tag get an entry with kind 3 for a pt prefix or 4 otherwise,
   * and an empty value for EndValue to fill.
   */
  private void FoundAttribute(int iEnd) {
    int type = FoundIt("attribute", iEnd);

    this.m_sLastAttribute = this.m_sIt;

    if (5 == type) {
      this.m_typeAttrib = 11;
    }
    else {
      this.m_typeAttrib = 0;
      if (4 == this.m_typeTag)
      {
        Object[] att = new Object[3];
        att[1] = this.m_sLastAttribute;
        att[0] = new Integer(type);
        att[2] = "";

        this.m_arAttributes.Add(att);
      }

      // Lower-cased only after recording, to match the lower-case names in the table for
      // BeginValue.
      this.m_sLastAttribute = XPStringUtility.ToLowerCase(this.m_sLastAttribute);
    }
  }

  /**
   * Cuts the name from m_iStart to iEnd and returns its kind: 3 when it has a colon and starts
   * with 'pt', 5 for any other name with a colon, 4 without one. The text up to and including the
   * first colon is removed, so 'xmlns:pt' returns 5 with m_sIt 'pt'. A bare 'xmlns' only logs and
   * stays 4.
   */
  private int FoundIt(String sType, int iEnd)
  {
    this.m_sIt = XPStringUtility.Substring(this.m_sMainBuffer, this.m_iStart, iEnd);
    int type = 4;

    int lPos = XPStringUtility.IndexOf(this.m_sIt, ':');
    if (-1 != lPos) {
      if (XPStringUtility.StartsWith(this.m_sIt, "pt")) {
        type = 3;
      }
      else if (XPStringUtility.StartsWith(this.m_sIt, "xmlns")) {
        type = 5;
      }
      else {
        logger.Info("unrecognized namespace prefix '{0}' will be ignored", this.m_sIt);
        type = 5;
      }
      this.m_sIt = XPStringUtility.Substring(this.m_sIt, lPos + 1);
    } else if (0 == XPStringUtility.Compare(this.m_sIt, "xmlns")) {
      logger.Info("default namespace declarations (xmlns='uri') are not supported and will be ignored, you must declare a namespace prefix (xmlns:pt='uri')");
    }

    // Guarded so the type is not converted to text when debug output is off.
    if (logger.IsDebugEnabled())
    {
      logger.Debug("tag: found {0}: '{1}' type={2}", sType, this.m_sIt, XPConvert.ToString(type));
    }
    return type;
  }

  /**
   * Values of m_typeName.
   */
  public static final class NAME_TYPE
  {
    public static final int NONE = 0;
    public static final int TAG = 1;
    public static final int CLOSE_TAG = 2;
    public static final int ATTRIBUTE = 3;
  }

  /**
   * Values of m_typeTag, as returned by GetTagType.
   */
  public static final class TAG
  {
    public static final int UNKNOWN = 0;
    public static final int XHTML = 1;
    public static final int SCRIPT = 2;
    public static final int PT_XML = 4;
    public static final int ANCHOR = 5;
    public static final int TITLE = 6;
    public static final int BOLD = 7;
    public static final int H1 = 8;
    public static final int H2 = 9;
    public static final int H3 = 10;
    public static final int H4 = 11;
    public static final int H5 = 12;
    public static final int H6 = 13;
    public static final int SELECT = 14;
    public static final int STYLE = 15;
    public static final int FORM = 16;
    public static final int HEAD = 17;
    public static final int HTML = 18;
  }

  /**
   * Values of m_typeAttrib, as returned by BeginValue and EndValue.
   */
  public static final class ATTRIBUTE
  {
    public static final int UNKNOWN = 0;
    public static final int OTHER = 1;
    public static final int URL = 2;
    public static final int BASE_URL = 3;
    public static final int META_CONTENT = 4;
    public static final int URL_LIST_COMMA = 5;
    public static final int URL_LIST_SPACE = 6;
    public static final int EVENT = 7;
    public static final int PT_FIXURL = 8;
    public static final int PT_TOKEN = 9;
    public static final int PT_URL = 10;
    public static final int XMLNS = 11;
    public static final int A_NAME = 12;
    public static final int META_NAME = 13;
    public static final int RESOURCE_URL = 14;
    public static final int ONSUBMIT = 15;
    public static final int REFRESH_URL = 16;
  }

  /**
   * Each array starts with a tag name followed by the attribute names it applies to; an array with
   * only a name serves the tag lookup in FoundName.
   */
  private static final String[] g_tag0 = { "a", "href" };
  private static final String[] g_tag32 = { "a", "name" };
  private static final String[] g_tag1 = { "area", "href" };
  private static final String[] g_tag2 = { "applet", "codebase" };
  private static final String[] g_tag26 = { "applet", "archive", "code", "object" };
  private static final String[] g_tag33 = { "b" };
  private static final String[] g_tag3 = { "base", "href" };
  private static final String[] g_tag28 = { "embed", "codebase", "pluginspage", "src" };
  private static final String[] g_tag29 = { "embed", "archive", "cabinets", "code", "object" };
  private static final String[] g_tagForm = { "form", "action" };
  private static final String[] g_tag5 = { "frame", "src" };
  private static final String[] g_tagH1 = { "h1" };
  private static final String[] g_tagH2 = { "h2" };
  private static final String[] g_tagH3 = { "h3" };
  private static final String[] g_tagH4 = { "h4" };
  private static final String[] g_tagH5 = { "h5" };
  private static final String[] g_tagH6 = { "h6" };
  private static final String[] g_tagHead = { "head" };
  private static final String[] g_tagHtml = { "html" };
  private static final String[] g_tag6 = { "iframe", "src" };
  private static final String[] g_tag7 = { "img", "src", "longdesc", "lowsrc", "usemap" };
  private static final String[] g_tag8 = { "image", "src" };
  private static final String[] g_tag9 = { "input", "src", "usemap" };
  private static final String[] g_tag10 = { "layer", "background", "src" };
  private static final String[] g_tag11 = { "link", "href" };
  private static final String[] g_tag12 = { "meta", "content" };
  private static final String[] g_tag31 = { "meta", "http-equiv", "name" };
  private static final String[] g_tag13 = { "object", "codebase", "usemap" };
  private static final String[] g_tag27 = { "object", "archive", "classid", "data" };
  private static final String[] g_tag14 = { "param", "value" };
  private static final String[] g_tag15 = { "script", "src" };
  private static final String[] g_tag34 = { "select" };
  private static final String[] g_tagStyle = { "style" };
  private static final String[] g_tag16 = { "table", "background" };
  private static final String[] g_tag17 = { "td", "background" };
  private static final String[] g_tag30 = { "title" };
  private static final String[] g_tag18 = { "tr", "background" };
  private static final String[] g_tag19 = { "transformer", "fixurl" };
  private static final String[] g_tag19a = { "common.transformer", "fixurl" };
  private static final String[] g_tag20 = { "namespace", "token" };
  private static final String[] g_tag20a = { "common.namespace", "token" };
  private static final String[] g_tag21 = { "url", "href" };
  private static final String[] g_tag21a = { "common.url", "href" };
  private static final String[] g_tag22 = { "body", "onload", "onunload" };
  private static final String[] g_tag23 = { "frameset", "onload", "onunload" };
  private static final String[] g_tagOnReset = { "form", "onreset" };
  private static final String[] g_tagOnSubmit = { "form", "onsubmit" };
  private static final String[] g_tag25 = { "img", "onabort", "onerror", "onload" };
  /**
   * The empty first element lets these event names match on any tag.
   */
  private static final String[] g_events = { "", "onblur", "onchange", "onclick", "ondblclick", "onfocus", "onkeydown", "onkeypress", "onkeyup", "onmousedown", "onmousemove", "onmouseout", "onmouseover", "onmouseup", "onselect" };
  /**
   * Searched in order with the first match winning, so when two entries list the same tag and
   * attribute the earlier one decides; g_events comes last and applies only where no earlier entry
   * lists the attribute for that tag.
   */
  private static final MarkupTag[] g_arrTags = { new MarkupTag(g_tag0, 16, 5), new MarkupTag(g_tag32, 12, 5), new MarkupTag(g_tag1, 16, 1), new MarkupTag(g_tag2, 14, 1), new MarkupTag(g_tag3, 3, 1), new MarkupTag(g_tagForm, 2, 16), new MarkupTag(g_tag5, 2, 1), new MarkupTag(g_tag6, 2, 1), new MarkupTag(g_tag7, 14, 1), new MarkupTag(g_tag8, 14, 1), new MarkupTag(g_tag9, 14, 1), new MarkupTag(g_tag10, 2, 1), new MarkupTag(g_tag11, 2, 1), new MarkupTag(g_tag12, 4, 1), new MarkupTag(g_tag31, 13, 1), new MarkupTag(g_tag13, 14, 1), new MarkupTag(g_tag14, 5, 1), new MarkupTag(g_tag15, 14, 2), new MarkupTag(g_tag16, 14, 1), new MarkupTag(g_tag17, 14, 1), new MarkupTag(g_tag18, 14, 1), new MarkupTag(g_tag19, 8, 0), new MarkupTag(g_tag19a, 8, 0), new MarkupTag(g_tag20, 9, 0), new MarkupTag(g_tag20a, 9, 0), new MarkupTag(g_tag21, 10, 0), new MarkupTag(g_tag21a, 10, 0), new MarkupTag(g_tag22, 7, 1), new MarkupTag(g_tag23, 7, 1), new MarkupTag(g_tagOnSubmit, 15, 1), new MarkupTag(g_tagOnReset, 7, 1), new MarkupTag(g_tag25, 7, 1), new MarkupTag(g_tag26, 5, 1), new MarkupTag(g_tag27, 6, 1), new MarkupTag(g_tag28, 14, 1), new MarkupTag(g_tag29, 5, 1), new MarkupTag(g_tag30, 0, 6), new MarkupTag(g_tag33, 0, 7), new MarkupTag(g_tag34, 0, 14), new MarkupTag(g_tagH1, 0, 8), new MarkupTag(g_tagH2, 0, 9), new MarkupTag(g_tagH3, 0, 10), new MarkupTag(g_tagH4, 0, 11), new MarkupTag(g_tagH5, 0, 12), new MarkupTag(g_tagH6, 0, 13), new MarkupTag(g_tagStyle, 0, 15), new MarkupTag(g_tagHead, 0, 17), new MarkupTag(g_tagHtml, 0, 18), new MarkupTag(g_events, 7, 1) };
}
