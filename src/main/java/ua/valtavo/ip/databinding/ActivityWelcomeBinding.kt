/*
 * Gives typed access to the welcome screen: inflate builds the layout with no parent, and bind
 * finds the native-ad frame, two card views, two check images and the continue view by id.
 */
package ua.valtavo.ip.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding
import ua.valtavo.ip.R

/** View binding of activity_welcome.xml, written as AGP would generate it. */
class ActivityWelcomeBinding(
    private val rootView: View,
    val flAdNative: FrameLayout,
    val cvSurfAnonymously: CardView,
    val cvProtectYourData: CardView,
    val imvCheck1: ImageView,
    val imvCheck2: ImageView,
    val cvContinue: View
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_welcome, null, false))

        /**
         * cvContinue is typed as plain View, so it may be any view class; the other views must
         * match their declared classes or the binding fails here.
         */
        @JvmStatic
        fun bind(v: View) = ActivityWelcomeBinding(
            v,
            v.findViewById(R.id.flAdNative),
            v.findViewById(R.id.cvSurfAnonymously),
            v.findViewById(R.id.cvProtectYourData),
            v.findViewById(R.id.imvCheck1),
            v.findViewById(R.id.imvCheck2),
            v.findViewById(R.id.cvContinue)
        )
    }
}
