package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPRegex;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTDataSourceProviderRegistry;
import com.lansadex.server.IPTDocumentType;
import com.lansadex.server.IPTDocumentTypeMap;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTQueryFilter;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.migration.PTMigrationManager;

/**
 * This class holds information on how each section maps
 * onto a set of document types.
 */
public class PTDocumentTypeMap extends PTBaseObject implements IPTDocumentTypeMap, IPTMigratable
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTDocumentTypeMap.class);

    // Member used to hold the Document type mapping for all sections as a list, for each section
    private XPHashtable m_mapDocTypeMap = new XPHashtable ();
    // Member used to hold information on each section
    private XPHashtable m_mapDTMSectionInfo = new XPHashtable ();
    /**
     * Pointer to object manager for document types(GDM)
     */
    private IPTObjectManager 		m_spDocumentTypes;
    // Indicates if mapping has been initialized
    private boolean m_bInitialized = false;
    /**
     * Persisted under the CLASSID key by Serialize.
     */
    private int m_lClassID;     // restored from persisted state
    /**
     * Our object identifier, that we export to the migration engine.
     */
    private String m_strObjectUUID = "";

    /**
     * Indicates whether or not the UUID has been initialized.  Check this value before
     *  attempting to use the UUID
     */
    private boolean m_bUUIDInitialized = false;

    /**
     * This class contains mapping for a specific section
     */
    static private class CDTMappingList extends XPArrayList
    {
    }

    static private class CPTDocumentTypeMapping
    {
        // Identifier of the Document Type
    	int lDocumentTypeID;
        // Identifier name for the Document Type
    	String strDocumentTypeIdentifier;
    }

    /**
     * This class contains information of a Section
     */
    static private class CDTMSection
    {
        public CDTMSection ()
        {

        }
        public String bstrSectionName = null;
        public String bstrSectionDesc = null;
        public int lAccessorFormatID = 0;
        // Not used
        public int lbFixedDocIdentList = 0;
    }

    /*------------------------------------------------------------------------------
    PTDocumentTypeMap
    ------------------------------------------------------------------------------*/
    public PTDocumentTypeMap (IInternalManagedObjectServerContext serverContext, InternalSession session)
    {
        super(serverContext, session);
    }

    @Override
	public void Serialize(IXPPropertyBag spBag, boolean bStoring)
    {
        // The map is written before CLASSID and read back in the same order.
        if(bStoring == true)
        {
            this.InternalStore(spBag);
            PXINT_SAVE(spBag, "CLASSID", m_lClassID);
        }
        else
        {
            this.InternalRestore(spBag);
            m_lClassID = PXINT_LOAD(spBag, "CLASSID", m_lClassID);
        }
    }

    /*------------------------------------------------------------------------------
 IPTDocumentTypeMap

 Method:     IPTDocumentTypeMap::Initialize
/**
 * Init the map
 * Loads the sections information from the DB and perps the document type object
 * manager.
 *
 * @ignore internal
 * @param pSession : ITPSession : session used to init
 */
    public void Initialize(IPTSession pSession)
    {
    	try
    	{        
	        IPTQueryResult spSectionsQueryResult=null;
	        int lSectionID;
	
	        //Get query result containing the sections
	        //step 1 query and put in result
	        spSectionsQueryResult= GetDocumentTypeMapSections_2();
	
	        //A. put the info in a DTMSection structure
	        //B. Put info in the sectioninfo map, using the id as key.
	
	        //iterate result
	        int lCount=spSectionsQueryResult.RowCount();
	        // Rows with a repeated section ID overwrite earlier ones, so the last row for an ID
	        // wins. Only section info is loaded here; mapping lists come from the persisted state.
	        for (int i=0;i<lCount;i++)
	        {
	            //A. create the new DTM section
	
	            lSectionID=spSectionsQueryResult.ItemAsInt(i,65536);
	            CDTMSection section=new CDTMSection ();
	            section.bstrSectionName=spSectionsQueryResult.ItemAsString(i,131072);
	            section.bstrSectionDesc=spSectionsQueryResult.ItemAsString(i,262144);
	            section.lAccessorFormatID=spSectionsQueryResult.ItemAsInt(i,524288);
	            section.lbFixedDocIdentList=spSectionsQueryResult.ItemAsInt(i,1048576);
	
	            //B. put it in the map.
	            m_mapDTMSectionInfo.PutElement(new Integer(lSectionID),section);    //overwites existing value
	        }
	
	        // step 2: instanciate the document type object manager:
	        m_spDocumentTypes=pSession.GetDocumentTypes();
	
	        // Set only after the section query and the document type manager lookup have both
	        // succeeded. A failure leaves the object uninitialized and rethrows.
	        m_bInitialized = true;
    	}
    	catch(Exception exc)
    	{
            // Every public method follows this pattern: it logs a description with the arguments,
            // then rethrows wrapped in an XPException, so callers only ever see that type.
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.Initialize", "pSession", pSession });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	}
    }

    /*------------------------------------------------------------------------------
 Method:     IPTDocumentTypeMap::AddSection
/**
 * Adds a section to the map
 *
 * @ignore internal
 * @param lSectionID : int : ID of the section to be added
 */
    public void AddSection(int lSectionID)
    {
    	try
    	{
	        //Check section valid
	        this.CheckSectionExists(lSectionID);
	        // Add only if it's not in the Map
	
	        if(false==m_mapDocTypeMap.ContainsKey(new Integer(lSectionID)))
	        {
	            // 1. Make sure it's not in, then add
	            
	            m_mapDocTypeMap.PutElement(new Integer (lSectionID),new CDTMappingList ());
	            logger.Info("PTDocumentTypeMap::AddSection, added section: 0x{0}",lSectionID);
	            // 2. Persist the change
	            this.SetDirty(true);
	        }
	        else
	        {
	            logger.Info("PTDocumentTypeMap::AddSection, section: 0x{0} already in the Map",lSectionID);
	        }
    	}
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.AddSection", "lSectionID", new Integer(lSectionID) });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	}
    }

    /*------------------------------------------------------------------------------
 Method:     IPTDocumentTypeMap::RemoveSection
/**
 * Removes a section from the map
 *
 * @ignore internal
 * @param lSectionID : int :ID of the section to be removed.
 */
    public void RemoveSection(int lSectionID)
    {
    	try
    	{       
	        //Remove form Map, associated vector (if any)
	        if(m_mapDocTypeMap.RemoveElement(new Integer (lSectionID))!=null)
	        {
	            logger.Info("PTDocumentTypeMap::RemoveSection, removed Section: 0x{0}",lSectionID);
	            //If success, then persist the changes
	            this.SetDirty(true);
	        }
	        else
	        {
	            this.ThrowException(Global.ReplaceTokens("ERROR in PTDocumentTypeMap::RemoveSection, trying to remove a Format (0x{0}) which is not in the Map",lSectionID),  -2147467259 );
	        }
    	}
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.RemoveSection", "lSectionID", new Integer(lSectionID) });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	}
    }


    //Retrieves a list of Table IDs to populate the section drop down choice
    public IPTQueryResult GetSections()
    {
        // Each section is a set of Document type Identifiers
    	try
        {    		
	        //Check init
	        if (false==m_bInitialized)
	        {
	            logger.Info("PTDocumentTypeMap::GetSections, not initialized, returning PT_E_NOTINITIALIZED.",-2147205117L);
	        }
	
	        int i;	        
	        
	        // Only sections that have a mapping list are returned. Their names and descriptions
	        // come from the section info map.
	        Object objKeys[] = m_mapDocTypeMap.GetArray(0);
	        // Create section list
	        Object saSections[][];
	
	        // build array as a result
	        // Note that Count of ids and names should be the same, always
	        saSections=new Object [5][objKeys.length];
	        CDTMSection section;
	        for(i=0;i<objKeys.length;i++)
	        {
	            int lSectionID=XPConvert.ToInteger(objKeys [i]);
	            saSections[0][i]=new Integer (lSectionID);
	            logger.Info("PTDocumentTypeMap::GetSections, getting section info for section '{{0}}'.",lSectionID);
	            section=(CDTMSection) m_mapDTMSectionInfo.GetElement(new Integer (lSectionID));
	            if (section==null)
	            {
	                logger.Warn("ERROR in PTDocumentTypeMap::GetSections, problem getting section info for section '{{0}}'.",lSectionID);
	                continue;
	            }
	                
	            saSections[1][i]=section.bstrSectionName;
	            saSections[2][i]=section.bstrSectionDesc;
	            saSections[3][i]=new Integer (section.lAccessorFormatID);
	            saSections[4][i]=new Integer (section.lbFixedDocIdentList);
	        }
	
	        // These property IDs are the same ones GetDocumentTypeMapSections_2 assigns, so both
	        // query results share one column layout.
	        int [] ppTempIDs=new int[5];
	
	        ppTempIDs[0]=65536;
	        ppTempIDs[1]=131072;
	        ppTempIDs[2]=262144;
	        ppTempIDs[3]=524288;
	        ppTempIDs[4]=1048576;
	
	        // Create a query result
	        return new PTQueryResult(ppTempIDs,saSections);
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.GetSections" });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	}
    }

    /*------------------------------------------------------------------------------
 Method:     IPTDocumentTypeMap::GetValidDocumentTypes
/**
 * Obtain document types valid for the given section using section accessor format
 *
 * @ignore internal
 * @param lSectionID : int
 * @return IPTQueryResult The return object is a query result, whose fields depend on the
 * models it implements. The object expects modelnumber, modeluuid and duri.
 */
    @Override
    public IPTQueryResult GetValidDocumentTypes(int lSectionID) 
    {
    	try
    	{
	        //Check init
	        if (m_bInitialized==false)
	        {
	            logger.Info("PTDocumentTypeMap::GetValidDocumentTypes, not initialized, returning PT_E_NOTINITIALIZED.",-2147205117L);
	        }
	
	        //List of mapped Formats to the current section
	        CDTMSection section=(CDTMSection)m_mapDTMSectionInfo.GetElement(new Integer (lSectionID));
	
	        if (section==null)
	        {
	            this.ThrowException( Global.ReplaceTokens("Invalid section ID '{0}'. Section is not registered in the system.",lSectionID),  -2147024809);
	        }
	
	        // Run the query with operator "1" ==> equals
	        PTQueryFilter saFilter=new PTQueryFilter(1);
	        // Matches document types whose property 131072 equals the section's accessor format
	        // ID.
	        saFilter.SetOperand(0, 131072);
	        saFilter.SetOperator(0, 1);
	        saFilter.SetValue(0, new Integer (section.lAccessorFormatID));
	
	        return m_spDocumentTypes.Query(-1, -1, 16, 0, -1,saFilter.ToArray());
    	}
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.GetValidDocumentTypes", "lSectionID", new Integer(lSectionID) });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	}   	
    }

    /*------------------------------------------------------------------------------
 Method:     IPTDocumentTypeMap::GetSuggestedIdentifiers
/**
 * Fills up array of suggested identifiers.
 *
 * @param lSectionID : int : ID of the section to be updated.
 */
    public Object [][] GetSuggestedIdentifiers(int lSectionID)
    {
    	try
    	{    		
	    	// Create the DataSource provider registry.
	        IPTDataSourceProviderRegistry spProviderRegistry=(IPTDataSourceProviderRegistry) this.GetInternalSession().GetSession().OpenRegistry(2);
	        // Get the Suggested identifiers in sorted array format.
	        return spProviderRegistry.GetDocumentTypeMapSuggestedIdentifiers(lSectionID);
    	}
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.GetSuggestedIdentifiers", "lSectionID", new Integer(lSectionID) });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	}
    }

    /*------------------------------------------------------------------------------
 Method:     IPTDocumentTypeMap::GetMappings

 Purpose:    Return mappings for a section.
/**
 * Returns an array of all the suggested Document Types with thier identifiers
 *
 * @param lSectionID : int :ID of the section
 * @return Object[][]
 */
    public Object[][] GetMappings(int lSectionID)
    {
        //Grab the current configuration, iterate through th mappings, and assign to variant array.
        
    	try
    	{    		
	        CDTMappingList listMappings=null;
	
	        // Get the list location from the key
	        listMappings=(CDTMappingList)m_mapDocTypeMap.GetElement(new Integer (lSectionID));
	
	        if (listMappings==null)
	        {
	            this.ThrowException(Global.ReplaceTokens("ERROR in PTDocumentTypeMap::GetMappings, trying to get mappings for the Section: {0}, which is not in the Map",lSectionID),  -2147024809 );
	        }
	        
	        int numRows=(listMappings).GetSize();
	        // Same layout that SetMappings accepts: row 0 holds identifiers and row 1 holds
	        // Integer document type IDs.
	        Object[][] mappings=new Object[2][numRows];
	
	        // For the section, add all mappings: DocIdentifiers and DocumentTypeIDs are in the same row
	        for(int r=0; r<numRows; r++)
	        {
	        	CPTDocumentTypeMapping mapping=(CPTDocumentTypeMapping)(listMappings).GetElement(r);
	            mappings[1][r]=new Integer (mapping.lDocumentTypeID);
	            mappings[0][r]=mapping.strDocumentTypeIdentifier;
	        }
	
	        return mappings;
    	}
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.GetMappings", "lSectionID", new Integer(lSectionID) });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	} 
    }

    /*------------------------------------------------------------------------------
 Method:     IPTDocumentTypeMap::SetMappings

 Purpose:    Set the list of tables
/**
 * Maps a new list of Document Types with thier identifiers
 *
 * @ignore internal
 * @param sectionID : int :ID of the section to update mappings for
 * @param mappings : Objects[][] :List of Document Type IDs and Document Identifiers
 */    
    public void SetMappings(int sectionID,Object mappings[][ ])
    {
        //Check that the sectionID is valid!
    	try
        {    		
	            this.CheckSectionExists(sectionID);
	
	            // Get the list location from the key
	            CDTMappingList listMappings=(CDTMappingList)m_mapDocTypeMap.GetElement(new Integer (sectionID));
	            if (listMappings==null)
	            {
	                // Add the section to the Map
	                this.AddSection(sectionID);
	                // Now get back the list
	                listMappings=(CDTMappingList)m_mapDocTypeMap.GetElement(new Integer (sectionID));
	                //If it hasn't been added
	                if (listMappings==null)
	                {
	                    this.ThrowException(Global.ReplaceTokens("Error in PTDocumentTypeMap::SetMappings, cannot add section id = {0} to the map",sectionID),  -2147467259);
	                }
	            }
	
	            // Clear it
	            listMappings.Clear();
	
	            // If the arrays were empty, we got here to remove a section mapping
	            if (mappings==null || (mappings.length)<=1 || (mappings)[0].length == 0  )
	            {
	                logger.Info("PTDocumentTypeMap.SetMappings, section {0} is empty",sectionID);
	            }
	            else
	            {
	
	                // Then fill it up, iterate through the saArray, inserting as you go
	                for(int i=0; i< (mappings)[0].length; i++)
	                {
	                	CPTDocumentTypeMapping mapping=new CPTDocumentTypeMapping () ;
	                    // Add the mappings for the current sections!
	                    mapping.lDocumentTypeID=XPConvert.ToInteger(mappings[1][i]);
	                    mapping.strDocumentTypeIdentifier=XPConvert.ToString(mappings[0][i]);
	                    logger.Info("PTDocumentTypeMap.SetMappings, mapping Identifier: {0}", mapping.strDocumentTypeIdentifier);
	                    listMappings.Add(mapping);
	                }
	
	            }
	
	            // Persist them
	            m_mapDocTypeMap.PutElement(new Integer (sectionID),listMappings);
	            this.SetDirty(true);
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.SetMappings", "sectionID", new Integer(sectionID), "mappings", mappings });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	}  
    }

    /*------------------------------------------------------------------------------
 Method:     IPTDocumentTypeMap::LookupSuggested
/**
 * Returns the Suggested Document Types for a given identifier, for a given section ID
 *
 * @ignore internal
 * @param lSectionID : int
 * @param bstrDocumentIdentifier : String :Document Type ID
 * @return int
 */
    public int LookupSuggested (int lSectionID,String bstrDocumentIdentifier)
    {
            // Get mappings
    	try
        {    		
	        Object[][] saMappings=this.GetMappings(lSectionID);
	        // The mappings should be 2xNumMappings
	        if (2 != saMappings.length)
	        {
	            throw this.ThrowException("ERROR in PTDocumentType::LookupSuggested, Mappings should have 2 cols, but instead col = "+saMappings.length , -2147467259 );
	        }
	
	        int lRows=saMappings[0].length;
	        for(int i=0; i<lRows; i++)
	        {
	        	String bstrIdentifier=XPConvert.ToString(saMappings[0][i]);
	            logger.Debug("PTDocumentTypeMap::LookupSuggested, checking to see if the document identifer matches: {0}.",bstrIdentifier);
	            XPRegex regExp=new XPRegex(PreparePattern(bstrIdentifier));
	            
	            if (regExp.IsMatch(XPStringUtility.ToUpperCase(bstrDocumentIdentifier)))
	            {
	                logger.Info("PTDocumentTypeMap::LookupSuggested, Document Type mapping has been found for this document identifer.");
	                return XPConvert.ToInteger(saMappings[1][i]);
	            }
	        }
	        logger.Debug("PTDocumentTypeMap::LookupSuggested, no Document Type mapping found for this document identifer.");
	        return 0;
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.LookupSuggested", "lSectionID", new Integer(lSectionID), "bstrDocumentIdentifier", bstrDocumentIdentifier });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	} 
    }

    /*------------------------------------------------------------------------------
 Method:     IPTDocumentTypeMap::LookupByPropBag
/**
 * Returns the suggested Document Type from the DocumentLocation serialized as XML string.
 *
 * @ignore internal
 * @param vDocumentLocationBagAsXML : String : Property Bag in XML format
 * @return int
 */
    public int LookupByPropBag(String vDocumentLocationBagAsXML)
    {
    	try
        {    		
	        IXPPropertyBag spDocLocation=PortalObjectsFactory.CreatePropertyBag();
	        spDocLocation.LoadFromXML(vDocumentLocationBagAsXML);
	        // Call lookup by location
	        return LookupByPropBag(spDocLocation);
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.LookupByPropBag", "vDocumentLocationBagAsXML", vDocumentLocationBagAsXML });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	}  
    }

    /*------------------------------------------------------------------------------
         LookupByPropBag
/**
 * Returns the suggested Document Type from Document Location Property Bag
 *
 * @ignore internal
 * @param spDocLocation : IXPPropertyBag : Property Bag containing location info
 * @return int
 */
    public int LookupByPropBag(IXPPropertyBag spDocLocation)
    {
    	try
        {    		
        	XPAssert.AssertArgumentNotNull("PTDocumentTypeMap::LookupByPropBag: Asserting prop bag is not null.", spDocLocation);
	
	        // PTC_DOC_ID is the identifier to match, and PTC_DTM_SECT selects the section whose
	        // mappings are searched.
	        String bstrDocIdentifier=spDocLocation.ReadAsString("PTC_DOC_ID");
	        int lSectionID=XPConvert.ToInteger(spDocLocation.ReadAsObject("PTC_DTM_SECT"));
	        // Call lookup by location
	        return this.LookupSuggested(lSectionID, bstrDocIdentifier);
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.LookupByPropBag", "spDocLocation", spDocLocation });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	} 
    }
    
    /*------------------------------------------------------------------------------
         GetSuggestedDocumentType*/
    /**
     * This method returns the Suggested document type for a specific document
     * identifier
     * @see com.lansadex.server.IPTDocumentTypeMap#GetSuggestedDocumentType(int, java.lang.String)
     */
    public IPTDocumentType GetSuggestedDocumentType(int lSectionID,String documentIdentifier)
    {
        // Get mappings
    	try
        {    		
	        //this grabs the current configuration, iterate through th mappings, and assign to variant array.
	        CDTMappingList listMappings;
	        listMappings=(CDTMappingList)m_mapDocTypeMap.GetElement(new Integer (lSectionID));
	        if (listMappings==null)
	            this.ThrowException(Global.ReplaceTokens("ERROR in PTDocumentTypeMap::GetSuggestedDocumentType, trying to get mappings for the Section: 0x{0}, which is not in the Map",lSectionID),  -2147024809 );
	
	        int lNumRows=listMappings.GetSize();
	        //now lookup the mapping
	        for (int i=0; i<lNumRows; i++)
	        {            
                CPTDocumentTypeMapping mapping = (CPTDocumentTypeMapping)listMappings.GetElement(i);
	            String mappingIdentifier = mapping.strDocumentTypeIdentifier;
	            
	            logger.Debug("PTDocumentTypeMap::GetSuggestedDocumentType, checking to see if the document identifer matches: {0}.",mappingIdentifier);
	            XPRegex regExp=new XPRegex(PreparePattern(mappingIdentifier));
	            
	            if(regExp.IsMatch(XPStringUtility.ToUpperCase(documentIdentifier)))
	            {
	            	//ok documentidentifier matches.
	                int lDocTypeID= mapping.lDocumentTypeID;
	                
	                /* Instanciate the document type from the document type cache as the selected suggested document type */
	                LansadexObjectCache cache = Global.GetCache(37);
	                
	                // create new entry
	                PTDocumentTypeCacheEntry entry = 
	                    (PTDocumentTypeCacheEntry)cache.FindOrCreateObjectInsecure(lDocTypeID, GetInternalSession());
	                
	                return entry.GetObject();
	            }
	        }
	
	        return null;
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.GetSuggestedDocumentType", "lSectionID", new Integer(lSectionID), "documentIdentifier", documentIdentifier });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	}     
    }

    /*------------------------------------------------------------------------------
 Method:     IPTDocumentTypeMap::Clear

 Purpose:    Clears out the list. Used in non-incremential loading updates.
/**
 * Clears the map.
 *
 * @ignore internal
 */
    public void Clear()
    {
    	try
        {        
	        //Simple Clear on the stored structure
	        m_mapDocTypeMap.Clear();
	        //Persist changes
	        this.SetDirty(true);
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.Clear" });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	} 
    }

    /*------------------------------------------------------------------------------
 Method:     IPTMigratable::Export

 Purpose:    Allows a migratable object to be exported into a migration package.

             This export method exports the global document type map.
/**
 * This export method exports the global document type map.
 *
 * @ignore internal-
 * @param spMigrationConfigBag : IXPPropertyBag
 * @return IPTMigrationElement
 */
    @Override
    public IPTMigrationElement Export(IXPPropertyBag spMigrationConfigBag)
    {
    	try
        {
        	IPTMigrationElement spME;
        	
        	//Class is synchronized
        	synchronized (this.GetSynchronizeLock())
        	{
        		// This object writes out its UUID property itself

        		// Create an empty migration element to write into
        		spME=MigrationHelpers.PTCreateEmptyMigrationElement(this.GetInternalSession());
	
        		boolean bStoring=true;
        		String strName="Global Document Type Map";
	
        		// The BASE element (UUID, class ID 0, name) must come before the map element,
        		// because Import reads them in this order.
        		spME.BeginComplexElement("BASE", bStoring);
	
        		// Write the UUID
        		String strObjectUUID=this.RetrieveUUID();
        		MigrationHelpers.PXSTRING_SAVE(spME, "UUID", strObjectUUID);
	
        		// Write out class ID
        		spME.SetClassID(0);
	
        		// Write the name
        		MigrationHelpers.PXSTRING_SAVE(spME, "NAME", strName);
	
        		spME.EndComplexElement("BASE");
	
        		// Call internal export function for the global map
        		IXPPropertyBag spBagClone = spMigrationConfigBag.Clone();
        		spBagClone.Write("ISGLOBAL", 1);
        		InternalExport(spME, spBagClone);
        	}

        	// Return the migration context
        	return spME;
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.Export", "spMigrationConfigBag", spMigrationConfigBag });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);       		
    	}        
    }


    /*------------------------------------------------------------------------------
 Method:     IPTMigratable::Import

 Purpose:    Allows the object to be imported from a migration package.

             This will be called if the global document type map is being imported.
/**
 * This will be called if the global document type map is being imported.
 *
 * @ignore internal
 * @param spME : IPTMigrationElement
 * @param spMigrationConfigBag : IXPPropertyBag : Property Bag for configuration information
 */    
    @Override
    public void Import(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag)
    {
    	try
        {
        	// Class is synchronized
        	synchronized (this.GetSynchronizeLock())
        	{
        		// This object reads in its UUID property itself.
        		//  It will read out the property that it writes out in Export.
	
        		// Now read in the parts of the object
        		boolean bStoring=false;
        		spME.BeginComplexElement("BASE", bStoring);
	
        		// Read the UUID
        		m_strObjectUUID=MigrationHelpers.PXSTRING_LOAD(spME, "UUID", m_strObjectUUID); 
	
        		// Note that we've read the UUID
        		m_bUUIDInitialized=true;
	
        		// It should be the case that the ClassID we have in memory is what we want.
        		//  Verify this.
        		int lClassID=spME.GetClassID(); 
        		// Export always writes class ID 0, matching GetObjectClass. Any other value means
        		// the element was not produced by this class's Export.
        		if (0!=lClassID)
        		{
        			throw this.ThrowException("PTDocumentTypeMap::Import(): ClassID of instantiated object does not match persisted value!", -2147467259);
        		}
	
        		spME.EndComplexElement("BASE");
	
        		// Call internal import function for the global map
        		IXPPropertyBag spBagClone = spMigrationConfigBag.Clone();
        		spBagClone.Write("ISGLOBAL", 1);
        		InternalImport(spME, spBagClone);
        	}
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.Import", "spME", spME, "spMigrationConfigBag", spMigrationConfigBag });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);        		
    	} 
    }
    
    /*------------------------------------------------------------------------------
         ExportLocalMap*/
    /**
     * This export method exports the document type map for the local side.
     * 
     * It is not part of the interface.
     * 
     * @param spME
     * @param spMigrationConfigBag
     */
    public void ExportLocalMap(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag)
    {
    	// Works on a clone of the configuration bag so that the ISGLOBAL flag written here never
    	// leaks into the caller's bag.
    	synchronized (this.GetSynchronizeLock())
    	{
            IXPPropertyBag spBagClone = spMigrationConfigBag.Clone();
            spBagClone.Write("ISGLOBAL", 0);
    		
            this.InternalExport(spME, spBagClone);
    	}    	
    }

    /*------------------------------------------------------------------------------
         ImportLocalMap*/
    /**
     * This import method Imports the document type map for the local side.
     * 
     * It is not part of the interface.
     * 
     * @param spME
     * @param spMigrationConfigBag
     */
    public void ImportLocalMap(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag)
    {
    	// A local import replaces the map: Clear runs first, and the ISGLOBAL=0 flag keeps
    	// InternalImport from merging with existing mappings.
    	synchronized (this.GetSynchronizeLock())
    	{
	        // Erase all current mappings, then import (rather than aggregate)
	        this.Clear();
	
            IXPPropertyBag spBagClone = spMigrationConfigBag.Clone();
            spBagClone.Write("ISGLOBAL", 0);

            InternalImport(spME, spBagClone);
    	}    	
    }


    /*------------------------------------------------------------------------------
 Method:     IPTMigratable::GetObjectClass

 Purpose:    Retrive this object's ClassID.
/**
 * Retrieve this object's ClassID.
 *
 * @ignore internal
 * @return int
 */
    @Override
    public int GetObjectClass()
    {
    	// We return 0 to indicate that migration manager doesn't
    	//  handle this class.
        return 0;
    }

    /*------------------------------------------------------------------------------
 Method:     IPTMigratable::GetObjectUUID

 Purpose:    Retrieve this object's UUID.
/**
 * Retrieve this object's UUID.
 *
 * @ignore internal
 * @return String
 */
    @Override
    public String GetObjectUUID()
    {
    	try
        {
        	String strUUID=this.RetrieveUUID();
        	return strUUID;
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.GetObjectUUID" });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);       		
    	}        
    }

            // Setting this object's UUID is not supported.
            // GetObjectUUID will create our UUID if we don't have it
    @Override
    public void SetObjectUUID(String strUUID)
    {
    	try
        {
           // The UUID can only come from RetrieveUUID or Import, so this always throws.
           throw this.ThrowException("PTDocumentType::SetObjectUUID: Not implemented", -2147467263);
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.SetObjectUUID", "strUUID", strUUID });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);              	
    	}        
    }

    /*------------------------------------------------------------------------------
 Method:     IPTObject::StoreObject

 Purpose:    Trivial implementation that locks, stores and unlocks this object.
/**
 * Trivial implementation that locks, stores and unlocks this object.

 * @ignore internal
 */
    @Override
    public void StoreObject()
    {
        // Lock, store, unlock, as usual
    	try
        {    		
	        IPTServerContext spSC= this;
	        // Locks only when the object is not already locked, then stores and unlocks.
	        if( 0 == spSC.GetLockState())
	        {
	            spSC.LockObject();
	        }
	        try
	        {
	            spSC.Store();
	        }
	        finally
	        {
	            if (1 == spSC.GetLockState())
	            {
	                spSC.UnlockObject();
	            }
	        }
        }
    	catch(Exception exc)
    	{
            String desc = Global.DescribeFuncForError(exc, new Object[] { "PTDocumentTypeMap.StoreObject" });
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);   		
    	}         
    }
        
        /**
        * Return the classid of this class.
        */
    @Override
    public int GetClassID()
    {
       // This class ID is distinct from GetObjectClass, which returns 0 for migration.
       return 39;
    }


    /*------------------------------------------------------------------------------
         PreparePattern*/
    /**
     * Converts a wildcard pattern into an anchored, upper-case regular expression
     * @param sSource
     * @return the regular expression pattern
     */
    private String PreparePattern(String sSource)
    {
        //escape the '.'

        sSource = Global.StringReplace(sSource, ".", "\\.");
        //process '?'
        sSource = Global.StringReplace(sSource,"?", ".");
        //process '*'
        sSource = Global.StringReplace(sSource, "*", "(.*)");
        //process '['
        sSource = Global.StringReplace(sSource, "[", "\\[");
        //process ']'
        sSource = Global.StringReplace(sSource, "]", "\\]");

        //make pattern begin and end
        return "^" + XPStringUtility.ToUpperCase(sSource) + "$";    	
    }

    /**
     * Reads back what InternalExport writes: the same element name chosen by ISGLOBAL, then
     * MAXSECTIONCOUNT, then SECTION_0 up to MAXSECTIONCOUNT-1. With ISGLOBAL set, imported
     * identifiers are merged into the existing ones. Otherwise the imported list replaces the
     * section's mappings.
     */
    private void InternalImport(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag)
    {    	
        boolean bStoring = false; // true when storing into a migration package, false when importing from one
        // Do we import a local or global document type map
        boolean bIsGlobal = PXINT_LOAD(spMigrationConfigBag, "ISGLOBAL", 0) !=0; // local = FALSE, global = TRUE
        int lSectionCount;
        // The name of the element depends of what
        String strElementName;  

        if (bIsGlobal)
        {
            strElementName = "PTGLOBALDOCUMENTTYPEMAP";
        }
            else
        {
            strElementName = "PTLOCALDOCUMENTTYPEMAP";
        }

        // Now read in the parts of the object

        // One or more mappings, as Section# = docIdentifier -> docTypeID

        spME.BeginComplexElement(strElementName, bStoring);
        // Number of mappings = number of sections
        int lMaxSection = MigrationHelpers.PXINT_LOAD(spME, "MAXSECTIONCOUNT", 0);
        // Loop over and read all the sections

        for (lSectionCount=0;  lSectionCount<lMaxSection; lSectionCount++)
        {
        	String strSection = "SECTION_"+lSectionCount;

        	// A SECTION_n child that is absent is skipped rather than treated as the end, so
        	// reading continues up to MAXSECTIONCOUNT.
        	if (spME.ChildElementExists(strSection))
        	{
        		spME.BeginComplexElement(strSection, bStoring); // Begin the section element
	
        		// Get the stored section ID
        		int lSectionID=MigrationHelpers.PXINT_LOAD(spME, "SECTIONID", 0);
	
        		// Get the stored mapping into the sections
        		// Identified <-> DocumentTypeURI.
	
        		int i;
        		// Get the Document Types imported
        		MigrationReference[] mrArrIdentifiers=MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "DOCUMENTTYPES");
	
        		// Get the Document Identifiers
        		Object[][] saIdentifiers=MigrationHelpers.PXARRAY2D_LOAD(spME, "DOCUMENTTYPEIDENTIFIERS", "DTIDENTIFIER", new String []{ "NAME"});
	
        		// The arrays MUST have the same count
        		int lRows=mrArrIdentifiers.length;
	
        		// Row 0 of the identifier array and the reference array are matched by position. A
        		// length mismatch cannot be paired up, so the section is rejected.
        		if (saIdentifiers[0].length!=lRows)
        		{
        			throw this.ThrowException("PTDocumentTypeMap::InternalImport: Corrupt section, unable to import", -2147467259);
        		}
	
        		IPTDocumentTypeMap spThis = this;
	
        		// Create an internal array to update
         		XPArrayList asNewIdentifiers = new XPArrayList(); //Mapped Identifiers
        		XPArrayList asNewObjectIDs = new XPArrayList(); //Mapped ObjectIDs
	
        		// Populate these with the imported identifiers and mapped ObjectIDs
        		for (i=0; i<lRows;i++)
        		{
        			asNewIdentifiers.Add(saIdentifiers[0][i]);
        			asNewObjectIDs.Add(new Integer(mrArrIdentifiers[i].GetObjectID()));
        		}
	
        		// If we are importing a GLOBAL MAP, then we need to keep the existing
        		// identifiers that are not in the import
        		if (bIsGlobal && m_mapDocTypeMap.ContainsKey(new Integer(lSectionID)))
        		{
        			// Get Existing Mappings for this Section
        			Object[][] saExistingMappings=spThis.GetMappings(lSectionID);
	
        			// Merge rule for a global import: the imported mappings go first, and existing
        			// mappings whose identifier string is not among them are appended after.
        			// Lookups return the first pattern that matches, so an imported identifier
        			// takes precedence. For example, existing {A->5, B->6} merged with imported
        			// {B->9} gives {B->9, A->5}.
        			if (0<saExistingMappings[0].length)
        			{
        				// For each mapping: if the Identifier is not imported (strings match) then just copy it
        				int j;
        				for (j=0; j<saExistingMappings[0].length; j++)
        				{
        					String strExistingIdentifier=XPConvert.ToString(saExistingMappings[0][j]);
        					boolean bFound=false;
        					for (int k =0; k<asNewIdentifiers.GetSize(); k++)
        					{
        						if (0==XPStringUtility.Compare(strExistingIdentifier,XPConvert.ToString(asNewIdentifiers.GetElement(k))))
        						{
        							bFound = true;
        							break;
        						}
        					}
        					// If we haven't found the Identifier in the import, then add it to the current ones for update
        					if (!bFound)
        					{
        						// we add the mapping : Identifier <-> Obj ID
        						asNewIdentifiers.Add(strExistingIdentifier);
        						asNewObjectIDs.Add(saExistingMappings[1][j]);
        					}
        				}
        			}
        		}
	
        		// Now put them back into the saArray for action.
        		lRows=asNewIdentifiers.GetSize();
	
        		// Note that this will be 2xNum
        		// We add the mapping : ObjID <-> Identifier
        		Object[][] saMergedMappings=new Object[2][lRows];
	
        		for (i=0; i<lRows; i++)
        		{
        			saMergedMappings[1][i]=asNewObjectIDs.GetElement(i);
        			saMergedMappings[0][i]=asNewIdentifiers.GetElement(i);
        		}
	
        		//  Put them back in the Map
        		spThis.SetMappings(lSectionID, saMergedMappings);
	
        		// Close this mapping (equivalent to next)
        		spME.EndComplexElement(strSection);
        	}
        }

        spME.EndComplexElement(strElementName);   	
    }

    /**
     * Exporting also prunes the live mapping lists: any mapping whose document type no longer
     * exists is removed from this object, not just left out of the package. Sections are written
     * as SECTION_0, SECTION_1 and so on, counting only sections that still have mappings, so the
     * numbers have no gaps. MAXSECTIONCOUNT is written after the loop as that count.
     */
    private void InternalExport(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag)
    {
        boolean bStoring = true; // true when storing into a migration package, false when importing from one
        
        // Do we export a local or global document type map
        boolean bIsGlobal = PXINT_LOAD(spMigrationConfigBag, "ISGLOBAL", 0) !=0;
        // The name of the element depends of what kind of mapping is being exported.
        String strElementName; 

		// local = FALSE, global = TRUE
        if (bIsGlobal)
        {
            strElementName = "PTGLOBALDOCUMENTTYPEMAP";
        }
        else
        {
            strElementName = ("PTLOCALDOCUMENTTYPEMAP");
        }

        // Now write the parts of the object
        spME.BeginComplexElement(strElementName, bStoring);

        // One or more mappings, as Section# = docIdentifier -> docTypeID

        // Iterate through this object properties, and add them to this migration
        // For each section with a mapping, write
        // SectionID=dt1->id11,id12
        // SectionID=dt2->id21,id22
        // where id11, id12 = object ID for DTs mapped to dt1, etc.

        // Loop through all Sections
        int lSectionCount =0; // increases counter of written sections

        String strSection;
        Object[] objKeys = m_mapDocTypeMap.GetArray(0);
        for(int posMap=0; posMap<objKeys.length; posMap++)
        {
            // 3.A. get the mapped values.
            int lSectionID=XPConvert.ToInteger(objKeys [posMap]);

            //Keep going and get the next
            CDTMappingList listMappings=(CDTMappingList) m_mapDocTypeMap.GetElement(new Integer (lSectionID));

            // Make sure section is valid and known
            CDTMSection section;
            section = ((CDTMSection)m_mapDTMSectionInfo.GetElement(new Integer (lSectionID)));

            // skip sections unknown to a loaded section info map
            if (m_mapDTMSectionInfo.GetSize()!=0 && null==section)
            {
                logger.Info("PTDocumentTypeMap::InternalExport, skipped unknown Section: 0x"+lSectionID);
            }
            else
            {
            	// Make sure the IDs exist 
               	for (int pos=0; pos<listMappings.GetSize(); pos++)
               	{
                   	CPTDocumentTypeMapping  mapping = (CPTDocumentTypeMapping)listMappings.GetElement(pos);
                   	int lDocTypeID = mapping.lDocumentTypeID;
                   	// Does it exist in the GDM?
                   	if (!PTDocumentTypeManager.IsValidDocumentType(this.GetInternalSession(), lDocTypeID))
                   	{
                       	// Invalid - remove it
                       	listMappings.RemoveAt(pos);
                       	// the next mapping moved into this position
                       	pos--;
                       	logger.Info("PTDocumentTypeMap::InternalExport, removed bad mapping to Document Type "+lDocTypeID+" which no longer exists.");
                   	}
               	}
            
               	int lNumRows=listMappings.GetSize();
            
               	if (0!=lNumRows)
               	{
                   	// Create a migration reference to the Document inside this section
                   	MigrationReference[] mrArrIdentifiers=new MigrationReference [lNumRows];
                   	Object[][] vsaIdentifiers = new Object[1][lNumRows];
                   
                   	// Fill up for each one the info
                   	for (int pos=0; pos<lNumRows; pos++)
                   	{
                   		mrArrIdentifiers[pos] = new MigrationReference();
                   		
                       	CPTDocumentTypeMapping  mapping = (CPTDocumentTypeMapping)listMappings.GetElement(pos);
                       	// Store the object reference of the document type
                       	
                       	mrArrIdentifiers[pos].SetDependencyType(1);
                       	// Each document type is recorded as a migration reference by object ID.
                       	// The import turns it back into an object ID through GetObjectID.
                       	mrArrIdentifiers[pos].SetClassID(37);
                       	mrArrIdentifiers[pos].SetObjectID(mapping.lDocumentTypeID);
                       	
                       	// Store the data source identifier
                       	vsaIdentifiers[0][pos]=mapping.strDocumentTypeIdentifier;
                   	}
                   
                   	// The array in saIdentifiers is 1xN size here
                   	// We create the section element				
                   	strSection = ("SECTION_" + (lSectionCount++));				
                   	spME.BeginComplexElement(strSection, bStoring);	// Begin the section element
                   
                   	// Write out the section ID
                   	MigrationHelpers.PXINT_SAVE(spME, "SECTIONID", lSectionID);
                   
                   	// Save the array of document types identified
                   	MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "DOCUMENTTYPES", mrArrIdentifiers);
                
                   	// Save the identifier for each document type to the object array
                   	MigrationHelpers.PXARRAY2D_SAVE(spME, "DOCUMENTTYPEIDENTIFIERS", "DTIDENTIFIER", new String[]{"NAME"}, vsaIdentifiers);
                
                   	// Completed this section
                   	spME.EndComplexElement(strSection);
               	}
            }
        }

        // Before completing the Doc Type Map, store the total sections written
        MigrationHelpers.PXINT_SAVE(spME, "MAXSECTIONCOUNT", lSectionCount );

        // Complete the docTypeMap
        spME.EndComplexElement(strElementName);    	
    }

    /*------------------------------------------------------------------------------
         RetrieveUUID*/
    /**
     * Obtains our UUID from the migration manager, using an object class
     *  identifier of 0 and a version identifier of 1.
     * 
     * @return our UUID.  Throws if the UUID could not be obtained.
     */
    private String RetrieveUUID()
    {
        // Set the member UUID if not already initialized
        // Class is synchronized
        synchronized (this.GetSynchronizeLock())
        {
            // The UUID is obtained once and then reused. Import also sets it from the package and
            // marks it initialized, so an imported UUID is never replaced by a fresh lookup.
            if (false==m_bUUIDInitialized)
            {
                // Call migration manager static method to obtain the UUID
                m_strObjectUUID = PTMigrationManager.RetrieveObjectUUID(this.GetInternalSession(), 0, 1);

                // We are not allowed to return null
                if (null ==m_strObjectUUID)
                {
                    this.ThrowException("PTGlobalDocumentTypeMap.RetrieveUUID(): Could not obtain UUID for Global Document Type Map.", -2147205120);
                }

                // Note that we've initialized the UUID
                m_bUUIDInitialized=true;				
            }
        }

        return m_strObjectUUID;
    }

    private void CheckSectionExists(int lSectionID)
    {
        // An empty section info map means sections were not loaded from the database. Any ID
        // passes then, and only a loaded map can reject one.
        if (m_mapDTMSectionInfo.GetSize() == 0)
        {
            // DT have not been loaded yet, leave checking to database
            return;
        }
        if (! m_mapDTMSectionInfo.ContainsKey(new Integer(lSectionID)))
        {
            this.ThrowException( Global.ReplaceTokens("Invalid section ID {0}. Section is not registered in the system.", lSectionID),  -2147024809 );
        }
    }
    
    
    //////////////////////////////////////////////////////////////////////////
    // Implementation

    ///////////////////////////////////////////////////////////////////////////
    // CPTDocumentTypeMap::InternalStore
    //
    private void InternalStore(IXPPropertyBag spBag)
    {
        // Loop through all Sections
        int bagCount =0; // used to build a unique property bag name
        String subPropBagName;

        Object objKeys[] = this.m_mapDocTypeMap.GetArray(0);
        for(int mapPos=0; mapPos<objKeys.length; mapPos++)
        {
            // 3.A. get the mapped values.
            int sectionID=XPConvert.ToInteger(objKeys[mapPos]);
            CDTMappingList listMappings=(CDTMappingList) m_mapDocTypeMap.GetElement(new Integer (sectionID));

            // Make sure section is valid and known

            CDTMSection section;
            section=(CDTMSection)m_mapDTMSectionInfo.GetElement(new Integer (sectionID));

            // skip sections unknown to a loaded section info map
            if (m_mapDTMSectionInfo.GetSize()!=0 && section==null)
            {
                logger.Info("PTDocumentTypeMap::Store, skipped unknown Section: 0x{0}",sectionID);
            }
            else
            {
                // Make sure the IDs exist and
                for(int listPos=0; listPos < listMappings.GetSize() ; listPos++)
                {
                    CPTDocumentTypeMapping mapping=(CPTDocumentTypeMapping)listMappings.GetElement(listPos);
                    int lDocTypeID=mapping.lDocumentTypeID;
                    // Does it exist in the GDM?
                    if (! PTDocumentTypeManager.IsValidDocumentType(GetInternalSession() ,lDocTypeID))
                    {
                        // Invalid - remove it
                        listMappings.RemoveAt(listPos);
                        // the next mapping moved into this position
                        listPos--;
                        logger.Info("PTDocumentTypeMap::Store, removed bad mapping to Document Type {0} which no longer exists.",lDocTypeID);
                    }
                }

                int numRows=listMappings.GetSize();

                //now load the saArray with the values contained in the map
                Object[][] mappings=new Object [2][numRows];

                // For the section, add all mappings
                for(int r=0; r<numRows; r++)
                {
                    CPTDocumentTypeMapping mapping=
                        (CPTDocumentTypeMapping)listMappings.GetElement(r);
                    // The mapping is a list where [row 0, DocIdentifier] => [row 1, Doc Type ID]
                    // Add mapping
                    mappings[1][r]=new Integer (mapping.lDocumentTypeID);
                    mappings[0][r]=mapping.strDocumentTypeIdentifier;
                }

                // Create the subbag
                IXPPropertyBag subBag=PortalObjectsFactory.CreatePropertyBag();
                // Store the mapping in the subbuilk as a 2d safearray
                PXARRAY2D_SAVE(subBag, "MAPPINGS", mappings );
                // Store the sectid as a sub property
                subBag.Write("SECITONID",sectionID);

                // Store the subbag
                subPropBagName="DOCTYPEMAPSUBBAG_"+bagCount++;
                PXPROPERTYBAG_SAVE(spBag, subPropBagName , subBag );

                logger.Info("PTDocumentTypeMap::Store, successfully stored, as sub bag: "+subPropBagName+", mappings for Section: 0x"+sectionID); 
            }
        }

        logger.Info("PTDocumentTypeMap::Store, successfully stored mappings for {0} Sections",m_mapDocTypeMap.GetSize());

    }

    /**
     * Replaces all current mappings with the persisted ones. Sub-bags are read in order until the
     * first missing name. SetMappings checks the section only when section info is loaded, so a
     * restore before Initialize accepts every stored section ID.
     */
    private void InternalRestore(IXPPropertyBag bag)
    {
        Clear();
        IXPPropertyBag subBag=null;
        int bagCount =0;
        
        // Refill the map with the info in the bag
        while(true)
        {
            // Get the subbag
            String subPropBagName="DOCTYPEMAPSUBBAG_"+bagCount;
            subBag=PXPROPERTYBAG_LOAD(bag, subPropBagName , null);
            
            if (subBag==null)
            {
                // We are done
                break;
            }
            
            // Get the Section Id
            int sectionID=subBag.ReadAsInt("SECITONID");

            // The mappings are DocTypeID=>DocumentIdentifier
            // And go 2d per column
            Object[][] mappings;
            
            // The array comes back in the layout SetMappings expects: row 0 holds identifiers and
            // row 1 holds document type IDs.
            mappings = PXARRAY2D_LOAD(subBag, "MAPPINGS", (Object[][]) null);
            
            // Set the Mappings
            SetMappings(sectionID,mappings);
            
            logger.Info("PTDocumentTypeMap::InternalRestore, successfully restored mappings for Section: "+sectionID);
            
            bagCount++;
        }
    }
    
    /*------------------------------------------------------------------------------
	GetDocumentTypeMapSections_2*/
	/**
	 * This method retrieves the list of document type maps with thier section info
	 * @return IPTQueryResult
	 */
	public static IPTQueryResult GetDocumentTypeMapSections_2()
	{
	    String strSQL;
	    // Columns 0 to 4 of each row map, in this order, to the property IDs assigned below.
	    // Initialize and GetSections read them by those IDs, so the two orders must stay aligned.
	    strSQL=DirPkgSQL.GetQuery("SELECT_DTM_SECTIONS");
	
	    IOKDBCursor cursor=InternalSession.GetDatabaseService().CreatePTCursor(strSQL);
	    IOKDBResultSet resultset=cursor.Open(-1);
	  
	    IOKDBRow row;
	    int numRows=resultset.GetNumRows();
	    // Array with fix number of rows with(5xn), and dynamic columns.
	    Object[][] saSections=new Object [5][numRows];
	    // load up the array to build a query result
	
	    for(int i=0;i<numRows;i++)
	    {
	        // get the next row
	        row=resultset.GetRow(i);
	
	        // get info
	        saSections[0][i]=new Integer (row.GetInt(0));
	        saSections[1][i]=row.GetString(1);
	        saSections[2][i]=row.GetString(2);
	        saSections[3][i]=new Integer (row.GetInt(3));
	        saSections[4][i]=new Integer (row.GetInt(4));
	    }
	
	    // Specify properties to be used along with internal ID
	    int[] ppTempIDs=new int[ 5 ];
	
	    ppTempIDs[0]= 65536;
	    ppTempIDs[1]= 131072;
	    ppTempIDs[2]= 262144;
	    ppTempIDs[3]= 524288;
	    ppTempIDs[4]= 1048576;
	    // Create a query result
	    return new PTQueryResult(ppTempIDs,saSections);    	
	}
}
