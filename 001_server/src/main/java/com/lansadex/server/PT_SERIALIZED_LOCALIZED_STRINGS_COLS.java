/*
 * Column indexes of a serialized localized-string row: five fixed columns at 0 to 4, with
 * PT_SLS_TARGET_STRING_START the next index after them.
 */
package com.lansadex.server;

public final class PT_SERIALIZED_LOCALIZED_STRINGS_COLS 
{
    public final static int PT_SLS_CLASSID				= 0; // long
    public final static int PT_SLS_ITEMID				= 1; // long
    public final static int PT_SLS_STRINGID				= 2; // long
    public final static int PT_SLS_SOURCE_STRING		= 3; // string

    public final static int PT_SLS_SOURCE_LANG			= 4; // string

    public final static int PT_SLS_TARGET_STRING_START	= 5;
}
