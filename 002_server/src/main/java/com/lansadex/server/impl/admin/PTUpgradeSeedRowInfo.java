/*
 * Builds fresh in-memory lists of seed rows for an upgrade on every call. Each row names a table,
 * the version that brings it in, an optional flag and an array of PTUpgradeSeedItemInfo column
 * values written as literal text: quoted strings, bare numbers or NULL. GetSeedInfoSections groups
 * the general lists into sections: two 5.0 sections followed by the 6.0 object rows from
 * Get60SeedInfo. GetServerConfigSeedInfoSections returns the PTSERVERCONFIG settings for 4.5, 5.0
 * and 6.0, in that order. Only the 4.5 settings depend on caller input: GetServerConfigRowVersion
 * raises a row's version to the target version when its SETTINGID is in the caller's missingRows
 * list. Nothing is cached between calls, and every getter allocates new arrays and row objects.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;

// Describes a seed row of a table (table name, version that introduced it, its
// column values and whether it is optional) and supplies the seed row lists
// grouped into sections.
public class PTUpgradeSeedRowInfo {
	/**
	 * Name of the table the row belongs to, always an upper-case literal such as "PTSERVERCONFIG"
	 * or "PTOBJECTPROPERTIES" in the rows built here. Many rows share one table, so the name alone
	 * never identifies a row; the key columns inside pColumns do that.
	 */
	public String pchTableName;
	/**
	 * Version that introduces the row, held as a double. The 4.5 settings rows carry 4.5 unless
	 * GetServerConfigRowVersion substituted the caller's target version. The 5.0 and 6.0 lists
	 * hard-code their numbers. Items in pColumns carry their own versions, which need not match
	 * this one: the 6.0 settings rows hold items marked 5.0 and 4.5.
	 */
	public double fLansadexVersion;
	/**
	 * Column values in declaration order. The constructor stores the caller's array reference
	 * itself, so changing an element afterwards changes this row as well. Rows of one table do not
	 * always list the same columns. For example, the PTGADGETS row for object 7 has no FLAGS or
	 * UUID items while those for 30 and 32 do, and the PTPAGES row for 103 has a UUID item that 51
	 * and 52 lack.
	 */
	public PTUpgradeSeedItemInfo[] pColumns;
	/**
	 * True only when the four-argument constructor received true. In this class that happens for
	 * exactly four rows, all in the 4.5 settings list: the indexing and failover entries that
	 * reuse setting IDs 79 and 80. Every other row is built with the three-argument constructor
	 * and so holds false.
	 */
	public boolean bOptional;

	/**
	 * Builds a required row, with bOptional fixed at false. Every row in the 5.0 and 6.0 settings
	 * lists and in the 6.0 object list comes through this constructor, as do the 4.5 settings rows
	 * that are not marked optional.
	 */
	public PTUpgradeSeedRowInfo(String sTableNameArg, double dLansadexVersionArg, PTUpgradeSeedItemInfo[] arrColumnsArg) {
		this.pchTableName = sTableNameArg;
		this.fLansadexVersion = dLansadexVersionArg;
		this.pColumns = arrColumnsArg;
		this.bOptional = false;
	}

	/**
	 * Same as the three-argument form, with the optional flag placed between the version and the
	 * columns. Because the flag is a boolean and the columns are an array, passing them in the
	 * wrong order fails to compile instead of silently assigning the wrong field.
	 */
	public PTUpgradeSeedRowInfo(String sTableNameArg, double dLansadexVersionArg, boolean bOptionalArg, PTUpgradeSeedItemInfo[] arrColumnsArg) {
		this.pchTableName = sTableNameArg;
		this.fLansadexVersion = dLansadexVersionArg;
		this.pColumns = arrColumnsArg;
		this.bOptional = bOptionalArg;
	}

	/**
	 * Returns the general seed lists as three sections in a fixed order. Indexes 0 and 1 hold the
	 * 5.0 lists and index 2 holds the 6.0 object rows. With both 5.0 lists empty, a caller walking
	 * the sections sees lengths 0, 0 and then the full 6.0 count. Each call rebuilds every row, so
	 * a caller may change the result without affecting later calls.
	 */
	public static PTUpgradeSeedRowInfo[][] GetSeedInfoSections() {
		// The array order is the order in which callers meet the sections. Listing 5.0 before 6.0
		// keeps the sections in ascending version order, the same arrangement
		// GetServerConfigSeedInfoSections uses.
		return new PTUpgradeSeedRowInfo[][] { Get50SeedInfo1(), Get50SeedInfo2(), Get60SeedInfo() };
	}

	// This copy holds no seed rows of the two 5.0 sections, so the 5.0 load adds none.
	private static PTUpgradeSeedRowInfo[] Get50SeedInfo1() { return new PTUpgradeSeedRowInfo[0]; }
	private static PTUpgradeSeedRowInfo[] Get50SeedInfo2() { return new PTUpgradeSeedRowInfo[0]; }

	/**
	 * Returns the PTSERVERCONFIG settings as the 4.5, 5.0 and 6.0 sections, in that order.
	 * dVersionTo and missingRows reach only the 4.5 section, where they can raise an individual
	 * row's version; the 5.0 and 6.0 sections use fixed versions whatever is passed. A null
	 * missingRows leaves every 4.5 row at 4.5, because GetServerConfigRowVersion tests for null
	 * before the lookup.
	 */
	public static PTUpgradeSeedRowInfo[][] GetServerConfigSeedInfoSections(double dVersionTo, XPArrayList missingRows) {
		// The 4.5 list is built first, so GetServerConfigRowVersion runs once per 4.5 row before
		// the other sections exist. The three builders share no state, so this evaluation order
		// does not change any value.
		return new PTUpgradeSeedRowInfo[][] { Get45ServerConfigSeedInfo(dVersionTo, missingRows), Get50ServerConfigSeedInfo(), Get60ServerConfigSeedInfo() };
	}

	/**
	 * Four settings introduced at 6.0, with SETTINGID 75 through 78. All four have ISCACHEABLE 1,
	 * VALUETYPE 3 and a quoted one-digit VALUE: '0', '1', '3' and '1' respectively. Although each
	 * row is versioned 6.0, the SETTINGID item is tagged 5.0 and the remaining items 4.5, so item
	 * versions here do not follow the row version. SETTINGID is the only item passing true as its
	 * last argument, the same shape every settings row in this class uses.
	 */
	public static PTUpgradeSeedRowInfo[] Get60ServerConfigSeedInfo() {
		// Every settings row repeats five columns in one order: SETTINGID, NAME, ISCACHEABLE,
		// VALUETYPE, VALUE. Text values keep their single quotes inside the Java string, as in
		// "'0'", and pass 0 as the integer argument. Bare numbers such as "1" or "3" pass 1. A new
		// setting should copy this quoting so its literal matches the other rows.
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

		// Returned as a new array on each call. The SETTINGID values come from XPConvert.ToString
		// on the ints 75 to 78, so they are bare numbers rather than quoted text.
		return retVal;
	}

	/**
	 * PTSERVERCONFIG settings introduced at 5.0: twenty-four rows with IDs 30, 31, 45, 49, 50, 55
	 * through 59 and 61 through 74, listed in ascending ID order. VALUETYPE is 8 on rows whose
	 * VALUE is free text or NULL, such as 'default field alias', and 3 on rows whose VALUE is a
	 * quoted number, such as 'number of documents per page' with '20'. Setting 65 is the only row
	 * here with ISCACHEABLE 0. Unlike the 4.5 list, every version here is fixed at 5.0 and ignores
	 * missingRows.
	 */
	public static PTUpgradeSeedRowInfo[] Get50ServerConfigSeedInfo() {
		// Setting 45 is the only settings row whose VALUE item uses the seven-argument item
		// constructor, passing 6.0 after the final flag. Settings 49 and 50 give VALUE as the
		// unquoted literal NULL rather than a quoted string, and they pass 0 as the integer
		// argument like the quoted text values.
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

		// Each call returns newly built rows, so every run of GetServerConfigSeedInfoSections
		// receives its own independent copy.
		return retVal;
	}

	/**
	 * Chooses the version of one 4.5-era settings row. If missingRows is non-null and contains
	 * nSettingID, the row takes dVersionTo; otherwise it keeps dDefaultVersion. Example: with
	 * dVersionTo 6.0 and missingRows holding 79, all three rows that pass 79 get 6.0 (the query
	 * host row and the optional indexing and failover host rows), while the row for setting 1
	 * stays at 4.5. With missingRows null or without the ID, the row stays at 4.5.
	 */
	private static double GetServerConfigRowVersion(int nSettingID, double dDefaultVersion, double dVersionTo, XPArrayList missingRows) {
		// The null test runs first so that a caller with no missing-row list can pass null. The ID
		// is boxed with new Integer before it is handed to Contains.
		if (missingRows != null && missingRows.Contains(new Integer(nSettingID))) {
			// dVersionTo is returned without any comparison to dDefaultVersion, so a listed ID
			// takes whatever target the caller gives, even one below 4.5.
			return dVersionTo;
		} else {
			// Also reached when missingRows is null, so a null list behaves like a list that holds
			// none of the IDs.
			return dDefaultVersion;
		}
	}



	// Seed rows for the PTSERVERCONFIG table whose default version is 4.5.
	public static PTUpgradeSeedRowInfo[] Get45ServerConfigSeedInfo(double dVersionTo, XPArrayList missingRows) {
		// Thirty-seven rows, four of them optional. Each row calls GetServerConfigRowVersion with
		// default 4.5 and its own setting ID, so the number passed there and the number in the
		// SETTINGID item must agree; a row copied from a neighbour needs both changed. IDs 79 and
		// 80 each appear three times, once required and twice optional, with different NAME
		// literals. Because the version lookup depends only on the ID, rows sharing an ID always
		// get the same version. Trailing commas inside the item arrays are legal Java and add no
		// elements.
		return new PTUpgradeSeedRowInfo[] {
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(1, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(1), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'lansadex server install path'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'C:\\Plumtree'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(2, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(2), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'lansadex web server URL'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "NULL", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(3, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(3), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'display files directory URL'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "NULL", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(4, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(4), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'open federated search page URL'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "NULL", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(8, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(8), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'image files path'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "NULL", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(9, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(9), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'issues path'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "NULL", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(10, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(10), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'allow new user creation to all'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(11, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(11), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'time window for tracking bad logons'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'10'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(12, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(12), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'number of failed logons to lock account'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'20'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(13, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(13), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'minutes for an account to remain locked'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(14, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(14), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'enable account locking'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(15, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(15), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'days before job logs should be expired'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "0", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'60'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(16, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(16), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'audit config'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'0'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(17, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(17), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'audit archive path'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "NULL", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(18, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(18), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'days in database'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'7'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(19, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(19), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'days in archive'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'30'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(20, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(20), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'enable legacy MyPortal access'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(79, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(79), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'query host name'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'localhost'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(80, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(80), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'query port number'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'15244'", false, 0, false),
			}),
			// The indexing and failover rows share 79 and 80 with the query rows, so they are optional:
			// when an ID is missing, the query row adds it and these find it there.
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(79, 4.5, dVersionTo, missingRows), true,
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(79), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'indexing host name'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'localhost'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(80, 4.5, dVersionTo, missingRows), true,
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(80), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'indexing port number'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'15244'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(32, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(32), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'number of cards in a bulk import'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'100'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(33, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(33), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'number of document summary tokens'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'30'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(34, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(34), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'number of tokens in kwic window'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'15'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(35, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(35), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'maximum number of kwics to display'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'3'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(36, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(36), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'maximum number of document bytes in a bulk import'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1000000'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(37, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(37), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'maximum number of bytes in an encoded document'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1000000'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(38, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(38), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'maximum number of terms retrieved per document'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'10000'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(39, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(39), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'default locale'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'en-US'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(40, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(40), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'default timezone'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'Europe/London'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(41, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(41), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'default charset'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'1252'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(42, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(42), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'naming authority'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "NULL", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(43, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(43), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'numeric auth enabled'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "0", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'0'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(44, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(44), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'numeric auth auto assign enabled'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "0", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'0'", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(79, 4.5, dVersionTo, missingRows), true,
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(79), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'failover query host name'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "8", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "NULL", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(80, 4.5, dVersionTo, missingRows), true,
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(80), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'failover query port number'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "NULL", false, 0, false),
			}),
			new PTUpgradeSeedRowInfo("PTSERVERCONFIG", GetServerConfigRowVersion(53, 4.5, dVersionTo, missingRows),
				new PTUpgradeSeedItemInfo[] { 
					new PTUpgradeSeedItemInfo("SETTINGID", 5.0, XPConvert.ToString(53), false, 1, true), 
					new PTUpgradeSeedItemInfo("NAME", 4.5, "'number of cards in an update request'", false, 0, false), 
					new PTUpgradeSeedItemInfo("ISCACHEABLE", 4.5, "1", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUETYPE", 4.5, "3", false, 1, false), 
					new PTUpgradeSeedItemInfo("VALUE", 4.5, "'20'", false, 0, false),
			}),
		};
	}


	
	// Seed rows for the 6.0 upgrade; each column value is given as an SQL literal.
	private static PTUpgradeSeedRowInfo[] Get60SeedInfo()
		{
			// Rows come in groups per object: a main table row, then some of its PTSEARCHSTATUS,
			// PTOBJECTPROPERTIES, security, PTMIGRATION and PTADMINFOLDEROBJECTS rows, all
			// repeating the same OBJECTID and CLASSID. One OBJECTID can recur under different
			// classes. For example, 30 is class 48 for the Imageserver server, 47 for its web
			// service and 43 for the header portlet, so the class must travel with the ID. Long
			// property XML is cut across PROPERTIES1, PROPERTIES2 and successive PAGENUMBER rows,
			// even mid-tag: page 0 of object 30 class 47 ends <S N="PT and page 1 resumes
			// C_HTTPGADGET_PREFSURL.
			return new PTUpgradeSeedRowInfo[]{

				//Global Page
				new PTUpgradeSeedRowInfo("PTPAGES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Global Page'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This page is used to get portlet content on all pages except my pages and community pages.'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("TOPICPOS",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETYPE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETEMPLATEID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("INHERITPAGETEMP",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("NOTDELETABLE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("MARKEDFORDELETE",6.0,"0",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTPAGESECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTPAGESECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{701195E9-DA1F-4103-B9B4-9C1083183C87}'",false,3,true)}
				),

				//Diagnostic Page
				new PTUpgradeSeedRowInfo("PTPAGES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Diagnostic Page'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This page is used to check the status of the remote servers.'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("TOPICPOS",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETYPE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETEMPLATEID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("INHERITPAGETEMP",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("NOTDELETABLE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("MARKEDFORDELETE",6.0,"0",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTPAGESECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTPAGESECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{C51873AE-9ADB-4d27-AE86-AD2B2A8B9B76}'",false,3,true)}
				),

				//Bulk Subscriber external operation
				new PTUpgradeSeedRowInfo("PTEXTOPERATIONS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"102",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Bulk Subscriber'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This is an external operation that subscribes users to communities and groups. It is run by the Bulk Subscribe Editor.'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("IMAGEUUID",6.0,"NULL",false,3,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE1",6.0,"'\"BulkSubscriber.bat\" <security_token>'",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE2",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE3",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE4",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE5",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE6",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE7",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE8",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("RUNASUSER",6.0,"'NOUSER'",false,0,false),
						new PTUpgradeSeedItemInfo("RUNASPASSWORD",6.0,"'NOPASSWORD'",false,0,false)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"102",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"58",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"102",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"58",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"102",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"58",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"102",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"58",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{023D32EA-207E-4384-B7B3-2F48A1E44312}'",false,3,true)}
				),

				//Bulk Subscriptions job
				new PTUpgradeSeedRowInfo("PTJOBS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Bulk Subscriptions'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This job subscribes users in bulk to the communities and portlets set in the Bulk Subscribe editor.'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTRUNTIME",6.0,"NULL",false,2,false),
						new PTUpgradeSeedItemInfo("NEXTRUNTIME",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><I N=\"LOGLEVEL\">3</I><O N=\"SCHEDULE\"><I N=\"TYPE\">0</I><I N=\"RECURRENCE\">1</I><I N=\"BLOCKEDTIMES\">0</I></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{75B705AC-1915-0399-C83A-288E79118000}'",false,3,true)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTJOBLISTS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("JOBID",6.0,"8",false,1,true),
						new PTUpgradeSeedItemInfo("OPCLASSID",6.0,"58",false,1,false),
						new PTUpgradeSeedItemInfo("OPOBJECTID",6.0,"102",false,1,false),
						new PTUpgradeSeedItemInfo("LISTINDEX",6.0,"0",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),

				//Dynamic Membership Update Agent job
				new PTUpgradeSeedRowInfo("PTJOBS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Dynamic Membership Update Agent'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This job updates dynamic Exampleware group memberships'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTRUNTIME",6.0,"NULL",false,2,false),
						new PTUpgradeSeedItemInfo("NEXTRUNTIME",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><O N=\"SCHEDULE\"><D N=\"START\">1/1/1999 12:00:00</D><I N=\"TYPE\">3</I><I N=\"BLOCKEDTIMES\">0</I><D N=\"STOP\">1/1/2999 12:00:00</D><I N=\"CONTINUEONERRORS\">1</I><I N=\"RECURRENCE\">1</I></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{4AECEB0E-3661-4067-B5FA-53704AE22F8E}'",false,3,true)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTJOBLISTS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("JOBID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("OPCLASSID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("OPOBJECTID",6.0,"105",false,1,false),
						new PTUpgradeSeedItemInfo("LISTINDEX",6.0,"0",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),

				//Experience Rules Manager activity
				new PTUpgradeSeedRowInfo("PTACTIVITIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Access Experience Rules Manager'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Allows users to access Experience Rules Manager'",false,0,false),
						new PTUpgradeSeedItemInfo("URI",6.0,"'uri://uri.lansadex.com/activity/access/subportalrulesmanager'",false,0,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"43",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"6",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{BA00F6A0-873C-427e-AD9B-17E7AF7AABE1}'",false,3,true)}
				),

				new PTUpgradeSeedRowInfo("PTACTIVITYSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("ACTIVITYID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTUSERTYPES",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("TYPE",6.0,"0",false,1,true),
					new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Regular'",false,0,false)}
				),

				new PTUpgradeSeedRowInfo("PTUSERTYPES",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("TYPE",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Guest'",false,0,false)}
				),

				//Credential Vault
				new PTUpgradeSeedRowInfo("PTPROFILEPAGES",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("POSITION",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("ISPRIVATE",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"4",false,1,false),
					new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("NAME",6.0,"'Credential Vault'",false,0,false),
					new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"NULL",false,0,false),
					new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
					new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"59",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{EA168862-2F0C-4009-B732-B9CA56EE62A1}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"59",false,1,true),
					new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><A N=\"PT_PROFILEPAGE_SECTIONS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A></PTBAG>'",false,3,false),
					new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
					new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
				),
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"59",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"59",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTUSERINFOMAP",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("PROPERTYID",6.0,"26",false,1,true),
						new PTUpgradeSeedItemInfo("ATTRIBUTE",6.0,"'IMUser'",false,0,true),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,3,false)}
				),

				//Community Links Portlet

				new PTUpgradeSeedRowInfo("PTGADGETS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Community Links Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Community Links Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("IMAGEUUID",6.0,"'{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}'",false,3,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}'",false,3,false),
						new PTUpgradeSeedItemInfo("ALIGNMENT",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("GADGETTYPE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("MANDATORYORDER",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("TEMPLATEID",6.0,"5",false,1,false),
						new PTUpgradeSeedItemInfo("WEBSERVICEID",6.0,"2",false,1,false)}
					),
					
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><O N=\"ADMINSETTINGS\"><I N=\"PTC_ADMINGADGETSETTINGS_NUMPREFS\">0</I><I N=\"PTC_PBAGFORMAT\">9000</I></O><O N=\"PROVIDERINFO\"/><S N=\"BROWSERCLSID\">{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}</'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'S><S N=\"UUID\">{FF54A4FD-76F4-49f2-A152-93D78244BF94}</S></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),
				
				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"3",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{809D891A-B0D8-4fdc-B440-173CBEE14F43}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				//Imageserver Server

				new PTUpgradeSeedRowInfo("PTGCSERVERS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Imageserver Server'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Imageserver serving static tag files'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false)
						}
					),

				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><I N=\"SENDUSERBASICAUTHENTICATION\">0</I><I N=\"CONTENTSRV\">0</I><S N=\"URL\">[imageserverbaseurl]</S></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,false),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"'{29F0B64A-74B3-11D9-AAC8-91EC5E497716}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				// Navigation Header Web Service

				new PTUpgradeSeedRowInfo("PTWEBSERVICES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Navigation Header Web Service'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Web Service for the Header portlet using Navigation Tags file on the imageserver.'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("ENABLED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("DISABLEDMSG",6.0,"'This portlet has been temporarily disabled.'",false,0,false),
						new PTUpgradeSeedItemInfo("GADGETSERVERID",6.0,"30",false,1,false),
						new PTUpgradeSeedItemInfo("USERINTERFACES",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("CARDSUBMITTYPE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("PERSONALIZATION",6.0,"0",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><O N=\"PROVIDERINFO\"><A N=\"PTC_HTTPGADGET_USERINFOSETTINGS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPGADGET_SENDCOMMUNITYACL\">0</I><I N=\"PTC_HTTPGADGET_SENDPAGEID\">0</I><'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'I N=\"PTC_HTTPGADGET_MINC\">0</I><I N=\"PTC_HTTPGADGET_SENDTIMEZONE\">0</I><I N=\"PTC_HTTPGADGET_TIMEOUT\">5000</I><I N=\"PTC_HTTP_SESSION\">0</I><S N=\"PTC_HTTPGADGET_URL\">lansadex/portal/private/tagnav/header.html</S><S N=\"PTC_HTTPGADGET_SUMMARYURL\"></S><S N=\"PT'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'C_HTTPGADGET_PREFSURL\"></S><S N=\"PTC_HTTPGADGET_ADMINPREFSURL\"></S><A N=\"PTC_HTTPGADGET_PROXYSPACE\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION\">0</I><I N=\"PTC_HTTPGADGET_HIDEERR\">1</I><I N=\"PTC_PBAGFORMAT\">6001'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'</I><S N=\"PTC_HTTPGADGET_MIGRATIONURL\"></S><I N=\"PTC_HTTPCWS_SUPPORTSACLIMPORT\">0</I><S N=\"PTC_HTTPGADGET_HELPURL\"></S><I N=\"PTC_HTTPGADGET_LOGINTOKENVALID\">5</I><A N=\"PTC_HTTPGADGET_ACTIVITYRIGHTS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPCWS'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"1",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'_SUPPORTSMIRRORING\">0</I><A N=\"PTC_HTTPGADGET_COMMUNITYPREFS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><A N=\"PTC_HTTPGADGET_USERPREFS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><S N=\"PTC_HTTPGADGET_CONFIGURL_USER\"></S><I N=\"PTC_HTTPGADGET_SENDLOGINTOKEN\">0</I>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'<S N=\"PTC_HTTPGADGET_ADMINPREFSURL_TEMPLT\"></S><S N=\"PTC_HTTPGADGET_CONFIGURL_ADMIN\"></S><I N=\"PTC_HTTPGADGET_MAXC\">1728000</I><S N=\"PTC_HTTPGADGET_COMMUNITYPREFSURL\"></S><I N=\"PTC_HTTPGADGET_GATEWAYTIMEOUT\">20000</I></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"2",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,false),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"'{23E1AA8E-74B3-11D9-AAC8-91EC5E497716}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				//Navigation Tags Header Portlet
				new PTUpgradeSeedRowInfo("PTGADGETS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Navigation Tags Header Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Header portlet showing Navigation Tags'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("IMAGEUUID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("ALIGNMENT",6.0,"3",false,1,false),
						new PTUpgradeSeedItemInfo("GADGETTYPE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("FLAGS",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"NULL",false,3,false),
						new PTUpgradeSeedItemInfo("MANDATORYORDER",6.0,"4",false,1,false),
						new PTUpgradeSeedItemInfo("TEMPLATEID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("WEBSERVICEID",6.0,"30",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"3",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><S N=\"BROWSERCLSID\">{61266621-F525-11D3-9BE3-0050DAC4C6FA}</S><O N=\"ADMINSETTINGS\"><I N=\"PTC_PBAGFORMAT\">9000</I><I N=\"PTC_ADMINGADGETSETTINGS_NUMPREFS\">0</I></O><O N=\"PROVIDERINFO\"'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),
				
				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,false),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"'{E5301EE2-74B2-11D9-AAC8-91EC5E497716}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				//Tag Navigation Experience Definition
				new PTUpgradeSeedRowInfo("PTSUBPORTALS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"110",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"5",false,1,false),
					new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("NAME",6.0,"'Tag Navigation Experience Definition'",false,0,false),
					new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This specifies the settings for the default Experience Definition.'",false,0,false),
					new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
					new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("HEADERID",6.0,"30",false,1,false),
					new PTUpgradeSeedItemInfo("FOOTERID",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("ACCESSTYPE",6.0,"7",false,1,false),
					new PTUpgradeSeedItemInfo("FIRSTPAGETYPE",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("FIRSTPAGEID",6.0,"NULL",false,1,false),
					new PTUpgradeSeedItemInfo("NAVIGATIONSCHEME",6.0,"-9",false,1,false),
					new PTUpgradeSeedItemInfo("MANDATORYLINKSID",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("RRACCESSTYPE",6.0,"31",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"110",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"8",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{226A33F1-B328-7171-D513-1D4A2DC43000}'",false,3,true)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"110",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"8",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"5",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"110",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"8",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"110",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"8",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				//Imageserver Server 2

				new PTUpgradeSeedRowInfo("PTGCSERVERS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Imageserver Server 2'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Common Opener & Tag Login Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FG}'",false,3,false)
						}
					),

				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><I N=\"SENDUSERBASICAUTHENTICATION\">0</I><I N=\"CONTENTSRV\">0</I><S N=\"URL\">[imageserverbaseurl]</S></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,false),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"'{29F0B64A-74B3-11D9-AAC8-91EC5E497717}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				//Tag Login Web Service
	
				new PTUpgradeSeedRowInfo("PTWEBSERVICES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Tag Login Web Service'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Tag Login Web Service'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("ENABLED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("DISABLEDMSG",6.0,"'This portlet has been temporarily disabled.'",false,0,false),
						new PTUpgradeSeedItemInfo("GADGETSERVERID",6.0,"31",false,1,false),
						new PTUpgradeSeedItemInfo("USERINTERFACES",6.0,"'<http://www.lansadex.com/uis/section508>'",false,0,false),
						new PTUpgradeSeedItemInfo("CARDSUBMITTYPE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("PERSONALIZATION",6.0,"0",false,1,false)}
					),
					
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><O N=\"PROVIDERINFO\"><A N=\"PTC_HTTPGADGET_USERINFOSETTINGS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPGADGET_SENDCOMMUNITYACL\">0</I><I N=\"PTC_HTTPGADGET_SENDPAGEID\">0</I><'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'I N=\"PTC_HTTPGADGET_MINC\">0</I><I N=\"PTC_HTTPGADGET_SENDTIMEZONE\">0</I><I N=\"PTC_HTTPGADGET_TIMEOUT\">5000</I><I N=\"PTC_HTTP_SESSION\">0</I><S N=\"PTC_HTTPGADGET_URL\">lansadex/portal/private/taglogin/loginportlet.html</S>'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<S N=\"PTC_HTTPGADGET_SUMMARYURL\"></S><S N=\"PT'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'C_HTTPGADGET_PREFSURL\"></S><S N=\"PTC_HTTPGADGET_ADMINPREFSURL\"></S><A N=\"PTC_HTTPGADGET_PROXYSPACE\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION\">0</I><I N=\"PTC_HTTPGADGET_HIDEERR\">1</I><I N=\"PTC_PBAGFORMAT\">6001'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"1",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'</I><S N=\"PTC_HTTPGADGET_MIGRATIONURL\"></S><I N=\"PTC_HTTPCWS_SUPPORTSACLIMPORT\">0</I><S N=\"PTC_HTTPGADGET_HELPURL\"></S><I N=\"PTC_HTTPGADGET_LOGINTOKENVALID\">5</I><A N=\"PTC_HTTPGADGET_ACTIVITYRIGHTS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPCWS'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'_SUPPORTSMIRRORING\">0</I><A N=\"PTC_HTTPGADGET_COMMUNITYPREFS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><A N=\"PTC_HTTPGADGET_USERPREFS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><S N=\"PTC_HTTPGADGET_CONFIGURL_USER\"></S><I N=\"PTC_HTTPGADGET_SENDLOGINTOKEN\">0</I>'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"2",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<S N=\"PTC_HTTPGADGET_ADMINPREFSURL_TEMPLT\"></S><S N=\"PTC_HTTPGADGET_CONFIGURL_ADMIN\"></S><I N=\"PTC_HTTPGADGET_MAXC\">1728000</I><S N=\"PTC_HTTPGADGET_COMMUNITYPREFSURL\"></S><I N=\"PTC_HTTPGADGET_GATEWAYTIMEOUT\">20000</I></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"3",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,false),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"'{09A889A4-D510-447f-9CD1-8B1D1A6A2A0F}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				//Tag Login Portlet
				new PTUpgradeSeedRowInfo("PTGADGETS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Tag Login Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Tag Login Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("IMAGEUUID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("ALIGNMENT",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("GADGETTYPE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("FLAGS",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"NULL",false,3,false),
						new PTUpgradeSeedItemInfo("MANDATORYORDER",6.0,"4",false,1,false),
						new PTUpgradeSeedItemInfo("TEMPLATEID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("WEBSERVICEID",6.0,"32",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
					),
				
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"3",false,1,false)}
					),
				
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><S N=\"BROWSERCLSID\">{61266621-F525-11D3-9BE3-0050DAC4C6FA}</S><O N=\"ADMINSETTINGS\"><I N=\"PTC_PBAGFORMAT\">9000</I><I N=\"PTC_ADMINGADGETSETTINGS_NUMPREFS\">0</I></O><O N=\"PROVIDERINFO\"'",false,3,false),
					new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'></O></PTBAG>'",false,3,false),
					new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),
					
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{6ED48701-72CA-47de-9746-ED988AB6A7CB}'",false,3,true)}
					),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
					),

				//Snapshot Query Reference

				new PTUpgradeSeedRowInfo("PTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Snapshot Query Reference'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Snapshot Query being referenced a portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("VALUETYPE",6.0,"72",false,1,false),
						new PTUpgradeSeedItemInfo("HREF",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("SEARCHABLE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("READONLYVALUE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("REFCLASS",6.0,"33",false,1,false),
						new PTUpgradeSeedItemInfo("MULTIVALUED",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("VISIBLE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("MANDATORY",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PICKTYPE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PICKTABLE",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("CARDPROP",6.0,"NULL",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"36",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"36",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"3",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"36",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"36",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{9FFE2F8D-FA7C-8DA2-FAF0-23B2CA344000}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"36",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false)
					}
					), 
					new PTUpgradeSeedRowInfo("PTPROPCLASSMAP",6.0,
							new PTUpgradeSeedItemInfo[]{
								new PTUpgradeSeedItemInfo("PROPERTYID",6.0,"80",false,1,true),
								new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
								new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)
							}
					),
				//Weekly Search Log Reporting job
				new PTUpgradeSeedRowInfo("PTJOBS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Weekly Search Log Reporting'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This job generates a summary report on searches run using the search server logs for the previous week'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTRUNTIME",6.0,"NULL",false,2,false),
						new PTUpgradeSeedItemInfo("NEXTRUNTIME",6.0,"NULL",false,2,false)
						}
					),	
					
				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><O N=\"SCHEDULE\"><D N=\"START\">1/1/1999 12:00:00</D><I N=\"TYPE\">5</I><I N=\"BLOCKEDTIMES\">0</I><D N=\"STOP\">1/1/2999 12:00:00</D><I N=\"CONTINUEONERRORS\">1</I><I N=\"RECURRENCE\">1</I></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)
					}
				),					
			
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{7108C7F4-ED5C-4d07-B04A-09400B1B5393}'",false,3,true)}
				),	
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false)}
				),	
				new PTUpgradeSeedRowInfo("PTJOBLISTS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("JOBID",6.0,"9",false,1,true),
						new PTUpgradeSeedItemInfo("OPCLASSID",6.0,"58",false,1,false),
						new PTUpgradeSeedItemInfo("OPOBJECTID",6.0,"100",false,1,false),
						new PTUpgradeSeedItemInfo("LISTINDEX",6.0,"0",false,1,true)}
				),
			
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),	
										
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{BD2263FF-4D85-4c69-A62A-FC1A0631A2AA}'",false,3,true)}
				),	
				
				//Nobody User
				new PTUpgradeSeedRowInfo("PTUSERS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"4",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"3",false,1,false),
					new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("NAME",6.0,"'Nobody'",false,0,false),
					new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Least-privileged user that is not a member of the Everyone group.'",false,0,false),
					new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
					new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("AUTHSOURCEID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("PASSWORD",6.0,"'PASSWORD_HASH_PLACEHOLDER'",false,0,false),
					new PTUpgradeSeedItemInfo("NAMECRC_A",6.0,"966674980",false,1,false),
					new PTUpgradeSeedItemInfo("NAMECRC_B",6.0,"1492064295",false,1,false),
					new PTUpgradeSeedItemInfo("LOGINNAME",6.0,"'Nobody'",false,0,false),
					new PTUpgradeSeedItemInfo("AUTHUNIQUENAME",6.0,"'{6206935F-9115-6D93-69FD-458C190F0000}'",false,0,false),
					new PTUpgradeSeedItemInfo("USERTYPE",6.0,"1",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"4",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),
			
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"4",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{6206935F-9115-6D93-69FD-458C190F0000}'",false,3,true)}
				),			
				
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"4",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"3",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTUSERLINKS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("USERID",6.0,"4",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"-4",false,1,true),
					new PTUpgradeSeedItemInfo("ISDYNAMIC",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("ISSTATIC",6.0,"1",false,1,false)}
				),		

				new PTUpgradeSeedRowInfo("PTGROUPSINGROUPS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("CHILDID",6.0,"-4",false,1,true),
					new PTUpgradeSeedItemInfo("PARENTID",6.0,"-4",false,1,true)}
				),				
				
				new PTUpgradeSeedRowInfo("PTPAGES",6.0,
					new PTUpgradeSeedItemInfo[]{
	 			 		new PTUpgradeSeedItemInfo("OBJECTID",6.0,"103",false,1,true),
	 			 		new PTUpgradeSeedItemInfo("FOLDERID",6.0,"-4",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"4",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Home Page'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'The Home Page'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"NULL",false,3,false),
						new PTUpgradeSeedItemInfo("TOPICPOS",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETYPE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETEMPLATEID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("INHERITPAGETEMP",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("NOTDELETABLE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("MARKEDFORDELETE",6.0,"0",false,1,false)}
				)

			};														

		}
		
}
