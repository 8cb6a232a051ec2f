package com.lansadex.server;

public interface IPTScheduler extends IPTUnknown
	{
	IPTObjectManager GetScheduledJobs ();
	IPTQueryResult QueryServerSchedule (String serverName);
	  
	IPTQueryResult QueryJobHistory (
			com.lansadex.openfoundation.util.XPDateTime startDate, com.lansadex.openfoundation.util.XPDateTime endDate, int jobStatus);
	IPTQueryResult QueryOperationHistoryByObject (
			com.lansadex.openfoundation.util.XPDateTime startDate, com.lansadex.openfoundation.util.XPDateTime endDate, 
			int folderID, int jobStatus);
	IPTQueryResult QueryOperationHistoryByJob (int jobID, com.lansadex.openfoundation.util.XPDateTime eventDate);
	void DeleteJobHistory (com.lansadex.openfoundation.util.XPDateTime startDate);
	/**
	 * Returns the Object[] handle that UpdateJobHistoryEntry and LogOperationToJobHistory take as
	 * itemHandle. Keep it for the rest of that job run.
	 */
	Object[] CreateJobHistoryEntry (int jobID, com.lansadex.openfoundation.util.XPDateTime startDate, String serverName, int jobStatus);
	void UpdateJobHistoryEntry (
			Object[] itemHandle, com.lansadex.openfoundation.util.XPDateTime endDate, int numObjects, String finalStatus, int jobStatus);
	void LogOperationToJobHistory (
			Object[] itemHandle, int operationClassID, int operationObjectID, String operationObjectName,
			int resultCode, String message);
	/**
	 * Pairs with UnregisterJobServer. Both identify the server by serverName.
	 */
	void RegisterJobServer (String serverName, String serverIP);
	void UnregisterJobServer (String serverName);
	void UpdateJobServerStatus (String serverName, int jobServerStatus);
	IPTQueryResult QueryJobServerStatus (String serverName);
	IPTQueryResult QueryJobAssignmentsByServer (String serverName);
	IPTQueryResult QueryJobAssignmentsByFolder (int objectID);
	/**
	 * Links a server name to a folder object ID. QueryJobAssignmentsByServer and
	 * QueryJobAssignmentsByFolder read these links back.
	 */
	void AssignJobFolder (String serverName, int objectID);
	void UnassignJobFolder (String serverName, int objectID);
	void KillRunningJob (int jobID, int objStatus);
	IPTQueryResult QueryJobsByOperation (int objOperationFlags, int objRole);
	/**
	 * Returns an int log handle. GetPage and OpenLogForSearch take it as hLog.
	 */
	int OpenLogForRead (int jobID, int flags);
	Object[][] GetPage (int hLog);
	int OpenLogForSearch (int hLog, int iFlags, String spCriteria);
	}
