// Stand-in for the maker's foundation library: the public-key ciphers XPCrypto.GetPKIInstance offers.
package com.lansadex.openfoundation.security;

public enum XPPKICryptoType { RSA }
