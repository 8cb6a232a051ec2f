/*
 * Keeps track of which gadgets belong to one gadget bundle, using named SQL from CommPkgSQL to
 * store and query one row per gadget and bundle pair. The membership methods take the object's
 * synchronize lock and run their SQL through the internal session. On failure they log a warning
 * and rethrow through XPException.GetInstance with a description of the call. AddGadgetEx,
 * AssignGadgetsEx and RemoveGadget first pass CheckForEditAccess on the bundle, and the first two
 * also require select-level access on each gadget. Export and Import turn the membership into
 * gadget references and back, reusing QueryGadgets, RemoveGadget and AddGadgetEx.
 */
package com.lansadex.server.impl.portlet;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.impl.db.DBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTGadgetBundle;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.community.CommPkgSQL;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

/**
 * The class ID 55 matches the schema that PTGadgetBundleManager registers, and the object ID is
 * the bundle ID bound into every membership query.
 */
public class PTGadgetBundle extends PTBaseObject implements IPTGadgetBundle
{

	public PTGadgetBundle(IInternalManagedObjectServerContext nm_sc, InternalSession ptInternalSession)
	{
		super(nm_sc, ptInternalSession);
		// A new object starts with a default name and an empty description until its properties
		// are set.
		SetName("New Portlet Bundle");
		SetDescription("");
	}
	@Override
	public int GetClassID()
	{
		return 55;
	}

	/**
	 * Adds one gadget in its own transaction and commits it on success. It fails if the caller
	 * cannot edit the bundle, if the gadget cannot be opened, or if the caller's access to the
	 * gadget is below 3, the level the message calls select access.
	 */
	public void AddGadgetEx(int nGadgetID) {
        try
        {
            final int lGadgetBundleID = this.GetObjectID();

            synchronized (GetSynchronizeLock())
            {
                // Permission denied exception thrown on failure.
                CheckForEditAccess(this.GetInternalSession(), lGadgetBundleID);

                // make sure gadget exists in Portal
                IPTGadget spGadget = (IPTGadget) this.GetInternalSession().GetSession().GetGadgets().Open(nGadgetID, false);
                // The Open result being null is the only existence check, and it runs before any
                // SQL.
                if (null == spGadget)
                    ThrowException("Invalid request.  Gadget " + nGadgetID + " does not exist in the Acme system.", -2147024809);

                //check for select access to the gadget
                final PTGadgetManager pobjmgr = new PTGadgetManager(this.GetInternalSession());
                int lAccessLevel = pobjmgr.CheckUserAccessToSingleObject(this.GetInternalSession(), nGadgetID);
                if (lAccessLevel <  3)
                    ThrowException("PTGadgetBundle::AddGadgetEx: cannot add gadget " + nGadgetID
                        + " because this user does not have select access to the gadget.", -2147024891);

                IOKDBTransaction vTransContext = null;
                // The value starts at 1 so that an exception thrown before Execute returns leaves
                // it at 1, and the catch block treats that case as the gadget already being in the
                // bundle.
                int n = 1;
                try
                {
                    vTransContext = this.GetInternalSession().BeginTrans();
                    int lQueryParameter = 0;

                    IOKDBCommand spCommand =
                        this.GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("BUNDLESQL_INSERT_GADGET_TO_GADGET_BUNDLE"));
                    spCommand.SetInt(lQueryParameter++, nGadgetID);
                    spCommand.SetInt(lQueryParameter++, lGadgetBundleID);
                    // Parameters are bound as gadget ID then bundle ID, the same order
                    // AssignGadgetsEx and RemoveGadget use.
                    n = spCommand.Execute(vTransContext);

                    // Exactly one inserted row is required. Any other count raises an error that
                    // reaches the catch with n not equal to 1, so it is rethrown as it is.
                    if (n != 1)
                        ThrowException("Error executing SQL command.", -2147204860);
                }
                catch (Throwable e)
                {
                    // Rollback runs on every failure before any error is reported, so no partial
                    // insert is left behind.
                    GetInternalSession().RollbackTrans(vTransContext);

                    // For example, if Execute returns 0, n is 0 and the original error is
                    // rethrown. If Execute throws, n stays 1 and the call reports the gadget as
                    // already in the bundle.
                    if (n != 1) throw XPException.GetInstance(e);

                    // gadget already in this bundle.
					String bstrName = spGadget.GetName();
                    // The message uses the gadget name from the earlier Open call rather than its
                    // ID.
                    ThrowException("Invalid request. Gadget " + bstrName
                            + " already in this gadget bundle.", -2147199741);
                }

                // Commit is reached only when the try block finishes, because every path through
                // the catch throws.
                GetInternalSession().CommitTrans(vTransContext);
            }
        }
        catch (Exception exc)
        {
            // Permission and validation errors raised above also end up here, so they are logged
            // and wrapped together with the method name and argument.
            var errorMessage = Global.DescribeFuncForError(exc, new Object[] {
					"PTGadgetBundle.AddGadgetEx", "nGadgetID", new Integer(nGadgetID) });
			logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }

