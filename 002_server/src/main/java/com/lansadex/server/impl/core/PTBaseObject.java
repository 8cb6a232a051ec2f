/*
 * Abstract base for persistent server objects. It holds a UUID, an image UUID, an admin folder ID,
 * created and last-modified timestamps and a read-only flag, and hands name, description and
 * localized strings to a PTLocalizable built in the constructor. Serialize writes these values to
 * a property bag or reads them back, after the superclass and the localized object. ExportBasic
 * and ImportBasic write or read a "BASE" migration element that subclasses extend in Export and
 * Import, and both need the server context's lock state. Most getters and setters take the
 * synchronize lock; setters mark the object dirty, which refreshes the last-modified time.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTObjectProperties;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.properties.PTObjectProperties;

/**
 * Subclasses must supply GetClassID, Export and Import; the class ID is used in the constructor,
 * in Serialize, in SetAdminFolderID, in GetObjectProperties and in the class check of ImportBasic.
 */
public abstract class PTBaseObject extends PTBaseContext
        implements IPTObject, IPTMigratable, IPTLocalizable {
    /**
     * One logger is shared by all instances; each catch block in this class logs its wrapped
     * failure here at warning level before rethrowing.
     */
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTBaseObject.class);	
    /**
     * Stays null until SetObjectUUID, ImportBasic or a bag load assigns it; a bag load without a
     * UUID key sets "" rather than null.
     */
    private String m_strObjectUUID = null;
    /**
     * Starts as null, not as PT_OBJECT_NO_IMAGE; it changes only through the SetImageUUID
     * overloads.
     */
    private String m_ImageUUID = null;
    /**
     * The default of 2 matches the fallback Serialize uses when a bag has no FOLDERID entry.
     */
    private int m_AdminFolderID = 2;
    /**
     * Captured when the object is constructed; loading a bag or running ImportBasic may overwrite
     * it with a persisted time.
     */
    private XPDateTime m_CreatedDateTime = new XPDateTime();
    /**
     * Never null after construction: it starts as the creation instance, and SetDirty(true) later
     * swaps in a fresh XPDateTime.
     */
    private XPDateTime m_LastModifiedDateTime;
    /**
     * Built lazily by GetObjectProperties and then reused; it stays null when SupportsEOD returns
     * false.
     */
    private PTObjectProperties m_PTObjectProperties = null;
    /**
     * Assigned once in the constructor and never replaced, so the name and localization methods
     * rely on it being non-null.
     */
    private PTLocalizable m_LocalizedObject = null;
    /**
     * Only SetReadOnly changes this flag; CheckReadOnly reads it to block some mutations.
     */
    private boolean m_ReadOnly = false;
    public static final String PT_OBJECT_NO_IMAGE = "";
    
    // Internal and external session objects may be 
	// added here if this object needs them. 
	private final InternalSession m_InternalSession;

    /**
     * The session may be null; CheckSessionAvailable is the guard that callers needing it can use.
     */
    public PTBaseObject(IInternalManagedObjectServerContext serverContext,
            InternalSession session) {
        super(serverContext);
	    // GetClassID and SupportsLocalization are called during construction, so subclass
	    // overrides run before the subclass's own field initializers and must not depend on them.
	    m_InternalSession = session;
	    // Set the creation last saved time to be the same //
			m_LastModifiedDateTime = m_CreatedDateTime;
	
	    // Create an instance of PTLocalizable -- If we don't support
		// localization then we will set the IsLocalized flag to false
		m_LocalizedObject = new PTLocalizable(session,
			GetClassID(),
			serverContext,
			SupportsLocalization());
    }

    /**
     * Both branches go in the same order: superclass first, then the localized object, then this
     * class's keys. A bag written here therefore loads back in matching sequence.
     */
    @Override
    public void Serialize(IXPPropertyBag bag, boolean storing) {
        // The store and load branches share these key names, so renaming one here changes both
        // sides together.
        String KEY_LASTMODIFIED = "LASTMODIFIED";
        String KEY_CREATED = "CREATED";
        String KEY_FOLDERID = "FOLDERID";
        String KEY_CLASSID = "CLASSID";
        String KEY_UUID = "UUID";
        if (storing) {
            super.Serialize(bag, storing);

            // Serialize the localized objects to the bag
			m_LocalizedObject.Serialize(bag,storing);

           PXDATE_SAVE(bag, KEY_LASTMODIFIED, m_LastModifiedDateTime);
           PXDATE_SAVE(bag, KEY_CREATED, m_CreatedDateTime);
           PXINT_SAVE(bag, KEY_FOLDERID, m_AdminFolderID);
           PXINT_SAVE(bag, KEY_CLASSID, GetClassID());
           // A null UUID is passed straight to the bag; how it is written depends on
           // PXSTRING_SAVE.
           PXSTRING_SAVE(bag, KEY_UUID, m_strObjectUUID);
        }
        else {
            // The read-only check runs before anything is read, so a read-only object throws
            // before the superclass or the localized state changes.
            CheckReadOnly();

            super.Serialize(bag, storing);

			// Load the localized object from the bag
			m_LocalizedObject.Serialize(bag,storing);

            // The defaults are the current values, so a bag missing these keys leaves the
            // timestamps as they were.
            m_LastModifiedDateTime = PXDATE_LOAD(bag, KEY_LASTMODIFIED, m_LastModifiedDateTime);
            m_CreatedDateTime = PXDATE_LOAD(bag, KEY_CREATED, m_CreatedDateTime);
            // Unlike the timestamps, a missing folder ID resets to 2 rather than keeping the
            // current value.
            m_AdminFolderID = PXINT_LOAD(bag, KEY_FOLDERID, 2);
            m_strObjectUUID = PXSTRING_LOAD(bag, KEY_UUID, "");

            // The persisted CLASSID is read into a local only; the object's class ID still comes
            // from GetClassID and loading does not change it.
            int classID = GetClassID();
            classID = PXINT_LOAD(bag, KEY_CLASSID,
                    classID);
        }
    }

    /**
     * Setting the flag to true also stamps the current time as last-modified, so every setter that
     * marks the object dirty moves that time forward; false leaves the time alone.
     */
    @Override
    public void SetDirty(boolean value) {
        synchronized (GetSynchronizeLock()) {
            super.SetDirty(value);

            if (value) {
                m_LastModifiedDateTime = new XPDateTime();
            }
        }
    }

    /**
     * Stores through the server context without taking a lock first; StoreObject is the variant
     * that locks and unlocks around the same call.
     */
    @Override
    public void Store() {
        try
        {
            // A null server context fails this assertion, which lands in the catch below and
            // reaches the caller as an XPException.
            XPAssert.
                AssertArgumentNotNull("Server Context is null.  Must override Store in PTBaseObject or pass in a non null PTServerContext",
                    GetServerContext());

            GetServerContext().Store(this);

        }
        catch (Exception exc)
        {
            // The pattern repeated throughout the class: DescribeFuncForError builds a message
            // from the exception, the method name and its arguments, the message is logged, and
            // the failure is rethrown wrapped in XPException.
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.Store"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * The exception thrown inside the try is caught by its own catch, so every call ends with a
     * logged, wrapped XPException; subclasses must override this to support it.
     */
    @Override
    public void SetLastModifiedBy(int Value) {
        try {
            throw ThrowException("This implementation of server context does not support SetLastModifiedBy()",
                    -2147467263);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetLastModifiedBy",
                    "Value", new Integer(Value)});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Like SetLastModifiedBy, this base version always fails through its own catch block; object
     * IDs can only be set by an overriding subclass.
     */
    @Override
    public void SetObjectID(int Value) {
        try {
            // Derived classes should override this to provide functionality.
            throw ThrowException("This implementation of server context does not support SetObjectID()",
                    -2147467263);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetObjectID",
                    "Value", new Integer(Value)});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Every concrete subclass returns its fixed class ID here, and the value is also exported into
     * migration elements.
     */
    public abstract int GetClassID();

    ////////////////////////////////////////////////////////////////////////
    // IPTObject
    ////////////////////////////////////////////////////////////////////////

    public XPDateTime GetLastModified() {
        // Returns the stored XPDateTime reference itself; the code makes no copy.
        try {
            synchronized (GetSynchronizeLock()) {
                return m_LastModifiedDateTime;
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetLastModified"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Sets an explicit time under the lock after the read-only check.
     */
    public void SetLastModified(XPDateTime value) {
        try {
            synchronized (GetSynchronizeLock()) {
                CheckReadOnly();

                m_LastModifiedDateTime = value;
                // Calls the superclass SetDirty directly, because this class's override would
                // replace the time just assigned with the current time.
                super.SetDirty(true);
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetLastModified",
                    "value", value});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public XPDateTime GetCreated() {
        try {
            synchronized (GetSynchronizeLock()) {
                return m_CreatedDateTime;
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetCreated"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Returns null until an image UUID has been set.
     */
    public String GetImageUUID() {
        try {
            synchronized (GetSynchronizeLock()) {
                return m_ImageUUID;
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetImageUUID"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Delegates with marking enabled; a failure in the inner overload is logged and wrapped there
     * and then again here.
     */
    public void SetImageUUID(String value) {
        try {
            SetImageUUID(value, true);
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetImageUUID",
                    "value", value});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Passing false changes the image without marking the object dirty, so the last-modified time
     * stays put and nothing flags the change for storing.
     */
    public void SetImageUUID(String value, boolean bSetDirty) {
        try {
            synchronized (GetSynchronizeLock()) {
                CheckReadOnly();

                m_ImageUUID = value;

                if (bSetDirty) {
                    SetDirty(true);
                }
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetImageUUID",
                    "value", value, "bSetDirty", new Boolean(bSetDirty)});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Returns the AdminFolderID of the object. The default value of this
     * property is 2.
     */
    public int GetAdminFolderID() {
        // Returns 2 for a new object unless a setter, a bag load or a subclass has changed it.
        try {
            synchronized (GetSynchronizeLock()) {
                return m_AdminFolderID;
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetAdminFolderID"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Does nothing when the ID is unchanged; otherwise it records the new folder, may merge that
     * folder's admin ACL entries into this object's ACL, and marks the object dirty.
     */
    public void SetAdminFolderID(int lNewAdminFolderID) {
        try {
            synchronized (GetSynchronizeLock()) {
                if (m_AdminFolderID != lNewAdminFolderID) {
                    // The merge is skipped only when the new ID is negative and the class ID is
                    // 514. For example, class 514 with folder -1 skips it, while class 514 with
                    // folder 5, or any other class with -1, merges.
                    m_AdminFolderID = lNewAdminFolderID;

                    // If this is a non-admin object, make sure our ACLs include Admin. //
                    // Class ID 514 is the admin folder class.
                    if ((0 <= lNewAdminFolderID) ||
                            (514 != GetClassID())) {
                        // First make sure we have the latest of ACL info //
                        IPTAccessList spACL = GetServerContext().GetACL();

                        // Next, get the ACL of the admin folder //
                        PTAdminCatalog pAdminCat =
                                new PTAdminCatalog(GetInternalSession());
                        // The folder ACL is fetched with the field already updated, so it belongs
                        // to the new folder; building the catalog uses the internal session.
                        IPTAccessList spFolderACL =
                                pAdminCat.GetACL(m_AdminFolderID);

                        // Merge the folder ACLs into our ACL //
                        spACL.Merge(spFolderACL.GetAdminACLs());
                    }

                    // The object is marked dirty whether or not the ACL merge ran.
                    SetDirty(true);
                }
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetAdminFolderID",
                    "lNewAdminFolderID", new Integer(lNewAdminFolderID)});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Returns an object implementing the IPTObjectProperty custom interface
     * This custom interface represents
     * a collection of allowed extended object properties.
     */
    public IPTObjectProperties GetObjectProperties() {
        // Returns null when extended object data is unsupported; otherwise builds the properties
        // once and returns the same instance on later calls.
        try {
            synchronized (GetSynchronizeLock()) {
                //if we don't support eod return null.
                if (!SupportsEOD()) {
                    return null;
                }

                if (null == m_PTObjectProperties) {
                    // The name and description are handed over when the instance is built; later
                    // SetName or SetDescription calls in this class do not touch the cached
                    // instance.
                    m_PTObjectProperties = new PTObjectProperties(
                            GetInternalSession(),
                            GetClassID(),
                            GetObjectID(),
                            GetAccessLevel(),
                            m_LocalizedObject.GetName(),
                            m_LocalizedObject.GetDescription());
                }

                return m_PTObjectProperties;
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetObjectProperties"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Localized Implementation
    ////////////////////////////////////////////////////////////////////////
    public String GetName() {
        // This method and the localization accessors below pass the call to m_LocalizedObject
        // under the synchronize lock.
        try {
            synchronized (GetSynchronizeLock()) {
                return m_LocalizedObject.GetName();
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetName"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * The read-only check comes first, so a read-only object throws before the localized name
     * changes.
     */
    public void SetName(String name) {
    	try {
    		synchronized (GetSynchronizeLock()) {
    			CheckReadOnly();
    			m_LocalizedObject.SetName(name);
    			SetDirty(true);
    		}
    	} catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetName",
                    "name", name});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetDescription() {
        try {
            synchronized (GetSynchronizeLock()) {
                return m_LocalizedObject.GetDescription();
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetDescription"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }


    /**
     * Follows the same steps as SetName: read-only check, change the localized value, mark dirty.
     */
    public void SetDescription(String description) {
    	try {
    		synchronized (GetSynchronizeLock()) {
    			CheckReadOnly();
    			m_LocalizedObject.SetDescription(description);
    			SetDirty(true);
    		}
    	} catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetDescription",
                    "description", description});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Returns rows that ExportBasic writes under the columns LANG and LOCALSTRING.
     */
    public Object[][] GetLocalizedNames() {
        try {
            synchronized (GetSynchronizeLock()) {
                return m_LocalizedObject.GetLocalizedNames();
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetLocalizedNames"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Replaces the whole array on the localized object and marks the object dirty; ImportBasic
     * passes null here when a migration element has no NAMES child.
     */
    public void SetLocalizedNames(Object[][] arrLocalizedNames) {
    	try {
    		synchronized (GetSynchronizeLock()) {
    			m_LocalizedObject.SetLocalizedNames(arrLocalizedNames);
    			SetDirty(true);
    		}
    	} catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetLocalizedNames",
                    "arrLocalizedNames", arrLocalizedNames});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetLocalizedName() {
        try {
            synchronized (GetSynchronizeLock()) {
                return m_LocalizedObject.GetLocalizedName();
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetLocalizedName"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public Object[][] GetLocalizedDescriptions() {
        try {
            synchronized (GetSynchronizeLock()) {
                return m_LocalizedObject.GetLocalizedDescriptions();
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetLocalizedDescriptions"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Same shape as SetLocalizedNames; ImportBasic may pass null when there is no DESCRIPTIONS
     * child.
     */
    public void SetLocalizedDescriptions(Object[][] arrLocalizedDescriptions) {
        try {
            synchronized (GetSynchronizeLock()) {
                m_LocalizedObject.SetLocalizedDescriptions(arrLocalizedDescriptions);
                SetDirty(true);
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetLocalizedDescriptions",
                    "arrLocalizedDescriptions", arrLocalizedDescriptions});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetLocalizedDescription() {
        try {
            synchronized (GetSynchronizeLock()) {
                return m_LocalizedObject.GetLocalizedDescription();
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetLocalizedDescription"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Reads the flag without taking the synchronize lock, unlike the neighbouring getters.
     */
    public boolean GetIsLocalized() {
        try {
            return m_LocalizedObject.GetIsLocalized();
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetIsLocalized"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Changing the flag decides whether ExportBasic writes a LOCALIZATION block and whether
     * ImportBasic reads one.
     */
    public void SetIsLocalized(boolean bIsLocalized) {
        try {
            synchronized (GetSynchronizeLock()) {
                m_LocalizedObject.SetIsLocalized(bIsLocalized);
                SetDirty(true);
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetIsLocalized",
                    "bIsLocalized", new Boolean(bIsLocalized)});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public String GetPrimaryLang() {
        try {
            synchronized (GetSynchronizeLock()) {
                return m_LocalizedObject.GetPrimaryLang();
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetPrimaryLang"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    public void SetPrimaryLang(String bstrNewPrimaryLang) {
        try {
            synchronized (GetSynchronizeLock()) {
                m_LocalizedObject.SetPrimaryLang(bstrNewPrimaryLang);
                SetDirty(true);
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetPrimaryLang",
                    "bstrNewPrimaryLang", bstrNewPrimaryLang});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * You can check to see if this object supports localization.
     * If this function returns true you can then use the functions to get
     * and set localized strings for this object.
     */
    public boolean GetSupportsLocalization() {
        // Asks the localized object, which was built with the value SupportsLocalization()
        // returned during construction.
        try {
            return m_LocalizedObject.GetSupportsLocalization();
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetSupportsLocalization"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Returns the UUID of this object.
     *
     * @return the UUID string,
     *         or <code>null</code> if a UUID has not yet been assigned to this object.
     */
    public String GetObjectUUID() {
        // May return null for a new object, or "" after a bag load that had no UUID entry.
        try {
            synchronized (GetSynchronizeLock()) {
                return m_strObjectUUID;
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetObjectUUID"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Runs the read-only check, then marks the object dirty, which also refreshes the
     * last-modified time.
     */
    public void SetObjectUUID(String strObjectUUID) {
        try {
            synchronized (GetSynchronizeLock()) {
                CheckReadOnly();

                m_strObjectUUID = strObjectUUID;
                SetDirty(true);
            }
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.SetObjectUUID",
                    "strObjectUUID", strObjectUUID});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * Gives the same value as GetClassID.
     */
    public int GetObjectClass() {
        try {
            return GetClassID();
        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.GetObjectClass"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * You can use this method to lock and store the object.
     * If the object is not locked, this method will lock the object
     * before saving it.  After saving, the object is unlocked if it is
     * still locked.
     */
    public void StoreObject() {
        // Locks only when the object is unlocked (state 0), and unlocks in a finally block only
        // when the state is 1. An object that was already locked (state 1) is not locked again but
        // is unlocked afterwards. An object in state 2 is neither locked nor unlocked here.
        try {
            IInternalManagedObjectServerContext spSC = GetServerContext();

            // 0 = unlocked
            if (0 == spSC.GetLockState()) {
                spSC.LockObject();
            }

            try {
                // Any failure while storing still reaches the finally block, so a lock taken above
                // is released before the exception is wrapped.
                spSC.Store(this);
            } finally {
                // 1 = locked
                if (1 == spSC.GetLockState()) {
                    spSC.UnlockObject();
                }
            }

        } catch (Exception exc) {
            String message = Global.DescribeFuncForError(exc, new Object[]{"PTBaseObject.StoreObject"});
            logger.Warn(exc,message);
            throw XPException.GetInstance(message, exc);
        }
    }

    /**
     * @param migrationConfigBag
     * @return Migration element of this object.
     */
    abstract public IPTMigrationElement Export(IXPPropertyBag migrationConfigBag);

    /**
     * Subclasses import their own data here, typically starting with ImportBasic.
     */
    abstract public void Import(IPTMigrationElement migrationElement, IXPPropertyBag migrationConfigBag);

	public InternalSession GetInternalSession()
	{
		return m_InternalSession;
	}

	public boolean IsReadOnly() {
		synchronized(GetSynchronizeLock()) {
			return m_ReadOnly;
		}
	}

	/**
	 * Changing the flag does not mark the object dirty.
	 */
	public void SetReadOnly(boolean readOnly) {
		synchronized(GetSynchronizeLock()) {
			m_ReadOnly = readOnly;
		}
	}

	/**
	 * Throws through ThrowException when the flag is set; setters call it before changing
	 * anything.
	 */
	public void CheckReadOnly() {
		if (IsReadOnly())
		ThrowException ("Cannot modify read-only object.",
		-2147024891);
	}

	/**
	 * Subclasses return false to turn localization off; the value is read during construction, so
	 * an override should not depend on subclass state.
	 */
	public boolean SupportsLocalization() {
		return true;
	    }

	/**
	 * Returning false makes GetObjectProperties return null and makes ExportBasic and ImportBasic
	 * skip extended data.
	 */
	public boolean SupportsEOD() {
		return true;
	    }

	/**
	 * Throws when the object was built without an internal session.
	 */
	public void CheckSessionAvailable()
    {
            if(GetInternalSession() == null)
            {
                ThrowException("Session not available.",
                    -2147205109);
            }
    }
	
	 /**
     * This method will give the basic functionality of exporting the info from
     * the BASE node of the object's migration element. This export will leave the
     * IPTMigrationElement in a state such that derived class will be able to start
     * from there and export the rest of the object's data.
     * @throws XPException
     */
    protected void ExportBasic(IPTMigrationElement spME,
        IXPPropertyBag spMigrationConfigBag)
    {
        // Passed to BeginComplexElement to open elements for writing.
        boolean bStoring = true;

        // Set the defaults for the Migration Config Bag setting
        spME.SetMigrationConfigBagSettings(spMigrationConfigBag);

        // Check the flags in the bag to see if we are exporting ACLs and EOD data.
        int nExportACLs = PXINT_LOAD(spMigrationConfigBag,
            "PT_MIGRATEFLAG_EXPORT_ACLS", 1);
        // Both flags default to 1, so ACLs and extended data are exported unless the bag sets a
        // value of 0 or less.
        int nExportEOD = PXINT_LOAD(spMigrationConfigBag,
            "PT_MIGRATEFLAG_EXPORT_EOD", 1);
        boolean bExportACLs = (nExportACLs > 0);
        boolean bExportEOD = (nExportEOD > 0);

        //We are assuming that the object has been locked by a derived class.
        //Otherwise, the calls to GetObjectID, GetName,
        //GetDescription, GetCreated, GetIsLocalized will cause problems
        if (1 != GetServerContext().GetLockState()) {
            // Requires exactly lock state 1; the import lock state 2, which ImportBasic accepts,
            // is rejected here.
            ThrowException("PTBaseObject.ExportBasic(): Lock the object before exporting it.",
                -2147024891);
        }

        // Everything written from here up to EndComplexElement("BASE") nests inside the BASE
        // element, and ImportBasic reads it in the same order.
        spME
            .BeginComplexElement("BASE", bStoring);
        MigrationHelpers.PXSTRING_SAVE(spME,
            "UUID", m_strObjectUUID);

        int nClassID = GetClassID();
        // The class ID goes on the element itself; ImportBasic compares it with the importing
        // object's GetClassID.
        spME.SetClassID(nClassID);
        MigrationHelpers.PXSTRING_SAVE(spME, "NAME",
            GetName());
        MigrationHelpers.PXSTRING_SAVE(spME,
            "DESCRIPTION", GetDescription());
        MigrationHelpers.PXDATE_SAVE(spME, "CREATED",
            m_CreatedDateTime);
        MigrationHelpers.PXINT_SAVE(spME,
            "ISLOCALIZED", (GetIsLocalized() ? 1 : 0));
        MigrationHelpers.
            PXSTRING_SAVE(spME, "LANG", GetPrimaryLang());

        // The owner is written as a MigrationReference rather than a bare integer; ImportBasic
        // reads its object ID back and uses the current user when it is 0.
        int nOwnerID = GetServerContext().GetOwnerID();
        int nDependencyType = 9;
        MigrationReference mrOwner =
            new MigrationReference(nDependencyType, 1, nOwnerID);
        MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME,
            "OWNERID", mrOwner);

        // Does the object support localization and are there any localized
        // names and descriptions for this object? If so, we need to add them
        // to the migration element
        if (SupportsLocalization() && GetIsLocalized()) {
            // Written only when localization is on; null arrays are left out, and ImportBasic
            // checks for each child before reading it.
            Object[][] oLocalizedNames = GetLocalizedNames();
            Object[][] oLocalizedDescriptions = GetLocalizedDescriptions();
            spME.BeginComplexElement("LOCALIZATION", bStoring);

            // These column names must match the ones ImportBasic passes to PXARRAY2D_LOAD.
            String[] arColumnNames = {"LANG", "LOCALSTRING"};

            if (null != oLocalizedNames) {
                MigrationHelpers.PXARRAY2D_SAVE(spME, "NAMES",
                    "ITEM", arColumnNames, oLocalizedNames);
            }
            if (null != oLocalizedDescriptions) {
                MigrationHelpers.PXARRAY2D_SAVE(spME, "DESCRIPTIONS",
                    "ITEM", arColumnNames,
                    oLocalizedDescriptions);
            }
            spME.EndComplexElement("LOCALIZATION");
        }

        int nFolderID = GetAdminFolderID();
        // The folder ID also goes on the element itself; ImportBasic does not read it back.
        spME.SetFolderID(nFolderID);

        // Tell the object to export it's PTAccessList object
        if (bExportACLs) {
            IPTAccessList spAccessList = GetServerContext().GetACL();
            // The cast requires the server context's ACL to be a PTAccessList; any other
            // implementation fails with a ClassCastException.
            PTAccessList AccessList= (PTAccessList)spAccessList;
            AccessList.Export(spME);
        }

        // Tell the object to export it's PTObjectProperties object
        if (SupportsEOD() && bExportEOD) {
            // Non-null here because SupportsEOD was checked in the same condition.
            PTObjectProperties spObjProps =
                (PTObjectProperties) GetObjectProperties();
            spObjProps.Export(spME);
        }

        // Tell the object that we are done with it's BASE node
        spME.EndComplexElement("BASE");
    }

    /**
     * This method will give the basic functionality of importing the info into
     * the BASE node of the object's migration element. This import will leave
     * the IPTMigrationElement in a state such that derived class will be able to
     * start from there and import the rest of the object's data.
     * @throws XPException
     */
    protected void ImportBasic(IPTMigrationElement spME,
        IXPPropertyBag spMigrationConfigBag)
    {
        // Passed to BeginComplexElement to open elements for reading.
        boolean bStoring = false;

        // Check the flags in the bag to see if we are importing ACLs and EOD data.
        int nImportACLs = PXINT_LOAD(spMigrationConfigBag,
            "PT_MIGRATEFLAG_IMPORT_ACLS", 1);
        int nImportEOD = PXINT_LOAD(spMigrationConfigBag,
            "PT_MIGRATEFLAG_IMPORT_EOD", 1);
        boolean bImportACLs = (nImportACLs > 0);
        // As with export, both flags default to 1, so ACLs and extended data are imported unless
        // turned off.
        boolean bImportEOD = (nImportEOD > 0);

        // The object must be locked (1) or locked for import (2).
        if ((1 != GetServerContext().GetLockState())
            &&
            (2 !=
                GetServerContext().GetLockState())) {
            // Accepts lock state 1 or 2 only; any other state throws before anything is read.
            ThrowException("ImportBasic(): Lock the object before importing it.",
                -2147024891);
        }

        // If we're importing ACLs, we must have Admin access to do so.
        if (bImportACLs) {
            int nAccessLevel = GetServerContext().GetAccessLevel();
            // Levels below 15 throw, but only when ACLs are being imported; for example, 15 passes
            // and 14 fails.
            if (15 > nAccessLevel) {
                ThrowException("Error in " +
                    "ImportBasic(). User does not have admin access on object id = " +
                    GetObjectID() + " to import ACLs.",
                    -2147024891);
            }
        }

        // The BASE element opened here is closed at the end of this method; derived Import code
        // reads after it.
        spME.BeginComplexElement("BASE", bStoring);
        // Assigned directly, so this skips SetObjectUUID's read-only check and dirty marking.
        m_strObjectUUID = MigrationHelpers.
            PXSTRING_LOAD(spME, "UUID", m_strObjectUUID);
        int nClassID = GetClassID();
        // A mismatched class ID throws even though the UUID field has already been overwritten.
        if (nClassID != spME.GetClassID()) {
            ThrowException("CPTObjectImpl::ImportBasic(): " +
                "ClassID of instantiated object does not match persisted value!",
                -2147467259);
        }

        String strName = MigrationHelpers.PXSTRING_LOAD(spME,
            "NAME", GetName());
        // The current name is the default, so a missing NAME entry keeps it; SetName still checks
        // read-only status and marks the object dirty.
        SetName(strName);

        String strDescription =
            MigrationHelpers.PXSTRING_LOAD(spME, "DESCRIPTION",
                GetDescription());
        SetDescription(strDescription);

        // NOTE!  You cannot set the LastModified date/time.  It is set
        // when the object is first instantiated and modified by us as the
        // object is modified.
        m_CreatedDateTime = MigrationHelpers.PXDATE_LOAD(spME,
            "CREATED", m_CreatedDateTime);

        if (SupportsLocalization()) {
            int lIsLocalized =
                MigrationHelpers.PXINT_LOAD(spME,
                    "ISLOCALIZED", GetIsLocalized() ? 1 : 0);
            // The localized flag is read only when this object supports localization; otherwise it
            // keeps its current value.
            SetIsLocalized((lIsLocalized > 0));
        }

        String strPrimaryLang =
            MigrationHelpers.PXSTRING_LOAD(spME, "LANG",
                GetPrimaryLang());
        SetPrimaryLang(strPrimaryLang);

        MigrationReference mrOwner = MigrationHelpers.
            PXOBJECTREFERENCE_LOAD(spME, "OWNERID");
        // The reference read for OWNERID is used directly, so its load must yield an object.
        int nOwnerID = mrOwner.GetObjectID();
        // Without an owner, the current user becomes the owner.
        if (0 == nOwnerID) {
            // Needs a session whose session info reports the current user.
            nOwnerID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
        }
        GetServerContext().SetOwnerID(nOwnerID);

        // Uses the flag just set from ISLOCALIZED, so a LOCALIZATION block is read when the
        // exporter wrote one and localization is on here.
        if (SupportsLocalization() && GetIsLocalized()) {
            Object[][] oLocalizedNames = null;
            Object[][] oLocalizedDescriptions = null;

            spME.BeginComplexElement("LOCALIZATION", bStoring);

            String[] asColumnNames = {"LANG", "LOCALSTRING"};

            // A missing NAMES child leaves null, which then replaces any existing localized names.
            if (spME.ChildElementExists("NAMES")) {
                oLocalizedNames = MigrationHelpers.
                    PXARRAY2D_LOAD(spME, "NAMES",
                        "ITEM", asColumnNames);
            }

            if (spME.ChildElementExists("DESCRIPTIONS")) {
                oLocalizedDescriptions =
                    MigrationHelpers.PXARRAY2D_LOAD(spME, "DESCRIPTIONS",
                        "ITEM", asColumnNames);
            }

            SetLocalizedNames(oLocalizedNames);
            SetLocalizedDescriptions(oLocalizedDescriptions);
            spME.EndComplexElement("LOCALIZATION");
        }

        // Set the ACLs?
        if (bImportACLs) {
            // Get our current ACL object
            IPTAccessList spAccessList = GetServerContext().GetACL();
            // The same cast as in export; the imported ACL data is applied to the context's
            // current ACL object.
            PTAccessList AccessList= (PTAccessList)spAccessList;
            // Import ACLs from migration element
            AccessList.Import(spME, GetInternalSession());
        }

        // Set the EOD?
        if (SupportsEOD() && bImportEOD) {
            // Get the object's migration data
            PTObjectProperties spObjProps =(PTObjectProperties)  GetObjectProperties();
            // Import migration data from migration element
            spObjProps.Import(spME);
        }
        // Closing BASE here is what derived Import code expects; the SetDirty call after it stamps
        // a new last-modified time so the imported object is flagged for saving.
        spME.EndComplexElement("BASE");
        // make sure the object is saved at the end of the import
        SetDirty(true);
    }
}
