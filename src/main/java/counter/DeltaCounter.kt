/*
 * Mutable counter that adds signed deltas. Its data-class equality compares the current count.
 */
package counter

data class DeltaCounter(var count : Int = 0){
  fun add(delta: Int){
    count += delta
  }
}
