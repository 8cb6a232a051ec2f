// Stand-in for the maker's search client exceptions: documents whose external text could not be
// converted; the rest of the request was done (GetIndexResponse).
package com.lansadex.openkernel.exceptions;

import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchIndexResponse;

public class OpenSearchConvertException extends OpenSearchException {
    private final ISearchDoc[] m_failedDocs;
    private final ISearchIndexResponse m_response;

    public OpenSearchConvertException(String message, ISearchDoc[] failedDocs, ISearchIndexResponse response) {
        super(message);
        m_failedDocs = failedDocs;
        m_response = response;
    }

    public ISearchDoc[] GetFailedDocs() {
        return m_failedDocs;
    }

    public ISearchIndexResponse GetIndexResponse() {
        return m_response;
    }
}
