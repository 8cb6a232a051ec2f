/*
 * Answers a basic search for a requesting portal. Initialize takes a session, and DoBasicSearch
 * runs the query. Totals, then per-row fields, the card image URL and the document URL are read
 * afterwards.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public interface IPTFederatedSearchAgent extends IPTUnknown {

    boolean DoBasicSearch(String requestingPortal, String requestingPortalPassword, String requestingUser, String searchString, int numToSkip, int maxToReturn, Object errorMessage);

    int GetTotalMatches();

    int GetMatchesReturned();

    /**
     * Field getters are addressed by row and property ID, with one method per result type.
     */
    int GetFieldsAsInt(int nRow, int propertyID);

    String GetFieldsAsString(int nRow, int propertyID);

    double GetFieldsAsDouble(int nRow, int propertyID);

    XPDateTime GetFieldsAsXPDateTime(int nRow, int propertyID);

    Object GetFieldsAsObject(int nRow, int propertyID);

    String GetCardImageURL(int nRow, String strUrlPrefix);

    String GetDocumentURL(int nRow);

    void Initialize(IPTSession session);
}
