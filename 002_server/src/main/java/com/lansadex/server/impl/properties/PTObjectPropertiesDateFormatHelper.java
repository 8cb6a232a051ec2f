/*
 * Builds a new XPDateFormat for one of five numeric format codes: either a long date-time style,
 * or a short style whose pattern is replaced by a fixed month/day/year layout.
 */
package com.lansadex.server.impl.properties;

import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPException;

public class PTObjectPropertiesDateFormatHelper {
	public static final int CUSTOM_DATE_FORMAT = 1;
	public static final int CUSTOM_DATE_FORMAT_2 = 2;
	public static final int LONG_DATE_FORMAT = 3;
	public static final int CUSTOM_DATE_ONLY_FORMAT = 4;
	public static final int CUSTOM_DATE_ONLY_FORMAT_2 = 5;
	
	private static final String g_formatPatternEODDate = "MM/dd/yyyy hh:mm:ss a";
	private static final String g_formatPatternEODDate2 = "M/d/yyyy h:m:s a";
	private static final String g_formatPatternEODDateOnly = "MM/dd/yyyy";
	private static final String g_formatPatternEODDateOnly2 = "M/d/yyyy";
	
	/**
	 * Each call returns a new instance. Any other code, 0 included, throws an XPException that
	 * names the code.
	 */
	public static XPDateFormat CreateDateFormat(int _nFormatType) 
	{
		XPDateFormat newFormat;
		
		switch(_nFormatType)
		{
		case LONG_DATE_FORMAT: 
			newFormat = XPDateFormat.GetDateTimeInstance(1, 1);
			break;
		// The custom cases start from style 3 and then replace its pattern, so only the pattern
		// decides the layout. The _2 variants use single-letter fields, which do not zero-pad
		// single-digit values.
		case CUSTOM_DATE_FORMAT:
			newFormat = XPDateFormat.GetDateTimeInstance(3, 3);
			newFormat.ApplyPattern(g_formatPatternEODDate);
			break;
		case CUSTOM_DATE_FORMAT_2:
			newFormat = XPDateFormat.GetDateTimeInstance(3, 3);
			newFormat.ApplyPattern(g_formatPatternEODDate2);
			break;
		case CUSTOM_DATE_ONLY_FORMAT: 
			newFormat = XPDateFormat.GetDateTimeInstance(3, 3);
			newFormat.ApplyPattern(g_formatPatternEODDateOnly);
			break;
		case CUSTOM_DATE_ONLY_FORMAT_2:
			newFormat = XPDateFormat.GetDateTimeInstance(3, 3);
			newFormat.ApplyPattern(g_formatPatternEODDateOnly2);
			break;
		default:
			throw new XPException("Attempted to create unknown date format "+_nFormatType);
		}
		return newFormat;
	}
}
