package com.lansadex.server.impl.condition;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSubPortal;
import com.lansadex.server.condition.IPTExpressionInfo;
import com.lansadex.server.condition.IPTExpressionManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

/**--------------------------------------------------------------------------
 * PTExpressionManager
 * Portal Server Expression Manager
 */

public class PTExpressionManager extends PTBaseObjectManager implements IPTExpressionManager
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Condition, PTExpressionManager.class);

    private static final OMExpressionSchema OMSCHEMA = new OMExpressionSchema();

    public PTExpressionManager(InternalSession ptSession)
    {
        super(ptSession);
        // activity right required to create expressions
        SetCreationRight(43);
    }

    /** {@inheritDoc} */
    @Override
    public OMSchema GetSchemaInfo()
    {
        return OMSCHEMA;
    }

    /** {@inheritDoc} */
    @Override
    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spPropBag, PTServerContext ptServerContext, InternalSession ptSession)
    {
        return new PTExpression(ptServerContext, ptSession);
    }

    /** {@inheritDoc} */
    @Override
    public boolean EveryoneMustHaveReadAccess()
    {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected void VerifyObjectAccess(int nObjectRequired, int lObjectID)
    {
        // If they have the create expression right, don't check object level right
        if (GetInternalSession().GetSessionInfo().CheckForActivityRight(43) == false)
        {
                // Only sessions without activity right 43 reach the object-level check. With that
                // right, access is granted for every object ID and every required level, so it
                // also acts as a blanket override for existing expressions.
                super.VerifyObjectAccess(nObjectRequired, lObjectID);
        }
    }

    /**
     * OnStore - override called after the object is stored.
     */
    @Override
     protected void  OnStore(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction vTransContext, boolean bNewObject)
    {
        // Store has updated the values in the cache so we need to remove it from the expression info cache.
        // It will be reloaded next time it is needed
        if (false == bNewObject)
        {
            // Only updates invalidate here. The removed entry is rebuilt by the next
            // FindOrCreateObjectInsecure call, for example from any PTExpressionInfo getter.
            ExpressionInfoCache.CACHE_INSTANCE.RemoveObject(nObjectID);
        }
    }

      /**
       * OnDelete - override called during deletion processing.
       */
    @Override
     protected void OnDelete(int nObjectID, IOKDBTransaction vTransContext)
    {
        // Delete any expressions below this expression recursively
        int[] arSubExpressions=PTExpression.InternalQuerySubExpressionIDs(GetInternalSession(), nObjectID, vTransContext);
        // The child IDs are read first, within vTransContext, and the children are deleted before
        // this expression itself is removed below.
        DeleteObjects(arSubExpressions);

        // The cache entry is dropped only after the database removal in this transaction has been
        // issued.
        PTExpression.InternalRemoveExpression(GetInternalSession(), nObjectID, vTransContext);

        // Remove the expression info cache entry for this expression
        ExpressionInfoCache.CACHE_INSTANCE.RemoveObject(nObjectID);
    }

    /**
     * OnCloneAfterStore - override for post processing during the clone operation.
     */
     @Override
     protected void OnCloneAfterStore( int nObjectID, int nNewObjID, PTBaseObject spObj)
     {
         // This runs after the copy of the parent is stored, so nNewObjID exists when each child
         // clone is linked to it. These calls pass null for the transaction, unlike OnDelete.
         int[] arSubExpressionIDs = PTExpression.InternalQuerySubExpressionIDs(GetInternalSession(), nObjectID, null);
         for (int i = 0; i < arSubExpressionIDs.length; i++)
         {
             // Children are cloned and attached one at a time in the order the IDs are returned.
             // An expression with no sub-expressions skips the loop and only gets its cache entry.
             int nNewSubObjID = Clone(arSubExpressionIDs[i], 8);
             PTExpression.InternalAddSubExpression(GetInternalSession(), nNewSubObjID, nNewObjID, null);
         }

         // Insert an entry for the cloned object in the expression info cache, so that when it
         // is accessed for the first time, it is already there
         ExpressionInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(nNewObjID, GetInternalSession());
     }

     /*------------------------------------------------------
     * The schema definition for this class.
     *  Declares the properties which exist on our base object and how
     *  they map to corresponding attributes in the database
     */
    private static class OMExpressionSchema extends OMSchema
    {
        /**
     * The constructor.  Declares the properties which exist on our base object and how
     * they map to corresponding attributes in the database
     */
        public OMExpressionSchema()
        {
            // Every property ID below is a distinct power of two, and no two properties share one.
            // Reuse these IDs when referring to a property elsewhere, as
            // QuerySubportalTypedFolders does.
            OMCLASS_BEGIN ( 519, "PTExpressions",  "PTVExpressions", "PTOBJECTSECURITY");

            // properties
            OM_SCHEMAPROP_LONG   (4, "OWNERID");
            OM_SCHEMAPROP_STRING (16, "NAME");
            OM_SCHEMAPROP_STRING (32, "DESCRIPTION");
            OM_SCHEMAPROP_DATE   (64, "CREATED");
            OM_SCHEMAPROP_DATE   (128, "LASTMODIFIED");
            OM_SCHEMAPROP_LONG   (32768, "LASTMODIFIEDBY");
            OM_SCHEMAPROP_LONG   (2048, "FOLDERID");
            OM_SCHEMAPROP_LONG   (8, "ISLOCALIZED");
            OM_SCHEMAPROP_STRING (512, "LANG");
            OM_SCHEMAPROP_STRING (1024, "UUID", 38);

            OM_SCHEMAPROP_LONG   (65536, "CONDITIONTYPEID");
            OM_SCHEMAPROP_LONG   (131072, "CONDITIONVALUETYPE");
            OM_SCHEMAPROP_LONG   (262144, "CONDITIONVALUE");
            OM_SCHEMAPROP_LONG   (524288, "OPERATORID");
            OM_SCHEMAPROP_LONG   (1048576, "ACTIONTYPE");
            OM_SCHEMAPROP_LONG   (2097152, "ACTIONVALUE");
            OM_SCHEMAPROP_LONG   (4194304, "TOPICPOS");

            OMCLASS_END();
        }
    }

    /**
     * CachedOpenExpressionInfo()
     * Open cached information for the expression
     * @param nExpressionID  expression object ID
     * @return     IPTExpressionInfo for the expression
     */
    public IPTExpressionInfo CachedOpenExpressionInfo(int nExpressionID)
    {
        try
        {
            // Alloc a new expression object
            PTExpressionInfo ptEI= new PTExpressionInfo();

            // Initialize it
            ptEI.Init(nExpressionID, GetInternalSession());

            return ptEI;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTCommunityManager.CachedOpenExpressionInfo", "nExpressionID", new Integer(nExpressionID)});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * GetActionValueName()
     * This function will return the name of the expression object action.   If the type is
     * not a SubPortal action or the name cannot be loaded, null is returned.
     * @param nActionType          the action type
     * @param nActionValue     the ID of the action target
     * @return     The name of the action (e.g. - the SubPortal's name) for the specified action
     *         type and value
     */
    public String GetActionValueName(int nActionType, int nActionValue)
    {
        try
        {
            String __result;

            switch (nActionType)
            {
            // Only action type 1 has a resolvable name. Any other type falls to the default and
            // returns null.
            case 1: // SubPortal action
                {
                    try
                    {
                        // load the SubPortal's localized name
                        IPTSubPortal objSubPortal = (IPTSubPortal) GetSession().GetSubPortals().Open(nActionValue, false);

                    __result= objSubPortal.GetLocalizedName();
                    break;
                    }
                    catch(Exception e)
                    {
                        // A failure to open the SubPortal or read its name is logged and turned
                        // into null rather than thrown. Callers therefore see the same null as for
                        // an unsupported action type.
                        logger.Error(e,"PTExpressionManager::GetActionValueName Unable to get the Subportal Name.");
                    __result= null;
                    break;
                    }

                }
            default:
                    __result= null;
                break;
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTCommunityManager.GetActionValueName", "nActionType", new Integer(nActionType), "nActionValue", new Integer(nActionValue)});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
       * QuerySubportalTypedFolders
       *  Returns the list of folders of subportal type
       * @return              IPTQueryResult
        */
    public IPTQueryResult QuerySubportalTypedFolders()
    {
        try
        {
            IPTQueryResult __result;

            {
                IOKDBCursor spCursor = GetInternalSession().CreateCursor(ConditionPkgSQL.GetQuery("EXPRESSIONSQL_QUERY_FOLDERS_OF_SUBPORTAL_TYPE"));

                IOKDBResultSet results = spCursor.Open(-1);
                Object[][] portalResults = Global.InvertToPortalResultSet(results);
                PTLocalizedStrings.LocalizeColumnInArray(portalResults, 20, 0, 2, 1, GetInternalSession());

                // object ID, name, localized flag, folder type
                int[] arPropIDs = new int[4];
                // Entries must match the column order of the converted result. 16 and 8 are the
                // same IDs the schema gives NAME and ISLOCALIZED.
                arPropIDs[0]=1;
                arPropIDs[1]=16;
                arPropIDs[2]=8;
                arPropIDs[3]=536870912;

                IPTQueryResult spResult = new PTQueryResult(arPropIDs, portalResults);

                __result= spResult;
            }

            return __result;
        }
        catch (Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTCommunityManager.QuerySubportalTypedFolders"});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }
}
