package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTActivitySecurityManager;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.community.PTCommunity;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTCatalog;
import com.lansadex.server.impl.portlet.PTGadget;

/**
 * Manager for user group objects. Its hooks keep membership links, the group-to-property map,
 * signatures, ACL rows and activity rights in step with each create, store, delete and clone.
 */
public class PTUserGroupManager extends PTBaseObjectManager
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTUserGroupManager.class);	
	private static final OMUserGroupSchema OMSCHEMA = new OMUserGroupSchema();

	/**
	 * PTBaseObjectManager
	 */

	public PTUserGroupManager(InternalSession internalSession)
	{
		super(internalSession);		

		SetCreationRight(12);
	}

	@Override
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBag, PTServerContext spContext, InternalSession pSession)
	{
		return new PTUserGroup(spContext, pSession);
	}

	@Override
	protected void OnCreateObject(int nObjID, PTBaseObject spSC)
	{
		PTUserGroup spGroup = (PTUserGroup)spSC;
		// A new group's unique auth name is its own UUID.
		spGroup.SetUniqueAuthName(spGroup.GetObjectUUID());
	}

	@Override
	protected void OnStore(int nObjectID, IXPPropertyBag idispSrc, IOKDBTransaction vTransContext, boolean bNewObject)
	{
		// Only a newly created group gets its self-link. Every store, new or not, refreshes the
		// group-to-property mapping from the stored bag.
		if (bNewObject)
		{
			// after store, add self-link
			PTUserGroup.InternalAddSelfLink(GetInternalSession(), nObjectID, vTransContext);
		}
		
		// finally, update the group-to-property mapping entries.
		PTUserGroup.UpdateGroupToPropertyMap(GetInternalSession(), nObjectID, vTransContext, idispSrc);
	}
	
	/**
	 * Runs before the store, so an invalid dynamic membership rule is rejected before anything is
	 * written.
	 */
	@Override
	protected void OnValidateStore(int nObjectID, IXPPropertyBag idispSrc, boolean bNewObject)
	{
		// Make sure that the new dynamic membership rules are valid.
		PTUserGroup.CheckDynamicMembershipRule(GetInternalSession(), nObjectID, idispSrc, bNewObject);
	}

	@Override
	protected void OnDelete(int nGroupID, IOKDBTransaction vTransContext)
	{
		PTUserGroup.InternalRemoveAllUsers(GetInternalSession(), nGroupID,vTransContext, false, true, true, false, false);
		
		// Remove the group from the group-to-property mappings.
		PTUserGroup.RemoveGroupToPropertyMappings(GetInternalSession(), nGroupID, vTransContext);
		
		// Clear the group's signature.
		PTUserGroup.ClearGroupSignature(GetInternalSession(), nGroupID, vTransContext);
        
        // Clear signatures for groups which were the parent groups of this deleted group.
        String strSQL = UsersPkgSQL.GetQuery("CLEAR_USERGROUP_SIGNATURE_FOR_GROUP");
        IOKDBCommand spCommand = GetInternalSession().CreateCommand(strSQL);
        spCommand.SetInt(0,nGroupID);
        int nAffected = spCommand.Execute(vTransContext);
        spCommand = null;
        logger.Info("PTUserGroupManager.OnDelete(): Cleared {0} group signatures for parent groups of group {1}.", nAffected, nGroupID);

        
        // Remove any group link entries
        strSQL = UsersPkgSQL.GetQuery("DELETE_GROUP_LINKS");
        spCommand = GetInternalSession().CreateCommand(strSQL);
        spCommand.SetInt(0,nGroupID);
        // DELETE_GROUP_LINKS takes the group ID twice, once for links where the group is the child
        // and once for links where it is the parent, matching the log text.
        spCommand.SetInt(1,nGroupID);
        nAffected = spCommand.Execute(vTransContext);
        spCommand = null;
        logger.Info("PTUserGroupManager.OnDelete(): Deleted {0} child or parent group links for group {1}.", nAffected, nGroupID);
                               
		
		PTUserGroup.InternalRemoveGroup(GetInternalSession(), nGroupID, nGroupID, vTransContext,false,false,false);
		                                
		// Each step here uses vTransContext, the same transaction as the rest of the delete.
		PTAuthSource.ClearEveryoneGroup(GetInternalSession(), nGroupID, vTransContext);

		// delete object references in ACL tables
		DeleteACLEntries(nGroupID, vTransContext);

		// now clear out content and layout ACL's ...
		PTCatalog.DeleteUserGroupACLEntries(GetInternalSession(), nGroupID,vTransContext);
		PTAdminCatalog.DeleteUserGroupACLEntries(GetInternalSession(), nGroupID, vTransContext);

		PTCommunity.DeleteAllConceptOfUserGroup(nGroupID, GetInternalSession(), vTransContext);
		PTGadget.DeleteAllConceptOfGroup(nGroupID, GetInternalSession(), vTransContext);

		// delete activity table entries for the group
		PTActivitySecurityManager.InternalRevokeAllRightsFromGroup(nGroupID, GetInternalSession(), vTransContext);		
	}

	@Override
	protected void OnClone(int nObjectID, int nNewObjID, PTBaseObject spObj)
	{
		// first, we should not clone a built-in group
		if (nObjectID < 100)
		{
			// IDs below 100 are built-in groups and are never cloned.
			ThrowException("PTUserGroupManager.OnClone(): Cannot copy a built-in user group.", -2147024891);
		}

		// second, set the unique auth name and mapping auth name for the new group.
		
		IPTServerContext spSC = (spObj);
		PTUserGroup ptug = (PTUserGroup)spObj;
		IPTMigratable spMigratable = (spObj);
		// The clone takes its own UUID as its unique auth name and its name as its mapping auth
		// name. Store runs before the users, subgroups and rights are copied.
		String strUUID = spMigratable.GetObjectUUID();		
		ptug.SetUniqueAuthName(strUUID);
		ptug.SetMappingAuthName(ptug.GetName());

	       
       // now store the internal properties
       spSC.Store();
       

		// last, we need to clone users, subgroups and activity rights of the group
		
		// 1. Clone the users of the group
		PTUserGroup.InternalCloneGroupUsers(GetInternalSession(), nObjectID, nNewObjID, null);
		
		// 2. Clone all subgroups into the new group
		PTUserGroup.InternalCloneSubGroups(GetInternalSession(), nObjectID, nNewObjID, null);
		
        // 3. Clone all activity rights associated with nObjectID as well
		PTUserGroup.InternalCloneActivityRights(GetInternalSession(), nObjectID, nNewObjID);        
        
        // 4. If there is a dynamic membership rule, then we need to note that dependency in the group-to-property map.
    	IPTFilter pFilter = ptug.GetDynamicMembershipRule();
    	// The rule is recorded for the new ID by serializing the clone into a bag, because
    	// UpdateGroupToPropertyMap reads from a bag. No transaction is passed.
    	if (pFilter != null)
    	{
    		IXPPropertyBag pBag = PortalObjectsFactory.CreatePropertyBag();
    		ptug.Serialize(pBag, true);
    		PTUserGroup.UpdateGroupToPropertyMap(GetInternalSession(), nNewObjID, null, pBag); 
    	}
	}
	
	    /**
	     *  GetSchema
	     */
	    @Override
	    public OMSchema GetSchemaInfo()
	    {
	        return OMSCHEMA;
	    }


	    private static class OMUserGroupSchema extends OMSchema
	    {
	        public OMUserGroupSchema()
	        {
	            // Each schema property pairs a power-of-two flag with its column. UUID is limited
	            // to 38 characters.
	            OMCLASS_BEGIN(2,"PTUSERGROUPS","PTVUSERGROUPS","PTOBJECTSECURITY");

	            OM_SCHEMAPROP_LONG(4,"OWNERID");
	            OM_SCHEMAPROP_STRING(16,"NAME");
	            OM_SCHEMAPROP_STRING(32,"DESCRIPTION");
	            OM_SCHEMAPROP_DATE(64,"CREATED");
	            OM_SCHEMAPROP_DATE(128,"LASTMODIFIED");
	            OM_SCHEMAPROP_LONG(32768,"LASTMODIFIEDBY");
	            OM_SCHEMAPROP_LONG(2048,"FOLDERID");
	            OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
	            OM_SCHEMAPROP_STRING(512,"LANG");

	            OM_SCHEMAPROP_STRING(1024,"UUID",38);
	            OM_SCHEMAPROP_LONG(131072, "AUTHSOURCEID");
	            OM_SCHEMAPROP_STRING(262144, "SYNCHGROUPNAME");
	            OM_SCHEMAPROP_STRING(524288, "MAPPINGAUTHNAME");
	            OM_SCHEMAPROP_STRING(1048576,"AUTHUNIQUENAME");
	            
	            OMCLASS_END();
	        }
	    }   	
	
}
