/*
 * Declares the migration package service. It exports objects into a package, imports them from a
 * file path or a byte array, tracks per-object migration status and history, and maps UUIDs
 * between source and target portals. Export is split into InitializeForExport,
 * StoreObjectInExportPackage and EndExport. Import is split into InitializeForImport, then
 * RetrieveObjectFromImportPackage or PerformImport, then EndImport or CancelImport.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPHashtable;

/**
 * Migration manager which will allow you to import and export 
 * migration packages
 * 
 * File:         IPTMigrationManager.java
 * 
 */


public interface IPTMigrationManager
{
    
    /**
     * QueryObjectsByStatusCount takes the same status and queryFilter but no class ID or row
     * ints.
     */
    public IPTQueryResult QueryObjectsByStatus(int classID, int status, int skipRows, int maxRows, Object[][] queryFilter);
    public int GetObjectCount(int classID);
    public void PurgeMigrationProfile(String sourcePortalUUID);
    public boolean ObjectExistsInSystem(IPTMigrationElement migrationElement);
    public boolean ObjectExistsInPackage(String uuid);
    public IPTMigrationElement CreateEmptyMigrationElement();
    /**
     * Returns an Object[] rather than a single ID, while the reverse call, ObjectIDToUUID, needs
     * both a class ID and an object ID.
     */
    public Object[] UUIDToObjectID(String uuid);
    public IPTQueryResult QueryObjectsByStatusCount(int status, Object[][] queryFilter);
    public void InitializeForExport(String packageName);
    public void StoreObjectInExportPackage(IPTMigrationElement migrationObject);
    public void EndExport();
    public IPTMigrationElement ExportObject(int classId, int objectId, IXPPropertyBag options);
    /**
     * There are two import sources: a file location string, or the package bytes held in memory.
     */
    public void InitializeForImport(String fileLocation);
    public void InitializeForImport(byte[] packageData);
    /**
     * Mappings are keyed by source portal UUID, the same UUID that PurgeMigrationProfile takes.
     */
    public void StoreMappingInProfile(String sourcePortalUUID, String oldUUID, String targetUUID);
    public String LookupMappingInProfile(String sourcePortalUUID, String uuidToMap);
    public IPTMigrationElement RetrieveObjectFromImportPackage(int index, int classID);
    public void EndImport();
    public boolean CheckObjectCreationRights();
    /**
     * Turns a migration element into an IPTMigratable using a separate migrationConfig bag, the
     * same IXPPropertyBag type that IPTMigratable.Import receives alongside the element.
     */
    public IPTMigratable InflateObjectForImport(IPTMigrationElement migrationElement, IXPPropertyBag migrationConfig, boolean resolveObject);
    public String GetPackageSourcePortalUUID();
    public String GetPackageSourcePortalVersion();
    /**
     * Sets one status for many objects of a single class at once; QueryMigrationStatus reads the
     * status back for one object as an int.
     */
    public void BulkSetMigrationStatus(int classID, int[] objectIDs, int status, String extras);
    public int QueryMigrationStatus(int classID, int objectID);
    public IPTQueryResult QueryMigrationHistory(int classID, int objectID);
    public void UpdateHistory(IPTMigrationElement migrationElement);
    /**
     * The Count variant takes no class ID or paging arguments.
     */
    public IPTQueryResult QueryStatusForMigrationRequestor(int classID, int skipRows, int maxRows);
    public IPTQueryResult QueryStatusForMigrationRequestorCount();
    /**
     * User data items are String values keyed by a secondary index; RetrieveAllUserDataNames
     * returns the names as a String[].
     */
    public String ReadUserDataItemFromPackage(String secondaryIndex);
    public void WriteUserDataItemToPackage(String secondaryIndex, String optionalValue);
    public String[] RetrieveAllUserDataNames();
    public String GenerateNewUUID();
    public String ObjectIDToUUID(int classID, int objectID);
    public void BulkSetMigratedStatusByUUID(Object[] statusArray);
    /**
     * The web service ID is the same key that WriteMWSDataItemToPackage takes.
     */
    public IPTMigrationProvider GetProvider(int webServiceID);
    public void WriteMWSDataItemToPackage(int webServiceID, String remoteClassList);
    public void ImportMigrationWebServices();
    /**
     * objectsToMigrate is an array of XPArrayList; the four booleans choose whether to create new
     * instances, import ACLs, overwrite remote servers and remember dependency settings.
     */
    public void PerformImport(XPArrayList[] objectsToMigrate, boolean createNewObjectInstances, boolean importACLs, boolean overwriteRemoteServers, boolean rememberDependencySettings);
    public int GetObjectClassIndex(int classID);
    public int ResolveObject(IPTMigrationElement migrationElement, boolean resolveObject);
    public void CancelImport();
    public XPHashtable GetMWSRemoteData();
}
