/*
 * Keeps a community template as a persisted server object: header and footer gadget IDs plus their
 * change flags live in fields and go through a property bag, while the ordered list of page
 * templates lives in the database and is reached through named queries from CommPkgSQL. Methods
 * that change the database hold the object's synchronize lock, run their SQL inside session
 * transactions and roll back on any Throwable. Export writes header, footer and page template
 * references into a migration element, and Import reads them back, rebuilding the page template
 * list by calling RemovePageTemplate and then AddPageTemplate. Most public methods log a warning
 * and rethrow an XPException that carries a description of the failing call.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCommunityTemplate;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTPageTemplate;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTScheduledOperation;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.jobs.PTScheduler;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

public class PTCommunityTemplate extends PTBaseObject implements IPTCommunityTemplate, IPTScheduledOperation
{
    /**
     * Footer gadget ID; 0 means no footer, and SetFooterID skips the access check for values that
     * are not positive.
     */
    private int m_nFooterID;
    private int m_nHeaderID;
    /**
     * Change flags are set to 1 by SetFooterID, SetHeaderID or Import when the ID really changes;
     * in the shown code only the constructor and a Serialize load set them back.
     */
    private int m_nFooterIDChanged;
    private int m_nHeaderIDChanged;
    private static final OpenLogger logger=OpenLogService.GetLogger(PortalLogComponents.Community, PTCommunityTemplate.class);
    
    /// <summary>
    /// Creates a new CommunityTemplate
    /// </summary>
	public PTCommunityTemplate(IInternalManagedObjectServerContext pServerContext,InternalSession pInternalSession)
    {
    	// The base class is built first so that SetName and SetDescription below act on an
    	// initialised object.
    	super(pServerContext,pInternalSession);
        

        //Apply defaults
        this.SetName("New Community Template");
        this.SetDescription("");
        m_nFooterID = 0;
        m_nHeaderID = 0;
        m_nFooterIDChanged = 0;
        m_nHeaderIDChanged = 0;
    }

    @Override
	public void Serialize(IXPPropertyBag spBag, boolean bStoring)
    {
        // The base class reads or writes its own properties first; the four integers below follow
        // in the same bag.
        super.Serialize(spBag,bStoring);

        if(bStoring)
        {
        	this.PXINT_SAVE(spBag, "FOOTERID", m_nFooterID);
            this.PXINT_SAVE (spBag, "HEADERID", m_nHeaderID);
            this.PXINT_SAVE (spBag, "FOOTERCHANGED", m_nFooterIDChanged);
            this.PXINT_SAVE (spBag, "HEADERCHANGED", m_nHeaderIDChanged);
        }
        else
        {
        	// On load a missing key yields 0, which matches the defaults the constructor sets, so
        	// an older bag without these keys behaves like a new template.
        	m_nFooterID=this.PXINT_LOAD (spBag, "FOOTERID",0);
        	m_nHeaderID=this.PXINT_LOAD (spBag,"HEADERID",0);
        	m_nFooterIDChanged=this.PXINT_LOAD (spBag,"FOOTERCHANGED",0);
        	m_nHeaderIDChanged=this.PXINT_LOAD (spBag,"HEADERCHANGED",0);
        	
        }
    }

    @Override
	public int GetClassID()
    {
        // The same literal is passed to PTScheduler in ScheduleImmediateJob, so both places must
        // change together.
        return 54; 
    }


    ////////////////////////////////////////////////////////////////////////////////
    //IPTCommunityTemplate

    /// <summary>Adds a page template to the community template.</summary>
    /// <param name="nPageTemplateID">The page template's unique ID</param>
    public void AddPageTemplate (int nPageTemplateID)
    {
    	try{
	        //////////////////////////////////////////////////////////
	        //preconditions
	        int lCommTempID = this.GetObjectID();
	        // Holding the lock for the whole add keeps reading the maximum position and inserting
	        // at position plus one from interleaving with another add, reorder or remove on this
	        // object.
	        synchronized(this.GetSynchronizeLock())
	        {
	        	InternalSession spInternalSession = this.GetInternalSession();
	            // Open returns null for an unknown ID, and that is reported as an invalid request
	            // before any SQL runs.
	            IPTPageTemplate spPageTemplate = (IPTPageTemplate)spInternalSession.GetSession().GetPageTemplates().Open(nPageTemplateID,false);
	            if(null == spPageTemplate)
	            {
	                this.ThrowException("Invalid request.  Page Template " + nPageTemplateID + " does not exist in the Lansadex system.",-2147024809);
	            }
	            
	            //make sure FK constraint will pass
	            int lUserID = spInternalSession.GetSessionInfo().GetCurrentUserID();
	            // The insert below references the page template, so the caller's access is checked
	            // first to give a clear error instead of a database failure.
	            boolean bIsAccessible = spInternalSession.GetSession().GetPageTemplates().IsObjectAccessible(nPageTemplateID, lUserID, 3);
	            if (!bIsAccessible)
	            {
	            	this.ThrowException("User does not have select access on page template " + nPageTemplateID,-2147205086);
	            }
	
	
	        	/////////////////////////////////////////////////////////////////////////
	            //Begin Transaction
	        	IOKDBTransaction vTransContext=null;
	        	try
	        	{
	        		// The first transaction covers reading the maximum position and inserting the
	        		// new row, so both see the same state.
	        		vTransContext=spInternalSession.BeginTrans();
	            
		            // Get max position for this comm temp and page template
		            IOKDBCursor spCursor = spInternalSession.CreateCursor(CommPkgSQL.GetQuery("GET_MAX_POSITION_OF_PAGE_TEMPLATES_IN_COMMUNITY_TEMPLATE"));
		            spCursor.SetInt(0, lCommTempID);
		            IOKDBResultSet results = spCursor.Open(vTransContext,1);
		            IOKDBRow spRow=results.GetRow(0);
		            // Starts at -1 so a template with no page templates puts the new one at
		            // position 0; if the maximum is 4, the new row gets 5.
		            int nMaxTopicPos=-1;

		            Object obj=spRow.GetColumn("TOPICPOS"); //null when the community template has no page templates yet
		            if (null != obj)
		            {
		            	nMaxTopicPos = spRow.GetInt("TOPICPOS");
		            }
		            
		            // Starts at 1 so the catch below can tell the cases apart: if Execute itself
		            // throws, nExecuted is still 1 and the failure is reported as a duplicate; if
		            // Execute returned a count other than 1, the error thrown inside the try is
		            // passed on unchanged.
		            int nExecuted=1;
		            try
		            {
			            //Add page template at end of topic list (increase topic pos)
		            	int lQueryParameter=0;
			            IOKDBCommand spCommand=spInternalSession.CreateCommand(CommPkgSQL.GetQuery("INSERT_PAGE_TEMPLATE_TO_COMMUNITY_TEMPLATE"));
			            spCommand.SetInt(lQueryParameter++, 1 + nMaxTopicPos);
			            spCommand.SetInt(lQueryParameter++, nPageTemplateID);
			            spCommand.SetInt(lQueryParameter++, lCommTempID);
			            nExecuted=spCommand.Execute(vTransContext);
			            
			            if(nExecuted!=1)
			            {
			            	this.ThrowException("Error executing SQL command.",-2147204860);
			            }
		            }
		            catch(XPException e)
		            {
		            	if(nExecuted!=1)
		            	{
		            		throw e;
		            	}
		            	// the insert itself failed, so the page template is already present
		            	String bstrName=spPageTemplate.GetName();
		            	this.ThrowException("Invalid request. Page template " + bstrName + " already in this community template.",-2147199744);
		            }
		            spInternalSession.CommitTrans(vTransContext);
		            // Nulling the context after commit means the outer catch passes null to
		            // RollbackTrans for failures that happen after the commit.
		            vTransContext=null;
	        	}
	        	catch(Throwable e)
	        	{
	        		spInternalSession.RollbackTrans(vTransContext);
	        		throw XPException.GetInstance(e);
	        	}
	            
	            // Clearing the marked-for-delete flag runs in a second transaction, so if it fails
	            // the insert above stays committed and only this update is rolled back.
	            try
	            {
	            	vTransContext=spInternalSession.BeginTrans();
	            	
		            // Clear the marked for delete flag on pages in this community template using this page template
		            int lQueryParameter=0;
		            IOKDBCommand spCommand=spInternalSession.CreateCommand(CommPkgSQL.GetQuery("UPDATE_MARKED_FOR_DELETE_ON_COMM_PAGES_USING_THIS_PAGE_TEMPLATE_FROM_THIS_COMM_TEMP"));
		            spCommand.SetInt(lQueryParameter++, 0); //not marking for deletion
		            spCommand.SetInt(lQueryParameter++, nPageTemplateID);
		            spCommand.SetInt(lQueryParameter++, lCommTempID);
		            spCommand.Execute(vTransContext);

	                spInternalSession.CommitTrans(vTransContext);
	            }
	            catch(Throwable e)
	            {
	            	spInternalSession.RollbackTrans(vTransContext);
	            	throw XPException.GetInstance(e);
	            }
	        } //End synchronized block
    	}
    	catch(Exception exc)
        {
            // The page template ID is added to the error description so the warning log shows
            // which template failed.
            String message = Global.DescribeFuncForError(
                exc,
                "PTCommunityTemplate.AddPageTemplate",
                "nPageTemplateID", new Integer(nPageTemplateID));
            logger.Warn(exc,message);
            throw XPException.GetInstance(message,exc);
        }
    }

    /// <summary>Returns the footer's unique ID</summary>
    /// <returns>The ID</returns>
    public int GetFooterID()
    {
    	try{
    		// A plain field read; the try block only keeps the error handling the same as the
    		// other methods.
    		return this.m_nFooterID;
    	}
    	catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(
                exc,
                "PTCommunityTemplate.GetFooterID");
            logger.Warn(exc,message);
            throw XPException.GetInstance(message,exc);
        }
    }

    /// <summary>Returns the header's unique ID</summary>
    /// <returns>The ID</returns>
    public int GetHeaderID()
    {
    	try{
    		return this.m_nHeaderID;
    	}
    	catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(
                exc,
                "PTCommunityTemplate.GetHeaderID");
            logger.Warn(exc,message);
            throw XPException.GetInstance(message,exc);
        }
    }

    /// <summary>Queries page templates contained by the community template.</summary>
    /// <returns>A query result containing the page template properties.</returns>
    public IPTQueryResult QueryPageTemplates ()
    {
    	try
        {
    		IPTQueryResult spQR=null;
    		// The query runs under the object's lock; Export and Import call this while already
    		// holding it, which works because Java monitors are reentrant.
    		synchronized(this.GetSynchronizeLock())
    		{
		        int lCommunityTemplateID = this.GetObjectID();
		
		        int lQueryParameter=0;
		        IOKDBCursor spCursor = this.GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("GET_PAGE_TEMPLATES_ON_COMMUNITY_TEMPLATE"));
		        spCursor.SetInt(lQueryParameter++, lCommunityTemplateID);
		        // The current user's ID is the second query parameter, so the rows returned can
		        // depend on who is asking.
		        spCursor.SetInt(lQueryParameter++, this.GetInternalSession().GetSessionInfo().GetCurrentUserID());
		
		        IOKDBResultSet results=spCursor.Open(-1);
		        // The database result set is turned into an array of row arrays, the form that
		        // PTLocalizedStrings and PTQueryResult take.
		        Object[][] portalResults=Global.InvertToPortalResultSet(results);
		        // property IDs of the result columns
		        int[] arPropIDs=new int[]{1, 268435456, 16,
		        						  8, 65536, 67108864,
		        						  2048};
		        
		        // Localizes one column of portalResults in place for the session before the rows
		        // are wrapped, so callers get text that is already localized.
		        PTLocalizedStrings.LocalizeColumnInArray(
	                    portalResults, 
	                    56, 
	                    0, 
	                    3, 
	                    2, 
	                    this.GetInternalSession());
		        spQR=new PTQueryResult(arPropIDs,67108864,portalResults,true);
    		}
    		return spQR;
        }
    	catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(
                exc,
                "PTCommunityTemplate.QueryPageTemplates");
            logger.Warn(exc,message);
            throw XPException.GetInstance(message,exc);
        }
    }

    /// <summary>Removes the page template reference from the community template.</summary>
    /// <param name="nPageTemplateID">The page template's unique ID</param>
    public void RemovePageTemplate (int nPageTemplateID)
    {
    	try
        {
	        //////////////////////////////////////////////////////////
	        //preconditions
	        int lCommTempID = this.GetObjectID();
	        synchronized(this.GetSynchronizeLock())
	        {
	        	InternalSession spInternalSession = this.GetInternalSession();

	        	int lQueryParameter=0;
	            // This delete takes no transaction argument and runs before the transaction below
	            // is opened, so rolling that transaction back does not undo it.
	            IOKDBCommand spCommand = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("REMOVE_PAGE_TEMPLATE_FROM_COMMUNITY_TEMPLATE"));
	            spCommand.SetInt(lQueryParameter++, nPageTemplateID);
	            spCommand.SetInt(lQueryParameter++, lCommTempID);
	            spCommand.Execute();

		       	IOKDBTransaction vTransContext = null;
		        try
		        {
		            // The pages in this community template that use the removed page template are
		            // flagged with 1, the opposite of the 0 that AddPageTemplate writes.
		            vTransContext = spInternalSession.BeginTrans();
	
		            //  mark the pages in this community template using this page template as marked for delete
		            lQueryParameter=0;
		            spCommand = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("UPDATE_MARKED_FOR_DELETE_ON_COMM_PAGES_USING_THIS_PAGE_TEMPLATE_FROM_THIS_COMM_TEMP"));
		            spCommand.SetInt(lQueryParameter++, 1); //mark for deletion
		            spCommand.SetInt(lQueryParameter++, nPageTemplateID);
		            spCommand.SetInt(lQueryParameter++, lCommTempID);
		            spCommand.Execute(vTransContext);
		            spInternalSession.CommitTrans(vTransContext);
		        }
		        catch(Throwable e)
		        {
		            spInternalSession.RollbackTrans(vTransContext);
		            // Logs both IDs before rethrowing, because the removal above has already run
		            // while the marking failed.
		            logger.Error("Failed to mark for deletion the commmunity pages using page template id = {0} from community template id = {1}.", nPageTemplateID, lCommTempID);
		            throw XPException.GetInstance(e);
		        }
	        }
    	}
    	catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(
                exc,
                "PTCommunityTemplate.RemovePageTemplate",
                "nPageTemplateID", new Integer(nPageTemplateID));
            logger.Warn(exc,message);
            throw XPException.GetInstance(message,exc);
        }
    }

    /// <summary>Sets the footer template.</summary>
    /// <param name="lFooterID">The footer's unique ID</param>
    public void SetFooterID (int lFooterID)
    {
    	try
        {
	        // check for FK constraint
	        if (lFooterID > 0)
	        {
	        	InternalSession spIS = this.GetInternalSession();
	
	            int lUserID = spIS.GetSessionInfo().GetCurrentUserID();
	            boolean bIsAccessible = spIS.GetSession().GetGadgets().IsObjectAccessible(lFooterID, lUserID, 3);
	            if (!bIsAccessible)
	            {
	            	this.ThrowException("User does not have select access on footer " + lFooterID,-2147205086);
	            }
	
	        }
	        // end: check for FK constraint
	
	        if (lFooterID != this.m_nFooterID)
	        {
	        	// The flag is raised only on a real change; setting the same ID again leaves the
	        	// flag as it was but still marks the object dirty.
	        	this.m_nFooterIDChanged = 1;
	        }
	
	        this.m_nFooterID = lFooterID;
	        // Marking dirty is what makes the base class persist the new value; the field change
	        // alone is held only in memory.
	        this.SetDirty(true);
    	}
    	catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(
                exc,
                "PTCommunityTemplate.SetFooterID",
                "lFooterID", new Integer(lFooterID));
            logger.Warn(exc,message);
            throw XPException.GetInstance(message,exc);
        }
    }

    /// <summary>Sets the header template.</summary>
    /// <param name="lHeaderID">The header's unique ID</param>
    public void SetHeaderID (int lHeaderID)
    {
    	try
        {
	        //check for FK constraint
	        if (lHeaderID > 0)
	        {
	        	InternalSession spIS = this.GetInternalSession();
	
	            int lUserID = spIS.GetSessionInfo().GetCurrentUserID();
	            boolean bIsAccessible = spIS.GetSession().GetGadgets().IsObjectAccessible(lHeaderID, lUserID, 3);
	            if (!bIsAccessible)
	            {
	            	this.ThrowException("User does not have select access on header " + lHeaderID,-2147205086);
	            }
	        }
	        // end: check for FK constraint
	
	        if (this.m_nHeaderID != lHeaderID)
	        {
	        	this.m_nHeaderIDChanged = 1;
	        }
	
	        this.m_nHeaderID = lHeaderID;
	        // The header change is likewise held in memory until the dirty object is saved.
	        this.SetDirty(true);
    	}
    	catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(
                exc,
                "PTCommunityTemplate.SetHeaderID",
                "lHeaderID", new Integer(lHeaderID));
            logger.Warn(exc,message);
            throw XPException.GetInstance(message,exc);
        }
    }

    /// <summary>Updates (changes) the order of page templates within the community template.</summary>
    /// <param name="vPageTemplateIDs">A list of all page template IDs (an array of integers)</param>
    public void UpdatePageTemplateOrder (int[] vPageTemplateIDs)
    {
    	try
        {
	        // Updates the order of page templates in this community template
	        int lCommunityTemplateID = this.GetObjectID();
	        synchronized(this.GetSynchronizeLock())
	        {
		        int[] arPageTemplateIDs = vPageTemplateIDs;
		        int lPageTemplateID;
		
		        // Duplicates are rejected before any transaction starts, because one template
		        // cannot hold two positions.
		        if (Global.HasDuplicates(arPageTemplateIDs))
		        {
		        	this.ThrowException("Error: list of page templates must be unique. Duplicates were found.",-2147467259);
		        }
		
		        IOKDBTransaction vTransContext = null;
		
		        try
		        {
		            vTransContext = this.GetInternalSession().BeginTrans();
	
		            // Each ID gets its array index as its position, e.g. [12, 7, 30] puts 12 at 0,
		            // 7 at 1 and 30 at 2; all updates share one transaction, so a failure in any
		            // of them rolls back the whole reorder.
		            for (int i = 0; i < arPageTemplateIDs.length; i++)
		            {
		                lPageTemplateID = arPageTemplateIDs[i];
		
		                int lQueryParameter=0;
		                IOKDBCommand spCursor = this.GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("UPDATE_PAGE_TEMPLATE_ORDER"));
		                spCursor.SetInt(lQueryParameter++, i);
		                spCursor.SetInt(lQueryParameter++, lPageTemplateID);
		                spCursor.SetInt(lQueryParameter++, lCommunityTemplateID);
		                spCursor.Execute(vTransContext);
		            }
	
		            this.GetInternalSession().CommitTrans(vTransContext);
		        }
		        catch(Throwable th)
		        {
		        	this.GetInternalSession().RollbackTrans(vTransContext);
		        	throw XPException.GetInstance(th);
		        }
	        }
	        // Logged only after the commit and outside the lock, so it is reached only on success.
	        logger.Info("PTCommunityTemplate::UpdatePageTemplateOrder. Updated page templates order in community template {0}.", lCommunityTemplateID);
    	}
    	catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(
                exc,
                "PTCommunityTemplate.UpdatePageTemplateOrder",
                "vPageTemplateIDs", vPageTemplateIDs);
            logger.Warn(exc,message);
            throw XPException.GetInstance(message,exc);
        }
    }

    @Override
    public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
    {
    	try
        {
	        IPTMigrationElement spME = null;
	        
	        synchronized(this.GetSynchronizeLock())
	        {
	        	
		        // The element is created empty; ExportBasic fills in the base attributes before
		        // the community template section is opened.
		        spME = MigrationHelpers.PTCreateEmptyMigrationElement(this.GetInternalSession());
	
		        boolean bStoring = true;
		
		        this.ExportBasic(spME, pMigrationConfigBag);
	
		        //Serialize attributes specific to PTCommunityTemplate
		        spME.BeginComplexElement("PTCOMMUNITYTEMPLATE", bStoring);
	
		        // Footer and header are written as references of the same kind, each holding the
		        // current field value, which may be 0.
		        MigrationReference footer = new MigrationReference(5, 43, this.m_nFooterID);
		
		        MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "FOOTERID", footer);
		        
		        MigrationReference header = new MigrationReference(5, 43, this.m_nHeaderID);
		
		        MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "HEADERID", header);
		
		        //get list of page templates in this community template
		        IPTCommunityTemplate spCT=(IPTCommunityTemplate)this;
		        // Calling through the interface reuses the query, and the list is read from the
		        // database rather than from any field.
		        IPTQueryResult spQR=spCT.QueryPageTemplates();
	
		        int lNumPageTemplates = spQR.RowCount();
		
		        //if this community template doesn't have any page templates then we don't need to write out this list
		        if (lNumPageTemplates > 0)
		        {
		            MigrationReference[] pageTempls = new MigrationReference[lNumPageTemplates];
		
		            for (int i = 0; i < lNumPageTemplates; i++)
		            {
		                // Column 1 holds the page template ID, following the property ID order in
		                // QueryPageTemplates.
		                int nPageID = spQR.ItemAsInt(i, 1);
		                pageTempls[i] = new MigrationReference(5, 56, nPageID);
		            }
	
		            MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PAGETEMPLATES", pageTempls);
		        }
	
		        spME.EndComplexElement("PTCOMMUNITYTEMPLATE");
	        }
	        
	        return spME;
    	}
    	catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(
                exc,
                "PTCommunityTemplate.Export",
                "pMigrationConfigBag", pMigrationConfigBag);
            logger.Warn(exc,message);
            throw XPException.GetInstance(message,exc);
        }
    }

    @Override
    public void Import(IPTMigrationElement pMigrationElement,IXPPropertyBag pMigrationConfigBag)
    {
    	try
        {       	
    		// Both arguments are checked for null before the lock is taken or any state is
    		// changed.
    		XPAssert.AssertArgumentNotNull("Invalid migration element object passed in to Import",pMigrationElement);
    		XPAssert.AssertArgumentNotNull("Invalid property bag object passed in to Import",pMigrationConfigBag);
	        
    		synchronized(this.GetSynchronizeLock())
    		{
    			IPTMigrationElement spME = pMigrationElement;
		        boolean bStoring = false;
		
		        this.ImportBasic(spME, pMigrationConfigBag);
	
		        //Deserialize attributes specific to PTCommunityTemplate
		        spME.BeginComplexElement("PTCOMMUNITYTEMPLATE", bStoring);
		        // header, footer and page templates are only imported when the lock state is not 2
		        if (2 != this.GetLockState())
		        {
		            // The old IDs are kept so the change flags are raised only when the imported
		            // value differs.
		            int lOldFooterID = this.m_nFooterID;
		            int lOldHeaderID = this.m_nHeaderID;
		
		            MigrationReference footer = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "FOOTERID");
		            // Unlike SetFooterID, this assigns the field directly, so no access check runs
		            // and SetDirty is not called here.
		            this.m_nFooterID = footer.GetObjectID();
		
		            if (lOldFooterID != this.m_nFooterID)
		            {
		                this.m_nFooterIDChanged = 1;
		            }
		            
		            MigrationReference  header = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "HEADERID");
		            this.m_nHeaderID = header.GetObjectID();
		
		            if (lOldHeaderID != this.m_nHeaderID)
		            {
		                this.m_nHeaderIDChanged = 1;
		            }
		            
		            // The page template list is replaced only when the element carries one, which
		            // matches Export omitting an empty list.
		            if (spME.ChildElementExists("PAGETEMPLATES"))
		            {
		                MigrationReference[] pageTempls = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "PAGETEMPLATES");
		
		                IPTCommunityTemplate spThis=(IPTCommunityTemplate)this;
		                
		                //get list of page templates used before migration and remove them
		                IPTQueryResult spQR=spThis.QueryPageTemplates();
		
		                int lNumOldPageTemplates = spQR.RowCount();
		
		                // The loop goes over the result fetched before any removal, so removing
		                // rows does not shift what is read.
		                for (int i = 0; i < lNumOldPageTemplates; i++)
		                {
		                    int lPageTemplateID = spQR.ItemAsInt(i, 1);
		                    spThis.RemovePageTemplate(lPageTemplateID);
		                }
		
		                //add page templates used after migration
		                int lNewPageTemplates = pageTempls.length;
		                // Each AddPageTemplate appends after the current highest position, so the
		                // imported templates keep the order of the array.
		                for (int i = 0; i < lNewPageTemplates; i++)
		                {
		                    int lPageTemplateID = pageTempls[i].GetObjectID();
		
		                    //skip references without a valid ID
		                    if (0 != lPageTemplateID)
		                    {
		                        spThis.AddPageTemplate(lPageTemplateID);
		                    }
		                }
		            }
		        }

		        // Closed on both branches, so the element's nesting stays balanced even when the
		        // lock state skips the import.
		        spME.EndComplexElement("PTCOMMUNITYTEMPLATE");
    		}
    	}
    	catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(
                exc,
                "PTCommunityTemplate.Import",
                "pMigrationElement",pMigrationElement,"pMigrationConfigBag", pMigrationConfigBag);
            logger.Warn(exc,message);
            throw XPException.GetInstance(message,exc);
        }
    }

    // IPTScheduledOperation interface
    public int ScheduleImmediateJob()
    {
    	try
        {
	        // Get the user who is calling this method
	        int iUserID = this.GetInternalSession().GetSessionInfo().GetCurrentUserID();
	
	        // The job is scheduled through an impersonated session; the cast below assumes
	        // ImpersonateUser returns a PTSession, and any other type ends in the wrapped
	        // ClassCastException.
	        IPTSession spAdminSession = this.GetInternalSession().ImpersonateUser(1);
	        InternalSession spAdminIS = ((PTSession)spAdminSession).GetInternalSession();
	
	        // Schedule the job as the administrator on behalf of the calling user
	        return PTScheduler.ScheduleImmediateJob(spAdminIS, 54, this.GetServerContext().GetObjectID(), iUserID);
    	}
    	catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(
                exc,
                "PTCommunityTemplate.ScheduleImmediateJob");
            logger.Warn(exc,message);
            throw XPException.GetInstance(message,exc);
        }
    }

    public IXPPropertyBag PerformOperationEx(String bstrOperationUUID, IPTSession pSession)
    {
        // Always fails with the given message and code; writing throw before ThrowException lets
        // the compiler accept the method without a return value.
        throw this.ThrowException("PerformOperationEx is deprecated",-2147205084);
    }
}
