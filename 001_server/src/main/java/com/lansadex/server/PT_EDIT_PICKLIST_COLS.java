package com.lansadex.server;

/** columns to be processed by the engine across each row */
public final class PT_EDIT_PICKLIST_COLS
{
	/** The action takes a PTewtEnginePicklistAction value **/
	public static final int PT_EDIT_PICKLIST_ACTION = 0;

	/** for editengpicklistAdd : [ ptString, ] ptString, if sort data is provided in the next column, then number of data items in column 1 must equal those in column2 **/
	public static final int PT_EDIT_PICKLIST_DATA = 1;

	/** sort data (ptString, ) where size equals number of elements in the data column (in the case of add) * **/
	public static final int PT_EDIT_PICKLIST_SORTDATA = 2;

	/** Invalid column specifier **/
	public static final int PT_EDIT_PICKLIST_INVALID = 3;
}
