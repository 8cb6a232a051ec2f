/*
 * Serves read-only details of one expression object: name, description, condition flag,
 * sub-expression IDs, operator, condition type and value, action type and value, and topic
 * position. Init binds the expression ID and session and must run before any getter. Every getter
 * except GetObjectID takes the lock from GetSynchronizeLock, fetches the cache entry for the ID
 * through GetExpressionInfoCacheEntry, and forwards the call to that entry. The instance keeps no
 * copy of the data, so each call reads whatever entry the shared ExpressionInfoCache holds at that
 * moment. Any exception is described, logged as a warning and rethrown through
 * XPException.GetInstance.
 */
package com.lansadex.server.impl.condition;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.condition.IPTExpressionInfo;
import com.lansadex.server.condition.IValue;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

/**--------------------------------------------------------------------------
 * PTExpressionInfo
 * Portal Server IExpressionInfo Wrapper implementation class
 */

public class PTExpressionInfo extends PTBase implements IPTExpressionInfo
{
    /**
     * Belongs to the Condition log component and is used only in the catch blocks, to log a
     * warning before the error is rethrown.
     */
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Condition, PTExpressionInfo.class);

        /*------------------------------------------------------
        * Data Members
        */
     private int         m_nExpressionID         = 0;
     /**
      * The session is passed to the cache lookup and to the localized name and description calls,
      * so results follow the session given to Init; it stays null until Init runs.
      */
     private InternalSession  m_ptInternalSession      = null;

     /**
      * IPTExpressionInfo::Init()
      * Initialize the expression object info
      * @param nExpressionID the object id to support info for
      */
      public void Init(int nExpressionID, InternalSession ptInternalSession)
      {
          // Init does not take the synchronization lock, so it should finish before the object is
          // shared with other threads; until it runs, the cache lookup would receive ID 0 and a
          // null session.
          m_nExpressionID = nExpressionID;
          m_ptInternalSession = ptInternalSession;
      }

    /*------------------------------------------------------
    * IPTExpressionInfo implementation
    */

    /**
     * IPTObjectInfo::GetObjectID()
     * return the object id this portal object info is using
     */
    public int GetObjectID ()
    {
        try
        {
            int __result;

            // Only the stored ID is read here, with no cache lookup, so this getter works even if
            // the cache has no entry for the ID.
            synchronized(GetSynchronizeLock())
            {
            {__result= m_nExpressionID;
            }
            }

            return __result;
        }
        catch (Exception __exc)
        {
            // Every getter handles errors the same way: it builds a message naming the failing
            // method, logs it with the cause, and throws what XPException.GetInstance makes from
            // both. Callers therefore get that result rather than the raw exception.
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTExpressionInfo.GetObjectID"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * IPTExpressionInfo::GetName
     * Retrieve expression object's localized name
     * @return     returns the expression object's localized name
     */
    public String GetName()
    {
        try
        {
            String __result;

            // The lock is held across both the cache lookup and the read, so fetching the entry
            // and reading its value form one locked step on this object.
            synchronized(GetSynchronizeLock())
            {
            {
                // get cached object
                ExpressionInfoCacheEntry spExpressionInfo = GetExpressionInfoCacheEntry();

            // The stored session is passed so the entry can produce the localized name for that
            // session.
            __result= spExpressionInfo.GetName(m_ptInternalSession);
            }
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTExpressionInfo.GetName"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * IPTExpressionInfo::GetDescription()
     * Retrieve expression object's localized description
     * @return     returns the expression object's localized description
     */
    public String GetDescription()
    {
        try
        {
            String __result;

            synchronized(GetSynchronizeLock())
            {
            {
                // get cached object
                ExpressionInfoCacheEntry spExpressionInfo = GetExpressionInfoCacheEntry();

            // Like GetName, the description is localized through the stored session, not chosen by
            // the entry alone.
            __result= spExpressionInfo.GetDescription(m_ptInternalSession);
            }
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTExpressionInfo.GetDescription"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * IPTExpressionInfo::IsCondition()
     * Determine whether an expression is a condition or a sub-expression
     * @return true iff this expression is a condition
     */
    public boolean IsCondition()
    {
        try
        {
            boolean __result;

            synchronized(GetSynchronizeLock())
            {
            {
                // get cached object
                ExpressionInfoCacheEntry spExpressionInfo = GetExpressionInfoCacheEntry();

            // This call needs no session; the entry answers from its own data.
            __result= spExpressionInfo.IsCondition();
            }
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTExpressionInfo.IsCondition"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * IPTExpressionInfo::QuerySubExpressionIDs()
     * Retrieve an array containing the ordered list of your sub expressions
     * @return      array containing the object IDs of each sub expression
     */
    public int[] QuerySubExpressionIDs()
    {
        try
        {
            int[] __result;

            synchronized(GetSynchronizeLock())
            {
            {
                // get cached object
                ExpressionInfoCacheEntry spExpressionInfo = GetExpressionInfoCacheEntry();

            // The IDs keep the order the entry returns them in, which the interface describes as
            // the order of the sub-expressions.
            __result= spExpressionInfo.QuerySubExpressionIDs();
            }
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTExpressionInfo.QuerySubExpressionIDs"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * IPTExpressionInfo::GetOperatorID()
     * Retrieve expression's operator ID
     * @return   operator ID
     */
    public int GetOperatorID()
    {
        try
        {
            int __result;

            synchronized(GetSynchronizeLock())
            {
            {
                // get cached object
                ExpressionInfoCacheEntry spExpressionInfo = GetExpressionInfoCacheEntry();

            // The operator ID is returned as the entry stores it; this class does not interpret
            // it.
            __result= spExpressionInfo.GetOperatorID();
            }
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTExpressionInfo.GetOperatorID"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
     }

   /**
    * IPTExpressionInfo::GetConditionTypeID()
    * Retrieve the type ID for the condition
    * @return   the condition type ID
    */
    public int GetConditionTypeID()
    {
        try
        {
            int __result;

            synchronized(GetSynchronizeLock())
            {
            {
                // Get cached object
                ExpressionInfoCacheEntry spExpCache =  GetExpressionInfoCacheEntry();

            // The condition type ID comes straight from the entry, and its value is not checked
            // here.
            __result= spExpCache.GetConditionTypeID();
            }
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTExpressionInfo.GetConditionTypeID()"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * IPTExpressionInfo::GetConditionValue()
     * Retrieve the value for the condition
     * @return    IValue with the condition's value
     */
    public IValue GetConditionValue()
    {
        try
        {
            IValue __result;

            synchronized(GetSynchronizeLock())
            {
            {
                // Get cached object
                ExpressionInfoCacheEntry spExpCache =  GetExpressionInfoCacheEntry();

            // The IValue object comes from the entry as is; this method builds no new value.
            __result=spExpCache.GetConditionValue();
            }
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTExpressionInfo.GetConditionValue"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * IPTExpressionInfo::GetActionType()
     * Retrieve the action type of the condition
     * @return       the action type
     */
    public int GetActionType()
    {
        try
        {
            int __result;

            synchronized(GetSynchronizeLock())
            {
            {
                // Get cached object
                ExpressionInfoCacheEntry spExpCache =  GetExpressionInfoCacheEntry();

            // The action type is returned from the entry without translation.
            __result= spExpCache.GetActionType();
            }
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTExpressionInfo.GetActionType"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Returns the action target ID from the cached entry, using the same lock, lookup and error
     * wrapping as the other getters.
     */
    public int GetActionValue()
    {
        try
        {
            int __result;

            synchronized(GetSynchronizeLock())
            {
            {
                // Get cached object
                ExpressionInfoCacheEntry spExpCache =  GetExpressionInfoCacheEntry();

            __result= spExpCache.GetActionValue();
            }
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTExpressionInfo.GetActionValue"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Returns the topic position from the cached entry, using the same lock, lookup and error
     * wrapping as the other getters.
     */
    public int GetTopicPos()
    {
        try
        {
            int __result;

            synchronized(GetSynchronizeLock())
            {
            {
                // Get cached object
                ExpressionInfoCacheEntry spExpCache =  GetExpressionInfoCacheEntry();

            __result= spExpCache.GetTopicPos();
            }
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTExpressionInfo.GetTopicPos"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * The lookup is repeated on every getter call and goes through FindOrCreateObjectInsecure, so
     * if the entry for this ID has been removed, a new one is created from the ID and session
     * instead of the lookup failing. If the cache returns an object of a different type, the cast
     * throws, and the calling getter's catch block logs the error and rethrows it.
     */
    private ExpressionInfoCacheEntry GetExpressionInfoCacheEntry()
    {
        ExpressionInfoCacheEntry spExpressionInfo = (ExpressionInfoCacheEntry) ExpressionInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nExpressionID, m_ptInternalSession);
        return spExpressionInfo;
    }
}
