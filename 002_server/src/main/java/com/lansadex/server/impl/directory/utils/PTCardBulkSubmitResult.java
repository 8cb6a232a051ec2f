package com.lansadex.server.impl.directory.utils;

/**
 * This is the result delivered by committing the cards accumulated in an IPTCardBulkSubmit object
 */
public class PTCardBulkSubmitResult
{
	/**
	 * The commit was successful.
	 */
	public static final int SUCCESS = 1;
	/**
	 * The commit had a fatal error in the index.
	 */
	public static final int FATAL_SEARCH_ENGINE_ERROR = 2;
	/**
	 * The commit encountered an unknown error (some mistake was made before the search index was invoked probably)
	 */
	public static final int UNSPECIFIED_ERROR = 4;

	/**
	 * SUCCESS unless SetError has been called.
	 */
	public int Code() { return resultCode; }
	public String Description() { return errorDescription; }

	public void SetError (int code, String description, Exception err)
	{
		resultCode = code;
		// A null description becomes "Unspecified error"; with an exception the result reads, for
		// example, "error committing cards: " followed by the exception text.
		errorDescription = description == null ? "Unspecified error" : description;
		if (err != null)
			errorDescription += ": " + err;
		return;
	}

	
	/**
	 * the error code/result of this operation
	 */
	private int resultCode = SUCCESS;

	/**
	 * the same error as result code, but as a description.
	 */
	private String errorDescription = "No errors";
	
	/**
	 * the number of cards commited to the search index
	 */
	public int numCardsSuccessfullyStored = 0;

	/**
	 * the number of cards whose full text indexing failed
	 */
	public int numCardsWithFullTextIndexingFailure = 0;

	/**
	 * the IDs of the successfully stored cards
	 */
	public int cardIDsStored [] = null;

}
