/*
 * An indexed list of filter conditions, each one a property ID, a comparison operator and an
 * operand. Insert supplies all three at once, and Clone returns another IPTQueryFilter.
 */
package com.lansadex.server;

public interface IPTQueryFilter extends IPTUnknown
	{
	int GetCount ();
	int GetPropID (int index);
	void SetPropID (int index, int propID);
	int GetOperator (int index);
	void SetOperator (int index, int filterComparisonOperator);
	Object GetOperand (int index);
	void SetOperand (int index, Object filterOperand);
	void Insert (int index, int propID, int filterComparisonOperator, Object filterOperand);
	void Remove (int index);
	IPTQueryFilter Clone();
	}
