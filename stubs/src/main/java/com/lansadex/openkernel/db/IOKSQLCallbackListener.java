// Stand-in for the maker's database kernel: told of every data-changing statement the service runs
// (SQL text and its bound values in order).
package com.lansadex.openkernel.db;

import com.lansadex.openfoundation.util.IXPList;

public interface IOKSQLCallbackListener {
    void SetQueryInfo(String sSQL, IXPList queryArgs);
}
