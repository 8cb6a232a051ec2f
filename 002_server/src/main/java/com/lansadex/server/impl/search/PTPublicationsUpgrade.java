/*
 * Upgrades portal database content in place, driven by a PTUpgradeManager that supplies the source
 * version, an internal session, SQL execution and error recording. For sources at or below 4.5, it
 * opens the saved search of each publication row and stores a result portlet for it. Then, for two
 * page tables in turn, it removes duplicate placements of a fixed gadget ID, shifts topic
 * positions, inserts saved-search gadgets and deletes the old placements. For sources below 6.0,
 * it adds a reference row and a DISPLAYFLDS admin setting to each snapshot portlet the query
 * returns, then stores the portlet under a lock. Errors are recorded through the manager and the
 * work goes on; a failure outside the per-item handlers abandons the rest of that phase.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminSettings;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTSavedSearch;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.impl.admin.PTUpgradeManager;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTPublicationsUpgrade
  extends PTBase
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTPublicationsUpgrade.class);
  
  /**
   * Has an empty body, so this upgrade asks the manager for no parameters.
   */
  public static void QueryParametersRequiredForUpgrade(PTUpgradeManager um) {}
  
  public static void PerformUpgrade(PTUpgradeManager um)
  {
    // Version 4.5 itself is included. The check below is independent, so an upgrade from 4.5 or
    // earlier runs both phases.
    if (um.GetVersionUpgradingFrom() <= 4.5D)
    {
      String szSavedSearchGadgets = "SELECT OBJECTID, NAME, FOLDERID, SAVEDSEARCHID FROM PTPUBLICATIONS";
      
      // Keeps the leftmost copy of the gadget on a page: a copy in column 0 deletes those in
      // columns 1 and 2, and the next statement deletes a column 2 copy when one sits in column 1.
      String szRemoveDupMyPageGadgets1 = "DELETE FROM {0} WHERE GADGETID = {1} AND COLUMNID IN (1, 2) AND PAGEID IN (SELECT PAGEID FROM {2} WHERE GADGETID = {3} AND COLUMNID = 0 )";
      
      String szRemoveDupMyPageGadgets2 = "DELETE FROM {0} WHERE GADGETID = {1} AND COLUMNID = 2 AND PAGEID IN (SELECT PAGEID FROM {2} WHERE GADGETID = {3} AND COLUMNID = 1)";
      
      // Pushes down every entry below the gadget in its column by the page's highest publication
      // position, or by 0 through the ISNULL-style function when the page has none. Example:
      // gadget at 3, publication positions 1 and 2, so an entry at 4 moves to 6.
      String szUpdateTopicPosMyPages = "UPDATE {0} SET TOPICPOS = TOPICPOS + {1}((SELECT MAX(TOPICPOS) FROM {2} MPP WHERE MPP.PAGEID = {3}.PAGEID ), 0) WHERE TOPICPOS > (SELECT TOPICPOS FROM {4} MPG2 WHERE MPG2.GADGETID = {5} AND {6}.PAGEID = MPG2.PAGEID ) AND COLUMNID = ( SELECT COLUMNID FROM {7} MPG3 WHERE MPG3.GADGETID = {8} AND {9}.PAGEID = MPG3.PAGEID )";
      
      // Each page's publication entry becomes a gadget at the old gadget's position plus the
      // publication's position. The gadget is found by matching its name to the saved search name.
      // With the example above, the new gadgets land at 4 and 5, filling the gap the shift opened.
      String szMoveSavedSearchGadgetsToMyPages = "INSERT INTO {0} (PAGEID, GADGETID, COLUMNID, TOPICPOS, LASTMODIFIED_T) SELECT MPG.PAGEID, G.OBJECTID, MPG.COLUMNID, MPG.TOPICPOS + MPP.TOPICPOS, {1} FROM {2} MPG, {3} MPP, PTPUBLICATIONS P, PTSAVEDSEARCHES SS, PTGADGETS G WHERE MPG.GADGETID = {4} AND MPG.PAGEID = MPP.PAGEID AND MPP.PUBLICATIONID = P.OBJECTID AND P.SAVEDSEARCHID = SS.OBJECTID AND SS.NAME = G.NAME ";
      
      // Deletes the old placements last, because the insert reads their page, column and position.
      String szCleanUpMyPagePubGadgets = "DELETE FROM {0} WHERE GADGETID = {1}";
      
      try
      {
        logger.Info("Converting publication objects ported to saved searches into gadgets in appropriate pages");
        
        InternalSession spIS = um.GetInternalSession();
        IOKDBCursor spCursor = spIS.CreateCursor(szSavedSearchGadgets, 7200);
        
        IOKDBResultSet results = spCursor.Open(-1);
        
        int nNumRows = results.GetNumRows();
        for (int i = 0; i < nNumRows; i++)
        {
          IOKDBRow spRow = results.GetRow(i);
          
          // Declared outside the try so the catch message can name the row. They keep "" and 0 if
          // reading the row fails.
          String strName = "";int lObjectID = 0;
          IPTSavedSearch spSavedSearchObject;
          try
          {
            boolean bSuccess = false;
            
            strName = spRow.GetString("NAME");
            lObjectID = spRow.GetInt("OBJECTID");
            
            int lNewSavedSearchID = spRow.GetInt("SAVEDSEARCHID");
            
            spSavedSearchObject = (IPTSavedSearch)spIS.GetSession().GetSavedSearches().Open(lNewSavedSearchID, false);
            
            String strTitle = "Publications Saved Search";
            bSuccess = true;
            
            // A returned ID of 0 counts as failure but is only logged, not passed to
            // RecordErrorAndContinue.
            int lGadgetID = spSavedSearchObject.StoreResultPortlet(strTitle, 0, true);
            if (lGadgetID == 0L)
            {
              bSuccess = false;
              
              logger.Info("FAILED to create gadget for saved search object named " + strName);
            }
            if (bSuccess) {
              logger.Info("Successfully created saved search gadget: " + strName);
            }
          }
          catch (PTException e)
          {
            // A failure on one publication is recorded and the loop moves to the next row.
            um.RecordErrorAndContinue(e, "Error during read and saved search gadget store for publication: " + strName + ", ID: " + lObjectID);
          }
        }
      }
      catch (PTException e)
      {
        // Reached when creating or opening the cursor fails, so no publication is converted.
        um.RecordErrorAndContinue(e, "Unrecoverable Error while converting saved searches (from publications) to gadgets, abandoning all remaining saved search-publication conversions");
      }
      try
      {
        // Pass 0 works on the my-pages tables with gadget ID 1, and pass 1 on the community tables
        // with gadget ID 5.
        for (int lMoveIndex = 0; lMoveIndex <= 1; lMoveIndex++)
        {
          int lGadgetID = 0;
          
          String sXGadgetsTable = "";
          String sXPubsTable = "";
          
          if (0 == lMoveIndex)
          {
            sXGadgetsTable = "PTMYPAGESGADGETS";
            sXPubsTable = "PTMYPAGESPUBS";
            lGadgetID = 1;
          }
          else
          {
            sXGadgetsTable = "PTCOMMGADGETS";
            sXPubsTable = "PTCOMMPUBS";
            lGadgetID = 5;
          }
          logger.Info("Removing duplicate Gadgets from pages in " + sXGadgetsTable + " table.");
          // Both delete templates use the same four placeholders, so one array serves both.
          String[] objects = new String[4];
          objects[0] = sXGadgetsTable;
          objects[1] = XPConvert.ToString(lGadgetID);
          objects[2] = sXGadgetsTable;
          objects[3] = XPConvert.ToString(lGadgetID);
          String sRemoveDupPageGadgets1 = XPFormat.Format(szRemoveDupMyPageGadgets1, objects);
          // Deduplication must come first. The position update and the insert read the gadget's
          // TOPICPOS and COLUMNID through scalar subqueries that expect at most one row per page.
          um.PerformSQLCommand(sRemoveDupPageGadgets1);
          String sRemoveDupPageGadgets2 = XPFormat.Format(szRemoveDupMyPageGadgets2, objects);
          um.PerformSQLCommand(sRemoveDupPageGadgets2);
          logger.Info("Incrementing topic positions for " + sXGadgetsTable + " table.");
          // Entries 3, 6 and 9 repeat the outer table name so the subqueries correlate on the
          // outer row's PAGEID.
          String[] objectsIncrement = new String[10];
          objectsIncrement[0] = sXGadgetsTable;
          objectsIncrement[1] = um.GetISNULL_SQLFunction();
          objectsIncrement[2] = sXPubsTable;
          objectsIncrement[3] = sXGadgetsTable;
          objectsIncrement[4] = sXGadgetsTable;
          objectsIncrement[5] = XPConvert.ToString(lGadgetID);
          objectsIncrement[6] = sXGadgetsTable;
          
          objectsIncrement[7] = sXGadgetsTable;
          objectsIncrement[8] = XPConvert.ToString(lGadgetID);
          objectsIncrement[9] = sXGadgetsTable;
          String sIncrementTopicPos = XPFormat.Format(szUpdateTopicPosMyPages, objectsIncrement);
          // Runs before the insert, so the newly inserted rows are not shifted along with the
          // existing ones.
          um.PerformSQLCommand(sIncrementTopicPos);
          logger.Info("Moving Saved Search Gadgets to Pages for " + sXGadgetsTable + " table.");
          String[] objectsMoveSS = new String[5];
          objectsMoveSS[0] = sXGadgetsTable;
          // Fills LASTMODIFIED_T of each inserted row.
          objectsMoveSS[1] = um.GetDateNowString();
          objectsMoveSS[2] = sXGadgetsTable;
          objectsMoveSS[3] = sXPubsTable;
          objectsMoveSS[4] = XPConvert.ToString(lGadgetID);
          String sMoveSavedSearches = XPFormat.Format(szMoveSavedSearchGadgetsToMyPages, objectsMoveSS);
          um.PerformSQLCommand(sMoveSavedSearches);
          logger.Info("Removing old Pubs Gadgets from " + sXGadgetsTable + " table.");
          String[] objectsCleanup = new String[2];
          objectsCleanup[0] = sXGadgetsTable;
          objectsCleanup[1] = XPConvert.ToString(lGadgetID);
          String sCleanupPubsGadgets = XPFormat.Format(szCleanUpMyPagePubGadgets, objectsCleanup);
          um.PerformSQLCommand(sCleanupPubsGadgets);
        }
      }
      catch (PTException e)
      {
        // An error here skips the remaining statements, including the whole community pass if the
        // my-pages pass failed.
        um.RecordErrorAndContinue(e, "Unrecoverable Error while adding instances of new saved search gadgets to replace publications, abandoning all remaining gadget instance conversions");
      }
    }
    if (um.GetVersionUpgradingFrom() < 6.0D)
    {
      logger.Info("Beginning upgrade of Snapshot Portlets");
      try
      {
        // Yields "1c" here and "1c2r4c" on the next line, the two values DISPLAYFLDS can receive
        // below.
        String sSimpleDisplayFields = XPConvert.ToString(1) + "c";
        String sDetailDisplayFields = sSimpleDisplayFields + XPConvert.ToString(2) + "r" + XPConvert.ToString(4) + "c";
        
        InternalSession spIS = um.GetInternalSession();
        
        IPTObjectManager ptPortletMgr = spIS.GetSession().GetGadgets();
        
        String strSQL = SearchPkgSQL.GetQuery("QUERY_ALL_SNAPSHOT_PORTLETS");
        IOKDBCursor spCursor = spIS.CreateCursor(strSQL, 7200);
        IOKDBResultSet qrAllSQPortlets = spCursor.Open(-1);
        int nRowCount = qrAllSQPortlets.GetNumRows();
        for (int i = 0; i < nRowCount; i++)
        {
          IOKDBRow spRow = qrAllSQPortlets.GetRow(i);
          
          int lPortletID = spRow.GetInt("OBJECTID");
          
          // The same object is later cast to IPTAdminSettings and IPTServerContext.
          IPTGadget ptPortlet = (IPTGadget)ptPortletMgr.Open(lPortletID, false);
          
          IPTAdminSettings ptAdmPrefs = (IPTAdminSettings)ptPortlet;
          
          // Looks for an existing reference row for this portlet, with 43 as the first parameter.
          // A reference is added only when none exists, so a rerun adds no duplicates.
          strSQL = SearchPkgSQL.GetQuery("QUERY_PROPERTY_REF");
          spCursor = spIS.CreateCursor(strSQL, 7200);
          spCursor.SetInt(0, 43);
          spCursor.SetInt(1, lPortletID);
          IOKDBResultSet qrSQonPortlet = spCursor.Open(-1);
          if (0 == qrSQonPortlet.GetNumRows())
          {
            logger.Info("Begin upgrading PropertyData_Ref with Portlet " + lPortletID + "'s Snapshot Query ID.");
            
            Object[][] arSQID = (Object[][])null;
            try
            {
              // Setting arrays are read at [1][0] for the value, so a usable result needs at least
              // two rows.
              arSQID = ptAdmPrefs.LookupAdminGadgetSettings("SAVSRCHID");
            }
            catch (PTException e)
            {
              um.RecordErrorAndContinue(e, "Unable to upgrade Reference List of SQ Portlet " + lPortletID + ".  Administrative Preferences were never set on this portlet.");
            }
            // Both a failed lookup (array still null) and an unset value fall through to the else
            // branch.
            if ((null != arSQID) && (null != arSQID[1][0]))
            {
              strSQL = SearchPkgSQL.GetQuery("INSERT_SQ_PROPERTY_REF");
              try
              {
                // Binds the portlet ID, then 43, 80 and 0, then the saved search ID converted to
                // an integer.
                IOKDBCommand spCommand = spIS.CreateCommand(strSQL, 7200);
                spCommand.SetInt(0, lPortletID);
                spCommand.SetInt(1, 43);
                spCommand.SetInt(2, 80);
                spCommand.SetInt(3, 0);
                spCommand.SetInt(4, XPConvert.ToInteger(arSQID[1][0]));
                spCommand.Execute();
              }
              catch (PTException e)
              {
                um.RecordErrorAndContinue(e, "Unable to upgrade Reference List of SQ Portlet " + lPortletID + ".  Continuing with Portlet Administrative Preference upgrade.");
              }
            }
            else
            {
              um.RecordErrorAndContinue("SQ Portlet " + lPortletID + " does not have a Snapshot Query associated with it.  Continuing with next SQ Portlet.");
            }
            // Prints null for the ID when the lookup failed.
            logger.Info("Done upgrading PropertyData_Ref with Portlet " + lPortletID + "'s Snapshot Query ID (" + (null != arSQID ? arSQID[1][0] : null) + ").");
          }
          // This lookup is outside the inner try blocks, so a PTException here reaches the outer
          // catch and ends the whole snapshot phase.
          Object[][] arDisplayFlds = ptAdmPrefs.LookupAdminGadgetSettings("DISPLAYFLDS");
          // Only portlets that lack DISPLAYFLDS are changed, which makes the step safe to repeat.
          if ((null == arDisplayFlds) || (null == arDisplayFlds[1][0]))
          {
            logger.Info("Begin upgrading Display Fields of Portlet " + lPortletID + ".");
            
            IPTServerContext ptSC = null;
            try
            {
              Object[][] arLayout = ptAdmPrefs.LookupAdminGadgetSettings("SIMPLE");
              int lLayout = 0;
              try
              {
                // Layout 1 means simple. A missing value gives 1; the strings "TRUE" gives 1,
                // "FALSE" or "0" give 0, and any other string gives 1; non-strings are converted
                // to an integer. Example: Integer 0 gives 0, "yes" gives 1.
                Object objSettingValue = null == arLayout ? null : arLayout[1][0];
                if (null == objSettingValue)
                {
                  lLayout = 1;
                }
                else if ((objSettingValue instanceof String))
                {
                  if (0 == XPStringUtility.CompareIgnoreCase("TRUE", (String)objSettingValue))
                  {
                    lLayout = 1;
                  }
                  else if (0 == XPStringUtility.CompareIgnoreCase("FALSE", (String)objSettingValue))
                  {
                    lLayout = 0;
                  }
                  else if (0 == XPStringUtility.CompareIgnoreCase("0", (String)objSettingValue))
                  {
                    lLayout = 0;
                  }
                  else
                  {
                    lLayout = 1;
                  }
                }
                else
                {
                  lLayout = XPConvert.ToInteger(objSettingValue);
                }
              }
              catch (XPException xpe)
              {
                // A value that cannot be converted falls back to the simple layout.
                lLayout = 1;
              }
              // Only 1 selects "1c". Any other integer, for example 0 or 2, selects "1c2r4c".
              ptAdmPrefs.AddAdminGadgetSetting("DISPLAYFLDS", 1 == lLayout ? sSimpleDisplayFields : sDetailDisplayFields);
              
              // Assigned only after the setting is added. The continue below skips the store block
              // on failure, so ptSC is never null there.
              ptSC = (IPTServerContext)ptPortlet;
            }
            catch (PTException e)
            {
              um.RecordErrorAndContinue(e, "Unable to upgrade Administrative Preferences of SQ Portlet " + lPortletID + ".  Continuning with next Portlet upgrade.");
              
              continue;
            }
            try
            {
              // The object is locked before it is stored.
              ptSC.LockObject();
              
              ptSC.Store();
            }
            catch (PTException e)
            {
              um.RecordErrorAndContinue(e, "Error occured while trying to lock and store portlet with upgraded Administrative Preferences of SQ Portlet " + lPortletID + "; unlocking and continuning with next Portlet upgrade.");
            }
            finally
            {
              // Runs even when LockObject itself threw.
              ptSC.UnlockObject();
            }
            logger.Info("Done upgrading Display Fields of Portlet " + lPortletID + ".");
          }
        }
      }
      catch (PTException e)
      {
        um.RecordErrorAndContinue(e, "Unrecoverable Error while upgrading content snapshot portlets, abandoning all remaining content snapshot portlet upgrades.");
      }
      // Logged even when the outer catch recorded an unrecoverable error.
      logger.Info("Successfully upgraded Snapshot Portlets");
    }
  }
}
