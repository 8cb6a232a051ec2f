/*
 * Builds and reads migration packages, which are XML documents that carry portal objects from one
 * portal to another, and manages the migration status, history, UUID and profile-mapping rows in
 * the database. Export runs InitializeForExport, then StoreObjectInExportPackage and
 * WriteMWSDataItemToPackage for each item, then EndExport. EndExport streams the user data, one
 * deduplicated global dependency list, the per-class object groups and the MWS data to the file.
 * Import runs InitializeForImport, which parses a package into the same per-class lists and
 * dependency list, then PerformImport or InflateObjectForImport with UpdateHistory, and finally
 * EndImport; the methods that check m_nMode reject calls made outside their phase. Status and
 * history queries fill stored MigrationPkgSQL templates with join tables and filter clauses and
 * bind every value as a parameter. Objects are matched across portals by UUID first, and users,
 * groups and folders can also be matched by alternate keys.
 */
package com.lansadex.server.impl.migration;

import com.lansadex.openfoundation.io.XPFileOutputStream;
import com.lansadex.openfoundation.io.XPOutputStreamWriter;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.xml.dom.XPBuilder;
import com.lansadex.openfoundation.xml.dom.XPDocument;
import com.lansadex.openfoundation.xml.dom.XPElement;
import com.lansadex.openfoundation.xml.dom.XPNode;
import com.lansadex.openfoundation.xml.dom.XPNodeList;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.log.IOKLogger;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.server.IPTActivityGroups;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTMigrationManager;
import com.lansadex.server.IPTMigrationProvider;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.PT_MIGRATION_CLASSES;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTActivityRight;
import com.lansadex.server.impl.condition.ExpressionEngine;
import com.lansadex.server.impl.condition.PTExpression;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryFilter;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.providers.MWSProvider;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.marshalers.PTException;

public class PTMigrationManager extends PTBase implements IPTMigrationManager
{
   /**
    * Static, so SetLogger replaces the logger for every instance at once, including calls made
    * from the static UUID helpers.
    */
   private static IOKLogger logger = OpenLogService.GetLogger(PortalLogComponents.Migration, PTMigrationManager.class);

   /**
    * Maps each property ID allowed in a query filter to the column it stands for in the SQL
    * templates. The aliases a, b, c and f must name tables that the templates or the callers join,
    * which is why a card filter adds PTFOLDERCARDS as f. ParseQueryFilter rejects any property ID
    * that is not listed here.
    */
   private static final MigrationPropInfo[] g_PTMigrationSchema =
   {
       // nPropID, strColumn
         new MigrationPropInfo(16, "a.NAME")
        ,new MigrationPropInfo(32, "a.DESCRIPTION")
        ,new MigrationPropInfo(1, "a.OBJECTID")
        ,new MigrationPropInfo(1024, "b.UUID")
        ,new MigrationPropInfo(2, "b.CLASSID")
        ,new MigrationPropInfo(1048576, "b.MIGRATIONSTATUSDATE")
        ,new MigrationPropInfo(262144,     "b.MIGRATIONCOMMENT")
        ,new MigrationPropInfo(131072,     "c.NAME")
        ,new MigrationPropInfo(2048,     "a.FOLDERID")
        ,new MigrationPropInfo(4194304,     "f.FOLDERID")
    };

    /**
     * One entry per migratable class: class ID, the XML tag that groups that class's objects
     * inside OBJECTARRAY, and whether objects of the class live in a folder. The array order is
     * the order in which class groups are written and read, and m_arObjectArray holds one list per
     * entry at the same position.
     */
    private static final MigrationClassInfo[] g_MigrationClassInfo =
    {
         new MigrationClassInfo(6          , "PTACTIVITYRIGHTARRAY"          , false)
        ,new MigrationClassInfo(20         , "PTADMINFOLDERARRAY"            , true)
        ,new MigrationClassInfo(36         , "PTPROPERTYARRAY"               , true)
        ,new MigrationClassInfo(3          , "PTAUTHSOURCEARRAY"             , true)
        ,new MigrationClassInfo(60         , "PTPROFILESECTIONARRAY"         , true)
        ,new MigrationClassInfo(59         , "PTPROFILEPAGEARRAY"            , true)
        ,new MigrationClassInfo(56         , "PTPAGETEMPLATEARRAY"           , true)
        ,new MigrationClassInfo(54         , "PTCOMMUNITYTEMPLATEARRAY"      , true)
        ,new MigrationClassInfo(515        , "PTSITEMAPFOLDERARRAY"          , true)
        ,new MigrationClassInfo(2          , "PTUSERGROUPARRAY"              , true)
        ,new MigrationClassInfo(1          , "PTUSERARRAY"                   , true)
        ,new MigrationClassInfo(48         , "PTREMOTESERVERARRAY"           , true)
        ,new MigrationClassInfo(47         , "PTWEBSERVICEARRAY"             , true)
        ,new MigrationClassInfo(61         , "PTPORTLETTEMPLATEARRAY"        , true)
        ,new MigrationClassInfo(43         , "PTPORTLETARRAY"                , true)
        ,new MigrationClassInfo(55         , "PTPORTLETBUNDLEARRAY"          , true)
        ,new MigrationClassInfo(514        , "PTPAGEARRAY"                   , true)
        ,new MigrationClassInfo(512        , "PTCOMMUNITYARRAY"              , true)
        ,new MigrationClassInfo(17         , "PTCATALOGFOLDERARRAY"          , true)
        ,new MigrationClassInfo(32         , "PTFILTERARRAY"                 , true)
        ,new MigrationClassInfo(37         , "PTDOCUMENTTYPEARRAY"           , true)
        ,new MigrationClassInfo(0          , "PTGLOBALOBJECTARRAY"           , false)
        ,new MigrationClassInfo(7          , "PTPROFILESOURCEARRAY"          , true)
        ,new MigrationClassInfo(35         , "PTDATASOURCEARRAY"             , true)
        ,new MigrationClassInfo(42         , "PTTAXONOMISTARRAY"             , true)
        ,new MigrationClassInfo(38         , "PTCRAWLERARRAY"                , true)
        ,new MigrationClassInfo(256        , "PTJOBARRAY"                    , true)
        ,new MigrationClassInfo(58         , "PTEXTERNALOPERATIONARRAY"      , true)
        ,new MigrationClassInfo(18         , "PTCARDARRAY"                   , false)
        ,new MigrationClassInfo(44         , "PTINVITATIONARRAY"             , true)
        ,new MigrationClassInfo(46         , "PTFEDERATEDPORTALARRAY"        , true)
        ,new MigrationClassInfo(33         , "PTSAVEDSEARCHARRAY"            , true)
        ,new MigrationClassInfo(8          , "PTSUBPORTALARRAY"              , true)
        ,new MigrationClassInfo(520        , "PTGUESTLOGINARRAY"             , true)
        ,new MigrationClassInfo(519        , "PTEXPRESSIONARRAY"             , true)
        ,new MigrationClassInfo(53         , "PTUSERINTERFACEARRAY"          , true)
    };

    /**
     * Phase values for m_nMode; CheckInExportMode and CheckInImportMode compare against them, and
     * InitializeForExport, InitializeForImport, EndExport and EndImport move between them.
     */
    private static final int PTMIGRATION_NO_MODE = 0;
    private static final int PTMIGRATION_EXPORT_MODE = 1;
    private static final int PTMIGRATION_IMPORT_MODE = 2;

    // maximum number of object parameters per SQL batch
    private static final int SQL_PARAMETER_MAX = 50;

    /**
     * Session used for every database command, cursor, access check and object manager lookup made
     * by the instance methods.
     */
    private InternalSession m_InternalSession;

    // for import processing, the XML document of the package
    private XPDocument m_xDOMDocument;

    // for export processing, handle to output stream/writer
    private XPOutputStreamWriter m_fMigrationFile;

    // various elements for the import XML DOM document
    private XPElement m_xDERootElement;
    /**
     * Section elements of the import document, found by tag under the root in
     * InternalInitializeForImport. Any of them is null when its section is absent; LoadUserData
     * and LoadMWSDataArray return early in that case.
     */
    private XPElement m_xDEDependencyArray;
    private XPElement m_xDEObjectArray;
    private XPElement m_xDEUserData;
    private XPElement m_xDEMWSDataArray;

    // what state are we in?
    private int m_nMode;

    // migration elements of the package, by class
    private XPArrayList[] m_arObjectArray;

    // user data items of the USERDATA package section
    private XPHashtable m_mapUserData;

    // dependencies in order of index, as in the GDEPENDENCYARRAY package section
    private XPArrayList m_arDependencyArray;

    // UUIDs of the objects in the package
    // key: UUID, value: Integer(1)
    private XPHashtable m_mapUUIDsInPackage;

    // for export only. Key=UUID, value=index in m_arDependencyArray
    private XPHashtable m_mapDependenciesInPackage;

    // For resolving object class ids to index, based on PT_MIGRATION_CLASSES.SUPPORTED_CLASSES
    private XPHashtable m_mapObjectClasses;

    // MWS data elements of the package
    private XPArrayList m_arMWSData;
    
    /**
     * Raised by CancelImport and read between objects by PerformImport; every read and write takes
     * GetSynchronizeLock, so a cancel from another thread is seen by the import loop.
     */
    private boolean importCancelled = false;
    /**
     * Filled by LoadMWSDataArray with each REMOTEDATA string as a key and "UNKNOWN" as its value;
     * GetMWSRemoteData hands it out.
     */
    private XPHashtable mwsRemoteDataMap = new XPHashtable();

    /**
     * Starts in no mode, so no export or import call that checks the mode passes until
     * InitializeForExport or InitializeForImport has run.
     */
    public PTMigrationManager(InternalSession spIS)
    {
        m_InternalSession = spIS;
        m_nMode = PTMIGRATION_NO_MODE;

        // One empty list per g_MigrationClassInfo entry is allocated up front, so GetObjectCount
        // and the package writers get an empty list rather than null for a class without objects.
        m_arObjectArray = new XPArrayList[g_MigrationClassInfo.length];
        for (int i = 0; i < g_MigrationClassInfo.length; i++)
        {
            m_arObjectArray[i] = new XPArrayList();
        }

        m_xDOMDocument = null;
        m_fMigrationFile = null;
        m_xDERootElement = null;
        m_xDEDependencyArray = null;
        m_xDEObjectArray = null;
        m_xDEUserData = null;

        m_mapUserData = new XPHashtable();
        m_arDependencyArray = new XPArrayList();

        m_mapUUIDsInPackage = new XPHashtable();
        m_mapDependenciesInPackage = new XPHashtable();
        m_mapObjectClasses = new XPHashtable();

        m_arMWSData = new XPArrayList();
    }


     /**
      * Pages through objects of one class that have the given migration status, optionally
      * narrowed by a query filter, and returns them with localized names. The template's select
      * list must line up with arPropIDs and the column positions given to LocalizeColumnInArray
      * below.
      */
     public IPTQueryResult QueryObjectsByStatus(int nClassID,
                                                int nStatus,
                                                int nSkipRows,
                                                int nMaxRows,
                                                Object[][] arQueryFilter)
     {
         try
         {
             IOKDBResultSet objRS;

             // nSkipRows must be zero or more and nMaxRows must be -1 or positive; both reach the
             // cursor's Open unchanged, with the row limit first and the skip count second.
             if (nSkipRows < 0)
            ThrowException(Global.ReplaceTokens("PTMigrationManager.QueryObjectsByStatus(): invalid nSkipRows '{0}'",new Integer(nSkipRows)),-2147024809); // ptE_INVALIDARG

             if ((nMaxRows < -1) || (nMaxRows == 0))
            ThrowException(Global.ReplaceTokens("PTMigrationManager.QueryObjectsByStatus(): invalid nMaxRows '{0}'",new Integer(nMaxRows)),-2147024809); // ptE_INVALIDARG

             // Status 0 is refused, the message calling it NONE, so only objects with a set status
             // can be listed.
             if (0 == nStatus)
            ThrowException("PTMigrationManager.QueryObjectsByStatus(): Cannot query for objects with status NONE.",-2147024809); // ptE_INVALIDARG

             // The argument checks run before the admin check, so invalid arguments are reported
             // with an invalid-argument code even to users outside the Administrators group.
             CheckAdminAccess();

             IPTQueryResult spQR;

             // Classes 0 and 6 get special row sources from GetJoinTable; every other class uses
             // the join table from Global.
             String strJoinTable = GetJoinTable(nClassID);

             String strFolderJoinTable = "";

             String strObjectIDCol = Global.GetObjectIDColumn(nClassID);

             // Parse the queryfilter
             XPArrayList arSQLParams = new XPArrayList();
             // ParseQueryFilter appends one parameter per clause to arSQLParams in clause order,
             // matching the ? placeholders it writes into strWhere; a null filter gives an empty
             // string.
             String strWhere = ParseQueryFilter(arQueryFilter,arSQLParams,nClassID);
             if (!strWhere.equals(""))
             {
                strWhere = "AND " + strWhere;

                // Cards can be filtered on f.FOLDERID (property ID 4194304 in
                // g_PTMigrationSchema), so PTFOLDERCARDS is joined as f and linked to the card ID.
                // The join is added for any non-empty card filter, even one that does not use that
                // property.
                if (18 == nClassID)
                {
                   strFolderJoinTable = "PTFOLDERCARDS f,";
                   strWhere = strWhere + " AND b.OBJECTID = f.CARDID";
                }
             }

             // Positional tokens for the stored template; the object ID column is passed twice, in
             // positions 0 and 3, so the template uses it in two places.
             Object[] xArgs = new Object[] { strObjectIDCol,
                                             strJoinTable,
                                             strFolderJoinTable,
                                             strObjectIDCol,
                                             strWhere };

             // Only column names, table names and ? placeholders are spliced into the SQL text;
             // the filter values themselves are bound as parameters below.
             String strSQL = MigrationPkgSQL.GetQuery("QUERY_OBJECTS_BY_MIGRATION_STATUS",xArgs);

             IOKDBCursor dbCursor = m_InternalSession.CreateCursor(strSQL);

             // Query for objects with given statuses
             dbCursor.SetInt(0,nClassID);
             // Parameters 0 and 1 are the class ID and the status, which is why the filter
             // parameters start at index 2 in the loop below.
             dbCursor.SetInt(1,nStatus);


             // add parameters from parsing of the query filter (if any)
             int nADOParams = arSQLParams.GetSize();
             for (int j=0; j < nADOParams; j++)
             {
                Global.AddParameterToCursor(dbCursor, arSQLParams.GetElement(j), j+2); // parameter IDs for the ADO cursor start from 0
             }

             objRS = dbCursor.Open(nMaxRows, nSkipRows);

             Object[][] portalResults = Global.InvertToPortalResultSet(objRS);

             // Property IDs label the result columns in order. LocalizeColumnInArray rewrites the
             // name and description columns in place, using the column positions passed to it, so
             // those positions must match this list and the template.
             int[] arPropIDs = new int[] { 16, 32, 8, 1, 1024, 2, 1048576, 262144, 131072 };

             PTLocalizedStrings.LocalizeColumnInArray(portalResults,
                                                      nClassID,
                                                      3, // col for isLocalized
                                                      2, // obj id col
                                                      0, // name col
                                                      1, // desc col
                                                      m_InternalSession);

             spQR = new PTQueryResult(arPropIDs, portalResults);

             return spQR;

             }catch(Exception ex ){
             // Like most public methods here, the catch builds a description of the call with its
             // arguments, logs it as a warning and rethrows the cause wrapped in an XPException.
             String description = Global.DescribeFuncForError(ex,new Object[]
             {
               "PTMigrationManager.QueryObjectsByStatus",
               "nClassID",new Integer(nClassID),
               "nStatus",new Integer(nStatus),
               "nSkipRows",new Integer(nSkipRows),
               "nMaxRows",new Integer(nMaxRows),
               "arQueryFilter",arQueryFilter
             });
             logger.Warn(ex,description);
             throw XPException.GetInstance(description, ex);
         

         }
         
     }
    
     
     /**
      * Counts the elements held for one class, whether they were added by
      * StoreObjectInExportPackage or loaded from a package; an unsupported class ID throws from
      * GetObjectClassIndex instead of returning 0.
      */
     public int GetObjectCount(int nClassID)
     {
         try
         {
         int nCount = m_arObjectArray[GetObjectClassIndex(nClassID)].GetSize();
         return nCount;
         	
         }catch(Exception ex ){
             String description = Global.DescribeFuncForError(ex,new Object[]
             {
               "PTMigrationManager.GetObjectCount",
               "nClassID",new Integer(nClassID)
             });
             logger.Warn(ex,description);
             throw XPException.GetInstance(description, ex);
         }
     }


     /**
      * Runs PURGE_MIGRATION_PROFILE for one source portal UUID after the admin check;
      * StoreMappingInProfile and LookupMappingInProfile key their rows by the same source portal
      * UUID.
      */
     public void PurgeMigrationProfile(String strSourcePortalUUID)
     {
try{


        CheckAdminAccess();

        logger.Info(Global.ReplaceTokens("PTMigrationManager.PurgeMigrationProfile(): Purging migrationprofile for source portal {0}",strSourcePortalUUID));

        String strSQL = MigrationPkgSQL.GetQuery("PURGE_MIGRATION_PROFILE");

        IOKDBCommand dbCommand = m_InternalSession.CreateCommand(strSQL);

        dbCommand.SetString(0,strSourcePortalUUID);

        dbCommand.Execute();

}catch(Exception ex){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.PurgeMigrationProfile",
      "strSourcePortalUUID",strSourcePortalUUID   
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}
     }


