/*
 * Manages stored property objects on top of PTBaseObjectManager. It builds PTProperty instances,
 * checks the value type of new properties, and marks a search indexer setting on each validated
 * store. Deletes are refused while dynamic group mappings still use the property; otherwise the
 * cache entry is evicted and the property data cleaned up. Updates of existing properties also
 * evict the cache entry, and after a clone is stored the managed pick list is copied. The nested
 * schema maps field names to columns with distinct flag bits, and a static helper checks a
 * property ID against the database.
 */
package com.lansadex.server.impl.properties;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.users.PTUserGroup;

public class PTPropertyManager extends PTBaseObjectManager
{
	//
	// OPEN LOGGER
	//
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTPropertyManager.class);
	
	/**
	 * Creates a PTPropertyManager associated with the session <paramref name="internalSession"/>.
	 */
	public PTPropertyManager(InternalSession internalSession)
	{
		super(internalSession);
		// The creation right is set once in the constructor, so every manager instance built for a
		// session checks the same right when creating properties.
		SetCreationRight(19);
	}

	@Override
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag data, PTServerContext serverContext, InternalSession session)
	{
		// The property bag is not used here; the base manager is left to load data into the
		// returned empty PTProperty.
		return new PTProperty(serverContext, session);
	}

	@Override
	protected void OnValidateStore(int nObjectID, IXPPropertyBag spBag, boolean bNewObject)
	{
		// Only new objects have their value type checked, so an update that leaves VALUETYPE
		// unchanged is not rejected here.
		if (bNewObject)
		{
			// Verify that they've set the value type and it's real.
			int nType = spBag.ReadAsInt(OMPropertySchema.PROP_VALUETYPE);
			// Any value outside the six listed cases falls to default; for example, a new bag with
			// VALUETYPE 4 produces the message "invalid property type 4".
			switch (nType)
			{
				case 3:
				case 5:
				case 7:
				case 8:
				case 9:
				case 72:
					break;

				default:
					ThrowException("Cannot store new property: invalid property type "+nType+". Please call Initialize first.", -2147467259);
					
			}
		}

		logger.Info("PTPropertyManager::OnValidateStore Dirtying search property map");
		// Content has changed! Dirty the search master map.
		IPTIndexer spIndexer = GetInternalSession().GetSession().GetSearchFactory().createIndexer();
		// This setting is written for new and existing properties alike, before the base
		// validation runs.
		spIndexer.SetSettings(7, new Integer(1));

		// The base validation is called last, after the type check and the indexer update.
		super.OnValidateStore(nObjectID, spBag, bNewObject);
	}

	@Override
	protected void OnDelete(int nObjectID, IOKDBTransaction vTransContext)
	{
		// Make sure this property is *NOT* the source property for a dynamic assignment
		// before we allow this property to be deleted.
		IPTQueryResult spQR = PTUserGroup.QueryPropertyToGroupMappings(GetInternalSession(), nObjectID, vTransContext);
		// Each returned row is a dynamic group mapping that uses this property as its source, so
		// any row blocks the delete.
		if (spQR.RowCount() > 0)
		{
			// The capacity of 255 characters per row is only an initial size hint; longer values
			// still append.
			XPStringBuilder xpSB = new XPStringBuilder(spQR.RowCount()*255);

			for (int i = 0; i < spQR.RowCount(); i++)
			{
				// Puts a separator before every entry except the first; for rows "A" and "B" the
				// list reads "A, B".
				if (i != 0)
				{
					xpSB.Append(", ");
				}

				xpSB.Append(spQR.ItemAsString(i,16));
			}

			throw ThrowException("Can not delete this property because it is used by existing dynamic groups. Please remove the following dependencies before deleting this property: "+xpSB.ToString()+".", -2147199475);
		}

		// Invalidate cache
		PTPropertyCache.CACHE_INSTANCE.RemoveObject(nObjectID);

		// Cleanup runs inside the caller's transaction, after the dependency check has passed and
		// the cache entry has been dropped.
		PTProperty.InternalCleanupPropertyData(nObjectID, GetInternalSession(), vTransContext);
	}


	@Override
	protected void OnCloneAfterStore(int objectID, int newObjID, PTBaseObject baseObject)
	{
		// Now copy the pick list.
		PTProperty.InternalCloneManagedPickList(GetInternalSession(), objectID, newObjID, null);
	}

	@Override
	protected void OnStore(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction vTransContext, boolean bNewObject)
	{
		// Invalidate cache if the property was existing
		if (false == bNewObject)
		{
			// A new object skips the removal; only an update of an existing ID evicts its cached
			// copy.
			PTPropertyCache.CACHE_INSTANCE.RemoveObject(nObjectID);
		}
	}

	@Override
	public boolean EveryoneMustHaveReadAccess()
	{
		// Overrides the base policy so that this manager answers true for every property.
		return true;
	}



	private static class OMPropertySchema extends OMSchema
	{
		public static final String		PROP_OWNERID				= "OWNERID";
		public static final String			PROP_NAME				= "NAME";
		public static final String			PROP_DESCRIPTION		= "DESCRIPTION";
		public static final String			PROP_CREATED			= "CREATED";
		public static final String			PROP_LASTMODIFIED		= "LASTMODIFIED";
		public static final String			PROP_LASTMODIFIEDBY 	= "LASTMODIFIEDBY";
		public static final String			PROP_FOLDERID			= "FOLDERID";
		public static final String			PROP_ISLOCALIZED		= "ISLOCALIZED";
		public static final String			PROP_LANG				= "LANG";
		public static final String			PROP_UUID				= "UUID";

		public static final String			PROP_VALUETYPE			= "VALUETYPE";
		public static final String			PROP_HREF				= "HREF";
		public static final String			PROP_SEARCHABLE			= "SEARCHABLE";
		public static final String			PROP_READONLYVALUE		= "READONLYVALUE";
		public static final String			PROP_REFCLASS			= "REFCLASS";
		public static final String			PROP_MULTIVALUED		= "MULTIVALUED";
		public static final String			PROP_VISIBLE			= "VISIBLE";
		public static final String			PROP_MANDATORY			= "MANDATORY";

		public static final String			PROP_PICKTYPE			= "PICKTYPE";
		public static final String			PROP_PICKTABLE			= "PICKTABLE";
		public static final String			PROP_CARDPROP			= "CARDPROP";

		public OMPropertySchema()
		{
			// Opens the schema for class 36 with its table, view and security table names; each
			// field registered below up to OMCLASS_END belongs to it.
			OMCLASS_BEGIN(36, "PTPROPERTIES", "PTVPROPERTIES", "PTOBJECTSECURITY");

			OM_SCHEMAPROP_LONG(4, PROP_OWNERID);
			OM_SCHEMAPROP_STRING(16, PROP_NAME);
			OM_SCHEMAPROP_STRING(32, PROP_DESCRIPTION);
			OM_SCHEMAPROP_DATE(64, PROP_CREATED);
			OM_SCHEMAPROP_DATE(128, PROP_LASTMODIFIED);
			OM_SCHEMAPROP_LONG(32768, PROP_LASTMODIFIEDBY);
			OM_SCHEMAPROP_LONG(2048, PROP_FOLDERID);
			OM_SCHEMAPROP_LONG(8, PROP_ISLOCALIZED);
			OM_SCHEMAPROP_STRING(512, PROP_LANG);
			// UUID is the only field registered with an extra length argument, 38.
			OM_SCHEMAPROP_STRING(1024, PROP_UUID, 38);

			// Fields from here on are specific to properties and continue the flag sequence with
			// larger powers of two, so each field keeps its own bit.
			OM_SCHEMAPROP_LONG(65536, PROP_VALUETYPE);
			OM_SCHEMAPROP_LONG(262144, PROP_HREF);
			OM_SCHEMAPROP_LONG(131072, PROP_SEARCHABLE);
			OM_SCHEMAPROP_LONG(524288, PROP_READONLYVALUE);
			OM_SCHEMAPROP_LONG(1048576, PROP_REFCLASS);
			OM_SCHEMAPROP_LONG(2097152, PROP_MULTIVALUED);
			OM_SCHEMAPROP_LONG(4194304, PROP_VISIBLE);
			OM_SCHEMAPROP_LONG(8388608, PROP_MANDATORY);

			OM_SCHEMAPROP_LONG(16777216, PROP_PICKTYPE);
			OM_SCHEMAPROP_STRING(33554432, PROP_PICKTABLE);
			OM_SCHEMAPROP_LONG(268435456, PROP_CARDPROP);
			OMCLASS_END();
		}
	}

	/**
	 * Built once when the class loads and shared by every manager through GetSchemaInfo.
	 */
	private static final OMPropertySchema PROPERTY_SCHEMA = new OMPropertySchema();
	@Override
	public OMSchema GetSchemaInfo(){ return PROPERTY_SCHEMA;}

	public static boolean IsValidProperty(InternalSession internalSession, int propertyID)
	{
		// Binds the ID to the first parameter of the named query and returns true when at least
		// one row comes back.
		IOKDBCursor spCursor = internalSession.CreateCursor(PropertyPkgSQL.GetQuery("CHECK_IS_VALID_PROPERTY"));
		spCursor.SetInt(0, propertyID);
		IOKDBResultSet  results = spCursor.Open(-1);
		return(!results.IsEmpty());
	}
}
