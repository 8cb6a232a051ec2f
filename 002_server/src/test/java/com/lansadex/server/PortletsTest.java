/*
 * Integration tests for remote portlets, run against one stub provider server that is shared by
 * the whole class. Each test connects as the administrator and creates its own web services and
 * portlets through the helpers inherited from PortalFixture. It then fetches markup or gateway
 * content through the portal and checks the text, status codes, error rows or log lines that come
 * back. The tests cover markup and gateway fetches, link rewriting by the parser, error info for
 * failed fetches, per-user tracing, template instances and bundle membership.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.server.impl.portlet.transformers.MarkupFragment;
import com.lansadex.server.impl.portlet.transformers.TurboParser;
import com.lansadex.server.marshalers.PTException;
import com.lansadex.stubs.portlet.PortletServer;

/** Job 8: portlets, templates, bundles, remote servers, and the gateway fetching a portlet over HTTP. */
class PortletsTest extends PortalFixture
{
	/**
	 * Being static, this single provider serves every test, and JUnit calls its Stop method once
	 * after all of the class's tests have run.
	 */
	@AutoClose("Stop")
	static final PortletServer provider = PortletServer.Start();

	@Test
	void gadgetAndGatewayFetchThePortletFromItsProvider() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		// The nanoTime suffix keeps object names distinct between tests and runs that share the
		// same portal store.
		String name = "Greeting portlet " + System.nanoTime();
		// The last argument of ProviderInfo selects the path on the provider: "portlet" is the
		// endpoint that greets the user, while the failure test below passes "missing" and gets a
		// 404.
		IPTWebService ws = CreateWebService(session, name, provider.GetURL(), ProviderInfo(provider.GetURL(), "portlet"));
		IPTGadget portlet = CreatePortlet(session, name, ws.GetObjectID());
		((IPTAdminSettings) portlet).AddAdminGadgetSetting("Greeting", "Welcome");
		// The admin setting must be stored before the first fetch, or the greeting would not
		// contain "Welcome".
		portlet.Store();
		int id = portlet.GetObjectID();

		// The provider greets the signed-in user with the admin setting and counts visits in a
		// portlet setting that the portal stores and sends back on the next fetch.
		String markup = Markup(session, id, AppData(""));
		assertTrue(markup.contains("Welcome Administrator, visit 1 of portlet " + id), markup);
		markup = Markup(session, id, AppData(""));
		assertTrue(markup.contains("visit 2"), markup);
		// Its relative link is rewritten into the portal's gateway.
		assertTrue(markup.contains("http://portal.test/gateway/" + id + "_0_0_43/detail.html"), markup);

