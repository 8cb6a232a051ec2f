package com.lansadex.server.impl.webservice;

/**
 * Pairs one content block with its type, so XUIContent can decide when rendering whether to
 * transform the block or pass it through.
 */
class XUIContentWrapper
{// Wrapper class intended to assist in the storage of XUIContent components
    // It keeps track of Content as well as the Type of content the Content is.  (SCI content vs non-SCI markup, etc.)

    static final int CONTENT_TYPE_MARKUP = 0;
    static final int CONTENT_TYPE_SCI = 1;
    
    String m_sContent = null;
    /**
     * -1 means no type is set. GetMarkupFragment logs and skips any value other than the two
     * constants.
     */
    int m_nContentType = -1; // One of the CONTENT_TYPE_ constants
    
    private XUIContentWrapper(){}// hide default constructor since class is not to be constructed this way.
    
    XUIContentWrapper( String sContent, int nContentType )
    {// needs initial values for constructor.
        m_sContent = sContent;
        m_nContentType = nContentType;
    }
    
    String GetContent()
    {// Retrieve Content stored here
        return m_sContent;
    }
    
    int GetContentType()
    {// retrieves Content Type
        return m_nContentType;
    }
}
