/*
 * Provider a data source works through. Initialize takes the configuration, session and data
 * source ID, and AttachToDocument points it at one repository path. The field, name, summary,
 * signature, image and extension getters take no arguments, so they reflect the last attached
 * document. WriteIndexingFile writes to a named file, and Shutdown ends use.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public interface IPTDataSourceProvider
{
    void Initialize(IXPPropertyBag lpDataSourceConfig, IPTSession lpISession, int dwDataSourceID);

    void AttachToDocument(IXPPropertyBag lpRepositoryInfo, String szRepositoryPath);

    String SpecificDataSourceDescription(IXPPropertyBag lpDSConfigurationPropertyBag);

    Object[][] GetFields();

    String GetSuggestedCardName();

    String DocumentSummary();

    String GetDocumentSignature();

    String GetDocumentImageUUID();

    String GetFileExtension();

    void WriteIndexingFile(String szIndexingFile);

    String GetGatewayURL();

    int GetGatewayClassID();

    String GetName();

    String GetDescription();

    String GetDataSourceProviderCLSID();

    String GetDataSourceBrowserCLSID();

    String GetDataSourceCrawlProviderCLSID();

    int QueryCapability(int eFlag);

    Object[][] GetCommonFields();

    String GetImageUUID();

    Object[][] GetDocumentTypeMapSections();

    Object[][] GetSuggestedDocumentTypeMapEntries();

    void Shutdown();
}
