/*
 * Serves a small loopback web site and tests web and SOAP data sources and crawlers against it.
 * The crawl helper repeats the crawl job's steps: for each URL it generates the provider's
 * location state, looks up a document type in the crawler's map, imports a card when one is
 * mapped, and queues links found in HTML pages. Cards are stored approved and indexed into a fresh
 * folder, so search limited to that folder finds them. Other tests drive WebAgent directly, import
 * through a DocumentServer stub over SOAP, and check error codes. The site starts once before all
 * tests and stops after them; base is its root URL.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.security.XPCryptoType;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.server.impl.directory.providers.ObjectHolder;
import com.lansadex.server.impl.directory.providers.WebAgent;
import com.lansadex.server.marshalers.PTException;
import com.lansadex.stubs.crawl.DocumentServer;
import com.sun.net.httpserver.HttpServer;

/** Job 10: web and SOAP data sources and crawlers; a crawl of a loopback site makes cards (HTML, PDF, Office accessors) that search finds. */
class CrawlerTest extends PortalFixture
{
	static final String WEB = "{C0DD5910-8ADA-11d2-A0C6-0060979C42D8}";
	static final String SOAP = "{E9C41937-42FB-41DC-B6C6-59A118F8E9CA}";
	/**
	 * Started in serve and stopped in stop.
	 */
	static HttpServer site;
	static String base;

