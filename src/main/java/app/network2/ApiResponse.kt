/*
 * Mutable holder for a call's success flag, body, status code and error message.
 */
package app.network2

class ApiResponse<T>(
    var isSucceeded: Boolean? = false, var body: T? = null, var code: Int? = 0,
    var messageError: String? = null
) {
}
