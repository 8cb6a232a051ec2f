package com.lansadex.server.impl.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.factory.OKConfigFactory;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.IPTUser;
import com.lansadex.server.IPTUserGroup;
import com.lansadex.server.PortalFixture;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.marshalers.PTException;

/**
 * Job 17: the upgrade manager brings a 5.01.004 database up to 6.50.000. The 5.01.004 database is
 * made from the shipped scripts by taking back what the manager's own lists say 6.0 added, and
 * putting back the 5.x tables and columns it drops. The upgrade runs in its own process, as the
 * upgrade program does, since the library starts on one database per process.
 */
class UpgradeTest extends PortalFixture
{
	static final double FROM = PTUpgradeManager.DB_VERSION_CONSTANT_5_01_004;
	static final String IMAGE_SERVER = "http://localhost/imageserver/";
	static final String[] USERS = { "olaf.berg", "sina.park" };
	/** The 5.x tables that the 6.0 upgrade reads and then drops, with the columns its SQL reads. */
	static final String[] OLD_TABLES = {
		"PTCOMMPAGES (PAGEID INT, COMMUNITYID INT, NAME VARCHAR(255), TOPICPOS INT, PAGETYPE INT, PAGETEMPLATEID INT, FROMCOMMTEMP INT, MARKEDFORDELETE INT)",
		"PTMYPAGES (PAGEID INT, USERID INT, NAME VARCHAR(255), PAGETYPE INT)",
		"PTCOMMGADGETS (PAGEID INT, GADGETID INT, COLUMNID INT, TOPICPOS INT, LASTMODIFIED_T TIMESTAMP)",
		"PTMYPAGESGADGETS (PAGEID INT, GADGETID INT, COLUMNID INT, TOPICPOS INT, LASTMODIFIED_T TIMESTAMP)",
		"PTMYCOMMPREFS (USERID INT, GADGETID INT, COMMUNITYID INT, PREFNAME VARCHAR(255), PREFVALUETYPE INT, PREFVALUE VARCHAR(255), PAGENUMBER INT, LASTMODIFIED_T TIMESTAMP)" };

	@Test
	void refusesToRunBeforeConnectOrOnAnUpgradedDatabase() throws Exception
	{
		Start();
		IPTUpgradeManager manager = PortalObjectsFactory.CreateUpgradeManager();
		assertFails(-2147205111, () -> manager.QueryParametersRequiredForUpgrade());
		assertFails(-2147205111, () -> manager.PerformUpgrade(null, "unused.log"));
		// The scripts' database already says 6.50.000.
		assertFails(-2147467259, () -> manager.Connect("Administrator", ADMIN_PASSWORD));
	}