     /**
      * Uses ResolveObject with alternate keys enabled, so a user or group matched only by auth
      * source and unique name, or a folder matched by path, still counts as present.
      */
     public boolean ObjectExistsInSystem(IPTMigrationElement ptME)
     {try{
         boolean bFound = false;

         int nObjectID = ResolveObject(ptME,true);

         if (0 != nObjectID)
             bFound = true;

         return bFound;
     }catch(Exception ex ){
         String description = Global.DescribeFuncForError(ex,new Object[]
         {
           "PTMigrationManager.ObjectExistsInSystem",
           "ptME",ptME   
         });
         logger.Warn(ex,description);
         throw XPException.GetInstance(description, ex);
     }
     }


     /**
      * Answers only from the UUIDs registered by StoreObjectInExportPackage or LoadObjectArray;
      * nothing is queried in the database.
      */
     public boolean ObjectExistsInPackage(String strUUID)
     {
         try{
         Object o = m_mapUUIDsInPackage.GetElement(strUUID);
         if (null == o)
             return false;
         else
             return true;
     }catch(Exception ex ){
         String description = Global.DescribeFuncForError(ex,new Object[]
         {
           "PTMigrationManager.ObjectExistsInPackage",
           "strUUID",strUUID
         });
         logger.Warn(ex,description);
         throw XPException.GetInstance(description, ex);
     }
     }


     /**
      * Requires membership in the Administrators group before returning a blank element from
      * MigrationHelpers.
      */
     public IPTMigrationElement CreateEmptyMigrationElement()
     {
try{
    CheckAdminAccess();
    return MigrationHelpers.PTCreateEmptyMigrationElement(m_InternalSession);
}catch(Exception ex ){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.CreateEmptyMigrationElement"
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}

     }


     /**
      * Returns a two-item array holding the class ID and then the object ID as Integers, or null
      * when the UUID has no row.
      */
     public Object[] UUIDToObjectID(String strUUID)
     {

         try{
Object[] saResult = null;

         int[] iaResult = UUIDToObjectIDHelper(m_InternalSession,strUUID);

         if (null != iaResult)
         {
             saResult = new Object[ 2 ] ;
             saResult[0] = new Integer(iaResult[0]);
             saResult[1] = new Integer(iaResult[1]);
         }

         return saResult;
     }catch(Exception ex ){
         String description = Global.DescribeFuncForError(ex,new Object[]
                                                                      {
                                                                        "PTMigrationManager.UUIDToObjectID",
                                                                        "strUUID",strUUID
                                                                      });
                                                                      logger.Warn(ex,description);
                                                                      throw XPException.GetInstance(description, ex);
     }
     }


     /**
      * Returns counts per class of objects with the given status, optionally limited to one
      * folder. A filter, if given, must be a single equality clause on one of two folder property
      * IDs, with a value that converts to an integer.
      */
     public IPTQueryResult QueryObjectsByStatusCount(int nStatus,
                                                     Object[][] arQueryFilter)
     {
         try
         {
             IOKDBResultSet objRS;

             CheckAdminAccess();

             IPTQueryResult spQR;

             String strFolderJoinTable = "";
             XPArrayList arSQLParams = new XPArrayList();
             int nReturnedClassID = 0;
             String strWhere = "";

             // With no filter, strWhere stays empty, no folder table is joined and the status is
             // the only parameter.
             if (null != arQueryFilter)
             {
                PTQueryFilter ptqf = new PTQueryFilter(arQueryFilter);
                if (ptqf.ClausesCount() != 1)
                	
                	ThrowException("PTMigrationManager.QueryObjectsByStatusCount(): Queryfilter for this function is required to have exactly 1 clause",-2147024809); // ptE_INVALIDARG

                // only two propids are valid operands of the filter for this function
                int nPropID = ptqf.GetOperand(0);
                int nOperator = ptqf.GetOperator(0);
                // 4194304 selects a catalog folder through the card-folder table, and 2048 selects
                // an admin folder through PTADMINFOLDEROBJECTS, where both object ID and class ID
                // are matched.
                if ((4194304 != nPropID) && (2048 != nPropID))
                   ThrowException("PTMigrationManager.QueryObjectsByStatusCount(): PT_PROPID_MIGRATION_DOCFOLDERID and PT_PROPID_FOLDERID the only valid propids for the queryfilter of this function.",-2147024809); // ptE_INVALIDARG

                // Ensure comparison value is an integer
                Object oValue = ptqf.GetValue(0);
                // The conversion result is discarded: the call only proves the value converts, and
                // the original object is what gets bound as the parameter.
                try
                {
                  XPConvert.ToInteger(oValue);
                }catch(XPException ex){
                  ThrowException(Global.ReplaceTokens("PTMigrationManager.QueryObjectsByStatusCount(): QueryFilter Error: non-integer comparison value in filter statement with property ID {0}.",new Integer(nPropID)),-2147024809); 
                }

                // operator must be '='
                if (1 != nOperator)
                   ThrowException("PTMigrationManager.QueryObjectsByStatusCount(): PT_FILTEROP_EQ is the only valid operator for queryfilters in this function.",-2147024809); // ptE_INVALIDARG

                 // nReturnedClassID only decides which folder table is joined below; it does not
                 // limit the classes counted.
                 if (4194304 == nPropID)
                 {
                    nReturnedClassID = 17;
                    strWhere = " AND b.OBJECTID = f.CARDID AND f.FOLDERID=?";
                 }
                 else
                 {
                    nReturnedClassID = 20;
                    strWhere = " AND b.OBJECTID = f.OBJECTID AND b.CLASSID = f.CLASSID AND f.FOLDERID=?";
                 }

                 // pass ? value as a parameter to a prepared statement
                 arSQLParams.Add(oValue);

             }

             // build the final query string
             if (!strWhere.equals(""))
             {
                // The table name carries a leading comma, so the template appends it after another
                // FROM entry; its alias f is the one strWhere refers to.
                if (17 == nReturnedClassID)
                   strFolderJoinTable = ", PTFOLDERCARDS f";
                else
                   strFolderJoinTable = ", PTADMINFOLDEROBJECTS f";
             }


             Object[] xArgs = new Object[] { strFolderJoinTable,
                                             strWhere };

             String strSQL = MigrationPkgSQL.GetQuery("QUERY_OBJECTS_BY_MIGRATION_STATUS_COUNT",xArgs);

             IOKDBCursor dbCursor = m_InternalSession.CreateCursor(strSQL);

             // Query for objects with given statuses
             dbCursor.SetInt(0,nStatus);

             // add parameters from parsing of the query filter (if any)
             int nADOParams = arSQLParams.GetSize();
             // Parameter 0 is the status, so the single filter value goes to index 1.
             for (int j=0; j < nADOParams; j++)
             {
                Global.AddParameterToCursor(dbCursor, arSQLParams.GetElement(j), j+1); // parameter IDs for the ADO cursor start from 0
             }

             // -1 is passed as the row limit, so all count rows are read without paging.
             objRS = dbCursor.Open(-1);

             Object[][] portalResults = Global.InvertToPortalResultSet(objRS);
             
         // Column 0 is reported under property ID 2, which g_PTMigrationSchema maps to b.CLASSID,
         // and column 1 under 4096.
         int[] arPropIDs = new int[] { 2, 4096 };

         spQR = new PTQueryResult(arPropIDs, portalResults);

         return spQR;
     }catch(Exception ex ){
         String description = Global.DescribeFuncForError(ex,new Object[]
         {
           "PTMigrationManager.QueryObjectsByStatusCount",
           "nStatus",new Integer(nStatus),
           "arQueryFilter",arQueryFilter
         });
         logger.Warn(ex,description);
         throw XPException.GetInstance(description, ex);
     }

     }


     /**
      * Opens the package file and enters export mode. The file stays open until EndExport closes
      * it; a call to InitializeForImport in between would switch the mode and make EndExport fail
      * its check.
      */
     public void InitializeForExport(String strMigrationPackagePath)
     {
         try{         
         XPFileOutputStream fos = new XPFileOutputStream(strMigrationPackagePath);
         // The raw stream is wrapped in a UTF-8 writer, matching the encoding named in the XML
         // declaration that EndExport writes first.
         m_fMigrationFile = new XPOutputStreamWriter(fos.GetUnderlyingObject(), "UTF-8");
         // The mode is set only after the file opened, so a failed open leaves the previous mode
         // in place.
         m_nMode = PTMIGRATION_EXPORT_MODE;

         }catch(Exception ex ){
             String description = Global.DescribeFuncForError(ex,new Object[]
                                                             {
                                                               "PTMigrationManager.InitializeForExport",
                                                               "strMigrationPackagePath",strMigrationPackagePath                                                               
                                                             });
             logger.Warn(ex,description);
             throw XPException.GetInstance(description, ex);
         }
         }


     /**
      * Adds an element to its class list and rewrites its dependency list as references into the
      * package-wide dependency array, so each dependency is written once in GDEPENDENCYARRAY
      * however many objects use it.
      */
     public void StoreObjectInExportPackage(IPTMigrationElement spME)
     {
         try{
         CheckInExportMode();

         // The class ID chooses the per-class list; an unsupported class throws here, before
         // anything is recorded.
         int nClassID = spME.GetClassID();
         m_arObjectArray[GetObjectClassIndex(nClassID)].Add(spME);

         // global dependency info for later export

         Object[][] oaDependencies = spME.GetDependencies();

         // Dependencies come as columns indexed by attribute: row 0 is the type, row 1 the UUID,
         // row 2 the name, row 3 the class ID and row 4 the alternate ID, with one entry per
         // dependency. An array with zero entries is treated like none.
         if ((null != oaDependencies) && (oaDependencies[0].length != 0))
         {
             int nRows = ( oaDependencies[0].length );

             Object[][] oaResolvedDependencies = new Object[3][nRows];

             for (int i1=0; i1<nRows; i1++)
             {
                // for key
                String strUUID = (String) oaDependencies[1][i1];
                int nDepClassID = XPConvert.ToInteger(oaDependencies[3][i1]);

                // for instance for storage
                int nDependencyType = (XPConvert.ToInteger(oaDependencies[0][i1]));
                String strName = (String) oaDependencies[2][i1];
                // XML-encode the name so that the package stays valid XML
                strName = Global.XMLEncode(strName,false); 

                String strAlternateID = (String) oaDependencies[4][i1];

                PTMigrationDependency ptmd = new PTMigrationDependency(
                                                       nDependencyType,
                                                       strUUID,
                                                       strName,
                                                       nDepClassID,
                                                       strAlternateID
                );

                // The first time a UUID appears it is appended to m_arDependencyArray and its
                // position recorded; later objects reuse that entry, so its name, class and
                // alternate ID come from the object stored first. Example: A depends on U1 and U2,
                // giving global 0 and 1; B then depends on U2 and U3, so B gets GINDEX 1 and 2.
                Object oGlobalIndex =  m_mapDependenciesInPackage.GetElement(strUUID);
                int nGlobalIndex;

                if (null == oGlobalIndex)
                {
                   // store deps ourselves here
                   m_arDependencyArray.Add(ptmd);
                   nGlobalIndex = (m_arDependencyArray.GetSize()) - 1;
                   m_mapDependenciesInPackage.PutElement(strUUID, new Integer(nGlobalIndex));
                }
                else
                   nGlobalIndex = XPConvert.ToInteger(oGlobalIndex);

                // finish the array resolving the dependency positions in the global dep array
                int nLocalIndex = i1;

                // One row per dependency of this object: GINDEX points into the global array,
                // INDEX is the position in this object's own list, and DEPTYPE keeps this object's
                // own dependency type.
                oaResolvedDependencies[0][i1] =  new Integer(nGlobalIndex);
                oaResolvedDependencies[1][i1] =  new Integer(nLocalIndex);
                oaResolvedDependencies[2][i1] =  new Integer(nDependencyType);
             }

             // Rewinds to the root so the old DEPENDENCYARRAY is removed from, and the new one
             // saved at, the top level of the element.
             spME.SetRootAsActiveElement();
             spME.RemoveElement("DEPENDENCYARRAY"); // remove any existing dependency array

             // store the resolved dependencies in the object dom
             String[] asColumnNames = new String[] { "GINDEX","INDEX","DEPTYPE" };
             // Saves the three rows as a DEPENDENCYARRAY whose entries are GDEPENDENCYREF items,
             // using GINDEX, INDEX and DEPTYPE as the column names.
             MigrationHelpers.PXARRAY2D_SAVE(spME, "DEPENDENCYARRAY", "GDEPENDENCYREF", asColumnNames, oaResolvedDependencies);
         }
         else
             spME.RemoveElement("DEPENDENCYARRAY");
         
         // Registering the UUID is what lets ObjectExistsInPackage answer true for objects stored
         // so far in this export.
         String strThisUUID = spME.GetUUID(); 
         m_mapUUIDsInPackage.PutElement(strThisUUID, new Integer(1));
     }catch(Exception ex ){
         String description = Global.DescribeFuncForError(ex,new Object[]
         {
           "PTMigrationManager.StoreObjectInExportPackage",
           "spME",spME
         });
         logger.Warn(ex,description);
         throw XPException.GetInstance(description, ex);
     }


     }


     /**
      * Writes the whole package in one pass from what has been collected, so every
      * StoreObjectInExportPackage and WriteMWSDataItemToPackage call must come before it; both of
      * them add to the dependency array written here.
      */
     public void EndExport()
     {

 try{
         CheckInExportMode();

         try
         {

             // The sections follow in this order: header, PORTALUUID, PORTALVERSION, USERDATA,
             // GDEPENDENCYARRAY, OBJECTARRAY, MWSDATAARRAY. Import looks each section up by tag
             // name.
             m_fMigrationFile.Write(XPStringUtility.GetChars("<?xml version=\"1.0\" encoding=\"utf-8\"?>"));
             m_fMigrationFile.Write(XPStringUtility.GetChars("<MIGRATIONPACKAGE xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:PT=\"http://www.lansadex.com/schemas/5.0/migration\">"));

             // write the source portal's uuid and version
             // these are used during import to identify the source portal
             String strPortalUUID = XPConvert.ToString(m_InternalSession.GetServerConfigParameter(62));
             // The UUID comes from server configuration parameter 62 and is inserted as it is;
             // GetPackageSourcePortalUUID reads it back on import.
             String strPortalUUIDElement = Global.ReplaceTokens("<PORTALUUID xsi:type=\"xsd:string\">{0}</PORTALUUID>",strPortalUUID);
             m_fMigrationFile.Write(XPStringUtility.GetChars(strPortalUUIDElement));
             // The version string is fixed in the code; GetPackageSourcePortalVersion returns it
             // on import.
             m_fMigrationFile.Write(XPStringUtility.GetChars("<PORTALVERSION xsi:type=\"xsd:string\">6.50.000</PORTALVERSION>"));

             // Each writer emits its own section start and end tags, even when its section has no
             // entries.
             WriteUserDataToFile();

             WriteDependenciesToFile();

             WriteObjectArrayToFile();

             WriteMWSDataToFile();

             m_fMigrationFile.Write(XPStringUtility.GetChars("</MIGRATIONPACKAGE>"));

         }finally{
             // Runs even when a write fails, so the file handle is released and the manager leaves
             // export mode; another export then needs a new InitializeForExport.
             m_fMigrationFile.Close();
             m_nMode = PTMIGRATION_NO_MODE;
         }
         }catch(Exception ex ){
             String description = Global.DescribeFuncForError(ex,new Object[]
             {
               "PTMigrationManager.EndExport"             
             });
             logger.Warn(ex,description);
             throw XPException.GetInstance(description, ex);
         }

     }


     /**
      * Opens the object, has it export itself with the config bag and attaches its stored
      * migration comment. The element is returned without being added to the package; the caller
      * passes it to StoreObjectInExportPackage.
      */
     public IPTMigrationElement ExportObject(int nClassID,
                                             int nObjectID,
                                             IXPPropertyBag spMigrationConfigBag)
     {
       try{
        IPTMigratable spMigratable = OpenObject(nClassID, nObjectID);

        // if nObjectID isn't found, then the caller has insufficient access, or the object does not exist, so report appropriately
        if (null == spMigratable)
        	 ThrowException(Global.ReplaceTokens("PTMigrationManager.ExportObject(): object with classid {0}, objectid {1} not found in system.",new Integer(nClassID), new Integer(nObjectID)),-2147205120);

        IPTMigrationElement spME = null;
        // OpenObject opens most classes with true as the second argument, and the finally calls
        // UnlockObject on any IPTServerContext, so the object is released even when Export or the
        // comment lookup throws.
        try
        {
            spME = spMigratable.Export(spMigrationConfigBag);

            // attach the historical migration comment
            String strComment = GetMigrationComment(nClassID, nObjectID);
            // GetMigrationComment returns an empty string, not null, when the object has no
            // comment row.
            spME.SetMigrationComment(strComment);
        }finally{
            // unlock the object
            if (spMigratable instanceof IPTServerContext)
            {
                IPTServerContext spSC = (IPTServerContext)spMigratable;
                spSC.UnlockObject();
            }
        }
        
        return spME;
       }catch(Exception ex ){
           String description = Global.DescribeFuncForError(ex,new Object[]
           {
             "PTMigrationManager.ExportObject",
             "nClassID",new Integer(nClassID),
             "nObjectID",new Integer(nObjectID),
             "spMigrationConfigBag",spMigrationConfigBag
           });
           logger.Warn(ex,description);
           throw XPException.GetInstance(description, ex);
       }
     }


