package com.lansadex.server.impl.portlet.providers;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.io.XPFileInputStream;
import com.lansadex.openfoundation.security.IXPPKICrypto;
import com.lansadex.openfoundation.security.IXPPKIPublicKey;
import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.security.XPPKICryptoType;
import com.lansadex.openfoundation.security.XPRSAPublicKey;
import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPBase64Coder;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openfoundation.util.XPThread;
import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.http.IOKHttpCookie;
import com.lansadex.openkernel.http.IOKHttpEventProcessor;
import com.lansadex.openkernel.http.IOKHttpHeaders;
import com.lansadex.openkernel.http.IOKHttpOutputStream;
import com.lansadex.openkernel.http.IOKHttpRequest;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openkernel.http.IOKRedirectSpace;
import com.lansadex.openkernel.http.IOKRequestWaiter;
import com.lansadex.openkernel.http.IOKUrl;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCommunityInfo;
import com.lansadex.server.IPTCommunityManager;
import com.lansadex.server.IPTCookieInfo;
import com.lansadex.server.IPTGadgetContentServer;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.IPTSSOInfo;
import com.lansadex.server.IPTServerConfigSettings;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.IPTUserInterface;
import com.lansadex.server.impl.core.GatewayConfig;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.CharsetConverter;
import com.lansadex.server.impl.users.LockBox;
import com.lansadex.server.impl.webservice.PTWebService;

public class CSPRequest extends PTBase implements IOKHttpEventProcessor {

	public static final String STR_SETUSERPREFS = "CSP-Set-User-Pref";
	public static final String STR_SETREALMPREFS = "CSP-Set-Realm-Pref";
	public static final String STR_SETGADGETREALMPREFS = "CSP-Set-Gadget-Realm-Pref";
	public static final String STR_SETGADGETREALMUSERPREFS = "CSP-Set-Gadget-Realm-User-Pref";
	public static final String STR_SETGLOBALGADGETPREFS = "CSP-Set-Global-Gadget-Pref";
	public static final String STR_SETSESSIONPREFS = "CSP-Set-Session-Pref";
	public static final String STR_USERPREFS = "CSP-User-Pref";
	public static final String STR_USERINFOSETTINGS = "CSP-User-Info";
	public static final String STR_REALMPREFS = "CSP-Realm-Pref";
	public static final String STR_GLOBALGADGETPREFS = "CSP-Global-Gadget-Pref";
	public static final String STR_GADGETREALMPREFS = "CSP-Gadget-Realm-Pref";
	public static final String STR_GADGETREALMUSERPREFS = "CSP-Gadget-Realm-User-Pref";
	public static final String STR_SESSIONPREFS = "CSP-Session-Pref";
	public static final String STR_GATEWAYSPECIFICCONFIG = "CSP-Gateway-Specific-Config";
	public static final String STR_CSP_GATEWAY_TYPE = "CSP-Gateway-Type";
	public static final String STR_CSP_GATEWAY_TYPE_VALUE = "Lansadex";
	public static final String STR_ACCEPTLANGUAGE = "Accept-Language";
	public static final String STR_CSP_PROTOCOL_VERSION ="CSP-Protocol-Version";
	public static final String STR_CSP_VERSION_1_3 ="1.3";
	public static final String STR_CSP_SESSION_TOKEN = "CSP-Session-Token";
	public static final String STR_CSP_ACTIVITY_RIGHTS = "CSP-Activity-Rights";
	public static final String g_lpctstrActivityRightSeparator = ", ";
	
	public static final String STR_USERINFO_CV_USERNAME = "CredentialVaultUsername";
	public static final String STR_USERINFO_CV_PASSWORD = "CredentialVaultPassword";
	public static final String STR_USERINFO_CV_ENCRYPTIONTYPE = "CredentialVaultEncryptionType";
	public static final String STR_CV_ENCRYPTIONTYPE_BASE64 = "Base64";
	public static final String STR_CV_ENCRYPTIONTYPE_RSA = "RSA";
	public static final String UTF8_STRING_NAME				= "UTF-8";
	
	public static final String STR_CSP_AGGREGATION_MODE = "CSP-Aggregation-Mode";
	public static final String STR_CSP_MULTIPLE_AGGREGATION = "Multiple";
	public static final String STR_CSP_SINGLE_AGGREGATION = "Single";

