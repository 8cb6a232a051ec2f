/*
 * Plain holder for one map section: its ID, format ID, name and description strings, and a flag
 * taken from the constructor's last argument.
 */
package com.lansadex.server.impl.directory.providers;

class WebDocTypeMapSection
{
	WebDocTypeMapSection( int sec, int format, String name, String Desc, boolean id)
	{
		lSection = sec;
		lPropBagFormatID = format;
		uiSectionName = name;
		uiSectionDesc = Desc;
		bFixedDocumentIdentifierList = id;
	}
	
	int lSection;
	int lPropBagFormatID;
	String uiSectionName, uiSectionDesc;
	boolean bFixedDocumentIdentifierList;
};
