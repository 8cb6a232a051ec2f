package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Constant container class that contains membership types 
 <p/> See PTCommunityWrapper, PT_JOIN_COMMUNITY_INFO
 */
public final class PT_COMMUNITY_MEMBERSHIPTYPE
{
    /** The user is a free member of the community.
     */
    public final static int PT_COMMUNITYMEMBER_FREE = 1;
    /** The user is a mandatory member of the community.
     */
    public final static int PT_COMMUNITYMEMBER_MANDATORY = 2;
    /** The user is a member of the community based on whether a tab or part of a tab is present.
     */
    public final static int PT_COMMUNITYMEMBER_TAB = 3;
}
