/*
 * Gives any Activity its support FragmentManager by casting it to AppCompatActivity, which throws
 * ClassCastException for any other Activity.
 */
package app.fragments

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

internal val Activity.fragmentManager: FragmentManager get() = (this as AppCompatActivity).supportFragmentManager
