/*
 * Declares the operations of a SOAP envelope object: rebuilding it from bytes or a file and
 * writing it back out, naming the method and its namespace, reading and writing string, integer,
 * array, struct-array and raw XML parameters, writing a fault, reading attributes, moving between
 * nodes, and getting or setting the encoding style as an integer. Only the contract is given here,
 * so call order and error behaviour come from each implementing class.
 */
package com.lansadex.server.impl.soap;

public abstract interface ISOAPEnvelope {
	public abstract void Restore(byte[] data);

	public abstract byte[] Serialize();

	public abstract void LoadFromFile(String fileName);

	public abstract void SaveToFile(String fileName);

	public abstract void Clear();

	public abstract String GetMethod();

	public abstract void SetMethod(String method);

	public abstract String ReadStringParameter(String name);

	public abstract void WriteStringParameter(String name, String value);

	public abstract int ReadIntegerParameter(String name);

	public abstract void WriteIntegerParameter(String name, int value);

	public abstract String[] ReadStringArrayParameter(String name);

	public abstract int[] ReadIntArrayParameter(String name);

	public abstract void WriteStringArrayParameter(String name, String[] values);

	public abstract void WriteIntArrayParameter(String name, int[] values);

	public abstract String ReadXMLParameter(String name);

	public abstract void WriteXMLParameter(String name, String xml, String attributes);
        
        public abstract void WriteSOAPFault(int nFaultType, String strFaultString);

	public abstract String GetNamespace();

	public abstract void SetNamespace(String namespace);

	public abstract String[][] ReadArrayOfStruct(String name, String[] columns);

	public abstract void WriteArrayOfStruct(String name, String structName, String itemName,
			String[] columns, String[][] rows);

	public abstract void SetAttributes(String attributes);

	public abstract String ReadAttribute(String name);

	public abstract String SelectNode(String name);

	public abstract String SelectNextSibling();

	public abstract int GetRPCEncoded();

	public abstract void SetRPCEncoded(int encoding);
}
