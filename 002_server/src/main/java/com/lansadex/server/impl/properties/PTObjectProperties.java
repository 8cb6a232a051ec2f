/*
 * Reads and writes one object's property values, which live in a string value table and an integer
 * reference table, and carries them through migration export and import. The Get methods call
 * InternalQueryData, which binds session, object and access parameters into a query, turns the
 * rows into columns and converts each value by its value type. The Set methods check the stored
 * access level, convert the input with ValidatePropertyData and pass it to the static
 * InternalSetData, which writes every row in one transaction. Export reads both tables through the
 * Get methods and saves migration elements. Import reads those elements back, drops unresolved
 * property references and calls the Set methods, so imported data passes the same access checks.
 * Value type 9 is encrypted on write and masked on read.
 */
package com.lansadex.server.impl.properties;

import com.lansadex.openfoundation.security.IXPCrypto;
import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.security.XPCryptoType;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPBase64Coder;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectProperties;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.PropInfo;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.users.PTUserGroup;

//*****************************************************************************
//* PTObjectProperties Class
//*****************************************************************************
public class PTObjectProperties extends PTBase
                                implements IPTObjectProperties
{
	// private implementation definitions

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Property, PTObjectProperties.class);
			
	/**
	 * Used as the row index of property IDs in the two-row arrays given to the Set methods, and as
	 * the column index of property IDs in query results, where PROPERTYID is always selected
	 * first.
	 */
	private static final int PROPDATA_OBJECTID_COL = 0; // this matches the order of property ids in the arrays passed to SetData (e.g. PROPERTYID=0, VALUE=1)
	/**
	 * Row or column holding the value; VALUE is the second entry of the PropInfo table and is
	 * always selected, so it lands at index 1.
	 */
	private static final int PROPDATA_PROP_VALUE_COL = 1;
	/**
	 * Property IDs whose queried value UpdateNameAndDescriptionInPropData replaces with the name
	 * and description given to the constructor.
	 */
	private static final int PROP_OBJECTID_NAME = 0x1;
	private static final int PROP_OBJECTID_DESCRIPTION = 0x2;

	/**
	 * Maps each selectable property-info bit to the SQL column text spliced into the query; the
	 * pcm, pd and p aliases must exist in that query text. The fixed indexes used later (value at
	 * 1, name at 2, isLocalized at 3) assume columns come back in this entry order.
	 */
	private static final PropInfo[] g_arPropertyPropInfo =
	{
		new PropInfo(1, "pcm.PROPERTYID AS PROPERTYID"),
		new PropInfo(67108864, "pd.VALUE"),
		new PropInfo(16, "p.NAME"),
		new PropInfo(8, "p.ISLOCALIZED"),
		new PropInfo(65536, "p.VALUETYPE"),
		new PropInfo(262144, "p.HREF"),
		new PropInfo(524288, "p.READONLYVALUE"),
		new PropInfo(1048576, "p.REFCLASS"),
		new PropInfo(2097152, "p.MULTIVALUED"),
		new PropInfo(4194304, "p.VISIBLE"),
		new PropInfo(8388608, "p.MANDATORY"),
		new PropInfo(16777216, "p.PICKTYPE"),
	};
	/**
	 * Same entries in the same order as g_arPropertyPropInfo, except that the VALUE bit yields the
	 * literal NULL, so the two column lists built from one mask have matching width and positions.
	 */
	private static final PropInfo[] g_arPropertyPropInfoNullValueColumn =
	{
		g_arPropertyPropInfo[0],
		new PropInfo(67108864, "NULL"),
		g_arPropertyPropInfo[2],
		g_arPropertyPropInfo[3],
		g_arPropertyPropInfo[4],
		g_arPropertyPropInfo[5],
		g_arPropertyPropInfo[6],
		g_arPropertyPropInfo[7],
		g_arPropertyPropInfo[8],
		g_arPropertyPropInfo[9],
		g_arPropertyPropInfo[10],
		g_arPropertyPropInfo[11],
	};

	/**
	 * Table names are substituted into query text; InternalQueryData, InternalUpdateValue and
	 * InternalAddValue also compare against them to choose string or integer handling.
	 */
	public static final String SQL_TABLE_PROPERTY_DATA = "PTPROPERTYDATA";
	public static final String SQL_TABLE_PROPERTY_DATA_REF = "PTPROPERTYDATA_REF";
	/**
	 * Session, object identity and the caller's access level are fixed at construction; every
	 * query and write of this instance uses them, and the Set methods test the stored access level
	 * against 7 rather than rechecking it.
	 */
	private InternalSession m_InternalSession;
	private int m_classID;
	private int m_objectID;
	private int m_accessLevel;
	/**
	 * A non-empty name or description overrides the stored value of property 1 or 2 in query
	 * results; both are read by length, so they must not be null when a query returns those
	 * properties.
	 */
	private String m_name;
	private String m_description;

	//*************************************************************************
	// GetPropertyData method
	//*************************************************************************
  
	public IPTQueryResult GetPropertyData(int propIDMask)
	{
		// Property ID 0 asks InternalQueryData for every property in the string table; a failure
		// is logged at warn level with the method name and mask, then rethrown as an XPException.
		try
		{
			return InternalQueryData(SQL_TABLE_PROPERTY_DATA, propIDMask, 0);
		}
		catch(Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[]{"PTObjectProperties.GetPropertyData",
				"propIDMask", new Integer(propIDMask)} );
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText,exc);
		}
	}

	//*************************************************************************
	// GetPropertyRefData method
	//*************************************************************************
  
	public IPTQueryResult GetPropertyRefData(int propIDMask)
	{
		// Same as GetPropertyData but against the reference table, whose values are integer object
		// IDs.
		try
		{
			return InternalQueryData(SQL_TABLE_PROPERTY_DATA_REF, propIDMask, 0);
		}
		catch(Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[]{"PTObjectProperties.GetPropertyRefData",
				"propIDMask", new Integer(propIDMask)} );
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText,exc);
		}
	}

	//*************************************************************************
	// GetSinglePropertyData method
	//*************************************************************************
  
	public IPTQueryResult GetSinglePropertyData(int propertyID, int propIDMask)
	{
		// A nonzero property ID narrows the query to that property; passing 0 here returns all
		// properties, exactly as GetPropertyData does.
		try
		{
			return InternalQueryData(SQL_TABLE_PROPERTY_DATA, propIDMask, propertyID);
		}
		catch(Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[]{"PTObjectProperties.GetSinglePropertyData",
				"propertyID", new Integer(propertyID), "propIDMask", new Integer(propIDMask)} );
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText,exc);
		}
	}

	//*************************************************************************
	// GetSinglePropertyRefData method
	//*************************************************************************
  
	public IPTQueryResult GetSinglePropertyRefData(int propertyID, int propIDMask)
	{
		// Single-property query against the reference table; passing 0 again means all properties.
		try
		{
			return InternalQueryData(SQL_TABLE_PROPERTY_DATA_REF, propIDMask, propertyID);
		}
		catch(Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[]{"PTObjectProperties.GetSinglePropertyRefData",
				"propertyID", new Integer(propertyID), "propIDMask", new Integer(propIDMask)} );
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText,exc);
		}
	}

	//*************************************************************************
	// SetPropertyData method
	//*************************************************************************
  
	public void SetPropertyData(Object[][] propertyData)
	{
		// Row 0 carries property IDs and row 1 the values, matched by index. The object-level
		// check against 7 fails the whole call, whereas the per-property level chosen below is
		// checked row by row in InternalSetData, where a failing row is only skipped.
		try
		{
			// check the dimensions of the array
			OpenCode.Assert(2 == propertyData.length);
			// make sure user has access to modify properties
			if(m_accessLevel < 7)
				throw ThrowException("Error in PTObjectProperties::SetPropertyData. "
						+ "User does not have access level required to modify the object's property data.", -2147024891);
      // determine baseline permission level required to modify the property
			int nRequiredPropertyLevel;
			// Editing one's own class-1 object lowers the per-property requirement from 3 to 1.
			if(CurrentUserAccessingSelfUserObject())
				nRequiredPropertyLevel = 1;
			else
				nRequiredPropertyLevel = 3;
			// clean up array
			Object[][] validatedData = ValidatePropertyData(propertyData, false);
			// make call to internal function
			InternalSetData(m_InternalSession, m_objectID, m_classID, SQL_TABLE_PROPERTY_DATA, validatedData, nRequiredPropertyLevel);
		}
		catch(Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc,
				new Object[]{"PTObjectProperties.SetPropertyData", "propertyData", propertyData} );
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText,exc);
		}
	}

	//*************************************************************************
	// SetPropertyRefData method
	//*************************************************************************
  
	public void SetPropertyRefData(Object[][] propertyData)
	{
		// Same flow as SetPropertyData, but ValidatePropertyData coerces values to integers and
		// they are written to the reference table.
		try
		{
			// check the dimensions of the array
			OpenCode.Assert(2 == propertyData.length);
			// make sure user has access to modify properties
			if(m_accessLevel < 7)
				throw ThrowException("Error in PTObjectProperties::SetPropertyRefData. "
						+ "User does not have access level required to modify the object's property data.", -2147024891);
      // determine baseline permission level required to modify the property
			int nRequiredPropertyLevel;
			if(CurrentUserAccessingSelfUserObject())
				nRequiredPropertyLevel = 1;
			else
				nRequiredPropertyLevel = 3;
			// clean up array
			Object[][] validatedData = ValidatePropertyData(propertyData, true);
			// make call to internal function
			InternalSetData(m_InternalSession, m_objectID, m_classID, SQL_TABLE_PROPERTY_DATA_REF, validatedData, nRequiredPropertyLevel);
		}
		catch(Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc,
				new Object[]{"PTObjectProperties.SetPropertyRefData", "propertyData", propertyData} );
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText,exc);
		}
	}

	//*************************************************************************
	// Export method
	//*************************************************************************
	
	public void Export(IPTMigrationElement migrationElement)
	{
		// Holds the instance lock for the whole export so Export and Import on this instance do
		// not interleave. Layout written: EODDATA containing EODSTRINGDATA and EODREFERENCEDATA,
		// each with NUMITEMS and, only when that count is above zero, the arrays Import reads back
		// under the same names.
		try
	    {
			synchronized(GetSynchronizeLock())
			{
				boolean bStoring = true;
				migrationElement.BeginComplexElement("EODDATA", bStoring);
					// handle EODStringData
					migrationElement.BeginComplexElement("EODSTRINGDATA", bStoring);
						// 67108865 is VALUE (67108864) plus PROPERTYID (1), both of which
						// InternalQueryData forces anyway, so no optional column is requested.
						int propID = 67108865;
						IPTQueryResult spQR = GetPropertyData(propID);
						int numRows = spQR.RowCount();
						if(numRows > 0)
						{
							XPArrayList migrationReferencesList = new XPArrayList(numRows); //  array of migration references for objects
							XPArrayList valuesList = new XPArrayList(numRows); //  array of values
							for(int i=0; i<numRows; i++)
							{
								// Items are read by property-info ID, 67108864 for VALUE and 1 for
								// PROPERTYID. Rows without a stored value are skipped, so NUMITEMS
								// counts only exported pairs; 5 rows of which 2 are null give
								// NUMITEMS 3. Index i of the reference list and the value list
								// stays paired.
								Object propertyValue = spQR.ItemAsObject(i, 67108864);
								if(null != propertyValue)
								{
									int objectID = spQR.ItemAsInt(i, 1);
									MigrationReference migrationReference = new MigrationReference();
									migrationReference.SetDependencyType(17);
									migrationReference.SetClassID(36);
									migrationReference.SetObjectID(objectID);
									migrationReferencesList.Add(migrationReference);
									valuesList.Add(propertyValue);
								}
							}
							int numActualItems = migrationReferencesList.GetSize();
							if(!migrationReferencesList.IsEmpty())
							{
								// Values are laid out as one row of numActualItems entries;
								// ImportGetPropertyData reads them back from row 0.
								Object[][] valuesArray = new Object[1][numActualItems];
								for(int i=0; i<numActualItems; i++)
									valuesArray[ 0 ][ i ] = valuesList.GetElement(i);
								MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(migrationElement, "EODPROPERTYOBJECTS", migrationReferencesList); // for objects
								String[] columnNames = new String[]{ "EODPROPERTYVALUE" };
								MigrationHelpers.PXARRAY2D_SAVE(migrationElement, "EODPROPERTYVALUEARRAY", "VALUE", columnNames, valuesArray);
							}
							// Written even when zero, so Import always finds a count and skips the
							// arrays that were not saved.
							MigrationHelpers.PXINT_SAVE(migrationElement, "NUMITEMS", numActualItems);
						}
						else
						{
							numRows = 0;
							MigrationHelpers.PXINT_SAVE(migrationElement, "NUMITEMS", numRows);
						}
					migrationElement.EndComplexElement("EODSTRINGDATA");
					// handle EODReferenceData
					migrationElement.BeginComplexElement("EODREFERENCEDATA", bStoring);
						// 68157441 is VALUE (67108864) plus REFCLASS (1048576) plus PROPERTYID
						// (1); REFCLASS supplies the class of each referenced object.
						int propID1 = 68157441;
						IPTQueryResult spQR1 = GetPropertyRefData(propID1);
						int numRows1 = spQR1.RowCount();
						if(numRows1 > 0)
						{
							XPArrayList propMigrationReferencesList = new XPArrayList(numRows1); //  array of migration references for objects array
							XPArrayList propRefMigrationReferencesList = new XPArrayList(); //  array of migration references for references array

							for(int i=0; i<numRows1; i++)
							{
								Object propertyRefObjectID = spQR1.ItemAsObject(i, 67108864);  // from PTPROPERTYDATA_REF
								int propertyObjectID = spQR1.ItemAsInt(i, 1);
								// Rows with no referenced object, and the property with ID 74, are
								// left out of the export.
								if (null != propertyRefObjectID && (74 != propertyObjectID))
								{
									// Each kept row adds two references to parallel lists: the
									// property object, and the referenced object with its class
									// from REFCLASS. Import pairs them again by index.
									MigrationReference mRefProperties = new MigrationReference();
									mRefProperties.SetDependencyType(17);
									mRefProperties.SetClassID(36);
									mRefProperties.SetObjectID(propertyObjectID);
									propMigrationReferencesList.Add(mRefProperties);
									int propertyRefClassID = spQR1.ItemAsInt(i, 1048576);
									MigrationReference migrationReferencePropertyRef = new MigrationReference();
									migrationReferencePropertyRef.SetDependencyType(17);
									migrationReferencePropertyRef.SetClassID(propertyRefClassID);
									migrationReferencePropertyRef.SetObjectID(XPConvert.ToInteger(propertyRefObjectID));
									propRefMigrationReferencesList.Add(migrationReferencePropertyRef);
								}
							}
							int numActualItems = propMigrationReferencesList.GetSize();
							if(!propMigrationReferencesList.IsEmpty() )
							{
								MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(migrationElement, "EODPROPERTYOBJECTS", propMigrationReferencesList); // for objects
								MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(migrationElement, "EODPROPERTYREFERENCES", propRefMigrationReferencesList); // for references
							}
							// Counts kept rows, not queried rows.
							MigrationHelpers.PXINT_SAVE(migrationElement, "NUMITEMS", numActualItems);
						}
						else
						{
							numRows1 = 0;
							MigrationHelpers.PXINT_SAVE(migrationElement, "NUMITEMS", numRows1);
						}
					migrationElement.EndComplexElement("EODREFERENCEDATA");
				migrationElement.EndComplexElement("EODDATA");
			}
		}
		catch(Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[]{"PTObjectProperties.Export",
				"migrationElement", migrationElement});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText,exc);
		}
	}

	//*************************************************************************
	// ImportGetNumResolvedProperties method
	//*************************************************************************
	
	private int ImportGetNumResolvedProperties(MigrationReference[] migrationReferenceArray)
	{
		// Entries whose object ID is zero are logged as dropped and not counted; null input counts
		// as zero.
		if(migrationReferenceArray == null)
			return 0;
		int numResolvedEOD = 0;
		// first, resolve objectIDs
		for(int index=0; index<migrationReferenceArray.length; index++)
		{
			int propertyID = migrationReferenceArray[index].GetObjectID();
			if(propertyID != 0)
				numResolvedEOD++;
			else
				logger.Warn(Global.ReplaceTokens("PTObjectProperties.Import: Dropped missing property classID={0},objectID={1}",
										migrationReferenceArray[index].GetClassID(),
										migrationReferenceArray[index].GetObjectID()));
		}
		return numResolvedEOD;
	}
	//*************************************************************************
	// ImportGetPropertyData method
	//*************************************************************************
	
	private Object[][] ImportGetPropertyData(MigrationReference[] migrationReferenceArray,
											   Object[][] propertyValuesArray,
											   MigrationReference[] propertyReferenceArray)
	{
		// Sizes the output to the number of nonzero property IDs, then copies each kept entry with
		// the value from the same source index, closing the gaps left by dropped ones. Example:
		// property IDs [12, 0, 15] with values [a, b, c] give [[12, 15], [a, c]].
		int numResolvedProperties =	ImportGetNumResolvedProperties(migrationReferenceArray);
		// With neither source there is nothing to pair; an empty two-row array still passes
		// SetPropertyData's dimension check.
		if(propertyValuesArray == null && propertyReferenceArray == null)
		{
			logger.Error("PTObjectProperties.Import: Internal error when attempting to GetPropertyData: both the property values and property references were null.");
			Object[][] emptyPropertyData = new Object[2][0];
			return emptyPropertyData;
		}
		Object[][] propertyData = new Object[2][numResolvedProperties];
		int propertyDataIndex = 0;
		for(int migrationReferenceIndex=0; migrationReferenceIndex<migrationReferenceArray.length; migrationReferenceIndex++)
		{
			int propertyID = migrationReferenceArray[migrationReferenceIndex].GetObjectID();
			if(propertyID != 0)
			{
				// The count and this loop apply the same nonzero test, so this limit is only
				// reached if they disagree; the partly filled array is then returned as it is.
				if(propertyDataIndex >= propertyData[0].length)
				{
					logger.Error("PTObjectProperties.Import: Internal error while iterating over migration references: index exceeded number of resolved properties.");
					return propertyData;
				}
				propertyData[PROPDATA_OBJECTID_COL][propertyDataIndex] = new Integer(propertyID);
				// String data takes its value from row 0 of the loaded single-row array. Reference
				// data instead takes the resolved object ID of the matching referenced object,
				// which is written even when it is 0.
				if(propertyValuesArray != null)
				{
					Object propertyValue = propertyValuesArray[PROPDATA_OBJECTID_COL][ migrationReferenceIndex ];
					propertyData[PROPDATA_PROP_VALUE_COL][propertyDataIndex] = propertyValue;
				}
				else
				{
					int referenceObjectID = propertyReferenceArray[migrationReferenceIndex].GetObjectID();
					propertyData[PROPDATA_PROP_VALUE_COL][ propertyDataIndex ] = new Integer(referenceObjectID);
				}
				propertyDataIndex++;
			}
		}
		return propertyData;
	}

	//*************************************************************************
	// Import method
	//*************************************************************************
	
	public void Import(IPTMigrationElement migrationElement)
	{
		// A missing EODDATA means nothing is imported. Each section loads its arrays only when
		// NUMITEMS is above zero, mirroring Export, and writes through the public Set methods, so
		// access checks and value conversion apply to imported data too.
		try
		{
			synchronized(GetSynchronizeLock())
			{
				boolean bStoring = false;
				if(migrationElement.ChildElementExists("EODDATA"))
				{
					migrationElement.BeginComplexElement("EODDATA", bStoring);
					// handle EODStringData
						migrationElement.BeginComplexElement("EODSTRINGDATA", bStoring);
							// A missing NUMITEMS defaults to 0, which skips the section.
							int numItems = MigrationHelpers.PXINT_LOAD(migrationElement, "NUMITEMS", 0);
							if(numItems > 0)
							{
								// get Property Objects as migration references
								MigrationReference[] migrationReferenceArray = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(migrationElement, "EODPROPERTYOBJECTS");
								// get property values
								String[] columnNames = new String[]{ "EODPROPERTYVALUE" }; // attribute names to extract
								// Read with the same element and column names that Export used.
								Object[][] valuesArray = MigrationHelpers.PXARRAY2D_LOAD(migrationElement, "EODPROPERTYVALUEARRAY", "VALUE", columnNames);
								// get the resolved object ids and cleanup array
								Object[][] propertyData = ImportGetPropertyData(migrationReferenceArray, valuesArray, null);
								// write the property data
								SetPropertyData(propertyData);
							}
						migrationElement.EndComplexElement("EODSTRINGDATA");
						// handle EODReferenceData
						migrationElement.BeginComplexElement("EODREFERENCEDATA", bStoring);
							numItems = MigrationHelpers.PXINT_LOAD(migrationElement, "NUMITEMS", 0);
							if(numItems > 0)
							{
								// get Property Objects as migration references
								MigrationReference[] propMigrationReferencesArray = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(migrationElement, "EODPROPERTYOBJECTS");
								// get Property Reference Objects as migration references
								MigrationReference[] propRefMigrationReferencesArray = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(migrationElement, "EODPROPERTYREFERENCES");
								// Passing null values makes ImportGetPropertyData take each value
								// from the matching entry of the reference array.
								Object[][] propertyRefData = ImportGetPropertyData(propMigrationReferencesArray, (Object[][]) null, propRefMigrationReferencesArray);
								// write the property data
								SetPropertyRefData(propertyRefData);
							}
						migrationElement.EndComplexElement("EODREFERENCEDATA");
					migrationElement.EndComplexElement("EODDATA");
				}
			}
		}
		catch(Exception exc)
		{
			String errorText = Global.DescribeFuncForError(exc, new Object[]{"PTObjectProperties.Import",
				"migrationElement", migrationElement});
			logger.Warn(exc, errorText);
			throw XPException.GetInstance(errorText,exc);
		}
	}

	//*************************************************************************
	// Constructor
	//*************************************************************************
  
	public PTObjectProperties(InternalSession internalSession, int classID, int objectID, int accessLevel, String name, String description)
	{
		// Nothing is validated here; name and description are read later by length.
		m_InternalSession = internalSession;
		m_classID = classID;
		m_objectID = objectID;
		m_accessLevel = accessLevel;
		m_name = name;
		m_description = description;
	}
	
	//*************************************************************************
	// CheckForSingleValuedProperty
	//*************************************************************************
	
	private static boolean CheckForSingleValuedProperty(InternalSession internalSession, int propertyID)
	{
		// True when the single-valued check query returns a row for the property; InternalSetData
		// runs the same query inline because it also needs the value type from that row.
		IOKDBCursor spCursor = internalSession.CreateCursor(PropertyPkgSQL.GetQuery("CHECK_FOR_SINGLE_VALUED_PROPERTY"));
		spCursor.SetInt(0, propertyID); 
		IOKDBResultSet results = spCursor.Open(1);
		return !results.IsEmpty();
	}

	//*************************************************************************
	// CurrentUserAccessingSelfUserObject
	//*************************************************************************
	
	private boolean CurrentUserAccessingSelfUserObject()
	{
		// Class ID 1 with an object ID equal to the session's current user ID; both Set methods
		// and InternalQueryData use this to lower the required per-property level from 3 to 1.
		return (1 == m_classID) &&
			   (m_InternalSession.GetSessionInfo().GetCurrentUserID() == m_objectID );
	}

	//*************************************************************************
	// InternalDeleteValue
	//*************************************************************************
  
	private static boolean InternalDeleteValue(InternalSession internalSession, String dataTable, int objectID,
							int nClassID, int propertyID,
							IOKDBTransaction transContext)
	{
		// Binds object, class and property but no page, so every page of a multi-valued property
		// is removed at once. Runs in the caller's transaction and returns whether any row was
		// deleted, which the callers here ignore.
		String strSQL = Global.ReplaceTokens(PropertyPkgSQL.GetQuery("DELETE_PROPERTY_DATA"), dataTable);
		IOKDBCommand spCommand = internalSession.CreateCommand(strSQL);
		spCommand.SetInt( 0, objectID);
		spCommand.SetInt( 1, nClassID);
		spCommand.SetInt( 2, propertyID);
		int nAffectedRows = spCommand.Execute(transContext);
		return (0 < nAffectedRows);		
	}

	//*************************************************************************
	// InternalUpdateValue
	//*************************************************************************
	
	private static boolean InternalUpdateValue(InternalSession internalSession, String dataTable, int objectID,
							int classID, int propertyID, Object propertyValue, int pageID,
							IOKDBTransaction transContext)
	{
		// Overwrites the value at one page. The string table binds the value as text and the
		// reference table as an integer, matching ValidatePropertyData's coercion. Returns false
		// when no row matched, which InternalSetData takes as the cue to insert instead.
		String strSQL = Global.ReplaceTokens(PropertyPkgSQL.GetQuery("UPDATE_PROPERTY_DATA"), dataTable);
		IOKDBCommand spCommand = internalSession.CreateCommand(strSQL);
		if(SQL_TABLE_PROPERTY_DATA.equals(dataTable))
			spCommand.SetString( 0, XPConvert.ToString(propertyValue));
		else
			spCommand.SetInt( 0, XPConvert.ToInteger(propertyValue));
		spCommand.SetInt( 1, objectID);
		spCommand.SetInt( 2, classID);
		spCommand.SetInt( 3, propertyID);
		spCommand.SetInt( 4, pageID);
		int nAffectedRows = spCommand.Execute(transContext);
		return (0 < nAffectedRows);		
	}

	//*************************************************************************
	// InternalAddValue
	//*************************************************************************
  
	private static boolean InternalAddValue(InternalSession internalSession, String dataTable, int objectID,
						int classID, int propertyID, Object propertyValue, int pageID,
						IOKDBTransaction transContext)
	{
		String strSQL = null;
		if(SQL_TABLE_PROPERTY_DATA.equals(dataTable))
			strSQL = Global.ReplaceTokens(PropertyPkgSQL.GetQuery("INSERT_PROPERTY_DATA"), dataTable);
		else
			strSQL = Global.ReplaceTokens(PropertyPkgSQL.GetQuery("INSERT_PROPERTY_DATA_REF"), dataTable);
		// Each table has its own insert query. The bind order here (object, page, value, class,
		// property) differs from the update's and must match the insert query text.
		IOKDBCommand spCommand = internalSession.CreateCommand(strSQL);
		spCommand.SetInt( 0, objectID);
		spCommand.SetInt( 1, pageID);
		if(SQL_TABLE_PROPERTY_DATA.equals(dataTable))
			spCommand.SetString( 2, XPConvert.ToString(propertyValue));
		else
			spCommand.SetInt( 2, XPConvert.ToInteger(propertyValue));
		spCommand.SetInt( 3, classID);
		spCommand.SetInt( 4, propertyID);
		int nAffectedRows = spCommand.Execute(transContext);
		return (0 < nAffectedRows);		
	}

	//*************************************************************************
	// UpdateSearchStatus method
	//*************************************************************************

	private static boolean UpdateSearchStatus(InternalSession internalSession, int objectID, int classID, IOKDBTransaction transContext)
	{
		// Class 17 uses a separate query bound by object ID only; every other class binds object
		// and class. Returns whether a row changed, and InternalSetData only logs a false result.
		IOKDBCommand spCommand;
		if(17 == classID)
		{
			spCommand = internalSession.CreateCommand(PropertyPkgSQL.GetQuery("UPDATE_FOLDER_STATUS"));
			spCommand.SetInt(0, objectID);
		}
		else
		{
			spCommand = internalSession.CreateCommand(PropertyPkgSQL.GetQuery("UPDATE_SEARCH_STATUS"));
			spCommand.SetInt(0, objectID);
			spCommand.SetInt(1, classID);
		}
		int nAffectedRows = spCommand.Execute(transContext);
		return (0 < nAffectedRows);		
	}

	//*************************************************************************
	// InternalSetData method
	//*************************************************************************
  
	public static void InternalSetData(InternalSession internalSession, int objectID, int classID,
							String dataTable, Object[][] propertyData, int requiredPropertyLevel)
	{
		// Writes all rows in one transaction: any Throwable rolls everything back and is rethrown,
		// and the commit runs only after the loop and the search-status update finish. Rows for
		// one multi-valued property must be consecutive, because a change of property ID deletes
		// all its stored values and restarts page numbering.
		IOKDBTransaction transContext = null;
		try
		{
			// turn transactions on
			transContext = internalSession.BeginTrans();
      // setup some variables
      int prevPropertyID = 0;
			int pageID = 0;  // page of values (in English this is the zero-indexed value of which entry in a multi-valued property)
			// loop through each property and do the insert
			for(int i = 0 ; i < propertyData[ PROPDATA_OBJECTID_COL ].length ; i++)
			{
        // extract the currently modified property
				int propertyID = XPConvert.ToInteger(propertyData[ PROPDATA_OBJECTID_COL  ][ i ]);
				// check access to the property
				PTPropertyCacheEntry cacheEntry = (PTPropertyCacheEntry)(Global.GetCache(36)).FindOrCreateObjectCheckSecurity(propertyID, internalSession);
				// The per-property level comes from the property's cache entry for this session; a
				// row below the required level is only logged and skipped, and the rest of the
				// batch still runs.
				if(cacheEntry.GetAccessLevel(internalSession.GetSession()) >= requiredPropertyLevel)
				{
					// extract and clean up the value
					Object propertyValue = propertyData[ PROPDATA_PROP_VALUE_COL  ][ i ];
          // look for a single valued property
					IOKDBCursor spCursor = internalSession.CreateCursor(PropertyPkgSQL.GetQuery("CHECK_FOR_SINGLE_VALUED_PROPERTY"));
					// One query per row; a returned row both marks the property single-valued and
					// carries its value type in column 0.
					spCursor.SetInt( 0, propertyID);
					IOKDBResultSet results = spCursor.Open(1);
					if(!results.IsEmpty()) // this is A SINGLE VALUED property
					{							
						int propertyType = results.GetRow(0).GetInt(0); // get the valueType
						// Value type 9 is stored AES-128 encrypted with the property's
						// Base64-encoded key from the cache entry. The mask string is exempt, so
						// the masked value a query returns can be sent back without replacing the
						// stored secret.
						if(9 == propertyType)
						{
							// the masked placeholder is not encrypted
							if(null != propertyValue && !propertyValue.equals("********"))
							{
								IXPCrypto provAES = XPCrypto.GetInstance(XPCryptoType.AES_128);
								byte[] key = XPBase64Coder.Decode(cacheEntry.GetEncryptionKey());
								String sEncryptedValue = provAES.Encrypt(XPConvert.ToString(propertyValue), key);
								propertyValue = sEncryptedValue;
							}
						}
						// Single-valued properties always sit at page 0. A null value, including
						// an empty string that ConvertDataValueToDBType turned into null, deletes
						// the stored row.
						pageID=0;
						if(null == propertyValue) // delete case
							InternalDeleteValue(internalSession, dataTable, objectID, classID, propertyID, transContext);
						else // update case
						{
							// do not do update if we have passed in the "********" string
							if(9 != propertyType || !propertyValue.equals("********"))
							{
								// Updating first and inserting only when nothing matched creates a
								// missing row without duplicating an existing one.
								boolean updatedValue = InternalUpdateValue(internalSession, dataTable, objectID, classID, propertyID, propertyValue, pageID, transContext);
								// check if any rows actually got updated
								if(!updatedValue)
									InternalAddValue(internalSession, dataTable, objectID, classID, propertyID, propertyValue,pageID, transContext); // if no rows were updated so add
							}
						}
					}
					else  // this is A MULTI VALUED property
					{
						// Example: rows (5,"a"), (5,"b"), (6,"x") with 5 multi-valued delete 5's
						// values, add "a" at page 0 and "b" at page 1, then move on to 6. A null
						// value adds nothing and leaves the page counter alone, so sending just
						// (5, null) clears the property.
						if(propertyID != prevPropertyID)
						{
							pageID=0;
							InternalDeleteValue(internalSession, dataTable, objectID, classID, propertyID, transContext); // delete all values for multivalued property if in new property
						}
						if(null != propertyValue)
						{
							InternalAddValue(internalSession, dataTable, objectID, classID, propertyID, propertyValue, pageID, transContext); // add values
							pageID++;
						}
					}
					// For class 1 objects, each written property is also flagged through
					// PTUserGroup in the same transaction.
					if(classID == 1)
						PTUserGroup.SetPropertyIsDirty(internalSession, transContext, propertyID);
				}
				else
					logger.Warn("Error in PTObjectProperties::InternalSetData." 
								+ " Unable to modify property data because user does not have access to property with ID "
								+ propertyID);
				// Updated even for skipped rows, so a denied row still counts as the start of its
				// property's run.
				prevPropertyID = propertyID;
			}
			// Runs once after all rows, even when every row was skipped.
			boolean updatedSearchStatus = UpdateSearchStatus(internalSession, objectID, classID, transContext);
			if(!updatedSearchStatus)
				logger.Warn("In PTObjectProperties::InternalSetData."
							+ " Could not update search status for object with ID "
							+ objectID + " and classID "
							+ classID);
		}
		catch(Throwable e)
		{
			// The rollback runs before rethrowing; the caller sees an XPException wrapping the
			// original failure.
			internalSession.RollbackTrans(transContext);
			throw XPException.GetInstance(e);
		}
		internalSession.CommitTrans(transContext);
	}

	//*************************************************************************
	// InternalQueryData method
	//*************************************************************************
  
	private IPTQueryResult InternalQueryData(String dataTable, int propIDMask, int propertyID)
	{
		// Returns a column-based result tagged with the property-info IDs actually selected; with
		// no rows the result carries a null data array. Any failure is rethrown through
		// ThrowExceptionStatic with a fixed message.
		XPArrayList arPropIDs = new XPArrayList();
		XPArrayList arPropIDsForNulLSQL = new XPArrayList();
		try
		{
			// we're forcing the propID, value and valueType fields to be returned
			propIDMask = propIDMask | 0x4010001;
			// if we want to return the name of the property, make sure to return the isLocalized flag as well
			if((propIDMask & 0x10) == 16)
				propIDMask = propIDMask | 8;
			// get select column list from property mask and actually get user's properties
			int numPropInfo = g_arPropertyPropInfo.length;
			// Both column lists come from one mask over tables of equal length, so they hold the
			// same columns in the same order; the IDs collected in arPropIDs become the result's
			// column IDs.
			String SQLColumns = Global.ParsePropertyPropIDMask(propIDMask, g_arPropertyPropInfo, numPropInfo, arPropIDs);
			String SQLColumnsNULL = Global.ParsePropertyPropIDMask(propIDMask, g_arPropertyPropInfoNullValueColumn, numPropInfo, arPropIDsForNulLSQL);
			int requiredAccessLevel;
			// Same 1-or-3 rule as the Set methods, bound into the query as the required access
			// level.
			if(CurrentUserAccessingSelfUserObject())
				requiredAccessLevel = 1;
			else
				requiredAccessLevel = 3;
			String operatorForValueType;
			// The string table gets "<>" and the reference table "="; together with the two column
			// lists and the table name this fills the four tokens of the query text.
			if(dataTable.equals("PTPROPERTYDATA"))
				operatorForValueType = "<>";
			else
				operatorForValueType = "=";
			Object[] args = { SQLColumns, dataTable, operatorForValueType, SQLColumnsNULL };
			String strSQL;
			// Property ID 0 selects the all-properties query, and any other value the
			// single-property one, which needs the ID bound three extra times in each half of the
			// parameter list.
			if ( 0 == propertyID )
			{
				strSQL = PropertyPkgSQL.GetQuery("QUERY_ALL_PROPERTY_DATA", args);
			}
			else
			{
				strSQL = PropertyPkgSQL.GetQuery("QUERY_SINGLE_PROPERTY_DATA", args);
			}
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
			// running index of the bound query parameters
			int iParameterID = 0;
			// The bind order must match the placeholders of the query text exactly. Count check:
			// an all-properties query on a database of a type other than 3 binds 7 + 5 + 2 = 14
			// values; a single-property query on type 3 binds 7 + 3 + 2 + 5 + 3 + 2 = 22.
			spCursor.SetInt( iParameterID++, m_classID);
			spCursor.SetInt( iParameterID++, m_InternalSession.GetSessionInfo().GetCurrentUserID());
			spCursor.SetInt( iParameterID++, m_classID);
			spCursor.SetInt( iParameterID++, m_objectID);
			spCursor.SetInt( iParameterID++, m_classID);
			spCursor.SetInt( iParameterID++, requiredAccessLevel);
			spCursor.SetInt( iParameterID++, 72);
			if ( 0 != propertyID )
			{
				spCursor.SetInt( iParameterID++, propertyID);
				spCursor.SetInt( iParameterID++, propertyID);
				spCursor.SetInt( iParameterID++, propertyID);
			}
			int iDBType = InternalSession.GetDatabaseService().GetDatabaseType();
			// Database type 3 needs object and class bound once more at this point.
			if(3 == iDBType)
			{
				spCursor.SetInt( iParameterID++, m_objectID);
				spCursor.SetInt( iParameterID++, m_classID);
			}
			spCursor.SetInt( iParameterID++, m_classID);
			spCursor.SetInt( iParameterID++, m_InternalSession.GetSessionInfo().GetCurrentUserID());
			spCursor.SetInt( iParameterID++, m_classID);
			spCursor.SetInt( iParameterID++, requiredAccessLevel);
			spCursor.SetInt( iParameterID++, 72);
			if ( 0 != propertyID )
			{
				spCursor.SetInt( iParameterID++, propertyID);
				spCursor.SetInt( iParameterID++, propertyID);
				spCursor.SetInt( iParameterID++, propertyID);
			}
			spCursor.SetInt( iParameterID++, m_objectID);
			spCursor.SetInt( iParameterID++, m_classID);
			IOKDBResultSet results = spCursor.Open(-1);
			Object[][] resultSet = (Object[][])null;
			// On an empty result resultSet stays null. Otherwise rows are turned into columns,
			// values converted by value type (type 9 masked), properties 1 and 2 overridden by the
			// constructor's name and description, and names localized when NAME was requested.
			if(!results.IsEmpty())
			{
				// turn row based array into column based array to use as two-dimensional array
				resultSet = Global.InvertToPortalResultSet(results);
				// cast all values to the type given by their valueType
				StandardizeDataTypeToPropertyType(propIDMask, resultSet);
	      // store name and desc correctly
	      UpdateNameAndDescriptionInPropData(resultSet);
				// if we want to return the name, and actually return it in the same array, localize
				if((0x10 & propIDMask) == 16)
					PTLocalizedStrings.LocalizeColumnInArray(resultSet, 36, PROPDATA_OBJECTID_COL, 3, 2, m_InternalSession);
			}
			IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(arPropIDs), resultSet, true);
			return spQR;
		}
		catch(Exception e)
		{
			throw PTBase.ThrowExceptionStatic(e, "Error in PTObjectProperties::InternalQueryData."
				+ " Could not query property data.", -2147467259);
		}
	}
  
	//*************************************************************************
	// DeleteObjectPropertyData method
	//*************************************************************************
  
	public static void DeleteObjectPropertyData(InternalSession internalSession, int objectID, int classID, IOKDBTransaction transContext)
	{
    // delete all property data for the object
    IOKDBCommand spCommand = internalSession.CreateCommand(PropertyPkgSQL.GetQuery("DELETE_ALL_PROPERTY_DATA_FOR_OBJECT"));
    // Each of the three deletes binds object then class and runs in the caller's transaction;
    // nothing is committed here, so the caller owns commit and rollback.
    spCommand.SetInt( 0, objectID);
    spCommand.SetInt( 1, classID);
    spCommand.Execute(transContext);
    // delete all property reference data for the object
    IOKDBCommand spCommand1 = internalSession.CreateCommand(PropertyPkgSQL.GetQuery("DELETE_ALL_PROPERTY_REFDATA_FOR_OBJECT"));
    spCommand1.SetInt( 0, objectID);
    spCommand1.SetInt( 1, classID);
    spCommand1.Execute(transContext);
    // Delete the Property References for this object
    IOKDBCommand spCommand2 = internalSession.CreateCommand(PropertyPkgSQL.GetQuery("DELETE_PROPERTY_REFERENCES"));
    spCommand2.SetInt( 0, objectID);
    spCommand2.SetInt( 1, classID);
    spCommand2.Execute(transContext);
	}
  
	//*************************************************************************
	// CheckAccessToProperty method
	//*************************************************************************
	
	public static boolean CheckAccessToProperty(InternalSession internalSession, int propertyID, int accessLevel)
	{
		// True when the access query returns any row for the current user, property and level;
		// only whether the result is empty is tested.
		IOKDBCursor spCursor = internalSession.CreateCursor(PropertyPkgSQL.GetQuery("CHECK_ACCESS_TO_PROPERTY"));
		spCursor.SetInt( 0, internalSession.GetSessionInfo().GetCurrentUserID());
		spCursor.SetInt( 1, propertyID);
		spCursor.SetInt( 2, accessLevel);
		IOKDBResultSet results = spCursor.Open(1);
		return !results.IsEmpty();
	}

	//*************************************************************************
	// ValidatePropertyData method
	//*************************************************************************
	
	private static Object[][] ValidatePropertyData(Object[][] propertyData, boolean isRefData)
	{
		// Builds a new array of the input's shape, copying IDs and converting each value with
		// ConvertDataValueToDBType; the input is left as it is. Any failure, such as a value that
		// cannot become an integer for reference data or a value row shorter than the ID row, is
		// reported as one invalid-values error with a fixed message.
		Object[][] validatedData = new Object[ propertyData.length ][ propertyData[ 0 ].length ];
		try
		{
			for(int i = 0 ; i < propertyData[ PROPDATA_OBJECTID_COL ].length ; i++)
			{
				Object propertyValue = propertyData[ PROPDATA_PROP_VALUE_COL  ][ i ];
				// copy the propertyID
				validatedData[ PROPDATA_OBJECTID_COL ][ i ] = propertyData[ PROPDATA_OBJECTID_COL ][ i ];
				validatedData[ PROPDATA_PROP_VALUE_COL ][i] = ConvertDataValueToDBType(propertyValue, isRefData);
			}
		}
		catch(Exception e)
		{
			throw PTBase.ThrowExceptionStatic("Error in PTObjectProperties::ValidatePropertyData."
				+ " Array passed in for setting property data contains invalid values.", -2147024809);
		}
		return validatedData;
	}
	
	
	//*********************************************************************************************
	// ConvertDataValueToDBType
	//*********************************************************************************************
	
	public static Object ConvertDataValueToDBType(Object propertyValue, boolean isRefData)
	{
		// First convert values that aren't of type string
		if (isRefData) // Reference data should be integers
		{
			// Reference values become Integer objects; null stays null, so InternalSetData
			// deletes.
			if(null != propertyValue && !(propertyValue instanceof Integer))
			{
				propertyValue = new Integer(XPConvert.ToInteger(propertyValue));
			}
		}
		else  
		{
			if(null != propertyValue)
			{
				// Dates are formatted with format 1, which StandardizeDataTypeToPropertyType also
				// tries when parsing type 7 values back.
				if (propertyValue instanceof XPDateTime)
				{
					XPDateFormat format = PTObjectPropertiesDateFormatHelper.CreateDateFormat(1);
					propertyValue = format.Format((XPDateTime)propertyValue);
				}
				else
				{
					if (!(propertyValue instanceof String))
						propertyValue = XPConvert.ToString(propertyValue);
				}
				String stringValue = (String)propertyValue;
				// Example: "" becomes null and so deletes a single-valued property in
				// InternalSetData, while " " is kept.
				if(0 == stringValue.length()) // Empty string values should be represented as NULL
					propertyValue = null;  
			}
		}
		return propertyValue;
	}
	
	//*************************************************************************
	// StandardizeDataTypeToPropertyType method
	//*************************************************************************
	
	private boolean StandardizeDataTypeToPropertyType(int propIDMask, Object[][] propertyData)
	{
		// Converts each non-null value in place by the row's value type: 3 to Integer, 5 to
		// Double, 7 parsed to a date, 9 replaced by the mask string; other types stay as read.
		int propValueIndex = PROPDATA_PROP_VALUE_COL;
		// the valueType column moves back when the name and isLocalized columns are returned
		int propValueTypeIndex = 16 == (propIDMask&0x10)?4:2;
		boolean bConverted = true;
		for(int i=0; i<propertyData[ PROPDATA_OBJECTID_COL ].length; i++)
		{
			try
			{
				Object propertyValue = propertyData[ propValueIndex ][ i ];
				if(null != propertyValue)
				{
					int propertyType = XPConvert.ToInteger(propertyData[propValueTypeIndex][i]);
					switch(propertyType)
					{
						case 3:
						{
							propertyData[ propValueIndex ][ i ] = new Integer(XPConvert.ToInteger(propertyValue));
							break;
						}
						case 5:
						{
							propertyData[ propValueIndex ][ i ] = new Double(XPConvert.ToDouble(propertyValue));
							break;
						}
						case 7:
						{
							try
							{
							    // Date formats are tried in the order 3, 1, 2, 4, 5; the first
							    // that parses wins, and if none does the value becomes a new
							    // XPDateTime after an error log.
							    XPDateFormat format = PTObjectPropertiesDateFormatHelper.CreateDateFormat(3);
								propertyData[ propValueIndex ][ i ] = format.Parse((String)propertyValue);
							}
							catch(XPException e)
							{
							    try
							    {
							        XPDateFormat format = PTObjectPropertiesDateFormatHelper.CreateDateFormat(1);
									propertyData[ propValueIndex ][ i ] = format.Parse((String)propertyValue);
							    }
							    catch(XPException e1)
							    {
									try
									{
								        XPDateFormat format = PTObjectPropertiesDateFormatHelper.CreateDateFormat(2);
										propertyData[ propValueIndex ][ i ] = format.Parse((String)propertyValue);
									}
									catch(XPException e2)
									{
										try
										{
											XPDateFormat format = PTObjectPropertiesDateFormatHelper.CreateDateFormat(4);
											propertyData[ propValueIndex ][ i ] = format.Parse((String)propertyValue);
										}
										catch(XPException e3)
										{
											try
											{
												XPDateFormat format = PTObjectPropertiesDateFormatHelper.CreateDateFormat(5);
												propertyData[ propValueIndex ][ i ] = format.Parse((String)propertyValue);
											}
											catch(XPException e4)
											{
												logger.Error("Error in PTObjectProperties::StandardizeDataTypeToPropertyType. "
													+ "There was an error casting a value to the required type. "
													+ (String)propertyValue + " defaulting to current date");
												propertyData[ propValueIndex ][ i ] = new XPDateTime();
											}
										}
									}
								}
							}
							break;
						}
						case 9:
						{
							// Mask out value
							if(null != propertyValue)
							{
								// This is the same string InternalSetData treats as leaving the
								// stored value unchanged, so reading a type 9 value and writing it
								// back does not overwrite it.
								propertyData[propValueIndex][i] = "********";
							}
							break;
						}
					}
				}
			}
			catch(Exception e)
			{
				// Any other failure leaves that row's raw value and makes the result false. Later
				// rows are still converted. InternalQueryData ignores the result.
				logger.Debug("Error in PTObjectProperties::StandardizeDataTypeToPropertyType. "
					+ "There was an error casting a value to the required type. "+e.getMessage());
				bConverted = false;
			}
		}
    return bConverted;
	}

  //*************************************************************************
  // UpdateNameAndDescriptionInPropData method
  //*************************************************************************

  private void UpdateNameAndDescriptionInPropData(Object propertyData[][])
  {
    // Scans the property ID column. A non-empty constructor name replaces the queried value of
    // property 1 and a non-empty description replaces that of property 2; otherwise the stored
    // value stays.
    for(int i=0 ; i<propertyData[PROPDATA_OBJECTID_COL].length ; i++)
    {
      int propertyID   = XPConvert.ToInteger(propertyData[ PROPDATA_OBJECTID_COL ][ i ]);

      switch (propertyID)
      {
        case PROP_OBJECTID_NAME:
        {
          if (0 < m_name.length())
            propertyData[ PROPDATA_PROP_VALUE_COL  ][ i ] = m_name;
        }
        break;
        case PROP_OBJECTID_DESCRIPTION:
        {
          if (0 < m_description.length())
            propertyData[ PROPDATA_PROP_VALUE_COL  ][ i ] = m_description;
        }
        break;
      }
    }
  }

}
