// Stand-in for the maker's kernel exceptions: a database service call was misused or failed.
package com.lansadex.openkernel.exceptions;

import com.lansadex.openfoundation.util.XPException;

public class OKDBException extends XPException {
    public OKDBException(String message) {
        super(message);
    }

    public OKDBException(String message, Throwable cause) {
        super(message, cause);
    }
}
