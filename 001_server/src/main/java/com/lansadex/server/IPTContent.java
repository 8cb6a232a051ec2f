/*
 * Content with a MIME type, status code, headers and body. Headers can be read as String or bytes,
 * and the body as Object[][] or bytes.
 */
package com.lansadex.server;

public interface IPTContent extends IPTUnknown
{
    String GetMIMEType();

    Object[][] GetBody();

    byte[] GetBinaryBody();

    String GetHeaders();

    byte[] GetBinaryHeaders();

    int GetStatusCode();

    boolean GetIsText();

    boolean IsHostedDisplayMode();
}
