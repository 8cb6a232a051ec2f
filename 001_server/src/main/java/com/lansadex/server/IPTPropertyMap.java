/*
 * Maps property IDs to arrays of field names. Initialize takes a session and a map to start from,
 * and MapFields applies the map to the given fields.
 */
package com.lansadex.server;

public interface IPTPropertyMap extends IPTUnknown
	{
	void Initialize (IPTSession pSession, IPTPropertyMap fromMap);
	Object[][] GetMappedFieldNames (int propID);
	void SetMappedFieldNames (int propID, Object[][] fieldNames);
	Object GetMappedProperties();
	void RemovePropertyFromMap (int propID);
	void Clear ();
	Object MapFields (Object[][] fields);
	}
