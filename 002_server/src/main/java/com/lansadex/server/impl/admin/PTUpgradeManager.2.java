package com.lansadex.server.impl.admin;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.impl.community.PTCommunity;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.directory.PTCrawler;
import com.lansadex.server.impl.directory.PTDataSource;
import com.lansadex.server.impl.jobs.PTSearchMaintenance;
import com.lansadex.server.impl.search.BestBetMaintenance;
import com.lansadex.server.impl.search.PTFederatedPortal;
import com.lansadex.server.impl.search.PTPublicationsUpgrade;
import com.lansadex.server.impl.search.PTSnapshotQuery;
import com.lansadex.server.impl.users.PTAuthSource;

/**
 * Manages the upgrade of the content database.
 */

public class PTUpgradeManager extends PTBase implements IPTUpgradeManager
{
    /**
     * SetNotNullCols runs only when this flag is true. While it stays false, both upgrade paths
     * skip the NOT NULL step and record nothing for it.
     */
    private boolean m_setNotNullColumns = false;
    /**
     * This list is created once per manager and is passed only to the 5.0 server config seed
     * lookup in the 4.5 path.
     */
    private XPArrayList m_missingServerConfigSettings = new XPArrayList();
	
    /**
     Performs the steps needed to transform a 4.5 content database into a 6.x format
     WARNING:  This method is ordered carefully.  Each step records its error and the upgrade continues.
     */
    private void PerformUpgradeFrom45()
    {
        // Every step has its own try/catch for XPException, so a failed step is only recorded and
        // the next step still runs. That next step may then work against a schema the failed step
        // left half changed. Any other exception type is not caught here and ends the whole
        // upgrade at that point. Keep the order of the steps. Schema changes come before the class
        // and object steps. The 5.0 seed load sits between the 4.5-to-5.0 and the 5.0-to-6.0
        // schema steps. The defunct 4.5 indices, tables, columns and views are removed only near
        // the end, after all data steps have run.
        RecordAndContinue("Beginning upgrade from 4.5ws");

        // Check that preferences are unique.
		try { CheckPreferenceUniqueness(); } catch (XPException e) { RecordErrorAndContinue(e, "Error checking " + "preference uniqueness"); }
			
        // Corrects table names that were changed in various versions.
		try { CorrectTableNames(); } catch (XPException e) { RecordErrorAndContinue(e, "Error correcting " + "table names");}

        // Add new tables for 5.x.
		try { AddNewTables(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new tables- 5.0"); }

        // Add any new columns to some tables.
        try { AddInsertedColumns(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new columns- 5.0");}

        // Alter/Change columns.
        try { AlterExistingColumns(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error altering existing columns- 5.0"); }

        // Delete columns.
        try { DeleteExistingColumns(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting existing columns- 5.0"); }

        // Update the PTServerConfig table.
        try { FixServerConfig(); } catch (XPException e) { RecordErrorAndContinue(e, "Error updating the PTServerConfig table"); }

        // Add indices
        try { AddNewIndices(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new indices- 5.0"); }

        // Add new Views
        try { AddNewViews(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new views- 5.0"); }

        // Remove defunct classes
        try { RemoveDefunctClasses(); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct classes"); }

        // Add the new classes before creating any objects.
        try { AddNewClasses(4.5); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new classes"); }

        // Delete 4.5 sites and invitations, and rename objects whose names collide with 5.0 seed objects.
        try { DeleteSites(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error deleting 4.5 sites"); }
        // Sites, invitations and renames each have their own try, so a failure in one does not
        // stop the other two.
        try { DeleteInvitations(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error deleting invitations"); }
		// The renaming runs before the 5.0 seed info is loaded further down. That way existing 4.5
		// objects are moved off the names the 5.0 seed objects collide with before those seed
		// objects are added.
		try { MoveNamesOfSeedItems(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error while renaming 4.5 objects whose names collide with 5.0 seed objects"); }

		// Add new ObjectLinks entries.
		try { AddGroupsInGroups(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error adding 5.0 groups-in-groups information"); }

		// update pre-existing Timezone prefs
		try { UpgradeTimezonePrefs(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading timezone preferences"); }
		
		// Delete ASP Gadget Provider Gadgets
		try { DeleteASPGPGadgetsPart1(); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting ASP Gadget Provider Gadgets"); }
		
		// clean out defunct job operations (before Security Promotion)
		try { CleanDefunctJobOperations(); } catch (XPException e) { RecordErrorAndContinue(e, "Error cleaning out defunct job operations"); }

		// Security promotion
		try { PromoteSecurity(); } catch (XPException e) { RecordErrorAndContinue(e, "Error promoting 4.5 security levels to 5.0 style"); }

		// Move 'simple' gadgets into web service representation
		try { MoveGadgetsToWebServicesPart1(); } catch (XPException e) { RecordErrorAndContinue(e, "Error moving remote Gadgets to Web Services- part 1"); }
		
		// Load the 5.0 seed info and server config seed info.
		try
		{
			// GetSeedInfoSections takes no version argument, and the same sections are fetched
			// again for the 6.0 load. Only the from/to pair given to LoadSeedInfo tells the two
			// loads apart.
			PTUpgradeSeedRowInfo[][] arrSectionsArray = PTUpgradeSeedRowInfo.GetSeedInfoSections();
			
			// Both LoadSeedInfo calls share one try block. If the general seed load throws, the
			// server config seed load for 5.0 is skipped as well, and only one error is recorded.
			LoadSeedInfo(4.5, 5.0, arrSectionsArray);
			
			// This is the only place the missing-settings list is handed over; the 6.0 server
			// config loads pass null instead.
			arrSectionsArray = PTUpgradeSeedRowInfo.GetServerConfigSeedInfoSections(5.0, m_missingServerConfigSettings);
			
			// The server config sections use the same 4.5-to-5.0 pair as the general sections.
			LoadSeedInfo(4.5, 5.0, arrSectionsArray);
		} 
		catch (XPException e) { RecordErrorAndContinue(e, "Error adding seed info to the database- 5.0"); }

        // Add new tables for 6.x.
		try { AddNewTables(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new tables- 6.0"); }

        // Add any new columns to some tables.
        try { AddInsertedColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new columns- 6.0");}

        // Alter/Change columns.
        try { AlterExistingColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error altering existing columns- 6.0"); }

        // Delete columns.
        try { DeleteExistingColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting existing columns- 6.0"); }

        // Add indices
        try { AddNewIndices(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new indices- 6.0"); }

        // Add new Views
        try { AddNewViews(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new views- 6.0"); }
        
        // Upgrade links for community membership.
        try { UpgradeUserLinks(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error upgrading PTGroupMembership table to PTUserLinks"); }

		// Fixup new Page Templates
		try { FixupPageTemplates(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error fixing up Page Templates"); }

		// Fixup new Portlet Templates
		try { FixupPortletTemplates(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error fixing up Portlet Templates"); }
		
		// Migrate Prefs into the new Preference table.
		try { MigratePrefs(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error migrating Community and User Preferences to new Preference table"); }

		// Load the 6.0 seed info and server config seed info.
		try
		{
			// The 6.0 seed load comes after the 6.0 schema steps, the page and portlet template
			// fixups and MigratePrefs. It comes before ScheduleJobs and the object-level upgrades.
			// Both loads again share one try, so a failure in the general load skips the server
			// config load.
			PTUpgradeSeedRowInfo[][] arrSectionsArray = PTUpgradeSeedRowInfo.GetSeedInfoSections();
			
			// The from version is 5.0 even on the 4.5 path, because the 5.0 seed was already
			// loaded above.
			LoadSeedInfo(5.0, 6.0, arrSectionsArray);
			
			// Passing null here means no list of missing settings is collected for 6.0.
			arrSectionsArray = PTUpgradeSeedRowInfo.GetServerConfigSeedInfoSections(6.0, null);
			
			LoadSeedInfo(5.0, 6.0, arrSectionsArray);
		} 
		catch (XPException e) { RecordErrorAndContinue(e, "Error adding seed info to the database- 6.0"); }

		// Schedule jobs.
		try { ScheduleJobs(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error scheduling jobs"); }

		// Device Table Data Population
		try { AddDevicesInfo(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error adding devices info to the database"); }

		// Add migration info for existing objects.
		try { AddMigrationInfo(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error adding migration info for existing objects"); }

		// Correct login names.
		try { CorrectLoginNames(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error correcting login names"); }

		// Fix up the Guest user
		try { FixupGuestUser(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Guest user"); }
		
		// upgrade Search Maintenance
		try { PTSearchMaintenance.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Search Maintenance"); }
		
		// Calculate the object counters
		try { UpdateObjectCounters(); } catch (XPException e) { RecordErrorAndContinue(e, "Error updating object counters"); }

		// Delete all of the object locks
		try { DeleteObjectLocks(); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting object locks"); }
		
		// Connect with the lansadex api
		try { ConnectLansadexAPI(); } catch (XPException e) { RecordErrorAndContinue(e, "Error connecting to the Lansadex API"); }
		
		// Setup the Admin Folders for this database
		try { SetupAdminFolders(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading 4.5 Categories to 5.0 Admin Folders"); }
		
		// Move 'simple' gadgets into web service representation
		try { MoveGadgetsToWebServicesPart2(); } catch (XPException e) { RecordErrorAndContinue(e, "Error moving remote Gadgets to Web Services- part 2"); }
		
		// upgrade Saved Searches prefs
		try { UpgradeSavedSearchPrefs(); } catch (XPException e) { RecordErrorAndContinue(e, "Error moving upgrading Saved Search prefs"); }

		// clean preferences
		try { CleanPrefs(); } catch (XPException e) { RecordErrorAndContinue(e, "Error while cleaning preferences"); }

		// clean prefs (taxonomy)
		try { CleanTaxonomists(); } catch (XPException e) { RecordErrorAndContinue(e, "Error while cleaning taxonomists"); }

		// move the Guest User to set up the default profile
		try { MoveGuestUser(); } catch (XPException e) { RecordErrorAndContinue(e, "Error while moving the Guest user to set up the default profile"); }

		// collaboration upgrade
		try { PerformCollabUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Collaboration"); }

        // activity security upgrade
        try { PTActivitySecurityManager.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Activity Security"); }
        
		// upgrade Saved Searches
		try { PTSnapshotQuery.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Saved Searches (and creating Publications Saved Searches)"); }
		
		// upgrade Publications Saved Searches
		try { PTPublicationsUpgrade.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Publications Saved Searches into Gadgets"); }

		// upgrade Communities
		try { PTCommunity.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Communities"); }

		// migrate pages (before UpgradeMyPages)
		try { MigratePages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error migrating Community Pages and MyPages to new Pages tables"); }
		
		// upgrade Community Pages
		try { UpgradeCommunityPages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error upgrading Community Pages"); }
		
		// upgrade MyPage pages (after UpgradeCommunityPages)
		try { UpgradeMyPages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error upgrading MyPage pages"); }
		
		// upgrade Content Sources
		try { PTDataSource.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Content Sources"); }

		// upgrade Auth Sources
		try { PTAuthSource.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Auth Sources"); }

		// upgrade Federated Portals
		try { PTFederatedPortal.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Federated Portals"); }

		// upgrade Crawlers
		try { PTCrawler.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Crawlers"); }
		
		// upgrade Best Bets (after upgrading Content Sources)
		try { BestBetMaintenance.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Best Bets"); }

		// upgrade the Image Server URL
		try { FixupImageServerURL(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading ImageServer URL"); }
		
		// move the Unclassified Cards folder.
		try { MoveUnclassifiedCardsFolder(); } catch (XPException e) { RecordErrorAndContinue(e, "Error moving the Unclassified Cards folder"); }

		// Delete ASP Gadget Provider Gadgets
		try { DeleteASPGPGadgetsPart2(); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting ASP Gadget Provider Gadgets"); }

        // check for duplicated object names.
		try { CheckForDuplicateObjectNames();} catch (XPException e) { RecordErrorAndContinue(e, "Error checking for duplicate object names"); }

        // Make Not Null columns not null.
        try { if (m_setNotNullColumns) { SetNotNullCols(); } } catch (XPException e) { RecordErrorAndContinue(e, "Error setting value for NOT NULL columns"); }

		// remove defunct 4.5 indices
		try { RemoveDefunctIndices(4.5); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct 4.5 indices"); }
		
		// remove defunct 4.5 tables
		try { RemoveDefunctTables(4.5); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct 4.5 tables"); }
		
		// remove defunct 4.5 columns from 5.0 tables
		try { RemoveDefunctColumns(4.5); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct 4.5 columns from 5.0 tables"); }
		
		// remove defunct 4.5 views
		try { RemoveDefunctViews(4.5); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct 4.5 views"); }

		// add PTVGroupMembership table if not present.
		try { AddPTVGroupMembershipTableIfNeeded(); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding PTVGROUPMEMBERSHIP table"); }
		
    }
    
    
    /**
     * Performs the steps needed to transform a 5.x content database into a 6.x format
     */
    private void PerformUpgradeFrom502()
    {
        // This path follows the same per-step rule as the 4.5 path: an XPException is recorded and
        // the next step runs, while any other exception stops the upgrade. It differs from the 4.5
        // path in four ways. Defunct classes are removed first, before any schema change. New
        // classes are added only after the 6.0 views. There is no 5.0 seed load. The final defunct
        // indices, tables, columns and views are removed with 5.0 as the version.
        RecordAndContinue("Beginning upgrade from 5.x");

		// remove any defunct classes
		try { RemoveDefunctClasses(); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct classes"); }
		
		// drop materialization if needed
		try { DropMaterializationIfNeeded(); } catch (XPException e) { RecordErrorAndContinue(e, "Error dropping stored procedures"); }
		
		// Corrects table names that were changed in various versions.
		try { CorrectTableNames(); } catch (XPException e) { RecordErrorAndContinue(e, "Error correcting table names"); }
		
		// Add new tables for 6.x.
		try { AddNewTables(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new tables- 6.0"); }

		// Add any new columns to some tables.
		try { AddInsertedColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new columns- 6.0"); }

		// Alter/Change columns.
		try { AlterExistingColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error altering existing columns- 6.0"); }

		// Delete columns.
		try { DeleteExistingColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting existing columns- 6.0"); }

		// Add indices
		try { AddNewIndices(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new indices- 6.0"); }

		// Add new Views
		try { AddNewViews(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new views- 6.0"); }

		// Add the new classes before creating any objects
		try { AddNewClasses(5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new classes- 6.0"); }

		// Fixup new Page Templates
		try { FixupPageTemplates(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error fixing up Page Templates"); }

		// Fixup new Portlet Templates
		try { FixupPortletTemplates(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error fixing up Portlet Templates"); }
		
		// Fixup old Intrinsic Web Service for Portal Search Portlet
		try { FixupPortalSerchPortletWebService(); } catch (XPException e) { RecordErrorAndContinue(e, "Error fixing up the Intrinsic Web Service for Portal Search Portlet"); }
		
		// migrate Prefs to the new Preference table
		try { MigratePrefs(); } catch (XPException e) { RecordErrorAndContinue(e, "Error migrating Community and User Preferences to new Preference table"); }

		// Load the 6.0 seed info and server config seed info.
		try
		{
			// This uses the same shared try as the 4.5 path. If the general 6.0 seed load throws,
			// the server config seed load below is skipped.
			PTUpgradeSeedRowInfo[][] arrSectionsArray = PTUpgradeSeedRowInfo.GetSeedInfoSections();
			
			// Only the 5.0-to-6.0 seed is loaded on this path.
			LoadSeedInfo(5.0, 6.0, arrSectionsArray);
			
			// As in the 6.0 load of the 4.5 path, null is passed, so no missing-settings list is
			// collected here.
			arrSectionsArray = PTUpgradeSeedRowInfo.GetServerConfigSeedInfoSections(6.0, null);
			
			LoadSeedInfo(5.0, 6.0, arrSectionsArray);
		} 
		catch (XPException e) { RecordErrorAndContinue(e, "Error adding seed info to the database- 6.0"); }

		// schedule jobs.
		try { ScheduleJobs(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error scheduling jobs"); }

		// Add migration info for existing objects.
		try { AddMigrationInfo(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error adding migration info for existing objects"); }

		// Fix up the Guest user
		try { FixupGuestUser(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Guest user"); }

		// upgrade Search Maintenance
		try { PTSearchMaintenance.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Search Maintenance"); }
		
		// Calculate the object counters
		try { UpdateObjectCounters(); } catch (XPException e) { RecordErrorAndContinue(e, "Error updating object counters"); }

		// Delete all of the object locks
		try { DeleteObjectLocks(); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting object locks"); }
		
		// connect with the lansadex api
		try { ConnectLansadexAPI(); } catch (XPException e) { RecordErrorAndContinue(e, "Error connecting to the Lansadex API"); }
		
		// move the Subportals folder to be under the root Admin folder.
		try { MoveSubportalAdminFolder(); } catch (XPException e) { RecordErrorAndContinue(e, "Error moving the Subportal Objects Admin Folder to be under the root Admin Folder"); }
		
		// clean prefs 
		try { CleanPrefs(); } catch (XPException e) { RecordErrorAndContinue(e, "Error while cleaning preferences"); }

		// clean Taxonomists
		try { CleanTaxonomists(); } catch (XPException e) { RecordErrorAndContinue(e, "Error while cleaning taxonomists"); }

        // activity security upgrade
        try { PTActivitySecurityManager.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Activity Security"); }

		// upgrade Saved Searches
		try { PTSnapshotQuery.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Saved Searches (and creating Publications Saved Searches)"); }
		
		// upgrade Publications Saved Searches
		try { PTPublicationsUpgrade.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Publications Saved Searches into Gadgets"); }

		// upgrade Communities
		try { PTCommunity.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Communities"); }

		// migrate pages (before UpgradeMyPages)
		try { MigratePages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error migrating Community Pages and MyPages to new Pages tables"); }
		
		// upgrade Community Pages
		try { UpgradeCommunityPages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error upgrading Community Pages"); }
		
		// upgrade MyPage pages (after UpgradeCommunityPages)
		try { UpgradeMyPages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error upgrading MyPage pages"); }
		
		// upgrade Content Sources
		try { PTDataSource.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Content Sources"); }

		// upgrade Auth Sources
		try { PTAuthSource.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Auth Sources"); }

		// upgrade Federated Portals
		try { PTFederatedPortal.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Federated Portals"); }

		// upgrade Crawlers
		try { PTCrawler.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Content Crawlers"); }
		
		// upgrade Best Bets (after upgrading Content Sources)
		try { BestBetMaintenance.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Best Bets"); }

		// upgrade the Image Server URL
		try { FixupImageServerURL(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading ImageServer URL"); }
		
        // check for duplicated object names.
		try { CheckForDuplicateObjectNames();} catch (XPException e) { RecordErrorAndContinue(e, "Error checking for duplicate object names"); }

        // Make Not Null columns not null.
        try { if (m_setNotNullColumns) { SetNotNullCols(); } } catch (XPException e) { RecordErrorAndContinue(e, "Error setting value for NOT NULL columns"); } 

        
        // remove defunct indices
		try { RemoveDefunctIndices(5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct indices"); }
		
		// remove defunct tables
		try { RemoveDefunctTables(5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct tables"); }
		
		// remove defunct columns from tables
		try { RemoveDefunctColumns(5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct columns from tables"); }
		
		// remove defunct views
		try { RemoveDefunctViews(5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct views"); }

		// add PTVGroupMembership table if not present.
		try { AddPTVGroupMembershipTableIfNeeded(); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding PTVGROUPMEMBERSHIP table"); }

    }
    
    
}
