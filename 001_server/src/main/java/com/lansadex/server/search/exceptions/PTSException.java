package com.lansadex.server.search.exceptions;

import com.lansadex.server.marshalers.PTException;

/**
* Exceptions marshaled by the search service bubble to clients using the ptapps wrapper
* and are subclasses of this type. 
*/
public class PTSException extends PTException {
	/**
	 * Use this form when there is no underlying exception to wrap; details and errorCode go to
	 * PTException unchanged.
	 */
	public PTSException(String details, int errorCode){
		super(details, errorCode);
	}

	public PTSException(Exception cause, String details, int errorCode){
		super(cause, details, errorCode);
	}

}
