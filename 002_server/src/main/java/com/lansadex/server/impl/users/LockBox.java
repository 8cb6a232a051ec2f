package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.server.IPTMigrationManager;
import com.lansadex.server.IPTProfileSection;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.impl.core.PTBase;

/**
 * data encapsulation of a profile section with exactly TWO fields representing usernames/passwords.
 *
 */
public class LockBox extends PTBase
{
	private String m_strUserNamePropertyUUID;	// uuid of username property in profile section
	private String m_strPasswordPropertyUUID;	// uuid of password property in profile section


	/** Constructs a LockBox directly from a profile section (server) ID.
	 *@param nLockBoxID profile section (server) ID
	 *@param ptSession current session.
	 */
	public LockBox(int nLockBoxID, IPTSession ptSession)
	{
		// load up the profile section settings
		IPTProfileSection ptLockBox = (IPTProfileSection)ptSession.GetProfileSections().Open(nLockBoxID, false);
        // Requires exactly two child properties. The first is read as the username and the second
        // as the password, so their order matters.
        Object[] arrProps = ptLockBox.GetChildProperties();
        int nNumProps = arrProps.length;

        if (nNumProps != 2)
        {
            ThrowException("Error in LockBox constructor, expected 2 properties but found " + nNumProps + " in Profile Section ID " + nLockBoxID, -2147467259);
        }

        IPTMigrationManager ipmm = (IPTMigrationManager)ptSession.OpenGlobalObject(56, false);
		// Both UUIDs are resolved once, at construction. The getters then read the given user's
		// settings under these UUIDs.
		m_strUserNamePropertyUUID = ipmm.ObjectIDToUUID(36, XPConvert.ToInteger(arrProps[0]));
		m_strPasswordPropertyUUID = ipmm.ObjectIDToUUID(36, XPConvert.ToInteger(arrProps[1]));
    }

    /** Retrieves username from lockbox.
	 *@param ptUserInfo user that lockbox will be retrieved with.
	 *@return username field
	 */
	public String GetUserName(IPTUserInfo ptUserInfo)
	{
		return ptUserInfo.GetSetting(m_strUserNamePropertyUUID);
	}

	/** Retrieves password from lockbox.
	 *@param ptUserInfo user that lockbox will be retrieved with.
	 *@return password field
	 */
	public String GetPassword(IPTUserInfo ptUserInfo)
	{
		return ptUserInfo.GetSetting(m_strPasswordPropertyUUID);
	}
}
