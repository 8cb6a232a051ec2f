package com.lansadex.server.impl.admin;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTUpgradeManager extends PTBase implements IPTUpgradeManager
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTUpgradeManager.class);
  private InternalSession m_InternalSession;

  /**
   * Describes one object class for the migration info and counter helpers: class ID, description,
   * table and its object ID, name and folder ID columns, plus the versions in which its counter
   * and description appeared.
   */
  public static class ClassInfo 
  {
    public ClassInfo(int iClassIDArg, String sDescArg,String sTableArg, String sObjIDColArg, String sNameColArg,String sFolderIDColArg,double dCounterVersionArg, double dDescVersionArg, boolean bRequiresUniqueNamesArg)
    {
      lClassID=iClassIDArg;
      pchClassDesc=sDescArg;
      pchTableName=sTableArg;
      pchObjectIDCol=sObjIDColArg;
      pchNameCol=sNameColArg;
      pchFolderIDCol=sFolderIDColArg;
      fCounterVersion=dCounterVersionArg;
      fDescVersion=dDescVersionArg;
      bRequiresUniqueNames=bRequiresUniqueNamesArg;     
    }
    
    int lClassID;      
    String pchClassDesc;      
    String pchTableName;      
    String pchObjectIDCol;      
    String pchNameCol;    
    String pchFolderIDCol;    
    double fCounterVersion;//version when the counter was added
    double fDescVersion;//version when the class description was added
    boolean bRequiresUniqueNames;
  }

  //Migrates Page Flattening
  private void MigratePages()
  {
    //----------------------------------------------------------------------------------
    //Step1: Migrate PTCommPages back to PTPages        
    //----------------------------------------------------------------------------------
    //first populate ptpages.pagemapid where the commpage exists
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_PTCOMMPAGES_POSITIVE"));
    // The positive and negative page map IDs are filled by separate statements. This one and the
    // PTMYPAGES ones take the result of GetISNULL_SQLFunction as their first token.
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_PTCOMMPAGES_NEGATIVE",
                                          Global.Arr(GetISNULL_SQLFunction())));      
    // add in the mypages min maxes
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_PTMYPAGES_NEGATIVE",
                                          Global.Arr(GetISNULL_SQLFunction())));      
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_PTMYPAGES_POSITIVE",
                                          Global.Arr(GetISNULL_SQLFunction())));      
      
    // add in our own hard-coded pages
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_HARDCODED"),1,-2,1);
    // The same statement runs once per hard-coded page, each time with its own three bound values:
    // (1, -2, 1), (100, -1, 0), (101, -2, 0), (102, -3, 0).
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_HARDCODED"),100,-1,0);
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_HARDCODED"),101,-2,0);
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_HARDCODED"),102,-3,0);

    
    //now populate ptpages from ptcommpages
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTPAGES_FROM_PTCOMMPAGES",
                                          Global.Arr(GetDateNowString())));
    
    //----------------------------------------------------------------------------------
    //Step1a: add new data structures for newly created entitlements     
    //PTADMINFOLDEROBJECTS
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTADMINFOLDEROBJECTS_FROM_PTCOMMPAGES"));
    // Page security is copied from PTCOMMPAGES right after the admin folder objects, and before
    // the PTMYPAGES rows are added to PTPAGES.
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTPAGESECURITY_FROM_PTCOMMPAGES"));      
    //----------------------------------------------------------------------------------
    //now add back my pages
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTPAGES_FROM_PTMYPAGES",
                                          Global.Arr(GetDateNowString())));
    
 //set the homemypage "topicpos" to 0   
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_HOMEMYPAGE_TOPICPOS_TO_ZERO"));

//----------------------------------------------------------------------------------
    //step2:  migrate gadgets
