/*
 * Tests that objects' settings survive the PTBAG property-bag form in both directions. The first
 * test opens seeded objects and checks typed values read from their bags, including nested bags,
 * dates, empty strings and empty arrays, and the XML a schedule writes. The second test stores a
 * web service whose provider info mixes every value kind. It then reopens that service in a fresh
 * session and compares each value read back.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;

import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;

/** Objects' settings kept as property bags in the project's PTBAG form: the seeded bags load, a stored bag reopens unchanged. */
class PropertyBagFormatTest extends PortalFixture
{
	/**
	 * For example, "1999-01-01T12:00:00Z" becomes 915192000000 ms, wrapped as an XPDateTime so it
	 * compares directly with schedule timestamps.
	 */
	private static XPDateTime Utc(String iso)
	{
		return new XPDateTime(Instant.parse(iso).toEpochMilli());
	}

	@Test
	void seededBagsLoad() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		// Global objects 1-3: bags with the ucs-2 declaration.
		assertTrue(session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_DOCUMENTTYPEMAP, false) instanceof IPTDocumentTypeMap);
		assertTrue(session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_PROPERTYMAP, false) instanceof IPTPropertyMap);
		assertTrue(session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_ACLSYNCMAP, false) != null);

		// Job 7: dates in the schedule's nested bag; the schedule saves in the same form.
		IPTSchedule schedule = ((IPTJob) session.GetObjectManagers(PT_CLASSIDS.PT_JOB_ID).Open(7, false)).GetSchedule();
		assertEquals(Utc("1999-01-01T12:00:00Z"), schedule.GetStartTimestamp());
		assertEquals(Utc("2999-01-01T12:00:00Z"), schedule.GetUntilTimestamp());
		assertEquals(3, schedule.GetScheduleType());
		// The argument 0 is passed as given; the assertions below fix the XML declaration, the
		// root element and its attributes.
		String xml = ((IPTPersist) schedule).SaveToXML(0);
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\">"), xml);
		// The start instant 1999-01-01T12:00Z is written without a zone, as 1/1/1999 12:00:00.
		assertTrue(xml.contains("<I N=\"TYPE\">3</I>") && xml.contains("<D N=\"START\">1/1/1999 12:00:00</D>"), xml);

		// Web service 32: one bag spread over four pages of two columns, with empty arrays and strings.
		IXPPropertyBag info = ((IPTWebService) session.GetObjectManagers(PT_CLASSIDS.PT_WEBSERVICE_ID).Open(32, false)).GetProviderInfo();
		assertEquals("lansadex/portal/private/taglogin/loginportlet.html", info.ReadAsString("PTC_HTTPGADGET_URL"));
		assertEquals(20000, info.ReadAsInt("PTC_HTTPGADGET_GATEWAYTIMEOUT"));
		assertEquals("", info.ReadAsString("PTC_HTTPGADGET_HELPURL"));
		// An empty stored array reads back with length zero rather than failing.
		assertEquals(0, info.ReadAsObject1DArray("PTC_HTTPGADGET_ACTIVITYRIGHTS").length);
		// Portlet 7: an empty nested bag written <O N="PROVIDERINFO"/>; profile page 1: an empty array.
		assertEquals(0, ((IPTGadget) session.GetGadgets().Open(7, false)).GetProviderInfo().GetCount());
		assertEquals(0, ((IPTProfilePage) session.GetObjectManagers(PT_CLASSIDS.PT_PROFILEPAGE_ID).Open(1, false)).GetChildSections().length);
	}

	@Test
	void storedBagReopensUnchanged() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		IPTWebService created = (IPTWebService) session.GetWebServices().Create(201);
		created.SetName("Bag form " + System.nanoTime());
		created.SetProviderCLSID(PT_PROVIDER_CLSIDS.PT_REMOTEPORTLET_PROVIDER);
		// The web service is tied to the seeded remote server 31.
		created.SetRemoteServerID(31);
		IXPPropertyBag info = session.GetEmptyPropertyBag();
		IXPPropertyBag nested = session.GetEmptyPropertyBag();
		nested.Write("WHEN", new XPDateTime(1234567890123L));
		info.Write("NESTED", nested);
		// The text mixes XML special characters, CR, LF and tab with 600 repeated characters, so
		// escaping, whitespace and long values all have to round-trip.
		info.Write("TEXT", " <a & \"b\">\r\n\t" + "x".repeat(600));
		info.Write("EMPTY", "");
		// 1L << 40 is 1099511627776, beyond int range, so it must come back as a Long.
		info.Write("LONG", 1L << 40);
		info.Write("DOUBLE", 2.5);
		info.Write("GRID", new Object[][] { { "a", 1 }, { "b", 2 } });
		info.Write("LIST", new Object[] { "x", 3 });
		created.SetProviderInfo(info);
		created.Store();
		// The object is unlocked after Store before a second session reopens it.
		created.UnlockObject();

		// Values are read through a new administrator session, so they come from what Store wrote.
		IXPPropertyBag back = ((IPTWebService) ConnectAsAdministrator().GetObjectManagers(PT_CLASSIDS.PT_WEBSERVICE_ID).Open(created.GetObjectID(), false)).GetProviderInfo();
		assertEquals(info.ReadAsString("TEXT"), back.ReadAsString("TEXT"));
		assertEquals("", back.ReadAsString("EMPTY"));
		// assertEquals with a boxed long passes only if ReadAsObject returns a Long, not an
		// Integer or another numeric type.
		assertEquals(1L << 40, back.ReadAsObject("LONG"));
		assertEquals(2.5, back.ReadAsObject("DOUBLE"));
		assertEquals(new XPDateTime(1234567890123L), back.ReadAsIXPPropertyBag("NESTED").ReadAsXPDateTime("WHEN"));
		// assertArrayEquals compares the nested rows element by element, so both the types and the
		// order of the cells must survive.
		assertArrayEquals(new Object[][] { { "a", 1 }, { "b", 2 } }, back.ReadAsObject2DArray("GRID"));
		assertArrayEquals(new Object[] { "x", 3 }, back.ReadAsObject1DArray("LIST"));
	}
}
