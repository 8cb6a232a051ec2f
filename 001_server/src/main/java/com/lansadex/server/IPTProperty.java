/*
 * A property object whose characteristics are read and written by characteristic ID as int, String
 * or 2D array, with a pick list editor, value updates and an int array of mappings.
 */
package com.lansadex.server;

public interface IPTProperty extends IPTObject
	{
	void Initialize (int relPropID);
	int GetType();
	int GetCharacteristicsAsInt (int propCharID);
	String GetCharacteristicsAsString (int propCharID);
	Object[][] GetCharacteristicsAsObject2DArray (int propCharID);
	void SetCharacteristics (int propCharID, int value);
	void SetCharacteristics (int propCharID, String value);
	void SetCharacteristics (int propCharID, Object[][] values);
	IPTPickListEditor GetPickList ();
	void UpdateValues (Object[][] propValueAr);
	int[] GetMappings ();
	void SetMappings (int[] mappings);
	}
