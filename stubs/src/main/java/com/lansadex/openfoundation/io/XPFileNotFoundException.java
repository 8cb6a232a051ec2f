// Stand-in for the maker's foundation library: a file that could not be opened.
package com.lansadex.openfoundation.io;

public class XPFileNotFoundException extends XPIOException {
    public XPFileNotFoundException(String strMessage) { super(strMessage); }
}
