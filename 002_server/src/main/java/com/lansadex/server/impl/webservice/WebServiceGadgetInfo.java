/*
 * Exposes one gadget's settings to web-service callers as an IPTGadgetInfo, built from an internal
 * session and the page, container and object IDs given to the constructor. Personal settings are
 * read and written through the shared PrefsCache under the user ID taken from the session at
 * construction. Community settings use the same cache under the container object ID, and only when
 * the container class is the community class. Admin settings come from the property bag passed in
 * and are returned as percent-encoded key/value rows, while session preferences are forwarded to
 * the session info. Most public methods log any exception as a warning and rethrow it wrapped in
 * an XPException that names the method and its traced arguments.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.impl.community.PrefsCache;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.CharsetConverter;

public class WebServiceGadgetInfo extends PTBase implements IPTGadgetInfo {

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, WebServiceGadgetInfo.class);

	/**
	 * Read once from the session in the constructor, so personal settings keep using this user
	 * even if the session's current user changes later.
	 */
	private int m_nUserID;
	private int m_nPageID;
	/**
	 * Checked against the community class value by CheckIsContainedByCommunity and GetCommunityID;
	 * it decides whether community operations run at all.
	 */
	private int m_nPageContainerClassID;
	/**
	 * Key for every PrefsCache community call; GetCommunityID returns it only when the container
	 * is a community.
	 */
	private int m_nPageContainerObjectID;
	/**
	 * Backs LookupAdminGadgetSettings and may be null, which LookupPrefs treats as having no admin
	 * settings.
	 */
	private IXPPropertyBag m_pAdminSettings;
	private int m_nObjectID;
	private int m_nClassID;

	/**
	 * Passed to every PrefsCache call and used for all session preference forwarding.
	 */
	private InternalSession m_InternalSession;

	public WebServiceGadgetInfo(InternalSession internalSession,
			int nPageID, int nPageContainerClassID, int nPageContainerObjectID,
			IXPPropertyBag pAdminSettings, int nObjectID, int nClassID) {
		// internalSession is dereferenced at once, so a null session fails here with a
		// NullPointerException before any field is set.
		this.m_nUserID = internalSession.GetSessionInfo().GetCurrentUserID();
		this.m_nPageID = nPageID;
		this.m_nPageContainerClassID = nPageContainerClassID;
		this.m_nPageContainerObjectID = nPageContainerObjectID;
		this.m_pAdminSettings = pAdminSettings;
		this.m_nObjectID = nObjectID;
		this.m_nClassID = nClassID;

		this.m_InternalSession = internalSession;
	}

	/**
	 * Routes a loosely typed value to the typed overload that matches its runtime class, so each
	 * stored setting goes through the same cache call and per-type code as a direct typed call.
	 */
	public void AddCommunitySetting(String strCommunitySetting, Object objValue) {
		try {
			// This check runs before the type dispatch, so a non-community page fails even when
			// the value's type is unsupported; the typed overload then checks again.
			CheckIsContainedByCommunity();

			if (objValue instanceof Integer) {
				AddCommunitySetting(strCommunitySetting, XPConvert.ToInteger(objValue));
			} else if (objValue instanceof Double) {
				AddCommunitySetting(strCommunitySetting, XPConvert.ToDouble(objValue));
			} else if ((objValue == null) || (objValue instanceof String)) {
				AddCommunitySetting(strCommunitySetting, XPConvert.ToString(objValue));
			} else if (objValue instanceof XPDateTime) {
				AddCommunitySetting(strCommunitySetting, (XPDateTime) objValue);
			} else {
				// Any other type lands here, including numeric ones such as Long or Float and
				// Boolean; no conversion is attempted.
				ThrowException(
						"WebServiceGadgetInfo.AddCommunitySetting: Invalid argument type.",
						-2147024809);
			}
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.AddCommunitySetting",
							"strCommunitySetting", strCommunitySetting,
							"objValue", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public void AddCommunitySetting(String strCommunitySetting, XPDateTime dtValue) {
		try {
			CheckIsContainedByCommunity();

			// Cache writes from this object all take the lock returned by GetSynchronizeLock, so
			// they cannot interleave with one another or with the personal lookup below.
			synchronized (GetSynchronizeLock()) {
				// The date is stored as text. The numeric code next to it is different in each
				// typed overload: 7 for dates, 8 for strings, 5 for doubles and 3 for ints.
				PrefsCache.INSTANCE.AddCommPref(m_nPageContainerObjectID,
						strCommunitySetting, XPConvert.ToString(dtValue),
						7, true, m_InternalSession, null);
			}
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.AddCommunitySetting",
							"strCommunitySetting", strCommunitySetting,
							"dtValue", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public void AddCommunitySetting(String strCommunitySetting, String strValue) {
		try {
			CheckIsContainedByCommunity();

			synchronized (GetSynchronizeLock()) {
				PrefsCache.INSTANCE.AddCommPref(m_nPageContainerObjectID,
						strCommunitySetting, strValue, 8,
						true, m_InternalSession, null);
			}
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.AddCommunitySetting",
							"strCommunitySetting", strCommunitySetting,
							"strValue", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public void AddCommunitySetting(String strCommunitySetting, double dblValue) {
		try {
			CheckIsContainedByCommunity();

			synchronized (GetSynchronizeLock()) {
				PrefsCache.INSTANCE.AddCommPref(m_nPageContainerObjectID,
						strCommunitySetting, XPConvert.ToString(dblValue),
						5, true, m_InternalSession, null);
			}
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.AddCommunitySetting",
							"strCommunitySetting", strCommunitySetting,
							"dblValue", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public void AddCommunitySetting(String strCommunitySetting, int nValue) {
		try {
			CheckIsContainedByCommunity();

			synchronized (GetSynchronizeLock()) {
				PrefsCache.INSTANCE.AddCommPref(m_nPageContainerObjectID,
						strCommunitySetting, XPConvert.ToString(nValue),
						3, true, m_InternalSession, null);
			}
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.AddCommunitySetting",
							"strCommunitySetting", strCommunitySetting,
							"nValue", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Personal counterpart of the Object dispatch above, with the same type rules and double
	 * wrapping of errors, but with no community check, so it works on any page.
	 */
	public void AddPersonalSetting(String strPersonalSetting, Object objValue) {
		try {
			if (objValue instanceof Integer) {
				AddPersonalSetting(strPersonalSetting, XPConvert.ToInteger(objValue));
			} else if (objValue instanceof Double) {
				AddPersonalSetting(strPersonalSetting, XPConvert.ToDouble(objValue));
			} else if ((objValue == null) || (objValue instanceof String)) {
				AddPersonalSetting(strPersonalSetting, XPConvert.ToString(objValue));
			} else if (objValue instanceof XPDateTime) {
				AddPersonalSetting(strPersonalSetting, (XPDateTime) objValue);
			} else {
				ThrowException(
						"WebServiceGadgetInfo.AddPersonalSetting: Invalid argument type.",
						-2147024809);
			}
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.AddPersonalSetting",
							"strPersonalSetting", strPersonalSetting,
							"objValue", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public void AddPersonalSetting(String strPersonalSetting, XPDateTime dtValue) {
		try {
			synchronized (GetSynchronizeLock()) {
				// Stored under the user ID captured at construction, not under the page or
				// container.
				PrefsCache.INSTANCE.AddUserPref(m_nUserID, strPersonalSetting,
						XPConvert.ToString(dtValue), 7, true,
						m_InternalSession, null);
			}
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(exc,
					new Object[] { "WebServiceGadgetInfo.AddPersonalSetting",
							"strPersonalSetting", strPersonalSetting,
							"dtValue", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public void AddPersonalSetting(String strPersonalSetting, String strValue) {
		try {
			synchronized (GetSynchronizeLock()) {
				// The string goes to the cache unconverted, unlike the other overloads, which turn
				// their value into text first.
				PrefsCache.INSTANCE.AddUserPref(m_nUserID, strPersonalSetting,
						strValue, 8, true, m_InternalSession, null);
			}
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(exc,
					new Object[] { "WebServiceGadgetInfo.AddPersonalSetting",
							"strPersonalSetting", strPersonalSetting,
							"strValue", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public void AddPersonalSetting(String strPersonalSetting, double dblValue) {
		try {
			synchronized (GetSynchronizeLock()) {
				PrefsCache.INSTANCE.AddUserPref(m_nUserID, strPersonalSetting,
						XPConvert.ToString(dblValue), 5,
						true, m_InternalSession, null);
			}
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(exc,
					new Object[] { "WebServiceGadgetInfo.AddPersonalSetting",
							"strPersonalSetting", strPersonalSetting,
							"dblValue", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public void AddPersonalSetting(String strPersonalSetting, int nValue) {
		try {
			synchronized (GetSynchronizeLock()) {
				PrefsCache.INSTANCE.AddUserPref(m_nUserID, strPersonalSetting,
						XPConvert.ToString(nValue), 3,
						true, m_InternalSession, null);
			}
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(exc,
					new Object[] { "WebServiceGadgetInfo.AddPersonalSetting",
							"strPersonalSetting", strPersonalSetting,
							"nValue", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * This always fails: the exception from ThrowException is caught just below, logged, and
	 * rethrown wrapped in an XPException. The settings argument is never read.
	 */
	public void AssignCommunityGadgetSettings(Object[][] arrSettings) {
		try {
			throw ThrowException(
					"WebServiceGadgetInfo.AssignCommunityGadgetSettings: cannot set CommunityGadget settings outside of a portlet.",
					-2147467263);
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.AssignCommunityGadgetSettings",
							"arrSettings", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Always fails in the same way as AssignCommunityGadgetSettings, whatever bDeleteOldPrefs is.
	 */
	public void AssignCommunityGadgetSettingsEx(Object[][] arrSettings,
			boolean bDeleteOldPrefs) {
		try {
			throw ThrowException(
					"WebServiceGadgetInfo.AssignCommunityGadgetSettingsEx: cannot set CommunityGadget settings outside of a portlet.",
					-2147467263);
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.AssignCommunityGadgetSettingsEx",
							"arrSettings", "[NOT TRACED]", "bDeleteOldPrefs",
							new Boolean(bDeleteOldPrefs) });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Always fails; arrSettings is never read.
	 */
	public void AssignGadgetSettings(Object[][] arrSettings) {
		try {
			throw ThrowException(
					"WebServiceGadgetInfo.AssignGadgetSettings: cannot set Gadget settings outside of a portlet.",
					-2147467263);
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] { "WebServiceGadgetInfo.AssignGadgetSettings",
							"arrSettings", "[NOT TRACED]" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Always fails; neither argument has any effect beyond the error description.
	 */
	public void AssignGadgetSettingsEx(Object[][] arrSettings,
			boolean bDeleteOldPrefs) {
		try {
			throw ThrowException(
					"WebServiceGadgetInfo.AssignGadgetSettingsEx: cannot set Gadget settings outside of a portlet.",
					-2147467263);
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.AssignGadgetSettingsEx",
							"arrSettings", "[NOT TRACED]", "bDeleteOldPrefs",
							new Boolean(bDeleteOldPrefs) });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public int GetClassID() {
		try {
			return this.m_nClassID;
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(exc,
					new Object[] { "WebServiceGadgetInfo.GetClassID" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Gives the container object ID only for community containers and 0 otherwise. For example,
	 * class 512 with object 42 gives 42, while any other class with object 42 gives 0.
	 */
	public int GetCommunityID() {
		try {
			// 512 is the community class id
			if (512 != this.m_nPageContainerClassID) {
				return 0;
			}
			return this.m_nPageContainerObjectID;
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(exc,
					new Object[] { "WebServiceGadgetInfo.GetCommunityID" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public int GetPageContainerClassID() {
		try {
			return this.m_nPageContainerClassID;
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] { "WebServiceGadgetInfo.GetPageContainerClassID" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public int GetPageContainerObjectID() {
		try {
			return this.m_nPageContainerObjectID;
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] { "WebServiceGadgetInfo.GetPageContainerObjectID" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public int GetObjectID() {
		try {
			return m_nObjectID;
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(exc,
					new Object[] { "WebServiceGadgetInfo.GetObjectID" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public int GetPageID() {
		try {
			return this.m_nPageID;
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(exc,
					new Object[] { "WebServiceGadgetInfo.GetPageID" });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * All three overloads go through LookupPrefs. It accepts a String, a String[] or an Object[]
	 * and rejects anything else, and null requests every admin setting.
	 */
	public Object[][] LookupAdminGadgetSettings(Object objSetting) {
		try {
			return LookupPrefs(objSetting);
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupAdminGadgetSettings",
									"objSetting", objSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public Object[][] LookupAdminGadgetSettings(String strSetting) {
		try {
			return LookupPrefs(strSetting);
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupAdminGadgetSettings",
									"strSetting", strSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public Object[][] LookupAdminGadgetSettings(String[] arrSettings) {
		try {
			return LookupPrefs(arrSettings);
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupAdminGadgetSettings",
									"arrSettings", arrSettings });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Builds a two-row table in which row 0 holds setting names and row 1 holds their
	 * percent-encoded values. A null request lists every admin setting in sorted order; any other
	 * request lists exactly the names asked for, in the order asked.
	 */
	private String[][] LookupPrefs(Object vsaSettings) {

		// Stays true only when the caller passes null, which means return everything.
		boolean bGetAll = true;
		XPArrayList arRequestedPrefs = new XPArrayList();

		if (vsaSettings != null) {
			if (vsaSettings instanceof String) {
				arRequestedPrefs.Add(vsaSettings);
			} else if (vsaSettings instanceof String[]) {
				String[] values = (String[]) vsaSettings;
				for (int index = 0; index < values.length; index++) {
					arRequestedPrefs.Add(values[index]);
				}
			} else if (vsaSettings instanceof Object[]) {
				Object[] values = (Object[]) vsaSettings;
				for (int index = 0; index < values.length; index++) {
					// Each element goes through XPConvert.ToString, so non-string entries such as
					// numbers become text keys before the lookup.
					arRequestedPrefs.Add(XPConvert.ToString(values[index]));
				}
			} else {
				// Every other kind of request is rejected here, with a message that includes the
				// class of the argument.
				ThrowException("Invalid requested settings data. " + vsaSettings.getClass(), -2147024809);
			}
			// Any non-null request switches to requested mode, even an empty array. An empty array
			// returns a 2 by 0 table, whereas null input over an empty or missing bag returns
			// null.
			bGetAll = false;
		}

		String[][] vsaValues = null;

		if (bGetAll) {
			// With no bag, or a bag with no entries, vsaValues stays null, so the caller gets null
			// rather than an empty table.
			if (null != m_pAdminSettings) {
				if (m_pAdminSettings.GetCount() > 0) {
					// The array is sized from GetCount, and the enumerator fills it one key per
					// step; its current items are taken as the setting names.
					Object[] arPrefs = new Object[m_pAdminSettings.GetCount()];
					int index = 0;
					IXPEnumerator enumer = m_pAdminSettings.GetEnumerator();
					while (enumer.MoveNext()) {
						Object key = enumer.GetCurrent();
						arPrefs[index] = key;
						index++;
					}
					// Sorting makes the output order independent of how the bag enumerates. For
					// example, keys "width" and "color" come out as columns "color" then "width".
					XPArray.Sort(arPrefs);

					// Column i pairs name i with its value: vsaValues[0][i] is the key and
					// vsaValues[1][i] is that key's value.
					vsaValues = new String[2][arPrefs.length];
					for (int i = 0; i < arPrefs.length; i++) {
						String key = XPConvert.ToString(arPrefs[i]);
						vsaValues[0][i] = key;
						// The value read from the bag is made a string and then percent-encoded by
						// WSTR2PercentU before it is returned.
						String value = CharsetConverter
								.WSTR2PercentU(XPConvert.ToString((Object) m_pAdminSettings
										.ReadAsObject(key)));
						vsaValues[1][i] = value;
					}
				}
			}
		} else {
			// Requested order and duplicates are kept. For example, a request for {"b","a","b"}
			// gives three columns b, a, b, each read from the bag separately.
			vsaValues = new String[2][(int) arRequestedPrefs.GetSize()];
			for (int i = 0; i < arRequestedPrefs.GetSize(); i++) {
				String key = XPConvert.ToString((Object) arRequestedPrefs.GetElement(i));
				vsaValues[0][i] = key;
				// A missing bag is read as a null value, which still goes through conversion and
				// encoding, so every requested name gets a column.
				String value = CharsetConverter
						.WSTR2PercentU(XPConvert.ToString((Object) (null != m_pAdminSettings ? m_pAdminSettings
								.ReadAsObject(key) : null)));
				vsaValues[1][i] = value;
			}
		}

		return vsaValues;
	}

	/**
	 * All three LookupCommunityGadgetSettings overloads return null for every argument.
	 */
	public Object[][] LookupCommunityGadgetSettings(Object objSetting) {
		try {
			return null;
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupCommunityGadgetSettings",
									"objSetting", objSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public Object[][] LookupCommunityGadgetSettings(String strSetting) {
		try {
			return null;
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupCommunityGadgetSettings",
									"strSetting", strSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public Object[][] LookupCommunityGadgetSettings(String[] arrSettings) {
		try {
			return null;
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupCommunityGadgetSettings",
									"arrSettings", arrSettings });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Turns the argument into a string array through PrefsCache.GetStringArrayFromObject and hands
	 * it to the String[] overload. The community check therefore runs twice, and a failure there
	 * is wrapped twice.
	 */
	public Object[][] LookupCommunitySettings(Object objSetting) {
		try {
			CheckIsContainedByCommunity();
			return (Object[][]) LookupCommunitySettings(PrefsCache
					.GetStringArrayFromObject(objSetting));
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupCommunitySettings",
									"objSetting", objSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public Object[][] LookupCommunitySettings(String strSetting) {
		try {
			CheckIsContainedByCommunity();
			return (Object[][]) LookupCommunitySettings(PrefsCache
					.GetStringArrayFromObject(strSetting));
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupCommunitySettings",
									"strSetting", strSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Fetches the community's cached preferences by container object ID, then picks out the
	 * requested names with GetSelectedPrefsFromArray.
	 */
	public Object[][] LookupCommunitySettings(String[] arrSettings) {
		try {
			CheckIsContainedByCommunity();

			PrefsCache.PrefsCacheObj cacheObj = PrefsCache.INSTANCE
					.FindCommPrefs(m_nPageContainerObjectID, m_InternalSession);

			// cacheObj is dereferenced directly, so a null entry from FindCommPrefs surfaces as an
			// exception that is logged and wrapped below.
			return PrefsCache.GetSelectedPrefsFromArray(cacheObj.arrPrefs,
					arrSettings);
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupCommunitySettings",
									"arrSettings", arrSettings });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * All three LookupGadgetSettings overloads return null for every argument.
	 */
	public Object[][] LookupGadgetSettings(Object objSetting) {
		try {
			return null;
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupGadgetSettings",
									"objSetting", objSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public Object[][] LookupGadgetSettings(String strSetting) {
		try {
			return null;
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupGadgetSettings",
									"strSetting", strSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public Object[][] LookupGadgetSettings(String[] arrSettings) {
		try {
			return null;
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupGadgetSettings",
									"arrSettings", arrSettings });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Converts through GetStringArrayFromObject into the String[] overload, so an inner failure is
	 * wrapped twice.
	 */
	public Object[][] LookupPersonalSettings(Object objSetting) {
		try {
			return LookupPersonalSettings(PrefsCache
					.GetStringArrayFromObject(objSetting));
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupPersonalSettings",
									"objSetting", objSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public Object[][] LookupPersonalSettings(String strSetting) {
		try {
			return LookupPersonalSettings(PrefsCache
					.GetStringArrayFromObject(strSetting));
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupPersonalSettings",
									"strSetting", strSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	public Object[][] LookupPersonalSettings(String[] arrSettings) {
		try {
			// The cache lookup and the selection both run under the lock that the personal and
			// community writes take, so the read does not interleave with those writes from this
			// object.
			synchronized (GetSynchronizeLock()) {
				// Uses the user ID captured at construction, so the result reflects that user's
				// cached preferences.
				PrefsCache.PrefsCacheObj cacheObj = PrefsCache.INSTANCE
						.FindUserPrefs(m_nUserID, m_InternalSession);

				return PrefsCache.GetSelectedPrefsFromArray(cacheObj.arrPrefs,
						arrSettings);
			}
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.LookupPersonalSettings",
									"arrSettings", arrSettings });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Always fails; the setting name is only used in the error description.
	 */
	public void RemoveCommunityGadgetSetting(String strCommunityGadgetSetting) {
		try {
			throw ThrowException(
					"WebServiceGadgetInfo.RemoveCommunityGadgetSetting: cannot remove CommunityGadget settings outside of a portlet.",
					-2147467263);
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.RemoveCommunityGadgetSetting",
									"strCommunityGadgetSetting",
									strCommunityGadgetSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Deletes by container object ID after confirming that the container is a community, so it
	 * cannot remove a setting under a non-community ID.
	 */
	public void RemoveCommunitySetting(String strCommunitySetting) {
		try {
			CheckIsContainedByCommunity();

			synchronized (GetSynchronizeLock()) {
				PrefsCache.INSTANCE.DeleteCommPref(m_nPageContainerObjectID,
						strCommunitySetting, m_InternalSession, null);
			}
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.RemoveCommunitySetting",
							"strCommunitySetting", strCommunitySetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Always fails; the setting name is never used except in the error description.
	 */
	public void RemoveGadgetSetting(String strGadgetSetting) {
		try {
			throw ThrowException(
					"WebServiceGadgetInfo.RemoveGadgetSetting: cannot remove Gadget settings outside of a portlet.",
					-2147467263);
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.RemoveGadgetSetting",
									"strGadgetSetting", strGadgetSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Removes a personal setting for the captured user under the shared lock; no community
	 * requirement applies.
	 */
	public void RemovePersonalSetting(String strPersonalSetting) {
		try {
			synchronized (GetSynchronizeLock()) {
				PrefsCache.INSTANCE.DeleteUserPref(m_nUserID,
						strPersonalSetting, m_InternalSession, null);
			}
		} catch (Exception exc) {
			String desc = Global
					.DescribeFuncForError(
							exc,
							new Object[] {
									"WebServiceGadgetInfo.RemovePersonalSetting",
									"strPersonalSetting", strPersonalSetting });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Guard used by every community setting method before it touches the cache. The exception it
	 * throws is caught and wrapped by the calling method's handler.
	 */
	private void CheckIsContainedByCommunity() {
		// 512 is the community class id
		if (512 != this.m_nPageContainerClassID) {
			throw ThrowException("Not implemented for pages not in communities.",
					-2147467263);
		}
	}

	/**
	 * Forwards to the session info. Only the preference name appears in the error description, not
	 * strValue.
	 */
	public void AddSessionPreference(String strSessionPreference,
			String strValue) {
		try {
			m_InternalSession.GetSessionInfo().AddSessionPreference(strSessionPreference, strValue);
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.AddSessionPreference",
							"strSessionPreference", strSessionPreference });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Forwards removal to the session info; the preference list lives in the session, not in
	 * PrefsCache.
	 */
	public void RemoveSessionPreference(String strSessionPreference) {
		try {
			m_InternalSession.GetSessionInfo().RemoveSessionPreference(strSessionPreference);
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.RemoveSessionPreference",
							"strSessionPreference", strSessionPreference });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Returns whatever table the session info builds for the given names, unchanged.
	 */
	public String[][] LookupSessionPreferences(String[] astrPreferenceNames) {
		try {
			return m_InternalSession.GetSessionInfo().LookupSessionPreferences(
					astrPreferenceNames);
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.LookupSessionPreferences",
							"astrPreferenceNames", astrPreferenceNames });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Single-name form of the lookup above, also passed straight through to the session info.
	 */
	public String[][] LookupSessionPreference(String strSessionPreferenceName) {
		try {
			return m_InternalSession.GetSessionInfo().LookupSessionPreference(
					strSessionPreferenceName);
		} catch (Exception exc) {
			String desc = Global.DescribeFuncForError(
					exc,
					new Object[] {
							"WebServiceGadgetInfo.LookupSessionPreference",
							"strSessionPreferenceName",
							strSessionPreferenceName });
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

	/**
	 * Always returns null.
	 */
	public String GetLocalizedPortletName() {
		return null;
	}

	/**
	 * Always returns 0.
	 */
	public int GetAlignment() {
		return 0;
	}
}
