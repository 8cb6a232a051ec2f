// Stand-in for the maker's kernel exceptions: a config context could not be read or used.
package com.lansadex.openkernel.exceptions;

import com.lansadex.openfoundation.util.XPException;

public class OKConfigException extends XPException {
    public OKConfigException(String message) {
        super(message);
    }

    public OKConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
