/*
 * Manages My Pages objects, building PTMyPages instances and reporting that their security comes
 * from folder ACLs only. The schema points at the user table and view with the admin folder
 * security table rather than tables of its own. It declares the same ten leading properties as the
 * other managers plus the user login fields.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;

/**
 * My Pages object manager for the server-side object model. 
 * <p>
 * This class is used for PTObjects that use folder ACL security only, i.e. no propertied 
 * or stream object sharing
 * </p>
 * */
public class PTMyPagesManager  extends PTBaseObjectManager {
    private static final OMMyPagesSchema OMSCHEMA = new OMMyPagesSchema();
    
    public PTMyPagesManager(com.lansadex.server.impl.core.InternalSession internalSession){
        // Unlike the guest login and invitation managers, this constructor sets no creation right.
        super(internalSession);
    }
    
    public boolean UseFolderLevelACLOnly() {
        // Returns the constant true for every instance, so the base manager handles these objects
        // with folder-level ACLs only.
        return true;
    }

    public OMSchema GetSchemaInfo() {
        return OMSCHEMA;
    }
    
    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBag, PTServerContext ptServerContext, InternalSession ptSession) {
        return new PTMyPages(ptServerContext, ptSession);
    }
    
    private static class OMMyPagesSchema extends OMSchema {
        public OMMyPagesSchema(){
            // After UUID come the user login fields, from AUTHSOURCEID through NUMPASSWORD. Their
            // IDs are distinct powers of two but are not declared in ascending order, for example
            // 1073741824 comes before 524288.
            OMCLASS_BEGIN(1, "PTUSERS", "PTVUSERS", "PTADMINFOLDERSECURITY");
            OM_SCHEMAPROP_LONG(4, "OWNERID");
            OM_SCHEMAPROP_STRING(16, "NAME");
            OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
            OM_SCHEMAPROP_DATE(64, "CREATED");
            OM_SCHEMAPROP_DATE(128, "LASTMODIFIED");
            OM_SCHEMAPROP_LONG(32768, "LASTMODIFIEDBY");
            OM_SCHEMAPROP_LONG(2048, "FOLDERID");
            OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
            OM_SCHEMAPROP_STRING(512, "LANG");
            OM_SCHEMAPROP_STRING(1024, "UUID", 38);
            OM_SCHEMAPROP_LONG(65536, "AUTHSOURCEID");
            OM_SCHEMAPROP_STRING(131072, "AUTHUSERNAME");
            OM_SCHEMAPROP_STRING(262144, "PASSWORD");
            OM_SCHEMAPROP_LONG(268435456, "NAMECRC_A");
            OM_SCHEMAPROP_LONG(536870912, "NAMECRC_B");
            OM_SCHEMAPROP_STRING(1073741824, "LOGINNAME");
            OM_SCHEMAPROP_STRING(524288, "MAPPINGAUTHNAME");
            OM_SCHEMAPROP_STRING(1048576, "AUTHUNIQUENAME");
            OM_SCHEMAPROP_STRING(16777216, "NUMUSERNAME");
            OM_SCHEMAPROP_STRING(33554432, "NUMPASSWORD");
            OMCLASS_END();
        } 
    }      
}
