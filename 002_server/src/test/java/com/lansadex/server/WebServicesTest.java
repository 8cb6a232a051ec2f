/*
 * Runs web-service scenarios against one stub portlet server that all tests in the class share.
 * Each test connects as administrator and builds a web service, and usually a portlet, that point
 * at the stub's URL. It then fetches markup, gateway content or an XUI service and checks what the
 * stub echoed back: cookies, basic auth, forwarded headers or the user interface ID. Object names
 * end in System.nanoTime() so that each run's objects get distinct names.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.server.marshalers.PTException;
import com.lansadex.server.xui.IService;
import com.lansadex.server.xui.IServiceManager;
import com.lansadex.stubs.portlet.PortletServer;

/** Job 9: web services and remote servers, SSO info and cookies, user interfaces, XUI services. */
class WebServicesTest extends PortalFixture
{
	/**
	 * JUnit calls provider.Stop() once the class's tests are done; being static, the one server
	 * outlives every test.
	 */
	@AutoClose("Stop")
	static final PortletServer provider = PortletServer.Start();

	/**
	 * The "portlet" path is resolved against the remote server's URL, so switching servers later
	 * changes the absolute URL.
	 */
	static IXPPropertyBag Info()
	{
		return ProviderInfo(provider.GetURL(), "portlet");
	}

	static int Portlet(IPTSession session, String name, IXPPropertyBag info)
	{
		// Only the portlet's ID comes back; tests that need the web service or its remote server
		// call CreateWebService themselves.
		return CreatePortlet(session, name, CreateWebService(session, name, provider.GetURL(), info).GetObjectID()).GetObjectID();
	}

	@Test
	void ssoInfoReachesTheRemoteServer() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		IXPPropertyBag info = Info();
		// This flag makes the web service forward the user's basic auth, which is why fetching
		// without SSO info fails below.
		info.Write("PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION", 1);
		int portlet = Portlet(session, "SSO portlet " + System.nanoTime(), info);

