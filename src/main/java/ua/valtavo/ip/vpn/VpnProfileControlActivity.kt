package ua.valtavo.ip.vpn

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import ua.valtavo.ip.R

/** What strongSwan's profile control screen tells when Android refuses a VPN app. */
class VpnProfileControlActivity {
    object VpnNotSupportedError {
        /**
         * [messageId] is a string resource; OK only closes the dialog.
         */
        fun showWithMessage(activity: Activity, messageId: Int) {
            AlertDialog.Builder(activity).setMessage(messageId).setPositiveButton(R.string.ok, null).show()
        }
    }
}