	public static final String STR_GSC_USER_NAME = "PT-User-Name=";
	public static final String STR_GSC_USER_ID = ",PT-User-ID=";
	public static final String STR_GSC_STYLESHEET_URI = ",PT-Stylesheet-URI=";
	public static final String STR_GSC_HOSTPAGE_URI = ",PT-Hostpage-URI=";
	public static final String STR_GSC_COMMUNITY_ID = ",PT-Community-ID=";
	public static final String STR_GSC_GADGET_ID = ",PT-Gadget-ID=";
	public static final String STR_GSC_GATEWAY_VERSION = ",PT-Gateway-Version=";
	public static final String STR_GSC_CONTENT_MODE = ",PT-Content-Mode=";
	public static final String STR_GSC_RETURN_URI = ",PT-Return-URI=";
	public static final String STR_GSC_TIME_ZONE = ",PT-Time-Zone=";
	public static final String STR_GSC_IMAGESERVER_URI = ",PT-Imageserver-URI=";
	public static final String STR_GSC_USER_CHARSET = ",PT-User-Charset=";
	public static final String STR_GSC_PAGE_ID = ",PT-Page-ID=";
	public static final String STR_GSC_COMMUNITY_ACL = ",PT-Community-ACL=";
	public static final String STR_GSC_SOAP_API_URI = ",PT-SOAP-API-URI=";
	public static final String STR_GSC_PORTAL_UUID = ",PT-Portal-UUID=";
	public static final String STR_GSC_CLASS_ID = ",PT-Class-ID=";
	public static final String STR_GSC_UI_TYPE = ",PT-UI-Type=";
	public static final String STR_GSC_SUBPORTAL_ID = ",PT-Subportal-ID=";
	public static final String STR_GSC_ALIGNMENT = ",PT-Alignment=";
	public static final String STR_GSC_GUESTUSER = ",PT-Guest-User=";
	public static final String STR_GSC_ISGUESTUSER = "1";
	public static final String STR_GSC_ISNOTGUESTUSER = "0";
	
	public static final String STR_CSP_CANSET = "CSP-Can-Set";
	
	public static final String g_lpctstrCanSetGadgetUser = "Gadget-User";
	public static final String g_lpctstrCanSetUser = "User";
	public static final String g_lpctstrCanSetGadgetRealm = "Gadget-Realm";
	public static final String g_lpctstrCanSetRealm = "Realm";
	public static final String g_lpctstrCanSetGlobalGadget = "Global-Gadget";
	public static final String g_lpctstrCanSetNone = "None";
	public static final String g_lpctstrCanSetSeparator = ",";
	private static final int INT_MAX_CANSET_LEN = g_lpctstrCanSetGadgetUser.length() +
			g_lpctstrCanSetUser.length() +
			g_lpctstrCanSetGadgetRealm.length() +
			g_lpctstrCanSetRealm.length() +
			g_lpctstrCanSetGlobalGadget.length() +
			4 * g_lpctstrCanSetSeparator.length();
	
	private static final int INT_CSP_ENCODING_INFLATION_FACTOR = 3;

