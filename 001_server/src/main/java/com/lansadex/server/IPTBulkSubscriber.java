package com.lansadex.server;

public abstract interface IPTBulkSubscriber
  extends IPTUnknown
{
  /**
   * The object is named by both its class ID and its object ID. Group IDs are an int array.
   */
  public abstract void SetBulkSubscription(int classID, int objectID, int[] groupIDs);
  
  public abstract int ScheduleImmediateJob();
}
