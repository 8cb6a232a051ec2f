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
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSGroupInfo;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSException;
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

/**
 * Folder-path field stored under PT58. It supports grouping results by folder, and folders the
 * user cannot open are folded into a catch-all group.
 */
public class FolderPathField extends AInternalField implements IInternalField
{
    private static final OpenLogger logger
    = OpenLogService.GetLogger(PortalLogComponents.Search,
                                FolderPathField.class);
	/**
	 * The same index name is used for every language, as getPrimaryTextQueryFieldName shows.
	 */
	public static final String FOLDER_FIELD_NAME = "PT58";    

	public FolderPathField()
	{
		super("com.lansadex.portal.folderPath", true, true, PTSFieldType.STRING);
	}	
    
    /* (non-Javadoc)
     * @see com.lansadex.server.impl.search.IInternalField#getPrimaryTextQueryFieldName(java.lang.String)
     */
    public String getPrimaryTextQueryFieldName(String language)
    {
        return (FOLDER_FIELD_NAME);
    }	

	public boolean getValueExists(ISearchDoc doc,
			                      ISearchQueryResponse response,
			                      String language)
	{
		return (doc.FieldExists(FOLDER_FIELD_NAME));
	}

	public String getStringValue(ISearchDoc doc,
                                 ISearchQueryResponse response,
                                 String language)
	{
		String fieldValue = null;

		if(doc.FieldExists(FOLDER_FIELD_NAME))
		{
			fieldValue = doc.GetField(FOLDER_FIELD_NAME);
		}
		else
		{
			PTSearchHelper.ThrowException(new PTSNoFieldValueException(_printableName), logger);
		}

		return (fieldValue);
	}

	public boolean supportsAnalysis()
	{
		return (true);
	}

	public ISearchGroupingAnalysis getAnalysis(ISearchService okSearch, int maxGroups)
	{
		// Groups documents by their folder ancestors, so one document can appear in several
		// groups. The merge loop below handles that case.
		ISearchGroupingAnalysis analysis = okSearch.CreatePartitionAnalysis("ancestors", maxGroups);
		analysis.SetAllowSearchTokens(true);
		return (analysis);
	}

