package ua.valtavo.ip.dialogs

import android.app.Activity
import ua.valtavo.ip.R

/** Offers a rewarded ad: type 1 for 20 minutes, type 2 for an hour. */
class WatchAdDialog(activity: Activity, type: Int, callback: (Boolean) -> Unit) {
    init {
        // Any type other than 2 gets the twenty-minute text.
        showQuestion(activity, if (type == 2) R.string.watch_ad_hour else R.string.watch_ad_twenty, callback)
    }
}
