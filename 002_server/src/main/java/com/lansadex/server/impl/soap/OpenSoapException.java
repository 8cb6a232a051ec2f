/*
 * SOAP parsing error built from a message, a cause, both or neither; SOAPParser throws it without
 * throws clauses, so it is unchecked.
 */
package com.lansadex.server.impl.soap;

import com.lansadex.openfoundation.util.XPException;

public class OpenSoapException extends XPException {
    public OpenSoapException() {
    }
    
    public OpenSoapException(String errorMsg, Throwable ex) {
        super(errorMsg, ex);
    }
    
    public OpenSoapException(String error){
        super(error);
    }
    
    public OpenSoapException(Throwable ex) {
        super(ex);
    }
}
