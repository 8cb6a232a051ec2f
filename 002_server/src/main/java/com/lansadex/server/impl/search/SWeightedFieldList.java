/*
 * Keeps an ordered list of fields and a parallel list of their weights. addField appends to both
 * lists together, so the same index always names a field and its weight. Both getters check the
 * position against the field list before reading that index. Weights are stored boxed as Float and
 * converted back with XPConvert.ToFloat.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSWeightedFieldList;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;

/**
 * An ordered list of IPTSField objects and their corresponding weights.
 */
public class SWeightedFieldList implements IPTSWeightedFieldList
{

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, SWeightedFieldList.class);

    private IXPList _fields;

    private IXPList _weights;

    /**
     * Construct an empty weighted field list.
     */
    public SWeightedFieldList() {
        _fields = new XPArrayList(10);
        _weights = new XPArrayList(10);
    }

    public void addField(IPTSField field, float weight) {
        if (null == field) {
            PTSearchHelper.ThrowNullArgument("field", logger);
        }
        // Only weights below zero are rejected; a weight of zero passes this check and is stored.
        if (0 > weight) {
            PTSearchHelper.ThrowException(new PTSInvalidArgumentException(new StringBuilder().append("Weight of field ").append(field.getName()).append(" is not positive (").append(weight).append(").").toString()), logger);
        }
        // Both appends happen after both checks, so a rejected call changes neither list and the
        // two lists keep the same length.
        _fields.Add(field);
        _weights.Add(new Float(weight));
    }

    public int getSize() {
        return _fields.GetSize();
    }

    public IPTSField getFieldAt(int position) {
        // An empty list gets its own message. For a list of three, position 3 fails with a valid
        // range of 0 to 2.
        if (0 == _fields.GetSize()) {
            PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Field list is empty."), logger);
        }
        if (0 > position || position >= _fields.GetSize()) {
            PTSearchHelper.ThrowException(new PTSInvalidArgumentException(new StringBuilder().append("Attempted to get field at position ").append(position).append("; valid range is 0 to ").append(_fields.GetSize() - 1).toString()), logger);
        }
        return (IPTSField)_fields.GetElement(position);
    }

    public float getWeightAt(int position) {
        if (0 == _fields.GetSize()) {
            PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Field list is empty."), logger);
        }
        if (0 > position || position >= _fields.GetSize()) {
            PTSearchHelper.ThrowException(new PTSInvalidArgumentException(new StringBuilder().append("Attempted to get weight at position ").append(position).append("; valid range is 0 to ").append(_fields.GetSize() - 1).toString()), logger);
        }
        // Reads the weight at the same index as the field, using the boxed Float stored by
        // addField.
        return XPConvert.ToFloat(_weights.GetElement(position));
    }

}
