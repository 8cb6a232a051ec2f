/*
 * Integer codes for two SOAP encoding styles, RPC encoded and document literal.
 */
package com.lansadex.server.impl.soap;

public class OpenSOAPConstants {
	public static final int RPC_ENCODED = 0;
	public static final int DOC_LITERAL = 3;
}
