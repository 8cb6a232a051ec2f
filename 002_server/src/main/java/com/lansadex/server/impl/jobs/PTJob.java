/*
 * Represents a scheduled job: its settings live in memory, while its ordered list of operations is
 * stored as database rows keyed by job ID and position index. Settings are read and written
 * through integer setting codes. They persist through a property bag (Serialize) or a migration
 * element (Export/Import), with the schedule saved as a nested object. List edits run inside a
 * transaction on the internal session, shifting the indexes of neighbouring rows so positions stay
 * contiguous. Most methods hold the object's synchronize lock. Every failure is logged and
 * rethrown wrapped in an XPException that carries the function name and arguments.
 */
package com.lansadex.server.impl.jobs;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTJob;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSchedule;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

public class PTJob extends PTBaseObject implements IPTJob {

	// /////////////////////////////////////////////////////////////////////////
	// Properties
	// /////////////////////////////////////////////////////////////////////////
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Job, PTJob.class);
	/**
	 * Created once in the constructor and never replaced; its own dirty flag feeds GetDirty, and
	 * SetDirty(false) clears it.
	 */
	private PTSchedule		m_Schedule;
	/**
	 * Holds Global.INVALID_DATE while unset; Serialize and Export compare by reference and skip
	 * saving only when the field holds that exact instance.
	 */
	private XPDateTime		m_LastRuntime;
	private XPDateTime		m_NextRuntime;
	/**
	 * Can only become true for jobs whose object ID is above 99; see SetDeleteWhenDone.
	 */
	private boolean			m_DeleteWhenDone;
	/**
	 * SetSettings code 3 accepts only 0 to 3; the constructor starts it at 2.
	 */
	private int				m_LogLevel;		// job log level
	/**
	 * SetSettings code 4 accepts any value of 0 or more.
	 */
	private int				m_Timeout;		// job timeout value
	/**
	 * SetSettings code 5 accepts only 2 or 3; the constructor starts it at 3.
	 */
	private int				m_TimeoutUnits;	// job timeout units
	/**
	 * Stored as an int flag; SetSettings code 6 allows only 0 or 1.
	 */
	private int				m_ContinueOnErrors; // whether a job should continue on subsequent errors


	// /////////////////////////////////////////////////////////////////////////
	// Properties - END
	// /////////////////////////////////////////////////////////////////////////


	// ///////////////////////////////////////////////////////////////////////////////////////
	// Instance Members
	// ///////////////////////////////////////////////////////////////////////////////////////
	public PTJob(	IInternalManagedObjectServerContext  serverContext,
					InternalSession session)
	{
		super(serverContext, session);

		SetName("New Job");
		SetDescription("");
		m_DeleteWhenDone = false;
		// The unset sentinel means Serialize and Export leave out the NEXTRUNTIME and LASTRUNTIME
		// keys until a real date is set.
		m_LastRuntime = Global.INVALID_DATE;
		m_NextRuntime = Global.INVALID_DATE;
		m_LogLevel = 2;
		m_Schedule = new PTSchedule();
		m_Timeout = 0;
		m_TimeoutUnits = 3;
		m_ContinueOnErrors = 0;
	}


	public int GetClassID()
	{
		return 256;
	}

	/**
	 * Reads this job's operation-list rows into a three-column query result. Export reads the
	 * 33554432 column as object ID and the 67108864 column as class ID. AddJobListEntry,
	 * RemoveJobListEntry and Import call this while already holding the lock, which works because
	 * Java monitors are reentrant.
	 */
	public IPTQueryResult QueryJobList()
	{
		try
		{
			IPTQueryResult spQR;
			synchronized (GetSynchronizeLock())
			{
				CheckForNewlyCreated();
				CheckSessionAvailable();

				int			nJobID = GetObjectID ();

				// Run the query
				String	strQuery = JobsPkgSQL.GetQuery("QUERY_JOB_LIST");

				IOKDBCursor		spCursor = GetInternalSession().CreateCursor(strQuery);

				// Parameter 0 binds the job's own object ID, so only this job's rows are returned.
				spCursor.SetInt(0, nJobID);

				IOKDBResultSet	results = spCursor.Open(-1);

				// Package up the results into a query result
				int[] arPropIDs = {16777216, 33554432, 67108864};
			
				// The property IDs are given in the column order the result set is expected to
				// carry after Global.InvertToPortalResultSet.
				spQR = new PTQueryResult(arPropIDs,
											Global.InvertToPortalResultSet(results));
				
			}
			return spQR;
		}
		catch(Exception exc)
		{
            // Same pattern as every catch below: log at warning level, then rethrow wrapped, so
            // the caller sees the function name and arguments.
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.QueryJobList"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Inserts an operation at position nIndex. A negative nIndex, or one equal to the current row
	 * count, adds at the end; anything above the count is rejected. Example: with rows 0..2,
	 * nIndex 3 appends, nIndex 4 throws, and nIndex 1 runs the increment query with 1 before
	 * inserting at 1.
	 */
	public void AddJobListEntry(	int					nIndex,
									int					nClassID,
									int					nObjectID)
	{
		try
		{
			synchronized (GetSynchronizeLock())
			{
				CheckSessionAvailable();
				CheckForNoWriteLock(false);

				// Object IDs 0 to 99 are treated as built-in and refused here, before any
				// transaction opens, so nothing is written.
				int			nJobID = GetObjectID();

				// Don't allow changes to built-in jobs
				if (nJobID <= 99)
					ThrowException("Error: built-in job operation lists cannot be modified.", -2147024891);

				InternalSession spIS = GetInternalSession();

				// Both branches re-query the list; the row count is the append position and also
				// the upper bound for an explicit index.
				if (nIndex < 0)
				{
					// With a negative nIndex, append the job list entry
					IPTQueryResult spQR = QueryJobList();
					nIndex = spQR.RowCount();
				}
				else
				{
					IPTQueryResult spQR = QueryJobList();
					int nCount = (int) spQR.RowCount();

					// nIndex equal to nCount is accepted and places the entry right after the last
					// one.
					if (nIndex > nCount)
					{
						ThrowException("Error: Invalid index specified (" + nIndex + " is not between 0 and "
							+ nCount + ")", -2147024809);
					}
				
				}

				// Stays null if BeginTrans itself throws; that null is then what the rollback call
				// receives.
				IOKDBTransaction vTransContext=null;
				try
				{
					vTransContext = spIS.BeginTrans();
					// First, increment all job indexes which have indices >= nIndex
					String	strQuery = JobsPkgSQL.GetQuery("INCREMENT_JOB_LIST_INDEXES");

					IOKDBCommand spCommand = spIS.CreateCommand(strQuery);

					spCommand.SetInt(0, nJobID);
					spCommand.SetInt(1, nIndex);

					// The increment runs before the insert in the same transaction, so room is
					// made at nIndex before the new row takes that index.
					spCommand.Execute(vTransContext);


					// Create a new job list entry with the specified index
					strQuery = JobsPkgSQL.GetQuery("INSERT_JOB_LIST_ENTRY");

					spCommand = spIS.CreateCommand(strQuery);

					spCommand.SetInt(0, nJobID);
					spCommand.SetInt(1, nClassID);
					spCommand.SetInt(2, nObjectID);
					spCommand.SetInt(3, nIndex);

					spCommand.Execute(vTransContext);

				}
				catch (Throwable e)
				{
					// Any Throwable, including a ThrowException raised inside the try, rolls back
					// both commands. The outer catch then logs and wraps the exception a second
					// time.
					spIS.RollbackTrans(vTransContext);
					throw XPException.GetInstance(e);
				}
				// Commit sits outside the inner try, so it runs only when both commands succeeded;
				// a failing commit goes straight to the outer catch without a rollback.
				spIS.CommitTrans(vTransContext);
			} // end synchronized (GetSynchronizeLock())
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.AddJobListEntry", "nIndex", nIndex, "nClassID", nClassID, "nObjectID", nObjectID});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Deletes the row at nIndex, then runs the decrement query with the same index in the same
	 * transaction. If no row matched, the Throwable catch rolls back and nothing changes.
	 */
	public void RemoveJobListEntry(	int		nIndex)
	{
		try
		{
			synchronized (GetSynchronizeLock())
			{
				CheckSessionAvailable();
				CheckForNoWriteLock(false);

				int			nJobID = GetObjectID();

				// Don't allow changes to built-in jobs
				if (nJobID <= 99)
					ThrowException("Error: built-in job operation lists cannot be modified.", -2147024891);

				InternalSession spIS = GetInternalSession();

				// Negative indexes fail before the transaction; indexes past the end are caught
				// later by a zero affected-row count.
				if (nIndex < 0)
					ThrowException("Invalid index.", -2147024809);

				IOKDBTransaction vTransContext=null;
				try
				{
					vTransContext = spIS.BeginTrans();

					// Remove the specified job list entry
					String		strQuery = JobsPkgSQL.GetQuery("DELETE_JOB_LIST_ENTRY");
					IOKDBCommand spCommand = spIS.CreateCommand(strQuery);

					spCommand.SetInt(0, nJobID);
					spCommand.SetInt(1, nIndex);

					int nAffected = spCommand.Execute(vTransContext);

					// At most one row may exist per job and index; a larger count trips the
					// assertion.
					OpenCode.Assert(1 == nAffected || 0 == nAffected);

					// Throwing here lands in the catch below, so the transaction is rolled back
					// before the decrement can run.
					if (0 == nAffected)
						ThrowException("Invalid index.", -2147024809);

					// Fix all job list entries currently in the table.
					strQuery = JobsPkgSQL.GetQuery("DECREMENT_JOB_LIST_INDEXES");

					spCommand = spIS.CreateCommand(strQuery);

					spCommand.SetInt(0, nJobID);
					spCommand.SetInt(1, nIndex);

					nAffected = spCommand.Execute(vTransContext);
				}
				catch (Throwable e)
				{
					spIS.RollbackTrans(vTransContext);
					throw XPException.GetInstance(e);
				}
				spIS.CommitTrans(vTransContext);
			} // end synchronized (GetSynchronizeLock())
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.RemoveJobListEntry", "nIndex", nIndex});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Returns the held schedule object itself, so changes a caller makes through it show up in
	 * GetDirty via the schedule's own flag.
	 */
	public IPTSchedule GetSchedule()
	{
		try
		{
			synchronized (GetSynchronizeLock())
			{
				return m_Schedule;
			}
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.GetSchedule"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}

	public boolean GetDeleteWhenDone()
	{
		try
		{
			synchronized (GetSynchronizeLock())
			{
				return m_DeleteWhenDone;
			}
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.GetDeleteWhenDone"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}


	/**
	 * Only a request for true is checked against the built-in range; false is always accepted. The
	 * object is marked dirty even when the value does not change.
	 */
	public void SetDeleteWhenDone(boolean bDeleteIt)
	{
		try
		{
			synchronized (GetSynchronizeLock())
			{
				if(bDeleteIt)
				{
					// Don't allow deleting builtin objects
					int nJobID = GetObjectID();
					if (nJobID <= 99)
						ThrowException("Error: built-in jobs cannot be set to delete when done.", -2147024891);
				}

				m_DeleteWhenDone = false != bDeleteIt;

				SetDirty(true);
			} // end synchronized (GetSynchronizeLock())
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.SetDeleteWhenDone", "bDeleteIt", new Boolean(bDeleteIt)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}

	/**
	 * Throws when the job has exactly one operation and returns false for any other count,
	 * including an empty list. It also calls QueryJobList, with its session checks.
	 */
	public boolean GetIsSuspendable()
	{
		try
		{
			boolean result = false;

			IPTQueryResult qr = QueryJobList();
			
			switch (qr.RowCount())
			{
				case 1:
					ThrowException("Method obselete. No IPTScheduledOperation with new Automation server.", -2147467263);
					break;
					
				default:						
					break;
			}
			
			return result;
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.GetIsSuspendable"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}

	
	/**
	 * Like ResumeJob, SaveCheckpoint, GetStatus and SetStatus, this always throws; its own catch
	 * logs and rewraps the error, so the return statement is never reached.
	 */
	public boolean SuspendJob()
	{
		try
		{
			ThrowException("Method obselete. No IPTScheduledOperation with new Automation server.", -2147467263);
			return true;
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.SuspendJob"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}

	public boolean ResumeJob()
	{
		try
		{
			ThrowException("Method obselete. No IPTScheduledOperation with new Automation server.", -2147467263);
			return true;
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.ResumeJob"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}


	public boolean SaveCheckpoint()
	{
		try
		{
			ThrowException("Method obselete. No IPTScheduledOperation with new Automation server.", -2147467263);
			return true;
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.SaveCheckpoint"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}


	public int GetStatus()
	{
		try
		{
			ThrowException("Method obselete. No IPTScheduledOperation with new Automation server.", -2147467263);
			return 0;
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.GetStatus"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}

	public void SetStatus(	int		status)
	{
		try
		{
			ThrowException("Method obselete. No IPTScheduledOperation with new Automation server.", -2147467263);
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.SetStatus", "status", new Integer(status)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}


	/**
	 * Reports dirty if either the schedule or the base object is dirty, checking the schedule
	 * first; it takes no lock.
	 */
	public boolean GetDirty()
	{
		if (m_Schedule.GetDirty())
		{
			return true;
		}
		else
		{
			return super.GetDirty();
		}
	}

	/**
	 * Passing true marks only the base object. Passing false also clears the schedule, so after
	 * that call GetDirty reads false for both.
	 */
	public void SetDirty(boolean bDirty)
	{
		super.SetDirty(bDirty);
		if (false == bDirty)
		{
			// Clear dirty flag on the schedule
			m_Schedule.SetDirty(false);
		}
	}

	/**
	 * Integer codes 3 to 6 map to log level, timeout, timeout units and continue-on-errors. Date
	 * codes 1 and 2 belong to GetSettingsAsXPDateTime; any other code throws. ThrowException's
	 * result is thrown so the compiler sees every branch end.
	 */
	public int GetSettingsAsInt(	int		Setting)
	{
		try
		{
			synchronized (GetSynchronizeLock())
			{
				switch (Setting)
				{
					
					case 3:
						return m_LogLevel;

					case 4:
						return m_Timeout;

					case 5:
						return m_TimeoutUnits;
						
					case 6:
						return m_ContinueOnErrors;
	
					default:
						throw ThrowException("Unsupported job setting.", -2147467263);
				}
			} // end synchronized (GetSynchronizeLock())
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.GetSettingsAsInt", "Setting", new Integer(Setting)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}

	/**
	 * Code 1 returns the next runtime and code 2 the last runtime; either may be the INVALID_DATE
	 * sentinel.
	 */
	public XPDateTime GetSettingsAsXPDateTime(	int		Setting)
	{
		try
		{
			synchronized (GetSynchronizeLock())
			{
				switch (Setting)
				{
					
					case 1:
						return m_NextRuntime;

					case 2:
						return m_LastRuntime;

					default:
						throw ThrowException("Unsupported job setting.", -2147467263);
				}
			} // end synchronized (GetSynchronizeLock())
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.GetSettingsAsXPDateTime", "Setting", new Integer(Setting)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}

	/**
	 * The base class serializes first, then the job fields under fixed keys. On load, each current
	 * value is the default, so a missing key keeps what the object already had. Missing dates
	 * therefore stay at the sentinel, and the boolean travels as 0 or 1.
	 */
	public void Serialize(							IXPPropertyBag						bag,
													boolean								storing)
	{
		try
		{
			super.Serialize (bag, storing);
			
			if (storing)
			{
				PXOBJECT_SAVE(bag, "SCHEDULE", m_Schedule);
				PXINT_SAVE(bag, "LOGLEVEL", m_LogLevel);
				PXINT_SAVE(bag, "DELETEWHENDONE", (m_DeleteWhenDone ? 1 : 0));
				PXINT_SAVE(bag, "TIMEOUT", m_Timeout);
				PXINT_SAVE(bag, "TIMEOUTUNITS", m_TimeoutUnits);
				PXINT_SAVE(bag, "CONTINUEONERRORS", m_ContinueOnErrors);

				if (m_NextRuntime != Global.INVALID_DATE)
					PXDATE_SAVE(bag, "NEXTRUNTIME", m_NextRuntime);

				if (m_LastRuntime != Global.INVALID_DATE)
					PXDATE_SAVE(bag, "LASTRUNTIME", m_LastRuntime);			
			}
			else
			{
				PXOBJECT_LOAD(bag, "SCHEDULE", m_Schedule);
				m_LogLevel	= PXINT_LOAD(bag, "LOGLEVEL", m_LogLevel);
				m_DeleteWhenDone	= 0 != PXINT_LOAD(bag, "DELETEWHENDONE", m_DeleteWhenDone ? 1 : 0) ;
				m_Timeout = PXINT_LOAD(bag, "TIMEOUT", m_Timeout);
				m_TimeoutUnits = PXINT_LOAD(bag, "TIMEOUTUNITS", m_TimeoutUnits);
				m_ContinueOnErrors = PXINT_LOAD(bag, "CONTINUEONERRORS", m_ContinueOnErrors);
				m_NextRuntime = PXDATE_LOAD(bag, "NEXTRUNTIME", m_NextRuntime);
				m_LastRuntime = PXDATE_LOAD(bag, "LASTRUNTIME", m_LastRuntime);
			}
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.Serialize", "bag", bag, "storing", new Boolean(storing)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}

	/**
	 * Integer setter. Code 1 clears the next runtime whatever the value, and code 2 is not
	 * accepted here. A failed check throws before the field is assigned and before SetDirty runs,
	 * so a rejected value leaves the object unchanged.
	 */
	public void SetSettings(	int		setting,
								int		value)
	{
		try
		{
			synchronized (GetSynchronizeLock())
			{
				switch (setting)
				{
					case 1:
						m_NextRuntime = Global.INVALID_DATE;
						break;

					case 3:
						// Only log levels 0 to 3 fall through; for example, 4 throws, and the
						// assignment below is skipped.
						switch (value)
						{
							case 0:
							case 1:
							case 2:
							case 3:
								break;
							default:
								ThrowException("Invalid log level setting.", -2147024809);
								break;
						}
						m_LogLevel = value;
						break;

					case 4:
						int nTimeout = value;
						if (nTimeout < 0)
							ThrowException("Invalid timeout. Must be >= 0.", -2147024809);
						m_Timeout = nTimeout;
						break;
					case 5:
						int nUnits = value;
						// For example, value 1 is rejected, and only 2 or 3 is stored.
						if (nUnits != 2 && nUnits != 3)
							ThrowException("Invalid timeout unit type. Only minutes and hours are supported.", -2147024809);

						m_TimeoutUnits = nUnits;
						break;
				
					case 6:
						int nContinueOnErrors = value;
						if (nContinueOnErrors < 0 || nContinueOnErrors > 1)
							ThrowException("Invalid value. 0/1 only.", -2147024809);
						m_ContinueOnErrors = nContinueOnErrors;
						break;
					default:
						ThrowException("Unsupported job setting.", -2147024809);
						break;
				}

				// Only reached if ok
				SetDirty(true);
			} // end synchronized (GetSynchronizeLock())
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.SetSettings", "setting", new Integer(setting), "value", new Integer(value)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}

	/**
	 * Date setter for codes 1 and 2. A date earlier than INVALID_DATE's millisecond value is
	 * rejected, while one exactly equal is accepted. A null value fails on the millisecond call
	 * and is wrapped by the catch.
	 */
	public void SetSettings(	int			setting,
								XPDateTime	value)
	{
		try
		{
			synchronized (GetSynchronizeLock())
			{
				XPDateTime date = value;

				switch (setting)
				{
					case 1:
						if (date.GetTimeInMilliSeconds() < Global.INVALID_DATE.GetTimeInMilliSeconds())
						{
							ThrowException("NEXTRUNTIME is invalid.", -2147024809);
						}
						m_NextRuntime = date;
						break;
	
					case 2:
						if (date.GetTimeInMilliSeconds() < Global.INVALID_DATE.GetTimeInMilliSeconds())
							ThrowException("LASTRUNTIME is invalid.", -2147024809);

						m_LastRuntime = date;
						break;
	
					default:
						ThrowException("Unsupported job setting.", -2147024809);
						break;
				}

				// Only reached if ok
				SetDirty(true);
			} // end synchronized (GetSynchronizeLock())
		}
		catch(Exception exc)
		{
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTJob.SetSettings", "setting", new Integer(setting), "value", value});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
		}		
	}
	
	// +-------------------------------------------------------------------------
	// 
	//  Method:     PTJob::Export
	// 
	//  Synopsis:   Serialize self into migration framework
	// 
	// --------------------------------------------------------------------------
	public IPTMigrationElement Export(IXPPropertyBag			pMigrationConfigBag)
	{
		// Builds a migration element holding the basic data plus a PTJOB complex element, using
		// the same keys as Serialize. It takes no lock and has no catch, so errors reach the
		// caller unwrapped.
		IPTMigrationElement spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());

	
		boolean bStoring = true;
		ExportBasic (spME, pMigrationConfigBag);
		spME.BeginComplexElement("PTJOB", bStoring);
		
		// schedule
		m_Schedule.Export(spME);
			
		// basic job properties
		MigrationHelpers.PXINT_SAVE(spME, "LOGLEVEL", m_LogLevel);
		MigrationHelpers.PXINT_SAVE(spME, "DELETEWHENDONE",XPConvert.ToInteger( m_DeleteWhenDone));
		MigrationHelpers.PXINT_SAVE(spME, "TIMEOUT", m_Timeout);
		MigrationHelpers.PXINT_SAVE(spME, "TIMEOUTUNITS", m_TimeoutUnits);
		MigrationHelpers.PXINT_SAVE(spME, "CONTINUEONERRORS", m_ContinueOnErrors);
		if (m_NextRuntime != Global.INVALID_DATE)
			MigrationHelpers.PXDATE_SAVE(spME, "NEXTRUNTIME", m_NextRuntime);
		if (m_LastRuntime != Global.INVALID_DATE)
			MigrationHelpers.PXDATE_SAVE(spME, "LASTRUNTIME", m_LastRuntime);

		// Operations
		IPTQueryResult ptOperations = QueryJobList();
		int nNumOperations = ptOperations.RowCount();
		if(nNumOperations> 0)
		{
				// Create array to hold MigrationReference
			MigrationReference [] refArr = new MigrationReference[nNumOperations];
			// Every reference gets the same dependency type value 5.
			int nDependencyTypes = 5;
			
			for(int i = 0; i < nNumOperations; i++)
			{
				// Extract information from reult query
				int nClassID = ptOperations.ItemAsInt(i,67108864);
				int nObjectID = ptOperations.ItemAsInt(i,33554432);
				// Create MigrationReference object and fill properties
				refArr[i] = new MigrationReference(nDependencyTypes,nClassID,nObjectID);
			}
			// The array is written only when the job has operations; Import treats a missing or
			// empty array as leaving the current list alone.
			MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME,"JOBOPERATIONS",refArr);
		}
		spME.EndComplexElement("PTJOB");
		return spME;
	}
				
		// +-------------------------------------------------------------------------
		// 
		//  Method:     PTJob::Import
		// 
		//  Synopsis:   load from the migration framework
		// 
		// --------------------------------------------------------------------------
	public void Import(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag)
	{
		// Reads back what Export wrote. A missing integer key falls back to 0 rather than to the
		// current value, and loaded values are assigned directly without the range checks in
		// SetSettings.
		synchronized (GetSynchronizeLock()) 
		{
			boolean bStoring = false;
			int nObjectID;
			ImportBasic(spME, spMigrationConfigBag);
			spME.BeginComplexElement("PTJOB", bStoring);
		
			// schedule		
			m_Schedule.Import(spME);
		
			// basic job properties
			m_LogLevel = MigrationHelpers.PXINT_LOAD(spME, "LOGLEVEL", 0);
			m_DeleteWhenDone = XPConvert.ToBoolean(MigrationHelpers.PXINT_LOAD(spME, "DELETEWHENDONE", 0));
			m_Timeout = MigrationHelpers.PXINT_LOAD(spME, "TIMEOUT", 0);
			m_TimeoutUnits = MigrationHelpers.PXINT_LOAD(spME, "TIMEOUTUNITS", 0);
			m_ContinueOnErrors = MigrationHelpers.PXINT_LOAD(spME, "CONTINUEONERRORS", 0);
			m_NextRuntime = MigrationHelpers.PXDATE_LOAD(spME, "NEXTRUNTIME", Global.INVALID_DATE);
			m_LastRuntime = MigrationHelpers.PXDATE_LOAD(spME, "LASTRUNTIME", Global.INVALID_DATE);
		
			MigrationReference[] refArray = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "JOBOPERATIONS");

			if (null != refArray && refArray.length > 0) 
			{
				// Clear the current operation list unless the server context is in lock state 2
				if (2 != GetServerContext().GetLockState()) 
				{
					IPTQueryResult ptOperations = QueryJobList();
					int nNumOps = ptOperations.RowCount();
					for (int i = 0; i < nNumOps; i++) {
						nObjectID = ptOperations.ItemAsInt(i, 16777216);
						// Remove the first entry of the current list.
						try
						{
							RemoveJobListEntry(0);
						} 
						catch (Exception exc)
						{
							// continue with the next one.
						}
					}
				}
		
				// Reset only if imported array has values.
				int nNumNewOps = refArray.length;
				// Advanced only after a successful insert, so failed or zero-ID entries leave no
				// gaps. When the list was not cleared, inserting at 0, 1 and so on puts the
				// imported entries before the existing ones.
				int nNewIndex = 0;
		
				for (int i = 0; i < nNumNewOps; i++) {
					nObjectID = refArray[i].GetObjectID();
		
					if (0 != nObjectID) {
						try
						{
							// When the list was cleared, nNewIndex equals the current entry count, so
							// each call appends. Entries with object ID 0 are skipped, and any failed
							// insert is swallowed so the rest are still tried.
							AddJobListEntry(nNewIndex, refArray[i].GetClassID(), nObjectID);
							nNewIndex++;
						} 
						catch (Exception exc)
						{
							// continue with the next one.
						}
					}
				}
			}
		
			spME.EndComplexElement("PTJOB");
		} // end synchronized (GetSynchronizeLock())
	}
	// 
	// +-------------------------------------------------------------------------
	// 
	//  Method:     PTJob::DeleteJobInfo
	// 
	//  Synopsis:   delete the operation list records of a job.
	// 
	// --------------------------------------------------------------------------
	public static void DeleteJobInfo(InternalSession spIS, int nJobID)
	{
		// Run the query
        String	 strQuery = JobsPkgSQL.GetQuery("DELETE_JOB_LIST");
        IOKDBCommand spCommand = spIS.CreateCommand(strQuery); 
        
        spCommand.SetInt(0, nJobID);
        spCommand.Execute();
	}

}
