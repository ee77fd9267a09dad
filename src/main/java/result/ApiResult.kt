package result

/**
 * The outcome of a repository call: the value on success, the error otherwise.
 */
class ApiResult<T> private constructor(
    private val value: T?,
    val error: Throwable?
) {

    fun isSuccess(): Boolean = error == null

    /** The value of a success. Read it only after [isSuccess]; a failure holds none. */
    @Suppress("UNCHECKED_CAST")
    fun data(): T = value as T

    companion object {
        @JvmStatic
        fun <T> success(value: T): ApiResult<T> = ApiResult(value, null)

        @JvmStatic
        fun <T> failure(error: Throwable): ApiResult<T> = ApiResult(null, error)
    }
}
