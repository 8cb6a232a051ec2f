/*
 * Pairs a numeric property ID with the name of the column that holds it; both are fixed at
 * construction and exposed through getters.
 */
package com.lansadex.server.impl.core;

public class PropInfo{
	private int propID;
	private String columnName;
	public PropInfo(int propID, String columnName){
		this.propID = propID;
		this.columnName = columnName;

	}
	public int GetPropID(){
		return propID;
	}
	public String GetColumnName(){
		return columnName;
	}
}
