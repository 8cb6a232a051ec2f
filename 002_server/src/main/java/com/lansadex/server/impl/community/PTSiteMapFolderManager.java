/*
 * Manages site map folder objects for the base object manager and keeps each folder's GID
 * consistent with the tree when folders are stored, moved, deleted or cloned. The GID is a
 * slash-separated path of folder IDs. OnValidateStore hands the GID to OnStore through an instance
 * field. A cloning flag, set in OnClone and cleared in OnCloneAfterStore, makes OnStore leave a
 * clone's GID alone. MoveFolder rewrites a whole subtree's GIDs by prefix in one transaction, and
 * RecursiveDelete checks access on every subfolder before it deletes anything.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSiteMapFolder;
import com.lansadex.server.IPTSiteMapFolderInfo;
import com.lansadex.server.IPTSiteMapFolderManager;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;
import java.util.HashMap;

public class PTSiteMapFolderManager extends PTBaseObjectManager
  implements IPTSiteMapFolderManager
{
  /**
   * One schema instance is shared by every manager of this type and returned by GetSchemaInfo.
   */
  private static final OMSiteMapFolderSchema OMSCHEMA = new OMSiteMapFolderSchema();
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTSiteMapFolderManager.class);
  /**
   * Set by OnValidateStore and read by OnStore, so both calls must run on the same instance in
   * that order; after validation it is never null.
   */
  private String m_bstrGID;
  /**
   * True only between OnClone and OnCloneAfterStore, and while it is set OnStore skips the GID
   * rewrite.
   */
  private boolean m_bNewlyCreatedByCloning = false;

  public PTSiteMapFolderManager(InternalSession spIS)
  {
    super(spIS);
  }

  /**
   * Every managed instance is a fresh PTSiteMapFolder; the property bag argument is not used here.
   */
  protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spPropertyBag, PTServerContext spSC, InternalSession spIS)
  {
    return new PTSiteMapFolder(spSC, spIS);
  }

  protected void OnCreateObject(int nObjID, PTBaseObject spSC)
  {
  }

  /**
   * Runs in the caller's transaction: the folder's links are deleted by folder ID, and any failure
   * rolls back that whole transaction before the error is raised.
   */
  protected void OnDelete(int nSiteMapFolderID, IOKDBTransaction vTransContext)
  {
    try
    {
      int lQueryParameter = 0;

      String strDeleteFolderLinks = CommPkgSQL.GetQuery("SITEMAP_OM_DELETE_FOLDER_LINKS");

      IOKDBCommand spCommand = GetInternalSession().CreateCommand(strDeleteFolderLinks);
      spCommand.SetInt(lQueryParameter++, nSiteMapFolderID);
      spCommand.Execute(vTransContext);
    }
    catch (Throwable e)
    {
      GetInternalSession().RollbackTrans(vTransContext);
      ThrowException("PTSiteMapFolderManager::OnDelete: Unable to delete Site Map Folder Links.", -2147467259);
    }
    // Evicts the folder's entry from the shared info cache after the link delete step.
    SiteMapFolderInfoCache.CACHE_INSTANCE.RemoveObject(nSiteMapFolderID);
  }

  protected void OnValidateStore(int nObjectID, IXPPropertyBag spBag, boolean bNewObject)
  {
    spBag.ReadAsInt("PARENTFOLDERID");
    spBag.ReadAsString("NAME");

    // Kept for OnStore, which compares it with the GID rebuilt from the object ID; an absent GID
    // becomes empty so compareTo there cannot hit null.
    m_bstrGID = spBag.ReadAsString("GID");
    if (m_bstrGID == null)
    {
      m_bstrGID = "";
    }

    super.OnValidateStore(nObjectID, spBag, bNewObject);
  }

  protected void OnStore(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction vTransContext, boolean bNewObject)
  {
    // Clones skip the GID step entirely, because OnClone sets the flag before their store.
    if (!m_bNewlyCreatedByCloning)
    {
      try
      {
        String cstrOriginalGID = m_bstrGID;
        // The GID the folder should have is derived from the stored GID and the object ID; when
        // the two already match, nothing is written.
        String strGID = PTSiteMapFolder.AddObjectIDToGID(cstrOriginalGID, nObjectID);

        if (cstrOriginalGID.compareTo(strGID) != 0)
        {
          logger.Info("PTSiteMapFolderManager::OnStore: Updating the GID because it is a new site map folder, or it was moved.");
          int lQueryParameter = 0;

          String strUpdateSiteMapGID = CommPkgSQL.GetQuery("SITEMAP_OM_UPDATE_SITEMAP_GID");

          IOKDBCommand spCommand = GetInternalSession().CreateCommand(strUpdateSiteMapGID);
          spCommand.SetString(lQueryParameter++, strGID);
          spCommand.SetInt(lQueryParameter++, nObjectID);
          // The update is keyed by object ID, so exactly one row is expected and the assertion
          // checks it.
          int n = spCommand.Execute(vTransContext);

          OpenCode.Assert(n == 1);
        }
      }
      catch (Throwable e)
      {
        // Rolling back the shared transaction undoes the whole store, not just the GID update.
        GetInternalSession().RollbackTrans(vTransContext);
        ThrowException("PTSiteMapFolderManager::OnStore: Unable to update the GID for the new site map folder.  Did not create the new folder.", -2147467259);
      }
    }
    // Only existing folders are evicted from the cache; a newly stored folder's ID is skipped.
    if (false == bNewObject)
    {
      SiteMapFolderInfoCache.CACHE_INSTANCE.RemoveObject(nObjectID);
    }
  }

  /**
   * Permission and parent-delete failures come back as a status array, not an exception:
   * {-2147467259} for either, {0} when there were no subfolders, otherwise whatever DeleteObjects
   * returns for the subfolder IDs.
   */
  public Object[] RecursiveDelete(int lSiteMapFolderID)
  {
    try
    {
      IPTObjectManager spOM = GetInternalSession().GetSession().GetSiteMapFolders();

      if (null == spOM)
      {
        ThrowException("PTSiteMapFolderManager::RecursiveDelete: Unable to get the object manager.", -2147467259);
      }

      IPTSiteMapFolder spFolderToDelete = (IPTSiteMapFolder)spOM.Open(lSiteMapFolderID, false);

      IPTQueryResult spAllSubFolders = spFolderToDelete.QuerySubfoldersRecursive();
      int[] arrAllFoldersToDelete = new int[spAllSubFolders.RowCount()];

      for (int i = 0; i < spAllSubFolders.RowCount(); i++)
      {
        // Column 1 of each result row holds a subfolder ID; the array is filled in row order.
        arrAllFoldersToDelete[i] = spAllSubFolders.ItemAsInt(i, 1);

        try
        {
          // Access level 15 is checked on every subfolder before any delete, so one denied
          // subfolder ends the operation with nothing removed.
          VerifyObjectAccess(15, arrAllFoldersToDelete[i]);
        }
        catch (Exception e)
        {
          logger.Info(e, "The user does not have permission to delete the object.");
          Object[] ids = new Object[1];
          ids[0] = new Integer(-2147467259);
          return ids;
        }
      }

      try
      {
        // The parent is deleted first; if that fails, the subfolders are left untouched.
        spOM.Delete(lSiteMapFolderID);
      }
      catch (Exception e)
      {
        logger.Info(e, "Could not delete the parent folder in recursive delete operation.");
        Object[] ids = new Object[1];
        ids[0] = new Integer(-2147467259);
        return ids;
      }

      // A folder with no subfolders yields an empty array, so DeleteObjects is skipped and {0} is
      // returned.
      if (arrAllFoldersToDelete.length > 0)
      {
        return spOM.DeleteObjects(arrAllFoldersToDelete);
      }

      Object[] ids = new Object[1];
      ids[0] = new Integer(0);
      return ids;
    }
    catch (Exception __exc)
    {
      // Unexpected failures are wrapped with the method name and its argument, logged as a warning
      // and rethrown; the other public methods follow the same pattern.
      String __e = Global.DescribeFuncForError(__exc, 
        new Object[] { "PTSiteMapFolderManager.RecursiveDelete", "lSiteMapFolderID", new Integer(lSiteMapFolderID) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public IPTSiteMapFolderInfo CachedOpenSiteMapFolderInfo(int lSiteMapFolderID)
  {
    try
    {
      // Builds a new info object on each call from the ID and the session.
      PTSiteMapFolderInfo p = new PTSiteMapFolderInfo(lSiteMapFolderID, 
        GetInternalSession());
      return p;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, 
        new Object[] { "PTSiteMapFolderManager.CachedOpenSiteMapFolderInfo", "lSiteMapFolderID", new Integer(lSiteMapFolderID) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void MoveFolder(int lFolderToMove, int lDestinationFolder)
  {
    try
    {
      InternalSession spIS = GetInternalSession();
      IPTServerContext spServerContext = null;

      IPTObjectManager spOM = spIS.GetSession().GetSiteMapFolders();

      if (null == spOM)
      {
        ThrowException("PTSiteMapFolderManager::MoveFolder: Unable to get the object manager.", -2147467259);
      }

      // Access is checked only on the folder being moved, and before either folder is opened.
      VerifyObjectAccess(15, lFolderToMove);

      // Both folders are opened with the flag true and are unlocked on every exit path below, so
      // each failure branch releases whatever it opened.
      IPTSiteMapFolder spFolderToMove = (IPTSiteMapFolder)spOM.Open(lFolderToMove, true);
      IPTSiteMapFolder spDestinationFolder = null;
      try
      {
        spDestinationFolder = (IPTSiteMapFolder)spOM.Open(lDestinationFolder, true);
      }
      catch (Exception e)
      {
        // Only the source is open at this point, so only it is unlocked before rethrowing.
        spServerContext = spFolderToMove;
        spServerContext.UnlockObject();
        throw XPException.GetInstance(e);
      }

      String cstrDestinationFolderGID = spDestinationFolder.GetGID();
      String cstrFolderToMoveGID = spFolderToMove.GetGID();

      String strObjectIDForMoveFolder = "/" + lFolderToMove + "/";

      // A destination whose GID contains the moved folder's ID between slashes is that folder or
      // one of its descendants. For example, moving 8 under a folder with GID /3/8/12/ is
      // rejected, which stops a cycle forming.
      if (cstrDestinationFolderGID.indexOf(strObjectIDForMoveFolder) >= 0)
      {
        spServerContext = spFolderToMove;
        spServerContext.UnlockObject();
        spServerContext = spDestinationFolder;
        spServerContext.UnlockObject();
        ThrowException("PTSiteMapFolderManager::MoveFolder: move failed.  Attempted to move a folder into one of its children.", -2147467259);
      }

      // With destination GID /3/5/ and folder 8, the new prefix is /3/5/8/.
      String cstrNewGID = cstrDestinationFolderGID + lFolderToMove + "/";

      XPStringBuilder buf = new XPStringBuilder();
      // The old GID with an asterisk appended is prepared as a LIKE parameter. Both rewrite
      // queries take it as their third argument, after the old and new GID prefixes.
      Global.PrepareLIKEStringParam(cstrFolderToMoveGID + '*', true, buf);
      String cstrGIDMatcher = buf.ToString();
      IOKDBTransaction vTransContext = null;

      try
      {
        // The three statements share one transaction, so folder GIDs, the parent link and link
        // GIDs change together or not at all.
        vTransContext = spIS.BeginTrans();

        int lQueryParameter = 0;

        String bstrFolderToMoveGID = cstrFolderToMoveGID;
        String bstrNewGID = cstrNewGID;
        String bstrGIDMatcher = cstrGIDMatcher;

        String strMoveSiteMapFolder = CommPkgSQL.GetQuery("SITEMAP_OM_MOVE_SITEMAP_FOLDER");
        lQueryParameter = 0;

        IOKDBCommand spCommand = spIS.CreateCommand(strMoveSiteMapFolder);
        spCommand.SetString(lQueryParameter++, bstrFolderToMoveGID);
        spCommand.SetString(lQueryParameter++, bstrNewGID);
        spCommand.SetString(lQueryParameter++, bstrGIDMatcher);
        int n = spCommand.Execute(vTransContext);
        logger.Info("PTSiteMapFolderManager::MoveFolder: moved {0} site map folders.", n);

        spServerContext = spDestinationFolder;
        int nDestinationFolderID = spServerContext.GetObjectID();
        spServerContext = spFolderToMove;
        int nFolderToMoveID = spServerContext.GetObjectID();

        String strUpdateParentFolderID = CommPkgSQL.GetQuery("SITEMAP_OM_UPDATE_PARENT_FOLDER_ID");
        lQueryParameter = 0;

        spCommand = spIS.CreateCommand(strUpdateParentFolderID);
        // Only the moved folder's own ID is bound here; its descendants are covered by the GID
        // rewrites.
        spCommand.SetInt(lQueryParameter++, nDestinationFolderID);
        spCommand.SetInt(lQueryParameter++, nFolderToMoveID);
        n = spCommand.Execute(vTransContext);
        logger.Info("PTSiteMapFolderManager::MoveFolder: moved {0} site map folders.", n);

        String strMoveSiteMapLinks = CommPkgSQL.GetQuery("SITEMAP_OM_MOVE_SITEMAP_LINKS");
        lQueryParameter = 0;

        spCommand = spIS.CreateCommand(strMoveSiteMapLinks);
        spCommand.SetString(lQueryParameter++, bstrFolderToMoveGID);
        spCommand.SetString(lQueryParameter++, bstrNewGID);
        spCommand.SetString(lQueryParameter++, bstrGIDMatcher);
        n = spCommand.Execute(vTransContext);
        logger.Info("PTSiteMapFolderManager::MoveFolder: moved {0} site map links.", n);

        spIS.CommitTrans(vTransContext);
      }
      catch (Throwable e)
      {
        // Rolls back all three statements and unlocks both folders before rethrowing.
        spIS.RollbackTrans(vTransContext);
        spServerContext = spFolderToMove;
        spServerContext.UnlockObject();
        spServerContext = spDestinationFolder;
        spServerContext.UnlockObject();
        throw XPException.GetInstance(e);
      }

      // On success, both locks are released after the commit.
      spServerContext = spFolderToMove;
      spServerContext.UnlockObject();
      spServerContext = spDestinationFolder;
      spServerContext.UnlockObject();
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, 
        new Object[] { "PTSiteMapFolderManager.MoveFolder", "lFolderToMove", new Integer(lFolderToMove), "lDestinationFolder", new Integer(lDestinationFolder) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public OMSchema GetSchemaInfo()
  {
    return OMSCHEMA;
  }

  protected void OnClone(int nObjectID, int nNewObjID, PTBaseObject spObj)
  {
    super.OnClone(nObjectID, nNewObjID, spObj);
    // Makes the coming OnStore leave the clone's GID unchanged.
    m_bNewlyCreatedByCloning = true;
  }

  protected void OnCloneAfterStore(int nObjectID, int nNewObjID, PTBaseObject spObj)
  {
    IPTSiteMapFolder smf = (IPTSiteMapFolder)spObj;

    // Extra work applies only to a top-level clone (parent 0) whose admin folder has type 1. It
    // queries communities with that admin folder ID and points the community ID in column 1 of the
    // first row at the new folder.
    if ((0 == smf.GetParentFolderID()) && 
      (1 == PTAdminCatalog.GetAdminFolderType(
      GetInternalSession(), spObj.GetAdminFolderID())))
    {
      IPTObjectManager om = GetSession().GetCommunities();
      IPTQueryResult result = om.Query(1, 
        spObj.GetAdminFolderID(), 1, 
        0, 1, (Object[][])null);

      IOKDBCommand command = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("SITEMAP_SET_SITEMAP_ON_COMMUNITY"));
      command.SetInt(0, nNewObjID);
      command.SetInt(1, result.ItemAsInt(0, 1));
      // No transaction is passed here, unlike the statements run while storing.
      command.Execute();
    }

    // Cleared before the base hook runs, so later stores on this manager rewrite GIDs again.
    m_bNewlyCreatedByCloning = false;
    super.OnCloneAfterStore(nObjectID, nNewObjID, spObj);
  }

  /**
   * The table maps each original folder ID to its clone's ID. For each clone, the GID segments and
   * the parent ID are remapped and written back in one update keyed by the clone's ID.
   */
  public static void ReplaceOriginalSMFolderIDsInGIDs(XPHashtable _htSiteMapFolders, InternalSession spIS)
  {
    IPTObjectManager smfMan = spIS.GetSession().GetSiteMapFolders();
    IXPEnumerator xpeNewFolders = _htSiteMapFolders.GetElements();
    while (xpeNewFolders.MoveNext())
    {
      int nNewFolderID = 
        XPConvert.ToInteger(
        (Integer)xpeNewFolders.GetCurrent());
      IPTSiteMapFolder ptNewFolder = 
        (IPTSiteMapFolder)smfMan.Open(nNewFolderID, false);
      String strGID = ptNewFolder.GetGID();
      IXPEnumerator xpeOriginalFolders = _htSiteMapFolders.GetKeys();
      // The same string-to-string ID map is rebuilt for every clone from the full table.
      HashMap mapIDs = new HashMap();
      while (xpeOriginalFolders.MoveNext())
      {
        Integer iOriginalFolderID = 
          (Integer)xpeOriginalFolders.GetCurrent();
        // Each whole original ID segment in the GID is swapped for its clone's ID. With {3→17, 8→20},
        // /3/8/ becomes /17/20/.
        mapIDs.put(XPConvert.ToString(iOriginalFolderID), 
          XPConvert.ToString((Integer)_htSiteMapFolders.GetElement(iOriginalFolderID)));
      }
      // Limit -1 keeps empty leading and trailing segments, so /3/8/ splits into "", 3, 8, "" and
      // rejoins with both outer slashes intact.
      String[] astrIDs = strGID.split("/", -1);
      StringBuffer sbGID = new StringBuffer();
      for (int i = 0; i < astrIDs.length; i++)
      {
        if (i > 0)
        {
          sbGID.append('/');
        }
        String strNewID = (String)mapIDs.get(astrIDs[i]);
        // Segments with no mapping, including the empty ones, are copied unchanged.
        sbGID.append(strNewID != null ? strNewID : astrIDs[i]);
      }
      strGID = sbGID.toString();

      int nOldParentFolderID = ptNewFolder.GetParentFolderID();
      int nNewParentFolderID = 0;
      // A top-level clone keeps parent 0; otherwise the original parent's clone ID is looked up in
      // the same table.
      if (0 != nOldParentFolderID)
      {
        nNewParentFolderID = XPConvert.ToInteger(
          (Integer)_htSiteMapFolders.GetElement(new Integer(nOldParentFolderID)));

      }

      IOKDBCommand command = 
        spIS.CreateCommand(
        CommPkgSQL.GetQuery("SITEMAP_OM_UPDATE_SITEMAP_GID_PARENTFOLDERID"));
      command.SetString(0, strGID);
      command.SetInt(1, nNewParentFolderID);
      command.SetInt(2, nNewFolderID);
      command.Execute();
    }
  }

  /**
   * Declares the class ID 515 with its table, view and security table names. It also declares the
   * properties the base manager persists, each pairing a distinct power-of-two flag with its
   * column name; UUID is declared with length 38.
   */
  private static class OMSiteMapFolderSchema extends OMSchema
  {
    public OMSiteMapFolderSchema()
    {
      OMCLASS_BEGIN(515, "PTSITEMAPFOLDERS", "PTVSITEMAPFOLDERS", "PTOBJECTSECURITY");
      OM_SCHEMAPROP_LONG(4, "OWNERID");
      OM_SCHEMAPROP_STRING(16, "NAME");
      OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
      OM_SCHEMAPROP_DATE(64, "CREATED");
      OM_SCHEMAPROP_DATE(128, "LASTMODIFIED");
      OM_SCHEMAPROP_LONG(32768, "LASTMODIFIEDBY");
      OM_SCHEMAPROP_LONG(2048, "FOLDERID");
      OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
      OM_SCHEMAPROP_STRING(512, "LANG");
      OM_SCHEMAPROP_STRING(1024, "UUID", 38);
      OM_SCHEMAPROP_LONG(65536, "PARENTFOLDERID");
      OM_SCHEMAPROP_LONG(131072, "DEFAULTORDERBY");
      OM_SCHEMAPROP_STRING(262144, "GID");
      OMCLASS_END();
    }
  }
}
