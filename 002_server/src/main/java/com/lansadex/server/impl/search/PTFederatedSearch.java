/*
 * Runs a simple search against several federated portals at once, then returns each portal's
 * result or error on request. Callers add portal IDs and may set a request state, then call
 * ExecuteSimpleSearch. That method opens each portal through a shared cache, has its provider
 * start an HTTP request stored in the state under "REQUEST" plus the loop index, and submits all
 * requests to one waiter. GetSearchResult later finishes one portal's request by rebuilding that
 * key. It records a message, and for provider PTExceptions also a code, which GetLastError and
 * GetLastErrorCode read back.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPCollection;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.http.IOKHttpRequest;
import com.lansadex.openkernel.http.IOKHttpService;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openkernel.http.IOKRequestWaiter;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFederatedPortal;
import com.lansadex.server.IPTFederatedSearch;
import com.lansadex.server.IPTFederatedSearchProvider;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTState;
import com.lansadex.server.IPTStates;
import com.lansadex.server.IPTUser;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTFederatedSearch extends PTBase implements IPTFederatedSearch {
	final static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search,
			PTFederatedSearch.class);
	private InternalSession m_spInternalSession;
	/**
	 * Shared bag passed to every provider call; it holds the per-portal request objects between
	 * ExecuteSimpleSearch and GetSearchResult.
	 */
	private IPTState m_spRequestState;
	/**
	 * Portal IDs in the order added; a portal's position in this list becomes the suffix of its
	 * request key.
	 */
	private XPArrayList m_arrFederatedPortalIDs;
	/**
	 * Maps a portal ID to the loop index of its submitted request; only portals whose request was
	 * submitted get an entry.
	 */
	private XPHashtable m_mapCompletedFederatedSearches;
	/**
	 * Portal ID to the last error text recorded by GetSearchResult.
	 */
	private XPHashtable m_mapErrorMessages;
	/**
	 * Portal ID to an error code, written only when the provider's finish call throws a
	 * PTException.
	 */
	private XPHashtable m_mapErrorCodes;

	/**
	 * Only search mode 1 is accepted; any other value is reported through ThrowException before
	 * the fields are set.
	 */
	public PTFederatedSearch(InternalSession internalSession, int lSearchMode) {
		if (lSearchMode != 1) {
			ThrowException(
					"Search mode not recognized.", -2147024809);
		}

		this.m_spInternalSession = internalSession;
		this.m_arrFederatedPortalIDs = new XPArrayList();
		this.m_mapCompletedFederatedSearches = new XPHashtable();
		this.m_mapErrorMessages = new XPHashtable();
		this.m_mapErrorCodes = new XPHashtable();
	}

	/**
	 * IDs are not checked here; a bad ID is only found when the search tries to open that portal.
	 */
	public void Add(int lFederatedPortalID) {
		try {
			this.m_arrFederatedPortalIDs.Add(new Integer(lFederatedPortalID));
		} catch (Exception ex) {
			String cstrError = Global.DescribeFuncForError(ex,
					new Object[] { "PTFederatedSearch.Add",
							"lFederatedPortalID",
							new Integer(lFederatedPortalID) });
			logger.Warn(ex, cstrError);
			throw XPException.GetInstance(cstrError, ex);
		}
	}

	/**
	 * Replaces any earlier state; if it is still null at search time, ExecuteSimpleSearch falls
	 * back to a session state.
	 */
	public void SetApplicationDataState(IPTState pAppDataState) {
		try {
			this.m_spRequestState = pAppDataState;
		} catch (Exception ex) {
			String cstrError = Global
					.DescribeFuncForError(
							ex,
							new Object[] {
									"PTFederatedSearch.SetApplicationDataState",
									"pAppDataState", pAppDataState });
			logger.Warn(ex, cstrError);
			throw XPException.GetInstance(cstrError, ex);
		}
	}

	/**
	 * Returns the stored message, or an empty string when none was recorded, including before
	 * GetSearchResult has run for this portal.
	 */
	public String GetLastError(int lFederatedPortalID) {
		try {
			String cstrErrorMessage = (String) this.m_mapErrorMessages
					.GetElement(new Integer(lFederatedPortalID));

			if (null != cstrErrorMessage) {
				logger
						.Info(
								"PTFederatedSearch::GetLastError: found error message '{1}' for federated portal {0}.",
								lFederatedPortalID, cstrErrorMessage);
				return cstrErrorMessage;
			}

			logger
					.Info(
							"PTFederatedSearch::GetLastError: could not find an error message for federated portal {0}.",
							lFederatedPortalID);

			return "";
		} catch (Exception ex) {
			String cstrError = Global.DescribeFuncForError(ex,
					new Object[] { "PTFederatedSearch.GetLastError",
							"lFederatedPortalID",
							new Integer(lFederatedPortalID) });
			logger.Warn(ex, cstrError);
			throw XPException.GetInstance(cstrError, ex);
		}
	}

	/**
	 * Starts one request per listed portal and blocks on the shared waiter, but reads no results.
	 * A portal is logged and skipped, with no entry in the completed map, in three cases: it
	 * cannot be opened, it has no provider, or its start call throws XPException.
	 */
	public void ExecuteSimpleSearch(String bstrSearchString, int nSkip, int nMax) {
		try {
			IPTSession spSession = this.m_spInternalSession.GetSession();

			// With no caller-supplied state, state 3 from the session's states is used and kept
			// for later GetSearchResult calls.
			if (null == this.m_spRequestState) {
				IPTStates spStates = spSession.GetStates();
				this.m_spRequestState = spStates.Get(3);
			}

			IOKHttpService httpService = InternalSession.GetHttpService();
			IOKHttpSession httpSession = httpService.CreateHttpSession();
			IOKRequestWaiter waiter = httpService.GetWaiterObject();

			IXPCollection listRequests = new XPArrayList();

			IPTUser spUser = spSession.GetUser();

			// Grows to the largest timeout among portals that opened; for example, portals set to
			// 30 and 60 seconds give 60.
			int lTimeoutSeconds = 0;

			for (int i = 0; i < this.m_arrFederatedPortalIDs.GetSize(); i++) {
				IPTFederatedPortal spFederatedPortal = null;

				int lFederatedPortalID = XPConvert
						.ToInteger(this.m_arrFederatedPortalIDs.GetElement(i));

				try {
					spFederatedPortal = GetFederatedPortalFromCache(lFederatedPortalID);

					if (null == spFederatedPortal) {
						ThrowException(
								"Could not open the federated portal object.",
								-2147467259);
					}
				} catch (XPException e) {
					logger
							.Warn(
									"PTFederatedSearch::ExecuteSimpleSearch encountered a federated portal ID {0} that could not be opened.  Search will ignore this federated portal.",
									lFederatedPortalID);

					continue;
				}

				// Read before the provider check, so a portal skipped afterwards still lengthens
				// the wait.
				if (lTimeoutSeconds < spFederatedPortal.GetTimeoutSeconds()) {
					lTimeoutSeconds = spFederatedPortal.GetTimeoutSeconds();
				}

				Object vtCurrentUserGroups = null;

				vtCurrentUserGroups = this.m_spInternalSession
						.GetSessionInfo().GetCurrentUserGroupIDs();

				String bstrSearchName = spFederatedPortal.GetSearchName(
						spUser, (Object[]) vtCurrentUserGroups);

				IPTFederatedSearchProvider spSearchProvider = null;
				try {
					spSearchProvider = spFederatedPortal
							.GetFederatedSearchProvider();

					if (null == spSearchProvider) {
						ThrowException(
								"Could not open the federated search provider.",
								-2147467259);
					}
				} catch (XPException e) {
					logger
							.Warn(
									"PTFederatedSearch::ExecuteSimpleSearch: could not instantiate the provider for federated portal {0}.  Search will ignore this federated portal.",
									lFederatedPortalID);

					continue;
				}

				// These four values are added to the shared state just before this portal's start
				// call, which receives that state; each later portal adds them again with its own
				// values.
				int vtUserID = this.m_spInternalSession.GetSessionInfo()
						.GetCurrentUserID();
				this.m_spRequestState.Add(
						"PTC_FEDSEARCH_STATE_DATA_USERID", vtUserID, 0,
						false);

				String bstrtPortalAuthPassword = spFederatedPortal
						.GetPortalAuthPassword();
				String vtPortalAuthPassword = bstrtPortalAuthPassword;
				this.m_spRequestState.Add(
						"PTC_FEDSEARCH_STATE_DATA_PORTALAUTHPASSWORD",
						vtPortalAuthPassword, 0, false);

				String bstrtGuestPassword = spFederatedPortal
						.GetGuestPassword();
				String vtGuestPassword = bstrtGuestPassword;
				this.m_spRequestState.Add(
						"PTC_FEDSEARCH_STATE_DATA_GUESTPASSWORD",
						vtGuestPassword, 0, false);

				int vtPortalID = lFederatedPortalID;
				this.m_spRequestState
						.Add("PTC_FEDSEARCH_STATE_DATA_FEDPORTALID",
								vtPortalID, 0, false);
				// The key is built from the loop index, not the portal ID, so the third listed
				// portal uses "REQUEST2". The request is read back from the state under that same
				// key.
				try {
					spSearchProvider
							.StartSimpleFederatedSearch(spSession,
									bstrSearchString, bstrSearchName,
									spFederatedPortal.GetThisPortalIdentity(),
									"REQUEST" + i, this.m_spRequestState,
									httpSession, nSkip, nMax);

					IOKHttpRequest request = (IOKHttpRequest) this.m_spRequestState
							.GetAsObject("REQUEST" + i);
					// Each request is registered with the waiter before it is submitted, so the
					// single Wait below covers every submitted request.
					waiter.AddRequest(request);

					listRequests.Add(request);

					request.Submit();
				} catch (XPException e) {
					logger
							.Warn(
									"PTFederatedSearch::ExecuteSimpleSearch: encountered an unknown error while searching federated portal {0}.  Search will ignore this federated portal.",
									lFederatedPortalID);

					continue;
				}

				// Written only after a successful submit; GetSearchResult rebuilds the request key
				// from this index.
				this.m_mapCompletedFederatedSearches.PutElement(new Integer(
						lFederatedPortalID), new Integer(i));
			}

			logger
					.Info(
							"Federated search is executing the requests on the chain.  Timeout is set to {0} seconds.",
							lTimeoutSeconds);

			// Converts the largest timeout to milliseconds, so 60 seconds waits 60000 ms across
			// all requests.
			waiter.Wait(lTimeoutSeconds * 1000);
		} catch (Exception ex) {
			// Other failures, such as creating the HTTP session, are described with all three
			// arguments, logged and rethrown as XPException.
			String cstrError = Global.DescribeFuncForError(ex,
					new Object[] { "PTFederatedSearch.ExecuteSimpleSearch",
							"bstrSearchString", bstrSearchString, "nSkip",
							new Integer(nSkip), "nMax", new Integer(nMax) });
			logger.Warn(ex, cstrError);
			throw XPException.GetInstance(cstrError, ex);
		}
	}

	/**
	 * Returns the code stored from a provider PTException, or 0 when none was stored; failures
	 * that only record a message still give 0.
	 */
	public int GetLastErrorCode(int lFederatedPortalID) {
		try {
			Object lErrorCode = this.m_mapErrorCodes.GetElement(new Integer(
					lFederatedPortalID));

			if (null != lErrorCode) {
				logger
						.Info(
								"PTFederatedSearch::GetLastErrorCode: found error message '{1}' for federated portal {0}.",
								lFederatedPortalID, lErrorCode);

				return XPConvert.ToInteger(lErrorCode);
			}

			logger
					.Info(
							"PTFederatedSearch::GetLastErrorCode: could not find an error code for federated portal {0}.",
							lFederatedPortalID);

			return 0;
		} catch (Exception ex) {
			String cstrError = Global.DescribeFuncForError(ex,
					new Object[] { "PTFederatedSearch.GetLastErrorCode",
							"lFederatedPortalID",
							new Integer(lFederatedPortalID) });
			logger.Warn(ex, cstrError);
			throw XPException.GetInstance(cstrError, ex);
		}
	}

	/**
	 * Finishes one portal's request started by ExecuteSimpleSearch. Returns the provider's
	 * response, or null with an error message stored for GetLastError.
	 */
	public IPTSearchResponse GetSearchResult(int lFederatedPortalID,
			Object vAppData) {
		try {
			IPTSearchResponse ppSearchResponse = null;

			Object lLocationInFederatedPortalsArray = this.m_mapCompletedFederatedSearches
					.GetElement(new Integer(lFederatedPortalID));

			IPTSearchResponse spSearchResponse = null;

			// Portals skipped during ExecuteSimpleSearch have no index, so they go to the else
			// branch, which stores a configuration message.
			if (null != lLocationInFederatedPortalsArray) {
				IPTFederatedPortal spFederatedPortal;
				try {
					spFederatedPortal = GetFederatedPortalFromCache(lFederatedPortalID);

					if (null == spFederatedPortal) {
						ThrowException(
								"Could not open the federated portal.",
								-2147467259);
					}
				} catch (XPException e) {
					String strErrorMessage = "Federated search could not open federated portal object "
							+ lFederatedPortalID;

					this.m_mapErrorMessages.PutElement(new Integer(
							lFederatedPortalID), strErrorMessage);

					logger
							.Warn(
									"PTFederatedSearch::GetSearchResult encountered a federated portal ID {0} that could not be opened.",
									lFederatedPortalID);

					return ppSearchResponse;
				}

				IPTSession spSession = this.m_spInternalSession.GetSession();

				IPTWebService spWebService = null;

				int lWebServiceID = -1;
				// The portal's web service supplies the provider configuration and ID passed to
				// the finish call.
				lWebServiceID = spFederatedPortal.GetWebServiceID();

				spWebService = (IPTWebService) spSession.GetWebServices().Open(
						lWebServiceID, false);

				IXPPropertyBag spWebServicePropBagConfigInfo = spWebService
						.GetProviderInfo();

				IPTFederatedSearchProvider spSearchProvider;
				try {
					spSearchProvider = spFederatedPortal
							.GetFederatedSearchProvider();

					if (null == spSearchProvider) {
						ThrowException(
								"Could not instantiate the federated search provider.",
								-2147467259);
					}
				} catch (XPException e) {
					String strErrorMessage = "Federated search could not instantiate the provider for federated portal object "
							+ lFederatedPortalID;

					this.m_mapErrorMessages.PutElement(new Integer(
							lFederatedPortalID), strErrorMessage);

					logger
							.Warn(
									"PTFederatedSearch::GetSearchResult could not instantiate the provider for federated portal object {0}.",
									lFederatedPortalID);

					return ppSearchResponse;
				}

				Object vtApplicationData = vAppData;

				XPStringBuilder bstrErrorMessage = new XPStringBuilder();

				try {
					// The stored index is an Integer, so concatenation yields the same key used at
					// start; index 2 gives "REQUEST2".
					spSearchResponse = spSearchProvider
							.FinishSimpleFederatedSearch(
									"REQUEST" + lLocationInFederatedPortalsArray,
									spWebServicePropBagConfigInfo,
									lWebServiceID, vtApplicationData,
									this.m_spRequestState,
									bstrErrorMessage);
				} catch (PTException e) {
					int lErrorCode;
					// The chosen text is appended after anything the provider already wrote into
					// the builder. Six codes get a "known error" wrapper, three pass the provider
					// message through unchanged, and any other code gets an "unrecognized error"
					// wrapper.
					switch (e.GetErrorCode()) {
					case -2147199488:
					case -2147199487:
					case -2147199486:
					case -2147199485:
					case -2147199484:
					case -2147199483:
						bstrErrorMessage
								.Append(
										Global
												.ReplaceTokens(
														"Federated portal object {0} failed with a known error: '{1}'.",
														lFederatedPortalID,
														e.GetMessage()));

						break;
					case -2147199482:
					case -2147199481:
					case -2147199480:
						bstrErrorMessage.Append(e.GetMessage());

						break;
					default:
						bstrErrorMessage
								.Append(Global
										.ReplaceTokens(
												"Federated portal object {0} failed with an unrecognized error: '{1}'.",
												lFederatedPortalID,
												e.GetMessage()));
					}

					// This is the only path that stores a code, which is what GetLastErrorCode
					// returns.
					lErrorCode = e.GetErrorCode();

					String cstrErrorMessage = bstrErrorMessage.ToString();

					this.m_mapErrorMessages.PutElement(new Integer(
							lFederatedPortalID), cstrErrorMessage);

					this.m_mapErrorCodes.PutElement(new Integer(
							lFederatedPortalID), new Integer(lErrorCode));

					logger
							.Warn(
									"PTFederatedSearch::GetSearchResult: Federated search provider for federated portal object {0} failed for the following reason: '{1}'.",
									lFederatedPortalID, bstrErrorMessage);

					return ppSearchResponse;
				}

				// A null response without an exception stores whatever text the provider left in
				// the builder, possibly empty, and the method returns null.
				if (null != spSearchResponse) {
					return spSearchResponse;
				}

				String cstrErrorMessage = bstrErrorMessage.ToString();
				this.m_mapErrorMessages.PutElement(new Integer(
						lFederatedPortalID), cstrErrorMessage);
			} else {
				String bstrErrorMessage = "Federated search of federated portal object "
						+ lFederatedPortalID
						+ " could not be executed.  The federated portal may be configured incorrectly.";

				String cstrErrorMessage = bstrErrorMessage;

				this.m_mapErrorMessages.PutElement(new Integer(
						lFederatedPortalID), cstrErrorMessage);

				logger
						.Warn(
								"PTFederatedSearch::GetSearchResult found that the search of federated portal object {0} could not be executed.  The federated portal may be configured incorrectly.",
								lFederatedPortalID);
			}

			// Every failure path ends with null; a non-null response leaves only through the
			// return above.
			return ppSearchResponse;
		} catch (Exception ex) {
			// Failures not handled above, such as opening the web service, are logged and rethrown
			// as XPException.
			String cstrError = Global
					.DescribeFuncForError(
							ex,
							new Object[] { "PTFederatedSearch.GetSearchResult",
									"lFederatedPortalID",
									new Integer(lFederatedPortalID),
									"vAppData", vAppData });
			logger.Warn(ex, cstrError);
			throw XPException.GetInstance(cstrError, ex);
		}
	}

	/**
	 * Looks the portal up in the static shared cache using this session. Returns the entry's
	 * portal, or null when the cache gives no entry.
	 */
	private IPTFederatedPortal GetFederatedPortalFromCache(
			int lFederatedPortalID) {
		FederatedPortalCacheEntry spCacheEntry = (FederatedPortalCacheEntry) FederatedPortalCache.CACHE_INSTANCE
				.FindOrCreateObjectCheckSecurityCheckLastMod(lFederatedPortalID,
						this.m_spInternalSession);

		if (null != spCacheEntry) {
			return spCacheEntry.GetFederatedPortal();
		}

		return null;
	}
}
