package com.lansadex.server.impl.core.common;

import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Wraps one URI string and its URIParser. The secure flag is set in the constructor, while
 * Authority and Path are derived from the parser offsets on first use.
 */
public class URIInfo
{
	String              m_UrlAuthority       =null;
	String              m_UrlPath            =null;
	boolean             m_bSecure            =false;
	private static OpenLogger logger =  OpenLogService.GetLogger(PortalLogComponents.Core, URIInfo.class);
	
	String m_sURI; 
	URIParser     m_pURIParser;
	    //initializes a new instance of the URIInfo class.
	 public URIInfo(String sURI)
	{
        m_sURI = sURI;
        // The parser must run before the getters below are read, because until FindURIReferenceEnd
        // runs every offset is -1. A null sURI makes that call throw XPException.
        m_pURIParser = new URIParser(m_sURI);
        m_pURIParser.FindURIReferenceEnd();
        InternalPopulateSecure();
    }
	 
	 
	    //
	    //returns the URI string authority, lower-cased
	    //eg.
	    //in this example http://mycomputer/websites/default.aspx?x=1
	    //the authority is mycomputer
	    //the result is cached after the first call
	    //
	 public String Authority() 
	{
	        if (m_UrlAuthority == null) 
	        {
	            logger.Debug("URIInfo.Authority() - first time getting authority, populating authority for URI: {0}", m_sURI);
	            InternalPopulateAuthority();
	        }

	        logger.Debug("URIInfo.Info() - authority for URI '" + "{0}' is '" + "{1}'", m_sURI,  m_UrlAuthority); 

	        return m_UrlAuthority;
	    }

	 private void InternalPopulateAuthority()
	{
	        //grab start and end counters for the authority from the parser
	        int nAuthStart = m_pURIParser.getAuthStart();
	        int nAuthEnd = m_pURIParser.getAuthEnd();

	        //didn't find any, use empty string
	        if (nAuthStart == -1) 
	        {
	            // An empty string is still non-null, so Authority() does not populate again for a
	            // URI without an authority.
	            m_UrlAuthority = "";
	            return;
	        }

	        //strip off a trailing colon (in the case when there is no explicit port
	        //number) 
	        String strServer = XPStringUtility.Substring(m_sURI,nAuthStart,nAuthEnd);
	        if (XPStringUtility.CharAt(strServer,strServer.length()-1) == ':')
	        {
	        	strServer = XPStringUtility.Substring(strServer,0,strServer.length()-1);
	        }

	        strServer = XPStringUtility.ToLowerCase(strServer);
	         
	        m_UrlAuthority = strServer;
	    }

	    //returns the URI string path up to (not including) the last slash
	    //eg.
	    //in this example http://mycomputer/websites/default.aspx?x=1
	    //the path is /websites
	    //if no explicit path is found, "/" is used
	    //the result is cached after the first call

	 public String Path() 
	{
	        if (m_UrlPath == null) 
	        {
	            logger.Debug("URIInfo.Path() - first time getting authority, populating path for URI: {0}", m_sURI);
	            InternalPopulatePath(); 
	        }

	        logger.Info("URIInfo.Path() - path for URI '" + "{0}" + "' is '" + "{1}'", m_sURI, m_UrlPath); 
	        return m_UrlPath;
	    }

	 private void InternalPopulatePath()
	{
	            int nPathStart = m_pURIParser.getPathStart();
	            int nPathEnd = m_pURIParser.getPathEnd();

	            if (nPathStart == -1 || nPathStart == nPathEnd) 
	            {
	                logger.Debug("URIInfo.InternalPopulatePath() - no explicit path found, using path '/' for URI: {0}", m_sURI);
	                m_UrlPath = "/";
	                return;
	            }

	            //strip off the file
	            int nIndexLastSlash = XPStringUtility.LastIndexOf(XPStringUtility.Substring(m_sURI, 0, nPathEnd),'/');
	            if (nIndexLastSlash == nPathStart)
	            {
	                    m_UrlPath = "/";
	            }
	            else
	            {
	                // The end offset is exclusive, so the last slash is dropped. In the example
	                // above, start 17 and last slash 26 give "/websites".
	                String str = XPStringUtility.Substring(m_sURI, nPathStart, nIndexLastSlash);
	                m_UrlPath = str;
	            }
	}
	    

	 public boolean IsSecure() 
	{ 
	            return m_bSecure; 
	}
	 //the URI is secure when its scheme is HTTPS (case-insensitive)
	 private void InternalPopulateSecure() 
	 {
	            // With no colon there is no scheme, so the URI is not secure.
	            int nColon =  XPStringUtility.IndexOf(m_sURI,':');
	            if (nColon == -1) 
	            {
	                m_bSecure = false;
	                return;
	            }

	            String strProtocol = XPStringUtility.Substring(m_sURI, 0, nColon);
	            strProtocol = strProtocol.trim();
	            if (XPStringUtility.CompareIgnoreCase("HTTPS", strProtocol) == 0) 
	            {
	                m_bSecure = true;
	            }
	            else 
	            {
	                m_bSecure = false;
	            }
	        }
	    

}
