package com.lansadex.server.impl.directory;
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
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Folder and unapproved-card queries run under the current session user. Each public method logs a
 * failure as a warning and rethrows it wrapped with the method name and arguments.
 */
public class PTCatalog extends PTBase implements IPTCatalog {
	private static final OpenLogger logger = 
		OpenLogService.GetLogger(PortalLogComponents.Search, PTCatalog.class);

	private InternalSession m_InternalSession;

	public IPTQueryResult QueryFoldersByFilter(int nFilterID) {
		try {
			// Build the list of path name columns.
			XPStringBuilder sbPathColumns = null;

			// Builds "fp.NameAtLevel1, fp.NameAtLevel2, ..., fp.NameAtLevel28", which fills the
			// column token of the query text.
			sbPathColumns = new XPStringBuilder("fp.NameAtLevel1");
			for( int i=2; i<=28; ++i){
				sbPathColumns.Append(", fp.NameAtLevel").Append( i );
			}

			// Execute a query that selects the folders from the DB.
			String strQuery = DirPkgSQL.GetQuery("QUERY_FOLDERS_BY_FILTER");

			String bstrSQL = Global.ReplaceTokens( strQuery, sbPathColumns.ToString() );

			IOKDBCursor spCursor = m_InternalSession.CreateCursor( bstrSQL );
			// Bind index 0 is the filter and index 1 the current user. The query text must declare
			// its parameters in this order.
			spCursor.SetInt( 0, nFilterID );
			spCursor.SetInt( 1, m_InternalSession.GetSessionInfo().GetCurrentUserID() );
			IOKDBResultSet results = spCursor.Open( -1 );

			Object[][] portalResults = Global.InvertToPortalResultSet( results );

			// There are 4 leading property IDs plus 28 path-level entries, giving 32. This must
			// match the column count and order of the row set, since PTQueryResult pairs IDs with
			// columns by position.
			int[] arPropIDs = new int[32];
			arPropIDs[0] = 1;
			arPropIDs[1] = 16;
			arPropIDs[2] = 32;
			arPropIDs[3] = 8;
			for (int i=0; i<28; ++i)
				arPropIDs[4+i]=65536;

			PTLocalizedStrings.LocalizeColumnInArray(portalResults,
					17,
					0,
					3,
					1,
					2,
					m_InternalSession
			);

			// Create a query result object.
			IPTQueryResult spQR  = (IPTQueryResult) new PTQueryResult(arPropIDs, portalResults);
			return spQR;
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryFoldersByFilter", 
					"nFilterID", new Integer(nFilterID)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Returns one row holding the IDs from level 1 down to the deepest non-null level, at most 28.
	 * A single property ID of 1 is reported for the whole row.
	 */
	public IPTQueryResult QueryParentFolderIDs(int nFolderID){
		try {
			// Validate the folder ID.
			if( nFolderID <= 0 ) {
				// Zero and negative IDs are rejected before any database access.
				ThrowException("Invalid Folder ID.", -2147024809);
			}

			XPStringBuilder sbPathColumns = new XPStringBuilder("fip.IDAtLevel1");
			for( int i=2; i<=28; ++i){
				sbPathColumns.Append(", fip.IDAtLevel").Append( i );
			}

			// Get the parent folder IDs.
			String strQuery = DirPkgSQL.GetQuery("QUERY_PARENT_FOLDERIDS");
			String bstrSQL = Global.ReplaceTokens( strQuery, sbPathColumns.ToString() );
			IOKDBCursor spCursor = m_InternalSession.CreateCursor( bstrSQL );
			spCursor.SetInt( 0, nFolderID );
			spCursor.SetInt( 1, m_InternalSession.GetSessionInfo().GetCurrentUserID() );
			IOKDBResultSet results = spCursor.Open(1);

			// An unknown folder and a folder the user cannot see give the same error.
			if( results.IsEmpty() ) {
				ThrowException("Folder not found or access denied.", -2147467259);
			}
			IOKDBRow spRow = results.GetRow( 0 );
			XPArrayList arParentFolderIDs = new XPArrayList();
			boolean bDone = false;
			// Collect the IDs up to the first empty level.
			for( int i=0; !bDone && i<28; ++i){
				Object oFolderID = spRow.GetColumn(i);
				if ( null == oFolderID )
					bDone = true;
				else
					arParentFolderIDs.Add(oFolderID);
			}
			Object[][] saOut = new Object[1][arParentFolderIDs.GetSize()];
			for(int i=0;i<arParentFolderIDs.GetSize();++i){
				Object oFolderID = arParentFolderIDs.GetElement(i);
				saOut[0][i]=oFolderID;
			}
			int[] arPropIDs = new int[1];
			arPropIDs[0]=1;
			IPTQueryResult spQR  = (IPTQueryResult) new PTQueryResult(arPropIDs, saOut);
			return spQR;
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryParentFolderIDs", 
					"nFolderID", new Integer(nFolderID)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}

	}

	/**
	 * Lists unapproved cards tied to one object of class 35, 37 or 38. When bShowAll is false,
	 * only cards in folders where one of the user's groups has access level 15 or higher are
	 * included.
	 */
	public IPTQueryResult QueryUnapprovedCards(
			int lClassID,
			int lObjectID,
			boolean bShowAll,
			int lPropIDMask,
			Object vOrderBy,
			int lSkipRows,
			int lMaxRows,
			Object[][] vQueryFilter){
		try {
			// handle orderby
	        // (orderby is handled separately from lPropIDMask, since we don't
	        //    want the search results to be degraded by the orderby property)
	        XPStringBuilder strOrderByBuilder = new XPStringBuilder();
	        int lPropIDOrderBy = GetOrderBy( GetCardSchema(),
	                        vOrderBy,
	                        0, // default
	                        strOrderByBuilder);
	        lPropIDMask |= lPropIDOrderBy;
	        String strOrderBy = strOrderByBuilder.ToString();
	        
	        // always return doc ID for later use. this ensures query is valid
	        lPropIDMask |= 1;
	        
	        XPArrayList arPropIDs = new XPArrayList();
	        XPArrayList arColumns = new XPArrayList();
	        PTFolder.ParsePropIDMask(false, lPropIDMask, arColumns, arPropIDs, true, false);
	        // The first column is appended without a leading comma, so the list must not be empty.
	        OpenCode.Assert(arColumns.GetSize() > 0);
	        
	        XPStringBuilder sbColumns = new XPStringBuilder();
	        sbColumns.Append(XPConvert.ToString((Object) arColumns.GetElement( 0 ) ) );
	        int nColumns = arColumns.GetSize();
	        for ( int i=1; i<nColumns; i++ )
				  sbColumns.Append(", ").Append((Object) arColumns.GetElement( i ) );

	        String strColumn = "";
			// Picks the column that lObjectID is matched against. Any other class ID fails the
			// assertion and leaves the column empty.
			switch(lClassID)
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
			}
		
			// Bind ADO params for filter and perform the query.
			XPArrayList arADOParams = new XPArrayList(); // Contains ADO Parameter objects.
			XPStringBuilder strWhereParsed = new XPStringBuilder();  
			ParseQueryFilter(GetCardSchema(), vQueryFilter, arADOParams, strWhereParsed);
	        String strWhere;
	        if( 0 == strWhereParsed.GetLength() ) {
	        	strWhere = "";
	        }
	        else {
	        	// The parsed filter is joined to the fixed conditions, so it gets a leading "AND".
	        	// An empty filter adds nothing.
	        	strWhere = "AND " + strWhereParsed.ToString();
	        }
			String strSQL;
	        if( bShowAll ) {
	        	// Token order is columns, extra table, match column, literal 1, access condition,
	        	// filter, order by. The branch query below uses a different order.
	        	String[] objects = {sbColumns.ToString(),"", strColumn, XPConvert.ToString(1), "", strWhere,	strOrderBy };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_CARDS"), objects );
	        }
	        else {
	        	String[] objects = {sbColumns.ToString(), ", PTUserGroups ug", strColumn, XPConvert.ToString(1), " AND fs.AccessLevel >= 15" + 
							" AND fs.GroupID = ug.ObjectID", strWhere, strOrderBy };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_CARDS"), objects );
	        }						  
			
	        int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
			
	        IOKDBCursor spCursor = m_InternalSession.CreateCursor( strSQL );
			spCursor.SetInt( 0, lObjectID );
			spCursor.SetInt( 1, lUserID );
			spCursor.SetInt( 2, lUserID );

			// Indexes 0 to 2 are fixed, so filter parameters are bound from index 3 in the order
			// ParseQueryFilter produced them.
			for ( int j=0; j<arADOParams.GetSize(); j++ )
				Global.AddParameterToCursor(spCursor,arADOParams.GetElement(j), j+3);

			// lMaxRows and lSkipRows page the result at the cursor.
			IOKDBResultSet results = spCursor.Open(lMaxRows, lSkipRows);
			
	        IPTQueryResult spQR  = (IPTQueryResult) new PTQueryResult(Global.ConvertToIntArray(arPropIDs), Global.InvertToPortalResultSet(results));
			return spQR;	        
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCards", 
					"lClassID", new Integer(lClassID),
					"lObjectID", new Integer(lObjectID),
					"bShowAll", new Boolean(bShowAll),
					"lPropIDMask", new Integer(lPropIDMask),
					"vOrderBy", vOrderBy,
					"lSkipRows", new Integer(lSkipRows),
					"lMaxRows", new Integer(lMaxRows),
					"vQueryFilter", vQueryFilter});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
		
	}
	
