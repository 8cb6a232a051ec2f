// Stand-in for the maker's kernel exceptions: a statement broke a unique or primary key.
package com.lansadex.openkernel.exceptions;

public class OKSQLDupKeyException extends OKSQLException {
    public OKSQLDupKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
