package com.lansadex.server.search;

/**
 * Standard fields of a collection. Rank numbers run the other way: 0 is the highest rank.
 */
public interface IPTSSearchableCollection
{
    /** returns the field that is the rank.
     * Number 0 is the highest rank and higher ranking numbers
     * are lower.
     */
    IPTSField Rank();

    /** returns the field that tells whether this item is a best bet item.
     * best bets are items that have a very high match with specific
     * search phrases.
     */
    IPTSField IsBestBet();


    /**
     * returns the field that will be searched by default.
     */
    IPTSField TextQueryDefault();
}
