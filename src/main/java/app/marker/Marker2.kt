package app.marker

interface Marker2 {
  companion object {
    /**
     * Shared default instance.
     */
    @JvmField
    val instance: Marker2 = Sentinel()
  }
}
