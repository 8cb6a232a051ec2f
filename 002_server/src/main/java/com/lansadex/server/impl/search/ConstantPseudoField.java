package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.server.search.PTSFieldType;

/**
 * A field which has a constant value.
 */
public class ConstantPseudoField extends AInternalField implements
        IInternalField {
    private String _constantValue;

    /**
     * Constructor for the ConstantPseudoField class.
     * 
     * @param constantValue
     *            The value of this constant.
     * @param printableName
     *            The printable name of the constant field.
     */
    public ConstantPseudoField(String printableName, String constantValue) {
        super(printableName, false, true, PTSFieldType.STRING);
        this._constantValue = constantValue;
    }

    /**
     * Ignores the document, response and language: every result gets the value fixed at
     * construction, which is null if null was passed in.
     */
    @Override
    public String getStringValue(ISearchDoc doc, ISearchQueryResponse response,
            String language) {
        return _constantValue;
    }

}
