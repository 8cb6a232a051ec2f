// Stand-in for the maker's foundation library: parses XML into an XPDocument with the JDK's DOM
// parser (no DTD or external entity loading).
package com.lansadex.openfoundation.xml.dom;

import com.lansadex.openfoundation.io.XPFileNotFoundException;
import com.lansadex.openfoundation.util.XPException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.InputSource;

public class XPBuilder {
    static DocumentBuilder NewBuilder() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            f.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            return f.newDocumentBuilder();
        } catch (Exception e) {
            throw XPException.GetInstance("XPBuilder: no XML parser", e);
        }
    }

    /** Throws XPFileNotFoundException when the file does not exist. */
    public static XPDocument LoadDocument(String strPath) {
        if (!new File(strPath).isFile()) throw new XPFileNotFoundException("XML file not found: " + strPath);
        return Parse(new InputSource(new File(strPath).toURI().toString()));
    }

    public static XPDocument LoadDocumentFromString(String strXML) { return Parse(new InputSource(new StringReader(strXML))); }

    public static XPDocument LoadDocumentFromByteArray(byte[] barXML) { return Parse(new InputSource(new ByteArrayInputStream(barXML))); }

    private static XPDocument Parse(InputSource src) {
        try {
            return (XPDocument) XPNode.Wrap(NewBuilder().parse(src));
        } catch (Exception e) {
            throw XPException.GetInstance("XPBuilder: cannot parse XML: " + e.getMessage(), e);
        }
    }
}
