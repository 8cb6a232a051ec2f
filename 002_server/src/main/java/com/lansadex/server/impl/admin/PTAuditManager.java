package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.io.XPDirectory;
import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.io.XPFileSystemObject;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAuditManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTAuditManager extends PTBase implements IPTAuditManager
{
  private InternalSession m_InternalSession;
  private final static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTAuditManager.class);
  /**
   * This must equal the length of g_PTAuditMsgsSchema; it bounds every scan of that array.
   */
  private static int g_lNumColsInSchema = 10;
  // The individual audit message type bits
  private static int[] g_arrAuditTypes = {1, 2, 4, 8, 16, 32};
  
  /**
   * The number of rows a query filter must have: prop ID, operator, value.
   */
  private static int g_lNumColsInQueryFilter = 3;
  /**
   * Archive files are matched by this prefix plus LOGFILE_EXT; only matching files are ever
   * deleted.
   */
  public static final String LOGFILE_PREFIX = "audit ";
  public static final String LOGFILE_EXT = ".log";
  
  
  public PTAuditManager( InternalSession session)
  {
    m_InternalSession = session;
  }
  
  
  /**
   * Builds one audit-message query per selected audit type and joins them with UNION ALL. The
   * returned columns follow schema order for the bits set in lPropIDMask.
   */
  public IPTQueryResult QueryAuditMsgs(int lPropIDMask, int lAuditTypeMask, int lSkipMsgs, 
                                                           int lNumMsgs, Object[][] vQueryFilter, int sortVal)
  {
     
    try 
    {
      // Get the schema info
      XPArrayList arPropIDs = new XPArrayList();
      XPArrayList arColumns = new XPArrayList();
      ParsePropIDMaskAndGetSchema(lPropIDMask, arPropIDs, arColumns);
      
      // We always return at least one property; sanity check here.
      OpenCode.Assert( arColumns.GetSize() > 0 || (0==lPropIDMask) );
      String strCols = "";
      if( 0!=lPropIDMask ) strCols = (String) arColumns.GetElement(0);
      // Now make a string out of the list of columns, separated by commas.
      for( int k=1; k<arColumns.GetSize(); k++) // We have one col; add > 1 
      {
        String Col =  "," + (String) arColumns.GetElement(k);
        strCols += Col;
      }
        
      
      // Build the where clause
      XPArrayList arADOParams = new XPArrayList();
      String strWhere = ParseQueryFilter( vQueryFilter, arADOParams );
      // A non-empty filter is prefixed with "AND " so it can follow the query's own criteria; an
      // empty one is left as "".
      if( 0 != strWhere.length() || !XPStringUtility.EqualsIgnoreCase("",strWhere) )
        strWhere = "AND " + strWhere;
      
      /*  Now get the SQL.
      strCols = what columns to return
      strWhere  = "" for no criteria, or "AND" with a criteria string
      */
      XPStringBuilder sbSQL = new XPStringBuilder();
      int cAuditTypes;
      // A mask of -1 means all types: one query with no type restriction. cAuditTypes is 1 so the
      // filter parameters are bound once.
      if( -1 == lAuditTypeMask )
      {
        String strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("AUDITING_QUERY_AUDIT"), 
                    strCols, strWhere, "");
        sbSQL.Append( strSQL );
        cAuditTypes = 1;
      }
      else
      {
        cAuditTypes = 0;
        // Only the six bits in g_arrAuditTypes are looked at; any other bits in the mask are
        // ignored.
        for( int i=0; i<g_arrAuditTypes.length; i++ )
        {
          int nAuditMsgType = g_arrAuditTypes[i];
          if( 0 != (lAuditTypeMask & nAuditMsgType) )
          {
            if( cAuditTypes > 0 )
              sbSQL.Append( " UNION ALL " );                
            // The type goes into the SQL as a literal rather than a placeholder, so each copy has
            // exactly cParams placeholders and the offset arithmetic below holds.
            String strWhereFinal = "AND am.AuditMsgType = " + nAuditMsgType;
            String str = Global.ReplaceTokens(AdminPkgSQL.GetQuery("AUDITING_QUERY_AUDIT"), 
                strCols, strWhere, strWhereFinal );
            sbSQL.Append( str );
            cAuditTypes++;
          }
        }
      }
      // A sortVal of 0 or 10 gives newest first; any other value gives oldest first.
      if( 10 == sortVal || 0==sortVal )
      {
        sbSQL.Append( " ORDER BY AuditMsgTime DESC" );
      }
      else
      {
        sbSQL.Append( " ORDER BY AuditMsgTime ASC" );
      }
      
      
      // Allocate a cursor. Bind the parameters, then execute and return the results.
      String pszSQL = sbSQL.ToString();
      IOKDBCursor spCursor = m_InternalSession.CreateCursor(pszSQL);
      // Every unioned copy repeats the same filter placeholders, so the parameter list is bound
      // once per copy, at offset cParams*j. For example, 2 filter params and 3 audit types bind
      // indices 0–5 as p0,p1,p0,p1,p0,p1. cAuditTypes must equal the number of copies appended
      // above.
      int cParams = arADOParams.GetSize(); // Parameters per audit type; the set is bound once for each audit type query
      for( int j=0; j<cAuditTypes; j++ )
      {
        for( int i=0; i<cParams; i++ )
        {
          Global.AddParameterToCursor(spCursor, arADOParams.GetElement(i), cParams*j+i);
        }
      }
      // Open takes the count first and the skip second, the reverse of this method's parameter
      // order.
      IOKDBResultSet jrs = spCursor.Open(lNumMsgs, lSkipMsgs );
      Object[][] objResults = Global.InvertToPortalResultSet(jrs);
      IPTQueryResult ptQR = new PTQueryResult(Global.ConvertToIntArray(arPropIDs), objResults);
      
      return ptQR;
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager.QueryAuditMsgs",
                        "lPropIDMask", new Integer(lPropIDMask), "lAuditTypeMask", new Integer(lAuditTypeMask), "lSkipMsgs", new Integer(lSkipMsgs),
                        "lNumMsgs", new Integer(lNumMsgs), "vQueryFilter", vQueryFilter, "sortVal", new Integer(sortVal) });
      logger.Warn(exc, strDescription );
      // Like every public method here, this logs the failure as a warning and rethrows it wrapped
      // with the call's arguments.
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  public int DiscardOldAuditMsgs( int lAuditTypeMask, XPDateTime dtCutoffMsgTime, XPDateTime dtCutoffMsgTimeLog)
  {
    try
    {
      // A zero mask returns before the archive cleanup below, so no archive files are deleted
      // either.
      if( 0==lAuditTypeMask )
      {
        // So we won't discard anything anyway.
        return 0;
      }
      
      int nRows = 0;
      // -1 deletes old messages of every type with a single command. The empty token adds no type
      // restriction.
      if( -1 == lAuditTypeMask )
      {
        IOKDBCommand spCommand = m_InternalSession.CreateCommand( Global.ReplaceTokens(AdminPkgSQL.GetQuery(
            "AUDITING_DELETE_OLD_MESSAGES"), ""));
        spCommand.SetDate( 0, dtCutoffMsgTime );
        nRows = spCommand.Execute();
      }
      else
      {
        // Run through the types of audit messages
        for( int i=0; i<g_arrAuditTypes.length; i++ )
        {          
          int nAuditMsgType = g_arrAuditTypes[i];                      
          if( 0 != (lAuditTypeMask & nAuditMsgType) )
          {
            String strWhere = " AND AuditMsgType = " + nAuditMsgType;
            IOKDBCommand spCommand = m_InternalSession.CreateCommand( Global.ReplaceTokens(AdminPkgSQL.GetQuery("AUDITING_DELETE_OLD_MESSAGES"), strWhere )); 
            // A date parameter
            spCommand.SetDate(0, dtCutoffMsgTime);
            // The count sums the rows deleted for each selected type.
            nRows += spCommand.Execute();
          }
        }
      }
      
      // Now delete any archive files which are too old
      String strArchivePath = GetArchivePath();
      // Archive files use their own cutoff, dtCutoffMsgTimeLog, separate from the database cutoff.
      // This step runs only after all database deletes have succeeded.
      DeleteFilesOlderThan( strArchivePath, dtCutoffMsgTimeLog );

      return nRows;
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.      
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager.DiscardOldAuditMsgs",
                        "lAuditTypeMask", new Integer(lAuditTypeMask), "dtCutoffMsgTime", dtCutoffMsgTime,
                        "dtCutoffMsgTimeLog", dtCutoffMsgTimeLog });
      logger.Warn(exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  

  public IPTQueryResult QueryChangedHistory(int lPropIDMask, int lAuditTypeMask, int lClassID, int[] arObjectIDs, int lSkipMsgs, int lNumMsgs )
  {
    try
    {
      
      // Get the schema info
      XPArrayList arPropIDs = new XPArrayList();
      XPArrayList arColumns = new XPArrayList();
      ParsePropIDMaskAndGetSchema(lPropIDMask, arPropIDs, arColumns);
      
      // We always return at least one property; sanity check here.
      OpenCode.Assert( arColumns.GetSize() > 0 || (0==lPropIDMask) );
      String strCols = "";
      if( 0!=lPropIDMask ) strCols = XPConvert.ToString( arColumns.GetElement(0));
      // Now make a string out of the list of columns, separated by commas.
      for( int k=1; k<arColumns.GetSize(); k++) // We have one col; add > 1 
      {
        String Col =  "," + arColumns.GetElement(k);
        strCols += Col;
      }
      
      
      /*  Now get the SQL.
      strCols = what columns to return
      */
      
      XPStringBuilder sbSQL = new XPStringBuilder();
      int cObjectIDs;
      // A single object ID uses one query. Otherwise there is one unioned copy per ID.
      if( 1 == arObjectIDs.length )
      {
        String strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("AUDITING_QUERY_CHANGED_HISTORY"), 
            strCols);
        sbSQL.Append( strSQL );
        cObjectIDs = 1;
      }
      else
      {
        cObjectIDs = 0;        
        for( int i=0; i<arObjectIDs.length; i++ )
        {          
          if( cObjectIDs > 0 )
            sbSQL.Append( " UNION ALL " );   
           
          String str = Global.ReplaceTokens(AdminPkgSQL.GetQuery("AUDITING_QUERY_CHANGED_HISTORY"), strCols );
          sbSQL.Append( str );
          cObjectIDs++;
        }
      }
      // History is always returned newest first.
      sbSQL.Append( " ORDER BY AuditMsgTime DESC" );

      // Allocate a cursor. Bind the parameters, then execute and return the results.
      String pszSQL = sbSQL.ToString();
      IOKDBCursor spCursor = m_InternalSession.CreateCursor(pszSQL);
      
      // Bind the parameters once per object ID
      for( int j=0; j<cObjectIDs; j++ )
      {
        // Each copy has two placeholders, class ID then object ID, so copy j uses indices 2j and
        // 2j+1. For example, the ID at index 1 binds to 2 and 3.
        spCursor.SetInt(2*j, lClassID );
        spCursor.SetInt(2*j+1, arObjectIDs[j] );
      }
      
      IOKDBResultSet jrs = spCursor.Open(lNumMsgs, lSkipMsgs );
      Object[][] objResults = Global.InvertToPortalResultSet(jrs);
      // 262144 is the property ID of am.AuditMsgTime in g_PTAuditMsgsSchema.
      IPTQueryResult ptQR = new PTQueryResult(Global.ConvertToIntArray(arPropIDs), 
          262144, objResults, true);
      
      return ptQR;
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager.QueryChangedHistory",
                        "lPropIDMask", new Integer(lPropIDMask), "lAuditTypeMask", new Integer(lAuditTypeMask),
                        "lClassID", new Integer(lClassID), "arObjectIDs", arObjectIDs, "lSkipMsgs", new Integer(lSkipMsgs),
                        "lNumMsgs", new Integer(lNumMsgs) });
      logger.Warn(exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  public void TurnOffAuditing()
  {
    try
    {
      // Edit the audit mask to 0.
          m_InternalSession.EditServerConfigParameter(16, new java.lang.Integer( 0 ) );
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager." +
                        "TurnOffAuditing" });
      logger.Warn(exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  public void TurnOnAuditing(int lAuditMask )
  {
    try
    {
          // Config parameter 16 holds the audit mask that ShouldAuditMessageOfType reads.
          m_InternalSession.EditServerConfigParameter(16, new java.lang.Integer( lAuditMask ) );
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager." +
                        "TurnOnAuditing", "lAuditMask", new Integer(lAuditMask) });
      logger.Warn( exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
    }
    
  }
  
  
  /**
   * Order matters: the mask is set to 2 before the type-2 message is written and cleared to 0 only
   * afterwards. That way the message is written while its type's bit is still set.
   */
  public void TurnOffGlobalAuditing()
  {
    try
    {
      // Restrict auditing to server config changes.
      TurnOnAuditing( 2 );
      // Always audit every action relating to audit config messages.
      String strMsg = "Auditing disabled.";
      m_InternalSession.AuditMsg( 0, 0, "Audit Manager", 2, strMsg );
      // Don't make any audits after that.
          m_InternalSession.SetServerConfigParameter(16, new java.lang.Integer( 0 ) );
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager." +
                        "TurnOffGlobalAuditing" });
      logger.Warn( exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  /**
   * Same ordering as TurnOffGlobalAuditing: the message is written under mask 2, and the requested
   * mask is applied last.
   */
  public void TurnOnGlobalAuditing(int lAuditMask )
  {
    try
    {
      
      // Restrict auditing to server config changes.
      TurnOnAuditing( 2 );
      // Write the global change message now; include the audit mask.
      String strMsg = "Audit level changed, ";
      strMsg += "lAuditMask=" + lAuditMask;
      m_InternalSession.AuditMsg( 0, 0, "Audit Manager", 2, strMsg );      
      // Turn on auditing with the new mask.
          m_InternalSession.SetServerConfigParameter(16, new java.lang.Integer( lAuditMask ) );
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager." +
                        "TurnOnGlobalAuditing", "lAuditMask", new Integer(lAuditMask) });
      logger.Warn( exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  public int GetAuditingState()
  {
    try
    {
          return XPConvert.ToInteger(m_InternalSession.GetServerConfigParameter(16));
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager." +
                        "GetAuditingState" });
      logger.Warn( exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  public String GetArchivePath()
  {
    try
    {
    
      return XPConvert.ToString( m_InternalSession.GetServerConfigParameter( 17 ) );
    
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager." +
                        "GetArchivePath" });
      logger.Warn( exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  public int GetDaysInDB()
  {
    try
    {
      
      return XPConvert.ToInteger(m_InternalSession.GetServerConfigParameter( 18 ));
      
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager." +
                        "GetDaysInDB" });
      logger.Warn( exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  public int GetDaysInArchive()
  {
    try
    {
      
      return XPConvert.ToInteger(m_InternalSession.GetServerConfigParameter( 19 ));
      
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.      
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager." +
                        "GetDaysInArchive" });
      logger.Warn( exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  public void SetArchivePath(String strArchivePath )
  {
    try
    {
      m_InternalSession.SetServerConfigParameter( 17, strArchivePath );
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager." +
                        "SetArchivePath", "strArchivePath", strArchivePath });
      logger.Warn( exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  public void SetDaysInDB(int lDaysInDB )
  {
    try
    {
      m_InternalSession.SetServerConfigParameter( 18, new java.lang.Integer( lDaysInDB ) );
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager." +
                        "SetDaysInDB", "lDaysInDB", new Integer(lDaysInDB) });
      logger.Warn( exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  public void SetDaysInArchive(int lDaysInArchive )
  {
    try
    {
      m_InternalSession.SetServerConfigParameter( 19, new java.lang.Integer( lDaysInArchive ) );
    }
    catch( Exception exc )
    {
      // Assemble a nice error message and throw it up.
      java.lang.String strDescription = Global.DescribeFuncForError( exc, new Object[]{"PTAuditManager." +
                        "SetDaysInArchive", "lDaysInArchive", new Integer(lDaysInArchive) });
      logger.Warn( exc, strDescription );
      throw XPException.GetInstance( strDescription, exc );
      
    }
    
  }
  
  
  /**
   * Reads the mask on every call, so changes take effect at once. If nAuditMsgType has several
   * bits, a match on any one of them returns true.
   */
  public static boolean ShouldAuditMessageOfType(InternalSession spIS, int nAuditMsgType )
  {
    // Get the audit message configuration mask
    int nAuditConfig = XPConvert.ToInteger(
          spIS.GetServerConfigParameter( 16 ));
    
    // If the bit for this type is nonzero, return true.
    if( 0 != (nAuditConfig & nAuditMsgType) )
    {
      return true;
    }
    
    // The default behavior is not to audit.
    return false;

  }
  
  
  /**
   * Deletes only top-level files named "audit *.log" whose last-modified time is at or before the
   * cutoff. A file exactly at the cutoff is deleted. Subdirectories are neither entered nor
   * removed.
   */
  private void DeleteFilesOlderThan(String strDirectory, XPDateTime dtCutoff )
  {
    // A null or empty path is a quiet no-op, logged at Info level.
    if( null == strDirectory || XPStringUtility.EqualsIgnoreCase("", strDirectory ) )
    {
      logger.Info("PTAuditManager::DeleteFilesOlderThan is not deleting any files due to a"
                                                            + " NULL directory"); 
      return;
    }
    
    XPDirectory directory = null;

    try
    {	
    	// If the directory object cannot be built, this also returns without deleting anything
    	// rather than throwing.
    	directory = new XPDirectory(strDirectory);
    }
    catch (Exception e)
    {
    	logger.Info("PTAuditManager::DeleteFilesOlderThan is not "
        		+ "deleting any files due to a nonexistent directory ("
            + strDirectory + ")"); 
    	return;
    }
    
    if (null == directory || !directory.Exists())
    {
    	logger.Info("PTAuditManager::DeleteFilesOlderThan is not "
        		+ "deleting any files due to a nonexistent directory ("
            + strDirectory + ")"); 
    	return;
      
    }    
    else // Directory exists
    {            
	    XPFileSystemObject[] fso = directory.GetChildren();
	    for(int i=0; i<fso.length; i++)
	    {
	      XPFile file = (XPFile) (Object) fso[i];
	      if( !file.IsDirectory()  )
	      {
	    	  // This is a file --  only delete audit log files
	      	String fileName = file.GetName();
	        // The match is case-sensitive, and the prefix includes its trailing space.
	        if( fileName.startsWith(LOGFILE_PREFIX) && 
	        		fileName.endsWith(LOGFILE_EXT) )
	        {
	      			// Compare the last modified date against the cutoff date
	      			XPDateTime dtCreated = file.GetLastModifiedTime();
	      			if( dtCreated.CompareTo(dtCutoff) <= 0 )
	      			{
	      				logger.Info("PTAuditManager::DeleteFilesOlderThan is deleting old file " + fileName ); 
	      				file.Delete();
	      			}
	        	}
	      }
	    }    
    }
  }
  
  
  // ----------------------------------------------
  // Private helper methods below here.
  // ----------------------------------------------  
  private String ParseQueryFilter( Object[][] saQueryFilter, XPArrayList arADOParams  )
  {
    String strWhere = "";
    // A null filter or one with zero clauses gives no WHERE text and adds no parameters.
    if (null == saQueryFilter || 0 == saQueryFilter[0].length )
      return strWhere;
    
    // The filter is laid out [row][clause]: row 0 holds prop IDs, row 1 operators, row 2 values,
    // and each column is one clause. For example, {{131072},{1},{2}} yields "am.AuditMsgType = ?"
    // with parameter 2.
    int lLength = saQueryFilter[0].length;
    int lNumColumns = saQueryFilter.length;
    // Exactly three rows are required; any other count throws.
    if( g_lNumColsInQueryFilter != lNumColumns )
    {
      throw ThrowException( "Error in PTAuditManager::ParseQueryFilter: query filters are required to have "
          + g_lNumColsInQueryFilter + " columns but instead col = " + lNumColumns, -2147024809 );
    }
    
    for( int i=0; i<lLength; i++ )
    {
      // Get the info for filter i -- first check to see if its valid.
      // Rows: 0 = property ID, 1 = operator, 2 = value
      int lPropID = XPConvert.ToInteger( saQueryFilter[0][i] );
      int lOperator = XPConvert.ToInteger( saQueryFilter[1][i] );
      int j=0;
      // The prop ID must match one schema entry exactly; it is not treated as a mask.
      for(j=0; j<g_lNumColsInSchema; j++)
      {
        if( g_PTAuditMsgsSchema[j].nPropID == lPropID )
        {
          break;
        }
      }
      // If this was an invalid column, then identify which clause triggered the throw.
      if( g_lNumColsInSchema == j )
      {
        throw ThrowException("Error in PTAuditManager::ParseQueryFilter: clause "
            + (i + 1) + " of the query filter contains an invalid column (propid = " + lPropID + ").", -2147024809 );
      }
    
      // Otherwise it appears valid. Get the other parameters and fire up the strng.
      String strClause;
      Object vValue=null;
      // Get the value of the filter - operators 9 and 10 take no value
      if( 10 != lOperator && 9 != lOperator )
      {
        vValue=saQueryFilter[2][i];
      }    
      switch( lOperator )
      {
      
        // There is a parameter
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        {
          strClause = g_PTAuditMsgsSchema[j].pszColumn + " " + GetOperatorString( lOperator ) + " ?";
          // Add the parameter to the list in the correct order.
          arADOParams.Add(vValue);
        }
        break;
        
        // The value must be a String and is wrapped for substring matching; for example, "abc"
        // becomes "%abc%".
        case 7:
        {
          // Build up a parameter value that looks like this: "%x%", and perform a like query
          // The parameter must be a string
          OpenCode.Assert(String.class == vValue.getClass());
          String strParamVal = "%" + vValue + "%";
          strClause = g_PTAuditMsgsSchema[j].pszColumn + " " + GetOperatorString( lOperator ) + " ?";
          // Add the param to the list
          arADOParams.Add( strParamVal );
        }
        break;
      
        default:
          throw ThrowException( "Error in PTAuditManager::ParseQueryFilter: filterop " +
                "(" + lOperator + ") not supported.", -2147024809 );
      }
      // Clauses are joined with AND. Parameters are appended in clause order, which matches the
      // order of the placeholders.
      if( 0==strWhere.length() )
        strWhere = strClause;
      else
        strWhere += " AND " + strClause;
    }
  
    return strWhere;
  }
                
  
  /**
   * Maps operators 1–7 to their SQL text. Any other value throws.
   */
  private String GetOperatorString(int lFilterOp )
  {
    String strOp;
    switch( lFilterOp )
    {
      case 1:
        strOp = "=";
        break;
      case 2:
        strOp = "<>";
        break;
      case 3:
        strOp = "<";
        break;
      case 4:
        strOp = ">";
        break;
      case 5:
        strOp = "<=";
        break;
      case 6:
        strOp = ">=";
        break;
      case 7:
        strOp = "LIKE";
        break;
      default:
        throw ThrowException("Error in PTAuditManager::GetOperatorString"
            + "L does not recognize filterop = " + lFilterOp, -2147024809 );
    }
    return strOp;
  }
                
  
  /**
   * Output order follows g_PTAuditMsgsSchema, not bit value, and -1 selects all entries. For
   * example, mask 3 gives prop IDs [2,1] and columns am.ClassID, am.ObjectID.
   */
  private void ParsePropIDMaskAndGetSchema(int lPropIDMask,
      XPArrayList arPropIDs, XPArrayList arColumns )
  {
    for( int i=0; i<g_lNumColsInSchema; i++ )
    {
      // Get the propid at this location in the schema.
      if( 0 != (lPropIDMask & g_PTAuditMsgsSchema[i].nPropID) || (-1==lPropIDMask))
      {
        // Add this propid and its column name   
        arPropIDs.Add(new java.lang.Integer( g_PTAuditMsgsSchema[i].nPropID ) );
        arColumns.Add( g_PTAuditMsgsSchema[i].pszColumn );
      }
    }
  }
  
  
  // Define default properties and their orders; the order is used to parse the mask properly.
  private static class AuditMsgsPropInfo
  {
    public int nPropID;
    public String pszColumn;
    public Class vtPropType;

    public AuditMsgsPropInfo(int PropID, String Column, Class PropType)
    {
      nPropID = PropID;
      pszColumn = Column;
      vtPropType = PropType;
    }
  }
  /**
   * Each prop ID is a distinct single bit, so IDs can be ORed into a mask. Array order fixes the
   * column order of query results.
   */
  private static AuditMsgsPropInfo[] g_PTAuditMsgsSchema = {
  	new AuditMsgsPropInfo(2, "am.ClassID", Global.INTEGER_CLASS ),
    new AuditMsgsPropInfo(8388608, "cd.Description", String.class ),    
    new AuditMsgsPropInfo(1, "am.ObjectID", Global.INTEGER_CLASS ),    
    new AuditMsgsPropInfo(4194304, "am.Name", String.class ),
    new AuditMsgsPropInfo(1048576, "am.UserID", Global.INTEGER_CLASS ),  
    new AuditMsgsPropInfo(2097152, "us.Name", String.class ),  
    new AuditMsgsPropInfo(65536, "am.ServerName", String.class ), 
    new AuditMsgsPropInfo(131072, "am.AuditMsgType", Global.INTEGER_CLASS ),
    new AuditMsgsPropInfo(262144, "am.AuditMsgTime", XPDateTime.class),
    new AuditMsgsPropInfo(524288, "am.AuditMsgContent", String.class )};
}
