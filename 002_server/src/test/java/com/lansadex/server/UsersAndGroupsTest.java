/*
 * Tests user and group management through administrator sessions: creating, querying and deleting
 * users, unique names, nested and dynamic groups, built-in users and groups that resist change,
 * and user info and profile pages. Names include nanoTime so tests can share one portal. Objects
 * are made through fixture helpers, and sessions signed in as the new users check what those users
 * see. IDs turns query results into lists so membership can be checked with contains and equals.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 3: users and groups, group membership, user info and profiles. */
class UsersAndGroupsTest extends PortalFixture
{
	/** The IDs in column OBJECTID of a query result. */
	static List<Object> IDs(IPTQueryResult result)
	{
		// Reads column 1 of each row as an int and boxes it, so the list equals a List.of of
		// Integers.
		Object[] ids = new Object[result.RowCount()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = result.ItemAsInt(i, 1);
		return Arrays.asList(ids);
	}

	@Test
	void createsQueriesGroupsAndDeletesUsers() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String name = "Member " + System.nanoTime();
		IPTUserGroup group = NewGroup(admin, name + " group");
		int userID = NewUser(admin, name, "pw").GetObjectID();
		// A new user is at once a direct member of group 51.
		assertTrue(IDs(((IPTUser) admin.GetUsers().Open(userID, false)).QueryDirectGroups()).contains(51));

		group.AddUsers(userID);
		assertEquals(List.of(userID), IDs(group.QueryUsers()));
		// A fresh sign-in lists the new group among its group IDs; the result is cast to Object[]
		// for Arrays.asList.
		assertTrue(Arrays.asList((Object[]) Connect(name, "pw").GetSessionInfo().GetCurrentUserGroupIDs()).contains(group.GetObjectID()));

		IPTUser opened = (IPTUser) admin.GetUsers().Open(userID, false);
		assertEquals(name, opened.GetLoginName());
		// A query whose filter holds the login name returns only this user.
		assertEquals(List.of(userID), IDs(admin.GetUsers().Query(0x11, -1, 0x10, 0, -1, new Object[][] { { 0x10 }, { 1 }, { name } })));
		assertArrayEquals(new int[] { userID }, admin.GetUsers().LookupObjectIdFromName(name));

		admin.GetUsers().Delete(userID);
		// After deletion, signing in fails with the same code as for an unknown user, and the
		// group has no members left.
		assertFails(-2147204095, () -> Connect(name, "pw"));
		assertEquals(0, group.QueryUsers().RowCount());
		admin.GetUserGroups().Delete(group.GetObjectID());
		assertEquals(0, admin.GetUserGroups().QuerySingleObject(group.GetObjectID()).RowCount());
	}

