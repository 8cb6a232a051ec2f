package com.lansadex.server.condition;

/**
 * This class contains the constants used to identify the different condition types known to the
 * expression engine code.
 */
public class ConditionTypeConstants
{

    /**
     * -1 marks no valid type; every real condition type ID is positive.
     */
    public static final int CONDITIONTYPE_ID_INVALID = -1;

    public static final int CONDITIONTYPE_ID_COMMUNITY = 1;

    public static final int CONDITIONTYPE_ID_URLDOMAIN = 2;

    public static final int CONDITIONTYPE_ID_IPADDRESS = 3;

    public static final int CONDITIONTYPE_ID_GROUP = 4;

    public static final int CONDITIONTYPE_ID_ADMIN_FOLDER = 5;

    public static final int CONDITIONTYPE_ID_USER_AGENT = 6;

    /**
     * Lies well above the built-in IDs 1 to 6, so new built-in IDs fit below it without colliding.
     */
    public static final int CONDITIONTYPE_ID_BASE = 100;
}
