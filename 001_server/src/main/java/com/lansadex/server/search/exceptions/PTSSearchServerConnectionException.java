/*
 * Search exception that always wraps a cause, with one fixed error code.
 */
package com.lansadex.server.search.exceptions;

public class PTSSearchServerConnectionException extends PTSException{

	public PTSSearchServerConnectionException(Exception cause, String details){
		super(cause, details, -2147204312);		
	}

}
