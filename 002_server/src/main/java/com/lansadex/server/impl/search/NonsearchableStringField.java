/*
 * Reads a plain string value from search result docs under one fixed field name. It passes false
 * for the text query field to the base class, so it supplies only a returned-field name.
 * getValueExists and getStringValue test FieldExists on the same name. A caller can check
 * existence first and avoid the PTSNoFieldValueException path that getStringValue takes when the
 * field is absent.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSException;
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

public class NonsearchableStringField extends AInternalField implements IInternalField
{
    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Search,
            NonsearchableStringField.class);

    public NonsearchableStringField(String printableName, String fieldName)
    {
        super(
                printableName,
                false, // no text query field
                true, // can get object type
                PTSFieldType.STRING);

        // This check runs after super(...) because Java requires the super call first. An empty
        // name is rejected as well as null.
        if (null == fieldName || 0 == fieldName.length())
            PTSearchHelper
                    .ThrowException(
                            new PTSException(
                                    "Internal error in NonsearchableStringField constructor: fieldName is null or empty",
                                    -2147467259),
                            logger);

        _fieldName = fieldName;
    }

    public String getPrimaryReturnedTextFieldName(String language)
    {
        // The language is ignored, so every language reads the same field name.
        return _fieldName;
    }

    public boolean getValueExists(ISearchDoc doc, ISearchQueryResponse response, String language)
    {
        return doc.FieldExists(_fieldName);
    }

    public String getStringValue(ISearchDoc doc, ISearchQueryResponse response, String language)
    {
        if (!doc.FieldExists(_fieldName))
        {
            // Passes the printable name rather than the raw field name, so the exception names the
            // field as users know it.
            PTSearchHelper
                    .ThrowException(new PTSNoFieldValueException(
                            _printableName), logger);
        }
        return doc.GetField(_fieldName);
    }

    // Data members.
    private String _fieldName; // without the PT prefix
}
