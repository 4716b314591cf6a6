/*
 * Passes the exit question to showQuestion with exit as the positive button and stay as the
 * negative one, so the callback gets true for exit and false for stay.
 */
package ua.valtavo.ip.dialogs

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import ua.valtavo.ip.ApplicationClass
import ua.valtavo.ip.R

/** Asks before leaving the app, over the nativeExit ad. */
class ExitDialog(private val context: Context, private val owner: LifecycleOwner) {
    fun showExitPopUpDialog(callback: (Boolean) -> Unit) {
        showQuestion(context, R.string.exit_question, callback, owner, ApplicationClass.instance?.nativeExit, R.string.exit, R.string.stay)
    }
}
