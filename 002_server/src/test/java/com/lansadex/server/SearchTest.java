/*
 * Integration tests for search, with all of them sharing one administrator session and fixtures
 * built once in a BeforeAll method. That setup makes an admin folder, a catalog folder and two
 * cards, the okapi and quagga ledgers, indexed as they are stored. The card helper stores more
 * cards in that folder, and the search helper always restricts basic searches to it. The names
 * helper turns a response into a set of object names. Tests cover basic and factory queries,
 * request settings, saved searches, best bets, federated search against a stub peer portal, search
 * maintenance and access checks. Some tests add cards or best bets that later searches with other
 * words do not match.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.server.marshalers.PTException;
import com.lansadex.server.search.*;
import com.lansadex.server.search.admin.IPTBestBetTarget;
import com.lansadex.server.search.admin.IPTSearchBestBetMaintenance;
import com.lansadex.server.search.exceptions.PTSEmptyQueryException;
import com.lansadex.server.search.ptapps.IPTSPortalCollection;
import com.lansadex.stubs.search.PeerPortalServer;

/** Job 12: search requests and the search factory's queries over cards the catalog indexed, saved searches, best bets, federated search, search maintenance. */
class SearchTest extends PortalFixture
{
	/**
	 * These fields are set once in cards() and read by every test and helper.
	 */
	static IPTSession s;
	static int adminFolder, folder;
	static IPTCard okapi, quagga;

	@BeforeAll
	static void cards() throws Exception
	{
		s = ConnectAsAdministrator();
		// The admin folder sits under folder 1 and holds the saved searches, user groups, web
		// services and federated portals the tests create.
		IPTAdminFolder af = s.GetAdminCatalog().CreateAdminFolder(1, PT_ADMIN_FOLDER_TYPES.PT_ADMIN_FOLDER_TYPE_REGULARFOLDER);
		af.SetName("Search test objects");
		af.Store();
		adminFolder = af.GetObjectID();
		IPTFolder f = s.GetCatalog().CreateFolder(1);
		f.SetName("Search test folder");
		f.Store();
		// The catalog folder is unlocked after Store; cards are later stored into it.
		f.UnlockObject();
		folder = f.GetObjectID();
		okapi = card("Okapi ledger", "Accounts of the okapi reserve", 1, false);
		quagga = card("Quagga ledger", "Accounts of the quagga herd", 1, false);
	}

