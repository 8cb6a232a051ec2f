/*
 * A leaf filter item that compares an operand with a value under an operator.
 */
package com.lansadex.server;

public interface IPTPropertyFilterStatement extends IPTPropertyFilterItem
	{
	void SetOperand (int newOperand);
	int GetOperand ();
	void SetOperator (int newOperator);
	int GetOperator ();
	/**
	 * The value can be set as an int, String, XPDateTime, float, double or Object and read back
	 * through the matching GetValueAs method.
	 */
	void SetValue (int newValue);
	void SetValue (String newValue);
	void SetValue (com.lansadex.openfoundation.util.XPDateTime newValue);
	void SetValue (float newValue);
	void SetValue (double newValue);
	void SetValue (Object newValue);
	int GetValueAsInt ();
	String GetValueAsString ();
	com.lansadex.openfoundation.util.XPDateTime GetValueAsXPDateTime ();
	float GetValueAsFloat ();
	double GetValueAsDouble ();
	Object GetValueAsObject ();
	}
