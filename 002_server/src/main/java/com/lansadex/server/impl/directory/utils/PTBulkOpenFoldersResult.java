package com.lansadex.server.impl.directory.utils;

import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTFolder;

/**
 * This is the result delivered by opening folders in bulk.
 */
public class PTBulkOpenFoldersResult
{
	/**
	 * Pairs a requested folder ID with the opened folder and its access list.
	 */
	public int folderID;
	public IPTFolder folder;
	public IPTAccessList folderACL;
}
