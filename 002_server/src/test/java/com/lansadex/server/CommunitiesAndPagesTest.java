/*
 * Tests communities built from community templates and page templates: their pages, site map
 * folders and links, preferences and gadget settings, plus personal pages, subportals with guest
 * logins, invitations and bulk subscription. The private helpers chain folder, pageTemplate,
 * communityTemplate and community, each taking the ID the previous one returns, so every test
 * starts from a fresh community in its own admin folder. All objects get unique names from name(),
 * so tests sharing one database do not collide. Outcomes are read back through query results and
 * lookups, and refusals are checked by error code through assertFails.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.server.impl.community.PTSubPortalManager;
import com.lansadex.server.impl.community.SiteMapFolderInfoCacheEntry;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTSession;

/**
 * Job 7: communities built from community and page templates, their pages, site map and
 * preferences; my pages; subportals and guest logins; invitations; bulk subscription.
 */
class CommunitiesAndPagesTest extends PortalFixture
{
	/** Seeded portlets: the community links portlet and the navigation header portlet. */
	private static final int PORTLET = 7, HEADER_PORTLET = 30;
	/**
	 * Counter for name(); together with nanoTime it keeps two names made in the same clock tick
	 * distinct.
	 */
	private static int n;

	private static String name(String what)
	{
		// For example, the third call name("Home") gives "Home <nanos>.3".
		return what + " " + System.nanoTime() + "." + (++n);
	}

	private static int folder(IPTSession s)
	{
		// The admin folder every object of one test is created in.
		return NewFolder(s.GetAdminCatalog(), 1, name("communities")).GetObjectID();
	}

	private static int pageTemplate(IPTSession s, int folderID, String pageName)
	{
		IPTPageTemplate pt = (IPTPageTemplate)s.GetPageTemplates().Create(folderID);
		pt.SetName(name("page template"));
		pt.SetDefaultPageName(pageName);
		// The template is stored first and its portlet added afterwards; communities built from it
		// get that portlet on their page.
		int id = Store(pt);
		pt.AddGadgetEx(PORTLET, 0);
		return id;
	}

	private static int communityTemplate(IPTSession s, int folderID, int pageTemplateID)
	{
		IPTCommunityTemplate ct = (IPTCommunityTemplate)s.GetCommunityTemplates().Create(folderID);
		ct.SetName(name("community template"));
		int id = Store(ct);
		// Added after Store, so the template already has an ID when the page template joins it.
		ct.AddPageTemplate(pageTemplateID);
		return id;
	}

	private static IPTCommunity community(IPTSession s, int folderID, int templateID, boolean inherit)
	{
		IPTCommunity c = (IPTCommunity)s.GetCommunities().Create(folderID);
		c.SetName(name("community"));
		c.SetCommunityTemplateID(templateID);
		// Whether the community follows later changes to its template, as communityTemplateRules
		// checks.
		c.SetInheritCommunityTemplate(inherit);
		// Reopened after Store so the caller gets the stored community, with the page built from
		// the template.
		return (IPTCommunity)s.GetCommunities().Open(Store(c), false);
	}

	@Test
	void communityIsBuiltFromItsTemplates() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		String home = name("Home");
		int ptID = pageTemplate(s, fID, home);
		IPTCommunity c = community(s, fID, communityTemplate(s, fID, ptID), false);
		int cID = c.GetObjectID();

		// the template's page, with the template's portlet, in the community's own admin folder
		IPTQueryResult pages = c.QueryPages(0);
		assertEquals(1, pages.RowCount());
		// Column 1 of the page query holds the page ID, as the later OpenPage and lookups rely on.
		int homeID = pages.ItemAsInt(0, 1);
		IPTMyPortal page = c.OpenPage(homeID);
		assertEquals(home, page.GetPageName());
		assertEquals(cID, page.GetCommunityID());
		// The template's portlet is on the community page, read from column 1 of the gadget query.
		assertEquals(PORTLET, page.QueryGadgets().ItemAsInt(0, 1));
		assertEquals(1, s.GetAdminCatalog().OpenAdminFolder(c.GetAdminFolderID(), false).GetFolderType());
		assertEquals(cID, ((IPTCommunityManager)s.GetCommunities()).GetCommunityIDGivenPageID(homeID));

