// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): the events of one connection: the traffic is passed through
// OnDataWritten (request bytes) and OnReadData (response bytes).
package com.lansadex.openkernel.http;

import com.lansadex.openfoundation.util.XPException;

public interface IOKNetworkEventProcessor {
    int OnConnect(boolean bSuccessful);

    /** Response bytes came in; false stops reading. */
    boolean OnReadData(OKBuffer buffer);

    /** The next bytes to send, or null. */
    OKBuffer OnWriteData();

    /** iBytesWritten bytes of buffer were sent; returns the count taken. */
    int OnDataWritten(OKBuffer buffer, int iBytesWritten);

    OKBuffer GetByteBuffer(boolean bForReading);

    OKIPAddress GetRemoteIPAddress();

    String GetRemoteHostName();

    int GetRemotePort();

    int GetURLPort();

    void SetAttachment(Object key, Object value);

    Object GetAttachment(Object key);

    boolean IsSecure();

    boolean IsSettingUpTunnel();

    void OnError(XPException e);

    void OnClose();

    boolean ShouldBeTunnelled();

    Object GetTunnelData();

    void SetTunnelData(Object data);
}
