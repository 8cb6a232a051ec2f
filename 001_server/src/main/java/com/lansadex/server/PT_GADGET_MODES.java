package com.lansadex.server;

/** Modes */
public final class PT_GADGET_MODES
{
	/** Presenting in a portal job **/
	public static final int PT_GADGETMODES_JOB = 0;

	/** Presenting in a runtime customizable environment (i.e. The default render mode) **/
	public static final int PT_GADGETMODES_RUNTIME = 1;

	/** Presenting a one-time instance in administrative views (like the gadget catalog or collaboration settings) **/
	public static final int PT_GADGETMODES_PREVIEW = 2;

	/** Presenting a one-time instance in administrative views as it would appear being rendered by another service (like WebGate) * */
	public static final int PT_GADGETMODES_PREVIEW_CONTENTSYNDICATE = 3;

	/**  Gadget is being asked to provide a summary of it's data (used from another gadget or service instance) **/
	public static final int PT_GADGETMODES_SUMMARY = 4;

	/** Gadget is being asked to provide a summary of it's data for presentation by external provider * */
	public static final int PT_GADGETMODES_SUMMARY_CONTENTSYNDICATE = 5;

	/** Clicking on a rendered search result for gadget providers that produce search-redirect style documents **/
	public static final int PT_GADGETMODES_DOCUMENT = 6;

	/** Presenting a one-time instance in administrative views as a diagnostic execution on a modified local temporary copy of the model **/
	public static final int PT_GADGETMODES_DIAGNOSTIC = 7;
}
