/*
 * Turns a property bag into rows of property name and value, with values converted by
 * XPConvert.ToString. A null or empty bag yields null.
 */
package com.lansadex.server.impl.directory.providers;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;

public class XUIClientMacros
{
	public static String[][] PropertyBagToArray(IXPPropertyBag Bag)
	{
		if (null == Bag || 0 == Bag.GetCount())
		{
			return (String[][]) null;
		}

		String[][] BagArray = new String[Bag.GetCount()][2];
		IXPEnumerator Enum = Bag.GetEnumerator();

		int i = 0;
		while (Enum.MoveNext())
		{
			String PropName = (String) Enum.GetCurrent();
			// Skipping a null or empty name does not advance i, so unused rows at the end of the
			// array, which is sized by GetCount, stay null.
			if (null == PropName || PropName.length() <= 0)
			{
				continue;
			}

			Object PropValue = Bag.ReadAsObject(PropName);
			String strValue = XPConvert.ToString(PropValue);

			BagArray[i][0] = PropName;
			BagArray[i][1] = strValue;
			i++;
		}

		return BagArray;
	}
}
