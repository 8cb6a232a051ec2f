package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Specifies card settings used when inserting a card.
 <p/>See PTCatalogPM, PT_CARD_INSERTARGS
 */

public final class PT_CARD_SETTINGS
{
    /** See PT_CARD_INSERTARGS (array index 0: rarely used by derived classes besides AKU, PTCatalogWrapper.insertTemporaryCard: When inserting temporary cards, the sub-properties contain the associated category node and properties.  You can use this field to identify the temporary card in PT_CARD_INSERTARGS.
	 */
    public final static int PT_CARD_TEMPORARYCARDID = 1;
    /** See PT_CARD_INSERTARGS (array index 2): You can use this setting to specify the search engine.
	 */
    public final static int PT_CARD_SEARCHENGINE = 2;
    /** See PT_CARD_INSERTARGS: A list of folder URNs for the folders when the card is inserted.
	 */
    public final static int PT_CARD_PARENTFOLDERIDS = 3;
    /** See PT_CARD_INSERTARGS (array index 5) : Directs the server to inherit parent ACLs.
	 */
    public final static int PT_CARD_INHERITPARENTFOLDERPERMISSIONS = 4;
    /** See PT_CARD_INSERTARGS: This is used only when a card is inserted by an administrator on the server side and results in specific handling of default property values in this case.
	 */
    public final static int PT_CARD_INSERTAPPROVED = 5;
    /** See PT_CARD_INSERTARGS (array index 7): Affects the handling of indexing.
	 */
    public final static int PT_CARD_UPDATEFULLTEXTINDEX = 6;
    /** See PT_CARD_INSERTARGS (array index 8: You can use this setting to disable full text indexing. (equivalent to setting the sub property 'Category Relevance' to invalid before calling PTCategory.insertCard with this card.).
	 */
    public final static int PT_CARD_NEVERFULLTEXTINDEX = 7;
    /** See PT_CARD_INSERTARGS: OverwriteDescription: You can use this property set to TRUE to overwrite empty descriptions with the title.
	 */
    public final static int PT_CARD_OVERWRITEDESCRIPTION = 8;
    /** See PT_CARD_INSERTARGS: This is used by the administration UI to inject a full URL context for the card when the card is stored in the catalog.  This helps speed the portlet for little used portlets.
	 */
    public final static int PT_CARD_COMPLETEURLONSTORE = 9;
    /** See PT_CARD_INSERTARGS: If set, this property can be used by portlet developers to store information about a provider that is used by crawlers.
	 */
    public final static int PT_CARD_PROVIDERURLINFO = 10;
    /** See PT_CARD_INSERTARGS: Internal only.
    */
    public final static int PT_CARD_UNCLASSIFIEDCARD = 11;
    /** See PT_CARD_INSERTARGS: Used internally during the create or copy operation for Pub2Web publication points.
	 */
    public final static int PT_CARD_RAWDOCUMENTURL = 12;
    /** See PT_CARD_INSERTARGS: Used internally during the update operation for Pub2Web.
	 */
    public final static int PT_CARD_HASRELATIVEDOCUMENTURL = 13;
    /** See PT_CARD_INSERTARGS: Overwrite the name of the card.
	 */
    public final static int PT_CARD_OVERWRITENAME = 14;
    /** See PT_CARD_INSERTARGS:
	 */
    public final static int PT_CARD_DESCRIPTIONALREADYSET = 15;
    /** See PT_CARD_INSERTARGS
        */
    public final static int PT_CARD_ORIG_XML = 16;
    /**
     * See PT_CARD_INSERTARGS
     */
    public final static int PT_CARD_EXISTINGCARD = 17;
    
    /**
     * This is numbered 100, well away from the consecutive settings 1 to 17, so settings 18 and up
     * can be added without reaching it. The settings are plain integer keys, not bits. That makes
     * it a separate entry from PT_CARD_UPDATEFULLTEXTINDEX (6) and PT_CARD_NEVERFULLTEXTINDEX (7),
     * which also deal with indexing, and not part of a combined mask.
     */
    public final static int PT_CARD_INDEXONSTORE = 100; // See PT_CARD_INSERTARGS FOR INTERNAL USE ONLY
}
