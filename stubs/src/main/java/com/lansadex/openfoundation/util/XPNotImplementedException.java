// Stand-in for the maker's foundation library: thrown for NotImplemented errors.
package com.lansadex.openfoundation.util;

public class XPNotImplementedException extends XPException {
    public XPNotImplementedException(String message) { super(message); }
}
