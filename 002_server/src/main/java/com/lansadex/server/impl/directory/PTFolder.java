/*
 * Represents one directory folder held in memory for a session. Its fields mirror a stored folder
 * row, and its methods read and change those fields, query the cards and subfolders inside the
 * folder through SQL fetched by name from DirPkgSQL, and export or import the folder for
 * migration. Setters check the caller's access level, change fields under GetSynchronizeLock and
 * call SetDirty(true), which stamps the current user and time; the field values reach the database
 * only when Store hands the object to the owning PTCatalog. Stored folders (nonzero object ID)
 * follow a lock protocol: LockObject, then setters and Store, then UnlockObject, and StoreObject
 * runs that sequence in one call. Path and level are derived lazily from the parent folder, while
 * classification filters and related experts are written to the database at once rather than
 * through Store.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTObjectProperties;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTScheduledOperation;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTObjectLock;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.jobs.PTScheduler;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.properties.PTObjectProperties;
import com.lansadex.server.marshalers.PTException;

/**
 * Implements the folder, server-context, migration and scheduled-operation interfaces on one
 * object. Casts such as (IPTServerContext)this and GetServerContext therefore return this same
 * instance, with its own lock, access level and dirty state.
 */
public class PTFolder extends PTBasePersist implements IPTFolder, IPTServerContext, IPTMigratable, IPTScheduledOperation
{
    /**
     * Keys under which Serialize writes and reads each field in the property bag. Renaming a value
     * breaks loading of bags written with the old key, because a missing key silently falls back
     * to the load default.
     */
    public static final String gx_bstrFolder_Prop_ObjectID = "ObjectID";
    public static final String gx_bstrFolder_Prop_ClassID = "ClassID";
    public static final String gx_bstrFolder_Prop_OwnerID = "OwnerID";
    public static final String gx_bstrFolder_Prop_Name = "Name";
    public static final String gx_bstrFolder_Prop_Desc = "Description";
    public static final String gx_bstrFolder_Prop_Created = "Created";
    public static final String gx_bstrFolder_Prop_LastModified = "LastModified";
    public static final String gx_bstrFolder_Prop_LastModifiedBy = "LastModifiedBy";
    public static final String gx_bstrFolder_Prop_UUID = "UUID";
    public static final String gx_bstrFolder_Prop_Path = "Path";
    public static final String gx_bstrFolder_Prop_FolderLevel = "FolderLevel";
    public static final String gx_bstrFolder_Prop_PresentationHint = "PresentationHint";
    public static final String gx_bstrFolder_Prop_ClassificationSettings = "ClassificationSettings";
    public static final String gx_bstrFolder_Prop_ParentFolderID = "ParentFolderID";
    public static final String gx_bstrFolder_Prop_DefaultSubfolderID = "DefaultSubfolderID";
    public static final String gx_bstrFolder_Prop_DefaultOrderBy = "DefaultOrderBy";
    public static final String gx_bstrFolder_Prop_DefaultSearchOrderBy = "DefaultSearchOrderBy";
    public static final String gx_bstrFolder_Prop_ExistRR = "ExistRR";
    public static final String gx_bstrFolder_Prop_DontIndex = "DontIndex";  
    public static final String gx_bstrFolder_AccessLevel = "AccessLevel";

    /**
     * Prefix for the length error raised by SetPresentationHint, which appends the limit of 255 to
     * it.
     */
    final static String IDS_ERR_STRINGLENGTH = "String exceeds maximum name length of ";
    /**
     * Backslash is the level separator of m_strPath; InitPathAndLevel and SetName insert it as a
     * string literal rather than through this constant.
     */
    public static final char gx_tchPathDelimiter = '\\';
    
    // member variables
    private InternalSession         m_InternalSession;
    /**
     * Holds the name, description, primary language and localized variants. Every name and
     * description getter and setter here delegates to it, and Serialize lets it handle its own
     * part of the bag before the folder's keys.
     */
    private PTLocalizable           m_LocalizedObject;
    private XPDateTime              m_dtCreated;
    private XPDateTime              m_dtLastModified;
    /**
     * Full backslash-separated path ending in this folder's name, such as \Root\Child. Empty means
     * not yet computed, and GetPath then fills it through InitPathAndLevel.
     */
    private String                  m_strPath;
    /**
     * Zero while the folder has never been stored. IsNewFolder, GetLockState, Store and the query
     * methods all branch on that, and SetObjectID accepts a value only while it is still zero.
     */
    private int                     m_lObjectID;
    /**
     * Property ID used for ordering when a caller gives no order. It is 16 by default, and
     * SetDefaultOrderBy checks new values against the folder and card schemas.
     */
    private int                     m_lDefaultOrderBy;
    /**
     * Set by SetName only when the name really changes, and passed to PTCatalog.StoreFolder by
     * Store; SetDirty(false) clears it.
     */
    private boolean                 m_bNameChanged;
    private String                  m_strObjectUUID;
    private int                     m_lOwnerID;
    /**
     * Depth in the tree, 1 for a top-level folder. A value of 0 means not yet computed and makes
     * GetFolderLevel call InitPathAndLevel.
     */
    private int                     m_lFolderLevel;
    /**
     * Bit set: 1 is pass-all-cards, 2 is pass-no-cards, and 4, 0x10000 and 0x20000 are plain
     * switches read by GetSettings. SetClassificationFiltersOperator keeps only one of 0x1000
     * (operator 1) and 0x2000 (operator 2) set. The default 4096 is 0x1000, so a new folder
     * reports operator 1.
     */
    private int                     m_lClassificationFlags;
    /**
     * Folder ID chosen through setting 8. It is stored as given, and Export saves it as a folder
     * reference.
     */
    private int                     m_lDefaultSubfolderID;
    /**
     * Caller's access level for this folder, fixed by the constructor and never changed here.
     * Below 7 fails CheckForEditAccess, 15 is needed by ScheduleRecursiveAction and for importing
     * ACLs, and AddUserAsRelatedExpert needs at least 3.
     */
    private int                     m_lAccessLevel;
    /**
     * Ordering property for searches. It is checked against the catalog's order-by list rather
     * than the schemas.
     */
    private int                     m_lDefaultSearchOrderBy;
    /**
     * 1 when the folder has related-resource rows and 0 when it has none. Store recounts it, and
     * while it is 0 GetRelatedResources returns null entries without querying.
     */
    private int                     m_lExistRR;
    /**
     * 0 marks a top-level folder; InitPathAndLevel then builds the path from the name alone.
     */
    private int                     m_lParentFolderID;
    private int                     m_lLastModifiedByUserID;
    /**
     * Server-context setting 1. It defaults to true and changes only through
     * SetServerContextSettings.
     */
    private boolean                 m_bUniqueNaming;
    /**
     * 1 or 0 from setting 100, read back through GetSettings(100). Serialize and Export do not
     * write it.
     */
    private int                     m_nIndexOnStore;
    private String                  m_strPresentationHint;
    
    /**
     * Non-null exactly while this instance holds the database lock taken by LockObject.
     * GetLockState reports 1 on that alone, and UnlockObject sets it back to null.
     */
    private PTObjectLock            m_spLock;
    /**
     * Access list handed to the constructor or loaded on first GetACL. Its dirty state counts in
     * GetDirty and is cleared together with the folder's in SetDirty(false).
     */
    private IPTAccessList           m_spACL;
    /**
     * Owning catalog, used to store the folder, load its ACL and look up the parent's path.
     */
    private PTCatalog               m_pCatalog;
    /**
     * Created on the first GetObjectProperties call and reused by every later call, including
     * Export and Import.
     */
    private IPTObjectProperties     m_spObjectProperties;
    
