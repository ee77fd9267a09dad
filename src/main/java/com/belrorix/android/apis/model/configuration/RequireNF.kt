/*
 * A class annotation read by apiIsCompatilble to require a minimum server API version.
 */
package com.belrorix.android.apis.model.configuration

annotation class RequireNF(val version: Versions)
