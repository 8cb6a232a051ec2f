package com.lansadex.server.impl.directory;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;

public class PTCatalog extends PTBase implements IPTCatalog {
		private static final OpenLogger logger = com.lansadex.openlog.OpenLogService.GetLogger(com.lansadex.server.impl.core.PortalLogComponents.Search, PTCatalog.class);
		private InternalSession m_InternalSession;
		
		private static String g_sQueryUnapprovedCardsCountGlobal_ShowAll = "";
		private static String g_sQueryUnapprovedCardsCountGlobal_DoNotShowAll = "";

		public int QueryUnapprovedCardsCountGlobal(boolean bShowAll) {
		try
		{
		IOKDBCursor spCursor;

		int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

		String strQuery = DirPkgSQL.GetQuery("SELECT_COUNT_UNAPPROVED_GLOBAL");
		
//		for bShowAll == true we do not want to verify the group so it is left out of the query
//		add the group table if we are not showing all
		if (bShowAll)
		{
			// The built query is cached on first use, so the text read on line 31 only matters the
			// first time; later calls in the process reuse the cached string.
			if (0 == g_sQueryUnapprovedCardsCountGlobal_ShowAll.length())
			{
				String[] objects = {"", com.lansadex.openfoundation.util.XPConvert.ToString(1), ""};
				g_sQueryUnapprovedCardsCountGlobal_ShowAll = Global.ReplaceTokens(strQuery, objects);
			}
			spCursor = ((IOKDBCursor)(m_InternalSession.CreateCursor(g_sQueryUnapprovedCardsCountGlobal_ShowAll)));
		}
		else
			{
				if (0 == g_sQueryUnapprovedCardsCountGlobal_DoNotShowAll.length())
				{
					// Unlike the show-all form, this form joins PTUserGroups and counts only cards
					// where the group holds AccessLevel 15 or more.
					String[] objects = {", PTUserGroups ug", com.lansadex.openfoundation.util.XPConvert.ToString(1), " AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID"};
					g_sQueryUnapprovedCardsCountGlobal_DoNotShowAll = Global.ReplaceTokens(strQuery, objects);
				}
				spCursor = ((IOKDBCursor)(m_InternalSession.CreateCursor(g_sQueryUnapprovedCardsCountGlobal_DoNotShowAll)));
			}
		// The same user ID is bound to both placeholders, so the query text must keep exactly two
		// parameters in this order.
		spCursor.SetInt(0, lUserID );
		spCursor.SetInt(1, lUserID );
		IOKDBResultSet xpResultSet = null;
		xpResultSet = spCursor.Open(1);
		if (null == xpResultSet)
		{
		com.lansadex.openkernel.util.OpenCode.Assert(false);
		}

		// A count query must return exactly one row; the value is read from column "N".
		com.lansadex.openkernel.util.OpenCode.Assert(1 == xpResultSet.GetNumRows());
		IOKDBRow xpRow = xpResultSet.GetRow(0);
		int nCount = xpRow.GetInt("N");
		return nCount;
		}
		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.QueryUnapprovedCardsCountGlobal", "bShowAll", new Boolean(bShowAll)});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		
		/**
		 * removeCards - removes a card from a folder
		 * 
		 * @return The error strings collected while removing the card
		 */

		public Object[] RemoveCards(int lFromFolderID, int nCardID) {
		try
		{
		int[] vsaCardIDs = { nCardID };

		Object[] vsaResult = RemoveCards(lFromFolderID, vsaCardIDs);
		return vsaResult;
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.RemoveCards", "lFromFolderID", new Integer(lFromFolderID), "nCardID", new Integer(nCardID)});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/**
		 * removeCards - removes an array of cards from a folder
		 * 
		 * @return The error strings collected while removing the cards
		 */

		public Object[] RemoveCards(int lFromFolderID, int[] vsaCardIDs) {
		try
		{
		int lAccessLevel = this.GetFolderAccessLevel(lFromFolderID);
		// Any level below 7 on the source folder rejects the whole batch. The exception is caught
		// below and rethrown wrapped.
		if (7 > lAccessLevel)
		{
		logger.Error("RemoveCards: access denied: source folderid = " + lFromFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);
		m_InternalSession.JobLogMsg(1, "RemoveCards: access denied: source folderid = " + lFromFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);
		this.ThrowException("Error: Insufficient permissions on the source folder.", -2147024891);
		}

		com.lansadex.openfoundation.util.XPArrayList arObjectIDs = new com.lansadex.openfoundation.util.XPArrayList();
		for (int i = 0; i < vsaCardIDs.length; i++)
		{
		arObjectIDs.Add(new Integer(vsaCardIDs[i]));
		}

		com.lansadex.openfoundation.util.XPArrayList arints = new com.lansadex.openfoundation.util.XPArrayList();
		com.lansadex.openfoundation.util.XPArrayList arErrorStrings = new com.lansadex.openfoundation.util.XPArrayList();

		// Only arErrorStrings is returned; an empty array means no errors were reported.
		InternalRemoveCards(lFromFolderID, arObjectIDs, arints, arErrorStrings);
		return ((Object[])arErrorStrings.ToArray());
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.RemoveCards", "lFromFolderID", new Integer(lFromFolderID), "vsaCardIDs", vsaCardIDs});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/**
		 * SetApprovalStateByCard - sets the approval state on a card in selected
		 * folders
		 * 
		 * 
		 * @return A safearray of integer error codes for modifications in the
		 *         specified folders
		 */

		public Object[] SetApprovalStateByCard(int lCardID, int nApprovalState, Object vsaFolderIDs) {
		try
		{
		// vsaFolderIDs must be an int[]; any other type or null fails here and is rethrown wrapped
		// by the catch below.
		int[] saFolderIDs = (int[])((int[])vsaFolderIDs);

		// For each folder, verify that the user has write access and set the
		// current approval state
		com.lansadex.openfoundation.util.XPArrayList saResults = new com.lansadex.openfoundation.util.XPArrayList();

		int nFolders = saFolderIDs.length;
		boolean bChanged = false;
		for (int i = 0; i < nFolders; i++)
		{
		int hr = 0;
		int lAccessLevel = this.GetFolderAccessLevel(saFolderIDs[i]);
		// A folder where the user lacks level 15 gets an error code in its slot instead of
		// stopping the loop, so results keep one entry per folder in input order.
		if (15 <= lAccessLevel)
		{
		hr = this.SetApprovalState(saFolderIDs[i], lCardID, nApprovalState);

		if (0 == hr)
		{
		bChanged = true;
		}
		}
		else
		{
		hr = -2147024891;
		}

		saResults.Add(new Integer(hr));
		}
				//publish messages to indexer if there has been a change
				if (bChanged == true)
				{
					UpdateIndexingStatus(m_InternalSession, 18, lCardID, 1, null);
				}

		return ((Object[])saResults.ToArray());
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.SetApprovalStateByCard", "lCardID", new Integer(lCardID), "nApprovalState", new Integer(nApprovalState), "vsaFolderIDs", vsaFolderIDs});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/**
		 * SetApprovalStateByFolder - sets the approval state on multiple cards
		 * in a folder
		 * 
		 * 
		 * @return A safearray of hresult error codes
		 */

		public Object[] SetApprovalStateByFolder(int lFolderID, int nApprovalState, Object vsaCards) {
		try
		{
		int lAccessLevel = this.GetFolderAccessLevel(lFolderID);
		// Unlike SetApprovalStateByCard, missing access here fails the whole call instead of being
		// reported per item.
		if (15 > lAccessLevel)
		{
		this.ThrowException("Error in CPTCatalog::SetApprovalStateByFolder. User does not have access to this folder", -2147024891);
		}

		com.lansadex.openfoundation.util.XPArrayList saResults = new com.lansadex.openfoundation.util.XPArrayList();
		int[] saCardIDs = (int[])((int[])vsaCards);
		int nCards = saCardIDs.length;

		// For each card, set the current approval state
		for (int i = 0; i < nCards; i++)
		{
		int hr = this.SetApprovalState(lFolderID, saCardIDs[i], nApprovalState);
				
				//publish messages to indexer
				UpdateIndexingStatus(m_InternalSession, 18, saCardIDs[i], 1, null);
	
		saResults.Add(new Integer(hr));
		}

		return ((Object[])saResults.ToArray());
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.SetApprovalStateByFolder", "lFolderID", new Integer(lFolderID), "nApprovalState", new Integer(nApprovalState), "vsaCards", vsaCards});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/**
		 * GetSettings - no catalog specific settings are supported
		 * 
		 * @return Always null
		 */

		public Object GetSettings(int lSettingID) {
		return null;
		}

		/**
		 * SetSettings - no catalog specific settings are supported, so every
		 * setting ID is rejected as invalid
		 */

		public void SetSettings(int lSettingID, Object vValue) {
		try
		{
		// Every call throws; the exception is caught below and rethrown wrapped.
		this.ThrowException("PTCatalog:SetSettings: Invalid Catalog Setting " + lSettingID, -2147024809);
		}
		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.SetSettings", "lSettingID", new Integer(lSettingID), "vValue", vValue});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/**
		 * SetCardRank - sets the rank of a card within a folder
		 */

		public void SetCardRank(int lCardID, int lFolderID, int lRank) {
		try
		{
		String strQuery = DirPkgSQL.GetQuery("SET_CARD_RANK");
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strQuery);
		// The binding order rank, card, folder must match the placeholders in SET_CARD_RANK.
		spCommand.SetInt(0, lRank);
		spCommand.SetInt(1, lCardID);
		spCommand.SetInt(2, lFolderID);
		spCommand.Execute();
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.SetCardRank", "lCardID", new Integer(lCardID), "lFolderID", new Integer(lFolderID), "lRank", new Integer(lRank)});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		public IPTFolder CreateFolder(int lParentFolderID) {
		try
		{
		
        // Verify that the current user has rights to create folders on the portal
        this.VerifyFolderCreationRight();

		// Verify the user's access to the parent folder unless it is the
		// top folder
		if (2 != lParentFolderID)
		{
		this.VerifyPermissions(17, lParentFolderID, 7);
		}

		// The new folder starts with the ACL that GetACL returns for the parent folder.
		PTFolder pFolder = this.CreateBlankFolder(this, 15, this.GetACL(17, lParentFolderID), lParentFolderID);
		String bstrUUID = Global.PTGenerateObjectUUID();
		pFolder.SetObjectUUID(bstrUUID);
		return pFolder;
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.CreateFolder", "lParentFolderID", new Integer(lParentFolderID)});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/** CreateCard - creates a blank card object with a new UUID */
		public IPTCard CreateCard() {
		
		// This method has no catch, so failures propagate unwrapped.
		PTCard pCard = CreateBlankCard(15, GetNewObjectSecurityProfile(18));
		String bstrUUID = Global.PTGenerateObjectUUID();
		pCard.SetObjectUUID(bstrUUID);
		return pCard;
		}
		
		// ------------------------------------------------------
		/** deletes the ACL entries of a user, which are kept under the negated user ID */
		public static void DeleteUserACLEntries(InternalSession m_InternalSession, int nUserID, IOKDBTransaction vTransContext)
		{	DeleteUserGroupACLEntries(m_InternalSession, 0-nUserID, vTransContext); }
		// ------------------------------------------------------
		/** deletes the folder and card ACL entries of a group */
		public static void DeleteUserGroupACLEntries(InternalSession m_InternalSession, int nGroupID, IOKDBTransaction vTransContext)
		{	int nAffected;
			// User entries are stored under the negated ID, so user 200 is deleted as -200.
			// Negating Integer.MIN_VALUE yields itself.
			IOKDBCommand spCommand;
			String strQuery = DirPkgSQL.GetQuery("DELETE_FOLDER_ACL_ENTRIES");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, nGroupID);
			// Both deletes run on the caller's transaction; nothing is committed here.
			nAffected = spCommand.Execute(vTransContext);
			// The message names DeleteUserACLEntries even when a group ID is passed directly.
			logger.Info( "PTCatalog::DeleteUserACLEntries- removed {0} folder ACL entries for groupid {1}" , nAffected, nGroupID);

			strQuery = DirPkgSQL.GetQuery("DELETE_CARD_ACL_ENTRIES");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, nGroupID);
			nAffected = spCommand.Execute(vTransContext);
			logger.Info( "PTCatalog::DeleteUserACLEntries- removed {0} card ACL entries for groupid {1}" , nAffected, nGroupID);
		}
		// ------------------------------------------------------
		public static boolean IsValidFolder( InternalSession spInternalSession, int lFolderID)
		{
		boolean bIsValidFolder = true;

		String strQuery = DirPkgSQL.GetQuery("IS_VALID_FOLDER");
		IOKDBCursor spCursor = null;
		spCursor = ((IOKDBCursor)(spInternalSession.CreateCursor(strQuery)));
		spCursor.SetInt(0, lFolderID);
		IOKDBResultSet xpResultSet = null;
		xpResultSet = spCursor.Open(1);

		// A folder is valid only if the query returns at least one row.
		if( xpResultSet.IsEmpty())
			{
			bIsValidFolder = false;
		}

		return bIsValidFolder;
		}

		
		/**
		 * ParseQueryFilter - builds a parameterized where clause from a
		 * 3 column query filter
		 */
		public static boolean ParseQueryFilter(CatalogObjPropInfo[] pSchema, Object[][] vsaQueryFilter, com.lansadex.openfoundation.util.XPArrayList arADOParams, com.lansadex.openfoundation.util.XPStringBuilder strWhereClause)
			{
		
			boolean bIncludeAccessLevel = false;
			if (null == vsaQueryFilter)
			{
			return bIncludeAccessLevel;
			}

			// The filter is column-major: [0] holds property IDs, [1] operators and [2] values,
			// indexed by row.
			int nRows = vsaQueryFilter[0].length;
			int nCols = vsaQueryFilter.length;

			if (nCols != 3)
			{
			throw new com.lansadex.server.marshalers.PTException("Query filters are required to be 3 column safearrays", -2147024809);
			}

			for (int index = 0; index < nRows; index++)
			{
			Object v = vsaQueryFilter[0][index];
			int lPropID = com.lansadex.openfoundation.util.XPConvert.ToInteger(v);

			v = vsaQueryFilter[1][index];
			int lOperator = com.lansadex.openfoundation.util.XPConvert.ToInteger(v);

			// Verify that the property ID is in the class schema
			int innerIndex = 0;
			// The first schema entry with a matching property ID is used.
			while ((innerIndex < pSchema.length) && (pSchema[innerIndex].nPropID != lPropID))
			{
			innerIndex++;
			}

			if (innerIndex == pSchema.length)
			{
			throw new com.lansadex.server.marshalers.PTException("Clause " + (index + 1) + " of the query filter contains an invalid column (propid = " + lPropID + ")", -2147024809);
			}

			// Validate that the operator is allowed for that datatype
			Global.ValidateQueryFilterOp(pSchema[innerIndex].vtPropType, lOperator);

			// For all operators except NULL and NOT NULL, verify that the
			// comparison value is the same type
			// as the property value; update the where clause
			Object vValue = null;
			// Operators 9 and 10 take no value, so vValue stays null for them.
			if ((lOperator != 10) && (lOperator != 9))
			{
			vValue = vsaQueryFilter[2][index];
			
			// the IN operator takes an array, so its value is not type checked here
			if (lOperator != 13)
				{

				// The value's runtime class must match vtPropType exactly, so a subclass or
				// another numeric wrapper is rejected.
				if (vValue != pSchema[innerIndex].vtPropType  && vValue.getClass() != pSchema[innerIndex].vtPropType)
				{
				{
				throw new com.lansadex.server.marshalers.PTException("QueryFilter Error: incompatible comparison value (vt=" + vValue + ") in filter statement with property ID " + lPropID + " (vt=" + pSchema[innerIndex].vtPropType + ").", -2147204347);
				}
				}
				}
			}

			// Property 8192 is only allowed as operator 6 with a value of at least 3. The operator
			// is tested first, so ToInteger only runs on the value for operator 6.
			if (8192 == pSchema[innerIndex].nPropID)
			{
			bIncludeAccessLevel = true;

			// Verify that the user didn't use a non AccessLevel oriented query
			// filter expression,
			// with the only exception being AccessLevel >=
			// PT_ACCESS_LEVELS.PT_ACCESS_LEVEL_SELECT
			if (!((lOperator == 6) && (com.lansadex.openfoundation.util.XPConvert.ToInteger(vValue) >= 3)))
			{
			throw new com.lansadex.server.marshalers.PTException("The AccessLevel property is allowed in queries only in the special case of AccessLevel >=" + "PT_ACCESS_LEVELS.PT_ACCESS_LEVEL_SELECT", -2147024809);
			}
			}

			com.lansadex.openfoundation.util.XPStringBuilder sbClause = new com.lansadex.openfoundation.util.XPStringBuilder();

			// Build the where clause for the operator
			switch (lOperator)
			{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:

			// Handle comparison operators with a normal bound filter value
			sbClause.Append(pSchema[innerIndex].strTableColumn).Append(" ").Append(Global.GetOperatorString(lOperator)).Append( " ?");
														

			arADOParams.Add(vValue);

			break;

			case 7:
			case 8:

			// Verify that the comparison value is a string
				OpenCode.Assert(vValue instanceof	String);

			// Handle "Contains" and "Does Not Contain" by simulating a
			// "LIKE '%string%'" clause.

			// Use the '%' wildcard for the 'like' statement
			com.lansadex.openfoundation.util.XPStringBuilder sbValue = new com.lansadex.openfoundation.util.XPStringBuilder();
			// The value is wrapped for a substring match, so "abc" is bound as "%abc%".
			sbValue.Append("%").Append(vValue).Append("%");

			sbClause.Append(pSchema[innerIndex].strTableColumn ).Append(" ").Append(Global.GetOperatorString(lOperator)).Append( " ?");
										

			arADOParams.Add(sbValue.ToString());

			break;

			case 9:
			case 10:

			// Handle "Null" and "Not Null", which take no value
			sbClause.Append(pSchema[innerIndex].strTableColumn).Append(" ").Append(Global.GetOperatorString(lOperator));
												

			break;

			case 13:

			// IN takes only an Object[]; a primitive array such as int[] is rejected here.
			if(!(vValue instanceof Object[])){
			   throw new com.lansadex.server.marshalers.PTException("Invalid value for IN operations. Must be a 1D SAFEARRAY.", -2147467259);
			}

			Object vsa = (Object[])vValue;
			int saCount = ((Object[])vsa).length;

			// An empty list is rejected because "IN ()" is not valid SQL.
			if (saCount <= 0) {
				throw new com.lansadex.server.marshalers.PTException("Empty IN list found.", -2147467259 );
				} else {
				com.lansadex.openfoundation.util.XPStringBuilder sbINList= new com.lansadex.openfoundation.util.XPStringBuilder();
	
				for (int i = 0; i < saCount; i++){
	
				if(sbINList.GetLength() == 0){
					sbINList.Append("?");
				} else{
					sbINList.Append( ",?");
				}
	
				Object va = ((Object[])vsa)[i];
				arADOParams.Add(va);
				}
	
			  sbClause.Append(pSchema[innerIndex].strTableColumn ).Append(" IN (").Append(  sbINList.ToString()  ).Append(")");
										   
				}

				break;

			default:
			throw new com.lansadex.server.marshalers.PTException("ParseQueryFilter error: Filterop (" + lOperator + ") not supported.", -2147024809);
			}

			// Update the where clause to include the current clause
			if (0 == strWhereClause.GetLength())
			{
			strWhereClause.Append(sbClause.ToString());
			}
			else
			{
			strWhereClause.Append(" AND " + sbClause.ToString());
			}

			}
			return bIncludeAccessLevel;

				}

		
		/**
		 * GetOrderBy - builds the order by clause for the requested property,
		 * followed by the default ordering
		 */
		public static int GetOrderBy(CatalogObjPropInfo[] pSchema, Object oPropID, int lDefaultOrderBy, com.lansadex.openfoundation.util.XPStringBuilder strOrderBy)
										   
			{
			int nPropID = 0;
			// With no requested property, nothing is appended and 0 is returned, so the default
			// ordering is skipped as well.
			if(oPropID == null){
				return nPropID;
			}
			int nArgPropID = com.lansadex.openfoundation.util.XPConvert.ToInteger(oPropID);
			
			// The default ordering is appended to any user-specified ordering

			// Make sure that the ordering vector is a valid property ID within
			// the
			// object
			for (int index = 0; 0 == nPropID && index < pSchema.length; index++)
			{
			if (pSchema[index].nPropID == nArgPropID)
			{
			// Default is ascending order
			String strASCorDESC = "ASC";

			// Date and integer properties sort newest or highest first; all other types sort
			// ascending.
			if (com.lansadex.openfoundation.util.XPDateTime.class == pSchema[index].vtPropType || Global.INTEGER_CLASS == pSchema[index].vtPropType)
			{
			strASCorDESC = "DESC";
			}
							
			nPropID = pSchema[index].nPropID;
			strOrderBy.Append(" ORDER BY ").Append(pSchema[index].strTableColumn ).Append(" ").Append(strASCorDESC);
			break;
			}
			}

			// The default is skipped when it equals the requested property, so the same column is
			// not ordered twice. If the requested ID is not in the schema, the default becomes the
			// only ORDER BY.
			if (0 != lDefaultOrderBy && lDefaultOrderBy != nPropID)
			{
			boolean bEndLoop = false;

			// Make sure that the ordering vector is a valid property ID within
			// the
			// object
			for (int index = 0; !bEndLoop && index < pSchema.length; index++)
			{
			if (pSchema[index].nPropID == lDefaultOrderBy)
			{
			// Default is ascending order
			String strASCorDESC = "ASC";

			if (com.lansadex.openfoundation.util.XPDateTime.class == pSchema[index].vtPropType || Global.INTEGER_CLASS== pSchema[index].vtPropType)
			{
			strASCorDESC = "DESC";
			}
					
			// The first order by condition hasn't been applied yet, so do
			// some custom prefixing
			if (0 == nPropID)
			{
			nPropID = pSchema[index].nPropID;
			strOrderBy.Append(" ORDER BY ").Append(pSchema[index].strTableColumn ).Append(" ").Append(strASCorDESC);
			}
			else
			{
						// When both orderings apply, the IDs are OR'ed, so requested 4 with
						// default 1 returns 5.
						nPropID = nPropID | (pSchema[index].nPropID);											
			strOrderBy.Append(", ").Append(pSchema[index].strTableColumn ).Append(" ").Append(strASCorDESC);
			}

			bEndLoop = true;
			}
			}
			}
			return nPropID;

			
			}	

	
	public void SetBranchIndexingStatus(int lFolderID, int lFolderLevel, int lStatus, IOKDBTransaction vTransContext)
		{
				IOKDBCommand spCommand;
				String strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_STATUS_BY_BRANCH");
				// Status and level are written into the SQL text, while only the folder ID is
				// bound.
				String strSQL = Global.ReplaceTokens(strQuery, lStatus, lFolderLevel);

				spCommand = ((IOKDBCommand)(m_InternalSession.CreateCommand(strSQL, 90)));
				spCommand.SetInt(0, lFolderID);
				spCommand.Execute(vTransContext);
				
				spCommand = null;

				//Now, do the cards
				strQuery = DirPkgSQL.GetQuery("UPDATE_CARD_STATUS_BY_BRANCH");
				strSQL = Global.ReplaceTokens(strQuery, lStatus, lFolderLevel);
				spCommand = ((IOKDBCommand)(m_InternalSession.CreateCommand(strSQL, 90)));
				spCommand.SetInt(0, lFolderID);
				spCommand.Execute(vTransContext);

				spCommand = null;
		}

		public void DirtyFolderContents(int lFolderID, IOKDBTransaction vTransContext)
		{
			IOKDBCommand spCommand;
			String strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_STATUS");
			//build SQL string for update
			String bstrSQL = Global.ReplaceTokens(strQuery, 1);
			spCommand = ((IOKDBCommand)(m_InternalSession.CreateCommand(bstrSQL)));
			spCommand.SetInt(0, lFolderID );
			spCommand.Execute(vTransContext);
			
			spCommand = null;

			//Now, do the cards
			strQuery = DirPkgSQL.GetQuery("UPDATE_CARD_STATUS_BY_FOLDER");
			bstrSQL = Global.ReplaceTokens(strQuery, 1);
			spCommand = ((IOKDBCommand)(m_InternalSession.CreateCommand(bstrSQL)));
			spCommand.SetInt(0, lFolderID );
			spCommand.Execute(vTransContext);

			spCommand = null;
		}				

	}
