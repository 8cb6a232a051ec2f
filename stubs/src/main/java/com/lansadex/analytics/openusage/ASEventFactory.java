// Stand-in for the analytics server's event API. The analytics server is a host that is not
// rebuilt: this plain stand-in builds the events and hands them nowhere (sendEvent does nothing).
package com.lansadex.analytics.openusage;

public class ASEventFactory {
    /** A portlet used through the gateway. */
    public static IASPortalEvent createPortletUseEvent() {
        return new Event();
    }

    /** A portlet shown on a page. */
    public static IPortletViewEvent createPortletViewEvent() {
        return new ViewEvent();
    }

    private static class Event implements IASPortalEvent {
        Integer m_responseTime, m_portletId, m_communityId, m_pageId, m_userId;
        String m_url, m_referer, m_browser;

        public void setResponseTime(Integer value) { m_responseTime = value; }
        public void setPortletId(Integer value) { m_portletId = value; }
        public void setCommunityId(Integer value) { m_communityId = value; }
        public void setPageId(Integer value) { m_pageId = value; }
        public void setUserId(Integer value) { m_userId = value; }
        public void setUrl(String value) { m_url = value; }
        public void setReferer(String value) { m_referer = value; }
        public void setBrowser(String value) { m_browser = value; }

        public void sendEvent() {
            // no analytics server in this build: the event goes nowhere
        }
    }

    private static class ViewEvent extends Event implements IPortletViewEvent {
        boolean m_errPage;

        public void setErrPage(boolean value) { m_errPage = value; }
    }
}
