package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

/**
 * This field is the canonical indicator of the application to which a search document
 * corresponds. Its value is derived from the document's @type field.
 */
public class ApplicationField extends AInternalField implements IInternalField
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, ApplicationField.class);

	public ApplicationField()
	{
		// The field is retrievable but not searchable. Its value comes from @type instead of a
		// stored field of its own.
		super("com.lansadex.application", false, true, PTSFieldType.STRING);
	}

	/**
	 * This field is returned, but we don't return the value -- instead some other field is
	 * returned that can be construed as if we *had* returned the value of this field.
	 */
	@Override
	public String getPrimaryReturnedTextFieldName(String language)
	{
		return "@type";
	}

	@Override
	public String getStringValue(ISearchDoc doc, ISearchQueryResponse response, String language)
	{
		return getApplicationFieldValue(doc, response, _printableName, logger);
	}

	/**
	 * Canonical method for getting the value of this field in a search document.
	 *
	 * @param printableFieldName Used in exception messages to make it understandable to the user.
	 */
	public static String getApplicationFieldValue(ISearchDoc doc, ISearchQueryResponse response, String printableFieldName, OpenLogger logger)
	{
		// The static method lets other callers derive the same application value. A missing @type
		// and an unrecognized one both raise PTSNoFieldValueException.
		String atTypeField = doc.GetField("@type");

		if (null == atTypeField)
		{
			PTSearchHelper.ThrowException(new PTSNoFieldValueException(printableFieldName), logger);
		}

		// Translate the values of the @type field into application identifiers,
		// e.g. PTPORTAL is translated to com.lansadex.portal.
		if (atTypeField.equals("PTPORTAL"))
		{
			return "com.lansadex.portal";
		}
		else if (atTypeField.equals("PTCOLLAB"))
		{
			return "com.lansadex.collab";
		}
		else if (atTypeField.equals("PTCONTENT"))
		{
			return "com.lansadex.content";
		}
		else if (atTypeField.equals("PTCONTENTTEMPLATE"))
		{
			return "com.lansadex.content";
		}
		else
		{
			PTSearchHelper.ThrowException(new PTSNoFieldValueException(printableFieldName), logger);
		}

		// Never get here.
		return null;
	}
}
