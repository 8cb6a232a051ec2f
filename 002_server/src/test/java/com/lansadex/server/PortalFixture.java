package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.function.Executable;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.factory.OKConfigFactory;
import com.lansadex.server.marshalers.PTException;

/**
 * Test fixture: a fresh portal database from the shipped scripts, the sample config copied beside
 * it, and the library started once per test run the way its callers start it; and the helpers
 * that more than one test uses.
 */
public abstract class PortalFixture
{
	protected static final String ADMIN_PASSWORD = "admin";
	private static IOKContext context;

	/** Copies config/portal.conf into folder/config and creates folder/data/portal from the scripts. */
	public static Path CreatePortal(Path folder) throws Exception
	{
		Path config = Files.createDirectories(folder.resolve("config"));
		Files.copy(Paths.get("..", "config", "portal.conf"), config.resolve("portal.conf"),
			java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Path db = folder.resolve("data").resolve("portal").toAbsolutePath();
		try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + db + ";MODE=Oracle;NON_KEYWORDS=VALUE", "portal", "portal");
			Statement s = c.createStatement())
		{
			s.execute("DROP ALL OBJECTS");
			s.execute("RUNSCRIPT FROM 'classpath:/db/schema.sql'");
			s.execute("RUNSCRIPT FROM 'classpath:/db/seed.sql'");
			// Setting 50 names the bag folder relative to the start folder (README: the project
			// root, where data/propertybags is made), which folder plays here.
			Files.createDirectories(folder.resolve("data").resolve("propertybags"));
			PreparedStatement bags = c.prepareStatement("UPDATE PTSERVERCONFIG SET VALUE = ? || VALUE WHERE SETTINGID = 50 AND VALUE IS NOT NULL");
			bags.setString(1, folder.toAbsolutePath() + "/");
			bags.executeUpdate();
		}
		return config;
	}

	protected static synchronized IOKContext Start() throws Exception
	{
		if (context == null)
		{
			Path folder = Paths.get("target", "test-portal");
			deleteTree(folder.resolve("data"));
			Path config = CreatePortal(folder);
			context = OKConfigFactory.createInstance(config.toString(), "portal");
			PortalObjectsFactory.Init(context);
		}
		return context;
	}

	protected static IPTSession ConnectAsAdministrator() throws Exception
	{
		Start();
		return Connect("Administrator", ADMIN_PASSWORD);
	}

	protected static IPTSession Connect(String name, String password)
	{
		IPTSession session = PortalObjectsFactory.CreateSession();
		session.Connect(name, password, null);
		return session;
	}

	protected static void assertFails(int errorCode, Executable call)
	{
		assertEquals(errorCode, assertThrows(PTException.class, call).GetErrorCode());
	}

	/** Stores and releases the object; its ID. */
	protected static int Store(Object object)
	{
		((IPTServerContext) object).Store();
		((IPTServerContext) object).UnlockObject();
		return ((IPTServerContext) object).GetObjectID();
	}

	/** A portal user (intrinsic sign-in, admin folder Users) made, stored and released by the Administrator. */
	protected static IPTUser NewUser(IPTSession admin, String name, String password)
	{
		IPTUser user = (IPTUser) admin.GetUsers().Create(100);
		user.SetName(name);
		user.SetPassword(password);
		Store(user);
		return user;
	}

	protected static IPTUserGroup NewGroup(IPTSession admin, String name)
	{
		IPTUserGroup group = (IPTUserGroup) admin.GetUserGroups().Create(101);
		group.SetName(name);
		group.Store();
		return group;
	}

	/** A string property of users, mapped to the user object, that rules can search. */
	protected static int NewUserProperty(IPTSession admin, String name)
	{
		IPTProperty property = (IPTProperty) admin.GetProperties().Create(200);
		property.SetName(name);
		property.Initialize(8);
		property.SetMappings(new int[] { 1 });
		property.SetCharacteristics(2, 1);
		property.Store();
		return property.GetObjectID();
	}

	protected static IPTAdminFolder NewFolder(IPTAdminCatalog catalog, int parentID, String name)
	{
		IPTAdminFolder folder = catalog.CreateAdminFolder(parentID, PT_ADMIN_FOLDER_TYPES.PT_ADMIN_FOLDER_TYPE_REGULARFOLDER);
		folder.SetName(name);
		Store(folder);
		return folder;
	}

	/** A web service of the provider, its provider settings given as name, value pairs, stored. */
	protected static IPTWebService NewWebService(IPTSession session, int folderID, String name, String providerCLSID, Object... settings)
	{
		IPTWebService ws = (IPTWebService) session.GetWebServices().Create(folderID);
		ws.SetName(name);
		ws.SetProviderCLSID(providerCLSID);
		IXPPropertyBag info = session.GetEmptyPropertyBag();
		for (int i = 0; i < settings.length; i += 2)
			info.Write((String) settings[i], settings[i + 1]);
		ws.SetProviderInfo(info);
		ws.Store();
		return ws;
	}

	/** Remote portlet web service settings for the portlet at path on the remote server, the server's pages gatewayed. */
	protected static IXPPropertyBag ProviderInfo(String serverURL, String path)
	{
		IXPPropertyBag info = PortalObjectsFactory.CreatePropertyBag();
		info.Write("PTC_PBAGFORMAT", 6001);
		info.Write("PTC_HTTPGADGET_URL", path);
		info.Write("PTC_HTTPGADGET_PROXYSPACE", new Object[] { serverURL });
		return info;
	}

	/** A remote server at serverURL and a remote portlet web service on it, both stored and unlocked. */
	protected static IPTWebService CreateWebService(IPTSession session, String name, String serverURL, IXPPropertyBag info)
	{
		IPTGadgetContentServer server = (IPTGadgetContentServer) session.GetGadgetContentServers().Create(201);
		server.SetName(name + " server");
		server.SetURL(serverURL);
		int serverID = Store(server);
		IPTWebService ws = (IPTWebService) session.GetWebServices().Create(201);
		ws.SetName(name + " web service");
		ws.SetProviderCLSID(PT_PROVIDER_CLSIDS.PT_REMOTEPORTLET_PROVIDER);
		ws.SetRemoteServerID(serverID);
		ws.SetProviderInfo(info);
		Store(ws);
		return ws;
	}

	protected static IPTGadget CreatePortlet(IPTSession session, String name, int webServiceID)
	{
		IPTGadget portlet = (IPTGadget) session.GetGadgets().Create(201);
		portlet.Initialize(PT_PROVIDER_CLSIDS.PT_REMOTEPORTLET_PROVIDER);
		portlet.SetName(name);
		portlet.SetWebServiceID(webServiceID);
		portlet.Store();
		return portlet;
	}

	/** The request data the portal's pages hand the portlet layer. */
	protected static IPTState AppData(String headers)
	{
		IPTState state = PortalObjectsFactory.CreateState();
		String[][] values = {
			{ "HEADERS", headers }, { "LOCALE_ID", "en-us" }, { "STYLESHEET_URI", "http://portal.test/styles.css" },
			{ "LEGACY_STYLESHEET_URI", "http://portal.test/legacy.css" }, { "HOST_PAGE_URI", "http://portal.test/page" },
			{ "GATEWAY_VERSION", "1" }, { "GATEWAY_URI", "http://portal.test/gateway/" },
			{ "SECURE_GATEWAY_URI", "https://portal.test/gateway/" }, { "REFRESH_URL", "http://portal.test/refresh/" },
			{ "RETURN_URI", "http://portal.test/return" }, { "TIMEZONE", "UTC" },
			{ "IMAGESERVER_URI", "http://portal.test/images/" }, { "CHARSET", "UTF-8" } };
		for (String[] v : values)
			state.Add(v[0], v[1], 0, true);
		state.Add("CAN_SET_PERSONAL", true, 0, true);
		return state;
	}

	protected static String Markup(IPTSession session, int portletID, IPTState appData)
	{
		return Arrays.deepToString(((IPTGadget) session.GetGadgets().Open(portletID, false)).GetHTMLText(appData));
	}

	private static void deleteTree(Path p) throws Exception
	{
		if (Files.exists(p))
			try (var walk = Files.walk(p)) {
				walk.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
	}
}
