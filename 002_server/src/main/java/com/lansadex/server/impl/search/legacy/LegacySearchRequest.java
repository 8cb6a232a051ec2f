/*
 * Holds the settings for one legacy search, keyed by integer setting IDs, turns them into a query
 * request built through the session's search factory, and runs it. Callers store values through
 * the SetSettings overloads, which check each value's type and range, and read them back through
 * the GetSettings methods. CreateBasicQuery and CreateAdvancedQuery return query objects and also
 * write shared state on this object: the query type, the best bet trigger and the default weighted
 * fields. Search and FollowupSearch hand the query to InternalDoSearch. InternalDoSearch applies
 * the stored settings, adds the repository restriction from ConstructRestriction and the field
 * list from GetResultFields, executes the request and wraps the result in a LegacySearchResponse.
 * Settings and query creation must therefore happen before the search call for their values to
 * take effect.
 */
package com.lansadex.server.impl.search.legacy;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTSearchQuery;
import com.lansadex.server.IPTSearchRequest;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.search.NonsearchableStringField;
import com.lansadex.server.impl.search.OrdinaryStringField;
import com.lansadex.server.impl.search.PTSearchHelper;
import com.lansadex.server.search.IPTSBooleanQuery;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSModifiableQuery;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.IPTSQueryRequest;
import com.lansadex.server.search.IPTSQueryResponse;
import com.lansadex.server.search.IPTSWeightedFieldList;
import com.lansadex.server.search.IPTSearchFactory;
import com.lansadex.server.search.PTSTextQueryParseMode;
import com.lansadex.server.search.ptapps.IPTSCollabCollection;
import com.lansadex.server.search.ptapps.IPTSContentCollection;
import com.lansadex.server.search.ptapps.IPTSPortalCollection;

/**
 * Each instance is bound to one InternalSession and keeps mutable search state in its fields, so
 * the setting values in force at the moment Search or FollowupSearch is called decide how the
 * request is built.
 */
public class LegacySearchRequest extends PTBase implements IPTSearchRequest
{
    /**
     * Source of the search factory, the fallback language, the server configuration and the
     * property search rights checked when setting 40 is stored.
     */
    protected InternalSession _session;
    
    /**
     * Taken from the session once in the constructor; every query node, collection and field built
     * in this class comes from it.
     */
    protected IPTSearchFactory _factory;
    
    /**
     * Setting 80; when true, InternalDoSearch asks the request for a short connection timeout, and
     * when false it makes no call.
     */
    protected boolean _useShortTimeout;
    
    /**
     * Setting 10, never negative when set; InternalDoSearch passes it plus one as the first result
     * position.
     */
    protected int _skipDocs;
    
    protected int _maxDocs;
    
    /**
     * Setting 82; when non-null the user query is combined with a text query on the portal
     * DocumentTypeID field before it is set on the request.
     */
    protected String _documentTypeId;
    
    /**
     * Setting 52, default 10, never negative when set; passed as the group limit whenever a
     * recognised group-by value is in effect.
     */
    protected int _maxNumGroups;
    
    /**
     * Setting 30, default true; only the value false leads to a call that turns off matching
     * excerpts in the request.
     */
    protected boolean _showKWIC;
    
    protected int _kwicWindowSize;
    
    /**
     * Setting 31; when true, spell correction is switched on for the user's query before it is
     * wrapped by any locale or document type query.
     */
    protected boolean _useSpellchecking;
    
    /**
     * Setting 39; when true, the thesaurus is switched on for the user's query, also before any
     * wrapping.
     */
    protected boolean _useThesaurus;
    
    protected boolean _globalAllowThesaurus;
    
    protected boolean _globalAllowSpellchecking;
    
    /**
     * Setting 32; has an effect only when _bestBetTrigger is also set, and only CreateBasicQuery
     * sets that.
     */
    protected boolean _useBestBets;
    
    /**
     * Search string of the first CreateBasicQuery call on this object; later basic queries leave
     * it unchanged.
     */
    protected String _bestBetTrigger;
    
    /**
     * Setting 34, or "basic" or "advanced" when a create method runs while it is still null;
     * InternalDoSearch uses it to choose the index server or to log it as queryType.
     */
    protected String _searchQueryType;
    
    /**
     * Language code after Global.TrimLanguage; sent to the request when non-empty and used as the
     * value for the locale limit.
     */
    protected String _language;
    
    /**
     * Setting 2; when true the user query is combined with a text query matching _language on the
     * portal Language field.
     */
    protected boolean _limitByLocale;
    
    /**
     * Setting 15, a bit mask read by ConstructRestriction to decide which of portal, collab and
     * content are searched.
     */
    protected int _applications;
    
    /**
     * Setting 16, a bit mask; ConstructRestriction reads bits 0x1, 0x2 and 0x40000000 to build the
     * abstract type filter.
     */
    protected int _absTypes;
    
    /**
     * Setting 17; class IDs limiting the portal search, where 18 and 17 pick document directory
     * types and other IDs pick admin directory types.
     */
    protected int[] _objectTypes;
    
    /**
     * Setting 20; folder IDs for DocDirectory restrictions. When _applications is 0, a non-empty
     * array narrows the search to portal only.
     */
    protected int[] _ddFolders;
    
    /**
     * Setting 21; folder IDs for AdminDirectory restrictions, with the same portal-only effect as
     * _ddFolders when _applications is 0.
     */
    protected int[] _adminFolders;
    
    /**
     * Setting 25; restricts the portal results to these communities and replaces the collab and
     * content scopes with per-community ones.
     */
    protected int[] _communityIDs;
    
    /**
     * Setting 23, default true; passed with every folder ID to DocDirectory and AdminDirectory.
     */
    protected boolean _includeSubfolders;
    
    /**
     * Setting 37, default 1, never negative when set; passed unchanged to setRequiredAccessLevel.
     */
    protected int _accessLevel;
    
    /**
     * Setting 71; a non-empty array counts as a special portlet option, which makes object type 43
     * go through portletTypes.
     */
    protected int[] _gadgetTypeConstraint;
    
    protected int[] _gadgetAlignmentConstraint;
    
    /**
     * Setting 74; only its substrings "bannersearch" and "noncommunityfolder" are examined, each
     * turning on one portletTypes flag.
     */
    protected String _gadgetSearchTypeConstraint;
    
    /**
     * Setting 76; ConstructRestriction accepts only "regular", "guest", null or empty, and rejects
     * any other value when it runs.
     */
    protected String _userTypeConstraint;
    
    /**
     * Setting 73; content portlet IDs used to scope the content search when no community IDs are
     * set.
     */
    protected int[] _assocPortletIDs;
    
    /**
     * Setting 75; project IDs used to scope the collab search when no community IDs are set.
     */
    protected int[] _assocProjectIDs;
    
    /**
     * Setting 35, a portal property ID whose sign gives the sort direction; 0 leaves the results
     * unordered by this request.
     */
    protected int _orderByProperty;
    
    /**
     * Setting 50; one of "ancestors", "parentids", "subtype", "collab_type" or "PT" followed by a
     * property ID. Any other value means no grouping.
     */
    protected String _groupByProperty;
    
    /**
     * Setting 38; not used in the query itself, only recorded in the search server log info when
     * non-empty.
     */
    protected String _initialSearchString;
    
    /**
     * Setting 40; extra portal property IDs to return. Storing it checks search rights for IDs
     * from 100 to 9999.
     */
    protected int[] _propertiesToReturn;
    
    protected boolean _returnUsualFieldsAsWell;
    
    protected boolean _returnGadgetFields;
    
    /**
     * Setting 33; -1 means no timeout is sent. Because the setter rejects negatives, -1 can only
     * come from the constructor.
     */
    protected int _serverTimeout;
    
    /**
     * Weighted default fields parsed from the fields argument of the last CreateBasicQuery; null
     * when that argument was empty or gave no valid field.
     */
    protected IPTSWeightedFieldList _defaultBasicSearch;
    
    /**
     * False until the constructor has assigned every default; Search refuses to run while it is
     * false.
     */
    protected boolean _searchIsReady;
    
    private static final int DEFAULT_TERMS_RETURNED_PER_FIELD = 10000;
    
