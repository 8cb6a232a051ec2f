package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

/**
 * IPTObjectLock maps ObjectID and ClassID to a lock date
 * 
 * File:         IPTObjectLock.java
 * 
 */
public interface IPTObjectLock
{
    /**
     * These getters only read the lock; the three methods below act on it.
     */
    public int GetObjectID();
    public int GetClassID();
    public int GetLockingUserID();
    public String GetLockingMachine();
    public XPDateTime GetAcquiredDate();
    /**
     * IPTLockManager.ClearAllExpiredLocks removes expired locks from the database.
     */
    public XPDateTime GetExpirationDate();

    /**
     *IPTLockManager: no reply is generated for this method. 
    */
    public void UnlockObject();
    /**
     * IPTLockManager: success is returned via the errno property 
     * if the object is locked by another user, and the lock could not be acquired.
    */
    public void RenewLock();
     /**
     * IPTLockManager: If the object is already locked 
     *(and the lock is still active) by a user, then true is returned.  
     *Other false is returned
    */
    public boolean CheckLock();
}
