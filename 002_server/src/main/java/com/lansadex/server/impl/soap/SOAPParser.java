/*
 * Reads a SOAP envelope held as an XML DOM and pulls typed values out of its method element.
 * LoadFromFile or LoadBinary builds the document, then LoadInternal finds Envelope, Body and the
 * first element under Body, turning a Fault into an exception; that element becomes both the
 * method node and the active node. Name lookups, attribute reads and ParseXMLContentAsType start
 * from the active node, which SelectNode and SelectNextSibling move, while href references resolve
 * against id attributes on Body's direct children. Most readers throw when no document is loaded.
 */
package com.lansadex.server.impl.soap;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.xml.dom.XPBuilder;
import com.lansadex.openfoundation.xml.dom.XPDocument;
import com.lansadex.openfoundation.xml.dom.XPElement;
import com.lansadex.openfoundation.xml.dom.XPNamedNodeMap;
import com.lansadex.openfoundation.xml.dom.XPNode;

public class SOAPParser {
	private static final int PT_PROPERTYBAG_LOCALE = 1033;
	private static final int c_lMaxArrayDims = 2;

	private static final int DIM_ROW = 0;
	private static final int DIM_COL = 1;
	/**
	 * m_SOAPBody is the scope for href/id lookups, m_SOAPMethod is the first element under Body,
	 * and m_ActiveNode is the cursor that relative reads start from.
	 */
	protected XPDocument m_XMLDoc;
	protected XPNode m_SOAPBody;
	protected XPNode m_ActiveNode = null;
	protected XPNode m_SOAPMethod;
	protected String m_bstrtMethodName;

	/**
	 * Reads a one-dimensional size from the arrayType attribute: for "xsd:string[3]" it sets
	 * iElements to {0, 3} and returns 1. Without the attribute, or without '[', it returns 0 and
	 * leaves iElements untouched, so the caller counts children itself. A negative size, or one
	 * above the element-child count, is rejected.
	 */
	int GetArrayDims(XPNode elemNode, int[] iElements) {
		int numDims = 0;

		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}

		String sArrayType = null;
		if (null != (sArrayType = GetAttributeValue(elemNode,
				SOAPConst.strArrayType))) {
			int lOpenBracePos = sArrayType.indexOf('[');
			if (-1 != lOpenBracePos) {
				int lCommaPos = sArrayType.indexOf(',', lOpenBracePos);
				int lCloseBracePos = sArrayType.indexOf(']', lOpenBracePos);

				String sElementCol = "";
				// a comma inside the brackets means more than one dimension
				if ((-1 != lCommaPos) && (lCommaPos <= lCloseBracePos)) {
					throw new OpenSoapException("Error in GetArrayDims parsing '" + sArrayType + "', only 1D arrays are supported."); 
				}
				numDims = 1;
				sElementCol = sArrayType.substring(lOpenBracePos + 1,
						lCloseBracePos);

				iElements[0] = 0;
				sElementCol = sElementCol.trim();
				try {
					iElements[1] = XPConvert.ToInteger(sElementCol);
				} catch (XPException e) {
					throw new OpenSoapException(
							"Error in GetArrayDims parsing 1st dimension '" +
							sElementCol + "' in '" + sArrayType + "'" +
							", expected a number.", e);  
				} 
				if ((iElements[1] < 0)
						|| (iElements[1] > countElementChildren(elemNode))) {
					throw new OpenSoapException(
							"Error in GetArrayDims parsing 1st dimension '" +
							sElementCol + "' in '" + sArrayType + "'" +
							", invalid number of elements.");
				}
			}
		}

