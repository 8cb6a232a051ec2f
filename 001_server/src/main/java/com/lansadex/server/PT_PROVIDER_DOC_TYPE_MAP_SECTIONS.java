package com.lansadex.server;

// Constants for Data Source and Provider

public final class PT_PROVIDER_DOC_TYPE_MAP_SECTIONS {

    public final static int PT_DSPDTMS_SECTIONID              = 0;        // int
    public final static int PT_DSPDTMS_ACC_PROPBAG_FORMATID   = 1;        // {guid} format id or ""
    public final static int PT_DSPDTMS_SECTIONNAME            = 2;        // string
    public final static int PT_DSPDTMS_SECTIONDESC            = 3;        // string
    public final static int PT_DSPDTMS_FIXED_DOC_IDENT_LIST   = 4;        // String list (Internal use only)
    /**
     * Indexes run 0 to 4 without gaps; PT_DSPDTMS_INVALID (5) lies just past the last one.
     */
    public final static int PT_DSPDTMS_INVALID                = 5;
}
