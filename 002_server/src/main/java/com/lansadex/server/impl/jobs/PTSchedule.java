/*
 * Holds one job's timing rules and answers when the job should next run and whether it should
 * pause right now. Setters validate and normalize their input under the shared lock, then call
 * SetDirty. CalculateNextRuntime walks forward from the start timestamp in interval steps,
 * skipping weekday or weekend slots according to the blocked-times setting. A second group of
 * fields defines daily suspend windows as hour*100+minute integers, which IsTimeToSuspend and
 * CalculateNextRuntimeForSuspendedJob read. Serialize uses the same key names as Export and
 * Import, so stored and migrated schedules carry identical fields.
 */
package com.lansadex.server.impl.jobs;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPCalendar;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTSchedule;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;

/**
 * 
 * Job schedule has the following fields:
 * - Schedule type (none, once, interval in minutes, interval in hours, interval in days, interval in weeks)
 * - Blocked times (not a schedule type, applies to recurring schedules)
 * - Recurrence interval (number of minutes / hours / etc. between runs)
 * - Start timestamp
 * - Stop timestamp
 *
 * CalculateNextRuntime(datetime) will take the supplied datetime and determine the next time the job
 * will run: 
 * - If the supplied datetime is before StartTimestamp, the job runs at StartTimestamp.
 * - For schedule type 'once', nothing else will run.
 * - For recurring schedules, the next StartTimestamp + n * recurrence interval after the supplied
 *   datetime that is not blocked.
 * 
 * If datetime supplied is past StopTimestamp, nothing will run.
 */
public class PTSchedule extends PTBasePersist implements IPTSchedule
{
		//////////////////////////////////////////////////////////////////////////
		// Internal Types
		//////////////////////////////////////////////////////////////////////////
		private static final int  blockNone       = 0;
		/**
		 * Values for m_nBlockedTimes; SetSettings rejects anything outside
		 * blockNone..blockNoWeekends, so the range check depends on blockNoWeekends staying the
		 * largest.
		 */
		private static final int  blockNoWeekdays = 1;
		private static final int  blockNoWeekends = 2;

