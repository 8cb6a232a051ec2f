package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.exceptions.OKHttpException;
import com.lansadex.openkernel.http.IOKHttpRequest;
import com.lansadex.openkernel.http.IOKHttpResponse;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openkernel.http.IOKRequestWaiter;
import com.lansadex.openkernel.http.IOKUrl;
import com.lansadex.openkernel.http.OKHttpRequestState;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGadgetContentServer;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTProfilePage;
import com.lansadex.server.IPTSSOInfo;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.URIComparator;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.portlet.providers.HTTPTraceSelector;
import com.lansadex.server.impl.soap.ISOAPEnvelope;
import com.lansadex.server.impl.users.LockBox;

/**
 * The getters, setters, GetAbsoluteURL, SetupHTTPRequest, Export and Import wrap their bodies so
 * that any exception is logged as a warning, together with the method name and arguments, and is
 * rethrown as an XPException.
 */
public class PTWebService extends PTBaseObject implements IPTWebService
{						
	/**
	 * When false, SetupHTTPRequest refuses to configure requests and puts the disabled message
	 * into its error text.
	 */
	private boolean m_bEnabled;
	/**
	 * A value above zero names a remote server whose base URL prefixes relative URLs. Zero or less
	 * means there is no remote server.
	 */
	private int m_nRemoteServerID;
	private int m_nCardSubmitType;
	private int m_nSupportsPersonalization;
	
	/**
	 * SetDisabledMessage rejects null and anything longer than MAX_DISABLEDMSG characters.
	 */
	private String m_strDisabledMsg;	
	/**
	 * Setting this through SetProviderCLSID marks the object initialized. CreateHTTPRequest
	 * compares it against three fixed ids to decide whether tracing is limited to one user.
	 */
	private String m_strProviderCLSID;
		
	/**
	 * Holds provider settings such as the timeout, basic auth, trace flags and lockbox ID. It also
	 * caches a decrypted password under PTC_HTTPGADGET_BASICAUTHDECODED, which Serialize and
	 * Export remove before writing the bag.
	 */
	private IXPPropertyBag m_spConfiguration;			
	/**
	 * Filled lazily by OpenRemoteServer. It is reset to null whenever the remote server ID is set
	 * or reloaded, so the next use opens the server that matches the new ID.
	 */
	private IPTGadgetContentServer m_spRemoteServer;
	
	/**
	 * Null and an empty array both mean that no user interfaces are listed. Both setters store a
	 * String array.
	 */
	private Object[] m_vsaUserInterfaces;
	
	/**
	 * Set by SetProviderCLSID, by a Serialize load and by Import. Serialize throws when storing
	 * while this is false, so a new object needs a provider CLSID before it can be stored.
	 */
	private boolean m_bInitialized;
	   
    /**
     * 0xFF is 255, so a 255-character message is accepted and a 256-character one is rejected.
     */
    private static final int MAX_DISABLEDMSG = 0xFF;
    
