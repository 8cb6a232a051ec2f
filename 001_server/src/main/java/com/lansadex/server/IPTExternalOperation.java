/*
 * Settings for an external command: command line, user, timeout, and a password set via
 * SetPassword but readable only through GetEncryptedPassword.
 */
package com.lansadex.server;

public interface IPTExternalOperation extends IPTObject
{
    String GetCommandLine();

    void SetCommandLine(String bstrCommandLine);

    String GetUser();

    void SetUser(String bstrUser);

    String GetEncryptedPassword();

    void SetPassword(String bstrPassword);

    int GetTimeout();

    void SetTimeout(int dwTimeout);
}
