// Stand-in for Google Mobile Ads (not served here): every file under com/google/android/gms/ads is
// a plain replacement with only the members this app calls. Loads answer on the main looper with an
// ad, but no fill for the ad units a test puts in noFill; a shown full-screen ad reports shown, then
// (for a rewarded ad) the reward, then dismissed, unless a test sets showFails.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

object AdsStandIn {
    /** Ad unit ids that answer no fill. */
    @JvmStatic val noFill = mutableSetOf<String>()
    @JvmStatic var showFails = false

    /** The ad unit ids requested, in order. */
    @JvmStatic val requests = mutableListOf<String>()

    internal val main = Handler(Looper.getMainLooper())

    internal fun load(adUnitId: String, onFill: () -> Unit, onFail: (LoadAdError) -> Unit) {
        requests += adUnitId
        main.post { if (adUnitId !in noFill) onFill() else onFail(LoadAdError(3, "No fill.", "com.google.android.gms.ads")) }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "AdError(code=$code, message=$message)"
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

class RewardItem(val amount: Int, val type: String)

/** Base of the full-screen formats: showing tells the callback shown, [reward], then dismissed. */
abstract class FullScreenAd(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * Shown, reward and dismissed come in one posted task; a real ad is dismissed only when the
     * user closes it.
     */
    protected fun present(reward: (() -> Unit)?) {
        AdsStandIn.main.post {
            val callback = fullScreenContentCallback
            if (AdsStandIn.showFails) {
                callback?.onAdFailedToShowFullScreenContent(AdError(0, "The ad failed to show.", "com.google.android.gms.ads"))
            } else {
                callback?.onAdShowedFullScreenContent()
                reward?.invoke()
                callback?.onAdDismissedFullScreenContent()
            }
        }
    }
}
