/*
 * Keeps one list of permission values that the adapter draws and that refresh rebuilds in onResume
 * and after every system permission answer, so the screen also picks up grants made on settings
 * pages that return no result. A row's button goes through request, which marks and stores the
 * entry as asked before it opens either the system dialog or a settings page. onContinue stores
 * every entry as seen before leaving. onCreate must run first, because refresh reads the util and
 * the continue button that it sets up.
 */
package com.belrorix.android.apis.features.permissions.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.permissions.model.PermissionEntry
import com.belrorix.android.apis.features.permissions.model.PermissionValue
import com.belrorix.android.apis.features.permissions.utils.PermissionValuesUtil
import com.belrorix.android.apis.ui.permissions.PermissionManager
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.sydalio.android.ViewHooks
import strings.resolveString

/**
 * Asks for the permissions the app needs: one row per permission with why it is needed and a
 * button that asks for it (or opens the setting that grants it). Continue is possible once no
 * mandatory permission is missing; it goes on to the bootstrap with the launch bundle, or, when
 * opened from the settings ("settings" extra), just closes.
 */
class PermissionsActivity : AppCompatActivity() {

    private lateinit var permissionValuesUtil: PermissionValuesUtil
    /**
     * Replaced as a whole by each refresh; the adapter reads it by position, and request and
     * onContinue store it back through the util.
     */
    private var values: List<PermissionValue> = emptyList()
    private lateinit var continueButton: Button

    /**
     * Each getView call sets every part of the row, including the button's visibility, because
     * convertView may be a row last bound to another permission.
     */
    private val adapter = object : BaseAdapter() {
        override fun getCount() = values.size
        override fun getItem(position: Int) = values[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val value = values[position]
            val view = convertView ?: layoutInflater.inflate(R.layout.permission_entry_item, parent, false)
            // Read once so the status icon and the button agree; a granted mandatory entry shows
            // the granted icon and no button, since granted is tested first.
            val granted = value.isGranted()
            view.findViewById<ImageView>(R.id.permissionIconImageView).setImageResource(value.entry.icon)
            view.findViewById<TextView>(R.id.permissionTitleTextView).text = resolveString(value.entry.title)
            view.findViewById<TextView>(R.id.permissionMessageTextView).text = resolveString(value.entry.message)
            view.findViewById<ImageView>(R.id.permissionStatusImageView).setImageResource(
                when {
                    granted -> R.drawable.ic_granted_permission
                    value.isMandatory() -> R.drawable.ic_mandatory_permission
                    else -> R.drawable.ic_recommended_permission
                }
            )
            view.findViewById<Button>(R.id.permissionGrantButton).apply {
                text = resolveString(value.entry.granted)
                visibility = if (granted) View.GONE else View.VISIBLE
                // Set again on every bind so a reused row asks for the permission it now shows.
                setOnClickListener { request(value) }
            }
            return view
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewHooks.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions_layout)
        permissionValuesUtil = PermissionValuesUtil(this)
        findViewById<TextView>(R.id.permissionsTitleTextView).text = resolveString(R.string.permissionsTitle)
        // The adapter is attached while the list is still empty; rows appear when onResume runs
        // refresh.
        findViewById<ListView>(R.id.permissionsListView).adapter = adapter
        continueButton = findViewById<Button>(R.id.permissionsContinueButton).apply {
            text = resolveString(R.string.continueButton)
            setOnClickListener { onContinue() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, which is how a choice made on a settings page opened
        // by request shows up here.
        refresh()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result goes to PermissionManager first, then the rows and the continue button are
        // rebuilt from the new grant state.
        PermissionManager.instance.onRequestPermissionsResult(requestCode, permissions, grantResults)
        refresh()
    }

    private fun refresh() {
        // Each value re-reads its state from this context before sorting, so the order, as
        // PermissionValue's ordering defines it, reflects current grants.
        values = permissionValuesUtil.getPermissionValues().onEach { it.update(this) }.sorted()
        adapter.notifyDataSetChanged()
        // Continue stays disabled while any mandatory entry is not granted: with foreground
        // location denied it is off, and it turns on once that is granted.
        continueButton.isEnabled = values.none { it.isMandatoryNotGranted() }
    }

    private fun request(value: PermissionValue) {
        // Read before the flag is set, so the first tap still goes to the system dialog; the flag
        // is stored at once, so a later tap sees it even after the activity is recreated.
        val askedBefore = value.wasRequested
        value.wasRequested = true
        permissionValuesUtil.save(values)
        when (value.entry) {
            // Location services and battery optimisation are settings rather than runtime
            // permissions, so each opens its own system page and onResume picks up the outcome.
            PermissionEntry.LOCATION_SERVICES -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            PermissionEntry.DISABLE_BATTERY_OPTIMIZATION -> startActivity(
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName"))
            )
            else ->
                // Once asked and no longer explained by the system, only the app's settings grant it.
                if (askedBefore && value.permissions.none { it.second.isRelational }) {
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
                } else {
                    // Asks only for the permissions of this entry that are still missing; the
                    // answer arrives in onRequestPermissionsResult.
                    requestPermissions(value.getNotGrantedPermissions(this).toTypedArray(), REQUEST_CODE)
                }
        }
    }

    private fun onContinue() {
        // Clearing isNew on every entry and storing it means a missing recommended permission no
        // longer makes needToOpenPermissionsActivity true; only missing mandatory ones still do.
        permissionValuesUtil.save(values.onEach { it.isNew = false })
        // Without the extra the flag is false, so the normal path starts the bootstrap and passes
        // on the launch bundle this activity received.
        if (!intent.getBooleanExtra(EXTRA_FROM_SETTINGS, false)) {
            startActivity(
                IntentFactory.attachLaunchBundle(
                    IntentFactory.createBootstrapIntent(this), IntentFactory.extractLaunchBundle(intent)
                )
            )
        }
        // Finishes in both cases, so this screen is not left on the back stack.
        finish()
    }

    companion object {
        private const val REQUEST_CODE = 7
        /**
         * Boolean extra; when true, Continue only closes the screen instead of starting the
         * bootstrap.
         */
        private const val EXTRA_FROM_SETTINGS = "settings"
    }
}
