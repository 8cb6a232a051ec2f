/*
 * Serves a fixed, read-only table of three federated search providers as query results. Register
 * and UnRegister always fail, since the table cannot change. GetFederatedSearchProviderInfo
 * returns one provider, matched by CLSID, and GetRegisteredFederatedSearchProviders returns all
 * three. Both results use the same layout: each row is one property (CLSID, name, description,
 * image UUID) and each column is one provider. They are paired with the same four property IDs in
 * that order.
 */
package com.lansadex.server.impl.search.providers;

import com.lansadex.openfoundation.internationalization.XPResourceManager;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFederatedSearchProvider;
import com.lansadex.server.IPTFederatedSearchProviderRegistry;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTFederatedSearchProviderRegistry implements
		IPTFederatedSearchProviderRegistry {
	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Search,
			PTFederatedSearchProviderRegistry.class);

	// Offsets to various properties (or columns) in the search provider
	// registry.
	private static final int INDEX_PROVIDERCLSID = 0;
	/**
	 * Positions within each provider row; they follow the order of the entries in
	 * g_FedSearchProviderInfo.
	 */
	private static final int INDEX_NAME = INDEX_PROVIDERCLSID + 1;
	private static final int INDEX_DESCRIPTION = INDEX_NAME + 1;
	private static final int INDEX_IMAGEUUID = INDEX_DESCRIPTION + 1;

	/**
	 * One past the last property index, so it equals the number of properties (4); it is used as
	 * the row count of the full result.
	 */
	private static final int INDEX_INVALID = INDEX_IMAGEUUID + 1;

	// Hardcoded table of the known federated search providers.
	private static Object[][] g_FedSearchProviderInfo = {
			{
					// CLSID
					"{16153543-D12F-460F-9331-E7F1595F3A1E}",
					// Name
					"Incoming",
					// Description
					"Incoming Federated search.",
					// Image UUID
					"{16153543-D12F-460F-9331-E7F1595F3A1E}" },
			{
					// CLSID
					"{610179B3-01FC-11d5-9731-00500424353E}",
					// Name
					"HTTP",
					// Description
					"The HTTP Federated Search Provider is used for outgoing federated search.",
					// Image UUID
					"{610179B3-01FC-11d5-9731-00500424353E}" },
			{
					// CLSID
					"{D240BD1C-4B69-42E0-85F0-3437DE9C21A0}",
					// Name
					"Lansadex",
					// Description
					"The Lansadex Federated search provider supports searching a federated Lansadex portal.",
					// Image UUID
					"{D240BD1C-4B69-42E0-85F0-3437DE9C21A0}" } };

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.lansadex.server.IPTFederatedSearchProviderRegistry#Register(
	 * com.lansadex.server.IPTFederatedSearchProvider)
	 */
	public void Register(IPTFederatedSearchProvider pFederatedSearchProvider) {
		// The throw sits inside the try, so it is caught, logged and rethrown as an XPException
		// wrapping the PTException. UnRegister instead throws its PTException directly, without
		// logging.
		try {
			throw new com.lansadex.server.marshalers.PTException(
					"PTFederatedSearchProviderRegistry is read-only, new providers cannot be registered.",
					-2147467263);
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] {
					"PTFederatedSearchProviderRegistry.Register",
					"pFederatedSearchProvider", pFederatedSearchProvider });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see
	 * com.lansadex.server.IPTFederatedSearchProviderRegistry#UnRegister(java
	 * .lang.String)
	 */
	public void UnRegister(String strFederatedSearchProviderCLSID) {

		throw new com.lansadex.server.marshalers.PTException(
				"PTFederatedSearchProviderRegistry is read-only, providers cannot be unregistered.",
				-2147467263);
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see
	 * com.lansadex.server.IPTFederatedSearchProviderRegistry#GetFederatedSearchProviderInfo
	 * (java.lang.String)
	 */
	public IPTQueryResult GetFederatedSearchProviderInfo(
			String strFederatedSearchProviderCLSID) {

		try {

			// A null CLSID is rejected before the table is searched.
			if (null == strFederatedSearchProviderCLSID) {
				throw new com.lansadex.server.marshalers.PTException(
						"PTFederatedSearchProviderRegistry.GetFederatedSearchProviderInfo, cannot pass a null ProviderCLSID.",
						-2147024809);
			}

			// Property IDs in the same order as the row indices: CLSID, name, description, image
			// UUID.
			int[] arPropIDs = { 1048576,
					2097152,
					4194304,
					8388608 };

			Object[] oaProviderInfo = null;

			for (int i = 0; i < g_FedSearchProviderInfo.length; i++) {
				// Matching ignores case, so a lowercase form of a table CLSID still finds its
				// entry; the first match wins.
				if (strFederatedSearchProviderCLSID
						.equalsIgnoreCase((String) g_FedSearchProviderInfo[i][0])) {
					oaProviderInfo = g_FedSearchProviderInfo[i];
					break;
				}
			}

			// An unmatched CLSID throws with the CLSID included in the message.
			if (null == oaProviderInfo) {
				throw new PTException(
						XPResourceManager
								.FormatMessage(
										"PTFederatedSearchProviderRegistry.GetFederatedSearchProviderInfo() was passed an unknown CLSID {0}",
										strFederatedSearchProviderCLSID),
						-2147205120);
			}

			// Four rows by one column: the single provider's values are placed in one column, the
			// same layout as one column of the full list.
			Object[][] portalResults = new Object[oaProviderInfo.length][1];

			for (int i = 0; i < oaProviderInfo.length; i++) {
				portalResults[i][0] = oaProviderInfo[i];
			}

			IPTQueryResult spQR = new com.lansadex.server.impl.core.PTQueryResult(
					arPropIDs, portalResults);
			return spQR;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] {
					"PTFederatedSearchProviderRegistry.GetFederatedSearchProviderInfo",
					"strFederatedSearchProviderCLSID",
					strFederatedSearchProviderCLSID });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see
	 * com.lansadex.server.IPTFederatedSearchProviderRegistry#GetRegisteredFederatedSearchProviders
	 * ()
	 */
	public IPTQueryResult GetRegisteredFederatedSearchProviders() {
		try {
			// create and populate a property ID array
			int[] arPropIDs = null;
			// The same four property IDs, in the same order, as the single-provider lookup.
			arPropIDs = new int[] {
					1048576,
					2097152,
					4194304,
					8388608 };

			// One row per property, one column per provider.
			Object[][] portalResults = new Object[INDEX_INVALID][g_FedSearchProviderInfo.length];
			for (int i = 0; i < g_FedSearchProviderInfo.length; i++) {
				for (int j = 0; j < INDEX_INVALID; j++) {
					portalResults[j][i] = g_FedSearchProviderInfo[i][j];
				}
			}

			IPTQueryResult spQR = new com.lansadex.server.impl.core.PTQueryResult(
					arPropIDs, portalResults);

			return spQR;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTFederatedSearchProviderRegistry.GetRegisteredFederatedSearchProviders" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}
}
