package com.lansadex.server;

/**
 * IPTLockManager keeps track of locked objects.
 * 
 * File:         IPTLockManager.java
 * 
 */

public interface IPTLockManager extends IPTUnknown
{
    /**
     *Returns a list of Classes which have currently locked objects.
     * @return IPTQueryResult
     */
    public IPTQueryResult QueryForLockedObjectClasses();
    /**
     *Returns a list of locked objects, sorted, displayed
     * @param classID Int
     * @return IPTQueryResult
     */
    public IPTQueryResult QueryLockedObjects(int classID);
    /**
     *Unlocks a single object, regardless of the user it's locked to
     * @param objectID ObjectID
     * @param classID ClassID
     */
    public void UnlockObject(int objectID, int classID);
    /**
     *Removes all expired locks from the database
     */
    public void ClearAllExpiredLocks();
    /**
     *Queries for a Single Object
     * @param objectID Int
     * @param classID Int
     * @return IPTQueryResult
     */
    public IPTQueryResult QuerySingleObject(int objectID, int classID);
}
