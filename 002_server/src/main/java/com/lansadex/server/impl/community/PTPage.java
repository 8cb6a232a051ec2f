/*
 * Models a portal page whose portlets (gadgets) sit in numbered columns. The page keeps its type,
 * linked page template, a flag for inheriting that template's portlets and a not-deletable flag in
 * fields, which Serialize writes to and reads from a property bag. Portlet placement lives in
 * database rows reached through named queries from CommPkgSQL. AddPortlet appends one portlet to a
 * column, AssignPortlets rewrites a whole column in one transaction, and the query methods read
 * the page's own rows plus the template's rows when inheriting. Export and Import carry the same
 * fields and portlet list through migration elements. The static helpers copy, clear or delete a
 * page's rows inside a transaction the caller supplies.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTMyPortalGadgetContent;
import com.lansadex.server.IPTPage;
import com.lansadex.server.IPTPageTemplate;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.migration.PTMigrationManager;
import com.lansadex.server.impl.portlet.PTGadgetManager;
import com.lansadex.server.impl.properties.PTObjectProperties;

/**
 * Instance methods take GetSynchronizeLock before touching fields. Each one catches any exception,
 * logs a description built by Global.DescribeFuncForError with the method name and arguments, and
 * rethrows it wrapped in an XPException.
 */
public class PTPage extends PTBaseObject implements IPTPage
{
    /**
     * Set to -1 by the constructor and by a Serialize load that lacks the key. Nothing else in
     * this class assigns it, so GetTopicPos returns whatever those two paths leave.
     */
    private int m_nTopicPos;
    /**
     * Defaults to 1. SetDefaultsFromPageTemplate can copy it from a template, and Export and
     * Import pass it through PageUtils.
     */
    private int m_nPageType;
    /**
     * Zero means the page has no template. SetPageTemplateID skips the access check for zero, and
     * the portlet queries add template rows only when this is non-zero and m_bInheritPageTemplate
     * is true.
     */
    private int m_nPageTemplateID;

    /**
     * Starts true. SetInheritPageTemplate accepts only a change from true to false, so through
     * that setter the flag can be turned off but not back on.
     */
    private boolean m_bInheritPageTemplate;
    // Not Deletable
    private boolean m_bNotDeletable;
    /**
     * Flipped by SetInheritPageTemplate on each change it accepts, and written by Serialize under
     * CHANGEDINHERITPAGETEMP as 1 or 0.
     */
    private boolean m_bChangedInheritPageTemplate;

