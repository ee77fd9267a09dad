package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

/**
 * compareTo is not overridden, so the base Visibility comparison applies. Normalizes to Public.
 */
object ProtectedStaticVisibility :
    Visibility(
        "protected_static",
        true
    ) {

    override fun normalize() =
        Visibilities.Public.INSTANCE

    override fun getInternalDisplayName() =
        "protected/*protected static*/"

}
