package com.lansadex.server;

/** filter operators **/
public final class PT_FILTEROPS
{
	/** EQUAL operator **/
	public static final int PT_FILTEROP_EQ = 1;

	/** EQUAL NOCASE operator **/
	public static final int PT_FILTEROP_EQ_NOCASE = 101;

	/** NOTEQUAL operator **/
	public static final int PT_FILTEROP_NE = 2;

	/** LESSTHAN operator **/
	public static final int PT_FILTEROP_LT = 3;

	/** GREATER THAN operator **/
	public static final int PT_FILTEROP_GT = 4;

	/** LESS THAN or EQUAL operator **/
	public static final int PT_FILTEROP_LTE = 5;

	/** GREATER THAN or EQUAL operator **/
	public static final int PT_FILTEROP_GTE = 6;

	/** CONTAINS operator **/
	public static final int PT_FILTEROP_CONTAINS = 7;

	/** DOES NOT CONTAIN operator **/
	public static final int PT_FILTEROP_DOESNOTCONTAIN = 8;

	/** ISEMPTY operator **/
	public static final int PT_FILTEROP_ISEMPTY = 9;

	/** NOTEMPTY operator **/
	public static final int PT_FILTEROP_ISNOTEMPTY = 10;

	/** REGEXPMATCH operator **/
	public static final int PT_FILTEROP_REGEXPMATCH = 11;

	/** REGEXPNOTMATCH operator **/
	public static final int PT_FILTEROP_REGEXPNOTMATCH = 12;

	/** IN operator **/
	public static final int PT_FILTEROP_IN = 13;

	/** NUMERIC_EQ operator - does equals comparison even if compared strings are not numeric values. if either is numeric, compare numerically. */
	public static final int PT_FILTEROP_NUMERIC_EQ = 14;

	/** NUMERIC_NOTEQ operator - does equals comparison even if compared strings are not numeric values. if either is numeric, compare numerically. */
	public static final int PT_FILTEROP_NUMERIC_NOTEQ = 15;

	/** To be used when you just want the filter just to take the name of the property to be compared to and calculates the date before in it * */
	public static final int PT_FILTEROP_RELATIVE_GT = 16;

	/** To be used when you just want the filter just to take the name of the property to be compared to and calculates the date before in it * */
	public static final int PT_FILTEROP_RELATIVE_LT = 17;

	/** To be used when you just want the filter just to take the name of the property to be compared to and calculates the date before in it * */
	public static final int PT_FILTEROP_RELATIVE_GTE = 18;

	/** To be used when you just want the filter just to take the name of the property to be compared to and calculates the date before in it * */
	public static final int PT_FILTEROP_RELATIVE_LTE = 19;
}
