/*
 * Receives an API result: a wrapped response on success, or a possibly null error.
 */
package app.network2

interface ApiCallback<T> {

    fun onSuccess(response: ApiResponse<T>)

    fun onFailure(throwable: Throwable?)
}
