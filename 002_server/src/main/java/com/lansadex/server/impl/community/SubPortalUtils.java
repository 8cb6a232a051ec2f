/*
 * Downloads a name=value list of stylesheets over HTTP on first use, parses it into a table kept
 * in a static field, and on each call filters that table down to the entries for one locale's
 * language. Later calls reuse the cached table and never refetch it. A separate helper turns a
 * comma-separated "key:value" layout option string into a hashtable.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.internationalization.XPLocale;
import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPSortedDictionary;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.exceptions.OKInvalidParamException;
import com.lansadex.openkernel.http.IOKHttpRequest;
import com.lansadex.openkernel.http.IOKHttpResponse;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openkernel.http.IOKRequestWaiter;
import com.lansadex.openkernel.http.IOKUrl;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.CharsetConverter;

/**
 * Utility methods for sub-portals.
 */
public class SubPortalUtils 
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, SubPortalUtils.class);
	//This is for static mappings between css name and its file path which is on the http server.
	private static volatile IXPDictionary m_StyleMap = null;
	/**
	 * @return (stylesheet value, lower-case css name without the "-language.css" suffix)
	 * for every stylesheet of the locale's language
	 */
	public static IXPDictionary getStyleSheetList(String fromURL, XPLocale locale)
	{		
		//Get stylesheet list from response 
		IXPDictionary styleMap = m_StyleMap;
		// The fetch happens only while nothing is cached; after m_StyleMap is set, later edits to
		// the remote file are not picked up by this method.
		if ( null == styleMap){
			logger.Info("Retrieving community-themes.txt at {0}", fromURL);
            IOKHttpSession session = InternalSession.GetHttpService().CreateHttpSession();
			IOKUrl url= null, urlPortal= null;
			try {
				// An invalid URL is rethrown wrapped in XPException rather than returning an empty
				// result.
				url = InternalSession.GetHttpService().CreateUrl(fromURL);
			}catch(OKInvalidParamException okpe){
				throw new XPException(okpe);
			}
			IOKHttpRequest request = session.CreateRequest(url);
			IOKRequestWaiter waiter = InternalSession.GetHttpService().GetWaiterObject();
			// The request is registered with the waiter before it is submitted, and the wait is
			// bounded by the request's own timeout.
			waiter.AddRequest(request);
			request.Submit();
			waiter.Wait((int) request.GetTimeout());
			IOKHttpResponse response = request.GetResponse();
			String strResp = response.GetBodyAsString();
			XPStringBuilder strBuilder = new XPStringBuilder();
			CharsetConverter.DecodeUnicodeEscape(strResp, strBuilder);
			String strMap = strBuilder.ToString();
			logger.Debug(strMap);
			
			String DELIMITERS = "\n\r";
			String KEY_VALUE_SEPARATOR = "=";
		
			styleMap = new XPHashtable();
			XPStringTokenizer st = new XPStringTokenizer(strMap, DELIMITERS);
			while(st.HasMoreTokens()){
				String line = st.GetNextToken();
				line = XPStringUtility.Trim(line);
				int ndx = XPStringUtility.IndexOf(line, KEY_VALUE_SEPARATOR);
				// A line is kept only if it has an '=' with at least one character after it, and
				// it is split at the first '='; "Ocean-en.css=themes/ocean.css" gives key
				// "Ocean-en.css" and value "themes/ocean.css", "a=b=c" gives value "b=c", and
				// "Ocean-en.css=" is dropped.
				if ( -1 != ndx  && ( (ndx + KEY_VALUE_SEPARATOR.length() ) < line.length() )){
					String key = XPStringUtility.Substring(line, 0, ndx);
					String value = XPStringUtility.Substring(line, ndx + KEY_VALUE_SEPARATOR.length());
					styleMap.PutElement(key, value);
				}
			}
			m_StyleMap = styleMap;
		}
		
		//filter out only those css in the locale style
		XPSortedDictionary localizedStyleMap = new XPSortedDictionary();
		if ( null != styleMap )
		{
			IXPEnumerator keys = styleMap.GetKeys();
			
			// only the language is matched, e.g. "-en.css"
			String langCss = "-" + locale.GetLanguage() + ".css";
			while( keys.MoveNext())
			{
				String key = (String) keys.GetCurrent();
				String value = (String) styleMap.GetElement(key);
				// Only the key is lowercased, so the match against langCss depends on GetLanguage
				// returning lower case.
				key = XPStringUtility.ToLowerCase(key);
				if (XPStringUtility.EndsWith(key, langCss ))
				{
					// The suffix is cut at its last occurrence, so "ocean-en.css" becomes "ocean".
					key = XPStringUtility.Substring(key, 0, XPStringUtility.LastIndexOf(key, langCss));
					// The pair is stored inverted, with the stylesheet value as key and the short
					// name as value, so the result is sorted by value; e.g. it holds
					// "themes/ocean.css" mapped to "ocean".
					localizedStyleMap.PutElement(value, key);
				}
			}
		}
		
		// The result is empty when no key ends with the language suffix.
		return localizedStyleMap;
	}


	/*
	 * convert 
	 *     RelatedOff:true,RSS:true,UseNewLook:true
	 * to
	 *     RelatedOff=true
	 *     RSS=true
	 *     ...
	 * options without a key before the first ':' are skipped
	 **/
	public static XPHashtable ConvertLayoutOptionsToTable(String _strOptions)
	{
		String strOption = "", strKey = "", strValue = "";
		int nBreakIndex;
	
		XPHashtable result = new XPHashtable();
		// Null or empty input yields an empty table.
		if ( null != _strOptions && 0 != XPStringUtility.Compare("",_strOptions) )
		{
			XPStringTokenizer st = new XPStringTokenizer(_strOptions, ",");
			while (st.HasMoreTokens()) {
				strOption = st.GetNextToken();
				nBreakIndex = XPStringUtility.IndexOf(strOption,':');
				// Tokens with no ':' (index -1) or a leading ':' (index 0) are skipped; the split
				// is at the first ':', so "A:b:c" stores "A" mapped to "b:c", and "RSS:" stores an
				// empty value. Nothing is trimmed, so in "RSS:true, UseNewLook:true" the second
				// key keeps its leading space.
				if (nBreakIndex > 0)
				{
					strKey = XPStringUtility.Substring(strOption, 0, nBreakIndex);
					strValue = XPStringUtility.Substring(strOption, nBreakIndex +1, strOption.length());
					result.PutElement(strKey, strValue);
				}
			}
		}
		return result;
	}
}
