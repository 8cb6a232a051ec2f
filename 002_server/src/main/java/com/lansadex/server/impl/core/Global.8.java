package com.lansadex.server.impl.core;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.server.impl.admin.ObjectManagedObjectCache;
import com.lansadex.server.impl.admin.PTAdminFolderCache;
import com.lansadex.server.impl.community.CommunityInfoCache;
import com.lansadex.server.impl.community.GuestLoginInfoCache;
import com.lansadex.server.impl.community.PageInfoCache;
import com.lansadex.server.impl.community.SiteMapFolderInfoCache;
import com.lansadex.server.impl.directory.PTCardCache;
import com.lansadex.server.impl.directory.PTDocumentTypeCache;
import com.lansadex.server.impl.directory.PTFolderCache;
import com.lansadex.server.impl.portlet.GadgetCache;
import com.lansadex.server.impl.properties.PTPropertyCache;
import com.lansadex.server.impl.search.CollabInfoCache;
import com.lansadex.server.impl.search.ExternalInfoCache;
import com.lansadex.server.impl.search.FederatedPortalCache;
import com.lansadex.server.impl.search.PTSnapshotQueryCache;
import com.lansadex.server.impl.webservice.WebServiceCache;

/**
 * Static helpers shared across the server core: boxing of argument arrays, token formatting,
 * class-ID lookups for caches and tables, XML escaping and error-message text.
 */
public class Global {

