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
     * Cards carry separate view and edit access lists, while IndexFolder takes a view list only.
     */
    void IndexCard( int cardID,
                         IPTCardPropertyValues cardActiveValues,
                         IPTAccessList vcardviewACL,
                         IPTAccessList vcardeditACL,
						 Object unknownValue, 		
                         String classID,
                         String mounteduserid, boolean fearly);
    /**
     * Same leading card arguments as IndexCard, without the class ID, the mounted user ID and the
     * final boolean.
     */
    void UpdateCard( int cardID,
                        IPTCardPropertyValues cardActiveValues,
                        IPTAccessList cardviewACL,
                        IPTAccessList cardeditACL,
						 Object unknownValue);
    void IndexFolder(int folderID, IXPPropertyBag propertyBag, IPTAccessList fviewACL, Object unknownValue);
    /**
     * The ID arrays here and in UnindexFolders and RemoveAdminObjects are untyped Objects, so the
     * compiler does not check their element type.
     */
    void UnindexCards(Object cardArray);
    void UnindexFolders(Object folderArray);
    void IndexAdminObject(int adminObjectType, int adminObjectId);
    void RemoveAdminObjects(int adminObjectType, Object pidadminobjectArray);
    Object CommitAll(int indexesToHit);
	Object CommitAll();
    Object GetSettings(int adapterTypeToGetSettingsFrom);
    void SetSettings(int adapterTypeToSettingsFrom, Object propertyBagToApplyToAdapter);
    IXPPropertyBag RetrieveStatus();
    IPTIndexer Clone();
    // Controls for Query Adapter
    int LoadQuery(Object sqlQuery);
    /**
     * Takes the same int argument that CommitAll(int) takes.
     */
    Object CommitAsProfiled(int indexesToHit);
    /**
     * LoadQuery returns an int, which is the type this second argument expects.
     */
    boolean Matched(int cardId, int queryIdStoredWhenQueryWasLoaded);
    void ClearProfile();
    String SummarizeDocument(String cardXML);
     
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