	public IPTSGroupInfo[] extractGroups(IPTSession session,
                                         ISearchService okSearch,
                                         String language,
                                         ISearchQueryResponse response,
                                         ISearchGroupingAnalysis analysis)
	{
		/**
		 * Extract the groups into a temporary array. Lookup the
		 * name for each group. If we find a group that is not
		 * readable, or that we do not want to return for some reason,
		 * we will consider it part of the uncategorized bucket.
		 */
		if((null == response) || (null == analysis))
		{
			// Returns null, not an empty array, when there is no response or analysis. The same
			// applies when there are no groups.
			return (null);
		}

		ISearchAnalysisGroup[] groups = response.GetAnalysisResults(analysis);

		if(null == groups || 0 == groups.length)
		{
			return (null);
		}

		/**
		 * For each group, open the corresponding folder, and record its name and whether
		 * it could be opened by the user.
		 */
		boolean[] groupIsValid = new boolean[groups.length];
		String[] groupNames    = new String[groups.length];
		int numValidGroups = 0;
		int totalCountInSuppressedGroups = 0;
		for(int j = 0;j<groups.length;j++)
		{
			//we should look up the name of the group, and determine visibility
			ISearchAnalysisGroup thisGroup = groups[j];

			// Whether this is an admin folder (true) or a catalog folder (false)
			boolean adminFolder = false;

			// A label looks like "od12" for an admin folder or "dd12" for a catalog folder. The
			// prefix picks the catalog and the rest is the ID, so "dd12" becomes folder 12.
			String folderId = (String) thisGroup.GetLabel();

			// Determine the type of the folder, and get the correct id
			// The folder id should begin with od or dd
			if(folderId.substring(0, 2).equals("od"))
			{
				adminFolder = true;
			}
			else if(folderId.substring(0, 2).equals("dd"))
			{
				adminFolder = false;
			}
			else
			{
				PTSearchHelper.ThrowException(new PTSException("Invalid folder id supplied for folder name lookup. Folder id should begin with od or dd: " + folderId, -2147467259), logger);
			}

			// Now get the id out of folder id
			String idString = folderId.substring(2);
			// A label shorter than two characters throws from substring before this point.
			int id = (int) (XPConvert.ToInteger(idString));

			IPTObject pObject = null;
			boolean lookupFailed = false;

			if(adminFolder)
			{
				try
                {
                    pObject = session.GetAdminCatalog().OpenAdminFolder(id, false);
                } catch (Exception exc)
                {
                    // Any failure to open the folder, such as lack of access, hides only this
                    // group. The rest of the extraction continues.
                    lookupFailed = true;
                }
			}
			else
			{
				try
                {
                    pObject = session.GetCatalog().OpenFolder(id, false);
                } catch (Exception exc)
                {
                    lookupFailed = true;
                }
			}

			if(lookupFailed || null == pObject)
			{
				groupIsValid[j] = false;
				// The hidden group's count is added to the catch-all total. A "~" estimate is
				// parsed without its marker.
				totalCountInSuppressedGroups += extractEstimatedTotal(thisGroup.GetTotal());				
			}
			else
			{
				groupIsValid[j] = true;
				groupNames[j] = pObject.GetLocalizedName();
				numValidGroups++;
			}
		}

		/**
		 * We now need to rank order the secured subset of the groups for each group.
		 */
		IntArrayList[] ranksWithinGroups = new IntArrayList[groups.length + 1];

		/**
		 * Initialize the enumerators for groups(0..n-1) and for the uncategorized bucket (n).
		 * We store mappings for the security subset of the partitions. The mappings are relative to the
		 * whole set so far. e.g. { 0, 2, 3, 5} means "of the 6 rows you've seen to now, I am interested
		 * in {document 0, document 2, document 3, document 5}".
		 */
		IXPEnumerator[] groupDocuments = new IXPEnumerator[groups.length + 1];
		boolean[] enumeratorIsValid = new boolean[groups.length + 1];
		for(int j=0;j<=groups.length;j++)
		{
			if(j<groups.length)
			{
				// Slot groups.length is the catch-all bucket. Its list holds documents that are in
				// no group, plus documents from hidden groups.
				ranksWithinGroups[j] = new IntArrayList(response.GetNumPrintedDocsInGroup(groups[j]));
				groupDocuments[j] = response.GetPrintedDocsInGroup(groups[j]);
			}
			else
			{
				ranksWithinGroups[j] = new IntArrayList(response.GetNumPrintedDocsNotInAnyGroup());
				groupDocuments[j] = response.GetPrintedDocsNotInAnyGroup();
			}
			// Each enumerator is moved onto its first document. false means that source has no
			// printed documents left.
			enumeratorIsValid[j] = groupDocuments[j].MoveNext();
		}

		/**
		 * Step down the rows in the entire document set. Track current row.
		 * In parallel, step through each group. Any time the current = group row, the
		 * current document is in the group. If the current doc is not added to any valid group, it
		 * is added to the uncategorized bucket. Hence, we need to keep track of whether
		 * the current document was added to the uncategorized bucket in the loop.
		 */
		IXPEnumerator allDocuments = response.GetDocSet().GetEnumerator();
		int docRank = 0;
		// Merge walk over the full document set. It only works if each group enumerator lists its
		// documents in the same order as the full set.
		while(allDocuments.MoveNext())
		{
			ISearchDoc currentDoc = (ISearchDoc) allDocuments.GetCurrent();

			boolean haveAddedThisDocToAllOthers = false;
			// A document in several visible groups gets its rank in each of them. It is added to
			// the catch-all at most once, however many hidden groups contain it.
			for(int j=0;j<=groups.length;j++)
			{
				if(enumeratorIsValid[j] && currentDoc.equals((ISearchDoc) groupDocuments[j].GetCurrent()))
				{
					if((j<groups.length) && groupIsValid[j])
					{
						ranksWithinGroups[j].Add(docRank);
					}
					else
					{
						if(!haveAddedThisDocToAllOthers)
						{
							ranksWithinGroups[groups.length].Add(docRank);
							haveAddedThisDocToAllOthers = true;
						}
					}
					// Only an enumerator whose current document matched moves forward, which keeps
					// the walks in step.
					enumeratorIsValid[j] = groupDocuments[j].MoveNext();
				}
			}
			// Ranks are positions in the whole result set. For example, {0, 2, 3, 5} picks those
			// rows out of everything seen so far.
			docRank++;
		}

		/**
		 * Create the extracted groups.
		 * Add a last group which deals with uncategorized items and
		 * all items in invalid groups.
		 * Its query is the negation of the disjunction of all valid group queries.
		 */
		IPTSGroupInfo[] extractedGroups = new IPTSGroupInfo[numValidGroups+1];
		// Visible groups keep their original order in the first numValidGroups slots. The last
		// slot holds the catch-all.
		int nextValidGroup = 0;
		for(int j=0;j<groups.length;j++)
		{
			if(groupIsValid[j])
			{
				ISearchAnalysisGroup group = groups[j];
				extractedGroups[nextValidGroup] = new GroupInfo(groupNames[j], group.GetTotal(),
                                                                new DrilldownQuery(group.GetQuery()), response, language, ranksWithinGroups[j].ToIntArray());
				nextValidGroup++;
			}
		}

		// With no visible groups this OR has no clauses, and the catch-all query is the NOT of
		// that empty OR.
		ISearchBooleanQuery inAnyValidGroupQuery = okSearch.CreateOrQuery();
		for(int j=0;j<groups.length;j++)
		{
			if(groupIsValid[j])
			{
				inAnyValidGroupQuery.AddClause(groups[j].GetQuery());
			}
		}

		//the estimated total is the uncategorized count plus anything suppressed,
		//rounded to one significant digit
		int estimatedAllOthersTotal = totalCountInSuppressedGroups + extractEstimatedTotal(response.GetNumUncategorizedForAnalysis(analysis));
		// A null name marks the catch-all group. For example, a total of 287 is labelled "~ 300".
		extractedGroups[extractedGroups.length-1] = new GroupInfo(null, "~ " + XPConvert.ToString(roundToOneSigDig(estimatedAllOthersTotal)),
                                                                  new DrilldownQuery(okSearch.CreateNotQuery(inAnyValidGroupQuery)), response,
				language, ranksWithinGroups[groups.length].ToIntArray());

		// return extracted groups back to the caller
		return (extractedGroups);
	}

