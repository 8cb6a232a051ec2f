/*
 * Gives read access to one subportal's settings for one session by reading them from the shared
 * subportal info cache on every call. Init stores the subportal ID and session and loads the cache
 * entry. Each getter then takes the object's lock, fetches the entry again through
 * GetSecuredSubPortalInfoCacheObj and returns one of its fields. Any exception in a getter,
 * including a missing entry reported as an access failure, is logged as a warning and rethrown as
 * an XPException named after that getter. GetStyleSheet alone falls back, outside the lock, to the
 * header gadget's admin settings when the subportal has no style sheet of its own.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminSettings;
import com.lansadex.server.IPTSubPortalInfo;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.GlobalSysInfo;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.portlet.GadgetCache;
import com.lansadex.server.impl.portlet.GadgetCacheEntry;

public class PTSubPortalInfo extends PTBase implements IPTSubPortalInfo
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTSubPortalInfo.class);
    /**
     * Zero until Init runs; every cache lookup is keyed on this ID.
     */
    private int m_nSubPortalID = 0;
    /**
     * Session used for each cache lookup and for localizing the name; null until Init runs.
     */
    private InternalSession m_ptInternalSession = null;

    public PTSubPortalInfo()
    {
    }

    /**
     * Must be called before any getter, since the getters read the ID and session set here.
     */
    public void Init(int nSubPortalID, InternalSession ptInternalSession)
    {
        m_nSubPortalID = nSubPortalID;
        m_ptInternalSession = ptInternalSession;

        // Loads the cache entry now so the first getter finds it. The returned entry is not kept:
        // each getter looks it up again, so an entry evicted when the subportal is stored gets
        // reloaded.
        SubPortalInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nSubPortalID, m_ptInternalSession);
    }

    public int GetObjectID()
    {
        try
        {
            // The ID needs no cache lookup, but the read still takes the same lock as every other
            // getter.
            synchronized(GetSynchronizeLock())
            {
                return m_nSubPortalID;
            }
        }
        catch (java.lang.Exception exc)
        {
            // Every failure ends up here, including the access error raised by
            // GetSecuredSubPortalInfoCacheObj in the other getters. The message names the
            // function, is logged as a warning and is rethrown with the original exception as its
            // cause.
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetObjectID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetName()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                // The name is resolved through the session, while the other getters return plain
                // cached values.
                return GetSecuredSubPortalInfoCacheObj().GetName(m_ptInternalSession);
            }
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetName"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetHeaderID()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                return GetSecuredSubPortalInfoCacheObj().GetHeaderID();
            }
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetHeaderID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetFooterID()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                return GetSecuredSubPortalInfoCacheObj().GetFooterID();
            }
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetFooterID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetAccessType()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                return GetSecuredSubPortalInfoCacheObj().GetAccessType();
            }
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetAccessType"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetDefaultFirstPageType()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                return GetSecuredSubPortalInfoCacheObj().GetDefaultFirstPageType();
            }
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetDefaultFirstPageType"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetDefaultFirstPageID()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                // The public name speaks of a default first page, but the cache entry field read
                // here is the plain first page ID.
                return GetSecuredSubPortalInfoCacheObj().GetFirstPageID();
            }
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetDefaultFirstPageID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetNavigationScheme()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                return GetSecuredSubPortalInfoCacheObj().GetNavigationScheme();
            }
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetNavigationScheme"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetMandatoryLinksID()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                return GetSecuredSubPortalInfoCacheObj().GetMandatoryLinksID();
            }
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetMandatoryLinksID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetRelatedResourcesAccessType()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                // The cache entry holds this value as the RR access type.
                return GetSecuredSubPortalInfoCacheObj().GetRRAccessType();
            }
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetRelatedResourcesAccessType"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Returns the subportal's own style sheet if it has one. Otherwise it returns the header
     * gadget's style setting, and if that fails too, an empty string, never null.
     */
    public String GetStyleSheet()
    {
        try
        {
            String styleSheet = null;
            synchronized(GetSynchronizeLock())
            {
                styleSheet = GetSecuredSubPortalInfoCacheObj().GetStyleSheet();
                // Null and empty both count as no style sheet, so the method goes on to the header
                // fallback.
                if(styleSheet != null && !styleSheet.equals("")) //if there is a style sheet
                    return styleSheet;
            }
            // The empty string stays the result whenever the header route yields nothing.
            styleSheet = "";
            // GetHeaderID takes the lock again on its own, because the first lock block has
            // already ended here.
            int nHeaderID = GetHeaderID();
            // A header ID of zero or less means there is no header gadget to ask, so the result
            // stays empty.
            if(nHeaderID > 0)
            {
                try
                {
                    // The header gadget comes from the gadget cache, with the end-user object
                    // cache timeout in seconds passed as the freshness limit.
                    GadgetCacheEntry entry = (GadgetCacheEntry)GadgetCache.CACHE_INSTANCE.FindOrCreateEntryNewerThan(nHeaderID, 
                        m_ptInternalSession, GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds);
                    IPTAdminSettings ptGadget = (IPTAdminSettings)entry.GetGadget();
                    // The setting is read at row 1, column 0 of the lookup result. A missing
                    // gadget, an absent setting or a short array raises an exception, and the
                    // catch below turns it into an empty result.
                    Object arPrefs[][] = ptGadget.LookupAdminGadgetSettings("Portal%u002dStyle");
                    styleSheet = (String)arPrefs[1][0];
                }
                catch(Exception e)
                {  
                    // if anything goes wrong use empty string
                }
            }
            return styleSheet;
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetStyleSheet"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Shared by every getter except GetObjectID. A null result from the cache is treated as lack
     * of access to the subportal and is passed to ThrowException with an access error message.
     */
    private SubPortalInfoCacheEntry GetSecuredSubPortalInfoCacheObj()
    {
        SubPortalInfoCacheEntry subportalInfoCacheObj = (SubPortalInfoCacheEntry)SubPortalInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nSubPortalID, m_ptInternalSession);
        if(null == subportalInfoCacheObj)
        {
            ThrowException("Error in retrieving Lansadex object cache: user doesn't have sufficient access to the subportal.", 
                           -2147024891);
        }
        return subportalInfoCacheObj;
    }

    /**
     * The layout settings come from the same cache entry, under the same lock and error wrapping
     * as the other getters.
     */
    public boolean GetLayoutEnabled()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                return GetSecuredSubPortalInfoCacheObj().GetLayoutEnabled();
            }
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetLayoutEnabled"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * The manager's schema stores this string in the LAYOUTOPTIONS column.
     */
    public String GetLayoutOptions()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                return GetSecuredSubPortalInfoCacheObj().GetLayoutOptions();
            }
        }
        catch (java.lang.Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTSubPortalInfo.GetLayoutOptions"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }
}
