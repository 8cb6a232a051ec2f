/*
 * Implements a portal community as a page container that holds owner, template, header, footer and
 * site-map settings, persists them through Serialize and carries them between systems through
 * Export and Import. Instance methods take the object's synchronize lock, check the caller's
 * access level through manager classes, run named SQL from CommPkgSQL and then refresh
 * CommunityInfoCache so cached community info gets a new last-modified time. Static helpers do
 * membership, template-page, housekeeping, migration and upgrade work for callers that pass an
 * InternalSession, sometimes inside a transaction the caller supplies. Most public instance
 * methods log any failure and rethrow it as an XPException built by DescribeFuncForError from the
 * method name and arguments.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTCommunity;
import com.lansadex.server.IPTCommunityInfo;
import com.lansadex.server.IPTCommunityManager;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTMyPortal;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTPage;
import com.lansadex.server.IPTPageTemplate;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSiteMapFolder;
import com.lansadex.server.PT_PREF_TYPES;
import com.lansadex.server.impl.admin.PTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.jobs.PTSearchMaintenance;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.users.PTUserGroupManager;
import com.lansadex.server.marshalers.PTException;

/*****************************************************************************
 * 
 * PTCommunity -- implementation of IPTCommunity
 */

public class PTCommunity extends PTBasePageContainer implements IPTCommunity
{
	/*--------------------------------------------------------------------------
	 * Member Variables
	 */
	private String m_strOwnerInfo;	 // Owner information, empty by default
	/**
	 * Starts at 4, both in the constructor and when a loaded bag has no MANDATORYTABORDER key;
	 * SetMandatoryTabOrder stores any value without a range check.
	 */
	private int m_nMandatoryTabOrder;
    /**
     * Zero means no template. SetCommunityTemplateID skips the select-access check when zero is
     * passed, and Export writes this ID as a migration reference even when it is zero.
     */
    private int  m_nCommunityTemplateID;	                /**<	The Community Template this Community is based on */
	/**
	 * Flag kept as 0 or 1. It becomes 1 when a positive template ID is replaced, in
	 * SetCommunityTemplateID or in Import, and this class never sets it back to 0.
	 */
	private int m_nCommTempIDChanged;
	/**
	 * While true, negative header and footer IDs are stored as given; switching it to false
	 * through SetInheritCommunityTemplate turns them into plain IDs or zero.
	 */
	private boolean m_bInheritCommunityTemplate;
	
	private boolean				m_bDeletingFolder;	/**<	Community folder is in the process 
	                                                        of being deleted. */
	private int                 m_nSiteMapRootID;	            /**<	The ID of the root site map folder. */
	/**
	 * Filled on first use by GetSiteMapRoot and returned from then on; Serialize does not write
	 * it, only m_nSiteMapRootID.
	 */
	private IPTSiteMapFolder	m_spSiteMapRoot;	            /**<	Cached reference to the site map root 
													    folder. */

	private int  m_nFooterID;				/**< ID of selected footer gadget */

	/**
	 * Positive values are gadget IDs that must pass a select-access check. Negative values are
	 * kept only while the template is inherited; otherwise -1 becomes 0 and any other negative
	 * value becomes its absolute value. The footer field follows the same encoding.
	 */
	private int  m_nHeaderID;				/**< ID of selected header gadget */

	private boolean m_bSiteMapDisabled;		/**< Is our site map disabled? */
	
	/**
	 * Set to 1 by Import when the object is in lock state 2; Serialize writes it under
	 * NEWLYCREATEDBYMIGRATION.
	 */
	private int m_lNewlyCreatedByMigration;
	
	//logging
	private static final OpenLogger logger = OpenLogService.GetLogger(
	            PortalLogComponents.Community, PTCommunity.class);
	
	/*--------------------------------------------------------------------------
	 *	Constructor
	 */
	
	public PTCommunity(IInternalManagedObjectServerContext serverContext, InternalSession session)
	{
	    // These defaults match the fallbacks Serialize uses when loading, except the inherit flag,
	    // which starts true here but loads as false when INHERITCOMMTEMP is absent from the bag.
	    super(serverContext, session);
	    SetName("New Community");
		
	    SetDescription("");
	    // Marked dirty at once, so a new community counts as changed before any setter runs.
	    SetDirty(true);
	    m_strOwnerInfo = "";
	    m_nMandatoryTabOrder = 4;
	    m_nCommunityTemplateID = 0;
	    m_nCommTempIDChanged = 0;
	    m_bInheritCommunityTemplate = true;
	    m_bDeletingFolder = false;
	    m_nSiteMapRootID = 0;
	    m_nFooterID = 0;
	    m_nHeaderID = 0;
	    m_bSiteMapDisabled = false;
	    m_lNewlyCreatedByMigration = 0;
	}

	
	/*****************************************************************************
	 *	@brief	Serialize the object
	 */
	
	@Override
	public void Serialize(IXPPropertyBag spBag, boolean bStoring)
	{
		// The base class handles its own properties first in both directions; the keys below cover
		// only this class's fields.
		super.Serialize(spBag, bStoring);
		
		if ( bStoring )
		{
			PXSTRING_SAVE(spBag, "OWNERINFO", m_strOwnerInfo);
			PXINT_SAVE(spBag, "MANDATORYTABORDER", m_nMandatoryTabOrder);
			PXINT_SAVE(spBag, "COMMTEMPID", m_nCommunityTemplateID);
			PXINT_SAVE(spBag, "COMMTEMPCHANGED", m_nCommTempIDChanged);
			// Booleans are written as 1 or 0 and read back with a non-zero test, so any non-zero
			// stored value loads as true.
			PXINT_SAVE(spBag, "INHERITCOMMTEMP", (m_bInheritCommunityTemplate? 1 : 0));
			PXINT_SAVE(spBag, "DELETINGFOLDER", (m_bDeletingFolder? 1 : 0));
			PXINT_SAVE(spBag, "SITEMAPROOTID", m_nSiteMapRootID);
			PXINT_SAVE(spBag, "FOOTERID", m_nFooterID);
			PXINT_SAVE(spBag, "HEADERID", m_nHeaderID);
			PXINT_SAVE(spBag, "SITEMAPDISABLED", (m_bSiteMapDisabled? 1 : 0));
			PXINT_SAVE(spBag, "NEWLYCREATEDBYMIGRATION", m_lNewlyCreatedByMigration);
		}
		else
		{
			// Each load supplies a default for a missing key: empty owner info, tab order 4, and
			// zero or false for everything else.
			this.m_strOwnerInfo = PXSTRING_LOAD(spBag, "OWNERINFO", "");
			this.m_nMandatoryTabOrder = PXINT_LOAD(spBag, "MANDATORYTABORDER", 4);
			this.m_nCommunityTemplateID = PXINT_LOAD(spBag, "COMMTEMPID", 0);
			this.m_nCommTempIDChanged = PXINT_LOAD(spBag, "COMMTEMPCHANGED", 0);
			this.m_bInheritCommunityTemplate = (PXINT_LOAD(spBag, "INHERITCOMMTEMP", 0) != 0);
			this.m_bDeletingFolder = (PXINT_LOAD(spBag, "DELETINGFOLDER", 0) != 0);
			this.m_nSiteMapRootID = PXINT_LOAD(spBag, "SITEMAPROOTID", 0);
			this.m_nFooterID = PXINT_LOAD(spBag, "FOOTERID", 0);
			this.m_nHeaderID = PXINT_LOAD(spBag, "HEADERID", 0);
			this.m_bSiteMapDisabled = (PXINT_LOAD(spBag, "SITEMAPDISABLED", 0) != 0);
		}		
	}
	
	
	/*****************************************************************************
	 *	@brief	Get the maximum number of pages we're allowed in a community
	 *	
	 *  @return     The maximum number of pages we're allowed in a community
	 *  
	 *  @post		the return value will never change
	 */
	
	@Override
	protected int GetMaxPages(){
		// Fixed limit read by the shared page-container code, so a community holds at most 25
		// pages.
		return 25;
	}
	
	/*****************************************************************************
	 *	@brief	Get the ID of the page folder (so that code that's shared with 
	 *			PTBasePageContainer can get at it) 
	 *	
	 *  @return     The page folder ID
	 */
	
	@Override
	protected int GetPageFolderID(){
	    // Community pages live in the community's own admin folder, so that folder doubles as the
	    // page folder for the shared container code.
	    return this.GetAdminFolderID();
	}
	
	/*****************************************************************************
	 *	@brief	Get all the pages in this Community for the current user
	 *	
	 *  @return		The result set of the query
	 */
	
	@Override
	protected IOKDBResultSet QueryAllPages(){
        IOKDBResultSet rs = null;
        int nQueryParameterIndex = 0;
     
        // The cursor is created outside the lock; only binding and opening run under it.
        // Parameters bind in order: page folder ID, then current user ID.
        IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("COMMUNITYSQL_QUERY_ALL_PAGES"));
        
