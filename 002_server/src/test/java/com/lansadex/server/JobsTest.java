/*
 * Drives the job scheduler through an administrator session. The tests build folders, external
 * operations and jobs with unique names, read them back and check schedule arithmetic. They also
 * play a job server writing history and log lines, and cover validation, copying, deletion, import
 * and weekly housekeeping. Most tests follow a create, Store, reopen sequence, because the reread
 * object is what gets asserted; the fixture's Store returns the int used as the object ID
 * afterwards. Query results are read by row and by numeric column, and expected failures are
 * checked by error code through assertFails.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.XPCalendar;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.server.impl.community.PTCommunity;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.server.marshalers.PTException;

/** Job 13: jobs, schedules, external operations, weekly housekeeping and job history. */
class JobsTest extends PortalFixture
{
	/**
	 * Base-36 nanosecond stamp appended to names, so objects from separate runs do not collide.
	 */
	private static final String U = Long.toString(System.nanoTime(), 36);
	/**
	 * One hour in milliseconds, the unit XPDateTime is built from.
	 */
	private static final long HOUR = 3600_000L;

	/**
	 * Creates a folder under parent folder 1. The extra nanoTime keeps names distinct when one
	 * test makes several folders.
	 */
	private static int folder(IPTSession s)
	{
		return NewFolder(s.GetAdminCatalog(), 1, "jobs " + U + System.nanoTime()).GetObjectID();
	}

	/**
	 * Creates a job but does not store it; callers store it before adding list entries.
	 */
	private static IPTJob newJob(IPTSession s, int folderID)
	{
		IPTJob job = (IPTJob)s.GetScheduler().GetScheduledJobs().Create(folderID);
		job.SetName("job " + U + System.nanoTime());
		return job;
	}

