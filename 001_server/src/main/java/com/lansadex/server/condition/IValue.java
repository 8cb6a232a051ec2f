/*
 * Condition value stored as an Object, tagged with an int type code.
 */
package com.lansadex.server.condition;

public interface IValue 
{
    public int GetType();
    public void SetType(int type);
    public Object GetValue();
    public void SetValue(Object value);
}
