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
import com.lansadex.server.search.PTSTextQueryParseMode;

/**
 * IPTSearchQuery built from a text search string.
 */
public class LegacyBasicQuery extends PTBase implements IPTSearchQuery
	{
	    /**
	     * Logger
	     */
		private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, LegacyBasicQuery.class);
		/**
		 * Factory used to create the query.
		 */
		private IPTSearchFactory _factory;
		/**
		 * The search string of this query
		 */
		private String _searchString;
		/**
		 * True to use PREFER_PROXIMITY flag for text query parsing.
		 */
		private boolean _usePreferProximity;

		/**
		 * Instantiates a new legacy basic query.
		 *
		 * @param searchString the search string
		 * @param factory the factory
		 * @param usePreferProximity true to parse with PREFER_PROXIMITY instead of SEARCHBOX
		 */
		public LegacyBasicQuery(String searchString, IPTSearchFactory factory, boolean usePreferProximity)
		{
			// Null and zero-length strings are both rejected. A string of only spaces still passes
			// this check.
			if (null == searchString || 0 == searchString.length())
			{
				ThrowException("Empty search string.", -2147024809);
			}

			if (null == factory)
			{
				ThrowException("Search factory is null.", -2147024809);
			}

			_searchString = searchString;
			_factory = factory;
			_usePreferProximity = usePreferProximity;
		}

		/**
		 * @see com.lansadex.server.IPTSearchQuery#GetRFQuery()
		 */
		@Override
		public Object GetRFQuery()
		{
			try
			{
				// The default text query settings are read from the portal collection on every
				// call. The flag chooses PREFER_PROXIMITY when true and SEARCHBOX otherwise.
				return _factory.createTextQuery(_factory.PortalCollection().TextQueryDefault(), 
						_searchString, 
						_usePreferProximity? PTSTextQueryParseMode.PREFER_PROXIMITY : PTSTextQueryParseMode.SEARCHBOX);
			}
			catch (Exception exc)
			{
				// Any failure is logged at warning level and rethrown as XPException with the
				// original as cause.
				String description = Global.DescribeFuncForError(exc, new Object[]{"PTBasicQuery.GetRFQuery"});
				logger.Warn(exc, description);
				throw XPException.GetInstance(description, exc);
			}
		}

		/**
		 * @see com.lansadex.server.IPTSearchQuery#GetContentAsString()
		 */
		@Override
		public String GetContentAsString()
		{
			try
			{
				// The search string is returned exactly as given, without parsing.
				return _searchString;
			}
			catch (Exception exc)
			{
				String description = Global.DescribeFuncForError(exc, new Object[]{"PTBasicQuery.GetContentAsString"});
				logger.Warn(exc, description);
				throw XPException.GetInstance(description, exc);
			}
		}

		/**
		 * @see com.lansadex.server.IPTSearchQuery#GetContentAsIPTFilter()
		 */
		@Override
		public IPTFilter GetContentAsIPTFilter()
		{
			try
			{
				// A text query has no filter form, so this always throws. The catch below logs it
				// and wraps it.
				throw new PTException("Not supported", -2147467259);
			}
			catch (Exception exc)
			{
				String description = Global.DescribeFuncForError(exc, new Object[]{"PTBasicQuery.GetContentAsIPTFilter"});
				logger.Warn(exc, description);
				throw XPException.GetInstance(description, exc);
			}
		}
	}
