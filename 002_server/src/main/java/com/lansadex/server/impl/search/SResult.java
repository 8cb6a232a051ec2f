/*
 * Represents one search hit: a kernel document, the response it came from, the query language and
 * the hit's rank. Each typed getter casts the given field to IInternalField and asks it to read
 * its value from the document and response. getFieldAsObject picks the typed getter that matches
 * the field's declared type and boxes the result. getFieldExcerpts gathers keyword-in-context
 * strings for a string field and can add highlight delimiters.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.search.ISearchContextWindow;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchKWIC;
import com.lansadex.openkernel.search.ISearchKWICSet;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSResult;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSException;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;

/**
 * Implementation class for the IPTSResult interface.
 */
public class SResult implements IPTSResult {

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, SResult.class);

    private ISearchDoc _doc;
    private ISearchQueryResponse _response;
    private String _language;
    private int _rank;

    /**
     * Construct a result object.
     * @param doc  the internal result object.
     * @param response  the search query response.
     * @param language  the query language
     * @param rank  the absolute result index.
     */
    public SResult(ISearchDoc doc, ISearchQueryResponse response, String language, int rank) {
        // The language is not checked and may be null; it is passed through to string reads and
        // excerpt field lookup.
        if (null == doc || null == response) {
            PTSearchHelper.ThrowException(new PTSException("Internal error: doc or response is null in SResult constructor",
                                                           -2147467259), logger); // doesn't return
        }
        // Rank zero is accepted; only negative ranks are rejected.
        if (0 > rank) {
            PTSearchHelper.ThrowException(new PTSException("Internal error: rank is negative in SResult constructor",
                                                           -2147467259), logger); // doesn't return
        }
        _doc = doc;
        _response = response;
        _language = language;
        _rank = rank;
    }

    public int getRank() {
        return _rank;
    }

    public boolean getFieldExists(IPTSField field) {
        if (null == field) {
            PTSearchHelper.ThrowNullArgument("field", logger);
        }
        // The cast requires a field object from this package's implementation; any other IPTSField
        // implementation fails here with a ClassCastException.
        IInternalField internalField = (IInternalField)field;
        return internalField.getValueExists(_doc, _response, _language);
    }

    public String getFieldAsString(IPTSField field) {
        if (null == field) {
            PTSearchHelper.ThrowNullArgument("field", logger);
        }
        IInternalField internalField = (IInternalField)field;
        return internalField.getStringValue(_doc, _response, _language);
    }

    public int getFieldAsInt(IPTSField field) {
        if (null == field) {
            PTSearchHelper.ThrowNullArgument("field", logger);
        }
        // The special "rank" field is not stored in the index.
        if ("com.lansadex.rank".equals(field.getName())) {
            // The match is by name, so any field with the special rank name returns this result's
            // rank instead of reading the index. All other fields are read from the document,
            // without the language.
            return getRank();
        } else {
            IInternalField internalField = (IInternalField)field;
            // Unlike string values, numeric, date and boolean reads do not pass the language.
            return internalField.getIntValue(_doc, _response);
        }
    }

    public double getFieldAsDouble(IPTSField field) {
        if (null == field) {
            PTSearchHelper.ThrowNullArgument("field", logger);
        }
        IInternalField internalField = (IInternalField)field;
        return internalField.getDoubleValue(_doc, _response);

    }

    public XPDateTime getFieldAsXPDateTime(IPTSField field) {
        if (null == field) {
            PTSearchHelper.ThrowNullArgument("field", logger);
        }
        IInternalField internalField = (IInternalField)field;
        return internalField.getXPDateTimeValue(_doc, _response);

    }

    public boolean getFieldAsBoolean(IPTSField field) {
        if (null == field) {
            PTSearchHelper.ThrowNullArgument("field", logger);
        }
        IInternalField internalField = (IInternalField)field;
        return internalField.getBooleanValue(_doc, _response);
    }

    public Object getFieldAsObject(IPTSField field) {
        if (null == field) {
            PTSearchHelper.ThrowNullArgument("field", logger);
        }
        Object o = null;
        // The INT branch goes through getFieldAsInt, so the special rank field comes back as an
        // Integer holding the rank.
        if (PTSFieldType.STRING == field.getType()) {
            o = getFieldAsString(field);
        } else if (PTSFieldType.INT == field.getType()) {
            o = new Integer(getFieldAsInt(field));
        } else if (PTSFieldType.FLOAT == field.getType()) {
            o = new Double(getFieldAsDouble(field));
        } else if (PTSFieldType.DATETIME == field.getType()) {
            o = getFieldAsXPDateTime(field);
        } else if (PTSFieldType.BOOLEAN == field.getType()) {
            // Maps the primitive onto the shared Boolean constants rather than allocating a new
            // object.
            if (getFieldAsBoolean(field)) {
                o = Boolean.TRUE;
            } else {
                o = Boolean.FALSE;
            }
        } else {
            // A type outside the five handled ones is rejected; o would stay null only if
            // ThrowException returned.
            PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Field has unknown type."), logger); // doesn't return
        }
        return o;
    }

    public String[] getFieldExcerpts(IPTSField field, String startingDelimiter, String endingDelimiter) {
        if (null == field) {
            PTSearchHelper.ThrowNullArgument("field", logger);
        }
        // Excerpts exist only for string fields; other types are reported as a type mismatch
        // against STRING.
        if (PTSFieldType.STRING != field.getType()) {
            PTSearchHelper.ThrowTypeMismatch(field, PTSFieldType.STRING, logger);
        }
        // Four cases give null: no keyword-in-context set for this document, no returned-text
        // field name for the language, no entries for that field, or no excerpts collected. None
        // of them gives an empty array.
        ISearchKWICSet kwicSet = _response.GetKWICSet(_doc);
        if (null == kwicSet) {
            return null;
        }
        IInternalField internalField = (IInternalField)field;
        String fieldName = internalField.getPrimaryReturnedTextFieldName(_language);
        if (null == fieldName) {
            return null;
        }
        IXPEnumerator kwicsForField = kwicSet.GetKWICsForField(fieldName);
        if (null == kwicsForField) {
            return null;
        }
        // Loop through the KWICs (usually one), extract the excerpts, add to array list.
        XPArrayList excerptList = new XPArrayList(10);
        while (kwicsForField.MoveNext()) {
            ISearchKWIC kwic = (ISearchKWIC)kwicsForField.GetCurrent();
            // Use highlight tags if both provided.
            if (null != startingDelimiter && null != endingDelimiter) {
                // Highlight tags are applied only when both delimiters are non-null; a single
                // delimiter on its own is ignored.
                kwic.SetHighlightTags(startingDelimiter, endingDelimiter);
            }
            ISearchContextWindow cw = kwic.GetContextWindow();
            // Add to arraylist.
            excerptList.Add(cw.GetContextString());
        }
        if (0 == excerptList.GetSize()) {
            return null;
        }
        // Copies the collected strings into a plain array in the order the entries were
        // enumerated.
        String[] excerpts = new String[excerptList.GetSize()];
        for (int j = 0; j < excerptList.GetSize(); j++) {
            excerpts[j] = (String)excerptList.GetElement(j);
        }
        return excerpts;
    }
}
