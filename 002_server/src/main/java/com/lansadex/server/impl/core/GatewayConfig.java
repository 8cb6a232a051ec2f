/*
 * Holds process-wide binary gateway settings in one lazily created instance that callers reach
 * through GetSingleton. Fields start at false, null and zero until their setters run. The gateway
 * reports as enabled only when both the enabled flag and the filter-loaded flag are set, so the
 * two setters may be called in either order.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.util.XPStringUtility;

/**
 * Server side ServerConfig property holder for binary gateway settings.
 * 
 */
public class GatewayConfig
{
	private static GatewayConfig m_s_singleton= null;
	
	private boolean m_bEnabled;
	private String  m_strTempDir;
	private int  	m_lMaxUploadSize;
	private int  	m_lMinUploadSize;
	private boolean m_bGatewayFilterLoaded;
	
	private GatewayConfig()
	{	
		m_bEnabled = false;
		m_strTempDir = null;
		m_lMaxUploadSize = 0;
		m_lMinUploadSize = 0;
		m_bGatewayFilterLoaded = false;
	}
	
	public static synchronized GatewayConfig GetSingleton()
	{
		if ( null == m_s_singleton )
		{
			m_s_singleton = new GatewayConfig();
		}

		return m_s_singleton;
	}
		
	public boolean IsBinaryGatewayEnabled() 
	{ 
	  // Both flags must be true; enabling without a loaded filter still reports false.
	  return m_bEnabled && m_bGatewayFilterLoaded; 
	}
	
	public void EnableBinaryGateway( boolean bEnabled ) 
	{ 
		m_bEnabled = bEnabled; 
	}
	
	public String GetTempDir()
	{
		return m_strTempDir;
	}
	
	public void SetTempDir( String strTempDir)
	{
          // A null argument keeps the previous directory; any other value is stored ending in the
          // path separator.
          if(null != strTempDir)
            m_strTempDir = NormalizeDirectoryName(strTempDir);
	}
	
	public int GetMinBinaryUploadSize()
	{
		return this.m_lMinUploadSize;
	}
	
	public void SetMinBinaryUploadSize( int lMinUploadSize)
	{
		m_lMinUploadSize = lMinUploadSize;
	}
	
	public int GetMaxBinaryUploadSize()
	{
		return this.m_lMaxUploadSize;
	}
	
	public void SetMaxBinaryUploadSize( int lMaxUploadSize)
	{
		m_lMaxUploadSize = lMaxUploadSize;
	}
	
	public boolean IsBinaryGatewayFilterLoaded()
	{
		return m_bGatewayFilterLoaded;
	}
	
	public void BinaryGatewayFilterLoaded( boolean bLoaded )
	{
		m_bGatewayFilterLoaded = bLoaded;
	}
	
	/**
	 * Appends the separator unless the name already ends with it, so "tmp" gains one and a
	 * terminated name returns unchanged; null passes through.
	 */
	public static String NormalizeDirectoryName(String strDirName) {
	    if ((null != strDirName) && (!XPStringUtility.EndsWith(strDirName,
	            XPFile.GetPathSeparator()))) {
	        return (strDirName + XPFile.GetPathSeparator());
	    } else {
	        return strDirName;
	    }
	}
}
