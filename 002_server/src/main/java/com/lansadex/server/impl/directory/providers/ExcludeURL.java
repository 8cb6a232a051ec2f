/*
 * Decides whether a crawler should skip a URL, using configured exclusion and inclusion wildcard
 * patterns and each server's robots.txt rules. SetupLists must run before IsInLists or
 * FormatLists, because those read the instance lists it builds. Robots.txt exclusions are
 * downloaded once per server URL and cached in a static map shared by every instance, guarded by
 * the lock from GetSynchronizeLock; CleanGlobalMap drops that cache. Both checks lowercase the URL
 * and test it with URLMatchesPattern, where '*' separates substrings that must occur in order.
 */
package com.lansadex.server.impl.directory.providers;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

public class ExcludeURL extends PTBase {
	/**
	 * Passed to WebAgent.Initialize for every robots.txt fetch; being static and not final, a
	 * change affects all later downloads in the process.
	 */
	public static int ROBOTS_TIMEOUT = 10;
	public static final String g_sRobotsTxt = "/robots.txt";
	protected static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Directory, ExcludeURL.class);

	public ExcludeURL() {
	}

	/**
	 * Swapping in an empty map under the shared lock makes the next IsInRobots call for each
	 * server download its robots.txt again, and no lookup runs in the middle of the swap.
	 */
	public void CleanGlobalMap() {
		synchronized (GetSynchronizeLock()) {
			gm_mapByServer = null;
			gm_mapByServer = new XPHashtable();
		}
	}

	public boolean URLMatchesPattern(String sURL, String sPattern) {
		XPArrayList asChunks = new XPArrayList();
		// break the pattern into chunks that must appear in order
		int nChar;
		while (-1 != (nChar = sPattern.indexOf('*'))) {
			String sChunk = sPattern.substring(0, nChar);
			if ((null != sChunk) && (sChunk.length() > 0)) {
				asChunks.Add(sChunk);
			}
			sPattern = sPattern.substring(nChar + 1);
		}
		if (sPattern.length() > 0) {
			asChunks.Add(sPattern);
		}
		// make sure all the chunks appear in order
		nChar = 0;
		for (int lChunk = 0; lChunk < asChunks.GetSize(); lChunk++) {
			String sChunk = (String) asChunks.GetElement(lChunk);
			// Searching from the end of the previous match keeps the chunks in order and stops two
			// chunks from sharing characters.
			nChar = sURL.indexOf(sChunk, nChar);
			if (-1 == nChar) {
				return false;
			}
			nChar += sChunk.length();
		}
		return true;
	}

	/**
	 * Either array may be null and is then treated as empty; every element must be a String or the
	 * cast below throws. Patterns are lowercased and trimmed so they compare with the normalized
	 * URL in IsInLists, and each call replaces the previous lists.
	 */
	public void SetupLists(Object[] Exclusions, Object[] Inclusions) {
		m_asExclusions = new XPArrayList();
		m_asInclusions = new XPArrayList();
		if (null != Exclusions) {
			for (int i = 0; i < Exclusions.length; i++) {
				m_asExclusions.Add(Exclusions[i]);
			}
		}
		if (null != Inclusions) {
			for (int i = 0; i < Inclusions.length; i++) {
				m_asInclusions.Add(Inclusions[i]);
			}
		}

		int lNumPatterns = m_asExclusions.GetSize();
		for (int lPattern = 0; lPattern < lNumPatterns; lPattern++) {
			String sPattern = (String) m_asExclusions.GetElement(lPattern);
			// Perform a lower case operation on the string because all the
			// URL's seen are forced to
			// A lower case form.
			sPattern = XPStringUtility.ToLowerCase(sPattern);
			sPattern = sPattern.trim();
			m_asExclusions.SetElement(lPattern, sPattern);
		}

		lNumPatterns = m_asInclusions.GetSize();
		for (int lPattern = 0; lPattern < lNumPatterns; lPattern++) {
			String sPattern = (String) m_asInclusions.GetElement(lPattern);
			// Perform a lower case operation on the string because all the
			// URL's seen are forced to
			// A lower case form.
			sPattern = XPStringUtility.ToLowerCase(sPattern);
			sPattern = sPattern.trim();
			m_asInclusions.SetElement(lPattern, sPattern);
		}

		return;
	}

	public boolean IsInLists(String sURL) {
		// Perform a lower case operation on the string because all the
		// URL's seen are forced to
		// A lower case form.
		sURL = XPStringUtility.ToLowerCase(sURL);
		sURL = sURL.trim();

		// Caps the URL quoted in the log messages at 64 characters.
		int length = 64 < sURL.length() ? 64 : sURL.length();

		int lNumPatterns = m_asExclusions.GetSize();
		for (int lPattern = 0; lPattern < lNumPatterns; lPattern++) {
			if (URLMatchesPattern(sURL,
					(String) m_asExclusions.GetElement(lPattern))) {
				logger.Info("CExcludeURL::IsInLists rejected '"
						+ sURL.substring(0, length) + "' based on pattern: "
						+ (String) m_asExclusions.GetElement(lPattern));
				return true;
			}
		}

		lNumPatterns = m_asInclusions.GetSize();
		if (0 == lNumPatterns) {
			// if there are no patterns, we want to return FALSE
			return false;
		}
		for (int lPattern = 0; lPattern < lNumPatterns; lPattern++) {
			if (URLMatchesPattern(sURL,
					(String) m_asInclusions.GetElement(lPattern))) {
				return false;
			}
		}
		logger.Info("CExcludeURL::IsInLists rejected '"
				+ sURL.substring(0, length)
				+ "' because it was not in the inclusion list.");

		return true;
	}

	public boolean IsInRobots(
			String sServerURL,
			com.lansadex.openfoundation.util.IXPPropertyBag spIPBagRepositoryInfo,
			String sURL) {
		// Perform a lower case operation on the string because all the
		// URL's seen are forced to
		// A lower case form.
		sServerURL = XPStringUtility.ToLowerCase(sServerURL);
		sURL = XPStringUtility.ToLowerCase(sURL);

		XPArrayList pasExclusions;
		// Lock our critical region
		synchronized (GetSynchronizeLock()) {
			boolean bFoundKey = gm_mapByServer.ContainsKey(sServerURL);

			if (!bFoundKey) {
				pasExclusions = new XPArrayList();

				DownloadRobotsTxt((sServerURL + g_sRobotsTxt),
						spIPBagRepositoryInfo, pasExclusions);

				// The list is cached even when the download or parse failed, so that server is not
				// fetched again until CleanGlobalMap; an empty list excludes nothing.
				gm_mapByServer.PutElement(sServerURL, pasExclusions);
			} else {
				pasExclusions = (XPArrayList) gm_mapByServer
						.GetElement(sServerURL);

			}

			int lNumPatterns = pasExclusions.GetSize();
			for (int lPattern = 0; lPattern < lNumPatterns; lPattern++) {
				String sPattern = sServerURL
						+ pasExclusions.GetElement(lPattern);
				if (URLMatchesPattern(sURL, sPattern)) {
					logger.Info("CExcludeURL::IsInRobots rejected '" + sURL
							+ "' based on pattern : " + sPattern);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Builds numbered, CRLF-separated text of both lists, such as "1) logout", and returns an
	 * empty string when both lists are empty.
	 */
	public String FormatLists() {
		String sList = "";

		int lSize = m_asExclusions.GetSize();

		if (0 < lSize) {
			String sFragment = "It does not crawl URLs that contain:\r\n";
			sList += sFragment;

			for (int lItem = 0; lItem < lSize; lItem++) {
				sFragment = com.lansadex.openfoundation.util.XPConvert
						.ToString(lItem + 1) + ") ";
				sList += sFragment + (String) m_asExclusions.GetElement(lItem);
				sList += "\r\n";
			}
		}

		lSize = m_asInclusions.GetSize();
		if (0 < lSize) {
			String sFragment = "It ONLY crawls URLs that contain:\r\n";
			sList += sFragment;

			for (int lItem = 0; lItem < m_asInclusions.GetSize(); lItem++) {
				sFragment = com.lansadex.openfoundation.util.XPConvert
						.ToString(lItem + 1) + ") ";
				sList += sFragment + (String) m_asInclusions.GetElement(lItem);
				sList += "\r\n";
			}
		}

		return sList;
	}

	/**
	 * Fills pasExclusions in place and returns true only when the file was both opened and parsed;
	 * either failure is logged at info level and gives false.
	 */
	boolean DownloadRobotsTxt(
			String sRobotURL,
			com.lansadex.openfoundation.util.IXPPropertyBag spIPBagRepositoryInfo,
			XPArrayList pasExclusions) {
		// The caller's list may be reused, so earlier entries are removed before parsing.
		pasExclusions.Clear(); // just to be safe

		WebAgent webAgent = new WebAgent();

		webAgent.Initialize(ROBOTS_TIMEOUT, spIPBagRepositoryInfo);

		try {
			webAgent.OpenHttpFile(sRobotURL, false, "");
			boolean bResult = webAgent.ParseRobotsTxt(pasExclusions);
			if (bResult) {
				return true;
			}

			logger.Info("CExcludeURL::DownloadRobotsTxt, could not parse robots.txt");
		} catch (XPException e) {
			logger.Info("CExcludeURL::DownloadRobotsTxt, could not open robots.txt MSG: "
					+ e.GetMessage());
			return false;
		}

		return false;

	}

	// ------ static ------
	private static IXPDictionary gm_mapByServer = new XPHashtable();

	// ------ non-static ------
	XPArrayList m_asExclusions;
	/**
	 * Inclusion patterns, lowercased and trimmed by SetupLists; when empty, IsInLists imposes no
	 * inclusion rule.
	 */
	XPArrayList m_asInclusions;
}
