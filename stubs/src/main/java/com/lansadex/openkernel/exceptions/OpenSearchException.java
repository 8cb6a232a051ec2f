// Stand-in for the maker's search client exceptions: an error of the search service.
package com.lansadex.openkernel.exceptions;

import com.lansadex.openfoundation.util.XPException;

public class OpenSearchException extends XPException {
    public OpenSearchException(String message) {
        super(message);
    }

    public OpenSearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
