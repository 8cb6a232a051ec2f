package com.lansadex.server.condition;

import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;

/**
 * Instances of this class handle a condition type (eg:Community), which will be checked during execution
 */
public interface IConditionServerType 
{
    /**
     * returns the type ID of this Condition Type object
     */
    public int GetTypeID();
    
    /**
     * This method is used to evaluate whether the current request contains a parameterized field
     * specified and has the specified value.
     * 
     * Result: Contains details of the request in which we are trying to match.
     * CompValue: The value computed from the expression definition. 
     */
    public boolean Compare(XPHashtable Result, IValue CompValue, XPStringBuilder CheckTopic);
}
