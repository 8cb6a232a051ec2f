package com.lansadex.server;

public interface IPTRemoteMigrationContext
	{
	/**
	 * Begin runs at the source and returns a String. End runs at the destination and takes the
	 * data String.
	 */
	String BeginMigrationAtSource(String url, String portalUUID, String portletUUID, Object[][] adminSettings);
	void EndMigrationAtDestination(String url, String portalUUID, String portletUUID, Object[][] adminSettings, String data);
	/**
	 * Community form of BeginMigrationAtSource, adding communityUUID and communitySettings.
	 */
	String BeginMigrationAtSourceForCommunity(String url, String portalUUID, String portletUUID, String communityUUID,
			Object[][] adminSettings, Object[][] communitySettings);
	void EndMigrationAtDestinationForCommunity(String url, String portalUUID, String portletUUID,
			String communityUUID, Object[][] adminSettings, Object[][] communitySettings, String data);
}
