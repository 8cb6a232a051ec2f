/*
 * Builds a SOAP envelope as UTF-8 XML text, or holds one received as bytes or read from a file so
 * its values can be read back. On the build side, the first write call runs StartEnvelope, which
 * emits the XML declaration and the opening Envelope, Body and method elements from the stored
 * method name, namespace and attributes. Each later write appends one indented element to
 * m_strmXML, and Serialize closes the open elements, caches the UTF-8 bytes and makes the envelope
 * read-only. On the read side, Restore or LoadFromFile feeds m_SOAPParser, and each Read or Select
 * method delegates to it. Most public methods are synchronized, and each one logs a failure and
 * rethrows it as an XPException carrying a description of the call and its arguments.
 */
package com.lansadex.server.impl.soap;

import com.lansadex.openfoundation.io.XPFileOutputStream;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PortalLogComponents;

public class SOAPEnvelope implements ISOAPEnvelope
{

	/**
	 * Shared by all instances and assigned once in the static block at the end of the class.
	 */
	private static final OpenLogger logger;
	/**
	 * Parses the envelope given to Restore or LoadFromFile and answers every Read and Select call;
	 * Clear replaces it, which drops any loaded document.
	 */
	private SOAPParser m_SOAPParser;
	/**
	 * Output buffer for a built envelope; it stays null until StartEnvelope allocates it, so every
	 * write path must call StartEnvelope before appending.
	 */
	private XPStringBuilder m_strmXML;
	/**
	 * Set once the opening elements are written; after that SetRPCEncoded is refused and
	 * StartEnvelope does nothing.
	 */
	private boolean m_bEnvelopeStarted;
	private boolean m_bEnvelopeCompleted;
	/**
	 * True for a restored or loaded envelope and for any built envelope after Serialize;
	 * SetMethod, SetNamespace and SaveToFile reject calls while it is set.
	 */
	private boolean m_bReadOnly;
	private boolean m_bRPCEncoded;
	/**
	 * Final bytes: the caller's array from Restore, the file contents from LoadFromFile, or the
	 * UTF-8 encoding made by Serialize.
	 */
	private byte[] m_vtEnvelope;
	private String m_MethodName;
	private String m_NameSpace;
	private String m_Attributes;

	public SOAPEnvelope()
	{
		m_bEnvelopeStarted = false;
		m_bEnvelopeCompleted = false;
		m_bReadOnly = false;
		m_bRPCEncoded = false;
		m_vtEnvelope = null;
		m_MethodName = "";
		m_NameSpace = "";
		m_Attributes = "";
		m_SOAPParser = new SOAPParser();
	}

