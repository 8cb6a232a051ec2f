/*
 * Manages stored gadget content server objects. The base manager calls InstantiateManagedInstance
 * to build a PTGadgetContentServer for each object, and uses the shared static schema from
 * GetSchemaInfo to map the object's properties to columns. The store hook and the delete hook both
 * call PTWebService inside the caller's transaction. An edit to an existing server is passed on to
 * PTWebService, and deletion raises an error while WebServiceUsesRemoteServer reports that the
 * server is in use.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTGadgetContentServerManager
  extends PTBaseObjectManager
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, PTGadgetContentServerManager.class);
  
  public PTGadgetContentServerManager(InternalSession pSession)
  {
    super(pSession);
    
    // Set in the constructor, so every instance of this manager carries the same creation right.
    SetCreationRight(17);
  }
  
  protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBag, PTServerContext spComponent, InternalSession spSession)
  {
    return new PTGadgetContentServer(spComponent, spSession);
  }
  
  protected void OnCreateObject(int nObjID, PTBaseObject spSC) {}
  
  protected void OnStore(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction vTransContext, boolean bNewObject)
  {
    // Runs only for updates, not first inserts, and inside the same transaction as the store
    // itself.
    if (!bNewObject) {
      PTWebService.UpdateLastModifiedForRemoteServer(nObjectID, GetInternalSession(), vTransContext);
    }
  }
  
  protected void OnDelete(int nGadgetServerID, IOKDBTransaction vTransContext)
  {
    // The check runs in the delete transaction, so it sees the same data the delete would act on.
    boolean bServerInUse = PTWebService.WebServiceUsesRemoteServer(nGadgetServerID, GetInternalSession(), vTransContext);
    if (bServerInUse) {
      ThrowException("Can not delete this remote server because it is used by existing web services. Please delete all web services that use this remote server before deleting.", 
        -2147200512);
    }
  }
  
  public OMSchema GetSchemaInfo()
  {
    return OMSCHEMA;
  }
  
  private static final OMGadgetContentServerSchema OMSCHEMA = new OMGadgetContentServerSchema();
  
  private static class OMGadgetContentServerSchema
    extends OMSchema
  {
    public OMGadgetContentServerSchema()
    {
      // Built once into the static OMSCHEMA, so every manager instance shares this mapping; only
      // UUID and PROVIDERCLSID carry an explicit length, 38.
      OMCLASS_BEGIN(48, "PTGCSERVERS", "PTVGCSERVERS", "PTOBJECTSECURITY");
      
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
      
      OM_SCHEMAPROP_STRING(524288, "PROVIDERCLSID", 38);
      
      OMCLASS_END();
    }
  }
}
