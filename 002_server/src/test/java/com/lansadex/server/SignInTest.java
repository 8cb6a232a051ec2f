/*
 * Covers signing in and the session operations around it: connecting by name or by user ID,
 * password errors and changes, reconnect tokens, impersonation, cloning and the size limit on
 * session preferences. Sessions come from PortalObjectsFactory.CreateSession and are connected
 * once; a second Connect or Reconnect on a connected session is refused. Users made here get
 * nanoTime names so runs do not clash.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 2: start and sign in through PortalObjectsFactory. */
class SignInTest extends PortalFixture
{
	@Test
	void connectsByNameAndById() throws Exception
	{
		IPTSession byName = ConnectAsAdministrator();
		// Init has run, so InitLight is the no-op its shared flag makes it.
		PortalObjectsFactory.InitLight(null);
		int userID = byName.GetSessionInfo().GetCurrentUserID();
		// The Administrator is user 1.
		assertEquals(1, userID);

		IPTSession byId = PortalObjectsFactory.CreateSession();
		byId.Connect(userID, ADMIN_PASSWORD, null);
		assertEquals("Administrator", byId.GetSessionInfo().GetCurrentUserName());
		// A session that is already connected refuses a second Connect.
		assertFails(-2147205110, () -> byId.Connect(userID, ADMIN_PASSWORD, null));
	}

	@Test
	void wrongPasswordFailsWithItsErrorCode() throws Exception
	{
		Start();
		IPTSession session = PortalObjectsFactory.CreateSession();
		// A wrong password and an unknown user give different codes.
		assertFails(-2147204094, () -> session.Connect("Administrator", "not the password", null));
		assertFails(-2147204095, () -> session.Connect("Nobody Here", "", null));
		// After the failed attempts the session is still not connected.
		assertFails(-2147205111, () -> session.GetSessionInfo());
	}

	@Test
	void changesPassword() throws Exception
	{
		String name = "Signin pw " + System.nanoTime();
		NewUser(ConnectAsAdministrator(), name, "old one");
		IPTSession session = Connect(name, "old one");
		// The current password must match before a change is accepted.
		assertFails(-2147204094, () -> session.ChangePassword("not it", "new one"));
		session.ChangePassword("old one", "new one");
		assertFails(-2147204094, () -> Connect(name, "old one"));
		assertEquals(name, Connect(name, "new one").GetSessionInfo().GetCurrentUserName());
		// The guest's password is not the guest's to change.
		assertFails(-2147024891, () -> Connect("Guest", "").ChangePassword("", "x"));
	}

	@Test
	void tokenReconnectsOnlyItsOwnUserWhileValid() throws Exception
	{
		String name = "Signin token " + System.nanoTime();
		int userID = NewUser(ConnectAsAdministrator(), name, "pw").GetObjectID();
		IPTSession session = Connect(name, "pw");
		// The argument sets how long the token is valid; -1 below gives a token that is already
		// expired.
		String token = session.GetToken(5);
		IPTSession again = PortalObjectsFactory.CreateSession();
		again.Reconnect(token);
		assertEquals(userID, again.GetSessionInfo().GetCurrentUserID());
		assertFails(-2147205110, () -> again.Reconnect(token));

		// Another user's ID under this token's MAC, an expired token and a malformed one are refused.
		String forged = "1" + token.substring(token.indexOf('|'));
		assertFails(-2147024809, () -> PortalObjectsFactory.CreateSession().Reconnect(forged));
		String expired = session.GetToken(-1);
		assertFails(-2147024809, () -> PortalObjectsFactory.CreateSession().Reconnect(expired));
		// A string with only the bar shape is refused with the same code.
		assertFails(-2147024809, () -> PortalObjectsFactory.CreateSession().Reconnect("1|2"));
	}

	@Test
	void impersonatesOnlyWithAdminRightsOnTheUser() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		String name = "Signin imp " + System.nanoTime();
		int userID = NewUser(admin, name, "pw").GetObjectID();
		// Impersonating by login name or by ID gives a session as that user.
		assertEquals(userID, admin.ImpersonateUser(name).GetSessionInfo().GetCurrentUserID());
		assertEquals(name, admin.ImpersonateUser(userID).GetSessionInfo().GetCurrentUserName());

		IPTSession user = Connect(name, "pw");
		assertFails(-2147024891, () -> user.ImpersonateUser(1));
		assertFails(-2147024891, () -> user.ImpersonateUser("Administrator"));
		// An unknown name gives a different code from the access refusals above.
		assertFails(-2147024809, () -> user.ImpersonateUser("No such user " + name));
	}

	@Test
	void clonesTheSessionAsItIs() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		IPTSession clone = admin.CloneSession();
		assertNotSame(admin, clone);
		assertEquals(1, clone.GetSessionInfo().GetCurrentUserID());
		assertEquals("Administrator", clone.GetUser().GetName());
		// A clone is already connected, so Connect is refused.
		assertFails(-2147205110, () -> clone.Connect("Guest", "", null));

		// Cloning an unconnected session gives an unconnected one, which can still sign in; Guest
		// is user 2.
		IPTSession unconnected = PortalObjectsFactory.CreateSession().CloneSession();
		assertFails(-2147205111, () -> unconnected.GetSessionInfo());
		unconnected.Connect("Guest", "", null);
		assertEquals(2, unconnected.GetSessionInfo().GetCurrentUserID());
	}

	@Test
	void sessionPreferencesStayWithinTheLimit() throws Exception
	{
		// The Administrator may keep 200000 bytes of session preferences, two a character.
		String big = "x".repeat(60000);
		IPTSession admin = ConnectAsAdministrator();
		assertTrue(admin.GetSessionInfo().AddSessionPreference("first", big));
		IPTSession clone = admin.CloneSession();
		// The clone counts the first preference too, so its add is refused.
		assertFalse(clone.GetSessionInfo().AddSessionPreference("second", big));

		// Clearing names that are not set gives nothing back, so the batch does not fit.
		String[][] batch = { { "n".repeat(5000), "" }, { "third", "y".repeat(40000) } };
		assertFalse(admin.GetSessionInfo().AddSessionPreferences(batch, false));
	}
}
