/*
 * Builds a SOAP "BasicSearch" request for a federated portal, then reads and checks the reply in a
 * second, separate step. Initialize must run first: it stores the web service, federated portal
 * ID, settings bag and this portal's identity, and resolves the target search URL.
 * StartSimpleFederatedSearch fills an envelope from the search string, the password held in the
 * request state, user preferences and user info, the settings, an optional login token and server
 * configuration values. It then prepares an HTTP POST and stores it in the request state under a
 * caller-chosen name. FinishSimpleFederatedSearch reads that request back by the same name,
 * fetches the response and checks its status, parses it into a PTFederatedSearchResponse and turns
 * service error codes into exceptions. The session is kept only by StartSimpleFederatedSearch, so
 * FinishSimpleFederatedSearch on the same instance relies on it having run.
 */
package com.lansadex.server.impl.search.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.http.IOKHttpRequest;
import com.lansadex.openkernel.http.IOKHttpResponse;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFederatedSearchProvider;
import com.lansadex.server.IPTSSOInfo;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.IPTServerConfigSettings;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTSessionInfo;
import com.lansadex.server.IPTState;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.providers.XUIClientMacros;
import com.lansadex.server.impl.soap.ISOAPEnvelope;
import com.lansadex.server.impl.soap.SOAPEnvelope;

public class PTFederatedSearchProvider extends PTBase implements IPTFederatedSearchProvider {
	
