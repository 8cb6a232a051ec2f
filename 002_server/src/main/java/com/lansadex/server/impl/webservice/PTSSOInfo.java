/*
 * Holds single sign-on data: a basic-auth name and password, a list of session cookies and a list
 * of secure header strings. Each value is filled through its setter or Add method and read back by
 * its getter. Every public method wraps its body the same way: any exception is described with the
 * method name, and arguments where included, logged as a warning and rethrown as an XPException.
 * The state is plain unsynchronized fields, and the two lists only grow, since no method removes
 * entries.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCookieInfo;
import com.lansadex.server.IPTSSOInfo;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTSSOInfo
  extends PTBase
  implements IPTSSOInfo
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, PTSSOInfo.class);
  /**
   * Both credential strings start empty and are never null, because the setters map null or empty
   * input to the empty string.
   */
  private String m_strBasicAuthName = "";
  private String m_strBasicAuthPassword = "";
  /**
   * Holds PTCookieInfo elements, which GetCookieOfIndex reads back as IPTCookieInfo.
   */
  private XPArrayList m_arCookieInfos = new XPArrayList();
  /**
   * Secure header strings in the order they were added; GetSecureHeaders returns them as an array.
   */
  private XPArrayList m_strArrSSOSecureHeaders = new XPArrayList();
  
  public String GetBasicAuthName()
  {
    try
    {
      return this.m_strBasicAuthName;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSSOInfo.GetBasicAuthName" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public void SetBasicAuthName(String authName)
  {
    try
    {
      // Null and empty both end as the empty string, so GetBasicAuthName never returns null.
      if ((authName != null) && (authName.length() > 0)) {
        this.m_strBasicAuthName = authName;
      } else {
        this.m_strBasicAuthName = "";
      }
      return;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSSOInfo.SetBasicAuthName", "authName", authName });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public String GetBasicAuthPassword()
  {
    try
    {
      return this.m_strBasicAuthPassword;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSSOInfo.GetBasicAuthPassword" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public void SetBasicAuthPassword(String authPasswd)
  {
    try
    {
      if ((authPasswd != null) && (authPasswd.length() > 0)) {
        this.m_strBasicAuthPassword = authPasswd;
      } else {
        this.m_strBasicAuthPassword = "";
      }
      return;
    }
    catch (Exception __exc)
    {
      // Unlike SetBasicAuthName, the argument is left out of the error description, so the
      // password is not written to the log.
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSSOInfo.SetBasicAuthPassword" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public int GetTotalNumCookies()
  {
    try
    {
      return this.m_arCookieInfos.GetSize();
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSSOInfo.GetTotalNumCookies" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public IPTCookieInfo GetCookieOfIndex(int lIndex)
  {
    try
    {
      // Valid indexes run from 0 to GetTotalNumCookies() minus one; with 3 cookies, index 3 fails
      // this check and the assertion is given the range 0 to 3 and the bad index.
      if ((lIndex < 0) || (lIndex >= this.m_arCookieInfos.GetSize()))
      {
        XPAssert.AssertArgumentOutOfRange("cookie index is out of range", 
          0, this.m_arCookieInfos.GetSize(), lIndex);
      }
      return (IPTCookieInfo)this.m_arCookieInfos.GetElement(lIndex);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSSOInfo.GetCookieOfIndex", "lIndex", new Integer(lIndex) });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public void AddSecureSessionCookie(String bstrCookieName, String bstrCookieValue, XPDateTime dtExpires, String bstrPath, String bstrDomain, boolean bSecure)
  {
    try
    {
      // Name and value must be non-null; expiry, path and domain are passed on to PutCookieInfo
      // without checks.
      XPAssert.AssertArgumentNotNull("null cookie name passed in", bstrCookieName);
      XPAssert.AssertArgumentNotNull("null cookie value passed in", bstrCookieValue);
      PTCookieInfo cookieInfo = new PTCookieInfo();
      cookieInfo.PutCookieInfo(bstrCookieName, bstrCookieValue, dtExpires, bstrPath, bstrDomain, bSecure);
      // Cookies are appended in call order, which fixes the index GetCookieOfIndex uses; adding
      // the same name twice gives two entries.
      this.m_arCookieInfos.Add(cookieInfo);
      return;
    }
    catch (Exception __exc)
    {
      // the session cookie value is a credential and is kept out of the log
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSSOInfo.AddSecureSessionCookie", "bstrCookieName", bstrCookieName, "bstrCookieValue", "***", "dtExpires", dtExpires, "bstrPath", bstrPath, "bstrDomain", bstrDomain, "bSecure", new Boolean(bSecure) });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public Object[] GetSecureHeaders()
  {
    try
    {
      return this.m_strArrSSOSecureHeaders.ToArray();
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSSOInfo.GetSecureHeaders" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public void AddOneSecureHeader(String bstrSecureHeader)
  {
    try
    {
      // Null is refused, but an empty string is accepted and stored as given.
      XPAssert.AssertArgumentNotNull("null secure header string passed in", bstrSecureHeader);
      this.m_strArrSSOSecureHeaders.Add(bstrSecureHeader);
      return;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSSOInfo.AddOneSecureHeader", "bstrSecureHeader", bstrSecureHeader });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
}
