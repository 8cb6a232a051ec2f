/*
 * Manages page templates: it creates PTPageTemplate objects, deletes them through PTPageTemplate
 * inside the caller's transaction, and after a clone is stored runs a query that copies the source
 * template's data onto the new ID. Creation right 5 is set when the manager is built, before any
 * template is created through it. The schema maps class 56 to its tables and properties, adding
 * the default-page and job-type columns to the common object columns.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

// Referenced classes of package com.lansadex.server.impl.community:
//            CommPkgSQL, PTPageTemplate

public class PTPageTemplateManager extends PTBaseObjectManager
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTPageTemplateManager.class);

    public PTPageTemplateManager(InternalSession session)
    {
        super(session);
        SetCreationRight(5);
    }

    @Override
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spPropBag, PTServerContext spServerContext, InternalSession spInternalSession)
    {
        return new PTPageTemplate(spServerContext, spInternalSession);
    }

    @Override
	protected void OnDelete(int nPageTemplateID, IOKDBTransaction dbTransContext)
    {
        // The delete runs in the caller's transaction, so it commits or rolls back with the rest
        // of the operation.
        PTPageTemplate.InternalDeletePageTemplate(nPageTemplateID, GetInternalSession(), dbTransContext);
    }

    @Override
	protected void OnCloneAfterStore(int nObjectID, int nNewObjID, PTBaseObject spObj)
    {
        XPDateTime now = new XPDateTime();
        // Parameters are the new template ID, the current time as the stamp, and the source
        // template ID; unlike the page manager, no base OnCloneAfterStore is called here.
        IOKDBCommand spCommand = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("CLONE_PAGE_TEMPLATE"));
        spCommand.SetInt(0, nNewObjID);
        spCommand.SetDate(1, now);
        spCommand.SetInt(2, nObjectID);
        spCommand.Execute();
    }

    @Override
	public OMSchema GetSchemaInfo()
    {
        return OMSCHEMA;
    }

    private static final OMPageTemplateSchema OMSCHEMA = new OMPageTemplateSchema();

    private static class OMPageTemplateSchema extends OMSchema
    {

        public OMPageTemplateSchema()
        {
            // Registers class 56 with its table, view and the shared object security table; each
            // property pairs a bit flag with its column name.
            OMCLASS_BEGIN(56, "PTPAGETEMPLATES", "PTVPAGETEMPLATES", "PTOBJECTSECURITY");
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
            OM_SCHEMAPROP_STRING(0x10000, "DEFAULTPAGENAME");
            OM_SCHEMAPROP_LONG(0x40000, "DPISLOCALIZED");
            OM_SCHEMAPROP_STRING(0x80000, "DPLANG");
            OM_SCHEMAPROP_LONG(0x4000000, "PAGETYPE");
            OM_SCHEMAPROP_LONG(0x20000, "JOBTYPE");
            OMCLASS_END();
        }
    }
}
