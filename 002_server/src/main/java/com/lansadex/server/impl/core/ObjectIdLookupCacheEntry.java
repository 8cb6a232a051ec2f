package com.lansadex.server.impl.core;

/**
 * Cache entry for the storing name and object id information.
 *
 *
 */
public abstract class ObjectIdLookupCacheEntry extends PTBase
{
    /**
     * Serves as the cache key when the entry is inserted.
     */
    public abstract String GetName();

    protected String m_objectName = null;
}
