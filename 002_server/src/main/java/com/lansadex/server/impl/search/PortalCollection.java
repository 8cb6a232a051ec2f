/*
 * Resolves portal search fields and builds portal queries on top of the shared fields inherited
 * from LansadexCollection. Lookups by property name or ID go through a cache of searchable
 * properties shared by all instances: an ID-to-type map, a name-to-ID map and a set of ambiguous
 * names. The cache is rebuilt from the session's property query when it is dirtied, not yet built
 * or older than thirty minutes, and all of this happens under one static lock.
 * generateFieldForProperty turns an ID into a field by checking the user's search right, mapping
 * well-known low IDs to the fixed accessors and other IDs to a typed field named after the ID. The
 * directory, community, portlet and user methods compose GenericContainerQuery leaves under
 * BooleanQuery nodes, and specificPortalItem hands off to PortalItemQuery.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSBooleanQuery;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;
import com.lansadex.server.search.exceptions.PTSInvalidSearchException;
import com.lansadex.server.search.ptapps.IPTSPortalCollection;

/**
 * The implementation of IPTSPortalCollection.
 * @exclude
 */

@SuppressWarnings("unchecked")
public class PortalCollection extends LansadexCollection implements IPTSPortalCollection
{
	private static final OpenLogger logger = OpenLogService.GetLogger( 
			PortalLogComponents.Search, PortalCollection.class );
	
	/**
	 * Folder ID used by the DocDirectory and AdminDirectory overloads that take no folder;
	 * makeDirectoryQuery drops the folder restriction for it whenever object types are given.
	 */
	private static final int ROOT_FOLDER = 1;

	private static Object _propMapLock = new Object(); //this must be held when anything is read or written on the members below, or when an action that relies on their values is taken
	/**
	 * Expiry deadline in milliseconds, advanced only at the end of a successful
	 * initializePropertyMap, so a build that throws part way leaves an old deadline and the next
	 * lookup tries again.
	 */
	private static long _propMapNextUpdateTime = 0;
	/**
	 * Set by dirtyPropertyMap and cleared only when a rebuild runs to completion.
	 */
	private static boolean _isPropMapDirty = false;
	private static IntMapping _idToTypeMap = null; //property IDs to property types
	private static IXPDictionary _nameToIDMap = null; //property names to property IDs
	private static IXPDictionary _duplicateNames = null; //set of property names that apply to two or more IDs - if they're in here, they can only be accessed by ID
	
	public PortalCollection(InternalSession internalSession)
	{
		super(internalSession);
	}
	
	/**
	 * Dirties the portal property cache.
	 */
	public static void dirtyPropertyMap()
	{
		// Because a rebuild runs under the same lock, this waits for any rebuild in progress; the
		// flag then makes the next Property call rebuild instead of waiting for the thirty-minute
		// expiry.
		synchronized(_propMapLock)
		{
			_isPropMapDirty = true;
		}
	}
	
	/**
	 * Checks for (and causes if needed) regeneration of the portal property dictionary.
	 * MUST OWN MUTEX.
	 */
	private void checkForPropMapUpdate() 
	{
        // A null map means no build has started yet, so the cache is built whatever the deadline;
        // callers must already hold _propMapLock because this reads and replaces the shared
        // statics.
        if (_isPropMapDirty || null == _idToTypeMap || null == _nameToIDMap || null == _duplicateNames)
        {
            initializePropertyMap(_session.GetSession());
        }
        else
        {
            //check expiry time
            long timeNow = XPSystem.GetCurrentTimeMilliSec();
            // Example: a build finishing at time T sets the deadline to T + 1,800,000 ms, so any
            // lookup after that instant rebuilds even if nothing was dirtied.
            if (timeNow > _propMapNextUpdateTime)
            {
                initializePropertyMap(_session.GetSession());
            }
        }
	}
	