		// the creator is a member
		IPTQueryResult mine = ((IPTCommunityManager)s.GetCommunities()).QueryMemberships();
		// Every membership row is scanned, so the test does not depend on row order.
		boolean member = false;
		for (int i = 0; i < mine.RowCount(); i++)
			member |= cID == mine.ItemAsInt(i, 1);
		assertTrue(member);

		// pages added and removed
		int second = c.AddPage(name("Second"), 1, ptID, 0);
		assertEquals(2, c.QueryPages(0).RowCount());
		c.RemovePage(second);
		assertEquals(1, c.QueryPages(0).RowCount());

		// site map under the community's root
		IPTSiteMapFolder root = c.GetSiteMapRoot();
		String links = name("Links");
		IPTSiteMapFolder sub = root.CreateSubfolder(links, "");
		// Paths join folder names with a backslash under the root's name.
		assertEquals(root.GetName() + "\\" + links, sub.GetPath());
		assertEquals(root.GetObjectID(), sub.GetParentFolderID());
		assertEquals(1, root.QuerySubfolders(false).RowCount());
		IPTSiteMapLink link = sub.CreateLink();
		link.SetName("Home page");
		link.SetLinkClassID(PT_CLASSIDS.PT_SITEMAPWEBLINK_ID);
		link.SetLinkURL("http://127.0.0.1/");
		link.Store();
		// Column 16 of the link query holds the link name.
		assertEquals("Home page", sub.QueryLinks().ItemAsString(0, 16));

		// community info, as the pages read it
		IPTCommunityInfo info = ((IPTCommunityManager)s.GetCommunities()).CachedOpenCommunityInfo(cID, true);
		assertEquals(c.GetName(), info.GetName());
		assertEquals(root.GetObjectID(), info.GetSiteMapRootID());

