package ua.valtavo.ip.dialogs

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.google.android.gms.ads.nativead.NativeAd
import ua.valtavo.ip.R
import ua.valtavo.ip.ads.showNativeSlot

/**
 * A yes/no dialog that answers [callback] once; with an ad [slot], it shows the slot's native ad
 * under the question, or nothing when the slot holds null.
 */
internal fun showQuestion(
    context: Context, message: Int, callback: (Boolean) -> Unit,
    owner: LifecycleOwner? = null, slot: LiveData<NativeAd?>? = null, yes: Int = R.string.yes, no: Int = R.string.no
): AlertDialog {
    // Not cancelable, so back or an outside tap does nothing; only a button answers [callback].
    val builder = AlertDialog.Builder(context)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(yes) { _, _ -> callback(true) }
        .setNegativeButton(no) { _, _ -> callback(false) }
    if (owner != null && slot != null) {
        val frame = FrameLayout(context)
        // Set before show(), so the frame sits under the message.
        builder.setView(frame)
        // Casts [context] to Activity: callers giving an ad slot must pass an Activity, or this
        // throws ClassCastException.
        showNativeSlot(context as Activity, owner, slot, frame)
    }
    return builder.show()
}
