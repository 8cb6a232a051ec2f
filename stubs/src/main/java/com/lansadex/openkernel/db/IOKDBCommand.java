// Stand-in for the maker's database kernel: a data-changing statement with ? values bound by
// 0-based index; run alone (auto-commit) or inside a transaction.
package com.lansadex.openkernel.db;

import com.lansadex.openfoundation.util.XPDateTime;

public interface IOKDBCommand {
    void SetInt(int nIndex, int nValue);

    void SetFloat(int nIndex, float fValue);

    void SetString(int nIndex, String strValue);

    void SetDate(int nIndex, XPDateTime dtValue);

    void SetNull(int nIndex, int nType);

    /** Returns the number of rows changed. */
    int Execute();

    int Execute(IOKDBTransaction transaction);

    /** Keeps the values bound now as one batch entry; ExecuteBatch runs them all. */
    void AddBatch(IOKDBTransaction transaction);

    void ExecuteBatch(IOKDBTransaction transaction);
}
