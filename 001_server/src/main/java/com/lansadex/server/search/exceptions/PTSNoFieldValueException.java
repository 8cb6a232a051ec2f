package com.lansadex.server.search.exceptions;

/**
 * this exception means that a result contains no value for a field.
 */
public class PTSNoFieldValueException extends PTSException {
	/**
	 * A null fieldName still yields a message, with "null" in place of the name.
	 */
	public PTSNoFieldValueException(String fieldName) {
		super("No value was found for field " + fieldName + " in this result",
				-2147467259);

	}
}
