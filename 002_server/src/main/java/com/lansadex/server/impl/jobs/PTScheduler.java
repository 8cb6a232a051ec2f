/*
 * Serves a session's scheduler operations: querying job schedules and job and operation history,
 * registering job servers and setting their status, assigning job folders to servers, killing
 * running jobs, paging through a job instance's log, and creating one-off jobs for asynchronous
 * operations. Each operation fetches a named SQL text from JobsPkgSQL and binds parameters by
 * position on a cursor or command from the InternalSession. For queries, the result set becomes a
 * PTQueryResult whose property ID array labels the columns in order. Job history writes follow a
 * call order: CreateJobHistoryEntry returns a two-element token of job ID and start time, and
 * UpdateJobHistoryEntry and LogOperationToJobHistory later use it to find the same row. Log paging
 * keeps its state in fields, so OpenLogForRead or OpenLogForSearch must run before GetPage. The
 * instance methods catch any Exception, log a warning naming the method and its arguments, and
 * rethrow it wrapped in an XPException.
 */
package com.lansadex.server.impl.jobs;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.web.XPHttpUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTJob;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSchedule;
import com.lansadex.server.IPTScheduler;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.users.PTUser;

public class PTScheduler extends PTBase implements IPTScheduler
{
	/**
	 * Shared by the static helpers and every instance, and logs under the job component.
	 */
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Job, PTScheduler.class);
	/**
	 * Upper bound on a history message; UpdateJobHistoryEntry and LogOperationToJobHistory cut
	 * longer messages to their first 255 characters before binding.
	 */
	private static final int MAX_LOGMSG_LENGTH = 255;
	
	/**
	 * Log paging state, set by OpenLogForRead or OpenLogForSearch and read by GetPage; while it is
	 * zero, GetPage returns null.
	 */
	private int m_nInstanceID = 0;
	/**
	 * Page size from the last open call; GetPage uses it for the seqID range in read mode and for
	 * the page and row numbers it reports in both modes.
	 */
	private int m_nLinesPerPage = 0;
	/**
	 * True after OpenLogForSearch and false after OpenLogForRead; it picks the query GetPage runs
	 * and decides whether matches get bold tags.
	 */
	private boolean m_bSearchMode = false;
	private String m_strTargetText = "";
	/**
	 * In search mode, holds the seqID of the first matching line of each page, followed by one
	 * extra end marker, so entries k-1 and k bound page k.
	 */
	private XPArrayList m_arSearchPageStartSeqIDs = null;
	/**
	 * Source of every cursor, command and transaction and of the current user's session info;
	 * KillRunningJob checks it for null.
	 */
	private InternalSession m_InternalSession = null;
    
	public PTScheduler(InternalSession session)
	{
		// Created once here and only cleared afterwards, so GetPage never sees a null list.
		m_arSearchPageStartSeqIDs = new XPArrayList();
		m_InternalSession = session;
	}
	
	/**
	 * Builds a new PTJobManager on each call; several methods cast the result to PTJobManager to
	 * reach CheckUserAccessToSingleObject.
	 */
	public IPTObjectManager GetScheduledJobs()
	{
	    try
	    {
	    	return new PTJobManager(m_InternalSession); 
	    }
	    catch(Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.GetScheduledJobs" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}
	
	
	/**
	 * IPTScheduler.QueryServerSchedule
	 * 
	 * public method of IPTScheduler used to obtain jobs scheduled to run on the given Job Server.
	 */
	public IPTQueryResult QueryServerSchedule(String strServerName)
	{
        try
        {
			// Server names are upper-cased before every bind and comparison in this class, so
			// callers may pass any case.
			String serverName = XPStringUtility.ToUpperCase(strServerName);    		
			String query = JobsPkgSQL.GetQuery("GET_SERVER_SCHEDULE");
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(query);
            spCursor.SetString(0, serverName);
            // The second parameter is Global.INVALID_DATE, the same sentinel date that
            // UpdateJobHistoryEntry treats as "no end time".
            spCursor.SetDate(1, Global.INVALID_DATE);		
            IOKDBResultSet results = spCursor.Open(-1);		
            // The converted array is column-major: the first index selects a column and the second
            // a row, as GetPage's use of vData[0][i] shows. Each arPropIDs entry labels the column
            // at the same position.
            Object[][] vData = Global.InvertToPortalResultSet(results);
            int[] arPropIDs = new int[7];
            arPropIDs[0] = 1;
            arPropIDs[1] = 16;
            arPropIDs[2] = 8;
            arPropIDs[3] = 64;
            arPropIDs[4] = 16384;
            arPropIDs[5] = 131072;
            arPropIDs[6] = 65536;
            // Localization rewrites the raw array in place before it is wrapped, so the returned
            // result already holds localized text.
            PTLocalizedStrings.LocalizeColumnInArray(vData, 256, 0, 2, 1, m_InternalSession);
            // create a PTQueryResult
            IPTQueryResult spQR = new PTQueryResult(arPropIDs, vData);
            return spQR; 
        }
        catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.QueryServerSchedule", "strServerName", strServerName });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}
	
	public IPTQueryResult QueryJobHistory(XPDateTime fromDate, XPDateTime toDate, int jobID)
	{
        try
        {    		
    		String query = null;
            // A positive jobID selects the single-job query with a third parameter; zero or a
            // negative value lists all jobs between the two dates.
            if(jobID > 0){
                query = JobsPkgSQL.GetQuery("QUERY_JOB_HISTORY");
            }else{
                query = JobsPkgSQL.GetQuery("QUERY_ALL_JOBS_HISTORY");
            }
            IOKDBCursor spCursor = m_InternalSession.CreateCursor(query); 
            spCursor.SetDate(0, fromDate);                       
            spCursor.SetDate(1, toDate);
            // The job ID is bound only for the single-job query, because the all-jobs query has
            // just the two date parameters.
            if(jobID > 0)
            	spCursor.SetInt(2, jobID);
            IOKDBResultSet results = spCursor.Open(-1);
            
            // The nine IDs label the nine result columns in query order, so reordering either side
            // mislabels the data.
            int[] arPropIDs = new int[9];
            int i = 0;
            arPropIDs[i++] = 65536;
            arPropIDs[i++] = 131072;
            arPropIDs[i++] = 262144;
            arPropIDs[i++] = 524288;
            arPropIDs[i++] = 2097152;
            arPropIDs[i++] = 1048576;
            arPropIDs[i++] = 268435456;
            arPropIDs[i++] = 4194304;
            arPropIDs[i++] = 1073741824;
            
            IPTQueryResult spQR = new PTQueryResult(arPropIDs, Global.InvertToPortalResultSet(results));
            return spQR;
        }
        catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.QueryJobHistory", "fromDate", fromDate,
					"toDate", toDate, "jobID", new Integer(jobID) });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}

	public IPTQueryResult QueryOperationHistoryByObject(XPDateTime fromDate, XPDateTime toDate, 
						int classID, int objectID)
	{
        try
        {    		
    		String query = null;
            // A positive objectID limits the history to one object of classID; otherwise every
            // object of classID is included. The class is always bound at position 2, and the
            // object only at position 3.
            if(objectID > 0){
                query = JobsPkgSQL.GetQuery("QUERY_OPS_HISTORY_BY_OBJECT");
            }
            else
            {
                query = JobsPkgSQL.GetQuery("QUERY_OPS_HISTORY_BY_CLASS");
            }
            IOKDBCursor spCursor = m_InternalSession.CreateCursor(query);                        
            spCursor.SetDate(0, fromDate);                       
            spCursor.SetDate(1, toDate);
            spCursor.SetInt(2, classID);
            if(objectID > 0)
            	spCursor.SetInt(3, objectID);
            IOKDBResultSet results = spCursor.Open(-1);
            int i = 0;
            int[] arPropIDs = new int[8];
            arPropIDs[i++] = 65536;
            arPropIDs[i++] = 131072;
            arPropIDs[i++] = 16777216;
            arPropIDs[i++] = 33554432;
            arPropIDs[i++] = 67108864;
            arPropIDs[i++] = 134217728;
            arPropIDs[i++] = 536870912;
            arPropIDs[i++] = 268435456;
            
            IPTQueryResult spQR = new PTQueryResult(arPropIDs, Global.InvertToPortalResultSet(results));
            return spQR;
        }
        catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.QueryOperationHistoryByObject", "fromDate", fromDate,
					"toDate", toDate, "classID", new Integer(classID), "objectID", new Integer(objectID)});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}
	

	public IPTQueryResult QueryOperationHistoryByJob(int jobID, XPDateTime runDate)
	{
        try
        {    		
    		String query = JobsPkgSQL.GetQuery("QUERY_OPS_HISTORY_BY_JOB");
            IOKDBCursor spCursor = m_InternalSession.CreateCursor(query); 
            spCursor.SetInt(0, jobID);
            spCursor.SetDate(1, runDate);
            			
            IOKDBResultSet results = spCursor.Open(-1);
            
            int i = 0;
            // Same eight-column layout as QueryOperationHistoryByObject, so callers can read both
            // results the same way.
            int[] arPropIDs = new int[8];
            arPropIDs[i++] = 65536;
            arPropIDs[i++] = 131072;
            arPropIDs[i++] = 16777216;
            arPropIDs[i++] = 33554432;
            arPropIDs[i++] = 67108864;
            arPropIDs[i++] = 134217728;
            arPropIDs[i++] = 536870912;
            arPropIDs[i++] = 268435456;
            
            IPTQueryResult spQR = new PTQueryResult(arPropIDs, Global.InvertToPortalResultSet(results));
            return spQR;
        }
        catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.QueryOperationHistoryByJob", "jobID", new Integer(jobID),
					"runDate", runDate});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}
	

	public void DeleteJobHistory(XPDateTime olderThen)
	{
		String strMsg;
		IOKDBCommand spCommand;
        int nAffected;
        try
        {
        	String query = null;
        	
            // delete the log file lines referenced by the job history
            // entries and log the number of them.
        	query = JobsPkgSQL.GetQuery("DELETE_FROM_JOB_LOGS");
            spCommand = m_InternalSession.CreateCommand(query);
            spCommand.SetDate(0, olderThen);
            
            // The count is kept for the summary message written after all three deletes.
            int nLinesAffected = spCommand.Execute();
            logger.Info("Deleted " + nLinesAffected + " log file lines referenced by the job history table.");
            
        	// delete the operation history, referenced by the job history,
        	// and log number of entries affected
            query = JobsPkgSQL.GetQuery("DELETE_FROM_OPS_HISTORY");
            spCommand = m_InternalSession.CreateCommand(query); // make new spCommand since previous has been used
            spCommand.SetDate(0, olderThen);
            int nOpsAffected = spCommand.Execute();
            logger.Info("Deleted " + nOpsAffected + " entries from the job operation history table.");
            
            // finally, delete all job history entries older
            // than the provided timestamp
            
            query = JobsPkgSQL.GetQuery("DELETE_FROM_JOB_HISTORY");
            spCommand = m_InternalSession.CreateCommand(query);// make new spCommand since previous has been used
            spCommand.SetDate(0, olderThen);
            // Job history rows go last because, as the earlier steps note, those deletes pick rows
            // referenced by job history entries. None of the three commands receives a
            // transaction, unlike the paired commands in RegisterJobServer.
            nAffected = spCommand.Execute();
            logger.Info("Deleted " + nAffected + " entries from the job history table.");
            
            // write the summary message to the log and the job log
            strMsg = "SCHEDULER: DeleteJobHistory found and deleted " + nAffected + " job history entries older than " + olderThen.ToString() + 
                ", deleted " + nLinesAffected + " corresponding log file messages, and removed " + nOpsAffected + " operation history entries.";
            logger.Info(strMsg);
            	
            // The same summary also goes to the job log at level 1, so it is recorded where job
            // runs record their messages.
            m_InternalSession.JobLogMsg(1, strMsg);            
        }
        catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.DeleteJobHistory", "olderThen", olderThen });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}
	
	
	public Object[] CreateJobHistoryEntry(int jobID, XPDateTime startTime, String jobServer, int instanceID)
	{
        try
        {
	        // check user group membership; a user with execute perms on the job
	        // does NOT get to create an entry.
	        if ( false == PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1) ) 
	        {
	            throw ThrowException("User is not allowed to create job history entry.", -2147024891);
	        }
	        
	        int lAccessLevel = ((PTJobManager)GetScheduledJobs()).CheckUserAccessToSingleObject(m_InternalSession, jobID);
	        if(lAccessLevel < 7){
	            String msg = "Error in CPTScheduler::CreateJobHistoryEntry. " +
	                    "User must have edit access on job (" + jobID + ") in order to create a job history entry.";
	            throw ThrowException(msg, -2147024891);
	        }
	        // now create and return token
	        Object[] vsaJHToken = new Object[2];
	        // Token layout: element 0 is the job ID as an Integer and element 1 is the start time.
	        // The later history calls read it back with XPConvert.ToInteger and a cast to
	        // XPDateTime.
	        vsaJHToken[0] = new Integer(jobID);
	        vsaJHToken[1] = startTime;

	        // get the job name:
	        IPTQueryResult spQR = GetScheduledJobs().QuerySingleObject(jobID);
	        // The job name is read from the first row at property 16 and stored in the history
	        // row; an unknown job ID stops here before any insert.
	        if(spQR.RowCount() == 0)
	        	throw ThrowException("Job not found. Cannot create job history entry.", -2147024809);
	        String bstrJobName = spQR.ItemAsString(0, 16);

	        String query = JobsPkgSQL.GetQuery("INSERT_JOB_HISTORY_RECORD");       
	        IOKDBCommand spCommand = m_InternalSession.CreateCommand(query);
	        spCommand.SetInt(0, jobID);
	        spCommand.SetDate(1, startTime);
	        // A new row starts with status 1, inside the 1 to 8 range that UpdateJobHistoryEntry
	        // accepts.
	        spCommand.SetInt(2, 1);
	        spCommand.SetInt(3, instanceID);
	        spCommand.SetString(4, bstrJobName);                       
	        spCommand.SetString(5, jobServer);
	        int nAffected = spCommand.Execute();
	        // Anything other than exactly one inserted row fails the assertion, which the catch
	        // block reports as a wrapped error.
	        OpenCode.Assert(nAffected == 1, "Failed to create a job history record");
	        return vsaJHToken;
        }
        catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.CreateJobHistoryEntry", "jobID", new Integer(jobID),
					"startTime", startTime, "jobServer", jobServer, "instanceID", new Integer(instanceID) });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}
	
	
	public void UpdateJobHistoryEntry(Object[] token, XPDateTime endTime, int status, String message, int instanceID)
	{
        try
        {
	        // The status range check runs first, so 0 or 9 is rejected before any permission check
	        // or database work.
	        if(status < 1 || status > 8)
			{
				throw ThrowException("ERROR in CPTScheduler::UpdateJobHistoryEntry, job status value is not valid.",
											-2147024809);
			} 	
			// check user group membership and return an access denied error
			if(false == PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1) )
			{
				throw ThrowException("User is not allowed to create job history entry.", -2147024891);
			}
			
			//CHECK USER ACCESS TO JOB
			int jobID = XPConvert.ToInteger(token[0]);
			XPDateTime startTime = (XPDateTime)token[1];
			int lAccessLevel = ((PTJobManager)GetScheduledJobs()).CheckUserAccessToSingleObject(m_InternalSession, jobID);
			if(lAccessLevel < 7)
			{
				String msg = "Error in CPTScheduler::UpdateJobHistoryEntry. " +
	                   "User must have edit access on job (" + jobID + ") in order to update a job history entry.";
				throw ThrowException(msg, -2147024891);
			} 
	        // chop message to 255 chars. 
			if(message == null || message.length() == 0)
				message = "<no message>";
	        // The empty-message default is applied before the length cut, so the column always
	        // receives between 1 and 255 characters.
	        if(message.length() > MAX_LOGMSG_LENGTH)
	        	message = message.substring(0, MAX_LOGMSG_LENGTH);

	        // A valid end time updates end time, status and message; otherwise the
	        // status and message are updated, plus the instance ID if one is given.
			IOKDBCommand spCommand;
			// An end time counts as valid only when it is non-null and later than
			// Global.INVALID_DATE; KillRunningJob passes null to reach the unfinished-record
			// branch.
			boolean bValidEndTime = (null != endTime) && endTime.After(Global.INVALID_DATE);
	        int nIndex = 0;
			if(bValidEndTime)
			{
				String	query = JobsPkgSQL.GetQuery("UPDATE_JOB_HISTORY_RECORD");
				spCommand = m_InternalSession.CreateCommand(query);
			} 
	        else 
	        {
	            // Without a valid end time, a nonzero instanceID picks the query that also stores
	            // the instance. When the end time is valid, instanceID is ignored.
	            if(0 == instanceID)
				{
					String	query = JobsPkgSQL.GetQuery("UPDATE_JOB_HISTORY_RECORD_NOT_FINISHED");
					spCommand = m_InternalSession.CreateCommand(query);
				} 
				else
				{
					String	query = JobsPkgSQL.GetQuery("UPDATE_JOB_HISTORY_RECORD_WITH_INSTANCE");
					spCommand = m_InternalSession.CreateCommand(query);
				}
			}

			// Positions shift with the branch. A valid end time binds end, status, message, jobID,
			// start (0 to 4). The unfinished branch with instance 0 binds status, message, jobID,
			// start (0 to 3), and with an instance binds status, message, instance, jobID, start
			// (0 to 4). The token's job ID and start time always come last as the row key.
			if(bValidEndTime)
				spCommand.SetDate(nIndex++,endTime);   // end time
			spCommand.SetInt(nIndex++,status);  // status
			spCommand.SetString(nIndex++, message);      // message
			if(!bValidEndTime && 0 != instanceID)
				spCommand.SetInt(nIndex++,instanceID); // instance ID
			spCommand.SetInt(nIndex++,jobID); //where
			spCommand.SetDate(nIndex++,startTime); //where

			int nAffected = spCommand.Execute();
			// Exactly one row must match the job ID and start time; a token for a run without a
			// history row fails here.
			OpenCode.Assert(nAffected == 1, "Update affected " + nAffected + " instead of 1");
        }
        catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.UpdateJobHistoryEntry", "token", token,
					"endTime", endTime, "status", new Integer(status), "message", message, "instanceID", new Integer(instanceID) });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}

	
	public void LogOperationToJobHistory(Object[] token, int operationClassID,
											int operationObjectID, String operationObjectName,
											int resultCode, String message )
	{
		try
		{
			// check user group membership; a user with execute perms on the job
			// does NOT get to update the job history entry.
			if(false == PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1) )
			{
				throw ThrowException("User is not allowed to access the job history.", -2147024891);
			}

			// Same token layout as UpdateJobHistoryEntry; the operation row is tied to the run
			// through these two values.
			int jobID = XPConvert.ToInteger(token[0]);
			XPDateTime startTime = (XPDateTime)token[1];

			int lAccessLevel = ((PTJobManager)GetScheduledJobs()).CheckUserAccessToSingleObject(m_InternalSession, jobID);
			if(lAccessLevel < 7)
			{
				String msg = "Error in CPTScheduler::UpdateJobHistoryEntry. " +
	                   "User must have edit access on job (" + jobID + ") in order to update a job history entry.";
				throw ThrowException(msg, -2147024891);
			} 

			//Trim the message if it is too long
	        if(message == null || message.length() == 0)
	        	message = "<no message>";
	        if(message.length() > MAX_LOGMSG_LENGTH)
			{
	        	message = message.substring(0, MAX_LOGMSG_LENGTH);
			}

			// The row gets the token's key, the operation's class, ID and name, and the current
			// time at position 5. That time is when the operation was logged, not when the run
			// started.
			String	query = JobsPkgSQL.GetQuery("INSERT_JOB_OP_HISTORY");
			IOKDBCommand spCommand = m_InternalSession.CreateCommand(query);
			spCommand.SetInt(0, jobID);
			spCommand.SetDate(1, startTime);
			spCommand.SetInt(2, operationClassID);
			spCommand.SetInt(3, operationObjectID);
			spCommand.SetString(4, operationObjectName);
			spCommand.SetDate(5, new XPDateTime());
			spCommand.SetInt(6, resultCode);
			spCommand.SetString(7, message);
			int nAffected = spCommand.Execute();
			OpenCode.Assert(nAffected == 1);
		}
		catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.LogOperationToJobHistory", "token", token,
					"operationClassID", new Integer(operationClassID), "operationObjectID", new Integer(operationObjectID),
					"operationObjectName", operationObjectName, "resultCode", new Integer(resultCode), "message", message });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}

	
	public int OpenLogForSearch(int nInstanceID, int nLinesPerPage, String searchText)
	{
        try
        {
	        // A null search text or a page size below 1 is rejected before any state changes.
	        if(nLinesPerPage < 1 || null == searchText)
			{
				throw ThrowException("Lines per page or search term invalid", -2147467259);
			} 
			
			// Fields are set and the page list cleared before the query runs. If the query then
			// fails, GetPage returns null because the list has fewer than two entries.
			m_nInstanceID = nInstanceID;
			m_nLinesPerPage = nLinesPerPage;
			m_bSearchMode = true;
			m_strTargetText = searchText;
			m_arSearchPageStartSeqIDs.Clear();
			String query = JobsPkgSQL.GetQuery("QUERY_LOG_FOR_SEARCH");
			// Builds a %text% LIKE pattern around the text prepared by PrepareLIKEStringParam.
			// GetPage rebuilds the same pattern so both queries match the same lines.
			XPStringBuilder sbSearchText = new XPStringBuilder();
			sbSearchText.Append("%");
        	Global.PrepareLIKEStringParam(searchText,true,sbSearchText); // like condition
			sbSearchText.Append("%");
			String strSearchText = sbSearchText.toString();
			logger.Info("Log File Search for " + strSearchText);
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(query);
			spCursor.SetInt(0, nInstanceID);
			spCursor.SetString(1, strSearchText);
			IOKDBResultSet results = spCursor.Open(-1);
			
			//
			// cache the page starting seq IDs:
			int nRowCount = results.GetNumRows();
			int nCount = 0;
			int nSeqID = 0;
			// Every nLinesPerPage-th matching row starts a page. Example with 2 lines per page and
			// matches at seqIDs 3, 7 and 9: counts 0 and 2 add 3 and 9, giving [3, 9].
			for(int i =0; i < nRowCount; i++) 
			{
				IOKDBRow spRow = results.GetRow(i);
				nSeqID = spRow.GetInt("SEQID");
				if(0 == (nCount % nLinesPerPage)){
					m_arSearchPageStartSeqIDs.Add(new Integer(nSeqID)); // add first seq id on the page)
				}
				nCount++;
			}
			// add one more entry at the end that is beyond the last page to make getting pages easy:
			m_arSearchPageStartSeqIDs.Add(new Integer(nSeqID + nLinesPerPage));
			
			// compute how many pages using formula for number of pages:
			int nPages = (nCount / nLinesPerPage);
			if(0 != (nCount % nLinesPerPage))
				nPages++;
			
			return nPages;
        }
        catch( Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.OpenLogForSearch", "nInstanceID", new Integer(nInstanceID), 
					"nLinesPerPage", new Integer(nLinesPerPage), "searchText", searchText});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}

    
	public void RegisterJobServer(String serverName, String networkAddress)
	{
        try
        {  	
	        // Only members of group 1, directly or through nested groups, may register a server.
	        if(false == PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1)){
	        	String msg = "Error in CPTScheduler::RegisterJobServer. " +
				"Must be a member of the Administrators group.";
	        	throw ThrowException(msg, -2147024891);	
	        }
	        // "*" is reserved, because QueryJobServerStatus treats it as "all servers".
	        if(serverName.equals("*")){
	        	throw ThrowException("Illegal server name.", -2147024809);
	        }
			serverName = XPStringUtility.ToUpperCase(serverName);
	        IOKDBTransaction transaction = null;
	        try {
				
				// The delete and the insert share one transaction, committed only after both
				// succeed. Any Throwable rolls back and is rethrown, then wrapped again by the
				// outer catch.
				transaction = m_InternalSession.BeginTrans();
				String query = JobsPkgSQL.GetQuery("DELETE_AUTOMATION_SERVER");
				IOKDBCommand spCommand = m_InternalSession.CreateCommand(query);
				spCommand.SetString(0, serverName);
				int affected = spCommand.Execute(transaction);
				OpenCode.Assert(affected == 1 || affected == 0);
				// The delete doubles as an existence test: a count of one means the server is
				// already registered. The method then calls Abort and returns without inserting,
				// committing or writing an audit message.
				if(affected > 0){
					transaction.Abort();
					return;
				}
					
				query = JobsPkgSQL.GetQuery("INSERT_AUTOMATION_SERVER");
				spCommand = m_InternalSession.CreateCommand(query);
				spCommand.SetString(0, XPStringUtility.ToUpperCase(serverName));
				spCommand.SetDate(1, new XPDateTime());
				// A new server is stored with status 2, the highest value UpdateJobServerStatus
				// accepts.
				spCommand.SetInt(2, 2);
				spCommand.SetString(3, networkAddress);
				affected = spCommand.Execute(transaction);
				OpenCode.Assert(affected == 1);
			}
			catch (Throwable e) {
					m_InternalSession.RollbackTrans(transaction);
					throw XPException.GetInstance(e);
			}
			m_InternalSession.CommitTrans(transaction);
		    String strMsg = "RegisterJobServer: registering job server '" + serverName + "' (net address '" + networkAddress + "')";
			// The audit entry is written only after the commit; the early return for an existing
			// server skips it.
			m_InternalSession.AuditMsg(0, 0, "Job Server Configuration", 2, strMsg);
        }
        catch( Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.RegisterJobServer", "serverName", serverName,
					"networkAddress", networkAddress});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}
    
	public void UnregisterJobServer(String serverName)
	{
        try
        {  	
	        if(false == PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1)){
	        	String msg = "Error in CPTScheduler::UnregisterJobServer. " +
				"Must be a member of the Administrators group.";
	        	throw ThrowException(msg, -2147024891);	
	        }
	        if(serverName.equals("*")){
	        	throw ThrowException("Illegal server name.", -2147024809);
	        }
			serverName = XPStringUtility.ToUpperCase(serverName);
				
			// The two deletes get no shared transaction, unlike RegisterJobServer. Folder
			// assignments are removed only when a server row was actually deleted.
			String query = JobsPkgSQL.GetQuery("DELETE_AUTOMATION_SERVER");
			IOKDBCommand spCommand = m_InternalSession.CreateCommand(query);				
			spCommand.SetString(0, serverName);
			int n = spCommand.Execute();
			if(n > 0){
				//server was found, now delete all its folders:
				query = JobsPkgSQL.GetQuery("DELETE_ALL_JOB_FOLDER_ASSIGNMENTS");
				spCommand = m_InternalSession.CreateCommand(query);				
				spCommand.SetString(0, serverName);
				n = spCommand.Execute();
			}
		    // The audit entry is written even when no server row matched the name.
		    String strMsg = "UnregisterJobServer: unregistering job server '" + serverName + "'";
			m_InternalSession.AuditMsg(0, 0, "Job Server Configuration", 2, strMsg);
        }
        catch( Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.UnregisterJobServer", "serverName", serverName});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}
    
	public void UpdateJobServerStatus(String serverName, int status)
	{
        try
        {  	
	        if(false == PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1)){
	        	String msg = "Error in CPTScheduler::UpdateJobServerStatus. Must be a member of the Administrators group.";
		        throw ThrowException(msg, -2147024891);
	        }
	        // Only statuses 0, 1 and 2 are accepted; the "*" check follows the upper-casing, which
	        // leaves "*" unchanged.
	        if(status < 0 || status > 2)
			{
				throw ThrowException("ERROR in CPTScheduler::UpdateJobServerStatus, job server status value is not valid.",
											-2147024809);
			}
	        serverName = XPStringUtility.ToUpperCase(serverName);
	        if(serverName.equals("*")){
	        	throw ThrowException("Illegal server name.", -2147024809);
	        }
	        String query = JobsPkgSQL.GetQuery("UPDATE_AUTOMATION_SERVER");
	        IOKDBCommand spCommand = m_InternalSession.CreateCommand(query);
	        spCommand.SetDate(0, new XPDateTime());
	        spCommand.SetInt(1, status);
	        spCommand.SetString(2, serverName);
			int affected = spCommand.Execute();
			// Exactly one row must change, so the server must already be registered; an unknown
			// name fails the assertion.
			OpenCode.Assert(1 == affected);
        }
        catch( Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.UpdateJobServerStatus", "serverName", serverName,
					"status", new Integer(status)});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}

    
	public IPTQueryResult QueryJobServerStatus(String serverName)
	{
        try
        {    	
	       	// Null is rejected explicitly because the name is upper-cased and compared with equals
	       	// below.
	       	if(null == serverName){
	       		throw ThrowException("Illegal server name.", -2147024809);
	       	}
	       	serverName = XPStringUtility.ToUpperCase(serverName);
	       	String query = null;
	       	// "*" selects every registered server and binds no parameter; any other name selects a
	       	// single server.
	       	boolean bGetAll = serverName.equals("*");
	        if (bGetAll) {
				query = JobsPkgSQL.GetQuery("GET_AUTOMATION_SERVERS");
	        } else {
				query =  JobsPkgSQL.GetQuery("GET_AUTOMATION_SERVER");
	        }
	        IOKDBCursor cursor = m_InternalSession.CreateCursor(query);
	        if(!bGetAll)
				cursor.SetString(0, serverName);
			IOKDBResultSet results = cursor.Open(-1);		
			
			// Four columns, labeled in query order.
			int[] arPropIDs = new int[4];
			arPropIDs[0] = 524288;
			arPropIDs[1] = 131072;
			arPropIDs[2] = 65536;
			arPropIDs[3] = 262144;
			
            IPTQueryResult spQR = new PTQueryResult(arPropIDs, Global.InvertToPortalResultSet(results));
			return spQR;
        }
        catch( Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.QueryJobServerStatus", "serverName", serverName});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}

    
	public IPTQueryResult QueryJobAssignmentsByServer(String serverName)
	{
        try
        {    		
	       	// "*" has no all-servers meaning for assignments, so it is rejected here.
	       	if(serverName.equals("*")){
	       		throw ThrowException("Illegal server name.", -2147024809);
	       	}	
			serverName = XPStringUtility.ToUpperCase(serverName);	
			String query = JobsPkgSQL.GetQuery("QUERY_JOB_ASSIGNMENTS_BY_SERVER");
			IOKDBCursor cursor =  m_InternalSession.CreateCursor(query);
			cursor.SetString(0, serverName);
            
			IOKDBResultSet results = cursor.Open(-1);
			Object[][] vData = Global.InvertToPortalResultSet(results);
            int[] arPropIDs = new int[5];           
            arPropIDs[0] = 2048;
            arPropIDs[1] = 16;
            arPropIDs[2] = 8;
            arPropIDs[3] = 524288;
            arPropIDs[4] = 65536;
            // Same localization call as QueryJobAssignmentsByFolder and QueryJobsByOperation,
            // applied before wrapping.
            PTLocalizedStrings.LocalizeColumnInArray(vData, 20, 0, 2, 1, m_InternalSession);			
            PTQueryResult spQR = new PTQueryResult(arPropIDs, vData);
            return spQR;
        }
        catch( Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.QueryJobAssignmentsByServer", "serverName", serverName});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}

    
	public IPTQueryResult QueryJobAssignmentsByFolder(int jobFolderID)
	{
        try
        {  	
			String query = JobsPkgSQL.GetQuery("QUERY_JOB_ASSIGNMENTS_BY_FOLDER");
			IOKDBCursor cursor =  m_InternalSession.CreateCursor(query);
			cursor.SetInt(0, jobFolderID);
            
			IOKDBResultSet results = cursor.Open(-1);
			Object[][] vData = Global.InvertToPortalResultSet(results);
            // Same five-column layout as QueryJobAssignmentsByServer; only the filter differs.
            int[] arPropIDs = new int[5];           
            arPropIDs[0] = 2048; 
            arPropIDs[1] = 16;
            arPropIDs[2] = 8;
            arPropIDs[3] = 524288;
            arPropIDs[4] = 65536;
            PTLocalizedStrings.LocalizeColumnInArray(vData, 20, 0, 2, 1, m_InternalSession);			
            PTQueryResult spQR = new PTQueryResult(arPropIDs, vData);
            return spQR;
        }
        catch( Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.QueryJobAssignmentsByFolder", "jobFolderID", new Integer(jobFolderID)});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}

	// ensures that only one copy of the assignment exists in the table
	public void AssignJobFolder(String serverName, int jobFolderID){
        // Four checks run before any write: group 1 membership, a name other than "*", a
        // registered server, and an existing admin folder on which the user has access level 3 or
        // more.
        try {
			if(false == PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1)){
				throw ThrowException("User is not allowed to assign job folders", -2147024891);
			}
			if(serverName.equals("*")){
				throw ThrowException("Illegal server name.", -2147024809);
			}
            serverName = XPStringUtility.ToUpperCase(serverName);
			// first check to make sure job server exists:
			IPTQueryResult result = QueryJobServerStatus(serverName);
			if(result.RowCount() == 0){
				throw ThrowException("Unknown job server.", -2147024809);
			}
	    	//Make sure folder actually exists
	       	if(false == PTJobManager.AdminFolderExists(m_InternalSession, jobFolderID)) {
	        	String msg = "Error in CPTScheduler::AssignJobFolder. Job folder " + jobFolderID + " does not exist.";
	        	throw ThrowException (msg, -2147024809);
			}
	        // now make sure current session has EDIT access to the admin folder
	        int lAccessLevel = PTAdminCatalog.GetAdminFolderAccessLevel (m_InternalSession, jobFolderID);
	        if (lAccessLevel < 3)
	        {
	            String msg = "Error in CPTScheduler::AssignJobFolder. " +
	            "User must have edit access on job (" + jobFolderID + ") in order to update a job history entry.";
	            throw ThrowException(msg, -2147024891);
	        }
			IOKDBTransaction transaction = null;
			try {
				transaction = m_InternalSession.BeginTrans();
				// first delete this folder from the assignment table to ensure no duplication:
				String query = JobsPkgSQL.GetQuery("DELETE_JOB_FOLDER_ASSIGNMENT");
				IOKDBCommand spCommand = m_InternalSession.CreateCommand(query);
				spCommand.SetString(0, serverName);
				spCommand.SetInt(1, jobFolderID);
				int affected = spCommand.Execute(transaction);

				if(affected > 0){ // folder already registered with server
					transaction.Abort();
					return;
				}
				query = JobsPkgSQL.GetQuery("INSERT_JOB_FOLDER_ASSIGNMENT");
				spCommand = m_InternalSession.CreateCommand(query);
				spCommand.SetString(0, serverName);
				spCommand.SetInt(1, jobFolderID);
				affected = spCommand.Execute(transaction);
				// roll back if number of rows affected is not one
				if (affected != 1)	{
					m_InternalSession.RollbackTrans(transaction);
					return;
				}
			}
			catch (Throwable e) {
				m_InternalSession.RollbackTrans(transaction);		
				throw XPException.GetInstance(e);
			}
			m_InternalSession.CommitTrans(transaction);
			String strMsg = "AssignJobFolder: registering folder id = " + jobFolderID + " with job server '" + serverName + "'";
			m_InternalSession.AuditMsg(0, 0, "Job Server Configuration", 2, strMsg);           
        }
        catch( Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.AssignJobFolder", "serverName", serverName,
					"jobFolderID", new Integer(jobFolderID)});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}
    
	// no transaction here
	public void UnassignJobFolder(String serverName, int folderID){
		try { 	
			// Permission here comes from activity right 30 in the session info, not from group 1
			// membership as in AssignJobFolder.
			if(false == m_InternalSession.GetSessionInfo().CheckForActivityRight(30)){
				throw ThrowException("User is not allowed to Unassign Job Folders", -2147024891);
			}
			if(serverName.equals("*")){
				throw ThrowException("Illegal server name", -2147024809);
			}
			    
			serverName = XPStringUtility.ToUpperCase(serverName);	    
			String query = JobsPkgSQL.GetQuery("DELETE_JOB_FOLDER_ASSIGNMENT");
			IOKDBCommand spCommand = m_InternalSession.CreateCommand(query);
			spCommand.SetString(0, serverName);
			spCommand.SetInt(1, folderID);
			// The deleted count is not checked, so unassigning a folder that was never assigned
			// still succeeds and is audited.
			spCommand.Execute();			
			String strMsg = "UnassignJobFolder: unregistering folder id = " + folderID + " with job server '" + serverName + "'";
			m_InternalSession.AuditMsg(0, 0, "Job Server Configuration", 2, strMsg);
		}
		catch( Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.UnassignJobFolder", "serverName", serverName,
					"folderID", new Integer(folderID)});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		} 
	}
    
	//IPTSCheduler.KillRunningJob
	public void KillRunningJob(int jobID, int softKillTimeout)
	{
		try
		{
			//check against bogus parameters
			if(jobID <= 0 || softKillTimeout < 0)
			{
				throw ThrowException("JobID must be positive and Timeout cannot be negative", -2147024809);
			} 
			//make sure we are connected to the database
			if(null == m_InternalSession)
			{
				throw ThrowException("Scheduler is not initialized.", -2147205117);
			} 
			//make sure user has AdminRights on the job object.
			int accessLevel = ((PTJobManager) GetScheduledJobs()).CheckUserAccessToSingleObject(m_InternalSession, jobID);
			// Killing needs access level 15 or more, above the 7 the history methods require.
			// UpdateJobHistoryEntry still applies its own group and level-7 checks afterwards.
			if(accessLevel < 15)
			{
				throw ThrowException("User does not have admin permissions to kill job " + jobID + ". Access is denied.", 
					-2147024891);
			} 
			//make sure job is still in queue as running
			boolean statusKillable = false;
			IPTQueryResult qry = ((PTJobManager)GetScheduledJobs()).QuerySingleObject(jobID);
			if(qry.RowCount() == 0)
			{
				throw ThrowException("Attempt to kill job " + jobID + " failed. Job not found.", -2147024809);
			} 
			// The last run time becomes the token's start time, so the update targets the history
			// row created for that run.
			XPDateTime lastruntime = qry.ItemAsXPDateTime(0, 131072);
			int jobStatus = qry.ItemAsInt(0, 536870912);
			// Only statuses 1, 5, 7 and 8 allow a kill request; a job in status 2, for example, is
			// rejected with an error naming that status.
			switch(jobStatus)
			{
				case 1:				
				case 5:
				case 7:
				case 8:
					statusKillable = true;
					break;
				default:
					break;
			} 
			//reject the kill request if job is not available to be killed
			if(!statusKillable)
			{
				throw ThrowException("Attempt to kill job " + jobID + " failed. Job status " +
								jobStatus + " does not permit killing.", -2147467259);
			} 
			//Add a job history entry to tell the Job Server to kill it
			Object[] token = new Object[2];
			token[0] = new Integer(jobID);
			token[1] = lastruntime;
			// A null end time with instance 0 selects the unfinished-record update, which binds
			// status 8 and this message with the job ID and last run time as the key. If no
			// history row has that start time, the update's one-row assertion fails.
			UpdateJobHistoryEntry(token, null, 8, "Job kill requested", 0);
			}
			catch(java.lang.Exception exc)
			{
				String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.KillRunningJob", "jobID", new Integer(jobID),
						"softKillTimeout", new Integer(softKillTimeout)});
				logger.Warn(exc, desc);
				throw XPException.GetInstance(desc, exc);
			} 
		}

	//IPTSCheduler.QueryJobsByOperation
	public IPTQueryResult QueryJobsByOperation(int classID, int objectID)
	{
        try
        {  	
			String query = JobsPkgSQL.GetQuery("QUERY_JOBS_BY_OPERATION");
			IOKDBCursor cursor = m_InternalSession.CreateCursor(query);
			// uid, clsid, objectid
			cursor.SetInt(0, m_InternalSession.GetSessionInfo().GetCurrentUserID());
			cursor.SetInt(1, classID);
			cursor.SetInt(2, objectID);
            
			IOKDBResultSet results = cursor.Open(-1);
			Object[][] vData = Global.InvertToPortalResultSet(results);
			// Six columns, labeled in query order.
			int[] arPropIDs = new int[6];
			arPropIDs[0] = 1;            
			arPropIDs[1] = 16;            
			arPropIDs[2] = 8;            
			arPropIDs[3] = 2048;            
			arPropIDs[4] = 131072;            
			arPropIDs[5] = 65536;

            PTLocalizedStrings.LocalizeColumnInArray(vData, 20, 0, 2, 1, m_InternalSession);			
            // create a PTQueryResult
            IPTQueryResult spQR = new PTQueryResult(arPropIDs, vData);
            return spQR;
        }
        catch( Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.QueryJobsByOperation", "classID", new Integer(classID),
					"objectID", new Integer(objectID)});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}     
	}

	public Object[][] GetPage(int lPageNumber)
	{
		try
		{
			int lBeginSeqID = 0;
			int lEndSeqID = 0;                                     
			// These values mean no usable open call preceded this one, so null is returned rather
			// than an error.
			if(m_nInstanceID == 0 || m_nLinesPerPage < 1 || (m_bSearchMode && (0 == m_strTargetText.length()))){
				logger.Info("Error in CPTScheduler::GetPage, OpenLogForRead must be called with valid values first.");
				return (Object[][])null;
			}
			//Check to make sure that this is a valid page number
			if(m_bSearchMode && (m_arSearchPageStartSeqIDs.GetSize() < 2 || lPageNumber > m_arSearchPageStartSeqIDs.GetSize()-1)){
				return (Object[][])null;
			}
			
			if(m_bSearchMode)
			{
				// important off by one!
				lBeginSeqID = XPConvert.ToInteger((Object)m_arSearchPageStartSeqIDs.GetElement(lPageNumber - 1)) - 1 ;
				lEndSeqID = XPConvert.ToInteger((Object)m_arSearchPageStartSeqIDs.GetElement(lPageNumber));
			}
			else
			{
				// Read mode derives bounds from the page size alone: with 50 lines per page, page
				// 2 gives 50 and 100.
				lBeginSeqID = (lPageNumber - 1)*m_nLinesPerPage;                                                
				lEndSeqID = lPageNumber * m_nLinesPerPage;
			}                               
			String strLinesQuery = JobsPkgSQL.GetQuery("QUERY_LOG_LINES");
			String strFindTextQuery = JobsPkgSQL.GetQuery("QUERY_LOG_FIND_TEXT");	
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(m_bSearchMode ? strFindTextQuery:strLinesQuery);
			// Binding order is begin, end, instance, and in search mode the LIKE pattern, built
			// the same way as in OpenLogForSearch.
			spCursor.SetInt(0, lBeginSeqID);                       
			spCursor.SetInt(1, lEndSeqID);
			spCursor.SetInt(2, m_nInstanceID);
			if(m_bSearchMode){
				XPStringBuilder sbSearchText = new XPStringBuilder();
				sbSearchText.Append("%");
	        	Global.PrepareLIKEStringParam(m_strTargetText,true,sbSearchText); // like condition
				sbSearchText.Append("%");
				
	        	String strSearchText = sbSearchText.toString();
				logger.Info("Log File Search for " + strSearchText);
				spCursor.SetString(3, strSearchText);
			}
			IOKDBResultSet results = spCursor.Open(-1);
            Object[][] vData = Global.InvertToPortalResultSet(results);
			// copy target text and lower case it
			String strTargetTxt = XPStringUtility.ToLowerCase(m_strTargetText);
			Object[][] saResults = (Object[][])null;
			if(!results.IsEmpty()){
				//
				// put it in a three-column array:
				int nRows = vData[0].length;
				saResults = new Object[nRows][3];
				for(int i=0; i<nRows; i++)
				{
					int lSeqID = XPConvert.ToInteger(vData[0][i]);
					String strLine = XPConvert.ToString(vData[1][i]);
					if(m_bSearchMode)
					{
						// html encode the line; the find text is not encoded.
						strLine = XPHttpUtility.HtmlEncode(strLine);
						// copy and lower case it for searching, as we add <B> tags
						// to the actual string object
						String strCopy = XPStringUtility.ToLowerCase(strLine);
						// hunt for target text, and add bold tags
						int lPos = 0;
						int lReplacements = 0;
						int len = 0;
						// Each pass finds the next match from position len. The cap of 1331 stops
						// the search, so later matches stay unbolded.
						while ((lPos != -1) && (len < 1331))
						{
							if(len >= strCopy.length()){
								lPos = -1;
							} else {
								lPos = XPStringUtility.IndexOf(strCopy, strTargetTxt, len);
							}
							if(lPos != -1) {
								// Each earlier insertion made strLine 7 characters longer.
								// Example: line "ab ab" with target "ab" becomes "<B>ab</B> ab" at
								// match 0; the second match, at 3 in the copy, lands at 3 + 7 =
								// 10, giving "<B>ab</B> <B>ab</B>".
								int lTruePos = lPos + (lReplacements * ((3+4)) );     // 3+4 is the length of the two <B> tags
								strLine = strLine.substring(0,lTruePos) + "<B>" + strLine.substring(lTruePos); 
								// The closing tag goes after the 3-character opening tag plus the
								// matched text.
								int nPosAfterTarget = (lTruePos + 3 + strTargetTxt.length());
								strLine = strLine.substring(0,nPosAfterTarget) + "</B>" + strLine.substring(nPosAfterTarget);
								lReplacements++;
							}
							// continue searching right after the match
							len = lPos + strTargetTxt.length();
						}
					}
					// compute rowinpage, modulo logic here same as in OpenLogForSearch
					int lLine = (lSeqID % m_nLinesPerPage);
					saResults[i][0] = new Integer(((lSeqID - 1) / m_nLinesPerPage) + 1); // pagenum
					saResults[i][1] = new Integer((0 == lLine) ? m_nLinesPerPage : lLine); // rowinpage                      
					saResults[i][2] = strLine;
				}				
			}			
			return saResults;
		 }
		 catch( Exception exc)
		 {
			 String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.GetPage", "lPageNumber", new Integer(lPageNumber)});
			 logger.Warn(exc, desc);
			 throw XPException.GetInstance(desc, exc);
		 } 
	}

	// PTScheduler::OpenLogForRead
	public int OpenLogForRead(int lInstanceID, int lLinesPerPage)
	{
		try
		{
			
			// A page size below 1 is rejected before any state changes.
			if(lLinesPerPage < 1)
			{
				throw ThrowException("Must request at least one line per page", -2147467259);
			} 
			// Search state is turned off and the page list cleared; m_strTargetText stays set but
			// is unused while m_bSearchMode is false.
			m_bSearchMode = false;
			m_nInstanceID = lInstanceID;
			m_nLinesPerPage = lLinesPerPage;
			m_arSearchPageStartSeqIDs.Clear();		
			String query = JobsPkgSQL.GetQuery("QUERY_LOG_COUNT_LINES");
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(query);
			spCursor.SetInt(0, lInstanceID);
			// The count query yields a single tally row; an empty result means 0 pages.
			IOKDBResultSet results = spCursor.Open(1); // one row
			if(results.IsEmpty())
				return 0;
			IOKDBRow spRow = results.GetRow(0);
			int nCount = spRow.GetInt("TALLY");
			// compute how many pages using formula for number of pages:
			int lPages = (nCount / lLinesPerPage);
			if(0 != (nCount % lLinesPerPage))
				lPages++;			
			return lPages;
		}
		catch( Exception exc)
		{
		   String desc = Global.DescribeFuncForError(exc, new Object[] { "PTScheduler.OpenLogForRead", "lInstanceID", new Integer(lInstanceID),
		   "lLinesPerPage", new Integer(lLinesPerPage)});
		   logger.Warn(exc, desc);
		   throw XPException.GetInstance(desc, exc);
		}
	}


	public static void DeleteJobFolderAssignments(InternalSession spInternalSession, int lFolderID, IOKDBTransaction vTransContext){
		// removes all job server assignments of the given admin folder.
		// the caller is responsible for bracketing this code with a database transaction
		// if appropriate.
		IOKDBCommand spCommand = spInternalSession.CreateCommand(JobsPkgSQL.GetQuery("DELETE_ALL_JOB_FOLDER_BY_ID"));
		// Only the folder ID is bound, so the folder's assignments to every server are removed. No
		// permission check is made, unlike UnassignJobFolder.
		spCommand.SetInt(0, lFolderID);
		spCommand.Execute(vTransContext);
	}  
    
    public static int ScheduleImmediateJob(InternalSession spIS, int lClassID, int lObjectID, int iUserID)
    {
		// Stays -1 unless the job is created. Errors after creation are not caught here and reach
		// the caller unwrapped.
		int lJobID = -1;
        // Because the method is static, the job manager is reached through the session's
        // scheduler.
        IPTObjectManager spJobManager = spIS.GetSession().GetScheduler().GetScheduledJobs();

		/** 
		 * Return value:
		 * Return -1 if user does not have sufficient permissions to create a new job that is used for asynchronous operation
		 */

		// 1. Create a new job.
		IPTJob spJob;
		try{
			// Any failure to create the job is reported as insufficient access: an error is logged
			// and -1 is returned with nothing else done.
			spJob = (IPTJob)spJobManager.Create(6);
		}
		catch (Exception e){
			logger.Error("*** Critical Error in PTScheduler::ScheduleImmediateJob: User does not have sufficient access to schedule a job.  Please perform the operation synchronously.");
			return lJobID;				
		}

		// 2. Set job name 
		IPTObject spObj = GetOperationObject(spIS, lClassID, lObjectID);

		final String NAME = "Async operation for ";
		String strJobName = NAME + spObj.GetName();
		final String EXT =  "This job performs operation on the object with the following description: ";
		String strJobDesc = EXT + spObj.GetDescription();
		// A description longer than 255 characters becomes its first 252 characters plus "...",
		// for exactly 255.
		if(strJobDesc.length() > 255)
			strJobDesc = XPStringUtility.Substring(strJobDesc,0,252)+"...";
		
		// 3. Set job description 
		XPDateTime	vtNow = InternalSession.GetDatabaseService().GetDatabaseTime();
		spJob.SetName(strJobName);
		spJob.SetDescription(strJobDesc);
		
		// 4. Set the job's schedule to run once as soon as possible with expiration of 30 days
		spJob.SetSettings(1, vtNow);
		// manually set the schedule to once right after the job is saved
		spJob.SetSettings(6, 1);
		// 5. Delete the job when it is done
		spJob.SetDeleteWhenDone(true);				
		IPTAccessList acl = spJob.GetACL();		
		// The user ends with at least access level 3 on the job: an existing entry below 3 is
		// raised, a higher one is kept, and a missing one is added at 3.
		IPTAccessListEntry ace = acl.Find(1, iUserID);
		
		// add new ACE for this user, or increase existing perms for this user
		if(null != ace){
			if (ace.GetAccessLevel() < 3)		
				ace.SetAccessLevel(3);
		}
		else
		{
			acl.Add(1, iUserID, 3, "ABO owner", -1,  false);
		}
		
		// set expiration to 30 actual days
		final long MILLISECS_PER_SEC		= 1000;
		final long SECONDS_PER_MINUTE	= 60;
		final long MINUTES_PER_HOUR		= 60;
		final long HOURS_PER_DAY		= 24;
		final long DAYS_OF_EXP			= 30;
		// All factors are long, so 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 is computed in long
		// arithmetic; as an int it would exceed 2,147,483,647 and overflow.
		final long lExpMilliSeconds		= (DAYS_OF_EXP * HOURS_PER_DAY * MINUTES_PER_HOUR * SECONDS_PER_MINUTE * MILLISECS_PER_SEC);		

		IPTSchedule spSchedule = spJob.GetSchedule();		
		spSchedule.SetStartTimestamp(vtNow);
		// Expiry is the start time plus 30 days in milliseconds.
		spSchedule.SetUntilTimestamp(new XPDateTime(vtNow.GetTimeInMilliSeconds() + lExpMilliSeconds));		
		spSchedule.SetScheduleType(1); // schedule type
		
		IPTServerContext spSC = spJob;
		// Store runs first; adding the list entry, releasing the lock and reading the ID follow in
		// that order.
		spSC.Store(); 
		
		/** 
		 * 6. Add a job entry.
		 */
		spJob.AddJobListEntry(0, lClassID, lObjectID);		
        
		// release the object lock
		spSC.UnlockObject();
		// get object id and return it
		lJobID = spSC.GetObjectID();
		// A zero ID after storing fails the assertion instead of being returned.
		OpenCode.Assert(0 != lJobID);
		

		return lJobID;
    }


	private static IPTObject GetOperationObject(InternalSession spIS, int lClassID, int lObjectID)
	{
		IPTSession spSession = spIS.GetSession();
		IPTObject 				spObject;
		// special handling for admin folders
		if (20 == lClassID ){
			spObject = spSession.GetAdminCatalog().OpenAdminFolder(lObjectID, false);
		}
		else if (17 == lClassID) { // open a catalog folder
			spObject = spSession.GetCatalog().OpenFolder(lObjectID, false);
		}
		else {
			IPTObjectManager spOM = spSession.GetObjectManagers(lClassID);
			spObject = (IPTObject) spOM.Open(lObjectID, false);
		}
		return spObject;
	}


}
