/*
 * Manages two interstitial ad slots through one shared instance: a standard slot loaded from the
 * ad unit id in resources, and a priority slot loaded from an id the caller passes in. Loading
 * fills a slot asynchronously. Showing a filled slot first raises a fullscreen loading dialog and
 * attaches a full-screen callback, then shows the ad one second later, but only if the app process
 * is resumed. The callbacks clear the slot, dismiss the dialog, may start a reload and release the
 * recent-closed flag one second later. The slots and the dialog on the instance, and failCounter
 * on the companion, are state shared by every call.
 */
package ua.valtavo.ip.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import ua.valtavo.ip.R
import ua.valtavo.ip.extensions.isNetworkAvailable

@Suppress("MemberVisibilityCanBePrivate")
class NewInterstitialAdClass {
    /**
     * Standard ad slot. It is null until a load succeeds and is set back to null when the ad is
     * dismissed or fails to show, so a non-null value means an ad is ready.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Priority ad slot, filled only by loadInterstitialAdPriority. It is cleared as soon as its ad
     * appears, not when the ad is dismissed.
     */
    var interstitialAdPriority: InterstitialAd? = null

    private val logTag = "interstitialAdFlow"
    /**
     * The single loading dialog that covers the screen from scheduling a show until shortly after
     * the ad appears. It becomes null only when dismissLoadingDialog actually dismisses it.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Reset to false when a show is scheduled, and set true once the ad either appears or fails to
     * appear.
     */
    private var someOpPerformed = false

    companion object {
        /**
         * Count of consecutive failed standard loads. It lives in the companion, so it is shared
         * process-wide.
         */
        var failCounter = 0

        @Volatile
        private var instance: NewInterstitialAdClass? = null

        fun getInstance(): NewInterstitialAdClass =
            instance ?: synchronized(this) {
                instance ?: NewInterstitialAdClass().also { instance = it }
            }
    }

