package intents

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * A PendingIntent that starts the service the intent names.
 */
object PendingIntentFactory {

    fun create(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent =
        PendingIntent.getService(context, requestCode, intent, flags)
}
