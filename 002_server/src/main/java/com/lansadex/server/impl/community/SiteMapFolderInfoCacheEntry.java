package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSiteMapFolder;
import com.lansadex.server.impl.admin.ObjectManagedObjectCache;
import com.lansadex.server.impl.admin.ObjectManagedObjectCacheEntry;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTCardCache;
import com.lansadex.server.impl.directory.PTCardCacheEntry;
import com.lansadex.server.impl.directory.PTFolderCache;
import com.lansadex.server.impl.directory.PTFolderCacheEntry;

/** 
 * Cache entry for a site map folder: its name, description and ACL, plus the
 * links and subfolders it contains.
 */
public class SiteMapFolderInfoCacheEntry extends LansadexObjectCacheEntry
{
	/* Member */
	// Whether this object is valid (initialized)
	private boolean m_bIsValid = false;
	/**
	 * When true, only the ID, name, description, ACL and localized flag are set. Links and
	 * subfolders are loaded on the first request for them.
	 */
	private boolean m_bIsPartialInit = false;										// most of the members are not initialized

	// Lansadex object ID
	private int	m_nSiteMapFolderID = -1;
	
	// The name and description of the site map folder
	private String m_strSiteMapFolderName;
	private String m_strSiteMapFolderDesc;

	// The ACLs for the site map folder
	private IPTAccessList m_ptACL;

	private boolean m_bIsLocalized;

