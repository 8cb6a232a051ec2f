package com.lansadex.server;

// the following is a list of valid settings for the schedule objects

public final class PT_SCHEDULE_SETTINGS {

	// The following value contains a SafeArray with two integers for each time range during which
	// to block the job from starting. The two integers are the local time minute values for the
	// starting and ending time during which the job should not start. For example, to block from
	// noon to 5pm there would be two integers in the list, one with a value of 720 (the number of minutes
	// from 12am at the beginning of the day to 12pm) and 1020 (the number of minutes from 12am to 5pm)
	public final static int PT_SCHEDULE_BLOCKEDTIMES                        = 1; //SafeArray of Long
	
	// The following value will be one of the PT_SCHEDULE_SUSPEND_MODES, and indicates if this
	// schedule can be suspended when the system is being used or not.
	public final static int PT_SCHEDULE_SUSPEND_MODE                        = 2; //Long
	
	// The following value refers to the start of the weekday working time in minutes. Minutes
	// are measured from the beginning of the day, so a value of 90 indicates that on a weekday
	// suspendable jobs will wait until 1:30am to run.
	public final static int PT_SCHEDULE_SUSPEND_WEEKDAY_BEGIN_TIME          = 3; //Long
	
	// Ending time for work days, working on till 5pm would have 1020.
	public final static int PT_SCHEDULE_SUSPEND_WEEKDAY_END_TIME            = 4; //Long
	
	// The same for the weekend start of working time
	public final static int PT_SCHEDULE_SUSPEND_WEEKEND_BEGIN_TIME          = 5; //Long
	
	// Same for weekend ending of working time
	public final static int PT_SCHEDULE_SUSPEND_WEEKEND_END_TIME            = 6; //Long
	
	// number of minutes between checkpoints, or time window within which a job for a checkpoint can be scheduled to run.
	public final static int PT_SCHEDULE_SUSPEND_CHECKPOINT_INTERVAL			= 7; //Long
}
