// Stand-in for the maker's foundation library: the symmetric ciphers XPCrypto offers, with the
// JCE algorithm, key length in bytes and IV length each uses here.
package com.lansadex.openfoundation.security;

public enum XPCryptoType {
    RC2_40("RC2", "RC2/CBC/PKCS5Padding", 5, 8),
    AES_128("AES", "AES/GCM/NoPadding", 16, 12);

    final String m_strAlgorithm, m_strTransform;
    final int m_nKeyBytes, m_nIVBytes;

    XPCryptoType(String strAlgorithm, String strTransform, int nKeyBytes, int nIVBytes) {
        m_strAlgorithm = strAlgorithm; m_strTransform = strTransform; m_nKeyBytes = nKeyBytes; m_nIVBytes = nIVBytes;
    }
}
