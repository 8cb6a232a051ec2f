// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// a document: id, type and named fields.
package com.lansadex.openkernel.search;

public interface ISearchDoc {
    String GetId();
    String GetType();
    void AddTokens(String field, String text);
    void AddTokens(String field, String text, String language);
    void AddPhrase(String field, String text, String language);
    void AppendPhrase(String field, String text);
    /** Indexes the text of the file at path (converted by the document-to-text command, if one is set). */
    void AddExternalTokens(String field, String path, String language);
    void SetFloatNumericField(String field, float value);
    void SetInt32NumericField(String field, int value);
    boolean FieldExists(String field);
    String GetField(String field);
    boolean FieldIsNumeric(String field);
    float GetNumericField(String field);
    int GetInt32NumericField(String field);
    /** Keeps the first numTokens words of sourceField as its summary (see GetSummary). */
    void Summarize(String summaryField, String sourceField, int numTokens);
    String GetSummary(String sourceField);
    /** Tags of the tagged-OR clauses that matched this hit. */
    String[] GetTags();
}
