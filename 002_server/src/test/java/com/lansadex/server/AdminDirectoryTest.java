/*
 * Two tests that drive a portal as the administrator and as Guest. The first builds folders under
 * folder 1, then follows one filter through create, store, query, clone, folder copy, move and
 * delete, checking paths and folder membership after each step. The second expects each forbidden
 * operation to fail with its specific code. Folder names carry a nanosecond suffix, so repeated
 * runs against the same database do not clash.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Job 5: admin folders and the objects in them, through the admin catalog and the generic object managers. */
class AdminDirectoryTest extends PortalFixture
{
	/**
	 * Steps depend on one another: the folder copy expects what a holds by then, and the moves and
	 * deletes act on objects made earlier.
	 */
	@Test
	void foldersAndObjectsThroughTheCatalog() throws Exception
	{
		IPTAdminCatalog catalog = ConnectAsAdministrator().GetAdminCatalog();
		// The copied folder's expected name, name + " (2)", is derived from this unique name.
		String name = "AD " + System.nanoTime();
		// a and b are siblings under folder 1; Sub sits under a.
		int a = NewFolder(catalog, 1, name).GetObjectID();
		int sub = NewFolder(catalog, a, "Sub").GetObjectID();
		int b = NewFolder(catalog, 1, name + " B").GetObjectID();
		IPTAdminFolder opened = catalog.OpenAdminFolder(sub, false);
		// The path runs from the root name down through a to Sub, joined with backslashes.
		assertEquals("\\Admin Objects\\" + name + "\\Sub", opened.GetPath());
		assertEquals(a, opened.GetParentFolderID());

		// One class through the generic manager the catalog hands out: create, store, open, query, copy, delete
		IPTObjectManager filters = catalog.GetObjectManager(PT_CLASSIDS.PT_FILTER_ID);
		IPTObject filter = (IPTObject) filters.Create(a);
		filter.SetName("AD filter");
		filter.Store();
		// Unlocking after Store releases the object, so later opens, clones and deletes are not
		// held up by it.
		filter.UnlockObject();
		int id = filter.GetObjectID();
		assertEquals(a, ((IPTObject) filters.Open(id, false)).GetAdminFolderID());
		IPTQueryResult inA = catalog.OpenAdminFolder(a, false).QueryObjects(false);
		// Row 0 is the filter because it is the only object stored in a at this point.
		assertEquals(id, inA.ItemAsInt(0, PT_PROPIDS.PT_PROPID_OBJECTID));
		IPTQueryResult byManager = filters.Query(PT_PROPIDS.PT_PROPID_ALL, a, PT_PROPIDS.PT_PROPID_NAME, 0, -1, null);
		assertEquals("AD filter", byManager.ItemAsString(0, PT_PROPIDS.PT_PROPID_NAME));
		// A clone into another folder keeps the name, while the overload taking a string gives
		// "Copy of AD filter".
		int copy = filters.Clone(id, b);
		assertEquals("AD filter", ((IPTObject) filters.Open(copy, false)).GetName());
		assertEquals("Copy of AD filter", ((IPTObject) filters.Open(filters.Clone(id, ""), false)).GetName());

		// A folder copy takes its objects and subfolders along; a sibling's name is made unique
		catalog.CopyAdminFolder(a, 1);
		IPTQueryResult roots = catalog.GetRootAdminFolder().QuerySubfolders(PT_PROPIDS.PT_PROPID_ALL, 0, null, 0, -1, null);
		// A row limit of 1 instead of -1 returns a single row, while the -1 query above returns
		// every root folder to search.
		assertEquals(1, catalog.GetRootAdminFolder().QuerySubfolders(PT_PROPIDS.PT_PROPID_ALL, 0, null, 0, 1, null).RowCount());
		int copied = 0;
		// copied stays 0 if no row matches, and opening folder 0 would then fail.
		for (int i = 0; i < roots.RowCount(); i++)
			if ((name + " (2)").equals(roots.ItemAsString(i, PT_PROPIDS.PT_PROPID_NAME)))
				copied = roots.ItemAsInt(i, PT_PROPIDS.PT_PROPID_OBJECTID);
		IPTAdminFolder copiedFolder = catalog.OpenAdminFolder(copied, false);
		// The copy carries a's objects at copy time and its one subfolder Sub.
		assertEquals(2, copiedFolder.QueryObjects(false).RowCount());
		assertEquals(1, copiedFolder.QuerySubfoldersCount());

		// Column-major: the first row lists class IDs, the second object IDs; the copy moves from
		// b into sub.
		Object[] moved = catalog.MoveObjectsBetweenAdminFolders(new Object[][] { { PT_CLASSIDS.PT_FILTER_ID }, { copy } }, b, sub);
		assertEquals(0, moved[0]);
		assertEquals(sub, ((IPTObject) filters.Open(copy, false)).GetAdminFolderID());
		// A move into a folder held locked is refused and leaves the folder to move free
		IPTAdminFolder held = catalog.OpenAdminFolder(b, true);
		assertFails(-2147205113, () -> catalog.MoveAdminFolder(sub, b));
		held.UnlockObject();
		catalog.MoveAdminFolder(sub, b);
		assertEquals("\\Admin Objects\\" + name + " B\\Sub", catalog.OpenAdminFolder(sub, false).GetPath());
		// Deleting a also removes the original filter inside it; Sub was moved out first, so it
		// survives.
		catalog.DeleteAdminFolder(a);
		assertFails(-2147024891, () -> catalog.OpenAdminFolder(a, false));
		assertFails(-2147205120, () -> filters.Open(id, false));
		// The moved copy was the only object in sub, so sub ends empty.
		filters.Delete(copy);
		assertEquals(0, catalog.OpenAdminFolder(sub, false).QueryObjects(false).RowCount());
	}

