// Stand-in for the maker's foundation library: a key/value pair of a dictionary.
package com.lansadex.openfoundation.util;

public interface IXPDictionaryEntry {
    Object GetKey();
    Object GetValue();
}