	private static final int INT_AVERAGE_URI_LENGTH = 100;
	private static final int INT_AVERAGE_GCS_LENGTH = 1000;

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.PortletProvider, CSPRequest.class);

	private IOKHttpRequest m_pRequest;
	private boolean m_bIsMultiple;
	private XPStringBuilder m_CacheKey;
	private IOKHttpOutputStream m_uploadStream;
	private XPFileInputStream m_fileInputStream;
	private IOKRequestWaiter m_waiterRequest;
	private String m_strAddToPrivateKey;
	private static final char KEY_SEPARATOR = ':';
	private static final int INT_AVERAGE_CACHE_KEY_LENGTH = 1000;

	public CSPRequest(IOKHttpRequest pRequest, String strMethod, int iTimeoutMs, String strLocale, IOKRedirectSpace spRedirect, int iCSPMode, boolean bIsMultiple) {
		
		XPAssert.AssertArgumentNotNull("CSPRequest constructor: pRequest is null.", pRequest);
		
		m_pRequest = pRequest;
		m_bIsMultiple = bIsMultiple;
		// Caching is only enabled for aggregated requests in CSP modes 1 and 4
		m_pRequest.EnableCaching(bIsMultiple &&
								(1 == iCSPMode ||
								 4 == iCSPMode));
		m_pRequest.EnableCookieManagement(true);
		m_pRequest.SetTimeout(iTimeoutMs);
		if (null != strMethod) 
		{
			logger.Info("CSPRequest : setting HTTP method to {0}", strMethod);
			m_pRequest.SetHttpMethod(strMethod);
		}
		m_pRequest.GetRequestHeaders().SetHeader(STR_CSP_GATEWAY_TYPE, STR_CSP_GATEWAY_TYPE_VALUE);
		m_pRequest.GetRequestHeaders().SetHeader(STR_ACCEPTLANGUAGE, strLocale);
		m_pRequest.SetRedirectSpace(spRedirect);
		
		if (bIsMultiple)
			m_pRequest.GetRequestHeaders().SetHeader(STR_CSP_AGGREGATION_MODE, STR_CSP_MULTIPLE_AGGREGATION);
		else
		{
			m_pRequest.GetRequestHeaders().SetHeader(STR_CSP_AGGREGATION_MODE, STR_CSP_SINGLE_AGGREGATION);
			if (GatewayConfig.GetSingleton().IsBinaryGatewayEnabled() && (0 != iCSPMode)) {
				// In aggregation we don't turn streaming on, so that the streamer controlling service
				// always receives complete chunks.
				m_pRequest.EnableGateway(true);
				m_pRequest.EnableStreaming(this);
			}
			else {
				logger.Debug("Could not find component [binarygateway:general] - binary gateway filter is not loaded.");
			}
		}

		m_CacheKey = new XPStringBuilder(INT_AVERAGE_CACHE_KEY_LENGTH);
		m_CacheKey.Append(iCSPMode);
		m_CacheKey.Append(KEY_SEPARATOR);
		m_CacheKey.Append(XPStringUtility.ToUpperCase(strLocale));
	}

	private XPHashtable GetHashtableFromArray(Object[][] aSettings, boolean bEncode)
	{
		if (aSettings == null)
		{	return new XPHashtable(0);
		}

		XPHashtable hashSettings = new XPHashtable(aSettings[0].length);
		for (int i = 0; i < aSettings[0].length; i++)
		{
			String sName = XPConvert.ToString(aSettings[0][i]);
			String sValue = XPConvert.ToString(aSettings[1][i]);
			if (bEncode)
			{
				XPStringBuilder sbEncoded = new XPStringBuilder(sName.length() + 10);
				CharsetConverter.WSTR2PercentU(sName, sbEncoded);
				sName = sbEncoded.ToString();
				if (null != sValue)
				{
					sbEncoded = new XPStringBuilder(sValue.length() + 10);
					CharsetConverter.WSTR2PercentU(sValue, sbEncoded);
					sValue = sbEncoded.ToString();
				}
			}

			if (null != sValue && sValue.length() > 0)
				hashSettings.PutElement(sName, sValue);
		}
		return hashSettings;
	}

	public void ForwardHeaders(String strHeadersFromBrowser, String strViaServer, IXPPropertyBag spConfiguration, IPTGadgetContentServer spRemoteServer, IPTSSOInfo spSSOInfo, IOKHttpSession spPortletSession, IPTSession spUserSession, LockBox lockBox) {
		String[] arrUserDefinedHeaderPrefixDeletes = null;
		if (null != spSSOInfo)
		{
			arrUserDefinedHeaderPrefixDeletes = Global.ConvertObjectArrayToStringArray((Object[])spSSOInfo.GetSecureHeaders());
			
			int iNumCookies = spSSOInfo.GetTotalNumCookies();
			for (int iIndex = 0; iIndex < iNumCookies; iIndex++)
			{
				//	Extract the cookie from the object
				IPTCookieInfo cookie = spSSOInfo.GetCookieOfIndex(iIndex);
				String strName = cookie.GetCookieName();

				logger.Debug("Forwarding SSO cookie name='{0}' Domain='{1}' Path='{2}'", strName, cookie.GetCookieDomain(), cookie.GetCookiePath());

				//	Insert the cookie into the session
				IOKHttpCookie httpCookie = spPortletSession.CreateCookie(strName, cookie.GetCookieValue(), cookie.GetCookieDomain(), cookie.GetCookiePath(), cookie.IsSecureCookie(), cookie.GetCookieExpirationDate());

				spPortletSession.SetCookie(httpCookie);
			}
		}

		//	Set up the basic auth header (if necessary)
		if (! PTWebService.SetupBasicAuth (m_pRequest, spConfiguration, spRemoteServer, spSSOInfo, spUserSession, lockBox))
		{
			//	Fail if the basic auth information could not be set up
			ThrowException("Could not read basic auth info from the SSOInfo or Lockbox object.  Check portalconfig.xml for CaptureBasicAuthForPortlets=1 if using 'Portal Credentials' for Basic Authentication.  Verify your lockbox settings if using 'Lockbox Credentials' for Basic Authentication.", -2147467259);
		}
		
		if (m_bIsMultiple)
			GatewayHeaderParser.AddOutgoingAggregateRequestHeaders(strHeadersFromBrowser, arrUserDefinedHeaderPrefixDeletes, strViaServer, m_pRequest);
		else {
			boolean bBlockAuthorization = m_pRequest.WereAuthCredentialsSet();
			GatewayHeaderParser.AddOutgoingRequestHeaders(strHeadersFromBrowser, arrUserDefinedHeaderPrefixDeletes, strViaServer, bBlockAuthorization, m_pRequest);
		}
	}

	public void AddBody(byte[] arrBody)
	{
		//
		// If the request carries a PT-TEMP-FILENAME header, the POST body is stored
		// in that file instead of being passed in. In that case we open the file as
		// an input stream and get the output stream of the request; both are used
		// later to stream the file to the destination server. Otherwise the body
		// is set on the request directly.
		//

		String strPostDataFileName = m_pRequest.GetRequestHeaders().GetHeader("PT-TEMP-FILENAME");
		if (null == strPostDataFileName)
		{
			if (null != arrBody && arrBody.length > 0) {
				logger.Info("CSPRequest.AddBody : sending {0} bytes", arrBody.length);
				m_pRequest.SetBody (arrBody);
			}
		}
		else {
			//
			// We need to stream the POST body to the remote server.
			//
			XPFile filePostData = new XPFile (strPostDataFileName);
			if (!filePostData.Exists())
			{
				logger.Error("The file with post data does not exist!");
				return;
			}
			long lActualDataLength = filePostData.GetFileSize();

			logger.Debug("CSPRequest.AddBody : detected fake body. Will stream through the original.");

			//
			// Adjust the value of the Content-Length header IF NEEDED.
			// A value of -1 means that the header was filtered out. Otherwise
			// we match up the size of the file to the value of the header, and
			// exit if there is a mismatch.
			//
			int iDeclaredContentLength = m_pRequest.GetRequestHeaders().GetContentLength();
			if (iDeclaredContentLength != lActualDataLength)
			{
				if ( -1 != iDeclaredContentLength)
				{
					logger.Error("Content-Length header claims POST size of {0} bytes, and the size of the file that contains the data is {1} bytes.", iDeclaredContentLength, lActualDataLength);
					return;
				}
				else {
					//
					// The Content-Length header was filtered out, so we
					// re-set it with the value equal to the size of
					// the POST body file.
					//
					logger.Info("Content-Length header was filtered out. Re-setting it with new value of {0}.", lActualDataLength);
					m_pRequest.GetRequestHeaders().SetHeader("Content-Length", XPConvert.ToString(lActualDataLength));
				}
			}

			//	Open the file
			m_fileInputStream = new XPFileInputStream (strPostDataFileName);
			//	Get access to the request stream object
			m_uploadStream = m_pRequest.GetRequestStream();
		}
	}

	public void StreamBodyToRemoteServer()
	{
		final int MAX_BUFFERED = 100 * 1024;
		byte [] m_arrData = new byte [10 * 1024];
		int iBytesSent = 0;
		int iBytesJustRead = 0;
		long lStartTime = XPSystem.GetCurrentTimeMilliSec();

		//	And then start streaming
		if ((null != m_fileInputStream) && (null != m_uploadStream))
		{
			try
			{
			do
			{
				iBytesJustRead = m_fileInputStream.Read (m_arrData);
				if (iBytesJustRead > 0)
				{
					logger.Info("StreamBodyToRemoteServer : Writing {0} bytes to the upload stream.", iBytesJustRead);
					m_uploadStream.Write (m_arrData, 0, iBytesJustRead);
					iBytesSent += iBytesJustRead;
					logger.Info("StreamBodyToRemoteServer : Written {0} bytes in {1} ms.", iBytesSent, XPSystem.GetCurrentTimeMilliSec() - lStartTime);
					while(m_uploadStream.GetStreamBytesBuffered() > MAX_BUFFERED) XPThread.Sleep(1);
				}
			} while (iBytesJustRead > -1);
			}
			catch (Exception e)
			{
				logger.Info(e,"StreamBodyToRemoteServer : Failed to send full upload request.");
				ThrowException("StreamBodyToRemoteServer : Failed to send full upload request.", -2147467259);
			}
			finally
			{
				//	Regardless of the outcome of our efforts we need to
				//	close the input stream so that we do not have the file
				//	locked by us after we are done here.
				m_fileInputStream.Close();
			}
		}
	}


	public void Load(IPTGadgetInfo pGadgetInfo, IPTUserInfo pUserInfo, CSPPortletProviderConfig gpcConfigInfo, boolean bCanSetGadgetRealmUser, boolean bCanSetUser, boolean bCanSetGadgetRealm, boolean bCanSetRealm, boolean bCanSetGlobalGadget, int iMinCacheTime, int iMaxCacheTime, LockBox lockBox) {
		IXPDictionary dictNameValuePairs;
		//
		//	GADGET INSTANCE/USER
		//
		Object arrAll = null;
		dictNameValuePairs = GetHashtableFromArray(pGadgetInfo.LookupGadgetSettings(arrAll), false);
		m_pRequest.AddSettingsCollection(STR_GADGETREALMUSERPREFS, bCanSetGadgetRealmUser ? STR_SETGADGETREALMUSERPREFS : "", dictNameValuePairs);

		//
		//  COMMUNITY CONTEXT ONLY
		//
		if (512 == pGadgetInfo.GetPageContainerClassID())
		{
			//	GADGET INSTANCE/CONTEXT
			dictNameValuePairs = GetHashtableFromArray(pGadgetInfo.LookupCommunityGadgetSettings(arrAll), false);
			m_pRequest.AddSettingsCollection(STR_GADGETREALMPREFS, bCanSetGadgetRealm ? STR_SETGADGETREALMPREFS : "", dictNameValuePairs);

			//	CONTEXT
			dictNameValuePairs = GetHashtableFromArray(pGadgetInfo.LookupCommunitySettings(gpcConfigInfo.m_vtCommunityPrefs), false);
			m_pRequest.AddSettingsCollection(STR_REALMPREFS, bCanSetRealm ? STR_SETREALMPREFS : "", dictNameValuePairs);
		}

		dictNameValuePairs = GetHashtableFromArray(pGadgetInfo.LookupPersonalSettings(gpcConfigInfo.m_vtUserPrefs), false);
		m_pRequest.AddSettingsCollection(STR_USERPREFS, bCanSetUser ? STR_SETUSERPREFS : "", dictNameValuePairs);

		dictNameValuePairs = GetHashtableFromArray(pGadgetInfo.LookupSessionPreferences(gpcConfigInfo.m_vtSessionPrefs), false);
		m_pRequest.AddSettingsCollection(STR_SESSIONPREFS, STR_SETSESSIONPREFS, dictNameValuePairs);

		//	GLOBAL
		dictNameValuePairs = GetHashtableFromArray(pGadgetInfo.LookupAdminGadgetSettings(arrAll), false);
		m_pRequest.AddSettingsCollection(STR_GLOBALGADGETPREFS, bCanSetGlobalGadget ? STR_SETGLOBALGADGETPREFS : "", dictNameValuePairs);

		dictNameValuePairs = GetHashtableFromArray(pUserInfo.LookupUserInfoSettings(gpcConfigInfo.m_vtUserInfoSettings), true);
		if (lockBox != null && lockBox.GetUserName (pUserInfo) != null && 
			lockBox.GetUserName (pUserInfo).length() > 0 &&
			lockBox.GetPassword (pUserInfo) != null) {
			//	Do the encoding of the username
			XPStringBuilder sbEncoded = new XPStringBuilder();
			CharsetConverter.WSTR2PercentU(lockBox.GetUserName (pUserInfo), sbEncoded);
			dictNameValuePairs.PutElement(STR_USERINFO_CV_USERNAME, sbEncoded.ToString());
			String strEncodedPassword;
			String strEncryptionType;
			if (null != gpcConfigInfo.m_sPublicKey && gpcConfigInfo.m_sPublicKey.length() > 0) {
				IXPPKICrypto pkiCrypto = XPCrypto.GetPKIInstance(XPPKICryptoType.RSA);
				IXPPKIPublicKey pkiPublicKey = new XPRSAPublicKey(gpcConfigInfo.m_sPublicKey);
				strEncodedPassword = pkiCrypto.Encrypt(lockBox.GetPassword (pUserInfo), pkiPublicKey);
				strEncryptionType = STR_CV_ENCRYPTIONTYPE_RSA;
			}
			else {
				strEncodedPassword = XPBase64Coder.Encode(XPEncoding.GetBytes(lockBox.GetPassword (pUserInfo), UTF8_STRING_NAME));
				strEncryptionType = STR_CV_ENCRYPTIONTYPE_BASE64;
			}
			sbEncoded = new XPStringBuilder();
			CharsetConverter.WSTR2PercentU(strEncodedPassword, sbEncoded);
			dictNameValuePairs.PutElement(STR_USERINFO_CV_PASSWORD, sbEncoded.ToString());
			
			//	Add the information on the type of encryption in order for the Gateway to know
			dictNameValuePairs.PutElement(STR_USERINFO_CV_ENCRYPTIONTYPE, strEncryptionType);
		}
		m_pRequest.AddSettingsCollection(STR_USERINFOSETTINGS, "", dictNameValuePairs);

		//	We only add the USER context to the private cache key for community object 2
		if ((512 == pGadgetInfo.GetPageContainerClassID()) && (2 == pGadgetInfo.GetPageContainerObjectID()))
		{
			m_strAddToPrivateKey = XPConvert.ToString(pUserInfo.GetProfileUserID());
		}

		XPStringBuilder sCSPCanSet = new XPStringBuilder(INT_MAX_CANSET_LEN);

		if (bCanSetGadgetRealmUser)
			sCSPCanSet.Append(g_lpctstrCanSetGadgetUser);
		if (bCanSetUser)
			AppendWithSeparator(sCSPCanSet, g_lpctstrCanSetUser, g_lpctstrCanSetSeparator);
		if (bCanSetGadgetRealm)
			AppendWithSeparator(sCSPCanSet, g_lpctstrCanSetGadgetRealm, g_lpctstrCanSetSeparator);
		if (bCanSetRealm)
			AppendWithSeparator(sCSPCanSet, g_lpctstrCanSetRealm, g_lpctstrCanSetSeparator);
		if (bCanSetGlobalGadget)
			AppendWithSeparator(sCSPCanSet, g_lpctstrCanSetGlobalGadget, g_lpctstrCanSetSeparator);
		if (0 == sCSPCanSet.GetLength())
			sCSPCanSet.Append(g_lpctstrCanSetNone);

		String strCanSet = sCSPCanSet.ToString();
		m_pRequest.GetRequestHeaders().SetHeader(STR_CSP_CANSET, strCanSet);

		//
		//	Extend cache key with header values
		//
		m_CacheKey.Append(KEY_SEPARATOR);
		m_CacheKey.Append(strCanSet);

		//
		// Set the ErrorCacheMode on the request.
		// When errors are hidden, errors from the remote server cause the
		// cached page to be reported if one exists.
		m_pRequest.SetUseCacheOnError (gpcConfigInfo.m_bHideErrors);

		m_pRequest.SetCacheMaxAgeSecs(iMaxCacheTime);
		m_pRequest.SetCacheMaxStaleSecs(iMinCacheTime);

		// Set the cookie jar id. For session type 1, we use the GCS ID, 
		// otherwise we use the gadget id
		int nObjectID, nClassID;
		if (gpcConfigInfo.m_lSessionType == 1)
		{
			nObjectID = gpcConfigInfo.m_lGCSID;
			nClassID = 48;
		}
		else
		{
			nObjectID = pGadgetInfo.GetObjectID();
			nClassID = pGadgetInfo.GetClassID();
		}
		String sJarID = XPFormat.Format("{0}_{1}", Global.Arr(nObjectID, nClassID));
		m_pRequest.SetCookieJarID(sJarID);
		
		//	Add the gadget ID to the Cache key
		m_CacheKey.Append(KEY_SEPARATOR);
		m_CacheKey.Append(nObjectID);
		
		//	We always add the last modified date of the CSP configuration
		m_CacheKey.Append(KEY_SEPARATOR);
		m_CacheKey.Append(XPConvert.ToString(gpcConfigInfo.m_dtLastModified.GetTimeInMilliSeconds()));
	}

	public IOKHttpRequest StoreAndDetach() {
		m_pRequest.GetRequestHeaders().SetHeader(STR_CSP_PROTOCOL_VERSION, STR_CSP_VERSION_1_3);
		
		// Set the cache key on the request
		String strKey = m_CacheKey.ToString();
		logger.Debug("CSPRequest.StoreAndDetach : sending public cache key={0}", strKey);
		m_pRequest.SetPublicCacheKey(strKey);

		// add the private information to the cache key
		m_CacheKey.Append(KEY_SEPARATOR);
		m_CacheKey.Append(m_strAddToPrivateKey);
		strKey = m_CacheKey.ToString();
		logger.Debug("CSPRequest.StoreAndDetach : sending private cache key={0}", strKey);
		m_pRequest.SetPrivateCacheKey(strKey);
		
		return m_pRequest;
	}
	
	public IOKRequestWaiter Submit() {
		
		//	Add the request to the waiter object
		m_waiterRequest = InternalSession.GetHttpService().GetWaiterObject();
		m_waiterRequest.AddRequest(m_pRequest);
		
		m_pRequest.GetRequestHeaders().SetHeader(STR_CSP_PROTOCOL_VERSION, STR_CSP_VERSION_1_3);
		
		// Set the cache key on the request
		String strKey = m_CacheKey.ToString();
		logger.Debug("CSPRequest.StoreAndDetach : sending public cache key={0}", strKey);
		m_pRequest.SetPublicCacheKey(strKey);

		// add the private information to the cache key
		m_CacheKey.Append(KEY_SEPARATOR);
		m_CacheKey.Append(m_strAddToPrivateKey);
		strKey = m_CacheKey.ToString();
		logger.Debug("CSPRequest.StoreAndDetach : sending private cache key={0}", strKey);
		m_pRequest.SetPrivateCacheKey(strKey);
		
		// Submit the request.
		m_pRequest.Submit();
		
		//	 Check if we need to stream the request body to the remote server.
		StreamBodyToRemoteServer();
		
		return m_waiterRequest;
	}
	
	public void Submit(IOKRequestWaiter waiter) {
		if(null == waiter)
			return;
		
		//	Add the request to the waiter object
		waiter.AddRequest(m_pRequest);
		
		m_pRequest.GetRequestHeaders().SetHeader(STR_CSP_PROTOCOL_VERSION, STR_CSP_VERSION_1_3);
		
		// Set the cache key on the request
		String strKey = m_CacheKey.ToString();
		logger.Debug("CSPRequest.StoreAndDetach : sending public cache key={0}", strKey);
		m_pRequest.SetPublicCacheKey(strKey);

		// add the private information to the cache key
		m_CacheKey.Append(KEY_SEPARATOR);
		m_CacheKey.Append(m_strAddToPrivateKey);
		strKey = m_CacheKey.ToString();
		logger.Debug("CSPRequest.StoreAndDetach : sending private cache key={0}", strKey);
		m_pRequest.SetPrivateCacheKey(strKey);
		
		// Submit the request.
		m_pRequest.Submit();
		
		//	 Check if we need to stream the request body to the remote server.
		StreamBodyToRemoteServer();
	}
	
	public IOKHttpRequest GetOKRequest() {
		return m_pRequest;
	}
	
	public void AddGatewaySpecificConfig(IPTGadgetInfo spGadgetInfo, int lMode, IPTSession spSession, AppDataState spAppData, CSPPortletProviderConfig gpcConfigInfo, IPTUserInterface spUserInterface, boolean bIsGatewayRequest) {
		//	Set up the GSC string
		XPStringBuilder sValue = new XPStringBuilder(INT_AVERAGE_GCS_LENGTH);
		
		//	Add the user name and ID
		String sUserName = spSession.GetSessionInfo().GetCurrentUserLoginName();
		String strHostpageURI;
		int iCommunityID;

		sValue.Append(STR_GSC_USER_NAME);
		CharsetConverter.WSTR2PercentU(sUserName, sValue);

		int lUserID = spSession.GetSessionInfo().GetCurrentUserID();

		sValue.Append(STR_GSC_USER_ID);
		sValue.Append(lUserID);
		
		//	Use the user id for the private cache key unless one is already set
		if (null == m_strAddToPrivateKey)
			m_strAddToPrivateKey = XPConvert.ToString(lUserID);
		
		sValue.Append(STR_GSC_STYLESHEET_URI);
		sValue.Append(spAppData.GetLegacyStyleSheetURI());

		strHostpageURI = spAppData.GetHostPageURI();
		sValue.Append(STR_GSC_HOSTPAGE_URI);
		CharsetConverter.WSTR2PercentU(strHostpageURI, sValue);

		// Only put the community ID if it is a community-based gadget instance
		iCommunityID = 0;
		if (512 == spGadgetInfo.GetPageContainerClassID())
		{
			iCommunityID = spGadgetInfo.GetPageContainerObjectID();
		}
		
		sValue.Append(STR_GSC_COMMUNITY_ID);
		sValue.Append(iCommunityID);
			
		//	Append the community ID to the cache key
		m_CacheKey.Append(KEY_SEPARATOR);
		m_CacheKey.Append(iCommunityID);
			
		sValue.Append(STR_GSC_GADGET_ID);
		sValue.Append(spGadgetInfo.GetObjectID());
		sValue.Append(STR_GSC_GATEWAY_VERSION);
		sValue.Append(spAppData.GetGatewayVersion());
		
		//	This one goes into the cache key
		sValue.Append(STR_GSC_CONTENT_MODE);
		sValue.Append(lMode);
		m_CacheKey.Append(KEY_SEPARATOR);
		m_CacheKey.Append(lMode);
		
		sValue.Append(STR_GSC_RETURN_URI);
		sValue.Append(spAppData.GetReturnURI());

		//	The time zone is only added if requested by the configuration.
		m_CacheKey.Append(KEY_SEPARATOR);
		if (gpcConfigInfo.m_blnSendTimezone)
		{
			String strTimezone = spAppData.GetTimeZone();
			sValue.Append(STR_GSC_TIME_ZONE);
			CharsetConverter.WSTR2PercentU(strTimezone, sValue);
			
			//	Add the timezone to the cache key
			m_CacheKey.Append(XPStringUtility.ToUpperCase(strTimezone));
		}

		sValue.Append(STR_GSC_IMAGESERVER_URI);
		sValue.Append(spAppData.GetImageServerURI());
		sValue.Append(STR_GSC_USER_CHARSET);
		sValue.Append(spAppData.GetCharset());
		
		m_CacheKey.Append(KEY_SEPARATOR);
		
		// The page ID is only added if requested by the configuration
		if (gpcConfigInfo.m_blnSendPageID)
		{
			int lPageID = spGadgetInfo.GetPageID();
			sValue.Append (STR_GSC_PAGE_ID);
			sValue.Append(lPageID);
			
			//	Add the page ID to the cache key
			m_CacheKey.Append(lPageID);
		}
		else
			//	We add 0 to keep that part of the key intact
			m_CacheKey.Append(0);
		
		m_CacheKey.Append(KEY_SEPARATOR);
		
		// This header will only be added if there is a Community ID and the CSP administrator has
		// turned on the send Community ACL flag to true
		if (gpcConfigInfo.m_blnSendCommunityACL && (0 != iCommunityID) )
		{
			IPTCommunityManager spCommunityManager = (IPTCommunityManager)spSession.GetCommunities();
			IPTCommunityInfo spCommunityInfo;
			spCommunityInfo = spCommunityManager.CachedOpenCommunityInfo(iCommunityID, false);
			int lCommunityACL = spCommunityInfo.GetAccessLevel();
			
			sValue.Append(STR_GSC_COMMUNITY_ACL);
			sValue.Append(lCommunityACL);
			m_CacheKey.Append(lCommunityACL);
		}
		
		// Get the server config settings from global object
		IPTServerConfigSettings spConfigSettings;
		spConfigSettings = (IPTServerConfigSettings)spSession.OpenGlobalObject (53, false);
		String strSOAPURL = spConfigSettings.GetSettingAsString(63);
		sValue.Append(STR_GSC_SOAP_API_URI);
		sValue.Append(strSOAPURL);
		
		String strPortalUUID = spConfigSettings.GetSettingAsString(62);
		sValue.Append(STR_GSC_PORTAL_UUID);
		sValue.Append(strPortalUUID);
		
		//	Always add the ClassID of the gadget information object
		int iClassID = spGadgetInfo.GetClassID();
		sValue.Append(STR_GSC_CLASS_ID);
		sValue.Append(iClassID);
		
		m_CacheKey.Append(KEY_SEPARATOR);
		
		//	Send the UI Type only if a user interface is given
		if (null != spUserInterface)
		{
			String strUserInterfaceID = spUserInterface.GetUniqueID();
			sValue.Append(STR_GSC_UI_TYPE);
			sValue.Append(strUserInterfaceID);
			m_CacheKey.Append(strUserInterfaceID);
		}
		
		m_CacheKey.Append(KEY_SEPARATOR);
		
		//	The Subportal ID is only added if requested by the configuration
		if (gpcConfigInfo.m_blnSendSubportalID)
		{
			int iSubportalID = spSession.GetSessionInfo().GetCurrentUserCachedSubPortalInfo().GetObjectID();
			
			sValue.Append(STR_GSC_SUBPORTAL_ID);
			sValue.Append(iSubportalID);
			m_CacheKey.Append(iSubportalID);
		}

		//	Now the Alignment.  Only when explicitly requested by the configuration and, for
		//	gateway requests, only when the refresh mode is positive.
		m_CacheKey.Append(KEY_SEPARATOR);
		if (gpcConfigInfo.m_blnSendAlignment)
		{
			if (!bIsGatewayRequest || (bIsGatewayRequest && (spAppData.GetRefreshMode() > 0)))
			{
				int iAlignment = spGadgetInfo.GetAlignment();
				sValue.Append(STR_GSC_ALIGNMENT);
				sValue.Append(iAlignment);
				m_CacheKey.Append(iAlignment);
			}
		}
		
		//	Tell the CSP gateway if the user is a guest
		boolean bIsGuestUser = spSession.GetSessionInfo().CheckCurrentUserIsGuest();
		sValue.Append(STR_GSC_GUESTUSER);
		
		if (bIsGuestUser)
			sValue.Append (STR_GSC_ISGUESTUSER);
		else
			sValue.Append (STR_GSC_ISNOTGUESTUSER);
		
		//	Extract the actual string value of the GSC header
		String strGSC = sValue.ToString();
		logger.Debug("CSPRequest.AddGatewaySpecificConfig : final header value={0}", strGSC);
		m_pRequest.GetRequestHeaders().SetHeader(STR_GATEWAYSPECIFICCONFIG, strGSC);
	}
	
	public void AddSessionToken(String sSessionToken) {
		m_pRequest.GetRequestHeaders().SetHeader(STR_CSP_SESSION_TOKEN, sSessionToken);
	}
	
	public void AddActivityRights(IPTSession spSession, String[] saActivityRightsNames) {
		if (null != saActivityRightsNames)
		{
			int lCount = saActivityRightsNames.length;
			if (lCount > 0 )
			{
				XPStringBuilder sAllActivityRights = new XPStringBuilder(INT_AVERAGE_URI_LENGTH * lCount);
				for (int i = 0; i < lCount; i++)
				{
					String sActivityRightName = saActivityRightsNames[i];
					boolean bHasActivityRight = spSession.GetSessionInfo().CheckForActivityRight(sActivityRightName);
					if (bHasActivityRight)
					{
						AppendWithSeparator(sAllActivityRights, null, g_lpctstrActivityRightSeparator);
						CharsetConverter.WSTR2PercentU(sActivityRightName, sAllActivityRights);
						
						m_CacheKey.Append("1");
					}
					else
					{
						m_CacheKey.Append("0");
					}
				}
				m_pRequest.GetRequestHeaders().SetHeader(STR_CSP_ACTIVITY_RIGHTS, sAllActivityRights.ToString());
			}
		}
	}

	public static void AppendWithSeparator(XPStringBuilder buffer, String sToAppend, String sSeparator)
	{
		if (buffer.GetLength() > 0)
			buffer.Append(null != sSeparator ? sSeparator : ",");

		if (null != sToAppend)
			buffer.Append(sToAppend);
	}

	public static void AddLoginFormSettings(String sLoginFormUrlPattern, IOKUrl pLoginPostUrl, String[][] sFormFields, IOKHttpSession pHttpSession) 
	{
		IOKUrl pLoginFormUrl = InternalSession.GetHttpService().CreateUrl(sLoginFormUrlPattern);
	
		pHttpSession.SetFormLoginUrl(pLoginFormUrl, pLoginPostUrl);

	
		for (int i=0; i<sFormFields.length; i++)
			pHttpSession.AddFormLoginVariable(sFormFields[i][0], sFormFields[i][1], true);
	}
	
	// Function used by the streamer code to determine whether or not
	// to stream REST content.
	public boolean ShouldStream(IOKHttpHeaders responseHeaders, IOKHttpHeaders requestHeaders) {
		final String PTGW_STREAMING_HEADER = "PTGW-Streaming";

		int iResponseCode = responseHeaders.GetStatusCode();
		String strStreamingHeader = responseHeaders.GetHeader(PTGW_STREAMING_HEADER);
		int iResponseSize = responseHeaders.GetContentLength(); 
		String strContentType = responseHeaders.GetMimeType();
		
		// Responses smaller than the configured minimum size are not streamed
		IOKComponent gatewayConfig = InternalSession.GetConfigContext().getComponentByType("http://www.lansadex.com/config/component/types/gateway");
		int iMinumumStreamableSize = gatewayConfig.getSettingValue("gateway:minimum-streamable-size", 32000);
		boolean bResponseTooSmall = (iMinumumStreamableSize > iResponseSize) && (iResponseSize > -1);
		if (iResponseSize < 0)
			logger.Debug("CSPRequest.ShouldStream() - Chunked response might be streamed regardless of its size.");
		
		if (null != strContentType)
			strContentType = XPStringUtility.ToLowerCase(strContentType);

		boolean bStreamableResponseCode = (iResponseCode == 200) || (iResponseCode == 206);
		boolean bStreamingHeader = (null != strStreamingHeader) && (0 == XPStringUtility.CompareIgnoreCase("yes", strStreamingHeader));
		boolean bStreamableContent = (null != strContentType) && 
										(strContentType.length() > 0) &&
										 ( (!XPStringUtility.StartsWith(strContentType,"text/"))&&
										 (!XPStringUtility.EqualsIgnoreCase(strContentType,"application/x-javascript")) );
		bStreamableContent &= !bResponseTooSmall;
		    
		if ( bStreamableResponseCode && (bStreamingHeader || bStreamableContent) )
		{
			logger.Info("CSPRequest.ShouldStream() - enabling streaming.");
			return true;
		}

		if (bResponseTooSmall)
			logger.Debug("The size of the response is less than {0} bytes. Will not stream.", iMinumumStreamableSize);
		return false;
	}

}
