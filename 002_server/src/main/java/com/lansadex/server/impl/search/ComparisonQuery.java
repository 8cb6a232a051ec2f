package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.internationalization.XPTimeZone;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.search.ISearchBooleanQuery;
import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;

/**
 * Filters one field against a fixed value. The constructors check the field type and the operator,
 * and store only the value that matches _type. getOKQuery then turns DATETIME, INT and FLOAT
 * values alike into numeric equality or range queries.
 */
public class ComparisonQuery implements IPTSQuery, IInternalQuery {
    private static final OpenLogger logger;
    private IPTSField _field;

    static {
        logger = OpenLogService.GetLogger(PortalLogComponents.Search, ComparisonQuery.class);
    }
    private PTSFieldType _type;
    /**
     * Holds only the plain codes 1–6, 14 or 15. Codes 16–19 are rewritten to 3–6 before they are
     * stored, so makeNumericFieldComparison never sees them. BOOLEAN queries leave this unset.
     */
    private int _operator;
    private boolean _boolValue;
    private float _floatValue;
    private int _intValue;
    /**
     * For relative operators this moment is fixed when the query is built, not when it runs, so a
     * reused instance keeps comparing against the same instant.
     */
    private XPDateTime _dateValue;

    /**
     * Requires a BOOLEAN field. _operator keeps its default because getOKQuery does not read it
     * for this type.
     */
    public ComparisonQuery(IPTSField booleanField,
            boolean comparisonValue) {
        if (null == booleanField) {
            PTSearchHelper.ThrowNullArgument("booleanField", logger);
        }
        if (PTSFieldType.BOOLEAN != booleanField.getType()) {
            PTSearchHelper.ThrowTypeMismatch(booleanField, PTSFieldType.BOOLEAN,
                    logger);
        }

        this._field = booleanField;
        this._type = PTSFieldType.BOOLEAN;
        this._boolValue = comparisonValue;
    }

    public ComparisonQuery(IPTSField numericField,
            int comparisonOperator,
            int comparisonValue) {
        // Widening to long sends int values through the long overload, so they never pass through
        // float conversion, where large ints would lose precision.
        this(numericField, comparisonOperator, (long) comparisonValue);
    }

    /**
     * Accepts operators 16–19 on DATETIME fields, or 1–6, 14 and 15 on INT or FLOAT fields. Any
     * other field type is reported as a mismatch against FLOAT.
     */
    public ComparisonQuery(IPTSField numericField,
            int comparisonOperator,
            float comparisonValue) {
        if (null == numericField) {
            PTSearchHelper.ThrowNullArgument("numericField", logger);
        }

        // special case: operators 16 to 19 require a date field, and
        // comparisonValue is then interpreted as a number of milliseconds
        // added to the current time.
        if ((17 == comparisonOperator)
                || (16 == comparisonOperator)
                || (19 == comparisonOperator)
                || (18 == comparisonOperator)) {
            if (PTSFieldType.DATETIME != numericField.getType()) {
                PTSearchHelper.ThrowTypeMismatch(numericField,
                        PTSFieldType.DATETIME, logger);
            }
            this._field = numericField;
            this._type = PTSFieldType.DATETIME;
            // map onto the plain comparison operators
            if (17 == comparisonOperator) {
                // 17 maps to 3, 16 to 4, 19 to 5 and 18 to 6. In makeNumericFieldComparison, 3 is
                // less than, 4 greater than, 5 less-or-equal and 6 greater-or-equal.
                this._operator = 3;
            } else if (16 == comparisonOperator) {
                this._operator = 4;
            } else if (19 == comparisonOperator) {
                this._operator = 5;
            } else if (18 == comparisonOperator) {
                this._operator = 6;
            }
            // compute the date as the current date plus comparisonValue
            // milliseconds.
            long currentTime = (new XPDateTime()).GetTimeInMilliSeconds();
            // Example: operator 16 with -86400000 stores now minus one day and becomes a strict
            // greater-than, so only dates from the last 24 hours match.
            this._dateValue = new XPDateTime(currentTime
                    + XPConvert.ToLong(comparisonValue));
            return;
        }

        // Relative operators have already returned above, so only the plain comparison codes can
        // pass this check.
        if ((3 != comparisonOperator)
                && (4 != comparisonOperator)
                && (5 != comparisonOperator)
                && (6 != comparisonOperator)
                && (1 != comparisonOperator)
                && (14 != comparisonOperator)
                && (2 != comparisonOperator)
                && (15 != comparisonOperator)) {
            PTSearchHelper.ThrowException(
                    new PTSInvalidArgumentException("Operator "
                            + comparisonOperator
                            + " (from PT_FILTEROPS) is invalid "
                            + "or may not be used for floating-point comparison."),
                    logger);
        }

        if (PTSFieldType.INT == numericField.getType()) {
            this._type = PTSFieldType.INT;
            // Stored in the field's own type, so getOKQuery chooses the int or the float overload
            // of makeNumericFieldComparison.
            this._intValue = XPConvert.ToInteger(comparisonValue);
        } else if (PTSFieldType.FLOAT == numericField.getType()) {
            this._type = PTSFieldType.FLOAT;
            this._floatValue = XPConvert.ToFloat(comparisonValue);
        } else {
            PTSearchHelper.ThrowTypeMismatch(numericField, PTSFieldType.FLOAT,
                    logger);
        }

        this._field = numericField;
        this._operator = comparisonOperator;
    }

