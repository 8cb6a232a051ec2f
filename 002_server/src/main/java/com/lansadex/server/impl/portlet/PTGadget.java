/*
 * Keeps one portlet object's state (provider and browser identifiers, alignment, type, flags, web
 * service and template IDs, a provider configuration bag and admin settings) together with its
 * mandatory-group rows in PTMandGadgets. Admin settings exist twice: a stored bag of numbered
 * NAMEi/VALUEi entries and an in-memory map that CacheMyPrefs fills lazily. Edits change the map,
 * and WritePrefsToPropertyBag rebuilds the bag from it before Serialize stores or ExportHelper
 * migrates. Initialize, a Serialize load or ImportHelper must run before most accessors work.
 * Export and import also carry mandatory groups as migration references and pass admin settings to
 * the linked web service for remote migration.
 */
package com.lansadex.server.impl.portlet;

import com.lansadex.openfoundation.io.XPDirectory;
import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPPropertyBag;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminSettings;
import com.lansadex.server.IPTAsyncGadgetProvider;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTRemoteMigrationContext;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTStates;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.community.CommPkgSQL;
import com.lansadex.server.impl.community.PTCommunityManager;
import com.lansadex.server.impl.community.PTMyPortalGadgetInfo;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.migration.PTRemoteMigrationContext;
import com.lansadex.server.impl.users.PTUserGroupManager;

/**
 * Most public methods follow one pattern: do the work, and on any exception build a description of
 * the method and its arguments with Global.DescribeFuncForError, log it at Warn, and rethrow it as
 * an XPException wrapping the cause. State changes are marked with SetDirty so the object is
 * written on its next store.
 */
public class PTGadget extends PTBaseObject implements IPTGadget, IPTAdminSettings {
	/**
	 * Provider identifier compared in GetHTMLTextInternal: a gadget using this provider with type
	 * 1 is refused preview rendering.
	 */
	private static final String g_szIntrinsicGadgetProviderCLSID = "{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}";
	/**
	 * Together with SYNDICATEDGADGETDIRECTORY, these are the folder segments GetStagingPath
	 * appends under the root data directory. Each begins with XPFile.GetPathSeparator(), so the
	 * pieces join by plain concatenation.
	 */
	private static final String SYNDICATEDCONTENTDIRECTORY = XPFile.GetPathSeparator() + "StagedContent";
	private static final String SYNDICATEDGADGETDIRECTORY = XPFile.GetPathSeparator() + "Portlets";
	
	
  /**
   * The three identifier strings are stored under BROWSERCLSID, PROVIDERCLSID and IMAGEUUID.
   * Initialize sets all three to the same provider identifier.
   */
  private String m_bstrGadgetBrowserCLSID;
  private String m_bstrGadgetProviderCLSID;
  private String m_bstrImageUUID;

  /**
   * Must be positive when set through SetAlignment; defaults to 1.
   */
  private int m_nAlignment;
  /**
   * Can become 0 or 1 through SetGadgetType and 3 through SetGadgetTypeTemplate. The value 1
   * combined with the intrinsic provider blocks preview.
   */
  private int m_nGadgetType;
  /**
   * Bit field. Only bit 0, the suppress-title-bar flag, is tested or changed here; the other bits
   * are saved, exported and restored as a whole.
   */
  private int m_nGadgetFlags;
  /**
   * 0 means no linked web service. Export and import contact the service only when this is greater
   * than 0.
   */
  private int m_nWebServiceID;
  /**
   * Provider configuration bag. The paths that may find it null replace it with an empty bag
   * before use.
   */
  private IXPPropertyBag m_spConfiguration;
  /**
   * Persisted form of the admin settings: PTC_PBAGFORMAT 9000, PTC_ADMINGADGETSETTINGS_NUMPREFS n,
   * and NAME0..NAMEn-1 with VALUE0..VALUEn-1. WritePrefsToPropertyBag rebuilds it from the cache,
   * so at other times it may lag behind cache edits.
   */
  private IXPPropertyBag m_spAdminGadgetSettings;
  /**
   * Checked by most getters and setters through CheckInitialized. Set by Initialize, a Serialize
   * load and ImportHelper.
   */
  private boolean m_bInitialized;
  private boolean m_bReadOnly;
  /**
   * True once CacheMyPrefs has loaded the admin settings bag into the cache. While true, further
   * CacheMyPrefs calls return at once, so the cache is the live copy.
   */
  private boolean m_bMyPrefsCached;
  /**
   * Name-to-value map of admin settings. Values may be any object here, but LookupPrefs hands them
   * out converted with XPConvert.ToString.
   */
  private XPHashtable m_mapAdminGadgetSettingsCache = new XPHashtable();
  /**
   * Defaults to 4 here, and also in ImportHelper when the element is missing.
   */
  private int m_lMandatoryGadgetOrder;
  private int m_lGadgetTemplateID;
  
  /**
   * Names starting with the capitalized constant below are mirrored into the cache under this form
   * by WorkaroundForCapitalizedUUEncodedStrings. The two constants differ only in the case of
   * their last letter and are both 12 characters long.
   */
  private static final String PORTAL_CORRECT_UUENCODED_DASH = "Portal%u002d";     // use this one unless you really need the capitalized String!
  private static final String CAPITALIZED_UUENCODED_DASH    = "Portal%u002D";  // some portlets might still be stored with a capital "D"

