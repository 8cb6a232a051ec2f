/*
 * Holds the settings of one authentication source (provider CLSID, provider configuration bag,
 * sync options, target folders, Everyone group and a default-profiles map) and keeps them in step
 * across property-bag serialization, migration export and import, and the provider object built
 * from them. Setters change fields under the object's synchronize lock and mark the object dirty,
 * and GetProvider rebuilds the provider through Initialize whenever it is missing or the object is
 * dirty. CreateRemoteUser ties the settings together: it resolves group unique names to group IDs,
 * picks a folder from the default-profiles map, creates the user, adds memberships and copies a
 * default profile. Static helpers answer database questions about sources, and the two upgrade
 * methods share one static provider table, first to collect package paths and then to rewrite
 * older sources' configuration and attach web services.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAuthSource;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTMigrationManager;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUser;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTUpgradeManager;
import com.lansadex.server.impl.community.PTMyPages;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTQueryFilter;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.ProvidersFactory;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.users.providers.IAuthProvider;
import com.lansadex.server.impl.users.providers.ISyncProvider;

/**
 * Authentication source object managed through the base class's server context. Nearly every
 * public member follows one error pattern: any exception is described with the method name and
 * arguments by Global.DescribeFuncForError, logged as a warning, and rethrown as an XPException.
 * Callers therefore see one exception type whatever failed inside, including validation errors
 * raised through ThrowException.
 */
