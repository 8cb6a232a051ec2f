/*
 * Persists and configures a federated search portal object: the identities of this portal and the
 * remote one, passwords, an open-document key, exposed auth sources and groups, a
 * group-to-search-name map and a provider configuration bag. Serialize and Import load state,
 * decrypt the stored passwords with a key built from both identities, rebuild the typed map arrays
 * through CreateUserGroupsMap and then call the private Initialize. Initialize creates the search
 * provider and, when the web service passed in through SetWebServiceFromCache is enabled,
 * initializes it. Serialize and Export write the same state back, encrypting the authentication
 * password first. Static helpers find and touch portals by web service and, during upgrade, move
 * old outgoing network searches onto a newly created remote server and web service.
 */
package com.lansadex.server.impl.search;

import java.security.SecureRandom;

import com.lansadex.openfoundation.security.IXPCrypto;
import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.security.XPCryptoType;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAuthSource;
import com.lansadex.server.IPTFederatedPortal;
import com.lansadex.server.IPTFederatedSearchProvider;
import com.lansadex.server.IPTGadgetContentServer;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTUser;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.ProvidersFactory;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.users.PTAuthSourceManager;
import com.lansadex.server.impl.users.PTUserGroupManager;

/**
 * Every public getter and setter uses the same wrapper: any exception is described through
 * Global.DescribeFuncForError with the method name and arguments, logged at warning level and
 * rethrown as an XPException. Callers therefore see XPException whichever check failed inside.
 */
public class PTFederatedPortal extends PTBaseObject implements IPTFederatedPortal {

