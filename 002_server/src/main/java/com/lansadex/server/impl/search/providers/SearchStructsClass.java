/*
 * Holds the ordered SOAP struct field names for a basic search result (title, description,
 * open-document URL, image URL) and for a name/value pair; each name's array index is its position
 * in the struct.
 */
package com.lansadex.server.impl.search.providers;

public class SearchStructsClass {
	public final String[] m_vtBasicSearch = new String[4];
	public final String[] m_vtNamedValue;
	
	public SearchStructsClass(){
		String vtTitle = "title";
		m_vtBasicSearch[0] = vtTitle;
		String vtDescription = "description";
		m_vtBasicSearch[1] = vtDescription;
		String vtOpenDocumentURL = "openDocumentURL";
		m_vtBasicSearch[2] = vtOpenDocumentURL;
		String vtImageURL = "imageURL";
		m_vtBasicSearch[3] = vtImageURL;
		
		m_vtNamedValue = new String[2];
		String vtName = "name";
		m_vtNamedValue[0] = vtName;
		String vtValue = "val";
		m_vtNamedValue[1] = vtValue;
	}
}
