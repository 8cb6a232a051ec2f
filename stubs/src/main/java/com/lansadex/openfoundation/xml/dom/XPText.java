// Stand-in for the maker's foundation library: a DOM text node (org.w3c.dom.Text).
package com.lansadex.openfoundation.xml.dom;

import org.w3c.dom.Text;

public class XPText extends XPCharacterData {
    XPText(Text t) { super(t); }
}
