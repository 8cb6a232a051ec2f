/*
 * Pairs a MIME type string with a file extension, both set once by the constructor.
 */
package com.lansadex.server.impl.directory.providers;

public class MIME_Mapping {
    public String sType;                          
    public String sExtension;                     
    public MIME_Mapping(String Type, String Extension) {
        sType=Type;
        sExtension=Extension;
    }
}