	/**
	 * Does the actual generation of the portal property dictionary.
	 * MUST OWN MUTEX.
	 */
	private static void initializePropertyMap(IPTSession session) 
	{
		logger.Info("PortalCollection.initializePropertyMap performing initialization of searchable property map");
		
		// All three maps are replaced rather than cleared, so properties removed or made
		// nonsearchable since the last build drop out of the cache.
		_idToTypeMap = new IntMapping();
		_nameToIDMap = new XPHashtable();
		_duplicateNames = new XPHashtable();
		
		//columns: property ID (1), name (16), type (65536), searchability (131072)
		int propIDMask = 196625;
		// The mask is the sum of the wanted column IDs, 1 + 16 + 65536 + 131072 = 196625, and each
		// column is then read back by that same ID.
		IPTQueryResult queryResult = session.GetProperties().Query(propIDMask, -1, (int[][])null, 0, -1, (Object[][])null);
		int numRows = queryResult.RowCount();
		for (int i = 0; i < numRows; i++)
        {
			String name = queryResult.ItemAsString(i, 16);
			int lPropID = queryResult.ItemAsInt(i, 1);
			int lType = queryResult.ItemAsInt(i, 65536);
			int bSearchable = queryResult.ItemAsInt(i, 131072);
			
			// Properties with a zero searchability flag are added to none of the three maps.
			if(0 != bSearchable) //if it's searchable, add it
			{
				addSinglePropertyToCache(name, lPropID, lType);
			}
        }

		//we make the cache persist for 30 minutes
		long HALF_HOUR_IN_MILLISEC = 1000*60*30; 
		_propMapNextUpdateTime = XPSystem.GetCurrentTimeMilliSec() + HALF_HOUR_IN_MILLISEC;
		_isPropMapDirty = false;
	}
	
