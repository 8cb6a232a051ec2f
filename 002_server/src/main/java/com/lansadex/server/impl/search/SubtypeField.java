/*
 * Describes the com.lansadex.objectType search field. Returned text, per-document values and
 * rollup grouping analysis all use the index field "subtype", whatever language is requested.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchGroupingAnalysis;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.server.search.PTSFieldType;

public class SubtypeField extends AInternalField implements IInternalField
{
    public SubtypeField()
    {
        // The field is exposed as com.lansadex.objectType, but its values are read and grouped
        // from the index field "subtype".
        super("com.lansadex.objectType", false, true, PTSFieldType.STRING);
    }

    public String getPrimaryReturnedTextFieldName(String language)
    {
    	return "subtype";
    }
    
    public String getStringValue(ISearchDoc doc, ISearchQueryResponse queryResponse, String language)
    {
    	// The value comes straight from the document; queryResponse and language are not used.
    	return doc.GetField("subtype");
    }
    
	//Analysis support
	public boolean supportsAnalysis()
	{
		return true;
	}
	
	public ISearchGroupingAnalysis getAnalysis(ISearchService okSearch, int maxGroups)
	{
		ISearchGroupingAnalysis analysis = okSearch.CreateRollupAnalysis("subtype", maxGroups);
		analysis.SetAllowSearchTokens(true);
		
		return analysis;
	}

}