	@Test
	void upgradesA501Database() throws Exception
	{
		Path folder = Paths.get("target", "upgrade-test").toAbsolutePath();
		Path config = CreatePortal(folder);
		String url = "jdbc:h2:file:" + folder.resolve("data").resolve("portal") + ";MODE=Oracle;NON_KEYWORDS=VALUE";
		// The site's own folder, users and group, there before the database is taken back to 5.01.004
		String group = Run(config, "users").trim();
		try (Connection c = DriverManager.getConnection(url, "portal", "portal"))
		{
			MakeVersion501(c);
		}

		assertEquals("wrong password -2147204094\nno parameters -2147024809\nsigned in Administrator\n", Run(config, "upgrade"),
			"see " + folder.resolve("upgrade.out"));
		assertTrue(Files.readString(folder.resolve("errors.log")).contains("Upgrade completed successfully."),
			"see " + folder.resolve("errors.log"));
		// The statements that ran, with their values, for a database administrator to run again
		assertTrue(Files.readString(folder.resolve("upgrade.sql")).replaceAll("\\s+", " ")
			.contains("UPDATE PTSERVERCONFIG SET VALUE = '6.50.000' WHERE SETTINGID = 45;"));

		try (Connection c = DriverManager.getConnection(url, "portal", "portal"))
		{
			assertEquals(List.of("6.50.000"), Query(c, "SELECT VALUE FROM PTSERVERCONFIG WHERE SETTINGID = ?", 45));
			for (PTUpgradeManager.NewTableInfo t : PTUpgradeManager.NewTables)
				if (t.fLansadexVersion > FROM)
					assertEquals(t.pColumns.length, Columns(c, t.pchTableName).size(), t.pchTableName);
			for (PTUpgradeManager.InsertedColInfo col : PTUpgradeManager.InsertedColumns)
				if (col.fLansadexVersion > FROM)
					assertTrue(Columns(c, col.pchTableName).contains(col.pchColumnName), col.pchColumnName);
			assertEquals(List.of(), Query(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME = ? AND TABLE_NAME LIKE 'PT%'", "VERSION"));
			assertEquals(List.of(), Query(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?", "PTMYPAGES"));
			// 6.0 seed rows and server settings, the 5.x my page moved into PTPAGES, outer-joined views
			assertEquals(List.of("Global Page", "Diagnostic Page", "Old my page"),
				Query(c, "SELECT NAME FROM PTPAGES WHERE OBJECTID IN (51, 52) OR OWNERID = ? ORDER BY OBJECTID", 1));
			assertEquals(List.of("75", "76", "77", "78"), Query(c, "SELECT SETTINGID FROM PTSERVERCONFIG WHERE SETTINGID BETWEEN 75 AND ? ORDER BY 1", 78));
			assertEquals(List.of("Administrator"), Query(c, "SELECT NAME FROM PTVUSERS WHERE OBJECTID = ? AND LOCKED IS NULL", 1));
			assertTrue(Query(c, "SELECT PROPERTIES1 FROM PTOBJECTPROPERTIES WHERE OBJECTID = 4 AND CLASSID = ?", 47).get(0).contains("SearchSettings"));
			assertTrue(Query(c, "SELECT PROPERTIES1 FROM PTOBJECTPROPERTIES WHERE OBJECTID = 30 AND CLASSID = ?", 48).get(0).contains(IMAGE_SERVER));
			// The step after the upgrade (README): group membership as the view a fresh database has
			c.createStatement().execute("RUNSCRIPT FROM 'classpath:/db/after-upgrade.sql'");
		}
		assertEquals("olaf.berg sina.park Portal Users\nsina.park true\nnew.member true\n", Run(config, "check", group),
			"see " + folder.resolve("check.out"));
	}

	@Test
	void upgradesA45Database() throws Exception
	{
		Path folder = Paths.get("target", "upgrade-test-45").toAbsolutePath();
		Path config = CreatePortal(folder);
		String url = "jdbc:h2:file:" + folder.resolve("data").resolve("portal") + ";MODE=Oracle;NON_KEYWORDS=VALUE";
		// The scripts' database as the steps below see a 4.5 one: settings known by name only, with
		// no schema version, no 5.0 or 6.0 settings, all three search host names and no port
		// numbers; no views that 5.0 made; a saved power search with a filter clause.
		try (Connection c = DriverManager.getConnection(url, "portal", "portal"))
		{
			Statement s = c.createStatement();
			for (String view : new String[] { "PTVPROFILESOURCES", "PTVWEBSERVICES" })
				s.execute("DROP VIEW " + view);
			for (PTUpgradeSeedRowInfo row : PTUpgradeSeedRowInfo.GetServerConfigSeedInfoSections(5.0, null)[1])
				Update(c, "DELETE FROM PTSERVERCONFIG WHERE SETTINGID = ?", Integer.valueOf(row.pColumns[0].pchColumnValue));
			s.execute("DELETE FROM PTSERVERCONFIG WHERE SETTINGID BETWEEN 75 AND 78 OR NAME = 'query port number'");
			s.execute("ALTER TABLE PTSERVERCONFIG DROP COLUMN SETTINGID");
			s.execute("INSERT INTO PTSERVERCONFIG (NAME, VALUE) VALUES ('indexing host name', 'idx'), ('failover query host name', ' ')");
			Update(c, "INSERT INTO PTMYPAGESPREFS (USERID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, PAGENUMBER) VALUES (1, 4, 'Saved', 8, ?, 0)",
				"page=pwrres.asp&BoolOp=1&prop0=101&operator0=1&n1operand0=Sabc");
		}
		Run(config, "upgrade");

		String errors = Files.readString(folder.resolve("errors.log"));
		// The filter clause's property and type, joined by an encoded bar
		assertTrue(Files.readString(folder.resolve("upgrade.sql")).contains("&in_hi_PropSelect_1_1=101%7C8&"));
		try (Connection c = DriverManager.getConnection(url, "portal", "portal"))
		{
			// One row for each search setting ID, and no error from the port rows the seed adds
			assertEquals(List.of("query host name", "query port number"), Query(c, "SELECT NAME FROM PTSERVERCONFIG WHERE SETTINGID IN (79, ?) ORDER BY SETTINGID", 80));
			assertFalse(errors.contains("port number"), "see " + folder.resolve("errors.log"));
			// The views 5.0 made show the locks of their own class
			Update(c, "INSERT INTO PTPROFILESOURCES (OBJECTID, NAME) VALUES (200, ?)", "Directory");
			Update(c, "INSERT INTO PTOBJECTLOCKS (OBJECTID, CLASSID, ACQUIREDAT) VALUES (200, 7, SYSDATE), (2, ?, SYSDATE)", 47);
			assertEquals(List.of("Directory"), Query(c, "SELECT NAME FROM PTVPROFILESOURCES WHERE LOCKED IS NOT NULL AND OBJECTID = ?", 200));
			assertEquals(List.of("2"), Query(c, "SELECT OBJECTID FROM PTVWEBSERVICES WHERE LOCKED IS NOT NULL AND OBJECTID = ?", 2));
		}
	}

	/** Runs main in its own process: its output. */
	static String Run(Path config, String step, String... more) throws Exception
	{
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-ea",
			"-cp", System.getProperty("java.class.path"), UpgradeTest.class.getName(), config.toString(), step));
		command.addAll(List.of(more));
		Process p = new ProcessBuilder(command)
			.redirectError(config.resolveSibling(step + ".out").toFile()).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(5, TimeUnit.MINUTES));
		return out;
	}

	/** The upgrade program, or with step users or check the portal's start: on the database of the config folder given. */
	public static void main(String[] args) throws Exception
	{
		if (!args[1].equals("upgrade"))
		{
			PortalObjectsFactory.Init(OKConfigFactory.createInstance(args[0], "portal"));
			IPTSession admin = Connect("Administrator", ADMIN_PASSWORD);
			if (args[1].equals("users"))
			{
				int folder = NewFolder(admin.GetAdminCatalog(), 1, "Legacy archive 2009").GetObjectID();
				IPTUserGroup group = (IPTUserGroup) admin.GetUserGroups().Create(folder);
				group.SetName("Archivists");
				group.Store();
				for (String name : USERS)
				{
					IPTUser user = (IPTUser) admin.GetUsers().Create(folder);
					user.SetName(name);
					user.SetPassword("pw");
					group.AddUsers(Store(user));
				}
				System.out.println(group.GetObjectID());
				return;
			}
			for (String name : USERS)
				System.out.print(((IPTUser) admin.GetUsers().Open(admin.GetUsers().LookupObjectIdFromName(name)[0], false)).GetName() + " ");
			System.out.println(((IPTObject) admin.GetAuthSources().Open(1, false)).GetName());
			// A member from before the upgrade and one added after it are members of the old group.
			IPTUserGroup group = (IPTUserGroup) admin.GetUserGroups().Open(Integer.parseInt(args[2]), true);
			group.AddUsers(NewUser(admin, "new.member", "pw").GetObjectID());
			for (String name : new String[] { USERS[1], "new.member" })
				System.out.println(name + " " + Arrays.asList((Object[]) Connect(name, "pw").GetSessionInfo().GetCurrentUserGroupIDs()).contains(group.GetObjectID()));
			return;
		}
		// The start without the expression engine, which reads 6.0 tables.
		PortalObjectsFactory.InitLight(OKConfigFactory.createInstance(args[0], "portal"));
		IPTUpgradeManager manager = PortalObjectsFactory.CreateUpgradeManager();
		String log = Paths.get(args[0]).resolveSibling("errors.log").toString();
		try { manager.Connect("Administrator", "not it"); }
		catch (PTException e) { System.out.println("wrong password " + e.GetErrorCode()); }
		manager.Connect("Administrator", ADMIN_PASSWORD);
		// The search settings asked for, with their current values as the answers.
		Object[][] parameters = manager.QueryParametersRequiredForUpgrade();
		// From 4.5 the activity settings file is asked for too: an empty one.
		for (int i = 0; i < parameters[0].length; i++)
			if (parameters[0][i].equals("PTASM_Activity_XML_loc"))
				parameters[3][i] = Files.writeString(Paths.get(args[0]).resolveSibling("activity.xml"), "<activities/>").toString();
		try { manager.PerformUpgrade(null, log); }
		catch (PTException e) { System.out.println("no parameters " + e.GetErrorCode()); }
		manager.SetSQLLoggingFile(Paths.get(args[0]).resolveSibling("upgrade.sql").toString());
		manager.PerformUpgrade(parameters, log);
		IPTSession session = Connect("Administrator", ADMIN_PASSWORD);
		System.out.println("signed in " + session.GetSessionInfo().GetCurrentUserName());
	}

	/** Takes a database made by the scripts back to 5.01.004, by the manager's lists of what 6.0 changes. */
	static void MakeVersion501(Connection c) throws Exception
	{
		Statement s = c.createStatement();
		// Views on what changes are dropped first and made again at the end: those the scripts
		// make, but not those new in 6.0, and PTVGROUPMEMBERSHIP as it was in 5.0.
		Map<String, String> views = new LinkedHashMap<>();
		Matcher m = Pattern.compile("(?s)CREATE VIEW (\\w+) AS .*?;").matcher(new String(
			PortalFixture.class.getResourceAsStream("/db/schema.sql").readAllBytes()));
		while (m.find())
			views.put(m.group(1), m.group().replace(";", ""));
		List<String> names = new ArrayList<>(views.keySet());
		Collections.reverse(names);
		for (String view : names)
			s.execute("DROP VIEW " + view);
		for (PTUpgradeManager.NewViewInfo v : PTUpgradeManager.ViewInfo)
			if (v.fCreatedInLansadexVersion > FROM)
				views.remove(v.pchViewName);
			else if (v.pchViewName.equals("PTVGROUPMEMBERSHIP") && v.fAlteredInLansadexVersion <= FROM)
				views.put(v.pchViewName, "CREATE VIEW " + v.pchViewName + " AS " + v.pchViewText);

		for (PTUpgradeManager.NewTableInfo t : PTUpgradeManager.NewTables)
			if (t.fLansadexVersion > FROM)
				s.execute("DROP TABLE " + t.pchTableName);
		for (PTUpgradeManager.NewIndexInfo i : PTUpgradeManager.NewIndices)
			if (i.fLansadexVersion > FROM)
				s.execute("DROP INDEX IF EXISTS " + i.pchIndexName);
		for (PTUpgradeManager.InsertedColInfo col : PTUpgradeManager.InsertedColumns)
			if (col.fLansadexVersion > FROM)
				s.execute("ALTER TABLE " + col.pchTableName + " DROP COLUMN " + col.pchColumnName);
		for (PTUpgradeManager.DeletedColInfo col : PTUpgradeManager.DeletedColumns)
			if (col.fLansadexVersion > FROM)
				s.execute("ALTER TABLE " + col.pchTableName + " ADD COLUMN " + col.pchColumnName + " INT");
		for (String table : OLD_TABLES)
			s.execute("CREATE TABLE " + table);
		for (PTUpgradeManager.DefunctColInfo col : PTUpgradeManager.DefunctColumns)
			if (col.dblExistedInLansadexVersion <= FROM && FROM < col.dblDroppedInLansadexVersion)
				s.execute("ALTER TABLE " + col.pchTableName + " ADD COLUMN " + col.pchColumnName + " VARCHAR(255)");
		// The manager drops this key on Oracle; its columns are the key of the seed rows.
		for (String col : new String[] { "OBJECTID", "CLASSID", "GROUPID" })
			s.execute("ALTER TABLE PTOBJECTSECURITY ALTER COLUMN " + col + " SET NOT NULL");
		s.execute("ALTER TABLE PTOBJECTSECURITY ADD PRIMARY KEY (OBJECTID, CLASSID, GROUPID)");
		for (String view : views.values())
			s.execute(view);

		// Seed rows and class rows new in 6.0 (in tables that 5.x had), and the setting 6.0 updates
		List<PTUpgradeSeedRowInfo> rows = new ArrayList<>(List.of(PTUpgradeSeedRowInfo.GetSeedInfoSections()[2]));
		rows.addAll(List.of(PTUpgradeSeedRowInfo.Get60ServerConfigSeedInfo()));
		for (PTUpgradeSeedRowInfo row : rows)
			if (Columns(c, row.pchTableName).size() > 0)
			{
				List<String> keys = new ArrayList<>();
				List<Object> values = new ArrayList<>();
				for (PTUpgradeSeedItemInfo item : row.pColumns)
					if (item.bInPrimaryKey)
					{
						keys.add(item.pchColumnName + " = ?");
						values.add(item.pchColumnValue.replaceAll("^'(.*)'$", "$1"));
					}
				assertEquals(1, Update(c, "DELETE FROM " + row.pchTableName + " WHERE " + String.join(" AND ", keys), values.toArray()));
			}
		for (PTUpgradeManager.ClassInfo info : PTUpgradeManager.arrClasses)
		{
			if (info.fCounterVersion > FROM)
				Update(c, "DELETE FROM PTOBJECTCOUNTERS WHERE CLASSID = ?", info.lClassID);
			if (info.fDescVersion > FROM)
				Update(c, "DELETE FROM PTCLASSDESCRIPTION WHERE CLASSID = ?", info.lClassID);
		}
		Update(c, "UPDATE PTSERVERCONFIG SET VALUE = ? WHERE SETTINGID = 45", "5.01.004");

		// 5.x data the upgrade moves: a my page, and the search portlet's web service (4) whose
		// portlet preference space 6.0 fills in.
		Update(c, "INSERT INTO PTMYPAGES (PAGEID, USERID, NAME, PAGETYPE) VALUES (1, 1, ?, 0)", "Old my page");
		IXPPropertyBag bag = PortalObjectsFactory.CreatePropertyBag(), info = PortalObjectsFactory.CreatePropertyBag();
		info.Write("PTC_I_GADGET_PREFS_SPACE", "");
		bag.Write("PROVIDERINFO", info);
		Update(c, "INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PAGENUMBER, PROPERTIES1, PROPERTIES2) VALUES (4, 47, 0, ?, ' ')", bag.SaveToXML(0));
	}

	static List<String> Columns(Connection c, String table) throws Exception
	{
		return Query(c, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?", table);
	}

	static List<String> Query(Connection c, String sql, Object... values) throws Exception
	{
		List<String> result = new ArrayList<>();
		try (PreparedStatement p = c.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
				p.setObject(i + 1, values[i]);
			try (ResultSet r = p.executeQuery())
			{
				while (r.next())
					result.add(r.getString(1));
			}
		}
		return result;
	}

	static int Update(Connection c, String sql, Object... values) throws Exception
	{
		try (PreparedStatement p = c.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
				p.setObject(i + 1, values[i]);
			return p.executeUpdate();
		}
	}
}
