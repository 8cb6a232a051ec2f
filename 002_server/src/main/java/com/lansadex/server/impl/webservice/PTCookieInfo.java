/*
 * Holds the name, value, expiry, path, domain and secure flag of one cookie. The constructor
 * starts with empty strings, a null expiry and false; PutCookieInfo replaces all six fields in one
 * call after checking that the name and value are non-null, and the getters return the stored
 * fields. Each public method catches any exception, builds a message with
 * Global.DescribeFuncForError from the method name and its arguments, logs it as a warning and
 * rethrows it wrapped in an XPException.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCookieInfo;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTCookieInfo extends PTBase implements IPTCookieInfo
{
    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.WebService, PTCookieInfo.class);

    public PTCookieInfo()
    {
        m_strCookieName = "";
        m_strCookieValue = "";
        m_strPath = "";
        m_strDomain = "";
        m_dtExpires = null;
        m_bSecureCookie = false;
    }

    public void PutCookieInfo(String bstrCookieName, String bstrCookieValue,
            XPDateTime dtExpires, String bstrPath, String bstrDomain,
            boolean bSecure)
    {
        try
        {
            // Both checks run before any assignment, so if either throws, no field has been
            // changed yet.
            com.lansadex.openfoundation.util.XPAssert
                    .AssertArgumentNotNull("null cookie name passed in",
                            bstrCookieName);
            com.lansadex.openfoundation.util.XPAssert
                    .AssertArgumentNotNull("null cookie value passed in",
                            bstrCookieValue);
            PTCookieInfo _this = this;
            _this.m_strCookieName = bstrCookieName;
            _this.m_strCookieValue = bstrCookieValue;
            // Path, domain and expiry are not checked and may be stored as null, replacing the
            // empty defaults.
            _this.m_strPath = bstrPath;
            _this.m_strDomain = bstrDomain;
            _this.m_dtExpires = dtExpires;
            _this.m_bSecureCookie = bSecure;
        } catch (Exception exc)
        {
            // After the function name, the arguments are listed as alternating name and value
            // pairs; the boolean is boxed to fit the Object array.
            String message = Global.DescribeFuncForError(exc,
                    new Object[]
                    { "PTCookieInfo.PutCookieInfo", "bstrCookieName",
                            bstrCookieName, "bstrCookieValue", bstrCookieValue,
                            "dtExpires", dtExpires, "bstrPath", bstrPath,
                            "bstrDomain", bstrDomain, "bSecure",
                            Boolean.valueOf(bSecure) });
            logger.Warn(exc, message);
            // The caught exception is kept as the cause of the one rethrown.
            throw com.lansadex.openfoundation.util.XPException.GetInstance(
                    message, exc);
        }
    }

    public String GetCookieName()
    {
        try
        {
            String bstrCookieName = "";
            PTCookieInfo _this = this;
            // Returns what PutCookieInfo stored, or the empty string if it was never called.
            bstrCookieName = _this.m_strCookieName;
            return bstrCookieName;
        } catch (Exception exc)
        {
            String message = Global.DescribeFuncForError(exc,
                    new Object[]
                    { "PTCookieInfo.GetCookieName" });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(
                    message, exc);
        }
    }

    public String GetCookieValue()
    {
        try
        {
            String bstrCookieValue = "";
            PTCookieInfo _this = this;
            bstrCookieValue = _this.m_strCookieValue;
            return bstrCookieValue;
        } catch (Exception exc)
        {
            String message = Global.DescribeFuncForError(exc,
                    new Object[]
                    { "PTCookieInfo.GetCookieValue" });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(
                    message, exc);
        }
    }

    public XPDateTime GetCookieExpirationDate()
    {
        try
        {
            XPDateTime dtExpires = null;
            PTCookieInfo _this = this;
            // Null when no expiry was given or PutCookieInfo was never called.
            dtExpires = _this.m_dtExpires;
            return dtExpires;
        } catch (Exception exc)
        {            
            String message = Global.DescribeFuncForError(exc,
                    new Object[]
                    { "PTCookieInfo.GetCookieExpirationDate" });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(
                    message, exc);
        }
    }

    public String GetCookiePath()
    {
        try
        {
        	String bstrPath = "";
            PTCookieInfo _this = this;
            // Empty by default, but may be null if PutCookieInfo was given a null path.
            bstrPath = _this.m_strPath;
            return bstrPath;
        } catch (Exception exc)
        {            
            String message = Global.DescribeFuncForError(exc,
                    new Object[]
                    { "PTCookieInfo.GetCookiePath" });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(
                    message, exc);
        }
    }

    public String GetCookieDomain()
    {
        try
        {
        	String  bstrDomain = "";
            PTCookieInfo _this = this;
            // Empty by default, but may be null if PutCookieInfo was given a null domain.
            bstrDomain = _this.m_strDomain;
            return bstrDomain;
        } catch (Exception exc)
        {            
            String message = Global.DescribeFuncForError(exc,
                    new Object[]
                    { "PTCookieInfo.GetCookieDomain" });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(
                    message, exc);
        }
    }

    public boolean IsSecureCookie()
    {
        try
        {
            boolean bSecure = false;
            PTCookieInfo _this = this;
            // False until PutCookieInfo sets it.
            bSecure = _this.m_bSecureCookie;
            return bSecure;
        } catch (Exception exc)
        {            
            String message = Global.DescribeFuncForError(exc,
                    new Object[]
                    { "PTCookieInfo.IsSecureCookie" });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(
                    message, exc);
        }
    }

    /**
     * These fields are written only by the constructor and PutCookieInfo.
     */
    private String m_strCookieName;
    private String m_strCookieValue;
    private String m_strPath;
    private String m_strDomain;
    private XPDateTime m_dtExpires;
    private boolean m_bSecureCookie;
}
