/*
 * Adapts a query object that has already been built to the IPTSearchQuery interface, without
 * parsing it and without using a search factory. GetRFQuery returns the stored query unchanged,
 * and both content accessors always fail. Every failure is logged as a warning and rethrown as an
 * XPException, with a description built by Global.DescribeFuncForError.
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
import com.lansadex.server.search.IPTSQuery;

/**
 * Wraps an already built RF query as an IPTSearchQuery, without any parsing.
 */
public class QueryWrapper extends PTBase implements IPTSearchQuery
	{
	    /**
	     * Logger
	     */
		private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, QueryWrapper.class);
		/**
		 * Query to wrap.
		 */
		private IPTSQuery _query;

		/**
		 * Instantiates a new queryWrapper.
		 *
		 * @param query query to wrap 
		 */
		public QueryWrapper(IPTSQuery query)
		{
			// The reference is stored without any check, so GetRFQuery later returns whatever was
			// passed in, including null.
			_query = query;
		}

		/**
		 * @see com.lansadex.server.IPTSearchQuery#GetRFQuery()
		 */
		@Override
		public Object GetRFQuery()
		{
			try
			{
				// No conversion happens here. The caller gets back the very object given to the
				// constructor, typed only as Object.
				return _query;
			}
			catch (Exception exc)
			{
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
				// A wrapped query keeps neither its source text nor a filter, so this always
				// throws. The catch below turns the PTException into a logged XPException.
				throw new PTException("Not supported", -2147467259);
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
				// As in GetContentAsString, the PTException is caught at once and reaches the
				// caller only wrapped in an XPException.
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
