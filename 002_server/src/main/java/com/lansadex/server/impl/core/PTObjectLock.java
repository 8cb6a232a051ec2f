/*
 * Represents a lock on one object, identified by object ID and class ID and kept as a row in a
 * lock table through named SQL queries. The static LockObject inserts that row and returns a lock
 * bound to the session. LookupLockInfo reads the current row into a lock with no session, and the
 * static UnlockObject deletes the row. A session-bound lock can be renewed, checked against the
 * stored row, or released. Release clears the session, after which CheckLock returns false and a
 * second release fails. Renew and delete both pass object ID, class ID and the lock's acquired
 * time as query parameters.
 */
package com.lansadex.server.impl.core;

import com.lansadex.server.PT_RESULTCODES;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.exceptions.OKSQLException;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTObjectLock;

final public class PTObjectLock extends PTBase implements IPTObjectLock {

    private final static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTObjectLock.class);

    private int m_objectID;
    private int m_classID;
    private int m_lockingUserID;
    private String m_serverName;
    /**
     * Passed with the two IDs to the renew and delete queries, and compared to the stored row by
     * CheckLock, so it must stay equal to the value that was inserted.
     */
    private XPDateTime m_dtAcquired;
    /**
     * Starts as acquired time plus 24 hours and is replaced only when RenewLock updates at least
     * one row.
     */
    private XPDateTime m_dtExpiration;
    /**
     * Null for locks built by LookupLockInfo, GetNewlyCreatedLock or the protected constructors,
     * and set to null again after UnlockObject; CheckLock returns false whenever it is null.
     */
    private InternalSession m_internalSession;
    /**
     * Starts at 2; LockObject and LookupLockInfo set it to 1 before returning. All later reads and
     * writes go through GetState/SetState under the shared synchronize lock.
     */
    private int m_state = 2;


    // Construct internally
	public PTObjectLock(InternalSession internalSession,
			int objectID,
			int classID,
			int lockingUserID,
			String serverName,
			XPDateTime dtAcquired,
			XPDateTime dtExpiration) {
        // Only this constructor attaches a session, so only locks built here (as LockObject does)
        // can be renewed, checked or released.
        m_internalSession = internalSession;
        m_objectID = objectID;
        m_classID = classID;
        m_lockingUserID = lockingUserID;
        m_serverName = serverName;
        m_dtAcquired = dtAcquired;
        m_dtExpiration = dtExpiration;
	}

	protected PTObjectLock( int objectID,
			int classID,
			int lockingUserID,
			String serverName,
			XPDateTime dtAcquired,
			XPDateTime dtExpiration) {
       		// Passes a null session, so the resulting lock only carries data: UnlockObject throws
       		// and CheckLock returns false.
       		this(null, objectID, classID, lockingUserID, serverName, dtAcquired,  dtExpiration);
    }

    protected PTObjectLock() {
        SetState(2);
    }


	/*!---------------------------------------------------------------------------
		PTObjectLock::GetNewlyCreatedLock

	    Creates an empty lock object without any lock data.
	------------------------------------------------------------------------------*/
	public static PTObjectLock GetNewlyCreatedLock() {
		// The result has zero IDs and user, a null machine name and null dates, and its state is
		// 2.
		return new PTObjectLock();
	}

