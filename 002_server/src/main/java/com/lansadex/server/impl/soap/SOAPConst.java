/*
 * Shared constants for building and reading SOAP envelopes: element and prefix names, fault codes,
 * XML punctuation, schema type names, array and reference attribute names, namespace URIs and
 * entity escapes.
 */
package com.lansadex.server.impl.soap;

final class SOAPConst {
	static final String strEnvelope = "Envelope";
	static final String strBody = "Body";
	static final String strFault = "Fault";
	static final String strSOAPPrefix = "SOAP-ENV";
	static final String strPTNSArray = "SOAP-ENC";
	static final String strPTNS = "PT";
	static final String strPTNSStruct = "PT-S";
	static final String strXMLDeclaration = "<?xml version='1.0' encoding='UTF-8'?>";

	static final String strFaultCode = "faultcode";
	static final String strFaultString = "faultstring";
	static final String strDetail = "detail";
	static final int SOAP_NUM_FAULTS = 4;
	/**
	 * Each fault name sits at the index of its fault type number, so FAULT_VERSION_MISMATCH (0)
	 * picks "VersionMismatch" and SOAP_NUM_FAULTS equals the array length of 4.
	 */
	static String[] strFaultTypes = { "VersionMismatch", "MustUnderstand", "Client", "Server" };
	static final int FAULT_VERSION_MISMATCH = 0;

	static final String strNEWLINE = "\r\n";
	static final String strLeftAngleEnd = "</";
	static final String strNullString = "";
	static final String strSpace = " ";
	static final String strLeftAngleStart = "<";
	static final String strRightAngle = ">";
	static final String strLeftSquareBracket = "[";
	static final String strRightSquareBracket = "]";
	static final String strSlash = "/";
	static final String strColon = ":";
	static final String strEqual = "=";
	static final String strDblQuotes = "\"";
	static final String strDot = ".";
	static final String strComma = ",";
	static final String strZero = "0";

	static final String strXSI = "xsi";
	static final String strType = "type";
	static final String strXSD = "xsd";
	static final String strString = "string";
	static final String strInt = "int";

	static final String strArray = "Array";
	static final String strArrayType = "arrayType";
	static final String strArrayPosition = "position";
	static final String strValue = "Value";
	static final String strItem = "Item";

	static final String strID = "id";
	static final String strHREF = "href";

	static final String strXMLNS = "xmlns";
	static final String SOAPBaseURI = "http://schemas.xmlsoap.org/soap/";
	static final String EncodingURI = "http://schemas.xmlsoap.org/soap/encoding/";
	/**
	 * Declares the SOAP-ENV, xsi and xsd prefixes on the Envelope element, matching strSOAPPrefix,
	 * strXSI and strXSD.
	 */
	static final String strSOAPEnvelopeAttributes = "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";

	static final String strXMLEntity_lt = "&lt;";
	static final String strXMLEntity_gt = "&gt;";
	static final String strXMLEntity_quot = "&quot;";
	static final String strXMLEntity_apos = "&apos;";
	static final String strXMLEntity_amp = "&amp;";

	/**
	 * SOAPParser uses these codes as literals: 1 keeps text as a String, 2 converts to an integer,
	 * 3 parses a date, and the 8 bit asks for an array of the remaining type, so 8 | 2 reads an
	 * int array.
	 */
	static final int VT_ARRAY = 8;
	static final int VT_I4 = 2;
	static final int VT_STR = 1;
	static final int VT_DATE = 3;                
}
