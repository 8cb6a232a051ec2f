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
		@param propIDMask Mask of the columns to retrieve. An object must be open before you can
			retrieve its attribute values.
		@return Property names and their attribute values.
	*/
	IPTQueryResult GetPropertyData(int propIDMask);

	/**
		Method for retrieving relation values for the managed object.
		@param propIDMask Mask of the columns to retrieve.
		@return Relation property names and their values.
	*/
	IPTQueryResult GetPropertyRefData(int propIDMask);

	/**
		Method for retrieving the attribute values for the specified object.
		@param propertyID ID of the property to retrieve, or 0 for every property.
		@param propIDMask Mask of the columns to retrieve.
		@return Attribute names and their values.
	*/
	com.lansadex.server.IPTQueryResult GetSinglePropertyData (int propertyID, int propIDMask);
	
	/**
	 * Relation counterpart of GetSinglePropertyData, as GetPropertyRefData is to GetPropertyData.
	 * propertyID and propIDMask have the same meaning here.
	 */
	com.lansadex.server.IPTQueryResult GetSinglePropertyRefData (int propertyID, int propIDMask);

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
