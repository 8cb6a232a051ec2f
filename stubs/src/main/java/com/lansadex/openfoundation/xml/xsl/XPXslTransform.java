// Stand-in for the maker's foundation library: an XSL stylesheet loaded from a file and applied
// to an XPDocument with javax.xml.transform (the document is serialized, then transformed).
package com.lansadex.openfoundation.xml.xsl;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.xml.dom.XPDocument;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XPXslTransform {
    private Templates m_templates;
    private String m_strPath;

    public String GetXSLFilePath() { return m_strPath; }

    public void Load(String strPath) {
        try {
            m_strPath = strPath;
            m_templates = TransformerFactory.newInstance().newTemplates(new StreamSource(new File(strPath)));
        } catch (Exception e) {
            throw XPException.GetInstance("XPXslTransform: cannot load " + strPath, e);
        }
    }

    /** Applies the stylesheet with the given parameters and appends the output to sbResult. */
    public void Transform(XPDocument doc, IXPDictionary params, XPStringBuilder sbResult) {
        try {
            StringWriter xml = new StringWriter(), out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc.GetUnderlyingObject()), new StreamResult(xml));
            Transformer t = m_templates.newTransformer();
            if (params != null)
                for (IXPEnumerator keys = params.GetKeys(); keys.MoveNext(); )
                    t.setParameter(String.valueOf(keys.GetCurrent()), params.GetElement(keys.GetCurrent()));
            t.transform(new StreamSource(new StringReader(xml.toString())), new StreamResult(out));
            sbResult.Append(out.toString());
        } catch (Exception e) {
            throw XPException.GetInstance("XPXslTransform: transform failed", e);
        }
    }
}
