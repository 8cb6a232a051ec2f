/*
 * Manages filter objects for the shared object-management layer: it creates PTFilter instances,
 * removes a deleted filter's database rows through PTFilter.DeleteFilter inside the caller's
 * transaction, and supplies the schema that maps class 32 to its tables and properties.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTFilterManager extends PTBaseObjectManager
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTFilterManager.class);
	private static final OMFilterSchema OMSCHEMA = new OMFilterSchema();

	public PTFilterManager(InternalSession internalSession)
	{
		super(internalSession);

		// Creating a filter requires creation right 10.
		SetCreationRight(10);
	}

	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag bag,
			PTServerContext serverContext, InternalSession session)
	{
		// The bag is ignored; each new instance starts with PTFilter's constructor defaults.
		return new PTFilter(serverContext, session);
	}

	protected void OnCreateObject(int nObjID, PTBaseObject spSC)
	{
	}

	protected void OnDelete(int lFilterID, IOKDBTransaction vTransContext)
	{
		PTFilter.DeleteFilter(GetInternalSession(), lFilterID, vTransContext);
	}

	/**
	 * Always true, so every user may read filters.
	 */
	public boolean EveryoneMustHaveReadAccess()
	{
		return true;
	}

	public OMSchema GetSchemaInfo()
	{
		return OMSCHEMA;
	}

	private static class OMFilterSchema extends OMSchema
	{
		public OMFilterSchema()
		{
			// Class 32 matches PTFilter.GetClassID.
			OMCLASS_BEGIN(32, "PTFILTERS", "PTVFILTERS",
							"PTOBJECTSECURITY");

			// Each property id below is a distinct power of two; a new property should use one not
			// already taken.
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
			OM_SCHEMAPROP_LONG(65536, "FILTERTYPE");

			OMCLASS_END();
		};
	}
}
