// Stand-in for the maker's database kernel: one fetched row, read by 0-based column index or by
// column name (any case).
package com.lansadex.openkernel.db;

import com.lansadex.openfoundation.util.XPDateTime;

public interface IOKDBRow {
    int GetNumColumns();

    /** Integer, Long, Double, Float, String, XPDateTime, byte[] or null. */
    Object GetColumn(int nIndex);

    Object GetColumn(String strName);

    /** 0 for NULL. */
    int GetInt(int nIndex);

    int GetInt(String strName);

    String GetString(int nIndex);

    String GetString(String strName);

    XPDateTime GetDate(int nIndex);

    XPDateTime GetDate(String strName);
}
