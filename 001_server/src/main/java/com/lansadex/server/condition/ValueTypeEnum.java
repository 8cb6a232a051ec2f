package com.lansadex.server.condition;

public class ValueTypeEnum {


    public static final int INVALID      = -1;
    public static final int STRING       = 1;
    public static final int INTEGER      = 2;
    public static final int IPADDRESS    = 3;

    /**
     * Must equal the length of types; update both together when adding a value type.
     */
    public static final int NUMTYPES = 3; //update this when adding more

    //this array should include ALL the value types in it
    public static final int types[] = {STRING,INTEGER,IPADDRESS};
}