    /**
     * Starts an asynchronous load into the standard slot. It returns early when an ad is already
     * held, so calling it never replaces a ready ad.
     */
    fun loadSimpleInterstitialAd(context: Context) {
        showInterstitialAdLog("Loading Ad ...")
        this@NewInterstitialAdClass.apply {
            if (mInterstitialAd != null)
                return

            showInterstitialAdLog("Loading Ad 1...")
            InterstitialAd.load(
                context,
                context.getString(R.string.INTERSTITIAL_AD_UNIT_ID),
                AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = ad
                        showInterstitialAdLog("Ad successfully loaded")
                    }

                    // Trace: the first failure moves failCounter from 0 to 1 and retries, and the
                    // second moves it from 1 to 2 and retries. The third failure resets it to 0
                    // with no retry, so one call leads to at most three load attempts.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        mInterstitialAd = null
                        // Retry up to two times before resetting the counter
                        if (failCounter < 2) {
                            failCounter++
                            loadSimpleInterstitialAd(context)
                        } else {
                            failCounter = 0
                        }
                        showInterstitialAdLog("Ad failed to load because $adError")
                    }
                })
        }
    }

    /**
     * Loads the given ad unit id into the priority slot, with no retry and no check for an ad
     * already held, so a later successful load overwrites the slot.
     */
    fun loadInterstitialAdPriority(context: Context, adId: String) {
        InterstitialAd.load(
            context,
            adId,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAdPriority = ad
                    showInterstitialAdLog("High Ad successfully loaded")
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    showInterstitialAdLog("High Ad failed to load because $adError")
                }
            })
    }

    private fun showInterstitialAdLog(str: String) {
        Log.d(logTag, str)
    }

    /**
     * Shows the standard ad. With no network it returns at once and calls no listener, and with an
     * empty slot it calls failListener immediately. closeListener runs on dismissal, failListener
     * on a show failure and showListener when the ad appears.
     */
    fun showSimpleInterstitialAdNew(
        activity: Activity,
        closeListener: (() -> Unit)? = null,
        failListener: (() -> Unit)? = null,
        showListener: (() -> Unit)? = null
    ) {
        showInterstitialAdLog("Showing Ad ...")
        activity.apply {
            this@NewInterstitialAdClass.apply {
                if (!isNetworkAvailable())
                    return

                // Inside run the receiver is the held ad, so fullScreenContentCallback and show
                // below act on it. The callback is attached before show is scheduled.
                mInterstitialAd?.run {

                    showLoadingDialog(activity)
                    showInterstitialAdLog("Ad is not null , Calling show and setting listener ...")

                    fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            showInterstitialAdLog("Ad closed by user")
                            // The slot must be cleared before reloading, because
                            // loadSimpleInterstitialAd returns early while the used ad is still
                            // held.
                            mInterstitialAd = null

                            loadSimpleInterstitialAd(activity)
                            setInterstitialAdOnScreen(false)
                            closeListener?.invoke()

                            // Releases the recent-closed flag one second after dismissal; the flag
                            // was set when the loading dialog went up.
                            Handler(Looper.myLooper()!!).postDelayed(
                                {
                                    setInterstitialRecentClosed(false)
                                }, 1000
                            )
                        }

                        override fun onAdFailedToShowFullScreenContent(error: AdError) {
                            showInterstitialAdLog("Ad failed to show")
                            someOpPerformed = true
                            // Same clearing and reload as on dismissal, so the next show call can
                            // find a fresh ad.
                            mInterstitialAd = null
                            loadSimpleInterstitialAd(activity)
                            failListener?.invoke()


                            /**
                             * -- HIDE loadingDialog --
                             */
                            dismissLoadingDialog()

                            Handler(Looper.myLooper()!!).postDelayed(
                                {
                                    setInterstitialRecentClosed(false)
                                }, 1000
                            )
                        }

                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()
                            setInterstitialAdOnScreen(true)

                            showInterstitialAdLog("Ad successfully showed")
                            someOpPerformed = true
                            /**
                             * -- HIDE loadingDialog --
                             */
                            showListener?.invoke()
                            // The loading dialog is removed only one second after the ad reports
                            // that it is showing.
                            Handler().postDelayed(
                                {
                                    dismissLoadingDialog()
                                }, 1_000
                            )
                        }
                    }

                    // Reset before the delayed show; the callbacks above set it true again.
                    someOpPerformed = false
                    // A one-second gap separates raising the dialog from showing the ad. If the
                    // process is not resumed by then, the ad stays in the slot for a later call,
                    // the dialog is dropped and the flag is released at once.
                    Handler().postDelayed({
                        /**
                         * -- Check your app is on foreground
                         * otherwise don't show the ad --
                         */
                        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            show(activity)
                        } else {
                            dismissLoadingDialog()
                            setInterstitialRecentClosed(false)
                        }
                    }, 1000)
                } ?: run {
                    // With nothing to show, failListener is called at once so the caller can carry
                    // on.
                    showInterstitialAdLog("Ad is null , not showing ...")
                    failListener?.invoke()
                }
            }
        }

    }

    /**
     * Shows the priority ad. When loadAgain is true, a dismissal, a show failure or an empty slot
     * each start a new priority load with adIDLow. With an empty slot, failListener is not called.
     */
    fun showPriorityInterstitialAdNew(
        activity: Activity,
        loadAgain: Boolean = false,
        adIDLow: String,
        closeListener: (() -> Unit)? = null,
        failListener: (() -> Unit)? = null,
        showListener: (() -> Unit)? = null
    ) {
        showInterstitialAdLog("Showing priority Ad ...")
        activity.apply {
            this@NewInterstitialAdClass.apply {
                if (!isNetworkAvailable())
                    return

                interstitialAdPriority?.run {

                    showLoadingDialog(activity)
                    showInterstitialAdLog("priority Ad is not null , Calling show and setting listener ...")

                    fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            showInterstitialAdLog("priority Ad closed by user")
                            setInterstitialAdOnScreen(false)
                            // Already null by this point, since onAdShowedFullScreenContent clears
                            // the slot first.
                            interstitialAdPriority = null
                            closeListener?.invoke()
                            if (loadAgain)
                                loadInterstitialAdPriority(activity, adIDLow)

                            Handler(Looper.myLooper()!!).postDelayed({
                                setInterstitialRecentClosed(false)
                            }, 1_000)
                        }

                        override fun onAdFailedToShowFullScreenContent(error: AdError) {
                            someOpPerformed = true
                            interstitialAdPriority = null
                            showInterstitialAdLog("priority Ad failed to show")
                            failListener?.invoke()

                            /**
                             * -- HIDE loadingDialog --
                             */
                            dismissLoadingDialog()

                            if (loadAgain)
                                loadInterstitialAdPriority(activity, adIDLow)


                            Handler(Looper.myLooper()!!).postDelayed({
                                setInterstitialRecentClosed(false)
                            }, 1_000)

                        }

                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()
                            setInterstitialAdOnScreen(true)

                            showInterstitialAdLog("priority Ad successfully showed")
                            // Cleared as soon as the ad appears, so this same ad cannot be shown
                            // again while it is still on screen.
                            interstitialAdPriority = null // Ad showed , Nullify the ad instance
                            someOpPerformed = true
                            /**
                             * -- HIDE loadingDialog --
                             */
                            showListener?.invoke()
                            Handler().postDelayed({
                                dismissLoadingDialog()
                            }, 1000)
                        }
                    }

                    someOpPerformed = false
                    // Same one-second, foreground-checked show as in the standard path.
                    Handler().postDelayed({

                        /**
                         * -- Check your app is on foreground
                         * otherwise don't show the ad --
                         */
                        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            show(activity)
                        } else {
                            dismissLoadingDialog()
                            setInterstitialRecentClosed(false)
                        }
                    }, 1000)
                } ?: run {
                    // Empty slot: the only action is a reload, and only if loadAgain is set.
                    if (loadAgain)
                        loadInterstitialAdPriority(activity, adIDLow)
                }
            }
        }

    }

    /**
     * Sets the recent-closed flag to true before the dialog goes up. Each show path releases it
     * later: one second after dismissal or failure, or at once when the app was not resumed.
     */
    private fun showLoadingDialog(activity: Activity) {
        setInterstitialRecentClosed(true)

        // A new fullscreen, non-cancelable dialog is made on each call; an earlier one still in
        // the window manager (its window may have no token yet) is dismissed first.
        if (loadingDialog?.window?.decorView?.parent != null) loadingDialog?.dismiss()
        loadingDialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(R.layout.dialog_resume_loading)
        }
        // Non-cancelable, so the back key cannot remove the dialog while the ad is pending.
        loadingDialog?.setCancelable(false)
        if (!loadingDialog!!.isShowing) {
            loadingDialog?.show()
        }
    }

    /**
     * Dismisses the dialog only when its window has a token and it is showing. In any other case
     * the reference is kept, and showLoadingDialog checks the window's parent before replacing it.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.window?.decorView?.windowToken?.let {
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
                loadingDialog = null
            }
        }
    }


}
