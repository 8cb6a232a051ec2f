package com.lansadex.server.condition;

public class ActionTypeEnum 
{

    public static final int INVALID      = -1;
    public static final int SUBPORTAL      = 1;

    /**
     * NUMTYPES must equal the length of types; update both when adding an action type.
     */
    public static final int NUMTYPES = 1; //update this when adding more

    //this array should include ALL the action types in it
    public static final int types[] = {SUBPORTAL};

}
