package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.internationalization.XPTimeZone;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSException;
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

// ---------------------------------------
// OrdinaryDateField
// ---------------------------------------

/* Date values in the search index are stored as a number of minutes since the beginning of
   the first millennium. See PTSearchHelper.MilleniumMinutesToXPDateTime(). */

public class OrdinaryDateField extends AInternalField implements IInternalField
{
    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Search,
            OrdinaryDateField.class);

    public OrdinaryDateField(String printableName, String fieldName, boolean isUTC)
    {
        super(
                printableName,
                true, // querying fields in this class is OK
                true, // fields in this class are boolean-izable
                PTSFieldType.DATETIME);

        if (null == fieldName || 0 == fieldName.length())
            PTSearchHelper
                    .ThrowException(
                            new PTSException(
                                    "Internal error in OrdinaryDateField constructor: fieldName is null or empty",
                                    -2147467259),
                            logger);

        _fieldName = fieldName;
        // _isUTC decides whether the minutes are converted with no time zone or with a default
        // XPTimeZone.
        _isUTC = isUTC;
    }

    /**
     * Dates are queried numerically on the same field that holds the millennium minutes.
     */
    public String getNumericQueryFieldName()
    {
        return _fieldName;
    }

    public XPDateTime getXPDateTimeValue(ISearchDoc doc, ISearchQueryResponse response)
    {
        // The date is encoded in millennium minutes (minutes past year 1). UTC fields are converted
        // without a time zone; all others use a default XPTimeZone.
        float f = doc.GetNumericField(_fieldName);

        XPDateTime dt = null;
        if (_isUTC)
        {
            dt = PTSearchHelper.MilleniumMinutesToXPDateTime(f,
                    null);
        }
        else
        {
            dt = PTSearchHelper.MilleniumMinutesToXPDateTime(f,
                    new XPTimeZone());
        }
        return dt;
    }

    /**
     * Returns the raw millennium minutes, not a converted date. For example, one day later is 1440
     * larger.
     */
    public double getDoubleValue(ISearchDoc doc, ISearchQueryResponse response)
    {
        // Checking FieldIsNumeric first turns a missing or non-numeric value into
        // PTSNoFieldValueException naming the printable name.
        if (!doc.FieldIsNumeric(_fieldName))
            PTSearchHelper
                    .ThrowException(new PTSNoFieldValueException(
                            _printableName), logger);
        return doc.GetNumericField(_fieldName);
    }

    public boolean isUTC()
    {
        return _isUTC;
    }

    // Data members.
    private String _fieldName; // without the PT prefix
    private boolean _isUTC;
}
