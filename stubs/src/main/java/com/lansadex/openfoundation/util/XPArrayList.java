// Stand-in for the maker's foundation library: a growable list on java.util.ArrayList.
package com.lansadex.openfoundation.util;

import java.util.ArrayList;
import java.util.Arrays;

public class XPArrayList implements IXPList {
    private final ArrayList<Object> m_list;

    public XPArrayList() { m_list = new ArrayList<>(); }
    public XPArrayList(int capacity) { m_list = new ArrayList<>(Math.max(0, capacity)); }

    public int Add(Object value) { m_list.add(value); return m_list.size() - 1; }
    public void AddRange(IXPCollection values) { m_list.addAll(Arrays.asList(values.ToArray())); }
    public void Clear() { m_list.clear(); }
    public boolean Contains(Object value) { return m_list.contains(value); }
    public int IndexOf(Object value) { return m_list.indexOf(value); }
    public boolean IsEmpty() { return m_list.isEmpty(); }
    public int GetSize() { return m_list.size(); }
    public void Remove(Object value) { m_list.remove(value); }
    public Object[] ToArray() { return m_list.toArray(); }
    public Object[] ToArray(Object[] array) { return m_list.toArray(array); }
    // Indexes out of range throw XPException.
    private int Idx(int index, int limit) {
        if (index < 0 || index >= limit) throw new XPException("Index out of range: " + index);
        return index;
    }
    public Object GetElement(int index) { return m_list.get(Idx(index, m_list.size())); }
    public Object SetElement(int index, Object value) { return m_list.set(Idx(index, m_list.size()), value); }
    public void Insert(int index, Object value) { m_list.add(Idx(index, m_list.size() + 1), value); }
    public Object RemoveAt(int index) { return m_list.remove(Idx(index, m_list.size())); }
    public IXPEnumerator GetEnumerator() { return XPCollections.Enumerate(m_list.toArray()); }
    public Object Clone() { XPArrayList c = new XPArrayList(); c.m_list.addAll(m_list); return c; }
}