     /**
      * Enters import mode and parses the package from a file path. A null or empty path still
      * enters import mode but loads nothing, so every list stays empty and GetObjectCount returns
      * 0 for every supported class.
      */
     public void InitializeForImport(String strMigrationPackagePath)
     {
         try
         {
             // The mode is set before loading, so a load failure still leaves the manager in
             // import mode with whatever sections were read before the error.
             m_nMode = PTMIGRATION_IMPORT_MODE;
             if( strMigrationPackagePath == null || strMigrationPackagePath.equals("") )
                return;

             try
             {
             	m_xDOMDocument = XPBuilder.LoadDocument(strMigrationPackagePath);
             }
             catch(XPException anyException)
             {
                 // A parse failure gets a message about malformed XML, and the outer catch wraps
                 // it once more with the call description.
                 throw XPException.GetInstance("Failed to load the XML Document Object Model. The XML contents may be malformed. Is the file a valid migration file?", anyException);
             }

             InternalInitializeForImport();
         }
         catch(Exception ex )
         {
             String description = Global.DescribeFuncForError(ex,new Object[]
             {
               "PTMigrationManager.InitializeForImport",
               "strMigrationPackagePath",strMigrationPackagePath
             });
             logger.Warn(ex,description);
             throw XPException.GetInstance(description, ex);
         }
     }

     /**
      * Same as the path overload but parses from bytes; a null array enters import mode without
      * loading anything.
      */
     public void InitializeForImport(byte[] _barMigrationPackage)
     {
         try
         {
             m_nMode = PTMIGRATION_IMPORT_MODE;         
             if( _barMigrationPackage != null )
             {
	             m_xDOMDocument = XPBuilder.LoadDocumentFromByteArray(_barMigrationPackage);
	             InternalInitializeForImport();
             }
         }
         catch(Exception ex )
         {
             String description = Global.DescribeFuncForError(ex,new Object[]
             {
               "PTMigrationManager.InitializeForImport",
               "_barMigrationPackage",_barMigrationPackage
             });
             logger.Warn(ex,description);
             throw XPException.GetInstance(description, ex);
         }
     }
    
    /**
     * The dependency array is loaded before the object and MWS sections because each element
     * loader receives m_arDependencyArray to resolve its GDEPENDENCYREF rows; user data is
     * independent and comes first.
     */
    private void InternalInitializeForImport()
    {
        m_xDERootElement = m_xDOMDocument.GetDocumentElement();
        // A missing section yields null here; LoadUserData and LoadMWSDataArray return early on
        // null, and a missing OBJECTARRAY is read through m_xDEObjectArray in LoadObjectArray.
        m_xDEDependencyArray = (XPElement)PTDomHelper.GetChildNodeXPath(m_xDERootElement,"GDEPENDENCYARRAY");
        m_xDEObjectArray = (XPElement)PTDomHelper.GetChildNodeXPath(m_xDERootElement,"OBJECTARRAY");
        m_xDEUserData = (XPElement)PTDomHelper.GetChildNodeXPath(m_xDERootElement,"USERDATA");
        m_xDEMWSDataArray = (XPElement)PTDomHelper.GetChildNodeXPath(m_xDERootElement,"MWSDATAARRAY");
        
        LoadUserData();

        LoadDependencyArray();

        LoadObjectArray();
        
        LoadMWSDataArray();
    }

 /**
  * Records, after the admin check, that a UUID from a source portal maps to a UUID in this portal;
  * LookupMappingInProfile reads the same key pair back.
  */
 public void StoreMappingInProfile(String strSourcePortalUUID,
                                          String strSourceUUID,
                                          String strMappedUUID)
 {

try{
    CheckAdminAccess();

    String strSQL = MigrationPkgSQL.GetQuery("STORE_MAPPING_IN_PROFILE");

    IOKDBCommand dbCommand = m_InternalSession.CreateCommand(strSQL);

    dbCommand.SetString(0,strSourcePortalUUID);
    dbCommand.SetString(1,strSourceUUID);
    dbCommand.SetString(2,strMappedUUID);

    try
    {
        // An XPException from executing the insert is logged at info level and swallowed, so the
        // method returns normally; any other exception reaches the outer catch and is rethrown.
        dbCommand.Execute();

    }catch(XPException ex){
        // a failed insert is only logged, not propagated
        logger.Info(Global.ReplaceTokens("PTMigrationManager.StoreMappingInProfile caught error for sourceportal {0}, sourceuuid {1}, mappeduuid {2}",strSourcePortalUUID,strSourceUUID,strMappedUUID));
    }

}catch(Exception ex ){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.StoreMappingInProfile",
      "strSourcePortalUUID",strSourcePortalUUID,
      "strSourceUUID",strSourceUUID,
      "strMappedUUID",strMappedUUID
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}


 }

 /**
  * Fetches the mapped UUID for a source portal and source UUID; no admin check is made here, and a
  * missing mapping raises an exception rather than returning null or an empty string.
  */
 public String LookupMappingInProfile(String strSourcePortalUUID,
                                          String strSourceUUID)
 {
try{

    String strSQL = MigrationPkgSQL.GetQuery("LOOKUP_MAPPING_IN_PROFILE");

    IOKDBCursor dbCursor = m_InternalSession.CreateCursor(strSQL);

    dbCursor.SetString(0,strSourcePortalUUID);
    dbCursor.SetString(1,strSourceUUID);

    // Open(1) limits the cursor to one row, so if several mappings exist the first one returned is
    // used.
    IOKDBResultSet dbResultSet = dbCursor.Open(1);
    if (dbResultSet.IsEmpty()){
        ThrowException(Global.ReplaceTokens("PTMigrationManager.LookupMappingInProfile(): No mapping found for sourceportal {0}, sourceuuid {1}",strSourcePortalUUID,strSourceUUID),-2147205120);
    }
    IOKDBRow dbRow = dbResultSet.GetRow(0);
    String strMappedUUID = dbRow.GetString("MAPPEDUUID");
    return strMappedUUID;
}catch(Exception ex ){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.LookupMappingInProfile",
      "strSourcePortalUUID",strSourcePortalUUID,
      "strSourceUUID",strSourceUUID
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}
 }


     /**
      * Returns the element at a position in one class's list, in the document order
      * LoadObjectArray read them; valid positions run from 0 to GetObjectCount minus one.
      */
     public IPTMigrationElement RetrieveObjectFromImportPackage(int nIndex,
                                                                int nClassID)
     {

         try{
         CheckInImportMode();

         IPTMigrationElement spME = (IPTMigrationElement)m_arObjectArray[GetObjectClassIndex(nClassID)].GetElement(nIndex);

         return spME;
         }catch(Exception ex ){
             String description = Global.DescribeFuncForError(ex,new Object[]
             {
               "PTMigrationManager.RetrieveObjectFromImportPackage",
               "nIndex",new Integer(nIndex),
               "nClassID",new Integer(nClassID)
             });
             logger.Warn(ex,description);
             throw XPException.GetInstance(description, ex);
         }
     }


     /**
      * Only leaves import mode; the loaded document and lists stay in memory, so later retrieval
      * calls fail their mode check while GetObjectCount still answers.
      */
     public void EndImport()
     {
try{


         CheckInImportMode();

         m_nMode = PTMIGRATION_NO_MODE;
}catch(Exception ex ){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.EndImport"      
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}


     }
  
     /** 
     * Passes the MWS data of the package to the migration web services.
     */
     public void ImportMigrationWebServices(){

try{
	CheckInImportMode();

	// Each MWS element carries one WEBSERVICEID reference, as written by
	// WriteMWSDataItemToPackage, so the UUID of its first dependency names the web service whose
	// provider receives the REMOTEDATA payload.
	for(int indService = 0; indService < m_arMWSData.GetSize(); indService++ ){

		IPTMigrationElement ptME = (IPTMigrationElement)m_arMWSData.GetElement(indService);

		Object[][] arDependencies = ptME.GetDependencies();

		String strUUID = XPConvert.ToString(arDependencies[1][0]);
                // A failure for one service, including the lookup exception thrown just below, is
                // caught here, logged and skipped, so the remaining services are still passed to
                // their providers.
                try
                {
		// map the web service UUID to the local object ID
		Object[] arObject = (Object[])UUIDToObjectID(strUUID);
		
		if(arObject==null || arObject.length<2){
			ThrowExceptionStatic("Failed to lookup Migration Web Service with UUID " + strUUID + "   Does this object exist in the portal?",
					-2147467259 );
		}
		
		// Only the object ID in slot 1 is used; slot 0 holds the class ID.
		XPConvert.ToInteger(arObject[0]);
		int nObjectID= XPConvert.ToInteger(arObject[1]);
		
		String strRemoteData = ptME.ReadSimpleElementAsString("REMOTEDATA");
		
		// A fresh MWSProvider is built for each service and given an empty property bag along with
		// the payload string.
		IPTMigrationProvider migProvider = GetProvider(nObjectID);
		migProvider.ImportPackage(PortalObjectsFactory.CreatePropertyBag(), strRemoteData);
                }
                catch(Exception e)
                {
                    // log and skip this web service
                    logger.Error(e, "PTMigrationManager::ImportMigrationWebServices  Error importing with Migration Web Service with UUID: "
                            +strUUID+".  Make sure the MWS is properly installed.  Skipping...");
                }
	}
}catch(Exception ex){
	String description = Global.DescribeFuncForError(ex,new Object[]
	                {
	                  "PTMigrationManager.ImportMigrationWebServices"	                 
	                });
	logger.Warn(ex,description);
	throw XPException.GetInstance(description, ex);
}	
}


     /**
      * Returns true at once for members of the Administrators group. Otherwise it checks, for each
      * class that has elements loaded, the activity right needed to create objects of it and stops
      * at the first right the user lacks.
      */
     public boolean CheckObjectCreationRights()
     {
         try{
         boolean bHasRights = true;

         if (PTUser.IsUserInGroupHierarchical( m_InternalSession ,
                                                m_InternalSession.GetSessionInfo().GetCurrentUserID(),
                                                1 ))
            return true;

         int nNumClassIDs = g_MigrationClassInfo.length;
         for (int i=0; i<nNumClassIDs && bHasRights; i++)
         {
            int nClassID = g_MigrationClassInfo[i].nClassID;

            // see if we have objects of a particular type, and then check if we have rights to create each type
            int nNumObjects = m_arObjectArray[ GetObjectClassIndex(nClassID) ].GetSize();

            if (nNumObjects > 0)
            {
                int nActivityRight;

                // Admin folders (20) need activity right 2, catalog folders (17) and cards (18)
                // need none, and every other class asks its object manager; a returned right of 0
                // also skips the check.
                switch(nClassID)
                {
                    case 20:
                        nActivityRight = 2;
                        break;
                    case 18:
                    // no activity right is checked
                        nActivityRight = 0;
                        break;
                    case 17:
                    // no activity right is checked
                        nActivityRight = 0;
                        break;
                    default:
                        nActivityRight = m_InternalSession.GetSession().GetObjectManagers(nClassID).GetCreationRight();
                        break;
                }

                if ( (0 != nActivityRight) && !m_InternalSession.GetSessionInfo().CheckForActivityRight(nActivityRight))
                {
                    bHasRights = false;
                }
            }
         }

         return bHasRights;
         }catch(Exception ex ){
             String description = Global.DescribeFuncForError(ex,new Object[]
             {
               "PTMigrationManager.CheckObjectCreationRights"             
             });
             logger.Warn(ex,description);
             throw XPException.GetInstance(description, ex);
         }
     }


     /**
      * Finds or creates the target object and imports the element into it, but does not store it:
      * the caller must call StoreObject, and PerformImport also unlocks objects it does not store.
      */
     public IPTMigratable InflateObjectForImport(IPTMigrationElement spME,
                                                 IXPPropertyBag spMigrationConfigBag,
                                                 boolean bResolveObject)
     {

         try{
    

             IPTMigratable spMigratable;

             spMigratable = null;

             // look up an existing object; alternate keys are only used when bResolveObject is set
             int nObjectID = ResolveObject(spME, bResolveObject);

             // A nonzero ID means a match by UUID or, when allowed, by alternate key, and the
             // existing object is opened and overwritten in place.
             if (0 != nObjectID)
             {
                // overwrite specific object
                int nClassID = spME.GetClassID();
                spMigratable = OpenObject(nClassID, nObjectID);
                // Import receives the same config bag for existing and newly created objects.
                spMigratable.Import(spME, spMigrationConfigBag);
             }
             else
             {
                // create new object, using classid-specific logic where necessary
                int nFolderID = 0;

                int nClassID = spME.GetClassID();

                // Global objects (class 0) are never created here, so an unmatched one is reported
                // as not found.
                if (0 == nClassID)
                {
                	ThrowException(Global.ReplaceTokens("PTMigrationManager.InflateObjectForImport(): Error: global object with uuid {0} not found!", spME.GetUUID()),-2147205120);
                }

                // Only classes flagged bHasFolder in g_MigrationClassInfo take a folder; all
                // others are created with folder 0.
                if (ObjectClassHasFolder(nClassID))
                       nFolderID = spME.GetFolderID();
                else
                       nFolderID = 0;
                
                // A zero folder ID on the element falls back to its folder path, and
                // CreateFolderAtPath creates any folders missing along it; a path that still gives
                // 0 is an error.
                if ( (0 == nFolderID) && (ObjectClassHasFolder(nClassID)))
                {
                    // resolve folder using path if possible
                    nFolderID = CreateFolderAtPath(spME.GetClassID(), spME.GetFolderPath());

                    if (0 == nFolderID)
                       ThrowException(Global.ReplaceTokens("PTMigrationManager.ImportObject(): Folder {0} not found.",spME.GetFolderPath()),-2147205120);
                }

                // CreateObject returns an empty object of the class, placed in nFolderID where the
                // class uses folders.
                spMigratable = CreateObject(nClassID, nFolderID);

                spMigratable.Import(spME, spMigrationConfigBag);
             }

             return spMigratable;

         }catch(Exception ex ){
             String description = Global.DescribeFuncForError(ex,new Object[]
             {
               "PTMigrationManager.InflateObjectForImport",
               "spME",spME,
               "spMigrationConfigBag",spMigrationConfigBag
             });
             logger.Warn(ex,description);
             throw XPException.GetInstance(description, ex);
         }
     }


     /**
      * Reads the PORTALUUID element that EndExport writes at the root of the package.
      */
     public String GetPackageSourcePortalUUID()
     {

         try{
         CheckInImportMode();

         // get the portal uuid element from the package
         String strSourcePortalUUID = XPConvert.ToString(PTMigrationElement.ReadSimpleElementInternal(m_xDERootElement, "PORTALUUID"));

         return strSourcePortalUUID;
         }catch(Exception ex ){
             String description = Global.DescribeFuncForError(ex,new Object[]
             {
               "PTMigrationManager.GetPackageSourcePortalUUID"             
             });
             logger.Warn(ex,description);
             throw XPException.GetInstance(description, ex);
         }
     }


     /**
      * Reads the PORTALVERSION element; packages written by EndExport carry the fixed version
      * string it writes.
      */
     public String GetPackageSourcePortalVersion()
     {

         try{
           CheckInImportMode();

         // get the portal version element from the package
         String strSourcePortalVersion = XPConvert.ToString(PTMigrationElement.ReadSimpleElementInternal(m_xDERootElement, "PORTALVERSION"));

         return strSourcePortalVersion;
         }catch(Exception ex ){
             String description = Global.DescribeFuncForError(ex,new Object[]
             {
               "PTMigrationManager.GetPackageSourcePortalVersion"             
             });
             logger.Warn(ex,description);
             throw XPException.GetInstance(description, ex);
         }
     }

