/*
 * Reads and removes lock records through the session's database access, using named SQL from
 * AdminPkgSQL. Each query opens a cursor and turns the raw rows into a portal result set with
 * Global.InvertToPortalResultSet. It then wraps the rows in a PTQueryResult tagged with one
 * property ID per column. QueryLockedObjects and QuerySingleObject share InternalQueryObjects,
 * which builds its SQL from the class and an optional object filter. Most methods log failures as
 * warnings and rethrow them as an XPException that names the method and its arguments.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTLockManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTLockManager extends PTBase implements IPTLockManager
{

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTLockManager.class);

	public PTLockManager(InternalSession pSession)
	{
		m_InternalSession = pSession;
	}

	public IPTQueryResult QueryForLockedObjectClasses()
	{
		try
		{
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("SELECT_LOCKED_OBJECT_CLASSES"));
			IOKDBResultSet spResultSet = spCursor.Open(-1);
			// The property ID array tells PTQueryResult how to label the result columns, so it has
			// to line up with the columns the named query selects.
			int[] arPropIDs = {2};

			Object[][] saResults = Global.InvertToPortalResultSet(spResultSet);
			IPTQueryResult spQR = new PTQueryResult(arPropIDs, saResults);
			return spQR;
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTLockManager.QueryForLockedObjectClasses"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public IPTQueryResult QueryLockedObjects(int classID)
	{
		try
		{
			// Passing 0 as the object ID turns off the object filter in InternalQueryObjects, so
			// every lock of the class comes back.
			IPTQueryResult spQR = InternalQueryObjects(classID, 0);
			
			return spQR;
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTLockManager.QueryLockedObjects", "classID", classID});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public IPTQueryResult QueryLockedClassTypes()
	{
		String strSQL = AdminPkgSQL.GetQuery("SELECT_LOCKED_OBJECTS_BY_TYPE");
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
		IOKDBResultSet spResultSet = spCursor.Open(-1);
		
		Object[][] saResults = Global.InvertToPortalResultSet(spResultSet);
		
		// Two property IDs label the two result columns. This method has no catch block, so errors
		// from the cursor reach the caller as thrown, without the logging and wrapping the other
		// methods add.
		int[] arPropIDs = {2, 4096};

		IPTQueryResult spQR = new PTQueryResult(arPropIDs, saResults);
		
		return spQR;
	}

	public void UnlockObject(int nObjectID, int nClassID)
	{
		try
		{
			IOKDBCommand spCommand = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("DELETE_OBJECT_LOCK"));
			// Bind positions 0 and 1 must match the order of the placeholders in
			// DELETE_OBJECT_LOCK: object ID first, then class ID.
			spCommand.SetInt(0, nObjectID);
			spCommand.SetInt(1, nClassID);
			spCommand.Execute();
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTLockManager.UnlockObject", "classID", nClassID, "objectID", nObjectID});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public void ClearAllExpiredLocks()
	{
		try
		{
			IOKDBCommand spCommand = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("DELETE_EXPIRED_LOCKS"));
			// The current time is the cutoff passed to DELETE_EXPIRED_LOCKS; the row count that
			// Execute returns is only logged.
			spCommand.SetDate(0, new XPDateTime());
			int nRows = spCommand.Execute();
			
			logger.Info("PTLockManager::ClearAllExpiredLocks removed " + nRows + " expired locks");
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTLockManager.ClearAllExpiredLocks"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public IPTQueryResult QuerySingleObject(int objectID, int classID)
	{
		try
		{
			// IDs of zero or less are rejected here because InternalQueryObjects treats them as
			// "no object filter" and would return every lock of the class instead of one.
			if (objectID <= 0)
				ThrowException(
					"Invalid object ID: " + objectID + " (class ID="
						+ classID
						+ ").",
					-2147024809);

				IPTQueryResult spQR = InternalQueryObjects(classID, objectID);
				
				return spQR;
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTLockManager.QuerySingleObject", "classID", classID, "objectID", objectID});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	// get the join table name for this class
	private static String GetJoinTable(int nClassID)
	{
		// Class 0 maps to null, which sends InternalQueryObjects to the query without a name join;
		// a null returned from Global.GetJoinTable for any other class takes the same path.
		switch (nClassID) 
		{
			case 0:
				// doesn't have a friendly name, just return null and we'll use "Unknown" instead
				return null;
	        
			default:
				return Global.GetJoinTable(nClassID);            
		}
	}

	private IPTQueryResult InternalQueryObjects(int classID, int objectID)
	{
		Object[][] saResults;
		IOKDBCursor spCursor;
		String strSQL;

		String strJoinTable = GetJoinTable(classID);
		
		String strObjectIDWhereClause;
		
		// The extra condition and its bound parameter are added under the same test, so the
		// placeholder count and the SetInt calls stay in step. For example, classID 3 and objectID
		// 17 bind 3 at position 0 and 17 at position 1, while objectID 0 leaves the clause empty
		// and binds only 3.
		if (objectID > 0)
			strObjectIDWhereClause = "AND a.ObjectID=?";
		else
			strObjectIDWhereClause = "";

		// With a join table the query takes three tokens (the table, its object ID column and the
		// filter); without one, the literal "Unknown" fills the name token and only the filter
		// follows.
		if (strJoinTable != null) 
		{
			String strObjectID = Global.GetObjectIDColumn(classID);
			strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("SELECT_LOCKED_OBJECTS_WITH_NAME"), strJoinTable, strObjectID, strObjectIDWhereClause);           
		}
		else
		{
			strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("SELECT_LOCKED_OBJECTS"), (Object) "Unknown", (Object) strObjectIDWhereClause);            
		}

		spCursor = m_InternalSession.CreateCursor(strSQL);
		
		spCursor.SetInt(0, classID);

		if (objectID > 0)
			spCursor.SetInt(1, objectID);
			
		IOKDBResultSet spRS = spCursor.Open(-1);
		
		saResults = Global.InvertToPortalResultSet(spRS);

		int[] arPropIDs;
		// The joined query yields one more column than the plain one, so eight property IDs are
		// used instead of seven; each array length must match the column count of its query before
		// the result is built.
		if (null != strJoinTable)
		{
			// need to localize column 7
			arPropIDs = new int[]{1,2,16,65536,131072,262144,524288,8};

			// do the translation
			PTLocalizedStrings.LocalizeColumnInArray(saResults, classID, 0, 7, 2, 2, m_InternalSession);
		}
		else
			arPropIDs = new int[]{1,2,16,65536,131072,262144,524288};
		
		IPTQueryResult spQR = new PTQueryResult(arPropIDs, saResults);

		return spQR;
	}

	private InternalSession m_InternalSession;
	
}
