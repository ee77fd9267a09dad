package com.belrorix.android.apis.utils.threading;

import com.belrorix.android.apis.utils.logcat.Log;

/**
 * A threshold stopwatch is a stopwatch that has printIfOver, so you can just call the stopwatch
 * object to PRINT if it took too long.
 */
public class ThresholdStopwatch extends Stopwatch {
  private static final String LOG_TAG = "ThresholdStopwatch";
  public ThresholdStopwatch() {
    super();
  }

  /**
   * Conditionally prints this stopwatch's data.
   * @param thresholdMs Threshold the elapsed time must reach to print.
   * @param printLine Line to display (appended to timings).
   */
  public void printIfOver(long thresholdMs, String printLine) {
    // The check is inclusive: with thresholdMs 100 and elapsed 100, it logs "(100) " followed by
    // printLine.
    long elapsed = this.elapsed();
    if (elapsed >= thresholdMs) {
      Log.logDebug(LOG_TAG, ("(" + elapsed + ") " + printLine));
    }
  }
}
