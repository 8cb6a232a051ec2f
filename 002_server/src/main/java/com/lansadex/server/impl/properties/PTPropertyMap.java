/*
 * Keeps a table from property ID to a list of document field names, and uses it to turn a
 * document's field names and values into property IDs with typed values. A map can delegate to a
 * parent map. Initialize records the parent's property IDs with empty name lists, and MapFields
 * fetches and caches the parent's names when it first needs them, using them only for properties
 * the local table did not match. The table is persisted either as numbered sub bags through
 * Serialize or as migration elements through Export, Import and the local variants, and on writing
 * both skip properties that no longer exist. Initialize must run before MapFields and
 * GetMappedProperties; changes mark the object dirty, and most public methods log a failure and
 * rethrow it wrapped in an XPException.
 */
package com.lansadex.server.impl.properties;

import com.lansadex.openfoundation.internationalization.XPLocale;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTProperty;
import com.lansadex.server.IPTPropertyMap;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSession;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.migration.PTMigrationManager;

public class PTPropertyMap extends PTBaseObject implements IPTPropertyMap, IPTMigratable
{
    private static final OpenLogger logger =  OpenLogService.GetLogger(PortalLogComponents.Property, PTPropertyMap.class);

    ///////////////////////////////////////////
    // Instance Data Members
    private XPHashtable m_mapPropertyMap; // map of the field name list for each mapped property
    /**
     * Set only at the end of a successful Initialize; it makes a second Initialize fail and lets
     * MapFields and GetMappedProperties refuse to run before setup.
     */
    private boolean m_bInitialized = false;
    private IPTSession m_spSession = null;
    private IPTObjectManager m_spPropertyManager = null;
    /**
     * Filled lazily by GetValueType and created in Initialize; nothing here removes entries, so a
     * property's type is read from the property store at most once per map instance.
     */
    private XPHashtable m_PropertyTypeCache; // cache of property value types by property ID

    /**
     * Only MapFields consults the parent, and only for properties the local table did not match.
     */
    private IPTPropertyMap m_spParentMap = null; //allow for delegation strategy
    private boolean m_bHaveParent = false;
    /**
     * Keyed by the parent's property IDs; each value starts as an empty list and is replaced by
     * the parent's upper-cased field names the first time MapFields needs them.
     */
    private XPHashtable m_mapParentPropertyMap = null; //build the parent map of mapped properties for faster searching.

    /**
     * Filled either lazily by RetrieveUUID or from the BASE element in Import; m_bUUIDInitialized
     * tells which has already happened.
     */
    private String m_strObjectUUID = "";
    private boolean m_bUUIDInitialized = false;

    /**
     * Only builds the local table; the map cannot map fields until Initialize supplies a session
     * and an optional parent.
     */
    public PTPropertyMap(IInternalManagedObjectServerContext serverContext,InternalSession session)
    {
       super(serverContext,session);

       // Sized up front for the largest number of properties this class expects, given by the
       // constant declared further down.
       m_mapPropertyMap = new XPHashtable(PT_LARGEST_REASONABLE_NUMBER_OF_PROPERTIES);
    }

    /**
     * Written and read only by Serialize under the CLASSID key, separately from the value
     * GetClassID returns.
     */
    int m_lClassID = 0;

    @Override
    public int GetClassID()
    {
         return 40;
    }