	/**
	 * Each Arr overload returns an 8-element array that keeps argument order, boxing every int
	 * parameter to an Integer at its own position. There is one overload per int/Object mix after
	 * the first three ints, so a call binds to exactly one of them without casts.
	 */
	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, int value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3, value4,
				new Integer(value5), new Integer(value6), new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, Object value5,
			Object value6, Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), value5, value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, Object value5,
			Object value6, int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), value5, value6, new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, Object value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), value5, new Integer(value6), value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, Object value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), value5, new Integer(value6), new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, int value5,
			Object value6, Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), new Integer(value5), value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, int value5,
			Object value6, int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), new Integer(value5), value6, new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, int value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), new Integer(value5), new Integer(value6), value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, int value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, Object value5,
			Object value6, Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, value5, value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, Object value5,
			Object value6, int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, value5, value6, new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, Object value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, value5, new Integer(value6), value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, Object value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, value5, new Integer(value6), new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, int value5,
			Object value6, Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, new Integer(value5), value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, int value5,
			Object value6, int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, new Integer(value5), value6, new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, int value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, new Integer(value5), new Integer(value6), value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, int value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, new Integer(value5), new Integer(value6),
				new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, Object value5, Object value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), value5, value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, Object value5, Object value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), value5, value6, new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, Object value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), value5, new Integer(value6), value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, Object value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), value5, new Integer(value6),
				new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, int value5, Object value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), new Integer(value5), value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, int value5, Object value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), new Integer(value5), value6,
				new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, int value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6),
				value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, int value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6),
				new Integer(value7) };
	}

	/**
	 * Every ReplaceTokens overload funnels into this one. The arguments reach XPFormat.Format in
	 * the order given, with ints boxed, so token numbering follows parameter order.
	 */
	public static String ReplaceTokens(String baseString, Object[] formatArgs) {
		return XPFormat.Format(baseString, formatArgs);
	}

	public static String ReplaceTokens(String baseString, Object formatArg) {
		return ReplaceTokens(baseString, Arr(formatArg));
	}

	public static String ReplaceTokens(String baseString, int formatArg) {
		return ReplaceTokens(baseString, Arr(formatArg));
	}

	public static String ReplaceTokens(String baseString, Object formatArg, Object formatArg2) {
		return ReplaceTokens(baseString, Arr(formatArg, formatArg2));
	}

	public static String ReplaceTokens(String baseString, Object formatArg, int formatArg2) {
		return ReplaceTokens(baseString, new Object[] { formatArg, new Integer(formatArg2) });
	}

	public static String ReplaceTokens(String baseString, int formatArg, Object formatArg2) {
		return ReplaceTokens(baseString, new Object[] { new Integer(formatArg), formatArg2 });
	}

	public static String ReplaceTokens(String baseString, int formatArg, int formatArg2) {
		return ReplaceTokens(baseString, new Object[] { new Integer(formatArg), new Integer(formatArg2) });
	}

	public static String ReplaceTokens(String baseString, Object formatArg, Object formatArg2, Object formatArg3) {
		return ReplaceTokens(baseString, new Object[] { formatArg, formatArg2, formatArg3 });
	}

	public static String ReplaceTokens(String baseString, Object formatArg, Object formatArg2, int formatArg3) {
		return ReplaceTokens(baseString, new Object[] { formatArg, formatArg2, new Integer(formatArg3) });
	}

	public static String ReplaceTokens(String baseString, Object formatArg, int formatArg2, int formatArg3) {
		return ReplaceTokens(baseString, new Object[] { formatArg, new Integer(formatArg2), new Integer(formatArg3) });
	}

	public static String ReplaceTokens(String baseString, Object formatArg, int formatArg2, Object formatArg3) {
		return ReplaceTokens(baseString, new Object[] { formatArg, new Integer(formatArg2), formatArg3 });
	}

	public static String ReplaceTokens(String baseString, int formatArg, Object formatArg2, Object formatArg3) {
		return ReplaceTokens(baseString, new Object[] { new Integer(formatArg), formatArg2, formatArg3 });
	}

	public static String ReplaceTokens(String baseString, int formatArg, int formatArg2, Object formatArg3) {
		return ReplaceTokens(baseString, new Object[] { new Integer(formatArg), new Integer(formatArg2), formatArg3 });
	}

	public static String ReplaceTokens(String baseString, int formatArg, Object formatArg2, int formatArg3) {
		return ReplaceTokens(baseString, new Object[] { new Integer(formatArg), formatArg2, new Integer(formatArg3) });
	}

	public static String ReplaceTokens(String baseString, int formatArg, int formatArg2, int formatArg3) {
		return ReplaceTokens(baseString,
				new Object[] { new Integer(formatArg), new Integer(formatArg2), new Integer(formatArg3) });
	}

	public static String ReplaceTokens(String baseString, Object formatArg, Object formatArg2, Object formatArg3,
			Object formatArg4) {
		return ReplaceTokens(baseString, new Object[] { formatArg, formatArg2, formatArg3, formatArg4 });
	}

	/**
	 * Maps an object class ID to its shared cache instance. Unknown IDs return null rather than
	 * throwing, so callers must check. Some IDs that GetJoinTable accepts, such as 519, 256, 59,
	 * 60 and 53, have no cache here.
	 */
	public static LansadexObjectCache GetCache(int iClassID) {
		switch (iClassID) {
		case 1:
			return ObjectManagedObjectCache.USER_CACHE;

		case 2:
			return ObjectManagedObjectCache.USERGROUP_CACHE;

		case 3:
			return ObjectManagedObjectCache.AUTHSOURCE_CACHE;

		case 7:
			return ObjectManagedObjectCache.PROFILESOURCE_CACHE;

		case 8:
			return ObjectManagedObjectCache.SUBPORTAL_CACHE;

		case 17:
			return PTFolderCache.CACHE_INSTANCE;

		case 18:
			return PTCardCache.CACHE_INSTANCE;

		case 6000:
			return ExternalInfoCache.CONTENT_CACHE;

		case 7000:
			return ExternalInfoCache.CONTENTTEMPLATE_CACHE;

		case 38:
			return ObjectManagedObjectCache.CRAWLER_CACHE;

		case 20:
			return PTAdminFolderCache.CACHE_INSTANCE;

		case 36:
			return PTPropertyCache.CACHE_INSTANCE;

		case 37:
			return PTDocumentTypeCache.CACHE_INSTANCE;

		case 42:
			return ObjectManagedObjectCache.TAXONOMIST_CACHE;

		case 33:
			return PTSnapshotQueryCache.CACHE_INSTANCE;

		case 35:
			return ObjectManagedObjectCache.DATASOURCE_CACHE;

		case 32:
			return ObjectManagedObjectCache.FILTER_CACHE;

		case 48:
			return ObjectManagedObjectCache.GADGETCONTENTSERVER_CACHE;

		case 55:
			return ObjectManagedObjectCache.GADGETBUNDLE_CACHE;

		case 61:
			return ObjectManagedObjectCache.GADGETTEMPLATE_CACHE;

		case 44:
			return ObjectManagedObjectCache.INVITATION_CACHE;

		case 54:
			return ObjectManagedObjectCache.COMMUNITYTEMPLATE_CACHE;

		case 56:
			return ObjectManagedObjectCache.PAGETEMPLATE_CACHE;

		// Class IDs 43 and 61 resolve to different caches, even though GetJoinTable maps both to
		// the same table.
		case 43:
			return GadgetCache.CACHE_INSTANCE;

		case 58:
			return ObjectManagedObjectCache.EXTOPERATION_CACHE;

		case 46:
			return FederatedPortalCache.CACHE_INSTANCE;

		case 47:
			return WebServiceCache.CACHE_INSTANCE;

		case 5000:
			return CollabInfoCache.CACHE_INSTANCE;

		case 520:
			return GuestLoginInfoCache.CACHE_INSTANCE;

		case 512:
			return CommunityInfoCache.CACHE_INSTANCE;

		case 514:
			return PageInfoCache.CACHE_INSTANCE;

		case 515:
			return SiteMapFolderInfoCache.CACHE_INSTANCE;

		default:
			return null;
		}

	}

	/**
	 * Escapes a string for XML text or, when bForAttribute is set, for an attribute value.
	 * Characters outside the XML character ranges are left out of the result rather than escaped.
	 * A null strToEncode throws at the length call.
	 */
	public static String XMLEncode(String strToEncode, boolean bForAttribute) {
		final String s_strXMLquot = "&quot;";
		final String s_strXMLapos = "&apos;";
		final String s_strXMLamp = "&amp;";
		final String s_strXMLlt = "&lt;";
		final String s_strXMLgt = "&gt;";

		int nWorstCaseFactor;
		// The capacity is sized for the longest entity this mode can emit: "&quot;" is 6
		// characters for attributes, and "&amp;" is 5 for text. For example, a 10-character
		// attribute value reserves 60 characters, so even a string made entirely of quotes needs
		// no regrowth.
		if (bForAttribute) {
			nWorstCaseFactor = s_strXMLquot.length();
		} else {
			nWorstCaseFactor = s_strXMLamp.length();
		}

		int nStringLen = strToEncode.length();
		XPStringBuilder sbReturn = new XPStringBuilder(nWorstCaseFactor * nStringLen);
		for (int nIndex = 0; nIndex < nStringLen; nIndex++) {
			char chItem = strToEncode.charAt(nIndex);
			// make sure it is one of the acceptable XML characters
			// acceptable ranges are 0x9, 0xA, 0xD, [0x20-0xD7FF], [0xE000-0xFFFD]
			// and [0x10000-0x10FFFF]
			// A single char never reaches the last range, so surrogate code
			// units are dropped.
			if (0x9 == chItem || 0xA == chItem || 0xD == chItem || (0x20 <= chItem && 0xD7FF >= chItem)
					|| (0xE000 <= chItem && 0xFFFD >= chItem) || (0x10000 <= chItem && 0x10FFFF >= chItem)) {

				String strXMLEntity = null;
				switch (chItem) {
				case '<':
					strXMLEntity = s_strXMLlt;
					break;

				case '>':
					strXMLEntity = s_strXMLgt;
					break;

				case '&':
					strXMLEntity = s_strXMLamp;
					break;

				// Quotes are escaped only in attribute mode. In text mode they are copied as-is.
				case '"':
					if (bForAttribute) {
						strXMLEntity = s_strXMLquot;
					}
					break;

				case '\'':
					if (bForAttribute) {
						strXMLEntity = s_strXMLapos;
					}
					break;
				}

				if (null == strXMLEntity) {
					sbReturn.Append(chItem);
				} else {
					sbReturn.Append(strXMLEntity);
				}
			}
		}

		String strReturn = sbReturn.ToString();

		return strReturn;
	}

	/**
	 * Maps a class ID to the table holding its objects. Unlike GetCache, an unknown ID throws
	 * instead of returning null.
	 */
	public static String GetJoinTable(int classID) {
		switch (classID) {
		case 20:
			return "PTAdminFolders";

		case 3:
			return "PTAuthSources";

		case 18:
			return "PTCards";

		case 54:
			return "PTCommTemplates";

		case 512:
			return "PTCommunities";

		case 38:
			return "PTCrawlers";

		case 35:
			return "PTDataSources";

		case 37:
			return "PTDocumentTypes";

		case 519:
			return "PTExpressions";

		case 58:
			return "PTExtOperations";

		case 46:
			return "PTFedPortals";

		case 32:
			return "PTFilters";

		case 17:
			return "PTFolders";

		case 55:
			return "PTGadgetBundles";

		// Both class IDs share one table, so rows for either type live together.
		case 43:
		case 61:
			return "PTGadgets";

		case 520:
			return "PTGuestLogins";

		case 44:
			return "PTInvitations";

		case 256:
			return "PTJobs";

		case 48:
			return "PTGCServers";

		case 514:
			return "PTPages";

		case 56:
			return "PTPageTemplates";

		case 59:
			return "PTProfilePages";

		case 60:
			return "PTProfileSections";

		case 7:
			return "PTProfileSources";

		case 36:
			return "PTProperties";

		case 33:
			return "PTSavedSearches";

		case 515:
			return "PTSitemapFolders";

		case 8:
			return "PTSubPortals";

		case 42:
			return "PTTaxonomists";

		case 53:
			return "PTUserInterfaces";

		case 1:
			return "PTUsers";

		case 2:
			return "PTUserGroups";

		case 47:
			return "PTWebServices";

		default:
			throw PTBase.ThrowExceptionStatic("Global::GetJoinTable(): unknown ClassID " + classID + ".",
					-2147467259);
		}
	}

	/**
	 * Only class 20 uses a different key column. Every other ID, including ones GetJoinTable
	 * rejects, falls through to OBJECTID without validation.
	 */
	public static String GetObjectIDColumn(int classID) {
		String strObjectIDColumn = null;
		switch (classID) {
		case 20:
			strObjectIDColumn = "FOLDERID";
			break;

		default:
			strObjectIDColumn = "OBJECTID";
			break;
		}

		return strObjectIDColumn;
	}

	/**
	 * No conversion is attempted here, unlike the other accessors. Any non-String value, including
	 * null, yields null.
	 */
	public static String GetAPIMethodValueAsString(Object methodValue) {
		if (methodValue instanceof String) {
			return (String) methodValue;
		}

		return null;
	}

	public static byte GetAPIMethodValueAsByte(Object methodValue) {
		return XPConvert.ToByte(methodValue);
	}

	public static short GetAPIMethodValueAsShort(Object methodValue) {
		return XPConvert.ToShort(methodValue);
	}

	public static int GetAPIMethodValueAsInt(Object methodValue) {
		return XPConvert.ToInteger(methodValue);
	}

	public static boolean GetAPIMethodValueAsBoolean(Object methodValue) {
		return XPConvert.ToBoolean(methodValue);
	}

	public static float GetAPIMethodValueAsFloat(Object methodValue) {
		return XPConvert.ToFloat(methodValue);
	}

	public static double GetAPIMethodValueAsDouble(Object methodValue) {
		return XPConvert.ToDouble(methodValue);
	}

	/**
	 * A plain cast, so null passes through as null and any other type throws ClassCastException.
	 */
	public static XPDateTime GetAPIMethodValueAsXPDateTime(Object methodValue) {
		return (XPDateTime) methodValue;
	}

	/**
	 * Builds text such as "Error in function Foo (a == 'x', b == [1, 2]): msg". arrFunctionInfo[0]
	 * is the function name, followed by name/value pairs. The array length must therefore be odd,
	 * or reading the value of the last pair runs past the end. Every name must be a String.
	 */
	public static String DescribeFuncForError(Exception err, Object[] arrFunctionInfo) {
		XPStringBuilder sbReturn = new XPStringBuilder();

		sbReturn.Append("Error in function ");
		sbReturn.Append(XPConvert.ToString(arrFunctionInfo[0]));
		sbReturn.Append(" (");

		// the remaining entries are name/value pairs
		for (int iIndex = 1; iIndex < arrFunctionInfo.length; iIndex += 2) {
			String sName = (String) arrFunctionInfo[iIndex];
			Object objValue = arrFunctionInfo[iIndex + 1];
			XPStringBuilder sbValue = new XPStringBuilder();
			// The Object[][] test must come before the Object[] test, because a two-dimensional
			// array is also an Object[] and would otherwise print as a flat list of row objects.
			if (objValue instanceof Object[][]) {
				sbValue.Append("[ ");
				Object[][] arrValue = (Object[][]) objValue;
				for (int iRowIndex = 0; iRowIndex < arrValue.length; iRowIndex++) {
					if (0 != iRowIndex) {
						sbValue.Append(", ");
					}

					sbValue.Append("[");
					// The column count comes from the first row, so every row is read to the width
					// of row 0. An empty outer array prints as "[  ]", because the row loop never
					// runs.
					for (int iColIndex = 0; iColIndex < arrValue[0].length; iColIndex++) {
						if (0 != iColIndex) {
							sbValue.Append(", ");
						}

						sbValue.Append(ConvertToStringWithQuotes(arrValue[iRowIndex][iColIndex]));
					}
					sbValue.Append("]");
				}
				sbValue.Append(" ]");
			} else if (objValue instanceof Object[]) {
				sbValue.Append("[");
				Object[] arrValue = (Object[]) objValue;
				for (int iArrIndex = 0; iArrIndex < arrValue.length; iArrIndex++) {
					if (0 != iArrIndex) {
						sbValue.Append(", ");
					}

					sbValue.Append(ConvertToStringWithQuotes(arrValue[iArrIndex]));
				}
				sbValue.Append("]");
			} else {
				sbValue.Append(ConvertToStringWithQuotes(objValue));
			}

			// Pairs start at index 1, so only the first pair has no leading separator.
			if (1 != iIndex) {
				sbReturn.Append(", ");
			}

			sbReturn.Append(sName);
			sbReturn.Append(" == ");
			sbReturn.Append(sbValue);
		}

		sbReturn.Append(")");

		// err must be non-null. When its message is null, the ": ..." suffix is omitted.
		String sOriginalErr = err.getMessage();
		if (null != sOriginalErr) {
			sbReturn.Append(": ");
			sbReturn.Append(sOriginalErr);
		}

		return sbReturn.toString();
	}

	/**
	 * Strings get single quotes so they can be told apart from numbers in the output, e.g. '5'
	 * versus 5. Every other value goes through XPConvert.ToString.
	 */
	public static String ConvertToStringWithQuotes(Object obj) {
		if (obj instanceof String)
			return "'" + (String) obj + "'";
		else
			return XPConvert.ToString(obj);
	}

	/**
	 * Shortens a string to at most nDesiredLength characters, ending it with "...". A null string,
	 * or a limit of 3 or less, returns the input unchanged, since no room would remain for text
	 * before the ellipsis.
	 */
	public static String FancyTrimString(String strToTrim, int nDesiredLength) {
		if (strToTrim != null && nDesiredLength > 3) {
			if (strToTrim.length() > nDesiredLength) {

				// Trimming happens only once the string is over the limit. A padded string that
				// fits after trimming comes back trimmed with no "...". A string already within
				// the limit keeps its whitespace.
				strToTrim = strToTrim.trim();
				if (strToTrim.length() > nDesiredLength) {
					// Three characters are reserved for the "..." appended below.
					strToTrim = strToTrim.substring(0, nDesiredLength - 3);
					// cut back to the last space if it lies within the final 16 characters
					int iLastSpacePos = strToTrim.lastIndexOf(' ');
					int iStrLen = strToTrim.length() - 16;
					if (iStrLen < 0)
						iStrLen = 0;
					// Worked example: "The quick brown fox jumps over" with a limit of 20 is cut
					// to the 17 characters "The quick brown f". The last space, at 15, is past 17
					// - 16 = 1, so the result is "The quick brown...", 18 characters. With a limit
					// of 50, a space at or before index 31 of the 47-character cut is ignored, and
					// the hard cut stays.
					if (iLastSpacePos > iStrLen)
						strToTrim = strToTrim.substring(0, iLastSpacePos);
					strToTrim += "...";
				}
			}
		}

		return strToTrim;
	}
}
