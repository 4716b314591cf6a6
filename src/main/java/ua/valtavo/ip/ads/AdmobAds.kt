package ua.valtavo.ip.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import ua.valtavo.ip.R
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.extensions.beGone
import ua.valtavo.ip.extensions.beVisible
import ua.valtavo.ip.extensions.isNetworkAvailable

enum class BannerState { LOADED, FAILED }

/** The splash interstitial, or none when both units failed, and how far it got. */
class ApInterstitialAd(val interstitialAd: InterstitialAd?) {
    /**
     * Starts LOADED, moves to SHOWING when shown, then to DONE. checkInterSplashPriorityFail
     * treats LOADED as never shown.
     */
    var state = State.LOADED

    enum class State { LOADED, SHOWING, DONE }
}

/**
 * Shared by every ad in the process. The app-open ad reads both through isInterstitialBusy.
 */
private var interstitialAdOnScreen = false
/**
 * Only setInterstitialRecentClosed changes it, so whoever sets it true must reset it.
 */
private var interstitialRecentClosed = false

fun setInterstitialAdOnScreen(onScreen: Boolean) { interstitialAdOnScreen = onScreen }
fun setInterstitialRecentClosed(recentClosed: Boolean) { interstitialRecentClosed = recentClosed }

/** A full-screen ad is up or has just closed: no app-open ad now. */
internal fun isInterstitialBusy() = interstitialAdOnScreen || interstitialRecentClosed

/**
 * A getter, so each read builds a fresh request.
 */
private val request get() = AdRequest.Builder().build()

fun showBannerAdmob(container: FrameLayout, activity: Activity, adId: String, callback: (BannerState) -> Unit) {
    val adView = AdView(activity)
    adView.adUnitId = adId
    adView.setAdSize(AdSize.BANNER)
    adView.adListener = object : AdListener() {
        override fun onAdLoaded() = callback(BannerState.LOADED)
        override fun onAdFailedToLoad(adError: LoadAdError) = callback(BannerState.FAILED)
    }
    // The old banner is removed so the container holds a single ad.
    container.removeAllViews()
    container.addView(adView)
    adView.loadAd(request)
}

/** Loads the high unit, then the low one if it fails; the callback always gets an ApInterstitialAd. */
fun loadInterSplashPriority(activity: Activity, hAdId: String, lAdId: String, callback: (ApInterstitialAd) -> Unit) {
    // The high unit's fallback loads the low unit. The low unit has none, so its failure yields
    // ApInterstitialAd(null). If high fails and low loads, the callback gets the low ad once.
    fun load(adId: String, fallback: (() -> Unit)?) = InterstitialAd.load(activity, adId, request, object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) = callback(ApInterstitialAd(ad))
        override fun onAdFailedToLoad(adError: LoadAdError) = fallback?.invoke() ?: callback(ApInterstitialAd(null))
    })
    load(hAdId) { load(lAdId, null) }
}

/** Shows the splash ad; [next] runs once after it closes, fails to show, or when there is none. */
fun showInterSplashPriorityAd(activity: Activity, ad: ApInterstitialAd, next: () -> Unit, fail: () -> Unit) {
    val interstitial = ad.interstitialAd
    if (interstitial == null) {
        // With no ad, fail and then next run at once, in that order.
        ad.state = ApInterstitialAd.State.DONE
        fail()
        next()
        return
    }
    ad.state = ApInterstitialAd.State.SHOWING
    interstitial.fullScreenContentCallback = object : FullScreenContentCallback() {
        // While it shows, the app-open ad stays back.
        override fun onAdShowedFullScreenContent() = setInterstitialAdOnScreen(true)
        override fun onAdDismissedFullScreenContent() = finish(null)
        override fun onAdFailedToShowFullScreenContent(adError: AdError) = finish(fail)

        // Dismissed or failed to show, state and flag are reset before next runs. The failed
        // callback runs only on a show failure.
        fun finish(failed: (() -> Unit)?) {
            ad.state = ApInterstitialAd.State.DONE
            setInterstitialAdOnScreen(false)
            failed?.invoke()
            next()
        }
    }
    interstitial.show(activity)
}

/** Called as the splash resumes: a splash ad held back while the app was not in front is dropped, and the splash moves on. */
fun checkInterSplashPriorityFail(activity: Activity, ad: ApInterstitialAd?, next: () -> Unit) {
    // Only an ad still LOADED, never shown, is dropped. SHOWING or DONE ads are left alone, so
    // next does not run twice.
    if (ad?.state == ApInterstitialAd.State.LOADED) {
        ad.state = ApInterstitialAd.State.DONE
        next()
    }
}

