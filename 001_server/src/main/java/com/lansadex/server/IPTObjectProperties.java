package com.lansadex.server;

/**
	Defines the server handle for managed objects and the interface, which
	is used for updating the data in objects.<br> <br>
*/
public interface IPTObjectProperties
	{

	/**
		Method for retrieving the values of a specific property associated
		with the managed object.
		@param propID Flag of property to retrieve. An object must be open before you can
			retrieve its attribute values.
		@return Property names and their attribute values.
	*/
	IPTQueryResult GetPropertyData(int propID);

	/**
		Method for retrieving relation values for the managed object.
		@param propID Relation property to retrieve.
		@return Relation property names and their values.
	*/
	IPTQueryResult GetPropertyRefData(int propID);

	/**
		Method for retrieving the attribute values for the specified object.
		@param propID Flag for the property to retrieve.
		@param queryObjID Object ID or –1 if you want to retrieve the values
		       matching those of the data. Do not use kXPCurrentObjID; when this flag
		       is used, the system selects the values whose object ID is the last
		       to execute the current session. This flag was included in the API
		       for historical reasons only.
		@return Attribute names and their values.
	*/
	com.lansadex.server.IPTQueryResult GetSinglePropertyData (int propID, int queryObjID);
	
	/**
	 * Relation counterpart of GetSinglePropertyData, as GetPropertyRefData is to GetPropertyData.
	 * queryObjID follows the same rule, including –1 and the caution about kXPCurrentObjID.
	 */
	com.lansadex.server.IPTQueryResult GetSinglePropertyRefData (int propID, int queryObjID);

	/**
		Method for setting property attributes.
		@param propDataAr Array of propertyID/value pairs containing the attributes to add
		       or change.
	*/
	void SetPropertyData (Object[][] propDataAr);

	/**
		Method for setting relations.
		@param propRefDataAr Array of associated propertyID/value pairs containing
		       relation attributes and relations to set.
	*/
	void SetPropertyRefData (Object[][] propRefDataAr);

}
