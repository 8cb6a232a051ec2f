package com.lansadex.server;

/**
 * Modes start at 1, so a stored value of 0 matches none of the modes defined here.
 */
public final class PT_SCHEDULE_SUSPEND_MODES {

	//doesn't suspend ever, set this to prevent a job from being auto-suspended, set on
	//schedule.
	public final static int PT_SCHEDULE_WORK_CONTINUOUSLY = 1;
	
	//only work during 'office' hours, Monday-Friday (7am-5pm)
	public final static int PT_SCHEDULE_WORK_ON           = 2;
	
	//only work during off-hours, Saturday and Sunday or 5pm-7am during weekdays
	public final static int PT_SCHEDULE_SUSPEND_ON        = 3;
}
