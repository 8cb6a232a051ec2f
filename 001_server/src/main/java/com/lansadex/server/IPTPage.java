package com.lansadex.server;

/**
	IPTPage defines the interface to a server-side portal page and gives
	the server access to portal pages. It presides over a portal page the server
	is using.
*/
public interface IPTPage extends com.lansadex.server.IPTObject {

	/**
	 * Read-only here: this interface declares no matching setter.
	 */
	int GetTopicPos();

	/**
		Sets the page type. 0 indicates that page can be used by
		administrators to store administrative content. 1 indicates
		that the page is available for general consumption.
		@param val Page type: 1 = general, 0 = administrator.
	*/
	void SetPageType(int val);

	/**
		Rretrieves the page type. See SetPageType for details.
		@return 1 if page type is general or 0 if page contains
			administrative content.
	*/
	int GetPageType();

	/**
		Sets the ID of the page template to apply to the page.
		@param val The ID of the page template.
		@see SetInheritPageTemplate
	*/
	void SetPageTemplateID(int val);
	/**
	 * Pairs with SetPageTemplateID. Whether the template's content is actually used also depends
	 * on GetInheritPageTemplate.
	 */
	int GetPageTemplateID();

	/**
		SetNotDeletable is always false.
		@param val false.
	*/
	void SetNotDeletable(boolean val);
	/**
	 * Per the SetNotDeletable note, this value is always false for pages.
	 */
	boolean GetNotDeletable();

	/**
		Sets the value for inheriting a page template determining if the page
		inherits from a page template. Returns true, if it inherits the page
		template. Returns false if it does not inherit the page template.
	*/
	void SetInheritPageTemplate(boolean val);
	/**
	 * A change made through SetInheritPageTemplate takes effect only after the page is saved and
	 * reopened, as the SetDefaultsFromPageTemplate note describes.
	 */
	boolean GetInheritPageTemplate();

	/**
		Resets the content of the page to whatever was defined by the page template.
		Normally, this is accomplished by calling SetInheritPageTemplate(true),
		closing and saving the page so that all tabs, columns, and parts are removed.
		However, one might want to "reset" a page without saving it first, all the portlets
		are removed from the page and any defaults specified by the folder through
		DefaultPageTemplateID in ISAPIFolder are resovled and linked to the page.
		After setting the page template, you must save and reopen the page before you
		can force the page to inherit any parts of its content from the page template.
		@param userID User ID under whose credentials the method is executed.
	*/
	void SetDefaultsFromPageTemplate(int userID);

	/**
		Returns the portlets on this page. The result is a list of the
		portlets assigned to this page and has the following columns:
		<ul>
		<li>ObjectID—portlet's object ID</li>
		<li>ParentFolderID—ID of the portlet's parent folder (or -1)</li>
		<li>Name—portlet's name</li>
		</ul>
		@return Query result with a list of portlets.
		@see AddPortlet
		@see RemovePortlet
	*/
	IPTQueryResult QueryPortlets();

	/**
		Adds an endpoint to the specified page. It finds the specified
		endpoint and gets its assembly. After getting its assembly, it finds
		the endpoint data type, sets its settings. It then gets the gadget
		ID and adds the gadget to the page.
		@param endpointID Object ID of the portlet (endpoint).
		@param userID User ID under whose credentials the method is executed.
	*/
	void AddPortlet(int endpointID, int userID);

	/**
		Removes an endpoint from the specified portal page. It first decodes the
		gadget ID, gets the endpoint ID, and sets the endpoint settings. Then
		it removes the gadget from the page.
		@param endpointID Object ID of the portlet (endpoint).
	*/
	void RemovePortlet(int endpointID);

	/**
		Returns the content for a single portlet for the given user. This method does not check
		whether the portlet is on the portal page.
		@param endpointID Portlet for which to retrieve content.
		@param userID	User for whom to retrieve portlet content.
		@param genFlags Flags controlling extra options.
		@returns Struct containing the portlet content.
		@see QueryPortlets
	*/
	IPTMyPortalGadgetContent QueryPortletContent (int endpointID, int userID, Object options,
		String locale, int genFlags, boolean bPrimaryLang);

	/**
		Appends the set of portlets onto the user's page object or adds the portlets after
		the portlet specified by insertAfterPortletID. If insertAfterPortletID is -1,
		the portlets are prepended to the target user's page.
		@param endpointIDs List of endpoints IDs to assign.
		@param insertAfterID Object ID of the portlet before which the portlets
		       should be added or –1 if they should be prepended.
	*/
	void AssignPortlets(int[] endpointIDs, int insertAfterID);
	/**
	 * Single-portlet form of AssignPortlets. insertAfterID keeps the same meaning, with –1
	 * prepending to the page.
	 */
	void AssignPortlets(int endpointID, int insertAfterID);
}
