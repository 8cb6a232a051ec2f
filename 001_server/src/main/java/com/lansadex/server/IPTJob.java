package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

/**
 * IPTJob lets other components manage jobs that have been scheduled
 * 
 * File:         IPTJob.java
 * 
 */
public interface IPTJob extends IPTObject
{
   /**
   * Internal use only - Get the data store setting (as an int) with the specified ID
   * @return int - The Setting
   * @param settingID Int
   */
   public int GetSettingsAsInt(int settingID);
   /**
   * Internal use only - Get the data store setting (as an XPDateTime) with the specified ID
   * @return XPDateTime - The Setting
   * @param settingID Int
   */
   public XPDateTime GetSettingsAsXPDateTime(int settingID);
   /**
   * Internal use only - Set the data store setting with the specified ID
   * @param nSettingID Int - The setting ID
   * @param nValue Int - The new value
   */
   public void SetSettings(int nSettingID, int nValue);
   /**
   * Internal use only - Set the data store setting with the specified ID
   * @param nSettingID Int - The setting ID
   * @param vValue XPDateTime - The new value
   */
   public void SetSettings(int nSettingID, XPDateTime vValue);
   /**
   * Returns the list of object IDs in the queue
   * @return Recordset of object IDs in the queue (ObjectID and ClassID)
   */
   public IPTQueryResult QueryJobList();
   /**
   * Adds an object to the queue
   * @param index Position in the queue (a negative index adds at the end)
   * @param classID Class ID of object
   * @param objectID Object ID to add
   */
   public void AddJobListEntry(int index, int classID, int objectID);
   /**
   * Removes an object from the queue
   * @param index Position in the queue of the entry to remove
   */
   public void RemoveJobListEntry(int index);
   /**
   * Returns the schedule under which this job is run
   * @return Schedule associated with the job
   */
   public IPTSchedule GetSchedule();
   /**
   * Returns True if this job object should be deleted when the job has finished running
   * @return True if this job object should be deleted when the job has finished running
   */
   public boolean GetDeleteWhenDone();
   /**
   * Sets whether this job object should be deleted when the job has finished running
   * @param newDeleteWhenDone True if this job object should be deleted when the job has finished running
   */
   public void SetDeleteWhenDone(boolean newDeleteWhenDone);
   /**
   * Returns True if this job object is suspendable
   * @return True if this job object is suspendable
   */
   public boolean GetIsSuspendable();
   /**
   * Suspends the job if the job is suspendable
   * @return True if the job was suspended successfully
   */
   public boolean SuspendJob();
   /**
   * Resumes the job if the job is suspendable
   * @return True if the job resumed successfully
   */
   public boolean ResumeJob();
   /**
   * Tells a suspendible job to save its state for a later suspend
   * @return True if the job was asked to save its state
   */
   public boolean SaveCheckpoint();
   /**
   * Returns the current status of the job.  Prefer GetID()s from 
   * IPTJobDefinition to perform logic from this value.
   * @return Int
   */
   public int GetStatus();
   /**
   * Sets the status of the job.  This should be a GetID() from
   * an IPTJobState
   * @param nStatus Int
   */
   public void SetStatus(int nStatus);
}
