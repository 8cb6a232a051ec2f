/*
 * Keeps one administrative folder in memory and persists it through the PTAdminCatalog that
 * created it. The folder holds its name and localized strings, owner, timestamps, parent and path,
 * default subfolder sort, job type and folder type, plus an ACL, lock and object properties that
 * are fetched lazily. Setters that change state do so under GetSynchronizeLock and call
 * SetDirty(true), which stamps the current user and time; Store then hands a dirty folder to the
 * catalog, and a stored folder (non-zero object ID) must first hold a lock from LockObject.
 * Subfolder queries build SQL from the catalog's admin folder schema: GetOrderBy makes the ORDER
 * BY, ParseQueryFilter the bound WHERE clauses and ParsePropIDMask the column list. Export and
 * Import move the same fields through a migration element in BASE and PTADMINFOLDER sections, and
 * most public methods log any failure and rethrow it wrapped in XPException.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTObjectProperties;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTScheduledOperation;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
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
import com.lansadex.server.impl.directory.PTFolder;
import com.lansadex.server.impl.jobs.PTScheduler;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.properties.PTObjectProperties;

/**
 * Mutable state is guarded by the object from GetSynchronizeLock; nested calls such as Store
 * calling GetDirty and SetDirty, or Import calling the public setters, take that monitor again on
 * the same thread, which Java allows.
 */
