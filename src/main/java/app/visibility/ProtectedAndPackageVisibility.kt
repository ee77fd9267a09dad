package app.visibility

import app.access.Visibilities
import app.access.Visibility

object ProtectedAndPackageVisibility :
    Visibility(
        "protected_and_package",
        true
    ) {

    /**
     * Normalizes to Public.
     */
    override fun normalize() =
        Visibilities.Public

    /**
     * Protected is incomparable (null). Otherwise it ranks above private visibilities and below
     * the rest.
     */
    override fun compareTo(
        visibility: Visibility
    ): Int? =
        when {

            this == visibility ->
                0

            visibility ===
                Visibilities.Protected ->
                null

            Visibilities
                .isPrivate(visibility) ->
                1

            else ->
                -1
        }

    override fun getDisplayName() =
        "protected/*protected and package*/"
}
