/*
 * Wraps a value with a status and an optional message, given either as text or as a resource id,
 * so callers can carry loading, success and failure states alongside data. The companion factories
 * pick the status and decide which message field is set. Equality, hashing and toString cover all
 * four fields, the same way a data class would.
 */
package com.belrorix.android.apis.utils.resource

class Resource<out T>(val status: Status, val data: T, val message: String? = null, val messageRes: Int? = null) {


  /**
   * Only SUCCESS counts here, so EMPTY, INVALID and the other states are false even when data is
   * present.
   */
  val isSuccess: Boolean get() = status == Status.SUCCESS


  enum class Status {
    SUCCESS, ERROR, LOADING, INVALID, ABORT, EMPTY
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Resource<*>) return false

    if (status != other.status) return false
    if (data != other.data) return false
    if (message != other.message) return false
    if (messageRes != other.messageRes) return false

    return true
  }

  override fun hashCode(): Int {
    var result = status.hashCode()
    result = 31 * result + (data?.hashCode() ?: 0)
    result = 31 * result + (message?.hashCode() ?: 0)
    result = 31 * result + (messageRes?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "Resource(status=$status, data=$data, message=$message, messageRes=$messageRes)"
  }


  companion object {

    fun <T> success(data: T): Resource<T> {
      return Resource(Status.SUCCESS, data)
    }

    /**
     * A null msg is replaced by a fixed default text, so error results built here always carry a
     * non-null message.
     */
    fun <T> error(msg: String?, data: T): Resource<T> {
      return Resource(Status.ERROR, data, msg ?: "Undefined exception")
    }

    /**
     * Only messageRes is set and message stays null, so readers must check both fields.
     */
    fun <T> errorRes(msg: Int, data: T): Resource<T> {
      return Resource(Status.ERROR, data, messageRes = msg)
    }

    fun <T> loading(data: T): Resource<T> {
      return Resource(Status.LOADING, data)
    }

    fun <T> invalid(message: String?, data: T): Resource<T> {
      return Resource(Status.INVALID, data, message = message)
    }

    fun <T> abort(message: String?, data: T): Resource<T> {
      return Resource(Status.ABORT, data, message = message)
    }

    fun <T> empty(data: T): Resource<T> {
      return Resource(Status.EMPTY, data, message = "")
    }
  }
}
