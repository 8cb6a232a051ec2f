package com.lansadex.server.crawlers;

/**
 * Thread, batch and pool limits for crawling. The maximum thread getters fall back to the matching
 * default getter when no maximum is set.
 */
public interface IPTCrawlerConfig 
{
    /**
     * @return int of maxProcessingThreads or getDefaultProcessingThreads
     */
    int getMaxProcessingThreads();

    /**
     * @return int of maxPullingThreads or getDefaultPullingThreads
     */
    int getMaxPullingThreads();   
    /**
     * 
     * @return int minimum number of pulling threads
     */
    int getMinPullingThreads();
    
    /**
     * 
     * @return  int minimum number of processing threads
     */
    int getMinProcessingThreads();
    
    /**
     * 
     * @return int default number of processing threads
     */
    int getDefaultProcessingThreads();

    /**
     * 
     * @return int default number of pulling threads
     */
    int getDefaultPullingThreads();
    /**
     * @return int maximum batch size
     */
    int getMaxBatchSize();
    /**
     * @return long maximum empty batch timeout
     */
    long getMaxEmptyBatchTimeout();

    /**
     * @return int capacity of the process queue
     */
    int getProcessQueueCapacity();
    
    long getKeepAliveTimeFetch();
    long getKeepAliveTimeProcess();
    
    /**
     * Fetch and process pools each have their own minimum size, maximum size and queued-task cap;
     * keep each minimum at or below its maximum.
     */
    int getMaxFetchPoolSize();
    int getMaxFetchQueuedTasks();
    int getMaxProcessPoolSize();
    int getMaxProcessQueuedTasks();
    int getMinFetchPoolSize();
    int getMinProcessPoolSize();
    
    boolean shouldDeleteTempFiles();
}
