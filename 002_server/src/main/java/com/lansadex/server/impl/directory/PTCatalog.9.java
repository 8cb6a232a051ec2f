package com.lansadex.server.impl.directory;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTObjectProperties;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryFilter;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Catalog operations on folders (class id 17) and cards (class id 18): existence checks, default
 * security, permission checks and folder copying.
 */
public class PTCatalog extends PTBase implements IPTCatalog
{
    private static class CAT_ACLEntry
    {
        public CAT_ACLEntry(int id, int level, String name, boolean flag)
        {
            nGroupID = id;
            nAccessLevel = level;
            pszName = name;
            bReadOnly = flag;
        }
        int nGroupID;
        int nAccessLevel;
        String pszName;
        boolean bReadOnly;
    };    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTCatalog.class);
    
    private InternalSession m_InternalSession;

    // Default ACL entries; each list ends with an entry whose group id is 0.
    private static final PTCatalog.CAT_ACLEntry[] sx_arCardDefaultSecurity = {new PTCatalog.CAT_ACLEntry(51, 1, "Everyone", false), new PTCatalog.CAT_ACLEntry(1, 15, "Administrators Group", true), new PTCatalog.CAT_ACLEntry(0, 0, null, false)};

    private static final PTCatalog.CAT_ACLEntry[] sx_arFolderDefaultSecurity = {new PTCatalog.CAT_ACLEntry(51, 1, "Everyone", false), new PTCatalog.CAT_ACLEntry(1, 15, "Administrators Group", true), new PTCatalog.CAT_ACLEntry(0, 0, null, false)};

    /**
     * Only class ids 17 and 18 are supported; any other value reaches ThrowException.
     */
    private boolean IsExistentObject(int lClassID, int lObjectID)
    {
        String strQuery = null;
        IOKDBCursor spCursor = null;
        switch (lClassID)
        {
        case 17 :
            strQuery = DirPkgSQL.GetQuery("IS_EXISTING_FOLDER");
            spCursor = m_InternalSession.CreateCursor(strQuery);
            break;
        case 18 :
            strQuery = DirPkgSQL.GetQuery("IS_EXISTING_CARD");
            spCursor = m_InternalSession.CreateCursor(strQuery);
            break;
        default :
            ThrowException("Error: unsupported argument passed to CPTCatalog::IsExistentObject.", -2147024809);
        }

        spCursor.SetInt(0, lObjectID);
        IOKDBResultSet rsValidateObject = spCursor.Open(1);
        boolean bObjectExists = false;
        // Only exactly one matching row counts as existing; zero rows, or more than one, gives
        // false.
        if (1 == rsValidateObject.GetNumRows())
            bObjectExists = true;
        return bObjectExists;
    }

    /**
     * Fills arObjectExists with one Boolean per input ID, in input order, starting from FALSE. An
     * empty array runs no query. With a duplicate ID the map keeps the last index, so only that
     * last position can turn TRUE.
     */
    private void VerifyExistenceOfObjects(int lClassID, int[] arObjectIDs, XPArrayList arObjectExists)
    {
        int nCount = arObjectIDs.length;
        XPHashtable mapObjectIDsToIndex = new XPHashtable();
        for (int i = 0; i < nCount; i++)
        {
            mapObjectIDsToIndex.PutElement(new Integer(arObjectIDs[i]), new Integer(i));
            arObjectExists.Add(Boolean.FALSE);
        }

        // Query the IDs in batches of at most 20 bound parameters.
        int nStart = 0;
        int nBatchCount;
        // For example, 45 IDs run three queries of 20, 20 and 5 placeholders.
        for (; nStart < nCount; nStart += 20)
        {
            nBatchCount = nCount - nStart;
            nBatchCount = nBatchCount <=  20 ? nBatchCount : 20;
            // Builds the IN list "?,?,...,?" with exactly nBatchCount placeholders, matching the
            // parameters bound below.
            XPStringBuilder sbINList = new XPStringBuilder("?");
            int i = 1;
            for (; i < nBatchCount; i++)
                sbINList.Append(",?");
            String strQuery = null;
            String strSQL = "";
            switch (lClassID)
            {
            case 17 :
                strQuery = DirPkgSQL.GetQuery("VERIFY_EXISTENCE_OF_FOLDERS");
                strSQL = Global.ReplaceTokens(strQuery, sbINList.ToString());
                break;
            case 18 :
                strQuery = DirPkgSQL.GetQuery("VERIFY_EXISTENCE_OF_CARDS");
                strSQL = Global.ReplaceTokens(strQuery, sbINList.ToString());
                break;
            default :
                ThrowException("Error: unsupported argument passed to CPTCatalog::VerifyExistenceOfObjects.", -2147024809);
            }
            IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
            for (i = 0; i < nBatchCount; i++)
                spCursor.SetInt(i, arObjectIDs[i + nStart]);

            IOKDBResultSet pRS = (IOKDBResultSet)spCursor.Open(-1);
            int nRowCount = pRS.GetNumRows();
            for (i = 0; i < nRowCount; i++)
            {
                IOKDBRow spRow = (IOKDBRow)pRS.GetRow(i);
                int lObjectID = spRow.GetInt("ObjectID");
                // Maps a returned ID back to its position in the caller's array, whatever the row
                // order.
                int lIndex = XPConvert.ToInteger((Object)mapObjectIDsToIndex.GetElement(new Integer(lObjectID)));
                arObjectExists.SetElement(lIndex, Boolean.TRUE);
            }
        }

    }

    /**
     * Builds the default access list for a new folder or card.
     */
    public IPTAccessList GetNewObjectSecurityProfile(int lClassID)
    {
        OpenCode.Assert(17 == lClassID || 18 == lClassID);
        PTAccessList pACL = new PTAccessList();
        IPTAccessList spACL = pACL;
        int i = 0;
        int lAccessLevel = 15;
        PTCatalog.CAT_ACLEntry[] pDefaultSecurity = null;
        if (lClassID == 17)
            pDefaultSecurity = sx_arFolderDefaultSecurity;
        else
            pDefaultSecurity = sx_arCardDefaultSecurity;
        // Stops at the entry whose group id is 0; without that terminator the loop would run past
        // the end of the array.
        for (; 0 != pDefaultSecurity[i].nGroupID; i++)
            spACL.Add(2, pDefaultSecurity[i].nGroupID, pDefaultSecurity[i].nAccessLevel, pDefaultSecurity[i].pszName, -1, pDefaultSecurity[i].bReadOnly);
        IPTPersist spPersistACL = (IPTPersist)pACL;
        spPersistACL.SetDirty(true);
        // The current user gets access level 15 unless they both hold activity right 30 and are an
        // administrator.
        if (false == m_InternalSession.GetSessionInfo().CheckForActivityRight(30) || !m_InternalSession.GetSessionInfo().CheckCurrentUserIsAdmin())
            spACL.Add(1, m_InternalSession.GetSessionInfo().GetCurrentUserID(), lAccessLevel, m_InternalSession.GetSessionInfo().GetCurrentUserName(), -1, false);
        return spACL;
    }

    /**
     * Any class id other than 17 is checked as a card. Access equal to the minimum passes.
     */
    public void VerifyPermissions(int classid, int objectid, int lMinAccessLevel)
    {
        int lAccessLevel = 0;
        if (17 == classid)
            lAccessLevel = GetFolderAccessLevel(objectid);
        else
            lAccessLevel = GetCardAccessLevel(objectid);
        if (lMinAccessLevel > lAccessLevel)
            ThrowException((new StringBuilder("Current User does not have sufficient permission (")).append(lMinAccessLevel).append(") to catalog ").append(17 != classid ? "card" : "folder").append(" with id = ").append(objectid).toString(), -2147024891);
    }

    /**
     * Creates a copy of spFolderToCopy under spFolderDestination, optionally adding its cards and
     * copying its subfolders recursively.
     */
    private void InternalCopyFolder(IPTFolder spFolderDestination, IPTFolder spFolderToCopy, boolean bCopyCards, boolean bRecursive)
    {
        int lTargetFolderID = ((IPTServerContext)spFolderDestination).GetObjectID();
        IPTFolder spNewFolder = CreateFolder(lTargetFolderID);
        String strFolderName = spFolderToCopy.GetName();
        IXPPropertyBag spPropBag = PortalObjectsFactory.CreatePropertyBag();
        IPTPersist spPersistPrevFolder = (IPTPersist)spFolderToCopy;
        // The copy starts from the source's saved properties and then overrides the fields that
        // must differ.
        spPersistPrevFolder.Save(spPropBag);
        spPropBag.Write("ParentFolderID", lTargetFolderID);
        int level = spPropBag.ReadAsInt("FolderLevel");
        // The copy's level is one more than the source's, e.g. 3 becomes 4.
        spPropBag.Write("FolderLevel", level + 1);
        XPStringBuilder sbPath = new XPStringBuilder();
        sbPath.Append(spPropBag.ReadAsString("Path"));
        sbPath.Append("\\");
        sbPath.Append(spFolderToCopy.GetName());
        // Appends the source name to the source path, e.g. "Root\Docs" and "Reports" give
        // "Root\Docs\Reports".
        spPropBag.Write("Path", sbPath.ToString());
        // Without the source ObjectID, the copy is not loaded with the source's id.
        spPropBag.Remove("ObjectID");
        IPTPersist spPersistNewFolder = (IPTPersist)spNewFolder;
        spPersistNewFolder.Load(spPropBag);
        String bstrUUID = Global.PTGenerateObjectUUID();
        IPTMigratable spMigratable = (IPTMigratable)spNewFolder;
        // A fresh UUID keeps the copy from sharing the source's object UUID.
        spMigratable.SetObjectUUID(bstrUUID);
        spPersistNewFolder.SetDirty(true);
        // Only the first nonzero setting among 4, 1 and 2 is copied, always as 1.
        if (0 != spFolderToCopy.GetSettings(4))
        {
            spNewFolder.SetSettings(4, new Integer(1));
            logger.Info((new StringBuilder("InternalCopyFolder: Folder [")).append(strFolderName).append("]").append(" is set to \"Default Here\". Copy will have the same settings").toString());
        } else
        if (0 != spFolderToCopy.GetSettings(1))
        {
            spNewFolder.SetSettings(1, new Integer(1));
            logger.Info((new StringBuilder("InternalCopyFolder: Folder [")).append(strFolderName).append("]").append(" is set to \"Pass All Cards\". Copy will have the same settings").toString());
        } else
        if (0 != spFolderToCopy.GetSettings(2))
        {
            spNewFolder.SetSettings(2, new Integer(1));
            logger.Info((new StringBuilder("InternalCopyFolder: Folder [")).append(strFolderName).append("]").append(" is set to \"Pass No Cards\". Copy will have the same settings").toString());
        }
        // Setting 8 holds a subfolder id of the source; it is cleared here and remapped after the
        // subfolders are copied.
        spNewFolder.SetSettings(8, new Integer(0));
        IPTServerContext spFolderToCopyServerContext = (IPTServerContext)spFolderToCopy;
        int iOldFolderID = spFolderToCopyServerContext.GetObjectID();
        Object saAllNames[][] = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(m_InternalSession, 17, iOldFolderID, 0);
        if (null != saAllNames)
        {
            IPTLocalizable spLoc = (IPTLocalizable)spNewFolder;
            spLoc.SetLocalizedNames(saAllNames);
        }
        Object saAllDescs[][] = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(m_InternalSession, 17, iOldFolderID, 1);
        if (saAllDescs != null)
        {
            IPTLocalizable spLoc = (IPTLocalizable)spNewFolder;
            spLoc.SetLocalizedDescriptions(saAllDescs);
        }
        IPTServerContext spSCNewFolder = (IPTServerContext)spNewFolder;
        // Stored first so that GetObjectID below returns the copy's id, which is needed to add
        // cards and to hold child folders.
        spSCNewFolder.Store();
        int lNewFolderID = spSCNewFolder.GetObjectID();
        IPTObject spSourceObject = (IPTObject)spFolderToCopy;
        IPTObjectProperties spSourceObjectProperties = spSourceObject.GetObjectProperties();
        IPTObject spDestObject = (IPTObject)spNewFolder;
        IPTObjectProperties spDestObjectProperties = spDestObject.GetObjectProperties();
        IPTQueryResult spSourceQR = spSourceObjectProperties.GetPropertyData(1);
        int lNumRows = spSourceQR.RowCount();
        if (lNumRows != 0)
        {
            // Row 0 holds property IDs, row 1 the matching values, one column per property.
            Object saPropertyData[][] = new Object[2][lNumRows];
            for (int i = 0; i < lNumRows; i++)
            {
                int nPropertyID = spSourceQR.ItemAsInt(i, 1);
                saPropertyData[0][i] = new Integer(nPropertyID);
                Object vValue = spSourceQR.ItemAsObject(i, 67108864);
                saPropertyData[1][i] = vValue;
            }

            spDestObjectProperties.SetPropertyData(saPropertyData);
        }
        spSourceQR = spSourceObjectProperties.GetPropertyRefData(1);
        lNumRows = spSourceQR.RowCount();
        if (lNumRows != 0)
        {
            Object saPropertyRefData[][] = new Object[2][lNumRows];
            for (int i = 0; i < lNumRows; i++)
            {
                int nPropertyID = spSourceQR.ItemAsInt(i, 1);
                saPropertyRefData[0][i] = new Integer(nPropertyID);
                Object vValue = spSourceQR.ItemAsObject(i, 67108864);
                saPropertyRefData[1][i] = vValue;
            }

            spDestObjectProperties.SetPropertyRefData(saPropertyRefData);
        }
        // Stores again so the copied property data is saved with the folder.
        spSCNewFolder.Store();
        IPTQueryResult spQRFilters = spFolderToCopy.QueryClassificationFilters();
        int nCount = spQRFilters.RowCount();
        for (int i = 0; i < nCount; i++)
        {
            int lFilterID = spQRFilters.ItemAsInt(i, 4194304);
            spNewFolder.AddClassificationFilter(lFilterID);
        }

        if (bCopyCards)
        {
            // No new cards are created here; the source folder's card IDs are added to the new
            // folder.
            IPTQueryResult spQRCards = spFolderToCopy.QueryCards(1, true, null, 0, -1, (Object[][])null);
            int nCount1 = spQRCards.RowCount();
            if (nCount1 > 0)
            {
                int saCardIDs[] = new int[nCount1];
                for (int i = 0; i < nCount1; i++)
                {
                    int lCardID = spQRCards.ItemAsInt(i, 1);
                    saCardIDs[i] = lCardID;
                }

                AddMultipleCardsToFolder(saCardIDs, lNewFolderID, 2, false);
            }
        }
        if (bRecursive)
        {
            IPTQueryResult spQRFolders = spFolderToCopy.QuerySubfolders(1, 0, null, 0, -1, (Object[][])null);
            int nCount1 = spQRFolders.RowCount();
            for (int i = 0; i < nCount1; i++)
            {
                int lFolderID = spQRFolders.ItemAsInt(i, 1);
                IPTFolder spSubfolder = OpenFolder(lFolderID, false);
                // Subfolders must be copied before the default-subfolder lookup below, which
                // searches the copy's subfolders by name.
                InternalCopyFolder(spNewFolder, spSubfolder, bCopyCards, bRecursive);
            }

            // Map the source folder's default subfolder to the copied subfolder of the same name.
            int lDefaultSubfolderID = spFolderToCopy.GetSettings(8);
            // A default subfolder of 0, or one equal to the folder itself, is not remapped, and
            // setting 8 on the copy stays 0.
            if (0 != lDefaultSubfolderID && ((IPTServerContext)spFolderToCopy).GetObjectID() != lDefaultSubfolderID)
            {
                PTQueryFilter saFilter = new PTQueryFilter(1);
                saFilter.SetOperand(0, 1);
                saFilter.SetOperator(0, 1);
                saFilter.SetValue(0, new Integer(lDefaultSubfolderID));
                IPTQueryResult spQueryResult = spFolderToCopy.QuerySubfolders(17, 0, null, 0, -1, saFilter.ToArray());
                // The source folder must have exactly one subfolder with this id.
                OpenCode.Assert(1 == spQueryResult.RowCount());
                String bstrDefaultSubfolderName = spQueryResult.ItemAsString(0, 16);
                int lDefaultSubfolderIDOfExistingFolder = spQueryResult.ItemAsInt(0, 1);
                logger.Info("InternalCopyFolder: Folder [{0} has default subfolder [{1}] (objectid={2})", strFolderName, bstrDefaultSubfolderName, XPConvert.ToString(lDefaultSubfolderIDOfExistingFolder));
                // The same filter is reused, now matching on the subfolder name in the copy; this
                // needs the name to match exactly one copied subfolder.
                saFilter.SetOperand(0, 16);
                saFilter.SetValue(0, bstrDefaultSubfolderName);
                spQueryResult = spNewFolder.QuerySubfolders(1, 0, null, 0, -1, saFilter.ToArray());
                OpenCode.Assert(1 == spQueryResult.RowCount());
                int lDefaultSubfolderIDOfNewFolder = spQueryResult.ItemAsInt(0, 1);
                spNewFolder.SetSettings(8, new Integer(lDefaultSubfolderIDOfNewFolder));
                logger.Info((new StringBuilder("InternalCopyFolder: Folder [")).append(strFolderName).append("]").append(" default subfolder [" + bstrDefaultSubfolderName + "] (objectid=").append(lDefaultSubfolderIDOfExistingFolder).append(")").append(". Copy has default subfolder [").append(bstrDefaultSubfolderName).append("] (objectid=").append(lDefaultSubfolderIDOfNewFolder).append(")").toString());
            } else
            {
                logger.Info((new StringBuilder("InternalCopyFolder: Folder [")).append(strFolderName).append("]").append(" default subfolder setting is objectid=").append(lDefaultSubfolderID).toString());
            }
            // The copy is locked before this final store unless its lock state is already 1.
            if (1 != spSCNewFolder.GetLockState())
                spSCNewFolder.LockObject();
            spSCNewFolder.Store();
        }
        // Runs even when bRecursive is false and no LockObject call was made here.
        spSCNewFolder.UnlockObject();
    }

}
