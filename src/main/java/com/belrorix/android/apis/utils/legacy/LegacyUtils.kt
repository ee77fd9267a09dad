/*
 * Builds and starts ACTION_VIEW intents that open a map or navigation app, either at a
 * latitude/longitude pair or at a free-text destination, and checks whether a package is
 * installed. openNavigation and navigateTo each choose a URI format per NavigationApp and
 * sometimes pin a package or activity class. For OTHER, both put a saddr parameter from
 * LocationFacade's best location before daddr. Both add FLAG_ACTIVITY_NEW_TASK. openNavigation
 * hands the start to JobManager.runMain, while navigateTo calls startActivity on the caller's
 * thread.
 */
package com.belrorix.android.apis.utils.legacy

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.utils.threading.JobManager
import uri.UriBuilderUtils

@Suppress("unused")
object LegacyUtils {
    private fun startIntent(context: Context, intent: Intent) {
        context.startActivity(intent)
    }

    /**
     * The string is passed to getPackageInfo as a package name. A missing package throws
     * NameNotFoundException, which becomes false; any other exception still propagates.
     */
    fun isPackageInstalled(uri: String, context: Context): Boolean = try {
        context.packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    enum class NavigationApp {
        GMAPS,
        GOOGLE_NAVIGATION,
        WAZE,
        OTHER,
    }

    fun openNavigation(navApp: NavigationApp, latitude: Double, longitude: Double, context: Context) {
        // The empty Intent is always replaced, because the when covers all four NavigationApp
        // values.
        var intent = Intent()
        when (navApp) {
            NavigationApp.GMAPS -> {
                // The doubles are concatenated unencoded, so 51.5 and -0.12 give
                // "geo:0.0,0.0?q=51.5,-0.12".
                val query =
                    "geo:0.0,0.0?q=" + latitude + "," + longitude
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(query))
                // This pins an explicit component, so the intent resolves only if that package and
                // activity exist.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
            }

            NavigationApp.GOOGLE_NAVIGATION -> {
                // No package is set, so any app registered for the google.navigation scheme can
                // handle it.
                val uri = "google.navigation:ll=" + latitude + "," + longitude
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            }

            NavigationApp.WAZE -> {
                var address = Uri.parse("https://waze.com/ul")
                // appendQueryParameter percent-encodes the comma, so the query becomes
                // ll=51.5%2C-0.12&navigate=yes.
                address = address.buildUpon().appendQueryParameter("ll", "$latitude,$longitude")
                    .appendQueryParameter("navigate", "yes").build()
                intent = Intent(Intent.ACTION_VIEW, address)
                intent.setPackage("com.waze")
            }

            NavigationApp.OTHER -> {
                var uri: Uri.Builder = Uri.parse("https://maps.google.com/maps").buildUpon()
                // The builder returned by appendLocation replaces uri, so saddr is written before
                // daddr.
                uri = LocationFacade.get(context).bestLocation().let { UriBuilderUtils.appendLocation(uri, "saddr", it) }
                uri = uri.appendQueryParameter("daddr", "$latitude,$longitude")
                intent = Intent(Intent.ACTION_VIEW, uri.build())
            }

        }
        // NEW_TASK lets a non-Activity Context, such as an application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        JobManager.runMain { startIntent(context, intent) }
    }


    @SuppressLint("DefaultLocale")
    fun navigateTo(navApp: NavigationApp, toDestination: String, context: Context) {
        // Flags and action are set up front and the data is set after the when, so each branch
        // only has to assign uri once.
        val intent = Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(Intent.ACTION_VIEW)
        val uri: Uri

        when (navApp) {
            NavigationApp.OTHER -> {
                var dataUri: Uri.Builder = Uri.Builder().scheme("https")
                    .authority("maps.google.com").appendPath("maps")
                dataUri = LocationFacade.get(context).bestLocation().let { UriBuilderUtils.appendLocation(dataUri, "saddr", it) }
                // The free-text destination is percent-encoded by the builder, so "Main St"
                // becomes daddr=Main%20St.
                dataUri = dataUri.appendQueryParameter("daddr", toDestination)
                uri = dataUri.build()
            }

            NavigationApp.GMAPS -> {
                intent.setPackage("com.google.android.apps.maps")
                // The string is concatenated before parsing, so Uri.encode is needed here: "Main
                // St" becomes geo:0,0?q=Main%20St.
                uri = Uri.parse("geo:0,0?q=" + Uri.encode(toDestination))
            }

            NavigationApp.GOOGLE_NAVIGATION -> {
                intent.setPackage("com.google.android.apps.maps")
                uri = Uri.parse("google.navigation:q=" + Uri.encode(toDestination))
            }

            NavigationApp.WAZE -> {
                val dataUri = Uri.Builder().scheme("waze").authority("")
                uri = dataUri.appendQueryParameter("q", toDestination).build()
            }
        }

        intent.setData(uri)
        context.startActivity(intent)
    }
}
