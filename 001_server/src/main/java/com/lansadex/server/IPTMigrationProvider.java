package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

/**
 * Migration framework support for external provider.
 * 
 * File:         IPTMigrationProvider.java
 * 
 */


public interface IPTMigrationProvider
{    
    /**
     * Returns the package as a String, the same type that ImportPackage accepts as its package
     * data.
     */
    String ExportPackage(IXPPropertyBag options, int objectIDs[], int classIDs[]);    
    int ImportPackage(IXPPropertyBag options, String packageData);
}
