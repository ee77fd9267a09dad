package com.belrorix.android.apis.utils.threading;

import android.os.Handler;
import android.os.Looper;

import com.belrorix.android.apis.utils.exceptions.CaughtException;
import com.belrorix.android.apis.utils.logcat.Log;

import app.http.headers.Strings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * JobManager provides a sane way to run an operation on the thread pool, and communicate with the
 * main thread. The pool runs no more than MAX_THREADS_IN_THE_POOL threads concurrently.
 */
public class JobManager {
  /**
   * Fixed pool size; also the starting available count and the multiplier for the crash threshold.
   */
  private static final int MAX_THREADS_IN_THE_POOL = 10;
  private static final String LOG_TAG = "JobManager";
  private static JobManager instance;
  /**
   * Threshold is 2 * 10 = 20, so the 21st submit with no job starting in between starts the crash
   * thread.
   */
  private static InventoryManager inventoryManager =
      new InventoryManager().crashOnPressureMagnitude(2);


  /**
   * When a job submitted to the pool has returned or failed, it will call this method with an
   * exception on failure, or null on success.
   */
  public interface OnDone {
    void onDone(Throwable exception);
  }


  private JobManager() {
    init();
  }

  /**
   * Get singleton instance.
   *
   * @return Singleton instance of JobManager
   */
  private static synchronized JobManager getInstance() {
    if (instance == null) {
      instance = new JobManager();
    }

    return instance;
  }

  /**
   * Get the thread pool used by the job manager.
   *
   * @return the thread pool used by the job manager.
   */
  public static ExecutorService getPool() {
    return getInstance().executorService;
  }









  /**
   * Runs one job on a pool thread, names the thread, reports the outcome to onDone and updates the
   * inventory counters.
   */
  private static class Wrapper implements Runnable {
    private Runnable runnable;
    private String name;
    private JobManager.OnDone onDone;
    private Looper onDoneLooper;
    private InventoryManager inventoryManager;

    public Wrapper(Runnable runnable, String name, OnDone onDone, Looper onDoneLooper) {
      this.runnable = runnable;
      this.name = name;
      this.onDone = onDone;
      this.onDoneLooper = onDoneLooper;
    }

    Wrapper setInventoryManager(InventoryManager inventoryManager) {
      this.inventoryManager = inventoryManager;
      return this;
    }

    private void runOnDoneListener(final Throwable throwable) {
      if (onDone == null) return;
      final OnDone finalOnDone = this.onDone;
      boolean calledOnDoneOnLooper = false;

      // With a looper, the listener runs on that looper's thread and its exceptions are only
      // logged.
      if (onDoneLooper != null) {
        try {
          Handler onDoneHandler = new Handler(this.onDoneLooper);
          onDoneHandler.post(new Runnable() {
            @Override
            public void run() {
              try {
                finalOnDone.onDone(throwable);
              } catch (Exception e) {
                Log.logThrowable(e);
              }
            }
          });

          calledOnDoneOnLooper = true;
        } catch (Exception e) {
          // Falls back to calling the listener on this thread.
        }
      }

      // Without a looper, or when building the Handler throws, the listener runs here on the pool
      // thread.
      if (!calledOnDoneOnLooper) {
        onDone.onDone(throwable);
      }
    }



    @Override
    public void run() {
      boolean jobReturned = false;
      try {
        inventoryManager.take();
        Thread.currentThread().setName(Strings.INSTANCE.allNotEmpty(name) ? name : "Unnamed-Thread");
        runnable.run();
        jobReturned = true;
        runOnDoneListener(null);
      }
      catch (Throwable throwable) {
        Log.logWarning(LOG_TAG, "Thrown on pool executor: " + throwable.toString());
        // An unhandled CaughtException gets only the warning above; every other throwable is also
        // logged in full.
        if (!(throwable instanceof CaughtException) || ((CaughtException) throwable).getHandled())
          Log.logThrowable(throwable);

        if (!jobReturned)
          runOnDoneListener(throwable);
      }

      finally {
        // Pool threads are reused, so the job name is cleared and references to the job and
        // listener are dropped.
        Thread.currentThread().setName("IdleThread");
        this.onDone = null;
        this.runnable = null;
        // Runs on both success and failure, keeping give paired with take.
        inventoryManager.give();
      }
    }
  }










  /**
   * Tests to see if we are running on the main thread.
   *
   * @return True if we are running on the main thread, otherwise false.
   */
  public static boolean isMain() {
    return (Looper.myLooper() == Looper.getMainLooper());
  }

  public static void postMain(Runnable runnable) {
    try {
      // Exceptions from posting are logged and not rethrown.
      getInstance().mainThreadHandler.post(new RunWrap(runnable));
    } catch (Throwable t) {
      Log.logError("OpenTok-JobManager", "Error!!!! " + t.getMessage());
      t.printStackTrace();
    }
  }