		IPTSSOInfo sso = PortalObjectsFactory.CreateSSOInfo();
		sso.SetBasicAuthName("jdoe");
		sso.SetBasicAuthPassword("s3cret");
		sso.AddSecureSessionCookie("APPSESSION", "abc123", null, "/", "127.0.0.1", false);
		// The name is a prefix: the browser header X-Secret-Token is held back, while X-Visible
		// still reaches the stub.
		sso.AddOneSecureHeader("X-Secret");
		IPTState appData = AppData("X-Secret-Token: t0k\r\nX-Visible: yes\r\n");
		// The markup fetch reads the SSO info from the app data under this key.
		appData.Add("LansadexSSOInfo", sso, 0, true);
		// The SSO cookie and basic auth go to the remote server; browser headers named by a
		// secure-header prefix are held back, the others forwarded.
		assertTrue(Markup(session, portlet, appData).contains("cookies=APPSESSION=abc123 auth=jdoe:s3cret headers=[X-visible]"));
		// Without SSO info a web service that sends the user's basic auth cannot be fetched.
		PTException e = assertThrows(PTException.class, () -> Markup(session, portlet, AppData("")));
		// This is the error code the portal raises when the basic auth is missing.
		assertEquals(-2147467259, e.GetErrorCode());
	}

	@Test
	void remoteServerCredentialsAreKeptEncryptedAndSent() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		String name = "Secured " + System.nanoTime();
		IPTWebService ws = CreateWebService(session, name, provider.GetURL(), Info());
		// Opening with true takes the object for editing so Store can run; false opens it
		// read-only.
		IPTGadgetContentServer server = (IPTGadgetContentServer) session.GetGadgetContentServers().Open(ws.GetRemoteServerID(), true);
		server.SetLogin("svc");
		server.SetPassword("pa55");
		server.Store();
		// The stored form differs from the plain text, yet the stub receives svc:pa55, so the
		// portal decrypts the password before sending it.
		assertNotEquals("pa55", server.GetEncryptedPassword());
		int portlet = CreatePortlet(session, name, ws.GetObjectID()).GetObjectID();
		assertTrue(Markup(session, portlet, AppData("")).contains("auth=svc:pa55"));
	}

	@Test
	void remoteServerChangesAreStoredAndFollowed() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		String name = "Moved " + System.nanoTime();
		IPTWebService ws = CreateWebService(session, name, provider.GetURL(), Info());
		IPTGadgetContentServer server = (IPTGadgetContentServer) session.GetGadgetContentServers().Open(ws.GetRemoteServerID(), true);
		server.SetSendUserBasicAuthentication(true);
		Store(server);
		// Reopening read-only shows that the flag survived Store.
		assertTrue(((IPTGadgetContentServer) session.GetGadgetContentServers().Open(ws.GetRemoteServerID(), false)).GetSendUserBasicAuthentication());

		IPTGadgetContentServer other = (IPTGadgetContentServer) session.GetGadgetContentServers().Create(201);
		other.SetName(name + " other server");
		// Port 1 is only used to build a URL; nothing is ever fetched from it.
		other.SetURL("http://127.0.0.1:1/other/");
		int otherID = Store(other);
		IPTWebService edit = (IPTWebService) session.GetWebServices().Open(ws.GetObjectID(), true);
		assertTrue(edit.GetAbsoluteURL("PTC_HTTPGADGET_URL").startsWith(provider.GetURL()));
		edit.SetRemoteServerID(otherID);
		// The new server's URL plus the relative "portlet" path, already in effect before any
		// Store.
		assertEquals("http://127.0.0.1:1/other/portlet", edit.GetAbsoluteURL("PTC_HTTPGADGET_URL"));
		// Releases the edit lock; the server change is never stored.
		edit.UnlockObject();
	}

	@Test
	void webServicesInUseAreKeptAndDisabledOnesRefused() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		String name = "Kept " + System.nanoTime();
		IPTWebService ws = CreateWebService(session, name, provider.GetURL(), Info());
		IPTGadget portlet = CreatePortlet(session, name, ws.GetObjectID());
		// The remote server and the web service are each refused deletion while something uses
		// them, and each refusal has its own error code.
		PTException e = assertThrows(PTException.class, () -> session.GetGadgetContentServers().Delete(ws.GetRemoteServerID()));
		assertEquals(-2147200512, e.GetErrorCode());
		e = assertThrows(PTException.class, () -> session.GetWebServices().Delete(ws.GetObjectID()));
		assertEquals(-2147200511, e.GetErrorCode());

		IPTWebService edit = (IPTWebService) session.GetWebServices().Open(ws.GetObjectID(), true);
		edit.SetEnabled(false);
		edit.SetDisabledMessage("Closed for repairs");
		edit.Store();
		IPTGadgetGateway gateway = (IPTGadgetGateway) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_GADGETGATEWAY, false);
		// A null user interface ID here; the disabled web service makes the fetch fail, and the
		// failure carries the disabled message.
		e = assertThrows(PTException.class, () -> gateway.GetContent(AppData(""), 5, portlet.GetObjectID(), 43, 0, 0, null, 2, false));
		assertEquals(-2147203534, e.GetErrorCode());
		assertTrue(e.getMessage().contains("Closed for repairs"));

		// Deletes in dependency order, portlet then web service then server, since each was
		// refused while in use.
		session.GetGadgets().Delete(portlet.GetObjectID());
		session.GetWebServices().Delete(ws.GetObjectID());
		session.GetGadgetContentServers().Delete(ws.GetRemoteServerID());
	}

	@Test
	void theUserInterfaceIsSentToTheRemoteServer() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		String name = "UI " + System.nanoTime();
		IPTUserInterface ui = (IPTUserInterface) session.GetUserInterfaces().Create(201);
		ui.SetName(name);
		// Spaces become hyphens so the unique ID is a usable URL path.
		ui.SetUniqueID("http://test/uis/" + name.replace(' ', '-'));
		ui.SetMIMETypes(new String[] { "text/html" });
		ui.Store();
		IPTWebService ws = CreateWebService(session, name, provider.GetURL(), Info());
		IPTWebService edit = (IPTWebService) session.GetWebServices().Open(ws.GetObjectID(), true);
		// The web service lists supported interfaces by unique ID, not by object ID.
		edit.SetUserInterfaces(new String[] { ui.GetUniqueID() });
		edit.Store();
		assertTrue(((IPTWebService) session.GetWebServices().Open(ws.GetObjectID(), false)).GetSupportsUserInterface(ui.GetUniqueID()));

		int portlet = CreatePortlet(session, name, ws.GetObjectID()).GetObjectID();
		IPTGadgetGateway gateway = (IPTGadgetGateway) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_GADGETGATEWAY, false);
		IPTContent content = gateway.GetContent(AppData(""), 5, portlet, 43, 0, 0, ui.GetUniqueID(), 2, false);
		// The stub echoes the interface ID it was sent; for an ID the web service doesn't list,
		// the echoed value is empty.
		assertTrue(Arrays.deepToString(content.GetBody()).contains(" ui=" + ui.GetUniqueID() + "<"));
		content = gateway.GetContent(AppData(""), 5, portlet, 43, 0, 0, "http://test/uis/unknown", 2, false);
		assertTrue(Arrays.deepToString(content.GetBody()).contains(" ui=<"));
	}

	@Test
	void xuiServiceEditsSettingsOnTheRemoteServer() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		String name = "XUI " + System.nanoTime();
		IXPPropertyBag info = Info();
		// A relative XUI URL, resolved against the remote server like the portlet URL.
		info.Write("PTC_HTTPGADGET_XUIURL", "xui");
		IPTWebService ws = CreateWebService(session, name, provider.GetURL(), info);
		IServiceManager xui = (IServiceManager) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_XUI_SERVICE_MANAGER, false);
		IService service = (IService) xui.OpenXUIService(session, AppData(""), new Object[] { "urn:test:greeting" },
			PortalObjectsFactory.CreatePropertyBag(), ws.GetObjectID(), 10);
		IXPPropertyBag settings = PortalObjectsFactory.CreatePropertyBag();
		// A blank greeting fails validation on the remote side.
		settings.Write("Greeting", " ");
		service.Initialize(settings, 10);
		assertEquals(1, service.GetPageCount());
		assertEquals("Greeting", service.GetWizardPageTitle(1));
		assertFalse(service.Validate(1, settings));
		// The surrounding spaces are trimmed, both in the returned markup and in the settings
		// after Finalize.
		settings.Write("Greeting", "  Welcome ");
		assertTrue(service.Validate(1, settings));
		assertTrue(Arrays.deepToString(service.GetContent(1, settings, null).GetMarkupFragment(AppData("")))
			.contains("<input name=\"Greeting\" value=\"Welcome\"/>"));
		service.Finalize(settings);
		assertEquals("Welcome", settings.ReadAsString("Greeting"));
		// The service has one page, so page 2 is out of range and throws.
		assertThrows(PTException.class, () -> service.GetWizardPageTitle(2));

		// A web service without an XUI URL gives an empty service that asks nothing remote.
		int plain = CreateWebService(session, name + " plain", provider.GetURL(), Info()).GetObjectID();
		// A null settings bag is accepted here, and the result has zero pages and validates any
		// page.
		IService empty = (IService) xui.OpenXUIService(session, AppData(""), new Object[] { "urn:test:greeting" }, null, plain, 10);
		assertEquals(0, empty.GetPageCount());
		assertTrue(empty.Validate(1, settings));
	}
}
