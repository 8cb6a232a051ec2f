/*
 * Builds search fields and queries over Collaboration Server objects, and loads two shared
 * clickthrough values and per-community project lists from the database. The constructor reads a
 * server setting. When Collab is installed, it runs the one-time lookup of the Collab portlet or
 * web service ID and URL prefix, which URLPrefix and PortletOrWSID later expose as constant
 * pseudo-fields. The type and project builders place GenericContainerQuery leaves inside
 * BooleanQuery nodes, and Project(int, String[]) nests the project match with the type filter.
 * ProjectsForCommunity takes its project IDs from a static cache that all instances share and that
 * is filled from the database on a miss.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSBooleanQuery;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;
import com.lansadex.server.search.ptapps.IPTSCollabCollection;

public class CollabCollection extends LansadexCollection implements IPTSCollabCollection {

   private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, CollabCollection.class);

   public CollabCollection(InternalSession session)
   {
      super(session);

      // Server config parameter 69 is read with default 0, and any nonzero value marks Collab as
      // installed; that flag gates both the clickthrough lookup and the project-ID lookups.
      int isCollabInstalled = PTSearchHelper.GetServerConfigParameterAsInt(_session, 69, 0);
      _isCollabInstalled = (isCollabInstalled != 0);

      if (_isCollabInstalled) this.initCollabClickthroughInfo(session);
   }

   //lazy static initialization for the Collab-related global variables
   private static String _collabPortletOrWSId = null;
   /**
    * Both shared values stay null until the lookup runs and are set to empty strings when it
    * fails; after success they hold the gadget ID as text and the Collab server URL.
    */
   private static String _collabUrlPrefix = null;
   /**
    * Set true only after a complete, valid lookup, so each failed attempt leaves it false and the
    * next constructed instance retries the query.
    */
   private static volatile boolean _collabClickthroughInitialized = false;
   private static Object _collabClickthroughLock = new Object();
   private boolean _isCollabInstalled;

   /**
    * Double-checked locking: the volatile flag lets callers skip the lock once it is set, and the
    * second check inside the lock stops a waiting thread from repeating a lookup that has just
    * finished.
    */
   public static void initCollabClickthroughInfo(InternalSession session)
   {
      if (_collabClickthroughInitialized) return;
      synchronized(_collabClickthroughLock)
      {
         if (_collabClickthroughInitialized) return;

         logger.Info("Looking up Collaboration Server clickthrough info.");

         IOKDBCursor cursor = session.CreateCursor(SearchPkgSQL.GetQuery("QUERY_COLLAB_CLICKTHRU_INFO"));

         boolean collabDatabaseError = false;
         IOKDBResultSet dbResult = null;
         try
         {
            // Any exception from opening the cursor is caught and only recorded in the flag; the
            // branch below then blanks both values and returns.
            dbResult = cursor.Open(1);
         }
         catch (Exception e)
         {
            collabDatabaseError = true;
         }
         if (collabDatabaseError)
         {
            logger.Error("Unable to look up Collaboration Server clickthrough info.  The connection between the portal and " +
                  "Collaboration Server databases is not working.  Check for errors from the Collab installer and restart the portal.");
            _collabPortletOrWSId = "";
            _collabUrlPrefix = "";
            return;
         }

         IOKDBRow row = null;
         // Only the first row is used; an empty result leaves row null and takes the error branch.
         if (dbResult.GetNumRows() > 0)
            row = dbResult.GetRow(0);

         if (null == row)
         {
            logger.Error("Unable to look up Collaboration Server clickthrough info in view CSVPORTALGATEWAYDATA.  " +
                  "Try using the Project Selector portlet to open a project, and check the Collaboration Server " +
                  "Administration utility for incorrect settings.  If this does not fix the problem, check for " +
                  "Collab installer errors.");
            _collabPortletOrWSId = "";
            _collabUrlPrefix = "";
            return;
         }

         int intCollabPortletId = row.GetInt("gadgetID");
         // A zero gadgetID becomes a null ID, which the validity check below rejects.
         if (0 != intCollabPortletId) _collabPortletOrWSId = XPConvert.ToString(intCollabPortletId);
         else _collabPortletOrWSId = null;
         _collabUrlPrefix = row.GetString("collabServerURL");

         // Rejects a zero or empty ID or a null or empty URL, blanking both values without setting
         // the initialized flag.
         if ((0 == intCollabPortletId || null == _collabPortletOrWSId) || _collabPortletOrWSId.length() == 0 ||
             null == _collabUrlPrefix || _collabUrlPrefix.length() == 0)
         {
            logger.Error("View CSVPORTALGATEWAYDATA seems to have invalid Collaboration Server clickthrough info.  Try using the " +
                  "Project Selector portlet to open a project, and check the Collaboration Server Administration utility for incorrect " +
                  "settings.  If this does not fix the problem, check for Collab installer errors.");
            _collabPortletOrWSId = "";
            _collabUrlPrefix = "";
            return;
         }

         // For a negative ID one trailing slash is removed, so a prefix "abc/" becomes "abc"; with
         // a positive ID the prefix is kept as read.
         if (intCollabPortletId < 0 && XPStringUtility.EndsWith(_collabUrlPrefix, "/"))
            _collabUrlPrefix = XPStringUtility.Substring(_collabUrlPrefix, 0, _collabUrlPrefix.length() - 1);

         _collabClickthroughInitialized = true;
         logger.Info("Got Collaboration Server clickthrough info: url " + _collabUrlPrefix + ", portlet or webservice ID " + _collabPortletOrWSId);
      }
   }

   public IPTSField ObjectTypeCode() {
      return new OrdinaryStringField("com.lansadex.collab.collabTypeCode", "collab_type");
   }
   public IPTSField ACL() {
      return new NonsearchableStringField("com.lansadex.collab.ACL", "collab_acl");
   }
   public IPTSField URLPrefix() {
      // The constant takes the static prefix as it is at the time of the call, so it is null if no
      // lookup has run and empty after a failed one.
      return new ConstantPseudoField("com.lansadex.collab.urlPrefix", _collabUrlPrefix);
   }

   public IPTSField PropertiesURLSuffix() {
      return new OrdinaryStringField("com.lansadex.collab.propertiesURL", "collab_properties");
   }
   public IPTSField ParentProjectURLSuffix() {
       return new OrdinaryStringField("com.lansadex.collab.projectURL", "collab_project_url");
    }

    public IPTSField ParentProjectName() {
       return new OrdinaryStringField("com.lansadex.collab.projectName", "collab_project_name");
    }

    public IPTSField ParentProjectID() {
       return new OrdinaryStringField("com.lansadex.collab.projectID", "projectID");
    }

   public IPTSField IconAltTextID() {
      return new OrdinaryStringField("com.lansadex.collab.iconAltTextID", "collab_icon_alttext_index");
   }
   /**
    * Like URLPrefix, this captures the shared ID as it stands when called.
    */
   public IPTSField PortletOrWSID() { return (new ConstantPseudoField("com.lansadex.collab.portletID", _collabPortletOrWSId)); }

   public IPTSQuery CollabServer() {
      // Matches the "@type" field against "PTCOLLAB", whatever the specific Collab object type.
      return new GenericContainerQuery("@type", "PTCOLLAB", false, true, false);

   }

   public IPTSQuery CollabServer(String[] objTypes) {
      // A null or empty array is rejected before any subquery is built.
      if (null == objTypes || 0 == objTypes.length) PTSearchHelper.ThrowNullArrayArgument("objTypes", logger);

      // Each valid type adds one collab_type subquery here, so n types give n children.
      IPTSBooleanQuery orQuery = new BooleanQuery(this._session, 2);

      String COLLAB_PREFIX = "com.lansadex.collab.";
      for (int j=0; j < objTypes.length; j++)
      {
         String oneType = objTypes[j];
         if (null == oneType) PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Argument " + j + " of objTypes is null."), logger);
         if (null == oneType || !XPStringUtility.StartsWith(oneType, COLLAB_PREFIX))
            PTSearchHelper.ThrowException(new PTSInvalidArgumentException("\"" + oneType + "\" is not a valid Collab object type."), logger);

         int typeID = 0;
         boolean gotValidTypeID = false;

         try {
            // Takes the text after the prefix. For example, "com.lansadex.collab.42" gives "42",
            // so the type ID is 42. The ID is turned back into text, so the subquery uses the
            // converted number rather than the caller's spelling.
            typeID = (int)(XPConvert.ToInteger(XPStringUtility.Substring(oneType, COLLAB_PREFIX.length())));
            gotValidTypeID = true;
         } catch (Exception e) {
            PTSearchHelper.ThrowException(new PTSInvalidArgumentException("\"" + oneType + "\" is not a valid Collab object type."), logger);
         }

         if (!gotValidTypeID) PTSearchHelper.ThrowException(new PTSInvalidArgumentException("\"" + oneType + "\" is not a valid Collab object type."), logger);

         orQuery.addSubquery(new GenericContainerQuery("collab_type", XPConvert.ToString(typeID), false, true, false));
      }

      return orQuery;
   }

   public IPTSQuery Project(int projectID) {
      // Matches the projectID field against the decimal text of the ID, so 17 gives "17".
      return new GenericContainerQuery("projectID", XPConvert.ToString(projectID), false, true, false);
   }

   public IPTSQuery ProjectsForCommunity(int communityID) {
      // Null comes back when Collab is not installed, so that case also takes the non-matching
      // branch below.
      int[] projectIDs = getCollabProjectIDsForCommunity(communityID);

      if (null == projectIDs || 0 == projectIDs.length)
      {
         //no Collab projects for this Community - return a dummy query that won't match anything
         return (new GenericContainerQuery("noprojectsforcommunity", XPConvert.ToString(communityID), false, true, false));
      }

      IPTSBooleanQuery orQuery = new BooleanQuery(this._session, 2);

      // One Project subquery per returned ID, so IDs [3, 8] give two projectID subqueries.
      for (int j=0; j < projectIDs.length; j++)
         orQuery.addSubquery(Project(projectIDs[j]));

      return orQuery;
   }

   public IPTSQuery Project(int projectID, String[] objTypes) {
      // Built with 1 rather than the 2 used for the type list, this query holds the project match
      // and the whole objTypes subquery as its two children; invalid objTypes throw before it is
      // returned.
      IPTSBooleanQuery andQuery = new BooleanQuery(_session, 1);
      andQuery.addSubquery(Project(projectID));
      andQuery.addSubquery(CollabServer(objTypes));
      return andQuery;
   }

   private int[] getCollabProjectIDsForCommunity(int communityID)
   {
      // Returning null before touching the cache means the database is never queried when Collab
      // is not installed.
      if (!_isCollabInstalled) { return null; }
      // The whole lookup, including the database query on a miss, runs under the static lock, so
      // concurrent callers for any community wait; the cache is created here on first use with
      // room for 100 mappings.
      synchronized(_collabCacheLock)
      {
         if (null == _collabProjectIDCache)
            _collabProjectIDCache = new CollabProjectIDCache(MAX_CACHED_COMMUNITY_PROJECT_MAPPINGS);

         LansadexObjectCacheEntry cacheEntry = _collabProjectIDCache.FindObjectInsecure(communityID);
         // A hit returns a new int array built from the cached list, so callers can't change the
         // cached IDs through it.
         if (null != cacheEntry) return(((CollabProjectIDCacheEntry)cacheEntry).GetProjectIDs());

         logger.Info("Looking up Collab project IDs for community " + communityID + ".");

         IOKDBCursor cursor = this._session.CreateCursor(SearchPkgSQL.GetQuery("QUERY_COLLAB_PROJECTS_FOR_COMMUNITY"));
         cursor.SetInt(0, communityID);
         IOKDBResultSet dbResult = cursor.Open(-1);

         int lastProjID = -1;
         IXPList projectIDs = new XPArrayList();
         for (int j=0; j < dbResult.GetNumRows(); j++)
         {
            IOKDBRow row = dbResult.GetRow(j);
            int projID = row.GetInt("value1");
            // Only adjacent repeats are dropped, so rows 5, 5, 7 give [5, 7] but rows 5, 7, 5 give
            // [5, 7, 5]; the list holds Integer objects that the entry converts back to ints.
            if (projID != lastProjID) { projectIDs.Add(new Integer(projID)); lastProjID = projID; }
         }

         logger.Info("Got " + projectIDs.GetSize() + " project IDs for community " + communityID + ". Caching this info.");
         CollabProjectIDCacheEntry collabCacheEntry = new CollabProjectIDCacheEntry(communityID, projectIDs);
         // Empty results are cached too, so a community with no projects isn't queried again while
         // its entry remains.
         _collabProjectIDCache.InsertObject(collabCacheEntry);
         return (collabCacheEntry.GetProjectIDs());
      }
   }

   /**
    * Shared by all instances and only read or written inside _collabCacheLock.
    */
   private static CollabProjectIDCache _collabProjectIDCache;

   private static Object _collabCacheLock = new Object();

   private static final int MAX_CACHED_COMMUNITY_PROJECT_MAPPINGS = 100;
}
