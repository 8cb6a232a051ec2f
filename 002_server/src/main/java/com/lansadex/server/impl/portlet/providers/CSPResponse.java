/*
 * Wraps one finished outbound HTTP request made for a portlet or a gateway call, and turns its
 * response into portal markup or a gateway reply. The constructor checks the request state and
 * status code once, stores an error code and message for any failure, and sends a usage or view
 * analytics event. Later calls to ProcessErrorInfo, Persist, GetTransformedBody and
 * GetGatewayContent all read that stored state. GetTransformedBody runs a transformer chosen by
 * MIME type over the body, caches the parsed fragments on the response, then rewrites URL,
 * placeholder and setting-tag fragments using gateway URLs and stored values. Static helpers sort
 * HTTP codes into classes and build the script or tag that sets up the client-side portlet object.
 */
package com.lansadex.server.impl.portlet.providers;

import com.lansadex.analytics.openusage.ASEventFactory;
import com.lansadex.analytics.openusage.IASPortalEvent;
import com.lansadex.analytics.openusage.IPortletViewEvent;
import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.exceptions.OKHttpException;
import com.lansadex.openkernel.http.IOKHttpHeaders;
import com.lansadex.openkernel.http.IOKHttpInputStream;
import com.lansadex.openkernel.http.IOKHttpRequest;
import com.lansadex.openkernel.http.IOKHttpRequestTimingInfo;
import com.lansadex.openkernel.http.IOKHttpResponse;
import com.lansadex.openkernel.http.IOKRedirectSpace;
import com.lansadex.openkernel.http.IOKUrl;
import com.lansadex.openkernel.http.OKHttpRequestState;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminSettings;
import com.lansadex.server.IPTContent;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUserInterface;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.CharsetConverter;
import com.lansadex.server.impl.core.common.URIComparator;
import com.lansadex.server.impl.core.common.URIParser;
import com.lansadex.server.impl.portlet.transformers.ITransformer;
import com.lansadex.server.impl.portlet.transformers.MarkupFragment;
import com.lansadex.server.impl.portlet.transformers.PTXMLTag;
import com.lansadex.server.impl.portlet.transformers.TransformerMap;

/**
 * Holds one request/response pair for the whole of its life. ProcessErrorInfo returns non-null
 * exactly when the constructor recorded an error. On some error paths the constructor returns
 * before m_strMIMEType is set, so that field can still be null.
 */
public class CSPResponse extends PTBase {

