// Stand-in for the maker's foundation library: thrown for Format errors.
package com.lansadex.openfoundation.util;

public class XPFormatException extends XPException {
    public XPFormatException(String message) { super(message); }
    public XPFormatException(String message, Throwable inner) { super(message, inner); }
}
