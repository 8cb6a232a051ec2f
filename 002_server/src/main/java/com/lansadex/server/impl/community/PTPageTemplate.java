/*
 * Models a page template: a named object with a localizable default page name, page type and job
 * type, plus a set of gadgets stored in database rows by column and position. Field state moves
 * through Serialize into property bags and through Export and Import into migration elements,
 * while gadget membership is read and written straight to the database through queries named in
 * CommPkgSQL. Every public method wraps failures the same way: it builds a message with
 * Global.DescribeFuncForError, logs it at warn level and rethrows it as an XPException. Most reads
 * and writes hold the lock from GetSynchronizeLock, and gadget edits first require edit access to
 * the template.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTPageTemplate;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTScheduledOperation;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.jobs.PTScheduler;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.portlet.PTGadgetManager;

public class PTPageTemplate extends PTBaseObject
  implements IPTPageTemplate, IPTScheduledOperation
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTPageTemplate.class);
  /**
   * Page type code; never set in the constructor, so it stays at Java's default of 0 until
   * SetPageType, Serialize loading or Import assigns it.
   */
  private int m_nPageType;
  /**
   * Job type code; the constructor sets it to 0, and Import also falls back to 0 when the JOBTYPE
   * element is absent.
   */
  private int m_nJobType;
  /**
   * Holds the default page name and its per-language variants. Its column keys are the same
   * strings (DEFAULTPAGENAME, DPISLOCALIZED, DPLANG) that Export and Import use as element names.
   */
  private PTLocalizable m_LocalizedDefaultPageNameObject = null;

  public PTPageTemplate(IInternalManagedObjectServerContext serverContext, InternalSession session)
  {
    super(serverContext, session);
    // The localizable must exist before SetDefaultPageName below, because that setter delegates to
    // this object and would fail on the null initial value.
    this.m_LocalizedDefaultPageNameObject = new PTLocalizable(session, 57, serverContext, 
      GetSupportsLocalization(), "DEFAULTPAGENAME", null, "DPISLOCALIZED", "DPLANG");

    // These defaults go through the normal setters, so SetDefaultPageName runs its read-only check
    // and marks the new object dirty.
    SetName("New Page Template");
    SetDescription("");
    SetDefaultPageName("Default Page Name");

    this.m_nJobType = 0;
  }

  /**
   * Loading and storing use the same order: base fields, then the localized name, then the two
   * ints. On load, the current field value is passed as the default for a key missing from the
   * bag.
   */
  public void Serialize(IXPPropertyBag spBag, boolean bStoring) {
    super.Serialize(spBag, bStoring);
    this.m_LocalizedDefaultPageNameObject.Serialize(spBag, bStoring);

    if (bStoring) {
      PXINT_SAVE(spBag, "PAGETYPE", this.m_nPageType);
      PXINT_SAVE(spBag, "JOBTYPE", this.m_nJobType);
    } else {
      this.m_nPageType = PXINT_LOAD(spBag, "PAGETYPE", this.m_nPageType);
      this.m_nJobType = PXINT_LOAD(spBag, "JOBTYPE", this.m_nJobType);
    }
  }

  /**
   * The scheduler is given this same value, 56, in ScheduleImmediateJob.
   */
  public int GetClassID()
  {
    return 56;
  }

  /**
   * Appends one gadget to the end of a column. It checks edit rights on the template and that the
   * gadget exists, then requires access level 3 or more on the gadget before inserting it at max
   * position + 1.
   */
  public void AddGadgetEx(int nGadgetID, int nGadgetColumn)
  {
    try
    {
      // Read before the lock is taken; the same ID is used for the access check, the position
      // query and the insert.
      int nPageTemplateID = GetObjectID();

      synchronized (GetSynchronizeLock())
      {
        // Throws unless the caller's access to this template is at least 7; the boolean it returns
        // is not used.
        CheckForEditAccess(GetInternalSession(), nPageTemplateID);

        IPTGadget spGadget = (IPTGadget)GetInternalSession().GetSession().GetGadgets().Open(nGadgetID, false);
        if (null == spGadget) {
          ThrowException("Invalid request.  Gadget " + nGadgetID + " does not exist in the Lansadex system.", -2147024809);
        }

        PTGadgetManager pobjmgr = new PTGadgetManager(GetInternalSession());
        // A level below 3 aborts the whole call, unlike AssignGadgetsEx, which only skips such
        // gadgets.
        int lAccessLevel = pobjmgr.CheckUserAccessToSingleObject(GetInternalSession(), nGadgetID);
        if (lAccessLevel < 3) {
          ThrowException("PTPageTemplate::AddGadgetEx: cannot add gadget " + nGadgetID + " because this user does not have select access to the gadget.", -2147024891);
        }

        // Reads one row holding the highest position already used in this template column. The
        // value is null when the column is empty.
        IOKDBCursor spCursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGETEMPSQL_GET_MAX_POSITION_OF_GADGETS_IN_PAGE_TEMPLATE"));
        spCursor.SetInt(0, nPageTemplateID);
        spCursor.SetInt(1, nGadgetColumn);
        IOKDBResultSet results = spCursor.Open(1);
        IOKDBRow spRow = results.GetRow(0);
        // With no gadgets in the column the max stays -1, so the first gadget goes to position 0.
        // If the max is 4, the new gadget goes to position 5.
        int nMaxTopicPos = -1;
        Object topicPos = spRow.GetColumn("TOPICPOS");
        if (topicPos != null) {
          nMaxTopicPos = spRow.GetInt("TOPICPOS");
        }
        // Starts at 1 so the catch below can tell its two cases apart. If Execute itself throws,
        // affected is still 1 and the failure is treated as a duplicate. If Execute returned some
        // other count, affected no longer equals 1 and the exception is rethrown unchanged.
        int affected = 1;
        try
        {
          int lQueryParameter = 0;
          IOKDBCommand spCommand = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("PAGETEMPSQL_INSERT_GADGET_TO_PAGE_TEMPLATE"));
          // Parameter order matters to the SQL: position, column, gadget ID, template ID.
          // AssignGadgetsEx uses the same order.
          spCommand.SetInt(lQueryParameter++, 1 + nMaxTopicPos);
          spCommand.SetInt(lQueryParameter++, nGadgetColumn);
          spCommand.SetInt(lQueryParameter++, nGadgetID);
          spCommand.SetInt(lQueryParameter++, nPageTemplateID);
          // Runs without an explicit transaction, unlike the inserts in AssignGadgetsEx.
          affected = spCommand.Execute();
          if (affected != 1)
            ThrowException("Error executing SQL command.", -2147204860);
        }
        catch (XPException e)
        {
          if (affected != 1) {
            throw e;
          }
          // The insert itself failed, so the gadget is taken to be already present
          String bstrName = spGadget.GetName();
          ThrowException("Invalid request. Gadget " + bstrName + " already in this page template.", -2147199743);
        }
      }
    }
    catch (Exception exc)
    {
      // The gadget ID and column are included in the logged message so the failing request can be
      // identified.
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.AddGadgetEx", 
        "nGadgetID", new Integer(nGadgetID), 
        "nGadgetColumn", new Integer(nGadgetColumn) });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Replaces every gadget in one column with the given list, inside a single transaction. Each
   * gadget's position is its index in the array. Gadgets the user can't select are left out, which
   * leaves gaps: for [10, 11, 12] with no access to 11, gadget 10 gets position 0 and gadget 12
   * gets position 2.
   */
  public void AssignGadgetsEx(int[] arrGadgetIDs, int nGadgetColumn) {
    try {
      int nPageTemplateID = GetObjectID();
      int nAffected = 0;
      synchronized (GetSynchronizeLock()) {
        CheckForEditAccess(GetInternalSession(), nPageTemplateID);

        // Duplicates are rejected before anything is deleted, so a bad list leaves the column
        // untouched.
        if (Global.HasDuplicates(arrGadgetIDs)) {
          ThrowException("Error: list of gadgets must be unique. Duplicates were found.", -2147199743);
        }

        IOKDBTransaction objTransContext = null;
        try {
          objTransContext = GetInternalSession().BeginTrans();

          // Deleting the existing rows for this column in the same transaction means a failure
          // later in the loop rolls back the delete as well.
          ClearGadgetTopics(nPageTemplateID, nGadgetColumn, GetInternalSession(), objTransContext);

          PTGadgetManager pobjmgr = new PTGadgetManager(GetInternalSession());

          for (int i = 0; i < arrGadgetIDs.length; i++)
          {
            int nGadgetID = arrGadgetIDs[i];

            // Unlike AddGadgetEx, the gadget's existence is not checked separately here; only its
            // access level decides whether it is inserted.
            int lAccessLevel = pobjmgr.CheckUserAccessToSingleObject(GetInternalSession(), nGadgetID);
            if (lAccessLevel >= 3)
            {
              int nQueryParameter = 0;
              IOKDBCommand spCommand = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("PAGETEMPSQL_INSERT_GADGET_TO_PAGE_TEMPLATE"));
              spCommand.SetInt(nQueryParameter++, i);
              spCommand.SetInt(nQueryParameter++, nGadgetColumn);
              spCommand.SetInt(nQueryParameter++, nGadgetID);
              spCommand.SetInt(nQueryParameter++, nPageTemplateID);
              // nAffected is overwritten on each insert, so it holds the count from the most
              // recent insert, not a running total.
              nAffected = spCommand.Execute(objTransContext);
            }
            else
            {
              logger.Info("PTPageTemplate::AssignGadgetsEx: skipping gadget {0} because this user does not have select access to the gadget.", nGadgetID);
            }
          }

          // Only reached if every insert succeeded; any Throwable above goes to the rollback and
          // is rethrown as an XPException, which the outer catch then wraps again with context.
          GetInternalSession().CommitTrans(objTransContext);
        } catch (Throwable e) {
          GetInternalSession().RollbackTrans(objTransContext);
          throw XPException.GetInstance(e);
        }
      }

      logger.Info("PTPageTemplate::AssignGadgetsEx. Added {0} gadget topics for gadget bundle {1} column {2}.", nAffected, nPageTemplateID, nGadgetColumn);
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.AssignGadgetsEx", 
        "arrGadgetIDs", arrGadgetIDs, 
        "nGadgetColumn", new Integer(nGadgetColumn) });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Returns the live localizable object itself, so changes made through it skip this class's
   * SetDirty calls.
   */
  public IPTLocalizable GetDefaultPageLocalizable()
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        return this.m_LocalizedDefaultPageNameObject;
      }
    } catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.GetDefaultPageName" });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  public String GetDefaultPageName()
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        return this.m_LocalizedDefaultPageNameObject.GetName();
      }
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.GetDefaultPageName" });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  public int GetJobType()
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        return this.m_nJobType;
      }
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.GetJobType" });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  public int GetPageType()
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        return this.m_nPageType;
      }
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.GetPageType" });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Lists this template's gadgets as a PTQueryResult. The current user's ID is passed as the
   * second query parameter, so the rows returned can depend on who is calling.
   */
  public IPTQueryResult QueryGadgets()
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        int nPageTemplateID = GetObjectID();
        int nQueryParameter = 0;
        IOKDBCursor spCursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGETEMPSQL_GET_GADGETS_ON_PAGE_TEMPLATE"));
        spCursor.SetInt(nQueryParameter++, nPageTemplateID);
        spCursor.SetInt(nQueryParameter++, GetInternalSession().GetSessionInfo().GetCurrentUserID());

        // Unlike the single-row read in AddGadgetEx, this reads the whole result. The rows are
        // then inverted into the portal's row-and-column array form.
        IOKDBResultSet results = spCursor.Open(-1);
        Object[][] portalResults = Global.InvertToPortalResultSet(results);
        // Property IDs label the result columns in order. Export reads property 1 as the gadget ID
        // and 16777216 as its column.
        int[] arPropIDs = { 1, 67108864, 16777216, 16, 32, 8, 2048, 524288, 4194304, 8388608, 1073741824 };

        // Localizes gadget names in place before wrapping; 43 is also the class ID that Export
        // uses for gadget references.
        PTLocalizedStrings.LocalizeColumnInArray(portalResults, 43, 0, 5, 3, 4, GetInternalSession());

        return new PTQueryResult(arPropIDs, portalResults);
      }
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.QueryGadgets" });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Deletes one gadget from this template after the edit-access check. The affected count is
   * ignored, so removing a gadget that isn't on the template raises no error.
   */
  public void RemoveGadget(int nGadgetID)
  {
    try
    {
      int nPageTemplateID = GetObjectID();

      synchronized (GetSynchronizeLock()) {
        CheckForEditAccess(GetInternalSession(), nPageTemplateID);

        int nQueryParameter = 0;
        IOKDBCommand spCommand = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("PAGETEMPSQL_REMOVE_GADGET_FROM_PAGE_TEMPLATE"));
        spCommand.SetInt(nQueryParameter++, nGadgetID);
        spCommand.SetInt(nQueryParameter++, nPageTemplateID);
        spCommand.Execute();
      }
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.RemoveGadget", 
        "nGadgetID", new Integer(nGadgetID) });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Sets the primary default page name on the localizable and marks the object dirty; the
   * read-only check comes first, so a read-only object throws before anything changes.
   */
  public void SetDefaultPageName(String strDefaultPageName)
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        CheckReadOnly();
        this.m_LocalizedDefaultPageNameObject.SetName(strDefaultPageName);
        SetDirty(true);
      }
    } catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.SetDefaultPageName", 
        "strDefaultPageName", strDefaultPageName });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  public Object[][] GetLocalizedDefaultPageNames()
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        return this.m_LocalizedDefaultPageNameObject.GetLocalizedNames();
      }
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.GetLocalizedNames" });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Passes the array straight to the localizable; Import may pass null here when the DPNAMES
   * element is absent.
   */
  public void SetLocalizedDefaultPageNames(Object[][] arrLocalizedNames)
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        this.m_LocalizedDefaultPageNameObject.SetLocalizedNames(arrLocalizedNames);
        SetDirty(true);
      }
    } catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.SetLocalizedNames", 
        "arrLocalizedNames", arrLocalizedNames });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  public String GetLocalizedDefaultPageName()
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        return this.m_LocalizedDefaultPageNameObject.GetLocalizedName();
      }
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.GetLocalizedName" });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Reads the flag without taking the lock, as does GetDefaultPageNameSupportsLocalization.
   */
  public boolean GetIsDefaultPageLocalized()
  {
    try
    {
      return this.m_LocalizedDefaultPageNameObject.GetIsLocalized();
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.GetIsLocalized" });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  public void SetIsDefaultPageLocalized(boolean bIsLocalized)
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        this.m_LocalizedDefaultPageNameObject.SetIsLocalized(bIsLocalized);
        SetDirty(true);
      }
    } catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.SetIsLocalized", 
        "bIsLocalized", new Boolean(bIsLocalized) });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  public String GetDefaultPagePrimaryLang()
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        return this.m_LocalizedDefaultPageNameObject.GetPrimaryLang();
      }
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.GetPrimaryLang" });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  public void SetDefaultPagePrimaryLang(String bstrNewPrimaryLang)
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        this.m_LocalizedDefaultPageNameObject.SetPrimaryLang(bstrNewPrimaryLang);
        SetDirty(true);
      }
    } catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.SetPrimaryLang", 
        "bstrNewPrimaryLang", bstrNewPrimaryLang });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  public boolean GetDefaultPageNameSupportsLocalization()
  {
    try
    {
      return this.m_LocalizedDefaultPageNameObject.GetSupportsLocalization();
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTBaseObject.GetSupportsLocalization" });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Stores the job code and marks the object dirty. Unlike SetPageType, it makes no read-only
   * check first.
   */
  public void SetJobType(int nJobType)
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        this.m_nJobType = nJobType;

        SetDirty(true);
      }
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.SetJobType", 
        "nJobType", new Integer(nJobType) });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Runs the read-only check before changing the field, so a read-only object is left unchanged.
   */
  public void SetPageType(int nPageType)
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        CheckReadOnly();
        this.m_nPageType = nPageType;

        SetDirty(true);
      }
    } catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.SetPageType", 
        "nPageType", new Integer(nPageType) });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Queues a job for this object through PTScheduler. The job is queued under a session
   * impersonating user 1, while the calling user's ID is still passed along.
   */
  public int ScheduleImmediateJob()
  {
    try {
      // Captured before impersonation so the job is tied to the calling user, not the impersonated
      // one.
      int iUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();

      IPTSession spAdminSession = GetInternalSession().ImpersonateUser(1);
      // The cast requires ImpersonateUser to return a PTSession; any other implementation fails
      // here with a ClassCastException, which the catch wraps.
      InternalSession spAdminIS = ((PTSession)spAdminSession).GetInternalSession();

      // Passes this class's ID 56 and the server context's object ID, so the job is bound to the
      // stored object.
      return PTScheduler.ScheduleImmediateJob(spAdminIS, 56, GetServerContext().GetObjectID(), iUserID);
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.ScheduleImmediateJob" });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Every call fails; there is no path that returns a bag.
   */
  public IXPPropertyBag PerformOperationEx(String bstrOperationUUID, IPTSession pSession)
  {
    throw ThrowException("PerformOperationEx is deprecated", -2147205084);
  }

  /**
   * Builds a migration element: the base fields first, then a PTPAGETEMPLATE block with the name
   * fields, page type, job type, optional localization and gadget list. Import reads the blocks
   * back in this same order.
   */
  public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
  {
    try
    {
      IPTMigrationElement spME = null;

      // The getters and QueryGadgets called below take the lock again; Java monitors are
      // reentrant, so this nesting is allowed.
      synchronized (GetSynchronizeLock()) {
        spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
        boolean bStoring = true;

        ExportBasic(spME, pMigrationConfigBag);

        spME.BeginComplexElement("PTPAGETEMPLATE", bStoring);

        MigrationHelpers.PXSTRING_SAVE(spME, "DEFAULTPAGENAME", GetDefaultPageName());
        MigrationHelpers.PXINT_SAVE(spME, "DPISLOCALIZED", GetIsDefaultPageLocalized() ? 1:0);
        MigrationHelpers.PXSTRING_SAVE(spME, "DPLANG", GetDefaultPagePrimaryLang());

        PageUtils.ExportPageType(spME, this.m_nPageType);

        MigrationHelpers.PXINT_SAVE(spME, "JOBTYPE", this.m_nJobType);

        // Localized names are written only when localization is supported and switched on. If the
        // names array is null, an empty DPLOCALIZATION element is still written.
        if ((SupportsLocalization()) && (GetIsDefaultPageLocalized()))
        {
          Object[][] oLocalizedDefaultPageNames = GetLocalizedDefaultPageNames();

          spME.BeginComplexElement("DPLOCALIZATION", bStoring);

          String[] arColumnNames = { "DPLANG", "DPLOCALSTRING" };

          if (null != oLocalizedDefaultPageNames) {
            MigrationHelpers.PXARRAY2D_SAVE(spME, "DPNAMES", "DPITEM", arColumnNames, oLocalizedDefaultPageNames);
          }

          spME.EndComplexElement("DPLOCALIZATION");
        }

        // Gadget order in the export follows QueryGadgets' row order. Import re-adds gadgets in
        // that order, so it decides their positions within each column.
        IPTQueryResult ptqrGadgets = QueryGadgets();
        int nGadgetCount = ptqrGadgets.RowCount();
        if (nGadgetCount > 0)
        {
          spME.BeginComplexElement("GADGETS", bStoring);

          // Two parallel arrays are indexed by the same row: arrRefs[i] is the gadget reference
          // and arrGadgetInfo[i] its column. For gadgets 101 in column 0 and 205 in column 1,
          // GADGETIDS holds refs to 101 and 205, and GADGETPROPERTIES holds 0 and 1.
          MigrationReference[] arrRefs = new MigrationReference[nGadgetCount];
          Object[] arrGadgetInfo = new Object[nGadgetCount];
          int nClassID = 43;

          for (int i = 0; i < nGadgetCount; i++)
          {
            // Property ID 1 of the query result is the gadget's object ID.
            int nObjectID = ptqrGadgets.ItemAsInt(i, 1);

            MigrationReference mrGadget = new MigrationReference(5, nClassID, nObjectID);

            arrRefs[i] = mrGadget;
            // Property ID 16777216 supplies the column number written under COLUMN.
            arrGadgetInfo[i] = new Integer(ptqrGadgets.ItemAsInt(i, 16777216));
          }

          MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "GADGETIDS", arrRefs);

          String[] arrColumnNames = { "COLUMN" };

          MigrationHelpers.PXARRAY1D_SAVE(spME, "GADGETPROPERTIES", "GADGETPROPERTY", arrColumnNames, arrGadgetInfo);

          spME.EndComplexElement("GADGETS");
        }

        spME.EndComplexElement("PTPAGETEMPLATE");
      }

      return spME;
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.Export", 
        "pMigrationConfigBag", pMigrationConfigBag });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Restores the fields from a migration element in the order Export wrote them. The gadget list
   * is then rebuilt by removing the current gadgets and re-adding the imported ones.
   */
  public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag)
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        boolean bStoring = false;

        ImportBasic(spME, pMigrationConfigBag);

        spME.BeginComplexElement("PTPAGETEMPLATE", bStoring);

        // The current name is the fallback, so a missing DEFAULTPAGENAME keeps the existing value.
        // Going through the setter applies the read-only check and marks the object dirty.
        String strDefaultPageName = MigrationHelpers.PXSTRING_LOAD(spME, "DEFAULTPAGENAME", GetDefaultPageName());
        SetDefaultPageName(strDefaultPageName);

        // These two elements are applied only when present, so an element without them leaves the
        // current flag and language as they are.
        if (spME.ChildElementExists("DPISLOCALIZED"))
        {
          int nDefaultPageIsLocalized = MigrationHelpers.PXINT_LOAD(spME, "DPISLOCALIZED", GetIsDefaultPageLocalized() ? 1:0);

          SetIsDefaultPageLocalized(nDefaultPageIsLocalized > 0);
        }

        if (spME.ChildElementExists("DPLANG"))
        {
          String strDefaultPagePrimaryLang = MigrationHelpers.PXSTRING_LOAD(spME, "DPLANG", GetDefaultPagePrimaryLang());

          SetDefaultPagePrimaryLang(strDefaultPagePrimaryLang);
        }

        // Page type and job type are assigned directly to the fields, without the setters'
        // read-only check or dirty flag.
        this.m_nPageType = PageUtils.ImportPageType(spME);

        this.m_nJobType = MigrationHelpers.PXINT_LOAD(spME, "JOBTYPE", 0);

        // The localization flag tested here is the one just set from DPISLOCALIZED, so imported
        // names are applied only if the element turned localization on or left it on.
        if ((SupportsLocalization()) && (GetIsDefaultPageLocalized()) && (spME.ChildElementExists("DPLOCALIZATION")))
        {
          Object[][] oLocalizedDefaultPageNames = (Object[][])null;

          spME.BeginComplexElement("DPLOCALIZATION", bStoring);

          String[] asColumnNames = { "DPLANG", "DPLOCALSTRING" };

          if (spME.ChildElementExists("DPNAMES"))
          {
            oLocalizedDefaultPageNames = MigrationHelpers.PXARRAY2D_LOAD(spME, "DPNAMES", "DPITEM", asColumnNames);
          }

          // Called even when DPNAMES is missing, in which case null is passed to the localizable.
          SetLocalizedDefaultPageNames(oLocalizedDefaultPageNames);

          spME.EndComplexElement("DPLOCALIZATION");
        }

        // Gadgets are replaced only when the lock state isn't 2 and the element carries a GADGETS
        // block; otherwise the existing gadgets stay as they are.
        if ((2 != GetLockState()) && 
          (spME.ChildElementExists("GADGETS")))
        {
          // Only the rows this query returns for the current user are removed. Each RemoveGadget
          // and each later AddGadgetEx runs as its own statement outside any transaction, so a
          // failure part-way leaves the earlier removals and additions in place.
          IPTQueryResult ptQR = QueryGadgets();

          for (int i = 0; i < ptQR.RowCount(); i++)
          {
            int nGadgetID = ptQR.ItemAsInt(i, 1);

            RemoveGadget(nGadgetID);
          }

          MigrationReference[] arrRefs = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "GADGETIDS");

          String[] arrColumnNames = { "COLUMN" };

          Object[] arrGadgetInfo = MigrationHelpers.PXARRAY1D_LOAD(spME, "GADGETPROPERTIES", "GADGETPROPERTY", arrColumnNames);
          // Column values are read from arrGadgetInfo by the same index, so both arrays must have
          // the same length and order, as Export writes them.
          int nNumGadgets = arrRefs.length;

          for (int i = 0; i < nNumGadgets; i++)
          {
            int nGadgetID = arrRefs[i].GetObjectID();

            // A reference that yields object ID 0 is skipped, along with its column entry.
            if (0 != nGadgetID)
            {
              int nColumn = XPConvert.ToInteger(arrGadgetInfo[i]);

              // AddGadgetEx appends at the column's current max + 1 and repeats the edit and
              // gadget access checks for each gadget.
              AddGadgetEx(nGadgetID, nColumn);
            }
          }

        }

        spME.EndComplexElement("PTPAGETEMPLATE");
      }
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTPageTemplate.Import", 
        "spME", spME, "pMigrationConfigBag", pMigrationConfigBag });

      logger.Warn(exc, message); throw XPException.GetInstance(message, exc);
    }
  }

  /**
   * Removes a page template's links in two separate transactions. The first removes it from
   * community templates and deletes its gadget rows. The second finds every page using the
   * template and calls PTPage.DeleteAllConceptOfPage on each. If the second fails, the first stays
   * committed. The objTransContext argument is not used.
   */
  public static void InternalDeletePageTemplate(int nPageTemplateID, InternalSession ptIS, IOKDBTransaction objTransContext)
  {
    Object[][] arrData = (Object[][])null;

    IOKDBTransaction dbInnerTransContext = null;

    int nQueryParameter = 0;
    try
    {
      // The session opens and owns its own inner transaction; each catch rolls back only that
      // transaction and rethrows the failure as an XPException.
      dbInnerTransContext = ptIS.BeginTrans();

      logger.Info("About to delete page template id = {0} from all community templates that contain it.", nPageTemplateID);

      IOKDBCommand command = ptIS.CreateCommand(CommPkgSQL.GetQuery("PAGETEMPSQL_REMOVE_PAGE_TEMPLATE_FROM_ALL_COMMUNITY_TEMPLATES"));
      command.SetInt(nQueryParameter++, nPageTemplateID);
      int nAffected = command.Execute(dbInnerTransContext);

      logger.Info("Deleted page template id = {0} from {1} community templates.", nPageTemplateID, nAffected);

      nQueryParameter = 0;

      logger.Info("About to delete all portlets that are included in page template id = {0}", nPageTemplateID);

      command = ptIS.CreateCommand(CommPkgSQL.GetQuery("PAGETEMPSQL_REMOVE_ALL_PAGE_TEMPLATE_GADGETS"));
      command.SetInt(nQueryParameter++, nPageTemplateID);
      nAffected = command.Execute(dbInnerTransContext);

      logger.Info("Removed {0} portlets that were on page template id = {1}.", nAffected, nPageTemplateID);

      // Cleared after a successful commit; the second block assigns a fresh transaction to it.
      ptIS.CommitTrans(dbInnerTransContext);
      dbInnerTransContext = null;
    }
    catch (Throwable e)
    {
      ptIS.RollbackTrans(dbInnerTransContext);
      throw XPException.GetInstance(e);
    }

    // The page lookup runs after the first commit, so pages are found in a database state that no
    // longer links the template to community templates or gadgets.
    try
    {
      dbInnerTransContext = ptIS.BeginTrans();

      nQueryParameter = 0;

      logger.Info("Query for all pages that use page template id = {0}.", nPageTemplateID);

      IOKDBCursor cursor = ptIS.CreateCursor(CommPkgSQL.GetQuery("PAGETEMPSQL_GET_PAGES_USING_THIS_PAGE_TEMPLATE"));
      cursor.SetInt(nQueryParameter++, nPageTemplateID);

      IOKDBResultSet results = cursor.Open(dbInnerTransContext, -1);

      int nNumRows = results.GetNumRows();

      for (int i = 0; i < nNumRows; i++)
      {
        IOKDBRow row = results.GetRow(i);
        // Column 0 of each row is taken as a page ID; each page is cleaned up inside the same
        // inner transaction.
        int nPageID = row.GetInt(0);

        PTPage.DeleteAllConceptOfPage(nPageID, ptIS, dbInnerTransContext);
      }
      ptIS.CommitTrans(dbInnerTransContext); } catch (Throwable e) {
      ptIS.RollbackTrans(dbInnerTransContext);
      throw XPException.GetInstance(e);
    }
  }

  /**
   * Uses the page template manager to get the session user's access to this template. Access below
   * 7 throws, so callers can rely on the call returning only when edit rights are present.
   */
  private static boolean CheckForEditAccess(InternalSession ptIS, int nPageTemplateID) {
    PTPageTemplateManager pobjmgr = new PTPageTemplateManager(ptIS);
    int nAccess = pobjmgr.CheckUserAccessToSingleObject(ptIS, nPageTemplateID);
    if (nAccess < 7) {
      throw PTBase.ThrowExceptionStatic("You do not have permission to edit this PageTemplate.", -2147205086);
    }

    return true;
  }

  /**
   * Deletes every gadget row in one template column within the caller's transaction, so the caller
   * controls commit or rollback; it logs how many rows were removed.
   */
  private static void ClearGadgetTopics(int nPageTemplateID, int nGadgetColumn, InternalSession spIS, IOKDBTransaction dbTransContext)
  {
    int lQueryParameter = 0;

    IOKDBCommand spCommand = spIS.CreateCommand(CommPkgSQL.GetQuery("PAGETEMPSQL_REMOVE_GADGETS_FROM_PAGE_TEMPLATE_COLUMN"));
    spCommand.SetInt(lQueryParameter++, nPageTemplateID);
    spCommand.SetInt(lQueryParameter++, nGadgetColumn);
    int nAffected = spCommand.Execute(dbTransContext);

    logger.Info("PTPageTemplate::ClearGadgetTopics removed {0} gadgets for gadget bundle {1} column {2}.", nAffected, nPageTemplateID, nGadgetColumn);
  }
}
