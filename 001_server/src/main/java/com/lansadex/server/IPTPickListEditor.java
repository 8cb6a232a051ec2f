/*
 * Edits a pick list by replacing its items from a 2D array or removing them all.
 */
package com.lansadex.server;

public interface IPTPickListEditor extends IPTUnknown
	{
	void SetItems (Object[][] pickListAr);
	void RemoveAll ();
	}
