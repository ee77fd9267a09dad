package testsupport

import android.app.Application
import android.os.Looper
import app.core.AppSettingsStore
import app.sip.SipServiceImpl
import com.google.firebase.FirebaseApp
import com.pelberen.sdk.models.SettingsModel
import com.pelberen.sdk.models.sip.RegisterState
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import pjsip.adapter.PjSipAdapter
import sdk.core.PelbeRenSdk
import java.lang.reflect.Proxy

/**
 * Robolectric keeps static state from test to test: drops the SDK an earlier test built (and the
 * [more] singletons a test names), so this test builds it on its own application.
 */
fun freshSdk(vararg more: Class<*>) {
    FakeAndroidKeyStore.install()
    clearEventBuses()
    for (owner in listOf(PelbeRenSdk::class.java, SipServiceImpl::class.java, PjSipAdapter::class.java,
            AppSettingsStore::class.java, app.call.AppServices::class.java, app.login.AppServices::class.java) + more) {
        clearSingleton(owner, "instance")
    }
}

/** The services a test's SDK started stay in the process; later tests build their own. */
fun dropSdkServices() {
    clearEventBuses()
    clearSingleton(app.login.NetworkMonitorImpl::class.java, "instance")
    clearSingleton(app.login.NetKeeperControllerImpl::class.java, "instance")
}

/** Runs the main looper until [done] holds or five seconds pass, as background threads need. */
fun waitFor(done: () -> Boolean) {
    for (i in 0 until 50) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(100)
    }
}

/** The SDK started on [context] with its SIP domain on this machine, and "alice" registered through the pjsua2 stack. */
fun startRegisteredSdk(context: Application): PelbeRenSdk {
    FirebaseApp.initializeApp(context)
    val listener = Proxy.newProxyInstance(PelbeRenSdk::class.java.classLoader, arrayOf(PelbeRenSdk.Listener::class.java)) { _, _, _ -> null } as PelbeRenSdk.Listener
    val sdk = PelbeRenSdk.getInstance(context)
    sdk.initialize(context, SettingsModel().apply {
        registerDomain = "localhost"; proxyDomain = "localhost"; wssUrl = "http://127.0.0.1:9/"
    }, listener)
    val store = AppSettingsStore.getInstance(context)
    store.updateAccount("org", "alice", "pw", "Alice", "token", "map")
    val sip = SipServiceImpl.getInstance(context)
    waitFor { sip.registerState != RegisterState.NotRegistered }
    sip.resume()
    store.setDisplayNameAndPriority("Alice A", 2)
    waitFor { sip.registerState == RegisterState.Registered }
    assertEquals(RegisterState.Registered, sip.registerState)
    return sdk
}
