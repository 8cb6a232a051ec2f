/*
 * Caches one saved search together with the search response it produced, and filters that response
 * for each caller. Initialize runs the stored request once under an impersonated session. It asks
 * for three times the wanted result count and keeps the name, description, ACL, subscriber list
 * and response. GetSecuredResponse walks the cached results and resolves each one to a cache
 * entry, building entries from the result's own fields for other applications. It drops the ones
 * the session may not see and returns a wrapper over the indices that remain. A static table of
 * failing portal objects is shared by every entry.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPCRC;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTSavedSearch;
import com.lansadex.server.IPTSearchQuery;
import com.lansadex.server.IPTSearchRequest;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTCardCacheEntry;

public class PTSnapshotQueryCacheEntry extends LansadexObjectCacheEntry
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTSnapshotQueryCacheEntry.class);

    //List of the currently known bad objects.
    private static final XPHashtable m_badPTObjects = new XPHashtable();
    
	/**
	 * Multiplier on the requested item count, so that enough results usually remain after
	 * unauthorized ones are dropped; for example, a request for 10 runs as 30.
	 */
	public static final int REQUEST_ITEMS_INFLATION_FACTOR = 3;

	/**
	 * -1 marks an entry that has not been initialized; Initialize throws once this holds a real
	 * ID.
	 */
	public int m_iSavedSearchID = -1;
	/**
	 * Absolute value of request setting 35. GetSecuredResponse checks the session's search right
	 * on it only when it is positive.
	 */
	public int m_iOrderByPropID = -1;
    
	// Name and description cached from the saved search.
	private String m_sPrimaryName;
	private String m_sPrimaryDesc;
	private boolean m_bIsLocalized;
	private IPTAccessList m_ACL;
    
	public boolean m_bAllowsSubscription;
	public int[] m_iaUsers;
	/**
	 * Holds the caller's original item count, not the inflated one sent to the search, and caps
	 * how many results GetSecuredResponse keeps.
	 */
	public int m_iResultLimit;
	public IPTSearchResponse m_SearchResponse;
	public XPDateTime m_dtLastModified;
    
	/**
	 * Must be called once on a fresh entry. Members are assigned only after the search and
	 * subscriber lookup succeed, so an exception leaves the ID at -1.
	 */
	public boolean Initialize(int iSavedSearchID, InternalSession internalsession)
	{
		if (-1 != m_iSavedSearchID)
			throw ThrowException ("Error initializing cache entry: entry already initialized", -2147418113);

		// Load the saved search and retrieve its properties and the cached response
		IPTSession ptAdminSession = internalsession.ImpersonateUser(1);
		IPTSavedSearch ss = (IPTSavedSearch)ptAdminSession.GetSavedSearches().Open(iSavedSearchID, false);
		IPTSearchRequest sreq = ss.GetSearchRequest();

		int iRequestedItems = sreq.GetSettingsAsInt(11);
		// Changes the request before Search runs, so the backend can return up to three times as
		// many rows; the unscaled count goes to m_iResultLimit.
		sreq.SetSettings(11,REQUEST_ITEMS_INFLATION_FACTOR*iRequestedItems);
       
		// needed to remove unauthorized items
		m_iOrderByPropID = sreq.GetSettingsAsInt(35);
		// For example, -42 becomes 42, so both sort directions give the same property to check.
		if (m_iOrderByPropID < 0)
			m_iOrderByPropID *= -1; // we don't care ascending vs. descending

		IPTSearchQuery sq = ss.GetSearchQuery();
		IPTSearchResponse sresp = sreq.Search(sq);
                
		boolean bAllowsSubscription = ss.GetSubscriptionEnabled();
		int[] iaUsers = null;
		// Subscribers are fetched only when subscriptions are enabled; otherwise m_iaUsers stays
		// null.
		if (bAllowsSubscription)
			iaUsers = ss.RetrieveSubscribedUsers();

		// Only set the member variables now, after they have all been loaded and verified.
		m_iSavedSearchID = iSavedSearchID;
		m_ACL = ((IPTServerContext)ss).GetACL();
		IPTLocalizable loc = ss;
		m_sPrimaryName = loc.GetName();
		m_sPrimaryDesc = loc.GetDescription();
		m_bIsLocalized = loc.GetIsLocalized();

		m_bAllowsSubscription = bAllowsSubscription;
		m_iaUsers = iaUsers;
		m_iResultLimit = iRequestedItems;
		m_SearchResponse = sresp;
		m_dtLastModified = ss.GetLastModified();

		return true;
	}

	@Override
	public int GetObjectID()
	{
		return m_iSavedSearchID;
	}

	@Override
	public String GetName(InternalSession internalsession)
	{
		// Passes class ID 33, the one the saved-search schema registers, along with the cached
		// primary name.
		return (String)PTLocalizable.GetLocalizedNameFromCacheStatic(33, m_iSavedSearchID, m_bIsLocalized, internalsession, m_sPrimaryName);
	}

	@Override
	public String GetDescription(InternalSession internalsession)
	{
		return (String)PTLocalizable.GetLocalizedDescriptionFromCacheStatic(33, m_iSavedSearchID, m_bIsLocalized, internalsession, m_sPrimaryDesc);
	}

	@Override
	public IPTAccessList GetACL()
	{
		return m_ACL;
	}
    // Returns a search response only containing the items
	// user is allowed to access.
    public IPTSearchResponse GetSecuredResponse(InternalSession internalsession)
    {
    	// The cached response is never changed here; the result wraps it together with the list of
    	// indices this session may see, kept in their original order.
    	int iResults = m_SearchResponse.GetResultsReturned();
    	XPArrayList arSecuredResultIndex=new XPArrayList(iResults);
		int iReturnItemCurrentIndex = 0;
		
		  

		    	// When a sort property is set and the session lacks search right on it, the loop
		    	// is skipped and the wrapper gets an empty index list.
		    	if ( ((m_iOrderByPropID>0) && !(internalsession.GetSessionInfo().CheckPropertySearchRight(m_iOrderByPropID)))
		    			)
		    	{
		    		logger.Warn("User does not have access to Sort By Property (id " + m_iOrderByPropID+").");
		    		//if we don't have access to the order by property then return an empty list
		    	}
		    	else 
		    	{
		    
		    		for( int i=0; i < iResults; i++ )
		    		{
		    			LansadexObjectCacheEntry entry = null;
		    			String sApplicationType = m_SearchResponse.GetResultApp(i);
		    		
		    			// Results from other applications carry no portal object ID, so they are
		    			// keyed by the CRC32 of their URL field and cached under a fixed class ID
		    			// per application type.
		    			if(!sApplicationType.equals("PTPORTAL"))
		    			{
		    				String sURL = m_SearchResponse.GetFieldsAsString(i, 5);
		    				int iItemObjectID = XPCRC.GenerateCRC32(sURL);
		    				int iItemClassID;
		
		    				if(sApplicationType.equals("PTCOLLAB"))
		    				{
		    					iItemClassID = 5000;
		    				}
		    				else if(sApplicationType.equals("PTCONTENT"))
		    				{
		    					iItemClassID = 6000;
		    				}
		    				else if(sApplicationType.equals("PTCONTENTTEMPLATE"))
		    				{
		    					iItemClassID = 7000;
		    				}
		    				else
		    					throw ThrowException ("Error initializing cache entry: invalid application type: "+sApplicationType, -2147418113);
		
		    				LansadexObjectCache cache = Global.GetCache(iItemClassID);
		    				entry = cache.FindObjectInsecure(iItemObjectID);
		
		    				// On a cache miss, an entry is built from the result's own name,
		    				// description and ACL string and then inserted, so later calls for the
		    				// same URL reuse it.
		    				if(null == entry)
		    				{
		    					boolean bIsCollab = sApplicationType.equals("PTCOLLAB");
		    					String sName = m_SearchResponse.GetFieldsAsString(i, 1);
		    					String sDesc = m_SearchResponse.GetFieldsAsString(i, 2);
		    					IPTAccessList ACL = BuildACLFromVString (m_SearchResponse.GetResultACL(i), bIsCollab);
		    					ExternalInfoCacheEntry eicEntry;
		    					if(bIsCollab)
		    						eicEntry = new CollabInfoCacheEntry (iItemClassID, iItemObjectID, sName, sDesc, ACL);
		    					else
		    						eicEntry = new ExternalInfoCacheEntry (iItemClassID, iItemObjectID, sName, sDesc, ACL);
		
		    					cache.InsertObject(eicEntry);
		
		    					entry = eicEntry;
		    				}
		    				
		    				// Both cached and newly built entries must pass CheckACL for this
		    				// session; an item that fails is left null and skipped.
		    				if (!entry.CheckACL(internalsession.GetSession()))
		    				{
		    					entry = null;
		    				}
		    			}
		    			else
		    			{
		    				int iItemObjectID = m_SearchResponse.GetFieldsAsInt(i, 51);
		    				int iItemClassID = m_SearchResponse.GetFieldsAsInt(i, 56);
		    			
		    				//check against the bad items. 

		    				if(!m_badPTObjects.ContainsKey(iItemClassID + "." + iItemObjectID))
		    					try
		    					{
		    						// Keys in the static table, stored as "classID.objectID", are
		    						// skipped with no lookup, and nothing here removes them. A
		    						// lookup that throws records its key and leaves entry null, so
		    						// that item drops out instead of failing the whole response.
		    						entry = Global.GetCache(iItemClassID).FindOrCreateObjectCheckSecurity(iItemObjectID, internalsession);
		    					}
		    					catch(Exception e)
		    					{
		    						m_badPTObjects.PutElement(iItemClassID+"."+iItemObjectID, null);
		    					}
		    				
		    				// Class 18 entries are cast to PTCardCacheEntry and must also pass the
		    				// folder and card ACL check.
		    				if(18 == iItemClassID && null != entry)
		    				{
		    					//drop cards whose folder or card ACL denies access
		    					PTCardCacheEntry cardEntry = (PTCardCacheEntry)entry;
		    					if(!cardEntry.CheckFolderAndCardACL(internalsession))
		    					{
		    						entry = null;
		    					}
		    				}
		    			}
		
		    			if (null != entry)
		    			{
		    				// We can actually get more results from the backend search than the requested number
		    				// because of the multiple wrappers (ptobject id --> portlet ids --> result definitions)
		    				if (m_iResultLimit > iReturnItemCurrentIndex)
		    				{
		    					// Allowed items beyond m_iResultLimit are ignored while the loop
		    					// keeps checking the rest. For example, with a limit of 10, 30
		    					// rows and 14 allowed, only the first 10 allowed indices are kept.
		    					arSecuredResultIndex.Insert( iReturnItemCurrentIndex, new Integer(i));
		    					iReturnItemCurrentIndex++;
		    				}			
		    			}
		    		}
		    	}
		    	
		

		IPTSearchResponse SpResponse=new PTSnapshotQueryWrapper(m_SearchResponse,arSecuredResultIndex);
		return SpResponse;
    }
    
	// this will only work for an ACL with no denies
	IPTAccessList BuildACLFromVString(String strACL, boolean _bIsCollab)
	{
		// Turns a space-separated ID list into an allow-only ACL, with 'u' becoming a minus sign.
		// For non-collab results, negative IDs go in under class 1 with the sign removed;
		// everything else goes under class 2 unchanged, and zero is skipped. Example: "u5 7 0" on
		// a non-collab result gives (1,5) and (2,7); on a collab result, "u5" gives (2,-5).
		strACL = Global.Replace(strACL, 'u', '-');
		PTAccessList ACL = new PTAccessList();
		// Starts from an empty list, so only the entries parsed from the string grant access.
		ACL.ClearCompletely();
		XPStringTokenizer st = new XPStringTokenizer(strACL," ");
		while (st.HasMoreElements())
		{
			int iClassID;
			int iUserOrGroupID = XPConvert.ToInteger((String)st.GetNextToken());

			if (iUserOrGroupID < 0 && !_bIsCollab)
			{
				iClassID = 1;
				iUserOrGroupID = -iUserOrGroupID;
			}
			else
			{
				iClassID = 2;
				// do not change the user id
			}

			if (0 != iUserOrGroupID)
			{
				ACL.Add(iClassID, iUserOrGroupID, 1, "", -1, false);
			}
		}
		return ACL;
	}

	@Override
	public String GetPrimaryName()
	{
		return m_sPrimaryName;
	}
}
