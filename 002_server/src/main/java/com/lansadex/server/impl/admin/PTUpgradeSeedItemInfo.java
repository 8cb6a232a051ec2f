package com.lansadex.server.impl.admin;

/**
 * Seed data for one column, tagged with the version it belongs to and the version whose value it
 * updates.
 */
public class PTUpgradeSeedItemInfo
{
    public String pchColumnName = null;
    public double fLansadexVersion = 0.0; // The version of Lansadex that this seed data belongs to.
    public String pchColumnValue = null;
    public boolean bSetToNow = false;
    public int Datatype = 0;
    public boolean bInPrimaryKey = false;
    public double fVersionToUpdateValue = 0.0; // The version of Lansadex whose value will be updated by using this seed data.

    public PTUpgradeSeedItemInfo(String sColNameArg,
                                 double dLansadexVersionArg,
                                 String sColumnValueArg,
                                 boolean bSetToNowArg,
                                 int iDatatypeArg,
                                 boolean bInPrimaryKeyArg)
    {
        // Uses the seed data's own version as the version to update, so both version fields end up
        // equal.
        this(sColNameArg, dLansadexVersionArg, sColumnValueArg, bSetToNowArg, iDatatypeArg, bInPrimaryKeyArg, dLansadexVersionArg);
    }

    public PTUpgradeSeedItemInfo(String sColNameArg,
                                 double dLansadexVersionArg,
                                 String sColumnValueArg,
                                 boolean bSetToNowArg,
                                 int iDatatypeArg,
                                 boolean bInPrimaryKeyArg,
                                 double dVersionToUpdateValue)
    {
        pchColumnName = sColNameArg;
        fLansadexVersion = dLansadexVersionArg;
        pchColumnValue = sColumnValueArg;
        bSetToNow = bSetToNowArg;
        Datatype = iDatatypeArg;
        bInPrimaryKey = bInPrimaryKeyArg;
        // fVersionToUpdateValue is never below fLansadexVersion. With seed version 6.0, passing
        // 5.5 stores 6.0 and passing 6.5 stores 6.5.
        if (dVersionToUpdateValue < dLansadexVersionArg) {
            // Force this value to max of this seed data version and the value passed in
            fVersionToUpdateValue = dLansadexVersionArg;
        } else {
            fVersionToUpdateValue = dVersionToUpdateValue;
        }
    }

}
