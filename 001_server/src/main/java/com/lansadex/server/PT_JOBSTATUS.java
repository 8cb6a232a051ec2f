package com.lansadex.server;

/*
//	PT_JOBSTATUS
//	
//	Description
//	    Enum of Job status
*/

public final class PT_JOBSTATUS 
{
    /**
     * INVALID is 0, so a status that was never set reads as a disabled job.
     */
    public static final int PT_JOBSTATUS_INVALID	 = 0; 						// job is disabled
    public static final int PT_JOBSTATUS_INPROCESS	 = 1;						// job is in process
    public static final int PT_JOBSTATUS_INTERRUPTED = 2;						// job was recovered, but not started
    public static final int PT_JOBSTATUS_SUCCEEDED	 = 3;						// last run completed successfully
    public static final int PT_JOBSTATUS_FAILED		 = 4;						// last run failed
    /**
     * SUSPENDING is the step before SUSPENDED. Code that waits for a suspend must check for both
     * values.
     */
    public static final int PT_JOBSTATUS_SUSPENDING	 = 5;						// job is being suspended
    public static final int PT_JOBSTATUS_SUSPENDED	 = 6;						// job is suspended
    public static final int PT_JOBSTATUS_SAVINGCHECKPOINT = 7;					// job is saving mid-process state
    public static final int PT_JOBSTATUS_KILLREQUESTED = 8;						// job has received kill
}
