// Stand-in for the maker's foundation library: an I/O failure, thrown by the io stand-ins in
// place of java.io.IOException.
package com.lansadex.openfoundation.io;

import com.lansadex.openfoundation.util.XPException;
import java.io.FileNotFoundException;
import java.io.IOException;

public class XPIOException extends XPException {
    public XPIOException(String strMessage) { super(strMessage); }

    /** The XPIOException (or XPFileNotFoundException) for a java.io failure. */
    static XPIOException From(IOException e) {
        XPIOException x = e instanceof FileNotFoundException ? new XPFileNotFoundException(e.getMessage()) : new XPIOException(e.getMessage());
        x.initCause(e);
        return x;
    }
}
