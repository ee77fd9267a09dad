/*
 * Base for map items tagged with a Diff that subclasses override.
 */
package com.belrorix.android.apis.features.map.model

open class BaseDiff(open var diff: Diff)
