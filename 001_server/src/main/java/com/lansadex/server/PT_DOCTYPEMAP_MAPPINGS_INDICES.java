package com.lansadex.server;

/**
 This class is not for use by developers.
 <p/>Defines the mapping list indices.
 <p/>   See PTIndexFolderCrawlSource
 */

public final class PT_DOCTYPEMAP_MAPPINGS_INDICES
{
    /**
     * See PTIndexFolderCrawlSource: The connector identifier to which this document type maps.
     */
    public final static int PT_DTM_IDENTIFIER = 0;
    /**
     * See PTIndexFolderCrawlSource: The document type connector identifier to which this document type maps.
     */
    public final static int PT_DTM_DOCTYPEID = 1;
}
