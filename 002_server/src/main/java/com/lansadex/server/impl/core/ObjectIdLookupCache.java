/*
 * Maps an object name and class id to the ids of the objects that carry that name. The unfiltered
 * ids are cached in an IOKCache, and they are filtered for the user on every lookup.
 * FindObjectSecure checks the name, takes the cached entry or has the subclass's
 * InternalCreateObject build one and stores it with the default time to live, then runs
 * CheckAccessOnCachedObjects. That step keeps only the ids the session may open and returns them
 * in a new entry that is not cached. The id list lasts until it expires or RemoveObject erases it.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openkernel.cache.IOKCache;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.community.CommunityInfoCache;
import com.lansadex.server.marshalers.PTException;

public abstract class ObjectIdLookupCache extends PTBase
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, ObjectIdLookupCache.class);

    protected IOKCache m_UnderlyingCache;
	/**
	 * Time to live in milliseconds, applied to each entry added through InsertObject.
	 */
	protected long m_lDefaultTTL_MS;

	protected ObjectIdLookupCache(int iSize, String sCacheName, long lDefaultTTL_MS)
	{  	
        m_UnderlyingCache = InternalSession.GetCachingService().CreateCache(iSize, sCacheName);
        m_lDefaultTTL_MS = lDefaultTTL_MS;
    }

	protected ObjectIdLookupCache(int iSize, String sCacheName)
	{
		// Falls back to the end-user object cache timeout, converted from seconds to milliseconds;
		// for example, 300 seconds gives 300000.
		this(iSize, sCacheName, GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds * 1000);
	}

	public boolean InsertObject(ObjectIdFromNameCacheEntry entry)
	{
        // The key is the entry's own name, so InternalCreateObject must name entries exactly as
        // FindOrCreateObjectInsecure builds its key (name followed by class id), or the stored
        // entry is never found again.
        m_UnderlyingCache.InsertNew(entry.GetName(), entry, m_lDefaultTTL_MS);
		return true;
	}

    public ObjectIdFromNameCacheEntry FindObjectSecure(String objectName, int classId, InternalSession internalsession)
    {
        if (objectName == null || "".equals(objectName))
        {
            ThrowException("Invalid object name argument, cannot be null or empty.", -2147205114);
        }
        if (m_UnderlyingCache == null)
        {
            ThrowException("Object Id cache has not been initialized.", -2147205117);
        }

        ObjectIdFromNameCacheEntry objFound = FindOrCreateObjectInsecure(objectName, classId, internalsession);

        //Now that we have a list of all objectIds having the object name given, we need to check for security
        //and find only those object ids that the user has access to.

        return CheckAccessOnCachedObjects(objectName, classId, internalsession, objFound);
    }

    /**
     * Checks each cached id through the secured lookup for its class and gathers those the session
     * can reach. For example, take cached ids {5, 0, 9} where the user may open only 9: 0 is
     * skipped, 5 fails with -2147024891 and is only logged, and the result is {9}.
     */
    protected ObjectIdFromNameCacheEntry CheckAccessOnCachedObjects(String objectName, int classId, InternalSession internalsession, ObjectIdFromNameCacheEntry objFound) {
        ObjectIdFromNameCacheEntry ceFound = objFound;
        int[] allObjIds = ceFound.GetObjectIds();
        XPArrayList accessObjIds = new XPArrayList();

          //Now we have a list of all object ids that has a matching object name but now we need to check if the object with the current object id has access for the user.
            int count = allObjIds.length;
            for(int i = 0; i< count; i++ )
            {
                int objIdToCheck = allObjIds[i];

                // An id of 0 marks an array slot the lookup left without a match, so it is not
                // checked.
                if(objIdToCheck == 0)
                {
                    continue;
                }

                LansadexObjectCacheEntry cacheEntry = null;// Default value
                // Classes 1, 17 and 18 go through the generic object cache and class 512 through
                // the community cache; a lookup that returns null also drops the id.
                switch(classId)
                {
                    case 1:
                        try
                        {
                            cacheEntry =  Global.GetCache(classId).FindOrCreateObjectCheckSecurity(objIdToCheck, internalsession);
                        }
                        catch (PTException e)
                        {
                            // An access-denied code means this user cannot see the object, so the
                            // id is left out instead of failing the whole lookup; any other error
                            // propagates.
                            if (e.GetErrorCode() == -2147024891 )
                            {
                                logger.Info("Friendly Url security check for object with classid " + classId + " and objectid " + objIdToCheck + " failed for user with id: " + internalsession.GetSessionInfo().GetCurrentUserID() );
                            }
                            else
                            {
                                throw e;
                            }
                        }
                        break;
                    case 17:
					case 18:
                        try
                        {
                            cacheEntry =  Global.GetCache(classId).FindOrCreateObjectCheckSecurity(objIdToCheck, internalsession);
                        }
                        catch (PTException e)
                        {
                            if (e.GetErrorCode() == -2147024891 )
                            {
                                logger.Info("Friendly Url security check for object with classid " + classId + " and objectid " + objIdToCheck + " failed for user with id: " + internalsession.GetSessionInfo().GetCurrentUserID() );
                            }
                            else
                            {
                                throw e;
                            }
                        }
                        break;
                    case 512:
                        try
                        {
                            cacheEntry = CommunityInfoCache.CACHE_INSTANCE.FindCommunitySecured(objIdToCheck, internalsession, null);
                        }
                        catch (PTException e)
                        {
                            if (e.GetErrorCode() == -2147024891 )
                            {
                                logger.Info("Friendly Url security check for community with id: " + objIdToCheck + " failed for user with id: " + internalsession.GetSessionInfo().GetCurrentUserID() );
                            }
                            else if(e.GetErrorCode() == -2147205120 )
                            {
                                // For communities a not-found code is tolerated as well, because
                                // the cached id may belong to a community that has been deleted.
                                logger.Info("Object with id:" + objIdToCheck + " not found while performing security check. Assuming the object was removed.");
                            } else {
                       	       	   throw e;
                            }
                        }
                        break;
                    default:
                        // Any other class id ends the lookup with an error, even if earlier ids
                        // passed.
                        this.ThrowException("Object Id lookup from object name of class id: " + classId + " is not supported.", -2147467263);
                }

                //Add to the access list when cacheEntry is not null.

                if(cacheEntry != null)
                {
                    accessObjIds.Add(new Integer(objIdToCheck));
                }
            }

            // A name whose objects are all hidden from the user ends in the same access-denied
            // code as a single object the user may not open.
            if(accessObjIds.GetSize() == 0)
            {
                // There are no objects that the user has access to.
                ThrowException("No accessible PTObject ids were found for the specified PTObject name.", -2147024891);
            }

            ObjectIdFromNameCacheEntry securedCacheEntry = new ObjectIdFromNameCacheEntry();
            int[] securedObjIds = new int[accessObjIds.GetSize()];
            for( int ai = 0; ai < securedObjIds.length; ai++)
            {
                securedObjIds[ai] = ((Integer)accessObjIds.GetElement(ai)).intValue();
            }

            // The returned entry is named by the bare object name without the class id.
            securedCacheEntry.Initialize(objectName, securedObjIds);
        return securedCacheEntry;
    }

    protected ObjectIdFromNameCacheEntry FindOrCreateObjectInsecure(String objectName, int classId, InternalSession internalsession) {
        // Key example: the name news with class id 18 gives news18.
        Object objFound = m_UnderlyingCache.Find(objectName + XPConvert.ToString(classId));
        if (null == objFound) {
            // Not in cache, so create the object
            ObjectIdFromNameCacheEntry newEntry = null;
            {
                // Create a new instance - may throw exceptions if object does not exist
                newEntry = InternalCreateObject(objectName, classId, internalsession);

                // And add to cache
                InsertObject(newEntry);
            }
            // A miss costs one InternalCreateObject call; its exceptions reach the caller and
            // leave nothing in the cache.
            objFound = newEntry;
        }
        return (ObjectIdFromNameCacheEntry) objFound;
    }

    public boolean RemoveObject(String objectName, int classId)
	{
        // Builds the same name-plus-class-id key as the lookup, so for news and 18 it erases
        // news18.
        return m_UnderlyingCache.Erase(CreateCacheKey(objectName, classId + ""));
	}

	/**
	* Creates a cache key.
	*
	* @param name
	* @param classId
     * @return Returns a cache key.
	*/
	protected String CreateCacheKey(String name, String classId)
	{
		return name + XPConvert.ToString(classId);
	}

	protected abstract ObjectIdFromNameCacheEntry InternalCreateObject(String objectName, int classId, InternalSession internalsession);
}
