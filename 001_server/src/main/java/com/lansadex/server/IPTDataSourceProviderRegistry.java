/*
 * Registry of data source providers. Register takes a provider object, while UnRegister and the
 * info lookups take its GUID string; listings come back as IPTQueryResult.
 */
package com.lansadex.server;

public interface IPTDataSourceProviderRegistry
{
    void Register(IPTDataSourceProvider lpDSP);

    void UnRegister(String bstrDSPGUID);

    IPTQueryResult GetCommonFields(String bstrDSPGUID);

    IPTQueryResult GetProviderInfo(String bstrDSPGUID);

    IPTQueryResult GetRegisteredProviders();

    IPTQueryResult GetRegisteredCrawlingProviders();

    Object[][] GetDocumentTypeMapSuggestedIdentifiers(int dwSection);

    IPTQueryResult GetDocumentTypeMapSections();
}
