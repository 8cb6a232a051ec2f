/*
 * Plugs gadget bundles into PTBaseObjectManager through overridden hooks. These hooks build
 * PTGadgetBundle instances, run a clone query after a copy is stored, and return a single shared
 * schema. The schema maps each bundle property ID to a column of the bundle table and view, with
 * security kept in the object security table. PTGadgetBundle builds one of these managers on each
 * edit check to look up the user's access level to a bundle.
 */
package com.lansadex.server.impl.portlet;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.community.CommPkgSQL;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTGadgetBundleManager extends PTBaseObjectManager {
	public PTGadgetBundleManager(InternalSession internalSession)
	{
		super(internalSession);
		SetCreationRight(16);
	}// end constructor

	@Override
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag xpvRealArgsOpt, PTServerContext nm_scContext, InternalSession ptInternalSession)
	{
		return new PTGadgetBundle(nm_scContext, ptInternalSession);
	}// end method InstantiateManagedInstance

	@Override
	protected void OnCreateObject(int nNewObjectID, PTBaseObject pNewObject)
	{
	}

	@Override
	protected void OnCloneAfterStore(int nSourceObjID, int nTargetObjID, PTBaseObject spNewObject)
	{
        // Values are bound as target ID, current time, then source ID, and the clone query's
        // placeholders must follow that order.
        XPDateTime now = new XPDateTime();
        IOKDBCommand spCommand = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("CLONE_GADGET_BUNDLE"));
        spCommand.SetInt(0, nTargetObjID);
        spCommand.SetDate(1, now);
        spCommand.SetInt(2, nSourceObjID);
        // This runs without an explicit transaction argument.
        spCommand.Execute();
	}

	@Override
	public OMSchema GetSchemaInfo()
	{
		return OMSCHEMA;
	}// end method GetSchemaInfo

	/**
	 * Each property ID is a distinct power of two, so IDs can be combined into bit masks. Class 55
	 * matches PTGadgetBundle.GetClassID, and UUID is declared with length 38.
	 */
	static private class OMGadgetBundleSchema extends OMSchema
	{
		public OMGadgetBundleSchema()
		{
			OMCLASS_BEGIN(55, "PTGADGETBUNDLES", "PTVGADGETBUNDLES", "PTOBJECTSECURITY");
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
			OMCLASS_END();
		}
	}// end class OMGadgetBundleSchema

		////////////////////////////////////////
		// member data                                                                        //
		////////////////////////////////////////
	private static final OMGadgetBundleSchema OMSCHEMA = new OMGadgetBundleSchema();
	
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.PortletProvider,
            PTGadgetBundleManager.class);
}// end class PTGadgetBundleManager
