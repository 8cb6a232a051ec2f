package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchService;

/**
 * Package-private, so only types in this package can see or implement it.
 */
interface IInternalQuery
{
    // This method is for our internal consumption only. Do NOT chain exceptions.
    ISearchQuery getOKQuery(ISearchService svc, String language, boolean ignoreSF);

    // Do not change this scheme without making changes to the ordinary search scheme
    // as well (search with no evidence of a query should not return portal objects).
    boolean canReturnPortalObjects();

    // Do not change this scheme without making changes to the string helper, which
    // apparently has a separate scheme for maximum collab docs!
    boolean canReturnCollabObjects();

    // Do not change this scheme without making changes to the ordinary search scheme
    // as well (search for content should require a good chance of detecting something
    // so that we do not give strange supertype results).
    // Also, the string helper is doing a separate assessment of this scheme.
    boolean canReturnContentObjects();

    // Asks internal queries whether they used the special tagged-or mechanic to group results.
    boolean usesTaggedOr();
}
