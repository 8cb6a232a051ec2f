// Stand-in for the maker's foundation library: orders two objects, as java.util.Comparator.
package com.lansadex.openfoundation.util;

public interface IXPComparer extends java.util.Comparator<Object> {
}
