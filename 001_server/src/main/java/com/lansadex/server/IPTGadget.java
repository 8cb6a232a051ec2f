/*
 * Gadget definition that Initialize sets up from a GUID. It names browser and provider CLSIDs,
 * holds provider settings, alignment, type, mandatory order and groups, a template ID, a web
 * service ID and a title bar flag. It produces HTML text for a data source.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public interface IPTGadget extends IPTObject
{
    void Initialize(String bstrGUID);

    String GetGadgetBrowserCLSID();

    String GetGadgetProviderCLSID();

    IXPPropertyBag GetProviderInfo();

    /**
     * Provider settings go in as Object and come back as a property bag.
     */
    void SetProviderInfo(Object vGadgetProviderSettings);

    Object[][] GetHTMLText(Object lpODataSource);

    int GetAlignment();

    void SetAlignment(int dwAlignment);

    int GetGadgetType();

    void SetGadgetType(int dwGadgetType);

    int GetMandatoryGadgetOrder();

    void SetMandatoryGadgetOrder(int dwOrder);

    IPTQueryResult QueryMandatoryGroups();

    void AddMandatoryGroup(int dwDomainGroupID);

    void RemoveMandatoryGroup(int dwDomainGroupID);

    int GetGadgetTemplateID();

    void SetGadgetTemplateID(int dwMandatoryObjectID);

    int GetWebServiceID();

    void SetWebServiceID(int dwWebServiceID);

    boolean GetSuppressTitleBar();

    void SetSuppressTitleBar(boolean bSuppressTitleBar);
}
