package com.lansadex.server;

/**
 * IPTJobDispatcherService is a web service method
 * 
 * File:         IPTJobDispatcherService.java
 * 
 */
public interface IPTJobDispatcherService
{
/**
* Internal use only - Allows the parent (master) JobDispatcher to authenticate itself with the target
* @param userID Integer - The userID to use (should be a sysadmin)
* @param password String - The password to use
*/
void Authenticate (int userID, String password);
/**
* Internal use only - Sends a timed-out status to the specified job on the target.
* @param jobID Integer - The job ID
* @param jobState Integer - The job state
*/
void KillJob (int jobID, int jobState);
}
