package app.visibility

import app.access.Visibilities
import app.access.Visibility

/**
 * compareTo is not overridden, so the base Visibility comparison applies. Normalizes to Public.
 */
object ProtectedStaticVisibility :
    Visibility(
        "protected_static",
        true
    ) {

    override fun normalize() =
        Visibilities.Public

    override fun getDisplayName() =
        "protected/*protected static*/"

}