	private static void addSinglePropertyToCache(String name, int lPropID, int lType)
	{
		// Every searchable property gets a type entry even when its name is null or duplicated,
		// which is why such properties can still be reached through Property(int).
		_idToTypeMap.PutElementAsInt(lPropID, lType);
		if(null != name)
		{
			// Example: the name Owner arriving for IDs 200, 300 and 400 puts 200 in _nameToIDMap,
			// moves it to _duplicateNames when 300 arrives, and only logs for 400; afterwards
			// Property("Owner") fails while Property(300) still works.
			if(_duplicateNames.ContainsKey(name))
			{
				logger.Info("PortalCollection.initializePropertyMap: more than one other property has the same name as property " + XPConvert.ToString(lPropID) + " (\"" + name + "\").  These properties may only be queried by ID.");
			}
			else if(_nameToIDMap.ContainsKey(name))
			{
				// The first ID's entry is moved, not copied, so within a build an ambiguous name
				// never resolves to any of its IDs through the name map.
				Object o = _nameToIDMap.RemoveElement(name);
				_duplicateNames.PutElement(name, o);
				logger.Info("PortalCollection.initializePropertyMap: at least one other property has the same name as property " + XPConvert.ToString(lPropID) + " (\"" + name + "\").  These properties may only be queried by ID.");
			}
			else
			{
				_nameToIDMap.PutElement(name, new Integer(lPropID));
				if(logger.IsDebugEnabled())
				{
					logger.Debug("PortalCollection.initializePropertyMap: adding property "+XPConvert.ToString(lPropID)+" (\""+name+"\") to the property cache.");
				}
			}
		}
	}
	
	
	/**
	 * Requires mutex be owned.
	 */
	private IPTSField generateFieldForProperty(int propID)
	{
		// The right check applies only to IDs 100 to 9999; for example ID 150 without SELECT
		// access is rejected, while well-known IDs below 100 and IDs of 10000 or more skip it.
		if(propID>=100 && propID<=9999 && !_session.GetSessionInfo().CheckPropertySearchRight(propID))
		{
			PTSearchHelper.ThrowException(new PTSInvalidSearchException("Current user does not have the right to search on property " + propID + ".  SELECT access is required."), logger);
		}
		
		//check for any properties whose "well-known IDs" are not the same as their "real" 
		//property IDs.  each of these should be reverse-mapped to the right field.
		if(propID<100)
		{
			if(50 == propID)
			{
				return TextContent();
			}
			else if(1 == propID)
			{
				return Name();
			}
			else if(2 == propID)
			{
				return Description();
			}
			else if(3 == propID)
			{
				return Created();
			}
			else if(4 == propID)
			{
				return LastModified();
			}
			else if(5 == propID)
			{
				return URL();
			}
			else if(6 == propID)
			{
				return DocumentTypeID();
			}
			else if(8 == propID)
			{
				return Language();
			}
			else if(9 == propID)
			{
				return CrawlerTag();
			}
			else if(10 == propID)
			{
				return NameSortKey();
			}
			else if(6 == propID)
			{
				return DocumentTypeID();
			}
			else if(53 == propID)
			{
				return IconURL();
			}
			else if(7 == propID)
			{
				return IconUUID();
			}
			else if(51 == propID)
			{
				return ObjectID();
			}
			else if(56 == propID)
			{
				return ClassID();
			}
			else if(57 == propID)
			{
				return ProviderClassUUID();
			}
			else if(58 == propID)
			{
				return FolderPath();
			}
			else if(11 == propID)
			{
				return FolderDepth();
			}
			else if(10 == propID)
			{
				return NameSortKey();
			}
			else if(26 == propID)
			{
				return EmailAddress();
			}
			else if(61 == propID)
			{
				return DocUploadServer();
			}
			else if(62 == propID)
			{
				return DocUploadID();
			}
		}
		
		int propType = 0;
		try
		{
			// If the lookup throws XPException the method returns null, which both Property
			// overloads turn into an unknown-or-nonsearchable error.
			propType = _idToTypeMap.GetElementAsInt(propID);
		}
		catch(XPException e)
		{
			return null;
		}
		// Example: property 123 becomes field "PT123" with printable name
		// "com.lansadex.portal.property.123".
		String fieldName = "PT" + XPConvert.ToString(propID);
		String printableName = "com.lansadex.portal.property." + XPConvert.ToString(propID);
		
		// Type codes are compared as stored in the type column of the property query; any code not
		// listed here gives null, so that property is reported as unknown or nonsearchable.
		if(8 == propType || 72 == propType)
		{
			return new OrdinaryStringField(printableName, fieldName);
		}
		else if(3 == propType)
		{
			return new OrdinaryIntField(printableName, fieldName, true); 
		}
		else if(5 == propType)
		{
			return new OrdinaryFloatField(printableName, fieldName);
		}
		else if(7 == propType)
		{
			//the created and modified properties are treated as UTC dates
			boolean isUTC = 3 == propID 
					|| 4 == propID;			
			return new OrdinaryDateField(printableName, fieldName, isUTC);
		}
		else //any other type has no field
		{
			return null;
		}
	}

	public IPTSField Property(String propertyName)
	{
		// An empty name is handled the same way as null and reported through ThrowNullArgument.
		if(null == propertyName || 0 == propertyName.length())
		{
			PTSearchHelper.ThrowNullArgument("propertyName", logger);
		}
		
		IPTSField propField = null;
		int propID;
		Object o;
		// The refresh check, the name lookup and the field generation all run under the lock
		// because generateFieldForProperty reads _idToTypeMap, which a concurrent rebuild would
		// replace.
		synchronized(_propMapLock)
		{
			checkForPropMapUpdate();
			o = (Object) _nameToIDMap.GetElement(propertyName);
			if(null != o) //if we found the name
			{
				// A name found here still goes through the search-right check in
				// generateFieldForProperty, so a user without SELECT access on that ID is
				// rejected.
				propID = XPConvert.ToInteger(o);
				propField = generateFieldForProperty(propID);
			}
			else
			{
				//this code will only return properties that are on the "searchable" list.
				if(_duplicateNames.ContainsKey(propertyName))
				{
					PTSearchHelper.ThrowException(new PTSInvalidSearchException("There is more than one property named \"" + propertyName + "\".  In this case, you must specify the property by ID instead."), logger);
				}
				else
				{
					PTSearchHelper.ThrowException(new PTSInvalidSearchException("Unknown or nonsearchable property \"" + propertyName + "\"."), logger);
				}
			}
		}
		
		// Reached when the name maps to an ID whose stored type has no field class in
		// generateFieldForProperty.
		if(null == propField)
		{
			PTSearchHelper.ThrowException(new PTSInvalidSearchException("Unknown or nonsearchable property \"" + propertyName + "\"."), logger);
		}
		
		return propField;
	}
	
