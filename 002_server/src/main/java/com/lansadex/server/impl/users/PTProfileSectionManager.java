/*
 * Manages stored profile sections. It creates a PTProfileSection for each managed instance and
 * forces every stored section into folder 4 before the base validation runs. It also reports that
 * everyone must have read access. It supplies one static schema for class 60 that declares only
 * the common properties.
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

public class PTProfileSectionManager extends PTBaseObjectManager {

	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.User, PTProfileSectionManager.class);

	public PTProfileSectionManager(InternalSession internalSession) {
		super(internalSession);
		// Same creation right as PTProfilePageManager.
		SetCreationRight(16);
	}

	@Override
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag bag,
			PTServerContext serverContext, InternalSession internalSession) {
		// The bag is not read here; each call returns a new section bound to the given context and
		// session.
		PTBaseObject object = new PTProfileSection(serverContext,
				internalSession);
		return object;
	}

	@Override
	protected void OnValidateStore(int nObjectID, IXPPropertyBag spBag,
			boolean bNewObject) {
		// system folder
		int lFolderID = spBag.ReadAsInt("FOLDERID");
		// Any other folder ID is replaced with 4 before the base validation sees the bag; for
		// example, FOLDERID 7 becomes 4.
		if (lFolderID != 4) {
			spBag.Remove("FOLDERID");
			spBag.Write("FOLDERID", 4);
		}

		super.OnValidateStore(nObjectID, spBag, bNewObject);
	}

	@Override
	public boolean EveryoneMustHaveReadAccess() {
		return true;
	}

	/**
	 * Created once at class load and shared by every call to GetSchemaInfo.
	 */
	private static final OMProfileSectionSchema OMSCHEMA = new OMProfileSectionSchema();

	@Override
	public OMSchema GetSchemaInfo() {
		return (OMSchema) OMSCHEMA;
	}

	private static class OMProfileSectionSchema extends OMSchema {

		public OMProfileSectionSchema() {
			// Class ID 60 matches PTProfileSection.GetClassID. No section-specific property is
			// declared, so the PT_PROFILESECTION_PROPERTIES key that Serialize uses is not part of
			// this schema.
			OMCLASS_BEGIN(60, "PTPROFILESECTIONS", "PTVPROFILESECTIONS",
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

			OMCLASS_END();
		}

	}

}
