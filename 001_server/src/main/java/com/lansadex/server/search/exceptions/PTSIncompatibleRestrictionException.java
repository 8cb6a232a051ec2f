/*
 * Search exception carrying only a message and a fixed error code.
 */
package com.lansadex.server.search.exceptions;

public class PTSIncompatibleRestrictionException extends PTSException {

	public PTSIncompatibleRestrictionException(String details) {
		super(details, -2147467259);
	}
}
