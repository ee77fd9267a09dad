package notificationprefs

import android.content.Context
import com.belrorix.android.apis.model.storage.Prefs

/**
 * Whether the shell service keeps its permanent notification shown. On unless the user turned it
 * off in the settings.
 */
object PermanentNotificationSettings {
    private const val KEY = "PermanentNotificationEnabled"

    fun isEnabled(context: Context): Boolean = Prefs.read(context, KEY, true)

    fun setEnabled(context: Context, enabled: Boolean) = Prefs.write(context, KEY, enabled)
}
