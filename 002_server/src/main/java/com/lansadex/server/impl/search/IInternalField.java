package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchGroupingAnalysis;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.server.IPTSession;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSGroupInfo;

// Fields are not intended to be constructed directly. Instead, please use the factory methods on PTSearchServiceImpl.
public interface IInternalField extends IPTSField
{
    // Gets the name of the field (or prefixed field) in the underlying OpenText query.
    // Returns Null if the field is not queryable in that way.
    public String getPrimaryTextQueryFieldName(String language);

    // Gets the name of second (or prefixed) field to try in OpenText if the first can't be found.
    public String getSecondaryTextQueryFieldName(String language);

    // Gets the name of the numeric field in the underlying OpenText query.
    // Returns Null if the field is not queryable in that way.
    public String getNumericQueryFieldName();

    // Gets the name of the field (or prefixed field) in the underlying OpenText result doc.
    // Returns Null if the field is not returnable in that way.
    public String getPrimaryReturnedTextFieldName(String language);

    // Gets the name of second (or prefixed) field to try in OpenText if the first can't be found.
    public String getSecondaryReturnedTextFieldName(String language);

    // Gets the name of the numeric field in the underlying OpenText result doc.
    // Returns Null if the field is not returnable in that way.
    public String getReturnedNumericFieldName();

    // Does the field exist on this doc?
    public boolean getValueExists(ISearchDoc doc, ISearchQueryResponse response, String language);

    // Get the field value as a string. Throw PTSException if the value doesn't exist or cannot be converted.
    public String getStringValue(ISearchDoc doc, ISearchQueryResponse response, String language);

    // Get the field value as a boolean. Throw PTSException if the value doesn't exist or cannot be converted.
    public boolean getBooleanValue(ISearchDoc doc, ISearchQueryResponse response);

    // Get the field value as an int. Throw PTSException if the value doesn't exist or cannot be converted.
    public int getIntValue(ISearchDoc doc, ISearchQueryResponse response);

    // Get the field value as a double. Throw PTSException if the value doesn't exist or cannot be converted.
    public double getDoubleValue(ISearchDoc doc, ISearchQueryResponse response);

    // Get the field value as an OpenUI date/time. Throw PTSException if the value doesn't exist or cannot be converted.
    public XPDateTime getXPDateTimeValue(ISearchDoc doc, ISearchQueryResponse response);

    // Does the field support the AnalyzeOnField scheme in OpenText?
    // (Some text fields do. Almost all integer and date fields do.)
    public boolean supportsAnalysis();

    // Get the grouping analysis pairs from the data service.
    // Can throw an OpenText exception. Do NOT chain.
    public ISearchGroupingAnalysis getAnalysis(ISearchService svc, int desiredGroups);

    // Extract groups for a search from the grouping analysis object.
    // Can throw analysis, format, and OpenText exceptions. Do NOT chain.
    public IPTSGroupInfo[] extractGroups(IPTSession session,
            ISearchService svc, String language,
            ISearchQueryResponse response, ISearchGroupingAnalysis analysis);
}
