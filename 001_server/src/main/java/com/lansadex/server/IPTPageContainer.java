package com.lansadex.server;

/**
	Defines the API for retrieving pages defined on the target object.
*/
public interface IPTPageContainer extends IPTPreferencesContext
	{
	/**
		Returns the pages associated with this Page Container . The result is
		a list of the pages assigned to this page container and has the following
		columns:
		<ul>
		<li>ObjectID—ID of the page. </li>
		<li>IsPageFirstInCategory—-TRUE if this is the first page in the
		category and the category should be rendered.</li>
		<li>PageName—name of the page.</li>
		</ul>
		@param portalPageType Specifies the type of pages to retrieve. A null value retrieves
			all pages. 1 retrieves pages available for general consumption, and 0
			retreieves pages used by administrators to store administrative content.
		@return Query result with a list of pages.
		@see AssignPages
	*/
	com.lansadex.server.IPTQueryResult QueryPages(int portalPageType);

	/**
		Adds a page to an Object Container , to the specified page.
		@param pageIDs List of Object Container IDs to add to the page.
	*/
	void AssignPages(int[] pageIDs);
	/**
	 * Single-ID form of AssignPages(int[]), for adding one page without building an array.
	 */
	void AssignPages(int pageID);

	/**
		Retrieves the specified page.
		@param objectID Object ID of the page to retrieve.
		@return IPTPageInfo structure with information about the page.
	*/
	IPTPageInfo GetPage(int objectID);
}
