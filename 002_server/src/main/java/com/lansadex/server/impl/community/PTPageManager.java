/*
 * Manages community pages: it creates PTPage objects, checks and prepares each store, copies
 * portlets into a cloned page, refuses to delete protected pages and builds page info on request.
 * OnValidateStore reads the template, folder and topic-position values from the property bag into
 * instance fields, and the following OnStore acts on them, so the two calls must run in that order
 * on the same manager. OnClone raises a cloning flag that OnStore reads and OnCloneAfterStore
 * lowers. The security hooks accept a negative folder ID and check access against the owning user
 * instead of deferring to the base folder logic.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTPage;
import com.lansadex.server.IPTPageInfo;
import com.lansadex.server.IPTPageManager;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

// Referenced classes of package com.lansadex.server.impl.community:
//            CommPkgSQL, PageInfoCache, PTBasePageContainer, PTPage, 
//            PTPageInfo, GlobalPageInfo

public class PTPageManager extends PTBaseObjectManager
    implements IPTPageManager
{

    /**
     * Instance state filled by OnValidateStore and read by the next OnStore, so each store works
     * with the values of the latest validation on this manager.
     */
    private boolean m_bInheritPageTemplate;
    private boolean m_bChangedInheritPageTemplate;
    private int m_nTopicPos;
    private int m_nPageTemplateID;
    /**
     * Folder the page is being stored into; m_nOldAdminFolderID is the folder it was in before, so
     * a move can refresh both container caches.
     */
    private int m_nAdminFolderID;
    private int m_nOldAdminFolderID;
    private boolean m_bCloning;
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTPageManager.class);

    public PTPageManager(InternalSession session)
    {
        super(session);
    }

    @Override
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spPropBag, PTServerContext spServerContext, InternalSession spInternalSession)
    {
        return new PTPage(spServerContext, spInternalSession);
    }

    @Override
	protected void OnCreateObject(int nObjID, PTBaseObject spSC)
    {
        super.OnCreateObject(nObjID, spSC);
    }

    @Override
	protected void OnClone(int nObjectID, int nNewObjID, PTBaseObject spObj)
    {
        // The source page's folder picks the check: a positive ID must be a community folder, and
        // zero or a negative ID gets the page-count limit instead.
        int nAdminFolderID = spObj.GetAdminFolderID();
        if(0 < nAdminFolderID)
        {
            // Only folders whose admin type is 1 may receive a copied community page; any other
            // type aborts the clone.
            if(1 != PTAdminCatalog.GetAdminFolderType(GetInternalSession(), nAdminFolderID))
                ThrowException("Cannot copy a community page into a non-community folder.", -2147024891);
            int nQueryParameter = 0;
            IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGESQL_GET_PAGE_COUNT_IN_FOLDER"));
            cursor.SetInt(nQueryParameter++, nAdminFolderID);
            IOKDBResultSet result = cursor.Open(1);
            IPTPage page = (IPTPage)spObj;
            // A not-deletable flag survives the copy only when the first query returns rows and
            // the second returns none; in every other case the copy becomes deletable.
            if(page.GetNotDeletable())
            {
                nQueryParameter = 0;
                cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGESQL_GET_COMMUNITIES_HAVE_SAME_COMM_TEMP"));
                cursor.SetInt(nQueryParameter++, nObjectID);
                cursor.SetInt(nQueryParameter++, nAdminFolderID);
                result = cursor.Open(1);
                if(!result.IsEmpty())
                {
                    nQueryParameter = 0;
                    cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGESQL_GET_COMM_HAS_PAGE_FROM_COMM_TEMP_ALREADY"));
                    cursor.SetInt(nQueryParameter++, nAdminFolderID);
                    cursor.SetInt(nQueryParameter++, page.GetPageTemplateID());
                    result = cursor.Open(1);
                    if(!result.IsEmpty())
                        page.SetNotDeletable(false);
                } else
                {
                    page.SetNotDeletable(false);
                }
            }
        } else
        {
            int nQueryParameter = 0;
            IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGESQL_GET_PAGE_COUNT_IN_FOLDER"));
            cursor.SetInt(nQueryParameter++, nAdminFolderID);
            IOKDBResultSet result = cursor.Open(1);
            // The count is compared before the copy is added: with 49 pages in the folder the
            // clone goes ahead and makes 50, while 50 or more rejects it.
            if(50 <= result.GetRow(0).GetInt(0))
                ThrowException("Maximum number of my pages reached.", -2147024891);
        }
        // Raised here, once the checks above have passed, and cleared only at the end of
        // OnCloneAfterStore, so OnStore skips copying template settings for the clone.
        m_bCloning = true;
        super.OnClone(nObjectID, nNewObjID, spObj);
    }

    @Override
	protected void OnCloneAfterStore(int nObjectID, int nNewObjID, PTBaseObject spObj)
    {
        // Parameters are the new page ID, the current time as the stamp, and the source page ID
        // whose portlets are copied onto the new page.
        IOKDBCommand spCommand = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("PAGESQL_COPY_PORTLETS_FROM_ONE_PAGE_TO_ANOTHER"));
        spCommand.SetInt(0, nNewObjID);
        spCommand.SetDate(1, new XPDateTime());
        spCommand.SetInt(2, nObjectID);
        spCommand.Execute();
        super.OnCloneAfterStore(nObjectID, nNewObjID, spObj);
        // Lowered only after the base handling, so every OnStore that runs during the clone still
        // skips copying template settings.
        m_bCloning = false;
    }

    @Override
	protected void OnDelete(int nPageID, IOKDBTransaction ptTransContext)
    {
        // The protected check and the delete both use the caller's transaction, so a refused page
        // is left untouched and an allowed delete commits or rolls back with the rest.
        if(PTPage.IsPageNotDeletable(nPageID, GetInternalSession(), ptTransContext))
            throw ThrowException("Page id = " + nPageID + " is not deletable.", -2147199738);
        PTPage.InternalDeletePage(nPageID, GetInternalSession(), ptTransContext);
    }

    @Override
	protected void OnValidateStore(int nObjectID, IXPPropertyBag spBag, boolean bNewObject)
    {
        m_nPageTemplateID = spBag.ReadAsInt("PAGETEMPLATEID");
        m_bInheritPageTemplate = 0 != spBag.ReadAsInt("INHERITPAGETEMP");
        m_bChangedInheritPageTemplate = 0 != spBag.ReadAsInt("CHANGEDINHERITPAGETEMP");
        m_nAdminFolderID = spBag.ReadAsInt("FOLDERID");
        // Removed once read, so the rest of the store never sees this key in the bag.
        spBag.Remove("CHANGEDINHERITPAGETEMP");
        m_nTopicPos = spBag.ReadAsInt("TOPICPOS");
        // A position of -1 means append: the page goes after the highest position in its folder,
        // e.g. a maximum of 4 gives 5, and an empty folder gives -1 + 1 = 0.
        if(-1 == m_nTopicPos)
        {
            IOKDBCursor cursorTopicPos = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGESQL_GET_TOPICPOS_IN_CONTAINER"));
            cursorTopicPos.SetInt(0, m_nAdminFolderID);
            IOKDBResultSet resultTopicPos = cursorTopicPos.Open(1);
            int nMaxTopicPos = -1;
            if(!resultTopicPos.IsEmpty())
                nMaxTopicPos = resultTopicPos.GetRow(0).GetInt("TopicPos");
            spBag.Remove("TOPICPOS");
            spBag.Write("TOPICPOS", nMaxTopicPos + 1);
        }
        // With no stored row, as for a new page, the old folder falls back to the new one, so
        // OnStore refreshes only one container cache.
        IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGESQL_GET_FOLDERID_FROM_PAGE"));
        cursor.SetInt(0, nObjectID);
        IOKDBResultSet result = cursor.Open(1);
        if(!result.IsEmpty())
            m_nOldAdminFolderID = result.GetRow(0).GetInt("FolderID");
        else
            m_nOldAdminFolderID = m_nAdminFolderID;
        super.OnValidateStore(nObjectID, spBag, bNewObject);
    }

    @Override
	protected void OnStore(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction vTransContext, boolean bNewObject)
    {
        // Template settings are copied only for a brand-new page that names a template (non-zero
        // ID), does not inherit it and is not being cloned.
        if(bNewObject && !m_bInheritPageTemplate && 0 != m_nPageTemplateID && !m_bCloning)
            PTPage.CopySettingsFromPageTemplate(nObjectID, m_nPageTemplateID, GetInternalSession(), vTransContext);
        // An existing page drops its cached page info so the next read rebuilds it from the stored
        // values.
        if(!bNewObject)
            PageInfoCache.CACHE_INSTANCE.RemoveObject(nObjectID);
        PTBasePageContainer.InternalUpdateContainerCache(m_nAdminFolderID, GetInternalSession(), vTransContext);
        // After a move the folder the page left is refreshed as well; without it that container's
        // cache would still list the page.
        if(m_nOldAdminFolderID != m_nAdminFolderID)
            PTBasePageContainer.InternalUpdateContainerCache(m_nOldAdminFolderID, GetInternalSession(), vTransContext);
    }

	public IPTPageInfo CachedOpenPageInfo(int nPageID, boolean bIsMyPage, boolean bCheckLastModified)
    {
        try {
	        // Page ID 51 is answered with a GlobalPageInfo straight away, without any query or
	        // my-page check.
	        if(51 == nPageID)
	            return new GlobalPageInfo(GetInternalSession());
	        XPDateTime dateLastModified = null;
	        // When asked, the stored last-modified date is read and a missing page row is an
	        // error; otherwise Global.INVALID_DATE is passed on.
	        if(bCheckLastModified)
	        {
	            IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_LAST_MODIFIED"));
	            cursor.SetInt(0, nPageID);
	            IOKDBResultSet result = cursor.Open(1);
	            if(result.IsEmpty())
	                ThrowException("*** ERROR *** Could not access the page.", -2147467259);
	            dateLastModified = result.GetRow(0).GetDate("LastModified");
	        } else
	        {
	            dateLastModified = Global.INVALID_DATE;
	        }
	        // The second argument is the negation of bIsMyPage, so it is true only for pages that
	        // are not my pages.
	        PTPageInfo p = new PTPageInfo(nPageID, !bIsMyPage, GetInternalSession(), dateLastModified);
	        // A my page must sit in a container of class 518 whose object ID is the current user;
	        // e.g. current user 7 with container object 9 is rejected.
	        if(bIsMyPage && (518 != p.GetContainerClassID() || GetInternalSession().GetSessionInfo().GetCurrentUserID() != p.GetContainerObjectID()))
	            ThrowException("Error in retrieving cached Page Info: the page is not one of this user's my pages.", -2147024891);
	        return p;
        } catch (Exception __exc) {
        	String __e = Global.DescribeFuncForError(__exc, new Object [] {
				"PTPageManager.CachedOpenPageInfo", "nPageID", new Integer(nPageID), "bCheckLastModified", new Boolean(bCheckLastModified), 
			});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
        }
    }

    @Override
	public OMSchema GetSchemaInfo()
    {
        return OMSCHEMA;
    }

    private static final OMPageSchema OMSCHEMA = new OMPageSchema();

    private static class OMPageSchema extends OMSchema
    {

        public OMPageSchema()
        {
            // Registers class 514 with its table, view and security table; each property pairs a
            // bit flag with its column name.
            OMCLASS_BEGIN(514, "PTPAGES", "PTVPAGES", "PTPAGESECURITY");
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
            OM_SCHEMAPROP_LONG(0x10000000, "TOPICPOS");
            OM_SCHEMAPROP_LONG(0x4000000, "PAGETYPE");
            OM_SCHEMAPROP_LONG(0x8000000, "PAGETEMPLATEID");
            OM_SCHEMAPROP_LONG(0x80000000, "INHERITPAGETEMP");
            OM_SCHEMAPROP_LONG(0x20000000, "NOTDELETABLE");
            OM_SCHEMAPROP_LONG(0x40000000, "MARKEDFORDELETE");
            OMCLASS_END();
        }
    }

    @Override
	protected boolean DoNotStoreSecurityInTable(int nAdminFolderID)
    {
        // Pages in a negative folder keep no security rows in the table; positive folders use the
        // base rule.
        if(0 > nAdminFolderID)
            return true;
        else
            return super.DoNotStoreSecurityInTable(nAdminFolderID);
    }

    @Override
	protected boolean NeedsMigrationUUIDFromFolderID(int nAdminFolderID)
    {
        // UUID migration from the folder ID is never needed for a negative folder.
        if(0 > nAdminFolderID)
            return false;
        else
            return super.NeedsMigrationUUIDFromFolderID(nAdminFolderID);
    }

    @Override
	protected boolean UseSecurityOnObjectOwner(int nAdminFolderID)
    {
        // Pages in a negative folder are secured through their owning user.
        if(0 > nAdminFolderID)
            return true;
        else
            return super.UseSecurityOnObjectOwner(nAdminFolderID);
    }

    @Override
	protected void IsObjectOwnerOrVerifyAccessOnOwner(int minAccessLevel, int nAdminFolderID)
    {
        // A negative folder ID is the negated ID of the user owning the page
        if(0 > nAdminFolderID)
        {
            // Passes when the current user is the owner itself, e.g. folder -7 with current user
            // 7, or has at least minAccessLevel on the owning user object.
            if(GetInternalSession().GetSessionInfo().GetCurrentUserID() != -nAdminFolderID && !GetSession().GetUsers().IsObjectAccessible(-nAdminFolderID, GetInternalSession().GetSessionInfo().GetCurrentUserID(), minAccessLevel))
                throw ThrowException("Current User does not have sufficient permission to the user that owns this object.", -2147024891);
        } else
        {
            super.IsObjectOwnerOrVerifyAccessOnOwner(minAccessLevel, nAdminFolderID);
        }
    }

    @Override
	protected int GetACLFromFolderID(int nAdminFolderID)
    {
        // Negative folders get a fixed ACL value of 15 instead of the folder lookup.
        if(0 > nAdminFolderID)
            return 15;
        else
            return super.GetACLFromFolderID(nAdminFolderID);
    }

    @Override
	protected boolean NegativeFolderIDIsOkay()
    {
        // Tells the base manager to accept negative folder IDs, which the hooks above then handle.
        return true;
    }
}
