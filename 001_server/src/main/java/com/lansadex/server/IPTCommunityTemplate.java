/*
 * Extends IPTObject with a template's page templates, added and removed by page ID and reordered
 * from an int[] of query result IDs, plus header and footer IDs.
 */
package com.lansadex.server;

public interface IPTCommunityTemplate extends IPTObject
{
    void AddPageTemplate(int dwPageID);

    void RemovePageTemplate(int dwPageID);

    IPTQueryResult QueryPageTemplates();

    int GetHeaderID();

    void SetHeaderID(int dwHeaderID);

    int GetFooterID();

    void SetFooterID(int dwFooterID);

    void UpdatePageTemplateOrder(int[] dwPageTemplateQueryResultIDs);
}
