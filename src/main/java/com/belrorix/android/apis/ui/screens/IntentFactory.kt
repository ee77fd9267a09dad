/*
 * Builds the Intents and Bundles that open the app's activities, and reads back the launch bundle
 * carried under the "LaunchBundleExtra" key. Screen navigation goes through createScreenIntent,
 * which starts from the MainActivity intent of createMainIntent and adds an action plus screen, id
 * and notification extras. startResponderScreen then adds the incident bundle and starts the
 * activity itself. attachLaunchBundle and createMainIntentWithPanic write the same extra key that
 * extractLaunchBundle reads. The object also stores and reads one boolean in the private
 * "prefs_auto_start_sos" preferences file.
 */
package com.belrorix.android.apis.ui.screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belrorix.android.apis.features.bootstrap.screens.BootstrapActivity
import com.belrorix.android.apis.features.permissions.ui.PermissionsActivity
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames

object IntentFactory {
    /**
     * Returns the intent unchanged when launchBundle is null; a null intent yields null either way
     * because of the safe call.
     */
    fun attachLaunchBundle(intent : Intent?, launchBundle: Bundle?) : Intent? {
        return if (launchBundle != null) intent?.putExtra("LaunchBundleExtra", launchBundle) else intent
    }

    fun createMainIntent(context: Context): Intent {
        return Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }
    /**
     * Nests a "ParametersBundle" extra holding BeginWith=CountdownEnd; FLAG_ACTIVITY_NEW_TASK lets
     * startActivity be called with a non-activity Context.
     */
    fun createPanicIntent(context: Context): Intent {
        return Intent(context, PanicActivity::class.java).apply {
            val bundle = Bundle()
            bundle.putString("BeginWith", "CountdownEnd")
            putExtra("ParametersBundle", bundle)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Treats an empty bundle like a missing one, so callers get either null or a bundle with at
     * least one key.
     */
    fun extractLaunchBundle(fromIntent : Intent?) : Bundle? {
        val bundle = fromIntent?.getBundleExtra("LaunchBundleExtra")
        return if (bundle == null || bundle.isEmpty) null else bundle
    }

    /**
     * Always attaches a launch bundle: "panic" is "now" when isPanic is true and "Sometime"
     * otherwise.
     */
    fun createMainIntentWithPanic(context: Context, isPanic: Boolean): Intent {
        return Intent(context, MainActivity::class.java).apply {
            val bundle = Bundle()

            bundle.putString("panic", if (isPanic) "now" else "Sometime")
            putExtra("LaunchBundleExtra", bundle)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }


    /**
     * The screen is stored as the enum constant's name string. fragmentParams is added only when
     * non-null, so otherwise the extra is absent rather than null.
     */
    fun createScreenIntent(context: Context, screenName: ScreenNames, missionId: Long, fromNotification: Boolean, fragmentParams: Bundle? = null) : Intent {
        return createMainIntent(context).setAction("com.belrorix.android.apis.ACTION_GO_TO_SCREEN").apply {
            putExtra("ScreenNameExtra", screenName.name)
            putExtra("MissionIdExtra", missionId)
            putExtra("fromNotificationExtra", fromNotification)
            if (fragmentParams != null) {
                putExtra("FragmentParamsExtra", fragmentParams)
            }
        }
    }
    fun createUserDataDisclosureIntent(context: Context) : Intent {
        return Intent(context, UserDataDisclosureActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }
    fun createPermissionsIntent(context: Context): Intent {
        val intent = Intent(context, PermissionsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return intent
    }

    fun setAutoStartSosEnabled(context: Context, isOn: Boolean) {
        val sharedPreferences = context.getSharedPreferences("prefs_auto_start_sos", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("key_auto_start_sos", isOn)
        editor.apply()
    }

    /**
     * Does nothing unless PermissionProfileResolver reports the responder role as enabled.
     */
    fun startResponderScreen(context: Context,orgId:Long,userId: Long,incidentId: Long,fromNotification: Boolean) {
        val canShowResponderRole = PermissionProfileResolver().isResponderRoleEnabled
        if (canShowResponderRole) {
            // incidentId fills the mission id extra and fromNotificationExtra is passed as true
            // here. The caller's fromNotification value travels only in the fragment params, under
            // "FromNotification".
            val intent = createScreenIntent(context, ScreenNames.RESPONDER, incidentId, true)
            val fragmentParams = createIncidentBundle(orgId, userId, incidentId)
            fragmentParams.putBoolean("FromNotification", fromNotification)
            intent.putExtra("FragmentParamsExtra", fragmentParams)
            // Assigning flags replaces the SINGLE_TOP flag set by createMainIntent with exactly
            // this pair; it does not add to it.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
    /**
     * Reads the file and key written by setAutoStartSosEnabled, and returns false when the key was
     * never written; that setter saves with apply(), which writes to disk asynchronously.
     */
    fun isAutoStartSosEnabled(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences("prefs_auto_start_sos", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean("key_auto_start_sos", false)
    }

    fun createBootstrapIntent(context: Context): Intent {
        val intent = Intent(context, BootstrapActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return intent
    }

    /**
     * Shares the org and user keys with createTestMessageBundle; only the third id key differs.
     */
    fun createIncidentBundle(orgId: Long, userId: Long, incidentId: Long) : Bundle {
        return Bundle().apply {
            putLong("OrgIdExtra", orgId)
            putLong("UserIdExtra", userId)
            putLong("IncidentIdExtra", incidentId)
        }
    }

    fun createTestMessageBundle(orgId: Long, userId: Long, testMessageId: Long) : Bundle {
        return Bundle().apply {
            putLong("OrgIdExtra", orgId)
            putLong("UserIdExtra", userId)
            putLong("TestMessageIdExtra", testMessageId)
        }
    }

    /**
     * setFlags replaces any other flags. Unlike createPanicIntent, this intent carries no
     * parameters bundle.
     */
    fun createPanicTaskIntent(context: Context): Intent {
        return Intent(context, PanicActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    }

}