    // a default for HTTP timeouts, if a WS doesn't have one set.
    private static final int c_lDefaultTimeout = 30000;

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, PTWebService.class);

	/**
	 * Starts as an enabled, writable, uninitialized service named "New Web Service", with an empty
	 * configuration bag, no remote server and no user interfaces. It cannot be stored until a
	 * provider CLSID is set.
	 */
	public PTWebService(IInternalManagedObjectServerContext serverContext, InternalSession session)
	{
		super(serverContext, session);		 

		SetName("New Web Service");
		SetDescription("");
		
		m_spConfiguration = PortalObjectsFactory.CreatePropertyBag();
		m_strDisabledMsg = "";
		m_bEnabled = true;
		m_nRemoteServerID = 0;
		m_nCardSubmitType = 0;
		m_nSupportsPersonalization = 0;
		
		m_vsaUserInterfaces = null;		
		SetReadOnly(false);
		m_bInitialized = false;
	}
	
	/**
	 * The base class handles the common fields first, then this object's fields are written or
	 * read under fixed keys. On load, each scalar field falls back to its current value when its
	 * key is absent, while user interfaces are taken straight from ReadAsObject1DArray. Everything
	 * runs under the object lock, so it cannot interleave with the setters.
	 */
	public void Serialize( IXPPropertyBag spBag, boolean bStoring)
	{
		synchronized( GetSynchronizeLock() )
		{
    		super.Serialize(spBag, bStoring);
    		
    		if ( bStoring )
    		{
    			// Storing is refused before SetProviderCLSID, a load or an Import has marked the
    			// object initialized.
    			if ( !m_bInitialized )
    			{
    				ThrowException("Can not store a Web Service without initializing it with a Provider CLSID first.", -2147205117);
    			}
    			
    			PXSTRING_SAVE(spBag, "DISABLEDMSG", m_strDisabledMsg);
    			PXINT_SAVE(spBag, "ENABLED", m_bEnabled ? 1: 0);
    			PXINT_SAVE(spBag, "GADGETSERVERID", m_nRemoteServerID);
    			PXINT_SAVE(spBag, "CARDSUBMITTYPE", m_nCardSubmitType);			
    			PXSTRING_SAVE(spBag, "PROVIDERCLSID", m_strProviderCLSID);
    			PXINT_SAVE(spBag, "PERSONALIZATION", m_nSupportsPersonalization);
    			
    			// No USERINTERFACES entry is written for a null or empty list.
    			if( null != m_vsaUserInterfaces && m_vsaUserInterfaces.length != 0)
    			{
    				PXARRAY1D_SAVE(spBag, "USERINTERFACES", m_vsaUserInterfaces);
				}
				
				// Ensures a bag exists, so a PROVIDERINFO entry is written on every store.
				if (null == m_spConfiguration)
				{
					m_spConfiguration = PortalObjectsFactory.CreatePropertyBag();
				}
				
				// never persist the cached cleartext basic auth password
				m_spConfiguration.Remove("PTC_HTTPGADGET_BASICAUTHDECODED");
    			PXPROPERTYBAG_SAVE(spBag, "PROVIDERINFO", m_spConfiguration);
    		}
    		else
    		{
    			m_strDisabledMsg = PXSTRING_LOAD(spBag, "DISABLEDMSG", m_strDisabledMsg);
    			m_bEnabled = PXINT_LOAD(spBag, "ENABLED", m_bEnabled ? 1: 0) != 0;
    			m_nRemoteServerID = PXINT_LOAD(spBag, "GADGETSERVERID", m_nRemoteServerID);
    			// The server ID may have changed, so the cached server is dropped and
    			// OpenRemoteServer reopens it on next use.
    			m_spRemoteServer = null;
    			m_vsaUserInterfaces = spBag.ReadAsObject1DArray("USERINTERFACES");
    			m_nCardSubmitType = PXINT_LOAD(spBag, "CARDSUBMITTYPE",	m_nCardSubmitType);
    			m_strProviderCLSID = PXSTRING_LOAD(spBag, "PROVIDERCLSID", m_strProviderCLSID);
    			m_nSupportsPersonalization = PXINT_LOAD(spBag, "PERSONALIZATION", m_nSupportsPersonalization);
    			m_spConfiguration = PXPROPERTYBAG_LOAD(spBag, "PROVIDERINFO", m_spConfiguration);
    			
    			// If the load leaves the bag null, an empty one replaces it, so later
    			// configuration reads such as PXINT_LOAD in SetupHTTPRequest have an object to
    			// read from.
    			if( null == m_spConfiguration)
    			{
    				m_spConfiguration = PortalObjectsFactory.CreatePropertyBag();
    			}
    			// A loaded object counts as initialized, so it can be stored again without setting
    			// a provider CLSID.
    			m_bInitialized = true;
    		}  
		}
	}
	
	public int GetClassID()
	{
		return 47;
	}
	
	public String GetAbsoluteURL(String bstrSettingName)
	{
		try
		{
			synchronized( GetSynchronizeLock() )
			{			
				// The server is opened first, so an empty base URL is reported before the setting
				// is looked up.
				boolean bRemoteServerExists = OpenRemoteServer();
				String sBaseURL = null;
				if ( bRemoteServerExists )
				{
					sBaseURL = m_spRemoteServer.GetURL();
					if( sBaseURL == null || sBaseURL.length() == 0 )
					{
						ThrowException("The configuration information for remote server '" + m_spRemoteServer.GetName() + "' is incorrect, the base URL is empty.",
									-2147467259);
					}
				}
				
				// The empty default makes a missing key and an empty value fail the same way
				// below.
				String sRelativeURL = PXSTRING_LOAD(m_spConfiguration, bstrSettingName, "");
				
				if ( sRelativeURL.equals("") )
				{
					ThrowException("The configuration information for web service '" + GetName() + "' is incorrect, could not find URL '" + bstrSettingName + "' in the property bag.",
										-2147467259);
				}
				
				// Without a remote server, the setting is returned as it is stored.
				if ( !bRemoteServerExists )
				{
					return sRelativeURL;
				}
								
				// 100 is only the initial capacity of the builder.
				XPStringBuilder sFinalURL = new XPStringBuilder( 100 );
				
				if ( !URIComparator.CombineURIs(sBaseURL, sRelativeURL, sFinalURL) )
				{
					ThrowException("The configuration information for web service '" + GetName() + "' is incorrect.  " +
											"The '" + bstrSettingName + "' URL, '" + sRelativeURL + "', could not be made into a standard URL." ,
											-2147467259);
				}
								
				return sFinalURL.ToString();
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.GetAbsoluteURL","bstrSettingName",bstrSettingName});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	public int GetCardSubmitType()
	{
		try
		{
			return m_nCardSubmitType;
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.GetCardSubmitType"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	public String GetDisabledMessage()
	{
		try
		{
			return m_strDisabledMsg;
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.GetDisabledMessage"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	public boolean GetEnabled()
	{
		try
		{
			return m_bEnabled;
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.GetEnabled"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	public String GetProviderCLSID()
	{
		try
		{
			return m_strProviderCLSID;
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.GetProviderCLSID"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Returns the object's own bag reference, so edits made by the caller change what Serialize
	 * later stores. A null bag is replaced by an empty one first.
	 */
	public IXPPropertyBag GetProviderInfo()
	{
		try
		{
			if( null == m_spConfiguration)
			{
				m_spConfiguration = PortalObjectsFactory.CreatePropertyBag();
			}
	
			// the caller may modify the returned bag, so mark the object dirty.
	
			SetDirty(true);
	
			return m_spConfiguration;
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.GetProviderInfo"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	public int GetRemoteServerID()
	{
		try
		{
			return m_nRemoteServerID;
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.GetRemoteServerID"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	public int GetSupportsPersonalization()
	{
		try
		{
			return m_nSupportsPersonalization;
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.GetSupportsPersonalization"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Linear scan using equals, so matching is exact and case-sensitive. For example, with stored
	 * {"A","B"}, the name "b" gives false. A null list gives false.
	 */
	public boolean GetSupportsUserInterface(String lpctstrUserInterface)
	{
		try
		{
			Object[] arrUserInterfacesSupported = (m_vsaUserInterfaces != null ? m_vsaUserInterfaces : new Object[0]);
			int intInterfacesSupportedCount = arrUserInterfacesSupported.length;
			for(int i = 0; i < intInterfacesSupportedCount; i++)
			{
				if(arrUserInterfacesSupported[i].equals(lpctstrUserInterface))
				{
					return true;
				}
			}
			return false;
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.GetSupportsUserInterface","lpctstrUserInterface",lpctstrUserInterface});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Returns a new array copied from the stored list, so changes to the result do not touch this
	 * object. A null list yields an empty array.
	 */
	public Object[] GetUserInterfaces()
	{
		try
		{
			if ( null == m_vsaUserInterfaces)
			{
				return new String[0];
			}
	
			Object[] pvsaUserInterfaces = new String[m_vsaUserInterfaces.length];
	
			XPArray.Copy(m_vsaUserInterfaces, 0, pvsaUserInterfaces, 0, m_vsaUserInterfaces.length);
	
			return pvsaUserInterfaces;
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.GetUserInterfaces"});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Like the other setters, it checks read-only status before taking the lock, then assigns and
	 * marks the object dirty. The value is not range-checked.
	 */
	public void SetCardSubmitType(int lCardSubmitType)
	{
		try
		{
			CheckReadOnly();
			synchronized( GetSynchronizeLock() )
			{
				m_nCardSubmitType = lCardSubmitType;
				SetDirty(true);
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.SetCardSubmitType","lCardSubmitType",new Integer(lCardSubmitType)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Validation happens before the lock is taken, so a rejected message leaves the field and
	 * dirty flag untouched. An empty string is accepted.
	 */
	public void SetDisabledMessage(String bstrDisabledMsg)
	{
		try
		{
			CheckReadOnly();
			if (bstrDisabledMsg == null || bstrDisabledMsg.length() > MAX_DISABLEDMSG)
			{
				ThrowException("Invalid message for disabled portlets.", -2147024809);
			}
			
			synchronized( GetSynchronizeLock() )
			{
				m_strDisabledMsg = bstrDisabledMsg;
				SetDirty(true);
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.SetDisabledMessage","bstrDisabledMsg",bstrDisabledMsg});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	public void SetEnabled(boolean bEnabled)
	{
		try
		{
			CheckReadOnly();
			synchronized( GetSynchronizeLock() )
			{
				m_bEnabled = bEnabled;
				SetDirty(true);
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.SetEnabled","bEnabled",new Boolean(bEnabled)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * No validation is done on the value. Setting it is what allows a newly constructed object to
	 * be stored by Serialize.
	 */
	public void SetProviderCLSID(String bstrProviderCLSID)
	{
		try
		{
			CheckReadOnly();
			synchronized( GetSynchronizeLock() )
			{
				m_strProviderCLSID = bstrProviderCLSID;
				m_bInitialized = true;
				SetDirty(true);
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.SetProviderCLSID","bstrProviderCLSID",bstrProviderCLSID});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Replaces the bag reference rather than merging into the old bag, so any cached decrypted
	 * password in the old bag is dropped with it. Null is rejected.
	 */
	public void SetProviderInfo(IXPPropertyBag vGadgetConfigurationBagAsXML)
	{
		try
		{
			CheckReadOnly();
			if (null != vGadgetConfigurationBagAsXML )
			{
				synchronized( GetSynchronizeLock() )
				{
					m_spConfiguration = vGadgetConfigurationBagAsXML;
					SetDirty(true);
				}								
			}
			else
			{
				ThrowException("Invalid Configuration information.",  -2147024809);
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.SetProviderInfo","vGadgetConfigurationBagAsXML",vGadgetConfigurationBagAsXML});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Parses the XML into a fresh bag and then delegates. A parse failure therefore throws before
	 * this object changes, and the read-only check runs only after parsing.
	 */
	public void SetProviderInfo(String vGadgetConfigurationBagAsXML)
	{
		try
		{
			IXPPropertyBag spBag = PortalObjectsFactory.CreatePropertyBag();
			spBag.LoadFromXML(vGadgetConfigurationBagAsXML);
			SetProviderInfo(spBag);
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.SetProviderInfo","vGadgetConfigurationBagAsXML",vGadgetConfigurationBagAsXML});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Clearing the cached server forces OpenRemoteServer to open the server for the new ID.
	 */
	public void SetRemoteServerID(int lRemoteServerID)
	{
		try
		{
			CheckReadOnly();
			synchronized( GetSynchronizeLock() )
			{
				m_nRemoteServerID = lRemoteServerID;
				m_spRemoteServer = null;
				SetDirty(true);
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.SetRemoteServerID","lRemoteServerID",new Integer(lRemoteServerID)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	public void SetSupportsPersonalization(int lSupportsPersonalization)
	{
		try
		{
			CheckReadOnly();
			synchronized( GetSynchronizeLock() )
			{
				m_nSupportsPersonalization = lSupportsPersonalization;
				SetDirty(true);
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.SetSupportsPersonalization","lSupportsPersonalization",new Integer(lSupportsPersonalization)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Copies the caller's array, so later changes to it do not affect this object. Null clears the
	 * list.
	 */
	public void SetUserInterfaces(String[] vsaUserInterfaces)
	{
		try
		{
			CheckReadOnly();
			synchronized( GetSynchronizeLock() )
			{
				if ( null == vsaUserInterfaces )
				{
					m_vsaUserInterfaces = null;
				}
				else
				{
					m_vsaUserInterfaces = new String[vsaUserInterfaces.length];
	
					XPArray.Copy(vsaUserInterfaces, 0, m_vsaUserInterfaces, 0, vsaUserInterfaces.length);
				}
				SetDirty(true);
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.SetUserInterfaces","vsaUserInterfaces",vsaUserInterfaces});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Converts each element to a string through Global.ConvertObjectArrayToStringArray, then uses
	 * the String[] overload and its read-only check.
	 */
	public void SetUserInterfaces(Object[] vsaUserInterfaces)
	{
		try
		{
			SetUserInterfaces(Global.ConvertObjectArrayToStringArray(vsaUserInterfaces));
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.SetUserInterfaces","vsaUserInterfaces",vsaUserInterfaces});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Applies this service's settings to an outgoing request. It throws when the service is
	 * disabled, sets the timeout from PTC_HTTPSOAP_TIMEOUT (default c_lDefaultTimeout), opens the
	 * remote server, and adds basic auth. It runs under the lock because OpenRemoteServer writes
	 * the cached server. The first argument must be an IOKHttpRequest for the cast to succeed.
	 */
	public void SetupHTTPRequest(Object pHttpRequestParallel, IPTSSOInfo pSSOInfo)
	{
		try
		{
			XPAssert.AssertArgumentNotNull("PTWebService::SetupHTTPRequest, pHttpRequestParallel is null", pHttpRequestParallel);
			IOKHttpRequest spHttpRequestParallel = (IOKHttpRequest)pHttpRequestParallel;
			
			synchronized( GetSynchronizeLock() )
			{
				if(!m_bEnabled)
				{
					ThrowException("This web service is disabled: '" + m_strDisabledMsg + "'.", -2147203534);
				}
	
				// set the timeout
				int iTimeout = PXINT_LOAD(m_spConfiguration, "PTC_HTTPSOAP_TIMEOUT", c_lDefaultTimeout);
				
				spHttpRequestParallel.SetTimeout(iTimeout);
	
				logger.Debug("PTWebService::SetupHTTPRequest has set a timeout of {0} for SOAP request.", iTimeout);
	
				// open server
	
				OpenRemoteServer(); //m_spRemoteServer is the result.
	
				// This is the overload without session or lockbox, so lockbox mode 2 always
				// returns false here. A false result only logs a warning, and the request goes
				// ahead without auth headers.
				if ( !SetupBasicAuth(spHttpRequestParallel, m_spConfiguration, m_spRemoteServer, pSSOInfo) )
				{
					logger.Warn("Warning: The configuration information for web service '{0}' specifies user basic authentication.  The portal's config.xml is not configured to capture basic authentication for portlets, so no basic auth headers will be sent. To fix this, set the CaptureBasicAuthenticationForPortlets setting appropriately in portalconfig.xml.", GetName() );
				}
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.SetupHTTPRequest","pHttpRequestParallel",pHttpRequestParallel,"pSSOInfo",pSSOInfo});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}

	// return false if user basic authentication is required but no SSOInfo
	// made it to the portlet; return true otherwise.
	public static boolean SetupBasicAuth(IOKHttpRequest spHttpRequestParallel, IXPPropertyBag spConfiguration, IPTGadgetContentServer spRemoteServer, IPTSSOInfo pSSOInfo)
	{
		// Passes a null session and lockbox, so lockbox mode 2 returns false through this
		// overload.
		return SetupBasicAuth(spHttpRequestParallel, spConfiguration, spRemoteServer, pSSOInfo, null, null);
	}

	// return false if user basic authentication is required but the SSOInfo, session
	// or lockbox needed for it is missing; return true otherwise.
	public static boolean SetupBasicAuth(IOKHttpRequest spHttpRequestParallel, IXPPropertyBag spConfiguration, IPTGadgetContentServer spRemoteServer, IPTSSOInfo pSSOInfo, IPTSession pSession, LockBox lockBox)
	{
		String sUserName = "";
		String sPassword = "";

		// An absent key reads as 0, the configuration-bag and remote-server path.
		int lSendUserBasicAuthentication = PXINT_LOAD(spConfiguration, "PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION", 0);
		
		if (0 != lSendUserBasicAuthentication)
		{
			if (1 == lSendUserBasicAuthentication)
			{
				logger.Debug("Retrieving user basic auth from the SSOInfo object as specified in the web service.");

				if ( null == pSSOInfo )
				{
					return false;//don't set auth info.
				}

				IPTSSOInfo spSSOInfo = pSSOInfo;
				sUserName = spSSOInfo.GetBasicAuthName();
				sPassword = spSSOInfo.GetBasicAuthPassword();
			}
			else if (2 == lSendUserBasicAuthentication)
			{
				logger.Debug("Retrieving user basic auth from the lockbox object as specified in the web service.");

				if ( null == pSession || null == lockBox)
				{
					return false;//don't set auth info.
				}

				IPTUserInfo pUserInfo = pSession.GetUserInfo();
				sUserName = lockBox.GetUserName(pUserInfo);
				sPassword = lockBox.GetPassword(pUserInfo);
			}
			else
			{
				// The URL falls back to "none", so the message can be built even for a request
				// without a URL.
				String strErrMsg = Global.ReplaceTokens("Invalid basic authentication type specified in WS setting {0}.  Value was {1} for request to {2}",
					"PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION",
					new Integer(lSendUserBasicAuthentication),
					(spHttpRequestParallel.GetRequestUrl()!=null?spHttpRequestParallel.GetRequestUrl().toString():"none"));

				PTBase.ThrowExceptionStatic( strErrMsg, -2147467259);
			}
		}
		else
		{
			// Mode 0: a non-empty admin name in the bag takes precedence over any remote server
			// credentials.
			sUserName = PXSTRING_LOAD(spConfiguration, "PTC_HTTPGADGET_BASICAUTHNAME", "");
					
			if ( sUserName.length() != 0 )
			{
				// basic auth information is in the web service property bag
				logger.Debug("Retrieving admin basic auth from the web-service property bag.");

				// use the cached decrypted password, or decrypt the stored one and cache it.
				sPassword = spConfiguration.ReadAsString("PTC_HTTPGADGET_BASICAUTHDECODED");
				if ( null == sPassword )
				{
					// The stored value is decrypted with the user name as the second argument. The
					// result is written back to the bag, so later requests skip decryption until
					// Serialize or Export removes it.
					String sEncryptedPassword = PXSTRING_LOAD(spConfiguration, "PTC_HTTPGADGET_BASICAUTHPASSWORD", "");
					sPassword = XPCrypto.Decrypt(sEncryptedPassword, sUserName);						
					spConfiguration.Write("PTC_HTTPGADGET_BASICAUTHDECODED", sPassword);
				}
				
			}
			else if ( null != spRemoteServer )
			{
	
				// determine if this user wants to use user based basic auth and return that auth instead
				if ( spRemoteServer.GetSendUserBasicAuthentication() )
				{
					logger.Debug("Retrieving user basic auth from the SSOInfo object as specified in the remote server.");

					if ( null == pSSOInfo )
					{
						return false;//don't set auth info.
					}
					IPTSSOInfo spSSOInfo = pSSOInfo;
					sUserName = spSSOInfo.GetBasicAuthName();
					sPassword = spSSOInfo.GetBasicAuthPassword();					
				}
				else
				{
					// The password is decrypted only when the server's login is non-empty.
					// Otherwise both values stay empty and no header is sent.
					sUserName = spRemoteServer.GetLogin();
					if ( sUserName.length() > 0 )
					{
						logger.Debug("Retrieving admin basic auth from the remote server.");

						// DecryptPassword is reached through the concrete class, so this path
						// requires the remote server to be a PTGadgetContentServer.
						PTGadgetContentServer spGCServer = (PTGadgetContentServer)spRemoteServer;
						sPassword = spGCServer.DecryptPassword();
					}
				}
			}
		}
		
		// round out here in case we didn't catch some empty strings above.  Don't set partial basic auth.
		// don't include usernames without passwords.
		if ( null != sUserName && sUserName.length() > 0 && null != sPassword )
		{
			// For example, a name of "svc" with password "" still sends headers, because only a
			// null password is skipped. An empty name never sends them.
			logger.Debug("Sending basic authentication user name '{0}' and password.", sUserName);
	
			// set up the basic authentication	
			spHttpRequestParallel.SetHttpAuthentication(sUserName, sPassword);		
		}
		else
		{
			logger.Debug("Not sending basic authentication headers.  The username or password for this user is null or empty.");
		}
		
		// True means auth was not missing a required source. It does not mean that headers were
		// set.
		return true;
	}
		
	
	/**
	 * Builds the request from the given session and URL. When PTC_REQUEST_TRACE or
	 * PTC_RESPONSE_TRACE is exactly 1, it wraps the session's default selector in an
	 * HTTPTraceSelector. Any other value, such as 2, leaves tracing off. The arguments must be an
	 * IOKHttpSession and an IOKUrl. It reads the configuration without taking the object lock.
	 */
	public Object CreateHTTPRequest(Object pHttpSession, Object pURL)
	{
		int iTraceHTTPRequest = PXINT_LOAD(m_spConfiguration, "PTC_REQUEST_TRACE", 0);		
		boolean bTraceHTTPRequest = (1 == iTraceHTTPRequest) ? true : false;

		int iTraceHTTPResponse = PXINT_LOAD(m_spConfiguration, "PTC_RESPONSE_TRACE", 0);		
		boolean bTraceHTTPResponse = (1 == iTraceHTTPResponse) ? true : false;	

		if ((bTraceHTTPRequest) || (bTraceHTTPResponse))
		{
			// for these providers tracing can be limited to a single debug user
			boolean bPassedUserFilter = true;
			// Only these three provider ids honor the debug-user filter. For any other provider,
			// tracing applies to every user.
			if (("{E9C41937-42FB-41DC-B6C6-59A118F8E9CA}".equals(m_strProviderCLSID)) || 
				("{8F2AF072-EB29-42F1-9F81-EA871C95B252}".equals(m_strProviderCLSID)) || 
				("{4AB4F51D-FF6E-4157-8690-CD6BD2BDCF37}".equals(m_strProviderCLSID)))
			{
				int iTraceUserID = PXINT_LOAD(m_spConfiguration, "PTC_DEBUG_USER_ID", 0);
				// Zero or less means no filter. For example, with a debug ID of 12, user 12 gets a
				// traced request and user 7 gets a plain one.
				if (iTraceUserID > 0)
				{
					bPassedUserFilter = iTraceUserID == GetInternalSession().GetSessionInfo().GetCurrentUserID();
				}
			}

			if (bPassedUserFilter)
			{
				HTTPTraceSelector httpSelector = new HTTPTraceSelector(((IOKHttpSession)pHttpSession).GetDefaultSelector(),
					bTraceHTTPRequest, bTraceHTTPResponse, GetInternalSession().GetSessionInfo().GetCurrentUserID(), 0);
				IOKHttpRequest spHTTPRequest = (IOKHttpRequest)(((IOKHttpSession)pHttpSession).CreateRequest((IOKUrl)pURL, httpSelector));
				return spHTTPRequest;
			}
		}

		// Reached when tracing is off or the current user failed the filter.
		IOKHttpRequest spHTTPRequest = (IOKHttpRequest)(((IOKHttpSession)pHttpSession).CreateRequest((IOKUrl)pURL));
		return spHTTPRequest;
	}
	
	/**
	 * Returns true whenever the ID is positive. Callers then read m_spRemoteServer for the opened
	 * server.
	 */
	private boolean OpenRemoteServer()
	{
		// An ID of zero or less means no remote server, and configured URLs are used unchanged.
		// The server is opened once and cached until the remote server ID changes.
		// Callers hold the object lock.
		boolean bRemoteServerExists = (m_nRemoteServerID > 0);
		
		if (bRemoteServerExists && (null == m_spRemoteServer))
		{
			// open the remote server as the administrator
			IPTSession spAdminSession = GetInternalSession().DangerousImpersonateUserLight(1);
			IPTObjectManager spServers = spAdminSession.GetGadgetContentServers();
			m_spRemoteServer = (IPTGadgetContentServer)spServers.Open(m_nRemoteServerID, false);
		}
		return bRemoteServerExists;
	}
			

	/**
	 * Fetches at most one row, since only the presence of a referencing web service matters. Any
	 * row means the server is in use, which logs a warning and returns true.
	 */
	public static boolean WebServiceUsesRemoteServer(int lRemoteServerID, InternalSession spIS, IOKDBTransaction vTransContext)
	{
		IOKDBCursor spCursor = spIS.CreateCursor(WebServicePkgSQL.GetQuery("SELECT_REMOTESERVER_IS_USED_WEBSERVICE"));
		spCursor.SetInt(0, lRemoteServerID);

		IOKDBResultSet results = spCursor.Open(1/*rows*/);
		boolean bEmpty = results.IsEmpty();

		if (!bEmpty){
			logger.Warn("PTWebService::WebServiceUsesRemoteServer-remote server {0} can't be deleted. It is used by existing web services.", lRemoteServerID);
			return true;
		}
		
		return false;

  }

	/**
	 * Stamps four kinds of objects that reference the server (web services, portlets, network
	 * searches and authentication sources) with one timestamp and the current user ID. Each update
	 * is a named query run in the given transaction, and each logs its affected row count. Every
	 * query takes the date at index 0, the user at 1 and the server ID at 2.
	 */
	public static void UpdateLastModifiedForRemoteServer(int lRemoteServerID, InternalSession spIS, IOKDBTransaction vTransContext)
	{
		// get current time and user ID.
		XPDateTime vNow = new XPDateTime();
		IOKDBCommand spCommand;
		
		int nAffected;

		// update web services
		spCommand = spIS.CreateCommand(WebServicePkgSQL.GetQuery("UPDATE_LASTMODIFIED_FOR_REMOTESERVER") );
		spCommand.SetDate(0, vNow);
		spCommand.SetInt(1, spIS.GetSessionInfo().GetCurrentUserID());
		spCommand.SetInt(2, lRemoteServerID);
		nAffected = spCommand.Execute(vTransContext);

		logger.Info("PTWebService::UpdateLastModifiedForRemoteServer updated {0} web services that use Remote Server {1}.", nAffected, lRemoteServerID);

		// update portlets

		spCommand = spIS.CreateCommand( WebServicePkgSQL.GetQuery("UPDATE_LASTMODIFIED_GADGETS_FOR_REMOTESERVER") );
		spCommand.SetDate(0, vNow);
		spCommand.SetInt(1, spIS.GetSessionInfo().GetCurrentUserID());
		spCommand.SetInt(2, lRemoteServerID);
		nAffected = spCommand.Execute(vTransContext);

		logger.Info("PTWebService::UpdateLastModifiedForRemoteServer updated {0} portlets that use Remote Server {1}.", nAffected, lRemoteServerID);

		// update network searches

		spCommand = spIS.CreateCommand( WebServicePkgSQL.GetQuery("UPDATE_LASTMODIFIED_FEDPORTALS_FOR_REMOTESERVER"));
		spCommand.SetDate(0, vNow);
		spCommand.SetInt(1, spIS.GetSessionInfo().GetCurrentUserID());
		spCommand.SetInt(2, lRemoteServerID);
		nAffected = spCommand.Execute(vTransContext);

		logger.Info("PTWebService::UpdateLastModifiedForRemoteServer updated {0} network search objects that use Remote Server {1}.", nAffected, lRemoteServerID);

		// update authentication sources

		spCommand = spIS.CreateCommand( WebServicePkgSQL.GetQuery("UPDATE_LASTMODIFIED_AUTHSOURCES_FOR_REMOTESERVER"));
		spCommand.SetDate(0, vNow);
		spCommand.SetInt(1, spIS.GetSessionInfo().GetCurrentUserID());
		spCommand.SetInt(2, lRemoteServerID);
		nAffected = spCommand.Execute(vTransContext);			

		logger.Info("PTWebService::UpdateLastModifiedForRemoteServer updated {0} authentication sources that use Remote Server {1}.",	nAffected, lRemoteServerID);
	}


	/**
	 * Migration key for the lockbox reference. The reference is written beside the provider bag
	 * rather than inside it, so it can be resolved on import.
	 */
	private static String MIGRATION_LOCKBOXID = "LOCKBOXID";
	/**
	 * Writes the base fields through ExportBasic, then a PTWEBSERVICE complex element holding this
	 * object's fields. Import reads that element back under the same keys.
	 */
	public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
	{
		try{
			synchronized(GetSynchronizeLock())
			{
				IPTMigrationElement spME;
				spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
				boolean bStoring = true;
						
				ExportBasic(spME, pMigrationConfigBag);
														
				spME.BeginComplexElement("PTWEBSERVICE", bStoring);
			
				MigrationHelpers.PXSTRING_SAVE(spME, "DISABLEDMSG", m_strDisabledMsg);
				MigrationHelpers.PXINT_SAVE(spME, "ENABLED", m_bEnabled ? 1: 0);
				MigrationHelpers.PXINT_SAVE(spME, "CARDSUBMITTYPE", m_nCardSubmitType);			
				MigrationHelpers.PXSTRING_SAVE(spME, "PROVIDERCLSID", m_strProviderCLSID);
				MigrationHelpers.PXINT_SAVE(spME, "PERSONALIZATION", m_nSupportsPersonalization);
								
				// The remote server ID is written as an object reference rather than a plain
				// integer, and Import reads back the reference's object ID.
				MigrationReference refRemoteServer = new MigrationReference(1, 48, m_nRemoteServerID);
				MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "GADGETSERVERID", refRemoteServer);
    			
				if( null != m_vsaUserInterfaces && m_vsaUserInterfaces.length !=0)
    			{
					String[] asColumnNames = new String[1];
					asColumnNames[0]="VALUE";
    				MigrationHelpers.PXARRAY1D_SAVE(spME, "USERINTERFACES", "USERINTERFACE", asColumnNames, m_vsaUserInterfaces);
				}
				
				if (null != m_spConfiguration){
					// Removes the cached cleartext password from the live bag too, so the next
					// request decrypts the stored password again.
					m_spConfiguration.Remove("PTC_HTTPGADGET_BASICAUTHDECODED");
    				MigrationHelpers.PXPROPERTYBAG_SAVE(spME, "PROVIDERINFO", m_spConfiguration);
					
					//migrate the lockbox ID.
					int nLockboxID = PXINT_LOAD(m_spConfiguration, "PTC_LOCKBOX_ID", 0);
					// Zero means no lockbox, and then no reference is written.
					if (nLockboxID != 0){
						//nLockboxID is actually a profile page
						MigrationReference lockbox = new MigrationReference(1, 60, nLockboxID);  
						MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, MIGRATION_LOCKBOXID, lockbox);
					}
				}

				spME.EndComplexElement("PTWEBSERVICE");
				return spME;
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.Export","pMigrationConfigBag",pMigrationConfigBag});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	/**
	 * Reads the base fields, then the PTWEBSERVICE element, using current values as defaults for
	 * scalar fields. User interfaces and provider info are replaced only when their child elements
	 * exist. The object is marked initialized at the end, so it can then be stored.
	 */
	public void Import(IPTMigrationElement pMigrationElement, IXPPropertyBag pMigrationConfigBag)
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				IPTMigrationElement spME = pMigrationElement;
				boolean bStoring = false;	

				ImportBasic(spME, pMigrationConfigBag);
				
				spME.BeginComplexElement("PTWEBSERVICE", bStoring);
								
				m_strDisabledMsg = MigrationHelpers.PXSTRING_LOAD(spME, "DISABLEDMSG", m_strDisabledMsg);
				m_bEnabled = MigrationHelpers.PXINT_LOAD(spME, "ENABLED", m_bEnabled ? 1: 0) != 0;
				m_nCardSubmitType = MigrationHelpers.PXINT_LOAD(spME, "CARDSUBMITTYPE",	m_nCardSubmitType);
				m_strProviderCLSID = MigrationHelpers.PXSTRING_LOAD(spME, "PROVIDERCLSID", m_strProviderCLSID);
				m_nSupportsPersonalization = MigrationHelpers.PXINT_LOAD(spME, "PERSONALIZATION", m_nSupportsPersonalization);
								
				MigrationReference refRemoteServer = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "GADGETSERVERID");
				// The server ID is taken from the reference's object ID rather than from a stored
				// integer.
				m_nRemoteServerID = refRemoteServer.GetObjectID();				
				// Drops the cached server, so the next use opens the server for the imported ID.
				m_spRemoteServer = null;
				if ( spME.ChildElementExists("USERINTERFACES") )
				{
					String[] asColumnNames = new String[1];
					asColumnNames[0]="VALUE";
				   m_vsaUserInterfaces = Global.ConvertObjectArrayToStringArray(MigrationHelpers.PXARRAY1D_LOAD(spME, "USERINTERFACES", "USERINTERFACE", asColumnNames));
				}

				if( spME.ChildElementExists("PROVIDERINFO") ){
    			    m_spConfiguration = MigrationHelpers.PXPROPERTYBAG_LOAD(spME, "PROVIDERINFO", m_spConfiguration);

					//migrate the lockbox ID.
					if (spME.ChildElementExists(MIGRATION_LOCKBOXID)){
						MigrationReference mrLockbox = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, MIGRATION_LOCKBOXID);
						if (null != mrLockbox)
						{
							int iLockboxID = mrLockbox.GetObjectID();

							// A reference that resolves to zero removes the lockbox ID from the
							// bag rather than keeping the exported value.
							if ( 0 == iLockboxID)
							{
								m_spConfiguration.Remove("PTC_LOCKBOX_ID");
							}
							else
							{
								// set the remapped lockbox id in the config bag.

								PXINT_SAVE(m_spConfiguration, "PTC_LOCKBOX_ID", iLockboxID);

								// add this profile object as a child of the administration section, if it is not already there

								IPTProfilePage spProfilePage = (IPTProfilePage)GetInternalSession().GetSession().GetProfilePages().Open(1,true);

								// Each child section is converted to an integer and compared. The
								// loop stops at the first match.
								Object[] arSections = spProfilePage.GetChildSections();
								boolean bFoundSection = false;

								for ( int i = 0; i < arSections.length && !bFoundSection; i ++ )
								{
									if ( iLockboxID == XPConvert.ToInteger(arSections[i]) )
									{
										bFoundSection = true;
									}
								}

								// The ID is appended only when it is absent, so repeated imports
								// do not add duplicate sections. The page is stored only when it
								// changed.
								if ( !bFoundSection )
								{
									Object[] arNewSections = new Object[ arSections.length + 1 ];
									XPArray.Copy(arSections, 0, arNewSections, 0, arSections.length);
									arNewSections[arSections.length] = new Integer(iLockboxID);
									spProfilePage.SetChildSections(arNewSections);
									spProfilePage.Store();
								}
								// Runs in both branches, after any Store.
								spProfilePage.UnlockObject();
							}
						}   
					}
				}

				spME.EndComplexElement("PTWEBSERVICE");
				m_bInitialized = true;
			}
		}
		catch( Exception __exc )
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTWebService.Import","pMigrationElement",pMigrationElement,"pMigrationConfigBag",pMigrationConfigBag});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e,__exc);
		}
	}
	
	
	public boolean Invoke(ISOAPEnvelope pEnv, String sURL, String sAction, IOKHttpSession pHttpSession)
	{	
		// 3600000 ms is one hour of waiting for the response.
		return Invoke(pEnv, sURL, sAction, pHttpSession, 3600000);	
	}

	/**
	 * Posts the serialized envelope to sURL with the SOAPAction and XML content-type headers,
	 * waits up to nTimeoutInMS, then refills the same envelope from the response body. Every
	 * failure path throws, so the return value is always true.
	 */
	public boolean Invoke(ISOAPEnvelope pEnv,	String sURL, String sAction, IOKHttpSession pHttpSession, int nTimeoutInMS)
	{
		// No lock here; SetupHTTPRequest locks where needed.

		IOKRequestWaiter objWaiter = null;
		IOKHttpRequest pReq = null;
		IOKHttpResponse pResp = null;
		IOKUrl pUrl = InternalSession.GetHttpService().CreateUrl(sURL);

		String sLoggerInfo = "  Web Service='"+GetName() + "', SOAP Action='"+sAction+"', URL='"+sURL+"'";
		
		logger.Info("Preparing to invoke SOAP method.{0}", sLoggerInfo);

		// create the waiter and the request
		objWaiter = InternalSession.GetHttpService().GetWaiterObject();		
			

		// Tracing and the debug-user filter are decided inside CreateHTTPRequest.
		pReq = (IOKHttpRequest)CreateHTTPRequest(pHttpSession ,pUrl);

						// The request is registered with the waiter before Submit, so the Wait
						// below covers it.
						objWaiter.AddRequest(pReq);
						pReq.GetRequestHeaders().SetHeader("Cache-Control","no-cache");
						pReq.GetRequestHeaders().SetHeader("Pragma","no-cache");	
						pReq.GetRequestHeaders().SetHeader("SOAPAction", sAction);
						pReq.GetRequestHeaders().SetHeader("Content-Type", "text/xml; charset=\"UTF-8\"");		
						pReq.SetBody(pEnv.Serialize());
						pReq.SetHttpMethod("POST");
						pReq.EnableCaching(false);
						pReq.EnableCookieManagement(true);
						
						// sets the timeout and the basic authentication headers
						SetupHTTPRequest( pReq, null);
	
						// This comes after SetupHTTPRequest, so a disabled service throws before
						// the caller's envelope is cleared. Because the SSO info is null there,
						// SSO-based auth modes send no header and only log a warning.
						pEnv.Clear();//done with outgoing, reuse the object

	


						pReq.Submit();
						
						// After the wait, any state other than DONE is treated as a failure.
						objWaiter.Wait(nTimeoutInMS);
		
						
							OKHttpRequestState resultState = pReq.GetRequestState();
							// An ERROR state with error info reports that exception's message. A
							// request still unfinished after the wait, or an ERROR without info,
							// is reported as a timeout together with its state description.
							if (OKHttpRequestState.DONE != resultState)
							{
								if (OKHttpRequestState.ERROR == resultState && (null != pReq.GetErrorInfo()))
								{															
									OKHttpException pOpenHttpException = pReq.GetErrorInfo();
									PTBase.ThrowExceptionStatic(pOpenHttpException, "SOAP call failed due to an error: " + pOpenHttpException.GetMessage() + sLoggerInfo, -2147201112);
								}
								else
								{
									PTBase.ThrowExceptionStatic("SOAP call failed due to a network timeout error. The final state of the request was: " + resultState.GetStatusDescription() + sLoggerInfo, -2147201112);
								}
							}
							
	
						pResp = pReq.GetResponse();		
						
						if (null == pResp)
						{
							ThrowException("SOAP call failed, GetResponse returned a null pointer."+sLoggerInfo, -2147201112);
						}
						
	
						int code = pResp.GetResponseCode();
	
						switch (code)
						{
							case 500:
								// A 500 whose MIME type is exactly "text/xml" falls through so the
								// SOAP fault can be parsed. Any other 500 throws with the response
								// body.
								String sMimeType = pResp.GetResponseHeaders().GetMimeType();
								if (sMimeType == null || !(sMimeType.equals("text/xml")))
								{
									ThrowException("SOAP call failed, an internal error occured on the remote server."+ sLoggerInfo + ".  The remote server returned: " + pResp.GetBodyAsString(), -2147201112);
								}
	
								logger.Warn("SOAP call failed, an internal error occured on the remote server.  Attempting to parse the SOAP fault for detailed error info.{0} : {1}", sLoggerInfo, pResp.GetBodyAsString());
	
								// fall through: restore the envelope so the SOAP fault can be parsed.
							case 200:
							case 201:
							case 202:
							case 203:
							case 204:
							case 205:
							case 206:
								// Reached for codes 200 through 206 and for an XML 500. A fault
								// therefore comes back as a restored envelope while Invoke still
								// returns true, which leaves fault handling to the caller.
								pEnv.Restore(pResp.GetBodyAsBinary());
								logger.Info("SOAP method returned a valid response.{0}", sLoggerInfo);								
								break;
							// Any other code, such as a 3xx redirect or a 404, throws with the
							// code in the message.
							default:
								ThrowException("SOAP call failed, the remote server returned HTTP error '"+code+"'."+ sLoggerInfo,	-2147201112);
								break;
						}
										
	
		return true;
		
	}

}
