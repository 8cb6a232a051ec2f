/*
 * Base type for filter items, with a type code, cloning, and migration export and import limited
 * to the included property IDs.
 */
package com.lansadex.server;

public interface IPTPropertyFilterItem extends IPTUnknown
	{
	int GetType();
	IPTPropertyFilterItem Clone();

	void Export (IPTMigrationElement migrData, String includedPropertyIDs);
	void Import (IPTMigrationElement migrData, String includedPropertyIDs);
	}
