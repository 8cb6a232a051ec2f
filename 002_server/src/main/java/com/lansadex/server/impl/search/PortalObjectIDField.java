/*
 * Reads a portal object's ID from a search document for an internal integer field, and names the
 * field used for numeric queries on it. getIntValue takes the text after the first dot of the
 * document's "@id" value and converts it with XPConvert. Any failure is reported to PTSearchHelper
 * as PTSNoFieldValueException: a missing "@id", no dot, a value that will not convert, or a result
 * of zero or less.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

public class PortalObjectIDField extends AInternalField implements IInternalField {

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PortalObjectIDField.class);
	
	public PortalObjectIDField() 
	{
		super("com.lansadex.portal.objectID", true, true, PTSFieldType.INT);
	}

	public String getNumericQueryFieldName() {
		return "PT51";
	}

	public int getIntValue(ISearchDoc doc, ISearchQueryResponse response) 
	{
		String ssID = doc.GetField("@id");
		
		if (null == ssID)
		{
			PTSearchHelper.ThrowException(new PTSNoFieldValueException(_printableName), logger);
		}
	
		// Only the first dot counts, so "a.b.7" leaves "b.7" for XPConvert, and a value that will
		// not convert is reported like a missing field.
		int dot = ssID.indexOf('.');
		if (-1 == dot)
		{
			PTSearchHelper.ThrowException(new PTSNoFieldValueException(_printableName), logger);
		}
		String sObjID = ssID.substring(dot+1); //that cuts through the dot. So if dot is at index 5, then substring(6) starts with index 6 - OK.
			
		int objID = -1;
		try {
			objID = XPConvert.ToInteger(sObjID);
		} catch( Exception e) {
			PTSearchHelper.ThrowException(new PTSNoFieldValueException(_printableName), logger);
		}
		
		// Zero and negative results are handled the same way as a missing field.
		if( objID <= 0 ) {
			PTSearchHelper.ThrowException(new PTSNoFieldValueException(_printableName), logger);
		}

		return objID;
	}

	
}
