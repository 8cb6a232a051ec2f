// Stand-in for the maker's database kernel: a query with ? values bound by 0-based index; Open
// fetches its rows (nMaxRows <= 0: all rows).
package com.lansadex.openkernel.db;

import com.lansadex.openfoundation.util.XPDateTime;

public interface IOKDBCursor {
    void SetInt(int nIndex, int nValue);

    void SetFloat(int nIndex, float fValue);

    void SetString(int nIndex, String strValue);

    void SetDate(int nIndex, XPDateTime dtValue);

    IOKDBResultSet Open(int nMaxRows);

    IOKDBResultSet Open(int nMaxRows, int nSkipRows);

    IOKDBResultSet Open(IOKDBTransaction transaction, int nMaxRows);
}
