/*
 * Represents one persisted site map folder, which records its place in the tree as a GID: a
 * slash-delimited list of object IDs from the top folder down to itself. SetParent copies the
 * parent's GID without its trailing slash, and CheckHasBeenStored appends the folder's own ID once
 * it has one. Most public methods call CheckHasBeenStored under the object's synchronize lock, so
 * the GID is completed lazily on first use. Subfolder queries match on GID prefixes, and the path
 * is built by resolving each ID in the GID to a name. Export and Import turn the GID and parent,
 * subfolder and link references into migration elements, using folder UUIDs in place of object
 * IDs.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTSiteMapFolder;
import com.lansadex.server.IPTSiteMapFolderInfo;
import com.lansadex.server.IPTSiteMapFolderManager;
import com.lansadex.server.IPTSiteMapLink;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.migration.PTMigrationManager;

/**
   * Site Map Folder objects store GIDs which identify what folder they are in.
   * They also store parent folder IDs which are useful for displaying the
   * directory tree.  SiteMapFolders also contain information about what
   * SiteMapLink items are inside of them.
   *
   */
public class PTSiteMapFolder extends PTBaseObject implements IPTSiteMapFolder {
    /**
     * Static, so every folder instance and the static AddObjectIDToGID log through the same
     * community-component logger.
     */
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTSiteMapFolder.class);

    /**
   *  We store the GID column at index 6
   */
    public static final int GIDColumnNumber = 6;
    /**
   * We store the parent ID property.
   */
    private int m_lParentFolderID;
    /**
   * We store the path to the current folder.
   * 
   */
    private String m_strPath;
    /**
   *  We store the GID in a string.  It is a slash delimited string with the
   * list of objectIDs of this folder's parents.
   */
    private String m_strGID;

    /**
   * 
   *  Create an empty SiteMap Folder object.
   */
    public PTSiteMapFolder(IInternalManagedObjectServerContext serverContext, InternalSession session) {
       // Parent ID 0 is what lets a later SetParent pass CheckAlreadyInitialized. If no parent is
       // ever set, the empty GID becomes "/id/" the first time CheckHasBeenStored runs.
       super(serverContext, session);
       super.SetName("New Site Map Folder");
       super.SetDescription("");
       m_lParentFolderID = 0;
       m_strGID = "";
    }

    /**
     * Writes or reads the base fields first, then the class ID, parent folder ID, a default
     * ordering value of 0 and the GID. The keys must match between the storing and loading
     * branches for a round trip to restore the same state.
     */
    @Override
    public void Serialize(IXPPropertyBag spBag, boolean bStoring) {
       super.Serialize(spBag, bStoring);

       if (bStoring) {
           int nClassID = GetClassID();
           PXINT_SAVE(spBag, "CLASSID", nClassID);

           int lDefaultOrderBy = 0;
           PXINT_SAVE(spBag, "PARENTFOLDERID", m_lParentFolderID);
           PXINT_SAVE(spBag, "DEFAULTORDERBY", lDefaultOrderBy);
           PXSTRING_SAVE(spBag, "GID", m_strGID);
       } else {
           int nClassID = GetClassID();
           // The current class ID is passed as the default, so a bag without a CLASSID entry still
           // passes the assertion. A bag carrying a different class ID fails it.
           nClassID = PXINT_LOAD(spBag, "CLASSID", nClassID);
           OpenCode.Assert(nClassID == GetClassID());

           int lDefaultOrderBy = 0;

           m_lParentFolderID = PXINT_LOAD(spBag, "PARENTFOLDERID", m_lParentFolderID);
           lDefaultOrderBy = PXINT_LOAD(spBag, "DEFAULTORDERBY", lDefaultOrderBy);
           m_strGID = PXSTRING_LOAD(spBag, "GID", m_strGID);
       }
    }

    /**
     * 515 is the same literal that Export, Import, QueryPath and the localization calls use when
     * they refer to folders of this class.
     */
    @Override
    public int GetClassID() {
       return 515;
    }

    /**
   *  Creates a SiteMapLink object inside of this SiteMapFolder.
   */
    public IPTSiteMapLink CreateLink() {
       // Requires a stored folder and edit access on the server context's object ID. It generates
       // a fresh ID and initializes a link that carries this folder's ID and its complete GID.
       // Init receives true here, while OpenLink passes false for rows it reads back. Import sets
       // the returned link's fields and then calls Store on it.
       try { 
           synchronized(GetSynchronizeLock()) {
               // Runs before the GID is read, so m_strGID already ends with this folder's own ID
               // when Init copies it into the link.
               CheckHasBeenStored();

			   InternalSession ptIS = GetInternalSession();			   

			   int nObjectID = GetServerContext().GetObjectID();

			   CheckForEditAccess(ptIS, nObjectID);

			   int nLinkID = ptIS.GenerateObjectID(516);			

			   PTSiteMapLink ptLink = new PTSiteMapLink();
			   ptLink.Init(nObjectID,nLinkID, m_strGID, ptIS, true);

			   return (IPTSiteMapLink)ptLink;		   
		   }

		   } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.CreateLink"});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    /**
   *  Creates a new subfolder inside of this folder.
   */
    public IPTSiteMapFolder CreateSubfolder(String bstrName, String bstrDesc) {
       // The subfolder is created through the session's site map folder manager in the same admin
       // folder as this one. It is named, placed under this folder and given this folder's ACL
       // before its first Store.
       try { 
           synchronized(GetSynchronizeLock()) {
               CheckHasBeenStored();

               int lObjectID = GetObjectID();
			   CheckForEditAccess(GetInternalSession(), lObjectID);

			   IPTSession spSession = GetInternalSession().GetSession();
			   IPTObjectManager spOM = spSession.GetSiteMapFolders();

        IPTSiteMapFolder spThis = this;
			   IPTSiteMapFolder spNewFolder = (IPTSiteMapFolder) spOM.Create(spThis.GetAdminFolderID());

			   spNewFolder.SetName(bstrName);
			   spNewFolder.SetDescription(bstrDesc);
			   // Must precede Store. SetParent rejects a folder whose parent ID is already set,
			   // and it seeds the child's GID from this folder's GID, which the child's own
			   // CheckHasBeenStored later completes.
			   spNewFolder.SetParent(spThis);
			   // Done before Store, so the first saved version of the child already carries this
			   // folder's entries plus the current user's entry.
			   SetACLToParentFolder(spNewFolder);
			   spNewFolder.Store();
			   spNewFolder.UnlockObject();

			   // This folder's cached info is evicted because its list of children has just
			   // changed.
			   SiteMapFolderInfoCache.CACHE_INSTANCE.RemoveObject(lObjectID);	

			   return spNewFolder;
		   }

		   } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.CreateSubfolder", "bstrName", bstrName, "bstrDesc", bstrDesc});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    // Copies this folder's ACL to the new folder and makes sure the current user has admin access to it.
    private void SetACLToParentFolder(IPTSiteMapFolder spNewFolder) {
       IPTAccessList spACL = spNewFolder.GetACL();
       // Clearing first means the new folder ends up with exactly this folder's entries, rather
       // than those entries merged into whatever it started with.
       spACL.ClearCompletely();
       IPTAccessList spMyACL = GetACL();
       spACL.Merge(spMyACL);

       int lUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
       String bstrUserName = GetInternalSession().GetSessionInfo().GetCurrentUserName();

       PTAccessList pAdminACL = new PTAccessList();
       IPTAccessList spAdminACL = (IPTAccessList)pAdminACL;
       // A one-entry list for the current user, with class 1, level 15 and the final flag true. It
       // is merged in when the user's existing entry is kept alongside it or replaced by it.
       spAdminACL.Add(1, lUserID, 15, bstrUserName, -1, true);

       boolean bFound = false;

       // Only the first entry with class 1 and the current user's ID is handled, and the loop
       // breaks right after it, so the in-loop Remove cannot skip items. A level 15 entry that is
       // not read-only is swapped for the one-entry list; a read-only level 15 entry is left as it
       // is. An entry at any other level that is not read-only is replaced by a level 15 entry
       // with the flag false; a read-only one stays and the one-entry list is merged beside it.
       for (int index = 0; index < spACL.GetCount(); index++) {
           IPTAccessListEntry ptACLEntry = spACL.GetItem(index);
           if (1 == ptACLEntry.GetClassID() && lUserID == ptACLEntry.GetObjectID()) {
               if (15 == ptACLEntry.GetAccessLevel()) {
                   if (false == ptACLEntry.GetReadOnly()) {
                       spACL.Remove(index);
                       spACL.Merge(spAdminACL);
                   }
               } else {
                   if (false == ptACLEntry.GetReadOnly()) {
                       spACL.Remove(index);
                       spACL.Add(1, lUserID, 15, bstrUserName, -1, false);
                   } else {
                       spACL.Merge(spAdminACL);
                   }
               }
               bFound = true;
               break;
           }
       }

       // With no entry for the current user, a level 15 entry with the flag false is added.
       if (false == bFound) {
           spACL.Add(1, lUserID, 15, bstrUserName, -1, false);
       }
    }

    /**
   *  Deletes a SiteMapLink object inside of this SiteMapFolder.
   */
    public void DeleteLink(int lLinkObjectID) {
       // Requires a stored folder and edit access. It deletes the link row by link ID and this
       // folder's ID inside a transaction of its own.
       try { 
           synchronized(GetSynchronizeLock()) {
               CheckHasBeenStored();

               InternalSession ptIS = GetInternalSession();

               int nObjectID = GetServerContext().GetObjectID();

               CheckForEditAccess(ptIS, nObjectID);

               IOKDBTransaction objTransContext = null;

               try {
                   objTransContext = ptIS.BeginTrans();
                   int nQueryParameter = 0;  // Init the query parameter

                   String strSQL = CommPkgSQL.GetQuery("SITEMAP_DELETE_LINK");
                   IOKDBCommand command = ptIS.CreateCommand(strSQL);
                   // nQueryParameter counts up from 0, so the link ID binds to the first
                   // placeholder and the folder ID to the second.
                   command.SetInt(nQueryParameter++, lLinkObjectID);
                   command.SetInt(nQueryParameter++, nObjectID);
                   command.Execute(objTransContext);

                   ptIS.CommitTrans(objTransContext);
               } catch (Throwable e) {
                   ptIS.RollbackTrans(objTransContext);
                   ThrowException("PTSiteMapFolder.DeleteLink: Unable to Delete Link.", -2147467259);
               }

               // Reached only after a successful commit. When the delete fails, the exception
               // skips this step and the cache entry is left in place.
               SiteMapFolderInfoCache.CACHE_INSTANCE.RemoveObject(nObjectID);
           }
       } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.DeleteLink", "lLinkObjectID", new Integer(lLinkObjectID)});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    /**
   *  Counts the number of slashes in the GID less one, which is the folder's
   * depth from the root folder.
   */
    public int GetFolderDepth() {
       // The depth is the slash count minus one. For example, "/1/5/9/" has four slashes and gives
       // 3, and "/9/" gives 1. CheckHasBeenStored is not called here, so the count reflects
       // whatever GID is held at that moment.
       try { 
           synchronized(GetSynchronizeLock()) {
               int i = CountSlashes(m_strGID) - 1;
               return i;
           }
       } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.GetFolderDepth"});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    /**
   *  Returns our GID property.
   */
    public String GetGID() {
       // CheckHasBeenStored completes the GID first, so a stored folder returns a GID that ends in
       // its own ID and a slash, such as "/1/5/9/". SetParent on a child relies on that trailing
       // slash. An unstored folder throws.
       try { 
           synchronized(GetSynchronizeLock()) {
               CheckHasBeenStored();
               return m_strGID;
           }
       } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.GetGID"});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    /**
   *  Returns the parent folder ID (this helps with the ability to
   * quickly build a directory tree)
   */
    public int GetParentFolderID() {
       // Returns 0 for a folder whose parent was never set, the value the constructor assigns.
       try { 
           synchronized(GetSynchronizeLock()) {
               return m_lParentFolderID;
           }
       } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.GetParentFolderID"});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    /**
   *  Builds and returns a string containing the path to the current folder
   * using the named values of the parent folders.
   */
    public String GetPath() {
       // The path is queried once and kept in m_strPath. SetName rewrites the kept value on a
       // rename, so later calls do not query again.
       try { 
           synchronized(GetSynchronizeLock()) {
               CheckHasBeenStored();
               if ((null == m_strPath) || (m_strPath.length() == 0))
                   m_strPath = QueryPath(GetInternalSession(), m_strGID);

               OpenCode.Assert(false == m_strPath.equals(""));

               return m_strPath;
           }
       } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.GetPath"});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    /**
   *  Opens an existing SiteMapLink object inside of this SiteMapFolder.
   */
    public IPTSiteMapLink OpenLink(int nObjectID) {
       // Needs only read access on this folder. The lookup is bound to both the link ID and this
       // folder's ID, only row 0 of the result is used, and a missing row yields null rather than
       // an exception.
       try { 
           synchronized(GetSynchronizeLock()) {
               CheckHasBeenStored();

               InternalSession ptIS = GetInternalSession();

               int nParentFolderID = GetServerContext().GetObjectID();

               CheckForReadAccess(ptIS, nParentFolderID);

               String strSQL = CommPkgSQL.GetQuery("SITEMAP_OPEN_LINK");
               IOKDBCursor cursor = ptIS.CreateCursor(strSQL);
               cursor.SetInt(0, nObjectID);
               cursor.SetInt(1, nParentFolderID);

               IOKDBResultSet results = cursor.Open(-1);
               IOKDBRow ptRow = results.GetRow(0);
               if (null == ptRow)
                   return null;

               String strGID = ptRow.GetString("GID");
               String strName = ptRow.GetString("Name");
               String strDesc = ptRow.GetString("Description");
               String strLinkURL = ptRow.GetString("LinkURL");

               int nLinkClassID = ptRow.GetInt("LinkClassID");
               int nLinkObjectID = ptRow.GetInt("LinkObjectID");
               int nLinkPageID = ptRow.GetInt("LinkPageID");

               PTSiteMapLink ptLink = new PTSiteMapLink();
               // Init receives the GID stored on the link's own row, not this folder's GID, and
               // false where CreateLink passes true.
               ptLink.Init(nParentFolderID, nObjectID, strGID, ptIS, false);
               ptLink.SetName(strName);
               ptLink.SetDescription(strDesc);

               ptLink.SetLinkURL(strLinkURL);
               ptLink.SetLinkClassID(nLinkClassID);
               ptLink.SetLinkObjectID(nLinkObjectID);
               ptLink.SetLinkPageID(nLinkPageID);

               return ptLink;
           }
       } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.OpenLink", "nObjectID", new Integer(nObjectID)});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    /**
   *  Returns a SiteMapLink query result object which lists the SiteMapLink
   * children of this folder.
   */
    public IPTQueryResult QueryLinks() {
       // Removing this folder's cache entry just before CachedOpenSiteMapFolderInfo makes the
       // manager open the folder info again rather than reuse an older entry. The result is null
       // when the info cannot be opened or carries no link result.
       try { 
           synchronized(GetSynchronizeLock()) {
               CheckHasBeenStored();

               int nSiteMapFolderID = GetServerContext().GetObjectID();

			   IPTSession ptSession = GetInternalSession().GetSession();
			   SiteMapFolderInfoCache.CACHE_INSTANCE.RemoveObject(nSiteMapFolderID);

			   IPTSiteMapFolderManager ptOM = (IPTSiteMapFolderManager)ptSession.GetSiteMapFolders();

			   IPTSiteMapFolderInfo ptSiteMapFolderInfo = ptOM.CachedOpenSiteMapFolderInfo(nSiteMapFolderID);
			   IPTQueryResult ptqrLinks = null;

			   if(ptSiteMapFolderInfo != null)
			    ptqrLinks = ptSiteMapFolderInfo.QueryLinks();

	           if(ptqrLinks == null)
	    	    return null;

			   return ptqrLinks;
		   }
		   } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.QueryLinks"});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    /**
   *  Returns a query result object which lists all the subfolders.
   */
    public IPTQueryResult QuerySubfolders(boolean bGetSubSub) {
       // Runs against this folder's completed GID with no transaction. bGetSubSub widens the
       // result from direct children to children and grandchildren; InternalQuerySubfolders shows
       // how.
       try { 
           synchronized(GetSynchronizeLock()) {

               IPTQueryResult spqrSubfolders;

               CheckHasBeenStored();

               spqrSubfolders = InternalQuerySubfolders(GetInternalSession(), m_strGID, bGetSubSub, null
        );

               return spqrSubfolders;
           }
       } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.QuerySubfolders", "bGetSubSub", new Boolean(bGetSubSub)});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    /**
   *  Returns a query result object which lists all the subfolders(recursively) of this folder.
   */
    public IPTQueryResult QuerySubfoldersRecursive() {
       // Returns every descendant at any depth, as a result with a single column of object IDs.
       try { 
           synchronized(GetSynchronizeLock()) {

               IPTQueryResult ptqrSubfoldersRecursive;

               CheckHasBeenStored();

               ptqrSubfoldersRecursive = InternalQuerySubfoldersRecursive(GetInternalSession(), m_strGID, null
        );

               return ptqrSubfoldersRecursive;
           }
       } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.QuerySubfoldersRecursive"});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    /**
   *  Sets this folder's parent folder.
   */
    public void SetParent(IPTSiteMapFolder pParentFolder) {
       try { 
           synchronized(GetSynchronizeLock()) {
               // Throws once a parent ID above 0 has been set, so a folder can be placed only
               // once. Import resets the ID to 0 before calling this.
               CheckAlreadyInitialized();

               IPTSiteMapFolder spParentFolder = pParentFolder;

               if (null == spParentFolder)
                   ThrowException("Invalid parent folder.", -2147467259);

               if (spParentFolder == null)
                   ThrowException("Invalid parent folder. Unable to get the server context", -2147467259);

               // The parent's GetGID runs the parent's CheckHasBeenStored, so the parent must
               // already be stored and its GID ends with a slash.
               m_lParentFolderID = spParentFolder.GetObjectID();

               // Example: a parent GID of "/1/5/" becomes "/1/5" below. Once this folder is stored
               // as 9, CheckHasBeenStored turns it into "/1/5/9/".
               m_strGID = spParentFolder.GetGID();

               // Drop the trailing slash; our own ID is appended once we are stored.
               m_strGID = m_strGID.substring(0, m_strGID.length() - 1);
           }
       } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.SetParent", "pParentFolder", pParentFolder});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    /**
     * Trims the name, passes it to VerifyValidName with 63 and the characters newline, tab and
     * backslash, then swaps '[' for '(', ']' for ')' and '^' for an apostrophe. The comparison
     * comes after the swaps, so setting "A[1]" on a folder already named "A(1)" counts as no
     * change. In that case the folder is not marked dirty and is not logged. A null argument
     * throws from trim.
     */
    @Override
    public void SetName(String bstrName) {
       synchronized(GetSynchronizeLock()) {
           String strProposedName = bstrName.trim();
           Global.VerifyValidName(strProposedName, 63, "\n\t\\");
           strProposedName = Global.Replace(strProposedName, '[', '(');
           strProposedName = Global.Replace(strProposedName, ']', ')');
           strProposedName = Global.Replace(strProposedName, '^', '\'');

           if (0 == this.GetName().compareTo(strProposedName))
           return; //no change

           logger.Info("old name = {0}, new name = {1}, name is changed",GetName(), strProposedName);
           super.SetName(strProposedName);
           SetDirty(true);

           // When a path is already kept, its last element is replaced by the new name instead of
           // querying the path again. A path with a single element becomes just the new name.
           if(m_strPath != null && !m_strPath.equals("")) {
               XPArrayList arPathNames = new XPArrayList();
               PTAdminCatalog.ParseFolderPath(m_strPath, arPathNames);

               XPStringBuilder sbNewPath = new XPStringBuilder();
               for(int i = 0;i < (arPathNames.GetSize() -1); ++i) {
                   sbNewPath.Append((Object) arPathNames.GetElement(i));
               }

               if (arPathNames.GetSize() > 1)
                   sbNewPath.Append("\\");
               sbNewPath.Append(strProposedName);

               m_strPath = sbNewPath.ToString();
           }
       }
    }

    /**
     * Writes the basic object data, then a PTSITEMAPFOLDER complex element holding the parent
     * reference, the GID in UUID form, the direct subfolder references and one nested element per
     * link. The element names and keys match the ones Import reads.
     */
    @Override
    public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag) {
       try { 
           synchronized(GetSynchronizeLock()) {
               IPTMigrationElement spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());

               boolean bStoring = true;

               ExportBasic(spME, pMigrationConfigBag);

               spME.BeginComplexElement("PTSITEMAPFOLDER", bStoring);

               // The parent is referenced with dependency type 1 and this class's ID. A folder
               // whose parent was never set exports a reference to object 0.
               MigrationReference mrParentFolder = new MigrationReference(1, 515, m_lParentFolderID);
               MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "PARENTFOLDERID", mrParentFolder);

               // Migrate the GID as a list of folder UUIDs instead of object IDs.
               String strActualGID = m_strGID;
               // Each ID in the GID is replaced by that folder's migration UUID, keeping the
               // leading slash and a slash after every token. For example, "/1/5/9/" becomes
               // "/u1/u5/u9/", where u1, u5 and u9 are the UUIDs. A folder with no UUID aborts the
               // whole export.
               XPStringBuilder strBuilderGIDToMigrate = new XPStringBuilder("/");
               XPStringTokenizer xpstrTok = new XPStringTokenizer(strActualGID, "/"); 
               while(xpstrTok.HasMoreTokens())
               { 
                   String strToken = (String)xpstrTok.GetNextToken();
                   int nObjectID = XPConvert.ToInteger(strToken); 
                   String strUUID = PTMigrationManager.RetrieveObjectUUID(GetInternalSession(),
                                                                       515,
                                                                       nObjectID); 
                   if(null == strUUID)
                       ThrowException("PTSiteMapFolder.Export(): found invalid entry while trying to migrate GID.",
                               -2147205120);
                   strBuilderGIDToMigrate.Append(strUUID); 
                   strBuilderGIDToMigrate.Append("/");
               }

               MigrationHelpers.PXSTRING_SAVE(spME, "GID", strBuilderGIDToMigrate.ToString());

               // Only direct children are exported. Column 1 of each row is taken as the
               // subfolder's object ID, and the references use dependency type 33 rather than the
               // 1 used for the parent.
               IPTQueryResult ptqrSubfolders = QuerySubfolders(false);

               MigrationReference [] sitesubfolders = new MigrationReference[ptqrSubfolders.RowCount()];
               for(int j = 0; j < ptqrSubfolders.RowCount(); j++) {
                   sitesubfolders[j] = new MigrationReference(33, 515, ptqrSubfolders.ItemAsInt(j, 1));
               }

               MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "SITEMAPSUBFOLDERS", sitesubfolders); 

               // Each link is stored as a nested complex element.
               IPTQueryResult ptqrLinks = QueryLinks();
               // The count is written before the elements so that Import knows how many
               // PTSITEMAPLINK_n elements to read. The elements are numbered from 0 in query
               // order.
               int numChildLinkObjects = ptqrLinks.RowCount();
               MigrationHelpers.PXINT_SAVE(spME, "NUMSITEMAPLINKS", numChildLinkObjects);
               for(int j = 0; j < numChildLinkObjects; ++j)
               {	
                   // Each link is reopened through OpenLink, which checks read access again and
                   // reads the link's full row.
                   IPTSiteMapLink spSiteMapLink = OpenLink(ptqrLinks.ItemAsInt(j, 1)); //link_id 					
                   Object[] args = new Object[1];
                   args[0] = new Integer(j);
                   String linkElement = XPFormat.Format("PTSITEMAPLINK_{0}", args);
                   spME.BeginComplexElement(linkElement, bStoring);
                   int lDependencyType = 1;
                   int lFolderClassID = 515;
                   int lPageClassID = 514;
                   String bstrLinkURL = "";
                   String strName = "";
                   String strDescription = "";
                   int objClassID = 0;
                   int objectID = 0;
                   int lfolderId = 0;
                   int pageID = 0;

                   strName = spSiteMapLink.GetName();
                   MigrationHelpers.PXSTRING_SAVE (spME, "NAME", strName);
                   strDescription = spSiteMapLink.GetDescription();
                   MigrationHelpers.PXSTRING_SAVE (spME, "DESCRIPTION", strDescription);
                   lfolderId = spSiteMapLink.GetParentFolderID();
                   // The references name the parent folder under class 515, the linked object
                   // under its own class ID and the page under class 514. Import reads these back
                   // by the same keys.
                   MigrationHelpers.PXOBJECTREFERENCE_SAVE (spME, "PARENTFOLDERID",  new MigrationReference(lDependencyType, lFolderClassID , lfolderId));
                   objClassID = spSiteMapLink.GetLinkClassID();
                   objectID = spSiteMapLink.GetLinkObjectID();
                   MigrationHelpers.PXOBJECTREFERENCE_SAVE (spME, "OBJECT_UUID", new MigrationReference(lDependencyType, objClassID , objectID));
                   pageID = spSiteMapLink.GetLinkPageID();
                   MigrationHelpers.PXOBJECTREFERENCE_SAVE (spME, "PAGEID", new MigrationReference(lDependencyType, lPageClassID , pageID));
                   bstrLinkURL = spSiteMapLink.GetLinkURL();
                   MigrationHelpers.PXSTRING_SAVE (spME, "LINKURL", bstrLinkURL);

                   spME.EndComplexElement(linkElement);

               }

               spME.EndComplexElement("PTSITEMAPFOLDER");

               return spME;
           }
       } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.Export", "pMigrationConfigBag", pMigrationConfigBag});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    @Override
    public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag) {
       try { 
           synchronized(GetSynchronizeLock()) {
               boolean bStoring = false;

               // Reads the basic object data, then the PTSITEMAPFOLDER element: the parent
               // reference first, and then the GID and links unless the lock state is 2.
               ImportBasic(spME, pMigrationConfigBag);

               spME.BeginComplexElement("PTSITEMAPFOLDER", bStoring);

               MigrationReference mrParentFolder = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME,
                                                                                            "PARENTFOLDERID");
               int lParentFolderID = mrParentFolder.GetObjectID();
               // A parent reference that loads as object ID 0 leaves the parent ID and GID as they
               // were.
               if(0 != lParentFolderID)
               {	
                   // Cleared before SetParent so its CheckAlreadyInitialized passes and the GID is
                   // taken from the newly resolved parent.
                   m_lParentFolderID = 0;
                   m_strGID = "";
                   PTSiteMapFolderManager ptSitemapFolders = (PTSiteMapFolderManager)GetInternalSession().GetSession().GetSiteMapFolders();

                   if(ptSitemapFolders != null){
                    IPTSiteMapFolder ptParentFolder = (IPTSiteMapFolder) ptSitemapFolders.Open(lParentFolderID, false);
                    SetParent(ptParentFolder); 		
                   }
                   else{
                       ThrowException("Invalid parent folder ID. Unable to open the specified sitemap folder from the sitemap folder manager.",-2147467259);
                   }
               }

               // With lock state 2, the GID rebuild and the link import are both skipped, and only
               // the parent set above is applied.
               if(2 != GetServerContext().GetLockState())
               {
                   // Rebuild the GID from the migrated folder UUIDs; on any failure the GID is left empty.
                   String strMigratedGID = MigrationHelpers.PXSTRING_LOAD(spME, "GID", ""); 
                   // Each UUID token is converted back to an object ID, taken from element 1 of
                   // the returned array. For example, "/uA/uB/" becomes "/1/5/" when those UUIDs
                   // map to 1 and 5. Tokens that convert hit continue. The break at the end of the
                   // loop is reached only after a failure, once the builder has been replaced by
                   // an empty one.
                   XPStringBuilder strbuilderActualGID = new XPStringBuilder("/");
                   XPStringTokenizer xpstrTok = new XPStringTokenizer(strMigratedGID, "/");
                   while(xpstrTok.HasMoreTokens())
	               { 
                       try {
                           String strToken = (String)xpstrTok.GetNextToken(); 
		                   int [] iaObject = (PTMigrationManager.UUIDToObjectIDHelper(GetInternalSession(), strToken));
					       if(null != iaObject)
                           {	int nObjectID = iaObject[1];
					           strbuilderActualGID.Append(nObjectID);					   					                   
					           strbuilderActualGID.Append("/");
					           continue;
					       }
					       else
                           {	logger.Warn("PTSiteMapFolder.Import(): Could not construct actual GID for migrated GID {0}" ,strMigratedGID);
					           strbuilderActualGID = new XPStringBuilder ("");
					       }
	                   
                       } catch ( Exception e) {
                           logger.Warn(e,"PTSiteMapFolder.Import(): Could not construct actual GID for migrated GID {0}" ,strMigratedGID);  
                           strbuilderActualGID = new XPStringBuilder ("");
                       }
                       break;
                   }

                   // Overwrites any GID that SetParent produced above. An empty result is turned
                   // into "/id/" by the next CheckHasBeenStored, for instance inside CreateLink.
                   m_strGID = strbuilderActualGID.toString();

                   IPTSiteMapFolder spSMFNested = this;
                   int numChildLinkObjects = 0;

                   // When the NUMSITEMAPLINKS element is absent, the count stays 0 and no links
                   // are imported.
                   if(true == spME.ChildElementExists("NUMSITEMAPLINKS"))
			           numChildLinkObjects = MigrationHelpers.PXINT_LOAD(spME,
											                         "NUMSITEMAPLINKS",
											                         numChildLinkObjects);
				   for(int j = 0; j < numChildLinkObjects; j++)
                   {  try {
	                       Object[] args = new Object[1];
	                       args[0] = new Integer(j);
	                       String linkElement = XPFormat.Format("PTSITEMAPLINK_{0}", args);
		               spME.BeginComplexElement(linkElement, bStoring);

	                       int lDependencyType = 1;
	                       int lClassID = 516;
				           int lFolderClassID = 515;
				           int lPageClassID = 514;
                           String strName = "";
                           String strDescription = "";
                           String strLinkURL = "";
                           int objClassID = 0;
                           int objectID = 0;

                           int lfolderId = 0;
                           int pageID = 0; 

                           // CreateLink runs with this folder's stored state and edit access
                           // checks. Each imported link is stored on its own at the end of its
                           // iteration.
                           IPTSiteMapLink spSiteMapLink = spSMFNested.CreateLink();
                           strName = MigrationHelpers.PXSTRING_LOAD (spME, "NAME", strName);
                           spSiteMapLink.SetName(strName);
				           strDescription = MigrationHelpers.PXSTRING_LOAD (spME, "DESCRIPTION", strDescription);
				           spSiteMapLink.SetDescription(strDescription);

                           MigrationReference mref = MigrationHelpers.PXOBJECTREFERENCE_LOAD (spME, "PARENTFOLDERID" );
				           lDependencyType = mref.GetDependencyType();
	                       lFolderClassID = mref.GetClassID();
	                       lfolderId = mref.GetObjectID();
	                   
	                       int otherFolder = GetServerContext().GetObjectID();

	                       // A parent folder reference that resolves to 0 falls back to this
	                       // folder's own ID.
	                       if (lfolderId == 0)
	                           lfolderId = otherFolder; 
	                   
	                       spSiteMapLink.SetParentFolderID(lfolderId);
					
					       mref = MigrationHelpers.PXOBJECTREFERENCE_LOAD (spME, "OBJECT_UUID" );
					       lDependencyType = mref.GetDependencyType();
		                   objClassID = mref.GetClassID();
		                   objectID = mref.GetObjectID();
		                   spSiteMapLink.SetLinkClassID(objClassID);
		                   spSiteMapLink.SetLinkObjectID(objectID);
		                   mref = MigrationHelpers.PXOBJECTREFERENCE_LOAD (spME, "PAGEID" );
		                   // The page class ID is read from the reference, but only the page ID is
		                   // set on the link.
		                   lPageClassID = mref.GetClassID();
				           pageID = mref.GetObjectID();
				           spSiteMapLink.SetLinkPageID(pageID);
				           strLinkURL = MigrationHelpers.PXSTRING_LOAD (spME, "LINKURL", strLinkURL);
				           spSiteMapLink.SetLinkURL(strLinkURL);

				           spSiteMapLink.Store(); 
		                   spME.EndComplexElement(linkElement);
                       }
                       catch (XPException e){
                           IPTSiteMapFolder spThis = this;
                           String szName =  spThis.GetName();
                           Object[] args = new Object[2];
                           args[0] = new Integer(j);
                           args[1] = szName;
                           logger.Error(e,(XPFormat.Format("CPTSiteMapFolder::Import(): Could not create nested SiteMapLink child {0} in folder {1}", args)));
                           j = numChildLinkObjects;		
                       }
                    }
               }

               spME.EndComplexElement("PTSITEMAPFOLDER");
           }

       } catch (Exception ex) {
           String message = Global.DescribeFuncForError(ex, new Object[]{"PTSiteMapFolder.Import", "spME", spME, "pMigrationConfigBag", pMigrationConfigBag});
           logger.Warn(ex,message);
           throw XPException.GetInstance(message,ex);
       }
    }

    // Fails if the folder has not been stored yet; otherwise makes sure the GID ends with our own object ID.
    private void CheckHasBeenStored() {
       // An object ID of 0 means the folder has never been stored.
       if (GetObjectID() == 0)
           ThrowException("The site map folder must be stored before taking this action.", -2147467259);

       // Appends the folder's own ID when the GID is empty or does not end in a slash. For
       // example, "/1/5" with object ID 9 becomes "/1/5/9/", while "/1/5/9/" is left as it is.
       int lPos = m_strGID.lastIndexOf('/');
       if ((lPos != (m_strGID.length() - 1)) || (m_strGID.length() == 0)) {
           m_strGID = AddObjectIDToGID(m_strGID, GetObjectID());
       }
    }

    /**
     * A parent ID above 0 marks a folder that has already been placed.
     */
    private void CheckAlreadyInitialized() {
       if (m_lParentFolderID > 0)
           ThrowException("Attempting to initialize a site map folder that has already been initialized.", -2147467259);
    }

    /**
     * Returns "/id/" for an empty parent GID, and otherwise the parent GID plus "/", the ID and
     * "/". For example, ("", 9) gives "/9/" and ("/1/5", 9) gives "/1/5/9/". If "/9/" already
     * occurs anywhere in the input, the input comes back unchanged, so repeated calls do not
     * append the ID twice.
     */
    public static String AddObjectIDToGID(String strParentGID, int lObjectID) {
       String strNewGID;

       String strMyObjectID = "/" + lObjectID + "/";
       if (strParentGID.indexOf(strMyObjectID) >= 0) {
           logger.Info("PTSiteMapFolder::AddObjectIDToGID: already added the object ID to the GID.  Will skip adding it.");
           return strParentGID;
       }

       if (strParentGID.equals(""))
           strNewGID = "/" + lObjectID + "/";
       else
           strNewGID = strParentGID + "/" + lObjectID + "/";

       return strNewGID;
    }

    /**
     * Builds a new manager for each check and compares the user's access level on the folder with
     * 7. It returns true at 7 or above and otherwise throws, so it never returns false.
     */
    private static boolean CheckForEditAccess(InternalSession spInternalSession, int lSiteMapFolderID) {
       PTSiteMapFolderManager pobjmgr = new PTSiteMapFolderManager(spInternalSession);

       int lAccess = pobjmgr.CheckUserAccessToSingleObject(spInternalSession, lSiteMapFolderID);
       if (lAccess >= 7)
           return true;

       throw PTBase.ThrowExceptionStatic("You do not have permission to edit this site map folder.", -2147205086);
    }

    /**
     * Like CheckForEditAccess, but any level of 1 or above passes.
     */
    private static boolean CheckForReadAccess(InternalSession spInternalSession, int lSiteMapFolderID) {
       PTSiteMapFolderManager pobjmgr = new  PTSiteMapFolderManager(spInternalSession);
       int lAccess = pobjmgr.CheckUserAccessToSingleObject(spInternalSession, lSiteMapFolderID);
       if (lAccess >= 1)
           return true;

       throw PTBase.ThrowExceptionStatic("You do not have permission to read this site map folder.", -2147205086);
    }

    // Queries the direct subfolders (and their children too when bGetSubSub is set); the GID column is replaced by the relative depth.
    public static IPTQueryResult InternalQuerySubfolders(InternalSession spIS, String cstrGID, boolean bGetSubSub, IOKDBTransaction vTransContext) {

       // The eight property IDs describe, in order, the columns of the returned query result.
       int[] arPropIDs = new int[8];
       int i = 0;

       arPropIDs[i++] = 8192;
       arPropIDs[i++] = 1;
       arPropIDs[i++] = 16;
       arPropIDs[i++] = 32;
       arPropIDs[i++] = 8;
       arPropIDs[i++] = 1048576;
       arPropIDs[i++] = 131072;
       arPropIDs[i++] = 262144;

       XPStringBuilder buf = new XPStringBuilder();
       Global.PrepareLIKEStringParam(cstrGID + "*/*", true, buf);
       String cstrGIDParamLike = buf.ToString();
       buf = new XPStringBuilder();

       if (bGetSubSub)
           Global.PrepareLIKEStringParam(cstrGID + "*/*/*/*", true, buf);
       else
           Global.PrepareLIKEStringParam(cstrGID + "*/*/*", true, buf);

       String cstrGIDParamNotLike = buf.ToString();

       IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("SITEMAP_QUERY_SUB_FOLDERS"));

       spCursor.SetString(0, cstrGIDParamLike);
       spCursor.SetString(1, cstrGIDParamNotLike);
       spCursor.SetInt(2, spIS.GetSession().GetSessionInfo().GetCurrentUserID());

       IOKDBResultSet results = spCursor.Open(vTransContext, -1);
       // The array is indexed by column and then by row, so portalResults[0].length is the row
       // count and portalResults[GIDColumnNumber][i] is row i's GID.
       Object[][] portalResults = Global.InvertToPortalResultSet(results);

       if (null != portalResults){
           int rowCount = portalResults[0].length;
           for(i=0; i < rowCount; ++i){
                   Object vValue = portalResults[GIDColumnNumber][i];
                   if(null == vValue){
                       throw PTBase.ThrowExceptionStatic("PTSiteMapFolder::InternalQuerySubfolders: Invalid GID value - either null or empty.",-2147467259);
                   }

                   // The GID column is overwritten with each row's depth relative to the base. For
                   // example, base "/1/5/" (3 slashes) and "/1/5/9/" (4 slashes) give 1, and
                   // "/1/5/9/12/" gives 2.
                   vValue = new Integer(PTSiteMapFolder.ComputeDepthFromGID(cstrGID, (String)vValue));
                   portalResults[GIDColumnNumber][i] = vValue;
           }
       }

       PTLocalizedStrings.LocalizeColumnInArray(portalResults,
									   515,
									   1, 4, 2, 3, spIS);

       IPTQueryResult spqrSubfolders = new PTQueryResult(arPropIDs, portalResults);
       return spqrSubfolders;
    }

    private static IPTQueryResult InternalQuerySubfoldersRecursive(InternalSession ptIS, String strGID, IOKDBTransaction objTransContext) {
       // SQL '%' matches any run of characters, so "/1/5/%/%" matches every GID under "/1/5/" at
       // any depth but not "/1/5/" itself.
       String strGIDParam = strGID + "%/%";

       String strSQL = CommPkgSQL.GetQuery("SITEMAP_QUERY_SUBFOLDERS_RECURSIVE");
       IOKDBCursor cursor = ptIS.CreateCursor(strSQL);
       cursor.SetString(0, strGIDParam);

       IOKDBResultSet results = cursor.Open(objTransContext, -1);
       Object[][] portalResults = Global.InvertToPortalResultSet(results);

       // Create an array of object id's
       int[] arrPropIDs = { 1 };
       IPTQueryResult ptqrSubfolders = new PTQueryResult(arrPropIDs, portalResults);
       return ptqrSubfolders;
    }

    /**
     * The result is the difference in slash counts, one per level, as worked in
     * InternalQuerySubfolders.
     */
    private static int ComputeDepthFromGID(String cstrBaseGID, String cstrSubGID) {
       int lBaseNumSlashes = CountSlashes(cstrBaseGID);
       int lSubNumSlashes = CountSlashes(cstrSubGID);

       int lDepth = lSubNumSlashes - lBaseNumSlashes;

       return lDepth;
    }

    // Builds the backslash separated path from the localized names of the parent folders and this folder.
    private String QueryPath(InternalSession ptIS, String strGID) {
       // Two slashes or fewer means a GID like "/9/" with no parent, so the path is just the
       // folder's base name. Unlike the longer case, that name is not localized.
       int nNumSlashes = CountSlashes(strGID);
       if (nNumSlashes <= 2)
           return (String)super.GetName();

       XPArrayList arrParentObjectIDs = new XPArrayList();
       XPStringTokenizer strTok = new  XPStringTokenizer(strGID, "/");

       // Collects the ancestor IDs in GID order and stops at this folder's own ID. For example,
       // "/1/5/9/" for folder 9 yields [1, 5].
       while (strTok.HasMoreTokens()) {
           int nParentID = XPConvert.ToInteger(strTok.GetNextToken());
           if (nParentID == GetObjectID())
               break;

           arrParentObjectIDs.Add(new Integer(nParentID));
       }

       XPStringBuilder sbParams = new XPStringBuilder();
       for (int i=0; i<arrParentObjectIDs.GetSize(); i++)
           sbParams.Append("?,");
       // Builds one placeholder per ancestor, such as "?,?" for two ancestors, which ReplaceTokens
       // inserts into the query. The IDs are then bound in the same order.
       String strParams = sbParams.ToString().substring(0, sbParams.GetLength() - 1);

       int nQueryParameter = 0;  // Init the query parameter

       String strSQL = CommPkgSQL.GetQuery("SITEMAP_GET_PARENT_NAMES");
       strSQL = Global.ReplaceTokens(strSQL, strParams);

       IOKDBCursor cursor = ptIS.CreateCursor(strSQL);

       for (int i=0; i<arrParentObjectIDs.GetSize(); i++)
           cursor.SetInt(nQueryParameter++, XPConvert.ToInteger((Object) arrParentObjectIDs.GetElement(i)));

       IOKDBResultSet results = cursor.Open(-1);

       XPStringBuilder sbPath = new XPStringBuilder();

       String strUserLang = ptIS.GetIntlLanguage();
       for (int i=0; i<arrParentObjectIDs.GetSize(); i++)
       {
           // Append the names in the order of the parent IDs in the GID.
           int nObjectIDToGet = XPConvert.ToInteger((Object) arrParentObjectIDs.GetElement(i));

           // All rows are scanned for each ancestor, so names follow GID order whatever order the
           // rows arrive in. An empty name or a zero ID in any row scanned fails the whole path.
           for (int j=0; j<results.GetNumRows(); j++)
           {
               IOKDBRow ptRow = results.GetRow(j);

               String strNameValue = ptRow.GetString(0);
               int nCurrObjectID = ptRow.GetInt(1);

               if ((null == strNameValue) || (strNameValue.equals("")) || (0 == nCurrObjectID))
                   ThrowException("PTSiteMapFolder.QueryPath: Invalid parent folder name or id - either null or empty.", -2147467259);

               String strFolderName = (String)strNameValue;

               if (nCurrObjectID == nObjectIDToGet)
               {
                   // Use the localized name if there is one.
                   String strLocalizedName = PTLocalizedStrings.g_cacheLocalizedStrings.LookupString(ptIS,
						                                                                 515,
						                                                                 nCurrObjectID,
						                                                                 0,
						                                                                 strUserLang);

                   if(null != strLocalizedName  && strLocalizedName.length() != 0)
                       strFolderName = strLocalizedName;
                   // The first name is appended without a leading separator, and each later one is
                   // preceded by a backslash.
                   if(i == 0)
                       sbPath.Append(strFolderName);
                   else
                       sbPath.Append("\\").Append (strFolderName);
                   break;
               }
           }
       }

       // The folder's own name comes last, localized when a localized string exists. For example,
       // folders named A and B above folder C give "A\B\C".
       String strFolderName = (String)super.GetName();
       String strLocalizedName = PTLocalizedStrings.g_cacheLocalizedStrings.LookupString(ptIS,
								                     515,
								                     super.GetObjectID(),
								                     0,
								                     strUserLang);

       if(null != strLocalizedName && strLocalizedName.length() != 0 )
       	strFolderName = strLocalizedName; 	

       sbPath.Append ("\\").Append (strFolderName);

       return sbPath.ToString();
    }

    /**
     * Counts every '/' character. For example, "/1/5/9/" gives 4 and an empty string gives 0.
     */
    private static int CountSlashes(String cstrGID) {
       int numSlashes = 0;
       int strLength = cstrGID.length();
       for (int i = 0; i < strLength; ++i) {
           char currChar = cstrGID.charAt(i);
           if (currChar == '/')
               ++numSlashes;
       }

       return numSlashes;
    }
}
