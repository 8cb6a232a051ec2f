package com.lansadex.server.impl.portlet.providers;

import com.lansadex.openfoundation.util.XPStringBuilder;

/**
 * Helpers shared by the portlet providers.
 */
public class PortletProviderConstants
{
	/**
	 * Escapes a value for a quoted JavaScript string inside a script block: backslashes, quotes
	 * and line breaks get a backslash, and "</" becomes "<\/" so the value cannot end the block.
	 * Null gives "".
	 */
	public static String escapeJS(String str)
	{
		if (null == str)
		{
			return "";
		}
		XPStringBuilder sb = new XPStringBuilder();
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
			case '\\': sb.Append("\\\\"); break;
			case '\'': sb.Append("\\'"); break;
			case '"': sb.Append("\\\""); break;
			case '\n': sb.Append("\\n"); break;
			case '\r': sb.Append("\\r"); break;
			case '/': sb.Append(i > 0 && str.charAt(i - 1) == '<' ? "\\/" : "/"); break;
			default: sb.Append(c);
			}
		}
		return sb.ToString();
	}
}
