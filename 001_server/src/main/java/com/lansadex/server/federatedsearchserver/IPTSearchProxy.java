package com.lansadex.server.federatedsearchserver;

/**
 * Runs a search for a remote requester. The requesting user, portal and portal password describe
 * who the search runs for. Results are read by index and field code through GetFields.
 */
public interface IPTSearchProxy
{
	/**
	 * Returns the requesting user
	 * @return the requesting user
	 */
	String GetRequestingUser();

	void SetRequestingUser(String RequestingUser);
	
	/**
	 * Returns the requesting portal
	 * @return the source portal
	 */
	String GetRequestingPortal();

	void SetRequestingPortal(String RequestingPortal);
	
	/** 
	 * Returns the requesting portal password
	 * @return the source portal password
	 */
	String GetRequestingPortalPassword();
	
	void SetRequestingPortalPassword(String RequestingPortalPassword);
	
	/** Retrieves the location of the image FTS server */
	String GetImageServerURL();
	
	void SetImageServerURL(String pImageServerURL);

	// 	Starts the task of running the search
	void SearchByProxy(String qry, int firstResult,
			int numberOfHits);

	/**
	 * Counts all hits, which can exceed the page of numberOfHits starting at firstResult that
	 * SearchByProxy asked for.
	 */
	int GetTotalNumberOfHits();

	/**
	 * returns the value for the field at a given position 
	 * @param resultIndex - index of the result
	 * @param ptSearchResultField - and element of
	 * @see PT_SEARCH_RESULT_FIELDS
	 * @return the expected value of the field or null otherwise
	 */
	Object GetFields(int resultIndex, int ptSearchResultField);

	// 	Gets the last error that occurred during the search.
	int GetLastError();

	/**
	 * Return the number of hits that didnt come back from the
source due to the metasearch configuration of the server 
	 * @return result
	 */
	int GetNumSkipped();

	/**
	 * Tries to connect as guest on behalf of the  user 
	 * @param pwzDomainName  - the domain of the portal where to connect to
	 */
	void ConnectAsGuest(String pwzDomainName);
	
}
