/*
 * Holds a header field's name, description and info level, plus whether its value is a date/time.
 */
package com.lansadex.server.impl.directory.providers;

public class HeaderField
{
	public String uiName;                            
	public String uiDescription;                     
	public int dwInfoLevel;
	protected boolean bIsDataTime;
	
	public HeaderField(String name,String desc,int info, boolean istime){
		uiName=name;
		uiDescription=desc;
		dwInfoLevel=info;
		bIsDataTime=istime;	
	}
}
