package com.lansadex.server;

/**
 This class is not for use by developers.
 <p/>Defines the columns of an incoming array for user groups in PTAuthenticationProviderCategory.
 <p/>See PTAuthenticationProviderCategory, PTGroupWrapper

 */

public final class PT_AUTHSOURCEPROV_USERGROUP_COLS
{
    /** See PTAuthenticationProviderCategory: The name of the user group in the external security provider source.
    */
    public final static int PT_AUTHSOURCEPROV_RETURN_COL_NAME = 0;
    /** See PTAuthenticationProviderCategory: The name of the user group that will be mapped from the external domain when evaluating the current user group in this domain.
    */
    public final static int PT_AUTHSOURCEPROV_RETURN_COL_AUTHNAME = 1;
    /** See PTAuthenticationProviderCategory: The unique ID for group that is used for group membership calculations.
    */
    public final static int PT_AUTHSOURCEPROV_RETURN_COL_UNIQUENAME = 2;
    /**  See PTAuthenticationProviderCategory: Maximum value to designate an end of enum range checks.
     */
    public final static int PT_AUTHSOURCEPROV_RETURN_COL_MAX = 3;
}
