/*
 * Resolves a PolicyRepo from Koin each time it is invoked. It looks in the component's own scope
 * when it is a KoinScopeComponent and falls back to the root scope otherwise.
 */
package com.belrorix.android.apis.model.location

import com.belrorix.android.apis.features.policies.repo.PolicyRepo

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
private class PolicyRepoLookup(
    private val thisInject: KoinComponent, private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) :
    () -> Any {
    /**
     * The qualifier and parameters pass through unchanged, and each call performs a new lookup
     * rather than caching the result.
     */
    override fun invoke(): Any = (
            if (thisInject is KoinScopeComponent) {
                thisInject.scope
            } else {
                thisInject.getKoin().scopeRegistry.rootScope
            }).get(PolicyRepo::class, qualifier, parameters)
}
