package com.lansadex.server.datasource.soap;

/**
 * These values define what flags to use when generating document ids
 *
 */
public final class PT_SOAPPROVIDER_GENERATE_ENTRIES
{

    /** Generate a UUID specific to this data source */
    public static final int PT_SOAPPROVIDER_GENERATE_UNIQUE         = 0;

    /** Generate a DTM document id based on a supplied string */
    public static final int PT_SOAPPROVIDER_GENERATE_DOC_ID         = 1;

    /** Generate a DTM document id based on a supplied string - but use the node's DTM namespace */
    public static final int PT_SOAPPROVIDER_GENERATE_DTM_NAMESPACE  = 2;

    /** A DTM constant representing the number of different values an item can take */
    public static final int PT_SOAPPROVIDER_GENERATE_NUM_ENTRIES    = 3;
}
