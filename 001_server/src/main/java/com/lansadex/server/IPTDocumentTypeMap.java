/*
 * Maps identifiers within sections to document type IDs. Sections are added and removed by ID, and
 * SetMappings and GetMappings write and read a section's identifier-to-type pairs. Lookups go by
 * suggested identifier or by a property bag definition.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public interface IPTDocumentTypeMap extends IPTUnknown
{
    void Initialize(IPTSession lpSession);

    void AddSection(int dwSectionID);

    void RemoveSection(int dwSectionID);

    IPTQueryResult GetSections();

    IPTQueryResult GetValidDocumentTypes(int dwSectionID);

    Object[][] GetSuggestedIdentifiers(int dwSectionID);

    Object[][] GetMappings(int dwSectionID);

    void SetMappings(int dwSectionID, Object[][] pIdentifierDocumentTypeIDs);

    int LookupSuggested(int dwSectionID, String pstrIdentifier);

    /**
     * The definition can be given as property bag XML text or as a property bag object.
     */
    int LookupByPropBag(String szPropertyBagXML);

    int LookupByPropBag(IXPPropertyBag lpDefinition);

    IPTDocumentType GetSuggestedDocumentType(int dwSectionID, String pstrIdentifier);

    void Clear();
}
