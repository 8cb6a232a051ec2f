package com.lansadex.server.impl.directory.accessors;

public class DirectoryAccessorConstants
{

    /**
     * Property bag format codes, one per accessor source: file, Notes and Exchange, numbered
     * consecutively from 4000.
     */
    public static final int PT_PROPBAG_FORMAT_FILE_ACCESSOR_DOC = 4000;   
    public static final int PT_PROPBAG_FORMAT_NOTES_ACCESSOR_DOC = 4001;   
    public static final int PT_PROPBAG_FORMAT_EXCHANGE_ACCESSOR_DOC = 4002;   

    //Name of the Lansadex Document format property bag for document from archiver/file accessor format
    public static final String PT_PROPBAG_FILE_NAME = "PTC_FILE";

    //Name and description of the Lansadex Document format
    public static final String PT_DOCUMENT_FORMAT_NAME = "Lansadex Document Format";
    public static final String PT_DOCUMENT_FORMAT_DESC = "The Lansadex Document Format represents the format of the source document (e.g. Microsoft Word or Lotus Notes)";
}