	/**
	 * Reads the column propID from every row of the job's operation list, in row order, so IDs and
	 * positions can both be compared as arrays.
	 */
	private static int[] list(IPTJob job, int propID)
	{
		IPTQueryResult qr = job.QueryJobList();
		int[] ids = new int[qr.RowCount()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = qr.ItemAsInt(i, propID);
		return ids;
	}

	/**
	 * Cuts the current time to whole seconds before adding offset milliseconds; 12:00:00.750
	 * becomes 12:00:00.000, and offset HOUR then gives 13:00:00.000.
	 */
	private static XPDateTime now(long offset)
	{
		return new XPDateTime((System.currentTimeMillis() / 1000) * 1000 + offset);
	}

	@Test
	void jobRunsThroughTheScheduler() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTScheduler sch = s.GetScheduler();
		int fID = folder(s);

		IPTExternalOperation op = (IPTExternalOperation)s.GetExternalOperations().Create(fID);
		op.SetName("op " + U);
		op.SetCommandLine("echo done");
		op.SetTimeout(30);
		int opID = Store(op);
		op = (IPTExternalOperation)s.GetExternalOperations().Open(opID, false);
		assertEquals("echo done", op.GetCommandLine());
		assertEquals(30, op.GetTimeout());

		IPTJob job = newJob(s, fID);
		// The start is five hours in the past and the end ten days ahead, repeating every 2 hours.
		XPDateTime start = now(-5 * HOUR);
		job.GetSchedule().SetStartTimestamp(start);
		job.GetSchedule().SetUntilTimestamp(now(240 * HOUR));
		job.GetSchedule().SetScheduleType(PT_SCHEDULETYPES.PT_SCHEDULETYPE_HOURLY);
		job.GetSchedule().SetRecurrenceInterval(2);
		job.SetSettings(PT_JOB_SETTINGS.PT_JOB_LOGLEVEL, 1);
		job.SetSettings(PT_JOB_SETTINGS.PT_JOB_NEXTRUNTIME, now(HOUR));
		job.Store();
		// Position -1 appends. The entry is added after the first Store, and the second Store
		// saves the job with it.
		job.AddJobListEntry(-1, PT_CLASSIDS.PT_EXTOPERATION_ID, opID);
		int jobID = Store(job);

		job = (IPTJob)sch.GetScheduledJobs().Open(jobID, false);
		IPTSchedule sched = job.GetSchedule();
		// The hourly type reads back as 3.
		assertEquals(3, sched.GetScheduleType());
		assertEquals(2, sched.GetRecurrenceInterval());
		assertEquals(1, job.GetSettingsAsInt(PT_JOB_SETTINGS.PT_JOB_LOGLEVEL));
		assertArrayEquals(new int[] {opID}, list(job, 33554432));
		// runs at start + 2h, + 4h, + 6h: the next one after now is start + 6h
		long startMs = sched.GetStartTimestamp().GetTimeInMilliSeconds();
		// The next run must come after now(0). Start+4h equals now-1h, which has passed, so
		// start+6h, equal to now+1h, is returned.
		assertEquals(startMs + 6 * HOUR, sched.CalculateNextRuntime(now(0)).GetTimeInMilliSeconds());

		// a job server picks up the jobs of the folders assigned to it
		String server = "jobhost-" + U;
		// The server is registered before the folder is assigned; the kill test shows that
		// assigning to an unregistered name fails.
		sch.RegisterJobServer(server, "127.0.0.1");
		sch.AssignJobFolder(server, fID);
		// Column 1 of each plan row holds the job ID.
		IPTQueryResult plan = sch.QueryServerSchedule(server);
		assertEquals(1, plan.RowCount());
		assertEquals(jobID, plan.ItemAsInt(0, 1));
		assertEquals(1, sch.QueryJobsByOperation(PT_CLASSIDS.PT_EXTOPERATION_ID, opID).RowCount());

		// the run as the job server records it: history, operation result, log lines
		XPDateTime run = now(0);
		// An arbitrary run instance, made distinct per job by adding the job ID. It keys the log
		// reads further down.
		int instance = 600000 + jobID;
		// The returned token identifies this history row in later updates. The host name is passed
		// in upper case.
		Object[] token = sch.CreateJobHistoryEntry(jobID, run, server.toUpperCase(), 0);
		// No end time yet while the run is in process.
		sch.UpdateJobHistoryEntry(token, null, PT_JOBSTATUS.PT_JOBSTATUS_INPROCESS, "started", instance);
		sch.LogOperationToJobHistory(token, PT_CLASSIDS.PT_EXTOPERATION_ID, opID, op.GetName(), 0, "operation ran");
		InternalSession is = ((PTSession)s).GetInternalSession();
		is.ForceJobLogMsg(jobID, "first line with an Error in it");
		is.ForceJobLogMsg(jobID, "second line");
		// This update passes instance 0, yet the history still reports the earlier instance, so 0
		// does not overwrite it.
		sch.UpdateJobHistoryEntry(token, now(1000), PT_JOBSTATUS.PT_JOBSTATUS_SUCCEEDED, "finished", 0);

		IPTQueryResult hist = sch.QueryJobHistory(now(-HOUR), now(HOUR), jobID);
		assertEquals(1, hist.RowCount());
		// The succeeded status reads back as 3 in this column.
		assertEquals(3, hist.ItemAsInt(0, 524288));
		assertEquals("finished", hist.ItemAsString(0, 268435456));
		assertEquals(instance, hist.ItemAsInt(0, 2097152));
		IPTQueryResult ops = sch.QueryOperationHistoryByJob(jobID, run);
		assertEquals(1, ops.RowCount());
		assertEquals(opID, ops.ItemAsInt(0, 33554432));
		assertEquals("operation ran", ops.ItemAsString(0, 268435456));

		// OpenLogForRead returns the number of lines found, here the two forced lines. GetPage
		// rows carry the text at index 2.
		assertEquals(2, sch.OpenLogForRead(instance, 1));
		assertTrue(((String)sch.GetPage(2)[0][2]).endsWith("second line"));
		// The search for lower-case error matches Error, and the returned text wraps the match in
		// <B> tags.
		assertEquals(1, sch.OpenLogForSearch(instance, 1, "error"));
		assertTrue(((String)sch.GetPage(1)[0][2]).contains("an <B>Error</B> in it"));

		// Deleting history older than now+2s removes both the job row and its operation rows.
		sch.DeleteJobHistory(now(2000));
		assertEquals(0, sch.QueryJobHistory(now(-HOUR), now(HOUR), jobID).RowCount());
		assertEquals(0, sch.QueryOperationHistoryByJob(jobID, run).RowCount());
	}

