// Stand-in for the analytics server's event API. That server is a separate host that is not
// rebuilt here: events are built but sendEvent hands them nowhere.
package com.lansadex.analytics.openusage;

public interface IASPortalEvent {
    void setResponseTime(Integer value);
    void setPortletId(Integer value);
    void setCommunityId(Integer value);
    void setPageId(Integer value);
    void setUserId(Integer value);
    void setUrl(String value);
    void setReferer(String value);
    void setBrowser(String value);

    /** Would send the event to the analytics server; that server is not part of this build. */
    void sendEvent();
}
