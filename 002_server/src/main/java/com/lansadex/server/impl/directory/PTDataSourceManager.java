package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Class implementing the directory data source manager class.
 *
 */
public class PTDataSourceManager extends PTBaseObjectManager
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTDataSourceManager.class);
	/**
	 * Shared by every manager instance; GetSchemaInfo always returns this one object.
	 */
	private static final OMSchema OMSCHEMA = new OMDataSourceSchema();
	
	/**
	 * Constructor.
	 * @param internalSession the session to manage
	 */
	public PTDataSourceManager(InternalSession internalSession)
	{
		super(internalSession);
		SetCreationRight(7);
	}
	
	@Override
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag bag,PTServerContext serverContext,InternalSession session)
	{
		return new PTDataSource(serverContext,session);
	}
	
	/**
	 * Returns an <b>OMSchema</b> containing information about the persistent
	 * properties of the object managed by this manager.
	 * 
	 * @return the object map
	 */
	@Override
	public OMSchema GetSchemaInfo()
	{
		return OMSCHEMA;
	}

	@Override
	protected void OnDelete(int nObjectID,IOKDBTransaction vTransContext)
	{
		// before a data source can be deleted, we make sure that no crawlers still use the data source
		String strSQL = DirPkgSQL.GetQuery("QUERY_DATASOURCES_TO_BE_DELETED");
		// The crawler check runs before any update, so a refused delete leaves the refresh date
		// and PTCards untouched.
		IOKDBCursor spCursor = GetInternalSession().CreateCursor(strSQL);
		
		// hook up parameter.
		spCursor.SetInt(0, nObjectID);
		IOKDBResultSet spRS = spCursor.Open(-1);
		if (!spRS.IsEmpty())
		{
			// crawlers still reference this data source, so the deletion is aborted
			ThrowException("Deletion of this Data Source has been aborted.  There are one or more Crawlers still in existence which use this Data Source.", -2147205088);
		}
		
		// 1) clear the refresh date for the data source to be deleted
		strSQL = DirPkgSQL.GetQuery("SET_REFRESH_DATE_NULL");
		// Both updates run in the caller's transaction vTransContext, so they stand or fall with
		// the rest of the deletion.
		IOKDBCommand spCommand = GetInternalSession().CreateCommand(strSQL);

		// hook up params
		spCommand.SetInt(0, nObjectID);
		// execute command		
		spCommand.Execute(vTransContext);
		spCommand = null;
		
		// 1.5) update any PTCards that inherit from this data source.  use 0 as the Object ID to reflect that
		// they will no longer be inheriting attributes.
		int lNullObjectID = 0;
		strSQL = DirPkgSQL.GetQuery("UPDATE_PTCARDS");
		spCommand = GetInternalSession().CreateCommand(strSQL);
		// hook up params
		spCommand.SetInt(0, lNullObjectID);
		// Parameter 0 is the new value and parameter 1 the deleted data source ID. Swapping them
		// would rewrite the wrong rows.
		spCommand.SetInt(1, nObjectID);
		spCommand.Execute(vTransContext);
	}
	
	private static class OMDataSourceSchema extends OMSchema
	{
		public OMDataSourceSchema()
		{
			// Each property's first argument is a different single bit, from 4 up to 131072. This
			// list matches the document type schema except for the last two properties.
			OMCLASS_BEGIN(35,"PTDATASOURCES","PTVDATASOURCES","PTOBJECTSECURITY");
			OM_SCHEMAPROP_LONG(4,"OWNERID");
			OM_SCHEMAPROP_STRING(16,"NAME");
			OM_SCHEMAPROP_STRING(32,"DESCRIPTION");
			OM_SCHEMAPROP_DATE(64,"CREATED");
			OM_SCHEMAPROP_DATE(128,"LASTMODIFIED");
			OM_SCHEMAPROP_LONG(32768,"LASTMODIFIEDBY");
			OM_SCHEMAPROP_LONG(2048,"FOLDERID");
			OM_SCHEMAPROP_LONG(8,"ISLOCALIZED");
			OM_SCHEMAPROP_STRING(512,"LANG");
			OM_SCHEMAPROP_STRING(1024,"UUID",38);
			OM_SCHEMAPROP_STRING(256,"IMAGEUUID",38);
			OM_SCHEMAPROP_STRING(65536,"DSPROVIDERCLSID",38);
			OM_SCHEMAPROP_LONG(131072,"WEBSERVICEID");	
			OMCLASS_END();
		}
	}
}
