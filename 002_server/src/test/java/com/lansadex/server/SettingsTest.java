/*
 * Checks server and session settings, property bags saved as files, and localized names of
 * knowledge directory folders. Changes are made by administrator sessions, and a guest session
 * checks that changes are refused. Bags carry a suffix particular to each test, so the wildcard
 * counts are not mixed with other tests' bags. Folder names are read back after the session
 * language is switched with SetSettings.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.IXPPropertyBag;

/** Job 16: server settings, serialized property bags and string localization. */
class SettingsTest extends PortalFixture
{
	private static IPTServerConfigSettings ServerSettings(IPTSession session)
	{
		// Opened under the given session's rights; the guest's open succeeds and it is the later
		// write that is refused.
		return (IPTServerConfigSettings) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_SERVERCONFIGSETTINGS, false);
	}

	/** A knowledge directory folder with its English name and a German one; its ID. */
	private static int LocalizedFolder(IPTCatalog catalog, String name, String german)
	{
		// The folder goes under folder 1, with en as its primary language and translations given
		// as two column arrays, languages then names; Store returns its ID.
		IPTFolder kd = catalog.CreateFolder(1);
		kd.SetName(name);
		kd.SetIsLocalized(true);
		kd.SetPrimaryLang("en");
		kd.SetLocalizedNames(new Object[][] { { "de" }, { german } });
		return Store(kd);
	}

	@Test
	void settingsBagsAndLocalizedNames() throws Exception
	{
		IPTSession session = ConnectAsAdministrator();
		IPTServerConfigSettings settings = ServerSettings(session);
		// Setting 58 starts at 20, and the other test checks it is still 20 after the refused
		// writes.
		assertEquals(20, settings.GetSettingAsInt(58));

		// Bags go to the folder setting 50 (property bag files path) is seeded with, no admin step first.
		IXPPropertyBag bag = session.GetEmptyPropertyBag();
		bag.Write("COLOR", "blue");
		// The same bag object is saved twice with only COLOR changed, so both files read back SIZE
		// 3.
		bag.Write("SIZE", 3);
		session.CreateSerializedPropertyBag("first.settingstest.xml", bag);
		bag.Write("COLOR", "green");
		session.CreateSerializedPropertyBag("second.settingstest.xml", bag);
		assertEquals(2, session.GetNumberOfSerializedPropertyBags("*.settingstest.xml"));
		Map<String, String> back = new HashMap<>();
		// Names are collected into a map, so the test holds whichever order the index gives.
		for (int i = 0; i < 2; i++)
		{
			IXPPropertyBag read = session.GetSerializedPropertyBag("*.settingstest.xml", i);
			assertEquals(3, read.ReadAsInt("SIZE"));
			back.put(session.GetSerializedPropertyBagName("*.settingstest.xml", i), read.ReadAsString("COLOR"));
		}
		assertEquals(Map.of("first.settingstest.xml", "blue", "second.settingstest.xml", "green"), back);

		IPTCatalog catalog = session.GetCatalog();
		int id = LocalizedFolder(catalog, "Settings Folder", "Einstellungsordner");
		// Switching the session to de changes the name GetLocalizedName returns.
		session.SetSettings(PT_SESSION_SETTINGS.PT_SESSION_LANGUAGE, "de");
		assertEquals("de", session.GetSettingsAsString(PT_SESSION_SETTINGS.PT_SESSION_LANGUAGE));
		assertEquals("Einstellungsordner", catalog.OpenFolder(id, false).GetLocalizedName());

		IPTStringLocalizationManager strings = (IPTStringLocalizationManager) session.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_STRING_LOCALIZATION_MANAGER, false);
		String[] langs = { "de", "fr" };
		// The result is a set of columns and a row index picks one string across them: column 3
		// holds the primary name, column 4 its language, then one column per requested language in
		// order, here 5 for de and 6 for fr.
		Object[][] rows = strings.GetLocalizedStrings(langs);
		int row = Row(rows, id);
		assertEquals("Settings Folder", rows[3][row]);
		assertEquals("en", rows[4][row]);
		assertEquals("Einstellungsordner", rows[5][row]);
		assertEquals("", rows[6][row]);
		// Fills the empty French cell and writes the whole table back.
		rows[6][row] = "Dossier";
		strings.SetLocalizedStrings(langs, rows);

		// The French name is read through a separate session.
		IPTSession french = ConnectAsAdministrator();
		french.SetSettings(PT_SESSION_SETTINGS.PT_SESSION_LANGUAGE, "fr");
		assertEquals("Dossier", french.GetCatalog().OpenFolder(id, false).GetLocalizedName());
	}

	@Test
	void rightsUnknownSettingsAndFallbacks() throws Exception
	{
		IPTSession admin = ConnectAsAdministrator();
		IPTServerConfigSettings settings = ServerSettings(admin);
		// Bad values and unknown setting IDs give different codes for reads and writes, and for
		// server settings and session settings.
		assertFails(-2147024809, () -> settings.SetSetting(58, (Object) null));
		assertFails(-2147024809, () -> settings.GetSettingAsInt(9999));
		assertFails(-2147467259, () -> settings.SetSetting(9999, 1));
		assertFails(-2147024809, () -> admin.GetSettingsAsInt(9999));
		assertFails(-2147467263, () -> admin.SetSettings(9999, "x"));

		IPTSession guest = Connect("Guest", "");
		assertFails(-2147024891, () -> ServerSettings(guest).SetSetting(58, 21));
		assertFails(-2147024891, () -> guest.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_STRING_LOCALIZATION_MANAGER, false));
		// The guest's write left the setting at 20.
		assertEquals(20, settings.GetSettingAsInt(58));

		// Bags: only names ending in the pattern's suffix count, and an index past them gives null.
		Path folder = Paths.get(settings.GetSettingAsString(50));
		// other.txt sits in the same folder as the bags.
		Files.writeString(folder.resolve("other.txt"), "not a bag");
		admin.CreateSerializedPropertyBag("a.fallbacks.xml", admin.GetEmptyPropertyBag());
		admin.CreateSerializedPropertyBag("b.fallbacks.xml", admin.GetEmptyPropertyBag());
		assertEquals(2, admin.GetNumberOfSerializedPropertyBags("*.fallbacks.xml"));
		// Index 2 is one past the second and last match.
		assertNull(admin.GetSerializedPropertyBag("*.fallbacks.xml", 2));
		assertNull(admin.GetSerializedPropertyBagName("*.fallbacks.xml", 2));

		// The primary language and an emptied translation give the primary name.
		int id = LocalizedFolder(admin.GetCatalog(), "Fallback Folder", "Ersatzordner");
		// EN in capitals is taken as the primary language en.
		admin.SetSettings(PT_SESSION_SETTINGS.PT_SESSION_LANGUAGE, "EN");
		assertEquals("Fallback Folder", admin.GetCatalog().OpenFolder(id, false).GetLocalizedName());

		IPTStringLocalizationManager strings = (IPTStringLocalizationManager) admin.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_STRING_LOCALIZATION_MANAGER, false);
		String[] langs = { "de" };
		Object[][] rows = strings.GetLocalizedStrings(langs);
		// Blanks the German cell, column 5 because de is the only requested language.
		rows[5][Row(rows, id)] = "";
		strings.SetLocalizedStrings(langs, rows);
		admin.SetSettings(PT_SESSION_SETTINGS.PT_SESSION_LANGUAGE, "de");
		assertEquals("Fallback Folder", admin.GetCatalog().OpenFolder(id, false).GetLocalizedName());
	}

	private static int Row(Object[][] rows, int folderID)
	{
		// Finds the row for a knowledge directory folder: class ID in column 0, object ID in
		// column 1 and 0 in column 2; with no such row it throws an AssertionError carrying the
		// folder ID.
		for (int i = 0; i < rows[0].length; i++)
			if ((Integer) rows[0][i] == PT_CLASSIDS.PT_CATALOGFOLDER_ID && (Integer) rows[1][i] == folderID && (Integer) rows[2][i] == 0)
				return i;
		throw new AssertionError("no row for folder " + folderID);
	}
}