		// deleting the community takes its folder and pages with it
		s.GetCommunities().Delete(cID);
		// Zero rows means the community and its page are both gone.
		assertEquals(0, s.GetCommunities().QuerySingleObject(cID).RowCount());
		assertEquals(0, s.GetPages().QuerySingleObject(homeID).RowCount());
	}

	@Test
	void communityTemplateRules() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		int ptID = pageTemplate(s, fID, name("Home"));
		int ctID = communityTemplate(s, fID, ptID);

		// a community needs a template; a page template goes into a community template once
		IPTCommunity none = (IPTCommunity)s.GetCommunities().Create(fID);
		none.SetName(name("no template"));
		// Storing a community that has no community template is refused.
		assertFails(-2147205114, () -> Store(none));
		IPTCommunityTemplate ct = (IPTCommunityTemplate)s.GetCommunityTemplates().Open(ctID, false);
		// The template already holds this page template, so a second add is refused.
		assertFails(-2147199744, () -> ct.AddPageTemplate(ptID));

		// pages of an inheriting community are the template's and cannot be removed
		IPTCommunity inheriting = community(s, fID, ctID, true);
		IPTCommunity own = community(s, fID, ctID, false);
		int inheritedPage = inheriting.QueryPages(0).ItemAsInt(0, 1);
		// An inheriting community's page belongs to the template and cannot be removed, even by
		// the administrator.
		assertFails(-2147199738, () -> inheriting.RemovePage(inheritedPage));
		// a page of one community is not another's
		assertFails(-2147467259, () -> own.RemovePage(inheritedPage));

		// on another template, the old template's page goes and the new template's comes
		int otherPtID = pageTemplate(s, fID, name("Other"));
		// Opened with true for editing before the template is changed and stored.
		IPTCommunity moved = (IPTCommunity)s.GetCommunities().Open(inheriting.GetObjectID(), true);
		moved.SetCommunityTemplateID(communityTemplate(s, fID, otherPtID));
		Store(moved);
		IPTQueryResult pages = moved.QueryPages(0);
		assertEquals(1, pages.RowCount());
		// The old template's page is deleted, and the single remaining page is built from the new
		// template.
		assertEquals(0, s.GetPages().QuerySingleObject(inheritedPage).RowCount());
		assertEquals(otherPtID, ((IPTPage)s.GetPages().Open(pages.ItemAsInt(0, 1), false)).GetPageTemplateID());

		// a new header on the template reaches only the inheriting communities
		IPTCommunity second = community(s, fID, ctID, true);
		((IPTServerContext)ct).LockObject();
		ct.SetHeaderID(HEADER_PORTLET);
		Store(ct);
		// The inheriting community reports the header as the negated ID, -30, while the community
		// with its own copy keeps 0.
		assertEquals(-HEADER_PORTLET, ((IPTCommunity)s.GetCommunities().Open(second.GetObjectID(), false)).GetHeaderID());
		assertEquals(0, ((IPTCommunity)s.GetCommunities().Open(own.GetObjectID(), false)).GetHeaderID());
	}

	@Test
	void copyOfACommunityHasItsOwnSiteMap() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		IPTCommunity c = community(s, fID, communityTemplate(s, fID, pageTemplate(s, fID, name("Home"))), false);
		c.GetSiteMapRoot().CreateSubfolder(name("Links"), "");
		c.AddPreference("Color", "blue", 0, PT_PREF_TYPES.PT_PREFTYPE_ALL_USERS);

		// Clone returns the new community's ID, placed in a second fresh folder.
		IPTCommunity copy = (IPTCommunity)s.GetCommunities().Open(s.GetCommunities().Clone(c.GetObjectID(), folder(s)), false);
		assertEquals(c.GetName(), copy.GetName());
		assertEquals(1, copy.QueryPages(0).RowCount());
		// The copy's page and site map root are new objects, yet the site map subfolder and the
		// preference are copied.
		assertTrue(copy.QueryPages(0).ItemAsInt(0, 1) != c.QueryPages(0).ItemAsInt(0, 1));
		assertTrue(copy.GetSiteMapRoot().GetObjectID() != c.GetSiteMapRoot().GetObjectID());
		assertEquals(1, copy.GetSiteMapRoot().QuerySubfolders(false).RowCount());
		// Lookups return a two-row array with values in row 1, so [1][0] is the first value.
		assertEquals("blue", copy.LookupPreference("Color", 0, PT_PREF_TYPES.PT_PREFTYPE_ALL_USERS)[1][0]);
	}

	@Test
	void aRefusedPageCopyLeavesNewPagesTheirTemplatePortlets() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		int ptID = pageTemplate(s, fID, name("Home"));
		IPTCommunity c = community(s, fID, communityTemplate(s, fID, ptID), false);
		IPTObjectManager pages = s.GetPages();
		// a community page is not copied into a plain folder
		assertFails(-2147024891, () -> pages.Clone(c.QueryPages(0).ItemAsInt(0, 1), fID));
		IPTPage page = (IPTPage)pages.Create(c.GetAdminFolderID());
		page.SetName(name("Own"));
		page.SetPageTemplateID(ptID);
		page.SetInheritPageTemplate(false);
		Store(page);
		// A page made directly in the community's admin folder, not inheriting its template, still
		// gets the template's one portlet.
		assertEquals(1, page.QueryPortlets().RowCount());
	}

	@Test
	void siteMapLinksKeepTheLinkedObjectsName() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		IPTCommunity c = community(s, fID, communityTemplate(s, fID, pageTemplate(s, fID, name("Home"))), false);
		IPTUser u = NewUser(s, name("linked"), "pw");
		IPTSiteMapLink link = c.GetSiteMapRoot().CreateLink();
		link.SetLinkClassID(PT_CLASSIDS.PT_USER_ID);
		link.SetLinkObjectID(u.GetObjectID());
		link.Store();
		// The internal session is reached through the PTSession cast so the cache entry can be
		// built directly.
		InternalSession is = ((PTSession)s).GetInternalSession();
		SiteMapFolderInfoCacheEntry entry = new SiteMapFolderInfoCacheEntry();
		// A fresh cache entry reads the folder from the database; the link has no name of its own,
		// so the name it lists must come from the linked user.
		entry.Initialize(c.GetSiteMapRoot().GetObjectID(), is);
		assertEquals(u.GetName(), entry.GetLinks(is).ItemAsString(0, 16));
	}

	@Test
	void siteMapSettingAndRenamedPathsAreKept() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		IPTCommunity c = community(s, fID, communityTemplate(s, fID, pageTemplate(s, fID, name("Home"))), false);
		IPTCommunity edit = (IPTCommunity)s.GetCommunities().Open(c.GetObjectID(), true);
		edit.SetSiteMapDisabled(true);
		Store(edit);
		// Reopened to read the stored flag rather than the edited object.
		assertTrue(((IPTCommunity)s.GetCommunities().Open(c.GetObjectID(), false)).GetSiteMapDisabled());

		// a path read before a rename follows the new name
		IPTSiteMapFolder root = c.GetSiteMapRoot();
		IPTSiteMapFolder sub = root.CreateSubfolder(name("Links"), "").CreateSubfolder(name("More"), "");
		String path = sub.GetPath();
		sub.SetName("Renamed");
		// If the path was "Root\Links 1.1\More 1.2", it must now read "Root\Links 1.1\Renamed".
		assertEquals(path.substring(0, path.lastIndexOf('\\') + 1) + "Renamed", sub.GetPath());
		// The root's path is read before the rename, so the rename has to replace the value
		// already read.
		root.GetPath();
		String top = name("Top");
		root.SetName(top);
		// The root's path is its name alone.
		assertEquals(top, root.GetPath());
	}

	@Test
	void preferencesAreKeptPerUserAndForAllUsers() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		IPTCommunity c = community(s, fID, communityTemplate(s, fID, pageTemplate(s, fID, name("Home"))), false);

		c.AddPreference("Color", "blue", 0, PT_PREF_TYPES.PT_PREFTYPE_ALL_USERS);
		c.AddPreference("Color", "red", 0, PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER);
		// Stored under portlet 7 instead of 0, in its own scope, next to the community-level
		// Color.
		c.AddPreference("Size", 3, PORTLET, PT_PREF_TYPES.PT_PREFTYPE_ALL_USERS);
		assertEquals("blue", c.LookupPreference("Color", 0, PT_PREF_TYPES.PT_PREFTYPE_ALL_USERS)[1][0]);
		assertEquals("red", c.LookupPreference("Color", 0, PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER)[1][0]);
		// The number comes back as a Number, so it is compared through intValue.
		assertEquals(3, ((Number)c.LookupPreference("Size", PORTLET, PT_PREF_TYPES.PT_PREFTYPE_ALL_USERS)[1][0]).intValue());

		// an assignment with a duplicate name writes nothing
		Object[][] dup = { { "Color", "Color" }, { "green", "white" } };
		// Both names are "Color", so the whole assignment is refused and "blue" stays.
		assertFails(-2147467259, () -> c.AssignPreferences(dup, true, 0, PT_PREF_TYPES.PT_PREFTYPE_ALL_USERS));
		assertEquals("blue", c.LookupPreference("Color", 0, PT_PREF_TYPES.PT_PREFTYPE_ALL_USERS)[1][0]);

		c.RemovePreference("Color", 0, PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER);
		// With the current-user value removed, the lookup gives null rather than the all-users
		// value, which is still there.
		assertNull(c.LookupPreference("Color", 0, PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER)[1][0]);
		assertEquals("blue", c.LookupPreference("Color", 0, PT_PREF_TYPES.PT_PREFTYPE_ALL_USERS)[1][0]);
	}

	@Test
	void communityGadgetSettingsAreReplacedForAllUsers() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		IPTCommunity c = community(s, fID, communityTemplate(s, fID, pageTemplate(s, fID, name("Home"))), false);
		IPTMyPortal page = c.OpenPage(c.QueryPages(0).ItemAsInt(0, 1));
		page.AssignGadgetSettings(PORTLET, new Object[][] { { "Mine" }, { "1" } });
		page.AssignCommunityGadgetSettingsEx(PORTLET, new Object[][] { { "Old" }, { "1" } }, false);
		// The non-Ex call replaces every community setting of the portlet: "Old" is gone while the
		// personal "Mine" stays.
		page.AssignCommunityGadgetSettings(PORTLET, new Object[][] { { "New" }, { "2" } });
		assertNull(page.LookupCommunityGadgetSettings(PORTLET, "Old")[1][0]);
		assertEquals("1", page.LookupGadgetSettings(PORTLET, "Mine")[1][0]);
	}

	@Test
	void myPagesHoldPortletsAndPersonalSettings() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTMyPages my = s.GetMyPages();
		// The administrator may already have pages, so the counts are relative to this.
		int before = my.QueryPages(0).RowCount();
		int id = my.AddPage(name("My page"), 1);
		assertEquals(before + 1, my.QueryPages(0).RowCount());
		IPTMyPortal page = my.OpenPage(id);
		page.AddGadget(PORTLET);
		assertEquals(PORTLET, page.QueryGadgets().ItemAsInt(0, 1));
		page.RemoveGadget(PORTLET);
		assertEquals(0, page.QueryGadgets().RowCount());

		String key = name("setting");
		page.AddPersonalSetting(key, "v");
		// Read through a freshly opened page, so the setting was stored, not only held in memory.
		assertEquals("v", s.GetMyPages().OpenPage(id).LookupPersonalSettings(key)[1][0]);

		my.RemovePage(id);
		assertEquals(before, my.QueryPages(0).RowCount());
	}

	@Test
	void importedMyPagesReplaceTheCurrentOnes() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTUser u = NewUser(s, name("mover"), "pw");
		IPTMyPages my = Connect(u.GetLoginName(), "pw").GetMyPages();
		String kept = name("Kept");
		my.AddPage(kept, 1);
		IPTMigratable user = (IPTMigratable)s.GetUsers().Open(u.GetObjectID(), true);
		// Exported while the user has only the "Kept" page.
		IPTMigrationElement exported = user.Export(PortalObjectsFactory.CreatePropertyBag());
		my.AddPage(name("Second"), 1);
		my.AddPage(name("Third"), 1);

		// Importing replaces the two pages added since the export, leaving only "Kept".
		user.Import(exported, PortalObjectsFactory.CreatePropertyBag());
		IPTQueryResult pages = my.QueryPages(0);
		assertEquals(1, pages.RowCount());
		assertEquals(kept, pages.ItemAsString(0, 16));
	}

	@Test
	void subPortalsAndGuestLogins() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		IPTSubPortal sp = (IPTSubPortal)s.GetSubPortals().Create(fID);
		sp.SetName(name("experience"));
		sp.SetStyleSheet("blue.css");
		int spID = Store(sp);
		// Before any guest login points at the subportal there is no guest login info for it.
		assertNull(PortalObjectsFactory.CreateGuestLoginInfo(spID));

		IPTGuestLogin gl = (IPTGuestLogin)s.GetGuestLogins().Create(fID);
		gl.SetName(name("guest login"));
		gl.SetGuestUserID(2);
		gl.SetSubPortalID(spID);
		gl.SetGuestRedirectToLogin(true);
		int glID = Store(gl);
		assertEquals(glID, ((IPTGuestLoginManager)s.GetGuestLogins()).GetGuestLoginIDFromSubPortalID(spID));
		IPTGuestLoginInfo info = PortalObjectsFactory.CreateGuestLoginInfo(spID);
		// User 2 is the guest user.
		assertEquals("Guest", info.GetGuestUserName());
		assertTrue(info.GetGuestRedirectToLogin());
		assertFalse(info.GetRedirectOnLogout());

		// the session's experience: the default one, an override, and back on a bad override
		IPTSessionInfo si = s.GetSessionInfo();
		// 100 is the session's default subportal; the override to spID shows its style sheet, and
		// the unknown ID -5 falls back to 100.
		assertEquals(100, si.GetCurrentUserCachedSubPortalInfo().GetObjectID());
		si.SetOverrideSubportal(spID);
		assertEquals("blue.css", si.GetCurrentUserCachedSubPortalInfo().GetStyleSheet());
		si.SetOverrideSubportal(-5);
		assertEquals(100, si.GetCurrentUserCachedSubPortalInfo().GetObjectID());
	}

	@Test
	void aSubPortalDeleteThatRollsBackKeepsItsFolders() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTSubPortal sp = (IPTSubPortal)s.GetSubPortals().Create(folder(s));
		sp.SetName(name("experience"));
		int spID = Store(sp);
		int afID = NewFolder(s.GetAdminCatalog(), 1, name("experience folder")).GetObjectID();
		IPTAdminFolder af = s.GetAdminCatalog().OpenAdminFolder(afID, true);
		// The folder's type is set to the subportal's ID, which ties it to that subportal.
		af.SetFolderType(spID);
		Store(af);
		// a later step of the delete fails, so the whole delete is rolled back
		PTSubPortalManager failing = new PTSubPortalManager(((PTSession)s).GetInternalSession()) {
			@Override
			protected void OnDelete(int subPortalID, IOKDBTransaction dbTransContext)
			{
				super.OnDelete(subPortalID, dbTransContext);
				throw new IllegalStateException("later step");
			}
		};
		assertThrows(RuntimeException.class, () -> failing.Delete(spID));
		// The folder still carries the subportal ID, so that step was rolled back with the rest.
		assertEquals(spID, s.GetAdminCatalog().OpenAdminFolder(afID, false).GetFolderType());
	}

	@Test
	void invitationCodesMakeUsers() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		IPTUserGroup group = (IPTUserGroup)s.GetUserGroups().Create(fID);
		group.SetName(name("invited"));
		int groupID = Store(group);
		IPTInvitation inv = (IPTInvitation)s.GetInvitations().Create(fID);
		inv.SetName(name("invitation"));
		inv.SetUserGroupIDs(new int[] { groupID });
		inv.SetUserFolderID(fID);
		inv.SetDefaultProfileID(3);
		Store(inv);
		// 86,400,000 ms is 24 hours from now.
		XPDateTime tomorrow = new XPDateTime(System.currentTimeMillis() + 86_400_000L);

		// A code with 0 allowed uses is refused; "once" allows one.
		assertFails(-2147024809, () -> inv.CreateNewInvitationCode("none", tomorrow, 0));
		String once = inv.CreateNewInvitationCode("once", tomorrow, 1);
		assertEquals(1, inv.QueryInvitationCodes().RowCount());

		IPTUserManager users = (IPTUserManager)s.GetUsers();
		String userName = name("invitee");
		// Accepting creates the user in the invitation's folder and group and returns a session
		// signed in as that user.
		IPTSession invitee = users.AcceptInvitation(once, userName, "pw");
		assertEquals(userName, invitee.GetSessionInfo().GetCurrentUserName());
		assertEquals(1, ((IPTUserGroup)s.GetUserGroups().Open(groupID, false)).QueryUsersCount());
		// the invitee may read a community but not join it; its group can be made a member
		IPTCommunity c = community(s, fID, communityTemplate(s, fID, pageTemplate(s, fID, name("Home"))), false);
		IPTCommunityManager theirs = (IPTCommunityManager)invitee.GetCommunities();
		// The invitee cannot join the community, and before the group is added has no memberships.
		assertFails(-2147205086, () -> theirs.JoinCommunity(c.GetObjectID(), 1));
		assertEquals(0, theirs.QueryMemberships().RowCount());
		// Making the invitation's group a member gives the invitee the community as a membership.
		c.AddMandatoryGroupMember(groupID, 2);
		assertEquals(c.GetObjectID(), theirs.QueryMemberships().ItemAsInt(0, 1));
		// used up, and out of date
		assertFails(-2147204088, () -> users.AcceptInvitation(once, name("second"), "pw"));
		// Expired 24 hours ago, so it is refused with a code different from the used-up one.
		String old = inv.CreateNewInvitationCode("old", new XPDateTime(System.currentTimeMillis() - 86_400_000L), 1);
		assertFails(-2147204089, () -> users.AcceptInvitation(old, name("late"), "pw"));
		// a taken user name is refused, not renamed
		String taken = inv.CreateNewInvitationCode("taken", tomorrow, 1);
		// The user name from the first acceptance is already taken, so acceptance fails rather
		// than picking another name.
		assertFails(-2147205108, () -> users.AcceptInvitation(taken, userName, "pw"));
	}

	@Test
	void bulkSubscriptionSchedulesItsJob() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTBulkSubscriber bulk = s.GetBulkSubscriber();
		// Subscribes the sysadmins and everyone groups to the links portlet.
		bulk.SetBulkSubscription(PT_CLASSIDS.PT_GADGET_ID, PORTLET, new int[] { PT_INTRINSICS.PT_USERGROUP_SYSADMINS, PT_INTRINSICS.PT_USERGROUP_EVERYONE });
		int jobID = bulk.ScheduleImmediateJob();
		assertTrue(jobID != 8);
		IPTJob job = (IPTJob)s.GetObjectManagers(PT_CLASSIDS.PT_JOB_ID).Open(jobID, false);
		// The scheduled job is marked to delete itself when done and carries the asynch operation
		// name.
		assertTrue(job.GetDeleteWhenDone());
		assertTrue(job.GetName().startsWith("Asynch operation for "));
	}
}
