package com.lansadex.server;

/**
 * As in IPTFilter, settings are read as an int but written as an Object.
 */
public interface IPTFolder extends IPTObject
{
    int GetSettings(int dwSettingsType);

    void SetSettings(int dwSettingsType, Object pvarValue);

    int GetClassificationFiltersOperator();

    void SetClassificationFiltersOperator(int dwClassificationFiltersOperator);

    IPTQueryResult QueryClassificationFilters();

    void AddClassificationFilter(int dwFilterID);

    void RemoveClassificationFilter(int dwFilterID);

    String GetPresentationHint();

    void SetPresentationHint(String pstrHint);

    String GetPath();

    int GetFolderLevel();

    int GetDefaultOrderBy();

    void SetDefaultOrderBy(int dwOrderByType);

    IPTCatalog GetCatalog();

    int GetParentFolderID();

    int GetSubmitAccessLevel();

    int QuerySubfoldersCount();

    /**
     * pdwMoreInfo is an int passed by value, so the callee cannot hand a value back through it.
     */
    IPTQueryResult QuerySubfolders(int dwDepth, int dwCardTypeFilter, int dwOrderByType, int dwOrderDirection, int pdwMoreInfo, Object[][] ppPropertyFiltersList);

    /**
     * Each query has two overloads: an int order-by type, or an Object order-by value.
     */
    IPTQueryResult QuerySubfolders(int dwDepth, int dwCardTypeFilter, Object pvarOrderByValue, int dwOrderByType, int pdwMoreInfo, Object[][] ppPropertyFiltersList);

    IPTQueryResult SimpleQuerySubfolders(int dwOrderByType, Object[][] ppPropertyFiltersList);

    IPTQueryResult SimpleQuerySubfolders(Object pvarOrderByValue, Object[][] ppPropertyFiltersList);

    /**
     * The recursive flag decides whether cards below subfolders are counted.
     */
    int QueryCardsCount(boolean bRecursive);

    IPTQueryResult QueryCards(int dwCardTypeFilter, boolean bRecursive, int dwOrderByType, int dwOrderDirection, int pdwMoreInfo, Object[][] ppPropertyFiltersList);

    IPTQueryResult QueryCards(int dwCardTypeFilter, boolean bRecursive, Object pvarOrderByValue, int dwOrderByType, int pdwMoreInfo, Object[][] ppPropertyFiltersList);

    IPTQueryResult SimpleQueryCards(int dwOrderByType, Object[][] ppPropertyFiltersList);

    IPTQueryResult SimpleQueryCards(Object pvarOrderByValue, Object[][] ppPropertyFiltersList);

    /**
     * An int[] is a mutable array, so unlike the int form, the callee can fill it.
     */
    Object[] GetRelatedResources(int[] pdwOutRelatedResourceIDsList);

    Object[] GetRelatedResources(int dwResourceID);

    int ScheduleRecursiveAction(int dwRecursiveActionType);

    int GetDefaultSearchOrderBy();

    void SetDefaultSearchOrderBy(int SearchOrderByType);

    int GetDefaultDataSource();

    void AddUserAsRelatedExpert();

    IPTQueryResult GetPathAsQueryResult();
}
