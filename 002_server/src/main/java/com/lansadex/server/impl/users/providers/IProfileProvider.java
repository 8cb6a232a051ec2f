/*
 * Declares a profile source that is initialized with a session and settings, reports a global
 * signature, attaches to one user, then returns that user's signature and properties.
 */
package com.lansadex.server.impl.users.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.server.IPTSession;

public interface IProfileProvider {
   void Initialize(IPTSession pSession, Object[] vsaPropertyList, IXPPropertyBag pbagProfileSourceInfo, IXPPropertyBag pbagAuthSourceInfo, int nWebServiceID);

   String GetGlobalSignature();

   String AttachToUser(int nUserID, String bstrLoginName, String bstrUniqueName, String bstrLastSignature);

   String GetUserSignature();

   Object[][] GetUserProperties();

   void Shutdown();
}
