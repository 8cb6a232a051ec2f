package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPCollection;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;

// NOTE: A more efficient implementation of application-controlled capacity (keyword - ensurecapacity) is missing.
public class IntArrayList implements IXPList
{
    // Data members.
    private int[] _list;
    /**
     * Only slots below _currentSize hold live values; slots above it may keep old values after
     * Clear or removals.
     */
    private int _currentSize;

    private static final int DEFAULT_INITIAL_SIZE = 10; // The default size of the initial array.

    //
    // Constructors
    //
    public IntArrayList()
    {
        this(DEFAULT_INITIAL_SIZE);
    }

    // Initial capacity <= 0 leads to an initial growth size of 1.
    public IntArrayList(int initialCapacity)
    {
        // A zero-length array could never grow, because Expand doubles the length and 0 * 2 is 0.
        // Starting at 1 lets the first growth go to 2.
        if (initialCapacity <= 0)
            initialCapacity = 1;
        _list = new int[initialCapacity];
        _currentSize = 0;
    }

    // Expands the size of the array list.
    private void Expand()
    {
        // Doubling keeps repeated adds cheap on average: the default 10 grows to 20, then 40. Only
        // the live slots are copied.
        int[] list = new int[_list.length * 2];
        for (int i = 0; i < _currentSize; ++i)
        {
            list[i] = _list[i];
        }
        _list = list;
    }

    /////////////////////////////////////////////////////////
    // Overloaded methods from interface IXPCollection.
    /////////////////////////////////////////////////////////
    public int Add(int _toAdd)
    {
        if (_list.length == _currentSize) // Currently at capacity.
            Expand();
        _list[_currentSize++] = _toAdd;
        // Returns the index the value was stored at, for example 0 for the first add.
        return _currentSize - 1;
    }

    // If _toAdd isn't Integer, throws XPException.
    public int Add(Object _toAdd)
    {
        return Add(XPConvert.ToInteger(_toAdd));
    }

    // All elements must be converted to integers, or XPException.
    public void AddRange(IXPCollection _toAdd)
    {
        // Elements are added one at a time, so if one fails to convert, the ones before it stay in
        // the list.
        IXPEnumerator e = _toAdd.GetEnumerator();
        while (e.MoveNext())
            Add(e.GetCurrent());
    }

    // Empties the data structure.
    public void Clear()
    {
        // Only the size is reset; capacity is kept and old values are overwritten by later adds.
        _currentSize = 0;
    }

    // Does a quick check to see if obj is in the list. The number of elements to check is based on _currentSize instead of
    // _list.length.
    public boolean Contains(int _value)
    {
        for (int i = 0; i < _currentSize; ++i)
            if (_list[i] == _value)
                return true;
        return false;
    }

    // If _value isn't Integer, throws XPException.
    public boolean Contains(Object _value)
    {
        return Contains(XPConvert.ToInteger(_value));
    }

    // All elements must be converted to integers, or XPException.
    // Method is very slow, especially for large collections. Passed _values is also traversed completely. Use with care.
    public boolean ContainsAll(IXPCollection _values)
    {
        // Each duplicate in _values is checked again; an empty collection gives true.
        IXPEnumerator e = _values.GetEnumerator();
        while (e.MoveNext())
        {
            if (!Contains(e.GetCurrent()))
                return false;
        }
        return true;
    }

    //Inserts _value at index. Shifts elements up to make room.
    //If index is negative or greater than the current size, throw XPException.
    public void Insert(int index, int _value)
    {
        if (index < 0 || index > _currentSize)
            throw new XPException("index out of range");

        // An index equal to the size appends through Add, which does its own growing.
        if (index == _currentSize) //At the end.
            Add(_value);
        else
        {
            // Growth must come before the shift, because moving the last element writes to
            // _list[_currentSize].
            if (_list.length == _currentSize) // Currently at capacity.
            {
                Expand();
            }
            // Shifting from the top down moves each value before its slot is overwritten. For
            // example, inserting 9 at 1 into [5,6,7] gives [5,9,6,7].
            for (int j = _currentSize - 1; j >= index; j--)
                _list[j + 1] = _list[j];

            // Add new element at index.
            _list[index] = _value;
            _currentSize++;
        }
    }

    //If _value isn't Integer, throws XPException.
    public void Insert(int index, Object _value)
    {
        Insert(index, XPConvert.ToInteger(_value));
    }

    //All elements are inserted in order, beginning at the specified index.
    //If any element in the list cannot be converted to an integer, XPException is thrown.
    public void InsertRange(int index, IXPCollection _toInsert)
    {
        // currIndex advances after each insert so the inserted values keep their order. For
        // example, [8,9] inserted at 1 into [5,6] gives [5,8,9,6].
        int currIndex = index;
        IXPEnumerator e = _toInsert.GetEnumerator();
        while (e.MoveNext())
        {
            Insert(currIndex, e.GetCurrent());
            currIndex++;
        }
    }

