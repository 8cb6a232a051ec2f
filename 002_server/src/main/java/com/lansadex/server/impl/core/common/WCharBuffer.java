package com.lansadex.server.impl.core.common;

import com.lansadex.openfoundation.util.XPStringBuilder;

public class WCharBuffer {


	    private XPStringBuilder m_builder;
	    private boolean m_bAcceptWhitespace;

	    // Construct a buffer with an initial capacity of iSize characters
	    // @param1: the initial capacity of the buffer [int]
	    public  WCharBuffer(int iSize)
	    {
	        m_builder = new XPStringBuilder(iSize);
	        m_bAcceptWhitespace = false;
	    }

	    // Add a character to the buffer
	    // @param1: the character to add to the buffer [char]
	    public void Add(char ch)
	    {
	        if (('\u0009' <= ch && '\r' >= ch) || ' ' == ch)
	        {
	            if (!m_bAcceptWhitespace)
	                return;

	            // Whitespace runs collapse to a single space
	            ch = ' ';
	            m_bAcceptWhitespace = false;
	        }
	        else
	        {
	            m_bAcceptWhitespace = true;
	        }

	        m_builder.Append(ch);
	    }

	    // The current contents of the buffer, without trailing whitespace
	    // @ret: the current contents of the buffer [String]
	    public String ToString()
	    {
	        int iLen = m_builder.GetLength();
	        if(iLen==0){
	        	return("");
	        }
	        String sOut = m_builder.ToString();
	        // Get rid of trailing space
	        if (!m_bAcceptWhitespace)
	        {
	            sOut = sOut.substring(0, sOut.length()-1);
	        }

	        return sOut;
	    }

	    // Clear the buffer for subsequent use
	    public void Clear()
	    {
	        // set the length to zero
	        m_builder.SetLength(0);
	        m_bAcceptWhitespace = false;
	    }
	
}
