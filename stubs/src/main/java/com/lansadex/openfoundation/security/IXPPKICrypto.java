// Stand-in for the maker's foundation library: public-key encryption of a string to Base64.
package com.lansadex.openfoundation.security;

public interface IXPPKICrypto {
    String Encrypt(String strPlainText, IXPPKIPublicKey key);
}
