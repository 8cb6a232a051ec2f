// Stand-in for the maker's foundation library: symmetric (and RSA) encryption on javax.crypto.
// A string key is hashed (SHA-256) down to the cipher's key length; a byte[] key is used as given.
// Ciphertext is "<type>:" + Base64(random IV + encrypted UTF-8), so the static Decrypt knows the cipher.
package com.lansadex.openfoundation.security;

import com.lansadex.openfoundation.util.XPException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class XPCrypto {
    private static final SecureRandom s_random = new SecureRandom();

    public static IXPCrypto GetInstance(XPCryptoType type) { return new Symmetric(type); }

    /** RSA (PKCS#1 v1.5) encryption of the UTF-8 text, returned as Base64. */
    public static IXPPKICrypto GetPKIInstance(XPPKICryptoType type) {
        return (strPlainText, key) -> {
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.ENCRYPT_MODE, key.GetJavaKey());
                return Base64.getEncoder().encodeToString(c.doFinal(strPlainText.getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw XPException.GetInstance("XPCrypto RSA Encrypt failed", e);
            }
        };
    }

    /** Decrypts text made by any IXPCrypto.Encrypt with a string key; "" or null gives "". */
    public static String Decrypt(String strCipherText, String strKey) {
        if (strCipherText == null || strCipherText.isEmpty()) return "";
        int n = strCipherText.indexOf(':');
        XPCryptoType type;
        try {
            type = XPCryptoType.valueOf(n < 0 ? "" : strCipherText.substring(0, n));
        } catch (IllegalArgumentException e) {
            throw XPException.GetInstance("XPCrypto.Decrypt: not a ciphertext", e);
        }
        return new Symmetric(type).Decrypt(strCipherText, strKey);
    }

    private static class Symmetric implements IXPCrypto {
        private final XPCryptoType m_type;

        Symmetric(XPCryptoType type) { m_type = type; }

        public String Encrypt(String strPlainText, String strKey) { return Encrypt(strPlainText, KeyFromString(strKey)); }

        public String Decrypt(String strCipherText, String strKey) { return Decrypt(strCipherText, KeyFromString(strKey)); }

        public String Encrypt(String strPlainText, byte[] key) {
            try {
                byte[] iv = new byte[m_type.m_nIVBytes];
                s_random.nextBytes(iv);
                byte[] enc = Init(Cipher.ENCRYPT_MODE, key, iv).doFinal(strPlainText.getBytes(StandardCharsets.UTF_8));
                byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
                System.arraycopy(enc, 0, out, iv.length, enc.length);
                return m_type.name() + ":" + Base64.getEncoder().encodeToString(out);
            } catch (GeneralSecurityException e) {
                throw XPException.GetInstance("XPCrypto.Encrypt failed", e);
            }
        }

        public String Decrypt(String strCipherText, byte[] key) {
            if (strCipherText == null || strCipherText.isEmpty()) return "";
            String strPrefix = m_type.name() + ":";
            if (!strCipherText.startsWith(strPrefix))
                throw new XPException("XPCrypto.Decrypt: not " + m_type.name() + " ciphertext");
            try {
                byte[] in = Base64.getDecoder().decode(strCipherText.substring(strPrefix.length()));
                int nIV = m_type.m_nIVBytes;
                if (in.length <= nIV) throw new GeneralSecurityException("ciphertext too short");
                byte[] dec = Init(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, nIV)).doFinal(in, nIV, in.length - nIV);
                return new String(dec, StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                throw XPException.GetInstance("XPCrypto.Decrypt failed", e);
            }
        }

        public byte[] GenerateKey() {
            byte[] key = new byte[m_type.m_nKeyBytes];
            s_random.nextBytes(key);
            return key;
        }

        private Cipher Init(int nMode, byte[] key, byte[] iv) throws GeneralSecurityException {
            Cipher c = Cipher.getInstance(m_type.m_strTransform);
            SecretKeySpec k = new SecretKeySpec(key, m_type.m_strAlgorithm);
            c.init(nMode, k, m_type == XPCryptoType.AES_128 ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv));
            return c;
        }

        private byte[] KeyFromString(String strKey) {
            try {
                byte[] h = MessageDigest.getInstance("SHA-256").digest((strKey == null ? "" : strKey).getBytes(StandardCharsets.UTF_8));
                return Arrays.copyOf(h, m_type.m_nKeyBytes);
            } catch (GeneralSecurityException e) {
                throw XPException.GetInstance("XPCrypto: no SHA-256", e);
            }
        }
    }
}
