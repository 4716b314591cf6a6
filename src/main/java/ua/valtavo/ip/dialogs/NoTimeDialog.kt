package ua.valtavo.ip.dialogs

import android.app.Activity
import ua.valtavo.ip.ApplicationClass
import ua.valtavo.ip.R
import ua.valtavo.ip.ads.loadRewardedAd
import ua.valtavo.ip.extensions.baseConfig
import ua.valtavo.ip.extensions.toast

/** The free time is used up: offers a rewarded ad for 20 minutes; answers true once they are added. */
class NoTimeDialog(activity: Activity, callback: (Boolean) -> Unit) {
    init {
        showQuestion(activity, R.string.no_time, { yes ->
            val rewardItem = ApplicationClass.instance?.rewardItem
            // A no, or no reward item, answers false without loading an ad. On success the minutes
            // are added as ms: 20 minutes adds 1,200,000.
            if (!yes || rewardItem == null) callback(false)
            else loadRewardedAd(activity, rewardItem, 1) { success, minutes ->
                if (success) activity.baseConfig.vpnConnectionStartTime += minutes * 60 * 1000L
                else activity.toast(activity.getString(R.string.no_reward))
                // Answers true only when the reward was earned and added.
                callback(success)
            }
        })
    }
}
