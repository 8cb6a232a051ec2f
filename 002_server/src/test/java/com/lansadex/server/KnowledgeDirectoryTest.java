/*
 * Drives the knowledge directory through an administrator session from the shared fixture.
 * Folders, cards, properties, document types and filters are created, stored and released, then
 * reopened read-only to check what was kept. The tests cover document types with property maps,
 * OR-combined property filters attached to folders, the global document type map, card refresh
 * settings, approval counts, card references, folder move, copy and delete, pick lists, filtered
 * subfolder and popularity queries, and a card refresh against a local HTTP server. All tests
 * share one database, started once per run by the fixture, so each gives its objects distinct
 * names.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.server.impl.directory.PTFilter;
import com.sun.net.httpserver.HttpServer;

/** Job 6: the knowledge directory: folders, cards, document types and maps, filters, properties. */
class KnowledgeDirectoryTest extends PortalFixture
{
	/**
	 * Admin folder ID under which every property, document type and filter in these tests is
	 * created.
	 */
	private static final int ADMIN_FOLDER = 200;

	/**
	 * Store comes before UnlockObject. The returned object still answers GetObjectID, which
	 * callers use as a parent or folder ID.
	 */
	private static IPTFolder Folder(IPTCatalog catalog, int parentID, String name)
	{
		IPTFolder folder = catalog.CreateFolder(parentID);
		folder.SetName(name);
		folder.Store();
		folder.UnlockObject();
		return folder;
	}

