package com.belrorix.android.apis.features.common

import android.content.Intent
import android.net.Uri

/**
 * Intents that hand a mail to the user's mail app.
 */
object Mail {
    fun sendTextMail(subject: String, text: String, recipients: Array<String>): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, recipients)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
}
