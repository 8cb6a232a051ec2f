/*
 * Holds one property definition: a value type fixed once by Initialize, a set of flags and
 * pick-table settings addressed by numeric characteristic codes, and the property's class mappings
 * and stored values in the database. Every getter and setter funnels through a switch on the
 * characteristic code, runs under the object's synchronize lock, and refuses to work while the
 * type is still 0. Serialize, Export and Import move the same field set to a property bag or
 * migration element under shared key names. UpdateValues, GetMappings and SetMappings run
 * PropertyPkgSQL queries directly, the writing ones inside a session transaction. The static
 * helpers delete or copy a property's rows given only its ID and a caller-owned transaction.
 */
package com.lansadex.server.impl.properties;

import com.lansadex.openfoundation.security.IXPCrypto;
import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.security.XPCryptoType;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPBase64Coder;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTPickListEditor;
import com.lansadex.server.IPTProfileManager;
import com.lansadex.server.IPTProperty;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.treeiterator.IPTTreeIterator;

public class PTProperty extends PTBaseObject
   implements IPTProperty {
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Property, PTProperty.class);

  private static final String MANAGED_PICKLIST_TABLE = "PTPICKLISTDATA";

  private static final String MANAGED_PICKLIST_PICKCOL = "PICKDATA";

  private static final String MANAGED_PICKLIST_SORTCOL = "SORTDATA";

  private static final String LANSADEX_DB_TABLE_PREFIX = "PT";

  private static final String PROPDATA_KEY = "PROPDATA_KEY";

  /**
   * Value type code; 0 means not yet initialized, and the characteristic methods throw until
   * Initialize, Serialize loading or Import sets it.
   */
  private int m_propType;
  private int m_isHref;
  private int m_isSearchable;
  private int m_readOnlyValue;
  private int m_referenceClass;
  private int m_multiValued;
  private int m_visible;
  private int m_mandatory;
  /**
   * Pick type: 0 means no pick table, 1 a managed picklist kept in the picklist table, and 2 or 3
   * an unmanaged picklist or picktree on an external table. SetCharacteristics limits it to 0..3.
   */
  private int m_pickTableType;
  private int m_isCardProp;
  /**
   * Pick table name; forced to the managed picklist table for type 1, and for types 2 and 3 it
   * must be non-empty and must not start with "PT".
   */
  private String m_pickTable = "";
  /**
   * Base64 text of an AES-128 key, generated only when Initialize receives type 9; UpdateValues
   * decodes it to encrypt new values. Empty for every other type.
   */
  private String m_encryptionKey = "";
  /**
   * Two rows of column names: row 0 holds the pick column and row 1 the sort column, one entry per
   * column pair; null until set.
   */
  private Object[][] m_pickTableColumns = (Object[][])null;

  /**
   * Starts uninitialized (type 0), with every flag off except visible, which defaults to 1.
   */
  public PTProperty(IInternalManagedObjectServerContext serverContext, com.lansadex.server.impl.core.InternalSession internalSession)
  {
    super(serverContext, internalSession);

    SetName("New Property");
    SetDescription("");

    m_propType = 0;
    m_isHref = 0;
    m_isSearchable = 0;
    m_readOnlyValue = 0;
    m_referenceClass = 0;
    m_multiValued = 0;
    m_visible = 1;
    m_mandatory = 0;
    m_pickTableType = 0;
    m_isCardProp = 0;
  }

  /**
   * Storing writes every field under a fixed key, and loading reads the same keys back. Integer
   * fields and the column array fall back to their current value when a key is absent.
   */
  @Override
  public void Serialize(IXPPropertyBag propertyBag, boolean isStoring)
  {
    super.Serialize(propertyBag, isStoring);
    if (isStoring)
    {
      PXINT_SAVE(propertyBag, "VALUETYPE", m_propType);
      PXINT_SAVE(propertyBag, "HREF", m_isHref);
      PXINT_SAVE(propertyBag, "SEARCHABLE", m_isSearchable);
      PXINT_SAVE(propertyBag, "READONLYVALUE", m_readOnlyValue);
      PXINT_SAVE(propertyBag, "REFCLASS", m_referenceClass);
      PXINT_SAVE(propertyBag, "MULTIVALUED", m_multiValued);
      PXINT_SAVE(propertyBag, "VISIBLE", m_visible);
      PXINT_SAVE(propertyBag, "MANDATORY", m_mandatory);
      PXINT_SAVE(propertyBag, "PICKTYPE", m_pickTableType);
      PXSTRING_SAVE(propertyBag, "PICKTABLE", m_pickTable);
      PXARRAY2D_SAVE(propertyBag, "PICKTABLECOLS", m_pickTableColumns);
      PXINT_SAVE(propertyBag, "CARDPROP", m_isCardProp);
      PXSTRING_SAVE(propertyBag, "PROPDATA_KEY", m_encryptionKey);
      // On save, any property whose pick type is not 1 has all its managed picklist rows deleted.
      // Switching away from a managed picklist therefore drops its items when the object is
      // stored. The command runs without a transaction argument.
      if (1 != m_pickTableType)
      {
         IOKDBCommand spCommand = GetInternalSession().CreateCommand(PropertyPkgSQL.GetQuery("DELETE_ALL_MANAGED_PICKLIST_ITEMS"));

         spCommand.SetInt(0, GetObjectID());
         spCommand.Execute();
      }
    }
    else
    {
      m_propType = PXINT_LOAD(propertyBag, "VALUETYPE", m_propType);
      m_isHref = PXINT_LOAD(propertyBag, "HREF", m_isHref);
      m_isSearchable = PXINT_LOAD(propertyBag, "SEARCHABLE", m_isSearchable);
      m_readOnlyValue = PXINT_LOAD(propertyBag, "READONLYVALUE", m_readOnlyValue);
      m_referenceClass = PXINT_LOAD(propertyBag, "REFCLASS", m_referenceClass);
      m_multiValued = PXINT_LOAD(propertyBag, "MULTIVALUED", m_multiValued);
      m_visible = PXINT_LOAD(propertyBag, "VISIBLE", m_visible);
      m_mandatory = PXINT_LOAD(propertyBag, "MANDATORY", m_mandatory);
      m_pickTableType = PXINT_LOAD(propertyBag, "PICKTYPE", m_pickTableType);
      // The pick table and the encryption key fall back to an empty string, not to the current
      // value, when their key is missing.
      m_pickTable = PXSTRING_LOAD(propertyBag, "PICKTABLE", "");
      m_pickTableColumns = PXARRAY2D_LOAD(propertyBag, "PICKTABLECOLS", m_pickTableColumns);
      m_isCardProp = PXINT_LOAD(propertyBag, "CARDPROP", m_isCardProp);
      m_encryptionKey = PXSTRING_LOAD(propertyBag, "PROPDATA_KEY", "");
     
    }
  }

  /**
   * Sets the value type only once: a second call throws because m_propType is already nonzero.
   * Accepted codes are 3, 5, 7, 8, 9 and 72; any other code, including 4 and 6, is rejected.
   */
  public void Initialize(int propType)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        if (0 != m_propType)
        {
          throw ThrowException("Error in PTProperty::Initialize. Property already initialized.", -2147024891);
        }

        switch (propType)
        {
        case 3:
        case 5:
        case 7:
        case 8:
        case 9:
        case 72:
          m_propType = propType;
          SetDirty(true);
          // Type 9 gets a freshly generated AES-128 key, stored Base64-encoded, so each type-9
          // property carries its own key for UpdateValues to encrypt with.
          if(propType == 9)
          {
            IXPCrypto provAES = XPCrypto.GetInstance(XPCryptoType.AES_128);
            m_encryptionKey = XPBase64Coder.Encode(provAES.GenerateKey());
          }
          break;
        case 4:
        case 6:
        default:
          throw ThrowException("Error in PTProperty::Initialize. Unknown property type: " + propType, -2147024809);
        }
      }
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.Initialize", "propType", new Integer(propType) });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  public int GetType()
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        return m_propType;
      }
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.GetType" });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  /**
   * Maps a characteristic code to its field. Codes 1–8 and 11 return boxed ints, 9 returns the
   * pick table name, and 10 returns the column array field itself, which may be null. Any other
   * code throws, and so does a type-0 property.
   */
  private Object GetCharacteristicAsObject(int propertyCharacteristic)
  {
    synchronized (GetSynchronizeLock())
    {
      if (0 == m_propType)
      {
        throw ThrowException("Error in PTProperty::GetCharacteristicAsObject. Property not initialized.", -2147205117);
      }

      Object characteristicValue = null;
      switch (propertyCharacteristic)
      {
      case 1:
        characteristicValue = new Integer(m_isHref);
        break;
      case 2:
        characteristicValue = new Integer(m_isSearchable);
        break;
      case 3:
        characteristicValue = new Integer(m_readOnlyValue);
        break;
      case 4:
        characteristicValue = new Integer(m_referenceClass);
        break;
      case 5:
        characteristicValue = new Integer(m_multiValued);
        break;
      case 6:
        characteristicValue = new Integer(m_visible);
        break;
      case 7:
        characteristicValue = new Integer(m_mandatory);
        break;
      case 8:
        characteristicValue = new Integer(m_pickTableType);
        break;
      case 9:
        characteristicValue = m_pickTable;
        break;
      case 10:
        characteristicValue = m_pickTableColumns;
        break;
      case 11:
        characteristicValue = new Integer(m_isCardProp);
        break;
      default:
        throw ThrowException("Error in PTProperty::GetCharacteristicAsObject. Unknown property characteristic requested: " + propertyCharacteristic, -2147024809);
      }

      return characteristicValue;
    }
  }

  public int GetCharacteristicsAsInt(int propertyCharacteristic)
  {
    try
    {
      // For code 9 or 10 the result depends on how Global converts a String or array to int.
      return Global.GetAPIMethodValueAsInt(GetCharacteristicAsObject(propertyCharacteristic));
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.GetCharacteristicsAsInt", "propertyCharacteristic", 
        new Integer(propertyCharacteristic) });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  public Object[][] GetCharacteristicsAsObject2DArray(int propertyCharacteristic)
  {
    try
    {
      // The cast succeeds only for code 10 (or a null array). Any other code yields an Integer or
      // String, and the resulting ClassCastException is wrapped below.
      return (Object[][])GetCharacteristicAsObject(propertyCharacteristic);
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.GetCharacteristicsAsObject2DArray", "propertyCharacteristic", 
        new Integer(propertyCharacteristic) });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  public String GetCharacteristicsAsString(int propertyCharacteristic)
  {
    try
    {
      Object value = GetCharacteristicAsObject(propertyCharacteristic);

      return Global.GetAPIMethodValueAsString(value);
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.GetCharacteristicsAsString", "propertyCharacteristic", 
        new Integer(propertyCharacteristic) });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  /**
   * Integer setter for the flags. Codes 1, 2, 3, 5, 6, 7 and 11 accept only 0 or 1, code 8 accepts
   * 0..3, and code 4 (reference class) takes any value unchecked. Codes 9 and 10 have their own
   * overloads.
   */
  public void SetCharacteristics(int propertyCharacteristic, int characteristicValue)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        if (0 == m_propType)
        {
          throw ThrowException("Error in PTProperty::SetCharacteristics. Property not initialized.", -2147205117);
        }

        switch (propertyCharacteristic)
        {
        case 1:
          if (!CheckCharacteristicValue(characteristicValue, 1))
          {
            throw ThrowException("Error in PTProperty::SetCharacteristics. Disallowed value (" + characteristicValue + ") for HREF characteristic. Must be between 0 and 1", -2147024809);
          }

          m_isHref = characteristicValue;
          break;
        case 2:
          if (!CheckCharacteristicValue(characteristicValue, 1))
          {
            throw ThrowException("Error in PTProperty::SetCharacteristics. Disallowed value (" + characteristicValue + ") for searchable characteristic. Must be between 0 and 1", -2147024809);
          }

          m_isSearchable = characteristicValue;
          break;
        case 3:
          if (!CheckCharacteristicValue(characteristicValue, 1))
          {
            throw ThrowException("Error in PTProperty::SetCharacteristics. Disallowed value (" + characteristicValue + ") for read-only characteristic. Must be between 0 and 1", -2147024809);
          }

          m_readOnlyValue = characteristicValue;
          break;
        case 4:
          m_referenceClass = characteristicValue;
          break;
        case 5:
          if (!CheckCharacteristicValue(characteristicValue, 1))
          {
            throw ThrowException("Error in PTProperty::SetCharacteristics. Disallowed value (" + characteristicValue + ") for multivalued characteristic. Must be between 0 and 1", -2147024809);
          }

          m_multiValued = characteristicValue;
          break;
        case 6:
          if (!CheckCharacteristicValue(characteristicValue, 1))
          {
            throw ThrowException("Error in PTProperty::SetCharacteristics. Disallowed value (" + characteristicValue + ") for visible characteristic. Must be between 0 and 1", -2147024809);
          }

          m_visible = characteristicValue;
          break;
        case 7:
          if (!CheckCharacteristicValue(characteristicValue, 1))
          {
            throw ThrowException("Error in PTProperty::SetCharacteristics. Disallowed value (" + characteristicValue + ") for mandatory characteristic. Must be between 0 and 1", -2147024809);
          }

          m_mandatory = characteristicValue;
          break;
        case 8:
          if (!CheckCharacteristicValue(characteristicValue, 3))
          {
            throw ThrowException("Error in PTProperty::SetCharacteristics. Disallowed value (" + characteristicValue + ") for pick type characteristic. Must be between 0 and " + 3, -2147024809);


          }

          m_pickTableType = characteristicValue;
          // Choosing pick type 1 points the table and columns at the managed picklist storage: a
          // 2x1 array with PICKDATA as the pick column and SORTDATA as the sort column. Choosing
          // 0, 2 or 3 leaves any previous table and columns in place.
          if (1 == m_pickTableType)
          {
            m_pickTable = "PTPICKLISTDATA";
            m_pickTableColumns = new Object[2][1];
            m_pickTableColumns[0][0] = "PICKDATA";
            m_pickTableColumns[1][0] = "SORTDATA";
          }
          break;
        case 11:
			// Check Attribute Value
	      if(!CheckCharacteristicValue(characteristicValue,  1))
	      {
	        throw ThrowException("Error in PTProperty::SetCharacteristics. Disallowed value (" + characteristicValue + ") for use with cards characteristic. Must be between 0 and 1", -2147024809);
          }

	      m_isCardProp = characteristicValue;
	      break;
        default:
          throw ThrowException("Error in PTProperty::SetCharacteristics. Unknown property characteristic: " + propertyCharacteristic, -2147024809);


        }
        // Reached only when the switch completed without throwing, so a rejected value leaves the
        // object clean.
        SetDirty(true);
      }
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.SetCharacteristics", "propertyCharacteristic", 
        new Integer(propertyCharacteristic), "characteristicValue", 
        new Integer(characteristicValue) });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  /**
   * String setter; only code 9 (pick table name) is accepted, and code 4 is always refused because
   * a reference class must be set as an int.
   */
  public void SetCharacteristics(int propertyCharacteristic, String characteristicValue)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        if (0 == m_propType)
        {
          throw ThrowException("Error in PTProperty::SetCharacteristics. Property not initialized.", -2147205117);
        }

        switch (propertyCharacteristic)
        {
        case 4:
          throw ThrowException(Global.ReplaceTokens("Error in PTProperty::SetCharacteristics. Value of type {0} is invalid. Value must be an ObjectID.", characteristicValue.getClass()), -2147024891);

        case 9:
          // The table name can only be set when the pick type is already 2 or 3, so callers must
          // set code 8 first.
          switch (m_pickTableType)
          {
          case 0:
            throw ThrowException("Error in PTProperty::SetCharacteristics. Cannot edit pick table because property does not have a picklist or picktree.", -2147024891);

          case 1:
            throw ThrowException("Error in PTProperty::SetCharacteristics. Cannot edit pick table because property has a managed picklist.", -2147024891);

          case 2:
          case 3:
            // For example, "ORDERS" is accepted, while "", null or "PTORDERS" are rejected.
            if ((null == characteristicValue) || (characteristicValue.equals("")))
            {
              throw ThrowException("Error in CPTProperty::SetCharacteristics. Pick table name cannot be null.", -2147024809);
            }if (characteristicValue.startsWith("PT"))
            {
              throw ThrowException("Error in CPTProperty::SetCharacteristics. Cannot set pick table because table name cannot begin with the prefix: " + "PT", -2147024809);
            }

            m_pickTable = characteristicValue;
            SetDirty(true);
            break;
          default:
            throw ThrowException("PTProperty::SetCharacteristics. Invalid pick table type: " + m_pickTableType, -2147024891);
          }

          break;
        // Code 11 is an int characteristic and falls through to the unknown-code error here.
        case 11:
        default:
          throw ThrowException("Error in PTProperty::SetCharacteristics. Unknown property characteristic: " + propertyCharacteristic, -2147024809);
        }
      }
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.SetCharacteristics", "propertyCharacteristic", 
        new Integer(propertyCharacteristic), "characteristicValue", characteristicValue });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  /**
   * Array setter; only code 10 (pick table columns) is accepted, with the same pick-type gating as
   * the table name.
   */
  public void SetCharacteristics(int propertyCharacteristic, Object[][] characteristicValue)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        if (0 == m_propType)
        {
          throw ThrowException("Error in PTProperty::SetCharacteristics. Property not initialized.", -2147205117);
        }

        switch (propertyCharacteristic)
        {
        case 4:
          throw ThrowException(Global.ReplaceTokens("Error in PTProperty::SetCharacteristics. Value of type {0} is invalid. Value must be an ObjectID.", characteristicValue.getClass()), -2147024891);

        case 10:
          switch (m_pickTableType)
          {
          case 0:
            throw ThrowException("Error in PTProperty::SetCharacteristics. Cannot set pick table columns because property does not have a picklist or picktree.", -2147024891);

          case 1:
            throw ThrowException("Error in PTProperty::SetCharacteristics. Cannot set pick table columns because property has a managed picklist.", -2147024891);

          case 2:
          case 3:
            // Accepts only a two-row array of non-empty strings; see ValidatePickListColumnArray.
            if (!ValidatePickListColumnArray(characteristicValue))
            {
              throw ThrowException("Error in PTProperty::SetCharacteristics. Invalid array of pick table columns.  Array must be a 2D array and should contain non-null string values.", -2147024809);
            }

            m_pickTableColumns = characteristicValue;
            SetDirty(true);
            break;
          default:
            throw ThrowException("PTProperty::SetCharacteristics. Invalid pick table type: " + m_pickTableType, -2147024891);
          }

          break;
        case 11:
        default:
          throw ThrowException("Error in PTProperty::SetCharacteristics. Unknown property characteristic: " + propertyCharacteristic, -2147024809);
        }
      }
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.SetCharacteristics", "propertyCharacteristic", 
        new Integer(propertyCharacteristic), "characteristicValue", characteristicValue });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  /**
   * Returns null for pick type 0 or any unknown type. For type 1 it builds an editor over the
   * managed table settings, and for types 2 and 3 it first requires a table name and column array.
   * A new PTPickList is created on each call.
   */
  public IPTPickListEditor GetPickList()
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        switch (m_pickTableType)
        {
        case 0:
          return null;
        case 1:
          break;

        case 2:
        case 3:
          // Now check the pick table information.
          if (0 == m_pickTable.length())
          {
            throw ThrowException("Error in PTProperty::GetPickList. Cannot return unmanaged picklist/picktree because pick table is not set.", -2147467259);
          }

          if (null == m_pickTableColumns)
          {
            throw ThrowException("Error in PTProperty::GetPickList. Cannot return unmanaged picklist/picktree because pick table columns are not set.", -2147467259);
          }
          break;
        default:
          return null;
        }

        PTPickList pickList = new PTPickList(GetInternalSession(), GetObjectID(), m_pickTable, m_pickTableColumns, m_pickTableType);

        return pickList;
      }
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.GetPickList" });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  /**
   * Bulk replaces stored values of this property. propertyValueInfo has three rows: class IDs, old
   * values and new values, with one column per update. Each column rewrites rows for that class
   * whose value equals the old value.
   */
  public void UpdateValues(Object[][] propertyValueInfo)
  {
    try
    {
      InternalSession internalSession = GetInternalSession();

      // The access check runs before the transaction opens, so a refused caller changes nothing.
      if (!PTObjectProperties.CheckAccessToProperty(internalSession, GetObjectID(), 3))
      {
        throw ThrowException("Error in PTProperty::UpdateValues. Current user does not have access level required for bulk update of property.", -2147024891);
      }

      // Exactly three rows are required; the column count is taken from row 0.
      OpenCode.Assert(propertyValueInfo.length == 3);

      IOKDBTransaction transContext = null;
      try
      {
        transContext = internalSession.BeginTrans();

        for (int i = 0; i < propertyValueInfo[0].length; i++)
        {
          int classID = XPConvert.ToInteger(propertyValueInfo[0][i]);
          Object oldValue = propertyValueInfo[1][i];
          Object newValue = propertyValueInfo[2][i];

          // A column with a null old or new value is only logged and skipped; it does not abort
          // the batch.
          if (null == oldValue)
          {
            logger.Info("Error in PTProperty::UpdateValues. The {0}th original value in the array is null.  Original value must contain a non-null value.", i);
          }
          else if (null == newValue)
          {
            logger.Info("Error in PTProperty::UpdateValues. The {0}th new value in the array is null.  New value must contain a non-null value.", i);
          }
          else
          {
            // For type 9 only the new value is encrypted with the property's key, and before DB
            // conversion. The old value is passed through unchanged.
            if (this.m_propType == 9)
            {
              IXPCrypto provAES = XPCrypto.GetInstance(XPCryptoType.AES_128);
              byte[] key = XPBase64Coder.Decode(this.GetEncryptionKey());
              String sEncryptedValue = provAES.Encrypt(XPConvert.ToString(newValue), key);
              newValue = sEncryptedValue;
            }
            String dataTable;
            // Reference-typed values (type 72) go to the reference data table with the reference
            // conversion flag; the other accepted types go to the plain data table.
            switch (m_propType)
            {
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
              oldValue = PTObjectProperties.ConvertDataValueToDBType(oldValue, false);
              newValue = PTObjectProperties.ConvertDataValueToDBType(newValue, false);

              dataTable = "PTPROPERTYDATA";
              break;
            case 72:
              oldValue = PTObjectProperties.ConvertDataValueToDBType(oldValue, true);
              newValue = PTObjectProperties.ConvertDataValueToDBType(newValue, true);

              dataTable = "PTPROPERTYDATA_REF";
              break;
            case 4:
            case 6:
            default:
              throw ThrowException("Error in PTProperty::UpdateValues. Invalid property type " + m_propType, -2147024809);


            }

            InternalBulkUpdate(dataTable, classID, oldValue, newValue, transContext);
          }
        }
      }
      catch (Throwable e)
      {
        internalSession.RollbackTrans(transContext);
        throw XPException.GetInstance(e);
      }

      internalSession.CommitTrans(transContext);
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.UpdateValues", "propertyValueInfo", propertyValueInfo });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  /**
   * Returns the IDs of classes this property is mapped to, in result-set order, or null rather
   * than an empty array when there are none.
   */
  public int[] GetMappings()
  {
    try
    {
      int propertyID = GetObjectID();

      IOKDBCursor spCursor = GetInternalSession().CreateCursor(PropertyPkgSQL.GetQuery("QUERY_CLASS_MAPPINGS_FOR_PROPERTY"));

      spCursor.SetInt(0, propertyID);

      IOKDBResultSet results = spCursor.Open(-1);
      if (results.IsEmpty())
      {
        return null;
      }

      int length = results.GetNumRows();

      int[] classIDs = new int[length];
      for (int i = 0; i < length; i++)
      {
        int classID = results.GetRow(i).GetInt(0);
        classIDs[i] = classID;
      }
      return classIDs;
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.GetMappings" });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  /**
   * Replaces all mappings: deletes every existing mapping for this property, then inserts one row
   * per ID. A null array leaves the property with no mappings.
   */
  public void SetMappings(int[] classIDs)
  {
    try
    {
      InternalSession internalSession = GetInternalSession();
      int propertyID = GetObjectID();

      IOKDBTransaction transContext = null;
      try
      {
        transContext = internalSession.BeginTrans();

        IOKDBCommand deleteMappingsCommand = internalSession.CreateCommand(PropertyPkgSQL.GetQuery("DELETE_CLASS_MAPPINGS_FOR_PROPERTY"));

        deleteMappingsCommand.SetInt(0, propertyID);

        deleteMappingsCommand.Execute(transContext);

        if (null != classIDs)
        {
          for (int i = 0; i < classIDs.length; i++)
          {
            int classID = classIDs[i];

            IOKDBCommand insertMappingCommand = GetInternalSession().CreateCommand(PropertyPkgSQL.GetQuery("INSERT_PROPERTY_CLASS_MAPPING"));

            insertMappingCommand.SetInt(0, propertyID);
            insertMappingCommand.SetInt(1, classID);
            insertMappingCommand.Execute(transContext);
          }
        }

        // Within the same transaction, stored values in both data tables that no longer have a
        // matching mapping are removed. Unmapping a class therefore deletes its data, and a
        // failure here rolls back the new mappings too.
        PTObjectPropertyMap.InternalRemoveUnmappedPropertyData(GetInternalSession(), "PTPROPERTYDATA", transContext);
        PTObjectPropertyMap.InternalRemoveUnmappedPropertyData(GetInternalSession(), "PTPROPERTYDATA_REF", transContext);
      }
      catch (Throwable e)
      {
        internalSession.RollbackTrans(transContext);
        throw XPException.GetInstance(e);
      }

      internalSession.CommitTrans(transContext);
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.SetMappings", "classIDs", classIDs });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  /**
   * Writes the basic object data, then a PTPROPERTY element using the same field keys as
   * Serialize. It adds pick columns, managed picklist values, class mappings and the user-info
   * attribute where present.
   */
  @Override
  public IPTMigrationElement Export(IXPPropertyBag spMigrationConfigBag)
  {
    try
    {
      IPTMigrationElement spME;
      synchronized (GetSynchronizeLock())
      {
        spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
        boolean bStoring = true;
        ExportBasic(spME, spMigrationConfigBag);

        spME.BeginComplexElement("PTPROPERTY", bStoring);
        {
          MigrationHelpers.PXINT_SAVE(spME, "VALUETYPE", m_propType);
          MigrationHelpers.PXINT_SAVE(spME, "HREF", m_isHref);
          MigrationHelpers.PXINT_SAVE(spME, "SEARCHABLE", m_isSearchable);
          MigrationHelpers.PXINT_SAVE(spME, "READONLYVALUE", m_readOnlyValue);
          MigrationHelpers.PXINT_SAVE(spME, "REFCLASS", m_referenceClass);
          MigrationHelpers.PXINT_SAVE(spME, "MULTIVALUED", m_multiValued);
          MigrationHelpers.PXINT_SAVE(spME, "VISIBLE", m_visible);
          MigrationHelpers.PXINT_SAVE(spME, "MANDATORY", m_mandatory);
          MigrationHelpers.PXINT_SAVE(spME, "PICKTYPE", m_pickTableType);
          MigrationHelpers.PXSTRING_SAVE(spME, "PROPDATA_KEY", m_encryptionKey);
          MigrationHelpers.PXSTRING_SAVE(spME, "PICKTABLE", m_pickTable);
          // Columns are exported only when there is a pick type and a column array; each column
          // becomes a PICKTABLEPAIR with PICKCOL and SORTCOL entries.
          if ((0 != m_pickTableType) && (null != m_pickTableColumns))
          {
            String[] asColumnNames = new String[] { "PICKCOL", "SORTCOL" };

            MigrationHelpers.PXARRAY2D_SAVE(spME, "PICKTABLECOLS", "PICKTABLEPAIR", asColumnNames, m_pickTableColumns);
            if (1 == m_pickTableType)
            {
              // For a managed picklist, the top-level items are read through the tree iterator.
              // Row 2 of the children array supplies each item's text, and the values are written
              // in the order returned.
              IPTPickListEditor ptPickList = GetPickList();
              IPTTreeIterator ptTreeIterator = (IPTTreeIterator)ptPickList.GetInterfaces("IPTTreeIterator");
              Object[][] childNodes = (Object[][])ptTreeIterator.Children(0, -1);
              // When the iterator returns no children, no MANAGEDPICKLISTVALUES element is
              // written, and Import then leaves the target's existing items untouched.
              if (null != childNodes)
              {
                int numChildren = childNodes[0].length;

                String[] arValues = new String[numChildren];
                for (int i = 0; i < numChildren; i++)
                {
                  String childName = XPConvert.ToString(childNodes[2][i]);

                  arValues[i] = childName;
                }

                String[] arColumnNames = new String[] { "VALUE" };

                MigrationHelpers.PXARRAY1D_SAVE(spME, "MANAGEDPICKLISTVALUES", "PICKLISTVALUE", arColumnNames, arValues);
              }
            }
          }
          MigrationHelpers.PXINT_SAVE(spME, "CARDPROP", m_isCardProp);

          // Mappings are written as a one-row array, e.g. IDs {12, 40} become [[12, 40]] under
          // MAPPINGS/MAPPING/CLASSID; no element is written when GetMappings returns null.
          int[] mappings = GetMappings();

          if (null != mappings)
          {
            int numRows = mappings.length;
            Object[][] mappings2D = new Object[1][numRows];

            for (int i = 0; i < numRows; i++)
            {
              mappings2D[0][i] = new Integer(mappings[i]);
            }

            String[] mappingColumnNames = new String[] { "CLASSID" };
            MigrationHelpers.PXARRAY2D_SAVE(spME, "MAPPINGS", "MAPPING", mappingColumnNames, mappings2D);
          }

          // The profile manager's user-info map pairs property IDs (row 0) with attribute names
          // (row 1). Only the first entry matching this property is exported.
          IPTProfileManager spProfileMgr = (IPTProfileManager) GetInternalSession().GetSession().OpenGlobalObject(58, false);

          Object[][] userInfoMap = spProfileMgr.GetUserInfoMap();

          if (null != userInfoMap)
          {
            int thisPropertyID = GetObjectID();
            for (int i = 0; i < userInfoMap[0].length; i++)
            {
              int mappedPropertyID = XPConvert.ToInteger(userInfoMap[0][i]);
              if (thisPropertyID == mappedPropertyID)
              {
                String userInfoAttribute = XPConvert.ToString(userInfoMap[1][i]);
                MigrationHelpers.PXSTRING_SAVE(spME, "USERINFOATTRIBUTE", userInfoAttribute);
                break;
              }
            }
          }
        }
        spME.EndComplexElement("PTPROPERTY");
      }
      return spME;
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.Export", "spMigrationConfigBag", spMigrationConfigBag });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  /**
   * Reads back what Export writes. Integer fields default to their current values, the key is
   * taken from the element rather than regenerated, and the pick table defaults to an empty
   * string.
   */
  @Override
  public void Import(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        boolean bStoring = false;
        ImportBasic(spME, spMigrationConfigBag);

        spME.BeginComplexElement("PTPROPERTY", bStoring);
        {
          m_propType = MigrationHelpers.PXINT_LOAD(spME, "VALUETYPE", m_propType);
          m_isHref = MigrationHelpers.PXINT_LOAD(spME, "HREF", m_isHref);
          m_isSearchable = MigrationHelpers.PXINT_LOAD(spME, "SEARCHABLE", m_isSearchable);
          m_readOnlyValue = MigrationHelpers.PXINT_LOAD(spME, "READONLYVALUE", m_readOnlyValue);
          m_referenceClass = MigrationHelpers.PXINT_LOAD(spME, "REFCLASS", m_referenceClass);
          m_multiValued = MigrationHelpers.PXINT_LOAD(spME, "MULTIVALUED", m_multiValued);
          m_visible = MigrationHelpers.PXINT_LOAD(spME, "VISIBLE", m_visible);
          m_mandatory = MigrationHelpers.PXINT_LOAD(spME, "MANDATORY", m_mandatory);
          m_pickTableType = MigrationHelpers.PXINT_LOAD(spME, "PICKTYPE", m_pickTableType);
          m_encryptionKey = MigrationHelpers.PXSTRING_LOAD(spME, "PROPDATA_KEY", m_encryptionKey);
          m_pickTable = MigrationHelpers.PXSTRING_LOAD(spME, "PICKTABLE", "");

          // Handle Picklist and Picktree values
          if (spME.ChildElementExists("PICKTABLECOLS"))
          {
            String[] asColumnNames = new String[] { "PICKCOL", "SORTCOL" };

            // The column array is replaced only when the element has a PICKTABLECOLS child;
            // otherwise the current columns are kept.
            m_pickTableColumns = MigrationHelpers.PXARRAY2D_LOAD(spME, "PICKTABLECOLS", "PICKTABLEPAIR", asColumnNames);

            // Managed picklist values are only imported when the lock state is not 2
            if (2 != GetLockState())
            {
              if (spME.ChildElementExists("MANAGEDPICKLISTVALUES"))
              {
                String[] arColumnNames = new String[] { "VALUE" };
                Object[] arDropdownValues = MigrationHelpers.PXARRAY1D_LOAD(spME, "MANAGEDPICKLISTVALUES", "PICKLISTVALUE", arColumnNames);

                // GetPickList uses the pick type just loaded from the element. Existing items are
                // all removed, then replaced in one SetItems call.
                IPTPickListEditor ptPickList = GetPickList();

                ptPickList.RemoveAll();

                int maxRow = arDropdownValues.length;
                Object[][] picklistActionArray = new Object[3][maxRow];
                // Each value becomes a column with action 0, its text, and its position as sort
                // order. For example, values A, B, C get sort orders 0, 1, 2, which preserves the
                // exported order.
                for (int currentRow = 0; currentRow < maxRow; currentRow++)
                {
                  String picklistValue = XPConvert.ToString(arDropdownValues[currentRow]);
                  Object picklistSortOrder = new Integer(currentRow);

                  picklistActionArray[0][currentRow] = new Integer(0);
                  picklistActionArray[1][currentRow] = picklistValue;
                  picklistActionArray[2][currentRow] = picklistSortOrder;
                }

                ptPickList.SetItems(picklistActionArray);
              }

            }

          }

          this.m_isCardProp = MigrationHelpers.PXINT_LOAD(spME, "CARDPROP", m_isCardProp);

          if (spME.ChildElementExists("MAPPINGS"))
          {
            String[] mappingColumnNames = new String[] { "CLASSID" };
            Object[][] mappingsToAdd = MigrationHelpers.PXARRAY2D_LOAD(spME, "MAPPINGS", "MAPPING", mappingColumnNames);
            int numRows = mappingsToAdd[0].length;
            int[] mappings = new int[numRows];

            for (int i = 0; i < numRows; i++)
            {
              mappings[i] = XPConvert.ToInteger(mappingsToAdd[0][i]);
            }
            // SetMappings runs in its own transaction and replaces every current mapping, also
            // purging data of classes not in the imported list.
            SetMappings(mappings);
          }

          // Restore USERINFOATTRIBUTE into the profile manager's user info map
          if ((2 != GetLockState()) && (spME.ChildElementExists("USERINFOATTRIBUTE")))
          {
            String userInfoAttribute = MigrationHelpers.PXSTRING_LOAD(spME, "USERINFOATTRIBUTE", "");

            // Failures while updating the user-info map are only logged, so the rest of the import
            // still succeeds.
            try
            {
              IPTProfileManager spProfileMgr = (IPTProfileManager) GetInternalSession().GetSession().OpenGlobalObject(58, false);

              Object[][] userInfoMap = spProfileMgr.GetUserInfoMap();

              int thisPropertyID = GetObjectID();
              boolean foundInMap = false;
              for (int i = 0; i < userInfoMap[0].length; i++)
              {
                int mappedPropertyID = XPConvert.ToInteger(userInfoMap[0][i]);
                if (thisPropertyID == mappedPropertyID)
                {
                  userInfoMap[1][i] = userInfoAttribute;
                  foundInMap = true;
                  break;
                }
              }
              // With no existing entry, the map is turned into growable rows so a new column (this
              // ID, attribute) can be appended. It is then converted back, and the whole map is
              // written to the profile manager.
              if (!foundInMap)
              {
                XPArrayList[] dynamicArray = Global.ConvertTo2DArrayWithDynamicRows(userInfoMap);

                dynamicArray[0].Add(new Integer(thisPropertyID));

                dynamicArray[1].Add(userInfoAttribute);

                userInfoMap = Global.ConvertFrom2DArrayWithDynamicRows(dynamicArray);
              }

              spProfileMgr.SetUserInfoMap(userInfoMap);
            }
            catch (Exception e)
            {
              logger.Warn("PTProperty::Import: Error modifying the UserInfo propertymap: " + e.getMessage());
            }
          }
        }
        spME.EndComplexElement("PTPROPERTY");
      }
    }
    catch (Exception exception)
    {
      String description = Global.DescribeFuncForError(exception, new Object[] { "PTProperty.Import", "spME", spME, "spMigrationConfigBag", spMigrationConfigBag });

      logger.Warn(exception, description);

      throw XPException.GetInstance(description, exception);
    }
  }

  @Override
  public int GetClassID()
  {
    return 36;
  }

  public String GetEncryptionKey() {
    return this.m_encryptionKey;
  }

  @Override
  public boolean SupportsEOD() {
    return false;
  }

  /**
   * Inclusive range check from 0 to maxValue; with maxValue 3, the values 0 and 3 pass while -1
   * and 4 fail.
   */
  private boolean CheckCharacteristicValue(int characteristicValue, int maxValue)
  {
    if ((characteristicValue < 0) || (characteristicValue > maxValue))
    {
      return false;
    }

    return true;
  }

  /**
   * Requires exactly two rows, and for every column index both entries must be non-empty Strings.
   * {{"NAME"},{"SEQ"}} passes, while {{"NAME"},{""}} or a three-row array fails. Two empty rows
   * pass, since the loop never runs.
   */
  private boolean ValidatePickListColumnArray(Object[][] columnArray)
  {
    if ((null == columnArray) || (2 != columnArray.length))
    {
      return false;
    }

    for (int rowIndex = 0; rowIndex < columnArray[0].length; rowIndex++)
    {
      for (int columnIndex = 0; columnIndex < columnArray.length; columnIndex++)
      {
        Object arrayValue = columnArray[columnIndex][rowIndex];
        if ((null == arrayValue) || (!(arrayValue instanceof String)))
        {
          return false;
        }

        String columnName = (String)arrayValue;

        if (0 == columnName.length())
        {
          return false;
        }
      }
    }

    return true;
  }

  private boolean InternalBulkUpdate(String dataTable, int classID, Object oldValue, Object newValue, IOKDBTransaction transContext)
  {
    // The data table name is substituted into the query text as a token, while the values are
    // bound as parameters: 0 is the new value, 1 the class ID, 2 this property's ID and 3 the old
    // value.
    String strSQL = Global.ReplaceTokens(PropertyPkgSQL.GetQuery("BULK_UPDATE_PROPERTY_VALUES"), dataTable);

    IOKDBCommand spCommand = GetInternalSession().CreateCommand(strSQL);

    // Only String and Integer values can be bound; anything else the DB conversion produced is
    // rejected.
    if ((newValue instanceof String))
    {
      spCommand.SetString(0, (String)newValue);
    }
    else
    {
      if ((newValue instanceof Integer))
      {
        spCommand.SetInt(0, XPConvert.ToInteger(newValue));
      }
      else
      {
        throw ThrowException("Error in PTProperty::InternalBulkUpdate. New value must be either a String or Integer.", -2147024809);
      }

    }

    spCommand.SetInt(1, classID);
    spCommand.SetInt(2, GetObjectID());

    if ((oldValue instanceof String))
    {
      spCommand.SetString(3, (String)oldValue);
    }
    else
    {
      if ((oldValue instanceof Integer))
      {
        spCommand.SetInt(3, XPConvert.ToInteger(oldValue));
      }
      else
      {
        throw ThrowException("Error in PTProperty::InternalBulkUpdate. Old value must be either a String or Integer.", -2147024809);
      }

    }

    int numAffectedRows = spCommand.Execute(transContext);

    // True when at least one row changed; UpdateValues does not use the result, so unmatched old
    // values pass silently.
    return 0 < numAffectedRows;
  }

  /**
   * Deletes all database rows tied to a property ID, all in the caller's transaction: managed
   * picklist items, class mappings, plain and reference data, and user-info map entries.
   * Committing or rolling back is left to the caller.
   */
  public static void InternalCleanupPropertyData(int propertyID, InternalSession internalSession, IOKDBTransaction transContext)
  {
    IOKDBCommand deleteItemsCommand = internalSession.CreateCommand(PropertyPkgSQL.GetQuery("DELETE_ALL_MANAGED_PICKLIST_ITEMS"));

    deleteItemsCommand.SetInt(0, propertyID);
    deleteItemsCommand.Execute(transContext);

    IOKDBCommand deleteMappingsCommand = internalSession.CreateCommand(PropertyPkgSQL.GetQuery("DELETE_CLASS_MAPPINGS_FOR_PROPERTY"));

    deleteMappingsCommand.SetInt(0, propertyID);
    deleteMappingsCommand.Execute(transContext);

    IOKDBCommand deletePropertyDataCommand = internalSession.CreateCommand(PropertyPkgSQL.GetQuery("DELETE_ALL_PROPERTY_DATA_WITH_PROPERTYID"));

    deletePropertyDataCommand.SetInt(0, propertyID);
    deletePropertyDataCommand.Execute(transContext);

    IOKDBCommand deleteRefDataCommand = internalSession.CreateCommand(PropertyPkgSQL.GetQuery("DELETE_ALL_PROPERTY_REFDATA_WITH_PROPERTYID"));

    deleteRefDataCommand.SetInt(0, propertyID);
    deleteRefDataCommand.Execute(transContext);

    IOKDBCommand deleteUserInfoCommand = internalSession.CreateCommand(PropertyPkgSQL.GetQuery("DELETE_USER_INFO_PROP_MAP_ENTRIES"));

    deleteUserInfoCommand.SetInt(0, propertyID);
    deleteUserInfoCommand.Execute(transContext);
  }

  /**
   * Copies the managed picklist of propertyID to newPropertyID. The new ID is placed into the
   * query text as a string token and the source ID is bound as parameter 0. It returns the
   * affected-row count from Execute, i.e. the number of items copied.
   */
  public static int InternalCloneManagedPickList(InternalSession internalSession, int propertyID, int newPropertyID, IOKDBTransaction transContext)
  {
    String[] propertyIDInArray = { XPConvert.ToString(newPropertyID) };

    String strSQL = PropertyPkgSQL.GetQuery("COPY_MANAGED_PICKLIST", propertyIDInArray);

    IOKDBCommand dbCommand = internalSession.CreateCommand(strSQL);

    dbCommand.SetInt(0, propertyID);

    return dbCommand.Execute(transContext);
  }
}
