package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.server.marshalers.PTException;

/**
 * IPTIndexer handles indexing cards and folders
 * 
 * File:         IPTIndexer.java
 * 
 */
public interface IPTIndexer
{
    /**
     * Cards carry a card browse list and a folder browse list, while IndexFolder takes one browse
     * list only.
     */
    void IndexCard( int cardID,
                         IPTCardPropertyValues propertyValues,
                         IPTAccessList cardBrowseACL,
                         IPTAccessList folderBrowseACL,
						 Object ancestors, 		
                         String documentPath,
                         String providerCLSID, boolean summarize);
    /**
     * Same leading card arguments as IndexCard, without the document path, the provider CLSID and
     * the final boolean.
     */
    void UpdateCard( int cardID,
                        IPTCardPropertyValues propertyValues,
                        IPTAccessList cardBrowseACL,
                        IPTAccessList folderBrowseACL,
						 Object ancestors);
    void IndexFolder(int folderID, IXPPropertyBag propertyBag, IPTAccessList browseACL, Object ancestors);
    /**
     * The ID arrays here and in UnindexFolders and RemoveAdminObjects are untyped Objects, so the
     * compiler does not check their element type.
     */
    void UnindexCards(Object objectIDsToDelete);
    void UnindexFolders(Object objectIDsToDelete);
    void IndexAdminObject(int adminObjectType, int adminObjectId);
    void RemoveAdminObjects(int classID, Object idsToDelete);
    Object CommitAll(int completeTimeout);
	Object CommitAll();
    Object GetSettings(int settingID);
    void SetSettings(int settingID, Object value);
    IXPPropertyBag RetrieveStatus();
    IPTIndexer Clone();
    // Controls for Query Adapter
    int LoadQuery(Object searchFilter);
    /**
     * Takes a profiler mode int, where CommitAll(int) takes a timeout.
     */
    Object CommitAsProfiled(int profilerMode);
    /**
     * LoadQuery returns an int, which is the type this second argument expects.
     */
    boolean Matched(int cardId, int queryIdStoredWhenQueryWasLoaded);
    void ClearProfile();
    String SummarizeDocument(String filePath);
     
    /**
     * Wait until all index requests have been processed by the indexer.
     * 
     * @param timeout  int, indexer wait timeout
     * @return String, exception information from the callable that attempts to look for    index requests, null otherwise
     * @throws PTException
     */
    String waitForAllIndexRequestsToComplete(int timeout) throws PTException;
    
    /**
     * Function used internally to spawn call to Indexer API's ::RunProfile
     */
    Object RunProfile(String handlerName);
    
    /**
     * Function used internally to spawn call to Indexer API's :SemanticRunProfile_IsDocInClass
     */
    boolean RunSingleQueryProfile(String queryPath, String cardXML);
}
