/*
 * Holds a property filter and a search factory and exposes them through the IPTSearchQuery
 * interface. GetRFQuery asks the factory to turn the stored filter into a property-filter query,
 * GetContentAsIPTFilter hands back the stored filter, and GetContentAsString always fails. The
 * constructor checks both arguments for null before storing them, and nothing else writes the
 * fields. Each accessor handles failure the same way: it builds a description with
 * Global.DescribeFuncForError, logs it as a warning and rethrows an XPException.
 */
package com.lansadex.server.impl.search.legacy;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTSearchQuery;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;
import com.lansadex.server.search.IPTSearchFactory;

/**
 * IPTSearchQuery built from a PT filter.
 */
public class LegacyAdvancedQuery extends PTBase implements IPTSearchQuery
    {
    	/**
    	 * Logger
    	 */
        private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, LegacyAdvancedQuery.class);
        /**
         * Search factory used to create the query.
         */
        private IPTSearchFactory _factory;
        /**
         * The PT filter for this query.
         */
        private IPTFilter _filter;

        /**
         * Instantiates a new legacy advanced query.
         *
         * @param filter the filter
         * @param factory the factory
         */
        public LegacyAdvancedQuery(IPTFilter filter, IPTSearchFactory factory)
        {
            // A null filter is reported with the same code as a null factory, so the two cases
            // differ only in the message text.
            if (null == filter)
            {
                ThrowException("Empty filter.", -2147024809);
            }

            if (null == factory)
            {
                ThrowException("Search factory is null.", -2147024809);
            }

            // The fields are assigned only after both checks, and no other method changes them, so
            // the accessors always see the values passed here.
            _filter = filter;
            _factory = factory;
        }

        /**
         * @see com.lansadex.server.IPTSearchQuery#GetRFQuery()
         */
        @Override
        public Object GetRFQuery()
        {
            try
            {
                // The factory builds a new query on every call rather than caching one, so two
                // calls can return different query objects for the same filter.
                return _factory.createPropertyFilterQuery(_filter);
            }
            catch (Exception exc)
            {
                // The description combines the caught exception with the method label in the
                // array, and the XPException receives both the description and the original
                // exception.
                String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdvancedQuery.GetRFQuery"});
                logger.Warn(exc, description);
                throw XPException.GetInstance(description, exc);
            }
        }

        /**
         * @see com.lansadex.server.IPTSearchQuery#GetContentAsString()
         */
        public String GetContentAsString()
        {
            try
            {
                // A filter-based query has no text form, so this always throws. The PTException is
                // caught just below, which means callers receive a logged XPException rather than
                // the PTException itself.
                throw new PTException("Not supported", -2147467259);
            }
            catch (Exception exc)
            {
                String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdvancedQuery.GetContentAsString"});
                logger.Warn(exc, description);
                throw XPException.GetInstance(description, exc);
            }
        }

        /**
         * @see com.lansadex.server.IPTSearchQuery#GetContentAsIPTFilter()
         */
        public IPTFilter GetContentAsIPTFilter()
        {
            try
            {
                // Returns the stored reference, the same object that was given to the constructor.
                return _filter;
            }
            catch (Exception exc)
            {
                String description = Global.DescribeFuncForError(exc, new Object[]{"PTAdvancedQuery.GetContentAsIPTFilter"});
                logger.Warn(exc, description);
                throw XPException.GetInstance(description, exc);
            }
        }
    }