	/** A card stored through the catalog; indexOnStore 1 indexes it at once, 0 leaves it to the search update job. */
	static IPTCard card(String name, String description, int indexOnStore, boolean adminsOnly)
	{
		IPTCard card = s.GetCatalog().CreateCard();
		card.SetName(name);
		card.SetDescription(description);
		IXPPropertyBag location = s.GetEmptyPropertyBag();
		// PTC_UNIQUE is built from the name, so each distinct card name gives a distinct document
		// location.
		location.Write("PTC_UNIQUE", "http://localhost/search-test/" + name);
		card.SetDocumentLocation(location);
		// Placing every card in the test folder is what lets the search helper's DDFOLDERS
		// restriction find it.
		card.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_PARENTFOLDERIDS, new int[] { folder });
		card.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_INSERTAPPROVED, 1);
		card.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_INDEXONSTORE, indexOnStore);
		// For an admins-only card, inheritance of folder permissions is switched off and the ACL
		// is emptied. Only the system administrators group is then granted admin access.
		if (adminsOnly) {
			card.SetCardSettings(PT_CARD_SETTINGS.PT_CARD_INHERITPARENTFOLDERPERMISSIONS, 0);
			IPTAccessList acl = ((IPTServerContext) card).GetACL();
			acl.ClearCompletely();
			acl.Add(PT_CLASSIDS.PT_USERGROUP_ID, PT_INTRINSICS.PT_USERGROUP_SYSADMINS, PT_ACCESS_LEVELS.PT_ACCESS_LEVEL_ADMIN, "Administrators", -1, false);
		}
		card.Store();
		return card;
	}

	/**
	 * A setting of 0 adds no extra setting and leaves value unused; the folder restriction is
	 * applied in every case.
	 */
	static IPTSearchResponse search(IPTSession session, String text, int setting, Object value)
	{
		IPTSearchRequest request = session.GetSearchRequest();
		request.SetSettings(PT_SEARCH_SETTING.PT_SEARCHSETTING_DDFOLDERS, new int[] { folder });
		if (setting != 0)
			request.SetSettings(setting, value);
		return request.Search(request.CreateBasicQuery(text, null));
	}

	/**
	 * Only the returned rows are read, so a skipped page yields fewer names, and a set makes the
	 * check independent of result order.
	 */
	static Set<String> names(IPTSearchResponse response)
	{
		Set<String> names = new HashSet<>();
		for (int i = 0; i < response.GetResultsReturned(); i++)
			names.add(response.GetFieldsAsString(i, PT_INTRINSICS.PT_PROPERTY_OBJECTNAME));
		return names;
	}

	/** Cards indexed as the catalog stores them are found by queries built with IPTSearchRequest and the search factory. */
	@Test
	void requestAndFactoryQueriesFindStoredCards() throws Exception
	{
		IPTSearchResponse all = search(s, "ledger", 0, null);
		assertEquals(Set.of("Okapi ledger", "Quagga ledger"), names(all));
		// Skipping 1 of the 2 ledger matches gives a total of 2, skipped 1, returned 1.
		IPTSearchResponse page = search(s, "ledger", PT_SEARCH_SETTING.PT_SEARCHSETTING_SKIPRESULTS, 1);
		assertEquals(2, page.GetTotalMatches());
		assertEquals(1, page.GetSkipped());
		assertEquals(1, page.GetResultsReturned());

		IPTSearchFactory f = s.GetSearchFactory();
		IPTSPortalCollection pc = f.PortalCollection();
		IPTSBooleanQuery query = f.createBooleanQuery(PT_BOOLOPS.PT_BOOLOP_AND);
		query.addSubquery(f.createTextQuery(pc.Description(), "accounts"));
		// Both cards' descriptions contain "accounts", and the ObjectID filter excludes okapi, so
		// exactly one hit, quagga, is left.
		query.addSubquery(pc.ObjectID(), PT_FILTEROPS.PT_FILTEROP_NUMERIC_NOTEQ, okapi.GetObjectID());
		IPTSQueryRequest request = f.createQueryRequest();
		request.setQuery(query);
		request.restrictTo(pc.DocDirectory(folder, false, null));
		// Only ObjectID and Name are requested, and the hit below reads back exactly these two
		// fields.
		request.setFieldsToReturn(new IPTSField[] { pc.ObjectID(), pc.Name() });
		IPTSQueryResponse response = request.execute();
		assertEquals(1, response.getTotalCount());
		IXPEnumerator results = response.getResults();
		assertTrue(results.MoveNext());
		IPTSResult hit = (IPTSResult) results.GetCurrent();
		assertEquals(quagga.GetObjectID(), hit.getFieldAsInt(pc.ObjectID()));
		assertEquals("Quagga ledger", hit.getFieldAsString(pc.Name()));

		IPTSBooleanQuery either = f.createBooleanQuery(PT_BOOLOPS.PT_BOOLOP_OR);
		either.addSubquery(pc.Name(), "okapi", PTSTextQueryParseMode.SIMPLE);
		// The OR of two SIMPLE name queries matches both cards.
		either.addSubquery(pc.Name(), "quagga", PTSTextQueryParseMode.SIMPLE);
		request = f.createQueryRequest();
		request.setQuery(either);
		request.restrictTo(pc.DocDirectory(folder, false, null));
		assertEquals(2, request.execute().getTotalCount());
		// Whitespace-only text is rejected when the text query is created, before any request
		// runs.
		assertThrows(PTSEmptyQueryException.class, () -> f.createTextQuery(pc.Name(), "  "));

		// a card only Administrators may read is found for them, not for Guest, who finds the others
		card("Dugong memo", "Administrators only", 1, true);
		// The Guest session is used to check that access rights filter the results.
		IPTSession guest = Connect("Guest", "");
		assertEquals(Set.of("Dugong memo"), names(search(s, "dugong", 0, null)));
		assertEquals(Set.of(), names(search(guest, "dugong", 0, null)));
		// Guest still finds the ledgers, so the empty Dugong result above comes from that card's
		// ACL and not from a guest search that finds nothing.
		assertEquals(Set.of("Okapi ledger", "Quagga ledger"), names(search(guest, "ledger", 0, null)));
	}

	@Test
	void requestSettingsAndQueriesKeepWhatTheCallerAskedFor() throws Exception
	{
		IPTSearchRequest request = s.GetSearchRequest();
		request.SetSettings(PT_SEARCH_SETTING.PT_SEARCHSETTING_DDFOLDERS, new int[] { folder });
		// A negative skip count throws and leaves the setting at its default of 0.
		assertThrows(PTException.class, () -> request.SetSettings(PT_SEARCH_SETTING.PT_SEARCHSETTING_SKIPRESULTS, -1));
		assertEquals(0, request.GetSettingsAsInt(PT_SEARCH_SETTING.PT_SEARCHSETTING_SKIPRESULTS));
		// a second basic query's fields (names only) replace the first one's
		request.CreateBasicQuery("okapi", "PT1");
		// "accounts" appears only in the descriptions, so once fields are limited to names nothing
		// matches; "ledger" in the names finds both cards.
		assertEquals(Set.of(), names(request.Search(request.CreateBasicQuery("accounts", "PT1"))));
		assertEquals(Set.of("Okapi ledger", "Quagga ledger"), names(request.Search(request.CreateBasicQuery("ledger", "PT1"))));

		// best bets whose trigger has a wildcard add no tagged OR, so two of them may be combined
		IPTSearchFactory f = s.GetSearchFactory();
		IPTSPortalCollection pc = f.PortalCollection();
		IPTSModifiableQuery name = f.createTextQuery(pc.Name(), "okap*");
		name.useBestBets("okap*");
		IPTSModifiableQuery description = f.createTextQuery(pc.Description(), "accou*");
		description.useBestBets("accou*");
		IPTSBooleanQuery both = f.createBooleanQuery(PT_BOOLOPS.PT_BOOLOP_AND);
		both.addSubquery(name);
		both.addSubquery(description);
		IPTSQueryRequest query = f.createQueryRequest();
		query.setQuery(both);
		query.restrictTo(pc.DocDirectory(folder, false, null));
		// okap* on the name AND accou* on the description matches only the okapi card.
		assertEquals(1, query.execute().getTotalCount());
	}

	@Test
	void savedSearchWithoutSubscriptionsHasNoSubscribers()
	{
		IPTSavedSearch saved = (IPTSavedSearch) s.GetSavedSearches().Create(adminFolder);
		saved.SetName("Quagga search");
		IPTSearchRequest request = saved.GetSearchRequest();
		request.SetSettings(PT_SEARCH_SETTING.PT_SEARCHSETTING_DDFOLDERS, new int[] { folder });
		saved.SetSearchQuery(request.CreateBasicQuery("quagga", null));
		saved.Store();
		// No user was subscribed, so the system administrator is not reported as a subscriber.
		assertFalse(((IPTSavedSearchManager) s.GetSavedSearches()).IsSubscribed(saved.GetObjectID(), PT_INTRINSICS.PT_USER_SYSADMIN));
	}

	@Test
	void savedSearchKeepsQueryAndSubscribersAndRunsForAdministratorsOnly() throws Exception
	{
		IPTSavedSearch saved = (IPTSavedSearch) s.GetSavedSearches().Create(adminFolder);
		saved.SetName("Okapi search");
		IPTSearchRequest request = saved.GetSearchRequest();
		request.SetSettings(PT_SEARCH_SETTING.PT_SEARCHSETTING_DDFOLDERS, new int[] { folder });
		saved.SetSearchQuery(request.CreateBasicQuery("okapi", null));
		// SubscribeUser fails until subscriptions are enabled, so SetSubscriptionEnabled must come
		// first.
		PTException e = assertThrows(PTException.class, () -> saved.SubscribeUser(PT_INTRINSICS.PT_USER_SYSADMIN));
		assertEquals(-2147024891, e.GetErrorCode());
		saved.SetSubscriptionEnabled(true);
		saved.SubscribeUser(PT_INTRINSICS.PT_USER_SYSADMIN);
		saved.Store();

		IPTSavedSearch stored = (IPTSavedSearch) s.GetSavedSearches().Open(saved.GetObjectID(), false);
		// The stored query "okapi" run as the system administrator returns only the okapi card.
		assertEquals(Set.of("Okapi ledger"), names(stored.SearchAsUser(PT_INTRINSICS.PT_USER_SYSADMIN)));
		assertArrayEquals(new int[] { PT_INTRINSICS.PT_USER_SYSADMIN }, stored.RetrieveSubscribedUsers());
		// Its results portlet is an instance of the seeded portlet template 1.
		IPTGadget results = (IPTGadget) s.GetGadgets().Open(stored.StoreResultPortlet("Okapi results", 1, true), false);
		// The portlet takes the saved search's name, not the "Okapi results" string passed in.
		assertEquals("Okapi search", results.GetName());
		assertEquals(1, results.GetGadgetTemplateID());

		IPTSession guest = Connect("Guest", "");
		IPTSavedSearch asGuest = (IPTSavedSearch) guest.GetSavedSearches().Open(saved.GetObjectID(), false);
		// Guest can open the saved search but running it fails with the same code as the early
		// subscription attempt.
		e = assertThrows(PTException.class, () -> asGuest.SearchAsUser(PT_INTRINSICS.PT_USER_GUEST));
		assertEquals(-2147024891, e.GetErrorCode());
	}

	@Test
	void bestBetPutsItsTargetFirstUntilDeleted()
	{
		IPTSearchBestBetMaintenance bestBets = s.GetSearchFactory().createAdmin().createBestBetMaintenance();
		IPTBestBetTarget target = PortalObjectsFactory.CreateBestBetTarget();
		// The id joins a fixed prefix to okapi's object id with a dot.
		target.setId("18." + okapi.GetObjectID());
		target.setType("PTPORTAL");
		target.setName(okapi.GetName());
		XPArrayList targets = new XPArrayList();
		targets.Add(target);
		bestBets.AddBestBet("quagga", "", targets);
		// ApplyChanges commits the added best bet; CanAddBestBet then returns false for the same
		// trigger.
		bestBets.ApplyChanges();
		assertFalse(bestBets.CanAddBestBet(null, "quagga", true));

		// With best bets on, okapi comes first and is flagged as a best bet even though its text
		// lacks "quagga", while quagga still matches normally.
		IPTSearchResponse found = search(s, "quagga", PT_SEARCH_SETTING.PT_SEARCHSETTING_BESTBETS, Boolean.TRUE);
		assertEquals("Okapi ledger", found.GetFieldsAsString(0, PT_INTRINSICS.PT_PROPERTY_OBJECTNAME));
		assertTrue(found.GetIsBestBet(0));
		assertEquals(Set.of("Okapi ledger", "Quagga ledger"), names(found));

		bestBets.DeleteByTriggerString(new String[] { "quagga" });
		// After the trigger is deleted and the change applied, only quagga matches, and it is not
		// flagged as a best bet.
		bestBets.ApplyChanges();
		found = search(s, "quagga", PT_SEARCH_SETTING.PT_SEARCHSETTING_BESTBETS, Boolean.TRUE);
		assertEquals(Set.of("Quagga ledger"), names(found));
		assertFalse(found.GetIsBestBet(0));
	}

	@Test
	void federatedSearchAsksThePeerPortal() throws Exception
	{
		PeerPortalServer peer = PeerPortalServer.Start("search test portal", "peer password");
		peer.AddDocument("Aardvark burrows", "How aardvarks dig", "docs/aardvark.html");
		peer.AddDocument("Anteater tongues", "Long tongues", "docs/anteater.html");
		try {
			IPTWebService ws = NewWebService(s, adminFolder, "Peer search service", FEDERATED, "PTC_HTTPSWS_SEARCHURL", peer.GetURL());
			// The two portals differ only in password: one matches the peer's password and the
			// other does not.
			int good = federatedPortal(ws.GetObjectID(), "peer password"), bad = federatedPortal(ws.GetObjectID(), "wrong password");

			IPTState state = s.GetStates().Get(3);
			// Both gateway URIs are added to the state before the federated search is opened with
			// it.
			state.Add("GATEWAY_URI", "http://localhost/portal/gateway/", 0, false);
			state.Add("SECURE_GATEWAY_URI", "https://localhost/portal/gateway/", 0, false);
			IPTFederatedSearch search = ((IPTFederatedPortalManager) s.GetFederatedPortals()).OpenFederatedSearch(1, state);
			search.Add(good);
			search.Add(bad);
			search.ExecuteSimpleSearch("aardvark", 0, 10);
			IPTSearchResponse found = search.GetSearchResult(good, state);
			assertEquals(1, found.GetTotalMatches());
			assertEquals("Aardvark burrows", found.GetFieldsAsString(0, PT_INTRINSICS.PT_PROPERTY_OBJECTNAME));
			// the peer's relative document URL is resolved against its search service URL
			assertEquals(peer.GetURL().replace("search", "docs/aardvark.html"), found.GetFieldsAsString(0, PT_INTRINSICS.PT_PROPERTY_DOCUMENTURL));
			assertNull(search.GetSearchResult(bad, state));
			// The failing portal yields a null result, and its error code is kept for
			// GetLastErrorCode.
			assertEquals(-2147199483, search.GetLastErrorCode(bad));
		} finally {
			peer.Stop();
		}
	}

	@Test
	void federatedProvidersAreListedAndAChangedPasswordIsStored() throws Exception
	{
		IPTQueryResult providers = ((IPTFederatedSearchProviderRegistry) s.OpenRegistry(7)).GetRegisteredFederatedSearchProviders();
		// Exactly three federated search providers are registered, and the CLSID of each row is
		// collected into a set.
		assertEquals(3, providers.RowCount());
		Set<String> clsids = new HashSet<>();
		for (int i = 0; i < providers.RowCount(); i++)
			clsids.add(providers.ItemAsString(i, 1048576));
		assertTrue(clsids.contains("{16153543-D12F-460F-9331-E7F1595F3A1E}"));

		PeerPortalServer peer = PeerPortalServer.Start("search test portal", "peer password");
		peer.AddDocument("Aardvark burrows", "How aardvarks dig", "docs/aardvark.html");
		try {
			IPTWebService ws = NewWebService(s, adminFolder, "Peer search service 2", FEDERATED, "PTC_HTTPSWS_SEARCHURL", peer.GetURL());
			IPTFederatedPortal portal = (IPTFederatedPortal) s.GetFederatedPortals().Create(adminFolder);
			portal.SetName("Peer portal with a new password");
			portal.Initialize(ws.GetObjectID());
			portal.SetSearchProviderCLSID(FEDERATED);
			portal.SetThisPortalIdentity("search test portal");
			portal.SetFederatedPortalIdentity("peer portal");
			portal.SetPortalAuthPassword("old password");
			int id = Store(portal);
			// The portal is reopened, given the peer's real password and stored again; the
			// successful search below shows the changed password was saved.
			portal = (IPTFederatedPortal) s.GetFederatedPortals().Open(id, true);
			portal.SetPortalAuthPassword("peer password");
			Store(portal);

			IPTState state = s.GetStates().Get(3);
			state.Add("GATEWAY_URI", "http://localhost/portal/gateway/", 0, false);
			state.Add("SECURE_GATEWAY_URI", "https://localhost/portal/gateway/", 0, false);
			IPTFederatedSearch search = ((IPTFederatedPortalManager) s.GetFederatedPortals()).OpenFederatedSearch(1, state);
			search.Add(id);
			search.ExecuteSimpleSearch("aardvark", 0, 10);
			assertEquals(1, search.GetSearchResult(id, state).GetTotalMatches());
		} finally {
			peer.Stop();
		}
	}

	/**
	 * This CLSID serves both as the web service's provider and as the federated portals' search
	 * provider.
	 */
	static final String FEDERATED = "{4AB4F51D-FF6E-4157-8690-CD6BD2BDCF37}";

	static int federatedPortal(int webService, String password)
	{
		IPTFederatedPortal portal = (IPTFederatedPortal) s.GetFederatedPortals().Create(adminFolder);
		portal.SetName("Peer portal " + password);
		portal.Initialize(webService);
		portal.SetSearchProviderCLSID(FEDERATED);
		portal.SetThisPortalIdentity("search test portal");
		portal.SetFederatedPortalIdentity("peer portal");
		portal.SetPortalAuthPassword(password);
		// A 10-second timeout applies to each portal's requests to the peer.
		portal.SetTimeoutSeconds(10);
		portal.Store();
		return portal.GetObjectID();
	}

	@Test
	void searchMaintenanceCountsAndIndexesObjects() throws Exception
	{
		IPTSearchMaintenance maintenance = (IPTSearchMaintenance) s.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_CATALOG_SEARCH_UPDATE_AGENT, false);
		// The count kept under key "18" of status 4 rises by one for each card stored with
		// indexing deferred.
		int dirty = maintenance.GetSearchUpdateStatus(4).ReadAsInt("18");
		card("Tapir ledger", "Left for the search update job", 0, false);
		assertEquals(dirty + 1, maintenance.GetSearchUpdateStatus(4).ReadAsInt("18"));
		// The deferred card is counted but not yet searchable.
		assertEquals(Set.of(), names(search(s, "tapir", 0, null)));

		IPTUserGroup group = (IPTUserGroup) s.GetUserGroups().Create(adminFolder);
		group.SetName("Numbat keepers");
		group.Store();
		IPTIndexer indexer = s.GetSearchFactory().createIndexer();
		// Removing the group from the index first makes the count 0 whether or not storing the
		// group had indexed it; indexing it again brings the count to 1.
		indexer.RemoveAdminObjects(PT_CLASSIDS.PT_USERGROUP_ID, new int[] { group.GetObjectID() });
		indexer.CommitAll();
		assertEquals(0, factoryHits("numbat"));
		indexer.IndexAdminObject(PT_CLASSIDS.PT_USERGROUP_ID, group.GetObjectID());
		indexer.CommitAll();
		assertEquals(1, factoryHits("numbat"));

		int days = maintenance.GetSettingAsInt(5);
		// The setting is written by name and read by number 5, then restored so later runs start
		// from the same value.
		maintenance.SetSetting("number of days between repair", days + 1);
		assertEquals(days + 1, maintenance.GetSettingAsInt(5));
		maintenance.SetSetting("number of days between repair", days);
		PTException e = assertThrows(PTException.class, () -> maintenance.GetSettingAsInt("no such setting"));
		// An unknown setting name fails with its own error code, while Guest is refused the
		// maintenance object with the same code seen in the saved-search tests.
		assertEquals(-2147024809, e.GetErrorCode());
		IPTSession guest = Connect("Guest", "");
		e = assertThrows(PTException.class, () -> guest.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_CATALOG_SEARCH_UPDATE_AGENT, false));
		assertEquals(-2147024891, e.GetErrorCode());
	}

	@Test
	void adminObjectIsFoundOnlyByThoseWhoMayBrowseItsFolder() throws Exception
	{
		int hidden = NewFolder(s.GetAdminCatalog(), adminFolder, "Administrators only").GetObjectID();
		IPTAdminFolder af = s.GetAdminCatalog().OpenAdminFolder(hidden, true);
		IPTAccessList acl = ((IPTServerContext) af).GetACL();
		acl.ClearCompletely();
		// Only system administrators may browse the hidden folder.
		acl.Add(PT_CLASSIDS.PT_USERGROUP_ID, PT_INTRINSICS.PT_USERGROUP_SYSADMINS, PT_ACCESS_LEVELS.PT_ACCESS_LEVEL_ADMIN, "Administrators", -1, false);
		Store(af);
		IPTUserGroup group = (IPTUserGroup) s.GetUserGroups().Create(hidden);
		group.SetName("Pangolin keepers");
		acl = ((IPTServerContext) group).GetACL();
		// The group itself is readable by Everyone, yet Guest still gets no hit below because it
		// cannot browse the group's folder.
		acl.Add(PT_CLASSIDS.PT_USERGROUP_ID, PT_INTRINSICS.PT_USERGROUP_EVERYONE, PT_ACCESS_LEVELS.PT_ACCESS_LEVEL_READ, "Everyone", -1, false);
		Store(group);
		IPTIndexer indexer = s.GetSearchFactory().createIndexer();
		indexer.IndexAdminObject(PT_CLASSIDS.PT_USERGROUP_ID, group.GetObjectID());
		indexer.CommitAll();

		assertEquals(1, factoryHits(s, "pangolin"));
		assertEquals(0, factoryHits(Connect("Guest", ""), "pangolin"));
	}

	/**
	 * The query is built from plain text with no folder restriction, and only the total count is
	 * returned.
	 */
	static int factoryHits(IPTSession session, String text) throws Exception
	{
		IPTSQueryRequest request = session.GetSearchFactory().createQueryRequest();
		request.setQuery(text);
		return request.execute().getTotalCount();
	}

	static int factoryHits(String text) throws Exception
	{
		// This overload runs the query as the shared administrator session.
		return factoryHits(s, text);
	}
}
