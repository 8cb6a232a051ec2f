/*
 * Gives access by numeric ID to portal-wide objects through OpenGlobalObject. The per-object
 * operations inherited from PTBaseObjectManager (prop lookup, schema, create, clone, delete and
 * the queries) are overridden to throw. IDs 1 to 3 go through the inherited Open and are then
 * initialised with the current session. IDs 51 and 52 return in-memory query results built from
 * the static g_pszClasses and g_pszAgents tables, and most other IDs construct a new manager,
 * agent or helper, several of them after a group check. InstantiateManagedInstance turns a stored
 * bag's CLASSID into one of three map types.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTACLSyncMap;
import com.lansadex.server.IPTDocumentTypeMap;
import com.lansadex.server.IPTPropertyMap;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMPropInfo;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTDocumentTypeMap;
import com.lansadex.server.impl.directory.providers.SubmitHelper;
import com.lansadex.server.impl.directory.providers.WebSubmitHelper;
import com.lansadex.server.impl.jobs.PTCardRefreshAgent;
import com.lansadex.server.impl.jobs.PTSearchMaintenance;
import com.lansadex.server.impl.jobs.PTWeeklyHousekeepingAgent;
import com.lansadex.server.impl.migration.PTMigrationManager;
import com.lansadex.server.impl.properties.PTObjectPropertyMap;
import com.lansadex.server.impl.properties.PTPropertyMap;
import com.lansadex.server.impl.users.PTProfileManager;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.impl.webservice.PTGadgetGateway;
import com.lansadex.server.impl.webservice.XUIServiceManager;

public class GlobalObjectManager extends PTBaseObjectManager 
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, GlobalObjectManager.class);

	public GlobalObjectManager(InternalSession internalSession)
	{
		super(internalSession);
	}
	
	//lint --e{859}
    @Override
	public OMPropInfo FindPropInfo(int nPropID)
	{
		// This method and every override through QuerySingleObject throw via ThrowException with
		// the same code, so callers must use OpenGlobalObject instead.
		throw ThrowException("FindPropInfo() is not valid on GlobalObjectManager", -2147467263);
	}
	
    @Override
	public Object[][] GetSchema()
	{
		throw ThrowException("GetSchema() is not valid on GlobalObjectManager", -2147467263);
	}
	
    @Override
	public Object Create(int lAdminFolderID)
	{
        throw ThrowException("Create() is not valid on GlobalObjectManager", -2147467263);
	}

    @Override
	public int Clone(int nObjectID, Object vNewNameOrNewFolderID)
	{
        throw ThrowException("Clone() is not valid on GlobalObjectManager", -2147467263);
	}
	
    @Override
	public void Delete(int nObjectID)
	{
        throw ThrowException("Delete() is not valid on GlobalObjectManager", -2147467263);
	}

    @Override
	public IPTQueryResult SimpleQuery(int lFolderID, int OrderBy)
	{
        throw ThrowException("SimpleQuery() is not valid on GlobalObjectManager", -2147467263);
	}
	

    @Override
	public IPTQueryResult Query(int nPropIDMask, int lFolderID, Object vOrderBy, int nSkipRows, int nMaxRows, Object[][] vQueryFilter)
	{
        throw ThrowException("Query() is not valid on GlobalObjectManager", -2147467263);
	}

    @Override
	public IPTQueryResult Query(int nPropIDMask, int lFolderID, int vOrderBy, int nSkipRows, int nMaxRows, Object[][] vQueryFilter)
	{
        throw ThrowException("Query() is not valid on GlobalObjectManager", -2147467263);
	}

    @Override
	public int QueryCount(int lFolderID, Object[][] vQueryFilter)
	{
        throw ThrowException("QueryCount() is not valid on GlobalObjectManager", -2147467263);
	}

    @Override
	public IPTQueryResult QuerySingleObject(int nObjectID)
	{
        throw ThrowException("QuerySingleObject() is not valid on GlobalObjectManager", -2147467263);
	}
	
    //lint --e{550}
	public Object OpenGlobalObject(int nObjectID, boolean bLockInitially)
	{
		// Each case fills this holder. IDs 51 and 52 return directly instead, and bLockInitially
		// is passed on only for IDs 1 to 3, where Open is used.
		Object sp = null;
		
		switch(nObjectID)
		{
		case 1: // document type map
		case 2: // property map
		case 3: // ACL sync map
			
			// IDs 1, 2 and 3 share the inherited Open. The returned object is then cast to the
			// interface for its ID and given the current session; for example, ID 2 gets
			// Initialize(session, null) as a property map.
			sp = Open(nObjectID, bLockInitially);
			
			if (2 == nObjectID)
			{
				IPTPropertyMap spPropMap = (IPTPropertyMap)sp;
					
				spPropMap.Initialize(GetInternalSession().GetSession(), null);
			}
			
			if (1 == nObjectID)
			{
				// We have to tell the document type map object the session it is to use.
				IPTDocumentTypeMap spDocTypeMap = (IPTDocumentTypeMap)sp;
				spDocTypeMap.Initialize(GetInternalSession().GetSession());
			}
			
			if (3 == nObjectID)
			{
		        // Asks PTUser.IsUserInGroupHierarchical whether the current user is in group 1,
		        // which the error messages call Administrators. The same check guards IDs 11, 22,
		        // 57, 102 and 103.
		        if (false == 
		            PTUser.IsUserInGroupHierarchical(GetInternalSession(), GetInternalSession().GetSessionInfo().GetCurrentUserID(), 1))
		        {
		        	ThrowException("Error in PTGlobalObjectManager::OpenGlobalObject. Opening ACL sync map is restricted to Administrators.",-2147024891);
		        }
		        
		        IPTACLSyncMap spACLSyncMap = (IPTACLSyncMap)sp;
		        spACLSyncMap.Initialize(GetInternalSession().GetSession());
			}
			break; 

			
		case 4: // object property map
			
			// This case and the agent and manager cases below build a fresh object on the internal
			// session on every call, so no instance is shared between callers.
			PTObjectPropertyMap pOPM = new PTObjectPropertyMap(GetInternalSession());
			sp = pOPM;
			break;
			
		case 10: // card refresh agent
		
			PTCardRefreshAgent pRefreshAgent = new PTCardRefreshAgent(GetInternalSession());
			sp = pRefreshAgent;	
			break;	
		
		case 11: // search maintenance agent
			
	        if (false ==
	            PTUser.IsUserInGroupHierarchical(GetInternalSession(), GetInternalSession().GetSessionInfo().GetCurrentUserID(), 1))
	        {
	        	ThrowException("Error in PTGlobalObjectManager::OpenGlobalObject. Opening search update agent is restricted to Administrators.",-2147024891);
	        }
			
			PTSearchMaintenance pSearchMaint = new PTSearchMaintenance(GetInternalSession());
			sp = pSearchMaint;
			break;
		
		case 22: // weekly housekeeping agent
			
	        if (false ==
	            PTUser.IsUserInGroupHierarchical(GetInternalSession(), GetInternalSession().GetSessionInfo().GetCurrentUserID(), 1))
	        {
	        	ThrowException("Error in PTGlobalObjectManager::OpenGlobalObject. Opening weekly housekeeping agent is restricted to Administrators.",-2147024891);
	        }
	        
			PTWeeklyHousekeepingAgent pWeeklyHousekeepingAgent = new PTWeeklyHousekeepingAgent(GetInternalSession());
			sp = pWeeklyHousekeepingAgent;		     
			break;	
			 
		case 53: // server config settings
			PTServerConfigSettings pSCS = new PTServerConfigSettings(GetInternalSession());
			sp = pSCS;
			break;
					
		case 51: // scheduled classes
			
			// Returning here skips the final return of sp, so nothing after the switch runs for
			// IDs 51 and 52.
			return GetScheduledClassesQR();
			
				
		case 52: // scheduled agents
			
			return GetScheduledAgentsQR();
			
		case 55: // activity security manager
			
			PTActivitySecurityManager pASM = new PTActivitySecurityManager(GetInternalSession());
			sp = pASM;
			break;
			
		case 56: // migration manager
			
			PTMigrationManager pMM = new PTMigrationManager(GetInternalSession());
			sp = pMM;
			break;
			
				
		case 102: // lock manager
			
	        if (false ==
	            PTUser.IsUserInGroupHierarchical(GetInternalSession(), GetInternalSession().GetSessionInfo().GetCurrentUserID(), 1))
	        {
	        	ThrowException("Error in CPTGlobalObjectManager::OpenGlobalObject. Opening lock manager is restricted to Administrators.",-2147024891);
	        }
			
			PTLockManager pLockMgr = new PTLockManager(GetInternalSession());
			sp = pLockMgr;
			break;
			
		case 103: // audit manager
		
	        if (false ==
	            PTUser.IsUserInGroupHierarchical(GetInternalSession(), GetInternalSession().GetSessionInfo().GetCurrentUserID(), 1))
	        {
	        	ThrowException("Error in CPTGlobalObjectManager::OpenGlobalObject. Opening audit manager is restricted to Administrators.",-2147024891);
	        }	
	        
	        PTAuditManager pAuditMgr = new PTAuditManager(GetInternalSession());
			sp = pAuditMgr;
			break;
		
		case 58: // profile manager
			
			PTProfileManager pPM = new PTProfileManager(GetInternalSession());
			sp = pPM;
			break;
			
		case 253: // submit helper
			
			// The two submit helpers and XUIServiceManager are built without the internal session.
			sp = new SubmitHelper();
			break;
			
		case 254: // web submit helper
			
			sp = new WebSubmitHelper();
			break;
			
		case 250: // HTTP user session
			
			// Hands back the internal session's existing HTTP user session instead of creating
			// one.
			sp = GetInternalSession().GetHttpUserSession();
			break;
			
		case 252: // user interface service manager
			sp = new XUIServiceManager();
			break;
			
		case 104: // gadget gateway
			PTGadgetGateway p = new PTGadgetGateway(GetInternalSession());
			sp = p;
			break;
			
		case 57: // string localization manager

	        // Only administrators can open this global object
	        if (false == 
	            PTUser.IsUserInGroupHierarchical(GetInternalSession(), GetInternalSession().GetSessionInfo().GetCurrentUserID(), 1))
	        {
	        	ThrowException("Error in PTGlobalObjectManager::OpenGlobalObject. Only the Administrator may open the String Localization Manager object.",-2147024891);
	        }
			
			PTStringLocalizationManager pSM = new PTStringLocalizationManager(GetInternalSession());
			sp = pSM;
			break;

		default:
			// Any ID without a case, for example 5, reaches this branch.
			ThrowException("Unknown global object.", -2147024809);
			break;			
		}
		
		return sp;
	}
	/**
	 * Builds a column-major table: results[p][i] holds property arPropIDs[p] of the i-th
	 * g_pszClasses entry, in array order. With 9 entries, results is 3 by 9, results[0][1] is
	 * Integer 3 and results[1][1] is "Authentication Sources".
	 */
	private PTQueryResult GetScheduledClassesQR()
	{
		int g_nClassesCount = g_pszClasses.length;
		
		// ID, Name, Description
		final int PROPS_COUNT = 3;
		int[] arPropIDs = new int[PROPS_COUNT];
		
		arPropIDs[0] = 2;
		arPropIDs[1] = 16;
		arPropIDs[2] = 32;
		
		// The outer length follows arPropIDs so each row lines up with one property ID. The inner
		// length follows the table, so an empty table would give zero columns.
		Object[][] results = new Object[arPropIDs.length][g_nClassesCount]; //lint !e651
		
		for(int i=0; i< g_nClassesCount; i++)
		{			
			results[0][i] = new Integer(g_pszClasses[i].itemID);
			results[1][i] = g_pszClasses[i].itemName;
			results[2][i] = g_pszClasses[i].itemDescription;
		}
		
		return new PTQueryResult(arPropIDs, results);
	}
	
	/**
	 * Uses the same layout as GetScheduledClassesQR but over g_pszAgents, with the first row
	 * tagged property 1 instead of 2. With 5 agents, results is 3 by 5 and results[0][2] is
	 * Integer 22.
	 */
	private PTQueryResult GetScheduledAgentsQR()
	{
		int g_nAgentsCount = g_pszAgents.length;
		
		// ClassID, Name, Description
		final int PROPS_COUNT = 3;
		int[] arPropIDs = new int[PROPS_COUNT];
		
		arPropIDs[0] = 1;
		arPropIDs[1] = 16;
		arPropIDs[2] = 32;
		
		Object[][] results = new Object[arPropIDs.length][g_nAgentsCount];
		
		for(int i=0; i < g_nAgentsCount; i++)
		{			
			results[0][i] = new Integer(g_pszAgents[i].itemID);
			results[1][i] = g_pszAgents[i].itemName;
			results[2][i] = g_pszAgents[i].itemDescription;
		}
		
		return new PTQueryResult(arPropIDs, results);
	}
	
	/**
	 * Accepts every bag, new or existing, without checks.
	 */
	@Override
	protected void OnValidateStore(int nObjectID, IXPPropertyBag spBag, boolean bNewObject)
	{
		// Nothing to validate.
	}	
	
	/**
	 * Asserts the bag is non-null, then picks the class from its CLASSID. 39, 40 and 45 build the
	 * document type map, property map and ACL sync map on the given context and session, and any
	 * other value throws.
	 */
	@Override
    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag bag, PTServerContext serverContext, InternalSession session)
    {
	    OpenCode.Assert(null != bag);
	    int nClassID = bag.ReadAsInt("CLASSID");

	    switch(nClassID)
	    {

	    case 39: // document type map
	    {
	    	return new PTDocumentTypeMap(serverContext, session);
	    }
	    case 40: // property map
	    {
    		return new PTPropertyMap(serverContext, session);
	    }
	    case 45: // ACL sync map
	    {
    		return new PTACLSyncMap(serverContext, session);
	    }
	    default:
	    {
	        throw ThrowException("Internal error in GlobalObjectManager::OnCreate: cannot create object with ClassID " + nClassID + ". Unknown type.", -2147467263);
	    }

	    }

    }
	
	@Override
	protected void OnCreateObject(int nObjID, PTBaseObject spSC)
	{
		//lint --e(849) Suppress warning about nObjID and spSC being unused parameters
	    throw ThrowException("GlobalObjectManager does not create new objects.  Only use open.", -2147467263);
	}
	
	/**
	 * Minimal schema with one class entry and a single string property, built by the
	 * OMCLASS_BEGIN, OM_SCHEMAPROP_STRING and OMCLASS_END calls in that order.
	 */
	private static class OMGlobalSchema extends OMSchema
	{
	    public OMGlobalSchema()
	    {
	        OMCLASS_BEGIN(0, null, null, "PTOBJECTSECURITY");
	        OM_SCHEMAPROP_STRING(0, null);
	        OMCLASS_END();
	    }
	}
	/**
	 * Built once when the class loads and shared by every GlobalObjectManager through
	 * GetSchemaInfo.
	 */
	private static final OMGlobalSchema GLOBAL_OMSCHEMA = new OMGlobalSchema();
	
	@Override
	public OMSchema GetSchemaInfo()
	{
	    return GLOBAL_OMSCHEMA;
	}
	
	/**
	 * One row of the scheduled tables: the ID that fills the first result row, plus its display
	 * name and description.
	 */
	private static class ScheduledInfo
	{
		public int itemID;
		public String itemName;
		public String itemDescription;	
		
		public ScheduledInfo(int itemID, String itemName, String itemDescription)
		{
			this.itemID = itemID;
			this.itemName = itemName;
			this.itemDescription = itemDescription;
		}
	}
	
	/**
	 * Agent table read by GetScheduledAgentsQR. IDs 10, 11, 22 and 103 match OpenGlobalObject
	 * cases.
	 */
	private static final ScheduledInfo[] g_pszAgents =
	{
		new ScheduledInfo(10, "Card Refresh Agent", "Performs broken link checks and refreshes card information."),
		new ScheduledInfo(11, "Search Update Agent", "Performs search indexing and maintenance."),
		new ScheduledInfo(22, "Weekly Housekeeping Agent", "Performs basic system cleanup."),
		new ScheduledInfo(103, "Audit Log Management Agent", "Performs archiving of old audit messages from the DB to the file system and deletes old archives."),
		new ScheduledInfo(105, "Dynamic Membership Update Agent", "Updates dynamic Lansadex group memberships.")
	};
	/**
	 * Class table read by GetScheduledClassesQR. Rows keep this array order in the result rather
	 * than being sorted by ID, so 58 comes before 56.
	 */
	private static final ScheduledInfo[] g_pszClasses = new ScheduledInfo[]
	{
		new ScheduledInfo(0, "System Agents", "System Agent"),
		new ScheduledInfo(3, "Authentication Sources", "Authentication source (for synching users and groups)"),
		new ScheduledInfo(7, "Profile Sources", "Profile source (for importing information about users)"),
		new ScheduledInfo(20, "Admin Folders", "Admin Folder"),
		new ScheduledInfo(38, "Crawlers", "Crawler"),
		new ScheduledInfo(42, "Taxonomists", "Taxonomist (performs smart sorting)"),
		new ScheduledInfo(43, "Portlets", "Portlet staged content"),
		new ScheduledInfo(58, "External Operations", "External Operation (runs an OS job)"),		
		new ScheduledInfo(56, "Page Templates", "Page Templates")
	};
}
