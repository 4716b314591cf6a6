package ua.valtavo.ip.dialogs

import android.app.Activity
import android.os.Bundle
import ua.valtavo.ip.R

/** Asks before replacing the running connection with the profile in [args]. */
class ConfirmationDialog(activity: Activity, args: Bundle, callback: (Boolean) -> Unit) {
    init {
        // The answer goes straight to [callback]: true to reconnect.
        showQuestion(activity, R.string.reconnect_question, callback)
    }
}
