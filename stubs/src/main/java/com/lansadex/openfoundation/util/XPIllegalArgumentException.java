// Stand-in for the maker's foundation library: thrown for IllegalArgument errors.
package com.lansadex.openfoundation.util;

public class XPIllegalArgumentException extends XPException {
    public XPIllegalArgumentException(String message) { super(message); }
    public XPIllegalArgumentException(String message, Throwable inner) { super(message, inner); }
}
