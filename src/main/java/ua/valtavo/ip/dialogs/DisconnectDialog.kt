/*
 * Hands the question, the callback and the lifecycle owner to showQuestion, which builds the
 * non-cancelable dialog.
 */
package ua.valtavo.ip.dialogs

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import ua.valtavo.ip.ApplicationClass
import ua.valtavo.ip.R

/** Asks before disconnecting, over the nativeDisonnectingDialog ad. */
class DisconnectDialog(private val context: Context, private val owner: LifecycleOwner) {
    fun showExitPopUpDialog(callback: (Boolean) -> Unit) {
        // When ApplicationClass.instance is null the slot is null too, so the question shows
        // without an ad frame.
        showQuestion(context, R.string.disconnect_question, callback, owner, ApplicationClass.instance?.nativeDisonnectingDialog)
    }
}
