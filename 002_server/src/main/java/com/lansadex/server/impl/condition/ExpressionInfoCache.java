package com.lansadex.server.impl.condition;

import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.marshalers.PTException;

/**
 * The Class ExpressionInfoCache.
 */
public class ExpressionInfoCache extends LansadexObjectCache
{
	/** The Constant PT_EXPRESSIONINFO_OBJECTSTOCACHE. */
	public static final int PT_EXPRESSIONINFO_OBJECTSTOCACHE = 5000;
	
	/**
	 * Null until InitSingletons runs. ExpressionEngine calls into it, so InitSingletons must run
	 * before expressions are loaded or evaluated.
	 */
	public static ExpressionInfoCache CACHE_INSTANCE = null;
	
	public static void InitSingletons() {
		CACHE_INSTANCE = new ExpressionInfoCache();
	}
	
	/**
	 * Instantiates a new expression info cache.
	 */
	public ExpressionInfoCache() 
	{
		// Holds up to 5000 entries. The third argument, 2147483647L, is Integer.MAX_VALUE.
		super(PT_EXPRESSIONINFO_OBJECTSTOCACHE, "ExpressionInfo Cache", 2147483647L);
	}

	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCache#InternalCreateObject(int, com.lansadex.server.impl.core.InternalSession)
	 */
	@Override
	protected LansadexObjectCacheEntry InternalCreateObject(int nObjectID, InternalSession internalsession)
	{
		//exceptions from the initialize are thrown on, except for the one error code that yields no entry
		ExpressionInfoCacheEntry entry;
		try
		{
			entry = new ExpressionInfoCacheEntry();
			entry.Initialize(nObjectID, internalsession);
		}
		catch (PTException pte)
		{
			// Only this error code yields no entry, which EvaluateExpression reports as not found.
			// Every other PTException is rethrown.
			if (-2147024891 == pte.GetErrorCode())
			{
				entry = null;
			}
			else
				throw pte;
		}
		
		return entry;
	}
}
