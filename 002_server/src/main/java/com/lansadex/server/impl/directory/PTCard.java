/*
 * Models one directory card: a document's metadata held in memory, with dirty tracking, locking,
 * storage and migration. The metadata covers name and description (kept by a localizable helper),
 * URL, location bag, type, data source, crawler, language, crawler tag, per-card flags and
 * property values. Setters change fields and call SetDirty(true), which also stamps the
 * last-modified time. Store requires the card to be new or locked and hands it to the catalog.
 * Serialize round-trips the state through a property bag, and Export/Import write and read BASE
 * and PTCARD migration elements. Most public methods log failures and rethrow them as XPException
 * with a description of the call.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTCardPropertyValues;
import com.lansadex.server.IPTCardRefreshAgent;
import com.lansadex.server.IPTCardRefreshInfo;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTDataSource;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectLock;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTObjectProperties;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTTempfile;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.PTObjectLock;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

public class PTCard extends PTBasePersist implements IPTCard,IPTServerContext, IPTMigratable {

    /**
     * Setting key for the submit options. The int getter and the int setter accept it, but the
     * object and string getters reject it as unsupported.
     */
    public static final int PT_CARD_SETTINGS_dot_PT_CARD_SUBMIT_OPTIONS = 199;

	/**
	 * Session this card was created with. GetServerContext returns null while it is null, and
	 * CheckSessionAvailable throws in that case.
	 */
	private InternalSession m_InternalSession;

    private PTCatalog m_pCatalog;

    private boolean m_bReadOnly;

    private boolean m_bForceReindex;

    /**
     * Access list passed in by the creator; it may be null until GetACL loads it from the catalog.
     * GetDirty and SetDirty skip it while it is null.
     */
    private IPTAccessList m_spACL;

    /**
     * Access level supplied by the creator. It is compared against 7 before edits such as locking
     * or changing the owner, and against 15 before ACLs are imported.
     */
    private int m_lAccessLevel;

    /**
     * Lock handle from PTObjectLock. Once the card has an object id, a non-null handle is what
     * makes LockState report 1 (locked).
     */
    private IPTObjectLock m_spLock;

    /**
     * Server-context setting 1. It is stored here and reported back, but nothing in this class
     * acts on it.
     */
    private boolean m_bUniqueNaming;

    /**
     * Raw string held for card setting 16. It is stored and returned unchanged.
     */
    private String m_strOldXML;

    private int m_lOwnerID;

    private int m_lObjectID;

    private int m_lDataSourceID;

    private int m_lCrawlerID;

    private int m_lDocumentTypeID;

    private String m_bstrImageUUID;

    /**
     * Document URL as stored. A leading '/' or '_' marks it relative, and GetDocumentURL then
     * expands it with the session prefix.
     */
    private String m_strURL;

    private String m_strDocumentSignature;

    /**
     * Temporary index file, created on the first GetIndexFile call and reused after that.
     */
    private IPTTempfile m_spIndexFile = null;

    private IXPPropertyBag m_spDocumentLocation;

    private PTCardPropertyValues m_pPropValues;

    private XPDateTime m_dtLastModified;

    private XPDateTime m_dtCreated;

    private int m_lLastModifiedByUserID;

    private String m_strObjectUUID;

    /**
     * Id handed out before a real object id exists. Setting 1 reads it back only while m_lObjectID
     * is still 0.
     */
    private int m_lTemporaryObjectID;

    /**
     * Parent folder ids stored as boxed Integers. A new card must have at least one of them before
     * Store will accept it.
     */
    private XPArrayList/*int*/ m_arParentFolderIDs = new XPArrayList(2);

    private boolean m_bInheritParentFolderPermissions;

    private boolean m_bAddToParentsApproved;

    /**
     * Update-full-text-index flag. The setter never turns it on while the never-index flag below
     * is set.
     */
    private boolean m_bUpdateFullTextIndex;

    /**
     * Never-index flag. Setting it clears m_bUpdateFullTextIndex, and while it is set, requests to
     * turn updating on are ignored.
     */
    private boolean m_bNEVERUpdateFullTextIndex;

    /**
     * While true, a mapped description value may replace the card's description. SetDescription
     * clears it, so a user-edited description is kept.
     */
    private boolean m_bOverwriteDescription;

    /**
     * While true, a mapped name value may replace the card's name. SetName clears it, so a
     * user-edited name is kept.
     */
    private boolean m_bOverwriteName;

    private boolean m_bDescriptionAlreadySet;

    private boolean m_bCompleteURLOnStore;

    private String m_bstrProviderURLInfo;

    private boolean m_bUnclassifiedCard;

    /**
     * Index-on-store value stored under setting 100. Import always forces it to 1.
     */
    private int m_nIndexOnStore;

    private int m_nSubmitOptions;

    private String m_bstrLanguage;

    /**
     * Starts empty, and SetCrawlerTag(null) resets it to empty, so the setter never leaves it
     * null.
     */
    private String m_bstrCrawlerTag = "";

    /**
     * Becomes true when Serialize loads the card from a bag. Setting 17 reports it.
     */
    private boolean m_bExistingCard;

    /**
     * Caller-supplied metadata table. This class only gets and sets it; Serialize and Export don't
     * include it.
     */
    private XPHashtable m_userAssignedMeta;

    /**
     * Holds the name, description and primary language. Serialize delegates those values to it
     * first.
     */
    private PTLocalizable m_LocalizedObject;

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory,PTCard.class);

    /**
     * Builds a new, unsaved card. Object id 0 puts it in lock state 2 (new), the owner is the
     * current session user, and both overwrite flags start true so mapped values can fill in the
     * name and description.
     */
    public PTCard(InternalSession session, PTCatalog pCatalog, int nAccessLevel, IPTAccessList spACL) {
        m_LocalizedObject = new PTLocalizable(session, GetClassID(), this, false);

        /*set other default properties not covered by localizable object*/

        m_LocalizedObject.SetName("New Card");
        m_LocalizedObject.SetDescription("");
        // Created and last-modified start as the same instant, so a later SetLastModified only
        // passes its check with a time at or after this one.
        m_dtCreated = new XPDateTime();
        m_dtLastModified = m_dtCreated;
        m_lLastModifiedByUserID = 0;
        m_bUniqueNaming = true;
        m_bForceReindex = false;
        m_lObjectID = 0;
        OpenCode.Assert( null != session);
        // The card belongs to the session's current user until SetOwnerID or Import changes it.
        m_lOwnerID = session.GetSessionInfo().GetCurrentUserID();
        m_lDataSourceID = 0;
        m_lCrawlerID = 0;
        m_lDocumentTypeID = 0;
        m_bstrImageUUID = "";
        m_pPropValues = new PTCardPropertyValues(session);
        m_lTemporaryObjectID = 0;
        m_bInheritParentFolderPermissions = false;
        m_bAddToParentsApproved = false;
        m_bUpdateFullTextIndex = false;
        m_bNEVERUpdateFullTextIndex = false;
        m_bOverwriteDescription = true;
        m_bOverwriteName = true;
        m_bDescriptionAlreadySet = false;
        m_bCompleteURLOnStore = false;
        m_bstrProviderURLInfo = "";
        m_bUnclassifiedCard = false;
        m_bReadOnly = false;
        m_bExistingCard = false;
        m_nSubmitOptions = 0;
        m_nIndexOnStore = 0;

        // Gives the property-value collection a reference to this card. The card implements the
        // mapped-property methods found at the end of this class.
        m_pPropValues.EnableCardMapping(this);

        // Starts with an empty location bag, so GetDocumentLocation returns a bag even before one
        // is set.
        m_spDocumentLocation = PortalObjectsFactory.CreatePropertyBag();

        OpenCode.Assert( null != pCatalog);
        m_InternalSession = session;
        m_pCatalog = pCatalog;
        m_spACL = spACL;
        m_lAccessLevel = nAccessLevel;
        // Default content language is taken from server configuration parameter 39. Serialize uses
        // the same parameter as its load default.
        m_bstrLanguage = (String)m_InternalSession.GetServerConfigParameter(39);
        m_userAssignedMeta = new XPHashtable();
    }

    /**
     * Writes the card to a property bag when storing is true, and reads it back otherwise.
     * Booleans are written as 0/1 ints, and missing keys fall back to the defaults given on each
     * load line.
     */
    public void Serialize(IXPPropertyBag spBag, boolean storing) {

    	// The localizable object handles the name, description and language first, in both
    	// directions, before the card's own keys.
    	m_LocalizedObject.Serialize(spBag, storing);
            if (storing) {
                PXDATE_SAVE(spBag, "CREATED", m_dtCreated);
                PXDATE_SAVE(spBag, "LASTMODIFIED", m_dtLastModified);
                PXINT_SAVE(spBag, "LASTMODIFIEDBY", m_lLastModifiedByUserID);
                PXINT_SAVE(spBag, "OWNERID", m_lOwnerID);
                PXINT_SAVE(spBag, "DATASOURCEID", m_lDataSourceID);
                PXINT_SAVE(spBag, "CRAWLERID", m_lCrawlerID);
                PXINT_SAVE(spBag, "DOCUMENTTYPEID", m_lDocumentTypeID);
                PXINT_SAVE(spBag, "NEVERINDEX", (m_bNEVERUpdateFullTextIndex ? 1 : 0));
                PXINT_SAVE(spBag, "OVERWRITEDESC", (m_bOverwriteDescription ? 1 : 0));
                PXINT_SAVE(spBag, "OVERWRITENAME", (m_bOverwriteName ? 1 : 0));
                PXSTRING_SAVE(spBag, "IMAGEUUID", m_bstrImageUUID);
                PXSTRING_SAVE(spBag, "CONTENTLANGUAGE", m_bstrLanguage);
                PXSTRING_SAVE(spBag, "CRAWLERTAG", m_bstrCrawlerTag);
                PXPROPERTYBAG_SAVE(spBag, "DOCLOCATIONBAG", m_spDocumentLocation);
                PXSTRING_SAVE(spBag, "DOCSIGNATURE", m_strDocumentSignature);
                PXSTRING_SAVE(spBag, "DOCURL", m_strURL);
                // Property values go into a nested bag under PROPVALUES rather than being
                // flattened into the card's own keys.
                IXPPropertyBag spTempBag = PortalObjectsFactory.CreatePropertyBag();
                m_pPropValues.InternalSerialize(spTempBag, true,true);
                PXPROPERTYBAG_SAVE(spBag, "PROPVALUES", spTempBag);
            }
            else {
                // A missing CREATED key gives the current time, and LASTMODIFIED then defaults to
                // that same freshly loaded creation time.
                m_dtCreated = PXDATE_LOAD(spBag, "CREATED", new XPDateTime());
                m_dtLastModified = PXDATE_LOAD(spBag, "LASTMODIFIED", m_dtCreated);
                m_lLastModifiedByUserID = PXINT_LOAD(spBag, "LASTMODIFIEDBY", m_lLastModifiedByUserID);
                // A missing OWNERID loads as 0, not as the current user the constructor assigned.
                m_lOwnerID = PXINT_LOAD(spBag, "OWNERID", 0);
                m_lDataSourceID = PXINT_LOAD(spBag, "DATASOURCEID", 0);
                m_lCrawlerID = PXINT_LOAD(spBag, "CRAWLERID", 0);
                m_lDocumentTypeID = PXINT_LOAD(spBag, "DOCUMENTTYPEID", 0);
                m_bNEVERUpdateFullTextIndex = PXINT_LOAD(spBag, "NEVERINDEX", 0) != 0;
                // OVERWRITEDESC defaults to 1 on load, so older bags without the key keep
                // accepting mapped descriptions.
                m_bOverwriteDescription = PXINT_LOAD(spBag, "OVERWRITEDESC", 1) != 0;
                // OVERWRITENAME defaults to 0 on load, which differs from the constructor's true.
                // A bag without the key yields a card whose name mapped values won't replace.
                m_bOverwriteName = PXINT_LOAD(spBag, "OVERWRITENAME", 0) != 0;
                // UUID is only read here; if the bag lacks it, the current value stays.
                m_strObjectUUID = PXSTRING_LOAD(spBag, "UUID", m_strObjectUUID);
                m_bstrImageUUID = PXSTRING_LOAD(spBag, "IMAGEUUID", "");
                // A missing CONTENTLANGUAGE falls back to server configuration parameter 39, the
                // same default the constructor uses.
                m_bstrLanguage = PXSTRING_LOAD(spBag, "CONTENTLANGUAGE", (String)m_InternalSession.GetServerConfigParameter(39));
                m_bstrCrawlerTag = PXSTRING_LOAD(spBag, "CRAWLERTAG", m_bstrCrawlerTag);
                m_spDocumentLocation = PXPROPERTYBAG_LOAD(spBag, "DOCLOCATIONBAG", m_spDocumentLocation);
                m_strDocumentSignature = PXSTRING_LOAD(spBag, "DOCSIGNATURE", m_strDocumentSignature);
                m_strURL = PXSTRING_LOAD(spBag, "DOCURL", m_strURL);
                IXPPropertyBag spTempBag =
                    (IXPPropertyBag)spBag.ReadAsIXPPropertyBag("PROPVALUES");
                // PROPVALUES is optional. Without it, the property values keep whatever they held
                // before.
                if (null != spTempBag) {
                    m_pPropValues.InternalSerialize(spTempBag, false,true);
                }
                // Marks the card as loaded from storage, which is reported through card setting
                // 17.
                m_bExistingCard = true;
            }
    }

    /**
     * Returns the metadata table itself, not a copy, so changes made by the caller show up on this
     * card.
     */
    public XPHashtable getUserAssignedMetadata() {
		return m_userAssignedMeta;
	}
    public void setUserAssignedMetadata(XPHashtable value) {
    	m_userAssignedMeta=value;
    }

    /**
     * The card counts as dirty when the base object, the property values or a loaded ACL is dirty.
     * A change in either child therefore makes Store persist the whole card.
     */
    public boolean GetDirty() {
        if (super.GetDirty()) {
            return true;
        }
        IPTPersist spPersist = (IPTPersist) m_pPropValues;
        if ( spPersist.GetDirty() ) {
            return true;
        }

        spPersist = (IPTPersist)m_spACL;
        if(null != spPersist && spPersist.GetDirty()) {
            return true;
        }
        return false;
    }

    /**
     * Setting dirty stamps m_dtLastModified with the current time. Clearing dirty also clears the
     * property values and any loaded ACL, so the next GetDirty returns false.
     */
    public void SetDirty(boolean bDirty) {
        if (bDirty) {
            super.SetDirty(true);
            m_dtLastModified = new XPDateTime();
        } else {
            super.SetDirty(false);
            IPTPersist spPersist = (IPTPersist) m_pPropValues;
            spPersist.SetDirty(false);
            spPersist = (IPTPersist)m_spACL;
            if(null != spPersist ){
                spPersist.SetDirty(false);
            }
        }
    }

    /**
     * Reads a numeric card setting under the object's synchronization lock; boolean flags come
     * back as 0 or 1. Settings 3, 10, 12 and 16, and unknown keys, fall to the default branch and
     * throw.
     */
    public int GetCardSettingsAsInt(int setting) {
        try {
            int v=0;
            // All setting getters and setters share this lock, so a read never sees a setter's
            // switch half done.
            synchronized (GetSynchronizeLock()) {
                switch (setting) {

                    // Example: with m_lObjectID 0 and m_lTemporaryObjectID 42 this yields 42; once
                    // a real id is assigned it yields 0.
                    case 1: // temporary object id (0 if not set)
                    {
                        // only while no real object id has been assigned
                        if ((0 == m_lObjectID) && (0 != m_lTemporaryObjectID)) {
                            v= m_lTemporaryObjectID;
                        }
                    }
                    break;

                    case 2: // force reindex
                    {
                        v = (m_bForceReindex ? 1 : 0);
                    }
                    break;

                    case 4: // inherit permissions from parent folders
                    {
                        v = (m_bInheritParentFolderPermissions ? 1 : 0);
                    }
                    break;

                    case 5: // approved when added to parents
                    {
                        v = (m_bAddToParentsApproved ? 1 : 0);
                    }
                    break;

                    case 6: // update full-text index
                    {
                        v = (m_bUpdateFullTextIndex ? 1 : 0);
                    }
                    break;

                    case 7: // never update full-text index
                    {
                        v = (m_bNEVERUpdateFullTextIndex ? 1 : 0);
                    }
                    break;

                    case 8: // overwrite description with mapped value
                    {
                        v = (m_bOverwriteDescription ? 1 : 0);
                    }
                    break;

                    case 9: // complete the URL on store
                    {
                        v = (m_bCompleteURLOnStore ? 1 : 0);
                    }
                    break;

                    case 11: // unclassified card
                    {
                        v = (m_bUnclassifiedCard ? 1 : 0);
                    }
                    break;

                    case 13: // card url is relative
                    {
                        v = (IsRelativeDocURL(m_strURL) ? 1 : 0);
                    }
                    break;

                    case 14: // overwrite card name with mapped value
                    {
                        v = (m_bOverwriteName ? 1 : 0);
                    }
                    break;

                    case 15: // description already set
                    {
                        v = (m_bDescriptionAlreadySet ? 1 : 0);
                    }
                    break;

                    case 17: // the card was previously serialized
                    {
                        v = (m_bExistingCard ? 1 : 0);
                    }
                    break;

                    case 100: // index on store
                    {
                        // Returns the raw stored number, not a 0/1 flag.
                        v = m_nIndexOnStore;
                    }
                    break;

                    case PT_CARD_SETTINGS_dot_PT_CARD_SUBMIT_OPTIONS: // submit options
                    {
                        v = m_nSubmitOptions;
                    }
                    break;

                    default : {
                String message = "Card::get_Cardsettings: Unsupported card setting.";
                // The thrown error is caught below, logged, and rethrown as an XPException naming
                // this method and the setting.
                throw ThrowException(message,-2147024809);
            }
                } // switch
            }
            return v;
        } catch (Exception exc) {
            // Every setting accessor follows this pattern: describe the call and its arguments,
            // log a warning, and wrap the original exception.
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetCardSettingsAsInt",
            												"setting", new Integer(setting)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Object-typed counterpart of GetCardSettingsAsInt. It returns Integer 0/1 for flags, strings
     * for settings 10, 12 and 16, and an array for 3. Key 199 (submit options) is not handled here
     * and throws.
     */
    public Object GetCardSettingsAsObject(int setting) {
        try {
            Object v = null;
            synchronized (GetSynchronizeLock()) {
                switch (setting) {

                    case 1: // temporary object id (0 if not set)
            {
                        // only while no real object id has been assigned
                        if ((0 == m_lObjectID) && (0 != m_lTemporaryObjectID)) {
                            // Stays null when no temporary id applies. This differs from the int
                            // getter, which returns 0.
                            v= new Integer(m_lTemporaryObjectID);
                        }
                    }
                    break;

                    case 2: // force reindex
            {
                        v= (m_bForceReindex?new Integer(1):new Integer(0));
                    }
                    break;

                    case 3: // parent folder IDs
            {
                        // Parent folder ids come back as an Object array of boxed Integers.
                        v= m_arParentFolderIDs.ToArray();
                    }
                    break;

                    case 4: // inherit permissions from parent folders
            {
                        v= (m_bInheritParentFolderPermissions?new Integer(1):new Integer(0));
                    }
                    break;

                    case 5: // approved when added to parents
            {
                        v= (m_bAddToParentsApproved?new Integer(1):new Integer(0));
                    }
                    break;

                    case 6: // update full-text index
            {
                        v= (m_bUpdateFullTextIndex?new Integer(1):new Integer(0));
                    }
                    break;

                    case 7: // never update full-text index
            {
                        v= (m_bNEVERUpdateFullTextIndex?new Integer(1):new Integer(0));
                    }
                    break;

                    case 8: // overwrite description with mapped value
            {
                        v= (m_bOverwriteDescription?new Integer(1):new Integer(0));
                    }
                    break;

                    case 9: // complete the URL on store
            {
                        v= (m_bCompleteURLOnStore?new Integer(1):new Integer(0));
                    }
                    break;

                    case 10: // provider URL info
            {
                        v= m_bstrProviderURLInfo;
                    }
                    break;

                    case 11: // unclassified card
            {
                        v= (m_bUnclassifiedCard?new Integer(1):new Integer(0));
                    }
                    break;

                    case 12: // URL string
            {
                        v= m_strURL;
                    }
                    break;

                    case 13: // card url is relative
            {
                        v= (IsRelativeDocURL(m_strURL)?new Integer(1):new Integer(0));
                    }
                    break;

                    case 14: // overwrite card name with mapped value
            {
                        v= (m_bOverwriteName?new Integer(1):new Integer(0));
                    }
                    break;

                    case 15: // description already set
            {
                        v= (m_bDescriptionAlreadySet?new Integer(1):new Integer(0));
                    }
                    break;

                    case 16: // old result XML
            {
                        // Null until setting 16 has been set through SetCardSettings.
                        v= m_strOldXML;

                    }
                    break;

                    case 17: // the card was previously serialized
            {
                        v= (m_bExistingCard?new Integer(1):new Integer(0));
                    }
                    break;

                    case 100: // index on store
            {
                        v= new Integer(m_nIndexOnStore);
                    }
                    break;

                    default: {
                String message = "Card::get_Cardsettings: Unsupported card setting.";
                throw ThrowException(message,-2147024809);
            }

                } // switch
            }
            return v;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetCardSettingsAsObject",
            												"setting", new Integer(setting)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Only setting 3, the parent folder ids, is available as an array; every other key throws.
     */
    public Object[] GetCardSettingsAsObject1DArray(int setting) {
        try {
            Object[] v = null;
            synchronized (GetSynchronizeLock()) {
                switch (setting) {

                    case 3: // parent folder IDs
                    {
                        v= m_arParentFolderIDs.ToArray();
                    }
                    break;

                    default: {
                        String message = "Card::get_Cardsettings: Unsupported card setting.";
                        throw ThrowException(message,-2147024809);
                    }

                } // switch
            }
            return v;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetCardSettingsAsObject1DArray",
            												"setting", new Integer(setting)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }


    /**
     * String-valued settings 10, 12 and 16. Other keys throw, and the value returned may be null
     * when nothing has been set.
     */
    public String GetCardSettingsAsString(int setting) {
        try {
            String v;
            synchronized (GetSynchronizeLock()) {
                switch (setting) {

                    case 10: // provider URL info
                    {
                        v=  m_bstrProviderURLInfo;
                    }
                    break;

                    case 12: // URL string
                    {
                        // Returns the URL exactly as stored, without the relative-prefix expansion
                        // that GetDocumentURL applies.
                        v= m_strURL;
                    }
                    break;

                    case 16: // old result XML
                    {
                        v= m_strOldXML;

                    }
                    break;

                    default: {
                String message = "Card::get_Cardsettings: Unsupported card setting.";
                throw ThrowException(message,-2147024809);
            }

                } // switch
            }
            return v;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetCardSettingsAsString",
            												"setting", new Integer(setting)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetContentLanguage() {
        try {

            // The language as normalized by SetContentLanguage, or as loaded by Serialize or
            // Import.
            return m_bstrLanguage;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetContentLanguage"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetCrawlerID() {
        try {
            return m_lCrawlerID;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetCrawlerID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetCrawlerTag() {

        try{
            return m_bstrCrawlerTag;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetCrawlerTag"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetDataSourceID() {
        try {

            return m_lDataSourceID;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetDataSourceID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public IXPPropertyBag GetDocumentLocation() {
        try {

            return m_spDocumentLocation;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetDocumentLocation"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetDocumentSignature() {
        try {

            return m_strDocumentSignature;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetDocumentSignature"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetDocumentTypeID() {

        try {
            return m_lDocumentTypeID;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetDocumentTypeID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetDocumentURL() {
        try {

            {
                if (IsRelativeDocURL(m_strURL)) {
                    String bstrURL = MakeNonRelativeDocURL(m_InternalSession.GetRelativeDocURLPrefix(), m_strURL);
                    return bstrURL;
                }
                else {
                    return m_strURL;
                }
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetDocumentURL"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Creates the temp file on first use and returns the same instance on later calls.
     */
    public IPTTempfile GetIndexFile() {
        try {

            if (null == m_spIndexFile) {
                m_spIndexFile = PortalObjectsFactory.CreateTempfile();
            }
            return m_spIndexFile;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetIndexFile"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public IPTCardPropertyValues GetPropertyValues() {
        try {

            return (IPTCardPropertyValues)m_pPropValues;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetPropertyValues"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Opens the data source named by m_lDataSourceID through the session's data-source manager and
     * lets it refresh this card in memory. The card therefore needs a valid data source id and a
     * live session.
     */
    public void Refresh(boolean bSummarize, boolean bForceRefresh) {
        try {

            // Throws when the session is gone, before GetServerContext could return null.
            CheckSessionAvailable();

            IPTSession spSession = GetServerContext().GetSession();

            IPTObjectManager spDataSourceManager = (IPTObjectManager) spSession.GetDataSources();

            IPTDataSource spDataSource = (IPTDataSource) spDataSourceManager.Open(m_lDataSourceID, false);

            spDataSource.RefreshCardInMemory(this,
                bSummarize,
                bForceRefresh, null);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.Refresh",
            												"bSummarize", new Boolean(bSummarize),
                                                            "bForceRefresh", new Boolean(bForceRefresh)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Sets one of the string settings, 10 or 16. Any other key goes to the error path.
     */
    public void SetCardSettings(int Setting, String vValue) {
        try {

            synchronized (GetSynchronizeLock()) {
                String      v = vValue;
                switch (Setting) {

                    case 10: // provider URL info
                    {
                        m_bstrProviderURLInfo = v;
                    }
                    break;

                    case 16: // old result XML
                    {
                        m_strOldXML = v;
                    }
                    break;

                    default: {
                ThrowException("Card::put_CardSettings: Unsupported server context setting.",-2147024809);
            }
                } // switch
                // A supported setting marks the card dirty and updates the last-modified time
                // while still holding the lock.
                SetDirty(true);
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetCardSettings",
            												"Setting", new Integer(Setting),
                                                            "vValue", vValue});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }


    /**
     * Sets an int card setting under the shared lock. Boolean flags treat any nonzero value as
     * true, and every accepted setting marks the card dirty.
     */
    public void SetCardSettings(int Setting, int vValue) {
        try {

            synchronized (GetSynchronizeLock()) {
                int        v = vValue;
                switch (Setting) {
                    case 1: // temporary object id
                    {
                        // A temporary id may be assigned only once, and only while the card has no
                        // real object id.
                        OpenCode.Assert(0 == m_lObjectID && 0 == m_lTemporaryObjectID);
                        m_lTemporaryObjectID = v;
                    }
                    break;

                    case 2: // force reindex
                    {
                        m_bForceReindex = (v != 0);
                    }
                    break;

                    case 3: // single parent folder ID
                    {
                        // A single id replaces the whole parent folder list, so the card ends up
                        // with exactly one parent.
                        m_arParentFolderIDs.Clear();
                        m_arParentFolderIDs.Add(new Integer(v));
                    }
                    break;

                    case 4: // inherit permissions from parent folders
                    {
                        m_bInheritParentFolderPermissions = (v != 0);
                    }
                    break;

                    case 5: // approved when added to parents
                    {
                        m_bAddToParentsApproved = (v != 0);
                    }
                    break;

                    case 6: // update full-text index (ignored if never-index is set)
                    {
                        // While never-index is set, the request is dropped silently. Example:
                        // setting 7 to 1, then 6 to 1, leaves update-index false.
                        if (!m_bNEVERUpdateFullTextIndex) {
                            m_bUpdateFullTextIndex = (v != 0);
                        }
                    }
                    break;

                    case 7: // never update full-text index
                    {
                        m_bNEVERUpdateFullTextIndex = (v != 0);
                        // Turning never-index on also cancels any pending index update. Turning it
                        // off leaves the update flag unchanged.
                        if (m_bNEVERUpdateFullTextIndex) {
                            m_bUpdateFullTextIndex = false;
                        }
                    }
                    break;

                    case 8: // overwrite description with mapped value
                    {
                        m_bOverwriteDescription = (v != 0);
                    }
                    break;

                    case 9: // complete the URL on store
                    {
                        m_bCompleteURLOnStore = (v != 0);
                    }
                    break;

                    case 11: // unclassified card
                    {
                        m_bUnclassifiedCard = (v != 0);
                    }
                    break;

                    case 14: // overwrite card name with mapped value
                    {
                        m_bOverwriteName = (v != 0);
                    }
                    break;

                    case 15: // description already set
                    {
                        m_bDescriptionAlreadySet = (v != 0);
                    }
                    break;

                    case 100: // index on store
                    {
                        // Stored without validation; Import later overwrites it with 1.
                        m_nIndexOnStore = v;
                    }
                    break;

                    case PT_CARD_SETTINGS_dot_PT_CARD_SUBMIT_OPTIONS: // submit options
                    {
                        m_nSubmitOptions = v;
                    }
                    break;

                    default: {
                ThrowException("Card::put_CardSettings: Unsupported server context setting.",-2147024809);
            }

                } // switch
                SetDirty(true);
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetCardSettings",
            													"Setting", new Integer(Setting),
                                                            	"vValue", new Integer(vValue)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }


    /**
     * Replaces the parent folder list with every id in the array, in the array's order. Example:
     * {10, 11} gives a list of 10 then 11.
     */
    public void SetCardSettings(int Setting, int[] vValue) {
        try {

            synchronized (GetSynchronizeLock()) {
                int [] v = vValue;
                switch (Setting) {
                    case 3: // parent folder IDs
                    {
        				// At least one parent folder ID is required
                        if (0 == v.length) {
                        	String errorMsg = "Cards must be given at least one parent folder";
                            throw ThrowException(errorMsg,-2147024809);
                        }
                        // The check above runs before Clear, so a rejected empty array leaves the
                        // previous parents in place.
                        m_arParentFolderIDs.Clear();
                        for(int i=0;i<v.length;i++)
                        {
                            m_arParentFolderIDs.Add(new Integer(v[i]));
                        }
                    }
                    break;

                    default: {
                ThrowException("Card::put_CardSettings: Unsupported server context setting.",-2147024809);
            }

                } // switch
                SetDirty(true);
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc,  new Object[] {"PTCard.SetCardSettings",
													"Setting", new Integer(Setting),
                                                    "vValue", vValue});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }


    /**
     * Normalizes the language code before storing it. Codes that start with neither "zh" nor "kok"
     * are cut to their first two letters in lower case, for example "EN-us" becomes "en". Codes
     * starting with "zh" or "kok" keep their case and have '-' changed to '_', for example "zh-TW"
     * becomes "zh_TW" and "kok-IN" becomes "kok_IN".
     */
    public void SetContentLanguage(String bstrLanguage) {
        try {

            String strLang = bstrLanguage;
            int nLen = strLang.length();
            // The length test keeps the three-character substring from being taken on a two-letter
            // code such as "de", which goes straight to the two-letter branch.
            if ((false == strLang.substring(0, 2).equalsIgnoreCase("zh")) &&
                ((nLen <= 2) || (false == strLang.substring(0, 3).equalsIgnoreCase("kok")))) {
                // map back to 2-letter
                strLang = XPStringUtility.ToLowerCase(strLang.substring(0, 2));
            } else {
                // keep case, only replace '-' with '_'
                strLang = Global.Replace(strLang, '-', '_');
            }
            // A card that already exists (lock state not 2) whose language actually changes,
            // compared ignoring case, is flagged for reindexing. New cards skip this because they
            // have not been indexed yet.
            if ((2 != LockState())
                && ( 0 != strLang.compareToIgnoreCase(m_bstrLanguage) ) ) {
                logger.Info("PTCard::put_ContentLanguage changing card status for full text indexing");
                m_bForceReindex = true;
            }
            m_bstrLanguage = strLang;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetContentLanguage",
            												"bstrLanguage", bstrLanguage});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Stores the crawler id without validation and marks the card dirty.
     */
    public void SetCrawlerID(int lCrawlerID) {
        try {

            m_lCrawlerID = lCrawlerID;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetCrawlerID",
            												"lCrawlerID", new Integer(lCrawlerID)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Updates the crawler tag. A change on an existing card forces a full-text reindex.
     */
    public void SetCrawlerTag(String strCrawlerTag) {
        try {

           // A null tag resets the field to empty and returns early, without marking the card
           // dirty and without the reindex check.
           if(null==strCrawlerTag){
                m_bstrCrawlerTag="";
                return;
           }

           // The comparison ignores case, so "Tag" to "tag" changes the stored text but does not
           // trigger a reindex.
           if ( (2 != GetLockState())  &&
                (0 != XPStringUtility.CompareIgnoreCase(strCrawlerTag, m_bstrCrawlerTag)  )
                ) {
               logger.Info("CPTCard::put_CrawlerTag changing card status for full text indexing");
               m_bForceReindex = true;
           }
           m_bstrCrawlerTag = strCrawlerTag;

           SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetCrawlerTag",
            												"strCrawlerTag", strCrawlerTag});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Stores the data source id that Refresh and Export later use to reference the data source.
     */
    public void SetDataSourceID(int lDataSourceID) {
        try {
            m_lDataSourceID = lDataSourceID;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetDataSourceID",
            												"lDataSourceID", new Integer(lDataSourceID)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Stores the caller's bag reference directly. Later changes made to that bag through the
     * caller's reference show up in this card.
     */
    public void SetDocumentLocation(IXPPropertyBag vDocumentLocationBagAsXML) {
        try {
            m_spDocumentLocation = vDocumentLocationBagAsXML;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetDocumentLocation",
            												"vDocumentLocationBagAsXML", vDocumentLocationBagAsXML});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Parses XML into a fresh bag. If parsing fails, the exception is wrapped and the previous
     * location stays in place.
     */
    public void SetDocumentLocation(String vDocumentLocationBagAsXML) {
        try {
            IXPPropertyBag bag = PortalObjectsFactory.CreatePropertyBag();
            bag.LoadFromXML(vDocumentLocationBagAsXML);
            m_spDocumentLocation = bag;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetDocumentLocation",
            												"vDocumentLocationBagAsXML", vDocumentLocationBagAsXML});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public void SetDocumentSignature(String bstrDocumentSignature) {
        try {
            m_strDocumentSignature = bstrDocumentSignature;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetDocumentSignature",
            												"bstrDocumentSignature", bstrDocumentSignature});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * The document type may be set only once, to a value from 100 to 2147483632 inclusive.
     * Example: from 0, setting 150 stores it; setting 150 again only logs; setting 200 afterwards
     * throws.
     */
    public void SetDocumentTypeID(int lDocumentTypeID) {
        try {
            if (100 > lDocumentTypeID ||
                2147483632 < lDocumentTypeID) {
                ThrowException ("Invalid Document Type ID",-2147024809);
            }
            // Repeating the current value is a no-op that does not mark the card dirty.
            if (m_lDocumentTypeID == lDocumentTypeID ) {
                logger.Info("CPTCard::SetDocumentTypeID Document Type ID already set to: " + lDocumentTypeID);
                return;
            }
            if (m_lDocumentTypeID != 0 ) { // can only be set once
                ThrowException ("This Card already has a Document Type ID",-2147024809);
            }
            m_lDocumentTypeID = lDocumentTypeID;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetDocumentTypeID",
            												"lDocumentTypeID", new Integer(lDocumentTypeID)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * URLs longer than 1020 characters are rejected. A null URL fails at the length call, and the
     * failure is wrapped like any other error.
     */
    public void SetDocumentURL(String bstrDocumentURL) {
        try {
            if (bstrDocumentURL.length() > 1020) {
                String message = "URL exceeds maximum permitted length (1020)." ;
                ThrowException(message,-2147024809);
            }
            m_strURL = bstrDocumentURL;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetDocumentURL",
            												"bstrDocumentURL", bstrDocumentURL});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Cards have no admin folder, so both the getter and the setter always throw.
     */
    public int GetAdminFolderID() {
        try {
            String message = "PTCard does not support this method." ;
            throw ThrowException(message,-2147467263);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetAdminFolderID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetClassID() {
        // Class id for cards. GetObjectClass, GetACL and LockObject use the same value.
        return 18;
    }

    public XPDateTime GetCreated() {
        try {
            return m_dtCreated;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetCreated"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetImageUUID() {
        try {
            return m_bstrImageUUID;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetImageUUID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public XPDateTime GetLastModified() {
        try {
            return m_dtLastModified;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetLastModified"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public IPTObjectProperties GetObjectProperties() {
        // Cards expose no separate object-properties object; callers receive null.
        return null;
    }

    public void SetAdminFolderID(int nAdminFolderID) {
        try {
            String message = "PTCard does not support this method." ;
            throw ThrowException(message,-2147467263);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetAdminFolderID",
            												"parm1", new Integer(nAdminFolderID)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public void SetImageUUID(String bstrImageUUID) {
        try {
            m_bstrImageUUID = bstrImageUUID;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetImageUUID",
            												"bstrImageUUID", bstrImageUUID});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Rejects a time earlier than the creation time. Example: created at t=1000 ms, setting 999
     * throws, while setting 1000 or later is accepted.
     */
    public void SetLastModified(XPDateTime dtLastModified) {
        try {
            XPDateTime l_dtLastModified = dtLastModified;
            if (m_dtCreated.GetTimeInMilliSeconds() > l_dtLastModified.GetTimeInMilliSeconds()) {
                ThrowException ("Trying to set an older date",-2147024809);
            }
            m_dtLastModified = l_dtLastModified;
            // SetDirty(true) overwrites the last-modified time with the current time, so the value
            // just assigned above does not survive this call.
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetLastModified",
            												"dtLastModified", dtLastModified});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * The plain and localized getters return the same value because the card holds a single
     * non-localized name and description.
     */
    public String GetDescription() {
        try {
            return m_LocalizedObject.GetDescription();
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetDescription"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Cards are never localized; Export and Import check this before touching localization data.
     */
    public boolean GetIsLocalized() {
        return false;
    }

    public String GetLocalizedDescription() {
        try {
            return m_LocalizedObject.GetDescription();
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetLocalizedDescription"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Per-language name and description arrays are not supported; these getters and the matching
     * setters always throw.
     */
    public Object[][] GetLocalizedDescriptions() {
        try {
            String message = "PTCard does not support this method." ;
            throw ThrowException(message,-2147467263);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetLocalizedDescriptions"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetLocalizedName() {
        try {
            return m_LocalizedObject.GetName();
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetLocalizedName"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public Object[][] GetLocalizedNames() {
        try {
            String message = "PTCard does not support this method." ;
            throw ThrowException(message,-2147467263);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetLocalizedNames"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetName() {
        try {
            return m_LocalizedObject.GetName();
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetName"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetPrimaryLang() {
        try {
            return m_LocalizedObject.GetPrimaryLang();
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetPrimaryLang"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public boolean GetSupportsLocalization() {
        return false;
    }

    /**
     * Replaces tabs and newlines with spaces, limits the text to 255 characters, and stores it.
     * Example: "line1\nline2" is stored as "line1 line2".
     */
    public void SetDescription(String bstrDescription) {
        try {
            String strDescription = bstrDescription;
            strDescription = Global.Replace(strDescription, '\t', ' ');
            strDescription = Global.Replace(strDescription, '\n', ' ');
            // Disallow long descriptions
            strDescription = Global.FancyTrimString(strDescription, 255);
            m_LocalizedObject.SetDescription(strDescription);
            // Marks the description as user-set, so later mapped values (SetMappedPropertyValue
            // case 2) no longer replace it.
            m_bOverwriteDescription = false;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetDescription",
            												"bstrDescription", bstrDescription});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public void SetIsLocalized(boolean bIsLocalized) {
        try {
            String message = "PTCard does not support this method." ;
            throw ThrowException(message,-2147467263);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetIsLocalized",
            												"parm1", new Boolean(bIsLocalized)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public void SetLocalizedDescriptions(Object[][] vLocalizedDescriptions) {
        try {
            String message = "PTCard does not support this method." ;
            throw ThrowException(message,-2147467263);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetLocalizedDescriptions",
            												"parm1", vLocalizedDescriptions});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public void SetLocalizedNames(Object[][] vLocalizedNames) {
        try {
            String message = "PTCard does not support this method." ;
            throw ThrowException(message,-2147467263);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetLocalizedNames",
            												"parm1", vLocalizedNames});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Trims the name, turns tabs and newlines into spaces, cuts it to 255 characters or
     * substitutes "<no title>" when empty, validates it, then stores it. Example: "  Q1\tReport "
     * becomes "Q1 Report".
     */
    public void SetName(String bstrName) {
        try {
            String strProposedName = bstrName.trim();
            strProposedName = Global.Replace(strProposedName, '\t', ' ');
            strProposedName = Global.Replace(strProposedName,'\n', ' ');

            // Trimming happens before the tab replacement, so a name that ends in a tab keeps a
            // trailing space.
            if(strProposedName.length()>255)
                strProposedName = strProposedName.substring(0, 255);	// Disallow long names
            else if(strProposedName.length()==0)
                strProposedName="<no title>";


            // The name is checked by Global.VerifyValidName; if that check fails, the wrapped
            // error leaves the old name unchanged.
            Global.VerifyValidName(strProposedName, 255, "");
            m_LocalizedObject.SetName(strProposedName);
            // Marks the name as user-set, so later mapped names are ignored unless the caller
            // restores the flag, as SetMappedPropertyValue does.
            m_bOverwriteName = false;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetName",
            												"bstrName", bstrName});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Passes the language to the localizable object under the shared lock and marks the card
     * dirty.
     */
    public void SetPrimaryLang(String bstrPrimaryLang) {
        try {
            synchronized(GetSynchronizeLock()) {
                m_LocalizedObject.SetPrimaryLang(bstrPrimaryLang);
                SetDirty(true);
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetPrimaryLang",
            												"bstrPrimaryLang", bstrPrimaryLang});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Loads the access list from the catalog the first time it is needed, using the card's class
     * id and current object id, then caches it. On a new card the lookup uses object id 0.
     */
    public IPTAccessList GetACL() {
        try {
            if (null == m_spACL) {
                m_spACL = m_pCatalog.GetACL(18, m_lObjectID);
            }
            return m_spACL;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetACL"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetAccessLevel() {
        try {
            return m_lAccessLevel;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetAccessLevel"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetLastModifiedBy() {
        try {
            return m_lLastModifiedByUserID;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetLastModifiedBy"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Public wrapper around LockState that adds the usual error wrapping.
     */
    public int GetLockState() {
        try {
            return LockState();
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetLockState"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetObjectID() {
        try {
            return m_lObjectID;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetObjectID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public int GetOwnerID() {
        try {
            return m_lOwnerID;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetOwnerID"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public IPTSession GetSession() {
        try {
            // Goes through the internal session, so a card without a session fails here and the
            // error is wrapped.
            return (IPTSession)GetInternalSession().GetSession();
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetSession"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Alias for GetServerContextSettings.
     */
    public int GetSettings(int setting) {
        return GetServerContextSettings(setting);
    }

    /**
     * Reports server-context settings: 1 is unique naming, and 3 reports whether a loaded ACL is
     * dirty (0 when none is loaded). Every other key throws.
     */
    public int GetServerContextSettings(int setting) {
        try {
            String message = null;
            synchronized(GetSynchronizeLock()) {

                switch (setting) {

                    case 1: // unique naming
                    {
                        return (m_bUniqueNaming ? 1 : 0);
                    }
                    case 3: // ACL dirty
                    {
                        boolean bDirty = false;
                        if (null != m_spACL) {
                            bDirty = ((IPTPersist)m_spACL).GetDirty();
                        }
                        return (bDirty ? 1 : 0);
                    }
                    default: {
                        message = "Unsupported server context setting." ;
                        throw ThrowException(message,-2147024809);

                    }
                }
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetServerContextSettings",
            												"setting", new Integer(setting)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }


    /**
     * Takes an object lock on an existing card the user may edit. It refuses when already locked
     * (state 1), when the card is new (state 2), or when the access level is below 7.
     */
    public boolean LockObject() {
        try {
            if (1 == LockState()) {
                ThrowException("Object already locked.",-2147205113);
            }
            if (2 == LockState()) {
                ThrowException("New object can be locked only after storing.",-2147205113);
            }
            if (m_lAccessLevel<7) {
                ThrowException("No permission to modify this object.",-2147024891 /*E_ACCESSDENIED*/);
            }
            // Returns true only when PTObjectLock handed back a lock. A null result leaves the
            // card unlocked and returns false instead of throwing.
            m_spLock = PTObjectLock.LockObject(m_InternalSession, 18, m_lObjectID);
            if (null != m_spLock)
            {
                return true;
            }
            return false;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.LockObject"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Despite its parameter name, the value stored is the id of the last modifying user.
     */
    public void SetLastModifiedBy(int lObjectID) {
        try {
            m_lLastModifiedByUserID = lObjectID;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetLastModifiedBy",
            												"lObjectID", new Integer(lObjectID)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * The object id can be assigned only once. Once it is nonzero, LockState stops reporting 2
     * (new).
     */
    public void SetObjectID(int lObjectID) {
        try {
            if (0 == m_lObjectID) {
                m_lObjectID = lObjectID;
            }
            else {
                ThrowException("Already set",-2147024891);
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetObjectID",
            												"lObjectID", new Integer(lObjectID)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Changing the owner requires an access level of at least 7, the same threshold LockObject
     * uses.
     */
    public void SetOwnerID(int lOwner) {
        try {
            if (GetAccessLevel()<7) {
                throw ThrowException("Card::put_OwnerIDL: Must have edit access to change owner" ,-2147024891);
            }
            m_lOwnerID = lOwner;
            SetDirty(true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetOwnerID",
            												"lOwner", new Integer(lOwner)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Alias for SetServerContextSettings.
     */
    public void SetSettings(int setting, int vValue) {
        SetServerContextSettings(setting, vValue);
    }

    /**
     * Only setting 1, unique naming, is writable. Nonzero means true, and the change marks the
     * card dirty.
     */
    public void SetServerContextSettings(int setting, int vValue) {
        try {
            String message = null;
            synchronized(GetSynchronizeLock()) {

                switch (setting) {
                    case 1: { // unique naming
                        m_bUniqueNaming = (vValue != 0);
                    }
                    break;
                    default: {
                        message = "Unsupported server context setting." ;
                        throw ThrowException(message,-2147024809);
                    }
                } // switch
                SetDirty(true);
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetServerContextSettings",
            												"setting", new Integer(setting),
                                                            "vValue", new Integer(vValue)});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Releases the lock; it is valid only in state 1. Clearing m_spLock returns LockState to 0.
     */
    public void UnlockObject() {
        try {
            if (1 != LockState()) {
                ThrowException("Object not in locked state.",-2147205112);
            }
            m_spLock.UnlockObject();
            m_spLock = null;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.UnlockObject"});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Builds a migration element with a BASE section (identity, owner, optional ACL) and a PTCARD
     * section (references, flags, URL, property values, parent folders, refresh info). The card
     * must be locked first.
     */
    public IPTMigrationElement Export(IXPPropertyBag spMigrationConfigBag) {
        try {
            IPTMigrationElement spME = null;
            synchronized(GetSynchronizeLock()) {
                spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
                boolean bStoring = true;
                // ACL export is on unless the config bag sets the flag to a value other than 1.
                boolean bExportACLs = 1 == PXINT_LOAD(spMigrationConfigBag, "PT_MIGRATEFLAG_EXPORT_ACLS", 1);
                // export EOD defaults to 1 if the bag does not set it
                boolean bExportEOD = 1 == PXINT_LOAD(spMigrationConfigBag, "PT_MIGRATEFLAG_EXPORT_EOD", 1);

                IPTServerContext spSC = GetServerContext();
                // Checked after the element is created but before anything is written, so an
                // unlocked card produces only the error.
                if (1 != spSC.GetLockState()) {
                    ThrowException("PTCard.Export(): Please lock the object before exporting it.", -2147024891); //E_ACCESSDENIED
                }

                spME.BeginComplexElement("BASE", bStoring);

                {
                    MigrationHelpers.PXSTRING_SAVE( spME, "UUID", m_strObjectUUID);

                    int lClassID = GetClassID();
                    spME.SetClassID(lClassID);
                    MigrationHelpers.PXSTRING_SAVE( spME, "NAME", GetName());
                    MigrationHelpers.PXSTRING_SAVE( spME, "DESCRIPTION", GetDescription());
                    MigrationHelpers.PXDATE_SAVE( spME, "CREATED", m_dtCreated);
                    MigrationHelpers.PXINT_SAVE( spME, "ISLOCALIZED", (GetIsLocalized() ? 1 : 0));
                    MigrationHelpers.PXSTRING_SAVE( spME, "LANG", GetPrimaryLang());

                    // The owner is written as a reference object rather than a raw id, so import
                    // can resolve it; Import treats an owner id of 0 as the importing user.
                    int lOwnerID = GetServerContext().GetOwnerID();

                    MigrationReference mrefOwner = new MigrationReference();
                    mrefOwner.SetDependencyType(9);
                    mrefOwner.SetClassID(1);
                    mrefOwner.SetObjectID(lOwnerID);

                    MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "OWNERID", mrefOwner);

                    if (bExportACLs) {
                        PTAccessList spAccessList = (PTAccessList) GetServerContext().GetACL();
                        spAccessList.Export(spME);
                    }

                    // GetIsLocalized returns false, so this section is not written for a card.
                    if(GetIsLocalized()) {
                        Object[][] vLocalizedNames = GetLocalizedNames();
                        Object[][] vLocalizedDescriptions = GetLocalizedDescriptions();


                        spME.BeginComplexElement("LOCALIZATION", bStoring);
                        String[] asColumnNames={"LANG","LOCALSTRING"};
                        if(null!=vLocalizedNames)
                        {
                            MigrationHelpers.PXARRAY2D_SAVE( spME, "NAMES", "ITEM", asColumnNames, vLocalizedNames);
                        }
                        if(null!=vLocalizedDescriptions)
                        {
                            MigrationHelpers.PXARRAY2D_SAVE( spME, "DESCRIPTIONS", "ITEM", asColumnNames, vLocalizedDescriptions);

                        }
                        spME.EndComplexElement("LOCALIZATION");
                    }
                }

                spME.EndComplexElement("BASE");

                spME.BeginComplexElement("PTCARD", bStoring);

                {
                    // The data source, crawler and document type are each written as references
                    // with their own class ids rather than as plain ints.
                    MigrationReference mrefDataSource = new MigrationReference();
                    mrefDataSource.SetDependencyType(1);
                    mrefDataSource.SetClassID(35);
                    mrefDataSource.SetObjectID(m_lDataSourceID);

                    MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "DATASOURCEID", mrefDataSource);
                }

                {
                    MigrationReference mrefCrawler = new MigrationReference();
                    mrefCrawler.SetDependencyType(1);
                    mrefCrawler.SetClassID(38);
                    mrefCrawler.SetObjectID(m_lCrawlerID);

                    MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "CRAWLERID", mrefCrawler);
                }

                {
                    MigrationReference mrefDocType = new MigrationReference();
                    mrefDocType.SetDependencyType(1);

                    mrefDocType.SetClassID(37);

                    mrefDocType.SetObjectID(m_lDocumentTypeID);

                    MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "DOCUMENTTYPEID", mrefDocType);
                }


                {
                    // These flags use the same key names as Serialize, so both formats stay
                    // aligned with Import.
                    MigrationHelpers.PXINT_SAVE( spME, "NEVERINDEX", m_bNEVERUpdateFullTextIndex ? 1 : 0);
                    MigrationHelpers.PXINT_SAVE( spME, "OVERWRITEDESC", m_bOverwriteDescription ? 1 : 0);
                    MigrationHelpers.PXINT_SAVE( spME, "OVERWRITENAME", m_bOverwriteName ? 1 : 0);
                }

                // Image UUID
                {
                    // Written as simple elements, which Import reads back with
                    // ReadSimpleElementAsString.
                    spME.WriteSimpleElement("IMAGEUUID", m_bstrImageUUID);
                }

                // Language
                {
                    spME.WriteSimpleElement("CONTENTLANGUAGE", m_bstrLanguage);
                }

                // CrawlerTag
                {
                    spME.WriteSimpleElement("CRAWLERTAG", m_bstrCrawlerTag);
                }

                {

                    MigrationHelpers.PXPROPERTYBAG_SAVE(spME, "DOCLOCATIONBAG", m_spDocumentLocation);
                    MigrationHelpers.PXSTRING_SAVE( spME, "DOCSIGNATURE", m_strDocumentSignature);
                    MigrationHelpers.PXSTRING_SAVE( spME, "DOCURL", m_strURL);
                }

                // Scalars:
                {
                    // The property-value collection writes its own entries into the same PTCARD
                    // section.
                    m_pPropValues.Export(spME);
                }

                {

                    // Export each category relationship

                    int nThisCardID = GetObjectID();
                    // Parent folders are read from the catalog's stored card paths, not from
                    // m_arParentFolderIDs. Unsaved changes to the in-memory list are therefore not
                    // exported.
                    IPTCatalog spCatalog = GetInternalSession().GetSession().GetCatalog();
                    IPTQueryResult spQR = spCatalog.QueryCardPaths(nThisCardID, true, true);
                    int lNumParentFolders = spQR.RowCount();

                    // The reference array and the approval-state array are built side by side, so
                    // entry i of each describes the same folder row.
                    MigrationReference[] arParentFolderIDs = new MigrationReference[lNumParentFolders];
                    int i = 0;

                    // parent folder references and their approval states
                    {
                        int nDependencyType = 5;
                        Object[] arApprovalStates = new Object[lNumParentFolders];
                        for (i = 0; i < lNumParentFolders; i++) {
                            arParentFolderIDs[i] = new MigrationReference();
                            arParentFolderIDs[i].SetDependencyType(nDependencyType);
                            arParentFolderIDs[i].SetClassID(17);
                            // Each result row gives the folder id from one column and its approval
                            // state from another.
                            arParentFolderIDs[i].SetObjectID(spQR.ItemAsInt(i, 1073741824));
                            int nApprovalState = spQR.ItemAsInt(i, 8388608);
                            arApprovalStates[i] = new Integer(nApprovalState);

                        }
                        String[] asApprovalColumnNames = {"VALUE"};
                        MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PARENTFOLDERIDS", arParentFolderIDs);
                        MigrationHelpers.PXARRAY1D_SAVE( spME, "APPROVALSTATES", "APPROVALSTATE", asApprovalColumnNames, arApprovalStates);
                    }

                }

                {
                    {
                        MigrationHelpers.PXINT_SAVE( spME, "FORCEREINDEX", m_bForceReindex ? 1 : 0);
                    }
                    {
                        MigrationHelpers.PXINT_SAVE( spME, "INSERTAPPROVED", m_bAddToParentsApproved ? 1 : 0);
                    }
                    {
                        MigrationHelpers.PXINT_SAVE( spME, "COMPLETEURLONSTORE", m_bCompleteURLOnStore ? 1 : 0);
                    }
                    {
                        spME.WriteSimpleElement("PROVIDERURLINFO", m_bstrProviderURLInfo);
                    }
                    {
                        MigrationHelpers.PXINT_SAVE( spME, "DESCRIPTIONALREADYSET", m_bDescriptionAlreadySet ? 1 : 0);
                    }
                    {
                        MigrationHelpers.PXINT_SAVE( spME, "INDEXONSTORE",m_nIndexOnStore);
                    }

                    // Export card refresh info

                    {
                        // Looks up the stored refresh info for this card through the card refresh
                        // agent. It is saved into a bag and embedded as REFRESHINFO.
                        int lThisCardID = GetServerContext().GetObjectID();
                        IPTCardRefreshAgent spCRA = (IPTCardRefreshAgent)GetInternalSession().GetSession().OpenGlobalObject(10, false);
                        IPTCardRefreshInfo spCRI = spCRA.GetCardRefreshInfo(lThisCardID);
                        IPTPersist spRefreshInfoPersist = (IPTPersist) spCRI;
                        IXPPropertyBag spRefreshBag = PortalObjectsFactory.CreatePropertyBag();
                        spRefreshInfoPersist.Save(spRefreshBag);
                        MigrationHelpers.PXPROPERTYBAG_SAVE( spME, "REFRESHINFO", spRefreshBag);
                    }

                }

                spME.EndComplexElement("PTCARD");
            }
            return spME;
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.Export",
            									     "spMigrationConfigBag", spMigrationConfigBag});
            logger.Warn(exc, message);
            throw XPException.GetInstance(message, exc);
        }

    }

/**
 * Same class id as GetClassID.
 */
public int GetObjectClass() {
    return 18;
}

public String GetObjectUUID() {
    try {
        return m_strObjectUUID;
    } catch (Exception exc) {
        String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.GetObjectUUID"});
        logger.Warn(exc, message);
        throw XPException.GetInstance(message, exc);
    }
}

/**
 * Loads a card from a migration element. It reads BASE and then PTCARD, and the card must be
 * locked or new. Imported cards are forced to reindex and to index on store, and the card ends up
 * dirty so the next Store persists it.
 */
public void Import(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag) {
    try {
        synchronized(GetSynchronizeLock()) {
            boolean bStoring = false;
        	// ACL import defaults to on. When on, the access-level check below also applies.
        	boolean bImportACLs = 1 == PXINT_LOAD(spMigrationConfigBag, "PT_MIGRATEFLAG_IMPORT_ACLS", 1);
            // import EOD defaults to 1 if the bag does not set it
        	boolean bImportEOD = 1 == PXINT_LOAD(spMigrationConfigBag, "PT_MIGRATEFLAG_IMPORT_EOD", 1);
            // Check if the card is locked (or new)
            IPTServerContext spSC = GetServerContext();
            // Lock state 1 (locked) or 2 (new) is allowed; an existing unlocked card is refused.
            if ( (1 != spSC.GetLockState()) && (2 != spSC.GetLockState()) ) {
                // E_ACCESSDENIED
                ThrowException ("PTCard.Import(): Please lock the object before importing it." , -2147024891);
            }

            if(bImportACLs){
        	  int lAccessLevel = spSC.GetAccessLevel();
        	  // ACL import needs an access level of at least 15. A lower level stops the import
        	  // before any field changes.
        	  if (15 > lAccessLevel) {
        		  ThrowException (
                      "PTCard.Import(): User does not have admin access on card id = " + GetObjectID() + " to import ACLs." ,
                      -2147024891);
        	  }
            }

            {
                spME.BeginComplexElement("BASE", bStoring);
                {
                    m_strObjectUUID = MigrationHelpers.PXSTRING_LOAD( spME, "UUID", m_strObjectUUID);

                    int lClassID = GetClassID();
                    // Protects against loading an element written for another object class into a
                    // card.
                    if (lClassID != spME.GetClassID()) {
               		   ThrowException( "PTCard.Import(): ClassID of instantiated object does not match persisted value!" , -2147467259);
                    }
                    // names and descriptions go through the setters
                    String strName = MigrationHelpers.PXSTRING_LOAD( spME, "NAME", GetName());
                    // Name and description go through their setters so the trimming and validation
                    // rules apply. The setters clear the overwrite flags, which are reloaded from
                    // PTCARD further down.
                    SetName(strName);
                    String strDescription = MigrationHelpers.PXSTRING_LOAD( spME, "DESCRIPTION", GetDescription());
                    SetDescription(strDescription);
                    // A missing CREATED becomes the import time. LANG defaults to "EN" when
                    // absent.
                    m_dtCreated = MigrationHelpers.PXDATE_LOAD( spME, "CREATED", new XPDateTime());
                    String strPrimaryLanguage = MigrationHelpers.PXSTRING_LOAD( spME, "LANG", "EN");
                    SetPrimaryLang(strPrimaryLanguage);

                    // owner - 0 means current user
                    MigrationReference mrefOwnerID = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME,  "OWNERID");
                    int lOwnerID = mrefOwnerID.GetObjectID();
                    // An owner reference of 0 maps to the importing session's user.
                    if (0 == lOwnerID) {
                        lOwnerID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
                    }
                    // Goes through SetOwnerID, so it also needs an access level of at least 7.
                    GetServerContext().SetOwnerID(lOwnerID);

                    if (bImportACLs) {
                        PTAccessList spAccessList = (PTAccessList) GetServerContext().GetACL();
                        spAccessList.Import(spME, GetInternalSession());
                    }
                }

                // GetIsLocalized returns false, so this branch is skipped for cards.
                if (GetIsLocalized()) {
                    Object[][] vLocalizedNames = (Object[][])null;
                    Object[][] vLocalizedDescriptions = (Object[][])null;

                    spME.BeginComplexElement("LOCALIZATION", bStoring);

                    String[] asColumnNames={"LANG","LOCALSTRING"};

                    if(spME.ChildElementExists("NAMES"))
                        vLocalizedNames = MigrationHelpers.PXARRAY2D_LOAD( spME, "NAMES", "ITEM", asColumnNames);
                    if(spME.ChildElementExists("DESCRIPTIONS"))
                        vLocalizedDescriptions = MigrationHelpers.PXARRAY2D_LOAD( spME, "DESCRIPTIONS", "ITEM", asColumnNames);
                    SetLocalizedNames(vLocalizedNames);
                    SetLocalizedDescriptions(vLocalizedDescriptions);

                    spME.EndComplexElement("LOCALIZATION");
                }
                spME.EndComplexElement("BASE");
            }

            {
                spME.BeginComplexElement("PTCARD", bStoring);
                {
                    // Only the object ids of the references are kept; their class and dependency
                    // data are ignored here.
                    m_lDataSourceID = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME,  "DATASOURCEID").GetObjectID();
                }

                {
                    m_lCrawlerID = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME,  "CRAWLERID").GetObjectID();
                }

                {
                    m_lDocumentTypeID = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME,  "DOCUMENTTYPEID").GetObjectID();
                }

                {
                    {
                        // Loaded after SetName and SetDescription ran, so these imported values
                        // replace the false the setters left behind.
                        m_bNEVERUpdateFullTextIndex = 1 == MigrationHelpers.PXINT_LOAD( spME, "NEVERINDEX", 0);
                    }
                    {
                        m_bOverwriteDescription = 1 == MigrationHelpers.PXINT_LOAD( spME, "OVERWRITEDESC", 1);
                    }
                    {
                        m_bOverwriteName = 1 == MigrationHelpers.PXINT_LOAD(spME, "OVERWRITENAME", 0);
                    }
                }
                // Image UUID
                {
                    m_bstrImageUUID = spME.ReadSimpleElementAsString("IMAGEUUID");
                }

                // Language
                {
                	m_bstrLanguage = spME.ReadSimpleElementAsString("CONTENTLANGUAGE");
                }

                // CrawlerTag
                {
                	m_bstrCrawlerTag = spME.ReadSimpleElementAsString("CRAWLERTAG");
                }


                {
                    m_spDocumentLocation = MigrationHelpers.PXPROPERTYBAG_LOAD(spME, "DOCLOCATIONBAG", m_spDocumentLocation);
                    m_strDocumentSignature = MigrationHelpers.PXSTRING_LOAD( spME, "DOCSIGNATURE", m_strDocumentSignature);
                    m_strURL = MigrationHelpers.PXSTRING_LOAD( spME, "DOCURL", m_strURL);
                    if (null != m_strURL) {
                        // Rewrites the id segment of an underscore-prefixed URL with this card's
                        // object id. Example: "_123_doc" with object id 57 becomes "_57_doc". A
                        // new card still has object id 0 at this point.
                        if (m_strURL.startsWith("_")) {
                            // replace the id prefix with this card's object id
                            int iPos = XPStringUtility.IndexOf(m_strURL, '_', 1);
                            m_strURL = "_" + XPConvert.ToString(m_lObjectID) +
                                XPStringUtility.Substring(m_strURL, iPos);
                        }
                    }
                }

                // Scalars:
                {
                    // The property-value collection reads its own entries from the same PTCARD
                    // section.
                    m_pPropValues.Import(spME);
                }

                // An imported card always gets reindexed, whatever its source had.
                m_bForceReindex = true;

                // Import each category relationship
                {
                    m_arParentFolderIDs.Clear();
                    MigrationReference[] arRefs = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME,  "PARENTFOLDERIDS");

                    XPArrayList arApprovalStates = new XPArrayList();

                    Object[] arRawApprovalStates = null;
                    boolean bApprovalStatesSpecified = false;
                    // Approval states are optional; without them the folders are imported with no
                    // state changes.
                    if (spME.ChildElementExists("APPROVALSTATES")) {
                        String[] asColumnNames={"VALUE"};
                        arRawApprovalStates = MigrationHelpers.PXARRAY1D_LOAD( spME, "APPROVALSTATES", "APPROVALSTATE", asColumnNames);
                        bApprovalStatesSpecified = true;
                    }

                    int nFolderID;
                    // Zero folder ids are dropped together with their approval states, keeping
                    // both lists aligned. Example: ids [0, 40, 41] with states [a, b, c] give
                    // folders [40, 41] and states [b, c].
                    for (int i = 0; i < arRefs.length; i++) {
                        nFolderID = arRefs[i].GetObjectID();
                        if (0 != nFolderID) {
                            m_arParentFolderIDs.Add(new Integer(nFolderID));
                            if (bApprovalStatesSpecified) {
                                arApprovalStates.Add(arRawApprovalStates[i]);
                            }
                        }
                    }
                    // When no usable parent remains, folder id 2 is used, so the card still meets
                    // Store's requirement of at least one parent.
                    if (0 == m_arParentFolderIDs.GetSize()) {
                        m_arParentFolderIDs.Add(new Integer(2));
                    }
                    else {
                        if (bApprovalStatesSpecified) {
                            // Approval states are written only for existing cards, because the
                            // catalog call needs this card's object id.
                            if (2 != spSC.GetLockState()) {
                                PTCatalog pCatalog = new PTCatalog(GetInternalSession());
                                int nThisCardID = spSC.GetObjectID();
                                // Walks both aligned lists together, applying each folder's state
                                // to this card.
                                for (int i = 0; i < arApprovalStates.GetSize(); i++) {
                                    int nParentFolderID = XPConvert.ToInteger((Object) m_arParentFolderIDs.GetElement(i));
                                    int nApprovalState = XPConvert.ToInteger((Object) arApprovalStates.GetElement(i));
                                    pCatalog.SetApprovalState(nParentFolderID, nThisCardID, nApprovalState);
                                }
                            }
                        }
                    }
                }

                {
                    {
                        m_bAddToParentsApproved = ((1 == MigrationHelpers.PXINT_LOAD( spME, "INSERTAPPROVED", (m_bAddToParentsApproved ? 1 : 0))));
                    }
                    {
                        m_bCompleteURLOnStore = ((1 == MigrationHelpers.PXINT_LOAD( spME, "COMPLETEURLONSTORE", (m_bCompleteURLOnStore ? 1 : 0))));
                    }
                    {
                        m_bstrProviderURLInfo = spME.ReadSimpleElementAsString("PROVIDERURLINFO");
                    }
                    {
                        m_bDescriptionAlreadySet = ((1 == MigrationHelpers.PXINT_LOAD( spME, "DESCRIPTIONALREADYSET", (m_bDescriptionAlreadySet ? 1 : 0))));
                    }
                    {
                        // imported cards are always indexed on store
                        m_nIndexOnStore = 1;
                    }

                    {
                        // Refresh info is also keyed by object id, so it is set only for cards
                        // that already exist.
                        if (2 != spSC.GetLockState()) {  // if not being added
                            IXPPropertyBag spRefreshBag = PortalObjectsFactory.CreatePropertyBag();
                            spRefreshBag = MigrationHelpers.PXPROPERTYBAG_LOAD(spME, "REFRESHINFO", spRefreshBag);

                            int lThisCardID = GetObjectID();
                            // get the card refresh agent
                            IPTCardRefreshAgent spCRA = (IPTCardRefreshAgent)GetInternalSession().GetSession().OpenGlobalObject(10, false);
                            spCRA.SetCardRefreshInfo(lThisCardID,spRefreshBag.SaveToXML(0));
                        }
                    }
                }

                spME.EndComplexElement("PTCARD");
            }
            // Marks the card dirty and stamps the time, so a following Store writes the imported
            // state.
            SetDirty(true);
        }
    } catch (Exception exc) {
        String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.Import",
        									 "spME", spME,
        									 "spMigrationConfigBag", spMigrationConfigBag});
        logger.Warn(exc, message);
        throw XPException.GetInstance(message, exc);
    }
}


/**
 * Stores the UUID under the shared lock; Export writes it and Import may replace it.
 */
public void SetObjectUUID(String bstrUUID) {
    try {
        synchronized (GetSynchronizeLock()) {
            m_strObjectUUID = bstrUUID;
            SetDirty(true);
        }
    } catch (Exception exc) {
        String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.SetObjectUUID",
        												"bstrUUID", bstrUUID});
        logger.Warn(exc, message);
        throw XPException.GetInstance(message, exc);
    }
}

/**
 * Convenience path that locks if needed, stores, then unlocks.
 */
public void StoreObject() {
    try {
        synchronized(GetSynchronizeLock()) {
            IPTServerContext spSC = GetServerContext();
            // State 2 (new) counts as already locked here, so a new card skips LockObject, which
            // would refuse it.
            boolean bObjectWasLocked = 0 != spSC.GetLockState();
            if (!bObjectWasLocked) {
                spSC.LockObject();
            }
            spSC.Store();
            // Unlocks unconditionally; UnlockObject throws unless the card is in lock state 1 at
            // this point.
            spSC.UnlockObject();

        }
    } catch (Exception exc) {
        String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.StoreObject"});
        logger.Warn(exc, message);
        throw XPException.GetInstance(message, exc);
    }

}

/**
 * Persists the card through the catalog, but only when something is dirty. It requires lock state
 * 1 or 2, and a new card must have at least one parent folder.
 */
public void Store() {
    try {
        int lLockState = LockState();
        if ( (2 != lLockState) && (1 != lLockState)  ) {
           ThrowException("Card not locked.", -2147205112);
        }
		if ( 2 == lLockState ) { // (new)
		    int lNumParentFolders =  m_arParentFolderIDs.GetSize();
		    if(lNumParentFolders <= 0){
               ThrowException("No parent folders have been set.  At least one parent folder must be specified for new cards.  Use card setting PT_CARD_PARENTFOLDERIDS." ,
                       -2147467259);
		    }
        }

        // A clean card returns without touching the catalog or the timestamp.
        if (GetDirty()) {
            // Also sets the base dirty flag and the time when only the property values or the ACL
            // were dirty.
            SetDirty(true); // set timestamp
            try {
                m_pCatalog.StoreCard(this);
            } catch (XPException cerr2) {
                // When the catalog fails, the card's lock is released if held, so the object is
                // not left locked after a failed store.
                IPTServerContext spSC = GetServerContext();
                if (1 == spSC.GetLockState()) { // 'locked'
                    spSC.UnlockObject();
                }
                throw new XPException(cerr2);
            }
        }
    } catch (Exception exc) {
        String message = Global.DescribeFuncForError(exc, new Object[] {"PTCard.Store"});
        logger.Warn(exc, message);
        throw XPException.GetInstance(message, exc);
    }
}

/**
 * Returns the catalog passed to the constructor; GetACL and Store go through the same reference.
 */
public IPTCatalog GetCatalog() {
    return m_pCatalog;
}

public InternalSession GetInternalSession() {
    return m_InternalSession;
}

public IPTServerContext GetServerContext() {
    // The card serves as its own server context, but only while it still has a session.
    return (null == m_InternalSession) ? null : this;
}

public void CheckSessionAvailable() {
    if (null == GetInternalSession()) {
        ThrowException( "Session not available.",-2147205109);
    }
}

// 2 = new (no object id yet), 0 = not locked, 1 = locked
public int LockState() {
    // A missing object id takes precedence: a new card reports 2 even if a lock handle were set.
    if (m_lObjectID == 0) {
        return 2;
    }
    else if (null == m_spLock) {
        return 0;
    }
    else {
        return 1;
    }
}

public boolean GetReadOnly() {
    // Plain flag; none of the setters in this class check it.
    return m_bReadOnly;
}

public void SetReadOnly(boolean bReadOnly) {
    m_bReadOnly = bReadOnly;
}

/**
 * Appends the nine mapped property ids, 1 through 9, to the caller's list without clearing it
 * first.
 */
public void GetMappedPropertyIDs(XPArrayList arPropertyIDs) {
    arPropertyIDs.Add(new Integer(1));
    arPropertyIDs.Add(new Integer(2));
    arPropertyIDs.Add(new Integer(3));
    arPropertyIDs.Add(new Integer(4));
    arPropertyIDs.Add(new Integer(7));
    arPropertyIDs.Add(new Integer(6));
    arPropertyIDs.Add(new Integer(5));
    arPropertyIDs.Add(new Integer(8));
    arPropertyIDs.Add(new Integer(9));
}

public boolean IsMappedProperty(int nPropertyID) {
    // Returns only the "is mapped" half of the two-value result.
    return IsMappedProperty(nPropertyID, false)[0];
}

// returns {is mapped, is read only}
public boolean [] IsMappedProperty(int nPropertyID, boolean pbReadOnlyValue) {
    // Returns {mapped, readOnly}. readOnly is false only for ids 1 and 2 when pbReadOnlyValue is
    // true. Example: (1, true) gives {true, false}, (1, false) gives {true, true}, (5, true) gives
    // {true, true}, and (10, true) gives {false, true}.
    boolean bMappedProperty = false;
    boolean bReadOnly = true;
    switch (nPropertyID) {
        case 1: // name
        case 2: // description
            // Falls through on purpose, so name and description also set the mapped flag below.
            bReadOnly = false;

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
       	bMappedProperty = true;
        break;
    }

    // Turns any result that is unmapped, or that was asked with a false flag, into read-only.
    if (!bMappedProperty || !pbReadOnlyValue) {
        bReadOnly = true;
    }

boolean[] returnValue = {bMappedProperty, bReadOnly};
return returnValue;
}

/**
 * Returns the card's value for a mapped property id: strings, dates, or an Integer for the
 * document type.
 */
public Object GetMappedPropertyValue(int nPropertyID) {

    Object       v;

    switch(nPropertyID)
    {
    case 1: // name
        v= GetName();
        break;

    case 2: // description
        v= GetDescription();
        break;

    case 3: // created
        v= GetCreated();
        break;

    case 4: // last modified
        v= GetLastModified();
        break;

    case 5: // document URL
        v= GetDocumentURL();
        break;

    case 6: // document type id
        v= new Integer(GetDocumentTypeID());
        break;

    case 7: // image UUID
        v= GetImageUUID();
        break;

    case 8: // content language
        v= GetContentLanguage();
        break;

    case 9: // crawler tag
        v= GetCrawlerTag();
        break;

    default:
        // Any id reaching here is not mapped, so the assertion states an expectation rather than
        // checking one; the throw reports the error either way.
        OpenCode.Assert(IsMappedProperty(nPropertyID));
        String message = "Not a mapped property." ;
        throw ThrowException(message,-2147024809);
    } // switch

    return v;
}

/**
 * Applies a mapped value, honouring the overwrite flags. Ids 3, 4, 6 and 7 are refused as
 * read-only, and other ids go through their normal setters with those setters' validation.
 */
public void SetMappedPropertyValue(int nPropertyID, Object vValue) {
    Object v = vValue;

    switch(nPropertyID)
    {

    case 1: // name
        // The name is replaced only while it has not been user-edited.
        if(m_bOverwriteName)
        {
            String bstrName = (String)v;
            // Null and empty become "<no title>" here, because SetName's trim would fail on null.
            if(bstrName == null || (0 == bstrName.length()))
            {
                bstrName="<no title>";
            }
            SetName(bstrName);
            // SetName clears the overwrite flag; restoring it keeps future mapped names flowing
            // in.
            m_bOverwriteName=true;
        }
        else
        {
            logger.Info("PTCard::SetMappedPropertyValue, not changing card name (of card with name: {1} and objectid: {0}) because the name has been user edited.",m_lObjectID, GetName());
        }
        break;

    case 2: // description
        if(m_bOverwriteDescription)
        {
            SetDescription( (String)v );
            // Restores the flag that SetDescription cleared, so later mapped descriptions still
            // apply.
            m_bOverwriteDescription = true;
        }
        else
        {
            logger.Info("PTCard::SetMappedPropertyValue, not changing card description (of card with name: {1} and objectid: {0}) because the description has been user edited.",m_lObjectID, GetName());
        }
        break;

    case 3: // created
    case 4: // last modified
    case 6: // document type id
    case 7: // image UUID
        // Even the document type setter, which allows one assignment, is not reachable through
        // mapping.
        throw ThrowException("Cannot modify read only property.",-2147024891); // E_ACCESSDENIED

    case 5: // document URL
        // Uses SetDocumentURL, so the 1020-character limit also applies to mapped URLs.
        SetDocumentURL((String)v);
        break;

    case 8: // content language
        // Goes through SetContentLanguage, so mapped codes are normalized and may trigger a
        // reindex.
        SetContentLanguage((String)v);

        break;

    case 9: // crawler tag
        SetCrawlerTag((String)v);
        break;



    default:
        OpenCode.Assert(IsMappedProperty(nPropertyID));
        throw ThrowException("Not a mapped property.",-2147024809);

    } // switch

}


public static boolean IsRelativeDocURL(String pszDocURL) {
    return (pszDocURL != null &&
            (pszDocURL.startsWith("/") ||
                pszDocURL.startsWith("_")));
}

public static String MakeNonRelativeDocURL(String pszPrefix, String pszURL) {
    return (pszPrefix == null || pszPrefix.length() == 0)
        ? pszURL : pszPrefix + pszURL;
}

}
