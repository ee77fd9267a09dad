package com.belrorix.android.apis.jsbridge

/** Represents the possible states of a [Promise]. */
enum class PromiseState {
  /** The promise is currently waiting for resolving. */
  PENDING,
  /** The promise was resolved successfully. */
  RESOLVED,
  /** The promise was discarded before resolving. */
  DISCARDED,
  /** The promise was rejected. */
  REJECTED

}
