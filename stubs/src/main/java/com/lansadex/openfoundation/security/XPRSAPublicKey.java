// Stand-in for the maker's foundation library: an RSA public key read from Base64 X.509
// (SubjectPublicKeyInfo) text, with or without PEM header lines.
package com.lansadex.openfoundation.security;

import com.lansadex.openfoundation.util.XPException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class XPRSAPublicKey implements IXPPKIPublicKey {
    private final PublicKey m_key;

    public XPRSAPublicKey(String strKey) {
        try {
            String b64 = strKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            m_key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(b64)));
        } catch (Exception e) {
            throw XPException.GetInstance("XPRSAPublicKey: not a Base64 X.509 RSA public key", e);
        }
    }

    public PublicKey GetJavaKey() { return m_key; }
}
