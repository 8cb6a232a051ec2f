/*
 * Holds one gateway response, either as text markup in a two-dimensional Object array or as raw
 * bytes, and m_bIsText records which constructor filled it. GetBody and GetBinaryBody each reject
 * the form that was not stored. Every accessor catches failures, logs a warning and rethrows an
 * XPException whose message comes from Global.DescribeFuncForError. A third constructor builds a
 * 302 redirect whose headers and HTML body are formatted around the given URL.
 */
package com.lansadex.server.impl.portlet.providers;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTContent;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Server-side implementation of IPTContent holding a gateway response.
 * <p>
 * A response is either text markup, returned by GetBody as a loosely typed array,
 * or a binary body, returned by GetBinaryBody.
 * </p>
 */
@SuppressWarnings("all")
public class GatewayContent extends PTBase implements IPTContent
{
	
	/**
	 * Set by every constructor, so only text responses report text/html from the redirect path and
	 * binary ones carry whatever the caller passed.
	 */
	private String m_strMIMEType;
	/**
	 * Filled only when m_bIsText is true; the binary constructor leaves it null.
	 */
	private Object[][] m_arrMarkup;
	/**
	 * Filled only by the binary constructor; the text and redirect constructors leave it null.
	 */
	private byte[] m_arrBody;
	private String m_strHeaders;
	private int m_iStatusCode;
	/**
	 * Chooses which getter is valid: true means GetBody, false means GetBinaryBody, and calling
	 * the other one throws.
	 */
	private boolean m_bIsText;
	
	/**
	 * Only the text constructor can set this true; the binary and redirect constructors force it
	 * to false.
	 */
	private boolean  m_bIsHosted;
	