	// All of the links - there are QR's so they can be translated into an array directly
	private IPTQueryResult m_qrSubFolders;
	private IPTQueryResult m_qrLinks;	

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, SiteMapFolderInfoCacheEntry.class); 


	/* Methods */

	/**
	 * Initialize the object by reading the desired site map info object from the database.
	 */
	public boolean Initialize(int nSiteMapFolderID, InternalSession ptIS)
	{
    	// The entry stays invalid until every step below completes, so a failure while reading
    	// leaves it marked invalid.
    	if (m_bIsValid)
			this.m_bIsValid = false;

		//get a site map folder object
		IPTSiteMapFolder ptThisSiteMapFolder = (IPTSiteMapFolder)ptIS.GetSession().GetSiteMapFolders().Open(nSiteMapFolderID, false);

		m_nSiteMapFolderID = nSiteMapFolderID;
		m_strSiteMapFolderName = ptThisSiteMapFolder.GetName();
		m_strSiteMapFolderDesc = ptThisSiteMapFolder.GetDescription();
		m_ptACL = ptThisSiteMapFolder.GetACL();
		IPTLocalizable ptLoc = (IPTLocalizable)ptThisSiteMapFolder;
		m_bIsLocalized = ptLoc.GetIsLocalized();

		// Query the links
		this.CacheLinks(nSiteMapFolderID, ptIS);

		this.CacheSubfolders(nSiteMapFolderID, ptIS);

		// The partial flag is cleared only after both queries succeed. A lite entry whose load
		// fails therefore tries again on the next GetLinks or GetSubFolders call.
		this.m_bIsPartialInit = false;
		m_bIsValid = true;
		return true;
	}

	public boolean InitializeLite(int nSiteMapFolderID, String strName, String strDesc, IPTAccessList ptACL, boolean bIsLocalized)
	{
		m_nSiteMapFolderID = nSiteMapFolderID;
		m_strSiteMapFolderName = strName;
		m_strSiteMapFolderDesc = strDesc;
		m_ptACL = ptACL;
		m_bIsLocalized = bIsLocalized;

		// Lite entries carry no links or subfolders. GetLinks and GetSubFolders run a full
		// Initialize the first time either is called.
		this.m_bIsPartialInit = true;
		this.m_bIsValid = true;
		return true;
	}
	
	// Return the ID of the object, as well as name/description and ACL
	@Override public int GetObjectID() { return m_nSiteMapFolderID; }
	/**
	 * This works on lite entries too, because it only reads fields that InitializeLite sets.
	 */
	@Override public String GetName(InternalSession ptIS) { return PTLocalizable.GetLocalizedNameFromCacheStatic(515, this.m_nSiteMapFolderID, m_bIsLocalized, ptIS, m_strSiteMapFolderName); }
	@Override public String GetDescription(InternalSession ptIS) { return PTLocalizable.GetLocalizedDescriptionFromCacheStatic(515, this.m_nSiteMapFolderID, m_bIsLocalized, ptIS, m_strSiteMapFolderDesc); }
	@Override public IPTAccessList GetACL() { return m_ptACL; }
	
	// And return the limited set of data about SubFolders and Links
	public IPTQueryResult GetSubFolders(InternalSession ptIS) { if (this.m_bIsPartialInit) { this.Initialize(this.m_nSiteMapFolderID, ptIS); } return m_qrSubFolders; }
	/**
	 * For a lite entry, this runs the full database read with the caller's session, so the first
	 * call costs two queries.
	 */
	public IPTQueryResult GetLinks(InternalSession ptIS) { if (this.m_bIsPartialInit) { this.Initialize(this.m_nSiteMapFolderID, ptIS); } return m_qrLinks; }

	// Builds the IPTQueryResult of all links in this SiteMapFolder and caches the linked objects
	private void CacheLinks(int nThisSiteMapFolderID, InternalSession ptIS)
	{
		String strSQL = CommPkgSQL.GetQuery("SITEMAP_GET_SITE_MAP_LINKS");
        IOKDBCursor cursor = ptIS.CreateCursor(strSQL);
        // All five placeholders in the query take this folder's ID.
        cursor.SetInt(0, nThisSiteMapFolderID);
        cursor.SetInt(1, nThisSiteMapFolderID);
        cursor.SetInt(2, nThisSiteMapFolderID);
        cursor.SetInt(3, nThisSiteMapFolderID);
        cursor.SetInt(4, nThisSiteMapFolderID);
        IOKDBResultSet results = cursor.Open(-1);
        
        // Convert DB Result Set to the 2D array format used by Portal objects
    	Object[][] portalResults = Global.InvertToPortalResultSet(results);
    	
    	// Because the results from the query contain links for several different
    	// columns we convert it in to a ptquery result here to help us loop over the data 
    	int[] arrPropIDs; 
    	arrPropIDs = new int[11];
		arrPropIDs[0] = 1;
		arrPropIDs[1] = 262144;
		arrPropIDs[2] = 16;
		arrPropIDs[3] = 32;
		arrPropIDs[4] = 1048576;
		arrPropIDs[5] = 2097152;
		arrPropIDs[6] = 4194304;
		arrPropIDs[7] = 524288;
		arrPropIDs[8] = 8;
		arrPropIDs[9] = 8388608;	
		arrPropIDs[10] = 8192;
									
		// Create a query result out of the results of the query
		IPTQueryResult ptTempQR = new PTQueryResult(arrPropIDs, portalResults);
		
		int nNumRows = ptTempQR.RowCount();
		
		// First loop through to count the number of links
		int nLastLink = -1;
		int nCurrentLink = 0;
		int nNumLinks = 0; 
		// This counts runs of equal values in column 1, so rows for one link must be adjacent. For
		// example, IDs 5,5,7 count as 2 links, but 5,7,5 count as 3. Because nLastLink starts at
		// -1, the first row always starts a run.
		for (int j = 0; j < nNumRows; j++)
		{
			nCurrentLink = ptTempQR.ItemAsInt(j, 1);

			if(nCurrentLink != nLastLink)
				nNumLinks++;

			nLastLink = nCurrentLink; 
		}
		
		// Create the array that will hold the arrLinks (8 props each)
	    Object[][] arrLinks = new Object[8][nNumLinks];
	    // Initialize some variables before each iteration
		int nRowInArray = 0;
		int nRowInQR = 0;
		// keep track of all the communities in the folder
		XPArrayList xpalCommunities = new XPArrayList();
		
		// arrLinks has one slot for each run counted above, and each pass must consume exactly one
		// run or the array overflows. A collaboration link consumes a single row, so the query
		// must return only one row per collaboration link.
		while(nRowInQR < nNumRows)
		{
			// These don't repeat, and can only be overwritten
			// with other info if it's a SITEMAPFOLDER - the
			// SELECT statement is arranged that way
			int nLinkObjectID = ptTempQR.ItemAsInt(nRowInQR, 2097152);
			int nLinkClassID = ptTempQR.ItemAsInt(nRowInQR, 1048576);
			String strName = ptTempQR.ItemAsString(nRowInQR, 16);
			String strDesc = ptTempQR.ItemAsString(nRowInQR, 32);
			int nIsLocalized = ptTempQR.ItemAsInt(nRowInQR, 8);
			boolean bIsLocalized = (nIsLocalized == 1)? true : false;
			
			// These will be fixed for each link
			int nObjectID = ptTempQR.ItemAsInt(nRowInQR, 1);
			int nLinkCommID = ptTempQR.ItemAsInt(nRowInQR, 4194304);
			String strLinkURL = ptTempQR.ItemAsString(nRowInQR, 524288);
			
			// We want to get the proper GID from the Users or ActiveGroups table
			// *may* need to call this when we go to set things up
			String strGID = ptTempQR.ItemAsString(nRowInQR, 262144);
			
			// If it's not a Collaboration we have to go get access info
			if(nLinkClassID != 517)
			{
				PTAccessList ptACL = new PTAccessList();
				
				int nCurrentObjectID = nObjectID;
				
				// This folds the adjacent rows with the same object ID into one ACL, and stops at
				// the first row of the next link.
				while(nRowInQR < nNumRows && nCurrentObjectID == nObjectID)
				{
					// from the ACLs of the linked object
					int nUserOrGroupID = ptTempQR.ItemAsInt(nRowInQR, 8388608);
					
					int nAccessLevel = ptTempQR.ItemAsInt(nRowInQR, 8192);
					
					int nClassID;
					
					// Negative IDs are users, so negate them.
					if(nUserOrGroupID < 0)
					{
						// Negative IDs mark users. For example, -42 becomes user 42 with class 1,
						// while 42 stays group 42 with class 2.
						nClassID = 1; 
						nUserOrGroupID = -nUserOrGroupID;
					}
					else
						// Otherwise a group in an Access Item
						nClassID = 2;
					
					ptACL.Add(nClassID, nUserOrGroupID, nAccessLevel , "", -1, false);
					
					nRowInQR++;
					
					if(nRowInQR < nNumRows)
						nCurrentObjectID = ptTempQR.ItemAsInt(nRowInQR, 1);
				}
				
				// Add this object to its class cache
				switch (nLinkClassID)
				{
				case 1: // user
					ObjectManagedObjectCacheEntry ptLinkOMOCacheEntry = new ObjectManagedObjectCacheEntry();
					ptLinkOMOCacheEntry.Initialize(nLinkObjectID, 1, ptACL, strName, strDesc, bIsLocalized);
					
					ObjectManagedObjectCache.USER_CACHE.InsertObject((LansadexObjectCacheEntry)ptLinkOMOCacheEntry);
		
					break;
		
				case 17: // directory folder
					
					PTFolderCacheEntry ptFolderCacheEntry = new PTFolderCacheEntry();
					
					ptFolderCacheEntry.Initialize(nLinkObjectID, ptACL, strName, strDesc, bIsLocalized);
												
					PTFolderCache.CACHE_INSTANCE.InsertObject((LansadexObjectCacheEntry)ptFolderCacheEntry);
					
					break;
		
				case 18: // directory card
					
					PTCardCacheEntry ptCardCacheEntry = new PTCardCacheEntry();
					ptCardCacheEntry.Initialize(nLinkObjectID, ptACL, strName, strDesc);
					PTCardCache.CACHE_INSTANCE.InsertObject((LansadexObjectCacheEntry)ptCardCacheEntry);
					
					break;
		
				case 514: // page
					// add cache entry here so that we don't need to look it up again
					
					//keep track of all unique communities for this folder
					if (!xpalCommunities.Contains(new Integer(nLinkCommID)))
						xpalCommunities.Add(new Integer(nLinkCommID));
					
					// An existing page entry is kept as it is. Only pages not yet cached get a
					// lite entry.
					PageInfoCacheEntry ptPageCacheEntry = (PageInfoCacheEntry)PageInfoCache.CACHE_INSTANCE.FindObjectInsecure(nLinkObjectID);
					if (null == ptPageCacheEntry) {
						ptPageCacheEntry = new PageInfoCacheEntry();
						ptPageCacheEntry.InitializeLite(nLinkObjectID, strName, strDesc, ptACL);
						PageInfoCache.CACHE_INSTANCE.InsertObject((LansadexObjectCacheEntry)ptPageCacheEntry);
					}
					
					break;
		
				default:
		
					// An unknown class ID aborts the whole read, which leaves this entry invalid.
					ThrowException("SiteMapFolderInfoCacheEntry.CacheLinks: Invalid link class id", -2147467259);
					
					break;
				}
			}
			else
			{
				// It is a collab object; it takes a single row
				nRowInQR++;
			}						
					
			// Add this link info to the array
			arrLinks[0][nRowInArray] = new Integer(nObjectID);
			arrLinks[1][nRowInArray] = strGID;
			arrLinks[2][nRowInArray] = strName;
			arrLinks[3][nRowInArray] = strDesc;
			arrLinks[4][nRowInArray] = strLinkURL;
			arrLinks[5][nRowInArray] = new Integer(nLinkClassID);
			arrLinks[6][nRowInArray] = new Integer(nLinkObjectID);
			arrLinks[7][nRowInArray] = new Integer(nLinkCommID);

			// Clear out the strName and strDesc, in case the next links has no name/desc
			strName = "";
			strDesc = "";

			nRowInArray++;
			
		}
		// Create a QR out of them
		int[] arPropIDsLinks;
		arPropIDsLinks = new int[8];
		arPropIDsLinks[0] = 1;
		arPropIDsLinks[1] = 262144;
		arPropIDsLinks[2] = 16;
		arPropIDsLinks[3] = 32;
		arPropIDsLinks[4] = 524288;
		arPropIDsLinks[5] = 1048576;
		arPropIDsLinks[6] = 2097152;
		arPropIDsLinks[7] = 4194304;
		
		m_qrLinks = new PTQueryResult(arPropIDsLinks, arrLinks);
		
		//now we go after all of the communities - bulk the get to speed this up
		//we need community names, community access info, etc
		if (0 < xpalCommunities.GetSize())
		{
			
			
			// The community IDs are joined into a comma-separated list for the query, so 12, 40
			// and 7 become "12,40,7". Five characters per ID is only the starting size.
			XPStringBuilder sb = new XPStringBuilder(5 * (xpalCommunities.GetSize()));
			for (int i = 0; i < xpalCommunities.GetSize(); i++)
			{
				if (0 != i)
					sb.Append(",");
				sb.Append(XPConvert.ToInteger(xpalCommunities.GetElement(i)));
			}
			
			cursor = ptIS.CreateCursor(XPFormat.Format(CommPkgSQL.GetQuery("SITEMAP_GET_COMMUNITIES_WITH_ACLS"), new Object[] {sb.ToString()}));
			
	        results = cursor.Open(-1);
	        
	        //each item in this list will have ACL data we need to parse!
	        int nResultRow = 0;
	        int nResultRows = results.GetNumRows();
	        while (nResultRow < nResultRows)
	        {
	        	// Rows must also be grouped by ObjectID here. A community that is already cached
	        	// advances one row per pass, so each of its remaining ACL rows repeats the cache
	        	// lookup.
	        	int nCommunityID = results.GetRow(nResultRow).GetInt("ObjectID"); 
	        	CommunityInfoCacheEntry ptCommEntry = (CommunityInfoCacheEntry)CommunityInfoCache.CACHE_INSTANCE.FindObjectInsecure(nCommunityID);
	        	if (null == ptCommEntry)
	        	{
        			String strCommName = results.GetRow(nResultRow).GetString("Name");
        			String strCommDesc = results.GetRow(nResultRow).GetString("Description");
							
	        		//if we are here, this community does not exist in the cache yet - we have to piece it together
	        		//first, gather up any ACL data we may have for this community and insert it into a new ACL item
	        		PTAccessList ptCommACL = new PTAccessList();
	        		
	        		int nCurrentCommID = nCommunityID;
	        		while (nResultRow < nResultRows && nCurrentCommID == nCommunityID)
	        		{
	        			int nCommUserOrGroupID = results.GetRow(nResultRow).GetInt("GroupID");
	        			int nCommAccessLevel = results.GetRow(nResultRow).GetInt("AccessLevel");
	        			int nClassID;
	        			if (nCommUserOrGroupID < 0)
	        			{
	        				//this is a user
	        				nClassID = 1;
	        				nCommUserOrGroupID = -nCommUserOrGroupID;
	        			} else {
	        				nClassID = 2;
	        			}
	        			
	        			ptCommACL.Add(nClassID, nCommUserOrGroupID, nCommAccessLevel, "", -1, false);
		        		
	        			nResultRow++;
	        			if (nResultRow < nResultRows)
		        			nCurrentCommID = results.GetRow(nResultRow).GetInt( "ObjectID"); 
	        		}

	        		// we now have the list of acl data for this community - build this object
	        		// (it is not inserted into the community cache)
	        		ptCommEntry = new CommunityInfoCacheEntry();
	        		ptCommEntry.InitializeLite(nCommunityID, strCommName, strCommDesc, ptCommACL);
	        	} else {
	        		//no need to cache this one - its already in there
	        		nResultRow++;
	        	}
	        	
	        }	        
		}
	}
	
	// Builds the IPTQueryResult with IDs of all Subfolders under this SiteMapFolder and caches the subfolders
	private void CacheSubfolders(int nThisSiteMapFolderID, InternalSession ptIS)
	{
        String strSQL = CommPkgSQL.GetQuery("SITEMAP_GET_SUBFOLDERS");
        IOKDBCursor cursor = ptIS.CreateCursor(strSQL);
        cursor.SetInt(0, nThisSiteMapFolderID);
        IOKDBResultSet results = cursor.Open(-1);
        
        // Convert DB Result Set to the 2D array format used by Portal objects
    	Object[][] portalResults = Global.InvertToPortalResultSet(results);
    	
    	int[] arPropIDsQueriedSubfolders = new int[6];
    	
    	arPropIDsQueriedSubfolders[0] = 1;
    	arPropIDsQueriedSubfolders[1] = 16;
    	arPropIDsQueriedSubfolders[2] = 32;
    	arPropIDsQueriedSubfolders[3] = 8;
    	arPropIDsQueriedSubfolders[4] = 8388608;
    	arPropIDsQueriedSubfolders[5] = 8192;
    	  	
    	// Create a query result out of the results of the query
		PTQueryResult ptTempQR = new PTQueryResult(arPropIDsQueriedSubfolders, portalResults);
		
		// The array from the IPTQueryResult is SiteMapFolderID (#) then Name (String) | Description (String) | IsLocalized 
		int nNumRows = ptTempQR.RowCount();
		
		// First loop through to count the number of Subfolders
		int nLastSubfolder = -1;
		int nCurrentSubfolder = 0;
		int nNumSubFolders = 0;
		// This uses the same run counting as the links, so rows must be grouped by subfolder ID or
		// arrSubfolders is too small.
		for (int i = 0; i < nNumRows; i++)
		{
			nCurrentSubfolder = ptTempQR.ItemAsInt(i, 1);

			if(nCurrentSubfolder != nLastSubfolder)
				nNumSubFolders++;

			nLastSubfolder = nCurrentSubfolder; 
		}
		
		// Create the array of subfolder IDs
	    Object[][] arrSubfolders = new Object[1][nNumSubFolders];
    	
		// Initialize some variables before each iteration
		int nRowInArray = 0;
		int nRowInQR = 0;
		while(nRowInQR < nNumRows)
		{
			int nSubfolderObjectID = ptTempQR.ItemAsInt(nRowInQR, 1);
			String strName = ptTempQR.ItemAsString(nRowInQR, 16);
			String strDesc = ptTempQR.ItemAsString(nRowInQR, 32);
			int nIsLocalized = ptTempQR.ItemAsInt(nRowInQR, 8);
			boolean bIsLocalized = (nIsLocalized == 1)? true : false;
			
			PTAccessList ptACL = new PTAccessList();
			
			int nCurrentObjectID = nSubfolderObjectID;
			
			// Each subfolder spans one or more adjacent rows, one for each ACL entry.
			while(nRowInQR < nNumRows && nCurrentObjectID == nSubfolderObjectID)
			{
				// Get the ACL entries of the subfolder from this row
				int nUserOrGroupID = ptTempQR.ItemAsInt(nRowInQR, 8388608);
				
				int nAccessLevel = ptTempQR.ItemAsInt(nRowInQR, 8192);
				
				int nClassID;
				
				// Negative IDs are users, so negate them.
				if(nUserOrGroupID < 0)
				{
					// It is a user
					nClassID = 1;
					nUserOrGroupID = -nUserOrGroupID;
				}
				else
					// Otherwise a group in an Access Item
					nClassID = 2;
				
				ptACL.Add(nClassID, nUserOrGroupID, nAccessLevel, "", -1, false);

				nRowInQR++;		// Move to the next row
				
				// As long as we're within the number of rows, get the objectID info
				if(nRowInQR < nNumRows)
					nCurrentObjectID = ptTempQR.ItemAsInt(nRowInQR, 1);
			}
			
			// Subfolders are cached as lite entries, and their links and subfolders load only when
			// requested.
			SiteMapFolderInfoCacheEntry ptSiteMapFolderCacheEntry = new SiteMapFolderInfoCacheEntry();
			ptSiteMapFolderCacheEntry.InitializeLite(nSubfolderObjectID, strName, strDesc, ptACL, bIsLocalized);
			SiteMapFolderInfoCache.CACHE_INSTANCE.InsertObject((LansadexObjectCacheEntry)ptSiteMapFolderCacheEntry);
			
			// Clear out the strName and strDesc, in case the next subfolders has no name/desc
			strName = "";
			strDesc = "";
			
			// Add this to the array now
			arrSubfolders[0][nRowInArray] = new Integer(nSubfolderObjectID);
	
			nRowInArray++;
		}
			
		// We only really need the objectID property
		int[] arPropIDsSubfolders;
		// Only the ID column is kept. With no subfolders, the result has zero rows.
		arPropIDsSubfolders = new int[] {1};
		
		// It is possible for there to be no subfolders
		m_qrSubFolders = new PTQueryResult(arPropIDsSubfolders, arrSubfolders);
	}
	
	/**
	 * @return the site map folder name
	 */
	@Override
	public String GetPrimaryName()
	{
		return this.m_strSiteMapFolderName;
	}
}
