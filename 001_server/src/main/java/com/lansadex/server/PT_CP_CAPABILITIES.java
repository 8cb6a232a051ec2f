package com.lansadex.server;

/**
 The class is not for use by developers.
 <p/>Use to indicate the capabilities of a specific crawl provider.
 <p/>See PT_CRAWLER_CAPABILITIES
 */

public final class PT_CP_CAPABILITIES
{
    /** Use this to set the PTCRAWLPROVIDERPROPERTIES.PT_CAPABILITY_PROVIDES_VALID_LIST_SYNCHDATE
	 */
    public final static int PT_CPC_REQUIRE_BACKLINK_CHECK = 1;
    /** Use this to set the PTCRAWLPROVIDERPROPERTIES.PT_CAPABILITY_RETURNS_FOLDER_NAMES
	 */
    public final static int PT_CPC_RETURNS_FOLDER_NAMES = 2;
    /** Use this to set the PTCRAWLPROVIDERPROPERTIES.PT_CAPABILITY_SUPPORTS_ACL_IMPORT
	 */
    public final static int PT_CPC_SUPPORTS_ACL_IMPORT = 3;
    /** Use this to set the PTCRAWLPROVIDERPROPERTIES.PT_CAPABILITY_SUPPORTS_MIRROR_CRAWL
	 */
    public final static int PT_CPC_SUPPORTS_MIRROR_CRAWL = 4;
    /** Use this to set the PTCRAWLPROVIDERPROPERTIES.PT_CAPABILITY_DOCS_IN_MULTIPLE_FOLDERS
	 */
    public final static int PT_CPC_DOCS_IN_MULTIPLE_FOLDERS = 5;
    /**
     * Invalid value used to designate the end of enum range checks.
     */
    public final static int PT_CPC_INVALID = 6;
}
