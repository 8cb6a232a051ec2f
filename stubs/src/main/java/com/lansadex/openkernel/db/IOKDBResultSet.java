// Stand-in for the maker's database kernel: the rows a cursor fetched, held in memory.
package com.lansadex.openkernel.db;

public interface IOKDBResultSet {
    boolean IsEmpty();

    int GetNumRows();

    IOKDBRow GetRow(int nRow);
}
