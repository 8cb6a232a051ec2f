/*
 * Holds one property value of a directory card as a field value plus an optional override value,
 * with typed getters and setters over both. The typed getters read the object form and convert it
 * through Global, and the GetValueAs* family returns the override when one is set and the field
 * value otherwise. Once EnableCardMapping links a parent card, reads and writes of properties that
 * card maps go to the card, and the local values are cleared. All state access is guarded by the
 * lock from GetSynchronizeLock, and public failures are logged as warnings and rethrown as
 * XPException.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCardPropertyValue;
import com.lansadex.server.IPTProperty;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Every public accessor follows the same pattern: it catches any exception, builds a description
 * with Global.DescribeFuncForError, logs it as a warning and rethrows it wrapped in XPException.
 */
public class PTCardPropertyValue extends PTBasePersist  implements IPTCardPropertyValue
{

	private static final OpenLogger logger=OpenLogService.GetLogger(PortalLogComponents.Directory,PTCardPropertyValue.class);
	
	/**
	 * Parent card set only by EnableCardMapping; while null, mapped lookups cannot be served.
	 */
	private PTCard                 m_pParentCard;
	/**
	 * False from construction until EnableCardMapping is called; CheckMappingEnabled reads it to
	 * choose between card storage and local fields.
	 */
	private boolean                m_bMapped;
	/**
	 * When true, SetOverrideValue refuses new overrides; the one-argument EnableCardMapping sets
	 * it to true.
	 */
	private boolean                m_bDisableOverrideValue;
	private int                    m_nPropertyID;
	/**
	 * Local field value, used only when the property is not mapped to the parent card.
	 */
	private Object                 m_vFieldValue;
	/**
	 * A non-null override takes priority over the field value in GetValueAsObject and
	 * GetPropertyType.
	 */
	private Object                 m_vOverrideValue;
	/**
	 * Property definition looked up once at construction; may be null, in which case
	 * GetPropertyType infers the type from the stored value.
	 */
	private   IPTProperty m_Property;
	
	private PTCardPropertyValues m_parentCollection;
	
	/**
	 * The constructor leaves mapping off and overrides allowed, so all reads and writes use the
	 * two local values until EnableCardMapping is called.
	 */
	public PTCardPropertyValue(PTCardPropertyValues collection, int nPropertyID, Object vFieldValue, Object vOverrideValue) 
	{
		m_parentCollection = collection;
        m_bMapped = false;//no card mappings for initial parent
        m_bDisableOverrideValue = false;
        m_pParentCard = null;
        m_nPropertyID = nPropertyID;
        m_vFieldValue = vFieldValue;
        m_vOverrideValue = vOverrideValue;
        // Resolved here because later calls to GetPropertyType read it and do not look it up
        // again.
        m_Property = collection.FindProperty(nPropertyID);
	}

	public Object GetFieldValueAsObject() 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				Object rVal = null;
				// CheckMappingEnabled runs first so that a mapped value with no parent card is
				// reported before the card is used.
				boolean bMapped = CheckMappingEnabled();
		
