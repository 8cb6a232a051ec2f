package com.lansadex.server.search.exceptions;

/**
 * This exception indicates an empty query.
 */
public class PTSEmptyQueryException extends PTSSyntaxException{
    /**
     * Unlike most syntax subclasses, this one carries its own error code.
     */
    public PTSEmptyQueryException(Exception cause, String details){
	    super(cause, details, -2147204320);
    }
}
