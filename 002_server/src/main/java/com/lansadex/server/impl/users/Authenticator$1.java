/*
 * An empty class with no members, used by nothing shown.
 */
package com.lansadex.server.impl.users;

class Authenticator$1 {}
