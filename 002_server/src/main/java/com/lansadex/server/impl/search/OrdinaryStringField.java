/*
 * Exposes one named string field of a search document as a field that is always searchable, typed
 * STRING and grouped by rollup. Text queries, existence checks, value reads and grouping analysis
 * all go to the same stored field name, whatever the language argument.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchGroupingAnalysis;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSException;
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

public class OrdinaryStringField extends AInternalField implements
		IInternalField {
	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Search, OrdinaryStringField.class);

	protected String _fieldName;

	/**
	 * The printable name goes to the base class with two true flags and the STRING type. A null or
	 * empty field name is passed to PTSearchHelper.ThrowException with this class's logger before
	 * the name is stored.
	 */
	public OrdinaryStringField(String printableName, String fieldName) {
		super(printableName, true, true, PTSFieldType.STRING);
		if ((null == fieldName) || (0 == fieldName.length())) {
			PTSearchHelper
					.ThrowException(
							new PTSException(
									"Internal error in OrdinaryStringField constructor: fieldName is null or empty",
									-2147467259), logger);
		}
		_fieldName = fieldName;
	}

	/**
	 * The language is ignored, so every language queries the same field.
	 */
	public String getPrimaryTextQueryFieldName(String language) {
		return _fieldName;
	}

	public boolean getValueExists(ISearchDoc doc, ISearchQueryResponse qResp,
			String language) {
		return doc.FieldExists(_fieldName);
	}

	/**
	 * A missing field is reported as PTSNoFieldValueException carrying the printable name, not the
	 * stored field name, before GetField is reached.
	 */
	public String getStringValue(ISearchDoc doc, ISearchQueryResponse qResp,
			String language) {
		if (!doc.FieldExists(_fieldName)) {
			PTSearchHelper.ThrowException(new PTSNoFieldValueException(
					this._printableName), logger);
		}
		return doc.GetField(_fieldName);
	}

	public boolean supportsAnalysis() {
		return true;
	}

	/**
	 * Builds a rollup over the stored field capped at maxGroups groups, with search tokens allowed
	 * on the result.
	 */
	public ISearchGroupingAnalysis getAnalysis(ISearchService okSearch,
			int maxGroups) {
		ISearchGroupingAnalysis ga = okSearch.CreateRollupAnalysis(_fieldName,
				maxGroups);
		ga.SetAllowSearchTokens(true);
		return ga;
	}
}
