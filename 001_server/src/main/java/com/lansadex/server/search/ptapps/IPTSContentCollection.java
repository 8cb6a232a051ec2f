/*
 * Content-object fields and query factories, adding portlet, web service, last-publisher and ACL
 * fields to those inherited from IPTSLansadexCollection.
 */
package com.lansadex.server.search.ptapps;

import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSQuery;

public interface IPTSContentCollection extends IPTSLansadexCollection {

    // Fields
    abstract public IPTSField PortletIDs();
    abstract public IPTSField WebServiceID();
    abstract public IPTSField LastPublishedUser();
    abstract public IPTSField ACL();
    
    // Dynamic queries
    abstract public IPTSQuery ContentServer();
    abstract public IPTSQuery ContentPortlet(int portletID);
    abstract public IPTSQuery ContentInCommunity(int communityID);
        
} // interface IPTSContentCollection
