/*
 * Document type extending IPTObject. It names an accessor CLSID and holds a property map. It keeps
 * two per-property value tables, defaults and overrides, plus a full-text index flag, required
 * property IDs and approval settings.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public interface IPTDocumentType extends IPTObject
{
    String GetAccessorCLSID();

    void SetAccessorCLSID(String pstrAccessorCLSID);

    IPTPropertyMap GetPropertyMap();

    int GetAccessorFormatID();

    Object[][] GetDefaultsList();

    void ClearDefaults();

    /**
     * Defaults are keyed by property ID, with one typed getter and one matching SetDefaultValue
     * overload per type; Object covers any other type. GetDefaultsList returns the whole table,
     * and ClearDefaults empties it.
     */
    int GetDefaultValueAsInt(int dwPropID);

    String GetDefaultValueAsString(int dwPropID);

    XPDateTime GetDefaultValueAsXPDateTime(int dwPropID);

    float GetDefaultValueAsFloat(int dwPropID);

    double GetDefaultValueAsDouble(int dwPropID);

    byte GetDefaultValueAsByte(int dwPropID);

    Object GetDefaultValueAsObject(int dwPropID);

    void SetDefaultValue(int dwPropID, int dwValue);

    void SetDefaultValue(int dwPropID, String pstrValue);

    void SetDefaultValue(int dwPropID, XPDateTime pdatValue);

    void SetDefaultValue(int dwPropID, float pflVal);

    void SetDefaultValue(int dwPropID, double pflVal);

    void SetDefaultValue(int dwPropID, byte pbVal);

    void SetDefaultValue(int dwPropID, Object pvarValue);

    Object[][] GetOverridesList();

    void ClearOverrides();

    /**
     * Overrides mirror the defaults API one for one over the same seven types: int, String,
     * XPDateTime, float, double, byte and Object.
     */
    int GetOverrideValueAsInt(int dwPropID);

    String GetOverrideValueAsString(int dwPropID);

    XPDateTime GetOverrideValueAsXPDateTime(int dwPropID);

    float GetOverrideValueAsFloat(int dwPropID);

    double GetOverrideValueAsDouble(int dwPropID);

    byte GetOverrideValueAsByte(int dwPropID);

    Object GetOverrideValueAsObject(int dwPropID);

    void SetOverrideValue(int dwPropID, int dwValue);

    void SetOverrideValue(int dwPropID, String pstrValue);

    void SetOverrideValue(int dwPropID, XPDateTime pdatValue);

    void SetOverrideValue(int dwPropID, float pflVal);

    void SetOverrideValue(int dwPropID, double pflVal);

    void SetOverrideValue(int dwPropID, byte pbVal);

    void SetOverrideValue(int dwPropID, Object pvarValue);

    boolean GetFullTextIndex();

    void SetFullTextIndex(boolean bEnabled);

    Object[][] GetRequiredPropertyIDs();

    /**
     * Required property IDs go in and come out as Object[][] rather than as an int array.
     */
    void SetRequiredPropertyIDs(Object[][] pvarRequiredPropertyIDs);

    int GetApprovalSettings();

    void SetApprovalSettings(int dwApprovalSettings);

    IPTQueryResult GetCommonFields();

    String GetCardOverrideImageUUID();
}