	/**
	 * Extract an estimated total from the total string given for a group.
	 * If there is an estimation symbol, strip it off. Else, interpret as
	 * a regular number.
	 * @param total The string to extract an estimated total from
	 * @return The estimated total
	 */
	private int extractEstimatedTotal(String total)
	{
		// Without "~" the whole string is parsed. With it, the first two characters are dropped,
		// as in "~ 300" giving 300, which is the format used for the catch-all label.
		if(-1 == total.indexOf("~"))
		{
			return (XPConvert.ToInteger(total));
		}
		return (XPConvert.ToInteger(total.substring(2)));
	}
	
	private static int roundToOneSigDig(int rawNumber)
	{
		// Negative values are returned unchanged.
		if(rawNumber<0)
		{
			return (rawNumber);
		}

		//count the digits of the number
		int numDigits = 0;
		int n = rawNumber;
		// An input of 0 leaves numDigits at 0, so 0 is returned unchanged.
		while(0 != n)
		{
			n /= 10;
			numDigits++;
		}

		//if there are one or less digits, there are no sig digs after the first
		if(numDigits<=1)
		{
			return (rawNumber);
		}

		//else compute 10^(numDigits - 1) and round to a multiple of it
		int theBase = 1;
		for(int j=1;j<numDigits;j++)
		{
			theBase *= 10;
		}

		int remainder = rawNumber % theBase;
		// Exact halves round up: 250 becomes 300, 249 becomes 200, and 9500 becomes 10000.
		if(remainder >= (theBase/2))
		{
			return (rawNumber + theBase - remainder);
		}

		return (rawNumber - remainder);
	}	
}
