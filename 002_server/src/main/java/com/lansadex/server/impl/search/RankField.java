/*
 * Describes the internal integer rank field, named by FIELD_NAME, whose value cannot be read per
 * document. getIntValue reports an internal-error PTSException through PTSearchHelper and returns
 * 0 only if that call comes back.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSException;

public class RankField extends AInternalField implements IInternalField 
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, RankField.class);
	/**
	 * Also passed to the superclass constructor as this field's name.
	 */
	public static final String FIELD_NAME = "com.lansadex.rank";

	public RankField() 
	{
		super(FIELD_NAME, false, true, PTSFieldType.INT);
	}

	public int getIntValue(ISearchDoc doc, ISearchQueryResponse response) 
	{
		// not supported for the rank field; always signals an internal error
		PTSearchHelper.ThrowException(new PTSException("Internal error: RankField.getIntValue called", -2147467259), logger);
		return 0;
	}

	
}
