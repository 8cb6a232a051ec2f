/*
 * Holds the settings of one subportal: header and footer gadget IDs, access types, default first
 * page, navigation scheme, mandatory-links sitemap folder, stylesheet, layout flag and layout
 * option string. These fields move along three paths: Serialize to and from a property bag, Export
 * and Import to and from a migration element, and the getters and setters. Every setter stores its
 * value under the object's synchronize lock and marks the object dirty, and three setters first
 * check the current user's access to the referenced object. Every method catches any exception,
 * logs a warning that describes the call and its arguments, and rethrows it as an XPException.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGuestLoginManager;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSubPortal;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

/**
 * Server object representing a SubPortal.
 * There is one instance per subportal.
 */
public class PTSubPortal extends PTBaseObject implements IPTSubPortal {
	/**
	 * Shared by every instance and used only in the catch blocks to log the failing call before
	 * rethrowing.
	 */
	static final private OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTSubPortal.class);

	// String definitions
	static final private String LAYOUT_FOLDER_ID	= "LAYOUTFOLDER";
	/**
	 * Each of these keys gets the entry index appended in Export and Import, for example
	 * LAYOUTFOLDER0, LAYOUTID0 and LAYOUTOVERRIDE1, so each layout entry has its own children in
	 * the migration element.
	 */
	static final private String LAYOUT_ID			= "LAYOUTID";
	static final private String LAYOUT_OVERRIDE		= "LAYOUTOVERRIDE";


	/** SubPortal Header Gadget ID, if any */
	private int	m_nHeaderID;
	/** SubPortal Footer Gadget ID, if any */
	private int	m_nFooterID;
	/** Access type for this subportal */
	private int m_nAccessType;
	/** Default first page type (1 means MyPages, which has no first page) */
	private int m_nDefaultFirstPageType;
	/** First Page ID, if any */
	private int m_nFirstPageID;
	/** Navigation scheme type */
	private int m_nNavigationScheme;
	/** ID of the folder in sitemap that contains mandatory links */
	private int m_nMandatoryLinksID;
	/** "Related Resource" access type */
	private int m_nRRAccessType;
	/** stylesheet for page */
	private String m_strStyleSheet = null;
	/** whether or not any layout at all should be applied to the subportal */
	private boolean	m_bLayoutEnabled = true;
	/** List of folder/webservice layout options, stored as comma-separated "folder:webservice" pairs. */
	private String	m_strLayoutOptions = null;

	/**
	 * Class constructor,
	 * @param	sc				Server Context
	 * @param	internalSession	internal session
	 */
	public PTSubPortal(IInternalManagedObjectServerContext sc, InternalSession internalSession)
	{
		// The base class takes the server context and internal session, which later supply the
		// object ID, the lock and the session managers.
		super(sc, internalSession);
		//--- Init objectname
		SetName("New SubPortal");
		// A new subportal starts with a placeholder name and an empty description.
		SetDescription("");

		// Marks the new object as changed before any setter has run.
		SetDirty(true);
	}

	/**
	 * bStoring picks the direction: true writes the fields into the bag and false reads them back.
	 * The key names in both branches must stay identical, or a saved value is lost on reload.
	 */
	public void Serialize(IXPPropertyBag spBag, boolean bStoring)
	{
		// Base-class fields are handled first in both directions, so the bag layout stays the same
		// for storing and loading.
		super.Serialize( spBag, bStoring);

		if (bStoring)
		{
			PXINT_SAVE( spBag, "HEADERID",              m_nHeaderID);
			PXINT_SAVE( spBag, "FOOTERID",              m_nFooterID);
			PXINT_SAVE( spBag, "ACCESSTYPE",            m_nAccessType);
			PXINT_SAVE( spBag, "FIRSTPAGETYPE",         m_nDefaultFirstPageType);
			PXINT_SAVE( spBag, "FIRSTPAGEID",           m_nFirstPageID);
			PXINT_SAVE( spBag, "NAVIGATIONSCHEME",      m_nNavigationScheme);
			PXINT_SAVE( spBag, "MANDATORYLINKSID",      m_nMandatoryLinksID);
			PXINT_SAVE( spBag, "RRACCESSTYPE",          m_nRRAccessType);
			PXSTRING_SAVE( spBag, "STYLESHEET",         m_strStyleSheet);
			// The layout flag is stored as an integer because the bag only takes int and string
			// values here; the load branch converts it back with XPConvert.ToBoolean.
			PXINT_SAVE( spBag, "LAYOUTMODE",            XPConvert.ToInteger(m_bLayoutEnabled));
			PXSTRING_SAVE( spBag, "LAYOUTOPTIONS",      m_strLayoutOptions);

		}
		else
		{
			// Missing keys load as 0, except the first page type, which defaults to 1.
			m_nHeaderID          = PXINT_LOAD( spBag, "HEADERID",            0);
			m_nFooterID          = PXINT_LOAD( spBag, "FOOTERID",            0);
			m_nAccessType        = PXINT_LOAD( spBag, "ACCESSTYPE",          0);
			// A default of 1 means a bag without FIRSTPAGETYPE yields the type that
			// SetDefaultFirstPage refuses, so no first page can be set until the type is changed.
			m_nDefaultFirstPageType = PXINT_LOAD( spBag, "FIRSTPAGETYPE",    1);
			m_nFirstPageID       = PXINT_LOAD( spBag, "FIRSTPAGEID",         0);
			m_nNavigationScheme  = PXINT_LOAD( spBag, "NAVIGATIONSCHEME",    0);
	        m_nMandatoryLinksID  = PXINT_LOAD( spBag, "MANDATORYLINKSID",    0);
			m_nRRAccessType      = PXINT_LOAD( spBag, "RRACCESSTYPE",        0);
			// After loading, a missing stylesheet is "" rather than the null set by the field
			// initializer.
			m_strStyleSheet      = PXSTRING_LOAD(spBag, "STYLESHEET",       "");
			// A bag without LAYOUTMODE loads 0, which becomes false and overrides the field
			// initializer's true.
			m_bLayoutEnabled     = XPConvert.ToBoolean(PXINT_LOAD(spBag, "LAYOUTMODE", 0));
			m_strLayoutOptions   = PXSTRING_LOAD( spBag, "LAYOUTOPTIONS",   "");
		}
	}

	/**
	 * Builds a migration element under the object lock: the base part first, then a PTSUBPORTAL
	 * complex element. Fields that name other objects are written as MigrationReference values and
	 * the rest as plain ints and strings. Import reads the same keys back in the same order.
	 */
	public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
	{
		try {			
			IPTMigrationElement spME;

			// Lock object
			synchronized(GetSynchronizeLock())
			{
				// A fresh, empty element is created for each export, so nothing from an earlier
				// call carries over.
				spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());

				boolean bStoring = true;

				// The base part must come before the PTSUBPORTAL element, because Import calls
				// ImportBasic before BeginComplexElement.
				ExportBasic(spME, pMigrationConfigBag );

				// Every child written between this call and EndComplexElement belongs to the
				// PTSUBPORTAL element, and the two calls must stay paired.
				spME.BeginComplexElement( "PTSUBPORTAL", bStoring );

				// The header reference is written even when the ID is 0, because Import loads
				// HEADERID without checking that it exists; the footer and mandatory links follow
				// the same rule.
				MigrationReference headerGadget = new MigrationReference(1, 43, m_nHeaderID);
				MigrationHelpers.PXOBJECTREFERENCE_SAVE( spME, "HEADERID", headerGadget);

		        MigrationReference footerGadget = new MigrationReference(1, 43, m_nFooterID);
				MigrationHelpers.PXOBJECTREFERENCE_SAVE( spME, "FOOTERID", footerGadget);

				MigrationHelpers.PXINT_SAVE( spME, "ACCESSTYPE",           m_nAccessType);
				MigrationHelpers.PXINT_SAVE( spME, "FIRSTPAGETYPE",        m_nDefaultFirstPageType);

		 		// FIRSTPAGEID is written only for types 2 and 4, with a different second
		 		// constructor argument for each. For any other type, for example 1, no child is
		 		// written, and Import then finds it missing and sets the first page ID to 0.
		 		if (2 == m_nDefaultFirstPageType) {
					MigrationReference firstpageid = new MigrationReference(1, 512, m_nFirstPageID);
					MigrationHelpers.PXOBJECTREFERENCE_SAVE( spME, "FIRSTPAGEID", firstpageid);
				} else if (4 == m_nDefaultFirstPageType) {
					MigrationReference firstpageid = new MigrationReference(1, 17, m_nFirstPageID);
					MigrationHelpers.PXOBJECTREFERENCE_SAVE( spME, "FIRSTPAGEID", firstpageid);
                }

		        MigrationHelpers.PXINT_SAVE( spME, "NAVIGATIONSCHEME",     m_nNavigationScheme);

		        MigrationReference linkSiteMapFolder = new MigrationReference(1, 515, m_nMandatoryLinksID);
		        MigrationHelpers.PXOBJECTREFERENCE_SAVE( spME, "MANDATORYLINKSID", linkSiteMapFolder );

				MigrationHelpers.PXINT_SAVE( spME, "RRACCESSTYPE",          m_nRRAccessType);
				MigrationHelpers.PXSTRING_SAVE( spME, "STYLESHEET",         m_strStyleSheet);
		    	MigrationHelpers.PXINT_SAVE( spME, "LAYOUTMODE",            XPConvert.ToInteger(m_bLayoutEnabled));

		    	// The option string is parsed into a table keyed by folder ID strings. Entries are
		    	// numbered from 0 with no gaps, because Import stops reading at the first missing
		    	// index.
		    	XPHashtable	options = SubPortalUtils.ConvertLayoutOptionsToTable(m_strLayoutOptions);
				IXPEnumerator keys = options.GetKeys();
				int i = 0;
		    	while(keys.MoveNext())
		    	{
		    		String strFolderID  = (String)keys.GetCurrent();
		    		int    nFolderID    = XPConvert.ToInteger(strFolderID);
		    		// The table value is cast to Object so that XPConvert picks its general
		    		// conversion overload to get an int.
		    		int    nWebServiceID = XPConvert.ToInteger((Object)options.GetElement(strFolderID));

		    		MigrationHelpers.PXINT_SAVE( spME, LAYOUT_FOLDER_ID + i,   nFolderID);

		    		// A web service ID of -1 is written as a plain LAYOUTOVERRIDE int instead of a
		    		// reference. For example, a table holding 5→12 and 7→-1 writes LAYOUTFOLDER0=5
		    		// with a reference LAYOUTID0 to 12, and LAYOUTFOLDER1=7 with
		    		// LAYOUTOVERRIDE1=-1, in the table's enumeration order.
		    		if(nWebServiceID != -1)
		    		{
		    			MigrationReference layout_option = new MigrationReference(1, 47, nWebServiceID);
		    			MigrationHelpers.PXOBJECTREFERENCE_SAVE( spME, LAYOUT_ID + i, layout_option);
		    		}
		    		else
		    		{
		    			MigrationHelpers.PXINT_SAVE( spME, LAYOUT_OVERRIDE + i,  nWebServiceID);
		    		}
		    		// i is raised once per table entry, whichever branch ran, so the folder and
		    		// layout keys of one entry share a suffix.
		    		i++;
		    	}
		    	// Get the GuestLoginID
		    	IPTGuestLoginManager ptGLMgr = (IPTGuestLoginManager)GetInternalSession().GetSession().GetGuestLogins();
				int nGuestLoginID = ptGLMgr.GetGuestLoginIDFromSubPortalID(GetServerContext().GetObjectID());
				//-- If there is a guest login set (as opposed to no guest login)
				if (0 != nGuestLoginID)
				{
					MigrationReference guestLogin = new MigrationReference(32, 520, nGuestLoginID);
					MigrationHelpers.PXOBJECTREFERENCE_SAVE( spME, "GUESTLOGIN", guestLogin );
				}

				spME.EndComplexElement( "PTSUBPORTAL" );
			}

			return spME;
		}catch ( Exception exc ) {
			// The description lists the method name and its argument, so the warning and the
			// rethrown XPException show which export failed.
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.Export", "pMigrationConfigBag", pMigrationConfigBag});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Reverses Export under the object lock and reads the same keys in the same order. The layout
	 * entries are rebuilt into the comma-separated "folder:service" string held in
	 * m_strLayoutOptions.
	 */
	public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag)
	{
		try {			
			// Lock object
			synchronized(GetSynchronizeLock())
			{
				boolean bStoring = false;

				// Base fields are read before entering PTSUBPORTAL, matching the order Export
				// wrote them in.
				ImportBasic(spME, pMigrationConfigBag );

				spME.BeginComplexElement( "PTSUBPORTAL", bStoring );
				// The header, footer and mandatory links references are loaded unconditionally,
				// relying on Export always writing them, even with ID 0.
				MigrationReference mrHeader = MigrationHelpers.PXOBJECTREFERENCE_LOAD( spME, "HEADERID" );
				m_nHeaderID = mrHeader.GetObjectID();

		        MigrationReference mrFooter = MigrationHelpers.PXOBJECTREFERENCE_LOAD( spME, "FOOTERID" );
				m_nFooterID = mrFooter.GetObjectID();

				m_nAccessType = MigrationHelpers.PXINT_LOAD( spME, "ACCESSTYPE", 0);
				// A missing FIRSTPAGETYPE gives 0 here, while Serialize's load branch defaults to
				// 1.
				m_nDefaultFirstPageType = MigrationHelpers.PXINT_LOAD( spME, "FIRSTPAGETYPE", 0);
				// FIRSTPAGEID exists only when the exported type was 2 or 4. Otherwise the ID is
				// reset to 0, so a stale page ID does not stay.
				if( spME.ChildElementExists( "FIRSTPAGEID" ))
				{
		            MigrationReference mrFirstPage = MigrationHelpers.PXOBJECTREFERENCE_LOAD( spME, "FIRSTPAGEID" );
					m_nFirstPageID = mrFirstPage.GetObjectID();
				}
				else
				{
					m_nFirstPageID = 0;
				}

				m_nNavigationScheme = MigrationHelpers.PXINT_LOAD( spME, "NAVIGATIONSCHEME", 0);

		        MigrationReference mrMandatoryLinks = MigrationHelpers.PXOBJECTREFERENCE_LOAD( spME, "MANDATORYLINKSID" );
		        m_nMandatoryLinksID = mrMandatoryLinks.GetObjectID();

				m_nRRAccessType = MigrationHelpers.PXINT_LOAD( spME, "RRACCESSTYPE", 0);
				// Without a STYLESHEET child the current stylesheet is kept rather than cleared.
				if( spME.ChildElementExists( "STYLESHEET" ))
					m_strStyleSheet    = MigrationHelpers.PXSTRING_LOAD( spME, "STYLESHEET", null);

		    	m_bLayoutEnabled   = XPConvert.ToBoolean(MigrationHelpers.PXINT_LOAD( spME, "LAYOUTMODE", 0 ));

		    	int		    i = 0;
		    	int		    nFolderID;

		    	XPStringBuilder sb = new XPStringBuilder();
		    	// Reads entries at index 0, 1, 2 and so on, and stops at the first index with no
		    	// LAYOUTFOLDER child, so any entries after a gap are ignored.
		    	while(spME.ChildElementExists( LAYOUT_FOLDER_ID + i ))
		    	{
		    		// An unreadable folder ID comes back as -1, and that entry is skipped; i is
		    		// still raised so the next index is tried.
		    		nFolderID = MigrationHelpers.PXINT_LOAD( spME, LAYOUT_FOLDER_ID + i, -1);
		    		if(nFolderID != -1)
		    		{
		    			// LAYOUTID is read for every entry. When the loaded reference's class ID
		    			// is -1, the service ID is taken from LAYOUTOVERRIDE instead, and -999
		    			// marks that override as absent.
		    			MigrationReference mrWebServiceID = MigrationHelpers.PXOBJECTREFERENCE_LOAD( spME, LAYOUT_ID + i);
		    			int nWebServiceID = mrWebServiceID.GetObjectID();

		    			if(mrWebServiceID.GetClassID() == -1)
		    				nWebServiceID = MigrationHelpers.PXINT_LOAD( spME, LAYOUT_OVERRIDE + i, -999);

		    			// Entries whose override is absent are dropped. Folder 5 with service 12
		    			// followed by folder 7 with override -1 gives "5:12,7:-1".
		    			if(nWebServiceID != -999)
		    			{
					    	// A comma is added only before the second and later entries, so the
					    	// string has no leading separator.
					    	if(sb.GetLength() > 0)
					    		sb.Append(',');

					    	sb.Append(nFolderID).Append(':').Append(nWebServiceID);
		    			}
		    		}
		    		i++;
		    	}
		    	// The rebuilt string replaces the previous options completely, and it is "" when
		    	// no entry was read.
		    	m_strLayoutOptions = sb.ToString();

				spME.EndComplexElement( "PTSUBPORTAL" );
			}
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.Import", "spME", spME, "pMigrationConfigBag", pMigrationConfigBag});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method GetClassID
	 * 
	 * gets the class id 
	 * important method for the object model to know what type of object this is 
	 */
	public int GetClassID() { return 8; } 

	/**
	 * Method GetHeaderID
	 * 
	 * gets the Header ID
	 */
	public int GetHeaderID()
	{
		// Getters return the field without taking the lock. The try/catch only adds logging and
		// wrapping around the read.
		try {			
			return m_nHeaderID;
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.GetHeaderID"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method SetHeaderID
	 * 
	 * sets the Header ID
	 */
	public void SetHeaderID(int nHeaderID)
	{
		// An ID of 0 clears the header and skips the access check. Any other ID must be accessible
		// to the current user at level 3 through the gadget manager.
		try {			
			// Lock object
			synchronized(GetSynchronizeLock())
			{
				// Do a final security check
				if (0 != nHeaderID)
				{
					IPTObjectManager objManager = GetInternalSession().GetSession().GetGadgets();
					if (!objManager.IsObjectAccessible(nHeaderID,
							GetInternalSession().GetSessionInfo().GetCurrentUserID(),
							3))
					{
						// ThrowException is raised inside the try, so the catch below logs it and
						// rethrows it wrapped with the call description.
						ThrowException("Error: current user does not have sufficient access to select Header of id "+nHeaderID,
								-2147205086);
					}
				}

				// The field changes only after the access check passes, so a refused ID leaves the
				// old header in place.
				m_nHeaderID = nHeaderID;

				SetDirty(true);
			}
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.SetHeaderID", "nHeaderID", new Integer(nHeaderID)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method GetFooterID
	 * 
	 * gets the Footer ID
	 */
	public int GetFooterID()
	{
		try {			
			return m_nFooterID;
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.GetFooterID"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method SetFooterID
	 * 
	 * sets the Footer ID
	 */
	public void SetFooterID(int nFooterID)
	{
		try {			
			// Lock object
			synchronized(GetSynchronizeLock())
			{
				// Do a final security check
				if (0 != nFooterID)
				{
					// Same rule as SetHeaderID, also checked against the gadget manager: 0 skips
					// the check, and a refused ID leaves the old footer.
					IPTObjectManager objManager = GetInternalSession().GetSession().GetGadgets();
					if (!objManager.IsObjectAccessible(nFooterID,
							GetInternalSession().GetSessionInfo().GetCurrentUserID(),
							3))
					{
						ThrowException("Error: current user does not have sufficient access to select Footer of id "+nFooterID,
								-2147205086);
					}
				}

				m_nFooterID = nFooterID;

				SetDirty(true);
			}
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.SetFooterID", "nFooterID", new Integer(nFooterID)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method GetAccessType
	 * 
	 * gets the Access Type
	 */
	public int GetAccessType()
	{
		try {			
			return m_nAccessType;
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.GetAccessType"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method SetAccessType
	 * 
	 * sets the Access Type
	 */
	public void SetAccessType(int nAccessType)
	{
		try {			
			// Lock object
			synchronized(GetSynchronizeLock())
			{
				// Stored as given, with no range check on the access type.
				m_nAccessType = nAccessType;

				SetDirty(true);
			}
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.SetAccessType", "nAccessType", new Integer(nAccessType)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method GetDefaultFirstPageType
	 * 
	 * gets the first page type
	 */
	public int GetDefaultFirstPageType()
	{
		try {			
			return m_nDefaultFirstPageType;
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.GetDefaultFirstPageType"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method SetDefaultFirstPageType
	 * 
	 * sets the first page type
	 */
	public void SetDefaultFirstPageType(int nDefaultFirstPageType)
	{
		try {			
			// Lock object
			synchronized(GetSynchronizeLock())
			{
				// Changing the type leaves m_nFirstPageID as it was, so an old page ID can remain
				// paired with a new type.
				m_nDefaultFirstPageType = nDefaultFirstPageType;

				SetDirty(true);
			}
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.SetDefaultFirstPageType", "nDefaultFirstPageType", new Integer(nDefaultFirstPageType)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method GetDefaultFirstPage
	 * 
	 * gets the first page, if any
	 */
	public int GetDefaultFirstPage()
	{
		try {			
			return m_nFirstPageID;
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.GetDefaultFirstPage"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method SetDefaultFirstPage
	 * 
	 * sets the first page id, if any
	 */
	public void SetDefaultFirstPage(int nFirstPageID)
	{
		try {			
			// Checked outside the lock against the current type: when it is 1, any page ID is
			// refused. Callers must therefore set the type before the page.
			if (1 == m_nDefaultFirstPageType)
			{
				ThrowException("Default MyPages access does not have a first page", -2147024809);
			}

			// Lock object
			synchronized(GetSynchronizeLock())
			{
				// The page ID itself is not checked for access, unlike the header, footer and
				// mandatory links IDs.
				m_nFirstPageID = nFirstPageID;

				SetDirty(true);
			}
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.SetDefaultFirstPage", "nFirstPageID", new Integer(nFirstPageID)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method GetNavigationScheme
	 * 
	 * gets the NavigationScheme 
	 */
	public int GetNavigationScheme()
	{
		try {			
			return m_nNavigationScheme;
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.GetNavigationScheme"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method SetNavigationScheme
	 * 
	 * sets the NavigationScheme
	 */
	public void SetNavigationScheme(int nNavigationScheme)
	{
		try {			
			// Lock object
			synchronized(GetSynchronizeLock())
			{
				m_nNavigationScheme = nNavigationScheme;

				SetDirty(true);
			}
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.SetNavigationScheme", "nNavigationScheme", new Integer(nNavigationScheme)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}


	 /**
	* Method GetMandatoryLinksID
	 * 
	 * Read the sitemap folder from which the mandatory links
	  * are taken
	 * @return the id
	 */
    public int GetMandatoryLinksID() {
		try {			
	        return m_nMandatoryLinksID;
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.GetMandatoryLinksID"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

	 /**
	* Method SetMandatoryLinksID
	 * 
	* sets the mandatory link sitemap folder
	 */
    public void SetMandatoryLinksID(int nMandatoryLinksID) {
		try {			
	        // Lock object
	        synchronized(GetSynchronizeLock())
	        {
				// Do a final security check
				if (0 != nMandatoryLinksID)
				{
					// Uses the sitemap folder manager rather than the gadget manager. 0 clears the
					// folder without a check, and a refused ID keeps the old value.
					IPTObjectManager objManager = GetInternalSession().GetSession().GetSiteMapFolders();
					if (!objManager.IsObjectAccessible(nMandatoryLinksID,
							GetInternalSession().GetSessionInfo().GetCurrentUserID(),
							3))
					{
						ThrowException("Error: current user does not have sufficient access to select Mandatory Links (Sitemap folder of id "+nMandatoryLinksID,
								-2147205086);
					}
				}

				m_nMandatoryLinksID = nMandatoryLinksID;

		        SetDirty(true);
	        }
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.SetMandatoryLinksID", "nMandatoryLinksID", new Integer(nMandatoryLinksID)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }


	 /**
	 * Method GetRelatedResourcesAccessType
	 * 
	 * gets the Access Type
	 * @return Relate Resource access type
	 */
	public int GetRelatedResourcesAccessType()
	{
		try {			
			return m_nRRAccessType;
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.GetRelatedResourcesAccessType"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method SetRelatedResourcesAccessType
	 * 
	 * sets the Related Resources Access Type
	 */
	public void SetRelatedResourcesAccessType(int nRRAccessType)
	{
		try {			
			// Lock object
			synchronized(GetSynchronizeLock())
			{
				m_nRRAccessType = nRRAccessType;

				SetDirty(true);
			}
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.SetRelatedResourcesAccessType", "nRRAccessType", new Integer(nRRAccessType)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method GetStyleSheet
	 * 
	 * gets the stylesheet used for pages on subportal
	 */
	public String GetStyleSheet()
	{
		try {			
			return m_strStyleSheet;
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.GetStyleSheet"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Method SetStyleSheet
	 * 
	 * sets the stylesheet used for pages on subportal
	 */
	public void SetStyleSheet(String strStyleSheet)
	{
		try {			
			// Lock object
			synchronized(GetSynchronizeLock())
			{
				// The value is stored as given, null included, and nothing else is checked.
				m_strStyleSheet = strStyleSheet;

				SetDirty(true);
			}
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.SetStyleSheet", "strStyleSheet", strStyleSheet});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}


   /**
    * Method GetLayoutEnabled
    *
    * @return  Read/write bool for whether or not any layout is desired on the
    * subportal.
    */
   public boolean GetLayoutEnabled() {
		try {			
            return m_bLayoutEnabled;
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.GetLayoutEnabled"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }


   /**
    * Method SetLayoutEnabled
    *
    * @param   bEnabled  Read/write bool for whether or not any layout is desired
    */
   public void SetLayoutEnabled(boolean bEnabled) {
		try {			
            synchronized(GetSynchronizeLock()) {
                    m_bLayoutEnabled = bEnabled;
                    SetDirty(true);
            }
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.SetLayoutEnabled", "bEnabled", new Boolean(bEnabled)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

   /**
    * Method GetLayoutOptions
    *
    * @return  string representing a list of layout options for this subportal
    */
   public String GetLayoutOptions() {
		try {			
        	return m_strLayoutOptions;
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.GetLayoutOptions"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
   }


   /**
    * Method SetLayoutOptions
    *
    * @param   _Options  read/write string representing the list of layout options
    */
   public void SetLayoutOptions(String _Options) {
		try {			
			synchronized(GetSynchronizeLock()) {
				// The string is stored without parsing. Export later parses it with
				// SubPortalUtils, so its "folder:service" format is not checked here.
				m_strLayoutOptions = _Options;
			    SetDirty(true);
			}
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.SetLayoutOptions", "_Options", _Options});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }


   /**
    * Returns a query result containing all admin folders that are
    * children of this subportal.
    *
    * @return the query result of all admin folders.
    */
	public IPTQueryResult QueryAdminFolders() 
	{
		try {
			InternalSession internalSession = GetInternalSession();
			// The named query takes one parameter, set at index 0 to this subportal's object ID,
			// so only its own folders are returned.
			IOKDBCursor spCursor = internalSession.CreateCursor(CommPkgSQL.GetQuery("SUBPORTALSQL_QUERY_SUBPORTAL_FOLDERS"));
			spCursor.SetInt(0,
					GetServerContext().GetObjectID());
			IOKDBResultSet results = spCursor.Open(-1);
			// The database rows are turned into a portal result array before localization and
			// wrapping.
			Object[][] portalResults = Global.InvertToPortalResultSet(results);

			// Localize output
			PTLocalizedStrings.LocalizeColumnInArray(portalResults, 20, 0, 2, 1, internalSession);

			// These three property IDs label the result columns in order. Changing the query's
			// columns means changing this array to match.
			int[] arPropIDs = new int[3];
			arPropIDs[0] = 1;
			arPropIDs[1] = 16;
			arPropIDs[2] = 8;
			return new PTQueryResult(arPropIDs, portalResults);
		}catch ( Exception exc ) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTSubPortal.QueryAdminFolders"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}
}