  /**
   * Used by ExportHelper to list this gadget's mandatory groups. ImportHelper runs the same text
   * as the delete statement below inline.
   */
  final String strSQLQueryMandatoryGroups = "SELECT GroupID FROM PTMandGadgets WHERE GadgetID = ?";
  final String strSQLDeleteAllMandatoryGroups = "DELETE FROM PTMandGadgets WHERE GadgetID = ?";

  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTGadget.class);
  
    
  /**
   * Builds an uninitialized gadget with these defaults: alignment 1, type 0, no flags, web service
   * and template 0, mandatory order 4, and empty configuration and admin bags. Serialize refuses
   * to store it until it is initialized.
   */
  public PTGadget( IInternalManagedObjectServerContext pieo, InternalSession spIS) {
	super(pieo, spIS);
	
    SetName("New Portlet");
    SetDescription("");

    m_bstrImageUUID = "";

    // Provider info
    m_spConfiguration = PortalObjectsFactory.CreatePropertyBag();

    m_bInitialized = false;
    m_nAlignment = 1;

    m_nGadgetType = 0;
    m_nGadgetFlags=0;
    m_nWebServiceID = 0;
    m_bReadOnly = false;
    m_bMyPrefsCached = false;
    m_lMandatoryGadgetOrder = 4;

    m_lGadgetTemplateID = 0;    

    // Create and attach an empty admin gadget settings property bag.
    m_spAdminGadgetSettings = PortalObjectsFactory.CreatePropertyBag();
  }

  /**
   * Handles the same keys in both directions, after the base class has done its part, all under
   * the object lock. Storing requires initialization, replaces a missing configuration bag, and
   * first rebuilds the admin settings bag from the cache so pending edits are saved. Loading turns
   * missing bags into empty ones and marks the gadget initialized.
   */
  @Override
  public void Serialize(IXPPropertyBag spBag, boolean bStoring) {
    synchronized(GetSynchronizeLock()) {
      // Let base class Serialize
      super.Serialize(spBag, bStoring);

      if (bStoring) {
        // Make sure we are initialized
        if (!m_bInitialized) {
          // Storing an object built by the constructor alone is refused here, because
          // m_bInitialized stays false until Initialize, a load or an import.
          ThrowException("Can not store a Gadget without initializing it with a Gadget Provider first.",
            -2147205117);
        }
        // Store the other properties
        PXSTRING_SAVE(spBag, "BROWSERCLSID", m_bstrGadgetBrowserCLSID);
        PXSTRING_SAVE(spBag, "PROVIDERCLSID", m_bstrGadgetProviderCLSID); 
        PXSTRING_SAVE(spBag, "IMAGEUUID", m_bstrImageUUID);
        PXINT_SAVE(spBag, "ALIGNMENT", m_nAlignment);
        PXINT_SAVE(spBag, "GADGETTYPE", m_nGadgetType);
		PXINT_SAVE(spBag, "FLAGS", m_nGadgetFlags);
		PXINT_SAVE(spBag, "WEBSERVICEID", m_nWebServiceID);
		PXINT_SAVE(spBag, "MANDATORYORDER", m_lMandatoryGadgetOrder);
		PXINT_SAVE(spBag, "TEMPLATEID", m_lGadgetTemplateID);

        // Provider info may be missing, e.g. for gadgets coming from a portal migration
        if( null == m_spConfiguration ) {
            m_spConfiguration = PortalObjectsFactory.CreatePropertyBag();
	}
        // Must run before ADMINSETTINGS is saved. It replaces m_spAdminGadgetSettings with a bag
        // rebuilt from the cache, so saving first would write the older bag.
        WritePrefsToPropertyBag();
        PXPROPERTYBAG_SAVE(spBag, "PROVIDERINFO", m_spConfiguration);        
        
        PXPROPERTYBAG_SAVE(spBag, "ADMINSETTINGS", m_spAdminGadgetSettings);

      }
      else {
        // Load other properties
        m_bstrGadgetBrowserCLSID= PXSTRING_LOAD(spBag, "BROWSERCLSID", m_bstrGadgetBrowserCLSID);
        m_bstrGadgetProviderCLSID= PXSTRING_LOAD(spBag, "PROVIDERCLSID", m_bstrGadgetProviderCLSID);
        m_bstrImageUUID = PXSTRING_LOAD(spBag, "IMAGEUUID", m_bstrImageUUID);
        m_nAlignment = PXINT_LOAD(spBag, "ALIGNMENT", m_nAlignment);
        m_nGadgetType= PXINT_LOAD(spBag, "GADGETTYPE", m_nGadgetType);
		m_nGadgetFlags=  PXINT_LOAD(spBag, "FLAGS", m_nGadgetFlags);
		m_nWebServiceID = PXINT_LOAD(spBag, "WEBSERVICEID", m_nWebServiceID);
		m_lMandatoryGadgetOrder = PXINT_LOAD(spBag, "MANDATORYORDER", m_lMandatoryGadgetOrder);
		m_lGadgetTemplateID = PXINT_LOAD(spBag, "TEMPLATEID", m_lGadgetTemplateID);
		// Unlike the fields above, the bags are loaded with a null default. The checks below
		// replace a null result with an empty bag, so later code can use them without null checks.
		m_spConfiguration = (IXPPropertyBag)PXPROPERTYBAG_LOAD(spBag, "PROVIDERINFO", null);

        // If there is no provider info, create an empty one.
        if( null == m_spConfiguration ) {
          m_spConfiguration = PortalObjectsFactory.CreatePropertyBag();
        }

        // Load admin settings
        m_spAdminGadgetSettings = (IXPPropertyBag)PXPROPERTYBAG_LOAD(spBag, "ADMINSETTINGS", null);
        if (m_spAdminGadgetSettings == null) {
          m_spAdminGadgetSettings = PortalObjectsFactory.CreatePropertyBag();
        }

        // A load counts as initialization, so a gadget read from storage can use the getters
        // without calling Initialize.
        m_bInitialized = true;
      }
    } }

  //
  // IInternalPTBaseObject methods
  //
  @Override
  public int GetClassID() {
    // Class ID 43 also appears in the audit messages of the mandatory-group methods and in the
    // migration checks, which compare GetClassID() with 43.
    return 43;
  }

  /**
   * Records or replaces one admin setting. The value goes into the cache (after loading the stored
   * settings if that has not happened yet), the object is marked dirty, and
   * PTCommunityManager.UpdatePortletAdminPreference is called with this gadget, the name and the
   * session. CheckReadOnly runs first; initialization is not required. The value is shown as [NOT
   * TRACED] in the error description, which keeps it out of that log entry.
   */
  public void AddAdminGadgetSetting(String bstrAdminGadgetSetting, Object vValue) {
    try {
    synchronized(GetSynchronizeLock()) { // Synchronize scope
      CheckReadOnly();
      
      AddPrefToCache(bstrAdminGadgetSetting, vValue);
      
	  this.SetDirty(true);
	  
	 PTCommunityManager.UpdatePortletAdminPreference(this, bstrAdminGadgetSetting, GetInternalSession());
    } }
	  catch(Exception ex) {
	    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.AddAdminGadgetSetting", "bstrAdminGadgetSetting", bstrAdminGadgetSetting, "vValue", "[NOT TRACED]"});
	    logger.Warn(ex, errStr);
	    throw XPException.GetInstance(errStr, ex);
	  }
  }

  /**
   * The typed overloads only box or cast the value and delegate to the Object overload. A failure
   * is therefore described, logged and wrapped both there and here.
   */
  public void AddAdminGadgetSetting(String bstrAdminGadgetSetting, XPDateTime vValue) {
    try {
    AddAdminGadgetSetting(bstrAdminGadgetSetting, (Object)vValue);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.AddAdminGadgetSetting", "bstrAdminGadgetSetting", bstrAdminGadgetSetting, "vValue", "[NOT TRACED]"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  public void AddAdminGadgetSetting(String bstrAdminGadgetSetting, String vValue) {
    try {
    AddAdminGadgetSetting(bstrAdminGadgetSetting, (Object) vValue);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.AddAdminGadgetSetting", "bstrAdminGadgetSetting", bstrAdminGadgetSetting, "vValue", "[NOT TRACED]"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  public void AddAdminGadgetSetting(String bstrAdminGadgetSetting, double vValue) {
    try {
    // Boxed to Double so the value can be stored in the cache map.
    AddAdminGadgetSetting(bstrAdminGadgetSetting, new Double(vValue));
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.AddAdminGadgetSetting", "bstrAdminGadgetSetting", bstrAdminGadgetSetting, "vValue", "[NOT TRACED]"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  public void AddAdminGadgetSetting(String bstrAdminGadgetSetting, int vValue) {
    try {
    AddAdminGadgetSetting(bstrAdminGadgetSetting, new Integer(vValue));
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.AddAdminGadgetSetting", "bstrAdminGadgetSetting", bstrAdminGadgetSetting, "vValue", "[NOT TRACED]"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  /**
   * Makes this gadget mandatory for a group after three checks: the group ID must not be negative,
   * the caller's access level on the gadget must be at least 7, and the access to the group must
   * be at least 7 (the messages call this Edit access). The row is inserted before any auditing.
   * Group ID 0 passes validation and is inserted, but it is not audited.
   */
  public void AddMandatoryGroup(int lGroupID) {
    try {
    synchronized(GetSynchronizeLock()) {
      int lAccess;
      if (lGroupID < 0) {
        logger.Info("PTGadget::AddMandatoryGroupMember: Invalid group ID {0}.", lGroupID);
        ThrowException("Invalid group ID.", -2147024809);
      }
      // check access level of the gadget
      IPTServerContext spServerContext = (IPTServerContext) this;
      // The object is its own server context, so its access level is read through that interface.
      lAccess = spServerContext.GetAccessLevel();
      if (lAccess < 7) {
        ThrowException("You do not have permission to make this gadget mandatory for any groups because you do not have Edit access on the gadget.",
            -2147205086);
      }
      // check access of the user to the group
      PTUserGroupManager pobjmgr = new PTUserGroupManager(GetInternalSession());
      lAccess = pobjmgr.CheckUserAccessToSingleObject(GetInternalSession(), lGroupID);
      if (lAccess < 7) {
        ThrowException("You do not have permission to make this gadget mandatory for this group because you do not have Edit access on the group.",
            -2147205086);
      }
      int lObjectID = GetServerContext().GetObjectID();
      InternalAddMandatoryGroup(lGroupID, lObjectID, GetInternalSession());
      if (lGroupID > 0) {
        InternalSession spIS = GetInternalSession();
        // Auditing depends on bit 0 of server configuration parameter 16. A value of 3 gives 3 & 1
        // = 1 and audits; a value of 2 gives 0 and does not.
        int svrConfig = XPConvert.ToInteger(spIS.GetServerConfigParameter(16));
        if ((svrConfig & 1) != 0) {
          String szSQLGetGroupName = CommPkgSQL.GetQuery("GET_GROUP_NAME");
          IOKDBCursor spCursor = spIS.CreateCursor(szSQLGetGroupName);
          spCursor.SetInt(0, lGroupID);
          // Only the first row of the group-name query is read. When that row is absent, no audit
          // message is written, but the group stays added.
          IOKDBResultSet results = spCursor.Open(-1);
          int index = 0;
          IOKDBRow spRow = results.GetRow(index);
          if (spRow != null) {
            Object vValue; String groupName;
            vValue = spRow.GetString("Name");
            groupName = (String)vValue;
            spIS.AuditMsg(43, lObjectID, GetName(),
                        1, "Gadget '" + GetName() + "' is being made mandatory for group '" +
                        groupName + "'.");
          }
        }
      }
      logger.Info("PTGadget::AddMandatoryGroup: added group {0} to gadget {1}.", lGroupID, lObjectID);
    } }
    catch(Exception ex) {
      String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.AddMandatoryGroup", "lGroupID", new Integer(lGroupID)});
      logger.Warn(ex, errStr);
      throw XPException.GetInstance(errStr, ex);
    }
  }

  /**
   * The getters below go through CheckInitialized, so they throw until the gadget is initialized
   * and then return the field as it is.
   */
  public int GetAlignment() {
    try {
    CheckInitialized();
    return m_nAlignment;
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.GetAlignment"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  public String GetGadgetBrowserCLSID() {
    try {
    CheckInitialized();
    return m_bstrGadgetBrowserCLSID;
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.GetGadgetBrowserCLSID"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  public String GetGadgetProviderCLSID() {
    try {
    CheckInitialized();
    return m_bstrGadgetProviderCLSID;
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.GetGadgetProviderCLSID"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  public int GetGadgetTemplateID() {
    try {
    CheckInitialized();
    return m_lGadgetTemplateID;
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.GetGadgetTemplateID"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  public int GetGadgetType() {
    try {
    CheckInitialized();
    return m_nGadgetType;
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.GetGadgetType"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  public Object[][] GetHTMLText(Object vApplicationDataStateObject) {
    try {
    CheckInitialized();
    CheckSessionAvailable();
    // Mode 2 is passed to the provider for both BeginProcessing and GetHTMLText.
    return GetHTMLTextInternal(vApplicationDataStateObject, 2);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.GetHTMLText", "vApplicationDataStateObject", vApplicationDataStateObject});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  /**
   * Unlike the other getters, this one does not check initialization, so on a new gadget it
   * returns the default 4.
   */
  public int GetMandatoryGadgetOrder() {
    try {
    return m_lMandatoryGadgetOrder;
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.GetMandatoryGadgetOrder"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  /**
   * Returns the configuration field itself, creating an empty bag first if it is null. It marks
   * the object dirty on every call because the caller may change the bag directly, so the object
   * becomes dirty even when the caller only reads it.
   */
  public IXPPropertyBag GetProviderInfo() {
    try {
    CheckInitialized();

    if(null == m_spConfiguration) {
      m_spConfiguration = PortalObjectsFactory.CreatePropertyBag();
    }
    // Set the dirty flag so that the object is actually stored with any changes made to it.
    this.SetDirty(true);

    return m_spConfiguration;
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.GetProviderInfo"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  public boolean GetSuppressTitleBar() {
    try {
    CheckInitialized();
    // Tests bit 0 of the flags. Flags 7 gives 7 & 1 = 1, so true; flags 6 gives 0, so false.
    return ( (m_nGadgetFlags & 1 )>0);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.GetSuppressTitleBar"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  public int GetWebServiceID() {
    try {
    CheckInitialized();
    return m_nWebServiceID;
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.GetWebServiceID"});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  /**
   * Lists the groups this gadget is mandatory for. The database result is converted with
   * Global.InvertToPortalResultSet, one column is localized in place through PTLocalizedStrings,
   * and the result is wrapped in a PTQueryResult whose columns are labelled, in order, with
   * property IDs 16, 1 and 8.
   */
  public IPTQueryResult QueryMandatoryGroups() {
    try {
    synchronized(GetSynchronizeLock()) {
      int lGadgetID = GetObjectID();

      IOKDBCursor spCursor = GetInternalSession().CreateCursor(GadgetPkgSQL.GetQuery("GADGET_QUERY_MANDATORY_GROUPS"));
      spCursor.SetInt(0, lGadgetID);
      IOKDBResultSet results = spCursor.Open(-1);
      Object[][] portalResults = Global.InvertToPortalResultSet(results);
      int[] arPropIDs;
      arPropIDs = new int[3];
      arPropIDs[0] = 16;
      arPropIDs[1] = 1;
      arPropIDs[2] = 8;
      PTLocalizedStrings.LocalizeColumnInArray(portalResults, 2, 1, 2, 0, GetInternalSession());

      IPTQueryResult spQR = new PTQueryResult(arPropIDs, portalResults);
      return spQR;
    } }
    catch(Exception ex) {
      String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.QueryMandatoryGroups"});
      logger.Warn(ex, errStr);
      throw XPException.GetInstance(errStr, ex);
    }
  }

  /**
   * Makes the same three checks as AddMandatoryGroup, with its own messages. Here the audit
   * message is written before the row is deleted, and the group-name query is opened with 1
   * instead of -1. Group ID 0 again skips auditing.
   */
  public void RemoveMandatoryGroup(int lGroupID) {
    try {
    synchronized(GetSynchronizeLock()) {
      int lAccess;
      if (lGroupID < 0) {
        logger.Info("PTGadget::RemoveMandatoryGroup: Invalid group ID {0}.", lGroupID);
        ThrowException("Invalid group ID.", -2147024809);
      }
      // check access level of the gadget
      IPTServerContext spServerContext = (IPTServerContext) this;
      lAccess = spServerContext.GetAccessLevel();
      if (lAccess < 7) {
        ThrowException("You do not have permission to remove mandatory group from this gadget because you do not have Edit access to this gadget.",
            -2147205086);
      }
      // check access of the user to the group
      PTUserGroupManager pobjmgr = new PTUserGroupManager(GetInternalSession());
      lAccess = pobjmgr.CheckUserAccessToSingleObject(GetInternalSession(), lGroupID);
      if (lAccess < 7) {
        ThrowException("You do not have permission to remove this mandatory group from the gadget because you do not have Edit access to this group.",
            -2147205086);
      }
      int lObjectID = GetObjectID();
      if (lGroupID > 0) {
        InternalSession spIS = GetInternalSession();
        int svrConfig = XPConvert.ToInteger(spIS.GetServerConfigParameter(16));
        if ((svrConfig & 1) != 0) {
          String szSQLGetGroupName = CommPkgSQL.GetQuery("GET_GROUP_NAME");
          IOKDBCursor spCursor = spIS.CreateCursor(szSQLGetGroupName);
          spCursor.SetInt(0, lGroupID);
          IOKDBResultSet results = spCursor.Open(1);
          IOKDBRow spRow = results.GetRow(0);
          if (spRow != null) {
            Object vValue; String groupName;
            vValue = spRow.GetString("Name"); groupName = (String)vValue;
            spIS.AuditMsg(43, lObjectID, GetName(),
                        1, "Gadget '" + GetName() + "' is no longer mandatory for group '" +
                        groupName + "'.");
          }
        }
      }
      // Deletes only the row that pairs this gadget with the given group.
      InternalRemoveMandatoryGroup(lGroupID, lObjectID, GetInternalSession());
      logger.Info("PTGadget::RemoveMandatoryGroup: removed group {0} from gadget {1}.", lGroupID, lObjectID);
    } }
    catch(Exception ex) {
      String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.RemoveMandatoryGroup", "lGroupID", new Integer(lGroupID)});
      logger.Warn(ex, errStr);
      throw XPException.GetInstance(errStr, ex);
    }
  }

  public void SetAlignment(int GadgetAlignment) {
    try {
    CheckInitialized();
    CheckReadOnly();

    // Zero and negative values are rejected. The smallest accepted value is 1, the constructor
    // default.
    if( GadgetAlignment <= 0 ) {
      ThrowException("Invalid alignment.", -2147024809);
    }

    m_nAlignment = GadgetAlignment;

    this.SetDirty(true);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.SetAlignment", "GadgetAlignment", new Integer(GadgetAlignment)});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  public void SetGadgetTemplateID(int lGadgetTemplateID) {
    try {
    CheckInitialized();
    CheckReadOnly();

    // Only negative IDs are rejected, so 0, the constructor default, can be set again.
    if( lGadgetTemplateID < 0 ) {
      ThrowException("Invalid alignment.", -2147024809);
    }

    m_lGadgetTemplateID = lGadgetTemplateID;

    this.SetDirty(true);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.SetGadgetTemplateID", "lGadgetTemplateID", new Integer(lGadgetTemplateID)});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  /**
   * Only 0 and 1 pass here. The value 3 can be set only through SetGadgetTypeTemplate.
   */
  public void SetGadgetType(int nGadgetType) {
    try {
    CheckInitialized();
    CheckReadOnly();

    // Validate the value supplied: personal (0) or community (1)
    switch( nGadgetType ) {
      case 0:
      case 1:
        break;
      default:
        ThrowException("Invalid GadgetType. Must be 'Personal' or 'Community'.", -2147024809);
        break;
    }

    m_nGadgetType = nGadgetType;

    this.SetDirty(true);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.SetGadgetType", "nGadgetType", new Integer(nGadgetType)});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  /**
   * Accepts any value without an initialization or read-only check; the only other step is setting
   * the dirty flag.
   */
  public void SetMandatoryGadgetOrder(int lMandatoryGadgetOrder) {
    try {

    m_lMandatoryGadgetOrder = lMandatoryGadgetOrder;

    this.SetDirty(true);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.SetMandatoryGadgetOrder", "lMandatoryGadgetOrder", new Integer(lMandatoryGadgetOrder)});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  /**
   * Accepts either a ready property bag, which itself becomes the configuration, or a String
   * holding the bag as XML, which is parsed into a new bag with LoadFromXML. Any other type,
   * including null, goes to ThrowException, and the configuration field is not assigned on that
   * path.
   */
  public void SetProviderInfo(Object vGadgetConfigurationBagAsXML) {
    try {
    synchronized(GetSynchronizeLock()) {
      CheckInitialized();
      CheckReadOnly();

      IXPPropertyBag spBag = null;

      if( vGadgetConfigurationBagAsXML instanceof IXPPropertyBag ) {
        spBag = (IXPPropertyBag) vGadgetConfigurationBagAsXML;
      }
      else if( vGadgetConfigurationBagAsXML instanceof String ) {
        spBag = PortalObjectsFactory.CreatePropertyBag();
        // If LoadFromXML throws, the field has not yet been replaced, so the old configuration
        // remains.
        spBag.LoadFromXML((String) vGadgetConfigurationBagAsXML);
      }

      if( null != spBag ) {
        m_spConfiguration=null;
        m_spConfiguration = spBag;
      }
      else {
        ThrowException("Invalid Configuration information.", -2147024809);
      }
      this.SetDirty(true);
    } }
    catch(Exception ex) {
      String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.SetProviderInfo", "vGadgetConfigurationBagAsXML", vGadgetConfigurationBagAsXML});
      logger.Warn(ex, errStr);
      throw XPException.GetInstance(errStr, ex);
    }
  }

  /**
   * Changes only bit 0 of the flags. The bit is changed only when it differs from the request, so
   * adding 1 sets a clear bit and subtracting 1 clears a set bit without carrying into or
   * borrowing from the other bits. For example, flags 6 (binary 110) with true becomes 7, and 7
   * with false becomes 6 again.
   */
  public void SetSuppressTitleBar(boolean bSuppressTitleBar) {
    try {
    synchronized(GetSynchronizeLock()) {
      CheckInitialized();
      CheckReadOnly();

      boolean bCurrentSuppressTitleBarSetting = (m_nGadgetFlags & 1) > 0;
	  if ( bCurrentSuppressTitleBarSetting != bSuppressTitleBar ) {
		  // the suppress-title-bar flag is the lowest bit
		  if( bSuppressTitleBar ) {
			m_nGadgetFlags++;
		  }
		  else {
			m_nGadgetFlags--;
		  }
	  }
	  //Set flag for saving even if they didn't change it
      this.SetDirty(true);
    } }
    catch(Exception ex) {
      String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.SetSuppressTitleBar", "bSuppressTitleBar", new Boolean(bSuppressTitleBar)});
      logger.Warn(ex, errStr);
      throw XPException.GetInstance(errStr, ex);
    }
  }

  /**
   * Any ID is accepted. Only values greater than 0 make export and import contact the web service.
   */
  public void SetWebServiceID(int lWebServiceID) {
    try {
    CheckInitialized();
    CheckReadOnly();

    m_nWebServiceID = lWebServiceID;

    this.SetDirty(true);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.SetWebServiceID", "lWebServiceID", new Integer(lWebServiceID)});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  /**
   * The three overloads differ only in the static type of the argument, and all of them delegate
   * to LookupPrefs, which puts names in row 0 and values in row 1. None of them requires
   * initialization.
   */
  public Object[][] LookupAdminGadgetSettings(String vsaSettings) {
        try {
    return LookupPrefs(vsaSettings);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.LookupAdminGadgetSettings", "vsaSettings", vsaSettings});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

 public Object[][] LookupAdminGadgetSettings(String[] vsaSettings) {
   try {
   return LookupPrefs(vsaSettings);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.LookupAdminGadgetSettings", "vsaSettings", vsaSettings});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

 /**
  * LookupPrefs casts each element of an Object array to String, so a non-String element fails
  * there with a cast error.
  */
 public Object[][] LookupAdminGadgetSettings(Object vsaSettings) {
   try {
   return LookupPrefs(vsaSettings);
  }
  catch(Exception ex) {
    String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.LookupAdminGadgetSettings", "vsaSettings", vsaSettings});
    logger.Warn(ex, errStr);
    throw XPException.GetInstance(errStr, ex);
  }
  }

  /**
   * Removes one setting from the cache, after loading the stored settings, and marks the object
   * dirty. Unlike AddAdminGadgetSetting, it calls no PTCommunityManager method. The removal
   * reaches the stored bag when WritePrefsToPropertyBag rebuilds it.
   */
  public void RemoveAdminGadgetSetting(String bstrAdminGadgetSetting) {
    try {
    synchronized(GetSynchronizeLock()) {
      CheckReadOnly();
      // A name with the capitalized prefix also removes its mirrored lower-case entry; see
      // InternalAdminGadgetSettingsCacheRemoveElement.
      DeletePrefFromCache(bstrAdminGadgetSetting);
	  this.SetDirty(true);
    } }
    catch(Exception ex) {
      String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.RemoveAdminGadgetSetting", "bstrAdminGadgetSetting", bstrAdminGadgetSetting});
      logger.Warn(ex, errStr);
      throw XPException.GetInstance(errStr, ex);
    }
  }
    
   /**
    * Builds a migration element. ExportBasic writes the base-object data first, and then the
    * gadget fields go inside a PTPORTLET complex element. Import reads them back in the same order
    * with the same element name, so the two methods must change together.
    */
   @Override
   public IPTMigrationElement Export (IXPPropertyBag pMigrationConfigBag) {
        try {
        synchronized(GetSynchronizeLock()) {
            IPTMigrationElement spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());

            boolean bStoring = true;
            ExportBasic(spME, pMigrationConfigBag);

            spME.BeginComplexElement("PTPORTLET", bStoring);
            ExportHelper(spME, pMigrationConfigBag);
            spME.EndComplexElement("PTPORTLET");

            return spME;
        }
        }
        catch(Exception ex) {
            String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.Export", "pMigrationConfigBag", pMigrationConfigBag});
            logger.Warn(ex, errStr);
            throw XPException.GetInstance(errStr, ex);
        }
    }

   /**
    * Writes the gadget fields under the same names Serialize uses. WEBSERVICEID and TEMPLATEID,
    * however, go out as MigrationReference objects (dependency type 1, class IDs 47 and 61)
    * instead of plain integers, and ImportHelper reads back only their object IDs. The method also
    * rebuilds the admin settings bag, may run the remote migration step with the linked web
    * service, and appends the mandatory groups.
    */
   protected void ExportHelper(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag) {
        MigrationHelpers.PXSTRING_SAVE(spME,"BROWSERCLSID", m_bstrGadgetBrowserCLSID);
        MigrationHelpers.PXSTRING_SAVE(spME,"PROVIDERCLSID", m_bstrGadgetProviderCLSID);
        MigrationHelpers.PXSTRING_SAVE(spME,"IMAGEUUID", m_bstrImageUUID);
        MigrationHelpers.PXINT_SAVE(spME, "ALIGNMENT", m_nAlignment);
        MigrationHelpers.PXINT_SAVE(spME, "GADGETTYPE", m_nGadgetType);
        MigrationHelpers.PXINT_SAVE(spME, "FLAGS", m_nGadgetFlags);

        int nDependencyType = 1;
        int nWSClassID = 47;
        MigrationReference mrWebService = new MigrationReference (nDependencyType, nWSClassID, m_nWebServiceID);
        MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "WEBSERVICEID", mrWebService);     
        MigrationHelpers.PXINT_SAVE(spME, "MANDATORYORDER", m_lMandatoryGadgetOrder);

        int nGadgetTemplateClassID = 61;
    
        MigrationReference mrGadgetTemplate = new MigrationReference (nDependencyType, nGadgetTemplateClassID, m_lGadgetTemplateID);
        MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "TEMPLATEID", mrGadgetTemplate);
		
        // Provider Info
        // If you are migrating a portal all client gadgets will have null m_spConfiguration.
        if( null == m_spConfiguration ) {
          m_spConfiguration = new XPPropertyBag();
        }
        // Rebuilds the admin settings bag from the cache, so that ADMINSETTINGS and the remote
        // step below both see the current settings.
        WritePrefsToPropertyBag();
        MigrationHelpers.PXPROPERTYBAG_SAVE(spME, "PROVIDERINFO", m_spConfiguration);
        
        // Admin Settings
        MigrationHelpers.PXPROPERTYBAG_SAVE(spME, "ADMINSETTINGS", m_spAdminGadgetSettings); 

        // A failed open and a null result are both reported through ThrowException with the
        // service ID in the message.
        if (m_nWebServiceID > 0) {            
            // Call to the web service to begin migration at source.
            IPTSession ptSession = GetServerContext().GetSession(); // Get the IPTSession object         
            IPTWebService ptWebService = null;                  // This will store the IPTWebService object
            try {
                ptWebService = (IPTWebService) ptSession.GetWebServices().Open(m_nWebServiceID, false);
            }
            catch (Exception e) {
                Object[] arrArgs = { new Integer(m_nWebServiceID) };
                ThrowException(e, XPFormat.Format("Portlet was not able to open its associated web service. ID: {0}", arrArgs),
                    -2147467259);
            }
            if (null == ptWebService) {
                Object[] arrArgs = { new Integer(m_nWebServiceID) };            
                ThrowException(XPFormat.Format("Portlet was not able to get a reference to its associated web service. ID: {0}", 
                    arrArgs), -2147467259);
            }

            // PTCLASSID_GADGET equals this class's GetClassID() result, so the checks below skip
            // the remote and layout steps for any subclass that overrides GetClassID with another
            // value. Bit 0x20 of GetSupportsPersonalization gates the remote step, and bit 0x40
            // gates the layout step.
            int PTCLASSID_GADGET = 43;
            int PTC_MIGRATION_PORTLETSPECIALPROCESSING_SENDPREFLISTTOSRC = 0x20;
          
            // Only send the admin preferences to the remote portlet if its web service supports it.
            if ((GetClassID() == PTCLASSID_GADGET) && 
                ((0 != (ptWebService.GetSupportsPersonalization() & PTC_MIGRATION_PORTLETSPECIALPROCESSING_SENDPREFLISTTOSRC))) ){
                
                String strMigrationURL = ptWebService.GetAbsoluteURL("PTC_HTTPGADGET_MIGRATIONURL");

                // Server configuration parameter 62 is cast to String and passed to the remote
                // call as strPortalUUID.
                String strPortalUUID = (String)GetInternalSession().GetServerConfigParameter(62);
                int nNumPrefs = m_spAdminGadgetSettings.ReadAsInt("PTC_ADMINGADGETSETTINGS_NUMPREFS");

                // Each row is one name/value pair read straight from the rebuilt bag, which is the
                // transpose of the LookupPrefs layout. With NUMPREFS 2, the array is {{NAME0,
                // VALUE0}, {NAME1, VALUE1}}.
                Object[][] arrAdminGadgetSettings = new Object[nNumPrefs][2];             
                for(int i=0; i < nNumPrefs; i++) {
                    String strName = m_spAdminGadgetSettings.ReadAsString("NAME" + i);
                    arrAdminGadgetSettings[i][0] = strName;
                    String strValue = m_spAdminGadgetSettings.ReadAsString("VALUE" + i);
                    arrAdminGadgetSettings[i][1] = strValue;
                }
          
                IPTRemoteMigrationContext ptRemoteMigrationContext = new PTRemoteMigrationContext(ptWebService);
                String strData = ptRemoteMigrationContext.BeginMigrationAtSource(strMigrationURL, strPortalUUID, GetObjectUUID(), 
                    arrAdminGadgetSettings);

                // strData is null if the remote migration failed.
                if (strData != null) {
		    // The remote result travels in REMOTEDATA. ImportHelper calls
		    // EndMigrationAtDestination only when this element exists, so a null result here,
		    // which is only logged, also skips the destination step.
		    spME.WriteSimpleElement("REMOTEDATA", strData);

                }
                else {
                    logger.Error(Global.ReplaceTokens(
                        "PTGadget.ExportHelper received a null return value from remote portlet migration. Studio or other remote portlet with UUID {0} failed to migrate.",
                        GetObjectUUID()));
                }	      
      }

            if ((GetClassID() == PTCLASSID_GADGET) && (0 != (ptWebService.GetSupportsPersonalization() & 0x40)) ){
                // LookupAdminGadgetSettings returns names in row 0 and values in row 1, so [1][0]
                // is the value stored for LAYOUTID.
                Object[][] arrObjAdminSettings = (Object[][]) LookupAdminGadgetSettings("LAYOUTID");
        
                // Only migrate anything if reference found.
       	        if ((Object)arrObjAdminSettings[1][0] != (Object)null){
		    // The value is converted to int and exported under PROFILEPAGEID as a reference with
		    // dependency type 33 and class ID 59. ImportHelper writes that ID back into the
		    // LAYOUTID setting.
		    int nLayoutID = XPConvert.ToInteger(arrObjAdminSettings[1][0]);

                    MigrationReference profilepage = new MigrationReference(33, 59, nLayoutID);
		    MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "PROFILEPAGEID", profilepage);
                }
	    }
	    
      }

            // Now, save List based Mandatory Groups for this concept
            IOKDBCursor cursor = GetInternalSession().CreateCursor(strSQLQueryMandatoryGroups);
            cursor.SetInt(0, GetObjectID());
            // The groups come straight from PTMandGadgets for this object ID, and each becomes a
            // reference with dependency type 12 and class ID 2.
            IOKDBResultSet resultSet = cursor.Open(-1); 
            int nGroups = resultSet.GetNumRows();
            // With no rows nothing is written, and ImportHelper then finds no MANDGROUPS element.
            if( nGroups > 0 ) {
                // The array is sized from GetNumRows, so a row that GetRow returns as null leaves
                // a null entry in the saved array.
                MigrationReference groups[] = new MigrationReference[nGroups];

                IOKDBRow row = null;
	        int nGroupID = 0;
                for( int i=0; i<nGroups; i++ ) {
                    row = resultSet.GetRow(i);
                    if(null != row) {
                        nGroupID = row.GetInt("GroupID");

			groups[i] = new MigrationReference();
			groups[i].SetDependencyType(12);
			groups[i].SetClassID(2);
			groups[i].SetObjectID(nGroupID);
                    }//if(null != row )
                } //for
		// Save all the groups
                MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "MANDGROUPS", groups);
            }
        }
   
    /**
     * Mirror of Export: ImportBasic runs first, then ImportHelper inside the PTPORTLET complex
     * element, all under the object lock.
     */
    @Override
    public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag) { 
        try {
        synchronized(GetSynchronizeLock()) {
            boolean bStoring = false;
            ImportBasic(spME, pMigrationConfigBag);

            spME.BeginComplexElement("PTPORTLET", bStoring);
            ImportHelper(spME, pMigrationConfigBag);
            spME.EndComplexElement("PTPORTLET");
        }
        }
        catch(Exception ex) {
            String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.Import", "spME", spME, "pMigrationConfigBag", pMigrationConfigBag});
            logger.Warn(ex, errStr);
            throw XPException.GetInstance(errStr, ex);
        }
    }

    
/**
 * Restores the fields written by ExportHelper, runs the remote destination step when REMOTEDATA is
 * present, and rewrites any LAYOUTID setting from PROFILEPAGEID. It then replaces the mandatory
 * groups and finally marks the gadget initialized.
 */
protected void ImportHelper(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag) {
      m_bstrGadgetBrowserCLSID = spME.ReadSimpleElementAsString("BROWSERCLSID");
      m_bstrGadgetProviderCLSID = spME.ReadSimpleElementAsString("PROVIDERCLSID");
      m_bstrImageUUID = spME.ReadSimpleElementAsString("IMAGEUUID");
      m_nAlignment = MigrationHelpers.PXINT_LOAD(spME, "ALIGNMENT", m_nAlignment);
      m_nGadgetType = MigrationHelpers.PXINT_LOAD(spME, "GADGETTYPE", m_nGadgetType);
      m_nGadgetFlags = MigrationHelpers.PXINT_LOAD(spME, "FLAGS", m_nGadgetFlags);
      MigrationReference mrWebService = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "WEBSERVICEID");   
      // Only the object ID of the loaded reference is kept.
      m_nWebServiceID = mrWebService.GetObjectID();

      // Falls back to 4, the constructor default, when MANDATORYORDER is absent.
      m_lMandatoryGadgetOrder = MigrationHelpers.PXINT_LOAD(spME, "MANDATORYORDER", 4);
      MigrationReference mrGadgetTemplate = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "TEMPLATEID");
      m_lGadgetTemplateID = mrGadgetTemplate.GetObjectID();
      // The current bag is passed as the fallback, and a null result is still turned into an empty
      // bag below.
      m_spConfiguration = (IXPPropertyBag) MigrationHelpers.PXPROPERTYBAG_LOAD(spME, "PROVIDERINFO", m_spConfiguration);
      // If you are migrating a portal all client gadgets will have null m_spConfiguration
      if( null == m_spConfiguration ) {
        m_spConfiguration = new XPPropertyBag();
      }
      
        // Load admin settings
        m_spAdminGadgetSettings = (IXPPropertyBag) MigrationHelpers.PXPROPERTYBAG_LOAD(spME, "ADMINSETTINGS", m_spAdminGadgetSettings);
        if (null == m_spAdminGadgetSettings) {
          m_spAdminGadgetSettings = new XPPropertyBag();
        }

        // The destination step needs a linked service, a REMOTEDATA element from the export, and
        // class ID 43. The service must then also have bit 0x20 set, as on the export side.
        if ((m_nWebServiceID > 0) && (spME.ChildElementExists("REMOTEDATA") && (GetClassID() == 43))) {
           
            // Call to the web service to end migration at destination.
            IPTSession ptSession = GetServerContext().GetSession(); // Get the IPTSession object
            IPTWebService ptWebService = null;                  // This will store the IPTWebService object
            try {
                ptWebService = (IPTWebService) ptSession.GetWebServices().Open(m_nWebServiceID, false);
            }
            catch (Exception e) {
                Object[] arrArgs = { new Integer(m_nWebServiceID) };
                ThrowException(e, XPFormat.Format("Portlet was not able to open its associated web service. ID: {0}", arrArgs),
                    -2147467259);
            }
            if (null == ptWebService) {
                Object[] arrArgs = { new Integer(m_nWebServiceID) };            
                ThrowException(XPFormat.Format("Portlet was not able to get a reference to its associated web service. ID: {0}", 
                    arrArgs), -2147467259);
            }
          
            if (0 != (ptWebService.GetSupportsPersonalization() & 0x20)) {
                String strMigrationURL = ptWebService.GetAbsoluteURL("PTC_HTTPGADGET_MIGRATIONURL");

                String strPortalUUID = (String)GetInternalSession().GetServerConfigParameter(62);
                // The settings sent here come from the ADMINSETTINGS bag loaded just above, not
                // from the cache.
                int nNumPrefs = m_spAdminGadgetSettings.ReadAsInt("PTC_ADMINGADGETSETTINGS_NUMPREFS");

                // One row per setting, as ExportHelper sends: name in column 0, value in column 1.
                Object[][] arrAdminGadgetSettings = new Object[nNumPrefs][2];             
                   for(int i=0; i < nNumPrefs; i++) {
                       String strName = m_spAdminGadgetSettings.ReadAsString("NAME" + i);
                       arrAdminGadgetSettings[i][0] = strName;
                       String strValue = m_spAdminGadgetSettings.ReadAsString("VALUE" + i);
                       arrAdminGadgetSettings[i][1] = strValue;
                    }

                String strData = spME.ReadSimpleElementAsString("REMOTEDATA");
          
                IPTRemoteMigrationContext ptRemoteMigrationContext = new PTRemoteMigrationContext(ptWebService);
                // The data produced by BeginMigrationAtSource during export is passed back along
                // with the settings, in the same row layout.
                ptRemoteMigrationContext.EndMigrationAtDestination(strMigrationURL, strPortalUUID, GetObjectUUID(), 
                    arrAdminGadgetSettings, strData);
            }
        }
  
        if (spME.ChildElementExists("PROFILEPAGEID")){
        	MigrationReference mrProfilePage = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "PROFILEPAGEID");
	
		if (null != mrProfilePage){
  			// The LAYOUTID slot of the admin settings bag, loaded just above, receives the profile
  			// page ID as mapped at the destination.
  			int nNumLayoutPrefs = m_spAdminGadgetSettings.ReadAsInt("PTC_ADMINGADGETSETTINGS_NUMPREFS");
  			// Every NAMEi equal to LAYOUTID has its VALUEi replaced. For example, with NAME3 =
  			// LAYOUTID and a reference object ID of 205, VALUE3 becomes the string 205.
  			for (int i = 0; i < nNumLayoutPrefs; i++) {
  			    if ("LAYOUTID".equals(m_spAdminGadgetSettings.ReadAsString("NAME" + i))) {
  			        // The old value is removed before the new string is written under the same
  			        // key.
  			        m_spAdminGadgetSettings.Remove("VALUE" + i);
  			        m_spAdminGadgetSettings.Write("VALUE" + i, XPConvert.ToString(mrProfilePage.GetObjectID()));
  			    }
  			}
		}
	} 

      // Remove the existing mandatory groups before importing them.
      String strcmd = "DELETE FROM PTMandGadgets WHERE GadgetID = ?";
      // All existing mandatory-group rows are deleted first, even when the import flag below
      // prevents re-adding them. With PT_MIGRATEFLAG_IMPORT_ACLS set to 0, the gadget ends with no
      // mandatory groups.
      IOKDBCommand spCommand = GetInternalSession().CreateCommand(strcmd); 
      spCommand.SetInt(0, GetObjectID());
      spCommand.Execute();

      // Defaults to 1, so groups are imported unless the configuration bag holds another value.
      int iImportACLs = PTBasePersist.PXINT_LOAD(pMigrationConfigBag, "PT_MIGRATEFLAG_IMPORT_ACLS", 1);
		
      // Now, restore List based Mandatory Groups for this concept
      if (
             (spME.ChildElementExists("MANDGROUPS")) &&
             (iImportACLs == 1)
          ) { 
        MigrationReference groupMembers[] =  MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "MANDGROUPS");

        if (groupMembers != null && groupMembers.length != 0) {

        int nGroupID = 0;
        int nGroupMembers = groupMembers.length;

	for (int i=0; i < nGroupMembers; i++) {

            nGroupID = ( groupMembers[i].GetObjectID() );
            // Group ID 0 is skipped. Other IDs go through AddMandatoryGroup, so its access checks
            // and audit message apply to each imported group.
            if ( nGroupID != 0 ) {
              try {
                // A failure for one group is logged at Debug, and the loop continues with the next
                // group.
                AddMandatoryGroup(nGroupID);
              }
              catch(Exception e) {
                // Move on to the next group.
                logger.Debug("Ignoring exception while trying to import mandatory groups for a portlet with ID {0}. The group with id {1} is probably already set to mandatory on this portlet",GetObjectID(), nGroupID);
              }
            }
          } /* For Loop */
        }
	    } /* If */
        
        // Set last, after all fields are restored. AddMandatoryGroup above does not check it.
        m_bInitialized = true;
    }

  /**
   * Calls ThrowException unless Initialize, a Serialize load or ImportHelper has set
   * m_bInitialized.
   */
  private void CheckInitialized() {
	  if(false==m_bInitialized) {
	      // not yet initialized
		  ThrowException("Gadget has not yet been initialized.", -2147205117);
	  }
  }
  
  public boolean GetReadOnly() {
    return m_bReadOnly;
  }

  /**
   * Only sets the flag. In this class, it is read back only through GetReadOnly.
   */
  @Override
  public void SetReadOnly(boolean bReadOnly) {
    m_bReadOnly = bReadOnly;    
  }
  
  /**
   * Renders the gadget through its provider. It looks up a cache entry keyed by object ID and
   * last-modified time, builds gadget info for the current user, and calls BeginProcessing and
   * then GetHTMLText on the entry's provider. It returns null when the cache yields no entry.
   * m_bstrGadgetProviderCLSID must be non-null, since equals is called on it.
   */
  public Object[][] GetHTMLTextInternal(Object vApplicationDataStateObject, int nGadgetMode) {
            IPTGadget spThis = (IPTGadget)this;
            IPTServerContext spSC = (IPTServerContext)this;
            int nGadgetID = spSC.GetObjectID();
            XPDateTime dtLastModified = spThis.GetLastModified();

            // Preview is not available for community gadgets
            if(m_bstrGadgetProviderCLSID.equals(g_szIntrinsicGadgetProviderCLSID) &&  1 == m_nGadgetType) {
                // Only the pairing of the intrinsic provider with type 1 is refused; the same
                // provider with type 0 is not stopped here.
                ThrowException("ERROR: PTGadget::GetHTMLText: This function is not implemented for community gadgets, but it was called for gadget " + nGadgetID + ".  Preview functionality is not available for community gadgets.",
                    -2147467263);
            }

            InternalSession spIS = GetInternalSession();
            IPTSession spSession = spIS.GetSession();

            // Find the object in the cache
            GadgetCacheEntry entry = (GadgetCacheEntry) (GadgetCache.CACHE_INSTANCE.FindOrCreateObjectLastMod(nGadgetID, spIS, dtLastModified));

            if (null != entry) {
              // Set up gadget info for the current user
              PTMyPortalGadgetInfo pGadgetInfo = new PTMyPortalGadgetInfo(entry, spIS,
                  0, 518, spIS.GetSessionInfo().GetCurrentUserID(), 0);
              IPTGadgetInfo spGadgetInfo = (IPTGadgetInfo)pGadgetInfo;

              // State object - store here if necessary
              IPTStates spStates = spSession.GetStates();

                  // Get text
                  IPTAsyncGadgetProvider spProvider = entry.GetGadgetProvider(spIS);
                  // BeginProcessing is called before GetHTMLText, and both receive the identical
                  // mode, session, info, states and application object.
                  spProvider.BeginProcessing(nGadgetMode, spSession, spGadgetInfo, spStates, null
                                , vApplicationDataStateObject, null);


                  return spProvider.GetHTMLText(nGadgetMode, spSession, spGadgetInfo, spStates, null
                                , vApplicationDataStateObject, null);
            } //if entry not null
            else {
                return (Object[][])null;
            }
  }

//  Initializes a system based object.
//  Gadget Provider CLSID will also be used as browser CLSID.
//
//      [in] bsGadgetProviderCLSID -- CLSID of the gadget provider implementation this gadget is based on
//
  public void Initialize(String bstrGadgetProviderCLSID) {
    // Re-initializing a gadget that is already initialized is refused unless the server context's
    // lock state is 2. The single provider identifier becomes the browser identifier, the image
    // UUID and the provider identifier.
    synchronized(GetSynchronizeLock()) {
      IPTServerContext spSC = GetServerContext();
      if(m_bInitialized && 2!=spSC.GetLockState()) {
        ThrowException("Gadget is already initialized.", -2147024891);
      }

      // Get session object from server context.  Throw error if unavailable.
      CheckSessionAvailable();

      m_bstrGadgetBrowserCLSID = bstrGadgetProviderCLSID;
      m_bstrImageUUID = bstrGadgetProviderCLSID;
      m_bstrGadgetProviderCLSID = bstrGadgetProviderCLSID;

      m_bInitialized = true;

      this.SetDirty(true);
    } }
    
    /**
     * Inserts the PTMandGadgets row without any access check or audit; the public
     * AddMandatoryGroup performs those. Parameters bind in the column order of the statement:
     * index 0 is the gadget ID and index 1 is the group ID.
     */
    public void InternalAddMandatoryGroup(int lGroupID, int lGadgetID, InternalSession spIS) {
        int lQueryParameter = 0;
    	
        String g_bstrSQLAddMandatoryGroup = "INSERT INTO PTMandGadgets(GadgetID, GroupID) VALUES(?,?)";
    	
    	// Associate the group with this gadget
        IOKDBCommand spCommand = spIS.CreateCommand(g_bstrSQLAddMandatoryGroup);
        spCommand.SetInt(lQueryParameter++, lGadgetID);
        spCommand.SetInt(lQueryParameter++, lGroupID);
        spCommand.Execute();
    
    	logger.Info("PTGadget::InternalAddMandatoryGroup made gadget {0} mandatory for group {1}.",  
    		lGadgetID, lGroupID);
    }
    
    /**
     * Deletes the one row pairing the gadget and the group, with no access check. As in the
     * insert, parameter 0 is the gadget ID and parameter 1 is the group ID.
     */
    public void InternalRemoveMandatoryGroup(int lGroupID, int lGadgetID, InternalSession spIS) {
    	// Remove the association with the gadget for this group
        int lQueryParameter = 0;
    
        String g_bstrSQLRemoveMandatoryGroup = "DELETE FROM PTMandGadgets WHERE GadgetID = ? AND GroupID=?";
    		  
        IOKDBCommand spCommand = spIS.CreateCommand(g_bstrSQLRemoveMandatoryGroup);
   
        spCommand.SetInt(lQueryParameter++, lGadgetID);
        spCommand.SetInt(lQueryParameter++, lGroupID);
        spCommand.Execute();
    		
    	logger.Info("PTCommunity::InternalRemoveMandatoryGroup gadget {0} is no longer mandatory for group {1}.", lGadgetID, lGroupID);
    }
    
    /**
     * Rebuilds the admin settings bag from the cache in sorted name order. For example, a cache
     * holding b=2 and a=1 gives PTC_PBAGFORMAT 9000, NUMPREFS 2, NAME0=a, VALUE0=1, NAME1=b and
     * VALUE1=2. An empty cache makes LookupPrefs return null, which gives NUMPREFS 0.
     */
    public void WritePrefsToPropertyBag() {
      synchronized(GetSynchronizeLock()) {
        // Loads the stored bag into the cache before the next lines discard that bag. Without this
        // call, settings not yet cached would be lost.
        CacheMyPrefs();
        m_spAdminGadgetSettings = null;
        m_spAdminGadgetSettings = PortalObjectsFactory.CreatePropertyBag();
        m_spAdminGadgetSettings.Write("PTC_PBAGFORMAT", 9000);

        String[][] vsaPrefs = LookupPrefs(null);
        if (vsaPrefs == null) {
          m_spAdminGadgetSettings.Write("PTC_ADMINGADGETSETTINGS_NUMPREFS", 0);
          return;
        }

        // Row 0 holds the names, so its length is the number of settings.
        int lNumPrefs = vsaPrefs[0].length;
        m_spAdminGadgetSettings.Write("PTC_ADMINGADGETSETTINGS_NUMPREFS", lNumPrefs);
        for (int i = 0; i < lNumPrefs; i++) {
          String vName = vsaPrefs[0][i];
          m_spAdminGadgetSettings.Write("NAME" + i, vName);
          String vValue = vsaPrefs[1][i];
          m_spAdminGadgetSettings.Write("VALUE" + i, vValue);
        }
      }    
    }

    /**
     * CacheMyPrefs runs first because it clears the cache when it loads. An entry added before the
     * first load would otherwise be wiped.
     */
    public void AddPrefToCache(String bstrPropertyName, Object vValue) {
      synchronized(GetSynchronizeLock()) {
        CacheMyPrefs();
        InternalAdminGadgetSettingsCacheAddElement(bstrPropertyName, vValue);
      }
    }

    /**
     * Loads first and then removes, so a later first load cannot bring the removed name back from
     * the stored bag.
     */
    public void DeletePrefFromCache(String bstrPropertyName) {
      synchronized(GetSynchronizeLock()) {
        CacheMyPrefs();
        InternalAdminGadgetSettingsCacheRemoveElement(bstrPropertyName);
      }
    }

    /**
     * Loads the admin settings bag into the cache once per object; after that, the cache is the
     * working copy and the bag is rebuilt from it. A bag whose PTC_PBAGFORMAT is not 9000 yields
     * an empty cache.
     */
    public void CacheMyPrefs() {
      synchronized(GetSynchronizeLock()) {
        // Nothing to do if the prefs are already cached
        if (m_bMyPrefsCached) {
          return;
        }
        // Clearing the cache also empties the list of mirrored capitalized names.
        InternalAdminGadgetSettingsCacheClear();

        int lBagFormat = m_spAdminGadgetSettings.ReadAsInt("PTC_PBAGFORMAT");
        if (9000 != lBagFormat) {
          // We're done here, no prefs after all.
          m_bMyPrefsCached = true;
          return;
        }
        int lNumPrefs = m_spAdminGadgetSettings.ReadAsInt("PTC_ADMINGADGETSETTINGS_NUMPREFS");
        for (int i = 0; i < lNumPrefs; i++) {
          String vName = m_spAdminGadgetSettings.ReadAsString("NAME" + i);
          String bstrPropertyName = vName;
          String vValue = m_spAdminGadgetSettings.ReadAsString("VALUE" + i);
          // Uses the same add path as new settings, so names with the capitalized prefix are
          // mirrored while loading.
          InternalAdminGadgetSettingsCacheAddElement(bstrPropertyName, vValue);
        }
        m_bMyPrefsCached = true;
      }
    }

    /**
     * Returns the requested settings (all settings if vsaSettings is null) as
     * name/value pairs: row 0 holds the names, row 1 the values.
     */
    public String[][] LookupPrefs(Object vsaSettings) {
      // A null argument means all settings; a String asks for one setting and a String[] for
      // several, in the given order. An Object[] is converted to String[] and re-dispatched, and
      // any other type is refused. All cached settings come back sorted by name, and with an empty
      // cache the result is null rather than an empty array.
      boolean bGetAll = true;
      XPArrayList arRequestedPrefs = new XPArrayList();

      if (vsaSettings != null) {
        if (vsaSettings instanceof String) {
          arRequestedPrefs.Add(vsaSettings);
        }
        else if (vsaSettings instanceof String[]) {
          // The String[] test must stay ahead of the Object[] test. Every String[] is also an
          // Object[], so with the order swapped, the re-dispatch below would land in the Object[]
          // branch again and recurse without end.
          String[] values = (String[]) vsaSettings;
          for (int index = 0; index < values.length; index++) {
            arRequestedPrefs.Add((Object) values[index]);
          }
        }
        else if (vsaSettings instanceof Object[]) {
          // An Object[] of names is converted to a String[] and looked up again.
          String[] arrSettings = GetStringArrayFromObjectArray((Object[]) vsaSettings);
          return LookupPrefs(arrSettings);

        }
        else {
          // This is neither a string nor a string[], so throw.
          ThrowException("Invalid requested settings data. " + vsaSettings.getClass(), -2147024809);
        }


        // Reached after a String or String[] argument, so only the requested names are looked up
        // instead of the whole cache.
        bGetAll = false;
      }

      // Create some space for output values.
      String[][] vsaValues = (String[][])null;

      // Get the settings.
      synchronized(GetSynchronizeLock()) {
        // Settings might not be loaded, so check and call.
        CacheMyPrefs();

        if (bGetAll) {
          if (InternalAdminGadgetSettingsCacheGetSize() > 0) {
            // Dump all settings cache entries (in sorted order by name).  To do this,
            // we extract all the keys into an array (for sorting), and then we sort
            // them.  Then, we go through once more creating the name/value pairs on
            // the way out.

            Object[] arPrefs = new Object[InternalAdminGadgetSettingsCacheGetSize()];
            int index = 0;
            IXPEnumerator enumer=  InternalAdminGadgetSettingsCacheGetKeys();
            while(enumer.MoveNext()) {
              Object key = enumer.GetCurrent();
              // Remember this element name.
              arPrefs[index] = key;
              index++;
            }

            // Sort the collected elements
            XPArray.Sort(arPrefs);

            // Two rows of equal length: the sorted names in row 0 and their values, converted with
            // XPConvert.ToString, in row 1.
            vsaValues = new String[2][arPrefs.length];

            for (int i = 0; i < arPrefs.length; i++) {
              // Get element name from collection.
              String key =  (String) arPrefs[i];

              // Remember key
              vsaValues[0][i] = (String)key;

              // Lookup value from cache and remember.
              vsaValues[1][i] = XPConvert.ToString( InternalAdminGadgetSettingsCacheGetElement((String)key));
            }
          }
        }
        else {
          // Create space for shallow return of name/value pairs.
          vsaValues = new String[2][arRequestedPrefs.GetSize()];

          // Dump just the elements we care about.
          for (int i = 0; i < arRequestedPrefs.GetSize(); i++) {
            // Get element name from collection.
            String key = (String)arRequestedPrefs.GetElement(i);

            // Remember key
            vsaValues[0][i] = key;

            // Lookup value from cache and remember.
            vsaValues[1][i] = XPConvert.ToString( InternalAdminGadgetSettingsCacheGetElement(key));
          } }

      }

      // A requested name that is not cached still gets its column, holding whatever
      // XPConvert.ToString returns for a missing value.
      return vsaValues;
    }

    /**
     * Removes every mandatory-group row of a gadget inside the caller's transaction, with no
     * access check.
     */
    public static void DeleteAllConceptOfGadget(int lGadgetID, InternalSession spIS, IOKDBTransaction vTransContext) {
        int lQueryParameter = 0;

        String g_bstrSQLDeleteAllConceptOfGadget = "DELETE FROM PTMandGadgets WHERE GadgetID=?";

        // Delete all mandatory group associations of this gadget
        IOKDBCommand spCommand = spIS.CreateCommand(g_bstrSQLDeleteAllConceptOfGadget);
        spCommand.SetInt(lQueryParameter++, lGadgetID);
        spCommand.Execute(vTransContext);

    	logger.Info("PTGadget::DeleteAllConceptOfGadget: Deleted all groups for manadatory gadget {0}.",  
    		lGadgetID);
    }

    /**
     * Same as DeleteAllConceptOfGadget but keyed by group, so no gadget stays mandatory for that
     * group.
     */
    public static void DeleteAllConceptOfGroup(int lGroupID, InternalSession spIS, IOKDBTransaction vTransContext) {
        int lQueryParameter = 0;

        String g_bstrSQLDeleteAllConceptOfGroup = "DELETE FROM PTMandGadgets WHERE GroupID=?";

        // Delete all mandatory gadget associations of this group
        IOKDBCommand spCommand = spIS.CreateCommand(g_bstrSQLDeleteAllConceptOfGroup);
        spCommand.SetInt(lQueryParameter++, lGroupID);
        spCommand.Execute(vTransContext);

    	logger.Info("PTGadget::DeleteAllConceptOfGroup: Deleted all mandatory gadgets for group {0}.",  
    		lGroupID);
    }

    public static boolean GadgetUsesWebService(int nWebServiceID, InternalSession spIS, IOKDBTransaction vTransContext){
        //-----------------------------------------------------------------------------------------------
        // Determines if a web service is being used by a portlet.
        //
        // Returns true if a portlet is found which uses the web service ID.
        //-----------------------------------------------------------------------------------------------
        boolean ptGadgetUsesWebService = false;

        IOKDBCursor spCursor = spIS.CreateCursor(GadgetPkgSQL.GetQuery("WEB_SERVICE_IS_USED_GADGET"));
        spCursor.SetInt(0, nWebServiceID);
        IOKDBResultSet results = null;
        // Only emptiness matters here; the content of the returned rows is not read.
        results = spCursor.Open(1);
        boolean bEmpty = results.IsEmpty();
        if(!bEmpty) {
            ptGadgetUsesWebService = true;
            logger.Info("PTGadget::GadgetUsesWebService- web service {0} can't be deleted. It is used by existing portlet.", nWebServiceID);
  	}

    	return ptGadgetUsesWebService;
     } 
     
    /**
     * Binds, in order, the current time, the current user's ID and the web service ID. It runs the
     * statement in the caller's transaction and logs how many rows changed.
     */
    public static void UpdateLastModifiedForWebService(int nWebServiceID, InternalSession spIS, IOKDBTransaction vTransContext){
        XPDateTime time = new XPDateTime();
      
        IOKDBCommand spCommand = spIS.CreateCommand(GadgetPkgSQL.GetQuery("UPDATE_LAST_MODIFIED_FOR_WEB_SERVICE"));
        spCommand.SetDate(0, time);// current date
        spCommand.SetInt(1, spIS.GetSessionInfo().GetCurrentUserID());// current user
        spCommand.SetInt(2, nWebServiceID);
 
        int nAffected = spCommand.Execute(vTransContext);
  	   logger.Info("PTGadget::UpdateLastModifiedForWebService updated {0} portlets that use WebService  {1}.", 
           nAffected, nWebServiceID);
    }

   /**
    * Sets type 3 directly, skipping both the 0-or-1 check of SetGadgetType and the initialization
    * check; only CheckReadOnly guards it.
    */
   public void SetGadgetTypeTemplate(){ 
        CheckReadOnly();
        m_nGadgetType = 3;
        SetDirty(true);
    }
    
   /**
    * Locks the object only when its lock state is 0, and in the finally block unlocks only when
    * the state is 1, so a failing Store still reaches the unlock step.
    */
   @Override
   public void StoreObject() {
       try {
          if( 0 == GetLockState() ) {
             LockObject();
          }
          try {
             Store();
          }
          finally {
             if( 1 == GetLockState() ) {
                UnlockObject();
             }
          }
       }
        catch (Exception ex) {
                String errStr = Global.DescribeFuncForError(ex, new Object[]{"PTGadget.StoreObject"});
                logger.Warn(ex, errStr);
                throw XPException.GetInstance(errStr, ex);
        }
    }   

    /**
     * Returns the staging folder for one portlet, creating it if needed: the root data directory
     * (session setting 20), then separator, StagedContent, separator, Portlets, separator and the
     * ID. With root /data, separator / and ID 42, the result is /data/StagedContent/Portlets/42.
     * When the final folder is missing, each level is checked and created in turn, and a failed
     * create is reported with that folder's path.
     */
    public String GetStagingPath(long lPortletID){
       IPTSession spSession = GetInternalSession().GetSession();
	   String bstrRootDataDirectory = (String)spSession.GetSettingsAsString(20);
       Object[] arguments = {XPFile.GetPathSeparator(), new Long (lPortletID)};		
	   String cstrGSPath = XPFormat.Format("{0}{1}",arguments);	
	   
	   String cstrPath = bstrRootDataDirectory + SYNDICATEDCONTENTDIRECTORY + SYNDICATEDGADGETDIRECTORY;
	   cstrPath = cstrPath + cstrGSPath;
	   
	   XPDirectory f = new XPDirectory(cstrPath);
       boolean bCreated = f.Exists();
	   // If the final folder already exists, nothing else is checked or created.
	   if(!bCreated){ //dir does not exist
      	  String cstrDirectory2 = bstrRootDataDirectory + SYNDICATEDCONTENTDIRECTORY;
	      f = new XPDirectory(cstrDirectory2);
          bCreated = f.Exists();        
	      if(!bCreated){ //dir does not exist      	      	
      	     try{ 
		        f.Create();
      	     }
             catch(Exception e){//creation failed		
			     String expStr;
			     Object[] argument2 = { cstrDirectory2};			
			     expStr = XPFormat.Format("Unable to create the directory '{0}'", argument2 );
				 ThrowException(e, expStr, -2147467259);//EXCEPTION
			 } 
		  }
      	  // StagedContent is created before Portlets, and Portlets before the ID folder, so each
      	  // parent exists before its child is created.
      	  cstrDirectory2 = cstrDirectory2+SYNDICATEDGADGETDIRECTORY;
	      f = new XPDirectory(cstrDirectory2);
          bCreated = f.Exists();
          if(!bCreated){ //dir does not exist      	      	
      	     try{ 
		        f.Create();
      	     }
             catch(Exception e){//creation failed		
			     String expStr;
			     Object[] argument3 = { cstrDirectory2 }; 			
			     expStr = XPFormat.Format("Unable to create the directory '{0}'", argument3 );
			     ThrowException(e, expStr, -2147467259);//EXCEPTION
			 } 
		  }      	    
	   //Create final Portlet dir
	      f = new XPDirectory(cstrPath);
          bCreated = f.Exists();
          
          if(!bCreated){ //dir does not exist      	      	
      	     try{ 
		        f.Create();
      	     }
             catch(Exception e){//creation failed
		     String expStr;
		     Object[] argument4 = { cstrPath };		
		     expStr = XPFormat.Format("Unable to create the directory '{0}'", argument4 );
		     ThrowException(e, expStr, -2147467259);//EXCEPTION
		     } 
		  }//Create final Portlet dir	    
		 
	   }
       return cstrPath;
	}
    
	/**
	 * Returns null for a null array. Each element is cast to String, so a non-String element
	 * throws ClassCastException and a null element stays null.
	 */
	private static String[] GetStringArrayFromObjectArray(Object[] objArr) {
		if (objArr == (Object[])null) {
			return (String[])null;
		}

		String[] strArr = new String[objArr.length];
		for (int i = 0; i < objArr.length; i++) {
			strArr[i] = (String)objArr[i];
		}

		return strArr;
	}
	
	/* 
	 * Some portlets have settings stored under names starting with the capitalized
	 * Portal%u002D. Such settings are mirrored in the cache under the name starting
	 * with the correct Portal%u002d; this list tracks the mirrored names.
	 */	 
	private XPArrayList m_arTempCacheSettingsTrackingList = new XPArrayList(3);
	
	/**
	 * Cache adds from AddPrefToCache and CacheMyPrefs go through here. A name containing the
	 * capitalized prefix is also stored under the corrected name. For example, Portal%u002DColor
	 * ends up as two cache entries, Portal%u002DColor and Portal%u002dColor, and both are then
	 * listed by LookupPrefs(null) and written into the rebuilt bag.
	 */
	private void InternalAdminGadgetSettingsCacheAddElement(String strSettingName, Object oValue) {
		m_mapAdminGadgetSettingsCache.PutElement(strSettingName, oValue);
		
		if(XPStringUtility.IndexOf(strSettingName, CAPITALIZED_UUENCODED_DASH) != -1){
			WorkaroundForCapitalizedUUEncodedStrings(strSettingName, oValue); 
		}			
	}
	/**
	 * When the name contains the capitalized prefix, the mirrored entry is removed first, and then
	 * the name itself.
	 */
	private void InternalAdminGadgetSettingsCacheRemoveElement(String strSettingName) {
		if(XPStringUtility.IndexOf(strSettingName, CAPITALIZED_UUENCODED_DASH) != -1){
			WorkaroundForCapitalizedUUEncodedStrings(strSettingName, null); 
		}
		m_mapAdminGadgetSettingsCache.RemoveElement(strSettingName);
	}
	private Object InternalAdminGadgetSettingsCacheGetElement(String strSettingName) {
		Object oValue = m_mapAdminGadgetSettingsCache.GetElement(strSettingName);
				
		return oValue;
	}
	  
	private int InternalAdminGadgetSettingsCacheGetSize() {
			return m_mapAdminGadgetSettingsCache.GetSize();
		}
	 private IXPEnumerator InternalAdminGadgetSettingsCacheGetKeys() {
				return m_mapAdminGadgetSettingsCache.GetKeys();
			}
	
	private void InternalAdminGadgetSettingsCacheClear() {
		m_mapAdminGadgetSettingsCache.Clear();
		m_arTempCacheSettingsTrackingList.Clear(); // Clear tracking list as well
	}
	
	/**
	 * Called with a value to add or change the mirrored entry, and with null to remove it. The
	 * corrected name is computed only when the name starts with the capitalized prefix. The
	 * tracking list receives each corrected name at most once.
	 */
	private void WorkaroundForCapitalizedUUEncodedStrings(String strSettingName, Object oValue){
	        String strNewSettingName = null;
                // Setting names starting with Portal%u002D should be changed to Portal%u002d
                if(XPStringUtility.StartsWith(strSettingName, CAPITALIZED_UUENCODED_DASH)){
                	// newSettingName = "Portal%u002d" + rest of the String
                	XPStringBuilder buf = new XPStringBuilder(strSettingName);
                	// Both prefixes are 12 characters, so replacing the first 12 characters swaps
                	// only the prefix: Portal%u002DColor becomes Portal%u002dColor.
                	buf.Replace(0, CAPITALIZED_UUENCODED_DASH.length(), PORTAL_CORRECT_UUENCODED_DASH);
                	strNewSettingName = buf.ToString();
                
                }
                if(oValue != null){
                	// ADD or MODIFY: track the name only if it is not tracked yet.
                	if(m_arTempCacheSettingsTrackingList.IndexOf(strNewSettingName) == -1){  // not found
                		m_arTempCacheSettingsTrackingList.Add(strNewSettingName); // Add element name
                	}
                    // The mirrored entry is written on every add, so a changed value replaces the
                    // old mirrored value.
                    m_mapAdminGadgetSettingsCache.PutElement(strNewSettingName, oValue);
                } else {
                    // DELETE: remove the name from the tracking list and the element from the cache map.
                	m_arTempCacheSettingsTrackingList.Remove(strNewSettingName);
                	m_mapAdminGadgetSettingsCache.RemoveElement(strNewSettingName);
                }
	}

	
}
