// Stand-in for the maker's foundation library: cryptographically strong random values (java.security.SecureRandom).
package com.lansadex.openfoundation.util;

import java.security.SecureRandom;

public class XPSecureRandom {
    private final SecureRandom m_rnd = new SecureRandom();

    // 16 random bytes as 32 lower-case hex digits.
    public String NextHex() {
        byte[] b = new byte[16];
        m_rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
