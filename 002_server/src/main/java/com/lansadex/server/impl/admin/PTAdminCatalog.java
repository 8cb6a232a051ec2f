/*
 * Handles admin folders for one session. It reads folder rows into property bags, creates, stores,
 * moves, copies and deletes folders, and keeps their access lists and search status in step. The
 * folder tree lives in a path table with up to ten NameAtLevelN and IDAtLevelN columns per folder.
 * Moves and renames therefore rewrite a whole branch with one generated UPDATE whose WHERE matches
 * the moved folder's own ID column. Writes run in transactions begun and committed or rolled back
 * on the internal session. ACL rows and search indexing are written after the commit. Folders are
 * locked before a change and unlocked in finally blocks.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.IXPComparer;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPCollections;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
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
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTPage;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.community.CommPkgSQL;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTCatalogCommon;
import com.lansadex.server.impl.jobs.PTScheduler;
import com.lansadex.server.impl.migration.PTMigrationManager;
import com.lansadex.server.impl.properties.PTObjectProperties;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.marshalers.PTException;

/**
 * Object manager for the admin folders.
 */
public class PTAdminCatalog extends PTBase implements IPTAdminCatalog {
  private static final OpenLogger logger;

  static {
    logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTAdminCatalog.class);
  }

  private static final String gx_bstrAdminFolder_Prop_UserAccessLevel = "UserAccessLevel";
  private static final String gx_bstrAdminFolder_Prop_Name = "Name";
  private static final String gx_bstrAdminFolder_Prop_FolderID = "FolderID";
  private static final String IDS_ERR_NOSUCHFOLDER = "Folder with id {0} either does not exist or you do not have access to it.";
  public static final int gx_lMaxNameRetries = 10;
  /**
   * Session through which every cursor, command, transaction, audit message and current-user
   * lookup in this class runs. The constructor sets it and rejects null, so later methods use it
   * without checking.
   */
  private InternalSession m_InternalSession = null;
  /**
   * Backslash that separates names in a folder Path. Each stored NameAtLevel value begins with it,
   * as the '\\' + name bindings show, so a Path reads like \A\B\C.
   */
  public static final char gx_tchPathDelimiter = '\\';

  /**
   * Fails at once on a null session, so no later method has to deal with a missing session.
   */
  public PTAdminCatalog(InternalSession internalSession) {
    if (null == internalSession) {
      throw ThrowException("ERROR in PTAdminCatalog constructor- internalSession is null", -2147024809);
    }

    this.m_InternalSession = internalSession;
  }

  /**
   * Folder ID 1 serves as the root. It is opened without a lock, and OpenAdminFolder already
   * refuses it when the user has no access.
   */
  public IPTAdminFolder GetRootAdminFolder() {
    try {
      return OpenAdminFolder(1, false);
    } catch (Exception exc) {
      String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.GetRootAdminFolder"});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Folder ID 2 serves as the unclassified-objects folder. It is opened unlocked, like the root.
   */
  public IPTAdminFolder GetUnclassifiedObjectsAdminFolder() {
    try {
      return OpenAdminFolder(2, false);
    } catch (Exception exc) {
      String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.GetUnclassifiedObjectsAdminFolder"});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Compares against the user's highest level from GetAdminFolderAccessLevel. That level is 0 when
   * no row matches, so any positive minimum fails for unknown or unreadable folders.
   */
  public boolean IsAdminFolderAccessible(int lAdminFolderID, int lMinAccessLevel) {
    try {
      return lMinAccessLevel <= GetAdminFolderAccessLevel(this.m_InternalSession, lAdminFolderID);
    } catch (Exception exc) {
      String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.IsAdminFolderAccessible", "lAdminFolderID", new Integer(lAdminFolderID), "lMinAccessLevel", new Integer(lMinAccessLevel)});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Resolves the manager for a class through the session. The loops here cache the result while
   * consecutive rows share a class ID.
   */
  public IPTObjectManager GetObjectManager(int lClassID) {
    try {
      OpenCode.Assert(null != this.m_InternalSession);

      IPTSession spSession = this.m_InternalSession.GetSession();

      return spSession.GetObjectManagers(lClassID);
    } catch (Exception exc) {
      String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.GetObjectManager", "lClassID", new Integer(lClassID)});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Loads the folder row and the user's effective level into a property bag, rejects the open on
   * no access or insufficient write access, then builds a PTAdminFolder from the bag. With
   * bLockOnOpen the caller owns the lock and must unlock it.
   */
  public IPTAdminFolder OpenAdminFolder(int lFolderID, boolean bLockOnOpen) {
    try {
      IXPPropertyBag spPropertyBag = PortalObjectsFactory.CreatePropertyBag();

      ReadAdminFolderRow(lFolderID, spPropertyBag);

      // ReadAdminFolderRow always writes UserAccessLevel: 0 when no row came back, otherwise the
      // highest level seen, starting from 1.
      int lUserAccessLevel = spPropertyBag.ReadAsInt("UserAccessLevel");

      // A level of 0 covers both a missing folder and a folder the user cannot see, so both
      // produce the same message.
      if (0 == lUserAccessLevel) {
        String message = Global.ReplaceTokens("Folder with id {0} either does not exist or you do not have access to it.", lFolderID);
        ThrowException(message, -2147024891);
      }

      // Locking needs at least level 7. For example, a user at level 3 asking for a locked open is
      // rejected here, while a user at level 7 or 15 goes on to LockAndVerify.
      if (lUserAccessLevel < 7 && bLockOnOpen) {
        String strName = spPropertyBag.ReadAsString("Name");

        int lObjID = spPropertyBag.ReadAsInt("FolderID");

        String message = Global.ReplaceTokens("OpenFolder in locked mode failed because the current user does not have Write access to folder {0} (objectID = {1})", strName, lObjID);

        ThrowException(message, -2147024891);
      }

      // Built with no ACL and parent 0. The object ID must be set before Load so the folder knows
      // its identity when it takes in the bag.
      PTAdminFolder pAdminFolder = CreateBlankAdminFolder(this.m_InternalSession, this, lUserAccessLevel, null, 0);

      pAdminFolder.SetObjectID(lFolderID);
      pAdminFolder.Load(spPropertyBag);

      // The lock is taken only after Load, so LockAndVerify can name the folder in its error if
      // the lock is held elsewhere.
      if (bLockOnOpen) {
        LockAndVerify(pAdminFolder);
      }
      return pAdminFolder;
    } catch (Exception exc) {
      String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.OpenAdminFolder", "lFolderID", new Integer(lFolderID), "bLockOnOpen", new Boolean(bLockOnOpen)});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Folder type 0 is the plain kind, which VerifyFolderCreationRight checks against activity right
   * 2.
   */
  public IPTAdminFolder CreateAdminFolder(int lParentFolderID) {
    return CreateAdminFolder(lParentFolderID, 0);
  }

  /**
   * Returns an in-memory folder only; nothing is inserted here. It carries a new UUID, the chosen
   * type, and an ACL made of the parent's entries plus the creator at level 15.
   */
  public IPTAdminFolder CreateAdminFolder(int lParentFolderID, int lFolderType) {
    try {
      // Folders 3 and 4 never take subfolders.
      if ((3 == lParentFolderID) || (4 == lParentFolderID)) {
        ThrowException("No subfolders are allowed in this folder.", -2147024891);
      }

      // The creation right is checked only when the parent is not of type 1. Inside a type-1
      // parent, the type check is skipped and only the parent permission below applies.
      if (1 != GetAdminFolderType(this.m_InternalSession, lParentFolderID)) {
        VerifyFolderCreationRight(lFolderType);
      }

      // The user needs level 7 on the parent to add a child.
      VerifyPermission(7, lParentFolderID);

      int lParentFolderLevel = GetFolderLevel(lParentFolderID);

      // A parent at level 10 would give a child at level 11, beyond the ten path columns the path
      // table holds.
      if (lParentFolderLevel >= 10) {
        ThrowException("Cannot create admin folder here.  Already exceeds maximum levels deep.", -2147467259);
      }

      // This is read with parent checking on, so entries the grandparent grants at 15 arrive
      // marked read-only.
      PTAccessList pFolderACL = GetACL(lParentFolderID);

      int lUserID = this.m_InternalSession.GetSessionInfo().GetCurrentUserID();

      String bstrUserName = this.m_InternalSession.GetSessionInfo().GetCurrentUserName();

      PTAccessList pAdminACL = new PTAccessList();

      // The creator is added as a class-1 entry at level 15 using the user ID. InsertACL later
      // stores class-1 entries with a negated ID.
      pAdminACL.Add(1, lUserID, 15, bstrUserName, -1, true);

      // Merging puts the creator's full control on top of the inherited entries.
      pFolderACL.Merge(pAdminACL);

      // The new folder gets level 15 for the current user and knows its parent ID before it is
      // ever stored.
      PTAdminFolder pAdminFolder = CreateBlankAdminFolder(this.m_InternalSession, this, 15, pFolderACL, lParentFolderID);

      String bstrUUID = Global.PTGenerateObjectUUID();
      pAdminFolder.SetObjectUUID(bstrUUID);
      pAdminFolder.SetFolderType(lFolderType);

      return pAdminFolder;
    } catch (Exception exc) {
      String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.CreateAdminFolder", "lParentFolderID", new Integer(lParentFolderID), "lFolderType", new Integer(lFolderType)});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Public form with all security checks on. The internal variant lets trusted callers skip them.
   */
  public void MoveAdminFolder(int lFolderIDToBeMoved, int lTargetFolderID) {
    try {
      MoveAdminFolderInternal(lFolderIDToBeMoved, lTargetFolderID, true);
    } catch (Exception exc) {
      String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.MoveAdminFolder", "lFolderIDToBeMoved", new Integer(lFolderIDToBeMoved), "lTargetFolderID", new Integer(lTargetFolderID)});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Moves a folder and its whole branch under a new parent. Both folders stay locked while the
   * path rows are rewritten in one transaction, and the locks are released in finally. With
   * bCheckSecurity false, the intrinsic-folder and permission checks are skipped, but the
   * descendant check still runs.
   */
  public void MoveAdminFolderInternal(int lFolderIDToBeMoved, int lTargetFolderID, boolean bCheckSecurity) {
    try {
      IPTAdminCatalog spAdminCatalog = this;

      // Folders below 100 are built in and cannot be moved, except 6 and 8.
      if ((bCheckSecurity) && (100 > lFolderIDToBeMoved) && (8 != lFolderIDToBeMoved) && (6 != lFolderIDToBeMoved)) {
        ThrowException("The source folder cannot be moved because it is an intrinsic one.", -2147024809);
      }

      if ((bCheckSecurity) && (3 == lTargetFolderID) || (4 == lTargetFolderID)) {
        ThrowException("No folders are allowed in the target folder.", -2147024809);
      }

      // Moving needs full control (15) of the folder itself and level 7 on the destination.
      if (bCheckSecurity) {
        VerifyPermission(this.m_InternalSession, 15, lFolderIDToBeMoved);
        VerifyPermission(this.m_InternalSession, 7, lTargetFolderID);
      }

      // Stops a folder from being moved into its own branch, which would make its path rows refer
      // to themselves.
      CheckNotDescendant(lFolderIDToBeMoved, lTargetFolderID);

      // The source is locked first, so every failure after this point must release it.
      IPTAdminFolder spFolderToMove = spAdminCatalog.OpenAdminFolder(lFolderIDToBeMoved, true);
      IPTServerContext spSCFolderToMove = spFolderToMove;

      int lPreviousParentFolderID = spFolderToMove.GetParentFolderID();

      // Moving to the current parent is a no-op; only the lock just taken is released.
      if (lPreviousParentFolderID == lTargetFolderID) {
        spSCFolderToMove.UnlockObject();
      } else {
        IPTAdminFolder spTargetFolder;
        // Opening the target can fail on permission or lock. The catch releases the source lock
        // before rethrowing, since the finally below is not yet in scope.
        try {
          if (bCheckSecurity) {
            VerifyPermission(this.m_InternalSession, 7, lPreviousParentFolderID);
          }

          spTargetFolder = spAdminCatalog.OpenAdminFolder(lTargetFolderID, true);
        } catch (RuntimeException e) {
          if (1 == spSCFolderToMove.GetLockState()) {
            spSCFolderToMove.UnlockObject();
          }
          throw e;
        }
        IPTServerContext spSCTargetFolder = spTargetFolder;

        // The moved folder keeps its own entries and gains only the new parent's admin entries. It
        // does not inherit the new parent's full list.
        IPTAccessList spACLFolderToMove = spSCFolderToMove.GetACL();

        IPTAccessList spAdminACLTargetFolder = spSCTargetFolder.GetACL().GetAdminACLs();

        spACLFolderToMove.Merge(spAdminACLTargetFolder);

        // Records whether SetParentFolderID had to rename the folder. If so, the generated UPDATE
        // binds the new name into the moved folder's own NameAtLevel column.
        boolean bNameChanged = false;
        try {
          // These date updates run as separate commands outside the move transaction, so they
          // persist even if the move rolls back.
          UpdateModificationDate(lFolderIDToBeMoved);
          UpdateModificationDate(lTargetFolderID);

          IOKDBTransaction vTransContext = null;
          try {
            vTransContext = this.m_InternalSession.BeginTrans();

            String strName = spFolderToMove.GetName();

            // A duplicate name under the new parent surfaces as an SQL error. SetParentFolderID
            // then retries with a unique "name (n)" form and returns the name it used.
            strName = SetParentFolderID(lFolderIDToBeMoved, strName, lTargetFolderID, vTransContext);

            if (!strName.equals(spFolderToMove.GetName())) {
              spFolderToMove.SetName(strName);

              bNameChanged = true;
            }

            // The stored ACL is replaced wholesale with the merged in-memory list inside the same
            // transaction.
            DeleteACL(this.m_InternalSession, lFolderIDToBeMoved, vTransContext);

            InsertACL(this.m_InternalSession, lFolderIDToBeMoved, spACLFolderToMove, vTransContext);

            int lLevel = spFolderToMove.GetFolderLevel();

            // Reads the target's own path row to learn its level and the IDs of its ancestors, the
            // target included.
            IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("ADMIN_FOLDER_SELECT_FOLDERID_PATH"));

            spCursor.SetInt(0, lTargetFolderID);

            IOKDBResultSet results = spCursor.Open(1);

            XPArrayList arNewIDPath = new XPArrayList();

            IOKDBRow spRow = results.GetRow(0);
            OpenCode.Assert(null != spRow);

            // The new level is one deeper than the target. The loop copies the target's IDAtLevel1
            // through IDAtLevel(target level). For example, a target at level 3 with IDs 200, 250,
            // 400 gives a new level of 4 and an ID path of 200, 250, 400 before the moved ID is
            // added.
            int lNewLevel = 1 + spRow.GetInt("FolderLevel");
            OpenCode.Assert(spTargetFolder.GetFolderLevel() == lNewLevel - 1);
            int i;
            for (i = 1; i < lNewLevel; i++) {
              String strColumn = "IDAtLevel" + i;

              int lAncestorID = spRow.GetInt(strColumn);

              arNewIDPath.Add(new Integer(lAncestorID));
            }

            spCursor = null;

            // The ID path now ends with the moved folder itself, so its length equals the new
            // level.
            arNewIDPath.Add(new Integer(lFolderIDToBeMoved));

            // The old and new paths are split into backslash-led segments, so the shared leading
            // levels can be found by comparing segments one by one.
            String bstrPath = spFolderToMove.GetPath();

            XPArrayList arPath = new XPArrayList();

            ParseFolderPath(bstrPath, arPath);

            // The new path is built from the name after any rename, so its last segment is the
            // name actually stored.
            String bstrNewPath = spTargetFolder.GetPath() + '\\' + spFolderToMove.GetName();

            XPArrayList arNewPath = new XPArrayList();

            ParseFolderPath(bstrNewPath, arNewPath);

            OpenCode.Assert(lNewLevel == arNewPath.GetSize());
            // Three cases follow: moving deeper, staying at the same depth, or moving shallower.
            // Each builds one UPDATE over every path row whose IDAtLevel at the old level equals
            // the moved ID, which means the folder and all its descendants.
            if (lNewLevel > lLevel) {
              int lLevelDifference = lNewLevel - lLevel;

              // Deeper move: each row's level grows by the difference, and every column from the
              // new level up to 10 is shifted from the column diff places lower. SQL reads
              // right-hand sides from the old row values, so the shifts do not overwrite each
              // other.
              XPStringBuilder sbSet = new XPStringBuilder("FolderLevel = FolderLevel + ?");

              XPStringBuilder sbIDSet = new XPStringBuilder();
              // Example: folder 300 at level 2 moved under a level-3 target gives a diff of 2.
              // NameAtLevel4..10 take the values of NameAtLevel2..8, and the first shifted slot
              // takes the new name instead when the folder was renamed.
              for (i = lNewLevel; i <= 10; i++) {
                if ((bNameChanged) && (i == lNewLevel)) {
                  sbSet.Append(", NameAtLevel").Append(lNewLevel).Append(" = ?");
                } else {
                  sbSet.Append(", NameAtLevel").Append(i).Append(" = NameAtLevel").Append(i - lLevelDifference);
                }

                sbIDSet.Append(", IDAtLevel").Append(i).Append(" = IDAtLevel").Append(i - lLevelDifference);
              }

              // Finds the first level where the old and new paths differ. Levels before it are
              // shared ancestors and stay as they are. The assertion holds because a deeper move
              // always changes at least one ancestor.
              int lStartUpdAtLevel = 1;
              for (i = 0; (i < lLevel) && (arNewPath.GetElement(i).equals(arPath.GetElement(i))); i++) {
              }
              OpenCode.Assert(i < lLevel);

              lStartUpdAtLevel = i + 1;
              // Levels from the first difference up to just above the new level receive the new
              // ancestors' names and IDs. For example, when \A\F moves to \A\B\T\F, levels 2 and 3
              // get \B, \T and their IDs.
              for (i = lStartUpdAtLevel; i < lNewLevel; i++) {
                sbSet.Append(", NameAtLevel").Append(i).Append(" = ?");

                sbIDSet.Append(", IDAtLevel").Append(i).Append(" = ?");
              }
              sbSet.Append(sbIDSet.ToString());

              String strWhere = "IDAtLevel" + lLevel + " = ?";

              // The template takes the SET clause and the WHERE clause. The WHERE selects rows
              // whose IDAtLevel at the old level is the moved folder.
              String strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("ADMIN_FOLDER_UPDATE_FOLDERID_PATHS"), sbSet.ToString(), strWhere);

              IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(strSQL);

              // Parameters are bound in the order their placeholders appear in the SET text: the
              // diff, then the renamed name if any, then the ancestor names, then the ancestor
              // IDs, and finally the moved ID for the WHERE.
              int iParam = 0;

              spCommand.SetInt(iParam++, lLevelDifference);
              if (bNameChanged) {
                spCommand.SetString(iParam++, '\\' + strName);
              }
              for (i = lStartUpdAtLevel; i < lNewLevel; i++) {
                Global.AddParameterToCommand(spCommand, arNewPath.GetElement(i - 1), iParam++);
              }

              for (i = lStartUpdAtLevel; i < lNewLevel; i++) {
                Global.AddParameterToCommand(spCommand, arNewIDPath.GetElement(i - 1), iParam++);
              }

              spCommand.SetInt(iParam++, lFolderIDToBeMoved);

              spCommand.Execute(vTransContext);

              spCommand = null;
            } else if (lNewLevel == lLevel) {
              XPStringBuilder sbSet = new XPStringBuilder();

              XPStringBuilder sbIDSet = new XPStringBuilder();

              int lStartUpdAtLevel = 1;
              for (i = 0; (i < lLevel) && (arNewPath.GetElement(i).equals(arPath.GetElement(i))); i++) {
              }
              // If every segment matches, the new path equals the old one, so the move is refused
              // as a move to the current location.
              if (i >= lLevel) {
                ThrowException("Cannot move folder " + lFolderIDToBeMoved + " to folder " + lTargetFolderID + " because it already exists in that folder (can't move something to the current location)", -2147024809);
              }

              lStartUpdAtLevel = i + 1;

              // Example: \A\B\F moved to \A\C\F sets only NameAtLevel2 and IDAtLevel2. The loop
              // adds nothing because the next level is the folder's own.
              sbSet.Append("NameAtLevel").Append(lStartUpdAtLevel).Append(" = ?");

              sbIDSet.Append(", IDAtLevel").Append(lStartUpdAtLevel).Append(" = ?");
              for (i = lStartUpdAtLevel + 1; i < lNewLevel; i++) {
                sbSet.Append(", NameAtLevel").Append(i).Append(" = ?");

                sbIDSet.Append(", IDAtLevel").Append(i).Append(" = ?");
              }
              if (bNameChanged) {
                sbSet.Append(", NameAtLevel").Append(lNewLevel).Append(" = ?");
              }
              sbSet.Append(sbIDSet.ToString());

              String strWhere = "IDAtLevel" + lLevel + " = ?";

              String strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("ADMIN_FOLDER_UPDATE_FOLDERID_PATHS"), sbSet.ToString(), strWhere);

              IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(strSQL);

              int iParam = 0;
              // Binding order follows the SET text: ancestor names, then the new own name, then
              // ancestor IDs, then the WHERE ID.
              for (i = lStartUpdAtLevel; i < lNewLevel; i++) {
                Global.AddParameterToCommand(spCommand, arNewPath.GetElement(i - 1), iParam++);
              }

              if (bNameChanged) {
                spCommand.SetString(iParam++, '\\' + strName);
              }
              for (i = lStartUpdAtLevel; i < lNewLevel; i++) {
                Global.AddParameterToCommand(spCommand, arNewIDPath.GetElement(i - 1), iParam++);
              }

              spCommand.SetInt(iParam++, lFolderIDToBeMoved);

              spCommand.Execute(vTransContext);

              spCommand = null;
            } else {
              // Shallower move: the diff is negative, so FolderLevel shrinks, and columns are
              // pulled down from diff places higher. Example: from level 4 to level 2 (diff -2),
              // NameAtLevel2..8 take NameAtLevel4..10.
              int lLevelDifference = lNewLevel - lLevel;

              XPStringBuilder sbSet = new XPStringBuilder();

              XPStringBuilder sbIDSet = new XPStringBuilder();

              int lStartUpdAtLevel = 1;
              // The comparison runs only over the new, shorter depth. The assertion holds because
              // the folder's own segment now sits at a position where the old path had an
              // ancestor.
              for (i = 0; (i < lNewLevel) && (arNewPath.GetElement(i).equals(arPath.GetElement(i))); i++) {
              }
              OpenCode.Assert(i < lNewLevel);

              lStartUpdAtLevel = i + 1;

              sbSet.Append("FolderLevel = FolderLevel + ?");
              for (i = lStartUpdAtLevel; i < lNewLevel; i++) {
                sbSet.Append(", NameAtLevel").Append(i).Append(" = ?");

                sbIDSet.Append(", IDAtLevel").Append(i).Append(" = ?");
              }
              // The loop stops once the source column would pass 10. For a diff of -2 it runs from
              // the new level to 8.
              for (i = lNewLevel; i - lLevelDifference <= 10; i++) {
                if ((bNameChanged) && (i == lNewLevel)) {
                  sbSet.Append(", NameAtLevel").Append(i).Append(" = ?");
                } else {
                  sbSet.Append(", NameAtLevel").Append(i).Append(" = NameAtLevel").Append(i - lLevelDifference);
                }

                sbIDSet.Append(", IDAtLevel").Append(i).Append(" = IDAtLevel").Append(i - lLevelDifference);
              }
              // The top columns freed by the shift are cleared. For a diff of -2 these are levels
              // 9 and 10, so stale names and IDs do not remain.
              for (i = 11 + lLevelDifference; i <= 10; i++) {
                sbSet.Append(", NameAtLevel").Append(i).Append(" = NULL");

                sbIDSet.Append(", IDAtLevel").Append(i).Append(" = NULL");
              }
              sbSet.Append(sbIDSet.ToString());

              String strWhere = "IDAtLevel" + lLevel + " = ?";

              String strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("ADMIN_FOLDER_UPDATE_FOLDERID_PATHS"), sbSet.ToString(), strWhere);

              IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(strSQL);

              // The diff takes parameter 0 and the placeholders follow in SET order: ancestor
              // names, the renamed name, ancestor IDs, then the WHERE ID.
              spCommand.SetInt(0, lLevelDifference);
              int iParam = 1;
              for (i = lStartUpdAtLevel; i < lNewLevel; i++) {
                Global.AddParameterToCommand(spCommand, arNewPath.GetElement(i - 1), iParam++);
              }

              if (bNameChanged) {
                spCommand.SetString(iParam++, '\\' + strName);
              }
              for (i = lStartUpdAtLevel; i < lNewLevel; i++) {
                Global.AddParameterToCommand(spCommand, arNewIDPath.GetElement(i - 1), iParam++);
              }

              spCommand.SetInt(iParam++, lFolderIDToBeMoved);

              spCommand.Execute(vTransContext);

              spCommand = null;
            }
          } catch (Throwable e) {
            this.m_InternalSession.RollbackTrans(vTransContext);
            throw XPException.GetInstance(e);
          }
          this.m_InternalSession.CommitTrans(vTransContext);
        } finally {
          // Runs whether the move succeeded or failed. It marks the branch's search status dirty,
          // releases both locks if still held, then pushes the folder's admin entries down its
          // branch.
          DirtyAllSearchStatusForFolder(lFolderIDToBeMoved);

          if (1 == spSCFolderToMove.GetLockState()) {
            spSCFolderToMove.UnlockObject();
          }

          if (1 == spSCTargetFolder.GetLockState()) {
            spSCTargetFolder.UnlockObject();
          }
          // Mode 2 with recursion merges only the moved folder's admin entries into every object
          // and subfolder under it.
          spAdminCatalog.PropagateAdminFoldersSecurity(lFolderIDToBeMoved, 2, true);
        }
      }
    } catch (Exception exc) {
      String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.MoveAdminFolderInternal", "lFolderIDToBeMoved", new Integer(lFolderIDToBeMoved), "lTargetFolderID", new Integer(lTargetFolderID), "bCheckSecurity", new Boolean(bCheckSecurity)});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Needs full control of the source, and the target must lie outside the source's branch. Type-1
   * folders are cloned through the community manager rather than copied folder by folder.
   */
  public void CopyAdminFolder(int lFolderIDToCopy, int lTargetFolderID) {
    try {
      CheckNotDescendant(lFolderIDToCopy, lTargetFolderID);

      VerifyPermission(15, lFolderIDToCopy);

      PTAdminFolder spFolder = (PTAdminFolder) OpenAdminFolder(lFolderIDToCopy, false);

      // Folders of any type other than 1 are copied recursively: the folder record, its objects
      // and its subfolders.
      if (1 != spFolder.GetFolderType()) {
        InternalCopyAdminFolder(lTargetFolderID, spFolder);
      } else {
        // For a type-1 folder, the communities manager is queried with the folder ID among its
        // arguments, and the ID in row 0, column 1 of the result is cloned into the target.
        IPTObjectManager om = this.m_InternalSession.GetSession().GetCommunities();
        IPTQueryResult result = om.Query(1, lFolderIDToCopy, 1, 0, 1, (Object[][]) null);
        this.m_InternalSession.GetSession().GetCommunities().Clone(result.ItemAsInt(0, 1),
                lTargetFolderID);
      }

      // Only the target's modification date changes. The new folder gets its own dates when it is
      // stored.
      UpdateModificationDate(lTargetFolderID);
    } catch (Exception exc) {
      String description =
              Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.CopyAdminFolder",
                      "lFolderIDToCopy", new Integer(lFolderIDToCopy), "lTargetFolderID",
                      new Integer(lTargetFolderID)});

      logger.Warn(exc, description);

      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Folders below 100 are built in and never deleted. Otherwise the user needs full control of the
   * folder and level 7 on its parent. The folder stays locked during the recursive delete and is
   * unlocked in finally.
   */
  public void DeleteAdminFolder(int lFolderID) {
    try {
      if (lFolderID < 100) {
        ThrowException("Cannot delete built-in folder (id = " + lFolderID + ")", -2147205087);
      }

      VerifyPermission(this.m_InternalSession, 15, lFolderID);

      IPTAdminFolder spFolder = OpenAdminFolder(lFolderID, true);
      try {
        int lParentFolderID = spFolder.GetParentFolderID();

        VerifyPermission(this.m_InternalSession, 7, lParentFolderID);

        RecursiveDeleteFolder(spFolder);
      } finally {
        spFolder.UnlockObject();
      }
    } catch (Exception exc) {
      String description =
              Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.DeleteAdminFolder",
                      "lFolderID", new Integer(lFolderID)});

      logger.Warn(exc, description);

      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Input is a two-row array: row 0 holds class IDs and row 1 holds object IDs, with one column
   * per object. The returned array has one entry per column, 0 for a move or skip that is only
   * logged, or the error value for a refusal. An access failure throws, and any moves already
   * stored stay stored.
   */
  public Object[] MoveObjectsBetweenAdminFolders(Object[][] vsaClassAndObjectIDs,
                                                 int lFromFolderID, int lTargetFolderID) {
    try {
      if (1 == lTargetFolderID) {
        ThrowException("Cannot move objects to the root folder.", -2147024809);
      }

      // lFromFolderID is used only for these existence and permission checks. Objects are moved
      // whatever folder they are currently in.
      if (false == PTBaseObjectManager.AdminFolderExists(this.m_InternalSession, lFromFolderID)) {

        ThrowException("Source folder id = " + lFromFolderID + " does not exist.", -2147024809);
      }

      if (false == PTBaseObjectManager.AdminFolderExists(this.m_InternalSession, lTargetFolderID)) {

        ThrowException("Destination folder id = " + lTargetFolderID + " does not exist.",
                -2147024809);
      }

      VerifyPermission(this.m_InternalSession, 7, lFromFolderID);
      VerifyPermission(this.m_InternalSession, 7, lTargetFolderID);

      // An empty outer array gives zero objects and an empty result.
      int nObjects = 0;
      Object[][] saClassAndObjectIDs = vsaClassAndObjectIDs;
      if (saClassAndObjectIDs.length > 0) {
        nObjects = saClassAndObjectIDs[0].length;
      }

      XPArrayList saResults = new XPArrayList();

      IPTAdminCatalog spCat = this;

      // The manager is cached between consecutive entries of the same class, so callers passing
      // objects grouped by class trigger fewer lookups.
      int lPrevClassID = 0;
      IPTObjectManager spOM = null;

      for (int i = 0; i < nObjects; i++) {
        Object vtClassID = saClassAndObjectIDs[0][i];

        Object vtObjectID = saClassAndObjectIDs[1][i];

        int lClassID = XPConvert.ToInteger(vtClassID);

        int lObjectID = XPConvert.ToInteger(vtObjectID);

        // Class 512 objects are not moved here. The entry is still reported as 0, with a warning
        // naming the object.
        if (512 == lClassID) {
          saResults.Add(new Integer(0));

          logger.Warn("PTAdminCatalog::MoveObjectsBetweenAdminFolders- can only move community {0} by moving its community folder!", lObjectID);
        } else if (OpenAdminFolder(lTargetFolderID, false).GetFolderType() == 1
                && (lClassID != 2 && (lClassID != 43) && (lClassID != 514))) {
          // A type-1 target accepts only classes 2, 43 and 514; anything else gets the error value
          // instead of a move.
          saResults.Add(new Integer(-2147467259));
        } else if (514 == lClassID && OpenAdminFolder(lTargetFolderID,
                false).GetFolderType() != 1) {
          // Class 514 may move only into a type-1 folder.
          saResults.Add(new Integer(-2147467259));
        } else {
          if (lPrevClassID != lClassID) {
            spOM = null;
            spOM = spCat.GetObjectManager(lClassID);
            lPrevClassID = lClassID;
          }
          // Opening with the lock flag set means every path below must leave the object unlocked.
          IPTObject spObj = (IPTObject) spOM.Open(lObjectID, true);
          IPTServerContext spSCObj = spObj;

          // Class 514 objects marked not deletable are refused. They are unlocked first, since the
          // loop goes on to the next entry.
          if ((514 == lClassID) && (((IPTPage) spObj).GetNotDeletable())) {
            if (1 == spSCObj.GetLockState()) {
              spSCObj.UnlockObject();
            }
            saResults.Add(new Integer(-2147467259));
          } else {
            // Anything below full control (15) aborts the whole call. The lock is released first
            // so the object is not left locked.
            int lAccessLevel = spSCObj.GetAccessLevel();
            if (15 > lAccessLevel) {
              if (1 == spSCObj.GetLockState()) {
                spSCObj.UnlockObject();
              }
              ThrowException("User does not have sufficient access on object id = " + lObjectID + " of classid = " + lClassID + " to move it.)", -2147205086);
            }

            spObj.SetAdminFolderID(lTargetFolderID);

            // Store needs the lock. It is taken again if the open did not leave one, and always
            // released after.
            if (1 != spSCObj.GetLockState()) {
              spSCObj.LockObject();
            }
            try {
              spSCObj.Store();
            } finally {
              spSCObj.UnlockObject();
            }

            saResults.Add(new Integer(0));
          }
        }
      }
      return saResults.ToArray();
    } catch (Exception exc) {
      String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.MoveObjectsBetweenAdminFolders", "vsaClassAndObjectIDs", vsaClassAndObjectIDs, "lFromFolderID", new Integer(lFromFolderID), "lTargetFolderID", new Integer(lTargetFolderID)});

      logger.Warn(exc, description);

      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Mode 1 replaces each child ACL with the folder's full list. Mode 2 merges only the folder's
   * admin entries into each child. Any other mode is rejected. The user needs level 7 on the
   * starting folder.
   */
  public void PropagateAdminFoldersSecurity(int lStartingAdminFolderID, int lPropMode,
                                            boolean bRecursive) {
    try {
      if ((1 != lPropMode) && (2 != lPropMode)) {
        ThrowException("PTAdminCatalog::PropagateAdminFoldersSecurity: Invalid propagation mode.", -2147024809);

      }

      IPTAdminCatalog spAdminCat = this;

      IPTAdminFolder spAdminFolder = spAdminCat.OpenAdminFolder(lStartingAdminFolderID, false);

      IPTServerContext spSC = spAdminFolder;

      int lAccessLevel = spSC.GetAccessLevel();

      if (7 > lAccessLevel) {
        ThrowException("User does not have Edit access on folder id = " + lStartingAdminFolderID + " to propagate security.)", -2147205086);
      }

      IPTAccessList spACL = spSC.GetACL();
      if (1 == lPropMode) {
        RecursivePropagateAdminFolderSecurity(spAdminFolder, spACL, 1, bRecursive);
      } else {
        RecursivePropagateAdminFolderSecurity(spAdminFolder, spACL.GetAdminACLs(), 2, bRecursive);
      }

      // The changed ACLs affect search visibility, so the branch's search status is marked dirty
      // afterward.
      DirtyAllSearchStatusForFolder(lStartingAdminFolderID);
    } catch (Exception exc) {
      String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdminCatalog.PropagateAdminFoldersSecurity", "lStartingAdminFolderID", new Integer(lStartingAdminFolderID), "lPropMode", new Integer(lPropMode), "bRecursive", new Boolean(bRecursive)});

      logger.Warn(exc, description);

      throw XPException.GetInstance(description, exc);
    }
  }

  /**
   * Static form for callers that hold only a session. It fails when the user's highest level on
   * the folder is below the minimum, and a missing folder counts as level 0.
   */
  public static void VerifyPermission(InternalSession spInternalSession, int lMinAccessLevel,
                                      int lObjectID) {
    OpenCode.Assert(null != spInternalSession);

    int lAccessLevel = GetAdminFolderAccessLevel(spInternalSession, lObjectID);

    if (lMinAccessLevel > lAccessLevel) {
      PTBase.ThrowExceptionStatic("Current User does not have sufficient permission to admin folder with id = " + lObjectID, -2147024891);
    }
  }

  /**
   * The query binds the folder ID, the current user, then the folder ID again, and yields one
   * ACCESSLEVEL. A missing row means no access and returns 0.
   */
  public static int GetAdminFolderAccessLevel(InternalSession spInternalSession, int lFolderID) {
    int lUserID = spInternalSession.GetSessionInfo().GetCurrentUserID();

    IOKDBCursor spCursor = spInternalSession.CreateCursor(AdminPkgSQL.GetQuery("ADMIN_FOLDER_SELECT_MAX_ACCESS_LEVEL"));

    spCursor.SetInt(0, lFolderID);
    spCursor.SetInt(1, lUserID);
    spCursor.SetInt(2, lFolderID);

    IOKDBResultSet results = spCursor.Open(1);

    IOKDBRow spRow = results.GetRow(0);

    int lUserAccessLevel = 0;

    if (null != spRow) {
      lUserAccessLevel = spRow.GetInt("ACCESSLEVEL");
    }
    return lUserAccessLevel;
  }

  /**
   * Convenience overload bound to this catalog's session.
   */
  public int GetAdminFolderAccessLevel(int lFolderID) {
    return GetAdminFolderAccessLevel(this.m_InternalSession, lFolderID);
  }

  /**
   * Applies one ACL to every object directly in the folder, then, when recursive, to each
   * subfolder and its branch. The same ACL passes all the way down, rather than each subfolder's
   * own list. Errors on single items are logged and skipped, so one failure does not stop the
   * rest.
   */
  public void RecursivePropagateAdminFolderSecurity(IPTAdminFolder spFolder, IPTAccessList spACL,
                                                    int lPropMode, boolean bRecursive) {
    IPTAdminCatalog spCat = this;

    IPTQueryResult spQR = spFolder.QueryObjects(false);

    int lPrevClassID = -1;
    IPTObjectManager spOM = null;

    int lObjectCount = spQR.RowCount();

    for (int i = 0; i < lObjectCount; i++) {
      int lClassID = spQR.ItemAsInt(i, 2);

      // Rows of class 1 are skipped here; subfolders are handled by the second pass below.
      if (1 != lClassID) {
        int lObjectID = spQR.ItemAsInt(i, 1);

        if (lPrevClassID != lClassID) {
          spOM = null;
          spOM = spCat.GetObjectManager(lClassID);
          lPrevClassID = lClassID;
        }
        try {
          IPTObject spObj = (IPTObject) spOM.Open(lObjectID, true);

          IPTServerContext spObjSC = spObj;
          try {
            IPTAccessList spObjACL = spObjSC.GetACL();

            // Mode 1 empties the list first, so the child ends up with exactly the propagated
            // entries. Mode 2 adds to what the child already had.
            if (1 == lPropMode) {
              spObjACL.ClearCompletely();
            }

            spObjACL.AggressiveMerge(spACL);

            spObjSC.Store();
          } finally {
            spObjSC.UnlockObject();
          }
        } catch (XPException e) {
          logger.Error(Global.ReplaceTokens("*** CPTAdminCatalog::RecursivePropagateAdminFolderSecurity: Error encountered when propagating security to object of classid={0} and objectid={1}: {2}.", lClassID, lObjectID, e.GetMessage()));
        } catch (Throwable t) {
          logger.Error(Global.ReplaceTokens("*** CPTAdminCatalog::RecursivePropagateAdminFolderSecurity: Unknown error encountered when propagating security to object of classid={0} and objectid={1}: {2}.", lClassID, lObjectID, t.getMessage()));
        }
      }
    }

    // Without recursion, subfolders are left untouched, even their own ACLs.
    if (false == bRecursive) {
      return;
    }

    spQR = null;
    spQR = spFolder.QuerySubfolders(1, 0, null, 0, -1, (Object[][]) null);

    int lSubfolderCount = spQR.RowCount();

    for (int i = 0; i < lSubfolderCount; i++) {
      int lSubfolderID = spQR.ItemAsInt(i, 1);
      IPTAdminFolder spSubfolder;
      try {
        // Each subfolder is locked, updated and unlocked before recursing. If its update fails,
        // its whole branch is skipped through continue.
        spSubfolder = spCat.OpenAdminFolder(lSubfolderID, true);

        IPTServerContext spSubfolderSC = spSubfolder;
        try {
          IPTAccessList spSubfolderACL = spSubfolderSC.GetACL();

          if (1 == lPropMode) {
            spSubfolderACL.ClearCompletely();
          }

          spSubfolderACL.AggressiveMerge(spACL);

          spSubfolderSC.Store();
        } finally {
          spSubfolderSC.UnlockObject();
        }
      } catch (XPException e) {
        logger.Error(Global.ReplaceTokens("*** CPTAdminCatalog::RecursivePropagateAdminFolderSecurity: Error encountered when propagating security to admin folder id={0}: {1}.", lSubfolderID, e.GetMessage()));
        continue;
      } catch (Throwable t) {
        logger.Error(Global.ReplaceTokens("*** CPTAdminCatalog::RecursivePropagateAdminFolderSecurity: Unknown error encountered when propagating security to admin folder id={0}: {1}.", lSubfolderID, t.getMessage()));
        continue;
      }

      RecursivePropagateAdminFolderSecurity(spSubfolder, spACL, lPropMode, bRecursive);
    }
  }

  /**
   * Deletes depth first: subfolders, then the objects in this folder in class order, then the
   * folder's own rows in one transaction. The caller must hold the folder's lock. Search-index
   * removal runs after the commit and its failure is only logged.
   */
  public void RecursiveDeleteFolder(IPTAdminFolder spFolder) {
    IPTAdminCatalog spCatalog = this;

    IPTServerContext spSCFolder = spFolder;

    int lFolderID = spSCFolder.GetObjectID();

    int lFolderType = spFolder.GetFolderType();

    OpenCode.Assert(1 == spSCFolder.GetLockState());

    // Each subfolder is locked before recursing and unlocked in finally, so a failure deep in the
    // tree does not leave locks behind.
    IPTQueryResult spQuerySubfolders = spFolder.QuerySubfolders(1, 0, null, 0, -1, (Object[][]) null);

    int n = spQuerySubfolders.RowCount();
    for (int i = 0; i < n; i++) {
      int lSubfolderID = spQuerySubfolders.ItemAsInt(i, 1);

      IPTAdminFolder folder = spCatalog.OpenAdminFolder(lSubfolderID, true);

      OpenCode.Assert(null != folder);
      try {
        RecursiveDeleteFolder(folder);
      } finally {
        folder.UnlockObject();
      }
    }

    spQuerySubfolders = null;

    IPTQueryResult spQueryObjects = spFolder.QueryObjects(false);

    n = spQueryObjects.RowCount();
    if (n > 0) {
      XPArrayList arObjData = new XPArrayList();
      // Objects are sorted so that classes earlier in ClassIDComparer's list are deleted before
      // those later in it; classes not in the list go last.
      OrderQueryResultByObjectDependency(spQueryObjects, arObjData);
      n = arObjData.GetSize();

      int lPrevClassID = 0;
      IPTObjectManager spOM = null;
      for (int i = 0; i < n; i++) {
        OBJDATA objData = (OBJDATA) arObjData.GetElement(i);

        int lClassID = objData.lClassID;

        int lObjectID = objData.lObjectID;

        // The class-specific preparation below runs once, when a run of a new class begins.
        if (lPrevClassID != lClassID) {
          lPrevClassID = lClassID;
          spOM = null;
          spOM = spCatalog.GetObjectManager(lClassID);

          // Before the first class-514 object, one command on the folder ID makes its pages
          // deletable. Without it, delete would meet pages flagged not deletable.
          if (514 == lClassID) {
            IOKDBCommand spPageCommand = this.m_InternalSession.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_MAKE_PAGES_DELETABLE"));

            spPageCommand.SetInt(0, lFolderID);
            spPageCommand.Execute();
          } else if (512 == lClassID) {
            IOKDBCommand command = this.m_InternalSession.CreateCommand(CommPkgSQL.GetQuery("COMMUNITYMANSQL_UPDATE_DELETING_FOLDER"));

            command.SetInt(0, lObjectID);
            command.Execute();
          }
        }
        spOM.Delete(lObjectID);
      }
    }

    // Counts what is still under the folder. Anything left was not visible to or not deletable by
    // this user, and the folder row must not be removed while it remains.
    IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("ADMIN_FOLDER_SELECT_COUNT_CHILDREN"));

    spCursor.SetInt(0, lFolderID);
    spCursor.SetInt(1, lFolderID);

    IOKDBResultSet results = spCursor.Open(1);

    IOKDBRow spRow = results.GetRow(0);

    int nLeft = spRow.GetInt("N");

    if (0 != nLeft) {
      ThrowException("Folder '" + spFolder.GetName() + "' cannot be deleted as it has subfolders or objects that the current user does not have access to.", -2147024891);
    }

    // The audit entry is written before the delete transaction, so it exists even if the delete
    // then fails.
    this.m_InternalSession.AuditMsg(20, lFolderID, spFolder.GetName(), 16, "Folder '" + spFolder.GetName() + "' is being deleted.");

    logger.Info("RecursiveDeleteFolder: Deleting folder with id {0}", lFolderID);

    IOKDBTransaction vTransContext = null;
    try {
      vTransContext = this.m_InternalSession.BeginTrans();

      IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("ADMIN_FOLDER_DELETE_FOLDERID_PATHS"));

      spCommand.SetInt(0, lFolderID);

      // Exactly one path row must go. The ACL delete must remove at least one row, since every
      // stored folder has ACL entries.
      int nRows = spCommand.Execute(vTransContext);

      OpenCode.Assert(1 == nRows);

      spCommand = null;

      spCommand = this.m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("ADMIN_FOLDER_DELETE_ACL"));

      spCommand.SetInt(0, lFolderID);

      nRows = spCommand.Execute(vTransContext);

      OpenCode.Assert(0 < nRows);

      spCommand = null;

      spCommand = this.m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("ADMIN_FOLDER_DELETE_ROW"));

      spCommand.SetInt(0, lFolderID);

      nRows = spCommand.Execute(vTransContext);

      OpenCode.Assert(1 == nRows);

      spCommand = null;

      // Job assignments, admin-folder shortcuts, the UUID and property data are removed in the
      // same transaction, so no references outlive the folder row.
      PTScheduler.DeleteJobFolderAssignments(this.m_InternalSession, lFolderID, vTransContext);

      PTUser.DeleteFolderAdminFolderShortcuts(this.m_InternalSession, lFolderID, vTransContext);

      PTMigrationManager.DeleteObjectUUID(this.m_InternalSession, vTransContext, 20, lFolderID);

      PTObjectProperties.DeleteObjectPropertyData(this.m_InternalSession, lFolderID, 20, vTransContext);

      // Type-1 folders have no search-status row, matching StoreAdminFolder, which never creates
      // one for them.
      if (1 != lFolderType) {
        spCommand = this.m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPDATE_DELETE_SEARCHABLE_STATUS_ROW"));

        spCommand.SetInt(0, 20);
        spCommand.SetInt(1, lFolderID);

        spCommand.Execute(vTransContext);
      }

      logger.Debug("RecursiveDeleteFolder is committing the transaction for deleting folder '{0}'", spFolder.GetName());
    } catch (Throwable e) {
      this.m_InternalSession.RollbackTrans(vTransContext);
      throw XPException.GetInstance(e);
    }
    this.m_InternalSession.CommitTrans(vTransContext);

    // Index removal happens only when server config parameter 73 is nonzero. It runs outside the
    // transaction, so an indexing failure cannot undo the delete.
    if (0 != XPConvert.ToInteger(this.m_InternalSession
            .GetServerConfigParameter(73))) {
      boolean bSucceeded = false;
      try {
        int[] vsa1DRows = {lFolderID};
        logger.Info("PTAdminCatalog::RecursiveDeleteFolder- Attempting to delete objectID " + lFolderID + " classid " + 20 + ", from search index");

        IPTIndexer spIndexer = this.m_InternalSession.GetSession().GetSearchFactory().createIndexer();

        spIndexer.RemoveAdminObjects(20, vsa1DRows);

        spIndexer.CommitAll();

        bSucceeded = true;
      } catch (PTException e) {
        logger.Error("*** PTAdminCatalog::RecursiveDeleteFolder- PTException during object unindexing: " + e.GetMessage() + "(" + e.GetErrorCode() + ")");

        bSucceeded = false;
      } catch (Exception e) {
        logger.Error("*** PTAdminCatalog::RecursiveDeleteFolder- Unknown error during object unindexing");

        bSucceeded = false;
      }

      // The status row is deleted again only after the index removal succeeds. This second delete
      // runs without a transaction.
      if (bSucceeded) {
        String sx_szDeleteSearchableStatusRow = "DELETE FROM PTSearchStatus WHERE ClassID = ? AND OBJECTID = ?";

        if (1 != lFolderType) {
          IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(sx_szDeleteSearchableStatusRow);

          spCommand.SetInt(0, 20);
          spCommand.SetInt(1, lFolderID);

          spCommand.Execute();
        }
      }
    }
  }

  /**
   * Points the folder at its new parent inside the caller's transaction. An SQL exception is taken
   * as a duplicate name, and up to 10 attempts are made with names from GetUniqueSubfolderName.
   * Any other exception is rethrown. The returned name is the one bound on the last attempt.
   */
  public String SetParentFolderID(int lFolderID, String strName, int lNewParentFolderID,
                                  IOKDBTransaction vTransContext) {
    String strOrigName = strName;

    String strNewName = strOrigName;

    int lNumTries = 0;

    while (lNumTries < 10) {
      IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("ADMIN_FOLDER_UPDATE_PARENTID"));

      spCommand.SetInt(0, lNewParentFolderID);
      spCommand.SetString(1, strNewName);
      spCommand.SetInt(2, lFolderID);
      try {
        int nRows = spCommand.Execute(vTransContext);

        spCommand = null;

        OpenCode.Assert(1 == nRows);

        break;
      } catch (XPException e) {
        // Only OKSQLException counts as a name clash worth retrying; any other XPException aborts.
        if (!((Object) e instanceof OKSQLException)) {
          ThrowException(e, "Error setting the Parent Folder ID of the folder", -2147467259);
        } else {
          // Suffixes are always derived from the original name, so retries yield forms like "Docs
          // (2)" rather than "Docs (2) (2)".
          strNewName =
                  GetUniqueSubfolderName(this.m_InternalSession, lNewParentFolderID,
                          lFolderID, strOrigName, vTransContext);
        }
      }
      lNumTries++;
    }

    strName = strNewName;
    return strName;
  }

  /**
   * Calls LockObject, then reads the lock state back. Any state other than 1 is reported as a lock
   * held elsewhere.
   */
  public void LockAndVerify(PTAdminFolder spSCObj) {
    OpenCode.Assert(null != spSCObj);

    spSCObj.LockObject();

    int lLockState = spSCObj.GetLockState();

    if (lLockState != 1) {
      IPTObject spObj = spSCObj;

      String message = "Error: object '" + spObj.GetName() + "' could not be locked, possibly because its locked by another user.";

      ThrowException(message, -2147205113);
    }
  }

  /**
   * Single place where this class constructs PTAdminFolder objects.
   */
  public PTAdminFolder CreateBlankAdminFolder(InternalSession session, PTAdminCatalog adminCatalog, int lUserAccessLevel, PTAccessList spACL, int lParentFolderID) {
    return new PTAdminFolder(session, adminCatalog, lUserAccessLevel, spACL, lParentFolderID);
  }

  /**
   * Fails when lNonDescendantFolderID lies in lFolderID's branch. The query is given the column
   * IDAtLevelN, where N is lFolderID's level, and is bound to both IDs. For example, a folder at
   * level 3 is checked through IDAtLevel3 of the other folder's path row.
   */
  public void CheckNotDescendant(int lFolderID, int lNonDescendantFolderID) {
    String strColumn = "IDAtLevel" + GetFolderLevel(lFolderID);

    String strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("ADMIN_FOLDER_SELECT_CHECK_DESCENDANT_FOLDER"), strColumn);

    IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(strSQL);

    spCursor.SetInt(0, lFolderID);
    spCursor.SetInt(1, lNonDescendantFolderID);

    IOKDBResultSet results = spCursor.Open(1);

    IOKDBRow spRow = results.GetRow(0);

    // Any returned row counts as a descendant, so the exact count does not matter.
    boolean bDescendant = null != spRow;

    if (bDescendant) {
      ThrowException("The operation you have attempted requires that the selected folder (id = " + lNonDescendantFolderID + ") not be in the branch of the target folder (id = " + lFolderID + ")", -2147024891);
    }
  }

  /**
   * Creates a new folder under the target with CreateAdminFolder's checks, fills it from the
   * source's saved properties, gives it a fresh UUID, localized strings and a merged ACL, and
   * stores it. It then clones the source's objects and non-type-1 subfolders into it. Per-item
   * failures are logged and skipped.
   */
  public void InternalCopyAdminFolder(int lTargetFolderID, PTAdminFolder spFolderToCopy) {
    PTAdminFolder spNewFolder = (PTAdminFolder) CreateAdminFolder(lTargetFolderID, 0);

    IXPPropertyBag spPropBag = PortalObjectsFactory.CreatePropertyBag();

    // The source's full property set goes through a bag, so the copy starts with every stored
    // field of the original.
    spFolderToCopy.Save(spPropBag);

    String bstrNewName = spFolderToCopy.GetName();

    spPropBag.Write("Name", bstrNewName);

    spPropBag.Write("ParentFolderID", new Integer(lTargetFolderID));

    // FolderLevel and Path in the bag are derived from the source's own values.
    int level = spPropBag.ReadAsInt("FolderLevel");

    spPropBag.Write("FolderLevel", new Integer(level + 1));

    XPStringBuilder sbPath = new XPStringBuilder();

    sbPath.Append(spPropBag.ReadAsString("Path"));

    sbPath.Append("\\");

    sbPath.Append(spFolderToCopy.GetName());

    spPropBag.Write("Path", sbPath.ToString());

    // Removing FolderID keeps the source's ID out of the bag loaded into the copy.
    spPropBag.Remove("FolderID");

    spNewFolder.Load(spPropBag);

    String bstrUUID = Global.PTGenerateObjectUUID();

    spNewFolder.SetObjectUUID(bstrUUID);

    IPTServerContext spFolderToCopyServerContext = spFolderToCopy;

    int iOldFolderID = spFolderToCopyServerContext.GetObjectID();

    // Names use string type 0 and descriptions type 1. Each is copied only when the cache has
    // entries for the source.
    Object[][] saAllNames = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(this.m_InternalSession, 20, iOldFolderID, 0);

    if (null != saAllNames) {
      IPTLocalizable spLoc = spNewFolder;
      spLoc.SetLocalizedNames(saAllNames);
    }

    Object[][] saAllDescs = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(this.m_InternalSession, 20, iOldFolderID, 1);

    if (saAllDescs != null) {
      IPTLocalizable spLoc = spNewFolder;
      spLoc.SetLocalizedDescriptions(saAllDescs);
    }

    // The copy's ACL is the source's list plus the target's admin entries. The list
    // CreateAdminFolder built is cleared first. The target's list is read without parent checks.
    IPTAccessList spACL = spNewFolder.GetACL();

    spACL.ClearCompletely();

    IPTAccessList spSourceACL = spFolderToCopy.GetACL();

    spACL.Merge(spSourceACL);

    IPTAccessList spTargetAdminACL = GetACL(lTargetFolderID, false).GetAdminACLs();

    spACL.Merge(spTargetAdminACL);

    spNewFolder.SetDirty(true);

    // The copy must be stored before cloning, so its object ID exists as the destination for the
    // clones.
    spNewFolder.Store();

    int lNewFolderID = spNewFolder.GetObjectID();

    IPTQueryResult spQRObjects = spFolderToCopy.QueryObjects(false);

    int nCount = spQRObjects.RowCount();

    if (nCount > 0) {
      int lPrevClassID = 0;
      IPTObjectManager spOM = null;

      for (int i = 0; i < nCount; i++) {
        int lClassID = spQRObjects.ItemAsInt(i, 2);

        // Rows of class 1 are skipped; subfolders are copied by the second loop.
        if (1 != lClassID) {
          int lObjectID = 0;
          try {
            if (lPrevClassID != lClassID) {
              lPrevClassID = lClassID;
              spOM = GetObjectManager(lClassID);
            }

            lObjectID = spQRObjects.ItemAsInt(i, 1);

            spOM.Clone(lObjectID, new Integer(lNewFolderID));
          } catch (Exception e) {
            logger.Warn("PTAdminCatalog::InternalCopyAdminFolder: Cannot copy object of classid = {0} and objectid = {1}.  User may not have sufficient access.", lClassID, lObjectID);
          }
        }
      }
    }

    IPTQueryResult spQRFolders = spFolderToCopy.QuerySubfolders(1, 0, null, 0, -1, (Object[][]) null);

    int nCount1 = spQRFolders.RowCount();
    for (int i = 0; i < nCount1; i++) {
      int lFolderID = spQRFolders.ItemAsInt(i, 1);
      try {
        PTAdminFolder spSubfolder = (PTAdminFolder) OpenAdminFolder(lFolderID, false);

        // Type-1 subfolders are left out of a recursive copy.
        if (spSubfolder.GetFolderType() != 1) {
          InternalCopyAdminFolder(spNewFolder.GetObjectID(), spSubfolder);
        }
      } catch (Exception e) {
        logger.Warn("PTAdminCatalog::InternalCopyAdminFolder: Cannot copy folder of id={0}. User may not have sufficient access. ", lFolderID);
      }
    }

    // The store may leave the new folder locked, so it is released here if needed.
    if (1 == spNewFolder.GetLockState()) {
      spNewFolder.UnlockObject();
    }
  }

  /**
   * Stamps the current time through its own command without a transaction, so it commits on its
   * own.
   */
  public void UpdateModificationDate(int ObjectID) {
    String sl_bstrSQLFolders = AdminPkgSQL.GetQuery("ADMIN_FOLDER_UPDATE_MODIFIED_DATE");
    IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(sl_bstrSQLFolders);

    spCommand.SetDate(0, new XPDateTime());
    spCommand.SetInt(1, ObjectID);
    spCommand.Execute();
  }

  /**
   * Instance form of the permission check, reading the level through this catalog's session.
   */
  public void VerifyPermission(int lMinAccessLevel, int lObjectID) {
    OpenCode.Assert(null != this.m_InternalSession);
    int lAccessLevel = GetAdminFolderAccessLevel(lObjectID);

    if (lMinAccessLevel > lAccessLevel) {
      throw ThrowException("Current User does not have sufficient permission to admin folder with id = " + lObjectID, -2147024891);
    }
  }

  public PTAccessList GetACL(int lObjectID) {
    return GetACL(lObjectID, true);
  }

  /**
   * With bCheckAgainstParentACLs, an entry is marked read-only when the parent grants the same
   * principal full control. The parent's list is read without that check, so the lookup goes up
   * one level only.
   */
  public PTAccessList GetACL(int lObjectID, boolean bCheckAgainstParentACLs) {
    int lParentFolderID;
    if (!bCheckAgainstParentACLs) {
      lParentFolderID = 0;
    } else {
      lParentFolderID = GetParentFolderID(this.m_InternalSession, lObjectID);
    }
    IPTAccessList spParentFolderACL = null;

    long lParentFolderACLCount = 0L;

    if (0 != lParentFolderID) {
      spParentFolderACL = GetACL(lParentFolderID, false);

      lParentFolderACLCount = spParentFolderACL.GetCount();
    }

    String sl_strFolderSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("ADMIN_FOLDER_SELECT_ACL"), 2, 1);

    IOKDBCursor spCursor = null;

    spCursor = this.m_InternalSession.CreateCursor(sl_strFolderSQL);
    spCursor.SetInt(0, lObjectID);
    spCursor.SetInt(1, lObjectID);

    // All ACL rows are read. Columns by position are object ID, class ID, access level, name, and
    // an is-localized flag.
    IOKDBResultSet results = spCursor.Open(-1);

    PTAccessList pACL = new PTAccessList();

    int count = results.GetNumRows();
    for (int index = 0; index < count; index++) {
      IOKDBRow row = results.GetRow(index);

      int nObjectID = row.GetInt(0);

      int nClassID = row.GetInt(1);
      int nAccessLevel = row.GetInt(2);
      String strName = row.GetString(3);

      int nIsLocalized = row.GetInt(4);

      // Localized names replace the stored name in the session language; the stored name is kept
      // when no string exists.
      if (0 != nIsLocalized) {
        String localizedString = PTLocalizedStrings.g_cacheLocalizedStrings.LookupString(this.m_InternalSession, nClassID, nObjectID, 0, this.m_InternalSession.GetIntlLanguage());

        if (null != localizedString) {
          strName = localizedString;
        }
      }
      boolean bReadOnly = false;

      // The entry for class 2, object 1 is always read-only.
      if ((1 == nObjectID) && (2 == nClassID)) {
        bReadOnly = true;
      }
      // Example: the parent holds class 1, object 5 at level 15, and this row is class 1, object 5
      // at level 7; the row becomes read-only. At parent level 7 it would stay editable.
      if (false == bReadOnly) {
        for (int i = 0; i < lParentFolderACLCount; i++) {
          IPTAccessListEntry spACLEntry = spParentFolderACL.GetItem(i);

          if ((nObjectID != spACLEntry.GetObjectID()) || (nClassID != spACLEntry.GetClassID())
                  || (15 != spACLEntry.GetAccessLevel())) {
            continue;
          }
          bReadOnly = true;

          break;
        }

      }

      pACL.Add(nClassID, nObjectID, nAccessLevel, strName, -1, bReadOnly);
    }

    // A list freshly read from the database is not a change, so StoreAdminFolder will not rewrite
    // it unless the caller edits it.
    pACL.SetDirty(false);

    return pACL;
  }

  /**
   * User entries are stored with negated IDs, matching InsertACL's negation of class-1 entries.
   * For example, user 42 is removed through group ID -42.
   */
  public static void DeleteUserACLEntries(InternalSession m_spInternalSession, int nUserID, IOKDBTransaction vTransContext) {
    DeleteUserGroupACLEntries(m_spInternalSession, 0 - nUserID, vTransContext);
  }

  public static void DeleteUserGroupACLEntries(InternalSession spInternalSession, int nGroupID, IOKDBTransaction vTransContext) {
    IOKDBCommand spCommand = spInternalSession.CreateCommand(AdminPkgSQL.GetQuery("ADMIN_FOLDER_DELETE_GROUP_ACL_ENTRIES"));

    spCommand.SetInt(0, nGroupID);

    int nAffected = spCommand.Execute(vTransContext);

    logger.Info("PTAdminCatalog::DeleteUserACLEntries- removed {0} admin folder ACL entries for groupid {1}", nAffected, nGroupID);
  }

  /**
   * Types 0 and 100 need activity right 2, type 1 needs right 4, and every other type is refused.
   */
  public void VerifyFolderCreationRight(int lFolderType) {
    switch (lFolderType) {
      case 0:
      case 100:
        if (!this.m_InternalSession.GetSessionInfo().CheckForActivityRight(2)) {
          ThrowException("Current user does not have the right to create a regular admin folder", -2147024891);
        }
        break;
      case 1:
        if (!this.m_InternalSession.GetSessionInfo().CheckForActivityRight(4)) {
          ThrowException("Current user does not have the right to create a community folder", -2147024891);
        }
        break;
      default:
        ThrowException("Current user does not have the right to create an admin folder", -2147024891);
    }
  }

  /**
   * Builds the SELECT list from the schema, reads the folder row joined to the user's ACL matches,
   * and writes each property into the bag. UserAccessLevel is the highest level over all returned
   * rows, or 0 when there are none.
   */
  private void ReadAdminFolderRow(int lFolderID, IXPPropertyBag spPropertyBag) {
    AdminCatalogObjPropInfo[] pPropInfo = GetAdminFolderSchema();

    int lUserID = this.m_InternalSession.GetSessionInfo().GetCurrentUserID();

    XPStringBuilder sbProps = new XPStringBuilder();
    int index;
    for (index = 0; index < pPropInfo.length; index++) {
      // AccessLevel (prop ID 8192) is left out of the generated list here, and its value is read
      // by name from each row below.
      if (8192 != pPropInfo[index].nPropID) {
        XPStringBuilder sbProperty = new XPStringBuilder();
        // Multi-column strings expand to numbered columns. The 10-column Path becomes
        // afip.NAMEATLEVEL1 through afip.NAMEATLEVEL10.
        if ((pPropInfo[index].vtPropType == String.class) && (pPropInfo[index].nColumns > 1)) {
          String strRawColName = pPropInfo[index].pszTableColumn;

          sbProperty.Append(strRawColName).Append(1);
          for (int lNumColumns = 2; lNumColumns <= pPropInfo[index].nColumns; lNumColumns++) {
            sbProperty.Append(", ").Append(strRawColName).Append(lNumColumns);
          }
        } else {
          sbProperty.Append(pPropInfo[index].pszTableColumn);
        }
        if (sbProps.GetLength() == 0) {
          sbProps.Append(sbProperty.ToString());
        } else {
          sbProps.Append(", ").Append(sbProperty.ToString());
        }
      }
    }
    String sl_strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("ADMIN_FOLDER_SELECT_ROW"), sbProps.ToString(), 20);

    IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(sl_strSQL);

    spCursor.SetInt(0, lFolderID);
    spCursor.SetInt(1, lUserID);

    IOKDBResultSet results = spCursor.Open(-1);

    // No row means no such folder or no access; both report level 0 and leave the other properties
    // unset.
    if (results.IsEmpty()) {
      spPropertyBag.Write("UserAccessLevel", new Integer(0));

      return;
    }

    IOKDBRow spRow = results.GetRow(0);

    String strName = "";
    for (index = 0; index < pPropInfo.length; index++) {
      if (8192 != pPropInfo[index].nPropID) {
        // A split string is rebuilt by concatenation up to the first null column. With \A, \B,
        // null, the result is the Path \A\B.
        if (1 != pPropInfo[index].nColumns) {
          OpenCode.Assert(String.class == pPropInfo[index].vtPropType);

          XPStringBuilder sbFullValue = new XPStringBuilder();

          for (int i = 1; i <= pPropInfo[index].nColumns; i++) {
            String strColumn = pPropInfo[index].pszDBColumn + i;

            Object vValue = spRow.GetColumn(strColumn);
            if (!(vValue instanceof String)) {
              OpenCode.Assert(null == vValue);

              break;
            }

            sbFullValue.Append(vValue);
          }

          spPropertyBag.Write(pPropInfo[index].pszPropName, sbFullValue.ToString());
        } else {
          Object vValue = spRow.GetColumn(pPropInfo[index].pszDBColumn);
          if (null != vValue) {
            spPropertyBag.Write(pPropInfo[index].pszPropName, vValue);
          }

          // The name (prop ID 16) is kept only for the log lines below.
          if (16 == pPropInfo[index].nPropID) {
            strName = (String) vValue;
          }
        }
      }
    }

    // With at least one row, the level starts at 1. Rows at 3 and 7 give 7.
    int lUserAccessLevel = 1;

    int rowCount = results.GetNumRows();
    int nRowIndex = 0;
    while (nRowIndex < rowCount) {

      int lThisAccessLevel = spRow.GetInt("AccessLevel");

      if (lThisAccessLevel > lUserAccessLevel) {
        lUserAccessLevel = lThisAccessLevel;
      }

      logger.Info("ReadAdminFolderRow: folder = {0}, this AccessLevel = {1}, UserAccessLevel = {2}", strName, new Integer(lThisAccessLevel), new Integer(lUserAccessLevel));

      nRowIndex++;

      spRow = results.GetRow(nRowIndex);
    }

    spPropertyBag.Write("UserAccessLevel", new Integer(lUserAccessLevel));

    logger.Info("ReadAdminFolderRow: folder = {0} (id = {1}), UserAccessLevel = {2}", strName, new Integer(lFolderID), new Integer(lUserAccessLevel));
  }

  /**
   * Inserts a new folder (lock state 2) or updates an existing one inside a transaction, retrying
   * names on conflict. After commit it rewrites the ACL, audits it, and updates the search index
   * and status. Lock state 0 is not allowed.
   */
  public void StoreAdminFolder(PTAdminFolder pAdminFolder, boolean bNameChanged) {
    boolean bNew = false;

    boolean bAutoRename = false;

    // A nonzero server-context setting 1 turns on auto-rename for new folders.
    int nServerContextSettings = pAdminFolder
            .GetServerContextSettings(1);
    bAutoRename = nServerContextSettings != 0;

    int lLockState = pAdminFolder.GetLockState();

    OpenCode.Assert(0 != lLockState);
    int lObjectID;
    // A new folder gets its ID from the class-20 generator and is locked right away, so the rest
    // of the store runs on a locked object.
    if (2 == lLockState) {
      lObjectID = this.m_InternalSession.GenerateObjectID(20);

      pAdminFolder.SetObjectID(lObjectID);

      LockAndVerify(pAdminFolder);

      bNew = true;
    } else {
      lObjectID = pAdminFolder.GetObjectID();

      bNew = false;
    }
    String bstrFolderName = pAdminFolder.GetName();

    IXPPropertyBag spPropertyBagForDB = PortalObjectsFactory.CreatePropertyBag();

    pAdminFolder.Save(spPropertyBagForDB);

    this.m_InternalSession.AuditMsg(20, lObjectID, bstrFolderName, 1, "Folder '" + bstrFolderName + "' is being stored.");

    int lParentFolderID = 0;

    IOKDBTransaction vTransContext = null;
    try {
      vTransContext = this.m_InternalSession.BeginTrans();

      boolean bDirtyWholeBranch = false;

      int lFolderLevel = 1;

      // Only folders with IDs of 100 and above record a parent; lower IDs are stored with parent
      // 0.
      if (lObjectID >= 100) {
        lParentFolderID = pAdminFolder.GetParentFolderID();
      }

      if (bNew) {
        boolean bDoneInserting = false;

        String strOrigName = pAdminFolder.GetName();

        String strNewName = strOrigName;

        spPropertyBagForDB.Write("ParentFolderID", new Integer(lParentFolderID));
        int i;
        if (bAutoRename) {
          for (i = 0; (!(bDoneInserting)) && (i < 10); i++) {
            // InsertFolderRow removes every schema property from the bag it is given, so each
            // attempt works on a fresh clone. A failed attempt restores from the clone and writes
            // the new name.
            IXPPropertyBag spPropertyBagForDB_Saved = spPropertyBagForDB.Clone();

            boolean hr = InsertFolderRow(lObjectID, spPropertyBagForDB, vTransContext);

            if (!hr) {
              strNewName =
                      GetUniqueSubfolderName(this.m_InternalSession, lParentFolderID,
                              lObjectID, strOrigName, vTransContext);

              spPropertyBagForDB = spPropertyBagForDB_Saved.Clone();
              spPropertyBagForDB.Write("Name", strNewName);
            } else {
              bDoneInserting = true;
              pAdminFolder.SetName(strNewName);
            }
          }
          bstrFolderName = strNewName;
        } else {
          boolean hr = InsertFolderRow(lObjectID, spPropertyBagForDB, vTransContext);
          if (hr) {
            bDoneInserting = true;
          }
        }
        if (!bDoneInserting) {
          ThrowException("Unable to store the admin folder (possibly rename failure) due to failure in inserting a row into the PTAdminFolders table", -2147467259);
        }

        XPArrayList arIDPath = new XPArrayList();

        // The level passed here is not used; InsertFolderIDsPathRow works out the real level from
        // the parent's path row.
        InsertFolderIDsPathRow(lObjectID, pAdminFolder.GetName(), lParentFolderID, arIDPath, lFolderLevel, vTransContext);
      } else {
        lFolderLevel = pAdminFolder.GetFolderLevel();
        if (bNameChanged) {
          boolean bDoneUpdating = false;

          boolean hr = true;
          String strOrigName = pAdminFolder.GetName();

          String strNewName = strOrigName;

          // A renamed existing folder retries up to 10 times whether or not auto-rename is on.
          for (int i = 0; (false == bDoneUpdating) && (i < 10); i++) {
            IXPPropertyBag spPropertyBagForDB_Saved = spPropertyBagForDB.Clone();

            hr = UpdateFolderRow(lObjectID, spPropertyBagForDB, vTransContext);

            if (!hr) {
              strNewName = GetUniqueSubfolderName(this.m_InternalSession, lParentFolderID, lObjectID, strOrigName, vTransContext);

              spPropertyBagForDB = spPropertyBagForDB_Saved.Clone();
              spPropertyBagForDB.Write("Name", strNewName);
            } else {
              bDoneUpdating = true;
              pAdminFolder.SetName(strNewName);
            }
          }
          if (!bDoneUpdating) {
            ThrowException("Error while attempting to update the name of the admin folder id = " + lObjectID + " being stored", -2147467259);
          }

          // UPDATE_FOLDER_PATHS takes the folder's level twice and sets that NameAtLevel column to
          // the backslash-led new name.
          String strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("UPDATE_FOLDER_PATHS"), lFolderLevel, lFolderLevel);

          IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(strSQL);

          spCommand.SetString(0, '\\' + pAdminFolder.GetName());
          spCommand.SetInt(1, lObjectID);

          spCommand.Execute(vTransContext);

          bDirtyWholeBranch = true;
        } else {
          // Without a rename, Name is removed so the row's stored name is left as it is.
          spPropertyBagForDB.Remove("Name");

          if (!UpdateFolderRow(lObjectID, spPropertyBagForDB, vTransContext)) {
            ThrowException("Error while attempting to update the admin folder id = " + lObjectID + " being stored", -2147467259);
          }
        }
      }
      // Only non-type-1 folders outside the unclassified tree get a search-status row: inserted
      // with status 1 for new folders, set to 1 for existing ones.
      if ((1 != pAdminFolder.GetFolderType()) && (PTBaseObjectManager.IsUnclassifiedObject(this.m_InternalSession, lObjectID, 20, lParentFolderID) == false)) {

        IOKDBCommand spCommand;
        if (bNew) {
          spCommand = this.m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("INSERT_SEARCHABLE_STATUS_ROW"));
          spCommand.SetInt(0, 20);
          spCommand.SetInt(1, lObjectID);
          spCommand.SetInt(2, 1);
        } else {
          spCommand = this.m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPDATE_SEARCHABLE_STATUS_ROW"));

          spCommand.SetInt(0, 1);

          spCommand.SetInt(1, 20);

          spCommand.SetInt(2, lObjectID);
        }

        spCommand.Execute(vTransContext);
      }

      // The folder's UUID is recorded in the same transaction; bNew is passed along.
      PTMigrationManager.AddObjectUUID(this.m_InternalSession, vTransContext, 20, lObjectID, pAdminFolder.GetObjectUUID(), bNew);
    } catch (Throwable e) {
      this.m_InternalSession.RollbackTrans(vTransContext);
      throw XPException.GetInstance(e);
    }

    this.m_InternalSession.CommitTrans(vTransContext);

    IPTAccessList spACL = pAdminFolder.GetACL();

    IPTPersist spPersistACL = (IPTPersist) spACL;

    boolean bACLDirty = spPersistACL.GetDirty();

    // ACL rows are written after the commit and outside any transaction. An existing folder's old
    // rows are deleted first, and the search status of its direct objects is marked dirty.
    if ((bACLDirty) && (!(bNew))) {
      DeleteACL(this.m_InternalSession, lObjectID, null);

      DirtySearchStatusForImmediateFolderObjects(lObjectID, 1);
    }

    if ((bACLDirty) || (bNew)) {
      InsertACL(this.m_InternalSession, lObjectID, spACL, null);
    }
    PTAccessList.AuditACL(this.m_InternalSession, spACL, 20, lObjectID, bstrFolderName);

    int lClassID = 20;
    // Indexing runs only when server config parameter 73 is nonzero. Status 0 is stored on success
    // and 1 otherwise, so a failed index attempt stays marked for another try.
    if ((0 != XPConvert.ToInteger(this.m_InternalSession.GetServerConfigParameter(73)))
            && (1 != pAdminFolder.GetFolderType())) {
      int lStatus = 1;
      try {
        if (PTBaseObjectManager.IsUnclassifiedObject(this.m_InternalSession, lObjectID, lClassID, lParentFolderID) == false) {

          logger.Info("PTAdminCatalog::StoreAdminFolder- Attempting to add objectID " + lObjectID + ", classid " + lClassID + ", to search index");

          IPTIndexer spIndexer = this.m_InternalSession.GetSession().GetSearchFactory().createIndexer();

          spIndexer.IndexAdminObject(lClassID, lObjectID);

          spIndexer.CommitAll();

          lStatus = 0;
        }
      } catch (PTException e) {
        logger.Error("*** PTAdminCatalog::StoreAdminFolder- PTException during object indexing: " + e.GetMessage() + "(" + e.GetErrorCode() + ")");

        lStatus = 1;
      } catch (Exception e) {
        logger.Error("*** PTAdminCatalog::StoreAdminFolder- Unknown error during object indexing");

        lStatus = 1;
      }
      IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPDATE_SEARCHABLE_STATUS_ROW"));

      spCommand.SetInt(0, lStatus);

      spCommand.SetInt(1, lClassID);

      spCommand.SetInt(2, lObjectID);

      spCommand.Execute();
    }

    // Clearing the dirty flag marks the object as matching the database.
    pAdminFolder.SetDirty(false);
  }

  /**
   * Inserts the new folder's path row from its parent's row and returns the full path. Example:
   * parent \R\Docs at level 2 with IDs 1, 150, and new folder 170 named Q, gives path \R\Docs\Q,
   * level 3, and parameters 170, \R, \Docs, \Q, 1, 150, 170.
   */
  public String InsertFolderIDsPathRow(int lObjectID, String bstrFolderName, int lParentFolderID, XPArrayList arIDPath, int lFolderLevel, IOKDBTransaction vTransContext) {
    XPArrayList arParentIDs = new XPArrayList();

    XPArrayList arParentNames = new XPArrayList();

    IPTQueryResult spQRPath = QueryFolderIDPaths(lParentFolderID, arParentIDs, arParentNames);

    XPStringBuilder sbPath = new XPStringBuilder();

    sbPath.Append(spQRPath.ItemAsString(0, 65536));

    sbPath.Append("\\").Append(bstrFolderName);

    arParentIDs.Add(new Integer(lObjectID));

    XPArrayList arPathNames = new XPArrayList();

    ParseFolderPath(sbPath.ToString(), arPathNames);

    // The level argument is replaced by the parent's level plus one.
    int nParentFolderLevel = spQRPath.ItemAsInt(0, 131072);

    lFolderLevel = nParentFolderLevel + 1;

    XPStringBuilder sbColumnNames = new XPStringBuilder();

    XPStringBuilder sbColumnIDs = new XPStringBuilder();

    XPStringBuilder sbValues = new XPStringBuilder();

    int nNames = arPathNames.GetSize();

    OpenCode.Assert(nNames <= 10);

    // Each level adds a name column, an ID column and two placeholders; the assertion enforces the
    // ten-column limit.
    for (int iColumn = 1; iColumn <= nNames; iColumn++) {
      sbColumnNames.Append(", ").Append("NameAtLevel").Append(iColumn);

      sbColumnIDs.Append(", ").Append("IDAtLevel").Append(iColumn);

      sbValues.Append(", ?, ?");
    }

    String strColumns = sbColumnNames.ToString() + sbColumnIDs.ToString();

    String strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("ADMIN_FOLDER_INSERT_FOLDERID_PATHS"), strColumns, lFolderLevel, sbValues.ToString());

    IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(strSQL);

    // Parameter 0 is the folder ID. Names follow at 1..n, then IDs at n+1..2n, matching the column
    // order names-then-IDs.
    spCommand.SetInt(0, lObjectID);

    int iColumns = 1;
    for (iColumns = 1; iColumns <= nNames; iColumns++) {
      Global.AddParameterToCommand(spCommand, arPathNames.GetElement(iColumns - 1),
              iColumns);
    }
    for (int i1 = 0; i1 < arParentIDs.GetSize(); i1++) {
      Global.AddParameterToCommand(spCommand, arParentIDs.GetElement(i1), iColumns);

      iColumns++;
    }

    spCommand.Execute(vTransContext);

    return sbPath.ToString();
  }

  /**
   * Splits before each backslash after position 0 and keeps the backslash with its segment. For
   * example, \A\BC\D gives \A, \BC, \D. An empty string gives one empty segment, and A\B gives A,
   * \B.
   */
  public static void ParseFolderPath(String strPath, XPArrayList arPathNames) {
    int left = 0;

    int length = strPath.length();
    for (int index = 1; index < length; index++) {
      if (strPath.charAt(index) == '\\') {
        arPathNames.Add(strPath.substring(left, index));

        left = index;
      }
    }
    arPathNames.Add(strPath.substring(left));
  }

  /**
   * Reads the folder's path row for the current user and appends its IDs and its names (without
   * the leading backslash) up to the first empty level. It returns the row as a query result with
   * FolderLevel first and the ten Path columns after it.
   */
  public IPTQueryResult QueryFolderIDPaths(int lFolderID, XPArrayList arParentIDs, XPArrayList arParentNames) {
    XPStringBuilder sbPathColumns = new XPStringBuilder("afip.NameAtLevel1");

    XPStringBuilder sbIDColumns = new XPStringBuilder("afip.IDAtLevel1");
    for (int index = 2; index <= 10; index++) {
      sbPathColumns.Append(", afip.NameAtLevel").Append(index);

      sbIDColumns.Append(", afip.IDAtLevel").Append(index);
    }

    String strSQL = Global.ReplaceTokens(
            AdminPkgSQL.GetQuery("ADMIN_FOLDER_SELECT_FOLDERID_PATHS"),
            sbPathColumns.ToString(), sbIDColumns.ToString());

    IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(strSQL);

    spCursor.SetInt(0, lFolderID);
    spCursor.SetInt(1, this.m_InternalSession.GetSessionInfo().GetCurrentUserID());

    IOKDBResultSet results = spCursor.Open(-1);

    IOKDBRow row = results.GetRow(0);
    // Columns 1..10 hold names and 11..20 hold IDs; the first null ID marks the end of the path.
    for (int index = 0; index < 10; index++) {
      Object vID = row.GetColumn(11 + index);

      String strName = row.GetString(1 + index);

      if (vID == null) {
        break;
      }

      arParentIDs.Add(vID);

      arParentNames.Add(strName.substring(1));
    }

    // Tags the result columns so callers can read ItemAsInt with 131072 for the level and
    // ItemAsString with 65536 for the path.
    XPArrayList arPropIDs = new XPArrayList();

    arPropIDs.Add(new Integer(131072));

    for (int i1 = 0; i1 < 10; i1++) {
      arPropIDs.Add(new Integer(65536));
    }

    IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(arPropIDs),
            Global.InvertToPortalResultSet(results));

    return spQR;
  }

  /**
   * Builds a SET clause from every updatable schema property and binds the values in order, with
   * the object ID last. It returns false on an SQL exception so callers can retry with a new name;
   * other failures are rethrown.
   */
  public boolean UpdateFolderRow(int lObjectID, IXPPropertyBag spPropertyBag, IOKDBTransaction vTransContext) {
    XPStringBuilder sbProps = new XPStringBuilder();

    XPArrayList arPropValues = new XPArrayList();

    AdminCatalogObjPropInfo[] pPropInfo = GetAdminFolderSchema();
    int index;
    for (index = 0; index < pPropInfo.length; index++) {
      if (pPropInfo[index].bAllowUpd) {
        String bstrPropName = pPropInfo[index].pszPropName;

        Object vProp = spPropertyBag.ReadAsObject(bstrPropName);
        // An updatable string missing from the bag is written as NULL, except Name, which is left
        // out so its stored value is kept.
        if ((null != vProp) || (("Name" != bstrPropName) && (String.class == pPropInfo[index].vtPropType))) {
          if (sbProps.GetLength() != 0) {
            sbProps.Append(",");
          }
          if ((String.class == pPropInfo[index].vtPropType) && (vProp == null)) {
            sbProps.Append(pPropInfo[index].pszDBColumn).Append("=NULL");
          } else {
            sbProps.Append(pPropInfo[index].pszDBColumn).Append("=?");

            arPropValues.Add(vProp);
          }
        }
      }

      // Every schema property is removed from the bag, updated or not, which is why callers clone
      // the bag before each attempt.
      spPropertyBag.Remove(pPropInfo[index].pszPropName);
    }

    String strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("ADMIN_FOLDER_UPDATE_ROW"), sbProps.ToString());

    IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(strSQL);
    int i;
    for (i = 0; i < arPropValues.GetSize(); i++) {
      Global.AddParameterToCommand(spCommand, arPropValues.GetElement(i), i);
    }

    spCommand.SetInt(i++, lObjectID);
    try {
      int nRows = spCommand.Execute(vTransContext);

      OpenCode.Assert(1 == nRows);
    } catch (XPException e) {
      if (!((Object) e instanceof OKSQLException)) {
        ThrowException(e, "Failed to store the folder. Error while updating folder properties in the ptadminfolders table", -2147467259);
      } else {
        spCommand = null;
        return false;
      }

    }

    spCommand = null;
    return true;
  }

  /**
   * Deletes all ACL rows of the folder, inside the given transaction or outside one when it is
   * null.
   */
  public void DeleteACL(InternalSession spInternalSession, int lFolderID, IOKDBTransaction vTransContext) {
    IOKDBCommand spComDel = spInternalSession.CreateCommand(AdminPkgSQL.GetQuery("ADMIN_FOLDER_DELETE_ACL"));

    spComDel.SetInt(0, lFolderID);

    spComDel.Execute(vTransContext);
  }

  /**
   * One INSERT per entry, each expected to affect one row. Class-1 entries are stored with negated
   * IDs, so user 42 becomes -42.
   */
  public void InsertACL(InternalSession spInternalSession, int lFolderID, IPTAccessList spACL, IOKDBTransaction vTransContext) {
    int nEntries = spACL.GetCount();
    for (int i = 0; i < nEntries; i++) {
      IPTAccessListEntry spACLEntry = spACL.GetItem(i);

      int lEntryClassID = spACLEntry.GetClassID();

      int lEntryGroupID = spACLEntry.GetObjectID();

      if (1 == lEntryClassID) {
        lEntryGroupID = -lEntryGroupID;
      }
      IOKDBCommand spInsCommand = spInternalSession.CreateCommand(AdminPkgSQL.GetQuery("ADMIN_FOLDER_INSERT_ACL"));

      spInsCommand.SetInt(0, lFolderID);

      spInsCommand.SetInt(1, lEntryGroupID);

      spInsCommand.SetInt(2, spACLEntry.GetAccessLevel());

      int nRows = spInsCommand.Execute(vTransContext);

      OpenCode.Assert(1 == nRows);
    }
  }

  /**
   * Inserts the folder row with the object ID as parameter 0, followed by every insertable
   * property present. Any XPException returns false, which StoreAdminFolder takes as a name
   * conflict.
   */
  public boolean InsertFolderRow(int lObjectID, IXPPropertyBag spPropertyBag, IOKDBTransaction vTransContext) {
    try {
      XPStringBuilder sbProps = new XPStringBuilder();

      XPArrayList arPropValues = new XPArrayList();

      AdminCatalogObjPropInfo[] pPropInfo = GetAdminFolderSchema();

      int nParams = 0;
      int index;
      for (index = 0; index < pPropInfo.length; index++) {
        String bstrPropName = pPropInfo[index].pszPropName;

        // FolderID is bound separately as parameter 0. UUID, level, path and access level are
        // never inserted.
        if ((!(pPropInfo[index].bIsObjectID)) && (pPropInfo[index].bAllowIns)) {
          Object vPropValue = spPropertyBag.ReadAsObject(bstrPropName);

          // Null values and empty strings are left out, so those columns take their database
          // defaults.
          if ((vPropValue != null)
                  && ((String.class != pPropInfo[index].vtPropType) || (((String) vPropValue)
                  .length() != 0))) {
            arPropValues.Add(vPropValue);

            nParams++;

            sbProps.Append(", ").Append(pPropInfo[index].pszDBColumn);
          }
        }

        // Every schema property leaves the bag, inserted or not.
        spPropertyBag.Remove(bstrPropName);
      }

      OpenCode.Assert(nParams > 0);

      String strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("ADMIN_FOLDER_INSERT_ROW"), sbProps.ToString(), Global.CommaSeparatedParamList(nParams));

      IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(strSQL);

      spCommand.SetInt(0, lObjectID);

      for (int i = 0; i < nParams; i++) {
        Object vParamValue = arPropValues.GetElement(i);

        Global.AddParameterToCommand(spCommand, vParamValue, i + 1);
      }

      int nRows = spCommand.Execute(vTransContext);

      OpenCode.Assert(1 == nRows);

      return true;
    } catch (XPException e) {
      return false;
    }
  }

  /**
   * Returns the name trimmed to 250 characters plus " (n)", where n is the lowest free suffix
   * among siblings named like it. Example: with Docs (2), Docs (3) and Docs (5) taken, the result
   * is Docs (4).
   */
  public static String GetUniqueSubfolderName(InternalSession session, int lParentFolderID, int lSubfolderID, String szSubfolderName, IOKDBTransaction vTransContext) {
    OpenCode.Assert(0 != lParentFolderID);

    XPArrayList cSuffixes = new XPArrayList();

    String strName = PTCatalogCommon.TrimName(szSubfolderName, 250);

    GetNameSuffixes(session, vTransContext, lParentFolderID, lSubfolderID, strName, cSuffixes, -1, true);

    int lSuffix = FindGap(cSuffixes);

    return strName + " (" + lSuffix + ")";
  }

  /**
   * Reads FolderLevel from the path row and fails when the folder has none.
   */
  public int GetFolderLevel(int lFolderID) {
    IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("ADMIN_FOLDER_SELECT_FOLDER_LEVEL"));
    spCursor.SetInt(0, lFolderID);

    IOKDBResultSet results = spCursor.Open(1);

    if (results.IsEmpty()) {
      ThrowException("No such folder: " + lFolderID, -2147205120);
    }

    IOKDBRow row = results.GetRow(0);

    int level = row.GetInt(0);
    return level;
  }

  /**
   * Expects suffixes sorted ascending and all at least 2. It returns 2 when the list is empty or
   * starts above 2, otherwise one past the end of the first consecutive run. For example, 2, 3, 5
   * gives 4; 2, 3 gives 4; 4 gives 2; duplicates such as 2, 2, 3 also give 4.
   */
  static int FindGap(XPArrayList qiaExts) {
    int nExts = qiaExts.GetSize();

    int lGap = 0;
    if ((0 == nExts) || (2 < XPConvert.ToInteger(qiaExts.GetElement(0)))) {
      lGap = 2;

      return lGap;
    }

    int iExt = 1;
    for (iExt = 1; iExt < nExts; iExt++) {
      if (XPConvert.ToInteger(qiaExts.GetElement(iExt)) - XPConvert.ToInteger(qiaExts.GetElement(iExt - 1)) <= 1) {
        continue;
      }

      lGap = XPConvert.ToInteger(qiaExts.GetElement(iExt - 1)) + 1;
      break;
    }

    // Only when the loop found no gap, the next number after the largest is used.
    if (iExt == nExts) {
      lGap = XPConvert.ToInteger(qiaExts.GetElement(nExts - 1)) + 1;
    }

    return lGap;
  }

  /**
   * Reads FOLDERTYPE from the first row of the query for the folder.
   */
  public static int GetAdminFolderType(InternalSession spInternalSession, int lFolderID) {
    IOKDBCursor spCursor = spInternalSession.CreateCursor(AdminPkgSQL.GetQuery("ADMIN_FOLDER_SELECT_FOLDER_TYPE"));

    spCursor.SetInt(0, lFolderID);

    IOKDBResultSet results = spCursor.Open(1);

    int nFolderType = results.GetRow(0).GetInt("FOLDERTYPE");

    return nFolderType;
  }

  /**
   * Fails when the folder has no row, rather than returning a default parent.
   */
  public static int GetParentFolderID(InternalSession spIS, int lFolderID) {
    IOKDBCursor spCursor = spIS.CreateCursor(AdminPkgSQL.GetQuery("SELECT_PARENT_FOLDERID"));

    spCursor.SetInt(0, lFolderID);

    IOKDBResultSet results = spCursor.Open(1);

    if (results.IsEmpty()) {
      PTBase.ThrowExceptionStatic("PTAdminCatalog::GetParentFolderID: Cannot retrieve the parent folder id.", -2147467259);
    }

    int lParentFolderID = results.GetRow(0).GetInt("PARENTFOLDERID");

    return lParentFolderID;
  }

  /**
   * Finds siblings whose lowercased names match the LIKE pattern "name (%)", pulls the number
   * between the last '(' and ')' of each, keeps those of 2 or more, and returns them sorted. A
   * positive lLimitSearch aborts once more matches than that are fetched.
   */
  public static void GetNameSuffixes(InternalSession spInternalSession, IOKDBTransaction vTransContext, int lParentFolderID, int lObjectID, String szName, XPArrayList cSuffixes, int lLimitSearch, boolean bAdminFolder) {
    String strGivenName = XPStringUtility.ToLowerCase(szName);

    XPStringBuilder strDBReadyName = new XPStringBuilder(100);

    // The name is expected to need no escaping for LIKE, which the assertion checks.
    boolean bEsc = Global.PrepareLIKEStringParam(strGivenName, false, strDBReadyName);

    OpenCode.Assert(!(bEsc));

    strDBReadyName.Append(" (%)");

    String strSQL;
    // Admin folders always bind the parent. For other objects, a parent of 0 selects the card
    // query, which takes no parent parameter.
    if (bAdminFolder) {
      strSQL = AdminPkgSQL.GetQuery("SELECT_NAME_SUFFIX_FOR_ADMIN_FOLDER");
    } else {
      if (0 == lParentFolderID) {
        strSQL = AdminPkgSQL.GetQuery("SELECT_NAME_SUFFIX_FOR_CARD");
      } else {
        strSQL = AdminPkgSQL.GetQuery("SELECT_NAME_SUFFIX_FOR_FOLDER");
      }
    }

    IOKDBCursor spCursor = spInternalSession.CreateCursor(strSQL);
    int index;
    if (false == bEsc) {
      spCursor.SetInt(0, lObjectID);

      spCursor.SetString(1, strDBReadyName.ToString());
      if ((bAdminFolder) || (0 != lParentFolderID)) {
        spCursor.SetInt(2, lParentFolderID);
      }
    }
    IOKDBResultSet results = spCursor.Open(vTransContext, -1);

    XPArrayList carSuffixes = new XPArrayList();

    int lNameLen = szName.length();

    int lFetchedSoFar = 0;

    IOKDBRow spRow;
    for (index = 0; (spRow = results.GetRow(index)) != null; index++) {
      String strNameInDB = spRow.GetString(0);

      logger.Info("GetSuffixesForName: {0}", strNameInDB);

      int lNameInDBLen = strNameInDB.length();

      OpenCode.Assert(lNameLen <= lNameInDBLen);

      int lSuffix = 0;

      // Character codes 40 and 41 are '(' and ')'. Example: "docs (12)" yields the suffix 12.
      int n = strNameInDB.lastIndexOf(40);
      int lastIndex = strNameInDB.lastIndexOf(41);

      OpenCode.Assert(n > 1);

      OpenCode.Assert(lastIndex > n);

      String numberString = strNameInDB.substring(n + 1, lastIndex);
      lSuffix = XPConvert.ToInteger(numberString);
      // A "(1)" or a zero result is ignored, since FindGap hands out suffixes starting at 2.
      if (lSuffix >= 2) {
        carSuffixes.Add(new Integer(lSuffix));
      }
      lFetchedSoFar++;
      if ((lLimitSearch > 0) && (lFetchedSoFar > lLimitSearch)) {
        PTBase.ThrowExceptionStatic("GetSuffixesForName: Non-fatal error: Too many matches found, limiting the search at " + lLimitSearch, -2147467259);
      }
    }

    Object[] objects = carSuffixes.ToArray();

    // FindGap depends on this ascending order.
    XPArray.Sort(objects);
    for (index = 0; index < objects.length; index++) {
      cSuffixes.Add(objects[index]);
    }
  }

  /**
   * Marks the search status of every object and folder in the branch as dirty, in one transaction.
   * Folders at level 1 or above 10 are skipped.
   */
  private void DirtyAllSearchStatusForFolder(int lAdminFolderID) {
    int lLevel = GetFolderLevel(lAdminFolderID);

    if ((lLevel < 2) || (lLevel > 10)) {
      return;
    }

    // The level picks the IDAtLevel column that identifies the branch, the same technique the
    // move's WHERE clause uses.
    String bstrObjectsSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("UPDATE_OBJECT_SEARCH_STATUS_FROM_FOLDER"), lLevel);

    IOKDBTransaction vTransContext = null;
    try {
      vTransContext = this.m_InternalSession.BeginTrans();

      IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(bstrObjectsSQL);

      spCommand.SetInt(0, lAdminFolderID);
      spCommand.Execute(vTransContext);

      String bstrFoldersSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("UPDATE_FOLDER_SEARCH_STATUS_FROM_FOLDER"), lLevel, 20);

      IOKDBCommand spFldrCommand = this.m_InternalSession.CreateCommand(bstrFoldersSQL);

      spFldrCommand.SetInt(0, lAdminFolderID);
      spFldrCommand.Execute(vTransContext);
    } catch (Throwable e) {
      this.m_InternalSession.RollbackTrans(vTransContext);
      throw XPException.GetInstance(e);
    }
    this.m_InternalSession.CommitTrans(vTransContext);
  }

  /**
   * Marks only the objects directly in the folder as dirty. The class ID is bound twice around the
   * folder ID, as the query expects.
   */
  private void DirtySearchStatusForImmediateFolderObjects(int lAdminFolderID, int lClassID) {
    String bstrObjectsSQL = AdminPkgSQL.GetQuery("DIRTY_OBJECTS_IN_FOLDER");

    IOKDBTransaction vTransContext = null;
    try {
      vTransContext = this.m_InternalSession.BeginTrans();

      IOKDBCommand spCommand = this.m_InternalSession.CreateCommand(bstrObjectsSQL);

      spCommand.SetInt(0, lClassID);
      spCommand.SetInt(1, lAdminFolderID);
      spCommand.SetInt(2, lClassID);

      spCommand.Execute(vTransContext);
    } catch (Throwable e) {
      this.m_InternalSession.RollbackTrans(vTransContext);
      throw XPException.GetInstance(e);
    }
    this.m_InternalSession.CommitTrans(vTransContext);
  }

  /**
   * Copies each row's class (column 2) and object ID (column 1) into the list, then sorts it into
   * deletion order.
   */
  private void OrderQueryResultByObjectDependency(IPTQueryResult spQR, XPArrayList arIDs) {
    int n = spQR.RowCount();
    if (n > 0) {
      for (int i = 0; i < n; i++) {
        OBJDATA data = new OBJDATA();
        data.lClassID = spQR.ItemAsInt(i, 2);
        data.lObjectID = spQR.ItemAsInt(i, 1);
        arIDs.Add(data);
      }

      ClassIDComparer comp = new ClassIDComparer();

      XPCollections.Sort(arIDs, comp);
    }
  }

  /**
   * Builds a fresh array on each call. FolderID is the object ID. UUID, FolderLevel, Path and
   * AccessLevel are read only; ParentFolderID may be inserted but never updated, since moves go
   * through SetParentFolderID. Path spans ten columns of up to 2560 characters in total.
   */
  public static AdminCatalogObjPropInfo[] GetAdminFolderSchema() {
     AdminCatalogObjPropInfo[] pProperties =
       {new AdminCatalogObjPropInfo("FOLDERID", "af.FOLDERID", 1, true, true,
       false, "FolderID", Global.INTEGER_CLASS, 4, 1), new AdminCatalogObjPropInfo(
       "OWNERID", "af.OWNERID", 4, false, true, true, "OwnerID",
       Global.INTEGER_CLASS, 4, 1), new AdminCatalogObjPropInfo("NAME",
       "af.NAME", 16, false, true, true, "Name", String.class, 255, 1),
       new AdminCatalogObjPropInfo("DESCRIPTION", "af.DESCRIPTION", 32,
       false, true, true, "Description", String.class, 255, 1),
       new AdminCatalogObjPropInfo("CREATED", "af.CREATED", 64, false, true,
       true, "Created", XPDateTime.class, 8, 1), new AdminCatalogObjPropInfo(
       "LASTMODIFIED", "af.LASTMODIFIED", 128, false, true, true,
       "LastModified", XPDateTime.class, 8, 1), new AdminCatalogObjPropInfo(
       "LASTMODIFIEDBY", "af.LASTMODIFIEDBY", 32768, false, true, true,
       "LastModifiedBy", Global.INTEGER_CLASS, 4, 1),
       new AdminCatalogObjPropInfo("ISLOCALIZED", "af.ISLOCALIZED", 8, false,
       true, true, "IsLocalized", Global.INTEGER_CLASS, 4, 1),
       new AdminCatalogObjPropInfo("LANG", "af.LANG", 512, false, true, true,
       "Lang", String.class, 10, 1), new AdminCatalogObjPropInfo("UUID",
       "m.UUID", 1024, false, false, false, "UUID", String.class,
       38, 1), new AdminCatalogObjPropInfo("PARENTFOLDERID",
       "af.PARENTFOLDERID", 1048576, false, true, false, "ParentFolderID",
       Global.INTEGER_CLASS, 4, 1), new AdminCatalogObjPropInfo(
       "DEFAULTORDERBY", "af.DEFAULTORDERBY", 16777216, false, true, true,
       "DefaultOrderBy", Global.INTEGER_CLASS, 4, 1),
       new AdminCatalogObjPropInfo("DEFAULTORDERBYASC", "af.DEFAULTORDERBYASC",
       134217728, false, true, true, "DefaultOrderByAsc",
       Global.INTEGER_CLASS, 4, 1), new AdminCatalogObjPropInfo("JOBTYPE",
       "af.JOBTYPE", 268435456, false, true, true, "JobType",
       Global.INTEGER_CLASS, 4, 1), new AdminCatalogObjPropInfo("FOLDERTYPE",
       "af.FOLDERTYPE", 536870912, false, true, true, "FolderType",
       Global.INTEGER_CLASS, 4, 1), new AdminCatalogObjPropInfo(
       "FOLDERLEVEL", "afip.FOLDERLEVEL", 131072, false, false, false,
       "FolderLevel", Global.INTEGER_CLASS, 4, 1),
       new AdminCatalogObjPropInfo("NAMEATLEVEL", "afip.NAMEATLEVEL", 65536,
       false, false, false, "Path", String.class, 2560, 10),
       new AdminCatalogObjPropInfo("ACCESSLEVEL", "afs.ACCESSLEVEL", 8192,
       false, false, false, "AccessLevel", Global.INTEGER_CLASS,
       4, 1)};

    return pProperties;
  }

  /**
   * Orders objects by their class's position in arClassIDs, so listed classes earlier in the array
   * are deleted first.
   */
  private static class ClassIDComparer implements IXPComparer {
    /**
     * The position in this array is the deletion rank. Example: class 44 ranks 0, class 519 ranks
     * 30, and any unlisted class ranks 31, after all of them.
     */
    private static int[] arClassIDs =
      {44, 46, 256, 58, 42, 38, 35, 8, 520, 512, 55, 54, 56, 43, 61, 33, 37, 32, 36, 516, 517, 515, 2, 1, 7, 3, 47, 48, 53, 514, 519};

    private static int CLASSDELETECOUNT = arClassIDs.length;

    /**
     * A linear scan per comparison. An unlisted class stops at CLASSDELETECOUNT, which places it
     * last.
     */
    public int compare(Object obj1, Object obj2) {
      PTAdminCatalog.OBJDATA p1 = (PTAdminCatalog.OBJDATA) obj1;
      PTAdminCatalog.OBJDATA p2 = (PTAdminCatalog.OBJDATA) obj2;

      int np1Pos = 0;

      int np2Pos = 0;

      while ((np1Pos < CLASSDELETECOUNT) && (arClassIDs[np1Pos] != p1.lClassID)) {
        np1Pos++;
      }

      while ((np2Pos < CLASSDELETECOUNT) && (arClassIDs[np2Pos] != p2.lClassID)) {
        np2Pos++;
      }
      return np1Pos - np2Pos;
    }

    /**
     * Library-facing comparer method that delegates to compare.
     */
    public int Compare(Object obj1, Object obj2) {
      return compare(obj1, obj2);
    }
  }

  /**
   * One schema column of the admin-folder row, with its property ID, insert and update
   * permissions, property name, value type, size and column count.
   */
  public static class AdminCatalogObjPropInfo {
    /**
     * Unqualified column name, used to read result columns and in INSERT and UPDATE lists.
     */
    String pszDBColumn;
    /**
     * Alias-qualified column used in the SELECT list built by ReadAdminFolderRow.
     */
    String pszTableColumn;
    /**
     * Property ID; 8192 (access level) and 16 (name) get special handling when a row is read.
     */
    int nPropID;
    /**
     * True only for FolderID, which InsertFolderRow binds separately as parameter 0.
     */
    boolean bIsObjectID;
    boolean bAllowIns;
    boolean bAllowUpd;
    String pszPropName;
    /**
     * Value type; String values are handled specially (NULL on update, left out when empty on
     * insert, split across columns).
     */
    Class vtPropType;
    int nMaxSize;
    /**
     * Number of numbered columns holding the value; greater than 1 only for Path.
     */
    int nColumns;

    public AdminCatalogObjPropInfo(String column, String tableColumn, int id, boolean isObjectID, boolean allowIns, boolean allowUpd, String propName, Class propType, int maxSize, int columns) {
      this.pszDBColumn = column;
      this.pszTableColumn = tableColumn;
      this.nPropID = id;
      this.bIsObjectID = isObjectID;
      this.bAllowIns = allowIns;
      this.bAllowUpd = allowUpd;
      this.pszPropName = propName;
      this.vtPropType = propType;
      this.nMaxSize = maxSize;
      this.nColumns = columns;
    }
  }

  /**
   * Class and object ID pair sorted into deletion order by RecursiveDeleteFolder.
   */
  private static class OBJDATA {
    public int lClassID;
    public int lObjectID;
  }
}
