package com.lansadex.server;

/** Gadget alignments **/
public final class PT_GADGET_ALIGNMENTS
{
	/** Specifies the gadget is free-floating in its column and can be moved anywhere within the column * */
	public static final int PT_GADGETALIGN_NONE = 0;

	/** Specifies the gadget is displayed at only half the width of the column and can be moved anywhere within the column * */
	public static final int PT_GADGETALIGN_NARROW = 1;

	/** Specifies the gadget is displayed across both columns * */
	public static final int PT_GADGETALIGN_WIDE = 2;

	/** Specifies the gadget is displayed across both columns and will be aligned at the top of the page, before the other columns. * */
	public static final int PT_GADGETALIGN_HEADER = 3;

	/** Specifies the gadget is displayed across both columns and will be aligned at the bottom of the page, after the other columns. * */
	public static final int PT_GADGETALIGN_FOOTER = 4;

	/** Specifies the gadget is free-floating in its column and can be moved anywhere within the column * */
	public static final int PT_GADGETALIGN_FREEFORM = 5;
}
