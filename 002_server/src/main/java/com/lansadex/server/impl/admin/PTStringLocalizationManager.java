/*
 * Moves translatable strings into and out of the shared localized-string cache for the given
 * languages, on behalf of the current session. GetLocalizedStrings downloads the strings as a
 * table, and SetLocalizedStrings uploads a translated table back. Both treat a failure reported by
 * the cache as an error, log it and rewrap it in an XPException.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTStringLocalizationManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTStringLocalizationManager extends PTBase implements
		IPTStringLocalizationManager
{

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTStringLocalizationManager.class);
	
	public PTStringLocalizationManager(InternalSession pSession)
	{
		m_internalSession = pSession;
	}

	public Object[][] GetLocalizedStrings(String[] languages)
	{
		try
		{
			Object[][] results = PTLocalizedStrings.g_cacheLocalizedStrings.DownloadStringsForTranslation(
				m_internalSession, languages);
			
			// A null table from the cache signals failure; it is turned into an exception here, so
			// callers never receive null.
			if (results == null)
			{
				throw ThrowException("Error in PTStringLocalizationManager::GetLocalizedStrings, call to g_cacheLocalizedStrings.DownloadStringsForTranslation failed", 
					-2147467259);
			}
			
			return results;
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTStringLocalizationManager.GetLocalizedStrings", "languages", languages});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public void SetLocalizedStrings(String[] languages,
			Object[][] localizedStrings)
	{
		try
		{
			// The upload reports failure by returning false rather than by throwing, so the result
			// is checked and turned into an exception, which the catch below wraps again with the
			// method's arguments.
			if (!PTLocalizedStrings.g_cacheLocalizedStrings.UploadTranslatedStrings(m_internalSession, languages, localizedStrings))
			{
				ThrowException("Error in PTStringLocalizationManager::SetLocalizedStrings, call to g_cacheLocalizedStrings.UploadTranslatedStrings failed", 
						-2147467259);
			}
		}
		catch(Exception exc)
		{
			String message = Global.DescribeFuncForError(exc, 
					new Object[]{"PTStringLocalizationManager.SetLocalizedStrings", "languages", languages, "localizedStrings", localizedStrings});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	private InternalSession m_internalSession;
}
