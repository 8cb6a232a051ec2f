/*
 * Fetches portlet markup and gateway content from a remote server over HTTP, using settings that
 * Initialize loads once into a CSPPortletProviderConfig. Page rendering is split into two calls.
 * BeginProcessing builds a request for each portlet and queues it in a collection kept in the
 * shared request state. GetHTMLText later submits every queued request that is still initializing,
 * waits for them, and turns its own response into markup chunks. The two calls share requests and
 * collections only through the IPTState for state mode 3, with requests keyed by object ID and
 * mode. GetContent instead builds, submits and waits on a single request at once, or returns a
 * redirect when the target URL lies outside the redirect space built at initialization.
 */
package com.lansadex.server.impl.portlet.providers;

import com.lansadex.openfoundation.util.IXPCollection;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPIllegalArgumentException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.http.IOKHttpRequest;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openkernel.http.IOKRedirectSpace;
import com.lansadex.openkernel.http.IOKRequestWaiter;
import com.lansadex.openkernel.http.IOKUrl;
import com.lansadex.openkernel.http.OKHttpRequestState;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminSettings;
import com.lansadex.server.IPTAsyncGadgetProvider;
import com.lansadex.server.IPTCommunityInfo;
import com.lansadex.server.IPTCommunityManager;
import com.lansadex.server.IPTContent;
import com.lansadex.server.IPTGadgetAssociatedContentProvider;
import com.lansadex.server.IPTGadgetCacheSite;
import com.lansadex.server.IPTGadgetContentServer;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.IPTSSOInfo;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTState;
import com.lansadex.server.IPTStates;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.IPTUserInterface;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.URIComparator;
import com.lansadex.server.impl.portlet.transformers.ITransformer;
import com.lansadex.server.impl.portlet.transformers.MarkupFragment;
import com.lansadex.server.impl.portlet.transformers.TransformerMap;
import com.lansadex.server.impl.users.LockBox;

/**
 * Holds one remote portlet's configuration and redirect spaces. These instance fields are set only
 * in Initialize, so the methods that read them need Initialize to have succeeded first. Most
 * public entry points catch any failure, log it as a warning with the method name and arguments,
 * and rethrow it as an XPException.
 */
