/*
 * A named, typed value bag. Nine Add overloads each take flags and an overwrite switch, and nine
 * GetAs getters match them type for type. An IPTState can hold another IPTState, which lets states
 * nest. Enumeration, count, Exists, Remove and Clear complete it.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPDateTime;

public abstract interface IPTState
{
  public abstract void Add(String name, int value, int flags, boolean overwrite);

  public abstract void Add(String name, String value, int flags, boolean overwrite);

  public abstract void Add(String name, XPDateTime value, int flags, boolean overwrite);

  public abstract void Add(String name, float value, int flags, boolean overwrite);

  public abstract void Add(String name, double value, int flags, boolean overwrite);

  /**
   * Java resolves an int literal to the int overload, so Add("x", 5, 0, true) stores an int;
   * reaching this byte form needs a cast such as (byte) 5.
   */
  public abstract void Add(String name, byte value, int flags, boolean overwrite);

  public abstract void Add(String name, IPTState value, int flags, boolean overwrite);

  /**
   * Java also accepts a null literal here, because byte[] is more specific than Object.
   */
  public abstract void Add(String name, byte[] value, int flags, boolean overwrite);

  public abstract void Add(String name, Object value, int flags, boolean overwrite);

  public abstract void Remove(String name);

  public abstract int GetAsInt(String name);

  public abstract String GetAsString(String name);

  public abstract XPDateTime GetAsXPDateTime(String name);

  public abstract float GetAsFloat(String name);

  public abstract double GetAsDouble(String name);

  public abstract byte GetAsByte(String name);

  public abstract IPTState GetAsIPTState(String name);

  public abstract byte[] GetAsByte1DArray(String name);

  public abstract Object GetAsObject(String name);

  public abstract void Clear();

  public abstract IXPEnumerator GetEnumerator();

  public abstract int GetCount();

  /**
   * Callers can test a name here before a GetAs call, since no getter states what it does for a
   * missing name.
   */
  public abstract boolean Exists(String name);
}
