package com.lansadex.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.factory.OKConfigFactory;

/**
 * Test fixture: a fresh portal database from the shipped scripts, the sample config copied beside
 * it, and the library started once per test run the way its callers start it.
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
		IPTSession session = PortalObjectsFactory.CreateSession();
		session.Connect("Administrator", ADMIN_PASSWORD, null);
		return session;
	}

	private static void deleteTree(Path p) throws Exception
	{
		if (Files.exists(p))
			try (var walk = Files.walk(p)) {
				walk.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
	}
}
