/*
 * Resolves a MapDataFetcher from Koin each time it is invoked, using the stored qualifier and
 * parameters. It looks in the component's own scope when the component has one, and otherwise in
 * the root scope.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import com.belrorix.android.apis.model.dashboard.MapDataFetcher

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
internal class MapDataFetcherProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> MapDataFetcher {
    override fun invoke(): MapDataFetcher {
        // Scope-aware components resolve in their own scope; plain components use the root scope
        // of their Koin instance.
        val scope = when (koin) {
            is KoinScopeComponent -> koin.scope
            else -> koin.getKoin().scopeRegistry.rootScope
        }
        // Koin throws here when no matching definition is registered.
        return scope.get(MapDataFetcher::class, qualifier, parameters)
    }
}
