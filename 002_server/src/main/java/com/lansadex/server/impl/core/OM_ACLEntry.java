package com.lansadex.server.impl.core;

/*
*   One access control entry: a group, its access level and its name.
*/

public class OM_ACLEntry {
    /**
     * Stores the values as given; dn becomes the group name.
     */
    public OM_ACLEntry(int groupID, int level, String dn)
    {   this.nGroupID= groupID;
        this.nAccessLevel=level;
        this.pszName = dn;
    }

    public int nGroupID;              // groupid
    public int nAccessLevel;          // access level
    public String pszName;            // group name
}
