/*
 * Two parallel ten-slot arrays hold URLs and their responses. Slot i of one always pairs with slot
 * i of the other, because Add and Flush write both under the lock from GetSynchronizeLock. Lookup
 * takes the same lock while it scans and updates its hit counters.
 */
package com.lansadex.server.impl.directory.providers;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openkernel.http.IOKHttpResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

/* clientside cache of responses by URL, replaced round-robin */
class WebAgentCache extends PTBase
{
	public static final int g_lWebAgentCacheSize = 10;
	protected static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, WebAgentCache.class );

	public WebAgentCache()
	{
	}

	void Flush()
	{
		synchronized(GetSynchronizeLock())
		{
			for( int lEntry = g_lWebAgentCacheSize - 1; lEntry >= 0; lEntry-- )
			{
				m_sURL[lEntry] = null;
				m_spResponse[lEntry] = null;
			}
		}
	}

	void Add( String sURL, IOKHttpResponse spResponse )
	{
		synchronized(GetSynchronizeLock())
		{
			m_spResponse[m_lLRU] = spResponse;
			m_sURL[m_lLRU] = sURL;
			// m_lLRU cycles from 0 to 9, so the eleventh Add overwrites slot 0 regardless of how
			// recently it was read.
			if ( ( ++m_lLRU ) >= g_lWebAgentCacheSize )
				m_lLRU = 0;
		}
	}

	IOKHttpResponse Lookup( String sURL )
	{
		synchronized(GetSynchronizeLock())
		{

			m_lLooks++;
			// Scans from the top slot down, so when a URL was added twice the copy in the higher
			// slot is returned. sURL must not be null.
			for( int lEntry = g_lWebAgentCacheSize - 1; lEntry >= 0; lEntry-- )
				if (sURL.equals(m_sURL[lEntry]))
				{
					m_lHits++;
					logger.Info("CWebAgentCache::Lookup cache hit (" + XPConvert.ToString(m_lHits) + "/" + XPConvert.ToString(m_lLooks) + ") : " + sURL );
					return m_spResponse[lEntry];
				}
			return null;
		}
	}

	protected IOKHttpResponse[] m_spResponse = new IOKHttpResponse[g_lWebAgentCacheSize];
	protected String[] m_sURL = new String[g_lWebAgentCacheSize];
	protected int	m_lLRU=0;
	protected int	m_lLooks=0,m_lHits=0;
};
