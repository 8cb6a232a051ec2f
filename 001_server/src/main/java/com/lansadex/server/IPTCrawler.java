/*
 * Configures a crawler that Initialize binds to one data source ID. It covers the start location,
 * settings flags, card ACL, refresh, deletion and expiry timing, content language, tag and runtime
 * configuration. It also exposes the document type map and taxonomist the crawler uses.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public interface IPTCrawler extends IPTObject
{
    void Initialize(int dwDataSourceId);

    int GetDataSourceID();

    IPTDocumentTypeMap GetDocumentTypeMap();

    IPTTaxonomist GetTaxonomist();

    int GetSettings();

    void SetSettings(int dwSettings);

    IXPPropertyBag GetStartLocation();

    /**
     * The start location can be set from a stream string or from a property bag, but it is read
     * back only as a property bag.
     */
    void SetStartLocation(String szStartLocationStream);

    void SetStartLocation(IXPPropertyBag lpValue);

    String GetCrawlDescription();

    /**
     * Both clear methods return an int and take bPreviewOnly first; ClearDeletedCardsMemory adds
     * bSuppressForceDocLinks.
     */
    int ClearCardRejectsMemory(boolean bPreviewOnly);

    int ClearDeletedCardsMemory(boolean bPreviewOnly, boolean bSuppressForceDocLinks);

    IPTAccessList GetCardACL();

    /**
     * The three void getters that take Object timeUnits and number have int counterparts:
     * GetCardRefreshRateUnits and GetCardRefreshRateValue, and the same pair for the deletion and
     * expiration delays.
     */
    void GetCardRefreshRate(Object timeUnits, Object number);

    void SetCardRefreshRate(int timeUnits, int number);

    void GetCardMissingDocumentDeletionDelay(Object timeUnits, Object number);

    void SetCardMissingDocumentDeletionDelay(int timeUnits, int number);

    void GetCardExpirationDelay(Object timeUnits, Object number);

    void SetCardExpirationDelay(int timeUnits, int number);

    boolean GetCheckLinkOnly();

    void SetCheckLinkOnly(boolean dwLinkOnly);

    Object[][] GetCardRefreshSetting(int dwCardRefreshSettings);

    int GetCardRefreshRateUnits();

    int GetCardRefreshRateValue();

    int GetCardMissingDocumentDeletionDelayUnits();

    int GetCardMissingDocumentDeletionDelayValue();

    int GetCardExpirationDelayUnits();

    int GetCardExpirationDelayValue();

    String GetContentLanguage();

    void SetContentLanguage(String szInput);

    String GetCrawlerTag();

    void SetCrawlerTag(String szInput);

    void SetCrawlerRuntimeConfiguration(IXPPropertyBag varInput);

    IXPPropertyBag GetCrawlerRuntimeConfiguration();
}