    private static final String SEARCH_QUERY_TYPE_BASIC = "basic";
    
    private static final String SEARCH_QUERY_TYPE_ADVANCED = "advanced";
    
    public LegacySearchRequest(InternalSession internalSession)
    {
        super();
        // Set before the session check so the flag stays false if construction stops on the null
        // check.
        this._searchIsReady = false;
        if (null == internalSession)
        {
          // The session is dereferenced right after this check, so a null session has to be
          // rejected here.
          ThrowException("PTSearchRequest constructed with null InternalSession", -2147204351);
        }
        this._session = internalSession;
        // Cached once; every later query, collection and field lookup goes through this factory.
        this._factory = this._session.GetSession().GetSearchFactory();
        
        this._useShortTimeout = false;
        this._skipDocs = 0;
        this._maxDocs = 10;
        this._showKWIC = true;
        this._useSpellchecking = false;
        this._useThesaurus = false;
        this._useBestBets = false;
        this._bestBetTrigger = null;
        this._includeSubfolders = true;
        // The session language is used when it has at least two characters. For example, null or
        // "e" falls back to server config parameter 39, and either value then passes through
        // TrimLanguage.
        String lang = this._session.GetIntlLanguage();
        if ((null == lang) || (lang.length() < 2)) {
          lang = (String)this._session.GetServerConfigParameter(39);
        }
        this._language = Global.TrimLanguage(lang);
        this._serverTimeout = -1;
        this._searchQueryType = null;
        
        this._applications = 0;
        this._absTypes = 0;
        this._objectTypes = null;
        this._ddFolders = null;
        this._adminFolders = null;
        this._communityIDs = null;
        
        this._orderByProperty = 0;
        this._groupByProperty = null;
        this._maxNumGroups = 10;
        
        this._propertiesToReturn = null;
        this._returnUsualFieldsAsWell = true;
        this._returnGadgetFields = false;
        
        this._gadgetTypeConstraint = null;
        this._gadgetAlignmentConstraint = null;
        this._userTypeConstraint = null;
        this._gadgetSearchTypeConstraint = null;
        this._assocPortletIDs = null;
        this._assocProjectIDs = null;
        this._accessLevel = 1;
        
        this._defaultBasicSearch = null;
        this._limitByLocale = false;
        // Set only after all defaults are assigned, so Search can rely on every field having its
        // starting value.
        this._searchIsReady = true;
    }
    
    /**
     * Reads the setting through GetSettingsAsObject and converts it with
     * Global.GetAPIMethodValueAsInt. Any failure is logged and rethrown as an XPException carrying
     * a description of the call and the setting ID.
     */
    public int GetSettingsAsInt(int settingID)
    {
        try
        {
          return Global.GetAPIMethodValueAsInt(GetSettingsAsObject(settingID));
        }
        catch (Exception exc)
        {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTSearchRequest.GetSettingsAsInt", "settingID", new Integer(settingID) });
          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
        }
    }
    
    /**
     * Casts the setting value to Object[]. For a non-array setting the cast fails and is reported
     * as an XPException, and an unset or empty array setting returns null.
     */
    public Object[] GetSettingsAsObject1DArray(int settingID)
    {
        try
        {
          return (Object[])GetSettingsAsObject(settingID);
        }
        catch (Exception exc)
        {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTSearchRequest.GetSettingsAsObject1DArray", "settingID", new Integer(settingID) });
          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
        }
    }
    
    /**
     * Same path as GetSettingsAsInt, but the converter is Global.GetAPIMethodValueAsString.
     */
    public String GetSettingsAsString(int settingID)
    {
        try
        {
          return Global.GetAPIMethodValueAsString(GetSettingsAsObject(settingID));
        }
        catch (Exception exc)
        {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTSearchRequest.GetSettingsAsString", "settingID", new Integer(settingID) });
          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
        }
    }
    
    /**
     * Maps each readable setting ID to its field. Scalars are boxed and int arrays are converted
     * by IntArrayToObjectArray. Setting 22, the listed reserved IDs and unknown IDs all return
     * null instead of failing.
     */
    public Object GetSettingsAsObject(int settingID)
    {
        try
        {
          Object result = null;
          switch(settingID)
          {
            case 1: 
              result = this._language;
              break;
            case 2: 
              result = new Boolean(this._limitByLocale);
              break;
            case 10: 
              result = new Integer(this._skipDocs);
              break;
            case 11: 
              result = new Integer(this._maxDocs);
              break;
            case 15: 
              result = new Integer(this._applications);
              break;
            case 16: 
              result = new Integer(this._absTypes);
              break;
            case 17: 
              result = IntArrayToObjectArray(this._objectTypes);
              break;
            case 20: 
              result = IntArrayToObjectArray(this._ddFolders);
              break;
            case 21: 
              result = IntArrayToObjectArray(this._adminFolders);
              break;
            // Setting 22 has no backing field, so reading it always gives null; storing it is
            // rejected in SetSettings.
            case 22: 
              break;
            case 23: 
              result = new Boolean(this._includeSubfolders);
              break;
            case 25: 
              result = IntArrayToObjectArray(this._communityIDs);
              break;
            case 30: 
              result = new Boolean(this._showKWIC);
              break;
            case 31: 
              result = new Boolean(this._useSpellchecking);
              break;
            case 32: 
              result = new Boolean(this._useBestBets);
              break;
            case 33: 
              result = new Integer(this._serverTimeout);
              break;
            case 34: 
              result = this._searchQueryType;
              break;
            case 35: 
              result = new Integer(this._orderByProperty);
              break;
            case 37: 
              result = new Integer(this._accessLevel);
              break;
            case 38: 
              result = this._initialSearchString;
              break;
            case 39: 
              result = new Boolean(this._useThesaurus);
              break;
            case 40: 
              result = IntArrayToObjectArray(this._propertiesToReturn);
              break;
            case 41: 
              result = new Boolean(this._returnUsualFieldsAsWell);
              break;
            case 50: 
              result = this._groupByProperty;
              break;
            case 52: 
              result = new Integer(this._maxNumGroups);
              break;
            case 70: 
              result = new Boolean(this._returnGadgetFields);
              break;
            case 71: 
              result = IntArrayToObjectArray(this._gadgetTypeConstraint);
              break;
            case 72: 
              result = IntArrayToObjectArray(this._gadgetAlignmentConstraint);
              break;
            case 73: 
              result = IntArrayToObjectArray(this._assocPortletIDs);
              break;
            case 74: 
              result = this._gadgetSearchTypeConstraint;
              break;
            case 75: 
              result = IntArrayToObjectArray(this._assocProjectIDs);
              break;
            case 76: 
              result = this._userTypeConstraint;
              break;
            case 80: 
              result = new Boolean(this._useShortTimeout);
              break;
            case 82: 
              result = this._documentTypeId;
              break;
            // These IDs and any unknown ID fall through without assigning anything, so result
            // stays null.
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 12: 
            case 13: 
            case 14: 
            case 18: 
            case 19: 
            case 24: 
            case 26: 
            case 27: 
            case 28: 
            case 29: 
            case 36: 
            case 42: 
            case 43: 
            case 44: 
            case 45: 
            case 46: 
            case 47: 
            case 48: 
            case 49: 
            case 51: 
            case 53: 
            case 54: 
            case 55: 
            case 56: 
            case 57: 
            case 58: 
            case 59: 
            case 60: 
            case 61: 
            case 62: 
            case 63: 
            case 64: 
            case 65: 
            case 66: 
            case 67: 
            case 68: 
            case 69: 
            case 77: 
            case 78: 
            case 79: 
            default: 
          }
          return result;
        }
        catch (Exception exc)
        {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTSearchRequest.GetSettingsAsObject", "settingID", new Integer(settingID) });
          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
        }
    }
    
    /**
     * Converts to boxed Integers so callers get Object[] values. Both null and an empty array give
     * null, so a caller cannot tell an unset array setting from one set to zero length. For
     * example, {4, 9} becomes {Integer 4, Integer 9}.
     */
    private Object[] IntArrayToObjectArray(int[] array)
    {
        if (null == array) {
          return null;
        }
        if (0 == array.length) {
          return null;
        }
        Object[] objects = new Object[array.length];
        for (int j = 0; j < array.length; j++) {
          objects[j] = new Integer(array[j]);
        }
        return objects;
    }
    
