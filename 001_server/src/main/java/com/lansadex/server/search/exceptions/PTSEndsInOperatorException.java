package com.lansadex.server.search.exceptions;

/**
 * An exception indicating that a query ended in an operator.  E.g., 
 * A | B |
 */
public class PTSEndsInOperatorException extends PTSSyntaxException{

	/**
	 * Shares PTSSyntaxException's error code, so callers must check the class to see this case.
	 */
	public PTSEndsInOperatorException(Exception cause, String details){
		super(cause, details, -2147204313);
	}
}
