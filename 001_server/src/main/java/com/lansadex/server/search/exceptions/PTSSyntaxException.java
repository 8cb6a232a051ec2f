package com.lansadex.server.search.exceptions;

/**
 * This exception indicates a syntax error in the query is responsible for the search failing.
 *
 */
public class PTSSyntaxException extends PTSException {
	
	/**
	 * Uses the generic syntax code, which several subclasses reuse.
	 */
	public PTSSyntaxException(Exception cause, String details){
		super(cause, details, -2147204313);
	}
	
	/**
	 * Lets subclasses such as PTSEmptyQueryException supply a distinct code.
	 */
	protected PTSSyntaxException(Exception cause, String details, int errorCode){
		super(cause, details, errorCode);		
	}
}
