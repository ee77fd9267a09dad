package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

object ProtectedAndPackageVisibility :
    Visibility(
        "protected_and_package",
        true
    ) {

    override fun normalize() =
        Visibilities.Public.INSTANCE

    /**
     * Internal is incomparable (null). Otherwise it ranks above private and protected visibilities
     * and below the rest.
     */
    override fun compareTo(
        visibility: Visibility
    ): Int? =
        when {

            // Uses equals here, where PackageVisibility uses identity.
            this == visibility ->
                0

            // Without this branch, Internal would fall through to else and compare as -1.
            visibility ===
                Visibilities.Internal.INSTANCE ->
                null

            Visibilities.INSTANCE
                .isPrivate(visibility) ||
                visibility === Visibilities.Protected.INSTANCE ->
                1

            else ->
                -1
        }

    override fun getInternalDisplayName() =
        "protected/*protected and package*/"
}