	public IPTSField Property(int propertyID)
	{
		// Zero and negative IDs are rejected before the lock is taken; a positive ID that yields
		// no field gets the nonsearchable error afterwards.
		if(propertyID <= 0)
		{
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Property id must be positive."), logger);
		}
		
		IPTSField propField = null;
		synchronized(_propMapLock)
		{
			checkForPropMapUpdate();
			propField = generateFieldForProperty(propertyID);
		}
		if(null == propField)
		{
			PTSearchHelper.ThrowException(new PTSInvalidSearchException("Unknown or nonsearchable property " + propertyID + "."), logger);
		}
		return propField;
	}
	
	public IPTSField ObjectID()
	{
		return new PortalObjectIDField();
	}
	
	public IPTSField ClassID()
	{
		return new OrdinaryStringField("com.lansadex.portal.classID", "PT56");
	}
		
	/**
	 * The ACL, ancestor and community fields use NonsearchableStringField with lowercase index
	 * names instead of PT-prefixed ones; ParentFolderIDs and AncestorFolderIDs name the parentids
	 * and ancestors fields that makeDirectoryQuery filters on.
	 */
	public IPTSField ReadACL()
	{
		return new NonsearchableStringField("com.lansadex.portal.readACL", "ptacl");
	}
	
	public IPTSField FolderACL()
	{
		return new NonsearchableStringField("com.lansadex.portal.folderACL", "ptfacl");
	}
	
	public IPTSField SelectACL()
	{
		return new NonsearchableStringField("com.lansadex.portal.selectACL", "ptselectacl");
	}
	
	public IPTSField EditACL()
	{
		return new NonsearchableStringField("com.lansadex.portal.editACL", "pteditacl");
	}
	
	public IPTSField AdminACL()
	{
		return new NonsearchableStringField("com.lansadex.portal.adminACL", "ptadminacl");
	}

	public IPTSField ParentFolderIDs()
	{
		return new OrdinaryStringField("com.lansadex.portal.parentFolderIDs", "parentids");
	}
	
	public IPTSField AncestorFolderIDs()
	{
		return new NonsearchableStringField("com.lansadex.portal.ancestorFolderIDs", "ancestors");
	}
	
	public IPTSField FolderPath()
	{
		return new FolderPathField();
	}

	public IPTSField Categories()
	{
		return new CategoriesField();
	}

	public IPTSField FolderDepth()
	{
		return new OrdinaryIntField("com.lansadex.portal.folderDepth", "PT11", false);
	}
		
	public IPTSField CommunityLinks()
	{
		return new NonsearchableStringField("com.lansadex.portal.communityLinks", "community");
	}
	
	public IPTSField ProviderClassUUID()
	{
		return new OrdinaryStringField("com.lansadex.portal.providerClassUUID", "PT57");
	}
	
	public IPTSField EmailAddress()
	{
		return new OrdinaryStringField("com.lansadex.portal.emailAddress", "PT26");
	}
	
	public IPTSField CrawlerTag()
	{
		return new OrdinaryStringField("com.lansadex.portal.crawlerTag", "PT9");
	}
	
