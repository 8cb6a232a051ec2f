/*
 * Saves a page type integer on a migration element and restores it, writing an object reference
 * alongside negative values so that import rebuilds a negative type from the referenced object's
 * ID, not the stored integer.
 */
package com.lansadex.server.impl.community;

import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

public class PageUtils {
    public static final String PAGE_TYPE = "PAGETYPE";
    public static final String PAGE_TYPE_UUID = "PAGETYPE_UUID";

    public static void ExportPageType(IPTMigrationElement spME, int nPageType) {
        MigrationHelpers.PXINT_SAVE(spME, PAGE_TYPE, nPageType);
        // A negative page type is the negated ID of a web service, exported as a reference
        if (nPageType < 0) {
            // Negating gives the positive ID, e.g. a page type of -5 yields ID 5.
            int nWebServiceID = nPageType * -1;
            MigrationReference adaptiveLayout = new MigrationReference(1, 47, nWebServiceID);
            MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, PAGE_TYPE_UUID, adaptiveLayout);
        }
    }

    public static int ImportPageType(IPTMigrationElement spME) {
        // A missing value loads as 0, which is non-negative and returned directly.
        int nPageType = MigrationHelpers.PXINT_LOAD(spME, PAGE_TYPE, 0);
        if (nPageType >= 0) {
            return nPageType;
        }
        MigrationReference mrWebService = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, PAGE_TYPE_UUID);
        // Negation reverses the export step, so an object ID of 5 becomes page type -5.
        return mrWebService.GetObjectID() * -1;
    }
}
