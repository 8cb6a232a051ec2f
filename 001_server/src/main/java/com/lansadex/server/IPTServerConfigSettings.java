/*
 * Reads and writes server configuration settings by integer setting ID, typed as int, String,
 * XPDateTime, double or Object, and fetches settings in bulk for one group or several.
 */
package com.lansadex.server;

public interface IPTServerConfigSettings
	{
	int GetSettingAsInt (
				int nSetting);
	String GetSettingAsString (
				int nSetting);
	com.lansadex.openfoundation.util.XPDateTime GetSettingAsXPDateTime (
				int nSetting);
	double GetSettingAsDouble (
				int nSetting);
	Object GetSettingAsObject (
				int nSetting);
	void SetSetting (
				int nSetting,
				int nNewValue);
	void SetSetting (
				int nSetting,
				String bstrNewValue);
	void SetSetting (
				int nSetting,
				com.lansadex.openfoundation.util.XPDateTime dtNewValue);
	void SetSetting (
				int nSetting,
				double newValue);
	void SetSetting (
				int nSetting,
				Object varNewValue);
	/**
	 * One overload takes a single group ID and the other takes an array of group IDs.
	 */
	Object[][] GetSettings (
				int nGroup);
	Object[][] GetSettings (
				int[] pGroups);
	}
