/*
 * Opens a federated search for an int ID, given a state object.
 */
package com.lansadex.server;

public interface IPTFederatedPortalManager {

	IPTFederatedSearch OpenFederatedSearch(int id, IPTState state);
}
