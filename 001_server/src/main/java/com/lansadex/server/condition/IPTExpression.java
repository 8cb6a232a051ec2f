package com.lansadex.server.condition;

import com.lansadex.server.IPTObject;

/**
 * An expression is either a condition or an action, told apart by IsCondition. The condition
 * getters and setters serve the first kind, the action ones the second. Sub-expressions are
 * referred to by ID, and QuerySubExpressionIDs returns null rather than an empty array when there
 * are none, so check for null before iterating.
 */
public interface IPTExpression extends IPTObject
{
    /** returns whether this object is a Condition expression or an Action Expression */
    boolean IsCondition();
    /** gets the list of SubExpressionIDs for this expression, <code>null</code> if there are no sub-expressions */
    int[] QuerySubExpressionIDs();
    /** Adds an array of sub-expressions to this expression */
    void AddSubExpressions(int[] subexpressions);
    /** Removes the sub-expressions specified by the array from this expression */
    void RemoveSubExpressions(int[] subexpressionIDs);
    /** gets the Operator ID for this expression */
    int GetOperatorID();
    /** Sets the Operator ID for this expression */
    void SetOperatorID(int operatorID);
    /** gets the ConditionType that was set for this Expression */
    int GetConditionTypeID();
    /** sets the ConditionType for this Expression */
    void SetConditionTypeID(int typeID);
    /** Gets the ConditionValue for this object */
    IValue GetConditionValue();
    /** Sets the Value of this Expression */
    void SetConditionValue(int valueType, Object value);
    /** Gets the type of Action specified by this expression */
    int GetActionType();
    /** sets the type of action this expression represents */
    void SetActionType(int actionType);
    /** gets the value of this Action Expression */
    int GetActionValue();
    /** sets the value of this Actionable Expression */
    void SetActionValue(int actionValue);
    /** gets the position of this expression under the Topic it belongs to */
    int GetTopicPos();
    /** sets the position of this expression under a topic */
    void SetTopicPos(int topicPos);
    
}
