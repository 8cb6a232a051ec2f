package com.lansadex.server.impl.directory.utils;

/**
 * a convenient profiling class to mark off code blocks for detailed
 * performance analysis.
 * 
 */
public class PTProfiler implements IPTProfiler
{
	/**
	 * Private, so Block is the only instance.
	 */
	private PTProfiler()
	{ 
	}
	
	public boolean IsProfiling()
	{
		// Profiling is always off; Begin and End do nothing.
		return false;
	}

	public void Begin(String blockname)
	{
	}
	
	public void End(String blockname)
	{
	}
	
	public static IPTProfiler Block = new PTProfiler();
}
