package com.lansadex.server;

/**
	Retrieve information from the System Registry
*/
public interface IPTRegAccess
	{

	/**
		Retrieves a numeric value from the System Registry.
		@param rKey Registry key or value.
		@return A numeric value from the System Registry. If the following
			values were set under the base key:
<pre>
Key &nbsp; &nbsp;
 &nbsp; &nbsp; &nbsp;
 &nbsp; &nbsp;Value
Foo &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;
 &nbsp; &nbsp; bar
Foo2 &nbsp; &nbsp; &nbsp; &nbsp;
 &nbsp; &nbsp; &nbsp;bar2
Foo3 &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;
 &nbsp; 115234
</pre>
	GetLongValue("Foo3") returns the value "115234". GetLongValue("Foo")
	returns no value.
	*/
	int GetLongValue (String rKey);
	/**
	 * Numeric registry values are int here, although the accessors are named Long.
	 */
	void SetLongValue (String rKey, int value);

	/**
	 * String values are read separately. In the GetLongValue example, Foo holds "bar", which is
	 * why GetLongValue("Foo") gives no value.
	 */
	String GetStringValue (String rKey);
	void SetStringValue (String rKey, String value);

	/**
		Sets up the registry base key.
		@param rKeyHKey The predefined registry key.
		@param rKeyPath The path to the registry.
		@param bForNTService Set to TRUE if the registry is an NT service.
	*/
	void Init(String rKeyHKey, String rKeyPath, boolean bForNTService);
	}
