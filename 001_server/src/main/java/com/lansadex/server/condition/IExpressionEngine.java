package com.lansadex.server.condition;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;

/**
 * Holds expression trees per action type and evaluates them against a request. Execute returns
 * -2 when every expression took its action, -1 on error and 0 when at least one did not. So test
 * for -1 itself, not for a negative result, since -2 is a success. The values in the
 * userEnvironment table follow the keys listed at Execute; group names there are XPStringBuilders,
 * not Strings.
 */
public interface IExpressionEngine 
{
    /**
     * Register objects for handling any type.
     * @param objects The object that implements a particular type .
     */
    public abstract void LoadConditionTypes(XPHashtable objects);
    
    /**
     * Re-orders the tree of expressions for the action type specified
     * @param actionType Action type whose expressions need to be re-ordered
     * @param newOrdering the new order
     */
    public abstract void ReorderExpressions(int actionType, XPArrayList newOrdering);

    /**
     * 
     * @param actionType Action type whose expressions are being requested
     */
    public abstract XPArrayList GetExpressionList(int actionType);

    /**
     * 
     * @param ConditionTypeID
     * @return IConditionServerType
     */
    public abstract IConditionServerType GetConditionTypeObject(int ConditionTypeID);
    
    /**
     * Executes a list of expressions stored in the database against a given request,
     * for the action type passed in.
     * 
     * -2 = action taken in all expressions
     * -1 = an error has occurred in the processing
     *  0 = action not taken in at least one expression
     *  
     * userEnvironment is an hashtable of the following parameters you can ask about the user ("related objects" aren't shown)
     * P8ConditionParam_userAddress : The remote address
     * P8ConditionParam_userAgent : User agent
     * P8ConditionParam_userDomain : Authentication domain
     * P8ConditionParam_userGroups : A vector of containing the names of the user (no type info) group / role membership (FYI values are XPStringBuilders, not Strings)
     * P8ConditionParam_userLoggedIn : A boolean, that is True if the user is logged in
     * P8ConditionParam_userReferringURL : URL that is directing to community, if it exists
     * P8ConditionParam_userRequestURL : URL of the request
     * P8ConditionParam_userRequestURI : Just the URI portion of the request
     * P8ConditionParam_userRequestUriStem : Everything before the '?' of the URI; self-referencing portion of URI
     * P8ConditionParam_userSessionUUID : Session ID (as a UUID)
     * P8ConditionParam_userUUID : User ID
     * 
     */
    public abstract int Execute(int actionType, XPHashtable userEnvironment, XPStringBuilder debugText);
    
    
    /**
     * Loads expressions from the database
     */
    public abstract void LoadExpressions();
    
    /**
     * Query an expression list from the database; does not include conditions, only actions.
     */
    public abstract XPArrayList LoadExpressionsLite(int actionType);
}