    /**
     * One logger shared by all instances and by the static helpers below.
     */
    private final static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTPage.class);

    /**
     * Builds an unsaved page with placeholder name and empty description, marked dirty so the
     * first save writes it.
     */
    public PTPage(IInternalManagedObjectServerContext serverContext, InternalSession session)
    {
        super(serverContext, session);

        SetName("New Page");
        SetDescription("");
        SetDirty(true);

        // These defaults equal the fallback values used by Serialize when loading, so a bag
        // missing a key yields the same field value a new page has.
        m_nTopicPos = -1;
        m_nPageType = 1;
        m_nPageTemplateID = 0;
        m_bInheritPageTemplate = true;
        m_bNotDeletable = false;
        m_bChangedInheritPageTemplate = false;
    }

    /**
     * The base class handles its own properties first. This page's fields follow, with booleans
     * stored as the ints 1 and 0.
     */
    public void Serialize(IXPPropertyBag spBag, boolean bStoring)
    {
        super.Serialize(spBag, bStoring);

        if (bStoring)
        {
            PXINT_SAVE(spBag, "TOPICPOS", m_nTopicPos);
            PXINT_SAVE(spBag, "PAGETYPE", m_nPageType);
            PXINT_SAVE(spBag, "PAGETEMPLATEID", m_nPageTemplateID);
            PXINT_SAVE(spBag, "INHERITPAGETEMP", (m_bInheritPageTemplate ? 1 : 0));
            PXINT_SAVE(spBag, "CHANGEDINHERITPAGETEMP", m_bChangedInheritPageTemplate ? 1 : 0);
            PXINT_SAVE(spBag, "NOTDELETABLE", (m_bNotDeletable ? 1 : 0));
        }
        else
        {
            m_nTopicPos = PXINT_LOAD(spBag, "TOPICPOS", -1);
            m_nPageType = PXINT_LOAD(spBag, "PAGETYPE", 1);
            m_nPageTemplateID = PXINT_LOAD(spBag, "PAGETEMPLATEID", 0);
            // A missing INHERITPAGETEMP key loads as 1, that is true, matching the constructor.
            m_bInheritPageTemplate = PXINT_LOAD(spBag, "INHERITPAGETEMP", 1) != 0;
            m_bNotDeletable = PXINT_LOAD(spBag, "NOTDELETABLE", 0) != 0;
        }
    }

    public int GetClassID()
    {
        return 514;
    }

    /**
     * The lock gives readers the value last written under the same lock by the setters.
     */
    public int GetTopicPos()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_nTopicPos;
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.GetTopicPos" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /*interface IPTPage*/
    public void SetPageType(int nPageType)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // Unlike SetNotDeletable, this marks the page dirty even when the new type equals
                // the old one.
                m_nPageType = nPageType;
                SetDirty(true);
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.SetPageType", "nPageType", new Integer(nPageType) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public int GetPageType()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_nPageType;
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.GetPageType" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void SetPageTemplateID(int nPageTemplateID)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // Only a non-zero ID is checked against the user's access. Passing zero detaches
                // the template without any check.
                if (0 != nPageTemplateID)
                {
                    //this throws an exception if the user doesn't have select on the page template.
                    PTPageTemplateManager pobjmgr = new PTPageTemplateManager(GetInternalSession());
                    int lAccess = pobjmgr.CheckUserAccessToSingleObject(GetInternalSession(), nPageTemplateID);
                    // An access level below 1 rejects the template. For example, a level of 0
                    // throws here, and the old m_nPageTemplateID is kept because the assignment
                    // below is never reached.
                    if (lAccess < 1)
                    {
                        // The exception from ThrowException is thrown, caught by the outer catch,
                        // logged and wrapped once more.
                        throw ThrowException("You do not have permission to select the page template.", -2147205086);
                    }
                }

                m_nPageTemplateID = nPageTemplateID;
                SetDirty(true);
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.SetPageTemplateID", "nPageTemplateID", new Integer(nPageTemplateID) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }

    }

    public int GetPageTemplateID()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_nPageTemplateID;
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.GetPageTemplateID" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Takes no lock of its own; each setter it calls locks separately. It fills the page's name,
     * language, localization flag, localized names and type from the template's default-page
     * settings, but does not set m_nPageTemplateID. A zero ID changes nothing.
     */
    public void SetDefaultsFromPageTemplate(int nPageTemplateID)
    {
        if (0 != nPageTemplateID)
        {
            PTPageTemplateManager pobjmgr = new PTPageTemplateManager(GetInternalSession());
            // The template is opened through its manager by ID. The values read next come from
            // that template object.
            IPTPageTemplate pageTemplate = (IPTPageTemplate) pobjmgr.Open(nPageTemplateID, false);

            SetName(pageTemplate.GetDefaultPageName());
            SetPrimaryLang(pageTemplate.GetDefaultPagePrimaryLang());
            SetIsLocalized(pageTemplate.GetIsDefaultPageLocalized());
            SetLocalizedNames(pageTemplate.GetLocalizedDefaultPageNames());

            // Going through SetPageType also marks the page dirty.
            SetPageType(pageTemplate.GetPageType());
        }
    }

    public void SetNotDeletable(boolean bIsNotDeletable)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // Dirty is set only on a real change, so repeating the current value leaves the
                // page clean.
                if (m_bNotDeletable != bIsNotDeletable)  // changed
                {
                    m_bNotDeletable = bIsNotDeletable;
                    SetDirty(true);
                }
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.SetNotDeletable", "bIsNotDeletable", new Boolean(bIsNotDeletable) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public boolean GetNotDeletable()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_bNotDeletable;
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.GetNotDeletable" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }


    public void SetInheritPageTemplate(boolean bInheritPageTemplate)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // Changes are accepted only while GetLockState returns 2. In any other state the
                // call returns without error and without changing anything.
                if (2 == GetLockState())
                {
                    if (m_bInheritPageTemplate != bInheritPageTemplate)
                    {
                        // only a change away from inheriting the page template is accepted.
                        if (m_bInheritPageTemplate)
                        {
                            // Example: inherit is true and the call passes false. Inherit becomes
                            // false, the changed flag flips from false to true, and the page is
                            // marked dirty. A later call passing true finds inherit already false
                            // and does nothing.
                            m_bInheritPageTemplate = bInheritPageTemplate;
                            m_bChangedInheritPageTemplate = !m_bChangedInheritPageTemplate;
                            SetDirty(true);
                        }
                    }
                }
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.SetInheritPageTemplate", "bInheritPageTemplate", new Boolean(bInheritPageTemplate) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }

    }

    public boolean GetInheritPageTemplate()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_bInheritPageTemplate;
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.GetInheritPageTemplate" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Negative folder IDs map to class 518. Zero and every positive ID map to 512.
     */
    public static int GetPageContainerClassID(int _nAdminFolderID)
    {
        if (0 > _nAdminFolderID)
            return 518;

        return 512;
    }

    /**
     * Checks that the portlet exists and that the user has at least level 3 access. Then, in one
     * transaction, it reads the highest topic position in the given column and inserts the portlet
     * one past it.
     */
    public void AddPortlet(int nPortletID, int nColumnID)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                //make sure the portlet exists.
                IPTGadget objPortlet = (IPTGadget)GetInternalSession().GetSession().GetGadgets().Open(nPortletID, false);
                if (null == objPortlet)
                {
                    ThrowException("Invalid request.  Portlet" + nPortletID + " does not exist in the Lansadex system.", -2147024809);
                }
                //check select access on the portlet
                PTGadgetManager objPortletManager = new PTGadgetManager(GetInternalSession());
                int nAccessLevel = objPortletManager.CheckUserAccessToSingleObject(GetInternalSession(), nPortletID);
                // Level 3 is required here, compared with level 1 for choosing a page template. A
                // user with level 2 on the portlet is rejected.
                if (nAccessLevel < 3)
                {
                    ThrowException("PTCommunityPage.AddPortlet: cannot add Portlet " + nPortletID + " because this user does not have select access to the Portlet.",
                            -2147024891);
                }
                //figure out what the topic position of the Portlet in the
                //specified column of the requested ID page should be
                IOKDBTransaction objTransContext = null;
                try
                {
                    // The max-position read and the insert share one transaction, so the new
                    // position is computed and used in the same unit of work.
                    objTransContext = GetInternalSession().BeginTrans();
                    IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGESQL_QUERY_MAX_GADGET_TOPIC_POS"));
                    cursor.SetInt(0, GetObjectID());
                    cursor.SetInt(1, nColumnID);
                    IOKDBResultSet results = cursor.Open(objTransContext, 1);
                    //set max position to (-1) if first-time since we are going to increment by the next topic
                    int nMaxTopicPos = -1;
                    // An empty result or a null value keeps -1, so the first portlet in a column
                    // goes to position 0. Example: positions 0, 1 and 2 already used give a max of
                    // 2, and the new row gets position 3.
                    if (!results.IsEmpty())
                    {
                        Object objValue = results.GetRow(0).GetColumn(0);
                        if (null != objValue)
                        {
                            nMaxTopicPos = XPConvert.ToInteger(objValue);
                        }
                    }
                    //insert new page topic item
                    int n = 1;
                    try
                    {
                        int nQueryParameter = 0;
                        IOKDBCommand command = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("PAGESQL_INSERT_GADGET"));
                        // Bind order is position, column, portlet ID, page ID, the same order
                        // AssignPortlets uses with this query.
                        command.SetInt(nQueryParameter++, 1 + nMaxTopicPos);
                        command.SetInt(nQueryParameter++, nColumnID);
                        command.SetInt(nQueryParameter++, nPortletID);
                        command.SetInt(nQueryParameter++, GetObjectID());
                        n = command.Execute(objTransContext);
                        if (n != 1)
                        {
                            // There was a problem executing this command - the insert should
                            // insert only a single row.
                            ThrowException("PTBasePage.AddPortlet: Error executing SQL command.", -2147204860);
                        }
                    }
                    catch (XPException e)
                    {
                        if (n != 1)
                        {
                            throw e;
                        }
                        //the insert itself failed: the portlet is already on this page.
                        String strName = objPortlet.GetName();
                        ThrowException("Invalid request.  Already subscribed to Portlet " + strName + ".", -2147203536);
                    }
                    // Commits only after the single-row insert succeeded. Any Throwable before
                    // this point rolls the transaction back and is rethrown as an XPException.
                    GetInternalSession().CommitTrans(objTransContext);
                }
                catch (Throwable e)
                {
                    GetInternalSession().RollbackTrans(objTransContext);
                    throw XPException.GetInstance(e);
                }
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.AddPortlet", "nPortletID", new Integer(nPortletID), "nColumnID", new Integer(nColumnID) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }

    }

    /**
     * Runs one delete outside any explicit transaction. Exactly one affected row counts as
     * success. Example: a portlet not on this page affects 0 rows, which is logged as an error and
     * thrown.
     */
    public void RemovePortlet(int nPortletID)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                int nQueryParameter = 0;
                IOKDBCommand command = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("PAGESQL_REMOVE_SINGLE_GADGET"));
                command.SetInt(nQueryParameter++, nPortletID);
                command.SetInt(nQueryParameter++, GetObjectID());
                int nAffected = command.Execute();
                if (nAffected != 1)
                {
                    // There was a problem executing this command - the delete should
                    // remove only 1 Portlet topic...
                    logger.Error("Attempting to remove portlet " + nPortletID + " from page " + GetObjectID() + ".  Expected 1 affected item, but was " + nAffected);
                    throw PTBase.ThrowExceptionStatic("Error executing SQL command.", -2147204860);
                }
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.RemovePortlet", "nPortletID", new Integer(nPortletID) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }

    }

    /**
     * Returns the page's portlets as a query result. When the page inherits a non-zero template, a
     * combined query also returns the template's portlets, otherwise only the page's own rows are
     * returned.
     */
    public IPTQueryResult QueryPortlets()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                String strSQL;
                int nQueryParameter = 0;
                // The same test is repeated when binding below. Both checks read the fields under
                // the same lock, so the query text and its parameter count agree.
                if (m_bInheritPageTemplate && 0 != m_nPageTemplateID)
                {
                    strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGETS");
                }
                else
                {
                    strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_GADGETS");
                }
                IOKDBCursor cursor = GetInternalSession().CreateCursor(strSQL);
                cursor.SetInt(nQueryParameter++, GetObjectID());
                cursor.SetInt(nQueryParameter++, GetSession().GetSessionInfo().GetCurrentUserID());
                // The combined query takes four parameters: page ID, user ID, page ID, user ID.
                // The page-only query takes the first two.
                if (m_bInheritPageTemplate && 0 != m_nPageTemplateID)
                {
                    cursor.SetInt(nQueryParameter++, GetObjectID());
                    cursor.SetInt(nQueryParameter++, GetSession().GetSessionInfo().GetCurrentUserID());
                }
                IOKDBResultSet results = cursor.Open(-1);
                // Rows are turned into the portal array layout, localization runs on that array,
                // and then the array is wrapped.
                Object[][] portalResults = Global.InvertToPortalResultSet(results);
                // One property ID per column of the inverted rows. Both query variants share this
                // array, so their columns must come back in the same order.
                int[] arPropIDs = new int[] { 1, 67108864, 16777216, 16,
					32, 8, 2048, 262144, 524288,
					4194304, 8388608, 1073741824 };
                int nRemoteComponentIDIndex = 5;
                PTLocalizedStrings.LocalizeColumnInArray(portalResults, 43, 0, nRemoteComponentIDIndex, 3, 4, GetInternalSession());
                //create the new query result object.
                IPTQueryResult result = new PTQueryResult(arPropIDs, 67108864, portalResults, true);
                return result;
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.QueryPortlets" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Builds the portlet content object for this page inside a performance timer. The finally
     * block closes the timer whether the method returns or throws.
     */
    public IPTMyPortalGadgetContent QueryPortletContent(int nPageContainerClassID, int nPageContainerObjectID, Object objAppDataStateObject, String strUserInterfaceID, int nMode, boolean bReturnAllPortlets)
    {
        try
        {
            long lPerfBeginTime = logger.PerformanceBegin();
            try
            {
                synchronized (GetSynchronizeLock())
                {
                    IPTQueryResult objQR = null;

                    // For object ID 51 no portlet query runs, and Init receives a null query
                    // result.
                    if (51 != GetObjectID())
                    {
                        objQR = QueryPortletContentHelper(strUserInterfaceID, bReturnAllPortlets);
                    }

                    PTMyPortalGadgetContent objContent = new PTMyPortalGadgetContent();
                    // Passes this page's ID, the caller's container class and object IDs, a false
                    // flag, the portlet rows, the app-state object, the UI ID and the mode.
                    objContent.Init(GetInternalSession(), GetObjectID(), nPageContainerClassID, nPageContainerObjectID, false, objQR, objAppDataStateObject, strUserInterfaceID, nMode);
                    return (IPTMyPortalGadgetContent) objContent;
                }
            }
            finally
            {
                logger.PerformanceEnd("QueryPortletContentPerf", lPerfBeginTime);
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.QueryPortletContent", "objAppDataStateObject", objAppDataStateObject, 
                "strUserInterfaceID", strUserInterfaceID, "nMode", new Integer(nMode), "bReturnAllPortlets", new Boolean(bReturnAllPortlets) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Replaces the contents of one column with the given portlets, in array order, inside one
     * transaction. Portlets the user cannot select are kept rather than removed. Example: the
     * array is [10, 20, 30], the user lacks access to 20, and the column also holds hidden portlet
     * 45. The column is cleared except 20 and 45, 10 is inserted at 0, 20 is moved to 1 and 30 is
     * inserted at 2, while 45 keeps its old position.
     */
    public void AssignPortlets(int[] arrPortletIDs, int nColumn)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // Duplicates are rejected before any database work, so a bad array leaves the
                // column untouched.
                if (Global.HasDuplicates(arrPortletIDs))
                {
                    ThrowException("Error: list of portlets must be unique.  Duplicates were found.", -2147467259);
                }
                //replace the portlet topics of this column
                IOKDBTransaction objTransContext = null;
                try
                {
                    objTransContext = GetInternalSession().BeginTrans();
                    PTGadgetManager objPortletManager = new PTGadgetManager(GetInternalSession());
                    int[] arrAccessLevels = new int[arrPortletIDs.length];
                    XPStringBuilder sbPortletIDs = new XPStringBuilder();
                    //collect the portlets to which the user has no select access;
                    //their topics are kept when the column is cleared.
                    for (int i = 0; i < arrPortletIDs.length; i++)
                    {
                        int nPortletID = arrPortletIDs[i];
                        int nAccessLevel = objPortletManager.CheckUserAccessToSingleObject(GetInternalSession(), nPortletID);
                        // Access levels are stored by array index so the second loop can reuse
                        // them without checking again.
                        arrAccessLevels[i] = nAccessLevel;
                        if (nAccessLevel < 3)
                        {
                            // The first ID goes in bare and later ones follow a comma and space,
                            // giving a list such as "20, 45".
                            if (sbPortletIDs.GetLength() < 1)
                                sbPortletIDs.Append(nPortletID);
                            else
                                sbPortletIDs.Append(", ").Append(nPortletID);
                        }
                    }
                    int nQueryParameter = 0;
                    // Adds portlets already in this column that the current user has no access to,
                    // so clearing the column does not remove them either.
                    IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGESQL_FIND_PORTLETS_NOACCESS"));
                    cursor.SetInt(nQueryParameter++, GetObjectID());
                    cursor.SetInt(nQueryParameter++, nColumn);
                    cursor.SetInt(nQueryParameter++, GetInternalSession().GetSessionInfo().GetCurrentUserID());
                    IOKDBResultSet ptrs = (IOKDBResultSet) cursor.Open(-1);
                    for (int i = 0; i < ptrs.GetNumRows(); i++)
                    {
                        int nPortletID = ptrs.GetRow(i).GetInt(0);
                        if (sbPortletIDs.GetLength() < 1)
                            sbPortletIDs.Append(nPortletID);
                        else
                            sbPortletIDs.Append(", ").Append(nPortletID);
                    }
                    // ClearPortletTopics edits sbPortletIDs in place, wrapping it in a NOT IN
                    // clause. The builder is not used after this call.
                    ClearPortletTopics(GetObjectID(), nColumn, GetInternalSession(), objTransContext, sbPortletIDs);
                    //iterate through the list of portlets to add
                    for (int i = 0; i < arrPortletIDs.length; i++)
                    {
                        int nPortletID = arrPortletIDs[i];
                        if (arrAccessLevels[i] >= 3)
                        {
                            //enter the new portlet information into the database
                            nQueryParameter = 0;
                            IOKDBCommand command = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("PAGESQL_INSERT_GADGET"));
                            // The array index is used as the position, so positions run
                            // 0..length-1 in array order whether each entry is inserted or only
                            // repositioned.
                            command.SetInt(nQueryParameter++, i);
                            command.SetInt(nQueryParameter++, nColumn);
                            command.SetInt(nQueryParameter++, nPortletID);
                            command.SetInt(nQueryParameter++, GetObjectID());
                            // The affected-row count is not checked here, unlike in AddPortlet.
                            command.Execute(objTransContext);
                        }
                        else
                        {
                            // no select access on this gadget
                            if (logger.IsInfoEnabled())
                            {
                                logger.Info("PTBasePage.AssignPortlets: skipping Portlet {0} because this user does not have select access to the Portlet.", nPortletID);
                            }
                            //update the topic order of the gadget that is already there
                            //to keep things nice and tight (i.e. no gaps in the topic ordering)
                            nQueryParameter = 0;
                            // Inaccessible portlets were excluded from clearing, so their existing
                            // row is updated to position i instead of inserted.
                            IOKDBCommand command = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("PAGESQL_UPDATE_GADGET_TOPICPOS"));
                            command.SetInt(nQueryParameter++, i);
                            command.SetInt(nQueryParameter++, nColumn);
                            command.SetInt(nQueryParameter++, nPortletID);
                            command.SetInt(nQueryParameter++, GetObjectID());
                            command.Execute(objTransContext);
                        }
                    }
                    GetInternalSession().CommitTrans(objTransContext);
                }
                catch (Throwable e)
                {
                    // Every step since BeginTrans is undone if anything fails, including the
                    // clear.
                    GetInternalSession().RollbackTrans(objTransContext);
                    throw XPException.GetInstance(e);
                }
                // The count logged is the array length, which includes portlets that were only
                // repositioned.
                logger.Info("PTBasePage.AddPortlets.  Added {0} portlet topics for page {1} column {2}", arrPortletIDs.length, GetObjectID(), nColumn);
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.AssignPortlets", "arrPortletIDs", arrPortletIDs, "nColumn", new Integer(nColumn) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Single-portlet form. It rewrites the column to hold just this portlet, plus any rows the
     * access rules keep.
     */
    public void AssignPortlets(int nPortletID, int nColumn)
    {
        try
        {
            int[] arrPortletIDs = new int[] { nPortletID };
            AssignPortlets(arrPortletIDs, nColumn);
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.AssignPortlets", "nPortletID", new Integer(nPortletID), "nColumn", new Integer(nColumn) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /*interface IPTMigrate*/
    public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // Writes the base object data first, then a PTPAGE element holding the page type,
                // a template reference, both flags and, if the page has portlets, a PORTLETS
                // element. Each BeginComplexElement is closed by the matching EndComplexElement.
                IPTMigrationElement spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
                boolean bStoring = true;
                ExportBasic(spME, pMigrationConfigBag);
                //export page-specific items
                spME.BeginComplexElement("PTPAGE", bStoring);
                PageUtils.ExportPageType(spME, m_nPageType);
                MigrationReference pagetempl = new MigrationReference(33, 56, m_nPageTemplateID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "PAGETEMPLATEID", pagetempl);
                MigrationHelpers.PXINT_SAVE(spME, "INHERITPAGETEMPLATE", m_bInheritPageTemplate ? 1 : 0);
                MigrationHelpers.PXINT_SAVE(spME, "NOTDELETABLE", m_bNotDeletable ? 1 : 0);

                //PORTLETS
                IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_GADGETS"));
                cursor.SetInt(0, GetObjectID());
                cursor.SetInt(1, GetSession().GetSessionInfo().GetCurrentUserID());
                IOKDBResultSet result = cursor.Open(-1);
                if (!result.IsEmpty())
                {
                    spME.BeginComplexElement("PORTLETS", bStoring);
                    int nPortletCount = result.GetNumRows();
                    MigrationReference[] arrRefs = new MigrationReference[nPortletCount];
                    // Holds each portlet's column ID at the same index as its reference in
                    // arrRefs. Import reads the two arrays back by that shared index.
                    Object[] arrPortletInfo = new Object[nPortletCount];
                    for (int i = 0; i < nPortletCount; i++)
                    {
                        // Columns are read by name, GadgetID and ColumnID, rather than by
                        // position.
                        int nPorltetID = result.GetRow(i).GetInt("GadgetID");
                        MigrationReference mrPortlet = new MigrationReference(5, 43, nPorltetID);
                        arrRefs[i] = mrPortlet;
                        arrPortletInfo[i] = new Integer(result.GetRow(i).GetInt("ColumnID"));
                    }
                    MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PORTLETIDS", arrRefs);
                    String[] arrColumnNames = new String[] { "COLUMN" };
                    MigrationHelpers.PXARRAY1D_SAVE(spME, "PORTLETPROPERTIES", "PORTLETPROPERTY", arrColumnNames, arrPortletInfo);
                    spME.EndComplexElement("PORTLETS");
                }
                spME.EndComplexElement("PTPAGE");
                return spME;
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.Export", "pMigrationConfigBag", pMigrationConfigBag });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void Import(IPTMigrationElement pMigrationElement, IXPPropertyBag pMigrationConfigBag)
    {
        try
        {
            // Both arguments are checked before taking the lock.
            XPAssert.AssertArgumentNotNull("Invalid migration element object passed in to Import", pMigrationElement);
            XPAssert.AssertArgumentNotNull("Invalid property bag object passed in to Import", pMigrationConfigBag);
            synchronized (GetSynchronizeLock())
            {
                boolean bStoring = false;
                // Reads the base data and the PTPAGE fields. It then deletes every portlet row of
                // the page and, unless the lock state is 2, adds back the exported portlets
                // through AddPortlet.
                ImportBasic(pMigrationElement, pMigrationConfigBag);
                pMigrationElement.BeginComplexElement("PTPAGE", bStoring);
                m_nPageType = PageUtils.ImportPageType(pMigrationElement);
                MigrationReference pagetempl = MigrationHelpers.PXOBJECTREFERENCE_LOAD(pMigrationElement, "PAGETEMPLATEID");
                // Only the referenced object ID is kept from the template reference.
                m_nPageTemplateID = pagetempl.GetObjectID();
                // A missing flag falls back to the page's current value rather than a fixed
                // default.
                m_bInheritPageTemplate = MigrationHelpers.PXINT_LOAD(pMigrationElement, "INHERITPAGETEMPLATE", m_bInheritPageTemplate ? 1 : 0) != 0;
                m_bNotDeletable = MigrationHelpers.PXINT_LOAD(pMigrationElement, "NOTDELETABLE", m_bNotDeletable ? 1 : 0) != 0;

                IOKDBCommand command = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("PAGESQL_DELETE_GADGETS_BY_PAGE"));
                command.SetInt(0, GetObjectID());
                // Runs with no explicit transaction, before and separately from the per-portlet
                // transactions AddPortlet opens.
                command.Execute();

                if (2 != GetLockState())
                {
                    if (pMigrationElement.ChildElementExists("PORTLETS"))
                    {
                        MigrationReference[] arrRefs = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(pMigrationElement, "PORTLETIDS");
                        String[] arrColumnNames = new String[] { "COLUMN" };
                        Object[] arrPortletInfo = MigrationHelpers.PXARRAY1D_LOAD(pMigrationElement, "PORTLETPROPERTIES", "PORTLETPROPERTY", arrColumnNames);
                        int nNumPortlets = arrRefs.length;
                        for (int i = 0; i < nNumPortlets; i++)
                        {
                            int nPortletID = arrRefs[i].GetObjectID();
                            // References with object ID 0 are skipped.
                            if (0 != nPortletID)
                            {
                                int nColumn = XPConvert.ToInteger(arrPortletInfo[i]);
                                // The column was emptied first, so each AddPortlet appends at
                                // max+1 and rebuilds positions in file order. Example: 7 and 8 in
                                // column 1 and 9 in column 2 become 7 at 0, 8 at 1 and 9 at 0. Any
                                // access or duplicate failure ends the import with an exception.
                                AddPortlet(nPortletID, nColumn);
                            }
                        }
                    }
                }
                pMigrationElement.EndComplexElement("PTPAGE");
            }
        }
        catch (java.lang.Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTPage.Import", "pMigrationElement", pMigrationElement, "pMigrationConfigBag", pMigrationConfigBag });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Deletes the rows of one column of a page in the caller's transaction, except the portlet IDs
     * listed in the builder.
     */
    static private void ClearPortletTopics(int nPageID, int nPortletColumn, InternalSession IS, IOKDBTransaction objTransContext,
            XPStringBuilder sbIDsNotToBeCleared)
    {
//delete existing portlet topics    
        int nQueryParameter = 0;
        // A non-empty list such as "20, 45" becomes "AND GADGETID NOT IN (20, 45)". An empty
        // builder stays empty, so the token is replaced by nothing and every row in the column is
        // deleted.
        if (sbIDsNotToBeCleared.GetLength() > 0)
        {
            sbIDsNotToBeCleared.Insert(0, "AND GADGETID NOT IN (");
            sbIDsNotToBeCleared.Append(")");
        }
        // The fragment is spliced into the SQL text as a token rather than bound as a parameter.
        // It holds only int IDs and separators appended by AssignPortlets.
        String strSQL = Global.ReplaceTokens(CommPkgSQL.GetQuery("PAGESQL_DEL_GADGETS_FROM_COLUMN"), sbIDsNotToBeCleared.ToString());
        IOKDBCommand command = IS.CreateCommand(strSQL);
        command.SetInt(nQueryParameter++, nPageID);
        command.SetInt(nQueryParameter++, nPortletColumn);
        int nAffected = command.Execute(objTransContext);
        logger.Info("PTBasePage.ClearPortletTopics removed {0} Portlets for page {1} column {2}.", nAffected, nPageID, nPortletColumn);
    }

    /**
     * Picks one of four queries from two tests: whether to filter by user interface, and whether
     * template rows are included. It then binds parameters in the order each query expects.
     */
    private IPTQueryResult QueryPortletContentHelper(String strUserInterfaceID, boolean bReturnAllPortlets)
    {
        String strSQL;
        int nQueryParameter = 0;
        XPStringBuilder sbUserInterfaceArg = new XPStringBuilder();
        // The user-interface filter applies only when not returning all portlets and the ID is
        // non-empty.
        if (!bReturnAllPortlets && !strUserInterfaceID.equals(""))
        {
            if (m_bInheritPageTemplate && 0 != m_nPageTemplateID)
            {
                strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS_OF_USER_INTERFACE");
            }
            else
            {
                strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_GADGET_IDS_OF_USER_INTERFACE");
            }
            XPStringBuilder xpsbUserInterfaceID = new XPStringBuilder();
            // The ID is escaped for LIKE first, then wrapped. For example, "abc" becomes
            // "%<abc>%", matching the ID in angle brackets anywhere in the column.
            Global.PrepareLIKEStringParam(strUserInterfaceID, false, xpsbUserInterfaceID);
            //prepared the user interface ID to be safe for use in LIKE clause
            //now surround the string with wildcards.
            sbUserInterfaceArg.Append("%");
            sbUserInterfaceArg.Append("<");
            sbUserInterfaceArg.Append(xpsbUserInterfaceID.ToString());
            sbUserInterfaceArg.Append(">");
            sbUserInterfaceArg.Append("%");
        }
        else
        {
            if (m_bInheritPageTemplate && 0 != m_nPageTemplateID)
            {
                strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS");
            }
            else
            {
                strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_GADGET_IDS");
            }
        }
        IOKDBCursor cursor = GetInternalSession().CreateCursor(strSQL);
        // Bind order is page ID, user ID, then the pattern if filtering. The template variants
        // repeat that group, so they take four or six parameters.
        cursor.SetInt(nQueryParameter++, GetObjectID());
        cursor.SetInt(nQueryParameter++, GetSession().GetSessionInfo().GetCurrentUserID());
        if (!bReturnAllPortlets && !strUserInterfaceID.equals(""))
        {
            cursor.SetString(nQueryParameter++, sbUserInterfaceArg.ToString());
        }
        if (m_bInheritPageTemplate && 0 != m_nPageTemplateID)
        {
            cursor.SetInt(nQueryParameter++, GetObjectID());
            cursor.SetInt(nQueryParameter++, GetSession().GetSessionInfo().GetCurrentUserID());
            if (!bReturnAllPortlets && !strUserInterfaceID.equals(""))
            {
                cursor.SetString(nQueryParameter++, sbUserInterfaceArg.ToString());
            }
        }
        IOKDBResultSet results = cursor.Open(-1);
        Object[][] portalResults = Global.InvertToPortalResultSet(results);
        // Ten property IDs, a different column layout from QueryPortlets. Its order must match
        // what all four queries return.
        int[] arPropIDs = new int[] { 1, 67108864, 16777216, 128, 16,
            8, 524288, 4194304, 8388608, 1073741824 };
        int nRemoteComponentIDIndex = 5;
        // Fewer column arguments than in QueryPortlets, matching the narrower rows.
        PTLocalizedStrings.LocalizeColumnInArray(portalResults, 43, 0, nRemoteComponentIDIndex, 4, GetInternalSession());
        //create the new query result object.
        IPTQueryResult result = new PTQueryResult(arPropIDs, 67108864, portalResults, true);
        return result;
    }

    /**
     * Copies the template's portlet rows onto the page in the caller's transaction. Both date
     * parameters use one timestamp, so every copied row gets the same time. The logged count is
     * the number of rows inserted.
     */
    static public void CopySettingsFromPageTemplate(int nPageID, int nPageTemplateID, InternalSession spIS, IOKDBTransaction vTransContext)
    {
        int nAffected;
        XPDateTime now = new XPDateTime();
        IOKDBCommand spCommand = spIS.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_COPY_TEMPLATE_GADGETS"));
        spCommand.SetInt(0, nPageID);
        spCommand.SetDate(1, now);
        spCommand.SetInt(2, nPageID);
        spCommand.SetInt(3, nPageID);
        spCommand.SetDate(4, now);
        spCommand.SetInt(5, nPageTemplateID);
        nAffected = spCommand.Execute(vTransContext);
        logger.Info("PTPage::CopySettingsFromPageTemplate copied all portlets from page template {0} to page {1}, which now has {2} portlets.", nPageTemplateID, nPageID, nAffected);
    }

    /**
     * Only removes preference rows tied to the portlet, in the caller's transaction.
     */
    static public void DeleteAllConceptOfPortlet(int nPortletID, InternalSession spIS, IOKDBTransaction vTransContext)
    {
        int nAffected;
        //preference
        IOKDBCommand spCommand = spIS.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_DELETE_PREFS_BY_GADGET"));
        spCommand.SetInt(0, nPortletID);
        nAffected = spCommand.Execute(vTransContext);
        logger.Info("PTPage::DeleteAllConceptOfPortlet removed {0} portlet preferences for portlet {1}.", nAffected, nPortletID);
    }

    /**
     * Removes every portlet row of the page, in the caller's transaction.
     */
    static public void DeleteAllPortletsOnPage(int nPageID, InternalSession spIS, IOKDBTransaction vTransContext)
    {
        int nAffected;
        IOKDBCommand spCommand = spIS.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_DELETE_GADGETS_BY_PAGE"));
        spCommand.SetInt(0, nPageID);
        nAffected = spCommand.Execute(vTransContext);
        logger.Info("PTPage::DeleteAllPortletsOnPage removed {0} portlets for page {1}.", nAffected, nPageID);
    }

    /**
     * Order matters: portlet rows go first, then the page's folder is looked up and its container
     * cache updated, then the page's cache entry is dropped. With no folder row the container
     * update is skipped, but the cache entry is still removed.
     */
    static public void InternalDeletePage(int nPageID, InternalSession spIS, IOKDBTransaction vTransContext)
    {
        //delete all portlet data.
        DeleteAllPortletsOnPage(nPageID, spIS, vTransContext);
        //Get page's folder so that we can update container "last modified" after the page is deleted
        int nFolderID = 0;
        IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("PAGESQL_GET_FOLDERID_FROM_PAGE"));
        spCursor.SetInt(0, nPageID);
        IOKDBResultSet result = spCursor.Open(vTransContext, 1);
        if (!result.IsEmpty())
        {
            nFolderID = result.GetRow(0).GetInt("FolderID");
            PTBasePageContainer.InternalUpdateContainerCache(nFolderID, spIS, vTransContext);
        }
        PageInfoCache.CACHE_INSTANCE.RemoveObject(nPageID);
    }

    /**
     * Full deletion: portlet rows and container cache, object data, security, property data, the
     * page table row and the migration UUID. Every database step uses vTransContext, so the
     * caller's commit or rollback decides them together.
     */
    static public void DeleteAllConceptOfPage(int nPageID, InternalSession spIS, IOKDBTransaction vTransContext)
    {
        //delete from portlet table and update container "last modified"
        InternalDeletePage(nPageID, spIS, vTransContext);
        //delete from object table
        PTPageManager pages = new PTPageManager(spIS);
        pages.DeleteObjectData(nPageID, vTransContext);
        pages.DeleteObjectSecurity(nPageID, vTransContext);
        PTObjectProperties.DeleteObjectPropertyData(spIS, nPageID, pages.GetManagedClassID(), vTransContext);
        //delete from page table
        IOKDBCommand spCommand = spIS.CreateCommand(PTPageManager.GetSQL(31));
        spCommand.SetInt(0, pages.GetManagedClassID());
        spCommand.SetInt(1, nPageID);
        spCommand.Execute(vTransContext);
        //delete migration uuid
        PTMigrationManager.DeleteObjectUUID(spIS, vTransContext, pages.GetManagedClassID(), nPageID);

    }

    /**
     * Reads the page's first row and expects it to exist. Cases: NotDeletable 1 with
     * MarkedForDelete null or 0 gives true, NotDeletable 1 with MarkedForDelete 1 gives false, and
     * any other NotDeletable gives false.
     */
    static public boolean IsPageNotDeletable(int nPageID, InternalSession spIS, IOKDBTransaction vTransContext)
    {
        //find out if the page is nondeletable - if yes, then delete only if in the deleting state
        IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_NOTDELETABLE"));
        spCursor.SetInt(0, nPageID);
        IOKDBResultSet results = spCursor.Open(vTransContext, 1);
        IOKDBRow spRow = results.GetRow(0);
        //Check if the page is not deletable.  Then, check if marked.
        if (1 == spRow.GetInt("NotDeletable"))
        {
            Object oMarkedForDelete = spRow.GetColumn("MarkedForDelete");
            // The null check comes before GetInt, so a missing mark is treated as not marked.
            if (null != oMarkedForDelete)
            {
                if (1 == spRow.GetInt("MarkedForDelete"))
                    return false;
            }
            return true;
        }
        else
            return false;
    }

    //Copy the settings, localizations and portlets of page 1 to page 2
    static public void CopySettingsFromPage1ToPage2(IPTPage page1, int nPage2ID, InternalSession spIS)
    {
        int nQueryParameter = 0;
        IOKDBCommand command = spIS.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_UPDATE_SETTINGS"));
        command.SetString(nQueryParameter++, page1.GetName());
        command.SetString(nQueryParameter++, page1.GetDescription());
        command.SetInt(nQueryParameter++, page1.GetIsLocalized() ? 1 : 0);
        command.SetString(nQueryParameter++, page1.GetPrimaryLang());
        command.SetDate(nQueryParameter++, new XPDateTime());
        command.SetInt(nQueryParameter++, nPage2ID);
        command.Execute();

        // Deleting before copying keeps page 2 from ending up with its old localizations mixed
        // with page 1's.
        command = spIS.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_DELETE_LOCALIZATIONS"));
        command.SetInt(0, nPage2ID);
        command.Execute();

        command = spIS.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_COPY_LOCALIZATIONS_FROM_ONE_PAGE_TO_ANOTHER"));
        command.SetInt(0, nPage2ID);
        command.SetDate(1, new XPDateTime());
        // The page ID comes from the IPTServerContext view of page1, so page1 must also implement
        // that interface or the cast throws.
        command.SetInt(2, ((IPTServerContext) page1).GetObjectID());
        command.Execute();

        command = spIS.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_COPY_PORTLETS_FROM_ONE_PAGE_TO_ANOTHER"));
        command.SetInt(0, nPage2ID);
        command.SetDate(1, new XPDateTime());
        command.SetInt(2, ((IPTServerContext) page1).GetObjectID());
        command.Execute();
    }
}
