/*
 * Returns an extended card's ACL as rows and answers capability queries as an int or an Object.
 */
package com.lansadex.server;

public interface IPTDataSourceACLSyncProvider
{
    Object[][] GetACL(int dwExtendedCardID);

    int QueryACLCapabilityAsInt(int ePTACLSyncCapabilities);

    Object QueryACLCapabilityAsObject(int ePTACLSyncCapabilities);
}
