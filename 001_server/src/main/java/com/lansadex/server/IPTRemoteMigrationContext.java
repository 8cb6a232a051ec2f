package com.lansadex.server;

public interface IPTRemoteMigrationContext
	{
	/**
	 * Begin runs at the source and returns a String. End runs at the destination and takes the
	 * data array.
	 */
	String BeginMigrationAtSource(String sSessionID, String bsrc, String bdest, Object[][] schemaQuery);
	void EndMigrationAtDestination(String sSessionID, String bsrc, String bdest, Object[][] data, String jcoe);
	/**
	 * Community form of BeginMigrationAtSource, adding sCommunityData and extraFields.
	 */
	String BeginMigrationAtSourceForCommunity(String sSessionID, String bsrc, String bdest, String sCommunityData,
			Object[][] extraFields, Object[][] schemaQuery);
	void EndMigrationAtDestinationForCommunity(String sSessionID, String bsrc, String bdest,
			String sCommunityData, Object[][] extraFields, Object[][] data, String jcoe);
}