		//////////////////////////////////////////////////////////////////////////
		// Class Variables
		//////////////////////////////////////////////////////////////////////////
		// Declare a logger
		private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Job, PTSchedule.class);

		//////////////////////////////////////////////////////////////////////////
		// Private Data Members
		//////////////////////////////////////////////////////////////////////////
		int           m_nBlockedTimes;      // One of blockNone, blockNoWeekdays, or blockNoWeekends.
		int           m_nScheduleType;      // One of the schedule types (none, once, minutes, etc.).
		int           m_nRecurrenceInterval;// Number of minutes / hours / etc between recurrence (minimum of 1).
		XPDateTime    m_dtStartTimeStamp;   // Date and time the job will start (need not be running yet).
		XPDateTime    m_dtStopTimeStamp;    // Date and time the job will stop after and not run any more.
	    /**
	     * Suspend mode, starting at 1. IsTimeToSuspend and CalculateNextRuntimeForSuspendedJob act
	     * only on modes 2 and 3 and treat every other value as no suspension.
	     */
	    int           m_nSuspendMode;
	    /**
	     * The four suspend window bounds are stored as hour*100+minute, so 17:45 is 1745; a begin
	     * greater than its end means the window wraps past midnight.
	     */
	    int 		  m_nSuspendWeekdayBeginTime;
	    int 		  m_nSuspendWeekdayEndTime;
	    int 		  m_nSuspendWeekendBeginTime;
	    int 		  m_nSuspendWeekendEndTime;
	    /**
	     * Minutes between checkpoints counted from the start timestamp; zero or a negative value
	     * turns checkpoints off in IsTimeToSaveCheckpoint.
	     */
	    int 		  m_nSuspendCheckpointInterval;		
		
		//////////////////////////////////////////////////////////////////////////
		// Construction
		//////////////////////////////////////////////////////////////////////////
		public PTSchedule()
		{
			// Type 0 means the job has no schedule, and an interval of 1 is the smallest value
			// SetRecurrenceInterval accepts.
			super();

			m_nBlockedTimes = blockNone;
			m_nScheduleType = 0;
			m_nRecurrenceInterval = 1;

			XPDateTime vtNow = new XPDateTime();
			// Integer division then multiplication drops the seconds and milliseconds, so
			// 12:34:56.789 becomes 12:34:00.000.
			long t = vtNow.GetTimeInMilliSeconds();

			// Minute precision
			t /= 60000;
			t *= 60000;

			// Start and stop begin equal, which is the smallest range SetUntilTimestamp allows,
			// and CalculateNextRuntime's stop margin still lets such a range run once.
			m_dtStartTimeStamp = new XPDateTime(t);
			m_dtStopTimeStamp = new XPDateTime(t);

			// Default suspend mode
		    m_nSuspendMode = 1;
		    m_nSuspendWeekdayBeginTime = 0;
		    m_nSuspendWeekdayEndTime = 0;
		    m_nSuspendWeekendBeginTime = 0; 
		    m_nSuspendWeekendEndTime = 0;   
		    m_nSuspendCheckpointInterval = 0;
		}

		//////////////////////////////////////////////////////////////////////////
		// IPTSchedule
		//////////////////////////////////////////////////////////////////////////
		public int GetScheduleType()
		{
			// Getters and setters take the object's synchronize lock so that a read never sees a
			// setter half finished.
			try
			{
				synchronized (GetSynchronizeLock())
				{
					return m_nScheduleType;
				}
			}
			catch (java.lang.Exception ex)
			{
				// Every public method in this class handles failures the same way: it builds a
				// description from the method name and its arguments, logs it as a warning and
				// rethrows it wrapped in an XPException.
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.GetScheduleType"});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}

		public void SetScheduleType(int nScheduleType)
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					// Types 0 to 5 are accepted: none, once, and recurrence in minutes, hours,
					// days or weeks, matching the unit switch in CalculateNextRuntime.
					switch (nScheduleType)
					{
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						break; // OK
					default:
						ThrowException("Invalid schedule type.", (int) 0x80004005L);
					}

					// An invalid type never reaches this point, because ThrowException leaves the
					// method through the catch block.
					m_nScheduleType = nScheduleType;
					SetDirty(true);

				}
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.SetScheduleType", "nScheduleType", new Integer(nScheduleType)});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}

		public int GetRecurrenceInterval()
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					return m_nRecurrenceInterval;
				}
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.GetRecurrenceInterval"});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}

		public void SetRecurrenceInterval(int nInterval)
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					// Zero and negative intervals are rejected here because CalculateNextRuntime
					// multiplies the base unit by this value and would otherwise never advance.
					if (nInterval <= 0) ThrowException("Invalid recurrence interval. Must be greater than 0.", (int) 0x80070057L);
					m_nRecurrenceInterval = nInterval;
					SetDirty(true);
				}
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.SetRecurrenceInterval", "nInterval", new Integer(nInterval)});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}

		public XPDateTime GetStartTimestamp()
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					return m_dtStartTimeStamp;
				}
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.GetStartTimestamp"});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}

		public void SetStartTimestamp(XPDateTime dtStart)
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					// A timestamp at or before the epoch counts as not set and is rejected.
					if (dtStart.GetTimeInMilliSeconds() <= 0) ThrowException("Invalid start date.", (int) 0x80070057L);

					// Normalize seconds
					long t = dtStart.GetTimeInMilliSeconds();
					// Seconds are truncated the same way as in the constructor, so every start
					// time falls on a whole minute and recurrence steps land on whole minutes too.
					t /= 60000;
					t *= 60000;
					m_dtStartTimeStamp = new XPDateTime(t);

					// The stop time is pushed forward whenever it would fall before the new start,
					// which keeps stop >= start so the rule that SetUntilTimestamp enforces still
					// holds.
					if (m_dtStopTimeStamp == null)
						m_dtStopTimeStamp = new XPDateTime(m_dtStartTimeStamp.GetTimeInMilliSeconds());
					else if (m_dtStopTimeStamp.GetTimeInMilliSeconds() < m_dtStartTimeStamp.GetTimeInMilliSeconds())
						m_dtStopTimeStamp = new XPDateTime(m_dtStartTimeStamp.GetTimeInMilliSeconds());

					SetDirty(true);
				}
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.SetStartTimestamp", "dtStart", dtStart});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}

		public XPDateTime GetUntilTimestamp()
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					return m_dtStopTimeStamp;
				}
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.GetUntilTimestamp"});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}

		}

		/**
		 * The until value is truncated to the minute before the comparison, so an until time
		 * earlier in the same minute as the start, such as 10:00:30 with a 10:00 start, is
		 * accepted and stored as 10:00.
		 */
		public void SetUntilTimestamp(XPDateTime dtUntil)
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					// Normalize seconds
					long t = dtUntil.GetTimeInMilliSeconds();
					t /= 60000;
					t *= 60000;

					// A stop time before the start is rejected, not adjusted, unlike
					// SetStartTimestamp, which moves the stop time forward.
					if (t < m_dtStartTimeStamp.GetTimeInMilliSeconds())
					{
						ThrowException("Stop date must be equal to or later than the start date.", (int) 0x80070057L);
					}

					m_dtStopTimeStamp = new XPDateTime(t);
					SetDirty(true);
				}
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.SetUntilTimestamp", "dtUntil", dtUntil});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}

		}

		/**
		 * Returns Global.INVALID_DATE when nothing is left to run, and otherwise the first
		 * unblocked slot strictly after the given time.
		 */
		public XPDateTime CalculateNextRuntime(XPDateTime dtNextRuntimeAfter)
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					// Add a margin of just over a minute so that a stop time equal to the start time
					// still allows the job to run.
					long dtStopTimeStamp = m_dtStopTimeStamp.GetTimeInMilliSeconds() + 65000;

					// Type 0 is checked first, so a schedule with no type never runs, whatever its
					// dates are.
					if (0 == m_nScheduleType)
					{
						return Global.INVALID_DATE;
					}

					// The cutoff is the stop time plus 65 seconds, so a query at exactly the stop
					// minute, or up to 64 seconds after it, still passes this check.
					if (dtNextRuntimeAfter.GetTimeInMilliSeconds() >= dtStopTimeStamp)
					{
						return Global.INVALID_DATE;
					}

					// A query before the start always gets the start itself, even when that start
					// falls on a blocked day, because the blocked check happens only in the
					// recurrence loop.
					if (dtNextRuntimeAfter.GetTimeInMilliSeconds() < m_dtStartTimeStamp.GetTimeInMilliSeconds())
					{
						return m_dtStartTimeStamp;
					}

					// A one-time job whose start has already been reached has no further run.
					if (1 == m_nScheduleType)
					{
						return Global.INVALID_DATE;
					}

					// Import can load a recurrence of 0 without validation, so the interval is
					// checked again before it is used as a step.
					if (m_nRecurrenceInterval <= 0)
						ThrowException("Internal error: invalid recurrence interval.", (int) 0x80004005L);

					long dtRecur = 0;

					// Each type maps to its base unit in milliseconds: 60,000 for a minute,
					// 3,600,000 for an hour, 86,400,000 for a day and 604,800,000 for a week.
					switch (m_nScheduleType)
					{
					case 2:
						dtRecur = (long) 60 * 1000;
						break;
					case 3:
						dtRecur = (long) 3600 * 1000;
						break;
					case 4:
						dtRecur = (long) 86400 * 1000;
						break;
					case 5:
						dtRecur = (long) 604800 * 1000;
						break;
					default:
						ThrowException("Internal error: invalid schedule type.", (int) 0x80004005L);
					}

					// Candidates are always counted from the start, not from the query time, so
					// slots stay aligned to start + n * interval.
					XPDateTime dt = m_dtStartTimeStamp;

					do
					{
						// Example with start 10:00, type 3 and interval 2, queried at 11:30: 10:00
						// is not after 11:30, so the loop moves on to 12:00, which is after it,
						// and 12:00 is returned if it is not blocked.
						if (dt.GetTimeInMilliSeconds() > dtNextRuntimeAfter.GetTimeInMilliSeconds())
						{
							do
							{
								// When finding a block, check the next recurrence. If it is not
								// blocked, go with that one.
								if (true != IsBlockedDateTime(dt))
									return dt;

								// A blocked slot moves forward by one base unit (a minute, hour,
								// day or week), not by the full interval, so later candidates in
								// this inner loop can fall between the regular start + n *
								// interval slots.
								dt = new XPDateTime(dt.GetTimeInMilliSeconds() + dtRecur);
							} while (dt.GetTimeInMilliSeconds() < dtStopTimeStamp);

							// Every remaining slot before the cutoff was blocked.
							return Global.INVALID_DATE;
						}

						// The step is computed as a long, so even weeks times a large int interval
						// does not overflow.
						long nInterval = dtRecur * m_nRecurrenceInterval;
						dt = new XPDateTime(dt.GetTimeInMilliSeconds() + nInterval);
					} while (dt.GetTimeInMilliSeconds() <= dtStopTimeStamp);

					return Global.INVALID_DATE;
				}
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.CalculateNextRuntime", "dtNextRuntimeAfter", dtNextRuntimeAfter});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}

		/**
		 * Looks only at the day of the week, never at the time of day, and reads the day from the
		 * calendar's field 7.
		 */
		boolean IsBlockedDateTime(XPDateTime dt)
		{
			XPCalendar cal = XPCalendar.GetInstance();
			cal.SetTime(dt);
			// Day values 6 and 0 make up the weekend group here and in the suspend logic; every
			// other value counts as a weekday.
			int nDay = cal.Get(7);

			switch (m_nBlockedTimes)
			{
			case blockNone:
				return false;
			case blockNoWeekdays:
				// With blockNoWeekdays, only slots in the weekend group are allowed.
				if (nDay != 6 && nDay != 0)
					return true;
			return false;
			case blockNoWeekends:
				if (nDay == 6 || nDay == 0 )
					return true;
				return false;
			default:
				ThrowException("Internal error: invalid blocked times value.", (int) 0x80004005L);
			}
			return false;
		}

		//////////////////////////////////////////////////////////////////////////
		// IPTStorable
		//////////////////////////////////////////////////////////////////////////
		@Override
		public void Serialize(IXPPropertyBag bag, boolean storing)
		{
			// The save keys must match the load keys below and the Export and Import keys, or
			// stored schedules come back with default values.
			if (storing)
			{
				PXINT_SAVE(bag, "BLOCKEDTIMES", m_nBlockedTimes);
				PXINT_SAVE(bag, "TYPE", m_nScheduleType);
				PXINT_SAVE(bag, "RECURRENCE", m_nRecurrenceInterval);
				PXDATE_SAVE(bag, "START", m_dtStartTimeStamp);
				PXDATE_SAVE(bag, "STOP", m_dtStopTimeStamp);
				PXINT_SAVE(bag, "SUSPEND_MODE", m_nSuspendMode);
				PXINT_SAVE(bag, "SUSPEND_WD_BEGIN", m_nSuspendWeekdayBeginTime);
				PXINT_SAVE(bag, "SUSPEND_WD_END", m_nSuspendWeekdayEndTime);
				PXINT_SAVE(bag, "SUSPEND_WE_BEGIN", m_nSuspendWeekendBeginTime);
				PXINT_SAVE(bag, "SUSPEND_WE_END", m_nSuspendWeekendEndTime);
				PXINT_SAVE(bag, "SUSPEND_CHECKPOINT", m_nSuspendCheckpointInterval);
			}
			else
			{
				// On load, each field passes its current value as the default, so a bag that lacks
				// a key leaves that field as the constructor or an earlier setter left it.
				m_nBlockedTimes = PXINT_LOAD(bag, "BLOCKEDTIMES", m_nBlockedTimes);
				m_nScheduleType = PXINT_LOAD(bag, "TYPE", m_nScheduleType);
				m_nRecurrenceInterval = PXINT_LOAD(bag, "RECURRENCE", m_nRecurrenceInterval);
				m_dtStartTimeStamp = PXDATE_LOAD(bag, "START", m_dtStartTimeStamp);
				m_dtStopTimeStamp = PXDATE_LOAD(bag, "STOP", m_dtStopTimeStamp);
				m_nSuspendMode = PXINT_LOAD(bag, "SUSPEND_MODE", m_nSuspendMode);
				m_nSuspendWeekdayBeginTime = PXINT_LOAD(bag, "SUSPEND_WD_BEGIN", m_nSuspendWeekdayBeginTime);
				m_nSuspendWeekdayEndTime = PXINT_LOAD(bag, "SUSPEND_WD_END", m_nSuspendWeekdayEndTime);
				m_nSuspendWeekendBeginTime = PXINT_LOAD(bag, "SUSPEND_WE_BEGIN", m_nSuspendWeekendBeginTime);
				m_nSuspendWeekendEndTime = PXINT_LOAD(bag, "SUSPEND_WE_END", m_nSuspendWeekendEndTime);
				m_nSuspendCheckpointInterval = PXINT_LOAD(bag, "SUSPEND_CHECKPOINT", m_nSuspendCheckpointInterval);			
			}
		}

		/**
		 * Passes the raw value from GetSettings through Global's converter, so settings 3 to 6
		 * arrive as formatted time strings and the others as converted integers.
		 */
		public String GetSettingsAsString(int setting) 
		{
			try
			{
				Object value = GetSettings(setting);
				return Global.GetAPIMethodValueAsString(value);
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.GetSettingsAsString", "setting", new Integer(setting)});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}
		
		public int GetSettingsAsInt(int setting) 
		{
			try
			{
				Object value = GetSettings(setting);
				return Global.GetAPIMethodValueAsInt(value);
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.GetSettingsAsInt", "setting", new Integer(setting)});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}
		
		/**
		 * Turns an hour*100+minute integer back into a time-only string using the same time format
		 * that SetSettings(int, String) parses.
		 */
		private String FormatTime(int nMilitaryTime)
		{
			String strTime = "";
			int nMilitaryHours = nMilitaryTime/100;
			int nMilitaryMinutes = nMilitaryTime%100;
			// Example: 1730 splits into hour 17 and minute 30, while 1275 gives minute 75, which
			// is clamped to 59; hours are passed to the calendar as they are.
			if(nMilitaryMinutes > 59) nMilitaryMinutes = 59;		// clamp invalid minute values

			//Create a XPCalendar and add the Hours and Minutes
			XPCalendar xpCal = XPCalendar.GetInstance();
			// Hour and minute are written into a calendar from XPCalendar.GetInstance(), and
			// seconds are reset, so only the time of day matters in the formatted result.
			xpCal.Set(11,nMilitaryHours );
			xpCal.Set(12,nMilitaryMinutes );
			xpCal.Set(13,0);

			XPDateTime xpNewTime = xpCal.GetTime();
			// The format style passed here must stay the same as the parse style in
			// SetSettings(int, String), so that a formatted value can be parsed back in.
			XPDateFormat dfTimeFormat = XPDateFormat.GetTimeInstance(2);
			strTime = dfTimeFormat.Format(xpNewTime);
			return strTime;
		}
		
		
		/**
		 * Setting numbers: 1 is blocked times, 2 is suspend mode, 3 to 6 are the suspend window
		 * bounds and 7 is the checkpoint interval; any other number raises an error.
		 */
		public Object GetSettings(int setting) 
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					switch (setting)
					{
					case 1:
						return new Integer(m_nBlockedTimes);
					case 2:
					    return new Integer(m_nSuspendMode);
					case 3:
					    // Window bounds come back as formatted time strings, not as stored
					    // integers, so callers get text they can pass back to SetSettings(int,
					    // String).
					    return FormatTime(m_nSuspendWeekdayBeginTime);
					case 4:
					    return FormatTime(m_nSuspendWeekdayEndTime);
					case 5:
					    return FormatTime(m_nSuspendWeekendBeginTime);
					case 6:
					    return FormatTime(m_nSuspendWeekendEndTime);
					case 7:
						return new Integer(m_nSuspendCheckpointInterval);						
					default:
						ThrowException("Unsupported schedule setting.", (int) 0x80004001L);
					}
				}
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.GetSettings", "setting", new Integer(setting)});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
			return null;
		}

		/**
		 * Accepts loosely typed values: integers go through XPConvert, while settings 3 to 6 must
		 * be Strings, because of the cast before the String overload is called.
		 */
		public void SetSettings(int setting, Object value)
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					switch (setting)
					{
					case 1:
					{
						// Blocked times outside 0..2 are rejected, because IsBlockedDateTime would
						// throw an error for any other value.
						int n = XPConvert.ToInteger(value);
						if (n < blockNone || n > blockNoWeekends)
							ThrowException("Invalid schedule setting value for blocked-out times.", (int) 0x80070057L);

						m_nBlockedTimes = n;
						break;
					}
					case 2:
					    m_nSuspendMode = XPConvert.ToInteger(value);
					    break;
					case 3:
					case 4:
					case 5:
					case 6:
					    // The cast picks the String overload, which parses a time of day; it
					    // re-enters the same lock, which is allowed because Java monitors are
					    // reentrant.
					    SetSettings(setting, (String)value);
					    break;
					case 7:
					    m_nSuspendCheckpointInterval = XPConvert.ToInteger(value);
					    break;					    
					default:
						ThrowException("Unsupported schedule setting.", (int) 0x80004001L);
					}
				}

				// The dirty flag is set after the lock is released and only when the switch
				// completed without an error.
				SetDirty(true);
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.SetSettings", "setting", new Integer(setting), "value", value});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}

		/**
		 * Unlike the String overload, settings 3 to 6 store the value as given, with no check that
		 * it is a valid hour*100+minute time.
		 */
		public void SetSettings(int setting, int value)
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					switch (setting)
					{
						case 1:
						{
							int n = value;
							if (n < blockNone || n > blockNoWeekends)
								ThrowException("Invalid schedule setting value for blocked-out times.", (int) 0x80070057L);
						m_nBlockedTimes = n;
						break;
						}
					case 2:
				        m_nSuspendMode = value;
						break;
					case 3:
				        m_nSuspendWeekdayBeginTime = value;
						break; 
					case 4:
				        m_nSuspendWeekdayEndTime = value;
						break; 
					case 5:
				        m_nSuspendWeekendBeginTime = value;
						break;
					case 6:
				        m_nSuspendWeekendEndTime = value;
						break;
					case 7:
						m_nSuspendCheckpointInterval = value;
						break; 
						
					default:
						ThrowException("Unsupported schedule setting.", (int) 0x80070057L);
					}
				}
				SetDirty(true);
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.SetSettings", "setting", new Integer(setting), "value", new Integer(value)});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}

		/**
		 * Parses a time-of-day string and stores it as hour*100+minute in one of the four window
		 * bounds.
		 */
		public void SetSettings(int setting, String value)
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					// The string is parsed before the setting number is checked, so an unsupported
					// setting with text that cannot be parsed reports the parse error.
					int nMilitaryTime = 0;
					try
					{
						XPCalendar xpCal = XPCalendar.GetInstance();
						// Only XPException is translated into the parse message; any other
						// exception goes straight to the outer handler.
						XPDateTime date = XPDateFormat.GetTimeInstance(2).Parse(value);
						xpCal.SetTime(date);
						int nMilitaryHour = xpCal.Get(11);
						int nMilitaryMinute = xpCal.Get(12);
						// Example: if the calendar reports hour 17 and minute 45, the stored value
						// is 1745.
						nMilitaryTime = nMilitaryHour * 100 + nMilitaryMinute;
					}
					catch (XPException e)
					{
						// The date string could not be parsed
						ThrowException("Cannot parse date string, either invalid or in wrong format.", (int) 0x80070057L);
					}
					
					// Only the four window bounds can be set from a string; settings 1, 2 and 7
					// are rejected here even though the int overload accepts them.
					switch (setting)
					{
					case 3:
					    m_nSuspendWeekdayBeginTime = nMilitaryTime;
					    break; 
					case 4:
					    m_nSuspendWeekdayEndTime = nMilitaryTime;
					    break; 
					case 5:
					    m_nSuspendWeekendBeginTime = nMilitaryTime;
					    break;
					case 6:
					    m_nSuspendWeekendEndTime = nMilitaryTime;
					    break;
					default:
						ThrowException("Unsupported schedule setting.", (int) 0x80070057L);
					}
				}
				// As in the other overloads, the object is marked dirty only after every check has
				// passed.
				SetDirty(true);
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.SetSettings", "setting", new Integer(setting), "value", value});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}
		
		/**
		 * Mode 3 returns true while the time is inside the day's window, and mode 2 returns true
		 * while it is outside; every other mode returns false.
		 */
		public boolean IsTimeToSuspend(XPDateTime dtNow)
		{
			boolean result = false;
			boolean invert = false;
			switch (m_nSuspendMode)
			{
		    // Mode 2 falls through into the mode 3 code after turning on inversion, so both modes
		    // share one window test.
		    case 2:
		    	invert = true;
		    case 3:
		    {
		    	XPCalendar xpDayCal = XPCalendar.GetInstance();
		    	xpDayCal.SetTime(dtNow);
		    	int nDay = xpDayCal.Get(7);
		    	// The window for the current day is chosen from the same weekend group that
		    	// IsBlockedDateTime uses.
		    	boolean bIsWeekend = (nDay == 6 || nDay == 0) ? true : false;

		    	//Find this weeks suspend times based on weekday or weekend.
		    	int nBeginTime = bIsWeekend ? m_nSuspendWeekendBeginTime : m_nSuspendWeekdayBeginTime;
		    	int nEndTime   = bIsWeekend ? m_nSuspendWeekendEndTime : m_nSuspendWeekdayEndTime;

		    	// Compare with the current time
		    	XPCalendar xpCal = XPCalendar.GetInstance();
		    	xpCal.SetTime(dtNow);

		    	int nMilitaryHour = xpCal.Get(11);
		    	int nMilitaryMinute = xpCal.Get(12);

		    	// A begin time later than the end time means the range wraps past midnight
		    	int nTimeNow = nMilitaryHour * 100 + nMilitaryMinute;
		    	// With begin 2200 and end 0600 the window wraps: 2330 and 0500 are inside it, 1200
		    	// is not. Both ends are inclusive, so 2200 and 0600 themselves count as inside.
		    	if (nBeginTime <= nEndTime)
		    		result = (nTimeNow >= nBeginTime && nTimeNow <= nEndTime);
		    	else
		    		result =  (nTimeNow >= nBeginTime || nTimeNow <= nEndTime);
		    	
		    	// Mode 2 reverses the result, so the job suspends everywhere except inside the
		    	// window.
		    	result = (invert) ? !result : result;
		    }
		    default:
		    	break;
			}
			
			return result;
		}		
		
		/**
		 * Same test as the overload above, using the current time; any failure is logged and
		 * rethrown.
		 */
		public boolean IsTimeToSuspend()
		{
			try
			{
			    XPDateTime dtNow = new XPDateTime();
			    return IsTimeToSuspend(dtNow);
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.IsTimeToSuspend"});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}

		/**
		 * Whole minutes are counted from the start timestamp, not from when the job actually began
		 * running.
		 */
		public boolean IsTimeToSaveCheckpoint() 
		{
			try
			{
		        boolean result = false;
		        // A zero interval is excluded here, so the modulo below never divides by zero.
		        if (m_nSuspendCheckpointInterval > 0)
		        {
		            XPDateTime now = new XPDateTime();
		            // Example: with an interval of 15, checks at 45 minutes return true and checks
		            // at 50 minutes return false; every call during a qualifying minute returns
		            // true.
		            long nMillisRunning = now.GetTimeInMilliSeconds() - m_dtStartTimeStamp.GetTimeInMilliSeconds();
		            // Find on which minute the job is running.
		            int nTotalMinutes = (int)(nMillisRunning/60000);
		            // Check if the current minute is a multiple of the checkpoint interval.
		            result = (nTotalMinutes % m_nSuspendCheckpointInterval == 0);
		        }
		        return result;
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.IsTimeToSaveCheckpoint"});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}
		/**
		 * For recurring types, resuming simply waits for the normal next runtime; the window
		 * search below is used only for types 0 and 1.
		 */
		public XPDateTime CalculateNextRuntimeForSuspendedJob()
		{
			try
			{
			    // Recurring schedules skip the suspend-mode switch completely and delegate to
			    // CalculateNextRuntime with the current time.
			    if (0 != m_nScheduleType && 1 != m_nScheduleType)
			    {
			        return CalculateNextRuntime(new XPDateTime());
			    }
			        
			    // A job can only be suspended when it runs once
			    XPDateTime pdtNextRuntime = Global.INVALID_DATE;
			    
			    boolean invert = false;
			    
			    // Mode 2 resumes at a window begin and mode 3 at a window end; every other mode
			    // has no resume time and returns INVALID_DATE.
			    switch (m_nSuspendMode)
			    {
			    case 2:
			        break;
			    case 3:
			        invert = true;
			        break;
			    default:
			        return pdtNextRuntime; 
			    }
			    
			    // The calendar starts at the current time and is moved forward one day at a time;
			    // only today's comparison uses the actual clock time.
			    XPCalendar xpNewCal = XPCalendar.GetInstance();
			    int nMilitaryHour = xpNewCal.Get(11);
			    int nMilitaryMinute = xpNewCal.Get(12);
			    int nowmilitary = nMilitaryHour * 100 + nMilitaryMinute;
			    
			    // Increment the result day by day until boundary is reached
			    for (int days = 0; days < 7; ++days)
			    {
			        // The weekend group is checked again for each day inside the loop, so a search
			        // that crosses from a weekday into the weekend switches to the weekend bounds.
			        int nDayOfWeek = xpNewCal.Get(7);
			        boolean bIsWeekend = (nDayOfWeek == 6 || nDayOfWeek == 0) ? true : false;

			        // Find the suspend times for this week day
			        int begin = (bIsWeekend) ? m_nSuspendWeekendBeginTime : m_nSuspendWeekdayBeginTime;
			        int end = (bIsWeekend) ? m_nSuspendWeekendEndTime : m_nSuspendWeekdayEndTime;
			        
			        // Example: at 1400 in mode 2 with a weekday begin of 1800, the candidate 1800
			        // is later than 1400, so today at 18:00 is returned.
			        int nextruntime = (invert) ? end : begin;
			        // The comparison is strict, so a resume time equal to the current minute moves
			        // the search on to the next day.
			        if (nextruntime > nowmilitary)
			        {
			            // This is the next runtime
			            xpNewCal.Set(xpNewCal.Get(1), xpNewCal.Get(2), xpNewCal.Get(5), nextruntime / 100, (nextruntime % 100) > 59 ? 59 : (nextruntime % 100));
			            pdtNextRuntime = xpNewCal.GetTime();
			            return pdtNextRuntime;
			        }
			        
			        // check the boundary for the next day.
			        xpNewCal.Add(5, 1);
			        // From the second day on, any stored time above 0 qualifies, so a bound of
			        // exactly 0 (midnight) never matches, and seven such days give INVALID_DATE.
			        nowmilitary = 0; // any time on the next day counts
			     }
			    // No next runtime found
			    return pdtNextRuntime;
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.CalculateNextRuntimeForSuspendedJob"});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}		
		
		//////////////////////////////////////////////////////////////////////////
		// IPTMigratable
		//////////////////////////////////////////////////////////////////////////
		public void Export(IPTMigrationElement spME)
		{
			// The same field set and key names as Serialize are written under one PTSCHEDULE
			// complex element.
			try
			{
				synchronized (GetSynchronizeLock())
				{
					// The element must be closed with a matching EndComplexElement; both calls
					// stay inside the lock, so the values exported belong to one consistent state.
					spME.BeginComplexElement("PTSCHEDULE", true);
					MigrationHelpers.PXINT_SAVE(spME, "BLOCKEDTIMES", m_nBlockedTimes);
					MigrationHelpers.PXINT_SAVE(spME, "TYPE", m_nScheduleType);
					MigrationHelpers.PXINT_SAVE(spME, "RECURRENCE", m_nRecurrenceInterval);
					MigrationHelpers.PXDATE_SAVE(spME, "START", m_dtStartTimeStamp);
					MigrationHelpers.PXDATE_SAVE(spME, "STOP", m_dtStopTimeStamp);
					MigrationHelpers.PXINT_SAVE(spME, "SUSPEND_MODE", m_nSuspendMode);
					MigrationHelpers.PXINT_SAVE(spME, "SUSPEND_WD_BEGIN", m_nSuspendWeekdayBeginTime);
					MigrationHelpers.PXINT_SAVE(spME, "SUSPEND_WD_END", m_nSuspendWeekdayEndTime);
					MigrationHelpers.PXINT_SAVE(spME, "SUSPEND_WE_BEGIN", m_nSuspendWeekendBeginTime);
					MigrationHelpers.PXINT_SAVE(spME, "SUSPEND_WE_END", m_nSuspendWeekendEndTime);
					MigrationHelpers.PXINT_SAVE(spME, "SUSPEND_CHECKPOINT", m_nSuspendCheckpointInterval);					
					spME.EndComplexElement("PTSCHEDULE");
				}
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.Export", "spME", spME});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}

		/**
		 * Unlike Serialize, missing keys fall back to fixed defaults (0 or Global.INVALID_DATE),
		 * not to the current values.
		 */
		public void Import(IPTMigrationElement spME)
		{
			try
			{
				synchronized (GetSynchronizeLock())
				{
					spME.BeginComplexElement("PTSCHEDULE", false);
					// Values are assigned as read, without the range checks the setters apply; a
					// recurrence of 0 is caught later by the guard in CalculateNextRuntime.
					m_nBlockedTimes = MigrationHelpers.PXINT_LOAD(spME, "BLOCKEDTIMES", 0);
					m_nScheduleType = MigrationHelpers.PXINT_LOAD(spME, "TYPE", 0);
					m_nRecurrenceInterval = MigrationHelpers.PXINT_LOAD(spME, "RECURRENCE", 0);
					m_dtStartTimeStamp = MigrationHelpers.PXDATE_LOAD(spME, "START", Global.INVALID_DATE);
					m_dtStopTimeStamp = MigrationHelpers.PXDATE_LOAD(spME, "STOP", Global.INVALID_DATE);
					m_nSuspendMode = MigrationHelpers.PXINT_LOAD(spME, "SUSPEND_MODE", 0);
					m_nSuspendWeekdayBeginTime = MigrationHelpers.PXINT_LOAD(spME, "SUSPEND_WD_BEGIN", 0);
					m_nSuspendWeekdayEndTime = MigrationHelpers.PXINT_LOAD(spME, "SUSPEND_WD_END", 0);
					m_nSuspendWeekendBeginTime = MigrationHelpers.PXINT_LOAD(spME, "SUSPEND_WE_BEGIN", 0);
					m_nSuspendWeekendEndTime = MigrationHelpers.PXINT_LOAD(spME, "SUSPEND_WE_END", 0);
					m_nSuspendCheckpointInterval = MigrationHelpers.PXINT_LOAD(spME, "SUSPEND_CHECKPOINT", 0);
					spME.EndComplexElement("PTSCHEDULE");
				}
			}
			catch (java.lang.Exception ex)
			{
				String desc = Global.DescribeFuncForError(ex, new Object[]{"PTSchedule.Import", "spME", spME});
				logger.Warn(ex, desc);
				throw XPException.GetInstance(desc, ex);
			}
		}
}
