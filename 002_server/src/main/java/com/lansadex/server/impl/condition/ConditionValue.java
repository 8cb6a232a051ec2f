/*
 * Holds one condition operand as an Object together with a type code, normalizes it at
 * construction when asked, and turns it back into text. With bConvert set, integers go through
 * XPConvert.ToInteger and IP addresses are split at dots into a four-element String array; without
 * it the object is stored unchanged, and it must already have the shape its type expects, or
 * GetValueAsString fails on the cast. An unknown type code raises an exception through
 * PTBase.ThrowExceptionStatic.
 */
package com.lansadex.server.impl.condition;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.server.condition.IValue;
import com.lansadex.server.impl.core.PTBase;

// this is a very simple data holder for condition values.
// Value types: 1 = string, 2 = integer, 3 = IP address.
public class ConditionValue implements IValue
{
	private Object m_objValue;
	private int m_nValueType = -1;

	/**
	 * When bConvert is false the type code is not checked and the value is not converted.
	 */
	public ConditionValue(Object objValue, int nValueType, boolean bConvert)
	{
		m_nValueType = nValueType;
		if(bConvert)
		{
			switch (nValueType)
			{
			case 1 :
				m_objValue = objValue;
				break;
			case 2 :
				m_objValue = XPConvert.ToInteger(objValue);
				break;
			case 3 :
				{
					String[] arIPAddress = new String[4];
					XPStringTokenizer xpTokenizer = new XPStringTokenizer((String)objValue,".",false);
					for (int i = 0; i < arIPAddress.length; i++)
                    {
                        arIPAddress[i] = xpTokenizer.GetNextToken();
                    }
					
					m_objValue =  arIPAddress;
				}
				break;
			default:
				PTBase.ThrowExceptionStatic("Error: Invalid Condition Value Type: " +XPConvert.ToString(nValueType), -2147205114);
			}
		}
		else
		{
			m_objValue = objValue;
		}
	}

	public int GetType()
	{
		return m_nValueType;
	}

	/**
	 * Changing the type does not convert the stored value, so the next GetValueAsString casts the
	 * old object as if it had the new type.
	 */
	public void SetType(int nValueType)
	{
		m_nValueType = nValueType;
	}

	public Object GetValue()
	{
		return m_objValue;
	}

	public void SetValue(Object objValue)
	{
		m_objValue = objValue;
	}

	// returns an empty string if no value is set
	public String GetValueAsString()
	{
		if (null == m_objValue)
        {
            return "";
        }
		
		// Type 1 casts the value to String and type 3 casts it to Object[], so a value of the
		// wrong class for its type raises ClassCastException.
		switch (m_nValueType)
		{
		case 1 :
			return (String)m_objValue;
		case 2 :
			return XPConvert.ToString(m_objValue);
		case 3 :
			{
					XPStringBuilder sb = new XPStringBuilder(50);
					Object[] arIPAddress = (Object[])m_objValue;
					for (int i = 0; i < arIPAddress.length; i++)
                    {
                        if (0  != i)
                        {
                            sb.Append(".");
                        }
                    		
						sb.Append(arIPAddress[i]);
                    }
					
				return sb.ToString();
			}
		default:
			PTBase.ThrowExceptionStatic("Error: Invalid Condition Value Type: " +XPConvert.ToString(m_nValueType), -2147205114);
		}
		
		//never get here
		return null;
	}
}
