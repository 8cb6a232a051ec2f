/*
 * Represents a portlet template object (class ID 61) and makes new gadget instances from it.
 * CreateGadgetInstance checks the session, the target folder, the community rules and the caller's
 * access to this template. It then saves this template's properties into a property bag,
 * overwrites the identity fields, and loads the bag into a freshly built PTGadget under a new
 * object ID. The constructor and SetGadgetType keep the type fixed at template, and the
 * mandatory-group methods always raise an error. Export and Import wrap basic and helper migration
 * data in a PTPORTLETTEMPLATE element while holding the object's synchronize lock.
 */
package com.lansadex.server.impl.portlet;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTGadgetTemplate;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTObjectLock;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;

public class PTGadgetTemplate extends PTGadget implements IPTGadgetTemplate
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTGadgetTemplate.class);

	/**
	 * Marks the object as a template right after base construction, so every instance built here
	 * starts with the template gadget type.
	 */
	public PTGadgetTemplate(IInternalManagedObjectServerContext sc, InternalSession internalSession)
	{		super(sc, internalSession);

		SetGadgetTypeTemplate();
	}
	/**
	 * Template objects report class 61, which matches OMGadgetTemplateSchema, while the gadgets
	 * they create are written with class 43.
	 */
	public int GetClassID()
	{		return 61;
	}

	/**
	 * Returns a new gadget copied from this template and placed in lFolderID. A zero lCommunityID
	 * makes a top-level portlet and any other value a community portlet. Any exception raised on
	 * the way, including the explicit checks, is logged with the arguments and rethrown wrapped in
	 * an XPException.
	 */
	public IPTGadget CreateGadgetInstance(IPTSession pUserSession, int lFolderID, int lCommunityID)
	{		try {				PTAdminCatalog pAdminCat;			IPTAdminCatalog spAdminCat;			
			PTGadgetManager pgobjmgr;			

			PTServerContext pSC;
			IPTServerContext spSC;
			
			PTGadget spAggregatedObj;
			IPTObject spObj;
			IPTMigratable spMigratable;
			
			IXPPropertyBag spBag;
			XPDateTime vNow;
			
			int lAccess ;
			int nNewObjID;
			
			String bstrUUID;
			String strNewName;

			// check parameters

			final IPTSession spSession = pUserSession;
			// A null session is rejected before anything else, because the activity-right check
			// below reads session info.
			if(null == spSession )
			{
				logger.Warn("Error in PTGadgetTemplate::CreateGadgetInstance, NULL Session pointer, returning PT_E_INVALIDARG");
				ThrowException("Unable to create a new gadget instance due to invalid session.", -2147024809); 
			}
	 
			OpenCode.Assert( null != GetInternalSession());

			InternalSession spInternalSession = GetInternalSession();
			
			// The same catalog supplies both the community folder lookup and the folder ACL given
			// to the new object.
			pAdminCat = new PTAdminCatalog(spInternalSession);
			spAdminCat = pAdminCat;
	
			// Make sure we are not creating in the root folder, and the folder does in fact exist.
			if (1 == lFolderID) 
				ThrowException("Cannot create object in the Root Folder", -2147024891);

			// Folder 1 is rejected before the existence check, so even an existing root folder
			// cannot receive the instance.
			if(false == PTBaseObjectManager.AdminFolderExists(spInternalSession, lFolderID) ) 
				ThrowException("Admin Folder of id = " + lFolderID + " does not exist.", -2147024809);

			// Make sure that the current user can create objects in the destination folders
			PTAdminCatalog.VerifyPermission(spInternalSession, 7, lFolderID);
			
			// Now verify the ability to create portlets in the top-level or a communty
			if(lCommunityID == 0)
			{
				// Top-level creation needs activity right 16 on the user's session; community
				// creation instead relies on the folder type check.
				if(!spSession.GetSessionInfo().CheckForActivityRight(16))
				{
					ThrowException("Error: Current user does not have the right to create portlets", -2147024891);
				}
			}
			else
			{
				// Acting within a community, make sure the folder is a community folder
				IPTAdminFolder spFolder = spAdminCat.OpenAdminFolder(lFolderID, false);
				// In a community, the destination must be folder type 1; any other type aborts
				// creation.
				if(spFolder.GetFolderType() != 1 )
				ThrowException
						("Error: trying to create a portlet in a non-community folder on a community", -2147024891);
			}
	
			int lTemplateObjectID = GetServerContext().GetObjectID();
	
			PTGadgetTemplateManager  pgtobjmgr = new PTGadgetTemplateManager(spInternalSession);
			pgobjmgr = new PTGadgetManager(spInternalSession);			
	

			// The caller's access is measured on this template's own object ID, not on the
			// destination folder.
			lAccess = pgtobjmgr.CheckUserAccessToSingleObject (spInternalSession, lTemplateObjectID);
			

			// Access levels below 3 are refused: a level of 2 throws here, while 3 or higher
			// continues.
			if(lAccess < 3  )
				ThrowException( "You do not have permission to select the portlet template." , -2147205086);
			
			// now create the new objects.
	
			nNewObjID = spInternalSession.GenerateObjectID(43);
	
			// The new object takes the destination folder's ACL as its starting security.
			PTAccessList spFolderACL = pAdminCat.GetACL(lFolderID);
	
			// The context ties the new ID to PTGadgetManager with a newly created lock, so the
			// result is managed as an ordinary gadget rather than a template.
			pSC = new PTServerContext(spInternalSession, pgobjmgr, nNewObjID, 15, spFolderACL , PTObjectLock.GetNewlyCreatedLock());
			
			spSC = pSC;
			spAggregatedObj = new PTGadget(pSC, spInternalSession);
			spSC = spAggregatedObj;
	
			spBag = PortalObjectsFactory.CreatePropertyBag();			
			
	
			IPTPersist spPersistGT = (IPTPersist)this;
			// Saving this template first fills the bag with its properties, so the new gadget
			// starts as a copy; the writes that follow replace the class, ID, timestamps and
			// folder.
			spPersistGT.Save(spBag);
	
			vNow = new XPDateTime();
	
			// initialize the object using the bag									
			spBag.Write("CLASSID", 43);
			spBag.Write("OBJECTID", nNewObjID);
			// CREATED and LASTMODIFIED share one timestamp, so a fresh instance shows no later
			// modification.
			spBag.Write("CREATED", vNow);
			spBag.Write("LASTMODIFIED", vNow);
			spBag.Write("FOLDERID", lFolderID);
			
			spObj = (IPTObject) spSC;	
			
			((IPTPersist)spObj).Load(spBag);
			// Loading the bag alone is not relied on for the folder; it is also set directly on
			// the object.
			spObj.SetAdminFolderID(lFolderID);
	
			// A fresh UUID replaces the one loaded from the template's bag, so the copy does not
			// share the template's identity.
			bstrUUID = Global.PTGenerateObjectUUID();
	
			spMigratable = (IPTMigratable)spObj;
			spMigratable.SetObjectUUID(bstrUUID);
	
			
			
			IPTGadget spGadget = (IPTGadget)spObj; 
			// Records which template the instance came from.
			spGadget.SetGadgetTemplateID(GetObjectID());
			// Type 0 marks a top-level portlet and type 1 a community portlet, following the
			// lCommunityID choice checked earlier.
			if(lCommunityID == 0){
				spGadget.SetGadgetType(0);	
			}
			else{
				spGadget.SetGadgetType(1);
			}
	
			// After Load, GetName returns the template's name, which fills the {0} token.
			strNewName = Global.ReplaceTokens("Portlet created of {0} template", spObj.GetName());
			// A name of 300 characters keeps its first 252 characters plus "...", giving exactly
			// 255.
			if(strNewName.length() > 255)
			{
				// truncate the name to 255 characters, adding "..."
				strNewName = (strNewName.substring(0, (255 - 3))) + "...";
			}
			spObj.SetName(strNewName);
	
			return spGadget;

		} catch (Exception __exc) {			String __e = Global.DescribeFuncForError(__exc, new Object[] {					"PTGadgetTemplate.CreateGadgetInstance",					"pUserSession", pUserSession, "lFolderID", new Integer(lFolderID),					"lCommunityID", new Integer(lCommunityID) }
			);			logger.Warn(__exc, __e);			throw XPException.GetInstance(__e, __exc);		}
	} //CreateGadgetInstance

	/**
	 * Only value 3 passes the switch; any other value raises an invalid-argument error, and the
	 * template type is applied again either way on success.
	 */
	public void SetGadgetType(int nGadgetType)
	{		try {				switch (nGadgetType)
			{ // only allowed type for a template is template
																					case 3:						break;					default:						ThrowException("Invalid GadgetType. Must be 'Template'.", -2147024809);						break;				} // switch
	
			super.SetGadgetTypeTemplate();		} catch (Exception __exc) {			String __e = Global.DescribeFuncForError(__exc, new Object[] {					"PTGadgetTemplate.SetGadgetType", "nGadgetType",					new Integer(nGadgetType) }
			);			logger.Warn(__exc, __e);			throw XPException.GetInstance(__e, __exc);		}
	} //SetGadgetType

	// Mandatory Groups are not supported for templates
	public void AddMandatoryGroup(int lGroupID)
	{		try {				throw ThrowException("PTGadgetTemplate does not implement this method.", -2147467263);		} catch (Exception __exc) {			String __e = Global.DescribeFuncForError(__exc, new Object[] {					"PTGadgetTemplate.AddMandatoryGroup", "lGroupID",					new Integer(lGroupID) }
			);			logger.Warn(__exc, __e);			throw XPException.GetInstance(__e, __exc);		}
	}

	// Mandatory Groups are not supported for templates
	public void RemoveMandatoryGroup(int lGroupID)
	{		try {				throw ThrowException("PTGadgetTemplate does not implement this method.", -2147467263);		} catch (Exception __exc) {			String __e = Global.DescribeFuncForError(__exc, new Object[] {					"PTGadgetTemplate.RemoveMandatoryGroup", "parm1",					new Integer(lGroupID) }
			);			logger.Warn(__exc, __e);			throw XPException.GetInstance(__e, __exc);		}
	}

	// Mandatory Groups are not supported for templates
	public IPTQueryResult QueryMandatoryGroups()
	{		try {				throw ThrowException("PTGadgetTemplate does not implement this method.", -2147467263);		} catch (Exception __exc) {			String __e = Global.DescribeFuncForError(__exc, new Object[] {					"PTGadgetTemplate.QueryMandatoryGroups" }
			);			logger.Warn(__exc, __e);			throw XPException.GetInstance(__e, __exc);		}
	}

	// Migration Methods
	public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
	{		try {				IPTMigrationElement spME;		
			// The lock keeps the basic and template sections from being interleaved with another
			// export or import of the same object.
			synchronized(GetSynchronizeLock())
			{
				spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
				boolean bStoring = true;
				
				// Basic data goes before the PTPORTLETTEMPLATE element, and Import reads in the
				// same order, so both sides must change together.
				ExportBasic(spME, pMigrationConfigBag);
	
				spME.BeginComplexElement("PTPORTLETTEMPLATE", bStoring);
				
				ExportHelper(spME, pMigrationConfigBag);
	
				spME.EndComplexElement("PTPORTLETTEMPLATE");
			}
	
			return spME;
			
		} catch (Exception __exc) {			String __e = Global.DescribeFuncForError(__exc, new Object[] {					"PTGadgetTemplate.Export", "pMigrationConfigBag",					pMigrationConfigBag }
			);			logger.Warn(__exc, __e);			throw XPException.GetInstance(__e, __exc);		}
	} //Export
	
	public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag)
	{		try {				synchronized(GetSynchronizeLock())
				{
					// A false flag tells the element calls that data is being read back rather
					// than written, mirroring Export's true.
					boolean bStoring = false;
					ImportBasic(spME, pMigrationConfigBag);
	
					spME.BeginComplexElement("PTPORTLETTEMPLATE", bStoring);
					ImportHelper(spME, pMigrationConfigBag);
					spME.EndComplexElement("PTPORTLETTEMPLATE");
				}
	
		} catch (Exception __exc) {			String __e = Global.DescribeFuncForError(__exc, new Object[] {					"PTGadgetTemplate.Import", "spME", spME,					"pMigrationConfigBag", pMigrationConfigBag }
			);			logger.Warn(__exc, __e);			throw XPException.GetInstance(__e, __exc);		}
	} //Import
}
