package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Lists some operations on a container.
 <p/>See PTContainer
 */

public final class PT_CONTAINER_OPERATIONS
{
    /**
	 * This will clear all pending operations on the container or citizen.
	 */
    public final static int PT_CONTAINER_CLEARPENDINGACTIONS = 0;
    /**
     * This will propagate the ACL to all sub-containers in the container when held by a citizen.
	 */
    public final static int PT_CONTAINER_PROPAGATEACL_MERGE = 5;
    /**
     * This will propagate the ACL to all sub-containers in the container when held by a citizen.
     */
    public final static int PT_CONTAINER_JOB_PROPAGATEACL_REPLACE = 6;
    /**
     * This will delete the folders in this container.
     */
    public final static int PT_CONTAINER_JOB_DELETEFOLDER = 7;
}
