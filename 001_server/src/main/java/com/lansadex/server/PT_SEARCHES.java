package com.lansadex.server;

/**
 * This represents an enumeration of various search or filter types,
 * used to list folder or filter cards.
 * <BR><BR>
 * <i>This class exists for code written before explicit interfaces such as PTSearch
 * were available.</i>
 * <BR>
 *
 * @serverGroup        Search
 *
 */
public final class PT_SEARCHES
{
    /// Filter cards based on property values
    public final static int PT_SEARCH_CARD_PROPERTY           =       1;
    /// Filter cards based on keywords in a Search card
    public final static int PT_SEARCH_CARD_FULLTEXT           =       2;
    /// Filter cards based on folder ID values
    public final static int PT_SEARCH_FOLDER_PROPERTY         =       3;
}
