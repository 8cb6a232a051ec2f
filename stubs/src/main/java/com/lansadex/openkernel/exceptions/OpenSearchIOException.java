// Stand-in for the maker's search client exceptions: the search index could not be opened, read or written.
package com.lansadex.openkernel.exceptions;

public class OpenSearchIOException extends OpenSearchException {
    public OpenSearchIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