	@BeforeAll
	static void serve() throws Exception
	{
		// Each value is {content type, body bytes}; robots.txt holds a 301-character Disallow path
		// and ends on a last line with no newline.
		Map<String, Object[]> pages = Map.of(
			"/index.html", page("text/html", "<html><head><title>Zebra pages</title></head><body>Striped zebrafish live here. "
				+ "<a href=\"b.html\">more</a> <a href=\"report.pdf\">report</a> <a href=\"notes.docx\">notes</a> <a href=\"readme.txt\">readme</a></body></html>"),
			"/b.html", page("text/html", "<html><head><title>Second page</title></head><body>Lemurs, <a href=\"index.html\">back</a></body></html>"),
			"/report.pdf", page("application/pdf", "%PDF-1.4\n1 0 obj<</Title(Okapi field report)/Author(Crawl Test)>>endobj\ntrailer<</Info 1 0 R>>\n%%EOF"),
			"/notes.docx", new Object[] { "application/vnd.openxmlformats-officedocument.wordprocessingml.document", docx() },
			"/readme.txt", page("text/plain", "plain text is not mapped to a document type"),
			"/robots.txt", page("text/plain", "User-agent: *\nDisallow: /" + "a".repeat(300) + "\nDisallow: /b"));
		// Port 0 lets the system pick a free port, read back below into base.
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", x -> {
			// Only the path is matched, so "b.html?head" serves b.html.
			Object[] page = pages.get(x.getRequestURI().getPath());
			if (page == null)
				x.sendResponseHeaders(404, -1);
			else {
				x.getResponseHeaders().add("Content-Type", (String) page[0]);
				x.sendResponseHeaders(200, ((byte[]) page[1]).length);
				x.getResponseBody().write((byte[]) page[1]);
			}
			// Closing the exchange ends the response.
			x.close();
		});
		site.start();
		base = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
	}

	static Object[] page(String type, String text)
	{
		return new Object[] { type, text.getBytes(StandardCharsets.UTF_8) };
	}

	/** A Word file with only its document properties, which the Office accessor reads. */
	static byte[] docx() throws java.io.IOException
	{
		// A zip holding only docProps/core.xml with a title and a creator, enough for the Office
		// accessor to name the card.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("docProps/core.xml"));
			zip.write(("<cp:coreProperties xmlns:cp=\"x\" xmlns:dc=\"y\"><dc:title>Narwhal notes</dc:title>"
				+ "<dc:creator>Crawl Test</dc:creator></cp:coreProperties>").getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	@AfterAll
	static void stop()
	{
		site.stop(0);
	}

	static int adminFolder(IPTSession s, String name)
	{
		IPTAdminFolder folder = s.GetAdminCatalog().CreateAdminFolder(1, PT_ADMIN_FOLDER_TYPES.PT_ADMIN_FOLDER_TYPE_REGULARFOLDER);
		folder.SetName(name);
		folder.Store();
		return folder.GetObjectID();
	}

	static IPTDataSource webSource(IPTSession s, int adminFolder, int bagFormat)
	{
		IPTDataSource ds = (IPTDataSource) s.GetDataSources().Create(adminFolder);
		ds.Initialize(WEB);
		IXPPropertyBag repository = s.GetEmptyPropertyBag();
		// 1002 is the bag format the web provider accepts; 1007 is refused in crawlErrors.
		repository.Write("PTC_PBAGFORMAT", bagFormat);
		ds.SetRepositoryInfo(repository);
		ds.SetName("Web source " + bagFormat);
		ds.Store();
		return ds;
	}

	static int docType(IPTSession s, int adminFolder, String name, String accessor)
	{
		IPTDocumentType type = (IPTDocumentType) s.GetDocumentTypes().Create(adminFolder);
		type.SetName(name);
		type.SetAccessorCLSID(accessor);
		// Indexing is switched on so search can find the text.
		type.SetFullTextIndex(true);
		type.Store();
		return type.GetObjectID();
	}

	/** A card for the document at location, stored approved in the folder and indexed, as a crawl stores it. */
	static IPTCard importCard(IPTSession s, IPTCrawler crawler, IPTDataSourceProvider provider, IXPPropertyBag location, int type, int folderID)
	{
		IPTDataSource ds = (IPTDataSource) s.GetDataSources().Open(crawler.GetDataSourceID(), false);
		IPTCard card = s.GetCatalog().CreateCard();
		// Fills the empty card from the document at the location, using the given type and
		// provider.
		ds.ImportDocument(location, type, card, true, provider);
		card.SetCrawlerID(((IPTServerContext) crawler).GetObjectID());
		card.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_PARENTFOLDERIDS, new int[] { folderID });
		card.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_INSERTAPPROVED, 1);
		// The card goes in the folder approved and is indexed when stored.
		card.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_INDEXONSTORE, 1);
		card.Store();
		return card;
	}

	static int folder(IPTSession s, String name)
	{
		IPTFolder folder = s.GetCatalog().CreateFolder(1);
		folder.SetName(name);
		folder.Store();
		// Released so later steps can open the folder.
		folder.UnlockObject();
		return folder.GetObjectID();
	}

	static IPTSearchResponse search(IPTSession s, int folder, String text)
	{
		IPTSearchRequest request = s.GetSearchRequest();
		// Limited to one folder, so cards from other runs do not match.
		request.SetSettings(PT_SEARCH_SETTING.PT_SEARCHSETTING_DDFOLDERS, new int[] { folder });
		return request.Search(request.CreateBasicQuery(text, null));
	}

	/** What the crawl job does with the crawler: walk the site from the start location, one card per mapped document. */
	static Map<String, IPTCard> crawl(IPTSession s, IPTCrawler crawler, int folderID)
	{
		IPTDataSource ds = (IPTDataSource) s.GetDataSources().Open(crawler.GetDataSourceID(), false);
		IPTDataSourceProvider provider = ds.GetDataSourceProvider();
		WebAgent links = new WebAgent();
		// Initialized with the data source's repository info, the same settings the provider uses.
		links.Initialize(90, ds.GetRepositoryInfo());
		Map<String, IPTCard> cards = new TreeMap<>();
		Deque<String> todo = new ArrayDeque<>(List.of(crawler.GetStartLocation().ReadAsString("PTC_UNIQUE")));
		// Seeded with the start URL, so b.html's link back to index.html is not queued again.
		Set<String> seen = new HashSet<>(todo);
		while (!todo.isEmpty()) {
			String url = todo.pop();
			// Fetches the URL; PTC_DOC_ID then holds the content type, which drives the type
			// lookup and the HTML check below.
			IXPPropertyBag location = ((IPTGenerateState) provider).GenerateState(url);
			int type = crawler.GetDocumentTypeMap().LookupByPropBag(location);
			// 0 means no mapping, so readme.txt is fetched but gets no card.
			if (type != 0)
				cards.put(url.substring(base.length()), importCard(s, crawler, provider, location, type, folderID));
			// Only HTML pages are parsed for links: index.html queues four, b.html adds none,
			// making five fetches and four cards.
			if (location.ReadAsString("PTC_DOC_ID").equals("text/html")) {
				links.OpenHttpFile(url, false, null);
				for (Object link : links.ParseLinks(url).GetLinks().ToArray())
					if (seen.add((String) link))
						todo.add((String) link);
			}
		}
		return cards;
	}

	@Test
	void webCrawlMakesCardsThatSearchFinds() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int af = adminFolder(s, "Crawl test objects");
		IPTDataSource ds = webSource(s, af, 1002);
		int pdf = docType(s, af, "Crawl test PDF", "{64FED895-D031-11D2-8909-006008168DE5}");
		int office = docType(s, af, "Crawl test Office", "{4A013C03-6394-11D2-88C2-006008168DE5}");

		IPTCrawler crawler = (IPTCrawler) s.GetCrawlers().Create(af);
		crawler.Initialize(ds.GetObjectID());
		crawler.SetName("Crawl test crawler");
		IXPPropertyBag start = s.GetEmptyPropertyBag();
		start.Write("PTC_UNIQUE", base + "index.html");
		crawler.SetStartLocation(start);
		// 107 is the seeded HTML document type (setting 71); section 1001 is the web provider's MIME section
		crawler.GetDocumentTypeMap().SetMappings(1001, new Object[][] { { "text/html", "application/pdf", "application/vnd.openxml*" }, { 107, pdf, office } });
		crawler.Store();
		// Reopened to check that the data source ID was stored.
		crawler = (IPTCrawler) s.GetCrawlers().Open(crawler.GetObjectID(), false);
		assertEquals(ds.GetObjectID(), crawler.GetDataSourceID());

		int folder = folder(s, "Crawl test folder");
		Map<String, IPTCard> cards = crawl(s, crawler, folder);

		// the text file is not mapped, so it makes no card; names come from the HTML title, PDF info and Office properties
		assertEquals(List.of("b.html", "index.html", "notes.docx", "report.pdf"), new ArrayList<>(cards.keySet()));
		assertEquals("Zebra pages", cards.get("index.html").GetName());
		assertEquals("Okapi field report", cards.get("report.pdf").GetName());
		assertEquals("Narwhal notes", cards.get("notes.docx").GetName());
		IPTCard stored = s.GetCatalog().OpenCard(cards.get("report.pdf").GetObjectID(), false);
		assertEquals(pdf, stored.GetDocumentTypeID());
		assertEquals(ds.GetObjectID(), stored.GetDataSourceID());
		assertEquals(base + "report.pdf", stored.GetDocumentLocation().ReadAsString("PTC_UNIQUE"));
		assertEquals(4, s.GetCatalog().OpenFolder(folder, false).QueryCardsCount(false));

		// the cards were indexed on store: full text of the page, the title of the PDF
		IPTSearchResponse found = search(s, folder, "zebrafish");
		// Only index.html contains "zebrafish", so there is one match.
		assertEquals(1, found.GetTotalMatches());
		assertEquals("Zebra pages", found.GetFieldsAsString(0, PT_INTRINSICS.PT_PROPERTY_OBJECTNAME));
		found = search(s, folder, "okapi");
		assertEquals(1, found.GetTotalMatches());
		assertEquals(stored.GetObjectID(), found.GetFieldsAsInt(0, PT_INTRINSICS.PT_PROPERTY_OBJECTID));
	}

	static WebAgent agent(IXPPropertyBag settings)
	{
		WebAgent agent = new WebAgent();
		agent.Initialize(90, settings);
		return agent;
	}

	@Test
	void webAgentGetAfterHeadGetsTheBody() throws Exception
	{
		WebAgent agent = agent(ConnectAsAdministrator().GetEmptyPropertyBag());
		agent.OpenHttpFile(base + "b.html?head", true, null);
		// A GET after a HEAD on the same URL must fetch the body, shown by its link parsing into
		// one absolute URL.
		agent.OpenHttpFile(base + "b.html?head", false, null);
		assertEquals(List.of(base + "index.html"), List.of(agent.ParseLinks(base + "b.html").GetLinks().ToArray()));
	}

	@Test
	void webAgentHeaderFieldsReadTheResponseHeaders() throws Exception
	{
		WebAgent agent = agent(ConnectAsAdministrator().GetEmptyPropertyBag());
		agent.OpenHttpFile(base + "b.html", false, null);
		ObjectHolder fields = new ObjectHolder();
		agent.GetHeaderFields(fields, base + "b.html", null);
		Object[][] table = (Object[][]) fields.value;
		// Row 0 of the table holds header names and row 1 their values, so the value is found by
		// the name's column.
		assertEquals("text/html", table[1][Arrays.asList(table[0]).indexOf("Content Type")]);
	}

	@Test
	void webAgentProxyLoginWithoutProxyIsNotUsed() throws Exception
	{
		IXPPropertyBag settings = ConnectAsAdministrator().GetEmptyPropertyBag();
		settings.Write(WebAgent.PT_PROPBAG_WEB_PROXY_USER_LOGIN, "proxyuser");
		// The proxy password is encrypted with the login as key, but no proxy host is set, so the
		// fetch still succeeds directly.
		settings.Write(WebAgent.PT_PROPBAG_WEB_PROXY_PASSWORD, XPCrypto.GetInstance(XPCryptoType.RC2_40).Encrypt("secret", "proxyuser"));
		WebAgent agent = agent(settings);
		agent.OpenHttpFile(base + "index.html", false, null);
		assertEquals("text/html", agent.GetContentType(false));
	}

	@Test
	void webAgentRobotsTxtKeepsLongAndLastLines() throws Exception
	{
		WebAgent agent = agent(ConnectAsAdministrator().GetEmptyPropertyBag());
		agent.OpenHttpFile(base + "robots.txt", false, "");
		XPArrayList items = new XPArrayList();
		assertTrue(agent.ParseRobotsTxt(items));
		// The 301-character path is kept whole, and so is the last line with no newline.
		assertEquals(List.of("/" + "a".repeat(300), "/b"), List.of(items.ToArray()));
	}

	@Test
	void soapSourceImportsDocumentsOfTheCrawlerWebService(@TempDir Path files) throws Exception
	{
		Files.writeString(files.resolve("okapi.html"), "<html><head><title>Okapi habits</title></head><body>Okapis browse quietly.</body></html>");
		DocumentServer cws = DocumentServer.Start(files);
		try {
			IPTSession s = ConnectAsAdministrator();
			int af = adminFolder(s, "SOAP crawl objects");
			IPTWebService ws = NewWebService(s, af, "Crawl test document service", SOAP, "PTC_HTTPCWS_DOCUMENTURL", cws.GetURL());
			IPTDataSource ds = (IPTDataSource) s.GetDataSources().Create(af);
			ds.Initialize(SOAP);
			ds.SetWebServiceID(ws.GetObjectID());
			IXPPropertyBag repository = s.GetEmptyPropertyBag();
			// Makes the SOAP provider open documents as files served by the stub.
			repository.Write("PTC_SOAP_OPEN", "FILE");
			ds.SetRepositoryInfo(repository);
			ds.SetName("SOAP source");
			ds.Store();
			IPTCrawler crawler = (IPTCrawler) s.GetCrawlers().Create(af);
			crawler.Initialize(ds.GetObjectID());
			crawler.SetName("SOAP crawler");
			// section 1000 maps documents by file name
			crawler.GetDocumentTypeMap().SetMappings(1000, new Object[][] { { "*.html" }, { 107 } });
			crawler.Store();

			IPTDataSourceProvider provider = ds.GetDataSourceProvider();
			IXPPropertyBag location = ((IPTGenerateState) provider).GenerateState("okapi.html");
			int type = crawler.GetDocumentTypeMap().LookupByPropBag(location);
			assertEquals(107, type);
			int folder = folder(s, "SOAP crawl folder");
			IPTCard card = importCard(s, crawler, provider, location, type, folder);
			assertEquals("Okapi habits", card.GetName());
			// The signature is size and modification millis joined by "-", for example 88 bytes at
			// 1000 ms gives "88-1000".
			assertEquals(Files.size(files.resolve("okapi.html")) + "-" + Files.getLastModifiedTime(files.resolve("okapi.html")).toMillis(), card.GetDocumentSignature());
			IPTSearchResponse found = search(s, folder, "okapis");
			assertEquals(1, found.GetTotalMatches());
			assertEquals(card.GetObjectID(), found.GetFieldsAsInt(0, PT_INTRINSICS.PT_PROPERTY_OBJECTID));

			// the service answers that the document has not changed since the card's signature
			card.UnlockObject();
			IPTCard refreshed = s.GetCatalog().OpenCard(card.GetObjectID(), true);
			refreshed.Refresh(true, false);
			// The service reports no change, so signature and name stay as imported.
			assertEquals(card.GetDocumentSignature(), refreshed.GetDocumentSignature());
			assertEquals("Okapi habits", refreshed.GetName());
			refreshed.UnlockObject();

			// a document the service does not have: its log entry comes back in the error
			IXPPropertyBag gone = ((IPTGenerateState) provider).GenerateState("gone.html");
			// Import of a name the stub lacks throws, and the message carries the service's log
			// entry.
			PTException e = assertThrows(PTException.class, () -> ds.ImportDocument(gone, type, s.GetCatalog().CreateCard(), true, provider));
			assertEquals(-2147203840, e.GetErrorCode());
			assertTrue(e.GetMessage().contains("Document not found: gone.html"), e.GetMessage());
		} finally {
			// Stops the stub even when an assertion fails.
			cws.Stop();
		}
	}

	@Test
	void crawlErrors() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int af = adminFolder(s, "Crawl error objects");
		IPTDataSource ds = webSource(s, af, 1002);
		IPTDataSourceProvider provider = ds.GetDataSourceProvider();

		// a page the site does not have: HTTP 404
		PTException e = assertThrows(PTException.class, () -> ((IPTGenerateState) provider).GenerateState(base + "missing.html"));
		assertEquals(-2147203840, e.GetErrorCode());
		// a document type that does not exist
		IXPPropertyBag page = ((IPTGenerateState) provider).GenerateState(base + "b.html");
		// 999999 is not a stored document type, so the import is refused with an argument error
		// code.
		e = assertThrows(PTException.class, () -> ds.ImportDocument(page, 999999, s.GetCatalog().CreateCard(), true, provider));
		assertEquals(-2147024809, e.GetErrorCode());
		// a repository bag that is not the web provider's
		IPTDataSource wrong = webSource(s, af, 1007);
		// The provider cannot be built from a bag with format 1007.
		e = assertThrows(PTException.class, wrong::GetDataSourceProvider);
		assertEquals(-2147205114, e.GetErrorCode());
		// a crawler on an object ID that cannot be a data source
		IPTCrawler crawler = (IPTCrawler) s.GetCrawlers().Create(af);
		// Object ID 5 cannot be a data source, so Initialize is refused.
		e = assertThrows(PTException.class, () -> crawler.Initialize(5));
		assertEquals(-2147024809, e.GetErrorCode());
	}
}
