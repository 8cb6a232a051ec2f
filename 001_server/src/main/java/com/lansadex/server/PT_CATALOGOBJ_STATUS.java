package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Catalog objects are cached by the SDK. An object is clean unless it is specifically set as a catalog object. When a catalog object self-invalidates, the TCS can notify the SDK that the object has changed.
 <p/>See PT_CATALOG_TRIGGERSTATEMENT,PTIntegrationController, PT_CATALOG_SETTINGS
 */

public final class PT_CATALOGOBJ_STATUS
{
    /* Normally, TCS will set an object as clean or dirty.
	 */
    /** The object is not dirty.
	 */
    public final static int PT_CATALOGOBJ_CLEAN=0;
    /** The object was modified and will reload from the catalog.
	 */
    public final static int PT_CATALOGOBJ_DIRTY=1;
    /** Any deleted object the TCS ignored when parsing the message file.
	 */
    public final static int PT_CATALOGOBJ_DELETED=3;
    /** The object was modified and is pending an index update.
	 */
    public final static int PT_CATALOGOBJ_INDEX_PENDING=4;
}
