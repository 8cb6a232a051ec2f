// Stand-in for the maker's foundation library: a symmetric cipher that turns strings into
// Base64 ciphertext and back (see XPCrypto).
package com.lansadex.openfoundation.security;

public interface IXPCrypto {
    String Encrypt(String strPlainText, String strKey);
    String Encrypt(String strPlainText, byte[] key);
    String Decrypt(String strCipherText, String strKey);
    String Decrypt(String strCipherText, byte[] key);
    byte[] GenerateKey();
}
