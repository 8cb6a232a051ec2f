package com.lansadex.server.search;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

/** A single search result
 *
 */
public interface IPTSResult
{
    /** Returns an integer indicating the match score versus other documents in the returned set (relative and higher is better--not an absolute percentage relevance)
     * @return An integer
     */
    int getRank();

    /** Returns whether the specified field is present in this result
     * @param Field A requested field
     * @return A boolean
     */
    boolean getFieldExists(IPTSField Field);

    /**
     * Throws exception if field does not exist or cannot be converted to String
     * @param Field The requested field
     * @return The string value
     * @throws PTSNoFieldValueException
     */
    String getFieldAsString(IPTSField Field)
        throws PTSNoFieldValueException;

    /**
     * Like getFieldAsString, these throw PTSNoFieldValueException when the field is absent or its
     * value cannot be converted. Check getFieldExists first to tell a missing field from a failed
     * conversion. Only retrievable fields are expected to have values here.
     */
    int getFieldAsInt(IPTSField Field)
        throws PTSNoFieldValueException;

    /**
     * Serves FLOAT fields, since no float-specific getter exists.
     */
    double getFieldAsDouble(IPTSField Field)
        throws PTSNoFieldValueException;

    /**
     * Serves DATETIME fields.
     */
    XPDateTime getFieldAsXPDateTime(IPTSField Field)
        throws PTSNoFieldValueException;

    /**
     * Serves BOOLEAN fields.
     */
    boolean getFieldAsBoolean(IPTSField Field)
        throws PTSNoFieldValueException;

    /**
     * @param Field The requested field
     * @return The value
     * @throws PTSNoFieldValueException
     */
    Object getFieldAsObject(IPTSField Field)
        throws PTSNoFieldValueException;

    /**
     * Returns highlighted search text excerpts
     * @param Field The field requested for excerpting
     * @param OpeningTag The open tag to place before each term in the search text in the excerpt (for example, "<b>")
     * @param ClosingTag The closing tag to place after each term in the search text in the excerpt (for example, "</b>")
     * @return An array of string values corresponding to the excerpts, each sized according to the output rules of the search server
     */
    String[] getFieldExcerpts(IPTSField Field, String OpeningTag, String ClosingTag);

}
