/*
 * Exercises the portal's security against a live fixture: access lists on user groups and admin
 * folders, activity rights granted through groups, object locks and the ACL sync map. Each test
 * first calls Setup, which builds a fresh folder, user and group under an administrator session
 * and fills the fields the test body then reads, so tests share no objects. Separate sessions
 * signed in as the new user check what a plain user may do. Refusals are checked by passing an
 * expected code and a call to assertFails, so a refusal with a different code fails the test.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 4: access lists on objects and admin folders, activity rights, object locks. */
class SecurityTest extends PortalFixture
{
	/**
	 * The administrator session that built the fixture objects; tests use it for privileged edits
	 * while other sessions act as the plain user.
	 */
	private IPTSession admin;
	private IPTAdminCatalog catalog;
	private int folderID;
	/**
	 * Login name of the plain user, who signs in with password pw.
	 */
	private String userName;
	private int userID;
	private int groupID;

	/** A folder of this test's own holding a user (password "pw") and a group with that user in it. */
	private void Setup() throws Exception
	{
		admin = ConnectAsAdministrator();
		catalog = admin.GetAdminCatalog();
		// System.nanoTime keeps folder and user names apart between tests and between runs on the
		// same database.
		folderID = NewFolder(catalog, 1, "SEC " + System.nanoTime()).GetObjectID();
		userName = "sec" + System.nanoTime();
		userID = NewUser(admin, userName, "pw").GetObjectID();
		// The group is created inside the new folder, so it takes that folder's ACL, which lets
		// Everyone read.
		IPTUserGroup group = (IPTUserGroup) admin.GetUserGroups().Create(folderID);
		group.SetName(userName + " group");
		// The group is stored before users are added and again afterwards; adding users to a group
		// that was never stored is refused.
		group.Store();
		group.AddUsers(userID);
		group.Store();
		// Releases the administrator session's lock so the user's later opens for editing are not
		// blocked by it.
		group.UnlockObject();
		groupID = group.GetObjectID();
	}

	/**
	 * Matching needs both class and object ID, because a user and a group can share an ID (user 1
	 * and group 1 both exist).
	 */
	private static void RemoveEveryone(IPTAccessList acl)
	{
		for (int i = 0; i < acl.GetCount(); i++)
			if (acl.GetItem(i).GetClassID() == PT_CLASSIDS.PT_USERGROUP_ID && acl.GetItem(i).GetObjectID() == PT_INTRINSICS.PT_USERGROUP_EVERYONE)
				acl.Remove(i);
	}

	@Test
	void objectAccessListDecidesWhoMayReadAndEdit() throws Exception
	{
		Setup();
		// The same manager object is used after each ACL change below, and its answers follow
		// those changes.
		IPTObjectManager userGroups = Connect(userName, "pw").GetUserGroups();
		// The group took its folder's ACL: Everyone may read, not edit or delete
		userGroups.Open(groupID, false);
		// Opening for editing and deleting are both refused while a plain read succeeds.
		assertFails(-2147024891, () -> userGroups.Open(groupID, true));
		assertFails(-2147024891, () -> userGroups.Delete(groupID));

		IPTObject group = (IPTObject) admin.GetUserGroups().Open(groupID, true);
		IPTAccessList acl = group.GetACL();
		int administrators = 0;
		// Scans for the administrators group's entry, matching object and class; the loop assumes
		// that entry is present.
		while (acl.GetItem(administrators).GetObjectID() != PT_INTRINSICS.PT_USERGROUP_SYSADMINS || acl.GetItem(administrators).GetClassID() != PT_CLASSIDS.PT_USERGROUP_ID)
			administrators++;
		final int index = administrators;
		// The administrators' entry cannot be removed from the list.
		assertFails(-2147024891, () -> acl.Remove(index));
		RemoveEveryone(acl);
		// Saves the list without Everyone; the user's plain read is now refused as well.
		group.Store();
		assertFails(-2147024891, () -> userGroups.Open(groupID, false));
		// An administrator asking about another user gets that user's level, not its own
		assertFalse(admin.GetUserGroups().IsObjectAccessible(groupID, userID, 1));
		// User 1 still passes the check at level 15.
		assertTrue(admin.GetUserGroups().IsObjectAccessible(groupID, 1, 15));

		// Gives the user a direct entry at level 7; both the user's own manager and the
		// administrator's then report level 7 for that user.
		acl.Add(PT_CLASSIDS.PT_USER_ID, userID, 7, userName, -1, false);
		group.Store();
		// Without this unlock the user's open for editing at the end would meet the
		// administrator's lock.
		group.UnlockObject();
		assertTrue(userGroups.IsObjectAccessible(groupID, userID, 7));
		assertTrue(admin.GetUserGroups().IsObjectAccessible(groupID, userID, 7));
		((IPTObject) userGroups.Open(groupID, true)).UnlockObject();
	}

