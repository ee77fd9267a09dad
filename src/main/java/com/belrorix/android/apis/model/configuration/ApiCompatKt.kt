/*
 * Returns false only when the object's class carries RequireNF and ApiCompat finds the server
 * older than that version.
 */
@file:JvmName("ApiCompatKt")

package com.belrorix.android.apis.model.configuration

val Any.apiIsCompatilble: Boolean
    get() = !(javaClass.annotations.firstOrNull { it is RequireNF }
        ?.let { (it as RequireNF) }
        ?.let {
            ApiCompat().compatible(it.version)
        } == false)
