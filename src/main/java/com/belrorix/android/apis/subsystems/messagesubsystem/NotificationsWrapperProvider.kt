/*
 * Serves as a factory function that looks up a NotificationsWrapper from Koin on each call. It
 * resolves from the component's own scope when the component has one, and otherwise from the root
 * scope. The qualifier and parameter definition are passed through unchanged.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class NotificationsWrapperProvider(private val koinComponent: KoinComponent,
                                   private val modelParameters: Qualifier?,
                                   private val parameters: ParametersDefinition?) : () -> NotificationsWrapper {
    override fun invoke(): NotificationsWrapper {
        val scope = when (koinComponent) {
            is KoinScopeComponent -> koinComponent.scope
            else -> koinComponent.getKoin().scopeRegistry.rootScope
        }

        // Nothing is cached, so each invoke does a fresh lookup, and the definition registered in
        // that scope decides whether the same instance comes back.
        return scope.get(NotificationsWrapper::class, modelParameters, parameters)
    }
}
