package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPRandom;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.community.PTMyPagesManager;
import com.lansadex.server.impl.migration.PTMigrationManager;
import com.lansadex.server.impl.properties.PTObjectProperties;
import com.lansadex.server.impl.search.PTSearchHelper;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.marshalers.PTException;

public abstract class PTBaseObjectManager
	extends PTBase
	implements IPTObjectManager
{
	public final static int PT_OBJECTMANAGER_SQL_QUERYALL                       = 0;
	public final static int PT_OBJECTMANAGER_SQL_QUERYALLFOLDERLEVELACLONLY     = 1;
	public final static int PT_OBJECTMANAGER_SQL_QUERYALLNONSECURE				= 2;
	public final static int PT_OBJECTMANAGER_SQL_QUERYADMINFOLDER               = 3;
	public final static int PT_OBJECTMANAGER_SQL_QUERYADMINFOLDERFOLDERLEVELACLONLY = 4;
	public final static int PT_OBJECTMANAGER_SQL_QUERYADMINFOLDERNONSECURE		= 5;
	public final static int PT_OBJECTMANAGER_SQL_SELECTOBJECT                   = 6;
	public final static int PT_OBJECTMANAGER_SQL_SELECTOBJECTFOLDERLEVELACLONLY = 7;
	public final static int PT_OBJECTMANAGER_SQL_SELECTOBJECTPARTIALACL         = 8;
	public final static int PT_OBJECTMANAGER_SQL_OBJECTEXISTS                   = 9;
	public final static int PT_OBJECTMANAGER_SQL_SELECTOBJECTACL                = 10;
	public final static int PT_OBJECTMANAGER_SQL_QUERYUSERACCESS                = 11;
	public final static int PT_OBJECTMANAGER_SQL_QUERYUSERACCESSFOLDERLEVELACLONLY = 12;
	public final static int PT_OBJECTMANAGER_SQL_DELETEGROUPACLENTRY            = 13;
	public final static int PT_OBJECTMANAGER_SQL_DELETEALLACLENTRIES            = 14;
	public final static int PT_OBJECTMANAGER_SQL_INSERTACLENTRY                 = 15;
	public final static int PT_OBJECTMANAGER_SQL_INSERTOBJECT                   = 16;
	public final static int PT_OBJECTMANAGER_SQL_DELOBJ                         = 17;
	public final static int PT_OBJECTMANAGER_SQL_OBJECTPROPS                    = 18;
	public final static int PT_OBJECTMANAGER_SQL_INSERTPROPS                    = 19;
	public final static int PT_OBJECTMANAGER_SQL_DELPROPS                       = 20;
	public final static int PT_OBJECTMANAGER_SQL_OBJECTBLOB                     = 21;
	public final static int PT_OBJECTMANAGER_SQL_INSERTBLOB                     = 22;
	public final static int PT_OBJECTMANAGER_SQL_DELBLOB                        = 23;
	public final static int PT_OBJECTMANAGER_SQL_ADMINFOLDEREXISTS              = 24;
	public final static int PT_OBJECTMANAGER_SQL_INSERTADMINFOLDER              = 25;
	public final static int PT_OBJECTMANAGER_SQL_INSERTSEARCHABLESTATUSROW      = 26;
	public final static int PT_OBJECTMANAGER_SQL_SELECTSUBQUERYORDERBY          = 27;
	public final static int PT_OBJECTMANAGER_SQL_QUERYOBJECTNAME        		= 28;
	public final static int PT_OBJECTMANAGER_SQL_SELECTADMINFOLDERID            = 29;
	public final static int PT_OBJECTMANAGER_SQL_SELECTCHECKDESCENDANTLEVEL1FOLDER = 30;
	public final static int PT_OBJECTMANAGER_SQL_UPDATEDELSEARCHABLESTATUSROW   = 31;
	public final static int PT_OBJECTMANAGER_SQL_COUNTSELECT                    = 32;
	public final static int PT_OBJECTMANAGER_SQL_COUNTSELECTNONSECURE           = 33;
	public final static int PT_OBJECTMANAGER_SQL_SELECTOBJECTNOSECURITYNOMIGRATION = 34;
	public final static int PT_OBJECTMANAGER_SQL_QUERYADMINFOLDERFOLDERLEVELACLONLY2 = 35;

	public final static int PT_OBJECTMANAGER_MAXBULKALLOCATEIDS = 1000;
	public final static int MAX_COLWIDTH = 255;
	public final static int MAX_RENAME_RETRIES = 20;
	public final static int PROP_COLUMNS = 2;

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTBaseObjectManager.class);

	/**
	 * Default ACL entries as {group ID, access level, name}. The entry with group 0 ends every
	 * loop over this array. Names start null and are filled once by GetDefaultSecurityArray.
	 */
	private static final OM_ACLEntry[] g_arDefaultSecurity =
		{
				new OM_ACLEntry(1, 15, null),
				new OM_ACLEntry(51, 1, null),
				new OM_ACLEntry(0, 0, null)
		};

	private InternalSession m_InternalSession = null;
	
	// Cached IDs for bulk-allocation.
	private int m_CurrentBulkID = 0;
	private int m_LastBulkID = -1;
	private int m_NumBulkIDs = 1;
	
	private boolean m_LockingEnabled = true;
	private boolean m_StoreACLEnabled = true;

	private int m_CreationRight = 0;

	/**
	 * The session must already be connected. A session without session info is refused here rather
	 * than on the first query.
	 */
	public PTBaseObjectManager(InternalSession internalSession)
	{
		OpenCode.Assert(null != internalSession);

		m_InternalSession = internalSession;

		if (null == m_InternalSession.GetSessionInfo())
			ThrowException("Initializing PTBaseObjectManager with unconnected internal session", -2147467259);
	}

	// // IPTObjectManager implementation ////

	public IPTSession GetSession()
	{
		// Like every public entry point here, this logs any failure together with the method name
		// and arguments, then rethrows it as an XPException.
		try{
		return m_InternalSession.GetSession();
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.GetSession"});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	public int GetManagedClassID()
	{
		try{
		return GetSchemaInfo().GetManagedClassID();
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.GetManagedClassID"});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	/**
	 * Create draws new IDs from this counter. It defaults to the managed class ID.
	 */
	public int GetObjectCounterClassID()
	{
		return GetManagedClassID();
	}

	/**
	 * Returns four parallel rows: prop IDs, column names, types and sizes. There is one entry per
	 * physical database column.
	 */
	public Object[][] GetSchema()
	{
		try{
		final OMPropInfo [] pPropInfoArray = GetPropInfo();

		final int length = pPropInfoArray.length;

		final IXPList arPropIDs = new XPArrayList(length);
		final IXPList arNames = new XPArrayList(length);
		final IXPList arTypes = new XPArrayList(length);
		final IXPList arSizes = new XPArrayList(length);

		for (int index = 0; index < length; index += 1)
		{
			final OMPropInfo pPropInfo = pPropInfoArray[index];

			if (pPropInfo.vtPropType == String.class &&
				pPropInfo.nMaxSize > MAX_COLWIDTH)
			{
				// split into multiple columns, concatenating database fields into a single string property
				int nCols = pPropInfo.nMaxSize / MAX_COLWIDTH;
				// A wide string is spread over numbered columns. For example, nMaxSize 600 gives
				// 600 / 255 = 2 full columns and a remainder of 90, so NAME1 and NAME2 get 255
				// each and NAME3 gets 90.
				final int nTrail = pPropInfo.nMaxSize % MAX_COLWIDTH; // extra characters in separate column
				if (nTrail > 0)
					nCols++;

				int i = 1;
				for (; i <= nCols; i++)
				{
					final String str = "" + pPropInfo.pszDBColumn + i;
					
					arNames.Add(str);
					arPropIDs.Add(new Integer(pPropInfo.nPropID));
					arTypes.Add(String.class);
					// the last column may be shorter
					arSizes.Add(new Integer(nTrail > 0 && i == nCols ? nTrail : MAX_COLWIDTH));
				}
			}else{
				arPropIDs.Add(new Integer(pPropInfo.nPropID));
				arNames.Add(pPropInfo.pszDBColumn);
				arTypes.Add(pPropInfo.vtPropType);
				arSizes.Add(new Integer(pPropInfo.nMaxSize));
			}
		}

		// Convert to SA
		final Object[][] vsa = new Object[4][arPropIDs.GetSize()];

		for (int i = 0; i < arPropIDs.GetSize(); i++)
		{
			vsa[0][i] = arPropIDs.GetElement(i);
			vsa[1][i] = arNames.GetElement(i);
			vsa[2][i] = arTypes.GetElement(i);
			vsa[3][i] = arSizes.GetElement(i);
		}
		return vsa;
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.GetSchema"});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	/**
	 * Creates an unsaved object in the given admin folder with a new ID and access level 15. The
	 * folder's ACL is copied in, and the current user gets a level-15 entry. Folder 1 is rejected.
	 */
	public Object Create(int lAdminFolderID)
	{
		try{
		PTBaseObject baseObject = null;
		if (1 == lAdminFolderID)
			ThrowException("Cannot create object in the Root Folder", -2147024891);

		PTAccessList spFolderACL = null;
		
		// When the folder does not store security in the table, the existence, permission and
		// creation-right checks are all skipped and the object starts with no folder ACL.
		if(!DoNotStoreSecurityInTable(lAdminFolderID))
		{
			// Verify that administrative folder to add to exists.
			if(!AdminFolderExists(m_InternalSession, lAdminFolderID))
				ThrowException("Admin Folder of id = "+ lAdminFolderID +" does not exist.", -2147024809);
	
			// Check whether the User has 'AddItem' permission to the containing folder.
			PTAdminCatalog pAdminCat = new PTAdminCatalog(m_InternalSession);
			// 7 is the AddItem permission on the containing folder.
			pAdminCat.VerifyPermission(7, lAdminFolderID);
			OnCreateCheckActivityRight();
	
			// Grab the ACL from the folder so it can be placed into the new object.
			spFolderACL = pAdminCat.GetACL(lAdminFolderID);
		}
		
		// Assign a new object ID.
		if (m_CurrentBulkID > m_LastBulkID){
			m_CurrentBulkID = m_InternalSession.BulkGenerateObjectIDs(GetObjectCounterClassID(), m_NumBulkIDs);
			m_LastBulkID = (m_CurrentBulkID + m_NumBulkIDs) - 1;
		}
		final int nObjID = m_CurrentBulkID++;

		// Instantiate the new object.
		final PTServerContext pSC = new PTServerContext(m_InternalSession, this, nObjID, 15, spFolderACL, PTObjectLock.GetNewlyCreatedLock());
		baseObject = InstantiateManagedInstance(null, pSC, m_InternalSession);
		baseObject.SetAdminFolderID(lAdminFolderID);

		// Now store the ACL from the containing folder with the
		// new object for quick access and inheritance on-demand.

		if(!DoNotStoreSecurityInTable(lAdminFolderID))
		{
			final IPTAccessList spACL = pSC.GetACL();
			final int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
			final String bstrUserName = m_InternalSession.GetSessionInfo().GetCurrentUserName();
	
			// Create an ACLList with only admin rights for current user (whatever source) to be used for merging later below.
			final PTAccessList pAdminACL = new PTAccessList();
			
			final IPTAccessList spAdminACL = pAdminACL;
			spAdminACL.Add(1, lUserID, 15, bstrUserName, -1, true);
	
			// Check whether the current user already has an entry and
			// whether a readonly entry for them would overwrite an
			// entry which is not readonly
			boolean bFound = false;
			// The current user's existing entry is handled by case. A writable entry is raised to
			// 15. A read-only entry is kept and merged with the level-15 entry. A read-only entry
			// already at 15 is left as it is. Only the first matching entry is handled.
			for(int index = 0; index < spACL.GetCount(); index++)
			{
				final IPTAccessListEntry ptACLEntry = spACL.GetItem(index);
				if(1 ==  ptACLEntry.GetClassID() && lUserID == ptACLEntry.GetObjectID())
				{
					if(15 ==  ptACLEntry.GetAccessLevel()){
						// Remove and replace the new one with the old one (with owner rights, unless the source is not changeable, i. e. read only)
						if(false == ptACLEntry.GetReadOnly()){
							spACL.Remove(index);
							spACL.Merge(spAdminACL);
						}
					}
					else if(false == ptACLEntry.GetReadOnly())
					{
						spACL.Remove(index);
						spACL.Add(1, lUserID, 15, bstrUserName, -1, false);
					}else{
						// Merge anyway, the admin one (non-readonly has priority, no danger of overwriting)
						spACL.Merge(spAdminACL);
					}
					bFound = true;
					break;
				}
			}
	
			// If the user had no entry, a writable level-15 entry is added.
			if(false == bFound){
				spACL.Add(1, lUserID, 15, bstrUserName, -1, false);
			}
		}
	
		// Migration support.
		if (NeedsMigrationUUIDFromFolderID(lAdminFolderID))
		{
			final String strUUID = Global.PTGenerateObjectUUID();
			baseObject.SetObjectUUID(strUUID);
		}

		OnCreateObject(nObjID, baseObject);
		
		return baseObject;
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.Create", "lAdminFolderID", new Integer(lAdminFolderID)});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}
	public int Clone(int nObjectID, int vNewNameOrNewFolderID)
	{
		try{
		//default to Integer
		final Object objNewFolderID = new Integer(vNewNameOrNewFolderID);
		return Clone(nObjectID, objNewFolderID);
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.Clone", "nObjectID", new Integer(nObjectID), "vNewNameOrNewFolderID", new Integer(vNewNameOrNewFolderID)});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}
	}
	public int Clone(int nObjectID, String vNewNameOrNewFolderID)
	{
		try{
		final Object objNewFolderID = vNewNameOrNewFolderID;
		return Clone(nObjectID, objNewFolderID);
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.Clone", "nObjectID", new Integer(nObjectID), "vNewNameOrNewFolderID", vNewNameOrNewFolderID});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}
	}
	

	/**
	 * A String argument renames the clone within the source folder. An Integer argument puts the
	 * clone in that target folder under the same name. Clone counts as Create for the
	 * creation-right check. It needs level 15 on the source object and AddItem (7) on the target
	 * folder.
	 */
	public int Clone(int nObjectID, Object vNewNameOrNewFolderID)
	{
		try{
		int nNewObjID;
		boolean bNewFolder = false;
		int lTargetFolderID = -1;
		String strNewName = "";
		
		if(vNewNameOrNewFolderID instanceof String){
			strNewName = (String)vNewNameOrNewFolderID;
		}else if(vNewNameOrNewFolderID instanceof Integer){
			lTargetFolderID = XPConvert.ToInteger(vNewNameOrNewFolderID);
			bNewFolder = true;
		}else{
			ThrowException("Invalid new name.", -2147024809);
		}

		OpenCode.Assert(null != m_InternalSession);
		
		final int nCurrentUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
		IPTObject spObj = null;
		IPTAccessList spACL = null;

		// Check whether the user has the right to create objects of this type (Clone == Create)
		OnCreateCheckActivityRight();

		// Get the access level of the object to clone and the folder ID.
		int nAccessLevel = 0;
		final IXPPropertyBag spBag = PortalObjectsFactory.CreatePropertyBag();
		nAccessLevel = RetrieveObject(nObjectID, spBag);

		// When the source folder does not store security, the clone stays in the source folder
		// with no ACL, whatever target was passed.
		if (DoNotStoreSecurityInTable(spBag.ReadAsInt("FOLDERID")))
		{
			lTargetFolderID = spBag.ReadAsInt("FOLDERID");
			spACL = null;
		}
		else if (false == bNewFolder)
		{ 
			lTargetFolderID = spBag.ReadAsInt("FOLDERID");
			spACL = GetObjectACL(nObjectID);
		}
		else
		{
			final int vtTargetFolderID = lTargetFolderID;
			spBag.Write("FOLDERID", vtTargetFolderID);
			// Get the ACL of the object to clone.
			spACL = GetObjectACL(nObjectID);
			// Merge the ACL of the object with the admin ACL of the target folder.
			final PTAdminCatalog pAdminCat = new PTAdminCatalog(m_InternalSession);
			// For a new folder, the source ACL is merged with the admin entries of the target
			// folder.
			spACL.Merge(pAdminCat.GetACL(lTargetFolderID, false).GetAdminACLs());
		}
				
		// The target folder must not be the root folder.
		if (1 == lTargetFolderID)
			ThrowException("Cannot copy object to the root folder.", -2147024809);

		// Verify that the user has ownership permissions to the object
		// to copy. Otherwise, user cannot copy the object.
		if(nAccessLevel < 15)
			ThrowException("Error: User does not have admin access on this object and therefore is not allowed to copy it.", -2147024891);

		if(!DoNotStoreSecurityInTable(spBag.ReadAsInt("FOLDERID")))
		{
			// Verify that the user has 'AddItem' permission to
			// target folder.  Otherwise, user cannot copy the
			// object to the target folder.
			PTAdminCatalog.VerifyPermission(m_InternalSession, 7, lTargetFolderID);

			// If the user is not the Administrator, then add a 'Full
			// Control' entry to the ACL for the new object.
			if (!PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1))
			{
				final IPTAccessListEntry spEntry = spACL.Find(1, nCurrentUserID);
				if (spEntry != null)
				{
					if (false == spEntry.GetReadOnly())
						spEntry.SetAccessLevel(15);
				}
				else
				{
					spACL.Add(1, nCurrentUserID, 15, m_InternalSession.GetSessionInfo().GetCurrentUserName(), -1, false);
				}
			}

			// This will ensure that the newly created ACL entry is stored.
			IPTPersist spACLPersist = (IPTPersist)spACL;
			// Marking the list dirty makes Store write it, including the entry just added.
			spACLPersist.SetDirty(true);
			spACLPersist = null;
		}
		
		// Get a new object id.
		nNewObjID = m_InternalSession.GenerateObjectID(GetObjectCounterClassID());

		// Create a new object instance with the new ID.
		final PTServerContext pSC = new PTServerContext(m_InternalSession, this, nNewObjID, 15, (PTAccessList)spACL, PTObjectLock.GetNewlyCreatedLock() );
		final PTBaseObject baseObject = InstantiateManagedInstance(null, pSC, m_InternalSession);

		final IPTServerContext spSC = baseObject;

		try{
			// Make sure the created date and last modified date are new.
			// LastModifiedBy is reset.
			final XPDateTime vNow = new XPDateTime();
			spBag.Write("CREATED", vNow);
			spBag.Write("LASTMODIFIED", vNow );
			// These values must come from the new object. Removing them keeps the source's owner,
			// ID and last editor out of the clone.
			spBag.Remove("OWNERID");
			spBag.Remove("OBJECTID");
			spBag.Remove("LASTMODIFIEDBY");

			// Load the data from the original object into the new instance.
			baseObject.Load(spBag);

			{
				// Clone the strings for localized props.
				final Object [][] saAllNames = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(m_InternalSession, GetManagedClassID(), nObjectID, 0);
				if (saAllNames != null)
				{
					final IPTLocalizable spLoc = (IPTLocalizable)spSC;
					spLoc.SetLocalizedNames(saAllNames);
				}
			}
			{
				// Clone the descriptions for localized props.
				final Object [][] saAllDescs = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(m_InternalSession, GetManagedClassID(), nObjectID, 1);
				if (saAllDescs != null)
				{
					final IPTLocalizable spLoc = (IPTLocalizable)spSC;
					spLoc.SetLocalizedDescriptions(saAllDescs);
				}
			}

			spObj = (IPTObject) spSC;

			// Set the cloned object's name.
			if (strNewName.length() == 0)
			{
				// If no name is found, generate one.
				if (false == bNewFolder)
				{
					strNewName = "Copy of " + spObj.GetName();
				}
				else
				{
					// Same name in Move case, move will fail if there is already an item with the same name in the target folder
					strNewName = spObj.GetName();
				}
			}
			
			// Names are capped at 255 characters: the first 252 plus "..." make exactly 255.
			if (strNewName.length() > 255)
			{
				strNewName = strNewName.substring(0, 252) + "...";
			}

			spObj.SetName(strNewName);

			// Migration support.
			if (NeedsMigrationUUIDFromFolderID(spBag.ReadAsInt("FOLDERID")))
			{
				final String bstrUUID = Global.PTGenerateObjectUUID();
				final IPTMigratable spMigratable = (IPTMigratable) spObj;
				spMigratable.SetObjectUUID(bstrUUID);
			}

			OnClone(nObjectID, nNewObjID, (PTBaseObject) spObj);
			// Store the new object
			spSC.Store();
		}finally{
			// Release the object's lock, if any
			if (1 == spSC.GetLockState())
				spSC.UnlockObject();
		}
		
		OnCloneAfterStore(nObjectID, nNewObjID, (PTBaseObject)spObj);
		
		return nNewObjID;
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.Clone", "nObjectID", new Integer(nObjectID), "vNewNameOrNewFolderID", vNewNameOrNewFolderID});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	/**
	 * Deletes an object and everything attached to it in one transaction, then removes it from the
	 * search index. Objects below ID 100 are built-in and always refused.
	 */
	public void Delete(int nObjectID)
	{
		try{
		int nAdminFolderID;

		// Do not allow built-in objects to be deleted.
		if(nObjectID < 100)
			ThrowException("Cannot delete a built-in object.", -2147205087);

		nAdminFolderID = GetAdminFolderID(nObjectID);

		// Verify that user has manager permissions on the object.
		if(UseSecurityOnObjectOwner(nAdminFolderID)){
			IsObjectOwnerOrVerifyAccessOnOwner(15, nAdminFolderID);
		}else{
			VerifyObjectAccess(15, nObjectID);
	
			// Verify that user has permission on containing Folder
			final PTAdminCatalog adminCatalog = new PTAdminCatalog(m_InternalSession);

			adminCatalog.VerifyPermission(7, nAdminFolderID);
		}


		// Lock the object
		final PTObjectLock vLockToken = LockObject(nObjectID, false, false);
		try{
			
	        // An audit message is written only when bit 16 of server config parameter 16 is set,
	        // and only if the name can still be read before the delete.
	        if ((XPConvert.ToInteger(m_InternalSession.GetServerConfigParameter(16)) & 16) != 0) {
	            String sSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYOBJECTNAME),GetDBTableName());
	            IOKDBCursor spCursor = m_InternalSession.CreateCursor(sSQL);
	            spCursor.SetInt(0, nObjectID);
	            IOKDBResultSet ptrs = spCursor.Open(-1);
	            if (!ptrs.IsEmpty()) {
	            	String objectName = ptrs.GetRow(0).GetString("Name");
	            	m_InternalSession.AuditMsg(GetManagedClassID(), nObjectID,objectName, 16, objectName + " is being deleted.");
	            }
	        }
		
			IOKDBTransaction vTransContext = null;
			
			try{
				// Start the process of deleting the object.
				vTransContext = m_InternalSession.BeginTrans();
	
				// Delete the object
				OnDelete(nObjectID, vTransContext);
				DeleteObjectData(nObjectID, vTransContext);
				DeleteObjectSecurity(nObjectID, vTransContext);
	
				// Delete the object attributes.
				PTObjectProperties.DeleteObjectPropertyData(m_InternalSession, nObjectID, GetManagedClassID(), vTransContext);
				
				// Delete the record from the search table.
				final IOKDBCommand spCommand = m_InternalSession.CreateCommand(GetSQL(PT_OBJECTMANAGER_SQL_UPDATEDELSEARCHABLESTATUSROW));
				spCommand.SetInt(0, GetManagedClassID());
				spCommand.SetInt(1, nObjectID);
				spCommand.Execute(vTransContext);
	
				// Migration support.
				PTMigrationManager.DeleteObjectUUID(m_InternalSession, vTransContext, GetManagedClassID(), nObjectID);

				
			}catch(Throwable e){
				m_InternalSession.RollbackTrans(vTransContext);
				throw XPException.GetInstance(e);
			}
			m_InternalSession.CommitTrans(vTransContext);

			// If search integration is enabled, remove the object from the search index.
			final int lSearchEnabled = XPConvert.ToInteger(m_InternalSession.GetServerConfigParameter(73));
			
			// Unindexing happens after the commit, and its errors are only logged, so a failed
			// unindex never undoes the delete. The search status row is removed only after a
			// successful unindex.
			if ( lSearchEnabled != 0 )
			{
				boolean bSucceeded = false;
				try{
					final int[] vsa1DRows = {nObjectID};

					logger.Info("Attempting to delete objectID {0}, classid {1}, from search index",
							nObjectID, GetManagedClassID());

					final IPTIndexer spIndexer = m_InternalSession.GetSession().GetSearchFactory().createIndexer();
					spIndexer.RemoveAdminObjects(GetManagedClassID(), vsa1DRows);
					spIndexer.CommitAll();

					bSucceeded = true;
				}
				catch (PTException e)
				{
					logger.Error( e, "*** PTException exception during object unindexing: " + e.GetMessage() + " (" + e.GetErrorCode() + ")" );
					bSucceeded = false;
				}
				catch (Exception e)
				{
					logger.Error( e, "Unknown error during object unindexing" );
					bSucceeded = false;
				}

				if (bSucceeded)
				{
					String sSQL = CorePkgSQL.GetQuery("DELETE_OBJECTS_FROM_PTSEARCHSTATUS");
					IOKDBCommand spCommand = m_InternalSession.CreateCommand(sSQL);
					spCommand.SetInt(0, GetManagedClassID());
					spCommand.SetInt(1, nObjectID);
					spCommand.Execute();
				}
			}
	
		}finally{
			// Unlock the object and return
			UnlockObject(vLockToken);
		}
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.Delete", "nObjectID", new Integer(nObjectID)});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	/**
	 * Never throws per object. Each slot holds 0 on success, the PTException error code, or
	 * -2147467259 for any other failure. The slots are in the same order as objectIDs.
	 */
	public Object[] DeleteObjects(int[] objectIDs)
	{
		try{
		Object[] ids = new Object[objectIDs.length];

		for (int i=0;i<objectIDs.length;i++){
			try{
				Delete(objectIDs[i]);
				ids[i] = new Integer(0);
			}catch(PTException pte){
				logger.Info(pte,"Could not delete an object");
				ids[i] = new Integer(pte.GetErrorCode());
			}catch(Exception e){
				logger.Info(e,"Could not delete an object for an unexpected reason.");
				ids[i] = new Integer(-2147467259);
			}
		}

		return ids;
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.DeleteObjects", "objectIDs", objectIDs});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	/**
	 * Deletes a single object.
	 * @param id the object ID
	 * @return an array holding the object ID
	 */
	public Object[] DeleteObjects(int id)
	{
		try{
		Delete(id);
		Object[] returnIDs = new Object[1];
		returnIDs[0]=new Integer(id);
		return returnIDs;
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.DeleteObjects", "id", new Integer(id)});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	/**
	 * Loads an object after a view-level (1) access check, optionally locking it first. Only an
	 * XPException from the body releases the lock taken here.
	 */
	public Object Open(int nObjectID, boolean bLockInitially)
	{
		try{
		logger.Info("Opening and querying for object with Id: {0} and Class Id: {1}",
			nObjectID, GetManagedClassID()+"");
		
		// Verify that user has View permissions on the object initially
		// (except when a user opens themselves)
		if(1 != GetManagedClassID() || nObjectID != m_InternalSession.GetSessionInfo().GetCurrentUserID()){
			int nAdminFolderID = GetAdminFolderID(nObjectID);
			if(UseSecurityOnObjectOwner(nAdminFolderID)){
				IsObjectOwnerOrVerifyAccessOnOwner(1, nAdminFolderID);
			}else{
				VerifyObjectAccess(1, nObjectID);
			}
		}

		PTObjectLock vLockToken = null;
		final IXPPropertyBag spBag;

		try{
			if (false != bLockInitially)
			{
				// Lock the object, if requested.
				vLockToken = LockObject(nObjectID, false, false);
				if(vLockToken == null && m_LockingEnabled){
					throw ThrowException("Cannot open because object is locked or permission was denied.", -2147205113);
				}
			}

			// Read the data from the database.
			spBag = PortalObjectsFactory.CreatePropertyBag();

			// Assume edit access level when opening in a MyPage.
			int nAccessLevel = 0;
			// The MyPages manager does not read the row: it assumes level 7 and loads from an
			// empty bag.
			if (this instanceof PTMyPagesManager)
				nAccessLevel = 7;
			else {
				nAccessLevel = RetrieveObject(nObjectID, spBag);
				if(spBag.GetCount()==0)
				   throw ThrowException("Object not found.", -2147205120);
			}


			// Instantiate the corresponding managed class.
			final PTServerContext pSC = new PTServerContext(m_InternalSession, this, nObjectID, nAccessLevel, null, vLockToken);
			
			final PTBaseObject spObject = InstantiateManagedInstance(spBag, pSC, m_InternalSession);
			spObject.Load(spBag);

			OnOpen(nObjectID, spObject);
			
			return spObject;

		}catch (XPException e){
			UnlockObject(vLockToken);
			throw e;
		}
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.Open", "nObjectID", new Integer(nObjectID), "bLockInitially", new Boolean(bLockInitially)});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	public IPTQueryResult SimpleQuery(int lFolderID, int OrderBy)
	{
		try{
		Object tmp = new Integer(OrderBy);
		return QueryInternal(0xffffbfff, lFolderID, tmp, 0, -1, (Object[][])null);
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.SimpleQuery", "lFolderID", new Integer(lFolderID), "OrderBy", new Integer(OrderBy)});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	public IPTQueryResult Query(int nPropIDMask,
								int lFolderID,
								int vOrderBy,
								int nSkipRows,
								int nMaxRows,
								Object[][] vQueryFilter)
	{
		try{
		int[] orderBy = new int[1];
		orderBy[0] = vOrderBy;
		return QueryInternal(nPropIDMask, lFolderID, orderBy, nSkipRows, nMaxRows, vQueryFilter);
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.Query", "nPropIDMask", new Integer(nPropIDMask), "lFolderID", new Integer(lFolderID), "vOrderBy", new Integer(vOrderBy), "nSkipRows", new Integer(nSkipRows), "nMaxRows", new Integer(nMaxRows), "vQueryFilter", vQueryFilter});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	public IPTQueryResult Query(int nPropIDMask,
								int lFolderID,
								int[] vOrderBy,
								int nSkipRows,
								int nMaxRows,
								Object[][] vQueryFilter)
	{
		try{
		return QueryInternal(nPropIDMask, lFolderID, vOrderBy, nSkipRows, nMaxRows, vQueryFilter);
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.Query", "nPropIDMask", new Integer(nPropIDMask), "lFolderID", new Integer(lFolderID), "vOrderBy", vOrderBy, "nSkipRows", new Integer(nSkipRows), "nMaxRows", new Integer(nMaxRows), "vQueryFilter", vQueryFilter});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	public IPTQueryResult Query(int nPropIDMask,
								int lFolderID,
								int[][] vOrderBy,
								int nSkipRows,
								int nMaxRows,
								Object[][] vQueryFilter)
	{
		try{
		return QueryInternal(nPropIDMask, lFolderID, vOrderBy, nSkipRows, nMaxRows, vQueryFilter);
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.Query", "nPropIDMask", new Integer(nPropIDMask), "lFolderID", new Integer(lFolderID), "vOrderBy", vOrderBy, "nSkipRows", new Integer(nSkipRows), "nMaxRows", new Integer(nMaxRows), "vQueryFilter", vQueryFilter});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	public IPTQueryResult Query(int nPropIDMask,
								int lFolderID,
								Object vOrderBy,
								int nSkipRows,
								int nMaxRows,
								Object[][] vQueryFilter)
	{
		try{
		return QueryInternal(nPropIDMask, lFolderID, vOrderBy, nSkipRows, nMaxRows, vQueryFilter);
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.Query", "nPropIDMask", new Integer(nPropIDMask), "lFolderID", new Integer(lFolderID), "vOrderBy", vOrderBy, "nSkipRows", new Integer(nSkipRows), "nMaxRows", new Integer(nMaxRows), "vQueryFilter", vQueryFilter});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	/**
	 * Normalizes any supported order-by form into parallel prop ID and direction lists. A mask of
	 * 0 is rejected, and -1 requests every property.
	 */
	private IPTQueryResult QueryInternal(int nPropIDMask,
											int lFolderID,
											Object vOrderBy,
											int nSkipRows,
											int nMaxRows,
											Object[][] vQueryFilter)
	{
		try{
		final PTQueryFilter filter;

		if(nPropIDMask == 0)
			throw ThrowException("Invalid properties list requested. (-1 gets everything)", -2147024809);

		final IXPList propIDIntegers = new XPArrayList();
		final IXPList listASCorDESC = new XPArrayList();

		ConstructOrderByArrays(vOrderBy, propIDIntegers, listASCorDESC);

		if( vQueryFilter !=null)
		{
			filter = new PTQueryFilter(vQueryFilter);
		}else{
			filter = null;
		}

		return InternalQuery(nPropIDMask, lFolderID,
							propIDIntegers,
							listASCorDESC,
							nSkipRows, nMaxRows,
							filter);
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.QueryInternal", "nPropIDMask", new Integer(nPropIDMask), "lFolderID", new Integer(lFolderID), "vOrderBy", vOrderBy, "nSkipRows", new Integer(nSkipRows), "nMaxRows", new Integer(nMaxRows), "vQueryFilter", vQueryFilter});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	// Compute the total number of hits that match certain criteria
	public int QueryCount(int lFolderID, Object[][] vQueryFilter)
	{
		try{
		int pnObjectsFound = 0;
		boolean bUseNonSecureQuery;
		boolean bHasACLFilter;

		final IXPList arQueryParams = new XPArrayList();
		final XPStringBuilder strSQLBuffer = new XPStringBuilder(600);

		final IOKDBCursor spCursor;
		final boolean bQuerySpecificFolder = (-1 != lFolderID);

		final PTQueryFilter filter;

		if (vQueryFilter !=null)
		{
			filter = new PTQueryFilter(vQueryFilter);
		}else{
			filter = null;
		}

		final IXPList arWhereParams = new XPArrayList();
		final XPStringBuilder strWhereBuffer = new XPStringBuilder(100);
		bHasACLFilter = ParseQueryFilter(filter, "a.", "b.", arWhereParams, strWhereBuffer);

		bUseNonSecureQuery = EveryoneMustHaveReadAccess() && (false == bHasACLFilter) ;

		if(false == bUseNonSecureQuery){
				// Preload data for query params.
				arQueryParams.Add(new Integer(m_InternalSession.GetSessionInfo().GetCurrentUserID()));
				if(false == UseFolderLevelACLOnly())
					arQueryParams.Add(new Integer(GetPermissionedClassID()));
		}

		// Construct query and parameters.
		if (bQuerySpecificFolder){
			arQueryParams.Add(new Integer(lFolderID));

			if(bUseNonSecureQuery){
				strSQLBuffer.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYADMINFOLDERNONSECURE),
														 GetSQL(PT_OBJECTMANAGER_SQL_COUNTSELECTNONSECURE),
														 GetDBTableName(),
														 GetManagedClassID()));
			}else if(false == UseFolderLevelACLOnly()){
				strSQLBuffer.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYADMINFOLDER),
														 GetSQL(PT_OBJECTMANAGER_SQL_COUNTSELECT),
														 GetDBTableName(),
														 GetPermissionedDBSecurityName()));
			}else{
				final String [] objects = new String[4];
				objects[0] = GetSQL(PT_OBJECTMANAGER_SQL_COUNTSELECT);
				objects[1] = GetDBViewName();
				objects[2] = GetPermissionedDBSecurityName();
				objects[3] = XPConvert.ToString(GetManagedClassID()); 

				strSQLBuffer.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYADMINFOLDERFOLDERLEVELACLONLY), objects ));
			}
		}else{
			if(bUseNonSecureQuery){
				strSQLBuffer.Append(Global.ReplaceTokens(
					GetSQL(PT_OBJECTMANAGER_SQL_QUERYALLNONSECURE), 
					GetSQL(PT_OBJECTMANAGER_SQL_COUNTSELECTNONSECURE),
					GetDBTableName(),
					GetManagedClassID() ));
			}else if(false == UseFolderLevelACLOnly()){
				strSQLBuffer.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYALL),
														 GetSQL(PT_OBJECTMANAGER_SQL_COUNTSELECT),
														 GetDBTableName(),
														 GetPermissionedDBSecurityName()));
			}else{
				final String [] objects = new String[4];
				objects[0] = GetSQL(PT_OBJECTMANAGER_SQL_COUNTSELECT);
				objects[1] = GetDBViewName();
				objects[2] = GetPermissionedDBSecurityName();
				objects[3] = XPConvert.ToString(GetManagedClassID()); 

				strSQLBuffer.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYALLFOLDERLEVELACLONLY), objects ));
			}
		}

		// Append the manager-specific query restrictions.
		OMQueryRestriction p = GetQueryRestriction();
		final char chPrefix = 'a';
		while (p != null)
		{
			strSQLBuffer.Append(Global.ReplaceTokens(" AND " + chPrefix + ".{0}{1}?",  p.pszDBColumn, Global.GetOperatorString(p.nOperator)));
			arQueryParams.Add(new Integer(p.vPropValue));
			p = p.pNext;
		}

		// Append the query filter clauses.
		if (strWhereBuffer.GetLength() > 0)
		{
			strSQLBuffer.Append(" AND ");
			strSQLBuffer.Append(strWhereBuffer.ToString());
			int i=0;
			while (i < arWhereParams.GetSize())
			{
				final Object elem = arWhereParams.GetElement(i++);
				arQueryParams.Add(elem);
			}
		}
		arWhereParams.Clear();

		spCursor = m_InternalSession.CreateCursor(strSQLBuffer.ToString());

		int i=0;
		while (i < arQueryParams.GetSize())
		{
			final Object elem = arQueryParams.GetElement(i);

			Global.AddParameterToCursor(spCursor, elem, i);
			i++;
		}

		// Send query to database.
		final IOKDBResultSet ptrs = spCursor.Open(-1);
		OpenCode.Assert(null != ptrs);

		pnObjectsFound = ptrs.GetRow(0).GetInt("TALLY");
		return pnObjectsFound;
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.QueryCount", "lFolderID", new Integer(lFolderID), "vQueryFilter", vQueryFilter});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	/**
	 * Runs a listing query filtered to one object ID (operand 1) with all properties, ordered by
	 * prop 1. Negative IDs are rejected.
	 */
	public IPTQueryResult QuerySingleObject(int nObjectID)
	{
		try{
		PTQueryFilter vsaQueryFilter;
		int nPropIDMask;
		int lFolderID;
		Object vOrderBy;
		int nSkipRows;
		int nMaxRows;

		if(nObjectID < 0)
			throw ThrowException("Object ID is invalid", -2147024809);

		// Turn nObjectID into a query filter.
		vsaQueryFilter = new PTQueryFilter(1);
		vsaQueryFilter.SetOperand(0, 1);
		vsaQueryFilter.SetOperator(0, 1);
		vsaQueryFilter.SetValue(0, new Integer(nObjectID));

		// Provide defaults for the rest of the query parameters.
		nPropIDMask = -1;
		lFolderID = -1;
		vOrderBy = new Integer(1);
		nSkipRows = 0;
		nMaxRows = -1;

		final IXPList propIDIntegers = new XPArrayList();
		final IXPList listASCorDESC = new XPArrayList();

		ConstructOrderByArrays(vOrderBy, propIDIntegers, listASCorDESC);

		// Issue query.
		return InternalQuery(nPropIDMask, lFolderID,
							propIDIntegers,
							listASCorDESC,
							nSkipRows, nMaxRows,
							vsaQueryFilter);
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.QuerySingleObject", "nObjectID", new Integer(nObjectID)});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	public Object GetReadDataStream(int objId, Object pbstrNote)
	{
		try{
		throw ThrowException("Not implemented", -2147467263);
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.GetReadDataStream", "objId", new Integer(objId), "pbstrNote", pbstrNote});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	public Object GetWriteDataStream(int objId, String bstrNote)
	{
		try{
		throw ThrowException("Not implemented", -2147467263);
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.GetWriteDataStream", "objId", new Integer(objId), "bstrNote", bstrNote});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	/**
	 * Clears the object's stored data row from the database. When server config parameter 49 names
	 * an existing folder, file storage is in use and the call throws instead.
	 */
	public void ClearData(int objId){
		try{
		// Special ID: clear all caches instead of object data
		if ( objId == -19760313 )
		{
            InternalSession.GetCachingService().ClearAllCaches();
            return;
		}

		String bstrStateFilesPath = (String)m_InternalSession.GetServerConfigParameter( 49 );
		XPFile saveFolder = new XPFile(bstrStateFilesPath);
		if(bstrStateFilesPath.length() > 0 && saveFolder.Exists()){
			throw ThrowException("File clear data Not implemented", -2147467263);
		}else{
			// Clear data from DB!
            final String strSQL = GetSQL(PT_OBJECTMANAGER_SQL_DELBLOB);
            final IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
            spCommand.SetInt(0, objId);
            spCommand.SetInt(1, GetManagedClassID());
            // A failed delete is logged at debug level and not reported, so clearing an object
            // with no data row is not an error.
            try{
                spCommand.Execute();
            }catch(Exception e){
                logger.Debug(e,"No row found in database");
            }
        }
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.ClearData", "objId", new Integer(objId)});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	// //////////////////////////////////////////////////////////////////////
	// PTObjectManager Methods

	public boolean IsObjectAccessible(int lObjectID,
					int lUserID,
					int lMinAccessLevel)
	{	
		try{
		return (lMinAccessLevel <= GetObjectAccessLevel(lObjectID, lUserID));
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.IsObjectAccessible", "lObjectID", new Integer(lObjectID), "lUserID", new Integer(lUserID), "lMinAccessLevel", new Integer(lMinAccessLevel)});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}
	
	/**
	 * 0 means no activity right is needed to create or clone.
	 */
	public int GetCreationRight()
	{
		try{
		return m_CreationRight;
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.GetCreationRight"});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}

	public void SetCreationRight(int right)
	{
		try{
		m_CreationRight = right;
		}catch(Exception __exc){
			String __e = Global.DescribeFuncForError(__exc, new Object[]
		              {"PTBaseObjectManager.SetCreationRight", "right", new Integer(right)});
			logger.Warn(__exc,__e);
			throw XPException.GetInstance(__e, __exc); 
		}

	}
	
	/**
	 * Builds and runs the listing query. nSkipRows must be 0 or more. nMaxRows is -1 for all rows
	 * or a positive limit, and 0 or anything below -1 is rejected. Parameters are bound in this
	 * order: current user ID, permissioned class ID (omitted under folder-level ACL), folder ID
	 * (only when lFolderID is not -1), restriction values, then filter values.
	 */
	protected IPTQueryResult InternalQuery(int nPropIDMask, int lFolderID, IXPList plaPropIDsToOrderBy, IXPList plaASCorDESC, int nSkipRows, int nMaxRows, PTQueryFilter vQueryFilter)
	{
		if(nSkipRows < 0)
			throw ThrowException("Skip rows", -2147024809);

		if (nMaxRows < -1 || nMaxRows == 0) { throw ThrowException("Max rows", -2147024809); }

		final IOKDBResultSet ptrs;
		final char chPrefix = 'a';
		final char chACLPrefix = 'b';
		final char chPropPrefix = 'm';
		final IOKDBCursor spCursor;

		boolean bHasACLFilter;
		final IXPList arQueryParams;
		XPStringBuilder sqlBuffer = null;

		final IXPList arWhereParams = new XPArrayList();
		final XPStringBuilder strWhereBuffer = new XPStringBuilder(100);

		// Provide proper order by clauses.
		final XPStringBuilder strOrderBy = new XPStringBuilder(100);
		// Properties used for ordering are OR-ed into the mask, so every sort column is also
		// fetched.
		nPropIDMask = ParseOrderBy(plaPropIDsToOrderBy, plaASCorDESC, chPrefix + ".", nPropIDMask, strOrderBy);

		final IXPList columnsStrings = new XPArrayList();
		final IXPList propIDsIntegers = new XPArrayList();

		// Parse the property identifier mask for columns to fetch.
		// ParsePropIDMask will automatically add the object ID.
		nPropIDMask = ParsePropIDMask(nPropIDMask, columnsStrings, propIDsIntegers);
		// Add the Locked column.
		columnsStrings.Add("Locked");
		// The Locked column is always fetched under the pseudo prop ID 16384.
		propIDsIntegers.Add(new Integer(16384));

		OpenCode.Assert(columnsStrings.GetSize() > 0);
		// Column 0 is replaced by "DISTINCT (a.ObjectID)" below. The loop therefore starts at 1
		// and relies on prop ID 1 being the first column ParsePropIDMask emits.
		OpenCode.Assert(1 == XPConvert.ToInteger((Object)propIDsIntegers.GetElement(0)) );

		// We need to distinguish the ObjectID row with a distinct keyword.
		final XPStringBuilder strColsSQL = new XPStringBuilder(500);
		strColsSQL.Append("DISTINCT (a.ObjectID)");
		{
			final int size = columnsStrings.GetSize();
			for (int i=1; i<size; i++)
			{
				// The UUID column comes from the migration table
				if (1024 == XPConvert.ToInteger((Object)propIDsIntegers.GetElement(i)))
					strColsSQL.Append(",").Append(chPropPrefix).Append(".").Append((Object)columnsStrings.GetElement(i));
				else
					strColsSQL.Append(",").Append(chPrefix).Append(".").Append((Object)columnsStrings.GetElement(i));
			}
		}

		final PTQueryFilter filter;

		if(vQueryFilter!=null)
			filter = (PTQueryFilter)vQueryFilter;
		else
			filter = null;

		
		bHasACLFilter = ParseQueryFilter(filter, chPrefix + ".", chACLPrefix + ".", arWhereParams, strWhereBuffer);

		// Use the non-secure query only when everyone must have read access
		// and no access level filter was given.
		final boolean bUseNonSecureQuery = EveryoneMustHaveReadAccess() && (true != bHasACLFilter);

		arQueryParams = new XPArrayList();

		if(false == bUseNonSecureQuery){
    		// Preload data for query params.
    		arQueryParams.Add(new Integer(m_InternalSession.GetSessionInfo().GetCurrentUserID()));
    		if (false == UseFolderLevelACLOnly())
    			arQueryParams.Add(new Integer(GetPermissionedClassID()));
		}

		sqlBuffer = new XPStringBuilder(600);

		// Construct query and parameters.
		if (-1 != lFolderID)
		{
			arQueryParams.Add(new Integer(lFolderID));

			if(bUseNonSecureQuery){
				sqlBuffer.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYADMINFOLDERNONSECURE),
													 strColsSQL.ToString(),
													 GetDBViewName(),
													 GetManagedClassID()));
			}else if(false == UseFolderLevelACLOnly()){
				sqlBuffer.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYADMINFOLDER),
													 strColsSQL.ToString(),
													 GetDBViewName(),
													 GetPermissionedDBSecurityName()));
			}else{
				final String [] objects = new String[4];
				objects[0] = strColsSQL.ToString();
				objects[1] = GetDBViewName();
				objects[2] = GetPermissionedDBSecurityName();
				objects[3] = XPConvert.ToString(GetManagedClassID()); 

				sqlBuffer.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYADMINFOLDERFOLDERLEVELACLONLY), objects ));
			}
		}
		else
		{
			if(bUseNonSecureQuery){
				sqlBuffer.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYALLNONSECURE), strColsSQL.ToString(), GetDBViewName(), GetManagedClassID()));
			}else if(false == UseFolderLevelACLOnly()){
				sqlBuffer.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYALL), strColsSQL.ToString() , GetDBViewName(), GetPermissionedDBSecurityName()));
			}else{
				final String [] objects = new String[4];
				objects[0] = strColsSQL.ToString();
				objects[1] = GetDBViewName();
				objects[2] = GetPermissionedDBSecurityName();
				objects[3] = XPConvert.ToString(GetManagedClassID()); 

				sqlBuffer.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYALLFOLDERLEVELACLONLY), objects ));
			}
		}

		// Append the manager-specific query restrictions.
		OMQueryRestriction p = GetQueryRestriction();
		while (p != null)
		{
			sqlBuffer.Append(Global.ReplaceTokens(" AND " + chPrefix + ".{0}{1}?",  p.pszDBColumn, Global.GetOperatorString(p.nOperator)));
			arQueryParams.Add(new Integer(p.vPropValue));

			p = p.pNext;
		}

		// Append the query filter clauses.
		if (0 != (strWhereBuffer.GetLength()) )
		{
			sqlBuffer.Append(" AND ");
			sqlBuffer.Append(strWhereBuffer.ToString());
			{
				int i=0;
				while (i < arWhereParams.GetSize())
				{					
					final Object elem = arWhereParams.GetElement(i++);
					arQueryParams.Add(elem);
				}
			}
		}
		arWhereParams.Clear();

		// Adding order by to the query.
		String strSQL = sqlBuffer.ToString();
		// True when strOrderBy is non-empty. The query is then wrapped in the subquery ORDER BY
		// template.
		if(0 == (strOrderBy.GetLength()==0?1:0))
		{
			strSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_SELECTSUBQUERYORDERBY), strSQL, strOrderBy.ToString()); 
		}

		spCursor = m_InternalSession.CreateCursor(strSQL);  		

		final int paramSize = arQueryParams.GetSize();
		{
			int i=0;
			while (i < paramSize)
			{
				final Object elem = arQueryParams.GetElement(i);
				Global.AddParameterToCursor(spCursor, elem, i);
				i++;
			}
		}

		// Off we go.
		ptrs = spCursor.Open(nMaxRows, nSkipRows);

		final Object [][] results = Global.InvertToPortalResultSet(ptrs);
		
		// An empty result counts as ordered. Otherwise the result counts as ordered only if
		// localization changed nothing, because localized names replace the values the database
		// sorted on.
		boolean pbIsOrdered=false;
		if (!ptrs.IsEmpty()){
			pbIsOrdered = !PostProcessQueryResultRows(propIDsIntegers, new XPArrayList(), results);
		}else{
			// if the result set is empty it counts as ordered
			pbIsOrdered =true;
		}
		IPTQueryResult pTQR = new PTQueryResult(Global.ConvertToIntArray(propIDsIntegers),
				Global.ConvertToIntArray(plaPropIDsToOrderBy),Global.ConvertToIntArray(plaASCorDESC),results,pbIsOrdered);
		
		return pTQR;
	}

	/**
	 * The results array is column-major: ptrs[column][row]. columnIDs is cleared and refilled with
	 * the prop ID of each column. Returns true only when localization changed any value.
	 */
	protected boolean PostProcessQueryResultRows(IXPList arPropIDs,
													IXPList columnIDs,
													Object[][] ptrs)
	{
		final int lNumIDs;
		int lIsLocalizedColumn;
		int lObjectIDColumn;
		int lNameColumn;
		int lDescColumn;
		Object vtRawString;
		String strRaw;
		Object[] vsaValue;

		// parse colname strings, find special columns, and convert strprops if any 
		columnIDs.Clear();
		lNumIDs = arPropIDs.GetSize();

		lIsLocalizedColumn = -1; // invalid
		lObjectIDColumn = -1; // invalid
		lNameColumn = -1; // invalid 
		lDescColumn = -1; // invalid

		final int nRows = ptrs[0].length;
		{
			int lColIndex = 0;
            while(lColIndex < lNumIDs)
            {
                final int lPropID = XPConvert.ToInteger((Object)arPropIDs.GetElement(lColIndex));
                final OMPropInfo xPropInfo = FindPropInfo(lPropID);

                columnIDs.Add(new Integer(lPropID));

                if (null != xPropInfo)
                {
                    // Indicate special columns
                    if (8 == xPropInfo.nPropID)
                        lIsLocalizedColumn = lColIndex;
                    else if (1 == xPropInfo.nPropID)
                        lObjectIDColumn = lColIndex;
                    else if (16 == xPropInfo.nPropID)
                        lNameColumn = lColIndex;
                    else if(32 == xPropInfo.nPropID)
                        lDescColumn = lColIndex;

                    // Convert multi prop string props to strarray
                    if (String[].class == xPropInfo.vtPropType) {
                        int lOutputRowIndex = 0;
                        while(lOutputRowIndex < nRows)
                        {
                            vtRawString = (Object)ptrs[lColIndex][lOutputRowIndex];
                            if (null != vtRawString )
                            {
                                OpenCode.Assert(vtRawString instanceof String);
                                strRaw = (String)vtRawString;
                                vsaValue = Global.ConvertStringToStringArray(strRaw);
                                ptrs[lColIndex][lOutputRowIndex] = vsaValue;
                            }
                            lOutputRowIndex += 1;
                        }
                    }
                }
                lColIndex += 1;
            }
		}

		// Localize the name and/or description columns, if present
		boolean pbModified=false;
		if(SupportsLocalization()
			&& ((-1 != lNameColumn) || (-1!=lDescColumn)))
		{
			int[] laStringColumns = null; // indexes of columns to localize
			int[] laStringIDs = null;
			String sUserLang = null;

			// ParsePropIDMask adds the localization column (8) whenever name (16) or description
			// (32) is requested, and always adds the object ID (1). These asserts depend on both
			// being present.
			OpenCode.Assert(-1 != lIsLocalizedColumn);
			OpenCode.Assert(-1 != lObjectIDColumn);

			sUserLang = m_InternalSession.GetIntlLanguage();

			logger.Debug("In PTObjectManager::PostProcessQueryResultRows, user lang is '{0}'",sUserLang);

			// Localized string ID 0 is the name and 1 is the description. The same IDs are used by
			// Clone and GetObjectACL.
			if (-1 != lNameColumn && -1 != lDescColumn)
			{
				laStringColumns = new int[]{lNameColumn, lDescColumn};
				laStringIDs = new int[] {0, 1};
			}
			else if (-1 != lNameColumn)
			{
				laStringColumns = new int[] {lNameColumn};
				laStringIDs = new int[] {0};
			}
			else
			{
				laStringColumns = new int[] {lDescColumn};
				laStringIDs = new int[] {1};
			}

			pbModified = PTLocalizedStrings.LocalizeColumnInArray(ptrs, GetManagedClassID(), lObjectIDColumn, lIsLocalizedColumn, laStringColumns, laStringIDs, sUserLang, m_InternalSession);
		}

		return pbModified;
	}

	/**
	 * Asserts that the folder ID matches zero or one row.
	 */
	public static boolean AdminFolderExists(InternalSession spInternalSession, int lFolderID)
	{
		final int size;

		final IOKDBCursor cursor = spInternalSession.CreateCursor(CorePkgSQL.GetQuery("SELECT_SQL_ADMIN_FOLDER_EXISTS"));
        cursor.SetInt(0, lFolderID);
        final IOKDBResultSet ptrs = cursor.Open(-1);
		OpenCode.Assert(null != ptrs);

		size = ptrs.GetNumRows();
		OpenCode.Assert(size == 0 || size == 1);

		return (size != 0);
	}
	
	// Returns the current user's access level for the given object ID, or 0 for no access
	public int CheckUserAccessToSingleObject(InternalSession session, int nObjectID)
	{
		int nAccessLevel = 0;
		// User in Admin group has full control
		if (PTUser.IsUserInGroupHierarchical(session, session.GetSessionInfo().GetCurrentUserID(), 1))
		{
			nAccessLevel = 15;
		}
		else{
			IOKDBCursor cursor;
			if(false == UseFolderLevelACLOnly()){
				final String sql = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYUSERACCESS), GetDBSecurityName());
				cursor = session.CreateCursor(sql);
			    cursor.SetInt(0, session.GetSessionInfo().GetCurrentUserID());
			    cursor.SetInt(1,  GetManagedClassID());
			    cursor.SetInt(2, nObjectID);
			}else{
				// The folder-level variant binds the object ID before the user ID, the reverse of
				// the per-object query.
				final String sql = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYUSERACCESSFOLDERLEVELACLONLY), GetDBTableName(), GetDBSecurityName());
				cursor = session.CreateCursor(sql);
			    cursor.SetInt(0,  nObjectID);
			    cursor.SetInt(1,  session.GetSessionInfo().GetCurrentUserID());
			}
	        // Open a cursor on the table of interest.
	        final IOKDBResultSet ptrs = cursor.Open(-1);
			final IOKDBRow spRow = ptrs.GetRow(0);
			// The access level is the first (only) column.
			if (null == spRow)
			{
				if(EveryoneMustHaveReadAccess()) nAccessLevel = 1;
			}
			else{
				nAccessLevel = spRow.GetInt(0);
			}
		}	
		return nAccessLevel;
	}
	
	/**
	 * Throws unless the current user's level on the object is at least minAccessLevel.
	 */
	protected void VerifyObjectAccess(int minAccessLevel, int lObjectID)
	{
		// Query the database to get the access level for the user for the object
		int accessLevel = CheckUserAccessToSingleObject(GetInternalSession(), lObjectID);
		if (minAccessLevel > accessLevel)
		{
			throw ThrowException("Current User does not have sufficient permission to object with id = " + lObjectID, -2147024891);
		}
	}

	// // Helper methods ///////////

	// Extension script methods that have default do nothing implementations.

	// OMSchema specific information ///////////
	/**
	 * Gets the corresponding schema info for the given manager.
	 */
	public abstract OMSchema GetSchemaInfo();

	/**
	 * Extra query parameters (if any) to be used for subclassing.
	 *
	 * @return QueryRestriction chain.
	 */
	protected OMQueryRestriction GetQueryRestriction()
	{
		return null;
	}

	/**
	 * Create an object instance of the type being managed.
	 *
	 * @param spBag the object info.
	 * @param spSC the context info to be added in.
	 * @param spInternalSession the Session context.
	 * @return The client PTObject instance.
	 */
	protected abstract PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBag,
												 PTServerContext spSC,
												 InternalSession spInternalSession);

	/**
	 * Indicates whether security should be stored on the object or not.
	 *
	 * @param nAdminFolderID the id of the object's admin folder, or the parent object's class id for PTChildObjects.
	 *
	 * @return true if the object is set to use the parent object security.
	 */
	protected boolean DoNotStoreSecurityInTable(int nAdminFolderID)
	{
		return false;
	}

	/**
	 * Indicates whether an object needs a migration UUID given the admin folder id.
	 *
	 * @param nAdminFolderID the id of the object's admin folder, or the parent object's class id for PTChildObjects.
	 *
	 * @return true if the object needs a migration UUID.
	 */
	protected boolean NeedsMigrationUUIDFromFolderID(int nAdminFolderID)
	{
		return true;
	}

	/**
	 * Return true if ownership and security should be determined only by FOLDER_OWNERID. 
	 */
	protected boolean UseSecurityOnObjectOwner(int nAdminFolderID)
	{
		return false;
	}

	/**
	 * The default always refuses. Managers that return true from UseSecurityOnObjectOwner must
	 * override this.
	 */
	protected void IsObjectOwnerOrVerifyAccessOnOwner(int minAccessLevel, int nAdminFolderID)
	{
		throw ThrowException("Current User does not have sufficient permission to the user that owns this object.", -2147024891);
	}

	protected int GetACLFromFolderID(int nAdminFolderID){
		return 0;
	}

	protected boolean NegativeFolderIDIsOkay()
	{
		return false;
	} 
 
	/**
	 * Callback to indicate an object has been created.
	 *
	 * @param nObjID the object id.
	 * @param spSC the object.
	 */
	protected void OnCreateObject(int nObjID, PTBaseObject spSC)
	{

	}

	/**
	 * Handler for a user opening one of an object managed by
	 * this IPTobjectManager.
	 *
	 * @param nObjID the object id.
	 * @param spSC the object.
	 */
	protected void OnOpen(int nObjID, PTBaseObject spSC)
	{

	}

	/**
	 * Callback to perform any activities required right before an
	 * object is deleted.
	 *
	 * @param nObjectID the object id.
	 * @param vTransContext transaction context to use for any new queries.
	 */
	protected void OnDelete(int nObjectID, IOKDBTransaction vTransContext)
	{

	}

	/**
	 * Callback to perform any activities required right before a
	 * new object is created as a clone.
	 *
	 * @param nObjectID original object id
	 * @param nNewObjID new object id
	 * @param spObj new object
	 */
	protected void OnClone(int nObjectID, int nNewObjID, PTBaseObject spObj)
	{

	}

	/**
	 * Callback to perform any activities required right after an
	 * object is cloned and stored.
	 *
	 * @param nObjectID original object id
	 * @param nNewObjID new object id
	 * @param spObj new object
	 */
	protected void OnCloneAfterStore(int nObjectID, int nNewObjID, PTBaseObject spObj)
	{

	}

	/**
	 * Called in Create and Clone
	 */
	public void OnCreateCheckActivityRight()
	{
		// Check whether the User has the activity right needed to create objects of this type
		if (0 != m_CreationRight)
		{
			if(!m_InternalSession.GetSessionInfo().CheckForActivityRight(m_CreationRight))
				ThrowException("Error in OnCreateCheckActivityRight. Current user does not have the right to create an object of type " + GetSchemaInfo().m_ManagedClassID, -2147024891);
		}
	}

	/**
	 * Callback to validate data being added by a client.
	 *
	 * @param nObjectID the object id.
	 * @param spBag the object info.
	 * @param bNewObject whether the object is new or being updated.
	 */
	protected void OnValidateStore(int nObjectID, IXPPropertyBag spBag, boolean bNewObject)
	{
		// Strip internally managed properties from the object property bag.
		spBag.Remove("CLASSID");
	}

	/**
	 * Callback to perform any activities required right before an
	 * object is stored.
	 *
	 * @param nObjectID the object id.
	 * @param spBag the object info.
	 * @param vTransContext transaction context to use for any new queries.
	 * @param bNewObject whether the object is new or being updated.
	 */
	protected void OnStore(int nObjectID,
							IXPPropertyBag spBag,
							IOKDBTransaction vTransContext,
							boolean bNewObject)
	{

	}

	/**
	 * Callback to perform any activities required right after an
	 * object is stored.
	 *
	 * @param nObjectID the object id.
	 * @param spBag the object info.
	 * @param bNewObject whether the object is new or being updated.
	 */
	protected void OnAfterStore(int nObjectID, IXPPropertyBag spBag, boolean bNewObject)
	{

	}

	// Database interaction ///////////

	/**
	 * Core object retrieval method.  Does not set member variables so
	 * it may be used by ValidateUserAccess, etc.
	 *
	 * @param nObjectID the object id.
	 * @param spBag object to fill-in with data.
	 * @return PortalObjects access level for the object.
	 */
	protected int RetrieveObject(int nObjectID, IXPPropertyBag spBag)
	{
		// Reads the PROPERTIES pages, joins every row's two columns into one XML string and loads
		// it into the bag. RetrieveObjectRow then adds the schema columns and returns the access
		// level. When there are no page rows, the bag gets only the schema columns.
		int nCols;
		IOKDBCursor spCursor = null;
		final XPStringBuilder strCols;
		String strSQL = "";

		// Build up blob data string array.
		strCols = new XPStringBuilder(100);
		strCols.Append("PROPERTIES1");
		// Builds "PROPERTIES1,PROPERTIES2". The count of 2 must match the two columns per page
		// that StoreObject writes.
		for (int j=1; j<2; j++)
			strCols.Append(",PROPERTIES").Append(j+1);

		// Construct query.
		strSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_OBJECTPROPS), strCols.ToString());
		spCursor = m_InternalSession.CreateCursor(strSQL);
		spCursor.SetInt(0, nObjectID);
		spCursor.SetInt(1, GetManagedClassID());

		// Execute query.
		IOKDBResultSet results = spCursor.Open(-1);

		// Step through results, handling an empty dataset.
		if (false == results.IsEmpty())
		{
			final XPStringBuilder sbXML = new XPStringBuilder();
			final int numberOfRows = results.GetNumRows();

			for (int nRows=0; nRows < numberOfRows; nRows++)
			{
				IOKDBRow row = results.GetRow(nRows);
				for (nCols = 0; nCols < 2; nCols++)
				{
					final String v = row.GetString("PROPERTIES" + (nCols + 1));
					
					if(null!=v)      	      	  
						sbXML.Append(v);
				}
			}
			spBag.LoadFromXML(sbXML.ToString());
		}

		// Retrieve the raw object data.
		return RetrieveObjectRow(nObjectID, spBag);
	}

	/**
	 * Picks the name for a rename retry and writes it into NAME. Tries 0..15 append 1..16, try 16
	 * appends the object ID, and later tries append a value from 0 to 255 built from a random
	 * number and the clock. For example, "Report" on try 0 becomes "Report (1)".
	 */
	public String OnRenameRetry(String bstrOriginalName, 
								String bstrOriginalLogin,
								int nTries,
								IPTServerContext spSC,
								IXPPropertyBag spBag)
	{
		final String bstrName;
		final int nID;
		final XPRandom rnd;
		
		if (nTries < (MAX_RENAME_RETRIES - 4))
		{
			// Just go from one up; later tries fall back
			// to the object ID and then a random number.
			nID = nTries + 1;
		}
		else if (nTries == (MAX_RENAME_RETRIES - 4))
		{
			nID = spSC.GetObjectID();
		}
		else{
			rnd = new XPRandom();
			nID = (rnd.NextInt() & (int)XPSystem.GetCurrentTimeMilliSec() & 0x00FF);
		}

		// Append the ID to the name.
		bstrName = bstrOriginalName + " (" + nID + ")";

		// Store this new name back into the property bag.
		spBag.Write("NAME", bstrName);

		logger.Info("PTObjectManager::OnRenameRetry- Retry #{0} with name '{1}'", nTries, bstrName);
		return bstrName;
	}

	/**
	 * @return true to set "everyone" group to read access for everything
	 */
	public boolean EveryoneMustHaveReadAccess()
	{
		return false;
	}

	/**
	 * Detemines if a manager supports localized strings for
	 * PTLocalizedStrings.g_cacheLocalizedStrings.LookupString (and PTLocalizable scripting interface).
	 */
	public boolean SupportsLocalization()
	{
		return true;
	}

	/**
	 * Detemines if a manager stores the full ACL or only the ACEs
	 * that are not inherited.
	 * @return false to indicate that object should only store non-inherited ACE's,
	 * true to indicate that all ACE's should be stored
	 */
	public boolean StoreFullACL()
	{
		return true;
	}

	/**
	 * Detemines if a manager uses folder level ACL or not.
	 */
	public boolean UseFolderLevelACLOnly()
	{
		return false;
	}

	/**
	 * Sets the block size for Create's ID reservations. Values below 1 throw, and values above
	 * 1000 are capped at 1000. The new size takes effect when the current block is used up.
	 */
	public void InitializeBulkAllocateIDs(int lNumIDs)
	{
		if (lNumIDs < 1)
		{
			throw ThrowException("Invalid setting for InitializeBulkAllocateIDs.", -2147467259);
		}

		if (lNumIDs > PT_OBJECTMANAGER_MAXBULKALLOCATEIDS)
		{
			m_NumBulkIDs = PT_OBJECTMANAGER_MAXBULKALLOCATEIDS;
			logger.Debug("CPTObjectManager::InitializeBulkAllocateIDs: tried to allocate {0} IDs, but the maximum number of IDs that can be allocate is {1}.",new Integer(lNumIDs),new Long(PT_OBJECTMANAGER_MAXBULKALLOCATEIDS));
		}
		else
			m_NumBulkIDs = lNumIDs;
	}
	
	public void EnableLocking()
	{
		m_LockingEnabled = true;
	}
	
	public void DisableLocking()
	{
		m_LockingEnabled = false;
	}
	
	public void EnableStoreACL()
	{
		m_StoreACLEnabled = true;
	}
	
	public void DisableStoreACL()
	{
		m_StoreACLEnabled = false;
	}
	
	// Security

	/**
	 * Get an object's ACL.
	 * @param nObjectID
	 * @return List of ACL entries
	 */
	public PTAccessList GetObjectACL(int nObjectID)
	{
		final int lFolderID;
		final PTAccessList spFolderACL;

		// Get the object's admin folder's ACL.
		lFolderID = GetAdminFolderID(nObjectID);
		final PTAdminCatalog pAdminCat = new PTAdminCatalog(m_InternalSession);
		
		// For class 512 in folders of type 1, the ACL comes from the parent admin folder.
		if (512 == GetManagedClassID() &&
				(1 == PTAdminCatalog.GetAdminFolderType(m_InternalSession, lFolderID)))
		{
			final int lParentFolderID = PTAdminCatalog.GetParentFolderID(m_InternalSession, lFolderID);
			spFolderACL = pAdminCat.GetACL(lParentFolderID, false);
		}
		else{
			spFolderACL = pAdminCat.GetACL(lFolderID, false);
		}

		// Note - the full access list is always returned for folders
		if(UseFolderLevelACLOnly())
			return spFolderACL;

		final int lFolderACLCount = spFolderACL.GetCount();

		// Get the PTAccessList table entries.
		{
			final String [] objects = new String[4];
			objects[0] = XPConvert.ToString(2);
			objects[1] = GetPermissionedDBSecurityName();
			objects[2] = XPConvert.ToString(1);
			objects[3] = GetPermissionedDBSecurityName(); 
			final String strSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_SELECTOBJECTACL),objects);

			{
				final IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
				spCursor.SetInt(0, nObjectID);
				spCursor.SetInt(1, GetPermissionedClassID());
				spCursor.SetInt(2, nObjectID);
				spCursor.SetInt(3, GetPermissionedClassID());
				final IOKDBResultSet results = spCursor.Open(-1);
				final PTAccessList pACL = new PTAccessList();
				IOKDBRow spRow = null;

				int index=0;
				while((spRow = results.GetRow(index))!=null)
				{
					nObjectID = spRow.GetInt("OBJECTID");
		            // Get the class ID.
					final int nClassID = spRow.GetInt("CLASSID");

					// Get the access level.
					final int nAccessLevel = spRow.GetInt("AccessLevel");

					String bstrName = spRow.GetString("NAME");

					// Default to 0 if not found.
					int iLocalized = 0;
					// A row without ISLOCALIZED is treated as not localized and logged at debug
					// level.
					try{
						iLocalized = spRow.GetInt("ISLOCALIZED");
					}catch(Exception anyException){
						if(logger != null && logger.IsDebugEnabled()){                
                            logger.Debug(anyException,"Failed to get ISLOCALIZED data from object.");
                        }
					}
					if (0 !=  iLocalized)
					{
						// Get the localized name.
						final String localizedString = 
							PTLocalizedStrings.g_cacheLocalizedStrings.
								LookupString( m_InternalSession, nClassID, 
											nObjectID, 0, //0 is for name
											m_InternalSession.GetIntlLanguage());
						if (null != localizedString)
							bstrName = localizedString;
					}

					boolean bReadOnly = IsACLEntryReadOnly(nClassID, nObjectID);
					// The Everyone group is read-only when everyone must have read access
					if(EveryoneMustHaveReadAccess() && 51 == nObjectID && 2 == nClassID) bReadOnly = true;
				
					// The folder entry may be read-only even if the object entry is not
					if (false == bReadOnly)
					{
						// Check if there is an entry in folder's ACL with the same classID/objectID and admin access level
						int i=0;
						while (i < lFolderACLCount){
							IPTAccessListEntry spACLEntry = spFolderACL.GetItem(i);
							if (nObjectID == spACLEntry.GetObjectID() && nClassID == spACLEntry.GetClassID() && 15 == spACLEntry.GetAccessLevel()){
								bReadOnly = true;
								break;
							}
							i++;
						}
					}

					// Add the entries to the new list.
					pACL.Add(nClassID, nObjectID, nAccessLevel, bstrName, -1, bReadOnly);
					
					index++;

				}

				final OM_ACLEntry[] arDefaultSecurity = GetDefaultSecurityArray(m_InternalSession);
				// No full security stored?  Assign ACL rights to default security groups
				if (false == StoreFullACL())
				{
					final IPTAccessList spacl = (IPTAccessList)pACL;
					// The loop stops at the entry whose group ID is 0.
					for(int i=0; 0 != arDefaultSecurity[i].nGroupID; i++)
					{
						final IPTAccessListEntry spEntry = spacl.Find(2, arDefaultSecurity[i].nGroupID); 
						
						if (null == spEntry)
							spacl.Add(2, arDefaultSecurity[i].nGroupID,
									  arDefaultSecurity[i].nAccessLevel,
									  arDefaultSecurity[i].pszName,
									  0, true);
					}
				}
				else if (EveryoneMustHaveReadAccess())
				{
					final PTAccessList pACL1 = new PTAccessList();
					final IPTAccessList spEveryoneACL = (IPTAccessList)pACL1;

					// Add the 'Everyone' group for viewing the folder contents.
					spEveryoneACL.Add(2, arDefaultSecurity[1].nGroupID,
										arDefaultSecurity[1].nAccessLevel,
										arDefaultSecurity[1].pszName, 0, true);
					pACL.Merge(spEveryoneACL);
				}

				// This is a freshly created list that is not dirty.  The dirty
				// bit would become set as the list is used during the merge.
				pACL.SetDirty(false);

				return pACL;
			}
		}
	}	

	/**
	 * Loads the default group names on first use and returns the shared static array. A null name
	 * in entry 0 means the names are not loaded yet.
	 */
	public OM_ACLEntry[] GetDefaultSecurityArray(InternalSession spInternalSession)
	{
		final IXPList g_arbstrNames = new XPArrayList();
		
		synchronized (PTBaseObjectManager.class){
			if (null == g_arDefaultSecurity[0].pszName)
			{
				logger.Info("Loading the Default Security Group Names");
	
				// One placeholder per default group: "?,?" for the two groups here.
				final XPStringBuilder sbINList = new XPStringBuilder("?");

				// Create a list of the objects being queried.
				for (int i=1; 0 !=  g_arDefaultSecurity[i].nGroupID; i++)
					sbINList.Append(",?");
	
				final String strSQL = Global.ReplaceTokens(CorePkgSQL.GetQuery("SELECT_DEFAULT_ACL_GROUP_IDS"), sbINList.ToString() );
	
				// Query
				final IOKDBCursor spCursor = spInternalSession.CreateCursor(strSQL);
				for (int j=0; 0 != g_arDefaultSecurity[j].nGroupID; j++)
					spCursor.SetInt(j, g_arDefaultSecurity[j].nGroupID);
				final IOKDBResultSet results = spCursor.Open( -1 );
	
				if (results.IsEmpty())
				{
					ThrowException("Error: Administrator and Everyone group information not found.", -2147204093);
				}
	
				for (int index=0; index<results.GetNumRows(); index++)
				{
					final IOKDBRow spRow = results.GetRow(index);
					final String bstrName = spRow.GetString("NAME");
	
					g_arbstrNames.Add(bstrName);
	
					// Add the default group value, including the group's name.
					g_arDefaultSecurity[index].pszName = bstrName;
				}
			}
		}
		
		return g_arDefaultSecurity;
	}	
	
	/**
	 * Get a user's access level given a specific object.
	 * @param nObjectID
	 * @param nUserID
	 * @return Access Level
	 */
	public int GetObjectAccessLevel(int nObjectID, int nUserID)
	{
		int nLevel=0;
		IOKDBCursor spCursor;
		String strSQL = null;

		// User in the admin group will have full control regardless of the ACL
		if (PTUser.IsUserInGroupHierarchical(GetInternalSession(), nUserID, 1))
		{
			return 15;
		}

		// Get the needed access on an object.
		if (false == UseFolderLevelACLOnly())
		{
			strSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYUSERACCESS), GetPermissionedDBSecurityName());

            spCursor = m_InternalSession.CreateCursor(strSQL);
            spCursor.SetInt(0, nUserID);
            spCursor.SetInt(1, GetPermissionedClassID());
            spCursor.SetInt(2, nObjectID );

        }else{			
			strSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_QUERYUSERACCESSFOLDERLEVELACLONLY), GetDBTableName(), GetDBSecurityName()  );

            spCursor = m_InternalSession.CreateCursor(strSQL);
            spCursor.SetInt(0, nObjectID);
            spCursor.SetInt(1, nUserID);

        }

        final IOKDBResultSet ptrs = spCursor.Open(-1);

		// Set the default level to no access, or readonly if only custom ACEs are stored
		if (StoreFullACL())
		{
			nLevel = 0;
		}
		else{
			nLevel = 1;
		}

		// Get the access level.
		if (null != ptrs && !ptrs.IsEmpty())
		{
			final int v = ptrs.GetRow(0).GetInt(0);
			if ( v != -1)
				nLevel = v;
		}

        return nLevel;
	}
	
	/**
	 * Store an object's ACL.
	 * @param nObjectID
	 * @param spACL
	 */
	public void StoreObjectACL(int nObjectID, IPTAccessList spACL)
	{
		// Note - the full access list is always stored for folders
		if(UseFolderLevelACLOnly())
			return;

		if(!m_StoreACLEnabled) return;

	
		// Prepared lists for the parameters.
		final IXPList arGroupIDs = new XPArrayList();
		final IXPList arAccessLevels = new XPArrayList();
	
		// Iterate through the ACL provided and
		// store group (class 2) and user (class 1) entries in their associate format.
		final int nCount = spACL.GetCount();
		for (int nIndex=0; nIndex < nCount; nIndex++)
		{
			final IPTAccessListEntry spEntry = spACL.GetItem(nIndex);
			OpenCode.Assert(null != spEntry);
	
			// Get the next class ID and its associate group ID or User ID.
			final int nClassID = spEntry.GetClassID();
			final int nGroupID = spEntry.GetObjectID();
			final int nAccessLevel = spEntry.GetAccessLevel();
	
			// Ignore built-in objects that are read-only if we are storing custom, non inherited ACList only
			if (StoreFullACL() || false == IsACLEntryReadOnly(nClassID, nGroupID))
			{
				if (nClassID == 2)
				{
					// Add the class ID.
					final int nUserGroupID = nGroupID;
					arGroupIDs.Add(new Integer(nUserGroupID));

				}else
					if (nClassID == 1)
					{
						// Users are stored as negative IDs.
						final int nUserID = 0 - nGroupID;
						arGroupIDs.Add(new Integer(nUserID));
	
					}else
					{
						// ***** Report an error!
						ThrowException("Error: non-user or non-usergroup found in object ACL.", -2147467259);
					}
				// Store the access settings.
				arAccessLevels.Add(new Integer(nAccessLevel));
			}
		}
	
		// Assign prepared parameters to the SQL command and execute.  
		IOKDBTransaction vTransContext = null;
		try{
			vTransContext = m_InternalSession.BeginTrans();
			
			// Delete ACL for the object.
			String strSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_DELETEALLACLENTRIES), GetDBSecurityName());
			IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
			spCommand.SetInt(0, nObjectID);
			spCommand.SetInt(1, GetManagedClassID());
	        spCommand.Execute(vTransContext);

	        // Add the class ID, associated group/user ID and access setting.
			strSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_INSERTACLENTRY),GetDBSecurityName()); 
			
			// Send the command.
			final int size = arGroupIDs.GetSize();
			for (int i=0; i<size; i++)
			{
				spCommand = m_InternalSession.CreateCommand(strSQL);
				spCommand.SetInt(0, nObjectID);
				spCommand.SetInt(1, GetManagedClassID());
				spCommand.SetInt(2, XPConvert.ToInteger((Object)arGroupIDs.GetElement(i)));
				spCommand.SetInt(3, XPConvert.ToInteger((Object)arAccessLevels.GetElement(i)));
				spCommand.Execute(vTransContext);
			}
		}catch(Throwable e){
			m_InternalSession.RollbackTrans(vTransContext);
			throw XPException.GetInstance(e);
		}
		//Commit
		m_InternalSession.CommitTrans(vTransContext);
	}

	/**
	 * Returns true of this built-in ACE is read-only (cannot change permission).
	 */
	public boolean IsACLEntryReadOnly(int nClassID, int nObjectID)
	{
		// Only certain built-in groups are shown, and certain
		// permissions on these groups cannot be altered.
		if (2 == nClassID && 
			( 1 == nObjectID || 
			  (51 == nObjectID && EveryoneMustHaveReadAccess()) ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * General object info methods.
	 */
	public int GetAdminFolderID(int lObjectID)
	{	
		int folderID = 0;
		IOKDBCursor cursor;
		
		if (null != GetDBTableName())
		{
			cursor = m_InternalSession.CreateCursor(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_SELECTADMINFOLDERID),GetDBTableName())); 
			
	        cursor.SetInt(0, lObjectID);
	        
	        final IOKDBResultSet ptrs = cursor.Open(1);
	    	
	        if (ptrs.IsEmpty()){
				throw ThrowException("Object not found.  Could not load Admin Folder ID for object " + lObjectID, -2147205120);
	        }
	
			final IOKDBRow row = ptrs.GetRow(0);
			folderID = row.GetInt(0);
		}
		
		return folderID;
	}

	/**
	 * Checks edit rights (7) on an existing object and takes the lock. IDs 51..99 are built-in and
	 * refused, except group 51 under class 2. That check runs even when locking is disabled, in
	 * which case the method returns null.
	 */
	public PTObjectLock LockObject(int nObjectID, boolean bNewObject, boolean bCheckIfDeleted)
	{	
		int nLevel = 0;	
		int nAdminFolderID = 0;
		
		// Always check that built-in manager objects are not being edited.
		if ( ((2 != GetManagedClassID()) || (nObjectID != 51)) && nObjectID >= 51 && 
			 nObjectID <= 99){
			ThrowException("Cannot edit built-in, read-only object.", -2147205118);
		}
		
		// Do not lock the object if locking is disabled
		if(!m_LockingEnabled) return null;
		
		if (false == bNewObject)
		{
			nAdminFolderID = GetAdminFolderID(nObjectID);	
			// Verify that user has edit access on the object.
			if(UseSecurityOnObjectOwner(nAdminFolderID)){
				IsObjectOwnerOrVerifyAccessOnOwner(7, nAdminFolderID);
			}else{
				nLevel = GetObjectAccessLevel(nObjectID, m_InternalSession.GetSessionInfo().GetCurrentUserID());
				if (nLevel < 7){
					ThrowException("User does not have edit permission.", -2147024891);
				}
			}

			// If this is an existing object and the caller wishes to verify 
			// the object's existence, do so (i.e. fail if the object
			// has been deleted).
			if (bCheckIfDeleted && false == ObjectExists(nObjectID))
				ThrowException("Object has been deleted.", -2147205120);
		}
			
		final PTObjectLock spLock =	PTObjectLock.LockObject(m_InternalSession, GetManagedClassID(), nObjectID );

	    return spLock;
	}
	
	/**
	 * A null token comes from disabled locking and is ignored.
	 */
	public void UnlockObject(PTObjectLock lockToken)
	{
		// Handle case where lock was disabled.
		if(null == lockToken) return;
		//TODO: possibly include a check for enough security rights on the parents to
		// unlock
		lockToken.UnlockObject();
	}
	
	/**
	 * Retrieve object from the database through the configured view.
	 * @param nObjectID the object id.
	 * @param spBag the object data that was fetched.
	 * @return PortalObjects access level of the Object being fetched
	 */
	public int RetrieveObjectRow(int nObjectID, IXPPropertyBag spBag)
	{
		int i;
		int j;		
		int nExpectedCols;
		int nPropID;
		int nCols;
		int nPropValue;
		Object vPropValue;
		IXPList arColumns;
		IXPList arPropIDs;
		int nPropIDMask;
		IOKDBResultSet results;
		int nAccessLevel = 1;

		// For objects that don't have a DBTableName, only the ACL is checked.
		if ( null == GetDBTableName() )
		{
			nAccessLevel = GetObjectAccessLevel(nObjectID, m_InternalSession.GetSessionInfo().GetCurrentUserID());
			if (0 == nAccessLevel)
				ThrowException("Permission to access object denied.", -2147024891);
			return nAccessLevel;
		}

		arColumns = new XPArrayList();
		arPropIDs = new XPArrayList();

		// Build prop id mask from property info.
		nPropIDMask = 0x0;
		
		final OMPropInfo [] pPropInfo = GetPropInfo();
		for(int index = 0; index < pPropInfo.length; index++)
		{
			nPropIDMask |= pPropInfo[index].nPropID;
		}

		// Get columns to fetch and their property IDs.
		nPropIDMask = ParsePropIDMask(nPropIDMask, arColumns, arPropIDs);
		nExpectedCols = arColumns.GetSize();

		// Select the object's properties from the database.
		results = InternalSelectObject(nObjectID, arColumns, arPropIDs);
		// An empty result means either the object is missing or the user has no ACL row for it.
		// ObjectExists tells the two apart, so the error code reflects the actual cause.
		if ( true == results.IsEmpty() )
		{
			if ( true == ObjectExists(nObjectID) )
				ThrowException("Permission to open object with ID " + nObjectID + " and class ID " + GetManagedClassID()  + " denied.", -2147024891);
			ThrowException("Error: object with ID " + nObjectID + " and class id " + GetManagedClassID() + " does not exist.", -2147205120);
		}

		// Get the entire row in a single search.
		final IOKDBRow row = results.GetRow(0);
		OpenCode.Assert(null != row);
		
		// The access level comes from the first row. InternalSelectObject orders by AccessLevel
		// descending, so this is the highest level the user holds through any matching entry.
		if(!DoNotStoreSecurityInTable(row.GetInt("FolderID"))){
			// TODO, handle the case when we use PUBLIC user
			// This value was already fetched in InternalSelectObject
			nAccessLevel = row.GetInt("AccessLevel");
		}else{
			nAccessLevel = GetACLFromFolderID(row.GetInt("FolderID"));					
		}

		// Load the property bag.
		i = 0;
		while (i < nExpectedCols)
		{
			nPropID = XPConvert.ToInteger((Object)arPropIDs.GetElement(i));

			nCols = 1;

			// Look down the list of prop IDs, looking for contiguous
			// identical IDs, in order to marshal 'nCols' column values
			// together as a string.		
			while (nCols + i < nExpectedCols && XPConvert.ToInteger((Object)arPropIDs.GetElement((nCols + i))) == nPropID)
					nCols++;

			// Now read together the string in its nCols parts.
			if (nCols > 1)
			{
				final XPStringBuilder strValue = new XPStringBuilder(100);
				nPropValue = i;
				j = 0;

				while (j < nCols)
				{
					final String v = row.GetString((String) arColumns.GetElement( (nPropValue + j) )) ;
					if(null != v)
						strValue.Append(v);
				    j++;
				}
				vPropValue = (Object)strValue.ToString();

				i = i + nCols;
			}
			else{
				vPropValue = row.GetColumn((String)arColumns.GetElement(i));

				i++ ;
			}

			if (null != vPropValue)
			{
				final OMPropInfo pOMPropInfo = FindPropInfo(XPConvert.ToInteger(nPropID));
				// Something is up if we cant find the property info
				OpenCode.Assert(null != pOMPropInfo);

				// Multiprop string, convert back to strarray
				if (String[].class == pOMPropInfo.vtPropType)
					vPropValue = Global.ConvertStringToStringArray(XPConvert.ToString(vPropValue));

				spBag.Write(pOMPropInfo.pszDBColumn, (Object)vPropValue);
			}
		}

		return nAccessLevel;
	}
	
	
	/**
	 * Writes the object as one transaction: schema columns go to the object table and everything
	 * else in the bag goes to the PROPERTIES pages. The validation hook runs before the
	 * transaction starts, so a rejection there leaves nothing to roll back. OnAfterStore runs only
	 * after a successful commit.
	 */
	public void StoreObject(int nObjectID, IXPPropertyBag spBag, boolean bNewObject)
	{
		IOKDBTransaction ptcTransactionContext;
		ptcTransactionContext = null;
		int lAdminFolderID = 0;

		OnValidateStore(nObjectID, spBag, bNewObject);
		try{
			//use the same transaction all the way till the end
		    ptcTransactionContext = m_InternalSession.BeginTrans();
			// Delete existing object data.
			if (false == bNewObject)
				DeleteObjectData(nObjectID, ptcTransactionContext);

			// Insert the data into the table referred to by the object's view.
			lAdminFolderID = spBag.ReadAsInt("FOLDERID");
			if (false == NegativeFolderIDIsOkay())
			{
				OpenCode.Assert(lAdminFolderID >= 0);
			}	
			String bstrObjectUUID = spBag.ReadAsString("UUID");
			// The UUID is taken out of the bag here so InsertObjectRow does not write it as a
			// column. It is stored through the migration manager below, and only when it is
			// non-empty.
			spBag.Remove("UUID");

	        // With bStripSchemaProps true, every schema property written here is removed from the
	        // bag. Whatever remains is what gets paged into the PROPERTIES rows.
	        InsertObjectRow(nObjectID, spBag, ptcTransactionContext, true, bNewObject);
	
			// Store any remaining data in its blob blocks.
			if (spBag.GetCount() > 0)
			{
				final String strXML = spBag.SaveToXML(0);

				// Each row holds two columns of 255 characters.
				final int nCharsNeeded = strXML.length();
				// Each page row holds two 255-character columns, so 510 characters per row. For
				// example, 1200 characters of XML needs 1200 / 510 = 2 rows with 180 left over, so
				// 3 rows.
				int nRowsNeeded = nCharsNeeded / 510;
				if (0 != (nCharsNeeded % 510))
				{
					nRowsNeeded += 1;
				}
	
				IOKDBCommand spCommand;
				
				// Build the command
				String strSQL = "";
				final XPStringBuilder strCols = new XPStringBuilder(100);
				final XPStringBuilder strColParams = new XPStringBuilder(100);
		        for (int j=0; j<2; j++)
		        {	        
		        	strCols.Append(",PROPERTIES").Append(j+1);
		        	strColParams.Append(",?");        	
		        }
				strSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_INSERTPROPS), strCols.ToString(), strColParams.ToString());
	
				for (int nPage=0; nPage < nRowsNeeded; nPage++)
				{
					spCommand = m_InternalSession.CreateCommand(strSQL);
					spCommand.SetInt(0, nObjectID);
					spCommand.SetInt(1, GetManagedClassID());
					spCommand.SetInt(2, nPage);
	
					// Page 2 of that 1200-character XML starts at 1020. Its first column takes
					// characters 1020 to 1200. Its second column would start at 1275, which is
					// past the end, so it gets the single-space placeholder.
					final int nPageStart= (nPage * 255 * 2);
					for (int i=0; i < 2; i++)
					{			
						String strProps;
						final int nIndex = nPageStart + (i * 255);
						if (nIndex < nCharsNeeded)
						{
							int endIndex = nIndex + 255;
							if(endIndex > strXML.length())
								endIndex = strXML.length();
							strProps = strXML.substring(nIndex, endIndex);
						}else{
							// RetrieveObject reads the placeholder back as part of the XML text
							// when it joins the columns.
							strProps = " ";
						}
	
						spCommand.SetString(i + 3, strProps);	
					}
		            spCommand.Execute(ptcTransactionContext);
				}
			}
	
			// Register the object in its admin folder.
			{
				final IOKDBCommand spCommand = m_InternalSession.CreateCommand(GetSQL(PT_OBJECTMANAGER_SQL_INSERTADMINFOLDER));
				spCommand.SetInt(0,lAdminFolderID);
				spCommand.SetInt(1, GetManagedClassID());
				spCommand.SetInt(2, nObjectID);
				spCommand.Execute(ptcTransactionContext);
			}
	
			// Put the new object flagged as "unprocessed" into the
			// search status table.
			{
				// Get the class ID.
				final int lClassID = GetManagedClassID();
				// Only new objects are queued for indexing, and only when the class has a search
				// type string. Classes 17 and 18, objects under folder 2, and MyPages are
				// excluded. The value 1 marks the row as unprocessed.
				if ( (IsSearchableClassID(lClassID)) && 
						 bNewObject && 
						// Excluded class IDs
						lClassID != 18 && 
						lClassID != 17 && 
						// Don't store unclassified objects
						!IsUnclassifiedObject(m_InternalSession, nObjectID, lClassID, lAdminFolderID) &&
						// Don't store MyPages.
						!IsMyPage(nObjectID, lClassID, lAdminFolderID)	)
				{
					final IOKDBCommand spCommand = m_InternalSession.CreateCommand(GetSQL(PT_OBJECTMANAGER_SQL_INSERTSEARCHABLESTATUSROW));
					spCommand.SetInt(0,lClassID);
					spCommand.SetInt(1, nObjectID);
					spCommand.SetInt(2, 1);
					spCommand.Execute(ptcTransactionContext);
				}
			}
	        
			// Notify the foundation that the object was stored.		
			OnStore(nObjectID, spBag, ptcTransactionContext, bNewObject);
			if (null !=  bstrObjectUUID && !bstrObjectUUID.equals(""))
			{
				PTMigrationManager.AddObjectUUID(m_InternalSession, 
												ptcTransactionContext, 
												GetManagedClassID(),
												nObjectID,
												bstrObjectUUID, 
												bNewObject);
			}
		}catch(Throwable e){
			m_InternalSession.RollbackTrans(ptcTransactionContext);
			throw XPException.GetInstance(e);
		}
		// Commit the transaction.
		m_InternalSession.CommitTrans(ptcTransactionContext);

		// Notify the foundation that the object was stored.
		OnAfterStore(nObjectID, spBag, bNewObject);
		// Write back the folder id to the bag - since it was removed as a property
		spBag.Write("FOLDERID", new Integer(lAdminFolderID));
	}

	public static boolean IsSearchableClassID(int lClassID)
	{
		String strType = null;
		boolean bSearchable = false;

		strType = PTSearchHelper.TypeStringFromClassID(lClassID);

		if (null != strType && 0 != strType.length())
			bSearchable = true;

		return bSearchable;
	}

	/**
	 * Selects the single object row with the caller's access level attached. The parameter
	 * bindings below must follow the placeholder order of whichever SQL template is chosen here.
	 */
	protected IOKDBResultSet InternalSelectObject(int nObjectID, IXPList arColumns, IXPList arPropIDs)
	{
		XPStringBuilder strCols;
		IOKDBCursor spCursor;
		XPStringBuilder sbSQL;
		IXPList arADOParams;
		OMQueryRestriction p;
		int nAccessLevel;
		int lCurrentUserID;
		int nAdminFolderID;
		
		nAdminFolderID = GetAdminFolderID(nObjectID);

		// Construct filter-specific SQL statement.
		strCols = new XPStringBuilder(100);

		
		strCols.Append("DISTINCT (a.ObjectID)");
		{
			final int size = arColumns.GetSize();
			for (int i=1; i<size; i++)
			{
			// Querying UUID
				if ( ( 1024 == XPConvert.ToInteger((Object)arPropIDs.GetElement(i)) ) && 
					 ( NeedsMigrationUUIDFromFolderID(nAdminFolderID) ) )
					strCols.Append(",m.").Append((Object)arColumns.GetElement(i));
				else
					strCols.Append(",a.").Append((Object)arColumns.GetElement(i));
			}
		}
	
		// We need to get the access level and order by descending for the case of several objects that match.
		// For OWNER SECURITY, the View will set the access level based on the specified object owner.  
		if(!UseSecurityOnObjectOwner(nAdminFolderID)){
			// AccessLevel is appended with the pseudo prop ID 8192 so RetrieveObjectRow can read
			// it by name. Under owner security the view supplies it instead, so the column is not
			// added.
			strCols.Append(",").Append("b.AccessLevel");
			arColumns.Add("AccessLevel");
			arPropIDs.Add(new Integer(8192));
		}

		// Initialize ADO Parameters.
		arADOParams = new XPArrayList();
	
		sbSQL = new XPStringBuilder();
		if(StoreFullACL()){
			if(false == UseFolderLevelACLOnly()){
				if(NeedsMigrationUUIDFromFolderID(nAdminFolderID) && !UseSecurityOnObjectOwner(nAdminFolderID)){
					sbSQL.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_SELECTOBJECT), strCols.ToString(), GetDBTableName(), GetPermissionedDBSecurityName() ));			
				}else{
					sbSQL.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_SELECTOBJECTNOSECURITYNOMIGRATION), strCols.ToString(), GetDBTableName() ));			
				}
			}else{
				final String [] objects = new String[4];
				objects[0] = strCols.ToString();
				objects[1] = GetDBTableName();
				objects[2] = GetPermissionedDBSecurityName();
				objects[3] = XPConvert.ToString(GetManagedClassID()); 

				sbSQL.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_SELECTOBJECTFOLDERLEVELACLONLY), objects ));
			}
		}else{ 
			// Partial ACL: admins get full control, everyone else view access
			if(!PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1))
				nAccessLevel = 1;
			else
				nAccessLevel = 15;

			// Construct SQL using the specified view.
			{
				final String[] objects = new String[6];
				objects[0] = strCols.ToString();
				objects[1] = GetDBTableName();
				objects[2] = XPConvert.ToString(nAccessLevel);
				objects[3] = GetDBTableName();
				objects[4] = GetPermissionedDBSecurityName();
				objects[5] = XPConvert.ToString(GetManagedClassID()); 
				sbSQL.Append(Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_SELECTOBJECTPARTIALACL), objects ));
			}
		}

		// Add the remaining WHERE clauses.
		p = GetQueryRestriction();
		while (p != null)
		{
			sbSQL.Append(Global.ReplaceTokens(" AND a.{0}{1}?", p.pszDBColumn, Global.GetOperatorString(p.nOperator)));
			arADOParams.Add(new Integer(p.vPropValue));
			p = p.pNext;
		}
		
		// Order the properties by access level.
		if(!UseSecurityOnObjectOwner(nAdminFolderID)){
			sbSQL.Append(" ORDER BY b.AccessLevel DESC");
		}

		// Create and queue the query parameter.
		{
        	int index =0;
	        spCursor = m_InternalSession.CreateCursor(sbSQL.ToString());
	                   
	        // Add the appropriate query parameters.
			if(StoreFullACL()){
				lCurrentUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
				// Special owner-less query when user views themselves (non-admin user)
				if (1 == GetManagedClassID() && nObjectID == lCurrentUserID)
				{
					// When a user opens their own user record, the literal 1 is bound in the user
					// slot instead of the current user ID.
					spCursor.SetInt(index++, 1);
				}
				else if(!UseSecurityOnObjectOwner(nAdminFolderID)){
					spCursor.SetInt(index++, lCurrentUserID);
				}
				if (false == UseFolderLevelACLOnly() && !UseSecurityOnObjectOwner(nAdminFolderID))
					spCursor.SetInt(index++, GetPermissionedClassID());
	
	        	spCursor.SetInt(index++, nObjectID);
			}
			else{
		        // The partial-ACL template takes five parameters in this order: object ID, user
		        // ID, permissioned class ID, object ID, object ID.
		        spCursor.SetInt(index++, nObjectID);
		        spCursor.SetInt(index++, m_InternalSession.GetSessionInfo().GetCurrentUserID());
		        spCursor.SetInt(index++, GetPermissionedClassID());
		        spCursor.SetInt(index++, nObjectID);
		        spCursor.SetInt(index++, nObjectID);
			}
        
	        for (int j=0; j < arADOParams.GetSize(); j++)
	        {
				Object o = (Object)arADOParams.GetElement(j);
				Global.AddParameterToCursor(spCursor, o, (j + index));
	        }
		}

        // Send the query to the database.
        return spCursor.Open(-1);
	}

	/**
	 * Store object info into the database.
	 * @param bStripSchemaProps whether schema properties are removed from the bag
	 */
	public void InsertObjectRow(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction vTransContext, boolean bStripSchemaProps, boolean bNewObject)
	{
		Object vPropValue;
		IOKDBCommand spCommand;

		if( null == GetDBTableName())
			return;
		final int lFolderID = spBag.ReadAsInt("FOLDERID");

		final XPStringBuilder strCols = new XPStringBuilder(100);
		final XPStringBuilder strParams = new XPStringBuilder(100);
		int nCols = 0;
		final IXPList arADOParams = new XPArrayList();
		String strSQL;

		// Gather all the properties defined by the view.
		final OMPropInfo [] pPropInfo = GetPropInfo();
		for (int index = 0; index < pPropInfo.length; index += 1)
		{
			// The UUID is handled separately
			if (!(1024 == pPropInfo[index].nPropID))
			{
				vPropValue = spBag.ReadAsObject(pPropInfo[index].pszDBColumn);

				if(null == vPropValue) continue;

				if(bStripSchemaProps)
					spBag.Remove(pPropInfo[index].pszDBColumn);
		
				if (pPropInfo[index].vtPropType == String.class && null != vPropValue && ((String)vPropValue).length() > pPropInfo[index].nMaxSize)
					ThrowException("Invalid value for '" + pPropInfo[index].pszDBColumn + "': String too long.", -2147467259);
		
				// Check for multiprop string split over several columns
				if (pPropInfo[index].vtPropType == String.class && pPropInfo[index].nMaxSize > MAX_COLWIDTH)
				{
					final String strProp = (String)vPropValue;
					
					final int nPropChars = strProp.length();
					int nPropCols = pPropInfo[index].nMaxSize / MAX_COLWIDTH;
					if (pPropInfo[index].nMaxSize % MAX_COLWIDTH > 0) nPropCols++;				
					int i=0;
					// A long string is cut into 255-character pieces, and only the pieces that
					// hold text become columns. For example, 300 characters with nMaxSize 600 fill
					// NAME1 (255) and NAME2 (45), and NAME3 is left out.
					while (i<nPropCols && i*MAX_COLWIDTH < nPropChars)
					{
						final int beginIndex = i*MAX_COLWIDTH;
						int endIndex = beginIndex + MAX_COLWIDTH;
						if(endIndex > nPropChars) endIndex = nPropChars;
						arADOParams.Add(strProp.substring(beginIndex, endIndex));
						if(nCols>0){
							strCols.Append(",");
							strParams.Append(",");
						}
						strCols.Append(pPropInfo[index].pszDBColumn);
						final String numcol = "" + (i+1);
						strCols.Append(numcol);
						strParams.Append("?");
						nCols+=1;
						i++;
					}
				}
				else{

					// An empty string skips only the numeric-username uniqueness check. It is
					// still added to the INSERT below.
					if (vPropValue.getClass() != String.class || ((String)vPropValue).length() > 0)
					{
						final String strProp = pPropInfo[index].pszDBColumn;

						if (strProp.equals("NUMUSERNAME"))
						{
							final String strNumUserName = (String)vPropValue;
							final String strCurrentUserName = m_InternalSession.GetSessionInfo().GetCurrentUserLoginName();				

							if (!PTUser.IsUniqueNumericUserName(m_InternalSession, strNumUserName, strCurrentUserName, vTransContext)){
								ThrowException("Numeric Username is not unique", -2147467259);
							}						
						}
					}
	        	
					// Add the column and column param to the INSERT statement.
					arADOParams.Add(vPropValue);
					
					if(nCols>0){
						strCols.Append(",");
						strParams.Append(",");
					}
					strCols.Append(pPropInfo[index].pszDBColumn);
					strParams.Append("?");
					nCols++;
				}
			}
		}
		
		// Build the complete SQL statement.
		strSQL = Global.ReplaceTokens( GetSQL(PT_OBJECTMANAGER_SQL_INSERTOBJECT), GetDBTableName(), strCols.ToString(), strParams.ToString());

		// Send the query to the database.
		spCommand = m_InternalSession.CreateCommand(strSQL);
		for (int i=0; i < nCols; i++)
		{
			Object o = (Object)arADOParams.GetElement(i);
			Global.AddParameterToCommand(spCommand, o, i);
		}

		// On failure, remove the admin folder of a new class 512 object
		// and report a name conflict.
		try{
			spCommand.Execute(vTransContext);
		}catch(Exception e){
			if(512 == GetManagedClassID() && bNewObject){
				final IPTAdminCatalog spCat = m_InternalSession.GetSession().GetAdminCatalog();
				spCat.DeleteAdminFolder(lFolderID);
			}
			logger.Debug(e,"SQL statement failed");
			throw ThrowException(e,"Unique name violation.",  -2147205108);
		}

	}

	/**
	 * Delete all the object's data from the database.
	 */
	public void DeleteObjectData(int nObjectID, IOKDBTransaction vTransContext)
	{
		IOKDBCommand spCommand;

		// Delete the object's property pages.
		{
			// construct sql command
			final String strSQL = GetSQL(PT_OBJECTMANAGER_SQL_DELPROPS);
			spCommand = m_InternalSession.CreateCommand(strSQL);
		
			// initialize query params
			spCommand.SetInt(0, nObjectID);
			spCommand.SetInt(1, GetManagedClassID());
				
			// Execute
			spCommand.Execute(vTransContext);
		}


		spCommand = null;

		if ( null != GetDBTableName() )
		{
			// construct sql command
			final String strSQL = Global.ReplaceTokens( GetSQL(PT_OBJECTMANAGER_SQL_DELOBJ),GetDBTableName());
			spCommand = m_InternalSession.CreateCommand(strSQL);
		
			// initialize query params
			spCommand.SetInt(0, nObjectID);
		
			// Execute
			spCommand.Execute(vTransContext);
		}

		// Always remove the admin folder entry, even if DBTableName is NULL
		{
            final String sx_szDeleteFromAdminFolderObjectsTable = "DELETE FROM PTAdminFolderObjects WHERE ClassID = ? AND ObjectID = ?";
            spCommand = m_InternalSession.CreateCommand(sx_szDeleteFromAdminFolderObjectsTable);
            spCommand.SetInt(0, GetManagedClassID());
            spCommand.SetInt(1, nObjectID);

            // Execute command.
            spCommand.Execute(vTransContext);
		}
	}

	/**
	 * Delete all the object's security information from the database.
	 */
	public void DeleteObjectSecurity(int nObjectID, IOKDBTransaction vTransContext)
	{

		// Note - the full access list is always stored for folders
		if(UseFolderLevelACLOnly())
			return;

		// Delete ACL for the object.
		final String strSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_DELETEALLACLENTRIES), GetDBSecurityName());
		final IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
		spCommand.SetInt(0, nObjectID);
		spCommand.SetInt(1, GetManagedClassID());
		spCommand.Execute(vTransContext);
	}

	/**
	 * Returns true if the object exists
	 */
	public boolean ObjectExists(int nObjectID)
	{
		IOKDBCursor spCursor;
		boolean bExists=false;

		// Objects without a DBTableName cannot be checked for existence
		if ( null == GetDBTableName() )
			return true;

		// Prepare the parameterized string.
	    String strSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_OBJECTEXISTS), GetDBTableName());
		spCursor = m_InternalSession.CreateCursor(strSQL);
	
		// Initialize the single count parameter.
		spCursor.SetInt(0, nObjectID);
	
		// Execute
		final IOKDBResultSet results = spCursor.Open(-1);
		bExists = !results.IsEmpty();
		
		return bExists;
	}

	/**
	 * Deletes the ACL entries of a group
	 * @param nGroupID
	 */
	public void DeleteACLEntries(int nGroupID, IOKDBTransaction vTransContext)
	{
		// Construct query statement.
		final String strSQL = Global.ReplaceTokens(GetSQL(PT_OBJECTMANAGER_SQL_DELETEGROUPACLENTRY),
															GetDBSecurityName());
	    final IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
		spCommand.SetInt(0, nGroupID);
		final int nAffected = spCommand.Execute(vTransContext);
		logger.Info("PTObjectManager::DeleteACLEntries- removed {0} ACL entries for groupid {1}", nAffected, nGroupID);	
	}

	/**
	 * Turns a prop ID bit mask into column names and matching prop IDs, and returns the widened
	 * mask. Columns follow the order of the PropInfo array, not the order of the bits.
	 */
	protected int ParsePropIDMask(int nPropIDs, IXPList columnsStrings, IXPList propIDsIntegers)
	{
		// Ensure that the object ID gets fetched for each recordset.
		nPropIDs = nPropIDs | 1;

		// 0x30 covers name (16) and description (32). Fetching either also fetches the
		// localization flag (8), which PostProcessQueryResultRows asserts on.
		if (0!=(nPropIDs & 0x30))
			nPropIDs = nPropIDs|8;

		// Obtain the actual column names from the PropInfo.
		final OMPropInfo [] pPropInfoArray = GetPropInfo();
		for (int index = 0; index < pPropInfoArray.length; index += 1)
		{
			final OMPropInfo info = pPropInfoArray[index];

			if (0 != (nPropIDs & info.nPropID))
			{
				// USERINTERFACES is never split, even when it is wider than 255.
				if (info.vtPropType == String.class && info.nMaxSize > MAX_COLWIDTH && !info.pszDBColumn.equals("USERINTERFACES"))
				{
					// split into multiple columns, concatenating database fields into a single string property
					int nCols = info.nMaxSize / MAX_COLWIDTH;
					if (info.nMaxSize % MAX_COLWIDTH > 0) nCols += 1;
						
					int i;
					for(i = 1; i <= nCols; i++)
					{
						final String str = info.pszDBColumn + i;
						
						columnsStrings.Add(str);
						propIDsIntegers.Add(new Integer(info.nPropID));
					}
				}
				else{
					columnsStrings.Add(info.pszDBColumn);
					propIDsIntegers.Add(new Integer(info.nPropID));
				}
			}
		}

		return nPropIDs;
	}

	public OMPropInfo [] GetPropInfo()
	{
		return GetSchemaInfo().m_SchemaProps;
	}

	/**
	 * Construct the order by array based on given order by property and order op
	 * @param vOrderByOrig input order-by property id values
	 * @param propIDIntegers is the input/output order-by property id array
	 * @param listASCorDESC is the input/ouput order-by ascending/descending op array
	 * @return Boolean
	 */
	protected boolean ConstructOrderByArrays(Object vOrderByOrig,
												IXPList propIDIntegers,
												IXPList listASCorDESC)
	{
		if (vOrderByOrig == null)
		{
			// NULL input value, use default value for propid and ascending op.
			propIDIntegers.Add ( new Integer(16) );
			listASCorDESC.Add( new Integer  (1) );
		}
		else if (vOrderByOrig instanceof int[][]){
			final int[][] temp = (int[][])vOrderByOrig;
			// Input OrderBy is 2XN array.
			
			for (int i=0; i<temp.length; i++)
			{
				final int vElem = temp[i][0];
				final int nPropID = vElem;
				propIDIntegers.Add ( new Integer(nPropID) );
			}
			for (int i=0; i<temp.length; i++)
			{
				final int vElem = temp[i][1];
				final int ascdesc = vElem;
				listASCorDESC.Add( new Integer(ascdesc) );
			}
		}else if (vOrderByOrig instanceof int[]){
			final int[] temp = (int[])vOrderByOrig;
			// Input OrderBy is 1XN array.
			for (int i=0; i<temp.length; i++)
			{
				final int vElem = temp[i];
				final Object nPropID = new Integer(vElem);
				propIDIntegers.Add ( nPropID );
				listASCorDESC.Add( new Integer( 1 ) );
			}
		}else if (vOrderByOrig instanceof Object[][]){
			final Object[][] temp = (Object[][])vOrderByOrig;
			// Input OrderBy is 2XN array.
			
			for (int i=0; i<temp.length; i++)
			{
				final Object vElem = temp[i][0];
				final Object nPropID = vElem;
				propIDIntegers.Add ( nPropID );
			}
			for (int i=0; i<temp.length; i++)
			{
				final Object vElem = temp[i][1];
				final Object ascdesc = vElem;
				listASCorDESC.Add( ascdesc );
			}
		}else if (vOrderByOrig instanceof Object[]){
			final Object[] temp = (Object[])vOrderByOrig;
			// Input OrderBy is 1XN array.
			for (int i=0; i<temp.length; i++)
			{
				final Object vElem = temp[i];
				final Object nPropID = vElem;
				propIDIntegers.Add ( nPropID );
				listASCorDESC.Add( new Integer( 1 ) );
			}
		}else if (vOrderByOrig instanceof Integer){
			// Scalar input value, use defaulted ascending op.
			propIDIntegers.Add ( vOrderByOrig );
			listASCorDESC.Add( new Integer(1) );
		}else{
			ThrowException("Unknow sortby type: " + vOrderByOrig, -2147024809);
		}	
		return true;
	}

	/**
	 * Parse order by and ascending/descending op arrays into a query string.
	 *
	 * @param plaPropIDsToOrderBy is the list of property ids to be sorted by.
	 * @param plaASCorDESC is the list of order ops for each sort turn.
	 * @param pszColumnPrefix is the prefix for each column name.
	 * @param nPropIDMask is the prop id mask for that the the fields we're asking for.
	 * @param strOrderBy is the order by mechanism constructed.
	 * @return nPropIDMask, the property id mask allowed.
	 */
	protected int ParseOrderBy(IXPList plaPropIDsToOrderBy,
								IXPList plaASCorDESC,
								String pszColumnPrefix,
								int nPropIDMask,
								XPStringBuilder strOrderBy)
	{
		if (plaPropIDsToOrderBy == null || plaPropIDsToOrderBy.GetSize() == 0)
		{
			// Nothing is specified to be sorted on.
			return nPropIDMask;
		}
		// Provide proper order by clauses.
		
		strOrderBy.Append(" ORDER BY ");

		final int size = plaPropIDsToOrderBy.GetSize();
		for (int i=0; i<size; i++)
		{
			final int lPropID;
			final OMPropInfo pInfo;
			String pszSortOrder;

			final Object vPropID = (Object)plaPropIDsToOrderBy.GetElement(i);
			lPropID=XPConvert.ToInteger(vPropID);

			pInfo = FindPropInfo(lPropID);

			// If the property ID is not in the list, return an error.
			if (null == pInfo )
				ThrowException("Invalid property ID for ordering.", -2147024809);

			// Add to the order by clause.
			if ( i > 0 )
			{
				strOrderBy.Append(",");
			}

			// Direction 0 sorts descending, and any other value ascending.
			pszSortOrder = XPConvert.ToInteger((Object)plaASCorDESC.GetElement(i)) == 0 ? "DESC" : "ASC";
			// String columns are sorted through LOWER, so ordering ignores case.
			if (String.class  == pInfo.vtPropType)
			{
				// The UUID column comes from the migration table
				if (1024 == pInfo.nPropID)
					strOrderBy.Append("LOWER(m.").Append(pInfo.pszDBColumn).Append(") ").Append(pszSortOrder);
				else
					strOrderBy.Append("LOWER(").Append(pszColumnPrefix).Append(pInfo.pszDBColumn).Append(") ").Append(pszSortOrder);
			}else{
				strOrderBy.Append(pszColumnPrefix).Append(pInfo.pszDBColumn).Append(" ").Append(pszSortOrder);
			}
			nPropIDMask |= pInfo.nPropID;
		}

		return nPropIDMask;
	}

	/**
	 * Return pointer to property information if property is found, NULL otherwise.
	 */
	public OMPropInfo FindPropInfo(int nPropID)
	{
		return GetSchemaInfo().GetPropInfo(nPropID);			 
	}


	/**
	 * Parse input query filter into constructed query string.
	 *
	 * @param saQueryFilter is the query filter.
	 * @param pszColumnPrefix is the column prefix for the property names specified.
	 * @param pszACLPrefx is the column prefix for the access level.
	 * @param arQueryParams receives the query parameters.
	 * @param buffer is the string to fill in with query filters given.
	 * @return true if has access level filter
	 */
	public boolean ParseQueryFilter(PTQueryFilter saQueryFilter,
									String pszColumnPrefix,
									String pszACLPrefx,
									IXPList arQueryParams,
									XPStringBuilder buffer)
	{
		int i;
		int lPropID;
		int lOperator;
		Object vValue;	
		int nRows;
		int lAccessLevel;
		boolean bHasACLFilter = false;
		
		if (saQueryFilter == null)
			return bHasACLFilter;

		nRows = saQueryFilter.ClausesCount();
		
		for (i = 0; i < nRows; i++)
		{
			try{
				lPropID = XPConvert.ToInteger(saQueryFilter.GetOperand(i));
				lOperator = saQueryFilter.GetOperator(i);
				final OMPropInfo g_xAccessLevelPropInfo = new OMPropInfo("AccessLevel", 8192, Global.INTEGER_CLASS, 4 );
				OMPropInfo pPropInfo = null;
		
				String pszTableAlias = pszColumnPrefix;
				
				// Permissioning logic to provide for a case where ACLs are not
				// stored directly on specialized objects.
				if (8192 == lPropID)
				{
					pPropInfo = g_xAccessLevelPropInfo;
					pszTableAlias = pszACLPrefx;
				}
				else{
					pPropInfo = FindPropInfo(lPropID);
					if( null == pPropInfo)
						ThrowException("Invalid property ID specified (0x" + lPropID + "x)", -2147024809);
				}
		
				// Currently not allowed to have multiprop string props in query clause
				if (String[].class == pPropInfo.vtPropType)
					ThrowException("PTObjectManager::ParseQueryFilter, Not allowed to have propid (0x" + lPropID + "x) in query filter.", -2147024809);

				Global.ValidateQueryFilterOp(pPropInfo.vtPropType, lOperator);
		
				vValue = null;
				// IS NULL = 10 and IS NOT NULL = 9
				if ( (10 == lOperator)  || (9 == lOperator) )
				{
					// Ignore value for IS_NULL / IS_NON_NULL.
				}
				else{
					vValue = (Object)saQueryFilter.GetValue(i);
				}
				if (8192 == lPropID)
				{
					lAccessLevel = XPConvert.ToInteger(vValue);
					// Skip the clause if we always return the non-secure list AND it filters for read access==1
					if (EveryoneMustHaveReadAccess() && 1 == lAccessLevel) continue;
					else bHasACLFilter = true;
				}
		
				// We have a valid query filter operand, start parsing.
				final XPStringBuilder sbClause = new XPStringBuilder();
				switch(lOperator)
				{
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 101:
					if (pPropInfo.vtPropType == String.class)
					{
						// Strings accept only operators 1, 2 and 101. The code rejects the others
						// in this group as ordering comparisons.
						if(2 != lOperator
							&& 1 != lOperator
							&& 101 != lOperator)
							ThrowException("Cannot do <,>,<=,>= operations with string properties and values.", -2147467259);
					}
					
					final String strOperator = Global.GetOperatorString(lOperator);
		
					// Operator 101 on a string lowercases both the column and the value.
					if((101 == lOperator) && (String.class == pPropInfo.vtPropType)){
						// The UUID column comes from the migration table
						if (1024 == lPropID)
							sbClause.Append("LOWER(m.").Append(pPropInfo.pszDBColumn).Append(") ").Append(strOperator).Append(" ?");
						else
							sbClause.Append("LOWER(").Append(pszTableAlias).Append(pPropInfo.pszDBColumn).Append(") ").Append(strOperator).Append(" ?");
							
						String str = (String)vValue;
						str = XPStringUtility.ToLowerCase(str);
						
						arQueryParams.Add((Object)str);
					}else{
						// The UUID column comes from the migration table
						if (1024 == lPropID)
							sbClause.Append("m.").Append(pPropInfo.pszDBColumn).Append(" ").Append(strOperator).Append(" ?");
						else
							sbClause.Append(pszTableAlias).Append(pPropInfo.pszDBColumn).Append(" ").Append(strOperator).Append(" ?");

						arQueryParams.Add(vValue);
					}	
					break;
		
				// Contains-style operators escape the value with '~', lowercase it and wrap it in
				// '%'. A null value becomes "%%".
				case 7:
				case 8:
					if (pPropInfo.vtPropType != String.class || !((vValue instanceof String)))
						ThrowException("Cannot do CONTAINS operations with non-string properties and values.", -2147467259);
					// The UUID column comes from the migration table
					if (1024 == lPropID)
						sbClause.Append("LOWER(m.").Append(pPropInfo.pszDBColumn).Append(") ").Append(Global.GetOperatorString(lOperator)).Append(" ?  {ESCAPE N'~'}");
					else
						sbClause.Append("LOWER(").Append(pszTableAlias).Append(pPropInfo.pszDBColumn).Append(") ").Append(Global.GetOperatorString(lOperator)).Append(" ?  {ESCAPE N'~'}");
					
					final String strValue;
					
					if(null==vValue) strValue = "";
					else
					{
						final String statementString = vValue.toString();
						
						XPStringBuilder builder = new XPStringBuilder();
						Global.PrepareLIKEStringParam(statementString, true, builder);
						
						strValue = builder.ToString();
					}
					
					String newValue = XPStringUtility.ToLowerCase(strValue);
					newValue = "%" + newValue + "%";
					arQueryParams.Add((Object)newValue);
					break;
		
				// IS NULL = 10 and IS NOT NULL = 9. No parameter is set.
				case 9:
				case 10:
					sbClause.Append(pszTableAlias).Append(pPropInfo.pszDBColumn).Append(" ").Append(Global.GetOperatorString(lOperator));
					break;
		
				// IN takes an int[] or Object[] of 1 to 255 values, one placeholder each.
				case 13:

					if (!((vValue instanceof int[])) && !((vValue instanceof Object[])))
						ThrowException("Invalid value for IN operations. Must be a 1D int[] or Object[].", -2147467259);
		
					final Object[] vsa;
					if(vValue instanceof int[])
						vsa = Global.ConvertToXPArrayList((int[])vValue).ToArray();
					else
						vsa = (Object[])vValue;
					
					final int nCount = vsa.length;
					if (nCount <= 0)
						ThrowException("Empty IN list found.", -2147467259);
		
					if (nCount > 255)
						ThrowException("IN list exceeds maximum of 255 items.", -2147467259);
		
					final XPStringBuilder sbINList = new XPStringBuilder();
		
					for (int j=0; j<nCount; j++)
					{
						// Add proper comma for all but first element
						if (sbINList.GetLength() == 0)
							sbINList.Append("?");
						else
							sbINList.Append(",?");
		
						final Object v = vsa[j];
					
						arQueryParams.Add((Object)v);
					}
		
					// The UUID column comes from the migration table
					if (1024 == lPropID)
						sbClause.Append("m.").Append(pPropInfo.pszDBColumn).Append(" IN (").Append(sbINList.ToString()).Append(")");
					else
						sbClause.Append(pszTableAlias).Append(pPropInfo.pszDBColumn).Append(" IN (").Append(sbINList.ToString()).Append(")");
					break;
		
				default:
					ThrowException("Filterop (" + lOperator + ") not supported.", -2147024809);
				}
			
				if (buffer.GetLength() == 0)
				{
					buffer.Append((String)sbClause.ToString());
				}
				else{
					buffer.Append(" AND ").Append((String)sbClause.ToString());
				}
			}catch(XPException e){
				throw ThrowException(e, "ParseQueryFilter error on clause #" + i, -2147467259);
			}
		}
		return bHasACLFilter;
	}

	public String GetDBTableName()
	{
		OpenCode.Assert(GetSchemaInfo() != null);
		return GetSchemaInfo().GetDBTableName();
	}
	
	public String GetDBViewName()
	{
		OpenCode.Assert(GetSchemaInfo() != null);
		return GetSchemaInfo().GetDBViewName();
	}

	public String GetDBSecurityName()
	{
		OpenCode.Assert(GetSchemaInfo() != null);
		return GetSchemaInfo().GetDBSecurityName();
	}
	
	public InternalSession GetInternalSession(){
		return m_InternalSession;
	}
	public int GetPermissionedClassID()
	{
		return GetManagedClassID();
	}
	
	public String GetPermissionedDBSecurityName()
	{
		return GetDBSecurityName();
	}

	/**
	 * Looks the name up through the shared name cache for this manager's class. More than one ID
	 * can come back.
	 */
	public int[] LookupObjectIdFromName(String objectName)
	{
		final int classId = GetManagedClassID();
		final ObjectIdFromNameCacheEntry entry =
			ObjectIdFromNameCache.CACHE_INSTANCE.FindObjectSecure(objectName, classId, m_InternalSession);
		final int[] objIds = entry.GetObjectIds();
		return objIds;
	}

	/**
	 * Maps a PT_OBJECTMANAGER_SQL_* ID to its named query. Any ID without a case throws.
	 */
	public static String GetSQL(int nSQL)
	{
		switch (nSQL)
		{
			case PT_OBJECTMANAGER_SQL_QUERYALL:
				return CorePkgSQL.GetQuery("QUERY_ALL");
			case PT_OBJECTMANAGER_SQL_QUERYALLFOLDERLEVELACLONLY:
				return CorePkgSQL.GetQuery("QUERY_ALL_FOLDER_LEVEL_ACL_ONLY");				
			case PT_OBJECTMANAGER_SQL_QUERYALLNONSECURE:
				return CorePkgSQL.GetQuery("QUERY_ALL_NONSECURE");
			case PT_OBJECTMANAGER_SQL_QUERYADMINFOLDER:
				return CorePkgSQL.GetQuery("QUERY_ADMIN_FOLDER");
			case PT_OBJECTMANAGER_SQL_QUERYADMINFOLDERFOLDERLEVELACLONLY:
				return CorePkgSQL.GetQuery("QUERY_ADMIN_FOLDER_FOLDER_LEVEL_ACL_ONLY");
			case PT_OBJECTMANAGER_SQL_QUERYADMINFOLDERFOLDERLEVELACLONLY2:
				return CorePkgSQL.GetQuery("QUERY_ADMIN_FOLDER_FOLDER_LEVEL_ACL_ONLY2");
			case PT_OBJECTMANAGER_SQL_QUERYADMINFOLDERNONSECURE:
				return CorePkgSQL.GetQuery("QUERY_ADMIN_FOLDER_NONSECURE");
			case PT_OBJECTMANAGER_SQL_SELECTOBJECT:
				return CorePkgSQL.GetQuery("SELECT_OBJECT");
			case PT_OBJECTMANAGER_SQL_SELECTOBJECTPARTIALACL:
				return CorePkgSQL.GetQuery("SELECT_OBJECT_PARTIAL_ACL");
			case PT_OBJECTMANAGER_SQL_SELECTOBJECTFOLDERLEVELACLONLY:
				return CorePkgSQL.GetQuery("SELECT_OBJECT_FOLDER_LEVEL_ACL_ONLY");
			case PT_OBJECTMANAGER_SQL_OBJECTEXISTS:
				return CorePkgSQL.GetQuery("SELECT_OBJECT_EXISTS");
			case PT_OBJECTMANAGER_SQL_SELECTOBJECTACL:
				return CorePkgSQL.GetQuery("SELECT_OBJECT_ACL");
			case PT_OBJECTMANAGER_SQL_QUERYUSERACCESS:
				return CorePkgSQL.GetQuery("QUERY_USER_ACCESS");
			case PT_OBJECTMANAGER_SQL_QUERYUSERACCESSFOLDERLEVELACLONLY:
				return CorePkgSQL.GetQuery("QUERY_USER_ACCESS_FOLDER_LEVEL_ACL_ONLY");
			case PT_OBJECTMANAGER_SQL_DELETEGROUPACLENTRY:
				return CorePkgSQL.GetQuery("DELETE_GROUP_ACL_ENTRY");
			case PT_OBJECTMANAGER_SQL_DELETEALLACLENTRIES:
				return CorePkgSQL.GetQuery("DELETE_ALL_ACL_ENTRIES");
			case PT_OBJECTMANAGER_SQL_INSERTACLENTRY:
				return CorePkgSQL.GetQuery("INSERT_ACL_ENTRY");
			case PT_OBJECTMANAGER_SQL_INSERTOBJECT:
				return CorePkgSQL.GetQuery("INSERT_OBJECT");
			case PT_OBJECTMANAGER_SQL_DELOBJ:
				return CorePkgSQL.GetQuery("DELETE_OBJECT");
			case PT_OBJECTMANAGER_SQL_OBJECTPROPS:
				return CorePkgSQL.GetQuery("SELECT_OBJECT_PROPS");
			case PT_OBJECTMANAGER_SQL_INSERTPROPS:
				return CorePkgSQL.GetQuery("INSERT_OBJECT_PROPS");
			case PT_OBJECTMANAGER_SQL_DELPROPS:
				return CorePkgSQL.GetQuery("DELETE_OBJECT_PROPS");
			case PT_OBJECTMANAGER_SQL_OBJECTBLOB:
				return CorePkgSQL.GetQuery("SELECT_OBJECT_BLOB");
			case PT_OBJECTMANAGER_SQL_INSERTBLOB:
				return CorePkgSQL.GetQuery("INSERT_OBJECT_BLOB");
			case PT_OBJECTMANAGER_SQL_DELBLOB:
				return CorePkgSQL.GetQuery("DELETE_OBJECT_BLOB");
			case PT_OBJECTMANAGER_SQL_INSERTADMINFOLDER:
				return CorePkgSQL.GetQuery("INSERT_ADMIN_FOLDER");
			case PT_OBJECTMANAGER_SQL_INSERTSEARCHABLESTATUSROW:
				return CorePkgSQL.GetQuery("INSERT_SEARCHABLE_STATUS_ROW");
			case PT_OBJECTMANAGER_SQL_SELECTSUBQUERYORDERBY:
				return CorePkgSQL.GetQuery("SELECT_SUBQUERY_ORDERBY");
			case PT_OBJECTMANAGER_SQL_QUERYOBJECTNAME:
					return CorePkgSQL.GetQuery("QUERY_OBJECT_NAME");
			case PT_OBJECTMANAGER_SQL_SELECTADMINFOLDERID:
				return CorePkgSQL.GetQuery("SELECT_ADMIN_FOLDERID");
			case PT_OBJECTMANAGER_SQL_SELECTCHECKDESCENDANTLEVEL1FOLDER:
				return CorePkgSQL.GetQuery("SELECT_CHECK_DESCENDANT_LEVEL1_FOLDER");
			case PT_OBJECTMANAGER_SQL_UPDATEDELSEARCHABLESTATUSROW:
				return CorePkgSQL.GetQuery("UPDATE_DEL_SEARCHABLE_STATUS_ROW");
			case PT_OBJECTMANAGER_SQL_COUNTSELECT:
				return CorePkgSQL.GetQuery("COUNT_SELECT");
			case PT_OBJECTMANAGER_SQL_COUNTSELECTNONSECURE:
				return CorePkgSQL.GetQuery("COUNT_SELECT_NON_SECURE");
			case PT_OBJECTMANAGER_SQL_SELECTOBJECTNOSECURITYNOMIGRATION:
				return CorePkgSQL.GetQuery("SELECT_OBJECT_NO_SECURITY_NO_MIGRATION");
			default:
				throw ThrowExceptionStatic("Internal Error: bad object manager SQL id.", -2147467259);
		}
	}
	
	/**
	 * Only objects of class 514 with a negative parent folder ID count as MyPages.
	 */
	public static boolean IsMyPage(int lObjectID, int lClassID, int lParentFolderID)
	{
		// Only class 514 objects with a negative parent folder ID count as MyPages
		if( 514 != lClassID)
			return false;

		return 0 > lParentFolderID ? true : false;
	}

	/**
	 * Folder 2 and everything below it count as unclassified, as does object 2 of class 20 itself.
	 * Other folders cost one database lookup.
	 */
	public static boolean IsUnclassifiedObject(InternalSession spInternalSession, int lObjectID, int lClassID, int lParentFolderID)
	{
		boolean bIsUnclassified = false;

		// Quick checks for built-in folders, otherwise ask the database.
		if((20 == lClassID) &&
		   (2 == lObjectID))
			bIsUnclassified = true;
		else if (lParentFolderID == 2)
			bIsUnclassified = true;
		else{
			final IOKDBCursor spCursor = spInternalSession.CreateCursor(GetSQL(PT_OBJECTMANAGER_SQL_SELECTCHECKDESCENDANTLEVEL1FOLDER));
			spCursor.SetInt(0, 2);
			spCursor.SetInt(1, lParentFolderID);
			final IOKDBResultSet results = spCursor.Open(1);
			bIsUnclassified = !results.IsEmpty();
		}
		return bIsUnclassified;

	}
}
