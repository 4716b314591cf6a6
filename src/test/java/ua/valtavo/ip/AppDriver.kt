package ua.valtavo.ip

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.android.billingclient.api.BillingStandIn
import com.google.android.gms.ads.AdsStandIn
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import org.strongswan.android.logic.VpnStateService
import ua.valtavo.ip.activities.HomeActivity
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.model.MainServerModel
import ua.valtavo.ip.vpn.Constant

/** Runs the app under Robolectric as Android would: the tests' and the start's driver. */
object AppDriver {
    val app: ApplicationClass get() = RuntimeEnvironment.getApplication() as ApplicationClass

    /**
     * Resets the static state that outlives a test, activates the remote config (stubs' file with
     * [overrides]), installs the manifest's startup provider and lets the VPN service bind as on a device.
     */
    fun fresh(vararg overrides: Pair<String, String>, online: Boolean = true) {
        // The file's values come first and overrides last, so an override replaces a file entry
        // with the same key.
        @Suppress("UNCHECKED_CAST")
        val values = (Gson().fromJson(File("stubs/remote-config.json").readText(), Map::class.java) as Map<String, String>) + overrides
        // The merged map is written to a temporary file, which is deleted when the JVM exits.
        val file = File.createTempFile("remote-config", ".json").apply { deleteOnExit(); writeText(Gson().toJson(values)) }
        // The property is set before the fetch so that this fetch reads the merged file.
        System.setProperty("remoteconfig.file", file.path)
        val task = FirebaseRemoteConfig.getInstance().fetchAndActivate()
        // Blocks until the task completes, whether it succeeds or fails; a failed fetch is not
        // reported here.
        while (!task.isComplete) Thread.sleep(5)
        Constant.isVpnConnected = false
        Constant.mConnectionTimerRunning = false
        HomeActivity.isServerChanged = false
        HomeActivity.connectionCountDownTimer?.cancel()
        AdsStandIn.noFill.clear()
        AdsStandIn.showFails = false
        AdsStandIn.requests.clear()
        BillingStandIn.purchases.clear()
        setOnline(online)
        // The service is created once per call, and its binder is registered so that the app's
        // bindService to VpnStateService receives it.
        val service = Robolectric.buildService(VpnStateService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VpnStateService::class.java), service.onBind(null))
        // androidx.startup and ProcessLifecycleOwner outlive the test's application: start them
        // anew, forgetting the last test's activities
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Counters at zero with pauseSent and stopSent true leave the owner as if the process were
        // stopped, so the next started activity moves it to started again. The fields are found by
        // their names.
        val owner = ProcessLifecycleOwner.get()
        for (f in ProcessLifecycleOwner::class.java.declaredFields) {
            f.isAccessible = true
            when (f.name) {
                "startedCounter", "resumedCounter" -> f.setInt(owner, 0)
                "pauseSent", "stopSent" -> f.setBoolean(owner, true)
            }
        }
        // This must come after sInstance is cleared, and the authority must match the provider's
        // authority in the manifest.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "ua.valtavo.ip.androidx-startup")
    }

    /** The stand-in backend's server list. */
    fun servers(): MainServerModel = Gson().fromJson(File("stubs/backend/servers.json").readText(), MainServerModel::class.java)

    /** Home after the first run, with [servers] fetched. */
    fun home(servers: MainServerModel? = servers()): ActivityController<HomeActivity> {
        // Sets the first-run flags as they are after a completed first run.
        app.baseConfig.apply { langDone = true; welcomeDone = true; introDone = true }
        // Set before the activity is built, so the list, or null, is already there when Home
        // starts.
        app.serverResponseModel.value = servers
        // A null result makes VpnService.prepare report that consent is already given, so no
        // consent screen is started.
        ShadowVpnService.setPrepareResult(null)
        return Robolectric.buildActivity(HomeActivity::class.java).setup().also { runUntil(1000) }
    }

    /** Clicks the positive (or negative) button of the dialog on top. */
    fun answer(yes: Boolean) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        // Gives the click's work 3 s of app time.
        runUntil(3000)
    }

    /** Robolectric's network has no capabilities, so it is offline until given the internet. */
    fun setOnline(online: Boolean) {
        // Offline only skips adding the capability. It does not remove one that an earlier call in
        // the same test added.
        if (!online) return
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Launches the manifest's LAUNCHER activity. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /**
     * The intent needs an explicit component; otherwise the !! throws.
     */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /**
     * Runs the main looper for [ms] of app time while the app's threads run; with [done], until it
     * holds, waiting past [ms] (up to 20 s of real time) on threads that a slow machine holds up.
     */
    fun runUntil(ms: Long = 15_000, done: (() -> Boolean)? = null): Boolean {
        // Each pass sleeps 10 ms of real time and, while under [ms], advances the clock by 100 ms.
        // For example, ms = 1000 takes 10 passes. After [ms], the loop ends without [done]. With
        // [done], it idles without moving the clock until 20 s of real time have passed since the
        // call.
        val looper = shadowOf(Looper.getMainLooper())
        val realEnd = System.currentTimeMillis() + 20_000
        var t = 0L
        // [done] is checked before each pass, so no time passes if it already holds.
        while (done?.invoke() != true) {
            Thread.sleep(10)
            if (t < ms) looper.idleFor(Duration.ofMillis(100)) else if (done == null || System.currentTimeMillis() > realEnd) break else looper.idle()
            t += 100
        }
        // Without [done] the result is always true.
        return done?.invoke() ?: true
    }

    /** Runs until [from] starts an activity, then launches it. */
    fun next(from: Activity): Activity? {
        // Peek first, then take, so the intent is consumed. If nothing starts within 15 s of app
        // time, the result is null.
        runUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity?.let { start(it) }
    }
}
