/*
 * Negates one subexpression for the expression engine. It asks the engine singleton to evaluate
 * the first ID in the array one level deeper and returns the opposite result. Indented HTML trace
 * text and debug log lines are produced only when a debug buffer is given.
 */
package com.lansadex.server.impl.condition;

import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * The Class OperatorNOT.
 */
public class OperatorNOT implements IOperator
{

	/** The log. */
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Condition, OperatorNOT.class);

	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.condition.IOperator#Evaluate(int[], com.lansadex.openfoundation.util.XPHashtable, com.lansadex.openfoundation.util.XPStringBuilder, int)
	 */
	public boolean Evaluate(int[] arExpressionIDs, XPHashtable objEnvironment, XPStringBuilder sbDebugText,
			int nDepth) 
	{
		//tabs for the trace logging
		XPStringBuilder sbTabs = new XPStringBuilder();
		if (null != sbDebugText)
		{   	
			for (int z=0; z <= nDepth; z++)
				sbTabs.Append("&nbsp&nbsp&nbsp");
				
			sbDebugText.Append(sbTabs.ToString()).Append(" Applying NOT on:<br>");
			logger.Debug("Experience Rules - Applying NOT on:");
		}
		
		// Only the first ID is read; an empty array throws ArrayIndexOutOfBoundsException. Passing
		// nDepth+1 widens the child's indent: at depth 0 this line uses one "&nbsp&nbsp&nbsp"
		// group and the subexpression two.
		boolean retval = !ExpressionEngine.GetInstance().EvaluateExpression(arExpressionIDs[0], objEnvironment, sbDebugText, nDepth+1);
			
		if (null != sbDebugText)
		{
			// This is appended after the subexpression's own trace, so the result appears below it
			// at this operator's indentation.
			sbDebugText.Append(sbTabs.ToString()).Append(" Operator NOT returning ").Append(retval).Append("<br>");
			logger.Debug("Experience Rules - Operator NOT returning " + retval);
		}
		
		return retval;
	}
	
	

}