 /**
  * Sets one status, date and comment on many objects of a class. Non-admins may set status 0 only
  * on objects they requested that are not at status 2, and status 1 only on objects they can edit
  * that are not at status 2; any other status needs Administrators group membership.
  */
 public void BulkSetMigrationStatus(int nClassID,
                                           int[] iaObjectIDs,
                                           int nMigrationStatus,
                                           String strMigrationComment)
 {
try{
    int nParam;
    IOKDBCommand dbCommand;
    
    // A null array fails here, before any check, and is reported through the catch below.
    int nObjects = iaObjectIDs.length;

    // skip access check if user is a member of the admin group
    if (!PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1))
    {
        int i;
        switch (nMigrationStatus)
        {
            case 0:
            {
                // One placeholder per object follows the class ID placeholder; this check reads
                // all IDs in one query, while the updates below are batched.
                String strColList = Global.CommaSeparatedParamList(nObjects);
                Object[] xArgs = new Object[] { strColList };
                String strSQL = MigrationPkgSQL.GetQuery("SELECT_MIGRATION_STATUS_AND_REQUESTOR_FOR_OBJECTS",xArgs);
                IOKDBCursor dbCursor = m_InternalSession.CreateCursor(strSQL);
                nParam = 0;
                dbCursor.SetInt(nParam++,nClassID);
                for (i=0; i<nObjects; i++)
                {
                    dbCursor.SetInt(nParam++,iaObjectIDs[i]);
                }

                IOKDBResultSet dbResultSet = dbCursor.Open(-1);
                int nRows = dbResultSet.GetNumRows(); 
                for (i=0; i<nRows; i++)
                {
                    IOKDBRow dbRow = dbResultSet.GetRow(i);
                    int nCurrentMigrationRequestor = 0;
                    int nCurrentMigrationStatus = 0;
                    nCurrentMigrationRequestor = dbRow.GetInt("MIGRATIONREQUESTOR");
                    nCurrentMigrationStatus = dbRow.GetInt("MIGRATIONSTATUS");
                    // Any returned row the current user did not request, or that is already at
                    // status 2, refuses the whole call before anything is updated.
                    if (nCurrentMigrationRequestor != m_InternalSession.GetSessionInfo().GetCurrentUserID() || 2 == nCurrentMigrationStatus)
                    {
                        ThrowException("Current user does not have access to reset migration status.",-2147024891); //ptE_ACCESSDENIED
                    }
                }
            }
            break;

            case 1:
            {
                for (i=0; i<nObjects; i++)
                {
                    // Every object must pass IsObjectAccessible at level 7 before the status rows
                    // are read; the message calls this edit access.
                    if (!IsObjectAccessible(nClassID, iaObjectIDs[i], 7))
                    {
                        ThrowException("User does not have edit access on one or more objects.",-2147024891); //ptE_ACCESSDENIED
                    }
                }
                String strColList = Global.CommaSeparatedParamList(nObjects);
                Object[] xArgs = new Object[] { strColList };
                String strSQL = MigrationPkgSQL.GetQuery("SELECT_MIGRATION_STATUS_FOR_OBJECTS",xArgs);
                IOKDBCursor dbCursor = m_InternalSession.CreateCursor(strSQL);
                nParam = 0;
                dbCursor.SetInt(nParam++,nClassID);
                for (i=0; i<nObjects; i++)
                {
                    dbCursor.SetInt(nParam++,iaObjectIDs[i]);
                }

                IOKDBResultSet dbResults = dbCursor.Open(-1);
                int nRows = dbResults.GetNumRows(); 
                for (i=0; i<nRows; i++)
                {
                    IOKDBRow dbRow = dbResults.GetRow(i);
                    int nCurrentMigrationStatus = 0;
                    nCurrentMigrationStatus = dbRow.GetInt("MIGRATIONSTATUS");
                    if (2 == nCurrentMigrationStatus)
                    {
                        ThrowException("Current user does not have access to reset migration status.",-2147024891); //ptE_ACCESSDENIED
                    }
                }
            }
            break;

            default:
            {
                ThrowException("Setting migration status to Approved, Denied, or Migrated requires administrative privileges.",-2147024891); //ptE_ACCESSDENIED
            }
            break;
        }
    }

    // an empty comment is stored as a single space
    String strNonEmptyMigrationComment = " ";
    // A null comment throws here and is reported through the catch; an empty comment is stored as
    // a single space.
    if (strMigrationComment.length() > 0)
    {
        strNonEmptyMigrationComment =  strMigrationComment;
    }

    // One timestamp is shared by all batches, so every row updated by this call gets the same
    // date.
    XPDateTime xpdtNow = new XPDateTime();

	String strSQL;
    
	// Statuses 0 and 1 use REQUEST_APPROVAL, which also binds a requestor: the current user for 1
	// and 0 for 0. Status 4 binds no comment, and any other status binds status, date and comment.
	switch(nMigrationStatus)
	{
        case 1:
		case 0:
		{
			int nMigrationRequestor = 0;
			if (1 == nMigrationStatus)
			{
				nMigrationRequestor = m_InternalSession.GetSessionInfo().GetCurrentUserID();
			}

			int nBase;
            // process the objects in batches of SQL_PARAMETER_MAX
			for (nBase=0; nBase < iaObjectIDs.length; nBase += SQL_PARAMETER_MAX)
			{
				// Batch size example: 120 objects give batches at bases 0, 50 and 100 holding 50,
				// 50 and 20 objects, because 100 plus 50 is not below 120. An empty array runs no
				// batch at all.
				int nObjectsInThisBatch;
				if ((nBase + SQL_PARAMETER_MAX) < nObjects)
				{
					nObjectsInThisBatch = SQL_PARAMETER_MAX;
				}
				else
				{
					nObjectsInThisBatch = nObjects - nBase;
				}

				String strColList = Global.CommaSeparatedParamList(nObjectsInThisBatch);
                Object[] xArgs = new Object[] { strColList };
				strSQL = MigrationPkgSQL.GetQuery("REQUEST_APPROVAL",xArgs);
				// A new command is built per batch because the number of placeholders in the SQL
				// depends on the batch size.
				dbCommand = m_InternalSession.CreateCommand(strSQL);
				nParam = 0;
				// Parameters follow the template's order: requestor, status, date, comment, class
				// ID, then the object IDs of this batch.
				dbCommand.SetInt(nParam++,nMigrationRequestor);
				dbCommand.SetInt(nParam++,nMigrationStatus);
				dbCommand.SetDate(nParam++,xpdtNow);
				dbCommand.SetString(nParam++,strNonEmptyMigrationComment); 
				dbCommand.SetInt(nParam++,nClassID);

				int i;
                // Both bounds are checked so that the last, shorter batch binds exactly
                // nObjectsInThisBatch IDs, matching its placeholder count.
                for (i=0; i < SQL_PARAMETER_MAX && nBase + i < nObjects; i++)
				{
					dbCommand.SetInt(nParam++,iaObjectIDs[nBase + i]);
				}

				dbCommand.Execute();
			}
		}
		break;

		case 4:
		{
			int nBase;
            // process the objects in batches of SQL_PARAMETER_MAX
			for (nBase=0; nBase < iaObjectIDs.length; nBase += SQL_PARAMETER_MAX)
			{
				int nObjectsInThisBatch;
				if ((nBase + SQL_PARAMETER_MAX) < nObjects)
				{
					nObjectsInThisBatch = SQL_PARAMETER_MAX;
				}
				else
				{
					nObjectsInThisBatch = nObjects - nBase;
				}

				String strColList = Global.CommaSeparatedParamList(nObjectsInThisBatch);
                Object[] xArgs = new Object[] { strColList };
				// Only status and date precede the class ID and object IDs here; no comment is
				// bound for status 4.
				strSQL = MigrationPkgSQL.GetQuery("SET_MIGRATION_STATUS_NO_COMMENT",xArgs);
				dbCommand = m_InternalSession.CreateCommand(strSQL);
				nParam = 0;
				dbCommand.SetInt(nParam++,nMigrationStatus);
                dbCommand.SetDate(nParam++,xpdtNow);
				dbCommand.SetInt(nParam++,nClassID);
				int i;
                for (i=0; i<SQL_PARAMETER_MAX && nBase+i<nObjects; i++)
				{
					dbCommand.SetInt(nParam++,iaObjectIDs[nBase+i]);
				}

				dbCommand.Execute();
			}
		}
		break;

		default:
		{
			int nBase;
            // process the objects in batches of SQL_PARAMETER_MAX
			
			for (nBase=0; nBase < iaObjectIDs.length; nBase += SQL_PARAMETER_MAX)
			{
				int nObjectsInThisBatch;
				if ((nBase + SQL_PARAMETER_MAX) < nObjects)
				{
					nObjectsInThisBatch = SQL_PARAMETER_MAX;
				}
				else
				{
					nObjectsInThisBatch = nObjects - nBase;
				}

				String strColList = Global.CommaSeparatedParamList(nObjectsInThisBatch);
                Object[] xArgs = new Object[] { strColList };
				// Same batching as the other branches, with status, date and comment bound before
				// the class ID; each batch runs as its own Execute call.
				strSQL = MigrationPkgSQL.GetQuery("SET_MIGRATION_STATUS",xArgs);
				dbCommand = m_InternalSession.CreateCommand(strSQL);
				nParam = 0;
				dbCommand.SetInt(nParam++,nMigrationStatus);
                dbCommand.SetDate(nParam++,xpdtNow);
				dbCommand.SetString(nParam++,strNonEmptyMigrationComment); 
				dbCommand.SetInt(nParam++,nClassID);
				int i;
                for (i=0; i<SQL_PARAMETER_MAX && nBase+i<nObjects; i++)
				{
					dbCommand.SetInt(nParam++,iaObjectIDs[nBase+i]);
				}

				dbCommand.Execute();
			}
		}
		break;
	}
}catch(Exception ex ){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.BulkSetMigrationStatus",
      "nClassID",new Integer(nClassID),
      "iaObjectIDs",iaObjectIDs,
      "nMigrationStatus",new Integer(nMigrationStatus),
      "strMigrationComment",strMigrationComment
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}
}


 /**
  * Requires read access (level 1) and returns the stored status value of one object; a missing row
  * raises a not-found error instead of returning a default.
  */
 public int QueryMigrationStatus(int nClassID,
                                        int nObjectID)
 {
     try{
    // require read access to the object
    if (!IsObjectAccessible(nClassID, nObjectID, 1))
        ThrowException("Insufficient access level: requires Read access.",-2147024891);//ptE_ACCESSDENIED

    String strSQL = MigrationPkgSQL.GetQuery("QUERY_MIGRATION_STATUS");

    IOKDBCursor dbCursor = m_InternalSession.CreateCursor(strSQL);

    dbCursor.SetInt(0,nClassID);
    dbCursor.SetInt(1,nObjectID);

    IOKDBResultSet dbResults = dbCursor.Open(1);

    if (dbResults.IsEmpty()){
        ThrowException(Global.ReplaceTokens("PTMigrationManager.QueryMigrationStatus(): Object with classid {0}, objectid {1} does not exist.",new Integer(nClassID), new Integer(nObjectID)),-2147205120);
    }
    IOKDBRow dbRow = dbResults.GetRow(0);
    int nStatus = dbRow.GetInt("MIGRATIONSTATUS");
    return nStatus;
     }catch(Exception ex ){
         String description = Global.DescribeFuncForError(ex,new Object[]
         {
           "PTMigrationManager.QueryMigrationStatus",
           "nClassID",new Integer(nClassID),
           "nObjectID",new Integer(nObjectID)
         });
         logger.Warn(ex,description);
         throw XPException.GetInstance(description, ex);
     }

}


 /**
  * Requires access level 3 on the object and returns all of its history rows at once, with
  * localized names.
  */
 public IPTQueryResult QueryMigrationHistory(int nClassID,
                                                    int nObjectID)
 {

try{


    // check access to the object
    if (!IsObjectAccessible(nClassID, nObjectID,3))
        ThrowException("PTMigrationManager.QueryMigrationHistory(): You do not have access to this object",-2147024891);//ptE_ACCESSDENIED

    IPTQueryResult spQR;

    String strJoinTable = GetJoinTable(nClassID);
    String strObjectIDCol = Global.GetObjectIDColumn(nClassID);

    Object[] xArgs = new Object[] { strJoinTable,strObjectIDCol };
    String strSQL = MigrationPkgSQL.GetQuery("QUERY_MIGRATION_HISTORY",xArgs);
    IOKDBCursor dbCursor = m_InternalSession.CreateCursor(strSQL);


    dbCursor.SetInt(0,nClassID);
    dbCursor.SetInt(1,nObjectID);

    IOKDBResultSet dbResults = dbCursor.Open(-1);

    Object[][] portalResults = Global.InvertToPortalResultSet(dbResults);

    // Ten property IDs label the history columns in order; LocalizeColumnInArray reads the same
    // positions 0 to 3 as in the status queries.
    int[] arPropIDs = new int[] { 16, 32, 8, 1, 2, 1024, 65536, 262144, 1048576, 524288 };

    PTLocalizedStrings.LocalizeColumnInArray(portalResults,
                                             nClassID,
                                             3, // col for isLocalized
                                             2, // obj id col
                                             0, // name col
                                             1, // desc col
                                             m_InternalSession);


    spQR = new PTQueryResult(arPropIDs, portalResults);

    return spQR;
    
}catch(Exception ex){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.QueryMigrationHistory",
      "nClassID",new Integer(nClassID),
      "nObjectID",new Integer(nObjectID)
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}

}


     /**
      * Writes one history row for an imported element: class ID, local object ID, the package's
      * source portal UUID, the comment and the current time. Requires Administrators group
      * membership and import mode.
      */
     public void UpdateHistory(IPTMigrationElement spME)
     {
         
try{

    CheckAdminAccess();
    CheckInImportMode();

    String strUUID = spME.GetUUID();

    // An XPException from the steps below is only logged, so PerformImport carries on after a
    // failed history write; any other exception type reaches the outer catch and is rethrown.
    try
    {
        int nClassID = spME.GetClassID();

        // Alternate keys are allowed here, so objects matched by auth source and unique name or by
        // path also get a history row.
        int nObjectID = ResolveObject(spME,true);

        // A zero ID is logged as a warning, and the row is still written with object ID 0.
        if (0 == nObjectID)
        {
            logger.Warn(Global.ReplaceTokens("Could not update migration history for object with UUID {0}",strUUID));
        }

        String strMigrationComment = spME.GetMigrationComment();

        String strSourcePortalUUID = GetPackageSourcePortalUUID();

        XPDateTime xpdtNow = new XPDateTime();

        // An empty comment is stored as a single space, as in BulkSetMigrationStatus.
        String strNonEmptyMigrationComment = " ";
        if (strMigrationComment.length() > 0)
        {
            strNonEmptyMigrationComment =  strMigrationComment;
        }

        String strSQL = MigrationPkgSQL.GetQuery("UPDATE_HISTORY");

        IOKDBCommand dbCommand = m_InternalSession.CreateCommand(strSQL);

        dbCommand.SetInt(0,nClassID);
        dbCommand.SetInt(1,nObjectID);
        dbCommand.SetString(2,strSourcePortalUUID);                 
        dbCommand.SetString(3,strNonEmptyMigrationComment); 
        dbCommand.SetDate(4,xpdtNow);

        dbCommand.Execute();
       
    }catch(XPException ex){
        logger.Warn(Global.ReplaceTokens("PTMigrationManager.UpdateHistory(): could not update history for object with UUID {0}",strUUID));
    }
}catch(Exception ex ){
String description = Global.DescribeFuncForError(ex,new Object[]
{
  "PTMigrationManager.UpdateHistory",
  "spME",spME
});
logger.Warn(ex,description);
throw XPException.GetInstance(description, ex);
}
}
     

 /**
  * Pages through the current user's requested objects of one class. Arguments follow the same
  * rules as QueryObjectsByStatus; there is no admin check, and the current user ID is bound as
  * parameter 1.
  */
 public IPTQueryResult QueryStatusForMigrationRequestor(int nClassID,
                                                               int nSkipRows,
                                                               int nMaxRows)
 {

try{

    if (nSkipRows < 0)
        ThrowException(Global.ReplaceTokens("PTMigrationManager.QueryStatusForMigrationRequestor(): invalid nSkipRows {0}",new Integer(nSkipRows)),-2147024809); //ptE_INVALIDARG

    if ((nMaxRows < -1) || (nMaxRows == 0))
        ThrowException(Global.ReplaceTokens("PTMigrationManager.QueryStatusForMigrationRequestor(): invalid nMaxRows {0}",new Integer(nMaxRows)),-2147024809); //ptE_INVALIDARG

    String strObjectIDCol = Global.GetObjectIDColumn(nClassID);

    // The object ID column is passed twice around the join table, in the order the template's
    // tokens expect.
    Object[] xArgs = new Object[] { strObjectIDCol,GetJoinTable(nClassID),strObjectIDCol };
    String strSQL = MigrationPkgSQL.GetQuery("QUERY_STATUS_FOR_MIGRATION_REQUESTOR",xArgs);
    IOKDBCursor dbCursor = m_InternalSession.CreateCursor(strSQL);

    dbCursor.SetInt(0,nClassID);
    dbCursor.SetInt(1,m_InternalSession.GetSessionInfo().GetCurrentUserID());

    IOKDBResultSet dbResults = dbCursor.Open(nMaxRows,nSkipRows);

    Object[][] portalResults = Global.InvertToPortalResultSet(dbResults);

    int[] arPropIDs = new int[] { 16, 32, 8, 1, 1024, 2, 1048576, 262144, 65536 };

    PTLocalizedStrings.LocalizeColumnInArray(portalResults,
                                             nClassID,
                                             3, // col for isLocalized
                                             2, // obj id col
                                             0, // name col
                                             1, // desc col
                                             m_InternalSession);


    IPTQueryResult spQR = new PTQueryResult(arPropIDs, portalResults);

    return spQR;
    
}catch(Exception ex ){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.QueryStatusForMigrationRequestor",
      "nClassID",new Integer(nClassID),
      "nSkipRows",new Integer(nSkipRows),
      "nMaxRows",new Integer(nMaxRows)
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}

}


     /**
      * Counts the current user's requested objects per class and labels the two columns with the
      * same property IDs as QueryObjectsByStatusCount.
      */
     public IPTQueryResult QueryStatusForMigrationRequestorCount()
     {

try{


    String strSQL = MigrationPkgSQL.GetQuery("QUERY_STATUS_FOR_MIGRATION_REQUESTOR_COUNT");

    IOKDBCursor dbCursor = m_InternalSession.CreateCursor(strSQL);

    dbCursor.SetInt(0,m_InternalSession.GetSessionInfo().GetCurrentUserID());

    IOKDBResultSet dbResults = dbCursor.Open(-1);

    Object[][] portalResults = Global.InvertToPortalResultSet(dbResults);
    
    int[] arPropIDs = new int[] { 2, 4096 };

    IPTQueryResult spQR = new PTQueryResult(arPropIDs, portalResults);

    return spQR;
    
}catch(Exception ex ){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.QueryStatusForMigrationRequestorCount"
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}
}

 // Returns the stored user data value, or an empty string if there is none
 public String ReadUserDataItemFromPackage(String strName)
 {

try{


    // Names are matched exactly; the map holds what WriteUserDataItemToPackage stored or what
    // LoadUserData read from the package.
    Object oValue = m_mapUserData.GetElement(strName);

    String strValue;

    if (null == oValue)
    {
        strValue = "";
    }
    else
    {
        strValue = (String)oValue;
    }

    // don't validate the name and value, since they will have been validated when they were stored

    return strValue;
}catch(Exception ex ){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.ReadUserDataItemFromPackage",
      "strName",strName      
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}

 }


 /**
  * Stores a name/value pair that EndExport writes into USERDATA; a repeated name keeps only the
  * latest value, and the value is XML-encoded only when written.
  */
 public void WriteUserDataItemToPackage(String strName,
                                               String strValue)
 {
try{


    // validate strName, to enforce contract with constraint of XML tag (caller handles encoding of the name itself)
    PTMigrationElement.CheckForInvalidXMLCharacters(strName);

    // automatically this will replace the existing value in the map
    m_mapUserData.PutElement(strName,strValue);
}catch(Exception ex ){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.WriteUserDataItemToPackage",
      "strName",strName,
      "strValue",strValue
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}

 }


 /**
  * Returns the names in the hashtable's enumeration order, or null rather than an empty array when
  * there are none.
  */
 public String[] RetrieveAllUserDataNames()
 {
try{
    XPArrayList arNames = new XPArrayList();

    String[] arResult;

    IXPEnumerator xpenum = m_mapUserData.GetKeys();
    while (xpenum.MoveNext())
    {
        String strName = (String)xpenum.GetCurrent();
        arNames.Add(strName);
    }
    
    int nSize = arNames.GetSize();
    
    if (nSize > 0)
    {
        arResult = new String[nSize] ;
        for (int i=0; i<nSize; i++)
        {
            arResult[i] = (String)arNames.GetElement(i);
        }
    }
    else
        arResult = null;
        
    return arResult;
    
}catch(Exception ex ){
    String description = Global.DescribeFuncForError(ex,new Object[]
     {
       "PTMigrationManager.RetrieveAllUserDataNames"             
     });
     logger.Warn(ex,description);
     throw XPException.GetInstance(description, ex);
}
     }


     /**
      * Wraps Global.PTGenerateObjectUUID; GetNewObjectInstancesDependencyMap calls it once for
      * each non-global element.
      */
     public String  GenerateNewUUID()
     {
try{
   String strNewUUID = Global.PTGenerateObjectUUID();
   return strNewUUID;
   
}catch(Exception ex ){
    String description = Global.DescribeFuncForError(ex,new Object[]
    {
      "PTMigrationManager.GenerateNewUUID"            
    });
    logger.Warn(ex,description);
    throw XPException.GetInstance(description, ex);
}
     }


     /**
      * Queues a web service's remote data for the MWSDATAARRAY section. The element holds
      * REMOTEDATA and a reference to web service intWSID (class 47, dependency type 1), whose
      * dependency is merged into the global array as in StoreObjectInExportPackage, so import can
      * find the service by UUID.
      */
     public void WriteMWSDataItemToPackage(int intWSID, String strValue)
     {
         try
         {
	         //Early Exit: do not write out any null or empty remote data
	         if(null==strValue || strValue.equals(""))
	        	 return;
	         
		     //1. Initialize new MigrationElement where REMOTEDATA element
		     //   will be serialized and added to the export package
		     IPTMigrationElement ptME= MigrationHelpers.PTCreateEmptyMigrationElement(m_InternalSession);
		     
		     MigrationHelpers.PXSTRING_SAVE(ptME, "REMOTEDATA", strValue);
		     
		     //2. Add MWS dependency
		     int nDependencyType= 1;
		     int nWSClassID= 47;
		     MigrationReference mrWebService= new MigrationReference(nDependencyType,nWSClassID,intWSID);
		     MigrationHelpers.PXOBJECTREFERENCE_SAVE(ptME, "WEBSERVICEID", mrWebService);
		     
		     //3. Write out dependencies
		     // for later export from produced Migration Element
		     Object[][] oaDependencies = ptME.GetDependencies();
		     
		     
		     if ((null != oaDependencies) && (oaDependencies[0].length != 0))
		     {
		         int nRows = (oaDependencies[0].length);
		         Object[][] oaResolvedDependencies =  new Object[ 3 ][ nRows ] ;
		
		         for (int i=0; i<nRows; i++)
		         {
		            // for key
		            String strUUID = (String)oaDependencies[1][i];
		            int nDepClassID = XPConvert.ToInteger(oaDependencies[3][i]);
		            // for instance for storage
		            nDependencyType = (XPConvert.ToInteger(oaDependencies[0][i]));
		            String strName = (String)oaDependencies[2][i];         
		            String strAlternateID = (String)oaDependencies[4][i];
		            
		            PTMigrationDependency ptmd= new PTMigrationDependency(nDependencyType, strUUID, strName, nDepClassID, strAlternateID);
		            
		            // Deduplicating by UUID means several MWS items for the same service, or a
		            // service also used by stored objects, share one GDEPENDENCYARRAY entry.
		            Object oGlobalIndex= m_mapDependenciesInPackage.GetElement(strUUID);
		            int nGlobalIndex;
		            
		            if(null==oGlobalIndex){
		            	//Add dependency to the dependency list
		            	m_arDependencyArray.Add(ptmd);
			            nGlobalIndex= (m_arDependencyArray.GetSize()) -1;
			            
			            //Add to the dependency map
			            m_mapDependenciesInPackage.PutElement(strUUID, new Integer(nGlobalIndex));
		            }else{
		            	nGlobalIndex= XPConvert.ToInteger(oGlobalIndex);
		            }
		            
			         // finish the array resolving the dependency positions in the global dep array
			         int nLocalIndex= i;
			         oaResolvedDependencies[0][i]=  new Integer(nGlobalIndex);
			         oaResolvedDependencies[1][i]=  new Integer(nLocalIndex);
			         oaResolvedDependencies[2][i]=  new Integer(nDependencyType);
		         }
		
		         // remove any existing dependency array
		         ptME.SetRootAsActiveElement();
		         ptME.RemoveElement("DEPENDENCYARRAY");
		
		         // store the resolved dependencies in the object dom
		         String[] asColumnNames = new String[] { "GINDEX","INDEX","DEPTYPE" };
		         MigrationHelpers.PXARRAY2D_SAVE(ptME, "DEPENDENCYARRAY", "GDEPENDENCYREF", asColumnNames, oaResolvedDependencies);
		     }else{
		    	 ptME.RemoveElement("DEPENDENCYARRAY");
		     }
		         
			// The element is not added to m_mapUUIDsInPackage, so ObjectExistsInPackage does not
			// report it.
			m_arMWSData.Add(ptME);
         }catch(Exception ex){
        	 String description = Global.DescribeFuncForError(ex,new Object[]
        	                                                              {
        	                                                                "PTMigrationManager.WriteMWSDataItemToPackage",
        	                                                                "intWSID",new Integer(intWSID),
        	                                                                "strValue",strValue
        	                                                              });
        	                                                              logger.Warn(ex,description);
        	                                                              throw XPException.GetInstance(description, ex);

         }

     }

