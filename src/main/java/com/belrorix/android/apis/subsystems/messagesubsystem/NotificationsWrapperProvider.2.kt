package com.belrorix.android.apis.subsystems.messagesubsystem

import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import kotlin.jvm.internal.Reflection

// Resolves NotificationsWrapper from the component's own scope, or from the root scope otherwise.
class NotificationsWrapperProvider(
    private val koinComponent: ms.a,
    private val qualifier: vs.a?,
    private val parameters: (() -> Any)?,
) : () -> Any {
    override fun invoke(): Any {
        // The component's own scope is used when it is an ms.b; otherwise the root scope is used.
        val scope = if (koinComponent is ms.b) koinComponent.a() else koinComponent.getKoin().f().d()
        // The result is returned as Any; callers must cast it.
        return scope.f(Reflection.getOrCreateKotlinClass(NotificationsWrapper::class.java), qualifier, parameters)
    }
}
