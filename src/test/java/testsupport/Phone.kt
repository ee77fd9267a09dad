package testsupport

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** Runs the main looper with its clock beside the real one, as on a phone, until [done] holds (at most [ms]). */
fun runUntil(ms: Long, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + ms
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
    return done()
}

/**
 * As on a phone: the app's process is named after its package (WorkManager runs work only there), and its network
 * works (Android validated it), as WorkManager's network constraint asks.
 */
fun runAsOnAPhone(context: Context) {
    context.applicationInfo.processName = context.packageName
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
}