/**
 * Group 1 is the group checked for administrator rights, per the message, and membership is tested
 * through the group hierarchy by PTUser.
 */
private void CheckAdminAccess()
{
    if (!PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1))
    {
        ThrowException("Error: Current user is not a member of the Administrators group.",-2147024891);//ptE_ACCESSDENIED
    }
}

/**
 * Guards methods that read loaded package data; it fails unless the last initialization was for
 * import and EndImport has not run.
 */
private void CheckInImportMode()
     {
         if (PTMIGRATION_IMPORT_MODE != m_nMode)
             ThrowException("PTMigrationManager: not initialized for import.",-2147467259);
    }

// if we are doing an export, we cannot be setup for import, and vice versa
     private void CheckInExportMode()
     {
         if (PTMIGRATION_EXPORT_MODE != m_nMode)
             ThrowException("PTMigrationManager: not initialized for export.",-2147467259);
     }

     /**
      * Finds the position of a class ID in PT_MIGRATION_CLASSES.SUPPORTED_CLASSES and caches it in
      * m_mapObjectClasses. That position indexes m_arObjectArray and g_MigrationClassInfo, so
      * those tables must list classes in the same order; an unlisted class throws an
      * invalid-argument error.
      */
     public int GetObjectClassIndex(int nClassID)
     {
         int nIndex = -1;
         Object oIndex = m_mapObjectClasses.GetElement(new Integer(nClassID));
         // A cache miss scans the supported classes once; only found classes are cached, so an
         // unsupported ID is scanned again on each call.
         if (null == oIndex) // retrieve index and store into hashtable if available
         {
             for (int i=0; i<PT_MIGRATION_CLASSES.SUPPORTED_CLASSES.length; i++)
             {
                 if (PT_MIGRATION_CLASSES.SUPPORTED_CLASSES[i]==nClassID)
                 {
                    m_mapObjectClasses.PutElement(new Integer(nClassID), new Integer(i));
                    nIndex = i;
                    break;
                 }
             }
         }
         else
             nIndex = XPConvert.ToInteger(oIndex);

         if (-1 == nIndex)
    		 ThrowException(Global.ReplaceTokens("PTMigrationManager.GetObjectClassIndex(): Object class {0} does not support migration!", new Integer(nClassID)), -2147024809); // ptE_INVALIDARG

         return nIndex;

     }
   // Map the custom property IDs used by migration to the underlying db columns,
   // validating each propid and operator of the query filter.
   // Each clause of the filter is a triple of nPropID, filterop, value.

   private static String ParseQueryFilter(Object[][] arQueryFilter,XPArrayList arSQLParams,int nClassID)
   {
    String strValue;
      XPStringBuilder sbWhere = new XPStringBuilder();

    // A null filter yields an empty string, which callers treat as no extra condition.
    if (null == arQueryFilter)
        return "";

    PTQueryFilter saQueryFilter = new PTQueryFilter(arQueryFilter);

    int nClauses = saQueryFilter.ClausesCount();

    for (int i=0; i < nClauses; i++)
    {
       // First, lookup the operand and validate it:
       int nPropID = saQueryFilter.GetOperand(i);
       int nOperator = saQueryFilter.GetOperator(i);

       int nIndex;
       // After this loop nIndex equals the schema length exactly when the property ID is absent,
       // which the next check turns into an error.
       for (nIndex=0; nIndex < g_PTMigrationSchema.length; nIndex++)
       {
          if (g_PTMigrationSchema[nIndex].nPropID == nPropID)
             break;
       }

       if (g_PTMigrationSchema.length == nIndex) // nIndex is now the index into g_PTMigrationSchema corresponding to nPropID!
       	   ThrowExceptionStatic(Global.ReplaceTokens("Clause {0} of the query filter contains an invalid column (propid = {1})", new Integer(i+1),new Integer(nPropID)),-2147024809);
       
       // 4194304 is the card-folder column f.FOLDERID, so only card queries, which join that
       // table, may use it; 2048 (a.FOLDERID) is refused for catalog folders, cards and admin
       // folders.
       if (4194304 == nPropID && 18 != nClassID)
       	   ThrowExceptionStatic("PT_PROPID_MIGRATION_CATALOGFOLDERID is valid queryfilter argument only for Cards.",-2147024809); // ptE_INVALIDARG

       if (2048 == nPropID && (18 == nClassID || 17 == nClassID || 20 == nClassID))
       	   ThrowExceptionStatic("PT_PROPID_FOLDERID is not a valid queryfilter argument for Cards, Folders, or Admin Folders.",-2147024809); // ptE_INVALIDARG

       // operators 9 and 10 take no value
       if ((10 != nOperator) && (9 != nOperator))
           strValue = XPConvert.ToString(saQueryFilter.GetValue(i));
       else
           strValue = null;
       
       XPStringBuilder sbClause = new XPStringBuilder();

       // Operators 1 to 6 bind the value as given and 7 wraps it in % on both sides, so abc is
       // bound as %abc%; any other operator, including 9 and 10, reaches the default branch and
       // throws.
       switch (nOperator)
       {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:

           // append (colname op value) and store param
           sbClause.Append(Global.ReplaceTokens("{0} {1} ?",g_PTMigrationSchema[nIndex].strColumn,Global.GetOperatorString(nOperator)));
           // Values are bound as strings whatever the column type, since XPConvert.ToString was
           // applied above.
           arSQLParams.Add(strValue);
           break;

        case 7:

           // append %value%
           XPStringBuilder sbContainsValue = new XPStringBuilder();
           sbContainsValue.Append("%").Append(strValue).Append("%");
           sbClause.Append(Global.ReplaceTokens("{0} {1} ?",g_PTMigrationSchema[nIndex].strColumn,Global.GetOperatorString(nOperator)));
           arSQLParams.Add(sbContainsValue.ToString());
           break;

        default:
      	   ThrowExceptionStatic(Global.ReplaceTokens("PTMigrationManager.ParseQueryFilter() error: Filterop ({0}) not supported.",new Integer(nOperator)),-2147024809);
       }

    	// Clauses are joined only with AND. Example: clauses on 16 and 32 give "a.NAME op ? AND
    	// a.DESCRIPTION op ?" with two parameters in the same order.
    	if (0 == sbWhere.GetLength())
			sbWhere.Append(sbClause.ToString());
		else
			sbWhere.Append(" AND ").Append(sbClause.ToString());
    }

    return sbWhere.ToString();
   }


    /**
     * Class 0 reads from a stored SQL template, and class 6 from an inline subquery over
     * PTACTIVITIES that supplies ISLOCALIZED as a constant 0, giving it the columns the queries
     * expect; other classes use Global.GetJoinTable.
     */
    private static String GetJoinTable(int nClassID)
    {
        switch(nClassID)
        {
            case 0:
                return MigrationPkgSQL.GetQuery("GLOBAL_OBJECTS_SIMULATION");
            case 6:
                return "(SELECT NAME, DESCRIPTION, OBJECTID, 0 AS ISLOCALIZED FROM PTACTIVITIES)";
            default:
                return Global.GetJoinTable(nClassID);
        }
    }



    /**
     * Each element child of USERDATA becomes one entry keyed by its tag name with its text as the
     * value; non-element nodes such as whitespace text are skipped, and a repeated tag keeps the
     * last value.
     */
    private void LoadUserData()
    {
        if (null == m_xDEUserData) // no userdata in file
           return;

        XPNodeList xDNL = m_xDEUserData.GetChildNodes();
        int nNumItems = xDNL.GetLength();
        for (int i=0; i<nNumItems; i++)
        {
           XPNode xDN = xDNL.Item(i);
           if (xDN instanceof XPElement)
           {
               XPElement xDEItem = (XPElement)xDN;
               String strName = xDEItem.GetTagName();
               String nodeValue = PTDomHelper.GetNodeValue(xDEItem);
               m_mapUserData.PutElement(strName, nodeValue);
           }
        }
    }


    /**
     * Rebuilds the global dependency list in document order. The INDEX element is not read, so a
     * GINDEX value refers to the entry's position here, which equals INDEX in packages written by
     * WriteDependenciesToFile.
     */
    private void LoadDependencyArray()
    {
        XPNodeList xDNL = m_xDEDependencyArray.GetChildNodes();
        int nNumChildren = xDNL.GetLength();
        for (int i=0; i<nNumChildren; i++)
        {
           XPNode xDN = xDNL.Item(i);
           if (xDN instanceof XPElement)
           {
               XPElement xDEDependencyEntry = (XPElement)xDN;
               String strUUID = XPConvert.ToString(PTMigrationElement.ReadSimpleElementInternal(xDEDependencyEntry,
                                                                                          "UUID"));

               String strName = XPConvert.ToString(PTMigrationElement.ReadSimpleElementInternal(xDEDependencyEntry,
                                                                                          "NAME"));

               int nClassID = XPConvert.ToInteger(PTMigrationElement.ReadSimpleElementInternal(xDEDependencyEntry,
                                                                                           "CLASSID"));

               String strAlternateID = "";
               // Only users (1) and groups (2) carry an ALTERNATEID; if reading it throws, the
               // absence is logged and the ID stays an empty string.
               if ((2 == nClassID)
                   || (1 == nClassID)
               )
               {
                   try

                   {      
                      strAlternateID = XPConvert.ToString(PTMigrationElement.ReadSimpleElementInternal(xDEDependencyEntry,
                                                                                              "ALTERNATEID"));
                   }catch(XPException ex){
                      logger.Info(Global.ReplaceTokens("User/Group '{0}' has no alternate id.",strName));
                   }
               }

               // Global entries are stored with type 0; each object's own type travels in the
               // DEPTYPE column of its DEPENDENCYARRAY, as written by StoreObjectInExportPackage.
               PTMigrationDependency ptmd = new PTMigrationDependency(0,
                                                                             strUUID,
                                                                             strName,
                                                                             nClassID, // class id
                                                                             strAlternateID
               );


               m_arDependencyArray.Add(ptmd);
           }
        }
    }


    /**
     * Walks g_MigrationClassInfo and adds each class group's elements to m_arObjectArray at that
     * same position i rather than through GetObjectClassIndex, so lookups find them only when both
     * orderings agree. A missing class group counts as zero objects.
     */
    private void LoadObjectArray()
    {
        PTMigrationElement spME;

        int nNumObjectClasses = g_MigrationClassInfo.length;

        for (int i=0; i<nNumObjectClasses; i++)
        {
           String strClassName = g_MigrationClassInfo[i].strTagName;

           XPElement xDEClassArray = (XPElement)PTDomHelper.GetChildNodeXPath(m_xDEObjectArray, strClassName);

           int nNumChildren;
           XPNodeList xDNL = null;

           if (null == xDEClassArray)
               nNumChildren = 0;
           else
           {
               xDNL = xDEClassArray.GetChildNodes();
               nNumChildren = xDNL.GetLength();
           }

           for (int j=0; j<nNumChildren; j++)
           {
               XPNode xDN = xDNL.Item(j);
               if (xDN instanceof XPElement)
               {
                   XPElement xDEObject = (XPElement)xDN;

                   spME = new PTMigrationElement();

                   // load the element into our cache for this objectclass
                   spME.Initialize(m_InternalSession);
                   // The element receives the global list so it can turn its GDEPENDENCYREF rows
                   // back into dependency details.
                   spME.LoadFromPackage(xDEObject, m_arDependencyArray);
                   m_arObjectArray[i].Add(spME);
                   
                   String strUUID = spME.GetUUID();
                   // Registers the UUID so ObjectExistsInPackage reports objects from the loaded
                   // package.
                   m_mapUUIDsInPackage.PutElement(strUUID, new Integer(1));
               }
           }
        }
    }
    
    /**
     * Does not return null: a null map is replaced by an empty one after a warning.
     */
    public XPHashtable GetMWSRemoteData(){
    	if(mwsRemoteDataMap == null){
    		logger.Warn("MWS REMOTEDATA map was null. Assigning an empty value.");
    		mwsRemoteDataMap = new XPHashtable();
    	}
    	
    	return mwsRemoteDataMap;
    }
    
    /**
     * Loads each MWS entry as a migration element; a missing section leaves the list empty. The
     * element is added to m_arMWSData before its REMOTEDATA is read, so a read failure only
     * affects mwsRemoteDataMap.
     */
    private void LoadMWSDataArray()
    {
        if (m_xDEMWSDataArray != null) { 
	        
        	PTMigrationElement spME;
	        
	        XPNodeList xDNL = m_xDEMWSDataArray.GetChildNodes();
	        int nNumChildren = xDNL.GetLength();
	        for (int i=0; i < nNumChildren; i++)
	        {
	           XPNode xDN = xDNL.Item(i);
	           if (xDN instanceof XPElement)
	           {
	               XPElement xDEMWSDataEntry = (XPElement)xDN;
	
	               spME = new PTMigrationElement();
	
	               // load the element into our cache for this MWS
	               spME.Initialize(m_InternalSession);
	               spME.LoadMWSDataFromPackage(xDEMWSDataEntry, m_arDependencyArray);
	               m_arMWSData.Add(spME);
	
	               // add into the REMOTEDATA map if possible
	               if(spME != null){
	            	   try{
	                       if(spME.ChildElementExists("REMOTEDATA")){
	                           String remoteData = spME.ReadSimpleElementAsString("REMOTEDATA");
	                           // the MWS type is not known here
	                           String mwsType = "UNKNOWN";
	                           
	                           // The payload string itself is the key, so identical payloads
	                           // collapse into one map entry.
	                           mwsRemoteDataMap.PutElement(remoteData, mwsType);
	                        }
	            	   } catch (Exception anyException) {
	            		   logger.Error("PTMigrationManager.LoadMWSDataArray failed to load REMOTEDATA element. The migration of Collaboration or Publisher objects may fail.");
	            	   }
	               }
	           }
	        }
        }
    }
    

    /**
     * Writes each pair as <name>value</name>; the value is XML-encoded but the name is written
     * raw, relying on the check in WriteUserDataItemToPackage.
     */
    private void WriteUserDataToFile()
    {
        m_fMigrationFile.Write(XPStringUtility.GetChars("<USERDATA>"));

        String strItem;

        IXPEnumerator xpenum = m_mapUserData.GetKeys();
        while (xpenum.MoveNext())
        {
           String strName = (String)xpenum.GetCurrent();
           String strValue = (String)m_mapUserData.GetElement(strName);
           String strEncodedValue = Global.XMLEncode(strValue,false);
           
           XPStringBuilder sbItem = new XPStringBuilder(); 
           sbItem.Append("<")
                 .Append(strName)
                 .Append(">")
                 .Append(strEncodedValue)
                 .Append("</")
                 .Append(strName)
                 .Append(">");
           strItem = sbItem.ToString();
           m_fMigrationFile.Write(XPStringUtility.GetChars(strItem));
        }

        m_fMigrationFile.Write(XPStringUtility.GetChars("</USERDATA>"));
    }


    /**
     * Writes the dependencies in array order with INDEX equal to their position, the same position
     * LoadDependencyArray assigns when it reads them back.
     */
    private void WriteDependenciesToFile()
    {
         String strDependency;

         m_fMigrationFile.Write(XPStringUtility.GetChars("<GDEPENDENCYARRAY>"));

         int nNumDependencies = m_arDependencyArray.GetSize();

         for (int i=0; i<nNumDependencies; i++)
         {
             PTMigrationDependency ptmd = (PTMigrationDependency) m_arDependencyArray.GetElement(i);

             int nClassID = ptmd.GetClassID();

             String strAlternateID;

             // ALTERNATEID is emitted only for users and groups, the same classes for which
             // LoadDependencyArray reads it.
             if ((2 == nClassID)
                 || (1 == nClassID)
             )
             {
                strAlternateID = Global.ReplaceTokens( "<ALTERNATEID xsi:type=\"xsd:string\">{0}</ALTERNATEID>" , Global.XMLEncode(ptmd.GetAlternateID(),false));
             }
             else
                 strAlternateID = "";

             // Text values are XML-encoded here; the index and class ID are numbers converted to
             // strings.
             Object[] oaArgs = new Object[] {XPConvert.ToString(i),
                                             Global.XMLEncode(ptmd.GetUUID(),false),
                                             Global.XMLEncode(ptmd.GetName(),false),
                                             XPConvert.ToString(nClassID),
                                             strAlternateID };

             strDependency = Global.ReplaceTokens( "<DEPENDENCY>"
                                                             +  "<INDEX xsi:type=\"xsd:int\">{0}</INDEX>"
                                                             +  "<UUID xsi:type=\"xsd:string\">{1}</UUID>"
                                                             +  "<NAME xsi:type=\"xsd:string\">{2}</NAME>"
                                                             +  "<CLASSID xsi:type=\"xsd:int\">{3}</CLASSID>"
                                                             +  "{4}"
                                                             +"</DEPENDENCY>",
                                         oaArgs
             );

             m_fMigrationFile.Write(XPStringUtility.GetChars(strDependency));
         }

         m_fMigrationFile.Write(XPStringUtility.GetChars( "</GDEPENDENCYARRAY>"));
    }


    /**
     * Writes one tag per class that has objects, in g_MigrationClassInfo order; classes without
     * objects write no tag, which LoadObjectArray reads as zero objects.
     */
    private void WriteObjectArrayToFile()
    {

        IPTMigrationElement spME;

        m_fMigrationFile.Write(XPStringUtility.GetChars( "<OBJECTARRAY>"));

        String strObjectClassArrayBegin;
        String strObjectClassArrayEnd;

        int nNumClasses =  g_MigrationClassInfo.length;

        for (int i=0; i<nNumClasses; i++)
        {
            strObjectClassArrayBegin = "<" + g_MigrationClassInfo[i].strTagName + ">";
            strObjectClassArrayEnd = "</" + g_MigrationClassInfo[i].strTagName + ">";

            int nNumObjects = m_arObjectArray[i].GetSize();
            if (nNumObjects > 0)
            {
               m_fMigrationFile.Write(XPStringUtility.GetChars(strObjectClassArrayBegin));

               for (int j=0; j<nNumObjects; j++)
               {
                  spME = (IPTMigrationElement)m_arObjectArray[i].GetElement(j);

                  // Each element serializes itself, and the result is written as it is inside its
                  // class tag.
                  String strObjectXML = spME.SerializeToXML();
                                                                   
                  m_fMigrationFile.Write(XPStringUtility.GetChars(strObjectXML));
               }

               m_fMigrationFile.Write(XPStringUtility.GetChars(strObjectClassArrayEnd));
            }
        }

        m_fMigrationFile.Write(XPStringUtility.GetChars("</OBJECTARRAY>"));
    }
    
    /**
     * The section tags are written even when no MWS data was queued, giving an empty MWSDATAARRAY.
     */
    private void WriteMWSDataToFile() {
		IPTMigrationElement ptME;

		m_fMigrationFile.Write(XPStringUtility.GetChars("<MWSDATAARRAY>"));

		for (int indElem = 0; indElem < m_arMWSData.GetSize(); indElem++) {
			ptME = (IPTMigrationElement) m_arMWSData.GetElement(indElem);
			String strValue = ptME.SerializeToXML();

			m_fMigrationFile.Write(XPStringUtility.GetChars(strValue));
		}

		m_fMigrationFile.Write(XPStringUtility.GetChars("</MWSDATAARRAY>"));
    }


    /**
     * Reads the flag through GetObjectClassIndex, so an unsupported class throws rather than
     * returning false.
     */
    private boolean ObjectClassHasFolder(int nClassID)
    {
	   int nIndex = GetObjectClassIndex(nClassID);
	   return g_MigrationClassInfo[nIndex].bHasFolder;
    }

 /**
  * Decides access per class. Global objects (0) grant levels 1 and 3 to everyone and other levels
  * to admins only; activity rights (6) check nObjectID as a right, adding right 1 for other
  * levels; catalog folders and cards compare the opened object's access level; admin folders and
  * all other classes ask their catalog or object manager.
  */
 private boolean IsObjectAccessible(int nClassID, int nObjectID, int nMinAccessLevel)
 {
     boolean bIsAccessible = false;

        switch(nClassID)
        {
            case 0:
                
            	switch (nMinAccessLevel)
            	{
            		case 1:
            		case 3:
           	        {
                        bIsAccessible = true;
                	}
                    break;
               
            		default: // check for admin rights only
                	{
                		if (PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1))
                		{
                			bIsAccessible = true;
                    	}
                    }
                	break;
                }
                break;

            case 6:

            	switch (nMinAccessLevel)
            	{
            		case 1:
            		case 3:
            		{
            			if (m_InternalSession.GetSessionInfo().CheckForActivityRight(nObjectID))
            			{
            				bIsAccessible = true;
            			}
                	}
                    break;
                
                	default:
                	{
                		if (m_InternalSession.GetSessionInfo().CheckForActivityRight(1) && m_InternalSession.GetSessionInfo().CheckForActivityRight(nObjectID))
                		{
                			bIsAccessible = true;
                		}
                	}
                	break;
                }
                break;

            case 17:
            {
            	IPTFolder spFolder = null;
            	boolean bExceptionCaught = false;
            	// An XPException while opening the folder leaves bIsAccessible false rather than
            	// propagating.
            	try
            	{
                	spFolder = m_InternalSession.GetSession().GetCatalog().OpenFolder(nObjectID, false);
                }
            	catch (XPException e)
                {
                	bExceptionCaught = true;
                }
            	if (!bExceptionCaught)
            	{
            		// check the access level of the requesting user
                	IPTServerContext spSC = (IPTServerContext)spFolder;
                	if (spSC.GetAccessLevel() >= nMinAccessLevel)
                	{
                		bIsAccessible = true;
                	}
            	}
            }
            break;

            case 18:
        	{
            	IPTCard spCard = null;
            	boolean bExceptionCaught = false;
            	try
            	{
                	spCard = m_InternalSession.GetSession().GetCatalog().OpenCard(nObjectID, false);
            	}
                catch (XPException e)
                {
                	bExceptionCaught = true;
                }
 
            	if (!bExceptionCaught)
            	{
            		// check the access level of the requesting user
            		IPTServerContext spSC = (IPTServerContext)spCard;
                	if (spSC.GetAccessLevel() >= nMinAccessLevel)
                	{
                 		bIsAccessible = true;
                	}
            	}
            }
        	break;
 
            case 20:
            {
            	IPTAdminCatalog spAdminCatalog = m_InternalSession.GetSession().GetAdminCatalog();
            	bIsAccessible = spAdminCatalog.IsAdminFolderAccessible(nObjectID, nMinAccessLevel);
            }
            break;

            default:
            {
            	IPTObjectManager spOM = m_InternalSession.GetSession().GetObjectManagers(nClassID);
            	bIsAccessible = spOM.IsObjectAccessible(nObjectID, m_InternalSession.GetSessionInfo().GetCurrentUserID(), nMinAccessLevel);
            }
            break;
        }
    return bIsAccessible;
}

    /**
     * Walks a backslash path from the root folder, opening each named subfolder or creating it
     * when absent, and returns the ID of the last one. Class 17 uses the catalog and every other
     * class the admin catalog. Example: \Root\A\B skips Root, then resolves A under the root and B
     * under A.
     */
    private int CreateFolderAtPath(int nClassID,
                                   String strPath)
    {   
    	int nFolderID = 0;

				if (17 == nClassID)
				{
					IPTCatalog spCatalog = m_InternalSession.GetSession().GetCatalog();
	
					IPTFolder spFolder = spCatalog.GetRootFolder();
	
					// path string should be raw form, e.g.
					// strPath = "\My Folder\My subfolder\..."
	
					int nBeginPos = strPath.indexOf("\\");
	
					// The path must start with a backslash, and the next segment names the root
					// and is skipped: for \Root\A\B the second backslash is at 5, leaving A\B.
					if (0 != nBeginPos)
						ThrowException(Global.ReplaceTokens("PTMigrationManager.CreateFolderAtPath(): invalid Path string '{0}' for catalog folder", strPath),-2147467259);
	            
					// strip off the first element in the folder path, which is the root folder, already accounted for
					nBeginPos = strPath.indexOf("\\",nBeginPos+1);
					strPath = strPath.substring(nBeginPos+1);

					// Each turn splits off one segment: for A\B the first turn takes A and leaves
					// B, the second takes B and leaves an empty string, which ends the loop.
					while(strPath.length() > 0){
						String[] arParsedFolderPath = ParseFolderPath(strPath);
						String strFolderName = arParsedFolderPath[0];
						strPath = arParsedFolderPath[1];
						
						// Matches subfolders whose property 16, a.NAME in g_PTMigrationSchema,
						// equals the segment; operator 1 is the equality operator, per
						// QueryObjectsByStatusCount.
						PTQueryFilter saQueryFilter= new PTQueryFilter(1);    // Only one clause in the filter
						saQueryFilter.SetOperand(0, 16);
						saQueryFilter.SetOperator(0, 1);
						saQueryFilter.SetValue(0, strFolderName);
	            
						IPTQueryResult spQR = spFolder.QuerySubfolders(17, 0,null, 0, -1, saQueryFilter.ToArray()); 
	                    
						int nCount = spQR.RowCount();
	
						// Two or more matches abort as ambiguous; exactly one match is opened by
						// the ID in column 1 of its row.
						if (nCount > 1)
							ThrowException("PTMigrationManager.CreateFolderAtPath(): two folders with same name!",-2147467259);
						else
						{
							if (1 == nCount)
							{
								// open the existing folder with this name
								int nCatalogFolderID = spQR.ItemAsInt(0, 1);
								spFolder = spCatalog.OpenFolder(nCatalogFolderID, false);
							}
							else
							{
								// create this part of the path
								IPTServerContext spSCParentFolder = (IPTServerContext)spFolder;
								// A new folder is created under the current one, locked, named,
								// described, stored and unlocked before it becomes the parent for
								// the next segment.
								int nParentFolderID = spSCParentFolder.GetObjectID();
								spFolder = spCatalog.CreateFolder(nParentFolderID);
								IPTServerContext spSC = (IPTServerContext)spFolder;
								spSC.LockObject();

								spFolder.SetName(strFolderName);
								spFolder.SetDescription("Auto-created by migration tool");

								spSC.Store();
								spSC.UnlockObject();
							}
						}
					}
	
					IPTServerContext spSCFolder = (IPTServerContext)spFolder;
					nFolderID = spSCFolder.GetObjectID();
				}
				else
				{
                    // ADMIN FOLDERS
					IPTAdminCatalog spAdminCatalog = m_InternalSession.GetSession().GetAdminCatalog();
	
					// Same walk as for catalog folders, run against the admin catalog and its root
					// admin folder.
					IPTAdminFolder spAdminFolder = spAdminCatalog.GetRootAdminFolder();
	
					// path string should start with a backslash
					int nBeginPos = strPath.indexOf("\\");
	
					if (0 != nBeginPos)
						ThrowException(Global.ReplaceTokens("PTMigrationManager.CreateFolderAtPath(): invalid Path string '{0}' for admin folder",strPath),-2147467259);
	            
					// strip off the first element in the folder path, which is the root folder, already accounted for
					nBeginPos = strPath.indexOf("\\",nBeginPos+1);
					strPath = strPath.substring(nBeginPos+1);
	
					while(strPath.length() > 0){
						String[] arParsedFolderPath = ParseFolderPath(strPath);
						String strFolderName = arParsedFolderPath[0];
						strPath = arParsedFolderPath[1];
	                
						// search for sub-admin-folder with given name
						PTQueryFilter saQueryFilter= new PTQueryFilter(1);    // Only one clause in the filter
						saQueryFilter.SetOperand(0, 16);
						saQueryFilter.SetOperator(0, 1);
						saQueryFilter.SetValue(0, strFolderName);
	            
						IPTQueryResult spQR = spAdminFolder.QuerySubfolders(17, 0, null, 0, -1, saQueryFilter.ToArray());
	                    
						int nCount = spQR.RowCount();
	
						if (nCount > 1)
							ThrowException("PTMigrationManager.CreateFolderAtPath(): two folders with same name!",-2147467259);
						else
						{
							if (1 == nCount)
							{
								// open the existing admin folder with this name
								int nAdminFolderID = spQR.ItemAsInt(0, 1);
								spAdminFolder = spAdminCatalog.OpenAdminFolder(nAdminFolderID, false);
							}
							else
							{
								// create this part of the path
								IPTServerContext spSCParentFolder = (IPTServerContext)spAdminFolder;
								int nParentFolderID = spSCParentFolder.GetObjectID();
								spAdminFolder = spAdminCatalog.CreateAdminFolder(nParentFolderID, 0);
								IPTServerContext spSC = (IPTServerContext)spAdminFolder;
								spSC.LockObject();

								spAdminFolder.SetName(strFolderName);
								spAdminFolder.SetDescription("Auto-created by migration tool");

								spSC.Store();
								spSC.UnlockObject();
							}
						}
					}
	
					IPTServerContext spSCFolder = (IPTServerContext)spAdminFolder;
					nFolderID = spSCFolder.GetObjectID();
				}

        return nFolderID;
    }


    /**
     * Creates an empty object for InflateObjectForImport to import into: activity rights are built
     * directly, folders and cards through the catalog, admin folders through the admin catalog,
     * and the rest through their object managers. nFolderID is not used for activity rights or
     * cards.
     */
    private IPTMigratable CreateObject(int nClassID,
                                       int nFolderID)
    {
     IPTMigratable spMigratable = null;

     switch (nClassID)
     {
         case 6:
            {
				// The right starts with blank strings and 0; Import fills it from the element
				// afterwards.
				PTActivityRight pActivityRight= new PTActivityRight(m_InternalSession, "", "", "", 0, true);
				spMigratable= pActivityRight;
			}
            break;
        case 17:
            spMigratable = (IPTMigratable)m_InternalSession.GetSession().GetCatalog().CreateFolder(nFolderID);
            break;
         case 18:
            spMigratable = (IPTMigratable)m_InternalSession.GetSession().GetCatalog().CreateCard();
            break;
        case 20:
            spMigratable = (IPTMigratable)m_InternalSession.GetSession().GetAdminCatalog().CreateAdminFolder(nFolderID, 0);
            break;
        default:
            // Other classes are created in nFolderID through their object manager, which is 0 for
            // classes without folders.
            spMigratable = (IPTMigratable)m_InternalSession.GetSession().GetObjectManagers(nClassID).Create(nFolderID);
            break;
        }

     return spMigratable;
    }
    

