package com.lansadex.server.search.exceptions;

/**
* An exception that indicates that a query contained a wildcard that wasn't supported.
*/
public class PTSUnsupportedWildcardException extends PTSSyntaxException{

    /**
     * Has its own error code, unlike most other syntax subclasses.
     */
    public PTSUnsupportedWildcardException(Exception cause, String details){
        super(cause, details, -2147204319);
    }
}
