package com.lansadex.server.authsource.sso;

/**
 * Implemented by classes which can generate secure auth tokens; used by SSO auth sources
 *
 */
public interface IPTSSOAuthTokenGenerator {
    
	/**
	 * Return a secure auth token
	 * @return secure auth token
	 */
	String GetSecureToken();
	
}