/**
 * Finds the local object ID for an element: by UUID first, and by an alternate key only when that
 * fails and bResolveObject is set. Returns 0 when nothing matches and leaves the element's active
 * node at its root.
 */
public int ResolveObject(IPTMigrationElement spME,
                                boolean bResolveObject)
{
int nClassID = spME.GetClassID();
String strUUID = spME.GetUUID();

int nObjectID = 0;

// Only the object ID of the UUID row is used; its class ID is not compared with the element's
// class.
int[] iaObject = UUIDToObjectIDHelper(m_InternalSession, strUUID);

if (null == iaObject)
    nObjectID = 0;
else
    nObjectID = iaObject[1];
    
if ((0 == nObjectID) && bResolveObject)
{
    try
    {
        // if there was no match on uuid, but there is an alternate key we can use, do that
        switch(nClassID)
        {


            // Users outside auth source 1 are matched by auth source ID plus AUTHUNIQUENAME;
            // exactly one match is required, so zero or several matches leave the ID at 0.
            case 1:
            {
                spME.SetRootAsActiveElement();
                spME.BeginComplexElement("PTUSER", false);

                // AUTHSOURCEID is read as an object reference, and its object ID is what the check
                // below compares with 1.
                MigrationReference mrAuthSource = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "AUTHSOURCEID");

                // auth source id 1 is not resolved by alternate key
                if (1 != mrAuthSource.GetObjectID())
                {
                    String strAuthUniqueName = MigrationHelpers.PXSTRING_LOAD(spME, "AUTHUNIQUENAME","");

                    PTQueryFilter saQueryFilter= new PTQueryFilter(2);   // two clauses in the filter
                    saQueryFilter.SetOperand(0, 65536);
                    saQueryFilter.SetOperator(0, 1);
                    saQueryFilter.SetValue(0, new Integer(mrAuthSource.GetObjectID()));
                    saQueryFilter.SetOperand(1, 1048576);
                    saQueryFilter.SetOperator(1, 1);
                    saQueryFilter.SetValue(1, strAuthUniqueName);

                    IPTObjectManager spObjMan = m_InternalSession.GetSession().GetUsers();

                    IPTQueryResult spQR = spObjMan.Query(1, -1, 16, 0, -1, saQueryFilter.ToArray());

                    if (1 == spQR.RowCount())
                        nObjectID = spQR.ItemAsInt(0, 1); // map authsource+unique name to the object
                }
            }
                break;

            // Groups use the same two-key match against the group manager, with their own property
            // ID for the auth source.
            case 2:
            {
                spME.SetRootAsActiveElement();
                spME.BeginComplexElement("PTUSERGROUP", false);

                MigrationReference mrAuthSource = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "AUTHSOURCEID");

                // auth source id 1 is not resolved by alternate key
                if (1 != mrAuthSource.GetObjectID())
                {
                    String strAuthUniqueName = MigrationHelpers.PXSTRING_LOAD(spME, "AUTHUNIQUENAME","");

                    PTQueryFilter saQueryFilter= new PTQueryFilter(2);   // two clauses in the filter
                    saQueryFilter.SetOperand(0, 131072);
                    saQueryFilter.SetOperator(0, 1);
                    saQueryFilter.SetValue(0, new Integer(mrAuthSource.GetObjectID()));
                    saQueryFilter.SetOperand(1, 1048576);
                    saQueryFilter.SetOperator(1, 1);
                    saQueryFilter.SetValue(1, strAuthUniqueName);

                    IPTObjectManager spObjMan = m_InternalSession.GetSession().GetUserGroups();

                    IPTQueryResult spQR = spObjMan.Query(1, -1, 16, 0, -1, saQueryFilter.ToArray());

                    if (1 == spQR.RowCount())
                        nObjectID = spQR.ItemAsInt(0, 1); // map authsource+unique name to the object
                }
            }
                break;


            // Catalog folders are matched by the PATH stored in the element; a null folder leaves
            // the ID at 0.
            case 17:
                // Folders can only be resolved using their path
            {
                IPTCatalog spCatalog = m_InternalSession.GetSession().GetCatalog();

                spME.SetRootAsActiveElement();
                spME.BeginComplexElement("PTFOLDER", false);
                String strPath = spME.ReadSimpleElementAsString("PATH");

                IPTFolder spFolder = spCatalog.OpenFolderByPath(strPath, false);
                if (null != spFolder)
                {
                    IPTServerContext spSC = (IPTServerContext)spFolder;
                    nObjectID = spSC.GetObjectID();
                }
            }
               break;

            // Admin folders are matched by the full PATH stored in the element, and
            // OpenAdminFolderByPath returns the ID directly.
            case 20:
            // Admin Folders must be resolved using their full path

                spME.SetRootAsActiveElement();
                spME.BeginComplexElement("PTADMINFOLDER", false);
                String strFullPath = spME.ReadSimpleElementAsString("PATH");

                nObjectID = PTMigrationElement.OpenAdminFolderByPath(strFullPath, m_InternalSession);
                break;

            default:
                break;

        }
    }
    catch(XPException ex)
    {
        // Any XPException during the alternate lookup counts as no match, so
        // InflateObjectForImport goes on to create a new object.
        nObjectID = 0;
    }
}