	static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTFederatedSearchProvider.class);

    /**
     * Member names of the BasicSearch result struct; the index constants below give each member's
     * position in that struct.
     */
    public final static String SEARCH_STRUCT_TITLE = "title";
    public final static String SEARCH_STRUCT_DESCRIPTION = "description";
    public final static String SEARCH_STRUCT_OPENDOCUMENTURL = "openDocumentURL";
    public final static String SEARCH_STRUCT_IMAGEURL = "imageURL";

    /**
     * Positions of the four BasicSearch members, in the order title, description, openDocumentURL,
     * imageURL; MEMBERCOUNT is that count, 4.
     */
    public final static int SEARCH_STRUCT_BASICSEARCH_TITLE = 0;
    public final static int SEARCH_STRUCT_BASICSEARCH_DESCRIPTION = 1;
    public final static int SEARCH_STRUCT_BASICSEARCH_OPENDOCUMENTURL = 2;
    public final static int SEARCH_STRUCT_BASICSEARCH_IMAGEURL = 3;
    public final static int SEARCH_STRUCT_BASICSEARCH_MEMBERCOUNT = 4;

    /**
     * NamedValue is the two-member struct (name at position 0, val at position 1) used for every
     * array written by StartSimpleFederatedSearch: UserPreferences, UserInfo and Settings.
     */
    public final static String SEARCH_WSDL_STRUCT_NAMEDVALUE = "NamedValue";
    public final static String SEARCH_STRUCT_NAMEDVALUE_NAME = "name";
    public final static String SEARCH_STRUCT_NAMEDVALUE_VALUE = "val";
    public final static int SEARCH_WSDL_STRUCT_NAMEDVALUE_NAME = 0;
    public final static int SEARCH_WSDL_STRUCT_NAMEDVALUE_VALUE = 1;
    public final static int SEARCH_WSDL_STRUCT_NAMEDVALUE_MEMBERCOUNT = 2;


    /**
     * Shared static instance whose m_vtNamedValue field is passed as the struct layout each time a
     * NamedValue array is written into the envelope.
     */
    public final static SearchStructsClass SEARCH_STRUCTS = new SearchStructsClass();

    // members
    private String m_sInvocationURL;
    /**
     * Set by Initialize and used for the provider configuration bag, for creating the HTTP request
     * and for setting it up with SSO info.
     */
    private com.lansadex.server.IPTWebService m_spWebService;
    /**
     * Set by Initialize; sent as the FederatedPortalID parameter and passed on to the response
     * object in FinishSimpleFederatedSearch.
     */
    private int m_lFederatedPortalID;
    /**
     * Configuration bag given to Initialize; it is converted to name/value pairs and sent as the
     * Settings array.
     */
    private IXPPropertyBag m_spPBSettings;
    /**
     * Not set by Initialize; it is assigned on each StartSimpleFederatedSearch call and then
     * reused by FinishSimpleFederatedSearch.
     */
    private com.lansadex.server.IPTSession m_spSession;
    /**
     * Sent as the RequestingPortal parameter. The sRequestingPortal argument of
     * StartSimpleFederatedSearch is used only in the error description.
     */
    private String m_sThisPortalIdentity;

    /**
     * Prepares the request but does not read a response. The response is fetched later, when
     * FinishSimpleFederatedSearch calls GetResponse on the request stored here. The request state
     * must hold the portal password under PTC_FEDSEARCH_STATE_DATA_PORTALAUTHPASSWORD. It may also
     * hold SSO info under LansadexSSOInfo.
     */
    public void StartSimpleFederatedSearch(IPTSession pSession, String sSearchString, String sRequestingUser, String sRequestingPortal, String sRequestStateStorageName, IPTState pRequestState, Object pHttpSession, int nSkip, int nMax) {
        try {
            // create SOAP message
            IOKHttpSession spHttpSession = (IOKHttpSession) pHttpSession;
            ISOAPEnvelope spEnvelope = new SOAPEnvelope();

            IXPPropertyBag spWebServicePropBagConfigInfo = m_spWebService.GetProviderInfo();

            // pick the SOAP encoding from the PTC_HTTPSOAP_ENCODED provider setting
            int nEncoding;
            // A PTC_HTTPSOAP_ENCODED value of 0 selects encoding 3. Any other value selects 0, and
            // so does a missing setting, because it then loads as the default 1.
            if (0 == PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_HTTPSOAP_ENCODED", 1)) {
                nEncoding = 0x00000003;
            } else {
                nEncoding = 0x00000000;
            }
            spEnvelope.SetRPCEncoded(nEncoding);

            // set namespace and method
            spEnvelope.SetNamespace("urn:lansadex-com:Search");
            // The SOAPAction header set further down repeats this namespace and method, so the two
            // must be changed together.
            spEnvelope.SetMethod("BasicSearch");

            // write parameters
            spEnvelope.WriteStringParameter("SearchString", sSearchString);

            String bstrtThisPortalIdentity = m_sThisPortalIdentity;
            spEnvelope.WriteStringParameter("RequestingPortal", bstrtThisPortalIdentity);

            // read the requesting portal password from the RequestState object.
            IPTState spRequestState = pRequestState;
            String bstrtRequestingPortalPassword = null;
            try {
                // A failed read stops the whole call through ThrowException instead of sending an
                // empty password.
                bstrtRequestingPortalPassword = spRequestState.GetAsString("PTC_FEDSEARCH_STATE_DATA_PORTALAUTHPASSWORD");
            } catch (Exception e) {
                ThrowException(e, "PTFederatedSearchProvider::StartSimpleFederatedSearch: Federated Search Provider was not able to retrieve the Requesting Portal Password from the RequestState object.", -2147467259);
            }

            spEnvelope.WriteStringParameter("RequestingPortalPassword", bstrtRequestingPortalPassword);
            spEnvelope.WriteStringParameter("RequestingUser", sRequestingUser);
            spEnvelope.WriteIntegerParameter("NumberToSkip", nSkip);
            spEnvelope.WriteIntegerParameter("MaximumReturn", nMax);

            // user preferences
            Object[] vtUserPrefMask = null;
            // The preference mask may stay null when the setting is absent; the lookup is then
            // skipped and a null array is passed on to InvertStringArray.
            vtUserPrefMask = PTBasePersist.PXARRAY1D_LOAD(spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_USERPREFS", vtUserPrefMask);

            // preferences
            m_spSession = pSession;
            String[][] vtsaPrefs = (String[][]) null;
            if (null != vtUserPrefMask) {
                // Preferences are looked up only for the names in the mask, and the rows are
                // converted to strings before being written.
                IPTSessionInfo si = m_spSession.GetSessionInfo();
                Object[][] temp = si.LookupPreferences(Global.ConvertObjectArrayToStringArray(vtUserPrefMask), 0);
                vtsaPrefs = Global.ConvertObjectArrayToStringArray(temp);
            }
            // The lookup result goes through Global.InvertStringArray before being written as
            // NamedValue structs; the Settings array below is written without that step.
            spEnvelope.WriteArrayOfStruct("UserPreferences", "NamedValue", "http://www.lansadex.com/xmlschemas/sws/", SEARCH_STRUCTS.m_vtNamedValue, Global.InvertStringArray(vtsaPrefs));

            // user info
            String[] vtsaUserInfoMask = null;
            // Unlike the preference mask, this mask is not null-checked before
            // LookupUserInfoSettings is called.
            vtsaUserInfoMask = Global.ConvertObjectArrayToStringArray(PTBasePersist.PXARRAY1D_LOAD(spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_USERINFOSETTINGS", vtsaUserInfoMask));

            // user info
            IPTUserInfo spUserInfo = m_spSession.GetUserInfo();
            Object[][] aUserInfo = spUserInfo.LookupUserInfoSettings(vtsaUserInfoMask);
            String[][] vtsaUserInfo = Global.ConvertObjectArrayToStringArray(aUserInfo);
            spEnvelope.WriteArrayOfStruct("UserInfo", "NamedValue", "http://www.lansadex.com/xmlschemas/sws/", SEARCH_STRUCTS.m_vtNamedValue, Global.InvertStringArray(vtsaUserInfo));

            // user id
            int lUserID = m_spSession.GetSessionInfo().GetCurrentUserID();
            spEnvelope.WriteIntegerParameter("UserID", lUserID);

            // federated portal id
            spEnvelope.WriteIntegerParameter("FederatedPortalID", m_lFederatedPortalID);

            // convert the portal settings to a string array.
            IXPPropertyBag spFederatedPortalProviderSettings = m_spPBSettings;
            // The settings bag from Initialize is flattened into name/value rows for the Settings
            // array.
            String[][] vsaProviderSettings = XUIClientMacros.PropertyBagToArray(spFederatedPortalProviderSettings);

            spEnvelope.WriteArrayOfStruct("Settings", "NamedValue", "http://www.lansadex.com/xmlschemas/sws/", SEARCH_STRUCTS.m_vtNamedValue, vsaProviderSettings);

            // determine if we should send the login token
            int lSendLoginToken = PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_SENDLOGINTOKEN", 1);
            if (0 != lSendLoginToken) {
                int lTokenLifetime = 10;
                lTokenLifetime = PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_LOGINTOKENVALID", 10);

                String bstrtLoginToken = m_spSession.GetToken(lTokenLifetime);
                spEnvelope.WriteStringParameter("LoginToken", bstrtLoginToken);
            } else {
                // An empty LoginToken is still written, so the parameter is present in the
                // envelope whether or not a token is sent.
                spEnvelope.WriteStringParameter("LoginToken", "");
            }

            // Reads two server configuration values from the global settings object and sends them
            // as SoapApiUrl and PortalUUID.
            IPTServerConfigSettings spConfigSettings = (IPTServerConfigSettings) m_spSession.OpenGlobalObject(53, false);
            String bstrSOAPURL = spConfigSettings.GetSettingAsString(63);
            spEnvelope.WriteStringParameter("SoapApiUrl", bstrSOAPURL);

            String bstrPortalUUID = spConfigSettings.GetSettingAsString(62);
            spEnvelope.WriteStringParameter("PortalUUID", bstrPortalUUID);

            // create the http request and serialize the SOAP request
            String bstrtSOAPURL = m_sInvocationURL;
            // The target is the URL resolved in Initialize; if Initialize has not run, the web
            // service field is null and this call fails.
            IOKHttpRequest spHttpRequestParallel = (IOKHttpRequest) m_spWebService.CreateHTTPRequest(spHttpSession, InternalSession.GetHttpService().CreateUrl(bstrtSOAPURL));

            // SSO session?
            IPTSSOInfo spSSOInfo = null;
            // SSO info is optional: a failed read is only logged, and setup continues with null.
            try {
                spSSOInfo = (IPTSSOInfo) spRequestState.GetAsObject("LansadexSSOInfo");
            } catch (Exception e) {
            	logger.Warn(e, "PTFederatedSearchProvider::StartSimpleFederatedSearch, exception caught trying to read SSO Info, resetting to NULL.");
                spSSOInfo = null;
            }

            // setup the web service request and pass in the request body
            m_spWebService.SetupHTTPRequest(spHttpRequestParallel, spSSOInfo);
            {
                // All parameters have been written by this point; parameters written to the
                // envelope after Serialize would not be part of this buffer.
                byte[] saBuffer = spEnvelope.Serialize();
                spHttpRequestParallel.SetBody(saBuffer);
            }

            // additional HTTP stuff
            spHttpRequestParallel.SetHttpMethod("POST");
            spHttpRequestParallel.GetRequestHeaders().SetHeader("Cache-Control", "no-cache\r\nPragma: no-cache");

            // Must match the namespace and method set on the envelope: "urn:lansadex-com:Search" +
            // "." + "BasicSearch", in double quotes.
            String bstrtCompleteActionHeader = "\"urn:lansadex-com:Search.BasicSearch\"";
            // SOAPAction is the quoted string "namespace.method", here
            // "urn:lansadex-com:Search.BasicSearch".
            spHttpRequestParallel.GetRequestHeaders().SetHeader("SOAPAction", bstrtCompleteActionHeader);
            logger.Info("PTFederatedSearchProvider::DoBasicSearch The action header is <{0}>", bstrtCompleteActionHeader);

            // Marks the body as UTF-8 XML, the form the SOAP server reads.
            spHttpRequestParallel.GetRequestHeaders().SetHeader("Content-Type", "text/xml; charset=\"UTF-8\"");

            // now knock the request into the request state object.
            spRequestState.Add(sRequestStateStorageName, spHttpRequestParallel, 0, false);
            return;
        }
        catch (Exception __exc) {
            // Any failure above is described together with the call's arguments, logged as a
            // warning and rethrown as an XPException; the other methods here wrap errors the same
            // way.
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTFederatedSearchProvider.StartSimpleFederatedSearch", "pSession", pSession, "sSearchString", sSearchString, "sRequestingUser", sRequestingUser, "sRequestingPortal", sRequestingPortal, "sRequestStateStorageName", sRequestStateStorageName, "pRequestState", pRequestState, "pHttpSession", pHttpSession, "nSkip", Integer.valueOf(nSkip), "nMax", Integer.valueOf(nMax)});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Returns the parsed response, or null when no request or no response was available, with a
     * message appended to pbstrErrorMessage. HTTP errors and service errors are thrown instead.
     * bstrRequestStateStorageName must match the name given to StartSimpleFederatedSearch.
     */
    public IPTSearchResponse FinishSimpleFederatedSearch(String bstrRequestStateStorageName, IXPPropertyBag spWebServiceSettings, int lWebServiceID, Object vAppData, IPTState spRequestState, XPStringBuilder pbstrErrorMessage) {
        try {
            Object vtHttpRequest = spRequestState.GetAsObject(bstrRequestStateStorageName);
            IOKHttpRequest spHttpRequest = (IOKHttpRequest) vtHttpRequest;
            IOKHttpResponse spHttpResponse = null;

            // With no stored request, GetResponse is skipped and the null check below handles the
            // case.
            if (null != spHttpRequest) {
                try {
                    // If GetResponse fails, the error text is appended to pbstrErrorMessage before
                    // the exception is thrown, so callers see the message either way.
                    spHttpResponse = spHttpRequest.GetResponse();
                } catch (XPException e) {
                    logger.Warn(e, "PTFederatedSearchProvider::FinishSimpleFederatedSearch, exception caught trying to get the HTTP response.");
                    String sErrorMessage = e.GetMessage();

                    pbstrErrorMessage.Append(sErrorMessage);

                    ThrowException(e, "There was no HTTP response from the web service.  Service may be offline or have an invalid port specification.", -2147199479);
                }
            }

            // This path returns null rather than throwing, so callers must check the result for
            // null.
            if (null == spHttpResponse || null == spHttpRequest) {

                String sErrorMessage = "The federated portal may be offline, or this federated portal is configured incorrectly.";
                logger.Error("PTFederatedSearchProvider::FinishSimpleFederatedSearch: search failed.  The federated portal may be offline, or the URL for the search page for this federated portal may be incorrect.  Error message returned is: {0}", sErrorMessage);


                pbstrErrorMessage.Append(sErrorMessage);
                return null;
            }

            int lResponseCode = spHttpResponse.GetResponseCode();
            // Only status codes 200 through 206 are accepted. For example, a 404 throws with
            // "error code: 404" in the message, and a 302 is not followed but treated as an error.
            switch (lResponseCode) {
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
                break;
            default:
                ThrowException("The service responded with an error code: " + lResponseCode + " and may not be configured properly.", -2147199479);
            }

            // get the response body
            byte[] vResponseBody = spHttpResponse.GetBodyAsBinary();

            // parse the data that came back
            ISOAPEnvelope spEnvelope = new SOAPEnvelope();
            // Restore parses the response body; the response object then reads its results and
            // error code from this envelope.
            spEnvelope.Restore(vResponseBody);

            // set application (or client's) specified data valued for this call
            IPTState vtApplicationData = (IPTState) vAppData;

            PTFederatedSearchResponse pSearchResponse = new PTFederatedSearchResponse();
            
            // Uses the session stored by the most recent StartSimpleFederatedSearch on this
            // instance.
            pSearchResponse.Initialize(spEnvelope, spWebServiceSettings, lWebServiceID, m_lFederatedPortalID, vtApplicationData, m_spSession);

            // check for errors.
            int lServiceErrorCode = pSearchResponse.GetErrorCode();
            // Codes 10, 11 and 12 throw at once with only the service's message. Every other
            // nonzero code is logged and thrown with a formatted message. For example, code 3 is
            // logged and thrown as "... Code returned 0x" plus the hex of 3, while an unlisted
            // code such as 8 gets the same default error as -1.
            if (0 != lServiceErrorCode) {

                String bstrtServiceError = pSearchResponse.GetErrorMessage();
                int lError = -2147467259;
                switch (lServiceErrorCode) {
                case -1:
                    // default error if we don't know what it is
                    lError = -2147467259;
                    break;
                case 1:
                    lError = -2147199488;
                    break;
                case 2:
                    lError = -2147199487;
                    break;
                case 3:
                    lError = -2147199486;
                    break;
                case 4:
                    lError = -2147199485;
                    break;
                case 5:
                    lError = -2147199484;
                    break;
                case 6:
                    lError = -2147199483;
                    break;
                case 7:
                    lError = -2147204312;
                    break;
                case 10:
                    lError = -2147199482;
                    ThrowException(bstrtServiceError, lError);
                    break;
                case 11:
                    lError = -2147199481;
                    ThrowException(bstrtServiceError, lError);
                    break;
                case 12:
                    lError = -2147199480;
                    ThrowException(bstrtServiceError, lError);
                    break;
                default:
                    lError = -2147467259;
                }

                logger.Error("PTFederatedSearchProvider::FinishSimpleFederatedSearch: search failed with service-defined error.  Message returned: '{1}'.  Code returned: '{0}'.", lServiceErrorCode, bstrtServiceError);
                // Reached for every nonzero code not thrown inside the switch. The message carries
                // both the service text and the code in hex.
                ThrowException("An error was returned by the search service: '" + bstrtServiceError + "'. Code returned 0x" + XPConvert.ToHexString(lServiceErrorCode) + ".", lError);
            }

            return pSearchResponse;
        }
        catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTFederatedSearchProvider.FinishSimpleFederatedSearch", "bstrRequestStateStorageName", bstrRequestStateStorageName, "spWebServiceSettings", "[NOT TRACED]", "lWebServiceID", Integer.valueOf(lWebServiceID), "vAppData", vAppData, "spRequestState", spRequestState, "pbstrErrorMessage", pbstrErrorMessage});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public java.lang.Object GetCapabilities(int lFederatedSearchCapability) {
        return null;
    }

    public String GetDescription() {
        return "Search Web Services search provider.";
    }

    /**
     * Matches the CLSID of the first provider in PTFederatedSearchProviderRegistry's table, so
     * registry lookups with this value find that entry.
     */
    public String GetFederatedSearchProviderCLSID() {
        return "{16153543-D12F-460F-9331-E7F1595F3A1E}";
    }

    /**
     * The image UUID is the same string as the provider CLSID.
     */
    public String GetImageUUID() {
        try {
            return GetFederatedSearchProviderCLSID();
        }
        catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTFederatedSearchProvider.GetImageUUID"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public String GetName() {
        return "Lansadex Federated Portal Provider";
    }

    /**
     * pSession is not stored here; the session used for requests comes from
     * StartSimpleFederatedSearch.
     */
    public void Initialize(IPTSession pSession, IXPPropertyBag pbagConfigInfo, IPTWebService pWebService, int lFederatedPortalID, String bstrThisPortalIdentity) {
        try {
            m_spWebService = pWebService;
            m_lFederatedPortalID = lFederatedPortalID;
            m_spPBSettings = pbagConfigInfo;
            m_sThisPortalIdentity = bstrThisPortalIdentity;

            String sTargetURL;
            // The URL is built from the PTC_HTTPSWS_SEARCHURL setting. An empty result makes
            // FixURLIfNecessary throw, so Initialize fails and no invocation URL is set.
            sTargetURL = m_spWebService.GetAbsoluteURL("PTC_HTTPSWS_SEARCHURL");
            sTargetURL = FixURLIfNecessary(sTargetURL);

            // put var into the log
            logger.Info("PTFederatedSearchProvider::Initialize, setting search URL: {0}.", sTargetURL);

            m_sInvocationURL = sTargetURL;
        }
        catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTFederatedSearchProvider.Initialize", "pSession", pSession, "pbagConfigInfo", pbagConfigInfo, "pWebService", pWebService, "lFederatedPortalID", Integer.valueOf(lFederatedPortalID), "bstrThisPortalIdentity", bstrThisPortalIdentity});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    private String FixURLIfNecessary(String psURL) {
        String sURL = psURL;
        if (sURL == null || sURL.length() == 0) {
            ThrowException("PTFederatedSearchProvider::FixURLIfNecessary: An empty URL has been passed to the search provider.", -2147205119);
        } else {
            // prepend http:// when the URL has no http or https scheme
            if (sURL.length() < "http://".length() || !(sURL.startsWith("http://") || sURL.startsWith("https://"))) {
                sURL = "http://" + sURL;
            }
        }

        return sURL;
    }
}
