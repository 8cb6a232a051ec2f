/*
 * Registers federated search providers by object, then unregisters or looks them up by CLSID
 * string.
 */
package com.lansadex.server;

public interface IPTFederatedSearchProviderRegistry
{
    void Register(IPTFederatedSearchProvider pFederatedSearchProvider);

    void UnRegister(String szSPCLSID);

    IPTQueryResult GetFederatedSearchProviderInfo(String bstrProviderCLSID);

    IPTQueryResult GetRegisteredFederatedSearchProviders();
}
