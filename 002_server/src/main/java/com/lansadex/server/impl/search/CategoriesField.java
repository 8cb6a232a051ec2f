package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPConvert;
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
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

public class CategoriesField extends AInternalField implements IInternalField
{

	public static final String SEARCH_FIELD_NAME = "PT558";
	
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, CategoriesField.class);
	
	public CategoriesField()
	{
		super("com.lansadex.portal.categories", true, true, PTSFieldType.STRING);
	}
	
	public String getPrimaryTextQueryFieldName(String language)
	{	
		return SEARCH_FIELD_NAME;
	}

	public boolean getValueExists(ISearchDoc doc, ISearchQueryResponse response, String language)
	{
		return doc.FieldExists(SEARCH_FIELD_NAME);
	}

	public String getStringValue(ISearchDoc doc, ISearchQueryResponse response, String language)
	{
		if(!doc.FieldExists(SEARCH_FIELD_NAME))
		{
			PTSearchHelper.ThrowException(new PTSNoFieldValueException(_printableName), logger);
		}
		return doc.GetField(SEARCH_FIELD_NAME);
	}
	
	public boolean supportsAnalysis()
	{
		return true; 
	}

	/**
	 * Returns null, and extractGroups returns null when given a null analysis.
	 */
	public ISearchGroupingAnalysis getAnalysis(ISearchService okSearch, int maxGroups)
	{
		return null;
	}
	
	public IPTSGroupInfo[] extractGroups(IPTSession session, ISearchService okSearch, String language, ISearchQueryResponse response, ISearchGroupingAnalysis analysis)
	{
		if(null == response || null == analysis)
		{
			logger.Debug("Response or analysis is null");
			return null;
		}
		ISearchAnalysisGroup[] groups = response.GetAnalysisResults(analysis);
		if(null == groups || 0 == groups.length)
		{
			logger.Debug("No groups returned");
			return null;
		}
		
		// Every returned group is kept, so numValidGroups ends equal to groups.length and
		// totalCountInSuppressedGroups stays 0.
		boolean[] groupIsValid = new boolean[groups.length];
		String[] groupNames = new String[groups.length];
		int numValidGroups = 0;
		int totalCountInSuppressedGroups = 0; //use this to calc the remainder group total
		for(int j=0; j<groups.length; j++)
		{
			ISearchAnalysisGroup thisGroup = groups[j];
			groupIsValid[j] = true;
			groupNames[j] = thisGroup.GetLabel();
			numValidGroups++;
		}
		
		//what we are going to do is multiplex the ranks in the fragments based on the groups that they belong to
		//what we will do is write the docs to an IntArrayList for each group, then call ToIntArray on that list and
		//hand the resulting int[] to our GroupInfo object.
		IntArrayList[] ranksWithinGroups = new IntArrayList[groups.length + 1]; //the last one is for "all others" group
		IXPEnumerator[] groupDocuments = new IXPEnumerator[groups.length + 1]; //create one extra, one for "all others", the one not in the group!
		boolean[] enumeratorIsValid = new boolean[groups.length + 1]; //again, the last one is for "all others" group
		for(int j=0; j<=groups.length; j++)
		{
			if(j<groups.length)
			{
				ranksWithinGroups[j] =  new IntArrayList(response.GetNumPrintedDocsInGroup(groups[j]));
				groupDocuments[j] = response.GetPrintedDocsInGroup(groups[j]);
			}
			else //this is for all other docs
			{
				ranksWithinGroups[j] =  new IntArrayList(response.GetNumPrintedDocsNotInAnyGroup());
				groupDocuments[j] = response.GetPrintedDocsNotInAnyGroup();
			}
			// Positions each enumerator on its first doc; false marks an empty one that is never
			// read.
			enumeratorIsValid[j] = groupDocuments[j].MoveNext(); //open them up
		}
		
		// This is a merge walk in which each group's enumerator matches only at its current head.
		// Every group's printed docs must therefore come in the same order as the doc set, or
		// later matches are missed. Ranks are 0-based positions in the doc set: with d0, d1, d2,
		// where group 0 holds d0 and d2, group 0 gets [0, 2] and the last list gets [1].
		IXPEnumerator allDocuments = response.GetDocSet().GetEnumerator();
		ISearchDoc currentDoc = null;
		int docRank = 0;
		
		//for j = 0, if the group is valid, add it to group 0's list, else add it to the all others group, which is at index groups.length
		//so if there are 2 groups, then groups.length = 2, and 'all others' is index 2, and j < 2
		//after we add a valid group and we increment the current iteration, we move the enumerator forward, so we need to make sure that the 
		//group is still valid
		for(; allDocuments.MoveNext();)
		{
			currentDoc = (ISearchDoc)allDocuments.GetCurrent();
			boolean haveAddedThisDocToAllOthers = false;
			
			for(int j=0; j<=groups.length; j++)
			{
				if(enumeratorIsValid[j] && currentDoc.equals((ISearchDoc) groupDocuments[j].GetCurrent()) )
				{
					if(j<groups.length && groupIsValid[j])
					{
						ranksWithinGroups[j].Add(docRank);
					}
					else if(!haveAddedThisDocToAllOthers) //either is is outside the groups, or it is in an invalid group
					{
						ranksWithinGroups[groups.length].Add(docRank);
						haveAddedThisDocToAllOthers=true;
					}
					enumeratorIsValid[j] = groupDocuments[j].MoveNext(); //move the enumerator forward, and check that it is still in range
				}
			}
			
			docRank++;
		}
		
		IPTSGroupInfo[] extractedGroups = new IPTSGroupInfo[numValidGroups+1]; //+1 for 'all others' group
		int nextValidGroup = 0;
		
		//add the valid groups
		for(int j=0; j<groups.length; j++)
		{
			if(groupIsValid[j])
			{
				ISearchAnalysisGroup group = groups[j];
				extractedGroups[nextValidGroup] = new GroupInfo(groupNames[j], group.GetTotal(), 
						new DrilldownQuery(group.GetQuery()), response, language, ranksWithinGroups[j].ToIntArray()); //we take the query!
				nextValidGroup++;
			}
		}
		ISearchBooleanQuery inAnyValidGroupQuery = okSearch.CreateOrQuery();
		for(int j=0; j<groups.length; j++)
		{
			if(groupIsValid[j])
			{
				inAnyValidGroupQuery.AddClause(groups[j].GetQuery());
			}
		}
		
		//add the 'all others' group
		int estimatedAllOthersTotal = totalCountInSuppressedGroups + extractEstimatedTotal(response.GetNumUncategorizedForAnalysis(analysis));
		// The all-others group has a null name and a count shown as "~ " plus the estimate rounded
		// to one significant digit. Its drilldown negates the OR of the kept groups' queries.
		extractedGroups[extractedGroups.length-1] = new GroupInfo(null, "~ " + XPConvert.ToString(roundToOneSigDig(estimatedAllOthersTotal)), 
				new DrilldownQuery(okSearch.CreateNotQuery(inAnyValidGroupQuery)), response, language, ranksWithinGroups[groups.length].ToIntArray());
		
		return extractedGroups;
	}

	private int extractEstimatedTotal(String total)
	{
		// A value containing "~" must start with exactly "~ ". For "~ 48" this returns 48, and
		// "37" is parsed as it stands.
		if(-1 == total.indexOf("~"))
		{
			return XPConvert.ToInteger(total);
		}
		else
		{
			return XPConvert.ToInteger(total.substring(2)); //skip "~ "
		}
		
	}
	
	/**
	 * Negative values and 0 to 9 come back unchanged. 1234 has base 1000 and remainder 234, so it
	 * becomes 1000; 1500 rounds up to 2000, and 96 becomes 100. No result exceeds 2000000000, so
	 * rounding up never overflows an int.
	 */
	private static int roundToOneSigDig(int rawNumber)
	{
		if(rawNumber < 0)
		{
			return rawNumber;
		}
		// count # of digits
		int numDigits = 0;
		int n = rawNumber;
		while(0 != n)
		{
			n /= 10;
			numDigits++;
		}
		
		if(numDigits <= 1)
		{
			return rawNumber; //0 or 1 digits is already good
		}
		
		int theBase = 1;
		for(int j=1; j<numDigits; j++)
		{
			theBase *= 10;
		}
		
		int remainder = rawNumber % theBase;
		if( remainder >= (theBase/2) )
		{
			return rawNumber + theBase - remainder; //round up
		}
		else
		{
			return rawNumber - remainder; //round down
		}	
	}
	
}