	/**
	 * A single static logger shared by all instances and by the static upgrade and web-service
	 * helpers, registered under the Search log component.
	 */
	static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTFederatedPortal.class);

	// Provider type (this is the type for the incoming-only federated portal)
	public static final String PT_FEDERATEDPORTAL_INCOMINGONLY_CLSID = "{16153543-D12F-460F-9331-E7F1595F3A1E}";

	// Private data
	private String m_strSearchProviderCLSID;
	/**
	 * Opaque settings integer: it is stored and loaded under SETTINGS, exported and imported, and
	 * set without validation; no bit of it is read in this class.
	 */
	private int m_lSettings;
	/**
	 * The live search provider. It is never persisted; it is created by the private Initialize, by
	 * SetProviderInfo or lazily by GetFederatedSearchProvider, and stays null for an incoming-only
	 * portal.
	 */
	private IPTFederatedSearchProvider m_spSearchProvider;
	/**
	 * Provider configuration bag. Serialize writes it under CONFIGPROPERTYBAG only when it is
	 * non-null, and GetProviderInfo hands out this same instance.
	 */
	private IXPPropertyBag m_spbagConfig;

	/**
	 * Exposed auth source and group IDs, kept as boxed values because that is the shape written to
	 * and read from property bags. The setters check write access on every ID before replacing
	 * either list.
	 */
	private Object[] m_vsaExposedAuthSources;
	private Object[] m_vsaExposedUserGroups;
	/**
	 * Persisted form of the group-to-name map as two parallel arrays: entry i of the group IDs
	 * pairs with entry i of the names.
	 */
	private Object[] m_vsaUserGroupIDs;
	private Object[] m_vsaUserNames;

	/**
	 * Typed copies of the two map arrays, rebuilt by CreateUserGroupsMap. GetSearchName reads only
	 * these, so every change to m_vsaUserGroupIDs or m_vsaUserNames must be followed by
	 * CreateUserGroupsMap or lookups use stale data.
	 */
	private int[] m_arrUserGroupIDs;
	private String[] m_arrUserNames;

	/**
	 * The setters upper-case both identities, and GetEncryptionKey concatenates them into the
	 * password key, so changing either identity changes the key used at the next store.
	 */
	private String m_strThisPortalIdentity;	
	private String m_strFederatedPortalIdentity;

	/**
	 * Expiration in minutes and timeout in seconds; the setters reject negative values and accept
	 * zero.
	 */
	private int m_lExpirationMinutes;
	private int m_lTimeoutSeconds;

	private boolean m_bAllowGuestAccess;
	private boolean m_bUseUserGroupsMap;

	/**
	 * Gates GetGuestPassword, GetOpenDocKey and GetPortalAuthPassword. It starts false and only
	 * AllowOpenDocKeyToBeReturned changes it, to true; nothing in this class sets it back.
	 */
	private boolean m_bAllowOpenDocKeyToBeReturned;
	private String m_strOpenDocKey;
	/**
	 * Passwords are held as plain text in memory and encrypted only on the way out. The guest
	 * password is not set by the constructor, so it is null until loaded or set;
	 * EncryptForDatabase turns null into an empty string before encrypting.
	 */
	private String m_strPortalAuthenticationPassword;
	private String m_strGuestPassword;

	/**
	 * -1 means no web service is assigned; Serialize refuses to store in that state unless the
	 * provider is the incoming-only one. m_spWebService is set only through SetWebServiceFromCache
	 * and read only by the private Initialize.
	 */
	private int m_lWebServiceID;
	private IPTWebService m_spWebService;
	
	/**
	 * Positional parameters are bound in UpdateLastModifiedForWebService as index 0 the timestamp,
	 * 1 the user ID and 2 the web service ID, matching their order in the statement.
	 */
	private static final String g_szUpdateLastModifiedForWebService = "UPDATE PTFedPortals Set LASTMODIFIED=?, LASTMODIFIEDBY=? WHERE WEBSERVICEID=?";
	/**
	 * Bound with the web service ID; FedPortalUsesWebService only asks whether any row comes back.
	 */
	private static final String g_szWebServiceIsUsedFedPortal =
		"SELECT OBJECTID FROM PTFEDPORTALS WHERE WEBSERVICEID=? ";
	/**
	 * Reads every portal whatever its provider; both upgrade routines decide per row from
	 * SEARCHPROVCLSID whether to act.
	 */
	private static final String c_lpcwstrSQL_SelectFederatedPortals = "SELECT OBJECTID, NAME, SEARCHPROVCLSID FROM PTFEDPORTALS";

	/**
	 * The search name GetSearchName returns when the group map is enabled but none of the caller's
	 * groups appear in it.
	 */
	private static final String PT_FEDSEARCH_GUESTNAME = "Guest";

	/**
	 * Defaults used by the constructor and as fallbacks when Serialize or Import find no stored
	 * value for expiration or timeout.
	 */
	private static final int PT_FEDSEARCH_DEFAULT_EXPIRATIONMINUTES = 20;
	private static final int PT_FEDSEARCH_DEFAULT_TIMEOUTSECONDS = 30;
	
	/**
	 * Sets every field to its default so an object can be stored or queried before any load. The
	 * final CreateUserGroupsMap turns the two empty map arrays into empty typed arrays, so
	 * GetSearchName can iterate them at once and the length check passes with 0 and 0.
	 */
	public PTFederatedPortal(IInternalManagedObjectServerContext sc, InternalSession internalSession) {
		super(sc, internalSession);
		SetName("New Federated Search");
		SetDescription("");
		m_strSearchProviderCLSID = "";
		m_strOpenDocKey = "";
		m_strPortalAuthenticationPassword = "";
		// A new object starts with the incoming-only image even though its provider CLSID is still
		// empty; SetProviderInfo and the private Initialize replace the image later.
		SetImageUUID(PT_FEDERATEDPORTAL_INCOMINGONLY_CLSID);
		m_strThisPortalIdentity = "";
		m_strFederatedPortalIdentity = "";
		m_lExpirationMinutes = PT_FEDSEARCH_DEFAULT_EXPIRATIONMINUTES;
		m_lTimeoutSeconds = PT_FEDSEARCH_DEFAULT_TIMEOUTSECONDS;
		m_bAllowGuestAccess = true;
		m_bUseUserGroupsMap = false;

		// Search settings.
		m_lSettings = 0;

		// Members irrelevant to storing.
		m_spSearchProvider = null;
		m_spbagConfig = null;
		SetReadOnly(false);

		m_bAllowOpenDocKeyToBeReturned = false;

		// Marks the web service as unset, which blocks Serialize from storing until
		// Initialize(int) records one or the CLSID becomes the incoming-only one.
		m_lWebServiceID = -1;

		// Precreate the exposed auth sources and groups.
		m_vsaExposedAuthSources = new Object[] {};
		m_vsaExposedUserGroups = new Object[] {};

		// Map.
		m_vsaUserGroupIDs = new Object[] {};
		m_vsaUserNames = new Object[] {};
		CreateUserGroupsMap();
	}

	
	/**
	 * One method serves both directions, chosen by bStoring. Storing writes every field under
	 * fixed keys, encrypting both passwords first; loading reads the same keys, decrypts, rebuilds
	 * the typed map and ends by calling the private Initialize, so every load also creates the
	 * search provider.
	 */
	@Override
	public void Serialize(IXPPropertyBag spBag, boolean bStoring) {
		super.Serialize(spBag, bStoring);

		if ( bStoring )
		{
			// The exact equals call works because SetSearchProviderCLSID upper-cases its input and
			// the constant is already upper case, so a CLSID set through the setter matches the
			// constant here.
			if ( (-1 == m_lWebServiceID) && !PT_FEDERATEDPORTAL_INCOMINGONLY_CLSID.equals(m_strSearchProviderCLSID) )
			{
				ThrowException( "PTFederatedPortal::Serialize: Unable to store Federated Portal without Web Service ID set.", -2147024809);
			}

			// Encrypt the passwords with a key built from both identities before persisting them.
			String strPortalAuthenticationPassword = EncryptForDatabase(m_strPortalAuthenticationPassword, GetEncryptionKey());
			// Both encryptions use the key built from the identities held right now; those
			// identities are written to the same bag, so a later load can rebuild the same key
			// before decrypting.
			String strGuestPassword = EncryptForDatabase(m_strGuestPassword, GetEncryptionKey());
			// An empty key is replaced on store so every saved object carries a non-empty
			// open-document key; the new value is also kept in the field.
			if ( m_strOpenDocKey==null || m_strOpenDocKey.length()==0 ) {
				m_strOpenDocKey = GenerateRandomKey();
			}

			PXSTRING_SAVE(spBag, "SEARCHPROVCLSID",  m_strSearchProviderCLSID);
			PXSTRING_SAVE(spBag, "THISPORTALID",  m_strThisPortalIdentity);
			PXSTRING_SAVE(spBag, "FEDERATEDPORTALID",  m_strFederatedPortalIdentity);
			PXSTRING_SAVE(spBag, "OPENDOCKEY",  m_strOpenDocKey);
			PXSTRING_SAVE(spBag, "PORTALAUTHPASSWORD",  strPortalAuthenticationPassword);
			PXSTRING_SAVE(spBag, "GUESTPASSWORD",  strGuestPassword);

			PXINT_SAVE(spBag, "EXPIRATIONMINUTES",  m_lExpirationMinutes);
			PXINT_SAVE(spBag, "TIMEOUTSECONDS",  m_lTimeoutSeconds);
			// The exposed lists are written as plain one-dimensional arrays; Export instead writes
			// them as migration references.
			PXARRAY1D_SAVE(spBag, "EXPOSEDAUTHSOURCES",  m_vsaExposedAuthSources);
			PXARRAY1D_SAVE(spBag, "EXPOSEDUSERGROUPS",  m_vsaExposedUserGroups);

			// Booleans are stored as 1 or 0; the load branch treats any non-zero value as true.
			PXINT_SAVE(spBag, "ALLOWGUESTACCESS",  m_bAllowGuestAccess ? 1 : 0);
			PXINT_SAVE(spBag, "USEUSERGROUPSMAP",  m_bUseUserGroupsMap ? 1 : 0);
			PXARRAY1D_SAVE(spBag, "MAPUSERGROUPIDS",  m_vsaUserGroupIDs);
			PXARRAY1D_SAVE(spBag, "MAPUSERNAMES",  m_vsaUserNames);

			PXINT_SAVE(spBag, "WEBSERVICEID",  m_lWebServiceID);

			PXINT_SAVE(spBag, "SETTINGS",  m_lSettings);
		}
		else
		{
			// Load.
			m_strSearchProviderCLSID = PXSTRING_LOAD(spBag, "SEARCHPROVCLSID", "");
			// Each load falls back to a default when the key is missing: for example no
			// EXPIRATIONMINUTES gives 20, no TIMEOUTSECONDS gives 30 and no ALLOWGUESTACCESS gives
			// true.
			m_strThisPortalIdentity = PXSTRING_LOAD(spBag, "THISPORTALID", "");
			m_strFederatedPortalIdentity = PXSTRING_LOAD(spBag, "FEDERATEDPORTALID", "");
			m_strOpenDocKey = PXSTRING_LOAD(spBag, "OPENDOCKEY", "");
			String strPortalAuthenticationPassword = PXSTRING_LOAD(spBag, "PORTALAUTHPASSWORD", "");
			String strGuestPassword = PXSTRING_LOAD(spBag, "GUESTPASSWORD", "");

			m_lExpirationMinutes = PXINT_LOAD(spBag, "EXPIRATIONMINUTES", PT_FEDSEARCH_DEFAULT_EXPIRATIONMINUTES);
			m_lTimeoutSeconds = PXINT_LOAD(spBag, "TIMEOUTSECONDS", PT_FEDSEARCH_DEFAULT_TIMEOUTSECONDS);
			// Arrays fall back to the current field value, so a bag without these keys leaves
			// whatever list the object already held.
			m_vsaExposedAuthSources = PXARRAY1D_LOAD(spBag, "EXPOSEDAUTHSOURCES",  m_vsaExposedAuthSources);
			m_vsaExposedUserGroups = PXARRAY1D_LOAD(spBag, "EXPOSEDUSERGROUPS",  m_vsaExposedUserGroups);

			m_bAllowGuestAccess = PXINT_LOAD(spBag, "ALLOWGUESTACCESS", 1) != 0;
			m_bUseUserGroupsMap = PXINT_LOAD(spBag, "USEUSERGROUPSMAP", 0) != 0;
			m_vsaUserGroupIDs = PXARRAY1D_LOAD(spBag, "MAPUSERGROUPIDS",  m_vsaUserGroupIDs);
			m_vsaUserNames = PXARRAY1D_LOAD(spBag, "MAPUSERNAMES",  m_vsaUserNames);

			// A bag without WEBSERVICEID loads as -1, the unset marker.
			m_lWebServiceID = PXINT_LOAD(spBag, "WEBSERVICEID", -1);

			// Decryption must come after the identity loads above, because GetEncryptionKey reads
			// both identity fields; moving it earlier would decrypt with a key built from stale
			// identities.
			m_strPortalAuthenticationPassword = DecryptFromDatabase(strPortalAuthenticationPassword, GetEncryptionKey());
			m_strGuestPassword = DecryptFromDatabase(strGuestPassword, GetEncryptionKey());
			// A missing or empty stored key is replaced by a fresh random one, which is only in
			// memory until the next store.
			if ( m_strOpenDocKey==null || m_strOpenDocKey.length()==0 ) {
				m_strOpenDocKey = GenerateRandomKey();
			}

			m_lSettings = PXINT_LOAD(spBag, "SETTINGS", 0);
		}

		// Keep the typed arrays in sync with the stored arrays.
		CreateUserGroupsMap();

		if ( bStoring ) {
			// When no config bag exists nothing is written; the load branch then keeps the freshly
			// created empty bag below.
			if ( null!=m_spbagConfig ) {
				PXPROPERTYBAG_SAVE(spBag, "CONFIGPROPERTYBAG",  m_spbagConfig);
			}

			// The image UUID is written straight to the bag with Write rather than through a PX
			// helper.
			spBag.Write("IMAGEUUID", GetImageUUID() );
		}
		else {
			// Initialize this Federated Portal.
			m_spbagConfig = PortalObjectsFactory.CreatePropertyBag();  // Pre-create the configuration property bag in case none is stored.
			// The pre-created bag is the default, so m_spbagConfig is never null after a load,
			// which keeps Initialize from returning early on a null bag.
			m_spbagConfig = PXPROPERTYBAG_LOAD(spBag, "CONFIGPROPERTYBAG", m_spbagConfig);
			// Uses the CLSID just loaded. Provider initialization needs m_spWebService, so
			// SetWebServiceFromCache must be called before loading; otherwise only a warning is
			// logged and the provider is left uninitialized.
			Initialize(m_strSearchProviderCLSID, m_spbagConfig);
		}
	}
	
	/**
	 * The class ID 46 is also the prefix of the upgrade parameter keys and the class passed to
	 * LoadObjectProperties in the upgrade helpers below.
	 */
	@Override
	public int GetClassID() {
		return 46;
	}

	public boolean GetAllowGuestAccess() {
		try {
			return m_bAllowGuestAccess;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetAllowGuestAccess"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int GetExpirationMinutes() {
		try {
			return m_lExpirationMinutes;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetExpirationMinutes"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Returns the field array itself, read under the lock; a caller that changes its elements
	 * changes this object without marking it dirty.
	 */
	public Object[] GetExposedAuthSources() {
		try {
			Object[] vsaExposedAuthSources;

			synchronized (GetSynchronizeLock()) {
				vsaExposedAuthSources = m_vsaExposedAuthSources;
			}

			return vsaExposedAuthSources;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetExposedAuthSources"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}


	public Object[] GetExposedUserGroups() {
		try {
			Object[] vsaExposedUserGroups;

			synchronized (GetSynchronizeLock()) {
				vsaExposedUserGroups = m_vsaExposedUserGroups;
			}

			return vsaExposedUserGroups;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetExposedUserGroups"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}


	public String GetFederatedPortalIdentity() {
		try {
			String pbstrFederatedPortalIdentity;

			synchronized (GetSynchronizeLock()) {
				pbstrFederatedPortalIdentity = m_strFederatedPortalIdentity;
			}

			return pbstrFederatedPortalIdentity;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetFederatedPortalIdentity"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Returns null for an incoming-only portal, compared ignoring case. Otherwise it returns the
	 * existing provider or creates one through CreateSearchProvider; a provider created on this
	 * path has not received the config bag or web service, which only the private Initialize
	 * passes on.
	 */
	public IPTFederatedSearchProvider GetFederatedSearchProvider() {
		try {
			IPTFederatedSearchProvider pp;

			// For an incoming only provider we don't have a search provider.  Just return null.
			if ( 0 == m_strSearchProviderCLSID.compareToIgnoreCase( PT_FEDERATEDPORTAL_INCOMINGONLY_CLSID ) ) {            	
				return null;
			}

			if ( null==m_spSearchProvider ) {
				m_spSearchProvider = CreateSearchProvider();
			}

			pp = m_spSearchProvider;
			return pp;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetFederatedSearchProvider"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}


	/**
	 * The guest password, open-document key and authentication password are all masked as eight
	 * asterisks until AllowOpenDocKeyToBeReturned has been called on this instance; after that
	 * each returns the plain in-memory value.
	 */
	public String GetGuestPassword() {
		try {
			String pbstrPassword;

			if ( !m_bAllowOpenDocKeyToBeReturned ) {
				pbstrPassword = "********";
				return pbstrPassword;
			}

			pbstrPassword = m_strGuestPassword;
			return pbstrPassword;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetGuestPassword"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public String GetOpenDocKey() {
		try {
			String pbstrKey;

			if ( !m_bAllowOpenDocKeyToBeReturned ) {
				pbstrKey = "********";
				return pbstrKey;
			}

			pbstrKey = m_strOpenDocKey;
			return pbstrKey;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetOpenDocKey"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public String GetPortalAuthPassword() {
		try {
			String pbstrPassword;

			if ( !m_bAllowOpenDocKeyToBeReturned ) {
				pbstrPassword = "********";
				return pbstrPassword;
			}

			pbstrPassword = m_strPortalAuthenticationPassword;
			return pbstrPassword;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetPortalAuthPassword"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Requires a provider to exist already, created by a load, Import, SetProviderInfo or
	 * GetFederatedSearchProvider; without one it throws even if a config bag is present. It
	 * returns the live bag, not a copy, and marks the object dirty because the caller may write
	 * into it.
	 */
	public IXPPropertyBag GetProviderInfo() {
		try {
			IXPPropertyBag ppbagProviderInfoAsBag;

			if ( null == m_spSearchProvider ) {
				ThrowException("FederatedPortal has not yet been initialized.", -2147205117);
			}

			if ( null == m_spbagConfig ) {
				m_spbagConfig = PortalObjectsFactory.CreatePropertyBag();
			}

			ppbagProviderInfoAsBag = m_spbagConfig;

			// Set the dirty bit, since the config bag may be written to by the caller.
			SetDirty(true);

			return ppbagProviderInfoAsBag;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetProviderInfo"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Picks the name under which a user searches the remote portal. With the map enabled it
	 * returns the mapped name for the first map entry whose group the user belongs to, or the
	 * guest name; with the map off it returns the user's name without its auth source prefix.
	 */
	public String GetSearchName(IPTUser pUser, Object vsaUserGroupIDs) {
		try {
			String pbstrSearchName = null;

			IPTUser spUser = pUser;

			boolean bFound=false;

			// If the map is not being ignored...
			if ( m_bUseUserGroupsMap )
			{
				// First check if the user is a member of any of the specified groups.
				Object[] arrGroupMemberships = new Object[] {};
				// A null group list is treated as empty, which with the map enabled leads to the
				// guest name.
				if(vsaUserGroupIDs != null)
				{
					// Two shapes are accepted, an Object array or an int array, which is boxed
					// below; anything else is rejected as invalid.
					if (vsaUserGroupIDs instanceof Object[])
					{	
						arrGroupMemberships = (Object[]) vsaUserGroupIDs;
					}
					else if (vsaUserGroupIDs instanceof int[])
					{                   
						int[] tempArray = (int[])vsaUserGroupIDs;
						arrGroupMemberships = new Object[tempArray.length];
						for (int index = 0; index < tempArray.length; index++)
						{
							arrGroupMemberships[index] = new Integer(tempArray[index]);
						}
					}
					else
					{
						ThrowException("Invalid list of User GroupIDs. Should be a 1D array of group IDs.", -2147024809);
					}
				}                

				XPHashtable mapGroupMemberships = new XPHashtable();

				// Add the user's memberships to a hash table for quick lookups against the map.
				// A placeholder object is stored as the value.
				for ( int i=0; i<arrGroupMemberships.length; i++ ) {
					// The value is only a placeholder; the lookup below checks that a key is
					// present via GetElement returning non-null. Duplicate group IDs simply
					// overwrite the same key.
					Object dummy = new Object();
					int lGroupID = XPConvert.ToInteger(arrGroupMemberships[i]);
					mapGroupMemberships.PutElement(new Integer(lGroupID), dummy);
				}

				// See if there is one of the mapped IDs contained in the caller's groups list.
				for ( int i=0; i<m_arrUserGroupIDs.length; i++ ) {
					int lGroupID = m_arrUserGroupIDs[i];

					// Try to find the map element.  If it is found stop iterating through the groups.
					if ( mapGroupMemberships.GetElement( new Integer(lGroupID) ) != null ) {
						bFound = true;
						String strSearchName = m_arrUserNames[i];
						pbstrSearchName = strSearchName;
					}

					// If we have found a name to use for this user, then get out of the loop now.
					if ( bFound ) break;
				}
			}

			// If nothing was found and we are using the map, use the Guest name.
			// If the map is not being used, derive the name from the user's name.
			if ( !bFound && m_bUseUserGroupsMap ) {
				String strGuestName = PT_FEDSEARCH_GUESTNAME;
				pbstrSearchName = strGuestName;
			}
			else if ( !bFound ) {
				// Strip the auth source prefix from the user's name.
				IPTServerContext spSC = spUser;
				// A null pUser reaches this check and raises the invalid-user error, since spSC is
				// the same reference.
				if ( null==spSC ) {
					ThrowException("Invalid user.  Unable to get a valid server context for the user.", -2147024809);
				}

				int lAuthSourceID = spUser.GetAuthenticationSourceID();
				// Opens the user's own auth source through the session's auth source manager to
				// read its prefix.
				IPTAuthSource spAuthSource = (IPTAuthSource) spSC.GetSession().GetAuthSources().Open(lAuthSourceID, false);

				String strCategory = spAuthSource.GetPrefixString();
				strCategory += "\\";

				String strUserName = spUser.GetName();

				if ( strUserName.indexOf( strCategory ) == 0 ) {
					// The name starts with the category; return the part after it.
					String strSimpleName = strUserName.substring( strCategory.length() );
					pbstrSearchName = strSimpleName;
				}
				else
					pbstrSearchName = strUserName;
			}

			return pbstrSearchName;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetSearchName", "pUser", pUser, "vsaUserGroupIDs", vsaUserGroupIDs});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public String GetSearchProviderCLSID() {
		try {
			String pbstrProviderCLSID;

			synchronized (GetServerContext()) {
				pbstrProviderCLSID = m_strSearchProviderCLSID;
			}

			return pbstrProviderCLSID;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetSearchProviderCLSID"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Like the other plain getters without a lock, this returns the field directly; the
	 * surrounding try/catch only exists to follow the common wrapper.
	 */
	public int GetSettings() {
		try {
			return m_lSettings;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetSettings"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public String GetThisPortalIdentity() {
		try {
			String pbstrThisPortalIdentity;

			synchronized (GetSynchronizeLock()) {
				pbstrThisPortalIdentity = m_strThisPortalIdentity;
			}

			return pbstrThisPortalIdentity;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetThisPortalIdentity"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int GetTimeoutSeconds() {
		try {
			return m_lTimeoutSeconds;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetTimeoutSeconds"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public boolean GetUseUserGroupsMap() {
		try {
			return m_bUseUserGroupsMap;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetUseUserGroupsMap"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public Object[] GetUserGroupsMap_GroupIDs() {
		try {
			Object[] vsaGroupIDs;

			synchronized (GetSynchronizeLock()) {
				vsaGroupIDs = m_vsaUserGroupIDs;
			}

			return vsaGroupIDs;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetUserGroupsMap_GroupIDs"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public Object[] GetUserGroupsMap_Names() {
		try {
			Object[] vsaUserNames;

			synchronized (GetSynchronizeLock()) {
				vsaUserNames = m_vsaUserNames;
			}

			return vsaUserNames;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetUserGroupsMap_Names"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}


	public int GetWebServiceID() {
		try {
			int plWebServiceID;

			synchronized (GetSynchronizeLock()) {
				plWebServiceID = m_lWebServiceID;
			}

			return plWebServiceID;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.GetWebServiceID"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}


	/**
	 * Only records the web service ID and marks the object dirty; the provider is neither created
	 * nor initialized here, which the private two-argument Initialize does on load and import.
	 */
	public void Initialize(int lWebServiceID) {
		try {
			synchronized (GetSynchronizeLock()) {
				m_lWebServiceID = lWebServiceID;
				SetDirty(true);
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.Initialize", "lWebServiceID", new Integer(lWebServiceID)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void SetAllowGuestAccess(boolean bAllowGuestAccess) {
		try {
			synchronized (GetSynchronizeLock()) {
				m_bAllowGuestAccess = bAllowGuestAccess;

				SetDirty( true );
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetAllowGuestAccess", "bAllowGuestAccess", new Boolean(bAllowGuestAccess)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * A negative value throws before the field changes; zero is accepted.
	 */
	public void SetExpirationMinutes(int lExpirationMinutes) {
		try {
			synchronized (GetSynchronizeLock()) {
				if ( lExpirationMinutes < 0 ) {
					ThrowException(
							"Invalid value "+lExpirationMinutes+" for expiration minutes.  Expiration minutes must be >= 0.",
							-2147024809);
				}

				m_lExpirationMinutes = lExpirationMinutes;

				SetDirty( true );
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetExpirationMinutes", "lExpirationMinutes", new Integer(lExpirationMinutes)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * A null list resets to empty and marks dirty. Otherwise every ID is converted and checked
	 * through a fresh PTAuthSourceManager; any access level below 7 throws before the field is
	 * assigned, so the list is replaced either completely or not at all. The copy in vValidated
	 * keeps later changes to the caller's array out of this object.
	 */
	public void SetExposedAuthSources(Object[] vsaExposedAuthSources) {
		try {
			synchronized (GetSynchronizeLock()) {
				if ( null == vsaExposedAuthSources ) {
					m_vsaExposedAuthSources = new Object[] {};
					SetDirty( true );
					return;
				}
				else {
					// Validate that the current user has write access to every item in the list.
					Object[] v = vsaExposedAuthSources;
					Object[] vValidated = new Object[v.length];
					for (int i = 0; i < v.length; i++) {
						Object vExposedAuthSourceID = v[ i ];
						vValidated[i] = vExposedAuthSourceID;

						int lAuthSourceID = XPConvert.ToInteger( vExposedAuthSourceID );

						// Check that the user has write access on this auth source.
						PTAuthSourceManager pobjmgr = new PTAuthSourceManager(GetInternalSession());

						int lAccessLevel = pobjmgr.CheckUserAccessToSingleObject( GetInternalSession(), lAuthSourceID );
						if ( lAccessLevel < 7 ) {
							ThrowException("Invalid list of auth sources for federated portal.  The current user does not have write access to auth source "+lAuthSourceID,
									-2147024809);
						}
					}

					m_vsaExposedAuthSources = vValidated;
				}

				SetDirty( true );
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetExposedAuthSources", "vsaExposedAuthSources", vsaExposedAuthSources});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}


	/**
	 * Boxes the IDs and delegates to the Object overload. Taking the same lock twice is allowed
	 * because Java monitors are reentrant. A null array fails on its length and is reported as an
	 * XPException.
	 */
	public void SetExposedAuthSources(int[] vsaExposedAuthSources) {
		try {
			synchronized (GetSynchronizeLock()) {
				Object[] o = new Object[vsaExposedAuthSources.length];
				for(int index = 0; index < vsaExposedAuthSources.length; index++)
					o[index] = new Integer(vsaExposedAuthSources[index]);
				SetExposedAuthSources(o);
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetExposedAuthSources", "vsaExposedAuthSources", vsaExposedAuthSources});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Same all-or-nothing rule as for auth sources, but checked through PTUserGroupManager against
	 * group IDs.
	 */
	public void SetExposedUserGroups(Object[] vsaExposedUserGroups) {
		try {
			synchronized (GetSynchronizeLock()) {
				if ( null==vsaExposedUserGroups ) {
					m_vsaExposedUserGroups = new Object[] {};
					SetDirty( true );
					return;
				}
				else {
					// Validate that the current user has write access to every item in the list.
					Object[] v = vsaExposedUserGroups;
					Object[] vValidated = new Object[v.length];
					for (int i = 0; i < v.length; i++) {
						Object vExposedUserGroupID = v[ i ];
						vValidated[i] = vExposedUserGroupID;

						int lUserGroupID = XPConvert.ToInteger( vExposedUserGroupID );

						// Check that the user has write access on this group.
						PTUserGroupManager pobjmgr = new PTUserGroupManager(GetInternalSession());

						int lAccessLevel = pobjmgr.CheckUserAccessToSingleObject( GetInternalSession(), lUserGroupID );
						if ( lAccessLevel < 7 ) {
							ThrowException("Invalid list of groups for federated portal.  The current user does not have write access to group "+lUserGroupID,
									-2147024809);
						}
					}

					m_vsaExposedUserGroups = vValidated;
				}

				SetDirty( true );
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetExposedUserGroups", "vsaExposedUserGroups", vsaExposedUserGroups});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void SetExposedUserGroups(int[] vsaExposedUserGroups) {
		try {
			synchronized (GetSynchronizeLock()) {
				Object[] o = new Object[vsaExposedUserGroups.length];
				for(int index = 0; index < vsaExposedUserGroups.length; index++)
					o[index] = new Integer(vsaExposedUserGroups[index]);
				SetExposedUserGroups(o);
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetExposedUserGroups", "vsaExposedUserGroups", vsaExposedUserGroups});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Objects whose ID is 99 or less are refused as built-in portals; when there is no server
	 * context the check is skipped. The value is stored upper case, and because it feeds
	 * GetEncryptionKey, the next store encrypts the passwords with a different key.
	 */
	public void SetFederatedPortalIdentity(String bstrFederatedPortalIdentity) {
		try {
			synchronized (GetSynchronizeLock()) {
				IPTServerContext spSC = GetServerContext();
				if ( null!=spSC ) {
					int nObjectID = spSC.GetObjectID();
					if ( nObjectID<= 99 ) {
						ThrowException("Cannot modify built-in federated portal.",
								-2147024891);
					}
				}
				m_strFederatedPortalIdentity = bstrFederatedPortalIdentity;
				m_strFederatedPortalIdentity = XPStringUtility.ToUpperCase( m_strFederatedPortalIdentity );

				SetDirty( true );
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetFederatedPortalIdentity", "bstrFederatedPortalIdentity", bstrFederatedPortalIdentity});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Not synchronized and not validated; the value stays plain text in memory until a store
	 * encrypts it.
	 */
	public void SetGuestPassword(String bstrNewPassword) {
		try {
			m_strGuestPassword = bstrNewPassword;

			SetDirty( true );
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetGuestPassword"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void SetPortalAuthPassword(String bstrNewPassword) {
		try {
			m_strPortalAuthenticationPassword = bstrNewPassword;

			SetDirty( true );
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetPortalAuthPassword"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Creates the provider from the current CLSID if none exists yet, so the CLSID should be set
	 * first; a null factory result throws. It stores the result of Clone rather than the caller's
	 * bag and copies the provider's image UUID onto this object, but it does not call the
	 * provider's Initialize.
	 */
	public void SetProviderInfo(final IXPPropertyBag vProviderInfoBagAsXML) {
		try {
			synchronized (GetSynchronizeLock()) {
				// Make sure that the search provider exists.
				if ( null==m_spSearchProvider ) {
					m_spSearchProvider = ProvidersFactory.CreateSearchProvider( m_strSearchProviderCLSID );
					if ( null==m_spSearchProvider ) {
						ThrowException("Federated Portal was not able to instantiate the Provider.  Could not set Provider Info.",
								-2147467259);
					}
				}

				IXPPropertyBag spBag = vProviderInfoBagAsXML;

				// Clone out and store the configuration property bag.
				IXPPropertyBag spClonedBag = spBag.Clone();
				m_spbagConfig = spClonedBag;

				// Store the search provider's icon id on the federated portal.
				SetImageUUID( m_spSearchProvider.GetImageUUID() );

				SetDirty( true );
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetProviderInfo", "vProviderInfoBagAsXML", vProviderInfoBagAsXML});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}


	/**
	 * Parses the XML into a new bag and passes it to the bag overload; parse errors surface
	 * wrapped in an XPException.
	 */
	public void SetProviderInfo(String xml) {
		try {
			IXPPropertyBag bag = PortalObjectsFactory.CreatePropertyBag();
			bag.LoadFromXML(xml);
			SetProviderInfo(bag);
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetProviderInfo", "xml", xml});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * The same built-in check as the identity setters applies. The upper-casing is what lets
	 * Serialize compare with the incoming-only constant using exact equals.
	 */
	public void SetSearchProviderCLSID(final String bstrProviderCLSID) {
		try {
			synchronized (GetSynchronizeLock()) {
				//check for built-in federated portals.
				IPTServerContext spSC = GetServerContext();
				if ( null!=spSC ) {
					int nObjectID = spSC.GetObjectID();
					if ( nObjectID<= 99 )
					{
						ThrowException("Cannot modify built-in federated portal.",
								-2147024891);
					}
				}

				// Store the setting.
				m_strSearchProviderCLSID = bstrProviderCLSID;
				m_strSearchProviderCLSID = XPStringUtility.ToUpperCase(m_strSearchProviderCLSID);

				// Mark the object as dirty.
				SetDirty( true );
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetSearchProviderCLSID", "bstrProviderCLSID", bstrProviderCLSID});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Not synchronized and not validated; any integer is stored.
	 */
	public void SetSettings(int lFederatedPortalSettings) {
		try {
			m_lSettings = lFederatedPortalSettings;

			SetDirty( true );
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetSettings", "lFederatedPortalSettings", new Integer(lFederatedPortalSettings)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void SetThisPortalIdentity(final String bstrThisPortalIdentity) {
		try {
			synchronized (GetSynchronizeLock()) {
				// Check for built-in federated portals.
				IPTServerContext spSC = GetServerContext();
				if ( null!=spSC ) {
					int nObjectID = spSC.GetObjectID();
					if ( nObjectID <= 99 )
					{
						ThrowException("Cannot modify built-in federated portal.",
								-2147024891);
					}
				}
				m_strThisPortalIdentity = bstrThisPortalIdentity;
				m_strThisPortalIdentity = XPStringUtility.ToUpperCase( m_strThisPortalIdentity );

				SetDirty( true );
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetThisPortalIdentity", "bstrThisPortalIdentity", bstrThisPortalIdentity});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * A negative value throws before the field changes; zero is accepted.
	 */
	public void SetTimeoutSeconds(int lTimeoutSeconds) {
		try {
			synchronized (GetSynchronizeLock()) {
				if ( lTimeoutSeconds < 0 ) {
					ThrowException("Invalid value "+lTimeoutSeconds+" for timeout seconds.  Timeout seconds must be >= 0.",
							-2147024809);
				}

				m_lTimeoutSeconds = lTimeoutSeconds;

				SetDirty( true );
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetTimeoutSeconds", "lTimeoutSeconds", new Integer(lTimeoutSeconds)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Only switches whether GetSearchName consults the map; the map arrays are kept either way.
	 */
	public void SetUseUserGroupsMap(boolean bUseUserGroupsMap) {
		try {
			synchronized (GetSynchronizeLock()) {
				m_bUseUserGroupsMap = bUseUserGroupsMap;

				SetDirty( true );
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetUseUserGroupsMap", "bUseUserGroupsMap", new Boolean(bUseUserGroupsMap)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}


	/**
	 * Each non-null array is copied element by element into a new array, and a null one becomes
	 * empty. CreateUserGroupsMap then rebuilds the typed arrays and throws when the lengths
	 * differ, for example 2 group IDs against 3 names.
	 */
	public void SetUserGroupsMap(Object[] vsaUserGroupIDs, Object[] vsaUserNames) {
		try {
			synchronized (GetSynchronizeLock()) {
				if ( null==vsaUserGroupIDs ) {
					m_vsaUserGroupIDs = new Object[] {};
				}
				else {
					Object[] v = vsaUserGroupIDs;
					Object[] vValidated = new Object[v.length];
					for (int i = 0; i < v.length; i++) {
						Object vUserGroupID = v[ i ];
						vValidated[i] = vUserGroupID;
					}
					m_vsaUserGroupIDs = vValidated;
				}

				if ( null==vsaUserNames ) {
					m_vsaUserNames = new Object[] {};
				}
				else {
					Object[] v = vsaUserNames;
					Object[] vValidated = new Object[v.length];
					for (int i = 0; i < v.length; i++) {
						Object vUserName = v[ i ];
						vValidated[i] = vUserName;
					}
					m_vsaUserNames = vValidated;
				}

				// Rebuild the map.
				CreateUserGroupsMap();

				SetDirty( true );
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetUserGroupsMap", "vsaUserGroupIDs", vsaUserGroupIDs, "vsaUserNames", vsaUserNames});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Boxes the group IDs; the String array can be passed on unchanged because Java arrays are
	 * covariant, so a String[] is an Object[]. A null ID array fails on its length and is wrapped.
	 */
	public void SetUserGroupsMap(int[] vsaUserGroupIDs, String[] vsaUserNames) {
		try {
			Object[] ids = new Object[vsaUserGroupIDs.length];
			for(int index = 0; index < vsaUserGroupIDs.length; index++)
				ids[index] = new Integer(vsaUserGroupIDs[index]);

			//the string[] (vsaUserNames) can be accepted as is
			SetUserGroupsMap(ids, vsaUserNames);
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTFederatedPortal.SetUserGroupsMap", "vsaUserGroupIDs", vsaUserGroupIDs, "vsaUserNames", vsaUserNames});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}


	/**
	 * Asks ProvidersFactory for a provider by the stored CLSID and throws if it returns null; the
	 * caller stores the result.
	 */
	private IPTFederatedSearchProvider CreateSearchProvider() {
		logger.Info("Entering PTFederatedPortal::CreateSearchProvider, creating Provider whose CLSID is: {0}", m_strSearchProviderCLSID );

		String clsidProviderID = m_strSearchProviderCLSID;

		IPTFederatedSearchProvider spSearchProvider = ProvidersFactory.CreateSearchProvider(clsidProviderID);
		if ( null==spSearchProvider ) {
			ThrowException("Federated Portal not able to instantiate the Provider.",-2147467259);
		}

		return spSearchProvider;
	}

	/**
	 * A one-way switch that makes the three secret getters return real values for the rest of this
	 * object's life.
	 */
	public void AllowOpenDocKeyToBeReturned() {
		m_bAllowOpenDocKeyToBeReturned = true;
	}


	/**
	 * Must be called before Serialize loads or Import runs, because the private Initialize reads
	 * this field to decide whether to initialize the provider.
	 */
	public void SetWebServiceFromCache(IPTWebService spWebService) {
		m_spWebService = spWebService;
	}

	/**
	 * Returns early on a null bag or CLSID. For the incoming-only CLSID it only resets the image
	 * UUID. Otherwise it creates the provider, which throws on failure, and initializes it only
	 * when the cached web service reports enabled.
	 */
	private void Initialize(
			final String strProviderCLSID,
			IXPPropertyBag pbagConfig) {
		if ( null==pbagConfig ) {
			return;
		}

		if ( null==strProviderCLSID ) {
			return;
		}

		// An incoming-only federated portal needs no search provider.
		if ( strProviderCLSID.equalsIgnoreCase( PT_FEDERATEDPORTAL_INCOMINGONLY_CLSID ) ) {
			logger.Info("PTFederatedPortal::Initialize: Since this is an incoming-only federated portal, "+
			"will skip initialization of the search provider since it won't be needed.");

			// An incoming-only portal gets no provider and has its image set to its own CLSID.
			SetImageUUID(PT_FEDERATEDPORTAL_INCOMINGONLY_CLSID, false);
			return;
		}

		// Create a new instance of the search provider object.
		m_spSearchProvider = ProvidersFactory.CreateSearchProvider(strProviderCLSID);
		if ( null == m_spSearchProvider ) {
			ThrowException("Federated Portal was not able to instantiate the Provider.",-2147467259);
		}

		// If m_spWebService was never set, GetEnabled throws a NullPointerException, which the
		// catch below turns into a warning; the provider is then left created but not initialized.
		// A disabled service returns before the config bag is assigned.
		boolean bWebServiceInitialized = false;
		try {
			if ( false == m_spWebService.GetEnabled() ) {
				logger.Warn( "PTFederatedPortal::Initialize: Unable to initialize provider due to disabled web service." );
				return;
			}

			// Web service is available, initialize the provider.
			bWebServiceInitialized = true;
		} catch (Exception e) {
			logger.Warn( "PTFederatedPortal::Initialize: Web service status unknown, could no be checked.  Probably not initialized from cache." );
		}

		if (bWebServiceInitialized ) {
			String bstrtThisPortalIdentity = m_strThisPortalIdentity;
			// Hands the provider a null first argument, the config bag, the web service, this
			// object's ID and this portal's identity.
			m_spSearchProvider.Initialize(null, pbagConfig, m_spWebService, GetObjectID(), bstrtThisPortalIdentity);
		}

		// Reached after a successful initialization or after a caught status failure, but not
		// after the disabled-service return.
		m_spbagConfig = pbagConfig;
	}


	/**
	 * Builds the key from a fixed prefix followed by this portal's identity and then the federated
	 * portal's identity; identities P1 and P2 give the prefix followed by P1P2. With both
	 * identities empty the key is the prefix alone.
	 */
	private String GetEncryptionKey() {
		String strInternalKey;

		strInternalKey = "ENCRYPTION_KEY_PREFIX_PLACEHOLDER";
		strInternalKey += m_strThisPortalIdentity;
		strInternalKey += m_strFederatedPortalIdentity;

		return strInternalKey;
	}

	/**
	 * A null or empty cipher text becomes an empty password without calling Decrypt; anything else
	 * goes to XPCrypto.Decrypt with the key.
	 */
	private String DecryptFromDatabase(String strCipherText, String strEncryptionKey) {
		String strDecipherText;   // The form in which the text is kept in the memory.

		if ( strCipherText==null || strCipherText.equals("") ) {
			// Empty password
			strDecipherText = "";
		}
		else {
			// Non-empty password.
			strDecipherText = XPCrypto.Decrypt( strCipherText, strEncryptionKey );
		}

		return strDecipherText;
	}


	/**
	 * Null becomes an empty string, and the text is then encrypted with an AES-128 instance, so
	 * even an empty password is stored as cipher text rather than as an empty value.
	 */
	private String EncryptForDatabase(String strPlainText, String strEncryptionKey) {
		String strCipherText;   // Text is stored in DB in this form.
		String strMemoryPlainText;  // Text is stored in memory in this form.

		// Convert NULL to an empty string.
		strMemoryPlainText = strPlainText;

		if( strMemoryPlainText == null ) {
			strMemoryPlainText = "";
		}

		IXPCrypto cipher = XPCrypto.GetInstance( XPCryptoType.AES_128 );
		strCipherText = cipher.Encrypt(strMemoryPlainText, strEncryptionKey);

		return strCipherText;
	}


	/**
	 * Builds 20 digits, each 0 to 9 from SecureRandom, then appends the current date-time as
	 * rendered by XPDateTime.ToString; the key is 20 characters longer than that date-time string.
	 */
	private String GenerateRandomKey() {
		SecureRandom random = new SecureRandom();

		XPStringBuilder sbRandomKey = new XPStringBuilder();
		for ( int i=0; i<20; i++ )
		{
			// generate a random digit.
			int cRandomCharacter = random.nextInt(10);
			sbRandomKey.Append( cRandomCharacter );
		}

		// Tack on the current date-time at the end of the key.
		XPDateTime dateCurrentTime = new XPDateTime();
		String cstrCurrentTime = dateCurrentTime.ToString();
		sbRandomKey.Append( cstrCurrentTime );
		return sbRandomKey.ToString();
	}

	/**
	 * Rebuilds the typed map arrays from the stored Object arrays and checks they match. A null
	 * source array leaves its typed array as it was. All three checks throw the same error: one
	 * side missing, or lengths different.
	 */
	private void CreateUserGroupsMap() {

		// Create the user names as strings.
		if( m_vsaUserNames != null ) {
			m_arrUserNames = new String[ m_vsaUserNames.length ];
			for ( int index=0; index<m_vsaUserNames.length; index++ ) {
				// Each name goes through XPConvert.ToString, so entries need not already be
				// strings.
				m_arrUserNames[ index ] = XPConvert.ToString(m_vsaUserNames[ index ]);
			}
		}

		// Create the user group IDs as ints.
		if( m_vsaUserGroupIDs != null ) {
			m_arrUserGroupIDs = new int[ m_vsaUserGroupIDs.length ];
			for ( int index=0; index<m_vsaUserGroupIDs.length; index++ ) {
				// Each ID goes through XPConvert.ToInteger; an entry it cannot convert makes the
				// whole rebuild fail.
				m_arrUserGroupIDs[ index ] = XPConvert.ToInteger(m_vsaUserGroupIDs[ index ]);
			}
		}

		// Throw an error if something got set wrong.
		if ( m_arrUserNames == null && m_arrUserGroupIDs != null ) {
			ThrowException("Federated Portal's user groups map has been set incorrectly.  The array of user names must be the same length as the array of user group IDs.",
					-2147024809);
		}
		else if ( m_arrUserNames != null && m_arrUserGroupIDs == null ) {
			ThrowException("Federated Portal's user groups map has been set incorrectly.  The array of user names must be the same length as the array of user group IDs.",
					-2147024809);
		}
		else if ( m_arrUserNames != null && m_arrUserGroupIDs != null && m_arrUserNames.length != m_arrUserGroupIDs.length ) {
			ThrowException("Federated Portal's user groups map has been set incorrectly.  The array of user names must be the same length as the array of user group IDs.",
					-2147024809);
		}
	}


	/**
     *  Check if the web service is used by federated portals
     *
     *@param  nWebServiceID         web service
     *@param  spIS                  The internal session
     *@param  vTransContext         Transaction context
     *@return                       true if the web service is used, false - otherwise
     */
	
	public static boolean FedPortalUsesWebService(int nWebServiceID,
            InternalSession spIS, IOKDBTransaction vTransContext)
            
	{
	// Binds the web service ID to the single parameter and opens the result; any row means at
	// least one portal points at that service, which logs a warning and returns true.
	IOKDBCursor spCursor = spIS.CreateCursor(PTFederatedPortal.g_szWebServiceIsUsedFedPortal);
	spCursor.SetInt( 0, nWebServiceID);

	IOKDBResultSet results = spCursor.Open( 1 );
	boolean bEmpty = results.IsEmpty();
	if ( ! bEmpty )
	{
			logger.Warn("PTFederatedPortal::FedPortalUsesWebService- web service {0} can't be deleted. It is used by existing federated searches.", nWebServiceID);
		return true;
	}
	return false;
}



/**
 * Update Lastmodified of federated portals that use web service specified by WebServiceID
 *
 * @param nWebServiceID web service id
 * @param spIS          the internal session
 * @param vTransContext optional transaction object
 */
public static void UpdateLastModifiedForWebService(int nWebServiceID,
                InternalSession spIS, IOKDBTransaction vTransContext) {
	// Stamps every portal using the given web service with the current time and the session's
	// current user, binding the values in the statement's placeholder order. The command runs in
	// the supplied transaction and only logs the affected count, so zero matching rows is not an
	// error.
	XPDateTime vNow = new XPDateTime();
	IOKDBCommand spCommand = spIS.CreateCommand(g_szUpdateLastModifiedForWebService);
	spCommand.SetDate(0, vNow);
	spCommand.SetInt(1, spIS.GetSessionInfo().GetCurrentUserID());
	spCommand.SetInt(2, nWebServiceID);

	int nAffected = spCommand.Execute(vTransContext);
	logger.Info("PTFederatedPortal::UpdateLastModifiedForWebService updated {0} federated search objects that use WebService  {1}.", nAffected, nWebServiceID);
}

	/**
	 * Runs under the object lock. Base fields go first through ExportBasic, then this class's
	 * fields inside the PTFEDERATEDPORTAL element, which is closed at the end. Keys mirror those
	 * used by Serialize so Import can read the same names back.
	 */
	@Override
	public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag) {

        IPTMigrationElement spME;

        {

            synchronized (GetSynchronizeLock())
            {
                spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());

                // Write all of the base object's stuff.
                boolean bStoring = true;
              
                this.ExportBasic(spME, pMigrationConfigBag);

                spME.BeginComplexElement("PTFEDERATEDPORTAL", bStoring);

                if (null == m_spbagConfig)
                {
                    // Guarantees a bag so the Initialize call below does not return early on null.
                    m_spbagConfig = PortalObjectsFactory.CreatePropertyBag();
                }

                // Initialize re-creates the provider as a side effect of exporting.
                this.Initialize(m_strSearchProviderCLSID, m_spbagConfig);

                // Validates that the map arrays have equal lengths before anything is written.
                CreateUserGroupsMap();
                
                // Encrypt the password with a key built from both identities before exporting it.
                String strPortalAuthenticationPassword = EncryptForDatabase(m_strPortalAuthenticationPassword, GetEncryptionKey());
                if ((m_strOpenDocKey == null) || (m_strOpenDocKey.length() == 0))
                {
                    m_strOpenDocKey = GenerateRandomKey();
                }

                MigrationHelpers.PXSTRING_SAVE(spME, "SEARCHPROVCLSID", m_strSearchProviderCLSID);					

                MigrationHelpers.PXSTRING_SAVE(spME, "THISPORTALID", m_strThisPortalIdentity);
                MigrationHelpers.PXSTRING_SAVE(spME, "FEDERATEDPORTALID", m_strFederatedPortalIdentity);
                MigrationHelpers.PXSTRING_SAVE(spME, "OPENDOCKEY", m_strOpenDocKey);
                MigrationHelpers.PXSTRING_SAVE(spME, "PORTALAUTHPASSWORD", strPortalAuthenticationPassword);

                MigrationHelpers.PXINT_SAVE(spME, "EXPIRATIONMINUTES", m_lExpirationMinutes);
                MigrationHelpers.PXINT_SAVE(spME, "TIMEOUTSECONDS", m_lTimeoutSeconds);



                if (null != m_vsaExposedAuthSources)
                {
                    Object[] vsaExposedAuthSources = m_vsaExposedAuthSources;
                    {
                        int lRows = vsaExposedAuthSources.length;
                        // An empty list writes nothing; on import a missing key reads as length 0
                        // and the field keeps its current value.
                        if (lRows > 0)
                        {

                            // Create an array of migration references from the values.
                            MigrationReference[] arObjectIDs = new MigrationReference[lRows];

                            // Initialize the references that we create.
                            for (int i = 0; i < lRows; i++)
                            {
                                // Each ID is written as a reference rather than a plain integer,
                                // with dependency type 5 and class ID 3; the exposed group and map
                                // group lists below use class ID 2.
                                int nDependencyType = 5;
                                arObjectIDs[i] = new MigrationReference();
                                arObjectIDs[i].SetDependencyType(nDependencyType);
                                arObjectIDs[i].SetClassID(3);
                                arObjectIDs[i].SetObjectID(XPConvert.ToInteger(vsaExposedAuthSources[i]));
                            }

                            MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "EXPOSEDAUTHSOURCES", arObjectIDs);

                        }
                    } 
                }


                if (null != m_vsaExposedUserGroups)
                {
                    Object[] vsaExposedUserGroups = m_vsaExposedUserGroups;
                    {
                        int lRows = vsaExposedUserGroups.length;
                        if (lRows > 0)
                        {

                            // Create an array of migration references from the values.
                            MigrationReference[] arObjectIDs = new MigrationReference[lRows];

                            // Initialize the references that we create.
                            for (int i = 0; i < lRows; i++)
                            {
                                int nDependencyType = 5;
                                arObjectIDs[i] = new MigrationReference();
                                arObjectIDs[i].SetDependencyType(nDependencyType);
                                arObjectIDs[i].SetClassID(2);
                                arObjectIDs[i].SetObjectID(XPConvert.ToInteger(vsaExposedUserGroups[i]));
                            }

                            MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "EXPOSEDUSERGROUPS", arObjectIDs);

                        }
                    } 
                }

                MigrationHelpers.PXINT_SAVE(spME, "ALLOWGUESTACCESS", m_bAllowGuestAccess ? 1 : 0);
                MigrationHelpers.PXINT_SAVE(spME, "USEUSERGROUPSMAP", m_bUseUserGroupsMap ? 1 : 0);


                if (null != m_vsaUserGroupIDs)
                {
                    Object[] vsaUserGroupIDs = m_vsaUserGroupIDs;
                    {
                        int lRows = vsaUserGroupIDs.length;
                        if (lRows > 0)
                        {

                            // Create an array of migration references from the values.
                            MigrationReference[] arObjectIDs = new MigrationReference[lRows];

                            // Initialize the references that we create.
                            for (int i = 0; i < lRows; i++)
                            {
                                int nDependencyType = 5;
                                arObjectIDs[i] = new MigrationReference();
                                arObjectIDs[i].SetDependencyType(nDependencyType);
                                arObjectIDs[i].SetClassID(2);
                                arObjectIDs[i].SetObjectID(XPConvert.ToInteger(vsaUserGroupIDs[i]));
                            }

                            MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "MAPUSERGROUPIDS", arObjectIDs);

                        }
                    }

                }

                if (m_vsaUserNames != null)
                {
                    String[] asColumnNames =
                    {
                        "NAME"
                    };
                    // Names are written as a one-dimensional array under table USER with a single
                    // NAME column; Import reads with the same table and column names.
                    MigrationHelpers.PXARRAY1D_SAVE(spME, "MAPUSERNAMES", "USER",asColumnNames, m_vsaUserNames);
                }

                // The web service is written as a reference with class ID 47 and dependency type
                // 1, even when the ID is still -1.
                MigrationReference reference = new MigrationReference();	
        	    reference.SetClassID(47);
        	    reference.SetDependencyType(1);
        	    reference.SetObjectID(m_lWebServiceID);
        	    MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "WEBSERVICEID", reference);
        	    
        	    MigrationHelpers.PXINT_SAVE(spME, "SETTINGS", m_lSettings);
        	    MigrationHelpers.PXPROPERTYBAG_SAVE(spME, "CONFIGPROPERTYBAG", m_spbagConfig);
        	    spME.WriteSimpleElement("IMAGEUUID", GetImageUUID());

                    spME.EndComplexElement("PTFEDERATEDPORTAL");

            }
        }
        return spME;
	}

	/**
	 * Reads in the same order Export writes: base fields, then the PTFEDERATEDPORTAL element. It
	 * decrypts after the identities are known, validates the map, re-initializes the provider, and
	 * only then applies the stored image UUID.
	 */
	@Override
	public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag) {
		
		synchronized (GetSynchronizeLock())
        {
            boolean bStoring = false;

            // Read in the base object's content.
            ImportBasic(spME, pMigrationConfigBag);

            // Read this object in from the migration element.
            spME.BeginComplexElement("PTFEDERATEDPORTAL", bStoring);
            m_strSearchProviderCLSID = MigrationHelpers.PXSTRING_LOAD(spME, "SEARCHPROVCLSID", "");
            m_strThisPortalIdentity = MigrationHelpers.PXSTRING_LOAD(spME, "THISPORTALID", "");
            m_strFederatedPortalIdentity = MigrationHelpers.PXSTRING_LOAD(spME, "FEDERATEDPORTALID", "");
            m_strOpenDocKey = MigrationHelpers.PXSTRING_LOAD(spME, "OPENDOCKEY", "");
            String strPortalAuthenticationPassword = MigrationHelpers.PXSTRING_LOAD(spME, "PORTALAUTHPASSWORD", "");

            m_lExpirationMinutes = MigrationHelpers.PXINT_LOAD(spME, "EXPIRATIONMINUTES", PT_FEDSEARCH_DEFAULT_EXPIRATIONMINUTES);
            m_lTimeoutSeconds = MigrationHelpers.PXINT_LOAD(spME, "TIMEOUTSECONDS", PT_FEDSEARCH_DEFAULT_TIMEOUTSECONDS);

            // Load the exposed auth sources.
            MigrationReference[] arRefs = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "EXPOSEDAUTHSOURCES");
            //if it doesn't exist the length is 0
            if (arRefs.length != 0)
            {
                // A present list replaces the field; a missing one leaves the current value in
                // place.
                Object[] arObjectIDs = new Object[arRefs.length];
                for(int i=0; i < arRefs.length; i++)
                {
                    arObjectIDs[i] = new Integer(arRefs[i].GetObjectID());
                    m_vsaExposedAuthSources = arObjectIDs;  	
                }
            }

            // Load the user groups list.
            arRefs = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "EXPOSEDUSERGROUPS");
            //if it doesn't exist the length is 0
            if (arRefs.length != 0)
            {
                Object[] arObjectIDs = new Object[arRefs.length];
                for(int i=0; i < arRefs.length; i++)
                {
                    arObjectIDs[i] = new Integer(arRefs[i].GetObjectID());	
                    m_vsaExposedUserGroups = arObjectIDs;  	
                }
            }

            m_bAllowGuestAccess = MigrationHelpers.PXINT_LOAD(spME, "ALLOWGUESTACCESS", 1) != 0;
            m_bUseUserGroupsMap = MigrationHelpers.PXINT_LOAD(spME, "USEUSERGROUPSMAP", 0) != 0;
           
            // Load the user groups map.
            arRefs = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "MAPUSERGROUPIDS");
            //if it doesn't exist the length is 0
            if (arRefs.length != 0)
            {
                Object[] arObjectIDs = new Object[arRefs.length];
                for(int i=0; i < arRefs.length; i++)
                {
                    arObjectIDs[i] = new Integer(arRefs[i].GetObjectID());	
                    m_vsaUserGroupIDs = arObjectIDs;
                }
            }
           
            String[] asColumnNames = {"NAME"};
            // Names are loaded without a length check here; CreateUserGroupsMap below compares
            // them against the group IDs.
            m_vsaUserNames = MigrationHelpers.PXARRAY1D_LOAD(spME, "MAPUSERNAMES", "USER", asColumnNames);
            
            MigrationReference reference = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "WEBSERVICEID");
            // The web service ID comes from the reference's object ID.
            m_lWebServiceID = reference.GetObjectID();
            
            // Runs after both identities are loaded so GetEncryptionKey rebuilds the key used at
            // export.
            m_strPortalAuthenticationPassword = DecryptFromDatabase(strPortalAuthenticationPassword, GetEncryptionKey());
            if ((m_strOpenDocKey == null) || (m_strOpenDocKey.length() == 0))
            {
                m_strOpenDocKey = GenerateRandomKey();
            }
            
            m_lSettings = MigrationHelpers.PXINT_LOAD(spME, "SETTINGS", 0);
            
            // Throws if the imported names and group IDs differ in length.
            CreateUserGroupsMap();
            
            // The current bag is the default; if none is stored and the field is null, Initialize
            // returns early.
            m_spbagConfig = MigrationHelpers.PXPROPERTYBAG_LOAD(spME, "CONFIGPROPERTYBAG", m_spbagConfig);
            Initialize(m_strSearchProviderCLSID, m_spbagConfig);
            
            // Applied after Initialize, so the imported image UUID overrides the one Initialize
            // sets for an incoming-only portal.
            SetImageUUID(spME.ReadSimpleElementAsString("IMAGEUUID"));
 

            spME.EndComplexElement("PTFEDERATEDPORTAL");

        }
		
	}

	/**
     * Scan through the federated portals; see what is needed to do the upgrade.
     * Store parameters that need to be queried so we can ask the user about them.
     */
    public static void QueryParametersRequiredForUpgrade(PTUpgradeManager pUpgradeManager)
    {
    	// Only needed when upgrading from version 4.5 or earlier.
        if (pUpgradeManager.GetVersionUpgradingFrom() <= 4.5)
        {
        	// Key templates take the portal ID as token 0: portal 305 gives
        	// 46_305_REMOTE_SERVER_URL and 46_305_WEB_SERVICE. PerformUpgrade builds the same keys
        	// to read the answers back, so both places must keep identical templates.
        	String sShellRemoteServerKey = "46_{0}_REMOTE_SERVER_URL";
            String sShellWebServiceKey   = "46_{0}_WEB_SERVICE";

            // Token 0 is the search name and token 1 the old search URL found in its config bag.
            String sShellRemoteServerDescription = "Provide a Remote Server base URL for Federated Search \'{0}\'" +
            ".  The existing Outgoing Network Search with the same name points to \'{1}\', and will be upgraded to a Federated Search.";
            
            String sShellWebServiceDescription = 
            	"Provide a relative WebService URL (ex. 'Search.asmx') for Federated Search \'{0}\'.  The existing Outgoing Network Search points to \'{1}\'.";

            InternalSession spInternalSession = pUpgradeManager.GetInternalSession();
            
            // Get a list of the current Federated Portals.
            IOKDBCursor  spFPCursor =
            		spInternalSession.CreateCursor(c_lpcwstrSQL_SelectFederatedPortals, 7200);
            // Opening with -1 reads every row, and the loop walks them all by index.
            IOKDBResultSet results = spFPCursor.Open(-1);
            int rows = results.GetNumRows();
            for ( int index=0; index<rows; index++ )
                    {
                IOKDBRow spFPRow = results.GetRow(index);

                int lFederatedPortalID = spFPRow.GetInt("OBJECTID");
                logger.Info("PTFederatedPortal::QueryParametersRequiredForUpgrade: Now opening object ID {0}.", lFederatedPortalID);
                // Get the provider CLSID for the federated portal
                String sSearchProviderCLSID = spFPRow.GetString("SEARCHPROVCLSID");
                String sNetworkSearchName     = spFPRow.GetString("NAME");
               
                // Only outgoing network search rows are handled: their stored properties are
                // loaded under class 46 and the old URL is read from the nested config bag.
                if (0 == sSearchProviderCLSID.compareToIgnoreCase(PT_OUTGOING_NETWORKSEARCH_CLSID))
                {
                    // This is one of the Network Search Providers that we need to upgrade.
                    IXPPropertyBag spSettings = pUpgradeManager.LoadObjectProperties(46, lFederatedPortalID);
                    IXPPropertyBag spConfigSettings = PTBasePersist.PXPROPERTYBAG_LOAD(spSettings, "CONFIGPROPERTYBAG",PortalObjectsFactory.CreatePropertyBag() );
                    String sOldSearchURL = PTBasePersist.PXSTRING_LOAD(spConfigSettings, "SEARCH PAGE URL", "");
                    // A URL of length 0 or 1 is treated as absent and the portal is skipped
                    // without registering any question.
                    if (1 < sOldSearchURL.length())
                    {
                    	 logger.Info("PTFederatedPortal::QueryParametersRequiredForUpgrade: Found Search URL \'{0}\'.  Collecting Setting.", sOldSearchURL);
                        pUpgradeManager.AddToParametersRequiredForUpgrade(Global.ReplaceTokens(sShellRemoteServerKey, lFederatedPortalID),
                                                            Global.ReplaceTokens(sShellRemoteServerDescription, sNetworkSearchName, sOldSearchURL),
                                                            0);
                        pUpgradeManager.AddToParametersRequiredForUpgrade(Global.ReplaceTokens(sShellWebServiceKey, lFederatedPortalID),
                                                            Global.ReplaceTokens(sShellWebServiceDescription, sNetworkSearchName, sOldSearchURL),
                                                            0);

                    }
                    else
                    {
                    	 logger.Info("PTFederatedPortal::QueryParametersRequiredForUpgrade: No Search URL found for Network Search ID: {0}.  Skipping.", lFederatedPortalID);

                    }
                }
                else if (0 == sSearchProviderCLSID.compareToIgnoreCase(PT_FEDERATEDPORTAL_INCOMINGONLY_CLSID))
                {
                    // An incoming network search.  Just skip this guy; we don't need to touch it.
                	logger.Info("PTFederatedPortal::QueryParametersRequiredForUpgrade: Incoming Network Search found.  Skipping.");
                }
                else
                {
                    // An unknown search provider.  That's OK.  Just skip this guy; we don't need to touch it.
                	logger.Info("PTFederatedPortal::QueryParametersRequiredForUpgrade: Unknown search provider found.  Skipping.");
                }
            }
        }   
    }
    
    /**
     * Description templates for the created objects; token 0 is the search name.
     */
    private static final String c_lpcwstrShellRemoteServerDescription = "Remote server created to support federated search {0}.";
    private static final String c_lpcwstrShellWebServiceDescription = "Web Service created to support federated search {0}.";
    
    /**
     * Given to every new web service as its provider and written into each upgraded portal row as
     * both SEARCHPROVCLSID and IMAGEUUID.
     */
    private static final String PT_SEARCH_PROVIDER_CLSID = "{4AB4F51D-FF6E-4157-8690-CD6BD2BDCF37}";

    // Admin root folder
    private static final int c_ADMIN_ROOT_FOLDER = 200;
    
    // Outgoing network search provider
    private static final String PT_OUTGOING_NETWORKSEARCH_CLSID = "{610179B3-01FC-11D5-9731-00500424353E}";
    
    
    /**
     * PerformUpgrade
     * 
     * Creates a remote server and a web service for each outgoing network search
     * and associates them with the federated portal.
     *
     * @param pUpgradeManager
     */
    public static void PerformUpgrade(PTUpgradeManager pUpgradeManager) 
    {
    	// Only needed when upgrading from version 4.5 or earlier.
        if (pUpgradeManager.GetVersionUpgradingFrom() <= 4.5)
        {
        	// For each outgoing network search, builds a remote server and a web service from the
        	// answers collected by QueryParametersRequiredForUpgrade, stores both, and repoints
        	// the portal row at the new web service.
        	final String sShellRemoteServerKey = "46_{0}_REMOTE_SERVER_URL";
            final String sShellWebServiceKey   = "46_{0}_WEB_SERVICE";

            InternalSession spInternalSession = pUpgradeManager.GetInternalSession();

        	// Object managers used to create the new remote servers and web services.
        	IPTObjectManager spOMRemoteServers = spInternalSession.GetSession().GetGadgetContentServers();
            IPTObjectManager spOMWebServices = spInternalSession.GetSession().GetWebServices();
            // Get a list of the current Federated Portals.
            IOKDBCursor spFPCursor =
                spInternalSession.CreateCursor(c_lpcwstrSQL_SelectFederatedPortals, 7200);
            IOKDBResultSet results = spFPCursor.Open(-1);
            int rows = results.GetNumRows();
            for ( int index=0; index<rows; index++ )
            {
                IOKDBRow spFPRow = results.GetRow(index);

                int lFederatedPortalID = spFPRow.GetInt("OBJECTID");
                logger.Info("PTFederatedPortal::QueryParametersRequiredForUpgrade: Now opening object ID {0}.", lFederatedPortalID);
                // Get the provider CLSID for the federated portal
                String sSearchProviderCLSID = spFPRow.GetString("SEARCHPROVCLSID");
                String sNetworkSearchName     = spFPRow.GetString("NAME");
                

                if (0 == sSearchProviderCLSID.compareToIgnoreCase(PT_OUTGOING_NETWORKSEARCH_CLSID))
                {
                    //  This is one of the Network Search Providers that we need to upgrade.

                    // We create: 1. Remote Server 2. Web Service.
                    // We associate these 2 with the Federated Portal.

                    // Create the remote server.
                    String sRemoteServerKey                 = Global.ReplaceTokens(sShellRemoteServerKey, lFederatedPortalID);
                    // Retrieves answers by the keys QueryParametersRequiredForUpgrade registered
                    // for this portal ID.
                    String sNewRemoteServerURL              = pUpgradeManager.RetrieveParameterRequiredForUpgrade(sRemoteServerKey);
                    String sWebServiceKey                   = Global.ReplaceTokens(sShellWebServiceKey, lFederatedPortalID);
                    String sWebServiceURL                   = pUpgradeManager.RetrieveParameterRequiredForUpgrade(sWebServiceKey);
                    // Created in the admin root folder and named after the old search.
                    IPTGadgetContentServer spNewRemoteServer                = (IPTGadgetContentServer) spOMRemoteServers.Create(c_ADMIN_ROOT_FOLDER);
                    
                    spNewRemoteServer.SetName(sNetworkSearchName);
                    spNewRemoteServer.SetDescription(Global.ReplaceTokens(c_lpcwstrShellRemoteServerDescription, sNetworkSearchName));
                    spNewRemoteServer.SetURL(sNewRemoteServerURL);

                    // BEGIN Sub-property bag specific
                    IXPPropertyBag spSettings       = pUpgradeManager.LoadObjectProperties(46, lFederatedPortalID);
                    IXPPropertyBag spConfigSettings = PTBasePersist.PXPROPERTYBAG_LOAD(spSettings, "CONFIGPROPERTYBAG", 	PortalObjectsFactory.CreatePropertyBag() );
                    // Chooses the remote server's authentication. A non-zero send-user flag turns
                    // on user basic auth; otherwise a non-empty stored username sets login and a
                    // password decrypted with the username as key; otherwise basic auth is turned
                    // off. The BAIC keys are read exactly as spelled.
                    boolean bSendUserBasicAuth     = PTBasePersist.PXINT_LOAD(spConfigSettings, "SEND USER BASIC AUTH BOOLEAN", 0) != 0;
                    if (bSendUserBasicAuth)
                        spNewRemoteServer.SetSendUserBasicAuthentication(true);
                    else
                    {
                        String sAdminBasicAuthUsername                     = PTBasePersist.PXSTRING_LOAD(spConfigSettings, "BAIC AUTH USERNAME", "");
                        String sEncryptedAdminBasicAuthPassword            = PTBasePersist.PXSTRING_LOAD(spConfigSettings, "BAIC AUTH PASSWORD", "");

                        if (0 < sAdminBasicAuthUsername.length())
                        {
                            spNewRemoteServer.SetLogin(sAdminBasicAuthUsername);
                            spNewRemoteServer.SetPassword(XPCrypto.Decrypt(sEncryptedAdminBasicAuthPassword,sAdminBasicAuthUsername));
                        }
                        else
                            spNewRemoteServer.SetSendUserBasicAuthentication(false);
                    }
                    // END Sub-property bag specific
                    IPTServerContext spSC =  spNewRemoteServer;
                    // Storing first gives the server an object ID, which the new web service needs
                    // for SetRemoteServerID.
                    spSC.Store();
                    int lRemoteServerObjectID = spSC.GetObjectID();
                    // Create the web service
                    IPTWebService spNewWebService = (IPTWebService)spOMWebServices.Create(c_ADMIN_ROOT_FOLDER);
                    spNewWebService.SetName(sNetworkSearchName);
                    spNewWebService.SetDescription(Global.ReplaceTokens(c_lpcwstrShellWebServiceDescription, sNetworkSearchName));
                    spNewWebService.SetEnabled(true);
                    spNewWebService.SetRemoteServerID(lRemoteServerObjectID);
                    spNewWebService.SetProviderCLSID(PT_SEARCH_PROVIDER_CLSID);
                    spNewWebService.SetImageUUID("{DB6BD908-9733-4926-92A8-52168DA34054}");
                    // BEGIN Sub-property bag specific
                    int bFalse = 0;
                    int bTrue = 1;
                    int lPBagFormat = 6001;
                    int lSOAPTimeout = 5000;
                    int lGatewayTimeout = 20000;
                    int lTokenValid = 5;
                    String sEmpty                   = "";
                    IXPPropertyBag spProviderInfo		= PortalObjectsFactory.CreatePropertyBag();
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_HTTPCWS_SUPPORTSMIRRORING", bFalse);
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_HTTPGADGET_SENDPAGEID", bFalse);
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_HTTPGADGET_GATEWAYTIMEOUT", lGatewayTimeout);
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_HTTPGADGET_LOGINTOKENVALID", lTokenValid);
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_HTTPGADGET_SENDCOMMUNITYACL", bFalse);
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_HTTPGADGET_SENDTIMEZONE", bFalse);
                    PTBasePersist.PXSTRING_SAVE( spProviderInfo, "PTC_HTTPGADGET_XUIURL", sEmpty);
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_PBAGFORMAT", lPBagFormat);
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_HTTPCWS_SUPPORTSACLIMPORT", bFalse);
                    PTBasePersist.PXARRAY1D_SAVE(spProviderInfo, "PTC_HTTPGADGET_USERINFOSETTINGS", null);
                    PTBasePersist.PXSTRING_SAVE( spProviderInfo, "PTC_HTTPSWS_SEARCHURL", sWebServiceURL);
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_HTTPGADGET_SENDLOGINTOKEN", bFalse);
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_HTTPSOAP_TIMEOUT", lSOAPTimeout);
                    PTBasePersist.PXARRAY1D_SAVE(spProviderInfo, "PTC_HTTPGADGET_USERPREFS", null);
                    PTBasePersist.PXSTRING_SAVE( spProviderInfo, "PTC_HTTPGADGET_CONFIGURL_ADMIN", sEmpty);
                    PTBasePersist.PXSTRING_SAVE( spProviderInfo, "PTC_HTTPGADGET_CONFIGURL_USER", sEmpty);
                    PTBasePersist.PXARRAY1D_SAVE(spProviderInfo, "PTC_HTTPGADGET_PROXYSPACE", null);
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION", bSendUserBasicAuth ? bTrue : bFalse);
                    PTBasePersist.PXINT_SAVE( spProviderInfo, "PTC_HTTPSOAP_ENCODED", bFalse);
                    // The provider info bag is serialized to XML with argument 0 and handed to the
                    // web service as a string.
                    spNewWebService.SetProviderInfo(spProviderInfo.SaveToXML(bFalse));
                    // END Sub-property bag specific
                    spSC = spNewWebService;
                    // Stored to obtain the web service's object ID for the portal update.
                    spSC.Store();
                    int lWebServiceObjectID = spSC.GetObjectID();
                    // Now, associate the web service and the remote server with the federated portal.
                    final String sUpdateFedProviderSQL = Global.ReplaceTokens(
                        "UPDATE PTFEDPORTALS SET WEBSERVICEID = {0}, SEARCHPROVCLSID = \'" + PT_SEARCH_PROVIDER_CLSID + "\', " +
                        "IMAGEUUID = \'" + PT_SEARCH_PROVIDER_CLSID + "\' WHERE OBJECTID = {1}",
                        new Object[] {lWebServiceObjectID, lFederatedPortalID});

                    logger.Info("Setting WebServiceID and CLSIDs for Federated Portal {0}", lFederatedPortalID);
                    pUpgradeManager.PerformSQLCommand(sUpdateFedProviderSQL);
                }
                else if (0 == sSearchProviderCLSID.compareToIgnoreCase(PT_FEDERATEDPORTAL_INCOMINGONLY_CLSID))
                {
                    // An incoming network search.  Just skip this guy; we don't need to touch it.
                
                	logger.Info("PTFederatedPortal::PerformUpgrade: Incoming Network Search found.  Skipping.");
                }
                else
                {
                    // An unknown search provider.  That's OK.  Just skip this guy; we don't need to touch it.
                	logger.Info("PTFederatedPortal::PerformUpgrade: Unknown search provider found.  Skipping.");
                }
            }
        }
    }
    
	
}
