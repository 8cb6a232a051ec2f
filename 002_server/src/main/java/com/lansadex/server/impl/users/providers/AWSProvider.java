/*
 * Authentication and synchronization provider that talks to a remote service over SOAP through the
 * portal web service. Initialize must run first: it stores the web service, picks the SOAP
 * encoding, resolves the auth and sync URLs, forces PTC_FLATTEN_GROUPS to 0, opens one HTTP
 * session and copies the auth settings into name/value pairs. Authenticate posts the user's
 * credentials plus those pairs to the auth URL and interprets the returned string through
 * CheckRAPFaultCode. GetUsers, GetGroups and GetMembers each trigger the remote Initialize on
 * their first call, tracked by separate flags, then fetch XML string arrays wrapped in
 * AWSMemberList; Shutdown calls the remote Shutdown and clears all three flags.
 */
package com.lansadex.server.impl.users.providers;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.soap.ISOAPEnvelope;
import com.lansadex.server.impl.soap.SOAPEnvelope;
import com.lansadex.server.impl.webservice.PTWebService;
import com.lansadex.server.impl.webservice.WebServiceConstants;
import com.lansadex.server.marshalers.PTException;

public class AWSProvider extends PTBase
  implements IAuthProvider, ISyncProvider
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.AuthProvider, AWSProvider.class);
  /**
   * One HTTP session created in Initialize and reused for every authentication and synchronization
   * call.
   */
  private IOKHttpSession m_pHttpSession;
  /**
   * Set in Initialize; every other remote call dereferences it, so those methods need Initialize
   * to have run.
   */
  private PTWebService m_pWebService;
  /**
   * 3 when the provider setting PTC_HTTPSOAP_ENCODED reads 0, otherwise 0; passed to SetRPCEncoded
   * on every envelope.
   */
  private int m_nEncoding;
  /**
   * Rows of [name, value] copied from the auth property bag, sent as NameValuePairs to both remote
   * Authenticate and remote Initialize.
   */
  private String[][] m_aSettings;
  /**
   * Each sync flag records that the remote Initialize was run for that fetch kind; Shutdown needs
   * at least one set and resets all three.
   */
  private boolean m_bSyncUsersInit = false;
  private boolean m_bSyncGroupsInit = false;
  private boolean m_bSyncMembersInit = false;
  /**
   * Empty string when the sync URL setting could not be resolved.
   */
  private String m_sSyncURL;
  /**
   * Empty string when the auth URL setting could not be resolved.
   */
  private String m_sAuthURL;
  private static final String AWS_FLATTEN = "PTC_FLATTEN_GROUPS";
  private static final String RAP_NAMESPACE = "urn:lansadex-com:AWService";
  private static final String XUI_NAMESPACE_SCHEMA = "http://www.lansadex.com/xmlschemas/xui/";
  private static final String RAP_ACTION_PREFIX = "urn:lansadex-com:";
  private static final String RAP_ACTION_AUTHENTICATE = "urn:lansadex-com:AWService.Authenticate";
  private static final String RAP_ACTION_GETGROUPS = "urn:lansadex-com:AWService.GetGroups";
  private static final String RAP_ACTION_GETMEMBERS = "urn:lansadex-com:AWService.GetMembers";
  private static final String RAP_ACTION_GETUSERS = "urn:lansadex-com:AWService.GetUsers";
  private static final String RAP_ACTION_INITIALIZE = "urn:lansadex-com:AWService.Initialize";
  private static final String RAP_ACTION_SHUTDOWN = "urn:lansadex-com:AWService.Shutdown";
  private static final String RAP_METHOD_AUTHENTICATE = "Authenticate";
  private static final String RAP_METHOD_GETGROUPS = "GetGroups";
  private static final String RAP_METHOD_GETMEMBERS = "GetMembers";
  private static final String RAP_METHOD_GETUSERS = "GetUsers";
  private static final String RAP_METHOD_INITIALIZE = "Initialize";
  private static final String RAP_METHOD_SHUTDOWN = "Shutdown";
  private static final String RAP_METHODARG_GROUPID = "GroupID";
  private static final String RAP_METHODARG_USERNAME = "Username";
  private static final String RAP_METHODARG_PASSWORD = "Password";
  private static final String RAP_METHODARG_NAMEVALUEPAIRS = "NameValuePairs";
  private static final String RAP_METHODVAL_RETURN = "return";
  private static final String OPEN_FAULT_TAG = "<Fault>";
  private static final String CLOSE_FAULT_TAG = "</Fault>";
  /**
   * Remote fault codes handled in CheckRAPFaultCode, whose switch uses the same numbers as
   * literals.
   */
  private static final int IRAP_NO_ERROR = 0;
  private static final int IRAP_ERROR_INVALID_CONFIGURATION = -101;
  private static final int IRAP_ERROR_INVALID_USERNAME_PASSWORD = -102;
  private static final int IRAP_ERROR_PASSWORD_EXPIRED = -103;
  private static final int IRAP_ERROR_PASSWORD_MUST_CHANGE = -104;
  private static final int IRAP_ERROR_REMOTE_SERVER_UNREACHABLE = -106;
  private static final int IRAP_ERROR_REMOTE_SERVER_UNAVAILABLE = -107;
  private static final int IRAP_ERROR_ACCOUNT_LOCKED = -108;
  private static final int IRAP_ERROR_ACCOUNT_EXPIRED = -109;

  public void Initialize(IXPPropertyBag pbagAuth, IPTWebService pWebService)
  {
    try
    {
      if (pWebService == null) {
        ThrowException("AWSProvider.Initialize() - A null or invalid web service was passed to Initialize().", -2147024809);
      }
      // Both casts need the concrete PTWebService type; any other implementation raises
      // ClassCastException, which the catch below wraps.
      this.m_pWebService = ((PTWebService)pWebService);
      int nWebServiceID = ((IPTServerContext)this.m_pWebService).GetObjectID();
      IXPPropertyBag pbagWS = pWebService.GetProviderInfo();
      // A value of 0 selects encoding 3; any other value selects 0.
      if (0 == pbagWS.ReadAsInt("PTC_HTTPSOAP_ENCODED"))
        this.m_nEncoding = 3;
      else {
        this.m_nEncoding = 0;
      }
      try
      {
        // A missing auth URL is not fatal: a warning is logged and Initialize continues with an
        // empty URL.
        this.m_sAuthURL = this.m_pWebService.GetAbsoluteURL("PTC_HTTPAWS_AUTHURL");
      }
      catch (PTException pteAuth) {
        logger.Warn("AWSProvider.Initialize() - no authentication URL provided for this Authentication Web Service.");
        this.m_sAuthURL = "";
      }
      try
      {
        // Same treatment for the sync URL, so a source can initialize with only one of the two
        // URLs configured.
        this.m_sSyncURL = this.m_pWebService.GetAbsoluteURL("PTC_HTTPAWS_SYNCURL");
      }
      catch (PTException pteSync) {
        logger.Warn("AWSProvider.Initialize() - no synchornization URL provided for Authentication Web Service, id={0}", Integer.valueOf(nWebServiceID));
        this.m_sSyncURL = "";
      }
      // Writes into the caller's bag before it is copied, so the pairs sent to the remote service
      // carry PTC_FLATTEN_GROUPS as 0.
      paramPbagWriteFlatten(pbagAuth);

      this.m_pHttpSession = InternalSession.GetHttpService().CreateHttpSession();
      // Copy the auth source settings into name/value pairs sent to the remote service.
      this.m_aSettings = new String[pbagAuth.GetCount()][2];
      int nIndex = 0;
      IXPEnumerator it = pbagAuth.GetEnumerator();
      while (it.MoveNext()) {
        String sName = (String)it.GetCurrent();
        // Values of any type are turned into strings through XPConvert.ToString, since the pairs
        // are sent as strings.
        String sValue = XPConvert.ToString(pbagAuth.ReadAsObject(sName));
        this.m_aSettings[nIndex][0] = sName;
        this.m_aSettings[nIndex][1] = sValue;
        nIndex++;
      }
    } catch (Exception exc) {
      // The error text names the method and its arguments; it is logged as a warning and rethrown
      // through XPException.GetInstance with the original exception.
      String sError = Global.DescribeFuncForError(exc, new Object[] { "AWSProvider.Initialize", "pbagAuth", pbagAuth, "pWebService", pWebService });
      logger.Warn(exc, sError);
      throw XPException.GetInstance(sError, exc);
    }
  }

  private static void paramPbagWriteFlatten(IXPPropertyBag pbagAuth)
  {
    pbagAuth.Write("PTC_FLATTEN_GROUPS", 0);
  }

  public boolean Authenticate(IOKDBRow userRow, String sPassword, Object oSecurityToken, IPTUserInfo ptUserInfo, InternalSession ptIS)
  {
    try
    {
      String sAuthResponse = null;
      // The remote call gets the auth user name from the row; the object and auth source IDs are
      // used only in log and error messages.
      String sAuthName = userRow.GetString("AuthUserName");
      int nUserID = userRow.GetInt("ObjectID");
      int nAuthsourceID = userRow.GetInt("AuthSourceID");
      // Read on each call; a positive value uses the timed Invoke overload, while zero or negative
      // uses the overload without a timeout.
      int nAuthProviderSoapTimeout = this.m_pWebService.GetProviderInfo().ReadAsInt("PTC_HTTPAWS_AUTH_TIMEOUT");
      try {
        ISOAPEnvelope pEnvelope = new SOAPEnvelope();
        pEnvelope.SetRPCEncoded(this.m_nEncoding);
        pEnvelope.Clear();
        pEnvelope.SetNamespace("urn:lansadex-com:AWService");
        pEnvelope.SetMethod("Authenticate");
        pEnvelope.WriteStringParameter("Username", sAuthName);
        pEnvelope.WriteStringParameter("Password", sPassword);
        // The settings captured in Initialize travel with every authentication request.
        pEnvelope.WriteArrayOfStruct("NameValuePairs", "NamedValue", "http://www.lansadex.com/xmlschemas/xui/", WebServiceConstants.PT_SOAP_STRUCT_NAMEDVALUE, this.m_aSettings);
        if (nAuthProviderSoapTimeout > 0)
          this.m_pWebService.Invoke(pEnvelope, this.m_sAuthURL, "urn:lansadex-com:AWService.Authenticate", this.m_pHttpSession, nAuthProviderSoapTimeout);
        else
          this.m_pWebService.Invoke(pEnvelope, this.m_sAuthURL, "urn:lansadex-com:AWService.Authenticate", this.m_pHttpSession);
        sAuthResponse = pEnvelope.ReadStringParameter("return");
      } catch (XPException xpe) {
        // Only a PTException carrying this one code is rethrown; any other XPException, including
        // other PTException codes, is logged as bad credentials and yields false.
        if ((xpe instanceof PTException)) {
          PTException pte = (PTException)xpe;
          // Network errors are rethrown rather than treated as a failed login.
          if (pte.GetErrorCode() == -2147201112) {
            String strMsg = Global.ReplaceTokens("AWSProvider::Authenticate() - there was a network error trying to contact the remote AWS while authenticating user with id '{0}' for Auth Source with id '{1}'", nUserID, nAuthsourceID);

            logger.Error(pte, strMsg);
            throw pte;
          }
        }
        String strMsg = Global.ReplaceTokens("AWSProvider::Authenticate() - user with id '{0}' from Auth Source '{1}' cannot be authenticated.  The username or password supplied was incorrect.", nUserID, nAuthsourceID);

        logger.Error(xpe, strMsg);
        return false;
      }

      // An empty response means the user was authenticated.
      if ((sAuthResponse == null) || (sAuthResponse.trim().length() == 0))
      {
        return true;
      }

      // A non-empty response yields true, false, or an exception from CheckRAPFaultCode.
      boolean bUserAuthenticated = CheckRAPFaultCode(sAuthResponse, nUserID, sAuthName);

      return bUserAuthenticated;
    } catch (Exception exc) {
      // This also catches the network PTException rethrown above, so callers receive it wrapped
      // with this method's description.
      String sError = Global.DescribeFuncForError(exc, new Object[] { "AWSProvider.Authenticate", "userRow", userRow, "oSecurityToken", oSecurityToken, "ptUserInfo", ptUserInfo, "ptIS", ptIS });
      logger.Warn(exc, sError);
      throw XPException.GetInstance(sError, exc);
    }
  }

  /**
   * Finds the text between the first <Fault> and the next </Fault> by plain string search, not XML
   * parsing; returns true when there is no fault or a zero code, false only for invalid
   * credentials, and throws for every other code.
   */
  private boolean CheckRAPFaultCode(String sResponse, int nUserID, String sAuthName)
  {
    int nFaultCode = 0;
    String sFaultCode = null;
    logger.Debug("CheckRAPFaultCode() - parsing Authentication response:\n {0}", sResponse);

    int nFaultStringStart = XPStringUtility.IndexOf(sResponse, "<Fault>");
    if (nFaultStringStart < 0)
    {
      // A response with no <Fault> tag, such as "<ok/>", counts as success.
      return true;
    }

    // The closing tag is searched for only after the opening tag, so a stray earlier </Fault> is
    // ignored.
    int nFaultStringEnd = XPStringUtility.IndexOf(sResponse, "</Fault>", nFaultStringStart + "<Fault>".length());
    if (nFaultStringEnd < 0) {
      String strNonParseableErrorMsg = Global.ReplaceTokens("User ID: {0} with Auth Name: {1} cannot be authenticated.  An invalid or corrupt response was returned:\n {2}", nUserID, sAuthName, sResponse);

      // An opening tag without a closing one cannot be parsed, so the raw response goes into the
      // error message.
      throw PTBase.ThrowExceptionStatic(strNonParseableErrorMsg, -2147467259);
    }

    // For "<Fault> -102 </Fault>" this yields " -102 ", trimmed next to "-102".
    sFaultCode = XPStringUtility.Substring(sResponse, nFaultStringStart + "<Fault>".length(), nFaultStringEnd);

    sFaultCode = sFaultCode.trim();

    // An empty Fault element, "<Fault></Fault>", counts as success.
    if ((sFaultCode == null) || (sFaultCode.length() == 0))
    {
      return true;
    }

    try
    {
      // Non-integer text such as "abc" throws with the offending fault code in the message.
      nFaultCode = XPConvert.ToInteger(sFaultCode);
    } catch (XPException e) {
      String strBadFaultCodeErrorMsg = Global.ReplaceTokens("User ID: {0} with Auth Name: {1} cannot be authenticated.  A non-integer, non-empty fault code was returned:\n {2}", nUserID, sAuthName, sFaultCode);

      throw PTBase.ThrowExceptionStatic(strBadFaultCodeErrorMsg, -2147467259);
    }

    String strErrorMsg = "";
    // The default branch keeps this code, so an unlisted fault such as -105 throws with it.
    int nPTErrorCode = -2147467259;

    // Map the remote fault code to a portal error code.
    switch (nFaultCode) {
    case 0:
      return true;
    case -101:
      strErrorMsg = Global.ReplaceTokens("User ID: {0} with Auth Name: {1} cannot be authenticated.  There was a configuration error when trying to authenticate the user.", nUserID, sAuthName);

      nPTErrorCode = -2147199469;
      break;
    // Invalid credentials are the only fault returned as false rather than thrown, matching how
    // Authenticate treats other failed calls.
    case -102:
      strErrorMsg = Global.ReplaceTokens("User ID: {0} with Auth Name: {1} cannot be authenticated.  The username or password supplied was incorrect.", nUserID, sAuthName);

      logger.Warn(strErrorMsg);
      return false;
    case -103:
      strErrorMsg = Global.ReplaceTokens("User ID: {0} with Auth Name: {1} cannot be authenticated.  The user's password has expired and needs to be changed in the user repository.", nUserID, sAuthName);

      nPTErrorCode = -2147199471;
      break;
    case -104:
      strErrorMsg = Global.ReplaceTokens("User ID: {0} with Auth Name: {1} cannot be authenticated.  The user's password has to be changed before they can login in the user repository.", nUserID, sAuthName);

      nPTErrorCode = -2147199474;
      break;
    case -106:
      strErrorMsg = Global.ReplaceTokens("User ID: {0} with Auth Name: {1} cannot be authenticated.  The user repository was unreachable, please ensure the server is online.", nUserID, sAuthName);

      nPTErrorCode = -2147199468;
      break;
    case -107:
      strErrorMsg = Global.ReplaceTokens("User ID: {0} with Auth Name: {1} cannot be authenticated.  The user repository was unavailable, please ensure the server is accepting connections.", nUserID, sAuthName);

      nPTErrorCode = -2147199467;
      break;
    case -108:
      strErrorMsg = Global.ReplaceTokens("User ID: {0} with Auth Name: {1} cannot be authenticated.  The user's account is locked in the user repository.", nUserID, sAuthName);

      nPTErrorCode = -2147199472;
      break;
    case -109:
      strErrorMsg = Global.ReplaceTokens("User ID: {0} with Auth Name: {1} cannot be authenticated.  The user's account is expired in the user repository.", nUserID, sAuthName);

      nPTErrorCode = -2147199473;
      break;
    default:
      strErrorMsg = Global.ReplaceTokens("User ID: {0} with Auth Name: {1} cannot be authenticated.  There was a general error in the user repository.", nUserID, sAuthName);
    }

    // Every case that breaks out of the switch ends here and throws with its mapped code.
    logger.Warn(strErrorMsg);
    throw PTBase.ThrowExceptionStatic(strErrorMsg, nPTErrorCode);
  }

  public void ChangePassword(int nUserID, String sOldPassword, String sNewPassword, InternalSession session)
  {
    try
    {
      // Always fails; the exception is caught just below and rethrown wrapped through
      // XPException.GetInstance.
      throw ThrowException("AWSProvider does not support changing passwords.", -2147467263);
    } catch (Exception exc) {
      String sError = Global.DescribeFuncForError(exc, new Object[] { "AWSProvider.ChangePassword", "nUserID", new Integer(nUserID), "session", session });
      logger.Warn(exc, sError);
      throw XPException.GetInstance(sError, exc);
    }
  }

  /**
   * Matches ChangePassword, which fails on every call, so callers can check this first.
   */
  public boolean SupportsChangePassword()
  {
    return false;
  }

  public void Shutdown()
  {
    try
    {
      // One earlier sync fetch is enough to allow Shutdown; a second Shutdown with no fetch in
      // between throws.
      if ((!this.m_bSyncUsersInit) && (!this.m_bSyncGroupsInit) && (!this.m_bSyncMembersInit))
      {
        throw ThrowException("AWSProvider::Shutdown() - The Remote Synchronization Provider is not initialized yet or shutdown has been previously called, the provider must be initialized before Shutdown() can be called.", -2147205117);
      }

      ISOAPEnvelope pEnvelope = new SOAPEnvelope();
      pEnvelope.SetRPCEncoded(this.m_nEncoding);
      pEnvelope.SetNamespace("urn:lansadex-com:AWService");
      pEnvelope.SetMethod("Shutdown");

      // Sent to the sync URL with no settings attached.
      this.m_pWebService.Invoke(pEnvelope, this.m_sSyncURL, "urn:lansadex-com:AWService.Shutdown", this.m_pHttpSession);

      // Flags are cleared only after the remote call returns; if Invoke throws they stay set and
      // the next fetch skips the remote Initialize.
      this.m_bSyncUsersInit = false;
      this.m_bSyncGroupsInit = false;
      this.m_bSyncMembersInit = false;
    } catch (Exception exc) {
      String sError = Global.DescribeFuncForError(exc, new Object[] { "AWSProvider.Shutdown" });
      logger.Warn(exc, sError);
      throw XPException.GetInstance(sError, exc);
    }
  }

  public IMemberList GetGroups()
  {
    try
    {
      // The first GetGroups after Initialize or Shutdown runs the remote Initialize; the flag is
      // set only after Init succeeds, so a failed Init is retried on the next call.
      if (!this.m_bSyncGroupsInit)
      {
        Init();
        this.m_bSyncGroupsInit = true;
      }
      String[] aGroups = null;

      ISOAPEnvelope pEnvelope = new SOAPEnvelope();
      pEnvelope.SetRPCEncoded(this.m_nEncoding);
      pEnvelope.Clear();
      pEnvelope.SetNamespace("urn:lansadex-com:AWService");
      pEnvelope.SetMethod("GetGroups");

      this.m_pWebService.Invoke(pEnvelope, this.m_sSyncURL, "urn:lansadex-com:AWService.GetGroups", this.m_pHttpSession);

      // Each element is one SecureObject XML string; a null result becomes an empty list in
      // AWSMemberList.
      aGroups = pEnvelope.ReadStringArrayParameter("return");
      // GROUP type makes IsGroup true for every entry.
      return new AWSMemberList(aGroups, AWSMemberList.ListType.GROUP);
    } catch (Exception exc) {
      String sError = Global.DescribeFuncForError(exc, new Object[] { "AWSProvider.GetGroups" });
      logger.Warn(exc, sError);
      throw XPException.GetInstance(sError, exc);
    }
  }

  public IMemberList GetUsers()
  {
    try
    {
      // Tracked separately from groups and members, so the first GetUsers runs the remote
      // Initialize even if GetGroups already did.
      if (!this.m_bSyncUsersInit)
      {
        Init();
        this.m_bSyncUsersInit = true;
      }
      String[] aUsers = null;

      ISOAPEnvelope pEnvelope = new SOAPEnvelope();
      pEnvelope.SetRPCEncoded(this.m_nEncoding);
      pEnvelope.Clear();
      pEnvelope.SetNamespace("urn:lansadex-com:AWService");
      pEnvelope.SetMethod("GetUsers");

      this.m_pWebService.Invoke(pEnvelope, this.m_sSyncURL, "urn:lansadex-com:AWService.GetUsers", this.m_pHttpSession);

      aUsers = pEnvelope.ReadStringArrayParameter("return");
      // USER type makes IsGroup false for every entry.
      return new AWSMemberList(aUsers, AWSMemberList.ListType.USER);
    } catch (Exception exc) {
      String sError = Global.DescribeFuncForError(exc, new Object[] { "AWSProvider.GetUsers" });
      logger.Warn(exc, sError);
      throw XPException.GetInstance(sError, exc);
    }
  }

  public IMemberList GetMembers(String sUniqueGroupName)
  {
    try
    {
      if (!this.m_bSyncMembersInit)
      {
        Init();
        this.m_bSyncMembersInit = true;
      }
      String[] aMembers = null;

      ISOAPEnvelope pEnvelope = new SOAPEnvelope();
      pEnvelope.SetRPCEncoded(this.m_nEncoding);
      pEnvelope.Clear();
      pEnvelope.SetNamespace("urn:lansadex-com:AWService");
      pEnvelope.SetMethod("GetMembers");
      // The caller's group unique name is sent as the GroupID argument.
      pEnvelope.WriteStringParameter("GroupID", sUniqueGroupName);

      this.m_pWebService.Invoke(pEnvelope, this.m_sSyncURL, "urn:lansadex-com:AWService.GetMembers", this.m_pHttpSession);

      aMembers = pEnvelope.ReadStringArrayParameter("return");
      // MEMBER type decides IsGroup per entry from its GroupUniqueName attribute.
      return new AWSMemberList(aMembers, AWSMemberList.ListType.MEMBER);
    } catch (Exception exc) {
      String sError = Global.DescribeFuncForError(exc, new Object[] { "AWSProvider.GetMembers", "sUniqueGroupName", sUniqueGroupName });
      logger.Warn(exc, sError);
      throw XPException.GetInstance(sError, exc);
    }
  }

  /**
   * Synchronized on this provider so calls run one at a time; any exception propagates to the
   * calling fetch, which wraps it.
   */
  private synchronized void Init()
  {
    logger.Info("Initializing AWSProvider for synchronization.");
    int nResult = -1;

    ISOAPEnvelope pEnvelope = new SOAPEnvelope();
    pEnvelope.SetRPCEncoded(this.m_nEncoding);
    pEnvelope.Clear();
    pEnvelope.SetNamespace("urn:lansadex-com:AWService");
    pEnvelope.SetMethod("Initialize");
    // Sends the same name/value pairs as Authenticate so the remote side receives the auth source
    // settings.
    pEnvelope.WriteArrayOfStruct("NameValuePairs", "NamedValue", "http://www.lansadex.com/xmlschemas/xui/", WebServiceConstants.PT_SOAP_STRUCT_NAMEDVALUE, this.m_aSettings);

    this.m_pWebService.Invoke(pEnvelope, this.m_sSyncURL, "urn:lansadex-com:AWService.Initialize", this.m_pHttpSession);

    // The remote return value replaces the initial -1; only 0 counts as failure and any nonzero
    // result is accepted.
    nResult = pEnvelope.ReadIntegerParameter("return");
    if (nResult == 0)
      throw ThrowException("Call to Initialize() on the remote AWS returned 0, this indicates a failure.  Please check your authentication source settings.", -2147467259);
  }
}
