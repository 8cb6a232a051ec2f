// Stand-in for the maker's kernel HTTP client: the states of a request.
package com.lansadex.openkernel.http;

public enum OKHttpRequestState {
    INITIALIZING("initializing"), PENDING("pending"), OPEN("open"), STREAMING("streaming"),
    DONE("done"), ERROR("error"), CANCELED("canceled (timed out)");

    private final String m_description;

    OKHttpRequestState(String description) {
        m_description = description;
    }

    public String GetStatusDescription() {
        return m_description;
    }

    /** DONE, ERROR or CANCELED: the request will not change any more. */
    public boolean IsTerminalState() {
        return this == DONE || this == ERROR || this == CANCELED;
    }
}
