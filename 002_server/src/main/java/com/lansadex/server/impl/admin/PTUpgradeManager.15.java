package com.lansadex.server.impl.admin;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.exceptions.OKDBException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTCatalog;

/**
 * Runs one-off database upgrade steps. Each step logs what it does and runs named queries from
 * AdminPkgSQL.
 */
public class PTUpgradeManager extends PTBase implements IPTUpgradeManager
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTUpgradeManager.class);
	private InternalSession m_InternalSession;


	private void CleanTaxonomists()
	{
		// Properties and security rows are deleted before the taxonomists themselves.
		logger.Info("Deleting defunct Taxonomist object properties");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_CLASS_FROM_OBJECTPROPERTIES"), 42);

		logger.Info("Deleting defunct Taxonomist object security");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_CLASS_FROM_OBJECTSECURITY"),  42);

		logger.Info("Deleting defunct Taxonomists");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_TAX"));
	}	
	
	private void MoveGuestUser()
	{			
		// Updates both the user's folder and the folder-object mapping, so the two stay
		// consistent.
		logger.Info("Moving the Guest user to the Default Profile folder");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_PTUSER_FOLDER"), Global.Arr(3, 2));
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_FOLDEROBJS_FOR_USERS"), Global.Arr(3, 2, 1));				
	}
	
	private void UpgradeCommunityPages()
	{
		// Duplicate names are resolved before the site map links are updated.
		logger.Info("Upgrading Community Pages with duplicate names in the same community.");
		UpgradePagesWithDuplicateNames("UPGRADE_COMM_PAGES_DUP_NAMES", 25);
		
		logger.Info("Updating Community Page Site Map Links.");
		UpdateCommPageSiteMapLinks();		
	}
	
	private void UpdateCommPageSiteMapLinks()
	{
		// Each selected row has its link repointed to LINKPAGEID, keyed by OBJECTID, in that
		// parameter order.
		IOKDBCursor cursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_COMM_PAGES_SITEMAPLINKS"), 7200);    
		IOKDBResultSet result = cursor.Open(-1);
		logger.Info("Need to update the page id for " + result.GetNumRows() + " Community Page Site Map Links.");
		for (int nRow=0; nRow < result.GetNumRows(); nRow++)
		{
			IOKDBRow row = result.GetRow(nRow); 
			PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_COMM_PAGES_UPDATE_SITEMAPLINK"), row.GetInt("LINKPAGEID"), row.GetInt("OBJECTID"));
		}
		logger.Info("Successfully updated the page id for " + result.GetNumRows() + " Community Page Site Map Links.");
	}
	
	/**
	 * Expects the query to return rows sorted so that pages with the same folder and
	 * case-insensitively equal name are adjacent. The first page of a run keeps its name, and
	 * later ones get " (2)", " (3)" and so on. For example, "Home", "home", "HOME" in one folder
	 * become "Home", "home (2)", "HOME (3)".
	 */
	private void UpgradePagesWithDuplicateNames(String sSQLSelectID, int nMaxRetries)
	{
        
        IOKDBCursor cursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery(sSQLSelectID), 7200);  
		IOKDBResultSet result = cursor.Open(-1);
		logger.Info("Need to upgrade " + result.GetNumRows() + " pages with duplicate names.");
		
		// Taken once, so every renamed page gets the same timestamp in both date columns.
		XPDateTime now = new XPDateTime();
		
		String strLastName = "";
		int nLastFolderID = 0;
		int nDuplicateNumber = 0;
		for (int nRow=0; nRow < result.GetNumRows(); nRow++)
		{
			
			IOKDBRow row = result.GetRow(nRow);
			
			int nFolderID = row.GetInt("FOLDERID");
			String strOriginalName = row.GetString("NAME");
			String strName;
			
			if (nLastFolderID == nFolderID && strLastName.equalsIgnoreCase(strOriginalName))
			{
				++ nDuplicateNumber;
			}
			else
			{
				nLastFolderID = nFolderID;
				strLastName = strOriginalName;
				nDuplicateNumber = 0;
			}
			
			if (0 == nDuplicateNumber)
				strName = strOriginalName;
			else
				strName = strOriginalName + " (" + (nDuplicateNumber + 1) + ")";	

            int nQueryParameter = 0;
		
			logger.Info("Attempting to rename Page with name '" + strOriginalName + "' and ObjectID " + XPConvert.ToString(row.GetInt("OBJECTID")) + " to '" + strName + "'");
			IOKDBCommand command = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPGRADE_PAGES_INSERT_INTO_PTPAGES_DUP_NAMES"));
			
			int iObjectID = row.GetInt("OBJECTID");
			int iFolderID = row.GetInt("FOLDERID");
			int iOwnerID = row.GetInt("OWNERID");
			int iIsLocalized = row.GetInt("ISLOCALIZED");
			String sLang = row.GetString("LANG");
			sLang = XPStringUtility.Trim(sLang);
			int iLastModifiedBy = row.GetInt("LASTMODIFIEDBY");
			int iTopicPos = row.GetInt("TOPICPOS");
			int iPageType = row.GetInt("PAGETYPE");
			int iPageTemplateID = row.GetInt("PAGETEMPLATEID");
			int iInheritPageTemp = row.GetInt("INHERITPAGETEMP");
			int iNotDeletable = row.GetInt("NOTDELETABLE");
			int iMarkedForDelete = row.GetInt("MARKEDFORDELETE");
			
			command.SetInt(nQueryParameter++, iObjectID);
			command.SetInt(nQueryParameter++, iFolderID);
			command.SetInt(nQueryParameter++, iOwnerID);
			command.SetString(nQueryParameter++, strName);
			command.SetInt(nQueryParameter++, iIsLocalized);
			command.SetString(nQueryParameter++, sLang);
			command.SetDate(nQueryParameter++, now);
			command.SetDate(nQueryParameter++, now);
			command.SetInt(nQueryParameter++, iLastModifiedBy);
			command.SetInt(nQueryParameter++, iTopicPos);
			command.SetInt(nQueryParameter++, iPageType);
			command.SetInt(nQueryParameter++, iPageTemplateID);
			command.SetInt(nQueryParameter++, iInheritPageTemp);
			command.SetInt(nQueryParameter++, iNotDeletable);
			command.SetInt(nQueryParameter++, iMarkedForDelete);
			
			// A failed insert for one page is logged and skipped, so the remaining pages are still
			// renamed.
			try					
            {
				command.Execute();
			}
			catch (OKDBException oe)
			{
				RecordErrorAndContinue(oe, "Failed to create new unique name for page with name " + strOriginalName + " and ObjectID " + XPConvert.ToString(row.GetInt("OBJECTID"))  
						+ ", continuing upgrade");		
			}
		}
	}
	
	/**
	 * Shares the duplicate-name renaming with community pages and differs only in the query used
	 * to select rows.
	 */
	private void UpgradeMyPages()
	{
		logger.Info("Upgrade My Pages with duplicate names for the same user.");
		UpgradePagesWithDuplicateNames("UPGRADE_MY_PAGES_DUP_NAMES", 50);
	}

	private void MoveUnclassifiedCardsFolder()
	{

		// Move the Unclassified Cards folder to the Root.
		logger.Info("Moving the Unclassified Cards folder to the Root Folder");

		// Uses the concrete catalog's internal move, so the session's catalog must be a PTCatalog.
		IPTCatalog spICat = m_InternalSession.GetSession().GetCatalog();
		((PTCatalog)spICat).MoveFolderInternal(2, 1);
	}

	private void DeleteASPGPGadgetsPart2()
	{

		logger.Info("Deleting community info for ASP Gadget Provider based (native) Gadgets");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_COMMGADGETS"));

		logger.Info("Deleting community pref info for ASP Gadget Provider based (native) Gadgets");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_COMMPREFS"));

		logger.Info("Deleting my community pref info for ASP Gadget Provider based (native) Gadgets");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_MYCOMMPREFS_GADGETS"));

		logger.Info("Deleting mypage info for ASP Gadget Provider based (native) Gadgets");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_MYPAGESGADGETS_GADGETS"));

		logger.Info("Deleting mypage pref info for ASP Gadget Provider based (native) Gadgets");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_MYPAGESPREFS_GADGETS"));

	}

	/**
	 * The same gadget id scopes the select, the delete and both inserts. Changing it affects all
	 * four.
	 */
	private int SEARCH_GADGET_GADGETID = 4;

	private void UpgradeSavedSearchPrefs()
	{
		IOKDBCursor spCursor = null;
		IOKDBResultSet results = null;

		spCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_SEARCH_PREFS"), 7200);
		spCursor.SetInt(0, SEARCH_GADGET_GADGETID);
		results = spCursor.Open(-1);

		// -1 means no group has been started yet. It is also what keeps the first row from
		// flushing an empty group.
		int lPrevUserID = -1;
		String sPrevPrefName = "";
		int lPrevPrefValueType = -1;
		String sPrevPrefValue = "";

		if (!results.IsEmpty())
		{
			IOKDBRow spRow;
			// Rows must arrive ordered by user and preference name, with a long value's chunks in
			// sequence. Consecutive rows with the same user and name are concatenated back into
			// one value. The value type comes from the first row of each group.
			for (int iRowIndex = 0; iRowIndex < results.GetNumRows(); iRowIndex++)
			{
				spRow = results.GetRow(iRowIndex);
				int lRowUserID = spRow.GetInt("USERID");
				String sRowPrefName = spRow.GetString("PREFNAME");
				int lRowPrefValueType = spRow.GetInt("PREFVALUETYPE");
				String sRowPrefValue = spRow.GetString("PREFVALUE");

				if (lRowUserID == lPrevUserID && sRowPrefName.equals(sPrevPrefName))
				{
					sPrevPrefValue +=  sRowPrefValue; 
				}
				else
				{
					if (-1 != lPrevUserID)
					{
						ProcessSavedSearchPref(lPrevUserID, sPrevPrefName, lPrevPrefValueType, sPrevPrefValue);
					}
					lPrevUserID = lRowUserID;
					sPrevPrefName = sRowPrefName;
					lPrevPrefValueType = lRowPrefValueType;
					sPrevPrefValue = sRowPrefValue;
				}
			}
		}

		// Flushes the last group, which the loop never reaches because no later row closes it.
		if (-1 != lPrevUserID)
		{
			ProcessSavedSearchPref(lPrevUserID, sPrevPrefName, lPrevPrefValueType, sPrevPrefValue);      
		}
	}

	/**
	 * Returns true on every completed run. A database failure surfaces as an exception rather than
	 * as false.
	 */
	private boolean ProcessSavedSearchPref(int lUserID, String sPrefName, int lPrefValueType, String sPrefValue)
	{
		logger.Info(Global.ReplaceTokens("Updating preference {0} for user {1} from 4.5 to 5.0 format", sPrefName, lUserID));

		// Removes all stored chunks of this preference first, so the reinserted chunks never mix
		// with old ones.
		IOKDBCommand command = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_SEARCH_PREFS"), 7200);
		command.SetInt(0, SEARCH_GADGET_GADGETID);
		command.SetInt(1, lUserID);
		command.SetString(2, sPrefName);
		command.Execute();

		String sFixedValue = FixupSavedSearchPrefValue(sPrefValue);
		int lRowsStored = 0;
		// Store the value in chunks of at most 255 characters
		while (0 != sFixedValue.length())
		{
			String sPrefSubstring = sFixedValue;
			if (sFixedValue.length() > 255)
				sPrefSubstring = sFixedValue.substring(0, 255);

			IOKDBCommand spPrefCommand = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPGRADE_ADD_SEARCH_PREFS",
			Global.Arr(GetDateNowString())), 7200);
			spPrefCommand.SetInt(0, lUserID);
			spPrefCommand.SetInt(1, SEARCH_GADGET_GADGETID);
			spPrefCommand.SetString(2, sPrefName);
			spPrefCommand.SetInt(3, lPrefValueType);
			spPrefCommand.SetString(4, sPrefSubstring);
			spPrefCommand.SetInt(5, lRowsStored);
			spPrefCommand.Execute();
			sFixedValue = sFixedValue.substring(sPrefSubstring.length());
			lRowsStored++;
		}

		// An empty value still gets one row, so the preference is not dropped by the delete above.
		if (0 == lRowsStored)
		{
			// Empty pref value: store a blank pref row for it
			IOKDBCommand spBlankPrefCommand = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPGRADE_ADD_NULL_SEARCH_PREFS",
			Global.Arr(GetDateNowString())), 7200);
			spBlankPrefCommand.SetInt(0, lUserID);
			spBlankPrefCommand.SetInt(1, SEARCH_GADGET_GADGETID);
			spBlankPrefCommand.SetString(2, sPrefName);
			spBlankPrefCommand.SetInt(3, lPrefValueType);
			spBlankPrefCommand.Execute();

		}

		return true;

	}

	/**
	 * Converts a saved search URL to the new query format. Any preference it cannot interpret is
	 * returned exactly as given.
	 */
	private String FixupSavedSearchPrefValue(String s45PrefValue)
	{
		XPStringBuilder sb = new XPStringBuilder();

		// Discard the Redirect parameter, if present
		int start = s45PrefValue.indexOf("Redirect=");
		// The character just before "Redirect=" and the '&' after its value are dropped along with
		// it. If no '&' follows, nothing is built and the value is kept as it was.
		if (-1 != start)
		{
			int stop = s45PrefValue.indexOf("&", start);
			if (-1 != stop)
			{
				// Keep everything before the character preceding the redirect string
				sb.Append(s45PrefValue.substring(0, start-1));
				// Keep everything after the & following the redirect string
				sb.Append(s45PrefValue.substring(stop + 1));
			}
		}

		String strippedPrefValue = s45PrefValue;
		if (sb.GetLength() > 0)
		{
			strippedPrefValue = sb.ToString();
		}

			XPStringBuilder newPref = new XPStringBuilder();
			newPref.Append("space=SearchResult");
		// Values that contain none of these markers are treated as power-search preferences. If
		// "pwrres." is absent too, the original value is returned unchanged.
		if ((-1 == strippedPrefValue.indexOf("searchres.")) && (-1 == strippedPrefValue.indexOf("d_searchres.")) &&
			(-1 == strippedPrefValue.indexOf("d_searchresults.")))
		{
			if (-1 == strippedPrefValue.indexOf("pwrres."))
			{
				// Didn't find either searchres or pwrres, this is not a preference
				// we know how to convert, just return the original value.
				return s45PrefValue;
				}
			else
				{
				newPref.Append("&control=advancedstart");
				// Restrict the search to these object types
				newPref.Append("&in_hi_req_objtype=18&in_hi_req_objtype=17&in_hi_req_objtype=512&in_hi_req_objtype=43&in_hi_req_objtype=1");
				String param = ExtractURLParameter(strippedPrefValue, "FolderID");
					if (0 < param.length())
					{
						HandleFolderIDParameter(newPref, param);
					}
				param = ExtractURLParameter(strippedPrefValue, "selLanguage");
					if (0 < param.length())
					{
						param = XPStringUtility.ToLowerCase(param);
						if (!param.equals("all"))
						{
						newPref.Append("&in_hi_req_lang=");
							newPref.Append(param);
						// language restriction flag
						newPref.Append("&in_hi_req_lbl=1");
						}
					}

				param = ExtractURLParameter(strippedPrefValue, "BoolOp");
				// BoolOp must be a single character; otherwise keep the original value
					if (1 != param.length())
					{
						return s45PrefValue;
					}
				boolean bIsAnd = param.equals("1");

					if (bIsAnd)
					{
						newPref.Append("&in_ra_topoperator=and&in_ra_groupoperator_1=and");
					}
					else
					{
						newPref.Append("&in_ra_topoperator=or&in_ra_groupoperator_1=or");
					}

				XPStringBuilder textSearchString = new XPStringBuilder();
				int filterStmtCount = 0;
				int textSearchComponentCount = 0;
				// Reads up to eight clauses, prop0 to prop7. A clause with an empty prop or an
				// empty n1operand is skipped.
				for (int j = 0; j < 8; j++)
					{
					String stmtProp;
					String paramName = "prop" + XPConvert.ToString(j);
					stmtProp = ExtractURLParameter(strippedPrefValue, paramName);
						if (0 == stmtProp.length())
							// This component of the query is blank
							continue;

					paramName = "operator" + XPConvert.ToString(j);
					// could be blank
					String stmtOp = ExtractURLParameter(strippedPrefValue, paramName);

					paramName = "n1operand" + XPConvert.ToString(j);
					String stmtValue = ExtractURLParameter(strippedPrefValue, paramName);
						if (0 != stmtValue.length())
						{
							// We have something to work with for this filter clause
							if (stmtProp.equals("-1") || stmtProp.equals("-2"))
						{
							// Text search, we have to save this up to recreate a text search
							// with parentheses to make the filtering meaningful
							if (0 != textSearchComponentCount)
							{
								if (bIsAnd)
								{
									textSearchString.Append(")+%3Cand%3E+(");
								}
								else
								{
									textSearchString.Append(")+%3Cor%3E+(");
								}
							}
							textSearchComponentCount++;

							boolean isProximityCase = false;
							// A -2 clause becomes a near search only when n2operand is present.
							// Otherwise it is treated like a plain text component.
							if (stmtProp.equals("-2"))
							{
								String stmtValue2;
								paramName = "n2operand" + XPConvert.ToString(j);
								stmtValue2 = ExtractURLParameter(strippedPrefValue, paramName);
								if (stmtValue2.length() > 0)
								{
									isProximityCase = true;
									textSearchString.Append("(");
									textSearchString.Append(stmtValue.substring(1));
									textSearchString.Append(")+%3Cnear%3E+(");
									textSearchString.Append(stmtValue2.substring(1));
									textSearchString.Append(")");
								}
							}

							if (!isProximityCase)
								textSearchString.Append(stmtValue.substring(1));
						}
						else
						{
							// A filter statement
							filterStmtCount++;
							// Filter numbering starts at 1. The operand prefix selects the
							// parameter set: 'D' uses the date fields, 'S' and 'L' their own
							// settings, and any other prefix the last branch.
							char propType = stmtValue.charAt(0);
									if (propType == 'D')
								newPref.Append("&in_tx_comparedate_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtValue.substring(1));
									else
								newPref.Append("&in_tx_compareval_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtValue.substring(1));

									if (propType == 'S')
									{
								newPref.Append("&in_hi_PropSelect_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtProp).Append("%%7C").Append(XPConvert.ToString(8));
								newPref.Append("&in_se_OpText_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtOp);
							}
									else if (propType == 'D')
									{
								newPref.Append("&in_hi_PropSelect_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtProp).Append("%%7C").Append(XPConvert.ToString(7));
								newPref.Append("&in_se_OpDate_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtOp);
										}
									else if (propType == 'L')
									{
								newPref.Append("&in_hi_PropSelect_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtProp).Append("%%7C").Append(XPConvert.ToString(3));
								newPref.Append("&in_se_OpNumber_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtOp);
							}
									else
									{
								newPref.Append("&in_hi_PropSelect_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtProp).Append("%%7C").Append(XPConvert.ToString(5));
								newPref.Append("&in_se_OpNumber_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtOp);
									}
								}
							}
						}

				if (textSearchString.GetLength() > 0)
					{
						newPref.Append("&in_tx_fulltext=");
							if (1 < textSearchComponentCount)
							{
								newPref.Append("(");
							}
						newPref.Append(textSearchString.ToString());
							if (1 < textSearchComponentCount)
							{
								newPref.Append(")");
							}
					}
				if (filterStmtCount > 0)
					{
					// we have a filter clause
					newPref.Append("&in_hi_totalgroups=1&in_hi_depth_1=0&in_ra_groupoperator=");
						if (bIsAnd)
						{
							newPref.Append("and");
						}
						else
						{
							newPref.Append("or");
						}
					// Reports how many filter rows the converted group contains.
					newPref.Append("&in_hi_revealed_1=").Append(XPConvert.ToString(filterStmtCount));
					}

					return newPref.ToString();
				}
			}
			else
			{
			// Converted only when SearchText is present. Otherwise control reaches the final
			// return and the original value is kept.
			newPref.Append("&control=bannerstart");
				String param = ExtractURLParameter(strippedPrefValue, "SearchText");
				if (0 < param.length())
				{
				newPref.Append("&in_tx_query=");
					newPref.Append(param);
					param = ExtractURLParameter(strippedPrefValue, "FolderID");
					if (0 < param.length())
					{
						HandleFolderIDParameter(newPref, param);
					}
					param = ExtractURLParameter(strippedPrefValue, "LimitLanguage");
					if (0 < param.length())
					{
					param = XPStringUtility.ToLowerCase(param);
						if (!param.equals("all"))
						{
						newPref.Append("&in_hi_req_lang=");
							newPref.Append(param);
						// language restriction flag
						newPref.Append("&in_hi_req_lbl=1");
						}
					}
					return newPref.ToString();
				}
			}
		return s45PrefValue;
	}

	private void HandleFolderIDParameter(XPStringBuilder new50URL, String folderID45)
	{
		// Nothing is appended for a missing value, an empty value or "1".
		if (null == folderID45)
			return;
		if (0 == folderID45.length())
			return;
		if (folderID45.equals("1"))
			return;

		// Dot-separated folder ids become repeated parameters. For example, "5.9" becomes
		// "&in_hi_req_ddfolder=5&in_hi_req_ddfolder=9".
		XPStringTokenizer tok = new XPStringTokenizer(folderID45, ".");
		while (tok.HasMoreTokens())
		{
			String oneID = tok.GetNextToken();
			new50URL.Append("&in_hi_req_ddfolder=");
			new50URL.Append(oneID);
		}
	}

	/**
	 * Prefixing '&' lets the first parameter match too. It also stops a name from matching the
	 * tail of a longer name, such as "FolderID" inside "xFolderID". Matching is case-sensitive and
	 * uses the first occurrence only. An absent parameter and an empty value both return "". For
	 * example, ("a=1&FolderID=5.9&b=2", "FolderID") returns "5.9".
	 */
	public static String ExtractURLParameter(String s45PrefValue, String name)
	{
			String sInternalName = "&" + name + "=";
			s45PrefValue = "&" + s45PrefValue;
			int start = s45PrefValue.indexOf(sInternalName);
			if (-1 == start)
				return "";
			start += sInternalName.length();
			int stop = s45PrefValue.indexOf("&", start);
			if (-1 == stop)
				return s45PrefValue.substring(start);
		return s45PrefValue.substring(start, stop);
	}
}
