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
		@param pageTemplateID ID of the page template to take the defaults from.
	*/
	void SetDefaultsFromPageTemplate(int pageTemplateID);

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
		@param portletID Object ID of the portlet (endpoint).
		@param columnID Column of the page to add the portlet to.
	*/
	void AddPortlet(int portletID, int columnID);

	/**
		Removes an endpoint from the specified portal page. It first decodes the
		gadget ID, gets the endpoint ID, and sets the endpoint settings. Then
		it removes the gadget from the page.
		@param portletID Object ID of the portlet (endpoint).
	*/
	void RemovePortlet(int portletID);

	/**
		Returns the content of the portlets on this page, within the given page container.
		@param pageContainerClassID Class ID of the page container.
		@param pageContainerObjectID Object ID of the page container.
		@param mode Mode to render the portlets in.
		@returns Struct containing the portlet content.
		@see QueryPortlets
	*/
	IPTMyPortalGadgetContent QueryPortletContent (int pageContainerClassID, int pageContainerObjectID, Object appDataStateObject,
		String userInterfaceID, int mode, boolean returnAllPortlets);

	/**
		Replaces the portlets in one column of the page with the given set of portlets.
		@param portletIDs List of portlet IDs to assign.
		@param column Column of the page whose portlets are replaced.
	*/
	void AssignPortlets(int[] portletIDs, int column);
	/**
	 * Single-portlet form of AssignPortlets. column keeps the same meaning.
	 */
	void AssignPortlets(int portletID, int column);
}
