package com.lansadex.server.impl.search;

import com.lansadex.server.search.admin.IPTBestBetTarget;

/**
 * One target of a best bet: the document ID, type and name that BestBetMaintenance stores in
 * the targets table and sends to the search server.
 */
public class PTBestBetTarget implements IPTBestBetTarget
{
	private String _id;
	private String _type;
	private String _name;

	public PTBestBetTarget()
	{
	}

	public PTBestBetTarget(String id, String type, String name)
	{
		_id = id;
		_type = type;
		_name = name;
	}

	public String getType() { return _type; }

	public void setType(String value) { _type = value; }

	public String getId() { return _id; }

	public void setId(String value) { _id = value; }

	public String getName() { return _name; }

	public void setName(String value) { _name = value; }
}
