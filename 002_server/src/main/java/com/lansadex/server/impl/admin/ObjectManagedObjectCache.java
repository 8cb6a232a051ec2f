/*
 * Keeps one shared cache of object entries per administered object type; each cache has room for
 * 500 entries and is tagged with a class ID and a display name. InitSingletons must run before any
 * of the static fields is used, because the static initializer leaves them all null. Whenever the
 * base cache needs a missing entry it calls InternalCreateObject, which builds an
 * ObjectManagedObjectCacheEntry for the cache's class ID. One specific error code while loading
 * produces a null entry rather than an exception.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

/**
 * Subclass of LansadexObjectCache whose only added behaviour is building entries for the single
 * class ID it was constructed with.
 */
public class ObjectManagedObjectCache extends LansadexObjectCache
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, ObjectManagedObjectCache.class);

	/**
	 * The public static fields below hold one cache per object type, and all of them stay null
	 * until InitSingletons assigns them.
	 */
	public static ObjectManagedObjectCache AUTHSOURCE_CACHE;
	public static ObjectManagedObjectCache CRAWLER_CACHE;
	public static ObjectManagedObjectCache DATASOURCE_CACHE;
	public static ObjectManagedObjectCache FILTER_CACHE;
	public static ObjectManagedObjectCache USER_CACHE;
	public static ObjectManagedObjectCache USERGROUP_CACHE;
	public static ObjectManagedObjectCache TAXONOMIST_CACHE;
	public static ObjectManagedObjectCache COMMUNITYTEMPLATE_CACHE;
	public static ObjectManagedObjectCache PAGETEMPLATE_CACHE;
	public static ObjectManagedObjectCache GADGETBUNDLE_CACHE;
	public static ObjectManagedObjectCache INVITATION_CACHE;
	public static ObjectManagedObjectCache GADGETCONTENTSERVER_CACHE;
	public static ObjectManagedObjectCache PROFILESOURCE_CACHE;
	public static ObjectManagedObjectCache SUBPORTAL_CACHE;
	public static ObjectManagedObjectCache EXTOPERATION_CACHE;
	public static ObjectManagedObjectCache GADGETTEMPLATE_CACHE;
	
	static {AUTHSOURCE_CACHE = null;
	CRAWLER_CACHE = null;
	DATASOURCE_CACHE = null;
	FILTER_CACHE = null;
	USER_CACHE = null;
	USERGROUP_CACHE = null;
	TAXONOMIST_CACHE = null;
	COMMUNITYTEMPLATE_CACHE = null;
	PAGETEMPLATE_CACHE = null;
	GADGETBUNDLE_CACHE = null;
	INVITATION_CACHE = null;
	GADGETCONTENTSERVER_CACHE = null;
	PROFILESOURCE_CACHE = null;
	SUBPORTAL_CACHE = null;
	EXTOPERATION_CACHE = null;
	GADGETTEMPLATE_CACHE = null;}
	
	/**
	 * Creates every cache with capacity 500, pairing each field with its class ID and name. A
	 * second call replaces all the instances, so anything that kept a reference to an earlier
	 * cache keeps using that old object.
	 */
	public static void InitSingletons() 
	{
		AUTHSOURCE_CACHE = new ObjectManagedObjectCache(500, 3, "Auth Source Cache");
		CRAWLER_CACHE = new ObjectManagedObjectCache(500, 38, "Crawler Cache");
		DATASOURCE_CACHE = new ObjectManagedObjectCache(500, 35, "DataSource Cache");
		FILTER_CACHE = new ObjectManagedObjectCache(500, 32, "Filter Cache");
		USER_CACHE = new ObjectManagedObjectCache(500, 1, "User Cache");
		USERGROUP_CACHE = new ObjectManagedObjectCache(500, 2, "UserGroup Cache");
		TAXONOMIST_CACHE = new ObjectManagedObjectCache(500, 42, "Taxonomist Cache");
		COMMUNITYTEMPLATE_CACHE = new ObjectManagedObjectCache(500, 54, "Community Template Cache");
		PAGETEMPLATE_CACHE = new ObjectManagedObjectCache(500, 56, "Page Template Cache");
		GADGETBUNDLE_CACHE = new ObjectManagedObjectCache(500, 55, "Portlet Bundle Cache");
		INVITATION_CACHE = new ObjectManagedObjectCache(500, 44, "Invitation Cache");
		GADGETCONTENTSERVER_CACHE = new ObjectManagedObjectCache(500, 48, "Remote Server Cache");
		PROFILESOURCE_CACHE = new ObjectManagedObjectCache(500, 7, "Profile Source Cache");
		SUBPORTAL_CACHE = new ObjectManagedObjectCache(500, 8, "Subportal Cache");
		EXTOPERATION_CACHE = new ObjectManagedObjectCache(500, 58, "External Operation Cache");
		GADGETTEMPLATE_CACHE = new ObjectManagedObjectCache(500, 61, "Portlet Template Cache");
	}
	
	
	/**
	 * Private, so caches can only be created through InitSingletons. The size and name go to the
	 * base cache and the class ID is kept here.
	 */
	private ObjectManagedObjectCache(int iCacheSize, int iClassID, String sCacheName)
	{
		super(iCacheSize, sCacheName);
		m_iClassID = iClassID;
	}
	
	/**
	 * Class ID passed to every entry's Initialize, which uses it to choose the object manager that
	 * opens the object.
	 */
	protected int m_iClassID;
	
    /**
     * Called by the base cache with the requested object ID and the caller's session, and returns
     * a fully initialized entry or null.
     */
    protected LansadexObjectCacheEntry InternalCreateObject(int iObjectID, InternalSession internalSession)
	{
    		ObjectManagedObjectCacheEntry entry = null;
    		try{
			entry = new ObjectManagedObjectCacheEntry();
			entry.Initialize(iObjectID, m_iClassID, internalSession);
    		}catch(PTException pte) {
    			// Only a PTException with exactly this error code is absorbed, and the result
    			// becomes null. Any other PTException is rethrown, and exceptions of other types
    			// are not caught here at all.
    			if(-2147024891 != pte.GetErrorCode()) {
    				throw pte; // rethrow the exception
    			} //otherwise, let return null;
    			entry = null;
    		}
    		return entry;
   }

}
