package com.lansadex.server.search.exceptions;

/**
 * An operator was used incorrectly in a query.
 */
public class PTSInappropriateOperatorException	extends PTSSyntaxException{
	
	/**
	 * Same code as the generic syntax error; only the class identifies a misused operator.
	 */
	public PTSInappropriateOperatorException(Exception cause, String details){
		super(cause, details, -2147204313);
	}
}
