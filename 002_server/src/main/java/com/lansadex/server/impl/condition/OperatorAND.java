package com.lansadex.server.impl.condition;

import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * The Class OperatorAND.
 */
public class OperatorAND implements IOperator
{

	/** The log. */
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Condition, OperatorAND.class);
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.condition.IOperator#Evaluate(int[], com.lansadex.openfoundation.util.XPHashtable, com.lansadex.openfoundation.util.XPStringBuilder, int)
	 */
	public boolean Evaluate(int[] arExpressionIDs, XPHashtable objEnvironment, XPStringBuilder sbDebugText,
			int nDepth) 
	{
		
		// Starts true, so an empty ID list returns true.
		boolean retval = true;
		XPStringBuilder sbTabs = new XPStringBuilder();
		// Indentation is built only when tracing; depth d gives d+1 groups.
		if (null != sbDebugText)
		{   	
			for (int z=0; z <= nDepth; z++)
				sbTabs.Append("&nbsp&nbsp&nbsp");
				
			sbDebugText.Append(sbTabs.ToString()).Append(" Applying AND on:<br>");
			logger.Debug("Experience Rules - Applying AND on:");
		}
		
		// Evaluates left to right and stops at the first false, so later subexpressions are never
		// evaluated or traced. An exception from a subexpression is not caught here and fails the
		// whole expression.
		for (int i=0; i<arExpressionIDs.length; i++)
		{
			//get the value for while traversing by ANDs and ANDing the result so far.
			retval = retval && ExpressionEngine.GetInstance().EvaluateExpression(arExpressionIDs[i], objEnvironment, sbDebugText, nDepth+1);
			if (retval)//we continue, as we might have another false statement in the future which will set retval to false..
				continue;
			else // It didn't succeed, no need to continue
			{
				if (null != sbDebugText)
				{
					sbDebugText.Append(sbTabs.ToString()).Append("&nbsp&nbsp&nbsp Subexpression above returned ").Append(retval).Append(", no need to evaluate further<br>");
					logger.Debug("Experience Rules - Subexpression above returned " + retval + ", no need to evaluate further");
				}

				break;
			}
		}
		
		if (null != sbDebugText)
		{
			sbDebugText.Append(sbTabs.ToString()).Append(" Operator AND returning ").Append(retval).Append("<br>");
			logger.Debug("Experience Rules - Operator AND returning " + retval);
		}
		
		return retval;
	}
    

}
