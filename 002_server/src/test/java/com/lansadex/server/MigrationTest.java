/*
 * Round-trips administrative objects through a migration package file. Export writes chosen
 * objects, optionally a migration web service's remote data, and a user data item into a new XML
 * file under target. Import reads back every supported class and performs the import. Tests take
 * each object's UUID before deleting it, then use the UUID to find the re-created object, its
 * folder and its settings. Further tests cover a folder override on export, overwriting an object
 * with the same UUID, and refusals of out-of-mode calls and non-administrators.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.stubs.migration.MigrationServer;

/** Job 14: migration, export of objects to a package file and their import from it. */
class MigrationTest extends PortalFixture
{
	static IPTMigrationManager Manager(IPTSession session)
	{
		// Opened without a lock each time, so Export, Import and the test body each hold their own
		// manager instance.
		return (IPTMigrationManager) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_MIGRATION_MANAGER, false);
	}

	/**
	 * Exports the objects, given as class ID, object ID pairs, to a new package file, with the
	 * remote data of the migration web service mwsID (if not 0) for the remote resources given.
	 */
	static Path Export(IPTSession session, int mwsID, int[] remoteClassIDs, int[] remoteObjectIDs, int... classAndObjectIDs) throws Exception
	{
		// A new temp file per export; the target directory is created if missing.
		Path file = Files.createTempFile(Files.createDirectories(Paths.get("target")), "migration", ".xml");
		IPTMigrationManager manager = Manager(session);
		manager.InitializeForExport(file.toString());
		// IDs are taken in pairs: for example (user group class, 5, web service class, 7) exports
		// two objects.
		for (int i = 0; i < classAndObjectIDs.length; i += 2)
			manager.StoreObjectInExportPackage(manager.ExportObject(classAndObjectIDs[i], classAndObjectIDs[i + 1], PortalObjectsFactory.CreatePropertyBag()));
		// The provider sends class IDs, then object IDs (the interface names its arrays the other way).
		if (mwsID != 0)
			manager.WriteMWSDataItemToPackage(mwsID, manager.GetProvider(mwsID).ExportPackage(PortalObjectsFactory.CreatePropertyBag(), remoteClassIDs, remoteObjectIDs));
		// This note is read back after import, showing user data items travel in the package.
		manager.WriteUserDataItemToPackage("NOTE", "groups & services");
		// EndExport closes the package before the file is handed to Import.
		manager.EndExport();
		return file;
	}

	/** Imports every object of the package, then the web services' remote data, as the import page does. */
	static IPTMigrationManager Import(IPTSession session, Path file)
	{
		IPTMigrationManager manager = Manager(session);
		manager.InitializeForImport(file.toString());
		// One list per supported class, in the order of SUPPORTED_CLASSES, each filled with
		// indices 0 to count - 1 of that class.
		XPArrayList[] objects = new XPArrayList[PT_MIGRATION_CLASSES.SUPPORTED_CLASSES.length];
		for (int i = 0; i < objects.length; i++)
		{
			int classID = PT_MIGRATION_CLASSES.SUPPORTED_CLASSES[i];
			objects[i] = new XPArrayList();
			for (int k = 0; k < manager.GetObjectCount(classID); k++)
				objects[i].Add(manager.RetrieveObjectFromImportPackage(k, classID));
		}
		manager.PerformImport(objects, false, true, false, false);
		// Remote data for migration web services is pushed after the objects are imported, then
		// the import is ended. The manager is returned so callers can read user data items.
		manager.ImportMigrationWebServices();
		manager.EndImport();
		return manager;
	}

	static IPTObject Create(IPTObjectManager objects, int folderID, String name)
	{
		// Every object gets the same description, which tests check after import.
		IPTObject object = (IPTObject) objects.Create(folderID);
		object.SetName(name);
		object.SetDescription("made to migrate");
		return object;
	}

	@Test
	void exportsObjectsAndImportsThemBack() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		MigrationServer remote = MigrationServer.Start();
		// Two resources on the stub remote server, one plain and one XML, are later exported
		// through the web service.
		remote.Put(9001, 1, "alpha");
		remote.Put(9001, 2, "<beta/>");
		// The nanoTime suffix keeps names unique in the shared database.
		String name = "Migrated " + System.nanoTime();
		IPTAdminCatalog catalog = admin.GetAdminCatalog();
		IPTAdminFolder folder = catalog.CreateAdminFolder(1, PT_ADMIN_FOLDER_TYPES.PT_ADMIN_FOLDER_TYPE_REGULARFOLDER);
		folder.SetName(name);
		folder.Store();
		folder.UnlockObject();
		// The folder path is recorded now, because the folder is deleted and must be rebuilt from
		// this path on import.
		String path = catalog.OpenAdminFolder(folder.GetObjectID(), false).GetPath();
		IPTUserGroup group = (IPTUserGroup) Create(admin.GetUserGroups(), folder.GetObjectID(), name);
		group.Store();
		group.UnlockObject();
		IPTGadgetContentServer server = (IPTGadgetContentServer) Create(admin.GetGadgetContentServers(), folder.GetObjectID(), name + " server");
		server.SetURL(remote.GetURL());
		server.Store();
		server.UnlockObject();
		IPTWebService service = (IPTWebService) Create(admin.GetWebServices(), folder.GetObjectID(), name + " service");
		service.SetProviderCLSID(PT_PROVIDER_CLSIDS.PT_MIGRATION_PROVIDER);
		service.SetRemoteServerID(server.GetObjectID());
		IXPPropertyBag info = PortalObjectsFactory.CreatePropertyBag();
		info.Write("PTC_HTTPMWS_MWSURL", "mws");
		info.Write("PTC_HTTPSOAP_ENCODED", 1);
		service.SetProviderInfo(info);
		service.Store();
		service.UnlockObject();
		int[] ids = { group.GetObjectID(), server.GetObjectID(), service.GetObjectID() };
		IPTMigrationManager manager = Manager(admin);
		// The UUIDs are the only link between the deleted objects and their re-imported copies.
		String[] uuids = { manager.ObjectIDToUUID(PT_CLASSIDS.PT_USERGROUP_ID, ids[0]), manager.ObjectIDToUUID(PT_CLASSIDS.PT_GADGETCONTENTSERVER_ID, ids[1]), manager.ObjectIDToUUID(PT_CLASSIDS.PT_WEBSERVICE_ID, ids[2]) };

		Path file = Export(admin, ids[2], new int[] { 9001, 9001 }, new int[] { 1, 2 }, PT_CLASSIDS.PT_USERGROUP_ID, ids[0], PT_CLASSIDS.PT_GADGETCONTENTSERVER_ID, ids[1], PT_CLASSIDS.PT_WEBSERVICE_ID, ids[2]);
		// The remote store is cleared, so the final check proves the resources came back from the
		// package.
		remote.Clear();
		admin.GetWebServices().Delete(ids[2]);
		admin.GetGadgetContentServers().Delete(ids[1]);
		admin.GetUserGroups().Delete(ids[0]);
		catalog.DeleteAdminFolder(folder.GetObjectID());
		// After deletion the UUID resolves to nothing until the import.
		assertNull(manager.UUIDToObjectID(uuids[0]));

		IPTMigrationManager imported = Import(admin, file);
		assertEquals("groups & services", imported.ReadUserDataItemFromPackage("NOTE"));
		// Each comes back under its UUID, in a folder made again from the path, the web service
		// pointing at the remote server imported with it.
		int groupID = (Integer) manager.UUIDToObjectID(uuids[0])[1];
		int serverID = (Integer) manager.UUIDToObjectID(uuids[1])[1];
		IPTUserGroup back = (IPTUserGroup) admin.GetUserGroups().Open(groupID, false);
		assertEquals(name, back.GetName());
		assertEquals("made to migrate", back.GetDescription());
		assertEquals(path, catalog.OpenAdminFolder(back.GetAdminFolderID(), false).GetPath());
		assertEquals(serverID, ((IPTWebService) admin.GetWebServices().Open((Integer) manager.UUIDToObjectID(uuids[2])[1], false)).GetRemoteServerID());
		// The import left one history row for the re-created group.
		assertEquals(1, manager.QueryMigrationHistory(PT_CLASSIDS.PT_USERGROUP_ID, groupID).RowCount());
		// The migration web service got back its own resources from the package.
		assertEquals(List.of("alpha", "<beta/>"), List.of(remote.Get(9001, 1), remote.Get(9001, 2)));
		remote.Stop();
	}

	@Test
	void exportedObjectMovedToAnotherFolderKeepsItsSettings() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String name = "Moved " + System.nanoTime();
		int from = NewFolder(admin.GetAdminCatalog(), 1, name + " from").GetObjectID();
		int to = NewFolder(admin.GetAdminCatalog(), 1, name + " to").GetObjectID();
		// a nested bag holding a setting of the same name comes before the setting itself
		IXPPropertyBag login = PortalObjectsFactory.CreatePropertyBag();
		login.Write("PTC_HTTPGADGET_URL", "login");
		// Settings are name, value pairs: a nested LOGIN bag first, then the top-level
		// PTC_HTTPGADGET_URL. After import the top-level value is still "portlet".
		IPTWebService service = NewWebService(admin, from, name, PT_PROVIDER_CLSIDS.PT_REMOTEPORTLET_PROVIDER, "LOGIN", login, "PTC_HTTPGADGET_URL", "portlet");
		((IPTServerContext) service).UnlockObject();
		IPTMigrationManager manager = Manager(admin);
		String uuid = manager.ObjectIDToUUID(PT_CLASSIDS.PT_WEBSERVICE_ID, service.GetObjectID());

		Path file = Files.createTempFile(Files.createDirectories(Paths.get("target")), "migration", ".xml");
		manager.InitializeForExport(file.toString());
		IPTMigrationElement element = manager.ExportObject(PT_CLASSIDS.PT_WEBSERVICE_ID, service.GetObjectID(), PortalObjectsFactory.CreatePropertyBag());
		// The exported element's folder is changed before storing, and the import places the
		// service in that folder.
		element.SetFolderID(to);
		manager.StoreObjectInExportPackage(element);
		manager.EndExport();
		admin.GetWebServices().Delete(service.GetObjectID());

		Import(admin, file);
		IPTWebService back = (IPTWebService) admin.GetWebServices().Open((Integer) manager.UUIDToObjectID(uuid)[1], false);
		assertEquals(to, back.GetAdminFolderID());
		assertEquals("portlet", back.GetProviderInfo().ReadAsString("PTC_HTTPGADGET_URL"));
	}

	@Test
	void importOverwritesTheObjectOfTheSameUUIDAndKeepsTheRequestComment() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		// Stored directly, not deleted before import, so the import meets an existing object with
		// the same UUID.
		IPTUserGroup group = (IPTUserGroup) Create(admin.GetUserGroups(), 101, "Overwritten " + System.nanoTime());
		group.Store();
		group.UnlockObject();
		int groupID = group.GetObjectID();
		IPTMigrationManager manager = Manager(admin);
		// The status comment set here is what the history row shows after the import.
		manager.BulkSetMigrationStatus(PT_CLASSIDS.PT_USERGROUP_ID, new int[] { groupID }, PT_MIGRATION_STATUS_TYPES.PT_MIGRATION_STATUS_APPROVAL_REQUESTED, "please move");
		assertEquals(PT_MIGRATION_STATUS_TYPES.PT_MIGRATION_STATUS_APPROVAL_REQUESTED, manager.QueryMigrationStatus(PT_CLASSIDS.PT_USERGROUP_ID, groupID));
		Path file = Export(admin, 0, null, null, PT_CLASSIDS.PT_USERGROUP_ID, groupID);

		group = (IPTUserGroup) admin.GetUserGroups().Open(groupID, true);
		// This edit after the export is replaced by the exported description when the package is
		// imported.
		group.SetDescription("changed after the export");
		group.Store();
		group.UnlockObject();
		Import(admin, file);
		assertEquals("made to migrate", ((IPTUserGroup) admin.GetUserGroups().Open(groupID, false)).GetDescription());
		assertEquals("please move", manager.QueryMigrationHistory(PT_CLASSIDS.PT_USERGROUP_ID, groupID).ItemAsString(0, PT_PROPIDS.PT_PROPID_MIGRATION_COMMENT));
	}

	@Test
	void refusesCallsOutOfModeAndToNonAdministrators() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		IPTMigrationManager manager = Manager(admin);
		// Before any InitializeForExport or InitializeForImport, storing and retrieving fail; an
		// unknown class ID fails with a different code.
		assertFails(-2147467259, () -> manager.StoreObjectInExportPackage(manager.CreateEmptyMigrationElement()));
		assertFails(-2147467259, () -> manager.RetrieveObjectFromImportPackage(0, 2));
		assertFails(-2147024809, () -> manager.GetObjectCount(9999));

		manager.StoreMappingInProfile("{SOURCE}", "{A}", "{B}");
		assertEquals("{B}", manager.LookupMappingInProfile("{SOURCE}", "{A}"));
		manager.PurgeMigrationProfile("{SOURCE}");
		// After the purge, the mapping stored for that source is gone and the lookup fails.
		assertFails(-2147205120, () -> manager.LookupMappingInProfile("{SOURCE}", "{A}"));

		String name = "Migration user " + System.nanoTime();
		NewUser(admin, name, "pw");
		// A plain user gets a manager too, but each administrative call on it is refused.
		IPTMigrationManager user = Manager(Connect(name, "pw"));
		assertFails(-2147024891, () -> user.CreateEmptyMigrationElement());
		assertFails(-2147024891, () -> user.PurgeMigrationProfile("{SOURCE}"));
		assertFails(-2147024891, () -> user.BulkSetMigrationStatus(PT_CLASSIDS.PT_USERGROUP_ID, new int[] { 1 }, PT_MIGRATION_STATUS_TYPES.PT_MIGRATION_STATUS_APPROVED, "approved"));
	}
}