public class CSPPortletProvider extends PTBase
	implements IPTAsyncGadgetProvider, IPTGadgetAssociatedContentProvider
{

	/**
	 * Does no setup; every instance field stays null until Initialize runs.
	 */
	public CSPPortletProvider()
	{
	}

	public void Initialize(IPTGadgetCacheSite pCacheSite, IXPPropertyBag pbagConfigurationInfo,
			IXPPropertyBag pbagWebServiceConfigurationInfo, IPTGadgetContentServer pGCServer)
	{
		try
		{
			// Only the web service bag is checked here; the other arguments pass straight to the
			// config loader or into fields.
			XPAssert.AssertArgumentNotNull(
					"CSPPortletProvider.Initialize : the web service config info is null.",
					pbagWebServiceConfigurationInfo);
			m_pbagWebService = pbagWebServiceConfigurationInfo;
			m_pRemoteServer = pGCServer;
			// The config must be loaded before CreateRedirectSpace, because that method reads the
			// config's URL fields to fill the redirect spaces.
			m_gpcConfigInfo = new CSPPortletProviderConfig();
			m_gpcConfigInfo.Load(pbagConfigurationInfo, pbagWebServiceConfigurationInfo,
					pGCServer, pCacheSite);
			CreateRedirectSpace();
			m_spNoRedirectSpace = InternalSession.GetHttpService().CreateRedirectSpace();
		}
		catch (Exception exception)
		{
			// The function name and each argument are packed into the error text, which is both
			// logged and carried by the rethrown exception.
			String errorDescription = Global.DescribeFuncForError(exception, new Object[] {
					"CSPPortletProvider.Initialize", "pCacheSite", pCacheSite,
					"pbagConfigurationInfo", pbagConfigurationInfo,
					"pbagWebServiceConfigurationInfo", pbagWebServiceConfigurationInfo, "pGCServer",
					pGCServer
			});
			logger.Warn(exception, errorDescription);
			throw XPException.GetInstance(errorDescription, exception);
		}
	}

	/**
	 * Builds the state key under which BeginProcessing stores a request and GetHTMLText finds it.
	 * For example, object 1234 in mode 1 gives "1234+1", so both calls must use the same object ID
	 * and mode to meet.
	 */
	private String GetRequestKey(int iObjectID, int iMode)
	{
		String strRequestKey;
		strRequestKey = (new StringBuilder()).append(iObjectID).append("+").append(iMode)
				.toString();
		return strRequestKey;
	}

	public int BeginProcessing(int lMode, IPTSession pUserSession, IPTGadgetInfo pGadgetInfo,
			IPTStates pStates, IPTAdminSettings pAdminSettings, Object vAppDataStateObject,
			IPTUserInterface pUserInterface)
	{
		// Passes state mode 3, the only state mode the full overload accepts.
		int i = 3;
		return BeginProcessing(lMode, pUserSession, pGadgetInfo, pStates, pAdminSettings,
				vAppDataStateObject, pUserInterface, i);
	}

	/**
	 * Prepares, without sending, the HTTP request for one portlet and records it in the request
	 * state, so that a later GetHTMLText for the same object and mode can send it and read the
	 * reply. Returns 0 on success.
	 */
	public int BeginProcessing(int lMode, IPTSession pUserSession, IPTGadgetInfo pGadgetInfo,
			IPTStates pStates, IPTAdminSettings pAdminSettings, Object vAppDataStateObject,
			IPTUserInterface pUserInterface, int nStateMode)
	{
		try
		{
			long startFn = XPSystem.GetCurrentTimeMilliSec();
			XPAssert.AssertArgumentNotNull(
					"CSPPortletProvider.BeginProcessing : the session is null.", pUserSession);
			XPAssert.AssertArgumentNotNull(
					"CSPPortletProvider.BeginProcessing : gadget info is null.", pGadgetInfo);
			// Any state mode other than 3 is rejected before the states collection is even checked
			// for null.
			if (nStateMode != 3)
			{
				String strError = (new StringBuilder())
						.append(
								"CSPPortletProvider.BeginProcessing: Attempting to get the IPTState in mode ")
						.append(nStateMode).append(", but this method only supports request mode (")
						.append(3).append(").").toString();
				logger.Warn(strError);
				throw new XPIllegalArgumentException(strError);
			}
			XPAssert.AssertArgumentNotNull(
					"CSPPortletProvider.BeginProcessing : the states collection is null.", pStates);
			// This request-scoped state is the only channel between BeginProcessing and
			// GetHTMLText: it carries the queued request collections, the per-server markers and
			// the stored requests.
			IPTState pRequestState = pStates.Get(nStateMode);
			XPAssert.AssertArgumentNotNull(
					"CSPPortletProvider.BeginProcessing : the app data object is null.",
					vAppDataStateObject);
			// vAppDataStateObject must be an IPTState; any other type fails the cast and surfaces
			// through the catch block.
			AppDataState spAppGatewayInfo = new AppDataState((IPTState) vAppDataStateObject);
			// Valid modes are 0 to 4 and 7. Because && binds tighter than ||, 5 fails (5 > 4 and 5
			// != 7) and -1 fails the first test.
			if (lMode < 0 || lMode > 4 && lMode != 7)
				ThrowException(
						(new StringBuilder())
								.append(
										"CSPPortletProvider.BeginProcessing failed because mode ")
								.append(lMode).append(" is out of range.").toString(), -2147203839);
			IOKUrl pURL = null;
			// Mode 4 needs a configured summary URL; every other mode uses the main portlet URL.
			if (4 == lMode)
			{
				if (m_gpcConfigInfo.m_spSummaryURL == null)
					ThrowException(
							(new StringBuilder())
									.append(
											"CSPPortletProvider.BeginProcessing : the portlet with id ")
									.append(pGadgetInfo.GetObjectID()).append(
											" does not support summary.  BeginProcessing will return an error.").toString(), -2147203838);
				pURL = m_gpcConfigInfo.m_spSummaryURL;
			}
			else
			{
				pURL = m_gpcConfigInfo.m_spURL;
			}
			// Requests are created from the user session's HTTP session object, which also
			// receives the form-login settings added below.
			IOKHttpSession spDownloaderUserSessionParallel = (IOKHttpSession) pUserSession
					.OpenGlobalObject(250, false);
			String strRemoteServerKey = "";
			IPTSSOInfo spSSOInfo = spAppGatewayInfo.GetSSOInfo();
			// Form login is set up only when a login pattern is configured. It is skipped when
			// SetupLoginFormFields returns null because credentials are missing.
			if (m_gpcConfigInfo.m_sFormLoginPattern != null)
			{
				String sFormFields[][] = SetupLoginFormFields(pUserSession, spSSOInfo);
				if (sFormFields != null)
					CSPRequest.AddLoginFormSettings(m_gpcConfigInfo.m_sFormLoginPattern,
							m_gpcConfigInfo.m_urlFormLoginPostURL, sFormFields,
							spDownloaderUserSessionParallel);
			}
			// The first portlet to reach here in a request state creates the main request
			// collection; later portlets append to it.
			IXPCollection spRequestChain = (IXPCollection) pRequestState.GetAsObject("{7AF3A877-F3D5-11D3-9BE2-0050DAC4C6FA}");
			if (null == spRequestChain)
			{
				spRequestChain = new XPArrayList();
				pRequestState.Add("{7AF3A877-F3D5-11D3-9BE2-0050DAC4C6FA}", spRequestChain, 0,
						true);
			}
			// With session type 1, the first portlet for a given remote server ID only leaves a
			// RemoteServer_ marker (ID 7 gives "RemoteServer_7") and uses the main collection.
			// Each later portlet for that server is switched to the second collection, which
			// GetHTMLText submits only after waiting on the main one.
			if (m_gpcConfigInfo.m_lSessionType == 1)
			{
				strRemoteServerKey = (new StringBuilder()).append("RemoteServer_").append(
						m_gpcConfigInfo.m_lGCSID).toString();
				if (pRequestState.Exists(strRemoteServerKey))
				{
					spRequestChain = (IXPCollection) pRequestState.GetAsObject("{B9B05620-52A2-11d4-BFA8-00104B937CE8}");
					if (null == spRequestChain)
					{
						spRequestChain = new XPArrayList();
						pRequestState.Add("{B9B05620-52A2-11d4-BFA8-00104B937CE8}", spRequestChain,
								0, true);
					}
				}
				else
				{
					pRequestState.Add(strRemoteServerKey, 1, 0, true);
				}
			}
			int lGadgetTimeout = m_gpcConfigInfo.m_lTimeoutMilliseconds;
			logger
					.Debug(
							"Portlet ID {0}, User ID {1} = CSPPortletProvider.BeginProcessing, the URL is {2}, timeout is {3} ms",
							m_gpcConfigInfo.m_strPortletID,
							XPConvert.ToString(pUserSession.GetSessionInfo().GetCurrentUserID()),
							pURL.toString(),
							XPConvert.ToString(lGadgetTimeout));
			// Tracing filters: when no trace user or portlet ID is configured (value 0 or less),
			// the filter passes everyone; otherwise only an exact ID match passes. The portlet
			// filter applies only to gadgets of class 43 or 61.
			boolean bUserTracingOn = true;
			if (m_gpcConfigInfo.m_lTraceUserID > 0L)
				bUserTracingOn = m_gpcConfigInfo.m_lTraceUserID == pUserSession.GetSessionInfo()
						.GetCurrentUserID();
			boolean bPortletTracingOn = true;
			if (m_gpcConfigInfo.m_lTracePortletID > 0L && (pGadgetInfo.GetClassID() == 43 || pGadgetInfo.GetClassID() == 61))
				bPortletTracingOn = m_gpcConfigInfo.m_lTracePortletID == pGadgetInfo.GetObjectID();
			int iPortletIDForTracing = 0;
			if (pGadgetInfo.GetClassID() == 43 || pGadgetInfo.GetClassID() == 61)
				iPortletIDForTracing = pGadgetInfo.GetObjectID();
			IOKHttpRequest okrequest = null;
			// A trace selector wraps the session's default selector only when request or response
			// tracing is on and both filters pass.
			if ((m_gpcConfigInfo.m_bTraceHTTPRequest || m_gpcConfigInfo.m_bTraceHTTPResponse)
					&& bPortletTracingOn && bUserTracingOn)
			{
				HTTPTraceSelector httpSelector = new HTTPTraceSelector(spDownloaderUserSessionParallel
						.GetDefaultSelector(), m_gpcConfigInfo.m_bTraceHTTPRequest,
						m_gpcConfigInfo.m_bTraceHTTPResponse, pUserSession.GetSessionInfo()
								.GetCurrentUserID(), iPortletIDForTracing);
				okrequest = spDownloaderUserSessionParallel.CreateRequest(pURL, httpSelector);
			}
			else
			{
				okrequest = spDownloaderUserSessionParallel.CreateRequest(pURL);
			}
			// No HTTP method is passed here, whereas GetContentInternal passes the incoming one.
			// The final true is the same flag GetContentInternal sets from
			// bAggregationModeMultiple.
			CSPRequest spCSPRequest = new CSPRequest(okrequest, null, lGadgetTimeout, spAppGatewayInfo
					.GetLocaleID(), m_spRedirectSpace, lMode, true);
			boolean bEnableCaching = 1 == lMode || 4 == lMode;
			boolean bCanSetUser = spAppGatewayInfo.GetCanSetPersonal();
			// Portlet-level settings need both permission for personal settings and a gadget class
			// accepted by IsPortlet. Admin settings are allowed whenever pAdminSettings is
			// supplied.
			boolean bCanSetPortlet = bCanSetUser && IsPortlet(pGadgetInfo.GetClassID());
			boolean bCanSetCommunity = GetCanSetCommunity(pUserSession, pGadgetInfo);
			boolean bCanSetAdmin = null != pAdminSettings;
			IPTUserInfo ptUserInfo = pUserSession.GetUserInfo();
			// Cache bounds come straight from the config here, unlike GetContentInternal, which
			// zeroes them in refresh mode 1.
			spCSPRequest.Load(pGadgetInfo, ptUserInfo, m_gpcConfigInfo, bCanSetPortlet, bCanSetUser,
					bCanSetCommunity, bCanSetCommunity, bCanSetAdmin,
					m_gpcConfigInfo.m_lMinCacheTime, m_gpcConfigInfo.m_lMaxCacheTime,
					m_gpcConfigInfo.GetLockBox(pUserSession));
			spCSPRequest.AddGatewaySpecificConfig(pGadgetInfo, lMode, pUserSession,
					spAppGatewayInfo, m_gpcConfigInfo, pUserInterface, false);
			// A login token is added only when the config asks for one, valid for the configured
			// period.
			if (m_gpcConfigInfo.m_blnSendLoginToken)
				spCSPRequest.AddSessionToken(pUserSession
						.GetToken(m_gpcConfigInfo.m_lLoginTokenValid));
			spCSPRequest.AddActivityRights(pUserSession, m_gpcConfigInfo.m_vtActivityRights);
			spCSPRequest.ForwardHeaders(spAppGatewayInfo.GetHeaders(), spAppGatewayInfo
					.GetViaServerName(), m_pbagWebService, m_pRemoteServer, spSSOInfo,
					spDownloaderUserSessionParallel, pUserSession, m_gpcConfigInfo
							.GetLockBox(pUserSession));
			// The stored object is what GetHTMLText later reads back as an IOKHttpRequest under
			// the same key.
			String strHttpRequestKey = GetRequestKey(pGadgetInfo.GetObjectID(), lMode);
			pRequestState.Add(strHttpRequestKey, spCSPRequest.StoreAndDetach(), 0, true);
			// Clears the form-login settings added to the HTTP session object earlier in this
			// call.
			spDownloaderUserSessionParallel.ClearFormLoginInfo();
			// Queued in whichever collection was chosen above; nothing is submitted until
			// GetHTMLText runs.
			spRequestChain.Add(okrequest);
			logger
					.Debug(
							"Portlet ID {0}, User ID {1} = CSPPortletProvider.BeginProcessing, finished in {2} ms",
							m_gpcConfigInfo.m_strPortletID,
							XPConvert.ToString(pUserSession.GetSessionInfo().GetCurrentUserID()),
							XPConvert.ToString(XPSystem.GetCurrentTimeMilliSec() - startFn));
			return 0;
		}
		catch (Exception exception)
		{
			// pAdminSettings is logged as a fixed placeholder, so its contents never reach the log
			// or the exception text.
			String errorDescription = Global.DescribeFuncForError(exception, new Object[] {
					"CSPPortletProvider.BeginProcessing", "lMode", new Integer(lMode),
					"pUserSession", pUserSession, "pGadgetInfo", pGadgetInfo, "pStates", pStates,
					"pAdminSettings", "[NOT TRACED]", "vAppDataStateObject", vAppDataStateObject,
					"pUserInterface", pUserInterface
			});
			logger.Warn(exception, errorDescription);
			throw XPException.GetInstance(errorDescription, exception);
		}
	}

	public Object[][] GetHTMLText(int lMode, IPTSession pUserSession, IPTGadgetInfo pGadgetInfo,
			IPTStates pStates, IPTAdminSettings pAdminSettings, Object vAppDataStateObject,
			IPTUserInterface pUserInterface)
	{
		// Passes state mode 3, the only state mode the full overload accepts.
		int i = 3;
		return GetHTMLText(lMode, pUserSession, pGadgetInfo, pStates, pAdminSettings,
				vAppDataStateObject, pUserInterface, i);
	}

	/**
	 * Sends any queued requests still initializing and waits for them. Then reads this portlet's
	 * own request back from the request state and returns either the error markup the response
	 * reports or the transformed markup chunks.
	 */
	public Object[][] GetHTMLText(int lMode, IPTSession pUserSession, IPTGadgetInfo pGadgetInfo,
			IPTStates pStates, IPTAdminSettings pAdminSettings, Object vAppDataStateObject,
			IPTUserInterface pUserInterface, int nStateMode)
	{
		try
		{
			long startFn = XPSystem.GetCurrentTimeMilliSec();
			XPAssert.AssertArgumentNotNull("CSPPortletProvider.GetHTMLText : the session is null.",
					pUserSession);
			XPAssert.AssertArgumentNotNull("CSPPortletProvider.GetHTMLText : gadget info is null.",
					pGadgetInfo);
			if (nStateMode != 3)
			{
				String strError = (new StringBuilder()).append(
						"CSPPortletProvider.GetHTMLText: Attempting to get the IPTState in mode ")
						.append(nStateMode).append(
								", but this method only supports request mode (").append(3).append(").")
						.toString();
				logger.Warn(strError);
				throw new XPIllegalArgumentException(strError);
			}
			XPAssert.AssertArgumentNotNull(
					"CSPPortletProvider.GetHTMLText : the states collection is null.", pStates);
			IPTState pRequestState = pStates.Get(nStateMode);
			XPAssert.AssertArgumentNotNull(
					"CSPPortletProvider.GetHTMLText : the app data object is null.",
					vAppDataStateObject);
			AppDataState spAppGatewayInfo = new AppDataState((IPTState) vAppDataStateObject);
			String strUserID = XPConvert.ToString(pUserSession.GetSessionInfo().GetCurrentUserID());
			if (lMode < 0 || lMode > 4 && lMode != 7)
				ThrowException(
						(new StringBuilder())
								.append("CSPPortletProvider.GetHTMLText failed because mode ").append(
										lMode).append(" is out of range.").toString(), -2147203839);
			// Only the first caller on a given request state finds the main collection, because it
			// removes the key after submitting. Later callers go straight to reading their own
			// response.
			IXPCollection spRequestChain = (IXPCollection) pRequestState.GetAsObject("{7AF3A877-F3D5-11D3-9BE2-0050DAC4C6FA}");
			if (null == spRequestChain)
			{
				logger
						.Debug(
								"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetHTMLText: the request chain is null, this is not the first portlet on the page.",
								m_gpcConfigInfo.m_strPortletID,
								strUserID);
			}
			else
			{
				// The default wait is 3,600,000 ms, one hour. For modes 1, 4 and 7, a positive
				// page timeout from the app data replaces it.
				int nSubmitTimeout = 3600000;
				if (lMode == 1 || lMode == 4 || lMode == 7)
				{
					int nPageTimeout = spAppGatewayInfo.GetPageTimeout();
					if (nPageTimeout > 0)
						nSubmitTimeout = nPageTimeout;
				}
				long startSubmit = XPSystem.GetCurrentTimeMilliSec();
				IOKRequestWaiter waiter = InternalSession.GetHttpService().GetWaiterObject();
				IXPEnumerator enumReq = spRequestChain.GetEnumerator();
				logger
						.Debug(
								"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetHTMLText: Start to enumerating requests and submitting them.",
								m_gpcConfigInfo.m_strPortletID,
								strUserID);
				while (enumReq.MoveNext())
				{
					IOKHttpRequest request = (IOKHttpRequest) enumReq.GetCurrent();
					// Only requests still in the INITIALIZING state are submitted and waited on;
					// any other request is logged and skipped.
					if (request.GetRequestState() == OKHttpRequestState.INITIALIZING)
					{
						logger
								.Debug(
										"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetHTMLText: Submitting request [{2}]",
										m_gpcConfigInfo.m_strPortletID,
										strUserID,
										request.GetRequestUrl());
						request.Submit();
						waiter.AddRequest(request);
					}
					else
					{
						logger
								.Debug(
										"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetHTMLText: Skipping request [{2}]",
										m_gpcConfigInfo.m_strPortletID,
										strUserID,
										request.GetRequestUrl());
					}
				}

				// Waits on all submitted requests together, bounded by the chosen timeout.
				waiter.Wait(nSubmitTimeout);
				long nElapsedTime = XPSystem.GetCurrentTimeMilliSec() - startSubmit;
				logger
						.Debug(
								"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetHTMLText, request chain submit finished in {2} ms",
								m_gpcConfigInfo.m_strPortletID,
								strUserID,
								XPConvert.ToString(nElapsedTime));
				// Removing the key marks the main collection as handled for every later
				// GetHTMLText on this request state.
				pRequestState.Remove("{7AF3A877-F3D5-11D3-9BE2-0050DAC4C6FA}");
				spRequestChain = (IXPCollection) pRequestState.GetAsObject("{B9B05620-52A2-11d4-BFA8-00104B937CE8}");
				if (null != spRequestChain)
				{
					// When a page timeout was applied, the second collection gets what is left of
					// it, but never less than 1000 ms. For example, a 5000 ms timeout with 4500 ms
					// spent leaves 500, which is raised to 1000. The one-hour default is reused
					// unchanged.
					if (nSubmitTimeout != 3600000)
					{
						nSubmitTimeout -= (int) nElapsedTime;
						if (nSubmitTimeout < 1000)
							nSubmitTimeout = 1000;
						logger
								.Debug(
										"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetHTMLText, using timeout of {2} ms for 2nd request chain.",
										m_gpcConfigInfo.m_strPortletID,
										strUserID,
										XPConvert.ToString(nSubmitTimeout));
					}
					startSubmit = XPSystem.GetCurrentTimeMilliSec();
					waiter = InternalSession.GetHttpService().GetWaiterObject();
					for (enumReq = spRequestChain.GetEnumerator(); enumReq.MoveNext();)
					{
						IOKHttpRequest request = (IOKHttpRequest) enumReq.GetCurrent();
						if (request.GetRequestState() == OKHttpRequestState.INITIALIZING)
						{
							request.Submit();
							waiter.AddRequest(request);
						}
					}

					waiter.Wait(nSubmitTimeout);
					logger
							.Debug(
									"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetHTMLText, 2nd pass request chain submit finished in {2} ms",
									m_gpcConfigInfo.m_strPortletID, strUserID, XPConvert.ToString(XPSystem.GetCurrentTimeMilliSec()
											- startSubmit));
					// Removed like the main collection, so the second collection is also sent only
					// by the first caller.
					pRequestState.Remove("{B9B05620-52A2-11d4-BFA8-00104B937CE8}");
				}
			}
			String strHttpRequestKey = GetRequestKey(pGadgetInfo.GetObjectID(), lMode);
			IOKHttpRequest spHttpRequestParallel = (IOKHttpRequest) pRequestState
					.GetAsObject(strHttpRequestKey);
			// A missing entry means no BeginProcessing ran for this object ID and mode on the same
			// request state.
			if (null == spHttpRequestParallel)
				ThrowException(
						"Error in CSPPortletProvider.GetHTMLText: the request object was invalid; you must call BeginProcessing before GetHTMLText.",
						-2147205117);
			// In 508 mode the refresh space is dropped, so the response is built without one.
			IOKRedirectSpace spRefreshSpace = m_spRefreshSpace;
			if (spAppGatewayInfo.GetIs508Mode())
				spRefreshSpace = null;
			CSPResponse spHttpResponseParallel = new CSPResponse(spHttpRequestParallel, m_spRedirectSpace,
					spRefreshSpace, pGadgetInfo, false, pUserSession.GetSessionInfo()
							.GetCurrentUserID());
			// A non-null result is returned at once as the portlet's markup, before any
			// preferences are persisted or the body is transformed.
			Object arrErrorInfo[][] = spHttpResponseParallel.ProcessErrorInfo(
					m_gpcConfigInfo.m_lTimeoutMilliseconds, spAppGatewayInfo.GetPageTimeout());
			if (arrErrorInfo != null)
				return arrErrorInfo;
			// Preferences returned by the remote server are saved before the body is transformed.
			spHttpResponseParallel.Persist(pAdminSettings, m_gpcConfigInfo.m_vtUserPrefs,
					m_gpcConfigInfo.m_vtSessionPrefs, m_gpcConfigInfo.m_vtCommunityPrefs);
			// The response's media type is checked against the user interface only in mode 1 and
			// only when a user interface is given.
			if (null != pUserInterface && 1 == lMode
					&& !spHttpResponseParallel.DoesUISupportMediaType(pUserInterface))
				ThrowException(
						"The Portal Server was not able to display the contents of this portlet because it was in a form that is not recognized by this device.",
						0x80004005);
			ITransformer spTransformer;
			// Mode 0 always uses the transformer registered for "text/"; other modes take the one
			// the response selects.
			if (0 == lMode)
				spTransformer = TransformerMap.GetTransformer("text/", null);
			else
				spTransformer = spHttpResponseParallel.GetTransformer();
			XPArrayList arChunks = spHttpResponseParallel.GetTransformedBody(pUserSession,
					m_gpcConfigInfo, spAppGatewayInfo, pGadgetInfo.GetObjectID(), spTransformer);
			logger
					.Debug(
							"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetHTMLText, finished in {2} ms",
							m_gpcConfigInfo.m_strPortletID,
							strUserID,
							XPConvert.ToString(XPSystem.GetCurrentTimeMilliSec() - startFn));
			// Converts the chunk list into the two-dimensional array returned to the caller.
			return MarkupFragment.ConvertListToObjectArray(arChunks);
		}
		catch (Exception exception)
		{
			String errorDescription = Global.DescribeFuncForError(exception, new Object[] {
					"CSPPortletProvider.GetHTMLText", "lMode", new Integer(lMode),
					"pUserSession", pUserSession, "pGadgetInfo", pGadgetInfo, "pStates", pStates,
					"pAdminSettings", "[NOT TRACED]", "vAppDataStateObject", vAppDataStateObject,
					"pUserInterface", pUserInterface, "nStateMode", new Integer(nStateMode)
			});
			logger.Warn(exception, errorDescription);
			throw XPException.GetInstance(errorDescription, exception);
		}
	}

	/**
	 * Builds markup holding only the JavaScript portlet constructor, collapsed or not, without
	 * contacting the remote server. The result is a 2x1 array: row 0 holds Integer 1 and row 1
	 * holds the script text.
	 */
	public Object[][] GetCollapsedOrErrorContent(Object vAppDataStateObject,
			IPTGadgetInfo spGadgetInfo, boolean bCollapsed)
	{
		XPAssert
				.AssertArgumentNotNull(
						"CSPPortletProvider.GetCollapsedOrErrorContent : the app data object is null.",
						vAppDataStateObject);
		AppDataState spAppGatewayInfo = new AppDataState((IPTState) vAppDataStateObject);
		IOKUrl spUrl = m_gpcConfigInfo.m_spURL;
		String sSourceURLServer = spUrl.GetProtocolAndAuthority();
		String sSourceURLPath = spUrl.GetPath();
		int nSourceURLLen = sSourceURLServer.length() + sSourceURLPath.length();
		XPStringBuilder sbSourceURL = new XPStringBuilder(nSourceURLLen);
		sbSourceURL.Append(sSourceURLServer);
		sbSourceURL.Append(sSourceURLPath);
		sbSourceURL.RemoveCharAt(nSourceURLLen - 1);
		String sSourceURL = sbSourceURL.ToString();
		String strJavaScript = CSPResponse.GetPTPortletConstructor(spAppGatewayInfo, spGadgetInfo,
				m_gpcConfigInfo.m_strPortletUUID, spGadgetInfo.GetObjectID(),
				m_gpcConfigInfo.m_blnSendPageID, sSourceURLServer, sSourceURL, bCollapsed);
		Object arrObjMarkup[][] = new Object[2][1];
		arrObjMarkup[1][0] = strJavaScript;
		arrObjMarkup[0][0] = new Integer(1);
		return arrObjMarkup;
	}

	/**
	 * Maps capability 2 to 1 and capability 1 to 3; capability 3 and any other value give 0.
	 */
	public int GetCapabilitiesAsInt(int lGadgetCapability)
	{
		try
		{
			int iResult = 0;
			switch (lGadgetCapability)
			{
			default:
				break;

			case 2:
				iResult = 1;
				break;

			case 1:
				iResult = 3;
				break;

			case 3:
				break;
			}
			return iResult;
		}
		catch (Exception exception)
		{
			String errorDescription = Global.DescribeFuncForError(exception, new Object[] {
					"CSPPortletProvider.GetCapabilitiesAsInt", "lGadgetCapability",
					new Integer(lGadgetCapability)
			});
			logger.Warn(exception, errorDescription);
			throw XPException.GetInstance(errorDescription, exception);
		}
	}

	public Object GetCapabilitiesAsObject(int lGadgetCapability)
	{
		try
		{
			// Boxes the int result of GetCapabilitiesAsInt, which shares the same mapping.
			int iResult = GetCapabilitiesAsInt(lGadgetCapability);
			return new Integer(iResult);
		}
		catch (Exception exception)
		{
			String errorDescription = Global.DescribeFuncForError(exception, new Object[] {
					"CSPPortletProvider.GetCapabilitiesAsObject", "lGadgetCapability",
					new Integer(lGadgetCapability)
			});
			logger.Warn(exception, errorDescription);
			throw XPException.GetInstance(errorDescription, exception);
		}
	}

	public String GetName()
	{
		return "CSP Portlet Provider";
	}

	public String GetDescription()
	{
		return "The CSP Portlet Provider can be used to create remote portlets using CSP 1.2.";
	}

	public String GetGadgetProviderCLSID()
	{
		// Same value as STR_CLSID and GetImageUUID.
		return "{61266621-F525-11D3-9BE3-0050DAC4C6FA}";
	}

	/**
	 * Always ends in an exception: the one raised in the try is wrapped and rethrown by the catch.
	 */
	public String GetGadgetBrowserCLSID()
	{
		try
		{
			throw ThrowException("Not implemented", 0x80004001);
		}
		catch (Exception exception)
		{
			String errorDescription = Global.DescribeFuncForError(exception,
					new Object[] { "CSPPortletProvider.GetGadgetBrowserCLSID" });
			logger.Warn(exception, errorDescription);
			throw XPException.GetInstance(errorDescription, exception);
		}
	}

	public String GetImageUUID()
	{
		return "{61266621-F525-11D3-9BE3-0050DAC4C6FA}";
	}

	public String SpecificGadgetDescription(IXPPropertyBag pbagConfigurationInfo)
	{
		return "This is a remote portlet.";
	}

	/**
	 * Fills m_spRedirectSpace, the set of URLs that GetContentInternal fetches through the
	 * gateway. Each configured endpoint URL is added as an exact match, then each gateway prefix
	 * as a prefix match. Null URLs and null prefixes are skipped.
	 */
	private void CreateRedirectSpace()
	{
		m_spRedirectSpace = InternalSession.GetHttpService().CreateRedirectSpace();
		if (null == m_spRedirectSpace)
			ThrowException(
					"CSPPortletProvider.CreateRedirectSpace : Could not create an IOKRedirectSpace object.",
					0x80004005);
		if (null != m_gpcConfigInfo.m_spURL)
			m_spRedirectSpace.AddExact(m_gpcConfigInfo.m_spURL);
		if (null != m_gpcConfigInfo.m_spPrefsURL)
			m_spRedirectSpace.AddExact(m_gpcConfigInfo.m_spPrefsURL);
		if (null != m_gpcConfigInfo.m_spCommunityPrefsURL)
			m_spRedirectSpace.AddExact(m_gpcConfigInfo.m_spCommunityPrefsURL);
		if (null != m_gpcConfigInfo.m_spAdminPrefsURL)
			m_spRedirectSpace.AddExact(m_gpcConfigInfo.m_spAdminPrefsURL);
		if (null != m_gpcConfigInfo.m_spHelpURL)
			m_spRedirectSpace.AddExact(m_gpcConfigInfo.m_spHelpURL);
		if (null != m_gpcConfigInfo.m_spUserPluggablePagesURL)
			m_spRedirectSpace.AddExact(m_gpcConfigInfo.m_spUserPluggablePagesURL);
		if (null != m_gpcConfigInfo.m_spAdminPluggablePagesURL)
			m_spRedirectSpace.AddExact(m_gpcConfigInfo.m_spAdminPluggablePagesURL);
		int iNumPrefixes = 0;
		if (null != m_gpcConfigInfo.m_apGatewaySpace)
			iNumPrefixes = m_gpcConfigInfo.m_apGatewaySpace.length;
		for (int lGatewayURI = 0; lGatewayURI < iNumPrefixes; lGatewayURI++)
			if (m_gpcConfigInfo.m_apGatewaySpace[lGatewayURI] != null)
				m_spRedirectSpace.AddPrefix(m_gpcConfigInfo.m_apGatewaySpace[lGatewayURI]);

		// A refresh space is created only when refresh prefixes exist; otherwise m_spRefreshSpace
		// stays null. Each refresh prefix is also added to the redirect space, so refreshable URLs
		// are gatewayed as well.
		if (null != m_gpcConfigInfo.m_apRefreshSpace
				&& m_gpcConfigInfo.m_apRefreshSpace.length > 0)
		{
			m_spRefreshSpace = InternalSession.GetHttpService().CreateRedirectSpace();
			if (null == m_spRefreshSpace)
				ThrowException(
						"CSPPortletProvider.CreateRedirectSpace : Could not create an IOKRedirectSpace object.",
						0x80004005);
			iNumPrefixes = m_gpcConfigInfo.m_apRefreshSpace.length;
			for (int lGatewayURI = 0; lGatewayURI < iNumPrefixes; lGatewayURI++)
				if (m_gpcConfigInfo.m_apRefreshSpace[lGatewayURI] != null)
				{
					m_spRefreshSpace.AddPrefix(m_gpcConfigInfo.m_apRefreshSpace[lGatewayURI]);
					m_spRedirectSpace.AddPrefix(m_gpcConfigInfo.m_apRefreshSpace[lGatewayURI]);
				}

		}
	}

	/**
	 * Class IDs 43 and 61 are the ones the permission code here treats as portlets.
	 */
	private static boolean IsPortlet(int lClassID)
	{
		return lClassID == 43 || lClassID == 61;
	}

	/**
	 * Fetches one of the configured endpoints, chosen by numeric content ID, through
	 * GetContentInternal.
	 */
	public IPTContent GetContent(int lMode, int vContentID, Object vAppDataStateObject,
			IPTSession pUserSession, IPTGadgetInfo pGadgetInfo, IPTAdminSettings pAdminSettings,
			IPTUserInterface pUserInterface)
	{
		try
		{
			XPAssert.AssertArgumentNotNull(
					"CSPPortletProvider.GetContent : the app data object is null.",
					vAppDataStateObject);
			AppDataState spAppGatewayInfo = new AppDataState((IPTState) vAppDataStateObject);
			// For content ID 2, class 61 selects the admin template preferences URL instead of the
			// admin preferences URL.
			boolean bIsTemplate = 61 == pGadgetInfo.GetClassID();
			IOKUrl pContentURI = GetContentURL(vContentID, bIsTemplate);
			return GetContentInternal(lMode, pContentURI, spAppGatewayInfo, pUserSession,
					pGadgetInfo, pAdminSettings, pUserInterface);
		}
		catch (Exception exception)
		{
			String errorDescription = Global.DescribeFuncForError(exception, new Object[] {
					"CSPPortletProvider.GetContent", "lMode", new Integer(lMode), "vContentID",
					new Integer(vContentID), "vAppDataStateObject", vAppDataStateObject,
					"pUserSession", pUserSession, "pGadgetInfo", pGadgetInfo, "pAdminSettings",
					"[NOT TRACED]", "pUserInterface", pUserInterface
			});
			logger.Warn(exception, errorDescription);
			throw XPException.GetInstance(errorDescription, exception);
		}
	}

	public IPTContent GetContent(int lMode, String vContentID, Object vAppDataStateObject,
			IPTSession pUserSession, IPTGadgetInfo pGadgetInfo, IPTAdminSettings pAdminSettings,
			IPTUserInterface pUserInterface)
	{
		try
		{
			XPAssert.AssertArgumentNotNull(
					"CSPPortletProvider.GetContent : the app data object is null.",
					vAppDataStateObject);
			AppDataState spAppGatewayInfo = new AppDataState((IPTState) vAppDataStateObject);
			XPAssert.AssertArgumentNotNull(
					"CSPPortletProvider.GetContent : vContentID is null.", vContentID);
			vContentID = Global.PTGatewayDecode(vContentID);
			if (IsLansadexURI(vContentID))
			{
				String sRealURL = GetLansadexURI(vContentID, spAppGatewayInfo);
				String strUserID = XPConvert.ToString(pUserSession.GetSessionInfo().GetCurrentUserID());
				logger
						.Info(
								"Portlet ID {0}, User ID {1} CSPPortletProvider.GetContent found Lansadex URI [{2}], returning HTTP redirect to [{3}].",
								m_gpcConfigInfo.m_strPortletID,
								strUserID,
								vContentID, sRealURL);
				return new GatewayContent(sRealURL);
			}
			// A relative ID is resolved against the configured base URL when one is set; without
			// it, the ID must already be a complete URL.
			if (null != m_gpcConfigInfo.m_strGCSBaseURL && m_gpcConfigInfo.m_strGCSBaseURL.length() > 0)
			{
				XPStringBuilder sAbsoluteURI = new XPStringBuilder();
				URIComparator.CombineURIs(m_gpcConfigInfo.m_strGCSBaseURL, vContentID,
						sAbsoluteURI);
				vContentID = sAbsoluteURI.ToString();
			}
			IOKUrl pURL = InternalSession.GetHttpService().CreateUrl(vContentID);
			return GetContentInternal(lMode, pURL, spAppGatewayInfo, pUserSession, pGadgetInfo,
					pAdminSettings, pUserInterface);
		}
		catch (Exception exception)
		{
			String errorDescription = Global.DescribeFuncForError(exception, new Object[] {
					"CSPPortletProvider.GetContent", "lMode", new Integer(lMode), "vContentID",
					vContentID, "vAppDataStateObject", vAppDataStateObject, "pUserSession",
					pUserSession, "pGadgetInfo", pGadgetInfo, "pAdminSettings", "[NOT TRACED]",
					"pUserInterface", pUserInterface
			});
			logger.Warn(exception, errorDescription);
			throw XPException.GetInstance(errorDescription, exception);
		}
	}

	/**
	 * Builds, submits and waits on a single request in one call, unlike the page path, which
	 * splits the work between BeginProcessing and GetHTMLText. Valid modes are 0 to 6.
	 */
	private IPTContent GetContentInternal(int lMode, IOKUrl pContentURL,
			AppDataState spAppGatewayInfo, IPTSession pUserSession, IPTGadgetInfo pGadgetInfo,
			IPTAdminSettings pAdminSettings, IPTUserInterface pUserInterface)
	{
		long startFn = XPSystem.GetCurrentTimeMilliSec();
		XPAssert.AssertArgumentNotNull(
				"CSPPortletProvider.GetContent : the session is null.", pUserSession);
		XPAssert.AssertArgumentNotNull(
				"CSPPortletProvider.GetContent : gadget info is null.", pGadgetInfo);
		if (lMode < 0 || lMode > 6)
			ThrowException(
					(new StringBuilder())
							.append("CSPPortletProvider.GetContent failed because mode ").append(
									lMode).append(" is out of range.").toString(), -2147203839);
		String strUserID = XPConvert.ToString(pUserSession.GetSessionInfo().GetCurrentUserID());
		logger
				.Info(
						"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetContent accessing [{2}]",
						m_gpcConfigInfo.m_strPortletID,
						strUserID,
						pContentURL.toString());
		// Outside mode 6, a URL the redirect space does not match is not fetched; the caller gets
		// a redirect to the URL itself. Mode 6 skips this check.
		if (6 != lMode && !m_spRedirectSpace.Match(pContentURL))
		{
			logger
					.Info(
							"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetContent [{2}] does not match any of the gateway prefixes.  Returning HTTP redirect pointing to the resource.",
							m_gpcConfigInfo.m_strPortletID,
							strUserID,
							pContentURL.toString());
			return new GatewayContent(pContentURL.toString());
		}
		logger
				.Debug(
						"Portlet ID {0}, User ID {1} = Requested URL is in the gateway space. Setting up request object.",
						m_gpcConfigInfo.m_strPortletID, strUserID);
		IOKHttpSession spDownloaderUserSessionParallel = (IOKHttpSession) pUserSession
				.OpenGlobalObject(250, false);
		int lGatewayTimeout = m_gpcConfigInfo.m_lGatewayTimeoutMilliseconds;
		logger
				.Info(
						"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetContent: Gateway timeout is set to {2} ms.",
						m_gpcConfigInfo.m_strPortletID,
						strUserID,
						XPConvert.ToString(lGatewayTimeout));
		if (m_gpcConfigInfo.m_sFormLoginPattern != null)
		{
			String sFormFields[][] = SetupLoginFormFields(pUserSession, spAppGatewayInfo
					.GetSSOInfo());
			if (sFormFields != null)
				CSPRequest.AddLoginFormSettings(m_gpcConfigInfo.m_sFormLoginPattern,
						m_gpcConfigInfo.m_urlFormLoginPostURL, sFormFields,
						spDownloaderUserSessionParallel);
		}
		// Refresh modes 1 and 2 use the full redirect and refresh spaces with the
		// multiple-aggregation flag. Any other refresh mode uses the space created empty in
		// Initialize, no refresh space, and the flag off.
		boolean bRefresh = false;
		int iRefreshMode = spAppGatewayInfo.GetRefreshMode();
		if (iRefreshMode == 1 || iRefreshMode == 2)
			bRefresh = true;
		IOKRedirectSpace spRedirectSpace;
		IOKRedirectSpace spRefreshSpace;
		boolean bAggregationModeMultiple;
		if (bRefresh)
		{
			spRedirectSpace = m_spRedirectSpace;
			spRefreshSpace = m_spRefreshSpace;
			bAggregationModeMultiple = true;
		}
		else
		{
			spRedirectSpace = m_spNoRedirectSpace;
			spRefreshSpace = null;
			bAggregationModeMultiple = false;
		}
		if (spAppGatewayInfo.GetIs508Mode())
			spRefreshSpace = null;
		int iMinCacheTime;
		int iMaxCacheTime;
		// Refresh mode 1 forces both cache bounds to 0; other modes use the configured bounds.
		if (iRefreshMode == 1)
		{
			iMinCacheTime = 0;
			iMaxCacheTime = 0;
		}
		else
		{
			iMinCacheTime = m_gpcConfigInfo.m_lMinCacheTime;
			iMaxCacheTime = m_gpcConfigInfo.m_lMaxCacheTime;
		}
		boolean bUserTracingOn = true;
		if (m_gpcConfigInfo.m_lTraceUserID > 0L)
			bUserTracingOn = m_gpcConfigInfo.m_lTraceUserID == pUserSession.GetSessionInfo()
					.GetCurrentUserID();
		boolean bPortletTracingOn = true;
		if (m_gpcConfigInfo.m_lTracePortletID > 0L && (pGadgetInfo.GetClassID() == 43 || pGadgetInfo.GetClassID() == 61))
			bPortletTracingOn = m_gpcConfigInfo.m_lTracePortletID == pGadgetInfo.GetObjectID();
		int iPortletIDForTracing = 0;
		if (pGadgetInfo.GetClassID() == 43 || pGadgetInfo.GetClassID() == 61)
			iPortletIDForTracing = pGadgetInfo.GetObjectID();
		IOKHttpRequest okrequest = null;
		if ((m_gpcConfigInfo.m_bTraceHTTPRequest || m_gpcConfigInfo.m_bTraceHTTPResponse)
				&& bPortletTracingOn && bUserTracingOn)
		{
			HTTPTraceSelector httpSelector = new HTTPTraceSelector(spDownloaderUserSessionParallel
					.GetDefaultSelector(), m_gpcConfigInfo.m_bTraceHTTPRequest,
					m_gpcConfigInfo.m_bTraceHTTPResponse, pUserSession.GetSessionInfo()
							.GetCurrentUserID(), iPortletIDForTracing);
			okrequest = spDownloaderUserSessionParallel.CreateRequest(pContentURL, httpSelector);
		}
		else
		{
			okrequest = spDownloaderUserSessionParallel.CreateRequest(pContentURL);
		}
		// Unlike in BeginProcessing, this request carries the incoming HTTP method, the gateway
		// timeout and the redirect space chosen above.
		CSPRequest spCSPRequest = new CSPRequest(okrequest, spAppGatewayInfo.GetHttpMethod(),
				lGatewayTimeout, spAppGatewayInfo.GetLocaleID(), spRedirectSpace, lMode,
				bAggregationModeMultiple);
		boolean bCanSetUser = spAppGatewayInfo.GetCanSetPersonal();
		boolean bCanSetPortlet = bCanSetUser && IsPortlet(pGadgetInfo.GetClassID());
		boolean bCanSetCommunity = GetCanSetCommunity(pUserSession, pGadgetInfo);
		boolean bCanSetAdmin = null != pAdminSettings;
		spCSPRequest.Load(pGadgetInfo, pUserSession.GetUserInfo(), m_gpcConfigInfo,
				bCanSetPortlet, bCanSetUser, bCanSetCommunity, bCanSetCommunity, bCanSetAdmin,
				iMinCacheTime, iMaxCacheTime, m_gpcConfigInfo.GetLockBox(pUserSession));
		spCSPRequest.AddGatewaySpecificConfig(pGadgetInfo, lMode, pUserSession,
				spAppGatewayInfo, m_gpcConfigInfo, pUserInterface, true);
		if (m_gpcConfigInfo.m_blnSendLoginToken)
			spCSPRequest.AddSessionToken(pUserSession
					.GetToken(m_gpcConfigInfo.m_lLoginTokenValid));
		spCSPRequest.AddActivityRights(pUserSession, m_gpcConfigInfo.m_vtActivityRights);
		spCSPRequest.ForwardHeaders(spAppGatewayInfo.GetHeaders(), spAppGatewayInfo
				.GetViaServerName(), m_pbagWebService, m_pRemoteServer, spAppGatewayInfo
				.GetSSOInfo(), spDownloaderUserSessionParallel, pUserSession, m_gpcConfigInfo
				.GetLockBox(pUserSession));
		// The incoming binary body is attached before the request is submitted.
		spCSPRequest.AddBody(spAppGatewayInfo.GetBinaryBody());
		IOKRequestWaiter waiter = spCSPRequest.Submit();
		// Waits at most the gateway timeout; the response is then built from whatever state the
		// request reached.
		waiter.Wait(lGatewayTimeout);
		logger
				.Info(
						"CSPPortletProvider.GetContent: Receieved full response. Request state is [{0}]",
						spCSPRequest.GetOKRequest().GetRequestState().GetStatusDescription());
		// The response is always built with the full redirect space, whichever space the request
		// itself used.
		CSPResponse spResponse = new CSPResponse(spCSPRequest.GetOKRequest(),
				m_spRedirectSpace, spRefreshSpace, pGadgetInfo, true, pUserSession.GetSessionInfo()
						.GetCurrentUserID());
		spResponse.Persist(pAdminSettings, m_gpcConfigInfo.m_vtUserPrefs,
				m_gpcConfigInfo.m_vtSessionPrefs, m_gpcConfigInfo.m_vtCommunityPrefs);
		int iGatewayID = pGadgetInfo.GetObjectID();
		// When admin settings are supplied, gadget ID 0 is passed to GetGatewayContent in place of
		// the object ID.
		if (null != pAdminSettings)
		{
			logger
					.Info(
							"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetContent: Accessing AdminPrefs. Setting gadgetID to 0, so that transformer will generate the corrent URL.",
							m_gpcConfigInfo.m_strPortletID, strUserID);
			iGatewayID = 0;
		}
		spDownloaderUserSessionParallel.ClearFormLoginInfo();
		IPTContent pContent = spResponse.GetGatewayContent(pUserSession, m_gpcConfigInfo,
				spAppGatewayInfo, iGatewayID);
		logger
				.Debug(
						"Portlet ID {0}, User ID {1} = CSPPortletProvider.GetContent, finished in {2} ms",
						m_gpcConfigInfo.m_strPortletID,
						strUserID,
						XPConvert.ToString(XPSystem.GetCurrentTimeMilliSec() - startFn));
		return pContent;
	}

	/**
	 * Maps numeric content IDs to configured URLs: 0 preferences, 1 community preferences, 2 admin
	 * or admin-template preferences, 3 help, 4 user pluggable pages, 5 main URL, 6 admin pluggable
	 * pages. Any other ID raises an error.
	 */
	private IOKUrl GetContentURL(int vContentID, boolean bIsTemplate)
	{
		IOKUrl pContentURI = null;
		switch (vContentID)
		{
		case 0:
			pContentURI = m_gpcConfigInfo.m_spPrefsURL;
			break;

		case 1:
			pContentURI = m_gpcConfigInfo.m_spCommunityPrefsURL;
			break;

		case 2:
			if (bIsTemplate)
				pContentURI = m_gpcConfigInfo.m_spAdminTemplatePrefsURL;
			else
				pContentURI = m_gpcConfigInfo.m_spAdminPrefsURL;
			break;

		case 3:
			pContentURI = m_gpcConfigInfo.m_spHelpURL;
			break;

		case 4:
			pContentURI = m_gpcConfigInfo.m_spUserPluggablePagesURL;
			break;

		case 5:
			pContentURI = m_gpcConfigInfo.m_spURL;
			break;

		case 6:
			pContentURI = m_gpcConfigInfo.m_spAdminPluggablePagesURL;
			break;

		default:
			ThrowException(
					(new StringBuilder())
							.append(
									"Error in CSPPortletProvider.GetContentURL: The content ID ")
							.append(vContentID).append(
									" is not in the valid range for numeric content IDs.")
							.toString(), 0x80070057);
			break;
		}
		logger.Info("CSPPortletProvider.GetContentURL, content ID is {0}, URL is {1}",
				vContentID,
				pContentURI.toString());
		return pContentURI;
	}

	public static boolean IsLansadexURI(String sURL)
	{
		return XPStringUtility.StartsWith(sURL, "pt://");
	}

	public static String GetLansadexURI(String sURL, AppDataState spAppInfo)
	{
		if (0 == XPStringUtility.Compare(sURL, "pt://return"))
			sURL = spAppInfo.GetReturnURI();
		else if (0 == XPStringUtility.Compare(sURL, "pt://styles"))
			sURL = spAppInfo.GetStyleSheetURI();
		else if (XPStringUtility.StartsWith(sURL, "pt://images/"))
			sURL = (new StringBuilder()).append(spAppInfo.GetImageServerURI()).append(
					XPStringUtility.Substring(sURL, "pt://images/".length())).toString();
		return sURL;
	}

	/**
	 * True only when the page container has class ID 512 and the cached community info grants
	 * access level 7 or more.
	 */
	private boolean GetCanSetCommunity(IPTSession ptSession, IPTGadgetInfo ptGadgetInfo)
	{
		if (512 == ptGadgetInfo.GetPageContainerClassID())
		{
			IPTCommunityManager ptCM = (IPTCommunityManager) ptSession.GetCommunities();
			IPTCommunityInfo ptCInfo = ptCM.CachedOpenCommunityInfo(
					ptGadgetInfo.GetPageContainerObjectID(), false);
			if (ptCInfo.GetAccessLevel() >= 7)
				return true;
		}
		return false;
	}

	/**
	 * Builds name/value rows for form login: the configured fields first, then username and
	 * password rows when a credential type is set. For example, three configured fields with
	 * credential type 2 give five rows, with the username in row 3 and the password in row 4.
	 * Returns null when the username is null or empty or the password is null, so callers skip
	 * form login.
	 */
	private String[][] SetupLoginFormFields(IPTSession pSession, IPTSSOInfo pSSOInfo)
	{
		int nFormFieldCount = 0;
		int nTotalFormFieldCount = 0;
		if (m_gpcConfigInfo.m_sArFormFieldNames != null)
		{
			nFormFieldCount = m_gpcConfigInfo.m_sArFormFieldNames.length;
			nTotalFormFieldCount += m_gpcConfigInfo.m_sArFormFieldNames.length;
		}
		if (m_gpcConfigInfo.m_nCredentialType != 0)
			nTotalFormFieldCount += 2;
		String strUserID = XPConvert.ToString(pSession.GetSessionInfo().GetCurrentUserID());
		String sFields[][] = new String[nTotalFormFieldCount][2];
		for (int i = 0; i < nFormFieldCount; i++)
		{
			logger
					.Debug(
							"Portlet ID {0}, User ID {1} = CSPPortletProvider::SetupLoginFormFields() - adding field name '{2}' and value to list of form fields.",
							m_gpcConfigInfo.m_strPortletID,
							strUserID,
							m_gpcConfigInfo.m_sArFormFieldNames[i]);
			sFields[i][0] = m_gpcConfigInfo.m_sArFormFieldNames[i];
			// The values array must be at least as long as the names array, because it is indexed
			// by the names count.
			sFields[i][1] = m_gpcConfigInfo.m_sArFormFieldValues[i];
		}

		if (m_gpcConfigInfo.m_nCredentialType != 0)
		{
			logger
					.Debug(
							"Portlet ID {0}, User ID {1} = CSPPortletProvider::SetupLoginFormFields() - adding username field '{2}' to list of form fields.",
							m_gpcConfigInfo.m_strPortletID,
							strUserID,
							m_gpcConfigInfo.m_sCredUsernameField);
			sFields[nTotalFormFieldCount - 2][0] = m_gpcConfigInfo.m_sCredUsernameField;
			logger
					.Debug(
							"Portlet ID {0}, User ID {1} = CSPPortletProvider::SetupLoginFormFields() - adding password field '{2}' to list of form fields.",
							m_gpcConfigInfo.m_strPortletID,
							strUserID,
							m_gpcConfigInfo.m_sCredPasswordField);
			sFields[nTotalFormFieldCount - 1][0] = m_gpcConfigInfo.m_sCredPasswordField;
			// Type 2 reads credentials from the configured lockbox and needs a nonzero lockbox ID.
			// Type 1 reads the captured basic-auth credentials from the SSO info, which must not
			// be null. Any other nonzero type is rejected.
			if (m_gpcConfigInfo.m_nCredentialType == 2)
			{
				if (m_gpcConfigInfo.m_nLockBoxID == 0)
					ThrowException(
							(new StringBuilder())
									.append(
											"No Lockbox is attached to this Portlet's (uuid='")
									.append(m_gpcConfigInfo.m_strPortletUUID)
									.append("') Web Service.  Since Form Login is specified with LockBox credentials, a LockBox must be choosen in the Portlet Web Services editor.").toString(), 0x80004005);
				logger
						.Debug(
								"Portlet ID {0}, User ID {1} = CSPPortletProvider::SetupLoginFormFields() - Retrieving username and password from the LockBox id={2}.",
								m_gpcConfigInfo.m_strPortletID,
								strUserID,
								XPConvert.ToString(m_gpcConfigInfo.m_nLockBoxID));
				LockBox lockBox = m_gpcConfigInfo.GetLockBox(pSession);
				IPTUserInfo pUserInfo = pSession.GetUserInfo();
				if (lockBox.GetUserName(pUserInfo) == null
						|| lockBox.GetUserName(pUserInfo).length() <= 0
						|| lockBox.GetPassword(pUserInfo) == null)
				{
					logger
							.Warn(
									"CSPPortletProvider.SetupLoginFormFields() - Either the username or password set for user {0} on lockbox {1} are null.  Skipping form login setup.",
									pSession.GetSessionInfo().GetCurrentUserID(),
									m_gpcConfigInfo.m_nLockBoxID);
					return (String[][]) null;
				}
				sFields[nTotalFormFieldCount - 2][1] = lockBox.GetUserName(pUserInfo);
				sFields[nTotalFormFieldCount - 1][1] = lockBox.GetPassword(pUserInfo);
			}
			else
			if (m_gpcConfigInfo.m_nCredentialType == 1)
			{
				if (pSSOInfo == null)
					ThrowException(
							"Could not read portal username and password from the SSOInfo object.  Check portalconfig.xml for CaptureBasicAuthForPortlets=1.  This is required for Form Login using Portal Credentials.",
							0x80004005);
				logger
						.Debug(
								"Portlet ID {0}, User ID {1} = CSPPortletProvider::SetupLoginFormFields() - Retrieving username and password from the user's Portal Login Credentials.",
								m_gpcConfigInfo.m_strPortletID, strUserID);
				if (pSSOInfo.GetBasicAuthName() == null
						|| pSSOInfo.GetBasicAuthName().length() <= 0
						|| pSSOInfo.GetBasicAuthPassword() == null)
				{
					logger
							.Warn("CSPPortletProvider.SetupLoginFormFields() - Either the username or password captured during login was null.  Skipping form login setup.");
					return (String[][]) null;
				}
				sFields[nTotalFormFieldCount - 2][1] = pSSOInfo.GetBasicAuthName();
				sFields[nTotalFormFieldCount - 1][1] = pSSOInfo.GetBasicAuthPassword();
			}
			else
			{
				ThrowException(
						"Unknown Credential Type specified for Form Login.  Please visit the Portlet Web Services Editor and check your settings.",
						0x80004005);
			}
			logger
					.Debug(
							"Portlet ID {0}, User ID {1} = CSPPortletProvider::SetupLoginFormFields() - Using username '{2}' as value for username field.",
							m_gpcConfigInfo.m_strPortletID,
							strUserID,
							XPConvert.ToString(sFields[nTotalFormFieldCount - 2][1]));
		}
		return sFields;
	}

	/**
	 * Returned by GetGadgetProviderCLSID and GetImageUUID.
	 */
	public static final String STR_CLSID = "{61266621-F525-11D3-9BE3-0050DAC4C6FA}";
	public static final String IDS_CSP_PROVIDER_DESC = "The CSP Portlet Provider can be used to create remote portlets using CSP 1.2.";
	public static final String IDS_CSP_PROVIDER_NAME = "CSP Portlet Provider";
	public static final String IDS_CSP_GADGETDESC = "This is a remote portlet.";
	private static final String IDS_CONTENTTYPENOTSUPPORTED = "The Portal Server was not able to display the contents of this portlet because it was in a form that is not recognized by this device.";
	/**
	 * The same literals are used inline in BeginProcessing and GetHTMLText, so any change to a key
	 * must be made at each of those uses too.
	 */
	private static final String STR_REQUESTCHAINKEY = "{7AF3A877-F3D5-11D3-9BE2-0050DAC4C6FA}";
	private static final String STR_REQUESTCHAIN2KEY = "{B9B05620-52A2-11d4-BFA8-00104B937CE8}";

	private static final int LNG_DEFAULT_USER_TIMEOUT = -1;
	private CSPPortletProviderConfig m_gpcConfigInfo;
	private IXPPropertyBag m_pbagWebService;
	/**
	 * Created in Initialize with no entries added; GetContentInternal uses it outside refresh
	 * modes 1 and 2.
	 */
	private IOKRedirectSpace m_spNoRedirectSpace;
	private IOKRedirectSpace m_spRedirectSpace;
	/**
	 * Stays null unless refresh prefixes are configured.
	 */
	private IOKRedirectSpace m_spRefreshSpace;
	private IPTGadgetContentServer m_pRemoteServer;
	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.PortletProvider, com.lansadex.server.impl.portlet.providers.CSPPortletProvider.class);

}
