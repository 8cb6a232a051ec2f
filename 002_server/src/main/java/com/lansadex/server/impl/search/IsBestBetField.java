package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.server.search.PTSFieldType;

// ---------------------------------------
// IsBestBetField
// ---------------------------------------
public class IsBestBetField extends AInternalField implements IInternalField
{
    public IsBestBetField()
    {
        super(
                FIELD_NAME,
                false, // no text query field
                true, // boolean-izable
                PTSFieldType.BOOLEAN);
    }

    public boolean getBooleanValue(ISearchDoc doc, ISearchQueryResponse response)
    {
        String[] tags = doc.GetTags();
        // Missing or empty tags mean the doc is not a best bet.
        if (null == tags || 0 == tags.length)
            return false;
        for (int i = 0; i < tags.length; i++)
        {
            // The match is exact and case-sensitive, so "BestBet" does not count.
            if (tags[i].equals(BEST_BET_TAG))
                return true;
        }
        return false;
    }

    // Part of the lansadex hierarchy. Along with all the other lansadex fields, it is not intended for public use. 
    public static final String FIELD_NAME = "com.lansadex.isBestBet";

    // The tag value that indicates a best bet.
    public static final String BEST_BET_TAG = "bestbet";
}
