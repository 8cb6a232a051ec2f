package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

/**
 * Represents an interface which can be migrated
 * 
 * File:         IPTMigratable.java
 */
public interface IPTMigratable extends IPTUnknown
{
    /**
    *Gets the object class ID associated with the object
    * @return object class ID
   */
   public int GetObjectClass();
    /**
    *get the object uuid associated with the object
    * @return object uuid associated with the object
   */
   public String GetObjectUUID();
   /**
    * set the object uuid associated with the object
    *    @param uuid object uuid associated with the object
   */
   public void SetObjectUUID(String uuid);
   /**
    * export migration bag
    * @param propertyBag property bag
    * @return The exported package
   */
   public IPTMigrationElement Export(IXPPropertyBag propertyBag);
   /**
    * import migration element
    * @param migrationElement migration element
    * @param propertyBag property bag
   */
   public void Import(IPTMigrationElement migrationElement, IXPPropertyBag propertyBag);
   /**
    * Store the object
   */
   public void StoreObject();
};
