/*
 * Loads and shows Google Mobile Ads rewarded ads and reports each outcome to a caller's listener
 * as a STATES value. getInstance returns one shared object, so the state and dialog fields are
 * shared by every caller. A show moves state to LOADED, then to IN_PROGRESS once the ad is on
 * screen, and to EARNED when the reward callback runs. On dismissal or a failure to show, the
 * listener gets whatever state holds at that moment, and state is then reset to FALSE.
 * loadAndShowRewardedAd loads the ad behind a loading dialog and then hands it to showRewardAd.
 */
package ua.valtavo.ip.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import ua.valtavo.ip.R
import ua.valtavo.ip.extensions.isNetworkAvailable

class RewardedAdClass {
    private val TAG = "RewardedAdClass"

    companion object {
        private var instance: RewardedAdClass? = null

        /**
         * Returns the shared instance, creating it inside a lock on the companion only the first
         * time it is asked for.
         */
        fun getInstance(): RewardedAdClass {
            return instance ?: synchronized(this) {
                instance ?: RewardedAdClass().also { instance = it }
            }
        }

        /**
         * FALSE means nothing was shown or the attempt failed; a listener that receives EARNED
         * knows the reward callback ran before the ad closed.
         */
        enum class STATES {
            FALSE,
            IN_PROGRESS,
            LOADED,
            EARNED
        }
    }

    private var rewardedAd: RewardedAd? = null
    /**
     * One field for every show: starting a second show before the first one closes overwrites the
     * first show's progress.
     */
    var state: STATES = STATES.FALSE

    /**
     * Holds the most recently created loading dialog; each show call through showLoadedRewardAd or
     * loadAndShowRewardedAd replaces it.
     */
    var dialog: ResumeLoadingDialog? = null

    /**
     * Only loads the ad: the listener gets the ad, or null when there is no network or the load
     * fails, and state is left untouched.
     */
    fun loadAndReturnRewardAd(activity: Activity, rewardAdId: String, listener: (RewardedAd?) -> Unit) {
        if (!activity.isNetworkAvailable()) {
            showTagRewarded("loadAndReturnRewardAd: internet not available")
            listener.invoke(null)
            return
        }
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            activity, rewardAdId, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    showTagRewarded("loadAndReturnRewardAd: onAdFailedToLoad")
                    listener.invoke(null)
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    showTagRewarded("loadAndReturnRewardAd: onAdLoaded")
                    listener.invoke(ad)
                }
            }
        )
    }

    /**
     * Declared as a member extension, so it can only be called inside this class.
     */
    fun Activity.isValid(): Boolean {
        return isFinishing.not() && isDestroyed.not()
    }

    /**
     * Example: the user watches until rewarded, so state becomes EARNED and the close reports
     * EARNED; if the user closes early, state is still IN_PROGRESS and that is what the listener
     * gets.
     */
    fun showLoadedRewardAd(activity: Activity, rewardedAd: RewardedAd, listener: (STATES) -> Unit) {
        showTagRewarded("nowLoadAndShowRewardAgainRequest function called")
        state = STATES.LOADED

        if (activity.isValid()) {
            // A new dialog for each call, tied to the activity passed here.
            dialog = ResumeLoadingDialog(activity)
            dialog?.show()
            rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    showTagRewarded("onAdDismissedFullScreenContent")
                    // The listener must run before the reset; with the two lines swapped, every
                    // caller would receive FALSE.
                    listener.invoke(state)//now new state is defined
                    state = STATES.FALSE // redefined state
                    dialog?.dismiss()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    showTagRewarded("onAdFailedToShowFullScreenContent")
                    listener.invoke(state)
                    state = STATES.FALSE
                    dialog?.dismiss()
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    showTagRewarded("onAdShowedFullScreenContent")
                    state = STATES.IN_PROGRESS
                }
            }
            // The reward callback closes the dialog early, and the dismissal callback calls
            // dismiss on it again when the ad closes.
            rewardedAd.show(activity) {
                state = STATES.EARNED
                dialog?.dismiss()
            }
        } else {
            listener.invoke(STATES.FALSE)
        }
    }

    fun loadAndShowRewardedAd(activity: Activity, listener: (STATES) -> Unit) {
        if (!activity.isNetworkAvailable()) {
            showTagRewarded("internet not available")
            state = STATES.FALSE
            listener.invoke(state)
            return
        }
        // Kept in a local as well as the field, so the load callbacks dismiss this dialog even if
        // a later call has replaced the field.
        val loadingDialog = ResumeLoadingDialog(activity)
        dialog = loadingDialog
        loadingDialog.show()

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            activity,
            activity.getString(R.string.REWARDED_AD_UNIT_ID),
            adRequest,
            object : RewardedAdLoadCallback() {
                // On a load failure the listener is told FALSE, so callers always get a result.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    showTagRewarded("Rewarded Ad Fail to load")
                    loadingDialog.dismiss()
                    state = STATES.FALSE
                    listener.invoke(state)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@RewardedAdClass.rewardedAd = rewardedAd
                    state = STATES.LOADED
                    // The user may have left while the ad loaded: a finishing or destroyed
                    // activity cannot host it, so the caller is told FALSE.
                    if (activity.isValid()) showRewardAd(activity, rewardedAd) {
                        // The loading dialog stays up until showRewardAd reports a dismissal or a
                        // failure to show.
                        loadingDialog.dismiss()
                        listener.invoke(it)
                    } else listener.invoke(STATES.FALSE)
                    showTagRewarded("Rewarded Ad loaded successfully")
                }
            })
    }


    /**
     * Same state sequence as showLoadedRewardAd but without a dialog; the caller handles any
     * dialog inside its listener.
     */
    fun showRewardAd(ctx: Activity, rewardedAd: RewardedAd, listener: (STATES) -> Unit) {
        showTagRewarded("nowLoadAndShowRewardAgainRequest function called")
        state = STATES.LOADED
        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                showTagRewarded("onAdDismissedFullScreenContent")
                listener.invoke(state)//now new state is defined
                state = STATES.FALSE // redefined state
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                showTagRewarded("onAdFailedToShowFullScreenContent")
                listener.invoke(state)
                state = STATES.FALSE
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                showTagRewarded("onAdShowedFullScreenContent")
                state = STATES.IN_PROGRESS
            }
        }
        // The reward callback only records EARNED; the listener hears about it when the ad is
        // dismissed.
        rewardedAd.show(ctx) {
            state = STATES.EARNED
        }
    }

    /**
     * Every message goes to the debug log under this class's tag.
     */
    private fun showTagRewarded(msg: String) {
        Log.d(TAG, msg)
    }
}
