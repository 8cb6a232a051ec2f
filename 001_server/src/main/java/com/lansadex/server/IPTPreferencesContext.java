package com.lansadex.server;

/**
	Defines a generic interface to the application preferences.
*/
public interface IPTPreferencesContext extends IPTObject
	{

	/**
		Retrieves the preference value for this object.
		@param prefName Name of the preference requested.
		@param portletID ID of the portlet the preferences belong to.
		@param prefType One of the values from the PT_PREF_TYPES enumeration.
		@return A 2D array of preferences, each of which contains preference name, value
			and object ID, if the preference is found, or an empty 2D array if the
			preference was not found.
	*/
	Object[][] LookupPreference (String prefName, int portletID, PT_PREF_TYPES prefType);

	/**
		Retrieves values for one or more preferences set for this object.
		@param prefNameAr Array of preference names requested.
		@param portletID ID of the portlet the preferences belong to.
		@param prefType One of the values from the PT_PREF_TYPES enumeration.
		@return An array of 2D arrays of preferences, each of which contains preference
			name, value, and object ID, if the preference is found, or an empty array
			of 2D arrays if none of the preferences were found.
	*/
	Object[][] LookupPreferences (String[] prefNameAr, int portletID, PT_PREF_TYPES prefType);

	/**
		Adds a preference for this object.
		@param prefName Name of the preference.
		@param prefValue Value of the preference.
		@param portletID ID of the portlet the preferences belong to.
		@param prefType One of the values from the PT_PREF_TYPES enumeration.
	*/
	void AddPreference (String prefName, int prefValue, int portletID, PT_PREF_TYPES prefType);
	
	/**
		Adds a preference for this object.
		@param prefName Name of the preference.
		@param prefValue Value of the preference.
		@param portletID ID of the portlet the preferences belong to.
		@param prefType One of the values from the PT_PREF_TYPES enumeration.
	*/
	void AddPreference (String prefName, String prefValue, int portletID, PT_PREF_TYPES prefType);
	
	/**
		Adds a preference for this object.
		@param prefName Name of the preference.
		@param prefValue Value of the preference.
		@param portletID ID of the portlet the preferences belong to.
		@param prefType One of the values from the PT_PREF_TYPES enumeration.
	*/
	void AddPreference (String prefName, com.lansadex.openfoundation.util.XPDateTime prefValue, int portletID, PT_PREF_TYPES prefType);

	/**
		Adds a preference for this object.
		@param prefName Name of the preference.
		@param prefValue Value of the preference.
		@param portletID ID of the portlet the preferences belong to.
		@param prefType One of the values from the PT_PREF_TYPES enumeration.
	*/
	void AddPreference (String prefName, double prefValue, int portletID, PT_PREF_TYPES prefType);

	/**
		Adds a preference for this object.
		@param prefName Name of the preference.
		@param prefValue Value of the preference.
		@param portletID ID of the portlet the preferences belong to.
		@param prefType One of the values from the PT_PREF_TYPES enumeration.
	*/
	void AddPreference (String prefName, Object prefValue, int portletID, PT_PREF_TYPES prefType);

	/**
		Assigns a set of preferences to this object.
		@param prefAr Array of preferences.
		@param bReplaceAll Flag for specifying whether to replace or append new
			preferences. True replaces the current preferences with the new preferences.
			False appends the information onto the existing preferences.
		@param portletID ID of the portlet the preferences belong to.
		@param prefType One of the values from the PT_PREF_TYPES enumeration.
	*/
	void AssignPreferences (Object[][] prefAr, boolean bReplaceAll, int portletID, PT_PREF_TYPES prefType);

	/**
		Removes a preference for this object.
		@param prefName Name of the preference to remove.
		@param portletID ID of the portlet the preferences belong to.
		@param prefType One of the values from the PT_PREF_TYPES enumeration.
	*/
	void RemovePreference (String prefName, int portletID, PT_PREF_TYPES prefType);

	/**
		Removes one or more preferences for this object.
		@param prefNameAr Array of preferences to remove.
		@param portletID ID of the portlet the preferences belong to.
		@param prefType One of the values from the PT_PREF_TYPES enumeration.
	*/
	void RemovePreferences (String[] prefNameAr, int portletID, PT_PREF_TYPES prefType);

	}
