package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lansadex.server.marshalers.PTException;

/** Job 2: start and sign in through PortalObjectsFactory. */
class SignInTest extends PortalFixture
{
	@Test
	void connectsByNameAndById() throws Exception
	{
		IPTSession byName = ConnectAsAdministrator();
		int userID = byName.GetSessionInfo().GetCurrentUserID();
		assertEquals(1, userID);

		IPTSession byId = PortalObjectsFactory.CreateSession();
		byId.Connect(userID, ADMIN_PASSWORD, null);
		assertEquals("Administrator", byId.GetSessionInfo().GetCurrentUserName());
	}

	@Test
	void wrongPasswordFailsWithItsErrorCode() throws Exception
	{
		Start();
		IPTSession session = PortalObjectsFactory.CreateSession();
		PTException e = assertThrows(PTException.class, () -> session.Connect("Administrator", "not the password", null));
		assertEquals(-2147204094, e.GetErrorCode());
		assertThrows(PTException.class, () -> session.Connect("Nobody Here", "", null));
	}
}
