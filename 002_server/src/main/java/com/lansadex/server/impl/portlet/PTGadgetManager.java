/*
 * Plugs gadgets into PTBaseObjectManager. It builds PTGadget instances, removes page and gadget
 * references when a gadget is deleted, and drops a gadget's cache entry whenever it is stored. It
 * also adds the USERINTERFACES column to property masks. Its schema maps gadget property IDs to
 * columns, and a GADGETTYPE restriction is handed to the base class for queries. PTGadgetBundle
 * creates one of these to read a user's access level to a single gadget.
 */
package com.lansadex.server.impl.portlet;

import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.community.PTPage;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMQueryRestriction;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTGadgetManager extends PTBaseObjectManager {
	public PTGadgetManager(InternalSession internalSession)
	{
		super(internalSession);
		SetCreationRight(16);
	}// end constructor

	@Override
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag xpvRealArgsOpt, PTServerContext nm_scContext, InternalSession ptInternalSession)
	{
		return new PTGadget(nm_scContext, ptInternalSession);
	}// end method InstantiateManagedInstance

	@Override
	protected void OnDelete(int nObjectID, IOKDBTransaction vTransContext) {
        //delete all pages that mention the gadget
        PTPage.DeleteAllConceptOfPortlet(nObjectID, GetInternalSession(), vTransContext);
        // Both cleanups run in the caller's transaction, so they commit or roll back with it.
        PTGadget.DeleteAllConceptOfGadget(nObjectID, GetInternalSession(), vTransContext);
    }

	/**
	 * The entry is removed rather than updated, so the cache can no longer return the copy from
	 * before the store. This happens for new and existing objects alike.
	 */
	@Override
	protected void OnStore(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction vTransContext, boolean bNewObject) {
        //Invalidate the cache, because cached gadget might be stale.
        GadgetCache.CACHE_INSTANCE.RemoveObject(nObjectID);
    }

	@Override
	protected int ParsePropIDMask(
			int nPropIDs,
			IXPList columnsStrings,
			IXPList propIDsIntegers) {
        // The base class handles the mask first, and this method tests the value it returns.
        nPropIDs = super.ParsePropIDMask(nPropIDs, columnsStrings, propIDsIntegers);

        // 0x4000000 equals 67108864, the ID appended here. The ID and its column name are added to
        // the two lists at the same position so each column stays paired with its ID.
        if ((nPropIDs & 0x4000000) != 0) {
            propIDsIntegers.Add(new Integer(67108864));
            columnsStrings.Add("USERINTERFACES");
        }

        return nPropIDs;
    }

	@Override
	protected OMQueryRestriction GetQueryRestriction()
	{
		return m_QueryRestriction;
	}

	@Override
	public OMSchema GetSchemaInfo()
	{
		return OMSCHEMA;
	}// end method GetSchemaInfo

	/**
	 * Class 43 is the ID Export puts in gadget references. WEBSERVICEID uses Integer.MIN_VALUE,
	 * the sign bit 0x80000000, as its power-of-two property ID.
	 */
	static private class OMGadgetSchema extends OMSchema
	{
		public OMGadgetSchema()
		{
			OMCLASS_BEGIN(43, "PTGADGETS", "PTVGADGETS", "PTGADGETSECURITY");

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
			OM_SCHEMAPROP_STRING(256, "IMAGEUUID", 38);

            OM_SCHEMAPROP_STRING(65536, "PROVIDERCLSID", 38);
			OM_SCHEMAPROP_LONG(524288, "ALIGNMENT");
			OM_SCHEMAPROP_LONG(8388608, "FLAGS");
			OM_SCHEMAPROP_LONG(268435456, "MANDATORYORDER");
			OM_SCHEMAPROP_LONG(4194304, "GADGETTYPE");
			OM_SCHEMAPROP_LONG(Integer.MIN_VALUE, "WEBSERVICEID");
			OM_SCHEMAPROP_LONG(536870912, "TEMPLATEID");			
			
			OMCLASS_END();
		}
	}// end class OMGadgetSchema

		////////////////////////////////////////
		// member data                                                                        //
		////////////////////////////////////////
	private static final OMGadgetSchema OMSCHEMA = new OMGadgetSchema();
	/**
	 * Each manager instance builds its own restriction on the GADGETTYPE column with arguments 2
	 * and 3, and GetQueryRestriction returns it unchanged.
	 */
	private OMQueryRestriction m_QueryRestriction = new OMQueryRestriction("GADGETTYPE", 2, 3 );

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.PortletProvider,
            PTGadgetManager.class);
}// end class PTGadgetManager
