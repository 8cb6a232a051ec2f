package com.lansadex.server;

/**
	Defines a portal Page Object managed by the server
*/
public interface IPTPageInfo {

	/**
		Returns the name of the portal page
		@return Name of the portal page.
	*/
	String GetName();

	/**
		Returns the Object ID of the portal page.
		@return Object ID of the portal page.
	*/
	int GetObjectID();

	/**
		Returns the access level for the object.
		@return One of the following bitflag values:<br> 0 = No access; 1 = Read
			access; 3 = Read/write access; 127 = Full access.
	*/
	int GetAccessLevel();

	/**
	 * Same encoding as IPTPage.GetPageType: 1 means general, 0 means administrative.
	 */
	int GetPageType();
	int GetPageTemplateID();
	/**
	 * This interface declares only getters, so page changes must go through IPTPage.
	 */
	boolean GetInheritPageTemplate();

	/**
		Returns the Object ID of the Page Container Page.
		@return The container class ID.
	*/
	int GetContainerClassID();

	/**
		Returns the ID of the object the Page is assigned to.
		@return The container object ID.
	*/
	int GetContainerObjectID();
	
	boolean GetIsFirstPageInContainer();
	
	IPTMyPortalGadgetContent QueryPortletContent(Object appDataStateObject, String userInterfaceID, int mode, boolean returnAllPortlets);
	/**
	 * Unlike QueryPortletContent, limited to the given portletIDs and takes no returnAllPortlets.
	 */
	IPTMyPortalGadgetContent QuerySpecificPortletContent(int[] portletIDs, Object appDataStateObject, String userInterfaceID, int mode);
}
