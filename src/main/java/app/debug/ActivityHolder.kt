package app.debug

import android.app.Activity

/**
 * Hands an observer the activity whose views it changes.
 */
interface ActivityHolder {
    fun getActivity(): Activity
}
