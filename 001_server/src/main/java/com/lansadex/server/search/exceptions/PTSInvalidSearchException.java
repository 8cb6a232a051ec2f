/*
 * Search exception for an invalid search; the error code is identical with or without a cause.
 */
package com.lansadex.server.search.exceptions;

public class PTSInvalidSearchException extends PTSException {

	public PTSInvalidSearchException(String details){
		super(details, -2147204347);
	}
	
	public PTSInvalidSearchException(Exception cause, String details){
		super(cause, details, -2147204347);
	}
}
