/*
 * Describes when a job runs through a schedule type, a recurrence interval, start and until
 * timestamps and settings by ID, and works out the next run time from the last one.
 */
package com.lansadex.server;

public interface IPTSchedule extends IPTUnknown
	{
	int GetScheduleType();
	void SetScheduleType(int newVal);

	int GetRecurrenceInterval();
	void SetRecurrenceInterval(int newVal);

	com.lansadex.openfoundation.util.XPDateTime GetStartTimestamp();
	void SetStartTimestamp(com.lansadex.openfoundation.util.XPDateTime newVal);

	com.lansadex.openfoundation.util.XPDateTime GetUntilTimestamp();
	void SetUntilTimestamp(com.lansadex.openfoundation.util.XPDateTime newVal);

	com.lansadex.openfoundation.util.XPDateTime CalculateNextRuntime(com.lansadex.openfoundation.util.XPDateTime lastRuntime);

	int GetSettingsAsInt(int settingID); 
	String GetSettingsAsString(int settingID); 
	void SetSettings(int settingID, int newSchedulerSetting);
	void SetSettings(int settingID, String settingValue); 
	void SetSettings(int settingID, Object settingValue); 
	
	/**
	 * These two checks take no arguments, and neither does CalculateNextRuntimeForSuspendedJob,
	 * unlike CalculateNextRuntime, which takes the last run time.
	 */
	boolean IsTimeToSuspend(); 
	boolean IsTimeToSaveCheckpoint(); 

	com.lansadex.openfoundation.util.XPDateTime CalculateNextRuntimeForSuspendedJob(); 
	}
