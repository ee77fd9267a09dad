/*
 * Runs ViewPump interceptors in order: proceed calls the interceptor at index with a new chain at
 * index + 1, whose own proceed hands off to the next one.
 */
package app.view

import io.github.inflationx.viewpump.InflateRequest
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

internal class InterceptorChain(
    private val interceptors: List<Interceptor>,
    private val index: Int,
    private val request: InflateRequest
) : Interceptor.Chain {

    override fun request(): InflateRequest = request

    override fun proceed(request: InflateRequest): InflateResult {
        // E.g. with two interceptors, the second calling proceed reaches index 2 and throws.
        if (index >= interceptors.size) throw AssertionError("no interceptors added to the chain")
        val next = InterceptorChain(
            interceptors = interceptors,
            index = index + 1,
            request = request,
        )
        val interceptor = interceptors[index]
        return interceptor.intercept(next)
    }
}
