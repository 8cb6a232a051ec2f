/*
 * Manages portlet template records for the object manager base class. It declares the schema for
 * class 61, stored in PTGADGETS, read through PTVGADGETTEMPLATES and secured through
 * PTGADGETSECURITY. It filters queries on GADGETTYPE and builds PTGadgetTemplate instances for
 * loaded rows. It also adds a USERINTERFACES column when that property bit is requested. Creation
 * requires right 17, object IDs are counted under class 43, and each store evicts the object from
 * GadgetCache.
 */
package com.lansadex.server.impl.portlet;

import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMQueryRestriction;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTGadgetTemplateManager extends PTBaseObjectManager
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.PortletProvider, PTGadgetTemplateManager.class);
	/**
	 * A single static schema is shared by every manager instance, since it only describes columns.
	 */
	private static final OMGadgetTemplateSchema OMSCHEMA = new OMGadgetTemplateSchema();
	/**
	 * Restricts queries on GADGETTYPE using 3, the only type PTGadgetTemplate.SetGadgetType
	 * accepts.
	 */
	private OMQueryRestriction m_QueryRestriction=new OMQueryRestriction("GADGETTYPE", 1, 3);
	
	public PTGadgetTemplateManager(InternalSession internalSession)
	{		super(internalSession);

		SetCreationRight(17);
	}

	/**
	 * The bag is not used here; only the context and session reach the new template object.
	 */
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag bag, PTServerContext serverContext, InternalSession session)
	{		return new PTGadgetTemplate(serverContext, session);
	}private static class OMGadgetTemplateSchema extends OMSchema
	{
		/**
		 * Each property pairs a single-bit ID with a column, so callers can request several
		 * columns with one OR-ed mask; the UUID-style columns are limited to 38 characters.
		 */
		public OMGadgetTemplateSchema()
		{			OMCLASS_BEGIN(	61,	"PTGADGETS",					// base storage
			"PTVGADGETTEMPLATES",	//view
			"PTGADGETSECURITY");	

			OM_SCHEMAPROP_LONG(		4,	"OWNERID");
			OM_SCHEMAPROP_STRING(	16,	"NAME");
			OM_SCHEMAPROP_STRING(	32, "DESCRIPTION");
			OM_SCHEMAPROP_DATE(		64,	"CREATED");
			OM_SCHEMAPROP_DATE(		128,"LASTMODIFIED");
			OM_SCHEMAPROP_LONG(		32768, "LASTMODIFIEDBY");

			OM_SCHEMAPROP_LONG(		2048,	"FOLDERID");
	        

			OM_SCHEMAPROP_LONG(		8,	"ISLOCALIZED");
			OM_SCHEMAPROP_STRING(	512,		"LANG");


			OM_SCHEMAPROP_STRING(	1024,	"UUID",	38);
			

			// for portlets
			OM_SCHEMAPROP_STRING(	256,		"IMAGEUUID", 38);
			OM_SCHEMAPROP_STRING(	65536,	"PROVIDERCLSID", 38);
			OM_SCHEMAPROP_LONG(		524288,	"ALIGNMENT");
			OM_SCHEMAPROP_LONG(		8388608,		"FLAGS");

			OM_SCHEMAPROP_LONG(		268435456,	"MANDATORYORDER");
			OM_SCHEMAPROP_LONG(		4194304,		"GADGETTYPE");

			// Integer.MIN_VALUE is the top bit, 0x80000000, so WEBSERVICEID still gets its own bit
			// in a 32-bit mask.
			OM_SCHEMAPROP_LONG(		Integer.MIN_VALUE,		"WEBSERVICEID");
			OM_SCHEMAPROP_LONG(		536870912,		"TEMPLATEID");

			
			OMCLASS_END();
		}
	}protected int ParsePropIDMask(int nPropIDs, IXPList columnsStrings, IXPList propIDsIntegers)
	{		nPropIDs = super.ParsePropIDMask(nPropIDs, columnsStrings, propIDsIntegers);

		// Add the column for the template user interfaces
		if((nPropIDs & 0x4000000) != 0)
		{			propIDsIntegers.Add(new Integer(67108864));
			// The ID and the column name are appended together so the two lists stay
			// index-aligned; 0x4000000 is the same value as 67108864.
			columnsStrings.Add("USERINTERFACES");		}

		return nPropIDs;
	} //ParsePropIDMask
		
	public OMSchema GetSchemaInfo()
	{		return PTGadgetTemplateManager.OMSCHEMA;
	}protected OMQueryRestriction GetQueryRestriction()
	{		return m_QueryRestriction;
	}

	/**
	 * Counting under class 43 matches the gadget class ID that CreateGadgetInstance writes for new
	 * instances.
	 */
	public int GetObjectCounterClassID()
	{		return 43;
	}

	protected void OnCreateObject(int nObjID, PTBaseObject spSC)
	{
	} //OnCreateObject

	protected void OnStore
	(
		int nObjectID,
		IXPPropertyBag spBag,
		IOKDBTransaction vTransContext,
		boolean bNewObject)
	{
		// Runs for both new and existing objects, so a later read cannot return a cached copy from
		// before the store.
		GadgetCache.CACHE_INSTANCE.RemoveObject(nObjectID);
	} //OnStore
}
