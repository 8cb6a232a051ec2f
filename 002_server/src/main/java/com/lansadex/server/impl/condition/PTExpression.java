/*
 * Models one stored node of a rule tree, which is either a condition or an operator over child
 * expressions. A condition has a condition type and a value; an operator has an operator ID, and
 * its children are linked to it by rows in a database table. The static Internal* helpers read and
 * write those rows. Setters change fields under the object's lock and mark the object dirty.
 * Serialize saves the fields to a property bag and loads them back. Export and Import carry the
 * fields through migration, and HandleSubExpressions then relinks the children in passes.
 */
package com.lansadex.server.impl.condition;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.exceptions.OKSQLDupKeyException;
import com.lansadex.openkernel.exceptions.OKSQLException;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.condition.IPTExpression;
import com.lansadex.server.condition.IValue;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

public class PTExpression
  extends PTBaseObject
  implements IPTExpression
{
  /**
   * A single logger for all instances. Failures are logged as warnings before being wrapped in an
   * XPException.
   */
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Condition, PTExpression.class);
  /**
   * -1 means no condition type. IsCondition checks this field first, so any other value makes the
   * expression a condition, whatever m_nOpID holds.
   */
  private int m_nCondTypeID;
  /**
   * Null means no value. Only the setter, Serialize and Import assign it, and each of them stores
   * either null or a ConditionValue, which the casts in Serialize and Export depend on.
   */
  private IValue m_objCondValue;
  /**
   * -1 means no operator. When m_nCondTypeID is also -1, IsCondition cannot classify the
   * expression and throws.
   */
  private int m_nOpID;
  /**
   * Export and Import accept only -1 (no action) and 1 (a reference to a class 8 object); any
   * other value makes them throw.
   */
  private int m_nActionType;
  private int m_nActionValue;
  /**
   * Kept non-negative by SetTopicPos. Import may offset it by the size of the existing expression
   * list.
   */
  private int m_nTopicPos;

  /**
   * A new expression starts as neither a condition nor an operator: both IDs are -1, so
   * IsCondition throws until one of them is set. It is marked dirty so that the first save writes
   * it.
   */
  public PTExpression(IInternalManagedObjectServerContext pServerContext, InternalSession pIS)
    throws XPException
  {
    super(pServerContext, pIS);

    SetName("New Expression");
    SetDescription("");
    SetDirty(true);

    this.m_nCondTypeID = -1;
    this.m_nOpID = -1;
    this.m_nActionType = -1;
    this.m_nActionValue = 0;
    this.m_nTopicPos = 0;
  }

  /**
   * Decides by which ID is set, checking the condition type first. For example, type 3 with
   * operator 5 gives true, and type -1 with operator 5 gives false. The exception thrown when both
   * IDs are -1 is caught below and wrapped a second time with this method's description.
   */
  public boolean IsCondition() throws XPException {
    try {
      if (-1 != this.m_nCondTypeID)
        return true;
      if (-1 != this.m_nOpID) {
        return false;
      }
      ThrowException("PTExpression.IsCondition(): Cannot determine whether the current expression is a Condition.", -2147467259);

      return false;
    }
    catch (Exception exc) {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTExpression.IsCondition" });

      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  /**
   * Returns null for a condition, not an empty array, so callers such as Export must check for
   * null. An operator with no children gets an empty array from InternalQuerySubExpressionIDs.
   */
  public int[] QuerySubExpressionIDs()
    throws XPException
  {
    try
    {
      if (IsCondition()) {
        return null;
      }
      CheckSessionAvailable();

      InternalSession spIS = GetInternalSession();
      IPTServerContext spSC = this;
      int nParentExpressionID = spSC.GetObjectID();

      // Lock state 2 is treated here as not yet stored. An unstored expression has no object ID
      // that link rows could refer to, so the query is refused.
      if (2 == spSC.GetLockState()) {
        ThrowException("PTExpression.QuerySubExpressions(): Cannot query subexpressions until expression has been stored.", -2147024891);
      }

      return InternalQuerySubExpressionIDs(spIS, nParentExpressionID, null);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTExpression.QuerySubExpressionIDs" });

      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  /**
   * Each ID is linked with its own command and no transaction. If one fails partway, the links
   * already added stay, and the failure is wrapped and rethrown. An ID that is already linked is
   * skipped without error. A null array causes an exception, which is caught and wrapped here.
   */
  public void AddSubExpressions(int[] arExpressionIDs)
    throws XPException
  {
    try
    {
      CheckSessionAvailable();

      InternalSession spIS = GetInternalSession();
      IPTServerContext spSC = this;

      if (2 == spSC.GetLockState()) {
        ThrowException("PTExpression.AddSubExpressions(): Cannot add subexpressions until expression has been stored.", -2147024891);
      }

      int nParentExpressionID = spSC.GetObjectID();

      // The current object is always the parent and each array element is a child. The same order
      // of arguments is used by RemoveSubExpressions.
      for (int i = 0; i < arExpressionIDs.length; i++)
        InternalAddSubExpression(spIS, arExpressionIDs[i], nParentExpressionID, null);
    }
    catch (Exception exc)
    {
      Object[] args = { "PTExpression.AddtSubExpressions", "arExpressionIDs", arExpressionIDs };

      String desc = Global.DescribeFuncForError(exc, args);
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  /**
   * Removes link rows only; the child expression objects remain. IDs that are not linked affect no
   * rows and raise no error. As with adding, there is no shared transaction, so removals done
   * before a failure stay done.
   */
  public void RemoveSubExpressions(int[] arExpressionIDs)
    throws XPException
  {
    try
    {
      CheckSessionAvailable();

      InternalSession spIS = GetInternalSession();
      IPTServerContext spSC = this;

      if (2 == spSC.GetLockState()) {
        ThrowException("PTExpression.RemoveSubExpressions(): Cannot add subexpressions until expression has been stored.", -2147024891);
      }

      int nParentExpressionID = spSC.GetObjectID();

      for (int i = 0; i < arExpressionIDs.length; i++)
        InternalRemoveSubExpression(spIS, arExpressionIDs[i], nParentExpressionID, null);
    }
    catch (Exception exc)
    {
      Object[] args = { "PTExpression.RemoveSubExpressions", "arExpressionIDs", arExpressionIDs };

      String desc = Global.DescribeFuncForError(exc, args);
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  public int GetOperatorID()
    throws XPException
  {
    try
    {
      return this.m_nOpID;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTExpression.GetOperatorID" });

      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  /**
   * Stores the value without validation. Setting an operator on an expression that has a condition
   * type does not change IsCondition, because the condition type is checked first.
   */
  public void SetOperatorID(int nOpID)
    throws XPException
  {
    try
    {
      // The field is written under the shared object lock, together with the dirty flag, so a
      // concurrent Serialize or Export sees a consistent state.
      synchronized (GetSynchronizeLock()) {
        this.m_nOpID = nOpID;

        SetDirty(true);
      }
    }
    catch (Exception exc)
    {
      Object[] args = { "PTExpression.SetOperatorID", "nOpID", new Integer(nOpID) };

      String desc = Global.DescribeFuncForError(exc, args);
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  public int GetConditionTypeID()
    throws XPException
  {
    try
    {
      return this.m_nCondTypeID;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTExpression.GetConditionTypeID" });

      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  public void SetConditionTypeID(int nCondTypeID)
    throws XPException
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        this.m_nCondTypeID = nCondTypeID;

        SetDirty(true);
      }
    }
    catch (Exception exc)
    {
      Object[] args = { "PTExpression.SetSetConditionTypeID", "nCondTypeID", new Integer(nCondTypeID) };

      String desc = Global.DescribeFuncForError(exc, args);
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  public IValue GetConditionValue()
    throws XPException
  {
    try
    {
      return this.m_objCondValue;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTExpression.GetConditionValue" });

      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  /**
   * A null object clears the value, and nValueType is then ignored. Otherwise the object is
   * wrapped with the last argument set to false. The loading paths in Serialize and Import instead
   * pass true, or the type-dependent flag, when the value comes from a string.
   */
  public void SetConditionValue(int nValueType, Object objValue)
    throws XPException
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        if (null == objValue)
          this.m_objCondValue = null;
        else {
          this.m_objCondValue = new ConditionValue(objValue, nValueType, false);
        }

        SetDirty(true);
      }
    }
    catch (Exception exc)
    {
      Object[] args = { "PTExpression.SetConditionValue", "nValueType", new Integer(nValueType), "objValue", objValue };

      String desc = Global.DescribeFuncForError(exc, args);
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  public int GetActionType()
    throws XPException
  {
    try
    {
      return this.m_nActionType;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTExpression.GetActionType" });

      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  public void SetActionType(int nActionType)
    throws XPException
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        this.m_nActionType = nActionType;

        SetDirty(true);
      }
    }
    catch (Exception exc)
    {
      Object[] args = { "PTExpression.SetActionType", "nActionType", new Integer(nActionType) };

      String desc = Global.DescribeFuncForError(exc, args);
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  public int GetActionValue()
    throws XPException
  {
    try
    {
      return this.m_nActionValue;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTExpression.GetActionValue" });

      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  public void SetActionValue(int nActionValue)
    throws XPException
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        this.m_nActionValue = nActionValue;

        SetDirty(true);
      }
    }
    catch (Exception exc)
    {
      Object[] args = { "PTExpression.SetActionValue", "nActionValue", new Integer(nActionValue) };

      String desc = Global.DescribeFuncForError(exc, args);
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  public int GetTopicPos()
    throws XPException
  {
    try
    {
      return this.m_nTopicPos;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTExpression.GetTopicPos" });

      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  /**
   * Zero is accepted and negative values are rejected. The exception is thrown while the lock is
   * held and leaves the previous position and the dirty flag unchanged.
   */
  public void SetTopicPos(int nTopicPos)
    throws XPException
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        if (nTopicPos < 0) {
          ThrowException("Error: Invalid Topic Position: " + XPConvert.ToString(nTopicPos), -2147205114);
        }

        this.m_nTopicPos = nTopicPos;

        SetDirty(true);
      }
    }
    catch (Exception exc)
    {
      Object[] args = { "PTExpression.SetTopicPos", "nTopicPos", new Integer(nTopicPos) };

      String desc = Global.DescribeFuncForError(exc, args);
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  /**
   * The base class is serialized first, then this class's own keys. Saving and loading use the
   * same key names, and each missing key falls back to the same default that the constructor uses.
   */
  public void Serialize(IXPPropertyBag spBag, boolean bStoring)
    throws XPException
  {
    super.Serialize(spBag, bStoring);

    if (bStoring) {
      PXINT_SAVE(spBag, "CONDITIONTYPEID", this.m_nCondTypeID);

      // A null value is written as type -1 with the string "-1". On load, type -1 skips creating a
      // value, so null survives a save and load.
      if (null == this.m_objCondValue) {
        PXINT_SAVE(spBag, "CONDITIONVALUETYPE", -1);

        PXSTRING_SAVE(spBag, "CONDITIONVALUE", "-1");
      } else {
        PXINT_SAVE(spBag, "CONDITIONVALUETYPE", this.m_objCondValue.GetType());

        PXSTRING_SAVE(spBag, "CONDITIONVALUE", ((ConditionValue)this.m_objCondValue).GetValueAsString());
      }

      PXINT_SAVE(spBag, "OPERATORID", this.m_nOpID);

      PXINT_SAVE(spBag, "ACTIONTYPE", this.m_nActionType);

      PXINT_SAVE(spBag, "ACTIONVALUE", this.m_nActionValue);

      PXINT_SAVE(spBag, "TOPICPOS", this.m_nTopicPos);
    } else {
      this.m_nCondTypeID = PXINT_LOAD(spBag, "CONDITIONTYPEID", -1);

      int condValueType = PXINT_LOAD(spBag, "CONDITIONVALUETYPE", -1);

      String strConVal = PXSTRING_LOAD(spBag, "CONDITIONVALUE", null);

      // The value is rebuilt only when both the string and the type are present. Otherwise
      // m_objCondValue keeps whatever it held before the load; it is not reset to null.
      if ((null != strConVal) && (-1 != condValueType)) {
        this.m_objCondValue = new ConditionValue(strConVal, condValueType, true);
      }

      this.m_nOpID = PXINT_LOAD(spBag, "OPERATORID", -1);

      this.m_nActionType = PXINT_LOAD(spBag, "ACTIONTYPE", -1);

      this.m_nActionValue = PXINT_LOAD(spBag, "ACTIONVALUE", 0);

      this.m_nTopicPos = PXINT_LOAD(spBag, "TOPICPOS", 0);
    }
  }

  /**
   * Class ID 519 is also the class written into the migration references for sub expressions in
   * Export, so each child is exported as an object of this same class.
   */
  public int GetClassID()
  {
    return 519;
  }

  /**
   * Writes the basic object data first, then a PTEXPRESSION complex element that Import reads back
   * in the same order. The whole export runs under the object lock.
   */
  public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
    throws XPException
  {
    try
    {
      IPTMigrationElement spME = null;
      synchronized (GetSynchronizeLock()) {
        spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());

        boolean bStoring = true;

        ExportBasic(spME, pMigrationConfigBag);

        spME.BeginComplexElement("PTEXPRESSION", bStoring);

        MigrationHelpers.PXINT_SAVE(spME, "CONDITIONTYPEID", this.m_nCondTypeID);

        // Dependency type 1 is used for the references to the condition value and to the action
        // value. Sub expressions use 32 instead.
        int nDependencyTypeUUID = 1;

        // No value means that neither CONDITIONVALUETYPE nor CONDITIONVALUE is written. Import
        // then reads type -1 and leaves the value unset.
        if (null != this.m_objCondValue) {
          MigrationHelpers.PXINT_SAVE(spME, "CONDITIONVALUETYPE", this.m_objCondValue.GetType());

          // For condition types 1 and 4, the value is treated as an object ID and exported as a
          // reference to class 512 or class 2. Any other type exports the value as its string
          // form.
          switch (this.m_nCondTypeID)
          {
          case 1:
            MigrationReference commRef = new MigrationReference(nDependencyTypeUUID, 512, XPConvert.ToInteger((Object)this.m_objCondValue.GetValue()));

            MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "CONDITIONVALUE", commRef);

            break;
          case 4:
            MigrationReference groupRef = new MigrationReference(nDependencyTypeUUID, 2, XPConvert.ToInteger((Object)this.m_objCondValue.GetValue()));

            MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "CONDITIONVALUE", groupRef);

            break;
          default:
            MigrationHelpers.PXSTRING_SAVE(spME, "CONDITIONVALUE", ((ConditionValue)this.m_objCondValue).GetValueAsString());
          }

        }

        MigrationHelpers.PXINT_SAVE(spME, "OPERATORID", this.m_nOpID);

        // For a condition this returns null and no SUBEXPRESSIONS element is written. It throws if
        // the expression is an operator that is still in lock state 2, and that makes the export
        // fail.
        int[] arExpressions = QuerySubExpressionIDs();

        if ((arExpressions != null) && (arExpressions.length > 0)) {
          MigrationReference[] arSubExpressions = new MigrationReference[arExpressions.length];
          for (int i = 0; i < arExpressions.length; i++) {
            int nDependencyTypeMT = 32;

            arSubExpressions[i] = new MigrationReference(nDependencyTypeMT, 519, arExpressions[i]);
          }

          MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "SUBEXPRESSIONS", arSubExpressions);
        }

        MigrationHelpers.PXINT_SAVE(spME, "ACTIONTYPE", this.m_nActionType);

        // Only action types -1 and 1 can be exported. For -1 a plain 0 is written. Any other type
        // throws, and the catch below turns that into a failed export.
        switch (this.m_nActionType)
        {
        case -1:
          MigrationHelpers.PXINT_SAVE(spME, "ACTIONVALUE", 0);

          break;
        case 1:
          MigrationReference subportalAction = new MigrationReference(nDependencyTypeUUID, 8, this.m_nActionValue);

          MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "ACTIONVALUE", subportalAction);

          break;
        default:
          ThrowException("Error: Action Type: " + XPConvert.ToString(this.m_nActionType), -2147467259);
        }

        MigrationHelpers.PXINT_SAVE(spME, "TOPICPOS", this.m_nTopicPos);

        spME.EndComplexElement("PTEXPRESSION");
      }

      return spME;
    }
    catch (Exception exc) {
      Object[] args = { "PTExpression.Export", "pMigrationConfigBag", pMigrationConfigBag };

      String desc = Global.DescribeFuncForError(exc, args);
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  /**
   * Reads the element that Export writes, field by field and in the same order. Sub expressions
   * are not read here; HandleSubExpressions links them in a later pass, once the children exist.
   */
  public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag)
    throws XPException
  {
    try
    {
      synchronized (GetSynchronizeLock()) {
        boolean bStoring = false;

        ImportBasic(spME, pMigrationConfigBag);

        spME.BeginComplexElement("PTEXPRESSION", bStoring);

        this.m_nCondTypeID = MigrationHelpers.PXINT_LOAD(spME, "CONDITIONTYPEID", -1);

        int condValueType = MigrationHelpers.PXINT_LOAD(spME, "CONDITIONVALUETYPE", -1);

        Object objConVal = null;
        boolean bConvertFromString = false;

        // For types 1 and 4 the reference gives an object ID, and that ID becomes an Integer
        // value. For type 3 the ConditionValue is built with the string-conversion flag set. All
        // other types use the raw string with the flag unset.
        switch (this.m_nCondTypeID)
        {
        case 1:
        case 4:
          MigrationReference mrCondValue = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "CONDITIONVALUE");

          objConVal = new Integer(mrCondValue.GetObjectID());

          break;
        case 3:
          objConVal = MigrationHelpers.PXSTRING_LOAD(spME, "CONDITIONVALUE", null);

          bConvertFromString = true;
        default:
          objConVal = MigrationHelpers.PXSTRING_LOAD(spME, "CONDITIONVALUE", null);
        }

        // The same rule as Serialize: a value is set only when both the value and its type are
        // present, so an absent value leaves the current one in place.
        if ((null != objConVal) && (-1 != condValueType)) {
          this.m_objCondValue = new ConditionValue(objConVal, condValueType, bConvertFromString);
        }

        this.m_nOpID = MigrationHelpers.PXINT_LOAD(spME, "OPERATORID", -1);

        this.m_nActionType = MigrationHelpers.PXINT_LOAD(spME, "ACTIONTYPE", -1);

        // Mirrors Export. Type -1 resets the action value to 0, type 1 takes the referenced
        // object's ID, and any other type aborts the import.
        switch (this.m_nActionType)
        {
        case -1:
          this.m_nActionValue = 0;

          break;
        case 1:
          MigrationReference mrActionValue = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "ACTIONVALUE");

          this.m_nActionValue = mrActionValue.GetObjectID();

          break;
        default:
          ThrowException("Error: Action Type: " + XPConvert.ToString(this.m_nActionType), -2147467259);
        }

        int nTopicPos = MigrationHelpers.PXINT_LOAD(spME, "TOPICPOS", 0);

        // The imported position is applied only to an object in lock state 2 and only when it is
        // above zero. It is placed after the existing list for this action type. For example, 5
        // existing expressions and an imported position of 2 give 7. In every other case
        // m_nTopicPos keeps its current value.
        if ((2 == GetLockState()) && (nTopicPos > 0)) {
          int nExisting = ExpressionEngine.GetInstance().GetExpressionList(this.m_nActionType).GetSize();

          this.m_nTopicPos = (nExisting + nTopicPos);
        }

        spME.EndComplexElement("PTEXPRESSION");
      }
    }
    catch (Exception exc) {
      Object[] args = { "PTSubPortal.Import", "spME", spME, "pMigrationConfigBag", pMigrationConfigBag };

      String desc = Global.DescribeFuncForError(exc, args);
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }

  /**
   * Pass 0 deletes, through the session's expression manager, the child expression objects of an
   * expression that is already stored. This deletes the objects, not only their links. Any other
   * pass reads the SUBEXPRESSIONS references and links them to this expression inside a single
   * transaction.
   */
  public void HandleSubExpressions(int nPass, IPTMigrationElement spME)
    throws XPException
  {
    if (0 == nPass)
    {
      // An object in lock state 2 has nothing stored yet, so there are no old children to clear.
      if (2 != GetLockState())
      {
        int[] arSubExpressionIDs = InternalQuerySubExpressionIDs(GetInternalSession(), GetObjectID(), null);

        IPTObjectManager exprMan = GetSession().GetExpressions();

        exprMan.DeleteObjects(arSubExpressionIDs);
      }
    }
    else
    {
      IOKDBTransaction vTransContext = null;
      try {
        vTransContext = GetInternalSession().BeginTrans();

        // A migrated condition, or an operator with no children, has no SUBEXPRESSIONS element.
        // Such an expression only opens and commits an empty transaction.
        if (spME.ChildElementExists("SUBEXPRESSIONS"))
        {
          MigrationReference[] mrSubExpressions = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "SUBEXPRESSIONS");

          for (int i = 0; i < mrSubExpressions.length; i++) {
            int nExpressionID = mrSubExpressions[i].GetObjectID();

            // References whose object ID is zero or negative are skipped, so they are never
            // linked.
            if (nExpressionID > 0) {
              InternalAddSubExpression(GetInternalSession(), nExpressionID, GetObjectID(), vTransContext);
            }

          }

        }

        GetInternalSession().CommitTrans(vTransContext);
      }
      catch (Throwable e)
      {
        // Any Throwable rolls back every link added in this pass. Because the links share one
        // transaction, a migrated operator ends up with either all of its children linked or none
        // of them.
        if (null != vTransContext) {
          GetInternalSession().RollbackTrans(vTransContext);
        }

        logger.Error(e, "An error occured while trying to migrate the rules.");
        throw XPException.GetInstance(e);
      }
    }
  }

  /**
   * The insert takes the parent ID first, then the child ID. A link that is already there leaves the
   * result false; any other OKSQLException is logged and rethrown as an XPException, so callers
   * inside a transaction can roll back. The result is true when
   * any row was affected, while the assertion expects exactly one.
   */
  public static boolean InternalAddSubExpression(InternalSession spInternalSession, int nSubExpressionID, int nParentExpressionID, IOKDBTransaction vTransContext)
    throws XPException
  {
    int nAffected = 0;
    try
    {
      String strSQL = ConditionPkgSQL.GetQuery("EXPRESSIONSQL_ADD_SUBEXPRESSION");

      IOKDBCommand dbCommand = spInternalSession.CreateCommand(strSQL);

      dbCommand.SetInt(0, nParentExpressionID);

      dbCommand.SetInt(1, nSubExpressionID);

      nAffected = dbCommand.Execute(vTransContext);
      // The assertion expects exactly one row. A result of 2 would fail it and still return true
      // below.
      OpenCode.Assert(nAffected == 1);

      if (nAffected > 0)
        logger.Info("PTExpression.InternalAddSubExpression(): added sub expression {0} to parent expression {1}", nSubExpressionID, nParentExpressionID);
    }
    catch (OKSQLDupKeyException pe)
    {
    }
    catch (OKSQLException pe)
    {
      logger.Warn(pe, "PTExpression.InternalAddSubExpression(): failed to add sub expression {0} to parent expression {1}", nSubExpressionID, nParentExpressionID);
      throw XPException.GetInstance(pe);
    }
    return nAffected > 0;
  }

  /**
   * Returns the child IDs from column 0 of each row of the query, in the order the query gives
   * them. With no rows it returns an empty array, never null. The query is opened through the
   * cursor, not through vTransContext.
   */
  public static int[] InternalQuerySubExpressionIDs(InternalSession spInternalSession, int nParentExpressionID, IOKDBTransaction vTransContext)
    throws XPException
  {
    String strSQL = ConditionPkgSQL.GetQuery("EXPRESSIONSQL_QUERY_SUBEXPRESSIONS");

    IOKDBCursor spCursor = spInternalSession.CreateCursor(strSQL);

    spCursor.SetInt(0, nParentExpressionID);

    IOKDBResultSet results = spCursor.Open(-1);

    int[] result = new int[results.GetNumRows()];
    for (int i = 0; i < result.length; i++) {
      IOKDBRow row = results.GetRow(i);

      result[i] = row.GetInt(0);
    }

    return result;
  }

  /**
   * Deletes the parent and child link row, with the arguments in the same order as
   * InternalAddSubExpression. It returns false when no link existed, which is not treated as an
   * error. SQL failures propagate to the caller.
   */
  public static boolean InternalRemoveSubExpression(InternalSession spInternalSession, int nSubExpressionID, int nParentExpressionID, IOKDBTransaction vTransContext)
    throws XPException
  {
    String strSQL = ConditionPkgSQL.GetQuery("EXPRESSIONSQL_REMOVE_SUBEXPRESSION");

    IOKDBCommand dbCommand = spInternalSession.CreateCommand(strSQL);

    dbCommand.SetInt(0, nParentExpressionID);

    dbCommand.SetInt(1, nSubExpressionID);

    int nAffected = dbCommand.Execute(vTransContext);

    if (nAffected > 0) {
      logger.Info("PTExpression.InternalRemoveSubExpression(): Removed sub expression {0} from parent expression {1}", nSubExpressionID, nParentExpressionID);
    }

    return nAffected > 0;
  }

  /**
   * Returns the number of rows that the delete query affected for this ID, which can be zero. The
   * count is logged every time, even when it is zero.
   */
  public static int InternalRemoveExpression(InternalSession spInternalSession, int nExpressionID, IOKDBTransaction vTransContext)
    throws XPException
  {
    String strSQL = ConditionPkgSQL.GetQuery("EXPRESSIONSQL_DELETE_EXPRESSION");

    IOKDBCommand dbCommand = spInternalSession.CreateCommand(strSQL);

    dbCommand.SetInt(0, nExpressionID);

    int nAffected = dbCommand.Execute(vTransContext);

    logger.Info("PTExpression.InternalRemoveExpression(): removed {0} entries with sub expression {1}", nAffected, nExpressionID);

    return nAffected;
  }
}