	public IPTSField DocumentTypeID()
	{
		return new OrdinaryStringField("com.lansadex.portal.docTypeID", "PT6t");
	}	
	
	public IPTSField DocUploadServer()
	{
		return new OrdinaryStringField("com.lansadex.portal.docUploadServer", "PT61");
	}	
	
	public IPTSField DocUploadID()
	{
		return new OrdinaryStringField("com.lansadex.portal.docUploadID", "PT62");
	}	

	public IPTSField NameSortKey()
	{
		return new OrdinaryFloatField("com.lansadex.portal.kd.nameSortKey", "PT10");
	}
	
	public IPTSField PortletType()
	{
		return new OrdinaryStringField("com.lansadex.portal.portletType", "gadgettype");
	}
	
	public IPTSField PortletAlignment()
	{
		return new OrdinaryStringField("com.lansadex.portal.portletAlignment", "gadgetalignment");
	}

	public IPTSField PortletUserInterfaces()
	{
		return new OrdinaryStringField("com.lansadex.portal.portletUIs", "gadgetuserinterfaces");
	}

	public IPTSQuery DocDirectory()
	{
		// Root folder with subfolders and no type filter, so only the ancestors restriction with
		// folder value dd1 is built.
		return makeDirectoryQuery(false, ROOT_FOLDER, true, null);
	}
	
	public IPTSQuery DocDirectory(String objType)
	{
		// A null objType becomes a one-element array holding null, which makeDirectoryQuery
		// rejects as a null element 0, unlike the no-argument overload.
		return makeDirectoryQuery(false, ROOT_FOLDER, true, new String[]{objType});
	}

