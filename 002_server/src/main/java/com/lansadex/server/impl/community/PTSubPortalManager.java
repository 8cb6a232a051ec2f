/*
 * Manages subportal objects for the object framework: it declares their stored schema, builds a
 * PTSubPortal for each managed instance and hooks into store and delete. Storing an existing
 * subportal evicts it from the subportal info cache and from the object cache, so readers such as
 * PTSubPortalInfo reload the new values. Deleting a subportal updates the admin folders attached
 * to it within the same transaction as the delete.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.admin.ObjectManagedObjectCache;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTSubPortalManager extends PTBaseObjectManager
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTSubPortalManager.class);

    // Singleton instances
    final static private OMSubPortalSchema OMSCHEMA = new OMSubPortalSchema();

    /**
     * These column names are shared by the schema below and by any outside code that refers to the
     * layout columns.
     */
    public static final String COL_LAYOUT_MODE = "LAYOUTMODE";
    public static final String COL_LAYOUT_OPTIONS = "LAYOUTOPTIONS";
    

    public PTSubPortalManager(InternalSession
                     internalSession)
    {
        super(internalSession);
        SetCreationRight(21);
    }

    /**
     * The property bag is not read here; every managed instance starts as a new PTSubPortal bound
     * to the given context and session.
     */
    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag pb, PTServerContext serverContext, InternalSession internalSession)
    {
        PTBaseObject sp = new PTSubPortal(serverContext, internalSession);
        return sp;
    }

    protected void OnCreateObject(int subPortalID, PTBaseObject spSC)
    {
        // nothing to do here
    }

    protected void OnStore(int subPortalID, IXPPropertyBag pb, final IOKDBTransaction dbTransContext, boolean justCreated) 
    {      
        // A subportal that was just created skips this step. An updated one is dropped from both
        // caches, so the next lookup reads the stored values instead of the old ones.
        if (false == justCreated)
        {
            SubPortalInfoCache.CACHE_INSTANCE.RemoveObject(subPortalID);
            ObjectManagedObjectCache.SUBPORTAL_CACHE.RemoveObject(subPortalID);
        }        
    }
    
    protected void OnDelete(int subPortalID, IOKDBTransaction dbTransContext) 
    {
        // The command runs inside the caller's delete transaction, so the folder update commits or
        // rolls back together with the delete.
        IOKDBCommand spCommand = GetInternalSession()
                                    .CreateCommand(CommPkgSQL.GetQuery("SUBPORTALSQL_UPDATE_ADMIN_FOLDERS_ON_SUBPORTAL_DELETE"));
        
        // update the admin folders attached to this sub-portal
        spCommand.SetInt(0, 100);
        // The parameters follow the positions in the named query: a fixed value first, then the ID
        // of the subportal being deleted.
        spCommand.SetInt(1, subPortalID);
        
        spCommand.Execute(dbTransContext);
    }

    public OMSchema GetSchemaInfo() {
        return OMSCHEMA;
    }

    /**
     * One shared instance describes the subportal class: its table, view and security table, then
     * each stored property with its flag and column name.
     */
    static private class OMSubPortalSchema extends OMSchema
    {
        public OMSubPortalSchema() {
            // Each property flag below is a distinct power of two, ranging from 4 up to 67108864.
            OMCLASS_BEGIN(8, "PTSUBPORTALS", "PTVSUBPORTALS", "PTOBJECTSECURITY");
                OM_SCHEMAPROP_LONG(4, "OWNERID");
                OM_SCHEMAPROP_STRING(16, "NAME");
                OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
                OM_SCHEMAPROP_DATE(64, "CREATED");
                OM_SCHEMAPROP_DATE(128, "LASTMODIFIED");
                OM_SCHEMAPROP_LONG(32768, "LASTMODIFIEDBY");
                OM_SCHEMAPROP_LONG(2048, "FOLDERID");
                OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
                OM_SCHEMAPROP_STRING(512, "LANG");
                // UUID is the only property here given an explicit length, 38.
                OM_SCHEMAPROP_STRING(1024, "UUID", 38);
                OM_SCHEMAPROP_LONG(65536, "HEADERID");
                OM_SCHEMAPROP_LONG(131072, "FOOTERID");
                OM_SCHEMAPROP_LONG(262144, "ACCESSTYPE");
                OM_SCHEMAPROP_LONG(524288, "FIRSTPAGETYPE");
                OM_SCHEMAPROP_LONG(1048576, "FIRSTPAGEID");
                OM_SCHEMAPROP_LONG(2097152, "NAVIGATIONSCHEME");
                OM_SCHEMAPROP_LONG(4194304, "MANDATORYLINKSID");
                OM_SCHEMAPROP_LONG(8388608, "RRACCESSTYPE");
                OM_SCHEMAPROP_STRING(16777216, "STYLESHEET");
                
                OM_SCHEMAPROP_LONG(33554432, PTSubPortalManager.COL_LAYOUT_MODE);
                OM_SCHEMAPROP_STRING(67108864, PTSubPortalManager.COL_LAYOUT_OPTIONS);
                
            OMCLASS_END();
        }
    }
}