    /**
     * Same rules as the float overload, but the millisecond offset is added as a long with no
     * float conversion.
     */
    public ComparisonQuery(IPTSField numericField,
            int comparisonOperator,
            long comparisonValue) {
        if (null == numericField) {
            PTSearchHelper.ThrowNullArgument("numericField", logger);
        }

        // special case: operators 16 to 19 require a date field, and
        // comparisonValue is then interpreted as a number of milliseconds
        // added to the current time.
        if ((17 == comparisonOperator)
                || (16 == comparisonOperator)
                || (19 == comparisonOperator)
                || (18 == comparisonOperator)) {
            if (PTSFieldType.DATETIME != numericField.getType()) {
                PTSearchHelper.ThrowTypeMismatch(numericField,
                        PTSFieldType.DATETIME, logger);
            }
            this._field = numericField;
            this._type = PTSFieldType.DATETIME;
            // map onto the plain comparison operators
            if (17 == comparisonOperator) {
                // Same mapping as in the float overload; both must stay identical.
                this._operator = 3;
            } else if (16 == comparisonOperator) {
                this._operator = 4;
            } else if (19 == comparisonOperator) {
                this._operator = 5;
            } else if (18 == comparisonOperator) {
                this._operator = 6;
            }
            // compute the date as the current date plus comparisonValue
            // milliseconds.
            long currentTime = (new XPDateTime()).GetTimeInMilliSeconds();
            // Example: an offset of 3600000 gives one hour from now.
            this._dateValue = new XPDateTime(currentTime + comparisonValue);
            return;
        }

        if ((3 != comparisonOperator)
                && (4 != comparisonOperator)
                && (5 != comparisonOperator)
                && (6 != comparisonOperator)
                && (1 != comparisonOperator)
                && (14 != comparisonOperator)
                && (2 != comparisonOperator)
                && (15 != comparisonOperator)) {
            PTSearchHelper.ThrowException(
                    new PTSInvalidArgumentException("Operator "
                            + comparisonOperator
                            + " (from PT_FILTEROPS) is invalid "
                            + "or may not be used for floating-point comparison."),
                    logger);
        }

        if (PTSFieldType.INT == numericField.getType()) {
            this._type = PTSFieldType.INT;
            this._intValue = XPConvert.ToInteger(comparisonValue);
        } else if (PTSFieldType.FLOAT == numericField.getType()) {
            this._type = PTSFieldType.FLOAT;
            this._floatValue = XPConvert.ToFloat(comparisonValue);
        } else {
            PTSearchHelper.ThrowTypeMismatch(numericField, PTSFieldType.FLOAT,
                    logger);
        }

        this._field = numericField;
        this._operator = comparisonOperator;
    }

