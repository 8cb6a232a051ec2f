package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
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
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTMigrationManager;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.community.PTCommunity;
import com.lansadex.server.impl.core.CorePkgSQL;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.DirPkgSQL;
import com.lansadex.server.impl.directory.PTCrawler;
import com.lansadex.server.impl.directory.PTDataSource;
import com.lansadex.server.impl.jobs.PTSearchMaintenance;
import com.lansadex.server.impl.search.BestBetMaintenance;
import com.lansadex.server.impl.search.PTFederatedPortal;
import com.lansadex.server.impl.search.PTPublicationsUpgrade;
import com.lansadex.server.impl.search.PTSnapshotQuery;
import com.lansadex.server.impl.users.PTAuthSource;

/**
 * Drives the upgrade of the portal database: the upgrade sequence, the
 * upgrade parameters, object import and property access helpers, and
 * the SQL command overloads.
 */
public class PTUpgradeManager extends PTBase implements IPTUpgradeManager
{
  /**
   * This nested class is used to store upgrade parameters
   */
  static public class PTUpgradeParameter extends PTBase
  {
    /**
     * For required parameters m_sValue holds the default; for supplied parameters it holds the
     * value to use.
     */
    public String m_sKey;
    public String m_sPrompt;
    public String m_sValue;
    public int m_iDatatype;

