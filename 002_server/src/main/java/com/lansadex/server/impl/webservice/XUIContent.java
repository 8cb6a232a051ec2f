/*
 * Holds what a web service returned for the XUI view, in one of two modes: a plain page string, or
 * an ordered list of markup and pre-transformed SCI sections. The String constructor chooses page
 * mode, which is read through GetXUIPage. The request/session/web-service constructor chooses
 * array mode: AddMarkupToTransform and AddTransformedSCI append sections, and GetMarkupFragment
 * later turns them into markup fragments. Markup sections pass through a transformer and then a
 * second pass that rewrites URL fragments and fills userInfo and userSetting tags with the user's
 * values. SCI sections are inserted unchanged. Calling a method meant for the other mode throws.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.http.IOKRedirectSpace;
import com.lansadex.openkernel.http.IOKUrl;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGadgetContentServer;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTState;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.portlet.providers.AppDataState;
import com.lansadex.server.impl.portlet.providers.CSPPortletProvider;
import com.lansadex.server.impl.portlet.providers.CSPPortletProviderConfig;
import com.lansadex.server.impl.portlet.providers.CSPResponse;
import com.lansadex.server.impl.portlet.transformers.ITransformer;
import com.lansadex.server.impl.portlet.transformers.MarkupFragment;
import com.lansadex.server.impl.portlet.transformers.PTXMLTag;
import com.lansadex.server.impl.portlet.transformers.TransformerMap;
import com.lansadex.server.xui.IServiceContent;

public class XUIContent implements IServiceContent
{
	/**
	 * Page-mode text; stays null in array mode.
	 */
	private String m_sContent = null;

	/**
	 * Sections in the order they were added; created only in array mode, so the add methods check
	 * the mode before touching it.
	 */
	private XPArrayList m_xpContentArrayList = null;

	/**
	 * Mode flag: true means array mode.
	 */
	private boolean m_bRequiresHTMLTransformer = false;

	private IPTSession m_pSession = null;

	private IXPPropertyBag m_pWSPropBag = null;

	/**
	 * Set only when the web service has a remote server ID above zero; otherwise it stays null and
	 * is passed as null when the gateway space is built.
	 */
	private String m_sBaseUrl = null;

	/**
	 * Base for the transformer, for the protocol-and-authority used in the second pass, and for
	 * log messages.
	 */
	private String m_sRequestUrl = null;

	/**
	 * Object ID kept as a string; it names the transformURL function and is parsed back to an
	 * integer for the gateway ID.
	 */
	private String m_sWebServiceID = null;

	private String m_sWebServiceUUID = null;

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.XUI, XUIContent.class);

	private XUIContent()
	{
	} // default constructor.

    /**
     * A null argument throws at construction, so page mode never holds null content.
     */
    public XUIContent( String sContent )
    {
        if( sContent == null )
            throw PTBase.ThrowExceptionStatic( "Illegal argument - XUIContent's constructor only accepts non-null content references.", -2147205114);

        m_sContent = sContent;
        m_bRequiresHTMLTransformer = false;
    }

	/**
	 * Caches the web service's ID, UUID and provider property bag, so later transformation does
	 * not query the web service again.
	 */
	public XUIContent( String sRequestUrl, IPTSession pSession, IPTWebService pWebService )
	{ // instantiates this class for a given response.
		//	m_sContent is null because when creating from this constructor, a Markup Fragment array is being used.
		m_sRequestUrl = sRequestUrl;
		m_sContent = null;
		m_xpContentArrayList = new XPArrayList(4);
		m_pSession = pSession;
		m_bRequiresHTMLTransformer = true;
		m_sWebServiceID = XPConvert.ToString(((IPTServerContext) pWebService).GetObjectID());
		m_sWebServiceUUID = ((IPTMigratable) pWebService).GetObjectUUID();
		m_pWSPropBag = pWebService.GetProviderInfo();
		int nRemoteServerID = pWebService.GetRemoteServerID();

		// A remote server ID of zero or below leaves m_sBaseUrl null.
		if( nRemoteServerID > 0 )
		{
			IPTGadgetContentServer pGCS = (IPTGadgetContentServer) pSession.GetGadgetContentServers().Open(nRemoteServerID, false);
			m_sBaseUrl = pGCS.GetURL();
		}
	}

	public boolean ContentIsMarkupArray()
	{ // checks to see which data type is being stored.
        try
        {
            // True for array mode, false for page mode.
            return m_bRequiresHTMLTransformer;
        }
        catch(Exception exc)
        {
            String errorMessage = Global.DescribeFuncForError( exc, new Object[] { "XUIContent.ContentIsMarkupArray" });
            logger.Warn( exc, errorMessage );
            throw XPException.GetInstance( errorMessage, exc );
        }
	}

	public String GetXUIPage()
	{ // retrieve Basic content.  If data type is markup array, throw exception.
        try
        {
            if (ContentIsMarkupArray())
            {
                // This exception is caught by the catch below and rethrown wrapped in an
                // XPException with the function name.
                throw PTBase.ThrowExceptionStatic("Cannot retrieve XUI Page content, the content is a Markup Fragment array.", -2147205116);         
            }

            return m_sContent;
        }
        catch(Exception exc)
        {
            String errorMessage = Global.DescribeFuncForError( exc, new Object[] { "XUIContent.GetXUIPage" });
            logger.Warn( exc, errorMessage );
            throw XPException.GetInstance( errorMessage, exc );
        }
	}

	public Object[][] GetMarkupFragment( IPTState pState )
	{ // retrieve markup fragment.  If basic content, throw exception.
        try
        {
            if (!ContentIsMarkupArray()) { throw PTBase.ThrowExceptionStatic("Cannot retrieve Markup Fragment array, the content is an XUI Page.", -2147205116); }
        
            // Lookup the content transformer based on the intended view
            ITransformer transformer = TransformerMap.GetTransformer(1);
            
            Object[] args1 = new Object[1];
            args1[0] = m_sWebServiceID;
            // For a web service ID of "205" this gives "pt_205.transformURL(".
            String strStartFixFunction = XPFormat.Format("pt_{0}.transformURL(", args1);         

            // A new gateway space is built on each call, from the provider bag's proxy-space
            // prefixes.
            IOKRedirectSpace sRedirectSpace = BuildGatewaySpace();
            
            // Create an arraylist to hold the performing MarkupFragment instances
            XPArrayList pMarkupFragments = new XPArrayList();
        
            // -- For each content section, perform an appropriate transformation --
            //    and place the results into pMarkupFragments.
            IXPEnumerator xpAlEnum = m_xpContentArrayList.GetEnumerator();
            // Sections are processed in insertion order, so output fragments keep the order of the
            // Add calls.
            while(xpAlEnum.MoveNext())
            {
                XUIContentWrapper contentSection = (XUIContentWrapper)xpAlEnum.GetCurrent();
                String sContent = contentSection.GetContent();
                
                // Based on type of content section, perform appropriate transformations
                switch(contentSection.GetContentType())
                {
                    case XUIContentWrapper.CONTENT_TYPE_MARKUP:
                        // Transform the markup
                        logger.Info("Transforming content of markup block in XUIContent MarkupArray for {0}", m_sRequestUrl);
                        // Each markup section is transformed and second-passed on its own. The
                        // user-setting caches in PerformSecondPassTransformations last for one
                        // call only, so every section that contains tags repeats the lookups.
                        XPArrayList xpalFragments = transformer.Transform(sContent, m_sRequestUrl, m_sWebServiceID, strStartFixFunction, sRedirectSpace, null);
                        PerformSecondPassTransformations(xpalFragments,pState);
                        pMarkupFragments.AddRange(xpalFragments);
                        break;
                    case XUIContentWrapper.CONTENT_TYPE_SCI:
                        // Insert the pre-transformed content into the array
                        logger.Info("Inserting pre-transformed content of SCI block in XUIContent MarkupArray for {0}", m_sRequestUrl);
                        MarkupFragment pSciFragment = new MarkupFragment(sContent);
                        pMarkupFragments.Add(pSciFragment);
                        break;
                    // A section of unknown type adds no fragment.
                    default:
                        // Ignore unknown content type
                        logger.Info("Found unknown XUIContentWrapper type in Content Arraylist.  Content type was: {0}", contentSection.GetContentType());
                }            
            }
        
            // -- Convert the MarkupFragment arraylist into an object array and return it --  
            return MarkupFragment.ConvertListToObjectArray(pMarkupFragments);
        }
        catch(Exception exc)
        {
            // The error description also records pState.
            String errorMessage = Global.DescribeFuncForError( exc, new Object[] { "XUIContent.GetMarkupFragment", "pState", pState });
            logger.Warn( exc, errorMessage );
            throw XPException.GetInstance( errorMessage, exc );
        }
	}

    private IOKRedirectSpace BuildGatewaySpace()
    {//	initialize the gateway redirect space
        // Loads URL prefixes from the PTC_HTTPGADGET_PROXYSPACE property, using the base URL and
        // web service ID. Each non-null prefix is added to a new redirect space; if no array is
        // returned, the space is empty.
        IOKRedirectSpace pGatewaySpace = InternalSession.GetHttpService().CreateRedirectSpace();

        //	Build gateway space from custom property and gateway location
        long lGatewayURI = 0;
        IOKUrl pArGatewaySpace[] = CSPPortletProviderConfig.LoadURLArrayFromBag(m_pWSPropBag, "PTC_HTTPGADGET_PROXYSPACE", m_sBaseUrl, m_sWebServiceID);
        int iNumPrefixes = 0;
        if(null != pArGatewaySpace)
        {
                iNumPrefixes = (int)pArGatewaySpace.length;
                logger.Debug("Found {0} prefixes in gateway space for XUIContent of {1}", iNumPrefixes, m_sRequestUrl);
        }

        for( lGatewayURI = 0; lGatewayURI < iNumPrefixes; lGatewayURI++ )
        {
             // Null entries in the loaded array are skipped.
             if (pArGatewaySpace[(int)lGatewayURI] != null)
                pGatewaySpace.AddPrefix(pArGatewaySpace[(int)lGatewayURI]);
        }
    
        return pGatewaySpace;
    }

	/**
	 * Rewrites arChunks in place, row by row. Each rewrite replaces a row with SetElement, so the
	 * list size and fragment order do not change.
	 */
	private void PerformSecondPassTransformations( XPArrayList arChunks, IPTState pState )
	{

        logger.Info("Performing second pass transformation for XUIContent of {0}", m_sRequestUrl); 
        // Convert the state appropriately
        AppDataState pAppDataState = new AppDataState(pState);
        
        //		--Get the gadget info and WebServiceID--
		int nGatewayID = XPConvert.ToInteger(m_sWebServiceID);
		InternalSession pInternalSession = ((PTSession) m_pSession).GetInternalSession();

        // Built once per pass and shared by the type 7 branch and the userSetting lookups.
        IPTGadgetInfo pGadgetInfo = new WebServiceGadgetInfo(pInternalSession, 0, 0, 0, m_pWSPropBag, nGatewayID, 47);

        String strUserID = XPConvert.ToString(m_pSession.GetSessionInfo().GetCurrentUserID());

        IOKUrl pRequestUrl = InternalSession.GetHttpService().CreateUrl(m_sRequestUrl);
        String sSourceURLServer = pRequestUrl.GetProtocolAndAuthority();

        int lNumRows = arChunks.GetSize();
		
        // Loaded lazily, at most once per call, and only when a matching tag with a non-empty name
        // appears.
        Object [][] vtUserInfo = null;
		Object [][] vtUserSettings = null;

		for( int lRow=0; lRow<lNumRows; lRow++ ){

        	// fix our URLs
            MarkupFragment curFragment = (MarkupFragment)arChunks.GetElement(lRow);
            int iType = curFragment.GetType();
            Object objFragment = curFragment.GetFragment();

			// Fragment types 7, 6, 8, 10, 9 and 2 are handled; rows of any other type are left as
			// they are.
			if( 7 == iType )
            {
				//we have an application URL that needs transforming
				String strFixFn = CSPResponse.GetPTPortletConstructor(pAppDataState, pGadgetInfo, m_sWebServiceUUID, nGatewayID, false, sSourceURLServer, m_sRequestUrl, false);
				arChunks.SetElement(lRow, new MarkupFragment(strFixFn));

			} else if( 6 == iType || 8 == iType)
            {
				//we have a URL that has already been fixed for XCOMM
				String strURL = XPConvert.ToString(objFragment);

				// Type 6 uses the gateway URI and type 8 the secure gateway URI. Both are
				// assembled with the numeric gateway ID.
				strURL = Global.AssembleGatewayURI(6 == iType?pAppDataState.GetGatewayURI(): pAppDataState.GetSecureGatewayURI(), nGatewayID, 47, 0, 0, strURL );
				arChunks.SetElement(lRow, new MarkupFragment(strURL));

			} else if( 10 ==  iType ) {
				// Aborts the whole transformation; GetMarkupFragment catches this and rethrows it
				// wrapped.
				throw PTBase.ThrowExceptionStatic("XUI Transformation does not support inplace refresh.", -2147467259);				
			} else if( 9 == iType )
            {
				//we have a remote application URL, absolute or implied.
				String strURL = XPConvert.ToString(objFragment);
				// The row's text is replaced by what CSPPortletProvider.GetLansadexURI returns for
				// it.
				String strLansadexURI = CSPPortletProvider.GetLansadexURI(strURL, pAppDataState);
				arChunks.SetElement(lRow, new MarkupFragment(strLansadexURI));
		   	} else if( 2 == iType )
            {

				//we have a pt:tag
				logger.Info("WS ID {0}, User ID {1} = found PT XML at row {2}", m_sWebServiceID, strUserID, XPConvert.ToString(lRow));
				// convert this to an array we can easily work with
				Object [][] objXML = (Object [][]) ((PTXMLTag)objFragment).ToObject();
				XPStringBuilder bstrTemp = new XPStringBuilder();
				boolean bFoundTag = false;

				// When the first row has one element or fewer, the tag row is left untouched.
				if( objXML[0].length > 1){
					String strName = XPConvert.ToString(objXML[1][0]);
					String sPref = null;
					// The comparison is an exact, case-sensitive match on the tag name.
					if( 0 == strName.compareTo("userInfo") ) 
                    {

						bFoundTag = true;

						sPref = CSPResponse.GetNameAttribute(objXML);

						if( null != sPref && 0 !=  sPref.length() )
                        {
							logger.Info("WS ID {0}, User ID {1} => found pt:userInfo tag at row {2}, pt:name={3}", m_sWebServiceID, strUserID, XPConvert.ToString(lRow), sPref);

							if(null == vtUserInfo){
								// Looks up only the names listed in
								// PTC_HTTPGADGET_USERINFOSETTINGS.
								vtUserInfo = m_pSession.GetUserInfo().LookupUserInfoSettings(GetUserInfoArray());
							}

							// The value found is written into bstrTemp; a false return only logs,
							// and the row is still replaced below.
							if( !CSPResponse.GetAndDecodeValue(vtUserInfo, sPref, bstrTemp, false) )
                            {
								logger.Info("WS ID {0}, User ID {1} => No value found for {2}.  Did you configure the web service to send this UserInfo setting?", m_sWebServiceID, strUserID, sPref);
							}
						}
                        else
                        {
							logger.Info("WS ID {0}, User ID {1} => no pt:name attribute found for pt:userInfo tag at row {2}", m_sWebServiceID, strUserID, XPConvert.ToString(lRow));
						}

					} else if( 0 == strName.compareTo( "userSetting") ){
												
						bFoundTag = true;		

						sPref = CSPResponse.GetNameAttribute(objXML);

						if( null != sPref && 0 != sPref.length() ){
							logger.Info("WS ID {0}, User ID {1} => found pt:userSetting tag at row {2}, name={3}", m_sWebServiceID, strUserID, XPConvert.ToString(lRow), sPref);
							if(null == vtUserSettings)
                                vtUserSettings = pGadgetInfo.LookupPersonalSettings(GetUserPrefsArray());
							
							if( ! CSPResponse.GetAndDecodeValue(vtUserSettings, sPref, bstrTemp, true) ){
								logger.Info("WS ID {0}, User ID {1} => No value found for {2}.  Did you configure the web service to send this personal setting?", m_sWebServiceID, strUserID, sPref);
							}

						}else{
							logger.Info("WS ID {0}, User ID {1} => no pt:name attribute found for pt:userSetting tag at row {2}", m_sWebServiceID, strUserID, XPConvert.ToString(lRow));
						}

					} else if( 0 == strName.compareTo("communitySetting") ) {
                        // Only logs a warning, so the original tag fragment stays in the row.
                        logger.Warn("WS ID {0}, User ID {1} => XUI Transformation does not support communitySettings tags.", m_sWebServiceID, strUserID);
					}

					// Only the userInfo and userSetting branches set bFoundTag, so only those rows are replaced.
					// When no value is found, the row gets whatever bstrTemp holds, which may be
					// empty.
					if( bFoundTag ){
						String strMarkup = bstrTemp.ToString();
						arChunks.SetElement(lRow, new MarkupFragment(strMarkup));
						logger.Info("WS ID {0}, User ID {1} = replaced tag at row {2} with value={3}", m_sWebServiceID, strUserID, XPConvert.ToString(lRow), strMarkup);
					}

				}

			}
		}

        logger.Info("Completed second pass transformation for XUIContent of {0}", m_sRequestUrl);
	}

	private String[] GetUserInfoArray(){
		// Names are passed to the lookup as loaded, without encoding.
		return CSPPortletProviderConfig.LoadStringArrayFromBag(m_pWSPropBag, "PTC_HTTPGADGET_USERINFOSETTINGS");
	}

	private String [] GetUserPrefsArray()
	{
		String sArTmp[] = CSPPortletProviderConfig.LoadStringArrayFromBag(m_pWSPropBag, "PTC_HTTPGADGET_USERPREFS");
		// Unlike the userInfo names, these are encoded before the personal-settings lookup.
		String [] sArTmp2 = CSPPortletProviderConfig.CSPEncodeStringArray(sArTmp);
		return sArTmp2;
	}

	/**
	 * Only valid in array mode; the markup is stored untransformed until GetMarkupFragment runs.
	 */
	public void AddMarkupToTransform( String sMarkup )	
    { // Adds a new markup content portion to the arraylist, if available.
        if (!ContentIsMarkupArray())
        { // Given XUIContent object was not created with support for markup arrays.  Throw error
            throw PTBase.ThrowExceptionStatic("Cannot insert markup section, the content is an XUI Page.", -2147205116);
        }

        // Add the markup block
        logger.Debug("Adding a markup block to XUIContent for {0}.", m_sRequestUrl);
        m_xpContentArrayList.Add(new XUIContentWrapper(sMarkup, XUIContentWrapper.CONTENT_TYPE_MARKUP));
    }

	/**
	 * Only valid in array mode; GetMarkupFragment wraps this content in a MarkupFragment without
	 * transforming it.
	 */
	public void AddTransformedSCI( String sContent )
	{ // Adds a new pre-transformed content portion to the arraylist, if available.
        if (!ContentIsMarkupArray())
        { // Given XUIContent object was not created with support for markup arrays.  Throw error
            throw PTBase.ThrowExceptionStatic("Cannot insert transformed sci section, the content is an XUI Page.", -2147205116);
        }

        // Add the pre-transformed SCI block
        logger.Debug("Adding a pre-transformed SCI block to XUIContent for {0}.", m_sRequestUrl);
        m_xpContentArrayList.Add(new XUIContentWrapper(sContent, XUIContentWrapper.CONTENT_TYPE_SCI));
	}
}