    /**
     * Absolute-date comparison. The field must be DATETIME and the value non-null. Relative
     * operators 16–19 are not accepted here.
     */
    public ComparisonQuery(IPTSField dateField,
            int comparisonOperator,
            XPDateTime comparisonValue) {
        if (null == dateField) {
            PTSearchHelper.ThrowNullArgument("dateField", logger);
        }
        if (PTSFieldType.DATETIME != dateField.getType()) {
            PTSearchHelper.ThrowTypeMismatch(dateField, PTSFieldType.DATETIME,
                    logger);
        }
        if (null == comparisonValue) {
            PTSearchHelper.ThrowNullArgument("comparisonValue", logger);
        }

        if ((3 != comparisonOperator)
                && (4 != comparisonOperator)
                && (5 != comparisonOperator)
                && (6 != comparisonOperator)
                && (1 != comparisonOperator)
                && (14 != comparisonOperator)
                && (2 != comparisonOperator)
                && (15 != comparisonOperator)) {
            PTSearchHelper.ThrowException(
                    new PTSInvalidArgumentException("Operator "
                            + comparisonOperator
                            + " (from PT_FILTEROPS) is invalid "
                            + "or may not be used for date-time comparison."),
                    logger);
        }

        this._field = dateField;
        this._type = PTSFieldType.DATETIME;
        this._operator = comparisonOperator;
        this._dateValue = comparisonValue;
    }

