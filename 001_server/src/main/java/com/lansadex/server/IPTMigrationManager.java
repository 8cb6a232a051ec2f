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
     * QueryObjectsByStatusCount takes the same status type and Object[][] argument but no index or
     * row ints.
     */
    public IPTQueryResult QueryObjectsByStatus(int statusType, int statusIndex, int calcOffset, int numRows, Object[][] connection);
    public int GetObjectCount(int statusType);
    public void PurgeMigrationProfile(String profileName);
    public boolean ObjectExistsInSystem(IPTMigrationElement purtleElement);
    public boolean ObjectExistsInPackage(String uuid);
    public IPTMigrationElement CreateEmptyMigrationElement();
    /**
     * Returns an Object[] rather than an int. The reverse lookup, ObjectIDToUUID, takes both a
     * class ID and an object ID.
     */
    public Object[] UUIDToObjectID(String uuid);
    public IPTQueryResult QueryObjectsByStatusCount(int statusType, Object[][] connection);
    public void InitializeForExport(String packageName);
    public void StoreObjectInExportPackage(IPTMigrationElement migrationObject);
    public void EndExport();
    public IPTMigrationElement ExportObject(int classId, int objectId, IXPPropertyBag options);
    /**
     * An import can start from a file location String or from package bytes already in memory.
     */
    public void InitializeForImport(String fileLocation);
    public void InitializeForImport(byte[] purtlePackage);
    /**
     * Mappings are keyed by profile name, the same name that PurgeMigrationProfile takes.
     */
    public void StoreMappingInProfile(String profileName, String oldUUID, String targetUUID);
    public String LookupMappingInProfile(String profileName, String uuidToMap);
    public IPTMigrationElement RetrieveObjectFromImportPackage(int objectClass, int index);
    public void EndImport();
    public boolean CheckObjectCreationRights();
    public IPTMigratable InflateObjectForImport(IPTMigrationElement migrationElement, IXPPropertyBag policy, boolean verbose);
    public String GetPackageSourcePortalUUID();
    public String GetPackageSourcePortalVersion();
    /**
     * One status value is applied to every ID in the array, all under the single class ID.
     */
    public void BulkSetMigrationStatus(int classID, int[] objectIDs, int status, String extras);
    public int QueryMigrationStatus(int classID, int objectID);
    public IPTQueryResult QueryMigrationHistory(int classID, int objectID);
    public void UpdateHistory(IPTMigrationElement migrationElement);
    /**
     * The Count variant takes no requestor ID or paging arguments.
     */
    public IPTQueryResult QueryStatusForMigrationRequestor(int requestorID, int indexofFirstElement, int numberOfElements);
    public IPTQueryResult QueryStatusForMigrationRequestorCount();
    public String ReadUserDataItemFromPackage(String secondaryIndex);
    public void WriteUserDataItemToPackage(String secondaryIndex, String optionalValue);
    public String[] RetrieveAllUserDataNames();
    public String GenerateNewUUID();
    public String ObjectIDToUUID(int classID, int objectID);
    public void BulkSetMigratedStatusByUUID(Object[] statusArray);
    public IPTMigrationProvider GetProvider(int index);
    public void WriteMWSDataItemToPackage(int className, String remoteClassList);
    public void ImportMigrationWebServices();
    /**
     * The four booleans are positional, so swapping two of them still compiles.
     */
    public void PerformImport(XPArrayList[] importOptionBag, boolean objectUUIDArray, boolean ignoreErrors, boolean overwriteExisting, boolean secondaryIndex);
    public int GetObjectClassIndex(int classID);
    public int ResolveObject(IPTMigrationElement migrationElement, boolean policyList);
    public void CancelImport();
    public XPHashtable GetMWSRemoteData();
}
