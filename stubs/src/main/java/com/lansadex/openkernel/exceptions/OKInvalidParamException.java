// Stand-in for the maker's kernel exceptions: an argument (e.g. a URL) is not valid.
package com.lansadex.openkernel.exceptions;

import com.lansadex.openfoundation.util.XPException;

public class OKInvalidParamException extends XPException {
    public OKInvalidParamException(String message, Throwable cause) {
        super(message, cause);
    }
}
