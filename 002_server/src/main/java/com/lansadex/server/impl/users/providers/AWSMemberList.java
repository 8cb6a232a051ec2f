/*
 * Wraps an array of SecureObject XML strings returned by the remote service and exposes each
 * entry's unique, auth and login names and a group flag by index. Every accessor first calls Init,
 * which parses an entry only when its index differs from the last one parsed, so the name fields
 * and group flag hold the results for one position at a time. The list type set at construction
 * decides the group flag: group lists report every entry as a group, user lists report none, and
 * member lists decide per entry. The cached fields are shared by all accessors and carry no
 * synchronization.
 */
package com.lansadex.server.impl.users.providers;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.xml.dom.XPBuilder;
import com.lansadex.openfoundation.xml.dom.XPDocument;
import com.lansadex.openfoundation.xml.dom.XPElement;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;

public class AWSMemberList
  implements IMemberList
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, AWSMemberList.class);
  /**
   * Raw XML strings, one per entry; never null after construction because a null input becomes an
   * empty array, giving a count of 0.
   */
  private final String[] m_aNames;
  private final AWSMemberList.ListType m_type;
  /**
   * -1 means nothing has been parsed yet, so the first Init call for any valid index parses.
   */
  private int m_nCurrent = -1;
  private String m_sUniqueName;
  private String m_sAuthName;
  private String m_sLoginName;
  /**
   * For USER and GROUP lists this stays as set in the constructor; only MEMBER lists rewrite it
   * per entry in Init.
   */
  private boolean m_bIsGroup;
  private static final String SECUREOBJECTTAG = "SecureObject";
  private static final String NAMEATTR = "Name";
  private static final String AUTHNAMEATTR = "AuthName";
  private static final String UNIQUENAMEATTR = "UniqueName";
  private static final String GROUPUNIQUENAMEATTR = "GroupUniqueName";

  public AWSMemberList(String[] aNames, AWSMemberList.ListType type)
  {
    if (aNames == null)
      this.m_aNames = new String[0];
    else
      this.m_aNames = aNames;
    this.m_type = type;
    // GROUP lists report true for every index; USER and MEMBER lists start at false.
    this.m_bIsGroup = (this.m_type == AWSMemberList.ListType.GROUP);
  }

  public int GetCount()
  {
    return this.m_aNames.length;
  }

  public boolean HasMore()
  {
    // True whenever the list has any entry, independent of which positions have already been read.
    return this.m_aNames.length > 0;
  }

  public boolean IsGroup(int nIndex)
  {
    Init(nIndex);
    return this.m_bIsGroup;
  }

  public String GetUniqueName(int nIndex)
  {
    Init(nIndex);
    return this.m_sUniqueName;
  }

  public String GetAuthName(int nIndex)
  {
    Init(nIndex);
    return this.m_sAuthName;
  }

  public String GetLoginName(int nIndex)
  {
    Init(nIndex);
    return this.m_sLoginName;
  }

  // Parses the SecureObject XML of the member at the given position, caching the last parsed position.
  private void Init(int nIndex)
  {
    // Repeat reads of one position reuse the cached fields, so GetUniqueName(2) followed by
    // GetAuthName(2) parses entry 2 once.
    if (nIndex == this.m_nCurrent)
      return;
    // An index equal to or past the count throws; with 3 names, index 3 fails.
    if (nIndex >= this.m_aNames.length)
      throw new XPException("AWSMemberList: no member at position " + nIndex + "; list only contains " + this.m_aNames.length + " elements.");
    // All three names are cleared before parsing so a rejected entry yields null instead of the
    // previous entry's values.
    this.m_sLoginName = null;
    this.m_sUniqueName = (this.m_sLoginName = null);
    this.m_sAuthName = this.m_sUniqueName;
    XPDocument xpDoc = XPBuilder.LoadDocumentFromString(this.m_aNames[nIndex]);
    XPElement xpRoot = xpDoc.GetDocumentElement();
    if ((xpRoot == null) || (!"SecureObject".equals(xpRoot.GetTagName())))
    {
      // Logged rather than thrown: the accessor then returns null and m_nCurrent is left
      // unchanged, so the next call for this index parses again.
      logger.Error("AWSMemberList: member " + nIndex + "has an invalid root element. Raw XML: " + this.m_aNames[nIndex]);
      return;
    }
    // The position is cached only after the root element passes the SecureObject check.
    this.m_nCurrent = nIndex;
    String sName;
    if (this.m_type == AWSMemberList.ListType.MEMBER)
    {
      // A member carrying a group unique name is itself a group.
      this.m_bIsGroup = false;
      sName = xpRoot.GetAttribute("GroupUniqueName");
      if ((sName != null) && (sName.length() > 0))
      {
        // A group member gets only its unique name; its auth and login names stay null.
        this.m_sUniqueName = sName;
        this.m_bIsGroup = true;
        return;
      }
    }
    // Users, groups, and members without a non-empty GroupUniqueName read all three attributes.
    this.m_sUniqueName = xpRoot.GetAttribute("UniqueName");
    this.m_sAuthName = xpRoot.GetAttribute("AuthName");
    this.m_sLoginName = xpRoot.GetAttribute("Name");
  }

  /**
   * Constants compared by identity; the private constructor limits the type to these three
   * instances.
   */
  public static final class ListType extends Object
  {
    public static final AWSMemberList.ListType USER = new AWSMemberList.ListType();
    public static final AWSMemberList.ListType GROUP = new AWSMemberList.ListType();
    public static final AWSMemberList.ListType MEMBER = new AWSMemberList.ListType();

    private ListType()
    {
    }
  }
}
