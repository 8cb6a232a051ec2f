package com.lansadex.server.impl.condition;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.web.XPHttpUtility;
import com.lansadex.openkernel.cache.IOKCache;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.condition.ActionTypeEnum;
import com.lansadex.server.condition.IConditionServerType;
import com.lansadex.server.condition.IExpressionEngine;
import com.lansadex.server.impl.core.GlobalSysInfo;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * The Class ExpressionEngine.
 */
public class ExpressionEngine extends PTBase implements IExpressionEngine
{
	
	/** The log. */
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Condition,
	        ExpressionEngine.class);
	
	/** The singleton expression engine instance. */
	private static ExpressionEngine INSTANCE;
	
	/** The Constant EXPRESSIONID_COLUMN. */
	public static final int EXPRESSIONID_COLUMN = 0;
	
	/** The Constant ACTIONVALUE_COLUMN. */
	public static final int ACTIONVALUE_COLUMN = 1;
	
	/** The Constant NUM_COLUMN. */
	public static final int								NUM_COLUMN					= 2;
	
	/** The m b condition types loaded. */
	private boolean m_bConditionTypesLoaded = false;
	
	/** The m b expressions loaded. */
	private boolean m_bExpressionsLoaded = false; 
	
	/** The m b migration on. */
	private boolean m_bMigrationOn = false;
	
	/** The m_obj cache expressions. */
	private IOKCache m_objCacheExpressions;
	
	/** The default cache lifetime in milliseconds. */
	private long m_lDefaultTTL_MS = GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds * 1000;
	
	/** The m_obj hashed condition types. */
	private XPHashtable m_objHashedConditionTypes; 
	
	/** The m_obj hashed operators. */
	private XPHashtable m_objHashedOperators;
	
	/**
	 * Gets the single instance of ExpressionEngine.
	 * 
	 * @return the instance
	 */
	public static ExpressionEngine GetInstance()
	{
		// Created on first call and then shared. The operators re-enter evaluation through this
		// accessor, so they always reach this same engine.
		if (null == INSTANCE)
			INSTANCE = new ExpressionEngine();
			
		return INSTANCE;
	}
	
	/**
	 * Instantiates a new expression engine.
	 */
	private ExpressionEngine()
	{
		// init expressions cache
		m_objCacheExpressions = InternalSession.GetCachingService().CreateCache(ActionTypeEnum.types.length, "Rules Order Cache");
		
		// Starts empty so that lookups have a table before LoadConditionTypes replaces it.
		m_objHashedConditionTypes = new XPHashtable();
		
		//init operators hash table: 1 = OR, 2 = AND, 3 = NOT
		m_objHashedOperators = new XPHashtable(); 
		// Keys must stay strings. GetOperator converts the stored operator ID with
		// XPConvert.ToString before the lookup, so 1 gives OR, 2 gives AND and 3 gives NOT.
		m_objHashedOperators.PutElement(XPConvert.ToString(1), new OperatorOR());
		m_objHashedOperators.PutElement(XPConvert.ToString(2), new OperatorAND());
		m_objHashedOperators.PutElement(XPConvert.ToString(3), new OperatorNOT());
	}
	
	/**
	 * Load condition types.
	 * 
	 * @param objConditionTypes the obj condition types
	 */
	public void LoadConditionTypes(XPHashtable objConditionTypes)
	{
		// Only the first call takes effect. Later calls log an error and keep the first table.
		if (m_bConditionTypesLoaded)
		{
			logger.Error("Expression Engine::LoadConditionTypes Init called twice.");
			return;
		}	
				
		m_bConditionTypesLoaded = true;
		// The caller's table is stored as given. GetConditionTypeObject looks it up with Integer
		// keys, so it must be keyed by Integer.
		m_objHashedConditionTypes = objConditionTypes;
		
	}
	
	/**
	 * Inits the singleton.
	 */
	public void InitSingleton()
	{
		// The flag is set before loading, so a second call never reloads, even if the first load
		// threw. GetExpressionList and Execute refuse to work until this flag is set.
		if (m_bExpressionsLoaded)
		{
			logger.Error("Expression Engine::InitSingleton called twice.");
			return;
		}	
				
		m_bExpressionsLoaded = true;
		
		LoadExpressions();
	}
	
	/**
	 * Load expressions.
	 */
	public void LoadExpressions()
	{
		// The cache lock is held for the whole rebuild. GetExpressionList takes the same lock, so
		// readers wait for the lists rather than seeing them half-filled.
		synchronized (m_objCacheExpressions)
		{
			//first we allocate a hash table to hold an array per each action type
			XPHashtable objHashedExpressions = new XPHashtable();
			// Every action type gets a list, even an empty one. A type with no expressions then
			// still has a cached list and does not force a reload.
			for (int i=0; i< ActionTypeEnum.types.length; i++)
			{
				objHashedExpressions.PutElement(new Integer(ActionTypeEnum.types[i]), new XPArrayList());
			}
			
			// A null filter fetches all expressions. The row order from GetExpressions becomes
			// each list's order.
			IPTQueryResult qrExpressions = GetExpressions(null);
			for (int i=0; i<qrExpressions.RowCount(); i++)
			{
				try 
				{
					// A row with action type -1 goes into no list but is still placed in the
					// expression info cache below.
					int nActionType = qrExpressions.ItemAsInt(i, 1048576);
					// Don't expect this to actually happen
					if (-1 != nActionType)
					{
						int nObjectID = qrExpressions.ItemAsInt(i, 1);
						// Each stored entry is {expression ID, action value}, matching
						// EXPRESSIONID_COLUMN and ACTIONVALUE_COLUMN. Execute casts list elements
						// to this int[2] shape.
						int arExpression[] = new int[2];
						arExpression[0] = nObjectID;
						arExpression[1] = qrExpressions.ItemAsInt(i, 2097152);
						
						//push the expression into the relevant action type array
						XPArrayList expList = (XPArrayList)objHashedExpressions.GetElement(new Integer(nActionType));
						expList.Add(arExpression);
					}
					// Also put the expression in the expression info cache
					ExpressionInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(qrExpressions.ItemAsInt(i, 1),
																										PTSession.GetGuestReadOnlySession().GetInternalSession());
				} 
				catch(Exception e) 
				{
					// One bad row is logged and skipped; the remaining rows still load.
					logger.Error(e, "ExpressionEngine::LoadExpressions Unable to load the Expression with ID:" + 
							qrExpressions.ItemAsInt(i, 1) + ".");
				}
			}

			//insert all expressions in the cache with the default lifetime
			for (int i=0; i< ActionTypeEnum.types.length; i++)
			{
				// Each type's list is cached with the default lifetime. Once Find returns null for
				// a type, GetExpressionList reloads only that type.
				m_objCacheExpressions.InsertNew(ActionTypeEnum.types[i], objHashedExpressions.GetElement(new Integer(ActionTypeEnum.types[i])), m_lDefaultTTL_MS, true);
			}
		}//end of synchronization of the cache		
	}
	
	/**
	 * Load expressions lite. Loads the expressions of a single action type and puts them into the cache,
	 * synchronized on m_objCacheExpressions.
	 * 
	 * @param nActionType the n action type
	 * 
	 * @return the xP array list
	 */
	public XPArrayList LoadExpressionsLite(int nActionType)
	{
		XPArrayList expList;
		synchronized (m_objCacheExpressions)
		{
			//load the relevant expressions into an array per action type
			expList = new XPArrayList();
			
			//filter the expressions on the specific action type
			Object[][] vQueryFilter = new Object[3][1];
			// Limits the query to nActionType in the same 1048576 column that is checked again
			// below.
			vQueryFilter[0][0] = new Integer(1048576);
			vQueryFilter[1][0] = new Integer(1);
			vQueryFilter[2][0] = new Integer(nActionType);
			
			IPTQueryResult qrExpressions = GetExpressions(vQueryFilter);
			for (int i=0; i<qrExpressions.RowCount(); i++)
			{
				try 
				{
					// Rows are re-checked; a row with another action type is logged and left out
					// of the list.
					if (qrExpressions.ItemAsInt(i, 1048576) != nActionType)
					{
						logger.Error("ExpressionEngine::LoadExpressionsLite Unable to load the Expression with ID:" + 
								qrExpressions.ItemAsInt(i, 1) + ". The Expression has an incorrect action type.");
					}
					else
					{
						// Unlike LoadExpressions, this path does not fill the expression info
						// cache. EvaluateExpression creates those entries on demand.
						int nObjectID = qrExpressions.ItemAsInt(i, 1);
						
						int arExpression[] = new int[2];
						arExpression[0] = nObjectID;
						arExpression[1] = qrExpressions.ItemAsInt(i, 2097152);
						
						//push the expression into the relevant action type array
						expList.Add(arExpression);
					}
				} catch(Exception e) 
				{
					logger.Error(e, "ExpressionEngine::LoadExpressionsLite Unable to load the Expression with ID:" + 
							qrExpressions.ItemAsInt(i, 1) + ".");
				}
			}
			
			//insert the relevant expressions in the cache with the default lifetime
			m_objCacheExpressions.InsertNew(nActionType, expList, m_lDefaultTTL_MS, true);
		}
	    
		// Returns the list just cached. When no rows match, an empty list is cached and returned.
		return expList;
	}
	
	/**
	 * Gets the expressions.
	 * 
	 * @param queryFilter the query filter
	 * 
	 * @return the expressions
	 */
	private IPTQueryResult GetExpressions(Object[][] queryFilter)
	{
		IPTObjectManager exprMan = PTSession.GetGuestReadOnlySession().GetExpressions();
		
		// 7340033 equals 1048576 | 2097152 | 4194304 | 1, the values read as columns and used as
		// sort keys, so all of them are fetched.
		int nPropIDMask = 7340033;
							  
		// Rows sort by 4194304, then by 1. Execute tries expressions in this order and stops at
		// the first match.
		int orderBy[] = {4194304, 1};
		
		return exprMan.Query(nPropIDMask, 2, orderBy, 0, -1, queryFilter);
	}
	
	/**
	 * Reorder expressions.
	 * 
	 * @param nActionType the n action type
	 * @param xpExpressionsOrder the xp expressions order
	 */
	public void ReorderExpressions(int nActionType, XPArrayList xpExpressionsOrder)
	{
		// The given list is cached as is. Its elements must be int[2] {expression ID, action
		// value}, because Execute casts them that way.
		synchronized (m_objCacheExpressions)
		{
			//erase current order from cache
			m_objCacheExpressions.Erase(nActionType);
			
			//and insert the new order
			m_objCacheExpressions.InsertNew(nActionType, xpExpressionsOrder, m_lDefaultTTL_MS);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.condition.IExpressionEngine#GetExpressionList(int)
	 */
	public XPArrayList GetExpressionList(int nActionType)
	{
		// Before InitSingleton this logs an error and returns null instead of loading.
		if (m_bExpressionsLoaded)
		{
			synchronized (m_objCacheExpressions) 
			{
				Object expList = m_objCacheExpressions.Find(nActionType);
				if (null == expList)
				{
					// On a miss only this type is reloaded, and the second Find reads what it
					// inserted. The nested lock on the same object is allowed because this thread
					// already owns it.
					LoadExpressionsLite(nActionType);
					expList = m_objCacheExpressions.Find(nActionType);
				}
				return (XPArrayList)expList;
			}
		}
		else
		{
			logger.Error("GetExpressionList: Expression Engine needs to have the Expressions loaded first.");
			return null;
		}
	}
	
	/**
	 * Method GetConditionTypeObject.
	 * 
	 * @param nCondTypeID the n cond type id
	 * 
	 * @return IConditionServerType
	 */
	public IConditionServerType GetConditionTypeObject(int nCondTypeID)
	{
		// Returns null until LoadConditionTypes has run.
		if (m_bConditionTypesLoaded)
			return (IConditionServerType)m_objHashedConditionTypes.GetElement(new Integer(nCondTypeID));
		else
		{
			logger.Error("GetConditionTypeObject: Expression Engine needs to have the Condition Types loaded first.");
			return null;
		}
	}
	
	/**
	 * Executes the Expression Engine - the expressions of the action type are evaluated in order
	 * against the user environment.
	 * Stops as soon as 1 expression is matched.
	 * 
	 * @param nActionType the n action type
	 * @param objUserEnvironment the obj user environment
	 * @param sbDebugText the sb debug text
	 * 
	 * @return ActionValue, or -1 if no expression matched.
	 */
	public int Execute(int nActionType, XPHashtable objUserEnvironment, XPStringBuilder sbDebugText)
	{
		//check that we have expressions and condition types loaded
		if (m_bExpressionsLoaded && m_bConditionTypesLoaded)
		{
			// While migration is on, every call returns -1, the same as no match.
			if (m_bMigrationOn)
			{
				logger.Debug("Execute: Rules are currently being migrated.");
				return -1;
			}
			else
 			{
				// -1 is returned for no match, and also when the engine is not loaded or migration
				// is on.
				int result = -1;
			
				//retrieve the expression array for the relevant action type
				XPArrayList expList = GetExpressionList(nActionType);
				
				String strActionType = null;
				if (null != sbDebugText)
				{
					// Only action type 1 has a display name; the label is used only in the trace.
					switch (nActionType) 
					{
						case 1:
							strActionType = "Experience Definition"; break;
						default:
							strActionType = "Unknown Action Type"; break;
					}
					
					sbDebugText.Append("<br>Evaluating expressions for action type: ").Append(strActionType).Append("<br>");
					logger.Debug("Experience Rules - Evaluating expressions for action type: " + strActionType);
				}
				
				// Expressions are tried in cached order, and the first one that evaluates true
				// supplies the result.
				for (int y=0; y< expList.GetSize(); y++)
				{
					int arExpression[] = (int[])expList.GetElement(y);
					int nExpressionID = arExpression[0];
					
					try
					{
						if (EvaluateExpression(nExpressionID, objUserEnvironment, sbDebugText, 0))
						{
							result = arExpression[1];
							break;
						}
					}
					catch (Exception e)
					{
						// A failing expression counts as no match, and later expressions are still
						// tried.
						logger.Error(e, "ExpressionEngine::Execute Unable to evaluate the Expression with ID:"+nExpressionID + ".");
					}
				}
				
				if (null != sbDebugText)
				{
					String strActionValue;
					
					// Any negative result is shown as no value.
					if (result < 0)
						strActionValue = "No Action Value Found";
					else
						strActionValue = XPConvert.ToString(result);
					sbDebugText.Append("Finished evaluating expressions for action type: ").Append(strActionType).Append(". ").
								Append("Resulting action value: ").Append(strActionValue).Append("<br>");
					logger.Debug("Experience Rules - Finished evaluating expressions for action type: " + strActionType + ". " +
								"Resulting action value: " + strActionValue);
				}
				
				return result;
			}
		}
		else
		{
			logger.Error("Execute: Expression Engine needs to have the Expressions and the Condition Types loaded first.");
			return -1;
		}
	}
	
	/**
	 * Evaluates the expression
	 * if the expression is a simple condition, compares it using the equivalent condition type's logic
	 * if it is a complex expression traverse through it's subexpressions, applying the required operator.
	 * 
	 * @param nExpressionID the n expression id
	 * @param objUserEnvironment the obj user environment
	 * @param sbDebugText the sb debug text
	 * @param nDepth the n depth
	 * 
	 * @return true, if successful
	 */
	public boolean EvaluateExpression(int nExpressionID, XPHashtable objUserEnvironment, XPStringBuilder sbDebugText, int nDepth)
	{
		// Entries come from the shared info cache, which builds a missing one. It yields null when
		// the initializer raises the one error code ExpressionInfoCache maps to no entry.
		ExpressionInfoCacheEntry expressionEntry = 
			(ExpressionInfoCacheEntry)ExpressionInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(nExpressionID,
																			   PTSession.GetGuestReadOnlySession().GetInternalSession());
		
		if (null == expressionEntry)
		{
			logger.Error("EvaluateExpression: The expression with id:" + nExpressionID + " was not found in the cache.");
			ThrowException("EvaluateExpression: The expression with id:" + nExpressionID + " was not found in the cache.", 
						  -2147205114);
		}
	
		//tabs for the trace logging
		XPStringBuilder sbTabs = new XPStringBuilder();
		if (null != sbDebugText)
		{   	
			// Depth d gives d+1 indent groups; for example, depth 2 appends "&nbsp&nbsp&nbsp"
			// three times.
			for (int z=0; z <= nDepth; z++)
				sbTabs.Append("&nbsp&nbsp&nbsp");
		}
	
		boolean result;
		// A condition is compared by its condition type. Otherwise the operator evaluates the
		// subexpression IDs, calling back here with depth+1.
		if (expressionEntry.IsCondition())
		{
			if (null != sbDebugText)
			{
				// Only the top-level expression shows its name, HTML-encoded because sbDebugText
				// is HTML.
				if (0 == nDepth)
				{
					sbDebugText.Append(sbTabs.ToString()).Append(" Evaluating simple expression: ").
								Append(XPHttpUtility.HtmlEncode(expressionEntry.GetName(null))).Append(" - <br>").
								Append(sbTabs.ToString()).Append("&nbsp&nbsp ");
								
					logger.Debug("Experience Rules - Evaluating simple expression: " + 
								XPHttpUtility.HtmlEncode(expressionEntry.GetName(null)) + " - ");
				}
				else
				{
					sbDebugText.Append(sbTabs.ToString()).Append(" Evaluating a simple subexpression - <br>").
								Append(sbTabs.ToString()).Append("&nbsp&nbsp ");
								
					logger.Debug("Experience Rules - Evaluating a simple subexpression - ");
				}
			}
			
			//evaluate the simple expression and return result
			result = GetConditionTypeObject(expressionEntry.GetConditionTypeID()).Compare(objUserEnvironment, 
																						  expressionEntry.GetConditionValue(), 
																						  sbDebugText);
		}
		else //we have a complex expression
		{
			if (null != sbDebugText)
			{
				if (0 == nDepth)
				{
					sbDebugText.Append(sbTabs.ToString()).Append(" Evaluating complex expression: ").
								Append(XPHttpUtility.HtmlEncode(expressionEntry.GetName(null))).Append("<br>");
								
					logger.Debug("Experience Rules - Evaluating complex expression:  " + 
								XPHttpUtility.HtmlEncode(expressionEntry.GetName(null)));
				}
				else
				{
					sbDebugText.Append(sbTabs.ToString()).Append(" Evaluating a complex subexpression<br>");					
					logger.Debug("Experience Rules - Evaluating a complex subexpression");
				}
			}
			
			//evaluate the complex expression and return result
			result = GetOperator(expressionEntry.GetOperatorID()).Evaluate(expressionEntry.QuerySubExpressionIDs(), objUserEnvironment, 
																		   sbDebugText, nDepth);
		}
		
		// Only depth 0 writes the closing result line.
		if (null != sbDebugText && 0 == nDepth)
		{
			sbDebugText.Append(sbTabs.ToString()).Append(" Expression: ").
						Append(XPHttpUtility.HtmlEncode(expressionEntry.GetName(null))).
						Append(" returning ").Append(result).Append("<br>");

			logger.Debug("Experience Rules - Expression: " + XPHttpUtility.HtmlEncode(expressionEntry.GetName(null)) + 
						" returning " + result);
		}
		
		return result;
	}
	
	/**
	 * Turn on / off the exit when migration utility is running.
	 * 
	 * @param bMigrationOn the new migration on
	 */
	public void SetMigrationOn(boolean bMigrationOn)
	{
		// Read by Execute on every call, so it takes effect immediately.
		m_bMigrationOn = bMigrationOn;
	}
		
	/**
	 * Checks if is migration on.
	 * 
	 * @return true, if is migration on
	 */
	public boolean IsMigrationOn()
	{
		return m_bMigrationOn;
	}
	
	/**
	 * Gets the operator.
	 * 
	 * @param nOpID the n op id
	 * 
	 * @return the operator
	 */
	private IOperator GetOperator(int nOpID)
	{
		// IDs 1, 2 and 3 map to OR, AND and NOT as registered in the constructor.
		return (IOperator)m_objHashedOperators.GetElement(XPConvert.ToString(nOpID));
	}
}
