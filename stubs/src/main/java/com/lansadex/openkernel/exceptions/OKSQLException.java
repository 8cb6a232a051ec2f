// Stand-in for the maker's kernel exceptions: the database refused a statement (wraps the JDBC SQLException).
package com.lansadex.openkernel.exceptions;

public class OKSQLException extends OKDBException {
    public OKSQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
