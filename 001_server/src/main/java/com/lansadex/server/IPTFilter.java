/*
 * Filter object holding a search string, an operator, a property filter item and typed settings.
 */
package com.lansadex.server;

public interface IPTFilter extends IPTObject
{
    int GetFilterType();

    IPTPropertyFilterItem GetPropertyFilter();

    void SetPropertyFilter(IPTPropertyFilterItem lpPropertyFilter);

    void ClearPropertyFilter();

    int GetOperator();

    void SetOperator(int dwOperator);

    String GetSearchString();

    void SetSearchString(String bstrSearchSearchString);

    int GetSettings(int dwSettingsType);

    /**
     * Settings are written as Object but read as int for the same settings type.
     */
    void SetSettings(int dwSettingsType, Object pvarValue);

    IPTPropertyFilterItem GetNewFilterItem(int dwStringPropertyID);
}
