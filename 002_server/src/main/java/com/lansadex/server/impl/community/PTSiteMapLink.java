/*
 * Holds one site map link's fields in memory and writes them to the database when Store is called.
 * Init seeds the session, object ID, GID, parent folder and a just-created flag. The setters
 * change fields under the lock from GetSynchronizeLock, and nothing reaches the database until
 * Store runs. Store checks folder edit access and marks search status dirty. Then, in one
 * transaction, it verifies the parent folder, inserts or updates the row depending on the
 * just-created flag and the link class, and refreshes the GID after a move. Every accessor logs a
 * failure and rethrows it as an XPException described by Global.DescribeFuncForError.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSiteMapLink;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.jobs.PTSearchMaintenance;

public class PTSiteMapLink extends PTBase implements IPTSiteMapLink
{
    /**
     * Shared by all instances; failures are logged at Warn under the Community component before
     * being rethrown.
     */
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community,
            PTSiteMapLink.class);


    /**
     * Must run before Store, since m_InternalSession is only set here and Store dereferences it.
     * The current and original parent folder start equal, so a later SetParentFolderID to a
     * different value is what Store treats as a move. bJustCreated true makes the first Store
     * insert a row; false makes it update the row keyed by nObjectID.
     */
    public void Init(int nParentFolderID, int nObjectID, String strGID, InternalSession ptIS, boolean bJustCreated)
    {
        m_InternalSession = ptIS;
        m_nParentFolderID = nParentFolderID;
        m_nOriginalParentFolderID = nParentFolderID;
        m_nObjectID = nObjectID;
        m_strGID = strGID;
        m_bJustCreated = bJustCreated;
    }

    public int GetObjectID()
    {
        try
        {
            // Reads take the lock from GetSynchronizeLock, the same call the setters and Store use
            // around their field access.
            synchronized (GetSynchronizeLock())
            {
                return m_nObjectID;
            }
        }
        catch (Exception exc)
        {
            // Every accessor shares this catch: describe the call by its name, log at Warn, and
            // wrap as XPException.
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.GetObjectID"});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    public String GetName()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_strName;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.GetName"});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    public void SetName(String strName)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                m_strName = strName;
            }
        }
        catch (Exception exc)
        {
            // Setters add their argument to the error description, so a failure log shows the
            // value that was passed.
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.SetName",
                    "strName", strName});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    public String GetDescription()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_strDescription;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.GetDescription"});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    public void SetDescription(String strDescription)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                m_strDescription = strDescription;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.SetDescription",
                    "strDescription", strDescription});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    public String GetLinkURL()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_strLinkURL;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.GetLinkURL"});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    public void SetLinkURL(String strLinkURL)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                m_strLinkURL = strLinkURL;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.SetLinkURL",
                    "strLinkURL", strLinkURL});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    public int GetLinkClassID()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_nLinkClassID;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.GetLinkClassID"});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    /**
     * Only five class IDs are accepted: 512, 17, 18, 1 and 517. Store treats 517 as a static web
     * link with its own name, description and URL columns, and every other accepted value as a
     * link to a portal object.
     */
    public void SetLinkClassID(int nLinkClassID)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // A rejected value goes to ThrowException inside the try, so the outer catch also
                // logs it together with the value passed.
                if ((nLinkClassID != 512) && (nLinkClassID != 17) && (nLinkClassID != 18) && (nLinkClassID != 1) && (nLinkClassID != 517))
                    ThrowException("PTSiteMapLink.SetLinkClassID Invalid SiteMap Link Type.", -2147467259);
                m_nLinkClassID = nLinkClassID;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.SetLinkClassID",
                    "nLinkClassID", Integer.valueOf(nLinkClassID)});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    public int GetLinkObjectID()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_nLinkObjectID;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.GetLinkObjectID"});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    /**
     * Not checked here; Store passes it to DirtySearchStatus and binds it in both create queries
     * and the object-link update, but the static web link update does not bind it.
     */
    public void SetLinkObjectID(int nLinkObjectID)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                m_nLinkObjectID = nLinkObjectID;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.SetLinkObjectID",
                    "nLinkObjectID", Integer.valueOf(nLinkObjectID)});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    public int GetLinkPageID()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_nLinkPageID;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.GetLinkPageID"});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    /**
     * Bound by both create queries and the object-link update; the static web link update leaves
     * it out.
     */
    public void SetLinkPageID(int nLinkPageID)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                m_nLinkPageID = nLinkPageID;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.SetLinkPageID",
                    "nLinkPageID", Integer.valueOf(nLinkPageID)});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    /**
     * The access checks and DirtySearchStatus run before BeginTrans, so a failed permission check
     * leaves the database untouched. DirtySearchStatus is called outside the transaction that
     * RollbackTrans undoes.
     */
    public void Store()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // Check if user is allowed to store the link in this folder

                int nUserID = this.m_InternalSession.GetSessionInfo().GetCurrentUserID();
                // Access is checked for the current session user at level 7 against the
                // destination folder; a folder the user cannot edit stops the store before any
                // database work.
                boolean bIsAccessible = this.m_InternalSession.GetSession().GetSiteMapFolders().IsObjectAccessible(this.m_nParentFolderID, nUserID, 7);

                if (!bIsAccessible)
                {
                    ThrowException("PTSiteMapLink.Store: User does not have edit access to site map folder " + this.m_nParentFolderID + ", so the user cannot store the link in this folder.", -2147205086);
                }

                // Check if user is allowed to modify link in this folder

                if (m_nOriginalParentFolderID != m_nParentFolderID)
                {
                    // If the user is moving the link,
                    // make sure he has permission to move it
                    // out of the original parent folder

                    bIsAccessible = this.m_InternalSession.GetSession().GetSiteMapFolders().IsObjectAccessible(m_nOriginalParentFolderID, nUserID, 7);

                    if (!bIsAccessible)
                    {
                        ThrowException("PTSiteMapLink.Store: User does not have edit access to origian site map folder " + m_nOriginalParentFolderID + ", so the user cannot move the link out of this folder.", -2147205086);
                    }
                }

                // Called with the link's class and target object IDs rather than this link's own
                // object ID.
                PTSearchMaintenance.DirtySearchStatus(m_InternalSession, m_nLinkClassID, m_nLinkObjectID);

                // Declared outside the try so the catch can roll back the same transaction it
                // began.
                IOKDBTransaction objTransContext = null;

                try
                {
                    objTransContext = m_InternalSession.BeginTrans();

                    String strSQL;
                    IOKDBCommand command;
                    IOKDBCursor cursor;
                    IOKDBResultSet results;
                    IOKDBRow ptRow;
                    int nQueryParameter;

                    // Check if destination parent folder exists

                    nQueryParameter = 0;
                    // Queries come from CommPkgSQL by key; parameters are bound by position, with
                    // nQueryParameter counting from 0 and reset before each new statement.
                    strSQL = CommPkgSQL.GetQuery("SITEMAP_CHECK_FOR_PARENT_FOLDER");
                    cursor = m_InternalSession.CreateCursor(strSQL);
                    cursor.SetInt(nQueryParameter++, m_nParentFolderID);
                    results = cursor.Open(objTransContext, -1);
                    // Only row 0 is examined; a null row means the query returned nothing for this
                    // folder ID.
                    ptRow = results.GetRow(0);

                    if (null == ptRow)
                    {
                        // If not, cancel the store.  Something is wrong!!

                        ThrowException("PTSiteMapLink.Store: Could not store link because the parent folder does not exist.", -2147467259);
                    }

                    nQueryParameter = 0;
                    // Handle static link
                    if (m_bJustCreated && (m_nLinkClassID == 517))
                    { // If it is a STATIC LINK and a just created entry
                        strSQL = CommPkgSQL.GetQuery("SITEMAP_CREATE_WEB_LINK");
                        // ReplaceTokens puts either the literal NULL or a ? placeholder into the
                        // query, and the bind below skips the description under the same test, so
                        // positions stay aligned. With an empty description the indices are object
                        // ID 0, name 1, folder 2; with one they are object ID 0, name 1,
                        // description 2, folder 3, and every later index shifts by one.
                        strSQL = Global.ReplaceTokens(strSQL,
                                ((m_strDescription == null) || (m_strDescription.length() == 0)) ? "NULL" : "?");
                        command = m_InternalSession.CreateCommand(strSQL);
                        command.SetInt(nQueryParameter++, m_nObjectID);
                        command.SetString(nQueryParameter++, m_strName);
                        if ((m_strDescription != null) && (m_strDescription.length() != 0))
                            command.SetString(nQueryParameter++, m_strDescription);
                        command.SetInt(nQueryParameter++, m_nParentFolderID);
                        command.SetString(nQueryParameter++, m_strLinkURL);
                        command.SetString(nQueryParameter++, m_strGID);
                        command.SetInt(nQueryParameter++, m_nLinkClassID);
                        command.SetInt(nQueryParameter++, m_nLinkObjectID);
                        command.SetInt(nQueryParameter++, m_nLinkPageID);
                    }
// Handle lansadex entities
                    else if (m_bJustCreated)
                    { // If it is a Lansadex entity and a just created entry
                        // Object links bind no name, description or URL; only the object ID,
                        // parent folder, GID, class, target object and page are written.
                        strSQL = CommPkgSQL.GetQuery("SITEMAP_CREATE_LANSADEX_OBJECT_LINK");
                        command = m_InternalSession.CreateCommand(strSQL);
                        command.SetInt(nQueryParameter++, m_nObjectID);
                        command.SetInt(nQueryParameter++, m_nParentFolderID);
                        command.SetString(nQueryParameter++, m_strGID);
                        command.SetInt(nQueryParameter++, m_nLinkClassID);
                        command.SetInt(nQueryParameter++, m_nLinkObjectID);
                        command.SetInt(nQueryParameter++, m_nLinkPageID);
                    }
                    else if ((!m_bJustCreated) && (m_nLinkClassID == 517))
                    { // If it is a STATIC LINK and NOT a recently created entry
                        strSQL = CommPkgSQL.GetQuery("SITEMAP_UPDATE_WEB_LINK");
                        // Same NULL-or-? swap as the create branch; here name is index 0, so a
                        // non-empty description takes 1 and the folder 2, otherwise the folder
                        // takes 1.
                        strSQL = Global.ReplaceTokens(strSQL,
                                ((m_strDescription == null) || (m_strDescription.length() == 0)) ? "NULL" : "?");
                        command = m_InternalSession.CreateCommand(strSQL);
                        command.SetString(nQueryParameter++, m_strName);
                        if ((m_strDescription != null) && (m_strDescription.length() != 0))
                            command.SetString(nQueryParameter++, m_strDescription);
                        command.SetInt(nQueryParameter++, m_nParentFolderID);
                        command.SetString(nQueryParameter++, m_strLinkURL);
                        command.SetString(nQueryParameter++, m_strGID);
                        command.SetInt(nQueryParameter++, m_nLinkClassID);
                        // The object ID is bound last, after all the values being written.
                        command.SetInt(nQueryParameter++, m_nObjectID);
                    }
// Handle all remaining cases
                    else
                    {
                        // If it is a Lansadex entity and NOT a recently created entry
                        strSQL = CommPkgSQL.GetQuery("SITEMAP_UPDATE_LANSADEX_OBJECT_LINK");
                        // Reached when the link is not just created and its class is not 517.
                        command = m_InternalSession.CreateCommand(strSQL);
                        command.SetInt(nQueryParameter++, m_nParentFolderID);
                        command.SetString(nQueryParameter++, m_strGID);
                        command.SetInt(nQueryParameter++, m_nLinkClassID);
                        command.SetInt(nQueryParameter++, m_nLinkObjectID);
                        command.SetInt(nQueryParameter++, m_nLinkPageID);
                        command.SetInt(nQueryParameter++, m_nObjectID);
                    }


                    int n = command.Execute(objTransContext);
                    // OpenCode.Assert checks that the chosen statement wrote exactly one row.
                    OpenCode.Assert(1 == n);

                    // Update the GID if the link was moved to another folder

                    if (m_nOriginalParentFolderID != m_nParentFolderID)
                    {
                        nQueryParameter = 0;
                        strSQL = CommPkgSQL.GetQuery("SITEMAP_UPDATE_GID_FOR_LINK");
                        command = m_InternalSession.CreateCommand(strSQL);
                        command.SetInt(nQueryParameter++, m_nObjectID);
                        // The object ID is bound twice because the GID query takes it in two
                        // positions.
                        command.SetInt(nQueryParameter++, m_nObjectID);
                        command.Execute(objTransContext);

                        // Reload the new GID into this link object

                        nQueryParameter = 0;
                        strSQL = CommPkgSQL.GetQuery("SITEMAP_SELECT_MY_GID");
                        cursor = m_InternalSession.CreateCursor(strSQL);
                        cursor.SetInt(nQueryParameter++, m_nObjectID);
                        results = cursor.Open(objTransContext, -1);
                        ptRow = results.GetRow(0);

                        if (null == ptRow)
                        {
                            //If not, cancel the store.  Something is wrong!!

                            ThrowException("PTSiteMapLink.Store: Could not find the GID for this link.  Will cancel the store.", -2147467259);

                        }

                        // The in-memory GID is replaced only after a move, from the GID column of
                        // the reread row; without a move it keeps the value from Init.
                        m_strGID = ptRow.GetString("GID");
                    }

                    // Commit comes after the GID reread, so the insert or update, the GID change
                    // and the reread form one unit.
                    m_InternalSession.CommitTrans(objTransContext);

                }
                catch (Throwable t)
                {
                    // Any Throwable from inside the transaction, including the missing-folder and
                    // missing-GID checks above, is caught here; the transaction is rolled back and
                    // the failure is reported with one generic message.
                    m_InternalSession.RollbackTrans(objTransContext);

                    ThrowException("PTSiteMapLink.Store: Unable to Store Link.  Parent folder may have been deleted.", -2147467259);
                }

                // Cleared so a second Store on this object runs an update instead of inserting the
                // same object ID again.
                m_bJustCreated = false;

                // Remember to remove changed object from SiteMapFolderInfoCache
                SiteMapFolderInfoCache.CACHE_INSTANCE.RemoveObject(m_nParentFolderID);
                // After a move both folders' cache entries are dropped, since the contents of each
                // changed.
                if (m_nOriginalParentFolderID != m_nParentFolderID)
                    SiteMapFolderInfoCache.CACHE_INSTANCE.RemoveObject(m_nOriginalParentFolderID);
                // Resetting the original folder ends the move, so the next Store checks only one
                // folder and skips the GID update.
                m_nOriginalParentFolderID = m_nParentFolderID;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.Store"});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    public int GetParentFolderID()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_nParentFolderID;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.GetParentFolderID"});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    /**
     * Changes only the destination; m_nOriginalParentFolderID stays until Store succeeds, and that
     * difference is what Store reads as a move needing edit access on both folders and a GID
     * refresh.
     */
    public void SetParentFolderID(int nParentFolderID)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                m_nParentFolderID = nParentFolderID;
            }
        }
        catch (Exception exc)
        {
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTSiteMapLink.SetParentFolderID",
                    "nParentFolderID", Integer.valueOf(nParentFolderID)});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
    }

    /**
     * Set only by Init; Store uses it for access checks, transactions, commands and cursors.
     */
    private InternalSession m_InternalSession;

    private int m_nObjectID;
    private String m_strName;
    private String m_strDescription;
    private String m_strLinkURL;
    /**
     * Written on insert and update; after a move Store overwrites it with the value read back from
     * the database.
     */
    private String m_strGID;
    private int m_nLinkClassID;
    private int m_nLinkObjectID;
    private int m_nLinkPageID;

    private int m_nParentFolderID;
    /**
     * Folder the link was in when Init ran or when Store last succeeded.
     */
    private int m_nOriginalParentFolderID;

    /**
     * Chooses insert over update in Store; cleared after a successful Store.
     */
    private boolean m_bJustCreated;
}
