package app.marker

interface Marker {
  companion object {
    /**
     * Shared default instance.
     */
    @JvmField
    val instance: Marker = Sentinel()
  }
}
