package com.lansadex.server.condition;

/**
 * Read-only view of an expression, with the getters of IPTExpression and no setters.
 * QuerySubExpressionIDs returns null when there are no sub-expressions.
 */
public interface IPTExpressionInfo 
{
    int GetObjectID();
    String GetName();
    String GetDescription();
    
    /** returns whether this object is a Condition expression or an Action Expression */
    boolean IsCondition();
    /** gets the list of SubExpressionIDs for this expression, <code>null</code> if there are no sub-expressions */
    int[] QuerySubExpressionIDs();
    /** gets the Operator ID for this expression */
    int GetOperatorID();

	/** gets the ConditionType that was set for this Expression */
    int GetConditionTypeID();
    /** Gets the ConditionValue for this object */
    IValue GetConditionValue();
    
    /** Gets the type of Action specified by this expression */
    int GetActionType();
    /** gets the value of this Action Expression */
    int GetActionValue();
    /** gets the position of this expression under the Topic it belongs to */
    int GetTopicPos();
}
