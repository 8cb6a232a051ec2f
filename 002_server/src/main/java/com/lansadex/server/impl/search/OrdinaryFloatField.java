/*
 * Exposes one numeric field for numeric queries and for reading float values from result docs. The
 * constructor rejects a null or empty field name, and that name serves both as the query field
 * name and as the key read from each doc. getDoubleValue refuses docs where the field is not
 * numeric before it reads the value.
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

// ---------------------------------------
// OrdinaryFloatField
// ---------------------------------------
public class OrdinaryFloatField extends AInternalField implements IInternalField
{
    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Search,
            OrdinaryFloatField.class);

    public OrdinaryFloatField(String printableName, String fieldName)
    {
        super(
                printableName,
                true, // querying fields in this class is OK
                true, // fields in this class are boolean-izable
                PTSFieldType.FLOAT);

        // This check runs after super(...) because Java requires the super call first. Both null
        // and empty names are rejected.
        if (null == fieldName || 0 == fieldName.length())
            PTSearchHelper
                    .ThrowException(
                            new PTSException(
                                    "Internal error in OrdinaryFloatField constructor: fieldName is null or empty",
                                    -2147467259),
                            logger);

        _fieldName = fieldName;
    }

    public String getNumericQueryFieldName()
    {
        // Returned exactly as stored, with no prefix added here.
        return _fieldName;
    }

    public double getDoubleValue(ISearchDoc doc, ISearchQueryResponse response)
    {
        // The check uses FieldIsNumeric, not FieldExists. A field that is present but not numeric
        // takes the same no-value path as a missing one.
        if (!doc.FieldIsNumeric(_fieldName))
            PTSearchHelper
                    .ThrowException(new PTSNoFieldValueException(
                            _printableName), logger);
        return doc.GetNumericField(_fieldName);
    }

    // Data members.
    private String _fieldName; // without the PT prefix
}
