package com.lansadex.server.impl.directory;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.users.PTUser;

/**
 * Catalog access for cards and folders, run against the current user of m_InternalSession. Every
 * public method logs a warning on failure and rethrows it as an XPException that names the method
 * and its arguments.
 */
public class PTCatalog extends PTBase implements IPTCatalog{
	static private final OpenLogger logger			= 
		OpenLogService.GetLogger(PortalLogComponents.Search, PTCatalog.class);
	private InternalSession m_InternalSession;
		
public IPTCard OpenCard( int lCardID,boolean  bLockOnOpen) {
	try
	{
		int nAccessLevel = QueryCardAccess(lCardID);
		PTCard pCard = CreateBlankCard(nAccessLevel, null);
		IPTCard spCard = (IPTCard) pCard;
		IPTServerContext spSCCard = (IPTServerContext) spCard;
		spSCCard.SetObjectID(lCardID);

		// Open the card data source		
		IXPPropertyBag spPropertyBag = PortalObjectsFactory.CreatePropertyBag();
		ReadCardXML(lCardID, spPropertyBag, spCard);
		ReadCardRow(lCardID, spPropertyBag);

		// The card XML and row are read before this check runs, so a level of 0 still costs those
		// reads. Level 1 is treated as read-only, which is why a locked open is refused for it.
		if (0 == nAccessLevel)
			ThrowException("Card not found or Current User does not have permission to access this card.", -2147024891);
		if (1 == nAccessLevel && bLockOnOpen)
				ThrowException("Card cannot be open in Locked mode as Current User does not have write access to it.", -2147024891);

		IPTPersist spPersistCard= (IPTPersist) spCard;
		spPersistCard.Load(spPropertyBag);

		// The lock is taken only after Load succeeds, so a failed load never leaves the object
		// locked.
		if (bLockOnOpen) {
			PTCatalogCommon.LockAndVerify(spSCCard);
		}
		return spCard;
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.OpenCard",
		  		 	   "lCardID",new Integer(lCardID),
		  		 	   "bLockOnOpen",new Boolean(bLockOnOpen)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}

}

public IPTFolder OpenFolder(int lFolderID, boolean bLockOnOpen){
	try
	{
		// Open the folder data source
		IXPPropertyBag spPropertyBag = PortalObjectsFactory.CreatePropertyBag();
		ReadFolderRow(lFolderID, spPropertyBag);
		int lAccessLevel = spPropertyBag.ReadAsInt ("AccessLevel");

		if (0 == lAccessLevel) {
			ThrowException(Global.ReplaceTokens("Folder with id {0} either does not exist or you do not have access to it.", lFolderID), -2147024891);
		}

		// Any level below 7 is refused for a locked open, because the message treats such levels
		// as lacking write access.
		if (lAccessLevel < 7 && bLockOnOpen) {
			String bstrName=spPropertyBag.ReadAsString("Name");
			int lObjID=spPropertyBag.ReadAsInt("ObjectID");
			
			ThrowException(Global.ReplaceTokens("OpenFolder in locked mode failed because the current user does not have Write access to folder {0} (objectID = {1})",bstrName,lObjID), -2147024891);
		}
		PTFolder pFolder = CreateBlankFolder(this,  lAccessLevel, null, 0);
		IPTPersist spPersist = (IPTPersist) pFolder;
		IPTServerContext spSCFolder = (IPTServerContext) spPersist;
		
		spSCFolder.SetObjectID(lFolderID);

		spPersist.Load(spPropertyBag);

		if (bLockOnOpen) {
			PTCatalogCommon.LockAndVerify(spSCFolder);
		}
		
		return pFolder;
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.OpenFolder",
		  		 	   "lFolderID",new Integer(lFolderID),
		  		 	   "bLockOnOpen",new Boolean(bLockOnOpen)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}

public IPTFolder OpenFolderByPath( String bstrFolderPath,
		boolean 	bLockOnOpen)
{
	try
	{
		// Get the folder id from the folder path
		int lFolderID = FolderIDFromPath(bstrFolderPath);
		
		// Failures in the path lookup and in the open are both reported under this method, with
		// the path as an argument.
		return OpenFolder(lFolderID, bLockOnOpen);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.OpenFolderByPath",
		  		 	   "bstrFolderPath",bstrFolderPath,
		  		 	   "bLockOnOpen",new Boolean(bLockOnOpen)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}
public boolean QueryCardIsVisible( int 	nCardID) {
	try
	{
		// Passes false so that a card with no access row counts as invisible instead of reaching
		// the assertion.
		int nAccessLevel = QueryCardAccessInternal(nCardID, false);
		return (nAccessLevel != 0);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCardIsVisible",
		  		 	   "nCardID",new Integer(nCardID)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}
public int QueryCardAccess( int 	nCardID)
{
	try
	{
		return QueryCardAccessInternal(nCardID, true);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCardAccess",
		  		 	   "nCardID",new Integer(nCardID)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}

/**
 * Members of group 1, directly or through nested groups, skip the access query. They get 15 if the
 * card exists and 0 if not.
 */
private int QueryCardAccessInternal(int nCardID, boolean bThrowException)
{
	int pnAccessLevel = 0;

	// Check if user is in portal administrators group
	if (PTUser.IsUserInGroupHierarchical(m_InternalSession,
			m_InternalSession.GetSessionInfo().GetCurrentUserID(),
			1))
	{
		// The user is an administrator, check if the card really exists.
		if (IsExistentObject(18, nCardID))
			pnAccessLevel = 15;
		else
			pnAccessLevel = 0;
		return pnAccessLevel;
	}


	// The user is not an administrator, run the SELECT_MAX_ACCESS_LEVEL query
	int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
	String strQuery = DirPkgSQL.GetQuery("SELECT_MAX_ACCESS_LEVEL");
	IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
	spCursor.SetInt(0, nCardID);
	spCursor.SetInt(1, lUserID);
	spCursor.SetInt(2, lUserID);
	// Only the first row is read, so at most one row is fetched.
	IOKDBResultSet  results = spCursor.Open(1);

	if (!results.IsEmpty())
	{
		// A null AccessLevel is treated as no access
		IOKDBRow spRow = results.GetRow(0);
		Object vAccessLevel = spRow.GetColumn("AccessLevel");
		if (null == vAccessLevel)
	    	pnAccessLevel = 0;
		else
			pnAccessLevel = XPConvert.ToInteger(vAccessLevel);
	}
	else
	{
		// An empty result only reaches the assertion when bThrowException is set.
		// QueryCardIsVisible passes false, so for it a missing row just means no access.
		if (bThrowException)
			OpenCode.Assert(false);
		pnAccessLevel = 0;
	}

	return pnAccessLevel;
}

public IPTQueryResult QueryCardPaths(
		int 		nCardID,
		boolean 	bShowUnapproved,
		boolean 	bShowAllUnapproved)
{
	try
	{
		// Wraps the single ID so it goes through the 1 to 255 count check of the array overload.
		int[] vsaCardIDs = {nCardID};
		return QueryCardPaths(vsaCardIDs, bShowUnapproved, bShowAllUnapproved);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCardPaths",
		  		 	   "nCardID",new Integer(nCardID),
		  		 	   "bShowUnapproved",new Boolean(bShowUnapproved),
		  		 	   "bShowAllUnapproved",new Boolean(bShowAllUnapproved)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}

}

public IPTQueryResult QueryCardPaths(
		int[] vsaCardIDs,
		boolean 	bShowUnapproved,
		boolean 	bShowAllUnapproved)
{
	try
	{
		int nIDs = vsaCardIDs.length;

		// Both an empty list and more than 255 IDs are rejected before any SQL is built.
		if (0 == nIDs || 255 < nIDs)
			ThrowException("Catalog::QueryCardPaths: Maximum number of items in this query is 255. " + nIDs + " items specified", -2147024809);

		String strQuery = DirPkgSQL.GetQuery("SELECT_CARD_PARENT_FOLDER_PATHS");
		String strSQL;
		// The four tokens fill the template's placeholders in a fixed order, and the card ID
		// parameter list is always the second one. Only the third mode adds the PTUserGroups join
		// and its access condition.
		if (!bShowUnapproved)
		{
			// show approved cards only
			String[] objects={"", Global.CommaSeparatedParamList(nIDs),
					" AND fc.CardState = 2" ,""
			};
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}
		else if (bShowAllUnapproved)
		{
			// show unapproved cards
			String[] objects={ "",
					Global.CommaSeparatedParamList(nIDs), "", "" };
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}
		else
		{
			// show unapproved cards owned by the user or their group
			String[] objects={
					", PTUserGroups ug",
					Global.CommaSeparatedParamList(nIDs),
					"",
					" AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID"
			};
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}

		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
		int userid = m_InternalSession.GetSessionInfo().GetCurrentUserID();
		int i;
		for (i = 0; i < nIDs; i++)
			spCursor.SetInt(i, vsaCardIDs[i]);
		// After the loop i equals nIDs, so the user ID goes into the two slots right after the
		// card IDs. With 3 IDs, the cards fill slots 0 to 2 and the user fills slots 3 and 4. The
		// query text must list its parameters in that order.
		spCursor.SetInt(i++, userid);
		spCursor.SetInt(i++, userid);
		IOKDBResultSet results = spCursor.Open(-1);
		Object[][] saResults = Global.InvertToPortalResultSet(results);

		// Filter out duplicate rows returned by the query.
		if (!results.IsEmpty())
		{
			XPArrayList arRowNums = new XPArrayList();

			// The inverted result set is column-major (saResults[column][row]), so the length of
			// column 0 is the row count.
			int nRows = saResults[0].length;

			// Note: This works based on the assumption that the rows
			// with duplicate entries for the same card ID are adjacent.

			arRowNums.Add(new Integer(0));
			// Only adjacent rows are compared, and only on card ID (column 0) and folder ID
			// (column 2). The first row of each run is kept. Equal rows that are not adjacent both
			// survive.
			for (i = 1; i < nRows; i++)
			{
				int cardid = XPConvert.ToInteger(saResults[0][i]);
				int fldrid = XPConvert.ToInteger(saResults[2][i]);
				int prevcardid = XPConvert.ToInteger(saResults[0][i - 1]);
				int prevfldrid = XPConvert.ToInteger(saResults[2][i - 1]);

				if (!(cardid == prevcardid && fldrid == prevfldrid))
				{
					arRowNums.Add(new Integer(i));
				}
			}

			int columns = saResults.length;

			Object[][] saNoDupes = new  Object[columns][arRowNums.GetSize()];
			for (i = 0; i < arRowNums.GetSize(); i++)
			{
				int rownum = XPConvert.ToInteger((Object) arRowNums.GetElement(i));
				for (int j = 0; j < columns; j++)
				{
					Object v = saResults[j][rownum];
					saNoDupes[j][i] = v;
				}
			}
			saResults = saNoDupes;
		}

		// 4 fixed entries plus 28 repeated ones fill all 32 slots, one property ID per result
		// column. Change this together with the query's column list.
		int[] arPropIDs = new int[32];
		int pidAddr = 0;

		arPropIDs[pidAddr++] = 1;
		arPropIDs[pidAddr++] = 8388608;
		arPropIDs[pidAddr++] = 1073741824;
		arPropIDs[pidAddr++] = 131072;

		for (i = 0; i < 28; i++)
			arPropIDs[pidAddr++] = 65536;

		IPTQueryResult spQR = new PTQueryResult(arPropIDs, saResults);
		return spQR;
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCardPaths",
		  		 	   "vsaCardIDs",vsaCardIDs,
		  		 	   "bShowUnapproved",new Boolean(bShowUnapproved),
		  		 	   "bShowAllUnapproved",new Boolean(bShowAllUnapproved)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}

}

public IPTQueryResult QueryCards(
		int		nQueryByClassID,
		int		lQueryByObjectID,
		boolean 	bShowUnapproved,
		boolean 	bShowAllUnapproved,
		int		lPropIDMask,
		Object		vOrderBy,
		int		lSkipRows,
		int		lMaxRows,
		Object[][] vQueryFilter)
{
	try
	{
		// The order-by value is converted to an int and handled by the int overload. Values that
		// cannot be converted fail here and are reported with the original object.
		return QueryCards(nQueryByClassID, lQueryByObjectID, bShowUnapproved, bShowAllUnapproved, lPropIDMask, XPConvert.ToInteger(vOrderBy), lSkipRows, lMaxRows, vQueryFilter);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCards",
		  		 	   "nQueryByClassID",new Integer(nQueryByClassID),
		  		 	   "lQueryByObjectID",new Integer(lQueryByObjectID),
		  		 	   "bShowUnapproved",new Boolean(bShowUnapproved),
		  		 	   "bShowAllUnapproved",new Boolean(bShowAllUnapproved),
		  		 	   "lPropIDMask",new Integer(lPropIDMask),
		  		 	   "vOrderBy",vOrderBy,
		  		 	   "lSkipRows",new Integer(lSkipRows),
		  		 	   "lMaxRows",new Integer(lMaxRows),
		  		 	   "vQueryFilter",vQueryFilter
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}


public IPTQueryResult QueryCards(
		int 		nQueryByClassID,
		int 		lQueryByObjectID,
		boolean 	bShowUnapproved,
		boolean 	bShowAllUnapproved,
		int 		lPropIDMask,
		int 		vOrderBy,
		int 		lSkipRows,
		int 		lMaxRows,
		Object[][]  vQueryFilter)
{
	try
	{
		XPStringBuilder strOrderByBuilder= new XPStringBuilder();
		int lPropIDOrderBy = GetOrderBy(GetCardSchema(), new Integer(vOrderBy), 0, strOrderByBuilder);
		// Adding the order-by property to the mask makes sure its column is selected.
		lPropIDMask |= lPropIDOrderBy;
		String strOrderBy = strOrderByBuilder.ToString();

		// always get the ID property and always exclude the size property
		lPropIDMask |= 1;
		lPropIDMask &= ~0x400;

		XPArrayList arPropIDs = new XPArrayList();
		XPArrayList arColumns = new XPArrayList();
		
		PTFolder.ParsePropIDMask(false, lPropIDMask, arColumns, arPropIDs, true, false);

		// The column list below starts from element 0, so at least one column is required.
		OpenCode.Assert(arColumns.GetSize() > 0);

		XPStringBuilder sbColumns= new XPStringBuilder();
		sbColumns.Append(XPConvert.ToString((Object) arColumns.GetElement(0)));
		
		int nColumns = arColumns.GetSize();
		for (int i = 1; i < nColumns; i++)
			sbColumns.Append(", ").Append(XPConvert.ToString((Object) arColumns.GetElement(i)));

		// Map the query-by class to the card column it relates to
		String strColumn="";
		// Only these three class IDs map to a column. Any other class ID reaches the assertion
		// with strColumn still empty.
		switch(nQueryByClassID)
		{
			case 35:
				strColumn = "DataSourceID";
				break;
			case 37:
				strColumn = "DocumentTypeID";
				break;
			case 38:
				strColumn = "CrawlerID";
				break;
			default:
				OpenCode.Assert(false);
				break;
		}

		// Parse the query filter on cards and generate ADO parameters
		XPArrayList arADOParams = new XPArrayList();
		XPStringBuilder strWhereParsed = new XPStringBuilder();
		PTCatalog.ParseQueryFilter(PTCatalog.GetCardSchema(), vQueryFilter, arADOParams, strWhereParsed);
		String strWhere;
		// An empty filter adds nothing. Otherwise the filter is joined to the query's existing
		// conditions with AND.
		if (0 == strWhereParsed.GetLength())
			strWhere = "";
		else
			strWhere = "AND " + strWhereParsed.ToString();

		String strQuery = DirPkgSQL.GetQuery("QUERY_CARDS");
		String strSQL;
		// The seven tokens are columns, extra from-clause, query-by column, state check, join,
		// where, and order by, in that order.
		if (!bShowUnapproved)
		{
			// show approved cards only
			String[] objects={sbColumns.ToString(),
					"", 	// from 
					strColumn,
					"AND fc.CardState = 2" ,
					"", // join 
					strWhere, // where
					strOrderBy // order by
			};
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}
		else if (bShowAllUnapproved)
		{
			// show unapproved cards
			String[] objects={sbColumns.ToString(),
					"", 	// from clause
					strColumn,
					"",		// state check in where clause
					"",		// joins
					strWhere,
					strOrderBy
			};
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}
		else
		{
			// show unapproved cards owned by the user or their group
			String[] objects={
					sbColumns.ToString(),
					", PTUserGroups ug", 	// from clause
					strColumn,
					"",			// state check in where clause
					" AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID", // joins
					strWhere,	// where clause
					strOrderBy 	// order by
			};
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}

		int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
		// Slot 0 holds the query-by object ID and slots 1 and 2 hold the user ID. Filter
		// parameters therefore start at slot 3. With two filter values they go into slots 3 and 4.
		spCursor.SetInt(0, lQueryByObjectID);
		spCursor.SetInt(1, lUserID);
		spCursor.SetInt(2, lUserID);
		// Add the ado command parameters 
		for (int j = 0; j < arADOParams.GetSize(); j++)
			Global.AddParameterToCursor(spCursor, arADOParams.GetElement(j), j + 3);

		// Paging is left to the cursor, which skips lSkipRows rows and returns at most lMaxRows.
		IOKDBResultSet 	results = spCursor.Open(lMaxRows, lSkipRows);
		

		IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(arPropIDs),
				Global.InvertToPortalResultSet(results));
		return spQR;
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCards",
		  		 	   "nQueryByClassID",new Integer(nQueryByClassID),
		  		 	   "lQueryByObjectID",new Integer(lQueryByObjectID),
		  		 	   "bShowUnapproved",new Boolean(bShowUnapproved),
		  		 	   "bShowAllUnapproved",new Boolean(bShowAllUnapproved),
		  		 	   "lPropIDMask",new Integer(lPropIDMask),
		  		 	   "vOrderBy",new Integer(vOrderBy),
		  		 	   "lSkipRows",new Integer(lSkipRows),
		  		 	   "lMaxRows",new Integer(lMaxRows),
		  		 	   "vQueryFilter",vQueryFilter
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}



public IPTQueryResult QueryFolderPaths(
		int 	vsaFolderIDs)
{
	try
	{
		// Wraps the single ID so it gets the same count check and query as the array overload.
		int[] temp = { vsaFolderIDs } ;
		return QueryFolderPaths(temp);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryFolderPaths",
		  		 	   "vsaFolderIDs",new Integer(vsaFolderIDs)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}

}



/* QueryFolderPaths - gets the path for the given folder list */
public IPTQueryResult QueryFolderPaths(
		int[] arFolderObjIDs) {
	try{
	int nIDs = arFolderObjIDs.length;

	// The same 1 to 255 bound applies here.
	if (0 == nIDs || 255 < nIDs)
		ThrowException("Catalog::QueryFolderPaths: Maximum number of items in this query is 255. " + nIDs + " items specified", -2147024809);

	// Builds fp.NameAtLevel1 through fp.NameAtLevel28, 28 columns in all.
	XPStringBuilder sbPathColumns = new XPStringBuilder("fp.NameAtLevel1");
	for (int index = 2; index <= 28; index++)
		sbPathColumns.Append(", fp.NameAtLevel").Append(index);

	String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDER_PATHS");
	String strSQL = Global.ReplaceTokens(strQuery, sbPathColumns.ToString(), Global.CommaSeparatedParamList(nIDs));

	int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
	IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);

	int i;
	for (i = 0; i < nIDs; i++)
		spCursor.SetInt(i, arFolderObjIDs[i]);
	// The single user ID slot comes directly after the nIDs folder ID slots.
	spCursor.SetInt(i, lUserID);

	IOKDBResultSet results = spCursor.Open(-1);

	// 2 fixed entries plus 28 entries give 30, matching the leading columns and the 28 NameAtLevel
	// columns built above.
	int[] arPropIDs = new int[30];
	arPropIDs[0] = 1;
	arPropIDs[1] = 131072;
	for (i = 0; i < 28; i++)
		arPropIDs[2 + i] = 65536;

	IPTQueryResult spQR = new PTQueryResult(arPropIDs,	Global.InvertToPortalResultSet(results));
	return spQR;
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryFolderPaths",
		  		 	   "arFolderObjIDs",arFolderObjIDs
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}
}
