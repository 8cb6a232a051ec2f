/*
 * Reads and sets the property IDs mapped to a class within a property table, returning query
 * results for one parent key or for all.
 */
package com.lansadex.server;

public interface IPTObjectPropertyMap
	{
	com.lansadex.server.IPTQueryResult QueryClassPropertyMappings(int propTableID, int parentPropKey);
	com.lansadex.server.IPTQueryResult QueryAllClassPropertyMappings(int propTableID);
	void SetClassPropertyMappings(int propTableID, int[] propIDs);
}
