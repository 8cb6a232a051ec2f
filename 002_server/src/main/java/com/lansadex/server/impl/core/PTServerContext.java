package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTCommunity;
import com.lansadex.server.IPTCrawler;
import com.lansadex.server.IPTDataSource;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTObjectLock;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTSiteMapFolder;
import com.lansadex.server.IPTUser;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.marshalers.PTException;

@SuppressWarnings("unused")
public class PTServerContext extends PTBasePersist implements
		IInternalManagedObjectServerContext {
	private InternalSession m_InternalSession;
	private PTBaseObjectManager m_PTBaseObjectManager;
	private PTObjectLock        m_vLockToken;
    private int                 m_nOwnerID;
    private int                 m_nLastModifiedByUserID;
    private int                 m_nObjectID;
    private int                 m_nCurrentUserAccessLevel;
    private PTAccessList               m_spACL;
    
    private boolean  m_bAutoUniqueNaming;  // If set to TRUE the Portal will
                                           // attempt to resolve name
                                           // conflicts on the store for
                                           // objects that implement the
                                           // IPTObject interface.<br>
                                           // If FALSE, then an AS_EXISTS
                                           // error will be thrown.<br>
    
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTServerContext.class);
    
	public PTServerContext(InternalSession internalSession,
			PTBaseObjectManager pOM,
			int nObjectID, int nCurrentUserAccessLevel,
			PTAccessList spACL,
			PTObjectLock vLockToken) {
		m_InternalSession = internalSession;
		m_PTBaseObjectManager = pOM;
		
		XPAssert.AssertArgumentNotNull("Cannot use a null internal session.", m_InternalSession);
		
		// Owner and last modifier both start as the session's current user.
		m_nOwnerID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
		m_nLastModifiedByUserID = m_nOwnerID;
		
		m_nObjectID = nObjectID;
		
		m_vLockToken = vLockToken;
		m_nCurrentUserAccessLevel = nCurrentUserAccessLevel;
		
		m_spACL = spACL;		
		m_bAutoUniqueNaming = true;
		
		// When everyone must have read access, the Everyone group (class 2, ID 51) is added with
		// access level 1 if it is absent. An existing entry that is not read-only is replaced by a
		// read-only one at the same level.
		if (null != m_spACL){
			if( true == m_PTBaseObjectManager.EveryoneMustHaveReadAccess()) {
				IPTAccessListEntry spACLEntry = spACL.Find(2, 51);
				if(null == spACLEntry) {
					//  Everyone does not exist in the ACL so add it.<br>
					m_spACL.Add(2, 51, 1, GlobalSysInfo.GetEveryoneGroupName(), -1, true);
				}else if(false == spACLEntry.GetReadOnly()) {
					// Re-add the Everyone entry as read-only, keeping its access level
					for (int i = 0; i < m_spACL.GetCount(); i++) {
						spACLEntry = m_spACL.GetItem(i);
						if (2 == spACLEntry.GetClassID() && 51 == spACLEntry.GetObjectID()) {  // 51 Everyone group<br>
							int nExistingAccessLevel = spACLEntry.GetAccessLevel();
							// The loop breaks right after Remove, so the shifted indexes are never
							// read.
							m_spACL.Remove(i);
							m_spACL.Add(2, 51, nExistingAccessLevel, GlobalSysInfo.GetEveryoneGroupName(), -1, true);
							break;
						}
					}
				}
			}
		}
	}
	
	@Override
	public void Serialize(IXPPropertyBag bag, boolean bStoring) {
		// Only the owner, object ID and last modifier are serialized. On load, a missing key keeps
		// the current value.
		if (bStoring) {
            PXINT_SAVE(bag, "OWNERID", m_nOwnerID);
            PXINT_SAVE(bag, "OBJECTID", m_nObjectID);
            PXINT_SAVE(bag, "LASTMODIFIEDBY", m_nLastModifiedByUserID);
		} else {
            m_nOwnerID = PXINT_LOAD(bag, "OWNERID", m_nOwnerID);
            m_nObjectID = PXINT_LOAD(bag, "OBJECTID", m_nObjectID);
            m_nLastModifiedByUserID = PXINT_LOAD(bag, "LASTMODIFIEDBY", m_nLastModifiedByUserID);
		}
	}
	
	public IPTSession GetSession() {
		try{
			return m_InternalSession.GetSession();
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.GetSession" });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	public int GetObjectID(){
		try{
			return m_nObjectID;
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.GetObjectID" });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Always throws. The object ID comes only from the constructor or from Serialize.
	 */
	public void SetObjectID(int iObjectID){
		try{
	
			ThrowException("PTServerContext.SetObjectID() is not supported by this implementation.",-2147024891);
			return;
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.SetObjectID",
		                    "iObjectID", new Integer(iObjectID) });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	public int GetOwnerID(){
		try{
			synchronized (GetSynchronizeLock()) {
				return m_nOwnerID;
			}
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.GetOwnerID" });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	@SuppressWarnings("unused")
	public void SetOwnerID(int idOwner){
		try{
			// Both checks apply: the caller must be the owner or hierarchically in group 1, and
			// must also have an access level of at least 7.
			synchronized (GetSynchronizeLock()) {

				// You can only change the owner of an object if you are the
				// current Owner
				// or you are a member of the Admin. Group hierarchically <br>
				if (m_nOwnerID != m_InternalSession.GetSessionInfo()
						.GetCurrentUserID()
						&& // If the user is not the owner check to see if they
							// are an admin
						true != PTUser.IsUserInGroupHierarchical(m_InternalSession,
								m_InternalSession.GetSessionInfo()
										.GetCurrentUserID(),
								1)) {
					//  User is not the owner and not a member of the admin
					// group so they cannot set the owner.<br>
					ThrowException("PTServerContext.SetOwnerID(): User is not the owner of this object and is not a member of the Administrators group.  Only adminstrators and the owner of the object may modify the owner of an object.",-2147024891);
				}	

				// The user must also have sufficient access level to set the
				// owner too.<br>
				if (m_nCurrentUserAccessLevel < 7)
					ThrowException("PTServerContext.SetOwnerID(): User does not have sufficient access to change owner ID.",-2147024891);				

				m_nOwnerID = idOwner;
				// The object has been updated and needs to be resaved.<br>
				SetDirty(true);
			}
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.SetOwnerID",
		                    "idOwner", new Integer(idOwner) });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	public IPTAccessList GetACL(){
		try{
		
			synchronized (GetSynchronizeLock()) {

				// The ACL is loaded lazily, once. If the manager returns null, the load is tried
				// again on the next call.
				if (null == m_spACL && m_PTBaseObjectManager != null) {
					m_spACL = m_PTBaseObjectManager.GetObjectACL(m_nObjectID);
				}		
				return m_spACL;
				}
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.GetACL" });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	public int GetAccessLevel(){
		try{
		
			synchronized (GetSynchronizeLock()) {
				return m_nCurrentUserAccessLevel;
				}
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.GetAccessLevel" });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	public void UnlockObject(){
		try{
		
			XPAssert.AssertArgumentNotNull("m_BaseObjectManager is null.  Cannot unlock the object", m_PTBaseObjectManager);
				
			synchronized (GetSynchronizeLock()) {

			//  If the user does not have change access control rights to the object deny the unlock.<br>
			if (m_nCurrentUserAccessLevel < 7)
				ThrowException("PTServerContext.UnlockObject(): User does not have sufficient access to unlock object.",-2147024891);

			//  Cannot unlock a newly created object.<br>
			if (2 == GetLockState())
				ThrowException("PTServerContext.UnlockObject(): Invalid action for newly created object.",-2147205112);

			//  For an object to be unlocked it must be in the locked state.<br>
			if (1 != GetLockState())
				ThrowException("PTServerContext.UnlockObject(): Object is not locked.",-2147205112);

			m_PTBaseObjectManager.UnlockObject(m_vLockToken);
			// Clearing the token makes GetLockState report 0.
			m_vLockToken = null;
			}
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.UnlockObject" });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	public boolean LockObject(){
		try{
		
			XPAssert.AssertArgumentNotNull("m_BaseObjectManager is null.  Cannot lock the object", m_PTBaseObjectManager);
				
			synchronized (GetSynchronizeLock()) {
			// If the user does not have change access control rights to the
			// object deny the lock.<br>
			if (m_nCurrentUserAccessLevel < 7)
				ThrowException("PTServerContext.LockObject(): User does not have sufficient access to lock object.",-2147024891);
			   
			// If the object aggregating this class is already locked don't bother
			if (1 == GetLockState())
				ThrowException("PTServerContext.LockObject(): Object already locked.",-2147205113);
			// Cannot lock a newly created object until it has been saved the
			// first time.<br>
			else if (0 != GetLockState())
				ThrowException("PTServerContext.LockObject(): Cannot lock newly created object until it has first been saved.",-2147024891);	

			// Locking is allowed only from state 0. A null token from the manager returns false
			// and leaves the state at 0.
			m_vLockToken = m_PTBaseObjectManager.LockObject(m_nObjectID,
					false,
					true);
			return (null != m_vLockToken);
			}
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.LockObject" });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	public int GetLockState(){
		try{
		
			synchronized (GetSynchronizeLock()) {
			//  If the token is null then the object has not been locked.<br>
			if (null == m_vLockToken)
				return 0;
			else
				return m_vLockToken.GetState();
			}
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.GetLockState" });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	public int GetSettings(int iSetting){
		return GetServerContextSettings(iSetting);
	}

	// Gets an attribute of the server context.<br>
	public int GetServerContextSettings(int iSetting){
		try{
		
			synchronized (GetSynchronizeLock()) {
			// Setting 3 reports 0 when no ACL is loaded. Any other setting throws.
			switch (iSetting){
				case 1: // auto unique naming
					return (m_bAutoUniqueNaming ? 1 : 0);
				case 3: // ACL dirty state
					return null != m_spACL ? (m_spACL.GetDirty() ? 1 : 0)
							: 0;
				default:
					throw ThrowException("Unsupported server context setting.",-2147467259);
				}
			}
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.GetServerContextSettings",
		                    "iSetting", new Integer(iSetting) });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	public void SetSettings(int iSetting, int iValue){
		SetServerContextSettings(iSetting,iValue);
	}

	public void SetServerContextSettings(int iSetting, int iValue){
		try{

			synchronized (GetSynchronizeLock()) {
				// Access level 7 is required even for a naming flag. Only setting 1 can be
				// written.
				if (m_nCurrentUserAccessLevel < 7)
					throw ThrowException("User does not have sufficient access to change settings object.",-2147024891);

				switch (iSetting) {						
					case 1: // auto unique naming
						m_bAutoUniqueNaming = 0 != iValue;
					break;
					default:
						ThrowException("Unsupported server context setting.",-2147467259);
					}
				}
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.SetServerContextSettings",
		                    "iSetting", new Integer(iSetting),
		                    "iValue", new Integer(iValue) });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	public int GetLastModifiedBy(){
		try{

			synchronized (GetSynchronizeLock()) {
				return m_nLastModifiedByUserID;
			}
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.GetLastModifiedBy" });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	@SuppressWarnings("unused")
	public void SetLastModifiedBy(int iUser){
		try{
		
			// Never allow the caller to set the LastModifiedBy property.
			// It is updated automatically when the object is stored.
			ThrowException("PTServerContext.SetLastModifiedBy() not implemented for this object.",-2147467263);
			return;
		} catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.SetLastModifiedBy",
		                    "iUser", new Integer(iUser) });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Always throws. Objects are stored only through Store(PTBaseObject).
	 */
	public void Store(){
		try{
		
			// Callers must use Store() passing in the aggregating object
			throw ThrowException("PTServerContext.Store(): Call Store() on the object this should be aggrageted with",-2147467263);
		}catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.Store" });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}
	
	public void Store(PTBaseObject baseObject){
		try{
		
			OpenCode.Assert(null != m_PTBaseObjectManager);
		
			synchronized (GetSynchronizeLock()) {
			//  If the user does not have change access control rights to the object deny the store.<br>
			if (m_nCurrentUserAccessLevel < 7)
				ThrowException("PTServerContext.Store(): User does not have sufficient access to store object.",-2147024891);

			// States 1 (locked) and 2 (new) may be stored. State 0 is rejected.
			int nLockState = GetLockState();

			//  Check to make sure we had a pt lock id at one time <br>
			if (0 == nLockState)
				ThrowException("PTServerContext.Store(): Object not in locked state. Store not allowed.",-2147205112);
			
			boolean bIsDocTypeMapDirty = false;
			boolean bIsACLPersistDirty = false;
			boolean bIsIPTObject = true;

			if ( null == baseObject || 0 == m_PTBaseObjectManager.GetManagedClassID() )
				bIsIPTObject = false;

			// The ACL is dirty if the object is new or the ACL has been changed <br>
			boolean bACLDirty = (null != m_spACL && (2 == nLockState || m_spACL.GetDirty()));
			boolean bNeedsIndexing = false;

			IPTPersist spPersist = (IPTPersist) baseObject;

			// The object is saved when it, or its ACL, is dirty, or when it is new. It is flagged
			// dirty even if only the ACL changed, and the last modifier is set to the current user
			// before saving.
			if(spPersist.GetDirty() || 2 == nLockState || bACLDirty)
			{
				bNeedsIndexing = true;
				spPersist.SetDirty(true);
				m_nLastModifiedByUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
				
				String strOriginalName = "";
				String strOriginalLogin = "";

				// Only retry if auto unique naming is on, and the stored object is a managed object <br>
				// Determine our maximum # of retries <br>
				int nMaxTries = (true == m_bAutoUniqueNaming) ? 20 : 1;
				if( false == bIsIPTObject )
					nMaxTries = 1;
				
				// Attempt 0 stores the name as saved. When auto unique naming is on and the object
				// is managed, up to 19 more attempts follow, each asking OnRenameRetry for a new
				// name. With naming off, or for a non-managed object, a single attempt is made.
				for(int nTries = 0; nTries < nMaxTries; nTries++){						
					String strName = "";
					String strLogin = "";
					
					// The bag is rebuilt from Save on every attempt, so a retry starts from the
					// object's current state and not from the previous attempt's renamed bag.
					IXPPropertyBag spBag = PortalObjectsFactory.CreatePropertyBag();
					spPersist.Save(spBag);

					// See if we need to increment the names <br>
					if( nTries > 0 && bIsIPTObject ){
						// The original name and login are captured once, on the first retry, so
						// every later retry derives its name from them rather than from the
						// previous attempt's name.
						if( nTries == 1 ){
							strOriginalName = baseObject.GetName();
							strOriginalLogin = spBag.ReadAsString("LOGINNAME");
						}

						strName = m_PTBaseObjectManager.OnRenameRetry(strOriginalName, strOriginalLogin, nTries, baseObject, spBag);
						strLogin = spBag.ReadAsString("LOGINNAME");
					}					

					try{
						// A new object (lock state 2) is stored and then given a fresh lock token,
						// so it stays locked until UnlockObject is called.
						if( 2 == nLockState ){
							m_PTBaseObjectManager.StoreObject(m_nObjectID, spBag, true);
				
							// Lock the local object until unlock has been called <br>
							m_vLockToken = m_PTBaseObjectManager.LockObject(m_nObjectID,
									true,
									false);
						}else{
							IPTObjectLock spLock = m_vLockToken;
							OpenCode.Assert( null != spLock );
							// If the lock has lapsed, the token is unlocked and its state set to
							// 0. From then on GetLockState reports 0, and Store is refused until
							// the object is locked again.
							if( false == spLock.CheckLock() ){
								//  The lock has expired or been removed so unlock the object and return an error to the user.<br>
								m_vLockToken.UnlockObject();
								m_vLockToken.SetState(0);
								ThrowException("PTServerContext.Store(): Lock has expired or been removed by a system administrator.",-2147205112);
							}

							m_PTBaseObjectManager.StoreObject(m_nObjectID, spBag, false);
						}
				
						// If we had to rename the object then set the new name
						// on the object
						if( nTries > 0 ){
							OpenCode.Assert( true == bIsIPTObject );
							baseObject.SetName(strName);
							if( 1 == baseObject.GetClassID() ){
								IPTUser spUserThis = (IPTUser) baseObject;
								spUserThis.SetLoginName(strLogin);
							}
						}
				
						if( bIsIPTObject ) {
							IPTObject spObjThis = ((IPTObject) baseObject);
							// Crawler dirty flags are captured right after the store and used by
							// the audit that follows the loop.
							if( 38 == spObjThis.GetClassID() ) {
									IPTCrawler spCrawlerThis = (IPTCrawler)spObjThis;
									OpenCode.Assert( null != spCrawlerThis );
									IPTPersist spPersistDocTypeMap = (IPTPersist)spCrawlerThis.GetDocumentTypeMap();
									OpenCode.Assert( null != spPersistDocTypeMap );									
									IPTPersist spACLPersist = (IPTPersist)spCrawlerThis.GetCardACL();
									OpenCode.Assert( null != spACLPersist );
									
									bIsDocTypeMapDirty = spPersistDocTypeMap.GetDirty();
									bIsACLPersistDirty = spACLPersist.GetDirty();
							}		
							
							// Keep the admin folder in sync with the stored object
							if( 512 == spObjThis.GetClassID() ) {
								// The admin folder ID is read back from the saved bag, falling
								// back to the object's current value when the key is absent.
								int lAdminFolderID = PXINT_LOAD(spBag, "FOLDERID", spObjThis.GetAdminFolderID());
								spObjThis.SetAdminFolderID(lAdminFolderID);
								
							    if (spObjThis.GetIsLocalized()){
							        IPTAdminCatalog spCat = m_InternalSession.GetSession().GetAdminCatalog();
							        IPTAdminFolder spAdminFolder = spCat.OpenAdminFolder(lAdminFolderID, true);

							        spAdminFolder.SetPrimaryLang(spObjThis.GetPrimaryLang());
							        spAdminFolder.SetIsLocalized(true);
							        spAdminFolder.SetLocalizedNames(spObjThis.GetLocalizedNames());
							        spAdminFolder.SetLocalizedDescriptions(spObjThis.GetLocalizedDescriptions());

							        IPTServerContext spSCFolder = (IPTServerContext) spAdminFolder;
									
									// The admin folder is unlocked in finally, so its lock is
									// released even if its store throws.
									try{
										spSCFolder.Store();
									}finally {
										spSCFolder.UnlockObject();
									}
							    }
							}		
						}
				
						// Reset the dirty bit <br>
						spPersist.SetDirty(false);		
						// Setting the counter to its limit ends the loop after the first
						// successful store.
						nTries=nMaxTries;// Stop retrying <br>
					}catch (PTException e) {
						// If we get an error that this object is in conflict and we are autorenaming objects then try again with the next name <br>
						if ((-2147205108 == e.GetErrorCode()) &&  (nTries+1 < nMaxTries) ){
							// retry <br>
						} else {
							// Store caught an exception so rethrow it <br>
							throw e; 
						}
					}
				}
				
				// Audit class-specific changes of a managed object <br>
				if ( bIsIPTObject )
				{
					IPTObject spObjThis = (IPTObject)baseObject;
					IPTServerContext spSCThis = (IPTServerContext) baseObject;
					switch(spObjThis.GetClassID()){
						case 35:
						{	
							IPTDataSource spDSThis = (IPTDataSource)spObjThis;
							int lThisID = spSCThis.GetObjectID();
							if((null != m_InternalSession) && (0 != lThisID))
							{
								String strDescription = spDSThis.GetDescription();
								String strMsg = Global.ReplaceTokens("Datasource Init: New description = \'{0}\'", strDescription);
								m_InternalSession.AuditMsg(35, lThisID, spDSThis.GetName(), 1, strMsg);
							}
						}	
						break;
						case 38:
						{	
							IPTCrawler spCrawlerThis = (IPTCrawler) spObjThis;
							if((bIsDocTypeMapDirty) && (null != spCrawlerThis) && (null != m_InternalSession) ){
								int lThisID = spSCThis.GetObjectID();
								m_InternalSession.AuditMsg(38, lThisID, spCrawlerThis.GetName(), 1, "Document Type Map has been changed.");
							}
							if( (bIsACLPersistDirty) && (null != spCrawlerThis) && (null != m_InternalSession) ) {
								int lThisID = spSCThis.GetObjectID();
								m_InternalSession.AuditMsg(38, lThisID, spCrawlerThis.GetName(), 1, "Imported card ACL has been changed.");
							}    
							int lThisID = spSCThis.GetObjectID();
							String strDescription = spCrawlerThis.GetDescription();
							if((null != m_InternalSession) && (0 != lThisID) && strDescription != null && strDescription.compareToIgnoreCase("A new crawler.") != 0) {
								String strMsg = Global.ReplaceTokens("Start Location Edit: New desciption = \'{0}\'", strDescription);
								m_InternalSession.AuditMsg(38, lThisID, spCrawlerThis.GetName(), 1, strMsg);
							}	
							break;
						}
						default:
							// No action required
							break;
					}
				}
				
				// Non-managed objects are audited with class 0 and a name built from the object
				// ID.
				String strName_2;
				int lClassID;
				if( bIsIPTObject ){
					lClassID = baseObject.GetClassID();
					strName_2 = baseObject.GetName();
				}else{
					lClassID = 0;
					strName_2 = "Global Object with Object ID: " + m_nObjectID;
				}

				m_InternalSession.AuditMsg(lClassID, m_nObjectID, strName_2, 1,
						Global.ReplaceTokens("'{0}' is being stored.", strName_2));
			}
		
			//  First we need to see if the access list was dirty so we can do the audit.<br>
			spPersist = (PTAccessList) m_spACL;
			
			// Check to see if the security information is dirty
			if( bACLDirty ){
				bNeedsIndexing = true;

				// For a community (class 512), the admin folder's ACL and the site map root's ACL
				// are each cleared and replaced with this object's ACL before that ACL is stored.
				if( bIsIPTObject && 512 == baseObject.GetClassID() ){
					int nFolderID = baseObject.GetAdminFolderID();
					IPTAdminCatalog spCat = m_InternalSession.GetSession().GetAdminCatalog();
					IPTAdminFolder spFolder = spCat.OpenAdminFolder(nFolderID,true);
					IPTServerContext spSC = (IPTServerContext) spFolder;
				
					try{
						IPTAccessList spACL = spSC.GetACL();		
						spACL.ClearCompletely();
						spACL.Merge(m_spACL);
												
						// Just save the ACL back <br>
						spSC.Store();
					}finally {
						spSC.UnlockObject();
					}
					

					// The object is a community, so the access list of the root
					// site map folder is updated as well.
					IPTCommunity spComm = (IPTCommunity) baseObject;
					IPTSiteMapFolder spSMFolder = spComm.GetSiteMapRoot();
					IPTServerContext spSMSC = (IPTServerContext) spSMFolder;
					IPTAccessList spSMACL = spSMSC.GetACL();
					spSMACL.ClearCompletely();			
					spSMACL.Merge( m_spACL );
					// The site map root is locked explicitly before its store. The finally block
					// that unlocks it covers only the store, not the lock call.
					spSMSC.LockObject();
					try{
						spSMSC.Store();
					}finally {						
						spSMSC.UnlockObject();
					}

				}

				// Clearing the ACL dirty flag after storing makes setting 3 report 0 until the ACL
				// changes again.
				m_PTBaseObjectManager.StoreObjectACL(m_nObjectID,m_spACL);
				spPersist.SetDirty(false);			
				
				// Now audit the change
				if( bIsIPTObject ){
					IPTObject spAggObj = (IPTObject) baseObject;
					PTAccessList.AuditACL(m_InternalSession, m_spACL, spAggObj.GetClassID(), m_nObjectID, spAggObj.GetName());
				}
	        }			
						
			// Indexing runs when the object or its ACL was stored. Classes 17 and 18,
			// non-searchable classes, unclassified objects and My Page objects are skipped.
			if (bNeedsIndexing) {
				if (bIsIPTObject)
					// mark this object as dirty/new in the search index <br>					
                     {
                         int nClassID = baseObject.GetClassID();
                         int nAdminFolderID = baseObject.GetAdminFolderID();
						
                         // Don't index objects that aren't searchable 
                         if (PTBaseObjectManager.IsSearchableClassID(nClassID) && 18 != nClassID && 17 != nClassID && true != PTBaseObjectManager.IsUnclassifiedObject(m_InternalSession, m_nObjectID, nClassID,nAdminFolderID) && true != PTBaseObjectManager.IsMyPage(m_nObjectID,nClassID,nAdminFolderID)) {
                             // Index the object directly, then record the
                             // outcome in the search status with a direct
                             // DB call.
                             int nStatus = 1;

                             // The status stays 1 unless config parameter 73 is nonzero and the
                             // index commit completes. Errors are logged and swallowed, so a
                             // failed index never fails Store.
                             try {
								Object bUseSearch = m_InternalSession.GetServerConfigParameter(73);
                            	 if (0 != XPConvert.ToInteger(bUseSearch)) {
									logger.Info("PTServerContext.Store(): Attempting to add objectID {0}, classid {1}, to search index.", m_nObjectID, nClassID);
									IPTIndexer ptIndexer = m_InternalSession.GetSession().GetSearchFactory().createIndexer();
									ptIndexer.IndexAdminObject(nClassID, m_nObjectID);
									ptIndexer.CommitAll();
									nStatus = 0; // indexing succeeded, clear the search status flag
								}
                             } catch (PTException e) {
                                 logger.Error("*** PTServerContext.Store(): PTException during object indexing: {" + e.GetMessage() + "} (" + e.GetErrorCode() + ")");
                                 nStatus = 1;
							} catch(Throwable e) {
                                 logger.Error("*** PTServerContext.Store(): Unknown error during object indexing");
                                 nStatus = 1;
							}
						
							// The search status row is written in every case, including when
							// search is disabled.
							String strQuery = CorePkgSQL.GetQuery("UPDATE_SEARCH_STATUS");
							IOKDBCommand dbCommand = m_InternalSession.CreateCommand(strQuery);
				
							// search status
							dbCommand.SetInt(0, nStatus);
							
							// class ID
							dbCommand.SetInt(1, nClassID);
				
							// object ID
							dbCommand.SetInt(2, m_nObjectID);
				
							dbCommand.Execute();
						}									
					}												
				}
			}
			
			return;
		}catch (Exception exc) {
		    String message = Global.DescribeFuncForError(exc,
		            new Object[] { "PTServerContext.Store",
		                    "baseObject", baseObject });
		    logger.Warn(exc,message);
		    throw XPException.GetInstance(message, exc);
		}
	}
}
