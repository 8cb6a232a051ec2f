// Stand-in for the maker's kernel library: a package's table of named SQL
// (rows {flag, dialect, key, SQL}), as handed to OpenQueryHelper.
package com.lansadex.openkernel.util;

public interface IPkgSQL {
    String[][] RegisterQueries();
}
