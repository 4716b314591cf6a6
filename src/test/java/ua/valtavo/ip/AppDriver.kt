package ua.valtavo.ip

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.startup.InitializationProvider
import com.android.billingclient.api.BillingStandIn
import com.google.android.gms.ads.AdsStandIn
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Runs the app under Robolectric as Android would: the tests' and the start's driver. */
object AppDriver {
    val app: ApplicationClass get() = RuntimeEnvironment.getApplication() as ApplicationClass

    /** Resets the stand-ins' static state and installs the manifest's startup provider. */
    fun fresh(remoteConfig: String = "stubs/remote-config.json", online: Boolean = true) {
        System.setProperty("remoteconfig.file", remoteConfig)
        AdsStandIn.fill = true
        AdsStandIn.showFails = false
        AdsStandIn.requests.clear()
        BillingStandIn.purchases.clear()
        setOnline(online)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "ua.valtavo.ip.androidx-startup")
    }

    /** Robolectric's network has no capabilities, so it is offline until given the internet. */
    fun setOnline(online: Boolean) {
        if (!online) return
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Launches the manifest's LAUNCHER activity. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Runs the main looper, and lets the app's threads run, until [done] or [ms] of app time. */
    fun runUntil(ms: Long = 15_000, done: () -> Boolean = { false }): Boolean {
        var t = 0L
        while (!done() && t < ms) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            t += 100
        }
        return done()
    }

    /** Runs until [from] starts an activity, then launches it. */
    fun next(from: Activity, ms: Long = 15_000): Activity? {
        runUntil(ms) { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity?.let { start(it) }
    }
}
