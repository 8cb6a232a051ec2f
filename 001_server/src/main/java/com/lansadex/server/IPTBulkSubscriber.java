package com.lansadex.server;

public abstract interface IPTBulkSubscriber
  extends IPTUnknown
{
  /**
   * The object is named by both its object ID and its class ID. Group IDs are an int array.
   */
  public abstract void SetBulkSubscription(int objectID, int classID, int[] groupIDs);
  
  public abstract int ScheduleImmediateJob();
}
