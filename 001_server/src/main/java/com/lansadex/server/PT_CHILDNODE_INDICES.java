package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Constant class that specifies various indices for the column sin mult.
 <p/>See PT_MONITORING_DATA, PTMonitoringWrapper, PTJob (several), PTSchedule (several)
 */

public final class PT_CHILDNODE_INDICES
{
    /** See PT_MONITORING_DATA: The index into the child property bag data for the child node property bag.
     *
     */
    public final static int PT_CHILDNODE_PBAG = 0;
    /** See PT_MONITORING_DATA: The index into the child property bag data for the name of the child node.
     *
     */
    public final static int PT_CHILDNODE_NAME = 1;
    /** See PT_MONITORING_DATA: The number of columns with the child property bag data.
     */    
    public final static int PT_CHILDNODE_MAX_NUM_COLUMNS = 2; // Max num of cols for the child nodes
}
