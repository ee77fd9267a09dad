/*
 * Hands the view to the fragment's attachPhoto from a suspending context.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.view.View

suspend fun attachPhotoOnStart(fragment: MessageReaderFragment, view: View) {
	fragment.attachPhoto(view)
}
