/*
 * Tests sign-in against portal-held passwords and against a remote user directory stub, profile
 * filling from that directory, export and import of an auth source's default profiles map, the
 * protected built-in source, and name resolution through the ACL sync map. Each test signs in as
 * administrator through PortalFixture, gives every object a name suffixed with System.nanoTime()
 * so repeated runs do not collide, and checks refusals through assertFails with an expected error
 * code. One directory stub is shared by every test. The helpers DirectoryService, RemoteSource and
 * RemoteUser are called in that order, each taking the previous one's result.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.Test;

import com.lansadex.stubs.users.UserDirectoryServer;

/** Job 11: intrinsic sign-in, remote authentication and profile services, the ACL sync map. */
class AuthSourcesTest extends PortalFixture
{
	/** The provider of remote (SOAP) authentication and profile web services. */
	static final String REMOTE = "{8F2AF072-EB29-42F1-9F81-EA871C95B252}";
	/**
	 * JUnit calls the method named Stop on this static field once the class's tests are done, so
	 * the stub is started once and shared.
	 */
	@AutoClose("Stop")
	static final UserDirectoryServer directory = UserDirectoryServer.Start();

	@Test
	void intrinsicSignInLocksAccountsAfterTooManyBadPasswords() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String name = "Lockout " + System.nanoTime();
		int userID = NewUser(admin, name, "right").GetObjectID();
		// The seed allows 20 failed sign-ins in 10 minutes; the 21st locks the account.
		for (int i = 0; i < 21; i++)
			assertFails(-2147204094, () -> Connect(name, "wrong"));
		// Once locked, even the right password fails, and with a different code than a wrong
		// password, so the test can tell a lockout from a bad password.
		assertFails(-2147204091, () -> Connect(name, "right"));
		IPTUser user = (IPTUser) admin.GetUsers().Open(userID, false);
		assertTrue(user.GetLockedStatus());
		// The unlock takes effect for the next Connect with no Store call, as the following
		// assertion relies on.
		user.SetLockedStatus(false);
		assertEquals(userID, Connect(name, "right").GetSessionInfo().GetCurrentUserID());
		// Users in the default profiles folder (the guest's) sign in without a password check.
		IPTUser profile = (IPTUser) admin.GetUsers().Create(3);
		profile.SetName(name + " profile");
		profile.SetPassword("kept");
		profile.Store();
		// The password sent differs from the stored "kept", yet the sign-in succeeds as the
		// profile user.
		assertEquals(profile.GetObjectID(), Connect(name + " profile", "anything").GetSessionInfo().GetCurrentUserID());
	}

	@Test
	void remoteDirectorySignsUsersInAndFillsTheirProfiles() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String name = "Remote " + System.nanoTime();
		// Registers the directory account under the unique name that RemoteUser later gives the
		// portal user, with the attributes the profile service returns.
		directory.AddUser("jdoe" + name, "s3cret", Map.of("mail", "jdoe@example.org", "cn", "Jane Doe"));
		IPTWebService service = DirectoryService(admin, name, directory.GetURL());
		IPTAuthSource source = RemoteSource(admin, name, service);
		IPTUser user = RemoteUser(admin, name, source, "jdoe" + name);

		// The directory's password signs the user in; the portal keeps none for this user.
		IPTSession session = Connect(name, "s3cret");
		assertFails(-2147204094, () -> Connect(name, "wrong"));
		// The portal holds no password for a directory user, so a change of password through the
		// session is refused.
		assertFails(-2147024891, () -> session.ChangePassword("s3cret", "other"));
		// A source still used by a user is not deleted.
		assertFails(-2147205085, () -> admin.GetAuthSources().Delete(source.GetObjectID()));

		int mail = NewUserProperty(admin, name + " mail");
		IPTProfileSource profiles = (IPTProfileSource) admin.GetProfileSources().Create(102);
		profiles.SetName(name + " profiles");
		profiles.SetProviderCLSID(REMOTE);
		profiles.SetWebServiceID(service.GetObjectID());
		// Two parallel rows: portal property IDs in the first, directory attribute names in the
		// second, so property mail is filled from attribute "mail".
		profiles.SetPropertyMap(new Object[][] { { mail }, { "mail" } });
		profiles.Store();
		profiles.UpdateUserProfile(user.GetObjectID());
		IPTProfileManager manager = (IPTProfileManager) admin.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_PROFILE_MANAGER, false);
		assertEquals("jdoe@example.org", manager.GetUserProperties(user.GetObjectID(), false).GetSinglePropertyData(mail, -1).ItemAsString(0, 67108864));
		// Adding the same account again replaces its attributes, so the next update must read the
		// new value.
		directory.AddUser("jdoe" + name, "s3cret", Map.of("mail", "jane@example.org"));
		profiles.UpdateUserProfile(user.GetObjectID());
		assertEquals("jane@example.org", manager.GetUserProperties(user.GetObjectID(), false).GetSinglePropertyData(mail, -1).ItemAsString(0, 67108864));

		// A portal user the directory does not know is not updated.
		int stranger = NewUser(admin, name + " stranger", "pw").GetObjectID();
		// The update asks the directory about a user it never registered and fails instead of
		// leaving the profile as is.
		assertFails(-2147418113, () -> profiles.UpdateUserProfile(stranger));

		// The user goes first because, as checked above, a source still in use cannot be deleted.
		admin.GetUsers().Delete(user.GetObjectID());
		admin.GetAuthSources().Delete(source.GetObjectID());

		// A directory that cannot be reached is a network error, not a wrong password.
		UserDirectoryServer gone = UserDirectoryServer.Start();
		// Starting and then stopping the stub yields a URL with nothing listening.
		gone.Stop();
		RemoteUser(admin, name + " away", RemoteSource(admin, name + " away", DirectoryService(admin, name + " away", gone.GetURL())), "jdoe");
		// This code differs from the wrong-password code above, so an unreachable directory is not
		// reported as bad credentials.
		assertFails(-2147201112, () -> Connect(name + " away", "s3cret"));
	}

	@Test
	void anExportedDefaultProfilesMapImportsBack() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String name = "Mapped " + System.nanoTime();
		int folderID = NewFolder(admin.GetAdminCatalog(), 1, name).GetObjectID();
		IPTAuthSource source = RemoteSource(admin, name, DirectoryService(admin, name, directory.GetURL()));
		source.SetUseDefaultProfilesMap(true);
		// Three parallel arrays of one entry each; the import must bring back the second and
		// third.
		source.SetDefaultProfilesMap(new int[] { 51 }, new int[] { 3 }, new int[] { folderID });
		Store(source);
		IPTMigrationElement exported = ((IPTMigrationManager) admin.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_MIGRATION_MANAGER, false)).ExportObject(PT_CLASSIDS.PT_AUTHSOURCE_ID, source.GetObjectID(), PortalObjectsFactory.CreatePropertyBag());
		// Opened with true; the UnlockObject call at the end releases it.
		IPTAuthSource target = (IPTAuthSource) admin.GetAuthSources().Open(source.GetObjectID(), true);
		((IPTMigratable) target).Import(exported, PortalObjectsFactory.CreatePropertyBag());
		assertArrayEquals(new Object[] { 3 }, target.GetDefaultProfilesMap_UserIDs());
		assertArrayEquals(new Object[] { folderID }, target.GetDefaultProfilesMap_FolderIDs());
		target.UnlockObject();
	}

	/** A web service for the directory's authentication and profile services at url. */
	static IPTWebService DirectoryService(IPTSession admin, String name, String url)
	{
		// Key and value pairs for the web service: the authentication URL and the profile sync URL
		// are the stub's URL with "auth" and "profile" appended.
		return NewWebService(admin, 102, name + " directory", REMOTE, "PTC_HTTPAWS_AUTHURL", url + "auth", "PTC_HTTPPWS_SYNCURL", url + "profile");
	}

	static IPTAuthSource RemoteSource(IPTSession admin, String name, IPTWebService service)
	{
		// Stored at once so the caller can take its object ID for RemoteUser.
		IPTAuthSource source = (IPTAuthSource) admin.GetAuthSources().Create(102);
		source.SetName(name + " users");
		source.SetProviderCLSID(REMOTE);
		source.SetWebServiceID(service.GetObjectID());
		source.Store();
		return source;
	}

	/** A portal user signed in by the source as the directory user uniqueName. */
	static IPTUser RemoteUser(IPTSession admin, String name, IPTAuthSource source, String uniqueName)
	{
		IPTUser user = (IPTUser) admin.GetUsers().Create(100);
		user.SetName(name);
		user.SetAuthenticationSourceID(source.GetObjectID());
		// The authentication user and the unique auth name are both the directory's account name,
		// which the stub looks up on sign-in.
		user.SetAuthenticationUser(uniqueName);
		user.SetUniqueAuthName(uniqueName);
		user.Store();
		// Released after Store so later steps can open, update or delete the user.
		user.UnlockObject();
		return user;
	}

	@Test
	void builtInAuthSourceIsKept() throws Exception
	{
		IPTAuthSource portal = (IPTAuthSource) ConnectAsAdministrator().GetAuthSources().Open(1, true);
		// Both setters are refused with the same code, and the lock is released afterwards.
		assertFails(-2147024891, () -> portal.SetProviderCLSID(REMOTE));
		assertFails(-2147024891, () -> portal.SetSyncType(1));
		portal.UnlockObject();
	}

	@Test
	void aclSyncMapResolvesExternalNames() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String prefix = "CORP" + System.nanoTime();
		int group = NewGroup(admin, prefix + "\\Engineers").GetObjectID();
		int user = NewUser(admin, prefix + "\\jdoe", "pw").GetObjectID();
		IPTACLSyncMap map = (IPTACLSyncMap) admin.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_ACLSYNCMAP, false);
		// Maps the external domain to the portal domain prefix and, below, the external group name
		// to "Engineers", so external names resolve to "prefix\Engineers".
		map.AddMapping(PT_ACLSYNC_MAPPINGTYPES.PT_ACLSYNCMAPPING_DOMAIN, "EXT" + prefix, prefix);
		map.AddMapping(PT_ACLSYNC_MAPPINGTYPES.PT_ACLSYNCMAPPING_GROUP, "ENG" + prefix, "Engineers");
		// A second identical mapping is refused.
		assertFails(-2147467259, () -> map.AddMapping(PT_ACLSYNC_MAPPINGTYPES.PT_ACLSYNCMAPPING_GROUP, "ENG" + prefix, "Engineers"));
		assertEquals(prefix, map.QueryMappingsForItem(0, "EXT" + prefix).ItemAsString(0, 0x20000));

		// Three parallel rows: domains, names and class IDs. Column 0 (lower-case domain, group)
		// resolves through both mappings to the group; column 1 resolves to the user prefix\jdoe;
		// column 2 has an unmapped domain and is left out, so the ACL holds 2 entries.
		Object[][] external = { { "ext" + prefix, "EXT" + prefix, "OTHER" + prefix }, { "eng" + prefix, "jdoe", "x" }, { PT_CLASSIDS.PT_USERGROUP_ID, PT_CLASSIDS.PT_USER_ID, PT_CLASSIDS.PT_USERGROUP_ID } };
		// Without a data source ID set, GetACL is refused.
		assertFails(-2147205117, () -> map.GetACL(external));
		map.SetDataSourceID(77);
		IPTAccessList acl = map.GetACL(external);
		assertEquals(2, acl.GetCount());
		assertEquals(group, acl.Find(PT_CLASSIDS.PT_USERGROUP_ID, group).GetObjectID());
		assertEquals(user, acl.Find(PT_CLASSIDS.PT_USER_ID, user).GetObjectID());
		// The domain nothing maps is listed for an administrator to map.
		assertTrue(java.util.Arrays.deepToString(map.QueryUnmappedExternalDomains(null).Data()).contains("OTHER" + prefix.toUpperCase()));

		NewUser(admin, prefix + " plain", "pw");
		// A user who is not an administrator cannot open the global ACL sync map.
		assertFails(-2147024891, () -> Connect(prefix + " plain", "pw").OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_ACLSYNCMAP, false));
	}
}
