package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

/**
 * GetTotalMatches and GetMatchesReturned are separate counts.
 */
public interface IPTFederatedSearchAgent extends IPTUnknown {

    boolean DoBasicSearch(String requestingPortal, String requestingPortalPassword, String requestingUser, String searchString, int numToSkip, int maxToReturn, Object errorMessage);

    int GetTotalMatches();

    int GetMatchesReturned();

    /**
     * Field getters are addressed by row and property category, with one method per result type.
     */
    int GetFieldsAsInt(int nRow, int ePTSearchPropertyCategory);

    String GetFieldsAsString(int nRow, int ePTSearchPropertyCategory);

    double GetFieldsAsDouble(int nRow, int ePTSearchPropertyCategory);

    XPDateTime GetFieldsAsXPDateTime(int nRow, int ePTSearchPropertyCategory);

    Object GetFieldsAsObject(int nRow, int ePTSearchPropertyCategory);

    String GetCardImageURL(int nRow, String strUrlPrefix);

    String GetDocumentURL(int nRow);

    void Initialize(IPTSession pUser);
}
