/*
 * Two URL type codes: simple field mapping 0 and data source generated 1.
 */
package com.lansadex.server;

public final class PT_URL_TYPES
{
	public final static int PT_URL_TYPE_SIMPLE_FIELD_MAPPING = 0;

    public final static int PT_URL_TYPE_DATASOURCE_GENERATED = 1;

}