/** Loads one native ad; the callback gets null when offline or when the load fails. */
fun loadAndReturnAd(context: Context, adId: String, callback: (NativeAd?) -> Unit) {
    // Offline, no request is made and the answer is null at once.
    if (!context.isNetworkAvailable()) {
        callback(null)
        return
    }
    AdLoader.Builder(context, adId)
        .forNativeAd { callback(it) }
        .withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) = callback(null)
        })
        .build()
        .loadAd(request)
}

/** The high unit first, the low one if it fails; [onAdLoad] gets the ad and "high", "low" or "none". */
fun loadHighOrLowNativeAd(context: Context, hAdUnitId: String, lAdUnitId: String, onAdLoad: (NativeAd?, String) -> Unit) {
    // If high fails and low loads, the result is (low ad, "low"). If both fail, it is (null,
    // "none").
    loadAndReturnAd(context, hAdUnitId) { high ->
        if (high != null) onAdLoad(high, "high")
        else loadAndReturnAd(context, lAdUnitId) { low -> onAdLoad(low, if (low != null) "low" else "none") }
    }
}

/** Renders [ad] with [layoutRes] into [frame]. */
fun showLoadedNativeAd(activity: Activity, frame: FrameLayout, layoutRes: Int, ad: NativeAd) {
    // The layout root must be a NativeAdView holding ad_headline, ad_body and ad_call_to_action
    // TextViews.
    val adView = activity.layoutInflater.inflate(layoutRes, frame, false) as NativeAdView
    adView.findViewById<TextView>(R.id.ad_headline).text = ad.headline
    adView.findViewById<TextView>(R.id.ad_body).text = ad.body
    adView.findViewById<TextView>(R.id.ad_call_to_action).text = ad.callToAction
    // Set after the texts are filled, tying these views to the ad for clicks and impressions.
    adView.nativeAd = ad
    frame.removeAllViews()
    frame.addView(adView)
    frame.beVisible()
}

/**
 * Keyed by ad unit id and kept for the life of the process.
 */
private val interstitials = HashMap<String, NewInterstitialAdClass>()

/** Each interstitial unit keeps its own ad. */
private fun interstitialFor(adId: String) = interstitials.getOrPut(adId) { NewInterstitialAdClass() }

fun loadAdmobInterstitial(activity: Activity, adId: String) = interstitialFor(adId).loadInterstitialAdPriority(activity, adId)

/** Shows the unit's ad, then [onClose]; [onFail] when none is loaded or it fails to show. */
fun showAdmobInterstitial(activity: Activity, adId: String, onClose: () -> Unit, onFail: () -> Unit) {
    val interstitial = interstitialFor(adId)
    // With nothing loaded, a load starts for next time and onFail runs now.
    if (interstitial.interstitialAdPriority == null) {
        interstitial.loadInterstitialAdPriority(activity, adId)
        onFail()
        return
    }
    interstitial.showPriorityInterstitialAdNew(activity, true, adId, onClose, onFail)
}

/** Shows a rewarded ad; [callback] gets whether the reward was earned and the minutes of [type] (1: 20, 2: 60). */
fun loadRewardedAd(activity: Activity, rewardItem: RewardedAdClass, type: Int, callback: (Boolean, Int) -> Unit) {
    // Any type other than 2 gives 20 minutes.
    val minutes = if (type == 2) 60 else 20
    rewardItem.loadAndShowRewardedAd(activity) { state ->
        setInterstitialAdOnScreen(false)
        callback(state == RewardedAdClass.Companion.STATES.EARNED, minutes)
    }
}

/** Full-screen "loading ad" cover. */
class ResumeLoadingDialog(activity: Activity) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    init {
        setContentView(R.layout.dialog_resume_loading)
        // Back does not dismiss it, so whoever shows it must dismiss it.
        setCancelable(false)
    }
}

/** Shows the slot's native ad in [frame] while the user gets ads; hides the frame when the slot holds null. */
fun showNativeSlot(
    activity: Activity, owner: LifecycleOwner, slot: LiveData<NativeAd?>?, frame: FrameLayout,
    layoutRes: Int = R.layout.layout_native_main
) {
    // With no slot, no network or a subscriber, the frame is hidden and nothing is observed.
    if (slot == null || !activity.isNetworkAvailable() || activity.baseConfig.isSubscribed) {
        frame.beGone()
        return
    }
    // Observing stops when owner's lifecycle ends. A later ad replaces the one shown.
    slot.observe(owner) { ad -> if (ad != null) showLoadedNativeAd(activity, frame, layoutRes, ad) else frame.beGone() }
}
