/*
 * Reads crawler tuning settings once, in the constructor, from the configuration component
 * registered under the crawlers component type, and exposes them through the read-only getters of
 * IPTCrawlerConfig. Each setting is looked up by a "crawlers:"-prefixed key with a compile-time
 * default. Any int or long value that comes back zero or negative is replaced by a positive
 * default, so none of the numeric getters can return a value below 1. The fetch pool and the
 * process pool share the same key suffixes and defaults but read them under separate prefixes.
 * Nothing is re-read later, so a new instance must be built to see changed configuration.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.server.crawlers.IPTCrawlerConfig;
import com.lansadex.server.impl.core.InternalSession;

public class PTCrawlerConfig implements IPTCrawlerConfig {

    /**
     * Identifies the configuration component that holds every crawler setting read by the
     * constructor.
     */
    final static String CRAWLER_COMPONENT_TYPE = "http://www.lansadex.com/config/component/types/crawlers";
    /**
     * Namespace that every setting key below starts with.
     */
    final static String CRALWER_NAMESPACE = "crawlers:";
    // Threading allocation properties
    final static String MIN_PULL_THREADS = "crawlers:minimum-pulling-threads";
    final static String MAX_PULL_THREADS = "crawlers:maximum-pulling-threads";
    final static String MIN_PROCESS_THREADS = "crawlers:minimum-processing-threads";
    final static String MAX_PROCESS_THREADS = "crawlers:maximum-processing-threads";
    final static String DEFAULT_PULL_THREADS = "crawlers:default-pulling-threads";
    final static String DEFAULT_PROCESS_THREADS = "crawlers:default-processing-threads";
    // Threading allocation defaults
    final static int DEFAULT_MAX_PULL_THREADS = 1;
    final static int DEFAULT_MIN_PULL_THREADS = 1;
    /**
     * Compile-time default for the default-pulling-threads key, separate from the min and max
     * defaults even though all three are 1.
     */
    final static int PULL_THREADS = 1;
    final static int DEFAULT_MAX_PROCESS_THREADS = 6;
    final static int DEFAULT_MIN_PROCESS_THREADS = 1;
    /**
     * Compile-time default for the default-processing-threads key; it equals
     * DEFAULT_MAX_PROCESS_THREADS.
     */
    final static int PROCESS_THREADS = 6;
    // Batch management Tuning
    final static String MAX_EMPTY_BATCH_TIMEOUT = "crawlers:empty-batch-timeout";
    final static String MAX_BATCH_SIZE = "crawlers:batch-size";
    final static String PROCESS_QUEUE_CAPACITY = "crawlers:process-queue-size";
    // Batch management defaults
    final static int DEFAULT_MAX_EMPTY_BATCH_TIMEOUT = 20 * 60 * 1000;
    final static int DEFAULT_MAX_BATCH_SIZE = 100;
    final static int DEFAULT_PROCESS_QUEUE_CAPACITY = 2000;
    // Sub Pool Tuning
    final static String FETCH_POOL_PREFIX = "crawlers:fetch-thread-pool-";
    /**
     * Pool keys are built by concatenating a prefix with one of the suffixes below, e.g.
     * "crawlers:process-thread-pool-" + "max" gives "crawlers:process-thread-pool-max".
     */
    final static String PROCESS_POOL_PREFIX = "crawlers:process-thread-pool-";
    // Properties and deafult values for the thread pool that can be shared
    // between Pulling and Processing threads or used specifically by Pulling or Processing threads
    public static final String MAX_POOL_SIZE = "max";
    /**
     * The minimum pool size is stored under the suffix "preallocate", not under a "min" key.
     */
    public static final String MIN_POOL_SIZE = "preallocate";
    public static final String MAX_QUEUED_TASKS = "queue-size";	// maximum tasks to be queued
    public static final String KEEP_ALIVE_TIME = "keepalive";
    // The actual defaults of each pool may be different
    public static final int DEFAULT_MAX_POOL_SIZE = 6;
    /**
     * These defaults are shared by both the fetch and the process pool.
     */
    public static final int DEFAULT_MIN_POOL_SIZE = 1;
    public static final int DEFAULT_MAX_QUEUED_TASKS = 1;
    public static final int DEFAULT_KEEP_ALIVE_TIME = 20000;	// 20 seconds
    // deleting temporary files created by a job during crawl
    public static final String DELETE_TEMP_FILES = "crawlers:delete_temp_files";
    /**
     * This default is not final, so the constructor uses whatever value it holds when the object
     * is built.
     */
    public static boolean DEFAULT_DELETE_TEMP_FILES = true;
    // Properties for the crawler thread pools and thread management
    private int maxPullingThreads;
    private int minPullingThreads;
    private int defaultPullingThreads;
    private int maxProcessingThreads;
    private int minProcessingThreads;
    private int defaultProcessingThreads;
    private long maxEmptyBatchTimeout;
    private int maxBatchSize;
    private int processQueueCapacity;
    private int maxFetchPoolSize;
    private int minFetchPoolSize;
    private int maxFetchQueuedTasks;
    private long keepAliveTimeFetch;
    private int maxProcessPoolSize;
    private int minProcessPoolSize;
    private int maxProcessQueuedTasks;
    private long keepAliveTimeProcess;
    private boolean deleteTempFiles;

    /**
     * The component returned by getComponentByType is used without a null check, so the crawlers
     * component must exist in configuration or construction fails. Each value is clamped on its
     * own, and no ordering between a min and its max is enforced here.
     */
    public PTCrawlerConfig() {
        IOKContext myConfigContext = InternalSession.GetConfigContext();
        IOKComponent crawlerComponent = myConfigContext.getComponentByType(CRAWLER_COMPONENT_TYPE);

        // thread allocation properties
        minPullingThreads = crawlerComponent.getSettingValue(MIN_PULL_THREADS, DEFAULT_MIN_PULL_THREADS);
        // The default passed to getSettingValue covers a missing key; this check also covers an
        // explicit zero or negative value, e.g. a configured -1 becomes 1.
        if (minPullingThreads <= 0) {
            minPullingThreads = DEFAULT_MIN_PULL_THREADS;
        }

        maxPullingThreads = crawlerComponent.getSettingValue(MAX_PULL_THREADS, DEFAULT_MAX_PULL_THREADS);
        if (maxPullingThreads <= 0) {
            maxPullingThreads = DEFAULT_MAX_PULL_THREADS;
        }

        defaultPullingThreads = crawlerComponent.getSettingValue(DEFAULT_PULL_THREADS, PULL_THREADS);
        if (defaultPullingThreads <= 0) {
            // The fallback here is DEFAULT_MIN_PULL_THREADS rather than PULL_THREADS, which was
            // passed as the lookup default; both are 1, so the result is the same either way.
            defaultPullingThreads = DEFAULT_MIN_PULL_THREADS;
        }

        minProcessingThreads = crawlerComponent.getSettingValue(MIN_PROCESS_THREADS, DEFAULT_MIN_PROCESS_THREADS);
        if (minProcessingThreads <= 0) {
            minProcessingThreads = DEFAULT_MIN_PROCESS_THREADS;
        }

        maxProcessingThreads = crawlerComponent.getSettingValue(MAX_PROCESS_THREADS, DEFAULT_MAX_PROCESS_THREADS);
        if (maxProcessingThreads <= 0) {
            maxProcessingThreads = DEFAULT_MAX_PROCESS_THREADS;
        }

        defaultProcessingThreads = crawlerComponent.getSettingValue(DEFAULT_PROCESS_THREADS, PROCESS_THREADS);
        if (defaultProcessingThreads <= 0) {
            // The fallback here is DEFAULT_MAX_PROCESS_THREADS; it equals the lookup default
            // PROCESS_THREADS (6), so any non-positive setting becomes 6.
            defaultProcessingThreads = DEFAULT_MAX_PROCESS_THREADS;
        }

        // Batch Management Properties
        maxEmptyBatchTimeout = (long) (crawlerComponent.getSettingValue(MAX_EMPTY_BATCH_TIMEOUT, DEFAULT_MAX_EMPTY_BATCH_TIMEOUT));
        // The int setting is widened to long before the check; a non-positive value falls back to
        // 20*60*1000 = 1,200,000, the same units as the 20000 keep-alive default.
        if (maxEmptyBatchTimeout <= 0) {
            maxEmptyBatchTimeout = DEFAULT_MAX_EMPTY_BATCH_TIMEOUT;
        }

        maxBatchSize = crawlerComponent.getSettingValue(MAX_BATCH_SIZE, DEFAULT_MAX_BATCH_SIZE);
        if (maxBatchSize <= 0) {
            maxBatchSize = DEFAULT_MAX_BATCH_SIZE;
        }

        processQueueCapacity = crawlerComponent.getSettingValue(PROCESS_QUEUE_CAPACITY, DEFAULT_PROCESS_QUEUE_CAPACITY);
        if (processQueueCapacity <= 0) {
            processQueueCapacity = DEFAULT_PROCESS_QUEUE_CAPACITY;
        }

        // Sub Thread Pools Properties
        minFetchPoolSize = crawlerComponent.getSettingValue(FETCH_POOL_PREFIX + MIN_POOL_SIZE, DEFAULT_MIN_POOL_SIZE);
        // From here on the fetch-pool keys are read, e.g. "crawlers:fetch-thread-pool-preallocate"
        // for the minimum size, with a fallback of 1.
        if (minFetchPoolSize <= 0) {
            minFetchPoolSize = DEFAULT_MIN_POOL_SIZE;
        }

        maxFetchPoolSize = crawlerComponent.getSettingValue(FETCH_POOL_PREFIX + MAX_POOL_SIZE, DEFAULT_MAX_POOL_SIZE);
        if (maxFetchPoolSize <= 0) {
            maxFetchPoolSize = DEFAULT_MAX_POOL_SIZE;
        }

        // The default queue capacity for a pool is just 1 task unless configured higher.
        maxFetchQueuedTasks = crawlerComponent.getSettingValue(FETCH_POOL_PREFIX + MAX_QUEUED_TASKS, DEFAULT_MAX_QUEUED_TASKS);
        if (maxFetchQueuedTasks <= 0) {
            maxFetchQueuedTasks = DEFAULT_MAX_QUEUED_TASKS;
        }

        // As with the batch timeout, the int setting is widened to long, and a non-positive value
        // falls back to 20000.
        keepAliveTimeFetch = (long) (crawlerComponent.getSettingValue(FETCH_POOL_PREFIX + KEEP_ALIVE_TIME, DEFAULT_KEEP_ALIVE_TIME));
        if (keepAliveTimeFetch <= 0) {
            keepAliveTimeFetch = DEFAULT_KEEP_ALIVE_TIME;
        }

        // The process pool repeats the fetch-pool reads under the process prefix, with the same
        // defaults.
        minProcessPoolSize = crawlerComponent.getSettingValue(PROCESS_POOL_PREFIX + MIN_POOL_SIZE, DEFAULT_MIN_POOL_SIZE);
        if (minProcessPoolSize <= 0) {
            minProcessPoolSize = DEFAULT_MIN_POOL_SIZE;
        }

        maxProcessPoolSize = crawlerComponent.getSettingValue(PROCESS_POOL_PREFIX + MAX_POOL_SIZE, DEFAULT_MAX_POOL_SIZE);
        if (maxProcessPoolSize <= 0) {
            maxProcessPoolSize = DEFAULT_MAX_POOL_SIZE;
        }

        maxProcessQueuedTasks = crawlerComponent.getSettingValue(PROCESS_POOL_PREFIX + MAX_QUEUED_TASKS, DEFAULT_MAX_QUEUED_TASKS);
        if (maxProcessQueuedTasks <= 0) {
            maxProcessQueuedTasks = DEFAULT_MAX_QUEUED_TASKS;
        }

        keepAliveTimeProcess = (long) (crawlerComponent.getSettingValue(PROCESS_POOL_PREFIX + KEEP_ALIVE_TIME, DEFAULT_KEEP_ALIVE_TIME));
        if (keepAliveTimeProcess <= 0) {
            keepAliveTimeProcess = DEFAULT_KEEP_ALIVE_TIME;
        }
        
        // The boolean is taken as read, with no range check, and falls back to the static default
        // only through getSettingValue.
        deleteTempFiles = crawlerComponent.getSettingValue(DELETE_TEMP_FILES, DEFAULT_DELETE_TEMP_FILES);
    }

    @Override
    public int getMaxProcessingThreads() {
        // Like every getter below, this returns the value fixed in the constructor.
        return maxProcessingThreads;
    }

    @Override
    public int getMaxPullingThreads() {
        return maxPullingThreads;
    }

    @Override
    public int getMinProcessingThreads() {
        return minProcessingThreads;
    }

    @Override
    public int getMinPullingThreads() {
        return minPullingThreads;
    }

    @Override
    public int getDefaultProcessingThreads() {
        return defaultProcessingThreads;
    }

    @Override
    public int getDefaultPullingThreads() {
        return defaultPullingThreads;
    }

    @Override
    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    @Override
    public long getMaxEmptyBatchTimeout() {
        return maxEmptyBatchTimeout;
    }

    @Override
    public int getProcessQueueCapacity() {
        return processQueueCapacity;
    }

    @Override
    public long getKeepAliveTimeFetch() {
        return keepAliveTimeFetch;
    }

    @Override
    public long getKeepAliveTimeProcess() {
        return keepAliveTimeProcess;
    }

    @Override
    public int getMaxFetchPoolSize() {
        return maxFetchPoolSize;
    }

    @Override
    public int getMaxFetchQueuedTasks() {
        return maxFetchQueuedTasks;
    }

    @Override
    public int getMaxProcessPoolSize() {
        return maxProcessPoolSize;
    }

    @Override
    public int getMaxProcessQueuedTasks() {
        return maxProcessQueuedTasks;
    }

    @Override
    public int getMinFetchPoolSize() {
        return minFetchPoolSize;
    }

    @Override
    public int getMinProcessPoolSize() {
        return minProcessPoolSize;
    }
    
    @Override
    public boolean shouldDeleteTempFiles(){
        return deleteTempFiles;
    }
}