public class PTAdminFolder extends PTBasePersist implements IPTAdminFolder, IPTServerContext, IPTMigratable, IPTScheduledOperation
{
    /**
     * One logger for all instances; every catch block writes a description of the failing call
     * here at warning level before rethrowing it.
     */
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin,
                                                                      PTAdminFolder.class);
    //////////////////////////////////////////////////////////////////
    // Private constants
    //////////////////////////////////////////////////////////////////
    static final String gx_bstrAdminFolder_Prop_FolderID         = "FolderID";          // (oid)
    /**
     * These string keys are the property-bag names Serialize writes and reads; renaming one means
     * bags written with the old key load the default value instead.
     */
    static final String gx_bstrAdminFolder_Prop_OwnerID          = "OwnerID";           // (ref int)
    static final String gx_bstrAdminFolder_Prop_Name             = "Name";              // (primary)
    static final String gx_bstrAdminFolder_Prop_Created          = "Created";           // (date time)
    static final String gx_bstrAdminFolder_Prop_LastModified     = "LastModified";      // (date time)
    static final String gx_bstrAdminFolder_Prop_LastModifiedBy   = "LastModifiedBy";    // (ref int)
    static final String gx_bstrAdminFolder_Prop_Path             = "Path";
    static final String gx_bstrAdminFolder_Prop_FolderLevel      = "FolderLevel";
    static final String gx_bstrAdminFolder_Prop_ParentFolderID   = "ParentFolderID";    // (ref int)
    static final String gx_bstrAdminFolder_Prop_DefaultOrderBy   = "DefaultOrderBy";    // (int constant)
    static final String gx_bstrAdminFolder_Prop_DefaultOrderByAsc = "DefaultOrderByAsc"; // (boolean)
    static final String gx_bstrAdminFolder_Prop_JobType          = "JobType";    
    static final String gx_bstrAdminFolder_Prop_FolderType       = "FolderType";
    static final String gx_bstrAdminFolder_Prop_UUID             = "UUID";          
    
    /**
     * Supplies the current user for ownership, last-modified stamps and query binding, and creates
     * every database cursor this class opens.
     */
    private InternalSession        m_InternalSession;
    /**
     * The catalog that built this folder; Store, GetACL, InitPathLevelAndParentIDs and the schema
     * lookups all go through it or its static schema.
     */
    private PTAdminCatalog m_AdminCatalog;       // master component

    // is set either in the constructor, or when an object is fetched from DB
    private IPTAccessList            m_spACL;
    /**
     * Non-null exactly while this object holds a lock; GetLockState reports it as state 1, and
     * Store refuses to save a stored folder while it is null.
     */
    private PTObjectLock       m_spLock;               // lock for this folder if locked; may be null
    /**
     * Created on the first GetObjectProperties call from the name and description current at that
     * moment, then reused.
     */
    private PTObjectProperties       m_ObjectProperties;     // encapsulates Object Properties, may be null
    /**
     * For a top-level folder InitPathLevelAndParentIDs puts 0 and the folder's own ID here, one
     * entry more than m_saParentNames; GetPathAsQueryResult shifts its index to allow for that.
     */
    private XPArrayList              m_arParentIDs;          // empty until looked up
    /**
     * One name per path level, filled by InitPathLevelAndParentIDs; an empty list tells
     * GetPathAsQueryResult to look the path up.
     */
    private XPArrayList              m_saParentNames;        // empty until looked up
    /**
     * Holds name, description, primary language and localized strings; Serialize hands their bag
     * entries to it before the folder's own keys.
     */
    private PTLocalizable            m_LocalizedObject;      // holds the localizable properties
    
    /**
     * Set only by SetName, passed to the catalog by Store and cleared when SetDirty(false) runs.
     */
    private boolean            m_bNameChanged;             // the path changes when the name changes
    /**
     * Exposed as server context setting 1 for reading and writing; starts true.
     */
    private boolean            m_bUniqueNaming;
    
    //Administrative Folder properties
    private String             m_strPath;
    /**
     * Set by SetObjectUUID or Serialize, and by Import only when the folder has not been saved
     * yet.
     */
    private String             m_strObjectUUID;
    /**
     * 0 means not computed; GetFolderLevel then calls InitPathLevelAndParentIDs, which gives a
     * top-level folder level 1.
     */
    private int              m_lFolderLevel;
    /**
     * SetJobType keeps this within 0 to 3.
     */
    private int              m_lJobType;              // this is for a job / notification folder only.
    /**
     * SetFolderType's messages tie 0 to admin folders and 1 to community folders; any other value
     * is the object ID of a subportal.
     */
    private int              m_lFolderType;             // this can be job folder, community folder or subportal folder id
    private int              m_lOwnerID;
    private int              m_lObjectID;
    /**
     * Fixed at construction; CheckForEditAccess needs at least 7 and ACL import in Import needs at
     * least 15.
     */
    private int              m_lUserAccessLevel;
    private int              m_lLastModifiedByUserID;
    /**
     * 0 marks a top-level folder, which InitPathLevelAndParentIDs resolves locally without a
     * database query.
     */
    private int              m_lParentFolderID;
    /**
     * Property ID for the default sort, 16 unless changed; SetDefaultOrderBy accepts only IDs
     * present in the admin folder schema.
     */
    private int              m_lDefaultOrderBy;      // for querysubfolder
    /**
     * 1 sorts ascending and 0 descending; SetDefaultOrderBy rejects other values, and GetOrderBy
     * maps 0 to DESC and anything else to ASC.
     */
    private int              m_lDefaultOrderByAsc;   // for querysubfolder
    private XPDateTime             m_dtLastModified;
    private XPDateTime             m_dtCreated;
    
    //////////////////////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////////////////////
    public PTAdminFolder( InternalSession spInternalSession,
                          PTAdminCatalog AdminCatalog,
                          int         lUserAccessLevel, 
                          PTAccessList              spNewACLObj,
                          int         lParentFolderID)
	{
        // The localizable helper is built first because the default name is set on it a few lines
        // later; GetClassID gives it class 20.
        m_LocalizedObject = new PTLocalizable(spInternalSession, GetClassID(), this, true);
        m_lOwnerID = 0;
        m_lObjectID = 0;
        m_LocalizedObject.SetName("New Admin Folder");
        m_strPath = "";
        m_bNameChanged = false;
        m_dtCreated = new XPDateTime();
        // Both timestamp fields refer to the same XPDateTime until SetDirty(true) or Serialize
        // replaces the last-modified value.
        m_dtLastModified = m_dtCreated;
        m_lLastModifiedByUserID = 0;
        m_arParentIDs = new XPArrayList();
        m_saParentNames = new XPArrayList();
        m_lFolderLevel = 0;
        // 16 ascending is the default sort; Serialize and Import fall back to the same pair when
        // their keys are missing.
        m_lDefaultOrderBy = 16;
        m_lDefaultOrderByAsc = 1;
        m_lParentFolderID = 0;
        m_bUniqueNaming = true;
        m_lUserAccessLevel = 0;		
        m_lJobType = 0;
        m_lFolderType = 0;

		//=============================
		//Verify initializations
		//=============================
		OpenCode.Assert(null != spInternalSession);
		// The session and catalog are required, because every query, lock, store and ACL lookup
		// goes through one or the other.
		OpenCode.Assert(null != AdminCatalog);
        m_InternalSession = spInternalSession;
		m_AdminCatalog = AdminCatalog;
        m_lUserAccessLevel = lUserAccessLevel;
        m_spACL = spNewACLObj;
        // The ACL may be null here; GetACL then loads it from the catalog by object ID the first
        // time it is asked for.
        m_lParentFolderID = lParentFolderID;
        //NOTE:
        //m_ObjectProperties is considered to be NOT created yet.
        m_lOwnerID = spInternalSession.GetSessionInfo().GetCurrentUserID();
        m_lLastModifiedByUserID = m_lOwnerID;
	}
    
    //////////////////////////////////////////////////////////////////
    //Interface methods and helpers
    //////////////////////////////////////////////////////////////////
    @Override
    public void Serialize(IXPPropertyBag spBag, boolean  storing)
    {
        // Both directions use the same keys; the localized helper serializes name and description
        // before the folder's own fields in either case.
        try
        {
            if (storing)
            {
                m_LocalizedObject.Serialize(spBag, storing);
                PXINT_SAVE(spBag, gx_bstrAdminFolder_Prop_OwnerID,        m_lOwnerID);
                // The object ID is saved under the FolderID key, and loading reads it back into
                // m_lObjectID.
                PXINT_SAVE(spBag, gx_bstrAdminFolder_Prop_FolderID,       m_lObjectID);              
                PXDATE_SAVE(spBag,gx_bstrAdminFolder_Prop_Created,        m_dtCreated);
                PXDATE_SAVE(spBag,gx_bstrAdminFolder_Prop_LastModified,   m_dtLastModified);
                PXINT_SAVE(spBag, gx_bstrAdminFolder_Prop_LastModifiedBy, m_lLastModifiedByUserID);              
                PXINT_SAVE(spBag, gx_bstrAdminFolder_Prop_FolderLevel,    m_lFolderLevel);
                PXINT_SAVE(spBag, gx_bstrAdminFolder_Prop_ParentFolderID, m_lParentFolderID);
                PXSTRING_SAVE(spBag, gx_bstrAdminFolder_Prop_Path,        m_strPath);
                PXINT_SAVE(spBag, gx_bstrAdminFolder_Prop_DefaultOrderBy, m_lDefaultOrderBy);
                PXINT_SAVE(spBag, gx_bstrAdminFolder_Prop_DefaultOrderByAsc, m_lDefaultOrderByAsc);
                PXINT_SAVE(spBag, gx_bstrAdminFolder_Prop_JobType,        m_lJobType);
                PXINT_SAVE(spBag, gx_bstrAdminFolder_Prop_FolderType,     m_lFolderType);
                PXSTRING_SAVE(spBag, gx_bstrAdminFolder_Prop_UUID,        m_strObjectUUID);
            }
            else
            {
                m_LocalizedObject.Serialize(spBag, storing);
                // Missing keys fall back to the constructor's defaults, except that last-modified
                // time falls back to the creation time just loaded, and last modifier and UUID
                // keep the values already in memory.
                m_lOwnerID              = PXINT_LOAD(spBag, gx_bstrAdminFolder_Prop_OwnerID, 0);
                m_lObjectID             = PXINT_LOAD(spBag, gx_bstrAdminFolder_Prop_FolderID, 0);
                m_dtCreated             = PXDATE_LOAD(spBag,gx_bstrAdminFolder_Prop_Created, new XPDateTime());
                m_dtLastModified        = PXDATE_LOAD(spBag,gx_bstrAdminFolder_Prop_LastModified, m_dtCreated);
                m_lLastModifiedByUserID = PXINT_LOAD(spBag, gx_bstrAdminFolder_Prop_LastModifiedBy, m_lLastModifiedByUserID);
                m_lFolderLevel          = PXINT_LOAD(spBag, gx_bstrAdminFolder_Prop_FolderLevel, 0);
                m_lParentFolderID       = PXINT_LOAD(spBag, gx_bstrAdminFolder_Prop_ParentFolderID, 0);
                m_strPath               = PXSTRING_LOAD(spBag, gx_bstrAdminFolder_Prop_Path,"");
                m_lDefaultOrderBy         = PXINT_LOAD(spBag,gx_bstrAdminFolder_Prop_DefaultOrderBy, 16);
                m_lDefaultOrderByAsc = PXINT_LOAD(spBag,gx_bstrAdminFolder_Prop_DefaultOrderByAsc, 1);
                m_lJobType = PXINT_LOAD(spBag,gx_bstrAdminFolder_Prop_JobType, 0);
                m_lFolderType = PXINT_LOAD(spBag,gx_bstrAdminFolder_Prop_FolderType, 0);
                m_strObjectUUID =  PXSTRING_LOAD(spBag, gx_bstrAdminFolder_Prop_UUID, m_strObjectUUID);
            }
        }
        catch (Exception exc)
        {
            // The description names the method and its arguments; it is logged and then rethrown
            // as XPException, the pattern shared by the other public methods.
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.Serialize",
                                                            "spBag", spBag,
                                                            "storing", new Boolean(storing) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }

    //////////////////////////////////////////////////////////////////
    //Base persistence interface overrides
    //////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // SetDirty implements the normal semantics, and, if the object is becoming
    // dirty, the last modified properties are set (user and date)
    //
    // If the object is being set as not dirty, we'll also clear the flag
    // for any contained objects, such as the ACL
    //
    @Override
    public void SetDirty(boolean bDirty)
    {
        // The existing flag, the modifier and the time change together under the lock. Setters in
        // this class rely on this call to record who changed the folder and when.
        synchronized(GetSynchronizeLock())
        {
            super.SetDirty(bDirty);
            if (bDirty) {
                // The stamp always comes from the session's current user and a fresh timestamp,
                // whatever value a caller assigned just before.
                m_lLastModifiedByUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
                m_dtLastModified = new XPDateTime();
            }
            else {
                // Clearing the rename flag means the next Store reports no rename unless SetName
                // changes the name again.
                m_bNameChanged = false;
                if (null != m_spACL)
                {
                    IPTPersist spPersistACL = (IPTPersist)m_spACL;
                    spPersistACL.SetDirty(false);
                }
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // Get our dirty flag, or the dirty state of contained objects
    //
    @Override
    public boolean GetDirty()
    {
        // Reports dirty when the folder's own flag is set or a loaded ACL is dirty, so ACL edits
        // alone make Store save the folder; with no ACL loaded only the folder's flag counts.
        synchronized(GetSynchronizeLock())
        {
            if (super.GetDirty())
                return true;
            //@note: There is a special case here for when m_spACL is null.
            if (null == m_spACL)
                return super.GetDirty();
            
            
            IPTPersist spPersistACL = (IPTPersist)m_spACL;
            return spPersistACL.GetDirty();
        }
    }
    
    //////////////////////////////////////////////////////////////////
    //High-level interface methods 
    //////////////////////////////////////////////////////////////////
    
    public String  GetPath () 
    {
        // Returns the backslash-separated path and computes it on first use; SetName rewrites a
        // path that is already cached, so a rename is visible here without a reload.
        try {
            // This local variable hides the field; this.m_strPath is the cached field, and the
            // local only carries the value out of the synchronized block.
            String m_strPath;
            synchronized (GetSynchronizeLock()) {
                // m_strPath may have been set to "" when this folder
                //was created. If user tries to get items in this folder at 
                //this point, the QR will be empty. Hence, get the path from database.
                if (this.m_strPath == null || this.m_strPath.equals("")) {
                    // For an unsaved top-level folder the result is a backslash followed by the
                    // current name; for a nested folder the catalog supplies it.
                    InitPathLevelAndParentIDs();
                }
                // After initialization the path must be non-empty.
                OpenCode.Assert(0 == (this.m_strPath.length() == 0 ? 1 : 0));
                m_strPath = this.m_strPath;
            }
            return m_strPath;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetPath" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
  
    
    public IPTQueryResult  GetPathAsQueryResult () 
    {
        // Builds a result with one entry per path level from the top, holding level, folder ID and
        // name, and replaces each name with its localized string for the session language when the
        // cache has one.
        try {
            IPTQueryResult spQR;
            synchronized (GetSynchronizeLock()) 
            {
                if (0 == m_saParentNames.GetSize()) 
                {
                    InitPathLevelAndParentIDs();
                }
                OpenCode.Assert(0 != m_saParentNames.GetSize());
                int lNumItems = m_saParentNames.GetSize();

                Object [][] saPath = new Object[3][];
                saPath[0] = new Object[lNumItems]; // level
                saPath[1] = new Object[lNumItems]; // id
                saPath[2] = new Object[lNumItems]; // name
                String  sUserLang = m_InternalSession.GetIntlLanguage();
                for (int lIndex = 0; lIndex < lNumItems; ++lIndex) {
                    int lFolderID;
                    // When there are more IDs than names, as for a top-level folder whose ID list
                    // is {0, 42} and name list {"Root"}, index i reads ID i+1, so entry 0 gets
                    // folder 42.
                    if (m_arParentIDs.GetSize() > m_saParentNames.GetSize()) 
                    {
                        lFolderID = XPConvert.ToInteger(m_arParentIDs.GetElement(lIndex + 1));
                    }
                    else {
                        lFolderID = XPConvert.ToInteger(m_arParentIDs.GetElement(lIndex));
                    }
                    String  sName = XPConvert.ToString(m_saParentNames.GetElement(lIndex));
                    // The cache is keyed by class 20, the folder ID and the session language; a
                    // null result keeps the stored name.
                    String  sLocalizedName = PTLocalizedStrings.g_cacheLocalizedStrings.LookupString(m_InternalSession,
                                                                                            20,
                                                                                            lFolderID,
                                                                                            0,
                                                                                            sUserLang);
                    if (sLocalizedName != null)
                    {
                        sName = sLocalizedName;
                    }
                    // Levels start at 1, so index 0 is level 1.
                    int lLevel = lIndex + 1;

                    saPath[0][lIndex] = new Integer(lLevel);
                    saPath[1][lIndex] = new Integer(lFolderID);
                    saPath[2][lIndex] = sName;
                }

                // The three prop IDs label the rows in the order level, ID, name, matching saPath;
                // InitPathLevelAndParentIDs reads the level under the same 131072.
                int [] arPropIDs = new int[3];
                arPropIDs[0] = 131072;
                arPropIDs[1] = 1;
                arPropIDs[2] = 16;
                spQR = new PTQueryResult(arPropIDs, saPath);
            }
            return spQR;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetPathAsQueryResult" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    public Object[] GetParentIDs () 
    {
        // Returns the cached ancestor IDs as an array and loads them on the first call; a
        // top-level folder yields {0, own ID}.
        try {
            Object[] os;
            synchronized (GetSynchronizeLock()) {
                if (0 == m_arParentIDs.GetSize()) 
                {
                    InitPathLevelAndParentIDs();
                }
                OpenCode.Assert(0 != m_arParentIDs.GetSize());
                os = m_arParentIDs.ToArray();
            }
            return os;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetParentIDs" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    
    public int  GetFolderLevel () 
    {
        try {
            // A level of 0 means not yet computed, so the first call runs
            // InitPathLevelAndParentIDs; a top-level folder then reports 1.
            int m_lFolderLevel;
            synchronized (GetSynchronizeLock()) {
                if (0 == this.m_lFolderLevel) {
                    InitPathLevelAndParentIDs();
                }
                m_lFolderLevel = this.m_lFolderLevel;
            }
            return m_lFolderLevel;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetFolderLevel" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    // lPropIDOrderBy, lOrderOrderByAsc
    public Object[][]  GetDefaultOrderBy () 
    {
        try {
            // Returns a 2x1 array with the sort property ID in row 0 and the ascending flag in row
            // 1, the same shape SetDefaultOrderBy and GetOrderBy accept.
            Object [][] vsaOut = new Object[2][1];
            
            synchronized (GetSynchronizeLock()) {
                Object vtDefaultOrderBy = new Integer(m_lDefaultOrderBy);
                Object vtDefaultOrderByAsc = new Integer(m_lDefaultOrderByAsc);
                vsaOut[0][0] = vtDefaultOrderBy;
                vsaOut[1][0] = vtDefaultOrderByAsc;
            }
            return vsaOut;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetDefaultOrderBy" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    // vsaValue: 1x2 array.  1st row is prop ID, 2nd row is ascending.
    public void  SetDefaultOrderBy (Object[][] vsaValue) 
    {
        try {
            // Edit access is checked before the shape and values, so a caller below level 7 is
            // refused even with valid input.
            CheckForEditAccess();
            // The outer index is the row: exactly two rows of one element each are accepted, for
            // example {{16},{1}} for property 16 ascending.
            if (1 != vsaValue[0].length || 2 != vsaValue.length) 
            {
                ThrowException("PTAdminFolder::put_DefaultOrderBy must take in a 1x2 array.  Input: row = " 
                                   + vsaValue[0].length + ", col = " 
                                   + vsaValue.length, 
                               -2147024809);
            }
            
            Object vtDefaultOrderBy = (Object) vsaValue[0][0];
            Object vtDefaultOrderByAsc = (Object) vsaValue[1][0];
            
            // Make sure that lPropID is a valid property ID
            int lPropID = XPConvert.ToInteger(vtDefaultOrderBy);
            // The requested property must match an nPropID in the admin folder schema; the loop
            // stops at the first match.
            PTAdminCatalog.AdminCatalogObjPropInfo[] pProp = PTAdminCatalog.GetAdminFolderSchema();
            
            boolean bValid = false;
            for(int index = 0; !bValid && index < pProp.length ; index++)
            {
                if (pProp[index].nPropID == lPropID) 
                {
                    bValid = true;
                }
            }
            
            if (!bValid) 
            {
                ThrowException("Error: " + lPropID + " is not a valid value for the DefaultOrderBy property of folders", 
                               -2147024809);
            }
            
            int lOrderByAsc = XPConvert.ToInteger(vtDefaultOrderByAsc);
            // Only 1 for ascending and 0 for descending are stored.
            if (1 != lOrderByAsc && 0 !=  lOrderByAsc) 
            {
                ThrowException("PTAdminFolder::put_DefaultOrderBy ordering must be PT_ORDERBY_ASCENDING or PT_ORDERBY_DESCENDING", 
                               -2147024809);
            }
            
            // Both values are set together under the lock, and SetDirty(true) records the modifier
            // and time.
            synchronized (GetSynchronizeLock()) 
            {
                m_lDefaultOrderBy = lPropID;
                m_lDefaultOrderByAsc = lOrderByAsc;
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetDefaultOrderBy",
                                                            "vsaValue", vsaValue });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public IPTAdminCatalog  GetAdminCatalog () 
    {
        try {
            // The catalog reference is fixed at construction, so this never returns a different
            // catalog for the same folder.
            return m_AdminCatalog;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetAdminCatalog" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    public int  GetParentFolderID () 
    {
        try {
            // Returns the value set at construction or by Serialize without any lookup; 0 means a
            // top-level folder.
            return m_lParentFolderID;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetParentFolderID" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    public int  QuerySubfoldersCount () 
    {
        try {
            // An unsaved folder has ID 0 and can have no stored subfolders, so counting is
            // refused.
            if (IsNewFolder()) 
            {
                ThrowException("Subfolders can only exist after the folder is stored.", -2147024891);
            }
            
            int count;
            synchronized (this.GetSynchronizeLock()) {
                // Binds this folder's ID and the current user ID and opens at most one row; column
                // N holds the count, and an empty result counts as 0.
                IOKDBCursor spCursor = this.GetInternalSession().CreateCursor(AdminPkgSQL.GetQuery("QUERY_SUBFOLDERS_COUNT"));
                spCursor.SetInt(0, GetObjectID());
                spCursor.SetInt(1, GetInternalSession().GetSessionInfo().GetCurrentUserID());
                IOKDBResultSet results = spCursor.Open(1);
                if(results.IsEmpty()) {
                    return 0;
                }
                count = results.GetRow(0).GetInt("N");
            }
            return count;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.QuerySubfoldersCount" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    // vOrderBy, if a 1x2 array, overrides m_lDefaultOrderBy and m_lDefaultOrderByAsc.
    public IPTQueryResult QuerySubfolders (int lPropIDMask, 
                                           int lDepth, 
                                           Object vOrderBy,
                                           int lSkipRows, 
                                           int lMaxRows, 
                                           Object[][] vQueryFilter) {
        try {
            
            // Same new-folder guard, then delegation; note that InternalQuerySubfolders takes the
            // filter third and the sort last, a different order from this method's parameters.
            if (IsNewFolder()) {
                ThrowException("Subfolders can only exist after the folder is stored.", -2147024891);
            }
            return InternalQuerySubfolders(lPropIDMask, lDepth, vQueryFilter, lSkipRows, lMaxRows, vOrderBy);
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.QuerySubfolders",
                                                            "lPropIDMask", new Integer(lPropIDMask), "lDepth", new Integer(lDepth),
                                                            "vOrderBy", vOrderBy, "lSkipRows", new Integer(lSkipRows),
                                                            "lMaxRows", new Integer(lMaxRows),
                                                            "vQueryFilter", vQueryFilter });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    public IPTQueryResult QuerySubfolders (int lPropIDMask, 
                                           int lDepth, 
                                           int vOrderBy, 
                                           int lSkipRows, 
                                           int lMaxRows, 
                                           Object[][] vQueryFilter) {
        
        try {
            // The int is boxed into an Integer; GetOrderBy reads an explicit sort only from an
            // Object[][], so a call through this overload sorts by the folder's default whatever
            // number is passed.
            Object oMyInt = new Integer(vOrderBy);
            return QuerySubfolders(lPropIDMask, lDepth, oMyInt, lSkipRows, lMaxRows, vQueryFilter);
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc, new Object[] {
                "PTAdminFolder.QuerySubfolders", "lPropIDMask", new Integer(lPropIDMask), "lDepth", new Integer(lDepth),
                "vOrderBy", new Integer(vOrderBy), "lSkipRows", new Integer(lSkipRows),
                "lMaxRows", new Integer(lMaxRows), "vQueryFilter", vQueryFilter });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public IPTQueryResult QueryObjectsCount(boolean bSecureCountOnly) {        
        try {
            // Only the non-secure count is handled; the new-folder check comes after it.
            if (false != bSecureCountOnly)
            {
                ThrowException("In 5.0, bSecureCountOnly = TRUE is not supported", 
                               -2147467263);
            }
            
            
            if (IsNewFolder()) {
                ThrowException("Admin Folders can have objects in them only after the folder is stored.", 
                               -2147024891);
            }
            
            
            // Runs the count query for this folder, returns all rows inverted into portal column
            // order, and labels the two columns with prop IDs 2 and 4096.
            IOKDBCursor spCursor = GetInternalSession().CreateCursor(AdminPkgSQL.GetQuery("QUERY_OBJECTS_COUNT"));
            spCursor.SetInt(0, GetObjectID());
            IOKDBResultSet results = spCursor.Open(-1);
            
            
            int [] arPropIDs = new int[2];
            arPropIDs[0] = 2;
            arPropIDs[1] = 4096;
            
            Object[][] portalResults = Global.InvertToPortalResultSet(results);
            return new PTQueryResult(arPropIDs, portalResults);
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.QueryObjectsCount",
                                                            "bSecureCountOnly", new Boolean(bSecureCountOnly) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public IPTQueryResult QueryObjects (boolean bSecureCountOnly)  
    {
        try {
            IOKDBCursor spCursor;
            // The secure variant also binds the current user ID as parameter 1; the non-secure one
            // binds only the folder ID.
            if (bSecureCountOnly) {
                String strSQL = AdminPkgSQL.GetQuery("QUERY_OBJECTS_SECURE");
                spCursor = GetInternalSession().CreateCursor(strSQL);
                spCursor.SetInt(0, GetObjectID());
                spCursor.SetInt(1, GetInternalSession().GetSessionInfo().GetCurrentUserID());
            }
            else {
                String strSQL = AdminPkgSQL.GetQuery("QUERY_OBJECTS_NONSECURE");
                spCursor = GetInternalSession().CreateCursor(strSQL);
                spCursor.SetInt(0, GetObjectID());
            }
            
            IOKDBResultSet results = spCursor.Open(-1);
            // Columns are labelled 2 and 1; Export reads column 2 of this result as each object's
            // class ID and column 1 as its object ID.
            int [] arPropIDs = new int[2];
            arPropIDs[0] = 2;
            arPropIDs[1] = 1;
            
            Object[][] portalResults = Global.InvertToPortalResultSet(results);
            IPTQueryResult spQR = new PTQueryResult(arPropIDs, portalResults);
            
            return spQR;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.QueryObjects",
                                                            "bSecureCountOnly", new Boolean(bSecureCountOnly) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    // This is an accessor for the job type.
    public int GetJobType () 
    {
        try {
            // Returns the stored job type without synchronization; SetJobType keeps it in 0 to 3.
            return m_lJobType;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetJobType" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public void SetJobType (int lJobType) 
    {
        try {
            synchronized (GetSynchronizeLock()) {
                // Job types 0 to 3 are stored and mark the folder dirty; any other value is
                // refused and the field keeps its old value.
                switch (lJobType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        
                        m_lJobType = lJobType;
                        SetDirty(true);
                        break;
                    default:
                        throw ThrowException("PTAdminFolder::SetJobType: Unknown job type.", 
                                             -2147024809);
                }
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetJobType",
                                                            "lJobType", new Integer(lJobType) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public int GetFolderType ()
    {
        try {
            return m_lFolderType;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetFolderType" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public void SetFolderType (int lFolderType) 
    {
        // The session is fetched before the try; each case checks the current user's activity
        // rights, and the type changes only after those checks pass.
        InternalSession spInternalSession = GetInternalSession();
        try {
             synchronized (GetSynchronizeLock()) 
             {
                 switch (lFolderType) 
                 {
                    // Type 0 requires activity right 2, which the message ties to creating admin
                    // folders.
                    case 0:
                         if(!spInternalSession.GetSessionInfo().CheckForActivityRight(2))
                         {
                            throw ThrowException("Error in PTAdminFolder::SetFolderType. Current user cannot " +
                                           "change folder type to ADMINFOLDER because user does not have right " +
                                           "to create admin folders.", -2147024891);
                         }
                         break;
                    
                    // Type 1 requires activity right 4, which the message ties to creating
                    // communities.
                    case 1:
                         if(!spInternalSession.GetSessionInfo().CheckForActivityRight(4))
                         {
                            throw ThrowException("Error in PTAdminFolder::SetFolderType. Current user cannot " +
                                           "change folder type to COMMUNITYFOLDER because user does not have right " +
                                           "to create communities.", -2147024891);
                         }
                         break;
                     // Any other value is treated as a subportal object ID and needs activity
                     // right 21 plus access level 3 on that subportal for the current user.
                     default:// it's a subportal ID
                         // check create subportal right
                         if(!spInternalSession.GetSessionInfo().CheckForActivityRight(21))
                         {
                            throw ThrowException("Error in PTAdminFolder::SetFolderType. Current user cannot " +
                                           "attach subportals to admin folders because user does not have right " +
                                           "to create subportals.", -2147024891);
                         }
                         // check the current user has select access on the subportal. The current user ID is passed
                         // here since admin folders are global system objects.
                         IPTObjectManager spOM = spInternalSession.GetSession().GetSubPortals();
                         if (!spOM.IsObjectAccessible(lFolderType, spInternalSession.GetSessionInfo().GetCurrentUserID(), 3)) {
                             throw ThrowException("Error in PTAdminFolder::SetFolderType. Current user does not have select access on subportal in order to " +
                                            "attach subportal of id = " +  lFolderType + " to this folder", -2147024891);
                         }
                 }
                 // Reached only when the chosen case raised nothing; the type is stored and the
                 // folder marked dirty.
                 m_lFolderType = lFolderType;
                 SetDirty(true);
            } 
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetFolderType",
                                                            "lFolderType", new Integer(lFolderType) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }

    public void  Store () 
    {
        try {
            synchronized (GetSynchronizeLock()) {
                // A stored folder must be locked before saving; an unsaved one (state 2) may be
                // stored without a lock.
                if ((0 != GetObjectID()) && (null ==  m_spLock))
                {
                    ThrowException("The admin folder is currently not locked. Please lock it before storing.", 
                                   -2147205112);
                }
                
                // A clean folder is not written. For a dirty one, SetDirty(true) refreshes
                // modifier and timestamp just before the catalog writes it, and the rename flag
                // from SetName is passed along.
                if (GetDirty()) {
                   
                    // If dirty, let the catalog component save us to the db
                    SetDirty(true);
                    m_AdminCatalog.StoreAdminFolder(this, m_bNameChanged); 
                }
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.Store" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public void  UnlockObject () 
    {
        try {
            synchronized (GetSynchronizeLock()) {
                // An unsaved folder is refused; for a stored one the lock is released and the
                // field cleared, so GetLockState returns 0 again.
                OpenCode.Assert(null != m_spLock);
                if (true == IsNewFolder()) 
                {
                    throw ThrowException("PTAdminFolder::UnlockObject: This folder has not been saved yet and therefore cannot be unlocked.", 
                                         -2147467259);
                }
                if (null != m_spLock) 
                {
                    m_spLock.UnlockObject();
                    m_spLock = null;
                }
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.UnlockObject" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    // This returns false if the object cannot be locked.
    public boolean LockObject() 
    {
        try {
            boolean pbLocked = false;
            synchronized (GetSynchronizeLock()) {
                // Locking twice is refused, while an unsaved folder (state 2) reports success at
                // once because it has no object ID to lock.
                if (1 == GetLockState()) 
                {
                    ThrowException("Admin Folder already locked.",
                                   -2147205113);
                }
                
                if (2 == GetLockState()) {
                    pbLocked = true;
                    return pbLocked;
                }
                
                // Taking a lock requires edit access; PTObjectLock.LockObject returning null
                // becomes a false result rather than an exception.
                CheckForEditAccess();
                OpenCode.Assert(null == m_spLock);
                m_spLock = PTObjectLock.LockObject(GetInternalSession(), GetClassID(), GetObjectID());
                
                if (null == m_spLock) 
                {
                    pbLocked = false;
                    return pbLocked;
                }
                pbLocked = true;
            }
            
            // NOTE: m_spLock is the indicator of whether this object is locked. If null,
            // then this object is not locked. If set, then this object is locked.
            return pbLocked;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.LockObject" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    // 1 = locked, 2 = not stored yet so no lock is required, 0 = unlocked
    public int GetLockState()
    {
        // The lock field is checked first, so a locked stored object reports 1 even though its ID
        // is non-zero; this method takes no synchronization.
        int pLockState;
        if (null != m_spLock) {
            pLockState = 1;
        }
        else if (0 == GetObjectID()) {
            pLockState = 2;
        }
        else {
            pLockState = 0;
        }
        
        return pLockState;
    }
    
    public IPTAccessList GetACL () 
    {
        try {
            // The first call loads the ACL from the catalog by object ID and caches it; from then
            // on GetDirty and setting 3 also reflect its dirty state.
            synchronized (GetSynchronizeLock()) {
                if (null == m_spACL) 
                {
                    m_spACL = m_AdminCatalog.GetACL(m_lObjectID); 
                }
            }
            return m_spACL;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetACL" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    public int GetAccessLevel()
    {
        try 
        {
            // The access level given at construction; nothing in this class changes it afterwards.
            return m_lUserAccessLevel;
        }
        catch (Exception exc) 
        {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetAccessLevel" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    public int GetLastModifiedBy() 
    {
        try 
        {
            return m_lLastModifiedByUserID;
        }
        catch (Exception exc) 
        {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetLastModifiedBy" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public int GetObjectID() 
    {
        try 
        {
            // 0 until SetObjectID or Serialize supplies an ID; IsNewFolder and GetLockState both
            // test for 0.
            return m_lObjectID;
        }
        catch (Exception exc) 
        {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetObjectID" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public int GetOwnerID() 
    {
        try 
        {
            return m_lOwnerID;
        }
        catch (Exception exc) 
        {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetOwnerID" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public IPTSession GetSession() 
    {
        try 
        {
            // Forwards to the internal session, so every folder built on one session returns the
            // same session.
            return m_InternalSession.GetSession();
        }
        catch (Exception exc) 
        {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetSession" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }

    // shortcut
    public int GetSettings(int Setting)
    {
        // Same result as GetServerContextSettings for the same argument.
        return GetServerContextSettings(Setting);
    }

    public int GetServerContextSettings(int Setting)
    {
        try {
            int i;
            synchronized (GetSynchronizeLock()) {
                // Setting 1 gives the unique-naming flag as 1 or 0, setting 3 gives 1 only when an
                // ACL is loaded and dirty, and any other setting is refused.
                switch(Setting)
                {
                case 1:
                    return m_bUniqueNaming ? 1 : 0;
                case 3:
                    i =  null != m_spACL ? ((IPTPersist)m_spACL).GetDirty() ? 1 : 0 : 0;
                    break;
                default:
                    throw ThrowException("PTAdminFolder::GetServerContextSettings: Unsupported server context setting = " + 
                                   Setting, -2147024809);		
                }
            }
            return i;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetServerContextSettings",
                                                            "Setting", new Integer(Setting) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    
    public void SetOwnerID(int lOwner)
    {
        try {
            // Edit access is checked before the lock is taken; Import sets the owner through here,
            // so importing also needs level 7.
            CheckForEditAccess();
            synchronized (GetSynchronizeLock()) {
                m_lOwnerID = lOwner;
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetOwnerID",
                                                            "lOwner", new Integer(lOwner) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public void SetSettings(int Setting, int vValue) 
    {
        // Same effect as SetServerContextSettings.
        SetServerContextSettings(Setting,vValue);
    }

    public void SetServerContextSettings(int Setting, int vValue) 
    {
        try {
            synchronized (GetSynchronizeLock()) {
                int value = vValue; 
                // Only setting 1 is writable, and any non-zero value turns unique naming on; a
                // successful change marks the folder dirty.
                switch(Setting) {
                case 1:
                    m_bUniqueNaming = (value != 0);
                    break;
                default:
                    ThrowException("Unsupported server context setting.", -2147024809);		
                }
                
                // set up the modified date and user ID
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetServerContextSettings",
                                                            "Setting", new Integer(Setting),
                                                            "vValue", new Integer(vValue) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }

    public void SetLastModifiedBy(int lObjectID) 
    {
        try {
            synchronized (GetSynchronizeLock()) {
                m_lLastModifiedByUserID = lObjectID;
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetLastModifiedBy",
                                                            "lObjectID", new Integer(lObjectID) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    public void SetObjectID(int lObjectID)
    {
        try {
            synchronized (GetSynchronizeLock()) {
                // The ID can be assigned only while it is 0; assigning it moves GetLockState from
                // 2 to 0 and makes IsNewFolder false.
                if (0 == m_lObjectID) {
                    m_lObjectID = lObjectID;
                }
                else {
                    ThrowException("Cannot set the object ID more than once.", 
                                   -2147467259);
                }
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetObjectID",
                                                            "lObjectID", new Integer(lObjectID) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public int GetClassID() 
    {
        // 20 keys this class in localized strings, object locks, migration class checks and
        // scheduled jobs.
        return 20;
    }
    
    
    ////////////////////////////////////////////////////////////////////////
    // IPTAdminFolder private properties
    ////////////////////////////////////////////////////////////////////////
    public int GetAdminFolderID()
    {
        try {
            throw ThrowException("Not implemented", 
                                 -2147467263);
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetAdminFolderID" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public XPDateTime GetCreated()
    {
        try {
            // Set at construction, by Serialize or by Import; no setter in this class changes it.
            return m_dtCreated;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetCreated" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public String GetImageUUID()
    {
        try {
            throw ThrowException("Not implemented", 
                                 -2147467263);
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetImageUUID" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public XPDateTime  GetLastModified()
    {
        try {
            return m_dtLastModified;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetLastModified" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public IPTObjectProperties  GetObjectProperties()
    {
        try {
            synchronized (GetSynchronizeLock()) {
                // Built on the first call from the current class, object ID, access level, name
                // and description, then returned unchanged on later calls.
                if (null == m_ObjectProperties) {
                    m_ObjectProperties = new PTObjectProperties (GetInternalSession(),
                                                         GetClassID(),GetObjectID(),GetAccessLevel(),
                                                         m_LocalizedObject.GetName(),
                                                         m_LocalizedObject.GetDescription());
                }
            }
            return m_ObjectProperties;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetObjectProperties" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public void SetAdminFolderID(int value)
    {
        try {
            throw ThrowException("Not implemented", 
                                 -2147467263);
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetAdminFolderID",
                                                            "parm1", new Integer(value) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
  
    
    public void SetImageUUID(String value)
    {
        try {
            throw ThrowException("Not implemented", 
                                 -2147467263);
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetImageUUID",
                                                            "parm1", value });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    public void SetLastModified(XPDateTime dtLastModified)
    {
        try {
            CheckForEditAccess();
            synchronized (GetSynchronizeLock()) {
                // Dates at or before Global.INVALID_DATE are refused.
                if (dtLastModified.GetTimeInMilliSeconds() <= Global.INVALID_DATE.GetTimeInMilliSeconds())
                    // Invalid date
                ThrowException("Invalid date value: " + dtLastModified, 
                               -2147024809);
                m_dtLastModified = dtLastModified;
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetLastModified",
                                                            "dtLastModified", dtLastModified });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////
    // Interface IPTLocalizable
    ////////////////////////////////////////////////////////////////////////
    
    public String GetDescription()
    {
        try {
            String description;
            synchronized (GetSynchronizeLock()) {
                // The localizable getters below only read from m_LocalizedObject under the object
                // lock; the matching setters also call SetDirty(true).
                description = m_LocalizedObject.GetDescription();
            }
            return description;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetDescription" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public boolean  GetIsLocalized() 
    {
        try {
            boolean z;
            synchronized (GetSynchronizeLock()) {
                z =  m_LocalizedObject.GetIsLocalized();
            }
            return z;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetIsLocalized" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public String GetLocalizedDescription()
    {
        try {
            String description;
            synchronized (GetSynchronizeLock()) {
                description = m_LocalizedObject.GetLocalizedDescription();
            }
            return description;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetLocalizedDescription" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public Object[][]  GetLocalizedDescriptions() 
    {
        try {
            Object[][] os;
            synchronized (GetSynchronizeLock()) {
                os = m_LocalizedObject.GetLocalizedDescriptions();
            }
            return os;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetLocalizedDescriptions" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public String GetLocalizedName()
    {
        try {
            String name;
            synchronized (GetSynchronizeLock()) {
                name = m_LocalizedObject.GetLocalizedName();
            }
            return name;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetLocalizedName" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public Object[][]  GetLocalizedNames() 
    {
        try {
            Object[][] os;
            synchronized (GetSynchronizeLock()) {
                os = m_LocalizedObject.GetLocalizedNames();
            }
            return os;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetLocalizedNames" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public String GetName()
    {
        try {
            String name;
            synchronized (GetSynchronizeLock()) {
                name = m_LocalizedObject.GetName();
            }
            return name;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetName" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    public String GetPrimaryLang()
    {
        try {
            String primaryLang;
            synchronized (GetSynchronizeLock()) {
                primaryLang = m_LocalizedObject.GetPrimaryLang();
            }
            return primaryLang;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetPrimaryLang" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public boolean GetSupportsLocalization() 
    {
        return true;
    }
    
    public void SetDescription(String bstrDescription)
    {
        try {
            // Requires edit access, unlike SetIsLocalized, SetLocalizedNames,
            // SetLocalizedDescriptions and SetPrimaryLang, which change localized state without
            // that check.
            CheckForEditAccess();
            synchronized (GetSynchronizeLock()) {
                m_LocalizedObject.SetDescription(bstrDescription);
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetDescription",
                                                            "bstrDescription", bstrDescription });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public void SetIsLocalized(boolean bIsLocalized) 
    {
        try {
            synchronized (GetSynchronizeLock()) {
                m_LocalizedObject.SetIsLocalized(bIsLocalized);
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetIsLocalized",
                                                            "bIsLocalized", new Boolean(bIsLocalized) });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public void SetLocalizedDescriptions(Object[][] arrLocalizedDescriptions) 
    {
        try {
            synchronized (GetSynchronizeLock()) {
                
                m_LocalizedObject.SetLocalizedDescriptions(arrLocalizedDescriptions);
                
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetLocalizedDescriptions",
                                                            "arrLocalizedDescriptions", arrLocalizedDescriptions });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public void SetLocalizedNames(Object[][] arrLocalizedNames) 
    {
        try {
            synchronized (GetSynchronizeLock()) {
                
                m_LocalizedObject.SetLocalizedNames(arrLocalizedNames);
                
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetLocalizedNames",
                                                            "arrLocalizedNames", arrLocalizedNames });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public void SetName(String bstrName)
    {
        try {
            CheckForEditAccess();
            synchronized (GetSynchronizeLock()) {
                // The limit of 255 characters is applied to the raw input before trimming, so a
                // 255-character name with a leading space is refused even though it trims to 254.
                if (null == bstrName || 0 == bstrName.length() || bstrName.length() > 255)
                {
                    throw ThrowException("Invalid name.", 
                                         -2147024809);
                }
                
                // The trimmed name must then pass VerifyValidName with newline, tab and backslash
                // excluded; backslash is the separator used when the path is rebuilt below.
                String strProposedName = bstrName.trim();               
                Global.VerifyValidName(strProposedName, 255, "\n\t\\");
                
                // Map the special characters into (), and ' for storage.
                strProposedName = Global.Replace(strProposedName, '[', '(');
                // Square brackets become parentheses and caret becomes an apostrophe before the
                // comparison and storage, so "A[1]" is stored as "A(1)".
                strProposedName = Global.Replace(strProposedName, ']', ')');
                strProposedName = Global.Replace(strProposedName, '^', '\'');
                
                // An unchanged name returns early, without marking the folder dirty or setting the
                // rename flag.
                if (0 == m_LocalizedObject.GetName().compareTo(strProposedName)) {
                    return; // Nothing to do here...
                }
                
                logger.Info("PTAdminFolder::SetName: old name = {0}, new name = {1}, name is changed", 
                    m_LocalizedObject.GetName(), strProposedName);

                m_LocalizedObject.SetName(strProposedName);
                // The rename flag makes the next Store pass the name change to the catalog.
                m_bNameChanged = true;
                SetDirty(true);
                
                // Change the path here.
                if (false == m_strPath.equals("")) 
                {
                    // Only a cached path is rewritten: the segments from ParseFolderPath except
                    // the last are appended unchanged, then a backslash and the new name; an empty
                    // path is left for GetPath to build later.
                    XPArrayList arPathNames = new XPArrayList();
                    PTAdminCatalog.ParseFolderPath(m_strPath,arPathNames);
                    
                    XPStringBuilder sbNewPath = new XPStringBuilder();
                    for(int i = 0; i < arPathNames.GetSize() - 1; i++) 
                    {
                        sbNewPath.Append(arPathNames.GetElement(i));
                    }
                    
                    sbNewPath.Append("\\").Append(strProposedName);
                    m_strPath = sbNewPath.ToString();
                }
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetName",
                                                            "bstrName", bstrName });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    
    public void SetPrimaryLang(String bstrPrimaryLang) 
    {
        try {
            synchronized (GetSynchronizeLock()) {
                m_LocalizedObject.SetPrimaryLang(bstrPrimaryLang);
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetPrimaryLang",
                                                            "bstrPrimaryLang", bstrPrimaryLang });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Interface IPTMigratable
    ////////////////////////////////////////////////////////////////////////
    
    public IPTMigrationElement Export(IXPPropertyBag spMigrateConfigBag)
    {
        // Builds a new migration element for this folder; the object must hold a lock (state 1),
        // so an unsaved folder cannot be exported.
        try {
            IPTMigrationElement spME ;
            synchronized (GetSynchronizeLock()) {
                spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
                //=============================
                // Parse export flags
                // Skip export of ACLs if false
                // Skip export of properties if false
                //=============================
                boolean  bStoring = true;
        
                // Both flags default to 1, so ACLs and object properties are exported unless the
                // config bag sets them to 0.
                boolean bExportACLs = 0 != PXINT_LOAD (spMigrateConfigBag,"PT_MIGRATEFLAG_EXPORT_ACLS", 1);
                boolean bExportEOD = 0 != PXINT_LOAD (spMigrateConfigBag,"PT_MIGRATEFLAG_EXPORT_EOD", 1);
        
                //=============================
                // Save object scoped fields
                //=============================
                IPTServerContext spSC = (IPTServerContext)this;
                if (1 != spSC.GetLockState()) 
                {
                    throw ThrowException("PTAdminFolder::Export(): Please lock the object before exporting it.",
                                         -2147024891);
                }

                //=========================================
                // Base level items: UUID, name, description, owner, created, ACL, type, and Object Properties
                //=========================================
                spME.BeginComplexElement("BASE", bStoring);
                // BASE holds UUID, class ID, name, description, creation time, localized flag and
                // language; Import reads back the same keys and checks the class ID.
                MigrationHelpers.PXSTRING_SAVE(spME, "UUID", m_strObjectUUID);
                int lClassID = GetClassID();
                spME.SetClassID(lClassID);
                
                MigrationHelpers.PXSTRING_SAVE(spME, "NAME", GetName());
                MigrationHelpers.PXSTRING_SAVE(spME, "DESCRIPTION", GetDescription());
                MigrationHelpers.PXDATE_SAVE(spME, "CREATED", GetCreated());
                MigrationHelpers.PXINT_SAVE(spME, "ISLOCALIZED", GetIsLocalized() ? 1 : 0);
                MigrationHelpers.PXSTRING_SAVE(spME, "LANG", GetPrimaryLang());
        
                int lOwnerID = spSC.GetOwnerID();
                // The owner is written as a reference with dependency type 9 and class 1 rather
                // than as a plain number.
                MigrationReference mrefOwner = new MigrationReference();
                mrefOwner.SetDependencyType(9);
                mrefOwner.SetClassID(1);
                mrefOwner.SetObjectID(lOwnerID); // We'll rely on the import section to validate the ownerID
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "OWNERID", mrefOwner);
                
                // The parent folder ID goes on the element itself, outside the BASE keys.
                spME.SetFolderID(m_lParentFolderID);
                // we should set the folder ID of the object in base level migration element so that
                // the actual importer knows where this object was located.
                //=============================
                // ACL and EOD
                //=============================
                if (bExportACLs)
                {
                    // GetACL may load the ACL from the catalog before it is exported.
                    PTAccessList spAccessList =  (PTAccessList)  spSC.GetACL();
                    spAccessList.Export(spME);
                }
        
                if (bExportEOD)
                {
                    PTObjectProperties spObjProps = (PTObjectProperties) GetObjectProperties();
                    spObjProps.Export(spME);
                }
                
                //=========================================
                //Localized values
                //=========================================
                if (GetIsLocalized())
                {
                    // Names and descriptions are written as two-column LANG/LOCALSTRING arrays
                    // inside LOCALIZATION; a null array is left out, and Import checks for each
                    // child before loading it.
                    Object[][] vLocalizedNames = GetLocalizedNames();
                    Object[][] vLocalizedDescriptions = GetLocalizedDescriptions();
                    
                    spME.BeginComplexElement("LOCALIZATION", bStoring);
                    String[] asColumnNames = {"LANG",
                                              "LOCALSTRING"};
                    if (null != vLocalizedNames)
                        MigrationHelpers.PXARRAY2D_SAVE(spME, "NAMES",
                                "ITEM", asColumnNames, vLocalizedNames);
                    if (null != vLocalizedDescriptions)
                        MigrationHelpers.PXARRAY2D_SAVE(spME, "DESCRIPTIONS",
                                "ITEM", asColumnNames, vLocalizedDescriptions);
                    spME.EndComplexElement("LOCALIZATION");
                }
                spME.EndComplexElement("BASE");
                //=========================================
                //Admin Folder items
                //=========================================
                spME.BeginComplexElement("PTADMINFOLDER", bStoring);
                
                // PTADMINFOLDER holds path, sort defaults, job type and folder type; which
                // references follow depends on the folder type.
                MigrationHelpers.PXSTRING_SAVE(spME, "PATH", m_strPath);
                MigrationHelpers.PXINT_SAVE(spME, "DEFAULTORDERBY", m_lDefaultOrderBy);
                MigrationHelpers.PXINT_SAVE(spME, "DEFAULTORDERBYASC", m_lDefaultOrderByAsc);
                MigrationHelpers.PXINT_SAVE(spME, "JOBTYPE", m_lJobType);
                MigrationHelpers.PXINT_SAVE(spME, "FOLDERTYPE", m_lFolderType);
                
                // A community folder (type 1) also lists the objects it contains and its direct
                // subfolders as dependency-33 references, with the subfolders given class 20.
                if (1 == m_lFolderType) {
                    IPTQueryResult spQRCommObjects = QueryObjects(false);
                    int lNumCommObjects = spQRCommObjects.RowCount();
                    if (lNumCommObjects > 0) {
                        MigrationReference[] arrRefs = new MigrationReference[lNumCommObjects];
                        for (int i = 0; i < lNumCommObjects; i++) {
                            arrRefs[i] = new MigrationReference();
                            arrRefs[i].SetDependencyType(33);
                            arrRefs[i].SetClassID(spQRCommObjects.ItemAsInt(i, 2));
                            arrRefs[i].SetObjectID(spQRCommObjects.ItemAsInt(i, 1));
                        }
                        MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME,
                                                                     "COMMOBJECTS",
                                                                     arrRefs);
                    }
                    // now save all the sub-communities.
                    IPTQueryResult spQRSubComms = QuerySubfolders(1, 0, null, 0, -1, (Object[][])null);
                    // Mask 1, depth 0, null sort and max rows -1 return every direct subfolder
                    // with no ORDER BY; column 1 of that result is read as each subfolder's ID.
                    int lNumSubComms = spQRSubComms.RowCount();
                    if (lNumSubComms > 0) {
                        MigrationReference[] arrSubCommRefs = new MigrationReference[lNumSubComms];
                        for (int i = 0; i < lNumSubComms; i++) {
                            arrSubCommRefs[i] = new MigrationReference();
                            arrSubCommRefs[i].SetDependencyType(33);
                            arrSubCommRefs[i].SetClassID(20);
                            arrSubCommRefs[i].SetObjectID(spQRSubComms.ItemAsInt(i, 1));
                        }
                        MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, 
                                                                     "SUBCOMMS",
                                                                     arrSubCommRefs);
                    }
                }
                else if (0 != m_lFolderType) {
                    // Any other non-zero type is a subportal ID and is written as a dependency-33
                    // reference of class 8; Import takes the folder type back from this
                    // reference's object ID.
                    MigrationReference mrSubportalRef = new MigrationReference();
                    mrSubportalRef.SetDependencyType(33);
                    mrSubportalRef.SetClassID(8);
                    mrSubportalRef.SetObjectID(m_lFolderType);
                    MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, 
                                                            "SUBPORTALID", 
                                                            mrSubportalRef);
                }
                // Saving extra items: sub communities, subportal id.
                spME.EndComplexElement("PTADMINFOLDER");
            }
            return spME;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.Export",
                                                            "spMigrationConfigBag", spMigrateConfigBag });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public int GetObjectClass() 
    {
        // Returns the same 20 as GetClassID.
        return 20;
    }
    
    public String GetObjectUUID()
    {
        try {
            // May be null for a folder that has had no UUID assigned, serialized or imported.
            return m_strObjectUUID;
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.GetObjectUUID" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    public void  Import(IPTMigrationElement spME, IXPPropertyBag spMigrateConfigBag)
    {
        try {
            synchronized (GetSynchronizeLock())  {
                //=============================
                // Parse import flags
                // Skip import of ACLs if false
                // Skip import of properties if false
                //=============================
                boolean bStoring = false;
                // Both flags default to 1, so ACLs and object properties are imported unless the
                // config bag sets them to 0.
                boolean bImportACLs = 0 != PXINT_LOAD (spMigrateConfigBag,  "PT_MIGRATEFLAG_IMPORT_ACLS", 1);
                boolean bImportEOD = 0 != PXINT_LOAD (spMigrateConfigBag, "PT_MIGRATEFLAG_IMPORT_EOD", 1);
                //=============================
                // Load object scoped fields
                //=============================
                IPTServerContext spSC = (IPTServerContext)this;
                // Import accepts a locked stored folder (1) or an unsaved one (2), whereas Export
                // needs state 1.
                if (1 != spSC.GetLockState() && 
                    2 != spSC.GetLockState()) 
                {
                    throw ThrowException("PTAdminFolder::Import(): Please lock the object before importing it.",
                                         -2147024891);
                }
                
                // following are only relevant for admin folders if they have to be migrated to a different portal.
                if (bImportACLs) {
                    // Importing ACLs requires access level 15 or more, and this check runs before
                    // any field changes.
                    int lAccessLevel = spSC.GetAccessLevel();
                    if (15 > lAccessLevel) {
                        throw ThrowException("Error in PTAdminFolder::Import. User does not have admin access on folder id = " + 
                        GetObjectID() + " to import ACLs.)", -2147024891);
                    }
                }
                //=========================================
                //Base items: UUID, name, description, type, and Object Properties
                //=========================================
                spME.BeginComplexElement("BASE", bStoring);
                // The UUID is read only for an unsaved folder, so an existing folder keeps its
                // own; the class ID in the element must then be 20.
                if (2 == spSC.GetLockState()) 
                {
                    //Only import UUID if this object does not exist.
                    m_strObjectUUID = MigrationHelpers.PXSTRING_LOAD(spME, "UUID", "");
                }
                
                int lClassID = GetClassID();
                if (lClassID != spME.GetClassID())
                {
                    throw ThrowException("PTAdminFolder::Import(): ClassID of instantiated object does not match persisted value!",
                                         -2147467259);
                }
                
                // Name, description and owner go through the public setters, so they are validated
                // and need edit access; SetName also rewrites any cached path and sets the rename
                // flag.
                String strName = MigrationHelpers.PXSTRING_LOAD(spME, "NAME", "");
                SetName(strName);
                String strDescription = MigrationHelpers.PXSTRING_LOAD(spME, "DESCRIPTION", "");
                SetDescription(strDescription);
                m_dtCreated = MigrationHelpers.PXDATE_LOAD(spME, "CREATED", new XPDateTime());
                int lIsLocalized = MigrationHelpers.PXINT_LOAD(spME, "ISLOCALIZED", 0);
                SetIsLocalized(1 == lIsLocalized);
                String strPrimaryLanguage = MigrationHelpers.PXSTRING_LOAD(spME, "LANG", "EN");
                SetPrimaryLang(strPrimaryLanguage);

                spSC = (IPTServerContext)this;
                // An owner reference with object ID 0 falls back to the importing user.
                MigrationReference mrefOwnerID = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "OWNERID");
                int lOwnerID = mrefOwnerID.GetObjectID();
                if (0 == lOwnerID)
                {
                    lOwnerID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
                }
                spSC.SetOwnerID(lOwnerID);
                
                //=============================
                // ACL and EOD
                //=============================
                if (bImportACLs)
                {
                    PTAccessList spAccessList = (PTAccessList) spSC.GetACL();
                    spAccessList.Import(spME, GetInternalSession());
                }
                
                if (bImportEOD)
                {
                    PTObjectProperties spObjProps = (PTObjectProperties) GetObjectProperties();
                    spObjProps.Import(spME);
                }
                
                //=========================================
                //Localized values
                //=========================================
                
                if (GetIsLocalized())
                {
                    // Each array stays null when the element has no NAMES or DESCRIPTIONS child,
                    // and that null is passed to the setter.
                    Object[][] vLocalizedNames = null;
                    Object[][] vLocalizedDescriptions = null;
                    
                    spME.BeginComplexElement("LOCALIZATION", bStoring);
                    String[] asColumnNames = {"LANG", 
                                              "LOCALSTRING"};
                    
                    if (spME.ChildElementExists("NAMES"))
                        vLocalizedNames = MigrationHelpers.PXARRAY2D_LOAD(spME, "NAMES", 
                                        "ITEM", asColumnNames);
                    if (spME.ChildElementExists("DESCRIPTIONS"))
                        vLocalizedDescriptions = MigrationHelpers.PXARRAY2D_LOAD(spME, "DESCRIPTIONS",
                                        "ITEM", asColumnNames);
                    
                    SetLocalizedNames(vLocalizedNames);
                    SetLocalizedDescriptions(vLocalizedDescriptions);
                    
                    spME.EndComplexElement("LOCALIZATION");
                }
                
                spME.EndComplexElement("BASE");
                //=========================================
                //Admin Folder items
                //=========================================
                
                spME.BeginComplexElement("PTADMINFOLDER", bStoring);
                
                // Path, sort defaults and job type are loaded straight into fields without the
                // setters' checks, with the same fallbacks as Serialize.
                m_strPath = MigrationHelpers.PXSTRING_LOAD (spME,"PATH","");
                m_lDefaultOrderBy = MigrationHelpers.PXINT_LOAD(spME,
                                                    "DEFAULTORDERBY", 
                                                    16);
                m_lDefaultOrderByAsc = MigrationHelpers.PXINT_LOAD(spME, 
                                                    "DEFAULTORDERBYASC", 
                                                    1);
                m_lJobType = MigrationHelpers.PXINT_LOAD (spME,"JOBTYPE", 
                                      0);
                m_lFolderType = MigrationHelpers.PXINT_LOAD (spME,"FOLDERTYPE", 
                                      0);
                // For a subportal folder the FOLDERTYPE number is replaced with the object ID from
                // the SUBPORTALID reference, set directly rather than through SetFolderType.
                if (1 != m_lFolderType &&
                    0 != m_lFolderType) {
                    // get the subportal ID out.
                    MigrationReference mrSubportalRef = MigrationHelpers.PXOBJECTREFERENCE_LOAD (spME, "SUBPORTALID");
                    m_lFolderType = mrSubportalRef.GetObjectID();
                }
            spME.EndComplexElement("PTADMINFOLDER");
                // One last SetDirty(true) records the importing user and time; Store must still be
                // called to write the result.
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.Import",
                                                            "spME", spME,
                                                            "spMigrationConfigBag", spMigrateConfigBag });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }


    public void SetObjectUUID(String bstrUUID)
    {
        try {
           synchronized (GetSynchronizeLock()) 
           {
                m_strObjectUUID  = bstrUUID;
                // Any string, including null, is stored as given and marks the folder dirty.
                SetDirty(true);
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.SetObjectUUID",
                                                            "bstrUUID", bstrUUID });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }

    // Locks the object if it is unlocked, stores it, then unlocks it.
    public void StoreObject() 
    {
        try {
            // A lock is taken only when a stored folder is unlocked (state 0); if LockObject
            // returns false, m_spLock stays null and Store refuses. An already locked folder is
            // stored and then unlocked as well.
            synchronized (GetSynchronizeLock()) {
                IPTServerContext spSC = (IPTServerContext) this;
                int lState = spSC.GetLockState();
                if (0 == lState) 
                {
                    spSC.LockObject();
                }
                spSC.Store();
                spSC.UnlockObject();
            }
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.StoreObject" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //Functions to handle scheduled operation interface
    ///////////////////////////////////////////////////////////////////////////
    // This schedules an immediate job on the admin folder.
    public int ScheduleImmediateJob() 
    {
        try {
            // note: we choose the current user as the person who purchases 
            // the subscription when calling ScheduleImmediateJob.
            int iUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
            IPTSession spAdminSession = (IPTSession)(m_InternalSession.ImpersonateUser(1));
            
            InternalSession spAdminIS = ((PTSession)spAdminSession).GetInternalSession();
            // Passes class 20 and this folder's object ID, and returns the scheduler's result
            // unchanged.
            return PTScheduler.ScheduleImmediateJob(spAdminIS,20, m_lObjectID, iUserID);
        }
        catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc,new Object[] { "PTAdminFolder.ScheduleImmediateJob" });
            logger.Warn(exc,description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    // Deprecated; always throws.
    public IXPPropertyBag PerformOperationEx(String bstrOperationUUID, IPTSession pSession) 
    {
        throw ThrowException("PerformOperationEx is deprecated", -2147205084);
    }

    // Helper to check if the folder is just instantiated in-memory or if it exists in the DB.
    public boolean IsNewFolder()
    {
        // Object ID 0 means no ID has been assigned yet by SetObjectID or Serialize.
        return (0 == GetObjectID());
    }
    
    public IPTQueryResult InternalQuerySubfolders (int lPropIDMask, int lDepth, 
                                        Object[][] vQueryFilter, int lSkipRows, long lMaxRows, Object vOrderBy)
    {   
        // Depth 0 covers direct subfolders and depth 1 the next level as well; any other depth is
        // refused.
        if (0 != lDepth && 1 != lDepth) 
        {
            ThrowException("PTAdminFolder::QuerySubfolders: querying subfolders is allowed only at depths 0 and 1", -2147024809);
        }
        XPStringBuilder strOrderBy=new XPStringBuilder();
        // GetOrderBy fills strOrderBy and returns the OR of the sort property IDs, which is added
        // to the mask so the sort columns are selected too.
        int lPropIDOrderBy = GetOrderBy(PTAdminCatalog.GetAdminFolderSchema(), vOrderBy, 
                                       m_lDefaultOrderBy, m_lDefaultOrderByAsc, strOrderBy);        
        
        lPropIDMask |= lPropIDOrderBy;
        // Bit 0x10000 is removed from the requested columns.
        lPropIDMask &= ~0x10000;
        
        XPArrayList arColumns = new XPArrayList();
        XPArrayList arPropIDs = new XPArrayList();
        // Bits 0x1, 0x8 and 0x10 are cleared and IDs 1, 16 and 8 listed first by hand, so
        // ParsePropIDMask does not add them again and they sit at positions 0, 1 and 2, which the
        // LocalizeColumnInArray calls below rely on.
        lPropIDMask &= ~0x19;
        arPropIDs.Add(new Integer(1)); // @note: Even if lPropIDMask 
        arPropIDs.Add(new Integer(16)); //does not have these, we must have them in the QR object
        arPropIDs.Add(new Integer(8)); // since we need them to 
        //call LocalizeColumnInArray.
        
        if (lDepth > 0)
        {
            // don't need for sub-subfolders.
            lPropIDMask &= ~0x20000;
            // we need the parent and level from this query.
            arPropIDs.Add(new Integer(0));
            // 0x20000 equals 131072, so the bit cleared just above is the level ID listed here
            // explicitly after ID 0, ahead of the mask columns; 0x100000 is then added to the
            // mask.
            arPropIDs.Add(new Integer(131072));
            lPropIDMask |= 0x100000;
        }
        
        XPArrayList arADOParams = new XPArrayList();
        // Filter clauses come back joined by AND with their values in arADOParams; a non-empty
        // result gets a leading AND before it is placed in the query text.
        String strWhere = ParseQueryFilter(PTAdminCatalog.GetAdminFolderSchema(), vQueryFilter, arADOParams);
        if(strWhere.length()>0) {
            strWhere="AND " + strWhere;
        }
        // 0x2000 is removed just before the mask becomes columns; passing true puts DISTINCT on
        // the object ID column.
        lPropIDMask &= ~0x2000;
        ParsePropIDMask(lPropIDMask, arColumns, arPropIDs, true, false);
        
        XPStringBuilder sbCols=new XPStringBuilder();
        OpenCode.Assert(arColumns.GetSize() > 0 || 0 == lPropIDMask);
        // Each column is emitted with a leading comma, e.g. ", c1, c2" for two columns.
        for(int i=0; i<arColumns.GetSize(); i++) {
            sbCols.Append(", ").Append(arColumns.GetElement(i));
        }
        
        String sSQL;
        if (lDepth > 0) 
        {
            int lFolderLevel = GetFolderLevel();
            OpenCode.Assert(lFolderLevel > 0);
            XPStringBuilder sbLevelClauses=new XPStringBuilder();
            // The clauses cover levels L+1 through L+1+depth; for a folder at level 2 and depth 1
            // the text is "afip.FolderLevel = 3 OR afip.FolderLevel = 4".
            sbLevelClauses.Append("afip.FolderLevel = ").Append(1 + lFolderLevel);
            for (int i = 1; i <= lDepth; ++i) 
            {
                sbLevelClauses.Append(" OR afip.FolderLevel = ").Append(i + 1 + lFolderLevel);
            }

            // The depth query gets seven tokens built from the level, the columns, the level
            // clauses and the filter, but no ORDER BY text; the depth-0 query gets columns, filter
            // and the ORDER BY from GetOrderBy.
            String [] objects = {XPConvert.ToString(lFolderLevel+1),
                                sbCols.ToString(),
                                XPConvert.ToString(lFolderLevel+1),
                                XPConvert.ToString(lFolderLevel),
                                sbLevelClauses.ToString(),
                                strWhere,
                                XPConvert.ToString(lFolderLevel+1)};

            sSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("QUERY_SUBFOLDERS_INCL_DEPTH"),objects );
        }
        else 
        {
            sSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("QUERY_SUBFOLDERS"), sbCols.ToString(), strWhere, strOrderBy.ToString());
        }
        
        IOKDBCursor spCursor = GetInternalSession().CreateCursor(sSQL);
        // Parameter 0 is this folder's ID and 1 the current user; filter values follow from index
        // 2 in the order ParseQueryFilter added them.
        spCursor.SetInt(0, GetObjectID());
        spCursor.SetInt(1, GetInternalSession().GetSessionInfo().GetCurrentUserID());
        for (int j = 0; j < arADOParams.GetSize(); j++)
        {
            Global.AddParameterToCursor(spCursor, arADOParams.GetElement(j), j + 2);
        }
        
        // A non-positive lMaxRows asks for all rows; lSkipRows is passed through unchanged.
        IOKDBResultSet results = spCursor.Open(lMaxRows > 0 ? (int) lMaxRows : -1, lSkipRows);
        Object[][] portalResults = Global.InvertToPortalResultSet(results);

        if (lDepth > 0)
        {
            //check for items whose parent was not immediately this folder.
            portalResults = PTFolder.CheckForInvalidSubfoldersinQR(portalResults, arPropIDs, GetObjectID());
        }

        // When the description (prop 32, bit 0x20) was requested, its column is found so it is
        // localized along with the name; if it is missing, a warning is logged and only the name
        // is localized.
        if (0 != (lPropIDMask & 0x20)) 
        {// If the description column is there, it may have strings in it that need to be replaced with localized strings
            int lDescCol = -1;
            for (int lIndex = 0; lIndex < arPropIDs.GetSize(); lIndex++ ) 
            {
                if (32 == XPConvert.ToInteger(arPropIDs.GetElement(lIndex))) 
                {
                    lDescCol = lIndex;
                    break;
                }
            }
            if (-1 == lDescCol) 
            {
                logger.Warn("ERROR in PTAdminFolder::InternalQuerySubfolders, description col not found!  Continuing without localizing Description.");
                PTLocalizedStrings.LocalizeColumnInArray(portalResults, 20, 
                                                   0, 2, 1, 
                                                   GetInternalSession());
            }
            else 
            {
                PTLocalizedStrings.LocalizeColumnInArray(portalResults, 20, 
                                                   0, 2, 1, 
                                                   lDescCol, GetInternalSession());			
            }
        }
        else 
        { 
            // without a description, only the name is localized.
            PTLocalizedStrings.LocalizeColumnInArray(portalResults, 20, 
                                               0, 2, 1, 
                                               GetInternalSession());
            
        }

        // Columns are labelled with arPropIDs in query order and the sort IDs are recorded;
        // arPropIDs must stay in step with the column list built above.
        IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(arPropIDs), lPropIDOrderBy, portalResults, false);
        logger.Info("PTAdminFolder::InternalQuerySubfolders.");
        return spQR;
    }

    //@note: Not meant for checking schema validity; it combines the requested order with the defaults.
    public int GetOrderBy(PTAdminCatalog.AdminCatalogObjPropInfo[] pSchema,
                          Object vPropID,
                          int lDefaultOrderBy,
                          int lDefaultOrderByAsc,
                          XPStringBuilder strOrderBy)
    {
        // A null sort argument returns 0 and leaves strOrderBy empty, even when a default order
        // exists.
        int lPropID = 0; // the default.
        if (vPropID == null)
        {
            return lPropID;
        }

        int lArgPropID,lArgAsc;
        // A value that is not an Object[][] selects the defaults; an array must hold two rows of
        // one element, the property ID in row 0 and the ascending flag in row 1.
        if ( ! (vPropID instanceof Object[][])) 
        {
            lArgPropID = lDefaultOrderBy;
            lArgAsc = lDefaultOrderByAsc;
        }
        else
        {
            Object[][] saPropID = (Object[][]) vPropID;
            if (1 != saPropID[0].length) 
            {
                ThrowException("PTAdminFolder::GetOrderBy: vPropID arg doesn't have correct number of rows.  Expected 1, but was " + saPropID.length, -2147024809);
            }
            
            if (2 != saPropID.length) 
            {
                ThrowException("PTAdminFolder::GetOrderBy: vPropID arg doesn't have correct number of columns.  Expected 2, but was " + saPropID[0].length, -2147024809);
            }

            Object vtPropID = saPropID[0][0];
            Object vtAsc = saPropID[1][0];

            lArgPropID = XPConvert.ToInteger(vtPropID);
            lArgAsc = XPConvert.ToInteger(vtAsc);
        }

        int index = 0;
        // The requested property is looked up in the schema; a string-typed column is wrapped in
        // the sort prefix and suffix from AdminPkgSQL, and a flag of 0 gives DESC, anything else
        // ASC.
        while (0 == lPropID && index < pSchema.length)
        {
            if (pSchema[index].nPropID == lArgPropID)
            {
                String pszASCorDESC = (0 == lArgAsc) ? "DESC" : "ASC";
                lPropID = pSchema[index].nPropID;
                String sStringSortPrefix = "";
                String sStringSortSuffix = "";
                if (String.class == pSchema[index].vtPropType)
                {
                    sStringSortPrefix = AdminPkgSQL.GetQuery("DB_FUNC_STRING_SORT_PREFIX", true);
                    sStringSortSuffix = AdminPkgSQL.GetQuery("DB_FUNC_STRING_SORT_SUFFIX", true);
                }
                strOrderBy.Append(" ORDER BY ").Append(sStringSortPrefix).Append(pSchema[index].pszTableColumn)
                    .Append(sStringSortSuffix).Append(" ").Append(pszASCorDESC);
                break;
            }
            index++;
        }

        // A non-zero default that differs from the chosen property becomes a second sort key, or
        // the only one if nothing matched; a request {{2},{0}} with default 16 ascending gives "
        // ORDER BY <col 2> DESC, <col 16> ASC" and returns 2|16 = 18, when both IDs are in the
        // schema.
        if (0 != lDefaultOrderBy && lDefaultOrderBy != lPropID)
        {
            boolean bEndLoop = false;
            for (int index1 = 0; false == bEndLoop && index1 < pSchema.length; index1++)
            {
                if (pSchema[index1].nPropID == lDefaultOrderBy)
                {
                    String pszASCorDESC=(0 == lDefaultOrderByAsc)
                            ?"DESC":"ASC";
                    if (0 == lPropID)
                    {
                        lPropID = pSchema[index1].nPropID;
                        strOrderBy.Append(" ORDER BY " + pSchema[index1].pszTableColumn + " " + pszASCorDESC);
                    }
                    else
                    {
                        lPropID |= pSchema[index1].nPropID;    
                        strOrderBy.Append(", " + pSchema[index1].pszTableColumn + " " + pszASCorDESC);
                    }
                    bEndLoop = true;
                }
            }
        }
        // Returns the OR of the property IDs used for sorting, or 0 when none matched.
        return lPropID;
    }
    
    /** 
     * Builds the SQL where clause for a 3-column query filter, adding the bound values to arADOParams.
     */
    public String ParseQueryFilter (PTAdminCatalog.AdminCatalogObjPropInfo[] pSchema,
                                    Object[][] vsaQueryFilter,
                                    XPArrayList arADOParams) {
        XPStringBuilder sbWhere = new XPStringBuilder();
        // A null filter adds nothing. Otherwise the filter holds three arrays indexed by clause:
        // property IDs, operators and values, and it must have exactly three.
        if (vsaQueryFilter == null) 
        {
            return "";
        }
        
        int nRows = vsaQueryFilter[0].length;
        int nCols = vsaQueryFilter.length;
        
        if (nCols != 3) 
        {
            ThrowException("ERROR in PTAdminFolder::ParseQueryFilter: Query filters are required to be " +
                "3 column safearrays, but input is " + nCols, -2147024809);
        }
        
        for (int index = 0; index < nRows; index++) 
        {
            Object v = (vsaQueryFilter[0][index]);
            int lPropID = XPConvert.ToInteger(v);
            v =vsaQueryFilter[1][index];
            int lOperator = XPConvert.ToInteger(v);
                        
            int innerIndex = 0;
            // Each property ID must be in the schema, and its type decides which operators
            // Global.ValidateQueryFilterOp accepts.
            for (; innerIndex < pSchema.length && pSchema[innerIndex].nPropID != lPropID; innerIndex++) ;
            if (innerIndex == pSchema.length) 
            {
                ThrowException("ERROR in PTAdminFolder::ParseQueryFilter: Clause " + (index+1) + " of the " +
                    "query filter contains an invalid column (propid = " + lPropID + ")", -2147024809);
            }
            
            Global.ValidateQueryFilterOp(pSchema[innerIndex].vtPropType, lOperator);
            
            Object vValue = null;
            // Operators 9 and 10 take no value, and 13 takes an array checked below; every other
            // operator needs a value whose class matches the schema type.
            if (lOperator != 10 && lOperator != 9) 
            {
                vValue = vsaQueryFilter[2][index];
                if (lOperator != 13 && vValue != pSchema[innerIndex].vtPropType && 
                                                vValue.getClass() != pSchema[innerIndex].vtPropType) {
                    ThrowException("ERROR in PTAdminFolder::ParseQueryFilter: QueryFilter Error: incompatible comparison " +
                        "value (vt=" + vValue + ") in filter statement with property ID " + lPropID +
                        " (vt=" + pSchema[innerIndex].vtPropType + ").", -2147204347);
                }
            }
            
            //Now do the work of constructing the SQL
            XPStringBuilder sbClause = new XPStringBuilder();
            switch (lOperator) {
            case 1:
                // drop through
            case 2:
                // drop through
            case 3:
                // drop through
            case 4:
                // drop through
            case 5:
                // drop through
            case 6:
                // Operators 1 to 6 become "column op ?" with the value bound as one parameter.
                sbClause.Append(pSchema[innerIndex].pszTableColumn).Append(" ").Append(Global.GetOperatorString(lOperator)).Append(" ?");
                arADOParams.Add(vValue);
                break;
            case 7:
                // drop through
            case 8:
            {
                OpenCode.Assert(vValue instanceof String);
                XPStringBuilder sbValue = new XPStringBuilder();
                // Operators 7 and 8 wrap the string in percent signs, so "abc" is bound as
                // "%abc%".
                sbValue.Append("%").Append(vValue).Append("%");
                sbClause.Append(pSchema[innerIndex].pszTableColumn).Append(" ").Append(Global.GetOperatorString(lOperator)).Append(" ?");
                arADOParams.Add(sbValue.ToString());
            }
            break;
            case 9: 
                // drop through
            case 10:
                // Operators 9 and 10 emit only column and operator and bind nothing.
                sbClause.Append(pSchema[innerIndex].pszTableColumn).Append(" ").Append(Global.GetOperatorString(lOperator));
                break;
            case 13:
                {
                    // Operator 13 needs a non-empty Object[] and emits one placeholder per
                    // element; {5, 6, 7} becomes "column IN (?,?,?)" and adds three parameters in
                    // that order.
                    if (! (vValue instanceof Object [])) 
                    {
                        ThrowException("Invalid value for IN operations. Must be a 1D SAFEARRAY.",-2147467259); 
                    }              
                    Object[] vsa = (Object[])vValue;
                    if (vsa.length <= 0) 
                    {
                        ThrowException("Empty IN list found.",-2147467259); 
                    }

                    XPStringBuilder sbINList = new XPStringBuilder();
                    for (int i = 0; i < vsa.length; ++i) 
                    {						
                        if(sbINList.GetLength() == 0)
                        {
                            sbINList.Append("?");
                        }
                        else
                        {
                            sbINList.Append(",?");
                        }
                        Object va = vsa[i];
                        arADOParams.Add(va);                                    
                    }
                    sbClause.Append(pSchema[innerIndex].pszTableColumn).Append(" IN (").Append(sbINList.ToString()).Append(")");
                }
                break;
            default:
                ThrowException("ParseQueryFilter error: Filterop (" + lOperator + ") not supported.", -2147024809);
            }
            
            // Concatenate the new where statement to the old one
            if (sbWhere.GetLength() == 0)
            {
                // Clauses are joined with AND in filter order, the same order in which their
                // parameters were added.
                sbWhere.Append(sbClause.ToString());
            }
            else 
            {
                sbWhere.Append(" AND ").Append(sbClause.ToString());
            }
        }
        
        return sbWhere.ToString();
    }
    
    private void InitPathLevelAndParentIDs() 
    {
        // Recomputes only when the path, level or ID list is missing; otherwise the cached values
        // stay.
        synchronized (GetSynchronizeLock()) {
            if (m_strPath == null || m_strPath.length() == 0 || 0 == m_lFolderLevel || 0 == m_arParentIDs.GetSize()) 
            {
                // A top-level folder is built locally: path is a backslash plus the name, level 1,
                // IDs {0, own ID}, names {name}; "Reports" with ID 42 gives path \Reports.
                if (0 == m_lParentFolderID) 
                {
                    m_strPath = "\\" + GetName();
                    m_lFolderLevel = 1;
                    
                    m_arParentIDs.Add(new Integer(0));
                    m_arParentIDs.Add(new Integer(GetObjectID()));
                    m_saParentNames.Add(GetName());
                    
                }
                else 
                {
                    // Otherwise the catalog fills both lists and returns a result whose row 0
                    // holds the path under prop 65536 and the level under 131072.
                    IPTQueryResult spQR = m_AdminCatalog.QueryFolderIDPaths(GetObjectID(),m_arParentIDs,m_saParentNames); 
                    m_strPath = spQR.ItemAsString(0, 65536);
                    m_lFolderLevel = spQR.ItemAsInt(0, 131072);
                }
            }
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////
    // Adds the columns and prop IDs for every schema property in lPropIDs.
    ///////////////////////////////////////////////////////////////////////////////
    public void ParsePropIDMask (int lPropIDs,
                          XPArrayList arColumns, //Use an arraylist to remove items easily.
                          XPArrayList arPropIDs,
                          boolean bUniqueObjID,
                          boolean bUseOnlyMainTable) {
        // For each schema entry whose bit is set in lPropIDs, adds column names and their prop IDs
        // to the two lists in schema order; entries not marked bAllowIns are skipped when
        // bUseOnlyMainTable is set.
        PTAdminCatalog.AdminCatalogObjPropInfo[] pPropInfo = PTAdminCatalog.GetAdminFolderSchema();
        
        for(int index=0; index<pPropInfo.length; index++)
        {
            if ((bUseOnlyMainTable) && (false == pPropInfo[index].bAllowIns)) 
            {
                continue;
            }
            
            if ((lPropIDs & pPropInfo[index].nPropID) != 0)
            {
                if (pPropInfo[index].vtPropType == String.class && pPropInfo[index].nMaxSize > 255)
                {
                    // long strings are stored across several numbered columns
                    int nCols = 1 + (pPropInfo[index].nMaxSize - 1) / 255;
                    // Strings longer than 255 span 1 + (max - 1) / 255 columns suffixed 1 to n: a
                    // maximum of 1000 gives 1 + 999/255 = 4 columns, each labelled with the same
                    // prop ID, while a maximum of 255 stays one column.
                    for (int i = 1; i <= nCols; i ++) 
                    {
                        String columnName = pPropInfo[index].pszTableColumn + i;
                        arColumns.Add(columnName);
                        arPropIDs.Add(new Integer(pPropInfo[index].nPropID));
                    }
                }
                else 
                {
                    String col;
                    // With bUniqueObjID set, the object ID column is selected as DISTINCT.
                    if (pPropInfo[index].bIsObjectID && bUniqueObjID) 
                    {
                        col = "DISTINCT " + pPropInfo[index].pszTableColumn;
                    }
                    else 
                    {
                        col = pPropInfo[index].pszTableColumn;
                    }
                    arColumns.Add(col);						
                    arPropIDs.Add(new Integer(pPropInfo[index].nPropID));
                }
            }
        }
    }
    
    
    public InternalSession GetInternalSession() 
    {
        return m_InternalSession;
    }
    
    public void CheckForEditAccess()
    {
        // Access level 7 or above counts as edit access; the level is set only in the constructor,
        // so later ACL changes do not alter it for this instance.
        if (7 > m_lUserAccessLevel)
        {
            ThrowException("ERROR in PTAdminFolder::CheckForEditAccess: Access denied: User does not" +
                " have Edit access level to this Admin Folder.", -2147024891);
        }
    }
}
