/*
 * Manages user-interface objects stored in the PTUSERINTERFACES table on top of the generic
 * PTBaseObjectManager. Besides supplying PTUserInterface instances to the base class, it opens an
 * object by its string unique ID. A SQL lookup maps that string to the integer ObjectID, and the
 * ordinary Open by ID does the rest. One static schema object describes the table, its view, the
 * security table and the properties, and GetSchemaInfo returns that same object to every manager
 * instance.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTUserInterfaceManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTUserInterfaceManager extends PTBaseObjectManager implements
		IPTUserInterfaceManager {

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, PTUserInterfaceManager.class);	
	/**
	 * Built once when the class loads; GetSchemaInfo hands out this same instance on every call.
	 */
	private static final OMSchema OMSCHEMA = new OMUserInterfaceSchema();
	
	/**
	 * Constructor
	 * @param internalSession
	 */
	public PTUserInterfaceManager(InternalSession internalSession) {
		super(internalSession);
	}
	
    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBagData, PTServerContext serverContext, InternalSession securityContext) 
    { 
        // Supplies the concrete object type that the base manager creates for rows of this table.
        return new PTUserInterface(serverContext, securityContext);
    }
	
	
	/*
	 *  (non-Javadoc)
	 * @see com.lansadex.server.IPTUserInterfaceManager#OpenByUniqueID(java.lang.String, boolean)
	 */
	public Object OpenByUniqueID(String bstrUniqueID, boolean bLockInitially) {
		try	{						
			OpenCode.Assert(null!=GetInternalSession());
			// Open is reached through the IPTObjectManager interface, so a lookup by unique ID
			// ends in the same path as opening by numeric ID.
			IPTObjectManager spThis = this;
			
			String strUniqueID = bstrUniqueID;    

			// Maps the unique-ID string to its ObjectID; the string is bound as parameter 0 rather
			// than concatenated into the SQL text.
			IOKDBCursor spCursor=GetInternalSession().CreateCursor(WebServicePkgSQL.GetQuery("SELECT_USERINTERFACEID"));
			spCursor.SetString(0,bstrUniqueID);
			IOKDBResultSet rst=spCursor.Open(1);
			// An unknown unique ID is reported through ThrowException before row 0 is read.
			if (rst.IsEmpty())
				ThrowException("PTUserInterfaceManager::OpenByUniqueID: invalid UniqueID "+strUniqueID ,-2147467259);
			
			int nObjectID = rst.GetRow(0).GetInt("ObjectID"); 
						 		 			
			// The lock flag passes straight through, so the generic Open decides whether the
			// object is locked.
			return spThis.Open(nObjectID, bLockInitially);
		}
		catch(Exception exc) {
			// Any exception raised above is logged as a warning and rethrown as an XPException
			// whose message names the method and both arguments.
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTUserInterfaceManager.OpenByUniqueID", "bstrUniqueID", bstrUniqueID, "bLockInitially", new Boolean(bLockInitially)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.PTBaseObjectManager#GetSchemaInfo()
	 */
	public OMSchema GetSchemaInfo() {
		return OMSCHEMA;
	}

	/*****************************************************************************************************
	 *
	 * Private nested class, provides information about the structure of the PTUserInterfaces table
	 */
	private static class OMUserInterfaceSchema extends OMSchema {

		public OMUserInterfaceSchema() {
			// Registers the table, its view and the shared object-security table; each property
			// below gets a distinct single-bit ID, from 4 for OWNERID up to 262144 for DTDURL.
			OMCLASS_BEGIN(53,
							"PTUSERINTERFACES",
							"PTVUSERINTERFACES",
							"PTOBJECTSECURITY");
			OM_SCHEMAPROP_LONG		(4,	"OWNERID");
			OM_SCHEMAPROP_STRING	(16,	"NAME");
			OM_SCHEMAPROP_STRING	(32,	"DESCRIPTION");
			OM_SCHEMAPROP_DATE		(64,	"CREATED");
			OM_SCHEMAPROP_DATE		(128,	"LASTMODIFIED");
			OM_SCHEMAPROP_LONG		(32768,	"LASTMODIFIEDBY");
			OM_SCHEMAPROP_LONG		(2048,	"FOLDERID");
			OM_SCHEMAPROP_LONG		(8,	"ISLOCALIZED");
			OM_SCHEMAPROP_STRING	(512,	"LANG");
			OM_SCHEMAPROP_STRING	(1024,	"UUID", 38);
			OM_SCHEMAPROP_STRING	(65536,	"UNIQUEID");
			OM_SCHEMAPROP_STRING	(131072,	"URL");	
			OM_SCHEMAPROP_STRING	(262144,	"DTDURL");	
			OMCLASS_END();
		}
		
	}
}
