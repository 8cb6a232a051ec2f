/*
 * Acts as a data source provider and state generator by handing each interface method to a
 * delegate that ProvidersFactory builds from PTSoapProvider's identifier. GetInterfaces is the
 * single access point: every forwarding method calls it with null. It creates the delegate while
 * the cached field is still null and returns the cached one afterwards. So the first call of any
 * method, not construction, triggers creation, and the constructors only clear the field.
 */
package com.lansadex.server.impl.directory.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.server.IPTDataSourceProvider;
import com.lansadex.server.IPTGenerateState;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.ProvidersFactory;

/**
 * Forwards every call to the SOAP data source provider, which is created
 * on first use.
 */
public class SubmitHelper extends PTBase implements
                                                IPTDataSourceProvider, IPTGenerateState
{
    public SubmitHelper()
    {
        m_ptDSP = null;
    }

    public SubmitHelper(String sID)
    {
        m_ptDSP = null;
    }

    /**
     * The argument is never consulted, so every caller gets the same delegate whatever interface
     * it names. If the factory throws or returns null, m_ptDSP stays null and the next call tries
     * again.
     */
    @Override
    public Object GetInterfaces(String bstrInterface)
    {
        if (m_ptDSP == null)
            m_ptDSP = (IPTDataSourceProvider) ProvidersFactory
                    .CreateDataSourceProvider(PTSoapProvider.SOAP_PROV_CLSID_IDENTIFIER);
        return (IPTDataSourceProvider) m_ptDSP;
    }

    /**
     * Like every forwarding method here, this casts the GetInterfaces result to the interface it
     * needs. A delegate that does not implement that interface fails with ClassCastException at
     * the call.
     */
    public void AttachToDocument(IXPPropertyBag pBagDocumentLocation, String AccessorID)
    {
        ((IPTDataSourceProvider) this.GetInterfaces(null)).AttachToDocument(pBagDocumentLocation, AccessorID);
    }

    public String DocumentSummary()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).DocumentSummary());
    }

    public Object[][] GetCommonFields()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetCommonFields());
    }

    public String GetDataSourceBrowserCLSID()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetDataSourceBrowserCLSID());
    }

    public String GetDataSourceCrawlProviderCLSID()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetDataSourceCrawlProviderCLSID());
    }

    public String GetDataSourceProviderCLSID()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetDataSourceProviderCLSID());
    }

    public String GetDescription()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetDescription());
    }

    public String GetDocumentImageUUID()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetDocumentImageUUID());
    }

    public String GetDocumentSignature()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetDocumentSignature());
    }

    public Object[][] GetDocumentTypeMapSections()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetDocumentTypeMapSections());
    }

    public Object[][] GetFields()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetFields());
    }

    public String GetFileExtension()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetFileExtension());
    }

    public int GetGatewayClassID()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetGatewayClassID());
    }

    public String GetGatewayURL()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetGatewayURL());
    }

    public String GetImageUUID()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetImageUUID());
    }

    public String GetName()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetName());
    }

    public String GetSuggestedCardName()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetSuggestedCardName());
    }

    public Object[][] GetSuggestedDocumentTypeMapEntries()
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).GetSuggestedDocumentTypeMapEntries());
    }

    /**
     * Passes the repository settings, session and web service ID straight to the delegate; this
     * object keeps none of them.
     */
    public void Initialize(IXPPropertyBag pBagRepositoryInfo, IPTSession pSession, int lWebServiceID)
    {
        ((IPTDataSourceProvider) this.GetInterfaces(null)).Initialize(pBagRepositoryInfo, pSession, lWebServiceID);
    }

    public int QueryCapability(int iCapabilityID)
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).QueryCapability(iCapabilityID));
    }

    /**
     * Calling this before any other method still creates the delegate just to shut it down,
     * because GetInterfaces builds it on demand.
     */
    public void Shutdown()
    {
        ((IPTDataSourceProvider) this.GetInterfaces(null)).Shutdown();
    }

    public String SpecificDataSourceDescription(IXPPropertyBag pbagConfigurationInfo)
    {
        return (((IPTDataSourceProvider) this.GetInterfaces(null)).SpecificDataSourceDescription(pbagConfigurationInfo));
    }

    public void WriteIndexingFile(String bstrFullFilePath)
    {
        ((IPTDataSourceProvider) this.GetInterfaces(null)).WriteIndexingFile(bstrFullFilePath);
    }

    /**
     * Casts to IPTGenerateState rather than IPTDataSourceProvider, so the factory-built provider
     * must implement both interfaces for this call to succeed.
     */
    public IXPPropertyBag GenerateState(Object varSourceDoc)
    {
        return (((IPTGenerateState) this.GetInterfaces(null)).GenerateState(varSourceDoc));
    }

    /**
     * Cached delegate, null until the first GetInterfaces call. Only the constructors and
     * GetInterfaces assign it, so once created it serves every later call on this object.
     */
    private IPTDataSourceProvider m_ptDSP;
}
