/*
 * Keeps the settings of a profile source (provider class identifier, provider configuration bag,
 * group list, partner auth source ID, web service ID, a two-row property map, a unique key and a
 * clear-history flag) and uses them to copy user attributes from a provider into portal user data.
 * Every setter takes the object's synchronize lock and marks the object dirty, and the accessors
 * log failures as warnings and rethrow them wrapped in XPException. Export/Import carry the same
 * state through migration elements and Serialize through property bags, each read side walking the
 * keys its write side produced. UpdateUserProfile drives a sync: GetInitializedProvider builds a
 * provider from the map, the provider returns attribute/value pairs, GetAttributesToPropertyIDsMap
 * turns names into property IDs, and the results land in the user's name, description and
 * properties before UpdateUserSignature records the provider's signature.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.IXPDictionaryEntry;
import com.lansadex.openfoundation.util.IXPDictionaryEnumerator;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAuthSource;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTObjectProperties;
import com.lansadex.server.IPTObjectPropertyMap;
import com.lansadex.server.IPTProfileSource;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTUser;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.ProvidersFactory;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.users.providers.IProfileProvider;
import com.lansadex.server.marshalers.PTException;

/**
 * State is guarded by GetSynchronizeLock(); setters change a field and call SetDirty(true) inside
 * the same locked block, so a reader holding the lock never sees a new value without the dirty
 * flag.
 */
public class PTProfileSource extends PTBaseObject implements IPTProfileSource
{

    /**
     * A new instance has an empty configuration bag, partner and web service IDs of 0 and a unique
     * key of -1; the provider identifier, group list and property map stay null until a setter,
     * Import or a Serialize load fills them.
     */
    public PTProfileSource(IInternalManagedObjectServerContext sc, InternalSession internalSession)
    {
        super(sc, internalSession);
        m_BagConfig = null;
        m_BagConfig = PortalObjectsFactory.CreatePropertyBag();
        m_AuthPartner = 0;
        m_WebServiceID = 0;
        m_UniqueKey = -1;
    }

