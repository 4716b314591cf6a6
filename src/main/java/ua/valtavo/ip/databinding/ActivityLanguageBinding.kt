/*
 * View binding for activity_language. bind looks up the language group, the Done view and the ad
 * frame by ID and keeps the inflated view as the root.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of activity_language.xml, written as AGP would generate it. */
class ActivityLanguageBinding(
    private val rootView: View,
    val rgLanguage: RadioGroup,
    val btnDone: View,
    val flAdNative: FrameLayout
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_language, null, false))

        @JvmStatic
        fun bind(v: View) = ActivityLanguageBinding(
            v,
            v.findViewById(R.id.rgLanguage),
            v.findViewById(R.id.btnDone),
            v.findViewById(R.id.flAdNative)
        )
    }
}
