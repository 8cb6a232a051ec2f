/*
 * Snapshot of one guest login's settings, read once through PTGuestLoginManager and then served
 * from fields. An entry is filled by Initialize (by guest-login ID) or by InitializeBySubPortalID.
 * While m_nGuestLoginID is -1 the entry is unfilled, and a second successful fill attempt throws.
 * The getters return the stored values, except GetName, which looks up a localized name for the
 * given session.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTGuestLogin;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

// ----------------------------------------------------------------------------
//
// CLASS:        GuestLoginInfoCacheEntry
//
// DESCRIPTION:  Cache entry for a single GuestLogin.
//
// ----------------------------------------------------------------------------

public class GuestLoginInfoCacheEntry extends LansadexObjectCacheEntry
{
	//
	// Logging
	//
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, GuestLoginInfoCacheEntry.class);

	//
	// Private Members
	//
	private int m_nGuestLoginID = -1;
	private String m_strGuestLoginName;
	private String m_strGuestLoginDesc;
	private IPTAccessList m_ptACL;
	private String m_strGuestUserName;
	private int m_nGuestUserID;
	private int m_nSSOVendor;
	private boolean m_bGuestRedirectToLogin;
	private boolean m_bRedirectOnLogout;
	private int m_nSubPortalID;

	//
    //initialization methods
    //
	public boolean Initialize(int nGuestLoginID, InternalSession sourceSession)
	{
		// The ID sentinel stops an entry from being loaded twice. It is set only after the open
		// below returns, so a failed open leaves the entry uninitialized.
		if(-1 != m_nGuestLoginID)
			throw ThrowException("Error initializing cache entry: entry already initialized", -2147418113);

		PTGuestLoginManager objMgr = new PTGuestLoginManager(sourceSession);
		// A PTException thrown here passes out to GuestLoginInfoCache.InternalCreateObject, which
		// turns one error code into a null entry.
		IPTGuestLogin ptGuestLogin = (IPTGuestLogin)objMgr.Open(nGuestLoginID, false);

		m_nGuestLoginID = nGuestLoginID;
		m_strGuestLoginName  = ptGuestLogin.GetName();
		m_strGuestLoginDesc = ptGuestLogin.GetDescription();
		m_ptACL = ptGuestLogin.GetACL();
		m_strGuestUserName = ptGuestLogin.GetGuestUserName();
		m_nGuestUserID = ptGuestLogin.GetGuestUserID();
		m_nSSOVendor = ptGuestLogin.GetSSOVendor();
		m_bGuestRedirectToLogin = ptGuestLogin.GetGuestRedirectToLogin();
		m_bRedirectOnLogout  = ptGuestLogin.GetRedirectOnLogout();
		m_nSubPortalID = ptGuestLogin.GetSubPortalID();

		// Always true; any failure reaches the caller as an exception instead.
		return true;
	}

	public boolean InitializeBySubPortalID(int nSubPortalID, InternalSession sourceSession)
	{
		if(-1 != m_nGuestLoginID)
			throw ThrowException("Error initializing cache entry: entry already initialized", -2147418113);

		PTGuestLoginManager objMgr = new PTGuestLoginManager(sourceSession);
		IPTGuestLogin ptGuestLogin = (IPTGuestLogin)objMgr.OpenBySubPortalID(nSubPortalID, false);

		// Here the ID is not known in advance, so it is taken from the opened guest login; this
		// also clears the uninitialized sentinel.
		m_nGuestLoginID = ptGuestLogin.GetObjectID();
		m_strGuestLoginName  = ptGuestLogin.GetName();
		m_strGuestLoginDesc = ptGuestLogin.GetDescription();
		m_ptACL = ptGuestLogin.GetACL();
		m_strGuestUserName = ptGuestLogin.GetGuestUserName();
		m_nGuestUserID = ptGuestLogin.GetGuestUserID();
		m_nSSOVendor = ptGuestLogin.GetSSOVendor();
		m_bGuestRedirectToLogin = ptGuestLogin.GetGuestRedirectToLogin();
		m_bRedirectOnLogout  = ptGuestLogin.GetRedirectOnLogout();
		m_nSubPortalID = ptGuestLogin.GetSubPortalID();

		return true;
	}

    //
	//constructor
    //
	public GuestLoginInfoCacheEntry()
	{
	}

	//
	// public methods
	//
	public int GetObjectID()
	{
		// -1 until one of the initialize methods has succeeded.
		return m_nGuestLoginID;
	}

    public String GetName(InternalSession ptSession)
    {
		String strLocalizedName = null;

		// Passes the stored name along with the guest-login ID and session, so the lookup has the
		// loaded name to work from.
		strLocalizedName = PTLocalizable.GetLocalizedNameFromCacheStatic(520, m_nGuestLoginID, true, ptSession, m_strGuestLoginName);

    	return strLocalizedName;
    }

	public String GetDescription(InternalSession ptSession)
	{
		// Unlike GetName, the description is not localized, and the session argument is unused.
		return m_strGuestLoginDesc;
	}

	public IPTAccessList GetACL()
	{
		return m_ptACL;
	}

	public String GetGuestUserName()
	{
		return m_strGuestUserName;
	}

	public int GetGuestUserID()
	{
		return m_nGuestUserID;
	}

	public int GetSSOVendor()
	{
		return m_nSSOVendor;
	}

	public boolean GetGuestRedirectToLogin()
	{
		return m_bGuestRedirectToLogin;
	}

	public boolean GetRedirectOnLogout()
	{
		return m_bRedirectOnLogout;
	}

	public int GetSubPortalID()
	{
		return m_nSubPortalID;
	}

    /**
     * Returns the name as loaded, without the localization that GetName applies.
     */
    public String GetPrimaryName()
    {
		return m_strGuestLoginName;
    }
}
