package com.lansadex.server.impl.directory;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.exceptions.OKSQLException;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

/**
 * Catalog operations that move cards and folders between folders. Each folder row keeps its full
 * path as NameAtLevelN and IDAtLevelN columns, written here up to level 28, so moving a folder
 * rewrites those columns on the folder and on every descendant.
 */
public class PTCatalog extends PTBase implements IPTCatalog
{
	// internal fields
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTCatalog.class);

	private InternalSession m_InternalSession;

	// methods
	public Object[] MoveCards(int lFromFolderID, int nCardID,
			int lTargetFolderID, int lRequestedApprovalState,
			boolean bAddOnlyAtSpecifiedApprovalState)
	{
		// Wraps the single card in an array. The result comes from the array overload and holds
		// one status entry.
		try
		{
			int[] vsaCardIDs = {nCardID};
			return MoveCards(lFromFolderID, vsaCardIDs, lTargetFolderID,
					lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
		}
		catch (Exception ex)
		{
			String errorDesc = Global.DescribeFuncForError(ex, new Object[] {
					"PTCatalog.MoveCards", "lFromFolderID",
					new java.lang.Integer(lFromFolderID), "nCardID",
					new java.lang.Integer(nCardID), "lTargetFolderID",
					new java.lang.Integer(lTargetFolderID),
					"lRequestedApprovalState",
					new java.lang.Integer(lRequestedApprovalState),
					"bAddOnlyAtSpecifiedApprovalState",
					new Boolean(bAddOnlyAtSpecifiedApprovalState) });
			logger.Warn(ex, errorDesc);
			throw XPException.GetInstance(errorDesc, ex);
		}

	}

	/**
	 * Moves each card from lFromFolderID to lTargetFolderID and returns one Integer per card, in
	 * input order. The value is 0 on success or when no row matched, 1 when the update raised a
	 * SQL error, and otherwise the status from UpdateIndexingStatus. A PTException stops the loop,
	 * and cards handled before it stay moved because each update runs on its own. An empty array
	 * gives an empty result once the permission checks pass.
	 */
	public Object[] MoveCards(int lFromFolderID, int[] vsaCardIDs,
			int lTargetFolderID, int lRequestedApprovalState,
			boolean bAddOnlyAtSpecifiedApprovalState)
	{
		try
		{

			int lAccessLevel = this.GetFolderAccessLevel(lFromFolderID);

			//Check if proper permissions on from folder to remove card
			if (lAccessLevel < 7)
			{
				logger
						.Error("MoveCards: access denied: source folderid = "
								+ lFromFolderID
								+ ", userid = "
								+ this.m_InternalSession.GetSessionInfo()
										.GetCurrentUserID()
								+ ", AccessLevel = "
								+ lAccessLevel);
				m_InternalSession
						.JobLogMsg(1,
								"MoveCards: access denied: source folderid = "
										+ lFromFolderID
										+ ", userid = "
										+ this.m_InternalSession
												.GetSessionInfo()
												.GetCurrentUserID()
										+ ", AccessLevel = " + lAccessLevel);
				ThrowException(
						"Error in MoveCards: Insufficient permissions on the source folder.",
						-2147024891);
			}

			lAccessLevel = this.GetFolderAccessLevel(lTargetFolderID);
			//Check if proper rights on target folder
			if (lAccessLevel < 7
					|| (lAccessLevel < 15
							&& bAddOnlyAtSpecifiedApprovalState && 2 == lRequestedApprovalState))
			{
				logger
						.Error("MoveCards: access denied: target folderid = "
								+ lTargetFolderID
								+ ", userid = "
								+ this.m_InternalSession.GetSessionInfo()
										.GetCurrentUserID()
								+ ", lAccessLevel = "
								+ (lAccessLevel));
				m_InternalSession
						.JobLogMsg(1,
								"MoveCards: access denied: target folderid = "
										+ lTargetFolderID
										+ ", userid = "
										+ this.m_InternalSession
												.GetSessionInfo()
												.GetCurrentUserID()
										+ ", lAccessLevel = "
										+ (lAccessLevel));
				ThrowException(
						"Error in MoveCards: Insufficient permissions on the destination folder.",
						-2147024891);
			}

			//Determine approval state based on rights
			int lCardRefState;
			// State 2 is granted only when it is requested and the target level is 15 or more.
			// Otherwise cards fall back to state 1, which is why the strict flag is checked above.
			if (2 == lRequestedApprovalState
					&& 15 <= lAccessLevel)
			{
				lCardRefState = 2;
			}
			else
			{
				lCardRefState = 1;
			}

			int nObjects = vsaCardIDs.length;
			//Setup results array
			XPArrayList saResults = new XPArrayList();
			//Move the cards
			for (int i = 0; i < nObjects; i++)
			{
				int hr = 0;

				String strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_CARDS");
				IOKDBCommand spCommand = m_InternalSession
						.CreateCommand(strQuery);
				spCommand.SetInt(0, lTargetFolderID);
				spCommand.SetInt(1, lCardRefState);
				spCommand.SetInt(2, lFromFolderID);
				spCommand.SetInt(3, vsaCardIDs[i]);
				int nRows = 0;
				try
				{
					nRows = spCommand.Execute();
					logger
							.Info("MoveCards: moved card " + vsaCardIDs[i]
									+ " from folder " + lFromFolderID + " to "
									+ lTargetFolderID);
				}
				catch (OKSQLException sqlEx)
				{
					hr = 1;
				}
				catch (PTException e)
				{
					ThrowException("Error moving card " + vsaCardIDs[i]
							+ " from folder " + lFromFolderID + " to folder "
							+ lTargetFolderID + ".", e.GetErrorCode());
				}
				// Zero matched rows is reported as 0 and skips the indexing update.
				if (0 == hr && 1 == nRows)
				{
					hr = UpdateIndexingStatus(m_InternalSession,
							18, vsaCardIDs[i],
							1, null);
				}

				saResults.Add(new java.lang.Integer(hr));
			} //for

			return saResults.ToArray();
		}
		catch (Exception ex)
		{
			String errorDesc = Global.DescribeFuncForError(ex, new Object[] {
					"PTCatalog.MoveCards", "lFromFolderID",
					new java.lang.Integer(lFromFolderID), "vsaCardIDs",
					vsaCardIDs, "lTargetFolderID",
					new java.lang.Integer(lTargetFolderID),
					"lRequestedApprovalState",
					new java.lang.Integer(lRequestedApprovalState),
					"bAddOnlyAtSpecifiedApprovalState",
					new Boolean(bAddOnlyAtSpecifiedApprovalState) });
			logger.Warn(ex, errorDesc);
			throw XPException.GetInstance(errorDesc, ex);
		}

	}

	/**
	 * Moves a folder but refuses IDs below 100, which are intrinsic folders.
	 */
	public void MoveFolder(int lFolderID, int lTargetFolderID)
	{
		try
		{
			//If we get an id of < intrinsic threshold
			//disallow the operation, these are needed only to
			//signify that object is of class folder
			if (100 > lFolderID)
			{
				ThrowException(
						"MoveFolder: Intrinsic Folders cannot be moved",
						-2147024891);
			}

			MoveFolderInternal(lFolderID, lTargetFolderID);
		}
		catch (Exception ex)
		{
			String errorDesc = Global.DescribeFuncForError(ex, new Object[] {
					"PTCatalog.MoveFolder", "lFolderID",
					new java.lang.Integer(lFolderID), "lTargetFolderID",
					new java.lang.Integer(lTargetFolderID) });
			logger.Warn(ex, errorDesc);
			throw XPException.GetInstance(errorDesc, ex);
		}
	}

	/**
	 * Moves a folder without the intrinsic check. Both folders are locked while the paths are
	 * rewritten in one transaction. Nothing changes when the folder already sits under the target.
	 */
	public void MoveFolderInternal(int lFolderID, int lTargetFolderID)
	{
		try
		{
			// These checks run before anything is locked, so a rejected move leaves no lock
			// behind.
			CheckNotDescendant(lFolderID, lTargetFolderID);
			CheckForFolderNamingConflicts(lFolderID, lTargetFolderID);
			IPTFolder spFolderToMove = OpenFolder(lFolderID, true); //LOCKED			
			IPTServerContext spSCFolderToMove = spFolderToMove;
			int lPreviousParent = spFolderToMove.GetParentFolderID();
			if (lPreviousParent == lTargetFolderID)
			{
				// Only the source is locked at this point, so only the source is released.
				spSCFolderToMove.UnlockObject();
				return; // it's already there
			}
			IPTFolder spTargetFolder = OpenFolder(lTargetFolderID, true); //LOCKED
			IPTServerContext spSCTargetFolder = spTargetFolder;

			VerifyPermissions(17, lFolderID,
					7);
			VerifyPermissions(17, lTargetFolderID,
					7);
			UpdateModificationDate(17, lFolderID);
			UpdateModificationDate(17, lTargetFolderID);

			IOKDBTransaction vTransContext = null;
			try
			{
				vTransContext = m_InternalSession.BeginTrans();
				XPStringBuilder strName = new XPStringBuilder();
				strName.Append(spFolderToMove.GetName());

				// SetParentFolderID can rewrite the name held in strName. A different result is
				// stored back and marks the top name as changed, so it is bound rather than
				// copied.
				SetParentFolderID(lFolderID, strName, lTargetFolderID,
						vTransContext);
				boolean bNameChanged = false;
				if (0 != XPStringUtility.Compare(strName.ToString(),
						spFolderToMove.GetName()))
				{
					// This must happen before the new path is built below, because that path reads
					// GetName().
					spFolderToMove.SetName(strName.ToString());
					bNameChanged = true;
				}

				int lLevel = spFolderToMove.GetFolderLevel();
				// Get the new IDPath
				String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDER_ID_PATH");
				IOKDBCursor spCursor = m_InternalSession
						.CreateCursor(strQuery);
				spCursor.SetInt(0, lTargetFolderID);
				IOKDBResultSet results = spCursor.Open(1);
				XPArrayList arNewIDPath = new XPArrayList();
				OpenCode.Assert(!results.IsEmpty());
				IOKDBRow spRow = results.GetRow(0);

				int lNewLevel = 1 + spRow.GetInt("FolderLevel");
				OpenCode.Assert(spTargetFolder.GetFolderLevel() == (lNewLevel - 1));
				for (int i = 1; i < lNewLevel; i++)
				{
					String strColumn = "IDAtLevel" + i;
					int lAncestorID = spRow.GetInt(strColumn);
					arNewIDPath.Add(new java.lang.Integer(lAncestorID));
				}
				arNewIDPath.Add(new java.lang.Integer(lFolderID));

				// Indexing status must be set on the complete tree
				// (this node and all the descendants)
				// DON'T FORGET THAT THE NODES COULD BE ON DIFFERENT DEPTHS
				// AFTER THE PATHS ARE UPDATED!!!
				SetBranchIndexingStatus(lFolderID, lLevel,
						1,
						null);

				// Update the paths on folders
				String bstrPath = spFolderToMove.GetPath();
				XPArrayList arPath = new XPArrayList();
				PTCatalogCommon.ParseFolderPath(bstrPath, arPath);
				String bstrNewPath = spTargetFolder.GetPath() + "\\"
						+ spFolderToMove.GetName();
				XPArrayList arNewPath = new XPArrayList();
				PTCatalogCommon.ParseFolderPath(bstrNewPath, arNewPath);
				OpenCode.Assert(lNewLevel == arNewPath.GetSize());
				// Deeper move: every column shifts down by lLevelDifference. E.g. lLevel 3 to
				// lNewLevel 5 gives NameAtLevel5 = NameAtLevel3 through NameAtLevel28 =
				// NameAtLevel26. The ancestor levels that differ are then bound explicitly.
				if (lNewLevel > lLevel)
				{
					int lLevelDifference = (lNewLevel - lLevel);
					XPStringBuilder sbSet = new XPStringBuilder(
							"FolderLevel = FolderLevel + ?");
					XPStringBuilder sbIDSet = new XPStringBuilder(
							"FolderLevel = FolderLevel + ?");
					for (int i = lNewLevel; i <= 28; i++)
					{
						if (bNameChanged && (i == lNewLevel))
						{ // The top name has changed, must use a substitution
							// parameter
							sbSet.Append(", NameAtLevel").Append(lNewLevel)
									.Append(" = ?");
						}
						else
						{
							sbSet.Append(", NameAtLevel").Append(i).Append(
									" = NameAtLevel").Append(i - lLevelDifference);
						}
						sbIDSet.Append(", IDAtLevel").Append(i).Append(
								" = IDAtLevel").Append(i - lLevelDifference);
					}
					int lStartUpdAtLevel = 1;
					int i;
					// Counts the leading path names that old and new share. lStartUpdAtLevel is
					// the first 1-based level that differs, so only ancestor columns from there on
					// are rebound.
					for (i = 0; i < lLevel
							&& 0 == XPStringUtility
									.Compare(
											XPConvert.ToString(arNewPath
													.GetElement(i)),
											XPConvert.ToString(arPath
													.GetElement(i))); i++)
					{
					}
					;
					lStartUpdAtLevel = i + 1;
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						sbSet.Append(", NameAtLevel").Append(i).Append(" = ?");
						sbIDSet.Append(", IDAtLevel").Append(i).Append(" = ?");
					}
					XPStringBuilder sbWhere = new XPStringBuilder(
							"NameAtLevel1 = ?");
					for (i = 2; i <= lLevel; i++)
					{
						sbWhere.Append(" AND NameAtLevel").Append(i).Append(
								"= ?");
					}
					XPStringBuilder sbIDWhere = new XPStringBuilder();
					// Rows are picked by the moved folder's ID at its old level, which covers the
					// folder and all its descendants.
					sbIDWhere.Append("IDAtLevel").Append(lLevel).Append(" = ?");

					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_PATHS");
					String strSQL = Global.ReplaceTokens(strQuery, sbSet
							.ToString(), sbWhere.ToString());
					IOKDBCommand spCommand = m_InternalSession
							.CreateCommand(strSQL);
					int iParam = 0;
					// Bind order must follow placeholder order in the SET text and then the WHERE
					// text. Here that is the level difference, the top name, the changed
					// ancestors, then the old path. The other branches build SET in a different
					// order and bind to match.
					spCommand.SetInt(iParam++, lLevelDifference);
					if (bNameChanged)
						spCommand.SetString(iParam++, "\\" + strName);
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetString(iParam++, XPConvert
								.ToString(arNewPath.GetElement(i - 1)));
					}
					for (i = 1; i <= lLevel; i++)
					{
						spCommand.SetString(iParam++, XPConvert
								.ToString(arPath.GetElement(i - 1)));
					}
					spCommand.Execute(vTransContext);

					// Update the paths on folderpaths
					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDERID_PATHS");
					strSQL = Global.ReplaceTokens(strQuery, sbIDSet.ToString(),
							sbIDWhere.ToString());
					spCommand = m_InternalSession.CreateCommand(strSQL);
					spCommand.SetInt(0, lLevelDifference);
					iParam = 1;
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetInt(iParam++, XPConvert
								.ToInteger(arNewIDPath.GetElement(i - 1)));
					}
					spCommand.SetInt(iParam++, lFolderID);
					spCommand.Execute(vTransContext);
				}
				else if (lNewLevel == lLevel)
				{
					// Same depth: FolderLevel is left alone. Only ancestor columns from the first
					// differing level up to lNewLevel-1 are replaced, plus the top name if it
					// changed. E.g. \A\B\C moved under \A\D gives lStartUpdAtLevel 2 and binds D
					// to NameAtLevel2.
					XPStringBuilder sbSet = new XPStringBuilder();
					XPStringBuilder sbIDSet = new XPStringBuilder();

					//	Only the descendants whose levels under the path the same
					// need to be updated
					//	(Match on each level until no match -- this is the
					// starting level) but don't change the folderlevel

					int lStartUpdAtLevel = 1;
					int i;
					for (i = 0; i < lLevel
							&& 0 == XPStringUtility
									.Compare(
											XPConvert.ToString(arNewPath
													.GetElement(i)),
											XPConvert.ToString(arPath
													.GetElement(i))); i++)
					{
					}
					// The paths share at least their first name and must differ before the moved
					// folder's own level, because the parent changed.
					OpenCode.Assert(i > 0 && i < lLevel);
					lStartUpdAtLevel = i + 1;
					sbSet.Append("NameAtLevel").Append(lStartUpdAtLevel)
							.Append(" = ?");
					sbIDSet.Append("IDAtLevel").Append(lStartUpdAtLevel).Append(
							" = ?");
					for (i = lStartUpdAtLevel + 1; i < lNewLevel; i++)
					{
						sbSet.Append(", NameAtLevel").Append(i).Append(" = ?");
						sbIDSet.Append(", IDAtLevel").Append(i).Append(" = ?");
					}
					if (bNameChanged)
					{ // The top name has changed
						sbSet.Append(", NameAtLevel").Append(lNewLevel).Append(
								" = ?");
					}
					XPStringBuilder sbWhere = new XPStringBuilder(
							"NameAtLevel1 = ?");
					for (i = 2; i <= lLevel; i++)
					{
						sbWhere.Append(" AND NameAtLevel").Append(i).Append(
								" = ?");
					}
					XPStringBuilder sbIDWhere = new XPStringBuilder();
					sbIDWhere.Append("IDAtLevel").Append(lLevel).Append(" = ?");

					// Update the paths on folders
					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_PATHS");
					String strSQL = Global.ReplaceTokens(strQuery, sbSet
							.ToString(), sbWhere.ToString());
					IOKDBCommand spCommand = m_InternalSession
							.CreateCommand(strSQL);
					int iParam = 0;
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetString(iParam++, XPConvert
								.ToString(arNewPath.GetElement(i - 1)));
					}
					if (bNameChanged)
						spCommand.SetString(iParam++, "\\" + strName);
					for (i = 1; i <= lLevel; i++)
					{
						spCommand.SetString(iParam++, XPConvert
								.ToString(arPath.GetElement(i - 1)));
					}
					spCommand.Execute(vTransContext);

					// Update the paths on folderpaths
					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDERID_PATHS");
					strSQL = Global.ReplaceTokens(strQuery, sbIDSet.ToString(),
							sbIDWhere.ToString());
					spCommand = m_InternalSession.CreateCommand(strSQL);
					iParam = 0;
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetInt(iParam++, XPConvert
								.ToInteger(arNewIDPath.GetElement(i - 1)));
					}
					spCommand.SetInt(iParam++, lFolderID);
					spCommand.Execute(vTransContext);
				}
				else
				{
					// Shallower move, so lLevelDifference is negative. E.g. lLevel 5 to lNewLevel
					// 3 gives -2: NameAtLevel3 = NameAtLevel5 through NameAtLevel26 =
					// NameAtLevel28, and the NULL loop below clears levels 27 and 28.
					int lLevelDifference = (lNewLevel - lLevel);
					XPStringBuilder sbSet = new XPStringBuilder();
					XPStringBuilder sbIDSet = new XPStringBuilder();

					int lStartUpdAtLevel = 1;

					//	Find the first level at which the old and new paths differ
					// (this is the starting level)

					int i;
					for (i = 0; i < lNewLevel
							&& 0 == XPStringUtility
									.Compare(
											XPConvert.ToString(arNewPath
													.GetElement(i)),
											XPConvert.ToString(arPath
													.GetElement(i))); i++)
					{
					}
					OpenCode.Assert(i > 0 && i < lNewLevel);
					lStartUpdAtLevel = i + 1;
					sbSet = new XPStringBuilder("FolderLevel = FolderLevel + ?");
					sbIDSet = new XPStringBuilder(
							"FolderLevel = FolderLevel + ?");
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						sbSet.Append(", NameAtLevel").Append(i).Append(" = ?");
						sbIDSet.Append(", IDAtLevel").Append(i).Append(" = ?");
					}
					for (i = lNewLevel; (i - lLevelDifference) <= 28; i++)
					{
						if (bNameChanged && (i == lNewLevel))
						{ // The top name has changed, must use a substitution
							// parameter
							sbSet.Append(", NameAtLevel").Append(i).Append(
									" = ?");
						}
						else
						{
							sbSet.Append(", NameAtLevel").Append(i).Append(
									" = NameAtLevel").Append(i - lLevelDifference);
						}
						sbIDSet.Append(", IDAtLevel").Append(i).Append(
								" = IDAtLevel").Append(i - lLevelDifference);
					}

					// Set the other levels not set to NULL
					for (i = 28 + 1
							+ lLevelDifference; i <= 28; i++)
					{
						sbSet.Append(", NameAtLevel").Append(i).Append(
								" = NULL");
						sbIDSet.Append(", IDAtLevel").Append(i).Append(
								" = NULL");
					}

					XPStringBuilder sbWhere = new XPStringBuilder(
							"NameAtLevel1 = ?");
					for (i = 2; i <= lLevel; i++)
					{
						sbWhere.Append(" AND NameAtLevel").Append(i).Append(
								" = ?");
					}
					XPStringBuilder sbIDWhere = new XPStringBuilder();
					sbIDWhere.Append("IDAtLevel").Append(lLevel).Append(" = ?");

					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_PATHS");
					String strSQL = Global.ReplaceTokens(strQuery, sbSet
							.ToString(), sbWhere.ToString());
					IOKDBCommand spCommand = m_InternalSession
							.CreateCommand(strSQL);
					spCommand.SetInt(0, lLevelDifference);
					int iParam = 1;
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetString(iParam++, XPConvert
								.ToString(arNewPath.GetElement(i - 1)));
					}
					if (bNameChanged)
					{ // The top name has changed, must use a substitution
						// parameter
						spCommand.SetString(iParam++, "\\" + strName);
					}
					for (i = 1; i <= lLevel; i++)
					{
						spCommand.SetString(iParam++, (String) arPath.GetElement(i - 1));
					}
					spCommand.Execute(vTransContext);

					// Update the paths on folderpaths
					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDERID_PATHS");
					strSQL = Global.ReplaceTokens(strQuery, sbIDSet.ToString(),
							sbIDWhere.ToString());
					spCommand = m_InternalSession.CreateCommand(strSQL);
					spCommand.SetInt(0, lLevelDifference);
					iParam = 1;
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetInt(iParam++, XPConvert
								.ToInteger(arNewIDPath.GetElement(i - 1)));
					}
					spCommand.SetInt(iParam++, lFolderID);
					spCommand.Execute(vTransContext);
				}

			}
			catch (java.lang.Throwable e)
			{
				// Any failure inside the transaction rolls back all name and path updates before
				// rethrowing.
				m_InternalSession.RollbackTrans(vTransContext);
				throw XPException.GetInstance(e);
			}

			// AdjustForDeletedFolder runs after the commit and is given the previous parent.
			m_InternalSession.CommitTrans(vTransContext);
			AdjustForDeletedFolder(m_InternalSession, lFolderID,
					lPreviousParent);
			spSCFolderToMove.UnlockObject();
			spSCTargetFolder.UnlockObject();

		}
		catch (Exception ex)
		{
			String errorDesc = Global.DescribeFuncForError(ex, new Object[] {
					"PTCatalog.MoveFolderInternal", "lFolderID",
					new java.lang.Integer(lFolderID), "lTargetFolderID",
					new java.lang.Integer(lTargetFolderID) });
			logger.Warn(ex, errorDesc);
			throw XPException.GetInstance(errorDesc, ex);
		}
	}

}
