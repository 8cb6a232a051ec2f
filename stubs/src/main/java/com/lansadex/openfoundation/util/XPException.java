// Stand-in for the maker's foundation library: the unchecked base exception of the server and its libraries.
package com.lansadex.openfoundation.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class XPException extends RuntimeException {
    public XPException() { }
    public XPException(String message) { super(message); }
    public XPException(String message, Throwable inner) { super(message, inner); }
    public XPException(Throwable inner) { super(inner == null ? null : inner.getMessage(), inner); }

    // Wraps any throwable as an XPException; an XPException is returned as it is.
    public static XPException GetInstance(Throwable e) {
        return e instanceof XPException ? (XPException) e : new XPException(e);
    }

    // An XPException cause is handed on as it is (its type and error code stay), the description
    // added to it; any other cause is wrapped in a new XPException with the description.
    public static XPException GetInstance(String message, Throwable e) {
        if (!(e instanceof XPException)) return new XPException(message, e);
        e.addSuppressed(new XPException(message));
        return (XPException) e;
    }

    public static String ExceptionToString(Throwable e) {
        if (e == null) return "";
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public String GetMessage() { return super.getMessage(); }
    @Override public String getMessage() { return GetMessage(); }
    public Throwable GetInnerException() { return getCause(); }
    public String GetStackTrace() { return ExceptionToString(this); }
}
