/*
 * Models a document type as a persistent server object holding an accessor CLSID with its format
 * ID and image UUID, an owned property map, per-property default and override values, a list of
 * required property IDs, approval settings and a full-text-index flag. Serialize writes and reads
 * this state through a property bag, while Export and Import carry the same state through a
 * migration element, turning property IDs into migration references. String values given to the
 * default and override setters are converted to the property's value type, found through
 * GetValueType's per-instance cache, with dates parsed by convertStringToDate over four locale
 * date styles. Most setters take the object's synchronize lock and call SetDirty, and GetDirty
 * also reports dirty when only the property map has changed. Nearly every public method catches
 * any exception, logs a warning with a call description and rethrows it as an XPException.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.internationalization.XPLocale;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessorRegistry;
import com.lansadex.server.IPTDocumentType;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTProperty;
import com.lansadex.server.IPTPropertyMap;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.properties.PTPropertyMap;

public class PTDocumentType extends PTBaseObject implements IPTDocumentType
{
	/**
	 * Keys under which Serialize and Export store each field; Import and the load half of
	 * Serialize read them back under the same names, so renaming one breaks reading previously
	 * saved data.
	 */
	public static final String PT_DOCTYPE_IMAGE_UUID = "IMAGEUUID";
	public static final String PT_DOCTYPE_ACCESSORCLSID_FIELD = "ACCESSORCLSID";
	public static final String PT_DOCTYPE_ACCESSOR_FORMAT_ID = "ACCESSORFORMATID";
	public static final String PT_DOCTYPE_PROPERTYMAP_FIELD = "PT_DOCTYPE_DSPROPERTYMAP";
	public static final String PT_DOCTYPE_DEFAULTS = "PT_DOCTYPE_DEFAULTS";
	public static final String PT_DOCTYPE_OVERRIDES = "PT_DOCTYPE_OVERRIDES";
  public static final String PT_DOCTYPE_REQUIRED_FIELD = "PT_DOCTYPE_REQUIRED";
	public static final String PT_DOCTYPE_APPROVAL_SETTINGS = "PT_APPROVAL_SETTINGS";
	public static final String PT_DOCTYPE_INDEX = "PT_INDEX";
	/**
	 * Sentinel stored in the CLSID field until an accessor is assigned; GetAccessorCLSID,
	 * GetAccessorFormatID and GetCommonFields compare against it before doing any work, and
	 * Serialize loading falls back to it when the key is missing.
	 */
	public static final String ACCESSORCLSIDNOTSET = "ACCESSOR CLSID NOT SET";
	private boolean           m_bFullTextIndex;
	/**
	 * Starts true and is cleared only when the card override image query throws, so after one
	 * failure GetCardOverrideImageUUID returns the empty default without touching the database
	 * again.
	 */
	private boolean           m_bCheckForCardOverrideImageUUID;

	private IPTPropertyMap    m_spPropertyMap;
	/**
	 * Keyed by Integer property ID; SetOverrideValue writes it, the GetOverrideValueAs getters
	 * read it, and GetOverridesList flattens it for Serialize and Export.
	 */
	private XPHashtable             m_mapOverridesList;
	/**
	 * Same layout as the overrides map, Integer property ID to value, maintained by
	 * SetDefaultValue and flattened by GetDefaultsList.
	 */
	private XPHashtable             m_mapDefaultList; 
	/**
	 * Property IDs kept in insertion order; SetRequiredPropertyIDs replaces the whole list, while
	 * Serialize loading appends to it.
	 */
	private XPArrayList             m_varRequiredPropIDs;
	private int               m_lApprovalSettings;
	private int         m_lAccessorFormatID;
	private String m_bstrAccessorCLSID;
	private String m_bstrImageUUID;
	private IPTSession ptSession;
	/**
	 * Built in the constructor from a session setting; it drives both the short-date formatting in
	 * the string getters and the parsing in convertStringToDate, so stored dates round-trip in the
	 * same locale.
	 */
	private XPLocale  locale;
	private static final String DATE_Y2K_LEADER = "191";
	
	/**
	 * Maps Integer property ID to its Integer type code; filled lazily by GetValueType and never
	 * emptied, so each property is opened at most once per instance.
	 */
	private XPHashtable         m_PropertyTypeCache     = new XPHashtable();
	
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory,
			PTDocumentType.class);
	/**
	 * The session is taken first because the locale is read from its settings; everything else
	 * starts at fixed defaults so a new instance is usable before any Serialize or Import.
	 */
	public PTDocumentType(IInternalManagedObjectServerContext spServerContext, InternalSession psession)
	{
		super(spServerContext, psession);
		// initialize values
		ptSession =psession.GetSession();

		// The locale string comes from a numbered session setting; the XPLocale built from it is
		// fixed for this instance's lifetime.
		String strLocale = ptSession.GetSettingsAsString(40);
		psession.GetIntlLocale();	
		locale = new XPLocale(strLocale);
		SetName("New Document Type");
		SetDescription("");
		// New document types start with full-text indexing on and the CLSID sentinel, so the
		// accessor getters refuse to answer until SetAccessorCLSID, Serialize or Import supplies a
		// value.
		m_bFullTextIndex     = true;
		m_bCheckForCardOverrideImageUUID  = true;
		// Each instance owns its own property map; Serialize persists it in a nested bag and
		// GetDirty consults its dirty state.
		PTPropertyMap PropertyMap = new PTPropertyMap(spServerContext, psession);
		m_spPropertyMap = PropertyMap;
		// create hashtables
		m_mapOverridesList = new  XPHashtable();
		m_mapDefaultList = new XPHashtable();
		m_varRequiredPropIDs = new XPArrayList();
		m_lApprovalSettings = 0;
		m_bstrAccessorCLSID = ACCESSORCLSIDNOTSET;
		m_bstrImageUUID = "";
	}
	/**
	 * With bStoring true every field is written into spBag, otherwise every field is read back,
	 * each with a fallback when the key is absent; base-class state is handled first in both
	 * directions.
	 */
	public void Serialize(IXPPropertyBag spBag, boolean bStoring)
	{
		super.Serialize(spBag, bStoring);
		IXPPropertyBag	spPropMapBag;
		// The cast relies on the property map being the PTPropertyMap created in the constructor,
		// which is used here through IPTPersist.
		IPTPersist         spPropMapPersist = (IPTPersist)m_spPropertyMap;
		if (bStoring)
		{
			PXINT_SAVE   (spBag, PT_DOCTYPE_APPROVAL_SETTINGS, m_lApprovalSettings);
			PXINT_SAVE   (spBag, PT_DOCTYPE_ACCESSOR_FORMAT_ID,  m_lAccessorFormatID);
			PXSTRING_SAVE(spBag, PT_DOCTYPE_ACCESSORCLSID_FIELD,  m_bstrAccessorCLSID);
			PXSTRING_SAVE(spBag, PT_DOCTYPE_IMAGE_UUID,  m_bstrImageUUID);
			if (null != m_spPropertyMap)
			{
				// The property map is saved into its own nested bag and stored under a single key,
				// so it loads back as one unit through spPropMapPersist.Load.
				spPropMapBag    = PortalObjectsFactory.CreatePropertyBag();
				spPropMapPersist.Save(spPropMapBag);
				PXPROPERTYBAG_SAVE(spBag, PT_DOCTYPE_PROPERTYMAP_FIELD, spPropMapBag);
			}
			// Overrides and defaults are stored as two-row arrays, row 0 holding IDs and row 1
			// values at the same column; for example overrides {5:"a", 9:7} become
			// [[5,9],["a",7]], column order following the hashtable's key order.
			Object[][]	vOverrides=GetOverridesList();
			PXARRAY2D_SAVE(spBag, PT_DOCTYPE_OVERRIDES, (Object[][])vOverrides);

			Object[][]	vDefaults=GetDefaultsList();
			PXARRAY2D_SAVE(spBag, PT_DOCTYPE_DEFAULTS, (Object[][])vDefaults);

			// Required IDs go out as a single-row array; an empty list produces a 1x0 array rather
			// than no entry.
			int	nSize = m_varRequiredPropIDs.GetSize();
			Object[][] arRequiredPropIDs = new Object[1][nSize];
			for(int i=0; i <nSize; i++)
			{
        arRequiredPropIDs[0][i] = m_varRequiredPropIDs.GetElement(i);
			}
																																											 
      PXARRAY2D_SAVE(spBag, PT_DOCTYPE_REQUIRED_FIELD, (Object[][])arRequiredPropIDs);
			// The boolean is stored as 1 or 0 and read back as true for any nonzero value.
			PXINT_SAVE(spBag, PT_DOCTYPE_INDEX, (int)(m_bFullTextIndex?1:0));
		}
		else
		{
			// Fallbacks when keys are absent: approval settings 0, format ID 0, the CLSID sentinel
			// and an empty image UUID.
			m_lApprovalSettings = PXINT_LOAD   (spBag, PT_DOCTYPE_APPROVAL_SETTINGS, 0);
			m_lAccessorFormatID  = PXINT_LOAD   (spBag, PT_DOCTYPE_ACCESSOR_FORMAT_ID,  0);
			m_bstrAccessorCLSID  = PXSTRING_LOAD(spBag, PT_DOCTYPE_ACCESSORCLSID_FIELD,  ACCESSORCLSIDNOTSET);
			m_bstrImageUUID  = PXSTRING_LOAD(spBag, PT_DOCTYPE_IMAGE_UUID,  "");
			spPropMapBag = null;
			// null is passed as the fallback, and the property map is loaded only when a non-null
			// bag comes back.
			spPropMapBag       = PXPROPERTYBAG_LOAD(spBag, PT_DOCTYPE_PROPERTYMAP_FIELD, spPropMapBag);
			if (null != spPropMapBag)
					spPropMapPersist.Load(spPropMapBag);
			
			Object[][] saOverrides = (Object[][])null;
			saOverrides = PXARRAY2D_LOAD(spBag, PT_DOCTYPE_OVERRIDES, saOverrides);
			if (saOverrides != null)
			{
				// The count comes from row 0, with values taken from row 1 at the same index; each
				// pair goes through SetOverrideValue, so string values are converted by property
				// type again and the object is marked dirty during load.
				int lCount = saOverrides[0].length;
				for (int i=0; i<lCount; i++)
				{
					int lPropertyID = XPConvert.ToInteger(saOverrides[0][i]);
					Object objValue = saOverrides[1][i];
					SetOverrideValue(lPropertyID, objValue);
				}
			}
			Object[][] saDefaults = (Object[][])null;
			saDefaults = PXARRAY2D_LOAD(spBag, PT_DOCTYPE_DEFAULTS, saDefaults);
			if (saDefaults != null)
			{
				// Defaults are restored the same way as overrides, through SetDefaultValue, which
				// may open each property to learn its type.
				int lCount = saDefaults[0].length;
				for (int i=0; i<lCount; i++)
				{
					int lPropertyID = XPConvert.ToInteger(saDefaults[0][i]);  
					SetDefaultValue(lPropertyID, saDefaults[1][i]);
				}
			}
			Object[][] objDefault = (Object[][])null;
      Object[][]objRequiredPropIDs = (Object[][])null;
			objRequiredPropIDs = PXARRAY2D_LOAD(spBag, PT_DOCTYPE_REQUIRED_FIELD, objDefault);
			// A missing array or a 1x0 array leaves the list untouched.
			if(objRequiredPropIDs != null && objRequiredPropIDs[0].length != 0)
			{
				// IDs are appended directly, without the property-existence check that
				// SetRequiredPropertyIDs applies.
				for(int i=0;i < objRequiredPropIDs[0].length; i++){
					m_varRequiredPropIDs.Add(objRequiredPropIDs[0][i]);
				}
			}
				m_bFullTextIndex = ((PXINT_LOAD(spBag, PT_DOCTYPE_INDEX, 0) != 0)?true:false);
		}
	}
	/**
	 * Constant class identifier for this object type, distinct from the 36 that Export writes into
	 * migration references for property IDs.
	 */
	public int GetClassID()
	{
		return 37;
	}
	/**
	 * Reads under the same lock that SetImageUUID writes under.
	 */
	public String GetImageUUID() 
	{
		try
		{
			synchronized( GetSynchronizeLock() )
			{
				return m_bstrImageUUID;
			}
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetImageUUID"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * The value is stored without checks and the object is marked dirty so the change is saved; a
	 * later SetAccessorCLSID overwrites it with the registry's value.
	 */
	public void SetImageUUID(String bstrImageUUID) 
	{
		try
		{
			synchronized( GetSynchronizeLock() )
			{
				m_bstrImageUUID = bstrImageUUID;
				SetDirty(true);
			}
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetImageUUID",
					"bstrImageUUID",bstrImageUUID});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Reports dirty when either the base object or the owned property map has changed, so edits
	 * made through the map returned by GetPropertyMap still lead to a save.
	 */
	public boolean GetDirty()
	{
		if (super.GetDirty())
			return true;
		IPTPersist	spPropMapPersist = (IPTPersist)m_spPropertyMap;
		if (spPropMapPersist.GetDirty())
			return true;
		return false;
	}
	/**
	 * When the field still holds the sentinel, ThrowException is invoked with an error code; any
	 * exception is logged and rethrown wrapped in an XPException.
	 */
	public String GetAccessorCLSID()
	{
		try
		{
			if (ACCESSORCLSIDNOTSET.equals(m_bstrAccessorCLSID))
				ThrowException("Error in PTDocumentType::GetAccessorCLSID, The Accessor CLSID has not been set",
					 -2147205117);
			return m_bstrAccessorCLSID;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetAccessorCLSID"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Needs an available session: opens the accessor registry, reads the format ID and image UUID
	 * from row 0 of the accessor's info, and stores the CLSID only after both reads succeed, so a
	 * failed lookup leaves the CLSID field as it was.
	 */
	public void SetAccessorCLSID( String bstrAccessorCLSID)
	{
		try
		{
			IPTAccessorRegistry      spAccReg;
			IPTQueryResult            spQueryResult;
			CheckSessionAvailable();
			spAccReg = (IPTAccessorRegistry) GetServerContext().GetSession().
				OpenRegistry(3);


			spQueryResult = spAccReg.GetAccessorInfo(bstrAccessorCLSID);
			// The format ID is assigned before the image UUID is read, so if the second read
			// throws, the format ID has already changed while the CLSID has not.
			m_lAccessorFormatID = spQueryResult.ItemAsInt(0, 1048576);
			m_bstrImageUUID = spQueryResult.ItemAsString(0, 524288);
			m_bstrAccessorCLSID = bstrAccessorCLSID;
			SetDirty(true);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetAccessorCLSID",
					"bstrAccessorCLSID",bstrAccessorCLSID});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}

	/**
	 * Returns the owned map itself, so callers editing it change this document type directly.
	 */
	public IPTPropertyMap GetPropertyMap()
	{
		try
		{
			return m_spPropertyMap;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetPropertyMap"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Guarded by the same sentinel check as GetAccessorCLSID; the value comes from
	 * SetAccessorCLSID, Serialize or Import.
	 */
	public int GetAccessorFormatID() 
	{
		try
		{
			if (ACCESSORCLSIDNOTSET.equals(m_bstrAccessorCLSID))
				ThrowException("Error in PTDocumentType::GetAccessorFormatID, The Accessor CLSID has not been set",
					 -2147205117);
			return m_lAccessorFormatID;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetAccessorFormatID"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Builds a fresh 2xn array from the current keys, IDs in row 0 and values in row 1; an empty
	 * map yields a 2x0 array, never null, which Serialize and Export rely on.
	 */
	public Object[][] GetDefaultsList() 
	{
		try
		{
			Object vID;
			Object vValue;
			int	 i;
			Object[]	objKeys = m_mapDefaultList.GetArray(0);
			int	lCount = objKeys.length;
			Object[][] saDefaultsList = new Object[2][lCount];

			for (i=0; i<lCount; i++)
			{
				vID = objKeys[i];
				vValue = m_mapDefaultList.GetElement(vID);

				saDefaultsList[0][i] = vID;
				saDefaultsList[1][i] = vValue;
			}
			return saDefaultsList;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetDefaultsList"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Empties every default and marks the object dirty; Import calls it before restoring defaults
	 * so only imported entries remain.
	 */
	public void ClearDefaults() 
	{
		try
		{
			m_mapDefaultList.Clear();
			SetDirty(true);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.ClearDefaults"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Each typed default getter fetches the raw value through GetDefaultValueAsObject and converts
	 * it with the matching Global helper.
	 */
	public int GetDefaultValueAsInt(int lPropertyID) 
	{
		try
		{
			Object vValue;
			vValue= GetDefaultValueAsObject(lPropertyID);
			return Global.GetAPIMethodValueAsInt(vValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetDefaultValueAsInt",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Formats by the stored value's class: Integer and Double through XPConvert, XPDateTime
	 * through the locale's short date style, and everything else, Float included, through
	 * Global.GetAPIMethodValueAsString.
	 */
	public String GetDefaultValueAsString(int lPropertyID) 
	{
		try
		{
			Object obj;
			obj = GetDefaultValueAsObject(lPropertyID);
			String val = null;
			if ( obj instanceof Integer ) 
			{
		      val = XPConvert.ToString(((Integer) obj).intValue());
			}
			else if ( obj instanceof Double ) 
			{
                 	val = XPConvert.ToString (((Double) obj).doubleValue());
			}
			else if ( obj instanceof XPDateTime ) 
			{
					// Style 3 is the same short style that convertStringToDate tries first, so a
					// date string set through SetDefaultValue is formatted back in that style.
					XPDateFormat shortFormat = XPDateFormat.GetDateInstance(3, locale, null);
                 	val = shortFormat.Format ((XPDateTime)obj);
			}			
			else
			{
				val = Global.GetAPIMethodValueAsString(obj);
			}
		 	return val ;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetDefaultValueAsString",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public XPDateTime GetDefaultValueAsXPDateTime(int lPropertyID) 
	{
		try
		{
			Object vValue;
			vValue = GetDefaultValueAsObject(lPropertyID);
			return Global.GetAPIMethodValueAsXPDateTime(vValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetDefaultValueAsXPDateTime",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public float GetDefaultValueAsFloat(int lPropertyID) 
	{
		try
		{
			Object vValue;
			vValue = GetDefaultValueAsObject(lPropertyID);
			return Global.GetAPIMethodValueAsFloat(vValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetDefaultValueAsFloat",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public double GetDefaultValueAsDouble(int lPropertyID) 
	{
		try
		{
			Object vValue;
			vValue = GetDefaultValueAsObject(lPropertyID);
			return Global.GetAPIMethodValueAsDouble(vValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetDefaultValueAsDouble",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public byte GetDefaultValueAsByte(int lPropertyID) 
	{
		try
		{
			Object vValue;
			vValue = GetDefaultValueAsObject(lPropertyID);
			return Global.GetAPIMethodValueAsByte(vValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetDefaultValueAsByte",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Looks up with an Integer key, matching the keys SetDefaultValue stores; a property with no
	 * default yields whatever GetElement returns for a missing key.
	 */
	public Object GetDefaultValueAsObject(int lPropertyID) 
	{
		try
		{
			return m_mapDefaultList.GetElement(new Integer(lPropertyID));
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetDefaultValueAsObject",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Primitive overloads box their argument and forward to the Object overload; only String
	 * values undergo type conversion there.
	 */
	public void SetDefaultValue(int lPropertyID, int pvValue) 
	{
		try
		{
			SetDefaultValue(lPropertyID, new Integer(pvValue));
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetDefaultValue",
					"lPropertyID",new Integer(lPropertyID),
					"pvValue",new Integer(pvValue)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Relies on the Object overload's own catch to log and wrap failures.
	 */
	public void SetDefaultValue(int lPropertyID, String pvValue) 
	{
		SetDefaultValue(lPropertyID, (Object)pvValue);
	}
	public void SetDefaultValue(int lPropertyID, XPDateTime pvValue) 
	{
		try
		{
			SetDefaultValue(lPropertyID, (Object)pvValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetDefaultValue",
					"lPropertyID",new Integer(lPropertyID),
					"pvValue",pvValue});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}	
	public void SetDefaultValue(int lPropertyID, float pvValue) 
	{
		try
		{
			SetDefaultValue(lPropertyID, new Float(pvValue));
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetDefaultValue",
					"lPropertyID",new Integer(lPropertyID),
					"pvValue",new Float(pvValue)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public void SetDefaultValue(int lPropertyID, double pvValue) 
	{
		try
		{
			SetDefaultValue(lPropertyID, new Double(pvValue));
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetDefaultValue",
					"lPropertyID",new Integer(lPropertyID),
					"pvValue",new Double(pvValue)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public void SetDefaultValue(int lPropertyID, byte pvValue) 
	{
		try
		{
			SetDefaultValue(lPropertyID, new Byte(pvValue));
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetDefaultValue",
					"lPropertyID",new Integer(lPropertyID),
					"pvValue",new Byte(pvValue)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * A null value removes the property's default; a String is converted by the property's type
	 * code; any other object is stored as given, and the object is marked dirty in every case.
	 */
	public void SetDefaultValue(int lPropertyID, Object vNewValue) 
	{
		try
		{
			synchronized( GetSynchronizeLock() )
			{
                                if(null == vNewValue)
					m_mapDefaultList.RemoveElement(new Integer(lPropertyID));
				else
				{
				// attempt to convert val to proper type here
				try
				{
					// Conversion by type code: 3 gives an Integer, 7 an XPDateTime through
					// convertStringToDate, 5 a Double, and any other code keeps the string; for
					// example "42" for a property of type 3 is stored as Integer 42.
					if (vNewValue instanceof String) {
				  String pvValue = (String) vNewValue;
				  // May open the property through the session on a cache miss, so the first
				  // default set for a property costs a lookup.
				  int proptype = GetValueType(lPropertyID);
				  switch (proptype) {
					  case 3:
					vNewValue = new Integer(XPConvert.ToInteger(pvValue));
					break;
					  case 7:
					vNewValue = convertStringToDate(pvValue);
					break;
					  case 5:
					vNewValue = new Double(XPConvert.ToDouble(pvValue));
					break;
					  default:
					vNewValue = pvValue;
					break;
				  }
				}
				}
				catch (Exception e) {
			  logger.Error("SetDefaultValue(): Could not covert {0} due to {1}", vNewValue, e);
				}
					m_mapDefaultList.PutElement(new Integer(lPropertyID), vNewValue);
				}
				// Marks dirty even when the removal targeted a property with no default.
				SetDirty(true);
			}
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetDefaultValue",
					"lPropertyID",new Integer(lPropertyID),
					"vNewValue",vNewValue});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Same flattening as GetDefaultsList, over the overrides map.
	 */
	public Object[][] GetOverridesList()
	{
		try
		{
			int	 i;
			Object  vID;
			Object  vValue;
			Object[]	 objKeys= m_mapOverridesList.GetArray(0);
			int	lCount = objKeys.length;
			Object[][] saOverridesList = new Object[2][lCount];
			for (i=0; i<lCount; i++)
			{
				vID      = objKeys[i];
				vValue   = m_mapOverridesList.GetElement(vID);
				saOverridesList[0][i]   = vID;
				saOverridesList[1][i] = vValue;
			}
			return saOverridesList;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetOverridesList"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Empties every override and marks dirty; Import calls it before restoring overrides.
	 */
	public void ClearOverrides()
	{
		try
		{
			m_mapOverridesList.Clear();
			SetDirty(true);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.ClearOverrides"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Each typed override getter fetches the raw value through GetOverrideValueAsObject and
	 * converts it with the matching Global helper.
	 */
	public int GetOverrideValueAsInt(int lPropertyID)
	{
		try
		{
			Object objValue;
			objValue = GetOverrideValueAsObject(lPropertyID);
			return Global.GetAPIMethodValueAsInt(objValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetOverrideValueAsInt",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Uses the same class-based formatting as GetDefaultValueAsString, dates in the locale's short
	 * style.
	 */
	public String GetOverrideValueAsString(int lPropertyID)
	{
		try
		{
			Object obj;
			obj = GetOverrideValueAsObject(lPropertyID);
			String val = null;
			if ( obj instanceof Integer ) 
			{
		      val = XPConvert.ToString(((Integer) obj).intValue());
			}
			else if ( obj instanceof Double ) 
			{
                 	val = XPConvert.ToString (((Double) obj).doubleValue());
			}
			else if ( obj instanceof XPDateTime ) 
			{
				XPDateFormat shortFormat = XPDateFormat.GetDateInstance(3, locale, null);
           	        	shortFormat.Format ((XPDateTime)obj); 
						val =  shortFormat.Format ((XPDateTime)obj); 
			}
			else
			{
				val = Global.GetAPIMethodValueAsString(obj);
			}
		 	return val ;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetOverrideValueAsString",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public XPDateTime GetOverrideValueAsXPDateTime(int lPropertyID)
	{
		try
		{
			Object objValue;
			objValue = GetOverrideValueAsObject(lPropertyID);
			return Global.GetAPIMethodValueAsXPDateTime(objValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetOverrideValueAsXPDateTime",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}	
	public float GetOverrideValueAsFloat(int lPropertyID)
	{
		try
		{
			Object objValue;
			objValue = GetOverrideValueAsObject(lPropertyID);
			return Global.GetAPIMethodValueAsFloat(objValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetOverrideValueAsFloat",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public double GetOverrideValueAsDouble(int lPropertyID)
	{
		try
		{
			Object objValue;
			objValue = GetOverrideValueAsObject(lPropertyID);
			return Global.GetAPIMethodValueAsDouble(objValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetOverrideValueAsDouble",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public byte GetOverrideValueAsByte(int lPropertyID)
	{
		try
		{
			Object objValue;
			objValue = GetOverrideValueAsObject(lPropertyID);
			return Global.GetAPIMethodValueAsByte(objValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetOverrideValueAsByte",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Integer-keyed lookup matching the keys SetOverrideValue stores.
	 */
	public Object GetOverrideValueAsObject(int lPropertyID)
	{
		try
		{
			return m_mapOverridesList.GetElement(new Integer(lPropertyID));
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetOverrideValueAsObject",
					"lPropertyID",new Integer(lPropertyID)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Primitive overloads box their argument and forward to the Object overload; only String
	 * values undergo type conversion.
	 */
	public void SetOverrideValue(int lPropertyID, int pvValue)
	{
		try
		{
			SetOverrideValue(lPropertyID, new Integer(pvValue));
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetOverrideValue",
					"lPropertyID",new Integer(lPropertyID),
					"pvValue",new Integer(pvValue)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public void SetOverrideValue(int lPropertyID, String pvValue)
	{
		try
		{
			SetOverrideValue(lPropertyID, (Object)pvValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetOverrideValue",
					"lPropertyID",new Integer(lPropertyID),
					"pvValue",pvValue});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public void SetOverrideValue(int lPropertyID, XPDateTime pvValue)
	{
		try
		{
			SetOverrideValue(lPropertyID, (Object)pvValue);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetOverrideValue",
					"lPropertyID",new Integer(lPropertyID),
					"pvValue",pvValue});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public void SetOverrideValue(int lPropertyID, float pvValue)
	{
		try
		{
			SetOverrideValue(lPropertyID, new Float(pvValue));
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetOverrideValue",
					"lPropertyID",new Integer(lPropertyID),
					"pvValue",new Float(pvValue)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public void SetOverrideValue(int lPropertyID, double pvValue)
	{
		try
		{
			SetOverrideValue(lPropertyID, new Double(pvValue));
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetOverrideValue",
					"lPropertyID",new Integer(lPropertyID),
					"pvValue",new Double(pvValue)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	public void SetOverrideValue(int lPropertyID, byte pvValue)
	{
		try
		{
			SetOverrideValue(lPropertyID, new Byte(pvValue));
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetOverrideValue",
					"lPropertyID",new Integer(lPropertyID),
					"pvValue",new Byte(pvValue)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Same null-removes, string-converts, otherwise-stores rules as SetDefaultValue, but without
	 * an outer catch, so failures outside the conversion step reach the caller as they were
	 * thrown.
	 */
	public void SetOverrideValue(int lPropertyID, Object vNewValue)
	{
			synchronized( GetSynchronizeLock() )
			{
				if(null == vNewValue)
					m_mapOverridesList.RemoveElement(new Integer(lPropertyID));
				else
				{
				// attempt to convert val to proper type here
				try
				{
				// Same type-code table as SetDefaultValue: 3 to Integer, 7 to XPDateTime, 5 to
				// Double, anything else kept as the string.
				if (vNewValue instanceof String) {
					  String pvValue = (String) vNewValue;
					  int proptype = GetValueType(lPropertyID);
					  switch (proptype) {
					  case 3:
							vNewValue = new Integer(XPConvert.ToInteger(pvValue));
							break;
					  case 7:
							vNewValue = convertStringToDate(pvValue);
							break;
					  case 5:
							vNewValue = new Double(XPConvert.ToDouble(pvValue));
							break;
					  default:
							vNewValue = pvValue;
							break;
					  }
					}
				}
				catch (Exception e) 
				{
					  logger.Error("SetOverrideValue(): Could not covert {0} due to {1}", vNewValue, e);
				}
					m_mapOverridesList.PutElement(new Integer(lPropertyID), vNewValue);
				}
				SetDirty(true);
			}
	}
	/**
	 * Writes base data through ExportBasic, then a PTDOCUMENTTYPE element holding the scalar
	 * fields, the local property map, OVERRIDES, DEFAULTS, required IDs and the index flag, in the
	 * order Import reads them; the whole export runs under the object lock.
	 */
	public IPTMigrationElement Export(IXPPropertyBag spMigrationConfigBag)
	{
		try
		{
			synchronized( GetSynchronizeLock() )
			{
				IPTMigrationElement spME;

				spME=MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
				boolean	bStoring = true;
				ExportBasic(spME, spMigrationConfigBag);
				spME.BeginComplexElement("PTDOCUMENTTYPE", bStoring);
				MigrationHelpers.PXINT_SAVE   (spME, PT_DOCTYPE_APPROVAL_SETTINGS, m_lApprovalSettings);
				MigrationHelpers.PXINT_SAVE   (spME, PT_DOCTYPE_ACCESSOR_FORMAT_ID,  m_lAccessorFormatID);
				spME.WriteSimpleElement(PT_DOCTYPE_ACCESSORCLSID_FIELD, m_bstrAccessorCLSID);
				spME.WriteSimpleElement(PT_DOCTYPE_IMAGE_UUID, m_bstrImageUUID);
				if (null!=m_spPropertyMap)
				{
					((PTPropertyMap)m_spPropertyMap).ExportLocalMap(spME, spMigrationConfigBag);
				}
				// Override IDs are written as migration references with dependency type 5 and
				// class 36, and values as a one-column array aligned by index; for example
				// {12:"x"} gives one reference with object ID 12 and one VALUE row holding "x".
				Object[][]vsaOverrides = GetOverridesList();
				if (null != vsaOverrides)
				{
					spME.BeginComplexElement("OVERRIDES", bStoring);
					int	lRows = vsaOverrides[0].length;				
					// An empty override map still writes an OVERRIDES element, but with no
					// references or values inside.
					if (lRows > 0)
					{
						MigrationReference[] mrArrOverrides = new MigrationReference[lRows];				
						Object[][] vsaOverrideValues = new Object[1][lRows];
						for (int i=0; i<lRows; i++)
						{
							mrArrOverrides[i] = new MigrationReference();
							mrArrOverrides[i].SetDependencyType(5);
							mrArrOverrides[i].SetClassID(36);
							mrArrOverrides[i].SetObjectID(XPConvert.ToInteger(vsaOverrides[0][i]));
							vsaOverrideValues[0][i] = vsaOverrides[1][i];
						}
						MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PROPERTYIDS", mrArrOverrides );
								String[]	asColumnNames = {"VALUE"};
						MigrationHelpers.PXARRAY2D_SAVE(spME, PT_DOCTYPE_OVERRIDES, "OVERRIDE", asColumnNames, vsaOverrideValues);
					}			
					spME.EndComplexElement("OVERRIDES");
				}
				// Defaults are written the same way as overrides, inside a DEFAULTS element, with
				// "DEFAULT" as the row name.
				Object[][]vsaDefaults = GetDefaultsList();
				if (null != vsaDefaults)
				{
					spME.BeginComplexElement("DEFAULTS", bStoring);
					int	lRows = vsaDefaults[0].length;				
					if (lRows > 0)
					{
						MigrationReference[] mrArrDefaults = new MigrationReference[lRows];				
						Object[][] vsaDefaultValues = new Object[1][lRows];
						for (int i=0; i<lRows; i++)
						{
							mrArrDefaults[i] = new MigrationReference();
							mrArrDefaults[i].SetDependencyType(5);
							mrArrDefaults[i].SetClassID(36);
							mrArrDefaults[i].SetObjectID(XPConvert.ToInteger(vsaDefaults[0][i]));
							vsaDefaultValues[0][i] = vsaDefaults[1][i];
						}
						MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PROPERTYIDS", mrArrDefaults );
								String[]	asColumnNames = {"VALUE"};
						MigrationHelpers.PXARRAY2D_SAVE(spME, PT_DOCTYPE_DEFAULTS, "DEFAULT", asColumnNames, vsaDefaultValues);
					}			
					spME.EndComplexElement("DEFAULTS");
				}
				// Required IDs use dependency type 1 rather than the 5 used for overrides and
				// defaults, are written directly inside PTDOCUMENTTYPE with no wrapper element,
				// and are omitted when the list is empty.
				if (null != m_varRequiredPropIDs)
				{
					int       lRows = m_varRequiredPropIDs.GetSize();
					if(lRows > 0)
					{
						MigrationReference[]   mrArrReqPropIDs = new MigrationReference[lRows];
						for (int i=0; i<lRows; i++)
						{
							mrArrReqPropIDs[i] = new MigrationReference();
							mrArrReqPropIDs[i].SetDependencyType(1);
							mrArrReqPropIDs[i].SetClassID(36);
							mrArrReqPropIDs[i].SetObjectID(XPConvert.ToInteger((Object) m_varRequiredPropIDs.GetElement(i)));
						}
						MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, PT_DOCTYPE_REQUIRED_FIELD, mrArrReqPropIDs);
					}
																																												 
				}
				// The literal name equals PT_DOCTYPE_INDEX, which Import reads.
				spME.WriteSimpleElement("PT_INDEX", m_bFullTextIndex?1:0);
				spME.EndComplexElement("PTDOCUMENTTYPE");
				return spME;
			}
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.Export",
					"spMigrationConfigBag",spMigrationConfigBag});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Reads back what Export wrote in the same order: base data, scalar fields, local property
	 * map, overrides, defaults, required IDs and the index flag, all under the object lock.
	 */
	public void Import(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag)
	{
		try
		{
			synchronized( GetSynchronizeLock() )
			{
				boolean	bStoring = false;
				ImportBasic(spME, spMigrationConfigBag);
				spME.BeginComplexElement("PTDOCUMENTTYPE", bStoring);
				m_lApprovalSettings = MigrationHelpers.PXINT_LOAD   (spME, PT_DOCTYPE_APPROVAL_SETTINGS, 0);
				m_lAccessorFormatID  = MigrationHelpers.PXINT_LOAD   (spME, PT_DOCTYPE_ACCESSOR_FORMAT_ID,  0);
				m_bstrAccessorCLSID = spME.ReadSimpleElementAsString(PT_DOCTYPE_ACCESSORCLSID_FIELD);
				m_bstrImageUUID  = spME.ReadSimpleElementAsString(PT_DOCTYPE_IMAGE_UUID);
								
                ((PTPropertyMap)m_spPropertyMap).ImportLocalMap(spME,spMigrationConfigBag);
			// Reset the overrides and the defaults list before importing each
			ClearOverrides();
					// The override list was just cleared, so afterwards only imported overrides
					// remain; the OVERRIDES block is optional.
					if (spME.ChildElementExists("OVERRIDES"))
					{
						spME.BeginComplexElement("OVERRIDES", bStoring);
						MigrationReference[] mrArrOverrides = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "PROPERTYIDS");
						// Values and references are paired by index, with the count taken from the
						// values row; entries whose resolved ID is zero or negative are skipped.
						if (0 < mrArrOverrides.length)
						{
							String[]	asColumnNames = {"VALUE"};
							Object[][] saOverrideValues = MigrationHelpers.PXARRAY2D_LOAD(spME, PT_DOCTYPE_OVERRIDES, "OVERRIDE", asColumnNames);
							int	lCount = saOverrideValues[0].length;
							int	lPropertyID;
							Object vValue;
							for (int i=0; i<lCount; i++)
							{
								vValue = saOverrideValues[0][i];
								lPropertyID = mrArrOverrides[i].GetObjectID();
								if (lPropertyID > 0)
								{
									try
									{
										// Goes through SetOverrideValue so string values are
										// converted to the property's type on the importing side.
										SetOverrideValue(lPropertyID, vValue);
									}
									catch (XPException e)
									{
										throw ThrowException("Error in PTDocumentType::Import, failed to restore Override Property 0x" + lPropertyID,
													 -2147467259);
									}
								}
							}
						}
						spME.EndComplexElement("OVERRIDES");
					}
			ClearDefaults();
					// Defaults follow the same steps as overrides, after ClearDefaults has emptied
					// the list.
					if (spME.ChildElementExists("DEFAULTS"))
					{
						spME.BeginComplexElement("DEFAULTS", bStoring);
						MigrationReference[] mrArrDefaults = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "PROPERTYIDS");
						if (0 < mrArrDefaults.length)
						{
							String[]	asColumnNames = {"VALUE"};
							Object[][] saDefaultValues = MigrationHelpers.PXARRAY2D_LOAD(spME, PT_DOCTYPE_DEFAULTS, "OVERRIDE", asColumnNames);
							int	lCount = saDefaultValues[0].length;
							int	lPropertyID;
							Object vValue;
							for (int i=0; i<lCount; i++)
							{
								vValue = saDefaultValues[0][i];
								lPropertyID = mrArrDefaults[i].GetObjectID();
								if (lPropertyID > 0)
								{
									try
									{
										SetDefaultValue(lPropertyID, vValue);
									}
									catch (XPException e)
									{
										throw ThrowException("Error in PTDocumentType::Import, failed to restore Override Property 0x" + lPropertyID,
													-2147467259);
									}
								}
							}
						}
						spME.EndComplexElement("DEFAULTS");
					}
				// When the array is empty the existing required list is kept; otherwise positions
				// with non-positive IDs stay null and the list is replaced through
				// SetRequiredPropertyIDs, which drops IDs unknown to the session.
				MigrationReference[]	mrArrReqPropIDs = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME,PT_DOCTYPE_REQUIRED_FIELD);
				if (0 < mrArrReqPropIDs.length)
				{
					int	lRows = mrArrReqPropIDs.length;
					Object[][]		vsa = new Object[1][lRows];
					for(int i=0; i < lRows; i++)
					{
						if (mrArrReqPropIDs[i].GetObjectID() > 0)
							vsa[0][i] = new Integer(mrArrReqPropIDs[i].GetObjectID());
					}
				
					try
					{
						SetRequiredPropertyIDs(vsa);
					}
					catch(XPException e)
					{
						throw ThrowException("", -2147467259);
					}
				}
					// The index flag is read last, just before the element is closed, matching
					// Export's order.
					m_bFullTextIndex = (spME.ReadSimpleElementAsInt(PT_DOCTYPE_INDEX) != 0);

				spME.EndComplexElement("PTDOCUMENTTYPE");
			}
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.Import",
					"spME",spME,
					"spMigrationConfigBag",spMigrationConfigBag});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}

	public boolean GetFullTextIndex()
	{
		try
		{
			return m_bFullTextIndex;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetFullTextIndex"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Stored under the object lock and marked dirty; Serialize and Export save it as 1 or 0.
	 */
	public void SetFullTextIndex(boolean bindexit)
	{
		try
		{
			synchronized( GetSynchronizeLock() )
			{
				m_bFullTextIndex = bindexit;
				SetDirty(true);
			}
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetFullTextIndex",
					"bFullTextIndex",new Boolean(bindexit)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Copies the list into a fresh 1xn array; an empty list gives a 1x0 array, the same shape
	 * Serialize stores.
	 */
	public Object[][] GetRequiredPropertyIDs() 
	{
		try {
			Object[] objRequiredPropIDs = m_varRequiredPropIDs.ToArray();
			Object[][] objResult = new Object[1][objRequiredPropIDs.length];
			for(int i=0; i<objRequiredPropIDs.length; i++)
			{
				objResult[0][i] = objRequiredPropIDs[i];
			}
			return objResult;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetRequiredPropertyIDs"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Rejects a null argument or any shape other than exactly one row with at least one column,
	 * such as 1x0, then replaces the list with only those input IDs that match a property known to
	 * the session, keeping input order and duplicates.
	 */
	public void SetRequiredPropertyIDs(Object[][] saReqProps)
	{
		try {
			if(null == saReqProps)
				throw ThrowException("ERROR in PTDocumentType::SetRequiredPropertyIDs: null argument.", -2147024809);
		
			if ( 1 != saReqProps.length || 0 >= saReqProps[0].length)
			{
				throw ThrowException("ERROR in PTDocumentType::SetRequiredPropertyIDs: expected arg array of column = 1 and row > 0. "
									+ " Input is col = " + saReqProps.length + " and row = " + saReqProps[0].length, -2147024809);
		
			}
			CheckSessionAvailable();
			//get propmanager
			IPTSession spISession = GetServerContext().GetSession();
			IPTObjectManager spIManager = spISession.GetProperties();
			Object[][] varEmpty  = (Object[][])null;
			// Queries the session's property manager; column 1 of each returned row is read below
			// as a property ID.
			IPTQueryResult spIQueryResult = spIManager.Query(1, -1,
													   16, 0, -1, varEmpty);
			int lNumRows = spIQueryResult.RowCount();
			int lPropID = 0;
			// Acts as a set of known property IDs, so each client ID is checked with one lookup
			// instead of scanning the query result.
			XPHashtable mapPropIDs = new XPHashtable();
			int lRowIndex = 0;
			for(; lRowIndex < lNumRows; lRowIndex++)
			{
				lPropID = spIQueryResult.ItemAsInt(lRowIndex,1);
				mapPropIDs.PutElement(new Integer(lPropID), Boolean.TRUE);
			}
			lNumRows = saReqProps[0].length;
			m_varRequiredPropIDs = new XPArrayList();
			for(lRowIndex = 0; lRowIndex < lNumRows ; lRowIndex++)
			{
				int lPropIDFromClient = XPConvert.ToInteger(saReqProps[0][lRowIndex]);
				// Unknown IDs are logged at info level and dropped rather than failing the call;
				// for example input [7, 999] with only 7 known stores [7].
				if(!mapPropIDs.ContainsKey(new Integer(lPropIDFromClient))){
					logger.Info("In PTDocumentType::SetRequiredPropertyIDs, the argument contains unknown PropertyID ('{0}'.)  This ID will not be stored", new Integer(lPropIDFromClient));
				}
				else
					m_varRequiredPropIDs.Add(saReqProps[0][lRowIndex]);
			}
			SetDirty(true);
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetRequiredPropertyIDs",
					"saReqProps",saReqProps});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Approval settings are kept as an opaque integer, persisted by Serialize and Export and
	 * restored by Serialize loading and Import.
	 */
	public int GetApprovalSettings()
	{
		try
		{
			return m_lApprovalSettings;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetApprovalSettings"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Stored under the object lock and marked dirty.
	 */
	public void SetApprovalSettings(int lApprovalSettings)
	{
		try
		{
			synchronized( GetSynchronizeLock() )
			{
				m_lApprovalSettings = lApprovalSettings;
				SetDirty(true);
			}
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.SetApprovalSettings",
					"lApprovalSettings",new Integer(lApprovalSettings)});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Asks the accessor registry for the common fields of the current accessor; it fails while the
	 * CLSID holds the sentinel and requires an available session.
	 */
	public IPTQueryResult GetCommonFields()
	{
		try
		{
			IPTAccessorRegistry      spAccReg;
			IPTQueryResult              spQueryResult;
			if (ACCESSORCLSIDNOTSET.equals(m_bstrAccessorCLSID))
				ThrowException("Error in PTDocumentType::GetCommonFields, The Accessor CLSID has not been set.  Returning PT_E_NOTINITIALIZED"
				   ,-2147205117);
			CheckSessionAvailable();
			IPTServerContext spServerContext = GetServerContext();
			spAccReg = (IPTAccessorRegistry) spServerContext.GetSession().
				OpenRegistry(3);
			spQueryResult = spAccReg.GetCommonFields(m_bstrAccessorCLSID);
			return spQueryResult;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetCommonFields"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}

	// Card override image UUID for this Document Type, looked up in the PTDocTypeInfo table
	public String GetCardOverrideImageUUID()
	{
		try
		{
			String bstrCardOverrideImageUUID = "" ;  // default for none specified
			// While the flag is true every call queries again; a successful query leaves the flag
			// set, so only a failure stops later queries.
			if ( m_bCheckForCardOverrideImageUUID )
			{
				// Check only once whether the PTDocTypeInfo table exists before
				// checking whether there are any entries in it for this Document Type.
				try
				{
					String    strSQL    = DirPkgSQL.GetQuery ("QUERY_CARD_OVERRIDE_IMAGEUIID");
					IOKDBCursor       spCursor  = GetInternalSession().CreateCursor (strSQL);
					int               lObjectID = GetServerContext().GetObjectID ();
					// Binds this object's ID as the query's first parameter; only the first row of
					// the result is read.
					spCursor.SetInt (0, lObjectID);

					IOKDBResultSet    spResultSet   = spCursor.Open (-1);
					IOKDBRow   spRow          = spResultSet.GetRow (0);
					if ( null != spRow )
						bstrCardOverrideImageUUID = spRow.GetString ("CardImageUUID");
					else  // table exists but no entry for this Doc Type
						logger.Info("No Card Override Image specified for this Document Type - the PTDocTypeInfo table does exist but there is no entry for this Document Type.");
				}
				catch (Exception e )
				{
					// PTDocTypeInfo table doesn't exist - log a message in case
					// a problem with database access is the cause.

					logger.Info("No Card Override Image specified for this Document Type - the PTDocTypeInfo table probably doesn't exist.");
					// Any exception clears the flag, whether the table is missing or the database
					// failed, so later calls return the empty default.
					m_bCheckForCardOverrideImageUUID = false ;
				}
			}
			return bstrCardOverrideImageUUID;
		}
		catch (Exception e)
		{
			String message = Global.DescribeFuncForError(e, new Object[]{"PTDocumentType.GetCardOverrideImageUUID"});
			logger.Warn(e, message);
			throw XPException.GetInstance(message, e);
		}
	}
	/**
	 * Tries the locale's short, medium, long and full date styles in that order and returns the
	 * first successful parse; parse errors are swallowed, and if all four fail the error is logged
	 * and null is returned.
	 */
	private XPDateTime convertStringToDate(String val) 
	{
    	XPDateTime theDate = null;	
		XPDateFormat fullFormat = XPDateFormat.GetDateInstance(0, locale, null);
		XPDateFormat longFormat = XPDateFormat.GetDateInstance(1, locale, null);
		XPDateFormat medFormat = XPDateFormat.GetDateInstance(2, locale, null);
		XPDateFormat shortFormat = XPDateFormat.GetDateInstance(3, locale, null);
		
		try {
      		theDate = shortFormat.Parse(val);
		}
    	catch (XPException e) {
		}		
    	if ( theDate == null ) 
		{
			try {
         			theDate = medFormat.Parse (val);
			}
        	catch (XPException e) {
			}
			if ( theDate == null ) 
			{
				try {
         				theDate = longFormat.Parse (val);
				} 
        		catch (XPException e) {
				}
				if (theDate == null) 
				{
					try {
         			theDate = fullFormat.Parse(val);
					} 
        		catch (XPException e) {
				}
					if (theDate == null)
						logger.Error("convertStringToDate(): could not convert {0} to date", val);
				}
			}
		}			
		return theDate;
     }
	/**
	 * Returns the cached type code when present; otherwise it opens the property through the
	 * session, caches its type and returns it, so a property type that changes later is not seen
	 * by this instance.
	 */
	public int GetValueType(int nPropertyID) 
	{
    Object objFound = m_PropertyTypeCache.GetElement(new Integer(nPropertyID));
    if (null != objFound) 
		{
      return XPConvert.ToInteger(objFound);
    }

    IPTProperty ptProperty = (IPTProperty)(ptSession.GetProperties().Open(nPropertyID, false));
    int nType = ptProperty.GetType();

    m_PropertyTypeCache.PutElement(new Integer(nPropertyID), new Integer(nType));
    return nType;
  	}
}
