package com.lansadex.server.impl.condition;

import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTSession;
import com.lansadex.server.condition.IPTExpression;
import com.lansadex.server.condition.IValue;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;

/**
 * The Class ExpressionInfoCacheEntry.
 */
public class ExpressionInfoCacheEntry extends LansadexObjectCacheEntry

{		
	/** The m n expression id. */
	private int m_nExpressionID = -1;
	
	/** The m str expression name. */
	private String m_strExpressionName;
	
	/** The m str expression desc. */
	private String m_strExpressionDesc;
	
	/** The m b is condtion. */
	private boolean m_bIsCondtion = true;
	
	/** The m n cond type id. */
	private int m_nCondTypeID = -1;
	
	/** The m obj cond value. */
	private IValue m_objCondValue = null;
	
	/** The m n op id. */
	private int m_nOpID = -1;
	
	/** The m ar sub expression i ds. */
	private int m_arSubExpressionIDs[] = null;
	
	/** The m n action type. */
	private int m_nActionType = -1;
	
	/** The m n action value. */
	private int m_nActionValue = 0;
	
	/** The m n topic pos. */
	private int m_nTopicPos = 0;
	
	/**
	 * Initializes the entry from the stored expression.
	 * 
	 * @param nExpressionID the n expression id
	 * @param internalsession the internalsession
	 * 
	 * @return true, if successful
	 */
	public boolean Initialize(int nExpressionID, InternalSession internalsession)
	{
		// An entry initializes once. m_nExpressionID stays -1 until this runs, so a second call
		// throws.
		if (-1 != m_nExpressionID)
		{
			throw ThrowException("Error initializing cache entry: entry already initialized", -2147418113);
		}
	
		// The expression is opened through a session impersonating user 1, not through the
		// caller's session.
		IPTSession sessionAdmin = internalsession.DangerousImpersonateUserLight(1);
		// A failure to open propagates as PTException. ExpressionInfoCache turns one error code
		// into no entry.
		IPTExpression ptExpression = (IPTExpression)sessionAdmin.GetExpressions().Open(nExpressionID, false);
		
		boolean succeeded = false;
		
		//Save the public data.
		m_nExpressionID = nExpressionID;
		// All fields are copied here once. Later changes to the stored expression are not seen by
		// this entry.
		m_strExpressionName = ptExpression.GetName();
		m_strExpressionDesc = ptExpression.GetDescription();
		m_bIsCondtion = ptExpression.IsCondition();
		m_nCondTypeID = ptExpression.GetConditionTypeID();
		m_objCondValue = ptExpression.GetConditionValue();
		m_nOpID = ptExpression.GetOperatorID();
		m_arSubExpressionIDs = ptExpression.QuerySubExpressionIDs();
		m_nActionType = ptExpression.GetActionType();
		m_nActionValue = ptExpression.GetActionValue();
		m_nTopicPos = ptExpression.GetTopicPos();
		succeeded = true;
		
		return succeeded;
	}
		
	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCacheEntry#GetObjectID()
	 */
	@Override
	public int GetObjectID()
	{
		return m_nExpressionID;
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCacheEntry#GetName(com.lansadex.server.impl.core.InternalSession)
	 */
	@Override
	public String GetName(InternalSession session)
	{
		return m_strExpressionName;
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCacheEntry#GetDescription(com.lansadex.server.impl.core.InternalSession)
	 */
	@Override
	public String GetDescription(InternalSession session)
	{
		return m_strExpressionDesc;
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCacheEntry#GetACL()
	 */
	@Override
	public IPTAccessList GetACL() {
		return null;
	}
	
	/**
	 * Checks if is condition.
	 * 
	 * @return true, if is condition
	 */
	public boolean IsCondition()
	{
		// True means a simple condition, where the condition type ID and value apply. False means
		// a compound expression, where the operator ID and subexpression IDs apply.
		return m_bIsCondtion;
	}
	
	/**
	 * Query sub expression i ds.
	 * 
	 * @return the int[]
	 */
	public int[] QuerySubExpressionIDs()
	{
		return m_arSubExpressionIDs;
	}
	
	/**
	 * Gets the operator id.
	 * 
	 * @return the operator id
	 */
	public int GetOperatorID()
	{
		return m_nOpID;
	}
	
	/**
	 * Gets the condition type id.
	 * 
	 * @return the condition type id
	 */
	public int GetConditionTypeID()
	{
		return m_nCondTypeID;
	}
	
	/**
	 * Gets the condition value.
	 * 
	 * @return the condition value
	 */
	public IValue GetConditionValue()
	{
		return m_objCondValue;
	}
	
	/**
	 * Gets the action type.
	 * 
	 * @return the action type
	 */
	public int GetActionType()
	{
		return m_nActionType;
	}
	
	/**
	 * Gets the action value.
	 * 
	 * @return the action value
	 */
	public int GetActionValue()
	{
		return m_nActionValue;
	}
	
	/**
	 * Gets the topic pos.
	 * 
	 * @return the topic pos
	 */
	public int GetTopicPos()
	{
		return m_nTopicPos;
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCacheEntry#GetPrimaryName()
	 */
	@Override
	public String GetPrimaryName()
	{
		return m_strExpressionName;
	}
}