public class PTAuthSource extends PTBaseObject implements IPTAuthSource
{

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTAuthSource.class);
	/**
	 * Provider built by Initialize from m_ProviderCLSID, m_BagConfig and the web service named by
	 * m_WebServiceID. It stays null until Serialize loads the object, Import sees a config bag, or
	 * GetProvider or GetProviderInfo first needs it.
	 */
	private IAuthProvider m_Provider = null;

    private int m_AuthPartnerID = 0;

    /**
     * Written to and read from the bag and migration element under AUTHTYPE, but no setter in this
     * class changes it, so it keeps 3 unless a stored or imported value replaces it.
     */
    private int m_AuthType = 3;

    private String m_ProviderCLSID = null;

    /**
     * Batch size for bulk copies. SetBulkCopyNum only accepts 10 through 1000, while Serialize and
     * Import load whatever value is stored, without that check.
     */
    private int m_BulkCopyNum = 1000;

    private int m_DefaultProfileForNewUsers = 3;

    /**
     * The three default-profile arrays are parallel: entry i of the group array selects entry i of
     * the user array and entry i of the folder array. Serialize checks that the group and user
     * arrays have equal length and rebuilds a mismatched folder array, and
     * GetDefaultFolderGivenGroupMemberships reads the folder entry at the index of the matched
     * group.
     */
    private Object[] m_DefaultProfilesFolderIDs = null;

    private Object[] m_DefaultProfilesGroupIDs = null;

    private Object[] m_DefaultProfilesUserIDs = null;

    /**
     * Group IDs stored as boxed Integers. Both setters replace the whole array and raise
     * m_bClearUserGroupSignatures.
     */
    private Object[] m_FullSyncGroups = null;

    private int m_DeletedGroupFolderID = 0;

    /**
     * Starts at -1, unlike the other folder IDs, which start at 0. Serialize also falls back to
     * -1, and Import treats -1, not 0, as "no value" for this field only.
     */
    private int m_DeletedUserFolderID = -1;

    private int m_EveryoneGroupID = 0;

    private int m_NewGroupFolderID = 0;

    private int m_NewUserFolderID = 0;

    /**
     * Kept in step with the RAP_AUTH_CATEGORY entry of m_BagConfig by SetPrefixString and
     * SetProviderInfo. It is also the prefix that the login-name builder puts before the backslash
     * in new users' login names.
     */
    private String m_PrefixString = "";

    /**
     * Configuration passed to the provider's Initialize. GetProviderInfo hands out this same
     * instance, so callers may edit it in place, while SetProviderInfo stores a clone of what it
     * is given.
     */
    private IXPPropertyBag m_BagConfig = null;

    /**
     * SetProviderCLSID sets this to 2 when the chosen provider class does not implement
     * ISyncProvider. Otherwise only SetSupportsSync, Serialize and Import change it.
     */
    private int m_SupportsSync = 1;

    private int m_SyncType = 2;

    private boolean m_UseDefaultProfilesMap = false;

    private int m_WebServiceID = 0;

    private boolean m_bImportCrossASMembers = false;

    /**
     * Raised by SetFullSyncGroups, SetSyncType and SetImportCrossASMembers, which all change which
     * groups or memberships a sync covers. Serialize writes the CLEARALLUSERGROUPSIGNATURES key
     * only while this is true, and this class never lowers it again.
     */
    private boolean m_bClearUserGroupSignatures = false;

    /**
     * These codes equal the nProvID values in s_arrProviders (0 through 4). The upgrade methods
     * use 5 as their starting value when a stored CLSID matches no table entry, so unknown
     * providers land in the PT_AUTH_PROVIDER_UNKNOWN branch.
     */
    private static final int PT_AUTH_PROVIDER_RAP = 0;

    private static final int PT_AUTH_PROVIDER_NTLM = 1;

    private static final int PT_AUTH_PROVIDER_AD = 2;

    private static final int PT_AUTH_PROVIDER_LDAP = 3;

    private static final int PT_AUTH_PROVIDER_PT = 4;

    private static final int PT_AUTH_PROVIDER_UNKNOWN = 5;

    /**
     * A new source starts with a placeholder name and empty description. The provider is not
     * created here, because m_ProviderCLSID is still null until it is set or loaded.
     */
    public PTAuthSource(IInternalManagedObjectServerContext sc, InternalSession spInternalSession)
    {
        super(sc, spInternalSession);
        SetName("New Authentication Source");
        SetDescription("");
    }

    /**
     * Stores or loads every field through the same keys. When loading, it also validates the
     * default-profiles map and then calls Initialize, so a bag whose provider CLSID the factory
     * cannot instantiate makes loading throw.
     */
    @Override
    public void Serialize(IXPPropertyBag spBag, boolean bStoring)
    {
        super.Serialize(spBag, bStoring);
        if(bStoring)
        {
            PXSTRING_SAVE(spBag, "PROVIDER", m_ProviderCLSID);
            PXINT_SAVE(spBag, "AUTHTYPE", m_AuthType);
            PXINT_SAVE(spBag, "SYNCTYPE", m_SyncType);
            PXINT_SAVE(spBag, "SUPPORTSSYNC", m_SupportsSync);
            PXINT_SAVE(spBag, "DEFAULTPROFILE", m_DefaultProfileForNewUsers);
            PXINT_SAVE(spBag, "EVERYONEGROUPID", m_EveryoneGroupID);
            PXINT_SAVE(spBag, "BULKCOPYNUM", m_BulkCopyNum);
            PXINT_SAVE(spBag, "AUTHPARTNER", m_AuthPartnerID);
            PXINT_SAVE(spBag, "NEWUSERFOLDERID", m_NewUserFolderID);
            PXINT_SAVE(spBag, "NEWGROUPFOLDERID", m_NewGroupFolderID);
            PXINT_SAVE(spBag, "DELETEDUSERFOLDERID", m_DeletedUserFolderID);
            PXINT_SAVE(spBag, "DELETEDGROUPFOLDERID", m_DeletedGroupFolderID);
            PXINT_SAVE(spBag, "WEBSERVICEID", m_WebServiceID);
            // Booleans are stored as 1 or 0, and the load side treats any non-zero integer as
            // true.
            PXINT_SAVE(spBag, "USEDEFAULTPROFILESMAP", m_UseDefaultProfilesMap ? 1 : 0);
            PXARRAY1D_SAVE(spBag, "MAPDEFAULTPROFILESGROUPIDS", m_DefaultProfilesGroupIDs);
            PXARRAY1D_SAVE(spBag, "MAPDEFAULTPROFILESUSERIDS", m_DefaultProfilesUserIDs);
            PXARRAY1D_SAVE(spBag, "MAPDEFAULTPROFILESFOLDERIDS", m_DefaultProfilesFolderIDs);
            PXARRAY1D_SAVE(spBag, "FULLSYNCGROUPS", m_FullSyncGroups);
            // The config bag is omitted when it was never created. The load side then keeps the
            // empty bag it creates before reading, so Initialize always receives a non-null bag.
            if(null != m_BagConfig)
                PXPROPERTYBAG_SAVE(spBag, "CONFIGPROPERTYBAG", m_BagConfig);
            PXSTRING_SAVE(spBag, "IMAGEUUID", GetImageUUID());
            PXSTRING_SAVE(spBag, "PREFIXSTRING", m_PrefixString);
            PXINT_SAVE(spBag, "IMPORTCROSSASMEMBERS", m_bImportCrossASMembers ? 1 : 0);
            // Writes the key only while the flag is true. The load branch below does not read
            // CLEARALLUSERGROUPSIGNATURES, so the flag is not restored from the bag.
            if(m_bClearUserGroupSignatures)
            {
                PXINT_SAVE(spBag, "CLEARALLUSERGROUPSIGNATURES", 1);
            }
        } else
        {
            // The provider CLSID falls back to an empty string, not to the current field value.
            // Initialize then asks the factory for a provider with that empty CLSID.
            m_ProviderCLSID = PXSTRING_LOAD(spBag, "PROVIDER", "");
            m_AuthType = PXINT_LOAD(spBag, "AUTHTYPE", m_AuthType);
            m_SyncType = PXINT_LOAD(spBag, "SYNCTYPE", m_SyncType);
            m_SupportsSync = PXINT_LOAD(spBag, "SUPPORTSSYNC", m_SupportsSync);
            m_DefaultProfileForNewUsers = PXINT_LOAD(spBag, "DEFAULTPROFILE", m_DefaultProfileForNewUsers);
            m_EveryoneGroupID = PXINT_LOAD(spBag, "EVERYONEGROUPID", m_EveryoneGroupID);
            m_BulkCopyNum = PXINT_LOAD(spBag, "BULKCOPYNUM", m_BulkCopyNum);
            // These keys fall back to fixed defaults (0, or -1 for the deleted-user folder)
            // instead of the current field values that the keys above use. A missing key therefore
            // resets the field even if it was set before loading.
            m_AuthPartnerID = PXINT_LOAD(spBag, "AUTHPARTNER", 0);
            m_NewUserFolderID = PXINT_LOAD(spBag, "NEWUSERFOLDERID", 0);
            m_NewGroupFolderID = PXINT_LOAD(spBag, "NEWGROUPFOLDERID", 0);
            m_DeletedUserFolderID = PXINT_LOAD(spBag, "DELETEDUSERFOLDERID", -1);
            m_DeletedGroupFolderID = PXINT_LOAD(spBag, "DELETEDGROUPFOLDERID", 0);
            m_WebServiceID = PXINT_LOAD(spBag, "WEBSERVICEID", 0);
            // This flag is read before the three map arrays, so the length checks below run only
            // when the map is switched on.
            m_UseDefaultProfilesMap = PXINT_LOAD(spBag, "USEDEFAULTPROFILESMAP", 0) != 0;
            m_DefaultProfilesGroupIDs = PXARRAY1D_LOAD(spBag, "MAPDEFAULTPROFILESGROUPIDS", m_DefaultProfilesGroupIDs);
            m_DefaultProfilesUserIDs = PXARRAY1D_LOAD(spBag, "MAPDEFAULTPROFILESUSERIDS", m_DefaultProfilesUserIDs);
            m_DefaultProfilesFolderIDs = PXARRAY1D_LOAD(spBag, "MAPDEFAULTPROFILESFOLDERIDS", m_DefaultProfilesFolderIDs);
            // Example: three group IDs, three user IDs and two folder IDs pass the first check,
            // then the folder array is rebuilt as three copies of m_NewGroupFolderID. Three group
            // IDs with two user IDs throw instead.
            if(m_UseDefaultProfilesMap)
            {
                if(m_DefaultProfilesGroupIDs.length != m_DefaultProfilesUserIDs.length)
                    ThrowException("Auth source's default profiles map has been set incorrectly.  The array of user IDs must be the same length as the array of user group IDs and the array of folder IDs.", -2147024809);
                // A missing or mis-sized folder array is padded with the new-group folder ID for
                // every row rather than rejected, so maps stored with only groups and users still
                // load.
                if(m_DefaultProfilesFolderIDs == null || m_DefaultProfilesFolderIDs.length != m_DefaultProfilesUserIDs.length)
                {
                    m_DefaultProfilesFolderIDs = new Object[m_DefaultProfilesUserIDs.length];
                    for(int i = 0; i < m_DefaultProfilesFolderIDs.length; i++)
                        m_DefaultProfilesFolderIDs[i] = new Integer(m_NewGroupFolderID);

                }
            }
            m_FullSyncGroups = PXARRAY1D_LOAD(spBag, "FULLSYNCGROUPS", m_FullSyncGroups);
            // A fresh bag is passed as the fallback, so a missing CONFIGPROPERTYBAG key leaves an
            // empty bag instead of the previous configuration.
            m_BagConfig = PortalObjectsFactory.CreatePropertyBag();
            m_BagConfig = PXPROPERTYBAG_LOAD(spBag, "CONFIGPROPERTYBAG", m_BagConfig);
            m_PrefixString = PXSTRING_LOAD(spBag, "PREFIXSTRING", "");
            int nImportCrossASMembers = PXINT_LOAD(spBag, "IMPORTCROSSASMEMBERS", 0);
            if(nImportCrossASMembers == 0)
                m_bImportCrossASMembers = false;
            else
                m_bImportCrossASMembers = true;
            // Initialize must run after the provider CLSID, config bag and web service ID above
            // are loaded, because it builds the provider from those fields. The image UUID is
            // applied afterwards, with false as its second argument, unlike the single-argument
            // call in SetProviderCLSID and Import.
            Initialize();
            SetImageUUID(spBag.ReadAsString("IMAGEUUID"), false);
        }
    }

    /**
     * Returns the field directly; the surrounding try and catch only converts any failure into an
     * XPException, following the pattern shared by the other accessors.
     */
    public int GetAuthPartnerID() throws XPException
    {
        try
        {
            return m_AuthPartnerID;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetAuthPartnerID"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Reads under the synchronize lock that the setters hold while writing, so the value is never
     * read in the middle of a setter's update.
     */
    public int GetBulkCopyNum() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return m_BulkCopyNum;
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetBulkCopyNum"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public int GetDefaultProfileForNewUsers() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return m_DefaultProfileForNewUsers;
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetDefaultProfileForNewUsers"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Returns a new array holding the stored elements, or null when no folder map is set. Writing
     * into the returned array does not change the stored map; SetDefaultProfilesMap must be called
     * for that.
     */
    public Object[] GetDefaultProfilesMap_FolderIDs() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return ArrayCopy(m_DefaultProfilesFolderIDs);
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetDefaultProfilesMap_FolderIDs"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public Object[] GetDefaultProfilesMap_GroupIDs() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return ArrayCopy(m_DefaultProfilesGroupIDs);
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetDefaultProfilesMap_GroupIDs"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public Object[] GetDefaultProfilesMap_UserIDs() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return ArrayCopy(m_DefaultProfilesUserIDs);
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetDefaultProfilesMap_UserIDs"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public int GetDeletedGroupFolderID() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return m_DeletedGroupFolderID;
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetDeletedGroupFolderID"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public int GetDeletedUserFolderID() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return m_DeletedUserFolderID;
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetDeletedUserFolderID"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public int GetEveryoneGroupID() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return m_EveryoneGroupID;
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetEveryoneGroupID"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Same effect as SetEveryoneGroupID further down, but wrapped in the class's
     * exception-describing pattern. Neither version checks that the group exists.
     */
    public void PutEveryoneGroupID(int nGroupID) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_EveryoneGroupID = nGroupID;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.PutEveryoneGroupID", "nGroupID", new Integer(nGroupID)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public Object[] GetFullSyncGroups() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return ArrayCopy(m_FullSyncGroups);
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetFullSyncGroups"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public int GetNewGroupFolderID() throws XPException
    {
        try
        {
            return m_NewGroupFolderID;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetNewGroupFolderID"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public int GetNewUserFolderID() throws XPException
    {
        try
        {
            return m_NewUserFolderID;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetNewUserFolderID"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public String GetPrefixString() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return m_PrefixString;
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetPrefixString"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Also writes the prefix into the config bag under RAP_AUTH_CATEGORY, creating the bag if
     * needed. A null prefix is stored in the field as null, but an empty string is written to the
     * bag.
     */
    public void SetPrefixString(String sPrefixString) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_PrefixString = sPrefixString;
                if(null == m_BagConfig)
                    m_BagConfig = PortalObjectsFactory.CreatePropertyBag();
                m_BagConfig.Write("RAP_AUTH_CATEGORY", m_PrefixString != null ? m_PrefixString : "");
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetPrefixString", "sPrefixString", sPrefixString});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public String GetProviderCLSID() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return m_ProviderCLSID;
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetProviderCLSID"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Returns the live config bag, not a copy, and marks the object dirty because the caller may
     * edit it. Because of the dirty flag, the next GetProvider call rebuilds the provider from the
     * edited bag.
     */
    public IXPPropertyBag GetProviderInfo() throws XPException
    {
        try
        {
            if(null == m_Provider)
                Initialize();
            if(null == m_BagConfig)
                m_BagConfig = PortalObjectsFactory.CreatePropertyBag();
            SetDirty(true);
            return m_BagConfig;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetProviderInfo"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public int GetSupportsSync() throws XPException
    {
        try
        {
            return m_SupportsSync;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetSupportsSync"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public int GetSyncType() throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                return m_SyncType;
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetSyncType"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public boolean GetUseDefaultProfilesMap() throws XPException
    {
        try
        {
            return m_UseDefaultProfilesMap;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetUseDefaultProfilesMap"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public int GetWebServiceID() throws XPException
    {
        try
        {
            return m_WebServiceID;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetWebServiceID"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public void SetAuthPartnerID(int authPartnerID) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_AuthPartnerID = authPartnerID;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetAuthPartnerID", "authPartnerID", new Integer(authPartnerID)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Checked under the lock before the field changes, so a rejected value leaves the old one in
     * place. Example: 10 and 1000 are accepted, while 9 and 1001 throw.
     */
    public void SetBulkCopyNum(int bulkCopyNum) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                if(bulkCopyNum < 10 || bulkCopyNum > 1000)
                    throw ThrowException("Number of items to involve in a bulk copy must be greater than 10 and less than 1000.", -2147024809);
                m_BulkCopyNum = bulkCopyNum;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetBulkCopyNum", "bulkCopyNum", new Integer(bulkCopyNum)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Object ID 1 is the built-in source, which is refused here. When no server context is
     * available, the check is skipped and the value is set.
     */
    public void SetDefaultProfileForNewUsers(int defaultProfileForNewUsers) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                IPTServerContext sc = GetServerContext();
                if(null != sc)
                {
                    int authSourceID = sc.GetObjectID();
                    if(authSourceID == 1)
                        throw ThrowException("Cannot modify built-in authentication source.", -2147024891);
                }
                m_DefaultProfileForNewUsers = defaultProfileForNewUsers;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetDefaultProfileForNewUsers", "defaultProfileForNewUsers", new Integer(defaultProfileForNewUsers)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Each array is copied independently, and a null argument clears that array. Unlike Serialize,
     * no length agreement between the three arrays is checked here, so matching lengths are the
     * caller's job.
     */
    public void SetDefaultProfilesMap(Object defaultProfilesGroupIDs[], Object defaultProfilesUserIDs[], Object defaultProfilesFolderIDs[]) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                if(defaultProfilesGroupIDs == null)
                    m_DefaultProfilesGroupIDs = null;
                else
                    m_DefaultProfilesGroupIDs = ArrayCopy(defaultProfilesGroupIDs);
                if(defaultProfilesUserIDs == null)
                    m_DefaultProfilesUserIDs = null;
                else
                    m_DefaultProfilesUserIDs = ArrayCopy(defaultProfilesUserIDs);
                if(defaultProfilesFolderIDs == null)
                    m_DefaultProfilesFolderIDs = null;
                else
                    m_DefaultProfilesFolderIDs = ArrayCopy(defaultProfilesFolderIDs);
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {
                "PTAuthSource.SetDefaultProfilesMap", "defaultProfilesGroupIDs", defaultProfilesGroupIDs, "defaultProfilesUserIDs", defaultProfilesUserIDs, 
                "defaultProfilesFolderIDs", defaultProfilesFolderIDs
            });
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Primitive overload: each int is boxed into an Integer, so the stored arrays have the same
     * element type as the Object overload and the loaded form. A null argument still clears that
     * array.
     */
    public void SetDefaultProfilesMap(int defaultProfilesGroupIDs[], int defaultProfilesUserIDs[], int defaultProfilesFolderIDs[]) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_DefaultProfilesGroupIDs = ToIntegerArray(defaultProfilesGroupIDs);
                m_DefaultProfilesUserIDs = ToIntegerArray(defaultProfilesUserIDs);
                m_DefaultProfilesFolderIDs = ToIntegerArray(defaultProfilesFolderIDs);
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {
                "PTAuthSource.SetDefaultProfilesMap", "defaultProfilesGroupIDs", defaultProfilesGroupIDs, "defaultProfilesUserIDs", defaultProfilesUserIDs, 
                "defaultProfilesFolderIDs", defaultProfilesFolderIDs
            });
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public void SetDeletedGroupFolderID(int deletedGroupFolderID) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_DeletedGroupFolderID = deletedGroupFolderID;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetDeletedGroupFolderID", "deletedGroupFolderID", new Integer(deletedGroupFolderID)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public void SetDeletedUserFolderID(int deletedUserFolderID) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_DeletedUserFolderID = deletedUserFolderID;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetDeletedUserFolderID", "deletedUserFolderID", new Integer(deletedUserFolderID)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * The copy is made before the lock is taken, so only the field swap and flag updates run under
     * the lock.
     */
    public void SetFullSyncGroups(Object fullSyncGroups[]) throws XPException
    {
        try
        {
            Object oFullSyncGroups[] = ArrayCopy(fullSyncGroups);
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_FullSyncGroups = oFullSyncGroups;
                SetDirty(true);
                m_bClearUserGroupSignatures = true;
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetFullSyncGroups", "fullSyncGroups", fullSyncGroups});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public void SetFullSyncGroups(int fullSyncGroups[]) throws XPException
    {
        try
        {
            Object oFullSyncGroups[] = ToIntegerArray(fullSyncGroups);
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_FullSyncGroups = oFullSyncGroups;
                SetDirty(true);
                m_bClearUserGroupSignatures = true;
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetFullSyncGroups", "fullSyncGroups", fullSyncGroups});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public void SetNewGroupFolderID(int newGroupFolderID) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_NewGroupFolderID = newGroupFolderID;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetNewGroupFolderID", "newGroupFolderID", new Integer(newGroupFolderID)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public void SetNewUserFolderID(int newUserFolderID) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_NewUserFolderID = newUserFolderID;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetNewUserFolderID", "newUserFolderID", new Integer(newUserFolderID)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Besides storing the CLSID, this decides sync support. The factory is asked for a fresh
     * provider only to test its type, and m_Provider itself is left unchanged until GetProvider or
     * Initialize runs.
     */
    public void SetProviderCLSID(String providerCLSID) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                // the built-in authentication source cannot be modified
                IPTServerContext sc = GetServerContext();
                if(null != sc)
                {
                    int authID = sc.GetObjectID();
                    if(authID == 1)
                        throw ThrowException("Cannot modify built-in authentication source.", -2147024891);
                }
                m_ProviderCLSID = providerCLSID;
                // The image UUID receives the CLSID exactly as passed, before the upper-casing
                // below, so its letter case can differ from the stored CLSID.
                SetImageUUID(m_ProviderCLSID);
                m_ProviderCLSID = XPStringUtility.ToUpperCase(m_ProviderCLSID);

                // Only the "no sync" case is set: a provider that does implement ISyncProvider
                // leaves m_SupportsSync at whatever value it already had.
                if(!(ProvidersFactory.CreateAuthSourceProvider(m_ProviderCLSID) instanceof ISyncProvider))
                    m_SupportsSync = 2;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetProviderCLSID", "providerCLSID", providerCLSID});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Replaces the config bag with a clone of the argument and then reconciles the prefix. A bag
     * that carries RAP_AUTH_CATEGORY overwrites m_PrefixString, and a bag without it receives the
     * current prefix. Example: a bag holding "CORP" sets the prefix to "CORP", while a bag without
     * the key gets the existing prefix written into it.
     */
    public void SetProviderInfo(IXPPropertyBag providerInfoBag) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                IXPPropertyBag obj = providerInfoBag.Clone();
                m_BagConfig = obj;
                String sPrefixString = m_BagConfig.ReadAsString("RAP_AUTH_CATEGORY");
                if(sPrefixString == null)
                {
                    // prefix string not found in bag, so write the member variable into it
                    if(m_PrefixString != null)
                        m_BagConfig.Write("RAP_AUTH_CATEGORY", m_PrefixString);
                } else
                {
                    // prefix string found in bag, so replace member variable
                    m_PrefixString = sPrefixString;
                }
                SetDirty(true);
            }
            return;

        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetProviderInfo", "providerInfoBag", providerInfoBag});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Parses the XML into a new bag and passes it to the bag overload, so the same cloning and
     * prefix reconciliation apply. A parse failure surfaces as this overload's XPException.
     */
    public void SetProviderInfo(String bagAsXMLString) throws XPException
    {
        try
        {
            IXPPropertyBag obj = PortalObjectsFactory.CreatePropertyBag();
            obj.LoadFromXML(bagAsXMLString);
            SetProviderInfo(obj);
            return;

        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetProviderInfo", "bagAsXMLString", bagAsXMLString});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public void SetSupportsSync(int syncType) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                // the built-in authentication source cannot be modified
                IPTServerContext sc = GetServerContext();
                if(null != sc)
                {
                    int authID = sc.GetObjectID();
                    if(authID == 1)
                        throw ThrowException("Cannot modify built-in authentication source.", -2147024891);
                }
                m_SupportsSync = syncType;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetSupportsSync", "syncType", new Integer(syncType)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Changing the sync type also raises the clear-signatures flag, like the full-sync group and
     * cross-source member setters.
     */
    public void SetSyncType(int syncType) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                // the built-in authentication source cannot be modified
                IPTServerContext sc = GetServerContext();
                if(null != sc)
                {
                    int authID = sc.GetObjectID();
                    if(authID == 1)
                        throw ThrowException("Cannot modify built-in authentication source.", -2147024891);
                }
                m_SyncType = syncType;
                SetDirty(true);
                m_bClearUserGroupSignatures = true;
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetSyncType", "syncType", new Integer(syncType)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public void SetUseDefaultProfilesMap(boolean useDefaultProfilesMap) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_UseDefaultProfilesMap = useDefaultProfilesMap;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetUseDefaultProfilesMap", "useDefaultProfilesMap", new Boolean(useDefaultProfilesMap)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public void SetWebServiceID(int webServiceID) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_WebServiceID = webServiceID;
                SetDirty(true);
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetWebServiceID", "webServiceID", new Integer(webServiceID)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Writes this source into a migration element after the base-class fields. Scalars go in
     * directly, while IDs of other objects become MigrationReference entries carrying a dependency
     * type and class ID. Import reads the same keys in the same order inside the PTAUTHSOURCE
     * complex element.
     */
    @Override
    public IPTMigrationElement Export(IXPPropertyBag spMigrationConfigBag) throws XPException
    {
        IPTMigrationElement spME = null;
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
                ExportBasic(spME, spMigrationConfigBag);
                spME.BeginComplexElement("PTAUTHSOURCE", true);
                MigrationReference tempMR;
                // Creates an empty bag when none exists, so CONFIGPROPERTYBAG is always written
                // and Import's ChildElementExists check finds it.
                if(null == m_BagConfig)
                    m_BagConfig = PortalObjectsFactory.CreatePropertyBag();
                MigrationHelpers.PXSTRING_SAVE(spME, "PROVIDER", m_ProviderCLSID);
                MigrationHelpers.PXINT_SAVE(spME, "AUTHTYPE", m_AuthType);
                MigrationHelpers.PXINT_SAVE(spME, "SYNCTYPE", m_SyncType);
                MigrationHelpers.PXINT_SAVE(spME, "SUPPORTSSYNC", m_SupportsSync);
                MigrationHelpers.PXINT_SAVE(spME, "IMPORTCROSSASMEMBERS", m_bImportCrossASMembers ? 1 : 0);
                // The web service reference uses dependency type 1; every other reference below
                // uses 5. The class IDs repeat by kind: 20 for all four folders, 2 for the
                // Everyone group, full-sync groups and map groups, and 1 for the default profile
                // and map users.
                tempMR = new MigrationReference();
                tempMR.SetDependencyType(1);
                tempMR.SetClassID(47);
                tempMR.SetObjectID(m_WebServiceID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "WEBSERVICEID", tempMR);
                tempMR = new MigrationReference();
                tempMR.SetDependencyType(5);
                tempMR.SetClassID(1);
                tempMR.SetObjectID(m_DefaultProfileForNewUsers);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "DEFAULTPROFILE", tempMR);
                tempMR = new MigrationReference();
                tempMR.SetDependencyType(5);
                tempMR.SetClassID(2);
                tempMR.SetObjectID(m_EveryoneGroupID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "EVERYONEGROUPID", tempMR);
                MigrationHelpers.PXINT_SAVE(spME, "BULKCOPYNUM", m_BulkCopyNum);
                tempMR = new MigrationReference();
                tempMR.SetDependencyType(5);
                tempMR.SetClassID(3);
                tempMR.SetObjectID(m_AuthPartnerID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "AUTHPARTNERID", tempMR);
                tempMR = new MigrationReference();
                tempMR.SetDependencyType(5);
                tempMR.SetClassID(20);
                tempMR.SetObjectID(m_NewUserFolderID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "NEWUSERFOLDERID", tempMR);
                tempMR = new MigrationReference();
                tempMR.SetDependencyType(5);
                tempMR.SetClassID(20);
                tempMR.SetObjectID(m_NewGroupFolderID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "NEWGROUPFOLDERID", tempMR);
                tempMR = new MigrationReference();
                tempMR.SetDependencyType(5);
                tempMR.SetClassID(20);
                tempMR.SetObjectID(m_DeletedUserFolderID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "DELETEDUSERFOLDERID", tempMR);
                tempMR = new MigrationReference();
                tempMR.SetDependencyType(5);
                tempMR.SetClassID(20);
                tempMR.SetObjectID(m_DeletedGroupFolderID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "DELETEDGROUPFOLDERID", tempMR);
                MigrationHelpers.PXINT_SAVE(spME, "USEDEFAULTPROFILESMAP", XPConvert.ToInteger(m_UseDefaultProfilesMap));
                // The map arrays are exported only while the map is in use, and each null or empty
                // array is skipped. An import of such an element then keeps that array's current
                // value.
                if(m_UseDefaultProfilesMap)
                {
                    if(null != m_DefaultProfilesGroupIDs && 0 != m_DefaultProfilesGroupIDs.length)
                    {
                        int nRows = m_DefaultProfilesGroupIDs.length;
                        MigrationReference arTempMR[] = new MigrationReference[nRows];
                        for(int i = 0; i < nRows; i++)
                        {
                            MigrationReference pTempMR = new MigrationReference();
                            pTempMR.SetDependencyType(5);
                            pTempMR.SetClassID(2);
                            pTempMR.SetObjectID(XPConvert.ToInteger(m_DefaultProfilesGroupIDs[i]));
                            arTempMR[i] = pTempMR;
                        }

                        MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "MAPDEFAULTPROFILESGROUPIDS", arTempMR);
                    }
                    if(null != m_DefaultProfilesUserIDs && 0 != m_DefaultProfilesUserIDs.length)
                    {
                        int nRows = m_DefaultProfilesUserIDs.length;
                        MigrationReference arTempMR[] = new MigrationReference[nRows];
                        for(int i = 0; i < nRows; i++)
                        {
                            MigrationReference pTempMR = new MigrationReference();
                            pTempMR.SetDependencyType(5);
                            pTempMR.SetClassID(1);
                            pTempMR.SetObjectID(XPConvert.ToInteger(m_DefaultProfilesUserIDs[i]));
                            arTempMR[i] = pTempMR;
                        }

                        MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "MAPDEFAULTPROFILESUSERIDS", arTempMR);
                    }
                    if(null != m_DefaultProfilesFolderIDs && 0 != m_DefaultProfilesFolderIDs.length)
                    {
                        int nRows = m_DefaultProfilesFolderIDs.length;
                        MigrationReference arTempMR[] = new MigrationReference[nRows];
                        for(int i = 0; i < nRows; i++)
                        {
                            MigrationReference pTempMR = new MigrationReference();
                            pTempMR.SetDependencyType(5);
                            pTempMR.SetClassID(20);
                            pTempMR.SetObjectID(XPConvert.ToInteger(m_DefaultProfilesFolderIDs[i]));
                            arTempMR[i] = pTempMR;
                        }

                        MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "MAPDEFAULTPROFILESFOLDERIDS", arTempMR);
                    }
                }
                // Full-sync groups are exported whether or not the default-profiles map is in use;
                // only a null or empty array is skipped.
                if(null != m_FullSyncGroups && 0 != m_FullSyncGroups.length)
                {
                    int nRows = m_FullSyncGroups.length;
                    MigrationReference arTempMR[] = new MigrationReference[nRows];
                    for(int i = 0; i < nRows; i++)
                    {
                        MigrationReference pTempMR = new MigrationReference();
                        pTempMR.SetDependencyType(5);
                        pTempMR.SetClassID(2);
                        pTempMR.SetObjectID(XPConvert.ToInteger(m_FullSyncGroups[i]));
                        arTempMR[i] = pTempMR;
                    }

                    MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "FULLSYNCGROUPS", arTempMR);
                }
                // The prefix string is written after the config bag. Import reads it only when the
                // config bag element exists.
                MigrationHelpers.PXPROPERTYBAG_SAVE(spME, "CONFIGPROPERTYBAG", m_BagConfig);
                MigrationHelpers.PXSTRING_SAVE(spME, "PREFIXSTRING", m_PrefixString);
                MigrationHelpers.PXSTRING_SAVE(spME, "IMAGEUUID", GetImageUUID());
                spME.EndComplexElement("PTAUTHSOURCE");
                IPTMigrationElement obj = spME;
                return obj;
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.Export", "spMigrationConfigBag", spMigrationConfigBag});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Restores a source from a migration element. For each reference field, an object ID of 0 (or
     * -1 for the deleted-user folder) keeps the current value, which matches the fallback values
     * Serialize uses for those fields.
     */
    @Override
    public void Import(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                ImportBasic(spME, spMigrationConfigBag);
                spME.BeginComplexElement("PTAUTHSOURCE", false);
                m_ProviderCLSID = MigrationHelpers.PXSTRING_LOAD(spME, "PROVIDER", "");
                // Sources using this one provider CLSID cannot be imported; the check runs before
                // any other field is read, so the error leaves the remaining fields unchanged.
                if(m_ProviderCLSID != null && m_ProviderCLSID.equals("{0BBF2983-0825-4C6F-8D85-71681A7D2B1D}"))
                    ThrowException("Migration of SSO Auth Sources is not supported.", -2147467259);
                m_AuthType = MigrationHelpers.PXINT_LOAD(spME, "AUTHTYPE", m_AuthType);
                m_SyncType = MigrationHelpers.PXINT_LOAD(spME, "SYNCTYPE", m_SyncType);
                m_SupportsSync = MigrationHelpers.PXINT_LOAD(spME, "SUPPORTSSYNC", m_SupportsSync);
                int nImportCrossASMembers = MigrationHelpers.PXINT_LOAD(spME, "IMPORTCROSSASMEMBERS", 0);
                if(nImportCrossASMembers == 0)
                    m_bImportCrossASMembers = false;
                else
                    m_bImportCrossASMembers = true;
                // Example: if DEFAULTPROFILE resolves to ID 0, m_DefaultProfileForNewUsers keeps
                // its current value (3 on a new object). Any other ID replaces it.
                int nTemp = 0;
                nTemp = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "DEFAULTPROFILE").GetObjectID();
                if(nTemp != 0)
                    m_DefaultProfileForNewUsers = nTemp;
                nTemp = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "EVERYONEGROUPID").GetObjectID();
                if(nTemp != 0)
                    m_EveryoneGroupID = nTemp;
                m_BulkCopyNum = MigrationHelpers.PXINT_LOAD(spME, "BULKCOPYNUM", m_BulkCopyNum);
                nTemp = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "AUTHPARTNERID").GetObjectID();
                if(nTemp != 0)
                    m_AuthPartnerID = nTemp;
                nTemp = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "NEWUSERFOLDERID").GetObjectID();
                if(nTemp != 0)
                    m_NewUserFolderID = nTemp;
                nTemp = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "NEWGROUPFOLDERID").GetObjectID();
                if(nTemp != 0)
                    m_NewGroupFolderID = nTemp;
                // The deleted-user folder uses -1 as its "no value" marker because -1 is its
                // default, so an imported 0 is stored as a real ID here.
                nTemp = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "DELETEDUSERFOLDERID").GetObjectID();
                if(nTemp != -1)
                    m_DeletedUserFolderID = nTemp;
                nTemp = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "DELETEDGROUPFOLDERID").GetObjectID();
                if(nTemp != 0)
                    m_DeletedGroupFolderID = nTemp;
                nTemp = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "WEBSERVICEID").GetObjectID();
                if(nTemp != 0)
                    m_WebServiceID = nTemp;
                m_UseDefaultProfilesMap = XPConvert.ToBoolean(MigrationHelpers.PXINT_LOAD(spME, "USEDEFAULTPROFILESMAP", 0));
                // Each map array is replaced only when its child element exists, with the
                // references' object IDs boxed as Integers. No length agreement between the three
                // arrays is checked at this point.
                if(m_UseDefaultProfilesMap)
                {
                    if(spME.ChildElementExists("MAPDEFAULTPROFILESGROUPIDS"))
                    {
                        MigrationReference tempRef[] = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "MAPDEFAULTPROFILESGROUPIDS");
                        Object arDependencyTypes[] = new Object[tempRef.length];
                        for(int i = 0; i < tempRef.length; i++)
                            arDependencyTypes[i] = new Integer(tempRef[i].GetObjectID());

                        m_DefaultProfilesGroupIDs = arDependencyTypes;
                    }
                    if(spME.ChildElementExists("MAPDEFAULTPROFILESUSERIDS"))
                    {
                        MigrationReference tempRef[] = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "MAPDEFAULTPROFILESUSERIDS");
                        Object arDependencyTypes[] = new Object[tempRef.length];
                        for(int i = 0; i < tempRef.length; i++)
                            arDependencyTypes[i] = new Integer(tempRef[i].GetObjectID());

                        m_DefaultProfilesUserIDs = arDependencyTypes;
                    }
                    if(spME.ChildElementExists("MAPDEFAULTPROFILESFOLDERIDS"))
                    {
                        MigrationReference tempRef[] = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "MAPDEFAULTPROFILESFOLDERIDS");
                        Object arDependencyTypes[] = new Object[tempRef.length];
                        for(int i = 0; i < tempRef.length; i++)
                            arDependencyTypes[i] = new Integer(tempRef[i].GetObjectID());

                        m_DefaultProfilesFolderIDs = arDependencyTypes;
                    }
                }
                if(spME.ChildElementExists("FULLSYNCGROUPS"))
                {
                    MigrationReference tempRef[] = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "FULLSYNCGROUPS");
                    Object arDependencyTypes[] = new Object[tempRef.length];
                    for(int i = 0; i < tempRef.length; i++)
                        arDependencyTypes[i] = new Integer(tempRef[i].GetObjectID());

                    m_FullSyncGroups = arDependencyTypes;
                }
                // The config bag, the prefix and the provider rebuild all depend on this element
                // being present. Without it the existing bag and prefix stay, and Initialize is
                // not called.
                if(spME.ChildElementExists("CONFIGPROPERTYBAG"))
                {
                    m_BagConfig = PortalObjectsFactory.CreatePropertyBag();
                    m_BagConfig = MigrationHelpers.PXPROPERTYBAG_LOAD(spME, "CONFIGPROPERTYBAG", m_BagConfig);
                    m_PrefixString = MigrationHelpers.PXSTRING_LOAD(spME, "PREFIXSTRING", "");
                    Initialize();
                }
                String strImageUUID = MigrationHelpers.PXSTRING_LOAD(spME, "IMAGEUUID", "");
                SetImageUUID(strImageUUID);
                spME.EndComplexElement("PTAUTHSOURCE");
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.Import", "spME", spME, "spMigrationConfigBag", spMigrationConfigBag});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Class ID 3 identifies authentication sources; the upgrade methods pass the same value to
     * LoadObjectProperties and StoreObjectProperties.
     */
    @Override
    public int GetClassID() throws XPException
    {
        return 3;
    }

    /**
     * Returns true when any user or any group belongs to the given source. Users are filtered on
     * operand 65536 and groups on operand 131072, each compared with the source ID. The
     * transaction argument is not passed to either query.
     */
    public static boolean CheckUsers(InternalSession spInternalSession, int lAuthSourceID, IOKDBTransaction vTransContext)
    {
        boolean bExistingUsers = false;
        OpenCode.Assert(null != spInternalSession);
        // check whether any users or groups come from this auth source
        IPTQueryResult spUserQuery = null;
        PTQueryFilter saFilter = new PTQueryFilter(1);
        saFilter.SetOperand(0, 65536);
        saFilter.SetOperator(0, 1);
        saFilter.SetValue(0, new Integer(lAuthSourceID));
        spUserQuery = spInternalSession.GetSession().GetUsers().Query(1, -1, 16, 0, -1, saFilter.ToArray());
        IPTQueryResult spGroupQuery = null;
        PTQueryFilter saFilterGroups = new PTQueryFilter(1);
        saFilterGroups.SetOperand(0, 131072);
        saFilterGroups.SetOperator(0, 1);
        saFilterGroups.SetValue(0, new Integer(lAuthSourceID));
        spGroupQuery = spInternalSession.GetSession().GetUserGroups().Query(1, -1, 16, 0, -1, saFilterGroups.ToArray());
        // Both queries run before the check, so the group query runs even when users were found.
        bExistingUsers = spUserQuery.RowCount() != 0 || spGroupQuery.RowCount() != 0;
        return bExistingUsers;
    }

    /**
     * Runs the named CLEAR_EVERYONE_GROUP statement with the group ID and returns true when it
     * changed at least one row; an informational message is logged in that case.
     */
    public static boolean ClearEveryoneGroup(InternalSession spInternalSession, int nGroupID, IOKDBTransaction vTransContext)
    {
        IOKDBCommand spCommand = spInternalSession.CreateCommand(UsersPkgSQL.GetQuery("CLEAR_EVERYONE_GROUP"));
        spCommand.SetInt(0, nGroupID);
        int nAffected = spCommand.Execute(vTransContext);
        // Log a message if the Everyone group is removed
        if(nAffected > 0)
            logger.Info("Everyone Group {0} has been removed from the AuthSources", nGroupID);
        return nAffected != 0;
    }

    /**
     * Source 1 is accepted without a query. A negative ID is first made positive, which matches
     * CreateRemoteUser storing the source ID as a negative number on each user it creates.
     * Example: -7 is looked up as 7.
     */
    public static boolean IsValidAuthSource(IPTSession session, int AuthSourceID)
    {
        if(1 == AuthSourceID)
            return true;
        if(AuthSourceID < 0)
            AuthSourceID = -AuthSourceID;
        IPTObjectManager authSources = session.GetAuthSources();
        IPTQueryResult qr = authSources.QuerySingleObject(AuthSourceID);
        if(qr.RowCount() > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns null for null input, otherwise a new array of the same length holding the same
     * element references.
     */
    private static Object[] ArrayCopy(Object array[])
    {
        if(array == null)
            return null;
        int nSize = array.length;
        Object newArray[] = new Object[nSize];
        XPArray.Copy(array, 0, newArray, 0, nSize);
        return newArray;
    }

    /**
     * Boxes each int into an Integer so int-based setters store the same element type as the
     * Object-based ones. Null stays null.
     */
    private static Object[] ToIntegerArray(int intArray[])
    {
        if(intArray == null)
            return null;
        int nSize = intArray.length;
        Object integerArray[] = new Object[nSize];
        for(int i = 0; i < nSize; i++)
            integerArray[i] = new Integer(intArray[i]);

        return integerArray;
    }

    /**
     * Builds the provider from the current CLSID, the config bag (created empty if missing) and,
     * when m_WebServiceID is not 0, the web service opened through the session. It throws if the
     * factory returns no provider, before the bag or web service is touched.
     */
    private void Initialize()
    {
        Object spLock = GetSynchronizeLock();
        synchronized(spLock)
        {
            logger.Debug("Entering CPTAuthSource::CreateProvider, creating Provider whose CLSID is: {0}", m_ProviderCLSID);
            m_Provider = ProvidersFactory.CreateAuthSourceProvider(m_ProviderCLSID);
            if(null == m_Provider)
                ThrowException("Auth Source not able to instantiate the Provider.", -2147467259);
            if(null == m_BagConfig)
                m_BagConfig = PortalObjectsFactory.CreatePropertyBag();
            IPTWebService webService = null;
            // A web service ID of 0 means none, and the provider then receives a null service.
            if(m_WebServiceID != 0)
            {
                IPTObjectManager services = GetInternalSession().GetSession().GetWebServices();
                webService = (IPTWebService)services.Open(m_WebServiceID, false);
            }
            m_Provider.Initialize(m_BagConfig, webService);
        }
    }

    /**
     * Because every setter marks the object dirty, a call after any change rebuilds the provider,
     * and this keeps happening on each call while the dirty flag stays set.
     */
    public IAuthProvider GetProvider() throws XPException
    {
        // re-initialize when there is no provider yet or the settings may have changed
        if((m_Provider == null) || (GetDirty()))
            Initialize();
        return m_Provider;
    }

    /**
     * Same assignment as PutEveryoneGroupID but without its try and catch wrapper, so exceptions
     * reach the caller unconverted.
     */
    public void SetEveryoneGroupID(int everyoneGroupID) throws XPException
    {
        Object objLock = GetSynchronizeLock();
        synchronized(objLock)
        {
            m_EveryoneGroupID = everyoneGroupID;
            SetDirty(true);
        }
        return;
    }

    /**
     * Stamps the current time and the session's current user on every source that uses the given
     * web service, in the caller's transaction, and logs how many sources were updated.
     */
    public static void UpdateLastModifiedForWebService(int nWebServiceID, InternalSession session, IOKDBTransaction trans)
    {
        IOKDBCommand spCommand = session.CreateCommand(UsersPkgSQL.GetQuery("UPDATE_LAST_MODIFIED_FOR_WEB_SERVICE"));
        spCommand.SetDate(0, new XPDateTime());
        spCommand.SetInt(1, session.GetSessionInfo().GetCurrentUserID());
        spCommand.SetInt(2, nWebServiceID);
        int nAffected = spCommand.Execute(trans);
        logger.Info("CPTAuthenticationSource.UpdateLastModifiedForWebService updated {0} authentication sources that use WebService {1}.", nAffected, nWebServiceID);
    }

    /**
     * Returns true when the named query finds any source using the web service. That case is
     * logged as a warning because the service cannot then be deleted.
     */
    public static boolean AuthSourceUsesWebService(int nWebServiceID, InternalSession session, IOKDBTransaction trans)
    {
        // test to make sure the web service isn't used by any authentication sources
        IOKDBCursor spCursor = session.CreateCursor(UsersPkgSQL.GetQuery("WEB_SERVICE_IS_USED_AUTH_SOURCE"));
        spCursor.SetInt(0, nWebServiceID);
        IOKDBResultSet results = spCursor.Open(trans, -1);
        boolean bEmpty = results.IsEmpty();
        if(!bEmpty)
        {
            logger.Warn("CPTAuthSource.AuthSourceUsesWebService: web service {0} can't be deleted. It is used by existing authentication sources.", nWebServiceID);
            return true;

        } else
        {
            return false;
        }
    }

    /**
     * One row of the provider table used only by the upgrade methods. bFoundIt is set by
     * QueryParametersRequiredForUpgrade, and nWebServiceID is cached by PerformUpgrade so each
     * provider type imports its web service package only once.
     */
    private static class ProvInfo
    {
        int nProvID;

        String sGUID;

        String sPackageName;

        String sFriendlyName;

        String sPTEFileName;

        /**
         * Set when some source needs this provider's package. Only those entries get a path
         * prompt.
         */
        boolean bFoundIt;

        /**
         * Cached ID of the web service imported for this provider. PerformUpgrade resets it to 0
         * at its start, and every source of the same provider type then reuses the ID.
         */
        int nWebServiceID;

        public ProvInfo(int _nProvID, String _sGUID, String _sPackageName, String _sFriendlyName, String _sPTEFileName)
        {
            nProvID = _nProvID;
            sGUID = _sGUID;
            sPackageName = _sPackageName;
            sFriendlyName = _sFriendlyName;
            sPTEFileName = _sPTEFileName;
        }
    }

    /**
     * Static and shared by both upgrade methods. Entry i holds nProvID i, so the code can index it
     * directly (for example s_arrProviders[1] for NTLM). Entry 0's CLSID is also the provider
     * given to web services created for sources whose provider cannot be inferred.
     */
    private static final ProvInfo s_arrProviders[] = {
            new ProvInfo(0, "{8F2AF072-EB29-42F1-9F81-EA871C95B252}", "invalid", "", "not applicable"), new ProvInfo(1, "{D061D49F-8342-11D3-80EC-005004D6561E}", "ntlmAWSPackage", "AWS for Windows NTLM", "ntaws.pte"), new ProvInfo(2, "{F0548959-8B6A-4C4D-AC26-35E8257A0830}", "adAWSPackage", "Lansadex Identity Service for Active Directory", "LansadexIdentityService-ActiveDirectory.pte"), new ProvInfo(3, "{B3D7C321-6FB6-11D3-80D8-005004D6561E}", "ldapAWSPackage", "Lansadex Identity Service for LDAP", "LansadexIdentityService-LDAP.pte"), new ProvInfo(4, "LANSADEX", "invalid", "", "")
    };

    /**
     * Runs only when upgrading from version 4.5 or earlier. It scans every stored source, marks
     * which provider packages the upgrade will need, and registers one path parameter per needed
     * package. PerformUpgrade later reads those parameters under the same package names.
     */
    public static void QueryParametersRequiredForUpgrade(PTUpgradeManager um)
    {
        if(um.GetVersionUpgradingFrom() <= 4.5D)
        {
            logger.Info("Checking to see which types of AWS will be required for upgrade.");
            InternalSession spIS = um.GetInternalSession();
            IOKDBCursor spASCursor = spIS.CreateCursor(UsersPkgSQL.GetQuery("SELECT_AUTHSOURCES"), 7200);
            spASCursor.Open(-1);
            // Clears the marks left by any earlier run, since the table is static and would
            // otherwise carry them over.
            for(int i = 0; i < s_arrProviders.length; i++)
                s_arrProviders[i].bFoundIt = false;

            IOKDBResultSet dbResult = spASCursor.Open(-1);
            for(int i = 0; i < dbResult.GetNumRows(); i++)
            {
                IOKDBRow spASRow = dbResult.GetRow(i);
                int lAuthSourceID = spASRow.GetInt("OBJECTID");
                String sProviderCLSID = spASRow.GetString("PROVIDER");
                int id = 5;
                // Matches the stored CLSID against the table without regard to letter case. A
                // CLSID matching no entry keeps id 5 and is logged as unknown.
                for(int j = 0; j < s_arrProviders.length; j++)
                {
                    if(!sProviderCLSID.equalsIgnoreCase(s_arrProviders[j].sGUID))
                        continue;
                    id = s_arrProviders[j].nProvID;
                    break;
                }

                switch(id)
                {
                case PT_AUTH_PROVIDER_RAP:
                    // For the RAP provider, the real backend is inferred from which configuration
                    // key is non-empty, tested in a fixed order: NT domain name, then LDAP server
                    // address, then the Active Directory page-size key.
                    IXPPropertyBag spASBag = um.LoadObjectProperties(3, lAuthSourceID);
                    IXPPropertyBag spConfig = PXPROPERTYBAG_LOAD(spASBag, "CONFIGPROPERTYBAG", null);
                    String sNTHint = PXSTRING_LOAD(spConfig, "NT_DOMAIN_NAME", "");
                    String sLDAPHint = PXSTRING_LOAD(spConfig, "LDAPSERVERADDR", "");
                    String sADHint = PXSTRING_LOAD(spConfig, "ACTIVE_DIRECTORY_PAGE_SIZE", "");
                    // Example: a bag with both NT_DOMAIN_NAME and LDAPSERVERADDR set counts as
                    // NTLM only, because the NT test comes first. A bag with none of the three
                    // keys only logs a warning and marks no package.
                    if(sNTHint.length() > 0) // ntlm
                        s_arrProviders[1].bFoundIt = true;
                    else if(sLDAPHint.length() > 0) // ldap
                        s_arrProviders[3].bFoundIt = true;
                    else if(sADHint.length() > 0) // ad
                        s_arrProviders[2].bFoundIt = true;
                    else
                        logger.Warn("Auth Source ID {0} appears to be a Custom AWS.  This authentication source will be upgraded, and a new web service will be created.  Following the upgrade, you must correctly populate the web service object in order for the authentication source to work.", lAuthSourceID);
                    break;

                case PT_AUTH_PROVIDER_NTLM:
                    s_arrProviders[1].bFoundIt = true;
                    break;

                case PT_AUTH_PROVIDER_AD:
                    logger.Warn("Auth Source ID {0} uses the Active Directory provider.  You must migrate this auth source to the Lansadex Identity Service for Active Directory before upgrading to 5.0.", lAuthSourceID);
                    break;

                case PT_AUTH_PROVIDER_LDAP:
                    s_arrProviders[3].bFoundIt = true;
                    break;

                case PT_AUTH_PROVIDER_PT:
                    logger.Info("Auth Source ID {0} does not require upgrade.", lAuthSourceID);
                    break;

                case PT_AUTH_PROVIDER_UNKNOWN:
                default:
                    logger.Warn("Auth Source ID {0} uses an unknown provider with CLSID: {1}.  Upgrade will skip this auth source.", XPConvert.ToString(lAuthSourceID), sProviderCLSID);
                    break;
                }
            }

            // Entry 0 is never marked here, so it never gets a prompt. Sources that fall back to
            // it get a newly created web service in PerformUpgrade instead of an imported one.
            for(int i = 0; i < s_arrProviders.length; i++)
            {
                if(!s_arrProviders[i].bFoundIt)
                    continue;
                String sPrompt = XPFormat.Format("Full path to the XML package for the {0}.  This file is usually called {1}.", new String[] {
                        s_arrProviders[i].sFriendlyName, s_arrProviders[i].sPTEFileName
                });
                um.AddToParametersRequiredForUpgrade(s_arrProviders[i].sPackageName, sPrompt, 1);
            }

        }
    }

    /**
     * Rewrites sources stored by version 4.5 or earlier. For each source it picks a table entry,
     * renames or adds configuration keys for NTLM and LDAP, attaches a web service (imported from
     * the package path registered earlier, or newly created), updates the source row, and records
     * user and group target folders. Active Directory and unknown sources are reported through
     * RecordErrorAndContinue and left unchanged.
     */
    public static void PerformUpgrade(PTUpgradeManager um)
    {
        if(um.GetVersionUpgradingFrom() <= 4.5D)
        {
            // Clears the cached web service IDs so each run imports each needed package again
            // instead of reusing IDs from an earlier run.
            for(int i = 0; i < s_arrProviders.length; i++)
                s_arrProviders[i].nWebServiceID = 0;

            logger.Info("Upgrading Auth Sources, examine each auth source.");
            InternalSession spIS = um.GetInternalSession();
            IOKDBCursor spASCursor = spIS.CreateCursor(UsersPkgSQL.GetQuery("SELECT_AUTHSOURCES_DURING_UPGRADE"), 7200);
            spASCursor.Open(-1);
            IOKDBResultSet dbResult = spASCursor.Open(-1);
            for(int r = 0; r < dbResult.GetNumRows(); r++)
            {
                IOKDBRow spASRow = dbResult.GetRow(r);
                int lAuthSourceID = spASRow.GetInt("OBJECTID");
                String sProviderCLSID = spASRow.GetString("PROVIDER");
                int id = 5;
                ProvInfo pProvInfo = null;
                for(int i = 0; i < s_arrProviders.length; i++)
                {
                    if(!sProviderCLSID.equalsIgnoreCase(s_arrProviders[i].sGUID))
                        continue;
                    id = s_arrProviders[i].nProvID;
                    pProvInfo = s_arrProviders[i];
                    break;
                }

                boolean bRequiresSyncDestination = false;
                boolean bCreateWebServiceAndUpdateAuthSource = false;
                switch(id)
                {
                // Chooses the table entry with the same key order as the parameter query. Entry 0
                // is the fallback when no key is present, and it makes the code further down
                // create a web service instead of importing one.
                case PT_AUTH_PROVIDER_RAP:
                {
                    IXPPropertyBag spASBag = um.LoadObjectProperties(3, lAuthSourceID);
                    IXPPropertyBag spConfig = PXPROPERTYBAG_LOAD(spASBag, "CONFIGPROPERTYBAG", null);
                    String sNTHint = PXSTRING_LOAD(spConfig, "NT_DOMAIN_NAME", "");
                    String sLDAPHint = PXSTRING_LOAD(spConfig, "LDAPSERVERADDR", "");
                    String sADHint = PXSTRING_LOAD(spConfig, "ACTIVE_DIRECTORY_PAGE_SIZE", "");
                    if(sNTHint.length() > 0)
                        pProvInfo = s_arrProviders[1];
                    else if(sLDAPHint.length() > 0)
                        pProvInfo = s_arrProviders[3];
                    else if(sADHint.length() > 0)
                        pProvInfo = s_arrProviders[2];
                    else
                        pProvInfo = s_arrProviders[0];
                    // These two flags drive the shared steps after the switch. Only the RAP, NTLM
                    // and LDAP branches set them; the other branches do not change the source.
                    bRequiresSyncDestination = true;
                    bCreateWebServiceAndUpdateAuthSource = true;
                    break;
                }

                case PT_AUTH_PROVIDER_NTLM:
                {
                    pProvInfo = s_arrProviders[1];
                    IXPPropertyBag spNTBag = um.LoadObjectProperties(3, lAuthSourceID);
                    IXPPropertyBag spProvBag = PXPROPERTYBAG_LOAD(spNTBag, "CONFIGPROPERTYBAG", null);
                    // Renames the older keys to the names the newer provider reads. A missing
                    // value is stored as an empty string under the new name, with the given
                    // warning logged.
                    SwapPropBagNameString("DOMAIN NAME", "NT_DOMAIN_NAME", spProvBag, (new StringBuilder()).append("No domain name found for local NT auth source id: ").append(lAuthSourceID).append("; upgraded NT AWS will not function correctly.").toString());
                    SwapPropBagNameString("AUTHENTICATION SOURCE CATEGORY", "RAP_AUTH_CATEGORY", spProvBag, (new StringBuilder()).append("No auth source prefix found for local NT auth source id: ").append(lAuthSourceID).append("; upgraded NT AWS will not function correctly.").toString());
                    // Both values are written as fixed settings for every upgraded NTLM source,
                    // and the updated bag is stored back before the shared steps reload it.
                    spProvBag.Write("PTC_FLATTEN_GROUPS", 0);
                    spProvBag.Write("RAP_RETRY_COUNT", 1);
                    PXPROPERTYBAG_SAVE(spNTBag, "CONFIGPROPERTYBAG", spProvBag);
                    um.StoreObjectProperties(3, lAuthSourceID, spNTBag);
                    bRequiresSyncDestination = true;
                    bCreateWebServiceAndUpdateAuthSource = true;
                    break;
                }

                case PT_AUTH_PROVIDER_AD:
                {
                    String sMessage = XPFormat.Format("Auth Source ID {0} uses the Active Directory provider.  You must migrate this auth source to the Lansadex Identity Service for Active Directory before upgrading to 5.0.", new String[] {
                        XPConvert.ToString(lAuthSourceID)
                    });
                    logger.Warn(sMessage);
                    um.RecordErrorAndContinue(sMessage);
                    break;
                }

                case PT_AUTH_PROVIDER_LDAP:
                {
                    pProvInfo = s_arrProviders[3];
                    IXPPropertyBag spLDAPBag = um.LoadObjectProperties(3, lAuthSourceID);
                    IXPPropertyBag spProvBag = PXPROPERTYBAG_LOAD(spLDAPBag, "CONFIGPROPERTYBAG", null);
                    // Each legacy LDAP key is moved to its new name. Calls with a null warning are
                    // optional settings, which are renamed silently even when empty.
                    SwapPropBagNameString("AUTHENTICATION SOURCE CATEGORY", "RAP_AUTH_CATEGORY", spProvBag, (new StringBuilder()).append("No Authentication Source Category found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP will not function correctly.").toString());
                    SwapPropBagNameString("LDAP PROTOCOL VERSION", "LDAPPROTOCOL", spProvBag, (new StringBuilder()).append("No LDAP Protocol Version found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("NORMALIZE DN MODE", "LDAPNORMDNMODE", spProvBag, (new StringBuilder()).append("No LDAP Normalize DN Setting found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("ALTERNATE LDAP PORT", "LDAPALTPORT", spProvBag, null);
                    SwapPropBagNameString("LANSADEX LDAP USER'S AUTHENTICATION NAME", "LDAPAUTHNAME", spProvBag, null);
                    SwapPropBagNameString("LANSADEX LDAP USER'S AUTHENTICATION PASSWORD", "LDAPAUTHPASSWORD", spProvBag, null);
                    SwapPropBagNameString("SECURITY MODE", "LDAPSECMODE", spProvBag, (new StringBuilder()).append("No LDAP Security Mode Setting found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("SERVER ADDRESS", "LDAPSERVERADDR", spProvBag, (new StringBuilder()).append("No LDAP Server Address found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    // This setting is dropped rather than renamed, so no value for it reaches the
                    // upgraded configuration.
                    spProvBag.Remove("SSL CERTIFICATE DATABASE PATH");
                    SwapPropBagNameString("USER AUTHENTICATION NAME ATTRIBUTE", "LDAPUSERAUTHNAMEATTR", spProvBag, (new StringBuilder()).append("No LDAP User Authentication Name Attribute found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("USER NAME ATTRIBUTE", "LDAPUSERLOGIN", spProvBag, (new StringBuilder()).append("No LDAP User Name Attribute found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("USER QUERY BASE", "LDAPUSERSBASE", spProvBag, (new StringBuilder()).append("No LDAP User Query Base found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("USER QUERY FILTER", "LDAPUSERSFILTER", spProvBag, (new StringBuilder()).append("No LDAP User Query Filter found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("USER UNIQUE NAME ATTRIBUTE", "LDAPUSERUNIQUENAME", spProvBag, (new StringBuilder()).append("No LDAP User Unique Name Attribute found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("GROUP MEMBERSHIP ATTRIBUTE", "LDAPGROUPMEMATTR", spProvBag, (new StringBuilder()).append("No Group Membership Attribute found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("GROUP NAME ATTRIBUTE", "LDAPGROUPNAMEATTR", spProvBag, (new StringBuilder()).append("No Group Name Attribute found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("GROUP QUERY BASE", "LDAPGROUPSBASE", spProvBag, (new StringBuilder()).append("No Group Query Base found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("GROUP QUERY FILTER", "LDAPGROUPSFILTER", spProvBag, (new StringBuilder()).append("No Group Query Filter found for local LDAP auth source id: ").append(lAuthSourceID).append("; upgraded Lansadex Identity Service for LDAP may not function correctly.").toString());
                    SwapPropBagNameString("DYNAMIC GROUP NAME ATTRIBUTE", "LDAPDGROUPSNAME", spProvBag, null);
                    SwapPropBagNameString("DYNAMIC GROUP QUERY BASE", "LDAPDGROUPSBASE", spProvBag, null);
                    SwapPropBagNameString("DYNAMIC GROUP QUERY FILTER", "LDAPDGROUPSFILTER", spProvBag, null);
                    SwapPropBagNameString("DYNAMIC GROUP URL ATTRIBUTE", "LDAPDGROUPSURL", spProvBag, null);
                    // The template keys and retry count are fixed values written for every
                    // upgraded LDAP source, not values carried over from the old configuration.
                    PXSTRING_SAVE(spProvBag, "LDAPSELECTEDTEMPLATE", "Do not use a template");
                    PXSTRING_SAVE(spProvBag, "LDAPTEMPLATENAME", "");
                    PXINT_SAVE(spProvBag, "RAP_RETRY_COUNT", 1);
                    spProvBag.Write("PTC_FLATTEN_GROUPS", 0);
                    PXPROPERTYBAG_SAVE(spLDAPBag, "CONFIGPROPERTYBAG", spProvBag);
                    um.StoreObjectProperties(3, lAuthSourceID, spLDAPBag);
                    bRequiresSyncDestination = true;
                    bCreateWebServiceAndUpdateAuthSource = true;
                    break;
                }

                case PT_AUTH_PROVIDER_PT:
                    logger.Info("Auth Source ID {0} does not require upgrade.", lAuthSourceID);
                    break;

                case PT_AUTH_PROVIDER_UNKNOWN:
                default:
                {
                    String sMessage = XPFormat.Format("Auth Source ID {0} uses an unknown provider with CLSID: {1}.  Upgrade will skip this auth source.", new String[] {
                            XPConvert.ToString(lAuthSourceID), sProviderCLSID
                    });
                    logger.Warn(sMessage);
                    um.RecordErrorAndContinue(sMessage);
                    break;
                }
                }
                // Web services are shared per provider type: the first source of a type imports
                // the package, and later sources reuse the cached ID. Sources on entry 0 each get
                // their own new service.
                if(bCreateWebServiceAndUpdateAuthSource)
                {
                    int nNewWebServiceID;
                    if(pProvInfo != s_arrProviders[0])
                    {
                        // The package path is read under the entry's package name, the same name
                        // QueryParametersRequiredForUpgrade used when it registered the prompt.
                        if(0 == pProvInfo.nWebServiceID)
                        {
                            String sPathToPackage = um.RetrieveParameterRequiredForUpgrade(pProvInfo.sPackageName);
                            logger.Info("Upgrading Auth Sources, import the {0} from {1}.", pProvInfo.sFriendlyName, sPathToPackage);
                            IPTMigrationManager spMigrationManager = (IPTMigrationManager)spIS.GetSession().OpenGlobalObject(56, false);
                            spMigrationManager.InitializeForImport(sPathToPackage);
                            XPArrayList arrObjectIDs = new XPArrayList();
                            um.ImportAllObjectsOfClassFromPackage(spMigrationManager, 48, arrObjectIDs);
                            // Finding a different number of class-48 objects than one is recorded
                            // as an error, but the import goes on.
                            if(1 != arrObjectIDs.GetSize())
                            {
                                String sMessage = XPFormat.Format("Warning: upgrading Auth Sources, expected 1 remote server but found {0} in package: {1}", new String[] {
                                    XPConvert.ToString(arrObjectIDs.GetSize()), sPathToPackage
                                });
                                logger.Warn(sMessage);
                                um.RecordErrorAndContinue(sMessage);
                            }
                            um.ImportAllObjectsOfClassFromPackage(spMigrationManager, 47, arrObjectIDs);
                            if(1 != arrObjectIDs.GetSize())
                            {
                                String sMessage = XPFormat.Format("Upgrading Auth Sources, found {0} web services in package: {1}.  We will assume the first service in the package is the one we want.", new String[] {
                                    XPConvert.ToString(arrObjectIDs.GetSize()), sPathToPackage
                                });
                                logger.Info(sMessage);
                            }
                            // Takes the first collected object ID as the provider's web service,
                            // as the informational message above states, and then caches it in the
                            // table entry.
                            pProvInfo.nWebServiceID = XPConvert.ToInteger((Object)arrObjectIDs.GetElement(0));
                            spMigrationManager.EndImport();
                        }
                        nNewWebServiceID = pProvInfo.nWebServiceID;
                    } else
                    {
                        // For entry 0, a web service is created in the source's own folder and
                        // named from the stored prefix. Example: prefix "CORP" gives "CORP Auth
                        // Web Service". The warning asks for the service to be filled in after the
                        // upgrade.
                        InternalSession pIS = um.GetInternalSession();
                        IPTSession pSession = pIS.GetSession();
                        int nFolderID = spASRow.GetInt("FOLDERID");
                        String sName = (new StringBuilder()).append(spASRow.GetString("PREFIXSTRING")).append(" Auth Web Service").toString();
                        nNewWebServiceID = createAuthWebService(sName, nFolderID, pSession);
                        logger.Warn("Upgrading Auth Source ID {0}, creating new web service for custom AWS.  Web Service is named {1}, with id {2}.  Please modify this web service after the Upgrade is complete.", new Object[] {
                            XPConvert.ToString(lAuthSourceID), sName, XPConvert.ToString(nNewWebServiceID)
                        });
                    }
                    // The named UPDATE_AUTHSOURCES text is filled with the current date, the web
                    // service ID and the source ID, in that order, and then run as a plain SQL
                    // command.
                    String sSQL = XPFormat.Format(UsersPkgSQL.GetQuery("UPDATE_AUTHSOURCES"), new String[] {
                            um.GetDateNowString(), XPConvert.ToString(nNewWebServiceID), XPConvert.ToString(lAuthSourceID)
                    });
                    um.PerformSQLCommand(sSQL);
                }
                // Sets where synchronized users and groups are created. Both folders are looked up
                // by the source's prefix, and each lookup falls back when it returns -1.
                if(bRequiresSyncDestination)
                {
                    String sPrefix = spASRow.GetString("PREFIXSTRING");
                    // Folder kind 1 is looked up for users and kind 2 for groups, both under the
                    // same prefix.
                    int lUserFolderID = um.GetAdminFolderID(1, sPrefix);
                    if(-1 == lUserFolderID)
                    {
                        // can't find by category, fall back to the auth source's folder
                        lUserFolderID = spASRow.GetInt("FOLDERID");
                    }
                    int lUserGroupFolderID = um.GetAdminFolderID(2, sPrefix);
                    if(-1 == lUserGroupFolderID)
                    {
                        // can't find by category, fall back to the user folder
                        lUserGroupFolderID = lUserFolderID;
                    }
                    // Reloads the properties stored by the branch above, so renamed configuration
                    // keys are kept while the two folder IDs are added.
                    IXPPropertyBag spDestBag = um.LoadObjectProperties(3, lAuthSourceID);
                    spDestBag.Write("NEWUSERFOLDERID", lUserFolderID);
                    spDestBag.Write("NEWGROUPFOLDERID", lUserGroupFolderID);
                    um.StoreObjectProperties(3, lAuthSourceID, spDestBag);
                }
            }

        }
    }

    /**
     * Moves a string value from one key to another and removes the old key. Example: with "DOMAIN
     * NAME" = "CORP", "NT_DOMAIN_NAME" becomes "CORP". If the old key is missing, an empty string
     * is written and the warning, when one is given, is logged.
     */
    private static void SwapPropBagNameString(String sOriginalName, String sNewName, IXPPropertyBag pBag, String sWarning)
    {
        String sValue = PXSTRING_LOAD(pBag, sOriginalName, "");
        if(sValue.length() == 0 && sWarning != null)
            logger.Warn(sWarning, new Object[0]);
        // The new key is always written, even with an empty value, so the renamed setting is
        // present after the upgrade.
        PXSTRING_SAVE(pBag, sNewName, sValue);
        pBag.Remove(sOriginalName);
    }

    /**
     * Creates a web service in the given folder with entry 0's provider CLSID, stores and unlocks
     * it, and returns the new object ID.
     */
    private static int createAuthWebService(String sName, int nFolderID, IPTSession pSession)
    {
        IPTObjectManager pManager = pSession.GetWebServices();
        IPTWebService pWebService = (IPTWebService)pManager.Create(nFolderID);
        pWebService.SetProviderCLSID(s_arrProviders[0].sGUID);
        pWebService.SetName(sName);
        IPTServerContext ptSC = pWebService;
        ptSC.Store();
        ptSC.UnlockObject();
        int id = ptSC.GetObjectID();
        return id;
    }

    /**
     * Re-enables, in one transaction, the users of this source that carry the lock message used by
     * the user synchronization job. It returns how many rows changed, and on failure it rolls
     * back, logs, and rethrows.
     */
    public int EnableAgentDisabledUsers() throws XPException
    {
        try
        {
            IOKDBTransaction reenableTrans = null;
            int nReenableCount = -1;
            try
            {
                reenableTrans = GetInternalSession().BeginTrans();
                logger.Info("PTAuthSource::EnableAgentDisabledUsers is bulk re-enabling users on Auth Source id {0}, {1}", GetObjectID(), GetName());
                // re-enable the users of this auth source that were locked by the user synchronization job
                IOKDBCommand spCommand = GetInternalSession().CreateCommand(UsersPkgSQL.GetQuery("BULK_REENABLE_AGENT_DISABLED_USERS"));
                // The message string must equal the one in GetAgentDisabledUsersCount, so that the
                // count and the re-enable select the same users.
                spCommand.SetInt(0, GetObjectID());
                spCommand.SetString(1, "This user has been locked by a User Synchronization Job.");
                nReenableCount = spCommand.Execute(reenableTrans);
                GetInternalSession().CommitTrans(reenableTrans);
                logger.Info("PTAuthSource::EnableAgentDisabledUsers successfully re-enabled {0} users on Auth Source {1}", nReenableCount, GetName());
                int i = nReenableCount;
                return i;
            }
            catch(Exception e)
            {
                if(reenableTrans != null)
                    GetInternalSession().RollbackTrans(reenableTrans);
                logger.Error(e, "PTAuthSource::EnableAgentDisabledUsers failed to re-enable all users, rolling back any changes made on Auth Source id " + GetObjectID() + "");
                throw ThrowException(e, "PTAuthSource::EnableAgentDisabledUsers was unable to process the request to re-enable all users, this is probably caused by a database error.  Any changes were rolledback.", -2147467259);
            }
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.EnableAgentDisabledUsers"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Counts the users of this source carrying the synchronization-job lock message. The query
     * returns one row whose first column is the count, and an empty result is treated as an error.
     */
    public int GetAgentDisabledUsersCount() throws XPException
    {
        try
        {
            IOKDBCursor spCursor = GetInternalSession().CreateCursor(UsersPkgSQL.GetQuery("COUNT_AGENT_DISABLED_USERS"));
            spCursor.SetInt(0, GetObjectID());
            spCursor.SetString(1, "This user has been locked by a User Synchronization Job.");
            // Only one row is requested because the count query yields a single value.
            IOKDBResultSet results = spCursor.Open(1);
            if(results.IsEmpty())
                throw ThrowException("PTAuthSource::NumAgentDisabledUsers got no results back from it's query of agent-disabled users.", -2147467259);
            int nAgentDisabledUsers = results.GetRow(0).GetInt(0);
            return nAgentDisabledUsers;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetAgentDisabledUsersCount"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    public boolean GetImportCrossASMembers() throws XPException
    {
        try
        {
            return m_bImportCrossASMembers;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.GetImportCrossASMembers"});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Changing this setting also raises the clear-signatures flag, because it alters which
     * memberships a sync imports.
     */
    public void SetImportCrossASMembers(boolean bImportMembers) throws XPException
    {
        try
        {
            Object objLock = GetSynchronizeLock();
            synchronized(objLock)
            {
                m_bImportCrossASMembers = bImportMembers;
                SetDirty(true);
                m_bClearUserGroupSignatures = true;
            }
            return;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTAuthSource.SetImportCrossASMembers", "bImportMembers", XPConvert.ToString(bImportMembers)});
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Creates a user on behalf of this source and returns its object ID. A negative nAdminFolderID
     * means the folder is chosen from the user's groups and the default-profiles map, and any
     * other value is used as the folder directly. Group memberships and profile copying that fail
     * are logged rather than thrown, so a user may be returned only partly set up.
     */
    public int CreateRemoteUser(int nAdminFolderID, String sUniqueName, String sAuthenticationName, String sLoginName, String sDisplayName, Object arrGroupUniqueNames[]) throws XPException
    {
        try
        {
            IPTSession ptSession = GetSession();
            IPTAuthSource authSource = this;
            int nArGroupIDs[] = null;
            // Never null: unresolvable names are dropped, and a null or empty input yields an
            // empty array.
            nArGroupIDs = ResolveGroupUniqueNamesToPortalGroups(arrGroupUniqueNames);
            // pick the folder the new user is created in
            int nNewUserFolderID;
            // Example: a user in no mapped group gets -1 from the map lookup, which is not
            // positive, so the source's new-user folder is used instead.
            if(nAdminFolderID < 0)
            {
                nNewUserFolderID = GetDefaultFolderGivenGroupMemberships(nArGroupIDs);
                if(nNewUserFolderID <= 0)
                {
                    nNewUserFolderID = authSource.GetNewUserFolderID();
                    logger.Debug("PTAuthSource.CreateRemoteUser() - Unable to find the a folder to insert the user into based on the default profiles map, will go to default folder: {0}", nNewUserFolderID);
                }
            } else
            {
                nNewUserFolderID = nAdminFolderID;
            }
            logger.Info("PTAuthSource.CreateRemoteUser() - User '{0}' will be created in folder {1}.", sUniqueName, nNewUserFolderID);
            IPTObjectManager pUserManager = ptSession.GetUsers();
            IPTUser pUser = (IPTUser)pUserManager.Create(nNewUserFolderID);
            IPTServerContext scUser = pUser;
            String sMappingName = sLoginName;
            String sLansadexName = GetLansadexName(sLoginName, authSource);
            // The source ID is stored negated. IsValidAuthSource accepts such negative IDs by
            // flipping the sign before looking the source up.
            pUser.SetAuthenticationSourceID(-((IPTServerContext)this).GetObjectID());
            pUser.SetAuthenticationUser(sAuthenticationName);
            pUser.SetLoginName(sLansadexName);
            pUser.SetName(sDisplayName);
            pUser.SetDescription(sUniqueName);
            pUser.SetMappingAuthName(sMappingName);
            pUser.SetUniqueAuthName(sUniqueName);
            scUser.SetServerContextSettings(1, 0);
            scUser.Store();
            scUser.UnlockObject();
            int objectID = scUser.GetObjectID();
            logger.Info("PTAuthSource.CreateRemoteUser() - create portal user with id={0}, login name='{1}' and unique id '{2}'.", new Object[] {
                    XPConvert.ToString(objectID), sLansadexName, sUniqueName
            });
            // add to everyone group
            if(!PTUserGroup.InternalAddUser(GetInternalSession(), objectID, GetEveryoneGroupID(), null, false))
                logger.Warn("PTAuthSource.CreateRemoteUser() - Unable to add user '{0}' to everyone group {1}.", sUniqueName, GetEveryoneGroupID());
            // A failed addition to any group is logged and skipped, and the remaining groups are
            // still tried.
            if(nArGroupIDs != null && nArGroupIDs.length > 0)
            {
                for(int i = 0; i < nArGroupIDs.length; i++)
                    if(!PTUserGroup.InternalAddUser(GetInternalSession(), objectID, nArGroupIDs[i], null, false))
                        logger.Warn("PTAuthSource.CreateRemoteUser() - Unable to add user '{0}' to group {1}.", sUniqueName, nArGroupIDs[i]);

            }
            // The profile copy runs in its own transaction after the user is stored. Only an
            // XPException is caught, rolled back and logged; the user ID is still returned.
            IOKDBTransaction trans = null;
            try
            {
                trans = GetInternalSession().BeginTrans();
                // copy relevant default profile.
                if(GetUseDefaultProfilesMap())
                    PTMyPages.BulkCopyDefaultGroupMemberships(GetInternalSession(), ((IPTServerContext)this).GetObjectID(), trans);
                else
                    PTMyPages.BulkCopyUserProfile(GetInternalSession(), GetDefaultProfileForNewUsers(), ((IPTServerContext)this).GetObjectID(), trans, true);
                GetInternalSession().CommitTrans(trans);
            }
            catch(XPException e)
            {
                if(trans != null)
                    GetInternalSession().RollbackTrans(trans);
                logger.Error(e, "PTAuthSource.CreateRemoteUser() - unable to copy the default profile to user '{0}'.  The user may not have been imported correctly.", sLansadexName);
            }
            int i = objectID;
            return i;
        }
        catch(Exception exc)
        {
            String sErrDesc = Global.DescribeFuncForError(exc, new Object[] {
                "CreateRemoteUser", "nAdminFolderID", new Integer(nAdminFolderID), "sUniqueName", sUniqueName, "sAuthenticationName", sAuthenticationName, "sLoginName", sLoginName, 
                "sDisplayName", sDisplayName, "arrGroupUniqueNames", arrGroupUniqueNames
            });
            logger.Warn(exc, sErrDesc, new Object[0]);
            throw XPException.GetInstance(sErrDesc, exc);
        }
    }

    /**
     * Builds the login name as the source's prefix, a backslash, then the given login name.
     * Example: prefix "CORP" and login "jdoe" give "CORP\jdoe". The builder's starting size is
     * only an initial capacity and does not limit the result.
     */
    private static String GetLansadexName(String sLoginName, IPTAuthSource pAuthSource)
    {
        int nGrowPercentage = 16;
        XPStringBuilder sb = new XPStringBuilder(sLoginName.length() + nGrowPercentage);
        sb.Append(pAuthSource.GetPrefixString());
        sb.Append('\\');
        sb.Append(sLoginName);
        return sb.ToString();
    }

    /**
     * Returns the folder ID paired with the matched default-profile group, or -1 when there is no
     * map, no match, or no folder at that index. Because the outer loop runs from the last entry
     * down and later matches overwrite nIndex, the lowest matching index wins. Example: map groups
     * [10, 20, 30] and user groups [30, 10] match index 2 and then index 0, so folder entry 0 is
     * used.
     */
    private int GetDefaultFolderGivenGroupMemberships(int arPTGroupIDs[])
    {
        IPTAuthSource ptAS = this;
        GetSession();
        int nRows = arPTGroupIDs.length;
        ((IPTServerContext)ptAS).GetObjectID();
        Object arDefGroups[] = ptAS.GetDefaultProfilesMap_GroupIDs();
        if(arDefGroups == null)
        {
            logger.Warn("PTAuthSource.GetDefaultFolderGivenGroupMemberships() - Auth source does not have default profiles group list.");
            return -1;
        }
        int nIndex = -1;
        // The break only leaves the inner loop, so the outer loop keeps going and a match at a
        // smaller index replaces an earlier one.
        for(int i = arDefGroups.length - 1; i >= 0; i--)
        {
            int nCurDefGroupID = XPConvert.ToInteger(arDefGroups[i]);
            for(int j = 0; j < nRows; j++)
                try
                {
                    if(nCurDefGroupID == arPTGroupIDs[j])
                    {
                        logger.Debug("PTAuthSource.GetDefaultFolderGivenGroupMemberships() - matched membership in group {0} to folder index {1}.", nCurDefGroupID, i);
                        nIndex = i;
                        break;
                    }
                }
                catch(XPException e)
                {
                    logger.Warn(e, "PTAuthSource.GetDefaultFolderGivenGroupMemberships() - caught exception processing default group {0}", XPConvert.ToString(nCurDefGroupID));
                }
        }

        Object arDefFolders[] = ptAS.GetDefaultProfilesMap_FolderIDs();
        // An index past the end of the folder array gets the same -1 result as no match, and the
        // caller then falls back to the source's new-user folder.
        if(nIndex == -1 || arDefFolders.length <= nIndex)
        {
            logger.Warn("PTAuthSource.GetDefaultFolderGivenGroupMemberships() - Auth source does not have a default folders list, or the list does not contain the index {0}.", XPConvert.ToString(nIndex));
            return -1;
        }
        try
        {
            int nFolderID = XPConvert.ToInteger(arDefFolders[nIndex]);
            return nFolderID;
        }
        catch(XPException e)
        {
            logger.Warn(e, "PTAuthSource.GetDefaultFolderGivenGroupMemberships() - caught exception processing folder index {0}", XPConvert.ToString(nIndex));
        }
        return -1;
    }

    /**
     * Maps each group unique name to this source's group ID and drops names that resolve to -1.
     * Example: names [a, b, c] resolving to [5, -1, 9] give [5, 9].
     */
    private int[] ResolveGroupUniqueNamesToPortalGroups(Object arrGroupUniqueNames[])
    {
        if(arrGroupUniqueNames == null || arrGroupUniqueNames.length == 0)
            return new int[0];
        GetSession();
        ((IPTServerContext)this).GetObjectID();
        int nRows = arrGroupUniqueNames.length;
        int arPTGroupIDs[] = new int[nRows];
        int nActualRows = 0; // this will count how many groups actually get resolved to group IDs.
        for(int i = 0; i < nRows; i++)
        {
            arPTGroupIDs[i] = LookupGroupByUniqueName(XPConvert.ToString(arrGroupUniqueNames[i]));
            if(arPTGroupIDs[i] != -1)
                nActualRows++;
        }

        // there are cases where some or all groups will not be resolved to valid portal groups.  In this case we need to resize our result
        // IDs array and copy over only valid group IDs.
        if(nRows != nActualRows)
        {
            // The second pass copies only resolved IDs into an array sized to the resolved count,
            // keeping their original order.
            logger.Debug("PTAuthSource.ResolveGroupUniqueNamesToPortalGroups() - resizing array of groups to {0} from expected {1}.  One or more group unique names could not be resolved to portal groups.", nActualRows, nRows);
            int arNewPTGroupIDs[] = new int[nActualRows];
            int nPos = 0;
            for(int i = 0; i < nRows; i++)
                if(arPTGroupIDs[i] != -1)
                {
                    arNewPTGroupIDs[nPos] = arPTGroupIDs[i];
                    nPos++;
                }

            arPTGroupIDs = arNewPTGroupIDs;
        }
        return arPTGroupIDs;
    }

    /**
     * Returns the ID of the single group of this source with the given unique name, or -1 when the
     * name is null or blank, or when zero or several groups match.
     */
    private int LookupGroupByUniqueName(String sGroupUniqueName)
    {
        int nResult = -1; // assume we will not resolve the group unless we find a match.
        int nAuthSourceID = ((IPTServerContext)this).GetObjectID();
        if(sGroupUniqueName == null || sGroupUniqueName.trim().equals(""))
            return nResult;
        IPTObjectManager userGroupsManager = GetSession().GetUserGroups();
        // Each column of the filter is one condition. Column 0 compares operand 0x20000 (131072,
        // the operand CheckUsers uses for groups) with this source's ID, and column 1 compares
        // operand 0x100000 with the unique name.
        Object filter[][] = new Object[3][2];
        filter[0][0] = new Integer(0x20000);
        filter[1][0] = new Integer(1);
        filter[2][0] = new Integer(nAuthSourceID);
        filter[0][1] = new Integer(0x100000);
        filter[1][1] = new Integer(1);
        filter[2][1] = sGroupUniqueName;
        IPTQueryResult result = userGroupsManager.Query(1, -1, 1, 0, -1, filter);
        int nRowCount = result.RowCount();
        // Several matches are rejected just like none, with a different warning, so an ambiguous
        // name never picks one group arbitrarily.
        if(nRowCount != 1)
        {
            if(nRowCount > 0)
                logger.Warn("IPTAuthSource.LookupGroupByUniqueName() could not resolve unique name '{0}' to a portal group.  {1} total groups matched this unique name.", sGroupUniqueName, nRowCount);
            else
                logger.Warn("IPTAuthSource.LookupGroupByUniqueName() could not resolve unique name '{0}' to a portal group.  No groups matched this unique name.", sGroupUniqueName);
            return nResult;
        }
        // The group ID is taken from row 0, column 1 of the single-row result.
        int nGroupID = result.ItemAsInt(0, 1);
        logger.Debug("IPTAuthSource.LookupGroupByUniqueName() resolved unique name '{0}' to portal group id: {1}.", sGroupUniqueName, nGroupID);
        nResult = nGroupID;
        return nResult;
    }

}
