/*
 * Manages invitation objects in the server object model. It builds PTInvitation instances,
 * declares their schema, and tells the base manager that everyone must have read access. Deleting
 * an invitation also deletes its current invites within the same transaction context.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

/** Invitation object manager for the server-side object model. */
public class PTInvitationManager extends PTBaseObjectManager {
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTInvitationManager.class);
    
    private static final OMInvitationSchema OMSCHEMA = new OMInvitationSchema();
    
    public PTInvitationManager(com.lansadex.server.impl.core.InternalSession internalSession){
        super(internalSession);
        SetCreationRight(13);
    }
    
    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBag, PTServerContext ptServerContext, InternalSession ptSession) {
        return new PTInvitation(ptServerContext, ptSession);
    }
    
    /**
     * This empty override means creating an invitation adds no invitation-specific step.
     */
    protected void OnCreateObject(int nObjID, PTBaseObject spSC) {
    }
    
    /**  if the invitation is deleted, then all current invites must be deleted, even if the current invites haven't been accepted */
	protected void OnDelete(int nInvitationID, IOKDBTransaction vTransContext){
        // The caller's transaction context is passed through, so the current invites are deleted
        // inside the same transaction as the invitation, including invites not yet accepted.
        PTInvitation.InternalDeleteCurrentInvitesForInvitation(nInvitationID, GetInternalSession(), vTransContext);
    }

    //Everyone must have read access to the invitation.
    public boolean EveryoneMustHaveReadAccess() {
            // Returns the constant true, so the flag is the same for every invitation.
            return true;
    }

    public OMSchema GetSchemaInfo() {
        return OMSCHEMA;
    }

    private static class OMInvitationSchema extends OMSchema {
        public OMInvitationSchema(){
            // Invitations declare only the same ten properties that open the guest login schema,
            // with no invitation-specific fields.
            OMCLASS_BEGIN(44, "PTINVITATIONS", "PTVINVITATIONS", "PTOBJECTSECURITY");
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
            OMCLASS_END(); 
        } 
    } 
}
