/*
 * A plain record pairing a class ID with a tag name and a folder flag; all three fields are public
 * and mutable.
 */
package com.lansadex.server.impl.migration;

class MigrationClassInfo {
	public int nClassID;
	public String strTagName;
	public boolean bHasFolder;
	
	public MigrationClassInfo(int _nClassID, String _strTagName, boolean _bHasFolder) {
		nClassID = _nClassID;
		strTagName = _strTagName;
		bHasFolder = _bHasFolder;
	}
};
