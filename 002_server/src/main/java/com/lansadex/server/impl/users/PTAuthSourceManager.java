/*
 * Manages authentication-source objects for the generic object manager it extends, which calls
 * these hooks at set points in an object's life. New instances are built as PTAuthSource. Delete
 * is refused while users or groups still use the source. Each store stamps the source's
 * last-modified time and can clear user-group signatures on request. A clone has its per-source
 * settings reset. One static schema, shared by every manager instance, describes the stored
 * properties.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAuthSource;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTAuthSourceManager extends PTBaseObjectManager
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTAuthSourceManager.class);

  /**
   * Built once and shared by all managers; GetSchemaInfo returns this same instance each time.
   */
  private static final OMAuthSourceSchema OMSCHEMA = new OMAuthSourceSchema();
  
  public PTAuthSourceManager(InternalSession spSession) {
    super(spSession);
    
    SetCreationRight(3);
  }
  
  /**
   * The bag, server and session come from the base manager; only the server and session are passed
   * on, and every managed object is a PTAuthSource.
   */
  protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBag, PTServerContext spServer, InternalSession spSession)
  {
    return new PTAuthSource(spServer, spSession);
  }
  
  /**
   * Left empty, so creation needs no work beyond what the base manager does.
   */
  protected void OnCreateObject(int nObjID, PTBaseObject spSC)
  {
  }
  
  protected void OnDelete(int nObjectID, IOKDBTransaction vTransContext)
  {
    // CheckUsers reports whether any user or group still refers to this source, inside the same
    // transaction as the delete; if so, the delete is turned into an error.
    if (PTAuthSource.CheckUsers(GetInternalSession(), nObjectID, vTransContext))
      ThrowException("Delete failed. You must delete all users and groups using this authentication source before deleting the authentication source.", -2147205085);
  }
  
  protected void OnStore(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction vTransContext, boolean bNewObject)
  {
    // Runs on every store, new or existing: parameter 0 gets the current time and parameter 1 the
    // object ID, so the update stays in the caller's transaction.
    String szUpdateLastModifiedForAuthSources = UsersPkgSQL.GetQuery("UPDATE_AUTHPARTNERS");
    XPDateTime vNow = new XPDateTime();
    IOKDBCommand spCommand = GetInternalSession().CreateCommand(szUpdateLastModifiedForAuthSources);
    spCommand.SetDate(0, vNow);
    spCommand.SetInt(1, nObjectID);
    spCommand.Execute(vTransContext);
    // Any non-null value acts as the request; the value itself is never read. New objects skip the
    // clear.
    Object nClearGroupSignatures = spBag.ReadAsObject("CLEARALLUSERGROUPSIGNATURES");
    if ((nClearGroupSignatures != null) && (!bNewObject)) {
      // The flag is taken out of the bag before the signatures for this source are cleared.
      spBag.Remove("CLEARALLUSERGROUPSIGNATURES");
      String sSQL = UsersPkgSQL.GetQuery("CLEAR_USERGROUP_SIGNATURE_FOR_AUTHSOURCE");
      spCommand = GetInternalSession().CreateCommand(sSQL);
      spCommand.SetInt(0, nObjectID);
      spCommand.Execute(vTransContext);
    }
  }
  
  /**
   * The copy gets no Everyone group (-1), no full-sync groups and an empty prefix, so it does not
   * carry over these settings from the source it was cloned from.
   */
  protected void OnClone(int nObjectID, int nNewObjID, PTBaseObject spObj)
  {
    IPTAuthSource spAuthSource = (IPTAuthSource)spObj;
    spAuthSource.PutEveryoneGroupID(-1);
    Object[] nullFSGArray = null;
    spAuthSource.SetFullSyncGroups(nullFSGArray);
    ((PTAuthSource)spAuthSource).SetPrefixString("");
  }
  
  public boolean EveryoneMustHaveReadAccess()
  {
    return true;
  }
  
  public OMSchema GetSchemaInfo()
  {
    return OMSCHEMA;
  }
  
  /**
   * Each property is registered between OMCLASS_BEGIN and OMCLASS_END with a distinct power-of-two
   * ID; UUID and IMAGEUUID also get a length of 38.
   */
  private static class OMAuthSourceSchema extends OMSchema {
    public OMAuthSourceSchema() {
      OMCLASS_BEGIN(3, "PTAUTHSOURCES", "PTVAUTHSOURCES", "PTOBJECTSECURITY");
      OM_SCHEMAPROP_LONG(4, "OWNERID");
      OM_SCHEMAPROP_STRING(16, "NAME");
      OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
      OM_SCHEMAPROP_DATE(64, "CREATED");
      OM_SCHEMAPROP_DATE(128, "LASTMODIFIED");
      OM_SCHEMAPROP_LONG(32768, "LASTMODIFIEDBY");
      OM_SCHEMAPROP_LONG(2048, "FOLDERID");
      OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
      OM_SCHEMAPROP_STRING(512, "LANG");
      OM_SCHEMAPROP_STRING(1024, "UUID", 38);
      OM_SCHEMAPROP_STRING(65536, "PROVIDER");
      OM_SCHEMAPROP_STRING(131072, "SERVERADDRESS");
      OM_SCHEMAPROP_STRING(262144, "CONFIGINFO");
      OM_SCHEMAPROP_LONG(524288, "AUTHTYPE");
      OM_SCHEMAPROP_LONG(1048576, "SYNCTYPE");
      OM_SCHEMAPROP_STRING(2097152, "PREFIXSTRING");
      OM_SCHEMAPROP_LONG(4194304, "EVERYONEGROUPID");
      OM_SCHEMAPROP_LONG(16777216, "AUTHPARTNER");
      OM_SCHEMAPROP_LONG(33554432, "SUPPORTSSYNC");
      OM_SCHEMAPROP_LONG(67108864, "WEBSERVICEID");
      OM_SCHEMAPROP_STRING(256, "IMAGEUUID", 38);
      OMCLASS_END();
    }
  }
}