    static private final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTFolder.class);
    
    /**
     * Setting ID that SetSettings maps to m_EarlyIdAssignment. That flag makes GetLockState report
     * 2 and lets Store run without a lock on a folder that already has an ID.
     */
    public static final int PT_FOLDER_SETTINGS_DOT_PT_FOLDER_EARLY_ID_ASSIGNMENT = 777;

    /**
     * Builds an unstored folder with object ID 0 and default settings. The caller supplies the
     * access level and ACL already worked out for the current user, and the parent ID from which
     * path and level will later be derived. The current session user also becomes the initial last
     * modifier.
     */
    public PTFolder( InternalSession session, PTCatalog pCatalog, int lAccessLevel, IPTAccessList spACL, int lParentFolderID )
    {
        // definitely not thorough but at least ensures all the members are initialized
        m_InternalSession = session;
        // Passes this folder and class ID 17 to the localizable helper, so the default name set
        // below is held there rather than in a field of this class.
        m_LocalizedObject = new PTLocalizable(session, GetClassID(), this, true);
        m_lObjectID = 0;
        m_LocalizedObject.SetName("New Folder");
        m_bNameChanged = false;
        m_dtCreated = new XPDateTime();
        // Created and last-modified start as the same XPDateTime instance until SetDirty(true)
        // replaces the latter with a new one.
        m_dtLastModified = m_dtCreated;
        m_lLastModifiedByUserID = 0;
        m_strObjectUUID = "";
        m_strPath = "";
        m_lFolderLevel = 0;
        m_strPresentationHint = "";
        m_lClassificationFlags = 4096;
        m_lDefaultSubfolderID = 0;
        m_lDefaultOrderBy = 16;
        m_lDefaultSearchOrderBy = 1;
        m_lExistRR = 0;
        m_lParentFolderID = 0;
        m_bUniqueNaming = true;
        m_nIndexOnStore = 0;
        OpenCode.Assert( null != session );
        OpenCode.Assert( null != pCatalog );
        
        m_pCatalog = pCatalog;
        m_lAccessLevel = lAccessLevel;
        m_spACL = spACL;
        m_lParentFolderID = lParentFolderID;
        // when we create a folder we ARE the owner and the lastmodifiedby user
        m_lOwnerID = session.GetSessionInfo().GetCurrentUserID();
        m_lLastModifiedByUserID =  m_lOwnerID; 
    }

    /**
     * Copies the persisted fields to or from a property bag, depending on storing, after letting
     * the localizable helper handle its own part. On load, each absent key falls back to a
     * default, mostly the constructor's value. The exceptions are that ExistRR falls back to 1,
     * which makes GetRelatedResources query the database, and that LastModifiedBy and UUID keep
     * their current values. The lock, ACL, unique-naming and index-on-store state are not in the
     * bag, and loading does not mark the folder dirty.
     */
    public void Serialize( IXPPropertyBag spBag, boolean storing )
    {
        try
        {
            m_LocalizedObject.Serialize(spBag, storing);   
            if(storing)
            {
                m_LocalizedObject.Serialize(spBag, storing);                
                
                PXINT_SAVE(spBag, gx_bstrFolder_Prop_OwnerID, m_lOwnerID);
                PXINT_SAVE(spBag, gx_bstrFolder_Prop_ObjectID, m_lObjectID);
                PXDATE_SAVE(spBag, gx_bstrFolder_Prop_Created, m_dtCreated);
                PXDATE_SAVE(spBag, gx_bstrFolder_Prop_LastModified, m_dtLastModified);
                PXINT_SAVE(spBag, gx_bstrFolder_Prop_LastModifiedBy, m_lLastModifiedByUserID);
                PXINT_SAVE(spBag, gx_bstrFolder_Prop_FolderLevel, m_lFolderLevel);
                PXSTRING_SAVE(spBag, gx_bstrFolder_Prop_PresentationHint, m_strPresentationHint);
                PXINT_SAVE(spBag, gx_bstrFolder_Prop_ClassificationSettings, m_lClassificationFlags);
                PXINT_SAVE(spBag, gx_bstrFolder_Prop_ParentFolderID, m_lParentFolderID);
                PXINT_SAVE(spBag, gx_bstrFolder_Prop_DefaultSubfolderID, m_lDefaultSubfolderID);
                PXSTRING_SAVE(spBag, gx_bstrFolder_Prop_Path, m_strPath);
                PXINT_SAVE(spBag, gx_bstrFolder_Prop_DefaultOrderBy, m_lDefaultOrderBy);
                PXINT_SAVE(spBag, gx_bstrFolder_Prop_DefaultSearchOrderBy, m_lDefaultSearchOrderBy);
                PXINT_SAVE(spBag, gx_bstrFolder_Prop_ExistRR, m_lExistRR);
                PXSTRING_SAVE(spBag, gx_bstrFolder_Prop_UUID, m_strObjectUUID);
                // no saving of Lock
                // no saving of ACLs   
            }
            else // loading
            {
                m_LocalizedObject.Serialize(spBag, storing);
                
                m_lOwnerID = PXINT_LOAD(spBag, gx_bstrFolder_Prop_OwnerID, 0);
                m_lObjectID = PXINT_LOAD(spBag, gx_bstrFolder_Prop_ObjectID, 0);
                m_dtCreated = PXDATE_LOAD(spBag, gx_bstrFolder_Prop_Created, new XPDateTime());
                // LastModified defaults to the Created value loaded just above, so the two reads
                // must stay in this order.
                m_dtLastModified = PXDATE_LOAD(spBag, gx_bstrFolder_Prop_LastModified, m_dtCreated);
                m_lLastModifiedByUserID = PXINT_LOAD(spBag, gx_bstrFolder_Prop_LastModifiedBy, m_lLastModifiedByUserID);
                m_lFolderLevel = PXINT_LOAD(spBag, gx_bstrFolder_Prop_FolderLevel, 0);
                m_strPresentationHint = PXSTRING_LOAD(spBag, gx_bstrFolder_Prop_PresentationHint, "");
                m_lClassificationFlags = PXINT_LOAD(spBag, gx_bstrFolder_Prop_ClassificationSettings, 4096);
                m_lParentFolderID = PXINT_LOAD(spBag, gx_bstrFolder_Prop_ParentFolderID, 0);
                m_lDefaultSubfolderID = PXINT_LOAD(spBag, gx_bstrFolder_Prop_DefaultSubfolderID, 0);
                m_strPath = PXSTRING_LOAD(spBag, gx_bstrFolder_Prop_Path, "");
                m_lDefaultOrderBy = PXINT_LOAD(spBag, gx_bstrFolder_Prop_DefaultOrderBy, 16);
                m_lDefaultSearchOrderBy = PXINT_LOAD(spBag, gx_bstrFolder_Prop_DefaultSearchOrderBy, 1);
                // A bag written without ExistRR loads as 1 here, while a newly constructed folder
                // starts at 0.
                m_lExistRR = PXINT_LOAD(spBag, gx_bstrFolder_Prop_ExistRR, 1);
                m_strObjectUUID = PXSTRING_LOAD(spBag, gx_bstrFolder_Prop_UUID, m_strObjectUUID);
                // no loading of Lock
                // no loading of ACLs   
                
                // the object is not marked dirty when loading from a property bag
            }

        } catch ( Exception exc )
        {
            // Most methods here end this way: the exception is logged with the method name and
            // arguments, then rethrown as an XPException wrapping the original, so callers see one
            // exception type.
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.Serialize", "spBag", spBag, "storing", new Boolean(storing)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    
    /**
     * Setting dirty also stamps the current session user and the current time as last modifier, so
     * every setter and Store records who changed the folder. Clearing dirty resets the
     * name-changed flag and the ACL's dirty state, so the next GetDirty starts clean.
     */
    public void SetDirty(boolean bDirty)
    {
        super.SetDirty(bDirty);
        // the last modified user and time are taken from the current session
        if(bDirty)
        {
            m_lLastModifiedByUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
            m_dtLastModified = new XPDateTime();
        }
        else
        {
            m_bNameChanged = false;
            if( null!=m_spACL )
            {
                IPTPersist spPersistACL = (IPTPersist)m_spACL;
                spPersistACL.SetDirty(false);
            }
        }
    }
    
    /**
     * Reports dirty when the base object is dirty, and otherwise when the ACL exists and is dirty.
     * An ACL that was never loaded counts as clean.
     */
    public boolean GetDirty()
    {
        boolean bDirty = super.GetDirty();
        if( false != bDirty )
            return bDirty;
        
        if( null == m_spACL )
            return bDirty;        
        
        IPTPersist spPersistACL = (IPTPersist)m_spACL;
        return spPersistACL.GetDirty();
    }

    
    /**
     * Add a classification filter
     * @param lObjectID [INP]
     */
    public void AddClassificationFilter(int lObjectID)
    {
        try
        {
            // Requires this instance to hold the lock (state 1) and the folder to be stored,
            // because the filter link is written to the database immediately rather than at Store.
            // VerifyValidFilter throws for an object ID that is not a filter, and the insert is
            // expected to affect exactly one row.
            CheckLocked();
        
            OpenCode.Assert(false == IsNewFolder());
            synchronized (GetSynchronizeLock()) {
            
                VerifyValidFilter( lObjectID );
                
                String strQuery = DirPkgSQL.GetQuery("ADD_CLASSIFICATION_FILTER");
                IOKDBCommand spCommand = GetInternalSession().CreateCommand(strQuery);
                spCommand.SetInt(0, m_lObjectID);
                spCommand.SetInt(1, lObjectID);
                
                int nRows = spCommand.Execute();
                OpenCode.Assert(1 == nRows);
            }
                    
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.AddClassificationFilter", "lObjectID", new Integer(lObjectID)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    
    /**
     * Adds the current user to the folder's experts, category 74 in vsaRRExpertCategory, writing
     * to the database rather than waiting for Store. It fails for an unstored folder, for a user
     * without activity right 35, or for an access level below 3. It returns quietly if the user is
     * already listed. Otherwise the existing experts are copied into the array ahead of the
     * current user, the whole array goes to InternalSetData, and the ExistRR column is updated by
     * SQL.
     */
    public void AddUserAsRelatedExpert()
    {
        try
        {
            // make sure we are stored and the user may add themselves as an expert
            if( IsNewFolder() )         
                ThrowException( "Related Experts can only set after the folder is stored.", -2147024891 );

            if( false == m_InternalSession.GetSessionInfo().CheckForActivityRight(35) )
                ThrowException( "Error: Current user does not have the right to add themselves as a Related Expert.", -2147024891 );
            
            IPTServerContext spSC = (IPTServerContext)this;
            if( spSC.GetAccessLevel() < 3 )
                ThrowException( "Error: Current user does not have SELECT access to this folder.", -2147024891 );
                        
            int nCurrentUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
            int [] vsaRRExpertCategory = {74};
            // When m_lExistRR is 0 the returned entry is null, so the array below gets one column
            // and only the current user is written.
            Object [] vsaRRResults = GetRelatedResources(vsaRRExpertCategory);
            Object vRRExperts = vsaRRResults[0];
            
            Object[][] saPropertyRefData;
            int nExpertCount = 0;
            if( null!=vRRExperts )
            {
                IPTQueryResult spQueryResult = (IPTQueryResult)vRRExperts;
                nExpertCount = spQueryResult.RowCount();
                // Two rows, category and expert ID, with one column per existing expert plus a
                // spare column for the current user. For experts 5 and 9 and user 7 the array ends
                // as [[74,74,74],[5,9,7]].
                saPropertyRefData = new Object[2][nExpertCount+1];
                for( int i=0; i<nExpertCount; i++ )
                {
                    // The column tagged 1 holds the expert's object ID, matching the column tags
                    // GetRelatedResources assigns.
                    int nExpertID = spQueryResult.ItemAsInt(i,1);
                    
                    if( nExpertID == nCurrentUserID )
                    {
                        logger.Info("CPTFolder::AddUserAsRelatedExpert Current user already a Related Expert on this folder.");
                        return;
                    }
                    
                    saPropertyRefData[0][i] = new Integer(74);
                    saPropertyRefData[1][i] = new Integer(nExpertID);
                }                
            }
            else
            {
                // no previous experts, so the array will be smaller
                saPropertyRefData = new Object[2][1];
            }

            saPropertyRefData[0][nExpertCount] = new Integer(74);
            saPropertyRefData[1][nExpertCount] = new Integer(nCurrentUserID);

            // 17 is this class's own ID from GetClassID, so the category/ID pairs are written as
            // reference data of this folder object.
            PTObjectProperties.InternalSetData(m_InternalSession, m_lObjectID, 17, "PTPROPERTYDATA_REF", saPropertyRefData, 1);
            

            //Update the ExistRR flag
            String strQuery = DirPkgSQL.GetQuery("UPDATE_EXIST_RR");
            // Only the database column changes here. m_lExistRR in memory keeps its old value
            // until the next Store recounts it.
            IOKDBCommand spCommand = m_InternalSession.CreateCommand(strQuery);
            spCommand.SetInt(0, m_lObjectID);
            spCommand.Execute();
        }
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.AddUserAsRelatedExpert"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }    
    }
    
    public IPTCatalog GetCatalog()
    {
        try
        {
            return m_pCatalog;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetCatalog"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    
    /**
     * Determine how the filters in the filter list are joined
     * @return 1 or 2, depending on the join flag set on the folder
     */
    public int GetClassificationFiltersOperator()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                int lOp=0;
                // When both operator bits are set, 0x1000 wins and gives 1. With neither set, the
                // flags are treated as an internal settings error and the call throws.
                if( 0 != (m_lClassificationFlags & 0x1000) )
                    lOp = 1;
                else if( 0 != (m_lClassificationFlags & 0x2000) )
                    lOp = 2;
                else  //  ERROR
                    ThrowException( "PTFolder:GetClassificationFiltersOperator: Internal Folder settings error", -2147467259 );
            
                return lOp;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetClassificationFiltersOperator"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    
    /**
     * Finds the data source that applies to this folder by walking up the tree. At each folder it
     * reads the single property-reference data for property 60 and returns the first non-null
     * value in the column tagged 67108864. It returns 0 when the top level is reached without a
     * value. Each ancestor is opened through the session's catalog, so the walk costs one open and
     * one property query per level.
     */
    public int GetDefaultDataSource()
    {
        try
        {
            IPTFolder spFolder = (IPTFolder)this;

            // walk up the folder tree until a folder with a data source is found
            while( true )
            {
                IPTObject spObject = (IPTObject)spFolder;
                IPTObjectProperties spObjectProperties = spObject.GetObjectProperties();
                IPTQueryResult spQueryResult = spObjectProperties.GetSinglePropertyRefData(60, 0);
                int lNumRows = spQueryResult.RowCount();
            
                // The single-property query must yield exactly one row. The value in that row may
                // still be null, meaning no data source is set on that folder.
                OpenCode.Assert(1 == lNumRows);
                Object varDataSourceID = spQueryResult.ItemAsObject(0, 67108864);
                if(null!=varDataSourceID)
                {
                    return XPConvert.ToInteger(varDataSourceID);
                }
                
                int lParentFolderID = spFolder.GetParentFolderID();
                // Parent ID 0 marks the top level, which ends the walk.
                if(0 == lParentFolderID)
                    break;
                spFolder = GetInternalSession().GetSession().GetCatalog().OpenFolder(lParentFolderID, false);
            }

            return 0;
        }
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetDefaultDataSource"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    /**
     * Query the folder for how cards are to be sorted if there is no user-specified order
     * @return the property ID used for ordering
     */
    public int GetDefaultOrderBy()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                return m_lDefaultOrderBy;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetDefaultOrderBy"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    /**
     * Query the folder for how cards are to be sorted if there is no user-specified order, when performing a Search
     * @return the property ID used for ordering
     */
    public int GetDefaultSearchOrderBy()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                return m_lDefaultSearchOrderBy;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetDefaultSearchOrderBy"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }

    // properties
    public int GetFolderLevel()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                // A level of 0 means not computed. InitPathAndLevel fills both path and level, so
                // the first call on a folder may query the parent's path through the catalog.
                if( 0 == m_lFolderLevel )
                    InitPathAndLevel();
                return m_lFolderLevel;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetFolderLevel"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    public int GetParentFolderID()
    {
        try
        {
            // this information is held on the stored object so there is no caching needed here
            return m_lParentFolderID;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetParentFolderID"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    public String GetPath()
    {
        try
        {
            // if the path is empty it is computed from the parent folder
            synchronized (GetSynchronizeLock()) 
            {
                // An empty path triggers the lazy computation. Afterwards the path is non-empty,
                // because InitPathAndLevel always appends a backslash and the name.
                if( null == this.m_strPath || 0 == this.m_strPath.length() )
                    InitPathAndLevel();
            
                OpenCode.Assert( null != this.m_strPath );
                OpenCode.Assert( 0 != this.m_strPath.length() );
            
                return this.m_strPath;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetPath"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    /**
     * Returns one row per level of the stored path, read from a single database row and localized
     * for the session language. Columns are tagged 131072 for the 1-based level, 1 for the folder
     * ID and 16 for the name. Unlike GetPath, it reads the database on every call and ignores
     * m_strPath.
     */
    public IPTQueryResult GetPathAsQueryResult()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                // the query returns one row: FolderLevel, ID1 ... IDN, Name1 ... NameN
                // the result has one row per level:
                // Level (1-based) | PathID | Name
                
                String strQuery = DirPkgSQL.GetQuery("QUERY_PATH");
                IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
                spCursor.SetInt(0, m_lObjectID);
                IOKDBResultSet results = spCursor.Open(-1);
                // The assert and the explicit check cover the same case: no row means the folder
                // ID is not in the table.
                OpenCode.Assert( !results.IsEmpty() );
                if( results.IsEmpty() )
                    ThrowException( "Error in CPTFolder::get_PathAsQueryResult- no rows returned for Folder "+m_lObjectID+"- folder may not exist", -2147467259 );
            
                IOKDBRow spRow = results.GetRow(0);
                // Column 0 holds the number of levels N, the IDs follow in columns 1 to N, and the
                // names start at column 29. Column lIndex+1 and column lIndex+29 therefore belong
                // to the same level.
                int lNumLevels = spRow.GetInt(0);
            
                Object[][] saPath = new Object[3][lNumLevels];
                String sUserLang = m_InternalSession.GetIntlLanguage();
                for (int lIndex = 0; lIndex < lNumLevels; lIndex++)
                {
                    int lParentFolderID = spRow.GetInt(lIndex+1);
                    String sTempName = spRow.GetString(lIndex+28+1);
                    // The first character of each stored name is dropped before use.
                    String sParentName = sTempName.substring(1);
                    
                    //Localize the sParentName
                    String sLocalizedName = PTLocalizedStrings.g_cacheLocalizedStrings.LookupString(m_InternalSession, 17, lParentFolderID, 0, sUserLang);   
                    // A localized string for the folder class 17 in the session language replaces
                    // the stored name when one exists; null keeps the stored name.
                    if(sLocalizedName != null)
                        sParentName = sLocalizedName;

                    // Rows are numbered 1 to N in the order in which the IDs appear in the stored
                    // row.
                    int varParentLevel = (int) lIndex + 1;   //This is 1-based
                    saPath[0][lIndex] = new Integer(varParentLevel);
                    saPath[1][lIndex] = new Integer(lParentFolderID);
                    saPath[2][lIndex] = sParentName;
                }

                int[] arPropIDs  = new int[3];
                arPropIDs[0] =   131072; 
                arPropIDs[1] =   1;
                arPropIDs[2] =   16; 
                IPTQueryResult spQR = new PTQueryResult( arPropIDs, saPath );
                return spQR;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetPathAsQueryResult"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    public String GetPresentationHint()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                return m_strPresentationHint;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetPresentationHint"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    /**
     * Wraps a single category ID in a one-element array, so the returned array has exactly one
     * entry.
     */
    public Object[] GetRelatedResources(int nRelatedResourceID)
    {
        try
        {
            int [] vsaRelatedResourceIDs = {nRelatedResourceID};
            return GetRelatedResources(vsaRelatedResourceIDs);
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetRelatedResources", "nRelatedResourceID", new Integer(nRelatedResourceID)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    /**
     * Returns one entry per requested category, in request order. An entry is a PTQueryResult of
     * related objects the current user can see for categories 71 to 75, or null for any other
     * category, or null for every category when m_lExistRR is 0. Visibility is handed to the SQL
     * as a list of the user's group IDs followed by the negated user ID. An empty input array
     * returns null rather than an empty array.
     */
    public Object[] GetRelatedResources(int[] vsaRelatedResourceIDs)
    {
        try
        {
            // one query is done per element of this array
            int nNumRRCategories = vsaRelatedResourceIDs.length;
            if( 0 == nNumRRCategories ) //Base case- no RR
                return (Object[])null;
            
            String sUserLang = m_InternalSession.GetIntlLanguage();
            IPTQueryResult spMainQueryResult;
            Object[] saRelatedResources = new Object[nNumRRCategories];
            int[] arColumnsIDs;
            for (int lRRCount = 0; lRRCount < nNumRRCategories; lRRCount++)
            {
                int lPropertyID = vsaRelatedResourceIDs[lRRCount];

                // Relying on the cached flag saves one query per category. The flag is recounted
                // on every Store.
                if( 0 == m_lExistRR )
                {//Do not perform the DB query because the Folder does not have RR data
                    saRelatedResources[lRRCount] = (Object)null;
                }//End of do not perform the DB query part
                else if( 71 == lPropertyID ||
                         72 == lPropertyID ||
                         73 == lPropertyID ||
                         74 == lPropertyID ||
                         75 == lPropertyID )
                {//Perform the DB query part
                    
                    XPStringBuilder strGroupIDs = new XPStringBuilder();

                    //Construct the list of groups that this user belongs to to be used in the SQL query                
                    Object[] arGroupIDs = (Object[])GetInternalSession().GetSessionInfo().GetCurrentUserGroupIDs();
                    // For groups 5 and 7 and user 42, the list becomes "5, 7, -42".
                    for( int i=0; i<arGroupIDs.length; i++ )
                    {
                        if( 0 == i )
                            strGroupIDs.Append( arGroupIDs[i] );
                        else
                            strGroupIDs.Append( ", " ).Append( arGroupIDs[i] );
                    }
                    //Also put in the -UserID in order to determine the user's RR
                    strGroupIDs.Append( ", " ).Append( -GetInternalSession().GetSessionInfo().GetCurrentUserID() );
                     
                    //Perform the SQL Query
                    IOKDBCursor spCursor;
                    // Categories 74 and 75 share one query with only the ID list substituted.
                    // Categories 71 to 73 also substitute the object table and its security table
                    // chosen by the switch below.
                    if( 74 == lPropertyID ||
                        75 == lPropertyID )                        
                    {
                        // experts and users come from the users table
                        String strQuery = DirPkgSQL.GetQuery("SELECT_RELATED_USERS");
                        // The ID list is inserted into the SQL text by token replacement, while
                        // the category and folder ID are bound as parameters 0 and 1 below.
                        String strSQL = Global.ReplaceTokens(strQuery, strGroupIDs.ToString());
                        spCursor = GetInternalSession().CreateCursor(strSQL);                        
                    }
                    else
                    {
                        // get info from the correct table as needed
                        String strObjectTable;
                        String strObjectSecurityTable;
                        switch( lPropertyID )
                        {
                        case 71:
                            strObjectTable = "PTCOMMUNITIES";
                            strObjectSecurityTable = "PTCOMMSECURITY";
                            break;
                        case 72:
                            strObjectTable = "PTFOLDERS";
                            strObjectSecurityTable = "PTFOLDERSECURITY";
                            break;
                        case 73:
                            strObjectTable = "PTGADGETS";
                            strObjectSecurityTable = "PTGADGETSECURITY";
                            break;
                        default:
                            saRelatedResources[lRRCount] = (Object)null;
                            continue;
                        }
                        
                        String strQuery = DirPkgSQL.GetQuery("SELECT_RELATED_RESOURCES");
                        String strSQL = Global.ReplaceTokens(strQuery, strObjectTable, strObjectSecurityTable, strGroupIDs.ToString());
                        spCursor = GetInternalSession().CreateCursor(strSQL);
                    }

                    spCursor.SetInt(0, lPropertyID);
                    spCursor.SetInt(1, m_lObjectID);
                    IOKDBResultSet results = spCursor.Open(-1);
                    int nNumResults = results.GetNumRows();
                    // The result is inverted to column-major form, so saRRs[c][r] is column c of
                    // row r, and the localization loop below indexes it that way.
                    Object[][] saRRs = Global.InvertToPortalResultSet( results );                    
                    
                    // patch up the results to apply a local name to the localized items
                    if(false == results.IsEmpty())
                    {
                        // The class ID for the localized-name lookup follows the category;
                        // category 72 uses 17, this class's own folder ID.
                        int lClassID = 0;
                        switch( lPropertyID )
                        {
                        case 71:
                            lClassID = 512;
                            break;
                        case 72:
                            lClassID = 17;
                            break;
                        case 73:
                            lClassID = 43;
                            break;
                        case 74:
                        case 75:
                            lClassID = 1;
                            break;
                        default:
                            break;
                        }
                        
                        //Columns in results are as per the query (SELECT_RELATED_*):
                        //ObjectID, DisplayName, IconID, IsLocalized
                        //Now localize for each row as needed
                        for(int i = 0; i < nNumResults; i++)
                        {
                            int nIsLocalized = XPConvert.ToInteger( saRRs[3][i] );
                            // Only rows flagged as localized get a lookup, and a missing
                            // translation leaves the stored display name in column 1.
                            if( 0 != nIsLocalized )
                            {
                                int rrID = XPConvert.ToInteger( saRRs[0][i] );
                                String sLocalizedName = PTLocalizedStrings.g_cacheLocalizedStrings.LookupString( m_InternalSession, lClassID, rrID, 0, sUserLang );   
                                
                                if(sLocalizedName != null)
                                {
                                    saRRs[1][i] = sLocalizedName;
                                }
                            }
                        }
                    }
                    
                    // Tags are applied by position to the four selected columns listed above, so
                    // ObjectID is tagged 1 and DisplayName 16.
                    arColumnsIDs = new int[]{1, 16, 32, 8};
                    spMainQueryResult = new PTQueryResult(arColumnsIDs, saRRs);
                    saRelatedResources[lRRCount] = spMainQueryResult;
                }//End of perform the DB query part
                else
                {//Not handled
                    saRelatedResources[lRRCount] = (Object)null;
                }
            }        
            return saRelatedResources;
        }
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetRelatedResources", "vsaRelatedResourceIDs", vsaRelatedResourceIDs});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }

    /**
     * Reads one folder setting. For 1, 2, 4, 65536 and 131072 it returns the matching bit of
     * m_lClassificationFlags as 0 or 1, for 8 the default subfolder ID, and for 100 the
     * index-on-store value. Unknown IDs throw, including 777, which SetSettings accepts. These IDs
     * are separate from those of GetServerContextSettings.
     */
    public int GetSettings(int lSettingID)
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                int lValue;
                switch (lSettingID)
                {
                case 1: // pass all cards
                    lValue = (0 != (m_lClassificationFlags & 1)) ? 1 : 0;
                    return lValue;

                case 2: // pass no cards
                    lValue = (0 != (m_lClassificationFlags & 2)) ? 1 : 0;
                    return lValue;

                case 4:
                    lValue = (0 != (m_lClassificationFlags & 4)) ? 1 : 0;
                    return lValue;

                case 8: // default subfolder
                    return m_lDefaultSubfolderID;

                case 100: // index on store
                    return m_nIndexOnStore;

                case 65536:
                    lValue = (0 != (m_lClassificationFlags & 0x10000)) ? 1 : 0;
                    return lValue;
                                           
                case 131072:
                    lValue = (0 != (m_lClassificationFlags & 0x20000)) ? 1 : 0;
                    return lValue;

                default:
                    throw ThrowException( "PTFolder:GetSettings: setting " + lSettingID + " is unknown", -2147024809 );   
                }
            }
        }
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetSettings", "lSettingID", new Integer(lSettingID)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    /**
     * Setting 1 reports unique naming as 1 or 0. Setting 3 reports whether the ACL has unsaved
     * changes, and gives 0 when no ACL has been loaded. Any other ID throws.
     */
    public int GetServerContextSettings(int lSettingID)
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                switch( lSettingID )
                {
                case 1: // unique naming
                    return m_bUniqueNaming ? 1 : 0;
                case 3: // ACL is dirty
                {
                    boolean bDirty = false;
                    if( null != m_spACL )
                    {
                        bDirty = ((IPTPersist)m_spACL).GetDirty();
                    }
                    return bDirty ? 1 : 0;
                }
                default: 
                    ThrowException( "Unsupported server context setting.", -2147024809 );
                    return 0;
                }
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetServerContextSettings", "lSettingID", new Integer(lSettingID)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    /**
     * Maps the folder access level onto a three-step scale: 0, 1 and 3 give 0, edit level 7 gives
     * 1, and admin level 15 gives 2. Any other value, such as 5, throws.
     */
    public int GetSubmitAccessLevel()
    {
        try
        {
            switch( m_lAccessLevel )
            {
            case 0:
            case 1:
            case 3:
                return 0;
            case 7:
                return 1;
            case 15:
                return 2;
            default:
                throw new PTException( "Unkown access level", -2147467259 );
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetSubmitAccessLevel"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }


    /**
    * Query the folder to extract properties of the cards in it.
    * The result can be paged by specifying <b>SkipRows</b> and <b>MaxRows</b>.
    * If no order is given, the rows are ordered by the DefaultOrderBy property of the folder.
    * @param lPropIDMask [in] specifies the properties of the cards that are to be returned.
    * @param bIncludeUnapproved [in] when true, the query also includes cards that are not approved;
    *        this requires edit access to the folder.
    * @param vOrderBy [in] the property to order by, or null to use the DefaultOrderBy property of the folder.
    * @param lSkipRows [in] number of rows to be skipped
    * @param lMaxRows [in] number of rows to display
    * @param vQueryFilter [in] either null (all cards in folder) or a query filter array.
    * @return a resultset containing the details of the cards in this query.
    */
    public IPTQueryResult QueryCards(int lPropIDMask, 
                              boolean bIncludeUnapproved, 
                              Object  vOrderBy, 
                              int lSkipRows, 
                              int lMaxRows, 
                              Object[][] vQueryFilter )
    {
        try
        {
            // Cards are found by the stored folder ID, so an unstored folder cannot be queried.
            // Including unapproved cards also needs edit access, which is checked before entering
            // the synchronized block.
            if( IsNewFolder() )
            {
                ThrowException( "Folders can have cards in them only after the folder is stored.", -2147024891 );
            }
            if( bIncludeUnapproved )
                CheckForEditAccess();
            
            synchronized (GetSynchronizeLock()) 
            {
                IPTQueryResult spQueryResult = InternalQueryCards( lPropIDMask, bIncludeUnapproved, vQueryFilter, lSkipRows, lMaxRows, vOrderBy );
                return spQueryResult;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.QueryCards", "lPropIDMask", new Integer(lPropIDMask), "bIncludeUnapproved", new Boolean(bIncludeUnapproved), "vOrderBy", vOrderBy, "lSkipRows", new Integer(lSkipRows), "lMaxRows", new Integer(lMaxRows), "vQueryFilter", vQueryFilter});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    /**
     * Boxes the int order so that the same checks and query run as for the Object overload.
     */
    public IPTQueryResult QueryCards(int lPropIDMask,
            boolean bIncludeUnapproved,
            int vOrderBy,
            int lSkipRows,
            int lMaxRows,
            Object[][] vQueryFilter)
    {
        try
        {
            Object oOrderBy = new Integer(vOrderBy);
            return QueryCards(lPropIDMask, bIncludeUnapproved, oOrderBy, lSkipRows, lMaxRows, vQueryFilter);
        } 
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.QueryCards", "lPropIDMask", new Integer(lPropIDMask), "bIncludeUnapproved", new Boolean(bIncludeUnapproved), "vOrderBy", new Integer(vOrderBy), "lSkipRows", new Integer(lSkipRows), "lMaxRows", new Integer(lMaxRows), "vQueryFilter", vQueryFilter});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }


    /**
     * Query the folder for the count of the cards in it.
     * @param bIncludeUnapproved [in] when this parameter is set to true, the query also 
     *        counts the cards that are not approved.
     * @return the count of cards in the folder (in a specified state(s))
     * @see #QueryCards(int, boolean, Object, int, int, Object[][])
     */
    public int QueryCardsCount(boolean bIncludeUnapproved)
    {
        try
        {
            if( IsNewFolder() )
            {
                ThrowException( "Folders can have cards in them only after the folder is stored.", -2147024891 );
            }
            
            if ( bIncludeUnapproved )
                CheckForEditAccess();

            synchronized (GetSynchronizeLock()) 
            {
                IOKDBCursor spCursor;
                
                // The two counts differ only in the SQL chosen. Both bind the folder ID as
                // parameter 0 and the current user as parameter 1, and expect one row with the
                // count in column N.
                if ( bIncludeUnapproved )
                {
                    String strQuery = DirPkgSQL.GetQuery("QUERY_CARDS_COUNT_INCLUDE_UNAPPROVED");
                    spCursor = GetInternalSession().CreateCursor(strQuery);
                }
                else 
                {
                    String strQuery = DirPkgSQL.GetQuery("QUERY_CARDS_COUNT_ONLY_APPROVED");
                    spCursor = GetInternalSession().CreateCursor(strQuery);                    
                }
                spCursor.SetInt(0, m_lObjectID);
                spCursor.SetInt(1, GetInternalSession().GetSessionInfo().GetCurrentUserID());
                IOKDBResultSet xpResultSet = spCursor.Open(-1);
                OpenCode.Assert( null != xpResultSet );
                OpenCode.Assert( 1 == xpResultSet.GetNumRows() );
                
                IOKDBRow xpRow = xpResultSet.GetRow(0);
                int nCardCount = xpRow.GetInt( "N" );
                
                return nCardCount;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.QueryCardsCount", "bIncludeUnapproved", new Boolean(bIncludeUnapproved)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    /**
     * Query the folder for its classification filters
     * @return a query result with the object IDs of the filters
     * @see IPTFolder
     */
    public IPTQueryResult QueryClassificationFilters()
    {
        try
        {
            if( IsNewFolder() )
            {
                ThrowException( "PTFolder:QueryClassificationFilters: This query can be performed only after the folder is stored.",
                                -2147467259 );
            }
            // Needs a stored folder and edit access, so Export, which calls this, fails for
            // callers below edit level. The single result column is tagged 4194304, the tag Export
            // and Import use to read each filter's object ID.
            CheckForEditAccess();
        
            synchronized (GetSynchronizeLock()) 
            {
                String strQuery = DirPkgSQL.GetQuery("SELECT_CLASSIFICATION_FILTERS");
                IOKDBCursor spCursor = GetInternalSession().CreateCursor(strQuery);
                spCursor.SetInt(0, m_lObjectID);
                IOKDBResultSet results = spCursor.Open(-1);
                // there is always a valid resultset to return: either a single row which is empty or more rows
                OpenCode.Assert( null != results );

                int[] arPropIDs = {4194304};
                IPTQueryResult spQR = new PTQueryResult(arPropIDs,Global.InvertToPortalResultSet( results ));
                return spQR;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.QueryClassificationFilters"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    public IPTQueryResult QuerySubfolders(int lPropIDMask,
                                   int lDepth,
                                   Object vOrderBy,
                                   int lSkipRows,
                                   int lMaxRows,
                                   Object[][] vQueryFilter)
    {
        try
        {
            if ( IsNewFolder() )//Subfolders only exist after the folder has been stored
            {
                ThrowException( "Subfolders can only exist after the folder is stored.", -2147024891 );
            }
    
            synchronized (GetSynchronizeLock()) 
            {
                // Depth must be 0 or 1 and is checked in InternalQuerySubfolders. lMaxRows and
                // lSkipRows go straight to the cursor for paging.
                IPTQueryResult spQueryResult = InternalQuerySubfolders( lPropIDMask, lDepth, vQueryFilter, lSkipRows, lMaxRows, vOrderBy);
                
                return spQueryResult;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.QuerySubfolders", "lPropIDMask", new Integer(lPropIDMask), "lDepth", new Integer(lDepth), "vOrderBy", vOrderBy, "lSkipRows", new Integer(lSkipRows), "lMaxRows", new Integer(lMaxRows), "vQueryFilter", vQueryFilter});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    
    /**
     * Boxes the int order and reuses the Object overload with all of its checks.
     */
    public IPTQueryResult QuerySubfolders(int lPropIDMask,
            int lDepth,
            int vOrderBy,
            int lSkipRows,
            int lMaxRows,
            Object[][] vQueryFilter)
    {
        try
        {
            Object oOrderBy = new Integer(vOrderBy);
            return QuerySubfolders(lPropIDMask, lDepth, oOrderBy, lSkipRows, lMaxRows, vQueryFilter);
        } 
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.QuerySubfolders", "lPropIDMask", new Integer(lPropIDMask), "lDepth", new Integer(lDepth), "vOrderBy", new Integer(vOrderBy), "lSkipRows", new Integer(lSkipRows), "lMaxRows", new Integer(lMaxRows), "vQueryFilter", vQueryFilter});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }


    /**
     * Query the folder for the count of subfolders in it.
     * @return the count of Subfolders in the folder.
     * @see #QuerySubfolders(int, int, Object, int, int, Object[][])
     */
    public int QuerySubfoldersCount()
    {
        try
        {
            if ( IsNewFolder() )//Subfolders only exist after the folder has been stored
            {
                ThrowException( "Subfolders can only exist after the folder is stored.", -2147024891 );
            }
    
            synchronized (GetSynchronizeLock()) 
            {
                // Binds the same folder and user parameters as the card count and reads the result
                // from column N; no depth or filter is passed.
                String strQuery = DirPkgSQL.GetQuery("QUERY_SUBFOLDERS_COUNT");
                IOKDBCursor spCursor = GetInternalSession().CreateCursor(strQuery);
                spCursor.SetInt(0, m_lObjectID);
                spCursor.SetInt(1, GetInternalSession().GetSessionInfo().GetCurrentUserID());
                IOKDBResultSet xpResultSet = spCursor.Open(-1);
                OpenCode.Assert( null != xpResultSet );
                OpenCode.Assert( 1 == xpResultSet.GetNumRows() );
            
                IOKDBRow xpRow = xpResultSet.GetRow(0);
                int nSubFolderCount = xpRow.GetInt( "N" );
            
                return nSubFolderCount;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.QuerySubfoldersCount"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    /**
     * Delete a classification filter
     * @param lObjectID [in]
     */
    public void RemoveClassificationFilter(int lObjectID )
    {
        try
        {
            // Same preconditions as AddClassificationFilter: lock held, folder stored and a valid
            // filter ID. The delete is expected to remove at least one row, so an ID that is a
            // filter but not linked to this folder fails the assert.
            CheckLocked();
        
            OpenCode.Assert(false == IsNewFolder());
    
            synchronized (GetSynchronizeLock())
            {
            
                VerifyValidFilter( lObjectID );
                        
                String strQuery = DirPkgSQL.GetQuery("DELETE_CLASSIFICATION_FILTER");
                IOKDBCommand spCommand = GetInternalSession().CreateCommand(strQuery);
                spCommand.SetInt(0, m_lObjectID);
                spCommand.SetInt(1, lObjectID);
                
                int nRows = spCommand.Execute();
                OpenCode.Assert(0 != nRows);
            }
            
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.RemoveClassificationFilter", "lObjectID", new Integer(lObjectID)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    
    /**
     * ScheduleRecursiveAction
     * Updates the folder job status with the given action type, in a transaction.
     * Does nothing unless the user has admin access to the folder.
     * Method defined in IPTScheduledOperation
     * @param nActionType - [in] type of action to schedule
     * @return int always 0
     * @see IPTScheduledOperation
     */
    public int ScheduleRecursiveAction(int nActionType)
    {
        try
        {
            if( 15 == m_lAccessLevel )
            {
                IOKDBTransaction vTransContext = null; 
                try
                {
                    // The update runs in its own transaction. Any Throwable rolls it back and is
                    // rethrown wrapped, so the commit below is reached only when Execute
                    // succeeded.
                    vTransContext = GetInternalSession().BeginTrans();
    
                    String strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_JOB_STATUS");
                    IOKDBCommand spCommand = GetInternalSession().CreateCommand(strQuery);
                    // Parameter 0 is the action type and parameter 1 the folder ID; only this
                    // folder's job-status row is written here.
                    spCommand.SetInt(0, nActionType);
                    spCommand.SetInt(1, m_lObjectID);

                    spCommand.Execute(vTransContext);
                }
                catch(Throwable e)
                {
                    m_InternalSession.RollbackTrans(vTransContext);
                            
                    throw XPException.GetInstance(e);
                }
                GetInternalSession().CommitTrans(vTransContext);
    
            }
            return 0;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.ScheduleRecursiveAction", "nActionType", new Integer(nActionType)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    /**
     * Indicate how the filters in the filter list are joined
     * @param lOperator [in] - 1 or 2
     * @see IPTFolder
     */
    public void SetClassificationFiltersOperator(int lOperator)
    {
        try
        {
            CheckForEditAccess();
    
            synchronized (GetSynchronizeLock()) 
            {
                switch( lOperator )
                {
                case 1:
                    // Each case clears the other operator bit before setting its own, so both bits
                    // are never set afterwards. An invalid operator throws before SetDirty,
                    // leaving the flags unchanged.
                    m_lClassificationFlags &= ~0x2000;
                    m_lClassificationFlags |= 0x1000;
                    break;
                case 2: 
                    // For example, flags 0x1003 with operator 2 become 0x0003 and then 0x2003,
                    // keeping the pass bits.
                    m_lClassificationFlags &= ~0x1000;
                    m_lClassificationFlags |= 0x2000;
                    break;
                default: 
                    ThrowException( "PTFolder:SetClassificationFiltersOperator: Invalid Operator: the filters in a Folder must be joined by either an AND or an OR.",
                                    -2147024809 );
                }
                SetDirty( true );
            
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetClassificationFiltersOperator", "lOperator", new Integer(lOperator)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    public void SetDefaultOrderBy(int vValue)
    {
        try
        {
            CheckForEditAccess();

            synchronized (GetSynchronizeLock()) 
            {
                int lPropID = (vValue);
                // A property ID is accepted if it appears in the folder schema or the card schema.
                // Both loops stop as soon as bValid is true, so a folder-schema match skips the
                // card scan.
                PTCatalog.CatalogObjPropInfo[] pPropInfo = PTCatalog.GetFolderSchema();
                boolean bValid = false;
                // ensure correct value being passed in
                // first check folder cols then card col
                for (int index = 0; false == bValid && index < pPropInfo.length; index++)
                {
                    if (pPropInfo[index].nPropID == lPropID)
                        bValid = true;
                }
    
                pPropInfo = PTCatalog.GetCardSchema();
                for (int index = 0; false == bValid && index < pPropInfo.length; index++)
                {
                    if (pPropInfo[index].nPropID == lPropID)
                        bValid = true;
                }
    
                if (!bValid)
                    ThrowException("PTFolder:SetDefaultOrderBy: Error: " + lPropID + " is not a valid value for the DefaultOrderBy property of folders",
                                   -2147024809);
    
                m_lDefaultOrderBy = lPropID;
                SetDirty(true);
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetDefaultOrderBy", "vValue", new Integer(vValue)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    public void SetDefaultSearchOrderBy(int vValue)
    {
        try
        {
            CheckForEditAccess();
            synchronized (GetSynchronizeLock()) 
            {
                // the value must be one of the catalog's order by properties
                int lPropID = vValue;
                
                boolean bValid = false;
                
                // Unlike SetDefaultOrderBy, validity here comes from the session catalog's list of
                // order-by properties, read from the column tagged 1.
                IPTQueryResult spQR = GetInternalSession().GetSession().GetCatalog().GetOrderByProperties();
                int lPropCount = spQR.RowCount();
                for (int i=0 ; i < lPropCount && !bValid; i++)
                {
                    int lCardPropID =  spQR.ItemAsInt(i,1);
                    if (lCardPropID == lPropID)
                        bValid = true;
                }
                    
                if (!bValid)
                {
                    ThrowException( "Error: " + lPropID + " is not a valid value for the DefaultOrderBy property of folders",
                                    -2147024809 );
                    
                }
                
                m_lDefaultSearchOrderBy = lPropID;
                
                SetDirty(true);
            }
        } 
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetDefaultSearchOrderBy", "vValue", new Integer(vValue)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }

    public void SetPresentationHint(String  strPresentationHint)
    {
        try
        {
            CheckForEditAccess();
    
            synchronized (GetSynchronizeLock()) 
            {
                // Up to 255 characters are accepted and 256 throws. A null hint fails on length()
                // and is reported through the catch.
                int lLen = strPresentationHint.length();
                if( 255 < lLen )
                {
                    ThrowException( "PTFolder:SetPresentationHint: " + IDS_ERR_STRINGLENGTH + 255,
                        -2147024809 );
                }
                m_strPresentationHint = strPresentationHint;
                SetDirty( true );
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetPresentationHint", "strPresentationHint", strPresentationHint});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    /**
    * Set Folder properties
    * @param lSettingID [in] selects the property to manipulate. The valid values include:
    *        <dl><li><b>1</b>: pass all cards mode
    *        <li><b>2</b>: pass no cards mode
    *        <li><b>8</b>: the default subfolder
    *        <li><b>100</b>: if 1, the objects in this folder are indexed on store
    *        <li><b>777</b>: early ID assignment (does not mark the folder dirty)
    */
    public void SetSettings(int lSettingID, Object vValue)
    {
        try
        {
            CheckForEditAccess();
            synchronized (GetSynchronizeLock()) 
            {
    
                // Every accepted setting except 777 ends with SetDirty(true), and unknown IDs
                // throw before anything changes. For the bit settings only the value 1 sets the
                // bit; any other number, such as 0 or 2, clears it.
                switch( lSettingID )
                {
                case 1:
                    {
                    int lValue = (XPConvert.ToInteger(vValue));
                    // Pass-all and pass-none exclude each other only when one is being turned on.
                    // Setting 1 to 1 fails while bit 2 is set, but clearing either mode is always
                    // allowed.
                    if( 1 == lValue )
                    {
                        // pass all cannot be set while pass no cards mode is set
                        if( 0 != (m_lClassificationFlags & 2) )
                            ThrowException( "PTFolder:SetSettings: Folder in pass no cards mode. Please clear the no-pass mode setting first.",
                                            -2147024891 );
                    }
                    if( 1 == lValue )
                        m_lClassificationFlags |= 1;
                    else
                        m_lClassificationFlags &= ~1;

                    }
                    break;
                case 2:
                    {
                    int lValue = (XPConvert.ToInteger(vValue));
                    if( 1 == lValue )
                    {
                        // pass no cards cannot be set while pass all cards mode is set
                        if( 0 != (m_lClassificationFlags & 1) )
                            ThrowException( "PTFolder:SetSettings: Folder in pass all cards mode. Please clear the all-pass mode setting first.",
                                            -2147024891 );
                    }
                    if( 1 == lValue )
                        m_lClassificationFlags |= 2;
                    else
                        m_lClassificationFlags &= ~2;

                    }
                    break;
                case 4:
                    {
                    int lValue = XPConvert.ToInteger(vValue);

                    if( 1 == lValue )
                        m_lClassificationFlags |= 4;
                    else
                        m_lClassificationFlags &= ~4;
                    }
                    break;
                case 8:
                    {
                    m_lDefaultSubfolderID = XPConvert.ToInteger(vValue);
                    }
                    break;
                case 100:
                    {
                    int value = XPConvert.ToInteger(vValue);
                    // Any value other than 1 stores 0.
                    m_nIndexOnStore = 1 == value ? 1 : 0;
                    }
                    break;
                case PT_FOLDER_SETTINGS_DOT_PT_FOLDER_EARLY_ID_ASSIGNMENT:
                    this.m_EarlyIdAssignment=XPConvert.ToInteger(vValue)!=0;
                    return;
                case 65536:
                    {
                    int lValue = XPConvert.ToInteger(vValue);

                    if( 1 == lValue )
                        m_lClassificationFlags |= 0x10000;
                    else
                        m_lClassificationFlags &= ~0x10000;
                    }
                    break;
                case 131072:
                    {
                    int lValue = XPConvert.ToInteger(vValue);

                    if( 1 == lValue )
                        m_lClassificationFlags |= 0x20000;
                    else
                        m_lClassificationFlags &= ~0x20000;
                    }
                    break;
                default:
                    ThrowException( "PTFolder:SetSettings: setting " + lSettingID + " is unknown",
                                    -2147024809 );   
                }
                SetDirty( true );
            
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetSettings", "lSettingID", new Integer(lSettingID), "vValue", vValue});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    public IPTQueryResult SimpleQueryCards(Object vOrderBy, Object[][] vQueryFilter)
    {
        try
        {
            if( IsNewFolder() )
            {
                ThrowException( "Folders can have cards in them only after the folder is stored.", -2147024891 );
            }
            
            synchronized (GetSynchronizeLock()) 
            {
                // Fixes the mask to -1, approved cards only, skip 0 and max rows -1. No
                // edit-access check is needed because unapproved cards are excluded.
                IPTQueryResult spQueryResult = InternalQueryCards( -1, false, vQueryFilter, 0, -1, vOrderBy );
                return spQueryResult;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SimpleQueryCards", "vOrderBy", vOrderBy, "vQueryFilter", vQueryFilter});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }

    public IPTQueryResult SimpleQueryCards(int vOrderBy, Object[][] vQueryFilter)
    {
        try
        {
            Object oOrderBy = new Integer(vOrderBy);
            return SimpleQueryCards(oOrderBy, vQueryFilter);
        } 
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SimpleQueryCards", "vOrderBy", new Integer(vOrderBy), "vQueryFilter", vQueryFilter});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }

    public IPTQueryResult SimpleQuerySubfolders(Object oOrderBy, Object[][] arQueryFilter)
    {
        try
        {
            if ( IsNewFolder() ) //Subfolders only exist after the folder has been stored
            {
                ThrowException( "Subfolders can only exist after the folder is stored.", -2147024891 );
            }
    
            synchronized (GetSynchronizeLock()) 
            {
                // Passes depth 0, mask -1, skip 0 and max rows -1; there is no depth argument,
                // unlike QuerySubfolders.
                IPTQueryResult spQueryResult = InternalQuerySubfolders( -1, 0, arQueryFilter, 0, -1, oOrderBy );
                return spQueryResult;
            }
        } 
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SimpleQuerySubfolders", "oOrderBy", oOrderBy, "arQueryFilter", arQueryFilter});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }

    public IPTQueryResult SimpleQuerySubfolders(int oOrderBy, Object[][] arQueryFilter)
    {
        try
        {
            Object objOrderBy = new Integer(oOrderBy);
            return SimpleQuerySubfolders(objOrderBy,arQueryFilter);
        } 
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SimpleQuerySubfolders", "oOrderBy", new Integer(oOrderBy), "arQueryFilter", arQueryFilter});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }

    public int GetAdminFolderID()
    {
        try
        {
            // Always throws the not-supported error, as do GetImageUUID, SetAdminFolderID and
            // SetImageUUID; the return after it is never reached.
            ThrowException( "PTFolder does not support this method.", -2147467263 );
            
            return 0;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetAdminFolderID"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    /**
     * 17 is the class ID this folder uses for ACLs, locks, localized-string lookups, property
     * data, scheduler jobs and migration references.
     */
    public int GetClassID()
    {
        return 17;
    }

    public XPDateTime GetCreated()
    {
        try
        {
            //should be safe- NOT tied to a DB or QueryResult
            return m_dtCreated;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetCreated"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public String GetImageUUID()
    {
        try
        {
            ThrowException( "PTFolder does not support this method.", -2147467263 );
            
            return "";
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetImageUUID"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public XPDateTime GetLastModified()
    {
        try
        {
            return m_dtLastModified;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetLastModified"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public IPTObjectProperties GetObjectProperties()
    {
        try
        {
            synchronized( GetSynchronizeLock() )
            {
                // For an unstored folder the properties object is created with object ID 0 and is
                // kept even after the folder is stored.
                if( null == m_spObjectProperties )
                {
                    // there is going to be no duplicate creation of the properties even if we call this from 2 different threads,
                    // since this block is synchronized
                    m_spObjectProperties = new PTObjectProperties(GetInternalSession(), GetClassID(), GetObjectID(), GetAccessLevel(),
                                                       m_LocalizedObject.GetName(), m_LocalizedObject.GetDescription());
                }
                return m_spObjectProperties;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetObjectProperties"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    
    // put
    public void SetAdminFolderID(int Value)
    {
        try
        {
            ThrowException( "PTFolder does not support this method.", -2147467263 );
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetAdminFolderID", "Value", new Integer(Value)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public void SetImageUUID(String Value)
    {
        try
        {
            ThrowException( "PTFolder does not support this method.", -2147467263 );
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetImageUUID", "Value", Value});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public void SetLastModified( XPDateTime dtLastModified)
    {
        CheckForEditAccess();
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                // Dates at or before Global.INVALID_DATE are rejected. The edit-access check above
                // runs outside the try, so its error is not wrapped with this method's arguments.
                if( dtLastModified.GetTimeInMilliSeconds() <= Global.INVALID_DATE.GetTimeInMilliSeconds() )
                    ThrowException( "Invalid date value: " + dtLastModified, 
                                    -2147024809 );
    
                m_dtLastModified = dtLastModified;
                SetDirty(true);
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetLastModified", "dtLastModified", dtLastModified});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    /**
     * This getter and the name and localization getters below all read m_LocalizedObject under the
     * folder's synchronization lock.
     */
    public String GetDescription()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                return m_LocalizedObject.GetDescription();
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetDescription"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public boolean GetIsLocalized()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                return  m_LocalizedObject.GetIsLocalized();
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetIsLocalized"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public String GetLocalizedDescription()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                return  m_LocalizedObject.GetLocalizedDescription();
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetLocalizedDescription"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public Object[][] GetLocalizedDescriptions()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                return  m_LocalizedObject.GetLocalizedDescriptions();
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetLocalizedDescriptions"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public String GetLocalizedName()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                return  m_LocalizedObject.GetLocalizedName();
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetLocalizedName"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public Object[][] GetLocalizedNames()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                return  m_LocalizedObject.GetLocalizedNames();
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetLocalizedNames"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public String GetName()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                return  m_LocalizedObject.GetName();
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetName"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public String GetPrimaryLang()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                return  m_LocalizedObject.GetPrimaryLang();
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetPrimaryLang"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public boolean GetSupportsLocalization()
    {
        return true;
    }
    
    public void SetDescription( String bstrDescription)
    {
        // As in SetLastModified, edit access is checked before the try. SetIsLocalized,
        // SetLocalizedDescriptions, SetLocalizedNames and SetPrimaryLang below mark the folder
        // dirty without an access check of their own.
        CheckForEditAccess();
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                m_LocalizedObject.SetDescription( bstrDescription );
                SetDirty(true);
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetDescription", "bstrDescription", bstrDescription});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public void SetIsLocalized( boolean bIsLocalized)
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                m_LocalizedObject.SetIsLocalized( bIsLocalized );
                SetDirty(true);
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetIsLocalized", "bIsLocalized", new Boolean(bIsLocalized)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public void SetLocalizedDescriptions( Object[][] arrLocalizedDescriptions)
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                m_LocalizedObject.SetLocalizedDescriptions( arrLocalizedDescriptions );
                SetDirty(true);
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetLocalizedDescriptions", "arrLocalizedDescriptions", arrLocalizedDescriptions});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public void SetLocalizedNames( Object[][] arrLocalizedNames)
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                m_LocalizedObject.SetLocalizedNames( arrLocalizedNames );
                SetDirty(true);
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetLocalizedNames", "arrLocalizedNames", arrLocalizedNames});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    /**
     * Renames the folder after trimming the input and validating it with a maximum of 63 and the
     * characters newline, tab and backslash. A name equal to the current one returns without
     * marking the folder dirty. A real change sets m_bNameChanged for Store and, when the path is
     * already known, rewrites its last level. A null name fails on trim and is reported through
     * the catch.
     */
    public void SetName(String bstrName)
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                // the caller must have edit access on the folder to change the name
                CheckForEditAccess();
        
                // Trimming first means "  Docs " compares equal to a current name of Docs, and the
                // trimmed form is what gets stored.
                String strProposedName = bstrName.trim();
                Global.VerifyValidName( strProposedName, 63 , "\n\t" + '\\' );
    
                if( m_LocalizedObject.GetName().equals( strProposedName ))
                {
                    return;
                }
                // GetName still returns the old name here because the localizable object is
                // updated on the next line.
                logger.Info( "old name = {0}, new name = {1}, name is changed", GetName(),  strProposedName );
                m_LocalizedObject.SetName( strProposedName );
                m_bNameChanged = true;
                SetDirty( true );
    
                // replace the last part of the path with the new name
                if( null != m_strPath && !m_strPath.equals( "" ))
                {
                    XPArrayList arPathNames = new XPArrayList();
                    PTAdminCatalog.ParseFolderPath(m_strPath, arPathNames);
                    XPStringBuilder sbNewPath = new XPStringBuilder();
                    for( int i=0; i<arPathNames.GetSize()-1; i++ )
                        sbNewPath.Append( arPathNames.GetElement( i ) );
            
                    sbNewPath.Append("\\").Append( strProposedName );
                    m_strPath = sbNewPath.ToString();
                }
            
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetName", "bstrName", bstrName});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public void SetPrimaryLang( String bstrPrimaryLang)
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                m_LocalizedObject.SetPrimaryLang( bstrPrimaryLang );
                SetDirty(true);
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetPrimaryLang", "bstrPrimaryLang", bstrPrimaryLang});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    /**
     * Loads the folder's access list from the catalog on first use unless the constructor supplied
     * one. For an unstored folder the load uses object ID 0.
     */
    public IPTAccessList GetACL()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                if( null == m_spACL )
                    m_spACL = m_pCatalog.GetACL( 17, m_lObjectID );
                return m_spACL;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetACL"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public int GetAccessLevel()
    {
        try
        {
            //should be safe- NOT tied to a DB or QueryResult
            return m_lAccessLevel;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetAccessLevel"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public int GetLastModifiedBy()
    {
        try
        {
            return m_lLastModifiedByUserID;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetLastModifiedBy"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    
    /**
     * A held lock takes precedence over everything else. Early ID assignment makes a stored folder
     * report 2, which LockObject, Store and Import treat like a new folder.
     */
    public int GetLockState()
    {
        try
        {
            // 1 = locked, 0 = not locked, 2 = new object or early ID assignment
            int pLockState;
            if( null != m_spLock )
            {
                pLockState = 1;
            }
            // if no lock object and we have an objectid then the object is not programatically locked
            else if( 0 == GetObjectID() || m_EarlyIdAssignment)
            {
                pLockState = 2;
            }
            else
            {
                pLockState = 0;
            }
            
            return pLockState;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetLockState"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public int GetObjectID()
    {
        try
        {
            return m_lObjectID;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetObjectID"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
 
    public int GetOwnerID()
    {
        try
        {
            return m_lOwnerID;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetOwnerID"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    
    public IPTSession GetSession()
    {
        try
        {
            return m_InternalSession.GetSession();
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetSession"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    /**
     * For state 2 (new folder or early ID assignment) it returns true without touching the
     * database. If this instance already holds a lock, it throws. Otherwise edit access is
     * required and PTObjectLock.LockObject is asked for the lock; a null result returns false and
     * leaves m_spLock null.
     */
    public boolean LockObject()
    {
        try
        {
            boolean arg_pbLocked = false;
    
            synchronized (GetSynchronizeLock()) 
            {
                if( 1 == GetLockState() ) // on fresh objects that are unstored we return 2 so we don't report error state here
                    ThrowException( "Folder already locked.", -2147205113 );
                // new objects count as locked
                if ( 2 == GetLockState() )
                {
                    arg_pbLocked = true;
                    return arg_pbLocked;
                }
                CheckForEditAccess();
    
                OpenCode.Assert( null == m_spLock );
                
                m_spLock = PTObjectLock.LockObject( GetInternalSession(), 17, GetObjectID() );
                if( null == m_spLock )
                {
                    arg_pbLocked = false;
                    return arg_pbLocked;
                }
                arg_pbLocked = true;
            
                return arg_pbLocked;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.LockObject"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public void SetLastModifiedBy(int lObjectID )
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                m_lLastModifiedByUserID = lObjectID;
                SetDirty(true);
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetLastModifiedBy", "lObjectID", new Integer(lObjectID)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    /**
     * An ID can be assigned only while the folder is new, and a second call throws before
     * SetDirty. Assigning it moves GetLockState from 2 to 0 unless early ID assignment is on.
     */
    public void SetObjectID(int lObjectID )
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                if( 0 == m_lObjectID )
                {
                    m_lObjectID = lObjectID;
                }
                else
                {
                    ThrowException( "Cannot set the object ID more than once.", -2147467259 );
                }
                SetDirty(true);
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetObjectID", "lObjectID", new Integer(lObjectID)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public void SetOwnerID(int lOwner)
    {
        try
        {
            CheckForEditAccess();
            synchronized (GetSynchronizeLock()) 
            {
                m_lOwnerID = lOwner;
                SetDirty(true);
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetOwnerID", "lOwner", new Integer(lOwner)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    public void SetServerContextSettings(int lSettingID, int vValue)
    {
        try
        {
            CheckForEditAccess();
    
            synchronized (GetSynchronizeLock()) 
            {
                switch( lSettingID )
                {
                case 1: // unique naming
                    // Only ID 1 is known here. A value of 1 turns unique naming on, and any other
                    // value turns it off.
                    m_bUniqueNaming = 1 == vValue;
                    break;
                default:
                    ThrowException( "PTFolder:SetServerContextSettings: setting " + lSettingID + " is unknown",
                                    -2147024809 );   
                }
                SetDirty( true );
            
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetServerContextSettings", "lSettingID", new Integer(lSettingID), "vValue", new Integer(vValue)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    /**
     * Calls with an int value reach this overload rather than SetSettings(int, Object), so they go
     * to the server-context settings, where only ID 1 is known. SetSettings(1, 1) therefore
     * changes unique naming, while SetSettings(1, Integer.valueOf(1)) sets pass-all-cards mode.
     */
    public void SetSettings(int lSettingID, int nValue)
    {
        try
        {
            // delegates to the server context settings
            SetServerContextSettings(lSettingID, nValue);
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetSettings", "lSettingID", new Integer(lSettingID), "nValue", new Integer(nValue)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }
    /**
     * Releases the database lock and forgets it. The asserts require a held lock and a stored
     * folder, so callers check GetLockState first, as Store's error path does.
     */
    public void UnlockObject()
    {
        try
        {
    
            synchronized (GetSynchronizeLock()) 
            {
                OpenCode.Assert( null != m_spLock );
                OpenCode.Assert( false == IsNewFolder() );
                m_spLock.UnlockObject();
                m_spLock = null;
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.UnlockObject"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
        

    }
    
    /**
     * Writes the folder through the catalog. A stored folder must be locked by this instance
     * unless early ID assignment is on, while a new one needs no lock. First the related-resource
     * rows in categories 71 to 75 are counted to refresh m_lExistRR, and SetDirty(true) stamps the
     * current user and time. On success the lock is kept for the caller to release.
     */
    public void Store()
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                if( 0!=m_lObjectID && !m_EarlyIdAssignment && null == m_spLock )
                {           
                    ThrowException( "The folder is currently not locked. Please lock it before storing.", -2147205112 );            
                }

                // related resource categories counted to set the ExistRR flag
                String strRRIDs = "(71,72,73,74,75)";
    
                String szSelRRCount = DirPkgSQL.GetQuery("SELECT_RR_COUNT");
                IOKDBCursor spCursor = m_InternalSession.CreateCursor(Global.ReplaceTokens(szSelRRCount, strRRIDs));
                
                spCursor.SetInt(0, m_lObjectID);
                // The count query returns one row whose TALLY column holds the number of matching
                // rows, and any positive count sets ExistRR to 1.
                IOKDBResultSet results = spCursor.Open(1);
                IOKDBRow row = results.GetRow(0);
                int nRRCount = row.GetInt("TALLY");

                m_lExistRR = (nRRCount > 0) ? 1 : 0;

                // note: after this call we are dirty
                SetDirty(true);
    
                try
                {
                    m_pCatalog.StoreFolder(this, m_bNameChanged);
                }
                catch(XPException exc)
                {
                    // The state is read through GetServerContext, which is this object. A failed
                    // store on a locked folder therefore releases the lock, while a new folder in
                    // state 2 has none to release. The rethrow wraps the original, and the outer
                    // catch wraps it again with this method's description.
                    IPTServerContext spSC = GetServerContext();
                    // always unlock if we errored out on the store
        
                    if( 1 == spSC.GetLockState() )
                        spSC.UnlockObject();
                    throw new XPException(exc); //parameter cannot be null
                }
                
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.Store"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    /**
     * Export both persisted and not persisted attributes
     * of the folder object to a migration element
     * @param spMigrationConfigBag [in] configuration parameters for export (allows the caller to 
     * select if EOD, ACLS will be exported)
     * @return a migration element
     */
    public IPTMigrationElement Export(IXPPropertyBag spMigrationConfigBag)
    {
        try
        {        
            synchronized (GetSynchronizeLock())
            {
                
                // create empty migration element
                IPTMigrationElement spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
                
                boolean bStoring = true;
                // Both flags default to 1 when absent, so a bag without them exports ACLs and EOD.
                boolean bExportACLs = 0!=PXINT_LOAD(spMigrationConfigBag, "PT_MIGRATEFLAG_EXPORT_ACLS", 1);
                boolean bExportEOD = 0!=PXINT_LOAD(spMigrationConfigBag, "PT_MIGRATEFLAG_EXPORT_EOD", 1);
                
                IPTServerContext spSC = GetServerContext();
                // Only state 1 is accepted, so a new folder, or one using early ID assignment,
                // cannot be exported. QueryClassificationFilters below also needs a stored folder
                // and edit access.
                if (1 != spSC.GetLockState())
                {
                    ThrowException("PTFolder.Export(): Please lock the object before exporting it.", -2147024891);
                }
                
                // persist the base class first
                spME.BeginComplexElement("BASE", bStoring);
                // BASE holds the UUID, class, name, description, created date, localization and
                // owner, and PTFOLDER follows it. Import reads the elements in the same order, so
                // element names and nesting must match on both sides.
                MigrationHelpers.PXSTRING_SAVE(spME, "UUID", m_strObjectUUID);
                int lClassID  = GetClassID();
                spME.SetClassID(lClassID);
                MigrationHelpers.PXSTRING_SAVE(spME, "NAME", GetName());
                MigrationHelpers.PXSTRING_SAVE(spME, "DESCRIPTION", GetDescription());
                MigrationHelpers.PXDATE_SAVE(spME, "CREATED", GetCreated());
                MigrationHelpers.PXINT_SAVE(spME, "ISLOCALIZED", GetIsLocalized()? 1 : 0);
                MigrationHelpers.PXSTRING_SAVE(spME, "LANG", GetPrimaryLang());
                int lOwnerID = spSC.GetOwnerID();
                MigrationReference mrefOwner = new MigrationReference();
                mrefOwner.SetDependencyType(9);
                mrefOwner.SetClassID(1);
                mrefOwner.SetObjectID(lOwnerID);   
                // The owner is saved as a reference to class 1 rather than as a raw ID, and Import
                // reads back only its object ID, replacing 0 with the importing user. The parent
                // folder goes on the element itself, outside BASE and PTFOLDER, and Import here
                // does not read it back.
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "OWNERID", mrefOwner);
                
                // set the parent folder on the migration element
                spME.SetFolderID(m_lParentFolderID);
                
                // save the ACLs if requested
                if (bExportACLs)
                {
                    PTAccessList spAccessList = (PTAccessList)spSC.GetACL();    
                    // save the ACL to migration element
                    spAccessList.Export(spME);
                }
                
                // save the EOD if requested
                if (bExportEOD)
                {
                    PTObjectProperties spObjProps = (PTObjectProperties)GetObjectProperties();
                    spObjProps.Export(spME);
                }

                // save localized names and descriptions if object is localized
                if (GetIsLocalized())
                {   
                    Object[][] vLocalizedNames = GetLocalizedNames();
                    Object[][] vLocalizedDescriptions = GetLocalizedDescriptions();
                    // save localized names and localized description
                    spME.BeginComplexElement("LOCALIZATION", bStoring);
                    
                    //Store the names
                    String [] asColumnNames = {"LANG","LOCALSTRING"}; 
                    
                    if( vLocalizedNames != null)
                        MigrationHelpers.PXARRAY2D_SAVE(spME, "NAMES", "ITEM", asColumnNames, vLocalizedNames);
                    if( vLocalizedDescriptions != null)
                        MigrationHelpers.PXARRAY2D_SAVE(spME, "DESCRIPTIONS", "ITEM", asColumnNames, vLocalizedDescriptions);

                    spME.EndComplexElement("LOCALIZATION");
                }

                spME.EndComplexElement("BASE");

                // persist the folder
                spME.BeginComplexElement("PTFOLDER", bStoring);
                
                MigrationHelpers.PXINT_SAVE(spME, "FOLDERLEVEL", m_lFolderLevel);
                MigrationHelpers.PXSTRING_SAVE(spME, "PRESENTATIONHINT", m_strPresentationHint);                
                MigrationHelpers.PXINT_SAVE(spME, "CLASSIFICATIONSETTINGS", m_lClassificationFlags);
                
                // The default subfolder is saved as a reference to class 17, so 0 is written when
                // none is set; Import reads its object ID back directly.
                MigrationReference mrefOwner1 = new MigrationReference();
                mrefOwner1.SetDependencyType(5);
                mrefOwner1.SetClassID(17);
                mrefOwner1.SetObjectID(m_lDefaultSubfolderID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "DEFAULTSUBFOLDER", mrefOwner1);
                MigrationHelpers.PXSTRING_SAVE(spME, "PATH", m_strPath);                
                MigrationHelpers.PXINT_SAVE(spME, "DEFAULTORDERBY", m_lDefaultOrderBy);
                MigrationHelpers.PXINT_SAVE(spME, "DEFAULTSEARCHORDERBY", m_lDefaultSearchOrderBy);
                MigrationHelpers.PXINT_SAVE(spME, "EXISTRR", m_lExistRR);
                
                // Each filter becomes a reference to class 32 built from the column tagged
                // 4194304. With no filters the FOLDERFILTERS element is omitted, which Import
                // detects with ChildElementExists.
                IPTQueryResult spQRFilters = QueryClassificationFilters();
                int nCount = spQRFilters.RowCount();
                if (nCount > 0)
                {
                    MigrationReference[] mrFilters = new MigrationReference[nCount];
                    for (int i=0; i<nCount; i++)
                    {
                        mrFilters[i] = new MigrationReference();
                        mrFilters[i].SetDependencyType(33);
                        mrFilters[i].SetClassID(32);
                        mrFilters[i].SetObjectID(spQRFilters.ItemAsInt(i,4194304));
                    }
                    MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "FOLDERFILTERS", mrFilters);
                }

                spME.EndComplexElement("PTFOLDER");
                
                return spME;
            } 
        } 
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.Export", "spMigrationConfigBag", spMigrationConfigBag});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    /**
     * Import both persisted and not persisted properties
     * from a migration element, to implement migration of 
     * this object.
     * @param spME [in] migration element used as XML source
     * @param spMigrationConfigBag [in] configuration parameters for import (allows the caller to 
     * select if EOD, ACLS will be imported)
     */
    public void Import(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            { 

                boolean bStoring = false;
                boolean bImportACLs = 0!=PXINT_LOAD(spMigrationConfigBag,"PT_MIGRATEFLAG_IMPORT_ACLS", 1);
                boolean bImportEOD = 0!=PXINT_LOAD(spMigrationConfigBag,"PT_MIGRATEFLAG_IMPORT_EOD", 1);
                
                // the object must be locked (or new) before importing
                IPTServerContext spSC = this;
                // States 1 (locked) and 2 (new or early ID assignment) are accepted. State 2 also
                // decides below whether the UUID is loaded and whether filters are replaced.
                if ((1 != spSC.GetLockState()) && (2 != spSC.GetLockState()))
                {
                    ThrowException("CPTFolder::Import(): Please lock the object before importing it.", -2147024891);
                }
                
                // if the caller wants to import access levels, then they must be an admin on the folder
                if (bImportACLs)
                {
                    // ACL import needs admin level 15, checked before anything is read, so a
                    // refusal changes nothing on the folder.
                    int lAccessLevel = spSC.GetAccessLevel();
                    // if caller doesn't have at least admin access, cancel
                    if (15 > lAccessLevel)
                    {
                        ThrowException("Error in CPTFolder::Import. User does not have admin access on folder id = " + GetObjectID() + " to import ACLs.)", -2147024891);
                    }
                }
                
                // load the base class first
                spME.BeginComplexElement("BASE", bStoring);
                // only set the UUID if it is a new object (was not previously stored in the DB before)
                if ( 2 == spSC.GetLockState() )
                { 
                    m_strObjectUUID = MigrationHelpers.PXSTRING_LOAD(spME, "UUID", m_strObjectUUID);
                }
                
                // sanity check/ verification of object's class id
                int lClassID = GetClassID();
                if (lClassID != spME.GetClassID())
                {
                    ThrowException("CPTFolder::Import(): ClassID of instantiated object does not match persisted value!", -2147467259);
                }
                
                // name, description and is localized
                String strName = MigrationHelpers.PXSTRING_LOAD(spME, "NAME", "");
                // Name, description and owner go through the public setters, so importing needs
                // edit access. SetName also trims, validates and may rewrite m_strPath, which the
                // PATH value read later overwrites.
                SetName(strName);
                String strDescription = MigrationHelpers.PXSTRING_LOAD(spME, "DESCRIPTION", "");
                SetDescription(strDescription);
                m_dtCreated = MigrationHelpers.PXDATE_LOAD(spME, "CREATED", new XPDateTime());
                int lIsLocalized = (MigrationHelpers.PXINT_LOAD(spME, "ISLOCALIZED", 0));
                SetIsLocalized(1 == lIsLocalized);
                String strPrimaryLanguage = (MigrationHelpers.PXSTRING_LOAD(spME, "LANG", "EN"));
                SetPrimaryLang(strPrimaryLanguage);

                // resolve the owner from the migration reference
                spSC = this;
                MigrationReference mrefOwnerID = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "OWNERID");
                int lOwnerID = mrefOwnerID.GetObjectID();
                // if we got no match, assign current user as owner ID
                if (0 == lOwnerID)
                {
                    lOwnerID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
                }
                // set matched or default owner as the importing object's owner
                spSC.SetOwnerID(lOwnerID);
                
                if (bImportACLs)
                {
                    // import ACLs
                    PTAccessList spAccessList = (PTAccessList)spSC.GetACL();    
                    spAccessList.Import(spME, GetInternalSession());    
                }
                
                if (bImportEOD)
                {
                    // import EOD
                    PTObjectProperties spObjProps = (PTObjectProperties)GetObjectProperties();
                    spObjProps.Import(spME);
                }

                // load localized names if object is localized
                if (GetIsLocalized())
                {
                    Object[][] vLocalizedNames = null;
                    Object[][] vLocalizedDescriptions = null;
                    
                    spME.BeginComplexElement("LOCALIZATION", bStoring);
                    String [] asColumnNames = {"LANG","LOCALSTRING"};
                    //If no names, do not import (hence set to null, and SetLocalizedNames will do nothing)
                    if( spME.ChildElementExists("NAMES") )
                        vLocalizedNames = MigrationHelpers.PXARRAY2D_LOAD(spME, "NAMES", "ITEM", asColumnNames);
                    if( spME.ChildElementExists("DESCRIPTIONS") )
                        vLocalizedDescriptions = MigrationHelpers.PXARRAY2D_LOAD(spME, "DESCRIPTIONS", "ITEM", asColumnNames);

                    SetLocalizedNames(vLocalizedNames);
                    SetLocalizedDescriptions(vLocalizedDescriptions);
                    
                    spME.EndComplexElement("LOCALIZATION");
                }
                
                spME.EndComplexElement("BASE");
                
                // load the folder
                spME.BeginComplexElement("PTFOLDER", bStoring);

                // Path and level are taken as exported. When they are non-empty and nonzero,
                // GetPath and GetFolderLevel return them without recomputing from the parent.
                m_lFolderLevel = MigrationHelpers.PXINT_LOAD(spME, "FOLDERLEVEL", 0);
                m_strPresentationHint = MigrationHelpers.PXSTRING_LOAD(spME, "PRESENTATIONHINT", "");
                // ExistRR is not read back here; the next Store recounts it.
                m_lClassificationFlags = MigrationHelpers.PXINT_LOAD(spME, "CLASSIFICATIONSETTINGS", 4096);
                MigrationReference mrefSubFolderID = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "DEFAULTSUBFOLDER");
                m_lDefaultSubfolderID = mrefSubFolderID.GetObjectID();
                m_strPath = MigrationHelpers.PXSTRING_LOAD(spME, "PATH", "");
                m_lDefaultOrderBy = MigrationHelpers.PXINT_LOAD(spME, "DEFAULTORDERBY", 16);
                m_lDefaultSearchOrderBy = MigrationHelpers.PXINT_LOAD(spME, "DEFAULTSEARCHORDERBY", 1);

                // replace the existing filters with the imported ones (only for already stored folders)
                if ( 2 != spSC.GetLockState() )
                { 
                    // Get rid of existing associations
                    IPTQueryResult spQRExistingFilters =  QueryClassificationFilters();
                    // This branch runs only in state 1, the sole alternative left by the earlier
                    // check. RemoveClassificationFilter and AddClassificationFilter each require
                    // that lock and write to the database immediately, so the filters change even
                    // if the folder is never stored afterwards. Imported references with object ID
                    // 0 are skipped.
                    int nOldFilters = spQRExistingFilters.RowCount();
                    for (int i=0 ; i < nOldFilters; i++)
                    {   
                        int nFilterID = spQRExistingFilters.ItemAsInt(i,4194304);
                        this.RemoveClassificationFilter(nFilterID);
                    }
                    
                    if (spME.ChildElementExists("FOLDERFILTERS"))
                    {
                        MigrationReference[] mrFilters = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "FOLDERFILTERS");
                        int nFilters = mrFilters.length;
                        for (int i=0 ; i < nFilters; i++)
                        {   
                            int nFilterID = mrFilters[i].GetObjectID();
                            if(0!=nFilterID)
                                this.AddClassificationFilter(nFilterID);
                        }
                    }
                }

                spME.EndComplexElement("PTFOLDER");
                
                // mark the folder as changed
                SetDirty(true);
                
            }
        } 
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.Import", "spME", spME, "spMigrationConfigBag", spMigrationConfigBag});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }

    public int GetObjectClass()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return 17;
            }
        }
        catch (Exception exc)
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetObjectClass"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }

    public String GetObjectUUID()
    {
        try
        {
            return m_strObjectUUID;
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.GetObjectUUID"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    public void SetObjectUUID(String bstrUUID)
    {
        try
        {
            synchronized (GetSynchronizeLock()) 
            {
                m_strObjectUUID = bstrUUID;
                SetDirty( true );
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.SetObjectUUID", "bstrUUID", bstrUUID});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    
    /**
     * Runs lock, store and unlock in one call for a stored folder that is not locked (state 0).
     * When this instance already holds the lock, it stores and then releases it. If Store fails on
     * a locked folder, Store releases the lock itself before the exception reaches the catch here.
     */
    public void StoreObject()
    {
        try
        {
            
            synchronized (GetSynchronizeLock()) 
            {
            
                IPTServerContext spSC = (IPTServerContext)this;
                if( 0 == spSC.GetLockState() )
                    spSC.LockObject();
            
                spSC.Store();
                spSC.UnlockObject();
                
            }
        } catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.StoreObject"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }

    }

    // helpers
    private boolean IsNewFolder()
    {
        return 0 == m_lObjectID;
    }

    /**
     * Builds and runs the subfolder SQL. The order property joins the mask, and the fixed ID, name
     * and image columns are listed first. The remaining mask bits become columns through
     * ParsePropIDMask, and the query filter becomes an AND clause with bound parameters. Depth 1
     * uses a level-based template and then drops rows whose parent is not visible; depth 0 uses
     * the plain template with the order clause. Names, and descriptions when 0x20 is in the mask,
     * are localized before the result is wrapped with its column tags.
     */
    private IPTQueryResult InternalQuerySubfolders(int lPropIDMask,
                                        int lDepth,
                                        Object[][] arQueryFilter,
                                        int lSkipRows,
                                        int lMaxRows,
                                        Object oOrderBy
                                        )
    {
        if( 0 != lDepth && 1 != lDepth )
            ThrowException( "PTFolder::QuerySubfolders: querying subfolders is allowed only at depths 0 and 1", -2147024809 );
    
        int lPropMask = lPropIDMask;
        XPStringBuilder strOrderBy = new XPStringBuilder();
        // GetOrderBy fills strOrderBy for the chosen or default property and returns its ID. That
        // ID is OR-ed into the mask so the ordering column is always selected.
        int lPropIDOrderBy = PTCatalog.GetOrderBy( PTCatalog.GetFolderSchema(), oOrderBy, m_lDefaultOrderBy, strOrderBy );
        lPropMask |= lPropIDOrderBy;
    
        // if the filters flag is requested, the folder filters table is joined
        boolean bIncludeHasFilters = 0 != (lPropMask & 0x2000000);
        lPropMask &= ~0x10000;
        // object ID, name and image ID are always included
        XPArrayList arColumns = new XPArrayList();
        XPArrayList arPropIDs = new XPArrayList();
        // 0x19 is 1 + 8 + 16, the three IDs added by hand just below, so ParsePropIDMask does not
        // produce them a second time.
        lPropMask &= ~0x19;
    
        arPropIDs.Add( new Integer(1) );
        arPropIDs.Add( new Integer(16) );
        arPropIDs.Add( new Integer(8) );
    
        // with a depth, the level columns and the parent folder ID are included
        if( lDepth > 0 )
        {
            // With a depth, 131072 is listed by hand together with 0, so its bit is cleared.
            // 0x100000 is added so that the parent column, which CheckForInvalidSubfoldersinQR
            // looks for under tag 1048576, is selected.
            lPropMask &= ~0x20000;
            arPropIDs.Add( new Integer(0) );
            arPropIDs.Add( new Integer(131072) );
            lPropMask |= 0x100000;
        }
    
        XPArrayList arADOParams = new XPArrayList();
        XPStringBuilder strWhereParsed = new XPStringBuilder();
              
        // The filter parser reports whether the filter refers to the access level. When it does
        // not, bit 0x2000 is dropped from the mask below.
        boolean bIncludeAccessLevel = PTCatalog.ParseQueryFilter( PTCatalog.GetFolderSchema(), arQueryFilter, arADOParams, strWhereParsed );
        String strWhere;
        if( 0 == strWhereParsed.GetLength() )
            strWhere = "";
        else
            strWhere = "AND " + strWhereParsed.ToString();
        
        if( false == bIncludeAccessLevel )
            lPropMask &= ~0x2000;
        
        ParsePropIDMask( true, lPropMask, arColumns, arPropIDs, true /*bUniqueObjID*/, false /*bUseOnlyMainTable*/);
    
        // now add on the computed columns
        XPStringBuilder sbCols = new XPStringBuilder();
        OpenCode.Assert( arColumns.GetSize() > 0 || 0 == lPropMask ); // we must have found columns if we asked and if we found no columns we should be asking for no columns
        for( int i3=0; i3<arColumns.GetSize(); i3++ )
        {
            // arPropIDs holds the hand-added IDs (3 of them, or 5 with depth) before the parsed
            // ones, while arColumns holds only parsed columns. Adding the size difference aligns
            // the two lists; with depth 0, column i3 matches arPropIDs[i3 + 3].
            int lPropID = XPConvert.ToInteger(arPropIDs.GetElement(i3 + arPropIDs.GetSize() - arColumns.GetSize()));
            // For tag 8192 (0x2000) the constant 3 replaces the parsed column, so every returned
            // subfolder reports access level 3.
            if( 8192 == lPropID )
            {
                // the access level is selected as a constant
                sbCols.Append( ", 3" );
            }
            else
                sbCols.Append( ", " ).Append(arColumns.GetElement(i3));
        }   // folder filters are in a left outer join with the folders table because we may not have any filters
        String strFoldersTable;
        if( bIncludeHasFilters )
            strFoldersTable = "{oj PTFolders f LEFT OUTER JOIN PTFolderFilters ff ON f.ObjectID = ff.FolderID}";
        else
            strFoldersTable = "PTFolders f";
       
        String sSQL;
        if( lDepth > 0 )
        {
            OpenCode.Assert( 1 == lDepth );
            int lFolderLevel = GetFolderLevel();    // must be Greater than zero since it is a subfolder
            OpenCode.Assert( lFolderLevel > 0 );
            XPStringBuilder sbLevelClauses = new XPStringBuilder();
            // For folder level L and depth 1, the clause reads "fip.FolderLevel = L+1 OR
            // fip.FolderLevel = L+2"; with L = 2 that is levels 3 and 4.
            sbLevelClauses.Append( "fip.FolderLevel = " ).Append( 1 + lFolderLevel );
            for( int i3=1; i3<=lDepth; i3++ )
                sbLevelClauses.Append( " OR fip.FolderLevel = " ).Append( i3+1+lFolderLevel );
            
            // The depth template takes these seven tokens in this order, and unlike the depth-0
            // template it receives no ORDER BY text.
            String[] objects = {XPConvert.ToString(lFolderLevel + 1), sbCols.ToString(),strFoldersTable,XPConvert.ToString(lFolderLevel),
            sbLevelClauses.ToString(),strWhere,XPConvert.ToString(lFolderLevel + 1)};
            
            String strQuery = DirPkgSQL.GetQuery("QUERY_CATALOG_SUBFOLDERS_INCL_DEPTH");
            sSQL = Global.ReplaceTokens(strQuery, objects);
        }
        else
        {
            String[] objects = {sbCols.ToString(), strFoldersTable,strWhere, strOrderBy.ToString()};
            String strQuery = DirPkgSQL.GetQuery("QUERY_SUBFOLDERS");
            sSQL = Global.ReplaceTokens(strQuery, objects);
        }
    
       
        IOKDBCursor spCursor = GetInternalSession().CreateCursor(sSQL);
        // In both templates, parameters 0 and 1 are the folder ID and the current user. Filter
        // values are bound from index 2 in the order ParseQueryFilter produced them.
        spCursor.SetInt(0, m_lObjectID);
        spCursor.SetInt(1, GetInternalSession().GetSessionInfo().GetCurrentUserID());
        for( int j=0; j<arADOParams.GetSize(); j++ )
        {
            Global.AddParameterToCursor( spCursor, arADOParams.GetElement(j), j+2 );
        }
        
        // Max rows and skip rows page the result at the cursor. With depth 1 the parent check
        // below therefore sees only the fetched page, and a child whose parent row falls outside
        // the page is removed.
        IOKDBResultSet xpResultSet = spCursor.Open( lMaxRows, lSkipRows );
    
        Object[][] portalResults = Global.InvertToPortalResultSet( xpResultSet);

        // with a depth, the results could contain subfolders whose parent folder
        // is not visible to the user; these are removed
        if(lDepth>0)
        {
            portalResults = CheckForInvalidSubfoldersinQR(portalResults,arPropIDs,GetObjectID());
        }

        // When descriptions (0x20, tag 32) are requested, the description column is located among
        // the tags and localized along with the names. The extra lDescCol argument is the only
        // difference between the LocalizeColumnInArray calls.
        if (0 != (lPropMask & 0x20))
        {
            //Since the SQL query provides both the name and the description, only localize if description is in the query.
            
            //Find the description in the portalResults
            int lDescCol = -1;
            for(int lIndex=0; lIndex<=arPropIDs.GetSize(); lIndex++)
            {
                if(XPConvert.ToInteger(arPropIDs.GetElement(lIndex)) == 32)
                {
                    lDescCol = lIndex;
                    break;       
                }
            }
            
            if(-1 == lDescCol)
            {//Description was not in the portalResults, but it should have been.
                logger.Warn("ERROR in CPTFolder::InternalQuerySubfolders, description col not found!  Continuing without localizing Description.");
                PTLocalizedStrings.LocalizeColumnInArray( portalResults, 17, 0, 2, 1, GetInternalSession() );
            }
            else
            {
                PTLocalizedStrings.LocalizeColumnInArray( portalResults, 17, 0, 2, 1, lDescCol, GetInternalSession() );
            }
        }
        else
        {
            PTLocalizedStrings.LocalizeColumnInArray( portalResults, 17, 0, 2, 1, GetInternalSession() );
        }
        IPTQueryResult spQR = (IPTQueryResult)new PTQueryResult(Global.ConvertToIntArray(arPropIDs), lPropIDOrderBy, portalResults, false );
        logger.Info("PTFolder::InternalQuerySubfolders.");
        return spQR;
    }


    /**
     * Follows the steps of InternalQuerySubfolders for cards, without depth or hand-added columns.
     * The order property joins the mask, ParsePropIDMask yields every column, and the columns are
     * joined with commas and no leading one. Unless unapproved cards are wanted, the condition
     * fc.CardState = 2 is added. isOrdered tells PTQueryResult whether GetOrderBy returned a
     * positive property ID.
     */
    private IPTQueryResult InternalQueryCards(int lPropIDMask,
                                boolean                 bIncludeUnapproved,
                                Object[][]         vQueryFilter,
                                int             lSkipRows,
                                int             lMaxRows,
                                Object                   vOrderBy
                                )
    {
        XPStringBuilder strOrderBy = new XPStringBuilder();
        int lPropIDOrderBy = PTCatalog.GetOrderBy( PTCatalog.GetCardSchema(), vOrderBy, m_lDefaultOrderBy, strOrderBy );
        lPropIDMask |= lPropIDOrderBy;
        boolean isOrdered = lPropIDOrderBy > 0;
    
        XPArrayList arColumns = new XPArrayList();
        XPArrayList arPropIDs = new XPArrayList();
        ParsePropIDMask( false, lPropIDMask, arColumns, arPropIDs, true /*bUniqueObjID*/, false /*bUseOnlyMainTable*/);
        
        XPStringBuilder sbCols = new XPStringBuilder();
        OpenCode.Assert( arColumns.GetSize() > 0 ); // we must have some columns
        sbCols.Append( arColumns.GetElement(0) );
        OpenCode.Assert( arColumns.GetSize() > 0 || 0 == lPropIDMask ); // we must find some columns if we asked for some cols
        for( int i=1; i<arColumns.GetSize(); i++ )
            sbCols.Append( ", " ).Append(arColumns.GetElement(i));
    
        XPArrayList arADOParams = new XPArrayList();
        XPStringBuilder strWhereParsed = new XPStringBuilder();
        PTCatalog.ParseQueryFilter( PTCatalog.GetCardSchema(), vQueryFilter, arADOParams, strWhereParsed );
        
        String strWhere;
        if( 0 == strWhereParsed.GetLength() )
            strWhere = "";
        else
            strWhere = "AND " + strWhereParsed.ToString();
        
        // Tokens in template order: columns, card-state condition, filter clause and ORDER BY
        // text.
        String[] objects = {sbCols.ToString(),bIncludeUnapproved?"":" AND fc.CardState = 2",strWhere,strOrderBy.ToString()};
        String strQuery = DirPkgSQL.GetQuery("QUERY_CARDS_IN_FOLDER");

        String strSQL = Global.ReplaceTokens(strQuery, objects);

        IOKDBCursor spCursor = GetInternalSession().CreateCursor(strSQL);
    
        // bind all params now
        spCursor.SetInt(0, m_lObjectID);
        spCursor.SetInt(1, GetInternalSession().GetSessionInfo().GetCurrentUserID());
        // now go and bind the select and where params
        for( int j=0; j<arADOParams.GetSize(); j++ )
        {
            Global.AddParameterToCursor( spCursor, arADOParams.GetElement(j), j+2 );
        }
    
        // query the data source now
        
        IOKDBResultSet xpResultSet = spCursor.Open( lMaxRows, lSkipRows );
        IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray( arPropIDs), lPropIDOrderBy,
                Global.InvertToPortalResultSet( xpResultSet), isOrdered );
        return spQR;
    }
    
    /**
     * Drops every row whose parent is neither the root folder nor a folder kept earlier in the
     * same result, so visibility passes down the tree in row order. With root 10 and rows (11,
     * parent 10), (12, parent 99), (13, parent 12), it keeps 11 and drops 12 and 13, because 99 is
     * unknown and 12 was never accepted. A child that appears before its parent is dropped too. A
     * null array returns null, and when nothing is removed the same array is returned.
     */
    public static Object[][] CheckForInvalidSubfoldersinQR(Object[][] originalArray,XPArrayList plaPropIDs, int nRootFolderID)
    {
        if(null==originalArray)
        {
            return (Object[][])null;
        }

        // determine where folder ID and parent ID are in the result
        int lFolderIDCol = -1;
        int lParentIDCol = -1;
        // Columns are located by tag: 1 for the folder ID and 1048576 for the parent ID, which
        // InternalQuerySubfolders adds for depth queries.
        for (int lColIndex = 0; lColIndex < plaPropIDs.GetSize(); lColIndex++)
        {
            if(1 == XPConvert.ToInteger(plaPropIDs.GetElement(lColIndex)))
                lFolderIDCol = lColIndex;
            else if(1048576 == XPConvert.ToInteger(plaPropIDs.GetElement(lColIndex)))
                lParentIDCol = lColIndex;
        }
    
        // these should never be hit. 
        if( -1 == lFolderIDCol )
            throw new PTException("ERROR in CheckForInvalidSubfoldersinQR, Folder ID Col not found!",-2147467259);
        if( -1 == lParentIDCol )
            throw new PTException("ERROR in CPTFolder::CheckForInvalidSubfoldersinQR, Parent ID Col not found!",-2147467259);
        
        // hash table of valid folder IDs, with the row where they were found as value
        XPHashtable map = new XPHashtable();
        XPArrayList arRemove = new XPArrayList();
        
        // root folder is assumed valid, so add it as first "found"
        map.PutElement(new Integer(nRootFolderID), new Integer(-1));
        
        int nCount = originalArray[0].length;
        for (int i=0; i<nCount; i++)
        {
            int nFolderID = XPConvert.ToInteger(originalArray[lFolderIDCol][i]);
            int nParentID = XPConvert.ToInteger(originalArray[lParentIDCol][i]);
            
            // if we can't find the parent then the folder is invalid, since the parent must be valid for folder to be valid
            if(!map.ContainsKey(new Integer(nParentID)))
            {
                arRemove.Add( new Integer(i));
            }
            else
            {
                // only if parent found can we add the current folder as valid
                map.PutElement(new Integer(nFolderID), new Integer(i));
            }
        }
    
        // remove the rows of the invalid folders, if any
        if(arRemove.GetSize()>0)
        {
            // The column-major array is turned into per-column lists so rows can be removed and
            // then converted back. Indices in arRemove ascend because they were added in row
            // order.
            XPArrayList[] dynamicArray = Global.ConvertTo2DArrayWithDynamicRows(originalArray);
            logger.Info("CPTFolder::CheckForInvalidSubfoldersinQR needs to remove {0} folders from the subfolders query result. Security probably isn't set right.",
                                           arRemove.GetSize());
            
            // loop thru the array backwards so we don't change row locations as we delete
            for( int j=arRemove.GetSize()-1; j>=0; j-- )
            {
                for( int columnIndex=0; columnIndex<dynamicArray.length; columnIndex++ )
                {
                    dynamicArray[columnIndex].RemoveAt(XPConvert.ToInteger(arRemove.GetElement(j)));
                }
            }
            return Global.ConvertFrom2DArrayWithDynamicRows(dynamicArray);
        }
        else
        {
            return originalArray;
        }
    }
 

    // This routine will verify that the user's access to the folder 
    // is of the required level. If not then it throws an Access Denied error
    public void CheckForEditAccess()
    {
        // Levels 7 and above pass: 3 (select) fails and 15 (admin) passes. Because this throws
        // rather than returns, callers place it before any field change.
        if( m_lAccessLevel < 7 )
        {
            ThrowException( "Access denied: User does not have Edit access level to this Folder.", -2147024891 );
        }
    }

    private void CheckLocked()
    {
        // Only state 1 passes. New folders and early-ID folders are refused here even though
        // LockObject reports them as locked.
        int lLockState = GetLockState();
        if( 1 != lLockState )
            ThrowException( "Access denied: need to lock the folder for this operation", -2147024891 );
    }

    
    // verify that this objectid is of a valid filter
    private void VerifyValidFilter( int lObjectID )
    {
        // An empty result means the ID is not a filter and throws; any returned row means it is a
        // filter.
        String strQuery = DirPkgSQL.GetQuery("VERIFY_FILTER");
        IOKDBCursor spCursor = GetInternalSession().CreateCursor(strQuery);
        spCursor.SetInt(0, lObjectID);
    
        IOKDBResultSet results = spCursor.Open(1);
        
        if( 0 == results.GetNumRows() )
            ThrowException( "The objectid " + lObjectID + " does not belong to a valid Filter",
                            -2147467259 );
    }

    /**
     * Builds the path as the parent's path plus a backslash and this folder's name, and the level
     * as the parent's level plus one. A top-level folder gets "\Name" and level 1, and parent
     * "\Root" at level 1 gives "\Root\Child" at level 2. The catalog supplies the parent's values
     * and throws when the parent is missing. Both values are recomputed when either one is unset.
     */
    private void InitPathAndLevel()
    {
        synchronized (GetSynchronizeLock()) 
        {
            // do the check here so we don't compute the path twice
            if( 0 == m_strPath.length() || 0 == m_lFolderLevel )
            {
                // 0 is the parent of the top level folders in catalog so skip the querying of the path and calculate level right away
                if( 0 == m_lParentFolderID )
                {
                    m_strPath = "";
                    m_lFolderLevel = 0;
                }
                else
                {
                    IPTQueryResult spQR = m_pCatalog.QueryFolderPaths(m_lParentFolderID);
                    if( 0 == spQR.RowCount() )
                        ThrowException( "Internal Error: parent folder with id " + m_lParentFolderID + " not found.",
                                        -2147467259 );
                    m_strPath = spQR.ItemAsString(0,65536);
                    m_lFolderLevel = spQR.ItemAsInt(0,131072);
                }
                // The current name is appended here, which is why SetName rewrites the last level
                // of an already computed path.
                m_strPath += "\\" + GetName();
                m_lFolderLevel++;
            }
        }
    }
    
    /**
     * returns the internal session
     */
    public InternalSession GetInternalSession()
    {
        return m_InternalSession;
    }
    /**
     * Returns this object, or null only when no session was given.
     */
    public IPTServerContext GetServerContext()
    {
        return (null == m_InternalSession ? null : this);
    }

    /**
     * Turns a property mask into select columns and matching tags. It walks the folder or card
     * schema in order and takes every property whose ID bit is set in the mask. Strings longer
     * than 255 characters are split into numbered columns with one tag each, so one property can
     * yield several result columns. Object-ID columns get DISTINCT when bUniqueObjID is set, and
     * with bUseOnlyMainTable, properties not allowed on insert are skipped. The output lists are
     * appended to, not cleared.
     */
    public static void ParsePropIDMask(
                            boolean bFolder,                    // [in] represents if we have a folder mask or a card mask
                            int lPropIDs,                       // [in] the mask
                            XPArrayList arColumns,             // [out] the DB columns
                            XPArrayList arPropIDs,             // [out] the corresponding IDs
                            boolean bUniqueObjID,                       // [in] whether ObjectID columns are selected as DISTINCT
                            boolean bUseOnlyMainTable                   // [in] whether columns that aren't specified for insert should be disregarded
                            )
    {
        PTCatalog.CatalogObjPropInfo[] pPropInfo;
        if( bFolder )
            pPropInfo = PTCatalog.GetFolderSchema();
        else
            pPropInfo = PTCatalog.GetCardSchema();
    
        for( int index=0; index<pPropInfo.length; index++ )
        {
            // we may not have an insert value specified for columns only in the joined cards table
            if( bUseOnlyMainTable && false==pPropInfo[index].bAllowIns )
                continue;
    
            // skip properties not in the mask
            if( ( lPropIDs & pPropInfo[index].nPropID ) == 0 )
                continue;
    
            // long strings are split over several columns of 255 characters
            if( pPropInfo[index].vtPropType == java.lang.String.class && pPropInfo[index].nMaxSize > 255 )
            {
                // For a maximum size of 1000 this gives 1 + 999/255 = 4 columns with suffixes 1 to
                // 4. A size of 256 gives 2, while 255 takes the single-column branch below.
                int nCols = 1 + (pPropInfo[index].nMaxSize-1)/255;
                for( int i=1; i<=nCols; i++ )
                {
                    String str = pPropInfo[index].strTableColumn + i;
                    arColumns.Add( str );
                    arPropIDs.Add( new Integer(pPropInfo[index].nPropID) );
                }
            }
            else
            {
                String col;
                if( pPropInfo[index].bIsObjectID && bUniqueObjID )
                    col = "DISTINCT " + pPropInfo[index].strTableColumn;
                else
                    col = pPropInfo[index].strTableColumn;
                arColumns.Add( col );
                arPropIDs.Add( new Integer(pPropInfo[index].nPropID) );
            }
        }
    }

    
    /** 
     * Figure out the impersonated currentuserid and start the scheduler job
     */
    public int ScheduleImmediateJob()
    {
        try 
        {
            //Figure out who the impersonated user is
            int iUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
            
            //Start a new session as the administrator
            IPTSession spAdminSession = m_InternalSession.ImpersonateUser(1);
            InternalSession spAdminIS = ((PTSession)spAdminSession).GetInternalSession();
            
            //Start the job in the scheduler
            return PTScheduler.ScheduleImmediateJob(spAdminIS, 17, m_lObjectID, iUserID);

        } 
        catch ( Exception exc )
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTFolder.ScheduleImmediateJob"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }

    /**
     * Set only through setting 777. While it is true, GetLockState reports 2, Store skips its lock
     * check, and Import treats the folder as new.
     */
    private boolean m_EarlyIdAssignment=false;
    
    /**
     * Always throws through ThrowException; no operation is performed.
     */
    public IXPPropertyBag PerformOperationEx(String bstrOperationUUID, IPTSession pSession) {
        throw ThrowException("PerformOperationEx is deprecated",-2147205084);
    }

}
