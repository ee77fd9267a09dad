/*
 * Wraps a fragment as a zero-argument function that always returns that same instance.
 */
package com.belrorix.android.apis.features.reporter.ui

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

internal class FragmentProvider(private val fragment: Fragment) : Lambda<Fragment>(0), () -> Fragment {
    override fun invoke(): Fragment = fragment
}