    /**
     * Tag names compared with the first column of a tag's object array in GetTransformedBody; the
     * comparison is case-sensitive.
     */
    public static final String c_lpcwstrTagUserInfo = "userInfo";
    public static final String c_lpcwstrTagUserSetting = "userSetting";
    public static final String c_lpcwstrTagCommunitySetting = "communitySetting";
    /**
     * Attribute name that GetNameAttribute searches for among a tag's type 3 columns.
     */
    private static final String c_lpcwstrTagName = "name";
    /**
     * Response header whose value is percent-U decoded and appended as the last fragment, with
     * type 5.
     */
    private static final String c_bstrtCSPTitleBar = "CSP-Title-Bar";
    /**
     * When this response header equals "yes" (case ignored), GetGatewayContent sends the body as
     * binary even if a transformer exists for its type.
     */
    private static final String c_strPTGWStreaming = "PTGW-Streaming";
    private static final String c_strPTGWStreaming_Yes = "yes";
    /**
     * Response header that can switch the configured hosted display mode on or off. Only the two
     * values below have any effect.
     */
    private static final String CSP_DISPLAY_MODE_HEADER = "CSP-Display-Mode";
    private static final String DISPLAY_MODE_HOSTED = "Hosted";
    private static final String DISPLAY_MODE_SINGLE = "Single";
    private static final String STR_LOCATIONHEADER = "Location";
    private static final String STR_ZERO = "0";
    private static final String STR_TRUE = "true";
    private static final String STR_FALSE = "false";
    private static final String STR_CONTENTTYPE_IMAGE = "image/";
    private static final String STR_GET_METHOD = "GET";
    private static final String STR_POST_METHOD = "POST";
    private static final String c_lpctstrWMLFixFunction = "\r\nfunction __MakeAbsoluteURL(strURL) {\r\n\tvar intQSBegin = String.find(strURL, \"?\");\r\n\tvar strURLBase;\r\n\tif (-1 != intQSBegin) strURLBase = String.subString(strURL, 0, intQSBegin);\r\n\telse strURLBase = strURL;\r\n\tif (-1 != String.find(strURLBase, \":\")) return strURL;\r\n\tif (\"#\" == String.charAt(strURL, 0)) return strURL;\r\n\tif (\"/\" == String.charAt(strURL, 0)) {\r\n\t\treturn \"{1}\" + strURL; }\r\n\tvar strTempURL = strURL;\r\n\tvar strTempBaseURL = \"{2}\";\r\n\twhile (\"../\" == String.subString(strTempURL, 0, 3)) {\r\n\t\tstrTempURL = String.subString(strTempURL, 3, String.length(strTempURL));\r\n\t\tvar lLastSlashLoc = __LastIndexOf(strTempBaseURL, \"/\");\r\n\t\tif (-1 == lLastSlashLoc) { return strURL; }\r\n\t\tstrTempBaseURL = String.subString(strTempBaseURL, 0, lLastSlashLoc); }\r\n\tif (\"./\" == String.subString(strTempURL, 0, 2)) {\r\n\t\tstrTempURL = String.subString(strTempURL, 2, String.length(strTempURL)); }\r\n\treturn strTempBaseURL + \"/\" + strTempURL; }\r\nfunction _{0}_FixURLForLansadex(strURL) {\r\n\tvar strAbsURL = __MakeAbsoluteURL(strURL);\r\n\tvar strProtocol = String.subString(strAbsURL, 0, 5);\r\n\tvar intFragment = String.find(strAbsURL, \"#\");\r\n\tif (intFragment == -1) intFragment = String.length(strAbsURL);\r\n\tstrAbsURL = URL.escapeString(String.subString(strAbsURL, 0, intFragment)) + String.subString(strAbsURL, intFragment, String.length(strAbsURL));\r\n\tif (\"http:\" == strProtocol) {\r\n\t\treturn \"{3}\" + strAbsURL;\r\n\t} else if (\"https\" == strProtocol) {\r\n\t\treturn \"{4}\" + strAbsURL;\r\n\t} return strURL; }\r\nfunction __LastIndexOf(strInput, strCharToFind) {\r\n\tfor (var i = String.length(strInput) - 1; i >= 0; i--){\r\n\t\tif (strCharToFind == String.charAt(strInput, i)) return i;}\r\n\treturn -1;}\r\n";
    /**
     * Script template with eleven placeholders, filled in by GetPTPortletConstructor. {0} names
     * the global pt_<id> variable that the HTML start functions below refer to.
     */
    private static final String c_strPTPortletConstructor = "<script type=\"text/javascript\" >\r\npt_{0} = new PTPortlet('{1}', '{2}', '{3}', '{4}', '{5}', '{6}', '{7}', '{8}', '{9}', '{10}');</script>\r\n";
    /**
     * Prefix passed to WML transformers. GetTransformedBody puts "_<objectID>" in front of it so
     * it matches the function name in c_lpctstrWMLFixFunction.
     */
    public static final String c_lpctstrWMLStartFunction = "_FixURLForLansadex(";
    /**
     * HTML start function used when a gateway or refresh space is configured; {0} is the object
     * ID.
     */
    public static final String c_lpctstrHTMLStartFunction = "pt_{0}.transformURL(";
    /**
     * HTML start function used when neither a gateway space nor a refresh space is configured.
     */
    public static final String c_lpctstrHTMLMakeAbsoluteFunction = "pt_{0}.makeAbsoluteURL(";
    /**
     * Dividing a status code by this gives its hundreds digit, which is used as its class; for
     * example 404 / 100 = 4.
     */
    private static final int LNG_HTTPCODECATEGORY_MULTIPLIER = 100;
    private static final int LNG_HTTPCODECATEGORY_INFORMATIONAL = 1;
    private static final int LNG_HTTPCODECATEGORY_OK = 2;
    private static final int LNG_HTTPCODECATEGORY_REDIRECTION = 3;
    private static final int LNG_HTTPCODECATEGORY_CLIENTERROR = 4;
    private static final int LNG_HTTPCODECATEGORY_SERVERERROR = 5;
    private IPTGadgetInfo m_spGadgetInfo;
    /**
     * Response taken from the request in the constructor. It can be null, in which case the
     * constructor records an error and returns early.
     */
    private IOKHttpResponse m_spHttpResponseParallel;
    private IOKRedirectSpace m_spRedirectSpace;
    private IOKRedirectSpace m_spRefreshSpace;
    private IOKHttpRequest m_spHttpRequestParallel;
    /**
     * Stays 0 unless the constructor read a status code. ProcessErrorInfo relies on 0 meaning that
     * no response code was read.
     */
    private int m_ResponseCode;
    /**
     * Lower-cased Content-Type, or "" when the response headers give no type. It is still null if
     * the constructor returned on an error path.
     */
    private String m_strMIMEType;
    private boolean m_bIsGatewayRequest;
    private String m_strError;
    /**
     * Zero means no error was recorded. Any non-zero value makes ProcessErrorInfo build an error
     * array.
     */
    private int m_iErrorCode;
    private String m_strPortletID;
    /**
     * Set only when the request ended in the ERROR state. It supplies the exception message column
     * in ProcessErrorInfo.
     */
    private OKHttpException m_okException;
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.PortletProvider,
												 CSPResponse.class);

    /**
     * Checks the request in a fixed order: the streaming state, then any state other than DONE,
     * then a null response, then the status code. Each failing branch stores m_iErrorCode and
     * m_strError and returns, and throws only for gateway requests. For portlet requests, HTTP
     * errors, 304 and redirects are also recorded as failures, and the object stays usable for
     * ProcessErrorInfo.
     */
    public CSPResponse(IOKHttpRequest pRequest, IOKRedirectSpace spRedirectSpace,
	    IOKRedirectSpace spRefreshSpace, IPTGadgetInfo spGadgetInfo, boolean bIsGatewayRequest, int iUserID)
	    {

	// Must be assigned before GetLoggerInfo runs below, because that method reads the gadget's
	// object and class IDs.
	m_spGadgetInfo = spGadgetInfo;

	m_spRedirectSpace = spRedirectSpace;
	m_spRefreshSpace = spRefreshSpace;
	m_spHttpResponseParallel = pRequest.GetResponse();

	m_bIsGatewayRequest = bIsGatewayRequest;
	m_spHttpRequestParallel = pRequest;
	m_iErrorCode = 0;
	m_ResponseCode = 0;

	// Label such as "Portlet ID=200, User ID=7"; it is built into every error message below.
	String categoryInstanceName = GetLoggerInfo(iUserID);
	m_strPortletID = XPConvert.ToString(spGadgetInfo.GetObjectID());
	long lResponseTime = 99999;
	IOKHttpRequestTimingInfo spInfo = pRequest.GetTimings();
	Object o = null;
	if (null != spInfo) {
	    lResponseTime = spInfo.GetTotalRequestTime();
	    // Only class IDs 43 and 61, which GetLoggerInfo labels as portlet and portlet template,
	    // create an analytics event, and only when timing info exists. Gateway requests get a use
	    // event; all other requests get a view event.
	    if (spGadgetInfo.GetClassID() == 43 || spGadgetInfo.GetClassID() == 61) {
		String strUserID = XPConvert.ToString(iUserID);
		logger.Debug("Portlet ID {0}, User ID {1} = CSPResponse: response time={2}", m_strPortletID, strUserID, XPConvert.ToString(lResponseTime));
		if (m_bIsGatewayRequest) {
		    o = ASEventFactory.createPortletUseEvent();
		} else {
		    o = ASEventFactory.createPortletViewEvent();
		}
		((IASPortalEvent) o).setResponseTime(new Integer(
			XPConvert.ToInteger(lResponseTime)));
		((IASPortalEvent) o).setPortletId(new Integer(spGadgetInfo.GetObjectID()));
		((IASPortalEvent) o).setCommunityId(new Integer(spGadgetInfo.GetPageContainerObjectID()));
		((IASPortalEvent) o).setPageId(new Integer(spGadgetInfo.GetPageID()));
		((IASPortalEvent) o).setUserId(new Integer(iUserID));
	    }
	}

	// For a streaming request the response stream is handed off under a PT-Stream-ID header. The
	// state checks are skipped, but the status code and MIME type are still read below.
	if (OKHttpRequestState.STREAMING == m_spHttpRequestParallel.GetRequestState()) {
	    logger.Debug("CSPResponse() - Creating streaming CSPResponse object.");
	    PassStreamToBinaryGatewayFilter();
	} else {
	// Any state other than DONE counts as a failure here. A view event is flagged as an error page
	// and sent at once, because the method returns before the common send further down.
	if (OKHttpRequestState.DONE != m_spHttpRequestParallel.GetRequestState()) {
	    if (null != o) {
		if (o instanceof IPortletViewEvent) {
		    ((IPortletViewEvent) o).setErrPage(true);
		}
		((IASPortalEvent) o).sendEvent();
	    }

	    // Terminal states other than CANCELED are reported as network errors (ERROR) or unknown
	    // errors. CANCELED and any state that is not terminal are reported as timeouts.
	    if (m_spHttpRequestParallel.GetRequestState() != OKHttpRequestState.CANCELED &&
		    m_spHttpRequestParallel.GetRequestState().IsTerminalState()) {

		if (m_spHttpRequestParallel.GetRequestState() == OKHttpRequestState.ERROR) {
		    m_iErrorCode = -2147203533;
		    m_strError = "Portlet request failed due to a network error: " + categoryInstanceName
				+ ", URL='" + pRequest.GetRequestUrl() + "'";
		    // Only the ERROR branch keeps the exception, so ProcessErrorInfo can add its message.
		    m_okException = m_spHttpRequestParallel.GetErrorInfo();
		} else {
		    m_iErrorCode = -2147203533;
		    m_strError = "Portlet request failed due to a unknown error: " + categoryInstanceName
				+ ", URL='" + pRequest.GetRequestUrl() + "'";
		}
	    } else {
		m_iErrorCode = -2147203532;
		m_strError = "Portlet request timed out: " + categoryInstanceName + ", URL='" +
			    pRequest.GetRequestUrl() + "'";
	    }

	    // Gateway requests fail by throwing. Portlet requests just return and leave the error for
	    // ProcessErrorInfo.
	    if (m_bIsGatewayRequest) {
		ThrowException(m_strError, m_iErrorCode);
	    }
	    return;
	}
	}

	// Reached only when the request is DONE or streaming. A missing response is reported with the
	// same error code as a network failure.
	if (null == m_spHttpResponseParallel) {
	    if (null != o) {
		if (o instanceof IPortletViewEvent) {
		    ((IPortletViewEvent) o).setErrPage(true);
		}
		((IASPortalEvent) o).sendEvent();
	    }
	    m_iErrorCode = -2147203533;
	    m_strError = "Portlet request failed, GetResponse returned a null pointer.  " +
			categoryInstanceName + ", URL='" + pRequest.GetRequestUrl() + "'";

	    if (m_bIsGatewayRequest) {
		ThrowException(m_strError, m_iErrorCode);
	    }
	    return;
	}

	m_ResponseCode = m_spHttpResponseParallel.GetResponseCode();

	if (!m_bIsGatewayRequest) {
	    // 304 is grouped with the 4xx and 5xx codes, since cached-response replies give no usable
	    // portlet body.
	    if (IsHTTPErrorCode(m_ResponseCode) || 304 == m_ResponseCode) {
		if (null != o) {
		    if (o instanceof IPortletViewEvent) {
			((IPortletViewEvent) o).setErrPage(true);
		    }
		    ((IASPortalEvent) o).sendEvent();
		}
		m_iErrorCode = -2147203531;
		m_strError = "Portlet request failed, the remote server returned HTTP error '" +
			    m_ResponseCode + "'.  " + categoryInstanceName + ", URL='" +
			    pRequest.GetRequestUrl() + "'";
		return;
	    }

	    // Only 301, 302, 303 and 307 count as redirects here. The Location value is quoted in the
	    // message only; it is not followed.
	    if (IsHTTPRedirectCode(m_ResponseCode)) {
		if (null != o) {
		    if (o instanceof IPortletViewEvent) {
			((IPortletViewEvent) o).setErrPage(true);
		    }
		    ((IASPortalEvent) o).sendEvent();
		}
		String strRedirectURIRef = m_spHttpResponseParallel.GetResponseHeaders().GetHeader(STR_LOCATIONHEADER);

		m_iErrorCode = -2147203530;
		m_strError = "Portlet request failed, the remote server returned HTTP redirect code '"
			+ m_ResponseCode + "' to a resource (" + strRedirectURIRef +
			") that did not match any of the gateway prefixes.  " +
			categoryInstanceName + ", URL='" + pRequest.GetRequestUrl() + "'";
		return;
	    }
	} else {
	    // gateway request: only report GET/POST requests that are neither redirects nor images
	    if (null != o) {
		IOKHttpHeaders headers = m_spHttpResponseParallel.GetResponseHeaders();
		String strLowerCaseContentType = null;
		if (null != headers) {
		    strLowerCaseContentType = headers.GetMimeType();
		}

		if (null != strLowerCaseContentType) {
		    strLowerCaseContentType = XPStringUtility.ToLowerCase(strLowerCaseContentType);
		}

		// The checks run in order. A redirect, a method other than GET or POST, or an image
		// content type each set o to null, so no event is sent below.
		if (IsHTTPRedirectCode(m_ResponseCode)) {
		    o = null;
		} else if (!(STR_GET_METHOD.equals(m_spHttpRequestParallel.GetHttpMethod()) ||
			STR_POST_METHOD.equals(m_spHttpRequestParallel.GetHttpMethod()))) {
		    o = null;
		} else if (null != strLowerCaseContentType &&
			XPStringUtility.StartsWith(strLowerCaseContentType, STR_CONTENTTYPE_IMAGE)) {
		    o = null;
		} else {
		    ((IASPortalEvent) o).setUrl(pRequest.GetRequestUrl().toString());
		    IOKHttpHeaders requestHeaders = m_spHttpRequestParallel.GetRequestHeaders();
		    ((IASPortalEvent) o).setReferer(requestHeaders.GetHeader("referer"));
		    ((IASPortalEvent) o).setBrowser(requestHeaders.GetHeader("user-agent"));
		}
	    }
	}

	// Single send point for every path that gets this far. The error paths above have already sent
	// their event and returned.
	if (null != o) {
	    ((IASPortalEvent) o).sendEvent();
	}

	// Lower-cased so that TransformerMap lookups see one form of the type. An empty string stands
	// in for a missing type.
	m_strMIMEType = m_spHttpResponseParallel.GetResponseHeaders().GetMimeType();

	if (null != m_strMIMEType) {
	    m_strMIMEType = XPStringUtility.ToLowerCase(m_strMIMEType);
	}
	else {
	    m_strMIMEType = "";
	}
    }

    /* Error info is returned as a 2 x n array: row 0 holds the property IDs,
       row 1 the matching values (error code, error text and, depending on the
       error, the response body and code, the timeouts or the exception message). */
   public Object [][] ProcessErrorInfo (int iPortletTimeout, int iPageTimeout) {
	// Returning null here lets callers treat a null result as "no error".
	if (m_iErrorCode == 0) {
	    return (Object[][])null;
	}

	// Column count: 4 when a response code exists or the request timed out, 3 when only an
	// exception is stored, otherwise 2. A response code and a timeout cannot both be present,
	// because the status code is read only after the state check. Example: an ERROR-state failure
	// with an exception gives property IDs 11, 12 and 15.
	boolean bResponseCodeExists = !(m_ResponseCode == 0);
	int iArrayLength = 2;
	if (bResponseCodeExists || m_iErrorCode == -2147203532) {
	    iArrayLength = 4;
	} else if (m_okException != null) {
	    iArrayLength++;
	}

	Object[][] arr = new Object[2][iArrayLength];
	// Columns 0 and 1 are always the error code (ID 11) and the error text (ID 12).
	arr[1][0] = new Integer(m_iErrorCode);
	arr[0][0] = new Integer(11);
	arr[1][1] = m_strError;
	arr[0][1] = new Integer(12);
	logger.Warn(m_strError);

	// HTTP error and redirect case: the response body (ID 13) and the status code as a string (ID
	// 14).
	if (bResponseCodeExists && m_spHttpResponseParallel != null) {
	    String strBody = m_spHttpResponseParallel.GetBodyAsString();
	    arr[1][2] = strBody;
	    arr[0][2] = new Integer(13);
	    arr[1][3] = XPConvert.ToString(m_ResponseCode);
	    arr[0][3] = new Integer(14);
	} else if (m_iErrorCode == -2147203532) {
	    // add portlet timeout and effective timeout values
	    String strPortletTimeout = XPConvert.ToString(iPortletTimeout/1000);
	    arr[1][2] = strPortletTimeout;
	    arr[0][2] = new Integer(16);
	    String strEffectiveTimeout = XPConvert.ToString(m_spHttpRequestParallel.GetTimeout()/1000L);
	    arr[1][3] = strEffectiveTimeout;
	    arr[0][3] = new Integer(17);

	    logger.Warn("Portlet Web Service timeout: {0} seconds, " +
			"User page timeout: {1} seconds, " +
			"Portal will use the shorter of the two: {2} seconds.",
			strPortletTimeout,
			XPConvert.ToString(iPageTimeout/1000),
			strEffectiveTimeout);
	} else if (m_okException != null) {
	    // Network-error case: the exception message is stored under ID 15 and also logged.
	    String strExceptionInfo = m_okException.GetMessage();
	    arr[1][2] = strExceptionInfo;
	    arr[0][2] = new Integer(15);
	    logger.Warn(strExceptionInfo);
	}

	return arr;
    }

    /**
     * Chooses a label prefix by class ID; 18 and 35 share the data source label. Any other class
     * ID puts the raw class ID into the text. Example: class 43, object 200, user 7 gives "Portlet
     * ID=200, User ID=7".
     */
    private String GetLoggerInfo(int iUserID) {
	// describe the requested object for log and error messages
	int nUniqueID = m_spGadgetInfo.GetObjectID();
	int nClassID = m_spGadgetInfo.GetClassID();
	String sLoggerInfo;
	switch (nClassID)
	{
	    case 43:
		sLoggerInfo = "Portlet ID=" + nUniqueID + ", User ID=" + iUserID;
		break;
	    case 61:
		sLoggerInfo = "Portlet Template ID=" + nUniqueID + ", User ID=" + iUserID;
		break;
	    case 47:
		sLoggerInfo = "Web Service ID=" + nUniqueID + ", User ID=" + iUserID;
		break;
	    case 46:
		sLoggerInfo = "Federated Portal ID=" + nUniqueID + ", User ID=" + iUserID;
		break;
	    case 18:
	    case 35:
		sLoggerInfo = "Data Source ID=" + nUniqueID + ", User ID=" + iUserID;
		break;
	    default:
		sLoggerInfo = "Class ID=" + nClassID + ", Object ID=" + nUniqueID + ", User ID=" + iUserID;
	}

	return sLoggerInfo;
    }


    /**
     * Builds a 2 x n array with keys in row 0 and their values in row 1, in the dictionary's key
     * order. A null or empty dictionary gives null, so callers skip the assign step. Keys are
     * converted to strings before the value lookup.
     */
    private Object[][] GetArrayFromHashtable(IXPDictionary dict) {
	Object[][] objSettings = (Object[][])null;
	if (null != dict) {
	    int iNumSettings = dict.GetSize();
	    if (iNumSettings > 0) {
		objSettings = new Object[2][iNumSettings];
		IXPEnumerator xpKeys = dict.GetKeys();
		int iRow = 0;
		while (xpKeys.MoveNext()) {
		    String strKey = XPConvert.ToString(xpKeys.GetCurrent());
		    objSettings[0][iRow] = strKey;

		    objSettings[1][iRow] = dict.GetElement(strKey);
		    iRow++;
		}
	    }
	}
	return objSettings;
    }

    /**
     * Copies settings gathered on the request under six named realms into the gadget or the admin
     * settings. The two gadget realms are assigned as a whole with no allow-list. Personal,
     * session and community values must pass IsInPrefList against the matching allowed names, and
     * any others are only logged. Admin gadget settings are written only when pAdminSettings is
     * non-null, and they are not filtered. All values are converted to strings before storage.
     */
    public void Persist(IPTAdminSettings pAdminSettings, String[] vtUserPrefs,
	    String[] vtSessionPrefs, String[] vtCommunityPrefs) {
	// gadget settings
	IXPDictionary hashSettings = m_spHttpRequestParallel.GetNewSettings("CSP-Gadget-Realm-User-Pref");
	Object[][]objSettings = GetArrayFromHashtable(hashSettings);
	if (null != objSettings) {
	    m_spGadgetInfo.AssignGadgetSettingsEx(objSettings, false);
	}

	// community gadget settings
	hashSettings = m_spHttpRequestParallel.GetNewSettings("CSP-Gadget-Realm-Pref");
	objSettings = GetArrayFromHashtable(hashSettings);
	if (null != objSettings) {
	    m_spGadgetInfo.AssignCommunityGadgetSettingsEx(objSettings, false);
	}

	// personal settings
	hashSettings = m_spHttpRequestParallel.GetNewSettings("CSP-User-Pref");
	if (null != hashSettings) {
	    IXPEnumerator xpKeys = hashSettings.GetKeys();
	    int iRow = 0;
	    while (xpKeys.MoveNext()) {
		String strKey = XPConvert.ToString(xpKeys.GetCurrent());
		String strValue = XPConvert.ToString(hashSettings.GetElement(strKey));
		//only set personal preferences that are in the allowed list
		if (IsInPrefList(strKey, vtUserPrefs)) {
		    m_spGadgetInfo.AddPersonalSetting(strKey, strValue);
		} else {
		    logger.Info("Portlet ID {0} tried to set a user setting named '{1}' that was not found in the list of allowed settings for this web service.  The setting will not be stored to the database.",
				m_strPortletID, strKey);
		}
		iRow++;
	    }
	}

	// session preferences
	hashSettings = m_spHttpRequestParallel.GetNewSettings("CSP-Session-Pref");
	if (null != hashSettings) {
	    IXPEnumerator xpKeys = hashSettings.GetKeys();
	    int iRow = 0;
	    while (xpKeys.MoveNext()) {
		String strKey = XPConvert.ToString(xpKeys.GetCurrent());
		String strValue = XPConvert.ToString(hashSettings.GetElement(strKey));
		//only set session preferences that are in the allowed list
		if (IsInPrefList(strKey, vtSessionPrefs)) {
		    m_spGadgetInfo.AddSessionPreference(strKey, strValue);
		} else {
		    logger.Info("Portlet ID {0} tried to set a session preference named '{1}' that was not found in the list of allowed preferences for this web service.  The preference will not be stored on the session.",
				m_strPortletID, strKey);
		}
		iRow++;
	    }
	}

	// community settings
	hashSettings = m_spHttpRequestParallel.GetNewSettings("CSP-Realm-Pref");
	if (null != hashSettings) {
	    IXPEnumerator xpKeys = hashSettings.GetKeys();
	    int iRow = 0;
	    while (xpKeys.MoveNext()) {
		String strKey = XPConvert.ToString(xpKeys.GetCurrent());
		String strValue = XPConvert.ToString(hashSettings.GetElement(strKey));
		//only set community preferences that are in the allowed list
		if (IsInPrefList(strKey, vtCommunityPrefs)) {
		    m_spGadgetInfo.AddCommunitySetting(strKey, strValue);
		} else {
		    logger.Info("Portlet ID {0} tried to set a community setting named '{1}' that was not found in the list of allowed settings for this web service.  The setting will not be stored to the database.",
				m_strPortletID, strKey);
		}
		iRow++;
	    }
	}

	// admin gadget settings
	if (null != pAdminSettings) {
	    hashSettings = m_spHttpRequestParallel.GetNewSettings("CSP-Global-Gadget-Pref");
	    if (null != hashSettings) {
		IXPEnumerator xpKeys = hashSettings.GetKeys();
		int iRow = 0;
		while (xpKeys.MoveNext()) {
		    String strKey = XPConvert.ToString(xpKeys.GetCurrent());
		    String strValue = XPConvert.ToString(hashSettings.GetElement(strKey));
		    pAdminSettings.AddAdminGadgetSetting(strKey, strValue);
		    iRow++;
		}
	    }
	}
    }

    /**
     * Exact, case-sensitive match by XPStringUtility.Compare returning 0. A null name or a null
     * list returns false, so a null or empty allow-list rejects every key.
     */
    private boolean IsInPrefList(String strPrefName, String [] saPrefsList) {
	if (null == strPrefName || null == saPrefsList) {
	    return false;
	}

	int intPrefListCount = saPrefsList.length;
	for (int i=0; i<intPrefListCount; i++) {
	    if (0 == XPStringUtility.Compare(saPrefsList[i], strPrefName)){
		return true;
	    }
	}
	return false;
    }


    /**
     * The tag array has a type code in row 0, a name in row 1 and a value in row 2. Column 0 is
     * the tag itself, so the search starts at column 1. Type 3 columns are attributes, matching
     * how GetAutoJSTransformTag builds its tags. Returns the first case-sensitive match on "name",
     * or "" when there is none; callers test for the empty string.
     */
    public static String GetNameAttribute(Object [][] objXML) {
	// look for the name attribute
	for (int iAtt=1; iAtt<objXML[0].length; iAtt++) {
	    int iXMLType = XPConvert.ToInteger(objXML[0][iAtt]);
	    if (3 == iXMLType) {
		String strAtt = XPConvert.ToString(objXML[1][iAtt]);
		if (0 == strAtt.compareTo(c_lpcwstrTagName)) {
		    return XPConvert.ToString(objXML[2][iAtt]);
		}
	    }
	}

	return "";
    }

    /**
     * Scans row 0 for the wanted name. When bEncodePrefName is set, the name is percent-U encoded
     * first so it can match names stored in encoded form. The first match decodes its row 1 value
     * into bstrOut and returns the decoder's result. A null array or no match returns false and
     * leaves bstrOut untouched.
     */
    public static boolean GetAndDecodeValue(Object[][] vtValues, String lpcwstrPref, XPStringBuilder bstrOut, boolean bEncodePrefName) {
       if (null != vtValues) {
	   int lNumRows = vtValues[0].length;
	   for (int lRow = 0; lRow < lNumRows; lRow++) {
	       String strName = XPConvert.ToString(vtValues[0][lRow]);
	       String strEncodedPrefName = lpcwstrPref;
	       if (bEncodePrefName) {
		   strEncodedPrefName = CharsetConverter.WSTR2PercentU(lpcwstrPref);
	       }
	       if (0 == strName.compareTo(strEncodedPrefName)) {
		   String strValue = XPConvert.ToString(vtValues[1][lRow]);
		   return CharsetConverter.PercentUtoBSTR(strValue, bstrOut);
	       }
	    }
	}
	return false;
    }
    /**
     * Returns the part of the URL before the parser's path start, or the whole URL when the parser
     * finds no path.
     */
    public static String GetServerFromURL(String sURL) {
	URIParser l_refParsedURI = new URIParser(sURL);
	l_refParsedURI.FindURIReferenceEnd();

	int nPathStart = l_refParsedURI.getPathStart();

	// no path found
	if (-1 == nPathStart) {
	return sURL;
	}

	return XPStringUtility.Substring(sURL, 0, nPathStart);
    }

    public static String GetPathFromURL(String sURL, boolean bTrailingSlash) {
	String sResultURL = sURL;
	URIParser l_refParsedURI = new URIParser(sResultURL);
	l_refParsedURI.FindURIReferenceEnd();

	logger.Debug("CSPResponse::GetPathFromURL processing url {0}", sResultURL);

	int nQueryStart = l_refParsedURI.getQueryStart();

	logger.Debug("CSPResponse::GetPathFromURL found query start at index {0}", nQueryStart);

	if (-1 != nQueryStart) {
	    sResultURL = XPStringUtility.Substring(sResultURL, 0, (nQueryStart - 1));
	    logger.Debug("CSPResponse::GetPathFromURL removed query from url {0} to get {1}", sURL, sResultURL);
	}

	int nPos = XPStringUtility.LastIndexOf(sResultURL, '/');
	logger.Debug("CSPResponse::GetPathFromURL found last slash at index {0}", nPos);
	 if (0 == nPos) {
	    if (bTrailingSlash) {
		sResultURL = "/";
	    } else {
		sResultURL = "";
	     }
	} else if (-1 != nPos && '/' != XPStringUtility.CharAt(sResultURL, nPos - 1)) {
	    if (bTrailingSlash)
		nPos++;

		sResultURL = XPStringUtility.Substring(sResultURL, 0, nPos);
	    } else if (bTrailingSlash) {
		sResultURL = sResultURL + '/';
	    }

	logger.Debug("CSPResponse::GetPathFromURL found base URL to be {0}", sResultURL);
	return sResultURL;
    }

    /**
     * Looked up by MIME type and full request path; the result may be null when nothing handles
     * the type.
     */
    public ITransformer GetTransformer() {
	return TransformerMap.GetTransformer(m_strMIMEType, m_spHttpRequestParallel.GetRequestUrl().GetFullPath());
    }

    /**
     * Turns the body into a list of markup fragments and rewrites them for the portal. A
     * caller-supplied transformer is used as given; otherwise one is looked up by type. Parsing
     * happens once per response and is cached on it; the per-call rewriting below always runs on a
     * copy. URLs are routed through the gateway prefixes and setting tags are replaced with stored
     * values. For HTML, a client-side setup tag and an optional title fragment may be added.
     */
    public XPArrayList GetTransformedBody(IPTSession spSession, CSPPortletProviderConfig gpcConfigInfo,
	    AppDataState spAppGatewayInfo, int nGatewayID, ITransformer spTransformer) {
	if (null == spTransformer) {
	    spTransformer = GetTransformer();
	}
	if (null == spTransformer) {
	    // Throws when no transformer is found, so everything below can assume spTransformer is
	    // non-null.
	    ThrowExceptionStatic("CSPResponse.GetTransformedBody, no transformer available for content of type: " + m_strMIMEType,
				 -2147467259);
	}

	int nObjectID = m_spGadgetInfo.GetObjectID();
	String strObjectID = XPConvert.ToString(nObjectID);
	int nClassID = m_spGadgetInfo.GetClassID();
	int nCommunityID = 0;
	// The community ID is passed only when the page container's class ID is 512; otherwise it is
	// 0.
	if (512 == m_spGadgetInfo.GetPageContainerClassID()) {
	    nCommunityID = m_spGadgetInfo.GetPageContainerObjectID();
	}
	String strUUID = gpcConfigInfo.m_strPortletUUID;
	String friendlyGWkey = spAppGatewayInfo.GetFriendlyGatewayURLKeyword();
	// Any non-null keyword selects the friendly gateway URIs and the friendly assemble method
	// throughout this method.
	boolean useFriendGWUrl = friendlyGWkey != null;
	// check for the flag to determine if this request needs to pass the PageID
	int nPageID = 0;
	if (gpcConfigInfo.m_blnSendPageID) {
	    nPageID = m_spGadgetInfo.GetPageID();
	}
	String strGatewayURL = useFriendGWUrl ? spAppGatewayInfo.GetFriendlyGatewayURI() : spAppGatewayInfo.GetGatewayURI();
	String strSecureGatewayURL = useFriendGWUrl ? spAppGatewayInfo.GetFriendlySecureGatewayURI() : spAppGatewayInfo.GetSecureGatewayURI();
	IOKUrl spUrl = m_spHttpResponseParallel.GetUrl();
	String sSourceURLServer = spUrl.GetProtocolAndAuthority();
	String sSourceURLPath = spUrl.GetPath();

	int nSourceURLLen = sSourceURLServer.length() + sSourceURLPath.length();

	// source URL is server plus path without its last character
	XPStringBuilder sbSourceURL = new XPStringBuilder(nSourceURLLen);

	sbSourceURL.Append(sSourceURLServer);
	sbSourceURL.Append(sSourceURLPath);
	sbSourceURL.RemoveCharAt(nSourceURLLen -1);

	String sSourceURL = sbSourceURL.ToString();

	String strUserID = XPConvert.ToString(spSession.GetSessionInfo().GetCurrentUserID());
	XPArrayList arChunks = null;

	// first check the internal response cache for this result
	Object objCached = m_spHttpResponseParallel.GetAttachment("cachedbody");
	if (null != objCached) {
	    arChunks = (XPArrayList) ((XPArrayList) objCached).Clone();
	    if (logger.IsDebugEnabled()) {
		logger.Debug("Portlet ID {0}, User ID {1} = CSPResponse.GetTransformedBody, found array of markup fragments in the cache.", m_strPortletID, strUserID);
	    }
	} else {
	    // this is the not cached case; go fetch the body, then add the cached body to the internal cache
	    String sMarkup = m_spHttpResponseParallel.GetBodyAsString();
	    // When no string body is available, the binary body is decoded as UTF-8.
	    if (null == sMarkup) {
		sMarkup = XPEncoding.GetString(m_spHttpResponseParallel.GetBodyAsBinary(),"utf-8");	// assume utf-8  default
	    }

		String strStartFixFunction;
	    // The start function must match the names in the generated script. For WML (type 3),
	    // object ID 200 gives "_200_FixURLForLansadex(", the function that c_lpctstrWMLFixFunction
	    // declares with {0}=200. For HTML, "pt_200." refers to the variable created by the
	    // PTPortlet constructor.
	    if (3 == spTransformer.GetType()) {
		XPStringBuilder xpsbStartFixFunction = new XPStringBuilder(100);
		xpsbStartFixFunction.Append('_');
		xpsbStartFixFunction.Append(strObjectID);
		xpsbStartFixFunction.Append(c_lpctstrWMLStartFunction);
		strStartFixFunction = xpsbStartFixFunction.toString();
	    } else {
		Object[] args = new Object[1];
		args[0] = strObjectID;

		// HTML start call: transformURL when a gateway or refresh space is configured,
		// makeAbsoluteURL otherwise.
		if (( null != gpcConfigInfo.m_apGatewaySpace && 0 != gpcConfigInfo.m_apGatewaySpace.length) ||
			( null != gpcConfigInfo.m_apRefreshSpace && 0 != gpcConfigInfo.m_apRefreshSpace.length))  {
		    strStartFixFunction = XPFormat.Format(c_lpctstrHTMLStartFunction, args);
		} else {
		    strStartFixFunction = XPFormat.Format(c_lpctstrHTMLMakeAbsoluteFunction, args);
		}
	    }

	    long startTransform = XPSystem.GetCurrentTimeMilliSec();
	    arChunks = spTransformer.Transform(sMarkup, m_spHttpResponseParallel.GetUrl().toString(), strObjectID, 
		strStartFixFunction, m_spRedirectSpace, m_spRefreshSpace);
	    logger.Debug("Portlet ID {0}, User ID {1} = CSPResponse.GetTransformedBody, transformer {2} finished in {3} ms",
		    m_strPortletID, strUserID, XPConvert.ToString(spTransformer.GetType()), XPConvert.ToString((XPSystem.GetCurrentTimeMilliSec() - startTransform)));

	    // cache parsed response
	    XPArrayList arrClone = (XPArrayList)arChunks.Clone();
	    // The cache holds the fragments as the transformer returned them, before any gateway URL
	    // or setting substitution.
	    m_spHttpResponseParallel.SetAttachment("cachedbody", arrClone);
	}

	Object[][] vtUserInfo = (Object[][])null;
	Object[][] vtUserSettings = (Object[][])null;
	Object[][] vtCommSettings = (Object[][])null;
	boolean bPTPortletConstructorAdded = false;

	// Rewrites each fragment in place by its type code. Types not listed below are left as they
	// are.
	int lNumRows = arChunks.GetSize();
	for (int lRow = 0; lRow < lNumRows; lRow++) {
	    MarkupFragment curFragment = (MarkupFragment) arChunks.GetElement(lRow);
	    int iType = curFragment.GetType();
	    Object objFragment = curFragment.GetFragment();
	    // A type 7 fragment marks where the client setup code goes. It is replaced by the WML fix
	    // script or by the auto JS transform tag. In 508 mode or with a non-zero refresh mode it
	    // is left alone and the flag stays false.
	    if (7 == iType) {
		// do not add the constructor in 508 mode or when a refresh mode is set
		if (!spAppGatewayInfo.GetIs508Mode() && 0 == spAppGatewayInfo.GetRefreshMode()) {
		    if (3 == spTransformer.GetType()) {
			// Only the first five placeholders of c_lpctstrWMLFixFunction exist, so five arguments
			// are enough.
			Object[] objArgs = new Object[5];
			objArgs[0] = strObjectID;
			objArgs[1] = sSourceURLServer;
			objArgs[2] = sSourceURL;
			// build new and secure gateway URL
			objArgs[3] = useFriendGWUrl ? Global.AssembleFriendlyGatewayURI(strGatewayURL, nGatewayID, nClassID, nCommunityID, nPageID, "") :
				Global.AssembleGatewayURI(strGatewayURL, nGatewayID, nClassID, nCommunityID, nPageID,
				null);
			objArgs[4] = useFriendGWUrl ? Global.AssembleFriendlyGatewayURI(strSecureGatewayURL, nGatewayID, nClassID, nCommunityID, nPageID, "") :
				Global.AssembleGatewayURI(strSecureGatewayURL, nGatewayID, nClassID, nCommunityID, nPageID,
				null);
			String strFixFn = XPFormat.Format(c_lpctstrWMLFixFunction, objArgs);
			arChunks.SetElement(lRow, new MarkupFragment( strFixFn) );
		    } else {
			PTXMLTag tag = GetAutoJSTransformTag(spAppGatewayInfo, m_spGadgetInfo, strUUID, nGatewayID,
					gpcConfigInfo.m_blnSendPageID, sSourceURLServer, sSourceURL, false);
			arChunks.SetElement(lRow, new MarkupFragment(tag));
		    }

		    bPTPortletConstructorAdded = true;
		}
	    } else if (6 == iType ||
		    8 == iType) {
		String strURL = XPConvert.ToString(objFragment);
		// remove the GCS base URL prefix from the URL
		if (null != gpcConfigInfo.m_strGCSBaseURL &&
			(strURL.startsWith(gpcConfigInfo.m_strGCSBaseURL))) {
		    strURL = strURL.substring(gpcConfigInfo.m_strGCSBaseURL.length(), strURL.length());
		}

		String baseURL = 6 == iType ? strGatewayURL : strSecureGatewayURL;
		strURL = useFriendGWUrl ? Global.AssembleFriendlyGatewayURI(baseURL, nGatewayID, nClassID, nCommunityID, nPageID, strURL) :
			Global.AssembleGatewayURI(baseURL, nGatewayID, nClassID, nCommunityID, nPageID, strURL);
		arChunks.SetElement(lRow, new MarkupFragment(strURL));
	    } else if (9 == iType) {
		String strURL = XPConvert.ToString(objFragment);
		String strLansadexURI = CSPPortletProvider.GetLansadexURI(strURL, spAppGatewayInfo);
		arChunks.SetElement(lRow, new MarkupFragment(strLansadexURI));
	    } else if (10 == iType) {
		String strURL = XPConvert.ToString(objFragment);
		strURL = useFriendGWUrl ? Global.AssembleFriendlyGatewayURI(strGatewayURL, nGatewayID, nClassID, nCommunityID, nPageID, strURL) :
			Global.AssembleGatewayURI(strGatewayURL, nGatewayID, nClassID, nCommunityID, nPageID, strURL);

		strURL = "javascript:void(pt_" + nGatewayID + ".request('" + strURL + "'));";

		arChunks.SetElement(lRow, new MarkupFragment(strURL));
	    } else if (2 == iType) {
		Object [][] objXML = (Object[][]) ((PTXMLTag) objFragment).ToObject();
		XPStringBuilder bstrTemp = new XPStringBuilder();
		boolean bFoundTag = false;


		if (objXML[0].length > 1) {
		    String strName = XPConvert.ToString(objXML[1][0]);
		    if (0 == strName.compareTo(c_lpcwstrTagUserInfo)) {
			bFoundTag = true;
			String sPref = GetNameAttribute(objXML);
			if (null != sPref && 0 != sPref.length()) {
			    logger.Debug("Portlet ID {0}, User ID {1} = found pt:userInfo tag at row {2}, pt:name={3}",
					 m_strPortletID, strUserID, XPConvert.ToString(lRow), sPref);
			    // only look up the userInfo settings once
			    if (null == vtUserInfo) {
				vtUserInfo = spSession.GetUserInfo().LookupUserInfoSettings(gpcConfigInfo.m_vtUserInfoSettings);
			    }
			    if (!GetAndDecodeValue(vtUserInfo, sPref, bstrTemp, false)) {
				logger.Info("Portlet ID {0}, User ID {1} = No value found for {2}.  Did you configure the web service to send this UserInfo setting?",
					    m_strPortletID, strUserID, sPref);
			    }
			} else {
			    logger.Info("Portlet ID {0}, User ID {1} = no pt:name attribute found for pt:userInfo tag at row {2}",
					 m_strPortletID, strUserID, XPConvert.ToString(lRow));
			}
		    } else if (0 == strName.compareTo(c_lpcwstrTagUserSetting)) {
			bFoundTag = true;
			String sPref = GetNameAttribute(objXML);
			if (null != sPref && 0 != sPref.length()) {
			    logger.Debug("Portlet ID {0}, User ID {1} = found pt:userSetting tag at row {2}, name={3}",
					 m_strPortletID, strUserID, XPConvert.ToString(lRow), sPref);
			    // only look up the userSettings once
			    if (null == vtUserSettings) {
				vtUserSettings = m_spGadgetInfo.LookupPersonalSettings(gpcConfigInfo.m_vtUserPrefs);
			    }
			    if (!GetAndDecodeValue(vtUserSettings, sPref, bstrTemp, true)) {
				logger.Info("Portlet ID {0}, User ID {1} = No value found for {2}.  Did you configure the web service to send this personal setting?",
					    m_strPortletID, strUserID, sPref);
			    }

			} else {
			    logger.Info("Portlet ID {0}, User ID {1} = no pt:name attribute found for pt:userSetting tag at row {2}",
					 m_strPortletID, strUserID, XPConvert.ToString(lRow));
			}
		    } else if (0 == strName.compareTo(c_lpcwstrTagCommunitySetting)) {
			bFoundTag = true;
			String sPref = GetNameAttribute(objXML);
			if (null != sPref && 0 != sPref.length()) {
			    logger.Debug("Portlet ID {0}, User ID {1} = found pt:communitySetting tag at row {2}, name={3}",
					 m_strPortletID, strUserID, XPConvert.ToString(lRow), sPref);
			    // only look up the communitySettings once
			    if (null == vtCommSettings) {
				vtCommSettings = m_spGadgetInfo.LookupCommunitySettings(gpcConfigInfo.m_vtCommunityPrefs);
			    }
			    if (!GetAndDecodeValue(vtCommSettings, sPref, bstrTemp, true)) {
				logger.Info("Portlet ID {0}, User ID {1} = No value found for {2}.  Did you configure the web service to send this community setting?",
					    m_strPortletID, strUserID, sPref);
			    }
			} else {
			    logger.Info("Portlet ID {0}, User ID {1} = no pt:name attribute found for pt:communitySetting tag at row {2}",
					 m_strPortletID, strUserID, XPConvert.ToString(lRow));
			}
		    }
		}

		// if a tag was found, re-assign the fragment to the correct value
		if (bFoundTag) {
		    String strMarkup = bstrTemp.ToString();
		    arChunks.SetElement(lRow, new MarkupFragment(strMarkup));
		    logger.Debug("Portlet ID {0}, User ID {1} = replaced tag at row {2} with value={3}",
				 m_strPortletID, strUserID, XPConvert.ToString(lRow), strMarkup);
		}
	    }
	}

	// add the auto JS transform tag to HTML responses if no constructor was added
	if (!m_bIsGatewayRequest && !bPTPortletConstructorAdded &&
		1 == spTransformer.GetType() &&
		!spAppGatewayInfo.GetIs508Mode() && 0 == spAppGatewayInfo.GetRefreshMode()) {
	    PTXMLTag tag = GetAutoJSTransformTag(spAppGatewayInfo, m_spGadgetInfo, strUUID, nGatewayID,
			    gpcConfigInfo.m_blnSendPageID, sSourceURLServer, sSourceURL, false);
	    arChunks.Insert(0, new MarkupFragment(tag));
	}

	// check for a contents of a CSP-Title-Bar header
	String bstrtTitleBar = m_spHttpResponseParallel.GetResponseHeaders().GetHeader(c_bstrtCSPTitleBar);
	// The title is appended after the loop, so it is always the last fragment and is never
	// rewritten.
	if (null != bstrtTitleBar && bstrtTitleBar.length() > 0) {
	    XPStringBuilder bstrDecodedTitle = new XPStringBuilder(bstrtTitleBar.length());
	    CharsetConverter.PercentUtoBSTR(bstrtTitleBar, bstrDecodedTitle);
	    MarkupFragment titleFragment = new MarkupFragment(bstrDecodedTitle.ToString(), 5);

	    arChunks.Add(titleFragment);
	}

	return arChunks;
    }


    /**
     * Builds the reply sent back through the gateway. A redirect Location that falls inside the
     * redirect space is rewritten to go through the gateway. Outgoing headers are then built. Text
     * bodies with a usable transformer go through GetTransformedBody; streamed or untransformed
     * bodies are passed on as raw bytes.
     */
    public IPTContent GetGatewayContent(IPTSession spSession, CSPPortletProviderConfig gpcConfigInfo,
	    AppDataState spAppGatewayInfo, int nGatewayID)
    {
	// Stays null when there is no redirect or no Location header; a redirect outside the space
	// keeps its resolved absolute form.
	String strRedirectURI = null;

	if (IsHTTPRedirectCode(m_ResponseCode)) {
	    String strRedirectURIRef = m_spHttpResponseParallel.GetResponseHeaders().GetHeader(STR_LOCATIONHEADER);

	    if (null != strRedirectURIRef && 0 != strRedirectURIRef.length()) {
		// Lansadex URIs are translated directly, others are resolved against the response URL
		if (CSPPortletProvider.IsLansadexURI(strRedirectURIRef)) {
		    strRedirectURI = CSPPortletProvider.GetLansadexURI(strRedirectURIRef, spAppGatewayInfo);
		} else {
		    // combine to full base
		    String strBaseURI = m_spHttpResponseParallel.GetUrl().toString();

		    XPStringBuilder sbURI = new XPStringBuilder(strBaseURI.length() + strRedirectURIRef.length());

		    // Resolves a relative Location against the final response URL, so the space check
		    // below always sees an absolute URI.
		    URIComparator.CombineURIs(strBaseURI, strRedirectURIRef, sbURI);

		    strRedirectURI = sbURI.ToString();
		}

		// only translate redirects that fall into the gateway space
		if (m_spRedirectSpace.Match(InternalSession.GetHttpService().CreateUrl(strRedirectURI))) {
		    int nCommunityID = 0;
		    if (512 ==
			    m_spGadgetInfo.GetPageContainerClassID()) {
			nCommunityID = m_spGadgetInfo.GetPageContainerObjectID();
		    }
		    // check for the flag to determine if this request needs to pass the PageID
		    int nPageID = 0;
		    if (gpcConfigInfo.m_blnSendPageID) {
			nPageID = m_spGadgetInfo.GetPageID();
		    }

		    String strTranslatedRedirectURI;

		    // choose the appropriate gateway url to append our redirect URI to, based on the scheme of the input url
		    // use friendly urls if a keyword is specified
		    String friendlyGWkey = spAppGatewayInfo.GetFriendlyGatewayURLKeyword();
		    boolean useFriendGWUrl = friendlyGWkey != null;
		    if (('S' != strRedirectURI.charAt(4)) && ('s' != strRedirectURI.charAt(4))) {
			strTranslatedRedirectURI = useFriendGWUrl ? Global.AssembleFriendlyGatewayURI(spAppGatewayInfo.GetFriendlyGatewayURI(),
				nGatewayID, m_spGadgetInfo.GetClassID(), nCommunityID, nPageID, "") :
				Global.AssembleGatewayURI(spAppGatewayInfo.GetGatewayURI(),
				nGatewayID, m_spGadgetInfo.GetClassID(), nCommunityID, nPageID,
				"");
		    } else {
			strTranslatedRedirectURI =  useFriendGWUrl ? Global.AssembleFriendlyGatewayURI(spAppGatewayInfo.GetFriendlySecureGatewayURI(),
				nGatewayID, m_spGadgetInfo.GetClassID(), nCommunityID, nPageID, "") :
				Global.AssembleGatewayURI(spAppGatewayInfo.GetSecureGatewayURI(),
				nGatewayID, m_spGadgetInfo.GetClassID(), nCommunityID, nPageID,
				"");
		    }

		    // append the gateway-encoded redirect URI to the gateway URI
		    strTranslatedRedirectURI += Global.PTGatewayEncode(strRedirectURI);
		    strRedirectURI = strTranslatedRedirectURI;
		}

	    } else {
		logger.Warn("Portlet ID {0}, User ID {1} = CSPResponse.GetGatewayContent : a response had a redirect code without a Location header.",
			m_strPortletID, XPConvert.ToString(spSession.GetSessionInfo().GetCurrentUserID()));
	    }
	}

	// pass "0" to the outgoing headers when refresh mode 1 is set
	String strHeaders;
	int iRefreshMode = spAppGatewayInfo.GetRefreshMode();
	// Refresh mode 1 passes "0" as the last header argument; every other mode passes null.
	if (iRefreshMode == 1) {
	    strHeaders = GatewayHeaderParser.CreateOutgoingResponseHeaders(m_spHttpResponseParallel,
		spAppGatewayInfo.GetViaServerName(), strRedirectURI, STR_ZERO);
	} else {
	   strHeaders = GatewayHeaderParser.CreateOutgoingResponseHeaders(m_spHttpResponseParallel,
		spAppGatewayInfo.GetViaServerName(), strRedirectURI, null);
	}

	String strPTGWStreaming = m_spHttpResponseParallel.GetResponseHeaders().GetHeader(c_strPTGWStreaming);
	// Streaming is on only when the header is present and equals "yes" ignoring case.
	boolean bPTGWStreamingOn = ((null != strPTGWStreaming) && (XPStringUtility.EqualsIgnoreCase(strPTGWStreaming, c_strPTGWStreaming_Yes)));
	ITransformer spTransformer = GetTransformer();
	// A type 4 transformer is dropped when m_bTransformJS is off, and a type 6 when
	// m_bTransformCSS is off, so those bodies take the binary path.
	if (null != spTransformer) {
	    if (!gpcConfigInfo.m_bTransformJS &&
		    4 == spTransformer.GetType()) {
		spTransformer = null;
	    }
	    if (!gpcConfigInfo.m_bTransformCSS && (null != spTransformer) &&
		    6 == spTransformer.GetType()) {
		spTransformer = null;
	    }
	}
	boolean bIsText = (null != spTransformer);
	logger.Debug("Portlet ID " + m_strPortletID + ", User ID {0} = CSPResponse.GetGatewayContent : Content-Type={1}, PTGW-Streaming={2}, bPTGWStreamingOn={3}, bIsText={4}",
		 XPConvert.ToString(spSession.GetSessionInfo().GetCurrentUserID()), m_strMIMEType, strPTGWStreaming,
		 XPConvert.ToString(bPTGWStreamingOn), XPConvert.ToString(bIsText));
	GatewayContent pContent;

	// now that the headers are added, add the content
	if (!bPTGWStreamingOn && bIsText) {
	    boolean bIsHosted = gpcConfigInfo.m_bUseHostedDisplayMode;
	    String strDisplayMode = m_spHttpResponseParallel.GetResponseHeaders().GetHeader(CSP_DISPLAY_MODE_HEADER);
	    // The header can switch hosted mode either way. Values other than "Single" and "Hosted"
	    // are ignored.
	    if (null != strDisplayMode) {
		if (bIsHosted &&
			XPStringUtility.EqualsIgnoreCase(strDisplayMode, DISPLAY_MODE_SINGLE)) {
		    bIsHosted = false;
		} else if (!bIsHosted &&
			XPStringUtility.EqualsIgnoreCase(strDisplayMode, DISPLAY_MODE_HOSTED)) {
		    bIsHosted = true;
		}
	    }
	    // if we end up with hosted behavior, but no HTML transformer, then override the hosted
	    if (bIsHosted &&
		    1 != spTransformer.GetType()) {
		bIsHosted = false;
	    }

	    // if the request case produced a response without a message body, then disable hosted mode
	    if (bIsHosted && !HasMessageBody(m_ResponseCode)) {
		logger.Debug("Disabling hosted mode due to non-message-body response code: " + m_ResponseCode);
		bIsHosted = false;
	    }

	    logger.Debug("Portlet ID {0}, User ID {1} = CSPResponse.GetGatewayContent : CSP-Display-Mode={2}, bIsHosted={3}",
		    m_strPortletID, XPConvert.ToString(spSession.GetSessionInfo().GetCurrentUserID()),
		    strDisplayMode, XPConvert.ToString(bIsHosted));
	    // The already-filtered transformer is passed in, so GetTransformedBody does not look it up
	    // again.
	    XPArrayList arChunks = GetTransformedBody(spSession, gpcConfigInfo, spAppGatewayInfo, nGatewayID, spTransformer);

	    // convert the chunks into an object array
	    Object[][] objArrMarkup = MarkupFragment.ConvertListToObjectArray(arChunks);

	    pContent = new GatewayContent(m_strMIMEType, strHeaders, m_ResponseCode, bIsHosted, objArrMarkup);
	} else { // content is binary and/or must be streamed
	    byte[] arrBody = m_spHttpResponseParallel.GetBodyAsBinary();
	    // PT-Stream-ID is present when the constructor handed the stream off. An empty body with
	    // that header gets a fixed explanatory message in its place.
	    boolean bStreaming = (m_spHttpResponseParallel.GetResponseHeaders().GetHeader("PT-Stream-ID") != null);
	    // if binary gateway filter is not installed, then provide a sensible message to the user
	    if (arrBody.length < 1 && bStreaming) {
		arrBody = XPEncoding.GetBytes("Binary gateway module is not installed. This is a problem with portal installation.","UTF-8");
	    }
	    pContent = new GatewayContent(m_strMIMEType, strHeaders, m_ResponseCode, arrBody);
	}

	return pContent;
    }


    /**
     * A null UI accepts any type, while a UI with a null type list accepts none. Otherwise the
     * stored MIME type must equal one listed type, with case ignored.
     */
    public boolean DoesUISupportMediaType(IPTUserInterface spUI) {
	if (null == spUI) return true;
	Object[] vtSupportedMediaTypes = spUI.GetMIMETypes();
	if (null == vtSupportedMediaTypes) {
	    return false;
	}

	int intMediaTypeCount = vtSupportedMediaTypes.length;
	for(int i=0; i<intMediaTypeCount; i++) {
	    String strSupportedType = XPConvert.ToString(vtSupportedMediaTypes[i]);
	    if (0 == XPStringUtility.CompareIgnoreCase(strSupportedType, m_strMIMEType)) {
		logger.Debug("CSPResponse.DoesUISupportMediaType : found supported type={0}", m_strMIMEType);
		return true;
	    }
	}

	logger.Warn("CSPResponse.DoesUISupportMediaType : unsupported type={0}", m_strMIMEType);
	return false;
    }

    /**
     * True only for codes 400 through 599, whose hundreds digit is 4 or 5. Example: 503 / 100 = 5
     * gives true, while 0 and 302 give false.
     */
    public static boolean IsHTTPErrorCode(int HTTPCode) {
	int lHTTPCodeCategory = (HTTPCode / LNG_HTTPCODECATEGORY_MULTIPLIER);
	switch (lHTTPCodeCategory) {
	    case LNG_HTTPCODECATEGORY_CLIENTERROR:
	    case LNG_HTTPCODECATEGORY_SERVERERROR:
		return true;
	    default:
		;
	    }
	return false;
    }

    /**
     * Only these four codes count as redirects; 300, 304 and 308 do not.
     */
    public static boolean IsHTTPRedirectCode(int lResponseCode) {
	return ( (301 == lResponseCode) || (302 == lResponseCode) || (303 == lResponseCode) || (307 == lResponseCode) );
    }

    /**
     * Returns false for every 1xx code and for 204 and 304. Any other 2xx or 3xx code falls
     * through to true, as does every other class. Example: 302 breaks out of the first switch, is
     * not 304, and so returns true.
     */
    public static boolean HasMessageBody(int lResponseCode) {
	int lHTTPCodeCategory = (lResponseCode / LNG_HTTPCODECATEGORY_MULTIPLIER);
	switch (lHTTPCodeCategory) {
	    case LNG_HTTPCODECATEGORY_INFORMATIONAL:
		return false;

	    case LNG_HTTPCODECATEGORY_OK:
		switch (lResponseCode) {
		    case 204:
			return false;
		}
		break;

	    case LNG_HTTPCODECATEGORY_REDIRECTION:
		break;

	    default:
		return true;

	}
	switch (lResponseCode) {
	    case 304:
		return false;
	}
	return true;
    }

    /**
     * Fills c_strPTPortletConstructor. The object ID is used twice, once for the pt_<id> variable
     * and once as the first argument. The localized name is JS-escaped because it sits inside
     * single quotes. The gateway URLs use the page ID only when bSendPageID is set, but the
     * refresh URL always uses the gadget's page ID.
     */
    public static String GetPTPortletConstructor(AppDataState spAppGatewayInfo, IPTGadgetInfo spGadgetInfo,
	    String strPortletUUID, int nGatewayID, boolean bSendPageID, String sSourceURLServer, String sSourceURL,
	    boolean bCollapsed) {
	int nObjectID = spGadgetInfo.GetObjectID();
	String strObjectID = XPConvert.ToString(nObjectID);
	int nClassID = spGadgetInfo.GetClassID();
	int nCommunityID = 0;
	if (512 == spGadgetInfo.GetPageContainerClassID()) {
	    nCommunityID = spGadgetInfo.GetPageContainerObjectID();
	}

	String friendlyGWkey = spAppGatewayInfo.GetFriendlyGatewayURLKeyword();
	boolean useFriendGWUrl = friendlyGWkey != null;
	String strGatewayURL = useFriendGWUrl ? spAppGatewayInfo.GetFriendlyGatewayURI() : spAppGatewayInfo.GetGatewayURI();
	String strSecureGatewayURL = useFriendGWUrl ? spAppGatewayInfo.GetFriendlySecureGatewayURI() :
				spAppGatewayInfo.GetSecureGatewayURI();
	String strRefreshURL = useFriendGWUrl ? spAppGatewayInfo.GetFriendlyGetRefreshURI() : spAppGatewayInfo.GetRefreshURI();
	int nPageID = 0;
	if (bSendPageID) {
	    nPageID = spGadgetInfo.GetPageID();
	}
	String strLocalizedPortletName = spGadgetInfo.GetLocalizedPortletName();
	// Eleven entries, one for each placeholder {0} to {10} in the template.
	String[] strArgs = new String[ 11 ];
	strArgs[0] = strObjectID;
	strArgs[1] = strObjectID;
	strArgs[2] = strPortletUUID;
	strArgs[3] = PortletProviderConstants.escapeJS(strLocalizedPortletName);
	strArgs[4] = "pt-portlet-content-" + strObjectID;
	strArgs[5] = sSourceURLServer;
	strArgs[6] = sSourceURL;
	// build new and secure gateway URL
	strArgs[7] = useFriendGWUrl ? Global.AssembleFriendlyGatewayURI(strGatewayURL, nGatewayID, nClassID, nCommunityID, nPageID, "") :
			Global.AssembleGatewayURI(strGatewayURL, nGatewayID, nClassID, nCommunityID, nPageID,
			null);
	strArgs[8] = useFriendGWUrl ? Global.AssembleFriendlyGatewayURI(strSecureGatewayURL, nGatewayID, nClassID, nCommunityID, nPageID, "") :
			Global.AssembleGatewayURI(strSecureGatewayURL, nGatewayID, nClassID, nCommunityID, nPageID,
			null);

	if (bCollapsed) {
	    strArgs[9] = STR_TRUE;
	} else {
	    strArgs[9] = STR_FALSE;
	}

	strArgs[10] = useFriendGWUrl ? Global.AssembleFriendlyGatewayURI(strRefreshURL, nGatewayID, nClassID, nCommunityID, spGadgetInfo.GetPageID(), "") :
			Global.AssembleGatewayURI(strRefreshURL, nGatewayID, nClassID, nCommunityID, spGadgetInfo.GetPageID(),
			null);

	return XPFormat.Format(c_strPTPortletConstructor, strArgs);
    }


    /**
     * Builds the setup tag as a list of rows. An opening type 1 row carries the tag name, each
     * type 3 row carries one attribute name and value, and a type 2 row closes the tag. It carries
     * the same values as GetPTPortletConstructor, apart from the duplicated object ID and the JS
     * escaping of the name. As there, the refresh URL always uses the gadget's page ID.
     */
    public static PTXMLTag GetAutoJSTransformTag(AppDataState spAppGatewayInfo, IPTGadgetInfo spGadgetInfo,
	    String strPortletUUID, int nGatewayID, boolean bSendPageID, String sSourceURLServer,
	    String sSourceURL, boolean bCollapsed) {

	XPArrayList arAttributes = new XPArrayList();

	arAttributes.Add(new Object[]{new Integer(1), "standard.autojstransform", null});

	int nObjectID = spGadgetInfo.GetObjectID();
	String strObjectID = XPConvert.ToString(nObjectID);

	// create attributes and add to this tag
	arAttributes.Add(new Object[]{new Integer(3), "objectid", strObjectID});

	arAttributes.Add(new Object[]{new Integer(3), "portletuuid", strPortletUUID});

	arAttributes.Add(new Object[]{new Integer(3), "portletname", spGadgetInfo.GetLocalizedPortletName()});

	arAttributes.Add(new Object[]{new Integer(3), "portletcontainer",
	    		"pt-portlet-content-" + strObjectID});

	arAttributes.Add(new Object[]{new Integer(3), "serversourceurl", sSourceURLServer});

	arAttributes.Add(new Object[]{new Integer(3), "sourceurl", sSourceURL});

	int nClassID = spGadgetInfo.GetClassID();
	int nCommunityID = 0;
	if (512 == spGadgetInfo.GetPageContainerClassID()) {
	    nCommunityID = spGadgetInfo.GetPageContainerObjectID();
	}
	int nPageID = 0;
	if (bSendPageID) {
	    nPageID = spGadgetInfo.GetPageID();
	}
	String friendlyGWkey = spAppGatewayInfo.GetFriendlyGatewayURLKeyword();
	boolean useFriendGWUrl = friendlyGWkey != null;
	String gatewayUrl, secureGatewayUrl, refreshUrl;

	if (useFriendGWUrl) {
	    gatewayUrl = spAppGatewayInfo.GetFriendlyGatewayURI();
	    secureGatewayUrl = spAppGatewayInfo.GetFriendlySecureGatewayURI();
	    refreshUrl = spAppGatewayInfo.GetFriendlyGetRefreshURI();
	    // build new and secure gateway URL
	    gatewayUrl = Global.AssembleFriendlyGatewayURI(gatewayUrl, nGatewayID, nClassID, nCommunityID, nPageID, null);
	    secureGatewayUrl = Global.AssembleFriendlyGatewayURI(secureGatewayUrl, nGatewayID, nClassID, nCommunityID, nPageID, null);
	    refreshUrl = Global.AssembleFriendlyGatewayURI(refreshUrl, nGatewayID, nClassID, nCommunityID, spGadgetInfo.GetPageID(), null);
	} else {
	    gatewayUrl = spAppGatewayInfo.GetGatewayURI();
	    secureGatewayUrl = spAppGatewayInfo.GetSecureGatewayURI();
	    refreshUrl = spAppGatewayInfo.GetRefreshURI();

	    // build new and secure gateway URL
	    gatewayUrl = Global.AssembleGatewayURI(gatewayUrl, nGatewayID, nClassID, nCommunityID, nPageID, null);
	    secureGatewayUrl = Global.AssembleGatewayURI(secureGatewayUrl, nGatewayID, nClassID, nCommunityID, nPageID, null);
	    refreshUrl = Global.AssembleGatewayURI(refreshUrl, nGatewayID, nClassID, nCommunityID, spGadgetInfo.GetPageID(), null);
	}

	arAttributes.Add(new Object[]{new Integer(3), "gatewayuri", gatewayUrl});

	arAttributes.Add(new Object[]{new Integer(3), "securegatewayuri", secureGatewayUrl});

	arAttributes.Add(new Object[]{new Integer(3), "refreshurl", refreshUrl});

	arAttributes.Add(new Object[]{new Integer(3), "collapsed", bCollapsed ? STR_TRUE : STR_FALSE});

	// mark end of this tag
	arAttributes.Add(new Object[]{new Integer(2), null, null});

	return new PTXMLTag(arAttributes);
    }

    /**
     * Stores the response stream under an integer key in the gateway stream manager and publishes
     * that key in a PT-Stream-ID response header. The old header is removed first so that only the
     * new key is present. GetGatewayContent later checks for this header.
     */
    private boolean PassStreamToBinaryGatewayFilter()
    {
	IOKHttpInputStream responseStream = m_spHttpResponseParallel.GetResponseStream();
	int iStoreKey = Global.GATEWAY_STREAM_MANAGER.Put(responseStream);
	String strKey = XPConvert.ToString(iStoreKey);

	m_spHttpResponseParallel.GetResponseHeaders().RemoveHeader("PT-Stream-ID");
	m_spHttpResponseParallel.GetResponseHeaders().SetHeader("PT-Stream-ID", strKey);
	logger.Debug("PassStreamToBinaryGatewayFilter() - Added custom header: [PT-Stream-ID={0}]", strKey);

	return true;
    }
} // Portlet Provider Response
