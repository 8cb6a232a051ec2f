package com.lansadex.server;

/** Folder setting identifiers * */
public final class PT_FOLDER_SETTINGS
{
	/** Classfn Rule: Pass all cards to subfolders **/
	public static final int PT_FOLDER_CLASSFN_PASS_ALL_CARDS = 1;

	/** Classfn Rule: Don't pass any cards to subfolders **/
	public static final int PT_FOLDER_CLASSFN_PASS_NO_CARDS = 2;

	/** Classfn Rule: Hold cards in the folder (don't pass them) **/
	public static final int PT_FOLDER_CLASSFN_PUT_CARDS_HERE = 4;

	/** Classfn Rule: Pass all the cards to a defined subfolder **/
	public static final int PT_FOLDER_CLASSFN_DEFAULT_SUBFOLDERID = 8;

	/** Classfn Rule: Enable AND Filters **/
	public static final int PT_FOLDER_CLASSFN_AND_FILTERS = 0x1000;

	/** Classfn Rule: Enable OR Filters **/
	public static final int PT_FOLDER_CLASSFN_OR_FILTERS = 0x2000;

	/** Classfn Rule: Don't index documents placed in this folder by a classfilter or destination subscriber. */
	public static final int PT_FOLDER_CLASSFN_DONT_INDEX = 0x10000;

	/** overrides the global CMSReposSemIOEnabled setting, if true ... */
	public static final int PT_FOLDER_SEMIO_ENHANCED = 0x20000;

	/** PT_PROPID_CATFILTER_MIN ... = 100 */
	public static final int PT_FOLDER_INDEXONSTORE = 100;
}
