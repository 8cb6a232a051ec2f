/*
 * Uses the same error code as a plain PTSSyntaxException, so only the type tells them apart.
 */
package com.lansadex.server.search.exceptions;

/**
 * A query contained unbalanced parentheses.
 */
public class PTSUnbalancedParenthesesException extends PTSSyntaxException{

	public PTSUnbalancedParenthesesException(Exception cause, String details){
		super(cause, details, -2147204313);
	}
}
