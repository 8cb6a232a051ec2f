/*
 * Data source object that Initialize sets up with a provider CLSID. It holds repository info, a
 * URL type, a generated URL prefix and a web service ID. Documents are imported, refreshed or
 * downloaded into IPTCard objects, and the import and refresh calls receive an
 * IPTDataSourceProvider as their last argument.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public interface IPTDataSource extends IPTObject
{
    void Initialize(String providerCLSID);

    String GetDataSourceBrowserCLSID();

    String GetDataSourceProviderCLSID();

    IXPPropertyBag GetRepositoryInfo();

    /**
     * Repository info is set from a string or a property bag and read back only as a property bag.
     */
    void SetRepositoryInfo(String pszRepositoryInfo);

    void SetRepositoryInfo(IXPPropertyBag lpValue);

    int GetURLType();

    void SetURLType(int dwURLType);

    String GetGeneratedURLPrefix();

    void SetGeneratedURLPrefix(String szURLPrefix);

    /**
     * ImportDocument names the type by ID, while ImportDocumentEx passes an IPTDocumentType
     * object. Each comes with a String path and a property bag path, giving four overloads in all.
     */
    void ImportDocument(String szRepositoryPath, int dwDocumentTypeID, IPTCard lpCard, boolean summarize, IPTDataSourceProvider lpDatasourceProvider);

    void ImportDocument(IXPPropertyBag lpRepositoryPath, int dwDocumentTypeID, IPTCard lpCard, boolean summarize, IPTDataSourceProvider lpDatasourceProvider);

    void ImportDocumentEx(String szRepositoryPath, IPTDocumentType pDocumentType, IPTCard lpCard, boolean summarize, IPTDataSourceProvider lpDatasourceProvider);

    void ImportDocumentEx(IXPPropertyBag lpRepositoryPath, IPTDocumentType lpDocumentType, IPTCard lpCard, boolean summarize, IPTDataSourceProvider lpDatasourceProvider);

    /**
     * RefreshCard works from a stored card ID; RefreshCardInMemory works on a card object and adds
     * the summarize flag.
     */
    void RefreshCard(int dwCardID, boolean forceRefresh, IPTDataSourceProvider lpDatasourceProvider);

    void RefreshCardInMemory(IPTCard pCard, boolean summarize, boolean forceRefresh, IPTDataSourceProvider lpDatasourceProvider);

    IPTDataSourceProvider GetDataSourceProvider();

    /**
     * AttachDataSourceProvider pairs a provider with a card, whereas GetDataSourceProvider takes
     * no argument.
     */
    void AttachDataSourceProvider(IPTCard lpCard, IPTDataSourceProvider lpProvider);

    void DownloadDocument(IPTDocumentType lpDocumentType, IPTCard lpCard, IPTDataSourceProvider lpDSP);

    int GetWebServiceID();

    void SetWebServiceID(int dwWebServiceID);
}
