/*
 * Exception carrying an int error code beside its message and optional cause; GetMessage puts the
 * code in front of the text.
 */
package com.lansadex.server.marshalers;

import com.lansadex.openfoundation.util.XPException;

public class PTException extends XPException {

    private int m_Code = -1;

    public PTException(String message, int errCode) {
        this(null,message,errCode);
    }

    public PTException(Exception e, String message, int errorCode) {
        super(message, e);
        m_Code = errorCode;
    }

    public int GetErrorCode() {
        return m_Code;
    }

    public Exception GetNestedException(){
        return (Exception)GetInnerException();
    }

    @Override
    public String GetMessage(){
        // For example, code 42 with message "Timeout" yields "42 - Timeout".
        return ""+GetErrorCode()+" - "+super.GetMessage();
    }

}