	/**
	 * Builds an unstored card. The document URL and the PTC_UNIQUE location both end in the name,
	 * so each card name gets its own location. The approved argument goes into the insert-approved
	 * setting: 1 counts as approved and 0 as pending in the folder counts of the approval test.
	 * Callers may set a type or property values before storing.
	 */
	private static IPTCard NewCard(IPTSession session, String name, int folderID, int approved)
	{
		IPTCard card = session.GetCatalog().CreateCard();
		card.SetName(name);
		card.SetDocumentURL("http://127.0.0.1/" + name);
		IXPPropertyBag location = session.GetEmptyPropertyBag();
		location.Write("PTC_UNIQUE", "http://127.0.0.1/" + name);
		card.SetDocumentLocation(location);
		card.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_PARENTFOLDERIDS, new int[] { folderID });
		card.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_INSERTAPPROVED, approved);
		return card;
	}

	private static IPTCard Card(IPTSession session, String name, int folderID, int approved)
	{
		// Same card as NewCard, but stored and released for callers that need nothing more on it.
		IPTCard card = NewCard(session, name, folderID, approved);
		card.Store();
		card.UnlockObject();
		return card;
	}

	private static IPTProperty Property(IPTSession session, String name)
	{
		// Initialize with a type must come before Store; the rules test shows that a property
		// without a type cannot be stored.
		IPTProperty property = (IPTProperty) session.GetProperties().Create(ADMIN_FOLDER);
		property.Initialize(PT_PROPERTY_TYPES.PT_PROPTYPE_STRING);
		property.SetName(name);
		property.Store();
		property.UnlockObject();
		return property;
	}

	private static IPTDocumentType DocumentType(IPTSession session, String name)
	{
		// Left unstored and still open, so the caller can fill its property map or accessor before
		// Store.
		IPTDocumentType type = (IPTDocumentType) session.GetDocumentTypes().Create(ADMIN_FOLDER);
		type.SetName(name);
		return type;
	}

	@Test
	void cardsInFoldersWithTypesFiltersAndRefresh() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		IPTCatalog catalog = session.GetCatalog();
		// This property ID is the key for the type's field mapping, the card's value and both
		// filter statements below.
		int author = Property(session, "KD Author").GetObjectID();

		IPTDocumentType type = DocumentType(session, "KD Report");
		// A mapping is a two-dimensional array of field names; reopening the stored type below
		// shows it round-trips unchanged.
		type.GetPropertyMap().SetMappedFieldNames(author, new Object[][] { { "Author" } });
		type.Store();
		type.UnlockObject();
		int typeID = type.GetObjectID();
		IPTDocumentType reopened = (IPTDocumentType) session.GetDocumentTypes().Open(typeID, false);
		assertArrayEquals(new Object[][] { { "Author" } }, reopened.GetPropertyMap().GetMappedFieldNames(author));

		// The lookup path below has the form root name, then backslash-separated folder names, and
		// resolves to the inner folder.
		int parentID = Folder(catalog, catalog.GetRootFolder().GetObjectID(), "KD Reports").GetObjectID();
		int folderID = Folder(catalog, parentID, "KD Quarterly").GetObjectID();
		assertEquals(folderID, catalog.OpenFolderByPath("\\Knowledge Directory\\KD Reports\\KD Quarterly", false).GetObjectID());

		// Inserted approved (1), so QueryCardsCount(false), which counts only approved cards, sees
		// it.
		IPTCard card = NewCard(session, "q1.kdx", folderID, 1);
		card.SetDocumentTypeID(typeID);
		// Add(author) creates the value entry keyed by the property ID; the value is read back as
		// a string from the stored card.
		card.GetPropertyValues().Add(author).SetFieldValue("Alice");
		card.Store();
		card.UnlockObject();
		int cardID = card.GetObjectID();
		IPTCard stored = catalog.OpenCard(cardID, false);
		assertEquals("q1.kdx", stored.GetName());
		assertEquals(typeID, stored.GetDocumentTypeID());
		assertEquals("Alice", stored.GetPropertyValues().GetItem(author).GetValueAsString());
		assertEquals(1, catalog.OpenFolder(folderID, false).QueryCardsCount(false));

		IPTFilter filter = (IPTFilter) session.GetFilters().Create(ADMIN_FOLDER);
		filter.SetName("KD Alice or Bob");
		// An OR clause over two EQ statements on the same property matches a card whose author is
		// either value.
		IPTPropertyFilterClauses clauses = (IPTPropertyFilterClauses) filter.GetNewFilterItem(PT_FILTER_ITEM_TYPES.PT_FILTER_ITEM_CLAUSES);
		clauses.SetOperator(PT_BOOLOPS.PT_BOOLOP_OR);
		for (String name : new String[] { "Alice", "Bob" })
		{
			IPTPropertyFilterStatement statement = (IPTPropertyFilterStatement) filter.GetNewFilterItem(PT_FILTER_ITEM_TYPES.PT_FILTER_ITEM_STATEMENT);
			statement.SetOperand(author);
			statement.SetOperator(PT_FILTEROPS.PT_FILTEROP_EQ);
			statement.SetValue(name);
			// Position -1 appends, so the second value reads back at index 1.
			clauses.AddItem(statement, -1);
		}
		filter.SetPropertyFilter(clauses);
		filter.Store();
		filter.UnlockObject();
		IPTPropertyFilterClauses read = (IPTPropertyFilterClauses) ((IPTFilter) session.GetFilters().Open(filter.GetObjectID(), false)).GetPropertyFilter();
		assertEquals(PT_BOOLOPS.PT_BOOLOP_OR, read.GetOperator());
		assertEquals(2, read.GetCount());
		assertEquals("Bob", ((IPTPropertyFilterStatement) read.GetItem(1)).GetValueAsString());
		// Opened locked (true), since adding a classification filter edits and stores the folder.
		IPTFolder classified = catalog.OpenFolder(folderID, true);
		classified.AddClassificationFilter(filter.GetObjectID());
		classified.Store();
		classified.UnlockObject();
		assertEquals(folderID, catalog.QueryFoldersByFilter(filter.GetObjectID()).ItemAsInt(0, PT_PROPIDS.PT_PROPID_OBJECTID));

		IPTDocumentTypeMap map = (IPTDocumentTypeMap) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_DOCUMENTTYPEMAP, true);
		// The two rows are parallel: file name patterns, then the type ID each maps to. The lookup
		// of "q2.KDX" then matches "*.kdx" without regard to case.
		map.SetMappings(1004, new Object[][] { { "*.kdx" }, { typeID } });
		Store(map);
		map = (IPTDocumentTypeMap) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_DOCUMENTTYPEMAP, false);
		assertEquals(typeID, map.LookupSuggested(1004, "q2.KDX"));

		IPTCardRefreshAgent agent = (IPTCardRefreshAgent) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_CARD_REFRESH_AGENT, false);
		IPTCardRefreshInfo refresh = agent.GetCardRefreshInfo(cardID);
		// A next refresh date is set before the rate; the rules test shows that without it the
		// rate is not kept.
		refresh.SetCardNextRefreshDate(new XPDateTime());
		refresh.SetCardRefreshRate(2, 7);
		// The refresh info is written back as its IPTPersist XML form and read fresh to check
		// units 2 and value 7.
		agent.SetCardRefreshInfo(cardID, ((IPTPersist) refresh.GetInterfaces("IPTPersist")).SaveToXML(0));
		refresh = agent.GetCardRefreshInfo(cardID);
		assertEquals(2, refresh.GetCardRefreshRateUnits());
		assertEquals(7, refresh.GetCardRefreshRateValue());
	}

	@Test
	void rolledBackFilterDeleteKeepsTheFoldersFilter() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		IPTCatalog catalog = session.GetCatalog();
		// A bare filter with only a name is enough to be attached to a folder.
		IPTFilter filter = (IPTFilter) session.GetFilters().Create(ADMIN_FOLDER);
		filter.SetName("KD Kept Filter");
		int filterID = Store(filter);
		// The new folder is reopened locked so its classification filter can be added and stored.
		IPTFolder folder = catalog.OpenFolder(Folder(catalog, 1, "KD Kept").GetObjectID(), true);
		folder.AddClassificationFilter(filterID);
		Store(folder);

		InternalSession is = ((PTSession) session).GetInternalSession();
		// DeleteFilter runs inside an explicit transaction. After the rollback the folder is still
		// found by the filter, so the removal of its folder link is undone with the rest.
		IOKDBTransaction txn = is.BeginTrans();
		PTFilter.DeleteFilter(is, filterID, txn);
		is.RollbackTrans(txn);
		assertEquals(1, catalog.QueryFoldersByFilter(filterID).RowCount());
	}

	@Test
	void approvalReferencesMovesAndDeletes() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		IPTCatalog catalog = session.GetCatalog();
		// a and b form a branch (b under a); c is a separate top-level folder used as the move and
		// reference target.
		int a = Folder(catalog, 1, "KD Branch A").GetObjectID();
		int b = Folder(catalog, a, "KD Branch B").GetObjectID();
		int c = Folder(catalog, 1, "KD Branch C").GetObjectID();

		IPTCard orphan = catalog.CreateCard();
		orphan.SetName("orphan");
		// An empty parent folder list is refused at once, and a card with no parent folder cannot
		// be stored.
		assertFails(-2147024809, () -> orphan.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_PARENTFOLDERIDS, new int[0]));
		assertFails(-2147467259, orphan::Store);

		int approved = Card(session, "approved", b, 1).GetObjectID();
		int pending = Card(session, "pending", b, 0).GetObjectID();
		// Folder b holds one approved and one pending card: the count without unapproved cards is
		// 1, with them 2. The branch count from a includes b's pending card.
		assertEquals(1, catalog.OpenFolder(b, false).QueryCardsCount(false));
		assertEquals(2, catalog.OpenFolder(b, false).QueryCardsCount(true));
		assertEquals(1, catalog.QueryUnapprovedCardsCountByBranch(a, false));
		// Approving the pending card moves it into the approved count, leaving the branch with
		// none unapproved.
		catalog.ApproveCardWhereUnapproved(pending);
		assertEquals(0, catalog.QueryUnapprovedCardsCountByBranch(a, false));
		assertEquals(2, catalog.OpenFolder(b, false).QueryCardsCount(false));

		// A second reference in c gives the card two paths; RemoveCards takes out only the
		// reference in c.
		catalog.AddCardToMultipleFolders(approved, c, PT_CARDREF_STATES.PT_APPROVED, false);
		assertEquals(2, catalog.QueryCardPaths(approved, false, false).RowCount());
		catalog.RemoveCards(c, approved);
		assertEquals(1, catalog.QueryCardPaths(approved, false, false).RowCount());

		// After the move, b's path is rebuilt under c.
		catalog.MoveFolder(b, c);
		assertEquals("\\Knowledge Directory\\KD Branch C\\KD Branch B", catalog.OpenFolder(b, false).GetPath());
		// b was moved out of a, so the copy is a's only subfolder, and it carries both of b's
		// now-approved cards.
		catalog.CopyFolder(b, a, true, true);
		IPTQueryResult copies = catalog.OpenFolder(a, false).SimpleQuerySubfolders(0, null);
		assertEquals(1, copies.RowCount());
		assertEquals(2, catalog.OpenFolder(copies.ItemAsInt(0, PT_PROPIDS.PT_PROPID_OBJECTID), false).QueryCardsCount(false));

		// A card locked by its editor is not deleted; an unlocked one is.
		IPTCard locked = catalog.OpenCard(pending, true);
		// The result array is parallel to the ID array: the locked card returns an error code and
		// the other returns 0. b keeps one card.
		assertArrayEquals(new Object[] { -2147024891, 0 }, catalog.DeleteCards(new int[] { pending, approved }));
		locked.UnlockObject();
		assertEquals(1, catalog.OpenFolder(b, false).QueryCardsCount(false));

		// Deleting c with false fails while it still holds b; with true, b goes with it, so
		// opening b fails afterwards.
		assertFails(-2147205087, () -> catalog.DeleteFolder(2, true));
		assertFails(-2147024891, () -> catalog.DeleteFolder(c, false));
		catalog.DeleteFolder(c, true);
		assertFails(-2147024891, () -> catalog.OpenFolder(b, false));
	}

	@Test
	void propertyMapsTypeMapAndPropertyRules() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		IPTCatalog catalog = session.GetCatalog();
		int editor = Property(session, "KD Editor").GetObjectID();
		// A long-typed property, so the mapped value "12" comes back as the integer 12.
		IPTProperty pagesProperty = (IPTProperty) session.GetProperties().Create(ADMIN_FOLDER);
		pagesProperty.Initialize(PT_PROPERTY_TYPES.PT_PROPTYPE_LONG);
		pagesProperty.SetName("KD Pages");
		pagesProperty.Store();
		pagesProperty.UnlockObject();
		int pages = pagesProperty.GetObjectID();

		// The global map names both properties; the type's own map wins for the editor.
		IPTPropertyMap global = (IPTPropertyMap) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_PROPERTYMAP, true);
		global.SetMappedFieldNames(editor, new Object[][] { { "KD Writer" } });
		global.SetMappedFieldNames(pages, new Object[][] { { "KD Pages" } });
		Store(global);
		IPTDocumentType type = DocumentType(session, "KD Memo");
		type.GetPropertyMap().SetMappedFieldNames(editor, new Object[][] { { "KD Editor" } });
		type.Store();
		type.UnlockObject();
		int typeID = type.GetObjectID();
		IPTPropertyMap local = ((IPTDocumentType) session.GetDocumentTypes().Open(typeID, false)).GetPropertyMap();
		// Names in the first row match regardless of case. "kd writer" (global) and "KD EDITOR"
		// (the type's map) both point to the editor property, and only the type's value "E" is
		// kept. "kd pages" maps through the global map, so the result is two IDs and two values,
		// with "W" dropped.
		Object[][] mapped = (Object[][]) local.MapFields(new Object[][] { { "kd writer", "KD EDITOR", "kd pages" }, { "W", "E", "12" } });
		assertArrayEquals(new Object[][] { { editor, pages }, { "E", 12 } }, mapped);

		// '*' and '?' are wildcards matched ignoring case; a deleted type leaves the map and its cards.
		IPTDocumentTypeMap edited = (IPTDocumentTypeMap) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_DOCUMENTTYPEMAP, true);
		edited.SetMappings(1005, new Object[][] { { "memo?.kdm" }, { typeID } });
		// This call fails with the code shown, and the map still stores the valid mapping set just
		// before it.
		assertFails(-2147024809, () -> edited.SetMappings(4242, new Object[][] { { "*" }, { typeID } }));
		Store(edited);
		IPTDocumentTypeMap map = (IPTDocumentTypeMap) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_DOCUMENTTYPEMAP, false);
		// '?' stands for exactly one character, so "MEMO1.KDM" matches "memo?.kdm", while
		// "memo12.kdm" has two characters there and looks up 0.
		assertEquals(typeID, map.LookupSuggested(1005, "MEMO1.KDM"));
		assertEquals(0, map.LookupSuggested(1005, "memo12.kdm"));
		IPTCard card = NewCard(session, "memo1.kdm", Folder(catalog, 1, "KD Memos").GetObjectID(), 1);
		card.SetDocumentTypeID(typeID);
		card.Store();
		card.UnlockObject();
		// Deleting the type sets both the map lookup and the card's document type ID back to 0.
		session.GetDocumentTypes().Delete(typeID);
		map = (IPTDocumentTypeMap) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_DOCUMENTTYPEMAP, false);
		assertEquals(0, map.LookupSuggested(1005, "MEMO1.KDM"));
		assertEquals(0, catalog.OpenCard(card.GetObjectID(), false).GetDocumentTypeID());

		// A refresh rate is kept only with a next refresh date.
		IPTCardRefreshAgent agent = (IPTCardRefreshAgent) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_CARD_REFRESH_AGENT, false);
		IPTCardRefreshInfo refresh = agent.GetCardRefreshInfo(card.GetObjectID());
		// Arguments go units first, then value. No next refresh date is set here, so units read
		// back 0, while the deletion delay value 4 is kept.
		refresh.SetCardRefreshRate(2, 7);
		refresh.SetCardMissingDocumentDeletionDelay(3, 4);
		agent.SetCardRefreshInfo(card.GetObjectID(), ((IPTPersist) refresh.GetInterfaces("IPTPersist")).SaveToXML(0));
		refresh = agent.GetCardRefreshInfo(card.GetObjectID());
		assertEquals(0, refresh.GetCardRefreshRateUnits());
		assertEquals(4, refresh.GetCardMissingDocumentDeletionDelayValue());

		// A managed pick list lists its items by sort order; a property without a type
		// takes no characteristics and is not stored.
		IPTProperty color = (IPTProperty) session.GetProperties().Create(ADMIN_FOLDER);
		color.Initialize(PT_PROPERTY_TYPES.PT_PROPTYPE_STRING);
		color.SetName("KD Color");
		color.SetCharacteristics(PT_PROPERTY_CHARACTERISTICS.PT_PROPCHAR_PICKTYPE, PT_PICKTABLE_TYPES.PT_PICKTABLE_TYPE_MANAGED_PICKLIST);
		color.Store();
		color.UnlockObject();
		IPTPickListEditor pick = ((IPTProperty) session.GetProperties().Open(color.GetObjectID(), false)).GetPickList();
		// The items are given as parallel rows; the pick list editor, viewed as a tree iterator,
		// lists the top-level children in the order checked below.
		pick.SetItems(new Object[][] { { 0, 0, 0, 1 }, { "red", "green", "blue", "red" }, { 3, 1, 2, 0 } });
		assertArrayEquals(new Object[] { "green", "blue" }, ((com.lansadex.server.treeiterator.IPTTreeIterator) pick).Children(0, -1)[0]);
		IPTProperty untyped = (IPTProperty) session.GetProperties().Create(ADMIN_FOLDER);
		// A property created without Initialize refuses characteristics and cannot be stored.
		assertFails(-2147205117, () -> untyped.SetCharacteristics(PT_PROPERTY_CHARACTERISTICS.PT_PROPCHAR_SEARCHABLE, 1));
		assertFails(-2147467259, untyped::Store);
	}

	@Test
	void cardRefreshTakesTheDocumentsNameOnlyWhenAllowed() throws Exception
	{
		// Port 0 lets the system pick a free port; the handler serves the same titled page for
		// every path.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", x -> {
			byte[] body = "<html><head><title>KD Minutes</title></head><body>Minutes.</body></html>".getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "text/html");
			// The content length is the UTF-8 byte count, not the character count.
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		site.start();
		try
		{
			IPTSession session = ConnectAsAdministrator();
			IPTDataSource source = (IPTDataSource) session.GetDataSources().Create(ADMIN_FOLDER);
			source.Initialize("{C0DD5910-8ADA-11d2-A0C6-0060979C42D8}"); // web provider
			IXPPropertyBag repository = session.GetEmptyPropertyBag();
			repository.Write("PTC_PBAGFORMAT", 1002);
			source.SetRepositoryInfo(repository);
			source.SetName("KD Web Source");
			source.Store();
			IPTDocumentType type = DocumentType(session, "KD Web Page");
			type.SetAccessorCLSID("{D2E2D5E0-84C9-11D2-A0C5-0060979C42D8}"); // HTML accessor
			type.Store();

			IPTDataSourceProvider provider = source.GetDataSourceProvider();
			// The provider turns the local URL into the location bag, and ImportDocument fills the
			// card from the fetched page using the HTML type. The card gets its parent folder only
			// afterwards, before Store.
			IXPPropertyBag location = ((IPTGenerateState) provider).GenerateState("http://127.0.0.1:" + site.getAddress().getPort() + "/minutes.html");
			IPTCard card = session.GetCatalog().CreateCard();
			source.ImportDocument(location, type.GetObjectID(), card, true, provider);
			card.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_PARENTFOLDERIDS, new int[] { Folder(session.GetCatalog(), 1, "KD Web").GetObjectID() });
			card.Store();
			card.UnlockObject();

			IPTCard edited = session.GetCatalog().OpenCard(card.GetObjectID(), true);
			edited.SetName("KD Renamed");
			// Without the overwrite-name setting, a refresh keeps the name set by hand.
			edited.Refresh(true, true);
			assertEquals("KD Renamed", edited.GetName());
			edited.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_OVERWRITENAME, 1);
			// With PT_CARD_OVERWRITENAME set to 1, the refresh takes the page title, which is what
			// gets stored.
			edited.Refresh(true, true);
			edited.Store();
			edited.UnlockObject();
			assertEquals("KD Minutes", session.GetCatalog().OpenCard(card.GetObjectID(), false).GetName());
		}
		finally
		{
			// Stopped in finally, so the server ends even when an assertion fails.
			site.stop(0);
		}
	}

	@Test
	void subfolderAndPopularCardQueriesTakeFilters() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		IPTCatalog catalog = session.GetCatalog();
		IPTFolder parent = Folder(catalog, 1, "KD Filtered");
		IPTFolder described = catalog.CreateFolder(parent.GetObjectID());
		described.SetName("KD Described");
		described.SetDescription("KD quarterly notes");
		IPTAccessList acl = described.GetACL();
		for (int i = 0; i < acl.GetCount(); i++)
			if (acl.GetItem(i).GetObjectID() == 51) // Everyone may read it
				acl.GetItem(i).SetAccessLevel(PT_ACCESS_LEVELS.PT_ACCESS_LEVEL_SELECT);
		described.Store();
		described.UnlockObject();
		// A sibling with no description, so only the described folder matches the first query.
		Folder(catalog, parent.GetObjectID(), "KD Plain");

		// A folder's description is text; a filter on the access level lists each subfolder once.
		IPTQueryResult found = parent.SimpleQuerySubfolders(0, new Object[][] { { PT_PROPIDS.PT_PROPID_DESCRIPTION }, { PT_FILTEROPS.PT_FILTEROP_EQ }, { "KD quarterly notes" } });
		assertEquals(1, found.RowCount());
		assertEquals(described.GetObjectID(), found.ItemAsInt(0, PT_PROPIDS.PT_PROPID_OBJECTID));
		// Both subfolders are readable at select level or higher, so each appears once; row 0 is
		// the described folder.
		found = parent.SimpleQuerySubfolders(0, new Object[][] { { PT_PROPIDS.PT_PROPID_ACCESSLEVEL }, { PT_FILTEROPS.PT_FILTEROP_GTE }, { PT_ACCESS_LEVELS.PT_ACCESS_LEVEL_SELECT } });
		assertEquals(2, found.RowCount());
		assertEquals("KD quarterly notes", found.ItemAsString(0, PT_PROPIDS.PT_PROPID_DESCRIPTION));

		// Popular cards of a folder, narrowed by name.
		int cardID = Card(session, "KD popular", described.GetObjectID(), 1).GetObjectID();
		IPTCatalogStatistics statistics = catalog.GetStatistics();
		// The sampling rate is set before the access is reported, and the popularity query then
		// finds the card.
		statistics.SetPopularitySamplingRate(1);
		statistics.ReportCardAccess(cardID);
		// The column set is the bitwise OR of the property IDs to return; the last argument
		// filters by exact name.
		found = statistics.QueryPopularCardsByFolder(described.GetObjectID(), 0, -1, PT_PROPIDS.PT_PROPID_OBJECTID | PT_PROPIDS.PT_PROPID_NAME | PT_PROPIDS.PT_PROPID_CARD_POPULARITY, new Object[][] { { PT_PROPIDS.PT_PROPID_NAME }, { PT_FILTEROPS.PT_FILTEROP_EQ }, { "KD popular" } });
		assertEquals(1, found.RowCount());
		assertEquals(cardID, found.ItemAsInt(0, PT_PROPIDS.PT_PROPID_OBJECTID));
	}
}
