package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTDocumentType;
import com.lansadex.server.IPTDocumentTypeMap;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTPropertyMap;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Document Type Manager class.
 *
 */
public class PTDocumentTypeManager extends PTBaseObjectManager
{
	/**
	 * g_lDocumentTypeCurrentlyBeingDeleted below is static, so one value is shared by every
	 * manager and session. 0 means no deletion is in progress.
	 */
	private static final OMSchema OMSCHEMA = new OMDocumentTypeSchema();
	/**
	 * The document type ID that is currently being deleted (via a call to <b>OnDelete</b>).
	 */
	private static volatile int g_lDocumentTypeCurrentlyBeingDeleted = 0;

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTDocumentTypeManager.class);
	
	/**
	 * Constructor.
	 * @param internalSession the session to manage
	 */
	public PTDocumentTypeManager(InternalSession internalSession)
	{
		super(internalSession);
		SetCreationRight(8);
	}
	
    @Override
    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag bag,PTServerContext serverContext,InternalSession session)
    {
       return new PTDocumentType(serverContext,session);
    }
    
    /**
    *
    * Perform management of document type objects when a document type is created.
    *
    */
    @Override
    protected void OnCreateObject(int nObjID,PTBaseObject spSC)
    {
    	// Creation, open and clone all run the same sub-object setup.
    	IntializeDocumentTypeSubObjects(nObjID, spSC);
    }
    
    /**
    *
    * Perform management of document type objects when a document type is opened from the database.
    *
    */
	@Override
    protected void OnOpen(int nObjID,PTBaseObject spSC)
    {
    	IntializeDocumentTypeSubObjects(nObjID, spSC);
    }
    
    /**
    *
    * Perform management of document type objects when a document type is cloned.
    *
    */
    @Override
    protected void OnClone(int nObjectID,int nNewObjID,PTBaseObject spObj)
    {
    	// The new object's ID is used here; nObjectID belongs to the source of the clone.
    	IntializeDocumentTypeSubObjects(nNewObjID, spObj);
    }
    
    /**
    *
    * Implements some basic initialization to the various sub objects of DocumentType. This
    * should in theory be called only at creation, open and clone.
    * <p>
    * 
    * @param lDocumentTypeID The ID of the DocumentType instance that is being cloned or opened.
    * @param spDocumentTypeSC The server context for the target document type.
    */
	public void IntializeDocumentTypeSubObjects(int lDocumentTypeID, IPTServerContext spDocumentTypeSC)
	{
		// The property map is initialized against the global property map through the document
		// type's own session.
		IPTDocumentType spDocumentType = (IPTDocumentType)spDocumentTypeSC;
		IPTSession spDocumentTypeSession = spDocumentTypeSC.GetSession();
		// let's work through the various sub objects and initialize
		// them as needed.
		IPTPropertyMap spGlobalPropertyMap = (IPTPropertyMap)spDocumentTypeSession.OpenGlobalObject(2, false);
		spDocumentType.GetPropertyMap().Initialize(spDocumentTypeSession, spGlobalPropertyMap);
	}
	
	
	/**
	 * This does the same work with a session supplied by the caller, as PTDocumentTypeCacheEntry
	 * does for its copy.
	 */
	public void IntializeDocumentTypeSubObjects(int lDocumentTypeID, IPTDocumentType spDocumentType, IPTSession session)
	{
		IPTPropertyMap spGlobalPropertyMap = (IPTPropertyMap)session.OpenGlobalObject(2, false);
		spDocumentType.GetPropertyMap().Initialize(session, spGlobalPropertyMap);
	}

 
	/**
	 * Clears references to a deleted <b>Document Type</b> and cleanses
	 * the document type map.
	 */
	@Override
    protected void OnDelete(int lDocumentTypeID, IOKDBTransaction vTransContext)
    {
		// Both clearing statements run in the caller's transaction, before the document type map
		// is touched.
		String strSQL = DirPkgSQL.GetQuery("DOCTYPE_ONDELETE_CLEAR_DOCTYPEID_INTERNAL");

		IOKDBCommand spCommand = GetInternalSession().CreateCommand(strSQL);

		spCommand.SetInt(0, lDocumentTypeID);

		spCommand.Execute(vTransContext);
		spCommand = null;

	    // 1.5) replace references to this document type with 0 as the Document type ID to reflect that
	    //       the Document type is no longer in the system.	
		int lNullObjectID = 0;

		strSQL = DirPkgSQL.GetQuery("DOCTYPE_ONDELETE_CLEAR_DOCTYPEID");
		
        spCommand = GetInternalSession().CreateCommand(strSQL);
        // Parameter 0 is the replacement value 0 and parameter 1 the deleted ID.
        spCommand.SetInt(0, lNullObjectID);
        spCommand.SetInt(1, lDocumentTypeID);
		spCommand.Execute(vTransContext);
		
	    // 2) Cleanse the document type map we no longer have a reference
		//    in the map.
        IPTServerContext spSC = null;

        // Any exception in this block is logged and swallowed, so OnDelete still returns normally
        // when the map cannot be cleansed.
        try
        {
			// The finally block calls UnlockObject on this map whether or not Store succeeds.
			IPTDocumentTypeMap spDocTypeMap = (IPTDocumentTypeMap) GetInternalSession().GetSession().OpenGlobalObject(1, true);

            spSC = (IPTServerContext) spDocTypeMap;
            IPTPersist spPersist = (IPTPersist) spDocTypeMap;

            if (null == spSC || null == spPersist)
            {
                ThrowException("Could not obtain a server context for the document type map.", -2147467259);
            }
            
            //We set g_lDocumentTypeCurrentlyBeingDeleted so that we know that this document type is in the
            //process of being deleted, but we don't want it getting back into the map. We set 
            //SetDirty to true so that we always store the document type map.
            synchronized (PTDocumentTypeManager.class)
            {
                g_lDocumentTypeCurrentlyBeingDeleted = lDocumentTypeID;
                try
                {
                    spPersist.SetDirty(true);
                    spSC.Store();
                }
                finally
                {
                    // Resetting the flag to 0 makes IsValidDocumentType consult the database for this ID
                    // again.
                    g_lDocumentTypeCurrentlyBeingDeleted = 0;
                }
            }
            logger.Info("PTDocumentTypeManager::OnDelete: cleansed the document type map.");
        }
        catch (Exception exc)
        {
            // This exception is not fatal.  Just log a message about it saying that this document type may
            // still be in the document type map and that it can be removed by opening and re-storing the
            // document type map.
            logger.Info("Unable to cleanse the document type map when deleting document type {0}.  This document type may still exist in the map.  Please open the document type map and re-store it, which will cleanse the map of this document type.",
                      lDocumentTypeID);
        }
        finally
        {
            if (null != spSC)
            {
                spSC.UnlockObject();
            }
        }
    }

	/**
	 * Return <b>true</b>.
	 * @return <b>true</b>
	 */
    @Override
    public boolean EveryoneMustHaveReadAccess()
    {
        return true;
    }
    
    @Override
    public OMSchema GetSchemaInfo()
    {
    	return OMSCHEMA;
    }
    
    /**
    * 
    * Determine whether a document type has been deleted.  This is determined by a simple query
    * on the Document types table.
    * <p>
    * 
    * @param spInternalSession The session used to run the query.
    * @param lDocumentTypeID The ID of the DocumentType to check on.
    * @return true if this represents an existing document type.
    */
   public static boolean IsValidDocumentType(InternalSession spInternalSession,int lDocumentTypeID)
   {
	   // first, we check g_lDocumentTypeCurrentlyBeingDeleted to see if we are in the process
	   // of trying to delete this document type.  if the document type ID passed to this method
	   // is the same as the one in the g_lDocumentTypeCurrentlyBeingDeleted global variable, then
	   // we know immediately that we shouldn't 'know' about this document type (in order to
	   // prevent it from re-entering the document type map).
	   if (lDocumentTypeID == g_lDocumentTypeCurrentlyBeingDeleted)
	   {
	       // Because the flag's idle value is 0, an ID of 0 always returns false here. This
	       // matches the 0 written in place of removed references.
	       return false;
	   }
	   
	   boolean bIsValidDocumentType = true;
	
	   // now, we query the document types table to make sure that there is a row in it corresponding
	   // to the passed-in instance of lDocumentTypeID.
	   String strSQL = DirPkgSQL.GetQuery("IS_VALID_DOCTYPE");
		
	   // The ID counts as valid only when the IS_VALID_DOCTYPE query returns at least one row.
	   IOKDBCursor spCursor = spInternalSession.CreateCursor(strSQL);
	   spCursor.SetInt(0,lDocumentTypeID);
	
	   IOKDBResultSet spRS = spCursor.Open(-1);
	   if (spRS.IsEmpty())
	   {
	       bIsValidDocumentType = false;
	   }
	
	   return bIsValidDocumentType;
   }
   
   private static class OMDocumentTypeSchema extends OMSchema
   {
  	   public OMDocumentTypeSchema()
  	   {
  		    // The layout is the same as the data source schema, except for the last two accessor
  		    // properties.
  		    OMCLASS_BEGIN(37,"PTDOCUMENTTYPES","PTVDOCUMENTTYPES","PTOBJECTSECURITY");
  		    OM_SCHEMAPROP_LONG(4,"OWNERID");
  		    OM_SCHEMAPROP_STRING(16,"NAME");
  		    OM_SCHEMAPROP_STRING(32,"DESCRIPTION");
  		    OM_SCHEMAPROP_DATE(64,"CREATED");
  		    OM_SCHEMAPROP_DATE(128,"LASTMODIFIED");
  		    OM_SCHEMAPROP_LONG(32768,"LASTMODIFIEDBY");
  		    OM_SCHEMAPROP_LONG(2048,"FOLDERID");
  		    OM_SCHEMAPROP_LONG(8,"ISLOCALIZED");
  		    OM_SCHEMAPROP_STRING(512,"LANG");
  		    OM_SCHEMAPROP_STRING(1024,"UUID",38);
			OM_SCHEMAPROP_STRING(256,"IMAGEUUID",38);
  		    OM_SCHEMAPROP_STRING(65536,"ACCESSORCLSID",38);
  		    OM_SCHEMAPROP_LONG(131072,"ACCESSORFORMATID");
  		    OMCLASS_END();
  	   }
   }
}
