/*
 * Provides a process-wide ExecutorFactory, which by default builds fixed-size thread pools whose
 * idle threads time out. The factory field is volatile, so a read on any thread sees its latest
 * assignment.
 */
package app.threads;

import android.annotation.SuppressLint;

import com.google.firebase.messaging.threads.ThreadPriority;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Controls a default factory of ExecutorService.
 */
public class ExecutorHolder {
    private static final ExecutorFactory DEFAULT_FACTORY = new DefaultExecutorFactory();

    private static volatile ExecutorFactory factory = DEFAULT_FACTORY;

    /**
     * Returns the {@link ExecutorFactory} currently in use.
     */
    public static ExecutorFactory getFactory() {
        return factory;
    }

    private static class DefaultExecutorFactory implements ExecutorFactory {
        @Override
        public ExecutorService newExecutor(ThreadFactory threadFactory, ThreadPriority priority) {
            // Each executor from this factory has exactly one thread.
            return createExecutor(1, threadFactory, priority);
        }

        @SuppressLint("ThreadPoolCreation")
        public ExecutorService createExecutor(int threads, ThreadFactory threadFactory, ThreadPriority priority) {
            // Core and maximum sizes are equal and the queue is unbounded, so tasks beyond the
            // thread count wait in the queue and never add threads.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    threads,
                    threads,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    threadFactory);
            // Idle threads, the core ones included, end after 60 seconds, so an idle executor
            // holds no threads.
            executor.allowCoreThreadTimeOut(true);
            // The wrapper hides ThreadPoolExecutor's setters, so callers cannot change the pool's
            // configuration.
            return Executors.unconfigurableExecutorService(executor);
        }
    }
}
