/*
 * Resolves a UserUpdateRepo from Koin each time it is invoked, passing the stored qualifier and
 * parameters. Lookup uses the component's own scope when it is scope-aware, and otherwise the Koin
 * instance's root scope.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import com.belrorix.android.apis.features.updates.repo.UserUpdateRepo

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
internal class UserUpdateRepoProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> UserUpdateRepo {
    override fun invoke(): UserUpdateRepo {
        // A KoinScopeComponent resolves in its own scope; any other component falls back to the
        // root scope.
        val scope = when (koin) {
            is KoinScopeComponent -> koin.scope
            else -> koin.getKoin().scopeRegistry.rootScope
        }
        // Koin throws here when no matching definition exists in the chosen scope.
        return scope.get(UserUpdateRepo::class, qualifier, parameters)
    }
}
