/*
 * Manages federated portal objects for one internal session. It builds PTFederatedPortal instances
 * when the base manager asks for them. It publishes a single static schema listing the stored
 * properties. It opens PTFederatedSearch objects that query several portals at once.
 * OpenFederatedSearch hands the caller's state to the new search, and that search later passes the
 * state to every provider.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFederatedPortalManager;
import com.lansadex.server.IPTFederatedSearch;
import com.lansadex.server.IPTState;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTFederatedPortalManager extends PTBaseObjectManager implements
		IPTFederatedPortalManager {
	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Search, PTFederatedPortalManager.class);

	/**
	 * Built once and shared by every manager instance, because GetSchemaInfo returns this same
	 * object.
	 */
	private static final OMFederatedPortalSchema OMSCHEMA = new OMFederatedPortalSchema();

	public PTFederatedPortalManager(InternalSession internalSession) {
		super(internalSession);
		SetCreationRight(15);
	}

	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag props,
			PTServerContext serverContext, InternalSession session) {
		// The property bag is not read; each managed object is a new portal bound only to the
		// server context and session.
		return new PTFederatedPortal(serverContext, session);
	}

	protected void OnCreateObject(int nObjID, PTBaseObject spSC) {
	}

	/**
	 * Any failure, including a search mode the PTFederatedSearch constructor rejects, is described
	 * together with both arguments, logged as a warning and rethrown as XPException.
	 */
	public IPTFederatedSearch OpenFederatedSearch(int lSearchMode,
			IPTState pAppDataState) {
		try {
			PTFederatedSearch spFederatedSearch = new PTFederatedSearch(
					GetInternalSession(), lSearchMode);

			spFederatedSearch.SetApplicationDataState(pAppDataState);

			return spFederatedSearch;
		} catch (Exception ex) {
			String cstrError = Global
					.DescribeFuncForError(
							ex,
							new Object[] {
									"PTFederatedPortalManager.OpenFederatedSearch",
									"lSearchMode", new Integer(lSearchMode),
									"pAppDataState", pAppDataState });
			logger.Warn(ex, cstrError);
			throw XPException.GetInstance(cstrError, ex);
		}
	}

	public OMSchema GetSchemaInfo() {
		return OMSCHEMA;
	}

	/**
	 * Declares class 46 with its table, view and security table names. The property declarations
	 * sit between OMCLASS_BEGIN and OMCLASS_END. Each property flag is a distinct power of two,
	 * and the two UUID properties take an extra argument of 38.
	 */
	private static class OMFederatedPortalSchema extends OMSchema {
		public OMFederatedPortalSchema() {
			super();
			OMCLASS_BEGIN((short) 46, "PTFEDPORTALS", "PTVFEDPORTALS",
					"PTOBJECTSECURITY");

			OM_SCHEMAPROP_LONG(4, "OWNERID");
			OM_SCHEMAPROP_STRING(16, "NAME");
			OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
			OM_SCHEMAPROP_DATE(64, "CREATED");
			OM_SCHEMAPROP_DATE(128, "LASTMODIFIED");
			OM_SCHEMAPROP_LONG(32768, "LASTMODIFIEDBY");

			OM_SCHEMAPROP_LONG(2048, "FOLDERID");
			OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
			OM_SCHEMAPROP_STRING(512, "LANG");
			OM_SCHEMAPROP_STRING(1024, "UUID", 38);

			OM_SCHEMAPROP_STRING(65536, "SEARCHPROVCLSID");
			OM_SCHEMAPROP_STRING(256, "IMAGEUUID", 38);

			OM_SCHEMAPROP_STRING(524288, "FEDERATEDPORTALID");
			OM_SCHEMAPROP_STRING(262144, "THISPORTALID");
			OM_SCHEMAPROP_LONG(1048576, "EXPIRATIONMINUTES");
			OM_SCHEMAPROP_LONG(2097152, "WEBSERVICEID");

			OMCLASS_END();
		}
	}
}
