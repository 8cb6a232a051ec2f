package com.lansadex.server.impl.migration;

import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.xml.dom.XPAttr;
import com.lansadex.openfoundation.xml.dom.XPCDATASection;
import com.lansadex.openfoundation.xml.dom.XPDocument;
import com.lansadex.openfoundation.xml.dom.XPElement;
import com.lansadex.openfoundation.xml.dom.XPNamedNodeMap;
import com.lansadex.openfoundation.xml.dom.XPNode;
import com.lansadex.openfoundation.xml.dom.XPNodeList;
import com.lansadex.openfoundation.xml.dom.XPText;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTDomHelper {
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Migration, PTDomHelper.class);
	/**
	 *  Translates DOM object for node into a string for output XML files
	 *  
	 *  @param curNode the current node on which we'll call translate
	 *  
	 *  @return a string representation of the node
	 */
	public static XPStringBuilder ConvertDOMToString(XPNode curNode)
	{
		// Emits elements, attributes, text and CDATA, and recurses through a document's children.
		// Any other node type, such as comments, adds nothing. No XML declaration is written.
		// Recursion depth equals tree depth.
		XPStringBuilder sbOutput = new XPStringBuilder();

		String strName  = curNode.GetNodeName();
		String strValue = curNode.GetNodeValue();		

		if (curNode instanceof XPElement)
		{
			sbOutput.Append("<").Append(strName);		

			// iterate through any attributes of the node
			XPNamedNodeMap attributes = curNode.GetAttributes();
			int nNumAttributes        = attributes.GetLength();

			for(int i = 0; i < nNumAttributes; i ++)
			{				
				sbOutput.Append(PTDomHelper.ConvertDOMToString(attributes.Item(i)));
			}

			if(curNode.HasChildNodes())
			{
				sbOutput.Append(">");
				
				// append the child contents
				XPNode child = curNode.GetFirstChild();

				while(null != child)
				{	
					sbOutput.Append(PTDomHelper.ConvertDOMToString(child));
					
					child = child.GetNextSibling();
				}

				// close the tag
				sbOutput.Append("</").Append(strName).Append(">");				
			}
			else
			{
				// An element with no children is written self-closed, as <name/>.
				sbOutput.Append("/>");
			}
		}	
		else if (curNode instanceof XPAttr)
		{
			// The leading space separates this attribute from the tag name or the previous
			// attribute. The value is always in double quotes, which is why OutputSafeXMLText
			// escapes " but not '.
			sbOutput.Append(" ").Append(strName).Append("=\"").Append(OutputSafeXMLText(strValue)).Append("\"");
		}	
		else  if (curNode instanceof XPText) 
		{
			sbOutput.Append(OutputSafeXMLText(strValue));
		}
		else if ( (Object) curNode instanceof XPCDATASection)
		{
			// CDATA content is escaped and written as plain text rather than wrapped in CDATA
			// markers.
			sbOutput.Append(OutputSafeXMLText(strValue));
		}
		else if( (Object) curNode instanceof XPDocument)
		{
			XPNode child = curNode.GetFirstChild();

			while(null != child)
			{	
				sbOutput.Append(PTDomHelper.ConvertDOMToString(child));
				
				child = child.GetNextSibling();
			}	
		}
		
		return sbOutput;
	}
	
	/**
	 *  Convert XML markup to characters safe for output including quotes
	 *  
	 *  @param  strToWrite input string value (may have XML markup)
	 *  
	 *  @return translated XML markup safe for output
	 */
	public static XPStringBuilder OutputSafeXMLText(String strToWrite)
	{
		XPStringBuilder sbOutput = new XPStringBuilder();

		// A null input throws here. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		int nLength    = strToWrite.length();

		for (int i = 0; i < nLength; i++) {
			char ch = strToWrite.charAt(i);
			switch (ch) {
			case '\"' :
				sbOutput.Append("&quot;");	// make double-quote entity
				break;

			case '&' :
				sbOutput.Append("&amp;");	// make ampersand entity
				break;

			case '<' :
				sbOutput.Append("&lt;");	// make left-angle bracket entity
				break;

			case '>' :
				sbOutput.Append("&gt;");	// make right-angle bracket entity
				break;

			default :						// character requires no translation
				sbOutput.Append(ch);
				break;
			}
		}
		return sbOutput;
	}
	
		
	public static XPNode GetChildNodeXPath(XPElement xDEParent,
			String strXPath) {

		if (null == xDEParent) {
			PTDomHelper.logger
					.Warn("PTDomHelper.GetChildNodeXPath: NULL parent node passed in.");
			return null;
		}

		String strImmediateChild = "";
		String strXPathRemainder = "";

		int nIndex = strXPath.indexOf('/');

		// indexOf returns -1 when there is no '/', so the whole path is one segment.
		if (-1 >= nIndex) {
			strImmediateChild = strXPath;
		} else {
			strImmediateChild = strXPath.substring(0, nIndex);
			strXPathRemainder = strXPath.substring(nIndex + 1);
		}

		if (!strImmediateChild.equals("")) {
			if ('@' == strImmediateChild.charAt(0)) {
				String strAttrName = strImmediateChild.substring(1);
				return xDEParent.GetAttributeNode(strAttrName);
			} else {
				// we're looking for an element
				String strElementName = strImmediateChild;
				XPNodeList xDNLChildElements = xDEParent.GetChildNodes();
				XPNode xDNFirstNode = null;

				for (int i = 0; i < xDNLChildElements.GetLength() && null == xDNFirstNode; i++) {
					XPNode xDNChild = xDNLChildElements.Item(i);
					if (xDNChild instanceof XPElement && strElementName.equals(xDNChild.GetNodeName())) {
						xDNFirstNode = xDNChild;
					}
				}

				if (null == xDNFirstNode) {
					return null;
				}

				xDNFirstNode.GetParentNode();

				if (strXPathRemainder.equals("")) {
					return xDNFirstNode;
				} else {
					return PTDomHelper.GetChildNodeXPath(
							(XPElement) xDNFirstNode, strXPathRemainder);
				}
			}
		} else {
			return xDEParent;
		}
	}

	/**
	 *  Returns the XML or text value of the target node.
	 *
	 *  @param xDEParent parent of desired node
	 *  @param strXPath  xpath of node whose value we want
	 *
	 *  @return XML or text value of the target node; null if node with strXPath doesn't exist
	 *
	 *  NOTE: strXPath comes in either the form:  ChildName/Property
	 *                              or: Property
	 *        the latter is used when xDEParent is actually the node we want (e.g. name/objectname etc)
	 */
	public static String GetChildValueXPath(XPElement xDEParent, String strXPath)
	{
		// Returns null when the path matches nothing, and GetNodeValue logs a warning in that
		// case.
		return GetNodeValue( GetChildNodeXPath( xDEParent, strXPath ) );
	}
	
	/**
	 *  Retrieves a value from a node
	 *
	 *  @param xDNInput node to probe for value
	 *  @return string representation of the nodes value; empty string if an element has no
	 *          children; null if the node is null
	 */
	public static String GetNodeValue(XPNode xDNInput)
	{
		
		// xDNInput can be null
		if (null == xDNInput) {
			PTDomHelper.logger
				.Warn("PTDomHelper.GetNodeValue(): Null Node passed in.");
			return null;
		}

		// Only the element's first child is read. Text split across several child nodes returns
		// only its first piece.
		if (xDNInput instanceof XPElement) {
			// it's an Element, so we have to get it's value
			XPNode xDNCDataNode = xDNInput.GetFirstChild();

			if (null == xDNCDataNode) {
				return ""; //$NON-NLS-1$
			}

			return xDNCDataNode.GetNodeValue();
		} else if (xDNInput instanceof XPAttr) {
			// it's an attr value, so get that
			return ((XPAttr) xDNInput).GetValue();
		} else {
			return xDNInput.GetNodeValue();
		}
	}
		
		
	public static XPNode SetAttribute(XPElement xDEParent, String strAttrName, String strValue)
	{		
		// xDEParent can be null
		if (null == xDEParent) {
			PTDomHelper.logger
			.Warn("PTDomHelper.SetAttribute: Null Node passed in.");
			return null;
		}	
		xDEParent.SetAttribute(strAttrName, strValue);
		// Looks the attribute up again so the caller receives the attribute node itself.
		XPNode result = PTDomHelper.GetChildNodeXPath(xDEParent, "@"
				+ strAttrName);
		return result;
	}
	
	public static XPElement AddChildElement(XPElement xDEParent, String strElementName) {
		if (null == xDEParent) {
			PTDomHelper.logger.Warn("PTDomHelper.AddChildElement: Null node passed in.");
			return null;
		}
		
		// The element is created in the parent's owner document and appended after any existing
		// children.
		XPElement xDENew = xDEParent.GetOwnerDocument().CreateElement(strElementName);	
		xDENew = (XPElement)xDEParent.AppendChild(xDENew);
			
		return xDENew;
	}
	
	/**
	 *  Sets the text content of a node
	 *
	 *  @return the new text node; null if the value is empty or the node is null
	 */
	public static XPNode SetTEXTSection(XPElement xDEParent, String strValue)
	{
		// xDEParent can be null
		if (null == xDEParent) {
			PTDomHelper.logger
			.Warn("PTDomHelper.HasAttributeValue: Null element passed in.");
			return null;
		}
		
		// disallow empty text sections
		String strTest = strValue;
		// A null value throws here. A whitespace-only value returns null and leaves existing text
		// untouched. A non-blank value is stored untrimmed.
		strTest = strTest.trim();
		if( strTest.equals(""))
		{		return null;
		}
		
		// First, we have to check for any existing text sections; there cannot be more than one, so we have to remove any we find
		PTDomHelper.RemoveAllCharacterSections( xDEParent );
		
		// create a new text node with the passed value
		XPText xDTNew = xDEParent.GetOwnerDocument().CreateTextNode(strValue);	
		XPNode xDNNew = xDEParent.AppendChild(xDTNew);
		return xDNNew;
	}
	
	/**
	 * Removes only direct XPText children. Child elements and their text are kept.
	 */
	private static void RemoveAllCharacterSections(XPElement xDEParent)
	{
		if (xDEParent.HasChildNodes()) {		
			XPNodeList xDNLChildren = xDEParent.GetChildNodes();					
			// iterate backwards so removals don't shift the remaining indexes
			for( int nIndex = xDNLChildren.GetLength() - 1; nIndex >= 0; nIndex -- )
			{
				XPNode xDNChild = xDNLChildren.Item(nIndex);
					
				if (xDNChild instanceof XPText) {
					xDEParent.RemoveChild(xDNChild);
				}					
			}
		}
	}
}
