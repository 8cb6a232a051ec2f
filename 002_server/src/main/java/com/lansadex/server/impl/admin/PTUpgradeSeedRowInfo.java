package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;

// Describes a seed row of a table (table name, version that introduced it, its
// column values and whether it is optional) and supplies the seed row lists
// grouped into sections.
public class PTUpgradeSeedRowInfo {
	public String pchTableName;
	/**
	 * Row-level version, one of 5.0 or 6.0 in the tables shown, which can differ from the versions
	 * given on the row's items.
	 */
	public double fLansadexVersion;
	public PTUpgradeSeedItemInfo[] pColumns;
	/**
	 * Left false by the three-argument constructor; only the four-argument one or a later write to
	 * this public field sets it.
	 */
	public boolean bOptional;

	/**
	 * Rows built through this constructor are not optional.
	 */
	public PTUpgradeSeedRowInfo(String sTableNameArg, double dLansadexVersionArg, PTUpgradeSeedItemInfo[] arrColumnsArg) {
		this.pchTableName = sTableNameArg;
		this.fLansadexVersion = dLansadexVersionArg;
		// The column array is stored by reference, not copied, so later changes to it show through
		// this row.
		this.pColumns = arrColumnsArg;
		this.bOptional = false;
	}

	/**
	 * Same as the three-argument constructor, but lets the caller mark the row optional.
	 */
	public PTUpgradeSeedRowInfo(String sTableNameArg, double dLansadexVersionArg, boolean bOptionalArg, PTUpgradeSeedItemInfo[] arrColumnsArg) {
		this.pchTableName = sTableNameArg;
		this.fLansadexVersion = dLansadexVersionArg;
		// Stored by reference here as well; the caller keeps sharing the array.
		this.pColumns = arrColumnsArg;
		this.bOptional = bOptionalArg;
	}

	/**
	 * Sections are returned in the fixed order Get50SeedInfo1, Get50SeedInfo2, Get60SeedInfo, and
	 * each call builds a new outer array.
	 */
	public static PTUpgradeSeedRowInfo[][] GetSeedInfoSections() {
		return new PTUpgradeSeedRowInfo[][] { Get50SeedInfo1(), Get50SeedInfo2(), Get60SeedInfo() };
	}

	/**
	 * Only the first section depends on dVersionTo and missingRows; the other two come out the
	 * same on every call. Sections are returned in the order 4.5, 5.0, 6.0, and each call builds a
	 * new outer array.
	 */
	public static PTUpgradeSeedRowInfo[][] GetServerConfigSeedInfoSections(double dVersionTo, XPArrayList missingRows) {
		return new PTUpgradeSeedRowInfo[][] { Get45ServerConfigSeedInfo(dVersionTo, missingRows), Get50ServerConfigSeedInfo(), Get60ServerConfigSeedInfo() };
	}

	public static PTUpgradeSeedRowInfo[] Get60ServerConfigSeedInfo() {
		// Four PTSERVERCONFIG rows with setting IDs 75 to 78, each tagged 6.0 at row level, while
		// their SETTINGID item says 5.0 and the other columns say 4.5. New objects are built on
		// every call.
		PTUpgradeSeedRowInfo[] retVal = {
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 6.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(75), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'enable experience rules debug mode'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'0'", false, 0, false)
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 6.0, new PTUpgradeSeedItemInfo[] {
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(76), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'content snapshot portlet display mode'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1'", false, 0, false)
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 6.0, new PTUpgradeSeedItemInfo[] {
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(77), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'snapshot query results factor'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'3'", false, 0, false)
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 6.0, new PTUpgradeSeedItemInfo[] {
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(78), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'enable portlet errors debug mode'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1'", false, 0, false)
			})
		};

		return retVal;
	}

	public static PTUpgradeSeedRowInfo[] Get50ServerConfigSeedInfo() {
		// Each call builds new row and item objects, so a caller may change what it gets back
		// without affecting later calls. Setting IDs here are not contiguous: 30, 31, 45, 49, 50,
		// 55 to 59, then 61 to 74. Text values carry their own single quotes, while numbers and
		// NULL are written bare. Only the 'schema version' VALUE item takes an extra trailing 6.0
		// argument, and only 'login token root key' has ISCACHEABLE set to "0".
		PTUpgradeSeedRowInfo[] retVal = { 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] {
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(30), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'default field alias'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'PT1[2.0],PT2[0.1],PT50[0.1]'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] {
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(31), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'allow thesaurus expansion'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'0'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] {
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(45), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'schema version'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'6.50.000'", false, 0, false, 6.0)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(49), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'state files path'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "NULL", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(50), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'property bag files path'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "NULL", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0,XPConvert.ToString( 55), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'folder description type'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'FN'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(56), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'number of subfolders displayed under folder'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'5'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(57), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'number of folder columns'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'3'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(58), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'number of documents per page'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'20'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(59), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'document description type'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'DA'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(61), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'related resources placement'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(62), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'portal uuid'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'{C9C57BBC-9A8C-4593-910C-DE26B9D1CE96}'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(63), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'lansadex soap api URL'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'http://tempuri.org/'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(64), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'end user object cache timeout seconds'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'900'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(65), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'login token root key'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "0", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'uninitialized login key'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(66), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'browsing source'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(67), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'index community user membership'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(68), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'browsing property columns'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'3 4'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(69), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'lansadex collaboration server installed'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'0'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(70), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'lansadex content server installed'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'0'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(71), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'default card submit document type'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'107'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(72), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'allow spellchecking'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(73), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'synchronous admin object indexing'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1'", false, 0, false)
			}), 
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", 5.0, new PTUpgradeSeedItemInfo[] { 
				new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(74), false, 1, true),
				new PTUpgradeSeedItemInfo("NAME", 4.5, "'Internal create user invite cipher key'", false, 0, false),
				new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false),
				new PTUpgradeSeedItemInfo("VALUE", 4.5, "'INVITE_CIPHER_KEY_PLACEHOLDER'", false, 0, false)
			})
		};

		return retVal;
	}

	/**
	 * Lets a row's version follow the target of the current upgrade when its setting ID is listed
	 * as missing, and keep its fixed version otherwise. A null list always yields the default. The
	 * lookup is made with a boxed Integer, so the list has to hold Integer setting IDs for a
	 * match. For example, with missingRows holding 62, a default of 5.0 and dVersionTo 6.0,
	 * setting 62 gives 6.0 and setting 63 gives 5.0.
	 */
	private static double GetServerConfigRowVersion(int nSettingID, double dDefaultVersion, double dVersionTo, XPArrayList missingRows) {
		// The null check comes first so that an absent list is treated like an empty one instead
		// of being dereferenced.
		if (missingRows != null && missingRows.Contains(new Integer(nSettingID))) {
			return dVersionTo;
		} else {
			return dDefaultVersion;
		}
	}

}