    /**
     * _field must also implement IInternalField, or the cast below throws ClassCastException.
     */
    @Override
    public ISearchQuery getOKQuery(ISearchService searchService,
            String language, boolean isRelevanceRanked) {
        ISearchQuery query = null;
        IInternalField internalField = (IInternalField) this._field;

        if (PTSFieldType.BOOLEAN == this._type) {
            String fieldName = internalField
                    .getPrimaryTextQueryFieldName(null);
            if (null == fieldName) {
                PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
                        "Field " + internalField.getName()
                                + " may not be used in a boolean comparison."),
                        logger);
            }
            // A true match is the term "1" in the field's primary text field; a false match is a
            // document that has the field without that term. Fields without such a name are
            // rejected above.
            query = searchService.CreateTermQuery(fieldName, "1", "--");
            if (!this._boolValue) {
                ISearchBooleanQuery andQuery = searchService.CreateAndQuery();
                andQuery.AddClause(searchService.CreateFieldNameQuery(fieldName));
                andQuery.AddClause(searchService.CreateNotQuery(query));
                query = andQuery;
            }
        } else if (PTSFieldType.FLOAT == this._type) {
            query = makeNumericFieldComparison(searchService, internalField,
                    this._operator, this._floatValue);
        } else if (PTSFieldType.INT == this._type) {
            query = makeNumericFieldComparison(searchService, internalField,
                    this._operator, this._intValue);
        } else if (PTSFieldType.DATETIME == this._type) {
            // Dates are compared as minutes since the millennium, so the date comparison reuses
            // the float numeric path.
            float milMinutes = 0;
            // DATETIME fields must be OrdinaryDateField instances here. Non-UTC fields are
            // converted in the server's current time zone, so the same date can give different
            // minute values on servers set to different zones.
            if (((OrdinaryDateField) this._field).isUTC()) {
                // no timezone specified if UTC
                milMinutes = PTSearchHelper.XPDateTimeToMilleniumMinutes(_dateValue,
                        null);
            } else {
                // when converting to minutes since the millenium, use the local
                // timezone
                milMinutes = PTSearchHelper.XPDateTimeToMilleniumMinutes(_dateValue,
                        XPTimeZone.GetCurrentTimeZone());
            }
            query = makeNumericFieldComparison(searchService, internalField,
                    this._operator, milMinutes);
        }
        return query;
    }

    /**
     * Private helper function to create a single numeric field comparison.
     * 
     * @param searchService
     *            The search service used to build the query.
     * @param internalField
     *            The field on which to do the comparison.
     * @param op
     *            A PT_FILTEROPS operator.
     * @param value
     *            The value against which the comparison should be done.
     * @return an ISearchQuery object reflecting the requested comparison.
     */
    private ISearchQuery makeNumericFieldComparison(
            ISearchService searchService, IInternalField internalField, int op,
            float value) {
        // Maps one PT_FILTEROPS code to a search-service query. Codes other than 1–6, 14 and 15
        // leave q null; the constructors admit no others.
        ISearchQuery q = null;
        String fieldName = internalField.getNumericQueryFieldName();

        // first off, if fieldName is null, then the requested field is not
        // valid for numeric comparisons; throw an exception to that effect.
        if (null == fieldName) {
            PTSearchHelper
                    .ThrowException(new PTSInvalidArgumentException("Field "
                            + internalField.getName()
                            + " may not be used in a numeric query."), logger);
        }

        // equals
        if ((op == 1)
                || (op == 14)) {
            q = searchService.CreateEqualsQuery(fieldName, value);
        }
        // for not equals, need to find all values _in the field_ which are not
        // equal to this
        // value.
        else if ((op == 2)
                || (op == 15)) {
            // A negation alone would also match documents that lack this field. ANDing it with a
            // field-presence query keeps only documents that have the field with a different
            // value.
            q = searchService.CreateEqualsQuery(fieldName, value);
            q = searchService.CreateNotQuery(q);
            ISearchBooleanQuery andQuery = searchService.CreateAndQuery();
            andQuery
                    .AddClause(searchService.CreateFieldNameQuery(fieldName));
            andQuery.AddClause(q);
            q = andQuery;
        }
        // less than
        else if (op == 3) {
            q = searchService.CreateLessThanQuery(fieldName, value, false);
        }
        // less than or equals.
        else if (op == 5) {
            q = searchService.CreateLessThanQuery(fieldName, value, true);
        }
        // greater than.
        else if (op == 4) {
            q = searchService.CreateGreaterThanQuery(fieldName, value, false);
        }
        // greater than or equals
        else if (op == 6) {
            q = searchService.CreateGreaterThanQuery(fieldName, value, true);
        }

        // return the query we've just made.
        return q;
    }

    /**
     * This is identical to the above function, but for integer-based fields.
     * 
     * @param searchService
     *            The search service used to build the query.
     * @param internalField
     *            The field on which to do the comparison.
     * @param op
     *            A PT_FILTEROPS operator.
     * @param value
     *            The value against which the comparison should be done.
     * @return an ISearchQuery object reflecting the requested comparison.
     */
    private ISearchQuery makeNumericFieldComparison(
            ISearchService searchService, IInternalField internalField, int op,
            int value) {
        // Kept apart from the float overload so INT values reach the search service as int. The
        // operator handling must match the float overload exactly.
        ISearchQuery q = null;
        String fieldName = internalField.getNumericQueryFieldName();

        // first off, if fieldName is null, then the requested field is not
        // valid for numeric comparisons; throw an exception to that effect.
        if (null == fieldName) {
            PTSearchHelper
                    .ThrowException(new PTSInvalidArgumentException("Field "
                            + internalField.getName()
                            + " may not be used in a numeric query."), logger);
        }

        // equals
        if ((op == 1)
                || (op == 14)) {
            q = searchService.CreateEqualsQuery(fieldName, value);
        }
        // for not equals, need to find all documents which are not equal to
        // this
        // value.
        else if ((op == 2)
                || (op == 15)) {
            q = searchService.CreateEqualsQuery(fieldName, value);
            q = searchService.CreateNotQuery(q);
            ISearchBooleanQuery andQuery = searchService.CreateAndQuery();
            andQuery
                    .AddClause(searchService.CreateFieldNameQuery(fieldName));
            andQuery.AddClause(q);
            q = andQuery;
        }
        // less than
        else if (op == 3) {
            q = searchService.CreateLessThanQuery(fieldName, value, false);
        }
        // less than or equals.
        else if (op == 5) {
            q = searchService.CreateLessThanQuery(fieldName, value, true);
        }
        // greater than.
        else if (op == 4) {
            q = searchService.CreateGreaterThanQuery(fieldName, value, false);
        }
        // greater than or equals
        else if (op == 6) {
            q = searchService.CreateGreaterThanQuery(fieldName, value, true);
        }

        // return the query we've just made.
        return q;
    }

    public boolean canReturnPortalObjects() {
        return true;
    }

    public boolean canReturnCollabObjects() {
        return true;
    }

    public boolean canReturnContentObjects() {
        return true;
    }

    public boolean usesTaggedOr() {
        return false;
    }
}
