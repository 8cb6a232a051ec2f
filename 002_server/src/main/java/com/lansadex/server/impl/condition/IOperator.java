package com.lansadex.server.impl.condition;

import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;

/**
 * The Interface IOperator.
 * 
 * Contract for all the implemented operators (And, Or, (...))
 * 
 * 
 */
public interface IOperator
{

/**
 * Evaluate.
 * 
 * @param arExpressionIDs the ar expression i ds
 * @param objEnvironment the obj environment
 * @param sbDebugText the sb debug text
 * @param nDepth the n depth
 * 
 * @return true, if successful
 */
boolean Evaluate (int[] arExpressionIDs, XPHashtable objEnvironment, XPStringBuilder sbDebugText, int nDepth);
	

}
