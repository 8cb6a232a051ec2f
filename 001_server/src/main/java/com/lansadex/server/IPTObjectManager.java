package com.lansadex.server;

/**
	Definitions for the data communcation between managed objects and
	their container.
*/
public interface IPTObjectManager extends IPTUnknown
	{ // extends IPTUnknown

	/**
		Returns the session to which the object manager belongs. You can use it,
		for example, to get the logged in user ID.
		@return An <code>IPTSession</code> object representing the session to which the
			object manager belongs.
	*/
	com.lansadex.server.IPTSession GetSession ();
	/**
		Returns the class ID of the managed object.
	*/
	int GetManagedClassID();

	/**
		Tells the server what type of object is managed by this manager.
		@return A 2D array of schema information, which is a filter
		containing schema information
		about the managed object (or objects).
	*/
	Object[][] GetSchema ();

	/**
		Creates new object.
		@param adminFolderID ID of the administrative folder that will hold the new object.

		@return The object ID if the object was created successfully (if not, an
		       exception is thrown). Never returns a null value.
	*/
	Object Create (int adminFolderID);

	/**
		Makes the server create a new object and copy all of the properties and
		relations of an existing object into the new object.
		@param oldObjID Identifier for the object to clone.

		@param newParent Destination folder ID. If this is a value of –1, then
		       <code>kXPCloneOperation</code> is invoked and the new object has the same parent
		       as the source object.

		@return ID of the new object.
	*/
	int Clone (int oldObjID, int newParent);
	/**
		Makes the server create a new object and copy all of the properties and
		relations of an existing object into the new object.
		@param oldObjID Identifier for the object to clone.

		@param newName Name to give the new object.
		@return ID of the new object.
	*/
	int Clone (int oldObjID, String newName);
	/**
		Makes the server create a new object and copy all of the properties and
		relations of an existing object into the new object.
		@param oldObjID ID of the object to copy.

		@param newAttErAr Values to change in the cloned object.
		@return ID of the new object.
	*/
	int Clone (int oldObjID, Object newAttErAr);

	/**
		Deletes an object from the database.
		@param objID ID of the object to delete.
	*/
	void Delete (int objID);

	/**
		Deletes multiple objects.
		@param objIDs Array of IDs of the objects to delete.
		@return All of the succesfully deleted objects.
	*/
	Object[] DeleteObjects (int[] objIDs);
	
	/**
		Method for deleting multiple objects.
		@param folderID Parent folder of the objects.
		@return All of the successfully deleted objects.
	*/
	Object[] DeleteObjects (int folderID);

	/**
		This method is used internally by the server. You should never need to use
		it.
		@param objID Object ID to open.
		@return openOneReply - Only includes properties marked as kXPPersist_ReadOnLoad within each of its casting levels
	*/
	Object Open (int objID, boolean lockInitially);

	/**
		Retrieves a list of attributes and relations of the specified object.
		@param folderID ID of the folder whose objects are queried.
		@param orderBy Property ID to order the result by.
		@return Returns name/value pairs. If you need an attribute or relation that is not
			included in queryOneReply, you must retrieve it using the appropriate
			IPTObjectProperties method.
	*/
	com.lansadex.server.IPTQueryResult SimpleQuery(int folderID, int orderBy);

	/**
		Simple query method.
	*/
	com.lansadex.server.IPTQueryResult Query(int propMask, int folderID, int[][] orderBy,
			int skipRows, int maxRows, Object[][] queryFilter);

	/**
		Simple query method.
	*/
	com.lansadex.server.IPTQueryResult Query(int propMask, int folderID, int[] orderBy,
			int skipRows, int maxRows, Object[][] queryFilter);

	/**
		Simple query method.
	*/
	com.lansadex.server.IPTQueryResult Query(int propMask, int folderID, int orderBy,
			int skipRows, int maxRows, Object[][] queryFilter);
	/**
	 * The Query overloads differ only in the type of the third argument, orderBy. This one takes
	 * orderBy as Object, so a value that is not an int goes through this form.
	 */
	com.lansadex.server.IPTQueryResult Query(int propMask, int folderID, Object orderBy,
			int skipRows, int maxRows, Object[][] queryFilter);
	/**
	 * Returns a row count rather than an IPTQueryResult. It takes only the folder ID and the query
	 * filter: no property mask, order-by or paging arguments.
	 */
	int QueryCount(int folderID, Object[][] queryFilter);
	
	/**
	 * Queries one object by ID. Compare SimpleQuery, which takes a folder ID and an order-by
	 * instead.
	 */
	com.lansadex.server.IPTQueryResult QuerySingleObject (int objID);
	/**
	 * The property may be named by ID or by name, hence the Object parameter.
	 */
	Object GetReadDataStream (int objID, Object propIDOrName);
	/**
	 * Unlike GetReadDataStream, the target is named by a String fullName rather than a property.
	 * Both streams come back as Object and must be cast by the caller.
	 */
	Object GetWriteDataStream (int objID, String fullName);
	/**
	 * Takes an object ID, like the stream methods above.
	 */
	void ClearData (int objID);
	/**
	 * minAccessLevel is the lowest access level of userID that counts. Per
	 * IPTPageInfo.GetAccessLevel, 1 is read, 3 is read/write and 127 is full access.
	 */
	boolean IsObjectAccessible (int objID, int userID, int minAccessLevel);
	/**
	 * Takes no object ID, so the right applies to the managed class as a whole.
	 */
	int GetCreationRight ();
	
	/**
		Lookup method. This method attempts to resolve the supplied string
		to object IDs.
		@param nameToLookup Name of the object to look up.
		@return The object IDs found for the name.
	*/
	int[] LookupObjectIdFromName (String nameToLookup);
}
