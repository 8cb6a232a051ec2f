// Stand-in for the analytics server's event API (a host not rebuilt here; events go nowhere):
// a portlet view, which may be an error page.
package com.lansadex.analytics.openusage;

public interface IPortletViewEvent extends IASPortalEvent {
    void setErrPage(boolean value);
}
