/*
 * Reads and writes server configuration values by numeric setting ID through the internal session.
 * Each typed getter fetches the raw value with GetSettingAsObject and converts it with a Global
 * helper. Each typed setter boxes its value and calls SetSetting(int, Object), which checks
 * permissions, rejects null and stores the value as a string. Every public method logs failures
 * and rewraps them in an XPException that names itself and its arguments, so an error from an
 * inner call is wrapped once for each level it passes through.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTServerConfigSettings;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.users.PTUser;

public class PTServerConfigSettings extends PTBase implements IPTServerConfigSettings
{

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTServerConfigSettings.class);
	
	public PTServerConfigSettings(InternalSession pSession)
	{
		m_InternalSession = pSession;
	}

    public Object GetSettingAsObject(int lSettingID)
    {
    	try
    	{
    	    // The value is returned as the session supplies it, with no conversion; callers that
    	    // need a type use the GetSettingAs methods.
    	    Object v = (m_InternalSession).GetServerConfigParameter(lSettingID);
    	    
    	    return v;
    	}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.GetSettingAsObject", "lSettingID", lSettingID});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

    public String GetSettingAsString(int lSettingID)
    {
		try
		{
			Object v = GetSettingAsObject(lSettingID);
			// Conversion errors from Global are caught below and reported as failures of this
			// method, on top of any wrapping from GetSettingAsObject.
			return Global.GetAPIMethodValueAsString(v);
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.GetSettingAsString", "lSettingID", lSettingID});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

    /**
     * The result has one row per requested ID, in input order, and each row holds the ID and its
     * value. For example, {30, 72} gives {{30, value30}, {72, value72}}. An empty array yields a
     * zero-length result, while a null array throws "Empty Settings List".
     */
    public Object[][] GetSettings(int[] arSettingIDs)
    {
		try
		{
			Object[][] saValues = null;
			
			if (null != arSettingIDs)
			{
				saValues = new Object[arSettingIDs.length][2];
				
				for (int i=0; i<arSettingIDs.length; i++ )
				{
					int nSingleID = arSettingIDs[i];
						
					Object vSingleValue = GetSettingAsObject(nSingleID);
	
					saValues[i][0] = nSingleID;
					saValues[i][1] = vSingleValue;
				}
			}
			else
			{
				ThrowException("Empty Settings List", -2147024809);
			}
		
			return saValues;
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.GetSettings", "arSettingIDs", arSettingIDs});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

    public void SetSetting(int lSettingID, int intValue)
    {
		try
		{
			// The int is boxed to an Integer held in an Object variable, so the call resolves to
			// the Object overload rather than back to this one.
			Object vValue = intValue;
			SetSetting(lSettingID, vValue);
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.SetSetting", "lSettingID", lSettingID, "intValue", intValue});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

    public void SetSetting(int lSettingID, String strValue)
    {
		try
		{
			// The cast makes the call pick the Object overload, so a null string fails there with
			// "Value is NULL".
			Object vValue = (Object) strValue;
			SetSetting(lSettingID, vValue);
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.SetSetting", "lSettingID", lSettingID, "strValue", strValue});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

    public void SetSetting(int lSettingID, Object vValue)
    {
		try
		{
			// group 1: Administrators
			boolean userIsAdmin = PTUser.IsUserInGroupHierarchical( m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1 ); 
			
			// Settings 30, 31 and 72 accept either admin membership or activity right 42; every
			// other ID requires admin membership. Both refusals throw with the same error code.
			switch (lSettingID)
			{
			
				// these settings may also be set with activity right 42
				case 30:
				case 31:
				case 72:
				if ( ! ( userIsAdmin || m_InternalSession.GetSessionInfo().CheckForActivityRight(42) ) )
				{
				ThrowException( "Error in CPTServerConfigSettings::SetSetting. You must be a member of the Administrators group or have the PT_ACTIVITY_RIGHT_ACCESS_SEARCH_SERVER_TUNING activity right to set setting "
				+ XPConvert.ToString(lSettingID)+ ".",
				-2147024891 );
				}
				break;
			
				default:
				if ( ! userIsAdmin )
				{
					ThrowException( "Error in CPTServerConfigSettings::SetSetting. You must be a member of the Administrators group to set setting "
					+ XPConvert.ToString(lSettingID) + ".",
					-2147024891 );
				}
			}
		
			// The permission check runs before this test, so a caller without rights gets the
			// permission error even when the value is null.
			if ( null == vValue )
			{
				ThrowException( "Value is NULL", -2147024809 );
			}
			
			// Every value type is stored as text through XPConvert.ToString, and the typed getters
			// rely on Global helpers to turn that text back into numbers or dates.
			String strValue = XPConvert.ToString(vValue);
			
			m_InternalSession.SetServerConfigParameter(lSettingID, strValue);
		
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.SetSetting", "lSettingID", lSettingID, "vValue", vValue});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

    public int GetSettingAsInt(int lSettingID)
    {
		try
		{
			Object v = GetSettingAsObject(lSettingID);
			return Global.GetAPIMethodValueAsInt(v);
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.GetSettingAsInt", "lSettingID", lSettingID});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

    public XPDateTime GetSettingAsXPDateTime(int lSettingID)
    {
		try
		{
			Object v = GetSettingAsObject(lSettingID);
			return Global.GetAPIMethodValueAsXPDateTime(v);
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.GetSettingAsXPDateTime", "lSettingID", lSettingID});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

    public void SetSetting(int lSettingID, XPDateTime dateValue)
    {
		try
		{
			Object vValue = dateValue;
			SetSetting(lSettingID, vValue);
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.SetSetting", "lSettingID", lSettingID, "dateValue", dateValue});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

    public Object[][] GetSettings(int lSettingID)
    {
    	try
    	{
    	    // The single ID is wrapped in a one-element array, so the result is a one-row table
    	    // {{lSettingID, value}}.
    	    int[] arSettingIDs = {lSettingID};
    
    	    return GetSettings(arSettingIDs);
    	}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.GetSettings", "lSettingID", lSettingID});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

    public void SetSetting(int lSettingID, double doubleValue)
    {
    	try
    	{
    	    Object vValue = doubleValue;
    	    SetSetting(lSettingID, vValue);
    	}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.SetSetting", "lSettingID", lSettingID, "doubleValue", doubleValue});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

    public double GetSettingAsDouble(int lSettingID)
    {
    	try
    	{
    	    Object v = GetSettingAsObject(lSettingID);
    
    	    return Global.GetAPIMethodValueAsDouble(v);
    	}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTServerConfigSettings.GetSettingAsDouble", "lSettingID", lSettingID});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
    }

	private InternalSession m_InternalSession;
	
}
