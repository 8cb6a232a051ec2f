package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

/**
 *  IPTObject is supported by all objects represented within the 
 * portal repository.
 * 
 * File:         IPTObject.java
 * 
 * 
 */

public interface IPTObject extends IPTLocalizable, IPTServerContext
{

    int GetClassID();

    XPDateTime GetLastModified();

    void SetLastModified(XPDateTime dtLastModified);

    /**
     * Has no setter, unlike the last-modified date.
     */
    XPDateTime GetCreated();

    String GetImageUUID();

    void SetImageUUID(String ImageUUID);

    int GetAdminFolderID();

    void SetAdminFolderID(int nID);

    /**
     * Properties are reached through a separate IPTObjectProperties object.
     */
    IPTObjectProperties GetObjectProperties();
}
