package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.search.ISearchAnalysisGroup;
import com.lansadex.openkernel.search.ISearchBooleanQuery;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchGroupingAnalysis;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSGroupInfo;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSException;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;

/**
 * Base field with no query or return names and no analysis support. Each typed getter throws a
 * type mismatch when the field's type differs. When the type matches, it throws "not retrievable"
 * instead. Subclasses override the getters they can actually serve.
 */
public abstract class AInternalField implements IInternalField
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, AInternalField.class);

	protected String _printableName;
	protected boolean _isSearchable;
	protected boolean _isRetrievable;
	protected PTSFieldType _type;

	protected AInternalField(String printableName, boolean isSearchable, boolean isRetrievable, PTSFieldType type)
	{
		// The name appears in exception messages, so it must be non-empty.
		if (null == printableName || 0 == printableName.length())
		{
			PTSearchHelper.ThrowException(new PTSException("Internal error in AInternalField constructor: printable name of field is null or empty", -2147467259), logger);
		}

		_printableName = printableName;
		_isSearchable = isSearchable;
		_isRetrievable = isRetrievable;
		_type = type;
	}

	public String getName()
	{
		return _printableName;
	}

	public boolean isSearchable()
	{
		return _isSearchable;
	}

	public boolean isRetrievable()
	{
		return _isRetrievable;
	}

	public PTSFieldType getType()
	{
		return _type;
	}

	public String getPrimaryTextQueryFieldName(String language)
	{
		return null;
	}

	public String getSecondaryTextQueryFieldName(String language)
	{
		return null;
	}

	public String getNumericQueryFieldName()
	{
		return null;
	}

	/**
	 * By default a field is returned under its query field name. A subclass that overrides only
	 * the query name therefore gets the same returned name.
	 */
	public String getPrimaryReturnedTextFieldName(String language)
	{
		return getPrimaryTextQueryFieldName(language);
	}

	public String getSecondaryReturnedTextFieldName(String language)
	{
		return getSecondaryTextQueryFieldName(language);
	}

	public String getReturnedNumericFieldName()
	{
		return getNumericQueryFieldName();
	}

	public boolean getValueExists(ISearchDoc doc, ISearchQueryResponse response, String language)
	{
		return true;
	}

	public String getStringValue(ISearchDoc doc, ISearchQueryResponse response, String language)
	{
		// A type mismatch is reported before the not-retrievable error. The same order applies to
		// every typed getter below.
		if (PTSFieldType.STRING != _type)
		{
			PTSearchHelper.ThrowTypeMismatch(this, PTSFieldType.STRING, logger);
		}

		PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Field "+_printableName+" is not retrievable."), logger);
		return null;
	}

	public boolean getBooleanValue(ISearchDoc doc, ISearchQueryResponse response)
	{
		if (PTSFieldType.BOOLEAN != _type)
		{
			PTSearchHelper.ThrowTypeMismatch(this, PTSFieldType.BOOLEAN, logger);
		}

		PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Field "+_printableName+" is not retrievable."), logger);
		return false;
	}

	public int getIntValue(ISearchDoc doc, ISearchQueryResponse response)
	{
		if (PTSFieldType.INT != _type)
		{
			PTSearchHelper.ThrowTypeMismatch(this, PTSFieldType.INT, logger);
		}

		PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Field "+_printableName+" is not retrievable."), logger);
		return 0;
	}

	public double getDoubleValue(ISearchDoc doc, ISearchQueryResponse response)
	{
		if (PTSFieldType.FLOAT != _type)
		{
			PTSearchHelper.ThrowTypeMismatch(this, PTSFieldType.FLOAT, logger);
		}

		PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Field "+_printableName+" is not retrievable."), logger);
		return 0;
	}

	public XPDateTime getXPDateTimeValue(ISearchDoc doc, ISearchQueryResponse response)
	{
		if (PTSFieldType.DATETIME != _type)
		{
			PTSearchHelper.ThrowTypeMismatch(this, PTSFieldType.DATETIME, logger);
		}

		PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Field "+_printableName+" is not retrievable."), logger);
		return null;
	}

	public boolean supportsAnalysis()
	{
		return false;
	}

	public ISearchGroupingAnalysis getAnalysis(ISearchService okSearch, int maxGroups)
	{
		return null;
	}

	/**
	 * Returns null when there is no response, no analysis, or no groups. Otherwise it returns
	 * groups.length+1 entries, and the last entry holds documents outside every group.
	 */
	public IPTSGroupInfo[] extractGroups(IPTSession session, ISearchService okSearch, String language, ISearchQueryResponse response, ISearchGroupingAnalysis analysis)
	{
		if (null == response || null == analysis)
		{
			return null;
		}

		ISearchAnalysisGroup[] groups = response.GetAnalysisResults(analysis);

		if (null == groups || 0 == groups.length)
		{
			return null;
		}

		// The set of results is broken up into various buckets, one bucket per group picked, plus a
		// bucket for the documents not picked in any group. We iterate through the parent list to
		// construct the ranks of the documents in each bucket.

		// Store the ranks of the objects in the various buckets
		IntArrayList[] ranksWithinGroups = new IntArrayList[groups.length+1];

		// Keep track of where we are with enumerating through the various buckets
		IXPEnumerator[] groupDocuments = new IXPEnumerator[groups.length+1];
		// Index groups.length is the not-in-any-group bucket in all three arrays.
		boolean[] enumeratorIsValid = new boolean[groups.length+1];

		int j;
		for (j=0; j<=groups.length; ++j)
		{
			if (j < groups.length)
			{
				ranksWithinGroups[j] = new IntArrayList(response.GetNumPrintedDocsInGroup(groups[j]));
				groupDocuments[j] = response.GetPrintedDocsInGroup(groups[j]);
			}
			else
			{
				ranksWithinGroups[j] = new IntArrayList(response.GetNumPrintedDocsNotInAnyGroup());
				groupDocuments[j] = response.GetPrintedDocsNotInAnyGroup();
			}
			// Each enumerator is primed here. A false value means the bucket is empty, and that
			// bucket is never compared.
			enumeratorIsValid[j] = groupDocuments[j].MoveNext();
		}

		// Now that all the enumerators have been created, begin enumerating over the master list
		IXPEnumerator allDocuments = response.GetDocSet().GetEnumerator();
		int docRank = 0;
		// An enumerator only advances when its current document matches. Each bucket must
		// therefore list its documents in master order, or its later documents are never ranked.
		// Example: master A,B,C,D with group 0 yielding B,D gives ranks [1,3], and the leftover
		// bucket A,C gives [0,2].
		while (allDocuments.MoveNext())
		{
			ISearchDoc currentDoc = (ISearchDoc) allDocuments.GetCurrent();
			// Run through each of the enumerators and see if any of their current values is the currentDoc. If
			// so, then it belongs in that group (or bucket) and we store its rank and advance that particular
			// enumerator. All the enumerators are checked, even after a hit has been found.
			for (j=0; j<=groups.length; ++j)
			{
				// A document that appears in several buckets is ranked in each of them.
				if (enumeratorIsValid[j] && ((Object)currentDoc).equals((ISearchDoc)groupDocuments[j].GetCurrent()))
				{
					ranksWithinGroups[j].Add(docRank);
					enumeratorIsValid[j] = groupDocuments[j].MoveNext();
				}
			}
			// The rank is the zero-based position in the master set, counting every document.
			++docRank;
		}

		// We now have all the rankings that we need. Create the IPTSGroupInfo instances.
		IPTSGroupInfo[] extractedGroups = new IPTSGroupInfo[groups.length+1];
		for (j=0; j < groups.length; ++j)
		{
			ISearchAnalysisGroup group = groups[j];
			extractedGroups[j] = new GroupInfo(group.GetLabel(), group.GetTotal(), new DrilldownQuery(group.GetQuery()), response, language, ranksWithinGroups[j].ToIntArray());
		}

		// The last group holds the documents that are not in any of the other groups.
		ISearchBooleanQuery inAnyGroupQuery = okSearch.CreateOrQuery();
		for (j=0; j < groups.length; ++j)
		{
			inAnyGroupQuery.AddClause(groups[j].GetQuery());
		}
		// The leftover group has a null label and drills down with NOT(OR of all group queries).
		// The OR is never empty, because the no-groups case already returned.
		extractedGroups[groups.length] = new GroupInfo(null, response.GetNumUncategorizedForAnalysis(analysis), new DrilldownQuery(okSearch.CreateNotQuery(inAnyGroupQuery)),
			response, language, ranksWithinGroups[groups.length].ToIntArray());

		return extractedGroups;
	}
}