    public PTUpgradeParameter(String sKey, String sPrompt, String sValue, int iDatatype)
    {
      m_sKey = sKey;
      m_sPrompt = sPrompt;
      m_sValue = sValue;
      m_iDatatype = iDatatype;
    }
  }

  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTUpgradeManager.class);

  private double m_dblVersionUpgradingFrom;

  private InternalSession m_InternalSession;

  private XPArrayList m_arrRequiredUpgradeParameters;
  private XPArrayList m_arrSuppliedUpgradeParameters;

  private boolean m_setNotNullColumns = false;

  //
  // 5.1.4.x Upgrade statements
  //
  private void PerformUpgradeFrom514() {
  	// Each step has its own try/catch, so a failing step is logged and the remaining steps still
  	// run. Later steps may therefore meet partly upgraded data.
  	RecordAndContinue("Beginning upgrade from 5.1.4");//$NON-NLS-1$

    try { RemoveDefunctClasses(); } 	catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error removing defunct classes"); }//$NON-NLS-1$

    try { DropMaterializationIfNeeded(); } 	catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error dropping stored procedures"); }//$NON-NLS-1$
    
    try { CorrectTableNames(); } 	catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error correcting table names"); }//$NON-NLS-1$

    // The schema is extended (tables, columns, alterations, indices, views) before classes, fixups
    // and seed data are added on top of it.
    try { AddNewTables(5.14, 6.0); } 		catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding new tables- 6.0"); } //$NON-NLS-1$

    try { AddInsertedColumns(5.14, 6.0); } 	catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding new columns- 6.0"); }//$NON-NLS-1$

    try { AlterExistingColumns(5.14, 6.0); } catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error altering existing columns- 6.0"); }//$NON-NLS-1$

    try { DeleteExistingColumns(5.14, 6.0); } catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error deleting existing columns- 6.0"); }//$NON-NLS-1$

    try { AddNewIndices(5.14, 6.0); } 		catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding new indices- 6.0"); } //$NON-NLS-1$
    
    try { AddNewViews(5.14, 6.0); } 		catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding new views- 6.0"); } //$NON-NLS-1$
    
    try { AddNewClasses(5.14); } 			catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding new classes- 6.0"); } //$NON-NLS-1$
    
    try { FixupPageTemplates(); } 			catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error fixing up Page Templates"); } //$NON-NLS-1$

    try { FixupPortletTemplates(); } 		catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error fixing up Portlet Templates"); } //$NON-NLS-1$

    try { FixupPortalSerchPortletWebService(); } 		catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error fixing up the Intrinsic Web Service for Portal Search Portlet"); } //$NON-NLS-1$

    try { MigratePrefs(); } 					catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error migrating Community and User Preferences to new Preference table"); } //$NON-NLS-1$

    try
    {
      // Both seed loads share one try block, so if the general sections fail, the server config
      // sections for 6.0 are not loaded either.
      LoadSeedInfo(5.14, 6.0, PTUpgradeSeedRowInfo.GetSeedInfoSections());
      LoadSeedInfo(5.14, 6.0, PTUpgradeSeedRowInfo.GetServerConfigSeedInfoSections(6.0, null));
    }
    catch (XPException exUpdate)
    {
      RecordErrorAndContinue(exUpdate, "Error adding seed info to the database- 6.0"); //$NON-NLS-1$
    }

    try { ScheduleJobs(); } 						catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error scheduling jobs"); }//$NON-NLS-1$

    try { AddMigrationInfo(); } 				catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding migration info for existing objects"); }//$NON-NLS-1$

    try { FixupGuestUser(); } 				  catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Guest user"); }//$NON-NLS-1$
    
    try { PTSearchMaintenance.PerformUpgrade(this); }   catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Search Maintenance"); }//$NON-NLS-1$
    
    try { UpdateObjectCounters(); }					    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error updating object counters"); }//$NON-NLS-1$

    try { DeleteObjectLocks(); }							  catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error deleting object locks"); }//$NON-NLS-1$

    try { ConnectLansadexAPI(); }							  catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error connecting to the Lansadex API"); }//$NON-NLS-1$

    try { MoveSubportalAdminFolder(); }			    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error moving the Subportal Objects Admin Folder to be under the root Admin Folder"); }//$NON-NLS-1$

    try { CleanPrefs(); }							        catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error while cleaning preferences"); }//$NON-NLS-1$

    try { CleanTaxonomists(); }					        catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error while cleaning taxonomists"); }//$NON-NLS-1$

    try { PTActivitySecurityManager.PerformUpgrade(this); }     catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Activity Security"); }//$NON-NLS-1$

    try { PTSnapshotQuery.PerformUpgrade(this); }      	      catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Saved Searches (and creating Publications Saved Searches)"); }//$NON-NLS-1$

    try { PTPublicationsUpgrade.PerformUpgrade(this); }  	    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Publications Saved Searches into Gadgets"); }//$NON-NLS-1$

    try { PTCommunity.PerformUpgrade(this); }  		        catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Communities"); }//$NON-NLS-1$

    try { MigratePages(); }  		        		          catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error migrating Community Pages and MyPages to new Pages tables"); }//$NON-NLS-1$

    try { UpgradeCommunityPages(); }  		        		    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Community Pages"); }//$NON-NLS-1$
    
    try { UpgradeMyPages(); }  		        		    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading MyPage pages"); }//$NON-NLS-1$

    try { PTDataSource.PerformUpgrade(this); }  	          catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Content Sources"); }//$NON-NLS-1$
    
    try { PTAuthSource.PerformUpgrade(this); }  	          catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Auth Sources"); }//$NON-NLS-1$

    try { PTFederatedPortal.PerformUpgrade(this); }  	    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Federated Portals"); }//$NON-NLS-1$

    try { PTCrawler.PerformUpgrade(this); }  		        catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Crawlers"); }//$NON-NLS-1$

    try { BestBetMaintenance.PerformUpgrade(this); }  	    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Best Bets"); }//$NON-NLS-1$

    try { FixupImageServerURL(); }    				    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading ImageServer URL"); }//$NON-NLS-1$

    // Check for duplicate object names
    try { CheckForDuplicateObjectNames(); } 	    catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error checking for duplicate object names"); }//$NON-NLS-1$

		// Set values for NOT NULL columns
	  try { if ( m_setNotNullColumns ) SetNotNullCols(); }   	catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error setting value for NOT NULL columns"); }//$NON-NLS-1$

    // Remove the defunct indices, tables, columns and views from the database.
    try { RemoveDefunctIndices(5.14); } 			catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error removing defunct indices"); }//$NON-NLS-1$
    // Defunct tables, columns and views are dropped only after every migration step above has run,
    // so those steps still find the old schema.
    try { RemoveDefunctTables(5.14); } 				catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error removing defunct tables"); }//$NON-NLS-1$
    try { RemoveDefunctColumns(5.14); } 			catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error removing defunct columns from tables"); }//$NON-NLS-1$
    try { RemoveDefunctViews(5.14); } 				catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error removing defunct views"); }//$NON-NLS-1$
    // Checking for PTVGROUPMEMBERSHIP comes last, after the defunct views have been removed.
    try { AddPTVGroupMembershipTableIfNeeded(); } 			catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error adding PTVGROUPMEMBERSHIP table"); }//$NON-NLS-1$
  }

  //
  // End of 5.1.4.x upgrade statements
  //

  public double GetVersionUpgradingFrom()
  {
    // The version is a double, with 5.1.4 given as 5.14.
    return m_dblVersionUpgradingFrom;
  }

  public boolean AddToParametersRequiredForUpgrade(String sKey, String sPrompt, int lDatatype, String sDefaultValue)
  {
    logger.Info(Global.ReplaceTokens("Storing upgrade parameter {0} with prompt {1}", sKey,sPrompt)); //$NON-NLS-1$

    // Check to see if this parameter is already in the list
    if (-1 != FindParameter(sKey, m_arrRequiredUpgradeParameters))
    {
      logger.Info(Global.ReplaceTokens("Storage of upgrade parameter {0} failed, item has already been stored", sKey)); //$NON-NLS-1$
      return false;
    }

    // Add the parameter to the list
    logger.Debug(Global.ReplaceTokens("Storage of upgrade parameter {0} with prompt {1} and type {2} succeeded", sKey, sPrompt, lDatatype)); //$NON-NLS-1$
    PTUpgradeParameter param = new PTUpgradeParameter(sKey, sPrompt, sDefaultValue, lDatatype);
    m_arrRequiredUpgradeParameters.Add(param);

    // Succeeded
    return true;
  }

  public boolean AddToParametersRequiredForUpgrade(String sKey, String sPrompt, int lDatatype)
  {
    // With no default given, the default value is an empty string.
    return AddToParametersRequiredForUpgrade(sKey, sPrompt, lDatatype, "");
  }

  public String RetrieveParameterRequiredForUpgrade(String sKey)
  {
    logger.Info(Global.ReplaceTokens("Looking up upgrade parameter {0}", sKey)); //$NON-NLS-1$

    // Try to find the parameter in the list
    int lParamIndex = FindParameter(sKey, m_arrSuppliedUpgradeParameters);
    // The lookup uses the supplied list, not the required list. A missing key returns null, which
    // is distinct from an empty value.
    if (-1 == lParamIndex)
    {
      logger.Info(Global.ReplaceTokens("Lookup of upgrade parameter {0} failed", sKey)); //$NON-NLS-1$
      return null;
    }

    // Found the parameter, return its value;
    PTUpgradeParameter param = (PTUpgradeParameter)m_arrSuppliedUpgradeParameters.GetElement(lParamIndex);
    String sValue = param.m_sValue;
    logger.Info(Global.ReplaceTokens("Lookup of upgrade parameter {0} succeeded, value is {1}", sKey, sValue)); //$NON-NLS-1$
    return sValue;
  }

  public InternalSession GetInternalSession()
  {
    // The session is only set by a successful Connect, so every database helper below fails until
    // then.
    if (null == m_InternalSession)
      throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);//$NON-NLS-1$
    return m_InternalSession;
  }

  public int ImportAllObjectsOfClassFromPackage(IPTMigrationManager spMigrationManager, int nClassID, XPArrayList arrObjectIDs)
  {
    if (null == m_InternalSession)
      throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);//$NON-NLS-1$

    int lObjectID;

    logger.Info(Global.ReplaceTokens("Loading objects of class {0} from package.", nClassID)); //$NON-NLS-1$

    // Clear object array
    arrObjectIDs.Clear();

    // Import each object with the given class ID
    IPTMigrationElement spME;
    IPTMigratable spMigratable;
    IPTServerContext spSC;

    int nNumObjects = spMigrationManager.GetObjectCount(nClassID);
    for (int k = 0; k < nNumObjects; k++)
    {
      // Retrieve the object from the package
      spME = spMigrationManager.RetrieveObjectFromImportPackage(k, nClassID);

      // Inflate the object without importing its ACLs
      IXPPropertyBag spMigrationConfigBag = PortalObjectsFactory.CreatePropertyBag();
      // A flag of 0 inflates the object without its ACLs.
      int lImportACLs = 0;
      spMigrationConfigBag.Write("PT_MIGRATEFLAG_IMPORT_ACLS", lImportACLs);//$NON-NLS-1$
      spMigratable = spMigrationManager.InflateObjectForImport(spME, spMigrationConfigBag, true);

      // Store the object
      spMigratable.StoreObject();

      // Query the context interface
      spSC = null;
      // An object that is not an IPTServerContext is still stored, but its ID is not added to the
      // list.
      try { spSC = (IPTServerContext)spMigratable; }
      catch (Exception xpe) { spSC = null; }

      // Get the object ID and add it to the list
      if (null != spSC)
      {
        lObjectID = spSC.GetObjectID();
        arrObjectIDs.Add (new Integer(lObjectID));
      }
    }

    // Return the number of objects loaded from the package
    return nNumObjects;
  }


  /**
   * The SQL is built once on first use and is cached in a static field for all instances. An empty
   * string means it has not been built yet.
   */
  private static String g_sSQL_ReadCardXML="";
  public String ReadCardXML(int lObjectID)
  {
    if (null == m_InternalSession)
      throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);//$NON-NLS-1$

    if (0 == g_sSQL_ReadCardXML.length())
    {
      // Build the PropertiesN column list
      String strPropsCols = "";//$NON-NLS-1$
      XPArrayList rgstrCardProps = new XPArrayList();
      for (int i=0; i < 4; ++i)
      {
        // construct the SQL
        String strProp = "Properties" + (i+1);//$NON-NLS-1$
        if (0 != i) 
			strPropsCols = strPropsCols + ", ";		//$NON-NLS-1$
        // The built list is "Properties1, Properties2, Properties3, Properties4".
        strPropsCols = strPropsCols + strProp;
        rgstrCardProps.Add(strProp);
      }

      String[] objects = {strPropsCols};

      // get the query and replace the necessary placeholder tokens
      String strQuery = DirPkgSQL.GetQuery("SELECT_CARD_XML");//$NON-NLS-1$
      g_sSQL_ReadCardXML = Global.ReplaceTokens(strQuery, objects);
    }

    // Execute the query
    IOKDBCursor spCursor;
    spCursor = this.m_InternalSession.CreateCursor(g_sSQL_ReadCardXML, 7200);
    spCursor.SetInt(0, lObjectID);
    // Bind 0 is the object ID.
    IOKDBResultSet results = spCursor.Open(-1);

    // If we got no results, get out of here
    if (results.IsEmpty())
      return "";//$NON-NLS-1$

    // Build the card XML by looping through the rowset
    XPStringBuilder sbXML = new XPStringBuilder();
    String v;
    IOKDBRow spRow;
    int nLen;
    int nRowCount = results.GetNumRows();

    // Take at most 255 characters per column and stop at the first null column of a row
    for (int rowIndex = 0; rowIndex < nRowCount; rowIndex++)
    {
      spRow = results.GetRow(rowIndex);
      // Each column contributes at most 255 characters, and the first null column ends that row. A
      // 300-character value therefore adds only its first 255 characters.
      for (int i=0; i < 4; ++i)
      {
        v = spRow.GetString(i);
        if (v == null) break;

        nLen = v.length();
        if (nLen>255)
        {
          sbXML.Append(v.substring(0, 255));
        }
        else
        {
          sbXML.Append(v);
        }
      }
    }

    // Return the XML
    return sbXML.ToString();
  }


  ////////////////////////// Migration Facade ///////////////////////////////////////////////////////////////
  public IXPPropertyBag LoadObjectProperties(int iClassID, int iObjectID)
  {
    if (null == m_InternalSession)
      throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);//$NON-NLS-1$

    logger.Info(Global.ReplaceTokens("Loading properties for object ID {0} with class ID {1}", iObjectID, iClassID)); //$NON-NLS-1$

    // Build the query
    int nPropsAmount2 = 2;
    int j;

    //build query
    XPStringBuilder strCols = new XPStringBuilder(100);
    strCols.Append("PROPERTIES1");//$NON-NLS-1$
    // For two columns the list is "PROPERTIES1,PROPERTIES2".
    for (j=1; j < nPropsAmount2; ++j)
      strCols.Append(",PROPERTIES").Append(j+1);//$NON-NLS-1$
    String strSQL = Global.ReplaceTokens(CorePkgSQL.GetQuery("SELECT_OBJECT_PROPS"), strCols.ToString());//$NON-NLS-1$
    //end query build

    // Create and execute the cursor
    IOKDBCursor spCursor; // Cursor for properties retrieval
    spCursor = m_InternalSession.CreateCursor(strSQL, 7200);
    // Bind 0 is the object ID and bind 1 is the class ID, in the same order as the delete and
    // insert commands in StoreObjectProperties.
    spCursor.SetInt(0, iObjectID);
    spCursor.SetInt(1, iClassID);
    IOKDBResultSet results = spCursor.Open(-1);

    // Create a property bag
    IXPPropertyBag spBag;
    spBag = PortalObjectsFactory.CreatePropertyBag();

    // Load the properties into the bag
    int numberOfRows;
    int nRows;
    // An empty result returns an empty bag without calling LoadFromXML.
    if (false == results.IsEmpty())
    {
      String bstrXML = ""; // NO i18n
      IOKDBRow row;
      numberOfRows = results.GetNumRows();
      // Column text from all rows is joined in the order the cursor returns the rows. Reassembling
      // the XML relies on that order matching the page numbers written on store. Null columns are
      // skipped. Unlike ReadCardXML, nothing is truncated, and a column stored as a single space
      // adds that space to the XML.
      for (nRows = 0; nRows < numberOfRows; nRows++)
      {
        row = results.GetRow(nRows);
        for (int column = 0; column < nPropsAmount2; column++)
        {
          String v = row.GetString("PROPERTIES" + (column+1)); //$NON-NLS-1$
          if (v != null)
          {
            bstrXML += v;
          }
        }
      }
      spBag.LoadFromXML(bstrXML);
    }

    // Return the property bag
    return spBag;

  }

  public void StoreObjectProperties(int iClassID, int iObjectID, IXPPropertyBag spBag)
  {
    if (null == m_InternalSession)
      throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);//$NON-NLS-1$

    logger.Info(Global.ReplaceTokens("Storing properties for object ID {0} with class ID {1}", iObjectID, iClassID)); //$NON-NLS-1$

    // Save the properties into the object's property fields
    int lAdminFolderID = 0;
    IOKDBTransaction vTransContext = null;
    String strXML;
    try
    {
      // Begin the transaction
      vTransContext = m_InternalSession.BeginTrans();

      // Delete the old properties
      IOKDBCommand spCommand;
      spCommand = m_InternalSession.CreateCommand(CorePkgSQL.GetQuery("DELETE_OBJECT_PROPS"),7200);//$NON-NLS-1$
      spCommand.SetInt(0, iObjectID);
      spCommand.SetInt(1, iClassID);
      spCommand.Execute(vTransContext);
      spCommand = null;

      // Remember the object's admin folder ID
      lAdminFolderID = spBag.ReadAsInt("FOLDERID");//$NON-NLS-1$
      // A negative FOLDERID fails the assertion inside the transaction and is rolled back.
      OpenCode.Assert(lAdminFolderID>=0);

      // Remove the UUID attribute
      spBag.ReadAsString("UUID");//$NON-NLS-1$
      spBag.Remove("UUID");//$NON-NLS-1$

      // If there are no properties left in the property bag, get out
      if (spBag.GetCount()>0)
      {
        // Save the property bag to a string
        strXML = spBag.SaveToXML(0);

        int nPropsAmount2 = 2;
        int nPropsLength2 = 255;
        // Determine the appropriate columns based on the length of the XML string
        int nCharsNeeded = strXML.length();
        // Each row holds two columns of 255 characters, so 510 characters per row, rounded up. For
        // example, 1021 characters need 3 rows.
        int nRowsNeeded = nCharsNeeded/510;
        if (0 != (nCharsNeeded % 510))
          ++nRowsNeeded;

        // Break the property data into multiple rows if necessary and write the property XML to the database
        String strSQL ="";        
        int j;
        int nPage;
        XPStringBuilder strCols = new XPStringBuilder(100);
        XPStringBuilder strColParams = new XPStringBuilder(100);
        // With two columns the tokens become ",PROPERTIES1,PROPERTIES2" and ",?,?".
        for (j=0; j<nPropsAmount2; ++j)
        {
          //construct the sql
          strCols.Append(",PROPERTIES").Append(j+1); //$NON-NLS-1$
          strColParams.Append(",?");  //$NON-NLS-1$
        }
    
        strSQL = Global.ReplaceTokens(CorePkgSQL.GetQuery("INSERT_OBJECT_PROPS"), strCols.ToString(), strColParams.ToString());//$NON-NLS-1$

        // The insert SQL is built once, but a new command is created for each page.
        for (nPage=0; nPage < nRowsNeeded; ++nPage)
        {
          // Create and execute the command
          IOKDBCommand spInsertCommand;
          spInsertCommand = m_InternalSession.CreateCommand(strSQL, 7200);
          // Binds 0 to 2 are the object ID, class ID and page number. The column text starts at
          // bind 3.
          spInsertCommand.SetInt(0, iObjectID);
          spInsertCommand.SetInt(1, iClassID);
          spInsertCommand.SetInt(2, nPage);

          String strProps ;          
          // A page starts at nPage * 510, and column j starts a further j * 255 in. For 1021
          // characters, page 2 column 0 gets character 1020 only, and column 1 (index 1275) is
          // past the end.
          int nPageStart = nPage * nPropsLength2 * nPropsAmount2 ;
          int nIndex;
          for (j=0; j<nPropsAmount2; ++j)
          {
            nIndex = nPageStart + j*nPropsLength2;
            if (nIndex < nCharsNeeded)
            {
              int endIndex = nIndex+nPropsLength2;

              // Clamp to the end of the XML string
              if (endIndex > strXML.length()) {
                endIndex = strXML.length();
              }
              strProps = strXML.substring(nIndex, endIndex);
            }
            else
            {
              strProps = " ";// unused columns get a single space
            }
            spInsertCommand.SetString(j+3, strProps);
          }
          spInsertCommand.Execute(vTransContext);
        }
      }
    }
    catch(Throwable ex)
    {
      // Any Throwable, including an unchecked one, rolls back the delete and the inserts and is
      // rethrown as an XPException.
      m_InternalSession.RollbackTrans(vTransContext);
      throw XPException.GetInstance(ex);
    }
    // Done, commit the transaction
    m_InternalSession.CommitTrans(vTransContext);
  }

  /** Convenience overloads of PerformSQLCommand that pack the bind parameters into an array.
   */
  public int PerformSQLCommand(String sCommand)
  {
    // With no bind parameters an empty array is passed.
    return PerformSQLCommand(sCommand, new String[0]);
  }
  public int PerformSQLCommand(String sCommand, String sBindParam)
  {
    // Each overload packs its bind values in argument order and forwards them to the array form.
    return PerformSQLCommand(sCommand, Global.Arr(sBindParam));
  }
  public int PerformSQLCommand(String sCommand, int iBindParam)
  {
    return PerformSQLCommand(sCommand, Global.Arr(iBindParam));
  }
  public int PerformSQLCommand(String sCommand, String sBindParam1, String sBindParam2)
  {
    return PerformSQLCommand(sCommand, Global.Arr(sBindParam1, sBindParam2));
  }
  public int PerformSQLCommand(String sCommand, int iBindParam1, String sBindParam2)
  {
    return PerformSQLCommand(sCommand, Global.Arr(iBindParam1, sBindParam2));
  }
  public int PerformSQLCommand(String sCommand, String sBindParam1, int iBindParam2)
  {
    return PerformSQLCommand(sCommand, Global.Arr(sBindParam1, iBindParam2));
  }
  public int PerformSQLCommand(String sCommand, int iBindParam1, int iBindParam2)
  {
    return PerformSQLCommand(sCommand, Global.Arr(iBindParam1, iBindParam2));
  }
  public int PerformSQLCommand(String sCommand, int iBindParam1, int iBindParam2, int iBindParam3)
  {
    return PerformSQLCommand(sCommand, Global.Arr(iBindParam1, iBindParam2, iBindParam3));
  }
  public int PerformSQLCommand(String sCommand, String sBindParam1, int iBindParam2, String sBindParam3)
  {
    return PerformSQLCommand(sCommand, Global.Arr(sBindParam1, iBindParam2, sBindParam3));
  }

}
