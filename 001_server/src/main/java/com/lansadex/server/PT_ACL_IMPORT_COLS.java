package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Specifies ACL import parameters to a crawl provider.  
 <p/>See PT_CRAWLER_CAPABILITIES,PT_IMPORT_ACL_MAX_BATCH_SIZE, PTCrawlePM
 */
 
public final class PT_ACL_IMPORT_COLS
{
    /** See PTCrawlePM:  The column that lists the domain names.  This association is used when the user/group entity needs to be found a group/user name in a specific domain.
     */
    public final static int PT_ACL_IMPORT_COLS_DOMAIN = 0;
    /**  See PTCrawlePM:  The name of the user or group for which a match is to be found against the domain specified in PTACLENTRYSYNCDATA.IMPORT_ACL_DOMAIN_COLUMN.
     */
    public final static int PT_ACL_IMPORT_COLS_NAME = 1;
    /**  See PTCrawlePM:  This column can be either PTACLENTRYSYNCDATA.IMPORT_ACL_USERS or PTACLENTRYSYNCDATA.IMPORT_ACL_GROUPS.  It specifies whether names in the list are users or groups.
     */
    public final static int PT_ACL_IMPORT_COLS_TYPE = 2;
    /** See PTCrawlePM:  Invalid value use to designate an end of enum range checks. 
     */
    public final static int PT_ACL_IMPORT_COLS_INVALID = 3;
}
