package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

// ---------------------------------------
// ObjectTypeField
// ---------------------------------------
public class ObjectTypeField extends AInternalField implements IInternalField
{
    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Search,
            ObjectTypeField.class);

    public ObjectTypeField()
    {
        super(
                "com.lansadex.objectType",
                false, // no text query field
                true, // boolean-izable
                PTSFieldType.STRING);
    }

    /**
     * These two names are the fields getStringValue reads: PT56 for portal docs and collab_type
     * for collab docs.
     */
    public String getPrimaryReturnedTextFieldName(String language)
    {
        return "PT56"; // look up the class id
    }

    public String getSecondaryReturnedTextFieldName(String language)
    {
        return "collab_type"; // look up the collab type
    }

    public String getStringValue(ISearchDoc doc, ISearchQueryResponse response, String language)
    {
        // The application prefix decides which doc field gives the type; a prefix not listed below
        // leaves objectType null.
        String appPrefix = ApplicationField.getApplicationFieldValue(doc, response, _printableName, logger);

        // Try to identify an object type and return the value with full fidelity.
        String objectType = null; //default
        // The type is a prefix plus the raw field value. For example, PT56 "17" gives
        // "com.lansadex.portal.kd.17", and PT56 "5" gives "com.lansadex.portal.ad.5".
        if (appPrefix.equals("com.lansadex.portal"))
        {
            String classID = doc.GetField("PT56");
            // An empty class id is treated the same as a missing one.
            if (null == classID || 0 == classID.length())
            {
                PTSearchHelper
                        .ThrowException(new PTSNoFieldValueException(
                                _printableName), logger);
            }
            if (classID.equals(XPConvert.ToString(18))
                    || classID.equals(XPConvert.ToString(17)))
                objectType = "com.lansadex.portal.kd." + classID;
            else
                objectType = "com.lansadex.portal.ad." + classID;
        }
        else if (appPrefix.equals("com.lansadex.collab"))
        {
            String collabType = doc.GetField("collab_type");
            // An empty collab type is treated as missing. A value "x" would give
            // "com.lansadex.collab.x".
            if (null == collabType || 0 == collabType.length())
            {
                PTSearchHelper
                        .ThrowException(new PTSNoFieldValueException(
                                _printableName), logger);
            }
            objectType = "com.lansadex.collab." + collabType;
        }
        else if (appPrefix.equals("com.lansadex.content"))
        {
            // We cannot reason any further.
            objectType = "com.lansadex.content.item";
        }

        if (null == objectType)
        {
            // this can happen only if an app-specific prefix is added to ApplicationField and not here
            PTSearchHelper
                    .ThrowException(new PTSNoFieldValueException(
                            _printableName), logger);
        }
        return objectType;
    }
}
