// Stand-in for the maker's foundation library: thrown for UnsupportedEncoding errors.
package com.lansadex.openfoundation.util;

public class XPUnsupportedEncodingException extends XPException {
    public XPUnsupportedEncodingException(String message, Throwable inner) { super(message, inner); }
}