	@Test
	void directoryRulesRefuseWhatTheyMust() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		IPTAdminCatalog catalog = admin.GetAdminCatalog();
		IPTAdminFolder parent = NewFolder(catalog, 1, "AD rules " + System.nanoTime());
		int a = parent.GetObjectID();
		int child = NewFolder(catalog, a, "Child").GetObjectID();
		IPTObjectManager filters = catalog.GetObjectManager(PT_CLASSIDS.PT_FILTER_ID);
		IPTObject filter = (IPTObject) filters.Create(a);
		filter.SetName("AD rule filter");
		filter.Store();
		filter.UnlockObject();

		// Even the administrator may not create or clone an object straight into folder 1, and the
		// two refusals carry different codes.
		assertFails(-2147024891, () -> filters.Create(1));
		assertFails(-2147024809, () -> filters.Clone(filter.GetObjectID(), 1));
		assertFails(-2147024891, () -> catalog.CreateAdminFolder(3, PT_ADMIN_FOLDER_TYPES.PT_ADMIN_FOLDER_TYPE_REGULARFOLDER));
		assertFails(-2147205087, () -> catalog.DeleteAdminFolder(2));
		assertFails(-2147205087, () -> admin.GetUserGroups().Delete(51));
		// Moving a folder into its own child would make it its own ancestor.
		assertFails(-2147024891, () -> catalog.MoveAdminFolder(a, child));
		// An ID that never existed fails with the same code as the deleted filter in the first
		// test.
		assertFails(-2147205120, () -> filters.Open(987654, false));

		// Guest reads the folder (Everyone has read) but may not change anything in it
		IPTSession guest = Connect("Guest", "");
		IPTAdminCatalog guestCatalog = guest.GetAdminCatalog();
		assertEquals(parent.GetName(), guestCatalog.OpenAdminFolder(a, false).GetName());
		// Asking for the lock counts as a change, so only the unlocked open succeeds.
		assertFails(-2147024891, () -> guestCatalog.OpenAdminFolder(a, true));
		assertFails(-2147024891, () -> guestCatalog.CreateAdminFolder(a, PT_ADMIN_FOLDER_TYPES.PT_ADMIN_FOLDER_TYPE_REGULARFOLDER));
		assertFails(-2147024891, () -> guest.GetFilters().Create(a));
		assertFails(-2147024891, () -> guest.GetFilters().Delete(filter.GetObjectID()));
	}
}
