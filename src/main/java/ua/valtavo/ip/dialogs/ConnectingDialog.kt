package ua.valtavo.ip.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import ua.valtavo.ip.R

/** Shown while the VPN connects. */
class ConnectingDialog(private val context: Context, private val owner: LifecycleOwner) {
    private var dialog: AlertDialog? = null

    fun showDialog() {
        // A second call while the dialog is up keeps the first one instead of stacking another.
        if (dialog?.isShowing == true) return
        dialog = AlertDialog.Builder(context).setMessage(R.string.state_connecting).setCancelable(false).show()
    }

    /** Closes the dialog if it is up, then runs [then]. */
    fun dismissDialog(then: () -> Unit) {
        dialog?.dismiss()
        // Cleared so the next showDialog builds a new one; [then] runs even if nothing was shown.
        dialog = null
        then()
    }
}
