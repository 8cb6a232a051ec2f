/*
 * Runs ConfigVerify in a child JVM against a portal made for it and checks the printed output and
 * the exit code. run builds the java command from the current JVM's home and class path, so the
 * child loads the same classes as the tests, and merges stderr into stdout so one read captures
 * everything.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.lansadex.server.impl.test.ConfigVerify;

/** Job 1: ptverify.sh / ConfigVerify, run as its own process on a database made for it. */
class StartTest
{
	private static Process run(String... args) throws Exception
	{
		// Four fixed parts, the java binary, -cp, the class path and the main class, then the
		// arguments.
		String[] cmd = new String[4 + args.length];
		cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = ConfigVerify.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	@Test
	void configVerifyEndsInSuccess() throws Exception
	{
		Path config = PortalFixture.CreatePortal(Paths.get("target", "verify-portal"));
		Process p = run(config.toString(), "portal");
		// The output is read to its end before waitFor, so the child cannot stall on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		// Expects exit code 0 and shows the output when it fails.
		assertEquals(0, p.waitFor(), out);
		assertTrue(out.contains("Database Type: h2-oracle"), out);
		assertTrue(out.contains("Session connected!"), out);
		assertTrue(out.contains("Search Query Port: 15244"), out);
		assertTrue(out.contains("Search query server is running!"), out);
		// SUCCESS! must end the output or end one of its lines.
		assertTrue(out.trim().endsWith("SUCCESS!") || out.contains("SUCCESS!\n"), out);
	}

	@Test
	void wrongArgumentCountPrintsUsage() throws Exception
	{
		// One argument where two are needed gets the usage text; the exit code is not checked.
		Process p = run("config");
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		assertTrue(out.contains("usage: ptverify.sh configfolder contextname"), out);
	}
}