	/**
	 * The envelope is marked read-only before parsing, so if LoadBinary fails it remains read-only
	 * and keeps the new bytes. The array is stored by reference and later returned as is by
	 * Serialize.
	 */
	public synchronized void Restore(byte arrayText[])
	{
		try
		{
			m_bReadOnly = true;
			m_vtEnvelope = arrayText;
			m_SOAPParser.LoadBinary(m_vtEnvelope);
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.Restore", "arrayText", arrayText
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized byte[] Serialize()
	{
		byte envelope[];
		try
		{
			// A built envelope is closed and encoded on the first call only. CompleteEnvelopeBody
			// sets m_bReadOnly, so a second call skips this block and returns the cached bytes.
			// With no prior write, StartEnvelope still produces an envelope whose method element
			// has an empty name.
			if (!m_bReadOnly)
			{
				StartEnvelope();
				CompleteEnvelopeBody();
				m_vtEnvelope = XPEncoding.GetBytes(m_strmXML.toString(), "UTF-8");
			}
			envelope = m_vtEnvelope;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.Serialize"
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
		return envelope;
	}

	public synchronized void LoadFromFile(String strFileName)
	{
		try
		{
			// The parser reads the file, and then the raw bytes are read again, so that Serialize
			// returns exactly what the file held.
			m_bReadOnly = true;
			m_SOAPParser.LoadFromFile(strFileName);
			m_vtEnvelope = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(strFileName));
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.LoadFromFile", "strFileName", strFileName
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized void SaveToFile(String strFileName)
	{
		try
		{
			// Serialize sets m_bReadOnly once it finishes, so a second SaveToFile on the same
			// built envelope fails here as well.
			if (m_bReadOnly)
			{
				throw new OpenSoapException("Can't save a file from a previously restored envelope ");
			}
			Serialize();
			XPFileOutputStream fileWriter = new XPFileOutputStream(strFileName);
			try
			{
				fileWriter.Write(m_vtEnvelope);
			}
			finally
			{
				// The stream is closed even when Write throws, and the exception then reaches the
				// outer catch.
				fileWriter.Close();
			}
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.SaveToFile", "strFileName", strFileName
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	/**
	 * Returns the envelope to a fresh, writable state. The encoding style in m_bRPCEncoded is not
	 * reset and carries over to the next envelope.
	 */
	public synchronized void Clear()
	{
		try
		{
			m_strmXML = null;
			m_bEnvelopeStarted = false;
			m_bEnvelopeCompleted = false;
			m_bReadOnly = false;
			m_vtEnvelope = null;
			m_MethodName = "";
			m_NameSpace = "";
			m_Attributes = "";
			m_SOAPParser = new SOAPParser();
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.Clear"
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized String GetMethod()
	{
		String result;
		try
		{
			String retval;
			// A restored or loaded envelope reports the parsed method name, a built one the value
			// last set.
			if (m_bReadOnly && !m_bEnvelopeCompleted)
			{
				// Both flags are set once Serialize has run on a built envelope, so from then on
				// the stored name is returned and not the parser's.
				retval = m_SOAPParser.GetMethodName();
			}
			else
			{
				retval = m_MethodName;
			}
			result = retval;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.GetMethod"
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
		return result;
	}

	public synchronized void SetMethod(String value)
	{
		try
		{
			// Method name, namespace and attributes must be set before the first write, because
			// StartEnvelope copies them into the opening method element. CompleteEnvelopeBody
			// reads m_MethodName again when it writes the closing tag.
			if (m_bReadOnly)
			{
				throw new OpenSoapException("Can't change values on a previously restored envelope ");
			}
			m_MethodName = value;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.SetMethod", "value", value
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized String ReadStringParameter(String strName)
	{
		String result;
		try
		{
			try
			{
				// Any parser failure, including a result of another type that fails the cast,
				// becomes an OpenSoapException naming the element. The outer catch then logs that
				// exception and wraps it again.
				String retval = (String)m_SOAPParser.ParseXMLContentAsType(strName, 1);
				result = retval;
			}
			catch (Exception e)
			{
				throw new OpenSoapException((new StringBuilder()).append("Error parsing SOAP XML for attribute '").append(strName).append("'").toString(), e);
			}
			return result;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.ReadStringParameter", "strName", strName
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized void WriteStringParameter(String strName, String strValue)
	{
		try
		{
			ValidateElementName(strName);
			StartEnvelope();
			Indent(m_strmXML, 6);
			// A null value stays null and an empty one stays empty; WriteSimpleNode then writes a
			// self-closing element. Example: name "id" and value "a<b", not RPC encoded, gives six
			// spaces followed by <id >a&lt;b</id>.
			strValue = PTXMLEncode(strValue);
			if (m_bRPCEncoded)
			{
				// Produces the text ` xsi:type="xsd:string" ` inside the tag, so the element reads
				// <id  xsi:type="xsd:string" >…</id>.
				String strAttribute = ConstructAttribute("xsi", "type", "xsd", "string");
				WriteSimpleNode(m_strmXML, null, strName, strAttribute, strValue);
			}
			else
			{
				WriteSimpleNode(m_strmXML, null, strName, null, strValue);
			}
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.WriteStringParameter", "strName", strName, "strValue", strValue
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized int ReadIntegerParameter(String strName)
	{
		int result;
		try
		{
			try
			{
				// The parser's result goes through XPConvert.ToInteger, so a conversion failure is
				// reported the same way as a parse failure.
				int retVal = XPConvert.ToInteger(m_SOAPParser.ParseXMLContentAsType(strName, 2));
				result = retVal;
			}
			catch (Exception e)
			{
				throw new OpenSoapException((new StringBuilder()).append("Error parsing SOAP XML for attribute '").append(strName).append("'").toString(), e);
			}
			return result;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.ReadIntegerParameter", "strName", strName
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized void WriteIntegerParameter(String strName, int lvalue)
	{
		try
		{
			// With this check, a null name produces a message specific to this method instead of
			// the generic one from ValidateElementName.
			if (strName == null)
			{
				throw new OpenSoapException("ISOAPEnvelope.WriteIntegerParameter() cannot accept a null strName.");
			}
			ValidateElementName(strName);
			StartEnvelope();
			Indent(m_strmXML, 6);
			if (m_bRPCEncoded)
			{
				String strAttribute = ConstructAttribute("xsi", "type", "xsd", "int");
				WriteSimpleNode(m_strmXML, null, strName, strAttribute, lvalue);
			}
			else
			{
				WriteSimpleNode(m_strmXML, null, strName, null, lvalue);
			}
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.WriteIntegerParameter", "strName", strName, "lvalue", new Integer(lvalue)
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized String[] ReadStringArrayParameter(String strName)
	{
		String result[];
		try
		{
			try
			{
				String retval[] = (String[])m_SOAPParser.ParseXMLContentAsType(strName, 9);
				result = retval;
			}
			catch (Exception e)
			{
				throw new OpenSoapException((new StringBuilder()).append("Error parsing SOAP XML for attribute '").append(strName).append("'").toString(), e);
			}
			return result;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.ReadStringArrayParameter"
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized int[] ReadIntArrayParameter(String strName)
	{
		int result[];
		try
		{
			try
			{
				int retval[] = (int[])m_SOAPParser.ParseXMLContentAsType(strName, 10);
				result = retval;
			}
			catch (Exception e)
			{
				throw new OpenSoapException((new StringBuilder()).append("Error parsing SOAP XML for attribute '").append(strName).append("'").toString(), e);
			}
			return result;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.ReadIntArrayParameter"
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized void WriteStringArrayParameter(String strName, String arrayValues[])
	{
		try
		{
			ValidateElementName(strName);
			StartEnvelope();
			// A null or empty array still produces an element, so the reader sees the parameter.
			// In RPC mode it is declared as a SOAP-ENC:Array with arrayType xsd:string[0]. Unlike
			// the non-empty branch, no indent is written before this element.
			if (arrayValues == null || arrayValues.length == 0)
			{
				String sName = PTXMLEncode(strName);
				m_strmXML.Append("<").Append(sName);
				if (m_bRPCEncoded)
				{
					m_strmXML.Append(" ").Append("xmlns").Append(":").Append("SOAP-ENC").Append("=").Append("\"").Append("http://schemas.xmlsoap.org/soap/encoding/").Append("\"");
					m_strmXML.Append(" ").Append("xsi").Append(":").Append("type").Append("=");
					m_strmXML.Append("\"").Append("SOAP-ENC").Append(":").Append("Array").Append("\"");
					m_strmXML.Append(" ").Append("SOAP-ENC").Append(":").Append("arrayType").Append("=").Append("\"").Append("xsd").Append(":");
					m_strmXML.Append("string").Append("[").Append("0").Append("]").Append("\"");
				}
				m_strmXML.Append(">");
				WriteComplexElementEnd(m_strmXML, null, sName);
				m_strmXML.Append("\r\n");
			}
			else
			{
				// Non-empty arrays go through Write1DArray with type code 9, which selects
				// "string" for the arrayType.
				Handle1DArray(strName, arrayValues);
			}
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.WriteStringArrayParameter", "strName", strName, "arrayValues", arrayValues
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public void WriteIntArrayParameter(String strName, int arrayValues[])
	{
		try
		{
			ValidateElementName(strName);
			StartEnvelope();
			// Same empty-array handling as WriteStringArrayParameter, declared as xsd:int[0].
			if (arrayValues == null || arrayValues.length == 0)
			{
				String sName = PTXMLEncode(strName);
				m_strmXML.Append("<").Append(sName);
				if (m_bRPCEncoded)
				{
					m_strmXML.Append(" ").Append("xmlns").Append(":").Append("SOAP-ENC").Append("=").Append("\"").Append("http://schemas.xmlsoap.org/soap/encoding/").Append("\"");
					m_strmXML.Append(" ").Append("xsi").Append(":").Append("type").Append("=");
					m_strmXML.Append("\"").Append("SOAP-ENC").Append(":").Append("Array").Append("\"");
					m_strmXML.Append(" ").Append("SOAP-ENC").Append(":").Append("arrayType").Append("=").Append("\"").Append("xsd").Append(":");
					m_strmXML.Append("int").Append("[").Append("0").Append("]").Append("\"");
				}
				m_strmXML.Append(">");
				WriteComplexElementEnd(m_strmXML, null, sName);
				m_strmXML.Append("\r\n");
			}
			else
			{
				// Each int is turned into a string, and the array is then written with type code
				// 10, which selects "int" for the arrayType.
				Handle1DArray(strName, arrayValues);
			}
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.WriteIntArrayParameter", "strName", strName, "arrayValues", arrayValues
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized String ReadXMLParameter(String strName)
	{
		String result;
		try
		{
			try
			{
				// Returns the parser's XML for the named element, not a decoded value.
				String retVal = m_SOAPParser.GetXML(strName);
				result = retVal;
			}
			catch (Exception e)
			{
				throw new OpenSoapException((new StringBuilder()).append("Error parsing SOAP XML for attribute '").append(strName).append("'").toString(), e);
			}
			return result;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.ReadXMLParameter", "strName", strName
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized void WriteXMLParameter(String strName, String strType, String strValue)
	{
		try
		{
			// The value is appended without PTXMLEncode, so it is inserted as raw markup. Callers
			// must pass well-formed XML.
			ValidateElementName(strName);
			StartEnvelope();
			Indent(m_strmXML, 6);
			// In RPC mode strType is dereferenced, so it must not be null there; an empty type
			// leaves out the xsi:type attribute. Outside RPC mode strType is never read.
			if (m_bRPCEncoded && 0 < strType.length())
			{
				String strAttribute = ConstructAttribute("xsi", "type", "xsd", strType);
				WriteSimpleNode(m_strmXML, null, strName, strAttribute, strValue);
			}
			else
			{
				WriteSimpleNode(m_strmXML, null, strName, null, strValue);
			}
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.WriteXMLParameter", "strName", strName, "strType", strType, "strValue", strValue
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized void WriteSOAPFault(int lFaultCode, String strDescription)
	{
		try
		{
			if (null == strDescription)
			{
				throw new OpenSoapException("ISOAPEnvelope.WriteSOAPFault() cannot accept a null strDescription.");
			}
			// Only codes 0 to 3 are accepted, because the code is used as an index into
			// SOAPConst.strFaultTypes.
			if (lFaultCode < 0 || lFaultCode >= 4)
			{
				throw new OpenSoapException((new StringBuilder()).append("Error in SOAPEnvelope.WriteSOAPFaultinvalid arg lFaultCode = ").append(lFaultCode).toString());
			}
			// These values must be in place before StartEnvelope runs. If the envelope has already
			// been started, the opening method element keeps its earlier name, while the closing
			// tag will use "Fault".
			m_MethodName = "Fault";
			m_NameSpace = "";
			StartEnvelope();
			Indent(m_strmXML, 6);
			WriteComplexElementStart(m_strmXML, "SOAP-ENV", "faultcode", "");
			m_strmXML.Append("SOAP-ENV").Append(":").Append(SOAPConst.strFaultTypes[lFaultCode]);
			WriteComplexElementEnd(m_strmXML, "SOAP-ENV", "faultcode");
			m_strmXML.Append("\r\n");
			Indent(m_strmXML, 6);
			WriteComplexElementStart(m_strmXML, "SOAP-ENV", "faultstring", "");
			// The description is escaped, but the fault code text is written from the constant
			// table without escaping.
			strDescription = PTXMLEncode(strDescription);
			m_strmXML.Append(strDescription);
			WriteComplexElementEnd(m_strmXML, "SOAP-ENV", "faultstring");
			m_strmXML.Append("\r\n");
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.WriteSOAPFault", "lFaultCode", new Integer(lFaultCode), "strDescription", strDescription
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized String GetNamespace()
	{
		String result;
		try
		{
			String retVal;
			// After Serialize on a built envelope, both flags are set and the stored namespace is
			// returned.
			if (m_bReadOnly && !m_bEnvelopeCompleted)
			{
				retVal = m_SOAPParser.GetNamespace();
			}
			else
			{
				retVal = m_NameSpace;
			}
			result = retVal;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.GetNamespace"
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
		return result;
	}

	public synchronized void SetNamespace(String value)
	{
		try
		{
			// Null is rejected because StartEnvelope would leave out the xmlns declaration for
			// null. An empty string is accepted and produces xmlns="" on the method element.
			if (value == null)
			{
				throw new OpenSoapException("ISOAPEnvelope.SetNamespace() cannot accept a null value.");
			}
			if (m_bReadOnly)
			{
				throw new OpenSoapException("Can't change values on a previously restored envelope ");
			}
			m_NameSpace = value;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.SetNamespace", "value", value
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized String[][] ReadArrayOfStruct(String strName, String structureElements[])
	{
		String result[][];
		try
		{
			try
			{
				// The column names in structureElements are passed to the parser, which returns
				// one String row per structure.
				String retVal[][] = (String[][])m_SOAPParser.ParseXMLContentAsType(strName, 9, structureElements);
				result = retVal;
			}
			catch (Exception e)
			{
				throw new OpenSoapException((new StringBuilder()).append("Error parsing SOAP XML for attribute '").append(strName).append("'").toString(), e);
			}
			return result;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.ReadArrayOfStruct"
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized void WriteArrayOfStruct(String strName, String strType, String strNameSpace, String strColumnNames[], String arrayValues[][])
	{
		try
		{
			StartEnvelope();
			// strColumnNames must not be null; its length sets the number of fields written for
			// each row.
			int lNumColName = strColumnNames.length;
			int lNumStructRows = 0;
			int lNumStructCols = 0;
			
			if (arrayValues != null)
			{
				lNumStructRows = arrayValues.length;
				// Only the first row's width is checked against the column names. A shorter later
				// row fails with an index error, which is caught and wrapped below, and extra
				// values in a longer row are ignored.
				if (arrayValues.length != 0)
				{
					lNumStructCols = arrayValues[0].length;
					if (lNumStructCols != lNumColName)
					{
						throw new OpenSoapException((new StringBuilder()).append("Number of column names (").append(lNumColName).append(") does not equal number of structure columns [][ ").append(lNumStructCols).append(" ]").toString());
					}
				}
			}
			
			// strName is neither validated nor checked for spaces here, unlike the simple writers;
			// it is only escaped.
			strName = PTXMLEncode(strName);
			strType = PTXMLEncode(strType);
			Indent(m_strmXML, 6);
			XPStringBuilder sAttributes = new XPStringBuilder();
			String structType = null;
			String elementType = null;
			// Example in RPC mode with type "Row" and 2 rows: the wrapper gets SOAP-ENC and PT-S
			// namespace declarations, xsi:type SOAP-ENC:Array and SOAP-ENC:arrayType
			// "PT-S:Row[2]". Each row element gets xsi:type PT-S:Row, and each field gets xsi:type
			// xsd:string.
			if (m_bRPCEncoded)
			{
				sAttributes.Append(ConstructAttribute("xmlns", "SOAP-ENC", "", "http://schemas.xmlsoap.org/soap/encoding/"));
				sAttributes.Append(ConstructAttribute("xmlns", "PT-S", "", strNameSpace));
				sAttributes.Append(ConstructAttribute("xsi", "type", "SOAP-ENC", "Array"));
				elementType = ConstructAttribute("xsi", "type", "xsd", "string");
				structType = ConstructAttribute("xsi", "type", "PT-S", strType);
				XPStringBuilder sSpec = new XPStringBuilder(strType);
				sSpec.Append("[");
				sSpec.Append(lNumStructRows);
				sSpec.Append("]");
				sAttributes.Append(ConstructAttribute("SOAP-ENC", "arrayType", "PT-S", sSpec.toString()));
			}
			WriteComplexElementStart(m_strmXML, null, strName, sAttributes.toString());
			m_strmXML.Append("\r\n");
			// A null or empty arrayValues still writes an empty wrapper element, so the wrapper is
			// always opened and closed.
			if (arrayValues != null)
			{
				for (int iStructs = 0; iStructs < lNumStructRows; iStructs++)
				{
					Indent(m_strmXML, 8);
					if (m_bRPCEncoded)
					{
						WriteComplexElementStart(m_strmXML, "PT-S", strType, structType);
					}
					else
					{
						// Outside RPC mode, structType is null and the row element declares
						// strNameSpace as its default namespace through the five-argument
						// overload.
						WriteComplexElementStart(m_strmXML, null, strType, structType, strNameSpace);
					}
					m_strmXML.Append("\r\n");
					for (int iValues = 0; iValues < lNumColName; iValues++)
					{

						String varName = strColumnNames[iValues];
						String varValue = arrayValues[iStructs][iValues];
						Indent(m_strmXML, 10);
						varValue = PTXMLEncode(varValue);
						// Column names are written as tag names without escaping or validation;
						// only the values are escaped.
						WriteSimpleNode(m_strmXML, null, varName, elementType, varValue);
					}

					Indent(m_strmXML, 8);
					if (m_bRPCEncoded)
					{
						WriteComplexElementEnd(m_strmXML, "PT-S", strType);
					}
					else
					{
						WriteComplexElementEnd(m_strmXML, null, strType);
					}
					m_strmXML.Append("\r\n");
				}

			}
			Indent(m_strmXML, 6);
			WriteComplexElementEnd(m_strmXML, null, strName);
			m_strmXML.Append("\r\n");
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.WriteArrayOfStruct", "strName", strName, "strType", strType, "strNameSpace", strNameSpace, "strColumnNames", strColumnNames, "arrayValues", arrayValues
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized void SetAttributes(String value)
	{
		try
		{
			// Unlike the other setters, this one is not refused on a read-only envelope. The text
			// is written verbatim after the method name in the opening tag, so it must be set
			// before the first write.
			m_Attributes = value;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.SetAttributes", "value", value
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized String ReadAttribute(String strName)
	{
		String result;
		try
		{
			try
			{
				String retVal = m_SOAPParser.GetAttribute(strName);
				result = retVal;
			}
			catch (Exception e)
			{
				throw new OpenSoapException((new StringBuilder()).append("Error parsing SOAP XML for attribute '").append(strName).append("'").toString(), e);
			}
			return result;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.ReadAttribute", "strName", strName
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized String SelectNode(String strName)
	{
		String result;
		try
		{
			try
			{
				// The current position lives in m_SOAPParser and not in this class, so Clear
				// resets it by replacing the parser.
				String retVal = m_SOAPParser.SelectNode(strName);
				result = retVal;
			}
			catch (Exception e)
			{
				throw new OpenSoapException((new StringBuilder()).append("Error parsing SOAP XML for node '").append(strName).append("'").toString(), e);
			}
			return result;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.SelectNode", "strName", strName
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	public synchronized String SelectNextSibling()
	{
		String result;
		try
		{
			try
			{
				String retVal = m_SOAPParser.SelectNextSibling();
				result = retVal;
			}
			catch (Exception e)
			{
				throw new OpenSoapException("Error parsing SOAP XML for current node sibling", e);
			}
			return result;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.SelectNextSibling"
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	// 0 when RPC encoded, 3 otherwise
	public int GetRPCEncoded()
	{
		int encoding;
		try
		{

			// The flag is only read here; the surrounding try block reports any failure the same
			// way as the other methods.
			if (!m_bRPCEncoded)
			{
				encoding = 3;
			}
			else
			{
				encoding = 0;
			}
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.GetRPCEncoded"
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
		return encoding;
	}

	public void SetRPCEncoded(int value)
	{
		try
		{
			if (m_bEnvelopeStarted)
			{
				throw new OpenSoapException("You cannot change the encoding style once you have written an attribute");
			}
			// Only 0 turns RPC encoding on, and every other value turns it off. The call must come
			// before the first write, because the guard above refuses it once the envelope has
			// started.
			m_bRPCEncoded = value == 0 ? true : false;
		}
		catch (Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[] {
				"SOAPEnvelope.SetRPCEncoded", "value", new Integer(value)
			});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText, exc);
		}
	}

	private void StartEnvelope()
	{
		// This lazy, idempotent start lets every writer call it without tracking whether it is the
		// first write.
		if (m_bEnvelopeStarted)
		{
			return;
		}
		m_bEnvelopeStarted = true;
		m_strmXML = new XPStringBuilder(1024);
		m_strmXML.Append("<?xml version='1.0' encoding='UTF-8'?>").Append("\r\n");
		// The xsi and xsd prefixes used by the type attributes are declared once here, on the
		// Envelope element.
		WriteComplexElementStart(m_strmXML, "SOAP-ENV", "Envelope", "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
		m_strmXML.Append("\r\n");
		Indent(m_strmXML, 2);
		WriteComplexElementStart(m_strmXML, "SOAP-ENV", "Body", "");
		m_strmXML.Append("\r\n");
		Indent(m_strmXML, 4);
		// In RPC mode the method element uses the prefix PT, and the namespace is declared as
		// xmlns:PT. Otherwise the element has no prefix and the namespace becomes the default
		// xmlns.
		if (m_bRPCEncoded)
		{
			WriteComplexElementStart(m_strmXML, "PT", m_MethodName, m_Attributes, m_NameSpace);
		}
		else
		{
			WriteComplexElementStart(m_strmXML, null, m_MethodName, m_Attributes, m_NameSpace);
		}
		m_strmXML.Append("\r\n");
	}

	/**
	 * This relies on StartEnvelope having run first, since Serialize always calls it before this
	 * method. It closes the method element, Body and Envelope in the reverse order of opening.
	 */
	private void CompleteEnvelopeBody()
	{
		if (m_bEnvelopeCompleted)
		{
			return;
		}
		m_bEnvelopeCompleted = true;
		// Setting m_bReadOnly here freezes the built envelope, so the setters and SaveToFile
		// refuse further calls and Serialize returns the cached bytes.
		m_bReadOnly = true;
		Indent(m_strmXML, 4);
		if (m_bRPCEncoded)
		{
			WriteComplexElementEnd(m_strmXML, "PT", m_MethodName);
		}
		else
		{
			WriteComplexElementEnd(m_strmXML, null, m_MethodName);
		}
		m_strmXML.Append("\r\n");
		Indent(m_strmXML, 2);
		WriteComplexElementEnd(m_strmXML, "SOAP-ENV", "Body");
		m_strmXML.Append("\r\n");
		WriteComplexElementEnd(m_strmXML, "SOAP-ENV", "Envelope");
		m_strmXML.Append("\r\n");
		m_bEnvelopeCompleted = true;
	}

	/**
	 * Only null or empty names, the space character and the first character are checked. Example:
	 * "_x" and "id2" pass, while "2id" and "my id" are rejected.
	 */
	private void ValidateElementName(String name)
	{
		if (name == null || 0 == name.length())
		{
			throw new OpenSoapException("Error in CEnvelope::ValidateElementName: length is zero.");
		}
		if (-1 != name.indexOf(" "))
		{
			throw new OpenSoapException((new StringBuilder()).append("Error in Envelope.ValidateElementName: name ").append(name).append("cannot contain spaces.").toString());
		}
		char ch = XPStringUtility.CharAt(name, 0);
		// The first character must be an ASCII letter or an underscore; later characters are not
		// examined.
		if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && ch != '_')
		{
			throw new OpenSoapException((new StringBuilder()).append("Error in CEnvelope::ValidateElementName: name ").append(name).append(" must begin with: [a-z]|[A-z]|_").toString());
		}
		else
		{
			return;
		}
	}

	private void Handle1DArray(String strName, String values[])
	{
		Write1DArray(9L, strName, values);
	}

	private void Handle1DArray(String strName, int values[])
	{
		String objArray[] = new String[values.length];
		for (int i = 0; i < values.length; i++)
		{
			objArray[i] = XPConvert.ToString(values[i]);
		}
		Write1DArray(10L, strName, objArray);
	}

	/**
	 * Declared without private, so other classes in the package can reach it. The type code
	 * chooses the arrayType text: 9 gives "string", 10 gives "int", and any other code leaves the
	 * type name out.
	 */
	void Write1DArray(long lType, String varName, String vValues[])
	{
		int lCount = vValues.length;
		String strName = PTXMLEncode(varName);
		Indent(m_strmXML, 6);
		m_strmXML.Append("<").Append(strName);
		if (m_bRPCEncoded)
		{
			m_strmXML.Append(" ").Append("xmlns").Append(":").Append("SOAP-ENC").Append("=");
			m_strmXML.Append("\"").Append("http://schemas.xmlsoap.org/soap/encoding/").Append("\"");
			m_strmXML.Append(" ").Append("xsi").Append(":").Append("type").Append("=");
			m_strmXML.Append("\"").Append("SOAP-ENC").Append(":").Append("Array").Append("\"");
			m_strmXML.Append(" ").Append("SOAP-ENC").Append(":").Append("arrayType").Append("=").Append("\"").Append("xsd").Append(":");
			if (9L == lType)
			{
				m_strmXML.Append("string");
			}
			if (10L == lType)
			{
				m_strmXML.Append("int");
			}
			// Example: three ints under the name "ids" give SOAP-ENC:arrayType="xsd:int[3]".
			m_strmXML.Append("[").Append(lCount);
			m_strmXML.Append("]").Append("\"");
		}

		m_strmXML.Append(">").Append("\r\n");
		// Each item element is named after the unescaped parameter name plus "Value". For example,
		// "ids" gives items like <PT:idsValue >7</PT:idsValue> in RPC mode and <idsValue
		// >7</idsValue> otherwise.
		String strValueName = (new StringBuilder()).append(varName).append("Value").toString();
		for (int i = 0; i < lCount; i++)
		{
			Indent(m_strmXML, 8);
			String strValue = PTXMLEncode(vValues[i]);
			// An empty attribute string is passed, so no attribute is added, but an empty item
			// still becomes a self-closing element.
			WriteSimpleNode(m_strmXML, m_bRPCEncoded ? "PT" : null, strValueName, "", strValue);
		}

		Indent(m_strmXML, 6);
		WriteComplexElementEnd(m_strmXML, null, strName);
		m_strmXML.Append("\r\n");
	}

	/**
	 * Returns the attribute with a space on each side so it can be appended directly inside a tag.
	 * Example: ("xsi", "type", "xsd", "int") gives ` xsi:type="xsd:int" `, and an empty pXSD drops
	 * the prefix, so ("xmlns", "PT-S", "", "urn:a") gives ` xmlns:PT-S="urn:a" `.
	 */
	private String ConstructAttribute(String pXSI, String pType, String pXSD, String pValue)
	{
		XPStringBuilder sOut = new XPStringBuilder(" ");
		sOut.Append(pXSI);
		sOut.Append(":");
		sOut.Append(pType);
		sOut.Append("=");
		sOut.Append("\"");
		if (pXSD != null && pXSD.length() != 0)
		{
			sOut.Append(pXSD);
			sOut.Append(":");
		}
		sOut.Append(pValue);
		sOut.Append("\"");
		sOut.Append(" ");
		return sOut.toString();
	}

	/**
	 * Indent depth follows nesting: 2 for Body, 4 for the method, 6 for parameters, 8 for array
	 * items or struct rows, and 10 for struct fields.
	 */
	private static final void Indent(XPStringBuilder OutStream, int n)
	{
		for (int i = 1; i <= n; i++)
		{
			OutStream.Append(" ");
		}

	}

	private static final void WriteComplexElementStart(XPStringBuilder OutStream, String Prefix, String Name, String Attributes)
	{
		WriteComplexElementStart(OutStream, Prefix, Name, Attributes, null);
	}

	/**
	 * A space is always written after the name, even when no attributes follow. A non-null
	 * Namespace is declared on the element's own prefix, or as the default namespace when Prefix
	 * is null. Example: prefix "PT", name "Get" and namespace "urn:a" give <PT:Get
	 * xmlns:PT="urn:a">.
	 */
	private static final void WriteComplexElementStart(XPStringBuilder OutStream, String Prefix, String Name, String Attributes, String Namespace)
	{
		OutStream.Append("<");
		if (null != Prefix)
		{
			OutStream.Append(Prefix).Append(":");
		}
		OutStream.Append(Name).Append(" ");
		if (Attributes != null)
		{
			OutStream.Append(Attributes);
		}
		if (null != Namespace)
		{
			OutStream.Append(" ").Append("xmlns");
			if (null != Prefix)
			{
				OutStream.Append(":").Append(Prefix);
			}
			OutStream.Append("=").Append("\"").Append(Namespace).Append("\"");
		}
		OutStream.Append(">");
	}

	private static final void WriteComplexElementEnd(XPStringBuilder OutStream, String Prefix, String Name)
	{
		OutStream.Append("</");
		if (null != Prefix)
		{
			OutStream.Append(Prefix).Append(":");
		}
		OutStream.Append(Name).Append(">");
	}

	private static void WriteSimpleNode(XPStringBuilder OutStream, String Prefix, String Tag, String Attributes, int value)
	{
		WriteSimpleNode(OutStream, Prefix, Tag, Attributes, XPConvert.ToString(value));
	}

	/**
	 * A null or empty value gives a self-closing tag such as <id/>; otherwise start tag, value and
	 * end tag go on one line. Every node ends with CRLF.
	 */
	private static void WriteSimpleNode(XPStringBuilder OutStream, String Prefix, String Tag, String Attributes, String Value)
	{
		if (Value == null || Value.length() == 0)
		{
			OutStream.Append("<");
			if (null != Prefix)
			{
				OutStream.Append(Prefix).Append(":");
			}
			OutStream.Append(Tag);
			if (Attributes != null)
			{
				OutStream.Append(Attributes);
			}
			OutStream.Append("/").Append(">");
		}
		else
		{
			WriteComplexElementStart(OutStream, Prefix, Tag, Attributes);
			OutStream.Append(Value);
			WriteComplexElementEnd(OutStream, Prefix, Tag);
		}
		OutStream.Append("\r\n");
	}

	// Drops characters not allowed in XML and escapes &, < and >
	private static final String PTXMLEncode(String strArg)
	{
		String strXMLEntity;
		// Null and empty input come back unchanged, so callers still see a missing value as
		// missing.
		if (strArg == null || strArg.length() == 0)
		{
			return strArg;
		}
		int lArgLen = strArg.length();
		// The buffer is sized at six characters per input character, the length of the longest
		// entity, so replacements fit without regrowing.
		int lWorstCaseFactor = "&quot;".length();
		XPStringBuilder sReturn = new XPStringBuilder(lArgLen * lWorstCaseFactor);
		for (int lIndex = 0; lIndex < lArgLen; lIndex++)
		{
			char tchItem = strArg.charAt(lIndex);
			// Surrogates are kept only as part of a high and low pair; a lone surrogate is dropped
			// like any other character outside the allowed ranges. Example: "a", U+0001, "<b"
			// becomes "a&lt;b".
			if ('\t' != tchItem && '\n' != tchItem && '\r' != tchItem && (' ' > tchItem || '\ud7ff' < tchItem) && ('\ue000' > tchItem || '\ufffd' < tchItem) && !(Character.isHighSurrogate(tchItem) && lIndex + 1 < lArgLen && Character.isLowSurrogate(strArg.charAt(lIndex + 1))) && !(Character.isLowSurrogate(tchItem) && lIndex > 0 && Character.isHighSurrogate(strArg.charAt(lIndex - 1))))
				continue;
			strXMLEntity = null;
			// Only <, > and & are replaced; double and single quotes pass through unchanged.
			switch (tchItem)
			{
				case 60:
				strXMLEntity = "&lt;";
				break;

				case 62:
				strXMLEntity = "&gt;";
				break;

				case 38:
				strXMLEntity = "&amp;";
				break;

				default:
				break;
				}
			if (null == strXMLEntity)
			{
				sReturn.Append(tchItem);
			} else
			{
				sReturn.Append(strXMLEntity);
			}
		}

		return sReturn.toString();
	}

	static 
	{
		// The logger is registered under the web service log component for this class.
		logger = OpenLogService.GetLogger(PortalLogComponents.WebService, com.lansadex.server.impl.soap.SOAPEnvelope.class);
	}
}
