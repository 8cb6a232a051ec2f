/*
 * Node in a singly linked chain of column restrictions, each holding a column, an operator code
 * and an int value.
 */
package com.lansadex.server.impl.core;

public class OMQueryRestriction
{
	public String pszDBColumn;
	public int vPropValue;
	public int nOperator;
	public OMQueryRestriction pNext;

	/**
	 * The second argument is the operator and the third the value; pNext starts null.
	 */
	public OMQueryRestriction(String column, int filter, int value)
	{
		this.pszDBColumn = column;
		this.nOperator = filter;
		this.vPropValue = value;
		this.pNext = null;
	}

	public void SetValue(int value)
	{
		this.vPropValue = value;
	}
}
