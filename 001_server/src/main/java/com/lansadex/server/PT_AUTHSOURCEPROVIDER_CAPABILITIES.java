package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Specifies the capabilities of an authentication source provider.  Some authentication source providers have advanced capabilities during synchronization that cannot be considered constants for all providers in the same category.
 <p/> See PTAuthenticationProviderBase, PTAuthenticationProviderCategory
 */

public final class PT_AUTHSOURCEPROVIDER_CAPABILITIES
{
    /**
     * See PTAuthenticationProviderCategory.
     */
    public final static int PT_AUTHSOURCEPROV_SUPPORTSSYNCHRONIZATION = 1;
}
