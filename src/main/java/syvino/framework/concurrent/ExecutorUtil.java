package syvino.framework.concurrent;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Generic executor factory.
 */
public final class ExecutorUtil
{
    /**
     * One lock guards lazy creation of every shared pool, so building one pool briefly blocks the
     * other getters.
     */
    private static final Object SYNCH_CREATE_EXECUTOR = new Object();
    private static ExecutorService CLEANUP_SVC_EXECUTOR = null;
    private static ExecutorService EXT_SVC_EXECUTOR = null;
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    private static WeakHashMap<Object, SoftReference<ExecutorService>> IMG_SVC_EXECUTOR_MAP = new WeakHashMap<>();
    private static ThreadPoolExecutor NETWORK_REQUEST_EXECUTOR = null;
    private static ExecutorService LOGGER_SVC_EXECUTOR = null;

    //
    // PUBLIC EXECUTOR FACTORY METHODS

    /**
     * Get the cleanup task executor.
     */
    public static ExecutorService getCleanupTaskExecutor()
    {
        // Double check: the outer test skips the lock once a live pool exists, and the inner test
        // stops two racing callers from each building a pool. A pool that was shut down is
        // replaced on the next call.
        if (isExecutorInvalid(CLEANUP_SVC_EXECUTOR)) {
            synchronized (SYNCH_CREATE_EXECUTOR) {
                if (isExecutorInvalid(CLEANUP_SVC_EXECUTOR)) {
                    ThreadFactory tf = newThreadFactory(false, 3, "Cleanup Tasks");
                    // Two worker threads at priority 3.
                    CLEANUP_SVC_EXECUTOR = Executors.newFixedThreadPool(2, tf);
                }
            }
        }
        return CLEANUP_SVC_EXECUTOR;
    } // getCleanupTaskExecutor()

    /**
     * Get the external service executor.
     */
    public static ExecutorService getExternalServiceExecutor()
    {
        if (isExecutorInvalid(EXT_SVC_EXECUTOR)) {
            synchronized (SYNCH_CREATE_EXECUTOR) {
                if (isExecutorInvalid(EXT_SVC_EXECUTOR)) {
                    ThreadFactory tf = newThreadFactory(false, 4, "External Service");
                    EXT_SVC_EXECUTOR = Executors.newFixedThreadPool(4, tf);
                }
            }
        }
        return EXT_SVC_EXECUTOR;
    } // getExternalServiceExecutor()

    /**
     * Get the network request executor.
     */
    public static ThreadPoolExecutor getNetworkRequestExecutor()
    {
        if (isExecutorInvalid(NETWORK_REQUEST_EXECUTOR)) {
            synchronized (SYNCH_CREATE_EXECUTOR) {
                if (isExecutorInvalid(NETWORK_REQUEST_EXECUTOR)) {
                    // The cast relies on newCachedThreadPool returning a ThreadPoolExecutor. A
                    // cached pool grows without bound and reuses idle threads.
                    NETWORK_REQUEST_EXECUTOR = (ThreadPoolExecutor) Executors
                        .newCachedThreadPool(newThreadFactory(false, 5, "Syvino Network Request"));
                }
            }
        }
        return NETWORK_REQUEST_EXECUTOR;
    } // getNetworkRequestExecutor()

    /**
     * Get the logger executor.
     */
    public static ExecutorService getLoggerServiceExecutor()
    {
        if (isExecutorInvalid(LOGGER_SVC_EXECUTOR)) {
            synchronized (SYNCH_CREATE_EXECUTOR) {
                if (isExecutorInvalid(LOGGER_SVC_EXECUTOR)) {
                    // A single thread at minimum priority runs log tasks one at a time, in the
                    // order they were submitted.
                    LOGGER_SVC_EXECUTOR = Executors
                        .newSingleThreadExecutor(newThreadFactory(false, Thread.MIN_PRIORITY, "Logging Service"));
                }
            }
        }
        return LOGGER_SVC_EXECUTOR;
    } // getLoggerServiceExecutor()

    /**
     * Construct a new single thread background executor.
     */
    public static ExecutorService newSingleThreadBackgroundExecutor(String threadName)
    {
        // Builds a new executor on every call. The caller owns it and must shut it down.
        return Executors.newSingleThreadExecutor(newThreadFactory(false, 3, threadName));
    } // newSingleThreadBackgroundExecutor()

    /**
     * Construct a new single thread scheduled background executor.
     */
    public static ScheduledExecutorService newSingleThreadScheduledBackgroundExecutor(String threadName)
    {
        return Executors.newSingleThreadScheduledExecutor(newThreadFactory(false, 3, threadName));
    } // newSingleThreadScheduledBackgroundExecutor()

    /**
     * Determine if the specified executor is invalid.
     */
    private static boolean isExecutorInvalid(ExecutorService executor)
    {
        // Any of these states makes the getters build a new pool.
        return (null == executor) || executor.isShutdown() || executor.isTerminated();
    } // isExecutorInvalid()


    /**
     * Construct a new thread factory for use by a given executor.
     */
    public static ThreadFactory newBackgroundLooperThreadFactory(String threadName)
    {
        // Each thread enters Looper.loop after its runnable returns, so it does not end on its
        // own.
        return newThreadFactory(true, 3, threadName);
    } // newBackgroundLooperThreadFactory() --[ threadName: String ]--

    /**
     * Construct a new thread factory for use by a given executor.
     */
    public static ThreadFactory newBackgroundThreadFactory(String threadName)
    {
        return newThreadFactory(false, 3, threadName);
    } // newBackgroundThreadFactory() --[ threadName: String ]--

    /**
     * Construct a new thread factory for use by a given executor.
     */
    public static ThreadFactory newThreadFactory(final boolean useLooperThread, int priority, final String threadName)
    {
        int threadPriority;

        // Clamps the priority to the Thread range. For example, 12 becomes MAX_PRIORITY (10), 0 or
        // 1 becomes MIN_PRIORITY (1), and 3 stays 3.
        if (Thread.MAX_PRIORITY < priority) {
            threadPriority = Thread.MAX_PRIORITY;
        }
        else if (priority <= Thread.MIN_PRIORITY) {
            threadPriority = Thread.MIN_PRIORITY;
        }
        else {
            threadPriority = priority;
        }

        // Copied into a final local so the anonymous factory can capture it.
        final int finalPriority = threadPriority;
        
        return new ThreadFactory(){
            public final Thread newThread(Runnable r)
            {
                Thread thread;
                if (useLooperThread) {
                    thread = new LooperThread(r, threadName);
                }
                else {
                    // Every thread from one factory gets the same name, so a multi-thread pool has
                    // identically named threads.
                    thread = new Thread(r, threadName);
                }
                // Set after construction, replacing the priority the new thread inherits from the
                // thread that creates it.
                thread.setPriority(finalPriority);
                return thread;
            } // newThread() --[ r: Runnable ] : Thread--
        };
    } // newThreadFactory() --[ useLooperThread: boolean, priority: int, threadName: String ] : ThreadFactory--
} // class ExecutorUtil