		IPTGadgetGateway gateway = (IPTGadgetGateway) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_GADGETGATEWAY, false);
		// The relative URL is resolved against the portlet's provider; the 43 passed here is the
		// same value that appears in the rewritten link's "_0_0_43" segment.
		IPTContent page = gateway.GetContent(AppData(""), "detail.html?item=7", id, 43, 0, 0, null, 2, false);
		assertEquals(200, page.GetStatusCode());
		// deepToString flattens the nested body arrays so a plain substring check works whatever
		// shape the body has.
		assertTrue(Arrays.deepToString(page.GetBody()).contains("Details for item=7"));
		// A URL outside the gateway space is not fetched: the browser is redirected to it.
		IPTContent away = gateway.GetContent(AppData(""), "http://elsewhere.test/x", id, 43, 0, 0, null, 2, false);
		// An absolute URL outside the gateway space comes back as a 302 whose Location header
		// holds the original URL.
		assertEquals(302, away.GetStatusCode());
		assertTrue(away.GetHeaders().contains("Location: http://elsewhere.test/x"));
	}

	@Test
	void anAttributeAfterAValuelessOneIsStillRewritten() throws Exception
	{
		// No session is opened in this test; Start is called before the static
		// TurboParser.m_parser is used directly.
		Start();
		// The src after the bare defer flag is resolved against the page like any other.
		String out = Arrays.deepToString(MarkupFragment.ConvertListToObjectArray(TurboParser.m_parser.Transform(
			"<script defer src=\"x.js\"></script>", "http://p.test/dir/page.html", "1", "", null, null)));
		assertTrue(out.contains("http://p.test/dir/x.js"), out);
	}

	@Test
	void failedFetchesComeBackAsErrorInfo() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		String name = "Broken portlet " + System.nanoTime();
		// The "missing" path makes the provider answer 404, and that status then appears as text
		// in the fourth cell of the error row.
		IPTWebService missing = CreateWebService(session, name, provider.GetURL(), ProviderInfo(provider.GetURL(), "missing"));
		Object[][] error = ((IPTGadget) session.GetGadgets().Open(CreatePortlet(session, name, missing.GetObjectID()).GetObjectID(), false))
			.GetHTMLText(AppData(""));
		// Row 1 of the returned array carries the error info, with the numeric code in its first
		// cell.
		assertEquals(-2147203531, error[1][0]);
		assertEquals("404", error[1][3]);

		PortletServer gone = PortletServer.Start();
		// Stopping the server right after starting it leaves a URL that nothing listens on, so the
		// fetch fails to connect at all.
		gone.Stop();
		IPTWebService down = CreateWebService(session, name + " down", gone.GetURL(), ProviderInfo(gone.GetURL(), "portlet"));
		error = ((IPTGadget) session.GetGadgets().Open(CreatePortlet(session, name + " down", down.GetObjectID()).GetObjectID(), false))
			.GetHTMLText(AppData(""));
		// A connection failure gives a different code from the 404 case above.
		assertEquals(-2147203533, error[1][0]);
	}

	@Test
	void tracingLogsTheTrafficOfTheTracedUserOnly() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		String name = "Traced portlet " + System.nanoTime();
		IXPPropertyBag info = ProviderInfo(provider.GetURL(), "portlet");
		info.Write("PTC_REQUEST_TRACE", 1);
		info.Write("PTC_RESPONSE_TRACE", 1);
		// This web service is created before PTC_DEBUG_USER_ID is written, so its bag traces
		// without a debug user.
		int traced = CreatePortlet(session, name, CreateWebService(session, name, provider.GetURL(), info).GetObjectID()).GetObjectID();
		// The same bag is reused for the second web service, now with debug user 2, while the log
		// prefix below shows the session is user 1; that portlet's traffic must therefore not be
		// logged.
		info.Write("PTC_DEBUG_USER_ID", 2);
		int other = CreatePortlet(session, name + " 2", CreateWebService(session, name + " 2", provider.GetURL(), info).GetObjectID()).GetObjectID();

		List<String> lines = new ArrayList<>();
		// The handler collects only the message text of each record, in arrival order.
		Handler handler = new Handler() {
			public void publish(LogRecord r) { lines.add(r.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		Logger log = Logger.getLogger("lansadex");
		log.addHandler(handler);
		try {
			Markup(session, traced, AppData(""));
			Markup(session, other, AppData(""));
		}
		finally {
			// Removing the handler in finally stops it from collecting records once this test
			// ends, even if a fetch throws.
			log.removeHandler(handler);
		}
		String prefix = "Portlet ID " + traced + ", UserID 1 = HTTP ";
		assertTrue(lines.stream().anyMatch(l -> l.startsWith(prefix + "Request: GET /portlet")), lines.toString());
		assertTrue(lines.stream().anyMatch(l -> l.startsWith(prefix + "Response: ") && l.contains("visit 1")), lines.toString());
		// The second portlet may still be fetched, but no line for it may be logged.
		assertFalse(lines.stream().anyMatch(l -> l.startsWith("Portlet ID " + other + ",")));
	}

	@Test
	void templateInstancesTakeTheTemplatesSettings() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		String name = "Template " + System.nanoTime();
		IPTWebService ws = CreateWebService(session, name, provider.GetURL(), ProviderInfo(provider.GetURL(), "portlet"));
		IPTGadgetTemplate template = (IPTGadgetTemplate) session.GetGadgetTemplates().Create(201);
		template.Initialize(PT_PROVIDER_CLSIDS.PT_REMOTEPORTLET_PROVIDER);
		template.SetName(name);
		template.SetWebServiceID(ws.GetObjectID());
		((IPTAdminSettings) template).AddAdminGadgetSetting("Greeting", "Howdy");
		template.Store();

		// The instance takes its name, template id and admin setting ("Howdy") from the stored
		// template.
		IPTGadget instance = template.CreateGadgetInstance(session, 201, 0);
		instance.Store();
		assertEquals("Portlet created of " + name + " template", instance.GetName());
		assertEquals(template.GetObjectID(), instance.GetGadgetTemplateID());
		assertTrue(Markup(session, instance.GetObjectID(), AppData("")).contains("Howdy Administrator"));
		// Passing 1 in place of 201 is rejected with a PTException.
		assertThrows(PTException.class, () -> template.CreateGadgetInstance(session, 1, 0));

		// The seeded portlet 7, made of template 5 on the intrinsic portlet web service 2: a my page
		// holding it draws the intrinsic provider's finished fragment.
		IPTGadget links = (IPTGadget) session.GetGadgets().Open(7, false);
		assertEquals("Community Links", ((IPTGadgetTemplate) session.GetGadgetTemplates().Open(links.GetGadgetTemplateID(), false)).GetName());
		assertEquals(PT_PROVIDER_CLSIDS.PT_INTRINSICPORTLET_PROVIDER,
			((IPTWebService) session.GetWebServices().Open(links.GetWebServiceID(), false)).GetProviderCLSID());
		IPTMyPortal page = session.GetMyPages().OpenPage(session.GetMyPages().AddPage(name, 1));
		page.AddGadget(7);
		IPTMyPortalGadgetContent content = page.QueryGadgetContent(AppData(""), null, 0, true);
		assertEquals(7, content.GetGadgetID(0));
		// The intrinsic provider's fragment for the portlet at index 0 flattens to [[1], []].
		assertEquals("[[1], []]", Arrays.deepToString(content.GetContent(0)));
	}

	@Test
	void bundlesHoldEachPortletOnce() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		String name = "Bundle " + System.nanoTime();
		IPTWebService ws = CreateWebService(session, name, provider.GetURL(), ProviderInfo(provider.GetURL(), "portlet"));
		int a = CreatePortlet(session, name + " a", ws.GetObjectID()).GetObjectID();
		int b = CreatePortlet(session, name + " b", ws.GetObjectID()).GetObjectID();
		IPTGadgetBundle bundle = (IPTGadgetBundle) session.GetGadgetBundles().Create(201);
		bundle.SetName(name);
		bundle.Store();

		// Assigning both portlets in one call gives the bundle two rows.
		bundle.AssignGadgetsEx(new int[] { a, b });
		assertEquals(2, bundle.QueryGadgets(null).RowCount());
		// Adding a portlet the bundle already holds fails with this specific error code.
		PTException twice = assertThrows(PTException.class, () -> bundle.AddGadgetEx(a));
		assertEquals(-2147199741, twice.GetErrorCode());
		// A duplicate within a single array is rejected as well.
		assertThrows(PTException.class, () -> bundle.AssignGadgetsEx(new int[] { a, a }));
		bundle.RemoveGadget(a);
		IPTQueryResult left = bundle.QueryGadgets(null);
		assertEquals(1, left.RowCount());
		// After a is removed, column 1 of the only remaining row holds b's object id.
		assertEquals(b, left.ItemAsInt(0, 1));
	}
}