	@Test
	void changedCommandLineIsStored() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTExternalOperation op = (IPTExternalOperation)s.GetExternalOperations().Create(folder(s));
		op.SetName("op " + U + System.nanoTime());
		op.SetCommandLine("echo one");
		int opID = Store(op);
		// Opened with the lock flag so the edited command line can be stored.
		op = (IPTExternalOperation)s.GetExternalOperations().Open(opID, true);
		op.SetCommandLine("echo two");
		Store(op);
		assertEquals("echo two", ((IPTExternalOperation)s.GetExternalOperations().Open(opID, false)).GetCommandLine());
	}

	@Test
	void importedJobKeepsTheOperationsThatStillExist() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		IPTObjectManager ops = s.GetExternalOperations();
		int[] opIDs = new int[2];
		for (int i = 0; i < 2; i++)
		{
			IPTExternalOperation op = (IPTExternalOperation)ops.Create(fID);
			op.SetName("op " + i + " " + U + System.nanoTime());
			opIDs[i] = Store(op);
		}
		IPTJob job = newJob(s, fID);
		job.Store();
		job.AddJobListEntry(-1, PT_CLASSIDS.PT_EXTOPERATION_ID, opIDs[0]);
		job.AddJobListEntry(-1, PT_CLASSIDS.PT_EXTOPERATION_ID, opIDs[1]);
		int jobID = Store(job);
		// Exports only this job, before the first operation is deleted.
		Path file = MigrationTest.Export(s, 0, null, null, PT_CLASSIDS.PT_JOB_ID, jobID);

		// the first operation is gone when the package comes back: the second one stays listed
		ops.Delete(opIDs[0]);
		MigrationTest.Import(s, file);
		// The import drops the missing operation rather than failing, so only the second ID
		// remains.
		assertArrayEquals(new int[] {opIDs[1]}, list((IPTJob)s.GetScheduler().GetScheduledJobs().Open(jobID, false), 33554432));
	}

	@Test
	void jobListKeepsItsOrder() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTObjectManager jobs = s.GetScheduler().GetScheduledJobs();
		int fID = folder(s);
		IPTJob job = newJob(s, fID);
		job.Store();
		int jobID = job.GetObjectID();
		job.AddJobListEntry(-1, PT_CLASSIDS.PT_EXTOPERATION_ID, 501);
		job.AddJobListEntry(-1, PT_CLASSIDS.PT_EXTOPERATION_ID, 502);
		// Position 0 inserts at the front, giving 503, 501, 502, and the position column is
		// renumbered 0 to 2.
		job.AddJobListEntry(0, PT_CLASSIDS.PT_EXTOPERATION_ID, 503);
		assertArrayEquals(new int[] {503, 501, 502}, list(job, 33554432));
		assertArrayEquals(new int[] {0, 1, 2}, list(job, 16777216));
		// With three entries, position 4 lies past the end and is rejected.
		assertFails(-2147024809, () -> job.AddJobListEntry(4, PT_CLASSIDS.PT_EXTOPERATION_ID, 504));

		// Removing position 1 drops 501 and moves 502 down to position 1.
		job.RemoveJobListEntry(1);
		assertArrayEquals(new int[] {503, 502}, list(job, 33554432));
		assertArrayEquals(new int[] {0, 1}, list(job, 16777216));
		// A remove that is out of range leaves the positions untouched.
		assertFails(-2147024809, () -> job.RemoveJobListEntry(5));
		assertArrayEquals(new int[] {0, 1}, list(job, 16777216));
		job.UnlockObject();

		// a copy takes the operation list along; deleting a job drops its list
		int copyID = jobs.Clone(jobID, "copy " + U);
		assertArrayEquals(new int[] {503, 502}, list((IPTJob)jobs.Open(copyID, false), 33554432));
		jobs.Delete(jobID);
		// After the original is deleted, only the copy still lists 503, hence one row.
		assertEquals(1, s.GetScheduler().QueryJobsByOperation(PT_CLASSIDS.PT_EXTOPERATION_ID, 503).RowCount());

		// built-in jobs keep their operations
		IPTJob builtin = (IPTJob)jobs.Open(8, true);
		assertFails(-2147024891, () -> builtin.AddJobListEntry(-1, PT_CLASSIDS.PT_EXTOPERATION_ID, 501));
		assertFails(-2147024891, () -> builtin.RemoveJobListEntry(0));
		assertFails(-2147024891, () -> builtin.SetDeleteWhenDone(true));
		builtin.UnlockObject();
	}

	@Test
	void settingsAndSchedulesRejectBadValues() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		// This job is never stored; each check happens in the setter itself.
		IPTJob job = newJob(s, 6);
		assertFails(-2147024809, () -> job.SetSettings(PT_JOB_SETTINGS.PT_JOB_LOGLEVEL, 4));
		assertFails(-2147024809, () -> job.SetSettings(PT_JOB_SETTINGS.PT_JOB_TIMEOUT, -1));
		assertFails(-2147024809, () -> job.SetSettings(PT_JOB_SETTINGS.PT_JOB_TIMEOUT_UNITS, 1));
		assertFails(-2147024809, () -> job.SetSettings(PT_JOB_SETTINGS.PT_JOB_CONTINUEONERRORS, 2));
		assertFails(-2147024809, () -> job.SetSettings(PT_JOB_SETTINGS.PT_JOB_LASTRUNTIME, XPCalendar.GetInstance(1800, 1, 1).GetTime()));
		// None of the rejected values replaced the log level, which is still 2.
		assertEquals(2, job.GetSettingsAsInt(PT_JOB_SETTINGS.PT_JOB_LOGLEVEL));

		IPTSchedule sched = job.GetSchedule();
		sched.SetStartTimestamp(now(0));
		// Only the exception type is checked here, not its error code.
		assertThrows(PTException.class, () -> sched.SetScheduleType(PT_SCHEDULETYPES.PT_SCHEDULETYPE_MONTHLY));
		assertFails(-2147024809, () -> sched.SetRecurrenceInterval(0));
		// An end time before the start is rejected.
		assertFails(-2147024809, () -> sched.SetUntilTimestamp(now(-HOUR)));
		assertFails(-2147024809, () -> sched.SetSettings(PT_SCHEDULE_SETTINGS.PT_SCHEDULE_BLOCKEDTIMES, 3));
	}

	@Test
	void nextRuntimeFollowsTheSchedule() throws Exception
	{
		IPTSchedule sched = newJob(ConnectAsAdministrator(), 6).GetSchedule();
		// The test relies on the weekday of this timestamp for the blocked-weekend check below.
		XPDateTime friday = XPCalendar.GetInstance(2030, 1, 4, 10, 0, 0).GetTime();
		long day = 24 * HOUR;
		sched.SetStartTimestamp(friday);
		sched.SetUntilTimestamp(new XPDateTime(friday.GetTimeInMilliSeconds() + 30 * day));
		// With no schedule type set, a negative result marks that the job never runs.
		assertTrue(sched.CalculateNextRuntime(friday).GetTimeInMilliSeconds() < 0, "no schedule type: never runs");

		sched.SetScheduleType(PT_SCHEDULETYPES.PT_SCHEDULETYPE_ONCE);
		XPDateTime before = new XPDateTime(friday.GetTimeInMilliSeconds() - day);
		// A run-once schedule asked one day early returns the start itself.
		assertEquals(friday.GetTimeInMilliSeconds(), sched.CalculateNextRuntime(before).GetTimeInMilliSeconds());
		assertTrue(sched.CalculateNextRuntime(friday).GetTimeInMilliSeconds() < 0, "a once-job runs only once");

		sched.SetScheduleType(PT_SCHEDULETYPES.PT_SCHEDULETYPE_DAILY);
		// On a daily schedule, the next run after the start is one day later.
		assertEquals(friday.GetTimeInMilliSeconds() + day, sched.CalculateNextRuntime(friday).GetTimeInMilliSeconds());
		sched.SetSettings(PT_SCHEDULE_SETTINGS.PT_SCHEDULE_BLOCKEDTIMES, 2);
		// With setting 2, Friday+1 and Friday+2 days fall on the weekend and are skipped, so
		// Friday+3 days, a Monday, is returned.
		assertEquals(friday.GetTimeInMilliSeconds() + 3 * day, sched.CalculateNextRuntime(friday).GetTimeInMilliSeconds(),
			"weekends blocked: Friday's next run is Monday");
		XPDateTime afterStop = new XPDateTime(friday.GetTimeInMilliSeconds() + 31 * day);
		// 31 days lies past the 30-day end time, so no run follows.
		assertTrue(sched.CalculateNextRuntime(afterStop).GetTimeInMilliSeconds() < 0);
	}

	@Test
	void killHistoryAndJobServersFollowTheirRules() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTScheduler sch = s.GetScheduler();
		int fID = folder(s);
		IPTJob job = newJob(s, fID);
		int jobID = Store(job);
		// Killing a job that has no run in process fails.
		assertFails(-2147467259, () -> sch.KillRunningJob(jobID, 0));

		// a running job: its last run time points at a history entry that is still in process
		XPDateTime run = now(0);
		job = (IPTJob)sch.GetScheduledJobs().Open(jobID, true);
		// The last run time and the history entry share the same timestamp, which lets the kill
		// request find an in-process row to mark.
		job.SetSettings(PT_JOB_SETTINGS.PT_JOB_LASTRUNTIME, run);
		Store(job);
		Object[] token = sch.CreateJobHistoryEntry(jobID, run, "KILLHOST", 0);
		// Status 9 is refused with an invalid-value code.
		assertFails(-2147024809, () -> sch.UpdateJobHistoryEntry(token, null, 9, "bad status", 0));
		sch.KillRunningJob(jobID, 0);
		IPTQueryResult hist = sch.QueryJobHistory(now(-HOUR), now(HOUR), jobID);
		assertEquals(PT_JOBSTATUS.PT_JOBSTATUS_KILLREQUESTED, hist.ItemAsInt(0, 524288));
		assertEquals("Job kill requested", hist.ItemAsString(0, 268435456));

		IPTSession guest = Connect("Guest", "");
		// A Guest session is refused both calls with the same error code.
		assertFails(-2147024891, () -> guest.GetScheduler().CreateJobHistoryEntry(jobID, now(0), "X", 0));
		assertFails(-2147024891, () -> guest.GetScheduler().RegisterJobServer("guesthost", "127.0.0.1"));

		String server = "srv-" + U;
		// A star is rejected as a server name.
		assertFails(-2147024809, () -> sch.RegisterJobServer("*", "127.0.0.1"));
		assertFails(-2147024809, () -> sch.AssignJobFolder(server, fID));
		sch.RegisterJobServer(server, "127.0.0.1");
		// Registering the upper-cased name adds no row and leaves the first address in place.
		sch.RegisterJobServer(server.toUpperCase(), "127.0.0.2");
		IPTQueryResult status = sch.QueryJobServerStatus(server);
		assertEquals(1, status.RowCount());
		assertEquals("127.0.0.1", status.ItemAsString(0, 262144));
		// Server status 3 is rejected.
		assertFails(-2147024809, () -> sch.UpdateJobServerStatus(server, 3));
		sch.AssignJobFolder(server, fID);
		// Assigning the same folder twice still leaves one assignment row.
		sch.AssignJobFolder(server, fID);
		assertEquals(1, sch.QueryJobAssignmentsByFolder(fID).RowCount());
		// Unregistering also clears the folder assignments.
		sch.UnregisterJobServer(server);
		assertEquals(0, sch.QueryJobServerStatus(server).RowCount());
		assertEquals(0, sch.QueryJobAssignmentsByFolder(fID).RowCount());
	}

	@Test
	void operationScheduledToRunNow() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		int fID = folder(s);
		// Asking an admin folder to run now creates a job that runs once and is deleted when done.
		// Its list holds the folder itself under the admin-folder class ID.
		int jobID = ((IPTScheduledOperation)s.GetAdminCatalog().OpenAdminFolder(fID, false)).ScheduleImmediateJob();
		IPTJob job = (IPTJob)s.GetScheduler().GetScheduledJobs().Open(jobID, false);
		assertTrue(job.GetDeleteWhenDone());
		assertEquals(PT_SCHEDULETYPES.PT_SCHEDULETYPE_ONCE, job.GetSchedule().GetScheduleType());
		assertArrayEquals(new int[] {fID}, list(job, 33554432));
		assertArrayEquals(new int[] {PT_CLASSIDS.PT_ADMIN_FOLDER_ID}, list(job, 67108864));
		assertEquals(jobID, s.GetScheduler().QueryJobsByOperation(PT_CLASSIDS.PT_ADMIN_FOLDER_ID, fID).ItemAsInt(0, 1));
	}

	@Test
	void weeklyHousekeepingClearsOldUnclassifiedCommunityFolders() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTSession guest = Connect("Guest", "");
		// Guest is refused the housekeeping agent object, while the administrator can open it.
		assertFails(-2147024891, () -> guest.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_WEEKLY_HOUSEKEEPING_AGENT, false));
		assertNotNull(s.OpenGlobalObject(PT_GLOBALOBJECTS.PT_GLOBAL_WEEKLY_HOUSEKEEPING_AGENT, false));

		IPTAdminCatalog cat = s.GetAdminCatalog();
		IPTAdminFolder old = cat.CreateAdminFolder(2, PT_ADMIN_FOLDER_TYPES.PT_ADMIN_FOLDER_TYPE_COMMUNITYFOLDER);
		old.SetName("old community folder " + U);
		int oldID = Store(old);
		IPTAdminFolder fresh = cat.CreateAdminFolder(2, PT_ADMIN_FOLDER_TYPES.PT_ADMIN_FOLDER_TYPE_COMMUNITYFOLDER);
		fresh.SetName("fresh community folder " + U);
		int freshID = Store(fresh);
		InternalSession is = ((PTSession)s).GetInternalSession();
		// Ages only the old folder by two days through SQL, with parameter indexes starting at 0.
		// Execute returns the number of rows changed.
		var age = is.CreateCommand("UPDATE PTADMINFOLDERS SET LASTMODIFIED = ? WHERE FOLDERID = ?");
		age.SetDate(0, now(-48 * HOUR));
		age.SetInt(1, oldID);
		assertEquals(1, age.Execute());

		// the housekeeping steps the weekly job runs (PTWeeklyHousekeepingAgent itself has no operation)
		PTCommunity.WeeklyHousekeepingCleanUnclassifiedFolderCommunities(is);
		PTCommunity.WeeklyHousekeepingCleanCommunityMemberships(is);
		// Only the aged folder is gone; the fresh one still opens.
		assertThrows(PTException.class, () -> cat.OpenAdminFolder(oldID, false));
		assertEquals(freshID, cat.OpenAdminFolder(freshID, false).GetObjectID());
	}
}
