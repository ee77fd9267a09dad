/*
 * Measures elapsed milliseconds with System.nanoTime, both since construction and per lap. lap()
 * returns the current lap and restarts it, while lapTime() only reads it.
 */
package com.belrorix.android.apis.utils.threading

open class Stopwatch {
  private fun toMillis(time: Long) = time / 1000000
  private fun wallCount(): Long = System.nanoTime()
  private val refTime = wallCount()
  private var lapTime = refTime
  fun elapsed(): Long = toMillis(wallCount() - refTime)
  fun lap(): Long {
    val tmp = wallCount()
    val elapsedLap = tmp - lapTime
    lapTime = tmp
    return toMillis(elapsedLap)
  }
  fun lapTime(): Long = toMillis(wallCount() - lapTime)
}
