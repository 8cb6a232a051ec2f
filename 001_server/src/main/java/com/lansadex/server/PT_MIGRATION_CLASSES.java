/*
 * Three arrays of object class ID numbers used for migration. Every entry in ADMIN_OBJ_CLASSES and
 * KD_CLASSES also appears in SUPPORTED_CLASSES, and those two smaller arrays share no entry.
 */
package com.lansadex.server;

public class PT_MIGRATION_CLASSES 
{

	public static final int SUPPORTED_CLASSES[] = {6, 20, 36, 3, 60, 59, 56, 54, 515, 2, 1, 48, 47, 61, 43, 55, 514,
		512, 17, 32, 37, 0, 7, 35, 42, 38, 256, 58, 18, 44, 46, 33, 8, 520, 519, 53};
	
	public static final int ADMIN_OBJ_CLASSES[] = {6, 20, 36, 3, 2, 1, 48, 47, 61, 43, 55, 56, 54, 514, 512, 32, 37, 0,
		7, 35, 42, 38, 256, 58, 44, 46, 33, 8, 520, 53};
	
	public static final int KD_CLASSES[] = {515, 17, 18};
}
