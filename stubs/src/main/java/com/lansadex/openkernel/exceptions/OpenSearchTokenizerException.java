// Stand-in for the maker's search client exceptions: a text could not be read or tokenized.
package com.lansadex.openkernel.exceptions;

public class OpenSearchTokenizerException extends OpenSearchException {
    public OpenSearchTokenizerException(String message) {
        super(message);
    }

    public OpenSearchTokenizerException(String message, Throwable cause) {
        super(message, cause);
    }
}
