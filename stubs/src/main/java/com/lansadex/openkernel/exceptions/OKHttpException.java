// Stand-in for the maker's kernel exceptions: an HTTP request failed (network or protocol error).
package com.lansadex.openkernel.exceptions;

import com.lansadex.openfoundation.util.XPException;

public class OKHttpException extends XPException {
    public OKHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
