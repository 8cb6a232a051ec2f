package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPDictionaryEnumerator;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.PT_CLASSIDS;
import com.lansadex.server.PT_LOCALIZED_STRINGS_INDICES;
import com.lansadex.server.PT_SERIALIZED_LOCALIZED_STRINGS_COLS;

/**
 * The server's cache of the rows of PTLOCALIZATIONS: localized names (string ID 0) and
 * descriptions (string ID 1) keyed by class ID, object ID and string ID, each holding one string
 * per language, matched ignoring case. Writes go to the database and the cache together;
 * PTLocalizedStringsSyncRunnable reads the changes other servers made, at most every 300 seconds.
 */
public class PTLocalizedStrings {
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTLocalizedStrings.class);

	public static final PTLocalizedStrings g_cacheLocalizedStrings = new PTLocalizedStrings();

	/**
	 * The tables whose localized objects DownloadStringsForTranslation lists. Portlets (43) and
	 * portlet templates (61) share PTGADGETS and are told apart by GADGETTYPE 3. Class 57 is a page
	 * template's default page name, which has no description.
	 */
	private static final LocalizedStringSQLInfo[] g_localizedObjectTables = {
		Obj(PT_CLASSIDS.PT_USERGROUP_ID, "PTUSERGROUPS"), Obj(PT_CLASSIDS.PT_AUTHSOURCE_ID, "PTAUTHSOURCES"), Obj(PT_CLASSIDS.PT_PROFILESOURCE_ID, "PTPROFILESOURCES"), Obj(PT_CLASSIDS.PT_SUBPORTAL_ID, "PTSUBPORTALS"),
		Obj(PT_CLASSIDS.PT_CATALOGFOLDER_ID, "PTFOLDERS"), new LocalizedStringSQLInfo(PT_CLASSIDS.PT_ADMIN_FOLDER_ID, "PTADMINFOLDERS", "FOLDERID", "ISLOCALIZED", "LANG", "NAME", "DESCRIPTION"),
		Obj(PT_CLASSIDS.PT_FILTER_ID, "PTFILTERS"), Obj(PT_CLASSIDS.PT_SAVEDSEARCH_ID, "PTSAVEDSEARCHES"), Obj(PT_CLASSIDS.PT_DATASOURCE_ID, "PTDATASOURCES"), Obj(PT_CLASSIDS.PT_PROPERTY_ID, "PTPROPERTIES"),
		Obj(PT_CLASSIDS.PT_DOCUMENTTYPE_ID, "PTDOCUMENTTYPES"), Obj(PT_CLASSIDS.PT_CRAWLER_ID, "PTCRAWLERS"), Obj(PT_CLASSIDS.PT_TAXONOMIST_ID, "PTTAXONOMISTS"), Obj(PT_CLASSIDS.PT_GADGET_ID, "PTGADGETS"),
		Obj(PT_CLASSIDS.PT_INVITATION_ID, "PTINVITATIONS"), Obj(PT_CLASSIDS.PT_FEDERATEDPORTAL_ID, "PTFEDPORTALS"), Obj(PT_CLASSIDS.PT_WEBSERVICE_ID, "PTWEBSERVICES"), Obj(PT_CLASSIDS.PT_GADGETCONTENTSERVER_ID, "PTGCSERVERS"),
		Obj(PT_CLASSIDS.PT_USERINTERFACE_ID, "PTUSERINTERFACES"), Obj(PT_CLASSIDS.PT_COMMUNITYTEMPLATE_ID, "PTCOMMTEMPLATES"), Obj(PT_CLASSIDS.PT_GADGETBUNDLE_ID, "PTGADGETBUNDLES"), Obj(PT_CLASSIDS.PT_PAGETEMPLATE_ID, "PTPAGETEMPLATES"),
		new LocalizedStringSQLInfo(PT_CLASSIDS.PT_DEFAULTPAGE_ID, "PTPAGETEMPLATES", "OBJECTID", "DPISLOCALIZED", "DPLANG", "DEFAULTPAGENAME", null),
		Obj(PT_CLASSIDS.PT_EXTOPERATION_ID, "PTEXTOPERATIONS"), Obj(PT_CLASSIDS.PT_PROFILEPAGE_ID, "PTPROFILEPAGES"), Obj(PT_CLASSIDS.PT_PROFILESECTION_ID, "PTPROFILESECTIONS"), Obj(PT_CLASSIDS.PT_GADGETTEMPLATE_ID, "PTGADGETS"),
		Obj(PT_CLASSIDS.PT_JOB_ID, "PTJOBS"), Obj(PT_CLASSIDS.PT_COMMUNITY_ID, "PTCOMMUNITIES"), Obj(PT_CLASSIDS.PT_PAGE_ID, "PTPAGES"), Obj(PT_CLASSIDS.PT_SITEMAPFOLDER_ID, "PTSITEMAPFOLDERS"),
		Obj(PT_CLASSIDS.PT_EXPRESSION_ID, "PTEXPRESSIONS"), Obj(PT_CLASSIDS.PT_GUESTLOGIN_ID, "PTGUESTLOGINS") };

	private final Object m_cacheUpdateLock = new Object();
	// "classID:objectID:stringID" -> XPHashtable of lower-case language -> String[] {language, string}
	private final XPHashtable m_strings = new XPHashtable();
	private XPDateTime m_dtMostRecentDBChange = new XPDateTime(0);
	private boolean m_bLoaded = false;
	private final PTLocalizedStringsSyncRunnable m_syncRunnable = new PTLocalizedStringsSyncRunnable();

	private static LocalizedStringSQLInfo Obj(int classID, String tableName) {
		return new LocalizedStringSQLInfo(classID, tableName, "OBJECTID", "ISLOCALIZED", "LANG", "NAME", "DESCRIPTION");
	}

	public Object GetCacheUpdateLock() {
		return m_cacheUpdateLock;
	}

	public XPDateTime GetMostRecentDBChange() {
		synchronized (m_cacheUpdateLock) {
			return m_dtMostRecentDBChange;
		}
	}

	/**
	 * The first call loads every row not deleted and starts the sync worker; later calls ask the
	 * worker for a sync once the interval has passed. A failed load is logged, and the worker's
	 * next sync, which reads every row changed since the last one seen, makes up for it.
	 */
	public void LoadIfNeeded(InternalSession internalSession) {
		synchronized (m_cacheUpdateLock) {
			if (!m_bLoaded) {
				m_bLoaded = true;
				try {
					InsertFromCursor(internalSession.CreateCursor(CorePkgSQL.GetQuery("SELECT_LOCALIZATIONS_ALL_NOT_DELETED")).Open(-1));
				} catch (Exception e) {
					logger.Warn(e, "ERROR in PTLocalizedStrings::LoadIfNeeded while loading the localized strings");
				}
				m_syncRunnable.SetSyncTime();
				Thread syncThread = new Thread(m_syncRunnable::run, "PTLocalizedStringsSync");
				syncThread.setDaemon(true);
				syncThread.start();
				return;
			}
		}
		m_syncRunnable.SyncCacheIfNeeded(this, internalSession);
	}

	/**
	 * Applies rows of CLASSID, ITEMID, STRINGID, LANG, LOCALSTRING, LASTMODIFIED, DELETED in order:
	 * a deleted row removes its string. Keeps the latest LASTMODIFIED for the next sync.
	 */
	public boolean InsertFromCursor(IOKDBResultSet results) {
		synchronized (m_cacheUpdateLock) {
			int numRows = (null == results) ? 0 : results.GetNumRows();
			for (int i = 0; i < numRows; i++) {
				IOKDBRow row = results.GetRow(i);
				String key = Key(row.GetInt("CLASSID"), row.GetInt("ITEMID"), row.GetInt("STRINGID"));
				String lang = row.GetString("LANG");
				if (0 != row.GetInt("DELETED")) {
					Remove(key, lang);
				} else {
					Put(key, lang, row.GetString("LOCALSTRING"));
				}
				XPDateTime dtModified = row.GetDate("LASTMODIFIED");
				if (null != dtModified && dtModified.GetTimeInMilliSeconds() > m_dtMostRecentDBChange.GetTimeInMilliSeconds()) {
					m_dtMostRecentDBChange = dtModified;
				}
			}
			return true;
		}
	}

	/**
	 * Returns the string in the language, else null.
	 */
	public String LookupString(InternalSession internalSession, int classID, int objectID, int stringType, String language) {
		if (null == language) {
			return null;
		}
		if (null != internalSession) {
			LoadIfNeeded(internalSession);
		}
		synchronized (m_cacheUpdateLock) {
			return Find(Key(classID, objectID, stringType), language);
		}
	}

	/**
	 * Column-major {languages, strings}, as PTLocalizable keeps them; null when there are none.
	 */
	public Object[][] LookupAllStrings(InternalSession internalSession, int classID, int objectID, int stringType) {
		if (null != internalSession) {
			LoadIfNeeded(internalSession);
		}
		synchronized (m_cacheUpdateLock) {
			XPHashtable langs = (XPHashtable)m_strings.GetElement(Key(classID, objectID, stringType));
			if (null == langs || 0 == langs.GetSize()) {
				return null;
			}
			Object[][] result = new Object[PT_LOCALIZED_STRINGS_INDICES.PT_LSINDEX_MAX_NUM_COLUMNS][langs.GetSize()];
			int i = 0;
			IXPDictionaryEnumerator langEnum = langs.GetEnumerator();
			while (langEnum.MoveNext()) {
				String[] entry = (String[])langEnum.GetCurrentDictionaryEntry().GetValue();
				result[PT_LOCALIZED_STRINGS_INDICES.PT_LSINDEX_LANG][i] = entry[0];
				result[PT_LOCALIZED_STRINGS_INDICES.PT_LSINDEX_STRING][i++] = entry[1];
			}
			return result;
		}
	}

	/**
	 * Updates the row, bringing back one marked deleted, or inserts it. An existing string in the
	 * same language with other case keeps its stored language.
	 */
	public void SetString(InternalSession internalSession, int classID, int objectID, int stringType, String language, String localizedString) {
		LoadIfNeeded(internalSession);
		synchronized (m_cacheUpdateLock) {
			String key = Key(classID, objectID, stringType);
			String dbLang = StoredLanguage(key, language);
			IOKDBCommand command = internalSession.CreateCommand(CorePkgSQL.GetQuery("UPDATE_LOCALIZATIONS_ITEM"));
			command.SetString(0, localizedString);
			command.SetInt(1, classID);
			command.SetInt(2, objectID);
			command.SetInt(3, stringType);
			command.SetString(4, dbLang);
			if (0 == command.Execute()) {
				command = internalSession.CreateCommand(CorePkgSQL.GetQuery("INSERT_LOCALIZATIONS_ITEM"));
				command.SetInt(0, classID);
				command.SetInt(1, objectID);
				command.SetInt(2, stringType);
				command.SetString(3, dbLang);
				command.SetString(4, localizedString);
				command.Execute();
			}
			Put(key, dbLang, localizedString);
		}
	}

	/**
	 * Marks the row deleted, so other servers drop it on their next sync.
	 */
	public void DeleteString(InternalSession internalSession, int classID, int objectID, int stringType, String language) {
		LoadIfNeeded(internalSession);
		synchronized (m_cacheUpdateLock) {
			String key = Key(classID, objectID, stringType);
			IOKDBCommand command = internalSession.CreateCommand(CorePkgSQL.GetQuery("UPDATE_LOCALIZATIONS_MARK_ITEM_DELETED"));
			command.SetInt(0, classID);
			command.SetInt(1, objectID);
			command.SetInt(2, stringType);
			command.SetString(3, StoredLanguage(key, language));
			command.Execute();
			Remove(key, language);
		}
	}

	/**
	 * One row per name and description of every localized object, in the columns of
	 * PT_SERIALIZED_LOCALIZED_STRINGS_COLS: class ID, object ID, string ID, primary string, primary
	 * language, then the current string in each requested language ("" if none). Null on failure.
	 */
	public Object[][] DownloadStringsForTranslation(InternalSession internalSession, String[] languages) {
		try {
			LoadIfNeeded(internalSession);
			XPArrayList rows = new XPArrayList();
			for (LocalizedStringSQLInfo info : g_localizedObjectTables) {
				String descColumn = (null == info.descColumnName) ? "NULL" : info.descColumnName;
				Object[] args = new Object[] { info.objectIDColumnName, info.langColumnName, info.nameColumnName, descColumn, info.tableName, info.isLocalizedColumnName, "3" };
				String queryID = (PT_CLASSIDS.PT_GADGET_ID == info.classID) ? "SQL_LOCALIZED_STRINGS_GADGET_NOTTEMPLATE" : (PT_CLASSIDS.PT_GADGETTEMPLATE_ID == info.classID) ? "SQL_LOCALIZED_STRINGS_GADGET_TEMPLATE" : "SELECT_LOCALIZED_STRINGS_OBJ";
				IOKDBResultSet results = internalSession.CreateCursor(CorePkgSQL.GetQuery(queryID, args)).Open(-1);
				int numRows = (null == results) ? 0 : results.GetNumRows();
				for (int i = 0; i < numRows; i++) {
					IOKDBRow row = results.GetRow(i);
					rows.Add(TranslationRow(info.classID, row.GetInt(0), 0, row.GetString(2), row.GetString(1), languages));
					if (null != info.descColumnName) {
						rows.Add(TranslationRow(info.classID, row.GetInt(0), 1, row.GetString(3), row.GetString(1), languages));
					}
				}
			}
			Object[][] result = new Object[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_TARGET_STRING_START + languages.length][rows.GetSize()];
			for (int i = 0; i < rows.GetSize(); i++) {
				Object[] row = (Object[])rows.GetElement(i);
				for (int col = 0; col < row.length; col++) {
					result[col][i] = row[col];
				}
			}
			return result;
		} catch (Exception e) {
			logger.Warn(e, "ERROR in PTLocalizedStrings::DownloadStringsForTranslation");
			return null;
		}
	}

	/**
	 * Takes the layout DownloadStringsForTranslation gives. A non-empty string is stored in its
	 * language and an empty or null one deletes it; the primary language's column is skipped.
	 */
	public boolean UploadTranslatedStrings(InternalSession internalSession, String[] languages, Object[][] localizedStrings) {
		try {
			LoadIfNeeded(internalSession);
			int numRows = localizedStrings[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_CLASSID].length;
			for (int i = 0; i < numRows; i++) {
				int classID = XPConvert.ToInteger(localizedStrings[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_CLASSID][i]);
				int objectID = XPConvert.ToInteger(localizedStrings[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_ITEMID][i]);
				int stringType = XPConvert.ToInteger(localizedStrings[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_STRINGID][i]);
				String primaryLang = XPConvert.ToString(localizedStrings[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_SOURCE_LANG][i]);
				for (int lang = 0; lang < languages.length; lang++) {
					if (languages[lang].equalsIgnoreCase(primaryLang)) {
						continue;
					}
					Object value = localizedStrings[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_TARGET_STRING_START + lang][i];
					String newString = (null == value) ? "" : XPConvert.ToString(value);
					String oldString = Exact(classID, objectID, stringType, languages[lang]);
					if (0 == newString.length()) {
						if (null != oldString) {
							DeleteString(internalSession, classID, objectID, stringType, languages[lang]);
						}
					} else if (!newString.equals(oldString)) {
						SetString(internalSession, classID, objectID, stringType, languages[lang], newString);
					}
				}
			}
			return true;
		} catch (Exception e) {
			logger.Warn(e, "ERROR in PTLocalizedStrings::UploadTranslatedStrings");
			return false;
		}
	}

	/**
	 * Replaces the name in a column-major result set with its localized name in the session's
	 * language, for rows whose localized flag is set.
	 */
	public static boolean LocalizeColumnInArray(Object[][] results, int classID, int objectIDColumn, int isLocalizedColumn, int nameColumn, InternalSession internalSession) {
		return LocalizeColumnInArray(results, classID, objectIDColumn, isLocalizedColumn, new int[] { nameColumn }, new int[] { 0 }, internalSession.GetIntlLanguage(), internalSession);
	}

	public static boolean LocalizeColumnInArray(Object[][] results, int classID, int objectIDColumn, int isLocalizedColumn, int nameColumn, int descColumn, InternalSession internalSession) {
		return LocalizeColumnInArray(results, classID, objectIDColumn, isLocalizedColumn, new int[] { nameColumn, descColumn }, new int[] { 0, 1 }, internalSession.GetIntlLanguage(), internalSession);
	}

	/**
	 * stringColumns[i] is localized with string ID stringIDs[i]. Returns whether any value changed.
	 */
	public static boolean LocalizeColumnInArray(Object[][] results, int classID, int objectIDColumn, int isLocalizedColumn, int[] stringColumns, int[] stringIDs, String language, InternalSession internalSession) {
		boolean bModified = false;
		if (null == results || null == language) {
			return false;
		}
		int numRows = results[objectIDColumn].length;
		for (int row = 0; row < numRows; row++) {
			Object isLocalized = results[isLocalizedColumn][row];
			Object objectID = results[objectIDColumn][row];
			if (null == isLocalized || null == objectID || (isLocalized instanceof Boolean ? !((Boolean)isLocalized).booleanValue() : 0 == XPConvert.ToInteger(isLocalized))) {
				continue;
			}
			for (int i = 0; i < stringColumns.length; i++) {
				String localized = g_cacheLocalizedStrings.LookupString(internalSession, classID, XPConvert.ToInteger(objectID), stringIDs[i], language);
				if (null != localized) {
					results[stringColumns[i]][row] = localized;
					bModified = true;
				}
			}
		}
		return bModified;
	}

	private Object[] TranslationRow(int classID, int objectID, int stringType, String primaryString, String primaryLang, String[] languages) {
		Object[] row = new Object[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_TARGET_STRING_START + languages.length];
		row[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_CLASSID] = Integer.valueOf(classID);
		row[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_ITEMID] = Integer.valueOf(objectID);
		row[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_STRINGID] = Integer.valueOf(stringType);
		row[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_SOURCE_STRING] = primaryString;
		row[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_SOURCE_LANG] = primaryLang;
		for (int lang = 0; lang < languages.length; lang++) {
			String localized = Exact(classID, objectID, stringType, languages[lang]);
			row[PT_SERIALIZED_LOCALIZED_STRINGS_COLS.PT_SLS_TARGET_STRING_START + lang] = (null == localized) ? "" : localized;
		}
		return row;
	}

	private String Exact(int classID, int objectID, int stringType, String language) {
		synchronized (m_cacheUpdateLock) {
			return Find(Key(classID, objectID, stringType), language);
		}
	}

	private static String Key(int classID, int objectID, int stringType) {
		return classID + ":" + objectID + ":" + stringType;
	}

	private String[] Entry(String key, String language) {
		XPHashtable langs = (XPHashtable)m_strings.GetElement(key);
		return (null == langs || null == language) ? null : (String[])langs.GetElement(XPStringUtility.ToLowerCase(language));
	}

	private String Find(String key, String language) {
		String[] entry = Entry(key, language);
		return (null == entry) ? null : entry[1];
	}

	private String StoredLanguage(String key, String language) {
		String[] entry = Entry(key, language);
		return (null == entry) ? language : entry[0];
	}

	private void Put(String key, String language, String localizedString) {
		XPHashtable langs = (XPHashtable)m_strings.GetElement(key);
		if (null == langs) {
			langs = new XPHashtable();
			m_strings.PutElement(key, langs);
		}
		langs.PutElement(XPStringUtility.ToLowerCase(language), new String[] { language, localizedString });
	}

	private void Remove(String key, String language) {
		XPHashtable langs = (XPHashtable)m_strings.GetElement(key);
		if (null != langs) {
			langs.RemoveElement(XPStringUtility.ToLowerCase(language));
		}
	}
}