				// Being mapped is not enough on its own: the card must also map this particular
				// property ID, otherwise the local field value is returned.
				if (bMapped && m_pParentCard.IsMappedProperty(m_nPropertyID))
				{
					rVal = m_pParentCard.GetMappedPropertyValue(m_nPropertyID);
				}
				else
				{
					rVal = m_vFieldValue;
				}
				return rVal;
			}
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetFieldValueAsObject");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	/**
	 * Each typed getter reads the object form first and leaves the conversion, and any failure
	 * from it, to the matching Global.GetAPIMethodValueAs helper.
	 */
	public double GetFieldValueAsDouble() 
	{
		try
		{
			return Global.GetAPIMethodValueAsDouble(GetFieldValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetFieldValueAsDouble");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public float GetFieldValueAsFloat() 
	{
		try
		{
			return Global.GetAPIMethodValueAsFloat(GetFieldValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetFieldValueAsFloat");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public int GetFieldValueAsInt() 
	{
		
		try
		{
			return Global.GetAPIMethodValueAsInt(GetFieldValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetFieldValueAsInt");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public XPDateTime GetFieldValueAsXPDateTime() 
	{
		
		try
		{
			return Global.GetAPIMethodValueAsXPDateTime(GetFieldValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetFieldValueAsXPDateTime");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public String GetFieldValueAsString() 
	{
		
		try
		{
			return Global.GetAPIMethodValueAsString(GetFieldValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetFieldValueAsString");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	/**
	 * Reports the inverse of the disable flag, so a value built by the constructor reports true
	 * until mapping disables it.
	 */
	public boolean GetOverrideEnabled()
	{
		
		try
		{
			synchronized(GetSynchronizeLock())
			{
				return (! m_bDisableOverrideValue);
			}
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetOverrideEnabled");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public Object GetOverrideValueAsObject()
	{
		
		try
		{
			synchronized(GetSynchronizeLock())
			{
				// Called only for its mapping check; the override itself is always held locally,
				// even when the property is mapped.
				CheckMappingEnabled();
				return(m_vOverrideValue);
			}
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetOverrideValueAsObject");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public double GetOverrideValueAsDouble()
	{
		
		try
		{
			return Global.GetAPIMethodValueAsDouble(GetOverrideValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetOverrideValueAsDouble");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public float GetOverrideValueAsFloat()
	{
		
		try
		{
			return Global.GetAPIMethodValueAsFloat(GetOverrideValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetOverrideValueAsFloat");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public int GetOverrideValueAsInt()
	{
		
		try
		{
			return Global.GetAPIMethodValueAsInt(GetOverrideValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetOverrideValueAsInt");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public XPDateTime GetOverrideValueAsXPDateTime()
	{
		
		try
		{
			return Global.GetAPIMethodValueAsXPDateTime(GetOverrideValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetOverrideValueAsXPDateTime");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public String GetOverrideValueAsString()
	{
		
		try
		{
			return Global.GetAPIMethodValueAsString(GetOverrideValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetOverrideValueAsString");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	/**
	 * Even the ID read goes through the mapping check, so a mapped value that has lost its card
	 * reports an error here too.
	 */
	public int GetPropertyID()
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				CheckMappingEnabled();
				return(m_nPropertyID);
			}
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetPropertyID");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	/**
	 * The GetValueAs* getters convert the effective value, meaning the override when set and the
	 * field value otherwise.
	 */
	public double GetValueAsDouble()
	{
		
		try
		{
			return Global.GetAPIMethodValueAsDouble(GetValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetValueAsDouble");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public float GetValueAsFloat()
	{
	
		try
		{
			return Global.GetAPIMethodValueAsFloat(GetValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetValueAsFloat");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public int GetValueAsInt()
	{
	
		try
		{
			return Global.GetAPIMethodValueAsInt(GetValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetValueAsInt");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public XPDateTime GetValueAsXPDateTime() 
	{
	
		try
		{
			return Global.GetAPIMethodValueAsXPDateTime(GetValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetValueAsXPDateTime");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public String GetValueAsString() 
	{
	
		try
		{
			return Global.GetAPIMethodValueAsString(GetValueAsObject());
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetValueAsString");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

		public Object GetValueAsObject() 
		{
		
		try
		{
			synchronized(GetSynchronizeLock())
			{
				// The override check below reads the field directly, and Java monitors are
				// reentrant, so the nested getters locking again do not block as long as
				// GetSynchronizeLock returns the same object.
				CheckMappingEnabled();
		
				// Null means no override; for example, override null with field 12 returns 12,
				// while override 20 returns 20 whatever the field holds.
				if (m_vOverrideValue != null)
				{
					return GetOverrideValueAsObject();
				}
				else
				{
					return GetFieldValueAsObject();
				}
			}
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.GetValueAsObject");
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public void SetFieldValue(XPDateTime vFieldValue) 
	{
		
		try
		{
			// Null is rejected before storage, so GetValueAsObject cannot mistake a stored null
			// for a field value; the comment below names the error code.
			if (null == vFieldValue)
			{
				// invalid argument error code
				throw ThrowException("PTCardPropertyValue::SetFieldValue, Cannot set card property value to NULL." , -2147024809);
			}
		
			SetFieldValueInternal(vFieldValue);
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.SetFieldValue", "vFieldValue",vFieldValue);
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public void SetFieldValue(String vFieldValue) 
	{
		
		try
		{
			if (null == vFieldValue)
			{
				// invalid argument error code
				throw ThrowException("PTCardPropertyValue::SetFieldValue, Cannot set card property value to NULL." , -2147024809);
			}
		
			SetFieldValueInternal(vFieldValue);
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.SetFieldValue", "vFieldValue",vFieldValue);
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public void SetFieldValue(double vFieldValue) 
	{
		
		try
		{
			// Primitive setters box the value, and the boxed type (Double, Float or Integer) is
			// what GetPropertyType later infers when no property definition exists.
			SetFieldValueInternal(new Double(vFieldValue));
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.SetFieldValue", "vFieldValue",new Double(vFieldValue));
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public void SetFieldValue(float vFieldValue) 
	{
		
		try
		{
			SetFieldValueInternal(new Float(vFieldValue));
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.SetFieldValue", "vFieldValue",new Float(vFieldValue));
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public void SetFieldValue(int vFieldValue) 
	{
		
		try
		{
			SetFieldValueInternal(new Integer(vFieldValue));
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.SetFieldValue", "vFieldValue",new Integer(vFieldValue));
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}


	/**
	 * SetFieldValue
	 * Set the field value for the card value.
	 * the value must be set to the right data type or it wont be set.
	 * @param Object - the value to set.
	 * 
	 */
	public void SetFieldValue(Object value)
	{
		// Conversion failures in each branch are logged rather than rethrown, so a caller gets no
		// exception when the value cannot be converted and the stored value stays as it was.
		try
		{
			switch (GetPropertyType())
			{
				// Tries an XPDateTime as is, then a String parsed against the date formats, and
				// finally, if neither yielded a date, a conversion to a long used to construct an
				// XPDateTime.
				case 7: // date
					XPDateTime val = null;
					if (value instanceof XPDateTime)
					{
						val = (XPDateTime)value;
						this.SetFieldValue(val);
					}
					else if (value instanceof String)
					{
						val = convertStringToDate((String)value);
						if (val != null) 
						{
							this.SetFieldValue(val);
						}
						else
						{
							logger.Error("SetFieldValue(): Could not covert {0} to XPDateTime", value);
						}
					}
					// Reached also when the String parse failed, so a numeric string gets a second
					// attempt through XPConvert.ToLong.
					if (val == null)
					{
						try
						{
							val = new XPDateTime(XPConvert.ToLong(value));
							this.SetFieldValue(val);
						}
						catch (Exception e)
						{
							logger.Error(e, "SetFieldValue(): Could not covert {0} to XPDateTime.", value);
						}
					}
					break;
					
				// The converted value is passed back through SetFieldValue, so storage still goes
				// through the mapping-aware internal setter.
				case 3: // integer
					try
					{
						this.SetFieldValue(XPConvert.ToInteger(value));
					}
					catch (Exception e)
					{
						logger.Error(e, "SetFieldValue(): Could not covert {0} to long", value);
					}
					break;
			
				case 5: // double
					try
					{
						this.SetFieldValue(XPConvert.ToDouble(value));
					}
					catch (Exception e)
					{
						logger.Error(e, "SetFieldValue(): Could not covert {0} to double", value);
					}
					break;
					
				// Covers text (8) and unknown types (0); only String values are stored here, and
				// any other object is logged with the type number.
				default:
					if (value instanceof String)
					{
						this.SetFieldValue((String)value);
					}
					else
					{
						logger.Error("SetFieldValue(): unknown type " + GetPropertyType(), value);
					}
			}
		}
		catch (Exception e)
		{
			// Catches failures outside the per-branch handlers, including those raised by
			// GetPropertyType.
			logger.Error(e, "SetFieldValue(): Could not covert {0} due to {1}", value);
		}
		// Runs after every path, including logged failures, so the value is marked dirty even when
		// nothing was stored.
		this.SetDirty(true);
		return;
	}


	/**
	 * SetFieldValueInternal
	 * set the value to the right container 
	 * either the mapped card or the field member
	 * @param Object - the value to set.
	 */
	public void SetFieldValueInternal(Object vFieldValue) 
	{
		// Unlike the public setters, this method performs no null check and does not wrap
		// exceptions, so callers must validate the value first.
		synchronized(GetSynchronizeLock())
		{
			boolean bMapped = CheckMappingEnabled();
			
			// Mirrors the read path in GetFieldValueAsObject, so a value written for a mapped
			// property can be read back from the card.
			if (bMapped && m_pParentCard.IsMappedProperty(m_nPropertyID))
			{
				m_pParentCard.SetMappedPropertyValue(m_nPropertyID, vFieldValue);
			}
			else
			{
				m_vFieldValue = vFieldValue;
			}
			// Marks the value as changed whichever container received the write.
			SetDirty(true);
		}
	}

	/**
	 * Each typed overload boxes or casts its argument and routes it to the Object overload, which
	 * applies the disable check.
	 */
	public void SetOverrideValue(XPDateTime parm1) 
	{
		
		try
		{
			SetOverrideValue((Object)	parm1);
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.SetOverrideValue", "parm1",parm1);
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public void SetOverrideValue(String parm1) 
	{
		
		try
		{
			SetOverrideValue((Object)	parm1);
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.SetOverrideValue", "parm1",parm1);
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public void SetOverrideValue(double parm1) 
	{
		
		try
		{
			Object oparm1 = new Double(parm1);
			SetOverrideValue((Object)	oparm1);
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.SetOverrideValue", "parm1",new Double(parm1));
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public void SetOverrideValue(float parm1) 
	{
		
		try
		{
			Object oparm1 = new Float(parm1);
			SetOverrideValue((Object)	oparm1);
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.SetOverrideValue", "parm1",new Float(parm1));
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public void SetOverrideValue(int parm1) 
	{
		
		try
		{
			Object oparm1 = new Integer(parm1);
			SetOverrideValue((Object)	oparm1);
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.SetOverrideValue", "parm1",new Integer(parm1));
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	public void SetOverrideValue(Object vOverrideValue)
	{
		
		try
		{
			synchronized(GetSynchronizeLock())
			{
				CheckMappingEnabled();
				
				// Passes an access-denied error to ThrowException when overrides are disabled by
				// mapping; the comment below names the code.
				if (true == m_bDisableOverrideValue)
				{
					// access denied error code
					ThrowException("Override value not available.",-2147024891);
				}
				// A null argument is stored as is, which clears the override so the field value
				// becomes effective again.
				m_vOverrideValue = vOverrideValue; 
				SetDirty(true);
			}
		}
		catch (Exception ex)
		{
			String description = Global.DescribeFuncForError(ex,"PTCardPropertyValue.SetOverrideValue", "vOverrideValue",vOverrideValue);
			logger.Warn(ex, description);
			throw XPException.GetInstance(description, ex);
		}
	}

	/**
	 * Not locked at this level; the getters it calls take the lock on their own.
	 */
	public int GetPropertyType()
	{
		CheckMappingEnabled();
		
		// A known property definition takes priority over any type inferred from the value.
		if(m_Property != null)
		{
			return m_Property.GetType();
		}
		else
		{
			// Inference looks at the effective value: the override if set, otherwise the field
			// value.
			Object value;
			if (m_vOverrideValue != null)
			{
				value =  GetOverrideValueAsObject();
			}
			else
			{
				value = GetFieldValueAsObject();
			}
			
			if (value instanceof String)
			{
				return 8; // text
			}
			if (value instanceof Integer)
			{
				return 3; // integer
			}
			if (value instanceof XPDateTime)
			{
				return 7; // date
			}
			if (value instanceof Double || value instanceof Float)
			{
				return 5; // double
			}
		}
			
		// Returned for null or any other object type; SetFieldValue(Object) treats 0 through its
		// default branch.
		return 0;
	}
	
	/**
	 * The one-argument form always disables overrides.
	 */
	public void EnableCardMapping(PTCard pCard) 
	{
		EnableCardMapping(pCard, true);
	}

	public void EnableCardMapping(PTCard pCard, boolean bDisableOverrideValue) 
	{
		m_pParentCard = pCard;
        m_bMapped = true;
        m_bDisableOverrideValue = bDisableOverrideValue;
        // Both local values are cleared, so unmapped properties read null until they are set
        // again, and any earlier override is dropped.
        m_vFieldValue = null;
        m_vOverrideValue = null;
	}

	/**
	 * CheckMappingEnabled 
	 * Check for mapping of the property to a card
	 * @return true if mapped 
	 */
	public boolean CheckMappingEnabled() 
	{
		// Central guard called by nearly every accessor before touching state.
		synchronized(GetSynchronizeLock())
		{
			if (false == m_bMapped)
			{
				return false;
			}
	
			// Passes an access-denied error to ThrowException when mapping is on but the card
			// reference is null.
			if (null == m_pParentCard)
			{
				// access denied error code
				ThrowException("Card no longer available.",-2147024891);
			}
	
			return true;
		}
	}

	@Override
	public void Serialize(IXPPropertyBag bag, boolean storing) {
	}
	
	
	/**
	 * Tries each format in order and stops at the first successful parse; a parse failure simply
	 * moves on to the next format.
	 */
	private XPDateTime convertStringToDate(String val)
	{
		XPDateFormat[] formats = GetDateTimeFormats();
		XPDateTime theDate = null;
		int count =0;
		while ( count < formats.length && theDate == null)
		{
			try
			{
				// An XPException from Parse means only that this format did not match, so it is
				// swallowed and the loop continues.
				theDate = formats[count].Parse(val);
			}
			catch (XPException e)
			{
			}
			count++;
			
		}
		// Returns null on failure; SetFieldValue(Object) then falls back to the numeric
		// conversion.
		if (theDate == null)
		{
			logger.Error("convertStringToDate(): could not convert {0} to date", val);
		}
		return theDate;
	}
	
	
	/**
	 * Style sizes passed to XPDateFormat; each one is combined with every other for date-time
	 * formats and also used alone for date-only formats.
	 */
	private static int [] formatSizes = {0,1,2,3};	
    private XPDateFormat[] GetDateTimeFormats()	
	{	
		// With four sizes this allocates 4 * 4 + 4 = 20 slots: 16 date-time formats followed by 4
		// date-only formats.
		XPDateFormat[] arrFormats =new XPDateFormat[ (formatSizes.length * formatSizes.length) +  formatSizes.length];
		int formatIndex = 0;
		for (int count1= 0; count1< formatSizes.length; count1++)
		{
			for (int count2= 0; count2< formatSizes.length; count2++)
			{
				// The date-time combinations fill slots 0 to 15, so they are tried before any
				// date-only format.
				arrFormats[formatIndex++] = XPDateFormat.GetDateTimeInstance(formatSizes[count1],formatSizes[count2]);
			}
		}
		//date only
		for (int count= 0; count< formatSizes.length; count++)
		{
			// Date-only formats fill the last four slots, 16 to 19, and parse strings that carry
			// no time part.
			arrFormats[formatIndex++] =XPDateFormat.GetDateInstance(formatSizes[count]);
		}
		return arrFormats;
	}
		
}
