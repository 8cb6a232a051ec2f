package com.lansadex.server.search.ptapps;

import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSSearchableCollection;

/**
 * Fields shared by all com.lansadex object types. The portal, collab and content interfaces extend
 * this and add their own fields and queries.
 */
public interface IPTSLansadexCollection extends IPTSSearchableCollection {

    // Fields common to all document types in the com.lansadex prefix

    abstract public IPTSField Application();
    abstract public IPTSField ObjectType();
	abstract public IPTSField CategorizableObjectType(); // Each PT class is categorizable as one of its ancestor object types
    abstract public IPTSField Name();
    abstract public IPTSField Description();
    abstract public IPTSField Language();
    abstract public IPTSField Created();
    abstract public IPTSField LastModified();
    abstract public IPTSField IconURL();
    abstract public IPTSField IconUUID();
    abstract public IPTSField URL();
    abstract public IPTSField TextContent();
    abstract public IPTSField Excerpt();
    
} // interface IPTSLansadexCollection
