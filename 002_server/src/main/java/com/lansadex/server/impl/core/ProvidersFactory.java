/*
 * Maps a provider identifier string, usually a braced GUID, to a new instance of the matching
 * provider class for auth sources, profiles, portlets, data sources and federated search. Each
 * method compares the identifier case-insensitively against a fixed chain of values and returns a
 * fresh object on the first match; anything unmatched throws XPException. The class holds no state
 * and cannot be instantiated, so callers use only its static methods.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.server.IPTAsyncGadgetProvider;
import com.lansadex.server.IPTDataSourceProvider;
import com.lansadex.server.IPTFederatedSearchProvider;
import com.lansadex.server.impl.directory.providers.DummyProvider;
import com.lansadex.server.impl.directory.providers.PTSoapProvider;
import com.lansadex.server.impl.directory.providers.PTWebProvider;
import com.lansadex.server.impl.portlet.providers.CSPPortletProvider;
import com.lansadex.server.impl.portlet.providers.IntrinsicPortletProviderObject;
import com.lansadex.server.impl.search.providers.PTFederatedSearchProvider;
import com.lansadex.server.impl.users.providers.AWSProvider;
import com.lansadex.server.impl.users.providers.IAuthProvider;
import com.lansadex.server.impl.users.providers.IProfileProvider;
import com.lansadex.server.impl.users.providers.IntrinsicAuthProvider;
import com.lansadex.server.impl.users.providers.PWSProvider;
import com.lansadex.server.impl.users.providers.SSOAuthProvider;
import com.lansadex.server.impl.users.providers.TestProfileProvider;
import com.lansadex.server.impl.users.providers.TestProvider;

//for providers loading
public final class ProvidersFactory {

	/**
	 * Private so the class serves only as a holder of static factory methods.
	 */
	private ProvidersFactory() { }

	/**
	 * Creates IAuthProvider based on Provider GUID on Datasource
	 */
	public static final IAuthProvider CreateAuthSourceProvider(String guid) {
		// A null guid throws NullPointerException at the first equalsIgnoreCase call; "lansadex"
		// in any letter case selects the intrinsic provider.
		IAuthProvider ret = null;
		if(guid.equalsIgnoreCase("LANSADEX")) ret = new IntrinsicAuthProvider();
		else if(guid.equalsIgnoreCase("{0BBF2983-0825-4C6F-8D85-71681A7D2B1D}")) ret = new SSOAuthProvider();
		else if(guid.equalsIgnoreCase("{8F2AF072-EB29-42F1-9F81-EA871C95B252}")) ret = new AWSProvider();
		else if(guid.equalsIgnoreCase("TEST")) ret = new TestProvider();
		else if(guid.equalsIgnoreCase("{B3D7C321-6FB6-11D3-80D8-005004D6561E}")) throw new XPException("The native LDAP authsource provider is not supported in this version.");
		else throw new XPException("Unknown authsource provider specified: " + guid);

		return ret;

	}

	/**
	 * Creates IProfileProvider based on Provider GUID on Datasource
	 */
	public static final IProfileProvider CreateProfileProvider(String guid) {
		IProfileProvider ret = null;
		// The same identifier that yields AWSProvider for authentication yields PWSProvider here,
		// so one identifier serves both roles.
		if(guid.equalsIgnoreCase("{8F2AF072-EB29-42F1-9F81-EA871C95B252}")) ret = new PWSProvider();
		else if(guid.equalsIgnoreCase("TEST")) ret = new TestProfileProvider();
		else throw new XPException("Unknown authsource provider specified: " + guid);

		return ret;

	}

	public static final IPTAsyncGadgetProvider CreatePortletProvider(String guid) {
		IPTAsyncGadgetProvider ret = null;
		if(guid.equalsIgnoreCase("{61266621-F525-11D3-9BE3-0050DAC4C6FA}")) ret = new CSPPortletProvider();
		else if(guid.equalsIgnoreCase("{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}")) ret = new IntrinsicPortletProviderObject();
		else throw new XPException("Unknown portlet provider specified: " + guid);

		return ret;

	}

	public static final IPTDataSourceProvider CreateDataSourceProvider(String guid) {
		IPTDataSourceProvider ret = null;
		// The SOAP provider's identifier comes from a constant on PTSoapProvider rather than a
		// literal.
		if(guid.equalsIgnoreCase(PTSoapProvider.SOAP_PROV_CLSID_IDENTIFIER)) ret = new PTSoapProvider();
		else if(guid.equalsIgnoreCase("{C0DD5910-8ADA-11d2-A0C6-0060979C42D8}")) ret = new PTWebProvider();
		else if(guid.equalsIgnoreCase("{DUMMY}")) ret = new DummyProvider();
		else throw new XPException("Unknown datasource provider specified: " + guid);

		return ret;

	}

	public static final IPTFederatedSearchProvider CreateSearchProvider(String guid) {
		IPTFederatedSearchProvider ret = null;
		// Two different identifiers both produce a PTFederatedSearchProvider.
		if(guid.equalsIgnoreCase("{16153543-D12F-460F-9331-E7F1595F3A1E}") || guid.equalsIgnoreCase("{4AB4F51D-FF6E-4157-8690-CD6BD2BDCF37}")) ret = new PTFederatedSearchProvider();
		else throw new XPException("Unknown search provider specified: " + guid);

		return ret;

	}

}
