/*
 * Represents a stored user interface record with a unique ID, a URL, a DTD URL and a list of MIME
 * types, on top of the common fields that PTBaseObject handles. The values travel three ways. The
 * setters change fields and mark the object dirty; Serialize moves the fields to or from a
 * property bag; Export and Import write or read them as a PTUSERINTERFACE migration element after
 * the base fields. Export and Import hold the object's synchronize lock, but the getters and
 * setters do not. GetClassID returns 53, the same ID that PTUserInterfaceCache passes to
 * GetObjectManagers.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTUserInterface;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;

public class PTUserInterface
  extends PTBaseObject
  implements IPTUserInterface
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, PTUserInterface.class);
  private String m_strUniqueID = "";
  private String m_strURL = "";
  private String m_strDTDURL = "";
  /**
   * Holds whatever array a setter or loader supplies, so it may be a String array. It starts empty
   * rather than null, so GetMIMETypes and Export can read its length.
   */
  private Object[] m_arMIMETypes = new Object[0];
  
  public PTUserInterface(IInternalManagedObjectServerContext pSC, InternalSession pSession)
  {
    super(pSC, pSession);
    // Default display name given to every new instance.
    SetName("New User Interface");
  }
  
  public void Serialize(IXPPropertyBag spBag, boolean bStoring)
  {
    try
    {
      // Base fields go first in both directions, so the bag holds the common keys and the
      // user-interface keys together.
      super.Serialize(spBag, bStoring);
      if (bStoring)
      {
        PXSTRING_SAVE(spBag, "UNIQUEID", this.m_strUniqueID);
        PXSTRING_SAVE(spBag, "URL", this.m_strURL);
        PXSTRING_SAVE(spBag, "DTDURL", this.m_strDTDURL);
        PXARRAY1D_SAVE(spBag, "MIMETYPES", this.m_arMIMETypes);
      }
      else
      {
        // Each load is given the field's current value along with the key, which is either the
        // initial empty default or an earlier setting.
        this.m_strUniqueID = PXSTRING_LOAD(spBag, "UNIQUEID", this.m_strUniqueID);
        this.m_strURL = PXSTRING_LOAD(spBag, "URL", this.m_strURL);
        this.m_strDTDURL = PXSTRING_LOAD(spBag, "DTDURL", this.m_strDTDURL);
        this.m_arMIMETypes = PXARRAY1D_LOAD(spBag, "MIMETYPES", this.m_arMIMETypes);
      }
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.Serialize", "spBag", spBag, "bStoring", new Boolean(bStoring) });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
  {
    try
    {
      IPTMigrationElement spME;
      // Holding the lock keeps the four fields consistent with one another while they are written
      // out.
      synchronized (GetSynchronizeLock())
      {
        spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
        boolean bStoring = true;
        // Base fields are written before the nested PTUSERINTERFACE element, and Import reads them
        // back in this same order.
        ExportBasic(spME, pMigrationConfigBag);
        spME.BeginComplexElement("PTUSERINTERFACE", bStoring);
        MigrationHelpers.PXSTRING_SAVE(spME, "UNIQUEID", this.m_strUniqueID);
        MigrationHelpers.PXSTRING_SAVE(spME, "URL", this.m_strURL);
        MigrationHelpers.PXSTRING_SAVE(spME, "DTDURL", this.m_strDTDURL);
        // An empty MIME list writes no MIMETYPES entry at all; otherwise each type is written as a
        // TYPE item keyed by NAME.
        if (0 != this.m_arMIMETypes.length) {
          MigrationHelpers.PXARRAY1D_SAVE(spME, "MIMETYPES", "TYPE", new String[] { "NAME" }, this.m_arMIMETypes);
        }
        spME.EndComplexElement("PTUSERINTERFACE");
      }
      return spME;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.Export", "pMigrationConfigBag", pMigrationConfigBag });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public void Import(IPTMigrationElement pMigrationElement, IXPPropertyBag pMigrationConfigBag)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        IPTMigrationElement spME = pMigrationElement;
        boolean bStoring = false;
        ImportBasic(spME, pMigrationConfigBag);
        spME.BeginComplexElement("PTUSERINTERFACE", bStoring);
        this.m_strUniqueID = MigrationHelpers.PXSTRING_LOAD(spME, "UNIQUEID", this.m_strUniqueID);
        this.m_strURL = MigrationHelpers.PXSTRING_LOAD(spME, "URL", this.m_strURL);
        this.m_strDTDURL = MigrationHelpers.PXSTRING_LOAD(spME, "DTDURL", this.m_strDTDURL);
        
        // Unlike the strings, the MIME list is loaded without the current value, so the field is
        // replaced by whatever PXARRAY1D_LOAD returns.
        this.m_arMIMETypes = MigrationHelpers.PXARRAY1D_LOAD(spME, "MIMETYPES", "TYPE", new String[] { "NAME" });
        
        spME.EndComplexElement("PTUSERINTERFACE");
      }
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.Import", "pMigrationElement", pMigrationElement, "pMigrationConfigBag", pMigrationConfigBag });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public String GetUniqueID()
  {
    try
    {
      return this.m_strUniqueID;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.GetUniqueID" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public void SetUniqueID(String uniqueID)
  {
    try
    {
      this.m_strUniqueID = uniqueID;
      // Marks the object dirty; each setter in this class does the same after assigning its field.
      SetDirty(true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.SetUniqueID", "uniqueID", uniqueID });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public String GetURL()
  {
    try
    {
      return this.m_strURL;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.GetURL" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public void SetURL(String URL)
  {
    try
    {
      this.m_strURL = URL;
      SetDirty(true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.SetURL", "URL", URL });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public Object[] GetMIMETypes()
  {
    try
    {
      // Returns a copy, so a caller changing the result does not alter the stored list. If the
      // stored list is null, this line throws and the error is rethrown as XPException.
      Object[] result = new Object[this.m_arMIMETypes.length];
      XPArray.Copy(this.m_arMIMETypes, 0, result, 0, this.m_arMIMETypes.length);
      return result;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.GetMIMETypes" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public void SetMIMETypes(String[] arMIMETypes)
  {
    try
    {
      // Keeps the caller's array itself, not a copy, so later changes the caller makes to it show
      // through; null is not checked here.
      this.m_arMIMETypes = arMIMETypes;
      SetDirty(true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.SetMIMETypes", "arMIMETypes", arMIMETypes });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Same as the String[] overload, for callers that hold an Object array.
   */
  public void SetMIMETypes(Object[] arMIMETypes)
  {
    try
    {
      this.m_arMIMETypes = arMIMETypes;
      SetDirty(true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.SetMIMETypes", "arMIMETypes", arMIMETypes });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public String GetDTDURL()
  {
    try
    {
      return this.m_strDTDURL;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.GetDTDURL" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public void SetDTDURL(String DTDURL)
  {
    try
    {
      this.m_strDTDURL = DTDURL;
      SetDirty(true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserInterface.SetDTDURL", "DTDURL", DTDURL });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public int GetClassID()
  {
    return 53;
  }
}
