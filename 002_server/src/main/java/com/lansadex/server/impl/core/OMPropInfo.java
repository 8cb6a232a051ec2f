/*
 * Plain holder that pairs a database column with a property ID, Java type and maximum size.
 */
package com.lansadex.server.impl.core;

public class OMPropInfo
{
	public String pszDBColumn;
	public int nPropID;
	public Class vtPropType;
	public int nMaxSize;

	public OMPropInfo(String name, int id, Class type, int size)
	{
		this.pszDBColumn = name;
		this.nPropID = id;
		this.vtPropType = type;
		this.nMaxSize = size;
	}

}
