/*
 * Search exception for a bad argument; both constructors pass the same fixed error code.
 */
package com.lansadex.server.search.exceptions;

public class PTSInvalidArgumentException extends PTSException {
	public PTSInvalidArgumentException(String details){
	  super(details, -2147024809);
  }
  
  public PTSInvalidArgumentException(Exception cause, String details){
	  super(cause, details,-2147024809);
  }
}
