package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;

/**
 * A persistent object whose state, IDs, ACL, lock and dirty flag live in the server context it
 * wraps. Most methods forward to that context and rethrow any failure as an XPException naming the
 * method and its arguments.
 */
public abstract class PTBaseContext extends PTBasePersist implements IPTServerContext
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTBaseContext.class);

    private final IInternalManagedObjectServerContext m_PTServerContext;
    
    public PTBaseContext(IInternalManagedObjectServerContext serverContext)
    {
        m_PTServerContext = serverContext;

        XPAssert.AssertArgumentNotNull("IInternalManagedObjectServerContext cannot be null", serverContext);
    }
    
    /**
     * Persist the state of this object
     * @param bag Serialized state of this object
     * @param storing Describes if we are 'loading' from the bag or 'storing' to the bag.
     */
    public void Serialize(IXPPropertyBag bag, boolean storing)
    {
        if (storing)
        {
            // The bag holds only what the context saves; fields a subclass adds are not in it
            // unless the subclass overrides this.
            m_PTServerContext.Save(bag);
        }
        else
        {
            m_PTServerContext.Load(bag);
        }
    }

    /**
     * We use the context as the lock for access to the contents of the
     * context
     */
    public Object GetSynchronizeLock()
    {
        // Because this returns the context rather than this object, the synchronized blocks in
        // PTBasePersist lock the context too. Any two objects wrapping the same context therefore
        // share one lock.
        return m_PTServerContext;
    }

    /**
     * Set the dirty flag, mark the context object as dirty.
     * @param value - set the dirty flag to this value.
     */
    public void SetDirty(boolean value)
    {try{
        synchronized(GetSynchronizeLock())
        {
            // Both flags are set under one lock so they agree afterwards. super.SetDirty locks the
            // same context again, which Java allows because monitors are reentrant.
            // PTBasePersist.Load clears both flags through this override.
            super.SetDirty(value);
            m_PTServerContext.SetDirty(value);
        }}catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.SetDirty", "value", new Boolean(value) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    /**
     * Get the dirty flag value
     * @return boolean - The state of the dirty flag.
     */
    public boolean GetDirty()
    {try{
        synchronized(GetSynchronizeLock())
        {
            // The object counts as dirty if either flag is set: own flag false with context flag
            // true still reports true.
            if(super.GetDirty())
                return super.GetDirty();
            
            return m_PTServerContext.GetDirty();
        }}catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.GetDirty" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    
    
    /**
     * Implemented by subclasses to store the object.
     */
    public abstract void Store();
    
    
    /**
     * Get the session associated with this object.
     * This applies to persistent objects only.
     * @return IPTSession - The session associated with this object.
     */
    public IPTSession GetSession()
    {try{
        return m_PTServerContext.GetSession();
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.GetSession" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

 
    /**
     * Get the ID of this object.  This applies to persistent objects only.
     * @return int - The database row ID of this object.
     */
    public int GetObjectID()
    {try{
        return m_PTServerContext.GetObjectID();
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.GetObjectID" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }


    
    /**
     * Set the ID of this object.
     * Modifying this applies to persistent objects only.
     * @param Value - The new database row ID
     */
    public void SetObjectID(int Value)
    {try{
        m_PTServerContext.SetObjectID(Value);
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.SetObjectID", "Value", new Integer(Value) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    /**
     * Get the ID of the owner of this object. This applies to persistent objects only.
     * @return int - The database row id of the owner of this object.
     */
    public int GetOwnerID()
    {try{
        return m_PTServerContext.GetOwnerID();
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.GetOwnerID" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    /**
     * Set the ID of the owner of this object. This applies to persistent objects only.
     * @param Value - The new database row ID of the object owner.
     */
    public void SetOwnerID(int Value)
    {try{
        m_PTServerContext.SetOwnerID(Value);
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.SetOwnerID", "Value", new Integer(Value) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }
    
   

    /**
     * Get the access list for this object. This applies to persistent objects only.
     * @return IPTAccessList - Interface that provides management for the access list.
     */
    public IPTAccessList GetACL() 
    {try{
        return m_PTServerContext.GetACL();
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.GetACL" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }
    
    /**
     * Returns the access level that the current user has on this resource.
     */
    public int GetAccessLevel()
    {try{
        return m_PTServerContext.GetAccessLevel();
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.GetAccessLevel" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }


    /**
    * Releases the lock on this object.
    */
    public void UnlockObject()
    {try{
        m_PTServerContext.UnlockObject();
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.UnlockObject" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }
    
    /**
    * Acquires a lock on this object.
    * @return true if object is locked, otherwise false.
    */
    public boolean LockObject()
    {try{
        return m_PTServerContext.LockObject();
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.LockObject" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    /**
     * Get the current lock state of the object.
     * This applies to persistent objects only.
     *
     * @return int - The object state.
     */
    public int GetLockState()
    {try{
        return m_PTServerContext.GetLockState();
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.GetLockState" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }


    /**
     * Get the serversettings property for this object.
     * @param Setting - The name of the setting
     * @return int - The value of the setting
     */
    public int GetSettings(int Setting)
    {try{
        // This goes through GetServerContextSettings rather than straight to the context, so a
        // subclass overriding that method changes this result too.
        return GetServerContextSettings(Setting);
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.GetSettings", "Setting", new Integer(Setting) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    
    /**
     * Set the setting named by "Value" to "pvValue".
     * @param Value - The name of the setting
     * @param pvValue - The value of the setting
     */
    public void SetSettings(int Value, int pvValue)
    {try{
        // Likewise routed through SetServerContextSettings, so an override there applies here as
        // well.
        SetServerContextSettings(Value, pvValue);
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.SetSettings", "Value", new Integer(Value), "pvValue", new Integer(pvValue) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }



    /**
     * Get an integer setting for the object context.
     * This applies to persistent objects only.
     * @param Setting - Setting parameter
     * @return int value;
     */
    public int GetServerContextSettings(int Setting)
    {try{
        return m_PTServerContext.GetServerContextSettings(Setting);
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.GetServerContextSettings", "Setting", new Integer(Setting) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }
    /**
     * Set the ServerContext setting to the value specified
     * This applies to persistent objects only.
     * @param Value - The name of the property to set
     * @param pvValue - The value of the property to set
     */
    public void SetServerContextSettings(int Value, int pvValue)
    {try{
        m_PTServerContext.SetServerContextSettings(Value, pvValue);
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.SetServerContextSettings", "Value", new Integer(Value), "pvValue", new Integer(pvValue) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    /**
     * Gets the ID of last user to modify this object.  This applies to persistent objects only.
     * @return int - The database user id of the user who last modified this object.
     */
    public int GetLastModifiedBy()
    {try{
        return m_PTServerContext.GetLastModifiedBy();
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.GetLastModifiedBy" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    /**
     * Saves the ID of the user modifying this object.  This applies to persistent objects only.
     * @param value - The value of the user id to store.
     */
    public void SetLastModifiedBy(int value)
    {try{
        m_PTServerContext.SetLastModifiedBy(value);
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBaseContext.SetLastModifiedBy", "value", new Integer(value) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }


    /**
     * Get the internal server context directly.
     * @return IInternalManagedObjectServerContext 
     */
    public IInternalManagedObjectServerContext GetServerContext()
    {
        // Returns the wrapped context itself. Calls made on it skip this class's exception
        // wrapping and its own dirty flag.
        return m_PTServerContext;
    }
    
    /**
     * Checks if the object is locked, throwing an exception
     * if it's not. If the parameter is true, a newly created
     * object is treated as locked.
     * @param bTreatNewAsLocked Treat a newly created object as locked.
     */
    public void CheckForNoWriteLock(boolean bTreatNewAsLocked)
    {
        // lock state 1 = locked, 2 = newly created
        if(m_PTServerContext.GetLockState() != 1 &&
            (!bTreatNewAsLocked || m_PTServerContext.GetLockState() != 2))
        {
            // State 1 always passes. State 2 passes only when bTreatNewAsLocked is true, and with
            // false it throws. Every other state throws.
            ThrowException("Access denied: invalid action without an object lock.", -2147205112);
        }
    }

    /**
     * Throws an exception if the object is newly created.
     */
    public void CheckForNewlyCreated()
    {
        // Only state 2 is refused; state 1 or any other value passes.
        if(m_PTServerContext.GetLockState() == 2)
        {
            ThrowException("Access denied: invalid action for a newly created object.", -2147024891);
        }
    }


    
}
