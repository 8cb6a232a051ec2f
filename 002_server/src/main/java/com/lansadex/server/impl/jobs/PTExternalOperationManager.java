/*
 * Manages persisted external-operation objects for one session by extending the generic base
 * object manager. A single static schema maps each object property to a named column with a
 * numeric flag. When the base class needs a managed instance, it calls back here and gets a new
 * PTExternalOperation bound to the supplied context and session.
 */
package com.lansadex.server.impl.jobs;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTExternalOperationManager extends PTBaseObjectManager {
   private static final OpenLogger logger =
      OpenLogService.GetLogger(PortalLogComponents.Job, PTExternalOperationManager.class);
   /**
    * Every manager instance shares this one schema, since GetSchemaInfo returns the static field
    * rather than building a new schema for each session.
    */
   private static final OMExternalOperationSchema OMSCHEMA = new OMExternalOperationSchema();

   public PTExternalOperationManager(InternalSession session){
      super(session);
      this.SetCreationRight(9);
   }

   @Override
   public OMSchema GetSchemaInfo() {
      return OMSCHEMA;
   }

   private static class OMExternalOperationSchema extends OMSchema {
      public OMExternalOperationSchema(){
         // Each property between OMCLASS_BEGIN and OMCLASS_END pairs a flag with a column name.
         // All flags here are distinct powers of two, so no two properties share a bit.
         this.OMCLASS_BEGIN(58, "PTEXTOPERATIONS", "PTVEXTOPERATIONS", "PTOBJECTSECURITY");
         this.OM_SCHEMAPROP_LONG(4, "OWNERID");
         this.OM_SCHEMAPROP_STRING(16, "NAME");
         this.OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
         this.OM_SCHEMAPROP_DATE(   64, "CREATED");
         this.OM_SCHEMAPROP_DATE(   128, "LASTMODIFIED");
         this.OM_SCHEMAPROP_LONG(   32768, "LASTMODIFIEDBY");
         this.OM_SCHEMAPROP_LONG(   2048, "FOLDERID");
         this.OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
         this.OM_SCHEMAPROP_STRING(512, "LANG");
         this.OM_SCHEMAPROP_STRING(1024, "UUID", 38);
         this.OM_SCHEMAPROP_STRING(256, "IMAGEUUID", 38);
         this.OM_SCHEMAPROP_STRING(65536, "COMMANDLINE", 2040);
         this.OM_SCHEMAPROP_STRING(131072, "RUNASUSER", 255);
         this.OM_SCHEMAPROP_STRING(262144, "RUNASPASSWORD", 50);
         this.OMCLASS_END();
      }
   }

   @Override
   protected PTBaseObject  InstantiateManagedInstance(IXPPropertyBag bag, PTServerContext context, InternalSession internalSession){
      // The property bag is ignored; each call returns a fresh PTExternalOperation built from the
      // context and session alone.
      return new PTExternalOperation(context, internalSession);
   }
   @Override
   protected void  OnCreateObject(int id, PTBaseObject obj){

   }
}
