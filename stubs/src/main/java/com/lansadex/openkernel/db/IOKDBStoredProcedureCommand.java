// Stand-in for the maker's database kernel: a call of a stored procedure ("NAME(?, ?)"), run with
// the JDBC call escape.
package com.lansadex.openkernel.db;

public interface IOKDBStoredProcedureCommand extends IOKDBCommand {
}
