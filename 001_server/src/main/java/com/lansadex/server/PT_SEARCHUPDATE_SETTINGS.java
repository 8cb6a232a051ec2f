package com.lansadex.server;

// the class to hold the search update settings
public final class PT_SEARCHUPDATE_SETTINGS {

    /**
     * Indexes start at 0 and run without gaps to 5, one per search update configuration entry.
     */
    public final static int PT_SUACONFIG_NEXTCLASSID    = 0;
    public final static int PT_SUACONFIG_NEXTOBJECTID   = 1;
    public final static int PT_SUACONFIG_BEGINTIME      = 2;     // operation window begin time
    public final static int PT_SUACONFIG_NEXTREPAIRDATE = 3;     // estimated begin date of the next collection reindexing
    public final static int PT_SUACONFIG_LASTREPAIRDATE = 4;     // end date of the most current collection reindexing
    public final static int PT_SUACONFIG_REPAIRRATE     = 5;     // estimated burn rate (in minutes) of the reindexing operation

}
