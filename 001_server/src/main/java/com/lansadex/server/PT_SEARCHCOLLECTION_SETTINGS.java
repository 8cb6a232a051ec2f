package com.lansadex.server;

// the class to hold the specified search collection settings
public final class PT_SEARCHCOLLECTION_SETTINGS 
{
	// the installation path for search, which is used to find all other directories and/or files
	public final static int PT_SEARCHCOLLECTION_INSTALL_PATH           = 1;  // string
	
	// this is the caching path for the search schema file
	public final static int PT_SEARCHCOLLECTION_SCHEMA_PATH            = 2;  // string

	// this is the path to the collection on disk
	public final static int PT_SEARCHCOLLECTION_COLLECTION_PATH        = 3;  // string
	
	// the path and name for a log file
	public final static int PT_SEARCHCOLLECTION_LOGFILE_PATH           = 4;  // string

	// the language of the searchable documents in this collection
	public final static int PT_SEARCHCOLLECTION_LANGUAGE               = 5;  // int

	// the character mappings to apply, for example euro-us
	public final static int PT_SEARCHCOLLECTION_CHARMAP                = 6;  // string
	
	// tells the DASearch whether the property mappings
	// have changed and need to be updated. effectively an implicit action
	public final static int PT_SEARCHCOLLECTION_PROPMAP_DIRTY          = 7;  // bool
	
	// tells the DASearch whether the connections parameters
	// (LOGON, PASSWORD) have changed and need to be updated. (implicit action)
	public final static int PT_SEARCHCOLLECTION_CONNECT_PARAMS_DIRTY   = 8;  // bool
}