	/**
	 * Replaces the bundle's whole membership with the given IDs in one transaction: all existing
	 * rows are deleted, then each gadget the user has select access to is inserted.
	 */
	public void AssignGadgetsEx(int[] arGadgetIDs) {
        try
        {
            final int lGadgetBundleID = this.GetObjectID();
            int nAffected = 0;

            synchronized (GetSynchronizeLock())
            {
                // Permission denied exception thrown on failure.
                CheckForEditAccess(this.GetInternalSession(), lGadgetBundleID);

                // Make sure array is unique.
                if (Global.HasDuplicates(arGadgetIDs))
                {
                    // Duplicates are rejected before the transaction starts, so nothing is cleared
                    // on this error. For example, the input 4, 9, 4 fails here.
                    ThrowException("Error: list of gadgets must be unique. Duplicates were found.",
                                   -2147467259);
                }

                IOKDBTransaction vTransContext = null;
                try
                {
                    vTransContext = this.GetInternalSession().BeginTrans();
                    // Clearing inside the same transaction means a later failure also rolls back
                    // the delete, so the old membership comes back.
                    ClearGadgetTopics(lGadgetBundleID, this.GetInternalSession(), vTransContext);

                    final PTGadgetManager pobjmgr = new PTGadgetManager(GetInternalSession());

                    // Add each gadget to this bundle.
                    for (int i = 0 ; i < arGadgetIDs.length ; i++)
                    {
                        final int lGadgetID = arGadgetIDs[i];

                        // Make sure user has select access on the gadget.
                        int lAccessLevel = pobjmgr.CheckUserAccessToSingleObject(this.GetInternalSession(), lGadgetID);
                        // A gadget below select access is skipped and logged rather than failing
                        // the call. With IDs 5, 7, 9 and no access to 7, only 5 and 9 are
                        // inserted. No existence check is made here, unlike in AddGadgetEx.
                        if (lAccessLevel >= 3)
                        {
                            int lQueryParameter = 0;

                            IOKDBCommand spCommand =
                                this.GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("BUNDLESQL_INSERT_GADGET_TO_GADGET_BUNDLE"));
                            spCommand.SetInt(lQueryParameter++, lGadgetID);
                            spCommand.SetInt(lQueryParameter++, lGadgetBundleID);
                            // The row counts are added up but not checked; the total only feeds
                            // the log line after the commit.
                            nAffected += spCommand.Execute(vTransContext);
                        }
                        else
                        {
                            logger.Info("PTGadgetBundle::AssignGadgetsEx: skipping gadget {0}" +
                                " because this user does not have select access to the gadget.", lGadgetID);
                        }
                    }
                }
                catch (Throwable e)
                {
                    GetInternalSession().RollbackTrans(vTransContext);
                    throw XPException.GetInstance(e);
                }

                GetInternalSession().CommitTrans(vTransContext);
            }

            logger.Info("PTGadgetBundle::AssignGadgetsEx. Added {0} gadget topics for gadget bundle {1}.", nAffected, lGadgetBundleID);
        }
        catch (Exception exc)
        {
            var errorMessage = Global.DescribeFuncForError(exc, new Object[] {
					"PTGadgetBundle.AssignGadgetsEx", "arGadgetIDs", arGadgetIDs });
			logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }

