package com.lansadex.server;

/** Global settings for a catalog registry.  This class is not for developer use.
	<p/>See PTCatalogRegistryPM
*/
 
public final class PT_CATALOG_SETTINGS
{
	/**	See PTCatalogRegistryPM: The search provider name that you can use when you create or update a search property page.
	*/
	public final static int PT_CATALOG_SEARCHPROVIDER = 2;
}