	@Test
	void aTakenLoginNameIsStoredRenamed() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String name = "Twin " + System.nanoTime();
		// Different passwords tell the two users apart at sign-in.
		int first = NewUser(admin, name, "Alder-1").GetObjectID();
		int second = NewUser(admin, name, "Birch-2").GetObjectID();
		// The second user with a taken login name is stored as the name with (2) added.
		assertEquals(name + " (2)", ((IPTUser) admin.GetUsers().Open(second, false)).GetLoginName());
		assertEquals(first, Connect(name, "Alder-1").GetSessionInfo().GetCurrentUserID());
		assertEquals(second, Connect(name + " (2)", "Birch-2").GetSessionInfo().GetCurrentUserID());
		// The original name with the second user's password fails as a wrong password.
		assertFails(-2147204094, () -> Connect(name, "Birch-2"));
	}

	@Test
	void aTakenGroupNameIsRenamedInItsFolderOnly() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String name = "Drivers " + System.nanoTime();
		NewGroup(admin, name);
		IPTUserGroup second = NewGroup(admin, name);
		// A group with the same name in another folder keeps its name unchanged.
		IPTUserGroup elsewhere = (IPTUserGroup) admin.GetUserGroups().Create(NewFolder(admin.GetAdminCatalog(), 1, name).GetObjectID());
		elsewhere.SetName(name);
		elsewhere.Store();
		assertEquals(name + " (2)", ((IPTUserGroup) admin.GetUserGroups().Open(second.GetObjectID(), false)).GetName());
		assertEquals(name, ((IPTUserGroup) admin.GetUserGroups().Open(elsewhere.GetObjectID(), false)).GetName());
	}

	@Test
	void nestedGroupsFlattenCopyAndRefuseCycles() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String name = "Nested " + System.nanoTime();
		IPTUserGroup parent = NewGroup(admin, name + " parent");
		IPTUserGroup child = NewGroup(admin, name + " child");
		IPTUser user = NewUser(admin, name, "pw");
		child.AddUsers(user.GetObjectID());
		parent.AddChildGroups(child.GetObjectID());
		// Membership through a child group shows only among the flattened groups.
		assertTrue(IDs(user.QueryFlattenedGroups()).contains(parent.GetObjectID()));
		assertTrue(!IDs(user.QueryDirectGroups()).contains(parent.GetObjectID()));
		// Making the parent a child of its own child would form a cycle and is refused.
		assertFails(-2147205083, () -> child.AddChildGroups(parent.GetObjectID()));

		parent.RemoveChildGroups(child.GetObjectID());
		assertTrue(!IDs(user.QueryFlattenedGroups()).contains(parent.GetObjectID()));

		// A copied group has the same members and child groups, under its own unique name.
		parent.AddChildGroups(child.GetObjectID());
		parent.AddUsers(user.GetObjectID());
		// Releases the parent's lock before it is cloned.
		parent.UnlockObject();
		// Clone returns the new group's ID, which is then opened read-only.
		IPTUserGroup copy = (IPTUserGroup) admin.GetUserGroups().Open(admin.GetUserGroups().Clone(parent.GetObjectID(), name + " copy"), false);
		assertEquals(List.of(user.GetObjectID()), IDs(copy.QueryUsers()));
		assertEquals(List.of(child.GetObjectID()), IDs(copy.QueryDirectChildGroups()));
		assertTrue(!copy.GetUniqueAuthName().equals(parent.GetUniqueAuthName()));
	}

	@Test
	void builtInUsersAndGroupsAreKept() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		// User 1 and group 51 cannot be deleted; cloning group 51 and cloning user 1 are refused
		// with different codes.
		assertFails(-2147205087, () -> admin.GetUsers().Delete(1));
		assertFails(-2147205087, () -> admin.GetUserGroups().Delete(51));
		assertFails(-2147024891, () -> admin.GetUserGroups().Clone(51, "Everyone copy"));
		assertFails(-2147467263, () -> admin.GetUsers().Clone(1, "Administrator copy"));
		IPTUserGroup everyone = (IPTUserGroup) admin.GetUserGroups().Open(51, false);
		// No user can be added to group 51, and user 1 cannot be removed from group 1.
		assertFails(-2147024891, () -> everyone.AddUsers(2));
		IPTUserGroup administrators = (IPTUserGroup) admin.GetUserGroups().Open(1, false);
		assertFails(-2147024891, () -> administrators.RemoveUsers(1));
		// A group created in folder 101 but never stored refuses members.
		IPTUserGroup unsaved = (IPTUserGroup) admin.GetUserGroups().Create(101);
		assertFails(-2147024891, () -> unsaved.AddUsers(1));

		String name = "Plain " + System.nanoTime();
		NewUser(admin, name, "pw");
		IPTSession plain = Connect(name, "pw");
		// A plain user may not create users.
		assertFails(-2147024891, () -> plain.GetUsers().Create(100));
	}

	@Test
	void dynamicMembersFollowTheirRule() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String name = "Dynamic " + System.nanoTime();
		int title = NewUserProperty(admin, name + " title");
		IPTUserGroup staff = NewGroup(admin, name + " staff");
		int[] users = new int[3];
		for (int i = 0; i < users.length; i++)
		{
			IPTUser user = NewUser(admin, name + " " + i, "pw");
			// Property data is two column arrays, IDs then values; user 1 gets Clerk, users 0 and
			// 2 Engineer.
			user.GetObjectProperties().SetPropertyData(new Object[][] { { title }, { i == 1 ? "Clerk" : "Engineer" } });
			users[i] = user.GetObjectID();
		}
		staff.AddUsers(new int[] { users[0], users[1] });

		// Members of staff whose title contains "Eng": user 0 only (user 2 is no member, user 1 no engineer).
		IPTFilter rule = PortalObjectsFactory.CreateSearchFilter();
		IPTPropertyFilterClauses and = (IPTPropertyFilterClauses) rule.GetNewFilterItem(PT_FILTER_ITEM_TYPES.PT_FILTER_ITEM_CLAUSES);
		and.SetOperator(PT_BOOLOPS.PT_BOOLOP_AND);
		IPTPropertyFilterStatement member = (IPTPropertyFilterStatement) rule.GetNewFilterItem(PT_FILTER_ITEM_TYPES.PT_FILTER_ITEM_STATEMENT);
		// This statement, operand -1 with the staff group's ID, is the membership test the rule
		// combines with the title test.
		member.SetOperand(-1);
		member.SetOperator(PT_FILTEROPS.PT_FILTEROP_EQ);
		member.SetValue(staff.GetObjectID());
		IPTPropertyFilterStatement engineer = (IPTPropertyFilterStatement) rule.GetNewFilterItem(PT_FILTER_ITEM_TYPES.PT_FILTER_ITEM_STATEMENT);
		engineer.SetOperand(title);
		engineer.SetOperator(PT_FILTEROPS.PT_FILTEROP_CONTAINS);
		engineer.SetValue("Eng");
		// Both statements are added at positions 0 and 1 and joined by AND.
		and.AddItem(member, 0);
		and.AddItem(engineer, 1);
		rule.SetPropertyFilter(and);

		IPTUserGroup engineers = (IPTUserGroup) admin.GetUserGroups().Create(101);
		engineers.SetName(name + " engineers");
		engineers.SetDynamicMembershipRule(rule);
		// The group is stored and unlocked before its members are computed.
		engineers.Store();
		engineers.UnlockObject();
		engineers.UpdateDynamicMembers();
		// With flags true and false only user 0 comes back; with false and true nobody does.
		assertEquals(List.of(users[0]), IDs(engineers.QueryUsers(true, false)));
		assertEquals(0, engineers.QueryUsers(false, true).RowCount());
		assertTrue(IDs(((IPTUser) admin.GetUsers().Open(users[0], false)).QueryFlattenedGroups()).contains(engineers.GetObjectID()));

		// A rule that would make the group a member of itself is refused when stored.
		IPTUserGroup edit = (IPTUserGroup) admin.GetUserGroups().Open(engineers.GetObjectID(), true);
		// The rule still holds this statement, so changing it makes the rule point at the group
		// itself.
		member.SetValue(engineers.GetObjectID());
		edit.SetDynamicMembershipRule(rule);
		assertFails(-2147205083, () -> edit.Store());
	}

	@Test
	void userInfoAndProfilePagesShowMappedProperties() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String name = "Profile " + System.nanoTime();
		int title = NewUserProperty(admin, name + " title");
		IPTProfileManager profiles = (IPTProfileManager) admin.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_PROFILE_MANAGER, false);
		Object[][] map = profiles.GetUserInfoMap();
		// Copies both columns one entry longer to append a property ID to column 0 and its display
		// name to column 1.
		Object[][] more = { Arrays.copyOf(map[0], map[0].length + 1), Arrays.copyOf(map[1], map[1].length + 1) };
		more[0][map[0].length] = title;
		more[1][map[0].length] = name + " Title";
		profiles.SetUserInfoMap(more);

		int userID = NewUser(admin, name, "pw").GetObjectID();
		profiles.GetUserProperties(userID, true).SetPropertyData(new Object[][] { { title }, { "Engineer" } });
		// The value is found under the display name given in the map.
		assertEquals("Engineer", profiles.GetUserInfo(userID).GetSetting(name + " Title"));
		IPTSession self = Connect(name, "pw");
		assertEquals("Engineer", self.GetUserInfo().GetSetting(name + " Title"));
		assertEquals(name, self.GetUserInfo().GetFullName());
		// Others see a user's info only through properties their groups may edit (the title is read-only to Everyone).
		NewUser(admin, name + " peer", "pw");
		IPTSession peer = Connect(name + " peer", "pw");
		assertNull(((IPTProfileManager) peer.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_PROFILE_MANAGER, false)).GetUserInfo(userID).GetSetting(name + " Title"));

		IPTProfileSection section = (IPTProfileSection) admin.GetProfileSections().Create(4);
		section.SetName(name + " section");
		section.SetChildProperties(new Object[] { title });
		// Child properties must be given as IDs; a string is refused.
		assertFails(-2147024809, () -> section.SetChildProperties(new Object[] { "title" }));
		section.Store();
		// Created with folder argument 100, yet the page is read back with admin folder 4.
		IPTProfilePage page = (IPTProfilePage) admin.GetProfilePages().Create(100);
		page.SetName(name + " page");
		page.SetChildSections(new Object[] { section.GetObjectID() });
		page.Store();

		// Pages are kept in the profile layout folder and every user may read them.
		IPTProfilePage seen = (IPTProfilePage) self.GetProfilePages().Open(page.GetObjectID(), false);
		assertEquals(4, seen.GetAdminFolderID());
		assertArrayEquals(new Object[] { section.GetObjectID() }, seen.GetChildSections());
		IPTQueryResult properties = ((IPTProfileSection) self.GetProfileSections().Open(section.GetObjectID(), false)).GetProperties();
		assertEquals(List.of(title), IDs(properties));
		// Column 16 of the properties result holds the property's name.
		assertEquals(name + " title", properties.ItemAsString(0, 16));
	}

	@Test
	void aMovedProfilePageKeepsItsPosition() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		IPTProfilePage page = (IPTProfilePage) admin.GetProfilePages().Create(100);
		page.SetName("Moved " + System.nanoTime());
		// Store returns the new page's ID.
		int pageID = Store(page);
		IPTProfilePage edit = (IPTProfilePage) admin.GetProfilePages().Open(pageID, true);
		edit.SetPosition(3);
		Store(edit);
		// The position set on an edited copy is kept after storing.
		assertEquals(3, ((IPTProfilePage) admin.GetProfilePages().Open(pageID, false)).GetPosition());
	}

	@Test
	void aUserInfoMapWithAShortColumnChangesNothing() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		IPTProfileManager profiles = (IPTProfileManager) admin.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_PROFILE_MANAGER, false);
		Object[][] map = profiles.GetUserInfoMap();
		// Column 0 gets one more item than column 1.
		Object[][] shortColumn = { Arrays.copyOf(map[0], map[0].length + 1), map[1] };
		shortColumn[0][map[0].length] = 26;
		// Columns of different lengths make SetUserInfoMap throw a RuntimeException.
		assertThrows(RuntimeException.class, () -> profiles.SetUserInfoMap(shortColumn));
		// The map is as it was, and may be set again.
		assertArrayEquals(map, profiles.GetUserInfoMap());
		profiles.SetUserInfoMap(map);
		assertArrayEquals(map, profiles.GetUserInfoMap());
	}
}
