package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;

// Implementation of a mapping (Hashtable) where the keys are ints.
// FAILURE MODE: remember to create objects for hashkey look up.
public class IntMapping extends XPHashtable
{
    //
    // Add new methods.
    //

    // Key type is int. We create the Integer object
    // for hash look up here.
    public boolean ContainsKey(int key)
    {
        // Keys are stored as Integer objects, so every lookup must box the int; Integer equality
        // compares values.
        return super.ContainsKey(new Integer(key));
    }

    // Key type is int, and we cast the _value too.
    public int GetElementAsInt(int key)
    {
        Object o = super.GetElement(new Integer(key));
        // A missing key throws instead of returning a default value.
        if (o == null)
            throw new XPException("not found");

        return XPConvert.ToInteger(o);
    }

    // Key type is int, _value is int and the old one is also int.
    public int PutElementAsInt(int key, int _value)
    {
        Object o = super.PutElement(new Integer(key), new Integer(_value));
        // 0 is returned when there was no old entry, so an old value of 0 and no old entry look
        // the same.
        if (null == o)
            return 0;
        return XPConvert.ToInteger(o);
    }

    // Key type is int and the old one is also int.
    public int RemoveElementAsInt(int key)
    {
        // As with PutElementAsInt, 0 means either no entry or an entry whose value was 0.
        Object o = super.RemoveElement(new Integer(key));
        if (null == o)
            return 0;
        return XPConvert.ToInteger(o);
    }
}
