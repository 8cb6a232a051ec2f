package com.lansadex.server;

/** Allowable picklist actions **/
public final class PT_EDIT_PICKLIST_ACTIONS
{
	/** Add. Input data is added to picklist in sorted order unless the sort data is provided and valid (length==dataLength) **/
	public static final int PT_EDIT_PICKLIST_ACTION_ADD = 0;

	/** Remove. Input data is removed. calls like delete * by (prop name) can be called but should be used sparingly. useful on remove to apply a filter like in a documents search. Otherwise performance is degraded * **/
	public static final int PT_EDIT_PICKLIST_ACTION_REMOVE = 1;

	/** Invalid picklist action **/
	public static final int PT_EDIT_PICKLIST_ACTION_INVALID = 2;
}
