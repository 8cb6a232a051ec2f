package com.lansadex.server.impl.search.spi;

/**
 * the interface to be provides for each event adapter plug-in.
 */
public interface IPTSEventAdapter {
	
	/**
	 * called before a document is indexed
	 * @param currentEvent
	 */
	public void onBeforeCreate(PTSIndexEvent currentEvent);
	/**
	 * called after a document is indexed
	 * @param currentEvent
	 */
	public void onAfterCreate(PTSIndexEvent currentEvent);
		
	/**
	 * called before a document is updated
	 * @param currentEvent
	 */
	public void onBeforeUpdate(PTSIndexEvent currentEvent);
	/**
	 * called after a document is updated
	 * @param currentEvent
	 */
	public void onAfterUpdate(PTSIndexEvent currentEvent);
		
	/**
	 * called before a document is removed 
	 * @param currentEvent
	 */
	public void onBeforeDelete(PTSIndexEvent currentEvent);
	/**
	 * called after a document is removed
	 * @param currentEvent
	 */
	public void onAfterDelete(PTSIndexEvent currentEvent);
    
	/**
	 * called before a query is processed
	 * @param currentEvent
	 */
	public void onBeforeQuery(PTSQueryEvent currentEvent);
    /**
     * called after a query is processed
     * @param currentEvent
     */
	public void onAfterQuery(PTSQueryEvent currentEvent);
    
    /**
     * called before a delete by query is processed
     * @param currentEvent
     */
	public void onBeforeDeleteByQuery(PTSQueryEvent currentEvent);
    /**
     * called after a delete by query is processed
     * @param currentEvent
     */
	public void onAfterDeleteByQuery(PTSQueryEvent currentEvent);
    
    /**
     * this is used for tracing purposes.
     * @return
     */
	public String getName();
}
