/*
 * Thrown by SPrefs.set for values of unsupported types, and it carries the rejected value.
 */
package com.belrorix.android.apis.model.storage

class PrefsTypeNotSupportedException(val value: Any?) : RuntimeException()
