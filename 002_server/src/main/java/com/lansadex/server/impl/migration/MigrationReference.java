/*
 * Holds a dependency type, class id and object id as one mutable value with a getter and setter
 * for each. The no-argument constructor sets all three to -1. The other constructor stores its
 * arguments without checks.
 */
package com.lansadex.server.impl.migration;

import com.lansadex.server.impl.core.PTBase;

public class MigrationReference extends PTBase {
	private int m_nDependencyType;
	private int m_nClassID;
	private int m_nObjectID;
	
	public MigrationReference()
	{
		m_nDependencyType = -1;
		m_nClassID = -1;
		m_nObjectID = -1;
	}
	
	public MigrationReference(int nDependencyType, int nClassID, int nObjectID)
	{
		m_nDependencyType = nDependencyType;
		m_nClassID = nClassID;
		m_nObjectID = nObjectID;
	}

	public void SetDependencyType(int nDependencyType)
	{
		m_nDependencyType = nDependencyType;
	}
	
	public void SetClassID(int nClassID)
	{
		m_nClassID = nClassID;
	}
	
	public void SetObjectID(int nObjectID)
	{
		m_nObjectID = nObjectID;
	}
	
	public int GetDependencyType()
	{
		return m_nDependencyType;
	}
	
	public int GetClassID()
	{
		return m_nClassID;
	}
	
	public int GetObjectID()
	{
		return m_nObjectID;
	}
}
