// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// one document property: a property id or a name, and its text.
package com.lansadex.openkernel.search;

public class OpenSearchFileProperty {
    public int propId;
    public String propName;
    public String propValue;

    public OpenSearchFileProperty(int propId, String propName, String propValue) {
        this.propId = propId;
        this.propName = propName;
        this.propValue = propValue;
    }
}
