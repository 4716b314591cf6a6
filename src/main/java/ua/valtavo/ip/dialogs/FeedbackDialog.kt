/*
 * The Send listener is attached after show, so a blank entry keeps the dialog open and shows a
 * toast. Text that is not blank opens a mailto compose intent, closes the dialog and only then
 * runs callback.
 */
package ua.valtavo.ip.dialogs

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import ua.valtavo.ip.R
import ua.valtavo.ip.extensions.toast

/** Takes the user's feedback and sends it by email to the support address. */
class FeedbackDialog(activity: Activity, callback: () -> Unit) {
    init {
        val input = EditText(activity).apply {
            id = android.R.id.edit
            setHint(R.string.feedback_hint)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.feedback)
            .setView(input)
            .setPositiveButton(R.string.send, null)
            .setNegativeButton(R.string.no, null)
            .show()
        // getButton only returns the button once the dialog has been shown, so this must follow
        // show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val text = input.text.toString().trim()
            // Text made only of whitespace counts as empty after trim.
            if (text.isEmpty()) {
                activity.toast(activity.getString(R.string.feedback_empty))
                return@setOnClickListener
            }
            activity.startActivity(
                Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback))
                    .putExtra(Intent.EXTRA_TEXT, text)
            )
            dialog.dismiss()
            callback()
        }
    }
}
