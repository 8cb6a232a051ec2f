package com.lansadex.server;

/*
//	PT_PREF_TYPES
//	
//	Description
//	    Preference types for checkout / gadget config
*/
public class PT_PREF_TYPES {

private int m_nPrefType;

/**
 * The private constructor limits instances to the two constants below, so they can be compared
 * with ==.
 */
private PT_PREF_TYPES(int nPrefType)
{
	m_nPrefType = nPrefType;
}

public static final PT_PREF_TYPES PT_PREFTYPE_CURRENT_USER 				= new PT_PREF_TYPES(0);
public static final PT_PREF_TYPES PT_PREFTYPE_ALL_USERS					= new PT_PREF_TYPES(1);

}