	/**
	 * Lists the bundle's gadgets for the current user, with the bundle ID and user ID bound into
	 * the stored query. The list can be narrowed to the given gadget types. For a user whose
	 * strAccessStyle setting is "1", it also keeps only gadgets whose web service UserInterfaces
	 * column contains the section 508 identifier.
	 */
	public IPTQueryResult QueryGadgets(Object[] arGadgetTypes) {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                final InternalSession spInternalSession = GetInternalSession();

                boolean bIs508User = false;
                // Settings come back as two parallel rows, with names in row 0 and values in row
                // 1, matched by index.
                Object[][] oaSettings = spInternalSession.GetSessionInfo().LookupPersonalSettings();

                // The whole list is scanned. Any match sets the flag, and later entries cannot
                // clear it.
                for (int iSettingIndex = 0; iSettingIndex < oaSettings[0].length; iSettingIndex++ )
                {
                    if (((String)oaSettings[0][iSettingIndex]).equals("strAccessStyle") &&
                        ((String)oaSettings[1][iSettingIndex]).equals("1") )
                    {
                        bIs508User = true;
                    }
                }

                XPStringBuilder sbParams = new XPStringBuilder();
                // Two tokens are substituted into the stored query: token 0 adds the web services
                // table as alias w, and token 1 holds extra conditions that start with AND.
                Object[] oFormatArgs = new Object[2];

                if (bIs508User)
                {
                    //Filter for user interfaces section 508
                    oFormatArgs[0] = ", PTWebServices w";
                    // The join and the LIKE test add one string parameter, bound after the two
                    // fixed integers.
                    sbParams.Append(" AND w.ObjectID=b.WebServiceID AND w.UserInterfaces LIKE ?");
                    sbParams.Append(" {ESCAPE N'~'}");
                }
                else
                {
                    oFormatArgs[0] = "";
                }

                final int lGadgetBundleID = this.GetObjectID();
                final int nUserID = spInternalSession.GetSessionInfo().GetCurrentUserID();

                // A null or empty array adds no type filter. For two types the text becomes " AND
                // (b.GadgetType=? OR b.GadgetType=?)".
                if (null != arGadgetTypes && 0 != arGadgetTypes.length)
                {
                    // Construct dynamic SQL statement to filter the gadget types we want.
                    sbParams.Append(" AND (");

                    for (int i = 0 ; i < arGadgetTypes.length ; i++)
                    {
                        if (0 != i) sbParams.Append(" OR "); // Not first param.
                        sbParams.Append("b.GadgetType=?");
                    }

                    sbParams.Append(")");
                }

                oFormatArgs[1] = sbParams.ToString();

                String strSQL = Global.ReplaceTokens(CommPkgSQL.GetQuery("BUNDLESQL_QUERY_GADGETS_FROM_GADGET_BUNDLE"),
                    oFormatArgs);

                // Bind order must follow the placeholders: bundle ID, user ID, the optional LIKE
                // pattern, then one integer per gadget type.
                int nQueryParamter = 0;

                IOKDBCursor spCursor = spInternalSession.CreateCursor(strSQL);
                spCursor.SetInt(nQueryParamter++, lGadgetBundleID);
                spCursor.SetInt(nQueryParamter++, nUserID);

                if (bIs508User)
                {
                    XPStringBuilder xpsbUserInterfaceID = new XPStringBuilder();
                    // The identifier is first prepared for use inside a LIKE pattern before it is
                    // wrapped below.
                    Global.PrepareLIKEStringParam("http://www.lansadex.com/uis/section508", false, xpsbUserInterfaceID);

                    //The user interface param is passed as a LIKE pattern
                    XPStringBuilder sbUserInterfaceArg = new XPStringBuilder();
                    // The pattern has the form %<identifier>%, so it matches only where the
                    // identifier appears in angle brackets somewhere in the column.
                    sbUserInterfaceArg.Append("%");
                    sbUserInterfaceArg.Append("<");
                    sbUserInterfaceArg.Append(xpsbUserInterfaceID.ToString());
                    sbUserInterfaceArg.Append(">");
                    sbUserInterfaceArg.Append("%");

                    spCursor.SetString(nQueryParamter++, sbUserInterfaceArg.ToString());
                }

                // An empty array binds nothing here, which matches the missing filter above.
                if (null != arGadgetTypes)
                {
                    for (int i = 0 ; i < arGadgetTypes.length ; i++)
                    {
                        // Each element goes through XPConvert.ToInteger, so the array can hold any
                        // value that method converts.
                        spCursor.SetInt(nQueryParamter++, XPConvert.ToInteger(arGadgetTypes[i]));
                    }
                }

                IOKDBResultSet results = spCursor.Open(-1);
                Object[][] portalResults = Global.InvertToPortalResultSet(results);

                // These property IDs label the result columns in order, and Export and Import read
                // column 1 of each row as the gadget ID.
                int[] arPropIDs = {
					1,
                    16,
                    32,
                    8,
					2048,
                    524288,
                    4194304,
                    8192
                    };

                PTLocalizedStrings.LocalizeColumnInArray (portalResults, 43,
                  0, 3,
                  1, 2, GetInternalSession());

                return new PTQueryResult(arPropIDs, 67108864, portalResults, true);
            }
        }
        catch (Exception exc)
        {
            String errorMessage = Global.DescribeFuncForError(exc, new Object[] { "PTGadgetBundle.QueryGadgets",
							"arGadgetTypes", arGadgetTypes });
			logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }

	/**
	 * Deletes one membership row without an explicit transaction. The affected count is not
	 * checked, so the call does not detect a gadget that was not in the bundle.
	 */
	public void RemoveGadget(int nGadgetID) {
        try
        {
            final int lGadgetBundleID = this.GetObjectID();

            synchronized (GetSynchronizeLock())
            {
                // Only edit access on the bundle is checked; removing a gadget needs no access to
                // the gadget itself.
                CheckForEditAccess(this.GetInternalSession(), lGadgetBundleID);

                int lQueryParameter = 0;
                IOKDBCommand spCommand = this.GetInternalSession().
                    CreateCommand(CommPkgSQL.GetQuery("BUNDLESQL_REMOVE_GADGETS_FROM_GADGET_BUNDLE"));
                spCommand.SetInt(lQueryParameter++, nGadgetID);
                spCommand.SetInt(lQueryParameter++, lGadgetBundleID);
                spCommand.Execute();
            }
		}
        catch (Exception exc)
        {
            var errorMessage = Global.DescribeFuncForError(exc, new Object[] {
					"PTGadgetBundle.RemoveGadget", "nGadgetID", new Integer(nGadgetID) });
			logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }

    // Static helper fuctions.

	public static boolean CheckForEditAccess(InternalSession ptInternalSession, int nGadgetBundleID) {
		// Returns true when the access level on the bundle is 7 or more and throws otherwise, so
		// it never returns false; callers in this class ignore the result. Being static, it needs
		// only a session and a bundle ID.
		final PTGadgetBundleManager pobjmgr = new PTGadgetBundleManager(ptInternalSession);
        int lAccess = pobjmgr.CheckUserAccessToSingleObject(ptInternalSession, nGadgetBundleID);

        if (lAccess >= 7)
        {
            return true;
        }

        // The throw keyword makes this path end the method, so no return statement is needed after
        // it.
        throw ThrowExceptionStatic("You do not have permission to edit this GadgetBundle.", -2147205086);
    }

	/**
	 * Deletes every membership row of a bundle inside the caller's transaction and leaves commit
	 * or rollback to the caller. AssignGadgetsEx relies on this so the delete and the inserts
	 * succeed or fail together.
	 */
	public static void ClearGadgetTopics(
			int nGadgetBundleID,
			InternalSession ptIS,
			IOKDBTransaction ptTransContext) {
		int lQueryParameter = 0;
        IOKDBCommand spCommand =
            ptIS.CreateCommand(CommPkgSQL.GetQuery("BUNDLESQL_REMOVE_ALL_GADGETS_FROM_GADGET_BUNDLE"));
        spCommand.SetInt(lQueryParameter++, nGadgetBundleID);
        final int nAffected = spCommand.Execute(ptTransContext);

        logger.Info("PTGadgetBundle::ClearGadgetTopics removed {0}" +
                " gadgets for gadget bundle {1}.", nAffected, nGadgetBundleID);
    }

	public static void InternalDeleteGadgetBundle(
                int nGadgetBundleID,
				InternalSession internalSession,
                DBTransaction ptTransaction)
	{
	}
	
	/**
	 * Writes the basic properties, then a PTPORTLETBUNDLE element holding one reference per gadget
	 * currently in the bundle.
	 */
	@Override
	public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag) {
        try
        {
            IPTMigrationElement spME;

            synchronized (GetSynchronizeLock())
            {
                spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
                boolean bStoring = true;

                ExportBasic(spME, pMigrationConfigBag);

                // Now export the unique info for this object.
                spME.BeginComplexElement("PTPORTLETBUNDLE", bStoring);

                IPTGadgetBundle spThis = this;
                // An empty type array applies no type filter, but the section 508 filter still
                // applies to such a user, so the export follows what the current user's query
                // returns.
                IPTQueryResult spQRGadgets =
                    spThis.QueryGadgets(new Object[] {});
                int lGadgetCount = spQRGadgets.RowCount();

                // When the bundle has no gadgets, no PORTLETIDS array is written.
                if (lGadgetCount > 0)
                {
                    MigrationReference[] gadgets = new MigrationReference[lGadgetCount];

                    for (int i = 0; i < gadgets.length; i++)
                    {
                        int nGadgetID = spQRGadgets.ItemAsInt(i, 1);

                        // 43 is the class ID in PTGadgetManager's schema, so each reference points
                        // to a gadget by its ID.
                        gadgets[i] = new MigrationReference(1,
                                                            43,
                                                            nGadgetID);
                    }

                    // Save the gadget references.
                    MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PORTLETIDS", gadgets);
                }

                // The end call must use the same element name as the matching begin call.
                spME.EndComplexElement("PTPORTLETBUNDLE");
            }

            return spME;
        }
        catch (Exception exc)
        {
            var errorMessage = Global.DescribeFuncForError(exc, new Object[] {
					"PTGadgetBundle.Export", "pMigrationConfigBag", pMigrationConfigBag });
			logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }

	/**
	 * Restores the basic properties, then replaces the bundle's gadgets with those listed in
	 * PORTLETIDS. An empty list leaves the current membership as it is instead of clearing it.
	 */
	@Override
	public void Import(
			IPTMigrationElement pMigrationElement,
			IXPPropertyBag pMigrationConfigBag) {
        try
        {
            // If GetSynchronizeLock returns the same object each time, the nested calls below
            // re-enter the monitor, which Java allows for the thread that already holds it.
            synchronized (GetSynchronizeLock())
            {
                IPTMigrationElement spME = pMigrationElement;
                boolean bStoring = false;

                ImportBasic(spME, pMigrationConfigBag);

                // Now load the unique info for this object.
                spME.BeginComplexElement("PTPORTLETBUNDLE", bStoring);

                IPTGadgetBundle spThis = this;
                MigrationReference[] portlets =
                    MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "PORTLETIDS");

                if (portlets.length > 0)
                {
                    // Get a list of the current gadgets in this bundle.
                    IPTQueryResult spQR = spThis.QueryGadgets(new Object[] {});
                    int nExistingGadgets = spQR.RowCount();

                    // Delete all the current gadgets in the bundle.
                    for (int i = 0 ; i < nExistingGadgets ; i++)
                    {
                        int nGadgetID = spQR.ItemAsInt(i, 1);
                        // Removals and additions commit one at a time, so an error from any of
                        // them stops the loop and propagates while earlier changes stay in place.
                        spThis.RemoveGadget(nGadgetID);
                    }

                    // Assign all the gadgets currently in the import packet to the bundle.
                    int nNewGadgets = portlets.length;

                    for (int i = 0 ; i < nNewGadgets ; i++)
                    {
                        int nGadgetID = portlets[i].GetObjectID();

                        // References whose object ID is 0 are skipped instead of being added.
                        if (0 != nGadgetID)
                            spThis.AddGadgetEx(nGadgetID);
                    }
                }

                spME.EndComplexElement("PTPORTLETBUNDLE");
            }
        }
        catch (Exception exc)
        {
            var errorMessage = Global.DescribeFuncForError(exc, new Object[] {
					"PTGadgetBundle.Import", "pMigrationElement", pMigrationElement, "pMigrationConfigBag", pMigrationConfigBag });
			logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }

	/**
	 * The logger is static because both the static helpers and the instance methods write to it.
	 */
	private final static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community,
            PTGadgetBundle.class);
}
