package app.visibility

import app.access.Visibilities
import app.access.Visibility

object PackageVisibility :
    Visibility("package", false) {

    /**
     * Normalizes to Public.
     */
    override fun normalize() =
        Visibilities.Public

    /**
     * Ranks above private visibilities and below all others. Never returns null.
     */
    override fun compareTo(
        visibility: Visibility
    ): Int? =
        when {

            this === visibility ->
                0

            Visibilities
                .isPrivate(visibility) ->
                1

            else ->
                -1
        }

    override fun getDisplayName() =
        "public/*package*/"
}