// Reset because the alternate branches moved the active element into PTUSER, PTUSERGROUP, PTFOLDER
// or PTADMINFOLDER; callers then read from the root.
spME.SetRootAsActiveElement();

return nObjectID;
}

    /**
     * Reads the current MIGRATIONCOMMENT of one object; a PTException is logged and, like a
     * missing row or a null column, yields an empty string.
     */
    private String GetMigrationComment(int nClassID,
                                       int nObjectID)
    {
        String strComment = null;

        try
        {
            String strSQL = MigrationPkgSQL.GetQuery("QUERY_MIGRATION_COMMENT");

            IOKDBCursor dbCursor = m_InternalSession.CreateCursor(strSQL);

            dbCursor.SetInt(0,nClassID);
            dbCursor.SetInt(1,nObjectID);

            // Open(1) reads at most one row, so only the first comment is used.
            IOKDBResultSet dbResults = dbCursor.Open(1);

            if (dbResults.GetNumRows() > 0)
            {
                IOKDBRow dbRow = dbResults.GetRow(0);
                strComment = dbRow.GetString("MIGRATIONCOMMENT");
            }

        }catch(PTException ex){
               logger.Warn(Global.ReplaceTokens("PTMigrationManager.GetMigrationComment(): Error 0x{0}: {1}", new Integer(ex.GetErrorCode()), ex.GetMessage()));
        }

        if (null == strComment)
            strComment = "";

        return strComment;
    }



    /**
     * Opens an existing object for export or import by class: admin folders, catalog folders and
     * cards through their catalogs, activity rights from the activity groups object, global
     * objects by their own ID, and the rest through their object managers. A global object that is
     * not IPTMigratable is unlocked and refused.
     */
    private IPTMigratable OpenObject(int nClassID, int nObjectID)
    {
    	
        IPTMigratable spMigratable = null;

		switch( nClassID )
		{      
			case 20             : 
            {
				spMigratable = (IPTMigratable)m_InternalSession.GetSession().GetAdminCatalog().OpenAdminFolder(nObjectID,true);
            	break;
            }
            case 6 :
            {
            	// The global object opened with ID 55 is cast to IPTActivityGroups, and the right
            	// is fetched from it by nObjectID.
            	IPTActivityGroups spAG = (IPTActivityGroups) m_InternalSession.GetSession().OpenGlobalObject(55, false);
            	spMigratable = spAG.GetActivityRight(nObjectID);
            	break;
            }
            case 0 :
            {
            	// For class 0 the object ID is the global object's own ID, opened with true as the
            	// second argument.
            	Object o = m_InternalSession.GetSession().OpenGlobalObject(nObjectID, true);
            	if (!(o instanceof IPTMigratable))
            	{
                	// An unlock failure is only logged, so the refusal below is still thrown.
                	try
                	{
                		((PTBaseObject) o).UnlockObject();
                	}
                	catch (Exception anyException)
                	{
                    	logger.Error("Failed to unlock object with ID " + XPConvert.ToString(nObjectID));
                	}
                	ThrowException(Global.ReplaceTokens("PTMigrationManager.OpenObject: The requested object type cannot be migrated: {0}", o.getClass().toString()), -2147467259);
                }
                spMigratable = (IPTMigratable) o;
                break;
            }
            case 17 :
				spMigratable = (IPTMigratable)m_InternalSession.GetSession().GetCatalog().OpenFolder(nObjectID,true);
            	break;
            case 18       :
				spMigratable = (IPTMigratable)m_InternalSession.GetSession().GetCatalog().OpenCard(nObjectID,true);
            	break;
            default: // All other classes are opened via their object manager
            	spMigratable = (IPTMigratable) m_InternalSession.GetSession().GetObjectManagers(nClassID).Open(nObjectID, true);
            	break;
         }
        return spMigratable;
    }
    
    /**
     * Inserts or updates the UUID row of one object, trimming the UUID first so later exact
     * lookups match; vTransContext goes to Execute so the row can be written within the caller's
     * transaction.
     */
    public static void AddObjectUUID(InternalSession spIS,
                                      IOKDBTransaction vTransContext, // optional
                                      int nClassID,
                                      int nObjectID,
                                      String strObjectUUID,
                                      boolean bNew)
{
   String strSQL;

   if (bNew)
       strSQL = MigrationPkgSQL.GetQuery("INSERT_OBJECT_UUID");
   else
       strSQL = MigrationPkgSQL.GetQuery("UPDATE_OBJECT_UUID");

   IOKDBCommand dbCommand = spIS.CreateCommand(strSQL);

   strObjectUUID = strObjectUUID.trim();
   dbCommand.SetString(0,strObjectUUID);
   dbCommand.SetInt(1,nClassID);
   dbCommand.SetInt(2,nObjectID);

   dbCommand.Execute(vTransContext);
}


    /**
     * Removes the UUID row of one object, passing vTransContext to Execute as AddObjectUUID does.
     */
    public static void DeleteObjectUUID(InternalSession spIS,
                                      IOKDBTransaction vTransContext, // optional
                                      int nClassID,
                                      int nObjectID)
{
    String strSQL = MigrationPkgSQL.GetQuery("DELETE_OBJECT_UUID");

    IOKDBCommand dbCommand = spIS.CreateCommand(strSQL);

    dbCommand.SetInt(0,nClassID);
    dbCommand.SetInt(1,nObjectID);

    dbCommand.Execute(vTransContext);
}

    /**
     * Returns the stored UUID only when exactly one row exists; zero or several rows log a warning
     * and return null.
     */
    public static String RetrieveObjectUUID(InternalSession spIS,
                                            int nClassID,
                                            int nObjectID)
{
    String strUUID;
    String strSQL = MigrationPkgSQL.GetQuery("RETRIEVE_OBJECT_UUID");

    IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);

    dbCursor.SetInt(0,nClassID);
    dbCursor.SetInt(1,nObjectID);

    IOKDBResultSet results = dbCursor.Open(-1);
    
    strUUID = null;
    if (1 == results.GetNumRows())
    {
        IOKDBRow row = results.GetRow(0);
        strUUID = row.GetString("UUID");
    }
    else
        logger.Warn(Global.ReplaceTokens("PTMigrationManager::RetrieveObjectUUID(): no UUID found for object with ClassID {0}, ObjectID {1}." , new Integer(nClassID), new Integer(nObjectID) ),-2147205120L);
    return strUUID;
}


/**
 * Instance form of RetrieveObjectUUID for this session, so it also returns null when the object
 * has no single UUID row.
 */
public String ObjectIDToUUID(int nClassID, int nObjectID)
{
    return RetrieveObjectUUID(m_InternalSession, nClassID, nObjectID);
}


     /**
      * Looks up the first row for a UUID and returns its class ID and object ID in that order, or
      * null with an info log when none exists; ResolveObject and UUIDToObjectID both build on it.
      */
     public static int[] UUIDToObjectIDHelper(InternalSession spIS, String strUUID)
     {
         int[] iaObject = new int[2];

         String strSQL = MigrationPkgSQL.GetQuery("UUID_TO_OBJECT_ID");

         IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);

         dbCursor.SetString(0,strUUID);

         IOKDBResultSet dbResults = dbCursor.Open(1);

         if (dbResults.GetNumRows() < 1)
         {
            logger.Info(Global.ReplaceTokens("PTMigrationManager.UUIDToObjectIDHelper(): object with UUID {0} not found in system.",
                              strUUID));

            iaObject = null;
         }
         else
         {
             IOKDBRow dbRow = dbResults.GetRow(0);
             iaObject[0] = dbRow.GetInt("CLASSID");
             iaObject[1] = dbRow.GetInt("OBJECTID");
         }

         return iaObject;
}

/**
 * Splits a backslash path into its first segment and the rest, dropping one leading backslash.
 * Example: \A\B\C gives A and B\C, and A gives A and an empty rest, which ends the loops in
 * CreateFolderAtPath.
 */
