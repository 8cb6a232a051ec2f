package com.lansadex.server.impl.directory;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

/**
 * Catalog operations that place cards in folders, approve them, rank them and copy folders. Each
 * public method logs any failure with its arguments and rethrows it wrapped in an XPException.
 */
public class PTCatalog extends PTBase implements IPTCatalog {
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTCatalog.class);
  private InternalSession m_InternalSession;

  public Object[] AddCardToMultipleFoldersWithRank(int lCardID, int[] vsaTargetFolderIDs, int nRankInEachFolder, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      // The rank array has one element, so the length check in the array overload accepts only a
      // single target folder. With three folders, 1 != 3 and the call throws -2147024809.
      int[] vsaRankInEachFolder = { nRankInEachFolder };
      return AddCardToMultipleFoldersWithRank(lCardID, vsaTargetFolderIDs, vsaRankInEachFolder, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddCardToMultipleFoldersWithRank", "lCardID", new Integer(lCardID), "vsaTargetFolderIDs", vsaTargetFolderIDs, "nRankInEachFolder", new Integer(nRankInEachFolder), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      // XPException is thrown without a throws clause, so it is unchecked and caught above. An
      // error from the inner overload is therefore logged twice and wrapped twice.
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    } 
  }

  /**
   * Returns one status per target folder, in the same order: 0 when the card was added, otherwise
   * an error code. Per-folder failures do not stop the loop.
   */
  public Object[] AddCardToMultipleFoldersWithRank(int lCardID, int[] vsaTargetFolderIDs, int[] vsaRankInEachFolder, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      if (!(IsExistentObject(18, lCardID))) {
        m_InternalSession.JobLogMsg(1, "AddCardToMultipleFoldersWithRank: card " + lCardID + " does not exist");
        this.ThrowException("Error: AddCardToMultipleFoldersWithRank: card " + lCardID + " does not exist", -2147205120);
      }
      int nObjects = vsaTargetFolderIDs.length;
      int nRanks = vsaRankInEachFolder.length;
      if (nRanks != nObjects)
        this.ThrowException("Error: Bad rank array.  Number of rank values need equal the number folder ids.", -2147024809);

      XPArrayList saResults = new XPArrayList();
      for (int i = 0; i < nObjects; ++i)
      {
        int hr = 0;
        int lAccessLevel = GetFolderAccessLevel(vsaTargetFolderIDs[i]);
        // Level 7 is required to add at all. Level 15 is also required when the caller asks for
        // state 2 and insists on getting exactly that state.
        if ((lAccessLevel >= 7) && ((lAccessLevel >= 15) || (lRequestedApprovalState != 2) || (!(bAddOnlyAtSpecifiedApprovalState)))) {
          int lActualApprovalState;
          // At level 15 or above the requested state is stored as given, whatever its value. Below
          // 15 it is always stored as 1.
          if (lAccessLevel >= 15)
            lActualApprovalState = lRequestedApprovalState;
          else {
            lActualApprovalState = 1;
          }
          try
          {
            // Stays null if BeginTrans throws, and RollbackTrans then receives null.
            IOKDBTransaction vTransContext = null;
            try
            {
              vTransContext = m_InternalSession.BeginTrans();
              boolean bAdded = InsertCardReferenceWithRank(m_InternalSession, vsaTargetFolderIDs[i], lCardID, vsaRankInEachFolder[i], lActualApprovalState, vTransContext);

              if (bAdded)
                IncrNumParents(lCardID, vTransContext);
              else {
                // A duplicate still throws, so the rollback below also undoes the duplicate case.
                hr = 1;

                this.ThrowException("Error: AddCardToMultipleFoldersWithRank: card already exists in this folder.", -2147024891);
              }
            }
            catch (Throwable e)
            {
              m_InternalSession.RollbackTrans(vTransContext);
              throw XPException.GetInstance(e);
            }
            // Runs only after the inner block has finished. A failing commit is not rolled back
            // here.
            m_InternalSession.CommitTrans(vTransContext);
            logger.Info("Catalog::AddCardToMultipleFoldersWithRank added a card: folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", rank = " + vsaRankInEachFolder[i] + ", state = " + lActualApprovalState);
          }
          catch (PTException e)
          {
            logger.Warn("Catalog::AddCardToMultipleFoldersWithRank failed to add card: folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", rank = " + vsaRankInEachFolder[i] + ", state = " + lActualApprovalState + ", error = " + e.GetErrorCode() + ", description = " + e.GetMessage());

            hr = e.GetErrorCode();
          }
        } else {
          // Same code as the duplicate-card error, so callers cannot tell the two apart by code.
          hr = -2147024891;

          logger.Error("AddCardToMultipleFoldersWithRank: access denied, folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);

          m_InternalSession.JobLogMsg(1, "AddCardToMultipleFoldersWithRank: access denied, folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);
        }

        saResults.Add(new Integer(hr));
      }

      // Runs once, outside any transaction, even when every folder failed.
      UpdateIndexingStatus(m_InternalSession, 18, lCardID, 1, null);

      return saResults.ToArray();
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddCardToMultipleFoldersWithRank", "lCardID", new Integer(lCardID), "vsaTargetFolderIDs", vsaTargetFolderIDs, "vsaRankInEachFolder", vsaRankInEachFolder, "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    } 
  }

  public Object[] AddMultipleCardsToFolder(int nCardID, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      int[] vsaCardIDs = { nCardID };
      return AddMultipleCardsToFolder(vsaCardIDs, lTargetFolderID, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolder", "nCardID", new Integer(nCardID), "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  /**
   * Folder permission and approval state are settled once, before the loop, so a permission
   * failure aborts the whole call with no per-card statuses.
   */
  public Object[] AddMultipleCardsToFolder(int[] vsaCardIDs, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState)
  {
    try
    {
      int lAccessLevel = GetFolderAccessLevel(lTargetFolderID);
      if (lAccessLevel < 7) {
        logger.Error("AddMultipleCardsToFolder: no WRITE access: folderid = " + lTargetFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);

        m_InternalSession.JobLogMsg(1, "AddMultipleCardsToFolder: no WRITE access: folderid = " + lTargetFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);

        this.ThrowException("Error: You do not have edit permissions on this folder.", -2147024891);
      }

      int lApprovalState;
      // Only a request for state 2 can yield state 2. Every other request is stored as 1, even at
      // level 15 or above.
      if (2 == lRequestedApprovalState) {
        // In strict mode a request for state 2 without level 15 fails. Otherwise it is lowered to
        // 1: for example, level 10 with a non-strict request for 2 gives state 1.
        if ((bAddOnlyAtSpecifiedApprovalState) && (lAccessLevel < 15)) {
          logger.Error("AddMultipleCardsToFolder: no APPROVE access: folderid = " + lTargetFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);

          m_InternalSession.JobLogMsg(1, "AddMultipleCardsToFolder: no APPROVE access: folderid = " + lTargetFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);

          this.ThrowException("Error: You cannot add a card as approved to this folder.", -2147024891);
        }

        if (lAccessLevel < 15)
          lApprovalState = 1;
        else
          lApprovalState = 2;
      }
      else {
        lApprovalState = 1;
      }

      int nObjects = vsaCardIDs.length;

      XPArrayList saStatuses = new XPArrayList();

      XPArrayList arExists = new XPArrayList();
      // Fills arExists by index, so element i matches vsaCardIDs[i].
      VerifyExistenceOfObjects(18, vsaCardIDs, arExists);

      for (int i = 0; i < nObjects; ++i) {
        int hr = 0;
        if (XPConvert.ToBoolean(arExists.GetElement(i)))
          try
          {
            IOKDBTransaction vTransContext = null;
            try
            {
              vTransContext = m_InternalSession.BeginTrans();

              boolean bAdded = InsertCardReference(m_InternalSession, lTargetFolderID, vsaCardIDs[i], lApprovalState, vTransContext);

              if (bAdded)
                IncrNumParents(vsaCardIDs[i], vTransContext);
              else {
                hr = 1;

                this.ThrowException("Error: AddMultipleCardsToFolder: card already exists in this folder.", -2147024891);
              }

              // Runs inside the card's transaction and is rolled back with it.
              UpdateIndexingStatus(m_InternalSession, 18, vsaCardIDs[i], 1, vTransContext);
            }
            catch (Throwable e)
            {
              m_InternalSession.RollbackTrans(vTransContext);
              throw XPException.GetInstance(e);
            }
            m_InternalSession.CommitTrans(vTransContext);

            logger.Info("Catalog::AddMultipleCardsToFolder added one card: folderid = " + lTargetFolderID + ", cardid = " + vsaCardIDs[i] + ", state = " + lApprovalState + ", folder submitAccessLevel = " + lAccessLevel);
          }
          catch (PTException e)
          {
            hr = e.GetErrorCode();

            logger.Warn("Catalog::AddMultipleCardsToFolder failed to add card: folderid = " + lTargetFolderID + ", cardid = " + vsaCardIDs[i] + ", state = " + lApprovalState + ", error = " + e.GetErrorCode() + ", description = " + e.GetMessage());
          }
        else
        {
          // Same code as the missing-card error in AddCardToMultipleFoldersWithRank.
          hr = -2147205120;

          logger.Info("Catalog::AddMultipleCardsToFolder failed to add card: folderid = " + lTargetFolderID + ", cardid = " + vsaCardIDs[i] + ", card does not exist");
        }

        saStatuses.Add(new Integer(hr));
      }
      return saStatuses.ToArray();
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolder", "vsaCardIDs", vsaCardIDs, "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public Object[] AddMultipleCardsToFolderWithRank(int nCardID, int nRankForEachCard, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      int[] vsaCardIDs = { nCardID };
      int[] vsaRankForEachCard = { nRankForEachCard };
      return AddMultipleCardsToFolderWithRank(vsaCardIDs, vsaRankForEachCard, lTargetFolderID, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolderWithRank", "nCardID", new Integer(nCardID), "nRankForEachCard", new Integer(nRankForEachCard), "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    } 
  }

  public Object[] AddMultipleCardsToFolderWithRank(int nCardID, int[] vsaRankForEachCard, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      // The rank array supplied must have exactly one element, or the length check throws.
      int[] vsaCardIDs = { nCardID };
      return AddMultipleCardsToFolderWithRank(vsaCardIDs, vsaRankForEachCard, lTargetFolderID, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolderWithRank", "nCardID", new Integer(nCardID), "vsaRankForEachCard", vsaRankForEachCard, "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    } 
  }

  public Object[] AddMultipleCardsToFolderWithRank(int[] vsaCardIDs, int nRankForEachCard, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      // The rank array has one element, so only a single card passes the length check.
      int[] vsaRankForEachCard = { nRankForEachCard };
      return AddMultipleCardsToFolderWithRank(vsaCardIDs, vsaRankForEachCard, lTargetFolderID, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolderWithRank", "vsaCardIDs", vsaCardIDs, "nRankForEachCard", new Integer(nRankForEachCard), "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    } 
  }

  public Object[] AddMultipleCardsToFolderWithRank(int[] vsaCardIDs, int[] vsaRankForEachCard, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState)
  {
    try
    {
      int nCards = vsaCardIDs.length;
      int nRanks = vsaRankForEachCard.length;
      if (nRanks != nCards) {
        this.ThrowException("Error: rank values need to be provided for each card.", -2147024809);
      }

      // Ranks are set after all adds and for every card, including cards whose status shows a
      // failure. They are set outside the per-card transactions.
      Object[] retVals = AddMultipleCardsToFolder(vsaCardIDs, lTargetFolderID, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);

      for (int i = 0; i < nCards; ++i) {
        SetCardRank(vsaCardIDs[i], lTargetFolderID, vsaRankForEachCard[i]);
      }
      return retVals;
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolderWithRank", "vsaCardIDs", vsaCardIDs, "vsaRankForEachCard", vsaRankForEachCard, "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void ApproveCardWhereUnapproved(int lCardID)
  {
    try
    {
      XPArrayList arFolderIDs = new XPArrayList();
      // Only folder IDs returned here are approved.
      SecureGetFolderIDsWhereUnapproved(lCardID, arFolderIDs);

      boolean bChanged = false;
      int nFolders = arFolderIDs.GetSize();
      // An empty folder list leaves bChanged false and skips the indexing update.
      for (int i = 0; i < nFolders; ++i) {
        bChanged = true;

        // Each folder is updated by its own call, with no shared transaction, so an exception can
        // leave earlier folders approved.
        SetApprovalState(XPConvert.ToInteger((Object)arFolderIDs.GetElement(i)), 
          lCardID, 2);
      }

      if (bChanged)
        UpdateIndexingStatus(m_InternalSession, 18, lCardID, 1, null);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.ApproveCardWhereUnapproved", "lCardID", new Integer(lCardID) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void ClearRankFromAllCardsInFolder(int lFolderID)
  {
    try
    {
      String strQuery = DirPkgSQL.GetQuery("CLEAR_RANK_FROM_ALL_CARDS_IN_FOLDER");
      IOKDBCommand spCommand = m_InternalSession.CreateCommand(strQuery);
      // The query's single parameter, at index 0, is the folder ID.
      spCommand.SetInt(0, lFolderID);
      spCommand.Execute();
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.ClearRankFromAllCardsInFolder", "lFolderID", new Integer(lFolderID) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void CopyFolder(int lFolderID, int lTargetFolderID, boolean bRecursive, boolean bCopyCards)
  {
    try
    {
      // Checked only for recursive copies.
      if (bRecursive) {
        CheckNotDescendant(lFolderID, lTargetFolderID);
      }

      VerifyFolderCreationRight();

      // Both folders are opened before the target's permission is checked.
      IPTFolder spFolder = OpenFolder(lFolderID, false);
      IPTFolder spTargetFolder = OpenFolder(lTargetFolderID, false);

      // Requires level 7 on the target, the same threshold used for adding cards.
      VerifyPermissions(17, lTargetFolderID, 7);
      // The target's modification date and indexing status are updated before the copy starts.
      UpdateModificationDate(17, lTargetFolderID);
      UpdateIndexingStatus(m_InternalSession, 17, lTargetFolderID, 1, null);

      InternalCopyFolder(spTargetFolder, spFolder, bCopyCards, bRecursive);
    } catch(Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.CopyFolder", "lFolderID", new Integer(lFolderID), "lTargetFolderID", new Integer(lTargetFolderID), "bRecursive", new Boolean(bRecursive), "bCopyCards", new Boolean(bCopyCards) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public Object[] DeleteCards(int nCardID) {
    try {
      int[] vsaCardIDs = { nCardID };
      return DeleteCards(vsaCardIDs);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.DeleteCards", "nCardID", new Integer(nCardID) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }
}