		return numDims;
	}

	/**
	 * Counts only direct children of node type 1 (DOM element), skipping text, whitespace and
	 * comments.
	 */
	private int countElementChildren(XPNode node) {
		int count = 0;
		for (XPNode child = node.GetFirstChild(); child != null; child = child
				.GetNextSibling()) {
			if (1 == child.GetNodeType()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Only the first child is read and it must be a text node (type 3): a CDATA section or nested
	 * element there throws, later text nodes are ignored, and an element with no children yields
	 * null rather than an empty string.
	 */
	Object GetXMLText(XPNode elemNode, int type) {
		String vtVal = "";
		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}
		
		if (elemNode.HasChildNodes()) {
			XPNode textNode = 
					elemNode.GetFirstChild();
			if (3 != textNode.GetNodeType()) {
				String nodeName = textNode.GetNodeName();
				throw new OpenSoapException(
						"Error in SOAPParser::GetXMLText: Invalid XML element type ("
								+ textNode.GetNodeType() + ") in tag <"
								+ nodeName + ">.");  
			}
			vtVal = textNode.GetNodeValue();
			return ChangeType(vtVal, type);
		}
		return null;
	}

	/**
	 * Serializes the named child of the active node, or the active node itself for an empty name.
	 */
	String GetXML(String strName) {
		XPNode elemNode = GetElementByName(this.m_ActiveNode, strName);
		return convertDOMToString(elemNode);
	}

	Object ParseXMLContentAsType(String name, int vt) {
		return ParseXMLContentAsType(name, vt, null);
	}

	/**
	 * With the VT_ARRAY bit set, builds an array from the element's children; otherwise returns
	 * its converted text. VT_I4 gives int[] or int[][], the date type Object[] or Object[][],
	 * other types String[] or String[][].
	 */
	Object ParseXMLContentAsType(String elementName, int vt,
			String[] pasColumns) {
		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}

		// An empty elementName makes GetElementByName return the active node itself, so its own
		// children form the array.
		XPNode elemNode = GetElementByName(this.m_ActiveNode, elementName);

		if (8 == (vt & 0x8)) {
			// Clears the array bit (-9 is ~8), so a request of 10 continues as type 2.
			vt &= -9;

			int[] dwElements = new int[2];
			int dwDims = GetArrayDims(elemNode, dwElements);
			// Without an arrayType size the element children are counted instead; an array with no
			// items then comes back as null, not as an empty array.
			if (0 == dwDims) {
				dwDims = 1;
				dwElements[1] = 0;
				for (XPNode child = elemNode.GetFirstChild(); child != null; child = child
						.GetNextSibling()) {
					if (1 == child.GetNodeType()) {
						dwElements[1] += 1;
					}
				}

			}

			if (0 == dwElements[1]) {
				return null;
			}

			// with columns, each element becomes a row of the struct array
			if (null != pasColumns) {
				// With columns each item becomes a row: three items and columns {"a","b"} give a 3
				// x 2 array.
				dwElements[0] = dwElements[1];
				dwElements[1] = pasColumns.length;
				dwDims = 2;
			}

			Object retArray;
			if (2 == dwDims) {
				Object[][] arrObj = new Object[dwElements[0]][dwElements[1]];
				retArray = arrObj;
			} else {
				retArray = new Object[dwElements[1]];
			}

			int[] lIndices = new int[2];
			lIndices[0] = 0;
			lIndices[1] = 0;

			for (XPNode child = elemNode.GetFirstChild(); child != null; child = child
					.GetNextSibling()) {
				if (1 != child.GetNodeType()) {
					continue;
				}

				// An item carrying href is replaced by the Body child with the matching id before
				// its value is read.
				XPNode dref = GetElementByRef(child);
				Object vtArrayElement;
				String bstrtColName;
				// Stops more items than stated: with arrayType [2] and three children, the second
				// item wraps the row to 1 in one dimension, or the row count reaches 2 with
				// columns, so the third item throws.
				if ((0 < lIndices[0]) && (lIndices[0] >= dwElements[0])) {
					throw new OpenSoapException(
							"Error in ParseXMLContentAsType: number of elements of '" +
							elementName + "'" +
							"exceeded stated dimensions.");
				}

				if (null != pasColumns) {
					for (int lCol = 0; lCol < pasColumns.length; lCol++) {
						bstrtColName = pasColumns[lCol];
						// Each column comes from an attribute of the item with that name, prefix
						// ignored, or else from the text of a child element of that name, which
						// must exist.
						if (null == (vtArrayElement = GetAttributeValue(dref,
								bstrtColName))) {
							XPNode colNode = GetElementByName(dref,
									bstrtColName);
							vtArrayElement = GetXMLText(colNode, vt);
						}

						lIndices[1] = lCol;
						if (2 == dwDims) {
							((Object[][])retArray)[lIndices[0]][lCol] = vtArrayElement;
						} else
						{
							((Object[])retArray)[lCol] = vtArrayElement;
						}
					}
					lIndices[0] += 1;
				} else {
					vtArrayElement = GetXMLText(dref, vt);
					if (2 == dwDims) {
						((Object[][])retArray)[lIndices[0]][lIndices[1]] = vtArrayElement;
					} else
					{
						((Object[])retArray)[lIndices[1]] = vtArrayElement;
					}
					lIndices[1] += 1;
					// Wrapping at the column count moves the row on; in one dimension that leaves
					// row 1, which the guard above treats as overflow.
					if (lIndices[1] >= dwElements[1]) {
						lIndices[1] = 0;

						lIndices[0] += 1;
					}
				}

			}

			// The Object array is then narrowed: type 2 values go through XPConvert.ToInteger into
			// int arrays, dates stay as Object, and every other type is cast to String, so an item
			// with no children becomes null.
			if (vt == 2) {
				if (2 == dwDims) {
					int[][] casted = new int[dwElements[0]][dwElements[1]];
					for (int row = 0; row < dwElements[0]; row++)
						for (int col = 0; col < dwElements[1]; col++) {
							casted[row][col] = XPConvert
									.ToInteger(((Object[][])retArray)[row][col]);
						}

					retArray = casted;
				} else {
					int[] casted = new int[dwElements[1]];
					for (int i = 0; i < dwElements[1]; i++) {
						casted[i] = XPConvert
								.ToInteger(((Object[])retArray)[i]);
					}
					retArray = casted;
				}


			} else if (3 == vt) {
				// parsed dates are kept as they are in the Object array
			} else if (2 == dwDims) {
				String[][] casted = new String[dwElements[0]][dwElements[1]];
				for (int row = 0; row < dwElements[0]; row++) {
					for (int col = 0; col < dwElements[1]; col++) {
						casted[row][col] = (String) ((Object[][])retArray)[row][col];
					} 
				}
				retArray = casted;
			} else {
					String[] casted = new String[dwElements[1]];
				for (int i = 0; i < dwElements[1]; i++) {
					casted[i] = (String) ((Object[])retArray)[i];
				}
				retArray = casted;
			}

			return retArray;
		}
		return GetXMLText(elemNode, vt);
	}

	/**
	 * Returns the first element child whose local name equals strName, prefix ignored, following
	 * its href if it has one; a missing name throws rather than returning null.
	 */
	XPNode GetElementByName(
			XPNode node, String strName) {

		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}

		if (strName.length() == 0) {
			return node;
		}

		for (XPNode child = node.GetFirstChild(); child != null; child = child
				.GetNextSibling()) {
			if (1 == child.GetNodeType()) {
				String dstrElementName = child.GetNodeName();
				if (IsEqualIgnoringPrefix(dstrElementName, strName)) {
					return GetElementByRef(child);
				}

			}

		}

		throw new OpenSoapException(
				"Error in GetElementByName: element named " + strName +
				" not found.");    
			
	}

	/**
	 * Searches only the direct children of node for an exact id match, throwing if none has it.
	 */
	XPNode GetElementByID(XPNode node, String lpctstrID) {
		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}

		for (XPNode child = node.GetFirstChild(); child != null; child = child
				.GetNextSibling()) {
			String sID;
			if ((1 == child.GetNodeType())
					&& (null != (sID = GetAttributeValue(
							child, SOAPConst.strID)))
					&& (sID.equals(lpctstrID))) {
				return child;
			}

		}

		throw new OpenSoapException(
				"Error in GetElementByID: element with ID " + lpctstrID +
				 " not found.");  
								
	}

	XPNode GetElementByRef(
			XPNode node) {
		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}

		String sRef = null;
		// A node without href is its own target; "#item1" resolves to the Body child with id
		// "item1", whose own href is not followed further.
		if (null == (sRef = GetAttributeValue(node, SOAPConst.strHREF))) {
			return node;
		}

		// skip the leading '#' of the reference
		return GetElementByID(
				this.m_SOAPBody, sRef.substring(1));
	}

	/**
	 * Matches attribute names by local part, so "type" finds "xsi:type"; the first match in map
	 * order wins, and null means no match.
	 */
	String GetAttributeValue(XPNode node,
			String name) {
		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}

		XPNamedNodeMap attrMap =
				node.GetAttributes();

		for (int uiItem = 0; uiItem < attrMap.GetLength(); uiItem++) {
			XPNode attr =
					attrMap.Item(uiItem);
			String attributeName = attr.GetNodeName();
			if (IsEqualIgnoringPrefix(attributeName, name)) {
				return attr.GetNodeValue();
			}
		}

		return null;
	}

	/**
	 * Drops everything up to the first colon: "a:b:c" gives "b:c", and a name without a colon is
	 * returned as is.
	 */
	String StripPrefix(String dstrName) {
		int iIndex = dstrName.indexOf(':');
		if (iIndex != -1) {
			return dstrName.substring(iIndex + 1);
		}
		return dstrName;
	}

	String GetPrefix(String dstrName) {
		int iIndex = dstrName.indexOf(':');
		// A colon at position 0 gives no prefix, so ":x" yields null here while StripPrefix still
		// returns "x".
		if (iIndex > 0) {
			return dstrName.substring(0, iIndex);
		}
		return null;
	}

	boolean IsEqualIgnoringPrefix(String dstrName, String lpcstrName) {
		String dstrNoPrefix = StripPrefix(dstrName);
		return dstrNoPrefix.equals(lpcstrName);
	}

	void LoadFromFile(String strFileName) {
		this.m_XMLDoc = XPBuilder.LoadDocument(strFileName);
		LoadInternal();
	}

	void LoadBinary(byte[] pXML) {
		this.m_XMLDoc = XPBuilder.LoadDocumentFromByteArray(pXML);

		LoadInternal();
	}

	private void LoadInternal() {
		XPElement SOAPEnvelope =
				this.m_XMLDoc.GetDocumentElement();

		// The root element must have local name Envelope under any prefix; Body is then looked up
		// among its direct children.
		if ((SOAPEnvelope == null)
				|| (!IsEqualIgnoringPrefix(
						SOAPEnvelope.GetNodeName(), "Envelope")))
			throw new OpenSoapException(
					"Error in LoadBinary: cannot find SOAP Envelope element.");

		this.m_SOAPBody = GetElementByName(SOAPEnvelope, "Body");
		if (this.m_SOAPBody == null) {
			throw new OpenSoapException("Error in LoadBinary: cannot find SOAP Body element.");
		}

		boolean bFoundMethod = false;
		// Only the first element child of Body is examined; the loop either throws for a Fault or
		// breaks on the method.
		for (XPNode child = this.m_SOAPBody.GetFirstChild(); child != null; child = child
				.GetNextSibling()) {
			if (1 != child.GetNodeType())
				continue;
			String dstrMethodName = StripPrefix(child.GetNodeName());

			// A Fault found first is rethrown as an exception carrying faultcode and faultstring;
			// both children must exist, while a missing detail is absorbed by the catch.
			if (dstrMethodName.equals("Fault")) {
				XPNode faultcode = GetElementByName(
						child, "faultcode");
				String vtFaultCode = (String) GetXMLText(faultcode, 1);
				int lFaultType = 0;
				String sFaultCode = StripPrefix(vtFaultCode);
				for (; (lFaultType < SOAPConst.strFaultTypes.length)
						&& (!sFaultCode
								.equalsIgnoreCase(SOAPConst.strFaultTypes[lFaultType]));
						lFaultType++)
					;
				XPNode faultstring = GetElementByName(
						child, "faultstring");

				String vtFaultString = (String) GetXMLText(faultstring, 1);

				String sDetail = null;
				XPNode detail;
				try {
					detail = GetElementByName(
							child, "detail");
					sDetail = detail.toString();
				} catch (Exception e) {
					sDetail = "<detail> not present";            
				}

				throw new OpenSoapException(
						"SOAP fault: faultcode='" + vtFaultCode +
						"' faultstring='" + vtFaultString +	
						"'");
			}
			bFoundMethod = true;
			// The method name is stored without its prefix, whereas SelectNode returns names with
			// their prefixes.
			this.m_bstrtMethodName = dstrMethodName;
			this.m_ActiveNode = child;
			this.m_SOAPMethod = child;
			break;
		}

		if (!bFoundMethod)
			throw new OpenSoapException(
					"Error in LoadBinary: found no elements under the SOAP Body element.");  
	}

	String GetMethodName() {
		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}

		return this.m_bstrtMethodName;
	}

	/**
	 * For a method element "m:Quote" it looks up the xmlns:m attribute on that same element and
	 * returns its value; no prefix, or a declaration only on an ancestor, gives null.
	 */
	String GetNamespace() {
		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}

		String retval = null;

		String dstrNamespace = null;
		if (null != (dstrNamespace = GetPrefix(this.m_SOAPMethod.GetNodeName()))) {
			dstrNamespace = new XPStringBuilder(SOAPConst.strXMLNS + ":").Append(dstrNamespace)
					.toString();

			XPNode attrib = this.m_SOAPMethod
					.GetAttributes().GetNamedItem(dstrNamespace);
			if (attrib != null) {
				retval = attrib.GetNodeValue();
			}

		}

		return retval;
	}

	String GetAttribute(String bstrName) {
		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}

		String sValue = null;
		// Unlike GetAttributeValue, a missing attribute on the active node throws instead of
		// returning null.
		if (null == (sValue = GetAttributeValue(this.m_ActiveNode, bstrName)))

		{
			String bstrtNodeName =
					this.m_ActiveNode.GetNodeName();
			throw new OpenSoapException(
					"Error in GetAttribute, no attribute named '" + bstrName +
					"' of node '" + bstrtNodeName + "'");       	  
		}

		return sValue;
	}

	String SelectNode(String sName) {
		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}

		XPNode parent;
		// A null or empty name returns to the method element, ".." climbs to the parent, which can
		// go above the method to Body and beyond, and any other name moves to that child or
		// throws.
		if ((sName == null) || (sName.length() == 0)) {
			this.m_ActiveNode = this.m_SOAPMethod;
		} else {
			if (sName.equals("..")) {
				if ((parent = this.m_ActiveNode.GetParentNode()) == null) {
					throw new OpenSoapException(
							"Error in SelectNode('..'), parent node not found.");   
									
				}
				this.m_ActiveNode = parent;
			} else {
				this.m_ActiveNode = GetElementByName(
						this.m_ActiveNode, sName);
			}
		}
		return this.m_ActiveNode.GetNodeName();
	}

	String SelectNextSibling() {
		if (null == this.m_XMLDoc) {
			throw new OpenSoapException("Cannot parse empty envelope.");
		}

		// Moves to the next sibling of any node type, so whitespace text between elements counts;
		// at the end it returns "" and stays put.
		XPNode sibling = this.m_ActiveNode.GetNextSibling();
		if (sibling == null) {
			return "";
		}
		this.m_ActiveNode = sibling;
		return this.m_ActiveNode.GetNodeName();
	}

	/**
	 * Converts text by type code: 1 returns it unchanged, 3 parses it into an XPDateTime, 2 boxes
	 * the result of XPConvert.ToInteger, and any other code gives null.
	 */
	static final Object ChangeType(String vtVal, int vt) {
		if (1 == vt) {
			return vtVal;
		}

		if (3 == vt) {
			XPDateFormat dateFormat = XPDateFormat
					.GetDateInstance(2);
			XPDateTime result = dateFormat.Parse(vtVal);
			return result;
		}


		if (2 == vt) {
			Integer result = new Integer(XPConvert.ToInteger(vtVal));
			return result;
		}

		return null;
	}

	/**
	 * Rebuilds markup recursively with names as written, prefixes kept: an element a with
	 * attribute x="1" and text "b&c" becomes <a x="1">b&amp;c</a>, and one without children
	 * becomes <a x="1"/>.
	 */
	static final String convertDOMToString(
			XPNode curNode) {
		try {
			XPStringBuilder dstrOutput = new XPStringBuilder();

			String dstrName = curNode.GetNodeName();
			String dstrValue = curNode.GetNodeValue();

			switch (curNode.GetNodeType()) {
			case 1:
				dstrOutput.Append('<').Append(dstrName);

				XPNamedNodeMap attributes =
						curNode.GetAttributes();

				int nNumAttributes = attributes.GetLength();
				for (int i = 0; i < nNumAttributes; i++) {
					dstrOutput.Append(convertDOMToString(attributes.Item(i)));
				}

				if (curNode.HasChildNodes()) {
					dstrOutput.Append('>');
					for (XPNode child = curNode.GetFirstChild(); null != child; child = child
							.GetNextSibling()) {
						dstrOutput.Append(convertDOMToString(child));
					}
					dstrOutput.Append("</").Append(dstrName).Append('>');
				} else {
					dstrOutput.Append("/>");
				}break;
			case 2:
				dstrOutput.Append(' ').Append(dstrName).Append("=\"");
				outputSafeXMLText(dstrOutput, dstrValue);
				dstrOutput.Append("\"");
				break;
			case 3:
				outputSafeXMLText(dstrOutput, dstrValue);
				break;
			// CDATA content is escaped as ordinary text and then falls through into the child loop
			// shared with entity references and the document node; entities, processing
			// instructions and comments produce nothing.
			case 4:
				outputSafeXMLText(dstrOutput, dstrValue);
			case 5:
			case 9:
				for (XPNode child = curNode.GetFirstChild(); null != child; child = child
						.GetNextSibling()) {
					dstrOutput.Append(convertDOMToString(child));
				}
				break;
			case 6:
			case 7:
			case 8:
			}

			return dstrOutput.toString();
		} catch (Exception e) {
		}
		// An exception anywhere discards the partial output and yields an empty string.
		return "";
	}

	/**
	 * Escapes double quotes, ampersands and angle brackets; apostrophes pass through, which suits
	 * attribute values because convertDOMToString wraps them in double quotes.
	 */
	static void outputSafeXMLText(XPStringBuilder dstrOutput,
			String dstrToWrite) {
		for (int i = 0; i < dstrToWrite.length(); i++) {
			char ch;
			switch (ch = dstrToWrite.charAt(i)) {
			case '"':
				dstrOutput.Append("&quot;");
				break;
			case '&':
				dstrOutput.Append("&amp;");
				break;
			case '<':
				dstrOutput.Append("&lt;");
				break;
			case '>':
				dstrOutput.Append("&gt;");
				break;
			default:
				dstrOutput.Append(ch);
			}
		}
	}
}
