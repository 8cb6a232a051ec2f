/*
 * Two tests of the audit manager, opened as a global object. The first enables global auditing for
 * four message types, makes and deletes a filter, then reads the filter's change history and
 * filtered audit messages. The second sets the archive path and how many days messages stay in the
 * database, then checks which messages and archive files DiscardOldAuditMsgs removes. It then
 * checks how malformed query filters are refused and that Guest is denied. Each test turns
 * auditing off in finally, so a failed assertion does not leave auditing on for later tests.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.XPDateTime;

/** Job 18: audit and log analysis. */
class AuditTest extends PortalFixture
{
	/**
	 * A base-36 nanosecond stamp makes this run's names unique, so counting by content matches
	 * only messages from this run.
	 */
	private static final String U = Long.toString(System.nanoTime(), 36);
	/**
	 * Column IDs for audit queries; each is a single bit (1, 2^17, 2^18, 2^19), so they combine
	 * with OR into the cols mask.
	 */
	private static final int OBJECTID = 1, TYPE = 131072, TIME = 262144, CONTENT = 524288;

	/**
	 * Counts rows with exactly this type whose content contains the text; for example, type 1 with
	 * "discard " + U counts this run's folder store message.
	 */
	private static int count(IPTQueryResult qr, int type, String content)
	{
		int n = 0;
		for (int i = 0; i < qr.RowCount(); i++)
			if (qr.ItemAsInt(i, TYPE) == type && qr.ItemAsString(i, CONTENT).contains(content))
				n++;
		return n;
	}

