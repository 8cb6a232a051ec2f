// Stand-in for the maker's foundation library: a forward enumerator (MoveNext then GetCurrent).
package com.lansadex.openfoundation.util;

public interface IXPEnumerator {
    boolean MoveNext();
    Object GetCurrent();
}
