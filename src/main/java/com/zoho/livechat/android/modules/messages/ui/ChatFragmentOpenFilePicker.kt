/*
 * Shows a system chooser for the given intent from the host activity, with request code 0.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.content.Intent

internal fun ChatFragment.openFilePicker(intent: Intent) {
  activity?.let { it.startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 0) }
}
