package app.view

import android.view.View
import inflation.Interceptor
import inflation.Response

internal class ViewInflaterInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request
        val view = request.viewFactory.onCreateView(
            request.parent, request.name, request.context, request.attrs
        )
        return Response(
            view = view,
            name = view?.javaClass?.name ?: request.name,
            context = request.context,
            attrs = request.attrs
        )
    }
}
