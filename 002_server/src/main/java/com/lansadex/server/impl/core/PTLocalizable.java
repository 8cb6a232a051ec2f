/*
 * Holds an object's primary name, description and language, plus optional per-language variants.
 * Serialize loads and saves the primary fields through a property bag under configurable column
 * names. When storing with localization supported, it also flushes staged per-language changes
 * into the shared localized-strings cache. Setters validate input and stage edits in the
 * m_newLocalized* arrays along with an "is set" flag. Getters read a staged array when one is set,
 * otherwise the cache, and finally the primary value. String type 0 means names and 1 means
 * descriptions in every static helper.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTServerContext;

public class PTLocalizable extends PTBase implements IPTLocalizable {
	private InternalSession m_internalSession;
	private boolean m_supportsLocalization;
	private String m_name = "";
	private String m_description = "";
	private String m_primaryLanguage = "EN";
	/**
	 * Set to true only by SetIsLocalized when the flag actually flips. On store it tells
	 * StoreLocalizedStringChangesStatic to delete cached strings when localization has been turned
	 * off.
	 */
	private boolean m_isLocalizedChanged;
	protected boolean m_isLocalized = false;
	/**
	 * When true, m_newLocalizedDescriptions replaces the cached descriptions on the next store,
	 * even when the array is null. A null array with the flag set means every cached language is
	 * removed.
	 */
	protected boolean m_isNewLocalizedDescriptionsSet;
	protected boolean m_isNewLocalizedNamesSet;
	/**
	 * Two-column layout: [0][i] is the language of row i and [1][i] is its localized string. The
	 * row count is taken from column 0.
	 */
	protected Object[][] m_newLocalizedNames;
	protected Object[][] m_newLocalizedDescriptions;
	private IPTServerContext m_serverContext;
	private int m_classID;
	private String m_nameColumn = null;
	private String m_descriptionColumn = null;
	private String m_isLocalizedColumn = null;
	private String m_langColumn = null;
	/**
	 * When true, Serialize skips the description column and the description getters return null.
	 * It starts as true; the first constructor always clears it, and the second clears it only
	 * when a non-empty description column is given.
	 */
	private boolean m_bNoDescription = true;

	public PTLocalizable(InternalSession internalSession,
			int spClassID, IPTServerContext sp,
			boolean supportsLocalization) {
		m_internalSession = internalSession;
		m_classID = spClassID;
		m_serverContext = sp;
		m_supportsLocalization = supportsLocalization;
		m_nameColumn = "NAME";
		m_descriptionColumn = "DESCRIPTION";
		m_isLocalizedColumn = "ISLOCALIZED";
		m_langColumn = "LANG";
		m_bNoDescription = false;
		// Derived from the session language, for example "en-us" gives "EN". It falls back to "EN"
		// when there is no session.
		m_primaryLanguage = GetDefaultPrimaryLanguage(internalSession);
	}

	public PTLocalizable(InternalSession internalSession,
			int spClassID,
			IPTServerContext sp,
			boolean supportsLocalization,
			String strNameColumn,
			String strDescriptionColumn,
			String strIsLocalizedColumn,
			String strLangColumn) {
		m_internalSession = internalSession;
		m_classID = spClassID;
		m_serverContext = sp;
		m_supportsLocalization = supportsLocalization;
		m_nameColumn = strNameColumn;
		m_descriptionColumn = strDescriptionColumn;
		m_isLocalizedColumn = strIsLocalizedColumn;
		m_langColumn = strLangColumn;
		// A null or empty description column leaves m_bNoDescription true, so the object has no
		// description at all.
		if (null != m_descriptionColumn && !"".equals(m_descriptionColumn)) {
			m_bNoDescription = false;
		}
		m_primaryLanguage = GetDefaultPrimaryLanguage(internalSession);
	}

	public void Serialize(IXPPropertyBag sp, boolean isStoring) {
		if (isStoring) {
			PTBasePersist.PXSTRING_SAVE(sp, m_nameColumn, m_name);
			if (!m_bNoDescription) {
				PTBasePersist.PXSTRING_SAVE(sp, m_descriptionColumn, m_description);
			}
			PTBasePersist.PXINT_SAVE(sp, m_isLocalizedColumn, m_isLocalized ? 1: 0);
			PTBasePersist.PXSTRING_SAVE(sp, m_langColumn, m_primaryLanguage);
			// Localized variants go to the cache, not the property bag, and they are skipped
			// entirely when there is no session.
			if (GetSupportsLocalization()) {
				InternalSession spIS = m_internalSession;
				if (null != spIS) {
					StoreLocalizedStringChangesStatic(this, 0, m_isNewLocalizedNamesSet, m_newLocalizedNames, m_isLocalized, m_isLocalizedChanged, spIS, m_classID, m_serverContext.GetObjectID());
					if (!m_bNoDescription) {
						StoreLocalizedStringChangesStatic(this, 1, m_isNewLocalizedDescriptionsSet, m_newLocalizedDescriptions, m_isLocalized, m_isLocalizedChanged, spIS, m_classID, m_serverContext.GetObjectID());
					}
				}
			}
		}
		else {
			// Load defaults when a column is absent: empty name and description, not localized,
			// and primary language "EN".
			m_name = PTBasePersist.PXSTRING_LOAD(sp, m_nameColumn, "");
			if (!m_bNoDescription) {
				m_description = PTBasePersist.PXSTRING_LOAD(sp, m_descriptionColumn, "");
			}
			m_isLocalized = PTBasePersist.PXINT_LOAD(sp, m_isLocalizedColumn, 0) != 0 ? true: false;
			m_primaryLanguage = PTBasePersist.PXSTRING_LOAD(sp, m_langColumn, "EN");
		}
	}

	public String GetName() {
		return m_name;
	}

	public void SetName(String name) {
		// A name must be non-null and 1 to 255 characters long. A description, by contrast, may be
		// null or empty.
		if (name == null || name.length() == 0 || name.length() > 255) {
			throw ThrowException("Error in PTLocalizable::SetName. Invalid name.", -2147024809);
		}
		else {
			m_name = name;
		}
	}

	public String GetDescription() {
		if (!m_bNoDescription) {
			return m_description;
		}
		else {
			return null;
		}
	}

	public void SetDescription(String description) {
		// For objects without a description the call is ignored rather than rejected.
		if (!m_bNoDescription) {
			if (description != null && description.length() > 255) {
				throw ThrowException("Error in PTLocalizable::SetDescription. Description too long.", -2147024809);
			}
			m_description = description;
		}
	}

	public Object[][] GetLocalizedNames() {
		if (!GetSupportsLocalization()) {
			throw ThrowException("This object does not support localization", -2147467263);
		}
		// Returns null when the object is not localized, the staged array if one is set, and
		// otherwise all cached rows for this class and object id.
		return GetLocalizedStringsStatic(0, m_isNewLocalizedNamesSet, m_newLocalizedNames, m_isLocalized, m_internalSession, m_classID, m_serverContext.GetObjectID());
	}

	public void SetLocalizedNames(Object[][] localizedNames) {
		if (!GetSupportsLocalization()) {
			throw ThrowException("This object does not support localization", -2147467263);
		}
		// Validates the array and stages it; staging any non-null array also switches
		// m_isLocalized on.
		SetLocalizedStringsStatic(this, localizedNames, m_primaryLanguage, 0);
	}

	public String GetLocalizedName() {
		if (!GetSupportsLocalization()) {
			return m_name;
		}
		// Returns m_name when the session language equals the primary language or when no variant
		// exists for that language.
		return GetLocalizedStringStatic(0, m_isNewLocalizedNamesSet, m_newLocalizedNames, m_isLocalized, m_internalSession, m_classID, m_serverContext.GetObjectID(), m_primaryLanguage, m_name);
	}

	public Object[][] GetLocalizedDescriptions() {
		if (!m_bNoDescription) {
			if (!GetSupportsLocalization()) {
				throw ThrowException("This object does not support localization", -2147467263);
			}
			return GetLocalizedStringsStatic(1, m_isNewLocalizedDescriptionsSet, m_newLocalizedDescriptions, m_isLocalized, m_internalSession, m_classID, m_serverContext.GetObjectID());
		}
		else {
			return (Object[][])null;
		}
	}

	public void SetLocalizedDescriptions(Object[][] localizedDescriptions) {
		if (!m_bNoDescription) {
			if (!GetSupportsLocalization()) {
				throw ThrowException("This object does not support localization", -2147467263);
			}
			SetLocalizedStringsStatic(this, localizedDescriptions, m_primaryLanguage, 1);
		}
	}

	public String GetLocalizedDescription() {
		if (!m_bNoDescription) {
			if (!GetSupportsLocalization()) {
				return m_description;
			}
			return GetLocalizedStringStatic(1, m_isNewLocalizedDescriptionsSet, m_newLocalizedDescriptions, m_isLocalized, m_internalSession, m_classID, m_serverContext.GetObjectID(), m_primaryLanguage, m_description);
		}
		else {
			return null;
		}
	}

	public boolean GetIsLocalized() {
		if (GetSupportsLocalization() && m_isLocalized) {
			return true;
		}
		else {
			return false;
		}
	}

	public void SetIsLocalized(boolean isLocalized) {
		if (!GetSupportsLocalization()) {
			throw ThrowException("This object does not support localization", -2147467263);
		}
		// Returns early when the value is unchanged, so m_isLocalizedChanged records only real
		// toggles.
		if (isLocalized && m_isLocalized || !isLocalized && !m_isLocalized) {
			return;
		}
		m_isLocalized = isLocalized;
		m_isLocalizedChanged = true;
	}

	public String GetPrimaryLang() {
		return m_primaryLanguage;
	}

	public void SetPrimaryLang(String newPrimaryLang) {
		if (null == newPrimaryLang) {
			throw ThrowException("ERROR in SetPrimaryLang, a NULL string was passed in", -2147024809);
		}
		int stringLength = newPrimaryLang.length();
		if (stringLength > 10) {
			throw ThrowException(new StringBuilder().append("ERROR in SetPrimaryLang, string passed in was too long (").append(
				newPrimaryLang.length()).append(" characters.)  Maximum allowed string is ").append(10).append(" characters.").toString(), -2147024809);
		}
		if (0 >= stringLength) {
			throw ThrowException("ERROR in SetPrimaryLang, string passed in was the zero length string.  The primary language may not be the zero length string.", -2147024809);
		}
		m_primaryLanguage = newPrimaryLang;
		// A localized row may not use the primary language. The cached set is first copied into
		// the staged array so the removal works on the complete set, and then the matching row is
		// dropped. Example: cached names {FR, DE}, new primary "de": the staged names become {FR},
		// and the next store deletes DE from the cache.
		if (!m_isNewLocalizedNamesSet) {
			m_newLocalizedNames = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(m_internalSession, m_classID, m_serverContext.GetObjectID(), 0);
			m_isNewLocalizedNamesSet = true;
		}
		RemoveLangStatic(this, m_newLocalizedNames, m_primaryLanguage, 0);
		if (!m_bNoDescription) {
			if (!m_isNewLocalizedDescriptionsSet) {
				m_newLocalizedDescriptions = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(m_internalSession, m_classID, m_serverContext.GetObjectID(), 1);
				m_isNewLocalizedDescriptionsSet = true;
			}
			RemoveLangStatic(this, m_newLocalizedDescriptions, m_primaryLanguage, 1);
		}
	}

	public boolean GetSupportsLocalization() {
		return m_supportsLocalization;
	}

	/**
	 * There are three cases. If the object is localized and an array is staged, each row is
	 * written, cached languages missing from the staged set are deleted, and staging is cleared.
	 * If it is localized with nothing staged, nothing happens. If it is not localized but the flag
	 * was toggled, every cached string of this type is deleted.
	 */
	private static void StoreLocalizedStringChangesStatic(PTLocalizable localizableObject, int stringType, boolean newArrayIsSet, Object[][] newLocalizedStrings, boolean isLocalized, boolean isLocalizedChanged, InternalSession internalSession, int classID, int objectID) {
		if (isLocalized) {
			if (newArrayIsSet) {
				XPHashtable newLangs = new XPHashtable();
				if (null != newLocalizedStrings) {
					int numRows = newLocalizedStrings[0].length;
					for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
						String language = (String)newLocalizedStrings[0][rowIndex];
						String localizedString = (String)newLocalizedStrings[1][rowIndex];
						PTLocalizedStrings.g_cacheLocalizedStrings.SetString(internalSession, classID, objectID, stringType, language, localizedString);
						// Keys are lowercased here and the existing languages are lowercased
						// below, so the comparison ignores case. Example: a staged "FR" keeps a
						// cached "fr".
						language = XPStringUtility.ToLowerCase(language);
						newLangs.PutElement(language, "");
					}
				}
				// Drop cached languages that are no longer in the new set
				Object[][] existingStrings = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(internalSession, classID, objectID, stringType);
				if (null != existingStrings) {
					int numRows = existingStrings[0].length;
					for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
						String existingLang = (String)existingStrings[0][rowIndex];
						existingLang = XPStringUtility.ToLowerCase(existingLang);
						if (!newLangs.ContainsKey(existingLang)) {
							PTLocalizedStrings.g_cacheLocalizedStrings.DeleteString(internalSession, classID, objectID, stringType, existingLang);
						}
					}
				}
				// Clearing the staging makes later getters read the cache again.
				switch (stringType) {
					case 0:
						localizableObject.m_isNewLocalizedNamesSet = false;
						localizableObject.m_newLocalizedNames = (Object[][])null;
						break;
					case 1:
						localizableObject.m_isNewLocalizedDescriptionsSet = false;
						localizableObject.m_newLocalizedDescriptions = (Object[][])null;
						break;
				}
			}
		}
		else if (isLocalizedChanged) {
			Object[][] existingStrings = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(internalSession, classID, objectID, stringType);
			if (null != existingStrings) {
				int numRows = existingStrings[0].length;
				for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
					String existingLang = (String)existingStrings[0][rowIndex];
					PTLocalizedStrings.g_cacheLocalizedStrings.DeleteString(internalSession, classID, objectID, stringType, existingLang);
				}
			}
		}
	}

	private static Object[][] GetLocalizedStringsStatic(int stringType, boolean newArrayIsSet, Object[][] newLocalizedStrings, boolean isLocalized, InternalSession internalSession, int classID, int objectID) {
		if (!isLocalized) {
			return (Object[][])null;
		}
		if (newArrayIsSet) {
			return newLocalizedStrings;
		}
		return PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(internalSession, classID, objectID, stringType);
	}

	private static void SetLocalizedStringsStatic(PTLocalizable localizableObject, Object[][] localizedStrings, String primaryLang, int stringType) {
		// A null array stages an empty set (flag true, array null). On store this deletes every
		// cached language of the type and leaves the localized flag unchanged.
		if (null == localizedStrings) {
			switch (stringType) {
				case 0:
					localizableObject.m_isNewLocalizedNamesSet = true;
					localizableObject.m_newLocalizedNames = (Object[][])null;
					break;
				case 1:
					localizableObject.m_isNewLocalizedDescriptionsSet = true;
					localizableObject.m_newLocalizedDescriptions = (Object[][])null;
					break;
			}
			return;
		}
		// The outer array must hold exactly two columns, languages and strings.
		if (2 != localizedStrings.length) {
			throw ThrowExceptionStatic("ERROR in PTLocalizable::ValidateLocalizedStringsStatic, passed in array doesn't have 2 columns.", -2147024809);
		}
		XPHashtable langsSeen = new XPHashtable();
		int lInputRows = localizedStrings[0].length;
		// Each row is checked in turn: the language must be at most 10 characters and must not
		// repeat an earlier language. The string must be at most 255 characters. The language must
		// not equal the primary language, compared without case. The first failing row throws, and
		// nothing is staged.
		for (int lIndex = 0; lIndex < lInputRows; lIndex++) {
			String language = (String)localizedStrings[0][lIndex];
			if (10 < language.length()) {
				throw ThrowExceptionStatic(new StringBuilder().append(
					"ERROR in PTLocalizable::ValidateLocalizedStringsStatic, passed in array contains language ").append(
					language).append(" which exceeds maximum allowed length of ").append(10).append(" characters.").toString(), -2147024809);
			}
			if (langsSeen.ContainsKey(language)) {
				throw ThrowExceptionStatic(new StringBuilder().append(
					"ERROR in PTLocalizable::ValidateLocalizedStringsStatic, passed in array repeats the ").append(
					language).append(" language.").toString(), -2147024809);
			}
			langsSeen.PutElement(language, "");
			String localizedString = (String)localizedStrings[1][lIndex];
			if (localizedString.length() > 255) {
				throw ThrowExceptionStatic(new StringBuilder().append("ERROR in PTLocalizable::ValidateLocalizedStringsStatic, string ").append(
					localizedString).append(" is too long.  Maximum name is ").append(255).append(" characters.").toString(), -2147024809);
			}
			if (primaryLang.equalsIgnoreCase(language)) {
				throw ThrowExceptionStatic(new StringBuilder().append(
					"ERROR in PTLocalizable::ValidateLocalizedStringsStatic, string ").append(localizedString).append(
					" in language ").append(language).append(
					" conflicts with the primary string.  You may not set a localized string to the primary language of the object.  Set the Name or Description directly.").toString(), -2147024809);
			}
		}
		switch (stringType) {
			case 0:
				localizableObject.m_isNewLocalizedNamesSet = true;
				localizableObject.m_newLocalizedNames = localizedStrings;
				break;
			case 1:
				localizableObject.m_isNewLocalizedDescriptionsSet = true;
				localizableObject.m_newLocalizedDescriptions = localizedStrings;
		}
		localizableObject.m_isLocalized = true;
	}

	private static String GetLocalizedStringStatic(int stringType, boolean newArrayIsSet, Object[][] newLocalizedStrings, boolean isLocalized, InternalSession internalSession, int classID, int objectID, String primaryLang, String primaryValue) {
		String userLang = internalSession.GetIntlLanguage();
		// No lookup happens when the user's language equals the primary language, compared without
		// case.
		if (isLocalized && !userLang.equalsIgnoreCase(primaryLang)) {
			// When an array is staged, only that array is searched. A missing match falls through
			// to the primary value without consulting the cache.
			if (newArrayIsSet) {
				if (null != newLocalizedStrings) {
					int numRows = newLocalizedStrings[0].length;
					for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
						String entryLang = (String)newLocalizedStrings[0][rowIndex];
						if (userLang.equalsIgnoreCase(entryLang)) {
							return (String)newLocalizedStrings[1][rowIndex];
						}
					}
				}
			}
			else {
				String localizedString = PTLocalizedStrings.g_cacheLocalizedStrings.LookupString(internalSession, classID, objectID, stringType, userLang);
				if (null != localizedString) {
					return localizedString;
				}
			}
		}
		return primaryValue;
	}

	/**
	 * Finds the first row whose language matches without case. It removes that row from both
	 * columns through the dynamic-row conversion, then writes the result back into the staged
	 * field chosen by stringType. Reassigning the parameter alone would not reach the object.
	 */
	private static void RemoveLangStatic(PTLocalizable localizableObject, Object[][] localizedStrings, String language, int stringType) {
		if (null == localizedStrings) {
			return;
		}
		int numRows = localizedStrings[0].length;
		int langIndex = -1;
		for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
			String rowLang = (String)localizedStrings[0][rowIndex];
			if (language.equalsIgnoreCase(rowLang)) {
				langIndex = rowIndex;
				break;
			}
		}
		if (-1 != langIndex) {
			XPArrayList[] dynamicArray = Global.ConvertTo2DArrayWithDynamicRows(localizedStrings);
			for (int columnIndex = 0; columnIndex < dynamicArray.length; columnIndex++) {
				dynamicArray[columnIndex].RemoveAt(langIndex);
			}
			localizedStrings = Global.ConvertFrom2DArrayWithDynamicRows(dynamicArray);
			switch (stringType) {
				case 0:
					localizableObject.m_newLocalizedNames = localizedStrings;
					break;
				case 1:
					localizableObject.m_newLocalizedDescriptions = localizedStrings;
			}
		}
	}

	/**
	 * Unlike GetLocalizedStringStatic, this passes a null session to the cache lookup and does not
	 * compare against the primary language.
	 */
	private static String GetLocalizedStringFromCacheStatic(int classID, int objectID, int stringType, boolean isLocalized, InternalSession internalSession, String primaryValue) {
		String language = internalSession.GetIntlLanguage();
		if (isLocalized) {
			String localizedString = PTLocalizedStrings.g_cacheLocalizedStrings.LookupString(null, classID, objectID, stringType, language);
			if (null != localizedString) {
				return localizedString;
			}
		}
		return primaryValue;
	}

	/**
	 * Examples: null or a one-character language gives "EN", "fr" gives "FR", "de-at" gives "DE",
	 * and "zh-tw" gives "ZH-TW".
	 */
	private static String GetDefaultPrimaryLanguage(InternalSession internalSession) {
		String strLanguage = null;
		if (null != internalSession) {
			strLanguage = internalSession.GetIntlLanguage();
		}
		if (null == strLanguage) {
			return "EN";
		}
		if (strLanguage.length() == 2) {
			return XPStringUtility.ToUpperCase(strLanguage);
		}
		else if (strLanguage.length() > 2) {
			// Chinese keeps its full locale code; other languages use the two-letter prefix
			String strFirstTwoCharacters = strLanguage.substring(0, 2);
			if (0 == XPStringUtility.CompareIgnoreCase(strFirstTwoCharacters, "zh")) {
				return XPStringUtility.ToUpperCase(strLanguage);
			}
			return XPStringUtility.ToUpperCase(strFirstTwoCharacters);
		}
		else {
			return "EN";
		}
	}

	/**
	 * Static entry points for callers that hold only ids and flags rather than a PTLocalizable
	 * instance.
	 */
	public static String GetLocalizedNameFromCacheStatic(int classID, int objectID, boolean isLocalized, InternalSession internalSession, String primaryName) {
		return GetLocalizedStringFromCacheStatic(classID, objectID, 0, isLocalized, internalSession, primaryName);
	}

	public static String GetLocalizedDescriptionFromCacheStatic(int classID, int objectID, boolean isLocalized, InternalSession internalSession, String primaryDescription) {
		return GetLocalizedStringFromCacheStatic(classID, objectID, 1, isLocalized, internalSession, primaryDescription);
	}
}
