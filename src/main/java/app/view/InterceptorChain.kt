package app.view

import inflation.Interceptor
import inflation.Request
import inflation.Response

internal class InterceptorChain(
    private val interceptors: List<Interceptor>,
    private val index: Int,
    override val request: Request
) : Interceptor.Chain {

    override fun proceed(request: Request): Response {
        // Running past the end means the last interceptor called proceed; it must return a
        // Response itself.
        if (index >= interceptors.size) throw AssertionError("no interceptors added to the chain")
        // The next chain points one index further, so each interceptor runs once in list order.
        val next = InterceptorChain(
            interceptors = interceptors,
            index = index + 1,
            request = request,
        )
        val interceptor = interceptors[index]
        return interceptor.intercept(next)
    }
}