        synchronized (GetSynchronizeLock()) {
            // Bind parameters
            cursor.SetInt(nQueryParameterIndex++, this.GetPageFolderID());
            cursor.SetInt(nQueryParameterIndex++, this.GetSession().GetSessionInfo().GetCurrentUserID());
            
            // Opened with -1 as the row argument, where lookups that want one row in this class
            // pass 1, so the caller gets the full set of pages.
            rs = cursor.Open(-1);
        }
            
        
        return rs;
    }
	
	
	/*****************************************************************************
	 *	@brief	Get a single page of this Community for the current user
	 *	
	 *  @param		nPageID - The id of the page you want to query
	 *  @return		The result set of the query
	 */
	
	@Override
	protected IOKDBResultSet QuerySinglePage(int nPageID){
        IOKDBResultSet rs = null;
        int nQueryParameterIndex = 0;
         
        // Parameters bind as page ID, page folder ID, then current user ID, matching the
        // placeholder order of COMMUNITYSQL_QUERY_SINGLE_PAGE.
        IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("COMMUNITYSQL_QUERY_SINGLE_PAGE"));
        
        synchronized (GetSynchronizeLock()) {
            // Bind parameters
            cursor.SetInt(nQueryParameterIndex++, nPageID);
            cursor.SetInt(nQueryParameterIndex++, this.GetPageFolderID());
            cursor.SetInt(nQueryParameterIndex++, this.GetSession().GetSessionInfo().GetCurrentUserID());
            
            // At most one row is fetched; an empty result means the page is not in this folder for
            // this user, as far as the query reports it.
            rs = cursor.Open(1);
        }
        
        
        return rs;
    }
	
	
	   

    /**
     * Verify that the current user has edit access to the community.
     * 
     * @return true if the access level is 7 or greater, else false
     */
    @Override
    protected boolean HasEditAccess() {	         
         // A new manager is built for every check; the level it reports for this community must be
         // 7 or more for edit access.
         PTCommunityManager pobjmgr = new PTCommunityManager(this.GetInternalSession());
         int lAccess = pobjmgr.CheckUserAccessToSingleObject(GetInternalSession(), this.GetObjectID());
         return (lAccess >= 7) ? true : false;
    }
    


    /**
     * Verify that the current user has select access to the page.
     * 
     * @return true if the access level is 3 or greater, else false
     */
    @Override
    protected boolean HasSelectAccessToPage(int nPageID) {
    	// Checks the page itself rather than the community; level 3 or above counts as select
    	// access.
    	PTPageManager pobjmgr = new PTPageManager(this.GetInternalSession());
    	
        int lAccess = pobjmgr.CheckUserAccessToSingleObject(GetInternalSession(), nPageID);
        if (3 <= lAccess) {
        	return true;
        }
        else {
        	return false;
        }
    }

    @Override
    protected PTException ThrowNoACLToPageException(int nPageID) {
        // Page ID 0 stands for the whole container and gets code 0x8004550A; any other ID gets
        // 0x80045509 with the page named. Both branches throw, so nothing is ever returned.
        if (0 == nPageID) {
            throw this.ThrowException("*** ERROR *** The User does not have access to any of the Pages in the Container, or there are no Pages in this Container.", 0x8004550A);
        }
        else {
            throw this.ThrowException("*** ERROR *** The User does not have access to the Page with the ID " + nPageID + ", or this Page is not in this Container.", 0x80045509);
        }
    }
    
    @Override
    protected void UpdatePageContainerCache(IOKDBTransaction vTransContext){
        // The caller's transaction is passed on, so the last-modified update commits or rolls back
        // together with the page change that caused it.
        CommunityInfoCache.CACHE_INSTANCE.UpdateLastModified(this.GetObjectID(), GetInternalSession(), vTransContext);
    }

    
    
    /*--------------------------------------------------------------------------
	 *	Abstract Method Implementations
	 */
    
    
	/*****************************************************************************
	 *	@brief	Get the class ID of a community
	 */
	
	@Override
	public int GetClassID()
	{
		// 512 is also the value this class passes to audit messages, localization and
		// UpdateCommunityCache to mean a community.
		return 512;
	}
	
	
	/*****************************************************************************
	 *	@brief	Add a group as a mandatory member of a Community
	 */
	
	public void AddMandatoryGroupMember(int nGroupID, int nMemberType)
	{
	    // Checks run in order: group ID sign, membership type, the caller's level 7 on this
	    // community, then level 7 on the group. Only after all pass is the row written, the join
	    // audited and the cache refreshed. Negative IDs, which InternalJoinCommunity treats as
	    // users, are refused here; ID 0 passes and skips the audit.
	    try {
		synchronized(GetSynchronizeLock())
		{
			// Check it
			if ( nGroupID < 0 )
			{
				logger.Info("PTCommunity::AddMandatoryGroupMember: Invalid group ID {0}.", nGroupID);
				ThrowException("Invalid group ID.", 0x80070057);
			}
			
			// Groups may be added only with type 2 or 3; InternalJoinCommunity enforces the same
			// rule again for non-negative IDs.
			if ( ( 2 != nMemberType ) && 
				 ( 3 != nMemberType ) )
			{
				ThrowException("Invalid Membership Type: groups must be added to community membership " +
						"lists as either 'Mandatory' or 'Mandatory With Tab' member type.", 0x80070057);
			}
			
			// Do we have access to the community and the group?
			IPTServerContext spServerContext = this;
			// The community's own server context reports the caller's access level on this
			// community.
			int lAccess = spServerContext.GetAccessLevel();
			if ( lAccess < 7 )
			{
				ThrowException("You do not have permission to add mandatory members to this community.", 0x80044022);
			}
			
			PTUserGroupManager pobjmgr = new PTUserGroupManager(this.GetInternalSession());
			lAccess = pobjmgr.CheckUserAccessToSingleObject(GetInternalSession(), nGroupID);
			if ( lAccess < 7 )
			{
				ThrowException("You do not have permission to add this group as a mandatory member.", 0x80044022);
			}
			
			int lObjectID = GetObjectID();
			// Writes the membership row outside any transaction and clears the session's cached
			// community memberships.
			InternalJoinCommunity(nGroupID, lObjectID, nMemberType, GetInternalSession());
			
			if (nGroupID > 0)
			{
				// 	If auditing is enabled, fill out audit MSG values
				InternalSession spIS = GetInternalSession();
				// Bit 0x1 of server configuration parameter 16 turns auditing on; a value of 3
				// audits, a value of 2 does not.
				if ((XPConvert.ToInteger(spIS.GetServerConfigParameter(16)) & 0x1) != 0)
				{
					//	Get group name for the audit trail.
					IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("GET_GROUP_NAME"));
					spCursor.SetInt(0, nGroupID);
					IOKDBResultSet results = spCursor.Open(1);
					
					// When the group name cannot be found, no audit message is written, but the
					// membership added above stays.
					IOKDBRow spRow = results.GetRow(0);
					if (spRow != null)
					{

						String vValue = spRow.GetString("Name");
						String groupName = vValue;
						spIS.AuditMsg(512, lObjectID, GetName(), 1,
								"Group '" + groupName + "' is being added to community '" + GetName() + "'");
					}
				}
			}
			
			// Passing null runs the cache update on its own, after the membership row was already
			// written.
			CommunityInfoCache.CACHE_INSTANCE.UpdateLastModified(lObjectID, this.GetInternalSession(), null);
			
			logger.Info("PTCommunity::AddMandatoryGroupMember: added group {0} to community {1}.",
					nGroupID, lObjectID);
		}
		return;
	    }
	    catch (Exception exc) {
	        // Every failure, including the validation errors above, is logged and rethrown wrapped
	        // with the method name and both arguments.
	        String strDescription = Global.DescribeFuncForError(exc,
	                new Object[]{"PTCommunity.AddMandatoryGroupMember", "nGroupID", new Integer(nGroupID),
	                "nMemberType", new Integer(nMemberType)});
	        logger.Warn(exc, strDescription);
	        throw XPException.GetInstance(strDescription, exc);
	    }
	}

	public int GetCommunityTemplateID()
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
		// Like every getter in this class, the field is read under the object lock, so it is not
		// read while a setter holding the same lock is midway through a change.
		return m_nCommunityTemplateID;
        }
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunity.GetCommunityTemplateID"});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	public int GetFooterID()
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
		return m_nFooterID;
        }
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunity.GetFooterID"});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	public int GetHeaderID()
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
		return m_nHeaderID;
        }
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunity.GetHeaderID"});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	public int GetMandatoryTabOrder()
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
	    return m_nMandatoryTabOrder;
        }
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunity.GetMandatoryTabOrder"});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	public String GetOwnerInfo()
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
	    return m_strOwnerInfo;
        }
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunity.GetOwnerInfo"});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	public boolean GetSiteMapDisabled()
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
	    return m_bSiteMapDisabled;
        }
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunity.GetSiteMapDisabled"});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	public IPTSiteMapFolder GetSiteMapRoot()
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
			// Zero means the ID is not yet known; it is fetched from the database once and kept in
			// the field for later calls.
			if (m_nSiteMapRootID == 0)
			{
                IOKDBCursor spCursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("GET_SITE_MAP_ROOT"));
                spCursor.SetInt(0, this.GetObjectID());
                IOKDBResultSet results = spCursor.Open(1);
                IOKDBRow spRow = results.GetRow(0);
				// A missing row means the community has no site-map root on record, which is
				// reported as a general failure.
				if ( spRow != null)
					m_nSiteMapRootID = spRow.GetInt("SiteMapRootID");
				else
					ThrowException("This community does not have a site map.", 0x80004005);
			}
			if (m_spSiteMapRoot == null){
			    // Opened with false and cached, so later calls return the same reference without
			    // another lookup.
			    m_spSiteMapRoot = (IPTSiteMapFolder)this.GetInternalSession().GetSession().GetSiteMapFolders().Open(m_nSiteMapRootID, false);
			}
				
			if (m_spSiteMapRoot == null)
			{
				ThrowException("This community does not have a site map.", 0x80004005);
			}
			return m_spSiteMapRoot;
        }
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunity.GetSiteMapRoot"});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	
	public IPTMyPortal OpenPage(int nPageID)
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
		// PTMyPortal.Init receives the current user, the page, this community's ID and its cached
		// info; a false result means the page does not belong to this community.
		PTMyPortal p =  new PTMyPortal();
		IPTMyPortal spMP = p;
		
		IPTCommunityManager spCM = (IPTCommunityManager)GetInternalSession().GetSession().GetCommunities();
		IPTCommunityInfo spCommunityInfo = spCM.CachedOpenCommunityInfo(GetObjectID(), true);
		boolean bValidPage = p.Init(GetInternalSession().GetSessionInfo().GetCurrentUserID(), nPageID, GetObjectID(), GetInternalSession(), spCommunityInfo);
		if ( !bValidPage )
		{
			throw ThrowException("Cannot open page " + nPageID + " because this page is not owned by the current community.", 0x80044022);
		}
		
		return spMP;
        }
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.OpenPage", "nPageID", new Integer(nPageID)});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	public IPTQueryResult QueryMembers(int nMemberType)
	{
		try {
		IPTQueryResult spQR;
		synchronized(this.GetSynchronizeLock())
        {
		// What kind of members?
		
		int nCommunityID = this.GetObjectID();
		//	Construct a cursor object to get the membership info

		int nCurrentUserID = GetInternalSession().GetSession().GetSessionInfo().GetCurrentUserID();
		IOKDBCursor spCursor;
		// 1 selects user members and 2 group members; each query binds the community ID then the
		// current user ID. Any other value is an invalid argument.
		switch (nMemberType)
		{
			case 1:
				spCursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("QUERY_USER_MEMBERS"));
				spCursor.SetInt(0, nCommunityID);
				spCursor.SetInt(1, nCurrentUserID);
				break;
			case 2:
				spCursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("QUERY_GROUP_MEMBERS"));
				spCursor.SetInt(0, nCommunityID);
				spCursor.SetInt(1, nCurrentUserID);
				break;
			default:
				throw ThrowException("PTCommunity::QueryMembers: Invalid member type specified.  Must pass in either PT_USER_ID or PT_USERGROUP_ID", 0x80070057);
		}		
		IOKDBResultSet results = spCursor.Open(-1);
		// The database rows are turned into the portal's array form before names are localized and
		// the result is wrapped.
		Object[][] portalResults = Global.InvertToPortalResultSet(results);
		
		// Property IDs name the result columns in order; Export and Import later read group IDs
		// from column 1 and membership types from column 1048576.
		int arPropIDs[] = new int[5];
		
		arPropIDs[0] = 16;
        arPropIDs[1] = 2097152;
        arPropIDs[2] = 1;
        arPropIDs[3] = 8;
        arPropIDs[4] = 1048576;
		
		// Localize the name column
		PTLocalizedStrings.LocalizeColumnInArray(portalResults, nMemberType, 2, 3, 0, this.GetInternalSession());

		spQR = new PTQueryResult(arPropIDs, 16, portalResults, true);
		
		// Return our query
        }
		return spQR;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.QueryMembers", "nMemberType", new Integer(nMemberType)});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	
	/**
	 * Runs the same sign and access checks as AddMandatoryGroupMember, without the type test. The
	 * audit message is written before InternalQuitCommunity runs, so it is recorded even when the
	 * delete then fails.
	 */
	public void RemoveMandatoryGroupMember(int nGroupID)
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
			// Check it
			if ( nGroupID < 0 )
			{
				logger.Info("PTCommunity::RemoveMandatoryGroupMember: Invalid group ID {0}.", nGroupID);
				ThrowException("Invalid group ID.", 0x80070057);
			}
			
			// Do we have access to the community and the group?
			IPTServerContext spServerContext = this;
			int lAccess = spServerContext.GetAccessLevel();
			if ( lAccess < 7 )
			{
				ThrowException("You do not have permission to remove mandatory members from this community.", 0x80044022);
			}
			
			PTUserGroupManager pobjmgr = new PTUserGroupManager(this.GetInternalSession());
			lAccess = pobjmgr.CheckUserAccessToSingleObject(GetInternalSession(), nGroupID);

			if ( lAccess < 7 )
			{
				ThrowException("You do not have permission to remove this group from the community.", 0x80044022);
			}
			
			int lObjectID = this.GetObjectID();
			
			if (nGroupID > 0)
			{
	
				//	If auditing is enabled, fill out audit MSG values
	
				InternalSession spIS = GetInternalSession();
				if ((XPConvert.ToInteger(spIS.GetServerConfigParameter(16)) & 0x1) != 0)
				{
					//	Get group name for the audit trail.
					IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("GET_GROUP_NAME"));
					spCursor.SetInt(0, nGroupID);
					IOKDBResultSet results = spCursor.Open(1);
					IOKDBRow spRow = results.GetRow(0);
					if (spRow != null)
					{
						
						String vValue = spRow.GetString("Name");
						String groupName = vValue;
						spIS.AuditMsg(512, lObjectID, this.GetName(), 1,
								"Group '" + groupName + "' is being removed from community '" + this.GetName() + "'");
					}
				}
				
				
			}
			
			// Deletes the row for this group and community outside any transaction and clears the
			// session's cached memberships.
			InternalQuitCommunity(nGroupID, lObjectID, this.GetInternalSession());
			
			CommunityInfoCache.CACHE_INSTANCE.UpdateLastModified(lObjectID, this.GetInternalSession(), null);
            
			logger.Info("PTCommunity::RemoveMandatoryGroupMember: removed group {0} from community {1}.",
					nGroupID, lObjectID);
        }
		return;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.RemoveMandatoryGroupMember", "nGroupID", new Integer(nGroupID)});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}
	
	public void ResetPageName(int nPageID, String strPageName)
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
			InternalSession spInternalSession = GetInternalSession();
			// Ownership is looked up first, but the edit check decides first: without edit access
			// the call fails whatever the ownership.
			boolean bValidPage = HavePageOwnership(nPageID);
			
			// Check to see if we're allowed to edit this community.
			if (!HasEditAccess())
			{
				throw ThrowException("You do not have permission to edit this community.", 0x80044022);
			}
			
			if ( bValidPage )
			{
				// Reset the name.
				
				IPTObject ptPage = (IPTObject)this.GetSession().GetPages().Open(nPageID, true);
				ptPage.SetName(strPageName);
				ptPage.Store();
				ptPage.UnlockObject();
				
				IOKDBTransaction vTransContext = null;
			    
			    // Only the cache's last-modified update runs in this transaction; on XPException
			    // it is rolled back and the error rethrown, while the stored page keeps its new
			    // name.
			    try {
			    		vTransContext = spInternalSession.BeginTrans();
			    		CommunityInfoCache.CACHE_INSTANCE.UpdateLastModified(this.GetObjectID(), spInternalSession, vTransContext);
			    		spInternalSession.CommitTrans(vTransContext);
			    }
			    catch (XPException ex) {
			    		spInternalSession.RollbackTrans(vTransContext);
			    		throw XPException.GetInstance(ex);
			    }
			}
			else
			{
				ThrowException("Reset Page Name failed because page " + nPageID + " is not owned by the current community.", 0x80044022);
			}
        }
		return;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.ResetPageName", "nPageID", new Integer(nPageID), "strPageName",
		            strPageName});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	public void ResetPagePageTemplateID(int nPageID, int nPageTemplateID)
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
			InternalSession spInternalSession = GetInternalSession();
			
            // The template must exist: if it cannot be opened, the request is refused as an
            // invalid argument.
            IPTPageTemplate spPageTemplate = (IPTPageTemplate) spInternalSession.GetSession().GetPageTemplates().Open(nPageTemplateID, false);
            if (null == spPageTemplate) {
                this.ThrowException("Invalid request.  Page Template " + nPageTemplateID + " does not exist in the Lansadex system.", 0x80070057);
            }
            
			boolean bValidPage = HavePageOwnership(nPageID);
			
			// Check to see if we're allowed to edit this community.
			if (!HasEditAccess())
			{
				throw ThrowException("You do not have permission to edit this community.", 0x80044022);
			}
			
			int lUserID = spInternalSession.GetSessionInfo().GetCurrentUserID();
			// Select access, level 3, on the new template is required on top of edit access to the
			// community.
			boolean bIsAccessible = spInternalSession.GetSession().GetPageTemplates().IsObjectAccessible(nPageTemplateID, lUserID, 3);
            if (!bIsAccessible) {
            	ThrowException("User does not have select access on page template " + nPageTemplateID, 0x80044022);
            }
            
			if ( bValidPage )
			{
				// Reset the page template.
				
				IPTPage ptPage = (IPTPage)this.GetSession().GetPages().Open(nPageID, true);
				// As with the name reset, the page is stored before and apart from the transaction
				// that refreshes the cache.
				ptPage.SetPageTemplateID(nPageTemplateID);
				
				ptPage.Store();
				ptPage.UnlockObject();
				
				IOKDBTransaction vTransContext = null;
			    
			   
			    try {
			    		vTransContext = spInternalSession.BeginTrans();
			    		CommunityInfoCache.CACHE_INSTANCE.UpdateLastModified(this.GetObjectID(), spInternalSession, vTransContext);
			    		spInternalSession.CommitTrans(vTransContext);
			    }
			    catch (XPException ex) {
			    		GetInternalSession().RollbackTrans(vTransContext);
			    		throw XPException.GetInstance(ex);
			    }
			}
			else
			{
				ThrowException("Reset Page PageTemplateID failed because page " + nPageID + " is not owned by the current community.", 0x80044022);
			}
        }
		return;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.ResetPagePageTemplateID", "nPageID", new Integer(nPageID),
		            "nPageTemplateID", new Integer(nPageTemplateID)});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}
	
	public void ResetPageType(int nPageID, int nPageType)
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
		InternalSession spInternalSession = GetInternalSession();
		boolean bValidPage = HavePageOwnership(nPageID);
		
		// Check to see if we're allowed to edit this community.
		if ( !HasEditAccess() )
			{
				throw ThrowException("You do not have permission to edit this community.", 0x80044022);
			}
		if ( bValidPage )
		{
			// Reset the page type.
			
			IPTPage ptPage = (IPTPage)this.GetSession().GetPages().Open(nPageID, true);
			// The page type value is passed through without any range check here.
			ptPage.SetPageType(nPageType);
			
			ptPage.Store();
			ptPage.UnlockObject();
			IOKDBTransaction vTransContext = null;
		    
		    
		    try {
		    		vTransContext = spInternalSession.BeginTrans();
		    		CommunityInfoCache.CACHE_INSTANCE.UpdateLastModified(this.GetObjectID(), spInternalSession, vTransContext);
		    		spInternalSession.CommitTrans(vTransContext);
		    }
		    catch (XPException ex) {
		    		GetInternalSession().RollbackTrans(vTransContext);
		    		throw XPException.GetInstance(ex);
		    }
			
		}
		else
		{
			ThrowException("Reset Page Type failed because page " + nPageID + " is not owned by the current community.", 0x80044022);
		}
        }
		return;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.ResetPageType", "nPageID", new Integer(nPageID), "nPageType",
		            new Integer(nPageType)});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	
	public void ResetPageURL(int nPageID, String strURL)
	{
		// Always fails with 0x80004001, so page URLs cannot be reset through a community.
		throw this.ThrowException("not implemented", 0x80004001);
	}
	
	
	public void SetCommunityTemplateID(int nCommunityTemplateID)
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {

        // Setting the current value again does nothing, not even marking the object dirty.
        if ( m_nCommunityTemplateID != nCommunityTemplateID ) {
            
            // Zero clears the template and skips the access check; any other ID needs select
            // access, level 3, for the current user.
            if (0 != nCommunityTemplateID) {
                
                //if this is a valid community template id and the current user does not have select access on the community template, they cannot set the ID.
                InternalSession spIS = GetInternalSession();
                int lUserID = spIS.GetSessionInfo().GetCurrentUserID();
                boolean bIsAccessible = spIS.GetSession().GetCommunityTemplates().IsObjectAccessible(nCommunityTemplateID, lUserID, 3);
                if (!bIsAccessible) {
                    ThrowException("User does not have select access on community template " +  nCommunityTemplateID, 0x80044022 /* not accessible */);
                }
            }
            
            // The changed flag rises only when a positive ID is replaced: 0 to 5 leaves it at 0,
            // while 5 to 7 or 5 to 0 sets it to 1.
            if ( m_nCommunityTemplateID > 0 )
            {
                m_nCommTempIDChanged = 1;
            }
            m_nCommunityTemplateID = nCommunityTemplateID;
            this.SetDirty(true);
        }
        }
		return;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.SetCommunityTemplateID", "nCommunityTemplateID",
		            new Integer(nCommunityTemplateID)});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
    }
    


	public void SetFooterID(int nFooterID)
	{	
        try {
        synchronized(this.GetSynchronizeLock())
        {	
    		//if this request is to make the footer be a gadget, then make sure the footer id is valid.
    		//A negative footer id just means that we are overriding the inherited community template footer,
    		//in this case we do _not_ want to check that the id is a valid gadget.
    		if (nFooterID > 0) {
    		    InternalSession spIS = GetInternalSession();
    		    int lUserID = spIS.GetSessionInfo().GetCurrentUserID();
    			// Only positive IDs are checked as gadgets, at level 3 for the current user.
    			boolean bIsAccessible = spIS.GetSession().GetGadgets().IsObjectAccessible(nFooterID, lUserID, 3); 
    	        if (!bIsAccessible) {
    	        	ThrowException("User does not have select access on footer " + nFooterID, 0x80044022 /* not accessible */);
    	        }
    		}
    		// With inheritance off, -1 means clear and stores 0, and other negatives store their
    		// absolute value, so -42 stores 42. With inheritance on, -42 is stored as -42 until
    		// SetInheritCommunityTemplate converts it.
    		if (0 > nFooterID && !m_bInheritCommunityTemplate) {
    			if (-1 == nFooterID) {
    			    m_nFooterID = 0;
    			}
    			else {
    			    m_nFooterID = -nFooterID;
    			}
    		}
    		else {
    			// Zero, positive IDs that passed the check, and negative IDs while inheriting are
    			// all stored exactly as given.
    			m_nFooterID = nFooterID;
    		}
            this.SetDirty(true);
        }
        return;
        }
        catch (Exception exc) {
            String strDescription = Global.DescribeFuncForError(exc,
                    new Object[]{"PTCommunity.SetFooterID", "nFooterID", new Integer(nFooterID)});
            logger.Warn(exc, strDescription);
            throw XPException.GetInstance(strDescription, exc);
        }
    }
    
    public void SetHeaderID(int nHeaderID)
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
		//if this request is to make the header be a gadget, then make sure the header id is valid.
		//A negative header id just means that we are overriding the inherited community template header,
		//in this case we do _not_ want to check that the id is a valid gadget.
		if (nHeaderID > 0) {
		    InternalSession spIS = this.GetInternalSession();
		    int lUserID = spIS.GetSessionInfo().GetCurrentUserID();
			boolean bIsAccessible = spIS.GetSession().GetGadgets().IsObjectAccessible(nHeaderID, lUserID, 3); 
	        if (!bIsAccessible) {
	        	ThrowException("User does not have select access on header " + nHeaderID, 0x80044022 /* not accessible */);
	        }
		}
		// Same encoding as SetFooterID: with inheritance off, -1 stores 0 and -42 stores 42;
		// otherwise the value is stored unchanged.
		if (0 > nHeaderID && !m_bInheritCommunityTemplate) {
			if (-1 == nHeaderID) {
			    m_nHeaderID = 0;
			}
			else {
			    m_nHeaderID = -nHeaderID;
			}
		}
		else {
			m_nHeaderID = nHeaderID;
		}
        this.SetDirty(true);
        }
		return;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.SetHeaderID", "nHeaderID", new Integer(nHeaderID)});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
    }

	
	
	public void SetMandatoryTabOrder(int nMandatoryTabOrder)
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
		    // Any integer is accepted; no order or range check happens here.
		    m_nMandatoryTabOrder = nMandatoryTabOrder;
        
        this.SetDirty(true);
        }
		return;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.SetMandatoryTabOrder", "nMandatoryTabOrder",
		            new Integer(nMandatoryTabOrder)});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	
	public void SetOwnerInfo(String strOwnerInfo)
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
		// Assigned as given; the value is not checked for null or length.
		m_strOwnerInfo = strOwnerInfo;
		
		this.SetDirty(true);
        }
		return;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.SetOwnerInfo", "strOwnerInfo", strOwnerInfo});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	
	public void SetSiteMapDisabled(boolean bSiteMapDisabled)
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
	    	// Set the value.
	    	m_bSiteMapDisabled = bSiteMapDisabled;
	    	
	    	this.SetDirty(true);
        }
		return;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.SetSiteMapDisabled", "bSiteMapDisabled", new Boolean(bSiteMapDisabled)});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}

	
	

	public boolean GetInheritCommunityTemplate()
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
		// Starts true for a new community but loads as false from a bag without INHERITCOMMTEMP.
		return m_bInheritCommunityTemplate;
        }
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunity.GetInheritCommunityTemplate"});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}


	public void SetInheritCommunityTemplate(boolean bInheritCommunityTemplate)
	{
		try {
		synchronized(this.GetSynchronizeLock())
        {
            // Changes apply only while the object is in lock state 2; in any other state the call
            // returns quietly with no error.
            if (2 == this.GetLockState()) {
               
                //toggling the flag may toggle the inheritance of certain properties
                if ((m_bInheritCommunityTemplate != bInheritCommunityTemplate) &&
                    m_bInheritCommunityTemplate) {
                    
                    m_bInheritCommunityTemplate = bInheritCommunityTemplate;
                    
                    // Negative IDs stored while inheriting are converted as the setters do with
                    // inheritance off: -1 becomes 0 and -7 becomes 7; zero and positive IDs stay.
                    if (0 > m_nHeaderID) {
                        if (-1 == m_nHeaderID) {
                            m_nHeaderID = 0;
                        }
                        else {
                            m_nHeaderID = -m_nHeaderID;
                        }
                    }
                    if (0 > m_nFooterID) {
                        if (-1 == m_nFooterID) {
                            m_nFooterID = 0;
                        }
                        else {
                            m_nFooterID = -m_nFooterID;
                        }
                    }
                    
                    this.SetDirty(true);
                }
            }
        }
		return;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.SetInheritCommunityTemplate", "bInheritCommunityTemplate",
		            new Boolean(bInheritCommunityTemplate)});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
    }


	public IPTQueryResult QuerySubcommunities()
	{
		try {
		PTQueryResult result;
		synchronized(this.GetSynchronizeLock())
        {
        int nCommunityID = this.GetObjectID();
		
		IOKDBCursor dbCursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("QUERY_SUB_COMMUNITIES"));
		// Bound with this community's ID then the current user's ID, in the placeholder order of
		// QUERY_SUB_COMMUNITIES.
		dbCursor.SetInt(0, nCommunityID);
		dbCursor.SetInt(1, GetInternalSession().GetSessionInfo().GetCurrentUserID());
		IOKDBResultSet dbResultSet = dbCursor.Open(-1);
		// A null result set is reported as a general failure before any conversion is attempted.
		if (null == dbResultSet)
		{
			ThrowException("Failed querying for subcommunities.", 0x80004005);
		}
		
		Object[][] portalResultSet = Global.InvertToPortalResultSet(dbResultSet);
		// Six property IDs name the columns in order; the 512 passed to localization below is the
		// community class ID.
		int[] arPropIDs = new int[]{1, 16, 32, 8, 2048, 8192};
		
		PTLocalizedStrings.LocalizeColumnInArray(portalResultSet, 512, 0, 3, 1, 2, GetInternalSession());
		result = new PTQueryResult(arPropIDs, portalResultSet);
        }
		return result;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunity.QuerySubcommunities"});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}
	
	
	/*****************************************************************************
	 *	@brief	Create Pages for the Community, given the default Pages specified 
	 *			by the provided CommunityTemplate
	 */
	public static void CreatePagesFromCommTempPageTemps(int nCommunityID, int nCommunityTemplateID, 
			int nFolderID, boolean bInheritCommunityTemplate, InternalSession spInternalSession)
	{
	    int nQueryParameter = 0;
		// Get the page templates of the community template that are not yet used in the folder.
		IOKDBCursor spCursor = spInternalSession.CreateCursor(CommPkgSQL.GetQuery("GET_ALL_UNUSED_PAGE_TEMPLATES_ON_COMMUNITY_TEMPLATE"));
		spCursor.SetInt(nQueryParameter++, nCommunityTemplateID);
		spCursor.SetInt(nQueryParameter++, nFolderID);
		IOKDBResultSet results = spCursor.Open(-1);
		
		final int nResultCode = 1;
		nQueryParameter = 0;
		try
		{
		    final int	nRows = results.GetNumRows();
			
			int nPageTemplateID;
			PTPageManager ptPages = new PTPageManager(spInternalSession);
				for (int i = 0; i < nRows; i++)
				{
					
					nPageTemplateID = results.GetRow(i).GetInt(0);
					// Each page is created in the folder, takes its defaults from its page
					// template and, when inheriting, stays tied to it and cannot be deleted. Pages
					// are stored and unlocked one at a time, so a failure midway leaves earlier
					// pages in place.
					IPTPage ptPage = (IPTPage)ptPages.Create(nFolderID);
					ptPage.SetDefaultsFromPageTemplate(nPageTemplateID);
					ptPage.SetPageTemplateID(nPageTemplateID);
					ptPage.SetInheritPageTemplate(bInheritCommunityTemplate);
					ptPage.SetNotDeletable(bInheritCommunityTemplate);
					ptPage.Store();
					ptPage.UnlockObject();
				}
		}
		catch (XPException e) {
		    // Any XPException from the loop is replaced by a general 0x80004005 error that names
		    // this step.
		    if(nResultCode == 1){
		        throw PTBase.ThrowExceptionStatic("PTCommunity::CreatePagesFromPageTemplates: "
                    + "Unable to add the default community pages.", 0x80004005);            
		    }
		    throw e;
		}
		    
		logger.Info("PTCommunity::CreatePagesFromPageTemplates: "
                + "created a pages for community {0} from the page templates that "
                + "are in community template {1}.", nCommunityID, nCommunityTemplateID);
		
	}
	
	
	
	/*****************************************************************************
	 *	@brief	Reset the community template of a community: remove the pages 
	 *		that came from the old community template and create pages for the 
	 *      unused page templates of the community template
	 */

	public static void ResetCommunityTemplateID(int nCommunityID, int nCommunityTemplateID, 
			int nFolderID, boolean bInheritCommunityTemplate, InternalSession spInternalSession)

	{
		IOKDBTransaction vTransContext = null;

		int nPageID;
 		int nQueryParameter = 0;
 		IOKDBResultSet results = null;
	 	try
		{
			// The page lookup, both UPDATE commands, the per-page deletes and the final template
			// query share one transaction, and any Throwable rolls all of it back. Page creation
			// after the commit runs outside it.
			vTransContext = spInternalSession.BeginTrans();	// Wrap all this in one transaction.
	        
			// Get all Pages whose PageTemplate is from the old community template
	        
			IOKDBCursor spCursor = spInternalSession.CreateCursor(CommPkgSQL.GetQuery("GET_PAGES_FROM_OLD_COMM_TEMP"));
			spCursor.SetInt(nQueryParameter++, nFolderID);
			spCursor.SetInt(nQueryParameter++, nCommunityTemplateID);
			// The pages are read before the first UPDATE runs, within the same transaction, so the
			// list reflects their state before this reset.
			results = spCursor.Open(vTransContext, -1);
			
			nQueryParameter = 0;
			IOKDBCommand spCommand = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("UPDATE_PAGE_TO_NOT_FROM_COMM_TEMP_IF_FROM_OLD_COMM_TEMP"));
			spCommand.SetInt(nQueryParameter++, nFolderID);
			spCommand.SetInt(nQueryParameter++, nCommunityTemplateID);
			
			spCommand.Execute(vTransContext);
			
			
		int nCount = results.GetNumRows();
		for (int i = 0; i < nCount; i++)
	        {
	            IOKDBRow row = results.GetRow(i);
	            nPageID =  row.GetInt("ObjectID");
			
	            // Each listed page has its related data removed inside the same transaction, so a
	            // later failure undoes these deletes too.
	            PTPage.DeleteAllConceptOfPage(nPageID, spInternalSession, vTransContext);
	        }
			
			nQueryParameter = 0;
			// Bound with the same folder ID and template ID as the first command, in the same
			// order.
			spCommand = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("UPDATE_PAGE_TO_FROM_COMM_TEMP"));
			spCommand.SetInt(nQueryParameter++, nFolderID);
			spCommand.SetInt(nQueryParameter++, nCommunityTemplateID);
			
			spCommand.Execute(vTransContext);
			
	        
			nQueryParameter = 0;
			spCursor = spInternalSession.CreateCursor(CommPkgSQL.GetQuery("GET_ALL_UNUSED_PAGE_TEMPLATES_ON_COMMUNITY_TEMPLATE"));
			spCursor.SetInt(nQueryParameter++, nCommunityTemplateID);
			spCursor.SetInt(nQueryParameter++, nFolderID);
			
			// Read inside the transaction so it sees the updates above; its rows are used after
			// the commit to create the pages.
			results = spCursor.Open(vTransContext, -1);
		
	        
			spInternalSession.CommitTrans(vTransContext);
		}
		catch (Throwable e)	// Go ahead and catch all errors
		{
			spInternalSession.RollbackTrans(vTransContext);
			throw XPException.GetInstance( e );
		}
		
		try
		{
			// Same creation steps as CreatePagesFromCommTempPageTemps; a failure here cannot undo
			// the committed changes above, and pages created before it remain.
			final int	nRows = results.GetNumRows();
			int nPageTemplateID;
                        PTPageManager ptPages = new PTPageManager(spInternalSession);
			for (int i = 0; i < nRows; i++)
			{
				
				nPageTemplateID = results.GetRow(i).GetInt(0);
				IPTPage ptPage = (IPTPage)ptPages.Create(nFolderID);
				ptPage.SetDefaultsFromPageTemplate(nPageTemplateID);
				ptPage.SetPageTemplateID(nPageTemplateID);
				ptPage.SetInheritPageTemplate(bInheritCommunityTemplate);
				ptPage.SetNotDeletable(bInheritCommunityTemplate);
				ptPage.Store();
				ptPage.UnlockObject();
			}
		}
		catch (XPException e)
		{
			// Any XPException during creation is replaced by a general 0x80004005 error naming
			// this step.
			throw PTBase.ThrowExceptionStatic("PTCommunity::ResetCommunityTemplateID: Unable to add " +
					"the default community pages." , 0x80004005);
		}
		
		logger.Info("PTCommunity::ResetCommunityTemplateID: created a pages for community {0} from " +
				"the unused page templates that are in community template {1}.",
				nCommunityID, nCommunityTemplateID);
	}
	
	public static void InternalQuitCommunity(int nGroupID, int nCommunityID, InternalSession spInternalSession)
	{
		int lQueryParameter = 0;
		// A negative ID stands for a user: -15 removes user 15 and marks that user's search status
		// dirty, while non-negative IDs are groups. The command runs without a transaction.
		IOKDBCommand spCommand = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("QUIT_COMMUNITY"));
		spCommand.SetInt(lQueryParameter++, nGroupID);
		spCommand.SetInt(lQueryParameter++, nCommunityID);
		
		spCommand.Execute();
		if (nGroupID < 0)
		{
			PTSearchMaintenance.DirtySearchStatus(spInternalSession, 1, -nGroupID );	// Dirty the user
			logger.Info("PTCommunity::InternalQuitCommunity " + "removed user {0} from community {1}.",
			        -nGroupID, nCommunityID);
		}
		else
		{
			logger.Info("PTCommunity::InternalQuitCommunity " + "removed group {0} from community {1}.",
			        nGroupID, nCommunityID);
		}
		
		// Clearing the session's cached memberships makes the next membership lookup read the
		// database again.
		spInternalSession.GetSessionInfo().ClearCurrentCommunityMembershipCache();
	}
	
	public static void InternalJoinCommunity(int nGroupID, int nCommunityID, int nMembershipType, InternalSession spInternalSession)
	{
		// (-15, 1) lets user 15 join; (8, 2) or (8, 3) adds group 8. (-15, 2) or (8, 1) fail with
		// 0x80070057 before any SQL runs.
		if (nGroupID < 0 && 1 != nMembershipType)
		{
			throw PTBase.ThrowExceptionStatic("Users cannot be added as mandatory members of a community.", 0x80070057);
		}
		
		if (nGroupID >= 0 && 2 != nMembershipType 
				&& 3 != nMembershipType)
		{
			throw PTBase.ThrowExceptionStatic("Users cannot be added as non-mandatory members of a community.", 0x80070057);
		}
		
		int lQueryParameter = 0;
		// Parameters bind as member ID, community ID and membership type; the insert runs without
		// a transaction.
		IOKDBCommand spCommand = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("JOIN_COMMUNITY"));
		spCommand.SetInt(lQueryParameter++, nGroupID);
		spCommand.SetInt(lQueryParameter++, nCommunityID);
		spCommand.SetInt(lQueryParameter++, nMembershipType);
		
		spCommand.Execute();

		if (nGroupID < 0)
		{
			PTSearchMaintenance.DirtySearchStatus(spInternalSession, 1, -nGroupID );	// Dirty the user
			logger.Info("PTCommunity::InternalJoinCommunity " + "added user {0} to community {1}.",
			        -nGroupID, nCommunityID);
		}
		else
		{
			logger.Info("PTCommunity::InternalJoinCommunity " + "added group {0} to community {1}.",
			        nGroupID, nCommunityID);
		}
		
		spInternalSession.GetSessionInfo().ClearCurrentCommunityMembershipCache();
	}
	
	/*****************************************************************************
	 *	@brief	Delete all memberships for this user group
	 */
	
	public static void DeleteAllConceptOfUserGroup(int nUserGroupID, InternalSession spIS, 
	                    IOKDBTransaction vTransContext)
	{
		// Runs in the caller's transaction and deletes every community membership of the group;
		// the affected-row count is only logged.
		IOKDBCommand spCommand = spIS.CreateCommand(CommPkgSQL.GetQuery("DEL_MY_COMMUNITIES_BY_USER_GROUP"));
		spCommand.SetInt(0, nUserGroupID);
		
		int nAffected = spCommand.Execute(vTransContext);	
		logger.Info("PTCommunity::DeleteAllConceptOfUserGroup removed {0} user group " + 
				    		"memberships for user group {1}." , nAffected, nUserGroupID);
	}
	
	
	public static void UpdateCommunityCache(int nContainerClassID, int nContainerObjectID, 
	            InternalSession spIS, IOKDBTransaction vTransContext)
	{
	    // Only containers of class 512 touch the cache. Error 0x80044000, logged as a missing
	    // community, is swallowed; any other PTException propagates.
	    if (512 == nContainerClassID) {
	        try {
	            CommunityInfoCache.CACHE_INSTANCE.UpdateLastModified(nContainerObjectID, spIS, vTransContext);
	        }
	        catch (PTException ex) {
	            if (0x80044000 != ex.GetErrorCode()) {
	                throw ex;
	            }
	            logger.Info("The cache for Community " + nContainerObjectID + " could not be updated, because that Community does not exist.");
	        }
	    }    
	}
	
	
	public static boolean CommunityUsesCommunityTemplate(int nCommunityTemplateID, InternalSession spIS, IOKDBTransaction vTransContext) {
		
	    int lQueryParameter = 0;
	    IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("COMMUNITY_TEMPLATE_IS_USED_COMMUNITY"));
		spCursor.SetInt(lQueryParameter++, nCommunityTemplateID);
		
		// At most one row is fetched, which is enough to tell whether any community still uses the
		// template.
		IOKDBResultSet results = spCursor.Open(vTransContext,1); //fetch just one record in the result set
		
		boolean bIsUsed = !(results.IsEmpty());

		if (bIsUsed) { 
		    logger.Info("PTCommunity::CommunityUsesCommunityTemplate-" +
		            "community template {0} can't be deleted. It is used by existing communities." , 
		                nCommunityTemplateID);
		    return true;
		}
		return false;
	}


    public static IPTQueryResult QueryUserMembershipInfo(InternalSession spIS) {
        
        // The current user's ID is bound to both placeholders of USER_COMMUNITY_MEMBERSHIPS.
        int nUserID = spIS.GetSessionInfo().GetCurrentUserID();
        IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("USER_COMMUNITY_MEMBERSHIPS"));
        spCursor.SetInt(0, nUserID);
        spCursor.SetInt(1, nUserID);
        
        IOKDBResultSet results = spCursor.Open(-1);
        Object[][] portalResults = Global.InvertToPortalResultSet(results);
        
        int[] arPropIDs = new int[] {
                8192, 
                16,
                8,
                1,
                1048576
            };
        
        // Names are localized with the community class ID 512 before the result is wrapped with
        // the five property IDs.
        PTLocalizedStrings.LocalizeColumnInArray(portalResults, 512, 3, 2, 1, spIS);

        return new PTQueryResult(arPropIDs, portalResults);
        
        
    }
    
    /**
     * Check that the user is allowed to join the community
     * 
     * @param int nCommunityID ID of the community
     * @return true if the user can join the community
     * 
     * @exception 80044022 - "The user does not have permission to join this community."
     */
    public static boolean CheckIndividualCanJoinCommunity(int nCommunityID, InternalSession internalSession) {
        int userID = internalSession.GetSessionInfo().GetCurrentUserID();
        
        // Joining needs level 3 on the community; a failed check throws, so the method either
        // returns true or does not return.
        boolean isAccessible = internalSession.GetSession().GetCommunities().IsObjectAccessible(nCommunityID, userID, 3);

        if (! isAccessible) {
            throw PTBase.ThrowExceptionStatic("The user does not have permission to join this community.", 0x80044022);
        }
        
        return true;
    }
    
    
    /**
     * Check that the user is allowed to quit the community
     * 
     * @param int nCommunityID ID of the community
     * @return true if the user can quit the community
     * 
     * @exception 80044022 - "The user does not have permission to quit this community."
     */
    public static boolean CheckIndividualCanQuitCommunity(int nCommunityID, InternalSession internalSession) {
        int userID = internalSession.GetSessionInfo().GetCurrentUserID();

        // Quitting needs only level 1, below the level 3 needed to join.
        boolean isAccessible = internalSession.GetSession().GetCommunities().IsObjectAccessible(nCommunityID, userID, 1);

        if (! isAccessible) {
            throw PTBase.ThrowExceptionStatic("The user does not have permission to quit this community.", 0x80044022);
        }
        
        return true;
    }
    
    
    /**
     * As part of the weekly housekeeping job, clean the membership list of
     * every community.
     * 
     * @param spInternalSession
     */
    public static void WeeklyHousekeepingCleanCommunityMemberships(InternalSession spInternalSession)
    {
        spInternalSession.JobLogMsg(2, "Cleaning the community membership lists");
        
        // Each community gets its own CLEAN_MEMBERSHIPS command bound with its ID twice, run
        // without a shared transaction, so cleaning done for earlier communities stays if a later
        // one fails.
        IOKDBCursor spCursor = spInternalSession.CreateCursor(CommPkgSQL.GetQuery("SELECT_COMMUNITIES"));
        IOKDBResultSet results = spCursor.Open(-1);
        
        final int nNumRows = results.GetNumRows();
        for (int i = 0; i < nNumRows; i++)
        {
            IOKDBRow row = results.GetRow(i);
            int lCommunityID = row.GetInt("OBJECTID");
            
            int lQueryParameter = 0;
            IOKDBCommand spCommand = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("CLEAN_MEMBERSHIPS"));
            spCommand.SetInt(lQueryParameter++, lCommunityID);
            spCommand.SetInt(lQueryParameter++, lCommunityID);
            
            int n = spCommand.Execute();
            if (n > 0) {
                logger.Info("Deleted " + n + " memberships from community " + lCommunityID + ".");
            }
        }
    }
    

    /**
     * As part of the weekly housekeeping job, remove all communities from the unclassified
     * folder that have existed there for one day or more.
     * 
     * @param spInternalSession
     */
    public static void WeeklyHousekeepingCleanUnclassifiedFolderCommunities(InternalSession spInternalSession) {

        // Delete the community folders in the unclassified folder that are older than one day.
        spInternalSession.JobLogMsg(2, "Cleaning the community folders from the unclassified folder.");
        
        // 86,400,000 milliseconds is one day, so the cutoff bound to the query is the current time
        // minus one day.
        final int nTimeSpanDay = 86400000;
        XPDateTime xpYesterday = new XPDateTime(XPSystem.GetCurrentTimeMilliSec() - nTimeSpanDay);
        
        IOKDBCursor spCursor = spInternalSession.CreateCursor(CommPkgSQL.GetQuery("CLEAN_UNCLASSIFIEDFOLDER_COMMUNITIES"));
        spCursor.SetDate(0, xpYesterday);
        
        IOKDBResultSet results = spCursor.Open(-1);
        
        final int nNumRows = results.GetNumRows();
        for (int i = 0; i < nNumRows; i++)
        {
            IOKDBRow row = results.GetRow(i);
            int lFolderID = row.GetInt("FOLDERID");
            // A PTException for one folder is written to the job log and the loop moves on; other
            // exception types end this step.
            try {
                spInternalSession.GetSession().GetAdminCatalog().DeleteAdminFolder(lFolderID);
                
                spInternalSession.JobLogMsg(1, "Deleted community folder " + lFolderID + " in unclassified folder.");
                
            }
            catch (PTException e) {
                spInternalSession.JobLogMsg(2, "Error: Failed to delete community folder " + lFolderID + " in unclassified folder.");
            }
        }
    }

    
    /**
     * As part of the migration procedure, this method will remove all old community
     * portlets and replace them with the local equivalents.
     * 
     * @param htPortlets The hashtable containing mappings of {migrated, local}
     * @param nPageFolderID ID of the folder containing pages
     * @param spInternalSession
     */
    public static void ReplacePortletsOnCommunityPages(XPHashtable htPortlets, int nPageFolderID, InternalSession spInternalSession)
    {
        
        IXPEnumerator keys = htPortlets.GetKeys();
        
        // Each key is an old portlet ID and its value the replacement; one command per pair binds
        // replacement, old ID, then folder ID, and runs at once without a transaction.
        while (keys.MoveNext()) {
            IOKDBCommand command = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("COMMUNITYSQL_REPLACE_PORTLET_ON_COMMUNITY_PAGES")); 
            
            int nQueryParameter = 0;
            
            //key is the portlet to be replaced, value is the replacement portlet id.
            int nPortletToReplace = XPConvert.ToInteger((Integer)keys.GetCurrent());
            
            int nPorltetReplacement = XPConvert.ToInteger((Integer)htPortlets.GetElement(keys.GetCurrent()));
            command.SetInt(nQueryParameter++, nPorltetReplacement);
            command.SetInt(nQueryParameter++, nPortletToReplace);
            command.SetInt(nQueryParameter++, nPageFolderID);
            
            command.Execute();

        }
    }
    
    /**
     * As part of the migration procedure, this method will replace all old community
     * groups with local equivalent groups
     * 
     * @param htGroups The hashtable containing mappings of {migrated, local}
     * @param commFolder The community folder whose ACL is updated
     */
    public static void ReplaceGroupsOnSecurity(XPHashtable htGroups, IPTAdminFolder commFolder) {
        
        
        // The entry count is taken once before the loop, so entries added during it are not
        // visited. Only group entries (class 2) whose object ID is a key of htGroups lead to an
        // Add with the mapped group ID, the same access level, the index i and the same read-only
        // flag. The folder is then locked, stored and unlocked.
        IPTAccessList ptACL = commFolder.GetACL();
        
        int nACLCount = ptACL.GetCount();
        
        //for each entry in the ACL
        for (int i=0; i < nACLCount; i++) {
            IPTAccessListEntry ptACLEntry = ptACL.GetItem(i);
            
            //if this is a group ACE
            if(2 == ptACLEntry.GetClassID()) {
                if(htGroups.ContainsKey(new Integer(ptACLEntry.GetObjectID()))) {
                    ptACL.Add(2, XPConvert.ToInteger((Object) htGroups.GetElement(new Integer(ptACLEntry.GetObjectID()))), 
                               ptACLEntry.GetAccessLevel(), "", i, ptACLEntry.GetReadOnly());
                }
            }
        }
        commFolder.LockObject();
        commFolder.Store();
        commFolder.UnlockObject();
    }
    
    /*********************************************************************
	 *	@brief	Create a migration element for the community
	 *				
	 *	@param		pMigrationConfigBag - The configuration bag of the migration
	 *	@return		IPTMigrationElement
	 */
	@Override
	public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
	{
		try {
		IPTMigrationElement spME;
		synchronized(this.GetSynchronizeLock())
        {
		
			// Create the ME
			spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
			
			final boolean 	bStoring = true;		// For clarity...
			
			// Basic data and the preferences context are written before the PTCOMMUNITY block
			// opens.
			ExportBasic(spME, pMigrationConfigBag);
			
			ExportPreferencesContext(spME);
			
			// First, store our stuff.
			spME.BeginComplexElement("PTCOMMUNITY", bStoring);
			
			MigrationHelpers.PXSTRING_SAVE(spME, "OWNERINFO", m_strOwnerInfo);
			MigrationHelpers.PXINT_SAVE(spME, "MANDATORYTABORDER", m_nMandatoryTabOrder);
			
			int nDependencyTypeMigrateTogether = 33;
			// The template, site-map root and community folder references all use the dependency
			// type held in nDependencyTypeMigrateTogether, 33; the header and footer references
			// use 5.
			MigrationReference commtempl = new MigrationReference(nDependencyTypeMigrateTogether, 54, m_nCommunityTemplateID);
			MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "COMMTEMPID", commtempl);
			
			MigrationReference sitemaproot = new MigrationReference(nDependencyTypeMigrateTogether, 515, m_nSiteMapRootID);
			MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "SITEMAPROOTID", sitemaproot);
			
			// Export header and footer as references to gadgets
			MigrationReference footergadget = new MigrationReference(5, 43, m_nFooterID);
			MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "FOOTERID", footergadget);
			
            MigrationReference headerGadget = new MigrationReference(5, 43, m_nHeaderID);
            MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "HEADERID", headerGadget);
			
			MigrationHelpers.PXINT_SAVE(spME, "SITEMAPDISABLED", XPConvert.ToInteger(m_bSiteMapDisabled));
			
			// Export the folder that you are in
			IPTObject spObj = this;
			final int lFolderID = spObj.GetAdminFolderID();
			final int nDependencyTypeLocalFolder = nDependencyTypeMigrateTogether;
			MigrationReference commfolder = new MigrationReference(nDependencyTypeLocalFolder, 20, lFolderID);
			MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "COMMFOLDER", commfolder);
			
			// Users who are members of this community are not exported.
			
		    // Store the group members and their membership types so they can be rebuilt.
			
			IPTCommunity spThis = this;
			// Group IDs come from column 1 and membership types from column 1048576; the reference
			// and type arrays are built in step, since Import matches them by position and
			// requires equal lengths.
			IPTQueryResult spQRGroupMembers = spThis.QueryMembers(2);
			int nGroupMembers = spQRGroupMembers.RowCount();
			if ( nGroupMembers > 0 )
			{
				MigrationReference[] groupMembers = new MigrationReference[nGroupMembers];
				Object[] groupMembershipTypes = new Object[nGroupMembers];
				int nGroupID;
				int nMembershipType;
		
				for ( int i = 0; i < nGroupMembers; i++)
				{
					nGroupID = spQRGroupMembers.ItemAsInt(i, 1);
					nMembershipType = spQRGroupMembers.ItemAsInt(i, 1048576);
					groupMembers[i] = new MigrationReference();
					groupMembers[i].SetDependencyType(12);
					groupMembers[i].SetClassID(2);
					groupMembers[i].SetObjectID(nGroupID);
					groupMembershipTypes[i] = new Integer(nMembershipType);
				}
				
				MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "GROUPMEMBERS", groupMembers);
				
				String[] arColNames = {"TYPE"};
				MigrationHelpers.PXARRAY1D_SAVE(spME, "GROUPMEMBERTYPES", "GROUPMEMBERTYPES", arColNames, groupMembershipTypes);
				
			}
			
			// A page whose column 536870912 is 1 gets dependency type 33; any other value gets 5.
			// With pages 10 (1) and 11 (0), the exported references are (33, 10) and (5, 11).
			IPTQueryResult spQRPages  = spThis.QueryPages(0);
			int nPageCount = spQRPages.RowCount();
		
		    if ( 0 < nPageCount)
		    {
		        spME.BeginComplexElement("PAGES", bStoring);
				MigrationReference[] arrRefs = new MigrationReference[nPageCount];
		        int nPageDependencyType, nPageID;
		        MigrationReference mrPage;
		        for(int i=0; i < nPageCount; i++)
		        {
		            // Pages from the community template migrate together with the community
		            if (1 == spQRPages.ItemAsInt(i, 536870912))
		            {
		                nPageDependencyType = 33;
		            }
		            else
		            {
		                nPageDependencyType = 5;
		            }
		        
		            nPageID = spQRPages.ItemAsInt(i, 1);
		            mrPage = new MigrationReference(nPageDependencyType, 514, nPageID);
		            arrRefs[i] = mrPage;
		            
		
		        }
		        MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PAGEIDS", arrRefs);
		        spME.EndComplexElement("PAGES");
		    }

		
		spME.EndComplexElement("PTCOMMUNITY");
        }
		
		// Return the completed migration element.
		return spME;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.Export", "pMigrationConfigBag", pMigrationConfigBag});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
	}
	
	/*****************************************************************************
	 *	@brief	Extract an object's properties from a migration element (after 
	 *			import)
	 *	@param		pMigrationElement - a migration element from which to set the
	 *					properties
	 *	@param		pMigrationConfigBag - (IPTPropertyBag) The Configuration bag
	 *					 defining the current migration context.
	 *	@return		None.		
	 */
	
	@Override
	public void Import(IPTMigrationElement pMigrationElement, IXPPropertyBag pMigrationConfigBag)
	{
		try {
		// Both arguments must be non-null; a failed assertion is wrapped and rethrown like any
		// other error below.
		XPAssert.AssertArgumentNotNull("Invalid migration element object passed in to Import", pMigrationElement);
		XPAssert.AssertArgumentNotNull("Invalid property bag object passed in to Import", pMigrationConfigBag);
		
		synchronized(this.GetSynchronizeLock())
        {
		boolean 	bStoring = false;	// For clarity...
		IPTPage	page;
		
		IPTMigrationElement spME = pMigrationElement;	// For clarity...
		
		ImportBasic(spME, pMigrationConfigBag);
		
		spME.BeginComplexElement("PTCOMMUNITY", bStoring);
		
		m_strOwnerInfo = MigrationHelpers.PXSTRING_LOAD(spME, "OWNERINFO", "");
		m_nMandatoryTabOrder = MigrationHelpers.PXINT_LOAD(spME, "MANDATORYTABORDER", 4);
		
		//We will keep track of the old community template ID,
		//this will help us determine if we are switching community templates.
		int lOldCommunityTemplateID = m_nCommunityTemplateID;
		
		final MigrationReference commTempl = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "COMMTEMPID");
		m_nCommunityTemplateID = commTempl.GetObjectID();        
		
		// Same rule as SetCommunityTemplateID: a positive old ID that differs sets the flag, so 5
		// to 9 sets it while 0 to 9 does not.
		if (0 < lOldCommunityTemplateID && lOldCommunityTemplateID != m_nCommunityTemplateID) {
		    m_nCommTempIDChanged = 1;
		}
		
		final MigrationReference sitemaproot = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "SITEMAPROOTID");
		m_nSiteMapRootID = sitemaproot.GetObjectID();        
		
		// In lock state 2 only the fields read so far are imported and the object is flagged as
		// newly created by migration; header, footer, memberships and pages are left alone.
		if ( 2 == this.GetLockState() )
		{
			m_lNewlyCreatedByMigration = 1;
		}
		else
		{
			ImportPreferencesContext(spME);
			
			final MigrationReference footer = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "FOOTERID");
		    m_nFooterID = footer.GetObjectID();        
			
			final MigrationReference header = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "HEADERID");
		    m_nHeaderID = header.GetObjectID();       
			
			m_bSiteMapDisabled = XPConvert.ToBoolean(MigrationHelpers.PXINT_LOAD(spME, "SITEMAPDISABLED", 0));
			
			// Delete all of the existing mandatory group membership.
			
			IPTQueryResult spQROldMandGroups = this.QueryMembers(2);
			int nOldMandGroups = spQROldMandGroups.RowCount();
			int nGroupID;
			
			// These must be eliminated before membership is re-added.
			for ( int i = 0; i < nOldMandGroups; i++)
			{
				nGroupID = spQROldMandGroups.ItemAsInt(i, 1);
				this.RemoveMandatoryGroupMember(nGroupID);
			}
			
			// For each new group, check to see whether we have access; if so, add to
			// community.
			
			int iImportACLs = PTBasePersist.PXINT_LOAD(pMigrationConfigBag, "PT_MIGRATEFLAG_IMPORT_ACLS", 1); // Bit flag migration switch.
			
			if ( spME.ChildElementExists("GROUPMEMBERS") && 1 == iImportACLs)
			{
			    MigrationReference[] groupMembers = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "GROUPMEMBERS");
			    
				if (groupMembers != null && groupMembers.length != 0)
				{
				int nNumGroups = groupMembers.length;
		
				String[] arColNames = {"TYPE"};
				Object[] groupMembershipTypes = MigrationHelpers.PXARRAY1D_LOAD(spME, "GROUPMEMBERTYPES", "GROUPMEMBERTYPES", arColNames);
		
				// The group and type arrays must have the same length; on a mismatch nothing is
				// added and only an error is logged.
				if ( groupMembershipTypes != null && groupMembershipTypes.length == nNumGroups )
				{
					int nMembershipType = 0;
					for ( int i = 0; i < nNumGroups; i++)
					{
					    nGroupID = groupMembers[i].GetObjectID();
						nMembershipType = XPConvert.ToInteger(groupMembershipTypes[i]);
		
						// Zero group IDs are skipped, and each add's errors are ignored, so one
						// failing group does not stop the rest.
						if (0 != nGroupID)
							try
							{
								this.AddMandatoryGroupMember(nGroupID, nMembershipType);
							}
							catch (Exception e)
							{
								//Ignore errors here, group might have been deleted.
							}
					}
				}
				else
				{
					// Count mismatch between groups and membership types.
					logger.Error("PTCommunity.Import(): Could not import manadatory group memberships.  Ignoring error.");
				}
				}
		
			}
			
			// Delete any existing pages that are not in the list of pages to be imported.
			if (pMigrationElement.ChildElementExists("PAGES")) 
			{
				// Every existing page whose ID is missing from PAGEIDS is deleted: existing pages
				// 10, 11 and 12 with PAGEIDS 10 and 12 delete only 11. Zero IDs in the list match
				// nothing.
				IPTQueryResult spQRExistingPages = QueryPages(0);
				XPArrayList xpalToRemove = new XPArrayList();
				for (int i = 0; i < spQRExistingPages.RowCount(); i++) {
				    xpalToRemove.Add(new Integer(spQRExistingPages.ItemAsInt(i, 1)));
				}
				
				MigrationReference[] arrRefs = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(pMigrationElement, "PAGEIDS");
				int nNumPages = arrRefs.length;
				int nPageID;
				for ( int i = 0; i < nNumPages; i++)
				{
					nPageID = arrRefs[i].GetObjectID();
					if ( 0 == nPageID )
					{
						continue;	// Cannot import page whose original ID is 0.
					}
					
					if ( xpalToRemove.Contains(new Integer(nPageID)))
					{
					    xpalToRemove.Remove(new Integer(nPageID));        
					}
				}
				
				PTPageManager pages = new PTPageManager(this.GetInternalSession());
				
				for (int i = 0; i < xpalToRemove.GetSize(); i++) {
				    pages.Delete(XPConvert.ToInteger((Object) xpalToRemove.GetElement(i)));
				}
			}
		
		
			// Import Communities Config.
			if ( spME.ChildElementExists("COMMPAGES") )
			{
				spME.BeginComplexElement("COMMPAGES", bStoring);
				// Pages are matched by position: imported page i reuses the i-th existing page
				// when one exists, otherwise a new page is created.
				final int lPageCount = MigrationHelpers.PXINT_LOAD(spME, "COMMPAGECOUNT", 0);
				
				IPTQueryResult spQRPages = QueryPages(0);
				final int lOldPageCount = spQRPages.RowCount();
				
				final PTPageManager pages = new PTPageManager(GetInternalSession());
				
				int lPageID = 0;
				int lPageTemplateID = 0;
				
				// Delete the extra pages beyond those imported.
				if ( lOldPageCount > lPageCount )
				{
				    // With 5 old pages and 3 imported, only indexes 4 and 3 are examined; each one
				    // not flagged as from the community template is deleted, so zero to two pages
				    // go.
				    int nExtraPages = lOldPageCount - lPageCount;
				    int nPagesRemoved = 0;
					for (int i = lOldPageCount - 1; i >= lPageCount && nPagesRemoved < nExtraPages; i--) {
					    int lIsFromCommTemplate = spQRPages.ItemAsInt(i, 536870912);
				
					    //make sure you're not deleting pages from the community template
				        if (0 == lIsFromCommTemplate) {
					            lPageID = spQRPages.ItemAsInt(i, 1);
					    
					            pages.Delete(lPageID);
					            nPagesRemoved++;
					        }
					    }
					}		
				
				// Import Community Specific Settings
				final String[] arColumnNames = {"NAME","VALUE" };
				final Object[][] arCommunitySettings = MigrationHelpers.PXARRAY2D_LOAD(spME, "COMMSETTINGS", "SETTING", arColumnNames);
				
				if ( null != arCommunitySettings)
				{
					String strName;
					Object oValue;
					// The settings array is column-major: index 0 holds names and index 1 values,
					// and the row count is taken from the names column.
					final int nRows = arCommunitySettings[0].length;
					for (int j = 0; j < nRows; j++)
					{
						strName = (String)arCommunitySettings[0][j];
						oValue = arCommunitySettings[1][j];
						this.AddPreference(strName, oValue, 0, PT_PREF_TYPES.PT_PREFTYPE_ALL_USERS);
					}
				}
				
				String strPageElement;	// Name of page complex element: "COMMPAGE_0" ... "COMMPAGE_n"
				String strPageName;
				int lPageType;
				int lNumPageGadgets;
				int lColumn;
				for (int i = 0; i < lPageCount; i++)
				{
					// Page elements are named by index, starting with COMMPAGE_0.
					strPageElement = Global.ReplaceTokens("COMMPAGE_{0}", i);
					
					spME.BeginComplexElement(strPageElement, bStoring);
					
					strPageName = MigrationHelpers.PXSTRING_LOAD(spME, "PAGENAME", null);
					lPageType = PageUtils.ImportPageType(spME);
					final MigrationReference pagetempl = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "PAGETEMPLATEID");
					lPageTemplateID = pagetempl.GetObjectID();
				    
					boolean bNotDeletable = false;
					// Read first as an object reference and, if that raises PTException, again as
					// a plain integer; a non-zero result makes the page not deletable.
					if ( spME.ChildElementExists("FROMCOMMTEMPLATEID") ) {
				       
					    try {
					    	final MigrationReference fromcommtempl = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "FROMCOMMTEMPLATEID");
					    	bNotDeletable = ( 0 != fromcommtempl.GetObjectID() );
						}
					    catch ( PTException ptex ) {
						   
					    	// Fall back to reading the value as an integer.
					    	bNotDeletable = ( 0 != MigrationHelpers.PXINT_LOAD(spME, "FROMCOMMTEMPLATEID", 0));
						   
					    }
					}
					
					// Pages with template ID 0 are neither created nor changed; their element is
					// only entered and closed.
					if ( 0 != lPageTemplateID )
					{
						if ( i < spQRPages.RowCount() )
						{
							// i indexes the page query taken before the extra pages above were
							// deleted.
							lPageID = spQRPages.ItemAsInt(i, 1);
							page = (IPTPage) (pages.Open(lPageID, true));
						}
						else
						{
						     page = (IPTPage) pages.Create(this.GetAdminFolderID());
						}
						
						page.SetName(strPageName);
						page.SetPageType(lPageType);
						page.SetPageTemplateID(lPageTemplateID);
						
						page.SetNotDeletable(bNotDeletable);
						
						page.Store();
						page.UnlockObject();					
						
						// Gadgets not from the page template are removed first; those whose column
						// 1073741824 is non-zero stay on the page.
						IPTQueryResult spQRExistingGadgets = page.QueryPortlets();
						
						for (int j = 0; j < spQRExistingGadgets.RowCount(); j++) 
						{
						    int lGadgetID = spQRExistingGadgets.ItemAsInt(j, 1);
						    
						    //don't delete gadgets from the page template
						    int lFromPageTemplate = spQRExistingGadgets.ItemAsInt(j, 1073741824);
						    if (0 == lFromPageTemplate) {
						        page.RemovePortlet(lGadgetID);
						    }
						}  
						
						if ( spME.ChildElementExists("COMMPAGEGADGETS") )
						{
							spME.BeginComplexElement("COMMPAGEGADGETS", bStoring);
							int lFromPageTemplate = 0;
		
							lNumPageGadgets = MigrationHelpers.PXINT_LOAD(spME, "COMMPAGEGADGETCOUNT", 0);
							for( int j = 0; j < lNumPageGadgets; j++)
							{
								String strGadgetElement = Global.ReplaceTokens("COMMPAGEGADGET_{0}", j);
								
								spME.BeginComplexElement(strGadgetElement, bStoring);
								lFromPageTemplate = 0;
								
								if ( spME.ChildElementExists("FROMPAGETEMPLATE") )
								{
									lFromPageTemplate = MigrationHelpers.PXINT_LOAD(spME, "FROMPAGETEMPLATE", 0);
								}
								
								final MigrationReference gadget = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "GADGETID");
								int lGadgetID = gadget.GetObjectID();
								
								if (0 != lGadgetID)
								{
								    //If a gadget is from the page template, it is already on the community page.
								    if (0 == lFromPageTemplate) {
								        //add any gadgets that are not already on the page
	                                   	lColumn = 0;
								        lColumn = MigrationHelpers.PXINT_LOAD(spME, "COLUMN", lColumn);
		
								        page.AddPortlet(lGadgetID, lColumn);
								    }
									
									// Import the community-specific preferences of this gadget.
									
									final String[] asColumnNames =  {"NAME", "VALUE"};
									final Object[][] arCommGadgetSettings = MigrationHelpers.PXARRAY2D_LOAD(spME, "COMMGADGETSETTINGS",
											"SETTING", asColumnNames);
									
									if ( null != arCommGadgetSettings)
									{									
										AssignPreferences(arCommGadgetSettings, true, lGadgetID, PT_PREF_TYPES.PT_PREFTYPE_ALL_USERS);
									}
									
								}
								
								spME.EndComplexElement(strGadgetElement);
							}
							spME.EndComplexElement("COMMPAGEGADGETS");
						}
						
					} 
					
					spME.EndComplexElement(strPageElement);
				}	// for each page
				spME.EndComplexElement("COMMPAGES");
			}
		}
        }
		return;
		}
		catch (Exception exc) {
		    String strDescription = Global.DescribeFuncForError(exc,
		            new Object[]{"PTCommunity.Import", "pMigrationElement", pMigrationElement, "pMigrationConfigBag",
		            pMigrationConfigBag});
		    logger.Warn(exc, strDescription);
		    throw XPException.GetInstance(strDescription, exc);
		}
    }
	/*****************************************************************************
	 *	@brief	Upgrade community data from 4.5 and lower 
	 *	
	 *	@param		um - The upgrade manager
	 */
	public static void PerformUpgrade(PTUpgradeManager um)
	{
	    // Runs only when upgrading from version 4.5 or lower; otherwise nothing happens.
	    if (um.GetVersionUpgradingFrom() <= 4.5) {
	        
	        InternalSession ptIS = um.GetInternalSession();
	        IPTAdminCatalog ptCatalog = (IPTAdminCatalog)ptIS.GetSession().GetAdminCatalog();
            IPTObjectManager ptomCM = (IPTObjectManager)ptIS.GetSession().GetCommunities();
            IPTObjectManager ptsmOM = (IPTObjectManager)ptIS.GetSession().GetSiteMapFolders();
	        
            // Communities are read with plain SQL. Each row gets its folder first and then its
            // page positions, and each helper records its own errors, so one failing community
            // does not stop the rest.
            String strGetAllCommunitiesForUpgrade = "SELECT ObjectID, FolderID, Name, Description FROM PTCommunities";
            IOKDBCursor ptCursor = ptIS.CreateCursor(strGetAllCommunitiesForUpgrade, 7200);
            IOKDBResultSet ptResult = ptCursor.Open(-1);
            for (int i = 0; i < ptResult.GetNumRows(); i++) {
                IOKDBRow ptRow = ptResult.GetRow(i);
                //Create community folder
                PerformUpgradeCreateCommunityFolder(um, ptRow, ptCatalog, ptomCM, ptsmOM);
                //Update community pages' topicpos
                PerformUpgradeUpdateCommunityPagesTopicPos(um, ptRow, ptIS);
            }
	    }
	}
	 
    /**
     * Creates an admin folder under the row's FolderID, named and described like the community,
     * with the community's ACL copied in. It then creates a site-map root inside it, moves the
     * community into the new folder and points SiteMapRootID at the root through plain SQL. A null
     * description becomes empty; any exception is recorded, and steps already stored remain.
     */
    private static void PerformUpgradeCreateCommunityFolder(PTUpgradeManager um, IOKDBRow dbRow, IPTAdminCatalog ptAdminCat, IPTObjectManager ptomCM, IPTObjectManager ptomSM) {
        
        int nCommunityID = dbRow.GetInt("ObjectID");
        logger.Info(Global.ReplaceTokens("Create community folder and site map root folder for community {0}.", nCommunityID));
        try {
            //For the given row, create a community folder and a site map root folder
            //in that folder and update the community row to reference the site map root.
            int nFolderID = dbRow.GetInt("FolderID");
            String strName = dbRow.GetString("Name");
            String strDesc = dbRow.GetString("Description");
            if (null == strDesc) {
                strDesc = "";
            }
            logger.Info(Global.ReplaceTokens("Create community folder with name '{0}' for community {1}.", strName, nCommunityID));

            IPTAdminFolder ptCommFolder = ptAdminCat.CreateAdminFolder(nFolderID, 1);
            ptCommFolder.SetName(strName);
            ptCommFolder.SetDescription(strDesc);
            IPTServerContext ptscCommFolder = (IPTServerContext)ptCommFolder; 

            //Community folder gets the ACL of the community.
            IPTAccessList ptFolderACL = ptscCommFolder.GetACL();
            // Cleared completely, so after Merge the folder holds only the community's entries.
            ptFolderACL.ClearCompletely();
            IPTCommunity ptCommunity = (IPTCommunity)ptomCM.Open(nCommunityID, false);
            IPTServerContext ptscCommunity = (IPTServerContext)ptCommunity;
            IPTAccessList ptCommACL = ptscCommunity.GetACL();
            ptFolderACL.Merge(ptCommACL);
            ptscCommFolder.Store();
            ptscCommFolder.UnlockObject();

            int nCommunityFolderID = ptscCommFolder.GetObjectID();
            logger.Info(Global.ReplaceTokens("Create site map root folder in community folder {0} for community {1}.", nCommunityFolderID, nCommunityID));
            
            IPTSiteMapFolder ptSiteMapRoot = (IPTSiteMapFolder)ptomSM.Create(nCommunityFolderID);
            ptSiteMapRoot.SetName("Community Knowledge Directory");
            ptSiteMapRoot.SetDescription("Root folder of this Community's knowledge directory");
            
            IPTServerContext ptscSiteMapFolder = (IPTServerContext) ptSiteMapRoot;
            ptscSiteMapFolder.Store();
            ptscSiteMapFolder.UnlockObject();

            ptCommunity.SetName(ptCommFolder.GetName());
            ptCommunity.SetAdminFolderID(nCommunityFolderID);
            
            // Locked explicitly before Store and unlocked after, since the community was opened
            // with false.
            ptscCommunity.LockObject();
            ptscCommunity.Store();
            ptscCommunity.UnlockObject();
            
            int nSiteMapFolderID = ptscSiteMapFolder.GetObjectID();
            // The SQL text is built by token replacement from the two integer IDs.
            String strSQL = Global.ReplaceTokens("UPDATE PTCommunities SET SiteMapRootID={0} WHERE ObjectID={1}", nSiteMapFolderID, nCommunityID);
            logger.Info(Global.ReplaceTokens("Update community {0} with folder id {1} and site map root folder id {2}.", nCommunityID, nCommunityFolderID, nSiteMapFolderID));
            um.PerformSQLCommand(strSQL);

            
            
        }
        catch (Exception e) {
            um.RecordErrorAndContinue(XPException.GetInstance(e), 
                    "Error while upgrading Communities information, failed to create a community folder and site map root folder for community with id " + nCommunityID + ".");
                    
        }
    }
    
    /**
     * Numbers the community's pages 0, 1, 2 and so on in ascending page ID order: pages 40, 12 and
     * 25 get 12 as 0, 25 as 1 and 40 as 2. Each page is updated by its own SQL command.
     */
    private static void PerformUpgradeUpdateCommunityPagesTopicPos(PTUpgradeManager um, IOKDBRow dbRow, InternalSession ptIS) {
        // Set before the try, so the error text can still name a community; it stays 0 if the
        // row's ID cannot be read.
        int nCommunityID = 0;
        try {
            nCommunityID = dbRow.GetInt("ObjectID");
            logger.Info(Global.ReplaceTokens("Update the topicpos of the community pages of the community with id {0}.", nCommunityID));
            IOKDBCursor ptCursor = ptIS.CreateCursor("SELECT PageID FROM PTCommPages WHERE CommunityID=? ORDER BY PageID ASC", 7200);
            ptCursor.SetInt(0, nCommunityID);
            IOKDBResultSet ptResult = ptCursor.Open(-1);
            for (int i = 0; i < ptResult.GetNumRows(); i++) {
                IOKDBRow ptRow = ptResult.GetRow(i);
                int nPageID = ptRow.GetInt("PageID");
                String strSQL = Global.ReplaceTokens("UPDATE PTCommPages SET TopicPos={0} WHERE PageID={1}", i, nPageID);
                logger.Info(Global.ReplaceTokens("Update community page {0} of the community {1} with topicpos {2}.", nPageID, nCommunityID, i));
                um.PerformSQLCommand(strSQL);
            }
        }
        catch (Exception e) {
            um.RecordErrorAndContinue(XPException.GetInstance(e), 
                    "Error while upgrading Communities information, failed to update the topicpos of the community pages of the community with id " + nCommunityID + ".");
                    
        }
        
    }
}
