package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.IXPDictionaryEntry;
import com.lansadex.openfoundation.util.IXPDictionaryEnumerator;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormatException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTObjectPropertyMap;
import com.lansadex.server.IPTPropertyFilterClauses;
import com.lansadex.server.IPTPropertyFilterItem;
import com.lansadex.server.IPTPropertyFilterStatement;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.search.IntMapping;

/**
 * Builds SQL that selects the users matching one dynamic membership rule. Parsing happens once, in
 * the constructor. The property-type cache is static and shared by every instance, and parsing
 * holds _propMapLock while it uses it.
 */
public class PTUserGroupDynamicRuleParser extends PTBase
{
	/**
	 * This class is a helper to our PTUserGroup code.  The job of this class is to take a Dynamic Membership Rule, stored as an IPTFilter,
	 * and convert it to a WHERE clause suitable for use in a SQL statement which returns all users which match the rule.
	 * 
	 * The main functions called from the code:
	 * 		1.  GetSQLSelectQueryAsString() / GetSQLInsertCommandAsString():  build the SQL statement for all matching users, taking the
	 * 			Dynamic Membership Rule into account.
	 * 		2.  IsFilterEmpty():  returns true if there is no WHERE clause to be used (effectively meaning that the
	 * 			Dynamic Membership Rule is empty.)
	 * 
	 * Since changes to the object property map are relatively infrequent, we cache a copy of the object property map.  However, as a
	 * failsafe against somehow missing a signal that the object property map has changed, we ensure that the cache is updated every 30 minutes.
	 */

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTUserGroupDynamicRuleParser.class);

 	private InternalSession     _session;       // required for getting to the object property map

	private IPTFilter 			m_pFilter;
	/**
	 * Each key equals its value, and GetPropertiesIDsInQuery reads the values. A membership clause
	 * on group 42 is stored as -42, so the returned IDs mix property IDs with negated group IDs.
	 */
	private XPHashtable		htPropertiesSeen;	// Keeps track of what properties are used in the query, mostly for use with caching.
	//   Membership clauses are stored under the negated group ID.

	// Used to cache the object property map (for speed)
	private static long _propMapNextUpdateTime = 0;
	/**
	 * Static, so one SetPropMapDirty call makes the next lookup of any parser reload the shared
	 * map.
	 */
	private static volatile boolean _isPropMapDirty = false;
	private static Object _propMapLock = new Object();
	private static IntMapping _propertyMap = null;

	// Variables used during actual parsing.
	int             m_nOrdering;
	/**
	 * Root of the parsed rule. It stays null when the filter is null, has no property filter, or
	 * its top clause group is empty, and then no SQL is built.
	 */
	PTUserGroupDynamicRuleClause m_propQuery;
	
	// Flag which determines whether we should check security on properties which the current user searches against.
	private boolean _bCheckSecurity = true;


	/**
	 * Stores the filter and calls ParseDynamicRulesFilter() to process and attempt to interpret the rule.
	 * 
	 * @param session
	 * @param filter
	 */
	public PTUserGroupDynamicRuleParser(InternalSession session, IPTFilter filter)
	{
		this(session,filter,true);
	}
	
	/**
	 * The security flag is stored before parsing because the property search-right check runs
	 * during parsing. Changing it later with SetCheckSecurity does not re-check a rule already
	 * parsed.
	 */
	public PTUserGroupDynamicRuleParser(InternalSession session, IPTFilter filter, boolean bCheckPropertySecurity)
	{
		_session = session;
		m_nOrdering = 0;
		m_propQuery = null;	

		m_pFilter = filter;
		htPropertiesSeen = new XPHashtable();
		_bCheckSecurity = bCheckPropertySecurity;

		// Parse the Dynamic Rules filter into a WHERE clause which can be used to construct our SQL.
		ParseDynamicRulesFilter();
	}

	/**
	 * Sets a flag which indicates whether we should check security on the properties being searched.  In general, user groups should check security.  
	 * Search related code may choose to bypass these checks.
	 */
	public void SetCheckSecurity(boolean bCheckSecurity)
	{
		_bCheckSecurity = bCheckSecurity;
	}
	
	/**
	 * Gets a flag which indicates whether we should check security on the properties being searched.
	 */
	public boolean GetCheckSecurity()
	{
		return _bCheckSecurity;
	}
	
	////
	//// Parses the m_pFilter IPTFilter into member variables which can be processed later.
	////
	private void ParseDynamicRulesFilter()
	{
		// A null filter leaves m_propQuery null, so IsFilterEmpty returns true and both SQL
		// builders return null.
		if (null == m_pFilter)
		{
			return;
		}

		IPTPropertyFilterItem ppFilterItem = m_pFilter.GetPropertyFilter();
		if (null != ppFilterItem)
		{
			// Held across the whole recursive parse, because lookups during parsing may replace
			// the static _propertyMap.
			synchronized (_propMapLock)
			{
				m_propQuery = ParsePropFilter(ppFilterItem);
			}
		}
		else
		{
			// empty filter -- this object's rule is empty.
			m_pFilter = null;		
		}		
	}


	/**
	 * Returns true if the Dynamic Membership Rule is empty (e.g., no statements in its filter objects).  This case is more complicated than just
	 * checking to see if m_pFilter is null, though, because internally, the filter may be valid
	 * but have no statements, or statement clauses.
	 * 
	 * @return
	 */
	public boolean IsFilterEmpty()
	{
		// A rule whose clause groups nest without any statement counts as empty, even though
		// m_pFilter is non-null.
		if (m_pFilter != null)
		{
			IPTPropertyFilterItem pPropFilter = m_pFilter.GetPropertyFilter();
			if (PropertyFilterContainsStatement(pPropFilter))
			{
				return false;
			}
		}

		return true; // filter contains no statements or clauses with statements
	}
	
	
	/**
	 * Returns true if the specified dynamic membership rule contains at least one filter statement
	 * anywhere in its list of filter statements (and clauses).
	 * 
	 * @param pFilterItem
	 * @return
	 */
	public static boolean PropertyFilterContainsStatement(IPTPropertyFilterItem pFilterItem)
	{
		// Type 2 is a clause group and type 1 a single statement. Null or any other type counts as
		// no statement. The search stops at the first statement found.
		if (pFilterItem != null)
		{
			int nFilterType = pFilterItem.GetType();
			if (nFilterType == 2) // clauses
			{
				IPTPropertyFilterClauses pPropFilterClauses = (IPTPropertyFilterClauses)pFilterItem;
				
				// recurse, looping through all subitems, until a statement is found.
				int nPropCount = pPropFilterClauses.GetCount();
				for(int i=0; i<nPropCount; i++)
				{
					IPTPropertyFilterItem pSubFilterItem = pPropFilterClauses.GetItem(i);
					if (PropertyFilterContainsStatement(pSubFilterItem))
					{
						return true;
					}
				}
			}
			else if (nFilterType == 1) // statement
			{
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Used to force this helper class to reset its cached copy of the object property map.  We won't do this every time a call to
	 * CheckForPropMapUpdate is made since that's wasteful and will result in a lot of small SQL database calls; instead, we rely on
	 * callers to throw a flag whenever this information changes.
	 *
	 */
	public static void SetPropMapDirty()
	{
		// Takes effect at the next property lookup during parsing, which then rebuilds the whole
		// map.
		_isPropMapDirty = true;
	}

	/**
	 * Returns a SELECT statement which returns all of the users which match the WHERE clause conditions specified by
	 * m_propQuery, or null if the rule is empty.
	 * 
	 * @return
	 */
	public String GetSQLSelectQueryAsString()
	{
		// Construct the SELECT clause of the SQL statement.
		String sStatement = "SELECT DISTINCT ptu.objectid, ptu.name, ptu.description, ptu.islocalized, ptu.authuniquename, ptu.loginname ";		
		String sExtraFromClause = " ptusers ptu ";
		String sExtraOrderByClause = " ptu.loginname ";
		// Returns null for an empty rule. Rows come back ordered by login name.
		return ConstructSQL(sStatement, sExtraFromClause, null, sExtraOrderByClause);
	}


	/**
	 * Returns an array of which property IDs were referenced in this dynamic rules query; used for caching purposes.
	 */
	public int[] GetPropertiesIDsInQuery()
	{
		// The array is sized from the table first, and each entry fills one slot in the table's
		// enumeration order.
		int[] nArPropIDs = new int[htPropertiesSeen.GetSize()];
		int i = 0;
		
		IXPDictionaryEnumerator xpEnum = htPropertiesSeen.GetEnumerator(); 
		while(xpEnum.MoveNext())
		{
			IXPDictionaryEntry xpEntry = xpEnum.GetCurrentDictionaryEntry();
			nArPropIDs[i] = XPConvert.ToInteger((Object) xpEntry.GetValue());
			i++;			
		}
		return nArPropIDs;
	}

	
	public XPArrayList GetSQLSelectQueryVarBinds()
	{
		// The bindings come from the same m_propQuery as the WHERE clause, so they pair with the
		// SQL from ConstructSQL. The result is null whenever that SQL would be null.
		if (!IsFilterEmpty() && (m_propQuery != null))
		{
			return m_propQuery.GetVarBindings();
		}
		return null;
	}

	/**
	 * Returns an INSERT command which takes all users which match the dynamic membership rule and inserts them, together with the
	 * specified group ID, into the PTDGROUPLINKSCRATCH table.
	 * @param nGroupID
	 * @return
	 */
	public String GetSQLInsertCommandAsString(int nGroupID)
	{
		// Construct the INSERT clause of the SQL statement.
		String sStatement = "INSERT INTO PTDGROUPLINKSCRATCH(userid, groupid) " +
					"\tSELECT DISTINCT ptu.objectid, " + nGroupID + "";		
		String sExtraFromClause = " ptusers ptu ";
		// The group ID goes into the SELECT list as a literal, so every inserted row carries it.
		// For example, group 42 gives "SELECT DISTINCT ptu.objectid, 42". No ORDER BY is added.
		return ConstructSQL(sStatement, sExtraFromClause, null, null);
	}


	///
	/// Helper function which takes several pieces of the SELECT statement and combines them with m_propQuery's WHERE clause to
	/// form a complete SQL statement.
	///
	private String ConstructSQL(String sStatement, String sExtraFromClause, String sExtraWhereClause, String sExtraOrderByClause)
	{
		// Bail out if this object's filter is empty, or if no query was parsed.
		if(IsFilterEmpty() || (m_propQuery == null))
		{
			return null;
		}
		
        XPStringBuilder sbWhereClause = m_propQuery.GetWhereClause();

        XPStringBuilder sbSQLQuery = new XPStringBuilder(1024);			
        
        sbSQLQuery.Append(sStatement);
        
        // Construct the FROM clause of the SQL statement.
        sbSQLQuery.Append(" FROM ");        
        sbSQLQuery.Append(sExtraFromClause);
		
		// Construct the WHERE clause of the SQL statement.
        sbSQLQuery.Append(" WHERE ");        	
        sbSQLQuery.Append(sbWhereClause);
		
        // Append Order-By to the query.
        if ((null != sExtraOrderByClause) && !sExtraOrderByClause.equals(""))
        {
            // Skipped for null or empty input, as with the INSERT command.
            sbSQLQuery.Append(" ORDER BY ");
            sbSQLQuery.Append(sExtraOrderByClause);
        }

        String sSQLQuery = sbSQLQuery.ToString();
        logger.Debug("PTUserGroupDynamicRuleParser.GetCursor(): Constructed the following SQL query:\n{0}", sSQLQuery);
        
        return sSQLQuery;
	}

	/**
	 * Reloads the shared map when it is dirty, not yet loaded, or past its expiry time. Callers
	 * must hold _propMapLock, as ParseDynamicRulesFilter does, because a reload replaces the
	 * static map.
	 */
	private void CheckForPropMapUpdate()
	{	
		if (_isPropMapDirty || (_propertyMap == null))
		{
			InitializePropertyMap(_session);
		}
		else
		{
			// Check the expiration time only if the cheaper checks indicate that we don't necessarily need to do an update.
			long timeNow = XPSystem.GetCurrentTimeMilliSec();
			if (timeNow > _propMapNextUpdateTime)
			{
				InitializePropertyMap(_session);
			}
		}
	}

	private static void InitializePropertyMap(InternalSession session)
	{
		logger.Info("PTUserGroupDynamicRuleParser.InitializePropertyMap() performing initialization of property map");
		// Setup and cache a copy of the object property map (this is done for performance reasons so we don't have to lookup the object
		// property map for every statement as we recursively go through the object filter.)
		
		_isPropMapDirty = false;
		_propertyMap = new IntMapping();

		// The whole User-class mapping is read in one query. Each row maps a property ID to the
		// type code later checked by ValidatePropertyAndOperator.
		IPTObjectPropertyMap ptPropMap = (IPTObjectPropertyMap) session.GetSession().OpenGlobalObject(4, false);
		IPTQueryResult queryResult = ptPropMap.QueryClassPropertyMappings(1, 65537);
		int numRows = queryResult.RowCount();
		for (int i = 0; i < numRows; i++)
		{
			int lPropID = queryResult.ItemAsInt(i, 1);
			int lType = queryResult.ItemAsInt(i, 65536);
			_propertyMap.PutElementAsInt(lPropID, lType);
		}
		
		// Add pseudo property -1.  This is the key used to hold information about membership queries.
		_propertyMap.PutElementAsInt(-1, 73);
				

		// The cached property map expires every 30 minutes, unless it is marked dirty earlier.
		final long HALF_HOUR_IN_MILLISEC = 30L*60L*1000L;
		// 30 * 60 * 1000 = 1,800,000 ms. A map loaded at time T is rebuilt by the first lookup
		// after T + 1,800,000.
		_propMapNextUpdateTime = XPSystem.GetCurrentTimeMilliSec() + HALF_HOUR_IN_MILLISEC;
	}

	private int GetOnePropertyTypeAndCheckSecurity(int propertyID)
	{
		CheckForPropMapUpdate();  // always keep our property map up to date

		int propertyType = 0;
		// 1.  Get the property type.
		try
		{
			// Lookup the property type to determine if it is a date, number, string, whatever.
			propertyType = _propertyMap.GetElementAsInt(propertyID);
		}
		catch (XPException e)
		{
			// The first time through, this exception means that we failed to locate this property in the cached mapping.
			// In this case, we try updating our cached property map before giving up and indicating
			// failure to the caller.
			SetPropMapDirty();
	        // A miss may only mean the property was added since the last load, so the map is
	        // rebuilt once before the ID is rejected. Each missing ID in a rule triggers its own
	        // full rebuild.
	        CheckForPropMapUpdate();  // force a property map update to give us the best chance at figuring out the property type.

	        try
	        {
	        	propertyType = _propertyMap.GetElementAsInt(propertyID);
	        }
	        catch (XPException e2)
	        {
	        	// After forcing a property map update, if we still couldn't find the property, then it must not exist, or it's not mapped
	        	// to the User class.
	        	ThrowException("Nonexistent property ID in dynamic membership rule: " + propertyID + ".  Please check that the property exists " +
	        			"and that it is mapped to the User object in the Global Object Property Map.", -2147199463);
	        }
		}

		// 2.  Check security, if requested, and if needed.
		
		// Only bother doing this check if the user didn't ask us to skip the security checks on this property,
		// and if this isn't the group membership pseudo property or a property outside the 100-9999 range.
		if (    (_bCheckSecurity == true)
			 && (  (propertyID >= 100   )
				&& (propertyID <= 9999  ) 
				&& (propertyID != -1)))
		{
			// Only IDs 100 to 9999 are checked. Lower IDs, including the membership pseudo
			// property -1, and higher IDs skip the rights check.
			if (!_session.GetSessionInfo().CheckPropertySearchRight(propertyID))
			{
				String strErrorMsg = "Current user does not have rights to search on this property within a dynamic membership rule: {0}";
				strErrorMsg = Global.ReplaceTokens(strErrorMsg, propertyID);
				logger.Info(strErrorMsg);
				
				ThrowException(strErrorMsg, -2147024891);
			}
		}
		
		return propertyType;
	}
	
	
	private int ValidatePropertyAndOperator(int propertyID, int filterOperator)
	{
		// First, check the property type and access rights to the property.
		int propType = GetOnePropertyTypeAndCheckSecurity(propertyID);

		// Then, make sure that the filter operator can be used with this property.
		int comparisonValueType = 0;
		// Codes 3, 5 and 7 keep their own comparison type, and 73 marks group membership. Every
		// other code except 0, 9 and 72 is treated as a string (8).
		switch (propType)
		{
		case 0:
		case 9:
		case 72:
			ThrowException("Dynamic Membership Rules do not support invalid, encrypted or reference properties.", -2147199476);
			break;
		case 3:
			comparisonValueType = 3;
			break;
		case 5:
			comparisonValueType = 5;
			break;
		case 7:
			comparisonValueType = 7;
			break;
		case 73: // group membership
			comparisonValueType = 73;
			break;
		default:
			// string
			comparisonValueType = 8;
			break;
		}

		// The ordering operators (3 to 6) accept only the numeric and date types. Empty,
		// not-empty, contains and does-not-contain (9, 10, 7, 8) accept only strings. Equality and
		// inequality (1, 14, 2, 15) accept every type that passed the first switch, membership
		// included.
		switch (filterOperator)
		{
		case 9:
			if (comparisonValueType != 8)
			{
				ThrowException("Invalid comparison in property filter (PT_FILTEROP_ISEMPTY).  Value is not a String.", -2147199477);
			}
			break;
		case 10:
			if (comparisonValueType != 8)
			{
				ThrowException("Invalid comparison in property filter (PT_FILTEROP_ISNOTEMPTY).  Value is not a String.", -2147199477);
			}
			break;
		case 1:
		case 14:
			if (comparisonValueType == 0)
			{
				ThrowException("Invalid comparison in property filter (PT_FILTEROP_EQ). Cannot be empty.", -2147199477);
			}
			break;
		case 7:
			if (comparisonValueType != 8)
			{
				ThrowException("Invalid comparison in property filter (PT_FILTEROP_CONTAINS).  Value is not a String.", -2147199477);	    		
			}
			break;
		case 2:
		case 15:
			if (comparisonValueType == 0)
			{
				ThrowException("Invalid comparison in property filter (PT_FILTEROP_NE). Cannot be empty.", -2147199477);
			}
			break;
		case 3:
			if ((comparisonValueType == 8) ||
				(comparisonValueType == 73) ||
				(comparisonValueType == 72) ||
				(comparisonValueType == 0))
			{
				ThrowException("Invalid comparison in property filter (PT_FILTEROP_LT). Cannot be empty, String or Member Of.", -2147199477);
			}
			break;
		case 4:
			if ((comparisonValueType == 8) ||
				(comparisonValueType == 73) ||
				(comparisonValueType == 72) ||
				(comparisonValueType == 0))
			{
				ThrowException("Invalid comparison in property filter (PT_FILTEROP_GT). Cannot be empty, String or Member Of.", -2147199477);
			}
			break;
		case 5:
			if ((comparisonValueType == 8) ||
					(comparisonValueType == 73) ||
					(comparisonValueType == 72) ||
					(comparisonValueType == 0))
			{
				ThrowException("Invalid comparison in property filter (PT_FILTEROP_LTE). Cannot be empty, String or Member Of.", -2147199477);
			}
			break;
		case 6:
			if ((comparisonValueType == 8) ||
					(comparisonValueType == 73) ||
					(comparisonValueType == 72) ||
					(comparisonValueType == 0))
			{
				ThrowException("Invalid comparison in property filter (PT_FILTEROP_GTE). Cannot be empty, String or Member Of.", -2147199477);
			}
			break;
		case 8:
			if (comparisonValueType != 8)
			{
				ThrowException("Invalid comparison in property filter (PT_FILTEROP_DOESNOTCONTAINS).  Value is not a String.", -2147199477);
			}
			break;
		case 13:
			ThrowException("Dynamic Membership Rules do not support the IN filter operator.", -2147199477);
			break;
		case 11:
		case 12:
			ThrowException("Dynamic Membership Rules do not support the REGEXPMATCH and REGEXPNOTMATCH filter operators.  Use a query with CONTAINS instead.", -2147199477);
			break;
		default:
			ThrowException("Error: unsupported property filter operator found (" + filterOperator + ")", -2147199477);
			break;
		}

		// The returned type decides how ParsePropFilter reads the statement's value.
		return comparisonValueType;
	}
	
	

	////
	//// ParseFilter()
	////
	// Given a property filter, returns a tree of objects which has been created to mirror that filter. 
	//   Essentially, we are mapping an IPTFilter to this PTUserGroupDynamicRuleClause, which has an optimized opinion of how to represent the rule.
	private PTUserGroupDynamicRuleClause ParsePropFilter(IPTPropertyFilterItem propFilter)  // recursive
	{
		if (null == propFilter)
		{
			ThrowException("propFilter is null in PTUserGroupDynamicRuleParser.ParsePropFilter", -2147024809);
		}

		int itemType = propFilter.GetType();

		PTUserGroupDynamicRuleClause propQuery = null;
		
		// Read at every level of the recursion, so once per statement and per clause group.
		boolean bIsOracle = (InternalSession.GetDatabaseService().GetDatabaseType() == 1);		
		if (1 == itemType) // statement
		{
			IPTPropertyFilterStatement statement = (IPTPropertyFilterStatement) propFilter;
			int op = statement.GetOperator();

			int nPropID = statement.GetOperand();
			XPStringBuilder strCompleteName = new XPStringBuilder();
			// Validation comes before the value is read, so an unknown or unsearchable property
			// fails before any conversion.
			int valueType = ValidatePropertyAndOperator(nPropID, op);
			
			// Automatically determine the format to convert the value from.
			Object oValue;
			// Type 3 is read as an int and held as a Long. Membership and string values are kept
			// as the raw object.
			switch (valueType)
			{
			case 3:
			{
				oValue = new Long(statement.GetValueAsInt());
				break;
			}
			case 5:
			{
				oValue = new Double(statement.GetValueAsDouble());
				break;
			}
			case 7:	             
			{
				oValue = statement.GetValueAsXPDateTime();
				break;
			}    
			default:
			{
				oValue = statement.GetValueAsObject();
				break;
			}
			}

			Integer iPropID = new Integer(nPropID);
			
			if (nPropID==-1)
			{
				// add the group IDs for caching purposes.
				// The group IDs are made negative so that they don't clash with property IDs.
				
				try
				{
					// A rule "member of group 42" is recorded under key -42, so it cannot collide
					// with a positive property ID.
					int nGroupID= XPConvert.ToInteger(oValue);
					htPropertiesSeen.PutElement(new Integer(-nGroupID), new Integer(-nGroupID));			
				}
				catch (XPFormatException xpfe)
				{
					logger.Error(xpfe, "Unable to convert {0} to an integer.  This is not a valid group id for a membership clause." ,oValue);
					ThrowException(xpfe, "Invalid group id used for membership rule.", -2147199465);
				}
				
			}
			else
			{
				htPropertiesSeen.PutElement(iPropID, iPropID);	
			}
			logger.Info("Creating query objects");
			int nClauseType;
			// Only membership-typed statements become membership clauses, and nPropID is -1 for
			// them.
			if(valueType == 73)
			{
				nClauseType = 0; // membership clause
			}
			else
			{
				nClauseType = 1; // normal clause
			}
			propQuery = new PTUserGroupDynamicRuleClause(this, bIsOracle);
			
			propQuery.AppendClause(nClauseType, valueType, nPropID, op, oValue);

		}
		else if (2 == itemType) // clauses
		{
			IPTPropertyFilterClauses spClauses = (IPTPropertyFilterClauses) propFilter;
			// An empty group yields null rather than a clause. A parent passes that null to Merge
			// unchanged.
			if (0 == spClauses.GetCount())
			{
				return null;
			}

			int nOperator = spClauses.GetOperator();
			// Operator 2 joins the children with OR and operator 1 with AND. The same connector
			// goes between every pair of children.
			String sConnector = null;
			// get logical operator
			if (nOperator == 2)
				sConnector = " OR "; 
			else if (nOperator == 1)
				sConnector = " AND "; 
			else
			{
				ThrowException("Invalid logical operator found in dynamic membership rule filter.", -2147199477);
			}


			propQuery = new PTUserGroupDynamicRuleClause(this, bIsOracle);
	
			// Children are merged in filter order, each parsed depth first before the next.
			for (int i = 0; i < spClauses.GetCount(); i++)
			{
				PTUserGroupDynamicRuleClause        clauseQuery = ParsePropFilter(spClauses.GetItem(i));
				propQuery.Merge(sConnector, clauseQuery);
			}
		}
		else  // something weird happened
		{
			// error case; unknown item type -- abort.
			ThrowException("Error: unknown filter item type (" + itemType + ")", -2147199464);
		}

		return propQuery;
	}
}
