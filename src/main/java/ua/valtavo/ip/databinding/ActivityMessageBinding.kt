/*
 * Gives typed access to the message screen's views: inflate builds the layout with no parent and
 * hands its root to bind, which finds the text, the native-ad frame and both buttons by id.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of activity_message.xml, written as AGP would generate it. */
class ActivityMessageBinding(
    private val rootView: View,
    val tvMessage: TextView,
    val flAdNative: FrameLayout,
    val btnPrimary: Button,
    val btnSecondary: Button
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_message, null, false))

        @JvmStatic
        fun bind(v: View) = ActivityMessageBinding(
            v,
            v.findViewById(R.id.tvMessage),
            v.findViewById(R.id.flAdNative),
            v.findViewById(R.id.btnPrimary),
            v.findViewById(R.id.btnSecondary)
        )
    }
}
