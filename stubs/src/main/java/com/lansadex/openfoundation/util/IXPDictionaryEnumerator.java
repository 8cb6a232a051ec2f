// Stand-in for the maker's foundation library: enumerates the entries of a dictionary.
package com.lansadex.openfoundation.util;

public interface IXPDictionaryEnumerator extends IXPEnumerator {
    IXPDictionaryEntry GetCurrentDictionaryEntry();
}
