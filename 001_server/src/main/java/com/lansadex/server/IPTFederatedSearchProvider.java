package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPStringBuilder;

/**
 * The search is split into Start and Finish; Finish takes a web service ID and an error message
 * builder as well as the state.
 */
public interface IPTFederatedSearchProvider extends IPTUnknown {

    /**
     * The HTTP session here and the app data in Finish are typed Object.
     */
    void StartSimpleFederatedSearch(IPTSession pSession, String searchString, String requestingUser, String requestingPortal, String requestStateStorageName, IPTState pState, Object httpSession, int skip, int max);

    IPTSearchResponse FinishSimpleFederatedSearch(String requestStateStorageName, IXPPropertyBag webServiceSettings, int webServiceID, Object appData, IPTState pState, XPStringBuilder errorMessage);

    Object GetCapabilities(int eCapabilities);

    String GetName();

    String GetDescription();

    String GetFederatedSearchProviderCLSID();

    String GetImageUUID();

    void Initialize(IPTSession pISession, IXPPropertyBag pProviderInfo, IPTWebService pWebService, int dwFederatedPortalID, String strFederatedPortalIdentity);
}
