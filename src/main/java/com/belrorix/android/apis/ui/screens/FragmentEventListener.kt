/*
 * Declares a callback through which a fragment reports a named event, with an optional Bundle of
 * arguments, together with the fragment itself.
 */
package com.belrorix.android.apis.ui.screens

import android.os.Bundle
import androidx.fragment.app.Fragment

interface FragmentEventListener {
    fun onFragmentEvent(fragment: Fragment, type: String, arguments: Bundle?)
}
