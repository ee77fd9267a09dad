/*
 * Holds runnables in a queue until a one-time resolve, then runs them on the main thread through
 * JobManager.runMain. Each add and each resolve schedules a drain, and a drain does nothing while
 * the promise is unresolved. Once resolved, a newly added runnable runs on the drain that its own
 * add schedules.
 */
package com.belrorix.android.apis.utils.threading;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SimpleMainPromise {
  public static final String LOG_TAG = "SimpleMainPromise";
  protected ConcurrentLinkedQueue<Runnable> queue =
      new ConcurrentLinkedQueue<>();

  protected AtomicBoolean isResolved = new AtomicBoolean(false);

  public void runMain(final Runnable runnable) {
    if (null != runnable) {
      this.queue.add(runnable);
      this.callOnResolved();
    }
  }

  public void clear() {
    this.queue.clear();
  }

  public boolean resolve() {
    // Only the first call returns true, but every call still schedules a drain.
    boolean didTheResolve = this.isResolved.compareAndSet(false, true);

    this.callOnResolved();

    return didTheResolve;
  }

  public boolean isResolved() {
    return this.isResolved.get();
  }

  protected SimpleMainPromise callOnResolved() {
    JobManager.runMain(
        () -> {
          if (this.isResolved.get()) {
            // Clear it out
            while (true) {
              Runnable runnable = queue.poll();

              if (null == runnable) {
                break;
              }

              try {
                runnable.run();
              } catch (Throwable throwable) {
                // A throwing runnable is logged to Crashlytics and skipped, so the rest of the
                // queue still runs.
                FirebaseCrashlytics.getInstance().log("SimpleMainPromise.callOnResolved(): runnable fails $runnable");
              }
            }
          }
        }
    );

    return this;
  }
}
