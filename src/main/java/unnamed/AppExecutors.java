/*
 * Provides one process-wide pair of executors. Disk tasks run one at a time, in the order they are
 * submitted, on a single thread. Network tasks share a pool of three threads.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executors: one thread for disk work, a small pool for network calls.
 */
public class AppExecutors {
    private static AppExecutors instance;
    private final ExecutorService diskIO = Executors.newSingleThreadExecutor();
    private final ExecutorService networkIO = Executors.newFixedThreadPool(3);

    /**
     * Synchronized, so concurrent first calls build only one instance. Nothing in this class shuts
     * its executors down.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }
}
