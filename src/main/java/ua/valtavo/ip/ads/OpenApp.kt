/*
 * App-open ad controller. After initialize, it tracks the current activity through the activity
 * callbacks and watches the process lifecycle. When the app returns to the foreground, onStart
 * shows the preloaded ad, unless a show is already running, an interstitial is up or has just
 * closed, the splash is in front, or the user is subscribed. Each ad is used once: dismissing it
 * or failing to show it clears it and starts the next load.
 */
package ua.valtavo.ip.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import ua.valtavo.ip.R
import ua.valtavo.ip.activities.SplashActivity
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.extensions.isNetworkAvailable

/** App-open ad: shown when the app comes back to the front, unless a full-screen ad is up or just closed. */
object OpenApp : DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {
    private var app: Application? = null
    private var appOpenAd: AppOpenAd? = null
    private var isLoading = false
    private var isShowing = false
    private var currentActivity: Activity? = null

    fun initialize(application: Application) {
        // Calling again with the same Application does nothing. A different one resets the state
        // and registers the callbacks again.
        if (app === application) return
        app = application
        appOpenAd = null
        isLoading = false
        isShowing = false
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        load()
    }

    private fun load() {
        val context = app ?: return
        // At most one load runs at a time, and a stored ad is never replaced. Offline or
        // subscribed users get no load at all.
        if (isLoading || appOpenAd != null || !context.isNetworkAvailable() || context.baseConfig.isSubscribed) return
        isLoading = true
        AppOpenAd.load(context, context.getString(R.string.APP_OPEN_AD_UNIT_ID), AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoading = false
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    isLoading = false
                }
            })
    }

    /**
     * Called when the whole process moves to the foreground, not on every activity start.
     */
    override fun onStart(owner: LifecycleOwner) {
        val activity = currentActivity
        val ad = appOpenAd
        if (activity == null || ad == null || isShowing || isInterstitialBusy() ||
            activity is SplashActivity || activity.baseConfig.isSubscribed
        ) {
            // Even when nothing is shown, a load is tried so the next foregrounding has an ad
            // ready.
            load()
            return
        }
        // Set before show, so another onStart during the ad cannot show it twice.
        isShowing = true
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = done()
            override fun onAdFailedToShowFullScreenContent(adError: AdError) = done()

            fun done() {
                // The ad is dropped after a single use, and a fresh one is requested.
                appOpenAd = null
                isShowing = false
                load()
            }
        }
        ad.show(activity)
    }

    override fun onActivityStarted(activity: Activity) { currentActivity = activity }
    override fun onActivityResumed(activity: Activity) { currentActivity = activity }
    /**
     * Only the tracked activity is cleared, so destroying an older activity leaves the current one
     * in place.
     */
    override fun onActivityDestroyed(activity: Activity) { if (currentActivity === activity) currentActivity = null }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
