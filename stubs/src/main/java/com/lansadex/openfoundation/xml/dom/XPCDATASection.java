// Stand-in for the maker's foundation library: a DOM CDATA section (org.w3c.dom.CDATASection).
package com.lansadex.openfoundation.xml.dom;

import org.w3c.dom.CDATASection;

public class XPCDATASection extends XPText {
    XPCDATASection(CDATASection c) { super(c); }
}