    public void SetSettings(int settingID, Object[] settingValue)
    {
        try 
        {
            SetSettings(settingID, (Object) settingValue);
          throw ThrowException("Not implemented", -2147467263);
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                    "PTSearchRequest.SetSettings", "settingID", new Integer(settingID), 
                    "settingValue", settingValue });
                logger.Warn(exc, message);
                throw XPException.GetInstance(message, exc);
        }
    }
    
    /**
     * Boxes the String as Object so the call reaches the main SetSettings overload, where the type
     * check for string settings applies.
     */
    public void SetSettings(int settingID, String settingValue)
    {
        try
        {
          SetSettings(settingID, (Object)settingValue);
        }
        catch (Exception exc)
        {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTSearchRequest.SetSettings", "settingID", new Integer(settingID), "settingValue", settingValue });
          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
        }
    }
    
    /**
     * Boxes to Integer, which passes the Integer check for integer settings. A Boolean or int[]
     * setting ID given this way is rejected as the wrong type.
     */
    public void SetSettings(int settingID, int settingValue)
    {
        try
        {
          SetSettings(settingID, new Integer(settingValue));
        }
        catch (Exception exc)
        {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTSearchRequest.SetSettings", "settingID", new Integer(settingID), "settingValue", new Integer(settingValue) });
          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
        }
    }
    
    /**
     * Used only for setting 1; null and "" are both rejected. Other string settings skip this
     * check.
     */
    private void ValidateStringSetting(String value, int settingID)
    {
        if ((null == value) || (0 == value.length())) {
          ThrowException("Value of setting " + settingID + " may not be an empty string", -2147024809);
        }
    }
    
    /**
     * Takes a long so int values widen without loss. Zero is allowed and any negative value is
     * rejected.
     */
    private void ValidateIntSetting(long value, int settingID)
    {
        if (value < 0L) {
          ThrowException("Value of setting " + settingID + " may not be negative", -2147024809);
        }
    }
    
    /**
     * A null array passes, which lets a caller clear an array setting. Otherwise each element must
     * be zero or greater; for example, {3, -1} is rejected on its second element.
     */
    private void ValidateIntArraySetting(int[] value, int settingID)
    {
        if (null == value) {
          return;
        }
        for (int j = 0; j < value.length; j++) {
          ValidateIntSetting(value[j], settingID);
        }
    }
    
    /**
     * Main setter; the other SetSettings overloads forward here. Unknown IDs and wrong value types
     * are rejected before any field changes. Any exception, including one from validation, is
     * logged and rethrown as an XPException that names the setting ID and value.
     */
    public void SetSettings(int lSettingID, Object oValue)
    {
        try
        {
          logger.Debug("CPTSearchRequest.put_Settings for setting id " + lSettingID);
          String sValue = null;
          int iValue = 0;
          int[] iaValue = null;
          boolean bValue = false;
          // First pass checks the value's type for the setting, second pass stores it.
          switch(lSettingID)
          {
            case 1: 
            case 34: 
            case 38: 
            case 50: 
            case 74: 
            case 76: 
            case 82: 
              // Null also fails instanceof, so a string setting cannot be cleared to null here.
              if (!(oValue instanceof String))
              {
                logger.Warn("Invalid type for search setting " + lSettingID + ".  Expected type String.");
                ThrowException("Invalid type for search setting " + lSettingID + ".  Expected type String.", -2147024809);
              }
              sValue = (String)oValue;
              break;
            case 2: 
            case 23: 
            case 30: 
            case 31: 
            case 32: 
            case 39: 
            case 41: 
            case 70: 
            case 80: 
              if (!(oValue instanceof Boolean))
              {
                logger.Warn("Invalid type for search setting " + lSettingID + ".  Expected type Boolean.");
                ThrowException("Invalid type for search setting " + lSettingID + ".  Expected type Boolean.", -2147024809);
              }
              // Unboxing happens only after the instanceof check, so XPConvert sees a Boolean.
              bValue = XPConvert.ToBoolean(oValue);
              break;
            case 10: 
            case 11: 
            case 15: 
            case 16: 
            case 33: 
            case 35: 
            case 37: 
            case 52: 
              if (!(oValue instanceof Integer))
              {
                logger.Warn("Invalid type for search setting " + lSettingID + ".  Expected type Integer.");
                ThrowException("Invalid type for search setting " + lSettingID + ".  Expected type Integer.", -2147024809);
              }
              iValue = XPConvert.ToInteger(oValue);
              break;
            case 17: 
            case 20: 
            case 21: 
            case 22: 
            case 25: 
            case 40: 
            case 71: 
            case 72: 
            case 73: 
            case 75: 
              // A null array fails instanceof, so array settings cannot be cleared through this
              // path even though ValidateIntArraySetting would accept null.
              if (!(oValue instanceof int[]))
              {
                logger.Warn("Invalid type for search setting " + lSettingID + ".  Expected type int[].");
                ThrowException("Invalid type for search setting " + lSettingID + ".  Expected type int[].", -2147024809);
              }
              iaValue = (int[])oValue;
              break;
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 12: 
            case 13: 
            case 14: 
            case 18: 
            case 19: 
            case 24: 
            case 26: 
            case 27: 
            case 28: 
            case 29: 
            case 36: 
            case 42: 
            case 43: 
            case 44: 
            case 45: 
            case 46: 
            case 47: 
            case 48: 
            case 49: 
            case 51: 
            case 53: 
            case 54: 
            case 55: 
            case 56: 
            case 57: 
            case 58: 
            case 59: 
            case 60: 
            case 61: 
            case 62: 
            case 63: 
            case 64: 
            case 65: 
            case 66: 
            case 67: 
            case 68: 
            case 69: 
            case 77: 
            case 78: 
            case 79: 
            default: 
              // Reserved and unknown IDs stop here, so the second switch only receives supported
              // IDs.
              logger.Warn("Throwing exception: Unknown search setting ID " + lSettingID);
              ThrowException("Unknown search setting ID " + lSettingID + ".", -2147024809);
          }
          // Each case runs its range check before assigning, so a rejected value leaves the
          // previous setting in place. Setting 40 is the one exception, described below.
          switch(lSettingID)
          {
            case 1: 
              // The language is trimmed the same way as in the constructor, so stored values
              // always go through Global.TrimLanguage.
              String lang = sValue;
              ValidateStringSetting(lang, lSettingID);
              this._language = Global.TrimLanguage(lang);
              break;
            case 2: 
              this._limitByLocale = bValue;
              break;
            case 10: 
              ValidateIntSetting(iValue, lSettingID);
              this._skipDocs = iValue;
              break;
            case 11: 
              ValidateIntSetting(iValue, lSettingID);
              this._maxDocs = iValue;
              break;
            case 15: 
              ValidateIntSetting(iValue, lSettingID);
              this._applications = iValue;
              break;
            case 16: 
              ValidateIntSetting(iValue, lSettingID);
              this._absTypes = iValue;
              break;
            case 17: 
              ValidateIntArraySetting(iaValue, lSettingID);
              this._objectTypes = iaValue;
              break;
            case 20: 
              ValidateIntArraySetting(iaValue, lSettingID);
              this._ddFolders = iaValue;
              break;
            case 21: 
              ValidateIntArraySetting(iaValue, lSettingID);
              this._adminFolders = iaValue;
              break;
            // The value passed the int[] type check in the first pass, but storing it is still
            // refused here.
            case 22: 
              ThrowException("This setting is no longer supported.", -2147024809);
              break;
            case 23: 
              this._includeSubfolders = bValue;
              break;
            case 25: 
              ValidateIntArraySetting(iaValue, lSettingID);
              this._communityIDs = iaValue;
              break;
            case 30: 
              this._showKWIC = bValue;
              break;
            case 31: 
              this._useSpellchecking = bValue;
              break;
            case 32: 
              this._useBestBets = bValue;
              break;
            // Zero or positive only, so the -1 "no timeout" default cannot be restored once
            // changed.
            case 33: 
              ValidateIntSetting(iValue, lSettingID);
              this._serverTimeout = iValue;
              break;
            // Query type, initial search string, group-by, gadget search type, user type and
            // document type are stored without content checks. Their values are only interpreted
            // when InternalDoSearch or ConstructRestriction runs.
            case 34: 
              this._searchQueryType = sValue;
              break;
            // Not range-checked, because a negative ID is how descending order is requested.
            case 35: 
              this._orderByProperty = iValue;
              break;
            case 37: 
              ValidateIntSetting(iValue, lSettingID);
              this._accessLevel = iValue;
              break;
            case 38: 
              this._initialSearchString = sValue;
              break;
            case 39: 
              this._useThesaurus = bValue;
              break;
            // The array is stored before the rights check. When one ID fails, the whole setting is
            // cleared to null so no partly checked list stays.
            case 40: 
              ValidateIntArraySetting(iaValue, lSettingID);
              this._propertiesToReturn = iaValue;
              for (int i = 0; i < this._propertiesToReturn.length; i++) {
                // Only IDs from 100 to 9999 are checked against the session's property search
                // rights. For example, 150 without the right is rejected, while 50 and 10000 are
                // stored unchecked.
                if ((this._propertiesToReturn[i] >= 100) && (this._propertiesToReturn[i] <= 9999) && (!this._session.GetSessionInfo().CheckPropertySearchRight(this._propertiesToReturn[i])))
                {
                  int badProp = this._propertiesToReturn[i];
                  this._propertiesToReturn = null;
                  logger.Info("Throwing exception: Unknown, inaccessible, or nonsearchable property ID in search filter: " + badProp);
                  ThrowException("Unknown, inaccessible, or nonsearchable property ID in search filter: " + badProp + ".", -2147204347);
                }
              }
              break;
            case 41: 
              this._returnUsualFieldsAsWell = bValue;
              break;
            case 50: 
              this._groupByProperty = sValue;
              break;
            case 52: 
              ValidateIntSetting(iValue, lSettingID);
              this._maxNumGroups = iValue;
              break;
            case 70: 
              this._returnGadgetFields = bValue;
              break;
            case 71: 
              ValidateIntArraySetting(iaValue, lSettingID);
              this._gadgetTypeConstraint = iaValue;
              break;
            case 72: 
              ValidateIntArraySetting(iaValue, lSettingID);
              this._gadgetAlignmentConstraint = iaValue;
              break;
            case 73: 
              ValidateIntArraySetting(iaValue, lSettingID);
              this._assocPortletIDs = iaValue;
              break;
            case 74: 
              this._gadgetSearchTypeConstraint = sValue;
              break;
            case 75: 
              ValidateIntArraySetting(iaValue, lSettingID);
              this._assocProjectIDs = iaValue;
              break;
            case 76: 
              this._userTypeConstraint = sValue;
              break;
            case 80: 
              this._useShortTimeout = bValue;
              break;
            case 82: 
              this._documentTypeId = sValue;
              break;
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 12: 
            case 13: 
            case 14: 
            case 18: 
            case 19: 
            case 24: 
            case 26: 
            case 27: 
            case 28: 
            case 29: 
            case 36: 
            case 42: 
            case 43: 
            case 44: 
            case 45: 
            case 46: 
            case 47: 
            case 48: 
            case 49: 
            case 51: 
            case 53: 
            case 54: 
            case 55: 
            case 56: 
            case 57: 
            case 58: 
            case 59: 
            case 60: 
            case 61: 
            case 62: 
            case 63: 
            case 64: 
            case 65: 
            case 66: 
            case 67: 
            case 68: 
            case 69: 
            case 77: 
            case 78: 
            case 79: 
            default: 
          }
        }
        catch (Exception exc)
        {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTSearchRequest.SetSettings", "lSettingID", new Integer(lSettingID), "oValue", oValue });
          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
        }
    }
    
    /**
     * Both checks run before the query is touched. The query's GetRFQuery result must be an
     * IPTSModifiableQuery because InternalDoSearch changes it and may wrap it.
     */
    public IPTSearchResponse Search(IPTSearchQuery query)
    {
        try
        {
          if (null == query) {
            ThrowException("PTSearchRequest.Search (***ERROR***) query is null", -2147204347);
          }
          if (!this._searchIsReady) {
            ThrowException("PTSearchRequest.Search (***ERROR***) SearchRequest object has not been initialized properly", -2147204347);
          }
          // Spell, thesaurus and best bet options are applied to this object in place, so running
          // the same query twice calls them again on the same instance.
          IPTSModifiableQuery newAPIQuery = (IPTSModifiableQuery)query.GetRFQuery();
          return InternalDoSearch(newAPIQuery);
        }
        catch (Exception exc)
        {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTSearchRequest.Search", "query", query });
          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
        }
    }
    
    /**
     * Combines the queries of several IPTSearchQuery objects into one search. A null argument, a
     * non-array argument, an empty array or any non-query element is rejected before execution.
     */
    public IPTSearchResponse FollowupSearch(Object queries)
    {
        try
        {
          if (null == queries) {
            ThrowException("PTSearchRequest.Search (***ERROR***) query array is null", -2147204347);
          }
          // Created before the argument checks. Every sub-query is added to this kind 1 boolean
          // query, the same kind used to wrap the user query for locale and document type limits.
          IPTSBooleanQuery andQuery = this._factory.createBooleanQuery(1);
          if (!(queries instanceof Object[])) {
            ThrowException("Argument to PTSearchRequest.FollowupSearch needs to be an array of IPTSearchQuery objects", -2147024809);
          }
          Object[] pArray = (Object[])queries;
          // An empty array gets the same error as a null one.
          long queryCount = pArray.length;
          if (0L == queryCount) {
            ThrowException("PTSearchRequest.Search (***ERROR***) query array is null", -2147204347);
          }
          for (int j = 0; j < queryCount; j++)
          {
            if (!(pArray[j] instanceof IPTSearchQuery)) {
              ThrowException("Argument to PTSearchRequest.FollowupSearch needs to be an array of IPTSearchQuery objects", -2147024809);
            }
            IPTSearchQuery query = (IPTSearchQuery)pArray[j];
            // Here the result is cast only to IPTSQuery, whereas Search needs an
            // IPTSModifiableQuery.
            IPTSQuery newAPIQuery = (IPTSQuery)query.GetRFQuery();
            andQuery.addSubquery(newAPIQuery);
          }
          return InternalDoSearch(andQuery);
        }
        catch (Exception exc)
        {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTSearchRequest.FollowupSearch", "queries", queries });
          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
        }
    }
    
    /**
     * Applies the stored settings to the user query and a new request, executes it and returns a
     * LegacySearchResponse. The repository restriction goes through restrictTo, while the locale
     * and document type limits are wrapped into the main query. Only the non-default value of each
     * on/off setting leads to a call on the request.
     */
    private IPTSearchResponse InternalDoSearch(IPTSModifiableQuery userQuery)
    {
        IPTSQueryRequest queryRequest = null;
        IPTSQueryResponse queryResponse = null;
        boolean ranAnalysis = false;
        boolean folderNameLookupRequired = false;
        try
        {
          // The query options are applied before any wrapping, so they act on the user's own query
          // and not on the boolean wrappers built below.
          if (this._useSpellchecking) {
            userQuery.useSpellCorrection();
          }
          if (this._useThesaurus) {
            userQuery.useThesaurus();
          }
          // Best bets need both the setting and a trigger. With no prior CreateBasicQuery the
          // trigger is null, so setting 32 alone has no effect.
          if ((this._useBestBets) && (null != this._bestBetTrigger)) {
            userQuery.useBestBets(this._bestBetTrigger);
          }
          // The locale wrapper is built before the document type wrapper, so when both apply the
          // document type query contains the locale-limited query.
          if (this._limitByLocale)
          {
            IPTSBooleanQuery localeLimitedQuery = this._factory.createBooleanQuery(1);
            localeLimitedQuery.addSubquery(userQuery);
            localeLimitedQuery.addSubquery(this._factory.createTextQuery(this._factory.PortalCollection().Language(), this._language, PTSTextQueryParseMode.SIMPLE));
            
            userQuery = localeLimitedQuery;
          }
          // Built before the request exists, so inconsistent application, object type or gadget
          // settings fail here without creating a request.
          IPTSQuery restriction = ConstructRestriction();
          queryRequest = this._factory.createQueryRequest();
          IXPDictionary logInfo = new XPHashtable();
          // "ptindexsearch" and "cardreport" route the request to the index server, and
          // "ptfailoversearch" is refused. Any other non-empty value, such as the "basic" or
          // "advanced" set by the create methods, is only logged as queryType.
          if (null != this._searchQueryType)
          {
            if (0 < this._searchQueryType.length()) {
              if ((this._searchQueryType.equals("ptindexsearch")) || (this._searchQueryType.equals("cardreport"))) {
                queryRequest.useIndexServerForQueries();
              } else if (this._searchQueryType.equals("ptfailoversearch")) {
                ThrowException("Queries against the failover search server are not supported", -2147204351);
              } else {
                logInfo.PutElement("queryType", this._searchQueryType);
              }
            }
          }
          if (null != this._initialSearchString) {
            if (0 < this._initialSearchString.length()) {
              logInfo.PutElement("initialSearchString", this._initialSearchString);
            }
          }
          if (null != this._language) {
            if (0 < this._language.length()) {
              queryRequest.setLanguage(this._language);
            }
          }
          // Set only by CreateBasicQuery, and only when its field list parsed to at least one
          // field.
          if (null != this._defaultBasicSearch) {
            if (0 < this._defaultBasicSearch.getSize()) {
              queryRequest.setTextQueryDefaultFields(this._defaultBasicSearch);
            }
          }
          // The document type limit becomes part of the main query, unlike the repository
          // restriction, which is passed separately through restrictTo.
          if (null != this._documentTypeId)
          {
            IPTSBooleanQuery docTypeRestrictedQuery = this._factory.createBooleanQuery(1);
            docTypeRestrictedQuery.addSubquery(userQuery);
            docTypeRestrictedQuery.addSubquery(this._factory.createTextQuery(this._factory.PortalCollection().DocumentTypeID(), this._documentTypeId, PTSTextQueryParseMode.SIMPLE));    
            
            queryRequest.setQuery(docTypeRestrictedQuery);
          }
          else
          {
            queryRequest.setQuery(userQuery);
          }
          if (null != restriction) {
            queryRequest.restrictTo(restriction);
          }
          // The first argument is one more than the skip count. For example, skip 20 and max 10
          // gives setResultsCount(21, 10), and the defaults give (1, 10).
          queryRequest.setResultsCount(this._skipDocs + 1, this._maxDocs);
          queryRequest.setFieldsToReturn(GetResultFields(this._propertiesToReturn, this._returnUsualFieldsAsWell));
          queryRequest.setRequiredAccessLevel(this._accessLevel);
          if (0 != this._orderByProperty)
          {
            // Sign of the property ID selects ascending (positive) or descending order.
            int absOrderBy = this._orderByProperty;
            if (absOrderBy < 0) {
              absOrderBy = -absOrderBy;
            }
            // For example, -7 orders by Property(7) with false as the direction flag, while 7 uses
            // the same property with true.
            queryRequest.setResultsOrderBy(this._factory.PortalCollection().Property(absOrderBy), this._orderByProperty > 0);
          }
          // -1 is the constructor's sentinel; any stored value, even 0, is sent as the timeout.
          if (this._serverTimeout != -1) {
            queryRequest.setQueryTimeout(this._serverTimeout);
          }
          if (this._useShortTimeout) {
            queryRequest.setUseShortConnectionTimeout(true);
          }
          if (!this._showKWIC) {
            queryRequest.setReturnMatchingExcerpts(false);
          }
          // Unrecognised non-empty values add no grouping and raise no error.
          if ((null != this._groupByProperty) && (0 != this._groupByProperty.length()))
          {
            if (this._groupByProperty.equals("ancestors")) {
              queryRequest.setResultsGroupBy(this._factory.PortalCollection().FolderPath(), this._maxNumGroups);
            } else if (this._groupByProperty.equals("parentids")) {
              queryRequest.setResultsGroupBy(this._factory.PortalCollection().ParentFolderIDs(), this._maxNumGroups);
            } else if (this._groupByProperty.equals("subtype")) {
              queryRequest.setResultsGroupBy(this._factory.PortalCollection().CategorizableObjectType(), this._maxNumGroups);
            } else if (this._groupByProperty.equals("collab_type")) {
              queryRequest.setResultsGroupBy(this._factory.CollabCollection().ObjectTypeCode(), this._maxNumGroups);
            } else if ((this._groupByProperty.startsWith("PT")) && (this._groupByProperty.length() > 2))
            {
              String propIDStr = this._groupByProperty.substring(2);
              int propID = 0;
              try
              {
                propID = XPConvert.ToInteger(propIDStr);
              }
              catch (Exception e)
              {
                propID = 0;
              }
              if (propID > 0) {
                queryRequest.setResultsGroupBy(this._factory.PortalCollection().Property(propID), this._maxNumGroups);
              }
            }
          }
          // The log info holds at most queryType and initialSearchString, and an empty table is
          // still passed.
          queryRequest.setSearchServerLogInfo(logInfo);
          logger.Debug("LegacySearchRequest.InternalDoSearch() calling IPTSQueryRequest.execute()");
          queryResponse = queryRequest.execute();
          logger.Debug("IPTSQueryRequest.execute() finished");
        }
        catch (XPException e)
        {
          throw e;
        }
        catch (Exception e)
        {
          ThrowException("Unknown exception in Search Server API: " + PTSearchHelper.MakeExceptionMessage(e), -2147204347);
        }
        // The response keeps the factory so the legacy response can work with the same collections
        // and fields used here.
        return new LegacySearchResponse(this._factory, queryResponse);
    }
    
    /**
     * Builds the restriction from the application mask, object types, folders, communities, gadget
     * and user constraints and abstract type bits. Portal, collab and content entries are gathered
     * in searchedRepositories and then combined under a kind 2 boolean query, with the abstract
     * type filter added through a kind 1 query. It returns null when neither part yields anything.
     */
    private IPTSQuery ConstructRestriction()
    {
        XPArrayList searchedRepositories = new XPArrayList(10);
        
        // Application bits: 1 = portal, 2 = collab, 4 = content; 0 searches all of them.
        boolean searchingPortal = (0 == this._applications) || (0 != (this._applications & 0x1));
        boolean searchingCollab = (0 == this._applications) || (0 != (this._applications & 0x2));
        boolean searchingContent = (0 == this._applications) || (0 != (this._applications & 0x4));
        // With no application bits, giving folders narrows the search to portal only. For example,
        // _applications 0 with adminFolders {7} searches portal, while _applications 5 searches
        // portal and content whatever folders are set.
        if ((0 == this._applications) && (((null != this._ddFolders) && (0 < this._ddFolders.length)) || ((null != this._adminFolders) && (0 < this._adminFolders.length)))) {
          searchingCollab = searchingContent = false;
        }
        // Can only happen when bits are set but none of 0x1, 0x2 or 0x4; for example,
        // _applications 8.
        if ((!searchingPortal) && (!searchingCollab) && (!searchingContent)) {
          ThrowException("Must search at least Portal, Collab, or Content", -2147024809);
        }
        if (searchingPortal)
        {
          IPTSPortalCollection pc = this._factory.PortalCollection();
          int[] objectTypes = this._objectTypes;
          int[] ddFolders = this._ddFolders;
          int[] adminFolders = this._adminFolders;
          int[] communityIDs = this._communityIDs;
          // Local copies turn empty arrays into null, so within the portal branch an empty array
          // behaves the same as an unset one.
          if ((null != objectTypes) && (0 == objectTypes.length)) {
            objectTypes = null;
          }
          if ((null != ddFolders) && (0 == ddFolders.length)) {
            ddFolders = null;
          }
          if ((null != adminFolders) && (0 == adminFolders.length)) {
            adminFolders = null;
          }
          if ((null != communityIDs) && (0 == communityIDs.length)) {
            communityIDs = null;
          }
          boolean anySpecialPortletOptions = false;
          boolean anySpecialUserOptions = false;
          // Any one of these constraints marks the request as having special portlet options; a
          // gadget search type without either recognised substring does not count.
          if (((null != this._gadgetTypeConstraint) && (0 < this._gadgetTypeConstraint.length)) || ((null != this._gadgetAlignmentConstraint) && (0 < this._gadgetAlignmentConstraint.length)) || ((null != this._gadgetSearchTypeConstraint) && ((-1 != this._gadgetSearchTypeConstraint.indexOf("bannersearch")) || (-1 != this._gadgetSearchTypeConstraint.indexOf("noncommunityfolder")) ))) {
            anySpecialPortletOptions = true;
          }
          if ((null != this._userTypeConstraint) && (0 < this._userTypeConstraint.length()))
          {
            // The user type value is checked only when the portal is searched and the value is
            // non-empty.
            if ((this._userTypeConstraint.equals("regular")) || (this._userTypeConstraint.equals("guest"))) {
              anySpecialUserOptions = true;
            } else {
              ThrowException("Invalid value for PT_SEARCHSETTING_USER_IS_GUEST (" + this._userTypeConstraint + ").  Use 'regular', 'guest', or null.", -2147204351);
            }
          }
          boolean searchingForCards = false;
          boolean searchingForFolders = false;
          boolean searchingForAdminTypes = false;
          boolean handlePortletsSeparately = false;
          boolean handleUsersSeparately = false;
          XPArrayList adminTypesList = null;
          // Without object types all three portal kinds are searched. Portlet and user constraints
          // need explicit types to attach to, so they are refused in that case.
          if (null == objectTypes)
          {
            searchingForCards = true;
            searchingForFolders = true;
            searchingForAdminTypes = true;
            if ((anySpecialPortletOptions) || (anySpecialUserOptions)) {
              ThrowException("If you set PT_SEARCHSETTING_USERTYPE, GADGET_FIELDS, GADGET_TYPE, GADGET_ALIGNMENT, or GADGET_SEARCH_TYPE, you must also use PT_SEARCHSETTING_OBJTYPES to specify the object types you want to return", -2147204351);
            }
          }
          else
          {
            adminTypesList = new XPArrayList(20);
            // Sorts each class ID: 18 sets searchingForCards, 17 sets searchingForFolders, 43 and
            // 1 may be handled separately, and every other ID becomes an admin type string. For
            // example, {18, 43, 5} with portlet options gives cards, separate portlet handling and
            // the admin type "com.lansadex.portal.ad.5".
            for (int j = 0; j < objectTypes.length; j++) {
              if (objectTypes[j] == 18) {
                searchingForCards = true;
              } else if (objectTypes[j] == 17) {
                searchingForFolders = true;
              } else {
                searchingForAdminTypes = true;
                if ((anySpecialPortletOptions) && (43 == objectTypes[j])) {
                  handlePortletsSeparately = true;
                } else if ((anySpecialUserOptions) && (1 == objectTypes[j])) {
                  handleUsersSeparately = true;
                } else {
                  // The helper result only decides whether the class ID is searchable; the type
                  // string added below is built from the number itself.
                  String checkTypeName = PTSearchHelper.TypeStringFromClassID(objectTypes[j]);
                  if ((null == checkTypeName) || (0 == checkTypeName.length())) {
                    ThrowException("Unsearchable object type, CLASSID " + objectTypes[j], -2147024809);
                  }
                  // For example, class ID 43 without portlet options becomes
                  // "com.lansadex.portal.ad.43".
                  adminTypesList.Add("com.lansadex.portal.ad." + objectTypes[j]);
                }
              }
            }
            // When the only admin-side types were handled separately, for example {43} with
            // portlet options, no admin directory entry is needed.
            if (0 == adminTypesList.GetSize()) {
              searchingForAdminTypes = false;
            }
          }
          // The document directory is searched when cards or folders are wanted and either no
          // admin folders are given or document folders are also given. For example, adminFolders
          // {7} alone skips this block, so cards and folders are not searched.
          if (((searchingForCards) || (searchingForFolders)) && ((adminFolders == null) || (ddFolders != null)))
          {
            if (ddFolders == null)
            {
              if ((searchingForCards) && (searchingForFolders))
              {
                searchedRepositories.Add(pc.DocDirectory());
              }
              else if (searchingForCards)
              {
                searchedRepositories.Add(pc.DocDirectory("com.lansadex.portal.kd.18"));
              }
              else
              {
                searchedRepositories.Add(pc.DocDirectory("com.lansadex.portal.kd.17"));
              }
            }
            else
            {
              // With document folders, one DocDirectory entry is added for each folder, limited to
              // the wanted kinds and to subfolders according to _includeSubfolders.
              String[] ddTypes = null;
              if ((searchingForCards) && (searchingForFolders))
              {
                ddTypes = new String[] { "com.lansadex.portal.kd.18", "com.lansadex.portal.kd.17" };
              }
              else if (searchingForCards)
              {
                ddTypes = new String[] { "com.lansadex.portal.kd.18" };
              }
              else
              {
                ddTypes = new String[] { "com.lansadex.portal.kd.17" };
              }
              for (int j = 0; j < ddFolders.length; j++) {
                searchedRepositories.Add(pc.DocDirectory(ddFolders[j], this._includeSubfolders, ddTypes));
              }
            }
          }
          // Admin types are searched across the whole admin directory when no admin folders are
          // given, or once per admin folder otherwise. A null adminTypes array means every admin
          // type.
          if (searchingForAdminTypes)
          {
            String[] adminTypes = null;
            if ((null != adminTypesList) && (0 < adminTypesList.GetSize()))
            {
              adminTypes = new String[adminTypesList.GetSize()];
              for (int j = 0; j < adminTypes.length; j++) {
                adminTypes[j] = ((String)adminTypesList.GetElement(j));
              }
            }
            // When only document folders are given, no admin directory entry is added and separate
            // portlet and user handling is turned off. For example, types {18, 43} with ddFolders
            // {3} yields only the card DocDirectory for folder 3.
            if ((ddFolders != null) && (adminFolders == null))
            {
              handlePortletsSeparately = false;
              handleUsersSeparately = false;
            }
            else if (adminFolders == null)
            {
              if (null == adminTypes) {
                searchedRepositories.Add(pc.AdminDirectory());
              } else {
                searchedRepositories.Add(pc.AdminDirectory(adminTypes));
              }
            }
            else
            {
              for (int j = 0; j < adminFolders.length; j++) {
                searchedRepositories.Add(pc.AdminDirectory(adminFolders[j], this._includeSubfolders, adminTypes));
              }
            }
          }
          // Portlet constraints become a separate portletTypes query instead of an admin type
          // string, so they can carry the gadget type, alignment and search type options.
          if (handlePortletsSeparately)
          {
            boolean nonCommunityFolderOnly = false;
            boolean nonTemplatingPortletsOnly = false;
            if (null != this._gadgetSearchTypeConstraint)
            {
              if (-1 != this._gadgetSearchTypeConstraint.indexOf("bannersearch")) {
                nonTemplatingPortletsOnly = true;
              }
              if (-1 != this._gadgetSearchTypeConstraint.indexOf("noncommunityfolder")) {
                nonCommunityFolderOnly = true;
              }
            }
            // The gadget arrays may be null here when only the search type constraint set the
            // portlet options. For example, "bannersearch,noncommunityfolder" sets both boolean
            // flags.
            IPTSQuery portletQuery = pc.portletTypes(this._gadgetTypeConstraint, this._gadgetAlignmentConstraint, nonCommunityFolderOnly, nonTemplatingPortletsOnly);
            // Without admin folders the portlet query stands alone. With them it is combined, in a
            // kind 1 query, with a kind 2 query holding one AdminDirectory per folder, with no
            // type limit.
            if (null == adminFolders) {
              searchedRepositories.Add(portletQuery);
            } else {
              IPTSBooleanQuery portletsWithinFolders = this._factory.createBooleanQuery(1);        
              portletsWithinFolders.addSubquery(portletQuery);
              IPTSBooleanQuery folderOr = this._factory.createBooleanQuery(2);
              for (int j = 0; j < adminFolders.length; j++) {
                folderOr.addSubquery(pc.AdminDirectory(adminFolders[j], this._includeSubfolders, null));
              }
              portletsWithinFolders.addSubquery(folderOr);
              searchedRepositories.Add(portletsWithinFolders);
            }
          }
          // Only "regular" and "guest" reach here, because other values were rejected above.
          // "regular" gives userTypes(true, false) and "guest" gives userTypes(false, true), and
          // admin folders combine with them the same way as with portlets.
          if (handleUsersSeparately)
          {
            IPTSQuery userQuery = null;
            if (this._userTypeConstraint.equals("regular")) {
              userQuery = pc.userTypes(true, false);
            } else {
              userQuery = pc.userTypes(false, true);
            }
            if (null == adminFolders) {
              searchedRepositories.Add(userQuery);
            } else {
              IPTSBooleanQuery usersWithinFolders = this._factory.createBooleanQuery(1);
              usersWithinFolders.addSubquery(userQuery);
              IPTSBooleanQuery folderOr = this._factory.createBooleanQuery(2);
              for (int j = 0; j < adminFolders.length; j++) {
                folderOr.addSubquery(pc.AdminDirectory(adminFolders[j], this._includeSubfolders, null));
              }
              usersWithinFolders.addSubquery(folderOr);
              searchedRepositories.Add(usersWithinFolders);
            }
          }
          // Every portal entry gathered so far is placed under a kind 2 query, which is combined
          // with a kind 2 query of communities in one kind 1 query that replaces the list. For
          // example, communities {4, 9} with one DocDirectory leaves a single entry holding both.
          // Collab and content entries are added afterwards, so they stay outside this wrapper.
          if (null != communityIDs)
          {
            IPTSBooleanQuery communityOr = this._factory.createBooleanQuery(2);
            for (int j = 0; j < communityIDs.length; j++) {
              communityOr.addSubquery(pc.Community(communityIDs[j]));
            }
            IPTSBooleanQuery finalBigCommunityQuery = this._factory.createBooleanQuery(1);
            finalBigCommunityQuery.addSubquery(communityOr);
            if (searchedRepositories.GetSize() > 0)
            {
              IPTSBooleanQuery otherRestrictionsSoFar = this._factory.createBooleanQuery(2);
              IPTSQuery r;
              for (int j = 0; j < searchedRepositories.GetSize(); j++)
              {
                r = (IPTSQuery)searchedRepositories.GetElement(j);
                otherRestrictionsSoFar.addSubquery(r);
              }
              finalBigCommunityQuery.addSubquery(otherRestrictionsSoFar);
            }
            searchedRepositories = new XPArrayList();
            searchedRepositories.Add(finalBigCommunityQuery);
          }
        }
        if (searchingCollab)
        {
          IPTSCollabCollection cc = this._factory.CollabCollection();
          // Community IDs take precedence over project IDs. The field itself is checked here
          // rather than the portal branch's local copy, with the same empty-as-unset rule.
          if ((null != this._communityIDs) && (0 < this._communityIDs.length))
          {
            for (int j = 0; j < this._communityIDs.length; j++) {
              searchedRepositories.Add(cc.ProjectsForCommunity(this._communityIDs[j]));
            }
          }
          else if ((null != this._assocProjectIDs) && (0 != this._assocProjectIDs.length))
          {
            for (int j = 0; j < this._assocProjectIDs.length; j++) {
              searchedRepositories.Add(cc.Project(this._assocProjectIDs[j]));
            }
          }
          else
          {
            searchedRepositories.Add(cc.CollabServer());
          }
        }
        // Content follows the same order of precedence as collab: communities first, then
        // associated portlet IDs, otherwise the whole content server.
        if (searchingContent)
        {
          IPTSContentCollection cc = this._factory.ContentCollection();
          if ((null != this._communityIDs) && (0 < this._communityIDs.length))
          {
            for (int j = 0; j < this._communityIDs.length; j++) {
              searchedRepositories.Add(cc.ContentInCommunity(this._communityIDs[j]));
            }
          }
          else if ((null != this._assocPortletIDs) && (0 != this._assocPortletIDs.length))
          {
            for (int j = 0; j < this._assocPortletIDs.length; j++) {
              searchedRepositories.Add(cc.ContentPortlet(this._assocPortletIDs[j]));
            }
          }
          else
          {
            searchedRepositories.Add(cc.ContentServer());
          }
        }
        IPTSBooleanQuery abstractTypeQuery = null;
        // Only these three bits matter, and other bits of _absTypes are ignored. For example,
        // 0x40000001 adds the DOCUMENT and OTHER text queries on LEGACY_ABSTRACT_TYPE_FIELD.
        if ((0 != (this._absTypes & 0x1)) || (0 != (this._absTypes & 0x2)) || (0 != (this._absTypes & 0x40000000)))
        {
          abstractTypeQuery = this._factory.createBooleanQuery(2);
          if (0 != (this._absTypes & 0x1)) {
            abstractTypeQuery.addSubquery(this._factory.createTextQuery(LEGACY_ABSTRACT_TYPE_FIELD, "DOCUMENT", PTSTextQueryParseMode.SIMPLE));
          }
          if (0 != (this._absTypes & 0x2)) {
            abstractTypeQuery.addSubquery(this._factory.createTextQuery(LEGACY_ABSTRACT_TYPE_FIELD, "CONTAINER", PTSTextQueryParseMode.SIMPLE));
          }
          if (0 != (this._absTypes & 0x40000000)) {
            abstractTypeQuery.addSubquery(this._factory.createTextQuery(LEGACY_ABSTRACT_TYPE_FIELD, "OTHER", PTSTextQueryParseMode.SIMPLE));
          }
        }
        // An empty list is possible, for example when only admin folders are given and the only
        // types are 18 or 17. The abstract type query, or null, is then the whole restriction.
        if (0 == searchedRepositories.GetSize()) {
          if (null == abstractTypeQuery) {
            return null;
          }
          return abstractTypeQuery;
        }
        // Each repository entry becomes one sub-query of a kind 2 query, even when the list has
        // just one entry.
        IPTSBooleanQuery allRestrictions = this._factory.createBooleanQuery(2);
        IPTSQuery r;
        for (int j = 0; j < searchedRepositories.GetSize(); j++)
        {
          r = (IPTSQuery)searchedRepositories.GetElement(j);
          allRestrictions.addSubquery(r);
        }
        if (null == abstractTypeQuery) {
          return allRestrictions;
        }
        // Both the repository scope and the abstract type filter go into one kind 1 query.
        IPTSBooleanQuery allIncludingAbsType = this._factory.createBooleanQuery(1);
        allIncludingAbsType.addSubquery(allRestrictions);
        allIncludingAbsType.addSubquery(abstractTypeQuery);
        return allIncludingAbsType;
    }
    
    /**
     * Builds the fields the request returns, in a fixed order: ParentFolderIDs, the usual portal
     * fields, the requested properties, the portlet fields, then the usual collab and content
     * fields. The two arguments drive the first parts, but the portlet fields come from
     * _returnGadgetFields. For example, usual fields off, properties {120} and gadgets off gives
     * just ParentFolderIDs and Property(120).
     */
    private IPTSField[] GetResultFields(int[] arPropIDs, boolean bReturnUsualFieldsAsWell)
    {
        XPArrayList fields = new XPArrayList(20);
        // Added even when usual fields are turned off, so every result carries its parent folder
        // IDs.
        fields.Add(this._factory.PortalCollection().ParentFolderIDs());
        if (bReturnUsualFieldsAsWell)
        {
          fields.Add(this._factory.PortalCollection().ReadACL());
          fields.Add(this._factory.PortalCollection().FolderACL());
          fields.Add(this._factory.PortalCollection().ObjectID());
          fields.Add(this._factory.PortalCollection().ClassID());
          fields.Add(this._factory.PortalCollection().Application());
          fields.Add(this._factory.PortalCollection().CategorizableObjectType());
          fields.Add(this._factory.PortalCollection().AncestorFolderIDs());
          fields.Add(this._factory.PortalCollection().FolderPath());
          fields.Add(this._factory.PortalCollection().IconUUID());
          fields.Add(this._factory.PortalCollection().IconURL());
          fields.Add(LEGACY_ABSTRACT_TYPE_FIELD);
          fields.Add(this._factory.PortalCollection().Name());
          fields.Add(this._factory.PortalCollection().Description());
          fields.Add(this._factory.PortalCollection().Created());
          fields.Add(this._factory.PortalCollection().LastModified());
          fields.Add(this._factory.PortalCollection().URL());
          fields.Add(this._factory.PortalCollection().DocumentTypeID());
          fields.Add(this._factory.PortalCollection().Language());
        }
        // IDs are not removed when repeated, so a property listed twice, or already among the
        // usual fields, is requested twice.
        if ((null != arPropIDs) && (arPropIDs.length > 0)) {
          for (int i = 0; i < arPropIDs.length; i++) {
            fields.Add(this._factory.PortalCollection().Property(arPropIDs[i]));
          }
        }
        if (this._returnGadgetFields)
        {
          fields.Add(this._factory.PortalCollection().PortletType());
          fields.Add(this._factory.PortalCollection().PortletAlignment());
          fields.Add(this._factory.PortalCollection().PortletUserInterfaces());
        }
        if (bReturnUsualFieldsAsWell)
        {
          fields.Add(this._factory.CollabCollection().PropertiesURLSuffix());
          fields.Add(this._factory.CollabCollection().ParentProjectURLSuffix());
          fields.Add(this._factory.CollabCollection().ParentProjectName());
          fields.Add(this._factory.CollabCollection().IconAltTextID());
          fields.Add(this._factory.CollabCollection().ACL());
          fields.Add(this._factory.ContentCollection().LastPublishedUser());
          fields.Add(this._factory.ContentCollection().PortletIDs());
        }
        // Copied into a typed array because setFieldsToReturn takes IPTSField[].
        IPTSField[] fieldsArray = new IPTSField[fields.GetSize()];
        for (int j = 0; j < fieldsArray.length; j++) {
          fieldsArray[j] = ((IPTSField)fields.GetElement(j));
        }
        return fieldsArray;
    }
    
    /**
     * Creates a basic query and records state InternalDoSearch reads later: the query type if
     * still unset, the best bet trigger on the first call, and the default weighted fields from
     * the fields argument.
     */
    public IPTSearchQuery CreateBasicQuery(String searchString, String fields)
    {
        try
        {
          logger.Debug("PTSearchRequest.CreateBasicQuery " + searchString + " " + fields);
          // Only fills an unset type, so a type from setting 34 or an earlier CreateAdvancedQuery
          // is kept.
          if (null == this._searchQueryType) {
            this._searchQueryType = "basic";
          }
          boolean isFirstBasicQuery = false;
          // Only the first basic query sets the trigger and is marked first, so later calls leave
          // both alone.
          if (null == this._bestBetTrigger)
          {
            isFirstBasicQuery = true;
            this._bestBetTrigger = searchString;
          }
          if ((null != fields) && (0 != fields.length())) {
            // Cleared before parsing so the early-return guard in parseSearchFieldString does not
            // fire, and each call replaces the previous field list instead of adding to it.
            this._defaultBasicSearch = null;
            this._defaultBasicSearch = parseSearchFieldString(fields);
          } else {
            this._defaultBasicSearch = null;
          }
          // The factory is passed so the basic query can build its own query nodes.
          return new LegacyBasicQuery(searchString, this._factory, isFirstBasicQuery);
        }
        catch (Exception exc)
        {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTSearchRequest.CreateBasicQuery", "searchString", searchString, "fields", fields });
          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
        }
    }
    
    // Parses a comma-separated list of "PT<propID>[weight]" entries.
    private IPTSWeightedFieldList parseSearchFieldString(String searchFields)
    {
        // Returns null when a non-empty list already exists; CreateBasicQuery clears the field
        // first, so through that caller this branch does not run.
        if ((null != this._defaultBasicSearch) && (this._defaultBasicSearch.getSize() > 0)) {
          return null;
        }
        IPTSPortalCollection pc = this._factory.PortalCollection();
        IPTSWeightedFieldList fieldList = this._factory.createWeightedFieldList();
        int numFields = 0;
        logger.Info("LegacySearchRequest.parseSearchFieldString(): parsing string <" + searchFields + ">");
        XPStringTokenizer cursor = new XPStringTokenizer(searchFields, ",", false);
        while (cursor.HasMoreTokens())
        {
          String weightedField = cursor.GetNextToken();
          logger.Debug("LegacySearchRequest.parseSearchFieldString(): parsed weightedField <" + weightedField + ">");
          
          // The weight is the text between the first '[' and the last ']'. For example,
          // "PT12[0.5]" gives field "PT12" and weight "0.5", while "PT7" keeps weight 1.0.
          int startIdx = weightedField.indexOf('[');
          int endIdx = weightedField.lastIndexOf(']');
          String fieldStr = weightedField;
          float weight = 1.0F;
          boolean badWeight = false;
          if (-1 == startIdx) {
            fieldStr = weightedField;
          } else if (-1 == endIdx)
          {
            // A '[' without a closing ']' leaves fieldStr as the whole token and marks the weight
            // bad, so the field is skipped below, though the name check still runs.
            logger.Warn("LegacySearchRequest.parseSearchFieldString(): malformed field weight <" + weightedField.substring(startIdx) + ">");
            
            badWeight = true;
          }
          else
          {
            fieldStr = weightedField.substring(0, startIdx);
            logger.Debug("LegacySearchRequest.parseSearchFieldString(): parsed field <" + fieldStr + ">");
            
            String weightStr = weightedField.substring(startIdx + 1, endIdx);
            logger.Debug("LegacySearchRequest.parseSearchFieldString(): parsed weight <" + weightStr + ">");
            
            weight = XPConvert.ToFloat(weightStr);
          }
          // Names must start with "PT" and have at least one more character, so "PT" alone and
          // "AB5" are warned about and skipped.
          if ((!fieldStr.startsWith("PT")) || (fieldStr.length() < 3)) {
            logger.Warn("LegacySearchRequest.parseSearchFieldString(): malformed field name <" + fieldStr + ">");
          } else {
            if (!badWeight)
            {
              int propID = 0;
              try
              {
                // A conversion failure is logged and leaves propID at 0, so such a name is skipped
                // just like "PT0".
                propID = XPConvert.ToInteger(fieldStr.substring(2));
              }
              catch (XPException e)
              {
                logger.Warn("LegacySearchRequest.parseSearchFieldString(): malformed field name <" + fieldStr + ">");
              }
              if (0 != propID)
              {
                fieldList.addField(pc.Property(propID), weight);
                numFields++;
              }
            }
          }
        }
        // Returning null when no field was accepted means InternalDoSearch leaves the request's
        // default text fields unchanged.
        if (0 == numFields) {
          return null;
        }
        return fieldList;
    }
    
    /**
     * Fills the query type only while it is unset, so whichever create method runs first on this
     * object decides the type that is logged, unless setting 34 was stored before either.
     */
    public IPTSearchQuery CreateAdvancedQuery(IPTFilter filter)
    {
        try
        {
          if (null == this._searchQueryType) {
            this._searchQueryType = "advanced";
          }
          return new LegacyAdvancedQuery(filter, this._factory);
        }
        catch (Exception exc)
        {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTSearchRequest.CreateAdvancedQuery", "filter", filter });
          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
        }
    }
    
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, LegacySearchRequest.class);
    /**
     * Field read by the abstract type restriction in ConstructRestriction and included in the
     * usual result fields from GetResultFields.
     */
    public static IPTSField LEGACY_ABSTRACT_TYPE_FIELD = new OrdinaryStringField("com.lansadex.legacy.abstractType", "abstracttype");
    public static IPTSField LEGACY_BESTBETKEY_FIELD = new NonsearchableStringField("com.lansadex.legacy.bestBetKey", "@id");
    private final String USER_TYPE_REGULAR = "regular";
    private final String USER_TYPE_GUEST = "guest";
    
}