	@Test
	void folderAccessListIsInheritedAndPropagated() throws Exception
	{
		Setup();
		// Before is made while the parent still lets Everyone read, so it takes that ACL.
		int before = NewFolder(catalog, folderID, "Before").GetObjectID();
		IPTAdminCatalog userCatalog = Connect(userName, "pw").GetAdminCatalog();
		assertTrue(userCatalog.IsAdminFolderAccessible(before, 1));

		IPTAdminFolder folder = catalog.OpenAdminFolder(folderID, true);
		// Only the parent loses Everyone; folders already inside keep their own copies.
		RemoveEveryone(folder.GetACL());
		folder.Store();
		folder.UnlockObject();
		assertFalse(userCatalog.IsAdminFolderAccessible(folderID, 1));
		// What is made in the folder now takes its ACL; what was there keeps its own until propagated
		int after = NewFolder(catalog, folderID, "After").GetObjectID();
		assertFalse(userCatalog.IsAdminFolderAccessible(after, 1));
		assertTrue(userCatalog.IsAdminFolderAccessible(before, 1));
		// Before can still be opened read-only, since its own ACL is unchanged.
		userCatalog.OpenAdminFolder(before, false);

		// Mode 0 is refused with a code that differs from the access refusals; only the named
		// replace mode is used to propagate.
		assertFails(-2147024809, () -> catalog.PropagateAdminFoldersSecurity(folderID, 0, true));
		// After replacing, Before is closed to the user, and so is the group Setup made in this
		// folder.
		catalog.PropagateAdminFoldersSecurity(folderID, PT_PROPAGATE_SECURITY_MODES.PT_PROPAGATE_SECURITY_REPLACE, true);
		assertFalse(userCatalog.IsAdminFolderAccessible(before, 1));
		// A new session is used so the check reflects the propagated ACLs.
		assertFails(-2147024891, () -> Connect(userName, "pw").GetUserGroups().Open(groupID, false));
	}

