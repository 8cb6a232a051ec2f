package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.io.XPFileWriter;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openfoundation.xml.dom.XPBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.exceptions.OKDBException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTDataSource;
import com.lansadex.server.impl.jobs.PTSearchMaintenance;
import com.lansadex.server.impl.search.PTFederatedPortal;
import com.lansadex.server.impl.search.PTPublicationsUpgrade;
import com.lansadex.server.impl.search.PTSnapshotQuery;
import com.lansadex.server.impl.users.PTAuthSource;

/**
 * The component in charge of upgrading the portal automatically when possible
 * and by querying the user for extra information where necessary.
 */
public class PTUpgradeManager extends PTBase implements IPTUpgradeManager
   {
   private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTUpgradeManager.class);

   /////////////////////////////////////////////////////////////////////////////
   // UpgradeParameter class
   public static class PTUpgradeParameter extends PTBase
      {
      //ctor
      public PTUpgradeParameter(String sKey, String sPrompt, 
            String sValue, int iDatatype)
         {
         m_sKey = sKey;
         m_sPrompt = sPrompt;
         m_sValue = sValue;
         m_iDatatype = iDatatype;
         }

      /**
       * This is the key FindParameter matches on, exactly.
       */
      public String m_sKey;
      //we must examine the value of these, and put up a prompt if it cannot be automatically reconciled.
      public String m_sPrompt;
      public String m_sValue;
      public int m_iDatatype;
      }

   public static class DisallowedDupNameInfo
      {
      public String sObjectType;
      public XPArrayList alObjectNames;
      public String sPath;
      }

   public static class NewColInfo
      {
      NewColInfo(final String sColNameArg, int iDatatypeArg, int iWidthArg, 
         boolean bAllowNULLArg, boolean bPartOfPrimaryKeyArg)
         {
         pchColumnName = sColNameArg;
         Datatype = iDatatypeArg;
         lWidth = iWidthArg;
         bAllowNULL = bAllowNULLArg;
         bPartOfPrimaryKey = bPartOfPrimaryKeyArg;
         }

      String pchColumnName;
      int Datatype;
      int lWidth;
      boolean bAllowNULL;
      boolean bPartOfPrimaryKey;
      }//NewColInfo

   /////////////////////////////////////////////////////////////////////////////
   public int PerformSQLCommand( String sCommand, int iBindParam1,
      int iBindParam2, int iBindParam3, int iBindParam4 )
      {
      return PerformSQLCommand( sCommand, Global.Arr(iBindParam1, iBindParam2, iBindParam3, iBindParam4 ));
      }

   // easier error-handling method
   public int PerformSQLCommand( String sCommand, Object[] arrBindParams )
      {
      int iRows = 0;
      try
         {
         // On OKDBException the error is recorded and 0 is returned. Callers cannot tell a failed
         // statement from one that touched no rows.
         iRows = PerformSQLCommandNoCatch( sCommand, arrBindParams );
         }
      catch( OKDBException ex )
         {
         RecordErrorAndContinue( ex, "Error executing SQL statement " + 
            DescribeSQLStatement(sCommand, arrBindParams) );
         }
      return iRows;
      }//PerformSQLCommand

   //Helper to give extra info about a SQL command to the error log
   public String DescribeSQLStatement(String sCommand, Object[] arrBindParams)
      {
      XPStringBuilder sbParams = new XPStringBuilder();
      // For example, "DELETE FROM T WHERE A=? AND B=?" with {5, "x"} gives "'DELETE FROM T WHERE
      // A=? AND B=?' with parameters 5, x". An empty array gives just the quoted command.
      for(int iParamIndex=0; iParamIndex<arrBindParams.length; ++iParamIndex)
      {
         if(0==iParamIndex)
            sbParams.Append(" with parameters "); //begin argument list
         else
            sbParams.Append(", "); 
         sbParams.Append(XPConvert.ToString(arrBindParams[iParamIndex])); 
      }
      return Global.ReplaceTokens("'{0}'{1}", sCommand, sbParams.toString());
      }//DescribeSQLStatement

   public int PerformSQLCommandNoCatch( String sCommand, Object[] arrBindParams )
   {
      // Connect must have set the session first. Otherwise nothing is executed.
      if(m_InternalSession == null)
         throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);

      logger.Info(Global.ReplaceTokens("Performing SQL command {0}", sCommand));

      IOKDBCommand spCommand = m_InternalSession.CreateCommand(sCommand, 7200);
   
      // Only String, Integer and XPDateTime bind values are accepted. A null element or any other
      // type throws before Execute runs. Bind positions are passed as zero-based array indexes.
      for(int iBindIndex=0; iBindIndex<arrBindParams.length; ++iBindIndex)
      {
         Object objBindParam = arrBindParams[iBindIndex];
         if(objBindParam instanceof String)
            spCommand.SetString(iBindIndex, (String)objBindParam);
         else if(objBindParam instanceof Integer)
            spCommand.SetInt(iBindIndex, XPConvert.ToInteger(objBindParam));
         else if(objBindParam instanceof XPDateTime)
            spCommand.SetDate(iBindIndex, (XPDateTime)objBindParam);
         else
            throw ThrowException(Global.ReplaceTokens("Error in PerformSQLCommand: unrecognized type for argument {0}- must be a string, date, or integer", iBindIndex), -2147467259);
      }//for
      int iRows = spCommand.Execute();

      logger.Info(Global.ReplaceTokens("{0} rows affected by SQL command {1}", iRows, sCommand));
  
      return iRows;
   }//PerformSQLCommand

   public String GetDateNowString()
      {
      return AdminPkgSQL.GetQuery("DATE_NOW_STRING", true);
      }

   public String GetISNULL_SQLFunction()
      {
      return AdminPkgSQL.GetQuery("ISNULL_STRING", true);
      }

   public void RecordErrorAndContinue(XPException ex, final String sContext)
      {
      try
         {
         // The format is the context, a blank line, then the exception message. For example,
         // "Error executing SQL statement 'X'", two newlines, then the database error text.
         String sErrorMessage = Global.ReplaceTokens("{0}:{1}{2}{3}", 
            sContext, XPSystem.NewLine(), XPSystem.NewLine(), ex.GetMessage());
         RecordErrorAndContinue(sErrorMessage);
         m_bErrorsRecorded = true;
         }
      catch(Exception exception)
         {
         String description = Global.DescribeFuncForError(exception,
            new Object[] { "PTUpgradeManager.RecordErrorAndContinue", "ex", ex, "sContext", sContext} );
         logger.Warn(exception, description);
         throw XPException.GetInstance(description, exception);
         }
      }

   public void RecordErrorAndContinue(final String sErrorMessage)
      {
      logger.Error(sErrorMessage);
      RecordAndContinue(sErrorMessage);
      m_bErrorsRecorded = true;
      }

   /** Add an entry to the upgrade error record. */   
   public void RecordAndContinue(final String sMessage)
      {
         // The log is opened lazily on the first entry. Only the check-and-open step is guarded by
         // the lock.
         synchronized(GetSynchronizeLock())
         {
            if(null == m_fileErrorLog)
               {
               try
                  {
                  XPFile file = new XPFile(m_sErrorLogFilePath);
                  m_fileErrorLog = file.CreateText();
                  }
               catch (XPException ioex)
                  {
                  throw ThrowException(Global.ReplaceTokens("Error in CPTUpgradeManager::RecordAndContinue opening error log file {0}: {1}", m_sErrorLogFilePath, XPException.ExceptionToString(ioex)), -2147024809);
                  }
               // Opening the log resets the flag, so it counts only errors recorded since this
               // file was opened. For this reason RecordErrorAndContinue sets the flag after
               // calling RecordAndContinue. Setting it before would let the first error clear its
               // own mark.
               m_bErrorsRecorded = false;
               }
         }

      XPDateTime dt = new XPDateTime();
      String sNow = XPConvert.ToString(dt);
      // insert a blank line before the entry
      String sOutput = Global.ReplaceTokens("{0}******************************{1}{2}: {3}{4}", Global.Arr(XPSystem.NewLine(), XPSystem.NewLine(), sNow, sMessage, XPSystem.NewLine()));
      m_fileErrorLog.Write(sOutput);
      // The entry is flushed right away, so the file holds every entry written before any later
      // failure.
      m_fileErrorLog.Flush();
      }

   private void SetupRequiredParameters()
      {
      // The list is cleared first so that repeated calls do not pile up duplicate parameters. Each
      // component below adds its own entries through this manager.
      m_arrRequiredUpgradeParameters.Clear();

      logger.Info("Querying ActivitySecurityManager for required parameters");
      PTActivitySecurityManager.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying SavedSearch for required parameters");
      PTSnapshotQuery.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying DataSource for required parameters");
      PTDataSource.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying AuthSource for required parameters");
      PTAuthSource.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying FederatedPortals for required parameters");
      PTFederatedPortal.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying PublicationsUpgrade for required parameters");
      PTPublicationsUpgrade.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying SearchMaintenance for required parameters");
      PTSearchMaintenance.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying Collaboration for required parameters");
      QueryParametersRequiredForCollabUpgrade(this);
      }//SetupRequiredParameters

   //Helper functions for generating accurate SQLs for different database types
   private String CreateWidthStatement(int iWidth)
      {
      // Zero or negative means no width clause, as for integer columns. For example, 255 gives
      // "(255)" and 0 gives "".
      if(0 >= iWidth)
         return "";
      return Global.ReplaceTokens("({0})", iWidth); 
      }
   private String CreateDatatypeStatement(int datatype)
      {
      // Type codes: 0 string, 1 integer, 2 date, 3 wide char, 4 blob. The NewColInfo entries in
      // this class use the same numbering. Any other code throws.
      switch(datatype)
      {
      case 0: // string
         return AdminPkgSQL.GetQuery("COL_DATATYPE_STRING", true);

      case 1: // integer
         return "INTEGER";

      case 2: // date
         return AdminPkgSQL.GetQuery("COL_DATATYPE_DATE", true);

      case 3: // wide char
         return "NCHAR";

      case 4: // blob
         return AdminPkgSQL.GetQuery("COL_DATATYPE_BLOB", true);

      default:
         throw ThrowException(Global.ReplaceTokens("ERROR in CreateDatatypeStatement, unrecognized type ({0})", datatype), -2147024809);
      }
   }//CreateDatatypeStatement
   private String CreateNullStatement(boolean bAllowNull)
      {
      if(bAllowNull)
         return "NULL";
      return "NOT NULL";
      }  
   private String CreateUniquenessConstraint(boolean bUnique)
      {
      // The leading space lets this be appended directly after the preceding clause. An empty
      // string adds nothing.
      if(bUnique)
         return " UNIQUE";
      return "";
      }
   private String GetRightOuterJoinString()
      { 
      return AdminPkgSQL.GetQuery("RIGHT_OUTER_JOIN_STRING", true);
      }
   private String GetConditionalRightOuterJoinString()
      {
      return AdminPkgSQL.GetQuery("CONDITIONAL_RIGHT_OUTER_JOIN_STRING", true);
      }
   
   private boolean CloseErrorRecord()
      {
      boolean m_bErrorsRecorded;
      synchronized(GetSynchronizeLock())
   	{
   	   // After this, m_fileErrorLog is null again. The next recorded message opens the file anew
   	   // and resets the error flag.
   	   if(null != m_fileErrorLog)
   		{
   		   m_fileErrorLog.Close();
   		   m_fileErrorLog = null;
   		}
   
   	   // This local shadows the field. The field is read under the same lock that guards the file,
   	   // and its value is returned after the lock is released.
   	   m_bErrorsRecorded = this.m_bErrorsRecorded;
   	}
      return m_bErrorsRecorded;
      }//CloseErrorRecord

   private int FindParameter(final String sKey, final XPArrayList /*of UpgradeParameter*/ parrToSearch)
      {
      // Returns the index of the first element whose key matches exactly, case-sensitively, or -1
      // if none does. An element with a null key throws.
      for(int iIndex=0; iIndex<parrToSearch.GetSize(); iIndex++)
         {
         PTUpgradeParameter param =  (PTUpgradeParameter)parrToSearch.GetElement(iIndex);
         if(param.m_sKey.equals(sKey))
            return iIndex;
         }

      return -1;
      }

   /**
    * This checks only that the file parses. A parse failure is logged and reported as false, not
    * thrown.
    */
   private boolean ValidateXMLFile(XPFile file)
      {
      try 
         {
         XPBuilder.LoadDocument(file.GetFullPath());
         return true;
         }
      catch(XPException elhe) 
         {
         logger.Error(elhe, Global.ReplaceTokens("ERROR in ValidateXMLFile while validating file {0}", file.GetFullPath()));
         return false;
         }
      }

   private void CheckPreferenceUniqueness()
   {
		//PageNumber should not be null in these tables:
		logger.Info("Updating the PTMyPagesPrefs.PageNumber column");
		// These updates run before the duplicate passes below, so those passes see the updated
		// PageNumber values.
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_MYPAGESPREFS_PAGENUM_NOTNULL"));
		logger.Info("Updating the PTCommPrefs.PageNumber column");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_COMMPREFS_PAGENUM_NOTNULL"));
		logger.Info("Updating the PTMyCommPrefs.PageNumber column");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_MYCOMMPREFS_PAGENUM_NOTNULL"));

		//For each of these tables we do the following:
		//1. Create a dummy table
		//2. copy any true duplicates there
		//3. remove them from the original table
		//4. restore them from the dummy table
		//5. drop the dummy table
		//Then any partial dups are reported.

		//Step 1
		AddNewTable(new NewTableInfo("PTMYPAGESPREFS_DUPS", false, false, 4.5, new NewColInfo[] {new NewColInfo("USERID", 1, 0, true, false), new NewColInfo("GADGETID", 1, 0, true, false), new NewColInfo("PREFNAME", 0, 255, true, false), new NewColInfo("PREFVALUETYPE", 1, 0, true, false), new NewColInfo("PREFVALUE", 0, 255, true, false), new NewColInfo("PAGENUMBER", 1, 0, true, false)}));
		//Step 2
		int iMyPagesPrefsTrueDupsRowCount = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_COPY_MYPAGESPREFS_TRUE_DUPS"));
		// A failed copy is reported and counted as 0 rows. The remove and restore steps therefore
		// run only when rows reached the dummy table. Removing without a stored copy would lose
		// those preferences.
		if(0 < iMyPagesPrefsTrueDupsRowCount) {
			int iNumAffected;
			//Step 3
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_REMOVE_MYPAGESPREFS_TRUE_DUPS"));
			//Step 4
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_RESTORE_MYPAGESPREFS_TRUE_DUPS"));
		}
		//Step5
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DROP_TABLE", Global.Arr("PTMYPAGESPREFS_DUPS")));
		//Check for partial dups
		IOKDBCursor spDupsCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_COUNT_SUBQUERY", Global.Arr(AdminPkgSQL.GetQuery("UPGRADE_SELECT_MYPAGESPREFS_DUPS", true))), 7200);
		IOKDBResultSet rsDups = spDupsCursor.Open(-1);
		// An empty result is treated the same as a count of zero, and nothing is reported.
		if(!rsDups.IsEmpty())
		{
			int iRowCount = rsDups.GetRow(0).GetInt(0);
			// Partial duplicates are only recorded as errors. The upgrade carries on, and the
			// administrator must correct them and run it again.
			if(0 < iRowCount)
				ReportDupPrefs("PTMYPAGESPREFS", AdminPkgSQL.GetQuery("UPGRADE_SELECT_MYPAGESPREFS_DUPS", true));
		}//if
	
		//Then do it all again for the next table..
		//Step 1
		AddNewTable(new NewTableInfo("PTCOMMPREFS_DUPS", false, false, 4.5, new NewColInfo[] {new NewColInfo("COMMUNITYID", 1, 0, true, false), new NewColInfo("GADGETID", 1, 0, true, false), new NewColInfo("PREFNAME", 0, 255, true, false), new NewColInfo("PREFVALUETYPE", 1, 0, true, false), new NewColInfo("PREFVALUE", 0, 255, true, false), new NewColInfo("PAGENUMBER", 1, 0, true, false)}));
		//Step 2
		int iCommPrefsTrueDupsRowCount = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_COPY_COMMPREFS_TRUE_DUPS"));
		if(0 < iCommPrefsTrueDupsRowCount)
		{
			int iNumAffected;
			//Step 3
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_REMOVE_COMMPREFS_TRUE_DUPS"));
			//Step 4
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_RESTORE_COMMPREFS_TRUE_DUPS"));
		}//if
		//Step5
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DROP_TABLE", Global.Arr("PTCOMMPREFS_DUPS")));
		//Check for partial dups
		spDupsCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_COUNT_SUBQUERY", Global.Arr(AdminPkgSQL.GetQuery("UPGRADE_SELECT_COMMPREFS_DUPS", true))), 7200);
		rsDups = spDupsCursor.Open(-1);
		if(!rsDups.IsEmpty())
		{
			int iRowCount = rsDups.GetRow(0).GetInt(0);
			if(0 < iRowCount)
				ReportDupPrefs("PTCOMMPREFS", AdminPkgSQL.GetQuery("UPGRADE_SELECT_COMMPREFS_DUPS", true));
		}//if
	
		//Then do it all again for the next table..
		//Step 1
		AddNewTable(new NewTableInfo("PTMYCOMMPREFS_DUPS", false, false, 4.5, new NewColInfo[] {new NewColInfo("USERID", 1, 0, true, false), new NewColInfo("COMMUNITYID", 1, 0, true, false), new NewColInfo("GADGETID", 1, 0, true, false), new NewColInfo("PREFNAME", 0, 255, true, false), new NewColInfo("PREFVALUETYPE", 1, 0, true, false), new NewColInfo("PREFVALUE", 0, 255, true, false), new NewColInfo("PAGENUMBER", 1, 0, true, false)}));
		//Step 2
		int iMyCommPrefsTrueDupsRowCount = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_COPY_MYCOMMPREFS_TRUE_DUPS"));
		if(0 < iMyCommPrefsTrueDupsRowCount)
		{
			int iNumAffected;
			//Step 3
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_REMOVE_MYCOMMPREFS_TRUE_DUPS"));
			//Step 4
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_RESTORE_MYCOMMPREFS_TRUE_DUPS"));
		}//if
		//Step5
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DROP_TABLE", Global.Arr("PTMYCOMMPREFS_DUPS")));
		//Check for partial dups
		spDupsCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_COUNT_SUBQUERY", Global.Arr(AdminPkgSQL.GetQuery("UPGRADE_SELECT_MYCOMMPREFS_DUPS", true))), 7200);
		rsDups = spDupsCursor.Open(-1);
		if(!rsDups.IsEmpty())
		{
			int iRowCount = rsDups.GetRow(0).GetInt(0);
			if(0 < iRowCount)
				ReportDupPrefs("PTMYCOMMPREFS", AdminPkgSQL.GetQuery("UPGRADE_SELECT_MYCOMMPREFS_DUPS", true));
		}//if
	}//CheckPreferenceUniqueness
	
   // helper
   private void ReportDupPrefs(final String sTableName, final String sSQL)
      {
      XPStringBuilder sb = new XPStringBuilder();
      sb.Append(XPSystem.NewLine());
      sb.Append("The upgrade has detected that some preferences").Append(XPSystem.NewLine());
      // This goes through RecordErrorAndContinue, so reporting duplicates also marks the upgrade
      // as having errors.
      sb.Append("in the ").Append(sTableName).Append(" table violate 6.0").Append(XPSystem.NewLine());
      sb.Append("uniqueness constraints.").Append(XPSystem.NewLine());
      sb.Append(XPSystem.NewLine());
      sb.Append("To get a complete list of the disallowed").Append(XPSystem.NewLine());
      sb.Append("duplicates, run this SQL:").Append(XPSystem.NewLine());
      sb.Append(XPSystem.NewLine());
      sb.Append(sSQL).Append(XPSystem.NewLine());
      sb.Append(XPSystem.NewLine());
      sb.Append("Correct the duplicates by removing unwanted").Append(XPSystem.NewLine());
      sb.Append("values and re-run the upgrade").Append(XPSystem.NewLine());
      sb.Append(XPSystem.NewLine());
      RecordErrorAndContinue(sb.ToString());
      }
     
   /////////////////////////////////////////////////////////////////////////////
   // Private and protected members
   private InternalSession m_InternalSession;

   private XPArrayList m_arrRequiredUpgradeParameters;
   private String m_sErrorLogFilePath;
   /**
    * Null until the first entry is recorded, and null again after CloseErrorRecord.
    */
   private XPFileWriter m_fileErrorLog = null;
   /**
    * True once any error has been recorded since the log file was last opened. CloseErrorRecord
    * returns it.
    */
   private boolean m_bErrorsRecorded;
   }//class
