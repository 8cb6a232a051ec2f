package com.lansadex.server.impl.directory.utils;

/**
 * interface implemented for profiling a server operation
 * 
 */
public interface IPTProfiler
{
	/**
	 * started profiling?
	 * 
	 * @return true if profiling is enabled for this logger
	 */
	boolean IsProfiling();
	
	/**
	 * start profiling with the given block name
	 * 
	 * @param blockname - the name of the block
	 */
	void Begin(String blockname);
	
	/**
	 * stop profiling with the given block name
	 * 
	 * @param blockname - the name of the block
	 */
	void End(String blockname);
}