	@Test
	void auditTrailRecordsChanges() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTAuditManager audit = (IPTAuditManager)s.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_AUDITMANAGER, false);
		int all = PT_AUDIT_TYPES.PT_AUDIT_OBJECT_CHANGE | PT_AUDIT_TYPES.PT_AUDIT_GLOBAL_CHANGE
			| PT_AUDIT_TYPES.PT_AUDIT_SECURITY_CHANGE | PT_AUDIT_TYPES.PT_AUDIT_OBJECT_DELETION;
		try
		{
			audit.TurnOnGlobalAuditing(all);
			// The state reports back exactly the mask that was turned on.
			assertEquals(all, audit.GetAuditingState());
			IPTAdminFolder f = s.GetAdminCatalog().CreateAdminFolder(1, PT_ADMIN_FOLDER_TYPES.PT_ADMIN_FOLDER_TYPE_REGULARFOLDER);
			f.SetName("audited " + U);
			f.Store();
			f.UnlockObject();
			IPTObject filter = (IPTObject)s.GetFilters().Create(f.GetObjectID());
			filter.SetName("audited filter " + U);
			filter.Store();
			filter.UnlockObject();
			int id = filter.GetObjectID();
			// Storing and deleting the filter produce three messages: an ACL store (security
			// change), the object store (object change) and the deletion.
			s.GetFilters().Delete(id);

			// History comes newest first, so row 0 is the deletion.
			IPTQueryResult history = audit.QueryChangedHistory(-1, -1, PT_CLASSIDS.PT_FILTER_ID, new int[] {id}, 0, 100);
			assertEquals(3, history.RowCount());
			assertEquals(PT_AUDIT_TYPES.PT_AUDIT_OBJECT_DELETION, history.ItemAsInt(0, TYPE), "newest first");
			assertEquals("Filter", history.ItemAsString(0, 8388608));
			assertEquals(1, count(history, PT_AUDIT_TYPES.PT_AUDIT_SECURITY_CHANGE, "STORING ACL"));
			assertEquals(1, count(history, PT_AUDIT_TYPES.PT_AUDIT_OBJECT_CHANGE, "is being stored"));

			int cols = OBJECTID | TYPE | TIME | CONTENT;
			// Column-major filter with three rows: column IDs, a code for each column, and the
			// values to match, here the filter's ID and its unique name.
			Object[][] onFilter = {{OBJECTID, CONTENT}, {1, 7}, {id, "audited filter " + U}};
			// The type mask excludes the security change, leaving 2 rows; with the last argument 1
			// they come oldest first.
			IPTQueryResult byType = audit.QueryAuditMsgs(cols, PT_AUDIT_TYPES.PT_AUDIT_OBJECT_CHANGE | PT_AUDIT_TYPES.PT_AUDIT_OBJECT_DELETION,
				0, 100, onFilter, 1);
			assertEquals(2, byType.RowCount());
			assertEquals(PT_AUDIT_TYPES.PT_AUDIT_OBJECT_DELETION, byType.ItemAsInt(1, TYPE), "oldest first");
			// Turning on auditing is itself logged once, with the mask value in the text.
			assertEquals(1, count(audit.QueryAuditMsgs(cols, -1, 0, 1000, null, 0), 2, "Audit level changed, lAuditMask=" + all));
		}
		finally
		{
			audit.TurnOffGlobalAuditing();
		}
		assertEquals(0, audit.GetAuditingState());
		// A row limit of 1 returns only the newest global change, the message for switching
		// auditing off.
		IPTQueryResult global = audit.QueryAuditMsgs(-1, PT_AUDIT_TYPES.PT_AUDIT_GLOBAL_CHANGE, 0, 1, null, 0);
		assertEquals("Auditing disabled.", global.ItemAsString(0, CONTENT));
		assertEquals("Audit Manager", global.ItemAsString(0, 4194304));
	}

	@Test
	void oldMessagesAndArchivesAreDiscarded() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTAuditManager audit = (IPTAuditManager)s.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_AUDITMANAGER, false);
		Path dir = Files.createTempDirectory("audit");
		// Three archives: "audit 1.log" will be aged, "audit 2.log" stays new, and "notes.log"
		// will be aged but does not have the audit name.
		File old = Files.writeString(dir.resolve("audit 1.log"), "x").toFile(), recent = Files.writeString(dir.resolve("audit 2.log"), "x").toFile(),
			other = Files.writeString(dir.resolve("notes.log"), "x").toFile();
		// 86400_000 ms is one day, so these files look 40 days old.
		old.setLastModified(System.currentTimeMillis() - 86400_000L * 40);
		other.setLastModified(System.currentTimeMillis() - 86400_000L * 40);
		audit.SetArchivePath(dir.toString());
		audit.SetDaysInDB(5);
		assertEquals(dir.toString(), audit.GetArchivePath());
		assertEquals(5, audit.GetDaysInDB());

		try
		{
			audit.TurnOnAuditing(PT_AUDIT_TYPES.PT_AUDIT_OBJECT_CHANGE | PT_AUDIT_TYPES.PT_AUDIT_OBJECT_DELETION);
			IPTAdminFolder f = s.GetAdminCatalog().CreateAdminFolder(1, PT_ADMIN_FOLDER_TYPES.PT_ADMIN_FOLDER_TYPE_REGULARFOLDER);
			f.SetName("discard " + U);
			f.Store();
			f.UnlockObject();
			s.GetAdminCatalog().DeleteAdminFolder(f.GetObjectID());
		}
		finally
		{
			audit.TurnOffAuditing();
		}
		// soon is one second ahead, so every stored message is older than it; monthAgo is 30 days
		// back, between the ages of the old and the new archives.
		XPDateTime soon = new XPDateTime(System.currentTimeMillis() + 1000), monthAgo = new XPDateTime(System.currentTimeMillis() - 86400_000L * 30);
		// A zero mask discards nothing and returns 0, even with cutoffs that cover everything.
		assertEquals(0, audit.DiscardOldAuditMsgs(0, soon, soon));
		assertTrue(old.exists(), "a zero mask discards nothing");
		// Judged by the assertions, the first date bounds database messages and the second bounds
		// archive files.
		assertTrue(audit.DiscardOldAuditMsgs(PT_AUDIT_TYPES.PT_AUDIT_OBJECT_DELETION, soon, monthAgo) >= 1);
		assertEquals(0, audit.QueryAuditMsgs(-1, PT_AUDIT_TYPES.PT_AUDIT_OBJECT_DELETION, 0, 10, null, 0).RowCount());
		// Only deletion messages were discarded, so the folder's store message remains.
		assertEquals(1, count(audit.QueryAuditMsgs(-1, PT_AUDIT_TYPES.PT_AUDIT_OBJECT_CHANGE, 0, 1000, null, 0), 1, "discard " + U));
		assertFalse(old.exists());
		assertTrue(recent.exists() && other.exists(), "only old audit archives go");

		// An unknown column ID, a code of 8, and a filter with only two rows are each refused as
		// bad arguments.
		assertFails(-2147024809, () -> audit.QueryAuditMsgs(-1, -1, 0, 10, new Object[][] {{12345}, {1}, {1}}, 0));
		assertFails(-2147024809, () -> audit.QueryAuditMsgs(-1, -1, 0, 10, new Object[][] {{OBJECTID}, {8}, {1}}, 0));
		assertFails(-2147024809, () -> audit.QueryAuditMsgs(-1, -1, 0, 10, new Object[][] {{OBJECTID}, {1}}, 0));

		IPTSession guest = Connect("Guest", "");
		// Guest cannot even open the audit manager.
		assertFails(-2147024891, () -> guest.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_AUDITMANAGER, false));
		// log analysis is not part of this server: the session says so
		assertFails(-2147467263, s::GetLogAnalysis);
	}
}
