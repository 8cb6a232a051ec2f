/*
 * Folder in a catalog hierarchy. It exposes its parent ID, level, path and catalog, classification
 * filters with an operator, and ordering defaults. Subfolders and cards can be queried with a
 * property mask, paging and filter rows, and the folder can schedule a recursive action.
 */
package com.lansadex.server;

public interface IPTFolder extends IPTObject
{
    int GetSettings(int dwSettingsType);

    /**
     * Settings are written as Object and read as int per settings type, as in IPTFilter.
     */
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
     * skipRows and maxRows select a page of rows.
     */
    IPTQueryResult QuerySubfolders(int propMask, int depth, int orderBy, int skipRows, int maxRows, Object[][] queryFilter);

    /**
     * Each query comes as a pair of overloads that differ only in orderBy, given either as an int
     * type code or as an Object value.
     */
    IPTQueryResult QuerySubfolders(int propMask, int depth, Object orderBy, int skipRows, int maxRows, Object[][] queryFilter);

    /**
     * The Simple forms take only an order and a filter list, with no property mask, depth or
     * paging.
     */
    IPTQueryResult SimpleQuerySubfolders(int dwOrderByType, Object[][] ppPropertyFiltersList);

    IPTQueryResult SimpleQuerySubfolders(Object pvarOrderByValue, Object[][] ppPropertyFiltersList);

    /**
     * The includeUnapproved flag decides whether cards that are not approved are counted.
     */
    int QueryCardsCount(boolean includeUnapproved);

    /**
     * QueryCards uses the same parameters as QuerySubfolders, except that includeUnapproved takes
     * the place of depth.
     */
    IPTQueryResult QueryCards(int propMask, boolean includeUnapproved, int orderBy, int skipRows, int maxRows, Object[][] queryFilter);

    IPTQueryResult QueryCards(int propMask, boolean includeUnapproved, Object orderBy, int skipRows, int maxRows, Object[][] queryFilter);

    IPTQueryResult SimpleQueryCards(int dwOrderByType, Object[][] ppPropertyFiltersList);

    IPTQueryResult SimpleQueryCards(Object pvarOrderByValue, Object[][] ppPropertyFiltersList);

    /**
     * Related resources can be requested either for an int[] of IDs or for one resource ID.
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
