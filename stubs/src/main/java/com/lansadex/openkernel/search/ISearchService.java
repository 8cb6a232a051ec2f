// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// the entry point that builds queries, requests and doc sets.
package com.lansadex.openkernel.search;

public interface ISearchService {
    void SetSearchableTimeout(int seconds);
    void SetMaxExternalFieldBytes(int maxBytes);
    ISearchPooledConnectionFactory GetClusterFailoverConFactory();
    ISearchConnectionFactory GetSingleHostConFactory(String host, int port);

    ISearchBooleanQuery CreateAndQuery();
    ISearchBooleanQuery CreateOrQuery();
    ISearchQuery CreateNotQuery(ISearchQuery query);
    ISearchTaggedOrQuery CreateTaggedOrQuery();
    ISearchQuery CreateTermQuery(String field, String value, String language);
    ISearchQuery CreateEntireFieldQuery(String field, String value, String language);
    ISearchQuery CreateFieldNameQuery(String field);
    ISearchQuery CreateKeyQuery(String id, String type, String language);
    ISearchSearchBoxQuery CreateSearchBoxQuery(String text, String field, String language);
    ISearchQuery CreateFallbackQuery(String text, String field, String language);
    ISearchQuery CreateBestBetQuery(String trigger, String namespace);
    ISearchQuery CreateSpellCorrectedQuery(ISearchQuery query);
    ISearchQuery CreateThesaurusQuery(ISearchQuery query);
    ISearchQuery CreateEqualsQuery(String field, double value);
    ISearchQuery CreateLessThanQuery(String field, double value, boolean inclusive);
    ISearchQuery CreateGreaterThanQuery(String field, double value, boolean inclusive);
    ISearchQuery CreateRangeQuery(String field, double low, boolean lowExclusive, double high, boolean highExclusive);
    ISearchProfileQuery CreateProfileQuery();

    ISearchGroupingAnalysis CreateRollupAnalysis(String field, int maxGroups);
    ISearchGroupingAnalysis CreatePartitionAnalysis(String field, int maxGroups);

    ISearchDocSet CreateDocSet();
    ISearchMappingDocSet CreateMappingDocSet();
    ISearchQueryRequest CreateQueryRequest(ISearchConnection connection, ISearchQuery query);
    ISearchIndexRequest CreateIndexRequest(ISearchConnection connection);
    ISearchMappingIndexRequest CreateMappingIndexRequest(ISearchConnection connection);
    ISearchMappingQueryRequest CreateMappingQueryRequest(ISearchConnection connection);
    ISearchStatusRequest CreateStatusRequest(ISearchConnection connection);
    ISearchClusterStatusRequest CreateClusterStatusRequest(ISearchConnection connection);
    ISearchPropertyExtractor CreatePropertyExtractor();
}