	public IPTSQuery DocDirectory(int folderID, boolean includeSubfolders,
			String[] objTypes)
	{
		// The folder ID is checked only in the overloads that take one; the others rely on
		// ROOT_FOLDER being positive.
		if(folderID <= 0)
		{
			String msg = "Folder ID must be positive.";
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException(msg), logger);
		}
		return makeDirectoryQuery(false, folderID, includeSubfolders, objTypes);
	}

	public IPTSQuery AdminDirectory()
	{
		return makeDirectoryQuery(true, ROOT_FOLDER, true, null);
	}
	
	public IPTSQuery AdminDirectory(String objType){
		return makeDirectoryQuery(true, ROOT_FOLDER, true, new String[]{objType});
	}
	
	public IPTSQuery AdminDirectory(String[] objTypes){
		return makeDirectoryQuery(true, ROOT_FOLDER, true, objTypes);
	}

	public IPTSQuery AdminDirectory(int folderID, boolean includeSubfolders, String[] objTypes)
	{
		if(folderID <= 0)
		{
			String msg = "Folder ID must be positive.";
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException(msg), logger);
		}
		return makeDirectoryQuery(true, folderID, includeSubfolders, objTypes);
	}

	//create the directory for a particular folder
	private IPTSQuery makeDirectoryQuery(boolean isAdmin, int folderID, boolean includeSubfolders, String[] objTypes){
		// Including subfolders matches on the ancestors field, otherwise only direct children
		// through parentids; the value prefixes the folder ID with od for admin queries and dd
		// otherwise, so folder 42 in the knowledge directory with subfolders gives ancestors =
		// dd42.
		String folderField = (includeSubfolders)? "ancestors" : "parentids";
		String folderValue = (isAdmin ? "od": "dd")+XPConvert.ToString(folderID);
		IPTSQuery folderQuery = new GenericContainerQuery(folderField, folderValue, true, false, false);
		
		// A null type list returns the folder restriction alone even for the root folder, whereas
		// a non-empty list at the root drops it.
		if(null==objTypes) return folderQuery;
		
		//if we passed in an empty array, warn
		if(0 == objTypes.length)
		{
			String msg = "Object type list may not be zero-length.  Pass null to search all possible types.";
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException(msg), logger);
		}
		
		//convert the incoming object types into something searchable
		//this may throw various exceptions, including null-related ones
		IPTSBooleanQuery typesQuery = new BooleanQuery(_session, 2); //OR

		String extractedClassId = null;
		
		for(int j=0; j<objTypes.length; j++)
		{
			if(null == objTypes[j])
			{
				PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Element " + j + " of object type array is null."), logger);
			}
			
			String KD = "com.lansadex.portal.kd.";
			String AD = "com.lansadex.portal.ad.";
			//if is it admin or KD, the id must be prefixed with the correct string
			String prefix = isAdmin ? AD : KD;
						
			// Admin queries accept only the ad prefix and directory queries only the kd prefix, so
			// a type string from classIdToObjectType must go to the matching family of methods.
			if(!XPStringUtility.StartsWith(objTypes[j], prefix))
			{
				if(isAdmin)
					PTSearchHelper.ThrowException(new PTSInvalidArgumentException("\"" + objTypes[j] + "\" is not a valid admin object type."), logger);
				else
					PTSearchHelper.ThrowException(new PTSInvalidArgumentException("\"" + objTypes[j] + "\" is not a valid knowledge directory object type."), logger);
			}
			
			// Example: "com.lansadex.portal.kd.18" minus its 23-character prefix leaves "18".
			extractedClassId = XPStringUtility.Substring(objTypes[j], prefix.length());
							
			//an unparsable class id is treated as unknown, so it is reported as not searchable
			int classId = 0;
			try{
				classId = XPConvert.ToInteger(extractedClassId);
			} catch (Exception e) {
				classId = 0;
			}
			// Each parsed class ID must map to a subtype string, which becomes one subtype leaf in
			// the OR query, so two valid types give OR(subtype A, subtype B).
			String subtypeValue = PTSearchHelper.TypeStringFromClassID(classId);
			if(null == subtypeValue)
			{
				PTSearchHelper.ThrowException(new PTSInvalidArgumentException("\"" + objTypes[j] + "\" is not a searchable object type."), logger);
			}
			
			IPTSQuery oneType = new GenericContainerQuery("subtype", subtypeValue, true, false, false);
			typesQuery.addSubquery(oneType);
		}
		
		//at the root folder the type filter alone is used;
		//otherwise the types are combined with the folder restriction
		if(ROOT_FOLDER == folderID){
			return typesQuery;
		}else{
			// Example: AdminDirectory(42, false, types) yields AND(OR of subtype leaves, parentids
			// = od42).
			IPTSBooleanQuery folderAndType = new BooleanQuery(_session, 1); //AND
			folderAndType.addSubquery(typesQuery);
			folderAndType.addSubquery(folderQuery);
			return folderAndType;
		}
		
	}

	public IPTSQuery Community(int communityID)
	{
		// Matches only items whose @type is PTPORTAL, combined under mode 1, the mode
		// makeDirectoryQuery labels AND, with the community ID as a string.
		IPTSBooleanQuery portalItemsInCommunity = new BooleanQuery(_session, 1);
		portalItemsInCommunity.addSubquery(new GenericContainerQuery("@type", "PTPORTAL", true, false, false));
		portalItemsInCommunity.addSubquery(new GenericContainerQuery("community", XPConvert.ToString(communityID), true, true, true));
		return portalItemsInCommunity;
	}
	
	public IPTSQuery portletTypes(int [] portletTypes, int [] portletAlignments, boolean nonCommunityFolderOnly, boolean nonTemplatingPortletsOnly)
	{
		// Groups are combined with mode 1 and the values within a group with mode 2; null or empty
		// arrays add no restriction, so types {1, 2} with no alignments give AND(subtype PTGADGET,
		// OR(gadgettype 1, gadgettype 2)).
		IPTSBooleanQuery andQuery = new BooleanQuery(_session, 1);

		//search by the gadget subtype
		andQuery.addSubquery(new GenericContainerQuery("subtype", "PTGADGET", true, false, false));
		
		//portlet types
		if(null != portletTypes && 0 < portletTypes.length)
		{
			IPTSBooleanQuery portletTypeQuery = new BooleanQuery(_session, 2);
			for(int j=0; j<portletTypes.length; j++)
			{
				portletTypeQuery.addSubquery(new GenericContainerQuery("gadgettype", XPConvert.ToString(portletTypes[j]), true, false, false));
			}
			andQuery.addSubquery(portletTypeQuery);
		}
		
		//alignments
		if(null != portletAlignments && 0 < portletAlignments.length)
		{
			IPTSBooleanQuery portletAlignmentQuery = new BooleanQuery(_session, 2);
			for(int j=0; j<portletAlignments.length; j++)
			{
				portletAlignmentQuery.addSubquery(new GenericContainerQuery("gadgetalignment", XPConvert.ToString(portletAlignments[j]), true, false, false));
			}
			andQuery.addSubquery(portletAlignmentQuery);
		}
		
		//special portlets
		if(nonCommunityFolderOnly)
		{
			// When both flags are set, both gadgetsearchtype leaves are joined by the AND, so an
			// item must carry both values to match.
			andQuery.addSubquery(new GenericContainerQuery("gadgetsearchtype", "noncommunityfolder", true, false, false));
		}
		if(nonTemplatingPortletsOnly)
		{
			andQuery.addSubquery(new GenericContainerQuery("gadgetsearchtype", "bannersearch", true, false, false));
		}
		
		return andQuery;
	}

	public IPTSQuery userTypes(boolean wantRegularUsers, boolean wantGuestUsers){

		// Asking for neither kind is rejected because the filter below can only select guests or
		// their complement.
		if(!wantRegularUsers && !wantGuestUsers){
			String msg = "At least one type of user must be requested.";
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException(msg), logger);
		}
		//first, we get any of the users

		IPTSQuery userTypeQuery = new GenericContainerQuery("subtype", "PTUSER", true, false, false);

		//if we want both types of users, search on subtype
		if (wantRegularUsers && wantGuestUsers)
			return userTypeQuery;
				
		// Reached with exactly one flag set: guests only gives AND(subtype PTUSER, usertype 1),
		// and regular users only gives the same query with the usertype leaf negated.
		IPTSBooleanQuery andQuery = new BooleanQuery(_session, 1);
		andQuery.addSubquery(userTypeQuery);
		
		//then, we filter on the correct user type
		GenericContainerQuery isGuestQuery = new GenericContainerQuery("usertype", "1", true, false, false);
		//if we want regular users, we want the complement.
		if(wantRegularUsers)
			isGuestQuery.wrapWithNot();

		andQuery.addSubquery(isGuestQuery);
		
		return andQuery;
	}

	public IPTSQuery specificPortalItem(int classID, int objectID){
		// Argument checks happen in the PortalItemQuery constructor, so non-positive IDs are
		// rejected there.
		return new PortalItemQuery(classID, objectID);
	}
	
	/**
	 * Class IDs 17 and 18 get the kd prefix without consulting TypeStringFromClassID; any other ID
	 * gets the ad prefix only if it has a subtype string, and null otherwise. Example: 18 gives
	 * com.lansadex.portal.kd.18.
	 */
	public String classIdToObjectType(int classId)
	{
		//folder classes map to knowledge directory object types
		if (classId == 18 || classId == 17)
			return "com.lansadex.portal.kd." + XPConvert.ToString(classId);

		//then check the class ids, and see if we get any object type (such as PTDOCUMENT)
		String subtypeValue = PTSearchHelper.TypeStringFromClassID(classId);
		if (null != subtypeValue)
			return "com.lansadex.portal.ad." + XPConvert.ToString(classId);

		return null;
	}

}
