package com.lansadex.server.impl.directory.providers;

/**
 * Plain holder for one document type map section. All fields are public and set only by the
 * constructor.
 */
public class FileDocTypeMapSection {
    // my little openstructs...
    public int lSection;                             
    public int lPropBagFormatID;                     
    public String uiSectionName;                     
    public String uiSectionDesc;                     
    public int lFixedDocumentIdentifierList;  // is the number of the fixed identifier list (used as an index).
                                              // if == -1, none applies
    // constructor...
    public FileDocTypeMapSection(int Sec,   
                   int Format,
                   String SecName,
                   String SecDesc,
                   int list
                    ) {
        lSection = Sec;
        lPropBagFormatID = Format;
        uiSectionName = SecName;
        uiSectionDesc = SecDesc;
        lFixedDocumentIdentifierList = list;
    }
}