public static String[] ParseFolderPath(String strFolderPath)
{
    String[] arRet;

   int nIndex = strFolderPath.indexOf("\\");
            
   if (0 == nIndex) // ignore the leading "\" if still present
      strFolderPath = strFolderPath.substring(1);

   // get the remaining folder path
   nIndex = strFolderPath.indexOf("\\");

   String strTemp = strFolderPath;
   String strRest = "";

   if (nIndex >= 0)
   {
      strTemp = strFolderPath.substring(0, nIndex);
      strRest = strFolderPath.substring(nIndex+1);
   }

    arRet = new String[] { strTemp,strRest };

    return arRet;
}



	/**
	 * Sets status 4 and the current date on objects named by UUID, in batches of SQL_PARAMETER_MAX
	 * as in BulkSetMigrationStatus; it takes no class ID or comment, and each array item is
	 * converted to a string before binding.
	 */
	public void BulkSetMigratedStatusByUUID(Object[] iaUUIDs)
	{
		int nObjects = iaUUIDs.length;
		int nMigrationStatus= 4;
	
		XPDateTime xpdtNow = new XPDateTime();
	
		// objects are matched by UUID here, in batches of SQL_PARAMETER_MAX
		for (int nBase=0; nBase < iaUUIDs.length; nBase += SQL_PARAMETER_MAX)
		{
			int nObjectsInThisBatch;
			if ((nBase + SQL_PARAMETER_MAX) < nObjects)
			{
				nObjectsInThisBatch = SQL_PARAMETER_MAX;
			}
			else
			{
				nObjectsInThisBatch = nObjects - nBase;
			}
				
			String strSQL;
			IOKDBCommand dbCommand;
			
			String strColList = Global.CommaSeparatedParamList(nObjectsInThisBatch);
			Object[] xArgs = new Object[] { strColList };
			// A new command is built for each batch because the placeholder count depends on the
			// batch size; status and date come first, then the UUIDs.
			strSQL = MigrationPkgSQL.GetQuery("SET_MIGRATION_STATUS_BY_UUID",xArgs);
			dbCommand = m_InternalSession.CreateCommand(strSQL);
			int nParam = 0; 
			dbCommand.SetInt(nParam++,nMigrationStatus);
			dbCommand.SetDate(nParam++,xpdtNow);
			
			int i;
			for (i=0; i<SQL_PARAMETER_MAX && nBase+i<nObjects; i++)
			{
				dbCommand.SetString(nParam++,XPConvert.ToString(iaUUIDs[nBase+i]));
			}
	
			dbCommand.Execute();
		}
	}
	
	/**
	 * Builds and initializes a new MWSProvider for the given web service ID on every call; nothing
	 * is cached.
	 */
	public IPTMigrationProvider GetProvider(int _intWebServiceID)
	{
		MWSProvider ptMWSProvider= new MWSProvider();
		ptMWSProvider.Initialize(m_InternalSession.GetSession(), _intWebServiceID);
		return ptMWSProvider;
	}

	// global objects and activity rights are unique across portals
	private boolean isGloballyUniqueObject( IPTMigrationElement ptME )
	{
		// A null element counts as not global; classes 0 and 6 keep their own UUIDs even when new
		// object instances are requested.
		if( ptME == null )
			return false;

		int classID = ptME.GetClassID();
		
		if( classID != 0 && 
				classID != 6 )
		{
			return false;
		}

		return true;
	}


    /**
     * Only raises the flag; PerformImport sees it at its next loop check, so the object in
     * progress finishes first. Any exception is logged, not thrown.
     */
    public void CancelImport()
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                SetImportCancelled(true);
            }
        }
        catch (Exception anyException)
        {
            logger.Error(anyException, "PTMigrationManager.CancelImport caught an exception.");
        }
    }

    private void SetImportCancelled(boolean cancel)
    {
        synchronized(GetSynchronizeLock())
        {
            importCancelled = cancel;
        }
    }
    
    /**
     * An exception while reading the flag is logged and reported as not cancelled, so the import
     * goes on.
     */
    private boolean IsImportCancelled()
    {
        boolean rval = false;
        try
        {
            synchronized(GetSynchronizeLock())
            {
                rval = importCancelled;
            }
        }
        catch (Exception anyException)
        {
            logger.Error(anyException, "PTMigrationManager.IsImportCancelled caught an exception.");
        }
        return rval;
    }

	/**
	 * Imports the given per-class element lists in two full passes, inflating and storing each
	 * object on both. Pass 0 errors are logged at debug level and ignored, while a pass 1 error
	 * unlocks the object and aborts. Remote servers, listed web services and expressions follow
	 * special store rules, and only pass 1 writes history and counts successes.
	 */
	public void PerformImport( XPArrayList[] _xparObjsToMigrate, boolean _bCreateNewObjectInstances, boolean _bImportACLs, boolean _bOverwriteRemoteServers, boolean _bRememberDependencySettings)
	{
		int nNumObjectsMigrated = 0;
		int indClass;
		int pass;
        // Cleared at the start so a cancel from an earlier run does not stop this one.
        SetImportCancelled(false);

		//Assign Hash Maps
		XPHashtable xphtRemoteServersToImport= new XPHashtable();
		// web services that are only stored when newly locked for edit
		XPHashtable xphtNewContentWebServices= new XPHashtable();
		// Web services with these UUIDs start marked false and are stored only after they are seen
		// in lock state 2 on pass 0; unlisted web services are stored on every pass.
		xphtNewContentWebServices.PutElement("{46610C2A-F085-4D00-9C8C-36897D730DB6}", new Boolean(false));
		xphtNewContentWebServices.PutElement("{F62F16E2-7FC6-4768-8AC8-7D473ABEDDEE}", new Boolean(false));
		xphtNewContentWebServices.PutElement("{097F9A06-66F5-434E-B21F-97B9AD843A25}", new Boolean(false));
		xphtNewContentWebServices.PutElement("{F2B4A5E1-D8DE-426A-9206-DD42CC07B555}", new Boolean(false));
		xphtNewContentWebServices.PutElement("{088B08EC-E102-4999-BA19-68AAAD2AD035}", new Boolean(false));
		
		XPHashtable xphtNewObjInstancesDependencyMap = null;
        // if the admin chose to create a new instance of each imported object,
        // generate new UUIDs for the objects and map the old UUIDs to them
		if( _bCreateNewObjectInstances )
		{
            // Computed once, before either pass, so that every element's dependencies can be
            // rewritten to the new UUIDs of other elements, including ones later in the lists.
            xphtNewObjInstancesDependencyMap = GetNewObjectInstancesDependencyMap(_xparObjsToMigrate);
		}


		// Import in two passes; errors in the first pass are ignored
		for (pass=0; !IsImportCancelled() && pass<2; pass++)
		{
			// The cancel flag is checked at every loop level, so a cancel stops the import after
			// the current object.
			if (0 == pass)
				logger.Info("Performing first pass...");
			else
				logger.Info("Performing second pass...");
		
			String strUUID;
			IPTMigratable ptMigratable= null;
		
			//iterate through every object
			for (indClass=0; !IsImportCancelled() && indClass<_xparObjsToMigrate.length; indClass++)
			{
				XPArrayList xpalClassObjs = _xparObjsToMigrate[indClass];
				//iterate through every object in the array 
				for (int indObj=0; !IsImportCancelled() && indObj<xpalClassObjs.GetSize(); indObj++)
				{
					IPTMigrationElement ptME = (IPTMigrationElement)xpalClassObjs.GetElement(indObj);
					// Global objects and activity rights keep their UUIDs and are resolved
					// normally, even when new instances were requested.
					boolean activeCreateNewObjectInstancesFlag = _bCreateNewObjectInstances;
					//Override create new object instance when global object
					if( isGloballyUniqueObject(ptME) )
					{
						activeCreateNewObjectInstancesFlag = false;
						logger.Debug(Global.ReplaceTokens("PTMigrationManager disabled create new object instances for global object: {0}", ptME.GetName()));
					}
					
	                // if the admin chose to create a new instance of each imported object, 
	                // we must replace all dependency uuids with the mapped uuids.
					if( activeCreateNewObjectInstancesFlag )
					{
						// Dependency UUIDs of this element that appear in the map are replaced by
						// their new values before the element is inflated.
						ApplyDependencyMapToObject(ptME, xphtNewObjInstancesDependencyMap);
					}
						
					
				
					int nClassID = ptME.GetClassID();
					strUUID= ptME.GetUUID();
				
					logger.Info("Importing " + ptME.GetName() + "...");
					// Migrate the object
					ptMigratable = null;
	
					try
					{
						// Create a propertyBag to pass in config flags, which can be expanded on for more options
						IXPPropertyBag pMigrationConfigBag = PortalObjectsFactory.CreatePropertyBag();
						
						// Current flag contains whether or not we should replace the ACL
						pMigrationConfigBag.Write("PT_MIGRATEFLAG_IMPORT_ACLS", XPConvert.ToInteger(_bImportACLs));
						
						// When new instances are requested alternate-key matching is off, so only
						// a UUID match, such as an object created under the new UUID on pass 0,
						// finds an existing object.
						ptMigratable = InflateObjectForImport( ptME, pMigrationConfigBag, !activeCreateNewObjectInstancesFlag);
	                    // Remote servers (48, PTREMOTESERVERARRAY in the class table) are stored
	                    // on pass 0 only in lock state 2 or when overwriting is allowed, and are
	                    // then recorded; pass 1 stores only recorded ones.
	                    if(48 == nClassID)
	                    {
	                    	if (0 == pass)
	                        {
	                                IPTServerContext ptSC = (IPTServerContext) ptMigratable;
	                                if(2==ptSC.GetLockState()||_bOverwriteRemoteServers)
	                                {
	                                    // Recording the UUID is what lets pass 1 store the server
	                                    // again and write its history.
	                                    xphtRemoteServersToImport.PutElement(strUUID, new Integer(1));
	                                    ptMigratable.StoreObject();
	                                    ptMigratable = null;
	                                }
	                        }
	                        else
	                        {
	                           Object o5 = xphtRemoteServersToImport.GetElement(strUUID);
	                           if(null != o5)
	                           {
	                              ptMigratable.StoreObject();
	                              ptMigratable = null;
	                           }
	                        }
	                    }
	                    else if(47 == nClassID)
	                    {
	                    	// Web services (47): on pass 0 a listed UUID found in lock state 2 is
	                    	// marked true. On either pass the object is stored when its UUID is
	                    	// unlisted or marked.
	                    	if (0 == pass)
	                        {
	                            Object o5 = xphtNewContentWebServices.GetElement(strUUID);
	                            if (null != o5)
	                            {
	                                IPTServerContext ptSC = (IPTServerContext)ptMigratable;
	                                if(2==ptSC.GetLockState())
	                                {
	                                    // Read back so the store condition below sees the new true
	                                    // value.
	                                    xphtNewContentWebServices.PutElement(strUUID, new Boolean(true));
	                                    o5 = xphtNewContentWebServices.GetElement(strUUID);
	                                }
	                            }
	                            if (null == o5 || XPConvert.ToBoolean(o5))
	                            {
	                                ptMigratable.StoreObject();
	                                ptMigratable = null;
	                            }
	                        }
	                        else
	                        {
	                           Object o5 = xphtNewContentWebServices.GetElement(strUUID);
	                           boolean bNewlyCreated = false;
	                           if(null != o5)
	                           {
	                              bNewlyCreated = XPConvert.ToBoolean(o5);
	                           }
	                           if (null == o5 || bNewlyCreated)
	                           {
	                              ptMigratable.StoreObject();
	                              ptMigratable = null;
	                           }
	                        }
	                    }
	                    else if(519 == nClassID)
	                    {
							// Expression migration mode is switched on before any expression is
							// handled; it is switched off again, with the expressions reloaded,
							// only after pass 1 completes without cancellation.
							ExpressionEngine.GetInstance().SetMigrationOn(true);
	                    	((PTExpression)ptMigratable).HandleSubExpressions(pass,ptME);
	                    	// store regardless of pass
                            ptMigratable.StoreObject();
							ptMigratable = null;
	                    }
	                    else
	                    {
                            // Store for all passes
                            ptMigratable.StoreObject();
                            ptMigratable = null;
	                    }
	                    // Only pass 1 counts an object and writes its history; skipped remote
	                    // servers and listed web services still marked false are only logged.
	                    if( 1 == pass )
	                    {
	                        if( ( ( 48 == nClassID ) && (null == xphtRemoteServersToImport.GetElement(strUUID)) ) )
	                        {
	                           logger.Info("Will not overwrite existing remote server '" + ptME.GetName() + "'.");
	                        }
	                        else if( ( ( 47 == nClassID ) && 
	                              (( null != xphtNewContentWebServices.GetElement(strUUID )) && 
	                                    XPConvert.ToBoolean(xphtNewContentWebServices.GetElement(strUUID )) ==false ) ) )
	                        {
	                           logger.Info("Will not overwrite existing Branding web service '" + ptME.GetName() + "'.");
	                        }
	                        else
	                        {
	                        	UpdateHistory(ptME);

	                        	logger.Info("Successfully imported '" + ptME.GetName() + "'");
	                        	nNumObjectsMigrated++;
	                        }
	                    }
	                }
	                catch (Exception e)
	                {
	                   // pass == 0 we don't care about failure.
	                   // pass == 1 we want exception thrown
	                   if (1 == pass)
	                   {
	                      // The ThrowException call wraps the original exception, ending both
	                      // loops. An object inflated but not stored is unlocked first, as the
	                      // block below would do.
	                      logger.Error(e, "Error in importing object with UUID " + ptME.GetUUID() + " ('" + ptME.GetName() + "')");
	                      // An object still in lock state 1 is unlocked before the error
	                      // propagates; an unlock failure is ignored so the original error is the
	                      // one reported.
	                      if (null != ptMigratable)
	                      {
	                          try
	                          {
	                              IPTServerContext ptSCFailed = (IPTServerContext) ptMigratable;
	                              if (1 == ptSCFailed.GetLockState())
	                                  ptSCFailed.UnlockObject();
	                          }
	                          catch (Exception eUnlock)
	                          {
	                              // Swallow
	                          }
	                      }
	                      ThrowException(e, "Error in importing object with UUID " + ptME.GetUUID() + " ('" + ptME.GetName() + "')", -2147467259);
	                   }
	                   else
	                   {
	                      logger.Debug(e, "First pass intentionally ignored error in importing object with UUID " + ptME.GetUUID() + " ('" + ptME.GetName() + "')");
	                   }
	                }
	                
	                // make sure that objects not stored don't remain locked
	                if( null != ptMigratable)
	                {
	                    // ptMigratable is set to null after every StoreObject call, so a non-null
	                    // value here means the object was inflated but skipped, or failed on pass
	                    // 0.
	                    try
	                    {
	                            IPTServerContext ptSC = (IPTServerContext) ptMigratable;
	                            if (null != ptSC)
	                            {
	                               if (1 == ptSC.GetLockState())
	                                  ptSC.UnlockObject();
	                            }
	                            ptSC = null;
	                    }
                        catch (Exception e)
	                    {
	                        // Swallow
	                    }
	                }
	                ptMigratable = null;
	                ptME = null;
				}
			}
            // Runs after each pass; the expression reload happens only once pass 1 has finished
            // without a cancel.
            if (IsImportCancelled())
            {
                logger.Info("Migration import cancelled.");
            }
            else if (0 == pass)
            {
                logger.Info("Completed first pass.");
            }
            else
            {
			    // reload the expressions once the import is complete
			    if (ExpressionEngine.GetInstance().IsMigrationOn())
			    {
				    ExpressionEngine.GetInstance().LoadExpressions();
				    ExpressionEngine.GetInstance().SetMigrationOn(false);
			    }
                logger.Info("Completed second pass.");
            }
		}
		
	}

	/**
	 * Assigns new UUIDs to the objects to migrate
	 * and returns a hashtable mapping of the old UUIDs to new UUIDs.
	 * @param _xparObjsToMigrate
	 * @return XPHashtable
	 */
	private XPHashtable GetNewObjectInstancesDependencyMap(XPArrayList[] _xparObjsToMigrate)
	{
		// Gives each non-global element a new UUID, written into the element, and returns a map
		// from old to new UUIDs. An old UUID already present as a key, or equal to an issued new
		// UUID, is left alone, so a second element with the same UUID keeps its old one.
		XPHashtable xphtDependencyMap = new XPHashtable();
		
		for (int indClass=0; indClass < _xparObjsToMigrate.length; indClass++)
		{
			XPArrayList xpalClassObjs = _xparObjsToMigrate[indClass];
			for (int indObj=0; indObj < xpalClassObjs.GetSize(); indObj++)
			{
				IPTMigrationElement ptMECurrent = (IPTMigrationElement)xpalClassObjs.GetElement(indObj);
				// no remapping for global objects
				if( !isGloballyUniqueObject(ptMECurrent) )
				{
					String strOldUUID = ptMECurrent.GetUUID();
					String strNewUUID = this.GenerateNewUUID();
					
					// avoid overwriting existing mappings
					if( !xphtDependencyMap.ContainsValue(strOldUUID) && !xphtDependencyMap.ContainsKey(strOldUUID) )
					{
						xphtDependencyMap.PutElement(strOldUUID, strNewUUID);
						// update the object representation as well.
						ptMECurrent.SetUUID(strNewUUID);
					}
				}
			}
		}

		return xphtDependencyMap;
	}
	
	/**
	 * This method changes the dependency matrix of the selected object
	 * based on the mapping between old and new uuids.
	 * @param ptME
	 * @param xphtDependencyMap
	 */
	private void ApplyDependencyMapToObject(IPTMigrationElement ptME, XPHashtable xphtDependencyMap)
	{
		// Reads the element's dependency columns and, for each UUID present in the map, calls
		// ApplyDependencyMapping with the old and new UUID; a null array or null type column is
		// logged and the element is left unchanged.
		Object[][] arDependencies = ptME.GetDependencies();

		//0 dep type
		//1 dep UUID
		//2 dep Names
		//3 class IDs
		//4 Alt UUID
		if( arDependencies == null || arDependencies[0] == null )
		{
			logger.Info("PTMigrationManager: No dependencies found for: " + ptME.GetName());
			return;
		}

		//Apply mapping
		for( int indDependency = 0; indDependency < arDependencies[0].length; indDependency++ )
		{
			int nDepType = XPConvert.ToInteger(arDependencies[0][indDependency]);
			if(nDepType == 8){
				continue; // dependency type 8 is not remapped
			}
			
			String strUUID = XPConvert.ToString(arDependencies[1][indDependency]);
			if( xphtDependencyMap.ContainsKey(strUUID) )
			{
				String strMappedUUID = (String) xphtDependencyMap.GetElement(strUUID);
				// The element rewrites its own reference; the map itself is not changed here.
				ptME.ApplyDependencyMapping(strUUID,strMappedUUID);
			}
		}
	}
   
   /**
    * Use Migration log component
    * @param migrationLogger
    */
   public static void SetLogger(IOKLogger migrationLogger)
   {
      // A null argument keeps the current logger.
      if (migrationLogger != null)
         logger = migrationLogger;      
   }
}
