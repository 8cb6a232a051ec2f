/*
 * Answers a search request sent by a federated portal on behalf of one of its users, and hands
 * back the results and links to open them. DoBasicSearch checks the request, matches the portal
 * and its password, and maps the remote user to a local user or falls back to guest. It then runs
 * the search as that user and keeps the response in a field. Initialize must come first, since it
 * opens the administrator session that every lookup uses. The result getters read the stored
 * response and refuse to run until a search on the same instance has succeeded. GetDocumentURL
 * builds an open-document link whose token carries an encrypted inner property bag naming the
 * portal, the user, an expiry time and the card id.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.security.IXPCrypto;
import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.security.XPCryptoType;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openfoundation.web.XPHttpUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAuthSource;
import com.lansadex.server.IPTFederatedPortal;
import com.lansadex.server.IPTFederatedSearchAgent;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSearchQuery;
import com.lansadex.server.IPTSearchRequest;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUser;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalPTSession;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.marshalers.PTException;

public class PTFederatedSearchAgent
  extends PTBase
  implements IPTFederatedSearchAgent
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTFederatedSearchAgent.class);
  
  /**
   * Administrator session set by Initialize. It serves the portal, user and authentication-source
   * lookups and is the base from which the requesting user is impersonated.
   */
  private InternalSession m_AdminInternalSession;
  /**
   * Response of the most recent successful search; every result getter reads from it.
   */
  private IPTSearchResponse m_SearchResponse;
  /**
   * Portal matched by the last DoBasicSearch. GetDocumentURL reads its identity, expiration
   * minutes and open-document key from it.
   */
  private IPTFederatedPortal m_FederatedPortal;
  /**
   * Local user id the last search ran as, either the trusted user found for the remote name or the
   * guest fallback; it is written into every document token.
   */
  private int m_lRequestingUserID;
  private boolean m_bInitialized = false;
  private boolean m_bSearchPerformed = false;
  
  /**
   * Runs a case-insensitive name query in the administrator session and opens the user whose
   * object id is in column 1 of the first row. When no row matches it returns null, and when
   * several rows match only the first is used.
   */
  private IPTUser LookupRequestingUser(String strRequestingUser)
  {
    IPTQueryResult requestingUserQuery = PTUser.CaseInsensitiveNameQuery(strRequestingUser, m_AdminInternalSession.GetSession());
    if (requestingUserQuery.RowCount() < 1) {
      return null;
    }
    int lUserID = requestingUserQuery.ItemAsInt(0, 1);
    IPTUser requestingUser = (IPTUser)m_AdminInternalSession.GetSession().GetUsers().Open(lUserID, false);
    
    return requestingUser;
  }
  
  /**
   * Finds the federated portal object whose identity equals the requested one, using a three-part
   * filter whose last element is that identity. It only succeeds on exactly one match, then takes
   * the object id from column 1 and returns the portal held in the shared FederatedPortalCache.
   * Zero or multiple matches are logged and return null, which DoBasicSearch reports as an
   * unrecognised portal.
   */
  private static IPTFederatedPortal LookupFederatedPortal(String strRequestingPortal, InternalSession internalSession)
  {
    Object[][] filter = new Object[3][1];
    filter[0][0] = new Integer(524288);
    filter[1][0] = new Integer(1);
    filter[2][0] = strRequestingPortal;
    IPTQueryResult requestingPortalQuery = internalSession.GetSession().GetFederatedPortals().Query(129, -1, (int[][])null, 0, 2, filter);
    if (requestingPortalQuery.RowCount() < 1)
    {
      logger.Info("Lansadex received a federated request from portal " + strRequestingPortal + " that does not match any federated portal objects.");
      
      return null;
    }
    // Duplicate identities reject the request instead of picking one, so the caller never checks a
    // password against an arbitrary one of several portals.
    if (requestingPortalQuery.RowCount() > 1)
    {
      logger.Error("ERROR: Federated portals are misconfigured.  More than one federated portal has the Federated Portal Identity " + strRequestingPortal + "  The Federated Portal Identity must be unique within the Lansadex portal.  Lansadex will not fulfill any federated search requests for these portals.");
      
      return null;
    }
    int lFederatedPortalID = requestingPortalQuery.ItemAsInt(0, 1);
    
    logger.Info("Lansadex received a federated request from portal '" + strRequestingPortal + "' that matched federated portal object " + lFederatedPortalID + ".");
    FederatedPortalCacheEntry cacheEntry = (FederatedPortalCacheEntry)FederatedPortalCache.CACHE_INSTANCE.FindOrCreateObjectCheckSecurityCheckLastMod(lFederatedPortalID, internalSession);
    
    return cacheEntry.GetFederatedPortal();
  }
  
  /**
   * Maps a remote user name to a local user id, or returns 0 when no mapping is allowed. Each
   * exposed authentication source is tried in order: the name is prefixed with that source's
   * prefix and a backslash, then looked up. Example: prefix "corp" and name "alice" look up
   * "corp\alice". If the portal exposes no groups, any found user is accepted. Otherwise the
   * user's flattened groups must include an exposed group, and the first source that yields an
   * accepted user wins.
   */
  private int CheckUserIsTrusted(String strRequestingUser, IPTFederatedPortal federatedPortal)
  {
    Object[] aExposedAuthSources = federatedPortal.GetExposedAuthSources();
    Object[] aExposedUserGroups = federatedPortal.GetExposedUserGroups();
    // With no exposed sources no remote user can map, so the caller either serves the guest user
    // or rejects the request.
    if ((null == aExposedAuthSources) || (0 == aExposedAuthSources.length)) {
      return 0;
    }
    boolean bCheckUserGroups = false;
    if ((null != aExposedUserGroups) && (0 < aExposedUserGroups.length)) {
      bCheckUserGroups = true;
    }
    int lUserID = -1;
    
    // Used as a set of exposed group ids, so each group row of the user is checked with one
    // lookup; the stored value 1 is never read.
    IntMapping mapExposedUserGroups = new IntMapping();
    if (bCheckUserGroups)
    {
      int lNumUserGroups = aExposedUserGroups.length;
      for (int k = 0; k < lNumUserGroups; k++)
      {
        Object oTemp = aExposedUserGroups[k];
        int lExposedUserGroupID = XPConvert.ToInteger(oTemp);
        mapExposedUserGroups.PutElementAsInt(lExposedUserGroupID, 1);
      }
    }
    int lNumAuthSources = aExposedAuthSources.length;
    for (int i = 0; i < lNumAuthSources; i++)
    {
      Object oTemp = aExposedAuthSources[i];
      int lAuthSourceID = XPConvert.ToInteger(oTemp);
      
      IPTAuthSource authSource = null;
      // A source that cannot be opened is logged and skipped, so one bad id in the portal object
      // does not stop the remaining sources from being tried.
      try
      {
        authSource = (IPTAuthSource)m_AdminInternalSession.GetSession().GetAuthSources().Open(lAuthSourceID, false);
      }
      catch (Exception e)
      {
        logger.Warn("Federated search agent encountered exposed authentication source id " + lAuthSourceID + " in a federated portal object, but this authentication source does not exist or could not be opened.  Lansadex will ignore this authentication source.");
      }
      if (null != authSource)
      {
        String strPrefix = authSource.GetPrefixString();
        String strLookupUser = strRequestingUser;
        // Because the lookup name is built as prefix, backslash, name, a slash in the supplied
        // name is refused outright, returning 0 for the whole request. This check is only reached
        // once some source has opened.
        if ((strLookupUser.indexOf("\\") >= 0) || (strLookupUser.indexOf("/") >= 0))
        {
          logger.Info("CPTFederatedSearchAgent::CheckUserIsTrusted: Received a requesting user name '" + strLookupUser + "' that contains a forward or backward slash, which is invalid.  Will deny this federated search request.");
          
          return 0;
        }
        // A null or empty prefix means the bare name is looked up.
        if ((null != strPrefix) && (strPrefix.length() > 0)) {
          strLookupUser = strPrefix + "\\" + strLookupUser;
        }
        IPTUser user = LookupRequestingUser(strLookupUser);
        if ((null != user) && (!bCheckUserGroups))
        {
          IPTServerContext sc = user;
          lUserID = sc.GetObjectID();
        }
        else if ((null != user) && (bCheckUserGroups))
        {
          IPTQueryResult qrGroups = user.QueryFlattenedGroups();
          // Stops at the first of the user's groups that is in the exposed set.
          for (int j = 0; j < qrGroups.RowCount(); j++) {
            if (mapExposedUserGroups.ContainsKey(qrGroups.ItemAsInt(j, 1)))
            {
              IPTServerContext sc = user;
              lUserID = sc.GetObjectID();
              break;
            }
          }
        }
      }
      // Leaving the loop as soon as a user id is found gives earlier sources in the exposed list
      // priority over later ones.
      if (lUserID > 0) {
        break;
      }
    }
    if (lUserID > 0)
    {
      logger.Info("Lansadex will grant federated search access to user '" + strRequestingUser + "' from portal '" + federatedPortal.GetFederatedPortalIdentity() + "' as user " + lUserID + ".");
      
      return lUserID;
    }
    return 0;
  }
  
  /**
   * Encrypts with the library's AES-128 implementation, passing the password straight through, so
   * the result must be decrypted the same way with the same password.
   */
  private String EncryptToken(String strPlainText, String strPassword)
  {
    IXPCrypto crypto = XPCrypto.GetInstance(XPCryptoType.AES_128);
    
    return crypto.Encrypt(strPlainText, strPassword);
  }
  
  private void CheckInitialized()
  {
    if (!m_bInitialized) {
      ThrowException("The federated search agent has not been initialized.  Please call 'Initialize()' before calling this method.", -2147205117);
    }
  }
  
  private void CheckSearchPerformed()
  {
    if (!m_bSearchPerformed) {
      ThrowException("Please call 'DoBasicSearch()' before calling this method.", -2147205117);
    }
  }
  
  /**
   * Opens an administrator session by impersonating user 1 from the caller's session, which must
   * be an IInternalPTSession or the cast fails. Any failure is logged and rethrown as an
   * XPException that describes the call.
   */
  public void Initialize(IPTSession pSession)
  {
    try
    {
      m_bInitialized = true;
      
      // work with an administrator session (user 1) for lookups
      IPTSession adminSession = ((IInternalPTSession)pSession).GetInternalSession().ImpersonateUser(1);
      
      m_AdminInternalSession = ((IInternalPTSession)adminSession).GetInternalSession();
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTFederatedSearchAgent.Initialize", "pSession", pSession });
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
  
  /**
   * Validates in a fixed order: initialised, error-message holder type, non-blank portal, user and
   * search string, known portal, matching password, then trusted user or permitted guest. Each
   * failure appends its reason to the caller's XPStringBuilder and throws with its own code, so
   * the reason stays readable after the outer catch wraps the exception. On success the search
   * runs as the resolved user and true is returned.
   */
  public boolean DoBasicSearch(String strRequestingPortal, String strRequestingPortalPassword, String strRequestingUser, String strSearchString, int lNumToSkip, int lMaxToReturn, Object errorMessage)
  {
    try
    {
      CheckInitialized();
      if (!(errorMessage instanceof XPStringBuilder)) {
        ThrowException("last argument to IPTFederatedSearchAgent.DoBasicSearch should be an instance of XPStringBuilder", -2147024809);
      }
      XPStringBuilder sbErrorMessage = (XPStringBuilder)errorMessage;
      if (0 == strRequestingPortal.length())
      {
        sbErrorMessage.Append("Received a blank requesting portal name.");
        
        throw ThrowException(sbErrorMessage.ToString(), -2147199488);
      }
      if (0 == strRequestingUser.length())
      {
        sbErrorMessage.Append("Received a blank requesting user name.");
        throw ThrowException(sbErrorMessage.ToString(), -2147199487);
      }
      if (0 == strSearchString.length())
      {
        sbErrorMessage.Append("Received a blank search string.");
        throw ThrowException(sbErrorMessage.ToString(), -2147199486);
      }
      m_FederatedPortal = LookupFederatedPortal(strRequestingPortal, m_AdminInternalSession);
      if (null == m_FederatedPortal)
      {
        sbErrorMessage.Append("The requesting portal was not recognized: ");
        sbErrorMessage.Append(strRequestingPortal);
        
        throw ThrowException(sbErrorMessage.ToString(), -2147199485);
      }
      // Both passwords are trimmed before the case-sensitive comparison, so leading or trailing
      // whitespace on either side does not cause a rejection.
      String strReceivedPassword = strRequestingPortalPassword.trim();
      String strCorrectPassword = m_FederatedPortal.GetPortalAuthPassword().trim();
      if (!strCorrectPassword.equals(strReceivedPassword))
      {
        sbErrorMessage.Append("Invalid portal authentication password.");
        
        throw ThrowException(sbErrorMessage.ToString(), -2147199483);
      }
      m_lRequestingUserID = CheckUserIsTrusted(strRequestingUser, m_FederatedPortal);
      // Zero from CheckUserIsTrusted means no exposed source produced an accepted user.
      if (0 == m_lRequestingUserID)
      {
        if (!m_FederatedPortal.GetAllowGuestAccess())
        {
          sbErrorMessage.Append("The requesting user was not recognized: ");
          sbErrorMessage.Append(strRequestingUser);
          throw ThrowException(sbErrorMessage.ToString(), -2147199484);
        }
        logger.Info("Lansadex will serve the federated search request from portal '" + strRequestingPortal + "' as the guest user.");
        
        // fall back to the guest user (user 2)
        m_lRequestingUserID = 2;
      }
      // The search runs in a session impersonating the resolved user, so it runs as that user and
      // not as the administrator.
      IPTSession impersonatingSession = m_AdminInternalSession.ImpersonateUser(m_lRequestingUserID);
      
      // Clearing the flag before searching means a failed search leaves the getters refusing to
      // run instead of serving the previous response.
      m_bSearchPerformed = false;
      try
      {
        logger.Info("Creating IPTSearchRequest");
        IPTSearchRequest searchRequest = impersonatingSession.GetSearchRequest();
        searchRequest.SetSettings(34, "federated");
        searchRequest.SetSettings(17, new int[] { 18 });
        searchRequest.SetSettings(15, 1);
        // The caller's skip count and maximum to return are passed straight into the request as
        // its paging settings.
        searchRequest.SetSettings(10, lNumToSkip);
        searchRequest.SetSettings(11, lMaxToReturn);
        searchRequest.SetSettings(30, Boolean.TRUE);
        
        logger.Info("Creating query for " + strSearchString);
        IPTSearchQuery searchQuery = searchRequest.CreateBasicQuery(strSearchString, "");
        m_SearchResponse = searchRequest.Search(searchQuery);
        
        logger.Info("Query executed successfully");
        m_bSearchPerformed = true;
        
        return true;
      }
      catch (PTException e)
      {
        logger.Warn("Error creating and executing search request : " + e.GetMessage());
        ThrowException("PTFederatedSearchAgent::DoBasicSearch.  Unable to execute the search request", -2147204312);
      }
      catch (Exception e)
      {
        logger.Warn("Error creating and executing search request : " + e.getMessage());
        ThrowException("PTFederatedSearchAgent::DoBasicSearch.  Unable to execute the search request", -2147204312);
      }
      return false;
    }
    catch (Exception exc)
    {
      // Outer wrapper for every failure, including those thrown above. It describes the call with
      // its arguments, and the portal password is left out of that description.
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTFederatedSearchAgent.DoBasicSearch", "strRequestingPortal", strRequestingPortal, "strRequestingUser", strRequestingUser, "strSearchString", strSearchString, "lNumToSkip", new Integer(lNumToSkip), "lMaxToReturn", new Integer(lMaxToReturn), "errorMessage", errorMessage });
      
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
  
  /**
   * Total match count reported by the stored response; it is 0 when the response is null and
   * refused before a successful search.
   */
  public int GetTotalMatches()
  {
    try
    {
      CheckSearchPerformed();
      if (null == m_SearchResponse) {
        return 0;
      }
      return m_SearchResponse.GetTotalMatches();
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTFederatedSearchAgent.GetTotalMatches" });
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
  
  /**
   * Number of rows actually returned in this page, as opposed to the total count of matches.
   */
  public int GetMatchesReturned()
  {
    try
    {
      CheckSearchPerformed();
      if (null == m_SearchResponse) {
        return 0;
      }
      return m_SearchResponse.GetResultsReturned();
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTFederatedSearchAgent.GetMatchesReturned" });
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
  
  /**
   * Goes through GetFieldsAsObject, so its checks and its handling of property 2 apply here too;
   * Global then converts the value to an int.
   */
  public int GetFieldsAsInt(int lRowIndex, int lPropID)
  {
    try
    {
      Object oTemp = GetFieldsAsObject(lRowIndex, lPropID);
      
      return Global.GetAPIMethodValueAsInt(oTemp);
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTFederatedSearchAgent.GetFieldsAsInt", "lRowIndex", new Integer(lRowIndex), "lPropID", new Integer(lPropID) });
      
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
  
  public String GetFieldsAsString(int lRowIndex, int lPropID)
  {
    try
    {
      Object oTemp = GetFieldsAsObject(lRowIndex, lPropID);
      
      return Global.GetAPIMethodValueAsString(oTemp);
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTFederatedSearchAgent.GetFieldsAsString", "lRowIndex", new Integer(lRowIndex), "lPropID", new Integer(lPropID) });
      
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
  
  public double GetFieldsAsDouble(int lRowIndex, int lPropID)
  {
    try
    {
      Object oTemp = GetFieldsAsObject(lRowIndex, lPropID);
      
      return Global.GetAPIMethodValueAsDouble(oTemp);
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTFederatedSearchAgent.GetFieldsAsDouble", "lRowIndex", new Integer(lRowIndex), "lPropID", new Integer(lPropID) });
      
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
  
  public XPDateTime GetFieldsAsXPDateTime(int lRowIndex, int lPropID)
  {
    try
    {
      Object oTemp = GetFieldsAsObject(lRowIndex, lPropID);
      
      return Global.GetAPIMethodValueAsXPDateTime(oTemp);
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTFederatedSearchAgent.GetFieldsAsXPDateTime", "lRowIndex", new Integer(lRowIndex), "lPropID", new Integer(lPropID) });
      
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
  
  /**
   * Returns one field of one result row from the stored response. Property 2 is routed to the
   * keyword-in-context fields and every other property is read from the plain fields. It returns
   * null when there is no response.
   */
  public Object GetFieldsAsObject(int lRowIndex, int lPropID)
  {
    try
    {
      CheckSearchPerformed();
      if (null == m_SearchResponse) {
        return null;
      }
      // property 2 is served from the keyword-in-context fields
      if (2 == lPropID) {
        return m_SearchResponse.GetKWICFieldsAsObject(lRowIndex, lPropID);
      }
      return m_SearchResponse.GetFieldsAsObject(lRowIndex, lPropID);
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTFederatedSearchAgent.GetFieldsAsObject", "lRowIndex", new Integer(lRowIndex), "lPropID", new Integer(lPropID) });
      
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
  
  /**
   * Builds an image address as the caller's base, then "sml", then the row's field 7, then ".gif".
   * Example: base "img/" and field "ab12" give "img/smlab12.gif". The base is joined without a
   * separator, an empty field gives "", and a null response gives null.
   */
  public String GetCardImageURL(int lRowIndex, String strImageServerURL)
  {
    try
    {
      String strImageURL = null;
      CheckSearchPerformed();
      if (null != m_SearchResponse)
      {
        String strCardImageUUID = m_SearchResponse.GetFieldsAsString(lRowIndex, 7);
        String strWebServerImagesURL = strImageServerURL;
        if (strCardImageUUID.length() > 0) {
          strImageURL = strWebServerImagesURL + "sml" + strCardImageUUID + ".gif";
        } else {
          strImageURL = "";
        }
      }
      return strImageURL;
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTFederatedSearchAgent.GetCardImageURL", "lRowIndex", new Integer(lRowIndex), "strImageServerURL", strImageServerURL });
      
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
  
  /**
   * Builds the open-document link for one result row. An outer bag holds a format marker, the
   * portal identity and an encrypted inner bag. The inner bag holds the portal identity, the user
   * id the search ran as, an expiry time and the row's card id. The outer bag's XML is URL-encoded
   * and appended to server parameter 4 followed by "?Token=".
   */
  public String GetDocumentURL(int lRowIndex)
  {
    try
    {
      CheckInitialized();
      CheckSearchPerformed();
      if (null == m_SearchResponse) {
        return null;
      }
      String strWebserverURL = (String)m_AdminInternalSession.GetServerConfigParameter(4);
      
      String strFederatedOpenDocumentURL = strWebserverURL + "?Token=";
      
      IXPPropertyBag bag = PortalObjectsFactory.CreatePropertyBag();
      bag.Write("PTC_PBAGFORMAT", 8002);
      bag.Write("PTC_FEDSEARCH_REQUESTINGPORTAL", m_FederatedPortal.GetFederatedPortalIdentity());
      IXPPropertyBag innerBag = PortalObjectsFactory.CreatePropertyBag();
      innerBag.Write("PTC_FEDSEARCH_INNERBAG_REQUESTINGPORTAL", m_FederatedPortal
        .GetFederatedPortalIdentity());
      innerBag.Write("PTC_FEDSEARCH_REQUESTINGUSER", m_lRequestingUserID);
      
      int expirationMinutes = m_FederatedPortal.GetExpirationMinutes();
      long MILLISEC_PER_MINUTE = 60000L;
      // Expiry is the current time plus the portal's expiration minutes in milliseconds. Example:
      // 30 minutes adds 30 × 60000 = 1,800,000 ms.
      XPDateTime dExpiresTime = new XPDateTime(XPSystem.GetCurrentTimeMilliSec() + 60000L * expirationMinutes);
      
      innerBag.Write("PTC_FEDSEARCH_EXPIRES", dExpiresTime);
      // Card id comes from field 51 of the requested row in the stored response.
      innerBag.Write("PTC_FEDSEARCH_CARDID", m_SearchResponse.GetFieldsAsString(lRowIndex, 51));
      String strUnencryptedInnerBag = innerBag.SaveToXML(0);
      String strPassword = m_FederatedPortal.GetOpenDocKey();
      // The inner bag is encrypted with the portal's open-document key, so the user id and expiry
      // travel as ciphertext rather than as plain XML.
      String strEncryptedInnerBag = EncryptToken(strUnencryptedInnerBag, strPassword);
      
      bag.Write("PTC_FEDSEARCH_INNERBAG", strEncryptedInnerBag);
      String strToken = bag.SaveToXML(0);
      // URL encoding is needed because the XML token is carried as a query-string value.
      strToken = XPHttpUtility.UrlEncode(strToken, "utf-8");
      String strFullOpenDocumentURL = strFederatedOpenDocumentURL + strToken;
      return strFullOpenDocumentURL;
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTFederatedSearchAgent.GetDocumentURL", "lRowIndex", new Integer(lRowIndex) });
      
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
}
