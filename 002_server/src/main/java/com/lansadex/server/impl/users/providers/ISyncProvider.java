/*
 * Declares a sync source that is set up from configuration and a web service, then lists groups,
 * users and a named group's members.
 */
package com.lansadex.server.impl.users.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.server.IPTWebService;

public interface ISyncProvider {
   void Initialize(IXPPropertyBag pbagConfigurationInfo, IPTWebService webService);

   IMemberList GetGroups();

   IMemberList GetUsers();

   IMemberList GetMembers(String sGroupName);

   void Shutdown();
}
