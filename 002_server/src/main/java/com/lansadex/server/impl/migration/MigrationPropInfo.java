package com.lansadex.server.impl.migration;

/** 
 *  Struct to store a migration property ID and its corresponding column
 **/
class MigrationPropInfo
{
	/**
	 * Public fields with no validation. Either value can be changed after construction.
	 */
	public int nPropID;						// Id of the property
	public String strColumn;				// name of the column where the property is stored
	
	/** 
	 *  Constructor
	 * 
	 *  @param _nPropID property ID
	 *  @param _strColumn column for this property
	 */
	public MigrationPropInfo(int _nPropID, String _strColumn)
	{
		this.nPropID = _nPropID;
		this.strColumn = _strColumn;
	}
}
