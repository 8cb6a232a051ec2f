/*
 * Settings for a link to another portal. It covers the search provider, identities on both sides,
 * exposed auth sources and user groups, a group map, timeouts, expiry and guest access. It also
 * holds passwords and provider info, and Initialize loads it by ID.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public interface IPTFederatedPortal extends IPTObject
{
    String GetSearchProviderCLSID();

    void SetSearchProviderCLSID(String pstrSearchProviderCLSID);

    IPTFederatedSearchProvider GetFederatedSearchProvider();

    int GetSettings();

    void SetSettings(int dwSettings);

    Object[] GetExposedAuthSources();

    /**
     * Auth sources and user groups can be set from int[] or Object[], but they are read back only
     * as Object[].
     */
    void SetExposedAuthSources(int[] dwAuthSourceIDArray);

    void SetExposedAuthSources(Object[] dwAuthSourceIDArray);

    Object[] GetExposedUserGroups();

    void SetExposedUserGroups(int[] dwGroupIDArray);

    void SetExposedUserGroups(Object[] dwGroupIDArray);

    String GetThisPortalIdentity();

    void SetThisPortalIdentity(String szThisPortalIdentity);

    String GetFederatedPortalIdentity();

    void SetFederatedPortalIdentity(String szFederatedPortalIdentity);

    int GetExpirationMinutes();

    void SetExpirationMinutes(int dwExpirationMinutes);

    boolean GetAllowGuestAccess();

    void SetAllowGuestAccess(boolean dwAllowGuestAccess);

    boolean GetUseUserGroupsMap();

    void SetUseUserGroupsMap(boolean dwUseUserGroupsMap);

    /**
     * The map is passed as two arrays side by side, this portal's group IDs and the other portal's
     * group names, and is read back through two separate getters.
     */
    void SetUserGroupsMap(int[] dwThisPortalUserGroupIDArray, String[] pbstrFederatedPortalGroupNameArray);

    void SetUserGroupsMap(Object[] dwThisPortalUserGroupIDArray, Object[] pbstrFederatedPortalGroupNameArray);

    Object[] GetUserGroupsMap_GroupIDs();

    Object[] GetUserGroupsMap_Names();

    String GetSearchName(IPTUser lpThisUser, Object lpUsers);

    int GetTimeoutSeconds();

    void SetTimeoutSeconds(int dwTimeoutSeconds);

    /**
     * Provider info is set from a property bag or a string and read back only as a property bag.
     */
    IXPPropertyBag GetProviderInfo();

    void SetProviderInfo(IXPPropertyBag lpValue);

    void SetProviderInfo(String bstrFederatedPortalInfo);

    String GetOpenDocKey();

    void SetPortalAuthPassword(String portalAuthPassword);

    String GetPortalAuthPassword();

    void Initialize(int dwFederatedPortalID);

    int GetWebServiceID();

    void SetGuestPassword(String szGuestPassword);

    String GetGuestPassword();
}