    public String GetProviderCLSID()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_ProviderCLSID;
            }
        }
        catch (Exception __exc)
        {
            // The failure is described with the method name and its arguments, logged as a warning
            // and rethrown as an XPException carrying the original as its cause; the other
            // accessors repeat this pattern.
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.GetProviderCLSID"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void SetProviderCLSID(String providerCLSID)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // The identifier is kept upper-cased, so GetProviderCLSID returns "ABC" after
                // SetProviderCLSID("abc"); Import and Serialize loads store the value as read,
                // without this conversion.
                m_ProviderCLSID = XPStringUtility.ToUpperCase(providerCLSID);
                SetDirty(true);
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.SetProviderCLSID", "providerCLSID", providerCLSID});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public IXPPropertyBag GetProviderInfo()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // Callers get an empty bag instead of null, and otherwise the result of Clone
                // rather than the stored bag, so GetInitializedProvider can hand the result to a
                // provider.
                if (m_BagConfig == null)
                {
                    return PortalObjectsFactory.CreatePropertyBag();
                } else
                {
                    return m_BagConfig.Clone();
                }
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.GetProviderInfo"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void SetProviderInfo(String providerInfoBagAsXML)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // The old configuration is replaced before parsing, so no earlier entries survive;
                // if LoadFromXML fails, the fresh bag stays in place and the failure is rethrown
                // without SetDirty being reached.
                m_BagConfig = PortalObjectsFactory.CreatePropertyBag();
                m_BagConfig.LoadFromXML(providerInfoBagAsXML);
                SetDirty(true);
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.SetProviderInfo", "providerInfoBagAsXML", providerInfoBagAsXML});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void SetProviderInfo(IXPPropertyBag bag)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // A null bag fails here and reaches the caller as the wrapped XPException.
                m_BagConfig = bag.Clone();
                SetDirty(true);
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.SetProviderInfo", "bag", bag});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public Object[] GetGroupList()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // The stored array itself is returned, not a copy; it is null until a SetGroupList
                // call, Import or a Serialize load has set it.
                return m_Groups;
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.GetGroupList"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Each int is boxed into an Integer, so {5, -3} is stored as [5, -3]; entries follow the sign
     * convention that Export and Import translate. A null array fails at groups.length and
     * surfaces as the wrapped exception.
     */
    public void SetGroupList(int groups[])
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                m_Groups = new Object[groups.length];
                for (int i = 0; i < groups.length; i++)
                {
                    m_Groups[i] = new Integer(groups[i]);
                }

                SetDirty(true);
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.SetGroupList", "groups", groups});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Unlike the int overload, null is accepted and stored as an empty list.
     */
    public void SetGroupList(Object groups[])
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                if (groups == null)
                {
                    m_Groups = new Object[0];
                } else
                {
                    m_Groups = new Object[groups.length];
                    // The entries go into a newly allocated array of the same length, filled by
                    // XPArray.Copy.
                    XPArray.Copy(groups, 0, m_Groups, 0, groups.length);
                }
                SetDirty(true);
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.SetGroupList", "groups", groups});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public int GetAuthSourcePartner()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_AuthPartner;
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.GetAuthSourcePartner"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void SetAuthSourcePartner(int authSourceID)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                m_AuthPartner = authSourceID;
                SetDirty(true);
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.SetAuthSourcePartner", "authSourceID", new Integer(authSourceID)});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Returns a copy of the map after dropping properties that are no longer mapped for the user
     * class; null is returned when no map has been set. A map with no rows fails at
     * m_PropertyMap[0] and surfaces as the wrapped exception.
     */
    public Object[][] GetPropertyMap()
    {
        try
        {
            Object vsaPropertyMap[][];
            synchronized (GetSynchronizeLock())
            {
                if (m_PropertyMap == null)
                {
                    return (Object[][])null;
                }
                // syncPropertyMap may replace m_PropertyMap with a smaller array, so the
                // dimensions are read only after it returns. Java monitors are reentrant, so its
                // own synchronized blocks run under the lock already held here, including the
                // global mapping query.
                syncPropertyMap();
                // Every row of the copy gets the length of row 0; for {{10, 11}, {"mail",
                // "phone"}} the result is a new 2x2 array holding the same entry objects.
                vsaPropertyMap = new Object[m_PropertyMap.length][m_PropertyMap[0].length];
                for (int i = 0; i < m_PropertyMap.length; i++)
                {
                    for (int j = 0; j < m_PropertyMap[0].length; j++)
                    {
                        vsaPropertyMap[i][j] = m_PropertyMap[i][j];
                    }

                }

            }
            return vsaPropertyMap;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.GetPropertyMap"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void SetPropertyMap(Object vsaPropertyMap[][])
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // A map is stored by reference only when it has exactly two rows and a non-empty
                // first row. Null or {{}, {}} becomes an empty 2x0 map. Callers must pass rows of
                // equal length, because later code reads [1][i] for every column i of row 0.
                if (vsaPropertyMap != null && vsaPropertyMap.length == 2 && vsaPropertyMap[0].length != 0)
                {
                    m_PropertyMap = vsaPropertyMap;
                } else
                {
                    if (vsaPropertyMap != null && vsaPropertyMap.length != 2)
                    {
                        // The exception is raised inside the try, so the caller receives it
                        // wrapped again by the catch below.
                        throw ThrowException("PTProfileSource.SetPropertyMap, expected a 2D array, with 2 columns.", -2147024809);
                    }
                    m_PropertyMap = new Object[2][0];
                }
                SetDirty(true);
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.SetPropertyMap", "vsaPropertyMap", vsaPropertyMap});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public int GetWebServiceID()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_WebServiceID;
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.GetWebServiceID"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void SetWebServiceID(int webServiceID)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                m_WebServiceID = webServiceID;
                SetDirty(true);
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.SetWebServiceID", "webServiceID", new Integer(webServiceID)});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void ClearHistory()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // The flag is saved by Serialize as CLEAR_HISTORY and stays set until
                // ResetClearHistory.
                m_bClearHistory = true;
                SetDirty(true);
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.ClearHistory"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Reads the flag without taking the lock, unlike ClearHistory and ResetClearHistory.
     */
    public boolean GetClearHistory()
    {
        return m_bClearHistory;
    }

    public void ResetClearHistory()
    {
        synchronized (GetSynchronizeLock())
        {
            m_bClearHistory = false;
            SetDirty(true);
        }
    }

    public int GetClassID()
    {
        return 7;
    }

    /**
     * ExportBasic writes the common object data first, then a PTPROFILESOURCE complex element with
     * an optional nested PROPERTYMAP element; each BeginComplexElement is matched by an
     * EndComplexElement in reverse order, and Import reads the same names in the same sequence.
     */
    public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
    {
        try
        {
            IPTMigrationElement spME;
            synchronized (GetSynchronizeLock())
            {
                spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
                boolean bStoring = true;
                ExportBasic(spME, pMigrationConfigBag);
                spME.BeginComplexElement("PTPROFILESOURCE", bStoring);
                MigrationHelpers.PXSTRING_SAVE(spME, "PROVIDER", m_ProviderCLSID);
                MigrationReference tempMR = new MigrationReference();
                tempMR.SetDependencyType(1);
                tempMR.SetClassID(3);
                // The partner and the web service are exported as references even when their ID is
                // 0; Import keeps only the object ID of each.
                tempMR.SetObjectID(m_AuthPartner);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "AUTHPARTNER", tempMR);
                tempMR = new MigrationReference();
                tempMR.SetDependencyType(1);
                tempMR.SetClassID(47);
                tempMR.SetObjectID(m_WebServiceID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "WEBSERVICEID", tempMR);
                // With a null or empty group list no USERGROUPIDS element is written.
                if (null != m_Groups && m_Groups.length > 0)
                {
                    XPArrayList arMigrationReferences = new XPArrayList();
                    for (int i = 0; i < m_Groups.length; i++)
                    {
                        MigrationReference mRef = new MigrationReference();
                        mRef.SetDependencyType(5);
                        // positive IDs are groups, non-positive ones are negated user IDs
                        int nObjectID = XPConvert.ToInteger(m_Groups[i]);
                        // For -4 this writes class 1 with object ID 4, and for 9 class 2 with
                        // object ID 9; a 0 entry becomes class 1 with object ID 0. Import tests
                        // for class 1 to restore the minus sign.
                        if (nObjectID > 0)
                        {
                            mRef.SetClassID(2);
                            mRef.SetObjectID(nObjectID);
                        } else
                        {
                            mRef.SetClassID(1);
                            mRef.SetObjectID(0 - nObjectID);
                        }
                        arMigrationReferences.Add(mRef);
                    }

                    MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "USERGROUPIDS", arMigrationReferences);
                }
                // The two rows are split into parallel lists joined by position: {{10, 11},
                // {"mail", "phone"}} yields PROPERTYIDS references 10 and 11 and ATTRIBUTENAMES
                // "mail" and "phone", in the same order.
                if (m_PropertyMap != null && m_PropertyMap.length > 0)
                {
                    spME.BeginComplexElement("PROPERTYMAP", bStoring);
                    Object saMap[][] = m_PropertyMap;
                    int nItems = saMap[0].length;
                    Object saAttributeNames[] = new Object[nItems];
                    XPArrayList arMigrationReference = new XPArrayList();
                    for (int i = 0; i < nItems; i++)
                    {
                        Object vPropID = saMap[0][i];
                        Object vAttribute = saMap[1][i];
                        MigrationReference mRef = new MigrationReference();
                        mRef.SetDependencyType(5);
                        mRef.SetClassID(36);
                        mRef.SetObjectID(XPConvert.ToInteger(vPropID));
                        arMigrationReference.Add(mRef);
                        saAttributeNames[i] = vAttribute;
                    }

                    MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PROPERTYIDS", arMigrationReference);
                    String asColumnNames[] = {
                        "NAME"
                    };
                    MigrationHelpers.PXARRAY1D_SAVE(spME, "ATTRIBUTENAMES", "ATTRIBUTE", asColumnNames, saAttributeNames);
                    spME.EndComplexElement("PROPERTYMAP");
                }
                // The configuration bag and unique key follow the map and are written before the
                // outer element is closed, matching the order in which Import reads them.
                MigrationHelpers.PXPROPERTYBAG_SAVE(spME, "PT_PROFILESOURCE_CONFIG", m_BagConfig);
                MigrationHelpers.PXINT_SAVE(spME, "UNIQUEKEY", m_UniqueKey);
                spME.EndComplexElement("PTPROFILESOURCE");
            }
            return spME;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.Export", "pMigrationConfigBag", pMigrationConfigBag});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                ImportBasic(spME, pMigrationConfigBag);
                boolean bStoring = false;
                spME.BeginComplexElement("PTPROFILESOURCE", bStoring);
                // A missing PROVIDER value falls back to "Default Provider"; the loaded value is
                // not upper-cased as SetProviderCLSID would do.
                m_ProviderCLSID = MigrationHelpers.PXSTRING_LOAD(spME, "PROVIDER", "Default Provider");
                MigrationReference mrAuthPartner = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "AUTHPARTNER");
                m_AuthPartner = mrAuthPartner.GetObjectID();
                MigrationReference mrWebserviceID = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "WEBSERVICEID");
                m_WebServiceID = mrWebserviceID.GetObjectID();
                MigrationReference arGroups[] = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "USERGROUPIDS");
                // The group list is rebuilt from the reference array; reading it from an array
                // produced by PXOBJECTREFERENCEARRAY_LOAD means the list is replaced rather than
                // merged.
                m_Groups = new Object[arGroups.length];
                for (int i = 0; i < arGroups.length; i++)
                {
                    // Reverses the sign convention of Export: class 1 with object ID 4 becomes -4,
                    // and any other class keeps its object ID as a positive entry.
                    if (1 == arGroups[i].GetClassID())
                    {
                        int nUserID = 0 - arGroups[i].GetObjectID();
                        m_Groups[i] = new Integer(nUserID);
                    } else
                    {
                        int nGroupID = arGroups[i].GetObjectID();
                        m_Groups[i] = new Integer(nGroupID);
                    }
                }

                // When no PROPERTYMAP element exists, the current m_PropertyMap is left as it was.
                if (spME.ChildElementExists("PROPERTYMAP"))
                {
                    spME.BeginComplexElement("PROPERTYMAP", bStoring);
                    String asColumnNames[] = new String[1];
                    asColumnNames[0] = "NAME";
                    MigrationReference arProps[] = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "PROPERTYIDS");
                    Object saAttributeNames[] = MigrationHelpers.PXARRAY1D_LOAD(spME, "ATTRIBUTENAMES", "ATTRIBUTE", asColumnNames);
                    // The number of columns comes from the attribute names; arProps must hold at
                    // least that many references, otherwise indexing fails and the wrapped
                    // exception reaches the caller.
                    int nRows = saAttributeNames.length;
                    Object saMap[][] = new Object[2][nRows];
                    for (int i = 0; i < nRows; i++)
                    {
                        int nPropID = arProps[i].GetObjectID();
                        Object vPropID = new Integer(nPropID);
                        Object vAttribute = saAttributeNames[i];
                        saMap[0][i] = vPropID;
                        saMap[1][i] = vAttribute;
                    }

                    m_PropertyMap = saMap;
                    spME.EndComplexElement("PROPERTYMAP");
                }
                // The current bag and key are passed as the fallback values for these loads.
                m_BagConfig = MigrationHelpers.PXPROPERTYBAG_LOAD(spME, "PT_PROFILESOURCE_CONFIG", m_BagConfig);
                m_UniqueKey = MigrationHelpers.PXINT_LOAD(spME, "UNIQUEKEY", m_UniqueKey);
                spME.EndComplexElement("PTPROFILESOURCE");
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.Import", "spME", spME, "pMigrationConfigBag", pMigrationConfigBag});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Static check used outside any instance: the query is run with the web service ID, and any
     * returned row means some profile source references it, which is logged as a warning and
     * reported as true.
     */
    public static boolean ProfileSourceUsesWebService(int nWebServiceID, InternalSession spIS, IOKDBTransaction vTransContext)
    {
        IOKDBCursor spCursor = spIS.CreateCursor(UsersPkgSQL.GetQuery("WEB_SERVICE_IS_USED_PROFILE_SOURCE"));
        spCursor.SetInt(0, nWebServiceID);
        IOKDBResultSet results = spCursor.Open(1);
        boolean bEmpty = results.IsEmpty();
        if (!bEmpty)
        {
            logger.Warn((new StringBuilder()).append("CPTProfileSource::ProfileSourceUsesWebService- web service ").append(nWebServiceID).append(" can't be deleted. It is used by existing profile sources.").toString());
            return true;
        } else
        {
            return false;
        }
    }

    public void Serialize(IXPPropertyBag spBag, boolean bStoring)
    {
        try
        {
            // The base class handles its fields first, in both directions, so the stored bag keeps
            // base entries and these entries side by side.
            super.Serialize(spBag, bStoring);
            if (bStoring)
            {
                PXSTRING_SAVE(spBag, "PROVIDER", m_ProviderCLSID);
                PXINT_SAVE(spBag, "AUTHPARTNER", m_AuthPartner);
                PXINT_SAVE(spBag, "WEBSERVICEID", m_WebServiceID);
                PXINT_SAVE(spBag, "UNIQUEKEY", m_UniqueKey);
                // The flag is stored as 1 or 0, and the load side treats only 1 as true, so a bag
                // without the key yields false.
                PXINT_SAVE(spBag, "CLEAR_HISTORY", m_bClearHistory ? 1 : 0);
                PXARRAY1D_SAVE(spBag, "PT_PROFILESOURCE_GROUPS", m_Groups);
                PXARRAY2D_SAVE(spBag, "PT_PROFILESOURCE_PROPERTYMAP", m_PropertyMap);
                PXPROPERTYBAG_SAVE(spBag, "PT_PROFILESOURCE_CONFIG", m_BagConfig);
            } else
            {
                // A missing PROVIDER key loads as "", whereas Import falls back to "Default
                // Provider".
                m_ProviderCLSID = PXSTRING_LOAD(spBag, "PROVIDER", "");
                // The current field values are passed as fallbacks, so missing keys leave those
                // fields unchanged.
                m_AuthPartner = PXINT_LOAD(spBag, "AUTHPARTNER", m_AuthPartner);
                m_WebServiceID = PXINT_LOAD(spBag, "WEBSERVICEID", m_WebServiceID);
                m_UniqueKey = PXINT_LOAD(spBag, "UNIQUEKEY", m_UniqueKey);
                int nClearHistory = PXINT_LOAD(spBag, "CLEAR_HISTORY", 0);
                m_bClearHistory = nClearHistory == 1;
                m_Groups = PXARRAY1D_LOAD(spBag, "PT_PROFILESOURCE_GROUPS", m_Groups);
                m_PropertyMap = PXARRAY2D_LOAD(spBag, "PT_PROFILESOURCE_PROPERTYMAP", m_PropertyMap);
                m_BagConfig = PXPROPERTYBAG_LOAD(spBag, "PT_PROFILESOURCE_CONFIG", m_BagConfig);
            }
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTProfileSource.Serialize", "spBag", spBag, "bStoring", new Boolean(bStoring)});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Drops map columns whose property ID is no longer returned by the global user class mappings.
     * The current map is snapshotted under the lock, compared with the query result, and rewritten
     * only when entries must go. Example: map {10: "mail", 11: "phone"} with query rows for 10 and
     * 20 becomes {10: "mail"}, and 11 is logged as removed.
     */
    private void syncPropertyMap()
    {
        XPHashtable htCurrentPropMap = null;
        synchronized (GetSynchronizeLock())
        {
            // A null, row-less or column-less map has nothing to check, so the method returns
            // before querying.
            if (m_PropertyMap == null || m_PropertyMap.length == 0 || m_PropertyMap[0].length == 0)
            {
                return;
            }

            // Keyed by property ID, so a map listing the same ID twice collapses to one entry; the
            // size comparison then differs and the map is rewritten without the duplicate.
            htCurrentPropMap = new XPHashtable(m_PropertyMap[0].length);
            for (int i = 0; i < m_PropertyMap[0].length; i++)
            {
                htCurrentPropMap.PutElement(m_PropertyMap[0][i], m_PropertyMap[1][i]);
            }

        }
        // Column 1 of each returned row is read as a property ID that is still valid for the user
        // class.
        IPTObjectPropertyMap ptPropMap = (IPTObjectPropertyMap)GetInternalSession().GetSession().OpenGlobalObject(4, false);
        IPTQueryResult ptQR = ptPropMap.QueryClassPropertyMappings(1, 1);
        int nGlobalUserObjectProps = ptQR.RowCount();
        int nCurrentProps = htCurrentPropMap.GetSize();
        XPHashtable htNewPropMap = new XPHashtable(nCurrentProps);
        for (int i = 0; i < nGlobalUserObjectProps; i++)
        {
            int nPropID = ptQR.ItemAsInt(i, 1);
            Integer iPropID = new Integer(nPropID);
            if (htCurrentPropMap.ContainsKey(iPropID))
            {
                logger.Debug("PTProfileSource.syncPropMap() - Property with id {0} is a valid user object property.", iPropID);
                htNewPropMap.PutElement(iPropID, htCurrentPropMap.GetElement(iPropID));
            }
        }

        // Equal sizes mean every current ID was found, so the existing array, including its column
        // order, is kept.
        if (htCurrentPropMap.GetSize() == htNewPropMap.GetSize())
        {
            logger.Debug("PTProfileSource.syncPropMap() - no properties were changed.");
            return;
        }
        logger.Debug("PTProfileSource.syncPropMap() - profile source properties map has invalid propeties, resizing.");
        synchronized (GetSynchronizeLock())
        {
            logger.Debug("PTProfileSource.syncPropMap() - new prop map will have {0} properties.", htNewPropMap.GetSize());
            int nCurrentPropNum = 0;
            // Columns of the new array follow the enumeration order of htNewPropMap, not the
            // original column order.
            Object objArrNewPropertyMap[][] = new Object[2][htNewPropMap.GetSize()];
            IXPDictionaryEnumerator xpEnum = htNewPropMap.GetEnumerator();

            // whatever stays in htCurrentPropMap afterwards is being dropped
            IXPDictionaryEntry xpEntry;
            // The update clause runs after each body and removes the key just copied, using the
            // xpEntry set in the body.
            for (; xpEnum.MoveNext(); htCurrentPropMap.RemoveElement(xpEntry.GetKey()))
            {
                xpEntry = xpEnum.GetCurrentDictionaryEntry();
                objArrNewPropertyMap[0][nCurrentPropNum] = xpEntry.GetKey();
                objArrNewPropertyMap[1][nCurrentPropNum] = xpEntry.GetValue();
                nCurrentPropNum++;
            }

            if (logger.IsDebugEnabled())
            {
                // Capacity is estimated at 15 characters per removed entry plus 255 for the fixed
                // text, for example 285 for two removed entries.
                XPStringBuilder xpRemovedProps = new XPStringBuilder(htCurrentPropMap.GetSize() * 15 + 255);
                xpRemovedProps.Append("PTProfileSource.syncPropMap() - Removing props ");
                IXPDictionaryEnumerator xpEnum1 = htCurrentPropMap.GetEnumerator();
                for (; xpEnum1.MoveNext(); xpRemovedProps.Append("), "))
                {
                    IXPDictionaryEntry xpOldEntry = xpEnum1.GetCurrentDictionaryEntry();
                    xpRemovedProps.Append("(");
                    xpRemovedProps.Append(xpOldEntry.GetKey());
                    xpRemovedProps.Append(" ,");
                    xpRemovedProps.Append(xpOldEntry.GetValue());
                }

                xpRemovedProps.Append(" from profile source property map.");
                logger.Debug(xpRemovedProps.ToString());
            }
            m_PropertyMap = objArrNewPropertyMap;
        }
    }

    /**
     * Read without taking the lock; -1 until a value is set or loaded.
     */
    public int GetPortalUniqueKey()
    {
        return m_UniqueKey;
    }

    /**
     * Stored as given and saved by both Export (UNIQUEKEY) and Serialize.
     */
    public void SetPortalUniqueKey(int nUniqueKeyID)
    {
        synchronized (GetSynchronizeLock())
        {
            m_UniqueKey = nUniqueKeyID;
            SetDirty(true);
        }
    }

    /**
     * Syncs one user from the provider: attaches the provider to the user, maps returned
     * attributes to property IDs, writes name and description to the user object, stores remaining
     * values as user properties, and records the provider's signature. The current session user
     * object is used when its ID matches, otherwise the user is opened by ID.
     */
    public void UpdateUserProfile(int nUserID)
    {
        IPTUser pUser = null;
        if (((IPTServerContext)GetSession().GetUser()).GetObjectID() == nUserID)
        {
            pUser = (IPTUser)GetSession().GetUser();
        } else
        {
            pUser = (IPTUser)GetSession().GetUsers().Open(nUserID, false);
        }
        String bstrLoginName = pUser.GetLoginName();
        String bstrUniqueName = pUser.GetUniqueAuthName();
        // The stored signature is "" when none exists; its length later tells UpdateUserSignature
        // whether a row must be updated or inserted.
        String bstrLastSignature = QueryUserSignature(nUserID);
        boolean bCheckSignature = false;
        XPHashtable mapAttributesToPropIDs = GetAttributesToPropertyIDsMap();
        ((IPTServerContext)this).GetObjectID();
        IProfileProvider pProvider = GetInitializedProvider();
        String strMsg = Global.ReplaceTokens("The Profile Source is updating profile for user '{0}', id {1}.", bstrLoginName, nUserID);
        logger.Info(strMsg);
        String strProviderMsg = "";
        try
        {
            try
            {
                // A PTException from the provider is turned into a specific log text below; any
                // other exception goes straight to the outer catch.
                strProviderMsg = pProvider.AttachToUser(nUserID, bstrLoginName, bstrUniqueName, bstrLastSignature);
            }
            catch (PTException pte)
            {
                int nErrorCode = pte.GetErrorCode();
                strProviderMsg = pte.GetMessage();
                String strLogMsg;
                switch (nErrorCode)
                {
                case -2147467259:
                    strLogMsg = Global.ReplaceTokens("The Profile Source Provider encountered an error when processing the user '{0}'.\n The error description was: {1}", bstrLoginName, strProviderMsg);
                    break;

                case -2147203836:
                    strLogMsg = Global.ReplaceTokens("The user '{0}' was unavailable from the Profile Source.\n The error description was: {1}", bstrLoginName, strProviderMsg);
                    break;

                case -2147203837:
                    strLogMsg = Global.ReplaceTokens("The user '{0}' was not found on the Profile Source.\n The error description was: {1}", bstrLoginName, strProviderMsg);
                    break;

                default:
                    strLogMsg = Global.ReplaceTokens("The Profile Source Provider returned error code {0} for the user '{1}'.\n The error description was: {2}", nErrorCode, bstrLoginName, strProviderMsg);
                    break;
                }
                // This exception is itself caught by the outer catch, which logs an error and
                // calls ThrowException again with the generic message.
                throw ThrowException(pte, strLogMsg, nErrorCode);
            }
            logger.Debug("Profile Source Provider message: {0}", strProviderMsg);
            String bstrSignature = pProvider.GetUserSignature();
            // A null signature is treated as empty so the length checks here and in
            // UpdateUserSignature can run.
            if (bstrSignature == null)
            {
                bstrSignature = "";
            }
            if (bstrSignature.length() > 0 && bstrSignature.equals(bstrLastSignature) && bCheckSignature)
            {
                strMsg = Global.ReplaceTokens("Profile Source is skipping user '{0}' because their signature is unchanged.", bstrLoginName);
                logger.Info(strMsg);
                return;
            }
            boolean bIsValid = false;
            int nRows = 0;
            Object saValues[][] = pProvider.GetUserProperties();
            // Null is treated as a 2x0 array; zero rows or two rows are accepted, and two rows
            // give one column per attribute. A three-row array, for instance, is rejected with the
            // error below.
            if (saValues == null)
            {
                saValues = new Object[2][0];
            }
            if (saValues.length == 0)
            {
                bIsValid = true;
            } else
            if (saValues.length == 2)
            {
                bIsValid = true;
                nRows = saValues[0].length;
            }
            if (!bIsValid)
            {
                logger.Warn("The Provider returned an invalid set of properties for the user '{0}'; must be a 2-column array.", bstrLoginName);
                throw ThrowException("The Provider returned an invalid set of properties for the user; must be a 2-column array.", -2147205116);
            }
            String sName = null;
            String sDescription = null;
            // replace attribute names by property IDs; rows without a mapped property are removed
            for (int i = 0; i < nRows; i++)
            {
                String bstrAttribute = XPConvert.ToString(saValues[0][i]);
                boolean bDeleteRow = true;
                XPArrayList parrProps = (XPArrayList)mapAttributesToPropIDs.GetElement(bstrAttribute);
                if (parrProps != null)
                {
                    logger.Debug("PTProfileSource::ProcessUser, found {0} properties for attribute.", parrProps.GetSize(), bstrAttribute);
                    for (int j = 0; j < parrProps.GetSize(); j++)
                    {
                        int nPropID = XPConvert.ToInteger(parrProps.GetElement(j));
                        logger.Debug("PTProfileSourcet::ProcessUser, found prop id {0} for attribute {1}.", nPropID, bstrAttribute);
                        // Property IDs 1 and 2 are taken as the user's name and description
                        // instead of stored properties. The first other ID replaces the attribute
                        // name in row 0 of column i; each further ID appends a new column with the
                        // same value. Example: "mail" mapped to {10, 12} with value "x" turns
                        // column i into (10, "x") and appends (12, "x"). Appended columns lie past
                        // nRows and are not visited again.
                        switch (nPropID)
                        {
                        case 1:
                            sName = XPConvert.ToString(saValues[1][i]);
                            break;

                        case 2:
                            sDescription = XPConvert.ToString(saValues[1][i]);
                            break;

                        default:
                            if (bDeleteRow)
                            {
                                saValues[0][i] = new Integer(nPropID);
                                bDeleteRow = false;
                            } else
                            {
                                // Only rows 0 and 1 are copied, which covers the whole array
                                // because accepted data has exactly two rows whenever columns
                                // exist.
                                Object tmp_saValues[][] = new Object[saValues.length][saValues[0].length + 1];
                                for (int k = 0; k < saValues[0].length; k++)
                                {
                                    tmp_saValues[0][k] = saValues[0][k];
                                    tmp_saValues[1][k] = saValues[1][k];
                                }

                                saValues = tmp_saValues;
                                int nRow = saValues[0].length - 1;
                                saValues[0][nRow] = new Integer(nPropID);
                                // Row 1 of column i still holds the provider's value, since only
                                // row 0 was overwritten with the first property ID.
                                saValues[1][nRow] = saValues[1][i];
                            }
                            break;
                        }
                    }

                } else
                {
                    logger.Info("PTProfileSourceAgent::ProcessUser, provider returned an unknown attribute '{0}'; ignoring this attribute.", bstrAttribute);
                }
                if (!bDeleteRow)
                {
                    continue;
                }
                // Removes column i by copying the columns before and after it into an array one
                // shorter. Decrementing i and nRows makes the loop revisit index i, which now
                // holds the next column: deleting B from [A, B, C] at i = 1 leaves [A, C] and the
                // next pass reads C at 1.
                Object tmp_saValues[][] = new Object[saValues.length][saValues[0].length - 1];
                int j;
                for (j = 0; j < i; j++)
                {
                    tmp_saValues[0][j] = saValues[0][j];
                    tmp_saValues[1][j] = saValues[1][j];
                }

                for (j = i + 1; j < saValues[0].length; j++)
                {
                    tmp_saValues[0][j - 1] = saValues[0][j];
                    tmp_saValues[1][j - 1] = saValues[1][j];
                }
                i--;
                nRows--;
                saValues = tmp_saValues;
            }

            IPTServerContext spUserSC = (IPTServerContext)pUser;
            boolean bShouldSaveUser = false;
            // An empty or missing name leaves the user's name untouched.
            if (sName != null && !sName.equals(""))
            {
                spUserSC.LockObject();
                bShouldSaveUser = true;
                logger.Debug("PTProfileSource::ProcessUser, setting name of user {0} to '{1}'.", nUserID, sName);
                pUser.SetName(sName);
            }
            if (sDescription != null && !sDescription.equals(""))
            {
                if (spUserSC.GetLockState() != 1)
                {
                    spUserSC.LockObject();
                    bShouldSaveUser = true;
                }
                logger.Debug("PTProfileSource::ProcessUser, setting description of user {0} to '{1}'.", nUserID, sDescription);
                // Longer descriptions keep only their first 255 characters; a 300-character text
                // keeps characters 0 to 254.
                if (sDescription.length() > 255)
                {
                    sDescription = XPStringUtility.Substring(sDescription, 0, 255);
                }
                pUser.SetDescription(sDescription);
            }
            // Store and unlock run only when this method took a lock above.
            if (bShouldSaveUser)
            {
                spUserSC.Store();
                spUserSC.UnlockObject();
            }
            // Property data is written only when mapped columns remain. If none remain and neither
            // name nor description changed, the method returns before the signature is recorded,
            // so the next run imports the user again.
            if (nRows > 0 && saValues[0].length > 0)
            {
                PTProfileManager pProfileManager = new PTProfileManager(GetInternalSession());
                IPTObjectProperties spProperties = pProfileManager.GetUserProperties(nUserID, true);
                spProperties.SetPropertyData(saValues);
            } else
            if (!bShouldSaveUser)
            {
                strMsg = Global.ReplaceTokens("Profile Source is skipping user '{0}' because the Profile Source Provider returned no valid attributes.", bstrLoginName);
                logger.Debug(strMsg);
                return;
            }
            // Whether a signature row exists is inferred from the stored signature being
            // non-empty; UpdateUserSignature then chooses between update, delete and insert.
            UpdateUserSignature(nUserID, bstrSignature, bstrLastSignature.length() > 0, null);
            strMsg = Global.ReplaceTokens("The Profile Source updated properties for the user '{0}', id {1}.", bstrLoginName, nUserID);
            logger.Info(strMsg);
        }
        catch (Exception e)
        {
            // Everything raised inside the try ends here, including the rethrown provider error
            // and the invalid-properties error, and is logged as an error and rethrown with a
            // generic message; the early returns bypass it.
            strMsg = Global.ReplaceTokens("The Profile Source Provider encountered an error when processing the user '{0}'.", bstrLoginName);
            logger.Error(e, strMsg);
            throw ThrowException(e, strMsg, -2147418113);
        }
    }

    /**
     * Writes the provider's signature for this profile source and user. A signature over 255
     * characters is treated as empty after a warning, which is also added to pMsgList when one is
     * given. Outcomes: empty with no existing row does nothing; existing row and non-empty
     * updates; existing row and empty deletes; no row and non-empty inserts. A 300-character
     * signature with an existing row deletes that row, so the next sync sees "" and imports again.
     */
    public void UpdateUserSignature(int nUserID, String bstrSignature, boolean bSignatureExists, XPArrayList pMsgList)
    {
        int nProfileSourceID = ((IPTServerContext)this).GetObjectID();
        int nLength = bstrSignature.length();
        if (nLength > 255)
        {
            String strMsg = Global.ReplaceTokens("Warning: the Profile Source Provider returned a signature for user id {0} that is too long to be stored. Properties for this user will be reimported each time", nUserID);
            logger.Warn(strMsg);
            if (pMsgList != null)
            {
                pMsgList.Add(strMsg);
            }
            nLength = 0;
        }
        if (nLength == 0 && !bSignatureExists)
        {
            return;
        }
        IOKDBCommand spCommand;
        if (bSignatureExists)
        {
            if (nLength > 0)
            {
                String strQuery = UsersPkgSQL.GetQuery("UPDATE_USER_SIGNATURE");
                spCommand = GetInternalSession().CreateCommand(strQuery);
                // The update binds the signature first, then the profile source and user IDs; the
                // insert below binds the IDs first and the signature last.
                spCommand.SetString(0, bstrSignature);
                spCommand.SetInt(1, nProfileSourceID);
                spCommand.SetInt(2, nUserID);
            } else
            {
                String strQuery = UsersPkgSQL.GetQuery("DELETE_USER_SIGNATURE");
                spCommand = GetInternalSession().CreateCommand(strQuery);
                spCommand.SetInt(0, nProfileSourceID);
                spCommand.SetInt(1, nUserID);
            }
        } else
        {
            String strQuery = UsersPkgSQL.GetQuery("INSERT_USER_SIGNATURE");
            spCommand = GetInternalSession().CreateCommand(strQuery);
            spCommand.SetInt(0, nProfileSourceID);
            spCommand.SetInt(1, nUserID);
            spCommand.SetString(2, bstrSignature);
        }
        spCommand.Execute();
    }

    /**
     * Creates the provider named by the stored identifier, loads the partner auth source's
     * configuration when a partner is set, collects the distinct attribute names from row 1 of the
     * property map, and initializes the provider with them, the configuration bag and the web
     * service ID.
     */
    public IProfileProvider GetInitializedProvider()
    {
        String clsidProviderID = GetProviderCLSID();
        IProfileProvider spProvider = ProvidersFactory.CreateProfileProvider(clsidProviderID);
        if (null == spProvider)
        {
            // Called when the factory returns no provider for the stored identifier.
            PTBase.ThrowExceptionStatic("The Profile Source was not able to instantiate the Provider.", -2147467259);
        }
        IXPPropertyBag pbagAuthConfig = null;
        // A partner ID of 0 means no auth source configuration is passed, and the provider gets
        // null for it.
        if (GetAuthSourcePartner() != 0)
        {
            IPTObjectManager spManager = GetSession().GetAuthSources();
            IPTAuthSource spAuthSource = (IPTAuthSource)spManager.Open(GetAuthSourcePartner(), XPConvert.ToBoolean(0));
            pbagAuthConfig = spAuthSource.GetProviderInfo();
        }
        XPHashtable mapAttributes = new XPHashtable();
        // GetPropertyMap runs syncPropertyMap first, so attributes of properties no longer valid
        // for the user class are not requested.
        Object saMap[][] = GetPropertyMap();
        int i = 0;
        try
        {
            // A null or row-less map becomes an empty 2x0 map, so the provider receives no
            // attribute names.
            if (saMap == null || saMap.length == 0)
            {
                saMap = (Object[][])new Object[2][0];
            }
            for (; i < saMap[0].length; i++)
            {
                // Attribute names must be Strings. Any failure while reading the map is logged,
                // and the method throws with that failure as the cause.
                String vAttribute = (String)saMap[1][i];
                Object element = mapAttributes.GetElement(vAttribute);
                if (element == null)
                {
                    // Keyed by attribute name, so duplicates are requested once: {{10, 12},
                    // {"mail", "mail"}} yields ["mail"].
                    mapAttributes.PutElement(vAttribute, vAttribute);
                }
            }

        }
        catch (Exception e)
        {
            String strMapMsg = "The Profile Source was unable to access the property map. Please ensure that at least one property is selected for import.";
            logger.Error(e, strMapMsg);
            throw XPException.GetInstance(strMapMsg, e);
        }
        // Names are placed in the enumeration order of the table, not the map's column order.
        String saAttributes[] = new String[mapAttributes.GetSize()];
        int nPos = 0;
        IXPEnumerator mapAttrEnum = mapAttributes.GetElements();
        while (mapAttrEnum.MoveNext())
        {
            saAttributes[nPos++] = (String)mapAttrEnum.GetCurrent();
        }
        spProvider.Initialize(GetSession(), saAttributes, GetProviderInfo(), pbagAuthConfig, GetWebServiceID());
        return spProvider;
    }

    /**
     * Builds the reverse lookup UpdateUserProfile needs: each attribute name maps to the list of
     * property IDs that use it, in map column order. Example: {{10, 12, 11}, {"mail", "mail",
     * "phone"}} gives "mail" to [10, 12] and "phone" to [11]. A null or row-less map gives an
     * empty table.
     */
    public XPHashtable GetAttributesToPropertyIDsMap()
    {
        XPHashtable mapAttributesToPropertyIDs = new XPHashtable();
        Object saMap[][] = GetPropertyMap();
        if (saMap == null || saMap.length == 0)
        {
            saMap = (Object[][])new Object[2][0];
        }
        for (int i = 0; i < saMap[0].length; i++)
        {
            Object vPropID = saMap[0][i];
            Object vAttribute = saMap[1][i];
            int nPropID = XPConvert.ToInteger(vPropID);
            XPArrayList parrProps = (XPArrayList)mapAttributesToPropertyIDs.GetElement(vAttribute);
            if (parrProps != null)
            {
                parrProps.Add(new Integer(nPropID));
            } else
            {
                parrProps = new XPArrayList();
                parrProps.Add(new Integer(nPropID));
                mapAttributesToPropertyIDs.PutElement(vAttribute, parrProps);
            }
        }

        return mapAttributesToPropertyIDs;
    }

    /**
     * Reads the stored signature for this profile source and the given user; anything other than
     * exactly one row yields "", which UpdateUserProfile treats as no stored signature.
     */
    public String QueryUserSignature(int nUserID)
    {
        String bstrSignature = null;
        IOKDBCursor dbCursor = GetInternalSession().CreateCursor(UsersPkgSQL.GetQuery("QUERY_USER_SIGNATURE"));
        dbCursor.SetInt(0, ((IPTServerContext)this).GetObjectID());
        dbCursor.SetInt(1, nUserID);
        IOKDBResultSet dbRs = dbCursor.Open(1);
        if (dbRs.GetNumRows() == 1)
        {
            bstrSignature = dbRs.GetRow(0).GetString("signature");
        } else
        {
            bstrSignature = "";
        }
        return bstrSignature;
    }

    /**
     * Stored upper-cased by SetProviderCLSID and passed to ProvidersFactory to create the
     * provider.
     */
    private String m_ProviderCLSID;
    /**
     * ID of the partner auth source; 0 means none, and GetInitializedProvider then skips the auth
     * configuration.
     */
    private int m_AuthPartner;
    private int m_WebServiceID;
    /**
     * Integer entries following the sign convention noted in Export; null until set or loaded.
     */
    private Object m_Groups[];
    /**
     * Row 0 holds property IDs and row 1 attribute names, paired by column; several columns may
     * share one attribute name.
     */
    private Object m_PropertyMap[][];
    /**
     * Provider configuration, returned to callers only through Clone or as a new empty bag.
     */
    private IXPPropertyBag m_BagConfig;
    /**
     * -1 from the constructor until SetPortalUniqueKey, Import or a Serialize load sets it.
     */
    private int m_UniqueKey;
    /**
     * Set by ClearHistory, cleared by ResetClearHistory, persisted by Serialize as 1 or 0.
     */
    private boolean m_bClearHistory;
    /**
     * One logger shared by all instances and by the static ProfileSourceUsesWebService.
     */
    static final OpenLogger logger;

    static
    {
        logger = OpenLogService.GetLogger(PortalLogComponents.User, com.lansadex.server.impl.users.PTProfileSource.class);
    }
}
