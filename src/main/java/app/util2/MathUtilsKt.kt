package app.util2

/**
 * Approximate cube root built from the float's bits and refined by Newton steps, so the result is
 * close to the exact value, not equal to it.
 */
fun fastCbrt(x: Float): Float {
  // Initial estimate taken from the float's bit pattern
  var estimate = Float.fromBits(((x.toRawBits().toLong() and 0x1ffffffffL) / 3).toInt() + 709952852)
  // Two Newton iterations refine the estimate.
  estimate -= (estimate - (x / (estimate * estimate))) * 0.33333334F
  estimate -= (estimate - (x / (estimate * estimate))) * 0.33333334F
  return estimate
}

fun lerp(start: Float, stop: Float, fraction: Float): Float {
  // Fraction 0 gives start and 1 gives stop; lerp(2f, 6f, 0.25f) = 1.5 + 1.5 = 3. Values outside
  // 0..1 extrapolate.
  return (1- fraction) * start + fraction * stop
}
