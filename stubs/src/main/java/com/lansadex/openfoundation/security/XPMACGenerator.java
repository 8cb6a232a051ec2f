// Stand-in for the maker's foundation library: HMAC-SHA256 message authentication codes keyed
// from a seed string, returned as Base64.
package com.lansadex.openfoundation.security;

import com.lansadex.openfoundation.util.XPException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class XPMACGenerator {
    private Mac m_mac;

    public void InitializeMACGenerator(String strSeedKey) {
        try {
            m_mac = Mac.getInstance("HmacSHA256");
            m_mac.init(new SecretKeySpec((strSeedKey == null ? "" : strSeedKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        } catch (Exception e) {
            throw XPException.GetInstance("XPMACGenerator: cannot initialize", e);
        }
    }

    public String GenerateMACBase64(String strData) {
        return Base64.getEncoder().encodeToString(m_mac.doFinal(strData.getBytes(StandardCharsets.UTF_8)));
    }
}
