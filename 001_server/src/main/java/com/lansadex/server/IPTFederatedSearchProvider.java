package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPStringBuilder;

/**
 * The search is split into Start and Finish; Finish takes a handle int and a content builder as
 * well as the state.
 */
public interface IPTFederatedSearchProvider extends IPTUnknown {

    /**
     * The URL prefix is typed Object in both calls.
     */
    void StartSimpleFederatedSearch(IPTSession pSession, String strQueryInfo, String strSource, String strFilter, String strURL, IPTState pState, Object szUrlPrefix, int startResult, int numResult);

    IPTSearchResponse FinishSimpleFederatedSearch(String strAgentSearchURL, IXPPropertyBag pPortalInfo, int nHandle, Object szUrlPrefix, IPTState pState, XPStringBuilder pContent);

    Object GetCapabilities(int eCapabilities);

    String GetName();

    String GetDescription();

    String GetFederatedSearchProviderCLSID();

    String GetImageUUID();

    void Initialize(IPTSession pISession, IXPPropertyBag pProviderInfo, IPTWebService pWebService, int dwFederatedPortalID, String strFederatedPortalIdentity);
}
