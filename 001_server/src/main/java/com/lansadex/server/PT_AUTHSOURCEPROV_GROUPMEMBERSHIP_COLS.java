package com.lansadex.server;

/**
 This class is not for use by developers.
 <p/>Columns for the PTGroupUser objects in PTAuthenticationProviderCategory DESC_GET_PTGroupUser.
 <p/> See PTAuthenticationProviderCategory, PTUser.idMembershipExpansion

 */

public final class PT_AUTHSOURCEPROV_GROUPMEMBERSHIP_COLS
{
    /**  See PTAuthenticationProviderCategory, A unique ID of the user group that must be included in the list of group that the user is a member so that the user is valid user.
    */
    public final static int PT_AUTHSOURCEPROV_GROUPMEMBERSHIP_COL_GROUPUNIQUENAME = 3;
}
