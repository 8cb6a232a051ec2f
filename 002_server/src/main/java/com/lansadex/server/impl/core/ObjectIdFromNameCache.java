package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSearchQuery;
import com.lansadex.server.IPTSearchRequest;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.IPTSession;
import com.lansadex.server.marshalers.PTException;
import com.lansadex.server.search.exceptions.PTSSearchServerConnectionException;

/**
 * Cache of objectid lookups from name
 * Automatically populates the cache if it's missing by doing a lookup
 *
 */
public class ObjectIdFromNameCache extends ObjectIdLookupCache
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, ObjectIdFromNameCache.class);

    protected static final String KDROOTFOLDER_CACHENAME = "kdrootfolder";
    public static final int PT_OBJECTNAMETOIDMAP_OBJECTSTOCACHE = 5000;
    public static final int OBJECTID_LOOKUPCACHE_TIMEOUT_SECONDS = 60 ;
	/**
	 * Stays null until InitSingletons runs, and ClearCacheForAutomatedTestingOnly needs it set.
	 */
	public static ObjectIdFromNameCache CACHE_INSTANCE = null;

    /**
     * Creates the singletons
     */
    public static void InitSingletons()
    {
        CACHE_INSTANCE = new ObjectIdFromNameCache();
    }

	public static void ClearCacheForAutomatedTestingOnly()
	{
        CACHE_INSTANCE.m_UnderlyingCache.Clear();
	}

	private ObjectIdFromNameCache() {
		// Holds up to 5000 names, each for 60 seconds: 60 * 1000 = 60000 ms.
		super(PT_OBJECTNAMETOIDMAP_OBJECTSTOCACHE, "Object Name to Id Cache", OBJECTID_LOOKUPCACHE_TIMEOUT_SECONDS * 1000);
	}
	
	protected ObjectIdFromNameCache(int cacheSize, String description, int timeout)
	{
		super(cacheSize, description, timeout);
	}

	@Override
	protected ObjectIdFromNameCacheEntry InternalCreateObject(String objectName, int classId, InternalSession internalsession)
	{
		if(null == objectName || null == internalsession)
		{
			throw new PTException("Parameters cannot be null.", -2147205114);
		}

        int[] ids = null;
		if (classId == 17) // document folders are looked up separately
		{
			return InternalCreateDocFolderObject(objectName, classId, internalsession);
		}
		else
		{
            IPTSession lightAdminSession = internalsession.DangerousImpersonateUserLight(1);
            IPTSearchRequest request = lightAdminSession.GetSearchRequest();
            // underscores stand for spaces in normalized names
            String massagedName = objectName.replace('_', ' ');
            IPTSearchResponse response = null;
            boolean useSearch = true;
            try {
                // The name goes in double quotes so it is searched as one phrase.
                IPTSearchQuery q = request.CreateBasicQuery("\"" + massagedName +"\"", "PT1");
                request.SetSettings(17, new int[] {classId});
                request.SetSettings(40, new int[] {1,1});
                response = request.Search(q); // exact search
            }
            catch( PTSSearchServerConnectionException e)
            {
                logger.Warn(e, "Failed performing search request to lookup object name. Lookup from DB instead.");
                useSearch = false;
            }
            if(useSearch)
            {
                int count = response.GetResultsReturned();
                if(logger.IsDebugEnabled()) { logger.Debug("Searching for object name: " + objectName + " and class id " + classId + " returned " + count + " results."); }
                if(count == 0)
                {
                    ThrowException("No object with name: " + objectName + " of classid:" + classId + " was found.", -2147205120);
                }
                // A slot whose result fails the length check stays 0, and
                // CheckAccessOnCachedObjects skips zero ids.
                ids = new int[count];
                for(int i=0; i< count; i++)
                {
                    // only accept results whose name has the same length as typed
                    if (objectName.length() == response.GetFieldsAsString(i, 1).length())
                    {
                        int objId = response.GetFieldsAsInt(i, 51);
                        ids[i] = objId;
                    }
                }
            }
            else //use db look up.
            {
                IPTObjectManager objMgr = lightAdminSession.GetObjectManagers(classId);
                int count = 0;
                // filter: operator, property, value
                Object[][] filter = new Object[3][1];
                filter[0][0] = new Integer(16);
                filter[1][0] = new Integer(1);
                filter[2][0] = objectName;
                IPTQueryResult result = null;

                // A failed query is logged and leaves count at 0, so it ends in the same not-found
                // report as an empty result.
                try{
                    result = objMgr.Query(1, -1, 1, 0, -1, filter);
                    count = result.RowCount();
                } catch (PTException e) {
                    logger.Error(e, "Unable to lookup the object id with the name: '" + objectName +"'");
                }

                if(logger.IsDebugEnabled()) { logger.Debug("Searching for object name: " + objectName + " and class id " + classId + " returned " + count + " results."); }
                if(count == 0)
                {
                    ThrowException("No object with name: " + objectName + " of classid:" + classId + " was found.", -2147205120);
                }
                ids = new int[count];
                for(int i=0; i< count; i++)
                {
                    ids[i] = result.ItemAsInt(i, 1);
                }
            }

			//We found the object and get the id.  Cache entry and return.
			ObjectIdFromNameCacheEntry entry = new ObjectIdFromNameCacheEntry();
			// The key is the name followed by the class id, so "sales_team" and 512 give
			// "sales_team512". It must match the key that FindOrCreateObjectInsecure looks up.
			entry.Initialize(objectName + XPConvert.ToString(classId), ids);
			return entry;
		}
	}

	// Looks up a document folder id by name through search; the search service must be available.
	protected ObjectIdFromNameCacheEntry InternalCreateDocFolderObject(String objectName, int classId, InternalSession internalsession)
	{
        IPTSession lightAdminSession = internalsession.DangerousImpersonateUserLight(1);
        // The root folder is matched by name before any search. Its entry carries id 1 and is
        // keyed by the folder's own name, not the typed one.
        ObjectIdFromNameCacheEntry rootEntry = CheckIfRootFolderName(objectName, lightAdminSession);
		if (rootEntry != null)
        {
            return rootEntry;
        }
        int[] ids = null;
        // replace swaps one char for another, so massagedName has the same length as objectName in
        // the check below.
        String massagedName = objectName.replace('_', ' ');
        IPTSearchResponse response = null;

        try
        {
            IPTSearchRequest request = lightAdminSession.GetSearchRequest();
            IPTSearchQuery query = request.CreateBasicQuery("\"" + massagedName +"\"", "PT1");
            request.SetSettings(17, new int[] {classId});
            request.SetSettings(40, new int[] {1,1,58});
            response = request.Search(query);
        }
        catch( PTSSearchServerConnectionException e)
        {
            // Unlike InternalCreateObject, there is no database fallback here.
            ThrowException("Unable to contact Search service. Search service must be on when using document folder friendly urls without id.",
             -2147204312);
        }
        int count = response.GetResultsReturned();
        if(logger.IsDebugEnabled()) { logger.Debug("Searching for object name: " + objectName + " and class id " + classId + " returned " + count + " results."); }
        if(count == 0)
        {
            ThrowException("No object with name: " + objectName + " of classid: " + classId + " was found.", -2147205120);
        }
        ids = new int[count];
        for(int i=0; i< count; i++)
        {
            // only accept results whose name has the same length as typed
            if (massagedName.length() == response.GetFieldsAsString(i, 1).length())
            {
                int objId = response.GetFieldsAsInt(i, 51);
                ids[i] = objId;
            }
        }
        //We found the object and get the id.  Cache entry and return.
		ObjectIdFromNameCacheEntry entry = new ObjectIdFromNameCacheEntry();
		entry.Initialize(objectName + XPConvert.ToString(classId), ids);
		return entry;
	}

	/**
	 * This checks if the specified name is the name of the root folder and returns an entry in the cache for that instance.
	 * If the name is not the root folder null is returned.
	 * @param objectName
	 * @param session
	 * @return Returns the object Id entry in the cache for the root folder if it is found else null if it's not a root folder name.
	 */
	private ObjectIdFromNameCacheEntry CheckIfRootFolderName(String objectName, IPTSession session)
	{
		ObjectIdFromNameCacheEntry retVal = null;
		Object rootEntry = m_UnderlyingCache.Find(KDROOTFOLDER_CACHENAME);
		if(rootEntry == null) // not cached yet: look up the root folder and cache it without expiry
		{
			IPTCatalog cat = session.GetCatalog();
			IPTFolder folder = cat.GetRootFolder();
			ObjectIdFromNameCacheEntry cacheEntry = new ObjectIdFromNameCacheEntry();
			// The key is the folder name plus "17", the same form as CreateCacheKey(objectName,
			// "17") below, and the two are compared ignoring case.
			cacheEntry.Initialize(CreateCacheKey(folder.GetName(), "17"), new int[]{1});
			m_UnderlyingCache.InsertNew(KDROOTFOLDER_CACHENAME, cacheEntry, -1);
			rootEntry = cacheEntry;
		}
		ObjectIdFromNameCacheEntry entry = (ObjectIdFromNameCacheEntry)rootEntry;

		if(XPStringUtility.EqualsIgnoreCase(CreateCacheKey(objectName, "17"), entry.GetName()))
		{
			retVal = entry;
		}
		return retVal;
	}

	/**
	 * Normalizes an object name with something suitable for the objectId lookup name cache.
	 *
	 * @param objectName
	 * @return Returns the normalized object name.
	 */
	public static String NormalizeObjectName (String objectName)
	{
		// Each listed char becomes '_' and the result is lowercased, so "Sales Team/Q1" becomes
		// "sales_team_q1". The replaced chars cannot be recovered.
		XPStringBuilder sb = new XPStringBuilder();
		char[] chars = XPStringUtility.GetChars(objectName);
		for (int i = 0; i < chars.length; i++)
		{
			char c = chars[i];
			switch (c)
			{
				case '/':
				case '\\':
				case '"':
				case '<':
				case '>':
				case ':':
				case '&':
				case '%':
				case '#':
				case '?':
				case ' ':
				case '*':
				case '^':
				case '.':
				{
					sb.Append('_');
				} break;
				default:
				{
					sb.Append(c);
				} break;
			}
		}
		String ret = XPStringUtility.ToLowerCase(sb.ToString());
		return ret;
	}

	/**
	 * Denormalizes an object name from something suitable for the objectId lookup name cache to name with spaces where underscores.
	 *
	 * @param objectName
	 * @return Returns the denormalized object name.
	 */
	public static String DeNormalizeObjectName (String objectName)
	{
		// Maps '_' and the same chars as NormalizeObjectName to a space and keeps case, so
		// "sales_team_q1" gives "sales team q1". It does not undo lowercasing.
		XPStringBuilder sb = new XPStringBuilder();
		char [] chars = XPStringUtility.GetChars(objectName);
		for (int i = 0; i < chars.length; i++)
		{
			char c = chars[i];
			switch (c)
			{
				case '/':
				case '\\':
				case '"':
				case '<':
				case '>':
				case ':':
				case '&':
				case '%':
				case '#':
				case '?':
				case '_':
				case '*':
				case '^':
				case '.':
				{
					sb.Append(' ');
				} break;
				default:
				{
					sb.Append(c);
				} break;
			}
		}
		return sb.ToString();
	}
}
