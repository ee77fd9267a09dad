/*
 * Resolves a ContextualFlag from Koin each time it is invoked. It uses the component's own scope
 * when it is a KoinScopeComponent and the root scope otherwise.
 */
package com.belrorix.android.apis.model.location

import app.location3.ContextualFlag

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
private class ContextualFlagLookup(
    private val thisInject: KoinComponent, private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any {
    /**
     * Each call does a fresh lookup, so whether callers get a shared or new instance depends on
     * how ContextualFlag is declared in Koin.
     */
    override  fun invoke(): Any = (
            if (thisInject is KoinScopeComponent) {
                thisInject.scope
            } else {
                thisInject.getKoin().scopeRegistry.rootScope
            }).get(ContextualFlag::class, qualifier, parameters)
}
