// Stand-in for the maker's search client exceptions: a query could not be parsed.
package com.lansadex.openkernel.exceptions;

public class OpenSearchSyntaxException extends OpenSearchException {
    public OpenSearchSyntaxException(String message) {
        super(message);
    }

    public OpenSearchSyntaxException(String message, Throwable cause) {
        super(message, cause);
    }
}
