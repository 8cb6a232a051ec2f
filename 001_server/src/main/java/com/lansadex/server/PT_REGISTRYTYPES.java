/*
 * Names the int registry types a plugin can register under; the values are 2, 3, 5, 6 and 7, so 0,
 * 1 and 4 match none.
 */
package com.lansadex.server;

public final class PT_REGISTRYTYPES
{
    // registry types for plugins to register for
    public final static int PT_REGISTRY_DATASOURCEPROVIDERS        = 2;
	public final static int PT_REGISTRY_ACCESSORS                  = 3;
    public final static int PT_REGISTRY_GADGETPROVIDERS            = 5;
	public final static int PT_REGISTRY_AUTHSOURCEPROVIDERS        = 6;
    public final static int PT_REGISTRY_FEDERATEDSEARCHPROVIDERS   = 7;
}
