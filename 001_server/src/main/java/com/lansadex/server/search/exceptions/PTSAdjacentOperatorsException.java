package com.lansadex.server.search.exceptions;

/**
 * An exception indicating that adjacent operators in a query were invalid, e.g.
 * A & | B.
 */
public class PTSAdjacentOperatorsException extends PTSSyntaxException{

    /**
     * Reuses the generic syntax error code, so only the class tells this case apart from other
     * syntax errors.
     */
    public PTSAdjacentOperatorsException(Exception cause, String details){
	    super(cause, details, -2147204313);
    }
}