	@Test
	void activityRightsFollowGroupGrants() throws Exception
	{
		Setup();
		int right = PT_ACTIVITY_RIGHTS.PT_ACTIVITY_RIGHT_CREATE_FILTERS;
		// Each check uses a new session, signed in after the change being tested; here the group
		// holds no grant yet.
		assertFalse(Connect(userName, "pw").GetSessionInfo().CheckForActivityRight(right));
		IPTActivityGroups rights = (IPTActivityGroups) admin.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_ACTIVITY_SECURITY_MANAGER, false);
		rights.GrantRightToGroups(right, new Object[] { groupID });
		// The test expects the new grant in the last row of the holders query, so it relies on
		// that row order.
		IPTQueryResult holders = rights.QueryGroups(right, PT_PROPIDS.PT_PROPID_ALL, 0, -1);
		assertEquals(groupID, holders.ItemAsInt(holders.RowCount() - 1, PT_PROPIDS.PT_PROPID_OBJECTID));
		IPTSession user = Connect(userName, "pw");
		assertTrue(user.GetSessionInfo().CheckForActivityRight(right));
		// Holding a right is not the right to hand it on
		IPTActivityGroups userRights = (IPTActivityGroups) user.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_ACTIVITY_SECURITY_MANAGER, false);
		assertFails(-2147024891, () -> userRights.GrantRightToGroups(PT_ACTIVITY_RIGHTS.PT_ACTIVITY_RIGHT_CREATE_USERS, new Object[] { groupID }));

		// After revoking, a new sign-in no longer has the right.
		rights.RevokeRightFromGroups(right, new Object[] { groupID });
		assertFalse(Connect(userName, "pw").GetSessionInfo().CheckForActivityRight(right));
	}

	@Test
	void locksKeepOthersOutUntilReleased() throws Exception
	{
		Setup();
		// Opening for editing locks the group for the administrator session, and nothing unlocks
		// it after Store.
		IPTObject group = (IPTObject) admin.GetUserGroups().Open(groupID, true);
		group.GetACL().Add(PT_CLASSIDS.PT_USER_ID, userID, 7, userName, -1, false);
		group.Store();
		IPTSession user = Connect(userName, "pw");
		// The user now has an entry on the group, yet opening for editing fails with a code unlike
		// the access refusal while the lock is held.
		assertFails(-2147205113, () -> user.GetUserGroups().Open(groupID, true));
		IPTObject unlocked = (IPTObject) user.GetUserGroups().Open(groupID, false);
		// While another session holds the lock, LockObject returns false instead of throwing.
		assertFalse(unlocked.LockObject());
		// The lock manager itself is closed to the plain user.
		assertFails(-2147024891, () -> user.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_LOCKMANAGER, false));

		IPTLockManager locks = (IPTLockManager) admin.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_LOCKMANAGER, false);
		IPTQueryResult lock = locks.QuerySingleObject(groupID, PT_CLASSIDS.PT_USERGROUP_ID);
		// Exactly one lock row exists for the group.
		assertEquals(1, lock.RowCount());
		assertEquals(1, lock.ItemAsInt(0, 65536));
		// An administrator breaks the lock: the old holder can no longer store, the other user gets in
		locks.UnlockObject(groupID, PT_CLASSIDS.PT_USERGROUP_ID);
		assertEquals(0, locks.QuerySingleObject(groupID, PT_CLASSIDS.PT_USERGROUP_ID).RowCount());
		group.SetDescription("changed");
		// The administrator's object still carries its edits, but Store now fails because its lock
		// was broken.
		assertFails(-2147205112, () -> group.Store());
		// With the lock gone, the user's read-only object can take it.
		assertTrue(unlocked.LockObject());
		unlocked.UnlockObject();
	}

	@Test
	void aclSyncMapFollowsItsMappings() throws Exception
	{
		Setup();
		IPTACLSyncMap map = (IPTACLSyncMap) admin.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_ACLSYNCMAP, false);
		String domain = "SECDOM" + System.nanoTime();
		map.AddMapping(PT_ACLSYNC_MAPPINGTYPES.PT_ACLSYNCMAPPING_DOMAIN, domain, "");
		map.SetDataSourceID(78);
		// External entries are given as three column arrays, domain, name and class ID, one entry
		// each; with the domain mapped they turn into a one-entry ACL.
		Object[][] external = { { domain }, { userName }, { PT_CLASSIDS.PT_USER_ID } };
		assertEquals(1, map.GetACL(external).GetCount());
		// Another map opened meanwhile leaves this one's mappings alone
		admin.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_ACLSYNCMAP, false);
		assertEquals(1, map.GetACL(external).GetCount());
		// With its domain mappings cleared, the same external list gives no entries.
		map.ClearMappings(PT_ACLSYNC_MAPPINGTYPES.PT_ACLSYNCMAPPING_DOMAIN);
		assertEquals(0, map.GetACL(external).GetCount());
	}
}
