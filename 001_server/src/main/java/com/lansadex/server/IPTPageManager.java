package com.lansadex.server;

/**
	Used internally by the server and developers should
	not rely on these methods.
*/
public interface IPTPageManager
	{
	/**
	 * Returns an IPTPageInfo rather than an IPTPage, so the result exposes only getters.
	 */
	IPTPageInfo CachedOpenPageInfo (int objectID, boolean bForScript, boolean bScriptContext);
	}
