package com.lansadex.server;

/** Describes whether a table row is a statement or an object **/
public final class PT_FILTER_ITEM_TYPES
{
	/** This refers to a statement in the same filter **/
	public static final int PT_FILTER_ITEM_STATEMENT = 1;

	/** this refers to a clause list in the same filter **/
	public static final int PT_FILTER_ITEM_CLAUSES = 2;
}
