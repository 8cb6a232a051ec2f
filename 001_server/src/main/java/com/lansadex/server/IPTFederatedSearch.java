/*
 * Federated search across portals. Add registers each portal ID, and ExecuteSimpleSearch runs with
 * skip and max. Results, error text and error codes are then fetched per portal ID.
 */
package com.lansadex.server;

public interface IPTFederatedSearch extends IPTUnknown {

    void Add(int nFederatedPortalID);

    void ExecuteSimpleSearch(String strSearch, int skip, int max);

    IPTSearchResponse GetSearchResult(int federatedPortalID, Object appData);

    String GetLastError(int dwPortalID);

    void SetApplicationDataState(IPTState pState);

    int GetLastErrorCode(int dwPortalID);
}
