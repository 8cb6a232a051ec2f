/*
 * Exposes one site map folder, identified by ID, to a caller's InternalSession, reading its data
 * from SiteMapFolderInfoCache. Each public method takes the lock from GetSynchronizeLock() before
 * touching the cache, and on any exception logs a warning and rethrows it wrapped in an
 * XPException. GetDescription and GetAccessLevel read the entry without a security check, while
 * QueryLinks, QuerySubfolders and GetName go through GetSecuredGetSiteMapFolderInfoCacheObj. The
 * two query methods filter their child rows through AddLinkCheckACL, which collects each row the
 * session may see as an Object[]. They then turn that row list into the column arrays a
 * PTQueryResult is built from.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSiteMapFolderInfo;
import com.lansadex.server.impl.admin.ObjectManagedObjectCache;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTCardCache;
import com.lansadex.server.impl.directory.PTFolderCache;

public class PTSiteMapFolderInfo extends PTBase implements IPTSiteMapFolderInfo
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTSiteMapFolderInfo.class);
	/**
	 * Folder ID used as the cache key on every lookup, set once by the constructor.
	 */
	private int m_nSiteMapFolderID;
	/**
	 * Session passed to every cache lookup and entry getter, so security checks and localized
	 * values follow this caller.
	 */
	private InternalSession m_InternalSession;

	public PTSiteMapFolderInfo(int nSiteMapFolderID, InternalSession ptIS)
	{
		super();
		// Rejects a null session here, since every later method dereferences it without checking.
		XPAssert.AssertArgumentNotNull("PTSiteMapFolder constructor: null InternalSession", ptIS);
		m_nSiteMapFolderID = nSiteMapFolderID;
		m_InternalSession = ptIS;
	}



	public String GetDescription()
	{	String desc = "";
		try
		{			
			synchronized(GetSynchronizeLock())
			{				
				// Insecure lookup: the description is returned even when a secured lookup would
				// refuse this session.
				LansadexObjectCacheEntry ptSMObj = SiteMapFolderInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nSiteMapFolderID, m_InternalSession);
				if (null != ptSMObj)
					return ptSMObj.GetDescription(m_InternalSession);
			}
			// Reached only when the cache returned no entry, so a missing folder yields "" rather
			// than an error.
			return desc;
		}
		catch (Exception exc)
		{
			desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapFolderInfo.GetDescription"});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}	

	public int GetAccessLevel()
	{		
		try
		{
			synchronized(GetSynchronizeLock())
			{				
				LansadexObjectCacheEntry ptSMObj = SiteMapFolderInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nSiteMapFolderID, m_InternalSession);
				if (null != ptSMObj)
					return ptSMObj.GetAccessLevel( m_InternalSession.GetSession());
			}
			// A missing folder reports access level 0 instead of throwing.
			return 0;
		}
		catch (Exception exc)
		{	String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapFolderInfo.GetAccessLevel"});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public IPTQueryResult QueryLinks()
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				// Secured lookup; a missing or inaccessible folder is handed to ThrowException
				// before any links are read.
				SiteMapFolderInfoCacheEntry ptSMObj =  GetSecuredGetSiteMapFolderInfoCacheObj();
				IPTQueryResult qrLinks = ptSMObj.GetLinks(m_InternalSession);
				int nNumLinks = qrLinks.RowCount();
				XPArrayList arrLinks = new XPArrayList();					
				for (int i=0; i<nNumLinks; i++)
				{
					// The column read here is the class ID that picks the security check in
					// AddLinkCheckACL; the next column is the linked object's ID.
					int nLinkClassID = qrLinks.ItemAsInt(i, 1048576);
					int nLinkObjectID = qrLinks.ItemAsInt(i, 2097152);					
					// checking acl and adding link data if the object is accessible
					AddLinkCheckACL(nLinkClassID, nLinkObjectID, qrLinks, arrLinks, i);					
				}					
				// Transposes the accepted rows into column-major form: arrSecureLinks[c][r] is
				// column c of row r. With 5 rows read and 3 accepted, each of the 8 columns has
				// length 3. If nothing is accepted, the columns are empty and the result has zero
				// rows.
				Object[][] arrSecureLinks = new Object[8][ arrLinks.GetSize() ];
				for (int i=0;i<arrLinks.GetSize();i++)
				{
					Object[] objLinkInfo = (Object[]) arrLinks.GetElement(i);
					arrSecureLinks[0][i] = objLinkInfo[0];
					arrSecureLinks[1][i] = objLinkInfo[1];
					arrSecureLinks[2][i] = objLinkInfo[2];
					arrSecureLinks[3][i] = objLinkInfo[3];
					arrSecureLinks[4][i] = objLinkInfo[4];
					arrSecureLinks[5][i] = objLinkInfo[5];
					arrSecureLinks[6][i] = objLinkInfo[6];
					arrSecureLinks[7][i] = objLinkInfo[7];
				}
				// Column IDs for the result, in the same order as the indices AddLinkCheckACL
				// fills in each 8-element link array; changing one order without the other
				// mislabels columns.
				int[] arrPropIDs = new int[8];
				arrPropIDs[0] = 1;
				arrPropIDs[1] = 262144;
				arrPropIDs[2] = 16;
				arrPropIDs[3] = 32;
				arrPropIDs[4] = 524288;
				arrPropIDs[5] = 1048576;
				arrPropIDs[6] = 2097152;
				arrPropIDs[7] = 4194304;
				return new PTQueryResult(arrPropIDs, arrSecureLinks);				
			}
		}
		catch (Exception exc)
		{	String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapFolderInfo.QueryLinks"});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}
	
	public int GetObjectID()
	{		
		try
		{			
			synchronized(GetSynchronizeLock())
			{
				// The ID is fixed at construction, so this never touches the cache.
				return m_nSiteMapFolderID;
			}
		}
		catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapFolderInfo.GetObjectID"});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}
	
	public IPTQueryResult QuerySubfolders()
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{				
				SiteMapFolderInfoCacheEntry ptSMObj =  GetSecuredGetSiteMapFolderInfoCacheObj();
				IPTQueryResult qrSubfolders = ptSMObj.GetSubFolders(m_InternalSession);									
				int nNumSubfolders = qrSubfolders.RowCount();
				XPArrayList arrSubFolders = new XPArrayList();					
				for (int i=0; i<nNumSubfolders; i++)
				{
					// Every subfolder row is checked as class 515, so AddLinkCheckACL stores a
					// 3-element array of ID, name and description for it.
					int nSiteMapFolderObjectID = qrSubfolders.ItemAsInt(i, 1);
					// checking acl and adding subfolder data if the object is accessible 
					AddLinkCheckACL(515, nSiteMapFolderObjectID, qrSubfolders, arrSubFolders, i);
				}
				
				Object[][] arrSecureSubFolders = new Object[3][ arrSubFolders.GetSize() ];
				for (int i=0;i<arrSubFolders.GetSize();i++)
				{
					Object[] arrFolderInfo = (Object[]) arrSubFolders.GetElement(i);
					arrSecureSubFolders[0][i] = arrFolderInfo[0];
					arrSecureSubFolders[1][i] = arrFolderInfo[1];
					arrSecureSubFolders[2][i] = arrFolderInfo[2];					
				}
				
				// These column IDs line up with the 3-element arrays built for class 515 in
				// AddLinkCheckACL.
				int[] arrPropIDs = new int[3];
				arrPropIDs[0] = 1;
				arrPropIDs[1] = 16;
				arrPropIDs[2] = 32;
				return new PTQueryResult(arrPropIDs, arrSecureSubFolders);
			}
		}
		catch (Exception exc)
		{	String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapFolderInfo.QuerySubfolders"});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}
	 
	public String GetName()
	{
		String strLocalizedName = null;
		try
		{
			synchronized(GetSynchronizeLock())
			{				
				SiteMapFolderInfoCacheEntry ptSMObj = null;				
				// An insecure lookup comes first: if the folder is not in the cache at all, the
				// method returns null instead of raising the security error.
				ptSMObj = (SiteMapFolderInfoCacheEntry)SiteMapFolderInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nSiteMapFolderID, m_InternalSession);
				if (null != ptSMObj)
				{					
					// The folder exists, so it is looked up again with a security check; a session
					// without access goes to ThrowException rather than getting the name.
					ptSMObj =  GetSecuredGetSiteMapFolderInfoCacheObj();
					strLocalizedName = ptSMObj.GetName( m_InternalSession );					
				}
				return strLocalizedName;
			}
		}
		catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapFolderInfo.GetName"});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}		
	}
	// for internal use only
	private SiteMapFolderInfoCacheEntry GetSecuredGetSiteMapFolderInfoCacheObj()
	{		
		// A null result covers both a missing folder and one the session may not access.
		SiteMapFolderInfoCacheEntry ptSMObj = (SiteMapFolderInfoCacheEntry) SiteMapFolderInfoCache.CACHE_INSTANCE.FindOrCreateObjectCheckSecurity(m_nSiteMapFolderID, m_InternalSession);
		if( null == ptSMObj )
		{
			logger.Debug("PTSiteMapFolderInfoCache.FindOrCreateObjectCheckSecurity: Cache miss! could not find SiteMapFolder " + m_nSiteMapFolderID + ".");			
			// The ID is included in the message so the log and the error show which folder failed.
			ThrowException("PTSiteMapFolderInfoCache.FindOrCreateObjectCheckSecurity: Cache miss! could not find SiteMapFolder " + m_nSiteMapFolderID + ".", 
					-2147467259);
		}
		return ptSMObj;
	}
	
	/* 
	 * checks if the user can access the object of class "nLinkClassID" 
	 * having ID "nLinkObjectID". If access is granted then the link of the object
	 * is added. 	
	 */					
	private void AddLinkCheckACL(int nLinkClassID, int nLinkObjectID, 
			 IPTQueryResult qrLinks, 
			 XPArrayList arrLinks, int nCurrentRow)
	{
		// Stays false unless a case below grants access, so only checked rows are added.
		boolean bCanAccessObject = false;		
		LansadexObjectCacheEntry ptObjectEntry = null;
		switch(nLinkClassID)
		{
			case 1:
			{
				// Users are found through FindObjectCheckSecurity, unlike the other classes, which
				// use FindOrCreateObjectCheckSecurity.
				ptObjectEntry = (LansadexObjectCacheEntry) ObjectManagedObjectCache.USER_CACHE.FindObjectCheckSecurity(nLinkObjectID, m_InternalSession);							
				bCanAccessObject = (null != ptObjectEntry);
				break;
			}
			case 17:
			{
				ptObjectEntry = (LansadexObjectCacheEntry) PTFolderCache.CACHE_INSTANCE.FindOrCreateObjectCheckSecurity(nLinkObjectID, m_InternalSession);								
				bCanAccessObject = (null != ptObjectEntry);
				break;
			}
			case 18:
			{
				ptObjectEntry = (LansadexObjectCacheEntry) PTCardCache.CACHE_INSTANCE.FindOrCreateObjectCheckSecurity(nLinkObjectID, m_InternalSession);								
				bCanAccessObject = (null != ptObjectEntry);
				break;
			}
			
			case 514:
			{				
				// page: the page and its community must both be accessible
				ptObjectEntry = (LansadexObjectCacheEntry) PageInfoCache.CACHE_INSTANCE.FindOrCreateObjectCheckSecurity(nLinkObjectID, m_InternalSession);					
				bCanAccessObject = (null != ptObjectEntry);
				if(bCanAccessObject)
				{
					// The community ID comes from the same link row, from the column that is also
					// copied into index 7 of the link array.
					int nCommunityID = qrLinks.ItemAsInt(nCurrentRow, 4194304);					
					LansadexObjectCacheEntry ptCommEntry = (LansadexObjectCacheEntry)
					  CommunityInfoCache.CACHE_INSTANCE.FindOrCreateObjectCheckSecurity(nCommunityID, m_InternalSession);
					bCanAccessObject = (null != ptCommEntry);								  
				}
				break;				
			}
				
			case 515:
			{
				ptObjectEntry = (LansadexObjectCacheEntry) SiteMapFolderInfoCache.CACHE_INSTANCE.FindOrCreateObjectCheckSecurity(nLinkObjectID, m_InternalSession);								
				bCanAccessObject = (null != ptObjectEntry);  
				break;
			}
			case 517: 
			{
				// no security check for this class, the link is always added
				bCanAccessObject = true;
				break;
			}				
			
			default:
			{ 
				// If ThrowException returns, bCanAccessObject is still false and the row is
				// skipped.
				ThrowException("PTSiteMapFolderInfo.AddLinkCheckACL: Invalid ClassID", -2147467259);	
			}			
		}// end switch
		
		// if the user can access the object then retrieve its name and description
		// and the link information record is added to the result set.
		if( bCanAccessObject ) 
		{
			/*			 
			 * Object name: for a page the name is built from
			 * the community name and the page name.
			 */
			String strName = ""; 
			String strDesc = "";			
			if (514 == nLinkClassID)
			{
				// The community is looked up again here because the entry from the access check
				// was scoped to the switch case. It is non-null here because access was granted
				// only when that lookup succeeded.
				int nCommunityID = qrLinks.ItemAsInt(nCurrentRow, 4194304);					
				LansadexObjectCacheEntry ptCommEntry = (LansadexObjectCacheEntry)
				   CommunityInfoCache.CACHE_INSTANCE.FindOrCreateObjectCheckSecurity(nCommunityID, m_InternalSession);
				// For example, community "Sales" and page "Home" give the name "Sales (Home)".
				strName = ptCommEntry.GetName( m_InternalSession) + " (" + ptObjectEntry.GetName(m_InternalSession) + ")";				
				strDesc = ptObjectEntry.GetDescription( m_InternalSession );
			}
			else // for other objects than page
			{				
					if( (517 != nLinkClassID) &&
							(514 != nLinkClassID)
						)
					{
						// Names and descriptions come from the cache entry found during the access
						// check, so they are localized for this session.
						strName = ptObjectEntry.GetName( m_InternalSession); 
						strDesc = ptObjectEntry.GetDescription( m_InternalSession );
					}
					else    // name and description are stored in the link information itself
					{
						// Class 517 has no cache entry (ptObjectEntry is null), so its name and
						// description come from the link row's own columns.
						strName = qrLinks.ItemAsString(nCurrentRow,16);
						strDesc = qrLinks.ItemAsString(nCurrentRow,32);
					}
			}
				
			// Null descriptions become "" so every stored row has a non-null description.
			if (null == strDesc )
				strDesc = "";				
				
			// for subfolders a different set of properties is stored than for
			// other children(links)
			if(515 == nLinkClassID)
			{
								
				// Layout read by QuerySubfolders: object ID, name, description.
				Object[] arrFolderInfo = new Object[3];				
				arrFolderInfo[0] = new Integer(nLinkObjectID);
				arrFolderInfo[1] = strName;
				arrFolderInfo[2] = strDesc;
				arrLinks.Add( arrFolderInfo );				
			}
			else  
			{
				Object[] arrLinkInfo = new Object[8];
				// Layout read by QueryLinks; the indices match its arrPropIDs order, with the
				// class and object IDs stored at indices 5 and 6.
				arrLinkInfo[0] = qrLinks.ItemAsObject(nCurrentRow, 1);
				arrLinkInfo[1] = qrLinks.ItemAsString(nCurrentRow, 262144);
				arrLinkInfo[2] = strName;
				arrLinkInfo[3] = strDesc;
				arrLinkInfo[4] = qrLinks.ItemAsString(nCurrentRow, 524288); 				
				arrLinkInfo[5] = new Integer(nLinkClassID);
				arrLinkInfo[6] = new Integer(nLinkObjectID);
				arrLinkInfo[7] = qrLinks.ItemAsObject(nCurrentRow, 4194304);
				
				arrLinks.Add(arrLinkInfo);
			}
		}
	}
}