	/**
	 * Boxes the integer sort key and delegates. A failure is logged and wrapped by the delegate
	 * first, then logged and wrapped again here.
	 */
	public IPTQueryResult QueryUnapprovedCards(
			int lClassID,
			int lObjectID,
			boolean bShowAll,
			int lPropIDMask,
			int vOrderBy,
			int lSkipRows,
			int lMaxRows,
			Object[][] vQueryFilter) {
		try {
			Object oOrderBy = (Object)new Integer(vOrderBy);
			return QueryUnapprovedCards(lClassID,
					lObjectID,
					bShowAll,
					lPropIDMask,
					oOrderBy,
					lSkipRows,
					lMaxRows,
					vQueryFilter);
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCards", 
					"lClassID", new Integer(lClassID),
					"lObjectID", new Integer(lObjectID),
					"bShowAll", new Boolean(bShowAll),
					"lPropIDMask", new Integer(lPropIDMask),
					"vOrderBy", new Integer(vOrderBy),
					"lSkipRows", new Integer(lSkipRows),
					"lMaxRows", new Integer(lMaxRows),
					"vQueryFilter", vQueryFilter});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}
	
	public IPTQueryResult QueryUnapprovedCardsByBranch(
			int lFolderID,
			boolean bShowAll,
			int lPropIDMask,
			Object vOrderBy,
			int lSkipRows,
			int lMaxRows,
			Object[][] vQueryFilter) {
		try {
	        XPArrayList arPropIDs = new XPArrayList();
	        XPArrayList arColumns = new XPArrayList();
	        
			// handle orderby
	        // (orderby is handled separately from lPropIDMask, since we don't
	        //    want the search results to be degraded by the orderby property)
	        XPStringBuilder strOrderByBuilder = new XPStringBuilder(); // Contains the ORDER BY  clause.
	        int lPropIDOrderBy = GetOrderBy( GetCardSchema(),
	                vOrderBy,
	                0, // default
	                strOrderByBuilder );
	        lPropIDMask |= lPropIDOrderBy;
	        String strOrderBy = strOrderByBuilder.ToString();
	        // With no usable sort key, rows are sorted by folder, then card. Bits 0x40000000 and 1
	        // are added so both sort columns are selected.
	        if ( 0 == strOrderBy.length() ) { // default
	            strOrderBy =  " ORDER BY fc.FolderID ASC, c.ObjectID ASC";
	            lPropIDMask |= 0x40000001;
	        }
	        
	        XPStringBuilder sbColumns = new XPStringBuilder();
	        // Tests bit 0x40000000 or bit 0x00800000. Clearing bit 0x40000000 (0xbfffffff) stops
	        // ParsePropIDMask from adding the folder column a second time. Its ID, 1073741824
	        // (0x40000000), is added first so it lines up with "fc.FolderID" at the front of the
	        // column list.
	        if( 0 != (lPropIDMask & 0x40800000) ) {
	            // the folder ID column is selected here rather than from the mask
	            lPropIDMask &= 0xbfffffff;
	            sbColumns.Append( "fc.FolderID, " );
	            arPropIDs.Add( new Integer( 1073741824 ) );
	        }
	         
	        // always return doc ID for later use. this ensures query is valid
	        lPropIDMask |= 1;
	        
	        // The array arColumns must be filled after the folder ID check above.
	        PTFolder.ParsePropIDMask(false, lPropIDMask, arColumns, arPropIDs, false, false );
	        
			int nColumns = arColumns.GetSize();
	        OpenCode.Assert( nColumns >= 1 );
			sbColumns.Append( (Object) arColumns.GetElement( 0 ) );

			for ( int i=1; i<nColumns; i++ )
				sbColumns.Append(", ").Append( (Object) arColumns.GetElement( i ) );

			// Bind ADO params for filter and perform the query.
	        XPArrayList arADOParams = new XPArrayList(); // Contains ADO Parameter objects.
			XPStringBuilder strWhereParsed = new XPStringBuilder();  
	        ParseQueryFilter(GetCardSchema(), vQueryFilter, arADOParams, strWhereParsed);
	        String strWhere;
	        if( 0 == strWhereParsed.GetLength() ) {
	        	strWhere = "";
	        }
	        else {
	        	strWhere = "AND " + strWhereParsed.ToString();
	        }
	        
	        String strSQL;
	        
	        if ( bShowAll ) {
	        	// Token order is columns, extra table, folder level, access condition, literal 1,
	        	// filter, order by. This differs from SELECT_UNAPPROVED_CARDS.
	        	String[] objects = {sbColumns.ToString(),
	        			"",
	        			XPConvert.ToString(GetFolderLevel(lFolderID)),"",
	        			XPConvert.ToString(1), 
	        			strWhere, strOrderBy };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_BRANCH"), objects );
	        }
	        else { 
	        	String[] objects = { sbColumns.ToString(), 
	        			", PTUserGroups ug", 
	        			XPConvert.ToString(GetFolderLevel(lFolderID)), " AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID", 
						XPConvert.ToString(1), 
						strWhere, strOrderBy };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_BRANCH"), objects );
	        }

			int lUserID = 0;

			lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
		
			// This cursor is created with 90 as a second argument, unlike the plain class query.
			IOKDBCursor spCursor = m_InternalSession.CreateCursor( strSQL, 90 );
			// The folder ID and the user ID twice fill indexes 0 to 2. Filter parameters follow
			// from index 3.
			spCursor.SetInt( 0, lFolderID );
			spCursor.SetInt( 1, lUserID );
			spCursor.SetInt( 2, lUserID );

			for ( int j=0; j<arADOParams.GetSize(); j++ ) {
				Global.AddParameterToCursor(spCursor,arADOParams.GetElement(j), j+3);
			}
			
			IOKDBResultSet results = spCursor.Open(lMaxRows,lSkipRows);
			
	        IPTQueryResult spQR = (IPTQueryResult) new PTQueryResult(Global.ConvertToIntArray(arPropIDs), Global.InvertToPortalResultSet(results));
			return spQR;
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCardsByBranch", 
					"lFolderID", new Integer(lFolderID),
					"bShowAll", new Boolean(bShowAll),
					"lPropIDMask", new Integer(lPropIDMask),
					"vOrderBy", vOrderBy,
					"lSkipRows", new Integer(lSkipRows),
					"lMaxRows", new Integer(lMaxRows),
					"vQueryFilter", vQueryFilter});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}


	/**
	 * Boxes the integer sort key and delegates. A failure is logged and wrapped by the delegate
	 * first, then logged and wrapped again here.
	 */
	public IPTQueryResult QueryUnapprovedCardsByBranch(
			int lFolderID,
			boolean bShowAll,
			int lPropIDMask,
			int vOrderBy,
			int lSkipRows,
			int lMaxRows,
			Object[][] vQueryFilter){
		try {
			Object oOrderBy = (Object)new Integer(vOrderBy);
			return QueryUnapprovedCardsByBranch(lFolderID,
					bShowAll,
					lPropIDMask,
					oOrderBy,
					lSkipRows,
					lMaxRows,
					vQueryFilter);
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCardsByBranch", 
					"lFolderID", new Integer(lFolderID),
					"bShowAll", new Boolean(bShowAll),
					"lPropIDMask", new Integer(lPropIDMask),
					"vOrderBy", new Integer(vOrderBy),
					"lSkipRows", new Integer(lSkipRows),
					"lMaxRows", new Integer(lMaxRows),
					"vQueryFilter", vQueryFilter});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int QueryUnapprovedCardsCount(
			int nQueryByClassID,
			int lQueryByObjectID,
			boolean bShowAll) {
		try {
			int plCount = 0;
			
	        // An unsupported class returns the same code used for "Invalid Folder ID." instead of
	        // throwing. Callers must tell it apart from a count.
	        if ( (nQueryByClassID != 35)
		            && (nQueryByClassID != 38)
		            && (nQueryByClassID != 37) ) {
	        	// invalid argument status code
	        	return -2147024809;
	        }
			
	        int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

			String strColumn = "";
	        switch (nQueryByClassID)
	        {
	        case 35:
	        	strColumn = "DataSourceID";
	        	break;
	        case 38:
	        	strColumn = "CrawlerID";
	        	break;
	        case 37:
	        	 strColumn = "DocumentTypeID";
	        	 break;
			// Unreachable, because the class ID was checked above.
			default:
				OpenCode.Assert(false);
			}
	        
	        String strSQL;
	        if ( bShowAll ) {
	        	// Token order is extra table, match column, literal 1, access condition.
	        	String[] objects = new String[] {"",
	        			strColumn,
	        			XPConvert.ToString(1),
	        			"" };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_CARDS_COUNT"), objects );
	        }
	        else {
	        	String[] objects = new String[] {", PTUserGroups ug",
	        			strColumn, 
	        			XPConvert.ToString(1), 
	        			" AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID" };
	        	strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_CARDS_COUNT"), objects );
	        }

			
			IOKDBCursor spCursor = m_InternalSession.CreateCursor( strSQL );
			spCursor.SetInt( 0, lQueryByObjectID );
			spCursor.SetInt( 1, lUserID );
			spCursor.SetInt( 2, lUserID );
			
			IOKDBResultSet results = spCursor.Open(1);

			// The count query is expected to return exactly one row with the total in column "N".
			OpenCode.Assert(!results.IsEmpty() );
			IOKDBRow spRow = results.GetRow(0);
			plCount = spRow.GetInt("N");

			return plCount;
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCardsCount", 
					"nQueryByClassID", new Integer(nQueryByClassID),
					"lQueryByObjectID", new Integer(lQueryByObjectID),
					"bShowAll", new Boolean(bShowAll)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}
	
	public int QueryUnapprovedCardsCountByBranch(
			int lFolderID,
			boolean bShowAll){
		try {
			int nCount = 0;
			
	        int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

	        String strSQL;
	        if ( bShowAll ) {
	        	// Token order is extra table, folder level, access condition, literal 1. This
	        	// differs from the class-based count.
	        	String[] objects = new String[] { "", 
	        			XPConvert.ToString(GetFolderLevel(lFolderID)), 
	        			"",
	        			XPConvert.ToString(1) };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_COUNT_UNAPPROVED_BRANCH"), objects );
	        }
	        else {
	        	String[] objects = new String[] { ", PTUserGroups ug", 
	        			XPConvert.ToString(GetFolderLevel(lFolderID)), 
	        			" AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID", 
	        			XPConvert.ToString(1) };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_COUNT_UNAPPROVED_BRANCH"), objects );
	        }
		
			IOKDBCursor spCursor = m_InternalSession.CreateCursor( strSQL, 90 ); // 90 seconds
			spCursor.SetInt( 0, lFolderID );
			spCursor.SetInt( 1, lUserID );
			spCursor.SetInt( 2, lUserID );
			
			IOKDBResultSet xpResultSet = spCursor.Open(1);
	        // The count must come back as exactly one row.
	        OpenCode.Assert( 1 == xpResultSet.GetNumRows() );
			IOKDBRow xpRow = xpResultSet.GetRow(0);
			
			nCount = xpRow.GetInt("N");
			return nCount;
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCardsCountByBranch", 
					"lFolderID", new Integer(lFolderID),
					"bShowAll", new Boolean(bShowAll)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}

	}

	private static String g_sQueryUnapprovedCardsCountGlobal_ShowAll = "";
	private static String g_sQueryUnapprovedCardsCountGlobal_DoNotShowAll = "";

}
