/*
 * Records and reports how often directory cards are accessed. Card accesses are sampled at a
 * per-instance rate and written as weighted updates, and administrators can scale popularity down
 * for one card or for all cards. The query methods build SQL from named templates, bind folder,
 * user, date, threshold and filter parameters in a fixed order, and wrap the inverted result set
 * in a PTQueryResult. The single-card query caches its SQL text and property-ID list in static
 * fields shared by all instances, built once under a class lock. Static helpers start and stop
 * tracking a card inside a caller's transaction, and every public instance method logs a failure
 * as a warning and rethrows it wrapped in an XPException.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPRandom;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCatalogStatistics;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.users.PTUser;

public class PTCatalogStatistics extends PTBase implements
		IPTCatalogStatistics {
	/**
	 * Used by ReportCardAccess both as the 1-in-N divisor and as the weight of each recorded hit;
	 * SetPopularitySamplingRate keeps it above zero, so the modulo never divides by zero.
	 */
	private int m_lPopularitySamplingRate = 10;

	/**
	 * Used only by the branch queries, to look up the folder level that is substituted into their
	 * SQL.
	 */
	private PTCatalog m_pCatalog;

	/**
	 * Supplies the current user ID bound into every query, plus the cursors and commands that run
	 * the SQL.
	 */
	private InternalSession m_InternalSession;

	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Directory, PTCatalogStatistics.class);

	public PTCatalogStatistics(InternalSession session, PTCatalog pCatalog) {
		this.m_InternalSession = session;
		this.m_pCatalog = pCatalog;
	}

	public int GetPopularitySamplingRate() {
		try {
			return this.m_lPopularitySamplingRate;
		}

		catch (Exception exc) {
			// The description names the method and its arguments, so both the warning and the
			// rethrown XPException show which call failed and with what input.
			String description = Global.DescribeFuncForError(exc,
					new Object[] { "PTCatalogStatistics.GetPopularitySamplingRate" });

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public void SetPopularitySamplingRate(int lCount) {
		try {
			// A rate of 1 records every access with weight 1; a rate of zero would make the modulo
			// in ReportCardAccess throw ArithmeticException.
			if (lCount <= 0) {
				ThrowException("Count must be greater than zero", -2147024809);
			}

			this.m_lPopularitySamplingRate = lCount;
		}

		catch (Exception exc) {

			String description = Global.DescribeFuncForError(exc,
					(new Object[] { "PTCatalogStatistics.SetPopularitySamplingRate",
							"lCount", new Integer(lCount) }));

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public void ReportCardAccess(int lCard) {
		try {
			// Only a sampled fraction of accesses is recorded, each weighted by the sampling rate.
			int randomnumber = new XPRandom().NextInt();
			// Java's % keeps the sign of the dividend, so a negative random value gives a
			// remainder from -(rate-1) to 0; only an exact zero passes, which happens for
			// multiples of the rate of either sign.
			int modrandomnumber = randomnumber % m_lPopularitySamplingRate;

			if (0 == modrandomnumber) {
				// Example: with rate 10, an access whose random value is a multiple of 10 passes
				// 10 to UpdateCardStats, and any other access writes nothing.
				UpdateCardStats(lCard, m_lPopularitySamplingRate);
			}
		}

		catch (Exception exc) {

			String description = Global.DescribeFuncForError(exc,
					new Object[] { "PTCatalogStatistics.ReportCardAccess", "lCard", new Integer(lCard) });

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public void DecreaseCardPopularityWeight(double dblPercentDecreaseInWeight, int nCardID) {
		try {
			// The percentage must lie strictly between 0 and 100, so the factor passed to AgeCard
			// stays strictly between 0 and 1.
			OpenCode.Assert((0.0D < dblPercentDecreaseInWeight) && (dblPercentDecreaseInWeight < 100.0D));

			// Rejects the caller unless IsUserInGroupHierarchical reports the current user in
			// group 1.
			if (!PTUser.IsUserInGroupHierarchical(m_InternalSession
					, m_InternalSession.GetSessionInfo().GetCurrentUserID()
					,1))
			{
				ThrowException("Error in CPTCatalogStatistics::DecreaseCardPopularityWeight. Must be a member of the Administrators group in order to adjust card populatiry.", -2147024891);
			}

			// Example: 25 percent gives a factor of 1 - 25/100 = 0.75; a card ID of 0 makes
			// AgeCard drop its WHERE clause and age every card.
			AgeCard(nCardID, 1.0D - dblPercentDecreaseInWeight / 100.0D);
		}
		catch (Exception exc) {
			
			String description = Global.DescribeFuncForError(exc,
					new Object[] { "PTCatalogStatistics.DecreaseCardPopularityWeight", "dblPercentDecreaseInWeight", new Double(dblPercentDecreaseInWeight), "nCardID", new Integer(nCardID) });

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public IPTQueryResult QueryCardPopularityStatistics(int nCardID) {
		try {
			// Double-checked initialisation: the unlocked length test skips the lock once the
			// cached SQL exists, and the second test inside the lock stops two threads from both
			// building it.
			if (0 == g_sSQL_QueryCardPopularityStatistics_SQL.length()) {
			synchronized (PTCatalogStatistics.class) {
			if (0 == g_sSQL_QueryCardPopularityStatistics_SQL.length()) {
				XPArrayList arColumns = new XPArrayList();

				XPArrayList arPropIDs = new XPArrayList();
				// Passes mask -1, with every bit set, to collect the base columns and their
				// property IDs.
				PTFolder.ParsePropIDMask(false, -1, arColumns, arPropIDs, true, true);

				XPStringBuilder sbColumns = new XPStringBuilder();
				// Joins the columns with ", ", with no separator before the first.
				for (int i = 0; i < arColumns.GetSize(); i++) {
					if (0 == sbColumns.GetLength())
						sbColumns.Append((Object)arColumns.GetElement(i));
					else {
						sbColumns.Append(", ").Append((Object)arColumns.GetElement(i));
					}
				}

				
				// Appends the Popularity, AccessCount and LastAccess property IDs (the 0x10000000,
				// 0x20000000 and 0x40000000 bits tested in ParsePropIDMask) after the base IDs; no
				// matching column is added to sbColumns here.
				arPropIDs.Add(new Integer(268435456));

				arPropIDs.Add(new Integer(536870912));

				arPropIDs.Add(new Integer(1073741824));

				// The array is filled before the volatile SQL string is assigned. Other threads
				// read the array after seeing a non-empty string without taking the lock, and this
				// write order is what makes the array visible to them.
				g_arPropIDs_QueryCardPopularityStatistics = new int[arPropIDs.GetSize()];

				for (int j = 0; j < arPropIDs.GetSize(); j++) {
					g_arPropIDs_QueryCardPopularityStatistics[j] = XPConvert
							.ToInteger(arPropIDs.GetElement(j));
				}

				String strQuery = DirPkgSQL
						.GetQuery("QUERY_CARD_POPULARITY_STATISTICS");

				g_sSQL_QueryCardPopularityStatistics_SQL = Global.ReplaceTokens(
						strQuery, new String[] { sbColumns.ToString() });
			}
			}
			}

			IOKDBCursor spCursor = this.m_InternalSession
					.CreateCursor(g_sSQL_QueryCardPopularityStatistics_SQL);

			// Binds the card at index 0 and the current user at index 1.
			spCursor.SetInt(0, nCardID);

			spCursor.SetInt(1, this.m_InternalSession.GetSessionInfo()
					.GetCurrentUserID());

			// At most one row is fetched, and an empty result throws, so this method never returns
			// an empty result for a card that is missing or inaccessible.
			IOKDBResultSet results = spCursor.Open(1);

			if (results.IsEmpty()) {
				ThrowException("Card not found or access denied", -2147024891);
			}

			IPTQueryResult spQR = new PTQueryResult(
					g_arPropIDs_QueryCardPopularityStatistics,
					Global.InvertToPortalResultSet(results));

			return spQR;
		}
		catch (Exception exc) {
			String description = Global.DescribeFuncForError(exc,
					new Object[] { "PTCatalogStatistics.QueryCardPopularityStatistics", "nCardID", new Integer(nCardID) });

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public IPTQueryResult QueryPopularCardsByFolder(int nFolderID, int lSkipRows,
			int lMaxRows, int lPropIDMask, Object[][] vQueryFilter) {
		try {
			XPArrayList arPropIDs = new XPArrayList();
			XPArrayList arADOParams = new XPArrayList();

			XPStringBuilder strColumnsBuilder = new XPStringBuilder();
			// Builds the select list and the parallel property-ID list from the caller's mask.
			ParsePropIDMask(lPropIDMask, strColumnsBuilder, arPropIDs);
			String strColumns = strColumnsBuilder.ToString();

			XPStringBuilder strWhereBuilder = new XPStringBuilder();
			// Builds the extra filter condition and collects its values in arADOParams for binding
			// below.
			StatsParseQueryFilter(vQueryFilter, strWhereBuilder, arADOParams);
			String strWhere = strWhereBuilder.ToString();

			String strQuery = DirPkgSQL.GetQuery("QUERY_POPULAR_CARDS_BY_FOLDER");

			// Fills the template's two tokens in order: the select list, then the filter fragment.
			String strSQL = Global.ReplaceTokens(strQuery, new String[] {
					strColumns, strWhere });

			int lUserID = this.m_InternalSession.GetSessionInfo().
					GetCurrentUserID();

			IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(strSQL);

			// The user ID is bound twice, at indices 1 and 2; filter values follow from index 3,
			// so filter value i lands at index i + 3.
			spCursor.SetInt(0, nFolderID);
			spCursor.SetInt(1, lUserID);
			spCursor.SetInt(2, lUserID);

			for (int i = 0; i < arADOParams.GetSize(); i++) {
				Global.AddParameterToCursor(spCursor, arADOParams.GetElement(i), i + 3);
			}

			IOKDBResultSet results = spCursor.Open(lMaxRows, lSkipRows);

			
			// Declares the result ordered on the Popularity property (268435456, the 0x10000000
			// bit) with direction 0; the unpopular queries use direction 1.
			int[] laOrderBy = (new int[] { 268435456 });
			int[] laOrderDir = { 0 };

			IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(
					arPropIDs), laOrderBy, laOrderDir, Global.InvertToPortalResultSet(
					results), true);

			return spQR;
		}
		catch (Exception exc) {

			String description = Global.DescribeFuncForError(exc,
					(new Object[] { "PTCatalogStatistics.QueryPopularCardsByFolder",
							"nFolderID", new Integer(nFolderID), "lSkipRows",
							new Integer(lSkipRows), "lMaxRows",
							new Integer(lMaxRows), "lPropIDMask",
							new Integer(lPropIDMask), "vQueryFilter",
							vQueryFilter }));

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public IPTQueryResult QueryPopularCardsByBranch(int nFolderID, int lSkipRows,
			int lMaxRows, int lPropIDMask, Object[][] vQueryFilter) {
		try {

			XPArrayList arPropIDs = new XPArrayList();
			XPArrayList arADOParams = new XPArrayList();

			XPStringBuilder strColumnsBuilder = new XPStringBuilder();
			ParsePropIDMask(lPropIDMask, strColumnsBuilder, arPropIDs);
			String strColumns = strColumnsBuilder.ToString();

			XPStringBuilder strWhereBuilder = new XPStringBuilder();
			StatsParseQueryFilter(vQueryFilter, strWhereBuilder, arADOParams);
			String strWhere = strWhereBuilder.ToString();

			String strQuery = DirPkgSQL
					.GetQuery("QUERY_POPULAR_CARDS_BY_BRANCH");

			// Unlike the folder query, this template takes three tokens, with the catalog's folder
			// level placed between the select list and the filter.
			String strSQL = Global.ReplaceTokens(strQuery, new Object[] {
					strColumns, this.m_pCatalog.GetFolderLevel(nFolderID),
					strWhere });

			int lUserID = this.m_InternalSession.GetSessionInfo().
					GetCurrentUserID();

			// The branch queries get an explicit 90-second cursor timeout, while the folder
			// queries use the session default.
			int kTimeoutSecs = 90;
			IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(strSQL, kTimeoutSecs);

			spCursor.SetInt(0, nFolderID);
			spCursor.SetInt(1, lUserID);
			spCursor.SetInt(2, lUserID);

			for (int i = 0; i < arADOParams.GetSize(); i++) {
				Global.AddParameterToCursor(spCursor, arADOParams.GetElement(i), i + 3);
			}

			IOKDBResultSet results = spCursor.Open(lMaxRows, lSkipRows);

			
			int[] laOrderBy = (new int[] { 268435456 });
			int[] laOrderDir = { 0 };

			IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(
					arPropIDs), laOrderBy, laOrderDir, Global.InvertToPortalResultSet(
					results), true);

			return spQR;
		}
		catch (Exception exc) {

			String description = Global.DescribeFuncForError(exc,
					(new Object[] { "PTCatalogStatistics.QueryPopularCardsByBranch",
							"nFolderID", new Integer(nFolderID), "lSkipRows",
							new Integer(lSkipRows), "lMaxRows",
							new Integer(lMaxRows), "lPropIDMask",
							new Integer(lPropIDMask), "vQueryFilter",
							vQueryFilter }));

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public IPTQueryResult QueryUnpopularCardsByFolder(int nFolderID,
			XPDateTime dtNotAccessedSince, int nPopularityThreshold, int lSkipRows,
			int lMaxRows, int lPropIDMask, Object[][] vQueryFilter) {
		try {

			XPArrayList arPropIDs = new XPArrayList();
			XPArrayList arADOParams = new XPArrayList();

			XPStringBuilder strColumnsBuilder = new XPStringBuilder();
			ParsePropIDMask(lPropIDMask, strColumnsBuilder, arPropIDs);
			String strColumns = strColumnsBuilder.ToString();

			XPStringBuilder strWhereBuilder = new XPStringBuilder();
			StatsParseQueryFilter(vQueryFilter, strWhereBuilder, arADOParams);
			String strWhere = strWhereBuilder.ToString();

			String strQuery = DirPkgSQL
					.GetQuery("QUERY_UNPOPULAR_CARDS_BY_FOLDER");

			String strSQL = Global.ReplaceTokens(strQuery, new String[] {
					strColumns, strWhere });

			int lUserID = this.m_InternalSession.GetSessionInfo().
					GetCurrentUserID();

			IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(strSQL);

			// Indices 0 to 4 hold the folder, the user twice, the cut-off date and the popularity
			// threshold, so filter values start at index 5.
			spCursor.SetInt(0, nFolderID);
			spCursor.SetInt(1, lUserID);
			spCursor.SetInt(2, lUserID);
			spCursor.SetDate(3, dtNotAccessedSince);
			spCursor.SetInt(4, nPopularityThreshold);

			for (int i = 0; i < arADOParams.GetSize(); i++) {
				Global.AddParameterToCursor(spCursor, arADOParams.GetElement(i), i + 5);
			}

			IOKDBResultSet results = spCursor.Open(lMaxRows, lSkipRows);

			
			int[] laOrderBy = (new int[] { 268435456 });
			// Direction 1, where the popular queries use 0, on the same Popularity property.
			int[] laOrderDir = { 1 };

			IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(
					arPropIDs), laOrderBy, laOrderDir, Global.InvertToPortalResultSet(
					results), true);

			return spQR;
		}
		catch (Exception exc) {

			String description = Global
					.DescribeFuncForError(
							exc,
							(new Object[] {
									"PTCatalogStatistics.QueryUnpopularCardsByFolder",
									"nFolderID", new Integer(nFolderID),
									"dtNotAccessedSince", dtNotAccessedSince,
									"nPopularityThreshold",
									new Integer(nPopularityThreshold),
									"lSkipRows", new Integer(lSkipRows),
									"lMaxRows", new Integer(lMaxRows),
									"lPropIDMask", new Integer(lPropIDMask),
									"vQueryFilter", vQueryFilter }));

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public IPTQueryResult QueryUnpopularCardsByBranch(int nFolderID,
			XPDateTime dtNotAccessedSince, int nPopularityThreshold, int lSkipRows,
			int lMaxRows, int lPropIDMask, Object[][] vQueryFilter) {
		try {

			XPArrayList arPropIDs = new XPArrayList();
			XPArrayList arADOParams = new XPArrayList();

			XPStringBuilder strColumnsBuilder = new XPStringBuilder();
			ParsePropIDMask(lPropIDMask, strColumnsBuilder, arPropIDs);
			String strColumns = strColumnsBuilder.ToString();

			XPStringBuilder strWhereBuilder = new XPStringBuilder();
			StatsParseQueryFilter(vQueryFilter, strWhereBuilder, arADOParams);
			String strWhere = strWhereBuilder.ToString();

			String strQuery = DirPkgSQL
					.GetQuery("QUERY_UNPOPULAR_CARDS_BY_BRANCH");

			// Binds in the same order as QueryUnpopularCardsByFolder, but uses the folder-level
			// token and the 90-second timeout of the branch queries.
			String strSQL = Global.ReplaceTokens(strQuery, new Object[] {
					strColumns, this.m_pCatalog.GetFolderLevel(nFolderID),
					strWhere });

			int lUserID = this.m_InternalSession.GetSessionInfo().
					GetCurrentUserID();

			int kTimeoutSecs = 90;
			IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(strSQL, kTimeoutSecs);

			spCursor.SetInt(0, nFolderID);
			spCursor.SetInt(1, lUserID);
			spCursor.SetInt(2, lUserID);
			spCursor.SetDate(3, dtNotAccessedSince);
			spCursor.SetInt(4, nPopularityThreshold);

			for (int i = 0; i < arADOParams.GetSize(); i++) {
				Global.AddParameterToCursor(spCursor, arADOParams.GetElement(i), i + 5);
			}

			IOKDBResultSet results = spCursor.Open(lMaxRows, lSkipRows);

			
			int[] laOrderBy = (new int[] { 268435456 });
			int[] laOrderDir = { 1 };

			IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(
					arPropIDs), laOrderBy, laOrderDir, Global.InvertToPortalResultSet(
					results), true);

			return spQR;
		}
		catch (Exception exc) {

			String description = Global
					.DescribeFuncForError(
							exc,
							(new Object[] {
									"PTCatalogStatistics.QueryUnpopularCardsByBranch",
									"nFolderID", new Integer(nFolderID),
									"dtNotAccessedSince", dtNotAccessedSince,
									"nPopularityThreshold",
									new Integer(nPopularityThreshold),
									"lSkipRows", new Integer(lSkipRows),
									"lMaxRows", new Integer(lMaxRows),
									"lPropIDMask", new Integer(lPropIDMask),
									"vQueryFilter", vQueryFilter }));

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public IPTQueryResult QueryMostPopularContent(int nClassID, int nCount)
	{
		try {
			// nCount becomes the cursor's row limit in QueryPopularContentHelper, so it must be
			// positive.
			if (nCount <= 0) {
				ThrowException("Count must be greater than zero", -2147024809);
			}


			String strQuery = DirPkgSQL.GetQuery("QUERY_MOST_POPULAR_CONTENT");

			String pszSQL = null;

			// Only class ID 43 is supported; any other ID throws before pszSQL is used, so the
			// helper never receives null.
			switch (nClassID) {
				case 43 :
					
					pszSQL = strQuery;
					break;
				default:
					ThrowException(new StringBuilder().append("Unsupported query for given class id (").append(nClassID).append(")").toString(), -2147024809);
			}

			
			// Sorts on property 16384 and then property 1, both with direction 0; the
			// least-popular variants use direction 1 on the same properties.
			int[] laOrderBy = (new int[] { 16384, 1 });
			int[] laOrderDir = { 0, 0 };

			return QueryPopularContentHelper(pszSQL, nClassID, nCount, laOrderBy, laOrderDir);
		}
		catch (Exception exc) {
			String description = Global.DescribeFuncForError(exc,
					new Object[] { "PTCatalogStatistics.QueryMostPopularContent", "nClassID", new Integer(nClassID), "nCount", new Integer(nCount) });

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public IPTQueryResult QueryLeastPopularContent(int nClassID, int nCount)
	{
		try {
			if (nCount <= 0) {
				ThrowException("Count must be greater than zero", -2147024809);
			}


			String strQuery = DirPkgSQL.GetQuery("QUERY_LEAST_POPULAR_CONTENT");

			String pszSQL = null;

			switch (nClassID) {
				case 43 :
					pszSQL = strQuery;
					break;
				default:
					ThrowException(new StringBuilder().append("Unsupported query for given class id (").append(nClassID).append(")").toString(), -2147024809);
			}

			
			// Uses the same properties as QueryMostPopularContent, with direction 1 for both.
			int[] laOrderBy = (new int[] { 16384, 1 });
			int[] laOrderDir = { 1, 1 };

			return QueryPopularContentHelper(pszSQL, nClassID, nCount, laOrderBy, laOrderDir);
		}
		catch (Exception exc) {
			String description = Global.DescribeFuncForError(exc,
					new Object[] { "PTCatalogStatistics.QueryLeastPopularContent", "nClassID", new Integer(nClassID), "nCount", new Integer(nCount) });

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public IPTQueryResult QueryMostPopularCommunityContent(int nClassID, int nCount)
	{
		try {
			if (nCount <= 0) {
				ThrowException("Count must be greater than zero", -2147024809);
			}


			// Follows the same flow as QueryMostPopularContent but uses the community-content
			// template.
			String strQuery = DirPkgSQL.GetQuery("QUERY_MOST_POPULAR_COMMUNITY_CONTENT");

			String pszSQL = null;

			switch (nClassID) {
				case 43 :
					
					pszSQL = strQuery;
					break;
				default:
					ThrowException(new StringBuilder().append("Unsupported query for given class id (").append(nClassID).append(")").toString(), -2147024809);
			}

			
			int[] laOrderBy = (new int[] { 16384, 1 });
			int[] laOrderDir = { 0, 0 };

			return QueryPopularContentHelper(pszSQL, nClassID, nCount, laOrderBy, laOrderDir);
		}
		catch (Exception exc) {
			String description = Global.DescribeFuncForError(exc,
					new Object[] { "PTCatalogStatistics.QueryMostPopularCommunityContent", "nClassID", new Integer(nClassID), "nCount", new Integer(nCount) });

			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}

	public IPTQueryResult QueryLeastPopularCommunityContent(int nClassID, int nCount)
	{
		try {
			if (nCount <= 0) {
				ThrowException("Count must be greater than zero", -2147024809);
			}


			// Mirrors QueryLeastPopularContent but uses the community-content template.
			String strQuery = DirPkgSQL.GetQuery("QUERY_LEAST_POPULAR_COMMUNITY_CONTENT");

			String pszSQL = null;

			switch (nClassID) {
				case 43 :
					pszSQL = strQuery;
					break;
				default:
					ThrowException(new StringBuilder().append("Unsupported query for given class id (").append(nClassID).append(")").toString(), -2147024809);
			}

			
			int[] laOrderBy = (new int[] { 16384, 1 });
			int[] laOrderDir = { 1, 1 };

			return QueryPopularContentHelper(pszSQL, nClassID, nCount, laOrderBy, laOrderDir);
		}
		catch (Exception exc) {
			String description = Global.DescribeFuncForError(exc,
					new Object[] { "PTCatalogStatistics.QueryLeastPopularCommunityContent", "nClassID", new Integer(nClassID), "nCount", new Integer(nCount) });


			logger.Warn(exc, description);
			throw XPException.GetInstance(description, exc);
		}
	}




	/**
	 * Binds the card ID and the current time, then runs START_TRACKING in the caller's transaction
	 * and asserts that exactly one row was affected. Because the method is static, it needs only a
	 * session, not a statistics instance.
	 */
	public static void StartTrackingThisCard(InternalSession spInternalSession, int lCardID, IOKDBTransaction vTransContext)
	{
		String strSQL = DirPkgSQL.GetQuery("START_TRACKING");

		IOKDBCommand spCommand = spInternalSession.CreateCommand(strSQL);

		spCommand.SetInt(0, lCardID);

		spCommand.SetDate(1, new XPDateTime());

		int nRows = spCommand.Execute(vTransContext);


		OpenCode.Assert(1 == nRows);
	}

	/**
	 * Runs STOP_TRACKING for the card in the caller's transaction and asserts that exactly one row
	 * changed.
	 */
	public static void StopTrackingThisCard(InternalSession spInternalSession, int lCardID, IOKDBTransaction vTransContext)
	{
		String strSQL = DirPkgSQL.GetQuery("STOP_TRACKING");

		IOKDBCommand spCommand = spInternalSession.CreateCommand(strSQL);

		spCommand.SetInt(0, lCardID);

		int nRows = spCommand.Execute(vTransContext);

		OpenCode.Assert(1 == nRows);
	}

	/**
	 * Binds nChangeBy to both parameter 0 and parameter 1, the current time to 2 and the card to
	 * 3, then runs without a caller transaction and asserts that exactly one row was affected.
	 */
	private void UpdateCardStats(int lCardID, int nChangeBy)
	{
		String strSQL = DirPkgSQL.GetQuery("UPDATE_CARD_STATS");

		IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(strSQL);

		spCommand.SetInt(0, nChangeBy);
		spCommand.SetInt(1, nChangeBy);
		spCommand.SetDate(2, new XPDateTime());

		spCommand.SetInt(3, lCardID);

		int nRows = spCommand.Execute();
		OpenCode.Assert(1 == nRows);
	}

	/**
	 * A card ID of 0 means every card: no WHERE clause is appended and only the factor is bound,
	 * so parameter 1 exists only when the clause does.
	 */
	private void AgeCard(int lCardID, double dblPercentChange)
	{
		String strSQL = DirPkgSQL.GetQuery("AGE_CARD");

		XPStringBuilder sbSQL = new XPStringBuilder(strSQL);

		if (0 != lCardID)
			sbSQL.Append(" WHERE CardID = ?");

		IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(sbSQL
				.ToString());

		// The double factor is narrowed to float for binding.
		spCommand.SetFloat(0, XPConvert.ToFloat(dblPercentChange));

		if (0 != lCardID) {
			spCommand.SetInt(1, lCardID);
		}

		spCommand.Execute();
		// The log message uses the same zero test to tell one aged card apart from all cards.
		if (0 != lCardID)
			logger.Info((new StringBuilder())
					.append("CatalogStatistics aged card ").append(lCardID)
					.append(" by a factor of ").append(dblPercentChange)
					.toString());
		else
			logger.Info((new StringBuilder())
					.append("CatalogStatistics aged all cards by a factor of ")
					.append(dblPercentChange).toString());
	}


	/**
	 * Opens the content query with nCount as its row limit, inverts the rows into the portal
	 * layout, localizes one column and labels the four columns with fixed property IDs.
	 */
	private IPTQueryResult QueryPopularContentHelper(String pszSQL, int nClassID, int nCount, int[] plaOrderBy, int[] plaOrderDir)
	{
		IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(pszSQL);

		IOKDBResultSet results = spCursor.Open(nCount);


		Object[][] portalResults = Global.InvertToPortalResultSet(results);

		// These four IDs label the result columns by position, so they must stay aligned with the
		// columns the content templates return.
		int[] arPropIDs = new int[4];

		arPropIDs[0] = 16384; arPropIDs[1] = 1; arPropIDs[2] = 16; arPropIDs[3] = 8;

		// Localizes column 1 of the inverted results for nClassID, passing column indices 3 and 2
		// as well. This runs before the query result is built, so callers see the localized
		// values.
		PTLocalizedStrings.LocalizeColumnInArray(portalResults, nClassID, 1, 3, 2, this.m_InternalSession);


		IPTQueryResult spQR = new PTQueryResult(arPropIDs, plaOrderBy, plaOrderDir, portalResults, true);

		return spQR;
	}

	/**
	 * Lists the base columns from PTFolder and joins them with ", ". It then appends the
	 * statistics columns selected by the high mask bits, adding each ID to arPropIDs in the same
	 * order as its column so the two lists stay parallel.
	 */
	private void ParsePropIDMask(int lPropIDMask, XPStringBuilder strColumns, XPArrayList arPropIDs) { XPArrayList arColumns = new XPArrayList();

		PTFolder.ParsePropIDMask(false, lPropIDMask, arColumns, arPropIDs, true, true);

		int i = 0;
		for (; i < arColumns.GetSize(); i++) {
			if (0 == strColumns.GetLength())
				strColumns.Append((String)arColumns.GetElement(i));
			else
				strColumns.Append(new StringBuilder().append(", ").append(arColumns.GetElement(i)).toString());
		}
		// At least one base column is required, because every statistics column below is appended
		// with a leading ", ".
		OpenCode.Assert(0 != strColumns.GetLength());
		// Example: bits 0x10000000 and 0x20000000 append ", cst.Popularity" and ", cst.HitCount
		// AccessCount" with IDs 268435456 and 536870912. LastAccess is checked before AccessCount,
		// so with all three bits set it comes second.
		if (0 != (lPropIDMask & 0x10000000))
		{

			arPropIDs.Add(new Integer(268435456));

			strColumns.Append(", cst.Popularity");
		}

		if (0 != (lPropIDMask & 0x40000000))
		{

			arPropIDs.Add(new Integer(1073741824));

			strColumns.Append(", cst.LastHit LastAccess");
		}

		if (0 != (lPropIDMask & 0x20000000))
		{

			arPropIDs.Add(new Integer(536870912));

			strColumns.Append(", cst.HitCount AccessCount");
		}
	}

	/**
	 * Converts the filter against the card schema. A non-empty result is appended after " AND ",
	 * while an empty filter leaves strWhere empty, so the template token is replaced with nothing.
	 */
	private void StatsParseQueryFilter(Object[][] vQueryFilter, XPStringBuilder strWhere, XPArrayList arADOParams) {
		XPStringBuilder sbFilter = new XPStringBuilder();
		PTCatalog.ParseQueryFilter(PTCatalog.GetCardSchema(), vQueryFilter, arADOParams, sbFilter);


		if (0 != sbFilter.GetLength())
		{
			String sWhere = sbFilter.ToString();

			strWhere.Append(" AND ").Append(sWhere);
		}
	}

	/**
	 * Empty means the SQL is not yet built. The field is volatile, so a thread that reads the
	 * non-empty string also sees the array stored before it.
	 */
	private static volatile String g_sSQL_QueryCardPopularityStatistics_SQL = "";

	/**
	 * Holds the property IDs matching the cached SQL; it is set only inside the class lock, before
	 * the string.
	 */
	private static int g_arPropIDs_QueryCardPopularityStatistics[];
}
