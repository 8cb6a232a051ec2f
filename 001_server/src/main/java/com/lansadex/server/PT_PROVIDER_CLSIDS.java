/*
 * Fixed class ID strings, each a GUID in braces, that name the providers for migration, remote and
 * intrinsic portlets, authentication, profile, crawl and search.
 */
package com.lansadex.server;

public final class PT_PROVIDER_CLSIDS
{
    /**
     * The hex digits mix upper and lower case, so a match against another spelling of the same
     * GUID needs a case-insensitive comparison.
     */
    public static final String PT_MIGRATION_PROVIDER        = "{EE53E757-C9E2-4ea5-87B6-21CB12F3E741}"; 
	public static final String PT_REMOTEPORTLET_PROVIDER = "{61266621-F525-11D3-9BE3-0050DAC4C6FA}";
	public static final String PT_AUTH_PROVIDER = "{8F2AF072-EB29-42F1-9F81-EA871C95B252}";
	public static final String PT_INTRINSICPORTLET_PROVIDER	= "{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}";
    public static final String PT_PROFILE_PROVIDER = "{F8B2100B-6D65-4E7E-9743-6ACACFD1F023}";
    public static final String PT_CRAWL_PROVIDER    = "{E9C41937-42FB-41DC-B6C6-59A118F8E9CA}";
    public static final String PT_SEARCH_PROVIDER   = "{4AB4F51D-FF6E-4157-8690-CD6BD2BDCF37}";
}