// IPTObjectLock Implementation 
	
    public int GetObjectID() {
        // The accessors here share one pattern: any exception is logged as a warning with a
        // description naming the method, and is rethrown wrapped in an XPException.
        try {
            
            return m_objectID;
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTObjectLock.GetObjectID" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public int GetClassID() {
        try {
            
            return m_classID;
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTObjectLock.GetClassID" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public int GetLockingUserID() {
        try {
            
            return m_lockingUserID;
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTObjectLock.GetLockingUserID" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public String GetLockingMachine() {
        try {
            
            return m_serverName;
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTObjectLock.GetLockingMachine" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public XPDateTime GetAcquiredDate() {
        try {
            
            return m_dtAcquired;
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTObjectLock.GetAcquiredDate" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public XPDateTime GetExpirationDate() {
        try {
            
            return m_dtExpiration;
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTObjectLock.GetExpirationDate" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

	/*--------------------------------------------------------
	  PTObjectLock::UnlockObject
	--------------------------------------------------------*/
    public void UnlockObject() {
		try {
			// Without a session there is nothing to run the delete on, so this fails instead of
			// silently succeeding; it also makes a second UnlockObject call on the same object
			// fail.
			if ( null == m_internalSession )
				throw ThrowException( "Error in PTObjectLock::UnlockObject. The internal session was null.", PT_RESULTCODES.PT_E_FAIL );
			
			// The boolean result is ignored, so releasing a lock whose row has already gone (0
			// rows deleted) is not an error.
			PTObjectLock.UnlockObject( m_internalSession, m_classID, m_objectID, m_dtAcquired );
			
			// Detaches the object so later CheckLock calls return false without querying, and
			// RenewLock can no longer create a command.
			m_internalSession = null;
		}
        catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTObjectLock.UnlockObject" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
	}
	/*--------------------------------------------------------
	  PTObjectLock::RenewLock
	--------------------------------------------------------*/
	public void RenewLock()  {
		try {
			// Renew the locked object for another 24 hours.
	
			long dtExpiresAt = XPSystem.GetCurrentTimeMilliSec() + 86400000L;
			// Convert to a date.
			XPDateTime newExpDate = new XPDateTime( dtExpiresAt );
			// Run the SP to renew the lock.
			IOKDBCommand spCommand = m_internalSession.CreateCommand( CorePkgSQL.GetQuery("RENEW_OBJECT_LOCK") );
			
			// Positions 0 to 3 must follow the parameter order of RENEW_OBJECT_LOCK: new
			// expiration, object ID, class ID, acquired time.
			spCommand.SetDate( 0, newExpDate );
			spCommand.SetInt( 1, m_objectID );
			spCommand.SetInt( 2, m_classID );
			spCommand.SetDate( 3, m_dtAcquired );
			
			int nRows = spCommand.Execute();
			// When no row is updated, the method returns without error and m_dtExpiration keeps
			// its old value, so callers cannot tell from the return whether renewal happened.
			if( 0 == nRows ) {
				return;
			}
			// Save the new expiration date as our expiration date in the object.
			m_dtExpiration = newExpDate;
		}
        catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTObjectLock.RenewLock" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
	}
	
	 public boolean CheckLock()
	    {
	        try {
	            
	        boolean valid = false;
			// A lock that has no session, or was released, is reported invalid without touching
			// the database.
			if ( m_internalSession == null)
				return false;

			// Look up the lock information.
			IPTObjectLock spLock = PTObjectLock.LookupLockInfo(m_internalSession, m_classID, m_objectID);
			if ( null == spLock ) {
				// Lock is not found.
				return valid;
			}
			// Compare lock time stamps at whole-second resolution; the milliseconds are not considered.
			XPDateTime acquiredDate = spLock.GetAcquiredDate();
			// Example: a stored time of 5750 ms and an own time of 5000 ms both become 5000, so
			// the lock counts as held; 5999 and 6000 become 5000 and 6000 and fail.
			long lockedMillis = acquiredDate.GetTimeInMilliSeconds();
			long ownMillis =  m_dtAcquired.GetTimeInMilliSeconds();
			lockedMillis = (lockedMillis / 1000) * 1000;
			ownMillis = (ownMillis / 1000) * 1000;
			if(lockedMillis != ownMillis)
			   return false;
			   
			// Only the acquired time is compared; the locking user and machine in the stored row
			// are not checked.
			return true;
	        } catch ( Exception ex ) {
	            String desc = Global.DescribeFuncForError(ex,
	                    new Object[] { "PTObjectLock.CheckLock" } );
	            logger.Warn( ex, desc);
	            throw XPException.GetInstance(desc, ex);
	        }	        
	    }


public int GetState() {
	// Reads and writes of m_state share the lock object from GetSynchronizeLock(), so they are
	// serialized with any other code using that object.
	synchronized( GetSynchronizeLock() ) {
		return m_state;
	}
}

public void SetState( int state ) {
	synchronized( GetSynchronizeLock() ) {
		m_state = state;
	}
}

/*--------------------------------------------------------
  PTObjectLock::LockObject
--------------------------------------------------------*/
public static PTObjectLock LockObject( InternalSession internalSession, int classID, int objectID ) {
    // The owner is the session's current user, the acquired time is now, and the machine is the
    // local machine name; all are stored in the row and in the returned object.
    int currentUserID = internalSession.GetSessionInfo().GetCurrentUserID();
	XPDateTime dtAcquired =  new XPDateTime();
	
	String serverName = GlobalSysInfo.GetMachineName();
	// The lock expires 24 hours after it was acquired.
	XPDateTime dtExpiresAt = new XPDateTime(dtAcquired.GetTimeInMilliSeconds()+86400000L );
	
    try {
        // Positions 0 to 5 must follow the parameter order of INSERT_OBJECT_LOCK: object ID, class
        // ID, user ID, machine name, acquired time, expiration time.
        IOKDBCommand spCommand = internalSession.CreateCommand(CorePkgSQL.GetQuery("INSERT_OBJECT_LOCK"));

        spCommand.SetInt(0, objectID);
        spCommand.SetInt(1, classID);
        spCommand.SetInt(2, currentUserID);
        spCommand.SetString(3, serverName);
        spCommand.SetDate(4, dtAcquired);
        spCommand.SetDate(5, dtExpiresAt);
        int nRows = spCommand.Execute();
        OpenCode.Assert(nRows == 1);

    } catch (OKSQLException e) {
        // Any OKSQLException from creating or running the insert yields null, so callers must
        // treat null as "lock not obtained"; other exception types propagate.
        return null;
    }

    // Built from exactly the values inserted, so a later CheckLock on this object compares equal
    // acquired times.
    PTObjectLock objectLock = new PTObjectLock(internalSession, objectID,
					 classID, currentUserID,
					 serverName, 
					 dtAcquired,
					 dtExpiresAt  );
					 
	objectLock.SetState( 1 );
	return objectLock;
}

/*--------------------------------------------------------
  PTObjectLock::UnlockObject
     Unlock object here does not care about what is locking user id.
--------------------------------------------------------*/
public static boolean UnlockObject( InternalSession internalSession, int classID, int objectID, XPDateTime dtAcquired )
{
    // Can be called with any acquired time, so code outside a lock object can delete a row if it
    // knows the two IDs and the stored acquired time.
    IOKDBCommand spCommand = internalSession.CreateCommand(CorePkgSQL.GetQuery("DELETE_OBJECT_LOCK"));

    spCommand.SetInt(0, objectID);
    spCommand.SetInt(1, classID);
    spCommand.SetDate(2, dtAcquired);
    int nRows = spCommand.Execute();

    // it is possible the lock has already expired,
    // in this situation, nRows will be 0
    OpenCode.Assert(nRows == 0 || nRows == 1);

    // True only when a row was deleted; the assertion above allows at most one.
    return (nRows > 0);
}

public static PTObjectLock LookupLockInfo(InternalSession internalSession, int classID, int objectID)
{
    // Reads only the first row of the result; the lock returned carries no session.
    IOKDBCursor spCursor = internalSession.CreateCursor(CorePkgSQL.GetQuery("SELECT_OBJECT_LOCK"));

    spCursor.SetInt(0, objectID);
    spCursor.SetInt(1, classID);
    
    IOKDBResultSet result = spCursor.Open(1);
    // No stored lock for this object and class gives null, which CheckLock treats as not held.
    if (result.IsEmpty())
        return null;

    IOKDBRow row = result.GetRow(0);
	OpenCode.Assert(null != row);
    String serverName = row.GetString("FROMMACHINENAME");
    XPDateTime expiration = row.GetDate( "EXPIRESAT" );
    // A missing expiration becomes Global.INVALID_DATE, so GetExpirationDate on a looked-up lock
    // does not return null.
    if(expiration == null)
       expiration = Global.INVALID_DATE;
    PTObjectLock newLock = new PTObjectLock(row.GetInt("OBJECTID"), row.GetInt("CLASSID"),
					row.GetInt( "LOCKINGUSERID"),
					serverName, 					 
					row.GetDate("ACQUIREDAT"),
					expiration );

	newLock.SetState(1);
    return newLock;
}


}
