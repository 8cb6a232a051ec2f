// Stand-in for the maker's database kernel: one database transaction on its own JDBC connection.
package com.lansadex.openkernel.db;

public interface IOKDBTransaction {
    void Begin();

    void Commit();

    /** Rolls back; does nothing when the transaction is not running. */
    void Abort();
}
