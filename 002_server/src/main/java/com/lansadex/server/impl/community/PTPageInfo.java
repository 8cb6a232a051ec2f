/*
 * Exposes one page's cached properties through IPTPageInfo and builds portlet-content objects for
 * that page. The constructor resolves the page ID, mapping a negative ID through a database
 * lookup, then checks that the page is in PageInfoCache and throws if it is not. Getters lock on
 * GetSynchronizeLock and look the entry up again on each call; when m_bCheckSecurity is set, most
 * switch to the secured lookup before reading. QueryPortletContent and QuerySpecificPortletContent
 * build a gadget query result and hand it, with the page's container data, to a new
 * PTMyPortalGadgetContent. Public methods log a warning on failure and rethrow the error wrapped
 * in XPException.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMyPortalGadgetContent;
import com.lansadex.server.IPTPageInfo;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * All four fields are set only in the constructor and have no setters, so an instance keeps the
 * same page, session, date and security mode for its whole life.
 */
public class PTPageInfo extends PTBase
      implements IPTPageInfo
{
  /**
   * The order matters: the session must be stored before the cursor is created, and the page ID
   * and date must be set before the cache check at the end. For example, -5 with no mapping row
   * becomes page 0, and page 0 is then looked up in the cache.
   */
  public PTPageInfo (int nPageID, boolean bCheckSecurity, InternalSession internalSession, XPDateTime dateLastModified)
  {
    m_bCheckSecurity = bCheckSecurity;

    m_ptInternalSession = internalSession;

    // negative page IDs are mapped to their new page object IDs
    if (0 > nPageID)
    {
      // Parameter 0 is bound to the negative ID, and only NewPageObjectID from the first returned
      // row is used.
      IOKDBCursor cursor = m_ptInternalSession.CreateCursor(CommPkgSQL.GetQuery("COMMUNITYSQL_GET_PAGEID_FROM_PTPAGEIDMAP"));
      cursor.SetInt(0, nPageID);
      IOKDBResultSet result = cursor.Open(1);
      if (!result.IsEmpty())
        m_nPageID = result.GetRow(0).GetInt("NewPageObjectID");
      else
        m_nPageID = 0;
    }
    else
      m_nPageID = nPageID;

    // Take the object modification date in case we have to use it.
    if (null == dateLastModified)
      m_dtLastModified = Global.INVALID_DATE;
    else
      m_dtLastModified = dateLastModified;

    // Validate that the object exists
    PageInfoCacheEntry cacheObj;
    // FindPageSecured and FindPage both receive the resolved ID and date, and both yield null on a
    // miss.
    if (m_bCheckSecurity)
      cacheObj = GetSecuredPageInfoCacheObj();
    else
      cacheObj = GetPageInfoCacheObj();
    // This check runs only at construction. Later getters do their own lookups and do not rely on
    // its result.
    if (null == cacheObj)
    {
      // The same access message is raised whether the secured or the plain lookup missed.
      ThrowException(
        "Error in retrieving cached Page Info: user doesn't have sufficient access to the page.", -2147024891);
    }
  }



    /**
     * Returns null only when the insecure lookup misses. With security on, the name comes from the
     * secured entry, so the insecure lookup acts only as an existence test.
     */
    public String GetName ()
  {
    try {
      // Every public method takes this same lock. Java monitors are reentrant, so methods that
      // call other getters while holding it do not block themselves.
      synchronized(GetSynchronizeLock())
      {
        PageInfoCacheEntry ptPageObj = null;
        ptPageObj = (PageInfoCacheEntry)PageInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nPageID, m_ptInternalSession);
        if(null != ptPageObj)
        {
          if(m_bCheckSecurity)
            ptPageObj = GetSecuredPageInfoCacheObj();
          return ptPageObj.GetName(m_ptInternalSession);
        }
      }
      return null;
    }
      catch (Exception __exc) {
        // The method name and any arguments go into the message that is both logged and carried by
        // the thrown XPException.
        String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTPageInfo.GetName"});
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
      }
  }

    /**
     * Returns the resolved ID, not the constructor argument, so a mapped negative ID reads back as
     * its NewPageObjectID.
     */
    public int GetObjectID ()
  {
    try {
      synchronized(GetSynchronizeLock())
      {
        return m_nPageID;
      }
    }
      catch (Exception __exc) {
        String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTPageInfo.GetObjectID"});
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
      }
  }

    /**
     * Unlike the other getters, this never switches to the secured lookup; it asks the insecure
     * entry for the session's access level, or returns 0 on a miss.
     */
    public int GetAccessLevel ()
  {
    try {
      synchronized(GetSynchronizeLock())
      {
        // get object from cache layer
        LansadexObjectCacheEntry cacheObj = PageInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nPageID, m_ptInternalSession);

        if(null != cacheObj)
          return cacheObj.GetAccessLevel(m_ptInternalSession.GetSession());
      }
      return 0;
    }
      catch (Exception __exc) {
        String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTPageInfo.GetAccessLevel"});
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
      }
  }

    /**
     * Returns -1 when the page is not in the cache.
     */
    public int GetPageType ()
  {
    try {
      synchronized(GetSynchronizeLock())
      {
        PageInfoCacheEntry ptPageObj = null;
        ptPageObj = (PageInfoCacheEntry)PageInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nPageID, m_ptInternalSession);
        if(null != ptPageObj)
        {
          if(m_bCheckSecurity)
            ptPageObj = GetSecuredPageInfoCacheObj();
          return ptPageObj.GetPageType(m_ptInternalSession);
        }

      }
      return -1;
    }
      catch (Exception __exc) {
        String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTPageInfo.GetPageType"});
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
      }
  }

    /**
     * Returns -1 on a cache miss. QueryPortletContentHelper treats 0 as "no template".
     */
    public int GetPageTemplateID ()
  {
    try {
      synchronized(GetSynchronizeLock())
      {
        PageInfoCacheEntry ptPageObj = null;
        ptPageObj = (PageInfoCacheEntry)PageInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nPageID, m_ptInternalSession);
        if(null != ptPageObj)
        {
          if(m_bCheckSecurity)
            ptPageObj = GetSecuredPageInfoCacheObj();
          return ptPageObj.GetPageTemplateID(m_ptInternalSession);
        }
      }
      return -1;
    }
      catch (Exception __exc) {
        String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTPageInfo.GetPageTemplateID"});
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
      }
  }

    /**
     * Returns false on a cache miss, which makes the helper skip the template half of its query.
     */
    public boolean GetInheritPageTemplate ()
  {
    try {
      synchronized(GetSynchronizeLock())
      {
        PageInfoCacheEntry ptPageObj = null;
        ptPageObj = (PageInfoCacheEntry)PageInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nPageID, m_ptInternalSession);
        if(null != ptPageObj)
        {
          if(m_bCheckSecurity)
            ptPageObj = GetSecuredPageInfoCacheObj();
          return ptPageObj.GetInheritPageTemplate(m_ptInternalSession);
        }
      }
      return false;
    }
      catch (Exception __exc) {
        String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTPageInfo.GetInheritPageTemplate"});
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
      }
  }

    /**
     * Returns -1 on a cache miss. The value is passed to PTMyPortalGadgetContent.Init by both
     * query methods.
     */
    public int GetContainerClassID ()
  {
    try {
      synchronized(GetSynchronizeLock())
      {
        PageInfoCacheEntry ptPageObj = null;
        ptPageObj = (PageInfoCacheEntry)PageInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nPageID, m_ptInternalSession);
        if(null != ptPageObj)
        {
          if(m_bCheckSecurity)
            ptPageObj = GetSecuredPageInfoCacheObj();
          return ptPageObj.GetContainerClassID(m_ptInternalSession);
        }
      }
      return -1;
    }
      catch (Exception __exc) {
        String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTPageInfo.GetContainerClassID"});
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
      }
  }

    /**
     * Returns -1 on a cache miss.
     */
    public int GetContainerObjectID ()
  {
    try {
      synchronized(GetSynchronizeLock())
      {
        PageInfoCacheEntry ptPageObj = null;
        ptPageObj = (PageInfoCacheEntry)PageInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nPageID, m_ptInternalSession);
        if(null != ptPageObj)
        {
          if(m_bCheckSecurity)
            ptPageObj = GetSecuredPageInfoCacheObj();
          return ptPageObj.GetContainerObjectID(m_ptInternalSession);
        }
      }
      return -1;
    }
      catch (Exception __exc) {
        String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTPageInfo.GetContainerObjectID"});
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
      }
  }

    /**
     * Returns false on a cache miss. Only QueryPortletContent passes this value to Init.
     */
    public boolean GetIsFirstPageInContainer ()
  {
    try {
      synchronized(GetSynchronizeLock())
      {
        PageInfoCacheEntry ptPageObj = null;
        ptPageObj = (PageInfoCacheEntry)PageInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nPageID, m_ptInternalSession);
        if(null != ptPageObj)
        {
          if(m_bCheckSecurity)
            ptPageObj = GetSecuredPageInfoCacheObj();
          return ptPageObj.GetIsFirstPageInContainer(m_ptInternalSession);
        }
      }
      return false;
    }
      catch (Exception __exc) {
        String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTPageInfo.GetContainerObjectID"});
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
      }
  }

    /**
     * For page 51, objQR stays null and Init receives null in its place. The container getters
     * each take the lock again and repeat the cache lookups.
     */
    public IPTMyPortalGadgetContent QueryPortletContent (Object objAppDataStateObject, String strUserInterfaceID, int nMode, boolean bReturnAllPortlets)
  {
    try {
    long lPerfBeginTime = logger.PerformanceBegin();
    try
    {
      synchronized(GetSynchronizeLock())
      {
        IPTQueryResult objQR = null;

        //retrieve the list of gadgets and access levels; no query is run for page 51
        if(51 != GetObjectID())
          objQR = QueryPortletContentHelper(strUserInterfaceID, bReturnAllPortlets);
        //create the core object and initialize
        PTMyPortalGadgetContent objContent = new PTMyPortalGadgetContent();
        objContent.Init(m_ptInternalSession, m_nPageID, GetContainerClassID(),
                        GetContainerObjectID(), GetIsFirstPageInContainer(),
                        objQR, objAppDataStateObject, strUserInterfaceID, nMode);

        return objContent;
      }
    }
    finally
    {
      // The finally block ends the timing even when the body throws, before the outer catch logs
      // and wraps the error.
      logger.PerformanceEnd("QueryPortletContentPerf", lPerfBeginTime);
    }
    }
      catch (Exception __exc) {
        // After the method name, the array lists each parameter name followed by its value.
        String __e = Global.DescribeFuncForError(__exc,
          new Object[]{"PTPageInfo.QueryPortletContent", "objAppDataStateObject", objAppDataStateObject, "strUserInterfaceID", strUserInterfaceID, "nMode", new Integer(nMode), "bReturnAllPortlets", new Boolean(bReturnAllPortlets)});
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
      }
  }

    /**
     * Unlike QueryPortletContent, this selects gadgets by the given ID array rather than by page
     * membership. It passes false as the first-page flag, adds a trailing false, and records no
     * performance timing.
     */
    public IPTMyPortalGadgetContent QuerySpecificPortletContent (int[] nPortletIds, Object objAppDataStateObject, String strUserInterfaceID, int nMode)
  {
    try {
      synchronized(GetSynchronizeLock())
      {

        IPTQueryResult objQR = null;

        //retrieve the given gadgets and access levels; no query is run for page 51
        if(51 != GetObjectID())
        {
          // Each filter row holds one entry: two Integer codes and the ID array, all passed to the
          // gadget Query call as given.
          Object[][] queryFilter = new Object[3][1];
          queryFilter[0][0] = new Integer(1);
          queryFilter[1][0] = new Integer(13);
          queryFilter[2][0] = nPortletIds;
          objQR = m_ptInternalSession.GetSession().GetGadgets().Query(-1, -1, 1,
                                      0, -1, queryFilter);
        }
        //create the core object and initialize
        PTMyPortalGadgetContent objContent = new PTMyPortalGadgetContent();
        objContent.Init(m_ptInternalSession, m_nPageID, GetContainerClassID(),
                        GetContainerObjectID(), false,
                        objQR, objAppDataStateObject, strUserInterfaceID, nMode, false);

        return objContent;
      }
    }
      catch (Exception __exc) {
        String __e = Global.DescribeFuncForError(__exc,
          new Object[]{"PTPageInfo.QuerySpecificPortletContent", "nPortletIds", nPortletIds, "objAppDataStateObject", objAppDataStateObject, "strUserInterfaceID", strUserInterfaceID, "nMode", new Integer(nMode)});
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
      }
  }

    /**
     * One logger is shared by all instances, under the Community log component.
     */
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTPageInfo.class);

  /**
   * Returns null, after a debug message, when the secured lookup finds nothing. A non-null entry
   * is cast, so it must be a PageInfoCacheEntry.
   */
  private PageInfoCacheEntry GetSecuredPageInfoCacheObj() {
	  // get object from cache layer
	  LansadexObjectCacheEntry cacheObj = PageInfoCache.CACHE_INSTANCE.FindPageSecured(
		  m_nPageID,
		  m_ptInternalSession,
		  m_dtLastModified);

	  if(cacheObj == null)
		  logger.Debug("PageInfoCacheEntry.FindPageSecured : Cache miss! could not find Page " + m_nPageID + ".");

	  return (PageInfoCacheEntry)cacheObj;
  }

  /**
   * Same as the secured variant but calls FindPage. Its debug text names FindPageSecured.
   */
  private PageInfoCacheEntry GetPageInfoCacheObj() {
	  LansadexObjectCacheEntry cacheObj = PageInfoCache.CACHE_INSTANCE.FindPage(
		  m_nPageID,
		  m_ptInternalSession,
		  m_dtLastModified);

	  if(cacheObj == null)
		  logger.Debug("PageInfoCacheEntry.FindPageSecured : Cache miss! could not find Page " + m_nPageID + ".");

	  return (PageInfoCacheEntry)cacheObj;
  }

  /**
   * Picks one of four queries from two conditions: user-interface filtering, which needs
   * bReturnAllGadgets false and a non-empty ID, and template inclusion, which needs inheritance on
   * and a non-zero template ID. A null strUserInterfaceID works only when bReturnAllGadgets is
   * true, because both equals calls are reached only when it is false.
   */
  private IPTQueryResult QueryPortletContentHelper(String strUserInterfaceID, boolean bReturnAllGadgets)
  {
    // query for the gadgets using the calling user's context
      int nPageTemplateID = this.GetPageTemplateID();

      // Like GetPageTemplateID above, this goes through the public getter, so with security on it
      // reads the secured entry.
      boolean bInheritPageTemplate = this.GetInheritPageTemplate();

      String strSQL;
      int nQueryParameter = 0;
      XPStringBuilder sbUserInterfaceArg = new XPStringBuilder();

      //query code is special-cased here for UserInterfaceID = ""

      if((bReturnAllGadgets) || (strUserInterfaceID.equals("")))
      {
        if((bInheritPageTemplate) && (0 != nPageTemplateID))
          strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS");
        else
          strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_GADGET_IDS");
      }
      else
      {
        if((bInheritPageTemplate) && (0 != nPageTemplateID))
          strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS_OF_USER_INTERFACE");
        else
          strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_GADGET_IDS_OF_USER_INTERFACE");
        //the user interface ID is escaped for LIKE filtering and wrapped in '<' and '>'
        XPStringBuilder xpsbUserInterfaceID = new XPStringBuilder();
        // The pattern is wrapped in percent signs and angle brackets. For an ID that escaping
        // leaves unchanged, "abc" becomes "%<abc>%".
        Global.PrepareLIKEStringParam(strUserInterfaceID, false, xpsbUserInterfaceID);
        sbUserInterfaceArg.Append("%");
        sbUserInterfaceArg.Append("<");
        sbUserInterfaceArg.Append(xpsbUserInterfaceID.ToString());
        sbUserInterfaceArg.Append(">");
        sbUserInterfaceArg.Append("%");
      }

      IOKDBCursor cursor = m_ptInternalSession.CreateCursor(strSQL);

      //parameters are set in the order the chosen query expects them
	  cursor.SetInt(nQueryParameter++, this.GetObjectID());
      // The counter keeps parameter indices consecutive. With both conditions true, the six slots
      // are page, user, pattern, page, user, pattern; with neither true, only page and user are
      // bound.
      cursor.SetInt(nQueryParameter++, m_ptInternalSession.GetSessionInfo().GetCurrentUserID());

      if((!bReturnAllGadgets) && (!strUserInterfaceID.equals("")))
        cursor.SetString(nQueryParameter++, sbUserInterfaceArg.ToString());

      // This condition must match the one that chose the query text, or the bound parameters would
      // not line up with the query's placeholders.
      if((bInheritPageTemplate) && (0 != nPageTemplateID))
      {
        cursor.SetInt(nQueryParameter++, this.GetObjectID());
        cursor.SetInt(nQueryParameter++, m_ptInternalSession.GetSessionInfo().GetCurrentUserID());

        if((!bReturnAllGadgets) && (!strUserInterfaceID.equals("")))
          cursor.SetString(nQueryParameter++, sbUserInterfaceArg.ToString());
      }

      // All rows are read and then turned into the portal result array that PTQueryResult takes.
      IOKDBResultSet results = cursor.Open(-1);

      Object[][] portalResults = Global.InvertToPortalResultSet(results);

      // Ten property IDs are passed to PTQueryResult with the rows. The value at index 1,
      // 67108864, is also passed as its second argument.
      int[] arPropIDs = new int[10];
      arPropIDs[0] = 1;
      arPropIDs[1] = 67108864;
      arPropIDs[2] = 16777216;
      arPropIDs[3] = 128;
      arPropIDs[4] = 16;
      arPropIDs[5] = 8;
      arPropIDs[6] = 524288;
      arPropIDs[7] = 4194304;
      arPropIDs[8] = 8388608;
      arPropIDs[9] = 1073741824;

      //localize the gadget name column
      PTLocalizedStrings.LocalizeColumnInArray(portalResults, 43, 0,
        5, 4, m_ptInternalSession);

      IPTQueryResult objQR = new PTQueryResult(arPropIDs, 67108864,
          portalResults, true);

      return objQR;
  }




  /**
   * Holds the resolved page ID, which is 0 when a negative ID has no mapping row.
   */
  private int m_nPageID;

  /**
   * Used for cursors, cache lookups, the current user ID and the gadget collection.
   */
  private InternalSession m_ptInternalSession;

  /**
   * Global.INVALID_DATE when no date was supplied. It is passed only to FindPage and
   * FindPageSecured, not to the insecure lookups.
   */
  private XPDateTime m_dtLastModified;

  /**
   * The constructor always overwrites this initializer with its own argument.
   */
  private boolean m_bCheckSecurity = true;

}
