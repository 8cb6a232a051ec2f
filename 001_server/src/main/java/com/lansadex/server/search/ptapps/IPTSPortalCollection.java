/*
 * Implementations hand out IPTSField handles for properties, ACLs, directory placement and admin
 * attributes, and IPTSQuery factories for the document directory, admin directory, communities,
 * portlet types, user types and single items.
 */
package com.lansadex.server.search.ptapps;

import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.exceptions.PTSInvalidSearchException;

/**
 * Portal fields and queries. The common fields are inherited from IPTSLansadexCollection.
 */
public interface IPTSPortalCollection extends IPTSLansadexCollection{
	
	 // Fields - all document types
    abstract public IPTSField Property(String propertyName)throws PTSInvalidSearchException;    
    /**
     * The two Property lookups, by name or by numeric ID, are the only field accessors here
     * declared to throw PTSInvalidSearchException.
     */
    abstract public IPTSField Property(int propertyID) throws PTSInvalidSearchException;
    abstract public IPTSField ObjectID();
    abstract public IPTSField ClassID();
    /**
     * Five separate ACL fields, one per access level, where the collab and content interfaces each
     * declare a single ACL().
     */
    abstract public IPTSField ReadACL();
    abstract public IPTSField FolderACL();
    abstract public IPTSField SelectACL();
    abstract public IPTSField EditACL();
    abstract public IPTSField AdminACL();

    // Document Directory
    abstract public IPTSField ParentFolderIDs();
    abstract public IPTSField AncestorFolderIDs();
    abstract public IPTSField FolderPath();
	abstract public IPTSField Categories();
    abstract public IPTSField FolderDepth();
    
    // Admin types
    abstract public IPTSField CommunityLinks();
    abstract public IPTSField ProviderClassUUID();
    abstract public IPTSField EmailAddress();
    abstract public IPTSField CrawlerTag();
    abstract public IPTSField DocumentTypeID();
    abstract public IPTSField DocUploadServer();
    abstract public IPTSField DocUploadID();
    
    // Specifically for admin directory
    abstract public IPTSField NameSortKey();
    
    // Runtime UI items
    abstract public IPTSField PortletType();
    abstract public IPTSField PortletAlignment();
    abstract public IPTSField PortletUserInterfaces();

    // Dynamic
    abstract public IPTSQuery DocDirectory();
    abstract public IPTSQuery DocDirectory(String folderPath);
    /**
     * Folder-scoped form: includeSubfolders decides whether subfolders join the scope, and a
     * rollup list is given as a String array.
     */
    abstract public IPTSQuery DocDirectory(int folderID, boolean includeSubfolders, String[] rollupList);
    abstract public IPTSQuery AdminDirectory();
    abstract public IPTSQuery AdminDirectory(String typeClass);
    abstract public IPTSQuery AdminDirectory(String[] rollupList);
    /**
     * Same shape as the folder-scoped DocDirectory, but keyed by class ID.
     */
    abstract public IPTSQuery AdminDirectory(int classID, boolean includeSubfolders, String[] rollupList);
    abstract public IPTSQuery Community(int communityID);
    /**
     * Takes bundle IDs and classifications as int arrays, plus flags for including remote and
     * hidden portlets.
     */
    abstract public IPTSQuery portletTypes(int[] bundleIDs , int[] classifications, boolean includeRemotes, boolean includeHiddens);
    abstract public IPTSQuery userTypes(boolean includeUsers, boolean includeGroups);
    /**
     * Targets one item by its class ID and object ID pair.
     */
    abstract public IPTSQuery specificPortalItem(int classID, int objectID);
    
    // Utility methods specific to Portal
    abstract public String classIdToObjectType(int classID);

} //interface IPTSPortalCollection
