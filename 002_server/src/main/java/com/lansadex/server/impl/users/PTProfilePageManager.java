/*
 * Manages stored profile pages. It creates a PTProfilePage for each managed instance and forces
 * every stored page into folder 4 before the base validation runs. It also reports that everyone
 * must have read access. One static schema declares the page class, its names and its property
 * masks.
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

public class PTProfilePageManager extends PTBaseObjectManager {

	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.User, PTProfilePageManager.class);

	public PTProfilePageManager(InternalSession internalSession) {
		super(internalSession);
		// Creation right 16 is the same value PTProfileSectionManager uses; PTProfileSourceManager
		// uses 18.
		SetCreationRight(16);
	}

	@Override
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag bag,
			PTServerContext serverContext, InternalSession internalSession) {
		// The bag is not read here; each call returns a new page bound to the given context and
		// session.
		PTBaseObject object = new PTProfilePage(serverContext, internalSession);
		return object;
	}

	@Override
	protected void OnValidateStore(int nObjectID, IXPPropertyBag spBag,
			boolean bNewObject) {
		// system folder
		int lFolderID = spBag.ReadAsInt("FOLDERID");
		// Any other folder ID is replaced with 4; for example, a bag carrying FOLDERID 12 reaches
		// the base validation with 4. The old entry is removed before the new value is written.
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
	 * Built once when the class loads and returned by every GetSchemaInfo call.
	 */
	private static final OMProfilePageSchema OMSCHEMA = new OMProfilePageSchema();

	@Override
	public OMSchema GetSchemaInfo() {
		return (OMSchema) OMSCHEMA;
	}

	private static class OMProfilePageSchema extends OMSchema {

		public OMProfilePageSchema() {
			OMCLASS_BEGIN(59, "PTPROFILEPAGES", "PTVPROFILEPAGES",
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

			// Page-specific properties beyond the common set. Their names match the POSITION and
			// ISPRIVATE keys used by PTProfilePage.Serialize and Export.
			OM_SCHEMAPROP_LONG(0x10000, "POSITION");
			OM_SCHEMAPROP_LONG(0x20000, "ISPRIVATE");

			OMCLASS_END();
		}

	}

}
