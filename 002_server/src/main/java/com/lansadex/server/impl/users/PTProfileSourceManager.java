/*
 * Manages stored profile sources. It creates a PTProfileSource for each managed instance and
 * supplies a static schema for class 7. That schema declares the common properties plus PROVIDER,
 * AUTHPARTNER and WEBSERVICEID. This manager does not override OnValidateStore or
 * EveryoneMustHaveReadAccess, so folder placement and read access follow the base manager.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTProfileSourceManager extends PTBaseObjectManager {

	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.User, PTProfileSourceManager.class);

	public PTProfileSourceManager(InternalSession internalSession) {
		super(internalSession);
		// Uses creation right 18, while the page and section managers use 16.
		this.SetCreationRight(18);
	}

	@Override
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag bag,
			PTServerContext serverContext, InternalSession internalSession) {
		// The bag is not read here; each call returns a new source bound to the given context and
		// session.
		PTBaseObject object = new PTProfileSource(serverContext, internalSession);
		return object;
	}

	/**
	 * Built once when the class loads and returned by every GetSchemaInfo call.
	 */
	private static final OMProfileSourceSchema OMSCHEMA = new OMProfileSourceSchema();

	@Override
	public OMSchema GetSchemaInfo() {
		return (OMSchema) OMSCHEMA;
	}

	private static class OMProfileSourceSchema extends OMSchema {

		public OMProfileSourceSchema() {
			OMCLASS_BEGIN(7, "PTPROFILESOURCES", "PTVPROFILESOURCES",
					"PTOBJECTSECURITY");
			OM_SCHEMAPROP_LONG(0x4, "OWNERID");
			OM_SCHEMAPROP_STRING(0x10, "NAME");
			OM_SCHEMAPROP_STRING(0x20, "DESCRIPTION");
			OM_SCHEMAPROP_DATE(0x40, "CREATED");
			OM_SCHEMAPROP_DATE(0x80, "LASTMODIFIED");
			OM_SCHEMAPROP_LONG(0x8000, "LASTMODIFIEDBY");
			OM_SCHEMAPROP_LONG(0x800, "FOLDERID");
			OM_SCHEMAPROP_LONG(0x8, "ISLOCALIZED");
			OM_SCHEMAPROP_STRING(0x200, "LANG");
			OM_SCHEMAPROP_STRING(0x400, "UUID", 38);

			// Source-specific properties start at mask 0x10000, above the common masks: PROVIDER
			// as a string, then AUTHPARTNER and WEBSERVICEID as longs.
			OM_SCHEMAPROP_STRING(0x10000, "PROVIDER");

			OM_SCHEMAPROP_LONG(0x20000, "AUTHPARTNER");
			OM_SCHEMAPROP_LONG(0x40000, "WEBSERVICEID");

			OMCLASS_END();
		}

	}

}
