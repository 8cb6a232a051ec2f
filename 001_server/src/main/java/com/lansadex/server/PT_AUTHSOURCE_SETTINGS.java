package com.lansadex.server;

/** Specifies authentication source settings.  
	<p/> See PTPortalSecurityManager
*/
 
public final class PT_AUTHSOURCE_SETTINGS
{
	/**	See PTPortalSecurityManager: Not used.
	*/
	public final static int PT_AUTHSOURCE_NOTUSED = 1;

}
