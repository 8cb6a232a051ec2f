/*
 * Reads and writes refresh settings (next refresh date, expiration date, refresh rate,
 * missing-document deletion delay and a check-link-only flag) for cards, and through
 * SetRefreshInfo also for data sources and crawlers. Reads run the GET_REFRESH_INFO query and copy
 * the row into a PTCardRefreshInfo. Writes take either an XML string loaded into a
 * PTCardRefreshInfo or a ready IPTCardRefreshInfo, and build UPDATE statements whose date and flag
 * assignments depend on what the input holds. Single-ID overloads wrap the ID in a one-element
 * array and delegate to the array form. Each read and write method logs failures as warnings and
 * rethrows them wrapped in XPException.
 */
package com.lansadex.server.impl.jobs;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCardRefreshAdmin;
import com.lansadex.server.IPTCardRefreshAgent;
import com.lansadex.server.IPTCardRefreshInfo;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTCardRefreshInfo;
import com.lansadex.server.impl.users.PTUser;

public class PTCardRefreshAgent extends PTBase implements IPTCardRefreshAgent, IPTCardRefreshAdmin
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Job, PTCardRefreshAgent.class);
	
	/**
	 * Every cursor, command and transaction below is created from this session, and SetRefreshInfo
	 * checks group membership for its current user.
	 */
	private InternalSession m_InternalSession;

	/**
	 * Filters appended to the UPDATE_REFRESH_INFO text for crawler and data source updates; each
	 * adds one marker, bound last, after the rate values.
	 */
	static final public String sx_lszCrawler  = " AND CrawlerID = ?"; 
	static final public String sx_lszDataSourceID = " AND DataSourceID = ?";
	/**
	 * The {0} is filled with a comma-separated marker list sized to the batch, e.g. "?,?,?" for
	 * three cards.
	 */
	static final public String sx_lszCardID = " AND CardID IN ({0})";
	
	public PTCardRefreshAgent(InternalSession session)
	{
		m_InternalSession = session;
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.IPTCardRefreshAgent#GetCardRefreshInfo(int)
	 */
	public IPTCardRefreshInfo GetCardRefreshInfo(int nCardID) {
		// Only row 0 of the opened result is read, so the query is expected to yield one row per
		// card ID.
		try
		{ 
			// Get refresh properties from the database
			String strQuery = JobsPkgSQL.GetQuery("GET_REFRESH_INFO");
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
			spCursor.SetInt(0, nCardID);
			
			IOKDBResultSet results = spCursor.Open(1);
			IOKDBRow spCardRow = results.GetRow(0);
			
			// Create refresh info object and set fields
			PTCardRefreshInfo spRefreshInfo = new PTCardRefreshInfo();
			spRefreshInfo.SetCardNextRefreshDate(spCardRow.GetDate("RefreshDate"));
			spRefreshInfo.SetCardLastRefreshedDate(spCardRow.GetDate("LastRefreshed"));
			spRefreshInfo.SetCardExpirationDate(spCardRow.GetDate("ExpirationDate"));
			// The flag is stored as an integer; only 1 reads as true, any other value reads as
			// false.
			spRefreshInfo.SetCheckLinkOnly(1 == spCardRow.GetInt("CheckLinkOnly"));
			
			Object vRefreshRateUnits = spCardRow.GetColumn("RefreshRateUnits");
			// A null unit column means no refresh rate is set; it is reported as units 0 and value
			// 0, and RefreshRateNum is not read in that case.
			if (null != vRefreshRateUnits)
			{
				int lRefreshRateUnits = XPConvert.ToInteger(vRefreshRateUnits);
				int lRefreshRateNum = spCardRow.GetInt("RefreshRateNum");
				spRefreshInfo.SetCardRefreshRate(lRefreshRateUnits, lRefreshRateNum);
			}
			else
			{		
				spRefreshInfo.SetCardRefreshRate(0,0);
			}
		
			// Same rule as the refresh rate: a null unit column yields a deletion delay of (0,0).
			Object vMissingDeleteUnits = spCardRow.GetColumn("MissingDeleteUnits");
			if (null != vMissingDeleteUnits)
			{		
				int lDeletionDelayUnits = XPConvert.ToInteger(vMissingDeleteUnits);
				int lDeletionDelayNum = spCardRow.GetInt("MissingDeleteNum");
				spRefreshInfo.SetCardMissingDocumentDeletionDelay(lDeletionDelayUnits,lDeletionDelayNum);	
			}
			else
			{
				spRefreshInfo.SetCardMissingDocumentDeletionDelay(0,0);
			}
			
			return spRefreshInfo;

		}
		catch(Exception exc)
		{
			// The message names the method and the card ID, so both the log entry and the rethrown
			// XPException carry the failing input; the original exception stays attached as the
			// cause.
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTCardRefreshAgent.GetCardRefreshInfo", 
					"nCardID", new Integer(nCardID)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.IPTCardRefreshAgent#SetCardRefreshInfo(int, java.lang.String)
	 */
	public void SetCardRefreshInfo(int nCardID, String vRefreshInfoAsXML){
		// Wrapping the ID in a one-element array reuses the batched update, which then runs one
		// statement with a single IN marker. A failure is logged by the array overload and then
		// again here.
		try
		{ 
			// Just call plural version.
			
			// Get an int array of one cardIDs
			int [] vsaCardIDs = new int[1];
			vsaCardIDs[0] = nCardID;
				
			SetCardRefreshInfo(vsaCardIDs, vRefreshInfoAsXML);
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTCardRefreshAgent.SetCardRefreshInfo", 
					"nCardID", new Integer(nCardID), 
					"vRefreshInfoAsXML", vRefreshInfoAsXML});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.IPTCardRefreshAgent#SetCardRefreshInfo(int[], java.lang.String)
	 */
	public void SetCardRefreshInfo(int[] arCardIDs, String vRefreshInfoAsXML){
		try
		{
			int lStart;
			
			// A null array or null XML is rejected before any SQL is built; an empty array passes
			// and runs no update, since the batch loop never enters.
			if(null == arCardIDs)
				ThrowException("Invalid variant type passed into SetCardRefreshInfo", -2147024809);
			
			// Get # elements in this array.
			int numCardsID = arCardIDs.length;
			
			if (null == vRefreshInfoAsXML)
				ThrowException("Invalid Refresh Info String passed into SetCardRefreshInfo", -2147024809);
			
			// Get the refresh info object.
			PTCardRefreshInfo spRefreshInfo = new PTCardRefreshInfo();
			
			//Interface needed for the LoadFromXML method.
			IPTPersist spRefreshInfoPersist = (IPTPersist)spRefreshInfo;
			// All values come from the parsed XML; a fresh PTCardRefreshInfo is filled by
			// LoadFromXML through its IPTPersist interface.
			spRefreshInfoPersist.LoadFromXML(vRefreshInfoAsXML);
			
			XPDateTime vNextRefreshDate = spRefreshInfo.GetCardNextRefreshDateAsXPDateTime();
			XPDateTime vExpirationDate  = spRefreshInfo.GetCardExpirationDateAsXPDateTime();
			
			// Get refresh rates.
			int lRefreshRateUnits = spRefreshInfo.GetCardRefreshRateUnits();
			int lRefreshRateNum   = spRefreshInfo.GetCardRefreshRateValue();
			// Get Doc Deletion delay.
			int lDeletionDelayUnits = spRefreshInfo.GetCardMissingDocumentDeletionDelayUnits();
			int lDeletionDelayNum    = spRefreshInfo.GetCardMissingDocumentDeletionDelayValue();
			
			boolean bCheckLinkOnly = spRefreshInfo.GetCheckLinkOnly();
			
			int i = 0;
			int j = 0;
			boolean bValidRefreshDate = false;
			boolean bValidExpirationDate = false;
				
			// The SET list is built once and reused for every batch; only the {0} placeholder in
			// the WHERE clause changes per batch.
			XPStringBuilder sbPutRefreshInfo = new XPStringBuilder("UPDATE PTInternalCardInfo SET RefreshRateUnits = ?, RefreshRateNum = ?, MissingDeleteUnits = ?, MissingDeleteNum = ?, CheckLinkOnly = ?");
			// have we got a valid date.
			if (null != vNextRefreshDate && !Global.INVALID_DATE.equals(vNextRefreshDate))
			{
				// A null date, or one equal to Global.INVALID_DATE, is written as SQL null instead
				// of a marker, so the number of markers, and with it the index of the first card
				// ID, depends on which dates are valid.
				sbPutRefreshInfo.Append(", RefreshDate = ?");
				bValidRefreshDate = true;
			}
			else
				sbPutRefreshInfo.Append(", RefreshDate = null");
				
			if (null != vExpirationDate && !Global.INVALID_DATE.equals(vExpirationDate))
			{
				sbPutRefreshInfo.Append(", ExpirationDate = ?");
				bValidExpirationDate = true;
			}
			else
				sbPutRefreshInfo.Append(", ExpirationDate = null");
				
			// Append the filter
			sbPutRefreshInfo.Append(" WHERE CardID IN ({0})");
			
			int lBatchCount = 0;
			// Update the SQL server with these refresh rates.
			// Do this in batches of 20.
			int sx_lCardIDChunk = 20;
			// Worked example: 45 card IDs give lStart 0, 20 and 40 with batch sizes 20, 20 and 5,
			// so the last statement's IN list is "?,?,?,?,?".
			for(lStart = 0; lStart < numCardsID; lStart += sx_lCardIDChunk)
			{
				// Figure out how many to use in this batch. This will usually be sx_lCardIDChunk,
				// except for the last batch, which may be smaller.
				lBatchCount = numCardsID - lStart;
				lBatchCount = (lBatchCount > sx_lCardIDChunk)?  sx_lCardIDChunk:lBatchCount;
				
				// Build IN list
				XPStringBuilder sbINList = new XPStringBuilder("?");
				for(int q = 1 ; q < lBatchCount ; q++) 
				{
					sbINList.Append(",?");
				}

				// The resulting statement has five fixed markers, up to two date markers, then
				// lBatchCount card markers.
				final String strSQL = Global.ReplaceTokens(sbPutRefreshInfo.ToString(), sbINList.ToString());
				
				IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
				
				// Bind parameter markers.
				i = 0;
				// Binding order must match the SET list above: the four rate values and the flag
				// first, then the dates that got markers, then the card IDs.
				spCommand.SetInt(i++, lRefreshRateUnits);
				spCommand.SetInt(i++, lRefreshRateNum);
				spCommand.SetInt(i++, lDeletionDelayUnits);
				spCommand.SetInt(i++, lDeletionDelayNum);
				spCommand.SetInt(i++, bCheckLinkOnly ? 1 : 0);
				
				if (bValidRefreshDate)
					spCommand.SetDate(i++, vNextRefreshDate);
				
				if (bValidExpirationDate)
					spCommand.SetDate(i++, vExpirationDate);			
				
				for(j = 0; j<lBatchCount; j++)
				{
					// j + lStart maps the batch slot back to the caller's array, e.g. slot 3 of
					// the batch starting at 40 binds arCardIDs[43].
					spCommand.SetInt(i++, arCardIDs[j + lStart]);
				}
				
				// No transaction context is passed here, unlike the updates in SetRefreshInfo.
				spCommand.Execute();				
			}
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTCardRefreshAgent.SetCardRefreshInfo", 
					"arCardIDs", arCardIDs, 
					"vRefreshInfoAsXML", vRefreshInfoAsXML});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}
	
	/*
	 * Works for catalog cards, data sources and crawlers.
	 */

	/* (non-Javadoc)
	 * @see com.lansadex.server.IPTCardRefreshAgent#SetRefreshInfo(int, int, com.lansadex.server.IPTCardRefreshInfo)
	 */
	public void SetRefreshInfo(int nClassID, int nObjectID, IPTCardRefreshInfo pIRefreshInfo) {
		// The class ID check, the group check and the transactions all happen in the array
		// overload.
		try
		{
			int[] vsaObjIDs = new int[1];
			vsaObjIDs[0] = nObjectID;
			SetRefreshInfo(nClassID, vsaObjIDs, pIRefreshInfo);			
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTCardRefreshAgent.SetRefreshInfo", 
					"nClassID", new Integer(nClassID), 
					"nObjectID", new Integer(nObjectID), 
					"pIRefreshInfo", pIRefreshInfo});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.IPTCardRefreshAgent#SetRefreshInfo(int, int[], com.lansadex.server.IPTCardRefreshInfo)
	 */
	public void SetRefreshInfo(int nClassID, int[] vsaObjectIDs, IPTCardRefreshInfo spRefreshInfo) {
		try
		{
			OpenCode.Assert(null != spRefreshInfo);
			
			// Group membership is checked before any argument, so a caller outside group 1 gets
			// the access error whatever is passed.
			int nCurrentUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
			// 1 is the Administrators group
			if(!PTUser.IsUserInGroupHierarchical(m_InternalSession, nCurrentUserID, 1))
			{	
			
				ThrowException("Error in CPTCardRefreshAgent::SetRefreshInfo. "+
						"Must be a member of the Administrators group to call SetRefreshInfo.", -2147024891);   
			}
			
			// 18 = catalog card, 35 = data source, 38 = crawler
			if ((18 != nClassID) && (35 != nClassID) && (38 != nClassID)) 
				ThrowException("Invalid parameter lClassID. Allowed values are PT_CATALOGCARD_ID, PT_CRAWLER_ID and PT_DATASOURCE_ID.", -2147024809);   
			
			if (null == vsaObjectIDs)
				ThrowException("Invalid variant type for vsaObjectIDs parameter", -2147024809);
			
			// An empty array returns here, before any transaction is opened.
			if (0 == vsaObjectIDs.length)
				return; // gracefully return without an error.
			
			XPDateTime dtRefreshDate = spRefreshInfo.GetCardNextRefreshDateAsXPDateTime();
			XPDateTime dtExpirationDate = spRefreshInfo.GetCardExpirationDateAsXPDateTime();
			
			// Get refresh rates.
			int lRefreshRateUnits = spRefreshInfo.GetCardRefreshRateUnits();
			int lRefreshRateNum = spRefreshInfo.GetCardRefreshRateValue();
			// Get Doc Deletion delay.
			int lDeletionDelayUnits = spRefreshInfo.GetCardMissingDocumentDeletionDelayUnits();
			int lDeletionDelayNum = spRefreshInfo.GetCardMissingDocumentDeletionDelayValue();
			
			boolean bCheckLinkOnly = spRefreshInfo.GetCheckLinkOnly();
			// The cast requires the argument to be a PTCardRefreshInfo. bValidCheckLinkOnly tells
			// whether the flag was given at all; when false, CheckLinkOnly is left out of the SET
			// list and no flag marker is bound.
			boolean bValidCheckLinkOnly = ((PTCardRefreshInfo)spRefreshInfo).GetValidCheckLinkOnly();
			
			boolean bValidRefreshDate = false;
			boolean bValidExpirationDate = false;
			
			if (null != dtRefreshDate && !Global.INVALID_DATE.equals(dtRefreshDate) )
				bValidRefreshDate = true;
			
			if ( null != dtExpirationDate && !Global.INVALID_DATE.equals(dtExpirationDate) )
				bValidExpirationDate = true;
			
			// store all string being constructed
			XPStringBuilder sbAdditionalSQL = new XPStringBuilder();
			
			
			// Each fragment ends in a comma, so the template's {0} must be followed by further
			// assignments. Example: a valid refresh date, no expiration date and a given flag
			// produce "RefreshDate = ?,ExpirationDate = null,CheckLinkOnly = ?,", i.e. two
			// markers.
			if (bValidRefreshDate)
				sbAdditionalSQL.Append("RefreshDate = ?,");
			else
				sbAdditionalSQL.Append("RefreshDate = null,");
			
			if (bValidExpirationDate)
				sbAdditionalSQL.Append("ExpirationDate = ?,");
			else
				sbAdditionalSQL.Append("ExpirationDate = null,");
			
			if ( bValidCheckLinkOnly ) {	
				sbAdditionalSQL.Append("CheckLinkOnly = ?,");	
			}
			
			// Get the basic statement for UPDATE refresh info. 
			final String strQuery = JobsPkgSQL.GetQuery("UPDATE_REFRESH_INFO");
			// Binding below goes dates, flag, four rate values, then IDs, so the inserted
			// fragment's markers must come before the template's rate markers.
			String strSQLUpdateICI = Global.ReplaceTokens(strQuery, sbAdditionalSQL.ToString() );
			

			int i;
			
			// Catalog cards are updated by CardID in batches of up to 10, each in its own
			// transaction. Worked example: 23 IDs run batches of 10, 10 and 3, starting at indexes
			// 0, 10 and 20.
			if (18 == nClassID) {
				int lx_lObjectIDChunk = 10;
				
				int lBatchSize = vsaObjectIDs.length > 10? 10:vsaObjectIDs.length;
				int lNumRemaining = vsaObjectIDs.length;
				lBatchSize = (lNumRemaining > 10)? 10:lNumRemaining;			
				
				int lParam = 0;
				int j = 0;
				int lStartIndex = 0;
				while( lNumRemaining > 0 ) {
					// Takes lBatchSize IDs starting at lStartIndex; the second ReplaceTokens then
					// fills the {0} of sx_lszCardID with that many markers.
					XPArrayList rgObjectIDsInThisBatch = PTSearchMaintenance.GetObjectIDsBatch(Global.ConvertToXPArrayList(vsaObjectIDs), lStartIndex, lBatchSize);
					
					// Build the SQL statment
					String strSQL = Global.ReplaceTokens(strSQLUpdateICI + sx_lszCardID, Global.CommaSeparatedParamList(lBatchSize));
					
					// create command object
					IOKDBTransaction vTransContext = null;
					try {
						vTransContext = m_InternalSession.BeginTrans();
						IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
			
						// set parameters
						lParam = 0;

						if (bValidRefreshDate)
							spCommand.SetDate(lParam++, dtRefreshDate);

						if (bValidExpirationDate)
							spCommand.SetDate(lParam++, dtExpirationDate);
	
						if ( bValidCheckLinkOnly ) {
							// Inside this block the flag is known to be given, so the bound value
							// is 1 or 0 from bCheckLinkOnly.
							spCommand.SetInt(lParam++, bValidCheckLinkOnly ? ( bCheckLinkOnly ? 1 : 0) : 0);
						}
								
						spCommand.SetInt(lParam++, lRefreshRateUnits);
						spCommand.SetInt(lParam++, lRefreshRateNum);
						spCommand.SetInt(lParam++, lDeletionDelayUnits);
						spCommand.SetInt(lParam++, lDeletionDelayNum);
				
						for (j = 0; j < lBatchSize; j++)
							spCommand.SetInt(lParam++, XPConvert.ToInteger(rgObjectIDsInThisBatch.GetElement(j)));

						// execute the command
						spCommand.Execute(vTransContext);
					}catch(Throwable e) {
						// A failed batch is rolled back and rethrown; batches committed in earlier
						// passes stay committed, so a caller can see a partial update.
						m_InternalSession.RollbackTrans(vTransContext);
						throw XPException.GetInstance(e);
					}
					
					// The commit sits after the try, so it runs only when Execute succeeded.
					m_InternalSession.CommitTrans(vTransContext);

					// Advancing by lBatchSize and recomputing it limits the last batch to the
					// remainder; the loop ends when lNumRemaining reaches 0.
					lNumRemaining -= lBatchSize;
					lStartIndex += lBatchSize;
					lBatchSize = (lNumRemaining > 10)? 10:lNumRemaining;
				}			
			}
			else 
			{
				// Data sources and crawlers are updated one object at a time, each in its own
				// transaction, with the object ID bound to the single filter marker.
				OpenCode.Assert( (35 == nClassID) || (38 == nClassID));
				
				//Adding Crawler or DataSource filter. 
				String strSQL = strSQLUpdateICI;
				// Class 38 filters on CrawlerID, class 35 on DataSourceID; the " AND" prefix needs
				// the template to already end in a condition.
				strSQL += (38 == nClassID) ? sx_lszCrawler : sx_lszDataSourceID;

				int n = vsaObjectIDs.length;
				int lObjectID = 0;
				int lParam = 0;

				for(i = 0; i < n; i++)
				{
					lParam = 0;
					lObjectID = vsaObjectIDs[i];
					
					// Get a command object
					IOKDBTransaction vTransContext = null;
					try {
						vTransContext = m_InternalSession.BeginTrans();
						IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);

						if (bValidRefreshDate)
							spCommand.SetDate(lParam++, dtRefreshDate);

						if (bValidExpirationDate)
							spCommand.SetDate(lParam++, dtExpirationDate);
			
						if ( bValidCheckLinkOnly ) {
							spCommand.SetInt(lParam++, bCheckLinkOnly ? 1 : 0);
						}
						
						spCommand.SetInt(lParam++, lRefreshRateUnits);
						spCommand.SetInt(lParam++, lRefreshRateNum);
						spCommand.SetInt(lParam++, lDeletionDelayUnits);
						spCommand.SetInt(lParam++, lDeletionDelayNum);
						// The object ID is bound last because its filter was appended at the end
						// of the statement.
						spCommand.SetInt(lParam++, lObjectID);
	
						spCommand.Execute(vTransContext);			
					} catch (Throwable e) {
						m_InternalSession.RollbackTrans(vTransContext);
						throw XPException.GetInstance(e);
					}
					
					// As on the card path, each object is committed on its own, so an error
					// partway through leaves the earlier objects updated.
					m_InternalSession.CommitTrans(vTransContext);
				}	
			}
			
			return;
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTCardRefreshAgent.SetRefreshInfo", 
					"nClassID", new Integer(nClassID), 
					"vsaObjectIDs", vsaObjectIDs, 
					"spRefreshInfo", spRefreshInfo});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}
}
