package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

// ---------------------------------------
// LocalizedStringField
// ---------------------------------------

/* A text field that is localized at index time. The localized variant of a field is named
   <fieldName>_<language>; the base field name is used when no localized variant exists. */

public class LocalizedStringField extends OrdinaryStringField implements IInternalField
{
    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Search,
            LocalizedStringField.class);

    public LocalizedStringField(String printableName, String fieldName)
    {
        super(printableName, fieldName);
    }

    public String getSecondaryTextQueryFieldName(String language)
    {
        // Without a language there is no localized name, and null is returned. For example, base
        // name "title" with language "de" gives "title_de".
        if (null == language || 0 == language.length())
            return null;
        return _fieldName + "_" + language; // query this directly	        
    }

    public String getSecondaryReturnedTextFieldName(String language)
    {
        // The result doc uses the same localized name as the query, so both secondary names are
        // the same.
        return getSecondaryTextQueryFieldName(language);  // matching returned value is the same	        
    }

    public String getStringValue(ISearchDoc doc, ISearchQueryResponse response, String language)
    {
        // First check whether there is a secondary field to look up (all localized properties should have one).
        if (null != language && language.length() > 0)
        {
            // When both exist, the localized value wins over the base value.
            String localizedFieldName = (_fieldName + "_") + language;

            // A null or empty language skips straight to the base field.
            if (doc.FieldExists(localizedFieldName))
            {
                return doc.GetField(localizedFieldName);
            }
        }

        // If the field is still missing at this point, the object truly lacks the property.  Note that it 
        // is also possible that the secondary didn't exist because the localization is not loaded (instead
        // of by the actual missing property on the object).  However, no one is in a position to detect
        // the difference.
        if (!doc.FieldExists(_fieldName))
        {
            PTSearchHelper
                    .ThrowException(new PTSNoFieldValueException(
                            _printableName), logger);
        }
        return doc.GetField(_fieldName);
    }
}
