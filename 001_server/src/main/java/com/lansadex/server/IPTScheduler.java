/*
 * Job scheduler interface that exposes scheduled jobs through an object manager, records job and
 * operation history, registers job servers and assigns job folders to them, stops running jobs and
 * pages through job instance logs. History writing goes through a handle: CreateJobHistoryEntry
 * returns an Object array, which UpdateJobHistoryEntry and LogOperationToJobHistory take as
 * itemHandle. Log reading pairs OpenLogForRead or OpenLogForSearch with GetPage.
 */
package com.lansadex.server;

public interface IPTScheduler extends IPTUnknown
	{
	IPTObjectManager GetScheduledJobs ();
	IPTQueryResult QueryServerSchedule (String serverName);
	  
	IPTQueryResult QueryJobHistory (
			com.lansadex.openfoundation.util.XPDateTime startDate, com.lansadex.openfoundation.util.XPDateTime endDate, int jobID);
	IPTQueryResult QueryOperationHistoryByObject (
			com.lansadex.openfoundation.util.XPDateTime startDate, com.lansadex.openfoundation.util.XPDateTime endDate, 
			int classID, int objectID);
	IPTQueryResult QueryOperationHistoryByJob (int jobID, com.lansadex.openfoundation.util.XPDateTime eventDate);
	void DeleteJobHistory (com.lansadex.openfoundation.util.XPDateTime startDate);
	/**
	 * The returned array is the itemHandle passed to the update and log methods below.
	 */
	Object[] CreateJobHistoryEntry (int jobID, com.lansadex.openfoundation.util.XPDateTime startDate, String serverName, int instanceID);
	void UpdateJobHistoryEntry (
			Object[] itemHandle, com.lansadex.openfoundation.util.XPDateTime endDate, int status, String message, int instanceID);
	void LogOperationToJobHistory (
			Object[] itemHandle, int operationClassID, int operationObjectID, String operationObjectName,
			int resultCode, String message);
	void RegisterJobServer (String serverName, String serverIP);
	void UnregisterJobServer (String serverName);
	void UpdateJobServerStatus (String serverName, int jobServerStatus);
	IPTQueryResult QueryJobServerStatus (String serverName);
	IPTQueryResult QueryJobAssignmentsByServer (String serverName);
	IPTQueryResult QueryJobAssignmentsByFolder (int jobFolderID);
	void AssignJobFolder (String serverName, int jobFolderID);
	void UnassignJobFolder (String serverName, int jobFolderID);
	void KillRunningJob (int jobID, int softKillTimeout);
	IPTQueryResult QueryJobsByOperation (int classID, int objectID);
	/**
	 * Returns the number of pages in the log of the job instance. OpenLogForSearch takes the same
	 * instanceID and linesPerPage, plus the text to search for.
	 */
	int OpenLogForRead (int instanceID, int linesPerPage);
	/**
	 * Takes only a page number and no instance ID. The two open methods are the only members here
	 * that name a log.
	 */
	Object[][] GetPage (int pageNumber);
	int OpenLogForSearch (int instanceID, int linesPerPage, String searchText);
	}
