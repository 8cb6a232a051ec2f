/*
 * Exposes one integer field for numeric queries and reads its value from result docs as an int.
 * The constructor rejects a null or empty field name and records whether a text variant of the
 * field exists. When it does, getPrimaryTextQueryFieldName returns the name with a 't' suffix.
 * Otherwise it falls back to the base class. getIntValue refuses non-numeric fields before
 * converting the value.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSException;
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

// ---------------------------------------
// OrdinaryIntField
// ---------------------------------------
public class OrdinaryIntField extends AInternalField implements IInternalField
{
    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Search,
            OrdinaryIntField.class);

    /**
     * hasTextVersion only changes the text query field name. Numeric querying and reading always
     * use fieldName.
     */
    public OrdinaryIntField(String printableName, String fieldName, boolean hasTextVersion)
    {
        super(
                printableName,
                true, // querying fields in this class is OK
                true, // fields in this class are boolean-izable
                PTSFieldType.INT);

        // This check runs after super(...) because Java requires the super call first. Empty names
        // are rejected too.
        if (null == fieldName || 0 == fieldName.length())
            PTSearchHelper
                    .ThrowException(
                            new PTSException(
                                    "Internal error in OrdinaryIntField constructor: fieldName is null or empty",
                                    -2147467259),
                            logger);

        _fieldName = fieldName;
        _hasTextVersion = hasTextVersion;
    }

    public String getNumericQueryFieldName()
    {
        return _fieldName;
    }

    public String getPrimaryTextQueryFieldName(String language)
    {
        if (_hasTextVersion)
            return _fieldName + 't'; // the text version uses a 't' suffix
        else
            return super.getPrimaryTextQueryFieldName(language);
    }

    public int getIntValue(ISearchDoc doc, ISearchQueryResponse response)
    {
        // As with the other numeric fields, a present but non-numeric value is treated as no
        // value.
        if (!doc.FieldIsNumeric(_fieldName))
            PTSearchHelper
                    .ThrowException(new PTSNoFieldValueException(
                            _printableName), logger);

        // Reads the value through the 32-bit accessor, then passes it through XPConvert.ToInteger
        // to get the int.
        return XPConvert.ToInteger(doc.GetInt32NumericField(_fieldName));
    }

    // Data members.
    private String _fieldName; // without the PT prefix
    /**
     * Read only by getPrimaryTextQueryFieldName.
     */
    private boolean _hasTextVersion;
}
