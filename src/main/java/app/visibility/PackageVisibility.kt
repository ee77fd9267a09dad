package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

object PackageVisibility :
    Visibility("package", false) {

    override fun normalize() =
        Visibilities.Public.INSTANCE

    /**
     * Uses an identity check: it equals only itself, ranks above private, and ranks below
     * everything else, including internal.
     */
    override fun compareTo(
        visibility: Visibility
    ): Int? =
        when {

            this === visibility ->
                0

            Visibilities.INSTANCE
                .isPrivate(visibility) ->
                1

            else ->
                -1
        }

    override fun getInternalDisplayName() =
        "public/*package*/"
}
