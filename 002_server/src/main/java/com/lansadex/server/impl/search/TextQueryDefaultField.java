/*
 * Defines the textQueryDefault alias, whose text queries go to the "ptsearch" field and which has
 * no returned text field. TextQuery compares against FIELD_NAME to handle "*" and negation
 * differently for this alias.
 */
package com.lansadex.server.impl.search;

import com.lansadex.server.search.PTSFieldType;

/** Alias field for text queries against the default search field. */

public class TextQueryDefaultField extends AInternalField implements IInternalField
{
	public static final String FIELD_NAME = "textQueryDefault";
	
	public TextQueryDefaultField ()
	{
		super(FIELD_NAME, true, false, PTSFieldType.STRING);
	}
	
	public String getPrimaryTextQueryFieldName(String language)
	{
		return "ptsearch";
	}
	
	public String getPrimaryReturnedTextFieldName(String language)
	{
		return null;
	}
}
