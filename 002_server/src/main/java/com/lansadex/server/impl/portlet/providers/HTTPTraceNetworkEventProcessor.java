package com.lansadex.server.impl.portlet.providers;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openkernel.http.IOKNetworkEventProcessor;
import com.lansadex.openkernel.http.OKBuffer;
import com.lansadex.openkernel.http.OKIPAddress;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * This class wraps an IOKNetworkEventProcessor and performs HTTP tracing on requests/responses that are streamed to/from the remote system.
 */

public class HTTPTraceNetworkEventProcessor implements IOKNetworkEventProcessor
{
	//The underlying processor
	private IOKNetworkEventProcessor m_processor = null;
	
	//Indicates whether we are interested in HTTP Tracing requests, responses, or both
	private boolean m_bTraceHTTPRequest;
	private boolean m_bTraceHTTPResponse;
	
	// IDs used for traces
	private String m_strUserID;
	private String m_strPortletID;
	private int m_iPortletID;
	
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.HTTPTrace, HTTPTraceNetworkEventProcessor.class ); 

    private static final String strTraceString = "{0}UserID {1} = HTTP {2}: {3}";
    private static final String strPortlet = "Portlet ID {0}, ";
    private static final String strRequest = "Request";
    private static final String strResponse = "Response";
    private static final String strEmptyString = "";
    
    //Private default constructor to prevent an object from being constructed without all the right member variables initialized.
    private HTTPTraceNetworkEventProcessor()
    {
    	
    }
    
	//Accepts the processor, booleans indicating which HTTP Trace flags are set, and the IDs used for traces.
	public HTTPTraceNetworkEventProcessor(IOKNetworkEventProcessor processor, boolean bTraceHTTPRequest,  boolean bTraceHTTPResponse, int iUserID, int iPortletID)
	{
		// Every interface call is delegated to this processor, so it must not be null.
		m_processor = processor;
		m_bTraceHTTPRequest = bTraceHTTPRequest;
		m_bTraceHTTPResponse = bTraceHTTPResponse;
		
		m_strUserID = XPConvert.ToString(iUserID);
		m_iPortletID = iPortletID;
		m_strPortletID = XPConvert.ToString(iPortletID);
	}
	
    /**
     * Returns a new byte array holding iLength bytes of src starting at iStart.
     */
    private byte[] GetSubarray(byte[] src, int iStart, int iLength)
    {
    	// There is no bounds check. An iStart plus iLength past the end of src throws
    	// ArrayIndexOutOfBoundsException, and a negative iLength throws
    	// NegativeArraySizeException.
    	byte[] target = new byte[iLength];
    	
        for(int i = 0; i < iLength; i++)
        {
        	target[i] = src[iStart+i];
        }
        
        return target;
    }
	
	// ****************************************************************************
	// Data calls of the IOKNetworkEventProcessor are 
	// intercepted here and are passed to the underlying processor after the
	// data is logged
	// ****************************************************************************
	
	/**
	 * @see com.lansadex.openkernel.http.IOKNetworkEventProcessor#OnReadData(OKBuffer)
	 */
	public boolean OnReadData(OKBuffer byteBuffer)
	{	
		// Capture the data
		byte[] data = GetSubarray(byteBuffer.GetData(), byteBuffer.GetStartIndex(), byteBuffer.GetLength());
		
		// Log the data
		if (m_bTraceHTTPResponse) logger.Info(FormatTraceString(false, XPEncoding.GetString(data, "windows-1252")));
		
		// Pass the data to the underlying processor
		return m_processor.OnReadData(byteBuffer);
	}
	
	/**
	 * Writes are traced in OnDataWritten instead, because only there is the count of bytes
	 * actually sent known.
	 */
	public OKBuffer OnWriteData()
	{
		return (m_processor.OnWriteData());
	}
	
	public int OnDataWritten(OKBuffer byteBuffer, int iBytesWritten)
	{
		
		// Capture the data
		if (m_bTraceHTTPRequest)
		{
			// Only the iBytesWritten bytes actually sent are logged, and each call gives its own
			// trace line. windows-1252 is a single-byte encoding, so each chunk decodes on its own
			// wherever the stream was split.
			byte[] data = GetSubarray(byteBuffer.GetData(), byteBuffer.GetStartIndex(), iBytesWritten);
		
			// Log the data
			logger.Info(FormatTraceString(true, XPEncoding.GetString(data, "windows-1252")));		
		}
		
		// Notify underlying processor
		return m_processor.OnDataWritten(byteBuffer, iBytesWritten);
		
	}
	
	// Does some simple trace formatting
	private String FormatTraceString(boolean bRequest, String strData)
	{
		String strArgs[] = new String[4];
		// Construct the Portlet ID info, if appropriate
		if (m_iPortletID == 0)
		{
			// Portlet ID 0 leaves out the prefix, giving "UserID 7 = HTTP Response: ...".
			strArgs[0] = strEmptyString;
		}
		else
		{
			String strTempArgs[] = new String[1];
			strTempArgs[0] = m_strPortletID;
			String strCompletedPortletIDString = XPFormat.Format(strPortlet, strTempArgs);
			strArgs[0] = strCompletedPortletIDString;
		}
		// Construct the rest of the trace message
		strArgs[1] = m_strUserID;
		if (bRequest)
		{
			strArgs[2] = strRequest;
		}
		else
		{
			strArgs[2] = strResponse;
		}
		strArgs[3] = strData;
		// For example, portlet 5, user 7 and a request give "Portlet ID 5, UserID 7 = HTTP
		// Request: <data>".
		return XPFormat.Format(strTraceString, strArgs);
	}

	//****************************************************************************
	// All calls to the rest of the IOKNetworkEventProcessor are just passed straight to 
	// our member processor
	//****************************************************************************
	
	
	public int OnConnect(boolean bSuccessful) 
	{
		return m_processor.OnConnect(bSuccessful);
	}
	
	public OKBuffer GetByteBuffer(boolean bForReading)
	{
		return m_processor.GetByteBuffer(bForReading);
	}
	
	public OKIPAddress GetRemoteIPAddress()
	{
		return m_processor.GetRemoteIPAddress();
	}
	
	public String GetRemoteHostName()
	{
		return m_processor.GetRemoteHostName();
	}
	
   public int GetRemotePort()
   {
	   return m_processor.GetRemotePort();
   }
   
   public int GetURLPort()
   {
	   return m_processor.GetURLPort();
   }
   
	public void SetAttachment(Object key, Object value)
	{
		m_processor.SetAttachment(key, value);
	}
	
	public Object GetAttachment(Object key)
	{
		return m_processor.GetAttachment(key);
	}
	public boolean IsSecure() 
	{
		return m_processor.IsSecure();
	}
	
	/**
	 * @see com.lansadex.openkernel.http.IOKNetworkEventProcessor#IsSettingUpTunnel()
	 */
	public boolean IsSettingUpTunnel() 
	{
		return m_processor.IsSettingUpTunnel();
	}
	
	public void OnError(XPException e) 
	{
		m_processor.OnError(e);
	}
	
	public void OnClose()
	{
		m_processor.OnClose();
	}
	
	/**
	 * @see com.lansadex.openkernel.http.IOKNetworkEventProcessor#ShouldBeTunnelled()
	 */
	public boolean ShouldBeTunnelled() 
	{
		return m_processor.ShouldBeTunnelled();
	}
	
	public Object GetTunnelData()
	{
		return m_processor.GetTunnelData();
	}
	
	public void SetTunnelData(Object data)
	{
		m_processor.SetTunnelData(data);
	}
	
}