  /**
   * Run a block of code on the main thread.  If this method is called from the main thread, the
   * request will be processed immediately and synchronously.  Otherwise it will be passed to the
   * main thread by way of a Handler.
   *
   * @param runnable The block of code to run.
   */
  public static void runMain(Runnable runnable) {
    // On the main thread the job runs synchronously, before this method returns.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      new RunWrap(runnable).run();
    } else {
      postMain(runnable);
    }
  }

  /**
   * Shut down the job manager.
   */
  public static synchronized void shutdown() {
    // Requires an existing instance. The next getInstance builds a fresh pool and handler, while
    // jobs already queued still run on the old pool.
    JobManager instance = JobManager.instance;
    JobManager.instance = null;
    instance.executorService.shutdown();
    inventoryManager.reset();
  }

  /**
   * Run a block of code on the thread pool.
   *
   * @param runnable The block of code to run.
   */
  public static Future<?> submit(Runnable runnable, String threadName, OnDone cb) {
    // Counted before queuing, so pressure grows until some job starts and calls take.
    JobManager.inventoryManager.request();
    return getPool().submit(
        new Wrapper(runnable, threadName, cb, null).setInventoryManager(inventoryManager));
  }


  /**
   * Same as the overload above, but onDone is posted to the given looper.
   */
  public static Future<?> submit(Runnable runnable, String threadName, OnDone cb, Looper looper) {
    JobManager.inventoryManager.request();
    return getPool().submit(
        new Wrapper(runnable, threadName, cb, looper).setInventoryManager(inventoryManager));
  }


  public static void postMain(Runnable r, int msDelay) {
    JobManager i = getInstance();
    // Negative delays are clamped to 0. Unlike postMain(Runnable), errors from posting propagate.
    i.mainThreadHandler.postDelayed(new RunWrap(r), Math.max(0, msDelay));
  }

  /**
   * No thread name and no completion callback.
   */
  public static Future<?> submit(Runnable runnable) {
    return submit(runnable, null, null);
  }

  /**
   * Logs and swallows any throwable so a failing job cannot escape to the main looper.
   */
  private static class RunWrap implements Runnable {
    final Runnable runnable;

    RunWrap(Runnable runnable) {
      this.runnable = runnable;
    }

    @Override
    public void run() {
      try {
        runnable.run();
      } catch (Throwable throwable) {
        Log.logThrowable(throwable);
      }
    }
  }


  /**
   * The executor service that drives all our jobs.
   */
  private ExecutorService executorService;

  // Initialize the job manager.
  private void init() {
    // At most 10 jobs run at once; further submissions wait in the executor's queue.
    executorService = Executors.newFixedThreadPool(MAX_THREADS_IN_THE_POOL);
    mainThreadHandler = new Handler(Looper.getMainLooper());
  }


  // Used to post to the main thread.
  private Handler mainThreadHandler = null;

  private static class InventoryManager {
    /**
     * Only adjusted and logged; it never limits submissions.
     */
    AtomicInteger availableCount = new AtomicInteger(MAX_THREADS_IN_THE_POOL);
    AtomicInteger pressure = new AtomicInteger(0);
    /**
     * Default of 100, replaced by crashOnPressureMagnitude.
     */
    private float pressureMagnitudeThreshold = 10f * 10f;

    private InventoryManager crashOnPressureMagnitude(float crashPressure) {
      this.pressureMagnitudeThreshold = crashPressure * MAX_THREADS_IN_THE_POOL;
      return this;
    }

    public void give() {
      Log.logVerbose(LOG_TAG, "Returning a thread. PoolSize = " + this.availableCount.incrementAndGet());
    }

    public void request() {
      // The logged value is the pressure before this increment.
      Log.logVerbose(LOG_TAG, "Requesting a thread. Pressure:" + this.pressure.getAndIncrement());

      // Every request above the threshold starts another crash thread until take resets pressure.
      if (this.pressure.get() > this.pressureMagnitudeThreshold) {
        new Thread(new Runnable() {
          @Override
          public void run() {
            Log.logError(LOG_TAG, "Thread pool exhausted");
            Log.logAllStackTraces(LOG_TAG, "***** TRACES *****");
            Log.enableLogging();
            try { Thread.sleep(2000); } catch (InterruptedException ie) { }
            // Uncaught on a plain thread, this reaches the default handler, which on Android ends
            // the process.
            throw new RuntimeException("Thread pool pressure = " + pressure.get());
          }
        }).start();
      }
    }

    public void reset() {
      this.pressure.set(0);
      this.availableCount.set(MAX_THREADS_IN_THE_POOL);
    }

    public void take() {
      Log.logVerbose(LOG_TAG, "Taking a thread. PoolSize = " + this.availableCount.decrementAndGet());
      // Any job starting clears pressure, so only submissions since the last start count.
      this.pressure.set(0);
    }
  }
}
