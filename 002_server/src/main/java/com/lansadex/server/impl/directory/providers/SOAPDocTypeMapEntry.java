/*
 * Holds a section ID and an entry string as public fields set by the constructor.
 */
package com.lansadex.server.impl.directory.providers;

public class SOAPDocTypeMapEntry
{
	public int lSection;
	public String szEntry;

	public SOAPDocTypeMapEntry(int SectionID, String strEntry)
	{
		this.lSection = SectionID;
		this.szEntry = strEntry;
	}
}