    //Checks whether the total number of elements in the collection is zero or not.
    public boolean IsEmpty()
    {
        return (_currentSize == 0);
    }

    //NOT IMPLEMENTED
    public IXPEnumerator GetEnumerator()
    {
        throw new XPException("Not implemented");
    }

    // Return the size of the collection.
    public int GetSize()
    {
        return _currentSize;
    }

    // Finds all instances of val and deletes them.
    public void Remove(int _value)
    {
        // Walking backward means a shift only moves elements already checked, so no index is
        // skipped and adjacent duplicates are all removed. An absent value leaves the list
        // unchanged.
        for (int i = _currentSize - 1; i >= 0; i--) // check the end first
        {
            if (_list[i] == _value)
            {
                // Shift everything down by one.
                for (int j = i + 1; j < _currentSize; j++)
                {
                    _list[j - 1] = _list[j];
                }
                _currentSize--;
            }
        }
    }

    // If _toRemove isn't converted to int, throws XPException.
    public void Remove(Object _toRemove)
    {
        Remove(XPConvert.ToInteger(_toRemove));
    }

    // Removes the element at Index and returns its old value.
    // If Index is out of range, throws XPException.
    public Object RemoveAt(int Index)
    {
        if (Index >= 0 && Index < _currentSize)
        {
            // Find element at Index by index.
            int oldValue = _list[Index];

            // Shift everything down by one.
            for (int j = Index + 1; j < _currentSize; j++)
            {
                _list[j - 1] = _list[j];
            }
            _currentSize--;

            return new Integer(oldValue);
        }
        else
        {
            throw new XPException("Index out of range");
        }
    }

    // Removes all elements in _toRemove. _toRemove can contain duplicates.
    // All elements in _toRemove must be convertible to an integer, or XPException is thrown.
    public void RemoveAll(IXPCollection _toRemove)
    {
        // Each value removes all of its occurrences, so a repeated value in _toRemove finds
        // nothing more to remove.
        IXPEnumerator e = _toRemove.GetEnumerator();
        while (e.MoveNext())
            Remove(e.GetCurrent());
    }

    // Removes elements that are NOT in the argument. _toRetain can contain duplicates.
    // NOT IMPLEMENTED
    public void RetainAll(IXPCollection _toRetain)
    {
        throw new XPException("Not implemented");
    }

    // Returns the whole list as an integer array.
    // The returned array is the size of _currentSize not _list.length.
    // Do not throw XPException if not integer. Object is already assumed to be integer.
    public int[] ToIntArray()
    {
        // The result is a new array of length _currentSize, so changing it does not change the
        // list.
        int[] a = new int[_currentSize];
        for (int i = 0; i < _currentSize; i++)
            a[i] = _list[i];
        return a;
    }

    // The size of the array equals _currentSize.
    public Object[] ToArray()
    {
        Object[] a = new Object[_currentSize];
        for (int i = 0; i < _currentSize; i++)
            a[i] = new Integer(_list[i]);
        return a;
    }

    //NOT IMPLEMENTED
    public Object[] ToArray(Object[] array)
    {
        throw new XPException("Not implemented");
    }

    /////////////////////////////////////////////////////
    // Overloaded methods from interface IXPList.
    /////////////////////////////////////////////////////

    // Returns an object from the list at specified index.
    // The value is returned wrapped in an Integer.
    public Object GetElement(int index)
    {
        if (index >= 0 && index < _currentSize)
        {
            return new Integer(_list[index]);
        }
        else
        {
            throw new XPException("Index out of range");
        }
    }

    /**
     * Same bounds rule as GetElement, but returns the primitive without boxing.
     */
    public int GetElementAsInt(int index)
    {
        if (index >= 0 && index < _currentSize)
        {
            return _list[index];
        }
        else
        {
            throw new XPException("Index out of range");
        }
    }

    // Sets the element at the index to a new value. Returns the old element's value.
    // NOTE: If index is out of range, exception is thrown. Negative index is not inserting at the end of list.
    public Object SetElement(int index, int _value)
    {
        if (index >= 0 && index < _currentSize)
        {
            int oldValue = _list[index];
            _list[index] = _value;
            return new Integer(oldValue);
        }
        else
        {
            throw new XPException("Index out of range");
        }
    }

    public Object SetElement(int index, Object _value)
    {
        return SetElement(index, XPConvert.ToInteger(_value));
    }
}
