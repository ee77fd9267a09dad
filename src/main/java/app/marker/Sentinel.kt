/*
 * All instances compare equal and share one hash code.
 */
package app.marker

internal class Sentinel : Marker {
  override fun equals(other: Any?): Boolean = other is Sentinel
  override fun hashCode(): Int = javaClass.hashCode()
}
