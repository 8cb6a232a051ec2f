/*
 * Gives access to the crawler configuration, typed IPTCrawlerConfig from the crawlers package.
 */
package com.lansadex.server;

import com.lansadex.server.crawlers.IPTCrawlerConfig;

public interface IPTCrawlerManager
{
    IPTCrawlerConfig GetCrawlerConfig();
}
