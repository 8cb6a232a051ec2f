/*
 * Callers get IPTSField handles from the field methods and IPTSQuery objects from the query
 * methods; the interface holds no state and leaves both to an implementation.
 */
package com.lansadex.server.search.ptapps;

import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSQuery;

/**
 * Collab-specific fields and queries. Common fields such as Name and URL come from
 * IPTSLansadexCollection.
 */
public interface IPTSCollabCollection extends IPTSLansadexCollection {

    
    // Fields
    abstract public IPTSField ACL();
    abstract public IPTSField ParentProjectName();
    abstract public IPTSField ParentProjectID();
    abstract public IPTSField ObjectTypeCode();
    abstract public IPTSField IconAltTextID();
    abstract public IPTSField URLPrefix();
    abstract public IPTSField PortletOrWSID();
    abstract public IPTSField PropertiesURLSuffix();
    abstract public IPTSField ParentProjectURLSuffix();
    
    // Queries
    abstract public IPTSQuery CollabServer();
    /**
     * The String[] overloads take an extra fields array; what it selects is left to the
     * implementation.
     */
    abstract public IPTSQuery CollabServer(String[] fields);
    abstract public IPTSQuery Project(int ProjectID);
    /**
     * Scoped by community ID rather than by a single project ID.
     */
    abstract public IPTSQuery ProjectsForCommunity(int CommunityID);
    abstract public IPTSQuery Project(int ProjectID, String[] fields);
    
} // interface IPTSCollabCollection
