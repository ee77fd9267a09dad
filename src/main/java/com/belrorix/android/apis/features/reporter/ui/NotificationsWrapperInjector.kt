/*
 * Looks up a NotificationsWrapper in Koin each time it is invoked, passing along the stored
 * qualifier and parameters.
 */
package com.belrorix.android.apis.features.reporter.ui

import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
@PublishedApi
internal class NotificationsWrapperInjector(@PublishedApi internal val thisInject: KoinComponent, @PublishedApi internal val qualifier: Qualifier?, @PublishedApi internal val parameters: ParametersDefinition?) : () -> NotificationsWrapper {
    /**
     * A component with its own scope resolves from that scope, and any other component uses the
     * root scope of its Koin instance. Nothing is cached, so whether callers share one instance
     * depends on the Koin definition.
     */
    override fun invoke(): NotificationsWrapper =
            if (thisInject is KoinScopeComponent) thisInject.scope.get(qualifier = qualifier,
                    parameters = parameters)
            else thisInject.getKoin().scopeRegistry.rootScope.get(qualifier = qualifier, parameters = parameters)
}
