// Stand-in for the maker's foundation library: a public key handed to IXPPKICrypto.Encrypt.
package com.lansadex.openfoundation.security;

import java.security.PublicKey;

public interface IXPPKIPublicKey {
    PublicKey GetJavaKey();
}