    /**
     * Needs a non-null session and may run only once. With a parent map, it copies the parent's
     * mapped property IDs into a lookup table so MapFields can find them without calling the
     * parent for each one. It then fetches the property manager that MapProperty uses to check
     * existence and creates the value type cache.
     */
    public void Initialize(IPTSession pSession,IPTPropertyMap spParentMap)
    {

       try
       {
        	 XPAssert.AssertArgumentNotNull( "pSession should not be null", pSession );

           if(m_bInitialized)
           {
               // Re-initializing would drop the parent table and type cache built by the first
               // call, so it is refused.
               ThrowException("Property Map is already Initialized.", -2147467259);
           }

         	m_spSession = pSession;

         	if(null == m_spSession)
         	{
         	    ThrowException("Not able to initialize property map due to an invalid session.",  -2147024809);
         	}

         	// Create Parent Properties Helper Map
         	if(spParentMap != null)
         	{
         	    logger.Info( "CPTPropertyMap::Initialize, we have a parent map."  );
         	    m_bHaveParent = true;

         	    m_spParentMap = spParentMap;

         	    // The parent returns a two-dimensional array whose row 0 holds the mapped property
         	    // IDs.
         	    Object[][] saParentProperties = (Object[][])m_spParentMap.GetMappedProperties();

         	    int lNumParentProps = saParentProperties[0].length;
         	    // Sized from a prime above 1.2 times the entry count; for 10 parent properties the
         	    // capacity is the prime just above 12.
         	    m_mapParentPropertyMap = new XPHashtable(Global.GetPrimeLargerThan(XPConvert.ToInteger(lNumParentProps*1.2)));

         	    // Every parent property starts with an empty field name list; names are fetched lazily
         	    XPArrayList pEmptyFieldNameList = new XPArrayList();

         	    // All parent entries share the one empty list; MapFields never adds to these lists
         	    // but builds a new list and replaces the entry, so the shared instance stays
         	    // empty.
         	    for (int lIndex = 0; lIndex < lNumParentProps; lIndex++)
         	    {
                  Object vPropVal = saParentProperties[0][lIndex];

         	        int nID = XPConvert.ToInteger(vPropVal);
         	        m_mapParentPropertyMap.PutElement(new Integer(nID), pEmptyFieldNameList);
         	    }

         	    logger.Info( "CPTPropertyMap::Initialize, there are "+lNumParentProps+" Properties in the Parent Map." );
         	}
         	else
         	{
         	    m_bHaveParent = false;

         	    logger.Info( "CPTPropertyMap::Initialize, we don't have a parent map - we must be global." );
         	}

         	// Held so MapProperty can confirm that a property still exists before adding it to the
         	// table.
         	m_spPropertyManager = m_spSession.GetProperties();

         	m_PropertyTypeCache = new XPHashtable();

         	m_bInitialized = true;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.Initialize",
                                                                       "pSession",pSession,
                                                                       "spParentMap",spParentMap});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }
    }

    /**
     * Returns null when the property is not in the local table, otherwise a 1 by n array holding
     * the stored names in their stored order. It reads only the local table, never the parent, and
     * does not require Initialize.
     */
    public Object[][] GetMappedFieldNames(int idProperty)
    {

       try
       {
            // See if already mapped with a field
            boolean bFound = m_mapPropertyMap.ContainsKey(new Integer(idProperty));

            if(!bFound)
            {
                return (Object[][])null;
            }
            else
            {
                XPArrayList pList = (XPArrayList)m_mapPropertyMap.GetElement(new Integer(idProperty));
                int lCount = pList.GetSize();
                Object[][] safearrFieldNames = new Object[1][lCount];

                // Put the strings into the array
                int lRow = 0;

                for(int i=0;i<lCount;i++)
                {
                    // lRow advances once per element, so it always stays below lCount.
                    OpenCode.Assert(lRow < lCount);
                    String strFieldName = (String)pList.GetElement(i);
                    safearrFieldNames[0][lRow++] = strFieldName;
                }

                return safearrFieldNames;
            }
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.GetMappedFieldNames",
                                                                       "idProperty",new Integer(idProperty)});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }
    }

    /**
     * Replaces the whole name list for the property with the names in row 0 of the argument rather
     * than appending to the existing list. A property not yet in the table is first added through
     * MapProperty, which throws if the property no longer exists.
     */
    public void SetMappedFieldNames(int idProperty,final Object[][] vSafeArrayFieldNames)
    {

        try
        {
            XPArrayList pList = new XPArrayList();

            // See if already mapped with a field
            boolean bFound = m_mapPropertyMap.ContainsKey(new Integer(idProperty));

            // Map the property first if it is not yet mapped
            if(!bFound)
            {
                // MapProperty adds an empty list for the ID; the list built here then replaces it.
                MapProperty(idProperty);
                bFound = m_mapPropertyMap.ContainsKey(new Integer(idProperty));
                OpenCode.Assert(bFound, "SetMappedFieldNames mapping error.");
            }

            // Populate with the doc linkages
            int lRows = vSafeArrayFieldNames[0].length;

            for(int i=0; i<lRows; i++)
            {
                // Get the string
                if (vSafeArrayFieldNames.length != 0)
                {
                  Object vName = vSafeArrayFieldNames[0][i];
                  OpenCode.Assert(vName instanceof String);
                  String sName = (String)vName;

                  logger.Debug(  "CPTPropertyMap::put_MappedFieldNames, mapping Field name: "+sName );

                  pList.Add(sName);
                }
            }

            // Fill in entries in table
            m_mapPropertyMap.PutElement(new Integer(idProperty),pList);
            // Marking the map dirty lets a later store write the new names.
            SetDirty(true);

             logger.Debug( "CPTPropertyMap::put_MappedFieldNames, put "+lRows+" mappings for Property: "+ idProperty);
         }
         catch (Exception ex)
         {
             String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.SetMappedFieldNames",
                                                                        "idProperty",new Integer(idProperty),
                                                                        "vSafeArrayFieldNames",vSafeArrayFieldNames});
             logger.Warn(ex,desc);
             throw XPException.GetInstance(desc,ex);
         }
    }

    /**
     * Returns a 1 by n array of Integer property IDs from the local table, leaving out IDs the
     * property manager no longer reports as valid. Those IDs stay in the table, but the map is
     * marked dirty, and a later store skips them.
     */
    public Object GetMappedProperties()
    {

        try
        {
            if(!m_bInitialized)
            {
                ThrowException("Property Map has not yet been initialized.", -2147205117);
            }

            int lCount = m_mapPropertyMap.GetSize();

           logger.Info( "CPTPropertyMap::get_MappedProperties, "+ lCount + " mapped Properties in map." );

            XPArrayList safearrMappedProps = new XPArrayList();
            IXPEnumerator xpKeys = m_mapPropertyMap.GetKeys();
            int lRow = 0;

            while(xpKeys.MoveNext())
            {
                OpenCode.Assert(lRow < lCount);
                Object vKey = xpKeys.GetCurrent();

                int lPropertyID = XPConvert.ToInteger(vKey);

                // Invalid IDs are only filtered from the result; the table itself is not changed
                // here.
                if ( !PTPropertyManager.IsValidProperty(GetInternalSession(),lPropertyID) )
                {
                    // Skip invalid properties and mark the map dirty so it gets saved without them
                    SetDirty(true);
                   continue;
                }

                safearrMappedProps.Add(new Integer(lPropertyID));
            }

            // The array is sized from the kept IDs, so skipped properties leave no null slots.
            Object[][] retVals = new Object[1][safearrMappedProps.GetSize()];

            for(int i=0;i<safearrMappedProps.GetSize();i++)
            {
                retVals[0][i] = safearrMappedProps.GetElement(i);
            }

            return retVals;

          }
          catch (Exception ex)
          {
              String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.GetMappedProperties"});
              logger.Warn(ex,desc);
              throw XPException.GetInstance(desc,ex);
          }
    }

    /**
     * Removes a property's entry from the local table and marks the map dirty; removing an ID that
     * is not mapped fails instead of being ignored.
     */
    public void RemovePropertyFromMap(int idProperty)
    {
        try
        {
            // Make sure it is mapped now
            boolean bFound = m_mapPropertyMap.ContainsKey(new Integer(idProperty));

            if(bFound)
            {
                // If so, remove it
                m_mapPropertyMap.RemoveElement(new Integer(idProperty));
                SetDirty(true);
            }
            else
            {
                logger.Info( "CPTPropertyMap::RemovePropertyFromMap, attempting to unmap a property that is not mapped, returning PT_RESULTCODES.PT_E_INVALIDARG" );
                // The exception is caught just below, logged and rethrown wrapped, so callers see
                // an XPException.
                ThrowException("idProperty "+idProperty+" is not a mapped property.",  -2147024809);
            }
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.RemovePropertyFromMap",
                                                                       "idProperty",new Integer(idProperty)});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }
    }

    /**
     * Empties the local table, drops the parent names cached in the lookup built in Initialize
     * while keeping its property IDs, and marks the map dirty.
     */
    public void Clear()
    {

        try
        {
            ClearMaps();
            SetDirty(true);
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.Clear"});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }
    }

    /**
     * Takes a 2 by n array whose row 0 holds field names and row 1 their values. It returns a 2 by
     * m array of matched property IDs (row 0) and converted values (row 1). Names are compared in
     * upper case. For example, with fields [Title, Pages] and values [Report, "42"], a local entry
     * 7 to [title] of type 8 and 9 to [pages] of type 3 give IDs [7, 9] and values ["Report", 42].
     * Output is ordered by field index, and one field can yield several properties.
     */
    public Object MapFields(final Object[][] safearrFields)
    {


        try
        {
          if(!m_bInitialized){
              ThrowException("Property Map has not yet been initialized.", -2147205117);
          }

           // 1. Get number of Fields/Values to iterate
           int lNumFields = safearrFields[0].length;
           logger.Debug(  "CPTPropertyMap::MapFields, number of fields available for maping: "+lNumFields+"." );

           // 2. Iterate through Fields items

           // a.) Create count buckets for number of Fields items
           XPArrayList[] arrFieldMappings = new XPArrayList[lNumFields];

           // Create a cross-reference map of field names
           XPHashtable mapFieldNames = new XPHashtable(Global.GetPrimeLargerThan( XPConvert.ToInteger((lNumFields*1.2))));

           // Each field gets its own bucket, which collects the property IDs whose names match
           // that field; the name-to-index table lets a property's name find its field in one
           // lookup.
           for (int lIndex = 0; lIndex < lNumFields; lIndex++)
           {
               //Make a new array list, last one wins if we don't do this
               arrFieldMappings[lIndex] = new XPArrayList();
               Object vFieldName = safearrFields[0][lIndex];
               OpenCode.Assert(vFieldName instanceof String);
               String strFieldName = (String) vFieldName;
               // Field names and stored names are both upper-cased before comparing, so matching
               // ignores case; two input fields differing only by case share one key.
               strFieldName = XPStringUtility.ToUpperCase(strFieldName);
               mapFieldNames.PutElement(strFieldName, new Integer(lIndex));
           }

           //Map that keeps track of Properties that have been mapped locally, to skip them if parent map.
           XPHashtable mapLocallyMappedProperties;
           // The tabulation is only filled when there is a parent, so without one it is left at
           // default size and empty.
           if(m_bHaveParent)
           {
               mapLocallyMappedProperties = new XPHashtable(Global.GetPrimeLargerThan(XPConvert.ToInteger(m_mapPropertyMap.GetSize()*1.2)));
           }
           else
           {
               mapLocallyMappedProperties = new XPHashtable();
           }

           int lMappedFieldCount = 0;

           // Get two enumerators, one for keys and one for elements

           IXPEnumerator xpEnumPropMapElements = m_mapPropertyMap.GetElements();
           // The key and element enumerators of the same table are advanced together, so the code
           // relies on both walking the entries in the same order.
           IXPEnumerator xpEnumPropMapKeys = m_mapPropertyMap.GetKeys();

           // Start the loop
           while(xpEnumPropMapElements.MoveNext() &&  xpEnumPropMapKeys.MoveNext())
           {
               Object vKey = xpEnumPropMapKeys.GetCurrent();
               int lPropertyID = XPConvert.ToInteger(vKey);

               Object vValue = xpEnumPropMapElements.GetCurrent();
               XPArrayList pFieldNameList = (XPArrayList)vValue;

               boolean bMapped = false; // mapped from the local map

               // Every stored name of the property that matches a field adds the property to that
               // field's bucket, so one property can feed from several fields here.
               for(int i=0;i< pFieldNameList.GetSize();i++)
               {
                  String strFieldName = (String)pFieldNameList.GetElement(i);
                  strFieldName = XPStringUtility.ToUpperCase(strFieldName);
                  logger.Debug( Global.ReplaceTokens("PTPropertyMap::MapFields, checking to see if \"{0}\" might give us a mapping.",strFieldName));

                  boolean bFound = mapFieldNames.ContainsKey(strFieldName);

                  if(bFound)
                  {
                     // put this Property in the index
                     int lIndex = XPConvert.ToInteger(mapFieldNames.GetElement(strFieldName));
                     // lIndex is the position of the matching field in row 0, so the bucket index
                     // lines up with the value in row 1.
                     arrFieldMappings[lIndex].Add(new Integer(lPropertyID));
                     lMappedFieldCount++;
                     bMapped = true;

                     logger.Debug(  "CPTPropertyMap::MapFields, found a maping for field name \"" +strFieldName  +"\" to property " +lPropertyID  +" from the local map." );

                  }
               }

               // Remember locally mapped properties so the parent map lookup skips them
               if (m_bHaveParent && bMapped)
               {
                   //add to the running tabulation of Properties mapped in the local Map
                   mapLocallyMappedProperties.PutElement(new Integer(lPropertyID), null);
               }
            }

            logger.Info(  "CPTPropertyMap::MapFields, mapped " +lMappedFieldCount   +" fields from the local map." );

            // Repeat every operation we only did for the local Map, only needed if we have a Parent

            if(m_bHaveParent)
            {
                // Second pass over the parent's property IDs; it runs only with a parent and adds
                // to the same buckets and count as the local pass.
                IXPEnumerator xpEnumParentPropMapElements = m_mapParentPropertyMap.GetElements();
                IXPEnumerator xpEnumParentPropMapKeys = m_mapParentPropertyMap.GetKeys();

                XPHashtable mapAdditionsToParentPropMap = new XPHashtable();

                while(xpEnumParentPropMapElements.MoveNext() &&  xpEnumParentPropMapKeys.MoveNext())
                {
                    Object vKey = xpEnumParentPropMapKeys.GetCurrent();

                    int lPropertyID = XPConvert.ToInteger(vKey);

                    Object vValue = xpEnumParentPropMapElements.GetCurrent();

                    XPArrayList pFieldNameList = (XPArrayList)vValue;

                    logger.Debug(  "CPTPropertyMap::MapFields, checking to see if there might be a mapping for " +lPropertyID  +" in the global map." );

                    //Skip Properties that have already been mapped from the local Map
                    boolean bAlreadyMapped = mapLocallyMappedProperties.ContainsKey(new Integer(lPropertyID));

                    // A property matched locally overrides the parent's names for it, even if the
                    // parent would match other fields.
                    if(!bAlreadyMapped)
                    {
                        //If it is there, but has no mappings, need to go get the names, and then we need to keep them for later as well.

                        if (null == pFieldNameList || 0 == pFieldNameList.GetSize())
                        {
                            // An empty list means the parent's names for this property have not
                            // been fetched yet, so they are read now from the parent map.
                            pFieldNameList = new XPArrayList();

                            Object[][] saParentFieldNames = (Object[][])m_spParentMap.GetMappedFieldNames(lPropertyID);
                            if(null != saParentFieldNames)
                            {
                                for(int i = 0; i < saParentFieldNames[0].length; i++)
                                {
                                    Object vFieldName = saParentFieldNames[0][i];
                                    OpenCode.Assert(vFieldName instanceof String);
                                    String bstrFieldName = (String)vFieldName;

                                   String strParentFieldName = bstrFieldName;
				    // Stored upper-cased, so later passes can compare them with the field keys
				    // without converting again.
				    strParentFieldName = XPStringUtility.ToUpperCase( strParentFieldName );
                                    pFieldNameList.Add(strParentFieldName);
                                }

                                // Now store this List in our Parent Property List Map
                                mapAdditionsToParentPropMap.PutElement(new Integer(lPropertyID), pFieldNameList);
                            }
                        }

                        // Unlike the local pass, the parent pass stops at the first name that
                        // matches, so a parent property feeds at most one field.
                        for(int i=0;i< pFieldNameList.GetSize();i++)
                        {
                            String strFieldName = (String)pFieldNameList.GetElement(i);
                            logger.Debug(  "CPTPropertyMap::MapFields, checking to see if \"" +strFieldName  +"\" (from the Parent Map) might give us a mapping." );

                            boolean bFound = mapFieldNames.ContainsKey(strFieldName);

                            if(bFound)
                            {
                                // put this Property in the index
                                int lIndex = XPConvert.ToInteger(mapFieldNames.GetElement(strFieldName));
                                arrFieldMappings[lIndex].Add(new Integer(lPropertyID));
                                lMappedFieldCount++;

                                logger.Debug(  "CPTPropertyMap::MapFields, found a maping for field name \"" +strFieldName    +"\" to property " +lPropertyID +" from the Parent Map." );

                                break;
                            }
                        }
                     }
                }

                // Keep the field names fetched from the parent map for later calls
                {
                    // The new name lists are collected in a separate table during the loop and
                    // copied in here, so the parent table is not changed while its own enumerators
                    // are still walking it.
                    IXPEnumerator xpEnumAdditionsToParentPropMapKeys = mapAdditionsToParentPropMap.GetKeys();

                    while(xpEnumAdditionsToParentPropMapKeys.MoveNext())
                    {
                      Object objKey = xpEnumAdditionsToParentPropMapKeys.GetCurrent();
                        
                            // Cached lists replace the shared empty list, so later calls find the
                            // names without asking the parent again; a property the parent
                            // returned null for keeps its empty list and is asked again next time.
                            m_mapParentPropertyMap.PutElement(objKey, mapAdditionsToParentPropMap.GetElement(objKey));
                    }
                }

            }

            logger.Info(  "CPTPropertyMap::MapFields, mapped " +lMappedFieldCount   +" fields from the local and global maps." );

            // 3. For each index into Values

            XPArrayList xpPropertyIDs = new XPArrayList();
            // Parallel lists: the value at each position belongs to the ID at the same position.
            XPArrayList  xpPropertyValues = new XPArrayList();
            int lMappedPropCount = 0;

            for(int i=0;i<lNumFields;i++)
            {

              // Row 1 holds the raw value for the field at the same index in row 0.
              Object vValue = safearrFields[1][i];

                // Check for NULL
                if(null == vValue)
                {
                    // A null field value is written to the session job log and none of this
                    // field's properties are mapped.
                    GetInternalSession().JobLogMsg(2, "Error in property mapping: Field, '"   +safearrFields[0][i]+"', gathered from connected document contained null value." );
                }
                else
                {

                    // a.) Get items in ith bucket and loop through
                  int nFieldMapSize = arrFieldMappings[i].GetSize();

                  for(int j=0;j<nFieldMapSize;j++)
                  {
                    // Each ID in this field's bucket is converted separately, so one field value
                    // can produce several outputs.
                    int id = XPConvert.ToInteger(arrFieldMappings[i].GetElement(j));
                    Object vID = new Integer(id);

                        // b.) Get item and get it's type
                      int lType = GetValueType(id);

                        // A type of 0 is treated as a property that is missing, and only this
                        // mapping is skipped.
                        if(0 == lType)
                        {
                            logger.Info("CPTPropertyMap::MapFields, Property we are mapping to is missing- skipping this mapping and continuing.");
                            continue;
                        }

                        //should be handled
                        OpenCode.Assert(3 == lType || 5 == lType || 7 == lType || 8 == lType, "Invalid type: "+lType);

                        // c.) Attempt to convert

                        String strConvert = null; // target type name, only used for the error message

                        try
                        {
                            // vValue is reassigned by each case, so it is first reset to the raw
                            // field value; when one field feeds several properties, each
                            // conversion starts from the field value.
                            vValue = safearrFields[1][i];
                            // Each supported type code is converted to the target named in
                            // strConvert; for code 7 the date-time styles are tried before the
                            // date-only styles.
                            switch(lType)
                            {
                                case 3:
                                {
                                    strConvert = "Integer";
                                    vValue = new Integer(XPConvert.ToInteger(vValue));

                                    break;
                                }
                                case 5:
                                {
                                    strConvert = "Double";
                                   vValue = new Double(XPConvert.ToDouble(vValue));

                                    break;
                                }
                                case 7:
                                {
                                    strConvert = "Date";

                                    XPDateTime dt = null;

                                    // try date and time formats first, then date only formats
                                    dt = ParseDateTime(vValue);
                                    // A null from ParseDateTime means no date and time style
                                    // parsed the text, so the date-only styles are tried next.
                                    if(null == dt)
                                    {
                                        dt = ParseDate(vValue);
                                    }

                                    vValue = (Object)dt;

                                    break;
                                }
                                case 8:
                                {
                                    strConvert = "String";

                                    // Any value is accepted for the string type, including
                                    // numbers, through XPConvert.ToString.
                                    vValue = XPConvert.ToString(vValue);

                                    break;
                                }
                            }

                            // Reached only when the conversion did not throw; strConvert is
                            // cleared after it.
                            strConvert = null;
                        }
                        catch(Exception e)
                        {
                            // A failed conversion is logged with the field name, target type and
                            // value, and only this property is skipped; the other IDs in the
                            // bucket are still tried.
                            LogMappingError( (String) safearrFields[0][i], strConvert, vValue, id, e );
                            continue;
                        }

                        // d.) If successful, add to out params
                        if(null == vValue)
                        {
                            // A null result, as when neither date parser matches, is logged rather
                            // than returned, so the output never holds null values.
                            LogMappingError((String)(safearrFields[0][i]), strConvert, vValue, id, null);
                        }
                        else
                        {
                           // Only successful conversions reach the output; lMappedPropCount
                           // therefore counts returned pairs, not matches.
                           xpPropertyIDs.Add(vID);
                           xpPropertyValues.Add(vValue);

                           logger.Debug("CPTPropertyMap::MapFields, successfully mapped a Field value to the Lansadex Property with ID: "+ id +", will be the " + lMappedPropCount+"th Property");

                            lMappedPropCount++;
                         }
                     }
                  }
            }

            // 4. Return arrays of a.) Property IDs and b.) Values

            int nNumProperties = xpPropertyIDs.GetSize();
            // With no successful mappings the result is a 2 by 0 array, not null.
            Object[][] safearrProperties = new Object[2][nNumProperties];

            int nIndex = 0;
            for( int i = 0 ; i < nNumProperties; i++ )
            {
              
              safearrProperties[0][nIndex]  = xpPropertyIDs.GetElement(i);

              Object vPropValue = xpPropertyValues.GetElement(i);
              safearrProperties[1][nIndex++] = vPropValue;
            }

            return safearrProperties;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.MapFields",
                                                                       "safearrFields",safearrFields});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }
    }

    /**
     * Builds a one-line description of a failed conversion and writes it to the session job log.
     * Null type names and values are replaced with readable text, and the exception message, when
     * given, is appended.
     */
    public void LogMappingError( String FieldName, String strConvert, Object vValue, int id, Exception e )
    {
        if ( null == strConvert )
            strConvert = "Unknown Type";

        if ( null == vValue )
            vValue = "null";

        try
        {
            // On success the type text becomes "Value: <value> to <type>"; a failure here is
            // ignored and leaves the bare type name.
            strConvert = Global.ReplaceTokens("Value: {0} to {1}", XPConvert.ToString(vValue), strConvert);
        }
        catch (Exception ex) { }

        String Msg = "Error in mapping property ID ("  +id  +") to field name, '" +FieldName +"', unsuccessful conversion of format: " +strConvert;
        if ( null != e )
            Msg = Msg + " " + e.getMessage();
        // The message goes to the session job log, not to this class's logger.
        GetInternalSession().JobLogMsg(2, Msg);
    }

    /**
     * Used by the constructor to size the local table.
     */
    private static final int PT_LARGEST_REASONABLE_NUMBER_OF_PROPERTIES = 4999;

    /**
     * Writes the local table into the caller's migration element under the local element name.
     * Unlike Export, no BASE element with UUID or class ID is written, and the element is supplied
     * by the caller rather than created here.
     */
    public void  ExportLocalMap( IPTMigrationElement pMigrationElement,  IXPPropertyBag pMigrationConfigBag )
    {

        try
        {
            synchronized(GetSynchronizeLock())
            {
                IPTMigrationElement spME = pMigrationElement;

                IXPPropertyBag spMigrationConfigBag = pMigrationConfigBag;
                // The ISGLOBAL flag is written into the clone, not into the caller's bag, and
                // InternalExport reads it to choose the element name.
                IXPPropertyBag spBagClone = spMigrationConfigBag.Clone();

                // export as the local map
                spBagClone.Write("ISGLOBAL", 0);

                InternalExport(spME, spBagClone);
            }
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.ExportLocalMap",
                                                                       "pMigrationElement",pMigrationElement,
                                                                       "pMigrationConfigBag",pMigrationConfigBag});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }
    }

    /**
     * Replaces the local table with the one stored under the local element name. Clearing first
     * makes it a replacement, and because the flag is 0, InternalImport does not merge with
     * existing names.
     */
    public void  ImportLocalMap( IPTMigrationElement pMigrationElement,  IXPPropertyBag pMigrationConfigBag )
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
             IPTMigrationElement spME = pMigrationElement;

             // Also drops cached parent names, so MapFields fetches them from the parent again.
             ClearMaps();

             IXPPropertyBag spMigrationConfigBag = pMigrationConfigBag;
             IXPPropertyBag spBagClone = spMigrationConfigBag.Clone();

             // import as the local map
             spBagClone.Write("ISGLOBAL", 0);

             InternalImport(spME, spBagClone);
        }
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.ImportLocalMap",
                                                                       "pMigrationElement",pMigrationElement,
                                                                       "pMigrationConfigBag",pMigrationConfigBag});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }
    }

    /******************************************************************
     *
     *                             Interface IPTMigratable
     *
     ******************************************************************/

    @Override
    public int GetObjectClass()
    {
        return 0;
    }

    /**
     * Creates a new migration element holding a BASE section with UUID, class ID 0 and display
     * name, followed by the table under the global element name. The UUID comes from RetrieveUUID,
     * which may fail if none can be obtained.
     */
    @Override
    public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                IPTMigrationElement spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
    
                 //
                // This is a global object
                //
                 boolean bStoring = true;
                 String strName = "Global Document Property Map";
    
                 spME.BeginComplexElement("BASE", bStoring);
    
                 String strObjectUUID = RetrieveUUID();
    
                 MigrationHelpers.PXSTRING_SAVE(spME, "UUID", strObjectUUID);
                 spME.SetClassID(0);
                 MigrationHelpers.PXSTRING_SAVE(spME, "NAME", strName);
    
                 spME.EndComplexElement("BASE");
    
                IXPPropertyBag spMigrationConfigBag = pMigrationConfigBag;
                IXPPropertyBag spBagClone = spMigrationConfigBag.Clone();

                // export as the global map
                spBagClone.Write("ISGLOBAL", 1);
    
                // ISGLOBAL 1 makes InternalExport write under the global element name.
                InternalExport(spME, spBagClone);
                return spME;
            }
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.Export",
                                                                       "pMigrationConfigBag",pMigrationConfigBag});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }

    }

    /**
     * Reads the BASE section written by Export, keeping its UUID and checking its class ID, then
     * loads the global element. The table is not cleared first, so names already held for a
     * property are merged with the imported ones.
     */
    @Override
    public void Import(IPTMigrationElement pMigrationElement,  IXPPropertyBag pMigrationConfigBag)
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                IPTMigrationElement spME = pMigrationElement;

                 boolean bStoring = false;

                 spME.BeginComplexElement("BASE", bStoring);
                // The loaded UUID replaces any cached one, and the flag stops RetrieveUUID from
                // fetching another.
                m_strObjectUUID = MigrationHelpers.PXSTRING_LOAD(spME, "UUID", m_strObjectUUID);
                m_bUUIDInitialized = true;

                 // The class ID is read between Begin and EndComplexElement, so a mismatch aborts
                 // before the table is touched.
                 if(0 != spME.GetClassID())
                 {
                     ThrowException("PTPropertyMap.Import(): ClassID of instantiated object does not match persisted value!", -2147467259);
                 }

                 spME.EndComplexElement("BASE");

                 IXPPropertyBag spMigrationConfigBag = pMigrationConfigBag;
                 IXPPropertyBag spBagClone = spMigrationConfigBag.Clone();

                 // import as the global map
                 spBagClone.Write("ISGLOBAL", 1);

                 // ISGLOBAL 1 selects the global element name and turns on the merge with existing
                 // names in InternalImport.
                 InternalImport(spME, spBagClone);
            }
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.Import",
                                                                       "pMigrationElement",pMigrationElement,
                                                                       "pMigrationConfigBag",pMigrationConfigBag});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }

    }

    /**
     * Persists the object through the base Store call inside a lock.
     */
    @Override
    public void StoreObject()
    {
        try
        {
              // Locks only when GetLockState reports 0, so a caller that already holds the lock
              // keeps it.
              if(0 == GetLockState())
              {
                  LockObject();
              }
              try
              {
                  Store();
              }
              finally
              {
                  // Runs even when Store throws, and unlocks only when GetLockState reports 1.
                  if(1 == GetLockState())
                  {
                      UnlockObject();
                  }
              }
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.StoreObject"});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }
    }

    @Override
    public void SetObjectUUID(String uuid)
    {
        try
        {
            throw ThrowException("Not implemented", -2147467263);
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.SetObjectUUID",
                                                                       "arg0",uuid});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }
    }

    @Override
    public String GetObjectUUID()
    {
        try
        {
                String strObjectUUID = RetrieveUUID();
            return strObjectUUID;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.GetObjectUUID"});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }
    }

    /**
     * Writes the table as numbered sub bags plus CLASSID when storing; when loading, it rebuilds
     * the table from those sub bags and reads CLASSID back. The table is handled before CLASSID in
     * both directions.
     */
    @Override
    public void Serialize(IXPPropertyBag spBag, boolean bStoring)
    {
        try
        {
            if(bStoring)
            {
                Store(spBag);
            }
            else
            {
                // Restore clears the local table and cached parent names first, so loading
                // replaces rather than merges.
                Restore(spBag);
            }

            if(bStoring)
            {
                PXINT_SAVE(spBag, "CLASSID", m_lClassID);
            }
            else
            {
                m_lClassID = PXINT_LOAD(spBag, "CLASSID", m_lClassID);
            }
        }
        catch(Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"PTPropertyMap.Serialize",
                                                                       "spBag",spBag,
                                                                       "bStoring",new Boolean(bStoring)});
            logger.Warn(ex,desc);
            throw XPException.GetInstance(desc,ex);
        }
    }

    /**
     * Tries every pairing of date style and time style, date style in the outer loop, until one
     * parses the text, and returns that result or null. For example, the first try is SHORT date
     * with SHORT time, the second SHORT date with MEDIUM time. Only XPException is caught, so any
     * other failure reaches MapFields.
     */
    private static XPDateTime ParseDateTime( Object vValue )
    {
        XPDateTime dt = null;
        int dateType = 0;

        for (dateType = 0; dateType < types.length; dateType++)
        {
            for (int timeType = 0; timeType < types.length; timeType++)
            {
                String sDateTimeType = typeNames[dateType] + " " + typeNames[timeType];
                try
                {
                    logger.Debug("CPTPROPERTYMAP::MapFields, Trying " + sDateTimeType + " for date = " + XPConvert.ToString(vValue));
                    XPDateFormat dfDateFormat = XPDateFormat.GetDateTimeInstance(types[dateType],
                                types[timeType]);
                    logger.Debug("CPTPROPERTYMAP::MapFields, Trying " + sDateTimeType
                            + ", got format: " + XPConvert.ToString(vValue));

                    dt = dfDateFormat.Parse(XPConvert.ToString(vValue));

                    logger.Debug("CPTPROPERTYMAP::MapFields, Trying " + sDateTimeType + ", got dt = " + dt);
                    // Leaves only the time-style loop; the check below then leaves the date-style
                    // loop.
                    break;
                }
                catch (XPException e)
                {
                    logger.Info("ERROR in " + sDateTimeType + ": " + e);
                }
            }

            if (null != dt)
            {
                break;
            }
        }
        return dt;
    }

    // date format styles, in the order of typeNames
    private static final int[] types =
    {
        3,
        2,
        1,
        0
    };

    /**
     * Indexed alongside the style codes above; used only for log text.
     */
    private static final String[] typeNames =
    {
        "SHORT","MEDIUM", "LONG", "FULL"
    };

    /**
     * Tries the date-only styles in the order of the style array with the default locale and
     * returns the first successful parse or null; only XPException is caught.
     */
    private static XPDateTime ParseDate( Object vValue )
    {
        XPDateTime dt = null;
        int dateType = 0;

        for (dateType = 0; dateType < types.length; dateType++)
        {
            try
            {
            logger.Debug("CPTPROPERTYMAP::MapFields, Trying " + typeNames[dateType] + " for date = " + XPConvert.ToString(vValue));
            XPDateFormat dfDateFormat = XPDateFormat.GetDateInstance(types[dateType],
                        XPLocale.GetDefault(), null);
            logger.Debug("CPTPROPERTYMAP::MapFields, Trying " + typeNames[dateType]
                + ", got format: " + XPConvert.ToString(vValue));

            dt = dfDateFormat.Parse(XPConvert.ToString(vValue));

            logger.Debug("CPTPROPERTYMAP::MapFields, Trying " + typeNames[dateType] + ", got dt = " + dt);
            }
            catch (XPException e)
            {
               logger.Info("ERROR in SHORT: " + e);
            }

            if (null != dt)
            {
                break;
            }
        }
        return dt;
    }

    /**
     * Also drops the parent names cached in the lookup table built in Initialize, keeping its
     * property IDs so the names are fetched again when needed.
     */
    private void ClearMaps() // Convenience method
    {
        if(null != m_mapPropertyMap)
        {
            m_mapPropertyMap.Clear();
        }

        if(null != m_mapParentPropertyMap)
        {
            // The keys are copied out before Clear, because clearing the table would lose them.
            XPArrayList pParentKeys = new XPArrayList();
            IXPEnumerator xpParentKeys = m_mapParentPropertyMap.GetKeys();
            while(xpParentKeys.MoveNext())
            {
                pParentKeys.Add(xpParentKeys.GetCurrent());
            }

            m_mapParentPropertyMap.Clear();

            XPArrayList pEmptyFieldNameList = new XPArrayList();
            for(int i = 0; i < pParentKeys.GetSize(); i++)
            {
                // Every parent ID gets back the shared empty list, so MapFields treats its names
                // as not yet fetched.
                m_mapParentPropertyMap.PutElement(pParentKeys.GetElement(i), pEmptyFieldNameList);
            }
        }
    }

    /**
     * Adds an empty name list for a property and marks the map dirty. It returns 1 without change
     * when the ID is already mapped, and 0 after adding it. When a property manager is present,
     * the property must come back from a single-object query with exactly one row, otherwise the
     * call throws.
     */
    private int MapProperty(int idProperty) // Convenience method
    {
        if ( m_mapPropertyMap.ContainsKey(new Integer(idProperty)))
        {
             OpenCode.Assert(false);
             logger.Info(  "CPTPropertyMap::MapProperty, trying to add a Property that is already in the map, returning PT_S_false" );

            return 1;
        }

        if (null != m_spPropertyManager)
        {
            // Before Initialize the manager is null, so this existence check is skipped.
            IPTQueryResult spIQueryResult = m_spPropertyManager.QuerySingleObject(idProperty);
            if (spIQueryResult.RowCount() != 1)
            {
                ThrowException("Can not include this property in the map because it has been deleted.", -2147467259);
            }
        }

        // Now make it
        XPArrayList pNewList = new XPArrayList();
        m_mapPropertyMap.PutElement(new Integer(idProperty),  pNewList);
        SetDirty(true);

        return 0;
    }

    /**
     * Writes each valid local entry as a sub bag holding its field names and property ID. Invalid
     * properties are skipped without using a number, so sub bag names run without gaps,
     * PROPERTYMAPSUBBAG_0, _1 and so on; Restore depends on that because it stops at the first
     * missing name.
     */
    private void Store(IXPPropertyBag spBagPropMap)
    {
        int lBagCount = 0;
        // Get two enumerators, one for keys and one for elements

        IXPEnumerator xpEnum = m_mapPropertyMap.GetElements();
        IXPEnumerator xpKeys = m_mapPropertyMap.GetKeys();

        // Start the loop
        while (xpEnum.MoveNext() &&  xpKeys.MoveNext())
        {
            // Get the list
          
            int lPropertyID = XPConvert.ToInteger(xpKeys.GetCurrent());
            XPArrayList pList = (XPArrayList)xpEnum.GetCurrent();

            // The entry stays in the table; it is only left out of the stored bag.
            if ( !PTPropertyManager.IsValidProperty(GetInternalSession(),lPropertyID) )
            {
                logger.Info(  "CPTPropertyMap::Store, removed Property "+lPropertyID+" from the Property Map because it no inter exists." );
                continue;
            }

            int iNumFieldNames = pList.GetSize();
            // Stored as a 1 by n array, the same shape SetMappedFieldNames reads on restore.
            Object[][] saFieldNames = new Object[1][iNumFieldNames];

            int lIndex = 0;
            for (int i=0; i<iNumFieldNames; i++)
            {
                String strFieldName = (String)pList.GetElement(i);
                logger.Info(  "CPTPropertyMap::Store, storing Field name: "   +strFieldName );
                OpenCode.Assert(lIndex < iNumFieldNames);
                saFieldNames[0][lIndex] = strFieldName;
                lIndex++;
            }

            // THIS IS WHERE WE WRITE OUT OUR STRUCTURES TO A BAG

            // 1. Create Property Bag

            IXPPropertyBag spSubBag = PortalObjectsFactory.CreatePropertyBag();

            // 2. Save array

            PXARRAY2D_SAVE(spSubBag, "FIELDNAMES", saFieldNames);
            PXINT_SAVE(spSubBag, "PROPERTYID", lPropertyID);

            //Add the bag to the main bag

            String sSubPropBagName = "PROPERTYMAPSUBBAG_"   + lBagCount;
            // The counter rises only for entries actually written, which keeps the sequence
            // contiguous.
            lBagCount++;

            PXPROPERTYBAG_SAVE(spBagPropMap, sSubPropBagName,  spSubBag);

            logger.Info(  "CPTPropertyMap::Store, successfully stored, as sub bag: "   +sSubPropBagName +", "   +iNumFieldNames +" Field name mappings for Property: " + lPropertyID);
        }

        logger.Info(  "CPTPropertyMap::Store, successfully stored mappings for "   +lBagCount +" Properties");
    }

    /**
     * Rebuilds the local table from sub bags PROPERTYMAPSUBBAG_0 upward until a name is missing; a
     * gap in the numbering hides every later sub bag.
     */
    private void Restore(IXPPropertyBag spMainBag)
    {
        // 1. Clear out our old maps
        ClearMaps();

        boolean bContinue = true;
        int lBagCount = 0;

        while(bContinue)
        {
            // 2. Load the next sub bag; stop when there is none
            String sSubPropBagName = "PROPERTYMAPSUBBAG_"  + lBagCount;
            // A default of null marks the end of the sequence.
            IXPPropertyBag spSubBag  = PXPROPERTYBAG_LOAD(spMainBag, sSubPropBagName, null);

            if(null == spSubBag)
            {
                bContinue = false;
            }

            // 3. Restore the mapping stored in the sub bag
            if(bContinue )
            {
                // MapProperty throws for a property that no longer exists, which aborts the whole
                // restore.
                int id = PXINT_LOAD(spSubBag, "PROPERTYID", 0);
                int hr = MapProperty(id);
                OpenCode.Assert(0 == hr);

                Object[][] vsaFieldNames = PXARRAY2D_LOAD(spSubBag, "FIELDNAMES", (Object[][])null);
                OpenCode.Assert(null != vsaFieldNames );

                // Replaces the empty list MapProperty just added with the stored names.
                SetMappedFieldNames(id, vsaFieldNames);

                logger.Debug(  "CPTPropertyMap::Restore, successfully restored mappings for Property: " +id );
            }

            lBagCount++;
        }

        // lBagCount has passed the missing name by one, so one is subtracted; three sub bags log
        // 3.
        logger.Info(  "CPTPropertyMap::Restore, successfully restored mappings for " +(lBagCount-1)+" Properties");
    }

    /**
     * Returns the cached UUID, fetching it from the migration manager on first use under the
     * object's lock. A null from the manager throws and leaves the flag unset, so the next call
     * tries again.
     */
    private String RetrieveUUID()
    {
         // This local variable shadows the field; the field is reached through this.
         String m_strObjectUUID;

             synchronized(GetSynchronizeLock())
             {

                if(!m_bUUIDInitialized)
                {
                    this.m_strObjectUUID =  PTMigrationManager.RetrieveObjectUUID(GetInternalSession(), 0, 2 );

                    if(null == this.m_strObjectUUID)
                    {
                         ThrowException("PTPropertyMap.RetrieveUUID(): Could not obtain UUID for Global Property Map.", -2147205120);
                    }
                    m_bUUIDInitialized = true;
                }

                // Copied inside the lock so the value returned is the one this call saw.
                m_strObjectUUID = this.m_strObjectUUID;
            }
        
        return m_strObjectUUID;
    }

    /**
     * Writes the local table under the global or local element name, choosing by the ISGLOBAL flag
     * in the config bag. Each valid property becomes PTPROPERTYMAPELEMENT_<n>, holding an object
     * reference to the property and its field names as one column named NAME. The count written
     * last lets InternalImport know how many sub-elements to look for.
     */
    private void InternalExport(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag)
    {
        boolean bStoring = true; // This function is only used for export (storing)
        int lPropertyCount = 0;
        // A missing ISGLOBAL reads as 0, which selects the local element name.
        boolean bIsGlobal = (0 != PXINT_LOAD(spMigrationConfigBag, "ISGLOBAL", 0)) ? true : false;
        String strElementName;

        if(bIsGlobal)
        {
            strElementName = "PTGLOBALPROPERTYMAP";
        }
        else
        {
            strElementName = "PTLOCALPROPERTYMAP";
        }

        spME.BeginComplexElement(strElementName, bStoring);

        // Get two enumerators, one for keys and one for elements
        IXPEnumerator xpEnum = m_mapPropertyMap.GetElements();
        IXPEnumerator xpKeys = m_mapPropertyMap.GetKeys();

        // Start the loop
        while (xpEnum.MoveNext() &&  xpKeys.MoveNext())
        {
            // Get the list
            XPArrayList pList = (XPArrayList)xpEnum.GetCurrent();
            int lPropertyID = XPConvert.ToInteger(xpKeys.GetCurrent());

            //check that the property exists before trying to export it.
            if ( !PTPropertyManager.IsValidProperty(GetInternalSession(),lPropertyID) )
            {
                logger.Info(  "PTPropertyMap.InternalExport() removed Property "+lPropertyID+" from the Property Map because it no inter exists." );
                // Skipping without advancing the counter keeps sub-element numbers contiguous.
                continue;
            }

            int iNumFieldNames = pList.GetSize();
            Object[][] saFieldNames = new Object[1][iNumFieldNames];

            for (int lIndex=0; lIndex<iNumFieldNames; lIndex++)
            {
                String strFieldName = (String)pList.GetElement(lIndex);

                logger.Info(  "PTPropertyMap.InternalExport(), storing Field name: "+strFieldName );
                OpenCode.Assert(lIndex < iNumFieldNames);
                saFieldNames[0][lIndex] = strFieldName;
            }

            String strSubElementName =  "PTPROPERTYMAPELEMENT_"+lPropertyCount;
            lPropertyCount++;

            spME.BeginComplexElement(strSubElementName, bStoring);

            // Create an object reference for the property
            MigrationReference mrefProperty = new MigrationReference();
            // The reference stores the property ID with the dependency type and class ID used
            // here, so the migration layer can resolve it on import.
            mrefProperty.SetDependencyType(1);
            mrefProperty.SetClassID(36);
            mrefProperty.SetObjectID(lPropertyID);

            // Save the object reference
            MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "PROPERTYID", mrefProperty);

            // Save the array of field names
            String[] asColumnNames = new String[1];
            asColumnNames[0] = "NAME";
            Object[][] vsaFieldNames = saFieldNames;
            MigrationHelpers.PXARRAY2D_SAVE(spME, "FIELDNAMEARRAY", "FIELDNAME", asColumnNames, vsaFieldNames);

            spME.EndComplexElement(strSubElementName);
        }

        // Equals the number of sub-elements written, since numbering starts at 0.
        MigrationHelpers.PXINT_SAVE(spME, "MAXPROPERTYINDEX", lPropertyCount);
        spME.EndComplexElement(strElementName);
    }

    /**
     * Reads the sub-elements written by InternalExport and sets each property's names. It skips
     * numbers whose child is missing and properties whose ID is 0. For the global map, names
     * already held for a property are kept: each existing name not among the imported ones is
     * appended after them. For example, existing [A, B] and imported [B, C] give [B, C, A]. For
     * the local map the imported names simply replace the old ones.
     */
    private void InternalImport(IPTMigrationElement  spME, IXPPropertyBag spMigrationConfigBag)
    {
        boolean bStoring = false; // This function is only used for import (loading)
        boolean bIsGlobal = (0 != PXINT_LOAD(spMigrationConfigBag, "ISGLOBAL", 0)) ? true : false;
        String strElementName = null;

        if(bIsGlobal)
        {
            strElementName = "PTGLOBALPROPERTYMAP";
        }
        else
        {
            strElementName = "PTLOCALPROPERTYMAP";
        }

        spME.BeginComplexElement(strElementName, bStoring);

        // A missing count reads as 0, so nothing is imported.
        int lPropertyCount = MigrationHelpers.PXINT_LOAD(spME, "MAXPROPERTYINDEX", 0);

        for(int i=0; i < lPropertyCount; i++)
        {
            String strSubElementName = "PTPROPERTYMAPELEMENT_" + i;
            // Missing numbers are skipped, so a gap does not end the loop as it does in Restore.
            if(spME.ChildElementExists(strSubElementName))
             {
                spME.BeginComplexElement(strSubElementName, bStoring);

                MigrationReference mrefProperty = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "PROPERTYID");
                int lPropertyID = mrefProperty.GetObjectID();

                // An ID of 0 skips the field names as well, but the sub-element is still closed
                // below.
                if(0 != lPropertyID)
                {
                     // MapProperty throws for a property that no longer exists, which ends the
                     // import.
                     if ( null== m_mapPropertyMap.GetElement(new Integer(lPropertyID) ) )
                    {
                        MapProperty(lPropertyID); // Make an empty mapping
                    }

                    String[] asColumnNames = new String[1];
                    asColumnNames[0] = "NAME";
                    Object[][] vsaNewFieldNames  = MigrationHelpers.PXARRAY2D_LOAD(spME, "FIELDNAMEARRAY",
                            "FIELDNAME", asColumnNames);

                    XPArrayList asNewFieldNames;
                    int nRowCount;

                    // A missing name array leaves the property with an empty list.
                    if(null != vsaNewFieldNames)
                    {
                        nRowCount = vsaNewFieldNames[0].length;

                        asNewFieldNames = new XPArrayList(nRowCount);

                        for(int j=0; j<nRowCount; j++)
                        {
                            if(0 != vsaNewFieldNames.length)
                            {
                                Object vFieldName = vsaNewFieldNames[0][j];
                                asNewFieldNames.Add(vFieldName);
                            }
                        }
                    }
                    else
                    {
                        asNewFieldNames = new XPArrayList();

                    }

                    if(bIsGlobal)
                    {
                        //if the global property map, accumulate the existing
                        Object[][] vsaExistingFieldNames = GetMappedFieldNames(lPropertyID);

                        XPArrayList asExistingFieldNames = new XPArrayList();
                        if(null != vsaExistingFieldNames)
                        {
                            nRowCount = vsaExistingFieldNames[0].length;

                            for(int j=0; j<nRowCount; j++)
                            {
                                Object vFieldName = vsaExistingFieldNames[0][j];

                                asExistingFieldNames.Add(vFieldName);
                            }

                        }

                        for(int j=0; j<asExistingFieldNames.GetSize(); j++)
                        {
                            boolean bFound = false;

                            for(int k=0; k<asNewFieldNames.GetSize(); k++)
                            {
                                // Two names are treated as the same when XPStringUtility.Compare
                                // returns 0, so only existing names the import lacks are added.
                                if ( 0 ==XPStringUtility.Compare((String)asExistingFieldNames.GetElement(j), (String)asNewFieldNames.GetElement(k)))
                                {
                                    //the element "exists" into the set
                                    bFound = true;
                                    break;
                                }
                            }

                            if(!bFound)
                            {
                                //they dont have it, must be accumulated
                                asNewFieldNames.Add(asExistingFieldNames.GetElement(j));
                            }
                        }
                    }

                    Object[][] saMergedFieldNames = new Object[1][asNewFieldNames.GetSize()];
                    for(int j=0; j<asNewFieldNames.GetSize(); j++)
                    {
                        Object vFieldName = asNewFieldNames.GetElement(j);
                        saMergedFieldNames[0][j] = vFieldName;
                    }

                    // Replaces the property's list with the merged names and marks the map dirty.
                    SetMappedFieldNames(lPropertyID, saMergedFieldNames);


                }

                spME.EndComplexElement(strSubElementName);

            }
        }

        spME.EndComplexElement(strElementName);
    }

     /**
      * Returns a property's value type, reading it from the cache or opening the property once
      * through the session and caching the result. MapFields treats 0 as a missing property and
      * converts codes 3, 5, 7 and 8.
      */
     public int GetValueType(int nPropertyID)
     {
         Object objFound = m_PropertyTypeCache.GetElement(new Integer(nPropertyID));
        
         if(null != objFound)
         {
             return XPConvert.ToInteger(objFound);
         }
         // The cache is only filled on success, so a failed open is retried on the next call.
         IPTProperty ptProperty = (IPTProperty)m_spSession.GetProperties().Open(nPropertyID, false);
         int nType = ptProperty.GetType();
         m_PropertyTypeCache.PutElement(new Integer(nPropertyID), new Integer(nType));
         return nType;
     }

}
