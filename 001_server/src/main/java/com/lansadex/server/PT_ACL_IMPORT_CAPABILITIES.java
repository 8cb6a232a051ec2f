package com.lansadex.server;

/**
 * Specifies ACL import capabilities in a crawler's capabilities.
 * <p/>
 * <p/> See PT_CRAWLER_CAPABILITIES,PTCrawlePM
 */
public final class PT_ACL_IMPORT_CAPABILITIES {
    /**
     * The handler is capable of importing user ACLs.
     */
    public final static int PT_ACL_IMPORT_CAPABILITY_USERACLS = 1;
    /**
     * The handler is capable of importing group ACLs.
     */
    public final static int PT_ACL_IMPORT_CAPABILITY_GROUPACLS = 2;
    /**
     * To indicate that a content provider has in invalid settings for crawlin.
     */
    public final static int PT_ACL_IMPORT_CAPABILITY_INVALID = 3;
}
