/*
 * Connection settings for a content server: URL, login, a password set via SetPassword but
 * readable only through GetEncryptedPassword, a basic authentication flag and a public key.
 */
package com.lansadex.server;

public interface IPTGadgetContentServer extends IPTObject
{
    String GetURL();

    void SetURL(String pstrURL);

    String GetLogin();

    void SetLogin(String pstrLogin);

    String GetEncryptedPassword();

    void SetPassword(String pstrPassword);

    void SetSendUserBasicAuthentication(boolean fSendUserBasicAuthentication);

    boolean GetSendUserBasicAuthentication();

    String GetPublicKey();

    void SetPublicKey(String pstrPublicKey);
}
