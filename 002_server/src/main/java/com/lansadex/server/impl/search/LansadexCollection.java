/*
 * Supplies the search fields shared by collections: each accessor builds a new field object on
 * every call, most of them pairing a printable name with an index field name such as PT1 for Name.
 * The session passed to the protected constructor is kept so that Excerpt can read server
 * configuration, and subclasses such as PortalCollection build on this set.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.ptapps.IPTSLansadexCollection;

/**
 * The implementation of IPTSLansadexCollection.
 * @exclude
 */

public class LansadexCollection implements IPTSLansadexCollection
{
	/**
	 * Protected so subclasses can use it; PortalCollection passes it to BooleanQuery and uses it
	 * for property lookups and search-right checks.
	 */
	protected InternalSession _session;
	
	protected LansadexCollection(InternalSession session)
	{
		_session = session;
	}
	
	public IPTSField Rank()
	{
		return new RankField();
	}
	
	public IPTSField IsBestBet()
	{
		return new IsBestBetField();
	}
	
	public IPTSField TextQueryDefault()
	{
		return new TextQueryDefaultField();
	}
	
	public IPTSField Application()
	{
		return new ApplicationField();
	}

	public IPTSField ObjectType()
	{
		return new ObjectTypeField();
	}

	public IPTSField CategorizableObjectType()
	{
		return new SubtypeField();
	}
	
	public IPTSField Name()
	{
		return new LocalizedStringField("com.lansadex.name", "PT1");
	}
	
	public IPTSField Description()
	{
		return new LocalizedStringField("com.lansadex.description", "PT2");
	}
	
	public IPTSField Language()
	{
		return new OrdinaryStringField("com.lansadex.language", "PT8");
	}
	
	public IPTSField Created()
	{
		return new OrdinaryDateField("com.lansadex.createdDate", "PT3", true);
	}
	
	public IPTSField LastModified()
	{
		return new OrdinaryDateField("com.lansadex.lastModifiedDate", "PT4", true);
	}

	public IPTSField IconURL()
	{
		return new OrdinaryStringField("com.lansadex.iconURL", "PT53");
	}
	
	public IPTSField IconUUID()
	{
		return new OrdinaryStringField("com.lansadex.iconUUID", "PT7");
	}
	
	public IPTSField URL()
	{
		return new OrdinaryStringField("com.lansadex.URL", "PT5");
	}
	
	public IPTSField TextContent()
	{
		return new OrdinaryStringField("com.lansadex.textContent", "PT50");
	}
	
	public IPTSField Excerpt()
	{
		// Starts at three excerpts; if the parameter is present it is converted with
		// XPConvert.ToInteger, so a stored value of 5 yields ExcerptField(5), while a null lookup
		// keeps 3.
		int maxExcerpts = 3;
		
		//server config parameter 35 overrides the default excerpt count
		Object tmpObj = _session.GetServerConfigParameter(35);
		if(null != tmpObj)
		{
			maxExcerpts = XPConvert.ToInteger(tmpObj);
		}
		
		return new ExcerptField(maxExcerpts);
	}
}
