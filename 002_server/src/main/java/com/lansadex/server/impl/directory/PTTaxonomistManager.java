/*
 * Creates and describes taxonomist objects for the shared base object manager. Each manager is
 * built on an internal session with creation right 22, turns each requested instance into a new
 * PTTaxonomist, does no extra work after creation, and reports one static schema that maps
 * taxonomist properties to their table and view.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTTaxonomistManager extends PTBaseObjectManager  {

  private static final OpenLogger logger =
    OpenLogService.GetLogger(PortalLogComponents.Directory, PTTaxonomistManager.class);

  /**
   * Built once when the class loads and returned by GetSchemaInfo to every manager instance.
   */
  private static final OMTaxonomistSchema OMSCHEMA = new OMTaxonomistSchema();

  public PTTaxonomistManager(InternalSession internalSession) {
    super(internalSession);
    // creation right for taxonomists
    SetCreationRight(22);
  }

  @Override
  protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBag, PTServerContext spServerContext, InternalSession spInternalSession)
  {
    // spBag is not used here; the new instance gets only the context and session.
    return new PTTaxonomist(spServerContext, spInternalSession);
  }
  
  @Override
  protected void OnCreateObject(int lObjID, PTBaseObject spSC)
  {
    //Nothing for methods
  }
  
  
  
  @Override
  public OMSchema GetSchemaInfo(){
    return(OMSCHEMA);
  }


  private static class OMTaxonomistSchema extends OMSchema 
  {


    public OMTaxonomistSchema(){

      // Each call between OMCLASS_BEGIN and OMCLASS_END registers one property; every property ID
      // is a distinct power of two.
      OMCLASS_BEGIN(42, "PTTAXONOMISTS", "PTVTAXONOMISTS", "PTOBJECTSECURITY");
      OM_SCHEMAPROP_LONG(4, "OWNERID");
      OM_SCHEMAPROP_STRING(16, "NAME");
      OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
      OM_SCHEMAPROP_DATE(64, "CREATED");
      OM_SCHEMAPROP_DATE(128, "LASTMODIFIED");
      OM_SCHEMAPROP_LONG(32768, "LASTMODIFIEDBY"); 
      OM_SCHEMAPROP_LONG(2048, "FOLDERID");
      OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
      OM_SCHEMAPROP_STRING(512, "LANG");
      // Unlike the other string properties, UUID is registered with an extra length argument of
      // 38.
      OM_SCHEMAPROP_STRING(1024, "UUID", 38);
      OMCLASS_END();

    }//end of constructor

  };//end of class OMTaxonomistSchema

}//end of class PTTaxonomistManager