	private final static String STR_REDIRECT_CONTENT_TYPE = "text/html";
	/**
	 * XPFormat.Format replaces {0} with the redirect URL, so a URL of "/a" yields the line
	 * "Location: /a" followed by CRLF.
	 */
	private final static String STR_REDIRECT_HEADERS = "Server: Lansadex Portal Server\r\nLocation: {0}\r\nContent-Type: text/html\r\n";
	/**
	 * The same {0} slot receives the URL, so the link in the page and the Location header always
	 * match.
	 */
	private final static String STR_REDIRECT_BODY = "<head><title>Page Moved</title></head><body><h1>Page Moved</h1><br>The page you requested has been moved.  It is now located <a href=\"{0}\">here</a>.";
	
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.PortletProvider, GatewayContent.class); 
	 
	public GatewayContent(String strMIMEType, String strHeaders, int iStatusCode, boolean bIsHosted, Object[][] arrMarkup)
	{
		logger.Info("GatewayContent : constructing text response with status code {0} and Content-Type {1}", iStatusCode, strMIMEType);
		m_bIsText = true;
		m_bIsHosted = bIsHosted;
		m_strMIMEType = strMIMEType;
		m_strHeaders = strHeaders;
		m_iStatusCode = iStatusCode;
		m_arrMarkup = arrMarkup;
	}
	
	
	
	/**
	 * The hosted flag is forced false here, and m_arrMarkup stays null because binary responses
	 * are read through GetBinaryBody.
	 */
	public GatewayContent(String strMIMEType, String strHeaders, int iStatusCode, byte[] arrBody)
	{
		logger.Info("GatewayContent : constructing binary response with status code {0} and Content-Type {1}", iStatusCode, strMIMEType);
		m_bIsText = false;
		m_bIsHosted = false;
		m_strMIMEType = strMIMEType;
		m_strHeaders = strHeaders;
		m_iStatusCode = iStatusCode;
		m_arrBody = arrBody;
	}
	
	/**
	 * The Location header and the body link are both formatted from one argument array, so they
	 * always carry the same URL.
	 */
	public GatewayContent(String strRedirectURL)
	{
		logger.Info("GatewayContent : constructing redirect response to URL {0}", strRedirectURL);
		m_bIsText = true;
		m_bIsHosted = false;
		m_strMIMEType = STR_REDIRECT_CONTENT_TYPE;
		m_iStatusCode = 302;
		String[] objects = new String[] { strRedirectURL };		
		m_strHeaders = XPFormat.Format(STR_REDIRECT_HEADERS, objects);
		// The markup is two rows of one cell each: row 0 holds Integer 1 and row 1 holds the
		// formatted HTML string.
		m_arrMarkup = new Object[2][1];
		m_arrMarkup[0][0] = new Integer(1);
		m_arrMarkup[1][0] = XPFormat.Format(STR_REDIRECT_BODY, objects);
	}
	

	public String GetMIMEType() 
	{
		try
		{
			logger.Debug("GatewayContent.GetMIMEType returning: {0}",m_strMIMEType);
			return m_strMIMEType;
		}
		catch (Exception exc)
		{
			String msg = Global.DescribeFuncForError(exc, new Object[] {"GatewayContent.GetMIMEType"});
			logger.Warn(exc,msg);				
			throw XPException.GetInstance(msg,exc);
		}
	}

	public Object[][] GetBody() 
	{
		try
		{
			// Any exception raised here, including one from ThrowException, is caught below,
			// logged and rethrown wrapped as an XPException.
			if (!m_bIsText)
				ThrowException("Error in GatewayContent.GetBody: GetIsText() returns false, so you must call GetBinaryBody() to get the content body.", 0x80004005);
			return m_arrMarkup;
		}
		catch (Exception exc)
		{
			String msg = Global.DescribeFuncForError(exc, new Object[] {"GatewayContent.GetBody"});
			logger.Warn(exc,msg);				
			throw XPException.GetInstance(msg,exc);
		}
	}

	public byte[] GetBinaryBody() 
	{
		try
		{
			// This is the mirror check of GetBody: text responses, including redirects, must be
			// read with GetBody.
			if (m_bIsText)
			{
				ThrowException("Error in GatewayContent.GetBinaryBody: GetIsText() returns true, so you must call GetBody() to get the content body.", 0x80004005);
			}
			return m_arrBody;
		}
		catch (Exception exc)
		{
			String msg = Global.DescribeFuncForError(exc, new Object[] {"GatewayContent.GetBinaryBody"});
			logger.Warn(exc,msg);				
			throw XPException.GetInstance(msg,exc);
		}
	}

	public String GetHeaders()
	{
		try
		{
			logger.Debug("GatewayContent.GetHeaders returning: {0}",m_strHeaders);
			return m_strHeaders;
		}
		catch (Exception exc)
		{
			String msg = Global.DescribeFuncForError(exc, new Object[] {"GatewayContent.GetHeaders"});
			logger.Warn(exc,msg);				
			throw XPException.GetInstance(msg,exc);
		}
	}

	public byte[] GetBinaryHeaders()
	{
		try
		{
			throw ThrowException("not implemented", 0x80004001);
		}
		catch (Exception exc)
		{
			String msg = Global.DescribeFuncForError(exc, new Object[] {"GatewayContent.GetBinaryHeaders"});
			logger.Warn(exc,msg);				
			throw XPException.GetInstance(msg,exc);
		}
		
	}

	public int GetStatusCode()
	{
		try
		{
			return m_iStatusCode;
		}
		catch (Exception exc)
		{
			String msg = Global.DescribeFuncForError(exc, new Object[] {"GatewayContent.GetStatusCode"});
			logger.Warn(exc,msg);				
			throw XPException.GetInstance(msg,exc);
		}
	}

	public boolean GetIsText()
	{
		try
		{
			return m_bIsText;
		}
		catch (Exception exc)
		{
			String msg = Global.DescribeFuncForError(exc, new Object[] {"GatewayContent.GetIsText"});
			logger.Warn(exc,msg);				
			throw XPException.GetInstance(msg,exc);
		}
	}
	
	// Only text responses can be in hosted display mode.
	public boolean IsHostedDisplayMode()
	{
		try
		{
			return m_bIsHosted && m_bIsText;
		}
		catch (Exception exc)
		{
			String msg = Global.DescribeFuncForError(exc, new Object[] {"GatewayContent.IsHostedDisplayMode"});
			logger.Warn(exc,msg);				
			throw XPException.GetInstance(msg,exc);
		}
	}

}
