/*
 * Manages community template objects: it creates empty PTCommunityTemplate instances, supplies the
 * schema that maps template properties to database columns, and runs extra SQL around cloning,
 * deleting and storing. OnValidateStore copies the header and footer IDs and their change flags
 * from the incoming property bag into instance fields. OnStore then reads those fields for an
 * existing template and pushes the new IDs to communities that use it, inside the store
 * transaction, and clears the fields afterwards. The two hooks therefore share state, and OnStore
 * only sees what the last OnValidateStore call on the same manager read. Deletion is refused while
 * any community still uses the template.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTCommunityTemplateManager extends PTBaseObjectManager {
	
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTCommunityTemplateManager.class);
	public PTCommunityTemplateManager(InternalSession internalSession) {
		 super(internalSession);
         SetCreationRight(5);
    }

	/**
	 * One schema instance is shared by every manager and returned by GetSchemaInfo.
	 */
	private static final OMCommunityTemplateSchema OMSCHEMA = new OMCommunityTemplateSchema();
	  
	@Override
	protected PTBaseObject InstantiateManagedInstance(
            final IXPPropertyBag spBag, 
            final PTServerContext serverContext,  
            final InternalSession internalSession)
    {   
       // The property bag is not read here; the new template starts empty and is filled later.
       return new PTCommunityTemplate(serverContext, internalSession); 
    }
	
	@Override
    protected void OnCloneAfterStore(
           final int nObjectID, 
           final int nNewObjID, 
           final PTBaseObject spObj)
    {
        // The clone's timestamp is bound as the second query parameter.
        final XPDateTime time = new XPDateTime(); 
        
        final IOKDBCommand spCommand = GetInternalSession().CreateCommand(
        		CommPkgSQL.GetQuery("CLONE_COMMUNITY_TEMPLATE")); 
        // The binding order must match the placeholders of CLONE_COMMUNITY_TEMPLATE: new object
        // ID, then date, then source object ID.
        spCommand.SetInt(0, nNewObjID); 
        spCommand.SetDate(1, time); 
        spCommand.SetInt(2, nObjectID); 

        spCommand.Execute(); 
    }
	
	@Override
    protected void OnDelete(
          final int nCommunityTemplateID, 
          final IOKDBTransaction vTransContext)
    { 
        // The usage check runs in the delete's own transaction, and throwing here aborts the
        // delete.
        if (PTCommunity.CommunityUsesCommunityTemplate(
        		nCommunityTemplateID, GetInternalSession(), vTransContext)) 
            ThrowException("Cannot delete this community template because it is " +
                "used by existing communities. Please delete all communities that use " +
                "this community template before deleting.", -2147199740); 
    }
	
	//these fields are for propagating changes to headers and footers to communities with the corresponding community template
	private int m_nFooterID = 0;
	/**
	 * A change flag counts as set only when it equals 1; any other value means unchanged.
	 */
	private int m_nFooterIDChanged = 0;
	private int m_nHeaderID = 0;
	private int m_nHeaderIDChanged = 0;
	@Override
    protected void OnValidateStore(
            int nObjectID,
            IXPPropertyBag spBag,
            boolean bNewObject )
    {
    	// These values are held until OnStore consumes them.
    	m_nFooterID = spBag.ReadAsInt("FOOTERID");
    	m_nFooterIDChanged = spBag.ReadAsInt("FOOTERCHANGED");
    	m_nHeaderID = spBag.ReadAsInt("HEADERID");
    	m_nHeaderIDChanged = spBag.ReadAsInt("HEADERCHANGED");
    	
    	super.OnValidateStore(nObjectID, spBag, bNewObject);
    }
	
	@Override
    protected void OnStore(
            int nObjectID, 
            IXPPropertyBag spBag, 
            IOKDBTransaction vTransContext, 
            boolean bNewObject)
    {
    	//	Propagate header or footer changes to members of communities that use this community template
    	if(!bNewObject)
    	{
			// Only existing templates propagate, and only when at least one flag is 1.
			if((1 == m_nFooterIDChanged) || (1 == m_nHeaderIDChanged)) //header and/or footer changed on community template
			{
				// The update command is created on a fresh InternalSession but executed in the
				// caller's transaction.
				InternalSession ptIS = new InternalSession();
				PTCommunityTemplateManager.PropagateHeaderFooterChange(nObjectID, m_nFooterIDChanged, m_nHeaderIDChanged,
                        m_nFooterID, m_nHeaderID, ptIS, vTransContext);
			}
    	}
    	// Clearing the fields stops a later store from reusing stale IDs or flags.
    	m_nFooterIDChanged = 0; m_nHeaderIDChanged = 0; m_nFooterID = 0; m_nHeaderID = 0;
    }
	
	/**
	 * Builds the SET list and bindings from the flags. With both flags set, header 7 and footer 9,
	 * the list is "HeaderID=?,FooterID=?" and the parameters are -7, -9 and the template ID. With
	 * only the header set to 7, the parameters are -7 and the template ID.
	 */
	private static void PropagateHeaderFooterChange(int nCommTemplID, 
			int nFooterIDChanged, int nHeaderIDChanged, int nFooterID, int nHeaderID, InternalSession spInternalSession, IOKDBTransaction vTransContext)
    {
		//if the header or the footer for this community template changed, or both changed.
		if(1 == nFooterIDChanged || 1 == nHeaderIDChanged) 
		{
			XPStringBuilder sbColumnsToChange = new XPStringBuilder(); //Build string that we will need for the SQL command
			if(1 == nHeaderIDChanged)
			{
                sbColumnsToChange.Append("HeaderID=?"); 
                // Zero or already negative IDs pass through unchanged.
                if (nHeaderID > 0)
                	nHeaderID = -nHeaderID; //when propagating an ID upwards, we specify a negative number
			}
			
			if(1 == nFooterIDChanged)
			{
				// The comma is needed only when a header column precedes the footer column.
				if(1 == nHeaderIDChanged) 
                    sbColumnsToChange.Append(","); 
                
                sbColumnsToChange.Append("FooterID=?"); 
                if (nFooterID > 0)
                	nFooterID = -nFooterID; //when propagating an ID upwards, we specify a negative number
			}
			
			// The column list replaces the token in
			// COMMUNITY_TEMPLATE_PROPAGATE_HEADER_FOOTER_CHANGE.
			final String strSQL = Global.ReplaceTokens(
					CommPkgSQL.GetQuery("COMMUNITY_TEMPLATE_PROPAGATE_HEADER_FOOTER_CHANGE"),
					sbColumnsToChange.ToString()); 
			
	        // The index advances in the same order the columns were appended, so the values line
	        // up with the placeholders, and the template ID always binds last.
	        int lQueryParameter = 0;
	        final IOKDBCommand ptCommand = spInternalSession.CreateCommand(strSQL); 
	        if (1 == nHeaderIDChanged)
	        {
                ptCommand.SetInt(lQueryParameter++, nHeaderID); 
                logger.Info("Propagating the header with id {0} to all communities with community template {1}.", nHeaderID, nCommTemplID);
	        }
	        
	        if (1 == nFooterIDChanged)
	        {
                ptCommand.SetInt(lQueryParameter++, nFooterID); 
                logger.Info("Propagating the footer with id {0} to all communities with community template {1}.", nFooterID, nCommTemplID);
	        }
	        ptCommand.SetInt(lQueryParameter++, nCommTemplID); 

	        ptCommand.Execute(vTransContext); 
		}
    }
	
	@Override
    public OMSchema GetSchemaInfo()
    { 
       return OMSCHEMA; 
    }
	
	private static class OMCommunityTemplateSchema extends OMSchema
    { 	
		public OMCommunityTemplateSchema()
        {		
	 		// Declares class 54 with its table, view and security table names, then one property
	 		// per column, each with its own bit value.
	 		OMCLASS_BEGIN(54, "PTCOMMTEMPLATES", "PTVCOMMTEMPLATES", "PTOBJECTSECURITY"); 
	 		//	----- ----- SERVER OBJECT ALL ----- ----- 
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

	 		// These column names are the same keys OnValidateStore reads from the property bag.
	 		OM_SCHEMAPROP_LONG(4194304, "FOOTERID"); 
	 		OM_SCHEMAPROP_LONG(2097152, "HEADERID"); 
	 		
	 		OMCLASS_END();
        }
    }
}