//----------------------------------------------------------------------------------
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTPAGEGADGETS_FROM_PTCOMMGADGETS"));
    // Both gadget copies come after every PTPAGES insert in this method.
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTPAGEGADGETS_FROM_PTMYPAGESGADGETS"));

    //----------------------------------------------------------------------------------
    //step3:  reminder to Add MigrationInfo             
    //----------------------------------------------------------------------------------
    ClassInfo[] arrRelevantClasses = {
        new ClassInfo(514,"Page","PTPAGES","OBJECTID","NAME","FOLDERID",6.0,6.0,true),
      };
    //add the migration info for anything that needs it
    AddMigrationInfoHelper(arrRelevantClasses);   
    //----------------------------------------------------------------------------------
    //step4:  reminder to update Counters and descriptions
    //----------------------------------------------------------------------------------
    //update all the counters
    UpdateObjectCountersHelper(arrRelevantClasses);
  }
               
  /**
   * Copies preferences from the three old sources in a fixed order: community prefs, per-community
   * prefs, then my pages prefs.
   */
  private void MigratePrefs()
  {
    //copy the community prefs
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_MIGRATE_PREFS_PTCOMMPREFS"));
    
    
    //copy the per-community prefs
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_MIGRATE_PREFS_PTMYCOMMPREFS"));
    
    //copy the mypages prefs
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_MIGRATE_PREFS_PTMYPAGESPREFS"));
  } 

  /**
   * One user interface to seed: object ID, display name and description, unique ID string, object
   * property bag as XML, and a migration GUID.
   */
  public static class DevicesInfo
  {
    public DevicesInfo(int lObjectIDArg, String sNameArg, String sDescArg, String sUniqueIDArg, String sObjectPropertiesArg, String sGUIDArg) 
    {
      lObjectID=lObjectIDArg;
      sName=sNameArg;
      sDesc=sDescArg;
      sUniqueID=sUniqueIDArg;
      sObjectProperties=sObjectPropertiesArg;
      sGUID=sGUIDArg;
    }
    
    
    int      lObjectID;
    String   sName;
    String   sDesc;
    String   sUniqueID;
    String   sObjectProperties;
    String   sGUID;
  }
   
  
  /**
   * Each entry becomes one user interface object with a fixed object ID. Adding an entry means
   * supplying a unique ID, property bag XML and a GUID, all of which are used by AddDevicesInfo.
   */
  static public final DevicesInfo arrDevices[] = {
        new DevicesInfo(201, "Palm and Pocket PC", "This user interface is for users of " 
      + "personal digital assistants that are able to display HTML, "
        + "like Palm connected organizers or Pocket PCs.", 
          "http://www.lansadex.com/uis/pda", 
          "<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><A N=\"MIMETYPES\"><S N=\"3\">image/jpeg</S><S N=\"4\">text/plain</S><I N=\"DIMS\">1</I><S N=\"0\">text/html</S><S N=\"1\">image/gif</S><S N=\"2\">image/jpg</S><I N=\"MAX0\">4</I></A></PTBAG>",
          "{D1D3DD46-401E-4e38-A218-43406B484C16}"),
        new DevicesInfo(203, "Newer Phones and RIM devices", "This user interface is for users of " 
      +"phones that can display WML, which includes new " 
      + "phones and RIM Blackberry pagers.", 
          "http://www.lansadex.com/uis/wml", 
          "<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><A N=\"MIMETYPES\"><I N=\"DIMS\">1</I><S N=\"0\">text/vnd.wap.wml</S><S N=\"1\">text/vnd.wap.wmlscript</S><I N=\"MAX0\">1</I></A></PTBAG>",
          "{3F8811B4-859A-40f5-BAC7-0B5791DDC926}")
  
  };
  /**
   * Seeds each user interface in arrDevices only when no row with its object ID exists. For a new
   * device it adds, in this order, the interface row, its object properties, two security rows and
   * a migration row.
   */
  private void AddDevicesInfo() {
    int   lNumDevices = arrDevices.length;
    int   lDeviceIndex;
    for (lDeviceIndex = 0; lDeviceIndex < lNumDevices; lDeviceIndex++) {
      //Check for the Device's existance
      DevicesInfo pDevice = arrDevices[lDeviceIndex]; 
      // The object ID is substituted into the query text, so each device gets its own count query
      // rather than one shared statement.
      String  sSelectDeviceCount = AdminPkgSQL.GetQuery("UPGRADE_COUNT_USERINTERFACES", Global.Arr(
          pDevice.lObjectID));
      IOKDBCursor spDeviceCursor = m_InternalSession.CreateCursor(sSelectDeviceCount, 7200);
      IOKDBResultSet   rsDevice = spDeviceCursor.Open(-1);
      boolean  bDeviceExists = false;
      
      if (!rsDevice.IsEmpty()) {
        IOKDBRow r = rsDevice.GetRow(0);
        int lCount = r.GetInt(0);
        // Any count above zero means a user interface with this object ID is already stored. This
        // check is what lets the upgrade run again without inserting the same device twice.
        if (0 < lCount)
          bDeviceExists = true;
        else 
          bDeviceExists = false;
      } else {
          RecordErrorAndContinue(Global.ReplaceTokens("Warning: adding device info, a SQL statement unexpectedly returned 0 rows.  SQL was: {0}",
              sSelectDeviceCount));
          // With no row to read, the device is treated as already present, so nothing is inserted
          // for it when its state cannot be confirmed. The warning is recorded and the loop moves
          // on to the next device.
          bDeviceExists = true;
      }
      
      
      if (!bDeviceExists) {
        logger.Info(Global.ReplaceTokens("Adding UserInterface info for {0} UI object (ID {1})",
            pDevice.sName, pDevice.lObjectID));
        //Create the User Interface Row
        IOKDBCommand spCommand = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPGRADE_INSERT_USERINTERFACE", 
            Global.Arr(pDevice.lObjectID, GetDateNowString(),GetDateNowString())), 7200);
          spCommand.SetString(0, pDevice.sName);
          spCommand.SetString(1, pDevice.sDesc);
          spCommand.SetString(2, "en"); //Just a hard coded language
          spCommand.SetString(3, pDevice.sUniqueID);
          int nCount = spCommand.Execute();
          
        //Create the Object Properties (53 is the user interface class)
        IXPPropertyBag spPropBag = PortalObjectsFactory.CreatePropertyBag();
        // The XML comes straight from the DevicesInfo entry, so a malformed bag string in
        // arrDevices shows up here for that device only.
        spPropBag.LoadFromXML(pDevice.sObjectProperties);
        logger.Info("Adding UserInterface ObjectProperty info");
        StoreObjectProperties(53, pDevice.lObjectID, spPropBag);      
        //create the object security rows
        logger.Info("Adding UserInterface security info");
        // Two security rows per device for class 53. They differ only in the last two values, (1,
        // 15) and (51, 1).
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_INSERT_OBJECTSEC"),
            Global.Arr(pDevice.lObjectID, 53, 1, 15));
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_INSERT_OBJECTSEC"),
            Global.Arr(pDevice.lObjectID, 53, 51, 1));
        //add a migration info row
        logger.Info("Adding UserInterface migration info");
        // The GUID from the DevicesInfo entry is bound here, so each seeded interface gets a fixed
        // migration identity.
        nCount = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_INSERT_MIGRATION", Global.Arr(GetDateNowString())),
            Global.Arr(pDevice.lObjectID, 53, pDevice.sGUID));
      }
      
      // This runs on every pass, whether or not the device was inserted, so the class 53 counter
      // update runs once per entry in arrDevices, even when both devices already exist.
      logger.Info("Updating IDs for User Interfaces");
      PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_OBJECTCTRS_UI",Global.Arr(53)));
    }
  }
  
  /**
   * Of the four values bound here, the third one, 100, is the operation named in the log line. The
   * others are passed as they stand.
   */
  private void ScheduleJobs() 
  {
    logger.Info("Making sure there's a job scheduled to run operation 100");
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_SCHEDULE_JOB_FOR_OP",
                                          Global.Arr(GetDateNowString())),
                                          9,
                                          58,
                                          100,
                                          9);      
  }
  
  /**
   * One column to back-fill where it is null, with the version in which the column appeared. Every
   * entry in arrColsThatShouldNotBeNull sets the date flag and leaves the default string empty.
   */
  public static class ColThatShouldNotBeNull 
  {
    public String m_sTableName ;
    public String m_sColName ;
    public String m_sDefaultValue ;
    public boolean m_bIsDateThatShouldBeNow ;
    /**
     * Entries in the array carry either 5.0 or 6.0.
     */
    double m_dblNewInLansadexVersion ;
    
    
    public ColThatShouldNotBeNull(String sTableName, String sColName, String sDefaultValue, boolean bIsDateThatShouldBeNow, double dblNewInLansadexVersion)
    {
      m_sTableName = sTableName;
      m_sColName = sColName;
      m_sDefaultValue = sDefaultValue;
      m_bIsDateThatShouldBeNow = bIsDateThatShouldBeNow;
      m_dblNewInLansadexVersion = dblNewInLansadexVersion;
    }
  }
  
  //array of columns that should not be null, with the defaults to set for them
  static public final ColThatShouldNotBeNull arrColsThatShouldNotBeNull[] =
  {
    new ColThatShouldNotBeNull("PTADMINFOLDEROBJECTS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTDTMIDENTIFIERS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTADMINFOLDERSECURITY","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTOBJECTCOUNTERS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTADMINFOLDERSHORTCUTS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTCLASSDESCRIPTION","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTBESTBETS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTOBJECTLOCKS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTBESTBETTARGETS","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTCARDSECURITY","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTSERVERCONFIG","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTCARDPROPERTIES","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTDOCTYPEINFO","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTCARDSTATUS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTEXPRESSIONSINEXPRESSIONS","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTCARDSTATISTICS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTSUBSCRIPTIONS","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTUSERTYPES","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTFOLDERCARDS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTUSERLINKS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFOLDERPATHS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFOLDERIDPATHS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTGROUPLINKS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFOLDERFILTERS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTGROUPSINGROUPS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFOLDERSECURITY","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTSUACONFIG","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFOLDERSTATUS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTSUARANGELOCKS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPREFS","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTSYNCLINKS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPAGESECURITY","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTPAGEGADGETS","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTLOCKEDACCOUNTS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTACLSYNCMAP","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTACLSYNCUNMAPPED","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTMANDGADGETS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTJOBLISTS",    "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTJOBHISTORY",  "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTCOMTEMPPAGETEMPS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTJOBOPHISTORY", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTGADGBUNDLGADGETS", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPAGETEMPGADGETS", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTJOBFOLDERS",      "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTOBJECTSECURITY",  "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTMYCOMMUNITIES", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTGADGETSECURITY","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTCOMMSECURITY","LASTMODIFIED_T","",true, 5.0),
    
    new ColThatShouldNotBeNull("PTOBJECTPROPERTIES"   , "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFEDSEARCHREG", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTSEARCHSTATUS", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTCURRENTINVITES", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTCRAWLERREJECTS", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTACTIVITIES", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTINTERNALCARDINFO", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTACTIVITYSECURITY", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTMIGRATION", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPROPCLASSMAP", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTACCESSORREG", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPICKLISTDATA", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTMIGRATIONPROFILES", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTDATASRCPROVREG", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPROPERTYDATA", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTGADGETPROVREG", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTUSERSIGNATURES", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPROPERTYDATA_REF", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTAUTHPROVREG", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTUSERGROUPSIGNATURES", "LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTCOMMONFIELDS", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTUSERINFOMAP", "LASTMODIFIED_T","",true, 5.0),
   
   new ColThatShouldNotBeNull("PTADMINFOLDERIDPATHS", "LASTMODIFIED_T","",true, 5.0),    
   new ColThatShouldNotBeNull("PTDTMSECTIONS", "LASTMODIFIED_T","",true, 5.0),  
  };  
}
